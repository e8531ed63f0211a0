/*
 * Read-only record of a single operation: operator, expected and actual start and end times,
 * standard time, accumulated work, not-ended time, alarm count and status id. Every value is a
 * string and no code here parses any of them.
 */
package com.telrerel.puppy.bean;

public class Ops {

    /**
     * No constructor or setter assigns these fields, so they stay null unless a reflective parser
     * such as Gson fills them. Callers convert times and counts themselves.
     */
    private String op_id;
    private String operator;
    private String exp_start;
    private String exp_end;
    private String start_time;
    private String end_time;
    private String std_time;
    private String acc_work;
    private String not_end_time;
    private String alarm_times;
    private String status_id;


    public String getOp_id() {
        return op_id;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getStd_time() {
        return std_time;
    }

    public String getAcc_work() {
        return acc_work;
    }

    public String getNot_end_time() {
        return not_end_time;
    }

    public String getAlarm_times() {
        return alarm_times;
    }

    public String getOperator() {
        return operator;
    }

    public String getExp_start() {
        return exp_start;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getExp_end() {
        return exp_end;
    }

    public String getEnd_time() {
        return end_time;
    }
}
