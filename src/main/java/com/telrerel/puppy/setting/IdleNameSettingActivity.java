/*
 * Lists the idle code names for the current platform and lets the user edit them and save them to
 * a server. onCreate starts GetIdleNameTask, which fetches the idle_name table, falls back to a
 * built-in default list when the fetch fails, stores the names in shared preferences keyed by
 * code, and shows them read-only. Menu taps build a PageEditHandler that is given this activity as
 * its EditActionCallback, and afterEditClick, afterSaveClick and afterCancelClick switch between
 * the read-only and editable lists or start a save. Saving reads the edited rows back from the
 * adapter and sends them as a SaveDataPacket through SaveIdleNameTask, which replaces
 * idleCodeNameList and the stored preferences only on a success reply.
 */
package com.telrerel.puppy.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.telrerel.puppy.bean.GetdataResponsePacket;
import com.telrerel.puppy.bean.GetdataSendPacket;
import com.telrerel.puppy.bean.IdleCodeName;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.EditActionCallback;
import com.telrerel.puppy.common.PageEditHandler;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.list.EditItemArrayAdapter;
import com.telrerel.puppy.list.IdleNameItem;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.setting.bean.SettingInfoEditItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdleNameSettingActivity extends AppCompatActivity implements EditActionCallback {

    /**
     * Names as last loaded or saved; null until GetIdleNameTask finishes, and
     * onOptionsItemSelected relies on that to block editing.
     */
    private List<IdleCodeName> idleCodeNameList;
    private ListView idleNameListView;
    private ProgressDialog progressDialog;
    /**
     * Kept from onCreateOptionsMenu so it can be handed to PageEditHandler on each item tap.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idle_name_setting);

        idleNameListView = (ListView) findViewById(R.id.idle_name_list);
        // Loading runs off the main thread; the list stays empty until onPostExecute renders it.
        new GetIdleNameTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.idle_name_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fresh handler is built for each tap from the stored menu, the tapped item and this
        // activity as the callback.
        PageEditHandler pageEditHandler = new PageEditHandler(this, menu, item, this);
        boolean handleResult;
        switch (item.getItemId()) {
            case R.id.operate:
                // Until the names have loaded there is nothing to edit.
                if (idleCodeNameList == null) return true;
                handleResult = pageEditHandler.handle();
                break;
            default:
                // Other items go to PageEditHandler only when it reports a cancel click; the rest
                // fall through to the default handling.
                if (pageEditHandler.isCancelClick()) {
                    handleResult = pageEditHandler.handle();
                } else {
                    handleResult = super.onOptionsItemSelected(item);
                }
                break;
        }
        return handleResult;
    }

    /**
     * Read-only view: one IdleNameItem per loaded code and name, in list order.
     */
    private void renderIdleNameListView() {
        List<Item> itemList = new ArrayList<Item>();

        for (IdleCodeName idleCodeName : idleCodeNameList) {
            itemList.add(new IdleNameItem(idleCodeName.getCode(), idleCodeName.getName()));
        }

        ItemListArrayAdapter adapter = new ItemListArrayAdapter(this, itemList);
        idleNameListView.setAdapter(adapter);
    }

    /**
     * Editable view whose rows show the code in macro_code and the name in macro_name_edit_text;
     * afterSaveClick reads those same two ids back, so the layout and ids must stay in step with
     * it.
     */
    private void renderIdleNameEditListView() {
        List<SettingInfoEditItem> itemList = new ArrayList<SettingInfoEditItem>();

        for (IdleCodeName idleCodeName : idleCodeNameList) {
            itemList.add(new SettingInfoEditItem(idleCodeName.getCode(), idleCodeName.getName()));
        }

        EditItemArrayAdapter adapter = new EditItemArrayAdapter(this, itemList,
                R.layout.list_item_idle_name_edit, R.id.macro_code, R.id.macro_name_edit_text);
        idleNameListView.setAdapter(adapter);
    }

    /**
     * Each code becomes a preference key holding its name, in the same file that holds
     * currPlatformId. Only puts are made, so keys for codes no longer in the list are left in
     * place.
     */
    private void saveIdleNameSetIntoSharedPref() {
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        for (IdleCodeName idleCodeName : idleCodeNameList) {
            editor.putString(idleCodeName.getCode(), idleCodeName.getName());
        }
        editor.apply();
    }

    @Override
    public void afterEditClick() {
        renderIdleNameEditListView();
    }

    @Override
    public void afterSaveClick() {
        // The dialog stays up until SaveIdleNameTask's onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(IdleNameSettingActivity.this, "", getString(R.string.alert_data_reset_progress));
        List<IdleCodeName> newIdleCodeNameList = new ArrayList<IdleCodeName>();
        ListAdapter adapter = idleNameListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            // Each row's code and edited name are read from a view requested from the adapter,
            // passing no convertView and no parent.
            View v = adapter.getView(i, null, null);
            TextView tv = (TextView) v.findViewById(R.id.macro_code);
            EditText et = (EditText) v.findViewById(R.id.macro_name_edit_text);

            String textViewValue = tv.getText().toString();
            String editTextValue = et.getText().toString();

            IdleCodeName idleCodeName = new IdleCodeName(textViewValue, editTextValue);
            newIdleCodeNameList.add(idleCodeName);
        }

        // Without a stored platform id, the packet is sent with the id "no_way".
        String platformId = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE).getString("currPlatformId", "no_way");
        SaveDataPacket saveDataPacket = SaveDataPacket.buildPacket(newIdleCodeNameList, platformId);
        // idleCodeNameList is left as it is here; the task commits the new list only if the server
        // accepts it.
        new SaveIdleNameTask(newIdleCodeNameList, saveDataPacket).execute();
    }

    @Override
    public void afterCancelClick() {
        renderIdleNameListView();
    }

    /**
     * Gson serializes these public fields as the body of the save request; data holds one table
     * whose rows are [code, name], in the order given by header.
     */
    public static class SaveDataPacket {
        public String id;
        public String version = "1.0";
        public String type;
        public List<String> header = new ArrayList<String>();
        public List<String> path = new ArrayList<String>();
        public List<List<List<String>>> data = new ArrayList<List<List<String>>>();

        /**
         * For codes A1 and A2 the result has header [idle_code, idle_name], path [idle_name.csv]
         * and data [[[A1, name1], [A2, name2]]], with rows in list order.
         */
        public static SaveDataPacket buildPacket(List<IdleCodeName> idleCodeNameList, String platformId) {
            SaveDataPacket saveDataPacket = new SaveDataPacket();

            saveDataPacket.id = platformId;
            saveDataPacket.type = "puppy_idle_name";

            saveDataPacket.header.add("idle_code");
            saveDataPacket.header.add("idle_name");

            saveDataPacket.path.add("idle_name.csv");

            List<List<String>> idleNameTable = new ArrayList<List<String>>();
            for (IdleCodeName idleCodeName : idleCodeNameList) {
                List<String> row = new ArrayList<String>();

                row.add(idleCodeName.getCode());
                row.add(idleCodeName.getName());

                idleNameTable.add(row);
            }

            saveDataPacket.data.add(idleNameTable);

            return saveDataPacket;
        }

        public String toJson() {
            return new Gson().toJson(this, SaveDataPacket.class);
        }
    }

    private class SaveIdleNameTask extends AsyncTask<String, Void, String> {
        private List<IdleCodeName> newIdleCodeNameList;
        private SaveDataPacket saveDataPacket;

        public SaveIdleNameTask(List<IdleCodeName> newIdleCodeNameList, SaveDataPacket saveDataPacket) {
            this.newIdleCodeNameList = newIdleCodeNameList;
            this.saveDataPacket = saveDataPacket;
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                // A network error is logged and leaves result empty, which onPostExecute then
                // fails to parse and reports as an update failure.
                result = new SSLHttps("", null).save(saveDataPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog shown by afterSaveClick before either outcome is handled.
            progressDialog.dismiss();

            try {
                JSONObject jsonObj = new JSONObject(result);
                int number = jsonObj.getInt("number");

                // Only a number of 0 commits the new names. Any other value, or a reply without
                // "number", keeps the previous list and preferences and says the update failed.
                if (number == 0) {
                    idleCodeNameList = newIdleCodeNameList;
                    saveIdleNameSetIntoSharedPref();
                    renderIdleNameListView();
                } else {
                    Toast.makeText(IdleNameSettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(IdleNameSettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    private class GetIdleNameTask extends AsyncTask<String, Void, GetdataResponsePacket> {

        @Override
        protected GetdataResponsePacket doInBackground(String... strings) {
            // Runs on a background thread and looks up the platform id the same way afterSaveClick
            // does.
            String platformId = getSharedPreferences("sharedPrefKey", MODE_PRIVATE).getString("currPlatformId", "no_way");

            GetdataSendPacket packet = new GetdataSendPacket(platformId, "puppy_idle_name");
            packet.addPath("idle_name.csv");

            GetdataResponsePacket result = null;

            try {
                // A thrown exception leaves result null, which sends onPostExecute to the default
                // list.
                result = new SSLHttps("", null).getData(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(GetdataResponsePacket result) {
            // The list is replaced whether or not the fetch worked, so editing is enabled from
            // this point on.
            idleCodeNameList = new ArrayList<IdleCodeName>();
            if (result != null && result.isSuccess()) {
                ServCustData servCustData = result.getPacketData();

                // Columns are looked up through getColumnIndex by their header names rather than
                // by fixed positions.
                for (List<String> macroKeyValue : servCustData.getData()) {
                    idleCodeNameList.add(new IdleCodeName(
                            macroKeyValue.get(servCustData.getColumnIndex("idle_code")),
                            macroKeyValue.get(servCustData.getColumnIndex("idle_name"))
                    ));
                }
            } else {
                // Fallback when the reply is missing or not successful: the built-in codes with
                // their localized titles.
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_CHANGE_TOOL_CODE, getString(R.string.machine_idle_change_tool_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_SET_TIME_CODE, getString(R.string.machine_idle_set_time_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_PIECE_MEASURE_CODE, getString(R.string.machine_idle_piece_measure_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_WAIT_REPAIR_CODE, getString(R.string.machine_idle_wait_repair_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_WAIT_MATERIAL_CODE, getString(R.string.machine_idle_wait_material_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_WAIT_TOOL_CODE, getString(R.string.machine_idle_wait_tool_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_WAIT_PERSON_SET_CODE, getString(R.string.machine_idle_wait_person_set_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_WAIT_AGENT_TEST_CODE, getString(R.string.machine_idle_wait_agent_test_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_CLEAN_MACHINE_CODE, getString(R.string.machine_idle_clean_device_title)));
                idleCodeNameList.add(new IdleCodeName(Constants.MACRO_MACHINE_READY_CODE, getString(R.string.machine_idle_device_ready_title)));
            }

            // Both the fetched list and the default list are written to preferences, so later
            // readers of the code keys see this list.
            saveIdleNameSetIntoSharedPref();
            renderIdleNameListView();
        }
    }
}
