package com.prinovik.iris.mvdlibrary;

/**
 * Frame-rate conversion modes of the chip. Each mode is one distinct bit, so modes can be ORed
 * into a support mask and tested as a subset of it.
 */
class FRCMode {
    public static final int FRC_X7_SINGLE_CH_IMV = 1;
    public static final int FRC_X7_SINGLE_CH_EMV = 2;
    public static final int FRC_X7_DUAL_CH_IMV = 4;
    public static final int FRC_X7_DUAL_CH_EMV3 = 8;
}
