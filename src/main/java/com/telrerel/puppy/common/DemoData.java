/*
 * Holds fixed demo login data and canned JSON payloads, and builds OEE utilization payloads
 * whenever they are asked for. DEVICE_ID is the key the rest shares: DEVICE_STATUS and
 * LOGIN_SUCCESS_STRING splice its entries in by index when the class loads, and the three
 * utilization getters loop over it to emit one or more rows per device. Each getter writes the
 * same envelope, an object with number 0 whose data object carries id, type, version, a header
 * mapping column names to row positions, and a data array of rows made by the private helpers.
 * Dated rows come from Calendar relative to the current time and some values come from
 * Math.random, so two calls can return different text. Every member is static and no call order is
 * needed.
 */
package com.telrerel.puppy.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has only static members and no instance state, so callers use it through the class name and
 * never construct it.
 */
public class DemoData
{
    /**
     * ID and PWD are paired by index: isDemoAccount accepts an account only when both values sit
     * at the same position. The loop there runs to ID.length and indexes PWD with the same i, so
     * PWD must be at least as long as ID or a lookup past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[]    ID                  = { "demo", "demo6", "user", "user6" };
    public final static String[]    PWD                 = { "demo", "demo6", "user", "user6" };

    /**
     * Order and length matter here: DEVICE_STATUS and LOGIN_SUCCESS_STRING read indices 0 through
     * 8 while the class initializes, so a shorter array makes class loading fail. The utilization
     * getters iterate over every entry, so adding a device adds rows to those payloads without
     * other changes.
     */
    public final static String[]    DEVICE_ID           = { "MA-1561", "MA-1562", "MA-1563", "MA-1564", "MA-1565", "MA-1566", "MA-1567", "MA-1568", "MA-1569" };
    /**
     * Matched to DEVICE_ID by index; LOGIN_SUCCESS_STRING pairs DEVICE_ID[i] with DEVICE_NAME[i]
     * for each machine entry.
     */
    public final static String[]    DEVICE_NAME         = { "MA1561", "MA1562", "MA1563", "MA1564", "MA1565", "MA1566", "MA1567", "MA1568", "MA1569" };
    /**
     * The payloads in this class write the literal "DEMO" themselves rather than reading this
     * constant, so changing it does not change their id, servicePath or platformId fields.
     */
    public final static String      PLATFORM            = "DEMO";

    /**
     * A JSON array of 16 records, each tying a workId and a toolNumber, given as a string, to a
     * machineId, plus two integer millisecond figures. The machine ids are typed out as literals
     * and not read from DEVICE_ID, so renaming a device leaves these records as they are.
     */
    public final static String      TOOL_USED_DATA      = "[" +
                                                            "{\"workId\":\"O15031001\", \"toolNumber\":\"1\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1262410, \"averageMillisecond\":2162410}," +
                                                            "{\"workId\":\"O15031001\", \"toolNumber\":\"4\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1112410, \"averageMillisecond\":2333410}," +
                                                            "{\"workId\":\"O15031001\", \"toolNumber\":\"4\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1342410, \"averageMillisecond\":2235410}," +
                                                            "{\"workId\":\"O15031001\", \"toolNumber\":\"7\", \"machineId\":\"MA-1564\", \"accumulativeMillisecond\":1142410, \"averageMillisecond\":2235410}," +
                                                            "{\"workId\":\"O15031002\", \"toolNumber\":\"30\", \"machineId\":\"MA-1565\", \"accumulativeMillisecond\":1848410, \"averageMillisecond\":3742410}," +
                                                            "{\"workId\":\"O15031002\", \"toolNumber\":\"41\", \"machineId\":\"MA-1565\", \"accumulativeMillisecond\":1704410, \"averageMillisecond\":3584410}," +
                                                            "{\"workId\":\"O15031002\", \"toolNumber\":\"42\", \"machineId\":\"MA-1565\", \"accumulativeMillisecond\":1832410, \"averageMillisecond\":3664410}," +
                                                            "{\"workId\":\"O15032538\", \"toolNumber\":\"7\", \"machineId\":\"MA-1562\", \"accumulativeMillisecond\":1502410, \"averageMillisecond\":2589410}," +
                                                            "{\"workId\":\"O15032538\", \"toolNumber\":\"11\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1491410, \"averageMillisecond\":2632410}," +
                                                            "{\"workId\":\"O15032538\", \"toolNumber\":\"25\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1539410, \"averageMillisecond\":2502410}," +
                                                            "{\"workId\":\"O15032539\", \"toolNumber\":\"3\", \"machineId\":\"MA-1563\", \"accumulativeMillisecond\":1262410, \"averageMillisecond\":2672410}," +
                                                            "{\"workId\":\"O15032539\", \"toolNumber\":\"34\", \"machineId\":\"MA-1566\", \"accumulativeMillisecond\":1382410, \"averageMillisecond\":2632410}," +
                                                            "{\"workId\":\"O15032539\", \"toolNumber\":\"74\", \"machineId\":\"MA-1566\", \"accumulativeMillisecond\":1152410, \"averageMillisecond\":2778410}," +
                                                            "{\"workId\":\"O15032540\", \"toolNumber\":\"12\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1262410, \"averageMillisecond\":1776410}," +
                                                            "{\"workId\":\"O15032540\", \"toolNumber\":\"15\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1212410, \"averageMillisecond\":2087410}," +
                                                            "{\"workId\":\"O15032540\", \"toolNumber\":\"28\", \"machineId\":\"MA-1561\", \"accumulativeMillisecond\":1302410, \"averageMillisecond\":1770410}" +
                                                            "]";

