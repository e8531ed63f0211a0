/*
 * Builds the list of machines that are in alarm state for a tab of DeviceListTabsActivity, and
 * opens a brand-specific detail screen when a row is tapped. renderListView reads the saved query
 * parameters and platform data from shared preferences and takes the alarm group from the host's
 * deviceStatusGroupByStatus. It filters that group by the query's machines when a query is saved
 * and refills itemList, which the adapter from initListViewAdapter displays. onAttach must run
 * first because both methods read the host activity, and onCreateView creates the adapter before
 * the first render. The click handler resolves the device's brand again from platform data to
 * choose the target activity.
 */
package com.telrerel.puppy.monitor.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerel.puppy.MachineBrand;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.bean.QueryDeviceListParam;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.list.DeviceStatusItem;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.monitor.detail.DeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.EdmDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.FanucRobitActivity;
import com.telrerel.puppy.monitor.detail.JlDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.MakinoDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.PlcDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.PunchPlcActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmFragment extends Fragment {
    /**
     * Shown after the cell label when no query parameter is saved.
     */
    private static final String SELECT_ALL_ZONE = "All";    //選取所有Zone
    /**
     * Static, so one adapter reference is shared by every instance of this fragment and replaced
     * by each initListViewAdapter call.
     */
    private static ItemListArrayAdapter adapter;            //機台列表適配器
    private View rootView;                                  //根節點
    private DeviceListTabsActivity deviceListTabsActivity;
    private ListView listView;                              //機台列表
    /**
     * Backing list for the adapter; renderListView refills it in place so the adapter sees each
     * new render.
     */
    private List<Item> itemList = new ArrayList<Item>();   //機台資料列表清單

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to a DeviceListTabsActivity host, and any other host throws
        // ClassCastException here; the host's status groups and machinesMap feed the list.
        deviceListTabsActivity = (DeviceListTabsActivity) activity;
    }

    /**
    * 建立Fragment畫面
    * @param inflater 資料載入器
    * @param container 父容器
    * @param savedInstanceState 保存的狀態
    * @return rootView 根
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);

        // 設置機台列表
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter is set before the first render so that render's notifyDataSetChanged has a
        // target.
        initListViewAdapter();

        // 機台列表繪製
        renderListView();

        return rootView;
    }

    /**
     * 繪製警報狀態的機台列表
     */
    public void renderListView() {
        // Cleared first so each call rebuilds the rows from scratch instead of appending to the
        // old ones.
        itemList.clear();       //清空資料列表清單

        //從sharedPref中抓取查詢機台列表的參數
        QueryDeviceListParam queryDeviceListParam = null;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // Without a saved parameter the query stays null, which selects the "All" label and the
        // unfiltered path below.
        if (sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
        }

        //顯示Cell名稱
        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);
        if (queryDeviceListParam == null) {
            zoneIdTv.setText(getString(R.string.cell_text) + ":" + SELECT_ALL_ZONE);
        } else {
            zoneIdTv.setText(getString(R.string.cell_text) + ":" + queryDeviceListParam.getZoneId());
        }

        //抓取Platform資訊
        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
        String platformId = sharedPref.getString("currPlatformId", "");
        // The index selects the current platform's data, in which each machine's brand is looked
        // up below.
        int platformIdx = platformDataList.indexByPlatformId(platformId);

        //取得警報狀態的機台
        List<DeviceStatus> deviceStatusList = deviceListTabsActivity.deviceStatusGroupByStatus.get(Constants.ALARM_CODE);
        // Only the group under Constants.ALARM_CODE is shown; if that group is missing, the list
        // stays empty and the no-device view appears.
        if (deviceStatusList != null) {
            //依查詢參數的機台篩選
            if (queryDeviceListParam != null) {
                // Indexing the statuses by device id turns each machine check below into a map
                // lookup; if two statuses share an id, the later one wins.
                Map<String, DeviceStatus> deviceStatusMap = new HashMap<String, DeviceStatus>();
                for (DeviceStatus deviceStatus : deviceStatusList) {
                    String deviceId = deviceStatus.getDevice();
                    deviceStatusMap.put(deviceId, deviceStatus);
                }
                // Rows follow the order of the query's machines rather than the status list, and a
                // machine is listed only if it has an alarm status and also appears in
                // machinesMap.
                for (Machine machine : queryDeviceListParam.getMachines()) {
                    String deviceId = machine.getId();
                    if (deviceStatusMap.containsKey(deviceId) && deviceListTabsActivity.machinesMap.containsKey(deviceId)) {
                        String brandStr = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceId).getBrand();
                        MachineBrand brand;
                        // Any brand string that is not an enum constant name, null included,
                        // throws and falls back to the default constant; for example, an unknown
                        // name raises IllegalArgumentException and a null raises
                        // NullPointerException, and both are caught here.
                        try {
                            brand = MachineBrand.valueOf(brandStr);
                        } catch (Exception e) {
                            brand = MachineBrand.FANUC_CNC_FOCAS;
                        }
                        DeviceStatus deviceStatus = deviceStatusMap.get(deviceId);
                        String machineName = deviceListTabsActivity.machinesMap.get(deviceStatus.getDevice()).getName();
                        itemList.add(new DeviceStatusItem(deviceStatus, machineName, deviceListTabsActivity, brand));
                    }
                }

            } else {
                // Unfiltered path: every alarm status is tried, in the status list's order.
                for (DeviceStatus deviceStatus : deviceStatusList) {
                    String brand = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getBrand();
                    MachineBrand brandMachine;
                    try {
                        brandMachine = MachineBrand.valueOf(brand);
                    } catch (Exception e) {
                        brandMachine = MachineBrand.FANUC_CNC_FOCAS;
                    }
                    // A device missing from machinesMap makes get return null; the
                    // NullPointerException is caught, so that device is logged and skipped while
                    // the rest are still listed.
                    try {
                        String machineName = deviceListTabsActivity.machinesMap.get(deviceStatus.getDevice()).getName();
                        itemList.add(new DeviceStatusItem(deviceStatus, machineName, deviceListTabsActivity, brandMachine));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Log.d("找不到機台", deviceStatus.getDevice());
                    }
                }
            }
        }

        //是否顯示沒料字樣
        if (itemList.isEmpty()) {
            // INVISIBLE, unlike GONE, keeps the placeholder's space in the layout.
            rootView.findViewById(R.id.no_device).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_device).setVisibility(View.INVISIBLE);
        }

        //更新機台列表
        if (adapter != null) {
            // The null check covers calls made before initListViewAdapter has run.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 機台列表相關設定
     */
    private void initListViewAdapter() {
        //設定機台列表之適配器
        adapter = new ItemListArrayAdapter(getActivity().getApplicationContext(), itemList);
        listView.setAdapter(adapter);

        //取得Sharepref與當前Platform的資料
        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // The platform data is read once here and captured by the click listener, so clicks never
        // see later changes to it, while the current platform id is read again on every click.
        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));

        //針對機台列表設置監聽器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             *Event - 列表項目被點擊
             * @param adapterView 被點到的列表
             * @param view 被點到的項目view
             * @param position 點到的index
             * @param id 項目的row id
             */
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast holds because renderListView adds only DeviceStatusItem rows, and
                // position indexes itemList directly.
                DeviceStatusItem deviceStatusItem = (DeviceStatusItem)itemList.get(position);

                //設置下一個要切換到哪個Detail
                Intent intent = new Intent();
                // The detail screen gets the status as marshalled text, the machine name, and the
                // brand enum, which passes as a Serializable extra.
                intent.putExtra("device_status_msg", deviceStatusItem.getDeviceStatus().marshal());         //存入機台資料參數
                intent.putExtra("device_status_name_msg", deviceStatusItem.getMachineName());               //存入機台名稱參數

                //取得sharedpref的machine資料
                String platformId = sharedPref.getString("currPlatformId", "");
                int platformIdx = platformDataList.indexByPlatformId(platformId);
                String brandStr = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatusItem.getDeviceStatus().getDevice()).getBrand();

                // Uses the same fallback as renderListView, so a row and its detail screen agree
                // on the brand.
                MachineBrand brand;
                try {
                    brand = MachineBrand.valueOf(brandStr);
                } catch (Exception e) {
                    brand = MachineBrand.FANUC_CNC_FOCAS;
                }
                intent.putExtra("device_status_brand_msg", brand);      //存入品牌參數
                //換頁
                switch (brand) {
                    case JL_GRINDER_H:
                    case JL_GRINDER_M:
                    case JL_GRINDER_HM:
                    case JL_GRINDER_B:
                    case QJ_MILL_B:
                        intent.setClass(deviceListTabsActivity, JlDeviceStatusDetailActivity.class);    //手動設定class
                        break;
                    case MAKINO_EDM_MEL:
                        intent.setClass(deviceListTabsActivity, MakinoDeviceStatusDetailActivity.class);
                        break;
                    case SODICK_EDM_MC:
                    case CHMER_EDM_UDP:
                        intent.setClass(deviceListTabsActivity, EdmDeviceStatusDetailActivity.class);
                        break;
                    case SHAYANGYE_MS_SQL:
                        intent.setClass(deviceListTabsActivity, PlcDeviceStatusDetailActivity.class);
                        break;
                    case KW_PUNCH_PLC:
                        intent.setClass(deviceListTabsActivity, PunchPlcActivity.class);
                        break;
                    case KW_FANUC_ROBOT_IF:
                        intent.setClass(deviceListTabsActivity, FanucRobitActivity.class);
                        break;
                    default:
                        intent.setClass(deviceListTabsActivity, DeviceStatusDetailActivity.class);  //其他品牌使用預設Detail
                        break;
                }
                //啟動Activity
                startActivity(intent);

                //設定換頁動畫
                deviceListTabsActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
}
