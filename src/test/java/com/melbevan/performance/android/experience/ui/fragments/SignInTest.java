/*
 * Robolectric tests for the first launch of MainActivity: Google sign-in, the driver profile
 * screen and the first vehicle screen. signIn() marks the legal, privacy and requirements
 * agreements as accepted so the app opens on LoginFragment. googleLogin() then answers the sign-in
 * activity's result with RESULT_OK. The tests fill in fields through EditTextWrapper, click next
 * and read the stored driver and vehicle back through UserDataStore, VehicleDataDao and the
 * default preferences.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google/Firebase sign-in, the first driver profile and the first vehicle. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainActivity activity;

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void idle() {
        // Running main-looper tasks up to two seconds ahead lets fragment transactions and sign-in
        // callbacks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Fields are EditTextWrapper views, so the text is set on the EditText inside each one.
     */
    private void type(int id, String text) {
        ((EditTextWrapper) shown().getView().findViewById(id)).getEditText().setText(text);
    }

    private void click(int id) {
        // checkedPerformClick checks that the view can take a click before clicking it, so a
        // hidden or disabled button fails the test.
        shadowOf(shown().getView().<View>findViewById(id)).checkedPerformClick();
        idle();
    }

    /** Starts past the agreement gates at the sign-in screen and signs in. */
    private void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        // All three agreement gates are set to accepted before launch; otherwise the app would
        // start on one of those screens instead of LoginFragment.
        LegalReviewFragment.saveLegalAccepted(context, true);
        InfoPageFirstTimeFragment.setPrivacyAccepted(context, true);
        AppRequirementsFragment.setRequirementsAccepted(context, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        googleLogin();
    }

    private void googleLogin() {
        assertTrue(shown() instanceof LoginFragment);
        click(R.id.google_login);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records the intent started for a result. Returning it as RESULT_OK with
        // itself as data drives the app's sign-in result handling with no real Google screen.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        idle();
    }

    @Test
    public void signInStoresDriverAndFirstVehicleForTheAccount() {
        signIn();
        assertEquals("driver@localhost", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(shown() instanceof UserDetailFirstTimeFragment);
        type(R.id.edit_nickname, "Flash");
        click(R.id.next_button);
        // The vehicle screen reuses the edit_nickname id, so the same helper fills the vehicle's
        // nickname.
        type(R.id.edit_nickname, "Track car");
        type(R.id.edit_vin, "VIN123");
        click(R.id.next_button);
        assertTrue(shown() instanceof RunsMainFragment);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        UserDataStore users = new UserDataStore(activity).open();
        // The driver is found through the id saved under perf_current_driver_id; -1 is used when
        // nothing was saved.
        UserData driver = UserData.fromCursor(users.findUser(prefs.getLong("perf_current_driver_id", -1)));
        users.close();
        assertEquals("local-driver", driver.getGoogleAuthToken());
        assertEquals("driver@localhost", driver.getGoogleEmail());
        assertEquals("Driver", driver.getName());
        assertEquals("Flash", driver.getNickname());
        VehicleDataDao vehicles = new VehicleDataDao(activity).open();
        // The default vehicle id is stored as a string, so it is parsed to a long before the
        // lookup.
        Cursor cursor = vehicles.findVehicle(Long.parseLong(prefs.getString("pref_default_vehicle_id", "0")));
        VehicleData vehicle = VehicleData.fromCursor(cursor);
        vehicles.close();
        assertEquals("Track car", vehicle.getNickname());
        assertEquals("VIN123", vehicle.getVin());
        assertTrue(prefs.getBoolean("pref_user_info_workflow_launched", false));
    }

    @Test
    public void backOnDriverScreenSignsOutAndSigningInAgainKeepsOneDriver() {
        signIn();
        long driverId = PreferenceManager.getDefaultSharedPreferences(activity).getLong("perf_current_driver_id", -1);
        // A back key-up on the driver screen should sign out and return to the login screen.
        shown().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        googleLogin();
        assertTrue(shown() instanceof UserDetailFirstTimeFragment);
        // Signing in again with the same account must keep the saved driver id and must not point
        // it at a new driver.
        assertEquals(driverId, PreferenceManager.getDefaultSharedPreferences(activity).getLong("perf_current_driver_id", -1));
        UserDataStore users = new UserDataStore(activity).open();
        int accounts = 0;
        // Counts every stored driver whose token matches this account; exactly one means the
        // second sign-in reused the row and added no duplicate.
        for (Cursor all = users.queryAll(); !all.isAfterLast(); all.moveToNext()) {
            accounts += "local-driver".equals(UserData.fromCursor(all).getGoogleAuthToken()) ? 1 : 0;
        }
        users.close();
        assertEquals(1, accounts);
    }
}
