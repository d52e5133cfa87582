/*
 * Holds one engine oil reading as a mutable id, timestamp, temperature and pressure. fromProto
 * fills a caller-supplied holder from a ReadingRecord, taking the temperature from its offset and
 * the pressure from its length. Every filling path ends in assign.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.ReadingRecord;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class EngineOilDataHolder implements CopyOnDemandHolder.Copyable<EngineOilDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<EngineOilDataHolder> {

    /**
     * Marks an unset id or timestamp
     */
    private static final long VALUE_NEGATIVE_ONE = -1l;

    /**
     * Id and timestamp start at -1 to read as unset, and the two readings start at 0.
     */
    private long mId = VALUE_NEGATIVE_ONE;
    private long mTimestamp = VALUE_NEGATIVE_ONE;
    private int mEngineOilTemp_C = 0;
    private int mPressure_Pa = 0;

    public EngineOilDataHolder() {

    }

    /**
     * Always sets the id to -1, so a reused holder drops its old id. A record with offset 90 and
     * length 250000 gives temperature 90 and pressure 250000.
     */
    public static EngineOilDataHolder fromProto(ReadingRecord r, EngineOilDataHolder holder) {
        holder.assign(VALUE_NEGATIVE_ONE, r.getTimestamp(), r.getOffset(), r.getLength());
        return holder;
    }

    public EngineOilDataHolder(final EngineOilDataHolder source) {
        copyFrom(source);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void copyFrom(final EngineOilDataHolder source) {

        assign(source.getId(), source.getTimestamp(), source.getEngineOilTempC(), source.getPressurePa());
    }

    /**
     * Only a null id leaves the id unchanged, and the other three fields are overwritten on each
     * call. copyFrom and the copy constructor pass a boxed long, so they always copy the id.
     */
    public void assign(Long id, long timestamp, int temp_c, int pressure_pa) {
        if (id != null) {
            setId(id);
        }

        setTimestamp(timestamp);
        setEngineOilTempC(temp_c);
        setPressurePa(pressure_pa);
    }

    public int getEngineOilTempC() {
        return mEngineOilTemp_C;
    }

    public void setEngineOilTempC(int temperatureC) {
        mEngineOilTemp_C = temperatureC;
    }

    public int getPressurePa() {
        return mPressure_Pa;
    }

    public void setPressurePa(int pressurePa) {
        mPressure_Pa = pressurePa;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public EngineOilDataHolder copy() {
        return new EngineOilDataHolder(this);
    }

    @Override
    public String toString() {
        return "EngineOilDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mEngineOilTemp_C=" + mEngineOilTemp_C +
                ", mEngineOilPressure_Pa=" + mPressure_Pa +
                '}';
    }
}
