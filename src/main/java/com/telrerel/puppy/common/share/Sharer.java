/*
 * Captures the current screen into a bitmap and writes it to a timestamped file. share(int) picks
 * the format, encodes JPEG either way, wraps it in a hand-built one-page PDF when asked, and then
 * offer lists the apps that accept ACTION_SEND for that MIME type. The file reaches the chosen app
 * through a FileProvider content URI with a read grant. A write failure ends the call before any
 * dialog appears.
 */
package com.telrerel.puppy.common.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.telrerel.puppy.R;
import com.telrerel.puppy.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shares what the screen shows: share(0) as a JPG image under FAHIMG, share(1) as a PDF of that
 * image under FAHPDF. The apps that take the file are listed, and the chosen one is started with it.
 */
public class Sharer {
    /**
     * Supplies the content view to draw, the external files directory, the package name for the
     * provider authority and the context for the dialog.
     */
    private Activity activity;

    public Sharer(Activity activity) {
        this.activity = activity;
    }

    public void share(int type) {
        // Only 1 selects PDF; every other value, not just 0, produces a JPG.
        boolean isPdf = type == 1;
        File dir = new File(activity.getExternalFilesDir(null), isPdf ? Constants.PDF_DIR_NAME : Constants.IMG_DIR_NAME);
        // mkdirs creates the folder on first use and is harmless when it already exists.
        dir.mkdirs();
        // The name is the local time to the second as yyyyMMdd_HHmmss plus .pdf or .jpg.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + (isPdf ? ".pdf" : ".jpg"));
        View content = activity.findViewById(android.R.id.content);
        // Before layout the content view measures 0 and createBitmap rejects a zero size, so each
        // side is clamped to at least 1 pixel.
        int width = Math.max(content.getWidth(), 1);
        int height = Math.max(content.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG keeps no alpha, so transparent areas are painted white first rather than left to
        // come out dark.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // The JPEG is made even for a PDF, because writePdf embeds these bytes unchanged as a
        // DCTDecode image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        try (OutputStream out = new FileOutputStream(file)) {
            if (isPdf) {
                writePdf(out, jpg.toByteArray(), width, height);
            } else {
                jpg.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here means no share dialog appears for a file that could not be written.
            return;
        }
        offer(file, isPdf ? "application/pdf" : "image/jpeg");
    }

    /**
     * A one-page PDF that shows the JPG image over the whole page.
     */
    private static void writePdf(OutputStream out, byte[] jpg, int width, int height) throws IOException {
        // The whole PDF is built in memory first, because every cross-reference offset must be
        // known before the trailer is written.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The cm operator scales the unit square to width by height points and Do paints Im0 into
        // it, so with a MediaBox of the same size one pixel maps to one point; q and Q save and
        // restore the graphics state.
        String draw = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + width + " " + height + "]/Resources<</XObject<</Im0 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/XObject/Subtype/Image/Width " + width + "/Height " + height
                        + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode/Length " + jpg.length + ">>",
                "<</Length " + draw.length() + ">>"};
        // offsets[i] holds the byte position of object i+1, for the xref table.
        int[] offsets = new int[objects.length];
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < objects.length; i++) {
            // Every header and body is US-ASCII, so the stream's size equals the byte offset; the
            // "%PDF-1.4\n" header is 9 bytes, so object 1 starts at offset 9.
            offsets[i] = pdf.size();
            pdf.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.US_ASCII));
            // Object 4 is the image, whose stream is the raw JPEG bytes; object 5 is the drawing
            // content. Their dictionaries give the lengths up front: jpg.length and draw.length(),
            // which is also a byte count because draw is ASCII.
            if (i == 3) {
                pdf.write("\nstream\n".getBytes(StandardCharsets.US_ASCII));
                pdf.write(jpg);
                pdf.write("\nendstream".getBytes(StandardCharsets.US_ASCII));
            } else if (i == 4) {
                pdf.write(("\nstream\n" + draw + "\nendstream").getBytes(StandardCharsets.US_ASCII));
            }
            pdf.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
        int xref = pdf.size();
        // The xref section lists objects 0 to 5, so its count is 6; object 0 is the required free
        // entry with generation 65535.
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        // Each entry is a zero-padded ten-digit offset, a five-digit generation and "n", 20 bytes
        // with its line end, the fixed width the xref format expects.
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        // startxref points readers at the xref section, and /Root names object 1, the catalog.
        tail.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.US_ASCII));
        pdf.writeTo(out);
    }

    private void offer(File file, String mimeType) {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        // The URI's authority is the package name plus ".share", so a FileProvider must be
        // declared under that authority and cover this directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets whichever app receives the intent open the content URI without
        // storage permission.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The adapter gets these apps in the same order, so the clicked position is an index into
        // this list.
        final List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(send, 0);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share)
                .setAdapter(new ShareItemAdapter(activity, R.layout.list_item_share, apps.toArray()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo app = apps.get(which).activityInfo;
                        // Setting the class makes the intent explicit, so it goes straight to the
                        // app picked here instead of to the system chooser.
                        send.setClassName(app.packageName, app.name);
                        activity.startActivity(send);
                    }
                })
                .show();
    }
}
