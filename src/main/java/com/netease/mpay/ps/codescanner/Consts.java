/*
 * Holds fixed constants for the code scanner: its name, connection and socket timeouts, a device
 * type limit and version strings.
 */
package com.netease.mpay.ps.codescanner;

public class Consts {
    public static final String SDK_NAME = "NeteaseMpayCodeScanner";
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 10000;
    public static final int DEVICE_TYPE_LIMIT = 50;

    /**
     * VERSION_CODE below is built from this value, so changing it also changes VERSION_CODE,
     * currently "a1.6.8".
     */
    public static final String SDK_VERSION = "1.6.8";
    //a+版本号
    public static final String VERSION_CODE = "a" + SDK_VERSION;
}
