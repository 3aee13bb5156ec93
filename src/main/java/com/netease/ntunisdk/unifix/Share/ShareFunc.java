/*
 * Keeps values in one static map for the whole process; every access is synchronized on the class,
 * and a getter returns its default when the key is missing or holds a value of another type.
 */
package com.netease.ntunisdk.unifix.Share;

import java.util.HashMap;
import java.util.Map;

/**
 * The hot-fix SDK's process-wide key/value store.
 */
public class ShareFunc {
    /**
     * Ints and strings share keys, so setting a string over an int makes getPropInt return def.
     */
    private static final Map<String, Object> props = new HashMap<String, Object>();

    public static synchronized int getPropInt(String key, int def) {
        Object value = props.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    public static synchronized void setPropInt(String key, int value) {
        props.put(key, value);
    }

    public static synchronized String getPropStr(String key, String def) {
        Object value = props.get(key);
        return value instanceof String ? (String) value : def;
    }

    public static synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }
}
