/*
 * Handles Google sign-in on the login screen and records the signed-in user locally.
 * googleLoginButton_OnClick launches the sign-in intent with request code 1, and onActivityResult
 * passes the matching result to handleSignInResult. On success, handleSignInResult hands the
 * account to MainActivity and finds or inserts the local user row through findDriverId and
 * UserDataStore. It then saves that row id in default preferences and navigates onward. A failed
 * sign-in only clears the activity's track-loaded flag.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class LoginFragment extends Fragment {
    private Unbinder unbinder;

    /**
     * Used in onResume to set the toolbar title each time the fragment resumes.
     */
    GeneralAppbar mAppbar;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public void doNotSellText_OnClick(View view) {
        FragmentNavigator.navigateTo(26, false, getActivity(), CCPAFragment.LAUNCH_SOURCE);
    }

    public void googleLoginButton_OnClick(View view) {

        // The cast requires the host to be a MainActivity, whose googleApiClient builds the
        // intent; request code 1 must match the check in onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(((MainActivity) getActivity()).googleApiClient);
        startActivityForResult(signInIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 1) {
            // A null result is ignored, so nothing changes in that case.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                handleSignInResult(result);
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {

        String TAG = "LoginFragment";
        Log.d(TAG, "Google Sign In Result " + result.isSuccess() + "  " + result.getStatus().toString());

        if (result.isSuccess()) {
            long userId;
            // String.valueOf on a missing photo URL gives the text "null" for the pending message,
            // whereas the user row and navigation below use an empty string.
            GoogleSignInAccount acct = result.getSignInAccount();
            ((MainActivity) getActivity()).firebaseAuthWithGoogle(acct);
            ((MainActivity) getActivity()).setTrackLoaded(true);
            ((MainActivity) getActivity()).setPendingTitle(acct.getEmail());
            ((MainActivity) getActivity()).setPendingSubtitle(acct.getGivenName());
            ((MainActivity) getActivity()).setPendingMessage(String.valueOf(acct.getPhotoUrl()));
            // Matches the account id against stored users; -1 means no stored user has it.
            userId = findDriverId(acct.getId());

            UserDataStore store;
            if (userId == -1) {//driver not found
                store = new UserDataStore(getActivity());
                store.open();
                // A new user gets the given name, photo URL, account id and email, with every
                // other field empty; the returned value becomes the user id used below.
                userId = store.insertUser(acct.getGivenName(), "", "", "", acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "",
                        acct.getId(), "", acct.getEmail(), "", "", "",
                        "", "", "", "", ""
                        );
            } else {
                store = new UserDataStore(getActivity());
                store.open();
                // For an existing user only the picture location is refreshed from the account;
                // the other stored fields stay as they were.
                Cursor cursor = store.findUser(userId);
                UserData currentUser = UserData.fromCursor(cursor);
                Uri currentPhotoUri = acct.getPhotoUrl();
                currentUser.setPictureLocation(currentPhotoUri != null ? currentPhotoUri.toString() : "");
                currentUser.updateIn(store);
                cursor.close();
            }
            store.close();

            // store the current logged in user for later
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // apply updates the in-memory preferences at once, so code that runs after the
            // navigation below can already read the id.
            editor.putLong("perf_current_driver_id", userId).apply();

            Uri photoUri = acct.getPhotoUrl();
            String httpPhoto = photoUri != null ? photoUri.toString() : "";

            // Navigator code 7 receives the user id, a true flag, and the account's given name,
            // email and photo string.
            FragmentNavigator.navigateTo(7, false, getActivity(), userId, true,
                    acct.getGivenName(),
                    acct.getEmail(),
                    httpPhoto);
        } else {
            ((MainActivity) getActivity()).setTrackLoaded(false);
        }
    }

    /**
     * Scans every stored user in order and returns the row id of the first whose
     * getGoogleAuthToken equals testId. Duplicates therefore resolve to the earliest row, and an
     * empty table returns -1. Each row is read before the cursor moves, so queryAll's cursor must
     * start on its first row.
     */
    private long findDriverId(String testId) {
        UserDataStore store = new UserDataStore(getActivity());
        store.open();
        Cursor cursor = store.queryAll();
        for (int i = 0; i < cursor.getCount(); i++) {
            UserData candidate = UserData.fromCursor(cursor);
            if (testId.equals(candidate.getGoogleAuthToken())) {
                return candidate.getRowId();
            } else {
                cursor.moveToNext();
            }
        }
        cursor.close();
        store.close();
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Binds the annotated views to rootView; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is applied again when the user returns to this
        // screen.
        mAppbar.applyToolbarTitle(getString(R.string.title_login));

    }
}
