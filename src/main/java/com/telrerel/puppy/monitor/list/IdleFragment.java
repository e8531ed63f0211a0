/*
 * Lists the devices whose status is idle for the tab host's current platform, taking the status
 * grouping and machine map from DeviceListTabsActivity. renderListView refills one shared item
 * list, applying the query stored in shared preferences if there is one. Each device's brand is
 * resolved from the stored platform data. Tapping an item opens a detail screen chosen by brand,
 * passing the status JSON, machine name and brand as extras.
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

public class IdleFragment extends Fragment {
    private View rootView;
    /**
     * The adapter is built on this same list instance, so rendering clears and refills it in place
     * and then notifies the adapter. Reassigning the list would disconnect it from the adapter.
     */
    private List<Item> itemList = new ArrayList<>();
    private ListView listView;
    private static ItemListArrayAdapter adapter;

    private DeviceListTabsActivity deviceListTabsActivity;

    private final static String SELECT_ALL_ZONE = "All";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DeviceListTabsActivity; the cast gives access to its status grouping
        // and machine map.
        this.deviceListTabsActivity = (DeviceListTabsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        // The adapter is created before the first render so that the notify at the end of
        // renderListView has a target.
        initListViewAdapter();
        renderListView();

        return rootView;
    }

    // 列出閒置狀態的機台
    public void renderListView() {
        // Clearing first keeps repeated renders from stacking up duplicate rows.
        itemList.clear();

        // custom query
        QueryDeviceListParam queryDeviceListParam = null;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);

        // The key exists only after a query has been run. Without it the label shows "All" and no
        // filter is applied.
        if (sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
        }

        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);

        if (queryDeviceListParam == null) {
            zoneIdTv.setText(this.getString(R.string.cell_text) + ":" + SELECT_ALL_ZONE);
        } else {
            zoneIdTv.setText(this.getString(R.string.cell_text) + ":" + queryDeviceListParam.getZoneId());
        }

        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
        String platformId = sharedPref.getString("currPlatformId", "");
        // Looked up once per render and used to find each device's brand in the platform data.
        int platformIdx = platformDataList.indexByPlatformId(platformId);

        // Null when no device has the idle code, including the case of the empty map used after a
        // parse failure.
        List<DeviceStatus> deviceStatusList = deviceListTabsActivity.deviceStatusGroupByStatus.get(Constants.IDLE_CODE);

        if (deviceStatusList != null) {
            if (queryDeviceListParam != null) {
                // Indexes idle statuses by device id; if two statuses share an id, the later one
                // replaces the earlier one.
                Map<String, DeviceStatus> deviceStatusMap = new HashMap<>();

                for (DeviceStatus deviceStatus : deviceStatusList) {
                    String deviceId = deviceStatus.getDevice();
                    deviceStatusMap.put(deviceId, deviceStatus);
                }

                // The loop runs over the query's machines, so rows follow the query's order and a
                // machine is listed only if it is both idle and on this platform. For example,
                // query A,B,C with idle A,C and machinesMap holding only A gives one row, A.
                for (Machine machine : queryDeviceListParam.getMachines()) {
                    String deviceId = machine.getId();

                    if (deviceStatusMap.containsKey(deviceId) && deviceListTabsActivity.machinesMap.containsKey(deviceId)) {

                        String brandStr = platformDataList.getPlatformDataByIndex(platformIdx)
                                .getMachine(deviceId).getBrand();

                        MachineBrand brand;
                        try {
                            // valueOf throws on a null or unknown brand name, and that case falls
                            // back to FANUC_CNC_FOCAS, which opens DeviceStatusDetailActivity when
                            // clicked.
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
                // Without a query, rows keep the order of the status list.
                for (final DeviceStatus deviceStatus : deviceStatusList) {

                    String brandStr = platformDataList.getPlatformDataByIndex(platformIdx)
                            .getMachine(deviceStatus.getDevice()).getBrand();

                    MachineBrand brand;
                    try {
                        brand = MachineBrand.valueOf(brandStr);
                    } catch (Exception e) {
                        brand = MachineBrand.FANUC_CNC_FOCAS;
                    }

                    // If a device is missing from machinesMap, getName throws
                    // NullPointerException; that device is logged and left out.
                    try {
                        String machineName = deviceListTabsActivity.machinesMap.get(deviceStatus.getDevice()).getName();
                        itemList.add(new DeviceStatusItem(deviceStatus, machineName, deviceListTabsActivity, brand));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Log.d("找不到機台", deviceStatus.getDevice());
                    }
                }
            }
        }

        // INVISIBLE, unlike GONE, keeps the no_device view's layout space when there are items.
        if (itemList.isEmpty()) {
            rootView.findViewById(R.id.no_device).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_device).setVisibility(View.INVISIBLE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initListViewAdapter() {
        adapter = new ItemListArrayAdapter(this.getActivity().getApplicationContext(), itemList);
        listView.setAdapter(adapter);

        final SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // Platform data is parsed once here and reused on each click, while the current platform
        // id is read again at every click.
        final PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes itemList directly, which works because the adapter is backed by
                // the same list and every entry added is a DeviceStatusItem.
                DeviceStatusItem deviceStatusItem = (DeviceStatusItem) itemList.get(position);

                Intent intent = new Intent();
                intent.putExtra("device_status_msg", deviceStatusItem.getDeviceStatus().marshal());
                intent.putExtra("device_status_name_msg", deviceStatusItem.getMachineName());

                // transfer brand by Intent
                String platformId = sharedPref.getString("currPlatformId", "");
                int platformIdx = platformDataList.indexByPlatformId(platformId);

                String brandStr = platformDataList.getPlatformDataByIndex(platformIdx)
                        .getMachine(deviceStatusItem.getDeviceStatus().getDevice()).getBrand();

                MachineBrand brand;
                try {
                    brand = MachineBrand.valueOf(brandStr);
                } catch (Exception e) {
                    brand = MachineBrand.FANUC_CNC_FOCAS;
                }

                // MachineBrand is an enum, so it is passed as a Serializable extra.
                intent.putExtra("device_status_brand_msg", brand);

                // The brand picks the detail screen; any brand not listed here, including the
                // fallback, opens DeviceStatusDetailActivity.
                switch (brand){
                    case JL_GRINDER_H:
                    case JL_GRINDER_M:
                    case JL_GRINDER_HM:
                    case JL_GRINDER_B:
                    case QJ_MILL_B:
                        intent.setClass(deviceListTabsActivity, JlDeviceStatusDetailActivity.class);
                        break;
                    case MAKINO_EDM_MEL:
                        intent.setClass(deviceListTabsActivity, MakinoDeviceStatusDetailActivity.class);
                        break;
                    case CHMER_EDM_UDP:
                    case SODICK_EDM_MC:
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
                        intent.setClass(deviceListTabsActivity, DeviceStatusDetailActivity.class);
                        break;
                }

                startActivity(intent);
                // Called right after startActivity so the new screen slides in from the right.
                deviceListTabsActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
}
