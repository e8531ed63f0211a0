/*
 * A dialog that collects a query subject plus a start and end date, passes them as a QueryParam to
 * a QueryCallback, and closes. When opened from a ToolUsedActivity, the first spinner lists
 * product ids. These come from a fixed list in demo mode, or from a background task that fills the
 * spinner when it finishes. Otherwise the spinner lists the names of the current platform's
 * machines, read from shared preferences. Each date is picked with year, month and day spinners
 * preset to today, and changing a year or month rebuilds that side's day spinner to fit the
 * month's length.
 */
package com.telrerel.puppy.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrerel.puppy.R;
import com.telrerel.puppy.bean.GetdataResponsePacket;
import com.telrerel.puppy.bean.GetdataSendPacket;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.bean.QueryParam;
import com.telrerel.puppy.bean.ServCustData;
import com.telrerel.puppy.common.SSLHttps;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.toolused.ToolUsedActivity;

import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

public class QueryDialog extends AppCompatDialog implements AdapterView.OnItemSelectedListener {
    /**
     * Zero-padded so that the "%02d" lookups below find today's month, and so the chosen text can
     * go straight into the date strings.
     */
    private final static String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};

    private QueryCallback queryCallback;
    private Context context;

    private Spinner typeSpinner;
    private Spinner startYearSpinner;
    private Spinner startMonthSpinner;
    private Spinner startDaySpinner;
    private Spinner endYearSpinner;
    private Spinner endMonthSpinner;
    private Spinner endDaySpinner;

    /**
     * Set only in machine mode. The query button picks from it by spinner position, which lines up
     * because the spinner's names were built in list order.
     */
    private List<Machine> machineList;

    public QueryDialog(Context context, QueryCallback queryCallback) {
        super(context);

        this.context = context;
        this.queryCallback = queryCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_query);
        setTitle(context.getString(R.string.query_condition));

        typeSpinner = (Spinner)findViewById(R.id.query_type_spinner);
        // The host activity decides the mode: products for ToolUsedActivity, machines otherwise.
        // The query button makes the same test.
        if(context instanceof ToolUsedActivity) {
            ((TextView)findViewById(R.id.query_type_spinner_title)).setText(context.getString(R.string.product));

            if(Util.isDemo(context)) {
                // A fixed JSON array of product ids for demo mode, parsed into the spinner entries
                // without any network call.
                String inData = "[\"P1503017\",\"P1503042\",\"P1503065\",\"P1503074\",\"P1503081\"]";
                String[] productIdStringArray = new Gson().fromJson(inData, String[].class);
                ArrayAdapter<String> machineSpinnerAdapterType = new ArrayAdapter<>(
                        context, R.layout.spinner_center_item, productIdStringArray);
                typeSpinner.setAdapter(machineSpinnerAdapterType);
            }else {
                SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
                String platformId = sharedPref.getString("currPlatformId", "no_way");
                // The spinner has no adapter until this task's onPostExecute sets one.
                new GetProductIdDataTask(platformId).execute();
            }
        } else {
            SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
            String platformDataListJson = sharedPref.getString("platformDatas", "");
            String currPlatformId = sharedPref.getString("currPlatformId", "");
            machineList = new Gson().fromJson(platformDataListJson, PlatformDataList.class).getMachinesListByPlatformId(currPlatformId);
            String[] machineStringArray = new String[machineList.size()];
            for (ListIterator<Machine> liter = machineList.listIterator(); liter.hasNext();) {
                // Java evaluates the array index before the right-hand side, so nextIndex() gives
                // the slot for the element that next() then returns.
                machineStringArray[liter.nextIndex()] = liter.next().getName();
            }
            ArrayAdapter<String> machineSpinnerAdapterType = new ArrayAdapter<>(
                    context, R.layout.spinner_center_item, machineStringArray);
            typeSpinner.setAdapter(machineSpinnerAdapterType);

        }

        Calendar todayCalendar = Calendar.getInstance();
        int todayYear = todayCalendar.get(Calendar.YEAR);
        // Calendar months start at 0, so add 1 to match the "01" to "12" entries.
        int todayMonth = todayCalendar.get(Calendar.MONTH)+1;
        int todayDay = todayCalendar.get(Calendar.DATE);

        startYearSpinner = (Spinner)findViewById(R.id.start_year_spinner);
        ArrayAdapter<String> startYearSpinnerAdapterType = new ArrayAdapter<>(
                context, R.layout.spinner_center_item, getYears());
        startYearSpinner.setAdapter(startYearSpinnerAdapterType);

        // getYears() yields four-digit year strings, so formatting today's year the same way finds
        // its position.
        startYearSpinner.setSelection(startYearSpinnerAdapterType.
                getPosition(String.format("%04d", todayYear)));

        startMonthSpinner = (Spinner)findViewById(R.id.start_month_spinner);
        ArrayAdapter<String> startMonthSpinnerAdapterType = new ArrayAdapter<>(
                context, R.layout.spinner_center_item, months);
        startMonthSpinner.setAdapter(startMonthSpinnerAdapterType);

        startMonthSpinner.setSelection(startMonthSpinnerAdapterType.
                getPosition(String.format("%02d", todayMonth)));

        startDaySpinner = (Spinner)findViewById(R.id.start_day_spinner);
        // Build the day list for today's month and select today.
        setDaySpinner(startDaySpinner, todayYear, todayMonth, todayDay);

        endYearSpinner = (Spinner)findViewById(R.id.end_year_spinner);
        ArrayAdapter<String> endYearSpinnerAdapterType = new ArrayAdapter<>(
                context, R.layout.spinner_center_item, getYears());
        endYearSpinner.setAdapter(endYearSpinnerAdapterType);

        endYearSpinner.setSelection(endYearSpinnerAdapterType.
                getPosition(String.format("%04d", todayYear)));

        endMonthSpinner = (Spinner)findViewById(R.id.end_month_spinner);
        ArrayAdapter<String> endMonthSpinnerAdapterType = new ArrayAdapter<>(
                context, R.layout.spinner_center_item, months);
        endMonthSpinner.setAdapter(endMonthSpinnerAdapterType);

        endMonthSpinner.setSelection(endMonthSpinnerAdapterType.
                getPosition(String.format("%02d", todayMonth)));

        endDaySpinner = (Spinner)findViewById(R.id.end_day_spinner);
        setDaySpinner(endDaySpinner, todayYear, todayMonth, todayDay);

        // Listeners are attached only after every spinner is filled, because onItemSelected reads
        // the day spinner on the same side. The day spinners get no listener.
        startYearSpinner.setOnItemSelectedListener(this);
        startMonthSpinner.setOnItemSelectedListener(this);
        endYearSpinner.setOnItemSelectedListener(this);
        endMonthSpinner.setOnItemSelectedListener(this);

        findViewById(R.id.query_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to query until the list has an entry (the product list loads late).
                if(typeSpinner.getSelectedItem() == null) return;
                QueryParam queryParam = new QueryParam();
                if(context instanceof ToolUsedActivity)
                    queryParam.productId = typeSpinner.getSelectedItem().toString();
                else {
                    queryParam.machine = machineList.get(typeSpinner.getSelectedItemPosition());
                }
                // Eight characters with no separators: four for the year, then two each for the
                // month and the day.
                queryParam.startDate = startYearSpinner.getSelectedItem().toString()
                        +startMonthSpinner.getSelectedItem().toString()
                        +startDaySpinner.getSelectedItem().toString();
                queryParam.endDate = endYearSpinner.getSelectedItem().toString()
                        +endMonthSpinner.getSelectedItem().toString()
                        +endDaySpinner.getSelectedItem().toString();
                queryCallback.query(queryParam);
                dismiss();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the year and month spinners are registered, and each change rebuilds that side's
        // day spinner while keeping the chosen day where possible. For example, moving the start
        // month to February in a non-leap year with day 31 chosen gives a 28-entry list, and day
        // 28 is selected.
        switch (parent.getId()) {
            case R.id.start_year_spinner:
            case R.id.start_month_spinner:
                int year = Integer.parseInt(startYearSpinner.getSelectedItem().toString());
                int month = Integer.parseInt(startMonthSpinner.getSelectedItem().toString());
                int day = Integer.parseInt(startDaySpinner.getSelectedItem().toString());
                setDaySpinner(startDaySpinner, year, month, day);
                break;
            case R.id.end_year_spinner:
            case R.id.end_month_spinner:
                year = Integer.parseInt(endYearSpinner.getSelectedItem().toString());
                month = Integer.parseInt(endMonthSpinner.getSelectedItem().toString());
                day = Integer.parseInt(endDaySpinner.getSelectedItem().toString());
                setDaySpinner(endDaySpinner, year, month, day);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // Select the given day, falling back to the last day of the month when it does not exist
    private void setDaySpinner(Spinner spinner, int year, int month, int day) {
        // A new adapter replaces the old list so the entries match the month's length.
        ArrayAdapter<String> endDaySpinnerAdapterType = new ArrayAdapter<>(
                context, R.layout.spinner_center_item, getDays(year, month));
        spinner.setAdapter(endDaySpinnerAdapterType);
        // Walks down from the requested day until an entry exists. For April with day 31: "31"
        // gives -1 and day becomes 30; "30" is at position 29, so position 29 is selected.
        while(true){
            int position = endDaySpinnerAdapterType.getPosition(
                    String.format("%02d", day));
            day--;
            if(position != -1 && day >= 0) {
                spinner.setSelection(position);
                break;
            }
        }
    }

    /**
     * Offers the previous year and the current year, in that order, as decimal strings.
     */
    private String[] getYears() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        String[] result = {year-1+"", year+""};
        return result;
    }

    private String[] getDays(int year, int month) {
        // Day 1 is set before the year and month so that a current day such as 31 cannot roll a
        // shorter month over into the next one. Otherwise getActualMaximum would report the length
        // of the wrong month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month-1);

        // Number of days in the month, from 28 to 31. For month 2 of a leap year it is 29, and the
        // loop yields "01" to "29".
        int totalDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] result = new String[totalDays];
        for(int i = 1 ; i < totalDays + 1 ; i++) {
            result[i-1] = String.format("%02d", i);
        }
        return result;
    }

    /**
     * Fetches the product id list in the background for the platform id given to the constructor;
     * execute() is called with no parameters.
     */
    private class GetProductIdDataTask extends AsyncTask<String, Void, GetdataResponsePacket> {
        private String id;
        public GetProductIdDataTask(String id){
            this.id = id;
        }
        @Override
        protected GetdataResponsePacket doInBackground(String... params) {
            GetdataSendPacket packet = new GetdataSendPacket(id, "puppy_product_id");
            packet.addPath("view.csv");

            GetdataResponsePacket getdataResponsePacket = null;
            try {
                // Any failure leaves the result null, which onPostExecute turns into a placeholder
                // entry.
                getdataResponsePacket = new SSLHttps("", null).getData(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return getdataResponsePacket;
        }

        @Override
        protected void onPostExecute(GetdataResponsePacket getdataResponsePacket) {
            // Each returned row's first column becomes one product id. With no response or no
            // packet data, the spinner gets the single entry "---".
            ServCustData servCustData = getdataResponsePacket != null ? getdataResponsePacket.getPacketData() : null;
            String[] productIdStringArray;

            if(servCustData != null) {
                List<List<String>> productIdMatrix = servCustData.getData();
                productIdStringArray = new String[productIdMatrix.size()];
                for(int i=0 ; i<productIdStringArray.length ; i++) {
                    productIdStringArray[i] = productIdMatrix.get(i).get(0);
                }
            }
            else {
                productIdStringArray = new String[]{"---"};
            }

            ArrayAdapter<String> machineSpinnerAdapterType = new ArrayAdapter<>(
                    context, R.layout.spinner_center_item, productIdStringArray);
            // onPostExecute runs on the main thread, so the spinner can be updated here. Only from
            // this point does the query button see a selected item.
            typeSpinner.setAdapter(machineSpinnerAdapterType);
        }
    }
}
