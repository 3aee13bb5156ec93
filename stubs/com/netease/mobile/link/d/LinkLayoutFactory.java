package com.netease.mobile.link.d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the phone-link SDK's view factory: the SDK's own views are not rebuilt, so it
 * leaves every view to the inflater.
 */
public class LinkLayoutFactory implements LayoutInflater.Factory {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
