/*
 * Shows the app requirements and suggested devices, and records the user's acceptance. onAttach
 * casts the host activity to PermissionListener. onCreateView fills two text views from string
 * arrays: requirements one per line, devices separated by commas. onViewCreated wires the accept
 * button, which stores true in the default SharedPreferences and then tells the host. Other code
 * can call isRequirementsAccepted to read that flag without creating the fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

import org.apache.commons.lang3.StringUtils;

public class AppRequirementsFragment extends Fragment {

    private PermissionsFragment.PermissionListener listener;
    private GeneralAppbar appbar;

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so
     * an isRequirementsAccepted call made right after this returns the new value.
     */
    public static void setRequirementsAccepted(Context context, boolean acceptStatus) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("pref_app_requirements", acceptStatus);
        editor.apply();
    }

    /**
     * Returns false until setRequirementsAccepted has stored a value for this key.
     */
    public static boolean isRequirementsAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_app_requirements", false);
    }

    /**
     * Attaches an empty Bundle; the fragment reads no arguments.
     */
    public static AppRequirementsFragment newInstance() {
        AppRequirementsFragment fragment = new AppRequirementsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement PermissionListener. Otherwise attaching fails with
            // a message naming the activity.
            listener = (PermissionsFragment.PermissionListener) getActivity();
        } catch(ClassCastException ex) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement PermissionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_requirements, container, false);
        appbar = (GeneralAppbar)view.findViewById(R.id.fragment_appbar);
        TextView reqText = (PrimaryFontTextView)view.findViewById(R.id.tv_app_requirements);
        TextView deviceText = (PrimaryFontTextView)view.findViewById(R.id.tv_suggested_devices);

        // For the array ["A", "B"] the requirements text becomes "A\nB", while the devices text
        // for ["X", "Y"] becomes "X, Y".
        reqText.setText(StringUtils.join(
                getResources().getStringArray(R.array.app_requirements), '\n'));
        deviceText.setText(StringUtils.join(
                getResources().getStringArray(R.array.suggested_devices), ", "));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is applied again on every resume; appbar is assigned in onCreateView, which
        // runs before onResume.
        appbar.applyToolbarTitle(getResources().getString(R.string.app_requirements_title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_accept)
                .setOnClickListener(v -> {
                    // The flag is saved before the host is notified, so a host that calls
                    // isRequirementsAccepted inside the callback already sees true.
                    setRequirementsAccepted(getContext(), true);
                    listener.onPermissionsStateChanged(true);
                });
    }
}
