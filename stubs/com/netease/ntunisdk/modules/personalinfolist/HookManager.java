package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the SDK host's activity-start hook (com.netease.ntunisdk.modules.personalinfolist,
 * its personal-information compliance wrapper): starts the activity as asked.
 */
public class HookManager {
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
