/*
 * Shows the platforms stored in shared preferences as a read-only list, switches to an editable
 * list on edit, and on save sends the edited names to the server in a background task. Menu clicks
 * are handed to a PageEditHandler built with this activity as its EditActionCallback, and the
 * edit, save and cancel callbacks rebuild the list or start the upload. On a reply whose "number"
 * is 0, the local platform list is updated and reloaded from shared preferences, and a local
 * broadcast tells SettingActivity to refresh.
 */
package com.telrerel.puppy.setting;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.telrerel.puppy.bean.PlatformData;
import com.telrerel.puppy.bean.PlatformDataList;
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

public class PlatformNameSettingActivity extends AppCompatActivity implements EditActionCallback {

	/**
	 * Kept from onCreateOptionsMenu so that each PageEditHandler built in onOptionsItemSelected
	 * gets the whole menu, not only the clicked item; it is null until the menu has been created.
	 */
	private Menu menu;

	private ListView platformInfoListView;
	private PlatformDataList platformDataList;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_name_setting);

		platformInfoListView = (ListView) findViewById(R.id.platform_info_list);

		reviewPlatformDataListFromSharedPref();
		renderPlatformInfoListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.platform_name_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PageEditHandler pageEditHandler = new PageEditHandler(this, menu, item, this);
		boolean handle;
		switch (item.getItemId()) {
		case R.id.operate:
			handle = pageEditHandler.handle();
			break;
		default:
			// Items other than the operate action go to the handler only when isCancelClick
			// reports a cancel click; any other item falls back to the default activity handling.
			handle = pageEditHandler.isCancelClick() ? pageEditHandler.handle() : super.onOptionsItemSelected(item);
			break;
		}
		return handle;
	}

	private void reviewPlatformDataListFromSharedPref() {
		// When no platform data has been stored, the string "no_way" is passed to the unmarshaller
		// instead of JSON.
		String platformDataJson = getSharedPreferences("sharedPrefKey", MODE_PRIVATE).getString("platformDatas",
				"no_way");
		platformDataList = PlatformDataList.unmarshalSharedPref(platformDataJson);
	}

	private void renderPlatformInfoListView() {
		List<Item> platformInfoItemList = new ArrayList<Item>();
		// One read-only row per platform, built from its id and name in list order.
		for (PlatformData pd : platformDataList) {
			SettingInfoItem platformInfoItem = new SettingInfoItem(pd.getId(), pd.getName());
			platformInfoItemList.add(platformInfoItem);
		}
		ItemListArrayAdapter adapter = new ItemListArrayAdapter(this, platformInfoItemList);
		platformInfoListView.setAdapter(adapter);
	}

	private void renderPlatformInfoEditListView() {
		List<SettingInfoEditItem> platformInfoEditItemList = new ArrayList<SettingInfoEditItem>();
		for (PlatformData pd : platformDataList) {
			SettingInfoEditItem platformInfoEditItem = new SettingInfoEditItem(pd.getId(), pd.getName());
			platformInfoEditItemList.add(platformInfoEditItem);
		}
		// The row layout and the two view ids given here are the same ids that afterSaveClick
		// reads back, so they must be changed together.
		EditItemArrayAdapter adapter = new EditItemArrayAdapter(this, platformInfoEditItemList,
				R.layout.list_item_setting_info_edit, R.id.setting_info_edit_title, R.id.setting_info_edit_text);
		platformInfoListView.setAdapter(adapter);
	}

	@Override
	public void afterEditClick() {
		renderPlatformInfoEditListView();
	}

	@Override
	public void afterSaveClick() {
		// Stays on screen until onPostExecute of the update task dismisses it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.alert_data_reset_progress));
		List<Map<String, String>> newPlatformInfoList = new ArrayList<Map<String, String>>();
		ListAdapter adapter = platformInfoListView.getAdapter();
		// Each row is inflated afresh through getView, with no recycled view and no parent, and
		// its two views are read; the title text becomes the "id" entry and the edited text
		// becomes the "name" entry.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			TextView tv = (TextView) v.findViewById(R.id.setting_info_edit_title);
			EditText et = (EditText) v.findViewById(R.id.setting_info_edit_text);
			String textViewValue = tv.getText().toString();
			String editTextValue = et.getText().toString();
			Map<String, String> item = new HashMap<>();
			item.put("id", textViewValue);
			item.put("name", editTextValue);
			newPlatformInfoList.add(item);
		}
		// If no user id is stored, an empty string is sent as the user.
		String user = getSharedPreferences("sharedPrefKey", MODE_PRIVATE).getString("userId", "");
		new UpdatePlatformNameTask(user, newPlatformInfoList).execute();
	}

	@Override
	public void afterCancelClick() {
		renderPlatformInfoListView();
	}

	/**
	 * Gson serialises the public fields, which gives a JSON object with "user" and a "platforms"
	 * array of {"id","name"} objects.
	 */
	public class PlatformUpdateDataPacket {
		public String user;
		public List<Map<String, String>> platforms = new ArrayList<>();

		public String toJson() {
			return new Gson().toJson(this, PlatformUpdateDataPacket.class);
		}
	}

	private class UpdatePlatformNameTask extends AsyncTask<String, Void, String> {

		private PlatformUpdateDataPacket platformUpdateDataPacket = new PlatformUpdateDataPacket();

		public UpdatePlatformNameTask(String user, List<Map<String, String>> platformInfoMap) {
			platformUpdateDataPacket.user = user;
			// Replaces the default empty list with the caller's list, which onPostExecute later
			// uses for the local update.
			platformUpdateDataPacket.platforms = platformInfoMap;
		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "";
			try {
				// Any exception leaves result as "", which new JSONObject rejects in
				// onPostExecute, so a failed request ends in the failure toast.
				result = new SSLHttps("", null).changePlatformName(platformUpdateDataPacket);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				JSONObject resultJson = new JSONObject(result);
				// A missing "number" key throws JSONException and shows the same failure toast as
				// a non-zero code.
				int resultCode = resultJson.getInt("number");
				if (resultCode == 0) {
					// update platform data map & shared preferences
					if (platformDataList.updatePlatformName(PlatformNameSettingActivity.this,
							platformUpdateDataPacket.platforms)) {
						// The reload and broadcast run only when updatePlatformName returns true,
						// but the success toast and the read-only list are shown either way.
						reviewPlatformDataListFromSharedPref();
						Intent intent = new Intent("com.telrerel.puppy.change_platform_name");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}
					// feedback
					Toast.makeText(PlatformNameSettingActivity.this, getString(R.string.update_success),
							Toast.LENGTH_LONG).show();
					renderPlatformInfoListView();
				} else {
					Toast.makeText(PlatformNameSettingActivity.this, getString(R.string.update_fail),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(PlatformNameSettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
