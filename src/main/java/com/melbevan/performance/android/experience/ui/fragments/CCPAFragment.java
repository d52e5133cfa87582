/*
 * Shows the opt-out screen. newInstance stores a launch source in the arguments, and the two click
 * handlers either open the opt-out URL held in resources or navigate back to that source. The
 * ButterKnife binding made in onCreateView is released in onDestroyView, so the handlers are wired
 * only while the view exists.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
 * The "do not sell my information" screen. Its launch source is the screen id Done returns to.
 */
public class CCPAFragment extends Fragment {

    /**
     * Launch source of the information page (screen 4).
     */
    public static final int TAG = 4;
    /**
     * Launch source of the sign-in page (screen 5).
     */
    public static final int LAUNCH_SOURCE = 5;

    /**
     * Arguments key read by done_OnClick. The fragment must be built through newInstance, because
     * otherwise getArguments() returns null there.
     */
    private static final String ARG_LAUNCH_SOURCE = "launch_source";

    private Unbinder unbinder;

    public static CCPAFragment newInstance(int launchSource) {
        CCPAFragment fragment = new CCPAFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAUNCH_SOURCE, launchSource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the opt-out request page in the browser.
     */
    public void doNotSellText_OnClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ccpa_do_not_sell_url))));
    }

    public void done_OnClick(View view) {
        FragmentNavigator.navigateTo(getArguments().getInt(ARG_LAUNCH_SOURCE), false, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ccpa, container, false);
        // The Unbinder is kept for onDestroyView, which dereferences it and so depends on
        // onCreateView having run first.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding and nulling the field drop the view references, so the old view hierarchy can
        // be collected while the fragment instance lives on.
        unbinder.unbind();
        unbinder = null;
    }
}
