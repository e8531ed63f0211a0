/*
 * Shows and edits the IP address of each machine on the current platform, with requests and
 * results carried over MQTT. onCreate publishes an IP-table request and shows a progress dialog.
 * The reply arrives as a local broadcast, which MachineIpReceiver parses into machineIpList and
 * renders as read-only rows named through machineMap. PageEditHandler switches the list to
 * editable rows, and afterSaveClick publishes the typed IPs as newMachineIpList. newMachineIpList
 * replaces machineIpList only when MachineIpUpdateReceiver sees a success packet for this user, so
 * a failed update leaves the shown table unchanged.
 */
package com.telrerel.puppy.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MQTTPacket;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.MachineIp;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishCallback;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishTask;
import com.telrerel.puppy.common.EditActionCallback;
import com.telrerel.puppy.common.PageEditHandler;
import com.telrerel.puppy.list.EditItemArrayAdapter;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.SettingInfoItem;
import com.telrerel.puppy.setting.bean.SettingInfoEditItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MachineIpSettingActivity extends AppCompatActivity implements EditActionCallback {

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy on the same
     * LocalBroadcastManager instance.
     */
    private MachineIpUpdateReceiver machineIpUpdateReceiver;
    private MachineIpReceiver machineIpReceiver;

    private String platformId;
    private String userId;

    private ProgressDialog progressDialog;
    private ListView machineIpListView;
    /**
     * Holds the table as last confirmed: it is filled by the request reply and swapped for
     * newMachineIpList after a successful update. It stays null until the first reply, which the
     * operate menu item checks before allowing edits.
     */
    private List<MachineIp> machineIpList;
    /**
     * Pending table built by afterSaveClick; it takes effect only when a success packet arrives.
     */
    private List<MachineIp> newMachineIpList;
    /**
     * Machines of the current platform keyed by id, used to turn each MachineIp id into a display
     * name.
     */
    private Map<String, Machine> machineMap;

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_ip_setting);

        machineIpListView = (ListView) findViewById(R.id.machine_ip_list);

        machineIpReceiver = new MachineIpReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(machineIpReceiver, new IntentFilter("com.telrerel.puppy.machine_ip_table"));

        machineIpUpdateReceiver = new MachineIpUpdateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(machineIpUpdateReceiver, new IntentFilter("com.telrerel.puppy.machine_ip_change_result"));

        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // platformId selects both the cached machines and the target of every publish task. userId
        // tags outgoing packets and filters incoming update results.
        platformId = sharedPref.getString("currPlatformId", "no_way");
        userId = sharedPref.getString("userId", "");
        machineMap = PlatformDataList
                .unmarshalSharedPref(sharedPref.getString("platformDatas",""))
                .getMachinesMapByPlatformId(platformId);

        // The dialog stays up until a reply arrives, a publish fails, or the 10-second timer in
        // showProgressDialog closes it.
        showProgressDialog(getString(R.string.alert_data_load_progress));

        // The request goes out as MACHINE_IP_REQUEST for this user. The table itself comes back
        // later through MachineIpReceiver, not through the callback.
        MQTTPublishTask requestMachineIpTask = MQTTPacket.buildMQTTPublishTask(new MQTTPublishCallbackImpl(), MQTTPacket.MACHINE_IP_REQUEST, userId);
        requestMachineIpTask.execute(platformId);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps late replies from reaching a destroyed activity, and the dialog is
        // dismissed so it does not outlive the window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(machineIpReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(machineIpUpdateReceiver);
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so PageEditHandler can change the action-bar items when switching between view and
        // edit modes.
        this.menu = menu;
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.machine_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A fresh handler is built on each click; it calls back into afterEditClick,
        // afterSaveClick or afterCancelClick.
        PageEditHandler pageEditHandler = new PageEditHandler(this, menu, item, this);
        boolean handle;

        switch (item.getItemId()) {
            case R.id.operate:
                // Until the IP table has arrived there is nothing to edit.
                if (machineIpList == null) return true;
                handle = pageEditHandler.handle();
                break;

            default:
                // Items other than operate still go to the handler when it reports a cancel click,
                // so cancel restores the read-only list. Anything else falls back to default
                // handling.
                if(pageEditHandler.isCancelClick())
                    handle = pageEditHandler.handle();
                else
                    handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    private class MachineIpUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MQTTPacket mqttPacket = MQTTPacket.unmarshalMQTTPacket(intent.getStringExtra("machine_ip_table_update_result_msg"));
            // Update results for other users arrive on the same broadcast, so a packet with a
            // different user id is ignored and the dialog keeps running.
            if(!userId.equals(mqttPacket.getUserId())) return;
            dismissProgressDialog();
            // Any packet type other than success or fail only closes the dialog.
            switch (mqttPacket.getType()) {
                case MQTTPacket.MACHINE_IP_UPDATE_SUCCESS:
                    machineIpList = newMachineIpList;
                    renderMachineIpInfoListView();
                    Toast.makeText(MachineIpSettingActivity.this, getString(R.string.update_success), Toast.LENGTH_LONG).show();
                    break;
                case MQTTPacket.MACHINE_IP_UPDATE_FAIL:
                    Log.i("mqtt", "靠邀 Box 翹辮子: " + mqttPacket.getContent());
                    Toast.makeText(MachineIpSettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private class MachineIpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply replaces machineIpList without a user check, whatever mode the list is in.
            dismissProgressDialog();

            String machineIpTableJson = intent.getStringExtra("machine_ip_table_msg");
            Type type = new TypeToken<List<MachineIp>>(){}.getType();
            // The TypeToken lets Gson build a List<MachineIp> from the JSON array.
            machineIpList = new Gson().fromJson(machineIpTableJson, type);
            renderMachineIpInfoListView();
        }
    }

    private class MQTTPublishCallbackImpl implements MQTTPublishCallback {

        @Override
        public void onPublish(boolean isSuccess) {
            // On a successful publish the dialog stays up, because the answer comes later by
            // broadcast. Only a failed publish closes it here.
            if(!isSuccess) dismissProgressDialog();
        }
    }

    /**
     * Rows follow machineIpList order, each titled with the machine name looked up by id and
     * showing its IP.
     */
    private void renderMachineIpInfoListView() {
        List<Item> machineInfoItemList = new ArrayList<>();
        for(MachineIp machineIp : machineIpList) {
            SettingInfoItem machineIpItem = new SettingInfoItem(machineMap.get(machineIp.getId()).getName(), machineIp.getIp());
            machineInfoItemList.add(machineIpItem);
        }
        ItemListArrayAdapter adapter = new ItemListArrayAdapter(this, machineInfoItemList);
        machineIpListView.setAdapter(adapter);
    }

    /**
     * Uses the same order as the read-only list, but puts each IP in an EditText whose id
     * afterSaveClick reads back.
     */
    private void renderMachineIpInfoEditListView() {
        List<SettingInfoEditItem> machineInfoEditItemList = new ArrayList<>();
        for(MachineIp machineIp : machineIpList) {
            SettingInfoEditItem machineIpEditItem = new SettingInfoEditItem(machineMap.get(machineIp.getId()).getName(), machineIp.getIp());
            machineInfoEditItemList.add(machineIpEditItem);
        }
        EditItemArrayAdapter adapter = new EditItemArrayAdapter(this, machineInfoEditItemList, R.layout.list_item_setting_info_edit, R.id.setting_info_edit_title, R.id.setting_info_edit_text);
        machineIpListView.setAdapter(adapter);
    }

    private void showProgressDialog(String message) {
        progressDialog = ProgressDialog.show(MachineIpSettingActivity.this, "", message);
        // Captures this particular dialog so the timer can tell whether it is still the current
        // one.
        final ProgressDialog shown = progressDialog;

        // Dismiss this dialog after 10 seconds in case no response arrives, unless it is gone
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If this dialog was dismissed and a newer one shown within 10 seconds,
                        // progressDialog no longer equals shown, so the newer dialog is left
                        // alone. The check runs on the UI thread because the Timer thread must not
                        // touch views.
                        if (progressDialog == shown) dismissProgressDialog();
                    }
                });
                // Cancelling ends the Timer's background thread once its single task has run.
                timer.cancel();
            }
        }, 10000);

    }

    private void dismissProgressDialog() {
        // Nulling the field makes a repeat call do nothing, so several paths can dismiss the
        // dialog independently.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void afterEditClick() {
        renderMachineIpInfoEditListView();
    }

    @Override
    public void afterSaveClick() {
        // Row i pairs with machineIpList.get(i) because the edit rows were built in that order.
        // Ids come from the old list; only the IP comes from the typed text.
        newMachineIpList = new ArrayList<>();

        ListAdapter adapter = machineIpListView.getAdapter();
        for(int i = 0; i < adapter.getCount(); i++) {

            // With no convertView, the adapter returns the view for position i, and the typed text
            // is read from that view.
            View v = adapter.getView(i, null, null);
            EditText et = (EditText) v.findViewById(R.id.setting_info_edit_text);

            String editTextValue = et.getText().toString();

            MachineIp machineIp = new MachineIp();
            machineIp.setId(machineIpList.get(i).getId());
            machineIp.setIp(editTextValue);
            newMachineIpList.add(machineIp);
        }

        Type type = new TypeToken<List<MachineIp>>(){}.getType();
        // The new table is serialized as a JSON array and published as MACHINE_IP_UPDATE content.
        // Success or failure comes back through MachineIpUpdateReceiver.
        String content = new Gson().toJson(newMachineIpList, type);
        showProgressDialog(getString(R.string.alert_data_save_progress));
        MQTTPublishTask mqttPublishTask = MQTTPacket.buildMQTTPublishTask(new MachineIpSettingActivity.MQTTPublishCallbackImpl(), MQTTPacket.MACHINE_IP_UPDATE, userId, content);
        mqttPublishTask.execute(platformId);
    }

    @Override
    public void afterCancelClick() {
        // Cancel drops edits by redrawing from machineIpList, which editing never changes.
        renderMachineIpInfoListView();
    }
}
