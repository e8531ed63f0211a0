/*
 * Machine brand names; triggerNotification parses stored brand strings into these to choose a
 * detail screen.
 */
package com.telrerel.puppy;

public enum MachineBrand {

    FANUC_CNC_FOCAS,

    JL_GRINDER_HM,
    JL_GRINDER_H,
    JL_GRINDER_M,
    JL_GRINDER_B,

    QJ_MILL_B,

    MAKINO_CNC_FOCAS,
    SODICK_EDM_MC,
    MAKINO_EDM_MEL,
    CHMER_EDM_UDP,

    HEXAGON_CMM_DMIS,

    SHAYANGYE_MS_SQL,

    KW_PUNCH_PLC,
    KW_FANUC_ROBOT_IF

}
