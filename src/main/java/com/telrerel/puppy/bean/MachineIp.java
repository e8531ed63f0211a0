package com.telrerel.puppy.bean;

/**
 * One row of the gateway's machine IP table, as JSON {"id", "ip"}.
 */
public class MachineIp {
    private String id;
    private String ip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
