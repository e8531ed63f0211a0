/*
 * Holds a design's remaining time, not-done time, status id and file name as strings. Nothing in
 * the class assigns these fields, so they stay null unless a reflective parser such as Gson fills
 * them.
 */
package com.telrerel.puppy.bean;

public class Design {

    private String time_left;
    private String not_done_time;
    private String status_id;
    private String file_name;

    public String getTime_left() {
        return time_left;
    }

    public String getNot_done_time() {
        return not_done_time;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getFile_name() {
        return file_name;
    }

}
