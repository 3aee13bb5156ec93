package com.netease.mobile.link.h;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Stand-in for the phone-link SDK's utilities. */
public class LinkUtils {
    /** The stand-in keeps no guide state between checks. */
    public static void resetGuide() {
    }

    /** Lets the screen use the area beside a display cutout. */
    public static void applyWindow(Window window) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
