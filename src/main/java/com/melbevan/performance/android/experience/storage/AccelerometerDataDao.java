/*
 * Stores accelerometer samples in their own SQLite database, one row per sample tagged with a run
 * id, and reads them back per run. The superclass receives what SensorHub.buildInsertQuery
 * produces for the table and the five data columns, and both bind hooks fill positions 1 to 5 from
 * a telemetry Record. Reads use the inherited database handle: query returns all samples of a run,
 * findFirstByRun maps the earliest one to an AccelerometerData through fromCursor, and
 * summarizeRun returns the count and the per-axis averages. createOpenHelper supplies the helper
 * that creates the table and recreates it on a version change.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.Record;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class AccelerometerDataDao extends DbAdapter<AccelerometerDataDao, Record>
{
    /**
     * This order is the positional order used in bindValues and bindExtra (1 = run_id through 5 =
     * accelerationZ_e3). Reordering the names without changing the binds stores values in the
     * wrong columns.
     */
    private static final String[] dataColumns = new String[]{
            "run_id",
            "timestamp",
            "accelerationX_e3",
            "accelerationY_e3",
            "accelerationZ_e3"
    };
	/**
	 * _id followed by the five data columns, six names in all.
	 */
	private static final String[] projection = ArrayUtils.addAll(new String[]{
            "_id",
    }, dataColumns);

    /**
     * Clearing first ensures no value from the previous row survives. X, Y and Z come from the
     * Record's index, quantity and offset, unchanged.
     */
    @Override
    protected void bindValues(SQLiteStatement insert, long runId, Record record)
    {
        insert.clearBindings();
        insert.bindLong(1, runId);
        insert.bindLong(2, record.getTimestamp());
        insert.bindLong(3, record.getIndex());
        insert.bindLong(4, record.getQuantity());
        insert.bindLong(5, record.getOffset());
    }

    private static class AccelerometerDataHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "data_manager_accelerometer_data";
        private static final String DATABASE_TABLE = "accelerometer_data";
        private static final String KEY_ROWID = "_id";
        private static final String KEY_RUN_ID = "run_id";
        private static final String KEY_TIMESTAMP = "timestamp";
        private static final String KEY_ACCELERATION_X = "accelerationX_e3";
        private static final String KEY_ACCELERATION_Y = "accelerationY_e3";
        private static final String KEY_ACCELERATION_Z = "accelerationZ_e3";

        AccelerometerDataHelper(Context context) {
            // Schema version 2. Opening a database stored at a lower version runs onUpgrade below.
            super(context, DATABASE_NAME, null, 2);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			final String createTable = "create table " + DATABASE_TABLE + " ("
					+ KEY_ROWID + " integer primary key autoincrement, "
					+ KEY_RUN_ID + " INTEGER not null, "
					+ KEY_TIMESTAMP + " INTEGER not null, "
					+ KEY_ACCELERATION_X + " INTEGER not null, "
                    + KEY_ACCELERATION_Y + " INTEGER not null, "
                    + KEY_ACCELERATION_Z + " INTEGER not null"
                    + ");";
            db.execSQL(createTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any upgrade drops the table and recreates it empty, so the stored samples of every
			// run are lost.
			Log.w("AcclrmtrDataDbAdptr",
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
            final String dropTable = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
            db.execSQL(dropTable);
			onCreate(db);
		}
	}

	private final Context context;

    public AccelerometerDataDao(Context context) {
        // The insert text is built once, at construction, from the table name and dataColumns, and
        // is handed to the superclass.
        super(SensorHub.buildInsertQuery("accelerometer_data", dataColumns));
		this.context = context;
	}

    /**
     * Reads columns by position: 0 is _id, 1 is timestamp, and 2 to 4 are X, Y and Z. This matches
     * the column arrays in query and findFirstByRun. The cursor must already be on a row. The id
     * is autoboxed, so setAll always stores it.
     */
    public static AccelerometerData fromCursor(Cursor cursor)
    {
        return new AccelerometerData(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
    }

    /**
     * Calls the superclass first, then clears all bindings and rebinds them. Position 1 gets
     * chunkId. Positions 3 to 5 get index, offset and quantity, each multiplied by -1; for
     * example, index 120 binds -120.
     */
    @Override
    protected void bindExtra(SQLiteStatement update, long chunkId, Record record)
    {
        super.bindExtra(update, chunkId, record);
        update.clearBindings();
        update.bindLong(1, chunkId);
        update.bindLong(2, record.getTimestamp());
        update.bindLong(3, record.getIndex() * -1);
        update.bindLong(4, record.getOffset() * -1);
        update.bindLong(5, record.getQuantity() * -1);
    }

	@Override
	public Cursor query(long id) {
		final String[] columns = new String[]{
                "_id",
                "timestamp",
                "accelerationX_e3",
                "accelerationY_e3",
                "accelerationZ_e3"
        };
		final String query = "run_id=" + id;
		// A distinct query with no ordering. The returned cursor is not moved to its first row,
		// and the caller owns it and must close it.
		return database.query(true, AccelerometerDataHelper.DATABASE_TABLE, columns, query, null, null, null, null, null);
	}

	public boolean deleteByRun(long runId) {
        final String where = "run_id=" + runId;
		// True when at least one row of the run was deleted; an unknown run id gives false.
		return database.delete(AccelerometerDataHelper.DATABASE_TABLE, where, null) > 0;
	}

    @Override
    protected SQLiteOpenHelper createOpenHelper()
    {
        return new AccelerometerDataHelper(context);
    }

    public AccelerometerData findFirstByRun(long runId)
    {
        final String[] columns = new String[]{
                "_id",
                "timestamp",
                "accelerationX_e3",
                "accelerationY_e3",
                "accelerationZ_e3"
        };
        // Sorting by timestamp ascending with a limit of 1 returns only the earliest sample of the
        // run.
        Cursor firstRecordCursor = database.query(true, AccelerometerDataHelper.DATABASE_TABLE, columns, "run_id=" + runId, null, null, null, "timestamp ASC", "1");
        AccelerometerData returnValue = null;
        try
        {
            // An empty cursor leaves returnValue null. The finally block closes the cursor on
            // every path.
            if (firstRecordCursor.getCount() > 0)
            {
                firstRecordCursor.moveToFirst();
                returnValue = fromCursor(firstRecordCursor);
            }
        }
        finally
        {
            firstRecordCursor.close();
        }
        return returnValue;
    }

    public Cursor summarizeRun(long runId)
    {
        Cursor returnValue;
        // Aggregates without GROUP BY always yield exactly one row. For a run with no samples,
        // COUNT is 0 and the three averages are SQL NULL.
        final String[] columnsPort = new String[]{
                "COUNT(*)",
                "AVG(accelerationX_e3)",
                "AVG(accelerationY_e3)",
                "AVG(accelerationZ_e3)"};
        final String where = "run_id=" + runId;
        returnValue = database.query(AccelerometerDataHelper.DATABASE_TABLE, columnsPort, where, null, null, null, null, null);
        // The cursor is positioned on that single row before it is returned. The caller reads
        // columns 0 to 3 and must close it.
        returnValue.moveToFirst();
        return returnValue;
    }

}
