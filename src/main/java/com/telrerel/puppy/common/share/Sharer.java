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
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.telrerel.puppy.R;
import com.telrerel.puppy.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shares what the screen shows: share(0) as a JPG image under FAHIMG, share(1) as a PDF under
 * FAHPDF. The apps that take the file are listed, and the chosen one is started with it.
 */
public class Sharer {
    private Activity activity;

    public Sharer(Activity activity) {
        this.activity = activity;
    }

    public void share(int type) {
        boolean isPdf = type == 1;
        File dir = new File(activity.getExternalFilesDir(null), isPdf ? Constants.PDF_DIR_NAME : Constants.IMG_DIR_NAME);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + (isPdf ? ".pdf" : ".jpg"));
        View content = activity.findViewById(android.R.id.content);
        int width = Math.max(content.getWidth(), 1);
        int height = Math.max(content.getHeight(), 1);
        try (OutputStream out = new FileOutputStream(file)) {
            if (isPdf) {
                PdfDocument pdf = new PdfDocument();
                PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
                content.draw(page.getCanvas());
                pdf.finishPage(page);
                pdf.writeTo(out);
                pdf.close();
            } else {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                content.draw(canvas);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        offer(file, isPdf ? "application/pdf" : "image/jpeg");
    }

    private void offer(File file, String mimeType) {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(send, 0);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share)
                .setAdapter(new ShareItemAdapter(activity, R.layout.list_item_share, apps.toArray()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo app = apps.get(which).activityInfo;
                        send.setClassName(app.packageName, app.name);
                        activity.startActivity(send);
                    }
                })
                .show();
    }
}
