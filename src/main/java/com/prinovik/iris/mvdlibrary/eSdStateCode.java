/*
 * Layer-state codes inside EventValue's range of 65536 to 131071. READY equals the start of the
 * range, 65536, and every other code is the start plus one power of two; for example,
 * VIDEO_ID_NOT_FOUND is 65536 + 1 and UNNAMED is 65536 + 4096.
 */
package com.prinovik.iris.mvdlibrary;

class eSdStateCode {
    public static final int SD_LAYERS_STATE_GMVD_EXPOSED = 67584;
    public static final int SD_LAYERS_STATE_GMVD_FPS_INVALID = 65568;
    public static final int SD_LAYERS_STATE_GMVD_GPU_COMP = 65664;
    public static final int SD_LAYERS_STATE_GMVD_ID_NOT_FOUND = 65538;
    public static final int SD_LAYERS_STATE_GMVD_SIZE_INVALID = 65544;
    public static final int SD_LAYERS_STATE_GMVD_ZORDER_INVALID = 65792;
    public static final int SD_LAYERS_STATE_META_INVALID = 66048;
    public static final int SD_LAYERS_STATE_READY = 65536;
    public static final int SD_LAYERS_STATE_SBS_SPLITSCREEN = 66560;
    public static final int SD_LAYERS_STATE_UNNAMED = 69632;
    public static final int SD_LAYERS_STATE_VIDEO_FPS_INVALID = 65552;
    public static final int SD_LAYERS_STATE_VIDEO_GPU_COMP = 65600;
    public static final int SD_LAYERS_STATE_VIDEO_ID_NOT_FOUND = 65537;
    public static final int SD_LAYERS_STATE_VIDEO_SIZE_INVALID = 65540;
}
