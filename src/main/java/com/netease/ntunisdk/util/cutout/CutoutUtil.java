package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Collections;
import java.util.List;

/**
 * The display cutout (notch) of an activity's window, from its insets (API 28 and up). Before the
 * window has insets, or below API 28, there is none.
 */
public class CutoutUtil {

    public static void initUtil(Activity activity, SingleScreenFoldingUtil.OnInitFinishLister lister) {
        boolean hasCutout = hasCutout(activity);
        if (lister != null) {
            lister.onFinish(hasCutout);
        }
    }

    public static boolean hasCutout(Activity activity) {
        return !boundingRects(activity).isEmpty();
    }

    /** {width, height} of the first cutout, or {0, 0}. */
    public static int[] getCutoutWidthHeight(Activity activity) {
        List<Rect> rects = boundingRects(activity);
        if (rects.isEmpty()) {
            return new int[]{0, 0};
        }
        return new int[]{rects.get(0).width(), rects.get(0).height()};
    }

    private static List<Rect> boundingRects(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return cutout.getBoundingRects();
            }
        }
        return Collections.emptyList();
    }
}
