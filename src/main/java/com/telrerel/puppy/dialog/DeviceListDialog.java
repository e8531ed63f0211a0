/*
 * A dialog for picking a zone, a sort key, a sort direction and a text filter for the current
 * platform's machines, and handing the choice to a DeviceListCallback. onCreate reads the platform
 * data and the current platform id from shared preferences and groups that platform's machines by
 * cell id. It then fills the zone spinner and wires the two radio groups to two boolean fields.
 * When a saved QueryDeviceListParam exists, onCreate restores its choices into the widgets. The
 * query button packs the widgets' state and the chosen zone's machines into a new
 * QueryDeviceListParam, passes it to the callback, hides the keyboard and closes the dialog.
 */
package com.telrerel.puppy.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.bean.QueryDeviceListParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceListDialog extends AppCompatDialog implements AdapterView.OnItemSelectedListener {
    /**
     * Label of the first spinner entry. When it is selected, the query uses every machine of the
     * platform instead of one zone's list.
     */
    private final static String SELECT_ALL_ZONE = "All";
    private Spinner zoneSpinner;
    /**
     * Machines grouped by cell id. Because this is a TreeMap, its keys, and so the spinner's zone
     * entries, come in ascending string order.
     */
    private Map<String, List<Machine>> zoneMachinesMap;
    /**
     * Every machine of the current platform, in the order the platform data lists them; used for
     * the "All" choice.
     */
    private List<Machine> allZoneMachines;
    private DeviceListCallback deviceListCallback;
    /**
     * Sort choices copied from the two radio groups. The query button reads these fields rather
     * than asking the groups.
     */
    private boolean isOrderById;
    private boolean isOrderBySeqPositive;
    private RadioGroup orderBy;
    private RadioGroup orderBySeq;
    private EditText filter;
    private Context context;



    public DeviceListDialog(Context context, DeviceListCallback deviceListCallback) {
        super(context);
        this.context = context;
        this.deviceListCallback = deviceListCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String platformDataListJson = sharedPref.getString("platformDatas", "");
        String currPlatformId = sharedPref.getString("currPlatformId", "");
        PlatformDataList platformDataList = new Gson().fromJson(platformDataListJson, PlatformDataList.class);

        // Stays null when no earlier query was saved, and the widgets then keep their layout
        // defaults.
        QueryDeviceListParam queryDeviceListParam = null;
        if(sharedPref.contains("currentQueryDeviceListParam")) {
            String json = sharedPref.getString("currentQueryDeviceListParam", "");
            queryDeviceListParam = new Gson().fromJson(json, QueryDeviceListParam.class);
        }

        allZoneMachines = new ArrayList<>();
        zoneMachinesMap = new TreeMap<>();
        for (Machine machine : platformDataList.getMachinesListByPlatformId(currPlatformId)) {
            String zoneId = machine.getCellId();
            // A zone's list is created when its first machine appears; later machines with the
            // same cell id are appended in input order.
            if (!zoneMachinesMap.containsKey(zoneId))
                zoneMachinesMap.put(zoneId, new ArrayList<Machine>());
            zoneMachinesMap.get(zoneId).add(machine);

            allZoneMachines.add(machine);
        }

        setContentView(R.layout.dialog_device_list);
        setTitle(context.getString(R.string.query_condition));

        zoneSpinner = (Spinner)findViewById(R.id.query_zone_spinner);
        // One slot more than the zone count, because index 0 holds "All". For zones "A" and "B"
        // the array becomes ["All", "A", "B"].
        String[] zoneMachineArr = new String[zoneMachinesMap.size() + 1];
        zoneMachineArr[0] = SELECT_ALL_ZONE;
        int index = 1;
        // Spinner position to restore. It stays 0 ("All") when nothing was saved, when the saved
        // zone was "All" or when that zone is gone. With the array above and a saved zone "B" it
        // becomes 2.
        int currentSelectZoneIdIndex = 0;
        for (String key : zoneMachinesMap.keySet()) {
            if(queryDeviceListParam != null) {
                String currentSelectedZoneId = queryDeviceListParam.getZoneId();
                if(currentSelectedZoneId.equals(key))
                    currentSelectZoneIdIndex = index;
            }

            zoneMachineArr[index] = key;
            index++;
        }
        ArrayAdapter<String> machineSpinnerAdapterType = new ArrayAdapter<>(
                context, R.layout.spinner_center_item, zoneMachineArr);

        zoneSpinner.setAdapter(machineSpinnerAdapterType);

        // Seed the flags from the layout's default checks, because the group listeners below only
        // fire on a later change.
        RadioButton isOrderByIdRadio = (RadioButton)findViewById(R.id.order_by_id_radio_btn);
        if(isOrderByIdRadio != null && isOrderByIdRadio.isChecked())
            isOrderById = true;
        else
            isOrderById = false;

        RadioButton isOrderBySeqPositiveRadio = (RadioButton)findViewById(R.id.order_by_positive_seq_radio_btn);
        if(isOrderBySeqPositiveRadio != null && isOrderBySeqPositiveRadio.isChecked())
            isOrderBySeqPositive = true;
        else
            isOrderBySeqPositive = false;

        // The listeners must be set before the saved state is applied at the end of onCreate,
        // because check() there fires them and so copies the saved choices into the flags.
        // Checking a button that is already checked fires nothing, and in that case the flag read
        // above already matches.
        orderBy = (RadioGroup)findViewById(R.id.order_by_radio_group);
        orderBy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.order_by_id_radio_btn: isOrderById = true; break;
                    case R.id.order_by_name_radio_btn: isOrderById = false; break;
                }
            }
        });

        orderBySeq = (RadioGroup)findViewById(R.id.order_by_seq_radio_group);
        orderBySeq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.order_by_reverse_seq_radio_btn: isOrderBySeqPositive = false; break;
                    case R.id.order_by_positive_seq_radio_btn: isOrderBySeqPositive = true; break;
                }
            }
        });

        filter = (EditText)findViewById(R.id.filter);

        findViewById(R.id.query_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryDeviceListParam queryDeviceListParam = new QueryDeviceListParam();
                // The spinner holds zone ids as text, so the selected text is both the saved zone
                // id and the key into zoneMachinesMap.
                String zoneId = zoneSpinner.getSelectedItem().toString();

                queryDeviceListParam.setOrderById(isOrderById);
                queryDeviceListParam.setOrderBySeqPositive(isOrderBySeqPositive);
                queryDeviceListParam.setZoneId(zoneId);
                queryDeviceListParam.setFilter(filter.getText().toString());
                if (zoneId.equals(SELECT_ALL_ZONE))
                    queryDeviceListParam.setMachines(allZoneMachines);
                else {
                    queryDeviceListParam.setMachines(zoneMachinesMap.get(zoneId));
                }

                deviceListCallback.query(queryDeviceListParam);

                // Close the soft keyboard that the filter field may have opened, using the tapped
                // button's window token, before dismissing.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                dismiss();
            }
        });

        if(queryDeviceListParam != null) {
            zoneSpinner.setSelection(currentSelectZoneIdIndex);

            if(queryDeviceListParam.getOrderById())
                orderBy.check(R.id.order_by_id_radio_btn);
            else
                orderBy.check(R.id.order_by_name_radio_btn);

            if(queryDeviceListParam.getOrderBySeqPositive())
                orderBySeq.check(R.id.order_by_positive_seq_radio_btn);
            else
                orderBySeq.check(R.id.order_by_reverse_seq_radio_btn);

            filter.setText(queryDeviceListParam.getFilter());
        }
    }





    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Null until onCreate has run, because the field is assigned there.
     */
    public EditText getFilter() {
        return filter;
    }
}
