/*
 * Handles user login: it checks credentials, saves the session to SharedPreferences and then opens
 * FunctionGridActivity. If a platform id is already stored, onCreate switches straight to the main
 * screen. Otherwise the login button starts LoginServCustTask. Its background step returns a JSON
 * string holding a numeric "number" code, taken from the server, from demo data, or built locally
 * for missing network, failed calls or an expired demo. onPostExecute re-enables the button, saves
 * the session and moves on when the code is 0, and otherwise shows the error message for that
 * code.
 */
package com.telrerel.puppy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerel.puppy.bean.LoginResponsePacket;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.DemoData;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.ServCustURL;
import com.telrerel.puppy.common.Util;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{
    private EditText tvId;
    private EditText tvPwd;
    private CheckBox rememberMe;
    private Spinner whichCloud;
    private View loginButton;
    private String userId;
    private String userPwd;
    private LoginResponsePacket loginResponsePacket;
    /**
     * Guards against a second login request while one is running; it is cleared in onPostExecute.
     */
    private boolean loginBtnClickable=true;
    private ImageView loading;
    /**
     * Loaded once in onCreate and used only by beforeDeadline for demo accounts.
     */
    private String expirationDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or
        // requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);
        getResources().getConfiguration().fontScale = 1.0f; //set text font to be unrelated with phone setting

        //when logined but device restart, direct change to FunctionGridActivity, no need to show LoginActivity
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // Only a completed login writes currPlatformId, so its presence means a session already
        // exists.
        if(sharedPref.getString("currPlatformId", null)!=null){
            Constants.SERV_CUST_URL.setUrl(sharedPref.getString("serverType", ServCustURL.TYPES[0])); // get the SERV_CUST_URL from last login / set to first type when no server type found
            changeToFunctionGridActivity();
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);


        // Only a non-demo login stores this value, so a demo login is accepted only while a date
        // saved by an earlier real login has not passed.
        expirationDate = sharedPref.getString("expirationDate", "");

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView version = (TextView)findViewById(R.id.version);
            version.setText("v"+ packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvId   = (EditText)findViewById(R.id.user_id);
        tvPwd  = (EditText)findViewById(R.id.user_pwd);
        whichCloud   = (Spinner) findViewById(R.id.which_cloud);

        loginButton = (View)findViewById(R.id.login_button);
        rememberMe   = (CheckBox)findViewById(R.id.rememberMe);

        // The spinner lists ServCustURL.TYPES, the same strings saved as serverType, so a stored
        // type can be matched back to a position below.
        ArrayAdapter<String> whichCloudSpinnerAdapterType = new ArrayAdapter<String>(this, R.layout.spinner_center_item, ServCustURL.TYPES);

        whichCloud.setAdapter(whichCloudSpinnerAdapterType);
        whichCloud.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection switches the shared server URL immediately, before any login is
                // attempted.
                Constants.SERV_CUST_URL.setUrl(whichCloud.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        //first time input is false, give default value when enter the page
        boolean isRememberMe = sharedPref.getBoolean("rememberMe", Boolean.FALSE);
        if(isRememberMe){
            tvId.setText(sharedPref.getString("userId", ""));
            tvPwd.setText(sharedPref.getString("userPwd", ""));
            whichCloud.setSelection(whichCloudSpinnerAdapterType.getPosition(sharedPref.getString("serverType", ServCustURL.TYPES[0])));
            rememberMe.setChecked(true);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginBtnClickable) {
                    // The flag and setClickable(false) together block repeated taps until the task
                    // finishes.
                    loginBtnClickable = false;

                    // set animation for  waiting loading image
                    loading = new ImageView(LoginActivity.this);
                    loading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    loading.setBackgroundResource(R.drawable.loading);
                    ((LinearLayout) loginButton).addView(loading);

                    // Spins the spinner image around its own center once every 2000 ms, at
                    // constant speed and without end, until onPostExecute clears it.
                    RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setRepeatCount(Animation.INFINITE);
                    rotateAnim.setDuration(2000);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    loading.startAnimation(rotateAnim);

                    loginButton.setClickable(false);

                    // The credentials are copied into fields on the UI thread because
                    // doInBackground and saveLoginInfo read these fields instead of the views.
                    userId = tvId.getText().toString();
                    userPwd = tvPwd.getText().toString();

                    new LoginServCustTask().execute();
                }
            }
        });
    }

    // stores the login result; keeps the current platform, or takes the first one when none is selected yet
    private void saveLoginInfo(){
        SharedPreferences sharedPref = this.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String currentPlatformId = sharedPref.getString("currPlatformId","");

        Log.w("####login##",loginResponsePacket.getPlatformDatasJson());
        SharedPreferences.Editor editor = sharedPref.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        editor.putString("userId", userId);
        editor.putString("userPwd", userPwd);
        // Stored as yyyyMMdd, the pattern that FunctionGridActivity.needReLogin parses.
        editor.putString("lastLoginTime", sdf.format(new Date()));
        editor.putString("serverType", whichCloud.getSelectedItem().toString());
        editor.putBoolean("rememberMe", rememberMe.isChecked());
        editor.putString("platformDatas", loginResponsePacket.getPlatformDatasJson());
        // An empty stored id means there is no session yet, so the response's first platform
        // becomes current.
        if (currentPlatformId.isEmpty())
        {
            currentPlatformId = loginResponsePacket.getFirstPlatformId();
        }
        editor.putString("currPlatformId", currentPlatformId);
        /*
            the expiration date should not be DEMO's, should be what the server told.
         */
        if(!DemoData.isDemoAccount(userId , userPwd)){
            editor.putString("expirationDate", loginResponsePacket.getFirstPlatformExpirationDate());
        }
        // apply writes the preferences asynchronously; the in-memory values are visible at once to
        // the next activity.
        editor.apply();
    }

    /**
     * finish removes the login screen from the back stack, so Back from the main screen does not
     * return here.
     */
    private void changeToFunctionGridActivity() {
        Intent intent = new Intent();
        intent.setClass(this, FunctionGridActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the colon-separated hardware address of the wlan0 interface. It returns an empty
     * string if that interface reports no address, and the initial value if there is no wlan0 or
     * an exception occurs.
     */
    private String getMacAddress() {
        String macAddress = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is used; all others are skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF stops sign extension, so a byte of -1 prints as "ff" and
                    // not as a negative number.
                    res1.append(String.format("%02x:", b & 0xFF));
                }

                if (res1.length() > 0) {
                    // Removes the trailing colon; for bytes 0x0a and 0xff the builder holds
                    // "0a:ff:" and becomes "0a:ff".
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddress = res1.toString();
                break;
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * Returns true while the current time has not passed the deadline, parsed as yyyy-MM-dd. It
     * returns false for an empty or unparsable date. Because the parsed date is midnight at the
     * start of that day, a deadline of day D fails anywhere during day D itself.
     */
    private boolean beforeDeadline(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        boolean result = false;
        try {
            Date deadline = df.parse(expirationDate);
            if(!deadline.before(new Date())) result=true;
        }catch (ParseException e){/*nothing*/}
        return result;
    }

    /**
     * Runs the credential check off the UI thread and hands the JSON result string to
     * onPostExecute.
     */
    private class LoginServCustTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String serverInfo;

            // Demo accounts are checked first, so they work without a network connection.
            if(DemoData.isDemoAccount(userId, userPwd)) {
                serverInfo = beforeDeadline() ? DemoData.LOGIN_SUCCESS_STRING : "{\"number\":24}";
            }else if(!Util.isNetworkConnected(LoginActivity.this)){
                serverInfo = "{\"number\":30}";
            }else{
                String macAddress;
                // For this one user id a fixed value is sent in place of the device's MAC address.
                if(userId.equals("sample_pm")) {
                    macAddress="12345";
                } else {
                   macAddress = getMacAddress();

                }
                // This preset code is kept if the login call throws, so any failure shows the
                // retry message.
                serverInfo = "{\"number\":31}";
                try {
                    serverInfo = new SSLHttps("", null).login(userId, userPwd, macAddress);
                } catch (Exception e) {/*nothing*/}
            }

            return serverInfo;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs for every outcome, so the button is usable again after both success and
            // failure.
            loginBtnClickable = true;

            //將點擊後的動畫與click功能停止
            loading.clearAnimation();
            ((ViewGroup)loading.getParent()).removeView(loading);
            loginButton.setClickable(true);

            try {
                Log.w("@@@@@", result);
                // The local codes 24, 30 and 31 share the server's numbering, so one switch
                // handles every source.
                switch (new JSONObject(result).getInt("number")) {
                    case 0:
                        Gson gson = new Gson();
                        // Only code 0 is mapped into LoginResponsePacket; saveLoginInfo depends on
                        // this field being set first.
                        loginResponsePacket = gson.fromJson(result, LoginResponsePacket.class);
                        saveLoginInfo();
                        changeToFunctionGridActivity();
                        break;
                    case 20:
                        Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.login_error_id));
                        break;
                    case 21:
                        Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.login_error_pwd));
                        break;
                    case 22:
                        Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.login_error_device));
                        break;
                    case 24:
                        Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.login_error_deadline));
                        break;
                    case 30:
                        Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.alert_no_network));
                        break;
                    case 31:
                        Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.login_error_retry));
                        break;
                    // Any other code is ignored without a message, and the user stays on the login
                    // screen.
                    default:
                        break;
                }

            } catch (JSONException je) {
                je.printStackTrace();
                Util.showMessage(LoginActivity.this, getString(R.string.login_error_title), getString(R.string.login_error_server));
            }
        }
    }

}
