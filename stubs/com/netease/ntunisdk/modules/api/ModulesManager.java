package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK host's module registry (com.netease.ntunisdk.modules.api): the host's
 * modules get the context, the activity's lifecycle and each other's extendFunc calls through it.
 * No module of the host is loaded here, so the lifecycle ends here, and of the module calls only
 * deviceInfo's ntGetNetworktype is answered (WIFI, MOBILE or "" for none, from Android's
 * active network); others answer "".
 */
public class ModulesManager {
    private static final ModulesManager INST = new ModulesManager();
    private Context context;

    public static ModulesManager getInst() {
        return INST;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A call from the module caller to the module target, with the JSON's methodId. */
    public String extendFunc(String caller, String target, String json) {
        try {
            String methodId = new JSONObject(json).optString("methodId");
            if (context != null && "deviceInfo".equals(target) && "ntGetNetworktype".equals(methodId)) {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return "";
                }
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
            }
        } catch (JSONException e) {
            Log.e("ModulesManager", "extendFunc from " + caller + ": " + e.getMessage());
        }
        return "";
    }

    public void onCreate(Bundle state) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onBackPressed() {
    }
}
