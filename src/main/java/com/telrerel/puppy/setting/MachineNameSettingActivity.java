/*
 * Shows the machine names of the current platform from cached platform data and lets the user
 * rename them over HTTPS. onCreate reads the platform data from shared preferences and lists each
 * machine's id and name. PageEditHandler switches between read-only and editable rows through the
 * EditActionCallback methods. On save, afterSaveClick collects an id-and-name map per row and runs
 * UpdateMachineNameTask, which sends them with SSLHttps off the main thread. When the reply's
 * number is 0, the cached platform data is updated, re-read from shared preferences and the list
 * redrawn.
 */
package com.telrerel.puppy.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.BroadcastReceiver.LogoutReceiver;
import com.telrerel.puppy.common.EditActionCallback;
import com.telrerel.puppy.common.PageEditHandler;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.list.EditItemArrayAdapter;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.SettingInfoItem;
import com.telrerel.puppy.setting.bean.SettingInfoEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineNameSettingActivity extends AppCompatActivity implements EditActionCallback{

    /**
     * Registered for the logout broadcast in onCreate and unregistered in onDestroy.
     */
    private LogoutReceiver logoutReceiver = new LogoutReceiver();

    private ListView machineInfoListView;

    private String platformId, user;
    /**
     * Shown by afterSaveClick and dismissed in UpdateMachineNameTask.onPostExecute.
     */
    ProgressDialog progressDialog;

    /**
     * In-memory copy of the platform data. It is replaced from shared preferences when
     * updateMachineName reports true.
     */
    private PlatformDataList platformDataList;

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_setting);

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.telrerel.puppy.log_out"));

        machineInfoListView = (ListView) findViewById(R.id.machine_info_list);

        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String platformDataListJson = sharedPref.getString("platformDatas", "");
        // platformId picks which machines are listed and which platform the update is sent for.
        platformId = sharedPref.getString("currPlatformId", "no_way");
        user = sharedPref.getString("userId", "no_way");
        platformDataList = PlatformDataList.unmarshalSharedPref(platformDataListJson);
        renderMachineInfoListView();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a left-to-right slide while the activity closes.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.machine_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A fresh handler is built on each click. Cancel clicks on other items still go to it so
        // edits are dropped; all other items get default handling.
        PageEditHandler pageEditHandler = new PageEditHandler(this, menu, item, this);
        boolean handle;

        switch (item.getItemId()) {
            case R.id.operate:
                handle = pageEditHandler.handle();
                break;

            default:
                if(pageEditHandler.isCancelClick())
                    handle = pageEditHandler.handle();
                else
                    handle =super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    /**
     * Re-parses the data stored under platformDatas, so the next render reflects what is saved.
     */
    private void reviewPlatformDataListFromSharedPref(){
        String platformDataJson = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE).getString("platformDatas", "no_way");
        platformDataList = PlatformDataList.unmarshalSharedPref(platformDataJson);
    }

    private void renderMachineInfoListView() {
        List<Item> machineInfoItemList = new ArrayList<>();
        for(Machine machine : platformDataList.getMachinesListByPlatformId(platformId)) {
            // The title is the raw machine id and the value is the name. afterSaveClick reads the
            // id back from the title text, so the title must remain the bare id.
            SettingInfoItem machineNameItem = new SettingInfoItem(machine.getId(), machine.getName());
            machineInfoItemList.add(machineNameItem);
        }
        ItemListArrayAdapter adapter = new ItemListArrayAdapter(this, machineInfoItemList);
        machineInfoListView.setAdapter(adapter);
    }

    private void renderMachineInfoEditListView() {
        List<SettingInfoEditItem> machineInfoEditItemList = new ArrayList<>();
        for(Machine machine : platformDataList.getMachinesListByPlatformId(platformId)) {
            // Each edit row carries the id as its title text and the current name in the editable
            // field.
            SettingInfoEditItem machineNameEditItem = new SettingInfoEditItem(machine.getId(), machine.getName());
            machineInfoEditItemList.add(machineNameEditItem);
        }
        EditItemArrayAdapter adapter = new EditItemArrayAdapter(this, machineInfoEditItemList, R.layout.list_item_setting_info_edit, R.id.setting_info_edit_title, R.id.setting_info_edit_text);
        machineInfoListView.setAdapter(adapter);
    }

    @Override
    public void afterEditClick() {
        renderMachineInfoEditListView();
    }

    @Override
    public void afterSaveClick() {
        // The dialog opens before the rows are read and closes only in onPostExecute.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.alert_data_save_progress));

        List<Map<String, String>> newMachineInfoList = new ArrayList<>();

        ListAdapter adapter = machineInfoListView.getAdapter();
        // Each row becomes one map. For example, a row titled M1 with Pump typed gives id=M1,
        // name=Pump; rows keep the list order.
        for(int i = 0; i < adapter.getCount(); i++) {

            View v = adapter.getView(i, null, null);
            TextView tv = (TextView) v.findViewById(R.id.setting_info_edit_title);
            EditText et = (EditText) v.findViewById(R.id.setting_info_edit_text);

            String textViewValue = tv.getText().toString();
            String editTextValue = et.getText().toString();

            Map<String, String> item = new HashMap<>();
            item.put("id", textViewValue);
            item.put("name", editTextValue);
            newMachineInfoList.add(item);

        }
        // Platform id, user and the maps go in through the constructor, so execute takes no
        // arguments.
        new UpdateMachineNameTask(platformId, user, newMachineInfoList).execute();
    }

    @Override
    public void afterCancelClick() {
        renderMachineInfoListView();
    }

    private class UpdateMachineNameTask extends AsyncTask<String, Void, String> {
        /**
         * Built once per task and reused in onPostExecute to apply the same changes to the local
         * cache.
         */
        private MachineUpdateDataPacket machineUpdateDataPacket = new MachineUpdateDataPacket();

        public UpdateMachineNameTask(String platformId, String user, List<Map<String, String>> machineInfoMaps) {
            machineUpdateDataPacket.id = platformId;
            machineUpdateDataPacket.user = user;
            machineUpdateDataPacket.machines = machineInfoMaps;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception leaves the result empty. JSONObject then throws on it in
            // onPostExecute, which shows the failure toast.
            String result = "";
            try {
                result = new SSLHttps("", null).changeMachineName(machineUpdateDataPacket);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            try {
                // A reply whose number is 0 counts as success. Any other number, or a reply
                // lacking that key, counts as failure.
                if (new JSONObject(result).getInt("number") == 0) {
                    // The cache is reloaded from shared preferences only when updateMachineName
                    // returns true; the list is redrawn from platformDataList either way.
                    if(platformDataList.updateMachineName(MachineNameSettingActivity.this, machineUpdateDataPacket.id, machineUpdateDataPacket.machines)){
                        reviewPlatformDataListFromSharedPref();
                    }

                    Toast.makeText(MachineNameSettingActivity.this, getString(R.string.update_success), Toast.LENGTH_LONG).show();
                    renderMachineInfoListView();
                } else {
                    Toast.makeText(MachineNameSettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException je) {
                je.printStackTrace();
                Toast.makeText(MachineNameSettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Request body for the machine name update.
     */
    public class MachineUpdateDataPacket {
        /**
         * Platform id that the renamed machines belong to.
         */
        public String id;
        public String user;
        /**
         * One map per machine with keys id and name, in list-row order.
         */
        public List<Map<String, String>> machines = new ArrayList<>();

        /**
         * Gson writes id, user and machines as one JSON object.
         */
        public String toJson() {
            return new Gson().toJson(this, MachineUpdateDataPacket.class);
        }
    }
}
