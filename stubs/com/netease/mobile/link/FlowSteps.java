package com.netease.mobile.link;

import com.netease.mobile.link.g.FlowStep;
import com.netease.mobile.link.g.LinkPage;
import com.netease.mobile.link.g.a.VerifyPage;

/** Stand-in for the phone-link SDK's steps: each names the page that shows it. */
public class FlowSteps {
    public static class StatusPage extends LinkPage {
    }

    public static class VerifiedPage extends LinkPage {
    }

    public static class InputPage extends LinkPage {
    }

    public static class HistoryPage extends LinkPage {
    }

    public static class GuidePage extends LinkPage {
    }

    public static class UpdatePage extends LinkPage {
    }

    public static FlowStep statusStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, StatusPage.class.getName(), extra, callback);
    }

    public static FlowStep verifiedStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, VerifiedPage.class.getName(), extra, callback);
    }

    public static FlowStep inputStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, InputPage.class.getName(), extra, callback);
    }

    public static FlowStep historyStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, HistoryPage.class.getName(), extra, callback);
    }

    public static FlowStep guideStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, GuidePage.class.getName(), extra, callback);
    }

    public static FlowStep updateStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, UpdatePage.class.getName(), extra, callback);
    }

    public static FlowStep verifyStep(LinkScene scene, String extra, LinkCallback callback) {
        return new FlowStep(scene, VerifyPage.class.getName(), extra, callback);
    }
}
