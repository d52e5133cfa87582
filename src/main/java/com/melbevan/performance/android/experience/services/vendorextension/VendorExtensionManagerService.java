/*
 * Receives raw byte packets from the vendor extension connector, splits each one into typed
 * messages, and parses them on a small pool of parser threads into per-signal latest-value holders
 * that the public getters read. Packets arrive in onData and pass through a single-thread executor
 * to dispatchPacket. dispatchPacket records an offset and a length per message in per-bucket
 * lists, then posts parsePayloads to each bucket's parser thread. Start intents arrive through
 * onStartCommand and are handled one at a time by handleIntent on a separate looper thread, which
 * also runs a five-second watchdog that restarts the connector when no packets arrive. While a run
 * is recording, each holder's update lambda also adds the value to a FlushingBuffer that writes to
 * that signal's store under the current runId. onCreate must run before anything else, because it
 * builds the holders, opens the stores, registers the buffers and starts the threads that
 * onDestroy tears down.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import app.telemetry.ByteReader;
import app.telemetry.CountRecord;
import app.telemetry.CountRecord2;
import app.telemetry.DataType;
import app.telemetry.EngineBoostData;
import app.telemetry.EngineVacuumData;
import app.telemetry.ExtendedRecord;
import app.telemetry.GearEnum;
import app.telemetry.GearReport;
import app.telemetry.Measurement;
import app.telemetry.Reading;
import app.telemetry.ReadingRecord;
import app.telemetry.Record;
import app.telemetry.Record2;
import app.telemetry.Sample;
import app.telemetry.SampleRecord;
import app.telemetry.Settings;
import app.telemetry.SignedReading;
import app.telemetry.TirePressureMessage;
import app.telemetry.TokenRecord;
import app.telemetry.ValueRecord;
import app.telemetry.VehicleDataDetail;
import app.telemetry.VehicleDataPoint;
import app.telemetry.WheelData;

import com.melbevan.performance.android.experience.storage.AccelCalibDataDbAdapter;
import com.melbevan.performance.android.experience.storage.AccelCalibrationData;
import com.melbevan.performance.android.experience.storage.AccelPedalData;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataHolder;
import com.melbevan.performance.android.experience.storage.CoolantTempDataDbAdapter;
import com.melbevan.performance.android.experience.storage.CoolantTempDataHolder;
import com.melbevan.performance.android.experience.storage.EngineBoostDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineBoostDataHolder;
import com.melbevan.performance.android.experience.storage.EngineOilDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineOilDataHolder;
import com.melbevan.performance.android.experience.storage.EngineTorqueDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineTorqueDataHolder;
import com.melbevan.performance.android.experience.storage.EngineVacuumDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineVacuumDataHolder;
import com.melbevan.performance.android.experience.storage.FuelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.FuelDataHolder;
import com.melbevan.performance.android.experience.storage.GearDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GearDataHolder;
import com.melbevan.performance.android.experience.storage.GyroscopeDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GyroscopeDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.OutsideTempDataHolder;
import com.melbevan.performance.android.experience.storage.OutsideTempDataStore;
import com.melbevan.performance.android.experience.storage.RearDifferentialOilDataHolder;
import com.melbevan.performance.android.experience.storage.RearDifferentialOilTempStore;
import com.melbevan.performance.android.experience.storage.RpmDataHolder;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataHolder;
import com.melbevan.performance.android.experience.storage.SteeringWheelTorqueDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelTorqueDataHolder;
import com.melbevan.performance.android.experience.storage.TirePressureData;
import com.melbevan.performance.android.experience.storage.TirePressureDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TransmissionOilData;
import com.melbevan.performance.android.experience.storage.TransmissionOilDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataHolder;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.racestate.RaceStateService;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This service manages the connection to the vehicle vendor extension and the data collected
 * from it. Incoming packets are split by signal type and parsed on a small pool of parser
 * threads. The latest value of each signal is kept in a CopyOnDemandHolder; while a run is
 * recording, every value is also buffered and written to the run database.
 */
