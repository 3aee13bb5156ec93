package com.netease.mobile.link.g;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mobile.link.MobileLinkActivity;

/**
 * Stand-in for the phone-link SDK's pages: a plain page that shows its name, its scene and the
 * step's message, and names itself to the activity's analytics identity.
 */
public class LinkPage extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        String message = requireArguments().getString("message");
        view.setText(getClass().getSimpleName() + " " + requireArguments().getString("scene")
                + (message == null ? "" : "\n" + message));
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MobileLinkActivity) requireActivity()).setPageName(getClass().getSimpleName());
    }
}
