/*
 * Turns rows of ServCustData of type "puppy_work_idle" into per-record machine idle-time entries,
 * then totals a list of them into a MachineIdleTimeSummary for charts. Data flows in three steps:
 * unmarshalFromServCustData builds the list, summary adds up its minutes and the macro minutes
 * that getEachMacroMinute parses from each record, and the summary's chart methods return values
 * and titles in matching order. Titles for the idle chart come from app preferences, with string
 * resources as the fallback.
 */
package com.telrerel.puppy.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrerel.puppy.R;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.exception.DataTypeIncorrectException;
import com.telrerel.puppy.exception.NoDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are created only by unmarshalFromServCustData, which fills the private fields
 * directly. There are no setters.
 */
public class MachineIdleTime {

    private String machineId;
    private String date;
    private String productId;
    private String workId;
    private double powerMinute;
    private double operationMinute;
    private double cutMinute;
    private double idleMinute;
    private String startTimestamp;
    private String endTimestamp;
    private double totalMinute;
    private double standardMinute;
    private String operationDepartment;
    private String operationMachine;
    private String operationStep;
    private String editPerson;
    /**
     * Raw macro minute text, parsed on demand by getEachMacroMinute rather than stored as numbers.
     */
    private String macroMinuteArray;
    /**
     * Parsed as an int from the "partcount" column.
     */
    private int part;

    public String getMachineId() {
        return machineId;
    }

    public String getDate() {
        return date;
    }

    public String getProductId() {
        return productId;
    }

    public String getWorkId() {
        return workId;
    }

    public double getPowerMinute() {
        return powerMinute;
    }

    public double getOperationMinute() {
        return operationMinute;
    }

    public double getCutMinute() {
        return cutMinute;
    }

