/*
 * Changes the user's password on the server. Three text watchers maintain two flags. isOldPwdOK
 * holds when the old-password field equals the password stored in shared preferences. isNewPwdOK
 * holds when the new and confirm fields are both non-empty and equal. Each change recolors the
 * fields and calls checkReadyToUpdate, which enables OK only when both flags hold. OK hides the
 * keyboard and runs ChangePwdTask. The task reads the fields on the main thread and sends the
 * request in the background. On a server number of 0 it stores the new password locally.
 */
package com.telrerel.puppy.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.common.SSLHttps;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdDialog extends AppCompatDialog {
    private Context context;
    private SharedPreferences sharedPref;
    private EditText oldPwdEt, newPwdEt, confirmPwdEt;
    private Button okBtn;
    private TextView inputHintTv;
    /**
     * Captured in onPreExecute on the main thread so the background request never reads the views;
     * newPassword is also the value saved on success.
     */
    private String password, newPassword;
    /**
     * Both start false, so OK stays disabled until the watchers have seen valid input in every
     * field.
     */
    private boolean isOldPwdOK = false, isNewPwdOK = false;

    public ChangePwdDialog(Context context) {
        super(context);
        this.context = context;

        sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_changepwd);
        setTitle(context.getString(R.string.update_pwd));

        // Read once when the dialog is created, so the old-password check compares against this
        // snapshot for the dialog's whole life.
        final String nowPwd = sharedPref.getString("userPwd", "");

        okBtn=(Button)findViewById(R.id.ok_btn);
        oldPwdEt = (EditText)findViewById(R.id.changepwd_old);
        newPwdEt = (EditText)findViewById(R.id.changepwd_new);
        confirmPwdEt = (EditText)findViewById(R.id.changepwd_confirm);
        inputHintTv = (TextView)findViewById(R.id.input_hint);

        okBtn.setEnabled(false);

        oldPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An exact, case-sensitive match; for example, stored abc123 with abc12 typed
                // marks the field as failed.
                if (nowPwd.equals(oldPwdEt.getText().toString())) {
                    isOldPwdOK = true;
                    oldPwdEt.setBackgroundResource(R.drawable.edittext_success);
                    oldPwdEt.setHintTextColor(Color.GRAY);
                } else {
                    isOldPwdOK = false;
                    oldPwdEt.setBackgroundResource(R.drawable.edittext_fail);
                    oldPwdEt.setHintTextColor(Color.WHITE);
                }

                checkReadyToUpdate();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Editing either field can make the pair match or stop matching, so this watcher
                // checks against the confirm field and the confirm watcher below does the mirror
                // check.
                String confirmPwd = confirmPwdEt.getText().toString();

                // An empty confirm field only clears the flag and leaves both fields' colors as
                // they were.
                if (!confirmPwd.isEmpty()) {
                    if (confirmPwd.equals(newPwdEt.getText().toString())) {
                        isNewPwdOK = true;
                        newPwdEt.setBackgroundResource(R.drawable.edittext_success);
                        confirmPwdEt.setBackgroundResource(R.drawable.edittext_success);
                        newPwdEt.setHintTextColor(Color.GRAY);
                        confirmPwdEt.setHintTextColor(Color.GRAY);
                    } else {
                        isNewPwdOK = false;
                        newPwdEt.setBackgroundResource(R.drawable.edittext_fail);
                        confirmPwdEt.setBackgroundResource(R.drawable.edittext_fail);
                        newPwdEt.setHintTextColor(Color.WHITE);
                        confirmPwdEt.setHintTextColor(Color.WHITE);
                    }
                } else {
                    isNewPwdOK = false;
                }

                checkReadyToUpdate();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        confirmPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newPwd = newPwdEt.getText().toString();

                // For example, new field empty and confirm holding text: the flag goes false and
                // the colors are unchanged.
                if (!newPwd.isEmpty()) {
                    if (newPwd.equals(confirmPwdEt.getText().toString())) {
                        isNewPwdOK = true;
                        newPwdEt.setBackgroundResource(R.drawable.edittext_success);
                        confirmPwdEt.setBackgroundResource(R.drawable.edittext_success);
                        newPwdEt.setHintTextColor(Color.GRAY);
                        confirmPwdEt.setHintTextColor(Color.GRAY);
                    } else {
                        isNewPwdOK = false;
                        newPwdEt.setBackgroundResource(R.drawable.edittext_fail);
                        confirmPwdEt.setBackgroundResource(R.drawable.edittext_fail);
                        newPwdEt.setHintTextColor(Color.WHITE);
                        confirmPwdEt.setHintTextColor(Color.WHITE);
                    }
                } else {
                    isNewPwdOK = false;
                }

                checkReadyToUpdate();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Any view in the dialog's window supplies the token; the confirm field is used
                // here.
                imm.hideSoftInputFromWindow(confirmPwdEt.getWindowToken(), 0);
                // A new task is created on each click because an AsyncTask instance can execute
                // only once.
                new ChangePwdTask().execute();
            }
        });
    }

    /**
     * Runs after every watcher change, so the button tracks both flags; for example, a correct old
     * password with differing new and confirm values leaves it disabled.
     */
    private void checkReadyToUpdate() {

        okBtn.setEnabled(isOldPwdOK && isNewPwdOK);
    }

    private class ChangePwdTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            password= oldPwdEt.getText().toString();
            newPassword = newPwdEt.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws; an empty string then fails to parse in
            // onPostExecute, which shows update_fail.
            String result = "";
            try {
                result = new SSLHttps("", null).changePassword(sharedPref.getString("userId", ""),
                        password, newPassword);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                // Only number 0 counts as success; any other value shows update_fail, and a
                // missing number key throws JSONException, which shows update_fail as well.
                switch (obj.getInt("number")) {
                    case 0:
                        // Keeps the stored password in step with the server, so a dialog opened
                        // later checks the old password against the new value.
                        sharedPref.edit().putString("userPwd", newPassword).commit();
                        inputHintTv.setText(context.getString(R.string.changepwd_success) +
                                "\n" + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
                        inputHintTv.setTextSize(20f);
                        // Disabled after success, but the flags stay true, so any further edit
                        // re-evaluates them and can enable it again.
                        okBtn.setEnabled(false);
                        break;
                    default:
                        inputHintTv.setText(context.getString(R.string.update_fail));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                inputHintTv.setText(context.getString(R.string.update_fail));
            }
        }
    }
}
