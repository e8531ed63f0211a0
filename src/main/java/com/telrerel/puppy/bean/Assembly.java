/*
 * Holds an assembly's remaining time, not-done time and status id as strings. No constructor or
 * setter assigns them, so they stay null unless a reflective parser such as Gson fills them.
 */
package com.telrerel.puppy.bean;

public class Assembly {

    private String time_left;
    private String not_done_time;
    private String status_id;

    public String getTime_left() {
        return time_left;
    }

    public String getNot_done_time() {
        return not_done_time;
    }

    public String getStatus_id() {
        return status_id;
    }

}
