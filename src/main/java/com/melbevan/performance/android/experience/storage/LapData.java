/*
 * Holds one lap of a run as plain values: its run, optional row and track ids, lap number, and
 * start time and duration in microseconds. Only the row and track ids can change after
 * construction.
 */
package com.melbevan.performance.android.experience.storage;

public class LapData {
    private long rowId;
    private long runId;
    // Track associated with this lap
    private long trackId;
    // Lap Number
    private int lap;
    // (Lap) Start Time (in microseconds)
    private long startTimeMicros;
    // Lap Duration (in microseconds)
    private long durationMicros;

    /**
     * A null pId or pTrackId skips the setter, so rowId or trackId keeps Java's default of 0, not
     * -1. For example, new LapData(null, 5, null, 2, 1000, 900) has rowId 0 and trackId 0.
     */
    public LapData(Long pId, long runId, Long pTrackId, int lap, long pTime, long duration) {
        if (null != pId) setRowId(pId);
        this.runId = runId;
        if (null != pTrackId) setTrackId(pTrackId);
        startTimeMicros = pTime;
        durationMicros = duration;
        this.lap = lap;
    }

    public long getDurationMicros() {
        return durationMicros;
    }

    public void setRowId(long pId) { rowId = pId; }

    public int getLap() {
        return lap;
    }

    /**
     * Sets the associated track.
     *
     * @param pTrackId Associated Track
     */
    public void setTrackId(long pTrackId) {
        trackId = pTrackId;
    }

    public long getRunId() {
        return runId;
    }

    public long getStartTimeMicros() {
        return startTimeMicros;
    }

    public long getTrackId() {
        return trackId;
    }

    @Override
    public String toString() {
        return "LapDataHolder{" +
                "mId=" + rowId +
                ", mRunId=" + runId +
                ", mTrackId=" + trackId +
                ", mLap=" + lap +
                ", mStartTimeInMicros=" + startTimeMicros +
                ", mDurationInMicros=" + durationMicros +
                '}';
    }
}
