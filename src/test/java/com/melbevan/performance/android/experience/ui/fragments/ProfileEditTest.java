/*
 * Drives the driver, vehicle and run-vehicle edit screens in Robolectric, then reads the stored
 * rows back through the storage classes to check what was saved. Before each test,
 * startAtDashboard stores one vehicle with tires "Road", makes it the default vehicle and launches
 * the app past its first-run gates through RunJobsTest.launch. The click, type and openTab helpers
 * act on whatever fragment is in main_container. Every tap gives the main looper two seconds, so
 * posted work and fragment transactions finish before the next step. pickPhoto answers the camera
 * button's chooser with a content URI served by Gallery, whose single row points at a freshly
 * written JPEG.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import java.io.File;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The driver and vehicle screens edited, with a photo from the gallery; a run's vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Every helper reads this field, so the rotation test replaces it with the activity it builds
     * itself.
     */
    private MainActivity activity;
    /**
     * The shared vehicle's row id; the last test checks that this row keeps its tires after the
     * run moves to a new vehicle.
     */
    private long vehicleId;

    @Before
    public void startAtDashboard() {
        VehicleDataDao vehicles = new VehicleDataDao(RuntimeEnvironment.getApplication()).open();
        // "Road" is the only tires value stored here, and the last test expects the shared vehicle
        // to keep it.
        vehicleId = vehicles.insertVehicle("Old", "", "", "", "Road", "", "", "", "", "", "", 0);
        vehicles.close();
        // commit writes synchronously, so the default vehicle is already set when the activity
        // starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_default_vehicle_id", String.valueOf(vehicleId)).commit();
        activity = RunJobsTest.launch();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void click(int id) {
        // checkedPerformClick throws if the view isn't shown or enabled, so a hidden button fails
        // the test instead of being clicked.
        shadowOf(shown().getView().<View>findViewById(id)).checkedPerformClick();
        // Two seconds of looper time also runs posts delayed up to that long, not just immediate
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Sets the wrapper's inner EditText directly, without key events.
     */
    private void type(int id, String text) {
        ((EditTextWrapper) shown().getView().findViewById(id)).getEditText().setText(text);
    }

    private void openTab(int tab) {
        // The tab bar is found by position, as the second child of main_activity's parent; the
        // tests below use tab 1 for the driver and tab 2 for the vehicle.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_activity).getParent()).getChildAt(1);
        shadowOf(bar.getChildAt(tab)).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A gallery app's provider: the picked photo's row gives its file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pickPhoto sets this
         * before registering the provider.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order, and always returns one row whose DATA column holds
         * the photo's path, so any query resolves to that file.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photo.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes do nothing; only query is used.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Taps the camera button and picks a photo from the gallery. */
    private void pickPhoto() throws Exception {
        click(R.id.camera_button);
        // The camera button must have started an activity for result; its intent is needed so the
        // result below is routed back to the same request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Gallery.photo = File.createTempFile("photo", ".jpg");
        // A real 64×48 JPEG, so the file has bytes; the tests check that the stored picture file's
        // length is above zero.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.photo);
        // Registered under the authority used in the result URI; this must happen before the
        // result is delivered, or the query has no provider.
        Robolectric.setupContentProvider(Gallery.class, "org.example.gallery");
        // The "/photos/7" path is never looked at by Gallery.query.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://org.example.gallery/photos/7")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void driverEditWithPhotoIsStored() throws Exception {
        openTab(1);
        // The first toggle enters edit mode and the second saves; the text typed in between is
        // stored only by the second toggle.
        click(R.id.toggle_button);
        type(R.id.edit_name, "Alex");
        type(R.id.edit_location, "Lakeside");
        pickPhoto();
        click(R.id.toggle_button);

        UserDataStore users = new UserDataStore(activity).open();
        // The edited driver is read back as user row 2, the same driver id that insertRun gives
        // its runs.
        UserData driver = UserData.fromCursor(users.findUser(2));
        users.close();
        assertEquals("Alex", driver.getName());
        assertEquals("Lakeside", driver.getHomeLocation());
        // The stored picture location must name a file with bytes, not just be set.
        assertTrue(new File(driver.getPictureLocation()).length() > 0);
    }

    @Test
    public void driverEditLeftWithBackAndDiscardedIsNotStored() {
        openTab(1);
        click(R.id.toggle_button);
        type(R.id.edit_name, "Alex");
        // Back arrives as an ACTION_UP key event on the fragment's view, and with an unsaved edit
        // it brings up a dialog.
        shown().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE))
                .checkedPerformClick();

        // The positive button discards: both the field and the stored name go back to empty rather
        // than keeping "Alex".
        assertEquals("", ((EditTextWrapper) shown().getView().findViewById(R.id.edit_name)).getEditText().getText().toString());
        UserDataStore users = new UserDataStore(activity).open();
        assertEquals("", UserData.fromCursor(users.findUser(2)).getName());
        users.close();
    }

    @Test
    public void driverDetailsStayShownWhenTheScreenTurns() {
        // Built separately so that recreate can be called on its controller; the preferences that
        // launch committed in @Before still apply.
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        activity = phone.get();
        openTab(1);
        click(R.id.toggle_button);
        type(R.id.edit_name, "Alex");
        click(R.id.toggle_button);

        // "+land" adds landscape to the current qualifiers, and recreate then rebuilds the
        // activity with them, as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        activity = phone.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The rebuilt screen must show the saved name, not an empty field.
        assertEquals("Alex", ((EditTextWrapper) shown().getView().findViewById(R.id.edit_name)).getEditText().getText().toString());
    }

    @Test
    public void vehicleEditWithPhotoIsStored() throws Exception {
        openTab(2);
        click(R.id.toggle_button);
        type(R.id.edit_nickname, "Weekend car");
        pickPhoto();
        click(R.id.toggle_button);

        VehicleDataDao vehicles = new VehicleDataDao(activity).open();
        // The vehicle tab edits the default vehicle set in @Before, so the edit lands on that row.
        VehicleData vehicle = VehicleData.fromCursor(vehicles.findVehicle(vehicleId));
        vehicles.close();
        assertEquals("Weekend car", vehicle.getNickname());
        assertTrue(new File(vehicle.getPictureLocation()).length() > 0);
    }

    private long insertRun(RunDbAdapter runs) {
        // Only the current time, driver id 2, the title "Run" and vehicleId are given; the other
        // fields stay null.
        return runs.insertRun(0, RunDbAdapter.timestampFormat.format(new Date()), null, null, 2L, "Run", null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                vehicleId, null, -1);
    }

    @Test
    public void editingASharedVehicleFromARunGivesThatRunItsOwnVehicle() {
        RunDbAdapter runs = new RunDbAdapter(activity).open();
        long runId = insertRun(runs);
        // A second run on the same vehicle makes that vehicle shared, which is the case this test
        // needs.
        insertRun(runs);
        // Goes to runId's screen directly, without the list; the idle lets the fragment
        // transaction commit.
        FragmentNavigator.navigateTo(15, false, activity, runId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(R.id.run_vehicle_page_button);
        // The run's vehicle button must open RunVehicleDetailFragment before editing starts.
        assertTrue(shown() instanceof RunVehicleDetailFragment);
        click(R.id.toggle_button);
        type(R.id.edit_tires, "Slicks");
        click(R.id.toggle_button);

        // Re-read after the save: the run must now point at a different vehicle row.
        long runVehicle = RunHolder.fromCursor(runs.queryRunByIdNoImage(runId)).getVehicleId();
        runs.close();
        assertNotEquals(vehicleId, runVehicle);
        VehicleDataDao vehicles = new VehicleDataDao(activity).open();
        assertEquals("Slicks", VehicleData.fromCursor(vehicles.findVehicle(runVehicle)).getTires());
        // The shared row still has "Road", so the other run keeps the original tires.
        assertEquals("Road", VehicleData.fromCursor(vehicles.findVehicle(vehicleId)).getTires());
        vehicles.close();
    }
}
