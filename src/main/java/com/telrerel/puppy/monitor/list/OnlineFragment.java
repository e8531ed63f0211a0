/*
 * Shows the host activity's devices in the online status group, filtered by the saved query when
 * there is one, and routes a tapped row to the detail screen that matches the machine's brand.
 * State is shared across three places: itemList belongs to this fragment, the status groups and
 * machine map belong to DeviceListTabsActivity, and the rest lives in the "sharedPrefKey"
 * preferences. Call order matters: onAttach stores the host, onCreateView inflates the view and
 * creates the adapter, and renderListView then fills the list and notifies that adapter.
 */
package com.telrerel.puppy.monitor.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class OnlineFragment extends Fragment {
    private ListView listView;
    /**
     * A static field, so the adapter created by the most recent initListViewAdapter call in any
     * instance is the one renderListView notifies.
     */
    private static ItemListArrayAdapter adapter;
    private List<Item> itemList = new ArrayList<>();
    private View rootView;
    private DeviceListTabsActivity deviceListTabsActivity;

    private static final String SELECT_ALL_ZONE = "All";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host other than DeviceListTabsActivity makes this cast throw ClassCastException.
        deviceListTabsActivity = (DeviceListTabsActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);

        // Creating the adapter first lets renderListView's closing notifyDataSetChanged reach the
        // adapter bound to this list.
        initListViewAdapter();

        renderListView();

        return rootView;
    }

    /**
     * Clears and refills itemList from the online group. rootView must already be inflated and the
     * fragment attached, because both the view lookups and getActivity() depend on it.
     */
    public void renderListView() {
        itemList.clear();

        QueryDeviceListParam queryDeviceListParam = null;

        SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        if (sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
        }
        TextView zoneIdTv = (TextView) rootView.findViewById(R.id.zone_id);

        // The label is the cell text plus ":All" without a filter, or plus the filter's zone id
        // with one.
        if (queryDeviceListParam == null) {
            zoneIdTv.setText(getString(R.string.cell_text) + ":" + "All");
        } else {
            zoneIdTv.setText(getString(R.string.cell_text) + ":" + queryDeviceListParam.getZoneId());
        }

        PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));
        String platformId = sharedPref.getString("currPlatformId", "");
        int platformIdx = platformDataList.indexByPlatformId(platformId);
        // A null group skips all row building, so the no-device view becomes visible.
        List<DeviceStatus> deviceStatusList = deviceListTabsActivity.deviceStatusGroupByStatus.get(Constants.ONLINE_CODE);

        if (deviceStatusList != null) {
            if (queryDeviceListParam != null) {
                // The map lets each filter machine be checked against the online statuses by id.
                // Duplicate ids keep the last status in the list.
                Map<String, DeviceStatus> deviceStatusMap = new HashMap<String, DeviceStatus>();
                for (DeviceStatus deviceStatus : deviceStatusList) {
                    String deviceId = deviceStatus.getDevice();
                    deviceStatusMap.put(deviceId, deviceStatus);
                }
                // 先宣告資料型態裝值
                String brandStr = null;
                MachineBrand brand;
                // The filter's machine order sets the row order, and a machine needs an online
                // status and a host machine-map entry to appear. Example: filter [X, Y] with
                // online statuses for X and Y, but only Y in the machine map, yields one row for
                // Y.
                for (Machine machine : queryDeviceListParam.getMachines()) {
                    String deviceId = machine.getId();
                    if (deviceStatusMap.containsKey(deviceId) && deviceListTabsActivity.machinesMap.containsKey(deviceId)) {
                        brandStr = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceId).getBrand();

                        // 先取出brand來判斷如果是NULL要設定預設值
                        try {
                            // An unknown name makes valueOf throw IllegalArgumentException and a
                            // null name makes it throw NullPointerException; both are caught.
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
                String brand = null;
                MachineBrand machineBrand;
                // Without a filter, every online status is listed in the host's group order.
                for (DeviceStatus deviceStatus : deviceStatusList) {
                    brand = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatus.getDevice()).getBrand();

                    // 先取出brand來判斷如果是NULL要設定預設值
                    try {
                        machineBrand = MachineBrand.valueOf(brand);
                    } catch (Exception e) {
                        machineBrand = MachineBrand.FANUC_CNC_FOCAS;
                    }

                    try {
                        // 找不到代表沒有對應到參數
                        String machineName = deviceListTabsActivity.machinesMap.get(deviceStatus.getDevice()).getName();
                        // Only the null returned by the machine map is caught here. The device is
                        // logged and left out, and the loop continues with the next status.
                        itemList.add(new DeviceStatusItem(deviceStatus, machineName, deviceListTabsActivity, machineBrand));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Log.d("找不到機台", deviceStatus.getDevice());
                    }
                }
            }
        }
        if (itemList.isEmpty()) {
            // INVISIBLE hides the placeholder but keeps its space in the layout.
            rootView.findViewById(R.id.no_device).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_device).setVisibility(View.INVISIBLE);
        }

        // The adapter is null only when no instance of this class has created one yet.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * ListView Adapter 初始化
     */
    private void initListViewAdapter() {
        // The adapter wraps itemList itself, so renderListView's in-place refills become visible
        // after notification.
        adapter = new ItemListArrayAdapter(getActivity().getApplicationContext(), itemList);
        listView.setAdapter(adapter);

        final SharedPreferences sharedPref = getActivity().getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // This parse happens once per view creation and is captured by the click listener. A
        // platform switch is still honoured, because currPlatformId is reread on every tap.
        final PlatformDataList platformDataList = PlatformDataList.unmarshalSharedPref(sharedPref.getString("platformDatas", ""));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a DeviceStatusItem, since renderListView adds nothing else, so the
                // cast by position holds.
                DeviceStatusItem deviceStatusItem = (DeviceStatusItem) itemList.get(position);
                Intent intent = new Intent();
                intent.putExtra("device_status_msg", deviceStatusItem.getDeviceStatus().marshal());
                intent.putExtra("device_status_name_msg", deviceStatusItem.getMachineName());

                String platformId = sharedPref.getString("currPlatformId", "");
                int platformIdx = platformDataList.indexByPlatformId(platformId);
                // The brand is recomputed from platform data rather than read from the row, using
                // the same FANUC_CNC_FOCAS fallback rule.
                String brandStr = platformDataList.getPlatformDataByIndex(platformIdx).getMachine(deviceStatusItem.getDeviceStatus().getDevice()).getBrand();
                MachineBrand brand;
                try {
                    brand = MachineBrand.valueOf(brandStr);
                } catch (Exception e) {
                    brand = MachineBrand.FANUC_CNC_FOCAS;
                }

                intent.putExtra("device_status_brand_msg", brand);

                // Several grinder and mill brands share one screen, as do the two EDM brands other
                // than MAKINO_EDM_MEL.
                switch (brand) {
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
                    // The unmatched brands, including the fallback brand, end up here.
                    default:
                        intent.setClass(deviceListTabsActivity, DeviceStatusDetailActivity.class);
                        break;
                }
                startActivity(intent);
                // The slide transition must be set immediately after startActivity to apply to
                // this launch.
                deviceListTabsActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }
}
