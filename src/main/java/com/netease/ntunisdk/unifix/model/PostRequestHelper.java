/*
 * Builds a JSON status report about the device, the installed app and its patch state, and posts
 * it to a given URL. getRequestJson gathers values from app metadata, device utilities, cached
 * ShareFunc props and several info files, writes most of them back as props, fills a
 * PostRequestModel and serializes it through model2Json. doSendPostRequest either posts directly
 * or, in cached mode, skips a repeat of the same report within one day using a "reported" file
 * read by hasReported and written by recordReport, then may fire a so-update report.
 * sendPostRequest runs the direct path on a new thread.
 */
package com.netease.ntunisdk.unifix.model;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.ZipEndRecord;
import com.netease.ntunisdk.unifix.cps.SigningBlock;
import com.netease.ntunisdk.unifix.cps.ZipComment;
import com.netease.ntunisdk.unifix.cps.LittleEndian;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.UniFixHttp;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.SoFixReport;
import com.netease.ntunisdk.unifix.util.UniFixInfo;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.JsonFileUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.LoaderUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestHelper {
    private static final String TAG = "PostRequestHelper";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed object.
     */
    private volatile static PostRequestHelper instance;
    private volatile boolean fullFixReportedFlag = true;

    public static final String REPORTED = "reported";
    public static final String REPORTED_TIME = "reported_time";
    public static final String REPORTED_CONTENT = "reported_content";
    /**
     * 24 * 3600000 = 86,400,000 ms, one day; the product fits in an int, so it does not overflow
     * before widening to long.
     */
    public static final long REPORT_CD = 24 * 3600000;

    private PostRequestHelper() {
    }

    /**
     * Lazily creates the singleton; the second null check inside the lock keeps two racing threads
     * from each creating an instance.
     */
    public static PostRequestHelper getInstance() {
        if (null == instance) {
            synchronized (PostRequestHelper.class) {
                if (null == instance) {
                    instance = new PostRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the "reported" file exists, its timestamp is within REPORT_CD of now,
     * and its stored content equals the current report once language, net_type and ip are blanked.
     * Any failure, such as a missing key or malformed JSON, yields false, so the report is sent.
     */
    private boolean hasReported(Context ctx, String json) {
        try {
            String path = UniFixUtils.getDir(ctx);
            File reported = new File(path, REPORTED);
            JSONObject reportedJson = JsonFileUtil.read(reported);
            if (null == reportedJson) {
                return false;
            }
            long reportedTime = reportedJson.getLong(REPORTED_TIME);
            long currentTime = System.currentTimeMillis();
            // E.g. recorded at 1,000 and now 86,401,001 gives 86,400,001 > REPORT_CD, so the
            // record has expired; a gap of exactly one day still counts as reported.
            if (currentTime - reportedTime > REPORT_CD) {
                return false;
            }
            JSONObject reportedContent = reportedJson.getJSONObject(REPORTED_CONTENT);
            JSONObject currentContent = new JSONObject(json);
            // clear fields that may change between reports
            currentContent.put("language", "");
            currentContent.put("net_type", "");
            currentContent.put("ip", "");
            // Both sides are built the same way (parse the report, then blank the same three keys,
            // as recordReport does), so their strings match when every other field matches.
            if (currentContent.toString().equals(reportedContent.toString())) {
                return true;
            }
        } catch (Exception e) {
            if (UniFixLog.debug) {
                e.printStackTrace();
            }
            UniFixLog.e(TAG, "hasReported -> e: " + e);
        }
        return false;
    }

    /**
     * Reflects over every declared field of the model. Empty strings and the int -2 are left out,
     * and a null value of any type fails every instanceof test, so it is skipped. Types other than
     * String, Integer and JSONArray are ignored. An exception on one field is logged and the loop
     * goes on with the next.
     */
    private JSONObject model2Json(PostRequestModel model) {
        JSONObject json = new JSONObject();
        for (Field f : model.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            try {
                if (f.get(model) instanceof String) {
                    String string = (String) f.get(model);
                    if (TextUtils.isEmpty(string)) continue;
                    json.put(f.getName(), string);
                } else if (f.get(model) instanceof Integer) {
                    int intValue = (Integer) f.get(model);
                    // Only -2 is dropped, so -1 defaults such as patch_result_code and
                    // diff_download_code still appear in the output.
                    if (intValue != -2) {
                        json.put(f.getName(), intValue);
                    }
                } else if (f.get(model) instanceof JSONArray) {
                    Object obj = f.get(model);
                    if (obj == null) continue;
                    json.put(f.getName(), obj);
                }
            } catch (IllegalAccessException e) {
                UniFixLog.e(TAG, "model2Json IllegalAccessException : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                UniFixLog.e(TAG, "model2Json IllegalArgumentException : " + e.getMessage());
            } catch (JSONException e) {
                UniFixLog.e(TAG, "model2Json JSONException : " + e.getMessage());
            }
        }
        return json;
    }

    /**
     * Records a report only when the response is non-empty, is not "-1", parses as JSON and has
     * code 200. optInt gives 0 for a missing code, so no record is written then. A parse failure
     * is caught and logged, and nothing is written.
     */
    private void recordReport(String reportResp, Context ctx, String json) {
        try {
            if (TextUtils.isEmpty(reportResp) || "-1".equals(reportResp)) {
                return;
            }
            JSONObject respJson = new JSONObject(reportResp);
            int code = respJson.optInt("code");
            if (code != 200) {
                return;
            }

            String path = UniFixUtils.getDir(ctx);
            File record = new File(path, REPORTED);
            JSONObject recordObj = new JSONObject();
            long currentTime = System.currentTimeMillis();
            recordObj.put(REPORTED_TIME, currentTime);
            JSONObject content = new JSONObject(json);
            content.put("language", "");
            content.put("net_type", "");
            content.put("ip", "");
            recordObj.put(REPORTED_CONTENT, content);
            JsonFileUtil.write(record, recordObj);
        } catch (Exception e) {
            if (UniFixLog.debug) {
                e.printStackTrace();
            }
            UniFixLog.e(TAG, "recordReport -> e: " + e);
        }
    }

    /**
     * The blocking worker. The versionCode argument becomes unifix_version_code, and
     * updateFilterCode is fixed at -1. With fullFixReportCache false the report is posted
     * unconditionally and the response is discarded.
     */
    public void doSendPostRequest(final Context ctx, String urlPath, int unifixStatus, int versionCode, boolean fullFixReportCache) {
        try {
            UniFixLog.i(TAG, "doSendPostRequest launchReport: " + fullFixReportCache);
            // A null or empty URL ends the call before any report is built or any prop is written.
            if ("".equals(urlPath) || TextUtils.isEmpty(urlPath)) return;

            String infoContent = UniFixInfo.readInfo(ctx);
            String json = getRequestJson(ctx, infoContent, unifixStatus, versionCode, -1);
            if (fullFixReportCache) {
                // Kept in its own try so that a failed post or record still lets the so-update
                // check below run.
                try {
                    boolean hasReported = hasReported(ctx, json);
                    UniFixLog.d(TAG, "hasReported: " + hasReported);
                    if (!hasReported) {
                        String reportResp = UniFixHttp.post(urlPath, json);
                        recordReport(reportResp, ctx, json);
                    }
                } catch (Exception e) {
                    if (UniFixLog.debug) {
                        e.printStackTrace();
                    }
                    UniFixLog.e(TAG, "doSendPostRequest -> e: " + e);
                }

                try {
                    // Loads the flag class by name without initializing it, using the app's class
                    // loader, and reads three static fields through reflection (get(null) for
                    // statics). A missing class or field, or a null value met while unboxing, ends
                    // up in the catch below.
                    Class<?> soFlag = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, ctx.getClassLoader());
                    Field flagFf = ShareReflectUtil.findField(soFlag, "soUpdateFlag");
                    Field oldF = ShareReflectUtil.findField(soFlag, "soVersionCodeOld");
                    Field newF = ShareReflectUtil.findField(soFlag, "soVersionCode");
                    boolean flag = (Boolean) flagFf.get(null);
                    int soVersionCodeOld = (Integer) oldF.get(null);
                    int soVersionCode = (Integer) newF.get(null);

                    UniFixLog.i(TAG, "flag: " + flag + " soFixSuccessFlagFlag: " + SoFixReport.pending);
                    // pending is cleared before the report, so later calls skip it while it stays
                    // false.
                    if (flagFf.get(null) != null && (Boolean) flagFf.get(null) && SoFixReport.pending) {
                        SoFixReport.pending = false;
                        SoFixReport.report(ctx, 3, soVersionCodeOld, soVersionCode, -1, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Direct mode: no deduplication check and no record of the result, so every call
                // posts.
                UniFixHttp.post(urlPath, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前应用正在使用的版本号
     */
    public int getPresentVersionCode(String infoContent, Context ctx) {
        // Takes is_unifix from the info content when there is any, otherwise from the cached prop,
        // and caches the result.
        int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
        if (!TextUtils.isEmpty(infoContent)) {
            is_unifix = UniFixInfo.getInt("is_unifix", infoContent, 0);
        }
        ShareFunc.setPropInt("is_unifix", is_unifix);
        int versionCode = ShareFunc.getPropInt("version_code", 0);

        // When nothing is patched or there is no info, the installed app's version code is used.
        // Otherwise a cached version_code prop wins, with new_apk_version_code from the info as
        // the fallback. E.g. is_unifix=1, cached 0, info 120 gives 120, which is then cached for
        // later calls.
        if (is_unifix == 0 || "".equals(infoContent)
                || TextUtils.isEmpty(infoContent)) {
            versionCode = UniFixUtils.getAppVersionCode(ctx);
        } else if (versionCode == 0) {
            versionCode = UniFixInfo.getInt("new_apk_version_code", infoContent, 0);
        }

        ShareFunc.setPropInt("version_code", versionCode);
        return versionCode;
    }

    /**
     * to get request server json.
     */
    public String getRequestJson(Context ctx, String infoContent, int unifixStatus, int versionCode, int updateFilterCode) {
        // Besides building the JSON, this overwrites many ShareFunc props with the values it
        // computes, so other readers of those props see the latest report's values.
        UniFixLog.i(TAG, "getRequestJson -> " + Thread.currentThread().getName());
        PostRequestModel item = new PostRequestModel();

        // The caller's version code is reported as unifix_version_code; the version_code field is
        // worked out separately further down.
        ShareFunc.setPropInt("unifix_version_code", versionCode);
        item.setUnifix_version_code(versionCode);

        /**
         * project
         */
        String api_key = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_PROJECT");
        ShareFunc.setPropStr("project", api_key);
        item.setProject(api_key);

        /**
         * app key
         */
        String appkey = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_APP_KEY");
        ShareFunc.setPropStr("appkey", appkey);
        item.setAppkey(appkey);

        /**
         * device_brand
         */
        String device_brand = UniFixUtils.getDeviceBrand();
        ShareFunc.setPropStr("brand", device_brand);
        item.setBrand(device_brand);

        /**
         * is the model
         */
        String model = UniFixUtils.getSystemModel();
        ShareFunc.setPropStr("model", model);
        item.setModel(model);

        /**
         * is the device id
         */
        String device_id = UniFixUtils.getAndroidId(ctx);
        ShareFunc.setPropStr("device_id", device_id);
        item.setDevice_id(device_id);

        /**
         * is the channel id
         */
        String channel_id = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_CHANNEL_ID");
        ShareFunc.setPropStr("channel_id", channel_id);
        item.setChannel_id(channel_id);

        /**
         * is the device language
         */
        String language = UniFixUtils.getSystemLanguage();
        ShareFunc.setPropStr("language", language);
        item.setLanguage(language);

        /**
         * is the net type
         */
        int net_type = ShareFunc.getPropInt("net_type", 1);
        item.setNet_type(net_type);

        /**
         * is the bundle identifier
         */
        String bundle_identifier = UniFixUtils.getAppPackageName(ctx);
        ShareFunc.setPropStr("bundle_identifier", bundle_identifier);
        item.setBundle_identifier(bundle_identifier);

        /**
         * is the unifix device id
         */
        String unifix_device_id = ShareFunc.getPropStr("unifix_device_id", "");
        // The unifix device id is computed once, as a hash of the Android id, the package name and
        // the debug suffix, and then cached. Later calls reuse the cached value even if those
        // inputs change.
        if (TextUtils.isEmpty(unifix_device_id)) {
            StringBuilder builder = new StringBuilder();
            builder.append(device_id).append(bundle_identifier).append(UniFixUtils.getDebugSuffix(ctx));
            unifix_device_id = UniFixUtils.getHashHex(builder.toString());
            ShareFunc.setPropStr("unifix_device_id", unifix_device_id);
        }
        item.setUnifix_device_id(unifix_device_id);

        /**
         * is the system level
         */
        String system_level = UniFixUtils.getSystemVersion();
        ShareFunc.setPropStr("system_level", system_level);
        item.setSystem_level(system_level);

        /**
         * is the unifix level
         */
        ShareFunc.setPropStr("unifix_level", "1.4.3");
        item.setUnifix_level("1.4.3");

        /**
         * patch_result_code
         */
        int patch_result_code = ShareFunc.getPropInt("patch_result_code", -1);
        item.setPatch_result_code(patch_result_code);

        /**
         * diff_download_code
         */
        int diff_download_code = ShareFunc.getPropInt("diff_download_code", -1);
        item.setDiff_download_code(diff_download_code);

        /**
         * is the unifix
         */
        int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
        // Same resolution as in getPresentVersionCode: the info content overrides the cached
        // is_unifix.
        if (!TextUtils.isEmpty(infoContent)) {
            is_unifix = UniFixInfo.getInt("is_unifix", infoContent, 0);
        }
        /**
         * 是否是覆盖安装的patch
         */
        String otherInfoPath = LoaderUtil.getDir(ctx);
        // Set to 1 only when unifixOther.info in the loader directory has a non-zero
        // overlay_install_version_code equal to the installed app's version code. E.g. 120 against
        // 120 gives 1; a missing file, missing key or 0 leaves 0.
        int isUnifixOverlay = 0;
        File otherFile = new File(otherInfoPath);
        if (otherFile.exists()) {
            String otherInfoContent = LoaderUtil.readFile(otherInfoPath + File.separator + "unifixOther.info");
            if (LoaderUtil.hasContent(otherInfoContent)) {
                int overlayInstallVersionCode = LoaderUtil.getInt("overlay_install_version_code", otherInfoContent, 0);
                if (overlayInstallVersionCode != 0) {
                    int appVersionCode = LoaderUtil.getAppVersionCode(ctx);

                    UniFixLog.i(TAG, "tryLoadPatchFilesInternal: overlayInstallVersionCode: " + overlayInstallVersionCode
                            + ", appVersionCode: " + appVersionCode);

                    if (appVersionCode == overlayInstallVersionCode) {
                        isUnifixOverlay = 1;
                    }
                }
            }
        }
        ShareFunc.setPropInt("is_unifix_overlay", isUnifixOverlay);
        item.setIsUnifixOverlay(isUnifixOverlay);
        UniFixLog.i(TAG, "is_unifix_overlay state: " + isUnifixOverlay);

        ShareFunc.setPropInt("is_unifix", is_unifix);
        item.setIs_unifix(is_unifix);

        /**
         * version_code
         */
        versionCode = getPresentVersionCode(infoContent, ctx);
        ShareFunc.setPropInt("version_code", versionCode);
        item.setVersion_code(versionCode);

        /**
         * version_name
         */
        String version_name = ShareFunc.getPropStr("version_name", "");
        // Mirrors the version-code rule. The installed app's name is used when unpatched or
        // without info; otherwise a cached version_name wins, with new_apk_version_name as the
        // fallback.
        if (is_unifix == 0 || "".equals(infoContent)
                || TextUtils.isEmpty(infoContent)) {
            version_name = UniFixUtils.getAppVersionName(ctx);
        } else if ("".equals(version_name)) {
            version_name = UniFixInfo.getString("new_apk_version_name", infoContent, "");
        }

        ShareFunc.setPropStr("version_name", version_name);
        item.setVersion_name(version_name);

        /**
         * base_version_code
         */
        int base_version_code = UniFixUtils.getAppVersionCode(ctx);
        ShareFunc.setPropInt("old_apk_version_code", base_version_code);
        ShareFunc.setPropInt("base_version_code", base_version_code);
        item.setBase_version_code(base_version_code);

        /**
         * base_version_name
         */
        String base_version_name = UniFixUtils.getAppVersionName(ctx);
        ShareFunc.setPropStr("old_apk_version_name", base_version_name);
        ShareFunc.setPropStr("base_version_name", base_version_name);
        item.setBase_version_name(base_version_name);

        /**
         * server_name
         */
        String server_name = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_SERVER_NAME");
        // Net effect: a stored server_name prop takes precedence, and the UNIFIX_SERVER_NAME
        // metadata value is used only when no prop is set.
        String unifix_server_name = ShareFunc.getPropStr("server_name", server_name);
        if (!unifix_server_name.equals(server_name)) {
            server_name = ShareFunc.getPropStr("server_name", server_name);
        }
        ShareFunc.setPropStr("server_name", server_name);
        item.setServer_name(server_name);

        /**
         * ip
         */
        String unifix_ip = ShareFunc.getPropStr("ip", "");
        // The IP is looked up only while the prop is empty; after that the cached value is reused.
        if ("".equals(unifix_ip)) {
            unifix_ip = UniFixUtils.getNetIp();
        }
        ShareFunc.setPropStr("ip", unifix_ip);
        item.setIp(unifix_ip);

        // doSendPostRequest always passes -1 here.
        item.setUpdateFilterCode(updateFilterCode);
        /*
         * Statuses 0, 1, 2, 5 and 7 are reported as given; any other status is
         * taken from unifixOther.info, falling back to 3.
         */
        {
            if (unifixStatus == 0
                    || unifixStatus == 2
                    || unifixStatus == 1
                    || unifixStatus == 5
                    || unifixStatus == 7) {
                ShareFunc.setPropInt("record_unifix_status", unifixStatus);
                item.setUnifix_status(unifixStatus);
            } else {
                // For any other status, the value comes from unifixOther.info.
                // record_unifix_status is preferred, unifix_status is the fallback, and 999 marks
                // a missing key.
                if (UniFixInfo.hasOtherInfo(ctx)) {
                    String path = UniFixUtils.getDir(ctx);
                    String otherInfo = UniFixInfo.readFile(path + File.separator + "unifixOther.info");
                    /**
                     * is the unifix status
                     */
                    int recordUnifixStatus = UniFixInfo.getInt("record_unifix_status",
                            otherInfo, 999);
                    UniFixLog.d(TAG, "getRequestJson status : " + recordUnifixStatus);
                    int realUnifixStatus = UniFixInfo.getInt("unifix_status", otherInfo, 999);
                    UniFixLog.d(TAG, "getRequestJson realStatus : " + realUnifixStatus);
                    int status = recordUnifixStatus;
                    if (recordUnifixStatus == 999) {
                        // 未记录,但有原始状态文件
                        status = realUnifixStatus;
                    }
                    /**
                     * is the base version code
                     */
                    UniFixLog.d(TAG, "getRequestJson baseVerCode : " + base_version_code);
                    UniFixLog.d(TAG, "getRequestJson versionCode : " + versionCode);
                    // A present version newer than the installed base means a new version was
                    // applied, so the real status overrides the recorded one. E.g. recorded 5,
                    // real 4, version 121 against base 120 gives 4; with version 120 it stays 5.
                    if (versionCode > base_version_code) {
                        // 更新了新版本
                        status = realUnifixStatus;
                    }
                    UniFixLog.d(TAG, "getRequestJson final status : " + status);

                    // A status of 999 or 1 read from the file is reported as 3, whereas a
                    // caller-passed 1 is reported as given.
                    if (status == 999 || status == 1) {
                        ShareFunc.setPropInt("record_unifix_status", 3);
                        item.setUnifix_status(3);
                    } else {
                        ShareFunc.setPropInt("record_unifix_status", status);
                        item.setUnifix_status(status);
                    }
                } else {
                    UniFixLog.d(TAG, "getRequestJson unifixOther.info not exist");
                    ShareFunc.setPropInt("record_unifix_status", 3);
                    item.setUnifix_status(3);
                }
            }
        }

        int is_cps_apk = 0;
        // Channel extraction runs only for these two channel ids. Only IOException is caught, so
        // any other exception propagates out of getRequestJson.
        if ("netease".equals(channel_id) || "netease_debug".equals(channel_id)) {
            try {
                String oldApkPath = "";
                // The base APK path from unifixApplication.info is preferred; the package's source
                // APK path is the fallback when it is absent or empty.
                if (UniFixInfo.hasApplicationInfo(ctx)) {
                    String path = UniFixUtils.getDir(ctx);
                    String unifixHinder_json = UniFixInfo.readFile(path + File.separator + "unifixApplication.info");
                    if (!TextUtils.isEmpty(unifixHinder_json)) {
                        oldApkPath = UniFixInfo.getString("base_apk_path", unifixHinder_json, "");
                    }
                }

                if (TextUtils.isEmpty(oldApkPath))
                    oldApkPath = UniFixUtils.getSourceApkPath(ctx, ctx.getPackageName());

                UniFixLog.i(TAG, "getRequestJson oldApkPath : " + oldApkPath);
                File oldApkFile = new File(oldApkPath);

                // The ZIP comment is read first because the end-of-central-directory record is 22
                // fixed bytes plus the comment. E.g. a 10-character comment gives a 32-byte record
                // to parse from the end of the file.
                String comment = ZipComment.read(oldApkFile);

                RandomAccessFile randomAccessFile = new RandomAccessFile(oldApkFile, "r");
                int commentLength = comment != null ? comment.length() : 0;
                int len = 22 + commentLength;
                String channelInfo = null;
                ZipEndRecord zipEnd = new ZipEndRecord(randomAccessFile, len);
                byte[] data = new byte[16];

                // Treats the 16 bytes ending at centralDirOffset as the APK Signing Block magic. If they
                // start with "APK Sig Block", the channel is read from that block; otherwise it
                // comes from the ZIP comment.
                int offset = (int)(zipEnd.centralDirOffset - data.length);
                randomAccessFile.seek(offset);
                randomAccessFile.readFully(data);
                if ((new String(data, "UTF-8")).startsWith("APK Sig Block")) {
                    System.out.println("v2");
                    // The 8 bytes before the 16-byte magic hold the signing block size, which
                    // counts everything except the block's leading 8-byte size field. So the block
                    // starts at centralDirOffset - size - 8; e.g. offset 100000 with size 4096
                    // gives 95896.
                    randomAccessFile.seek(zipEnd.centralDirOffset - 8 - 16);
                    // LittleEndian reads the size as a little-endian long.
                    long zipBlockSize = LittleEndian.readLong(randomAccessFile);
                    int innerOffset = (int)(zipEnd.centralDirOffset - zipBlockSize - 8L);
                    channelInfo = (new SigningBlock(randomAccessFile, innerOffset)).readChannel();
                } else {
                    System.out.println("v1");
                    channelInfo = ZipComment.channel(oldApkFile, comment);
                }

                randomAccessFile.close();
                // A non-empty channel marks the APK as CPS and caches the channel. Otherwise
                // is_cps_apk stays 0 and any earlier cps_channel prop is left untouched.
                if (!TextUtils.isEmpty(channelInfo)) {
                    is_cps_apk = 1;
                    ShareFunc.setPropStr("cps_channel", channelInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
                UniFixLog.e(TAG, "getRequestJson IOException : " + e.getMessage()
                        + " | extract channel failed");
            }
        }
        ShareFunc.setPropInt("is_cps_apk", is_cps_apk);
        item.setIs_cps_apk(is_cps_apk);

        // Recorded as the installed APK's ABI list, not cached in the props.
        item.setBase_apk_abi_list(UniFixUtils.getInstalledApkAbis(ctx));

        // Serialization drops empty strings, null values and -2 ints, so the posted JSON may lack
        // some keys set above.
        JSONObject json = model2Json(item);
        UniFixLog.i(TAG, "getRequestJson json : " + json.toString());

        return json.toString();
    }

    /**
     * Always passes false, so this path neither deduplicates nor sends the so-update report. The
     * work runs on a new unnamed thread, and the method returns at once without any result.
     */
    public void sendPostRequest(final Context ctx, final String urlPath,
                                final int unifixStatus, final int versionCode) {
        UniFixLog.i(TAG, "sendPostRequest");
        final boolean fullFixReportCache = false;
        new Thread(new Runnable() {
            public void run() {
                doSendPostRequest(ctx, urlPath, unifixStatus, versionCode, fullFixReportCache);
            }
        }).start();
    }
}
