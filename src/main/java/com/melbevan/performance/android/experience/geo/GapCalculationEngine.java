/*
 * Tracks how far the live position is ahead of or behind the fastest recorded lap of a track, as
 * both a time gap and a distance gap. init opens the location store and lap adapter and loads the
 * cursors, and start, reset or restart then set the base time. Two cursors cover the same best-lap
 * rows. lapCursor is advanced by elapsed time to find where the best lap was at this moment.
 * trackCursor is moved to the best-lap point nearest the live location through
 * ClosestLatLonFinder. updateGap compares those two points, the getters expose the results, and
 * release closes every resource.
 */
package com.melbevan.performance.android.experience.geo;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.util.Pair;
import android.util.Log;


import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder.LatLonSource;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.util.CursorList;
import com.google.android.gms.maps.model.LatLng;

/**
 * Calculates the time and distance gap between the current position and the best lap of a track.
 */
public class GapCalculationEngine {

    private long trackId;
    private LapData bestLap;

    private Context context;

    /**
     * Last accepted time gap; updateGap overwrites it only when its final check passes, so
     * otherwise the previous value stays.
     */
    private long gapMicros;
    private Location lastLocation;
    private float gapDistance;

    /**
     * Both are opened by openBestLapCursor over the same rows, so positioning one never moves the
     * other.
     */
    private Cursor lapCursor, trackCursor;
    private LatLng currentLatLng, previousLatLng;
    private LocationDataHolder currentPoint;
    /**
     * baseTime is subtracted from trackTime to give elapsed time; previousTime is the timestamp of
     * the last best-lap point that lapCursor passed.
     */
    private long baseTime, previousTime;
    private int previousBearingE6;
    /**
     * Progress from the previous best-lap point towards currentPoint; updateGap keeps it between 0
     * and 1.
     */
    private double fraction = 0d;
    /**
     * Last matched trackCursor position, or -1 after reset or restart.
     */
    private int lastIndex = -1;

    private LocationDataStore database;
    private LapDataDbAdapter trackMonitor;

    /**
     * While false, updateGap records no time gap; it is cleared when the match drops from a
     * position above 0 back to 0.
     */
    private boolean advancing = true;

    /**
     * View of trackCursor rows read as location holders; it is the finder's point list.
     */
    private CursorList<LatLonSource> pointKeys;
    private boolean gapValid = true;
    ClosestLatLonFinder closestFinder;

    /**
     * Opens nothing; init must run before start or updateGap.
     */
    public GapCalculationEngine(Context cx, long trackId){
        context = cx;
        this.trackId = trackId;

        gapMicros = 0L;
        gapDistance = 0.0f;
        lastLocation = new Location("");

    }

