package com.melbevan.performance.android.experience.geo;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.Pair;
import android.util.Log;

import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.FinishLine;
import com.melbevan.performance.android.experience.util.ToleranceMatcher;
import com.melbevan.performance.android.experience.util.TrackGeometry;
import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.math3.geometry.Vector;
import org.apache.commons.math3.geometry.euclidean.twod.Euclidean2D;
import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import java.util.ArrayList;

/**
 * Detects laps from timed position rows: it waits for a crossing of the start line in its
 * direction, then for a crossing of the end line in its direction, and records each start/end time
 * pair. State carries across calls, so rows can be fed in batches.
 */
public class LapCalculationEngine {
    public interface LapListener {
        void onLapStarted(int lapNumber, long timeMillis);
        void onLapCompleted(long elapsedTime);
    }

    /**
     * True between a start crossing and the matching end crossing.
     */
    private boolean inSegment;
    /**
     * Becomes true once the track has moved the required distance from the start crossing; only
     * then is the end line searched.
     */
    private boolean endReached;

    private Segment startLine, endLine;
    private Vector2D startPoint, endPoint;
    private LatLng startLocation;

    private Pair<Vector2D, Long> lastPoint;
    private Long startTime;
    private long runId;

    private ArrayList<Pair<Long, Long>> lapTimes;

    private LapListener listener;

    private LocationDataStore store;

    private Context context;

    /**
     * When set, the next row only seeds lastPoint and is not checked for crossings.
     */
    private boolean resetPending = false;

    private ArrayList<Crossing> startMatches;
    private ArrayList<Crossing> endMatches;

    public static class Crossing {
        public Pair<Vector2D, Long> previous;
        public Pair<Vector2D, Long> current;
        public Pair<Vector2D, Long> crossing;
    }

    /**
     * Initialize a new LapCalculationEngine targeting the location data of the specified run.
     *
     * @param context   Target context
     * @param runId     Run id
     * @param listener  Lap start/completion listener
     * @param trackId   Track id
     */
    public LapCalculationEngine(Context context, long runId, LapListener listener, long trackId) {
        this.context = context;
        this.runId = runId;
        this.listener = listener;
        lapTimes = new ArrayList<>();
        startMatches = new ArrayList<>();
        endMatches = new ArrayList<>();

        TrackMetadataDbAdapter metaDbHelper = new TrackMetadataDbAdapter(context);
        metaDbHelper.open();
        Cursor cursor = metaDbHelper.querySummaryById(trackId);
        // With no metadata the lines stay null, so isReady() is false and processCursor always
        // returns -1.
        if(cursor.getCount() > 0) {
            TrackMetadata metadata = TrackMetadata.fromCursor(cursor);
            // Vector2D values are built longitude first throughout this class; keep that order.
            Vector2D start1 = new Vector2D(metadata.getStartPointA().longitude, metadata.getStartPointA().latitude);
            Vector2D start2 = new Vector2D(metadata.getStartPointB().longitude, metadata.getStartPointB().latitude);
            Vector2D end1 = new Vector2D(metadata.getFinishPointA().longitude, metadata.getFinishPointA().latitude);
            Vector2D end2 = new Vector2D(metadata.getFinishPointB().longitude, metadata.getFinishPointB().latitude);
            Segment stLine = new Segment(start1, start2, new Line(start1, start2, 1e-07));
            Vector2D stPt = TrackMetadata.unitVector((double) metadata.getStartLineAngle());
            Segment endLine = new Segment(end1, end2, new Line(end1, end2, 1e-07));
            Vector2D endPt = TrackMetadata.unitVector((double) metadata.getFinishLineAngle());

            setLines(stLine, stPt, endLine, endPt);
        }
        else {
            Log.e("LapCalculationEngine", "Bad trackId: " + trackId + " supplied to ctor, undefined behavior!");
        }
        metaDbHelper.close();
        endReached = false;
    }

