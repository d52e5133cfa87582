/*
 * Shows the legal agreement screen and records the user's answer in default SharedPreferences
 * under pref_legal_accepted. Accepting saves the flag, tells the host activity through
 * PermissionListener, updates stored user 2 and creates a blank default vehicle. Denying shows a
 * dialog, and only its OK button reports false to the host. The listener is held from onAttach to
 * onDetach, so the buttons rely on the fragment being attached.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

import java.util.Objects;

public class LegalReviewFragment extends Fragment {
    private PermissionsFragment.PermissionListener agreementListener;
    private GeneralAppbar appbar;

    /**
     * Uses apply, so the write to disk happens asynchronously while the in-memory value changes at
     * once.
     */
    public static void saveLegalAccepted(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("pref_legal_accepted", value);
        editor.apply();
    }

    /**
     * Reads false until saveLegalAccepted has stored a value.
     */
    public static boolean isLegalAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_legal_accepted", false);
    }

    /**
     * Loads the user with id 2 from UserDataStore and writes it back through updateIn, inside one
     * open/close of the store.
     */
    private void seedDatabase() {
        UserDataStore dbAdapter = new UserDataStore(getContext());
        dbAdapter.open();
        UserData.fromCursor(dbAdapter.findUser(2L)).updateIn(dbAdapter);
        dbAdapter.close();
    }

    /**
     * Builds the fragment with an empty arguments Bundle; the fragment reads no arguments.
     */
    public static LegalReviewFragment newInstance() {
        LegalReviewFragment fragment = new LegalReviewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement PermissionListener, or attaching throws a
            // ClassCastException naming it.
            this.agreementListener = (PermissionsFragment.PermissionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement PermissionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        this.agreementListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_legal_review, container, false);
        // The appbar is bound here and used in onResume, which runs after onCreateView.
        this.appbar = (GeneralAppbar) root.findViewById(R.id.fragment_appbar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.appbar.applyToolbarTitle(getResources().getString(R.string.legal_agreement_title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Accept runs four steps in order: store the flag, notify the host with true, seed the
        // user row, then create the default vehicle.
        view.findViewById(R.id.btn_accept).setOnClickListener(v -> {
            saveLegalAccepted(getContext(), true);
            this.agreementListener.onPermissionsStateChanged(true);
            seedDatabase();
            createDefaultVehicle();
        });
        // Deny only shows the dialog; the host hears false only when OK is pressed.
        view.findViewById(R.id.btn_deny).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.legal_denied_title).setMessage(R.string.legal_denied_message)
                .setNegativeButton(R.string.confirm_ok_button_text, (dialog, which) -> this.agreementListener.onPermissionsStateChanged(false)).show());
    }

    /**
     * Inserts a vehicle with every text field empty and 0 as the last value, then stores the
     * returned row id as a string under pref_default_vehicle_id with apply.
     */
    protected void createDefaultVehicle() {
        VehicleDataDao adapter = new VehicleDataDao(getContext());
        adapter.open();
        long id = adapter.insertVehicle("", "", "", "", "", "", "", "", "", "", "", 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString("pref_default_vehicle_id", Objects.toString(Long.valueOf(id)));
        editor.apply();
        adapter.close();
    }
}
