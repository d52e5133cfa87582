/*
 * Exports one recorded run to a gzip-compressed CSV file on external storage in the background.
 * start hands the run id to a CsvExportTask. doInBackground loads the run record and calls
 * ExportDialogFragment.deleteExportDirectory. createOutputFile then makes the folder and file, and
 * writeCsv streams a header line, a units line and one data row per accelerometer record.
 * fillRowValues merges the other sensor cursors into each row, advancing each one at most one
 * record per row and keeping its last values in between. When the task ends, onPostExecute shows
 * the export dialog or saves its arguments to preferences, while onCancelled shows a notice
 * instead; both shut down the SensorHub.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;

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
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TirePressureData;
import com.melbevan.performance.android.experience.storage.TirePressureDataDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.WheelDataHolder;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.ui.dialogs.ExportDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

public class CsvExporter {

    /**
     * Runs the task on AsyncTask's shared thread pool instead of the default serial executor, so
     * an export does not wait behind other queued AsyncTasks; rId reaches doInBackground as
     * voids[0].
     */
    public static void start(long rId, MainActivity activity) {
        new CsvExporter.CsvExportTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rId);
    }

    /**
     * The Integer result is 1 when every row was written and the stream closed, and 0 when the
     * task was cancelled or any exception was caught while writing.
     */
    private static class CsvExportTask extends AsyncTask<Long, Void, Integer> {

        private MainActivity activity;
        /**
         * Created on the thread that builds the task. It supplies the run record and the
         * per-sensor cursors, and it is shut down in onPostExecute or onCancelled, whichever one
         * AsyncTask calls.
         */
        private SensorHub repository;

        /**
         * One slot per CSV column, 26 in all, in header order. The array is reused across rows, so
         * a sensor with no new record for a row keeps its previous values, and a sensor with no
         * record yet keeps the initial "0".
         */
        private String[] rowValues = {
                "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"
        };

        private CsvExportTask(MainActivity a) {
            activity = a;
            repository = new SensorHub(activity);
        }

        /**
         * Returns 0 without touching storage if the task is already cancelled. The folder is the
         * external storage root plus the csv_file_path string resource, and the file name is the
         * run title plus ".csv.gz", so a run titled "Lap 3" gives "Lap 3.csv.gz".
         */
        private int createOutputFile() {
            int exportStatus;
            if (!isCancelled()) {
                final String extStorage = Environment.getExternalStorageDirectory().getPath();
                final File folder = new File(extStorage + activity.getString(R.string.csv_file_path));
                if (!folder.exists()) {
                    // The result of mkdir is not checked; if the folder still does not exist,
                    // opening the stream in writeCsv throws and the status stays 0.
                    folder.mkdir();
                }

                final File exportFile = new File(folder, csvSource.getTitle() + ".csv.gz");
                try {
                    // If createNewFile throws, the error is only printed and writeCsv still runs;
                    // FileOutputStream then creates the file itself or fails there.
                    exportFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                exportStatus = writeCsv(exportFile);
            } else {
                exportStatus = 0;
            }
            return exportStatus;
        }

        private int writeCsv(File exportFile) {
            if (!isCancelled()) {
                int exportStatus = 0;
                try {
                    // fillRowValues looks up each sensor in this map by keys such as
                    // "accel_cursor". A key missing from the map surfaces as an exception inside
                    // this try, which leaves the status at 0.
                    cursors = repository.getCursors(csvSource.getRunId());

                    //Open the file, ready to be written too
                    GZIPOutputStream gzWriter = new GZIPOutputStream(new FileOutputStream(exportFile));

                    //Write the headers
                    String headers = activity.getString(R.string.csv_vbo_timestamp).concat(",") + activity.getString(R.string.csv_vbo_accel_x).concat(",") + activity.getString(R.string.csv_vbo_accel_y).concat(",")
                            + activity.getString(R.string.csv_vbo_accel_z).concat(",") + activity.getString(R.string.csv_vbo_acc_pedal).concat(",")
                            + activity.getString(R.string.csv_vbo_brake_pedal).concat(",") + activity.getString(R.string.csv_vbo_angular_acc_x).concat(",")
                            + activity.getString(R.string.csv_vbo_angular_acc_y).concat(",") + activity.getString(R.string.csv_vbo_angular_acc_z).concat(",")
                            + activity.getString(R.string.csv_vbo_rpm).concat(",") + activity.getString(R.string.csv_vbo_gear).concat(",")
                            + activity.getString(R.string.csv_vbo_latitude).concat(",") + activity.getString(R.string.csv_vbo_longitude).concat(",")
                            + activity.getString(R.string.csv_vbo_altitude).concat(",") + activity.getString(R.string.csv_vbo_bearing).concat(",")
                            + activity.getString(R.string.csv_vbo_outside_temp).concat(",") + activity.getString(R.string.csv_vbo_speed).concat(",")
                            + activity.getString(R.string.csv_vbo_steering_wheel_angle).concat(",") + activity.getString(R.string.csv_vbo_tire_pressure_fl).concat(",")
                            + activity.getString(R.string.csv_vbo_tire_pressure_fr).concat(",") + activity.getString(R.string.csv_vbo_tire_pressure_rl).concat(",")
                            + activity.getString(R.string.csv_vbo_tire_pressure_rr).concat(",") + activity.getString(R.string.csv_vbo_wheel_speed_fr).concat(",")
                            + activity.getString(R.string.csv_vbo_wheel_speed_fl).concat(",") + activity.getString(R.string.csv_vbo_wheel_speed_rr).concat(",")
                            + activity.getString(R.string.csv_vbo_wheel_speed_rl);
                    // The header and units lines are encoded as ISO-8859-1, while the line
                    // separators and data rows use the platform default charset.
                    gzWriter.write((headers).getBytes("ISO-8859-1"));
                    gzWriter.write(System.lineSeparator().getBytes());

                    //Write the units
                    String units = activity.getString(R.string.csv_vbo_microseconds).concat(",") + activity.getString(R.string.csv_vbo_milli_g).concat(",") + activity.getString(R.string.csv_vbo_milli_g).concat(",")
                            + activity.getString(R.string.csv_vbo_milli_g).concat(",") + activity.getString(R.string.csv_vbo_percent).concat(",") + activity.getString(R.string.csv_vbo_percent).concat(",")
                            + activity.getString(R.string.csv_vbo_degree_s).concat(",") + activity.getString(R.string.csv_vbo_degree_s).concat(",") + activity.getString(R.string.csv_vbo_degree_s).concat(",")
                            + activity.getString(R.string.csv_vbo_rpm).concat(",") + activity.getString(R.string.csv_vbo_gear_number).concat(",")
                            + activity.getString(R.string.csv_vbo_degrees).concat(",") + activity.getString(R.string.csv_vbo_degrees).concat(",") + activity.getString(R.string.csv_vbo_meters).concat(",") + activity.getString(R.string.csv_vbo_degrees).concat(",")
                            + activity.getString(R.string.csv_vbo_centigrage).concat(",") + activity.getString(R.string.csv_vbo_kmh).concat(",") + activity.getString(R.string.csv_vbo_degrees).concat(",")
                            + activity.getString(R.string.csv_vbo_pascals).concat(",") + activity.getString(R.string.csv_vbo_pascals).concat(",") + activity.getString(R.string.csv_vbo_pascals).concat(",") + activity.getString(R.string.csv_vbo_pascals).concat(",")
                            + activity.getString(R.string.csv_vbo_ticks).concat(",") + activity.getString(R.string.csv_vbo_ticks).concat(",") + activity.getString(R.string.csv_vbo_ticks).concat(",") + activity.getString(R.string.csv_vbo_ticks);
                    // The units line lists 26 units in the same column order as the headers, so
                    // each header and its unit share an index.
                    gzWriter.write((units).getBytes("ISO-8859-1"));
                    gzWriter.write(System.lineSeparator().getBytes());

                    // The accelerometer cursor sets the row count: 1,000 accelerometer records
                    // give 1,000 data rows, however many records the other sensors hold.
                    int accelCount = cursors.get("accel_cursor").getCount();
                    for (int i = 0; i < accelCount; i++) {
                        if (!isCancelled()) {
                            // fillRowValues updates the shared array in place and returns that
                            // same array.
                            rowValues = fillRowValues(rowValues);

                            // Every one of the 26 values is followed by a comma, so each data line
                            // ends with a comma after its last value, unlike the header and units
                            // lines.
                            String lineToWrite = "";
                            for (String val : rowValues) {
                                lineToWrite += val;
                                lineToWrite += ",";
                            }

                            gzWriter.write((lineToWrite).getBytes());
                            gzWriter.write(System.lineSeparator().getBytes());
                        } else {
                            // A cancel between rows returns 0 at once, and no further rows are
                            // written.
                            return exportStatus;
                        }
                    }
                    gzWriter.close();
                    // The status becomes 1 only after the last row and the close have both
                    // succeeded.
                    exportStatus = 1;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return exportStatus;
            } else {
                return 0;
            }
        }

        /**
         * Builds one row from each cursor's current position and advances the cursors. The
         * accelerometer cursor is read without a check, so it must be on a valid row; its
         * "timestamp" column becomes column 0 and the time limit for every other sensor. Each
         * other cursor writes its slots and advances only when it is non-empty, not past its end,
         * and its column 1 is no later than that timestamp. Otherwise its slots keep their old
         * values. At most one record per sensor is used per call.
         */
        private String[] fillRowValues(String[] recordValues) {
            Cursor mCursor;

            mCursor = cursors.get("accel_cursor");
            long timestamp = mCursor.getLong(mCursor.getColumnIndex("timestamp"));
            recordValues[0] = String.valueOf(timestamp);
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                AccelerometerData accelData = AccelerometerDataDao.fromCursor(mCursor);
                recordValues[1] = String.valueOf(accelData.getAccelerationX());
                recordValues[2] = String.valueOf(accelData.getAccelerationY());
                recordValues[3] = String.valueOf(accelData.getAccelerationZ());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("accel_pedal_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                recordValues[4] = String.valueOf(AccelPedalDbAdapter.fromCursor(mCursor).getAccelPedalPercent());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("brake_pedal_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                recordValues[5] = String.valueOf(BrakePedalDataDbAdapter.fromCursor(mCursor).getBrakePedalPercent());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("gyro_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                GyroscopeDataHolder gyroData = GyroscopeDataDbAdapter.fromCursor(mCursor);
                recordValues[6] = String.valueOf(gyroData.getRotationX());
                recordValues[7] = String.valueOf(gyroData.getRotationY());
                recordValues[8] = String.valueOf(gyroData.getRotationZ());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("rpm_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                recordValues[9] = String.valueOf(RpmDataStore.fromCursor(mCursor).getRpm());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("gear_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                recordValues[10] = String.valueOf(GearDataDbAdapter.fromCursor(mCursor).getGear());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("location_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                LocationDataHolder locationData = LocationDataStore.readHolder(mCursor);
                // Location arrives as scaled integers: latitude and longitude in units of 1e-7
                // degrees (377749000 becomes 37.7749), altitude in hundredths (12345 becomes
                // 123.45), and bearing in units of 1e-6.
                recordValues[11] = String.valueOf(locationData.getLatitudeE7() / 1E07);
                recordValues[12] = String.valueOf(locationData.getLongitudeE7() / 1E07);
                recordValues[13] = String.valueOf(locationData.getAltitudeE2() / 100.0);
                recordValues[14] = String.valueOf(locationData.getBearingE6() / 1E06);

                mCursor.moveToNext();
            }
            mCursor = cursors.get("outside_temp_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                recordValues[15] = String.valueOf(OutsideTempDataStore.fromCursor(mCursor).getTemp());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("speed_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                // Divides the E1-scaled speed by the integer literal 10; whether any fraction is
                // kept depends on the getter's return type.
                recordValues[16] = String.valueOf(SpeedDataDbAdapter.fromCursor(mCursor).getSpeedKmphE1() / 10);

                mCursor.moveToNext();
            }
            mCursor = cursors.get("steering_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                recordValues[17] = String.valueOf(SteeringWheelDataDbAdapter.fromCursor(mCursor).getSteeringWheelAngle());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("tire_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                TirePressureData tirePressureData = TirePressureDataDbAdapter.fromCursor(mCursor);
                // Tire pressures go in front-left, front-right, rear-left, rear-right order, while
                // wheel counts below go front-right, front-left, rear-right, rear-left; both
                // orders match the header line.
                recordValues[18] = String.valueOf(tirePressureData.getLeftFront());
                recordValues[19] = String.valueOf(tirePressureData.getRightFront());
                recordValues[20] = String.valueOf(tirePressureData.getLeftRear());
                recordValues[21] = String.valueOf(tirePressureData.getRightRear());

                mCursor.moveToNext();
            }
            mCursor = cursors.get("wheel_cursor");
            if (mCursor.getCount() > 0 && !mCursor.isAfterLast() && mCursor.getLong(1) <= timestamp) {
                WheelDataHolder wheelData = WheelDataDbAdapter.fromCursor(mCursor);
                recordValues[22] = String.valueOf(wheelData.getWhlRotatCntFr());
                recordValues[23] = String.valueOf(wheelData.getWhlRotatCntFl());
                recordValues[24] = String.valueOf(wheelData.getWhlRotatCntRr());
                recordValues[25] = String.valueOf(wheelData.getWhlRotatCntRl());

                mCursor.moveToNext();
            }
            return recordValues;
        }

        /**
         * Set in writeCsv and read by fillRowValues, both on the background thread.
         */
        private HashMap<String, Cursor> cursors;
        /**
         * Set in doInBackground from the run's log cursor; its title names the file in
         * createOutputFile and onPostExecute.
         */
        private RunHolder csvSource;

        @Override
        protected Integer doInBackground(Long... voids) {
            // voids[0] is the run id passed to start.
            csvSource = RunHolder.fromCursor(repository.getLogCursor(voids[0]));

            // Runs before createOutputFile, which creates the export folder again if it no longer
            // exists.
            ExportDialogFragment.deleteExportDirectory();

            return createOutputFile();
        }

        @Override
        protected void onCancelled(Integer result) {
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so this is
            // where the SensorHub is shut down on that path.
            if (repository != null) {
                repository.shutdown();
            }
            if (activity != null) {
                // Anchored to the content view: with no view focused (touch mode) there is no
                // focused view to anchor to. Duration 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(Objects.requireNonNull(activity.findViewById(android.R.id.content)), R.string.export_csv_cancelled, 0).show();
            }
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The status from doInBackground is not checked, so this also runs after a failed
            // export. If the activity is not started, the dialog's two arguments are saved in
            // default preferences under pref_csv_dialog and file_title instead of the dialog being
            // shown.
            if (activity.isStarted()) {
                ExportDialogFragment.newInstance("csv", csvSource.getTitle() + ".csv.gz").show(activity.getSupportFragmentManager(), "dialog");
            } else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putString("pref_csv_dialog", "csv");
                editor.putString("file_title", csvSource.getTitle() + ".csv.gz");
                editor.apply();
            }

            repository.shutdown();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground begins.
            Snackbar.make(Objects.requireNonNull(activity.findViewById(android.R.id.content)), R.string.exporting_csv, 0).show();
        }
    }
}