    /**
     * Initialize a new LapCalculationEngine using the given start and end lines.
     *
     * @param context       Target context
     * @param runId         Run id
     * @param listener      Lap start/completion listener
     * @param finishLine    Line that starts a segment
     * @param segmentFinish Line that ends a segment
     */
    public LapCalculationEngine(Context context, long runId, LapListener listener, FinishLine finishLine, FinishLine segmentFinish) {
        this.context = context;
        this.runId = runId;
        this.listener = listener;

        setLines(
                finishLine.toRegion(),
                TrackMetadata.unitVector((double) finishLine.width),
                segmentFinish.toRegion(),
                TrackMetadata.unitVector((double) segmentFinish.width)
        );
    }

    public LapCalculationEngine(Context context, long runId, LapListener listener, Segment startLine, Vector2D startPoint, Segment endLine, Vector2D endPoint) {
        this.context = context;
        this.runId = runId;
        this.listener = listener;

        setLines(startLine, startPoint, endLine, endPoint);
    }

    public LapCalculationEngine(Context context, LapListener listener, Segment startLine, Vector2D startPoint, Segment endLine, Vector2D endPoint) {
        this(context, -1, listener, startLine, startPoint, endLine, endPoint);
    }

    /**
     * Helper function that processes a given motion segment and returns a Crossing instance
     * capturing the timestamp of the line crossing, if present.
     *
     * @param cursor Cursor representing track data points
     * @param prev   The last data point processed
     * @param line   The line to look for
     * @param point  Direction vector the motion has to follow to count as a crossing
     * @return Crossing instance containing the match, or null if no match is found
     */
    private Crossing findMatch(Cursor cursor, Pair<Vector2D, Long> prev, Segment line, Vector2D point) {
        int latitudeIndex = 2;
        int longitudeIndex = 3;
        int timeIndex = 1;

        // Advances the caller's cursor. On a match it returns with the cursor still on the
        // matching row, so the caller can re-scan that segment.
        for(; !cursor.isAfterLast(); cursor.moveToNext()) {
            // Coordinates are stored as integers scaled by 1e7, e.g. 423312345 becomes 42.3312345
            // degrees.
            final Vector2D position = new Vector2D(cursor.getInt(longitudeIndex) / 10000000.0, cursor.getInt(latitudeIndex) / 10000000.0);
            final long currentTime = cursor.getLong(timeIndex);

            final Pair<Vector2D, Long> nextPoint = new Pair<>(position, currentTime);

            Vector2D match = new ToleranceMatcher(
                    prev.first,
                    nextPoint.first,
                    new Line(
                            prev.first,
                            nextPoint.first,
                            1e-07)
            ).findMatch(line);

            if(match != null) {
                // Verify that the motion vector matches that of the line direction vector
                final double xMotion = nextPoint.first.getX() - prev.first.getX();
                final double yMotion = nextPoint.first.getY() - prev.first.getY();
                Vector2D motionVector = new Vector2D(xMotion, yMotion);
                double orientation = point.dotProduct(motionVector);

                // Only motion in the direction of the line vector counts. A crossing the other way
                // is ignored and scanning continues.
                if(orientation > 0.0) {
                    long timeDelta = nextPoint.second - prev.second;
                    double ratio = prev.first.distance(match) / prev.first.distance((Vector<Euclidean2D>) nextPoint.first);
                    // Places the crossing time between the two samples, e.g. samples at 1000 and
                    // 2000 with ratio 0.25 give 1250. The cast truncates.
                    long interpolatedTime = prev.second + (long)((double)timeDelta * ratio);
                    Crossing c = new Crossing();
                    c.previous = prev;
                    c.current = nextPoint;
                    c.crossing = new Pair<>(match, interpolatedTime);
                    return c;
                }
            }

            prev = nextPoint;
        }
        return null;
    }

