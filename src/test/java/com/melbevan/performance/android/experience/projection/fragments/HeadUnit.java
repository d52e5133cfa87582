/*
 * Sets up one head unit per test. The constructor stubs media playback, grants the camera, accepts
 * both notices, binds the real vendor extension, race state and camera recorder services, starts
 * ProjectionActivity and taps through the security notice. After that, tap and drive push input
 * in, and pump delivers every service intent the app started, so each step's effects reach the
 * services before the test looks. Camera intents are always logged in cameraActions but reach the
 * recorder only when cameraPlayed is set.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.ProjectionService;
import com.melbevan.performance.android.experience.services.racestate.RaceStateService;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the car host and the phone for the head-unit job tests: the driver has accepted the
 * notices, ProjectionActivity runs with the real services bound, and the intents the app starts are
 * handed to them (those for the camera recorder only when the test plays the camera device).
 */
class HeadUnit {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers are built here but created in the constructor, where their binders are
     * registered.
     */
    final ServiceController<VendorExtensionManagerService> vendor =
            Robolectric.buildService(VendorExtensionManagerService.class);
    final ServiceController<RaceStateService> race = Robolectric.buildService(RaceStateService.class);
    final FPVRecorderService recorder;
    final ProjectionActivity activity;
    /** What the app asked of the camera recorder. */
    final List<String> cameraActions = new ArrayList<>();
    /** Set by a test that plays the camera device. */
    boolean cameraPlayed;
    /**
     * Counts up across all services, so each startCommand gets a new start id.
     */
    private int startId;

    HeadUnit() {
        // Before any video a device's player answers getDuration() with 0; Robolectric's needs a source.
        DataSource noVideo = DataSource.toDataSource("no-video");
        ShadowMediaPlayer.addMediaInfo(noVideo, new ShadowMediaPlayer.MediaInfo(0, 0));
        // Every player Robolectric creates after this point is given this source, so the duration
        // registered for it above applies.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            try {
                shadow.setDataSource(noVideo);
            } catch (IOException e) {
                // setDataSource declares IOException, which the lambda cannot throw, so it is
                // wrapped in an unchecked exception.
                throw new IllegalStateException(e);
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_privacy_accepted", true)
                .putBoolean("pref_legal_accepted", true).commit();
        // Each service is created before onBind, and each binder is registered before the activity
        // starts, so the activity's binds reach these instances.
        serve(VendorExtensionManagerService.class, vendor.create().get().onBind(null));
        serve(RaceStateService.class, race.create().get().onBind(null));
        recorder = Robolectric.buildService(FPVRecorderService.class).create().get();
        serve(FPVRecorderService.class, recorder.onBind(null));
        ProjectionService service = Robolectric.buildService(ProjectionService.class).create().get();
        activity = (ProjectionActivity) Robolectric.buildActivity(service.getCarActivity()).setup().get();
        pump();
        // With the camera granted and both preferences set, the first page is the security notice,
        // which is accepted here.
        tap(R.id.btn_accept);
    }

    private void serve(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    /** Hands each intent started so far to its service, until none is left, then idles 1 s. */
    void pump() {
        // Intents started during a service's own start command join the queue and are handled in
        // the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // Intents without an action are taken off the queue and ignored.
            if (intent.getAction() == null) {
                continue;
            }
            if (name.equals(VendorExtensionManagerService.class.getName())) {
                vendor.withIntent(intent).startCommand(0, ++startId);
                // Idling the vendor service lets its work on the intent finish before the next
                // intent is handed out.
                VendorExtensionManagerServiceTest.idle(vendor.get());
            } else if (name.equals(RaceStateService.class.getName())) {
                race.withIntent(intent).startCommand(0, ++startId);
            } else {
                cameraActions.add(intent.getAction());
                if (cameraPlayed) {
                    // The action is logged first, so tests see what was asked even when the
                    // recorder is not run.
                    recorder.onStartCommand(intent, 0, ++startId);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        pump();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The car sends one packet of a location, speed, rpm and accelerometer sample. */
    void drive(long timeMicros, int speedE1, int latE7, int lonE7) {
        CarVendorExtensionManager.deliver(VendorExtensionManagerServiceTest.packet(
                VendorExtensionManagerServiceTest.drive(timeMicros, speedE1, 2000, latE7, lonE7)));
        // Waits until the vendor service's location holder shows this packet's timestamp, which
        // means the packet was processed, then pumps the intents that work started.
        await(() -> vendor.get().getLocationHolder().getTimestamp() == timeMicros);
        pump();
    }

    static void await(BooleanSupplier done) {
        VendorExtensionManagerServiceTest.await(done);
    }
}
