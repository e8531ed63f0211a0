/*
 * Turns the progress of three stages (design, process, assembly) into a color code string by one
 * shared rule. Each public color method reads the stage's not-done time, time left and status id
 * as strings, parses them with Integer.parseInt and passes the three ints to decideColorStatus. A
 * null stage throws NullPointerException, and a non-integer field throws NumberFormatException.
 */
package com.telrerel.puppy.bean;

public class Stages {
    private Design design;
    private Process process;
    private Assembly assembly;

    /**
     * Color codes returned by decideColorStatus; an empty string means no color.
     */
    private static final String RED = "3";
    private static final String YELLOW = "2";
    private static final String GREEN = "1";

    public Design getDesign() {
        return design;
    }

    public Process getProcess() {
        return process;
    }

    public Assembly getAssembly() {
        return assembly;
    }

    public String designColorStatus() {
        int notDoneTime = Integer.parseInt(design.getNot_done_time());
        int timeLeft = Integer.parseInt(design.getTime_left());
        int statusId = Integer.parseInt(design.getStatus_id());
        return decideColorStatus(notDoneTime,timeLeft,statusId);
    }

    public String processColorStatus() {
        int notDoneTime = Integer.parseInt(process.getNot_done_time());
        int timeLeft = Integer.parseInt(process.getTime_left());
        int statusId = Integer.parseInt(process.getStatus_id());
        return decideColorStatus(notDoneTime,timeLeft,statusId);
    }

    public String assemblyColorStatus() {
        int notDoneTime = Integer.parseInt(assembly.getNot_done_time());
        int timeLeft = Integer.parseInt(assembly.getTime_left());
        int statusId = Integer.parseInt(assembly.getStatus_id());
        return decideColorStatus(notDoneTime,timeLeft,statusId);
    }

    /**
     * The checks run in order and later ones overwrite earlier ones. When notDoneTime <= timeLeft,
     * only the last two can decide: the result is empty for statusId 0 and GREEN otherwise. When
     * notDoneTime > timeLeft, the result is YELLOW or RED, and never empty. Example: notDoneTime
     * 5, timeLeft -2 first sets YELLOW, then RED, giving "3". Example: notDoneTime 2, timeLeft 5,
     * statusId 1 gives "1".
     */
    private String decideColorStatus(int notDoneTime, int timeLeft,int statusId) {
        String status = "";
        if (notDoneTime > 0 && notDoneTime > timeLeft) {
            status = YELLOW;
        }
        if (timeLeft < 0) {
            status = RED;
        }
        if (notDoneTime <= timeLeft && statusId == 0) {
            status = "";
        }
        if (notDoneTime <= timeLeft && statusId != 0) {
            status = GREEN;
        }
        return status;
    }
}