    /**
     * Helper function that iterates through a track, returning a list of start and end times
     * of each completed segment.
     *
     * @param data      Track data
     * @param startLine Start line
     * @param endLine   End line
     * @return List of paired start and end timestamps of the completed segments
     */
    public static ArrayList<Pair<Long, Long>> computeLaps(Cursor data, FinishLine startLine, FinishLine endLine) {
        return computeLapTimes(
                data,
                startLine.toRegion(),
                TrackMetadata.unitVector((double) startLine.width),
                endLine.toRegion(),
                TrackMetadata.unitVector((double) endLine.width)
        );
    }

    public static ArrayList<Pair<Long, Long>> computeLapTimes(Cursor data, Segment startLine, Vector2D startPoint, Segment endLine, Vector2D endPoint) {
        // Runs without a store or listener, so it only works on the supplied cursor.
        LapCalculationEngine engine = new LapCalculationEngine(null, null, startLine, startPoint, endLine, endPoint);
        engine.processCursor(data);

        // copied because close() below clears the engine's lists
        ArrayList<Pair<Long, Long>> result = new ArrayList<>(engine.getLapTimes());
        engine.close();
        return result;
    }

    /**
     * Every constructor ends up here, which clears all matches and lap times and leaves the engine
     * waiting for a start crossing.
     */
    private void setLines(Segment startLine, Vector2D startPoint, Segment endLine, Vector2D endPoint) {
        lapTimes = new ArrayList<>();
        startMatches = new ArrayList<>();
        endMatches = new ArrayList<>();
        this.startLine = startLine;
        this.startPoint = startPoint;
        this.endLine = endLine;
        this.endPoint = endPoint;
        inSegment = false;
        endReached = false;
    }

    /**
     * Expects row id in column 0, time in 1, latitude in 2 and longitude in 3, all scaled by 1e7.
     */
    public static Vector2D readPoint(final Cursor cursor) {
        final double longitude = (double)cursor.getInt(3) / 10000000.0;
        final double latitude = (double)cursor.getInt(2) / 10000000.0;
        return new Vector2D(longitude, latitude);
    }

    private boolean isReady() {
        return (startLine != null && startPoint != null && endLine != null && endPoint != null);
    }

    /**
     * store is set only by useStore(), so call that first. A -1 result maps back to minValue, so
     * the next query repeats from the same id.
     */
    public long processTrack(long minValue) {
        Cursor cursor = store.queryAfterId(runId, minValue);
        long result = processCursor(cursor);
        cursor.close();

        if(result == -1) {
            return minValue;
        }

        return result;
    }

