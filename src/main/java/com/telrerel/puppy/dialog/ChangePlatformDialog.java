/*
 * Lets the user pick the current platform from the list stored in shared preferences and saves the
 * choice. The list is decoded once in the constructor. onCreate maps it onto a NumberPicker whose
 * values are list indexes and preselects the index of the stored current ID. Saving writes the
 * chosen ID. Only after that commit succeeds does it restart MQTTSubscribeService, notify the
 * callback and close the dialog.
 */
package com.telrerel.puppy.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.telrerel.puppy.MQTTSubscribeService;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.PlatformDataList;

import java.util.List;

public class ChangePlatformDialog extends AppCompatDialog {

    private Context context;
    private SharedPreferences sharedPref;
    private NumberPicker platformPicker;
    private ChangePlatformCallback changePlatformCallback;

    private PlatformDataList platformDataList;

    public ChangePlatformDialog(Context context, ChangePlatformCallback changePlatformCallback) {
        super(context);
        this.context = context;
        this.changePlatformCallback = changePlatformCallback;

        sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);

        // Decoded at construction, so platforms written to preferences afterwards appear only in a
        // newly created dialog.
        platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changeplatform);
        setTitle(context.getString(R.string.update_platform));

        platformPicker = (NumberPicker) findViewById(R.id.platformPicker);

        List<String> platformNameList = platformDataList.getPlatformNameList();

        platformPicker.setMinValue(0);
        // Picker values run from 0 to size-1, matching list indexes; for example, three platforms
        // give values 0 to 2, each shown by name through setDisplayedValues.
        platformPicker.setMaxValue(platformNameList.size() - 1);
        platformPicker.setDisplayedValues(platformNameList.toArray(new String[platformNameList.size()]));

        // "no_way" is passed when no current platform is saved; indexByPlatformId decides which
        // index that produces.
        platformPicker.setValue(platformDataList.indexByPlatformId(sharedPref.getString("currPlatformId", "no_way")));

        findViewById(R.id.save_platform_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectedValue = platformPicker.getValue();
                // The picker value is a list index, so it is mapped back to that platform's ID.
                String platformId = platformDataList.getPlatformDataByIndex(selectedValue).getId();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("currPlatformId", platformId);
                // commit writes synchronously and returns false on failure; in that case nothing
                // else happens and the dialog stays open.
                if (editor.commit()) {
                    // Stopping before starting gives the service a fresh start after the new ID
                    // has been stored.
                    context.stopService(new Intent(context, MQTTSubscribeService.class));
                    context.startService(new Intent(context, MQTTSubscribeService.class));
                    changePlatformCallback.onChange(platformId);
                    dismiss();
                }
            }
        });
    }
}
