package com.telrerel.puppy.bean;

/**
 * An idle reason: its macro code (M1 ... M999) and the name shown for it.
 */
public class IdleCodeName {
    private String code;
    private String name;

    public IdleCodeName(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
