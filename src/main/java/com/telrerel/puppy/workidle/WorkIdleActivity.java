/*
 * Shows a machine's work and idle time per product and work order, and lets the user open the
 * detail for any single work record. On start it shows a query dialog, and nothing loads until
 * that dialog calls query. In demo mode the records come from JSON embedded in the class.
 * Otherwise a background task fetches them and hands them back through processWorkIdleTime. Both
 * paths fill productWorkMap and productIds, then renderExpandableList binds them to the list, so
 * these two fields must always be replaced together.
 */
package com.telrerel.puppy.workidle;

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
import com.telrerel.puppy.workidle.list.WorkIdleExpandableListAdapter;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

//for product > work time data
public class WorkIdleActivity extends AppCompatActivity implements QueryCallback, GetWorkIdleTimeCallback, ThresholdCallback{

    private TextView       resultIntervalTv;
    private ExpandableListView productListView;
    private QueryDialog    queryDialog;
    /**
     * Outer keys are product ids and inner keys are work ids. It is replaced on each successful
     * load and read both by the adapter and by the child click listener.
     */
    private Map<String, Map<String, ProductWork>> productWorkMap;
    /**
     * Ordered product ids, where index i is group position i in the list. It is derived from
     * productWorkMap, so it must be recomputed whenever that map changes, or group positions would
     * point at the wrong product.
     */
    private String[] productIds;
    /**
     * Created once with the activity, so the same instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    private BroadcastReceiver logoutReceiver = new LogoutReceiver();
    /**
     * Set by query and copied into the detail intent on child click. It stays null until the first
     * query runs.
     */
    private String machineName;
    /**
     * Created at the end of onCreate and used only from the share menu items.
     */
    private Sharer sharer;