    /**
     * Keeps currentPoint, currentLatLng and lastLocation describing the same position.
     */
    private void setCurrentPoint(LocationDataHolder lp) {
        currentPoint = lp;
        currentLatLng = new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude());
        lastLocation.setLatitude(currentPoint.getLatitude());
        lastLocation.setLongitude(currentPoint.getLongitude());
    }

    /**
     * Fetches the fastest lap and seeds previousLatLng and the current point from lapCursor.
     */
    private synchronized void initCursors() {
        //Open the best lap track, preferable in the fastest run.
        bestLap = trackMonitor.fastestLapForTrack(trackId);
        lapCursor = openBestLapCursor();

        if (lapCursor != null) {
            LocationDataHolder lastLap = LocationDataStore.readHolder(lapCursor);
            previousLatLng = new LatLng(lastLap.getLatitude(), lastLap.getLongitude());
            setCurrentPoint(LocationDataStore.readHolder(lapCursor));
        }
        // A second cursor over the same range, so nearest-point searches can move it without
        // disturbing the time cursor.
        trackCursor = openBestLapCursor();

        if (trackCursor != null) {

            pointKeys = new CursorList<>(trackCursor, cursor -> LocationDataStore.readHolder(cursor));

            closestFinder = new ClosestLatLonFinder();
            closestFinder.setPoints(pointKeys);
        }
    }

    /**
     * Rewinds both cursors and builds a new finder on the existing pointKeys; bestLap is fetched
     * only if it is missing.
     */
    private synchronized void resetCursors() {
        //if we don't have a bestLap reference try to grab it from DB.
        if (bestLap == null) {
            bestLap = trackMonitor.fastestLapForTrack(trackId);
        }

        lapCursor.moveToFirst();
        trackCursor.moveToFirst();

        if (trackCursor != null) {
            closestFinder = new ClosestLatLonFinder();
            closestFinder.setPoints(pointKeys);
        }
    }

    public synchronized void release(){
        if (bestLap != null){
            bestLap = null;
        }
        if (lapCursor != null){
            lapCursor.close();
            lapCursor = null;
        }
        if (trackCursor != null){
            trackCursor.close();
            trackCursor = null;
        }
        if (database != null){
            database.close();
            database = null;
        }
        if (trackMonitor != null){
            trackMonitor.close();
            trackMonitor = null;
        }
    }

    /**
     * Clears the gap state, then start either opens the cursors or rewinds them.
     */
    public synchronized void reset(long baseTime) {
        gapMicros = 0l;
        gapValid = false;
        gapDistance = 0.0f;
        lastIndex = -1;
        advancing = true;
        start(baseTime);
    }

    /**
     * Advances the best lap cursor to the given time and calculates the gap between the current
     * location and the best lap. The fraction tracks the progress between the surrounding best lap
     * points, for interpolation.
     *
     * @param trackTime current time
     * @param ll current location
     * @return false if no best lap data is available
     */
    public synchronized boolean updateGap(long trackTime, LatLonSource ll) {
        if (bestLap == null || lapCursor == null || lapCursor.getCount() < 1) {
            return false;
        }

        // Elapsed time, e.g. trackTime 5,000,000 with baseTime 2,000,000 gives 3,000,000.
        long trackNormTime = trackTime - baseTime;

        if (!lapCursor.isAfterLast()) {
            //iterate through point while the point iterator is behind the timer.
            LatLng latLng = null;
            long prevTime = -1;
            int prevBearingE6 = -1;
            // Moves past every point whose offset from the lap start is below the elapsed time,
            // remembering the last point passed.
            while (!lapCursor.isAfterLast() && (LocationDataStore.getTimestamp(lapCursor) - bestLap.getStartTimeMicros()) < trackNormTime) {
                LocationDataHolder lastLap = LocationDataStore.readHolder(lapCursor);
                latLng = new LatLng(lastLap.getLatitude(), lastLap.getLongitude());
                prevTime = lastLap.getTimestamp();
                prevBearingE6 = lastLap.getBearingE6();
                lapCursor.moveToNext();
            }

            // Updated only when at least one point was passed on this call, so earlier values
            // carry over.
            if (latLng != null) {
                previousLatLng = latLng;
                previousTime = prevTime;
                previousBearingE6 = prevBearingE6;
            }

            if (!lapCursor.isAfterLast()) {
                // Example: the previous point at offset 1,000,000, the next point 500,000 later
                // and elapsed 1,250,000 give 0.5; the divisor is at least 1.
                fraction = Math.abs(
                        ((float)(trackNormTime - (previousTime - bestLap.getStartTimeMicros())))
                        /
                        Math.max((LocationDataStore.getTimestamp(lapCursor) - previousTime), 1));
                if (fraction > 1.0d ) {
                    fraction = 1.0d;
                }

                setCurrentPoint(LocationDataStore.readHolder(lapCursor));
            }
            else {
                // Uses the last row as the current point, then steps back past the end so later
                // calls skip this block.
                lapCursor.moveToLast();
                setCurrentPoint(LocationDataStore.readHolder(lapCursor));
                lapCursor.moveToNext();
            }
        }

        //shift the best lap track position tracker forward to match the location tracker.
        LocationDataHolder live;
        int livePoint;
        long gapTimeMicros = 0l;

        boolean performGapProcessing = false;


        if (currentPoint != null ) {

            //check the location point against the track, starting the search window 5 points
            //behind the current track position
            Pair<Integer, Float> result = closestFinder.findClosestWithFallback(ll, trackCursor.getPosition(), 5, 80);
            // The finder searches 80 points starting 5 behind trackCursor and falls back to the
            // whole list when the nearest point is over 5 m away; -1 (no points) becomes 0.
            livePoint = Math.max(result.first, 0);

            trackCursor.moveToPosition(livePoint);

            // E.g. lastIndex 50 then a match at 0, as at a lap boundary, stops recording; a later
            // match at 1 resumes it.
            if (lastIndex > 0 && livePoint == 0) {
                advancing = false;
            } else if (lastIndex > 0 && livePoint == 1) {
                advancing = true;
                lastIndex = livePoint;
            } else {
                lastIndex = livePoint;
            }

            live = LocationDataStore.readHolder(trackCursor);

            //only record times when we're actually heading forwards on track.
            if (advancing) {
                // Best-lap time at our position minus best-lap time at our elapsed time, e.g.
                // 12,000,000 - 11,500,000 = 500,000.
                performGapProcessing = true;
                gapTimeMicros = live.getTimestamp() - currentPoint.getTimestamp();
            }

            int currLapIdx = trackCursor.getPosition();
            int lapIdx = lapCursor.getPosition();

            // sumDistance is given an ascending range, so gapDistance carries no sign.
            if (currLapIdx > lapIdx) {
                //order the indexes ascending
                int tmp = lapIdx;
                lapIdx = currLapIdx;
                currLapIdx = tmp;
            }

            gapDistance = LocationDataStore.sumDistance(trackCursor, currLapIdx, lapIdx);
        }

        // E.g. a 60,000,000 lap and 62,000,000 elapsed reduce the gap by 2,000,000.
        if (lapCursor.isAfterLast() && advancing) {
            //we're past the end of the best lap, calculate as though we're gaining time on it.
            gapTimeMicros = gapTimeMicros - (trackNormTime - bestLap.getDurationMicros());
            performGapProcessing = true;
        }

        // A gap is accepted only when it is below the elapsed time; otherwise gapMicros and
        // gapValid keep their prior values.
        if (performGapProcessing && gapTimeMicros < trackNormTime){
            gapMicros = gapTimeMicros;
            gapValid = true;
        }

        return true;
    }

    /**
     * Queries the best lap's run between its start and start plus duration, and closes an empty
     * result before returning null; it needs the database from init.
     */
    public Cursor openBestLapCursor(){


        if (bestLap == null) {
            return null;
        }

        Cursor c = database.queryTimeRange(bestLap.getRunId(), bestLap.getStartTimeMicros(),
                bestLap.getStartTimeMicros() + bestLap.getDurationMicros());

        Log.v("GapCalculationEngine", "bestlap runid: " + bestLap.getRunId() +
                " track: " + bestLap.getTrackId() + " count: " + c.getCount() +
                " durMicros: " + bestLap.getDurationMicros());

        if (c.getCount() > 0){
            return c;
        }
        else {
            c.close();
        }
        return null;
    }


    public LapData getBestLap() {
        return bestLap;
    }

    /**
     * The first call opens the cursors; later calls rewind them.
     */
    public synchronized void start(long baseTime){
        advancing = true;
        this.baseTime = baseTime;

        if (lapCursor == null) {
            initCursors();
        }
        else {
            resetCursors();
        }
    }


    /**
     * Unlike reset, closes both cursors and reopens them, fetching the fastest lap again.
     */
    public synchronized void restart(long baseTime){
        gapMicros = 0l;
        gapValid = false;
        gapDistance = 0.0f;
        lastIndex = -1;
        advancing = true;
        advancing = true;

        this.baseTime = baseTime;
        if (lapCursor != null){
            lapCursor.close();
        }
        if (trackCursor != null){
            trackCursor.close();
        }
        initCursors();
    }

    public float getGapDistance() {
        return gapDistance;
    }

    public long getGapMicros() {
        return gapMicros;
    }

    public boolean isGapValid() {
        return gapValid;
    }

    public LocationDataHolder getCurrentPoint() {
        return currentPoint;
    }

    public LatLng getCurrentLatLng(){
        return currentLatLng;
    }

    public double getFraction(){
        return fraction;
    }

    public int getPreviousBearingE6() {
        return previousBearingE6;
    }

    public LatLng getPreviousLatLng() {
        return previousLatLng;
    }

    /**
     * Any failure is logged, leaving the stores or cursors null.
     */
    public synchronized void init() {
        try {
            database = new LocationDataStore(context).open();
            trackMonitor = new LapDataDbAdapter(context);
            trackMonitor.open();
            initCursors();
        }
        catch (Exception e){
            Log.e("GapCalculationEngine","Killing thread cleanup (init):", e);
        }
    }

}
