/*
 * Builds tool-usage records from a tabular ServCustData payload, groups them by work id, and
 * checks each record's accumulated time against its average to flag alarms. unmarshalServCustData
 * validates the payload and parses each row into a record, then hands the list to groupByWorkId.
 * sequenceGroupWorkId turns the grouped keys into an array in the same order, and isAnyToolAlarm
 * scans one group with isAlarm.
 */
package com.telrerel.puppy.bean;

import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.exception.DataTypeIncorrectException;
import com.telrerel.puppy.exception.NoDataException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToolUsed {
    private String productId;
    private String date;
    private String workId;
    private String toolNumber;
    private String machineId;
    private long accumulativeMillisecond;
    private long averageMillisecond;

    public String getProductId() {
        return productId;
    }

    public String getDate() {
        return date;
    }

    public String getWorkId() {
        return workId;
    }

    public long getAverageMillisecond() {
        return averageMillisecond;
    }

    public long getAccumulativeMillisecond() {
        return accumulativeMillisecond;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getToolNumber() {
        return toolNumber;
    }

    /**
     * Compares the ratio of accumulated to average time strictly against timePercent, using double
     * division. Example: 800/1000 = 0.8 > 0.7 is true, but 700/1000 = 0.7 is false. An average of
     * 0 gives Infinity, which is true for any finite threshold, or NaN when both are 0, which is
     * always false.
     */
    public boolean isAlarm(double timePercent) {
        return accumulativeMillisecond / (double) averageMillisecond > timePercent;
    }

    /**
     * Stops at the first alarming record. An empty list returns false.
     */
    public static boolean isAnyToolAlarm(List<ToolUsed> toolUseds, double timePercent) {
        for (ToolUsed toolUsed : toolUseds) {
            if (toolUsed.isAlarm(timePercent)) return true;
        }

        return false;
    }

    /**
     * A null payload throws NoDataException, and a type other than PUPPY_TOOL_USED throws
     * DataTypeIncorrectException. Each row is read by the column index of each header name, and
     * the two millisecond columns go through Long.parseLong, so non-numeric text throws
     * NumberFormatException. A payload with zero rows also ends in NoDataException, after the
     * loop.
     */
    public static Map<String, List<ToolUsed>> unmarshalServCustData(ServCustData servCustData) throws DataTypeIncorrectException, NoDataException {
        if (servCustData == null) throw new NoDataException();
        if (!servCustData.getType().equals(Constants.PUPPY_TOOL_USED)) throw new DataTypeIncorrectException();

        List<ToolUsed> toolUsedList = new ArrayList<>();
        for (List<String> datas : servCustData.getData()) {
            ToolUsed toolUsed = new ToolUsed();
            toolUsed.productId = datas.get(servCustData.getColumnIndex("productId"));
            toolUsed.date = datas.get(servCustData.getColumnIndex("date"));
            toolUsed.workId = datas.get(servCustData.getColumnIndex("workId"));
            toolUsed.toolNumber = datas.get(servCustData.getColumnIndex("toolNumber"));
            toolUsed.machineId = datas.get(servCustData.getColumnIndex("machineId"));
            toolUsed.accumulativeMillisecond = Long.parseLong(datas.get(servCustData.getColumnIndex("accumulativeMillisecond")));
            toolUsed.averageMillisecond = Long.parseLong(datas.get(servCustData.getColumnIndex("averageMillisecond")));
            toolUsedList.add(toolUsed);
        }

        if (toolUsedList.isEmpty()) throw new NoDataException();
        return groupByWorkId(toolUsedList);
    }

    /**
     * LinkedHashMap keeps work ids in order of first appearance, and each list keeps input order.
     * Example: work ids A, B, A give {A: [1st, 3rd], B: [2nd]}.
     */
    public static Map<String, List<ToolUsed>> groupByWorkId(List<ToolUsed> toolUsedList) {
        Map<String, List<ToolUsed>> result = new LinkedHashMap<>();

        for (ToolUsed toolUsed : toolUsedList) {
            String workId = toolUsed.getWorkId();
            if (result.containsKey(workId)) {
                result.get(workId).add(toolUsed);
            } else {
                List<ToolUsed> newToolUsedList = new ArrayList<>();
                newToolUsedList.add(toolUsed);
                result.put(workId, newToolUsedList);
            }
        }

        return result;
    }

    /**
     * The array follows the map's key iteration order, which is first-appearance order for maps
     * from groupByWorkId.
     */
    public static String[] sequenceGroupWorkId(Map<String, List<ToolUsed>> groupWorkTask) {
        String[] workIds = new String[groupWorkTask.size()];
        int index = 0;
        for (String key : groupWorkTask.keySet()) {
            workIds[index++] = key;
        }
        return workIds;
    }
}
