/*
 * Gathers build, runtime, display and package facts into one map and hands callers copies of it,
 * either as a map or as a JSON string. The map is filled on the first getDeviceInfo, or on any
 * collectDeviceInfo call. The screen, density, package and udid entries need a context, so setCtx
 * should come before that first fill. A fill made without a context leaves those keys out, and
 * getDeviceInfo does not refill a non-empty map; only another collectDeviceInfo call adds them.
 * The synchronized methods share the instance's lock, so collection, id creation and copying do
 * not interleave.
 */
package com.netease.messiah;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Device facts for crash reports (Dump) and the device id the engine asks for (Platform.getUDID).
 * The id is made once and kept in the app's preferences, so it stays the same across starts.
 */
public class DeviceInfo {
    /**
     * Preference file that, with KEY_UDID, holds the saved id; renaming either makes every install
     * create and save a new id on its next start.
     */
    private static final String PREFS = "messiah_device_info";
    private static final String KEY_UDID = "udid";
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static DeviceInfo instance = null;

    /**
     * Always an application context, so the long-lived singleton holds no activity.
     */
    private Context m_ctx;
    private String m_udid;
    /**
     * Collected facts; an empty map means collection has not run yet.
     */
    private final Map<String, String> m_info = new HashMap<String, String>();

    /**
     * Synchronized on the class so two threads cannot each create an instance.
     */
    static public synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void setCtx(Context ctx) {
        // Throws NullPointerException when ctx is null.
        m_ctx = ctx.getApplicationContext();
    }

    /**
     * Each call overwrites the same keys, so calling again refreshes the values and adds the
     * context entries once a context is set.
     */
    public synchronized void collectDeviceInfo() {
        m_info.put("manufacturer", Build.MANUFACTURER);
        m_info.put("brand", Build.BRAND);
        m_info.put("model", Build.MODEL);
        m_info.put("device", Build.DEVICE);
        m_info.put("os_version", Build.VERSION.RELEASE);
        m_info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        // First entry is the most preferred ABI; an empty array gives "".
        m_info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        m_info.put("cpu_cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        m_info.put("locale", Locale.getDefault().toString());
        if (m_ctx != null) {
            DisplayMetrics dm = m_ctx.getResources().getDisplayMetrics();
            // For example 1080 by 2400 pixels gives "1080x2400".
            m_info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            m_info.put("density_dpi", String.valueOf(dm.densityDpi));
            m_info.put("package", m_ctx.getPackageName());
        }
        // Null only when no context has been set yet.
        String udid = getUdid();
        if (udid != null) {
            m_info.put("udid", udid);
        }
    }

    /** The saved id, made and saved on first use; null before a context is set. */
    public synchronized String getUdid() {
        if (m_udid == null && m_ctx != null) {
            SharedPreferences prefs = m_ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            m_udid = prefs.getString(KEY_UDID, null);
            if (m_udid == null) {
                m_udid = UUID.randomUUID().toString();
                // commit writes synchronously; its boolean result is not checked, and the id stays
                // cached in m_udid either way.
                prefs.edit().putString(KEY_UDID, m_udid).commit();
            }
        }
        return m_udid;
    }

    public synchronized Map<String, String> getDeviceInfo() {
        // Collects only once; a map filled before a context was set keeps lacking the context keys
        // here.
        if (m_info.isEmpty()) {
            collectDeviceInfo();
        }
        // Returns a copy, so callers can read or change it outside the lock without touching the
        // cached facts.
        return new HashMap<String, String>(m_info);
    }

    /** The facts as one JSON object string. */
    public String getDeviceInfoStr(Context ctx) {
        // The first context set wins; ctx is used only when none is held yet.
        if (m_ctx == null) {
            setCtx(ctx);
        }
        // Every value is a string, so the output looks like {"sdk_int":"33","cpu_cores":"8",...}.
        return new JSONObject(getDeviceInfo()).toString();
    }
}
