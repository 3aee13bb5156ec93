/*
 * Bridges a game's JSON extension calls to a notification kit that shows download progress bars,
 * and reports button presses and lookups back through extendFuncCall. extendFunc dispatches on
 * methodId: initNotification initializes the kit once and stores a per-user config, and
 * updateNotification builds a progress unit per id, registers it with that user's config and
 * writes progress fields into the unit's JSON, which the kit reads through a listener. Pause,
 * close and completion drop units. configMap is keyed by user and unitMap by id, so
 * initNotification must run for a user before updateNotification can register that user's ids.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.NotificationOnClickImp;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class SdkNotification extends SdkBase {
    private static final String TAG = "SdkNotification";

    private static final String CHANNEL = "notification";
    private static final  String VER = "1.2.5";
    public static final String moduleName = "notification";

    /**
     * Carries the identifiers of the updateNotification call that created it, so a press on a
     * notification button is reported to the game with the same methodId, user and id, plus an
     * action of "continue" or "pause".
     */
    class NotificationOnClick implements NotificationOnClickImp{
        public String methodId;
        public String user;
        public String id;

        NotificationOnClick(String methodId, String user, String id){
            this.methodId = methodId;
            this.user = user;
            this.id = id;
        }

        @Override
        public void continueDonwload() {
            extendCallback(methodId, user, id, "continue");
        }

        @Override
        public void pauseDownload() {
            extendCallback(methodId, user, id, "pause");
        }
    }

    private Context mContext = null;

    /**
     * Per-user settings captured on the first initNotification for that user; later init calls for
     * the same user leave the stored entry unchanged.
     */
    private HashMap<String, ConfigUnit> configMap = new HashMap<String, ConfigUnit>();
    /**
     * Live progress units keyed by notification id; an entry is added on the first update with a
     * configured user and removed on pause, close or completion code 1.
     */
    private HashMap<String, NotificationUnit> unitMap = new HashMap<String, NotificationUnit>();
    /**
     * Guards the one-time module and kit initialization across all users, so the kit is
     * initialized with whichever user calls initNotification first.
     */
    private boolean hasInit = false;

    public SdkNotification(Context context) {
        super(context);
        UniSdkUtils.d(TAG, "[SdkNotification # SdkNotification]");
        mContext = context;
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.d(TAG, "[SdkNotification # init]");
        // Reports init as finished at once; the notification kit itself is only set up later, by
        // the first initNotification call through extendFunc.
        callback.finishInit(2);
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getLoginSession() {
        // Returns the "not_login" marker instead of a session when no login exists, while
        // getLoginUid returns an empty string in that case.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    /**
     * Shared by the closeNotification method and by updateNotification when code is 1; an empty or
     * unknown id only logs, otherwise the unit's config is unregistered from the kit and the unit
     * is dropped from unitMap.
     */
    private void closeNotification(JSONObject jObject){
        String id = jObject.optString("id");
        if(TextUtils.isEmpty(id)){
            UniSdkUtils.e(TAG, "id is empty");
            return;
        }

        if(!unitMap.containsKey(id)){
            UniSdkUtils.e(TAG, "[SdkNotification # closeNotification], Progress bar does not exist, id:" + id);
            return;
        }

        NotificationUnit unit = unitMap.get(id);
        NotificationKitManager.getInstance().unregisterNotificationBarListener(unit.config);
        unitMap.remove(id);
    }

    @Override
    public void extendFunc(String jsonParam) {
        // Runs the base class handling first, then dispatches on methodId; only initNotification
        // is matched case-insensitively, the other method ids must match exactly.
        super.extendFunc(jsonParam);
        UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], extendFunc json:" + jsonParam);
        try{
            JSONObject jObject = new JSONObject(jsonParam);
            final String methodId = jObject.optString("methodId");
            final String user = jObject.optString("user");
            if ("initNotification".equalsIgnoreCase(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call initNotification");
                if(TextUtils.isEmpty(methodId)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], methodId is empty");
                    return;
                }
                if(TextUtils.isEmpty(user)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], user is empty");
                    return;
                }

                if (!hasInit) {
                    hasInit = true;
                    ModulesManager.getInst().init(mContext);
                    NotificationKitManager.getInstance().initNotification(mContext, user);
                }
                else {
                    UniSdkUtils.i(TAG, "[SdkNotification # init], Notification has init");
                }

                // Read on every init call, but it only takes effect when the user has no stored
                // config yet.
                boolean withButton = jObject.optBoolean("withButton", false);

                if(!configMap.containsKey(user)){
                    int speedMode = jObject.optInt("speedMode", 1);
                    // The value is read as int and widened to long; a missing value gives 500, and
                    // a request of 200 is raised to 500 while 1000 is kept.
                    long freshInterval = jObject.optInt("freshInterval", 500);
                    // the refresh interval never goes below 500
                    if (freshInterval < 500L) {
                        freshInterval = 500L;
                    }
                    configMap.put(user, new ConfigUnit(speedMode, freshInterval, withButton));
                }
            }else if("updateNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call updateNotification");
                if(TextUtils.isEmpty(methodId)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], methodId is empty");
                    return;
                }

                if(TextUtils.isEmpty(user)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], user is empty");
                    return;
                }

                String id = jObject.optString("id");
                if(TextUtils.isEmpty(id)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], id is empty");
                    return;
                }

                NotificationUnit unit;
                // The first update for an id builds the unit, its listener and its click handler;
                // later updates reuse the stored unit and only refresh its fields.
                if (!unitMap.containsKey(id)) {
                    unit = new NotificationUnit(id);
                    final NotificationUnit notificationUnit = unit;
                    NotificationListener listener = new NotificationListener() {
                        @Override
                        public void onSendData(JSONObject jsonObject) {

                        }

                        @Override
                        public JSONObject onReceiveData() {
                            // Hands the kit the unit's own JSON object rather than a copy, so
                            // values put by later updateNotification calls reach the kit without
                            // registering again.
                            synchronized (notificationUnit) {
                                return notificationUnit.receiveDataJson;
                            }
                        }
                    };

                    // Created with the updateNotification methodId, so button callbacks from this
                    // notification report that methodId to the game.
                    NotificationOnClick click = new NotificationOnClick(methodId, user, id);
                    if (configMap.containsKey(user)) {
                        ConfigUnit config = configMap.get(user);
                        unit.config = new NotificationConfig(config.speedMode, config.freshInterval, id);
                        // Only a user whose stored config has withButton passes the click handler,
                        // which lets the kit call back continue or pause.
                        if (config.withButton) {
                            UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], registerNotificationBarListener withButton");
                            NotificationKitManager.getInstance().registerNotificationBarListener(unit.config, listener, click);
                        }
                        else {
                            UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], registerNotificationBarListener");
                            NotificationKitManager.getInstance().registerNotificationBarListener(unit.config, listener);
                        }
                        unitMap.put(id, unit);
                    }else{
                        // In this branch the unit is neither registered nor stored, so the
                        // progress fields written below are lost and the next update for this id
                        // starts over.
                        UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], The user does not exist. Please call initNotification use the user.");
                    }
                }else{
                    unit = unitMap.get(id);
                }

                // Absent fields fall back to bytes -1, size -1, code 0 and user_speed "-1B" before
                // being written into the unit.
                int code = jObject.optInt("code", 0);
                unit.receiveDataJson.put("bytes", jObject.optLong("bytes", -1));
                unit.receiveDataJson.put("size", jObject.optLong("size", -1));
                unit.receiveDataJson.put("code", code);
                unit.receiveDataJson.put("user_speed", jObject.optString("user_speed", "-1B"));

                // code 1 means the download finished
                if(1 == code){
                    closeNotification(jObject);
                }
            } else if("pauseNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call pauseNotification");
                String id = jObject.optString("id");
                if(TextUtils.isEmpty(id)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], id is empty");
                    return;
                }

                if(!unitMap.containsKey(id)){
                    UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], Progress bar does not exist, id:" + id);
                    return;
                }

                NotificationUnit unit = unitMap.get(id);
                // Marks the unit paused with code 3 and the latest speed, then removes it from
                // unitMap without unregistering it, so a later update for the same id registers a
                // new unit.
                unit.receiveDataJson.put("code", 3);
                unit.receiveDataJson.put("user_speed", jObject.optString("user_speed", "-1B"));
                unitMap.remove(id);
            }else if("closeNotification".equals(methodId)){
                UniSdkUtils.i(TAG, "[SdkNotification # extendFunc], call closeNotification");
                closeNotification(jObject);
            }else if("getBackgroudAliveNotificationId".equals(methodId)){
                try {
                    Class.forName("com.netease.ntunisdk.kas.DaemonUtil");
                } catch (Exception e) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", methodId);
                        jsonObject.put("user", user);
                        jsonObject.put("isBackgroudAliveSDKExist", false);
                        jsonObject.put("id", "");
                        extendFuncCall(jsonObject.toString());
                    } catch (Exception e2) {
                        e.printStackTrace();
                        UniSdkUtils.e(TAG, "[SdkNotification # extendCallback], Exception2 : " + e2.toString());
                    }

                    NotificationLogger.d("[SdkNotification # extendCallback], Exception3 : " + e.toString());
                    // Returns here so the success reply below is sent only when the class was
                    // found.
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("methodId", methodId);
                    jsonObject.put("user", user);
                    jsonObject.put("isBackgroudAliveSDKExist", true);
                    jsonObject.put("id", "DaemonUtil");
                    extendFuncCall(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    UniSdkUtils.e(TAG, "[SdkNotification # extendCallback], Exception1 : " + e.toString());
                }
            }
        }catch (Exception e) {
            UniSdkUtils.e(TAG, "[SdkNotification # extendFunc], extendFunc, Exception:" + e.toString());
        }
    }

    // reports a notification button action back to the game
    public void extendCallback(String methodId, String user, String id, String action) {
        // Sends the four fields to the game through extendFuncCall; a JSON failure is logged and
        // nothing is sent.
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", methodId);
            jsonObject.put("user", user);
            jsonObject.put("id", id);
            jsonObject.put("action", action);
            extendFuncCall(jsonObject.toString());
        }catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "[SdkNotification # extendCallback], Exception : " + e.toString());
        }
    }
}
