/*
 * Starts the car projection as the host would: ProjectionService is created, the class from
 * getCarActivity is launched, and the fragment in main_container shows which notice holds the
 * driver. grantAndServe grants the camera and maps bind intents for the vendor extension and
 * recorder services to their real binders, so the activity can connect. The tests set the privacy
 * and legal preferences to move it on. The three tests cover a missing permission, the full path
 * to drive selection and unit settings, and a car offering no channels.
 */
package com.melbevan.performance.android.experience.projection.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.service.CarVendorExtensionManagerLoader;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedPermissionsNoticeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedSecurityNoticeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedSelectDriveFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedTermsAndConditionsNoticeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedUnsupportedVehicleFragment;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.ProjectionService;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The car host asks ProjectionService for its activity and runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectionStartTest {
    /**
     * Fields are built per test instance, after Robolectric has set up the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Runs before each test, since Robolectric otherwise counts no permission as dangerous and the
     * camera would not need granting.
     */
    @Before
    public void cameraIsARuntimePermission() {
        // As on a device, the platform lists the camera as a permission the user grants.
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
    }

    private ProjectionActivity start() {
        ProjectionService service = Robolectric.buildService(ProjectionService.class).create().get();
        // setup drives the activity through create, start, postCreate, resume and visible before
        // it is cast and returned.
        ProjectionActivity activity = (ProjectionActivity) Robolectric.buildActivity(service.getCarActivity()).setup().get();
        idle();
        return activity;
    }

    /** Permissions granted on the phone; the activity's binds get the real services. */
    private ServiceController<VendorExtensionManagerService> grantAndServe() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ServiceController<VendorExtensionManagerService> vendor =
                Robolectric.buildService(VendorExtensionManagerService.class).create();
        // onBind(null) hands over each service's binder, so bindService with that intent connects
        // the activity to the real service.
        serve(VendorExtensionManagerService.class, vendor.get().onBind(null));
        serve(FPVRecorderService.class, Robolectric.buildService(FPVRecorderService.class).create().get().onBind(null));
        // The vendor controller is returned so that a test can later deliver started intents to
        // the same instance.
        return vendor;
    }

    private void serve(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment shown(ProjectionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void freshInstallSendsDriverToPhoneForPermissions() throws Exception {
        ProjectionActivity activity = start();
        assertTrue(shown(activity) instanceof ProjectedPermissionsNoticeFragment);
        assertEquals("Permissions needed", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The notice also opens MainActivity on the phone, seen as the next activity the
        // application started.
        assertEquals("com.melbevan.performance.android.experience.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        View decor = activity.getWindow().getDecorView();
        // 1280x720 is a landscape head-unit size, and EXACTLY fixes the decor to it before layout
        // and draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "auto-start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void acceptedNoticesLeadHomeAndUnitsAreSaved() {
        grantAndServe();
        ProjectionActivity activity = start();
        // Permissions alone are not enough: with no accepted preferences the terms notice shows.
        assertTrue(shown(activity) instanceof ProjectedTermsAndConditionsNoticeFragment);

        // The driver accepts privacy and terms in the phone app, then the car's security notice.
        prefs.edit().putBoolean("pref_privacy_accepted", true).commit();
        prefs.edit().putBoolean("pref_legal_accepted", true).commit();
        // Once the looper idles, the activity has followed the committed preferences on to the
        // security notice.
        idle();
        assertTrue(shown(activity) instanceof ProjectedSecurityNoticeFragment);
        // Accepting the security notice leads to drive selection with both services bound.
        activity.findViewById(R.id.btn_accept).performClick();
        idle();
        assertTrue(shown(activity) instanceof ProjectedSelectDriveFragment);
        assertNotNull(activity.getVendorService());
        assertNotNull(activity.getRecorderService());

        // Submenu 3 of the root menu and then its submenu 0 are the settings and units menus used
        // here. onEnter is called, as the host would call it, before item 0 is clicked.
        MenuAdapter settings = activity.getCarUiController().getMenuController().getRootMenuAdapter().onLoadSubmenu(3);
        MenuAdapter units = settings.onLoadSubmenu(0);
        units.onEnter();
        units.onMenuItemClicked(0);
        assertEquals("Metric(Kilometer)", prefs.getString("pref_units", null));
        // The settings menu's first item shows the new unit as its subtitle.
        assertEquals(activity.getString(R.string.kilometers), settings.getMenuItem(0).getSubtitle());
    }

    @Test
    public void carWithoutTheAppsChannelIsNotSupported() throws Exception {
        ServiceController<VendorExtensionManagerService> vendor = grantAndServe();
        // With both preferences already set, start stops at the security notice.
        prefs.edit().putBoolean("pref_privacy_accepted", true).putBoolean("pref_legal_accepted", true).commit();
        ProjectionActivity activity = start();
        assertTrue(shown(activity) instanceof ProjectedSecurityNoticeFragment);

        // Empties the loader's channel list for this test. The finally block resets it with null,
        // so later tests do not inherit the empty list.
        CarVendorExtensionManagerLoader.setChannels();
        try {
            Intent started;
            // Skips started intents until the one whose action is sACTION_CONNECT, then hands only
            // that one to the vendor service.
            while (!"sACTION_CONNECT".equals((started = shadowOf(app).getNextStartedService()).getAction())) {
            }
            vendor.withIntent(started).startCommand(0, 1);
            // Polls up to 20 times for the unsupported-vehicle page, with 50 ms of real time and a
            // 1 s looper idle each round. The sleep gives work outside the main looper time to
            // post its result.
            for (int i = 0; i < 20 && !(shown(activity) instanceof ProjectedUnsupportedVehicleFragment); i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            CarVendorExtensionManagerLoader.setChannels((String[]) null);
        }
        assertTrue(shown(activity) instanceof ProjectedUnsupportedVehicleFragment);
    }
}
