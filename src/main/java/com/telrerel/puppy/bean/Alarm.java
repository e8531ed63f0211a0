/*
 * Immutable record of an alarm's status, time and code, all kept as strings. Each value is set
 * once by the constructor and only read afterwards through the getters.
 */
package com.telrerel.puppy.bean;

public class Alarm {

    private String alarmStatus;
    private String alarmTime;
    private String alarmCode;

    public Alarm(String alarmStatus, String alarmTime, String alarmCode) {
        this.alarmStatus = alarmStatus;
        this.alarmTime = alarmTime;
        this.alarmCode = alarmCode;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmCode() {
        return alarmCode;
    }
}
