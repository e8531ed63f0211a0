/*
 * Lists tracked molds and opens a detail screen for the row the user taps. onCreate tints three
 * legend buttons, binds an empty adapter to itemList, and calls queryData, which requests
 * "mold_data.csv" under "mold_trace" through SSLHttps. The reply is Base64-decoded and parsed into
 * a map from mold id to MoldData lists, and render turns each MoldData into a row, sorts the rows
 * and notifies the adapter. A tap requests "part_data.csv", builds one MoldTrackingInfoDetail per
 * workpiece, and starts MoldTrackingDetailActivity with the tapped row's info and the details as
 * JSON extras. Both requests take the platform id from the same shared preferences.
 */
package com.telrerel.puppy.moldtracking.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldData;
import com.telrerel.puppy.bean.MoldTrackingInfo;
import com.telrerel.puppy.bean.MoldTrackingInfoDetail;
import com.telrerel.puppy.bean.PacketProcessor;
import com.telrerel.puppy.bean.PartData;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.MoldTrackingItem;
import com.telrerel.puppy.moldtracking.detail.MoldTrackingDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MoldTrackingActivity extends AppCompatActivity {

    /**
     * Legend buttons. This class only tints them and sets no click handlers on them.
     */
    private Button greenBtn;
    private Button yellowBtn;
    private Button redBtn;

    private ListView listView;
    private static ItemListArrayAdapter adapter;

    private List<Item> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mold_tracking);

        greenBtn = (Button) findViewById(R.id.green_btn);
        yellowBtn = (Button) findViewById(R.id.yellow_btn);
        redBtn = (Button) findViewById(R.id.red_btn);

        // MULTIPLY blends each status color into the existing background drawable instead of
        // replacing the drawable.
        greenBtn.getBackground().setColorFilter(Constants.ONLINE_COLOR, PorterDuff.Mode.MULTIPLY);
        yellowBtn.getBackground().setColorFilter(Constants.IDLE_COLOR, PorterDuff.Mode.MULTIPLY);
        redBtn.getBackground().setColorFilter(Constants.ALARM_COLOR, PorterDuff.Mode.MULTIPLY);

        listView = (ListView) findViewById(android.R.id.list);
        initListViewAdapter();

        queryData();
    }

    private void queryData() {
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
        // "no_way" is used when no platform id has been stored, and it is passed to SSLHttps
        // unchanged.
        final String platformId = sharedPref.getString("currPlatformId", "no_way");
        SSLHttps sslHttps = new SSLHttps(platformId, new PacketProcessor() {
            @Override
            public void process(ServCustData servCustData) {
                try {
                    // The payload is read from the first cell of the first row. An empty reply
                    // throws here, and the catch below logs it, leaving the list empty.
                    String dataBase64 = servCustData.getData().get(0).get(0);
                    String data = new String(Base64.decode(dataBase64, Base64.DEFAULT), "UTF-8");
                    // Declared final so that the Runnable below can capture it.
                    final Map<String, List<MoldData>> moldDataMap = new Gson().fromJson(data, new TypeToken<Map<String, List<MoldData>>>() {}.getType());
                    // This callback runs off the UI thread; render fills the adapter's list, so it
                    // runs on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            render(moldDataMap);
                        }
                    });
                } catch (Exception e) {
                    Log.w("process get data", e);
                }
            }

            @Override
            public void fail() {
                Log.w("fail get data", "fail");
            }
        });

        // The single path names the file requested from the "mold_trace" source.
        List<String> paths = new ArrayList<>();
        paths.add("mold_data.csv");
        sslHttps.getDataSendByThread("mold_trace", paths, 0);

    }

    private void render(Map<String, List<MoldData>> moldDataMap) {
        // Each mold id can map to several MoldData entries, and each entry becomes its own row, so
        // one mold id may appear on several rows.
        for(String moldId : moldDataMap.keySet()) {
            List<MoldData> moldDatas = moldDataMap.get(moldId);
            for(MoldData moldData : moldDatas) {
                try {
                    // due_date must parse as an int count of seconds, which goes to
                    // Util.nowAddSeconds. Text that is not an integer throws, and only this entry
                    // is skipped.
                    int dueDateSec = Integer.parseInt(moldData.getDue_date());
                    String dueDate = Util.nowAddSeconds(dueDateSec);
                    // Remaining work hours are stored with an "hr" suffix, which the tap handler
                    // strips before parsing the value back to a number.
                    itemList.add(new MoldTrackingItem(new MoldTrackingInfo(moldId,
                            moldData.getWork_id(),
                            dueDate,
                            moldData.getStages().designColorStatus(),
                            moldData.getStages().processColorStatus(),
                            moldData.getStages().assemblyColorStatus(),
                            Util.seconds2hour(Double.parseDouble(moldData.getStages().getProcess().getTime_left())) + "hr",
                            currentStatus(moldData.getCurrent_stage()),
                            Util.nowAddSeconds(Integer.parseInt(moldData.getStages().getProcess().getTime_left())),
                            moldData.getStages().getProcess().getParts()), this));
                } catch (Exception e) {
                    // A catch per entry means one malformed MoldData drops only its own row, and
                    // the remaining entries are still added.
                    Log.w("MoldTrackingActivity", e);
                }
            }
        }

        // Earliest estimated deadline first, then by dispatch id
        Collections.sort(itemList,
                new Comparator<Item>() {
                    @Override
                    public int compare(Item t1, Item t2) {
                        MoldTrackingInfo m1 = ((MoldTrackingItem) t1).getMoldTrackingInfo();
                        MoldTrackingInfo m2 = ((MoldTrackingItem) t2).getMoldTrackingInfo();
                        int result = m1.getEstimatedDeadline().compareTo(m2.getEstimatedDeadline());
                        if (result == 0) {
                            result = m1.getDispatchId().compareTo(m2.getDispatchId());
                        }
                        return result;
                    }
                });
        // initListViewAdapter runs in onCreate before queryData, so the adapter is already set
        // when the reply reaches this point.
        if(adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ListView adapters must be notified on the UI thread.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initListViewAdapter() {
        // Preferences are read once, when the listener is installed. Every later tap reuses this
        // platform id, even if the stored value changes afterwards.
        final SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", MODE_PRIVATE);
        final String platformId = sharedPref.getString("currPlatformId", "no_way");
        adapter = new ItemListArrayAdapter(getApplicationContext(), itemList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                SSLHttps sslHttps = new SSLHttps(platformId, new PacketProcessor() {
                    @Override
                    public void process(ServCustData servCustData) {
                        try {
                            String dataBase64 = servCustData.getData().get(0).get(0);

                            String data = new String(Base64.decode(dataBase64, Base64.DEFAULT), "UTF-8");

                            // The row is looked up by position when the reply arrives, not at the
                            // moment of the tap.
                            MoldTrackingItem moldTrackingItem = (MoldTrackingItem) itemList.get(position);

                            // The reply is keyed by workpiece id, and each entry yields one detail
                            // row.
                            Map<String, PartData> partDataMap = new Gson().fromJson(data, new TypeToken<Map<String, PartData>>(){}.getType());

                            List<MoldTrackingInfoDetail> moldTrackingInfoDetails = new ArrayList<MoldTrackingInfoDetail>();
                            // count numbers details in the map's iteration order, starting at 1.
                            // MoldTrackingDetailActivity later overwrites these numbers with its
                            // own sequence after sorting.
                            int count = 1;
                            for(String workpieceId : partDataMap.keySet()) {
                                PartData partData = partDataMap.get(workpieceId);
                                // The current op is shown with its decoded status in parentheses.
                                // The last argument turns the row's "12.5hr" back into 12.5 for
                                // isRedText. A non-numeric value throws, and the catch logs it
                                // without opening the detail screen.
                                moldTrackingInfoDetails.add(new MoldTrackingInfoDetail(count, workpieceId, partData.getQty(), partData.getCurrent_op() + " (" + opStatus(partData.findCurrentOpStatus()) + ")", partData.remainingOp(), "" + Util.seconds2hour(partData.totalNotEndTime()), partData.isRedText(Double.parseDouble(moldTrackingItem.getMoldTrackingInfo().getRemainingWorkHours().replace("hr","")))));
                                count++;
                            }

                            Intent intent = new Intent();
                            // These extra keys must match the ones MoldTrackingDetailActivity
                            // reads in onCreate.
                            intent.putExtra("mold_info_msg", new Gson().toJson(moldTrackingItem.getMoldTrackingInfo()));
                            intent.putExtra("mold_info_detail_msg", new Gson().toJson(moldTrackingInfoDetails));
                            intent.setClass(MoldTrackingActivity.this, MoldTrackingDetailActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.w("process get data", e);
                        }
                    }

                    @Override
                    public void fail() {
                        Log.w("fail get data", "fail");
                    }
                });

                List<String> paths = new ArrayList<>();
                paths.add("part_data.csv");
                sslHttps.getDataSendByThread("mold_trace", paths, 0);

            }
        });
    }

    /**
     * Maps the status codes "-1", "0", "1", "2", "3", "5", "6" and "7" to display labels. "4" and
     * any other code return "---". A null argument throws NullPointerException from the string
     * switch, which the tap callback's catch logs.
     */
    private String opStatus(String status) {
        String result = "---";
        switch (status) {
            case "-1" :
                result = "待料";
                break;
            case "0":
                result = "签收待制";
                break;
            case "1":
                result = "进行中";
                break;
            case "2":
                result = "品检退货";
                break;
            case "3":
                result = "待复检";
                break;
            case "5":
                result = "已完成";
                break;
            case "6":
                result = "完成待转出";
                break;
            case "7":
                result = "转出中";
                break;
        }
        return result;
    }

    /**
     * Maps the stage names "design", "process" and "assembly" to labels, and any other value to
     * "---". It is called inside render's try, so a null stage drops only that row.
     */
    private String currentStatus(String status) {
        String result = "---";
        switch (status) {
            case "design" :
                result = "设计状态";
                break;
            case "process":
                result = "加工状态";
                break;
            case "assembly":
                result = "组装状态";
                break;
        }
        return result;
    }
}
