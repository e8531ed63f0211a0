/*
 * Receives whether an MQTT publish attempt finished without an exception.
 */
package com.telrerel.puppy.common.AsyncTask;

public interface MQTTPublishCallback {
    void onPublish(boolean isSuccess);
}
