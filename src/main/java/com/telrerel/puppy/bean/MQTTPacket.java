/*
 * Message exchanged over MQTT, carrying a numeric type code, a user id and optional content text.
 * Both constructors are private, so code outside this class gets a packet only by parsing JSON in
 * unmarshalMQTTPacket or through buildMQTTPublishTask. buildMQTTPublishTask wraps the new packet
 * and the caller's callback in an MQTTPublishTask. toJson and unmarshalMQTTPacket both convert
 * through Gson using the field names type, userId and content.
 */
package com.telrerel.puppy.bean;

import com.google.gson.Gson;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishCallback;
import com.telrerel.puppy.common.AsyncTask.MQTTPublishTask;

public class MQTTPacket {

    /**
     * The codes are grouped by hundreds: 100–104 cover the machine IP exchange and 200–204 the
     * macro code exchange, each as request, response, update, update success and update fail. 998
     * and 999 are the status codes.
     */
    public static final int MACHINE_IP_REQUEST = 100;
    public static final int MACHINE_IP_RESPONSE = 101;
    public static final int MACHINE_IP_UPDATE = 102;
    public static final int MACHINE_IP_UPDATE_SUCCESS = 103;
    public static final int MACHINE_IP_UPDATE_FAIL = 104;
    public static final int MACRO_CODE_REQUEST = 200;
    public static final int MACRO_CODE_RESPONSE = 201;
    public static final int MACRO_CODE_UPDATE = 202;
    public static final int MACRO_CODE_UPDATE_SUCCESS = 203;
    public static final int MACRO_CODE_UPDATE_FAIL = 204;
    public static final int MACHINE_STATUS = 999;
    public static final int MACHINE_STATUS_OBJECT = 998;

    private int type;
    private String userId;
    private String content;

    /**
     * Content stays null here. By default Gson omits null fields, so toJson on such a packet
     * writes no content key.
     */
    private MQTTPacket(int type, String userId){
        this(type, userId, null);
    }

    private MQTTPacket(int type, String userId, String content){
        this.type = type;
        this.userId = userId;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    /**
     * Gson sets the private fields reflectively even without a public constructor. Keys missing
     * from the JSON leave type at 0 and the strings at null.
     */
    public static MQTTPacket unmarshalMQTTPacket(String packetJson){
        Gson gson = new Gson();
        MQTTPacket mqttPacket = gson.fromJson(packetJson, MQTTPacket.class);
        return mqttPacket;
    }

    public String toJson(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Use this overload for packets with no content, such as a plain request code.
     */
    public static MQTTPublishTask buildMQTTPublishTask(MQTTPublishCallback mqttPublishCallback, int type, String userId){
        return new MQTTPublishTask(new MQTTPacket(type, userId), mqttPublishCallback);
    }

    public static MQTTPublishTask buildMQTTPublishTask(MQTTPublishCallback mqttPublishCallback, int type, String userId, String content){
        return new MQTTPublishTask(new MQTTPacket(type, userId, content), mqttPublishCallback);
    }
}
