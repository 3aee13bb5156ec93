package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.pharos.PharosListener;

/**
 * Stand-in for the maker's network probe service. It probes nothing here: it keeps the context and
 * the listener its results go to, as the service would hand them out.
 */
public class SDKPharos {
    private static final SDKPharos instance = new SDKPharos();
    private Context context;
    private PharosListener listener;

    public static SDKPharos getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPharosListener(PharosListener listener) {
        this.listener = listener;
    }

    /** The listener that probe results are given to. */
    public PharosListener getPharosListener() {
        return listener;
    }
}
