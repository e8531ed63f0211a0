/*
 * Shows the main menu of feature tiles after login and opens the screen for whichever tile is
 * tapped. In demo mode the first three tiles are always enabled and the last three only when
 * Util.openAll allows it. Otherwise each tile is shown and wired only if its app id is listed for
 * the current platform, which is read from the SharedPreferences written at login. Outside demo
 * mode it also starts the MQTT subscribe service and keeps the latest machine-status broadcast,
 * which the monitor screen receives when opened. Every resume checks the stored login date and
 * logs out once it is seven days old.
 */
package com.telrerel.puppy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.dialog.AboutDialog;
import com.telrerel.puppy.machineidle.MachineIdleActivity;
import com.telrerel.puppy.monitor.list.DeviceListTabsActivity;
import com.telrerel.puppy.setting.SettingActivity;
import com.telrerel.puppy.toolused.ToolUsedActivity;
import com.telrerel.puppy.utilization.UtilizationTabsActivity;
import com.telrerel.puppy.workidle.WorkIdleActivity;
import com.telrerel.puppy.workquery.WorkQueryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class FunctionGridActivity extends AppCompatActivity {
    /**
     * Created and registered only outside demo mode, so it stays null in demo mode and onDestroy
     * checks for that.
     */
    private MachineStatusReceiver machineStatusReceiver;
    /**
     * Registered in every mode, unlike the machine-status receiver, so a logout broadcast reaches
     * this screen in demo mode too.
     */
    private LogoutReceiver logoutReceiver = new LogoutReceiver();

    private AboutDialog aboutDialog;
    private View.OnClickListener onClickListener;
    private View monitor;
    private View utilization;
    private View machineidle;
    private View workquery;
    private View workidle;
    private View toolused;
    private Sharer sharer;

    // latest machine status msg received from the MQTT subscribe service
    private String machineStatusJson = "";

    private TextView machineDowntimeName;
    private TextView workOrderTrackingName;
    private static final boolean CLOSE_MOLD_APP = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the service is started, so no broadcast sent after the
        // service starts is missed.
        if(!Util.isDemo(this)){
        /*
            in onCreate to collect machine status msg from the MQTT subscribe service
         */
            machineStatusReceiver = new MachineStatusReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(machineStatusReceiver,
                    new IntentFilter("com.telrerel.puppy.machine_status"));
            Intent machineStatusIntent = new Intent(this, MQTTSubscribeService.class);
            startService(machineStatusIntent);
        }

        aboutDialog = new AboutDialog(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("com.telrerel.puppy.log_out"));

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_function_grid);

        // One listener serves all six tiles and picks the target screen from the clicked view's
        // id.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                switch(view.getId()){
                    case R.id.monitor :
                        // Passes whatever status JSON was last received; before the first
                        // broadcast this is the initial empty string.
                        intent.putExtra("device_status_msg", machineStatusJson);
                        intent.setClass(FunctionGridActivity.this, DeviceListTabsActivity.class);
                        break;
                    case R.id.utilization :
                        intent.setClass(FunctionGridActivity.this, UtilizationTabsActivity.class);
                        break;
                    case R.id.machine_idle :
                        intent.setClass(FunctionGridActivity.this, MachineIdleActivity.class);
                        break;
                    case R.id.work_query :
                        intent.setClass(FunctionGridActivity.this, WorkQueryActivity.class);
                        break;
                    case R.id.work_idle :
                        intent.setClass(FunctionGridActivity.this, WorkIdleActivity.class);
                        break;
                    case R.id.tool_used :
                        intent.setClass(FunctionGridActivity.this, ToolUsedActivity.class);
                        break;
                }
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        };


        monitor      = findViewById(R.id.monitor);
        utilization  = findViewById(R.id.utilization);
        machineidle  = findViewById(R.id.machine_idle);
        workquery    = findViewById(R.id.work_query);
        workidle     = findViewById(R.id.work_idle);
        toolused     = findViewById(R.id.tool_used);

        machineDowntimeName = (TextView)findViewById(R.id.machine_downtime_name);
        workOrderTrackingName = (TextView)findViewById(R.id.work_order_tracking_name);


        // Tiles that get no listener here stay inert; in demo mode the work query, work idle and
        // tool used tiles respond only when Util.openAll returns true.
        if (Util.isDemo(this)) {
            monitor.setOnClickListener(onClickListener);
            utilization.setOnClickListener(onClickListener);
            machineidle.setOnClickListener(onClickListener);

            monitor.findViewById(R.id.monitor_app_icon).setBackgroundResource(R.drawable.monitor);
            utilization.findViewById(R.id.utilization_app_icon).setBackgroundResource(R.drawable.utilization
            );
            machineidle.findViewById(R.id.machine_idle_app_icon).setBackgroundResource(R.drawable.machineidle
            );

            if (Util.openAll(this)) {
                workquery.setOnClickListener(onClickListener);
                workidle.setOnClickListener(onClickListener);
                toolused.setOnClickListener(onClickListener);

                workquery.findViewById(R.id.work_query_app_icon).setBackgroundResource(R.drawable.workquery
                );
                workidle.findViewById(R.id.work_idle_app_icon).setBackgroundResource(R.drawable.workidle
                );
                toolused.findViewById(R.id.tool_used_app_icon).setBackgroundResource(R.drawable.toolused
                );

            }

        } else {
            // Reads the platform id and platform list saved by LoginActivity.saveLoginInfo; the
            // second argument is only the fallback used when no id is stored.
            SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
            String platformId = sharedPref.getString("currPlatformId", "no_way");
            PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));

            openAppUsage(platformDataList.getAppsByPlatformId(platformId));

        }

        // Created last; it is used only by the share items in the options menu.
        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        // The null check mirrors the conditional registration in onCreate.
        if(machineStatusReceiver!=null)LocalBroadcastManager.getInstance(this).unregisterReceiver(machineStatusReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including returns from the feature screens, so an expired login is
        // caught without restarting the app.
        if (needReLogin()) {
            Util.logout(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.function_grid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here; unknown items are passed to the superclass and
        // its answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share_img:
                // The menu item decides the argument passed to Sharer: 0 for share_img and 1 for
                // share_pdf.
                sharer.share(0);
                break;
            case R.id.share_pdf:
                sharer.share(1);
                break;
            case R.id.logout:
                Util.logout(this);
                break;
            case R.id.about:
                aboutDialog.show();
                break;
            case R.id.setting:
                Intent settingIntent = new Intent();
                settingIntent.setClass(this, SettingActivity.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Hides every tile's icon and label first, then shows and wires only the tiles whose id is in
     * appIdSet. For example, a set of {"monitor", "tool_used"} leaves only those two tiles visible
     * and clickable; the other four stay hidden and have no listener.
     */
    private void openAppUsage(Set<String> appIdSet) {

        monitor.findViewById(R.id.monitor_app_icon).setVisibility(View.GONE);
        utilization.findViewById(R.id.utilization_app_icon).setVisibility(View.GONE);
        machineidle.findViewById(R.id.machine_idle_app_icon).setVisibility(View.GONE);
        workquery.findViewById(R.id.work_query_app_icon).setVisibility(View.GONE);
        workidle.findViewById(R.id.work_idle_app_icon).setVisibility(View.GONE);
        toolused.findViewById(R.id.tool_used_app_icon).setVisibility(View.GONE);
        monitor.findViewById(R.id.monitor_name).setVisibility(View.GONE);
        utilization.findViewById(R.id.utilization_name).setVisibility(View.GONE);

        // The machine idle and work query tiles use the machine_downtime_name and
        // work_order_tracking_name labels rather than names matching their tile ids.
        machineidle.findViewById(R.id.machine_downtime_name).setVisibility(View.GONE);
        workquery.findViewById(R.id.work_order_tracking_name).setVisibility(View.GONE);
        workidle.findViewById(R.id.work_idle_name).setVisibility(View.GONE);
        toolused.findViewById(R.id.tool_used_name).setVisibility(View.GONE);
        // These literal ids must match the app ids stored in the platform data, or the tile stays
        // hidden.
        if (appIdSet.contains("monitor")) {
            monitor.setOnClickListener(onClickListener);
            monitor.findViewById(R.id.monitor_app_icon).setBackgroundResource(R.drawable.monitor
            );
            monitor.findViewById(R.id.monitor_app_icon).setVisibility(View.VISIBLE);
            monitor.findViewById(R.id.monitor_name).setVisibility(View.VISIBLE);
        }

        if (appIdSet.contains("utilization")) {
            utilization.setOnClickListener(onClickListener);
            utilization.findViewById(R.id.utilization_app_icon).setBackgroundResource(R.drawable.utilization
            );
            utilization.findViewById(R.id.utilization_app_icon).setVisibility(View.VISIBLE);
            utilization.findViewById(R.id.utilization_name).setVisibility(View.VISIBLE);
        }

        if (appIdSet.contains("machine_idle")) {
            machineidle.setOnClickListener(onClickListener);
            machineidle.findViewById(R.id.machine_idle_app_icon).setBackgroundResource(R.drawable.machineidle
            );

            machineidle.findViewById(R.id.machine_idle_app_icon).setVisibility(View.VISIBLE);
            machineidle.findViewById(R.id.machine_downtime_name).setVisibility(View.VISIBLE);
        }

        if (appIdSet.contains("work_query")) {
            workquery.setOnClickListener(onClickListener);
            workquery.findViewById(R.id.work_query_app_icon).setBackgroundResource(R.drawable.workquery
            );
            workquery.findViewById(R.id.work_query_app_icon).setVisibility(View.VISIBLE);
            workquery.findViewById(R.id.work_order_tracking_name).setVisibility(View.VISIBLE);

        }

        if (appIdSet.contains("work_idle")) {
            workidle.setOnClickListener(onClickListener);
            workidle.findViewById(R.id.work_idle_app_icon).setBackgroundResource(R.drawable.workidle
            );
            workidle.findViewById(R.id.work_idle_app_icon).setVisibility(View.VISIBLE);
            workidle.findViewById(R.id.work_idle_name).setVisibility(View.VISIBLE);

        }

        if (appIdSet.contains("tool_used")) {
            toolused.setOnClickListener(onClickListener);
            toolused.findViewById(R.id.tool_used_app_icon).setBackgroundResource(R.drawable.toolused
            );
            toolused.findViewById(R.id.tool_used_app_icon).setVisibility(View.VISIBLE);
            toolused.findViewById(R.id.tool_used_name).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns true when the stored login date is in the future or is seven or more days old. The
     * date is saved as yyyyMMdd by LoginActivity, so it stands for midnight of that day. A login
     * on day D expires at midnight at the start of day D+7, so the app stays logged in through the
     * end of day D+6.
     */
    private boolean needReLogin() {
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String lastLogin = sharedPref.getString("lastLoginTime", "20000101");
        Calendar lastLoginCal = Calendar.getInstance();
        try { // add 7 days
            // If parsing fails, the message is printed and lastLoginCal keeps the time it was
            // created, which is then compared with a freshly taken "now".
            lastLoginCal.setTime(new SimpleDateFormat("yyyyMMdd").parse(lastLogin));

            // A login date later than the current time, as when the device clock is set back, is
            // treated as expired.
            if( lastLoginCal.getTime().after(new Date()) ) return true;

            lastLoginCal.add(Calendar.DATE, 7);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        Calendar now  = Calendar.getInstance();
        // before() is strict, so at exactly the seven-day mark the login is still accepted.
        return lastLoginCal.getTime().before(now.getTime());
    }

    /**
     * Each broadcast replaces the stored JSON, so only the most recent status is kept until the
     * monitor tile is tapped.
     */
    private class MachineStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            machineStatusJson = intent.getExtras().getString("device_status_msg");
        }
    }
}
