/*
 * Keeps 23 adapters open for the hub's whole life and hands them out through getters, so a caller
 * works with the same open instances the hub later closes. The 21 sensor adapters also sit in one
 * array for the loops, while the run and lap adapters stay outside it, so the transaction loops
 * never touch those two tables. For an import, ProtoStreamReader.readBatches opens the
 * transactions, startAll must run before flushAll for the rows to be kept, and no adapter may be
 * used after shutdown.
 */
package com.melbevan.performance.android.experience.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.CoolantTempDataDbAdapter;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.EngineBoostDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineOilDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineTorqueDataDbAdapter;
import com.melbevan.performance.android.experience.storage.EngineVacuumDataDbAdapter;
import com.melbevan.performance.android.experience.storage.FuelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GearDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GyroscopeDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.OutsideTempDataStore;
import com.melbevan.performance.android.experience.storage.RearDifferentialOilTempStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelTorqueDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TirePressureDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TransmissionOilDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataDbAdapter;

import java.util.HashMap;

/**
 * Opens the run table, the lap table and the 21 sensor tables together. Deletes a run with all its
 * rows (writeAll), hands the exports their cursors and holds an import in one transaction per
 * table (startAll marks them good, flushAll ends them). shutdown closes everything.
 */
public class SensorHub {
    /**
     * Each sensor field holds what open() returned on a fresh adapter, so every table is open from
     * construction until shutdown.
     */
    private final AccelerometerDataDao accel;
    private final AccelPedalDbAdapter accelPedal;
    private final BrakePedalDataDbAdapter brakePedal;
    private final CoolantTempDataDbAdapter coolantTemp;
    private final EngineBoostDataDbAdapter engineBoost;
    private final EngineOilDataDbAdapter engineOil;
    private final EngineTorqueDataDbAdapter engineTorque;
    private final EngineVacuumDataDbAdapter engineVacuum;
    private final FuelDataDbAdapter fuel;
    private final GearDataDbAdapter gear;
    private final GyroscopeDataDbAdapter gyro;
    private final LocationDataStore location;
    private final OutsideTempDataStore outsideTemp;
    private final RearDifferentialOilTempStore rearDifferentialOil;
    private final RpmDataStore rpm;
    private final SpeedDataDbAdapter speed;
    private final SteeringWheelDataDbAdapter steering;
    private final SteeringWheelTorqueDataDbAdapter steeringTorque;
    private final TirePressureDataDbAdapter tire;
    private final TransmissionOilDbAdapter transmissionOil;
    private final WheelDataDbAdapter wheel;
    /**
     * Holds the sensor adapters only, in constructor order; startAll, flushAll and shutdown walk
     * it, while writeAll and getCursors name tables one by one, so a new sensor table has to be
     * added in each of these places.
     */
    private final DbAdapter[] adapters;
    /**
     * These two are left out of adapters, so the transaction loops never end a transaction on the
     * run or lap table; shutdown closes them on their own.
     */
    private final RunDbAdapter runs;
    private final LapDataDbAdapter laps;

    /**
     * Takes only a Context, which is used for every adapter; all 23 are open before the
     * constructor returns.
     */
    public SensorHub(Context context) {
        accel = new AccelerometerDataDao(context).open();
        accelPedal = new AccelPedalDbAdapter(context).open();
        brakePedal = new BrakePedalDataDbAdapter(context).open();
        coolantTemp = new CoolantTempDataDbAdapter(context).open();
        engineBoost = new EngineBoostDataDbAdapter(context).open();
        engineOil = new EngineOilDataDbAdapter(context).open();
        engineTorque = new EngineTorqueDataDbAdapter(context).open();
        engineVacuum = new EngineVacuumDataDbAdapter(context).open();
        fuel = new FuelDataDbAdapter(context).open();
        gear = new GearDataDbAdapter(context).open();
        gyro = new GyroscopeDataDbAdapter(context).open();
        location = new LocationDataStore(context).open();
        outsideTemp = new OutsideTempDataStore(context).open();
        rearDifferentialOil = new RearDifferentialOilTempStore(context).open();
        rpm = new RpmDataStore(context).open();
        speed = new SpeedDataDbAdapter(context).open();
        steering = new SteeringWheelDataDbAdapter(context).open();
        steeringTorque = new SteeringWheelTorqueDataDbAdapter(context).open();
        tire = new TirePressureDataDbAdapter(context).open();
        transmissionOil = new TransmissionOilDbAdapter(context).open();
        wheel = new WheelDataDbAdapter(context).open();
        // The order here is the order in which startAll, flushAll and shutdown visit the tables.
        adapters = new DbAdapter[]{accel, accelPedal, brakePedal, coolantTemp, engineBoost, engineOil,
                engineTorque, engineVacuum, fuel, gear, gyro, location, outsideTemp, rearDifferentialOil,
                rpm, speed, steering, steeringTorque, tire, transmissionOil, wheel};
        // Opened after the array is built and never added to it.
        runs = new RunDbAdapter(context).open();
        laps = new LapDataDbAdapter(context).open();
    }

