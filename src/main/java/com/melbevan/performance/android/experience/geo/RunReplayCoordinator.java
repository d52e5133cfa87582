/*
 * Replays a recorded run from stored vehicle data. load() queries the location store for the
 * requested run, copies its rows into memory and opens the rpm, speed, brake, gear, steering and
 * accelerator-pedal stores for the same run. Steering and pedal data are cut to every fifth row
 * and finished by two background tasks, while the other gauges are read straight from their
 * cursors. Each seekTo() interpolates position and heading between the two samples around the
 * time, refreshes every gauge, tracks the lap and feeds the gap engine built by loadLaps(). seekTo
 * does nothing until load() has filled the sample list, and release() closes every store and nulls
 * the context, so later load and startSeek calls return false.
 */
package com.melbevan.performance.android.experience.geo;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import app.telemetry.ExtendedRecord;
import app.telemetry.GearEnum;
import app.telemetry.GearReport;
import app.telemetry.Measurement;
import app.telemetry.Record2;
import app.telemetry.Settings;
import app.telemetry.SignedReading;
import app.telemetry.VehicleDataDetail;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.AccelPedalData;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GearDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataHolder;
import com.melbevan.performance.android.experience.util.CursorList;
import com.melbevan.performance.android.experience.ui.fragments.RunReviewMapFragment;
import com.melbevan.performance.android.experience.ui.utilities.LapRecord;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Used from the UI thread and from SeekTask and the two load tasks on the thread pool; the four
 * locks guard the location cursor, the steering and accelerator lists with their cursors, and the
 * sample list reference.
 */
public class RunReplayCoordinator {
    private static final String TAG = "RunReplayCoordinator";

    /**
     * The two ends of the current location segment and the point between them found at the last
     * seek; all stay at (0,0) until the first seek.
     */
    public LatLng startPosition = new LatLng(0, 0);
    public LatLng interpolatedPosition = new LatLng(0, 0);
    public LatLng endPosition = new LatLng(0, 0);

    /**
     * Timestamp of the first location row in range mode, returned by getStartTime; it stays 0 for
     * a full-run load.
     */
    private long selectedStart = 0;
    /**
     * First timestamp of the run, or of the first row inside the range; -1 until a load finds
     * data.
     */
    private long firstTime;

    /**
     * Bounds and values of the current steering segment; steeringDuration never drops below 1, so
     * the interpolation never divides by zero.
     */
    private long startTimeSeg, endTimeSeg;
    private float startSteeringAngle, endSteeringAngle, steeringDelta, steeringDuration;

    private float startHeading, endHeading, headingDelta, heading;
    private int brakePedalPercent, rpm, speedKmphE1, accelPedalPercent;
    private GearEnum gear;

    /**
     * Last cursor row found for each gauge, passed back to findPosition as the starting point; a
     * backward seek resets them to 0.
     */
    private int rpmPosition, speedPosition, brakePedalPosition, gearPosition;

    /**
     * Timestamps of the current location segment, the last seek time, and the segment length, kept
     * at least 1 so the portion in seekTo is always defined.
     */
    private long segmentStart, elapsedTime;
    private long segmentEnd;
    private double segmentDuration, sampleDistance;

    /**
     * In-memory copy of the location rows, indexed by sampleIndex; release() sets it to null.
     */
    public List<LocationSample> locationSamples = new ArrayList<>();

    private Context context;
    private RunReviewMapFragment mapFragment;
    private PlaybackListener listener;

    private RpmDataStore rpmDatabase;
    private Cursor rpmCursor;
    private TimeIndexSearcher rpmIndex;
    /**
     * -1 in both means the whole run is played; only the four-argument constructor sets a real
     * range.
     */
    private Long rangeStart, rangeEnd;
    private SpeedDataDbAdapter speedDatabase;
    private Cursor speedCursor;
    private TimeIndexSearcher speedIndex;
    private Cursor brakePedalCursor;
    private BrakePedalDataDbAdapter brakePedalDatabase;
    private Cursor gearCursor;
    private GearDataDbAdapter gearDatabase;
    private TimeIndexSearcher gearIndex;
    private AccelPedalDbAdapter accelPedalDatabase;
    private Cursor accelPedalCursor;
    private TimeIndexSearcher accelPedalIndex;
    private TimeIndexSearcher brakePedalIndex;
    private SteeringWheelDataDbAdapter steeringDatabase;
    private Cursor steeringCursor;
    private TimeIndexSearcher steeringIndex;
    private LocationDataStore locationDatabase;
    private Cursor locationCursor;
    /**
     * Filled in two steps, first by setupGaugeDatabase and then by the load tasks; lookups and
     * appends run under the matching lock.
     */
    public List<Long> steeringTimes = new ArrayList<>();
    public List<Float> steeringValues = new ArrayList<>();
    public List<Long> accelPedalTimes = new ArrayList<>();
    public List<AccelPedalData> accelPedalValues = new ArrayList<>();
    private long lastTime;
    private long requestTime;
    /**
     * outOfData is raised when steering or pedal lookups pass the loaded data and cleared when a
     * load task finishes; skipNextUpdate suppresses one lap lookup after a backward seek.
     */
    private boolean hasData;
    private boolean outOfData = false;
    private boolean skipNextUpdate = false;
    private boolean steeringLoaded = false;
    private boolean accelPedalLoaded = false;
    private SteeringLoadTask steeringTask;
    private AccelPedalLoadTask accelPedalTask;
    private Lock accelPedalLock = new ReentrantLock();
    private Lock steeringLock = new ReentrantLock();
    private Lock locationLock = new ReentrantLock();
    private Lock samplesLock = new ReentrantLock();
    /**
     * One location row kept for playback; distance is the metres covered since the first sample in
     * a full-run load and 0 in a range load, and bearingE6 holds millionths of a degree.
     */
    public static class LocationSample {
        public LatLng position;
        public long timestamp;
        public double distance;
        public int bearingE6;