    /**
     * A JSON array of five product ids; each of the five also appears as a productId value in
     * WORK_DATA.
     */
    public final static String      PRODUCT_ID_FOR_TOOL = "[\"P1503017\",\"P1503042\",\"P1503065\",\"P1503074\",\"P1503081\"]";

    /**
     * A JSON array of 15 records, all for machine MA-1561, each carrying minute totals as unquoted
     * numbers, start and end stamps as digit strings, and a macroIdleMinuteMap keyed M1 to M9 plus
     * M999. In the record with idleMinute 95.95663, operationMinute and cutMinute are 0,
     * totalMinute is also 95.95663, and the whole amount sits under M2.
     */
    public final static String      WORK_DATA           = "[" +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150501\",\"productId\":\"P1503017\",\"workId\":\"O15031002\",\"powerMinute\":551.00000,\"operationMinute\":530.75173,\"cutMinute\":476.50693,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508044800331763\",\"endTimestamp\":\"20150508062359892521\",\"totalMinute\":95.97602,\"standardMinute\":9.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alex\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":9}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150506\",\"productId\":\"P1503017\",\"workId\":\"O15031003\",\"powerMinute\":1094.00000,\"operationMinute\":492.61360,\"cutMinute\":437.69227,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508062401155738\",\"endTimestamp\":\"20150508075959714935\",\"totalMinute\":95.97265,\"standardMinute\":6.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alex\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":15}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150507\",\"productId\":\"P1503017\",\"workId\":\"O15031004\",\"powerMinute\":1440.00000,\"operationMinute\":43.02907,\"cutMinute\":33.58347,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508080001734050\",\"endTimestamp\":\"20150508093559996748\",\"totalMinute\":95.97103,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Alex\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150508\",\"productId\":\"P1503042\",\"workId\":\"O15032538\",\"powerMinute\":1440.00000,\"operationMinute\":1123.68720,\"cutMinute\":686.05013,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508093602032865\",\"endTimestamp\":\"20150508111158215444\",\"totalMinute\":95.93638,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Brian\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150509\",\"productId\":\"P1503042\",\"workId\":\"O15032539\",\"powerMinute\":1440.00000,\"operationMinute\":1437.26960,\"cutMinute\":870.79173,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508111200239559\",\"endTimestamp\":\"20150508124759446311\",\"totalMinute\":95.98678,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Brian\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":22}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150510\",\"productId\":\"P1503042\",\"workId\":\"O15032540\",\"powerMinute\":1440.00000,\"operationMinute\":1430.33387,\"cutMinute\":867.35520,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508124801472427\",\"endTimestamp\":\"20150508142359054503\",\"totalMinute\":95.95970,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Brian\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":20}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150511\",\"productId\":\"P1503065\",\"workId\":\"O15033831\",\"powerMinute\":1439.00000,\"operationMinute\":1434.66880,\"cutMinute\":870.20693,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508142401086619\",\"endTimestamp\":\"20150508155958026242\",\"totalMinute\":95.94900,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Chris\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":23}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150512\",\"productId\":\"P1503065\",\"workId\":\"O15033832\",\"powerMinute\":1439.00000,\"operationMinute\":1261.93360,\"cutMinute\":764.21707,\"idleMinute\":0.00000,\"startTimestamp\":\"20150508160000062358\",\"endTimestamp\":\"20150508173558820084\",\"totalMinute\":95.97930,\"standardMinute\":5.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Chris\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":19}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150513\",\"productId\":\"P1503065\",\"workId\":\"O15033833\",\"powerMinute\":1440.00000,\"operationMinute\":29.32960,\"cutMinute\":8.68613,\"idleMinute\":70.10537,\"startTimestamp\":\"20150508173600844200\",\"endTimestamp\":\"20150508191158959890\",\"totalMinute\":95.96858,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Chris\",\"macroIdleMinuteMap\":{\"M1\":5.20000, \"M2\":4.7710537, \"M3\":55.70000, \"M4\":0.00000, \"M5\":2.980000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":4.430000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":3}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150514\",\"productId\":\"P1503074\",\"workId\":\"O15034435\",\"powerMinute\":1440.00000,\"operationMinute\":60.65467,\"cutMinute\":51.09387,\"idleMinute\":0.0,\"startTimestamp\":\"20150508191200992006\",\"endTimestamp\":\"20150508204759034691\",\"totalMinute\":95.96737,\"standardMinute\":6.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dylan\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":14}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150515\",\"productId\":\"P1503074\",\"workId\":\"O15034436\",\"powerMinute\":1440.00000,\"operationMinute\":925.13013,\"cutMinute\":793.26693,\"idleMinute\":0.0,\"startTimestamp\":\"20150508204801064807\",\"endTimestamp\":\"20150508222359827534\",\"totalMinute\":95.97938,\"standardMinute\":4.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dylan\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.0, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":23}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150516\",\"productId\":\"P1503074\",\"workId\":\"O15034437\",\"powerMinute\":1440.00000,\"operationMinute\":0.00000,\"cutMinute\":0.00000,\"idleMinute\":95.95663,\"startTimestamp\":\"20150508222401848650\",\"endTimestamp\":\"20150508235959246298\",\"totalMinute\":95.95663,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Dylan\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":95.95663, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":0}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150517\",\"productId\":\"P1503081\",\"workId\":\"O15035444\",\"powerMinute\":1440.00000,\"operationMinute\":0.00000,\"cutMinute\":0.00000,\"idleMinute\":0.0,\"startTimestamp\":\"20150509000001270414\",\"endTimestamp\":\"20150509013559158090\",\"totalMinute\":95.96480,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Ethan\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":13}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150518\",\"productId\":\"P1503081\",\"workId\":\"O15035445\",\"powerMinute\":668.00000,\"operationMinute\":39.57200,\"cutMinute\":34.57253,\"idleMinute\":0.0,\"startTimestamp\":\"20150509013601182206\",\"endTimestamp\":\"20150509031159653916\",\"totalMinute\":95.97452,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Ethan\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":11}," +
                                                            "{\"machineId\":\"MA-1561\",\"date\":\"20150519\",\"productId\":\"P1503081\",\"workId\":\"O15035446\",\"powerMinute\":1440.00000,\"operationMinute\":363.68480,\"cutMinute\":343.81360,\"idleMinute\":0.0,\"startTimestamp\":\"20150509031201662031\",\"endTimestamp\":\"20150509044758857668\",\"totalMinute\":95.95325,\"standardMinute\":7.0,\"operationDepartment\":\"ST-01\",\"operationDevice\":\"MA-1561\",\"operationStep\":\"OP-1\",\"editPerson\":\"Ethan\",\"macroIdleMinuteMap\":{\"M1\":0.00000, \"M2\":0.00000, \"M3\":0.00000, \"M4\":0.00000, \"M5\":0.00000, \"M6\":0.00000, \"M7\":0.00000, \"M8\":0.00000, \"M9\":0.00000, \"M999\":0.00000 },\"realPart\":13}" +
                                                            "]";

    /**
     * A single JSON object, not an array. idleMinute 274.0 is powerMinute 1440.0 minus
     * operationMinute 1166.0. The breakdown values from setTime through machineReady add to the
     * same total: 209.3 + 21.7 + 21.1 + 5.7 + 5.8 + 10.4 = 274.0.
     */
    public final static String      MACHINE_IDLE_DATA   = "{\"mnachineId\":\"\u6c81\u8521\",\"startDate\":\"\u6c81\u8521\",\"endDate\":\"\u6c81\u8521\",\"powerMinute\":1440.0,\"operationMinute\":1166.0,\"cutMinute\":1008.6,\"idleMinute\":274.0,\"totalMinute\":1440.0," +
                                                            "\"setTime\":209.3,\"changeTool\":21.7,\"pieceMeasure\":21.1,\"waitRepair\":0.0,\"waiMaterial\":0.0," +
                                                            "\"waitTool\":0.0,\"waitPersonSet\":5.7,\"waitAgentTest\":0.0,\"cleanMachine\":5.8,\"machineReady\":10.4}";

    /**
     * A JSON array of nine positional rows, one for each DEVICE_ID index in order, with the device
     * id spliced in at position 2, so the rows follow any edit to DEVICE_ID. Values are strings
     * even when numeric. The row for DEVICE_ID[5] has "0" at position 3 and "B" in most later
     * fields, where the other rows hold numbers.
     */
    public final static String      DEVICE_STATUS       = "[[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[0] + "\",\"11\",\"\\\"-1\\\"\",\"11\",\"11,10015\",\"0\",\"0,8603\",\"-1\",\"-1,34881800\",\"1800\",\"2133\",\"5817\",\"O6011\",\"47681860000\",\"38000370368\",\"41356035504\",\"28\",\"90\",\"0.79231\",\"0.67698\",'41356035504',\"41356035504\",\"41356035504\",\"P0001\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[1] + "\",\"13\",\"\\\"-1\\\"\",\"13\",\"13,115\",\"0\",\"0,8603\",\"1001\",\"-1,3488\",\"0\",\"0\",\"1239\",\"O6023\",\"55681860000\",\"32000360368\",\"45356025504\",\"0\",\"0\",\"0.29431\",\"0.24698\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[2] + "\",\"12\",\"\\\"-1\\\"\",\"12\",\"12,695\",\"0\",\"0,8603\",\"-1\",\"-1,3488\",\"0\",\"0\",\"1989\",\"O5037\",\"55681860000\",\"40000360368\",\"46536035504\",\"0\",\"0\",\"0.68114\",\"0.61989\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[3] + "\",\"11\",\"\\\"-1\\\"\",\"11\",\"11,310\",\"0\",\"0,8603\",\"-1\",\"-1,3488\",\"2775\",\"4405\",\"11774\",\"O7007\",\"89681860000\",\"72000320368\",\"85355975504\",\"28\",\"90\",\"0.82031\",\"0.74498\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[4] + "\",\"11\",\"\\\"-1\\\"\",\"11\",\"11,5310\",\"0\",\"0,8603\",\"-1\",\"-1,3488\",\"2775\",\"4405\",\"11584\",\"O7071\",\"89561860000\",\"76000320368\",\"83355975504\",\"28\",\"90\",\"0.79541\",\"0.69619\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[5] + "\",\"0\",\"B\",\"B\",\"B,B\",\"B\",\"B,B\",\"B\",\"B,B\",\"B\",\"B\",\"B\",\"B\",\"B\",\"B\",\"B\",\"B\",\"B\",\"0.0\",\"0.0\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[6] + "\",\"13\",\"\\\"-1\\\"\",\"13\",\"13,315\",\"0\",\"0,8603\",\"1003\",\"-1,3488\",\"0\",\"0\",\"1239\",\"O6024\",\"60681860000\",\"38000360368\",\"47356025504\",\"0\",\"0\",\"0.23231\",\"0.11698\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[7] + "\",\"11\",\"\\\"-1\\\"\",\"11\",\"11,10015\",\"0\",\"0,8603\",\"-1\",\"-1,34881800\",\"1800\",\"2133\",\"5744\",\"O6011\",\"44581860000\",\"37000370368\",\"41686035504\",\"28\",\"90\",\"0.81114\",\"0.75989\"],"
                                                            + "[\"2015/05/08 13:09:27\",\"IntraD01\",\""+ DEVICE_ID[8] + "\",\"13\",\"\\\"-1\\\"\",\"11\",\"11,5\",\"0\",\"0,8603\",\"1001\",\"-1,34881800\",\"0\",\"0\",\"5324\",\"O6011\",\"35681860000\",\"20000360368\",\"28356025504\",\"0\",\"0\",\"0.46448\",\"0.40127\"]]";

    /**
     * A canned login reply: number 0 and a data array holding one platform object with id,
     * servicePath and each machine's platformId set to "DEMO". The machines list has nine entries
     * built from DEVICE_ID and DEVICE_NAME at indices 0 to 8. Each property value is a JSON object
     * encoded as an escaped string, with keys "1" and "2", so a reader must parse it a second time
     * to get those keys.
     */
    public final static String      LOGIN_SUCCESS_STRING= "{" +
                                                            "\"number\": 0," +
                                                            "\"data\": [" +
                                                                "{" +
                                                                    "\"id\": \"DEMO\"," +
                                                                    "\"name\": \"Demo\"," +
                                                                    "\"description\": \"For Demo\"," +
                                                                    "\"cusId\": \"demo\"," +
                                                                    "\"publicIp\": \"\"," +
                                                                    "\"publicPort\": \"\"," +
                                                                    "\"privateIp\": \"\"," +
                                                                    "\"privatePort\": \"\"," +
                                                                    "\"servicePath\": \"DEMO\"," +
                                                                    "\"status\": \"\"," +
                                                                    "\"machines\": [" +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[0] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[0] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"MAKINO_EDM_MEL\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[1] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[1] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"JL_GRINDER_H\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[2] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[2] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"MAKINO_EDM_MEL\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[3] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[3] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"SODICK_EDM_MC\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                           "\"id\": \""+ DEVICE_ID[4] + "\","+
                                                                            "\"name\": \""+ DEVICE_NAME[4] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"HEXAGON_CMM_DMIS\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[5] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[5] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"HEXAGON_CMM_DMIS\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[6] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[6] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"MAKINO_EDM_MEL\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[7] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[7] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"MAKINO_CNC_FOCAS\\\"}\"" +
                                                                        "}," +
                                                                        "{" +
                                                                            "\"id\": \""+ DEVICE_ID[8] + "\"," +
                                                                            "\"name\": \""+ DEVICE_NAME[8] + "\"," +
                                                                            "\"platformId\": \"DEMO\"," +
                                                                            "\"property\":\"{\\\"1\\\":\\\"Zone Demo\\\", \\\"2\\\":\\\"SODICK_EDM_MC\\\"}\"" +
                                                                        "}" +
                                                                    "]," +
                                                                    "\"createBy\": \"admin\"," +
                                                                    "\"createTime\": \"Apr 17, 2015 12:00:00 AM\"," +
                                                                    "\"modifyBy\": \"admin\"," +
                                                                    "\"modifyTime\": \"Apr 23, 2015 3:48:56 PM\"" +
                                                                "}" +
                                                            "]" +
                                                        "}";


    /**
     * Returns true only when acc and pwd match, by case-sensitive String.equals, the entries at
     * the same index of ID and PWD. For example, account "user" with password "user" matches at
     * index 2, while "demo" with "user" finds no index where both agree and returns false.
     */
    public static final boolean isDemoAccount(String acc, String pwd)
    {
        boolean result = false;
        // Stops at the first index where both match. A duplicate ID entry with a different
        // password is still tried on later passes, because a failed password check does not end
        // the loop.
        for (int i = 0; i < ID.length; i++)
        {
            // acc.equals is called on every pass, so a null acc throws NullPointerException. pwd
            // is read only after acc has matched an entry, so a null pwd throws only for a known
            // account name.
            if (acc.equals(ID[i]) && pwd.equals(PWD[i]))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Builds the daily payload: one row per device for each of the 31 days that end today, so nine
     * devices give 279 rows. Each row comes from utilizationData, and the random OEE values inside
     * it differ on every call.
     */
    public final static String getUtilizationDailyData()
    {
        StringBuilder result = new StringBuilder();
        // The header maps each column name to its position in a row; positions 0 to 10 here line
        // up with the 11 values that utilizationData emits in that order. A client reading this
        // payload finds columns by these numbers, so reordering the row builder requires changing
        // this map as well.
        result.append("{\"number\": 0,")
                .append("\"data\": {")
                .append("\"id\": \"DEMO\",")
                .append("\"type\": \"puppy_daily_oee\",")
                .append("\"version\": \"1.0\",")
                .append("\"header\": {")
                .append("\"device\": 0,")
                .append("\"date\": 1,")
                .append("\"powerMinute\": 2,")
                .append("\"operationMinute\": 3,")
                .append("\"cutMinute\": 4,")
                .append("\"noworkMinute\": 5,")
                .append("\"partcount\": 6,")
                .append("\"oeeGenByPower\": 7,")
                .append("\"oeeEffByPower\": 8,")
                .append("\"oeeGenByDay\": 9,")
                .append("\"oeeEffByDay\": 10},")
                .append("\"data\": [");
        // flag is empty before the first row and a comma after it, so rows are joined with commas
        // and no comma leads or trails; with no devices the array stays "[]".
        String flag = "";
        for( String id : DEVICE_ID )
        {
            // The day list is rebuilt for each device from the current clock. If midnight passes
            // during the loop, later devices get a window shifted by one day.
            List<String> date = get31Days();
            for( String t : date )
            {
                result.append(flag);
                flag = ",";
                result.append(utilizationData(id, t));
            }
        }
        // Closes the row array, then the inner data object, then the outer object, in the reverse
        // of the order they were opened above.
        result.append("]}}");
        return result.toString();
    }

    /**
     * Builds the monthly payload: one row per device for each of the 12 months ending with the
     * current one, so nine devices give 108 rows. It uses the same row builder as the daily
     * payload, with a yyyyMM string in the date position.
     */
    public final static String getUtilizationMonthlyData()
    {
        StringBuilder result = new StringBuilder();
        // The type string puppy_monthly_oee is what tells this payload apart from the daily one;
        // the rest of the envelope has the same shape.
        result.append("{\"number\": 0,")
                .append("\"data\": {")
                .append("\"id\": \"DEMO\",")
                .append("\"type\": \"puppy_monthly_oee\",")
                .append("\"version\": \"1.0\",")
                .append("\"header\": {")
                .append("\"device\": 0,")
                .append("\"date\": 1,")
                .append("\"powerMinute\": 2,")
                .append("\"operationMinute\": 3,")
                .append("\"cutMinute\": 4,")
                .append("\"noworkMinute\": 5,")
                .append("\"partcount\": 6,")
                .append("\"oeeGenByPower\": 7,")
                .append("\"oeeEffByPower\": 8},")
                .append("\"data\": [");
        // Same separator scheme as the daily builder: no comma before the first row and one before
        // each row after it.
        String flag = "";
        for( String id : DEVICE_ID )
        {
            // As in the daily builder, the month list is recomputed for each device from the
            // current clock.
            List<String> date = get12Months();
            for( String t : date )
            {
                result.append(flag);
                flag = ",";
                result.append(utilizationData(id, t));
            }
        }
        result.append("]}}");
        return result.toString();
    }

    /**
     * Builds the invalid-time payload: exactly one row per device with no date column, so nine
     * devices give nine rows. The row values come from invalidOeeData, and the random ones change
     * on every call.
     */
    public final static String getUtilizationInvalidData()
    {
        StringBuilder result = new StringBuilder();
        // Header positions 2, 4, 6 and 8 are offlineMinute, onlineMinute, idleMinute and
        // alarmMinute; these are the positions where invalidOeeData places its random values.
        result.append("{\"number\": 0,")
                .append("\"data\": {")
                .append("\"id\": \"DEMO\",")
                .append("\"type\": \"puppy_invalid_oee\",")
                .append("\"version\": \"1.0\",")
                .append("\"header\": {")
                .append("\"device\": 0,")
                .append("\"offline\": 1,")
                .append("\"offlineMinute\": 2,")
                .append("\"online\": 3,")
                .append("\"onlineMinute\": 4,")
                .append("\"idle\": 5,")
                .append("\"idleMinute\": 6,")
                .append("\"alarm\": 7,")
                .append("\"alarmMinute\": 8,")
                .append("\"changeline\": 9,")
                .append("\"changelineMinute\": 10,")
                .append("\"workShiftOffline\": 11,")
                .append("\"workShiftOnline\": 12,")
                .append("\"workShiftIdle\": 13,")
                .append("\"workShiftAlarm\": 14},")
                .append("\"data\": [");
        // Same separator scheme as the other builders, applied once per device because this
        // payload has no inner date loop.
        String flag = "";
        for( String id : DEVICE_ID )
        {
            result.append(flag);
            flag = ",";
            result.append(invalidOeeData(id));
        }
        result.append("]}}");
        return result.toString();
    }

    /**
     * Returns 31 yyyyMMdd strings in ascending order, starting 30 days before today and ending
     * with today. Calendar.add carries over month and year boundaries, so the window can span the
     * turn of a month or a year.
     */
    private static List<String> get31Days()
    {
        // getInstance reads the current time in the JVM's default time zone, so which day counts
        // as "today" depends on that setting.
        Calendar c = Calendar.getInstance();
        // Going back 30 days and then producing 31 entries, stepping forward one day after each,
        // makes the last entry fall on today.
        c.add(Calendar.DAY_OF_MONTH, -30);
        ArrayList<String> result = new ArrayList<String>();
        for( int i=0; i<31; i++ )
        {
            String year     = String.format("%04d", c.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added; January comes back as 0 and is written
            // as "01".
            String month    = String.format("%02d", c.get(Calendar.MONTH) + 1);
            String day      = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
            // Zero padding fixes the width at 8 characters for four-digit years, so sorting the
            // strings as text also sorts them by date.
            result.add(year + month + day);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * Returns 12 yyyyMM strings in ascending order, from 11 months before the current month
     * through the current month itself.
     */
    private static List<String> get12Months()
    {
        Calendar c = Calendar.getInstance();
        // add(MONTH) may clamp the day of the month, for example the 31st in a 30-day month, but
        // only year and month are read below, so the result is not affected.
        c.add(Calendar.MONTH, -11);
        ArrayList<String> result = new ArrayList<String>();
        for( int i=0; i<12; i++ )
        {
            String year     = String.format("%04d", c.get(Calendar.YEAR));
            String month    = String.format("%02d", c.get(Calendar.MONTH) + 1);
            // Six characters: a four-digit year followed by a two-digit month, padded as in
            // get31Days.
            result.add(year + month);
            c.add(Calendar.MONTH, 1);
        }
        return result;
    }

    /**
     * Builds one row as a JSON array of 11 quoted strings: device id, date, then fixed minute
     * values and part count, two random values, and two fixed trailing values. Numbers are written
     * as strings, so a consumer must parse them. The random values at positions 7 and 8 fall in
     * [0.65, 1.0): for Math.random() returning 0.5, (65.0 + 17.5) / 100 gives "0.825".
     */
    private final static String utilizationData(String id, String date)
    {
        return "[\"" + id + "\"" +
                ",\"" + date + "\"" +
                ",\"" + "188.71667" + "\"" +
                ",\"" + "0.5" + "\"" +
                ",\"" + "0.5" + "\"" +
                ",\"" + "186.71933" + "\"" +
                ",\"" + "0" + "\"" +
                ",\"" + ((65.0 + Math.random() * 35) / 100) + "\"" +
                ",\"" + ((65.0 + Math.random() * 35) / 100) + "\"" +
                ",\"" + "3.4722222222222224E-4" + "\"" +
                ",\"" + "3.4722222222222224E-4" + "\"]";
    }

    /**
     * Builds one invalid-time row as a JSON array of quoted strings: the device id, then
     * alternating "0.0" counts and random minute values, followed by "0.0" and five empty strings.
     * The random minutes are in [0, 10) at positions 2, 6 and 8 and in [0, 80) at position 4,
     * written with Double.toString precision.
     */
    private final static String invalidOeeData(String id)
    {
        return "[\"" + id + "\"" +
                ",\"" + 0.0 + "\"" +
                ",\"" + Math.random() * 10 + "\"" +
                ",\"" + 0.0 + "\"" +
                ",\"" + Math.random() * 80 + "\"" +
                ",\"" + 0.0 + "\"" +
                ",\"" + Math.random() * 10 + "\"" +
                ",\"" + 0.0 + "\"" +
                ",\"" + Math.random() * 10 + "\"" +
                ",\"" + 0.0 + "\"" +
                ",\"" + 0.0 + "\"" +
                ",\"" + "" + "\"" +
                ",\"" + "" + "\"" +
                ",\"" + "" + "\"" +
                ",\"" + "" + "\"" +
                ",\"" + "" + "\"]";
    }

}
