/*
 * Holds the app-wide string keys, codes, defaults, colors, server paths and chart formatters that
 * other classes share. None of it has state beyond the objects built at class load: the
 * ServCustURL instance, the Gson type and the two formatters. Data written under one of these
 * strings can be found only by the same string value, so changing a value splits old and new data.
 */
package com.telrerel.puppy.common;

import android.graphics.Color;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Constants {
    /**
     * Message key strings grouped apart from the dotted broadcast names below.
     */
    public static final String MACHINE_STATUS_JSON_MATRIX_MSG = "device_status_msg";
    public static final String MACHINE_IP_TABLE_JSON_MSG = "machine_ip_table_msg";
    public static final String DEVICE_STATUS_NAME_MSG = "device_status_name_msg";
    public static final String DEVICE_STATUS_BRAND_MSG = "device_status_brand_msg";
    public static final String WORK_DETAIL_TYPE_MSG = "work_detail_type";
    public static final String PRODUCT_WORK_MSG = "product_work_msg";
    public static final String MOLD_INFO_MSG = "mold_info_msg";
    public static final String MOLD_INFO_DETAIL_MSG = "mold_info_detail_msg";
    public static final String MOLD_TRACE = "mold_trace";

    /**
     * Broadcast names carry the app package as a dotted prefix, and each pairs with a *_MSG key
     * for its payload.
     */
    public static final String MACHINE_STATUS_BROADCAST = "com.telrerel.puppy.machine_status";
    public static final String MACHINE_IP_TABLE_BROADCAST = "com.telrerel.puppy.machine_ip_table";
    public static final String PLATFORM_NAME_CHANGE_BROADCAST = "com.telrerel.puppy.change_platform_name";

    public static final String LOG_OUT_BROADCAST = "com.telrerel.puppy.log_out";

    public static final String MACHINE_IP_UPDATE_RESULT_BROADCAST = "com.telrerel.puppy.machine_ip_change_result";
    public static final String MACHINE_IP_UPDATE_RESULT_MSG = "machine_ip_table_update_result_msg";

    public static final String MACRO_CODE_BROADCAST = "com.telrerel.puppy.macro_code";
    public static final String MACRO_CODE_MSG = "macro_code_msg";
    public static final String MACRO_CODE_UPDATE_RESULT_BROADCAST = "com.telrerel.puppy.macro_code_change_result";
    public static final String MACRO_CODE_UPDATE_RESULT_MSG = "macho_code_update_result_msg";

    public static final String WORK_DETAIL_IDLE_TYPE = "workidle";
    public static final String WORK_DETAIL_QUERY_TYPE = "workquery";

    /**
     * APP_ID_MOLD_TRACE has the same value as MOLD_TRACE, so the two cannot be told apart when
     * compared by value.
     */
    public static final String APP_ID_MACHINE_IDLE = "machine_idle";
    public static final String APP_ID_WORK_IDLE = "work_idle";
    public static final String APP_ID_WORK_QUERY = "work_query";
    public static final String APP_ID_MOLD_STATISTICS = "mold_statistics";
    public static final String APP_ID_MOLD_TRACE = "mold_trace";
    public static final String APP_ID_UTILIZATION = "utilization";
    public static final String APP_ID_MONITOR = "monitor";
    public static final String APP_ID_TOOL_USED = "tool_used";

    /**
     * Status codes are compared as strings, not numbers.
     */
    public static final String NO_DATA_CODE = "B";
    public static final String IDLE_CODE = "12";
    public static final String ONLINE_CODE = "11";
    public static final String ALARM_CODE = "13";
    public static final String OFFLINE_CODE = "0";

    /**
     * Macro codes are plain strings; M999 is set apart from the numbered M1 to M9.
     */
    public static final String MACRO_MACHINE_READY_CODE = "M999";
    public static final String MACRO_CHANGE_TOOL_CODE = "M1";
    public static final String MACRO_SET_TIME_CODE = "M2";
    public static final String MACRO_PIECE_MEASURE_CODE = "M3";
    public static final String MACRO_WAIT_REPAIR_CODE = "M4";
    public static final String MACRO_WAIT_MATERIAL_CODE = "M5";
    public static final String MACRO_WAIT_TOOL_CODE = "M6";
    public static final String MACRO_WAIT_PERSON_SET_CODE = "M7";
    public static final String MACRO_WAIT_AGENT_TEST_CODE = "M8";
    public static final String MACRO_CLEAN_MACHINE_CODE = "M9";

    public static final String IDLE_NAME_PATH = "idle_name.csv";
    public static final String IMG_DIR_NAME = "FAHIMG";
    public static final String PDF_DIR_NAME = "FAHPDF";

    /**
     * Keys for stored preferences.
     */
    public static final String SHARED_PREF_KEY = "sharedPrefKey";
    public static final String SHARED_PREF_PLATFORM_DATA_LIST = "platformDatas";
    public static final String SHARED_PREF_SERVER_TYPE = "serverType";
    public static final String SHARED_PREF_USER_ID = "userId";
    public static final String SHARED_PREF_CURR_PLATFORM_ID = "currPlatformId";
    public static final String SHARED_PREF_LAST_LOGIN_TIME = "lastLoginTime";
    public static final String SHARED_PREF_USER_PWD = "userPwd";
    public static final String SHARED_PREF_EXPIRATIONDATE = "expirationDate";
    public static final String SHARED_PREF_TOOL_TIME_PERCENT = "toolTimePercent";
    public static final String SHARED_PREF_IDLE_TIME_PERCENT = "idleTimePercent";
    public static final String SHARED_PREF_PARTCOUNT_PERCENT = "partcountPercent";
    public static final String SHARED_PREF_REMEMBER_ME = "rememberMe";
    public static final String SHARED_PREF_CURRENT_QUERY_DEVICE_LIST_PARAM = "currentQueryDeviceListParam";
    public static final String SHARED_PREF_ALARM_NOTIFIABLE = "alarm_notifiable";

    public static final boolean DEFAULT_ALARM_NOTIFY = true;

    /**
     * The defaults are fractions, not percentages. Passed to ToolUsed.isAlarm, 0.7f flags a tool
     * once its accumulated time exceeds 70% of its average.
     */
    public static final float TOOL_TIME_PERCENT_DEFAULT = 0.7f;
    public static final float IDLE_TIME_PERCENT_DEFAULT = 0.7f;
    public static final float PARTCOUNT_PERCENT_DEFAULT = 0.7f;

    /**
     * A lone tool gets a taller bar (120) than each bar in a multi-tool chart (70).
     */
    public static final int TOOL_USED_BAR_HEIGHT_MORE_THAN_ONE = 70;
    public static final int TOOL_USED_BAR_HEIGHT_ONE = 120;
    public static final int WORK_IDLE_BAR_HEIGHT = 40;

    /**
     * Color.rgb packs a fully opaque ARGB int.
     */
    public static final int ONLINE_COLOR = Color.rgb(43, 128, 49);
    public static final int IDLE_COLOR = Color.rgb(170, 161, 57);
    public static final int ALARM_COLOR = Color.rgb(175, 66, 55);
    public static final int OFFLINE_COLOR = Color.rgb(204, 204, 204);

    /**
     * The same RGB as the opaque colors above, with alpha 127, roughly half transparent.
     */
    public static final int ONLINE_COLOR_TRANSLUCENT = Color.argb(127, 43, 128, 49);
    public static final int IDLE_COLOR_TRANSLUCENT = Color.argb(127, 170, 161, 57);
    public static final int ALARM_COLOR_TRANSLUCENT = Color.argb(127, 175, 66, 55);
    public static final int OFFLINE_COLOR_TRANSLUCENT = Color.argb(127, 204, 204, 204);

    /**
     * One instance is created at class load, and every user of this constant shares that same
     * object.
     */
    public static final ServCustURL SERV_CUST_URL = new ServCustURL();
    /**
     * The API paths are relative and have no leading slash.
     */
    public static final String SERV_CUST_PLATFORM_LOGIN_API = "rest/api/fah/platformlogin";
    public static final String SERV_CUST_CHANGE_PLATFORM_NAME_API = "rest/api/fah/changeplatformname";
    public static final String SERV_CUST_DATA_SAVE_API = "rest/api/data/save";
    public static final String SERV_CUST_LOGIN_API = "rest/api/fah/userlogin";
    public static final String SERV_CUST_CHANGE_MACHINE_NAME_API = "rest/api/fah/changemachinename";
    public static final String SERV_CUST_CHANGE_PWD_API = "rest/api/fah/changepassword";
    public static final String SERV_CUST_DATA_GET_API = "rest/api/data/get";

    /**
     * Data type tags compared with ServCustData.getType(); ToolUsed.unmarshalServCustData rejects
     * anything but PUPPY_TOOL_USED.
     */
    public static final String PUPPY_TOOL_USED = "puppy_tool_used";
    public static final String PUPPY_WORK_IDLE = "puppy_work_idle";
    public static final String PUPPY_IDLE_NAME = "puppy_idle_name";
    public static final String PUPPY_DAILY_OEE = "puppy_daily_oee";
    public static final String PUPPY_MONTHLY_OEE = "puppy_monthly_oee";
    public static final String PUPPY_PRODUCT_ID = "puppy_product_id";
    public static final String PUPPY_INVALID_OEE = "puppy_invalid_oee";

    /**
     * Several of these match the literal column names ToolUsed passes to getColumnIndex
     * (productId, date, workId and others). Those calls use the literals, not these constants, so
     * changing a value here does not change ToolUsed.
     */
    public static final String KEY_MACHINE_ID = "machineId";
    public static final String KEY_DATE = "date";
    public static final String KEY_WORK_ID = "workId";
    public static final String KEY_TOOL_NUMBER = "toolNumber";
    public static final String KEY_ALARM_MINUTE = "alarmMinute";
    public static final String KEY_IDLE_MINUTE = "idleMinute";
    public static final String KEY_NO_WORK_MINUTE = "noworkMinute";
    public static final String KEY_ONLINE_MINUTE = "onlineMinute";
    public static final String KEY_POWER_MINUTE = "powerMinute";
    public static final String KEY_OFFLINE_MINUTE = "offlineMinute";
    public static final String KEY_TOTAL_MINUTE = "totalMinute";
    public static final String KEY_PARTCOUNT = "partcount";
    public static final String KEY_CUT_MINUTE = "cutMinute";
    public static final String KEY_OPERATION_MINUTE = "operationMinute";
    public static final String KEY_STD_OPERATION_MINUTE = "stdOperationMinute";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_MACRO_MINUTE_ARRAY = "macroMinuteArray";
    public static final String KEY_EDIT_PERSON = "editPerson";
    public static final String KEY_OEE_GEN_BY_POWER = "oeeGenByPower";
    public static final String KEY_OEE_EFF_BY_POWER = "oeeEffByPower";
    public static final String KEY_OEE_GEN_BY_DAY = "oeeGenByDay";
    public static final String KEY_OEE_EFF_BY_DAY = "oeeEffByDay";
    public static final String KEY_AVERAGE_MILLISECOND = "averageMillisecond";
    public static final String KEY_ACCUMULATIVE_MILLISECOND = "accumulativeMillisecond";

    /**
     * These keys are snake_case, unlike the camelCase keys above.
     */
    public static final String KEY_IDLE_NAME = "idle_name";
    public static final String KEY_OPERATION_STEP = "operationStep";
    public static final String KEY_OPERATION_DEVICE = "operationDevice";
    public static final String KEY_OPERATION_DEPARTMENT = "operationDepartment";
    public static final String KEY_IDLE_CODE = "idle_code";

    public static final String KEY_START_TIMESTAMP = "startTimestamp";
    public static final String KEY_END_TIMESTAMP = "endTimestamp";

    public static final String KEY_DEVICE = "device";

    /**
     * A TypeToken subclass keeps the nested generic type that List.class would lose to erasure, so
     * Gson can rebuild a List<List<String>>.
     */
    public static final Type LIST_LIST_STRING_TYPE = new TypeToken<List<List<String>>>(){}.getType();

    /**
     * A palette of five fixed colors.
     */
    public static final int[] COLORS = {
            Color.rgb(104, 80, 51),
            Color.rgb(53, 140, 140),
            Color.rgb(217, 211, 180),
            Color.rgb(217, 153, 98),
            Color.rgb(217, 107, 67)
    };

    /**
     * Rounds to the nearest int with Math.round and appends a percent sign, without scaling. So
     * 42.5f gives "43%", while a fraction such as 0.7f gives "1%"; values must already be on a 0
     * to 100 scale.
     */
    public static final IValueFormatter CHART_PERCENT_STRING_FORMATTER = new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return Math.round(value) + "%";
        }
    };

    /**
     * The same rounding as the value formatter, applied to axis labels.
     */
    public static final IAxisValueFormatter CHART_PERCENT_STRING_FORMATTER_AXIS = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return Math.round(value) + "%";
        }
    };

    public static final int CHART_ANIMATE_SPEED = 1500;

    /**
     * Five seconds, in milliseconds.
     */
    public static final int LOGIN_TIMEOUT_MS = 5000;

    /**
     * Field names for update info entries.
     */
    public static final String UPDATE_INFO_ID = "id";
    public static final String UPDATE_INFO_NAME = "name";
}