        LocationSample(LatLng position, long timestamp, double distance, int bearingE6) {
            this.position = position;
            this.timestamp = timestamp;
            this.distance = distance;
            this.bearingE6 = bearingE6;
        }
    }
    /**
     * Cursor row of the first in-range sample, used to turn a cursor row into an index of
     * locationSamples; it stays 0 for a full-run load.
     */
    private int seekOffset;
    /**
     * lapIndex points into laps, where 0 is the empty placeholder and -5 means no lap holds the
     * current time.
     */
    private int lapIndex, previousLapIndex;
    private long currentTime;
    private float steeringWheelAngle;

    public void setCompleteListener(CompletionListener l) { completeListener = l; }

    /**
     * onEnd is sent when steering or pedal lookups run past the loaded rows; onReady follows once
     * both load tasks have finished after that.
     */
    public interface PlaybackListener {
        void onReady();
        void onEnd();
    }

    /**
     * Called from seekTo whenever a seek lands on the last sample, so it fires again on each such
     * seek.
     */
    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Gap engine created by loadLaps; it stays null until then, and seekTo skips the gap update
     * while it is null.
     */
    private GapCalculationEngine replay;
    private SeekTask seek;
    /**
     * Binary-searchable view of the location cursor's timestamps, read from column 1 and narrowed
     * with setRange during a seek.
     */
    private CursorList<Long> timeIndex;
    private CompletionListener completeListener;

    public RunReplayCoordinator(Context context) {
        this.context = context;
        init();
    }

