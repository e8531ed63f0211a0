/*
 * Adapts a list of alarms to the platform's two-line list row for a ListView, reading straight
 * from the caller's list on each call.
 */
package com.telrerel.puppy.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrerel.puppy.bean.Alarm;

import java.util.List;

/**
 * One row per alarm of the caller's list: the code, under it the status and the time.
 */
public class AlarmAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private List<Alarm> alarms;
    private LayoutInflater inflater;

    public AlarmAdapter(List<Alarm> alarms, LayoutInflater inflater, Context context) {
        this.alarms = alarms;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Alarm getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; simple_list_item_2 provides the text1 and text2 views
        // filled below.
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Alarm alarm = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(alarm.getAlarmCode());
        ((TextView) view.findViewById(android.R.id.text2)).setText(alarm.getAlarmStatus() + "  " + alarm.getAlarmTime());
        return view;
    }
}
