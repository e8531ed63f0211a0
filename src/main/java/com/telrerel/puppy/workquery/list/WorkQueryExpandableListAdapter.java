/*
 * Adapts a two-level map (product id, then work id, then ProductWork) to an expandable list, with
 * one group row per product and one child row per work under it. Groups are found by indexing the
 * parallel productIds array, and children by indexing the work ids in the order given by
 * ProductWork.sequenceGroupWorkId. Both row builders compare parts against the alarm threshold
 * read once in the constructor. Each child's left stripe uses the product-level alarm state, the
 * same state its group row uses. Rows reuse convertView when given and inflate their layout
 * otherwise.
 */
package com.telrerel.puppy.workquery.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.ProductWork;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.Util;

import java.util.ArrayList;
import java.util.Map;

public class WorkQueryExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Array order defines group positions. It must hold exactly the map's keys, since
     * getGroupCount takes the map's size while every lookup indexes this array.
     */
    private String[] productIds;
    private Map<String, Map<String, ProductWork>> productWorkMap;
    /**
     * Fraction read once at construction with a default of 0.7. A later preference change only
     * takes effect in a newly built adapter.
     */
    private double alarmThreshold;

    public WorkQueryExpandableListAdapter(Context context,
                                           Map<String, Map<String, ProductWork>> productWorkMap,
                                          String[] productIds) {

        this.context = context;

        SharedPreferences pref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        // The stored float is widened to double here.
        this.alarmThreshold = pref.getFloat("partcountPercent", 0.7f);

        this.productWorkMap = productWorkMap;
        this.productIds = productIds;
    }

    @Override
    public int getGroupCount() {
        return productWorkMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String productId = productIds[groupPosition];
        // A product id missing from the map makes get return null, so this size call would throw.
        return productWorkMap.get(productId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so they are not expected to follow
        // an item when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String productId = productIds[groupPosition];
        Map<String, ProductWork> workMap = productWorkMap.get(productId);

        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.work_query_list_parent, null);
        }

        TextView tvProductId = (TextView)convertView.findViewById(R.id.product_id);
        tvProductId.setText(productId);

        TextView tvTimeValue = (TextView)convertView.findViewById(R.id.product_time_value);
        // Minutes are summed over every work of this product before Util formats them.
        tvTimeValue.setText(Util.formatMinutesBySemicolon(ProductWork.getWorksTotalMinute(workMap), true));

        int expectPart = ProductWork.getWorksTotalExpectPart(workMap);
        int realAmount = ProductWork.getWorksTotalRealPart(workMap);
        TextView tvCountValue = (TextView)convertView.findViewById(R.id.product_count_value);
        // Shown as real over expected, e.g. 45 real of 60 expected reads "45/60".
        tvCountValue.setText(realAmount+"/"+expectPart);

        // True when any work of the product falls below the threshold; it picks the left stripe
        // colour in both the group row and its child rows.
        boolean isAlarm = ProductWork.anyPartLessThan(workMap, alarmThreshold);

        View productItemView = convertView.findViewById(R.id.product_item);
        View leftColorView = convertView.findViewById(R.id.product_left_color);
        ImageView productExpandImage = (ImageView)convertView.findViewById(R.id.product_expand_arrow);


        // Expanded and collapsed rows take different border drawables, stripe variants and arrow
        // images, so a recycled view is fully reset whichever branch runs.
        if(isExpanded) {
            productItemView.setBackgroundResource(R.drawable.black_border_tr_white_bg);
            leftColorView.setBackgroundResource(Util.getTRLBgColor(isAlarm));
            productExpandImage.setBackgroundResource(R.drawable.arrow_up);
        } else {
            productItemView.setBackgroundResource(R.drawable.black_border_trb_white_bg);
            leftColorView.setBackgroundResource(Util.getTRBLBgColor(isAlarm));
            productExpandImage.setBackgroundResource(R.drawable.arrow_down);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String productId = productIds[groupPosition];
        final Map<String, ProductWork> workMap = productWorkMap.get(productId);
        // The ordering is recomputed on every child call. childPosition indexes into it, so its
        // length must match the map size that getChildrenCount reports.
        String[] workIds = ProductWork.sequenceGroupWorkId(workMap);
        final ProductWork productWork = workMap.get(workIds[childPosition]);

        // The work alarm colours only this child's header, while the product alarm colours its
        // left stripe to match the group row.
        final boolean isWorkAlarm = productWork.partLessThan(alarmThreshold);
        final boolean isProductAlarm = ProductWork.anyPartLessThan(workMap, alarmThreshold);

        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.work_query_list_child, null);
        }

        LinearLayout workHeadColorLinearLayout = (LinearLayout)convertView.findViewById(R.id.work_head_color);
        workHeadColorLinearLayout.setBackgroundResource(Util.getTRLBgColor(isWorkAlarm));

        TextView tvWorkId = (TextView)convertView.findViewById(R.id.work_id);
        tvWorkId.setText(productWork.getWorkId());

        TextView tvTimeValue = (TextView)convertView.findViewById(R.id.work_time_value);
        tvTimeValue.setText(Util.formatMinutesBySemicolon(productWork.getTotalMinute(), true));

        TextView tvExpectValue = (TextView)convertView.findViewById(R.id.work_expect_value);
        tvExpectValue.setText(""+productWork.getExpectPart());

        TextView tvRealValue = (TextView)convertView.findViewById(R.id.work_real_value);
        tvRealValue.setText(""+productWork.getRealPart());

        final LinearLayout workQueryChildLinearLayout = (LinearLayout)convertView.findViewById(R.id.work_query_child);
        LinearLayout leftColorLinearLayout = (LinearLayout)convertView.findViewById(R.id.work_left_color);

        // The last child gets its own border drawable and stripe variant, different from those
        // used by the children above it.
        if(isLastChild) {
            workQueryChildLinearLayout.setBackgroundResource(R.drawable.black_border_rb_white_bg);
            leftColorLinearLayout.setBackgroundResource(Util.getRBLBgColor(isProductAlarm));
        } else {
            workQueryChildLinearLayout.setBackgroundResource(R.drawable.black_border_r_white_bg);
            leftColorLinearLayout.setBackgroundResource(Util.getRLBgColor(isProductAlarm));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a ring chart holding one entry in the idle colour. Values, slice text, description,
     * legend and touch are all turned off, so the centre text is the only information shown.
     */
    private void renderCompletePartRingChart(PieChart completePartPieChart, String centerText) {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("隨便不重要");

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        yVals1.add(new PieEntry(0, 100f));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // Slice spacing and the percent formatter below have no visible effect while there is only
        // one slice and value drawing is off.
        dataSet.setSliceSpace(1f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Constants.IDLE_COLOR);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);

        completePartPieChart.setData(data);
        // Passing null clears any highlight left from earlier data.
        completePartPieChart.highlightValues(null);

        completePartPieChart.setDrawSliceText(false);

        Description description = new Description();
        description.setText("");
        completePartPieChart.setDescription(description);

        completePartPieChart.setCenterText(centerText);
        completePartPieChart.setCenterTextSize(12f);
        completePartPieChart.setHoleRadius(50);

        completePartPieChart.setTouchEnabled(false);

        completePartPieChart.getLegend().setEnabled(false);

        // Zero durations on both axes draw the chart straight away, with no animation.
        completePartPieChart.animateXY(0, 0);
        // Forces a redraw so the new data and settings appear.
        completePartPieChart.invalidate();
    }
}
