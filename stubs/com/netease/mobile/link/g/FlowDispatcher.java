package com.netease.mobile.link.g;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.mobile.link.R;

import java.util.ArrayList;

/**
 * Stand-in for the phone-link SDK's page flow: it shows the page each step names in the activity's
 * page container, and back() returns to the previous page, or closes the flow through the first
 * step's callback.
 */
public class FlowDispatcher {
    private final FragmentActivity activity;
    private final ArrayList<FlowStep> steps = new ArrayList<>();

    public FlowDispatcher(FragmentActivity activity) {
        this.activity = activity;
    }

    public void dispatch(FlowStep step) {
        steps.add(step);
        show(step);
    }

    public void back() {
        if (steps.size() > 1) {
            steps.remove(steps.size() - 1);
            show(steps.get(steps.size() - 1));
        } else if (steps.size() == 1) {
            steps.get(0).callback.onClose();
        }
    }

    private void show(FlowStep step) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment page = manager.getFragmentFactory().instantiate(activity.getClassLoader(), step.page);
        Bundle args = new Bundle();
        args.putString("scene", step.scene.name());
        args.putString("message", step.errorMessage);
        page.setArguments(args);
        manager.beginTransaction().replace(R.id.fl_mobile_link__pages, page).commitAllowingStateLoss();
    }
}
