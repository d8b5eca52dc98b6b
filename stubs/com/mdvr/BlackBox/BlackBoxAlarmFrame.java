package com.mdvr.BlackBox;

/**
 * Stand-in for the recorder SDK: one alarm frame of a black box replay. The in-memory recorder
 * keeps no black box frames, so it never sends one and the type carries no data.
 */
public class BlackBoxAlarmFrame {
}
