package com.netease.mobile.link.g;

import com.netease.mobile.link.LinkCallback;
import com.netease.mobile.link.LinkScene;

/** Stand-in for the phone-link SDK's navigation step: the page to show, for a scene. */
public class FlowStep {
    public final LinkScene scene;
    public final String page;
    public final LinkCallback callback;
    public String errorMessage;

    public FlowStep(LinkScene scene, String page, String extra, LinkCallback callback) {
        this.scene = scene;
        this.page = page;
        this.callback = callback;
    }
}
