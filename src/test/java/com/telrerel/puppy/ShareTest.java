/*
 * Robolectric tests that tapping a share menu item writes one non-empty file under the app's
 * external files folder, shows a chooser dialog of the apps that accept that type, and starts the
 * picked app with the file's URI. offerApp must run before the menu click so the chooser has an
 * app to list. shareAndPick runs that whole path and checks each step. The grid test shares an
 * image and then a PDF, each into its own folder, so each folder holds one file.
 */
package com.telrerel.puppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerel.puppy.machineidle.MachineIdleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Installs an app whose activity takes ACTION_SEND of this type. */
    private static void offerApp(Activity grid, String type, String name) throws Exception {
        ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Send");
        ShadowPackageManager packages = shadowOf(grid.getPackageManager());
        // The label set here is the text the chooser row must show, checked against the app name
        // below.
        packages.addActivityIfNotPresent(app).nonLocalizedLabel = name;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(type);
        packages.addIntentFilterForActivity(app, filter);
    }

    private static void shareAndPick(Activity grid, int menuId, String dir, String type, String app) throws Exception {
        offerApp(grid, type, app);
        assertTrue(shadowOf(grid).clickMenuItem(menuId));
        // Runs tasks queued on the main thread, so the menu's work has finished before the file
        // and dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = new File(grid.getExternalFilesDir(null), dir).listFiles();
        // Exactly one file is expected per folder, which holds because the two shares in one test
        // use different folders.
        assertEquals(1, files.length);
        byte[] content = java.nio.file.Files.readAllBytes(files[0].toPath());
        assertTrue(content.length > 0);
        // Robolectric's default graphics writes no real JPG, so only the PDF's own frame is checked
        if (type.endsWith("pdf")) assertEquals("%PDF", new String(content, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1));

        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser filters by type: in the grid test, mailer (image/jpeg) is already installed
        // when the PDF is shared, yet the PDF chooser lists only printer.
        assertEquals(1, apps.getAdapter().getCount());
        TextView label = (TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_name_share);
        assertEquals(app, label.getText().toString());
        shadowOf(apps).performItemClick(0);

        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals("org.example." + app + ".Send", started.getComponent().getClassName());
        assertEquals(type, started.getType());
        Uri stream = started.getParcelableExtra(Intent.EXTRA_STREAM);
        // Ties the started app's stream back to the file just checked, by folder and name.
        assertTrue(stream.toString().endsWith(dir + "/" + files[0].getName()));
    }

    @Test
    public void gridSharesAnImageAndAPdf() throws Exception {
        SignedIn.as("alice", "pw", "P1");
        FunctionGridActivity grid = Robolectric.buildActivity(FunctionGridActivity.class).setup().get();
        shadowOf(grid).getNextStartedService();

        shareAndPick(grid, R.id.share_img, "FAHIMG", "image/jpeg", "mailer");
        shareAndPick(grid, R.id.share_pdf, "FAHPDF", "application/pdf", "printer");
    }

    @Test
    public void aReportScreenSharesToo() throws Exception {
        SignedIn.as("alice", "pw", "P1");
        MachineIdleActivity report = Robolectric.buildActivity(MachineIdleActivity.class).setup().get();
        // The report screen shows a dialog once set up; it is dismissed before sharing.
        ShadowDialog.getLatestDialog().dismiss();

        shareAndPick(report, R.id.share_pdf, "FAHPDF", "application/pdf", "printer");
    }
}
