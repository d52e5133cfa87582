/*
 * Runs the settings screen: video resolution, audio-recording switch, distance units, build
 * version and the signed-in account. loadPreferences reads the default SharedPreferences into the
 * bound views and builds two single-choice dialogs. onSharedPreferenceChanged refreshes the same
 * views and rebuilds a dialog while the fragment is started. Clicking the account opens
 * LogOutDialogFragment, with this fragment as its target. A result of -1 then resets the
 * onboarding flags, signs out of Firebase and Google, and returns the host activity to navigation
 * item 0.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.LogOutDialogFragment;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.melbevan.performance.android.experience.ui.dialogs.SingleChoiceDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.Objects;

public class SettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onAttach and cleared in onDetach; onActivityResult reports true to it after sign-out.
     */
    private PermissionsFragment.PermissionListener agreementListener;
    private String buildVersion;
    TextView mBuildValue;
    GeneralAppbar mAppbar;
    CircleImageView mAccountProfile;
    TextView mGoogleEmail;
    LinearLayout mAccountInfoLayout;
    MainActivity mainActivity;
    Switch mRecordAudio;
    TextView mResolutionValue;
    TextView mUnitsValue;
    private SingleChoiceDialog distanceDialog;
    private SingleChoiceDialog videoDialog;
    private SharedPreferences preferences;
    /**
     * A single editor is created in onCreate and reused by saveString and saveBoolean.
     */
    private SharedPreferences.Editor editor;
    private String units;
    private String resolution;
    private boolean recordAudio;

    /**
     * Each call replaces the dialog it builds. The choice index is the item position: 0 means
     * "1080p" or miles, and 1 means "720p" or kilometers.
     */
    private void buildRadioDialog(int resolutionChoice, boolean videoDialog) {
        if (videoDialog) {
            this.videoDialog = new SingleChoiceDialog(new ArrayAdapter<>(getContext(), R.layout.radio_dialog, Arrays.asList(new String[]{"1080p", "720p"})), null, new ResolutionSelectListener(this), resolutionChoice);
            return;
        }
        this.distanceDialog = new SingleChoiceDialog(new ArrayAdapter<>(getContext(), R.layout.radio_dialog, Arrays.asList(new String[]{getString(R.string.miles), getString(R.string.kilometers)})), null, new UnitsSelectionListener(this), resolutionChoice);
    }

    public static SettingsFragment newInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(new Bundle());
        return settingsFragment;
    }

    /**
     * commit writes synchronously. While the listener is registered, a changed value comes back
     * through onSharedPreferenceChanged.
     */
    public void saveString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public void saveBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public void accountClicked() {
        // The token is refreshed only when a user is signed in. The token refresh only logs, and the
        // dialog below is shown whatever its outcome.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.v("SettingsFragment", "fire token retrieved successfully");
                }
            }).addOnFailureListener(e -> Log.d("SettingsFragment", "oops something went wrong " + e.toString()));
        }
        LogOutDialogFragment dialogFragment = LogOutDialogFragment.newInstance();
        dialogFragment.setTargetFragment(this, 1);
        // requireNonNull throws if the fragment has no activity. Request code 1 ties the dialog's
        // result to onActivityResult.
        dialogFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction(), "dialog");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PermissionListener. Otherwise attaching throws a
        // ClassCastException naming the activity.
        try {
            this.agreementListener = (PermissionsFragment.PermissionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement PermissionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both come from the same default preferences, so saves through editor are seen by the
        // registered listener.
        this.editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This cast requires the host to be MainActivity; onActivityResult and onCreateView use
        // mainActivity.
        this.mainActivity = (MainActivity) getActivity();
    }

    /**
     * Must run after ButterKnife.bind, because every view it writes to is a bound field.
     */
    public void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.resolution = sharedPref.getString("pref_default_video_resolution", "720p");
        this.mResolutionValue.setText(this.resolution);
        this.recordAudio = sharedPref.getBoolean("pref_default_record_sound", true);
        this.mRecordAudio.setChecked(this.recordAudio);
        this.units = sharedPref.getString("pref_units", "Imperial(Mile)");
        // Only the stored value "Imperial(Mile)" shows miles; any other stored value shows
        // kilometers.
        this.mUnitsValue.setText(Objects.equals(this.units, "Imperial(Mile)") ? getString(R.string.miles) : getString(R.string.kilometers));
        try {
            this.buildVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the not_available string is shown instead.
            this.buildVersion = getString(R.string.not_available);
        }
        this.mBuildValue.setText(this.buildVersion);
        // The choices are read back from the displayed text. The default "720p" gives resolution
        // 1, and the default "Imperial(Mile)" shows miles, which gives units 0.
        int resolutionChoice = Objects.equals(String.valueOf(this.mResolutionValue.getText()), "1080p") ? 0 : 1;
        int unitsChoice = Objects.equals(this.mUnitsValue.getText(), getString(R.string.miles)) ? 0 : 1;
        buildRadioDialog(resolutionChoice, true);
        buildRadioDialog(unitsChoice, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every sign-out step runs only when resultCode is -1; any other result leaves all state
        // unchanged.
        if (resultCode == -1) {
            // Clears the onboarding flags so each agreement screen has to be accepted again.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_user_info_workflow_launched", false).commit();
            LegalReviewFragment.saveLegalAccepted(getContext(), false);
            InfoPageFirstTimeFragment.setPrivacyAccepted(getContext(), false);
            AppRequirementsFragment.setRequirementsAccepted(getContext(), false);
            if (FirebaseAuth.getInstance() != null) {
                FirebaseAuth.getInstance().signOut();
            }
            // Google sign-out and revoke happen only on a connected client. The client is
            // disconnected whenever it exists.
            if (((MainActivity) getActivity()).googleApiClient != null) {
                if (((MainActivity) getActivity()).googleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(((MainActivity) getActivity()).googleApiClient);
                    Auth.GoogleSignInApi.revokeAccess(((MainActivity) getActivity()).googleApiClient);
                }
                ((MainActivity) getActivity()).googleApiClient.disconnect();
            }
            this.mainActivity.selectNavItem(0);
            this.mainActivity.setDrawerOpen(true);
            this.agreementListener.onPermissionsStateChanged(true);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        int value = -1;
        int unitsChoice;
        String resolution;
        // The first switch matches the key's hashCode and then confirms with equals, giving 0 for
        // units, 1 for resolution and 2 for record sound. Any other key keeps -1 and is ignored.
        switch (s.hashCode()) {
            case -1628572077:
                if (s.equals("pref_units")) {
                    value = 0;
                    break;
                }
                break;
            case -821759030:
                if (s.equals("pref_default_video_resolution")) {
                    value = 1;
                    break;
                }
                break;
            case 2029721979:
                if (s.equals("pref_default_record_sound")) {
                    value = 2;
                    break;
                }
                break;
        }
        switch (value) {
            case 0:
                String unitsValue = this.preferences.getString("pref_units", "Imperial(Mile)");
                this.mUnitsValue.setText(Objects.equals(unitsValue, "Imperial(Mile)") ? getString(R.string.miles) : getString(R.string.kilometers));
                // The units index is taken from the label just set, so miles gives 0 and
                // kilometers gives 1.
                if (!this.mUnitsValue.getText().equals(getString(R.string.miles))) {
                    unitsChoice = 1;
                } else {
                    unitsChoice = 0;
                }
                buildRadioDialog(unitsChoice, false);
                return;
            case 1:
                resolution = this.preferences.getString("pref_default_video_resolution", "720p");
                this.mResolutionValue.setText(resolution);
                // The variable unitsChoice holds the resolution index here: "1080p" gives 0, and
                // anything else gives 1.
                if (!Objects.equals(String.valueOf(this.mResolutionValue.getText()), "1080p")) {
                    unitsChoice = 1;
                } else {
                    unitsChoice = 0;
                }
                buildRadioDialog(unitsChoice, true);
                return;
            case 2:
                boolean recordSound = this.preferences.getBoolean("pref_default_record_sound", true);
                this.mRecordAudio.setChecked(recordSound);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Clears the container's existing views before inflating with no parent.
        if (container != null) {
            container.removeAllViews();
        }
        View root = inflater.inflate(R.layout.fragment_settings, null);
        ButterKnife.bind(this, root);
        // The root must be focusable in touch mode and hold focus so that SettingsBackKeyListener
        // receives key events.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        // This listener is attached before loadPreferences, so the setChecked call there invokes
        // it when the stored value differs from the switch's current state.
        this.mRecordAudio.setOnCheckedChangeListener(new RecordSoundCheckListener(this));
        loadPreferences();
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new SettingsBackKeyListener(this));
        this.mainActivity.resetNavigationState();
        // Email and photo are filled only for a signed-in Firebase user; otherwise the views keep
        // their layout contents.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            this.mGoogleEmail.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            Glide.with(getContext()).load(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()).into(this.mAccountProfile);
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.agreementListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mAppbar.applyToolbarTitle(getString(R.string.title_settings));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so changes made while the
        // fragment is stopped don't reach onSharedPreferenceChanged.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Shows the resolution dialog built by the latest buildRadioDialog call, so it needs
     * loadPreferences to have run.
     */
    public void showDialog() {
        this.videoDialog.show();
    }

    public void showDistanceDialog() {
        this.distanceDialog.show();
    }
}
