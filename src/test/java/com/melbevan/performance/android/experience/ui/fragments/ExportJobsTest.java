/*
 * Robolectric tests drive the main activity from a run's detail screen through its export jobs:
 * saving and sharing a time slip, exporting gzip files that are then shared or discarded, showing
 * sensor data with live car values, and refusing to share with no network. Each test launches the
 * activity, seeds a run with three samples per sensor through the storage classes, then opens
 * menus and dialogs through the shadows. Work that finishes on background threads is awaited by
 * pumping the main looper until a result appears. FileProvider's static root cache is cleared
 * before each test so roots come from that test's storage folders.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.telemetry.Measurement;
import app.telemetry.Record;
import app.telemetry.Settings;
import app.telemetry.VehicleDataDetail;

import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics makes drawing produce real pixels for the saved PNGs and screenshots, and the
 * fixed screen qualifiers keep layout widths the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExportJobsTest {
    /**
     * The shared application context is used by the seeding helpers and by the preference and
     * system-service lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots statically, from the first test's storage folders: start afresh. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Runs every main-looper task due within the next two seconds of fake time, which is enough
     * for the fragment transactions and dialogs posted by navigation and clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Idles the main looper while background tasks run, until the value is there (not null, not false). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Each pass advances fake time by 10 ms so results posted from background threads get
        // delivered, then sleeps 10 ms of real time so those threads progress. With 3000 passes,
        // the wait gives up after roughly 30 seconds or more.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.get();
            // Treating FALSE like null lets a boolean condition serve as the supplier, as the Rpm
            // text check does.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Whether a view under the window's root shows the text. */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is a case-insensitive containment test on each view's text, so a message only
        // has to appear somewhere inside a view's text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Draws the window twice on the main thread, as a device's frames do before any tap. Robolectric
     * has no render thread: a spinner starts its animation on its first draw and moves it to the main
     * thread on the next, so nothing is left pending for a task that draws the slip in the background.
     */
    private static void screenshot(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a second call with the same name
        // overwrites the earlier image.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> lines(File gz) throws Exception {
        // The whole decompressed file is read into memory with the platform default charset.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(gz))))) {
            return in.lines().collect(Collectors.toList());
        }
    }

    private static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // BitmapFactory returns null for a PNG that is still being written, so await keeps
            // polling until the file decodes in full.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** A run in the given mode with samples, recorded as the vendor service flushes them. */
    private long run(int mode) {
        // commit writes synchronously, so createDefaultRun reads the mode just set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_default_run_mode", mode).commit();
        long runId = RunLauncher.createDefaultRun(app, null);
        Settings[] speed = new Settings[3];
        Measurement[] rpm = new Measurement[3];
        Record[] accel = new Record[3];
        VehicleDataDetail[] fix = new VehicleDataDetail[3];
        for (int i = 0; i < 3; i++) {
            // The three samples fall at 1,000,000, 1,100,000 and 1,200,000. At i = 1 the levels
            // come out as 400, the count as 2000 and the index as 100, which are the values the
            // CSV check reads back.
            long t = 1_000_000L + i * 100_000L;
            speed[i] = Settings.newBuilder().setTimestamp(t).setLevel(400 * i).build();
            rpm[i] = Measurement.newBuilder().setTimestamp(t).setCount(1000 + 1000 * i).build();
            accel[i] = Record.newBuilder().setTimestamp(t).setIndex(100 * i).build();
            // The raw values step down by one per sample from -515000000, all with a scale of
            // 1,000,000.
            fix[i] = VehicleDataDetail.newBuilder().setTimestamp(t).setRawValue(-515000000 - i).setScale(1000000)
                    .build();
        }
        // Each store is opened and given all three samples under the new run's id.
        new SpeedDataDbAdapter(app).open().insertAll(runId, speed, 3);
        new RpmDataStore(app).open().insertAll(runId, rpm, 3);
        new AccelerometerDataDao(app).open().replaceAll(runId, accel, 3);
        new LocationDataStore(app).open().insertAll(runId, fix, 3);
        return runId;
    }

    /** Opens the run's detail screen, taps its share menu's item and then the dialog's entry. */
    static void choose(MainActivity activity, long runId, int menuItem, int entry) {
        // Idling lets the navigation's fragment transaction commit, so the share item exists on
        // the detail screen before it is clicked.
        FragmentNavigator.navigateTo(15, false, activity, runId, 0);
        idle();
        shadowOf(activity).clickMenuItem(R.id.share);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never laid out on screen, so its click listener is called directly with the
        // chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
        // The latest dialog must be a support AlertDialog with a list. The entry is picked by its
        // position, with no item view.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, entry, 0);
        // This idle lets the chosen job's fragment or dialog appear before the caller asserts on
        // it.
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        // The main container holds whichever screen is current, so the tests check which fragment
        // class replaced the detail screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void timeSlipShowsDragTimesAndSavesPng() throws Exception {
        MainActivity activity = RunJobsTest.launch();
        long runId = run(2);
        RunStatsStore stats = new RunStatsStore(app).open();
        // The 4321 stored here is expected on the slip as "4.321", three decimals of the stored
        // number.
        stats.insertRun(runId, 2L, 800, 4321L, 9876L, 0L, 0L, 12345L, 0L, 0L, 0L, 0L, 0L, 1_000_000L);
        stats.close();

        choose(activity, runId, R.id.action_share, 1);
        assertTrue(shown(activity) instanceof TimeSlipFragment);
        TextView zeroSixty = activity.findViewById(R.id.zero_sixty_value);
        assertEquals("4.321", zeroSixty.getText().toString());

        screenshot(activity, "timeslip.png");
        shadowOf(activity).clickMenuItem(R.id.time_slip_download);
        // The saved file is named after the run name shown on the slip, in the pictures folder.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Acme Racing/" + ((TextView) activity.findViewById(R.id.run_name)).getText() + ".png");
        // The slip is saved once the file decodes as a whole PNG.
        assertEquals(activity.findViewById(R.id.rl_time_slip_main).getWidth(),
                await(() -> png.exists() ? decode(png) : null).getWidth());

        // The slip is drawn again before sharing so that no spinner animation is left pending for
        // the background drawing task.
        screenshot(activity, "timeslip.png");
        shadowOf(activity).clickMenuItem(R.id.time_slip_share);
        Intent chooser = await(() -> shadowOf(activity).getNextStartedActivity());
        // The started activity is a chooser that wraps the actual send intent as its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("acmeracing_timeslip_share.png"));
    }

    @Test
    public void csvIsExportedAndSharedVboDiscarded() throws Exception {
        MainActivity activity = RunJobsTest.launch();
        long runId = run(0);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/Acme Racing");
        dir.getParentFile().mkdirs(); // shared storage on a device always has Android/

        choose(activity, runId, R.id.action_export, 0);
        // The completion dialog's message is the exported file's name inside the export folder.
        android.app.AlertDialog csvDialog = await(ShadowAlertDialog::getLatestAlertDialog);
        File csv = new File(dir, shadowOf(csvDialog).getMessage() + "");
        List<String> rows = lines(csv);
        // Five rows are expected for three samples, and rows.get(3) holds the sample at 1,100,000.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0).startsWith("timestamp,accel_x,"));
        String[] second = rows.get(3).split(",");
        // Column 9 carries the rpm of 2000. The assertion expects the index of 100 as -100 in
        // column 1 and the level of 400 as 40 in column 16.
        assertEquals("1100000 -100 2000 40", second[0] + " " + second[1] + " " + second[9] + " " + second[16]);
        // The positive button shares the export, and the send intent's stream points at the gzip
        // file.
        csvDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent send = await(() -> shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".csv.gz"));

        choose(activity, runId, R.id.action_export, 1);
        // The latest alert dialog still returns the CSV dialog until the new export finishes, so
        // the wait is for a different dialog.
        android.app.AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog() != csvDialog
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        rows = lines(new File(dir, shadowOf(dialog).getMessage() + ""));
        assertTrue(rows.get(rows.size() - 1).startsWith("5 000000.2 -3090.000012 -6.0 80.0 "));
        // The negative button discards the export. Afterwards the whole export folder is expected
        // to be gone, not just the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dir.exists());
    }

    @Test
    public void sensorDataShowsStoredCountsAndLiveCarValues() throws Exception {
        MainActivity activity = RunJobsTest.launch();
        // A run recorded with the driver's own vehicle (a run without one counts as imported).
        long vehicleId = new VehicleDataDao(app).open().insertVehicle("Road car", "", "", "", "Road", "", "", "", "", "", "", 0);
        // The vehicle id is stored as a string, matching how the preference is written.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_vehicle_id", String.valueOf(vehicleId)).commit();
        long runId = run(0);
        VendorExtensionManagerService service = Robolectric.buildService(VendorExtensionManagerService.class)
                .create().get();
        // Any bind to the service's intent receives this service's binder, so the sensor screen
        // connects to the real service built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app,
                VendorExtensionManagerService.class), new ComponentName(app, VendorExtensionManagerService.class),
                service.onBind(null));

        // From the run's detail: its card menu, next to "Create track".
        FragmentNavigator.navigateTo(15, false, activity, runId, 0);
        idle();
        shadowOf(activity).clickMenuItem(R.id.edit);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_sensor_data));
        idle();
        assertTrue(shown(activity) instanceof SensorDataFragment);
        // The count text is expected to read "3 + 3" from the three samples seeded per store.
        assertEquals("# of Datapoints: 3 + 3", ((TextView) activity.findViewById(R.id.tv_number_of_datapoints)).getText());
        // Delivering a packet through the extension manager feeds live values to the bound
        // service, and from it to the screen.
        CarVendorExtensionManager.deliver(VendorExtensionManagerServiceTest.packet(
                VendorExtensionManagerServiceTest.drive(2_000_000L, 1200, 3100, 515000000, -1000000)));
        TextView speed = activity.findViewById(R.id.tv_instant_speed_rpm);
        // The text updates only after the delivery has passed through background work, so the test
        // waits for the Rpm suffix before checking the speed prefix.
        await(() -> speed.getText().toString().endsWith("/ Rpm:3100"));
        assertTrue(speed.getText().toString().startsWith("Instant Speed: 120.0 km/h"));
        screenshot(activity, "sensor-data.png");

        activity.onBackPressed();
        idle();
        // Leaving the screen should unbind its one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void timeSlipIsNotSharedWithoutNetwork() throws Exception {
        MainActivity activity = RunJobsTest.launch();
        // Entry 1 of the share dialog opens the time slip. The network is cut only afterwards, so
        // only the share step meets it.
        choose(activity, run(0), R.id.action_share, 1);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(network).clearAllNetworks();

        shadowOf(activity).clickMenuItem(R.id.time_slip_share);
        idle();
        // With no active network, sharing ends in a dialog showing the failure message, and no
        // activity is started.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.sharing_failed)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
