/*
 * Runs a background service that subscribes over MQTT to a topic named by the current platform id
 * and relays each received message to the app as a local broadcast chosen by packet type. It also
 * raises a system notification when a device newly enters the alarm status. onStartCommand reads
 * the platform id and the notification setting from shared preferences, adds a topic, and starts
 * the subscribe thread only on the first start. That thread connects when needed, subscribes to
 * every topic collected so far, and polls until stopped. Each payload then goes to
 * broadcastMessage, and pickNotifiableMachineStatus compares the current alarm list with the
 * previous one held in alarmMachineStatus to decide which devices reach triggerNotification.
 */
package com.telrerel.puppy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telrerel.puppy.bean.Alarm;
import com.telrerel.puppy.bean.DeviceStatus;
import com.telrerel.puppy.bean.MQTTPacket;
import com.telrerel.puppy.bean.Machine;
import com.telrerel.puppy.bean.PlatformDataList;
import com.telrerel.puppy.common.Constants;
import com.telrerel.puppy.common.ServCustURL;
import com.telrerel.puppy.exception.DataFormatInvalidException;
import com.telrerel.puppy.monitor.detail.DeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.EdmDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.FanucRobitActivity;
import com.telrerel.puppy.monitor.detail.JlDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.MakinoDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.PlcDeviceStatusDetailActivity;
import com.telrerel.puppy.monitor.detail.PunchPlcActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

public class MQTTSubscribeService extends Service {

    /**
     * Application context set in onCreate; the notification builder, the pending intent and the
     * notification manager lookup in triggerNotification all use it.
     */
    private Context context;
    /**
     * Re-read on every start command; it names the subscribed topic and selects the machine map
     * that triggerNotification uses for display names.
     */
    private String platformId;
    /**
     * When false, status messages are still broadcast, but they are never compared for new alarms,
     * so no notification is raised.
     */
    private boolean isNotifiable;
    /**
     * Set after the first start so that later start commands on this instance don't launch another
     * subscribe thread.
     */
    private boolean isRunning = false;
    private MQTTSubscribeRunnable mqttSubscribeRunnable = new MQTTSubscribeRunnable();
    /**
     * Devices that were in alarm in the last status message. A device triggers a notification only
     * when it is in alarm now and absent from this list. The list is replaced wholesale after each
     * comparison and is only touched from the subscribe thread.
     */
    private List<DeviceStatus> alarmMachineStatus = new ArrayList<>();
    /**
     * Synchronized because onStartCommand adds to it on the main thread while the subscribe thread
     * copies it. Each start appends a topic, even one for an id already present. Topics added
     * while the connection is up are only subscribed the next time the loop connects.
     */
    private List<Topic> topicList = Collections.synchronizedList(new ArrayList<Topic>());
    private static final String CHANNEL_ID = "com.telrerel.puppy.mqtt";
    private static final String CHANNEL_NAME = "channel_1";
    /**
     * Alternating off and on times in milliseconds: no initial delay, then three 300 ms buzzes
     * separated by 200 ms pauses. Set both on the builder and on the channel.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{0, 300, 200, 300, 200, 300};

    public MQTTSubscribeService() {
    }

    @Override
    public void onCreate() {
        Log.i("mqtt", "MQTTSubscribeService onCreate!!");
        context = getApplicationContext();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("mqtt", "Running: " + isRunning);
        // Read again on each start so that a platform switch or a changed alarm setting takes
        // effect; "no_way" is the id used when none is stored.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        platformId = sharedPref.getString("currPlatformId", "no_way");
        isNotifiable = sharedPref.getBoolean("alarm_notifiable", true);

        // AT_LEAST_ONCE makes the broker keep redelivering a message until it is acked.
        Topic topic = new Topic(platformId, QoS.AT_LEAST_ONCE);
        topicList.add(topic);
        // Only the first start launches the thread; later starts just add their topic to the list
        // that the thread reads when it next connects.
        if(!isRunning){
            new Thread(mqttSubscribeRunnable).start();
            isRunning = true;
        }
        // Asks the system to recreate the service after it is killed. The intent may then be null,
        // which does no harm because it is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("mqtt", "MQTT Sync Stop!!");
        // This only sets the flag. The loop sees it within a second, when the current receive
        // returns, and the finally block then disconnects.
        mqttSubscribeRunnable.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Owns the single blocking MQTT connection. All message handling, including notifications,
     * runs on this runnable's thread.
     */
    private class MQTTSubscribeRunnable implements Runnable{

