/*
 * Holds one machine's status snapshot as strings and turns it into display values. Snapshots
 * arrive as a JSON array, either of objects whose keys match the field names or of positional
 * string rows, and newDeviceStatusList builds the list from whichever form parses. groupByStatus
 * then sorts that list with compareTo and buckets it by status string. marshal and unmarshal
 * flatten a snapshot to one pipe-separated line and back, using the same 57 field positions in the
 * same order. The getters map raw text to display forms: DEFAULT_VALUE or 0 for unusable data,
 * durations through Util.formatMilliseconds, and OEE percentages either computed from the
 * millisecond counters or formatted from stored values.
 */
package com.telrerel.puppy.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telrerel.puppy.R;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.Util;
import com.telrerel.puppy.exception.DataFormatInvalidException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStatus implements Comparable<DeviceStatus> {
    /**
     * Shown for missing or unusable values, also by the time getters.
     */
    public static final String DEFAULT_VALUE = "---";
    public static final int MAX_MAIN_AXIS_SPEED = 150;
    public static final int MAX_FEED_RATE = 250;
    public static final int MAX_THRESHOLD_100 = 100;            // Unit: %
    public static final String MARSHAL_SPLITTED = "|";
    /**
     * String.split takes a regular expression, and a bare "|" there is an alternation of two empty
     * patterns that would split between every character. The escaped form matches the literal pipe
     * that marshal writes with MARSHAL_SPLITTED.
     */
    public static final String UNMARSHAL_SPLITTED = "\\|";

    /**
     * The private fields up to axesSpindleSpeedActual start as empty strings, so any field a
     * parser leaves unset is "" rather than null. String-only getters such as getProgramName and
     * getOeeResult call methods on these values directly.
     */
    private String datetime = "";
    private String box = "";
    private String device = "";
    private String status = "";
    private String statusDuringSecond = "";                     // Unit: sec
    private String alarmCode = "";
    private String mainAxisSpeed = "";
    private String feedRate = "";
    private String partcount = "";
    private String programName = "";
    private String powerMilliSeconds = "";                      // Unit: ms
    private String cutMilliSeconds = "";                        // Unit: ms
    private String operationMilliSeconds = "";                  // Unit: ms
    private String mainAxisSpeedPercentage = "";                // Unit: %
    private String feedRatePercentage = "";                     // Unit: %
    private String generalOee = "";                             // Unit: %
    private String effectiveOee = "";                           // Unit: %
    private String meanSinglePartMilliSecond = "";              // Unit: ms
    private String maxSinglePartMilliSecond = "";               // Unit: ms
    private String minSinglePartMilliSecond = "";               // Unit: ms
    private String partId = "";
    private String controllerPathAxesServoNames = "";
    private String controllerPathPosMachine = "";
    private String controllerPathFeedrateActual = "";
    private String controllerPathFeedrateUnit = "";
    private String controllerPathWorkCondition = "";
    private String controllerPathWorkVolt = "";
    private String controllerPathWorkCurrent = "";
    private String controllerPathWorkResistance = "";
    private String controllerPathWorkRateComplete = "";
    private String controllerPathWorkModeDry = "";
    private String driverMotorFrequencyOutput = "";
    private String driverMotorCurrentOutput = "";
    private String driverMotorVoltOutput = "";
    private String driverMotorWaltOutput = "";
    private String driverMotorTemperature = "";
    private String controllerPathPosDistance = "";
    private String controllerTimeCycle = "";
    private String axesSpindleSpeedActual = "";
    /**
     * Raw alarm JSON text. getAlarmCodeDetailJsonStr parses it into Alarm objects on each call,
     * and marshal copies it unchanged into slot 39.
     */
    private String alarmCodeDetailJsonStr;
    /**
     * These public fields have no accessors here and start as null. When marshal runs on a null
     * field, string concatenation writes the four letters "null", and unmarshal brings that text
     * back as a string rather than as null.
     */
    public  String axesSpindleCurrentCommand;
    public  String controllerProductionSpeed;
    public  String controllerOperationMode;
    public  String controllerMaintainCounter;
    public  String controllerLifeCounter;
    public  String controllerHourCounter;
    public  String controllerBreakerCounter;
    public  String controllerSlideCurrent;
    public  String controllerOverloadCounter;
    public  String controllerPathPosCartesianNames;
    public  String controllerPathPosCuruser;
    public  String controllerPathPosUnitCartesian;
    public  String controllerPathProgramRunno;
    public  String controllerPathProgramRowno;
    public  String controllerPathOutputEst;
    public  String controllerPathOutputGo;
    public  String controllerPathOutputNg;


    /**
     * Gson calls this no-arg constructor for the object form of the JSON, so any field whose key
     * is absent from a JSON object keeps its default above.
     */
    public DeviceStatus() {
    }

    /**
     * Reads the layout written by marshal. Slot i of the split result goes to the i-th field
     * concatenated in marshal, so both methods must change together. A line with fewer than 57
     * parts throws ArrayIndexOutOfBoundsException, which unmarshal does not catch. Extra parts are
     * ignored.
     */
    private DeviceStatus(String marshaledString) {
        // The limit of -1 keeps trailing empty strings. Without it, a line whose last fields are
        // empty, such as one ending in "||", would yield a shorter array, and the high indexes
        // below would throw.
        String[] unmarshalArray = marshaledString.split(UNMARSHAL_SPLITTED, -1);

        // Positions line up only if no field value contains a pipe. One pipe inside, say,
        // programName would shift every later value by one slot.
        this.datetime                           = unmarshalArray[0];
        this.box                                = unmarshalArray[1];
        this.device                             = unmarshalArray[2];
        this.status                             = unmarshalArray[3];
        this.statusDuringSecond                 = unmarshalArray[4];
        this.alarmCode                          = unmarshalArray[5];
        this.mainAxisSpeed                      = unmarshalArray[6];
        this.feedRate                           = unmarshalArray[7];
        this.partcount                          = unmarshalArray[8];
        this.programName                        = unmarshalArray[9];
        this.powerMilliSeconds                  = unmarshalArray[10];
        this.cutMilliSeconds                    = unmarshalArray[11];
        this.operationMilliSeconds              = unmarshalArray[12];
        this.mainAxisSpeedPercentage            = unmarshalArray[13];
        this.feedRatePercentage                 = unmarshalArray[14];
        this.generalOee                         = unmarshalArray[15];
        this.effectiveOee                       = unmarshalArray[16];
        this.meanSinglePartMilliSecond          = unmarshalArray[17];
        this.maxSinglePartMilliSecond           = unmarshalArray[18];
        this.minSinglePartMilliSecond           = unmarshalArray[19];
        this.partId                             = unmarshalArray[20];
        this.controllerPathAxesServoNames       = unmarshalArray[21];
        this.controllerPathPosMachine           = unmarshalArray[22];
        this.controllerPathFeedrateActual       = unmarshalArray[23];
        this.controllerPathFeedrateUnit         = unmarshalArray[24];
        this.controllerPathWorkCondition        = unmarshalArray[25];
        this.controllerPathWorkVolt             = unmarshalArray[26];
        this.controllerPathWorkCurrent          = unmarshalArray[27];
        this.controllerPathWorkResistance       = unmarshalArray[28];
        this.controllerPathWorkRateComplete     = unmarshalArray[29];
        this.controllerPathWorkModeDry          = unmarshalArray[30];
        this.driverMotorFrequencyOutput         = unmarshalArray[31];
        this.driverMotorCurrentOutput           = unmarshalArray[32];
        this.driverMotorVoltOutput              = unmarshalArray[33];
        this.driverMotorWaltOutput              = unmarshalArray[34];
        this.driverMotorTemperature             = unmarshalArray[35];
        this.controllerPathPosDistance          = unmarshalArray[36];
        this.controllerTimeCycle                = unmarshalArray[37];
        this.axesSpindleSpeedActual             = unmarshalArray[38];
        this.alarmCodeDetailJsonStr             = unmarshalArray[39];
        this.axesSpindleCurrentCommand          = unmarshalArray[40];
        this.controllerProductionSpeed          = unmarshalArray[41];
        this.controllerOperationMode            = unmarshalArray[42];
        this.controllerMaintainCounter          = unmarshalArray[43];
        this.controllerLifeCounter              = unmarshalArray[44];
        this.controllerHourCounter              = unmarshalArray[45];
        this.controllerBreakerCounter           = unmarshalArray[46];
        this.controllerSlideCurrent             = unmarshalArray[47];
        this.controllerOverloadCounter          = unmarshalArray[48];
        this.controllerPathPosCartesianNames    = unmarshalArray[49];
        this.controllerPathPosCuruser           = unmarshalArray[50];
        this.controllerPathPosUnitCartesian     = unmarshalArray[51];
        this.controllerPathProgramRunno         = unmarshalArray[52];
        this.controllerPathProgramRowno         = unmarshalArray[53];
        this.controllerPathOutputEst            = unmarshalArray[54];
        this.controllerPathOutputGo             = unmarshalArray[55];
        this.controllerPathOutputNg             = unmarshalArray[56];
    }

    /**
     * Reads one positional row from the array-of-arrays JSON, whose layout differs from marshal's.
     * Indexes 4, 5, 7, 8 and 10 are never read, and from index 9 onward the source index no longer
     * matches the field order. Indexes 0 to 19 must exist, or an IndexOutOfBoundsException reaches
     * newDeviceStatusList. From index 20 on, a short row keeps the field defaults instead.
     */
    private DeviceStatus(List<String> list) {
        this.datetime = list.get(0);
        this.box = list.get(1);
        this.device = list.get(2);
        this.status = list.get(3);
        // Index 6 holds a comma-separated pair, and only the part after the first comma is kept,
        // so "3,120" gives "120". With no comma, [1] throws ArrayIndexOutOfBoundsException. That
        // is a subclass of IndexOutOfBoundsException, so the caller treats it like a short row.
        this.statusDuringSecond = list.get(6).split(",")[1];
        this.alarmCode = list.get(9);
        this.mainAxisSpeed = list.get(11);
        this.feedRate = list.get(12);
        this.partcount = list.get(13);
        this.programName = list.get(14);
        this.powerMilliSeconds = list.get(15);
        this.cutMilliSeconds = list.get(16);
        this.operationMilliSeconds = list.get(17);
        this.mainAxisSpeedPercentage = list.get(18);
        this.feedRatePercentage = list.get(19);
        try { this.generalOee = list.get(20); } catch (IndexOutOfBoundsException ignored) {}
        try { this.effectiveOee = list.get(21); } catch (IndexOutOfBoundsException ignored) {}
        try { this.meanSinglePartMilliSecond = list.get(22); } catch (IndexOutOfBoundsException ignored) {}
        try { this.maxSinglePartMilliSecond = list.get(23); } catch (IndexOutOfBoundsException ignored) {}
        try { this.minSinglePartMilliSecond = list.get(24); } catch (IndexOutOfBoundsException ignored) {}
        // Unlike the neighbouring optional fields, a missing partId is set to DEFAULT_VALUE
        // instead of keeping its empty default.
        try { this.partId = list.get(25); } catch (IndexOutOfBoundsException e) { this.partId = DEFAULT_VALUE; }
        try { this.controllerPathAxesServoNames = list.get(26); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathPosMachine = list.get(27); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathFeedrateActual = list.get(28); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathFeedrateUnit = list.get(29); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathWorkCondition = list.get(30); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathWorkVolt = list.get(31); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathWorkCurrent = list.get(32); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathWorkResistance = list.get(33); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathWorkRateComplete = list.get(34); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathWorkModeDry = list.get(35); } catch (IndexOutOfBoundsException ignored) {}
        try { this.driverMotorFrequencyOutput = list.get(36); } catch (IndexOutOfBoundsException ignored) {}
        try { this.driverMotorCurrentOutput = list.get(37); } catch (IndexOutOfBoundsException ignored) {}
        try { this.driverMotorVoltOutput = list.get(38); } catch (IndexOutOfBoundsException ignored) {}
        try { this.driverMotorWaltOutput = list.get(39); } catch (IndexOutOfBoundsException ignored) {}
        try { this.driverMotorTemperature = list.get(40); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathPosDistance = list.get(41); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerTimeCycle = list.get(42); } catch (IndexOutOfBoundsException ignored) {}
        try { this.axesSpindleSpeedActual = list.get(43); } catch (IndexOutOfBoundsException ignored) {}
        // Missing indexes from here on leave alarmCodeDetailJsonStr and the public fields as null,
        // not "".
        try { this.alarmCodeDetailJsonStr = list.get(44); } catch (IndexOutOfBoundsException ignored) {}
        try { this.axesSpindleCurrentCommand = list.get(45); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerProductionSpeed = list.get(46); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerOperationMode = list.get(47); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerMaintainCounter = list.get(48); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerLifeCounter = list.get(49); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerHourCounter = list.get(50); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerBreakerCounter = list.get(51); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerSlideCurrent = list.get(52); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerOverloadCounter = list.get(53); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathPosCartesianNames = list.get(54); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathPosCuruser = list.get(55); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathPosUnitCartesian = list.get(56); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathProgramRunno = list.get(57); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathProgramRowno = list.get(58); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathOutputEst = list.get(59); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathOutputGo = list.get(60); } catch (IndexOutOfBoundsException ignored) {}
        try { this.controllerPathOutputNg = list.get(61); } catch (IndexOutOfBoundsException ignored) {}
    }

    /**
     * @throws DataFormatInvalidException When invalid JSON format.
     */
    public static List<DeviceStatus> newDeviceStatusList(String jsonResult) throws DataFormatInvalidException {
        // If the object-form parse below succeeds, it replaces this list with Gson's own list.
        // Otherwise rows are appended to this empty list.
        List<DeviceStatus> result = new ArrayList<>();

        try {
            // The first attempt treats the payload as a JSON array of objects, with keys matched
            // to the field names as written, e.g. "mainAxisSpeed". An array of arrays fails here
            // with JsonSyntaxException and falls through to the positional parse.
            result = new Gson().fromJson(jsonResult, new TypeToken<List<DeviceStatus>>(){}.getType());
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
            Log.d("Device Status : ", "MQTT Message 非物件Json, 改用二維陣列反射");

            List<List<String>> resultList;
            try {
                // Second attempt: a JSON array of string arrays, each inner array handled by the
                // positional constructor. Input that neither form accepts is reported as
                // DataFormatInvalidException carrying Gson's message.
                resultList = new Gson().fromJson(jsonResult, Constants.LIST_LIST_STRING_TYPE);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();

                throw new DataFormatInvalidException("JsonSyntaxException: " + e.getMessage());
            }

            // Gson yields null here for a JSON null literal. That case returns an empty list
            // instead of failing.
            if (resultList == null) {
                return new ArrayList<>();
            }

            // The batch is all or nothing. A single row shorter than 20 entries aborts the whole
            // call, and the rows built before it are discarded.
            for (List<String> list : resultList) {
                try {
                    DeviceStatus deviceStatus = new DeviceStatus(list);

                    result.add(deviceStatus);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();

                    throw new DataFormatInvalidException("IndexOutOfBoundsException: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Group by status and sort in this group
     *
     * @param jsonResult MQTT message
     * @return Map grouped by status and sorted
     */
    public static Map<String, List<DeviceStatus>> groupByStatus(String jsonResult) throws DataFormatInvalidException {
        List<DeviceStatus> deviceStatusList;

        // Parse failures propagate as DataFormatInvalidException before any grouping happens.
        deviceStatusList = newDeviceStatusList(jsonResult);

        return groupByStatus(deviceStatusList);
    }

    /**
     * Group by status and sort in this group
     *
     * @param deviceStatusList original DataList
     * @return Map grouped by status and sorted
     */
    public static Map<String, List<DeviceStatus>> groupByStatus(List<DeviceStatus> deviceStatusList) {
        // A HashMap keeps no order between status keys. Only the order inside each group's list is
        // defined.
        Map<String, List<DeviceStatus>> result = new HashMap<>();

        if (deviceStatusList != null) {
            // This sorts the caller's list in place, so the list passed in is reordered as a side
            // effect. Because entries are added to their groups in this sorted order, and every
            // entry in a group shares one status string, each group ends up ordered by device
            // name.
            Collections.sort(deviceStatusList);
            for (DeviceStatus deviceStatus : deviceStatusList) {
                // Grouping uses the raw status string, not the parsed rank in compareTo. Statuses
                // such as "" and "abc" both rank as 0 when sorting, yet they form separate groups.
                if (result.containsKey(deviceStatus.status)) {
                    result.get(deviceStatus.status).add(deviceStatus);
                } else {
                    List<DeviceStatus> deviceStatuses = new ArrayList<>();
                    deviceStatuses.add(deviceStatus);

                    result.put(deviceStatus.status, deviceStatuses);
                }
            }
        }

        return result;
    }

    /**
     * Writes 57 values joined by MARSHAL_SPLITTED with no escaping. Field k of this chain is read
     * back from slot k in the String constructor, so reordering or adding a field here requires
     * the same change there.
     */
    public String marshal() {
        return this.datetime + MARSHAL_SPLITTED + this.box + MARSHAL_SPLITTED + this.device + MARSHAL_SPLITTED
                + this.status + MARSHAL_SPLITTED + this.statusDuringSecond + MARSHAL_SPLITTED + this.alarmCode + MARSHAL_SPLITTED
                + this.mainAxisSpeed + MARSHAL_SPLITTED + this.feedRate + MARSHAL_SPLITTED + this.partcount + MARSHAL_SPLITTED
                + this.programName + MARSHAL_SPLITTED + this.powerMilliSeconds + MARSHAL_SPLITTED + this.cutMilliSeconds + MARSHAL_SPLITTED
                + this.operationMilliSeconds + MARSHAL_SPLITTED + this.mainAxisSpeedPercentage + MARSHAL_SPLITTED + this.feedRatePercentage + MARSHAL_SPLITTED
                + this.generalOee + MARSHAL_SPLITTED + this.effectiveOee + MARSHAL_SPLITTED + this.meanSinglePartMilliSecond + MARSHAL_SPLITTED
                + this.maxSinglePartMilliSecond + MARSHAL_SPLITTED + this.minSinglePartMilliSecond + MARSHAL_SPLITTED + this.partId + MARSHAL_SPLITTED
                + this.controllerPathAxesServoNames + MARSHAL_SPLITTED + this.controllerPathPosMachine + MARSHAL_SPLITTED + this.controllerPathFeedrateActual + MARSHAL_SPLITTED
                + this.controllerPathFeedrateUnit + MARSHAL_SPLITTED + this.controllerPathWorkCondition + MARSHAL_SPLITTED + this.controllerPathWorkVolt + MARSHAL_SPLITTED
                + this.controllerPathWorkCurrent + MARSHAL_SPLITTED + this.controllerPathWorkResistance + MARSHAL_SPLITTED + this.controllerPathWorkRateComplete + MARSHAL_SPLITTED
                + this.controllerPathWorkModeDry + MARSHAL_SPLITTED + this.driverMotorFrequencyOutput + MARSHAL_SPLITTED + this.driverMotorCurrentOutput + MARSHAL_SPLITTED
                + this.driverMotorVoltOutput + MARSHAL_SPLITTED + this.driverMotorWaltOutput + MARSHAL_SPLITTED + this.driverMotorTemperature + MARSHAL_SPLITTED
                + this.controllerPathPosDistance + MARSHAL_SPLITTED + this.controllerTimeCycle + MARSHAL_SPLITTED + this.axesSpindleSpeedActual + MARSHAL_SPLITTED
                + this.alarmCodeDetailJsonStr + MARSHAL_SPLITTED + this.axesSpindleCurrentCommand + MARSHAL_SPLITTED + this.controllerProductionSpeed + MARSHAL_SPLITTED
                + this.controllerOperationMode + MARSHAL_SPLITTED + this.controllerMaintainCounter + MARSHAL_SPLITTED + this.controllerLifeCounter + MARSHAL_SPLITTED
                + this.controllerHourCounter + MARSHAL_SPLITTED + this.controllerBreakerCounter + MARSHAL_SPLITTED + this.controllerSlideCurrent + MARSHAL_SPLITTED
                + this.controllerOverloadCounter + MARSHAL_SPLITTED + this.controllerPathPosCartesianNames + MARSHAL_SPLITTED + this.controllerPathPosCuruser + MARSHAL_SPLITTED
                + this.controllerPathPosUnitCartesian + MARSHAL_SPLITTED + this.controllerPathProgramRunno + MARSHAL_SPLITTED + this.controllerPathProgramRowno + MARSHAL_SPLITTED
                + this.controllerPathOutputEst + MARSHAL_SPLITTED + this.controllerPathOutputGo + MARSHAL_SPLITTED + this.controllerPathOutputNg;
    }

    /**
     * No validation happens here, so a malformed line surfaces as the
     * ArrayIndexOutOfBoundsException raised by the constructor.
     */
    public static DeviceStatus unmarshal(String marshaled) {
        return new DeviceStatus(marshaled);
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Any status that matches none of the three codes falls to the offline text. That includes an
     * empty or unknown status.
     */
    public int getStatusTextResourceId() {
        if (Constants.ONLINE_CODE.equals(status)) {
            return R.string.online_text;
        } else if (Constants.IDLE_CODE.equals(status)) {
            return R.string.idle_text;
        } else if (Constants.ALARM_CODE.equals(status)) {
            return R.string.alarm_text;
        } else {
            return R.string.offline_text;
        }
    }

    /**
     * Uses the same branch order as getStatusTextResourceId, so a status always gets the text and
     * the color of one matching state.
     */
    public int getStatusColorRgb() {
        if (Constants.ONLINE_CODE.equals(status)) {
            return Constants.ONLINE_COLOR;
        } else if (Constants.IDLE_CODE.equals(status)) {
            return Constants.IDLE_COLOR;
        } else if (Constants.ALARM_CODE.equals(status)) {
            return Constants.ALARM_COLOR;
        } else {
            return Constants.OFFLINE_COLOR;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty and non-integer text alike, so
     * each of those gives 0. "12.5", for example, also gives 0.
     */
    public int getStatusDuringSecond() {
        try {
            return Integer.parseInt(statusDuringSecond);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setStatusDuringSecond(String statusDuringSecond) {
        this.statusDuringSecond = statusDuringSecond;
    }

    /**
     * Only the exact NO_DATA_CODE text is replaced. Any other value, including an empty one, is
     * returned as stored.
     */
    public String getMainAxisSpeed() {
        if (Constants.NO_DATA_CODE.equals(mainAxisSpeed)) {
            return DEFAULT_VALUE;
        }

        return mainAxisSpeed;
    }

    public String getAlarmCode() {
        if (Constants.NO_DATA_CODE.equals(alarmCode)) {
            return DEFAULT_VALUE;
        }
        return alarmCode;
    }

    /**
     * Parses the stored alarm JSON on every call. A null, empty or "null" value or any parse failure
     * gives an empty list.
     */
    public List<Alarm> getAlarmCodeDetailJsonStr() {
        List<Alarm> list = new ArrayList<>();
        if (alarmCodeDetailJsonStr == null) { return list; }
        try {
            // Any exception from Gson, not only a syntax error, is turned into an empty list
            // below. Callers therefore cannot tell bad JSON from no alarms.
            list = new Gson().fromJson(alarmCodeDetailJsonStr, new TypeToken<List<Alarm>>() {
            }.getType());
        } catch (Exception e) {
            return list;
        }
        return list == null ? new ArrayList<Alarm>() : list;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public void setMainAxisSpeed(String mainAxisSpeed) {
        this.mainAxisSpeed = mainAxisSpeed;
    }

    public String getFeedRate() {
        if (Constants.NO_DATA_CODE.equals(feedRate)) {
            return DEFAULT_VALUE;
        }
        return feedRate;
    }

    public void setFeedRate(String feedRate) {
        this.feedRate = feedRate;
    }

    public String getPartcount() {
        if (Constants.NO_DATA_CODE.equals(partcount)) {
            return DEFAULT_VALUE;
        }
        return partcount;
    }

    public void setPartcount(String partcount) {
        this.partcount = partcount;
    }

    public String getProgramName() {
        // The length test runs before the NO_DATA_CODE test, so any value longer than 7 characters
        // is cut to its first 7 plus "...", e.g. "PROG12345" gives "PROG123...". A value of
        // exactly 7 characters is returned whole.
        if (programName.length() > 7) {
            return programName.substring(0, 7) + "...";
        } else if (Constants.NO_DATA_CODE.equals(programName)) {
            return DEFAULT_VALUE;
        }
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getPowerMilliSeconds() {
        return powerMilliSeconds;
    }

    public void setPowerMilliSeconds(String powerMilliSeconds) {
        this.powerMilliSeconds = powerMilliSeconds;
    }

    public String getCutMilliSeconds() {
        return cutMilliSeconds;
    }

    public void setCutMilliSeconds(String cutMilliSeconds) {
        this.cutMilliSeconds = cutMilliSeconds;
    }

    public String getOperationMilliSeconds() {
        return operationMilliSeconds;
    }

    public void setOperationMilliSeconds(String operationMilliSeconds) {
        this.operationMilliSeconds = operationMilliSeconds;
    }

    public String getMainAxisSpeedPercentage() {
        return mainAxisSpeedPercentage;
    }

    public void setMainAxisSpeedPercentage(String mainAxisSpeedPercentage) {
        this.mainAxisSpeedPercentage = mainAxisSpeedPercentage;
    }

    public String getFeedRatePercentage() {
        return feedRatePercentage;
    }

    public void setFeedRatePercentage(String feedRatePercentage) {
        this.feedRatePercentage = feedRatePercentage;
    }

    public String getMeanSinglePartMilliSecond() {
        return meanSinglePartMilliSecond;
    }

    public void setMeanSinglePartMilliSecond(String meanSinglePartMilliSecond) {
        this.meanSinglePartMilliSecond = meanSinglePartMilliSecond;
    }

    public String getMaxSinglePartMilliSecond() {
        return maxSinglePartMilliSecond;
    }

    public void setMaxSinglePartMilliSecond(String maxSinglePartMilliSecond) {
        this.maxSinglePartMilliSecond = maxSinglePartMilliSecond;
    }

    public String getMinSinglePartMilliSecond() {
        return minSinglePartMilliSecond;
    }

    public void setMinSinglePartMilliSecond(String minSinglePartMilliSecond) {
        this.minSinglePartMilliSecond = minSinglePartMilliSecond;
    }

    /**
     * partId has no NO_DATA_CODE mapping and is returned as stored, which may be the DEFAULT_VALUE
     * set by the positional constructor.
     */
    public String getPartId()             { return partId; }
    public void setPartId(String partId)  { this.partId = partId; }

    public String getControllerPathAxesServoNames()      { return controllerPathAxesServoNames; }
    public String getControllerPathPosMachine()          { return controllerPathPosMachine; }
    public String getControllerPathFeedrateActual()      { return controllerPathFeedrateActual; }
    public String getControllerPathFeedrateUnit()        { return controllerPathFeedrateUnit; }
    public String getControllerPathWorkCondition()       { return controllerPathWorkCondition; }
    public String getControllerPathWorkVolt()            { return controllerPathWorkVolt; }
    public String getControllerPathWorkCurrent()         { return controllerPathWorkCurrent; }
    public String getControllerPathWorkResistance()      { return controllerPathWorkResistance; }
    public String getControllerPathWorkRateComplete()    { return controllerPathWorkRateComplete; }
    public String getControllerPathWorkModeDry()         { return controllerPathWorkModeDry; }
    public String getDriverMotorFrequencyOutput()        { return driverMotorFrequencyOutput; }
    public String getDriverMotorCurrentOutput()          { return driverMotorCurrentOutput; }
    public String getDriverMotorVoltOutput()             { return driverMotorVoltOutput; }
    public String getDriverMotorWaltOutput()             { return driverMotorWaltOutput; }
    public String getDriverMotorTemperature()            { return driverMotorTemperature; }
    public String getControllerPathPosDistance()         { return controllerPathPosDistance; }
    /**
     * A non-numeric or empty value gives DEFAULT_VALUE.
     */
    public String getControllerTimeCycle()               {
        String time = DEFAULT_VALUE;
        try {
            // The value goes to Util.formatMilliseconds as is, with the same true flag used by
            // getPowerTime and the single-part time getters.
            long timeLong = Long.parseLong(controllerTimeCycle);
            time = Util.formatMilliseconds(timeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    public String getAxesSpindleSpeedActual()            { return axesSpindleSpeedActual; }

    /**
     * Seconds are scaled to milliseconds before formatting, so 90 becomes 90000. An unparseable
     * value gives DEFAULT_VALUE. This getter passes false where the other time getters pass true.
     */
    public String getStatusDuringTime() {
        String time = DEFAULT_VALUE;
        try {
            long second = Long.parseLong(statusDuringSecond);
            time = Util.formatMilliseconds(second * Util.MILLISECOND_PER_SECOND, false);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    /**
     * A decimal percentage such as "85.5" fails Integer.parseInt and gives 0, just like empty or
     * non-numeric text.
     */
    public int getMainAxisSpeedPercentageInt() {
        try {
            return Integer.parseInt(mainAxisSpeedPercentage);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rule as getMainAxisSpeedPercentageInt: anything that is not a whole integer string
     * yields 0.
     */
    public int getFeedRatePercentageInt() {
        try {
            return Integer.parseInt(feedRatePercentage);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same DEFAULT_VALUE fallback as the other time getters.
     */
    public String getPowerTime() {
        String time = DEFAULT_VALUE;
        try {
            long powerTimeLong = Long.parseLong(powerMilliSeconds);
            time = Util.formatMilliseconds(powerTimeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    /**
     * The cut, operation and single-part time getters below repeat getPowerTime's pattern, each on
     * its own millisecond field.
     */
    public String getCutTime() {
        String time = DEFAULT_VALUE;
        try {
            long cutTimeLong = Long.parseLong(cutMilliSeconds);
            time = Util.formatMilliseconds(cutTimeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    public String getOperationTime() {
        String time = DEFAULT_VALUE;
        try {
            long operationTimeLong = Long.parseLong(operationMilliSeconds);
            time = Util.formatMilliseconds(operationTimeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    public String getMeanSinglePartTime() {
        String time = DEFAULT_VALUE;
        try {
            long meanTimeLong = Long.parseLong(meanSinglePartMilliSecond);
            time = Util.formatMilliseconds(meanTimeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    public String getMaxSinglePartTime() {
        String time = DEFAULT_VALUE;
        try {
            long maxTimeLong = Long.parseLong(maxSinglePartMilliSecond);
            time = Util.formatMilliseconds(maxTimeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    public String getMinSinglePartTime() {
        String time = DEFAULT_VALUE;
        try {
            long minTimeLong = Long.parseLong(minSinglePartMilliSecond);
            time = Util.formatMilliseconds(minTimeLong, true);
        } catch (NumberFormatException ignored) {}
        return time;
    }

    /**
     * Computed live from the counters as operation time over power time, not read from the stored
     * generalOee text. That gives the same value as getOperationOee. For example, operation 4500
     * and power 6000 give 75.0.
     */
    public float getGeneralOee() {
        float result = 0;
        try {
            result = (float) calculateOee(operationMilliSeconds);
        } catch (NumberFormatException ignored) {}
        return result;
    }

    /**
     * Cut time over power time as a percentage, e.g. cut 3000 and power 6000 give 50.0. Power of
     * zero or less gives 0, and unparseable text in either counter is caught here, also giving 0.
     */
    public float getEffectOee() {
        float result = 0;
        try {
            result = (float) calculateOee(cutMilliSeconds);
        } catch (NumberFormatException ignored) {}
        return result;
    }

    public float getOperationOee() {
        float result = 0;
        try {
            result = (float) calculateOee(operationMilliSeconds);
        } catch (NumberFormatException ignored) {}
        return result;
    }

    /**
     * Divides powerMilliSeconds by itself, so any positive power value yields exactly 100. Zero,
     * negative or unparseable power yields 0.
     */
    public float getPowerOee() {
        float result = 0;
        try {
            result = (float) calculateOee(powerMilliSeconds);
        } catch (NumberFormatException ignored) {}
        return result;
    }

    /**
     * Unlike getGeneralOee, this formats the stored generalOee text supplied with the data rather
     * than computing from the counters. The two results can therefore differ.
     */
    public String getGeneralOeeString() {
        return getOeeResult(generalOee);
    }

    public String getEffectOeeString() {
        return getOeeResult(effectiveOee);
    }

    /**
     * Accepts only values from 0 to 100 inclusive. Text outside that range, and unparseable text,
     * gives DEFAULT_VALUE. For example, "87.456" gives "87.46%", "5" gives "5.00%" and "120" gives
     * DEFAULT_VALUE.
     */
    private String getOeeResult(String generalOee) {
        String result = DEFAULT_VALUE;

        if (generalOee.isEmpty()) {
            return result;
        }

        try {
            double resultDouble = Double.parseDouble(generalOee);
            if (resultDouble < 0 || resultDouble > 100) {
                return DEFAULT_VALUE;
            } else {
                // String.format uses the default locale, so the decimal separator follows the
                // device locale; "87.46%" may appear as "87,46%". The minimum width of 2 never
                // pads here, because two decimals already make at least four characters.
                result = String.format("%2.2f%%", resultDouble);
            }
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

    /**
     * Power time is always the denominator and is parsed first. A NumberFormatException from
     * either parse propagates to the getter, which returns 0.
     */
    private double calculateOee(String numerator) throws NumberFormatException {
        long denominatorLong = Long.parseLong(powerMilliSeconds);
        long numeratorLong = Long.parseLong(numerator);
        if (denominatorLong > 0) {
            // Multiplying by 100d turns the product into a double before the division. This avoids
            // long overflow and integer truncation, so 1 over 3 gives 33.33... rather than 0.
            return (numeratorLong * 100d) / denominatorLong;
        } else {
            return 0;
        }
    }

    /**
     * Orders by status rank, highest first, then by device name ascending. With the rank swap,
     * statuses 11, 12, 13 and 14 sort as 13, 12, 11, 14. A status that is not an integer ranks
     * as 0.
     */
    @Override
    public int compareTo(DeviceStatus deviceStatus) {
        int thisStatus = 0;
        int targetStatus = 0;
        try { thisStatus = Integer.parseInt(this.status); } catch (NumberFormatException ignored) {}
        try { targetStatus = Integer.parseInt(deviceStatus.status); } catch (NumberFormatException ignored) {}

        // Both sides go through the same rank swap before being compared, so the swapped ranks are
        // compared consistently with each other.
        thisStatus = exchangeAlarmAndChangeLine(thisStatus);
        targetStatus = exchangeAlarmAndChangeLine(targetStatus);

        if (thisStatus == targetStatus) {
            // status 相同，比較 machine name
            return this.device.compareTo(deviceStatus.device);
        } else {
            // status 不同，比較 機器狀態
            return targetStatus - thisStatus;
        }
    }

    /**
     * Sort rank of a status: 13 (alarm) becomes 14, 14 (change line) becomes 10.
     */
    private int exchangeAlarmAndChangeLine(int status) {
        if(status == 13) {
            return 14;
        } else if (status == 14) {
            return 10;
        }
        return status;
    }
}
