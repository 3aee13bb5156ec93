package com.netease.ntunisdk.util.cutout;

/** Holds the listener CutoutUtil.initUtil reports to once the cutout is known. */
public class SingleScreenFoldingUtil {
    public interface OnInitFinishLister {
        void onFinish(boolean hasCutout);
    }
}
