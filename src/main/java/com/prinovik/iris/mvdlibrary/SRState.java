/*
 * Mutable super-resolution state: an on flag, the package name, the mode (LPSR by default) and the
 * shared model memory.
 */
package com.prinovik.iris.mvdlibrary;

import android.os.SharedMemory;

class SRState {
    public boolean mSROn = false;
    public String mPackageName = "";
    public Mode mSRMode = Mode.LPSR;
    public SharedMemory mModelSharedMemory = null;

    enum Mode {
        NONE,
        LPSR,
        HESR
    }
}