    /**
     * Processes the specified instance of Cursor containing sufficient motion/timestamp data to
     * generate a list of lap times.
     *
     * @param cursor The Cursor to be processed
     * @return Row id of the last point in the Cursor, useful for querying the database starting at
     * the last element of the Cursor, or -1 if the Cursor could not be processed
     */
    public long processCursor(Cursor cursor) {
        // not initialized yet
        if(cursor == null) {
            return -1;
        }

        if(!isReady()) {
            return -1;
        }

        if(cursor.getCount() < 1) {
            return -1;
        }

        // On the first batch there is no previous point, so the first row only seeds lastPoint.
        if(lastPoint == null) {
            resetPending = true;
        }

        while(!cursor.isAfterLast()) {
            if(resetPending) {
                resetPending = false;

                lastPoint = new Pair<>(
                        readPoint(cursor),
                        cursor.getLong(1)
                );
                cursor.moveToNext();
            }
            else {
                if(!inSegment) {
                    // On no match the cursor is exhausted. The last row is kept as lastPoint, so
                    // the next batch tests the segment joining the two batches.
                    Crossing crossing = findMatch(cursor, lastPoint, startLine, startPoint);

                    if(crossing != null) {
                        startMatches.add(crossing);
                        inSegment = true;
                        startTime = crossing.crossing.second;
                        endReached = false;
                        // The next row starts fresh motion after the start crossing.
                        resetPending = true;
                        startLocation = new LatLng(crossing.crossing.first.getY(), crossing.crossing.first.getX());

                        if(listener != null) {
                            // Lap numbers start at 1, and the count is taken before this lap is
                            // added.
                            int currentLap = getCurrentLap();
                            listener.onLapStarted(currentLap, startTime);
                        }
                    }
                    else {
                        // cursor in an indesired state
                        cursor.moveToLast();

                        // last point is the id of the last point in the cursor
                        long result = cursor.getLong(0);

                        // last point is the last point processed
                        lastPoint = new Pair<>(readPoint(cursor), cursor.getLong(1));
                        return result;
                    }
                }
                else if(!endReached) {
                    // Arms the end search only after moving 3.0 away from the start crossing, so
                    // the search does not begin right at the crossing that opened the segment.
                    LatLng possibleEnd = TrackGeometry.advanceUntilDistance(cursor, startLocation, next -> next.moveToNext(), 3.0);

                    if(possibleEnd != null) {
                        endReached = true;
                        resetPending = true;
                    }
                    else {
                        // cursor in an indesired state
                        cursor.moveToLast();

                        // last point is the id of the last point in the cursor
                        long result = cursor.getLong(0);

                        // last point is the last point processed
                        lastPoint = new Pair<>(readPoint(cursor), cursor.getLong(1));
                        return result;
                    }
                }
                else {
                    Crossing crossing = findMatch(cursor, lastPoint, endLine, endPoint);
                    if(crossing != null) {
                        endMatches.add(crossing);
                        lapTimes.add(new Pair<>(startTime, crossing.crossing.second));
                        if(listener != null) {
                            long lapTime = crossing.crossing.second - startTime;
                            listener.onLapCompleted(lapTime);
                        }
                        inSegment = false;
                        // The cursor is not advanced. Resuming from the point before the end
                        // crossing re-checks that segment against the start line, so a shared
                        // start/finish line also starts the next lap.
                        lastPoint = crossing.previous;
                    }
                    else {
                        // cursor in an indesired state
                        cursor.moveToLast();

                        // last point is the id of the last point in the cursor
                        long result = cursor.getLong(0);

                        // last point is the last point processed
                        lastPoint = new Pair<>(readPoint(cursor), cursor.getLong(1));
                        return result;
                    }
                }
            }
        }

        // cursor in an indesired state
        cursor.moveToLast();

        // last point is the id of the last point in the cursor
        long result = cursor.getLong(0);

        // last point is the last point processed
        lastPoint = new Pair<>(readPoint(cursor), cursor.getLong(1));
        return result;
    }

    /**
     * Calculate the list of lap times for the targeted recording, if any.
     *
     * @return List of paired times; the first represents the time the lap started,
     * and the second represents the time it was completed.
     */
    public ArrayList<Pair<Long, Long>> calculate() {
        processTrack(0);
        return getLapTimes();
    }

    public void setListener(LapListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the recorded matches and lap times, so copy them before calling this.
     */
    public void close() {
        if(store != null) {
            store.close();
            store = null;
        }
        lapTimes.clear();
        startMatches.clear();
        endMatches.clear();
    }

    public int getCurrentLap() {
        return lapTimes.size() + 1;
    }

    public ArrayList<Crossing> getEndMatches() {
        return new ArrayList<>(endMatches);
    }

    /**
     * Returns a copy; changes to it do not affect the engine.
     */
    public ArrayList<Pair<Long, Long>> getLapTimes() {
        return new ArrayList<>(lapTimes);
    }

    public long getStartTime() {
        return startTime;
    }

    public ArrayList<Crossing> getStartMatches() {
        return new ArrayList<>(startMatches);
    }

    /**
     * Required before processTrack() or calculate(), which read rows from this store.
     */
    public LapCalculationEngine useStore() {
        store = new LocationDataStore(context);
        store.open();
        endReached = false;
        return this;
    }

    public boolean isInSegment() {
        return inSegment;
    }
}
