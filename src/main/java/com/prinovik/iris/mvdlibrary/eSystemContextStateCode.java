/*
 * System-context codes inside EventValue's range of 131072 to 262143. FREE equals the start of the
 * range; every other code is the start plus one power of two, for example READY is 131072 + 1 and
 * UNNAMED is 131072 + 1024.
 */
package com.prinovik.iris.mvdlibrary;

class eSystemContextStateCode {
    public static final int SYS_CONTEXT_ACCESS_DENIED = 131200;
    public static final int SYS_CONTEXT_CONFIG_OFF = 131074;
    public static final int SYS_CONTEXT_FOCUS_CHANGE = 131584;
    public static final int SYS_CONTEXT_FOREGRROUND_CHANGE = 131328;
    public static final int SYS_CONTEXT_FREE = 131072;
    public static final int SYS_CONTEXT_LOW_BATTERY = 131080;
    public static final int SYS_CONTEXT_PANEL_OFF = 131088;
    public static final int SYS_CONTEXT_READY = 131073;
    public static final int SYS_CONTEXT_SBS_FLOATING = 131136;
    public static final int SYS_CONTEXT_SBS_SPLITSCREEN = 131104;
    public static final int SYS_CONTEXT_TEMP_HIGH = 131076;
    public static final int SYS_CONTEXT_UNNAMED = 132096;
}
