package com.netease.mobile.link.relatelogin;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the sign-in service's skip control: it shows "Skip N" on the given view, counting
 * the seconds down, and skips by itself at 0; a click skips at once.
 */
public class RelatedLoginManager {
    private static final RelatedLoginManager instance = new RelatedLoginManager();
    private TextView skip;
    private int left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left > 0) {
                skip.setText("Skip " + left--);
                skip.postDelayed(this, 1000);
            } else {
                skip.performClick();
            }
        }
    };

    public static RelatedLoginManager getInstance() {
        return instance;
    }

    public void show(Activity activity, View anchor, int skipTime, View.OnClickListener listener) {
        dismiss();
        skip = (TextView) anchor;
        left = skipTime;
        skip.setOnClickListener(listener);
        skip.setVisibility(View.VISIBLE);
        tick.run();
    }

    public void dismiss() {
        if (skip != null) {
            skip.removeCallbacks(tick);
            skip.setVisibility(View.GONE);
        }
    }

    public void release() {
        dismiss();
        skip = null;
    }
}
