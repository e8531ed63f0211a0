/*
 * Builds the within-plan tab from the host MoldStatisticsActivity's map entry "withinThePlan". It
 * uses the same sequence as the other statistics tabs: inflate, let render fill itemList and the
 * title from that entry, then create the adapter over the already filled list. The cast in render
 * requires the fragment to be hosted by MoldStatisticsActivity, and the map must already be
 * populated when the view is created.
 */
package com.telrerel.puppy.moldstatistics.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.MoldStatisticsInfo;
import com.telrerel.puppy.list.Item;
import com.telrerel.puppy.list.ItemListArrayAdapter;
import com.telrerel.puppy.list.MoldStatisticsInfoItem;
import com.telrerel.puppy.moldstatistics.MoldStatisticsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WithinThePlanFragment extends Fragment {

    private ListView listView;
    private static ItemListArrayAdapter adapter;
    /**
     * Data behind the ListView. It is cleared at the start of render so that repeated view
     * creation does not duplicate rows.
     */
    private List<Item> itemList = new ArrayList<>();

    public WithinThePlanFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shares the overdue layout, which supplies the tab_title and android.R.id.list views this
        // tab looks up.
        View view = inflater.inflate(R.layout.fragment_overdue, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        render(view);
        initListViewAdapter();
        return view;
    }

    private void render(View view) {
        itemList.clear();
        TextView tabTitleTV = (TextView) view.findViewById(R.id.tab_title);

        Map<String, List<MoldStatisticsInfo>> moldStatisticsInfoMap = ((MoldStatisticsActivity) getActivity()).getMoldStatisticsInfoMap();
        // If the map holds no "withinThePlan" key, the tab shows an empty list and the layout's
        // own title text.
        if (moldStatisticsInfoMap.containsKey("withinThePlan")) {
            List<MoldStatisticsInfo> moldStatisticsInfos = moldStatisticsInfoMap.get("withinThePlan");
            for (MoldStatisticsInfo moldStatisticsInfo : moldStatisticsInfos) {
                itemList.add(new MoldStatisticsInfoItem(moldStatisticsInfo, getActivity()));
            }
            int size = 0;
            if (moldStatisticsInfos.size() > 0)
                size = moldStatisticsInfos.size() - 1;
            // Title text concatenates the planned label, the total label, the count and the order
            // suffix.
            tabTitleTV.setText(getString(R.string.planned_work_order) + " " + getString(R.string.total2) + size + getString(R.string.order));
        }
    }

    private void initListViewAdapter() {
        adapter = new ItemListArrayAdapter(getActivity().getApplicationContext(), itemList);
        listView.setAdapter(adapter);
    }
}