    /**
     * The range is assigned after init() because init resets both bounds to -1 and would overwrite
     * them.
     */
    public RunReplayCoordinator(Context context, long rangeStart, long rangeEnd, RunReviewMapFragment mapFragment) {
        this.context = context;
        this.mapFragment = mapFragment;
        init();
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public RunReplayCoordinator(Context context, RunReviewMapFragment mapFragment) {
        this.context = context;
        this.mapFragment = mapFragment;
        init();
    }

    /**
     * Gives every field a defined start; both durations start at 1 so that interpolation before
     * the first segment does not divide by zero, and the listener is taken from the map fragment
     * when one was given.
     */
    private void init() {
        hasData = false;
        rangeEnd = rangeStart = -1L;
        firstTime = -1L;
        lastTime = -1L;
        segmentStart = 0;
        elapsedTime = 0;
        segmentEnd = 0;
        segmentDuration = 1;
        steeringDelta = 0;
        startTimeSeg = 0;
        endTimeSeg = 0;
        steeringDuration = 1;
        gear = GearEnum.GEAR_DRIVE;
        if(mapFragment != null) {
            listener = mapFragment.playerListener;
        }
    }

    /**
     * True only after both background load tasks have finished.
     */
    public boolean isReady() {
        return accelPedalLoaded && steeringLoaded;
    }

    /**
     * Keeps the current lap while currentTime lies between its start and start plus duration,
     * bounds included; otherwise it scans laps from index 1, takes the first one holding the time,
     * records the one before it and resets the gap engine to that lap's start. It returns true
     * only when a new lap is picked. Example: lap 1 starts at 0 with duration 60000000 and lap 2
     * starts at 60000000; a time of 75000000 leaves lap 1 and selects lap 2, and a time of exactly
     * 60000000 selects lap 1 because lap 1 is scanned first.
     */
    private boolean updateLapIndex() {
        boolean kill = false;
        if(lapIndex > 0) {
           LapRecord temp = laps.get(lapIndex);
            if(temp != null) {
                if(currentTime < temp.getStartTimeMicros() ||
                        currentTime > temp.getStartTimeMicros() + temp.getDurationMicros()) {
                    kill = true;
                }
            }

        }

        if(lapIndex <= 0 || kill) {
            // -5 marks that no lap contains the current time
            lapIndex = -5;
            for(int i = 1; i < laps.size(); i++) {
                LapRecord rec = laps.get(i);
                if (currentTime >= rec.getStartTimeMicros() &&
                        currentTime <= rec.getStartTimeMicros() + rec.getDurationMicros()) {
                    lapIndex = i;
                    previousLapIndex = i - 1;
                    replay.reset(laps.get(lapIndex).getStartTimeMicros());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Signed shortest turn from one angle to another, in the range -180 up to but not including
     * 180. From 350 to 10: -340 % 360 is -340, plus 540 is 200, mod 360 is 200, minus 180 gives
     * 20. From 10 to 350 gives -20, and opposite angles give -180.
     */
    private float angleDelta(float from, float to) {
        return ((((to - from) % 360) + 540) % 360) - 180;
    }

    private void updateAccelPedalPercent(long time) {
        // Once outOfData is set, accelerator-pedal updates stop and onEnd is not sent from here
        // again until a finished load task clears the flag.
        if(!outOfData) {
            int nextPosition;
            accelPedalLock.lock();
            try {
                // The lookup runs under the lock because AccelPedalLoadTask may be appending to
                // both lists at the same time; onEnd is sent after the lock is released.
                nextPosition = accelPedalIndex.findIndex(accelPedalTimes, time);
                if(nextPosition >= 0) {
                    accelPedalPercent = accelPedalValues.get(nextPosition).getAccelPedalPercent();
                }
            } finally{
                accelPedalLock.unlock();
            }
            if(nextPosition < 0) {
                outOfData = true;
                if(listener != null) {
                    listener.onEnd();
                }
            }
        }
    }
    private void updateBrakePedalPercent(long time) {
        // The previous position is passed as a starting point; a negative result keeps the last
        // brake value.
        int nextPosition = brakePedalIndex.findPosition(time, brakePedalPosition);
        if(nextPosition >= 0) {
            brakePedalPosition = nextPosition;
            brakePedalCursor.moveToPosition(nextPosition);
            brakePedalPercent = BrakePedalDataDbAdapter.fromCursor(brakePedalCursor).getBrakePedalPercent();
        }
    }

    private void updateGear(long time) {
        // Only a position above 0 changes the gear, so the drive default from init stays until a
        // later row is matched.
        int nextPosition = gearIndex.findPosition(time, gearPosition);
        if(nextPosition > 0) {
            gearPosition = nextPosition;
            gearCursor.moveToPosition(nextPosition);
            gear = GearDataDbAdapter.fromCursor(gearCursor).getGear();
        }
    }

    private void updateRpm(long time) {
        // A negative result keeps the last rpm value.
        int nextPosition = rpmIndex.findPosition(time, rpmPosition);
        if(nextPosition >= 0) {
            rpmPosition = nextPosition;
            rpmCursor.moveToPosition(nextPosition);
            rpm = RpmDataStore.fromCursor(rpmCursor).getRpm();
        }
    }

    private void updateSpeed(long time) {
        // A negative result keeps the last speed value.
        int nextPosition = speedIndex.findPosition(time, speedPosition);
        if(nextPosition >= 0) {
            speedPosition = nextPosition;
            speedCursor.moveToPosition(nextPosition);
            speedKmphE1 = SpeedDataDbAdapter.fromCursor(speedCursor).getSpeedKmphE1();
        }
    }

    /**
     * A new segment is looked up only when the time falls outside the current one. The angle is
     * then interpolated and negated: with a start angle of 10, a delta of 20 over a duration of
     * 100 and a time 50 after the segment start, the value is 10 + 20*50/100 = 20, stored as -20.
     */
    private void updateSteeringWheelAngle(long time) {
        // update angle segment if necessary
        if(time < startTimeSeg || time > endTimeSeg) {
            updateSteeringSegment(time);
        }


        // change the steering wheel angle using linear interpolation
        steeringWheelAngle = -(startSteeringAngle + steeringDelta * (time - startTimeSeg) / steeringDuration);
    }

    private void createReplay(long startTime) {
        // The engine is given the start time passed to loadLaps and initialised at once.
        replay = new GapCalculationEngine(context, startTime);
        replay.init();
    }

    /*
        Sets up the main data objects
     */
    private boolean loadLocationData() {
        // Opens the location store for requestTime and wraps the cursor so that seeks can binary
        // search its timestamps. With rows, it fills locationSamples either from the whole run or
        // from the rows inside the range, sets up the gauge stores and rewinds the cursor, then
        // returns true. With no rows it sets hasData to false and returns false without touching
        // the gauges.
        DbAdapter<LocationDataStore, VehicleDataDetail> dbAdapter = new LocationDataStore(context);
        dbAdapter.open();

        locationDatabase = (LocationDataStore) dbAdapter;
        locationCursor = locationDatabase.queryFirst(requestTime);
        timeIndex = new CursorList<>(locationCursor,
                cursor -> cursor.getLong(1));
        if(locationCursor.getCount() > 0) {
            hasData = true;
            if(rangeStart == -1L) {
                firstTime = LocationDataStore.getTimestamp(locationCursor);
                double total = 0;
                // last starts at the first point, so the first sample's distance is 0; three
                // points 100 m apart get 0, 100 and 200.
                LatLng last = LocationDataStore.getLatLng(locationCursor);
                locationSamples = new ArrayList<>(locationCursor.getCount());
                // The lock is taken for each row and the cursor is checked again inside it,
                // because closeCursors closes and nulls the cursor under the same lock and that
                // can happen between the loop test and the lock.
                while (locationCursor != null && !locationCursor.isAfterLast()) {
                    locationLock.lock();
                    try {
                        if(locationCursor != null) {
                            LatLng pos = LocationDataStore.getLatLng(locationCursor);
                            total += Math.abs(SphericalUtil.computeDistanceBetween(last, pos));
                            LocationSample sample = new LocationSample(pos, LocationDataStore.getTimestamp(locationCursor), total,
                                    LocationDataStore.getBearingE6(locationCursor));
                            locationSamples.add(sample);
                            last = pos;
                            locationCursor.moveToNext();
                        }
                    }finally{
                        locationLock.unlock();
                    }
                }
                samplesLock.lock();
                try {
                    if(locationSamples != null) {
                        // The run's end time is the last sample's timestamp, returned by
                        // getEndTime.
                        lastTime = locationSamples.get(locationSamples.size() - 1).timestamp;
                    }
                } finally{
                    samplesLock.unlock();
                }
            } else {
                // This is the first row of the cursor, which may lie before rangeStart.
                selectedStart = LocationDataStore.getTimestamp(locationCursor);
                // Save points to memory to make it easier to deal with them at playback
                samplesLock.lock();
                try {
                    if(locationSamples != null) {
                        locationSamples.clear();
                    }
                } finally{
                    samplesLock.unlock();
                }
                while (locationCursor != null && !locationCursor.isAfterLast()) {
                    locationLock.lock();
                    try {
                        if (locationCursor != null) {
                            long ts = LocationDataStore.getTimestamp(locationCursor);
                            // Both bounds are inclusive, and rows outside them are skipped without
                            // being stored.
                            if (ts >= rangeStart && ts <= rangeEnd) {
                                if (firstTime == -1) {
                                    firstTime = ts;
                                    // The cursor row of the first kept sample is saved so that
                                    // seeks can turn cursor rows into sample indices.
                                    seekOffset = locationCursor.getPosition();
                                }
                                lastTime = ts;
                                LatLng pos = LocationDataStore.getLatLng(locationCursor);
                                LocationSample sample = new LocationSample(pos, ts, 0, LocationDataStore.getBearingE6(locationCursor));
                                locationSamples.add(sample);

                            }
                            locationCursor.moveToNext();
                        }
                    } finally {
                        locationLock.unlock();
                    }
                }
            }

            // The gauge stores are opened only after the samples are built, and always with the
            // same requestTime.
            setupGaugeDatabase();

            locationLock.lock();
            try {
                if (locationCursor != null) {
                    // Rewinds the cursor so that the first seek searches from the start of the
                    // run.
                    locationCursor.moveToFirst();
                }
            } finally{
                locationLock.unlock();
            }

            return true;
        } else {
            hasData = false;
        }
        return false;
    }

    /**
     * Opens each gauge store for requestTime. Rpm, speed, brake and gear wrap their cursor in a
     * parsed list and a timestamp list (column 1) for a TimeIndexSearcher. Steering and
     * accelerator rows are copied into lists, one row in every five, partly here and partly in a
     * background task. Any exception is logged and swallowed, so the stores after the failing one
     * stay unset.
     */
    private void setupGaugeDatabase() {
        try {
            DbAdapter<RpmDataStore, Measurement> rpmAdapter = new RpmDataStore(context);
            rpmAdapter.open();

            rpmDatabase = (RpmDataStore) rpmAdapter;
            rpmCursor = rpmDatabase.queryFirst(requestTime);
            rpmPosition = 0;
            CursorList rpmList = new CursorList<>(rpmCursor,
                    RpmDataStore::fromCursor);
            CursorList<Long> timestamps = new CursorList<>(rpmCursor,
                    cursor -> cursor.getLong(1));
            rpmIndex = new TimeIndexSearcher();

            rpmIndex.setPoints(rpmList);
            rpmIndex.setCursor(rpmCursor);
            rpmIndex.setTimestamps(timestamps);

            DbAdapter<SpeedDataDbAdapter, Settings> speedAdapter = new SpeedDataDbAdapter(context);
            speedAdapter.open();
            speedDatabase = (SpeedDataDbAdapter) speedAdapter;
            speedCursor = speedDatabase.queryFirst(requestTime);
            speedPosition = 0;
            CursorList speedList = new CursorList<>(speedCursor,
                    SpeedDataDbAdapter::fromCursor);
            CursorList<Long> speedTimestamps = new CursorList<>(speedCursor,
                    cursor -> cursor.getLong(1));
            speedIndex = new TimeIndexSearcher();

            speedIndex.setPoints(speedList);
            speedIndex.setCursor(speedCursor);
            speedIndex.setTimestamps(speedTimestamps);

            DbAdapter<SteeringWheelDataDbAdapter, SignedReading> steeringAdapter = new SteeringWheelDataDbAdapter(context);
            steeringAdapter.open();
            steeringDatabase = (SteeringWheelDataDbAdapter) steeringAdapter;
            steeringCursor = steeringDatabase.queryFirst(requestTime);
            steeringIndex = new TimeIndexSearcher();
            // load up to 1/5 of the values, and less initially

            steeringValues = new ArrayList<>(steeringCursor.getCount() / 5);
            steeringTimes = new ArrayList<>(steeringCursor.getCount() / 5);
            // The cut-off is a cursor row, not a count of rows. With 3000 rows it is 3000/5/3 =
            // 200, so from row 0 the loop reads rows 0, 5, ... 195, which is 40 rows, and the task
            // continues from row 200.
            int loadAmountInit = (int)Math.floor(steeringCursor.getCount() / 5 / 3);
            while(steeringCursor.getPosition() < loadAmountInit) {
                SteeringWheelDataHolder s = SteeringWheelDataDbAdapter.fromCursor(steeringCursor);
                steeringValues.add(s.getSteeringWheelAngle());
                steeringTimes.add(s.getTimestamp());
                // move(5) keeps one row in five; moving past the end leaves the cursor after the
                // last row, which ends this loop and the task's loop.
                steeringCursor.move(5);
            }
            // The task is started only after the synchronous loop so that it continues from where
            // the cursor stopped.
            steeringTask = new SteeringLoadTask();
            // The remaining rows are read on the thread pool. isReady() stays false until both
            // this task and the accelerator-pedal task finish.
            steeringTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



            // load up to 1/5 of the values, and less initially

            DbAdapter<AccelPedalDbAdapter, ExtendedRecord> accelPedalAdapter = new AccelPedalDbAdapter(context);
            accelPedalAdapter.open();
            accelPedalDatabase = (AccelPedalDbAdapter) accelPedalAdapter;
            accelPedalCursor = accelPedalDatabase.queryFirst(requestTime);
            accelPedalIndex = new TimeIndexSearcher();

            accelPedalValues = new ArrayList<>(accelPedalCursor.getCount() / 5);
            accelPedalTimes = new ArrayList<>(accelPedalCursor.getCount() / 5);

            // Same split as for steering: a short synchronous load, then every fifth row in the
            // background.
            int loadAmountAccelPedal = (int)Math.floor(accelPedalCursor.getCount() / 5 / 3);
            while(accelPedalCursor.getPosition() < loadAmountAccelPedal) {
                AccelPedalData r = AccelPedalDbAdapter.fromCursor(accelPedalCursor);
                accelPedalValues.add(r);
                accelPedalTimes.add(r.getTimestamp());
                accelPedalCursor.move(5);
            }
            accelPedalTask = new AccelPedalLoadTask();
            accelPedalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



            // Brake data uses no parsed list of positions; only its cursor row is tracked through
            // brakePedalPosition.
            DbAdapter<BrakePedalDataDbAdapter, Record2> brakePedalAdapter = new BrakePedalDataDbAdapter(context);
            brakePedalAdapter.open();
            brakePedalDatabase = (BrakePedalDataDbAdapter) brakePedalAdapter;
            brakePedalCursor = brakePedalDatabase.queryFirst(requestTime);
            brakePedalPosition = 0;
            CursorList brakePedalList = new CursorList<>(brakePedalCursor,
                    BrakePedalDataDbAdapter::fromCursor);
            brakePedalIndex = new TimeIndexSearcher();

            brakePedalIndex.setPoints(brakePedalList);
            CursorList<Long> brakePedalTimestamps = new CursorList<>(brakePedalCursor,
                    cursor -> cursor.getLong(1));
            brakePedalIndex.setCursor(brakePedalCursor);
            brakePedalIndex.setTimestamps(brakePedalTimestamps);


            DbAdapter<GearDataDbAdapter, GearReport> gearAdapter = new GearDataDbAdapter(context);
            gearAdapter.open();
            gearDatabase = (GearDataDbAdapter) gearAdapter;
            gearCursor = gearDatabase.queryFirst(requestTime);
            gearPosition = 0;
            CursorList gearList = new CursorList<>(gearCursor,
                    GearDataDbAdapter::fromCursor);
            CursorList<Long> gearTimestamps = new CursorList<>(gearCursor,
                    cursor -> cursor.getLong(1));
            gearIndex = new TimeIndexSearcher();

            gearIndex.setPoints(gearList);
            gearIndex.setCursor(gearCursor);
            gearIndex.setTimestamps(gearTimestamps);

        } catch(Exception e) {
            //Catch errors if the threads are killed while
            //this is running.
            Log.e(TAG, "Killing thread cleanup (setupGaugeDatabase):", e);
        }
    }

    /**
     * Laps of the run with an empty LapRecord at index 0, so real laps start at 1; null until
     * loadLaps runs.
     */
    private List<LapRecord> laps;

    private void updateSteeringSegment(long time){
        int nextPosition;
        steeringLock.lock();
        try {
            // The lookup and the reads of both lists stay under the lock because SteeringLoadTask
            // appends to them concurrently.
            nextPosition = steeringIndex.findIndex(steeringTimes, time);
            if(nextPosition != -1) {
                // The segment runs from the sample before the found one to the found one. When the
                // found one is the first, both ends are the same sample and steeringDelta is 0.
                int index = Math.max (nextPosition - 1, 0 );
                startSteeringAngle = steeringValues.get(index);
                startTimeSeg = steeringTimes.get(index);
                endSteeringAngle = steeringValues.get(nextPosition);
                endTimeSeg = steeringTimes.get(nextPosition);
                steeringDuration = Math.max(endTimeSeg - startTimeSeg, 1);
                // Using the shortest turn keeps the wheel from spinning the long way: from 30 to
                // -170 the delta is 160, not -200.
                steeringDelta = angleDelta(startSteeringAngle, endSteeringAngle);
            }
        } finally{
            steeringLock.unlock();
        }
        // With no sample for this time, the segment is left as it was and playback is flagged as
        // out of data.
        if(nextPosition == -1) {
            outOfData = true;
            if(listener != null) {
                listener.onEnd();
            }
        }
    }

    /*
        Reads the laps of the run from the database, with an empty lap at index 0
     */
    private void populateLapData(long startTime) {
        // If the lap store cannot be opened, laps keeps only the placeholder and no gap engine
        // work is affected here.
        laps = new ArrayList<>();
        laps.add(0, new LapRecord());
        LapDataDbAdapter lapDatabase;
        try {
            lapDatabase = new LapDataDbAdapter(context);
            lapDatabase.open();
        }catch(Exception e) {
            //Catch errors if the threads are killed while this is running.
            Log.e(TAG, "Killing thread cleanup (populateLapData):", e);
            return;
        }
        // Uses the run time saved by load() together with the start time given to loadLaps, and
        // copies each row into laps after the placeholder.
        Cursor mCursor = lapDatabase.queryByRunAndTrack(requestTime, startTime);
        mCursor.moveToFirst();
        for(int i = 0; i < mCursor.getCount(); i++) {
            LapRecord next = LapRecord.fromCursor(mCursor);
            laps.add(next);
            mCursor.moveToNext();
        }
        lapDatabase.close();
        mCursor.close();
    }

    /**
     * Finds the index of the last sample at or before time and stores it in sampleIndex, also
     * saving time as currentTime for the lap lookup. It first searches a window of at most 30 rows
     * from the cursor's position and falls back to the whole cursor when the time lies at or past
     * the window's end. Example: cursor at 0, seekOffset 0, 100 rows, time between rows 4 and 5;
     * the search returns -6, giving 6 - 1 - 1 = 4, which is below 29, so sampleIndex becomes 4.
     */
    private void seekLocationDataToTime(long time) {
        currentTime = time;
        try {
            int wasIndex = locationCursor.getPosition();
            int index;

            int loadAmount = 30;

            // search the next rows first, and the whole cursor if the time lies beyond them
            int thisLoad = Math.min(loadAmount, locationCursor.getCount() - locationCursor.getPosition());
            timeIndex.setRange(wasIndex, wasIndex + thisLoad);
            index = Collections.binarySearch(timeIndex, time);
            if (index >= 0) {
                sampleIndex = index;
            } else if (index == -1) {
                if (wasIndex <= 0) {
                    sampleIndex = 0;
                } else {
                    sampleIndex = -1;
                }
            } else {
                // A miss returns minus the insertion point minus one; the insertion point minus
                // one is the last row before the time.
                sampleIndex = -index - 1;
                sampleIndex -= 1;
            }

            if (sampleIndex >= thisLoad - 1) {
                timeIndex.setRange(0, locationCursor.getCount());
                index = Collections.binarySearch(timeIndex, time);
                // A miss in the full search is turned into the row before the insertion point,
                // shifted by seekOffset and kept at 0 or above.
                if (index <= 0) {
                    index = -index - 1;
                    index -= 1;
                    index -= seekOffset;
                    index = Math.max(index, 0);
                }

                sampleIndex = index;
            } else {
                // A window result counts from wasIndex, so it is moved to a cursor row and then to
                // a sample index.
                sampleIndex += wasIndex - seekOffset;
            }
            // Range loads keep fewer samples than the cursor has rows, so the index is held to the
            // last sample.
            if(sampleIndex >= locationSamples.size()) {
                sampleIndex = locationSamples.size() - 1;
            }
        }catch(Exception s) {
            // Exceptions, such as reading a cursor that release() has closed, are logged and leave
            // sampleIndex as it was.
            Log.v(TAG,"seekLocationDataToTimeHelper killing threads cleanup ", s);
        }
    }

    private int sampleIndex;
    /**
     * Takes the sample at sampleIndex and the one after it as the new segment, clamping both to
     * the list; at the last sample both ends are the same and the duration falls back to 1. A
     * sampleIndex of -1 gives a next index of 0, and sampleIndex is then raised to 0.
     */
    private void updateInterpolation(long time) {
        seekLocationDataToTime(time);

        int nextIndex = Math.min(sampleIndex + 1, locationSamples.size() - 1);
        if(sampleIndex < 0) {
            sampleIndex = 0;
        }
        if(nextIndex < 0) {
            nextIndex = 0;
        }

        LocationSample current = locationSamples.get(sampleIndex);
        startPosition = current.position;
        segmentStart = current.timestamp;
        // The bearingE6 field of each sample holds the value read by getBearingE6. Dividing by 1e6
        // gives degrees, so 45500000 becomes 45.5.
        startHeading = locationSamples.get(sampleIndex).bearingE6 / 1000000F;

        LocationSample next = locationSamples.get(nextIndex);
        endPosition = next.position;
        segmentEnd = next.timestamp;
        // The heading delta uses the shortest turn, so the heading in seekTo may pass 360 or drop
        // below 0 instead of wrapping.
        endHeading = locationSamples.get(nextIndex).bearingE6 / 1000000F;
        headingDelta = angleDelta(startHeading, endHeading);

        segmentDuration = Math.max(segmentEnd - segmentStart, 1);
    }

    /**
     * Maps a fraction of the sample list to a time offset: with 11 samples and 0.5 it takes sample
     * floor(10*0.5) = 5 and returns its timestamp minus the first one, divided by 1000. Values
     * above 1 are held to 1 and an empty list gives 0.
     */
    public long getElapsedSeconds(double percentage) {
        if(percentage > 1) {
            percentage = 1;
        }
        int sample = (int)Math.floor((locationSamples.size() - 1) * percentage);
        if(locationSamples.size() == 0) { // if there is no data, return 0 to prevent crashing
            return 0;
        } else { // return the time in seconds
            return (locationSamples.get(sample).timestamp - locationSamples.get(0).timestamp) / 1000;
        }
    }

    public LapRecord getLap(int index) {
        // The no-lap marker -5 maps to the empty placeholder at 0; an index past the end, or laps
        // not loaded, gives null.
        if(index == -5) {
            index = 0;
        }
        if(laps != null && index < laps.size()) {
            return laps.get(index);
        } else {
            return null;
        }
    }

    /**
     * Moves playback to time. Seeking before the current segment rewinds the gauge positions and
     * the location cursor and, inside a lap, restarts the gap engine at that lap's start and skips
     * one lap lookup. Seeking past the segment only reloads it. Example: segmentStart 1000,
     * duration 500, time 1250 gives portion 0.5, the midpoint of the segment, and with headings
     * 350 and 10 the heading becomes 350 + 20*0.5 = 360.
     */
    public void seekTo(long time) {
        if(locationSamples.size() <= 0) return;
        // reset back to start if seeking to before our current location

        if(time < segmentStart) {
            rpmPosition = 0;
            speedPosition = 0;
            gearPosition = 0;
            brakePedalPosition = 0;
            sampleIndex = 0;
            locationCursor.moveToPosition(sampleIndex);
            updateInterpolation(time);
            if(lapIndex > 0) {
                replay.start(laps.get(lapIndex).getStartTimeMicros());
                lapIndex = -5;
                skipNextUpdate = true;
            }
        } else if(time > segmentEnd) {
            updateInterpolation(time);
        }

        // update elapsed time
        elapsedTime = time;

        // calculate new position
        double portion = Math.abs((elapsedTime - segmentStart) / segmentDuration);
        // Times past the segment end stop at its end position instead of extrapolating beyond it.
        if((elapsedTime - segmentStart) / segmentDuration > 1) {
            portion = 1;
        }
        interpolatedPosition = LatLngInterpolator.interpolate(startPosition, endPosition, portion);

        heading = (float) (startHeading + (headingDelta * portion));

        // update sample distance
        sampleDistance = locationSamples.get(sampleIndex).distance;

        // update gauge list selector variables
        updateRpm(elapsedTime);
        updateSpeed(elapsedTime);
        updateGear(elapsedTime);
        updateSteeringWheelAngle(elapsedTime);
        updateAccelPedalPercent(elapsedTime);
        updateBrakePedalPercent(elapsedTime);
        // After a backward seek inside a lap the lap lookup is skipped once, and lapIndex stays -5
        // until the next seek.
        if(laps != null && !skipNextUpdate) {
            updateLapIndex();
        } else if(skipNextUpdate) {
            skipNextUpdate = false;
        }

        // update replay gap
        if(replay != null) {
            // The gap engine reads the current position through replayListener, which wraps this
            // object.
            replay.updateGap(elapsedTime, replayListener);
        }

        // Reaching the last sample signals completion on every such seek.
        if(sampleIndex == locationSamples.size() - 1 && completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * Returns false once the context is null. A foreground seek runs at once unless a background
     * seek is still running, in which case it is refused with false. A background seek cancels an
     * unfinished one and starts a new SeekTask on the thread pool.
     */
    public boolean startSeek(long time, boolean isBackground) {
        if(context == null) {
            return false;
        }
        if(!isBackground) {
            if(seek != null && !seek.getStatus().equals(AsyncTask.Status.FINISHED)) {
                return false;
            } else {
                seekTo(time);
            }
        } else {
            if(seek != null && !seek.getStatus().equals(AsyncTask.Status.FINISHED)) {
                seek.cancel(true);
            }
            seek = new SeekTask();
            seek.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, time);
        }
        return true;
    }

    public long getTimeAt(double percentage) {
        return getElapsedSeconds(percentage);
    }

    /**
     * Clears only the seek and lap markers; segment bounds, gauge positions and loaded data are
     * kept.
     */
    public void reset() {
        sampleIndex = 0;
        currentTime = 0;
        lapIndex = -5;
        previousLapIndex = 0;
    }

    /**
     * The location, steering and accelerator cursors are closed and nulled under their locks, so
     * the loops that read them under the same lock see null and stop instead of reading a closed
     * cursor.
     */
    private void closeCursors() {
        if(locationCursor != null) {
            locationLock.lock();
            try {
                locationCursor.close();
                locationCursor = null;
            } finally{
                locationLock.unlock();
            }
        }
        if(locationDatabase != null) {
            locationDatabase.close();
        }
        if(rpmDatabase != null && rpmCursor != null) {
            rpmCursor.close();
            rpmCursor = null;
            rpmDatabase.close();
            rpmDatabase = null;
        }
        if(speedDatabase != null && speedCursor != null) {
            speedCursor.close();
            speedCursor = null;
            speedDatabase.close();
            speedDatabase = null;
        }
        if(steeringDatabase != null && steeringCursor != null) {
            steeringLock.lock();
            try {
                steeringCursor.close();
                steeringCursor = null;
            } finally{
                steeringLock.unlock();
            }
            steeringDatabase.close();
            steeringDatabase = null;
        }
        if(accelPedalDatabase != null && accelPedalCursor != null) {
            accelPedalLock.lock();
            try {
                accelPedalCursor.close();
                accelPedalCursor = null;
            } finally{
                accelPedalLock.unlock();
            }
            accelPedalDatabase.close();
            accelPedalDatabase = null;
        }
        if(brakePedalDatabase != null && brakePedalCursor != null) {
            brakePedalCursor.close();
            brakePedalCursor = null;
            brakePedalDatabase.close();
            brakePedalDatabase = null;
        }
        if(gearDatabase != null && gearCursor != null) {
            gearDatabase.close();
            gearCursor.close();
        }
        hasData = false;
    }

    /**
     * Returns false once release() has nulled the context. A previous load is closed before
     * requestTime changes, because every query uses requestTime.
     */
    public boolean load(long requestedRun) {
        if(context == null) {
            return false;
        }
        boolean result = false;
        if(locationDatabase != null) {
            closeCursors();
        }
        requestTime = requestedRun;
        result = loadLocationData();
        return result;
    }

    /**
     * The gap engine is released only when laps were loaded. The context is nulled so that later
     * load and startSeek calls return false, and each background task is cancelled only while its
     * status is RUNNING.
     */
    public void release() {
        if(laps!= null && replay != null) {
            replay.release();
        }

        closeCursors();
        samplesLock.lock();
        try {
            locationSamples = null;
        } finally{
            samplesLock.unlock();
        }
        context = null;

        // End async tasks as needed
        if(seek != null && seek.getStatus() == AsyncTask.Status.RUNNING) {
            seek.cancel(true);
        }
        if(accelPedalTask != null && accelPedalTask.getStatus() == AsyncTask.Status.RUNNING) {
            accelPedalTask.cancel(true);
        }
        if(steeringTask != null && steeringTask.getStatus() == AsyncTask.Status.RUNNING) {
            steeringTask.cancel(true);
        }
    }

    /**
     * Passed to the gap engine on each seek so that it can read this object's position.
     */
    private ClosestLatLonFinder.LatLonSource replayListener = new LatLngAdapter(this);
    /**
     * Builds laps before the gap engine, which seekTo and updateLapIndex then use together.
     */
    public void loadLaps(long requestTime) {
        populateLapData(requestTime);
        createReplay(requestTime);
    }

    public LapData getRunSample() {
        if(replay != null) {
            return replay.getBestLap();
        } else {
            return null;
        }
    }

    public int getLapIndex() {
        return lapIndex;
    }

    public double getSampleDistance() {
        return sampleDistance;
    }

    public long getLapStart() {
        return firstTime;
    }

    public long getStartTime() {
        return selectedStart;
    }

    public GapCalculationEngine getReplay() {
        return replay;
    }

    /**
     * Returns -1 until loadLaps has built the gap engine.
     */
    public long getReplayTime() {
        if(replay != null) {
            return replay.getGapMicros();
        } else {
            return -1;
        }
    }

    /**
     * Needs loadLaps to have run, since it reads the gap engine directly.
     */
    public boolean isPlaying() {
        return replay.isGapValid();
    }

    public LocationDataHolder getRouteInfo() {
        if(replay != null) {
            return replay.getCurrentPoint();
        } else {
            return null;
        }
    }

    /**
     * Interpolates the ghost's heading from the engine's previous bearing toward its current point
     * by the engine's fraction: previous 350, current 10 and fraction 0.25 give 350 + 20*0.25 =
     * 355.
     */
    public float getGhostHeading() {
        float start = replay.getPreviousBearingE6() / 1000000F;
        float ghostHeading = (float) (start + (angleDelta(start, replay.getCurrentPoint().getBearingE6() / 1000000F) *
                replay.getFraction()));
        return ghostHeading;
    }

    /**
     * Interpolates the ghost's position between the engine's previous point and its current point
     * by the same fraction as the heading.
     */
    public LatLng getGhostPosition() {
        return LatLngInterpolator.interpolate(replay.getPreviousLatLng(),
                new LatLng(replay.getCurrentPoint().getLatitude(), replay.getCurrentPoint().getLongitude()),
                replay.getFraction());

    }

    public long getEndTime() {
        return lastTime;
    }

    public float getHeading() {
        return heading;
    }

    public int getBrakePedalPercent() {
        return brakePedalPercent;
    }

    public GearEnum getGear() {
        return gear;
    }

    public LatLng getInterpolatedPosition() {
        return interpolatedPosition;
    }

    public int getAccelPedalPercent() {
        return accelPedalPercent;
    }

    public int getRpm() {
        return rpm;
    }

    public int getSpeedKmphE1() {
        return speedKmphE1;
    }

    public float getSteeringWheelAngle() {
        return steeringWheelAngle;
    }

    public long getSeekTime() {
        return elapsedTime;
    }

    /**
     * async class to seek to a new location
     */
    private class SeekTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            seekTo(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * async task for loading up steering wheel data to play back for any run
     */
    public class SteeringLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Keeps appending one row in every five until the cursor runs out, is closed by
            // closeCursors or the task is cancelled; the lock keeps each append apart from
            // updateSteeringSegment's lookups.
            while(steeringCursor != null && !steeringCursor.isAfterLast() && ! isCancelled()) {
                steeringLock.lock();
                try {
                    if(steeringCursor != null) {
                        SteeringWheelDataHolder s = SteeringWheelDataDbAdapter.fromCursor(steeringCursor);
                        steeringValues.add(s.getSteeringWheelAngle());
                        steeringTimes.add(s.getTimestamp());
                        steeringCursor.move(5);
                    }
                } finally{
                    steeringLock.unlock();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread. The task that finishes second clears outOfData and sends
            // onReady, but only if playback ran out of data in the meantime.
            super.onPostExecute(v);
            steeringLoaded = true;
            if(accelPedalLoaded && outOfData && ! isCancelled()) {
                if(listener != null) {
                    listener.onReady();
                }
                outOfData = false;
            }
        }
    }

    /**
     * async task for loading up accelerator-pedal data to play back for any run
     */
    public class AccelPedalLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Same loop as the steering task, with the pedal lock shared with
            // updateAccelPedalPercent.
            while(accelPedalCursor != null && !accelPedalCursor.isAfterLast() && ! isCancelled()) {
                accelPedalLock.lock();
                try {
                    if(accelPedalCursor != null) {
                        AccelPedalData r = AccelPedalDbAdapter.fromCursor(accelPedalCursor);
                        accelPedalValues.add(r);
                        accelPedalTimes.add(r.getTimestamp());
                        accelPedalCursor.move(5);
                    }
                } finally{
                    accelPedalLock.unlock();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Mirror of the steering task; whichever task finishes second sends onReady.
            accelPedalLoaded = true;
            if(steeringLoaded && outOfData && ! isCancelled()) {
                if(listener != null) {
                    listener.onReady();
                }
                outOfData = false;
            }
        }
    }
}
