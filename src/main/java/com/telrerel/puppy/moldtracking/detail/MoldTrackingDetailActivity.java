/*
 * Shows one mold's tracking detail. onCreate decodes two JSON extras supplied by
 * MoldTrackingActivity: a MoldTrackingInfo under "mold_info_msg" and a MoldTrackingInfoDetail list
 * under "mold_info_detail_msg". It then fills four header text views and lists only the details
 * whose workpiece id appears among the mold's process parts. The adapter is bound to itemList
 * before renderList fills it, and no notify call follows; the rows still show because the list is
 * filled before onCreate returns.
 */
package com.telrerel.puppy.moldtracking.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldTrackingInfo;
import com.telrerel.puppy.bean.MoldTrackingInfoDetail;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.MoldInfoDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoldTrackingDetailActivity extends AppCompatActivity {

    private TextView moldIdValTV,
            stageValTV,
            estimatedFinishTimeValTV,
            remainingWorkHoursValTV;

    private ListView listView;
    private static ItemListArrayAdapter adapter;

    private MoldTrackingInfo moldTrackingInfo;
    private List<MoldTrackingInfoDetail> moldTrackingInfoDetails;

    private List<Item> itemList = new ArrayList<>();

    /**
     * Workpiece ids allowed into the list, copied from the mold's process parts. A set gives a
     * quick contains check per detail and collapses duplicate ids.
     */
    private Set<String> detailShows = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mold_tracking_detail);

        moldTrackingInfo = new Gson().fromJson(getIntent().getStringExtra("mold_info_msg"), MoldTrackingInfo.class);
        moldTrackingInfoDetails = new Gson().fromJson(getIntent().getStringExtra("mold_info_detail_msg"), new TypeToken<List<MoldTrackingInfoDetail>>(){}.getType());

        moldIdValTV = (TextView) findViewById(R.id.mold_id_val);
        stageValTV = (TextView) findViewById(R.id.stage_val);
        estimatedFinishTimeValTV = (TextView) findViewById(R.id.estimated_finish_time_val);
        remainingWorkHoursValTV = (TextView) findViewById(R.id.remaining_work_hours);
        listView = (ListView) findViewById(android.R.id.list);

        // Must run before renderList, which filters against this set; with the set still empty, no
        // row would be shown.
        detailShows.addAll(moldTrackingInfo.getProcessParts());

        renderTextView();
        initListViewAdapter();
        renderList();
    }

    public void renderTextView() {
        moldIdValTV.setText(moldTrackingInfo.getMoldId());
        stageValTV.setText(moldTrackingInfo.getStage());
        estimatedFinishTimeValTV.setText(moldTrackingInfo.getEstimatedFinishTime());
        remainingWorkHoursValTV.setText(moldTrackingInfo.getRemainingWorkHours());
    }

    public void renderList() {
        // Longest expected work hours first, then by workpiece id
        Collections.sort(moldTrackingInfoDetails,
                new Comparator<MoldTrackingInfoDetail>() {
                    @Override
                    public int compare(MoldTrackingInfoDetail m1, MoldTrackingInfoDetail m2) {
                        // Passing m2 before m1 yields descending order, so 12.5 hours sorts ahead
                        // of 3.0. A non-numeric hours string throws NumberFormatException out of
                        // the sort.
                        int result = Double.compare(Double.parseDouble(m2.getExpectedWorkHours()), Double.parseDouble(m1.getExpectedWorkHours()));
                        if (result == 0) {
                            // Ties fall back to ascending string order of workpiece ids, so "A10"
                            // sorts before "A2".
                            result = m1.getWorkpieceId().compareTo(m2.getWorkpieceId());
                        }
                        return result;
                    }
                });
        // Sequence numbers count only the rows that pass the filter, assigned after sorting. If
        // the sorted ids are X, Y and Z and only X and Z are allowed, X gets "1" and Z gets "2",
        // replacing the count given by the list screen.
        int sequence = 1;
        for (MoldTrackingInfoDetail moldTrackingInfoDetail : moldTrackingInfoDetails) {
            if(detailShows.contains(moldTrackingInfoDetail.getWorkpieceId())) {
                moldTrackingInfoDetail.setSequence("" + sequence);
                itemList.add(new MoldInfoDetailItem(moldTrackingInfoDetail, this));
                sequence++;
            }
        }
    }

    private void initListViewAdapter() {
        adapter = new ItemListArrayAdapter(getApplicationContext(), itemList);
        listView.setAdapter(adapter);
    }
}
