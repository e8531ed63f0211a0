/*
 * Static helpers shared across screens. logout ends the session, small dialogs and toasts show
 * messages, and readers of the "sharedPrefKey" preferences answer demo and access checks. The
 * remaining helpers turn durations into text or hours by splitting a time into hour, minute and
 * second parts, which formatTime or the colon variant join. A boolean flag is mapped to a red or
 * green bordered drawable.
 */
package com.telrerel.puppy.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telrerel.puppy.LoginActivity;
import com.telrerel.puppy.MQTTSubscribeService;
import com.telrerel.puppy.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

    public final static int MILLISECOND_PER_HOUR = 60 * 60 * 1000;
    public final static int MILLISECOND_PER_MINUTE = 60 * 1000;
    public final static int MILLISECOND_PER_SECOND = 1000;
    public final static int MINUTE_PER_HOUR = 60;
    public final static int SECOND_PER_MINUTE = 60;

    /**
     * Order of steps: stop the MQTT service, open LoginActivity with a slide animation, notify
     * in-process listeners with a local broadcast, then drop currPlatformId. commit() writes
     * synchronously, so isDemo returns false as soon as this returns.
     */
    public static void logout(Activity act) {
        act.stopService(new Intent(act, MQTTSubscribeService.class));
        Intent intent = new Intent();
        intent.setClass(act, LoginActivity.class);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        Intent intent2 = new Intent();
        intent2.setAction("com.telrerel.puppy.log_out");
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent2);
        // The same preferences file the other helpers read.
        SharedPreferences sharedPref = act.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("currPlatformId");
        editor.commit();
    }

    public static void showMessage(Context context, String title, String Message) {
        AlertDialog alertMsg = new AlertDialog.Builder(context).create();
        alertMsg.setTitle(title);
        alertMsg.setMessage(Message);
        // Tapping OK only dismisses the dialog, which AlertDialog does by itself; the listener
        // adds nothing.
        alertMsg.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertMsg.show();
    }

    /**
     * Shows the custom toast_layout view as a long toast instead of plain text.
     */
    public static void showNoNetwork(Activity act) {
        LayoutInflater inflater = act.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) act.findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(act.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * False when there is no active network (null) or it is not available; this says nothing about
     * reaching the server.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connManager.getActiveNetworkInfo();
        if( ni != null && ni.isAvailable() ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when currPlatformId is exactly "DEMO"; a missing key reads as "", which gives
     * false.
     */
    public static boolean isDemo(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String flag = sharedPref.getString("currPlatformId", "");
        if( flag.equals("DEMO") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the stored userId ends with the digit 6, e.g. "A16"; a missing userId reads as "",
     * which gives false.
     */
    public static boolean openAll(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String flag = sharedPref.getString("userId", "");
        if( flag.endsWith("6") ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * true selects the red drawable and false the green one; the three getters below follow the
     * same rule for their border variants.
     */
    public static int getTRBLBgColor(boolean flag) {
        if( flag )
            return R.drawable.black_border_trbl_red_bg;
        else
            return R.drawable.black_border_trbl_green_bg;
    }

    public static int getTRLBgColor(boolean flag) {
        if (flag)
            return R.drawable.black_border_trl_red_bg;
        else
            return R.drawable.black_border_trl_green_bg;
    }

    public static int getRLBgColor(boolean flag) {
        if (flag)
            return R.drawable.black_border_rl_red_bg;
        else
            return R.drawable.black_border_rl_green_bg;
    }

    public static int getRBLBgColor(boolean flag) {
        if (flag)
            return R.drawable.black_border_rbl_red_bg;
        else
            return R.drawable.black_border_rbl_green_bg;
    }

    /**
     * 3,725,000 ms is 3725 s, giving second 5, minute 62 % 60 = 2 and hour 1. That prints "1H 02M
     * 05S" when formatted or "1H 2M 5S" otherwise. Hours are not wrapped into days.
     */
    public static String formatMilliseconds(long milliseconds, boolean isNumberFormatted) {
        int second = (int) (milliseconds / MILLISECOND_PER_SECOND % SECOND_PER_MINUTE);
        int minute = (int) (milliseconds / MILLISECOND_PER_MINUTE % MINUTE_PER_HOUR);
        int hour = (int) (milliseconds / MILLISECOND_PER_HOUR);
        return formatTime(hour, minute, second, isNumberFormatted);
    }

    /**
     * The fraction becomes truncated seconds. For 125.5: noFloat is 125, second is 30, minute is 5
     * (125.5 % 60 = 5.5) and hour is 2, giving "2H 05M 30S".
     */
    public static String formatMinutes(double minutes, boolean isNumberFormatted) {
        int noFloat = (int)minutes;
        int second = (int)((minutes - noFloat) * SECOND_PER_MINUTE);
        int minute = (int) (minutes % MINUTE_PER_HOUR);
        int hour = (int) (minutes / MINUTE_PER_HOUR);

        return formatTime(hour, minute, second, isNumberFormatted);
    }

    /**
     * Minutes appear whenever hour is positive, even when zero. When hour and minute are both zero
     * they are dropped, leaving only seconds such as "07S"; hour is never padded.
     */
    private static String formatTime(int hour, int minute, int second, boolean isNumberFormatted) {
        Object sec = String.format("%02d", second);
        Object min = String.format("%02d", minute);
        String time = "";
        if( hour > 0 ) {
            time += hour + "H ";
            time += isNumberFormatted ? min : minute;
            time += "M ";
        }
        else {
            if (minute > 0) {
                time += isNumberFormatted ? min : minute;
                time += "M ";
            }
        }
        time += isNumberFormatted ? sec : second;
        time += "S";
        return time;
    }

    /**
     * Same split as formatMinutes, joined with colons and no unit letters: 125.5 gives "2:05:30",
     * and 0.5 gives just "30".
     */
    public static String formatMinutesBySemicolon(double minutes, boolean isNumberFormatted) {
        int noFloat = (int)minutes;
        int second = (int)((minutes - noFloat) * SECOND_PER_MINUTE);
        int minute = (int) (minutes % MINUTE_PER_HOUR);
        int hour = (int) (minutes / MINUTE_PER_HOUR);

        Object sec = String.format("%02d", second);
        Object min = String.format("%02d", minute);
        String time = "";
        if( hour > 0 ) {
            time += hour + ":";
            time += isNumberFormatted ? min : minute;
            time += ":";
        }
        else {
            if (minute > 0) {
                time += isNumberFormatted ? min : minute;
                time += ":";
            }
        }
        time += isNumberFormatted ? sec : second;

        return time;
    }

    /**
     * Current local time shifted by second, which may be negative; the pattern stops at minutes,
     * so seconds are dropped.
     */
    public static String nowAddSeconds(int second) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, second);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(cal.getTime());
    }

    /**
     * Converts to hours rounded half-up to two places, e.g. 4000 s → 1.111… → 1.11. NaN or
     * infinite input makes BigDecimal throw, which is logged and turned into 0.0.
     */
    public static double seconds2hour(double seconds) {
        double result = ((seconds / SECOND_PER_MINUTE) / MINUTE_PER_HOUR);
        try{
            BigDecimal b = new BigDecimal(result);
            result = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }catch(Exception e){
            Log.w("Util", e);
            result = 0.0;
        }
        return result;
    }

}
