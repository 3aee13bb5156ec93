package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the maker SDK host's share request: keeps each field the game set, and shows them
 * (bitmaps by their size) in toString, which SdkMgr records.
 */
public class ShareInfo {
    private final Map<String, Object> fields = new TreeMap<>();

    private void set(String name, Object value) {
        fields.put(name, value instanceof Bitmap
                ? ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() : value);
    }

    public void setShareChannel(int channel) {
        set("shareChannel", channel);
    }

    public void setType(String type) {
        set("type", type);
    }

    public void setTitle(String title) {
        set("title", title);
    }

    public void setText(String text) {
        set("text", text);
    }

    public void setDesc(String desc) {
        set("desc", desc);
    }

    public void setShowShareDialog(boolean show) {
        set("showShareDialog", show);
    }

    public void setShareBitmap(Bitmap bitmap) {
        set("shareBitmap", bitmap);
    }

    public void setShareThumb(Bitmap thumb) {
        set("shareThumb", thumb);
    }

    public void setImage(String image) {
        set("image", image);
    }

    public void setLink(String link) {
        set("link", link);
    }

    public void setTemplateId(String templateId) {
        set("templateId", templateId);
    }

    public void setToUserList(List<String> users) {
        set("toUserList", users);
    }

    public void setTextMsg(Map<String, String> msg) {
        set("textMsg", msg);
    }

    public void setAltTextMsg(Map<String, String> msg) {
        set("altTextMsg", msg);
    }

    public void setLinkTextMsg(Map<String, String> msg) {
        set("linkTextMsg", msg);
    }

    public void setVideoUrl(String url) {
        set("videoUrl", url);
    }

    public void setTag(String tag) {
        set("tag", tag);
    }

    public void setUserName(String userName) {
        set("userName", userName);
    }

    public void setPath(String path) {
        set("path", path);
    }

    public void setMiniProgramType(String type) {
        set("miniProgramType", type);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
