/*
 * Provides both a test of the vendor extension service and the shared helpers that the race-state
 * and export tests reuse. packet and drive build the framed bytes that
 * CarVendorExtensionManager.deliver feeds to the service. connect starts the service, serves both
 * binders and idles the loopers. started and idle hand RunLauncher's intents to the service and
 * flush its parser thread. await polls under Robolectric while the background threads work.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;

import app.telemetry.ByteReader;
import app.telemetry.DataType;
import app.telemetry.Measurement;
import app.telemetry.Record;
import app.telemetry.Settings;
import app.telemetry.VehicleDataDetail;

import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;
import com.google.protobuf.MessageLite;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.racestate.RaceStateService;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VendorExtensionManagerServiceTest {

    /** One car packet of frames: u16 length (payload + 3), flag, u16 DataType, payload. */
    public static byte[] packet(Object... typesAndMessages) {
        // Arguments alternate between a DataType and its message. An odd count leaves the last
        // type without a message and ends in an ArrayIndexOutOfBoundsException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < typesAndMessages.length; i += 2) {
            byte[] payload = ((MessageLite) typesAndMessages[i + 1]).toByteArray();
            // Only the first two bytes of ByteReader.toBytes are written. The 3 counts the flag
            // byte and the two-byte type that follow.
            out.write(ByteReader.toBytes(payload.length + 3), 0, 2);
            out.write(1);
            out.write(ByteReader.toBytes(((DataType) typesAndMessages[i]).getNumber()), 0, 2);
            out.write(payload, 0, payload.length);
        }
        return out.toByteArray();
    }

    /** A location, then speed, rpm and accelerometer samples, all taken at the given time (µs). */
    public static Object[] drive(long time, int speedE1, int rpm, int latE7, int lonE7) {
        // Latitude goes in rawValue and longitude in scale. The speed, rpm and accelerometer
        // samples share the fix's timestamp, so one call yields one consistent sample of each
        // kind.
        return new Object[]{DataType.LOCATION, VehicleDataDetail.newBuilder().setTimestamp(time).setRawValue(latE7)
                .setScale(lonE7).build(),
                DataType.SPEED, Settings.newBuilder().setTimestamp(time).setLevel(speedE1).build(),
                DataType.RPM, Measurement.newBuilder().setTimestamp(time).setCount(rpm).build(),
                DataType.ACCELEROMETER, Record.newBuilder().setTimestamp(time).build()};
    }

    /** Waits up to 5 s for the car's delivery and parser threads and the camera's, advancing the main looper. */
    public static void await(BooleanSupplier done) {
        // Each pass advances the main looper's virtual clock by 10 ms and then sleeps 10 ms of
        // real time, so that other threads can run. The limit is 500 passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than dropped. Polling still continues
                // until the condition holds or the limit is reached.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so a timeout fails with an AssertionError here.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the service connected to the car, as ProjectionActivity does, with both binders served. */
    public static ServiceController<VendorExtensionManagerService> connect(Application app,
            ServiceController<RaceStateService> race) {
        // The service must be built with the connect action so that it attaches to the car rather
        // than only being bound.
        ServiceController<VendorExtensionManagerService> vendor = Robolectric.buildService(
                VendorExtensionManagerService.class,
                new Intent(app, VendorExtensionManagerService.class).setAction("sACTION_CONNECT"));
        // Creating the service before onBind gives a working binder. Serving it lets later
        // bindService calls for either service resolve to these instances.
        serve(app, VendorExtensionManagerService.class, vendor.create().get().onBind(null));
        serve(app, RaceStateService.class, race.create().get().onBind(null));
        // This is start ID 1. The run start and stop that follow use IDs 2 and 3.
        vendor.startCommand(0, 1);
        idle(vendor.get());
        // One virtual second on the main looper lets connection callbacks posted there finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return vendor;
    }

    private static void serve(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    public static void idle(VendorExtensionManagerService service) {
        // Runs everything queued on the parser thread's looper, such as the work that follows a
        // start command, before the test checks the result.
        shadowOf(service.parserHandler.getLooper()).idle();
    }

    /** The next intent started on the given service (Robolectric also lists bind intents: skipped). */
    public static Intent started(Application app, Class<?> service) {
        Intent intent;
        do {
            // If no matching intent is left, the null intent ends the loop with a
            // NullPointerException, which fails the test.
            intent = shadowOf(app).getNextStartedService();
        } while (intent.getAction() == null || !intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    @Test
    public void carPacketsAreLiveAndRecordedIntoTheRun() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<VendorExtensionManagerService> vendor = connect(app,
                Robolectric.buildService(RaceStateService.class));
        VendorExtensionManagerService service = vendor.get();

        // This packet is parsed live, before any run exists.
        CarVendorExtensionManager.deliver(packet(drive(1_000_000L, 0, 800, 423000000, -830000000)));
        await(() -> service.getRpmStore().getRpm() == 800);
        assertEquals(423000000, service.getLocationHolder().getLatitudeE7());

        // Creating a run makes RunLauncher queue a start intent for the vendor service, which the
        // next line hands over.
        long runId = RunLauncher.createDefaultRun(app, null);
        vendor.withIntent(started(app, VendorExtensionManagerService.class)).startCommand(0, 2);
        idle(service);
        // Only after the vendor service has handled the start intent does RaceStateService get its
        // follower start.
        assertEquals("action_touring_follower_start", started(app, RaceStateService.class).getAction());
        for (int i = 1; i <= 3; i++) {
            // Three samples at 1.1, 1.2 and 1.3 s, with speeds 100 to 300 and rpm 1510 to 1530.
            CarVendorExtensionManager.deliver(packet(drive(1_000_000L + i * 100_000L, 100 * i, 1500 + 10 * i,
                    423000000 + 100 * i, -830000000)));
        }
        // rpm is parsed after speed, on the same parser thread
        await(() -> service.getRpmStore().getRpm() == 1530);
        // Speed is parsed before rpm, so once rpm reads 1530 the speed of 300 from the same packet
        // has already been stored.
        assertEquals(300, service.getSpeedStore().getSpeedKmphE1());

        RunLauncher.stopVendorRecording(app, null);
        vendor.withIntent(started(app, VendorExtensionManagerService.class)).startCommand(0, 3);
        idle(service);
        assertEquals("action_touring_follower_stop", started(app, RaceStateService.class).getAction());

        Cursor speeds = new SpeedDataDbAdapter(app).open().query(runId);
        // Only the three samples taken during the run are stored, not the parked one from before
        // it.
        assertEquals(3, speeds.getCount());
        speeds.moveToLast();
        assertEquals(300, SpeedDataDbAdapter.fromCursor(speeds).getSpeedKmphE1());
        assertEquals(3, new RpmDataStore(app).open().query(runId).getCount());
        assertEquals(3, new LocationDataStore(app).open().query(runId).getCount());
        // A neighbouring run ID has no rows, so rows are kept per run.
        assertEquals(0, new SpeedDataDbAdapter(app).open().query(runId + 1).getCount());
        vendor.destroy();
    }
}
