/*
 * One row of mold tracking detail: sequence, workpiece id, required quantity, current position,
 * remaining process, expected work hours and a flag telling the view to mark the row in red. Apart
 * from the sequence, all values are fixed at construction.
 */
package com.telrerel.puppy.bean;

public class MoldTrackingInfoDetail {
    private String sequence;
    private String workpieceId;
    private String requiredQuantity;
    private String currentPosition;
    private String remainingProcess;
    private String expectedWorkHours;
    private boolean isRedText;

    /**
     * The int sequence is stored as text, so 3 becomes "3". Reading it back as a number needs
     * parsing.
     */
    public MoldTrackingInfoDetail(int sequence, String workpieceId, String requiredQuantity, String currentPosition, String remainingProcess, String expectedWorkHours, boolean isRedText) {
        this.sequence = String.valueOf(sequence);
        this.workpieceId = workpieceId;
        this.requiredQuantity = requiredQuantity;
        this.currentPosition = currentPosition;
        this.remainingProcess = remainingProcess;
        this.expectedWorkHours = expectedWorkHours;
        this.isRedText = isRedText;
    }

    /**
     * Replaces the sequence with any text, which may be non-numeric.
     */
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getSequence() {
        return sequence;
    }

    public String getWorkpieceId() {
        return workpieceId;
    }

    public String getRequiredQuantity() {
        return requiredQuantity;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public String getRemainingProcess() {
        return remainingProcess;
    }

    public String getExpectedWorkHours() {
        return expectedWorkHours;
    }

    /**
     * Returns the isRedText flag passed to the constructor. It has no setter.
     */
    public boolean isRedText() {
        return isRedText;
    }
}
