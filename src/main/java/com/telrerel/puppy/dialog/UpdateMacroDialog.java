/*
 * Dialog that lets the user edit a macro code, publishes the change over MQTT, then waits for a
 * reply broadcast before closing. onCreate registers a local broadcast receiver and dismiss
 * unregisters it. Pressing OK locks the form and starts the publish task. On failure, the publish
 * callback or the receiver unlocks the form. On success, the receiver reports the new code through
 * the callback and closes the dialog.
 */
package com.telrerel.puppy.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MQTTPacket;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishCallback;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishTask;

public class UpdateMacroDialog extends AppCompatDialog implements MQTTPublishCallback {

    private Context context;
    private TextView macroTv;
    private Button okButton;
    private Button cancelButton;
    private ImageView loadingImage;
    /**
     * Created once in the constructor, so the instance registered in onCreate is the same one
     * dismiss unregisters.
     */
    private MQTTMacroUpdateResultReceiver macroUpdateReceiver;
    private UpdateMacroCallback updateMacroCallback;

    /**
     * Initial text for the editor; the value reported on success is read back from the text view
     * instead.
     */
    private String macro;



    public UpdateMacroDialog(Context context, String macro, UpdateMacroCallback updateMacroCallback) {
        super(context);
        this.context = context;
        this.updateMacroCallback = updateMacroCallback;
        macroUpdateReceiver = new MQTTMacroUpdateResultReceiver();
        this.macro = macro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 向 LocalBroadcast 註冊 Receiver
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // Only this action reaches the receiver; replies sent under any other action are never
        // seen by this dialog.
        manager.registerReceiver(macroUpdateReceiver, new IntentFilter("com.telrerel.puppy.macro_code_change_result"));

        setContentView(R.layout.dialog_updatemacro);
        setTitle(context.getString(R.string.update_macro_code));   // 更改對話框抬頭

        macroTv = (TextView)findViewById(R.id.macro_code_text);
        macroTv.setText(macro);
        okButton = (Button)findViewById(R.id.ok_update_macro);
        cancelButton = (Button)findViewById(R.id.cancel_update_macro);
        loadingImage = (ImageView)findViewById(R.id.macro_update_loading);

        // Locks the whole form, including cancel, and starts the spinner. A 204 reply or a failed
        // publish unlocks it again.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定loading
                macroTv.setEnabled(false);
                okButton.setEnabled(false);
                cancelButton.setEnabled(false);
                loadingImage.setBackgroundResource(R.drawable.loading);
                // 動畫
                RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatCount(Animation.INFINITE);
                // One full turn every 2000 ms, repeated indefinitely, pivoting on the image's
                // centre.
                animation.setDuration(2000);
                animation.setInterpolator(new LinearInterpolator());
                loadingImage.startAnimation(animation);

                // 設定 userId
                SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
                // A missing userId becomes the empty string, which the receiver later compares
                // against reply packets.
                String userId = sharedPref.getString("userId", "");
                String newMacro = macroTv.getText().toString();

                // 透過 MQTT 送出更改通知
                MQTTPublishTask mqttPublishTask = MQTTPacket.buildMQTTPublishTask(UpdateMacroDialog.this, MQTTPacket.MACRO_CODE_UPDATE, userId, newMacro);
                // Read after the task is built; a missing platform id falls back to "no_way",
                // which becomes the task's execute argument.
                String platformId = sharedPref.getString("currPlatformId", "no_way");
                mqttPublishTask.execute(platformId);


            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    @Override
    public void dismiss() {

        // Unregistering here covers cancel, the success branch and any other caller of dismiss.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(macroUpdateReceiver);
        super.dismiss();
    }

    @Override
    public void onPublish(boolean isSuccess) {
        // A failed publish unlocks the form, as a 204 reply does.
        if (isSuccess) {
            // Success only logs; the form stays locked until the reply broadcast arrives.
            Log.i("mqtt", "MQTT type 202 成功送出");
        } else {
            unlockAfterFailure();
        }
    }

    /** Undoes the loading state so the user can retry or cancel, and says the update failed. */
    private void unlockAfterFailure() {
        macroTv.setEnabled(true);
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        loadingImage.setBackgroundResource(0);
        Toast.makeText(context, context.getString(R.string.update_fail), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles reply broadcasts, each carrying a marshalled packet under the named extra, which is
     * decoded into an MQTTPacket.
     */
    private class MQTTMacroUpdateResultReceiver extends BroadcastReceiver{

        // 需要註冊 Receiver
        @Override
        public void onReceive(Context context, Intent intent) {

            // Uses the broadcast's context rather than the dialog's, reading the same preferences
            // file as the OK handler.
            SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
            String userId = sharedPref.getString("userId", "");

            MQTTPacket packet = MQTTPacket.unmarshalMQTTPacket(intent.getStringExtra("macho_code_update_result_msg"));

            // Replies addressed to another user are ignored and leave the form locked.
            if (userId.equals(packet.getUserId())) {

                // Packet types other than these two fall through silently, leaving the form
                // locked.
                switch (packet.getType()) {
                    case MQTTPacket.MACRO_CODE_UPDATE_SUCCESS:
                        // Reports the text still in the disabled editor, which is the code that
                        // was sent.
                        updateMacroCallback.onUpdate(macroTv.getText().toString());
                        // Closes before toasting; the toast uses the receiver's context, not the
                        // dialog.
                        dismiss();
                        Toast.makeText(context, context.getString(R.string.update_success), Toast.LENGTH_LONG).show();
                        break;

                    case MQTTPacket.MACRO_CODE_UPDATE_FAIL:
                        Log.i("mqtt", "靠邀 Box 翹辮子: " + packet.getContent());
                        unlockAfterFailure();
                        break;
                }

            }

        }
    }



}
