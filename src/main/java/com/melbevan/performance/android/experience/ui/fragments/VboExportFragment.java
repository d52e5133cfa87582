/*
 * Writes one recorded run's sensor data as gzip text with header, comments, units, column names
 * and data sections. exportVbo starts a task whose doInBackground loads the run and clears the
 * export directory. createFile then makes the file, and writeVbo writes the sections. Each data
 * row comes from one accelerometer record, and fillRow merges in any due record from every other
 * sensor cursor. The values array and the cursor positions are shared across rows, so a column
 * keeps its last value until its sensor yields a newer record. Result codes are 1 for written, 0
 * for cancelled, -2 for file creation failure and -3 for a write error.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GearDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GyroscopeDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GyroscopeDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.OutsideTempDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TirePressureData;
import com.melbevan.performance.android.experience.storage.TirePressureDataDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataHolder;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.ui.dialogs.ExportDialogFragment;
import com.melbevan.performance.android.experience.ui.utilities.ElapsedTimeFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Exports a stored run to a gzip-compressed VBO file on a background AsyncTask. When the
 * export finishes, an {@link ExportDialogFragment} is shown if the activity is started;
 * otherwise the pending dialog is remembered in the default shared preferences.
 * <p/>
 * Each data row is driven by the accelerometer cursor; the other sensor cursors are advanced
 * whenever their next record is not newer than the current accelerometer timestamp.
 */
public class VboExportFragment extends Fragment {

