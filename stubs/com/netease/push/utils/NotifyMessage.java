package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the maker's push client message (com.netease.push.utils.NotifyMessage): one push
 * message, read from the extras of a push broadcast or of a tapped notification's launch intent
 * ("title", "msg", "ext", "passjsonstring", "reqid", "notify_id", "service_type", "plan_id", "push_id").
 */
public class NotifyMessage {
    private String title, msg, ext, passJsonString, reqid, serviceType, planId, pushId;
    private int notifyid;

    /** Null when the intent carries no push message (neither title nor msg). */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !(intent.hasExtra("title") || intent.hasExtra("msg"))) {
            return null;
        }
        NotifyMessage m = new NotifyMessage();
        m.title = intent.getStringExtra("title");
        m.msg = intent.getStringExtra("msg");
        m.ext = intent.getStringExtra("ext");
        m.passJsonString = intent.getStringExtra("passjsonstring");
        m.reqid = intent.getStringExtra("reqid");
        m.notifyid = intent.getIntExtra("notify_id", 0);
        m.serviceType = intent.getStringExtra("service_type");
        m.planId = intent.getStringExtra("plan_id");
        m.pushId = intent.getStringExtra("push_id");
        return m;
    }

    public static NotifyMessage getFrom(Activity activity) {
        return getFrom(activity.getIntent());
    }

    public String getTitle() { return title; }
    public String getMsg() { return msg; }
    public String getExt() { return ext; }
    public String getPassJsonString() { return passJsonString; }
    public String getReqid() { return reqid; }
    public int getNotifyid() { return notifyid; }
    public String getServiceType() { return serviceType; }
    public String getPlan_id() { return planId; }
    public String getPush_id() { return pushId; }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", ext=" + ext + ", reqid=" + reqid
                + ", notifyid=" + notifyid + "}";
    }
}