    /**
     * "INSERT INTO table (c1,..,cn) VALUES (?,..,?)", the statement DbAdapter compiles for its
     * inserts; the binds follow the order of columns.
     */
    public static String buildInsertQuery(String table, String[] columns) {
        // Example: table "gear" with columns {"run_id","value"} gives "INSERT INTO gear
        // (run_id,value) VALUES (?,?)"; an empty columns array gives empty lists on both sides.
        String[] marks = new String[columns.length];
        // One "?" per column keeps the placeholder count equal to the column count, which the
        // binding order relies on.
        java.util.Arrays.fill(marks, "?");
        return "INSERT INTO " + table + " (" + TextUtils.join(",", columns) + ") VALUES ("
                + TextUtils.join(",", marks) + ")";
    }

    /**
     * Deletes the run: its video file, its row, its laps and every sensor row of it.
     */
    public void writeAll(long runId) {
        // The deletes are separate calls with no transaction opened here; if one throws, the
        // tables after it keep the run's rows.
        runs.deleteVideoFile(runId);
        runs.deleteRunRow(runId);
        laps.deleteByRun(runId);
        // The accelerometer and lap adapters use deleteByRun, and all other tables use
        // deleteByRunId.
        accel.deleteByRun(runId);
        accelPedal.deleteByRunId(runId);
        brakePedal.deleteByRunId(runId);
        coolantTemp.deleteByRunId(runId);
        engineBoost.deleteByRunId(runId);
        engineOil.deleteByRunId(runId);
        engineTorque.deleteByRunId(runId);
        engineVacuum.deleteByRunId(runId);
        fuel.deleteByRunId(runId);
        gear.deleteByRunId(runId);
        gyro.deleteByRunId(runId);
        location.deleteByRunId(runId);
        outsideTemp.deleteByRunId(runId);
        rearDifferentialOil.deleteByRunId(runId);
        rpm.deleteByRunId(runId);
        speed.deleteByRunId(runId);
        steering.deleteByRunId(runId);
        steeringTorque.deleteByRunId(runId);
        tire.deleteByRunId(runId);
        transmissionOil.deleteByRunId(runId);
        wheel.deleteByRunId(runId);
    }

    /**
     * The run's row without its image, on its first row.
     */
    public Cursor getLogCursor(long runId) {
        // This comes from the run table, not from the sensor adapters, and the caller closes it.
        return runs.queryRunByIdNoImage(runId);
    }