    /**
     * Sets up the views, the logout receiver and the query dialog. The list stays empty until the
     * user submits the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_idle);
        // A LocalBroadcastManager registration only receives broadcasts sent through
        // LocalBroadcastManager inside this app, not system-wide ones.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));
        queryDialog = new QueryDialog(this, this);
        getSupportActionBar().setTitle(R.string.work_idle_text);
        resultIntervalTv = (TextView) findViewById(R.id.result_interval);
        productListView = (ExpandableListView) findViewById(R.id.work_idle_product_list);
        // Showing the dialog straight away makes choosing query parameters the first step; query
        // is the only path that loads data.
        queryDialog.show();
        sharer = new Sharer(this);
    }

    /**
     * Pairs with the registration in onCreate. Without it, LocalBroadcastManager would keep a
     * reference to the destroyed activity and keep delivering logout broadcasts to it.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.work_idle, menu);
        return true;
    }

    /**
     * Each handled item returns true to consume the click, and any other item, such as the home
     * button, falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean out;
        switch (id) {
            case R.id.share_img:
                // The two share items call the same Sharer method and differ only in the integer
                // passed.
                sharer.share(0);
                out = true;
                break;
            case R.id.share_pdf:
                sharer.share(1);
                out = true;
                break;
            case R.id.query:
                // Reuses the dialog built in onCreate, so a new query goes through the same query
                // callback and replaces the current data.
                queryDialog.show();
                out = true;
                break;
            case R.id.logout:
                Util.logout(this);
                out = true;
                break;
            case R.id.idle_time_threshold:
                // A new dialog is built on each tap, with a key, a default value and this activity
                // as its ThresholdCallback. reRender, this activity's ThresholdCallback method,
                // rebuilds the list from data already held, so no new fetch is made.
                ThresholdDialog thresholdDialog = new ThresholdDialog(this, "idleTimePercent", 0.7F, this);
                thresholdDialog.show();
                out = true;
                break;
            default:
                out = super.onOptionsItemSelected(item);
                break;
        }
        return out;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity, and overridePendingTransition called
        // right after applies these animations to that exit. The animations are the reverse of the
        // ones used when opening the detail screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Called by QueryDialog. The title and the date-range label are updated before any data
     * arrives. The demo branch fills the list at once, while the live branch only starts a task
     * whose result comes back later through processWorkIdleTime.
     */
    @Override
    public void query(final QueryParam queryParam) {
        machineName = queryParam.machine.getName();
        getSupportActionBar().setTitle(getString(R.string.work_idle_text) + " - " + machineName);
        resultIntervalTv.setText(queryParam.getSlashedStartDate() + " ~ " + queryParam.getSlashedEndDate());
        // Demo mode skips the network check and the platform id entirely. In this branch
        // queryParam only feeds the title and the interval label.
        if(Util.isDemo(this)) {
            // Java erases generic types at runtime, so the anonymous TypeToken subclass is what
            // lets Gson know it must build a List of ProductWork rather than a list of maps.
            Type listType = new TypeToken<List<ProductWork>>() {}.getType();
            // The embedded records are parsed again on every demo query. Each object's fields
            // match the ProductWork keys Gson maps by name, including the nested per-macro
            // idle-minute map.
            List<ProductWork> demoProductWorkList = new Gson().fromJson("[{\"machineId\":\"MA-1561\",\"date\":\"20150501\",\"productId\":\"P1503017\",\"workId\":\"O15031002\",\"powerMinute\":551.00000,\"operationMinute\":530.75173,\"cutMinute\":476.50693,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508044800331763\",\"endTimestamp\":\"20150508062359892521\",\"totalMinute\":95.97602,\"standardMinute\":9.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alden\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":9},{\"machineId\":\"MA-1561\",\"date\":\"20150506\",\"productId\":\"P1503017\",\"workId\":\"O15031003\",\"powerMinute\":1094.00000,\"operationMinute\":492.61360,\"cutMinute\":437.69227,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508062401155738\",\"endTimestamp\":\"20150508075959714935\",\"totalMinute\":95.97265,\"standardMinute\":6.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alden\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":15},{\"machineId\":\"MA-1561\",\"date\":\"20150507\",\"productId\":\"P1503017\",\"workId\":\"O15031004\",\"powerMinute\":1440.00000,\"operationMinute\":43.02907,\"cutMinute\":33.58347,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508080001734050\",\"endTimestamp\":\"20150508093559996748\",\"totalMinute\":95.97103,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alden\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19},{\"machineId\":\"MA-1561\",\"date\":\"20150508\",\"productId\":\"P1503042\",\"workId\":\"O15032538\",\"powerMinute\":1440.00000,\"operationMinute\":1123.68720,\"cutMinute\":686.05013,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508093602032865\",\"endTimestamp\":\"20150508111158215444\",\"totalMinute\":95.93638,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Brody\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19},{\"machineId\":\"MA-1561\",\"date\":\"20150509\",\"productId\":\"P1503042\",\"workId\":\"O15032539\",\"powerMinute\":1440.00000,\"operationMinute\":1437.26960,\"cutMinute\":870.79173,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508111200239559\",\"endTimestamp\":\"20150508124759446311\",\"totalMinute\":95.98678,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Brody\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":22},{\"machineId\":\"MA-1561\",\"date\":\"20150510\",\"productId\":\"P1503042\",\"workId\":\"O15032540\",\"powerMinute\":1440.00000,\"operationMinute\":1430.33387,\"cutMinute\":867.35520,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508124801472427\",\"endTimestamp\":\"20150508142359054503\",\"totalMinute\":95.95970,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Brody\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":20},{\"machineId\":\"MA-1561\",\"date\":\"20150511\",\"productId\":\"P1503065\",\"workId\":\"O15033831\",\"powerMinute\":1439.00000,\"operationMinute\":1434.66880,\"cutMinute\":870.20693,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508142401086619\",\"endTimestamp\":\"20150508155958026242\",\"totalMinute\":95.94900,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Corwin\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":23},{\"machineId\":\"MA-1561\",\"date\":\"20150512\",\"productId\":\"P1503065\",\"workId\":\"O15033832\",\"powerMinute\":1439.00000,\"operationMinute\":1261.93360,\"cutMinute\":764.21707,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508160000062358\",\"endTimestamp\":\"20150508173558820084\",\"totalMinute\":95.97930,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Corwin\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19},{\"machineId\":\"MA-1561\",\"date\":\"20150513\",\"productId\":\"P1503065\",\"workId\":\"O15033833\",\"powerMinute\":1440.00000,\"operationMinute\":29.32960,\"cutMinute\":8.68613,\"idleMinute\":70.10537,\"startTimestamp\":\"20150508173600844200\",\"endTimestamp\":\"20150508191158959890\",\"totalMinute\":95.96858,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Corwin\",\"macroIdleMinuteMap\":{\"M1\":5.20000, \"M2\":4.7710537, \"M3\":55.70000, \"M4\":0.00000, \"M5\":2.980000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":4.430000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":3},{\"machineId\":\"MA-1561\",\"date\":\"20150514\",\"productId\":\"P1503074\",\"workId\":\"O15034435\",\"powerMinute\":1440.00000,\"operationMinute\":60.65467,\"cutMinute\":51.09387,\"idleMinute\":0.0,\"startTimestamp\":\"20150508191200992006\",\"endTimestamp\":\"20150508204759034691\",\"totalMinute\":95.96737,\"standardMinute\":6.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dorian\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":14},{\"machineId\":\"MA-1561\",\"date\":\"20150515\",\"productId\":\"P1503074\",\"workId\":\"O15034436\",\"powerMinute\":1440.00000,\"operationMinute\":925.13013,\"cutMinute\":793.26693,\"idleMinute\":0.0,\"startTimestamp\":\"20150508204801064807\",\"endTimestamp\":\"20150508222359827534\",\"totalMinute\":95.97938,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dorian\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.0, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":23},{\"machineId\":\"MA-1561\",\"date\":\"20150516\",\"productId\":\"P1503074\",\"workId\":\"O15034437\",\"powerMinute\":1440.00000,\"operationMinute\":0.00000,\"cutMinute\":0.00000,\"idleMinute\":95.95663,\"startTimestamp\":\"20150508222401848650\",\"endTimestamp\":\"20150508235959246298\",\"totalMinute\":95.95663,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dorian\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":95.95663, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":0},{\"machineId\":\"MA-1561\",\"date\":\"20150517\",\"productId\":\"P1503081\",\"workId\":\"O15035444\",\"powerMinute\":1440.00000,\"operationMinute\":0.00000,\"cutMinute\":0.00000,\"idleMinute\":0.0,\"startTimestamp\":\"20150509000001270414\",\"endTimestamp\":\"20150509013559158090\",\"totalMinute\":95.96480,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Ellis\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":13},{\"machineId\":\"MA-1561\",\"date\":\"20150518\",\"productId\":\"P1503081\",\"workId\":\"O15035445\",\"powerMinute\":668.00000,\"operationMinute\":39.57200,\"cutMinute\":34.57253,\"idleMinute\":0.0,\"startTimestamp\":\"20150509013601182206\",\"endTimestamp\":\"20150509031159653916\",\"totalMinute\":95.97452,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Ellis\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":11},{\"machineId\":\"MA-1561\",\"date\":\"20150519\",\"productId\":\"P1503081\",\"workId\":\"O15035446\",\"powerMinute\":1440.00000,\"operationMinute\":363.68480,\"cutMinute\":343.81360,\"idleMinute\":0.0,\"startTimestamp\":\"20150509031201662031\",\"endTimestamp\":\"20150509044758857668\",\"totalMinute\":95.95325,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Ellis\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":13}]", listType);
            // Uses forDemo to group the records, where live data goes through
            // groupByProductIdAndWorkId. The product id order is computed from the finished map,
            // so the call order here matters.
            productWorkMap = ProductWork.forDemo(demoProductWorkList);
            productIds = ProductWork.sequenceGroupProductId(productWorkMap);
            renderExpandableList();
        } else {
            // With no network, only a message is shown. productWorkMap and productIds keep their
            // previous values, so any list already on screen stays.
            if(Util.isNetworkConnected(this)) {
                SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
                // The platform id stored under this preference key is passed to the task as is;
                // when none is stored, the literal fallback string is passed instead.
                final String platformId = sharedPref.getString("currPlatformId", "no_way");
                // This activity is passed as the GetWorkIdleTimeCallback, so the result returns
                // through processWorkIdleTime along with the same queryParam.
                new GetWorkIdleTimeDataTask(platformId, this, queryParam).execute();
            } else {
                Util.showNoNetwork(this);
            }
        }
    }

    /**
     * Groups the server data, orders the product ids and redraws the list. If grouping throws,
     * productWorkMap is not reassigned, so the earlier list stays visible under the alert.
     */
    @Override
    public void processWorkIdleTime(ServCustData sevCustData, QueryParam param) {
        try{
            productWorkMap = ProductWork.groupByProductIdAndWorkId(sevCustData);
            productIds = ProductWork.sequenceGroupProductId(productWorkMap);
            renderExpandableList();
        } catch (DataTypeIncorrectException e) {
            Util.showMessage(this, getString(R.string.alert_message), getString(R.string.alert_data_type_error));
        } catch (NoDataException e) {
            Util.showMessage(this, getString(R.string.alert_message), getString(R.string.alert_no_data));
        }
    }

    /**
     * Redraws from the current fields without reloading, so it only shows the latest data when a
     * load has already succeeded.
     */
    @Override
    public void reRender() {
        renderExpandableList();
    }

    /**
     * Builds a fresh adapter on every call and sets the child click listener again. It needs
     * productWorkMap and productIds to be non-null and built from each other. Before the first
     * successful load both are null.
     */
    private void renderExpandableList() {
        WorkIdleExpandableListAdapter workIdleExpandableListAdapter = new WorkIdleExpandableListAdapter(this, productWorkMap, productIds);
        productListView.setAdapter(workIdleExpandableListAdapter);
        productListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes productIds, the same array given to the adapter, so group
                // rows and products line up.
                Map<String, ProductWork> workMap = productWorkMap.get(productIds[groupPosition]);
                // Work ids are sequenced again on each click instead of being cached. The lookup
                // assumes the adapter lists children in the order returned here; a different order
                // would open the wrong record.
                String[] workIds = ProductWork.sequenceGroupWorkId(workMap);
                // For example, tapping the third child of the first group reads productIds[0],
                // sequences that product's work ids, and fetches the record stored under
                // workIds[2].
                ProductWork productWork = workMap.get(workIds[childPosition]);
                Intent intent = new Intent();
                // The machine name and a type tag travel with the record so the detail screen has
                // that context.
                intent.putExtra("device_status_name_msg", machineName);
                intent.putExtra("work_detail_type", "workidle");
                // The record is serialized to a JSON string with Gson so it can travel as a plain
                // String extra.
                intent.putExtra("product_work_msg", new Gson().toJson(productWork));
                intent.setClass(WorkIdleActivity.this, ProductWorkDetailActivity.class);
                startActivity(intent);
                // The forward animation here mirrors the reverse one in onBackPressed.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Returning true tells ExpandableListView that the click was handled.
                return true;
            }
        });
    }
}
