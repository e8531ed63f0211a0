/*
 * A dialog that asks for the current platform's password and reports acceptance through a
 * PlatformPwdRightCallback, with the item id the dialog was opened for. In demo mode the OK button
 * accepts at once. Otherwise the button shows a spinning loading image, is disabled, and starts a
 * background task that sends the platform id and typed password to platformLogin. When the task
 * finishes, the loading state is undone. The "number" field of the JSON reply then decides whether
 * the dialog closes or shows an error hint.
 */
package com.telrerel.puppy.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPlatformPwdDialog extends AppCompatDialog {
    private Context context;
    /**
     * Handed back unchanged to checkPwdOk on success.
     */
    private long itemId;
    private PlatformPwdRightCallback platformPwdRightCallback;
    private ImageView loading;
    private TextView pwdTv;
    private TextView resultHintTv;
    private View okBtn;
    /**
     * Stops a second check from starting while one is running. It is cleared on click and set
     * again when the task finishes.
     */
    private boolean clickable = true;

    public SettingPlatformPwdDialog(Context context, long itemId, PlatformPwdRightCallback platformPwdRightCallback) {
        super(context);

        this.context = context;
        this.itemId = itemId;
        this.platformPwdRightCallback = platformPwdRightCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_settingplatform_pwd);
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // Final so the click listener can capture it. The same id appears in the title and is sent
        // for the check.
        final String platformId = sharedPref.getString("currPlatformId", "");
        setTitle(context.getString(R.string.about_platform)+": "+platformId);

        pwdTv = (TextView)findViewById(R.id.setting_pwd);
        okBtn = findViewById(R.id.ok_btn);
        resultHintTv = (TextView)findViewById(R.id.result_hint);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Util.isDemo(context)) {
                    platformPwdRightCallback.checkPwdOk(itemId);
                    dismiss();
                }else {
                    if(clickable) {
                        clickable = false;

                        loading = new ImageView(context);
                        loading.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        loading.setBackgroundResource(R.drawable.loading);
                        ((LinearLayout) okBtn).addView(loading);

                        // One full turn about the image's centre every 2000 ms, repeating until
                        // onPostExecute clears it. The linear interpolator keeps the speed
                        // constant.
                        RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnim.setRepeatCount(Animation.INFINITE);
                        rotateAnim.setDuration(2000);
                        rotateAnim.setInterpolator(new LinearInterpolator());
                        loading.startAnimation(rotateAnim);

                        // Together with the clickable flag, this keeps repeated taps from starting
                        // another task before onPostExecute resets both.
                        okBtn.setClickable(false);

                        new PlatformPwdCheckTask(platformId, pwdTv.getText().toString()).execute();
                    }
                }
            }
        });
    }

    private class PlatformPwdCheckTask extends AsyncTask<String, Void, String> {
        private String id, pwd;

        PlatformPwdCheckTask(String id, String pwd) {
            this.id = id;
            this.pwd = pwd;
        }

        @Override
        protected String doInBackground(String... strings) {
            String response;
            try {
                response = new SSLHttps("", null).platformLogin(id, pwd);
            } catch(Exception e) {
                e.printStackTrace();
                // Any failure is turned into number -1, which the hint reports as unreachable.
                response = "{\"number\":-1}";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Text size 0 hides the hint until one of the branches below sets a message and size
            // 16.
            resultHintTv.setTextSize(0);
            resultHintTv.setText("");
            clickable = true;
            // loading was set in the click handler before the task started, so it is present here.
            // Removing it from its parent takes it out of the button.
            loading.clearAnimation();
            ((ViewGroup)loading.getParent()).removeView(loading);
            okBtn.setClickable(true);

            try {
                // A reply that is not JSON, or that lacks "number", throws JSONException and is
                // reported as a server error.
                JSONObject jsRes = new JSONObject(result);
                int resNum = jsRes.getInt("number");
                // 0 means accepted and 21 means wrong password. Any other number leaves the dialog
                // open with a hint to retry.
                switch(resNum) {
                    case 0:
                        platformPwdRightCallback.checkPwdOk(itemId);
                        dismiss();
                        break;
                    case 21:
                        resultHintTv.setTextSize(16);
                        resultHintTv.setText(context.getString(R.string.login_error_pwd));
                        break;
                    default:
                        resultHintTv.setTextSize(16);
                        resultHintTv.setText(context.getString(R.string.login_error_retry));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultHintTv.setTextSize(16);
                resultHintTv.setText(context.getString(R.string.login_error_server));
            }
        }
    }
}
