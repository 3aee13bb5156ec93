package com.netease.ntunisdk.base;

import android.content.Context;

/**
 * Stand-in for the maker SDK host's plug-in base: a module that the host (SdkMgr) loads shares the
 * host's sign-in state and properties, takes the game's extension calls in extendFunc, and replies
 * through extendFuncCall to the OnExtendFuncListener the game registered with the host.
 */
public abstract class SdkBase {
    public SdkBase(Context context) {
    }

    /** The host here reads no plug-in feature. */
    public void setFeature(String name, boolean on) {
    }

    public boolean hasLogin() {
        return SdkMgr.getInst().hasLogin();
    }

    public String getPropStr(String key) {
        return SdkMgr.getInst().getPropStr(key);
    }

    public void extendFunc(String json) {
    }

    public void extendFuncCall(String json) {
        OnExtendFuncListener listener = SdkMgr.getInst().listener(OnExtendFuncListener.class);
        if (listener != null) {
            listener.onExtendFuncCall(json);
        }
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void upLoadUserInfo();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getChannel();

    public abstract String getSDKVersion();

    public abstract String getUniSDKVersion();
}
