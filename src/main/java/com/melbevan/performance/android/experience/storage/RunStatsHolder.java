/*
 * Holds one row of the per-run stats table in memory. fromCursor builds a holder from the row a
 * cursor is positioned on, the setters and getters expose single fields, and toProto packs the
 * stats into a StatsRecord. Once fromCursor returns, the holder keeps only copied primitive values
 * and has no tie to the cursor. Instances are mutable, and a holder that was never loaded keeps
 * the constructor defaults.
 */
package com.melbevan.performance.android.experience.storage;

import android.database.Cursor;

import app.telemetry.StatsRecord;

/**
 * One stored row of per-run stats. Every int is passed to StatsRecord unchanged, with no unit
 * conversion.
 */
public class RunStatsHolder {
    /**
     * Row id, read from the required "_id" column. It is set on every loaded row, so -1 here means
     * no row was read.
     */
    private long mId;
    /**
     * Run id, read from "run_id" when that column is present. It stays -1 otherwise.
     */
    private long mRunId;
    /**
     * Read from "max_speed_e1" with getInt. It becomes the first positional StatsRecord value.
     */
    private int mMaxSpeed_e1;
    /**
     * This field and the ten drag fields after it are read from columns named like them without
     * the m prefix. In declaration order, they fill StatsRecord values two through eleven.
     */
    private int mDrag_0_60_mph_ms;
    private int mDrag_0_100_mph_ms;
    private int mDrag_0_200_mph_ms;
    private int mDrag_0_100_0_mph_ms;
    private int mDrag_1_4_mile_ms;
    private int mDrag_0_100_kph_ms;
    private int mDrag_0_200_kph_ms;
    private int mDrag_0_300_kph_ms;
    private int mDrag_0_200_0_kph_ms;
    private int mDrag_400_meters_ms;
    /**
     * The only stat held as a long and read with getLong. It becomes the StatsRecord timestamp
     * instead of a numbered value.
     */
    private long mDrag_start_time;

