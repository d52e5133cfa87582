/*
 * Robolectric tests for the settings screen, the info page and the do-not-sell page, each starting
 * signed in on the dashboard. The @Before step signs in through FirebaseAuth, launches
 * MainActivity and finds the bottom bar. tap() and shown() let each test click through the real
 * fragments. The assertions then check the stored preferences, the FirebaseAuth user, the dialogs
 * and which fragment fills main_container.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings (units, log out and its agreements), the info page and the "do not sell" screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest {

    private MainActivity activity;
    private ViewGroup bar;
    private SharedPreferences prefs;

    @Before
    public void startSignedInAtDashboard() {
        // The same default SharedPreferences the app writes, read back here to check what the
        // settings screens stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential("{\"sub\":\"local-driver\",\"email\":\"driver@localhost\"}", null));
        activity = RunJobsTest.launch();
        // The bar is the second child (index 1) of main_activity's parent; later taps pick its
        // children by position.
        bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_activity).getParent()).getChildAt(1);
    }

    private void tap(View view) {
        shadowOf(view).checkedPerformClick();
        // Running main-looper tasks up to two seconds ahead lets posted or delayed transitions and
        // dialogs finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Fragment shown() {
        // The fragment now in main_container, which the tests use to tell which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void unitsChangeAndLogOutClearsAgreementsAndSignIn() {
        // Index 3 of the bar opens the screen holding google_sign_in_email, which the next line
        // expects to show the signed-in email.
        tap(bar.getChildAt(3));
        assertEquals("driver@localhost", ((TextView) activity.findViewById(R.id.google_sign_in_email)).getText().toString());
        tap(activity.findViewById(R.id.distance_units_layout));
        // Picking the second unit item (index 1) should store the string "Metric(Kilometer)" under
        // pref_units.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Metric(Kilometer)", prefs.getString("pref_units", ""));
        assertEquals(activity.getString(R.string.kilometers),
                ((TextView) activity.findViewById(R.id.distance_units_value)).getText().toString());

        tap(activity.findViewById(R.id.ll_account_info));
        DialogFragment logOut = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Confirming the log-out dialog with its positive button should lead back to
        // LegalReviewFragment with the bar hidden.
        tap(((AlertDialog) logOut.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown() instanceof LegalReviewFragment);
        assertFalse(bar.isShown());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Each key is read with a default of true, so it passes only if log out stored every flag
        // as false; a key that was removed would also read true and fail.
        assertFalse(prefs.getBoolean("pref_legal_accepted", true) || prefs.getBoolean("pref_privacy_accepted", true)
                || prefs.getBoolean("pref_app_requirements", true) || prefs.getBoolean("pref_user_info_workflow_launched", true));
    }

    @Test
    public void logOutIsOfferedWithNoAccountSignedIn() {
        // the app started again after its sign-in workflow, with no account signed in
        FirebaseAuth.getInstance().signOut();
        tap(bar.getChildAt(3));
        tap(activity.findViewById(R.id.ll_account_info));
        // The dialog is expected even after signOut(), so log out is offered whether or not an
        // account is signed in.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);
    }

    @Test
    public void infoPageShowsPolicyAndDoNotSellOpensTheRequestPage() {
        tap(bar.getChildAt(4));
        ((Spinner) activity.findViewById(R.id.spinner_country)).setSelection(1);
        // Changing the spinner's selection triggers its listener through posted work, so the
        // looper runs before the layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the second country entry selected, privacy_policy_layout is expected to hold two
        // children.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.privacy_policy_layout)).getChildCount());

        tap(activity.findViewById(R.id.do_not_sell_text));
        assertTrue(shown() instanceof CCPAFragment);
        // The lookup is limited to the CCPA fragment's view because the info page uses the same
        // do_not_sell_text id, and a search over the whole activity could return that one.
        tap(shown().getView().findViewById(R.id.do_not_sell_text));
        // Robolectric records the started intent instead of opening a browser, so the test reads
        // its action and URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.ccpa_do_not_sell_url), browser.getDataString());
        tap(activity.findViewById(R.id.tv_done));
        assertTrue(shown() instanceof InfoPageFragment && bar.isShown());
    }
}