public class VendorExtensionManagerService extends Service
        implements CarVendorExtensionConnector.ConnectionListener {
    /**
     * Monitor shared by runWatchdog, disconnectListeners and startWatchdogAndConnect, so
     * replacing, stopping or starting vemLink and deciding on a watchdog failure never interleave
     * between the looper thread and callers of those methods.
     */
    private final Object lock = new Object();
    /**
     * Holds every run buffer, pushed once by pushBuffers during onCreate; stopRecording flushes
     * all of them and onDestroy finishes all of them. ArrayDeque.push adds at the head, so
     * iteration visits them in reverse push order, with engineTorqueBuffer first and
     * locationBuffer last.
     */
    private final ArrayDeque<FlushableBuffer> pendingTasks = new ArrayDeque<>();
    /**
     * Returned from onBind, so a client bound in the same process can reach this instance directly
     * and call its getters, listener registration and stop methods.
     */
    public class ServiceBinder extends Binder {
        public VendorExtensionManagerService getService() {
            return VendorExtensionManagerService.this;
        }
    }
    /**
     * Location is the one signal not kept in a CopyOnDemandHolder: parsePayloads swaps in a newly
     * filled holder, and getLocationHolder returns this object itself rather than a copy.
     */
    private LocationDataHolder locationHolder = new LocationDataHolder();
    /**
     * Each buffer lambda reads this.runId and its store field at the moment it runs, not when the
     * buffer is built, so the rows go to whichever run and open store are current at flush time.
     * The same pattern repeats for every buffer below.
     */
    private final FlushingBuffer<VehicleDataDetail> locationBuffer = new FlushingBuffer<>(3,
            (data, count) -> this.locationStore.insertAll(this.runId, data, count)
    );
    /**
     * Latest accelerometer proto. It starts as the default instance, so sendAccelerometerUpdate
     * and saveState have a non-null value before the first packet. It is replaced by the
     * accelerometer holder's update lambda set up in onCreate.
     */
    private Record accelerometerData = Record.getDefaultInstance();
    /**
     * Unlike the other buffers, this one writes through replaceAll rather than insertAll on its
     * store.
     */
    private final FlushingBuffer<Record> accelerometerBuffer = new FlushingBuffer<>(200,
            (data, count) -> this.accelerometerStore.replaceAll(this.runId, data, count)
    );
    private VehicleDataPoint gyroscopeData = VehicleDataPoint.getDefaultInstance();
    private final FlushingBuffer<VehicleDataPoint> gyroscopeBuffer = new FlushingBuffer<>(200,
            (data, count) -> this.gyroscopeStore.insertAll(this.runId, data, count)
    );
    /**
     * Last gear reported by the car, tracked apart from gearData. parsePayloads compares each new
     * report with it, and sendGearUpdate only estimates a gear while it equals GEAR_DRIVE, which
     * is also its starting value.
     */
    private GearEnum gearPosition = GearEnum.GEAR_DRIVE;
    /**
     * Gear last published through gearHolder, which is either a car report accepted by
     * parsePayloads or an estimate from sendGearUpdate; sendGearUpdate compares each new estimate
     * with it to avoid republishing the same gear.
     */
    private GearReport gearData = GearReport.getDefaultInstance();
    private final FlushingBuffer<GearReport> gearBuffer = new FlushingBuffer<>(10,
            (data, count) -> this.gearStore.insertAll(this.runId, data, count)
    );
    private ExtendedRecord accelPedalData = ExtendedRecord.getDefaultInstance();
    private final FlushingBuffer<ExtendedRecord> accelPedalBuffer = new FlushingBuffer<>(100,
            (data, count) -> this.accelPedalStore.insertAll(this.runId, data, count)
    );
    private Record2 brakePedalData = Record2.getDefaultInstance();
    private final FlushingBuffer<Record2> brakePedalBuffer = new FlushingBuffer<>(40,
            (data, count) -> this.brakePedalStore.insertAll(this.runId, data, count)
    );
    private Settings speedData = Settings.getDefaultInstance();
    private final FlushingBuffer<Settings> speedBuffer = new FlushingBuffer<>(100,
            (data, count) -> this.speedStore.insertAll(this.runId, data, count)
    );
    private Measurement rpmData = Measurement.getDefaultInstance();
    private final FlushingBuffer<Measurement> rpmBuffer = new FlushingBuffer<>(100,
            (data, count) -> this.rpmStore.insertAll(this.runId, data, count)
    );
    private TirePressureMessage tirePressureData = TirePressureMessage.getDefaultInstance();
    private final FlushingBuffer<TirePressureMessage> tirePressureBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.tirePressureStore.insertAll(this.runId, data, count)
    );
    private Sample fuelData = Sample.getDefaultInstance();
    private final FlushingBuffer<Sample> fuelBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.fuelStore.insertAll(this.runId, data, count)
    );
    private ValueRecord outsideTempData = ValueRecord.getDefaultInstance();
    private final FlushingBuffer<ValueRecord> outsideTempBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.outsideTempStore.insertAll(this.runId, data, count)
    );
    private WheelData wheelData = WheelData.getDefaultInstance();
    private final FlushingBuffer<WheelData> wheelBuffer = new FlushingBuffer<>(240,
            (data, count) -> this.wheelStore.insertAll(this.runId, data, count)
    );
    private SignedReading steeringWheelData = SignedReading.getDefaultInstance();
    private final FlushingBuffer<SignedReading> steeringWheelBuffer = new FlushingBuffer<>(120,
            (data, count) -> this.steeringWheelStore.insertAll(this.runId, data, count)
    );
    private CountRecord2 steeringTorqueData = CountRecord2.getDefaultInstance();
    private final FlushingBuffer<CountRecord2> steeringTorqueBuffer = new FlushingBuffer<>(120,
            (data, count) -> this.steeringTorqueStore.insertAll(this.runId, data, count)
    );
    private ReadingRecord engineOilData = ReadingRecord.getDefaultInstance();
    private final FlushingBuffer<ReadingRecord> engineOilBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.engineOilStore.insertAll(this.runId, data, count)
    );
    private Reading coolantTempData = Reading.getDefaultInstance();
    private final FlushingBuffer<Reading> coolantTempBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.coolantTempStore.insertAll(this.runId, data, count)
    );
    private SampleRecord transmissionOilData = SampleRecord.getDefaultInstance();
    private final FlushingBuffer<SampleRecord> transmissionOilBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.transmissionOilStore.insertAll(this.runId, data, count)
    );
    private CountRecord rearDiffOilData = CountRecord.getDefaultInstance();
    private final FlushingBuffer<CountRecord> rearDiffOilBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.rearDiffOilStore.insertAll(this.runId, data, count)
    );
    private EngineVacuumData engineVacuumData = EngineVacuumData.getDefaultInstance();
    private final FlushingBuffer<EngineVacuumData> engineVacuumBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.engineVacuumStore.insertAll(this.runId, data, count)
    );
    private EngineBoostData engineBoostData = EngineBoostData.getDefaultInstance();
    private final FlushingBuffer<EngineBoostData> engineBoostBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.engineBoostStore.insertAll(this.runId, data, count)
    );
    private TokenRecord engineTorqueData = TokenRecord.getDefaultInstance();
    private final FlushingBuffer<TokenRecord> engineTorqueBuffer = new FlushingBuffer<>(20,
            (data, count) -> this.engineTorqueStore.insertAll(this.runId, data, count)
    );
    /**
     * Set by dispatchPacket on the executor thread and read-and-cleared by each watchdog tick on
     * the looper thread, so it is atomic; a tick that finds it false counts as a miss.
     */
    private AtomicBoolean packetReceived = new AtomicBoolean(false);
    /**
     * Consecutive watchdog ticks without data. It returns to 0 on any tick that saw data and on
     * the third miss, when compareAndSet(3, 0) fires.
     */
    private AtomicInteger watchdogMisses = new AtomicInteger(0);
    private final int threadCount = 3;
    /**
     * Looper of the handler thread started in onCreate; onDestroy quits it and clears the field.
     */
    private volatile Looper looper;
    private RearDifferentialOilTempStore rearDiffOilStore;
    private CoolantTempDataDbAdapter coolantTempStore;
    private TransmissionOilDbAdapter transmissionOilStore;
    private ServiceConnection raceStateConnection;
    private SteeringWheelTorqueDataDbAdapter steeringTorqueStore;
    private SteeringWheelDataDbAdapter steeringWheelStore;
    private WheelDataDbAdapter wheelStore;
    private OutsideTempDataStore outsideTempStore;
    private FuelDataDbAdapter fuelStore;
    private TirePressureDataDbAdapter tirePressureStore;
    private RpmDataStore rpmStore;
    private EngineOilDataDbAdapter engineOilStore;
    private EngineBoostDataDbAdapter engineBoostStore;
    private EngineTorqueDataDbAdapter engineTorqueStore;
    private EngineVacuumDataDbAdapter engineVacuumStore;
    /**
     * One slot per DataType ordinal, all set to the creation time in onCreate.
     */
    private final long[] lastSignalTimes = new long[DataType.values().length];
    /**
     * One value per DataType ordinal, zeroed in onCreate and read back by getSignalValue.
     */
    private final float[] signalValues = new float[DataType.values().length];
    private GyroscopeDataDbAdapter gyroscopeStore;
    private GearDataDbAdapter gearStore;
    /**
     * This handler runs on the single looper thread created in onCreate and carries start intents
     * and watchdog ticks; the bucket parsers use the separate parserHandlers list. It is volatile
     * because onDestroy clears it while watchdogTask reads it.
     */
    volatile ParserHandler parserHandler;
    private BrakePedalDataDbAdapter brakePedalStore;
    private AccelPedalDbAdapter accelPedalStore;
    private SpeedDataDbAdapter speedStore;
    private LocationDataStore locationStore;
    private AccelerometerDataDao accelerometerStore;
    private AccelCalibDataDbAdapter accelCalibStore;
    /**
     * Filled in initStores from the latest row of accelCalibStore when at least one row exists;
     * otherwise it stays null.
     */
    private AccelCalibrationData runSummary;
    /**
     * Cursor returned by accelCalibStore.queryLatest in initStores, kept after runSummary has been
     * read from it.
     */
    private Cursor runCursor;
    private RunDbAdapter runDatabase;
    /**
     * Current connector. startWatchdogAndConnect creates it lazily, the watchdog replaces it after
     * a miss, and disconnectListeners stops and clears it; every one of these changes happens
     * under lock.
     */
    private CarVendorExtensionConnector vemLink;
    /**
     * Single worker thread that runs dispatchPacket for each packet from onData, so the shared
     * bucket lists are touched by only one thread at a time and packets are split in arrival
     * order.
     */
    private ExecutorService executor;
    /* True while this service is bound to the RaceStateService. */
    boolean serviceBound = false;
    private final IBinder binder = new ServiceBinder();
    /**
     * Registered in onCreate for the shutdown, quick-boot power-off and power-disconnected
     * broadcasts and unregistered in onDestroy.
     */
    private final BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
    /**
     * Exposed through getRaceStateService; startFollower binds to the race-state service only
     * while this is null, and unbindRaceState clears it.
     */
    RaceStateService raceStateService;
    /**
     * Receivers of connection events. It is created in onCreate and set to null in onDestroy, so
     * addListener, removeListener and the notify loops need the service to be between those two
     * calls. addListener skips duplicates.
     */
    private ArrayDeque<Listener> listeners;
    /**
     * Count of outstanding connect requests. startWatchdogAndConnect starts the connector only on
     * the step from 0 to 1, and stopServiceIfIdle counts down and stops the service once the count
     * reaches 0.
     */
    private AtomicInteger connectionCount;

    /* Latest value of each signal, copied out on demand */
    private CopyOnDemandHolder<AccelerometerData, Record> accelerometerHolder;
    /**
     * In each holder the first type is the caller-facing object the getters return and the second
     * is the parsed proto it is built from. The fields are null until onCreate builds them and
     * again after onDestroy.
     */
    private CopyOnDemandHolder<GyroscopeDataHolder, VehicleDataPoint> gyroscopeHolder;
    private CopyOnDemandHolder<GearDataHolder, GearReport> gearHolder;
    private CopyOnDemandHolder<AccelPedalData, ExtendedRecord> accelPedalHolder;
    private CopyOnDemandHolder<BrakePedalDataHolder, Record2> brakePedalHolder;
    private CopyOnDemandHolder<SpeedDataHolder, Settings> speedHolder;
    private CopyOnDemandHolder<RpmDataHolder, Measurement> rpmHolder;
    private CopyOnDemandHolder<TirePressureData, TirePressureMessage> tirePressureHolder;
    private CopyOnDemandHolder<FuelDataHolder, Sample> fuelHolder;
    private CopyOnDemandHolder<OutsideTempDataHolder, ValueRecord> outsideTempHolder;
    private CopyOnDemandHolder<WheelDataHolder, WheelData> wheelHolder;
    private CopyOnDemandHolder<SteeringWheelDataHolder, SignedReading> steeringWheelHolder;
    private CopyOnDemandHolder<SteeringWheelTorqueDataHolder, CountRecord2> steeringTorqueHolder;
    private CopyOnDemandHolder<EngineOilDataHolder, ReadingRecord> engineOilHolder;
    private CopyOnDemandHolder<CoolantTempDataHolder, Reading> coolantTempHolder;
    private CopyOnDemandHolder<TransmissionOilData, SampleRecord> transmissionOilHolder;
    private CopyOnDemandHolder<RearDifferentialOilDataHolder, CountRecord> rearDiffOilHolder;
    private CopyOnDemandHolder<EngineVacuumDataHolder, EngineVacuumData> engineVacuumHolder;
    private CopyOnDemandHolder<EngineBoostDataHolder, EngineBoostData> engineBoostHolder;
    private CopyOnDemandHolder<EngineTorqueDataHolder, TokenRecord> engineTorqueHolder;

    /*
     * Parser bucket for each signal type, indexed by the type's ordinal. Types beyond the end
     * of this table go to bucket 0.
     */
    private final int[] bucketForSignal = new int[] {2, 1, 1, 2, 2, 0, 0, 0, 0, 0, 0};

    /* One parser thread per bucket */
    private final int bucketCount = Collections.max(Arrays.asList(ArrayUtils.toObject(bucketForSignal))) + 1;

    /**
     * Sized like the other per-type arrays, one slot per DataType value.
     */
    private final int[] bucketSizes = new int[DataType.values().length];

    /* This list of lists stores the parser payload buckets for a single API call */
    private final ArrayList<ArrayList<DataType>> signalTypeBuckets = new ArrayList<>();

    /* These are used as indexes from the payload per bucket to avoid extra copy ops */
    private final ArrayList<ArrayList<Integer>> signalOffsets = new ArrayList<>();

    /* These are the length counterparts of the above offset lists */
    private final ArrayList<ArrayList<Integer>> signalLengths = new ArrayList<>();

    final static private String TAG = "VendExtMgrService";

    /**
     * Forwards the connector callback to every registered listener, skipping null entries.
     */
    @Override
    public void onWaitingForApiClient() {
        for (final Listener listener : listeners) {
            if (listener != null) {
                listener.onWaitingForApiClient();
            }
        }
    }


    /**
     * Connector callback. It only records the state and logs; the watchdog still decides on
     * restarts from packetReceived.
     */
    @Override
    public void onConnected() {
        connected = true;
        Log.i(TAG, "vendor extension onConnected!");
    }

    /**
     * Only clears the flag and logs. Listeners hear onConnectionFailed from the watchdog's third
     * miss, not from this callback.
     */
    @Override
    public void onConnectionFailed() {
        Log.v(TAG,"vendor extension onConnectionFailed...");
        connected = false;
    }

    /**
     * Initial capacity of each parser bucket list.
     */
    private final int queueCapacity = 16;

    private final float lowGearRatio = 0.4F;
    private final float highSpeedLimit = 400F;
    private final float gearRatioTolerance = 0.6F;

    /* Factor applied to the speed before comparing it with the rpm */
    private final float wheelCircumference = 0.77176946F;

    /* Accelerometer packets are counted to send a brake update every ten of them */
    private int packetCounter = 0;
    /**
     * Used only as maxPacketSize / 10 = 10 in parsePayloads, the number of accelerometer packets
     * between brake updates.
     */
    private final int maxPacketSize = 100;

    /**
     * True from startFollower until stopRecording. The holder update lambdas read it on the parser
     * threads to decide whether each value also goes to a run buffer.
     */
    private boolean recording = false;
    /**
     * -1 means no run. ACTION_RECORD copies it from the intent and ACTION_CREATE_THEN_RECORD takes
     * it from createRun, which also yields -1 when the insert fails.
     */
    private long runId = -1L;
    private boolean connected = false;
    /**
     * Any one of these three flags stops the watchdog from checking or rescheduling itself on its
     * next tick.
     */
    private boolean destroyRequested = false;
    private boolean carNotConnected = false;
    private boolean carNotSupported = false;

    /**
     * Connection events fanned out to clients. onConnectionFailed comes only after three silent
     * watchdog ticks, and onDisconnected only from disconnectListeners during onDestroy.
     */
    public interface Listener {
        void onCarNotConnected();

        void onCarNotSupported();

        void onWaitingForApiClient();

        void onConnectionFailed();

        void onDisconnected();
    }

    /**
     * Each message carries an Intent from onStartCommand in msg.obj, and the single looper thread
     * handles them one at a time in arrival order. The startId in arg1 is not read here.
     */
    final class ParserHandler extends Handler {
        public ParserHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj);
        }
    }

    /**
     * Closes and nulls the run database and every store that initStores opened; it is called from
     * onDestroy. A store that was never opened is still null here, and calling close on it throws,
     * so initStores must have completed.
     */
    private void releaseServices() {
        runDatabase.close();
        runDatabase = null;

        locationStore.close();
        locationStore = null;
        accelerometerStore.close();
        accelerometerStore = null;
        accelCalibStore.close();
        accelCalibStore = null;
        gyroscopeStore.close();
        gyroscopeStore = null;
        gearStore.close();
        gearStore = null;
        accelPedalStore.close();
        accelPedalStore = null;

        /* Clean up brake related resources */
        brakePedalStore.close();
        brakePedalStore = null;

        speedStore.close();
        speedStore = null;
        rpmStore.close();
        rpmStore = null;

        tirePressureStore.close();
        tirePressureStore = null;
        fuelStore.close();
        fuelStore = null;
        outsideTempStore.close();
        outsideTempStore = null;
        wheelStore.close();
        wheelStore = null;
        steeringWheelStore.close();
        steeringWheelStore = null;
        steeringTorqueStore.close();
        steeringTorqueStore = null;

        /* Clean up engine related resources */
        engineOilStore.close();
        engineOilStore = null;
        coolantTempStore.close();
        coolantTempStore = null;
        transmissionOilStore.close();
        transmissionOilStore = null;
        rearDiffOilStore.close();
        rearDiffOilStore = null;
        engineVacuumStore.close();
        engineVacuumStore = null;
        engineBoostStore.close();
        engineBoostStore = null;
        engineTorqueStore.close();
        engineTorqueStore = null;
    }

    /**
     * Inserts a run row titled "Untitled Run" with the current time, the device model, the app's
     * version name and the OS release, plus the default run mode and video overlay read from
     * shared preferences, each 0 when unset. It returns the new id, or -1 when anything throws,
     * such as the package-info lookup. The caller stores the result in runId either way.
     */
    private long createRun() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int defaultMode = preferences.getInt("pref_default_run_mode", 0);
            int defaultOverlay = preferences.getInt("pref_default_video_overlay", 0);
            String now = RunDbAdapter.timestampFormat.format(new Date());
            return runDatabase.insertRun(
                    0L,
                    now,
                    0,
                    0,
                    2L,
                    "Untitled Run",
                    "NA",
                    "",
                    0,
                    null,
                    null,
                    null,
                    null,
                    defaultMode,
                    "",
                    null,
                    now,
                    now,
                    Build.MODEL,
                    "",
                    "",
                    "",
                    this.getApplicationContext().getPackageManager().getPackageInfo(
                            this.getApplicationContext().getPackageName(), 0).versionName,
                    Build.VERSION.RELEASE,
                    "",
                    -1L,
                    null,
                    defaultOverlay);
        } catch (final Exception e) {
            Log.e(TAG, "run creation failed: " + e.toString());
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Load a {@link RunHolder} instance based on it's primary key (id).
     * @param id The id of the run to load from the database.
     * @return A RunHolder instance if one is found, null otherwise.
     */
    private RunHolder loadRun(final long id) {
        try {
            final Cursor cursor = runDatabase.queryRunByIdNoImage(id);
            final RunHolder run;
            // An empty cursor gives null, and startFollower and stopRecording treat null as "no
            // such run". The cursor is closed before either result is returned.
            if (cursor.getCount() > 0) {
                run = RunHolder.fromCursor(cursor);
            } else {
                run = null;
            }
            cursor.close();
            return run;
        } catch (final SQLException e) {
            return null;
        }
    }

    /**
     * Runs on the looper thread for each start intent. It acts on the action and then sends the
     * ResultCode ordinal, with an optional bundle, to the ResultReceiver in the
     * RESULT_RESULT_RECEIVER extra when one is present. A null intent, as delivered when a sticky
     * service is restarted, returns without a reply.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        // Declared final, so every branch of the switch must assign it before the reply block
        // reads it.
        final RunLauncher.ResultCode result;
        Bundle bundle = null;

        switch (intent.getAction()) {
            /*
             * Start recording to the given run, stopping a recording to another run first.
             */
            case "ACTION_RECORD":
                // Defaults to -1 when the extra is missing.
                final long runId = intent.getLongExtra("RUN_ID", -1L);
                if (recording) {
                    if (this.runId == runId) {
                        /*
                         * If already recording to this run, do nothing.
                         */
                        return;
                    } else {
                        /*
                         * If recording to a different run, stop current recording.
                         */
                        stopRecording();
                    }
                }
                // Set before startFollower, because startFollower loads the run by this id and the
                // buffer lambdas write under it.
                this.runId = runId;
                // startFollower fails when the run cannot be loaded or a follower service does not
                // start. The bundle is built only on success, so a failure reply carries no run
                // id.
                if (!startFollower()) {
                    result = RunLauncher.ResultCode.FAILURE;
                } else {
                    result = RunLauncher.ResultCode.SUCCESS;
                    bundle = new Bundle();
                    bundle.putLong("RUN_ID", this.runId);
                    bundle.putBoolean("RESULT_COLLECTION_STARTED", true);
                }
                break;
            /*
             * Stop recording.
             */
            case "sACTION_STOP":
                // stopRecording returns at once when nothing is recording, so this reply is
                // SUCCESS in that case too.
                stopRecording();
                bundle = new Bundle();
                bundle.putBoolean("RESULT_COLLECTION_STOPPED", true);
                result = RunLauncher.ResultCode.SUCCESS;
                break;
            /*
             * Create then record: create a new run and record to it.
             */
            case "sACTION_CREATE_THEN_RECORD":
                if (recording) {
                    stopRecording();
                }
                // When creation fails the id is -1, and startFollower decides the outcome from
                // whether that id loads.
                this.runId = createRun();
                if (!startFollower()) {
                    result = RunLauncher.ResultCode.FAILURE;
                } else {
                    bundle = new Bundle();
                    bundle.putLong("RUN_ID", this.runId);
                    bundle.putBoolean("RESULT_RUN_CREATED", true);
                    bundle.putBoolean("RESULT_COLLECTION_STARTED", true);
                    result = RunLauncher.ResultCode.SUCCESS;
                }
                break;
            /*
             * No-op: do nothing
             */
            case "sACTION_NOOP":
                result = RunLauncher.ResultCode.SUCCESS;
                break;
            /*
             * Connect to the vendor extension and (re)start the watchdog.
             */
            case "sACTION_CONNECT":
                // Adds one connection and may start the connector. The watchdog chain is then
                // restarted: removing any pending tick first keeps a single chain of ticks even
                // when CONNECT arrives several times.
                startWatchdogAndConnect();
                parserHandler.removeCallbacks(watchdogTask);
                runWatchdog(parserHandler);
                result = RunLauncher.ResultCode.SUCCESS;
                break;
            /*
             * Release one connection.
             */
            case "sACTION_DISCONNECT":
                // Drops one connection through stopServiceIfIdle. The case then falls through, so
                // the caller is sent ACTION_UNKNOWN rather than SUCCESS.
                stopService();
                // NOTE: intentional fallthrough
            default:
                result = RunLauncher.ResultCode.ACTION_UNKNOWN;
        }
        try {
            // Any error while reading the extra or sending the reply is logged and not rethrown,
            // so the looper keeps handling later intents.
            final ResultReceiver resultReceiver = intent.getParcelableExtra("RESULT_RESULT_RECEIVER");
            if (resultReceiver != null) {
                resultReceiver.send(result.ordinal(), bundle);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to retrieve ParcelableExtra with exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Watchdog tick, repeated every five seconds on the given handler.
     */
    void runWatchdog(Handler handler) {
        /*
         * If exiting, stop. Otherwise read and clear the data-seen flag. If no data was seen,
         * restart the VEM connection; after three consecutive misses, report a failure instead.
         */
        synchronized (lock) {
            if (destroyRequested || carNotConnected || carNotSupported) {
                Log.d(TAG, "mDestroyRequested || mCarNotConnected || mCarNotSupported, terminating watchDog...");
                return;
            }

            // getAndSet reads and clears the flag in one step, so a packet that arrives between
            // the read and the clear still counts for the next tick.
            if (!packetReceived.getAndSet(false)) {
                Log.w(TAG, "watchDog did not see data, tick!");
                watchdogMisses.incrementAndGet();
                // The old connector is stopped before either branch below. After the third miss no
                // connector is left running until another connect request creates one.
                if (vemLink != null) {
                    Log.w(TAG, "watchDog requesting VEM onStop...");
                    vemLink.stop();
                    vemLink = null;
                }
                // Fires only when this is the third miss in a row, and resets the count to 0.
                // Silent ticks at 5, 10 and 15 seconds give two restarts and then one failure
                // report.
                if (watchdogMisses.compareAndSet(3, 0)) {

                    Log.e(TAG, "watchDog did not see data 3 times, boom, failing!");
                    for (Listener listener : listeners) {
                        if (listener != null) {
                            listener.onConnectionFailed();
                        }
                    }
                } else {
                    Log.w(TAG, "watchDog did not see data, rebooting...");
                    // The replacement uses this service as both context and listener, whereas
                    // startWatchdogAndConnect passes the application context. connectionCount is
                    // left unchanged.
                    vemLink = new CarVendorExtensionConnector(this, this);
                    vemLink.start();
                }
            } else {
                watchdogMisses.set(0);
            }
        }
        // Rescheduling happens outside the lock. A null handler, as after onDestroy clears
        // parserHandler, ends the chain, and so does the early return above.
        if (handler != null) {
            handler.postDelayed(watchdogTask, 5000);
        }
    }

    /**
     * Reads this.parserHandler each time it runs, so a chain started before onDestroy ends once
     * the field is null.
     */
    private final Runnable watchdogTask = () -> runWatchdog(this.parserHandler);

    /**
     * Flushes every registered buffer so samples still held reach the stores under the current
     * runId. stopRecording calls it right after setting recording to false.
     */
    private void finishPendingTasks() {
        for (FlushableBuffer mFlushingBuffer : pendingTasks) {
            mFlushingBuffer.flush();
        }
    }

    private ArrayList<HandlerThread> parserThreads = new ArrayList<>(bucketCount);
    private ArrayList<Handler> parserHandlers = new ArrayList<>(bucketCount);


    /**
     * Runs on one bucket's parser thread and parses each payload in place from the shared packet,
     * using its offset and length, so the packet array must not change after dispatch. A malformed
     * payload is logged and skipped. An unknown type returns and drops the rest of this bucket's
     * list.
     */
    private void parsePayloads(
            final byte[] packet,
            final ArrayList<DataType> types,
            final ArrayList<Integer> offsets,
            final ArrayList<Integer> lengths
    ) {
        int typeSize = types.size();
        for (int typeIdx = 0; typeIdx < typeSize; typeIdx++) {
            final DataType mType = types.get(typeIdx);
            final int offset = offsets.get(typeIdx);
            final int length = lengths.get(typeIdx);
            try {
                switch (mType) {
                    case LOCATION:
                        VehicleDataDetail vdd = VehicleDataDetail.PARSER.parseFrom(packet, offset, length);

                        // Drops a location whose two values are both zero, or whose raw value lies
                        // outside ±900,000,000, or whose scale lies outside ±1,800,000,000. The
                        // holder and the run buffer then keep the previous value.
                        if ((vdd.getRawValue() == 0 && vdd.getScale() == 0)
                                || (vdd.getRawValue() > 900000000)
                                || (vdd.getRawValue() < -900000000)
                                || (vdd.getScale() > 1800000000)
                                || (vdd.getScale() < -1800000000)
                                ) {
                            break; // this message makes no sense, scrub it...
                        }
                        // The new holder is filled completely before it replaces the field, rather
                        // than the current object being overwritten in place.
                        LocationDataHolder posData = new LocationDataHolder();
                        LocationDataHolder.copyFromProto(vdd, posData);
                        locationHolder = posData;
                        if (recording) {
                            locationBuffer.add(vdd);
                        }
                        break;
                    case ACCELEROMETER:
                        final Record accelProto = Record.PARSER.parseFrom(
                                packet, offset, length);
                        accelerometerHolder.update(accelProto);
                        // packetCounter is checked before it is incremented. Starting from 0, the
                        // first update fires on the 11th accelerometer packet, and after that on
                        // every 10th one (the 21st, the 31st and so on).
                        if (packetCounter >= maxPacketSize / 10) {
                            sendAccelerometerUpdate();
                            packetCounter = 0;
                        }
                        packetCounter++;
                        break;
                    case GYROSCOPE:
                        gyroscopeHolder.update(
                                VehicleDataPoint.PARSER.parseFrom(packet, offset, length));
                        break;
                    case GEAR:
                        final GearReport gear = GearReport.PARSER.parseFrom(packet, offset, length);
                        final GearEnum value = gear.getGear();
                        // A car report is published only on entering or leaving park, reverse or
                        // neutral. DRIVE followed by DRIVE is not published, so sendGearUpdate's
                        // estimate stays in force. DRIVE to REVERSE and REVERSE to DRIVE are both
                        // published.
                        if (value.equals(GearEnum.GEAR_PARK)
                                || value.equals(GearEnum.GEAR_REVERSE)
                                || value.equals(GearEnum.GEAR_NEUTRAL)
                                || gearPosition.equals(GearEnum.GEAR_REVERSE)
                                || gearPosition.equals(GearEnum.GEAR_PARK)
                                || gearPosition.equals(GearEnum.GEAR_NEUTRAL)
                        ){
                            gearHolder.update(gear);
                        }
                        // Updated for every report, published or not, so the next comparison and
                        // sendGearUpdate see the car's latest gear.
                        gearPosition = value;
                        break;
                    case ACC_PEDAL:
                        accelPedalHolder.update(
                                ExtendedRecord.PARSER.parseFrom(packet, offset, length));
                        break;
                    case SPEED:
                        speedHolder.update(Settings.PARSER.parseFrom(packet, offset, length));
                        // Each speed sample triggers a gear estimate from that speed and the
                        // latest rpm.
                        sendGearUpdate();
                        break;
                    case RPM:
                        rpmHolder.update(Measurement.PARSER.parseFrom(packet, offset, length));
                        break;
                    case TIRE_PRESSURE:
                        tirePressureHolder.update(
                                TirePressureMessage.PARSER.parseFrom(packet, offset, length));
                        break;
                    case FUEL:
                        fuelHolder.update(Sample.PARSER.parseFrom(packet, offset, length));
                        break;
                    case OUTSIDE_TEMP:
                        outsideTempHolder.update(
                                ValueRecord.PARSER.parseFrom(packet, offset, length));
                        break;
                    case WHEEL:
                        wheelHolder.update(WheelData.PARSER.parseFrom(packet, offset, length));
                        break;
                    case STEERING_WHEEL:
                        steeringWheelHolder.update(
                                SignedReading.PARSER.parseFrom(packet, offset, length));
                        break;
                    case STEERING_WHEEL_TORQUE:
                        steeringTorqueHolder.update(
                                CountRecord2.PARSER.parseFrom(packet, offset, length));
                        break;
                    case ENGINE_OIL:
                        engineOilHolder.update(
                                ReadingRecord.PARSER.parseFrom(packet, offset, length));
                        break;
                    case COOLANT_TEMP:
                        coolantTempHolder.update(
                                Reading.PARSER.parseFrom(packet, offset, length));
                        break;
                    case TRANSMISSION_OIL:
                        transmissionOilHolder.update(
                                SampleRecord.PARSER.parseFrom(packet, offset, length));
                        break;
                    case REAR_DIFFERENTIAL_OIL:
                        rearDiffOilHolder.update(
                                CountRecord.PARSER.parseFrom(packet, offset, length));
                        break;
                    case ENGINE_VACUUM:
                        engineVacuumHolder.update(
                                EngineVacuumData.PARSER.parseFrom(packet, offset, length));
                        break;
                    case ENGINE_BOOST:
                        engineBoostHolder.update(
                                EngineBoostData.PARSER.parseFrom(packet, offset, length));
                        break;
                    case ENGINE_TORQUE:
                        engineTorqueHolder.update(
                                TokenRecord.PARSER.parseFrom(packet, offset, length));
                        break;
                    default:
                        Log.i(TAG, "message type unknown, doing nothing...");
                        // Returns instead of breaking, so any later payloads in this bucket's list
                        // are not parsed.
                        return;
                }
            } catch (InvalidProtocolBufferException e) {
                // a malformed payload; log it and go on with the next one
                Log.w(TAG, "Error parsing proto from wire!", e);
            }
        }
    }

    private ServiceConnection createServiceConnection() {
        return new RaceStateServiceConnection(this);
    }


    /**
     * Runs on the executor thread. It scans the packet's back-to-back messages, appends each valid
     * message's type, payload offset and length to the lists of its parser bucket, and posts one
     * parse task per bucket. Parsing therefore happens on the parser threads, not here.
     */
    private void dispatchPacket(final byte[] packet) {
        // do some sanity
        if (packet.length < 3) {
            // Packets shorter than 3 bytes are dropped without setting packetReceived, so they do
            // not keep the watchdog quiet.
            Log.d(TAG, "invalid packet received");
            return;
        }

        packetReceived.set(true);
        // nanoTime divided by 1,000,000 gives milliseconds.
        long mTimeNano = System.nanoTime() / 1000000L;

        // one fresh set of bucket lists per packet
        for (int i = 0; i < bucketCount; i++) {
            // The previous packet's inner lists were handed to the parser threads and then
            // released by the clear calls at the end, so each packet needs new ones.
            signalTypeBuckets.add(new ArrayList<DataType>(queueCapacity));
            signalOffsets.add(new ArrayList<Integer>(queueCapacity));
            signalLengths.add(new ArrayList<Integer>(queueCapacity));
        }

        // payload length, without the 3 byte header counted in the length field
        int messageLength;

        int position = 0;
        int typeValue;

        /*
         * Each message: 2 byte length, 1 flag byte, 2 byte signal type, then the payload.
         */
        while (position < packet.length) {
            // A message header needs 5 bytes (2 for length, 1 for the flag, 2 for the type). A
            // shorter tail ends the scan, and the messages already collected are still posted.
            if (packet.length - position < 5) {
                Log.d(TAG, "truncated message header in packet");
                break;
            }
            // The length field includes the 3 bytes of flag and type. A length of 10 at position 0
            // gives a 7-byte payload at offsets 5 to 11, and the next message starts at 12. The
            // check below ends the scan when a payload would run past the end, so a 12-byte packet
            // just fits this example.
            messageLength = ByteReader.readShort(packet, position) - 3;
            if (messageLength < 0 || messageLength > packet.length - position - 5) {
                Log.d(TAG, "invalid message length in packet");
                break;
            }
            position += 2;
            final byte flag = packet[position + 0];
            typeValue = ByteReader.readShort(packet, position + 1);
            // Type values outside the DataType range are skipped by the same length, so the
            // following message is still found.
            if (typeValue >= 0 && typeValue < DataType.values().length) {
                final DataType mType = DataType.values()[typeValue];
                final int payloadOffset = position + 3;
                int bucketId;
                /*
                 * Signal types newer than the bucket table go to bucket 0.
                 */
                if (mType.ordinal() >= bucketForSignal.length) {
                    bucketId = 0;
                } else {
                    bucketId = bucketForSignal[mType.ordinal()];
                }

                // The three lists grow together, so index i in each list describes the same
                // message.
                signalTypeBuckets.get(bucketId).add(mType);
                // only the offset is kept, the parser thread reads the payload in place
                signalOffsets.get(bucketId).add(payloadOffset);
                signalLengths.get(bucketId).add(messageLength);
                // Moves past the flag byte, the two type bytes and the payload.
                position += messageLength + 3;
            } else {
                // skip a message of unknown type
                position += messageLength + 3;
            }
        }
        /*
         * Hand each bucket to its parser thread.
         */
        for (int i = 0; i < bucketCount; i++) {
            // Each posted lambda captures its own three inner lists, so clearing the outer lists
            // afterwards does not affect queued work. All buckets share the same packet array, and
            // every bucket gets a post even when its lists are empty.
            final ArrayList<DataType> mSignalTypes = signalTypeBuckets.get(i);
            final ArrayList<Integer> mSignalOffsets = signalOffsets.get(i);
            final ArrayList<Integer> mSignalLengths = signalLengths.get(i);
            parserHandlers.get(i).post(() -> parsePayloads(packet, mSignalTypes, mSignalOffsets, mSignalLengths));
        }

        // The outer lists must be emptied, because the next packet appends new inner lists and
        // reads buckets by index from 0.
        signalTypeBuckets.clear();
        signalOffsets.clear();
        signalLengths.clear();
    }

    /**
     * Holds the lock so the watchdog cannot start a new connector between stopping this one and
     * clearing the connected flag. Listeners hear onDisconnected before the connector stops.
     */
    private void disconnectListeners() {
        synchronized (lock) {
            for (final Listener listener : listeners) {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
            if (vemLink != null) {
                vemLink.stop();
                vemLink = null;
            }
            connected = false;
        }
    }

    /**
     * Reads back, in order, the ten files saveState writes. The first missing or malformed file
     * ends the read and returns false, and the holders updated before it keep their restored
     * values. onCreate calls it while recording is still false, so restored values are not
     * buffered into a run.
     */
    private boolean restoreState() {
        File stateSaveDir = new File(getFilesDir(), "stateSave/");
        if (!stateSaveDir.isDirectory()) {
            Log.e(TAG, "Failed to find save state dir, skipping!");
            return false;
        }
        try {
            accelerometerHolder.update(
                    Record.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastAccelerometer.proto"))));
            gyroscopeHolder.update(
                    VehicleDataPoint.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastGyroscope.proto"))));
            LocationDataHolder.copyFromProto(
                    VehicleDataDetail.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastLocation.proto"))),
                    locationHolder
            );
            accelPedalHolder.update(
                    ExtendedRecord.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastAccelPedal.proto"))));
            brakePedalHolder.update(
                    Record2.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastBrakePedal.proto"))));
            speedHolder.update(
                    Settings.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastSpeed.proto"))));
            rpmHolder.update(
                    Measurement.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastRpm.proto"))));
            gearHolder.update(
                    GearReport.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastGear.proto"))));
            // Read from gearData after the gear update above, so the car-reported gear starts from
            // the saved value instead of GEAR_DRIVE.
            gearPosition = gearData.getGear();
            steeringWheelHolder.update(
                    SignedReading.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastSteeringPosition.proto"))));
            outsideTempHolder.update(
                    ValueRecord.PARSER.parseFrom(new FileInputStream(new File(stateSaveDir, "lastOutsideTemp.proto"))));
        } catch (InvalidProtocolBufferException e) {
            Log.w(TAG, "Failed reading data holders to disk for fast-resume!", e);
            return false;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Failed reading data holders to disk for fast-resume!", e);
            return false;
        }
        return true;
    }

    /**
     * Writes the latest values of the main signals to disk, to be restored on the next start.
     */
    private boolean saveState() {
        File stateSaveDir = new File(getFilesDir(), "stateSave/");
        // mkdir returns false when the directory already exists, so a failure counts only if the
        // path is also not a directory.
        if (!stateSaveDir.mkdir() && !stateSaveDir.isDirectory()) {
            /*
             * Note, we ask every time because if the user clears data the current directory will
             * disappear (naturally).
             */
            Log.e(TAG, "Failed to create save state dir!");
            return false;
        }
        try {
            // Writes from the plain proto fields rather than through the holders, and opens each
            // file with append set to false so the previous save is overwritten. Location is the
            // exception, converted from its holder with toProto.
            accelerometerData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastAccelerometer.proto"), false));
            gyroscopeData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastGyroscope.proto"), false));
            locationHolder.toProto().writeTo(new FileOutputStream(new File(stateSaveDir, "lastLocation.proto"), false));
            accelPedalData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastAccelPedal.proto"), false));
            brakePedalData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastBrakePedal.proto"), false));
            speedData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastSpeed.proto"), false));
            rpmData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastRpm.proto"), false));
            gearData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastGear.proto"), false));
            steeringWheelData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastSteeringPosition.proto"), false));
            outsideTempData.writeTo(new FileOutputStream(new File(stateSaveDir, "lastOutsideTemp.proto"), false));
        } catch (Exception e) {
            Log.e(TAG, "Failed writing data holders to disk for fast-resume!", e);
            return false;
        }
        return true;
    }


    /**
     * Registers every run buffer with pendingTasks and then allocates each one for its proto
     * class. It must run only once, because a second call would push the same buffers again and
     * every flush or finish would then reach them twice.
     */
    private void pushBuffers() {
        pendingTasks.push(locationBuffer);
        pendingTasks.push(accelerometerBuffer);
        pendingTasks.push(gyroscopeBuffer);
        pendingTasks.push(gearBuffer);
        pendingTasks.push(accelPedalBuffer);
        pendingTasks.push(brakePedalBuffer);
        pendingTasks.push(speedBuffer);
        pendingTasks.push(rpmBuffer);
        pendingTasks.push(tirePressureBuffer);
        pendingTasks.push(fuelBuffer);
        pendingTasks.push(outsideTempBuffer);
        pendingTasks.push(wheelBuffer);
        pendingTasks.push(steeringWheelBuffer);
        pendingTasks.push(steeringTorqueBuffer);
        pendingTasks.push(engineOilBuffer);
        pendingTasks.push(coolantTempBuffer);
        pendingTasks.push(transmissionOilBuffer);
        pendingTasks.push(rearDiffOilBuffer);
        pendingTasks.push(engineVacuumBuffer);
        pendingTasks.push(engineBoostBuffer);
        pendingTasks.push(engineTorqueBuffer);
        try {
            // One failing allocate skips all the calls after it; the failure is only logged.
            locationBuffer.allocate(VehicleDataDetail.class);
            accelerometerBuffer.allocate(Record.class);
            gyroscopeBuffer.allocate(VehicleDataPoint.class);
            gearBuffer.allocate(GearReport.class);
            accelPedalBuffer.allocate(ExtendedRecord.class);
            brakePedalBuffer.allocate(Record2.class);
            speedBuffer.allocate(Settings.class);
            rpmBuffer.allocate(Measurement.class);
            tirePressureBuffer.allocate(TirePressureMessage.class);
            fuelBuffer.allocate(Sample.class);
            outsideTempBuffer.allocate(ValueRecord.class);
            wheelBuffer.allocate(WheelData.class);
            steeringWheelBuffer.allocate(SignedReading.class);
            steeringTorqueBuffer.allocate(CountRecord2.class);
            engineOilBuffer.allocate(ReadingRecord.class);
            coolantTempBuffer.allocate(Reading.class);
            transmissionOilBuffer.allocate(SampleRecord.class);
            rearDiffOilBuffer.allocate(CountRecord.class);
            engineVacuumBuffer.allocate(EngineVacuumData.class);
            engineBoostBuffer.allocate(EngineBoostData.class);
            engineTorqueBuffer.allocate(TokenRecord.class);
        } catch (Exception e) {
            // buffer allocation failed, this is a serious error
            Log.wtf(TAG, "error initializing flushing data buffers, cannot recover...", e);
        }
    }

    /**
     * Opens the run database and each signal store, calling open right after each constructor. The
     * buffer lambdas and releaseServices both assume every one of these fields is set.
     */
    private void initStores() {
        runDatabase = new RunDbAdapter(this);
        runDatabase.open();

        locationStore = new LocationDataStore(this);
        locationStore.open();

        accelerometerStore = new AccelerometerDataDao(this);
        accelerometerStore.open();

        accelCalibStore = new AccelCalibDataDbAdapter(this);
        accelCalibStore.open();
        // The newest calibration row becomes runSummary only when the cursor has one.
        runCursor = accelCalibStore.queryLatest();
        if (runCursor.getCount() >= 1) {
            runSummary = AccelCalibDataDbAdapter.fromCursor(runCursor);
        }

        gyroscopeStore = new GyroscopeDataDbAdapter(this);
        gyroscopeStore.open();

        gearStore = new GearDataDbAdapter(this);
        gearStore.open();

        accelPedalStore = new AccelPedalDbAdapter(this);
        accelPedalStore.open();

        brakePedalStore = new BrakePedalDataDbAdapter(this);
        brakePedalStore.open();

        speedStore = new SpeedDataDbAdapter(this);
        speedStore.open();

        rpmStore = new RpmDataStore(this);
        rpmStore.open();

        tirePressureStore = new TirePressureDataDbAdapter(this);
        tirePressureStore.open();

        fuelStore = new FuelDataDbAdapter(this);
        fuelStore.open();

        outsideTempStore = new OutsideTempDataStore(this);
        outsideTempStore.open();

        wheelStore = new WheelDataDbAdapter(this);
        wheelStore.open();

        steeringWheelStore = new SteeringWheelDataDbAdapter(this);
        steeringWheelStore.open();

        steeringTorqueStore = new SteeringWheelTorqueDataDbAdapter(this);
        steeringTorqueStore.open();

        engineOilStore = new EngineOilDataDbAdapter(this);
        engineOilStore.open();

        coolantTempStore = new CoolantTempDataDbAdapter(this);
        coolantTempStore.open();

        transmissionOilStore = new TransmissionOilDbAdapter(this);
        transmissionOilStore.open();

        rearDiffOilStore = new RearDifferentialOilTempStore(this);
        rearDiffOilStore.open();

        engineVacuumStore = new EngineVacuumDataDbAdapter(this);
        engineVacuumStore.open();

        engineBoostStore = new EngineBoostDataDbAdapter(this);
        engineBoostStore.open();

        engineTorqueStore = new EngineTorqueDataDbAdapter(this);
        engineTorqueStore.open();
    }


    /* Parser functions */
    private void stopParserThreads() {
        // Drops queued parse tasks and then quits each parser thread. The lists are cleared
        // afterwards, so startParserThreads could build them again from index 0.
        for (int i = 0; i < bucketCount; i++) {
            parserHandlers.get(i).removeCallbacksAndMessages(null);
            parserThreads.get(i).quit();
        }
        parserHandlers.clear();
        parserThreads.clear();
    }

    private void shutdownExecutor() {
        // shutdown lets already-queued dispatches finish but refuses new ones, so onData after
        // this point throws RejectedExecutionException.
        executor.shutdown();
    }

    private void startParserThreads() {
        // One thread per bucket. The table's largest entry is 2, so bucketCount is 3 and this
        // builds ParserPool0, ParserPool1 and ParserPool2. getLooper blocks until each thread has
        // prepared its looper.
        for (int i = 0; i < bucketCount; i++) {
            parserThreads.add(new HandlerThread("ParserPool" + String.valueOf(i)));
            parserThreads.get(i).start();
            parserHandlers.add(new Handler(parserThreads.get(i).getLooper()));
        }
    }

    /**
     * Returns the transmission oil holder's current value.
     */
    public TransmissionOilData getSteeringStore() {
        return transmissionOilHolder.getCurrent();
    }

    public WheelDataHolder getWheelStore() {
        return wheelHolder.getCurrent();
    }

    public RaceStateService getRaceStateService() {
        return raceStateService;
    }

    /**
     * serviceBound guards against unbinding twice. The connection and the service fields are
     * cleared together.
     */
    public void unbindRaceState() {
        if (serviceBound) {
            unbindService(raceStateConnection);
            raceStateConnection = null;
            raceStateService = null;
            serviceBound = false;
        }
    }

    /**
     * Reads the slot for the type's ordinal; it stays 0 unless something sets it after onCreate
     * zeroes the array.
     */
    public double getSignalValue(final DataType type) {
        return signalValues[type.ordinal()];
    }

    /**
     * Picks the gear whose range contains the given rpm to speed ratio.
     */
    public GearEnum gearFromRatio(final float ratio) {
        // Ranges are tried from first gear up, and neighbouring bounds overlap slightly, so the
        // first match wins. For example 10.2345 gives GEAR_1, although it is also below GEAR_2's
        // upper bound of 10.235. A ratio at or below 1.947, or at or above 14.678, falls through
        // to GEAR_NEUTRAL.
        if (ratio > 10.234F && ratio < 14.678F) {
            return GearEnum.GEAR_1;
        }
        if (ratio > 6.9865F && ratio < 10.235F) {
            return GearEnum.GEAR_2;
        }
        if (ratio > 5.3375F && ratio < 6.9875F) {
            return GearEnum.GEAR_3;
        }
        if (ratio > 4.2415F && ratio < 5.3385F) {
            return GearEnum.GEAR_4;
        }
        if (ratio > 3.422F && ratio < 4.2425F) {
            return GearEnum.GEAR_5;
        }
        if (ratio > 2.699F && ratio < 3.423F) {
            return GearEnum.GEAR_6;
        }
        if (ratio > 1.947F && ratio < 2.7F) {
            return GearEnum.GEAR_7;
        }

        /* No gear matches the ratio */
        return GearEnum.GEAR_NEUTRAL;
    }

    @Override
    public void onCarNotConnected() {
        // The flag stops further watchdog ticks. onCreate resets this flag but not
        // carNotSupported.
        carNotConnected = true;
        Log.i(TAG, "vendor extension carNotConnected!");
        for (final Listener listener : listeners) {
            if (listener != null) {
                listener.onCarNotConnected();
            }
        }
    }

    @Override
    public void onCarNotSupported() {
        carNotSupported = true;
        Log.i(TAG, "vendor extension carNotSupported!");
        for (final Listener listener : listeners) {
            if (listener != null) {
                listener.onCarNotSupported();
            }
        }
    }

    @Override
    public void onData(final byte[] packet) {
        // Hands the packet to the executor, so the connector's calling thread returns at once and
        // packets are split in arrival order.
        executor.execute(() -> dispatchPacket(packet));
    }

    public void addListener(final Listener listener) {
        // The contains check keeps each listener registered at most once; ArrayDeque.add throws on
        // a null listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(final Listener listener) {
        return listeners.remove(listener);
    }


    /**
     * Like the other holder getters below, this returns the holder's getCurrent result and throws
     * a NullPointerException after onDestroy has nulled the holders.
     */
    public AccelPedalData getAccelPedalStore() {
        return accelPedalHolder.getCurrent();
    }

    public AccelerometerData getAccelerometerStore() {
        return accelerometerHolder.getCurrent();
    }

    public BrakePedalDataHolder getBrakePedalStore() {
        return brakePedalHolder.getCurrent();
    }

    public CoolantTempDataHolder getCoolantTempStore() {
        return coolantTempHolder.getCurrent();
    }

    public EngineBoostDataHolder getEngineBoostStore() {
        return engineBoostHolder.getCurrent();
    }

    public EngineOilDataHolder getEngineOilStore() {
        return engineOilHolder.getCurrent();
    }

    public EngineTorqueDataHolder getEngineTorqueStore() {
        return engineTorqueHolder.getCurrent();
    }

    public EngineVacuumDataHolder getEngineVacuumStore() {
        return engineVacuumHolder.getCurrent();
    }

    public FuelDataHolder getFuelStore() {
        return fuelHolder.getCurrent();
    }

    public GearDataHolder getGearStore() {
        return gearHolder.getCurrent();
    }

    public GyroscopeDataHolder getGyroscopeStore() {
        return gyroscopeHolder.getCurrent();
    }

    /**
     * Returns the live object, not a copy. parsePayloads replaces it wholesale, but restoreState
     * copies saved values into it in place.
     */
    public LocationDataHolder getLocationHolder() {
        return locationHolder;
    }

    public OutsideTempDataHolder getOutsideTempStore() {
        return outsideTempHolder.getCurrent();
    }

    public RearDifferentialOilDataHolder getRearDiffOilStore() {
        return rearDiffOilHolder.getCurrent();
    }

    public RpmDataHolder getRpmStore() {
        return rpmHolder.getCurrent();
    }

    public SpeedDataHolder getSpeedStore() {
        return speedHolder.getCurrent();
    }

    public SteeringWheelDataHolder getSteeringWheelStore() {
        return steeringWheelHolder.getCurrent();
    }

    public SteeringWheelTorqueDataHolder getSteeringTorqueStore() {
        return steeringTorqueHolder.getCurrent();
    }

    public TirePressureData getTirePressureStore() {
        return tirePressureHolder.getCurrent();
    }

    public void sendAccelerometerUpdate() {
        final int momentumClass = AccelerometerData.negatedAccelX(
                accelerometerData) + 100;
        // The value from negatedAccelX is offset by 100, so only a result below -100 yields a brake
        // update. For example, -250 gives -150 and a brake value of 15. Integer division
        // truncates, so -101 gives -1 and a brake value of 0. Anything from -1100 down is capped
        // at 100. The update goes through brakePedalHolder, so while recording it is also buffered
        // for the run.
        if (momentumClass < 0) {
            /* Deceleration past the threshold is reported as brake pedal input, capped at 100 */
            int reducedClass = Math.min(momentumClass / -10, 100);

            // The brake record takes the accelerometer sample's timestamp, so the derived brake
            // value lines up in time with the sample it came from.
            Record2.RecordBuilder sendUpdate = Record2.newBuilder();
            sendUpdate.setTimestamp(accelerometerData.getTimestamp());
            sendUpdate.setValue(reducedClass);
            brakePedalHolder.update(sendUpdate.build());
        }
    }

    public void sendGearUpdate() {
        if (gearPosition.equals(GearEnum.GEAR_DRIVE)) {
            // in drive, derive the actual gear from the rpm to speed ratio
            final float speed = wheelCircumference * speedData.getLevel();
            // A zero or negative speed skips the estimate, which also avoids dividing by zero.
            if (speed > 0) {
                final GearEnum newValue = gearFromRatio((rpmData.getCount() / speed));
                // Neutral here means no range matched. An estimate equal to the gear already
                // published is skipped, so the holder and the run buffer are not updated on every
                // speed sample.
                if (!newValue.equals(GearEnum.GEAR_NEUTRAL) && !newValue.equals(gearData.getGear())) {
                    gearHolder.update(
                            GearReport.newBuilder()
                                    .setTimestamp(speedData.getTimestamp())
                                    .setGear(newValue)
                                    .build()
                    );
                }
            }
        }
    }


    /**
     * Creates the connector when absent and starts it only for the first outstanding connection;
     * later calls only add to the count. The watchdog ticks themselves are started by the CONNECT
     * action, not here.
     */
    public void startWatchdogAndConnect() {
        synchronized (lock) {
            if (vemLink == null) {
                vemLink = new CarVendorExtensionConnector(getApplicationContext(), this);
            }
            if (connectionCount.getAndIncrement() == 0) {
                vemLink.start();
            }
        }
    }


    public void stopServiceIfIdle(final boolean gracefulShutdown) {
        int count = connectionCount.get();
        // Counts down unless the count is already 0, then stops the service when the result is 0
        // or a graceful shutdown is asked for. A count of 2 becomes 1 and the service stays; 1
        // becomes 0 and the service stops; 0 stays 0 and the service stops.
        if (((count > 0) ? connectionCount.decrementAndGet() : count) == 0 || gracefulShutdown) {
            stopSelf();
        }
    }

    public void stopService() {
        this.stopServiceIfIdle(false);
    }

    /**
     * Loads the run, marks recording, adds one connection and starts the race-state follower that
     * matches the run mode: mode 1 with a track gives the track follower, mode 2 gives drag, and
     * anything else gives touring. Success means that startService found the service. recording
     * stays true even when it did not.
     */
    private boolean startFollower() {
        final RunHolder run = loadRun(runId);
        if (run == null) {
            return false;
        }
        boolean success = true;

        recording = true;
        startWatchdogAndConnect();

        /* Also start the RaceState service */
        if (run.getRunMode() == 1 && run.getTrackId() > 0) {
            Intent startFollower = new Intent(this, RaceStateService.class);
            startFollower.setAction("action_track_follower_start");
            startFollower.putExtra("arg_run_id", runId);
            startFollower.putExtra("arg_track_id", run.getTrackId());
            // startService returns null when the service cannot be found, which clears success.
            success &= startService(startFollower) != null;

        } else if (run.getRunMode() == 2) {
            Intent startFollower = new Intent(this, RaceStateService.class);
            startFollower.setAction("action_drag_follower_start");
            startFollower.putExtra("arg_run_id", runId);
            success &= startService(startFollower) != null;

        } else {
            Intent startFollower = new Intent(this, RaceStateService.class);
            startFollower.setAction("action_touring_follower_start");
            startFollower.putExtra("arg_run_id", runId);
            success &= startService(startFollower) != null;
        }

        try {
            run.close();
        } catch (Exception e) {
            // Ignore this, nothing useful can happen
        }

        // Binds only after the follower started and only when no service reference is held yet;
        // raceStateConnection comes from onCreate.
        if (success) {
            if (raceStateService == null) {
                bindService(new Intent(this, RaceStateService.class), raceStateConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Stores the current location holder's values on the run row, whatever the success result.
        runDatabase.updatePlace(runId, locationHolder.getLatitudeE7(), locationHolder.getLongitudeE7());
        return success;
    }

    private void createExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Clears recording first, so the update lambdas stop adding to the buffers, then flushes them,
     * then stops the follower for the same mode that startFollower chose, and finally drops the
     * connection that startFollower added. It always returns true.
     */
    private boolean stopRecording() {
        if (!recording) {
            return true;
        }
        recording = false;
        /*
         * Flush the buffered samples to the database.
         */
        finishPendingTasks();

        /*
         * Stop the follower.
         */
        final RunHolder run = loadRun(runId);
        if (run != null) {
            Intent stopFollower;
            if (run.getRunMode() == 1 && run.getTrackId() > 0) {
                stopFollower = new Intent(this, RaceStateService.class);
                stopFollower.setAction("action_track_follower_stop");
            } else if (run.getRunMode() == 2) {
                stopFollower = new Intent(this, RaceStateService.class);
                stopFollower.setAction("action_drag_follower_stop");
            } else {
                stopFollower = new Intent(this, RaceStateService.class);
                stopFollower.setAction("action_touring_follower_stop");
            }
            stopFollower.putExtra("arg_run_id", runId);
            startService(stopFollower);
            try {
                run.close();
            } catch (Exception e) {
                // Ignore this, nothing useful can happen
            }
        }

        stopService();
        return true;
    }

    private void finishAllTasks() {
        // Calls finish on every registered buffer; only onDestroy does this.
        for (FlushableBuffer flushingBuffer : pendingTasks) {
            flushingBuffer.finish();
        }
    }

    /**
     * Sets up the signal holders, the stores, the buffers and the worker threads.
     */
    @Override
    public void onCreate() {

        // Created first, because addListener and the connector callbacks use them as soon as
        // clients or intents arrive.
        listeners = new ArrayDeque<>();
        connectionCount = new AtomicInteger(0);

        // get the static setup going first
        try {
            // Each holder pairs a copy-out lambda, which builds a new caller-facing object from
            // the current proto field, with an update lambda, which replaces that field and adds
            // the value to the run buffer while recording. An exception in any constructor is
            // logged and leaves the holders after it null.
            accelerometerHolder = new CopyOnDemandHolder<>(
                    () -> {
                        // The field is read once into a local, so the whole copy is built from one
                        // proto even if a parser thread replaces the field meanwhile.
                        Record current = accelerometerData;
                        AccelerometerData outgoing = new AccelerometerData();
                        AccelerometerData.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        accelerometerData = proto;
                        // recording is checked at every update, so values start going to the
                        // buffer as soon as startFollower sets it and stop as soon as
                        // stopRecording clears it.
                        if (recording) {
                            accelerometerBuffer.add(accelerometerData);
                        }
                    }
            );

            gyroscopeHolder = new CopyOnDemandHolder<>(
                    () -> {
                        VehicleDataPoint current = gyroscopeData;
                        GyroscopeDataHolder outgoing = new GyroscopeDataHolder();
                        GyroscopeDataHolder.fillFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        gyroscopeData = proto;
                        if (recording) {
                            gyroscopeBuffer.add(gyroscopeData);
                        }
                    }
            );

            gearHolder = new CopyOnDemandHolder<>(
                    () -> {
                        GearReport current = gearData;
                        GearDataHolder outgoing = new GearDataHolder();
                        GearDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        gearData = proto;
                        if (recording) {
                            gearBuffer.add(gearData);
                        }
                    }
            );

            accelPedalHolder = new CopyOnDemandHolder<>(
                    () -> {
                        ExtendedRecord current = accelPedalData;
                        AccelPedalData outgoing = new AccelPedalData();
                        AccelPedalData.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        accelPedalData = proto;
                        if (recording) {
                            accelPedalBuffer.add(accelPedalData);
                        }
                    }
            );

            brakePedalHolder = new CopyOnDemandHolder<>(
                    () -> {
                        Record2 current = brakePedalData;
                        BrakePedalDataHolder outgoing = new BrakePedalDataHolder();
                        BrakePedalDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        brakePedalData = proto;
                        if (recording) {
                            brakePedalBuffer.add(brakePedalData);
                        }
                    }
            );

            speedHolder = new CopyOnDemandHolder<>(
                    () -> {
                        Settings current = speedData;
                        SpeedDataHolder outgoing = new SpeedDataHolder();
                        SpeedDataHolder.fillFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        speedData = proto;
                        if (recording) {
                            speedBuffer.add(speedData);
                        }
                    }
            );

            rpmHolder = new CopyOnDemandHolder<>(
                    () -> {
                        Measurement current = rpmData;
                        RpmDataHolder outgoing = new RpmDataHolder();
                        RpmDataHolder.copyFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        rpmData = proto;
                        if (recording) {
                            rpmBuffer.add(rpmData);
                        }
                    }
            );

            tirePressureHolder = new CopyOnDemandHolder<>(
                    () -> {
                        TirePressureMessage current = tirePressureData;
                        TirePressureData outgoing = new TirePressureData();
                        TirePressureData.copyFromMessage(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        tirePressureData = proto;
                        if (recording) {
                            tirePressureBuffer.add(tirePressureData);
                        }
                    }
            );

            fuelHolder = new CopyOnDemandHolder<>(
                    () -> {
                        Sample current = fuelData;
                        FuelDataHolder outgoing = new FuelDataHolder();
                        FuelDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        fuelData = proto;
                        if (recording) {
                            fuelBuffer.add(fuelData);
                        }
                    }
            );

            outsideTempHolder = new CopyOnDemandHolder<>(
                    () -> {
                        ValueRecord current = outsideTempData;
                        OutsideTempDataHolder outgoing = new OutsideTempDataHolder();
                        OutsideTempDataHolder.copyFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        outsideTempData = proto;
                        if (recording) {
                            outsideTempBuffer.add(outsideTempData);
                        }
                    }
            );

            wheelHolder = new CopyOnDemandHolder<>(
                    () -> {
                        WheelData current = wheelData;
                        WheelDataHolder outgoing = new WheelDataHolder();
                        WheelDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        wheelData = proto;
                        if (recording) {
                            wheelBuffer.add(wheelData);
                        }
                    }
            );

            steeringWheelHolder = new CopyOnDemandHolder<>(
                    () -> {
                        SignedReading current = steeringWheelData;
                        SteeringWheelDataHolder outgoing = new SteeringWheelDataHolder();
                        SteeringWheelDataHolder.fillFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        steeringWheelData = proto;
                        if (recording) {
                            steeringWheelBuffer.add(steeringWheelData);
                        }
                    }
            );

            steeringTorqueHolder = new CopyOnDemandHolder<>(
                    () -> {
                        CountRecord2 current = steeringTorqueData;
                        SteeringWheelTorqueDataHolder outgoing
                                = new SteeringWheelTorqueDataHolder();
                        SteeringWheelTorqueDataHolder.fillFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        steeringTorqueData = proto;
                        if (recording) {
                            steeringTorqueBuffer.add(steeringTorqueData);
                        }
                    }
            );

            engineOilHolder = new CopyOnDemandHolder<>(
                    () -> {
                        ReadingRecord current = engineOilData;
                        EngineOilDataHolder outgoing = new EngineOilDataHolder();
                        EngineOilDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        engineOilData = proto;
                        if (recording) {
                            engineOilBuffer.add(engineOilData);
                        }
                    }
            );

            coolantTempHolder = new CopyOnDemandHolder<>(
                    () -> {
                        Reading current = coolantTempData;
                        CoolantTempDataHolder outgoing = new CoolantTempDataHolder();
                        CoolantTempDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        coolantTempData = proto;
                        if (recording) {
                            coolantTempBuffer.add(coolantTempData);
                        }
                    }
            );

            transmissionOilHolder = new CopyOnDemandHolder<>(
                    () -> {
                        SampleRecord current = transmissionOilData;
                        TransmissionOilData outgoing = new TransmissionOilData();
                        TransmissionOilData.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        transmissionOilData = proto;
                        if (recording) {
                            transmissionOilBuffer.add(transmissionOilData);
                        }
                    }
            );

            rearDiffOilHolder = new CopyOnDemandHolder<>(
                    () -> {
                        CountRecord current = rearDiffOilData;
                        RearDifferentialOilDataHolder outgoing
                                = new RearDifferentialOilDataHolder();
                        RearDifferentialOilDataHolder.copyFromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        rearDiffOilData = proto;
                        if (recording) {
                            rearDiffOilBuffer.add(rearDiffOilData);
                        }
                    }
            );

            engineVacuumHolder = new CopyOnDemandHolder<>(
                    () -> {
                        EngineVacuumData current = engineVacuumData;
                        EngineVacuumDataHolder outgoing = new EngineVacuumDataHolder();
                        EngineVacuumDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        engineVacuumData = proto;
                        if (recording) {
                            engineVacuumBuffer.add(engineVacuumData);
                        }
                    }
            );

            engineBoostHolder = new CopyOnDemandHolder<>(
                    () -> {
                        EngineBoostData current = engineBoostData;
                        EngineBoostDataHolder outgoing = new EngineBoostDataHolder();
                        EngineBoostDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        engineBoostData = proto;
                        if (recording) {
                            engineBoostBuffer.add(engineBoostData);
                        }
                    }
            );

            engineTorqueHolder = new CopyOnDemandHolder<>(
                    () -> {
                        TokenRecord current = engineTorqueData;
                        EngineTorqueDataHolder outgoing = new EngineTorqueDataHolder();
                        EngineTorqueDataHolder.fromProto(current, outgoing);
                        return outgoing;
                    },
                    (proto) -> {
                        engineTorqueData = proto;
                        if (recording) {
                            engineTorqueBuffer.add(engineTorqueData);
                        }
                    }
            );
        } catch (Exception e) {
            Log.wtf(TAG, "all fields must implement the correct Copyable interfaces", e);
        }
        /* Zero out those array values */
        Long nowMillis = System.currentTimeMillis();
        // Every type's last-signal time starts at the creation time.
        Arrays.fill(lastSignalTimes, nowMillis);
        Arrays.fill(signalValues, 0F);

        /* prepare service */
        destroyRequested = false;
        // Clears the stop flags read by runWatchdog, so watchdog ticks can run for this instance.
        carNotConnected = false;
        carNotConnected = false;

        // Stores come before pushBuffers, and restoreState comes after the holders above are
        // built, because it updates them.
        initStores();

        // then connect all the loose ends with the pendingTasks queue
        pushBuffers();

        restoreState();

        // This thread runs at audio priority and carries handleIntent and the watchdog ticks
        // through parserHandler.
        HandlerThread looperThread = new HandlerThread(
                "VendorExtensionManagerServiceHandler", android.os.Process.THREAD_PRIORITY_AUDIO);
        looperThread.start();
        looper = looperThread.getLooper();
        parserHandler = new ParserHandler(looper);
        // The connector is started only later, through intents handled on this looper, so the
        // executor and the parser threads exist before onData can run.
        createExecutor();

        startParserThreads();

        IntentFilter shutdownFilter = new IntentFilter();
        shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);
        shutdownFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        shutdownFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        registerReceiver(shutdownReceiver, shutdownFilter);

        // Built here and used by startFollower's bindService and by unbindRaceState.
        raceStateConnection = createServiceConnection();
    }


    /**
     * Stops any recording, releases threads, stores and connections, and saves the latest
     * signal values for the next start.
     */
    @Override
    public void onDestroy() {
        // Set first, so a watchdog tick that runs during teardown returns without restarting the
        // connector.
        destroyRequested = true;
        if (recording) {
            //This should never happen
            Log.e(TAG, "Service somehow stopped when recording, this should not happen!");
            // Stopping here flushes the buffers while the stores are still open, before
            // releaseServices closes them.
            stopRecording();
        }
        if (parserHandler != null) {
            // Drops queued start intents and pending watchdog ticks before the looper is quit.
            parserHandler.removeCallbacksAndMessages(null);
            parserHandler = null;
        }
        if (looper != null) {
            looper.quit();
            looper = null;
        }
        unbindRaceState();
        this.unregisterReceiver(shutdownReceiver);
        disconnectListeners();
        releaseServices();
        // Runs after the stores are closed; it needs only the proto fields and the files
        // directory.
        saveState();
        finishAllTasks();
        // The executor is shut down before the parser threads are stopped.
        shutdownExecutor();
        stopParserThreads();

        // trash the buffers
        accelerometerHolder = null;
        gyroscopeHolder = null;
        gearHolder = null;
        accelPedalHolder = null;
        brakePedalHolder = null;
        speedHolder = null;
        rpmHolder = null;
        tirePressureHolder = null;
        fuelHolder = null;
        outsideTempHolder = null;
        wheelHolder = null;
        steeringWheelHolder = null;
        steeringTorqueHolder = null;
        engineOilHolder = null;
        coolantTempHolder = null;
        transmissionOilHolder = null;
        rearDiffOilHolder = null;
        engineVacuumHolder = null;
        engineBoostHolder = null;
        engineTorqueHolder = null;

        // nothing else to do
        listeners = null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.v(TAG, "REBIND");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Queues the intent on the looper thread instead of handling it on the main thread.
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent that handleIntent ignores.
        final Message sChannel = parserHandler.obtainMessage();
        sChannel.arg1 = startId;
        sChannel.obj = intent;
        parserHandler.sendMessage(sChannel);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind for later binds. The warning flags
        // connections still counted while nothing is recording.
        super.onUnbind(intent);
        Log.d(TAG, "All clients unbound...");
        if (!recording && connectionCount.get() > 0) {
            Log.w(TAG, "All clients unbound, not recording, and connections is > 0, did" +
                    "someone forget to unbind!?");
        }
        return true;
    }
}