    /**
     * An id and run id of -1 mark a holder that was not loaded from a row. Zero stats remain for
     * any column that fromCursor does not find.
     */
    public RunStatsHolder() {
        mId = -1;
        mRunId = -1;
        mMaxSpeed_e1 = 0;
        mDrag_0_60_mph_ms = 0;
        mDrag_0_100_mph_ms = 0;
        mDrag_0_200_mph_ms = 0;
        mDrag_0_100_0_mph_ms = 0;
        mDrag_1_4_mile_ms = 0;
        mDrag_0_100_kph_ms = 0;
        mDrag_0_200_kph_ms = 0;
        mDrag_0_300_kph_ms = 0;
        mDrag_0_200_0_kph_ms = 0;
        mDrag_400_meters_ms = 0;
        mDrag_start_time = 0;
    }

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first. A null or empty cursor returns the default holder.
     */
    public static RunStatsHolder fromCursor(Cursor cursor) {
        RunStatsHolder p = new RunStatsHolder();
        // Only emptiness is tested here. The current position is taken as valid, as the
        // precondition above requires.
        if (cursor != null && cursor.getCount() != 0) {
            // "_id" is required, and getColumnIndexOrThrow throws IllegalArgumentException when it
            // is absent. Every other column below is optional and keeps its default when
            // getColumnIndex returns -1.
            p.setId(cursor.getLong(
                    cursor.getColumnIndexOrThrow("_id")));
            // A present column overwrites the default. For example, a row with _id 3 and run_id 7
            // gives mId 3 and mRunId 7, while a projection without run_id leaves mRunId at -1.
            int index = cursor.getColumnIndex("run_id");
            if (index != -1) {
                p.setRunId(cursor.getLong(index));
            }
            // Each optional column follows one pattern: look up its index, reuse the index
            // variable, and call the setter only when the index is not -1. A partial projection
            // therefore yields a holder with zeros for the missing stats.
            index = cursor.getColumnIndex("max_speed_e1");
            if (index != -1) {
                p.setMaxSpeedE1(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_60_mph_ms");
            if (index != -1) {
                p.setDrag0To60MphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_100_mph_ms");
            if (index != -1) {
                p.setDrag0To100MphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_200_mph_ms");
            if (index != -1) {
                p.setDrag0To200MphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_100_0_mph_ms");
            if (index != -1) {
                p.setDrag0To100To0MphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_1_4_mile_ms");
            if (index != -1) {
                p.setDrag1To4MileMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_100_kph_ms");
            if (index != -1) {
                p.setDrag0To100KphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_200_kph_ms");
            if (index != -1) {
                p.setDrag0To200KphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_300_kph_ms");
            if (index != -1) {
                p.setDrag0To300KphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_0_200_0_kph_ms");
            if (index != -1) {
                p.setDrag0To200To0KphMs(cursor.getInt(index));
            }
            index = cursor.getColumnIndex("drag_400_meters_ms");
            if (index != -1) {
                p.setDrag400MetersMs(cursor.getInt(index));
            }
            // The start time is read with getLong to match its long field, unlike the getInt reads
            // used for the other stats.
            index = cursor.getColumnIndex("drag_start_time");
            if (index != -1) {
                p.setDragStartTime(cursor.getLong(index));
            }
        }
        // Returned even when nothing was read. An empty cursor and a row of all-zero stats differ
        // only in mId, which every loaded row sets from _id.
        return p;
    }

    public int getDrag0To100To0MphMs() {
        return mDrag_0_100_0_mph_ms;
    }

    public void setDrag0To100To0MphMs(int drag_0_100_0_mph_ms) {
        this.mDrag_0_100_0_mph_ms = drag_0_100_0_mph_ms;
    }

    /**
     * Like setId, setRunId and setMaxSpeedE1, this setter has no getter in this class. The start
     * time is read back only through toProto and toString, and the ids only through toString.
     */
    public void setDragStartTime(long drag_start_time) {
        this.mDrag_start_time = drag_start_time;
    }

    public int getDrag0To100KphMs() {
        return mDrag_0_100_kph_ms;
    }

    public void setDrag0To100KphMs(int drag_0_100_kph_ms) {
        this.mDrag_0_100_kph_ms = drag_0_100_kph_ms;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getDrag0To100MphMs() {
        return mDrag_0_100_mph_ms;
    }

    public void setDrag0To100MphMs(int drag_0_100_mph_ms) {
        this.mDrag_0_100_mph_ms = drag_0_100_mph_ms;
    }

    public void setRunId(long runId) {
        this.mRunId = runId;
    }

    public int getDrag0To200To0KphMs() {
        return mDrag_0_200_0_kph_ms;
    }

    public void setDrag0To200To0KphMs(int drag_0_200_0_kph_ms) {
        this.mDrag_0_200_0_kph_ms = drag_0_200_0_kph_ms;
    }

    public int getDrag0To200KphMs() {
        return mDrag_0_200_kph_ms;
    }

    public void setDrag0To200KphMs(int drag_0_200_kph_ms) {
        this.mDrag_0_200_kph_ms = drag_0_200_kph_ms;
    }

    public int getDrag0To200MphMs() {
        return mDrag_0_200_mph_ms;
    }

    public void setDrag0To200MphMs(int drag_0_200_mph_ms) {
        this.mDrag_0_200_mph_ms = drag_0_200_mph_ms;
    }

    public int getDrag0To300KphMs() {
        return mDrag_0_300_kph_ms;
    }

    public void setDrag0To300KphMs(int drag_0_300_kph_ms) {
        this.mDrag_0_300_kph_ms = drag_0_300_kph_ms;
    }

    public int getDrag0To60MphMs() {
        return mDrag_0_60_mph_ms;
    }

    public void setDrag0To60MphMs(int drag_0_60_mph_ms) {
        this.mDrag_0_60_mph_ms = drag_0_60_mph_ms;
    }

    public int getDrag1To4MileMs() {
        return mDrag_1_4_mile_ms;
    }

    public void setDrag1To4MileMs(int drag_1_4_mile_ms) {
        this.mDrag_1_4_mile_ms = drag_1_4_mile_ms;
    }

    public int getDrag400MetersMs() {
        return mDrag_400_meters_ms;
    }

    public void setDrag400MetersMs(int drag_400_meters_ms) {
        this.mDrag_400_meters_ms = drag_400_meters_ms;
    }

    /**
     * StatsRecord fields are positional. First is max speed, second to eleventh are the drag
     * fields in declaration order, and the start time goes to the timestamp. Reordering these
     * calls changes what a reader finds at each position.
     */
    public StatsRecord toProto() {
        // A new builder is made on each call, so repeated calls give independent records that
        // reflect the fields at call time.
        StatsRecord.StatsRecordBuilder builder = StatsRecord.newBuilder();
        // For example, a holder with mMaxSpeed_e1 1234 and mDrag_0_60_mph_ms 4100 yields a first
        // value of 1234 and a second value of 4100, copied without scaling.
        builder.setFirstValue(mMaxSpeed_e1);
        builder.setSecondValue(mDrag_0_60_mph_ms);
        builder.setThirdValue(mDrag_0_100_mph_ms);
        builder.setFourthValue(mDrag_0_200_mph_ms);
        builder.setFifthValue(mDrag_0_100_0_mph_ms);
        builder.setSixthValue(mDrag_1_4_mile_ms);
        builder.setSeventhValue(mDrag_0_100_kph_ms);
        builder.setEighthValue(mDrag_0_200_kph_ms);
        builder.setNinthValue(mDrag_0_300_kph_ms);
        builder.setTenthValue(mDrag_0_200_0_kph_ms);
        builder.setEleventhValue(mDrag_400_meters_ms);
        // mId and mRunId are not carried into the record.
        builder.setTimestamp(mDrag_start_time);
        return builder.build();
    }

    public void setMaxSpeedE1(int maxSpeed_e1) {
        this.mMaxSpeed_e1 = maxSpeed_e1;
    }

    @Override
    public String toString() {
        // The label reads RunHolder, not the class name, so a log search for RunStatsHolder will
        // not find these lines. Both ids appear here, though toProto leaves them out.
        return "RunHolder{" +
                "mId=" + mId +
                ", mRunId=" + mRunId +
                ", mMaxSpeed_e1=" + mMaxSpeed_e1 +
                ", mDrag_0_60_mph_ms=" + mDrag_0_60_mph_ms +
                ", mDrag_0_100_mph_ms=" + mDrag_0_100_mph_ms +
                ", mDrag_0_200_mph_ms=" + mDrag_0_200_mph_ms +
                ", mDrag_0_100_0_mph_ms=" + mDrag_0_100_0_mph_ms +
                ", mDrag_1_4_mile_ms=" + mDrag_1_4_mile_ms +
                ", mDrag_0_100_kph_ms=" + mDrag_0_100_kph_ms +
                ", mDrag_0_200_kph_ms=" + mDrag_0_200_kph_ms +
                ", mDrag_0_300_kph_ms=" + mDrag_0_300_kph_ms +
                ", mDrag_0_200_0_kph_ms=" + mDrag_0_200_0_kph_ms +
                ", mDrag_400_meters_ms=" + mDrag_400_meters_ms +
                ", mDrag_start_time=" + mDrag_start_time +
                '}';
    }
}