    public double getIdleMinute() {
        return idleMinute;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public double getTotalMinute() {
        return totalMinute;
    }

    public double getStandardMinute() {
        return standardMinute;
    }

    public String getOperationDepartment() {
        return operationDepartment;
    }

    public String getOperationMachine() {
        return operationMachine;
    }

    public String getOperationStep() {
        return operationStep;
    }

    public String getEditPerson() {
        return editPerson;
    }

    public String getMacroMinuteArray() {
        return macroMinuteArray;
    }

    public int getPart() {
        return part;
    }

    /**
     * Throws NoDataException for null input and DataTypeIncorrectException when the type is not
     * "puppy_work_idle". Each value is found by column name through getColumnIndex, so the
     * server's column order may vary. A parse failure in any row throws an unchecked
     * NumberFormatException and no list is returned. An empty data list gives an empty result.
     */
    public static List<MachineIdleTime> unmarshalFromServCustData(ServCustData servCustData) throws DataTypeIncorrectException, NoDataException{
        List<MachineIdleTime> result = new ArrayList<MachineIdleTime>();
        if(servCustData == null) throw new NoDataException();
        if(!servCustData.getType().equals("puppy_work_idle")) throw new DataTypeIncorrectException();
        List<List<String>> dataList = servCustData.getData();
        for(List<String> rowData : dataList){
            MachineIdleTime machineIdleTime = new MachineIdleTime();
            // 18 is the number of columns read below. Rows with any other size are skipped without
            // an error.
            if(rowData.size() == 18){
                machineIdleTime.machineId = rowData.get(servCustData.getColumnIndex("machineId"));
                machineIdleTime.date = rowData.get(servCustData.getColumnIndex("date"));
                machineIdleTime.productId = rowData.get(servCustData.getColumnIndex("productId"));
                machineIdleTime.workId = rowData.get(servCustData.getColumnIndex("workId"));
                machineIdleTime.powerMinute = Double.parseDouble(rowData.get(servCustData.getColumnIndex("powerMinute")));
                machineIdleTime.operationMinute = Double.parseDouble(rowData.get(servCustData.getColumnIndex("operationMinute")));
                machineIdleTime.cutMinute = Double.parseDouble(rowData.get(servCustData.getColumnIndex("cutMinute")));
                machineIdleTime.idleMinute = Double.parseDouble(rowData.get(servCustData.getColumnIndex("idleMinute")));
                machineIdleTime.startTimestamp = rowData.get(servCustData.getColumnIndex("startTimestamp"));
                machineIdleTime.endTimestamp = rowData.get(servCustData.getColumnIndex("endTimestamp"));
                machineIdleTime.totalMinute = Double.parseDouble(rowData.get(servCustData.getColumnIndex("totalMinute")));
                // The server's "stdOperationMinute" column feeds standardMinute, and
                // "operationDevice" below feeds operationMachine.
                machineIdleTime.standardMinute = Double.parseDouble(rowData.get(servCustData.getColumnIndex("stdOperationMinute")));
                machineIdleTime.operationDepartment = rowData.get(servCustData.getColumnIndex("operationDepartment"));
                machineIdleTime.operationMachine = rowData.get(servCustData.getColumnIndex("operationDevice"));
                machineIdleTime.operationStep = rowData.get(servCustData.getColumnIndex("operationStep"));
                machineIdleTime.editPerson = rowData.get(servCustData.getColumnIndex("editPerson"));
                machineIdleTime.macroMinuteArray = rowData.get(servCustData.getColumnIndex("macroMinuteArray"));
                // Integer.parseInt rejects decimal text, so a value such as "3.0" throws
                // NumberFormatException.
                machineIdleTime.part = Integer.parseInt(rowData.get(servCustData.getColumnIndex("partcount")));
                result.add(machineIdleTime);
            }
        }
        return result;
    }

    /**
     * Throws NoDataException for an empty list. The machine id and start date come from the first
     * element and the end date from the last, by list position and not by comparing dates. Every
     * minute field is a plain sum: two records with idle minutes 10 and 5 give idleMinute 15.
     */
    public static MachineIdleTimeSummary summary(List<MachineIdleTime> machineIdleTimeList) throws NoDataException{
        MachineIdleTimeSummary machineIdleTimeSummary = new MachineIdleTimeSummary();
        if(machineIdleTimeList.isEmpty()) throw new NoDataException();
        MachineIdleTime firstObj = machineIdleTimeList.get(0);
        MachineIdleTime lastObj = machineIdleTimeList.get(machineIdleTimeList.size() - 1);
        machineIdleTimeSummary.mnachineId = firstObj.machineId;
        machineIdleTimeSummary.startDate = firstObj.date;
        machineIdleTimeSummary.endDate = lastObj.date;
        for(MachineIdleTime machineIdleTime : machineIdleTimeList){
            machineIdleTimeSummary.powerMinute += machineIdleTime.powerMinute;
            machineIdleTimeSummary.operationMinute += machineIdleTime.operationMinute;
            machineIdleTimeSummary.cutMinute += machineIdleTime.cutMinute;
            machineIdleTimeSummary.idleMinute += machineIdleTime.idleMinute;
            machineIdleTimeSummary.totalMinute += machineIdleTime.totalMinute;
            // Indexes 0 to 9 map to changeTool, setTime, pieceMeasure, waitRepair, waitMaterial,
            // waitTool, waitPersonSet, waitAgentTest, cleanMachine and machineReady. Each record
            // must yield at least 10 entries or ArrayIndexOutOfBoundsException is thrown, and any
            // entries past the tenth are ignored.
            double[] macroMinutes = machineIdleTime.getEachMacroMinute();
            machineIdleTimeSummary.changeTool += macroMinutes[0];
            machineIdleTimeSummary.setTime += macroMinutes[1];
            machineIdleTimeSummary.pieceMeasure += macroMinutes[2];
            machineIdleTimeSummary.waitRepair += macroMinutes[3];
            machineIdleTimeSummary.waiMaterial += macroMinutes[4];
            machineIdleTimeSummary.waitTool += macroMinutes[5];
            machineIdleTimeSummary.waitPersonSet += macroMinutes[6];
            machineIdleTimeSummary.waitAgentTest += macroMinutes[7];
            machineIdleTimeSummary.cleanMachine += macroMinutes[8];
            machineIdleTimeSummary.machineReady += macroMinutes[9];
        }
        return machineIdleTimeSummary;
    }

    /**
     * Returns one value per "!"-separated entry, taking the text after the first "-". For example,
     * "a-1.5!b-2" gives [1.5, 2.0]. "a--3" splits to "a", "" and "3", so the empty middle part
     * fails to parse and gives 0. Only NumberFormatException is caught, so an entry with no "-"
     * throws ArrayIndexOutOfBoundsException. String.split drops trailing empty parts, so "a-1!"
     * yields a single entry.
     */
    public double[] getEachMacroMinute(){
        // entries are separated by "!", each entry's minutes follow a "-"
        String[] macroMinuteArraySplit = macroMinuteArray.split("!");
        double[] result = new double[macroMinuteArraySplit.length];
        for(int i = 0; i < macroMinuteArraySplit.length; i++){
            try{
                result[i] = Double.parseDouble(macroMinuteArraySplit[i].split("-")[1]);
            }catch(NumberFormatException e){
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * Filled only by MachineIdleTime.summary, which writes these private fields directly. Every
     * total starts at 0.0 and grows by addition.
     */
    public static class MachineIdleTimeSummary{
        private String mnachineId;
        private String startDate;
        private String endDate;
        private double powerMinute;
        private double operationMinute;
        private double cutMinute;
        private double idleMinute;
        private double totalMinute;
        private double changeTool;
        private double setTime;
        private double pieceMeasure;
        private double waitRepair;
        private double waiMaterial;
        private double waitTool;
        private double waitPersonSet;
        private double waitAgentTest;
        private double cleanMachine;
        private double machineReady;

        public double getPowerMinute() {
            return powerMinute;
        }

        public double getOperationMinute() {
            return operationMinute;
        }

        public double getCutMinute() {
            return cutMinute;
        }

        public double getIdleMinute() {
            return idleMinute;
        }

        public double getTotalMinute() {
            return totalMinute;
        }

        /**
         * Index 0 is cut and index 1 is operation, matching the title order in
         * operationChartDataTitle. Changing either array means changing the other to keep data and
         * titles paired.
         */
        public double[] operationChartDatas(){
            return new double[]{cutMinute, operationMinute};
        }

        public String[] operationChartDataTitle(Context context){
            return new String[]{
                    context.getString(R.string.machine_idle_cut_time_title),
                    context.getString(R.string.machine_idle_operation_time_title_no_minute)
            };
        }

        /**
         * This order is not the macro index order: setTime comes last, after changeTool. Entries
         * pair by position with idleChartDataTitles, so reorder both together.
         */
        public double[] idleChartDatas(){
            return new double[]{machineReady, cleanMachine, waitAgentTest, waitPersonSet, waitTool, waiMaterial, waitRepair, pieceMeasure, changeTool, setTime};
        }

        /**
         * @return idle time type titles, read from the "sharedPrefKey" preferences
         */
        public String[] idleChartDataTitles(Context context){
            // fall back to the default type title when no title is stored
            SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
            // Each preference key is a macro code constant from Constants. The ten titles line up
            // one-to-one with idleChartDatas, from machineReady first to setTime last.
            return new String[]{sharedPref.getString(Constants.MACRO_MACHINE_READY_CODE, context.getString(R.string.machine_idle_device_ready_title)),
                    sharedPref.getString(Constants.MACRO_CLEAN_MACHINE_CODE, context.getString(R.string.machine_idle_clean_device_title)),
                    sharedPref.getString(Constants.MACRO_WAIT_AGENT_TEST_CODE, context.getString(R.string.machine_idle_wait_agent_test_title)),
                    sharedPref.getString(Constants.MACRO_WAIT_PERSON_SET_CODE, context.getString(R.string.machine_idle_wait_person_set_title)),
                    sharedPref.getString(Constants.MACRO_WAIT_TOOL_CODE, context.getString(R.string.machine_idle_wait_tool_title)),
                    sharedPref.getString(Constants.MACRO_WAIT_MATERIAL_CODE, context.getString(R.string.machine_idle_wait_material_title)),
                    sharedPref.getString(Constants.MACRO_WAIT_REPAIR_CODE, context.getString(R.string.machine_idle_wait_repair_title)),
                    sharedPref.getString(Constants.MACRO_PIECE_MEASURE_CODE, context.getString(R.string.machine_idle_piece_measure_title)),
                    sharedPref.getString(Constants.MACRO_CHANGE_TOOL_CODE, context.getString(R.string.machine_idle_change_tool_title)),
                    sharedPref.getString(Constants.MACRO_SET_TIME_CODE, context.getString(R.string.machine_idle_set_time_title))
            };
        }


    }
}
