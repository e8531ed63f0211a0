/*
 * Publishes one MQTT packet to each topic given to execute(), off the main thread, and reports the
 * outcome on the main thread. Each run opens its own blocking connection to the queue host and
 * sends the packet's JSON once per topic. It disconnects in finally whether or not the sends
 * succeeded. Any exception, including one partway through the loop, yields false, so earlier
 * topics may already have received the packet.
 */
package com.telrerel.puppy.common.AsyncTask;

import android.os.AsyncTask;

import com.telrerel.puppy.bean.MQTTPacket;
import com.telrerel.puppy.common.Constants;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;

public class MQTTPublishTask extends AsyncTask<String, Void, Boolean> {

    private MQTTPacket mqttPacket;
    private MQTTPublishCallback mqttPublishCallback;

    public MQTTPublishTask(MQTTPacket mqttPacket, MQTTPublishCallback mqttPublishCallback) {
        this.mqttPacket = mqttPacket;
        this.mqttPublishCallback = mqttPublishCallback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MQTT mqtt = new MQTT();
        BlockingConnection connection = null;
        try {
            mqtt.setHost(Constants.SERV_CUST_URL.getQueueURL());
            connection = mqtt.blockingConnection();
            // connect() returns once the broker has accepted, or throws; the client's own
            // isConnected() may still read false at that moment, so it is not asked here.
            connection.connect();

            // With no topics passed, nothing is sent and the result is still true.
            for (String topic : params) {
                // AT_LEAST_ONCE lets the broker deliver a duplicate; retain is false, so
                // subscribers that connect later do not get this message.
                connection.publish(topic, mqttPacket.toJson().getBytes(), QoS.AT_LEAST_ONCE, false);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Null when setHost or blockingConnection threw before a connection object existed.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.mqttPublishCallback.onPublish(result);
    }
}
