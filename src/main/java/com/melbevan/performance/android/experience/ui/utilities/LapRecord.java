/*
 * Holds one lap's id, start time and duration as boxed values, each starting at -1 until it is
 * set. fromCursor fills a record from the current row of a database cursor.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.database.Cursor;

public class LapRecord{
    Integer lapId = -1;
    Long startTimeMicros = -1L;
    Long durationMicros = -1L;

    public LapRecord() {}

    public LapRecord(Integer lapId, Long startTimeMicros, Long durationMicros) {
        setLapId(lapId);
        setStartTimeMicros(startTimeMicros);
        setDurationMicros(durationMicros);
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first. A null cursor returns a record with all three fields at -1. A missing column leaves
     * only its own field at -1; for example, a row with only lap_id = 3 gives lapId 3 and -1 for
     * both times.
     */
    public static LapRecord fromCursor(Cursor c) {
        LapRecord result = new LapRecord();
        if(c == null) return result;
        int i;
        i = c.getColumnIndex("lap_id");
        if(i != -1) result.setLapId(c.getInt(i));
        i = c.getColumnIndex("start_time_micros");
        if(i != -1) result.setStartTimeMicros(c.getLong(i));
        i = c.getColumnIndex("duration_micros");
        if(i != -1) result.setDurationMicros(c.getLong(i));
        return result;
    }

    public Long getDurationMicros() {
        return durationMicros;
    }

    public void setLapId(Integer lapId) {
        this.lapId = lapId;
    }

    public void setDurationMicros(Long durationMicros) {
        this.durationMicros = durationMicros;
    }

    public Integer getLapId() {
        return lapId;
    }

    public void setStartTimeMicros(Long startTimeMicros) {
        this.startTimeMicros = startTimeMicros;
    }

    public Long getStartTimeMicros() {
        return startTimeMicros;
    }
}
