/*
 * Read-only record of a mold: its mold id, work id, due date, current stage, test report and a
 * nested Stages value. The class never assigns its fields, so they stay null unless a reflective
 * parser such as Gson fills them.
 */
package com.telrerel.puppy.bean;

public class MoldData {

    private String mold_id;
    private String work_id;
    private String due_date;
    private String current_stage;
	private String test_report;

    private Stages stages;


    public String getMold_id() {
        return mold_id;
    }

    public String getWork_id() {
        return work_id;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getCurrent_stage() {
        return current_stage;
    }

    public String getTest_report() {
        return test_report;
    }

    public Stages getStages() {
        return stages;
    }

}
