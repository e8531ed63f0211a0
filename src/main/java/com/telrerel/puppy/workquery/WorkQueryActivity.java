/*
 * Lets the user choose a machine and date range, loads work records for it, and shows them as an
 * expandable list grouped by product id, with one child per work id. onCreate builds the views and
 * opens a QueryDialog that is handed this activity as its callback. query either parses inline
 * demo records or starts GetWorkIdleTimeDataTask, whose result comes back through
 * processWorkIdleTime. Both paths fill productWorkMap and productIds and then call
 * renderExpandableList, which installs a fresh adapter and a click listener that opens
 * ProductWorkDetailActivity for the tapped record. The menu can reopen the query, share, log out,
 * or open a threshold dialog whose reRender callback redraws the list.
 */
package com.telrerel.puppy.workquery;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.ProductWorkDetailActivity;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.ProductWork;
import com.telrerel.puppy.bean.QueryParam;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.AsyncTask.GetWorkIdleTimeCallback;
import com.telrerel.puppy.common.AsyncTask.GetWorkIdleTimeDataTask;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.dialog.QueryCallback;
import com.telrerel.puppy.dialog.QueryDialog;
import com.telrerel.puppy.dialog.ThresholdCallback;
import com.telrerel.puppy.dialog.ThresholdDialog;
import com.telrerel.puppy.exception.DataTypeIncorrectException;
import com.telrerel.puppy.exception.NoDataException;
import com.telrerel.puppy.workquery.list.WorkQueryExpandableListAdapter;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Implements three callback interfaces so the query dialog, the loading task and the threshold
 * dialog can each be given this activity directly as their listener.
 */
