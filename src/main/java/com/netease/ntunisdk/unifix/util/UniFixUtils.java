/*
 * Static helpers that read device and package facts from Build, Locale, Settings and
 * PackageManager. Where a lookup can fail, they return "", 0 or an empty array instead of
 * throwing.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * Device and app facts for the hot-fix SDK, and its work folder.
 */
public class UniFixUtils {
    private static final String TAG = "UniFixUtils";

    /** The hot-fix SDK's work folder, created when missing. */
    public static String getDir(Context ctx) {
        // The folder is created on each call; the result of mkdirs is ignored, so the path is
        // returned even if creation failed.
        File dir = new File(ctx.getFilesDir(), "unifix");
        dir.mkdirs();
        return dir.getPath();
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            // Returns 0 when the package lookup fails.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The application's meta-data value for the key, "" when it has none. */
    public static String getAppMetaDataValue(Context ctx, String key) {
        try {
            // metaData is null when the manifest declares none, hence the check; String.valueOf
            // turns numeric or boolean values into text, so an integer 5 becomes "5".
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getDebugSuffix(Context ctx) {
        // Reads the debuggable flag of the running app: a debuggable build gets "_debug" and any
        // other build gets "".
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "_debug" : "";
    }

    /** The MD5 of the text, in lower-case hex. */
    public static String getHashHex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes is formatted with %02x, which treats a byte as unsigned
            // (-1 becomes "ff"), so the text is 32 characters long.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's first IPv4 address that is not a loopback one, "" when it has none. */
    public static String getNetIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // An IPv4 address has 4 bytes and an IPv6 one has 16, so IPv6 addresses are
                    // skipped; the first match follows the order of the system's interface list.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            UniFixLog.e(TAG, "getNetIp -> " + e);
        }
        return "";
    }

    public static String getSourceApkPath(Context ctx, String packageName) {
        try {
            return ctx.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The ABIs whose native libraries the installed APK carries (its lib/<abi>/ folders). */
    public static JSONArray getInstalledApkAbis(Context ctx) {
        JSONArray abis = new JSONArray();
        try {
            // An empty path from getSourceApkPath makes ZipFile throw, and the catch logs it and
            // returns an empty array.
            ZipFile apk = new ZipFile(getSourceApkPath(ctx, ctx.getPackageName()));
            for (Enumeration<? extends ZipEntry> entries = apk.entries(); entries.hasMoreElements(); ) {
                String[] parts = entries.nextElement().getName().split("/");
                // Only paths of exactly three parts count, so lib/arm64-v8a/libx.so gives
                // arm64-v8a. Deeper files are ignored, and so is the folder entry lib/arm64-v8a/,
                // because split drops the trailing empty string and leaves two parts. Duplicates
                // are found by searching the array's JSON text for the quoted ABI.
                if (parts.length == 3 && parts[0].equals("lib") && !abis.toString().contains("\"" + parts[1] + "\"")) {
                    abis.put(parts[1]);
                }
            }
            apk.close();
        } catch (Exception e) {
            UniFixLog.e(TAG, "getInstalledApkAbis -> " + e);
        }
        return abis;
    }
}
