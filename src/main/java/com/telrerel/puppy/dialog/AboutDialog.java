/*
 * Shows an About dialog with the app version, the stored platform and user IDs, and the server
 * area type. onCreate takes the version from the package manager and the IDs from the same
 * "sharedPrefKey" preferences file the other dialogs use. The area type comes from
 * Constants.SERV_CUST_URL. The OK button only dismisses the dialog.
 */
package com.telrerel.puppy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.common.Constants;

public class AboutDialog extends Dialog {

    private Context context;

    public AboutDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws; the
        // left icon drawable is assigned after the content view is set.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.dialog_about);
        setTitle(context.getString(R.string.about));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

        TextView versionTv = (TextView) findViewById(R.id.about_version);
        TextView platformTv = (TextView) findViewById(R.id.about_platform);
        TextView userTv = (TextView) findViewById(R.id.about_user);
        TextView cloudTypeTv = (TextView) findViewById(R.id.about_server_area);


        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName 1.2 displays as v1.2; if the lookup fails, the field keeps
            // its layout text.
            versionTv.setText("v" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);

        // Missing keys display as empty text rather than failing.
        platformTv.setText(sharedPref.getString("currPlatformId", ""));
        userTv.setText(sharedPref.getString("userId", ""));
        cloudTypeTv.setText(Constants.SERV_CUST_URL.getType());

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
