/*
 * Shows tool usage per work id as an expandable list once the user has chosen a query. onCreate
 * registers a local logout receiver and opens the query dialog straight away. The dialog's query
 * callback sets the title and date range, then either parses embedded sample records in demo mode
 * or, when a network is present, starts a background request for the current platform. Both paths
 * group the records by work id, build an ordered index of those ids and pass the map and the index
 * to a new list adapter. The two fields toolUsedGroupByWorkId and workIdIndex are the shared state
 * that reRender hands to each new adapter.
 */
package com.telrerel.puppy.toolused;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.GetdataResponsePacket;
import com.telrerel.puppy.bean.GetdataSendPacket;
import com.telrerel.puppy.bean.QueryParam;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.bean.ToolUsed;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.dialog.QueryCallback;
import com.telrerel.puppy.dialog.QueryDialog;
import com.telrerel.puppy.dialog.ThresholdCallback;
import com.telrerel.puppy.dialog.ThresholdDialog;
import com.telrerel.puppy.exception.DataTypeIncorrectException;
import com.telrerel.puppy.exception.NoDataException;
import com.telrerel.puppy.toolused.list.ToolUsedExpandableListAdapter;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ToolUsedActivity extends AppCompatActivity implements QueryCallback, ThresholdCallback{
    /**
     * Created once in onCreate and shown again by the query menu item; it receives this activity
     * as both context and callback, so confirming it calls query.
     */
    private QueryDialog queryDialog;
    private Sharer sharer;
    private ExpandableListView toolUsedListView;
    private TextView resultIntervalTv;
    /**
     * Records keyed by work id; replaced as a whole by each successful load rather than edited in
     * place.
     */
    private Map<String, List<ToolUsed>> toolUsedGroupByWorkId;
    /**
     * Work ids in display order: group position n shows the list stored under workIdIndex[n], so
     * this array must hold the keys of toolUsedGroupByWorkId.
     */
    private String[] workIdIndex;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private BroadcastReceiver logoutReceiver = new LogoutReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_used);
        // Listens for the logout action sent through LocalBroadcastManager, so a logout raised on
        // another screen also reaches this one; it must be paired with the unregister in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));
        queryDialog = new QueryDialog(this, this);
        getSupportActionBar().setTitle(R.string.tool_used_text);
        resultIntervalTv = (TextView) findViewById(R.id.result_interval);
        toolUsedListView = (ExpandableListView) findViewById(R.id.tool_used_work_list);
        // Nothing is loaded until the user confirms this dialog, which calls query.
        queryDialog.show();
        sharer = new Sharer(this);
    }



    @Override
    protected void onDestroy() {
        // Unregistering before teardown leaves the manager holding no reference to the finished
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tool_used, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; any other id takes the superclass result.
        boolean result = true;

        switch (item.getItemId()){
            case R.id.share_img:
                // share_img passes 0 and share_pdf passes 1 to the same Sharer.
                sharer.share(0);
                break;
            case R.id.share_pdf:
                sharer.share(1);
                break;
            case R.id.query:
                queryDialog.show();
                break;
            case R.id.logout:
                Util.logout(this);
                break;
            case R.id.tool_time_threshold:
                // Edits the "toolTimePercent" preference, with 0.7 as the value used when none is
                // stored; this activity is the dialog's ThresholdCallback, so it is the one that
                // receives reRender.
                new ThresholdDialog(this, "toolTimePercent", 0.7F, this).show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that this slide pair replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void query(QueryParam queryParam) {
        getSupportActionBar().setTitle(getString(R.string.tool_used_text) + " - " + queryParam.productId);
        resultIntervalTv.setText(queryParam.getSlashedStartDate() + " ~ " + queryParam.getSlashedEndDate());

        // Demo mode skips the network and preferences and loads records of the same shape from an
        // inline JSON array, so the screen works without a server.
        if(Util.isDemo(this)){
            // TypeToken keeps the generic List<ToolUsed> type that a class literal would lose to
            // erasure, so Gson builds ToolUsed elements and not maps.
            Type type = new TypeToken<List<ToolUsed>>(){}.getType();
            List<ToolUsed> toolUsedList = new Gson().fromJson("[{\"workId\":\"O15031001\", \"toolNumber\":\"1\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1262410, \"averageMillisecond\":2162410},{\"workId\":\"O15031001\", \"toolNumber\":\"4\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1112410, \"averageMillisecond\":2333410},{\"workId\":\"O15031001\", \"toolNumber\":\"4\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1342410, \"averageMillisecond\":2235410},{\"workId\":\"O15031001\", \"toolNumber\":\"7\", \"machineId\":\"MA-1564\", \"accumulativeMillisecond\":1142410, \"averageMillisecond\":2235410},{\"workId\":\"O15031002\", \"toolNumber\":\"30\", \"machineId\":\"MA-1565\", \"accumulativeMillisecond\":1848410, \"averageMillisecond\":3742410},{\"workId\":\"O15031002\", \"toolNumber\":\"41\", \"machineId\":\"MA-1565\", \"accumulativeMillisecond\":1704410, \"averageMillisecond\":3584410},{\"workId\":\"O15031002\", \"toolNumber\":\"42\", \"machineId\":\"MA-1565\", \"accumulativeMillisecond\":1832410, \"averageMillisecond\":3664410},{\"workId\":\"O15032538\", \"toolNumber\":\"7\", \"machineId\":\"MA-1562\", \"accumulativeMillisecond\":1502410, \"averageMillisecond\":2589410},{\"workId\":\"O15032538\", \"toolNumber\":\"11\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1491410, \"averageMillisecond\":2632410},{\"workId\":\"O15032538\", \"toolNumber\":\"25\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1539410, \"averageMillisecond\":2502410},{\"workId\":\"O15032539\", \"toolNumber\":\"3\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1262410, \"averageMillisecond\":2672410},{\"workId\":\"O15032539\", \"toolNumber\":\"34\", \"machineId\":\"MA-1566\", \"accumulativeMillisecond\":1382410, \"averageMillisecond\":2632410},{\"workId\":\"O15032539\", \"toolNumber\":\"74\", \"machineId\":\"MA-1566\", \"accumulativeMillisecond\":1152410, \"averageMillisecond\":2778410},{\"workId\":\"O15032540\", \"toolNumber\":\"12\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1262410, \"averageMillisecond\":1776410},{\"workId\":\"O15032540\", \"toolNumber\":\"15\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1212410, \"averageMillisecond\":2087410},{\"workId\":\"O15032540\", \"toolNumber\":\"28\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1302410, \"averageMillisecond\":1770410}]", type);
            this.toolUsedGroupByWorkId = ToolUsed.groupByWorkId(toolUsedList);
            this.workIdIndex = ToolUsed.sequenceGroupWorkId(this.toolUsedGroupByWorkId);
            renderExpandableListView();
        }else{
            if(Util.isNetworkConnected(this)){
                // The platform id is read from the shared preferences; "no_way" is sent when none
                // has been stored.
                SharedPreferences sharedPref = this.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
                String platformId = sharedPref.getString("currPlatformId", "no_way");

                // The request runs off the UI thread, and its result returns on the UI thread
                // through onPostExecute into processToolUsed.
                new GetToolUsedDataTask(platformId, queryParam).execute();
            }else{
                // Without a connection nothing is requested, and the list keeps showing whatever
                // it showed before.
                Util.showNoNetwork(this);
            }
        }
    }

    /**
     * Fetches the "puppy_tool_used" data for one platform id and query; both inputs come through
     * the constructor, so execute is called with no arguments.
     */
    private class GetToolUsedDataTask extends AsyncTask<String, Void, GetdataResponsePacket>{
        private String id;
        private QueryParam queryParam;

        public GetToolUsedDataTask(String id, QueryParam queryParam){
            this.id = id;
            this.queryParam = queryParam;
        }

        @Override
        protected GetdataResponsePacket doInBackground(String... params) {
            // The packet carries the platform id and the data set name; addPath adds the path
            // built from the query's product id and dates.
            GetdataSendPacket packet = new GetdataSendPacket(id, "puppy_tool_used");
            packet.addPath(queryParam.getProductIdDatePath());

            GetdataResponsePacket getdataResponsePacket = null;
            try {
                // Any failure here is logged and becomes a null result, which onPostExecute
                // reports as no data.
                getdataResponsePacket = new SSLHttps("", null).getData(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getdataResponsePacket;
        }

        @Override
        protected void onPostExecute(GetdataResponsePacket result) {
            // a request that failed in the background is reported as no data
            processToolUsed(result == null ? null : result.getPacketData(), queryParam);
        }
    }

    @Override
    public void reRender() {
        // Building a fresh adapter is what applies a changed threshold, because the adapter reads
        // "toolTimePercent" only in its constructor.
        renderExpandableListView();
    }

    /**
     * The fields change only if unmarshalling returns; on either exception the user sees an alert
     * and the list keeps the previous adapter and data.
     */
    private void processToolUsed(ServCustData servCustData, QueryParam queryParam){
        try{
            this.toolUsedGroupByWorkId = ToolUsed.unmarshalServCustData(servCustData);
            // The index is rebuilt from the new map so that group positions and keys stay in step.
            this.workIdIndex = ToolUsed.sequenceGroupWorkId(toolUsedGroupByWorkId);
            renderExpandableListView();
        }catch(DataTypeIncorrectException e){
            Util.showMessage(this, this.getString(R.string.alert_message), this.getString(R.string.alert_data_type_error));
        }catch(NoDataException e){
            Util.showMessage(this, this.getString(R.string.alert_message), this.getString(R.string.alert_no_data));
        }
    }

    private void renderExpandableListView(){
        // A new adapter for each render, not a refresh of the old one, so it rereads the threshold
        // and the machine list from preferences.
        ToolUsedExpandableListAdapter adapter = new ToolUsedExpandableListAdapter(this, toolUsedGroupByWorkId, workIdIndex);
        toolUsedListView.setAdapter(adapter);
    }
}
