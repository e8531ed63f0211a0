/*
 * Shows the current platform's devices grouped by status in five tabs: total, online, idle, alarm
 * and offline. onCreate loads the platform's machines from shared preferences and parses the
 * device-status JSON from the launching intent (or demo data) into deviceStatusGroupByStatus. It
 * then builds the tabs. Each tab fragment reads the package-private fields
 * deviceStatusGroupByStatus and machinesMap directly. A local "machine_status" broadcast replaces
 * the grouping and re-renders every fragment that already exists. The query dialog stores its
 * chosen filter in shared preferences, and the fragments read that filter on every render.
 */
package com.telrerel.puppy.monitor.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.bean.QueryDeviceListParam;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.DemoData;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.dialog.DeviceListCallback;
import com.telrerel.puppy.dialog.DeviceListDialog;
import com.telrerel.puppy.exception.DataFormatInvalidException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListTabsActivity extends AppCompatActivity implements DeviceListCallback {

    private FragmentTabHost tabHost;
    private TabHost.TabSpec totalTabSpec;
    private TabHost.TabSpec onlineTabSpec;
    private TabHost.TabSpec idleTabSpec;
    private TabHost.TabSpec alarmTabSpec;
    private TabHost.TabSpec offlineTabSpec;

    private final static String SELECT_ALL_ZONE = "All";

    /**
     * Each receiver is created once with the activity, so onDestroy unregisters the same instance
     * that onCreate registered.
     */
    private MachineStatusReceiver machineStatusReceiver = new MachineStatusReceiver();
    private BroadcastReceiver logoutReceiver = new LogoutReceiver();

    private DeviceListDialog deviceListDialog;
    private Sharer sharer;

    /**
     * Keyed by status code; IdleFragment reads the entry for Constants.IDLE_CODE.
     * updateAllFragment(String) replaces this map as a whole.
     */
    Map<String, List<DeviceStatus>> deviceStatusGroupByStatus;
    /**
     * Maps machine id to Machine for the current platform. Fragments use it to get display names
     * and to leave out devices that do not belong to this platform.
     */
    Map<String, Machine> machinesMap;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The "sharedPrefKey" file is shared with query() and the fragments, so key names must
        // match across all of them.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        final String platformId = sharedPref.getString("currPlatformId", "no_way");
        PlatformDataList platformDataList = new Gson().fromJson(sharedPref.getString("platformDatas", ""), PlatformDataList.class);
        // Computed only here, so later status broadcasts refresh statuses but not the machine
        // list.
        machinesMap = platformDataList.getMachinesMapByPlatformId(platformId);

        // register
        LocalBroadcastManager.getInstance(this).registerReceiver(machineStatusReceiver, new IntentFilter("com.telrerel.puppy.machine_status"));
        // LocalBroadcastManager delivers only in-process broadcasts whose action matches these
        // filters; onDestroy undoes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        setContentView(R.layout.tab);

        // If parsing fails, an empty map is used instead. For example, IdleFragment then gets null
        // for the idle code, adds no items and shows its no_device view.
        try {
            if (Util.isDemo(this)) {
                deviceStatusGroupByStatus = DeviceStatus.groupByStatus(DemoData.DEVICE_STATUS);
            } else {
                String deviceStatusJson = getIntent().getStringExtra("device_status_msg");
                deviceStatusGroupByStatus = DeviceStatus.groupByStatus(deviceStatusJson);
            }
        } catch (DataFormatInvalidException e) {
            deviceStatusGroupByStatus = new HashMap<>();
            Log.i("log", e.getMessage());
        }

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; R.id.realtabcontent is the container that holds the
        // selected tab's fragment.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tab tag is its localized label, and the update methods look up each fragment by this
        // tag. The order of the addTab calls gives the positions 0 (total) through 4 (offline).
        totalTabSpec = tabHost.newTabSpec(getString(R.string.total)).setIndicator(getString(R.string.total));
        tabHost.addTab(totalTabSpec, TotalFragment.class, null);

        onlineTabSpec = tabHost.newTabSpec(getString(R.string.online)).setIndicator(getString(R.string.online));
        tabHost.addTab(onlineTabSpec, OnlineFragment.class, null);

        idleTabSpec = tabHost.newTabSpec(getString(R.string.idle)).setIndicator(getString(R.string.idle));
        tabHost.addTab(idleTabSpec, IdleFragment.class, null);

        alarmTabSpec = tabHost.newTabSpec(getString(R.string.alarm)).setIndicator(getString(R.string.alarm));
        tabHost.addTab(alarmTabSpec, AlarmFragment.class, null);

        offlineTabSpec = tabHost.newTabSpec(getString(R.string.offline)).setIndicator(getString(R.string.offline));
        tabHost.addTab(offlineTabSpec, OfflineFragment.class, null);


        // Sets every tab title to text size 10; setTextSize(float) uses scaled-pixel units.
        TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);

        int number = tw.getChildCount();

        for ( int i = 0; i < number; i++ ) {
            View tv = tw.getChildTabViewAt(i);

            TextView tab_tv = (TextView)tv.findViewById(android.R.id.title);
            tab_tv.setTextSize(10);
        }

        // The dialog gets this activity as its DeviceListCallback, so the dialog calls query()
        // with the parameters the user chose.
        deviceListDialog = new DeviceListDialog(this, this);
        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        // unregister
        LocalBroadcastManager.getInstance(this).unregisterReceiver(machineStatusReceiver);
        // Unregistering both receivers stops broadcasts from reaching an activity that has been
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    // Create Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the four items handled here; any other item's result comes from the
        // superclass.
        boolean itemHandled = true;

        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.logout) {
            Util.logout(this);
        } else if (id == R.id.share_img) {
            // The argument passed to share depends on the menu item: share_img passes 0 and
            // share_pdf passes 1.
            sharer.share(0);
        } else if (id == R.id.share_pdf) {
            sharer.share(1);
        } else if (id == R.id.query) {
            deviceListDialog.show();
            // Handle show virtual keyboard
            final EditText filter = deviceListDialog.getFilter();
            final View currentFocus = getCurrentFocus();

            // Both listeners are set again on every query click and replace the previous ones.
            // currentFocus is captured now so the dismiss listener can hide the keyboard through
            // that view's window token; it is null when no view has focus.
            filter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Clearing FLAG_ALT_FOCUSABLE_IM allows the input method to work with the
                        // dialog window, so the soft keyboard can open for the focused filter
                        // field.
                        deviceListDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                }
            });

            // Handle Dismiss virtual keyboard
            deviceListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (currentFocus != null) imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            });
        } else {
            itemHandled = super.onOptionsItemSelected(item);
        }

        return itemHandled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the default back handling so the screen slides out to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * position is the tab index in the order the tabs were added, for example 2 selects the idle
     * tab.
     */
    public void changeTab(int position) {
        this.tabHost.setCurrentTab(position);
    }

    @Override
    public void query(QueryDeviceListParam queryDeviceListParam) {
        // The parameters are saved before the re-render because each fragment reads the current
        // query from preferences, not from this call.
        SharedPreferences sharedPref = this.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("currentQueryDeviceListParam",  new Gson().toJson(queryDeviceListParam));

        // apply() updates the in-memory preferences right away, so the renders below already see
        // the new parameters.
        editor.apply();

        TextView zoneIdTv = (TextView) this.findViewById(R.id.zone_id);
        // Shows the chosen zone at once; each fragment's renderListView also rewrites its own zone
        // label from the stored parameters.
        zoneIdTv.setText(this.getString(R.string.cell_text) + ":" + queryDeviceListParam.getZoneId());

        updateAllFragment();
    }

    /**
     * Used for status broadcasts. If parsing fails, the previous grouping stays in place and no
     * fragment is re-rendered.
     */
    private void updateAllFragment(String deviceStatusMsg){
        try {
            this.deviceStatusGroupByStatus = DeviceStatus.groupByStatus(deviceStatusMsg);
            this.updateAllFragment();
        } catch (DataFormatInvalidException e) {
            e.printStackTrace();
        }
    }

    /**
     * FragmentTabHost creates a tab's fragment only once that tab has been shown, so each update
     * method skips fragments that are not found.
     */
    private void updateAllFragment(){
        updateTotalFragment();
        updateOnlineFragment();
        updateIdleFragment();
        updateAlarmFragment();
        updateOfflineFragment();
    }

    private void updateTotalFragment() {
        TotalFragment totalFragment = (TotalFragment) getSupportFragmentManager().findFragmentByTag(totalTabSpec.getTag());

        // Unlike the list tabs, the total tab also requires a non-null grouping before it draws
        // its pie chart.
        if(totalFragment != null && deviceStatusGroupByStatus != null){
            totalFragment.renderPieChart();
        }
    }

    private void updateOnlineFragment() {
        OnlineFragment onlineFragment = (OnlineFragment) getSupportFragmentManager().findFragmentByTag(onlineTabSpec.getTag());

        if(onlineFragment != null){
            onlineFragment.renderListView();
        }
    }

    private void updateIdleFragment() {
        IdleFragment idleFragment = (IdleFragment) getSupportFragmentManager().findFragmentByTag(idleTabSpec.getTag());

        if(idleFragment != null){
            idleFragment.renderListView();
        }
    }

    private void updateAlarmFragment() {
        AlarmFragment alarmFragment = (AlarmFragment) getSupportFragmentManager().findFragmentByTag(alarmTabSpec.getTag());

        if(alarmFragment != null){
            alarmFragment.renderListView();
        }
    }

    private void updateOfflineFragment() {
        OfflineFragment offlineFragment = (OfflineFragment) getSupportFragmentManager().findFragmentByTag(offlineTabSpec.getTag());

        if(offlineFragment != null){
            offlineFragment.renderListView();
        }
    }

    private class MachineStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String machineStatusJson = intent.getExtras().getString("device_status_msg");

            SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
            // Broadcasts are ignored unless a current platform id is stored, so no re-render
            // happens without a selected platform.
            if (sharedPref.contains("currPlatformId")){
                updateAllFragment(machineStatusJson);
            }
        }
    }
}
