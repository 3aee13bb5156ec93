package com.netease.ntunisdk.base;

/** Stand-in for the maker SDK host's game controller callbacks (see SdkMgr). */
public interface OnControllerListener {
    void onKeyDown(int key, PadEvent event);

    void onKeyUp(int key, PadEvent event);

    void onLeftStick(float x, float y, PadEvent event);

    void onRightStick(float x, float y, PadEvent event);

    void onKeyPressure(int key, float pressure, PadEvent event);

    void onStateEvent(PadEvent event);
}
