/*
 * Holds one mold's tracking summary: ids, deadline, design, working and build-up statuses,
 * remaining hours, stage, estimated finish time, a list of process parts and an optional due date
 * in seconds. Values are set only through the two constructors and read through getters. Neither
 * constructor copies or checks anything.
 */
package com.telrerel.puppy.bean;

import java.util.List;

public class MoldTrackingInfo {
    private String moldId;
    private String dispatchId;
    private String estimatedDeadline;
    private String designStatus;
    private String workingStatus;
    private String buildUpStatus;
    private String remainingWorkHours;
    private String stage;
    private String estimatedFinishTime;
    private List<String> processParts;
    /**
     * Stays 0 when the shorter constructor is used, so 0 also means "not supplied".
     */
    private int dueDateSecond;

    /**
     * Leaves dueDateSecond at 0. Both constructors assign the same fields line by line, so any new
     * field must be added to each of them.
     */
    public MoldTrackingInfo(String moldId, String dispatchId, String estimatedDeadline, String designStatus, String workingStatus, String buildUpStatus, String remainingWorkHours, String stage, String estimatedFinishTime, List<String> processParts) {
        this.moldId = moldId;
        this.dispatchId = dispatchId;
        this.estimatedDeadline = estimatedDeadline;
        this.designStatus = designStatus;
        this.workingStatus = workingStatus;
        this.buildUpStatus = buildUpStatus;
        this.remainingWorkHours = remainingWorkHours;
        this.stage = stage;
        this.estimatedFinishTime = estimatedFinishTime;
        // The list is stored by reference, and getProcessParts returns the same object, so changes
        // made through either the caller or a getter user are visible to both.
        this.processParts = processParts;
    }

    /**
     * Same as the shorter constructor, plus dueDateSecond. The nine String parameters sit in a
     * fixed order, with remainingWorkHours before stage, and a swap is not caught by the compiler.
     */
    public MoldTrackingInfo(String moldId, String dispatchId, String estimatedDeadline, String designStatus, String workingStatus, String buildUpStatus, String remainingWorkHours, String stage, String estimatedFinishTime, List<String> processParts, int dueDateSecond) {
        this.moldId = moldId;
        this.dispatchId = dispatchId;
        this.estimatedDeadline = estimatedDeadline;
        this.designStatus = designStatus;
        this.workingStatus = workingStatus;
        this.buildUpStatus = buildUpStatus;
        this.remainingWorkHours = remainingWorkHours;
        this.stage = stage;
        this.estimatedFinishTime = estimatedFinishTime;
        this.processParts = processParts;
        this.dueDateSecond = dueDateSecond;
    }

    public String getMoldId() {
        return moldId;
    }

    public String getDispatchId() {
        return dispatchId;
    }

    public String getEstimatedDeadline() {
        return estimatedDeadline;
    }

    public String getDesignStatus() {
        return designStatus;
    }

    public String getWorkingStatus() {
        return workingStatus;
    }

    public String getBuildUpStatus() {
        return buildUpStatus;
    }

    public String getStage() {
        return stage;
    }

    public String getEstimatedFinishTime() {
        return estimatedFinishTime;
    }

    public String getRemainingWorkHours() {
        return remainingWorkHours;
    }

    public List<String> getProcessParts() {
        return processParts;
    }

    public int getDueDateSecond() {
        return dueDateSecond;
    }
}