    /**
     * Uses the thread-pool executor, so this task does not wait behind other AsyncTasks on the
     * serial executor.
     */
    public static void exportVbo(long runId, MainActivity activity){
        new VboExportTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, runId);
    }

    /**
     * Takes the run id as input and returns an Integer result code.
     */
    private static class VboExportTask extends AsyncTask<Long, Void, Integer> {

        /**
         * Built from the first exported accelerometer timestamp in seconds. Every row's time
         * column is formatted against it.
         */
        private ElapsedTimeFormatter timeBase;
        private MainActivity       activity;
        /**
         * Cursors keyed by name, such as "accel_cursor". fillRow and skipToLocation advance them
         * in place, so their positions carry over from row to row.
         */
        private HashMap<String, Cursor> cursors;
        private SensorHub loader;
        private RunHolder session;
        /**
         * Timestamp of the newest accelerometer record written. A record older than this is
         * skipped.
         */
        private long lastTimestamp;
        /**
         * 27 columns, one per column name after "[header]", in the same order. Each column starts
         * as "0" and holds its last written value between rows.
         */
        private String[] values = {"0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0", "0", "0"};

        /**
         * The SensorHub made here is shut down in onCancelled or onPostExecute.
         */
        private VboExportTask(MainActivity a){
            this.activity = a;
            loader = new SensorHub(this.activity);
        }

        /**
         * Returns 0 if cancelled, -2 if createNewFile throws, and otherwise the result of
         * writeVbo.
         */
        private int createFile() {
            if (!isCancelled()) {
                File myDir = new File(Environment.getExternalStorageDirectory().getPath() +
                        activity.getString(R.string.csv_file_path));
                // mkdir creates only the last directory level of the path.
                if (!myDir.exists()) {
                    myDir.mkdir();
                }
                // The file name is the run title plus ".vbo.gz". An existing file is truncated
                // when the output stream opens it.
                File logFile = new File(myDir, session.getTitle() + ".vbo.gz");
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return -2;
                }
                return writeVbo(logFile);
            } else return 0;
        }

        /**
         * Returns 1 once the stream is closed, 0 if cancelled first, and -3 if anything in the try
         * block throws.
         */
        private int writeVbo(File logFile){
            if (!isCancelled()){
                try {
                    cursors = loader.getCursors(session.getRunId());
                    final GZIPOutputStream outputStream = new GZIPOutputStream(
                    new FileOutputStream(logFile));

                    // The first line is the created-at text, the formatted current time and
                    // "+0000".
                    String date = RunDbAdapter.timestampFormat
                            .format(new Date());
                    StringBuilder builder = new StringBuilder();
                    builder.append(activity.getString(R.string.file_created_at))
                            .append(" ")
                            .append(date)
                            .append(" ")
                            .append("+0000");

                    // getBytes() here uses the platform default charset; the header names below
                    // use ISO-8859-1.
                    byte[] createdAt = builder.toString().getBytes();

                    outputStream.write(createdAt);
                    outputStream.write(System.lineSeparator().getBytes());
                    final String[] properties = {
                            "[header]",
                            activity.getString(R.string.csv_vbo_satellites),
                            activity.getString(R.string.time).toLowerCase(),
                            activity.getString(R.string.csv_vbo_latitude),
                            activity.getString(R.string.csv_vbo_longitude),
                            activity.getString(R.string.csv_vbo_velocity_kmh),
                            activity.getString(R.string.csv_vbo_heading),
                            activity.getString(R.string.csv_vbo_accel_x),
                            activity.getString(R.string.csv_vbo_accel_y),
                            activity.getString(R.string.csv_vbo_accel_z),
                            activity.getString(R.string.csv_vbo_acc_pedal),
                            activity.getString(R.string.csv_vbo_brake_pedal),
                            activity.getString(R.string.csv_vbo_angular_acc_x),
                            activity.getString(R.string.csv_vbo_angular_acc_y),
                            activity.getString(R.string.csv_vbo_angular_acc_z),
                            activity.getString(R.string.csv_vbo_rpm),
                            activity.getString(R.string.csv_vbo_gear),
                            activity.getString(R.string.csv_vbo_altitude),
                            activity.getString(R.string.csv_vbo_outside_temp),
                            activity.getString(R.string.csv_vbo_steering_wheel_angle),
                            activity.getString(R.string.csv_vbo_tire_pressure_fl),
                            activity.getString(R.string.csv_vbo_tire_pressure_fr),
                            activity.getString(R.string.csv_vbo_tire_pressure_rl),
                            activity.getString(R.string.csv_vbo_tire_pressure_rr),
                            activity.getString(R.string.csv_vbo_wheel_speed_fr),
                            activity.getString(R.string.csv_vbo_wheel_speed_fl),
                            activity.getString(R.string.csv_vbo_wheel_speed_rr),
                            activity.getString(R.string.csv_vbo_wheel_speed_rl)
                    };

                    // Writes "[header]" and then each column name, one per line.
                    for (int i = 0; i < properties.length; ++i){
                        outputStream.write(properties[i].getBytes("ISO-8859-1"));
                        outputStream.write(System.lineSeparator().getBytes());
                    }

                    // A blank line comes before each bracketed section; the comments and units
                    // sections stay empty.
                    outputStream.write(System.lineSeparator().getBytes());
                    outputStream.write("[comments]".getBytes());
                    outputStream.write(System.lineSeparator().getBytes());
                    outputStream.write(System.lineSeparator().getBytes());
                    outputStream.write("[units]".getBytes());
                    outputStream.write(System.lineSeparator().getBytes());
                    outputStream.write(System.lineSeparator().getBytes());
                    outputStream.write("[column names]".getBytes());
                    outputStream.write(System.lineSeparator().getBytes());
                    // Starts at 1 so the "[header]" label is left out of the column names.
                    for (int i = 1; i < properties.length; ++i){
                        outputStream.write(properties[i].getBytes());
                        outputStream.write(System.lineSeparator().getBytes());
                    }
                    outputStream.write(System.lineSeparator().getBytes());
                    outputStream.write("[data]".getBytes());
                    outputStream.write(System.lineSeparator().getBytes());

                    // Moves the accelerometer cursor to its first record not older than the
                    // location cursor's current record. Export starts from there.
                    skipToLocation();
                    final String[] data = values;
                    Cursor c = cursors.get("accel_cursor");
                    // Counts the records from the current position to the end. For example, 1000
                    // records at position 40 give 960 iterations.
                    int posMarker = c.getCount() - c.getPosition();
                    // Column 1 is read as the timestamp here. Starting from the current record
                    // makes the first >= check pass.
                    lastTimestamp = c.getLong(1);
                    timeBase = new ElapsedTimeFormatter(lastTimestamp / 1000);
                    // On a written row, fillRow advances the accelerometer cursor because its
                    // timestamp equals current_time. Either way, each iteration uses one record.
                    for (int i = 0; i < posMarker; ++i) {
                        if (isCancelled()) return 0;
                        // Records older than the last written timestamp are skipped
                        if (c.getLong(1) >= lastTimestamp) {
                            lastTimestamp = c.getLong(1);
                            fillRow(data, c);
                            StringBuilder buffer = new StringBuilder();
                            // Each value is followed by a space, so every data line ends in a
                            // trailing space.
                            for (String vboElement: data) {
                                buffer.append(vboElement).append((" "));
                            }
                            outputStream.write(buffer.toString().getBytes());
                            outputStream.write(System.lineSeparator().getBytes());
                        } else {
                            c.moveToNext();
                        }
                    }
                    // Closing writes the gzip trailer and closes the file stream.
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -3;
                }
            } else {
                return 0;
            }
            return 1;
        }

        /**
         * Writes the fixed columns, then checks each sensor cursor in turn. A cursor whose current
         * record is not newer than current_time gives that record and moves one step. So each
         * sensor adds at most one record per row. With speed at 0, 50 and 100 ms and accelerometer
         * at 0 and 100 ms, the rows take speed 0, then 50.
         */
        private String[] fillRow(String[] row, Cursor c){
            int ts_column = c.getColumnIndex("timestamp");
            long current_time = c.getLong(ts_column);
            row[0] = String.valueOf(5); // fixed satellite count
            // The time column is the elapsed time since the first exported record, with
            // milliseconds divided by 1000 before formatting.
            row[1] = String.valueOf(timeBase.formatElapsed(current_time / 1000));
            // Check if new location data is available & use it if it is
            Cursor cursor = cursors.get("location_cursor");
            // The empty and after-last checks come before getLong, so no row past the end is read.
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                LocationDataHolder location
                        = LocationDataStore.readHolder(cursor);
                // Degrees times 60, e.g. 52.5 gives 3150.0. The file counts north and west as
                // positive, so the longitude's sign is turned.
                row[2] = String.valueOf(location.getLatitude() * 60d);
                row[3] = String.valueOf(location.getLongitude() * -60d);
                // Altitude is stored times 100, so 12345 gives 123.45. The heading is stored times
                // 1000000, so 90500000 gives 90.5.
                row[16] = String.valueOf(location.getAltitudeE2() / 100d);
                row[5] = String.valueOf(location.getBearingE6() / 1000000d);
                cursor.moveToNext();
            }

            cursor = cursors.get("speed_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                SpeedDataHolder speed = SpeedDataDbAdapter
                        .fromCursor(cursor);
                // A zero speed leaves the previous speed in column 4. Otherwise tenths become
                // units, so 523 gives 52.3.
                if (speed.getSpeedKmphE1() != 0) {
                    row[4] = String.valueOf(speed.getSpeedKmphE1() / 10d);
                }
                cursor.moveToNext();
            }

            cursor = cursors.get("accel_cursor");
            // For the accelerometer, this test always passes for the row's own record, and the
            // moveToNext below advances the loop in writeVbo.
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                AccelerometerData accel = AccelerometerDataDao.fromCursor(cursor);
                row[6] = String.valueOf(accel.getAccelerationX());
                row[7] = String.valueOf(accel.getAccelerationY());
                row[8] = String.valueOf(accel.getAccelerationZ());
                cursor.moveToNext();
            }

            cursor = cursors.get("accel_pedal_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                row[9] = String.valueOf(AccelPedalDbAdapter.fromCursor(cursor).getAccelPedalPercent());
                cursor.moveToNext();
            }

            cursor = cursors.get("brake_pedal_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                row[10] = String.valueOf(BrakePedalDataDbAdapter.fromCursor(cursor).getBrakePedalPercent());
                cursor.moveToNext();
            }

            cursor = cursors.get("gyro_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                GyroscopeDataHolder gyro = GyroscopeDataDbAdapter.fromCursor(cursor);
                row[11] = String.valueOf(gyro.getRotationX());
                row[12] = String.valueOf(gyro.getRotationY());
                row[13] = String.valueOf(gyro.getRotationZ());
                cursor.moveToNext();
            }

            cursor = cursors.get("rpm_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                row[14] = String.valueOf(RpmDataStore.fromCursor(cursor).getRpm());
                cursor.moveToNext();
            }

            // The gear record is read but a fixed gear value is written
            cursor = cursors.get("gear_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                GearDataDbAdapter.fromCursor(cursor);
                row[15] = String.valueOf(0);
                cursor.moveToNext();
            }

            cursor = cursors.get("outside_temp_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                row[17] = String.valueOf(OutsideTempDataStore.fromCursor(cursor).getTemp());
                cursor.moveToNext();
            }

            cursor = cursors.get("steering_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                row[18] = String.valueOf(SteeringWheelDataDbAdapter.fromCursor(cursor).getSteeringWheelAngle());
                cursor.moveToNext();
            }

            cursor = cursors.get("tire_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                TirePressureData tires = TirePressureDataDbAdapter.fromCursor(cursor);
                // The tire columns follow the header order: front left, front right, rear left,
                // rear right.
                row[19] = String.valueOf(tires.getLeftFront());
                row[20] = String.valueOf(tires.getRightFront());
                row[21] = String.valueOf(tires.getLeftRear());
                row[22] = String.valueOf(tires.getRightRear());
                cursor.moveToNext();
            }

            cursor = cursors.get("wheel_cursor");
            if (cursor.getCount() > 0 && !cursor.isAfterLast() && cursor.getLong(1) <= current_time) {
                WheelDataHolder wheels = WheelDataDbAdapter.fromCursor(cursor);
                // The wheel columns follow the header order: front right, front left, rear right,
                // rear left.
                row[23] = String.valueOf(wheels.getWhlRotatCntFr());
                row[24] = String.valueOf(wheels.getWhlRotatCntFl());
                row[25] = String.valueOf(wheels.getWhlRotatCntRr());
                row[26] = String.valueOf(wheels.getWhlRotatCntRl());
                cursor.moveToNext();
            }
            return row;
        }

        // Skips accelerometer records that precede the current location record
        private void skipToLocation() {
            // Reads the location cursor's current row. Any exception here ends the export with -3
            // through the caller's catch.
            Cursor lCursor = cursors.get("location_cursor");
            int locationCol = lCursor.getColumnIndex("timestamp");
            long locationTime = lCursor.getLong(locationCol);
            Cursor cAccel = cursors.get("accel_cursor");
            int pos = 0;
            // Stops at the first record not older than the location time, or at the end. For
            // example, accelerometer times 0, 100 and 200 with location 150 stop on 200.
            while (pos < cAccel.getCount() && cAccel.getLong(1) < locationTime) {
                cAccel.moveToNext();
                ++pos;
            }
        }


        @Override
        protected Integer doInBackground(Long... params) {
            // The run holder gives the title used for the file name and the dialog.
            session = RunHolder
                    .fromCursor(loader.getLogCursor(params[0]));
            // The export directory is cleared before the new file is created.
            ExportDialogFragment.deleteExportDirectory();
            return createFile();
        }

        @Override
        protected void onCancelled(Integer result) {
            // Null checks let cancellation release the loader and notify without a null
            // dereference.
            if (loader != null) loader.shutdown();
            // The snackbar anchors to the content view, which exists even when no view has focus.
            if (activity != null) Snackbar.make(activity.findViewById(android.R.id.content), R.string.export_vbo_cancelled,
                    Snackbar.LENGTH_LONG).show();
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // When the activity is not started, the dialog kind and file name are stored under
            // "pref_csv_dialog" and "file_title" instead of showing the dialog. Only a written
            // file (result 1) leads to the dialog.
            if (result == null || result != 1) {
                // For each non-1 result, including cancel and error codes, only the loader is
                // released.
                loader.shutdown();
                return;
            }
            // A started activity shows the dialog at once; otherwise the dialog details are saved
            // to preferences.
            if (activity.isStarted()) {
                ExportDialogFragment.newInstance("vbo", session.getTitle() + ".vbo.gz").show
                        (activity.getSupportFragmentManager(), "dialog");
            } else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                        (activity).edit();
                editor.putString("pref_csv_dialog", "vbo");
                editor.putString("file_title", session.getTitle() + ".vbo.gz");
                editor.apply();
            }
            loader.shutdown();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts.
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.exporting_vbo, Snackbar.LENGTH_LONG)
                    .show();
        }
    }
}
