/*
 * Shows utilization charts for the current platform's machines in three tabs (total, daily,
 * monthly) and loads their data. onCreate reads the platform's machine list from shared
 * preferences. It then takes the three chart results either from bundled demo JSON or from three
 * background GetOeeDataTask requests. Each finished request stores its packet in the matching
 * field and asks the matching tab fragment, if it is attached, to redraw. A device query from the
 * dialog saves the chosen parameters, updates the toolbar title and redraws all attached fragments
 * without fetching again.
 */
package com.telrerel.puppy.utilization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.GetdataResponsePacket;
import com.telrerel.puppy.bean.GetdataSendPacket;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.bean.QueryDeviceListParam;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.DemoData;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.dialog.DeviceListCallback;
import com.telrerel.puppy.dialog.DeviceListDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class UtilizationTabsActivity extends AppCompatActivity implements DeviceListCallback {

    private FragmentTabHost tabHost;
    private TabHost.TabSpec totalSpec;
    private TabHost.TabSpec dailySpec;
    private TabHost.TabSpec monthlySpec;
    private BroadcastReceiver logoutReceiver = new LogoutReceiver();
    /**
     * The three result fields stay null until demo data is parsed or the matching background
     * request succeeds.
     */
    GetdataResponsePacket dailyResult;  //日的利用率柱狀圖
    GetdataResponsePacket monthlyResult;   //月的利用率柱狀圖
    GetdataResponsePacket invalidResult;   //無效降機時間圓餅圖
    List<DeviceStatus> deviceStatusList = new ArrayList<>();    //最開始無效時間集合
    private DeviceListDialog deviceListDialog;
    private static final String SELECT_ALL_ZONE = "All";

    private Sharer sharer;

    /**
     * Static, so it is shared by every instance of this activity, and each onCreate replaces it
     * for the currently selected platform.
     */
    static List<Machine> machines;
    Map<String, Machine> machinesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "no_way" is only the fallback used when no current platform id has been stored.
        final SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey",Context.MODE_PRIVATE);
        final String platformId = sharedPref.getString("currPlatformId", "no_way");
        PlatformDataList platformDataList = new Gson().fromJson( sharedPref.getString("platformDatas", ""), PlatformDataList.class );
        machines = platformDataList.getMachinesListByPlatformId(platformId);
        machinesMap = platformDataList.getMachinesMapByPlatformId(platformId);

        // In demo mode all three results are filled at once from bundled JSON, and no network
        // request is made.
        if(Util.isDemo(this)){
            Gson gson = new Gson();
            dailyResult = gson.fromJson(DemoData.getUtilizationDailyData(), GetdataResponsePacket.class);
            monthlyResult = gson.fromJson(DemoData.getUtilizationMonthlyData(), GetdataResponsePacket.class);
            invalidResult = gson.fromJson(DemoData.getUtilizationInvalidData(), GetdataResponsePacket.class);
        }else{

            // When offline, only a notice is shown, so the three result fields stay null for this
            // visit.
            if( Util.isNetworkConnected(this) ){
                //Daily response
                new GetOeeDataTask(platformId, "puppy_daily_oee")
                        .execute(getPathIntervalWithDevice(new SimpleDateFormat("/yyyy/MM/yyyyMMdd"), Calendar.DATE, -30));

                //Monthly response
                new GetOeeDataTask(platformId, "puppy_monthly_oee")
                        .execute(getPathIntervalWithDevice(new SimpleDateFormat("/yyyy/yyyyMM"), Calendar.MONTH, -11));

                //Invalid response
                new GetOeeDataTask(platformId, "puppy_invalid_oee")
                        .execute(getTodayPath(new SimpleDateFormat("/yyyy/MM/yyyyMMdd")));

            }else{//無法連網秀提示
                Util.showNoNetwork( this );
            }
        }

        // Registered here and unregistered in onDestroy, so the logout broadcast can reach this
        // screen for its whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out")
        );
        setContentView(R.layout.tab);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The localized tab title is used as both the tab tag and its label. The update methods
        // and onPostExecute find each fragment by this same tag.
        totalSpec = tabHost.newTabSpec(getString(R.string.utilization_total)).setIndicator(getString(R.string.utilization_total));
        tabHost.addTab(totalSpec, TotalFragment.class, null);

        dailySpec = tabHost.newTabSpec(getString(R.string.utilization_daily)).setIndicator(getString(R.string.utilization_daily));
        tabHost.addTab(dailySpec, DailyFragment.class, null);

        monthlySpec = tabHost.newTabSpec(getString(R.string.utilization_monthly)).setIndicator(getString(R.string.utilization_monthly));
        tabHost.addTab(monthlySpec, MonthlyFragment.class, null);

        deviceListDialog = new DeviceListDialog(this, this);

        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate, so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.utilization_total, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Any item not matched below is passed to the superclass, and its result is returned
        // instead of true.
        boolean handled = true;
        if(id == R.id.logout){
            Util.logout(this);
        }
        else if(id == R.id.share_img){
            sharer.share(0);
        }
        else if(id == R.id.share_pdf){
            sharer.share(1);
        }
        else if(id == R.id.query){
            deviceListDialog.show();
        }
        else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed has started finishing, so the exit uses these slide
        // animations.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void query(QueryDeviceListParam queryDeviceListParam) {
        final SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey",Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        // The parameters are stored as JSON. apply updates the in-memory preferences at once and
        // writes to disk in the background, so anything that reads this key while the fragments
        // redraw sees the new value.
        editor.putString("currentQueryDeviceListParam", new Gson().toJson(queryDeviceListParam));
        editor.apply();

        //Toolbar Title
        TextView zoneIdTv = (TextView) findViewById(R.id.zone_id);
        zoneIdTv.setText( getString(R.string.cell_text) + ":" + queryDeviceListParam.getZoneId() );

        // Only redraws from data already loaded. No new request is sent for the new query.
        updateAllFragment();
    }

    /**
     * Fetches one kind of chart data off the main thread. The type string is sent in the request
     * and is later read back from the response to decide which field and fragment it belongs to.
     */
    private class GetOeeDataTask extends AsyncTask<String, Void, GetdataResponsePacket> {
        private String id;
        private String type;

        public GetOeeDataTask(String id, String type) {
            this.id = id;
            this.type = type;
        }

        @Override
        protected GetdataResponsePacket doInBackground(String... params) {
            try {
                GetdataResponsePacket responsePacket = null;
                GetdataSendPacket packet = new GetdataSendPacket(id,  type);
                // Each path string becomes one path entry in the request. For daily and monthly
                // data there is one per machine; for the pie chart there is exactly one.
                for (String param : params) {
                    packet.addPath(param);
                }

                int retryCount = 0;
                boolean isDone = false;
                // The request is tried up to 10 times, stopping after the first one that does not
                // throw. The 500 ms sleep also runs after a success, so each call adds at least
                // 0.5 s. If every attempt fails, the loop sleeps about 5 s in total and returns
                // null.
                do {
                    try{
                        String baseUrl = "";
                        SSLHttps ssl = new SSLHttps( baseUrl, null );
                        responsePacket = ssl.getData(packet);

                        // A call that returns without throwing counts as done, even if it returns
                        // null.
                        isDone = true;//收到回應(有或無資料)才設為true
                    }catch(Exception ex){
                        isDone = false;
                        Log.w("GetOeeDataTask", ex);
                    }

                    Thread.sleep(500);
                    retryCount += 1;
                } while (!isDone && retryCount < 10);

                // Puppy資訊
                return responsePacket;
            } catch (Exception e) {
                // This is reached only if something outside the retry loop throws, such as an
                // interrupted sleep. The task then returns null.
                Log.e("MainActivity", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(GetdataResponsePacket result) {
            // A null result, from failed retries or an exception, is only logged, and the user
            // gets no message.
            if (result == null) {
                Log.i("log","舞吻蝶...");
            } else {
                Log.i("log","" + result.isSuccess());
                if(result.isSuccess()){
                    String puppyType = result.getPacketData().getType();
                    if( puppyType.equals("puppy_daily_oee") ){
                        dailyResult = result;
                        // findFragmentByTag returns null if the tab has not been shown yet. In
                        // that case only the field is updated.
                        DailyFragment dailyFragment = (DailyFragment) getSupportFragmentManager().findFragmentByTag(dailySpec.getTag());
                        if(dailyFragment!=null){
                            dailyFragment.renderListView();
                        }
                    }

                    if( puppyType.equals("puppy_monthly_oee") ){
                        monthlyResult = result;

                        MonthlyFragment monthlyFragment = (MonthlyFragment) getSupportFragmentManager().findFragmentByTag(monthlySpec.getTag());
                        if(monthlyFragment!=null){
                            monthlyFragment.renderListView();
                        }
                    }

                    if( puppyType.equals("puppy_invalid_oee") ){
                        invalidResult = result;
                        TotalFragment totalFragment = (TotalFragment) getSupportFragmentManager().findFragmentByTag(totalSpec.getTag());
                        if(totalFragment!=null){
                            totalFragment.renderPieChart();
                        }
                    }
                }else{
                    // Shown when the server answers but reports failure. The user is told the
                    // fetch failed and should re-enter the screen.
                    Util.showMessage(UtilizationTabsActivity.this, "資料擷取失敗", "請嘗試重新進入畫面!");
                }
            }
        }
    }

    /**
     * Builds one range string per machine, joining the start path and the end path with "|~|". The
     * end is now and the start is now shifted by addAmount. For example, a machine "M1" with the
     * daily format gives "M1/<start yyyy>/<MM>/<yyyyMMdd>.csv|~|M1/<today's
     * yyyy>/<MM>/<yyyyMMdd>.csv", covering 30 days back. The monthly call with -11 spans 12
     * calendar months, counting the current one. An empty machine list gives an empty array.
     */
    private String[] getPathIntervalWithDevice(DateFormat df, int calendarType, int addAmount){
        Calendar c = Calendar.getInstance();
        String endDatePath = df.format(c.getTime());
        // The end date is formatted before the calendar is shifted, because the same Calendar
        // object is reused for the start date.
        c.add(calendarType, addAmount);
        String startDatePath = df.format(c.getTime());
        int machinesSize = machines.size();
        String[] result = new String[machinesSize];
        for(int i = 0; i < machinesSize; ++i){
            result[i] = machines.get(i).getId() + startDatePath + ".csv|~|"
                    + machines.get(i).getId() + endDatePath + ".csv";
        }
        return result;
    }

    /**
     * Unlike the range paths, this path has no machine id prefix: it is just today's date in the
     * given format plus ".csv".
     */
    private String getTodayPath(DateFormat df){
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime()) + ".csv";
    }

    public void changeTabToDailyReport() {
        // Index 1 is the daily tab, because onCreate adds the tabs in the order total, daily,
        // monthly.
        tabHost.setCurrentTab(1);
    }

    /**
     * Each of these calls does nothing for a tab whose fragment has not been created yet.
     */
    private void updateAllFragment(){
        updateTotalFragment();
        updateDailyFragment();
        updateMonthlyFragment();
    }

    private void updateTotalFragment(){
        TotalFragment totalFragment = (TotalFragment) getSupportFragmentManager().findFragmentByTag(totalSpec.getTag());
        if(totalFragment!=null){
            totalFragment.renderPieChart();
        }
    }

    private void updateDailyFragment(){
        DailyFragment dailyFragment = (DailyFragment) getSupportFragmentManager().findFragmentByTag(dailySpec.getTag());
        if(dailyFragment!=null){
            dailyFragment.renderListView();
        }
    }

    private void updateMonthlyFragment(){
        MonthlyFragment monthlyFragment = (MonthlyFragment) getSupportFragmentManager().findFragmentByTag(monthlySpec.getTag());
        if(monthlyFragment!=null){
            monthlyFragment.renderListView();
        }
    }
}