    /**
     * The exported channels of a run, each cursor on its first row.
     */
    public HashMap<String, Cursor> getCursors(long runId) {
        // Only 12 of the 21 sensor tables are included, under fixed keys; every cursor is opened
        // here and left open, so the caller must close each one.
        HashMap<String, Cursor> cursors = new HashMap<>();
        // A HashMap keeps no order, so the export must look cursors up by key rather than by
        // iteration.
        cursors.put("accel_cursor", accel.queryFirst(runId));
        cursors.put("accel_pedal_cursor", accelPedal.queryFirst(runId));
        cursors.put("brake_pedal_cursor", brakePedal.queryFirst(runId));
        cursors.put("gyro_cursor", gyro.queryFirst(runId));
        cursors.put("rpm_cursor", rpm.queryFirst(runId));
        cursors.put("gear_cursor", gear.queryFirst(runId));
        cursors.put("location_cursor", location.queryFirst(runId));
        cursors.put("outside_temp_cursor", outsideTemp.queryFirst(runId));
        cursors.put("speed_cursor", speed.queryFirst(runId));
        cursors.put("steering_cursor", steering.queryFirst(runId));
        cursors.put("tire_cursor", tire.queryFirst(runId));
        cursors.put("wheel_cursor", wheel.queryFirst(runId));
        return cursors;
    }

    /**
     * Marks every table's open transaction as good, so flushAll commits it.
     */
    public void startAll() {
        // Tables with no open transaction are skipped, so a table the import never wrote to is not
        // touched.
        for (DbAdapter adapter : adapters) {
            if (adapter.inTransaction()) {
                // This only marks the transaction; nothing is committed until flushAll ends it.
                adapter.setTransactionSuccessful();
            }
        }
    }

    /**
     * Ends every table's open transaction: committed after startAll, else rolled back.
     */
    public void flushAll() {
        // With no open transactions the loop does nothing, so calling it after an import that
        // wrote nothing has no effect.
        for (DbAdapter adapter : adapters) {
            if (adapter.inTransaction()) {
                adapter.endTransaction();
            }
        }
    }

    public void shutdown() {
        // Sensor adapters close first, then runs and laps; the fields are final and opened only in
        // the constructor, so a closed hub cannot be reopened and a new SensorHub is needed.
        for (DbAdapter adapter : adapters) {
            adapter.close();
        }
        runs.close();
        laps.close();
    }

    /**
     * Returns the hub's own run adapter, not a copy; closing it through this reference closes it
     * for the hub as well.
     */
    public RunDbAdapter getLogDatabase() {
        return runs;
    }

    /**
     * Each getter returns the field itself, so ownership stays with the hub and shutdown closes
     * every adapter handed out.
     */
    public AccelerometerDataDao getAccelAdapter() {
        return accel;
    }

    public AccelPedalDbAdapter getAccelPedalAdapter() {
        return accelPedal;
    }

    public BrakePedalDataDbAdapter getBrakePedalAdapter() {
        return brakePedal;
    }

    public CoolantTempDataDbAdapter getCoolantTempAdapter() {
        return coolantTemp;
    }

    public EngineBoostDataDbAdapter getEngineBoostAdapter() {
        return engineBoost;
    }

    public EngineOilDataDbAdapter getEngineOilAdapter() {
        return engineOil;
    }

    public EngineTorqueDataDbAdapter getEngineTorqueAdapter() {
        return engineTorque;
    }

    public EngineVacuumDataDbAdapter getEngineVacuumAdapter() {
        return engineVacuum;
    }

    public FuelDataDbAdapter getFuelAdapter() {
        return fuel;
    }

    public GearDataDbAdapter getGearAdapter() {
        return gear;
    }

    public GyroscopeDataDbAdapter getGyroAdapter() {
        return gyro;
    }

    public LocationDataStore getLocationAdapter() {
        return location;
    }

    public OutsideTempDataStore getOutsideTempAdapter() {
        return outsideTemp;
    }

    public RearDifferentialOilTempStore getRearDifferentialOilAdapter() {
        return rearDifferentialOil;
    }

    public RpmDataStore getRpmAdapter() {
        return rpm;
    }

    public SpeedDataDbAdapter getSpeedAdapter() {
        return speed;
    }

    public SteeringWheelDataDbAdapter getSteeringAdapter() {
        return steering;
    }

    public SteeringWheelTorqueDataDbAdapter getSteeringTorqueAdapter() {
        return steeringTorque;
    }

    public TirePressureDataDbAdapter getTireAdapter() {
        return tire;
    }

    public TransmissionOilDbAdapter getTransmissionOilAdapter() {
        return transmissionOil;
    }

    public WheelDataDbAdapter getWheelAdapter() {
        return wheel;
    }
}
