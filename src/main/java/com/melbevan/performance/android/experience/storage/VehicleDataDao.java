/*
 * Manages a separate SQLite database of vehicle profiles, one all-TEXT row per vehicle, with
 * insert, update, lookup and count. As in the user store, open must run before any other instance
 * method, because it creates the helper and the writable handle they use. The three bulk updaters
 * ask RunDbAdapter for the distinct vehicle ids found in runs and write one new value into every
 * vehicle with those ids. When there is more than one id, they build an IN list of placeholders
 * with makePlaceholders. buildValues skips null strings but always writes the imported-run flag.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;

public class VehicleDataDao
{
	/**
	 * Pattern with millisecond precision and a 24-hour hour field; a single public static
	 * formatter shared by every caller.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static class VehicleDataHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "data_manager_vehicle_data";
        private static final String DATABASE_TABLE = "vehicle_data";
        private static final String KEY_ROWID = "_id";
        private static final String KEY_NICKNAME = "nickname";
        private static final String KEY_VEHICLE_DESCRIPTION = "vehicle_description";
        private static final String KEY_VIN = "vin";
        private static final String KEY_PICTURE_LOCATION = "picture_location";
        private static final String KEY_TIRES = "tires";
        private static final String KEY_FUEL_LEVEL = "fuel_level";
        private static final String KEY_CAR_SETTING = "car_setting";
        private static final String KEY_CAMBER_CASTER_TOE = "camber_caster_toe";
        private static final String KEY_TIRE_PRESSURE = "tire_pressure";
        private static final String KEY_ODOMETER = "odometer";
        private static final String KEY_VEHICLE_MODE = "vehicle_mode";
        private static final String KEY_IS_IMPORTED_RUN = "is_imported_run";

        VehicleDataHelper(Context context){
            // Schema version 2. Opening an older database runs onUpgrade, which empties the table.
            super(context, DATABASE_NAME, null, 2);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column other than _id is TEXT, including is_imported_run. SQLite's TEXT
			// affinity stores the int flag from buildValues as text, so 1 is read back as the
			// string "1".
			db.execSQL("create table " + DATABASE_TABLE + " (" + KEY_ROWID
					+ " integer primary key autoincrement, " + KEY_NICKNAME
					+ " TEXT, " + KEY_VEHICLE_DESCRIPTION
					+ " TEXT, " + KEY_VIN
					+ " TEXT, " + KEY_PICTURE_LOCATION
					+ " TEXT, " + KEY_TIRES
					+ " TEXT, " + KEY_FUEL_LEVEL
					+ " TEXT, " + KEY_CAR_SETTING
					+ " TEXT, " + KEY_CAMBER_CASTER_TOE
					+ " TEXT, " + KEY_TIRE_PRESSURE
					+ " TEXT, " + KEY_ODOMETER
					+ " TEXT, " + KEY_VEHICLE_MODE
					+ " TEXT, " + KEY_IS_IMPORTED_RUN
					+ " TEXT " + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("VehicleDataDbAdapter",
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// Dropping and recreating the table loses every stored vehicle. Unlike the user store,
			// no seed row is inserted, so the table starts empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Null until open runs; every other instance method dereferences one of these fields.
	 */
	private VehicleDataHelper helper;
    private SQLiteDatabase database;
    private final Context context;

    /**
     * Only stores the context; no database is opened until open is called.
     */
    public VehicleDataDao(Context context) {
		this.context = context;
	}

    /**
     * Static, so it can write through any handle. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public static long insertVehicle(SQLiteDatabase db, String nickname, String vehicleDescription, String vin, String pictureLocation, String tires, String fuelLevel, String carSetting, String camberCasterToe, String tirePressure, String odometer, String vehicleMode, int isImportedRun)
    {
        final ContentValues values = buildValues(
                nickname,
                vehicleDescription,
                vin,
                pictureLocation,
                tires,
                fuelLevel,
                carSetting,
                camberCasterToe,
                tirePressure,
                odometer,
                vehicleMode,
                isImportedRun);
        return db.insert("vehicle_data", null, values);
    }

    /**
     * Null strings are left out, so an update keeps their stored values. is_imported_run has no
     * null case and is written on every insert and update; for example, passing 0 to updateVehicle
     * overwrites a stored 1.
     */
    private static ContentValues buildValues(String nickname, String vehicle_description, String vin, String picture_location, String tires, String fuel_level, String car_setting, String camber_caster_toe, String tire_presssure, String odometer, String vehicle_mode, int is_imported_run) {
        ContentValues initialValues = new ContentValues();
        if (null != nickname) {
            initialValues.put(VehicleDataHelper.KEY_NICKNAME, nickname);
        }
        if (null != vehicle_description) {
            initialValues.put(VehicleDataHelper.KEY_VEHICLE_DESCRIPTION, vehicle_description);
        }
        if (null != vin) {
            initialValues.put(VehicleDataHelper.KEY_VIN, vin);
        }
        if (null != picture_location) {
            initialValues.put(VehicleDataHelper.KEY_PICTURE_LOCATION, picture_location);
        }
        if (null != tires) {
            initialValues.put(VehicleDataHelper.KEY_TIRES, tires);
        }
        if (null != fuel_level) {
            initialValues.put(VehicleDataHelper.KEY_FUEL_LEVEL, fuel_level);
        }
        if (null != car_setting) {
            initialValues.put(VehicleDataHelper.KEY_CAR_SETTING, car_setting);
        }
        if (null != camber_caster_toe) {
            initialValues.put(VehicleDataHelper.KEY_CAMBER_CASTER_TOE, camber_caster_toe);
        }
        if (null != tire_presssure) {
            initialValues.put(VehicleDataHelper.KEY_TIRE_PRESSURE, tire_presssure);
        }
        if (null != odometer) {
            initialValues.put(VehicleDataHelper.KEY_ODOMETER, odometer);
        }
        if (null != vehicle_mode) {
            initialValues.put(VehicleDataHelper.KEY_VEHICLE_MODE, vehicle_mode);
        }

        // Written unconditionally, so the values built here are never empty.
        initialValues.put(VehicleDataHelper.KEY_IS_IMPORTED_RUN, is_imported_run);

        return initialValues;
    }

	public long updateVehicle(long id, String nickname,
			String vehicle_description, String vin, String picture_location,
			String tires, String fuel_level, String car_setting,
			String camber_caster_toe, String tire_presssure, String odometer, String vehicleMode, int isImportedRun) {
        final ContentValues values = buildValues(
				nickname,
				vehicle_description,
				vin,
				picture_location,
				tires,
				fuel_level,
				car_setting,
				camber_caster_toe,
				tire_presssure,
				odometer,
                vehicleMode,
                isImportedRun);
        // The bound _id limits the update to at most one row, and an unknown id returns 0.
        return database.update("vehicle_data", values, "_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * @return long number of updated rows
	 */
	public long updateNickname(String newNickname, Context context)
	{
        // The context parameter, not the field, opens the RunDbAdapter. The new nickname goes to
        // every vehicle id found among runs, not to one chosen vehicle.
        final ContentValues values = new ContentValues();
		values.put(VehicleDataHelper.KEY_NICKNAME, newNickname);

        final RunDbAdapter runDbAdapter = new RunDbAdapter(context);
		runDbAdapter.open();
		// Each row carries a vehicle_id column. It is read as an int and turned into a string so
		// it can serve as a bind argument.
		final Cursor distinctVehicleIds = runDbAdapter.getDistinctVehicleIds();
		final String[] arrVehicleId = new String[distinctVehicleIds.getCount()];
		for (int i = 0; i < arrVehicleId.length; i++)
        {
			distinctVehicleIds.moveToPosition(i);
			arrVehicleId[i] = String.valueOf(distinctVehicleIds.getInt(distinctVehicleIds.getColumnIndex("vehicle_id")));
		}
        int updateCount = 0;
        // With three ids the condition becomes _id IN (?,?,?). With exactly one id the plain _id=?
        // form is used instead. Both forms bind the ids in array order.
        if(arrVehicleId.length > 1)
        {
            final String where = VehicleDataHelper.KEY_ROWID + " IN (" + makePlaceholders(arrVehicleId.length) + ")";
            // every vehicle referenced by a run gets the new "nickname"
            updateCount = database.update(VehicleDataHelper.DATABASE_TABLE, values, where, arrVehicleId);
        }
        else
        {
            final String where = VehicleDataHelper.KEY_ROWID + "=?";
            // every vehicle referenced by a run gets the new "nickname"
            updateCount = database.update(VehicleDataHelper.DATABASE_TABLE, values, where, arrVehicleId);
        }
        // The cursor is closed before the adapter that produced it.
        distinctVehicleIds.close();
        runDbAdapter.close();
        return updateCount;
	}

	public Cursor findVehicle(long id) {
		final String[] columns = new String[] { VehicleDataHelper.KEY_ROWID,
				VehicleDataHelper.KEY_NICKNAME, VehicleDataHelper.KEY_VEHICLE_DESCRIPTION,
				VehicleDataHelper.KEY_VIN, VehicleDataHelper.KEY_PICTURE_LOCATION,
				VehicleDataHelper.KEY_TIRES, VehicleDataHelper.KEY_FUEL_LEVEL,
				VehicleDataHelper.KEY_CAR_SETTING, VehicleDataHelper.KEY_CAMBER_CASTER_TOE,
				VehicleDataHelper.KEY_TIRE_PRESSURE, VehicleDataHelper.KEY_ODOMETER,
                VehicleDataHelper.KEY_VEHICLE_MODE, VehicleDataHelper.KEY_IS_IMPORTED_RUN};
		// Distinct lookup by a bound id over all thirteen columns. The cursor is moved to its
		// first row, or left empty when nothing matches, and the caller must close it.
		final Cursor c = database.query(true, VehicleDataHelper.DATABASE_TABLE, columns, VehicleDataHelper.KEY_ROWID + "=?",
				new String[] {String.valueOf(id)}, null, null, null, null);

		if (null != c) {
			c.moveToFirst();
		}
		return c;
	}

    /**
     * Builds a comma-separated list of len question marks for an IN clause. For example, len 3
     * gives ?,?,? in a builder sized 3 * 2 - 1 = 5 characters. A len below 1 throws a
     * RuntimeException.
     */
    String makePlaceholders(int len)
    {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    public void close() {
        // Fails with a null helper if open was never called.
        helper.close();
	}

	/**
	 * @return long number of updated rows
	 */
	public long updatePictureLocation(String pictureLocation, Context context) {
        // Collects the vehicle ids the same way updateNickname does, but adds a picture_location
        // condition. Rows that fail that condition are not changed and are not counted, so the
        // returned count can be lower than the number of ids.
        final ContentValues values = new ContentValues();
		values.put(VehicleDataHelper.KEY_PICTURE_LOCATION, pictureLocation);

        final RunDbAdapter runDbAdapter = new RunDbAdapter(context);
		runDbAdapter.open();
		final Cursor distinctVehicleIds = runDbAdapter.getDistinctVehicleIds();
		final String[] arrVehicleId = new String[distinctVehicleIds.getCount()];
		for (int i = 0; i < arrVehicleId.length; i++) {
			distinctVehicleIds.moveToPosition(i);
			arrVehicleId[i] = String.valueOf(distinctVehicleIds.getInt(distinctVehicleIds.getColumnIndex("vehicle_id")));
		}
        int updateCount = 0;
		// The choice between the IN list and _id=? works as in updateNickname. In both forms the
		// picture condition is appended after the id condition and needs no bind argument.
		if(arrVehicleId.length > 1)
        {
			// every vehicle referenced by a run gets the new "picture_location"
			updateCount = database.update(VehicleDataHelper.DATABASE_TABLE, values,
					VehicleDataHelper.KEY_ROWID + " IN (" + makePlaceholders(arrVehicleId.length) + ")" +
                    // to make sure we do not overwrite an existing picture
                    " AND "+ VehicleDataHelper.KEY_PICTURE_LOCATION + " = \"\" ",
                    arrVehicleId);
        }
        else
        {
			// every vehicle referenced by a run gets the new "picture_location"
			updateCount = database.update(VehicleDataHelper.DATABASE_TABLE, values,
					VehicleDataHelper.KEY_ROWID + "=?" +
                    // to make sure we do not overwrite an existing picture
                    " AND "+ VehicleDataHelper.KEY_PICTURE_LOCATION + " = \"\" ",
                    arrVehicleId);
        }
        distinctVehicleIds.close();
        runDbAdapter.close();
        return updateCount;
	}

	/**
     * return id of inserted row or -1 on error
     */
    public long insertVehicle(String nickname, String vehicleDescription, String vin, String pictureLocation, String tires, String fuelLevel, String carSetting, String camberCasterToe, String tirePressure, String odometer, String vehicleMode, int isImportedRun)
    {
        // Delegates, passing this store's open handle.
        return insertVehicle(database, nickname, vehicleDescription, vin, pictureLocation, tires, fuelLevel, carSetting, camberCasterToe, tirePressure, odometer, vehicleMode, isImportedRun);
    }

	public Cursor queryAll() {
		final String[] columns = new String[] { VehicleDataHelper.KEY_ROWID,
				VehicleDataHelper.KEY_NICKNAME, VehicleDataHelper.KEY_VEHICLE_DESCRIPTION,
				VehicleDataHelper.KEY_VIN, VehicleDataHelper.KEY_PICTURE_LOCATION,
				VehicleDataHelper.KEY_TIRES, VehicleDataHelper.KEY_FUEL_LEVEL,
				VehicleDataHelper.KEY_CAR_SETTING, VehicleDataHelper.KEY_CAMBER_CASTER_TOE,
				VehicleDataHelper.KEY_TIRE_PRESSURE, VehicleDataHelper.KEY_ODOMETER,
                VehicleDataHelper.KEY_VEHICLE_MODE, VehicleDataHelper.KEY_IS_IMPORTED_RUN};
		// All vehicles in storage order, with the cursor already on the first row; it is empty
		// when the table is.
		final Cursor c = database.query(VehicleDataHelper.DATABASE_TABLE, columns, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * @return int number of stored vehicles
	 */
	public int count() {
		// Counts by fetching every _id and taking the cursor's row count. The finally block closes
		// the cursor even though the value is returned from inside the try.
		final String[] columns = new String[] { VehicleDataHelper.KEY_ROWID };
		Cursor c = database.query(VehicleDataHelper.DATABASE_TABLE, columns, null, null, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * @return long number of updated rows
	 */
	public long updateVin(String vin, Context context) {
        // Writes one vin into every vehicle referenced by a run, following the same flow as
        // updateNickname.
        final ContentValues values = new ContentValues();
		values.put(VehicleDataHelper.KEY_VIN, vin);

        final RunDbAdapter runDbAdapter = new RunDbAdapter(context);
		runDbAdapter.open();
		final Cursor distinctVehicleIds = runDbAdapter.getDistinctVehicleIds();
		final String[] arrVehicleId = new String[distinctVehicleIds.getCount()];
		for (int i = 0; i < arrVehicleId.length; i++) {
			distinctVehicleIds.moveToPosition(i);
			arrVehicleId[i] = String.valueOf(distinctVehicleIds.getInt(distinctVehicleIds.getColumnIndex("vehicle_id")));
		}
        int updateCount = 0;
        // More than one id uses the placeholder list from makePlaceholders; otherwise _id=? is
        // used with the single id.
        if(arrVehicleId.length > 1)
        {
            final String where = VehicleDataHelper.KEY_ROWID + " IN (" + makePlaceholders(arrVehicleId.length) + ")";
            // every vehicle referenced by a run gets the new "vin"
            updateCount = database.update(VehicleDataHelper.DATABASE_TABLE, values, where, arrVehicleId);
        }
        else
        {
            final String where = VehicleDataHelper.KEY_ROWID + "=?";
            // every vehicle referenced by a run gets the new "vin"
            updateCount = database.update(VehicleDataHelper.DATABASE_TABLE, values, where, arrVehicleId);
        }
        distinctVehicleIds.close();
        runDbAdapter.close();
        return updateCount;
	}

	public VehicleDataDao open() {
        // Each call builds a new helper and writable handle and returns this, so it can be
        // chained.
        helper = new VehicleDataHelper(context);
        database = helper.getWritableDatabase();
        return this;
	}
}