public class WorkQueryActivity extends AppCompatActivity implements QueryCallback, GetWorkIdleTimeCallback, ThresholdCallback {
    /**
     * Built once in onCreate and shown again from the query menu item, so one dialog instance
     * serves every query made in this activity.
     */
    private QueryDialog queryDialog;
    /**
     * The outer key is a product id and the inner key a work id, as the lookups in onChildClick
     * show. It stays null until the first load succeeds.
     */
    private Map<String, Map<String, ProductWork>> productWorkMap;
    /**
     * Sets the group order of the list: group n is the product whose id is productIds[n], in the
     * order that sequenceGroupProductId returns.
     */
    private String[] productIds;
    /**
     * Set by query before any data loads and later sent with the detail intent, so it names the
     * machine of the last query started, even if that load failed.
     */
    private String machineName;
    private ExpandableListView productListView;
    private TextView resultIntervalTv;
    private Sharer sharer;

    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy so that the pair matches.
     */
    private BroadcastReceiver logoutReceiver = new LogoutReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_query);
        // Listens only for the local broadcast with this action string. What happens on receipt is
        // defined by LogoutReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        // The activity is both the context and the QueryCallback, so a submitted query lands in
        // query below.
        this.queryDialog = new QueryDialog(this, this);
        getSupportActionBar().setTitle(R.string.work_query_text);
        this.productListView = (ExpandableListView) this.findViewById(R.id.product_list);
        this.resultIntervalTv = (TextView) this.findViewById(R.id.result_interval);
        // Opens the query dialog at once, so the list stays empty until the user submits a query.
        this.queryDialog.show();
        // sharer is assigned only after show(), so nothing in the dialog's display can reach it
        // here; the menu handlers use it later.
        this.sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching a destroyed activity
        // and lets LocalBroadcastManager release its reference to the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.work_query, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each recognised item sets handleResult to true, and only unmatched ids fall through to
        // the superclass.
        boolean handleResult;
        switch (item.getItemId()) {
            case R.id.share_img:
                // The share_img item passes 0 and share_pdf passes 1. What each value produces is
                // decided inside Sharer.
                sharer.share(0);
                handleResult = true;
                break;
            case R.id.share_pdf:
                sharer.share(1);
                handleResult = true;
                break;
            case R.id.query:
                this.queryDialog.show();
                handleResult = true;
                break;
            case R.id.logout:
                Util.logout(this);
                handleResult = true;
                break;
            case R.id.partcount_threshold:
                // A new dialog is built on each tap, with the key string "partcountPercent", the
                // value 0.7f and this activity as ThresholdCallback, so its callback can trigger
                // reRender here.
                new ThresholdDialog(this, "partcountPercent", 0.7f,this).show();
                handleResult = true;
                break;
            default:
                handleResult = super.onOptionsItemSelected(item);
        }
        return handleResult;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must follow super.onBackPressed, which finishes the activity, so the left-to-right
        // slide replaces the default closing animation. It mirrors the right-to-left slide used
        // when a detail screen is opened.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void query(QueryParam queryParam) {
        // Stored before loading begins so the title and any later detail intent refer to the
        // machine just chosen.
        this.machineName = queryParam.machine.getName();
        getSupportActionBar().setTitle(getString(R.string.work_query_text) + " - " + this.machineName);
        // The date range is shown as soon as the query is submitted, before any results arrive.
        this.resultIntervalTv.setText(queryParam.getSlashedStartDate() + " ~ " + queryParam.getSlashedEndDate());
        // There are three cases: demo mode uses built-in data, a connected device fetches from the
        // server, and anything else only shows the no-network notice.
        if (Util.isDemo(this)) {
            // A TypeToken is needed because the List element type is erased at runtime. Without it
            // Gson could not know to build ProductWork objects for the list elements.
            Type productWorkListType = new TypeToken<List<ProductWork>>(){}.getType();
            List<ProductWork> demoProductWorkList = new Gson().fromJson("[{\"machineId\":\"MA-1561\",\"date\":\"20150501\",\"productId\":\"P1503017\",\"workId\":\"O15031002\",\"powerMinute\":551.00000,\"operationMinute\":530.75173,\"cutMinute\":476.50693,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508044800331763\",\"endTimestamp\":\"20150508062359892521\",\"totalMinute\":95.97602,\"standardMinute\":9.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alex\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":9},{\"machineId\":\"MA-1561\",\"date\":\"20150506\",\"productId\":\"P1503017\",\"workId\":\"O15031003\",\"powerMinute\":1094.00000,\"operationMinute\":492.61360,\"cutMinute\":437.69227,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508062401155738\",\"endTimestamp\":\"20150508075959714935\",\"totalMinute\":95.97265,\"standardMinute\":6.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alex\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":15},{\"machineId\":\"MA-1561\",\"date\":\"20150507\",\"productId\":\"P1503017\",\"workId\":\"O15031004\",\"powerMinute\":1440.00000,\"operationMinute\":43.02907,\"cutMinute\":33.58347,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508080001734050\",\"endTimestamp\":\"20150508093559996748\",\"totalMinute\":95.97103,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alex\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19},{\"machineId\":\"MA-1561\",\"date\":\"20150508\",\"productId\":\"P1503042\",\"workId\":\"O15032538\",\"powerMinute\":1440.00000,\"operationMinute\":1123.68720,\"cutMinute\":686.05013,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508093602032865\",\"endTimestamp\":\"20150508111158215444\",\"totalMinute\":95.93638,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Chris\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19},{\"machineId\":\"MA-1561\",\"date\":\"20150509\",\"productId\":\"P1503042\",\"workId\":\"O15032539\",\"powerMinute\":1440.00000,\"operationMinute\":1437.26960,\"cutMinute\":870.79173,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508111200239559\",\"endTimestamp\":\"20150508124759446311\",\"totalMinute\":95.98678,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Chris\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":22},{\"machineId\":\"MA-1561\",\"date\":\"20150510\",\"productId\":\"P1503042\",\"workId\":\"O15032540\",\"powerMinute\":1440.00000,\"operationMinute\":1430.33387,\"cutMinute\":867.35520,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508124801472427\",\"endTimestamp\":\"20150508142359054503\",\"totalMinute\":95.95970,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Chris\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":20},{\"machineId\":\"MA-1561\",\"date\":\"20150511\",\"productId\":\"P1503065\",\"workId\":\"O15033831\",\"powerMinute\":1439.00000,\"operationMinute\":1434.66880,\"cutMinute\":870.20693,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508142401086619\",\"endTimestamp\":\"20150508155958026242\",\"totalMinute\":95.94900,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dana\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":23},{\"machineId\":\"MA-1561\",\"date\":\"20150512\",\"productId\":\"P1503065\",\"workId\":\"O15033832\",\"powerMinute\":1439.00000,\"operationMinute\":1261.93360,\"cutMinute\":764.21707,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508160000062358\",\"endTimestamp\":\"20150508173558820084\",\"totalMinute\":95.97930,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dana\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19},{\"machineId\":\"MA-1561\",\"date\":\"20150513\",\"productId\":\"P1503065\",\"workId\":\"O15033833\",\"powerMinute\":1440.00000,\"operationMinute\":29.32960,\"cutMinute\":8.68613,\"idleMinute\":70.10537,\"startTimestamp\":\"20150508173600844200\",\"endTimestamp\":\"20150508191158959890\",\"totalMinute\":95.96858,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dana\",\"macroIdleMinuteMap\":{\"M1\":5.20000, \"M2\":4.7710537, \"M3\":55.70000, \"M4\":0.00000, \"M5\":2.980000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":4.430000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":3},{\"machineId\":\"MA-1561\",\"date\":\"20150514\",\"productId\":\"P1503074\",\"workId\":\"O15034435\",\"powerMinute\":1440.00000,\"operationMinute\":60.65467,\"cutMinute\":51.09387,\"idleMinute\":0.0,\"startTimestamp\":\"20150508191200992006\",\"endTimestamp\":\"20150508204759034691\",\"totalMinute\":95.96737,\"standardMinute\":6.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Eli\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":14},{\"machineId\":\"MA-1561\",\"date\":\"20150515\",\"productId\":\"P1503074\",\"workId\":\"O15034436\",\"powerMinute\":1440.00000,\"operationMinute\":925.13013,\"cutMinute\":793.26693,\"idleMinute\":0.0,\"startTimestamp\":\"20150508204801064807\",\"endTimestamp\":\"20150508222359827534\",\"totalMinute\":95.97938,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Eli\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.0, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":23},{\"machineId\":\"MA-1561\",\"date\":\"20150516\",\"productId\":\"P1503074\",\"workId\":\"O15034437\",\"powerMinute\":1440.00000,\"operationMinute\":0.00000,\"cutMinute\":0.00000,\"idleMinute\":95.95663,\"startTimestamp\":\"20150508222401848650\",\"endTimestamp\":\"20150508235959246298\",\"totalMinute\":95.95663,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Eli\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":95.95663, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":0},{\"machineId\":\"MA-1561\",\"date\":\"20150517\",\"productId\":\"P1503081\",\"workId\":\"O15035444\",\"powerMinute\":1440.00000,\"operationMinute\":0.00000,\"cutMinute\":0.00000,\"idleMinute\":0.0,\"startTimestamp\":\"20150509000001270414\",\"endTimestamp\":\"20150509013559158090\",\"totalMinute\":95.96480,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Finn\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":13},{\"machineId\":\"MA-1561\",\"date\":\"20150518\",\"productId\":\"P1503081\",\"workId\":\"O15035445\",\"powerMinute\":668.00000,\"operationMinute\":39.57200,\"cutMinute\":34.57253,\"idleMinute\":0.0,\"startTimestamp\":\"20150509013601182206\",\"endTimestamp\":\"20150509031159653916\",\"totalMinute\":95.97452,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Finn\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":11},{\"machineId\":\"MA-1561\",\"date\":\"20150519\",\"productId\":\"P1503081\",\"workId\":\"O15035446\",\"powerMinute\":1440.00000,\"operationMinute\":363.68480,\"cutMinute\":343.81360,\"idleMinute\":0.0,\"startTimestamp\":\"20150509031201662031\",\"endTimestamp\":\"20150509044758857668\",\"totalMinute\":95.95325,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Finn\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":13}]", productWorkListType);
            // forDemo turns the flat demo list into the same product-then-work nested map that the
            // network path produces, so rendering works the same way for both.
            this.productWorkMap = ProductWork.forDemo(demoProductWorkList);
            this.productIds = ProductWork.sequenceGroupProductId(productWorkMap);
            // In demo mode the list is rendered synchronously, inside this call.
            renderExpandableList();
        } else if (Util.isNetworkConnected(this)) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
            // If no platform id has been saved, the literal "no_way" is passed unchanged to the
            // task.
            String platformId = sharedPreferences.getString("currPlatformId", "no_way");
            // The task runs asynchronously and reports back through processWorkIdleTime, so query
            // returns before any data exists.
            new GetWorkIdleTimeDataTask(platformId, this, queryParam).execute();
        } else {
            // The list keeps whatever it showed before, while the title and interval above have
            // already switched to the new query.
            Util.showNoNetwork(this);
        }
    }

    @Override
    public void processWorkIdleTime(ServCustData payload, QueryParam queryParam) {
        try {
            // The server payload is grouped into the nested map here. Either of the two calls may
            // throw one of the exceptions handled below.
            this.productWorkMap = ProductWork.groupByProductIdAndWorkId(payload);
            this.productIds = ProductWork.sequenceGroupProductId(productWorkMap);
            renderExpandableList();
        } catch (DataTypeIncorrectException e) {
            Util.showMessage(this, this.getString(R.string.alert_message), this.getString(R.string.alert_data_type_error));
        } catch (NoDataException e) {
            Util.showMessage(this, this.getString(R.string.alert_message), this.getString(R.string.alert_no_data));
        }
    }

    @Override
    public void reRender() {
        // Rebuilds the adapter from the data already loaded, without running a new query.
        renderExpandableList();
    }

    /**
     * Needs productWorkMap and productIds to have been set by query or processWorkIdleTime first.
     * A brand-new adapter is built on each call, so any earlier expansion state is lost.
     */
    private void renderExpandableList() {
        WorkQueryExpandableListAdapter workQueryExpandableListAdapter =
                new WorkQueryExpandableListAdapter(this, this.productWorkMap, this.productIds);
        this.productListView.setAdapter(workQueryExpandableListAdapter);
        // The listener reads productWorkMap, productIds and machineName at click time rather than
        // capturing them, so after a later load it resolves clicks against the newest data.
        this.productListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Maps the group position back to its product id through the same productIds array
                // that was given to the adapter.
                Map<String, ProductWork> workIdAndProductWork = productWorkMap.get(productIds[groupPosition]);
                // The child order is worked out again here. This lookup finds the tapped record
                // only if the adapter orders children with the same sequenceGroupWorkId result, so
                // both must change together.
                String[] workIds = ProductWork.sequenceGroupWorkId(workIdAndProductWork);
                ProductWork productWork = workIdAndProductWork.get(workIds[childPosition]);
                Intent intent = new Intent();
                intent.putExtra("device_status_name_msg", machineName);
                intent.putExtra("work_detail_type", "workquery");
                // The whole record travels to the detail screen as a JSON string, and
                // "work_detail_type" tells that screen it was opened from this query view.
                intent.putExtra("product_work_msg", new Gson().toJson(productWork));
                intent.setClass(WorkQueryActivity.this, ProductWorkDetailActivity.class); 
                WorkQueryActivity.this.startActivity(intent);
                // Called straight after startActivity so the right-to-left slide applies to this
                // transition, matching the reverse slide in onBackPressed.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Returning true marks the click as handled, so the list does no further default
                // handling of it.
                return true;
            }
        });
    }
}
