/*
 * Immutable holder of four display strings for mold statistics: mold id, dispatch id, estimated
 * deadline and remaining work hours.
 */
package com.telrerel.puppy.bean;

public class MoldStatisticsInfo {
    private String moldId;
    private String dispatchId;
    private String estimatedDeadline;
    private String remainingWorkHours;

    /**
     * Values are stored exactly as passed, without checks. All four parameters are Strings, so
     * swapping two arguments still compiles and silently mislabels data.
     */
    public MoldStatisticsInfo(String moldId, String dispatchId, String estimatedDeadline, String remainingWorkHours) {
        this.moldId = moldId;
        this.dispatchId = dispatchId;
        this.estimatedDeadline = estimatedDeadline;
        this.remainingWorkHours = remainingWorkHours;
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

    public String getRemainingWorkHours() {
        return remainingWorkHours;
    }
}