        /**
         * volatile so that the flag set by onDestroy on the main thread is seen by the loop
         * thread.
         */
        private volatile boolean stop = false;

        @Override
        public void run() {
            MQTT mqtt = new MQTT();
            BlockingConnection connection = null;
            try {
                // If no queue URL is configured yet, the server is set from the stored server
                // type, with the first known type as the default.
                if(Constants.SERV_CUST_URL.getQueueURL() == null) {
                    SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
                    Constants.SERV_CUST_URL.setUrl(sharedPref.getString("serverType", ServCustURL.TYPES[0]));
                }
                mqtt.setHost(Constants.SERV_CUST_URL.getQueueURL());
                // Creating the connection does not connect it; the loop connects on its first
                // pass.
                connection = mqtt.blockingConnection();

                while(!stop) {
                    try {
                        // Covers both the first pass and a reconnect after a drop: each connect
                        // subscribes to a fresh snapshot of all the topics gathered so far.
                        if (!connection.isConnected()) {
                            connection.connect();
                            Topic[] topics = topicList.toArray(new Topic[0]);
                            connection.subscribe(topics);
                        }
                        // Waits up to a second for a message, so that a stop is seen. With
                        // AT_LEAST_ONCE the same message can arrive twice.
                        Message msg = connection.receive(1, TimeUnit.SECONDS);
                        if (msg == null) continue;
                        // The payload is decoded with the platform default charset.
                        String result = new String(msg.getPayload());
                        // Acked before handling, so a payload that later fails to parse or route
                        // is not redelivered.
                        msg.ack();
                        broadcastMessage(result);
                    } catch (Exception e) {
                        Log.i("mqtt", e.getMessage());
                        e.printStackTrace();
                    }
                }
            } catch (URISyntaxException e) {
                Log.i("mqtt", e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs whether the loop was stopped or the host was rejected, and releases the
                // connection if one was created.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        Log.i("mqtt", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        public void stop(){
            stop = true;
        }

        /**
         * Appends a timestamped entry to a text file under the app's external files directory,
         * creating the folder and the file when they are missing. Each entry is written as ">"
         * plus the time and the text, then "\n\r", then a platform line separator.
         */
        public void appendLog(String text)
        {

            String path = getExternalFilesDir(null).getAbsolutePath();
            File dir = new File(path + "/TelrerelFAH_TEST/");
            if (!dir.exists()){
                dir.mkdir();
            }

            File logFile = new File(path + "/TelrerelFAH_TEST/telrerel_fah_log.txt");
            if(!logFile.exists())
            {
                try
                {
                    logFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Timestamps are formatted in the Asia/Taipei zone whatever the device's own zone
                // is.
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

                //BufferedWriter for performance, true to set append to file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                Date current = new Date();
                buf.append(">" + sdf.format(current) + "  " +text + "\n\r");
                buf.newLine();
                buf.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Unmarshals the payload as a packet and turns it into a local broadcast whose action and
         * extra depend on the packet type. Data responses carry only the packet content, while
         * update results carry the whole raw payload.
         */
        private void broadcastMessage(String result){
            try {
                MQTTPacket mqttPacket = MQTTPacket.unmarshalMQTTPacket(result);
                Intent intent = null;
                switch (mqttPacket.getType()){
                    case MQTTPacket.MACHINE_IP_RESPONSE:
                        intent = new Intent("com.telrerel.puppy.machine_ip_table");
                        intent.putExtra("machine_ip_table_msg", mqttPacket.getContent());
                        break;
                    case MQTTPacket.MACHINE_IP_UPDATE_SUCCESS:
                    // Success and failure share one action and send the whole payload, which still
                    // holds the type that tells them apart.
                    case MQTTPacket.MACHINE_IP_UPDATE_FAIL:
                        intent = new Intent("com.telrerel.puppy.machine_ip_change_result");
                        intent.putExtra("machine_ip_table_update_result_msg", result);
                        break;
                    case MQTTPacket.MACRO_CODE_RESPONSE:
                        intent = new Intent("com.telrerel.puppy.macro_code");
                        intent.putExtra("macro_code_msg", mqttPacket.getContent());
                        break;
                    case MQTTPacket.MACRO_CODE_UPDATE_SUCCESS:
                    case MQTTPacket.MACRO_CODE_UPDATE_FAIL:
                        intent = new Intent("com.telrerel.puppy.macro_code_change_result");
                        intent.putExtra("macho_code_update_result_msg", result);
                        break;
                    case MQTTPacket.MACHINE_STATUS_OBJECT:
                    case MQTTPacket.MACHINE_STATUS:
                        intent = new Intent("com.telrerel.puppy.machine_status");
                        intent.putExtra("device_status_msg", mqttPacket.getContent());
                        // Alarm comparison runs only for status packets and only when
                        // notifications are enabled.
                        if(isNotifiable)
                            pickNotifiableMachineStatus(mqttPacket.getContent());
                        break;
                    // Other packet types produce no broadcast.
                    default:
                        Log.i("mqtt", "type " + mqttPacket.getType() + " 不是手機要處理的...");
                        break;
                }
                if(intent != null){
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Intent intent = new Intent("com.telrerel.puppy.machine_status");
                intent.putExtra("device_status_msg", result);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                if(isNotifiable) {
                    pickNotifiableMachineStatus(result);
                }
            } catch (Exception e) {
                Log.i("mqtt", "奶奶的竟然到這步田地...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the status JSON by status and takes the group under the alarm code. It notifies for
     * each alarmed device whose device value equals none in the previous list. Example: with
     * previous alarms A and B and new alarms B and C, only C is notified and B, C is stored, so if
     * A alarms again later it is notified again.
     */
    private void pickNotifiableMachineStatus(String machineStatusJson){
        try {
            Map<String, List<DeviceStatus>> deviceStatusGroupMap = DeviceStatus.groupByStatus(machineStatusJson);
            List<DeviceStatus> newAlarmMachineStatus = deviceStatusGroupMap.get(Constants.ALARM_CODE);
            // No alarm group means an empty list, so the stored list is cleared and any device
            // alarming later counts as new.
            if(newAlarmMachineStatus == null)
                newAlarmMachineStatus = new ArrayList<>();
            findNewAlarmMachine: for(DeviceStatus newAlarm: newAlarmMachineStatus){
                for(DeviceStatus oldAlarm: alarmMachineStatus){
                    if(oldAlarm.getDevice().equals(newAlarm.getDevice())){
                        continue findNewAlarmMachine;
                    }
                }
                /*
                    沒有在舊的alarm列表中找到的就是新產生alarm的機台
                 */
                triggerNotification(newAlarm);
            }
            alarmMachineStatus = newAlarmMachineStatus;
        } catch (DataFormatInvalidException e) {
            Log.i("mqtt", e.getMessage());
        }
    }

    /**
     * Builds and posts one notification for a device. The display name comes from stored platform
     * data, the message includes an alarm detail text and uses a custom layout, and tapping it
     * opens a detail screen chosen by machine brand.
     */
    private void triggerNotification(DeviceStatus deviceStatus){
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);
        String platformDataListJson = sharedPref.getString("platformDatas", "");
        // Platform data is read from preferences afresh for each notification.
        PlatformDataList platformDataList = new Gson().fromJson(platformDataListJson, PlatformDataList.class);

        /*
         * 若取不到機台名稱，用device name處理
         */
        Map<String, Machine> machines = platformDataList.getMachinesMapByPlatformId(platformId);
        Machine machine = machines.get(deviceStatus.getDevice());
        // Uses the device value as the name when the machine is unknown or has no name.
        String machineName = machine != null && machine.getName() != null ? machine.getName() : deviceStatus.getDevice();


        StringBuilder alarmDetails = new StringBuilder();
        List<Alarm> alarms = deviceStatus.getAlarmCodeDetailJsonStr();
        // For two alarms the text is a line break, "( code1:status1, code2:status2 )", a comma,
        // and a line with the time label and the first alarm's time. With no alarms the text stays
        // empty.
        if(alarms.size() > 0) {
            alarmDetails.append("\n( ");
            for(int index = 0; index < alarms.size(); index++) {

                if(index > 0)
                    alarmDetails.append(", ");

                alarmDetails.append(alarms.get(index).getAlarmCode()).append(":").append(alarms.get(index).getAlarmStatus());
            }
            alarmDetails.append(" )").append(",\n").append(getString(R.string.alarm_notify_time)).append(":").append(alarms.get(0).getAlarmTime()).append("\n");
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_alarm);
        remoteViews.setTextViewText(R.id.title, getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.message, machineName + getString(R.string.alarm_happen) + alarmDetails);

        // Versions newer than KitKat get a different small icon resource.
        int icon = R.drawable.icon;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            icon = R.drawable.icon_t;

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.alarm_notify))
                .setContentText(machineName + getString(R.string.alarm_happen) + alarmDetails)
                .setTicker(machineName + getString(R.string.alarm_happen) + alarmDetails)
                .setVibrate(VIBRATE_PATTERN)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setSound(alarmSound);


        // The default detail screen. It is kept for FANUC_CNC_FOCAS, for brands with no case
        // below, and for machines with no brand.
        Class clazz = DeviceStatusDetailActivity.class;
        /*
            若有設定正確的機台系列，就導向對應的機台詳細畫面
         */
        String brandStr = machine != null ? machine.getBrand() : null;
        MachineBrand brand = MachineBrand.FANUC_CNC_FOCAS;
        if(brandStr != null){
            try{
                // A brand name that matches no constant falls back to FANUC_CNC_FOCAS, and that
                // value is also what the detail screen receives.
                brand = MachineBrand.valueOf(brandStr);
            }catch (Exception e){
                brand = MachineBrand.FANUC_CNC_FOCAS;
            }
            switch (brand){
                case FANUC_CNC_FOCAS:
                    break;
                case JL_GRINDER_H:
                case JL_GRINDER_M:
                case JL_GRINDER_HM:
                case JL_GRINDER_B:
                case QJ_MILL_B:
                    clazz = JlDeviceStatusDetailActivity.class;
                    break;
                case MAKINO_EDM_MEL:
                    clazz = MakinoDeviceStatusDetailActivity.class;
                    break;
                case CHMER_EDM_UDP:
                    clazz = EdmDeviceStatusDetailActivity.class;
                    break;
                case SHAYANGYE_MS_SQL:
                    clazz = PlcDeviceStatusDetailActivity.class;
                    break;
                case KW_PUNCH_PLC:
                    clazz = PunchPlcActivity.class;
                    break;
                case SODICK_EDM_MC:
                    clazz = EdmDeviceStatusDetailActivity.class;
                    break;
                case KW_FANUC_ROBOT_IF:
                    clazz = FanucRobitActivity.class;
                    break;
            }
        }
        Intent resultIntent = new Intent(context, clazz);
        resultIntent.putExtra("device_status_msg", deviceStatus.marshal());
        resultIntent.putExtra("device_status_name_msg", machineName);
        resultIntent.putExtra("device_status_brand_msg", brand);
        // Using the status hash as the request code keeps pending intents for different statuses
        // apart; with flags 0, a matching existing one would otherwise be reused with its old
        // extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, deviceStatus.hashCode(), resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. Creating a channel with the same id again keeps its
        // existing settings, so doing it on every notification is harmless.
        if (Build.VERSION.SDK_INT >= 26 && mNotificationManager != null)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_PATTERN);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The id comes from the device value's hash, so a new alarm on the same device replaces
        // that device's earlier notification instead of adding another.
        mNotificationManager.notify(deviceStatus.getDevice().hashCode(), mBuilder.build());
    }
}
