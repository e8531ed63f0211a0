/*
 * Settings screen with two lists: one opens freely (password, current platform), the other
 * (machine IP, idle names, macro code, platform names, machine names) needs a platform password
 * first. Click handlers match the row id against each Item's hashCode, so the adapter's item ids
 * must be those hash codes. After one correct password, isPwdOk stays true for the life of the
 * activity and later clicks skip the dialog. The macro code is requested over MQTT at start-up and
 * arrives through a local broadcast, and renames from PlatformNameSettingActivity arrive through
 * another. Both broadcasts and the dialog callbacks call renderView to rebuild both lists.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.telrerel.puppy.MQTTSubscribeService;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MQTTPacket;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishCallback;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishTask;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.dialog.ChangePlatformCallback;
import com.telrerel.puppy.dialog.ChangePlatformDialog;
import com.telrerel.puppy.dialog.ChangePwdDialog;
import com.telrerel.puppy.dialog.PlatformPwdRightCallback;
import com.telrerel.puppy.dialog.SettingPlatformPwdDialog;
import com.telrerel.puppy.dialog.UpdateMacroCallback;
import com.telrerel.puppy.dialog.UpdateMacroDialog;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

	private ListView listView;
	private ListView listViewNeedPwd;
	private Item updatePwdSettingItem;
	private Item updatePlatformSettingItem;
	private Item updateMachineIpSettingItem;
	private Item updateIdleNameSettingItem;
	private Item updateMacroCodeSettingItem;
	private Item updatePlatformNameSettingItem;
	private Item updateMachineNameSettingItem;

	private Switch alarmNotifiableSwitch;
	/**
	 * One instance is shared by the password dialog and the direct calls made once isPwdOk is set.
	 */
	private PlatformPwdRightCallbackImpl platformPwdRightCallbackImpl = new PlatformPwdRightCallbackImpl();

	private PlatformDataList platformDataList;
	private String platformId;
	/**
	 * Shown as the macro row's subtitle until a broadcast or the update dialog replaces it.
	 */
	private String macroCode = "---";

	private PlatformNameUpdateReceiver platformNameUpdateReceiver;
	private MacroCodeReceiver macroCodeReceiver;
	private ProgressDialog progressDialog;

	/**
	 * Set in checkPwdOk and never reset in this class, so the password is asked for at most once
	 * per activity instance.
	 */
	private boolean isPwdOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		listView = (ListView) findViewById(R.id.setting_items);
		listViewNeedPwd = (ListView) findViewById(R.id.setting_items_need_pwd);
		alarmNotifiableSwitch = (Switch) findViewById(R.id.alarm_notifiable_switch);
		final SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", MODE_PRIVATE);

		platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
		// Empty when nothing is stored; it is used for the platform row subtitle and as the
		// argument of the macro request task.
		platformId = sharedPref.getString("currPlatformId", "");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// These fields are assigned in renderView, which onCreate calls before any click
				// can arrive.
				if (id == updatePwdSettingItem.hashCode()) {
					new ChangePwdDialog(SettingActivity.this).show();
				} else if (id == updatePlatformSettingItem.hashCode()) {
					new ChangePlatformDialog(SettingActivity.this, new ChangePlatformCallbackImp()).show();
				}
			}
		});
		listViewNeedPwd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Once the password has been accepted, the same row id goes straight to checkPwdOk
				// without a dialog.
				if (isPwdOk)
					platformPwdRightCallbackImpl.checkPwdOk(id);
				else
					new SettingPlatformPwdDialog(SettingActivity.this, id, platformPwdRightCallbackImpl).show();
			}
		});

		alarmNotifiableSwitch.setChecked(sharedPref.getBoolean("alarm_notifiable", true));
		alarmNotifiableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("alarm_notifiable", isChecked);
				// commit writes synchronously and returns whether it succeeded; the service is
				// restarted only in that case.
				if (editor.commit()) {
					// restart the subscribe service so it picks up the new setting
					stopService(new Intent(SettingActivity.this, MQTTSubscribeService.class));
					startService(new Intent(SettingActivity.this, MQTTSubscribeService.class));
				}
			}
		});

		platformNameUpdateReceiver = new PlatformNameUpdateReceiver();
		// Both receivers are registered before the macro request is sent, so a reply broadcast
		// finds them in place.
		LocalBroadcastManager.getInstance(this).registerReceiver(platformNameUpdateReceiver,
				new IntentFilter("com.telrerel.puppy.change_platform_name"));

		macroCodeReceiver = new MacroCodeReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(macroCodeReceiver,
				new IntentFilter("com.telrerel.puppy.macro_code"));

		renderView();

		// The publish callback ignores the outcome; the code itself is taken from the macro_code
		// broadcast handled by MacroCodeReceiver.
		MQTTPublishTask requestMacroTask = MQTTPacket.buildMQTTPublishTask(new MQTTPublishCallbackImpl(), MQTTPacket.MACRO_CODE_REQUEST, sharedPref.getString("userId", ""));
		requestMacroTask.execute(platformId);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the two registrations in onCreate; without it the receivers would keep this
		// activity alive after it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(platformNameUpdateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(macroCodeReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing transition uses the top and bottom
		// animations.
		overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledByRoot;
		switch (item.getItemId()) {
		case R.id.logout:
			Util.logout(this);
			handledByRoot = true;
			break;
		default:
			handledByRoot = super.onOptionsItemSelected(item);
		}
		return handledByRoot;
	}

	/**
	 * Builds new Item objects each time, so their hash codes change; the fields are replaced
	 * together with the adapters, so the click handlers always compare against the rows on screen.
	 */
	private void renderView() {
		updatePwdSettingItem = new SettingItem(R.drawable.update_password, getString(R.string.update_pwd));
		// The subtitle is the name that platformDataList holds for the current platformId.
		updatePlatformSettingItem = new SettingItem(R.drawable.update_platform, getString(R.string.update_platform),
				platformDataList.getPlatformNameById(platformId));

		List<Item> items = new ArrayList<Item>();
		items.add(updatePwdSettingItem);
		items.add(updatePlatformSettingItem);

		ItemListArrayAdapter adapter = new ItemListArrayAdapter(this, items);
		listView.setAdapter(adapter);

		updateMachineIpSettingItem = new SettingItem(R.drawable.monitor, getString(R.string.machine_ip_setting));
		updateIdleNameSettingItem = new SettingItem(R.drawable.machineidle, getString(R.string.idle_name_setting));
		updateMacroCodeSettingItem = new SettingItem(R.drawable.workquery, getString(R.string.update_macro_code), macroCode);
		updatePlatformNameSettingItem = new SettingItem(R.drawable.update_platform, getString(R.string.platform_name_setting));
		updateMachineNameSettingItem = new SettingItem(R.drawable.utilization, getString(R.string.machine_name_setting));

		List<Item> itemsNeedPwd = new ArrayList<Item>();
		itemsNeedPwd.add(updateMachineIpSettingItem);
		itemsNeedPwd.add(updateIdleNameSettingItem);
		itemsNeedPwd.add(updateMacroCodeSettingItem);
		itemsNeedPwd.add(updatePlatformNameSettingItem);
		itemsNeedPwd.add(updateMachineNameSettingItem);
		ItemListArrayAdapter adapterNeedPwd = new ItemListArrayAdapter(this, itemsNeedPwd);
		listViewNeedPwd.setAdapter(adapterNeedPwd);
	}

	private class PlatformPwdRightCallbackImpl implements PlatformPwdRightCallback {
		@Override
		public void checkPwdOk(long itemId) {
			// Set before dispatching, so every later click in the protected list skips the
			// password dialog.
			isPwdOk = true;

			if (itemId == updateMachineIpSettingItem.hashCode()) {
				Intent machineIpSettingIntent = new Intent();
				machineIpSettingIntent.setClass(SettingActivity.this, MachineIpSettingActivity.class);
				startActivity(machineIpSettingIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else if (itemId == updateIdleNameSettingItem.hashCode()) {
				Intent idleNameSettingIntent = new Intent();
				idleNameSettingIntent.setClass(SettingActivity.this, IdleNameSettingActivity.class);
				startActivity(idleNameSettingIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else if (itemId == updateMacroCodeSettingItem.hashCode()) {
				// The dialog starts from the current code, and UpdateMacroCallbackImpl stores the
				// new one and re-renders.
				new UpdateMacroDialog(SettingActivity.this, macroCode, new UpdateMacroCallbackImpl()).show();

			} else if (itemId == updatePlatformNameSettingItem.hashCode()) {
				startActivity(new Intent(SettingActivity.this, PlatformNameSettingActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else if (itemId == updateMachineNameSettingItem.hashCode()) {
				startActivity(new Intent(SettingActivity.this, MachineNameSettingActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	private class MacroCodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getStringExtra returns null when the extra is missing, and that null then becomes
			// the macro row's subtitle.
			macroCode = intent.getStringExtra("macro_code_msg");

			// The null check and reset mean a repeated broadcast skips the dismissal.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			renderView();
		}
	}

	private class PlatformNameUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
			// Reloads the list that PlatformNameSettingActivity wrote, so the current platform
			// subtitle shows the new name after renderView.
			platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));

			renderView();
		}
	}

	private class MQTTPublishCallbackImpl implements MQTTPublishCallback {
		@Override
		public void onPublish(boolean isSuccess) {
		}
	}

	private class UpdateMacroCallbackImpl implements UpdateMacroCallback {

		@Override
		public void onUpdate(String macro) {
			macroCode = macro;

			renderView();
		}
	}
	
	private class ChangePlatformCallbackImp implements ChangePlatformCallback {

		@Override
		public void onChange(String platformId) {
			// Only the id used for the platform row subtitle changes here before the lists are
			// rebuilt.
			SettingActivity.this.platformId = platformId;
			
			renderView();
		}
	}
}
