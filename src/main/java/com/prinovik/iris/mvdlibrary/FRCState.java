package com.prinovik.iris.mvdlibrary;

/**
 * Defaults: frame-rate conversion off, mode 0, game fps 0. Copies are taken with clone() before
 * the state is changed, so that the earlier state can be restored.
 */
class FRCState implements Cloneable {
    public boolean mFRCOn = false;
    public int frcMode = 0;
    public int gameFps = 0;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
