/*
 * Shows one product work record, passed in as JSON, as a list of labelled rows, with extra rows
 * depending on the requested detail type. The base rows are always shown. "workquery" adds time
 * and part targets, and "workidle" adds idle time split by macro code, with labels taken from
 * preferences when stored. The menu offers sharing through Sharer and a close action. The local
 * logout broadcast is received from onCreate until onDestroy.
 */
package com.telrerel.puppy;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telrerel.puppy.bean.ProductWork;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.common.share.Sharer;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.ProductWorkItem;

import java.util.ArrayList;
import java.util.List;

public class ProductWorkDetailActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Created at the end of onCreate; the menu handlers pass it 0 for the image item and 1 for the
     * PDF item.
     */
    private Sharer sharer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_work_detail);
        // Paired with the unregister in onDestroy. The receiver field is set when the activity is
        // constructed, so it already exists here.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        // Callers must pass work_detail_type, because it is dereferenced by the equals checks
        // below.
        String whichType = getIntent().getStringExtra("work_detail_type");
        String productWorkJson = getIntent().getStringExtra("product_work_msg");
        // product_work_msg must hold a ProductWork JSON object, since its getters are called right
        // away.
        ProductWork productWork = new Gson().fromJson(productWorkJson, ProductWork.class);
        // The title is the machine name passed by the caller.
        setTitle(getIntent().getStringExtra("device_status_name_msg"));

        listView = (ListView)findViewById(R.id.product_work_list);
        List<Item> itemList = new ArrayList<>();
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_product_id), productWork.getProductId()));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_work_id), productWork.getWorkId()));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_start_timestamp), productWork.getFormattedStartTimestamp()));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_end_timestamp), productWork.getFormattedEndTimestamp()));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_total_time), Util.formatMinutes(productWork.getTotalMinute(), true)));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_operation_department), productWork.getOperationDepartment()));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_operation_step), productWork.getOperationStep()));
        itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_edit_person), productWork.getEditPerson()));

        // Any other type, including an unrecognised one, gets only the base rows.
        if(whichType.equals("workquery") ){
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_std_operation_minute), Util.formatMinutes(productWork.getStandardMinute(), true)));
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_real_operation_minute), Util.formatMinutes(productWork.getRealOperationMinute(), true)));
            // Ratios are stored as fractions and shown as percentages with two decimals: 0.875
            // becomes 87.50%.
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_operation_time_target), String.format("%.2f%%", productWork.getOperationTimeTarget() * 100)));
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_expect_part), "" + productWork.getExpectPart()));
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_real_part), "" + productWork.getRealPart()));
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_reaching_target), String.format("%.2f%%", productWork.getReachingTarget() * 100)));
        }

        // Each macro row is labelled by the preference stored under that macro code's key, or the
        // built-in string if there is none, and shows the work's idle time for that code.
        if(whichType.equals("workidle") ){
            SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
            itemList.add(new ProductWorkItem(getString(R.string.product_work_detail_idle_time), Util.formatMinutes(productWork.getIdleMinute(), true)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_SET_TIME_CODE, getString(R.string.product_work_detail_set_time)), productWork.getMacroIdleTimeByCode(Constants.MACRO_SET_TIME_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_CHANGE_TOOL_CODE, getString(R.string.product_work_detail_change_tool)), productWork.getMacroIdleTimeByCode(Constants.MACRO_CHANGE_TOOL_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_PIECE_MEASURE_CODE, getString(R.string.product_work_detail_piece_measure)), productWork.getMacroIdleTimeByCode(Constants.MACRO_PIECE_MEASURE_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_WAIT_REPAIR_CODE, getString(R.string.product_work_detail_wait_repair)), productWork.getMacroIdleTimeByCode(Constants.MACRO_WAIT_REPAIR_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_WAIT_MATERIAL_CODE, getString(R.string.product_work_detail_wait_material)), productWork.getMacroIdleTimeByCode(Constants.MACRO_WAIT_MATERIAL_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_WAIT_TOOL_CODE, getString(R.string.product_work_detail_wait_tool)), productWork.getMacroIdleTimeByCode(Constants.MACRO_WAIT_TOOL_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_WAIT_PERSON_SET_CODE, getString(R.string.product_work_detail_wait_person)), productWork.getMacroIdleTimeByCode(Constants.MACRO_WAIT_PERSON_SET_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_WAIT_AGENT_TEST_CODE, getString(R.string.product_work_detail_wait_agent_test)), productWork.getMacroIdleTimeByCode(Constants.MACRO_WAIT_AGENT_TEST_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_CLEAN_MACHINE_CODE, getString(R.string.product_work_detail_clean_machine)), productWork.getMacroIdleTimeByCode(Constants.MACRO_CLEAN_MACHINE_CODE)));
            itemList.add(new ProductWorkItem(sharedPref.getString(Constants.MACRO_MACHINE_READY_CODE, getString(R.string.product_work_detail_machine_ready)), productWork.getMacroIdleTimeByCode(Constants.MACRO_MACHINE_READY_CODE)));
        }

        // The list is complete before the adapter is made, so no later change notification is
        // needed.
        ItemListArrayAdapter adapter = new ItemListArrayAdapter(this, itemList);
        listView.setAdapter(adapter);

        sharer = new Sharer(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // All three items use group 0 and order 1 and always appear as action icons; the two share
        // items have the same title and differ by id and icon.
        MenuItem itemClose = menu.add(0, R.id.share_img, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.jpg_icon);

        itemClose = menu.add(0, R.id.share_pdf, 1, R.string.share);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.pdf_icon);

        // Reuses the logout id for a close button that only finishes this screen.
        itemClose = menu.add(0, R.id.logout, 1, R.string.close_text);
        MenuItemCompat.setShowAsAction(itemClose, MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemClose.setIcon(R.drawable.close);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean _isHandle = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.share_img: {
                sharer.share(0);
                break;
            }
            case R.id.share_pdf: {
                sharer.share(1);
                break;
            }
            case R.id.logout: {
                // Closes just this screen, without any logout broadcast.
                finish();
                break;
            }
            default: {
                _isHandle = super.onOptionsItemSelected(item);
            }
        }

        return _isHandle;
    }

    /**
     * Set at construction, before onCreate registers it and onDestroy unregisters it.
     */
    private LogoutReceiver logoutReceiver = new LogoutReceiver();

}
