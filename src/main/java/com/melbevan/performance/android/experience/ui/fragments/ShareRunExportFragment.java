/*
 * Exports one run and reports the result in a popup. onCreate opens the run and track databases,
 * loads the run, shows a popup the user cannot cancel, and waits for a Firebase ID token. Once the
 * token arrives it starts ExportTask on the thread pool; with no signed-in user it shows the
 * failure instead. In the background, isRunInvalid decides whether an upload is needed. If it is,
 * exportRun builds the dump with writeRunDump, exports the track when needed, posts the run with
 * postRunToServer and stores the returned identifiers; if not, the stored short URL is returned.
 * Progress goes from the background methods through ExportTask.updateProgress to the popup.
 * onPostExecute then closes the databases and the sensor hub and shows the URL or the failure
 * text.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.FuelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GearDataDbAdapter;
import com.melbevan.performance.android.experience.storage.GyroscopeDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.OutsideTempDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.RunStatsHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TirePressureDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.storage.WheelDataDbAdapter;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.webdata.ResourceChecker;
import com.melbevan.performance.android.experience.webdata.RunRecord;
import com.melbevan.performance.android.experience.webdata.ServerAddress;
import com.melbevan.performance.android.experience.ui.utilities.ShareRunPopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.protobuf.CodedOutputStream;

import app.telemetry.ArchiveMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Headless fragment that exports one run. It writes a gzip dump of the run's sensor rows, uploads it
 * with the run metadata, stores the returned identifiers and shows the short URL or a failure in a
 * ShareRunPopup.
 */
public class ShareRunExportFragment extends Fragment {



    /**
     * Content type of the gzip dump part in the multipart upload built by postRunToServer.
     */
    private static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/x-gzip");



    public static String TAG = "ShrRnExprtTskFrgmnt";

    /**
     * Both adapters are opened in onCreate and closed in onPostExecute or showExportFailure;
     * exportRun also closes runsDatabase in its finally block.
     */
    private TrackMetadataDbAdapter trackDatabase;
    private RunDbAdapter runsDatabase;

    /**
     * Read in onCreate from the "arg_runId" argument that newInstance sets.
     */
    private long runId;
    /**
     * Loaded once in onCreate; exportRun dumps and uploads this copy, while isRunInvalid queries
     * the database again.
     */
    private RunHolder run;
    /**
     * Created in onCreate before the token request. Besides running the export, it relays progress
     * for exportRun and writeRunDump, and showExportFailure uses its showResult even when the task
     * never ran.
     */
    private ExportTask exportTask;



    private ShareRunPopup sharePopup;

    private boolean uploading = false;

    /**
     * Empty until the token listener in onCreate sets it. The task only starts after that, so
     * every server call made from the task uses the retrieved token.
     */
    private String fireToken = "";



    /**
     * The input is the run id, progress values run from 0 to 100, and the result string is either
     * a link or a failure message that showResult tells apart.
     */
    public class ExportTask extends AsyncTask<Long, Integer, String> {

        @Override
        protected String doInBackground(Long... params) {

            uploading = true;

            // isRunInvalid returns true when an upload is required. Otherwise progress jumps
            // straight to 100 and the short URL already stored in the database is returned without
            // any network upload.
            if (isRunInvalid(params[0])) {
                return exportRun(params[0]);
            } else {
                publishProgress(100);
                return RunHolder.fromCursor(runsDatabase.queryRunByIdNoImage(params[0])).getShortUrl();
            }

        }




        /**
         * publishProgress is protected, so this wrapper lets exportRun and writeRunDump, which run
         * on the background thread, report progress; the values then reach onProgressUpdate on the
         * UI thread.
         */
        public void updateProgress(int progress) {
            publishProgress(progress);
        }

        /**
         * A result without an https or fperf link is a failure message. The popup becomes
         * cancelable only here, once a result exists.
         */
        public void showResult (String shortUrl) {
            if (!shortUrl.contains("https://") && !shortUrl.contains("fperf://")){
                sharePopup.showFailure(shortUrl);
            } else {
                sharePopup.showSuccess(shortUrl);
            }
            sharePopup.setCancelable(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Only the first published value is used; each call from updateProgress publishes
            // exactly one value.
            sharePopup.updateProgress(values[0]);

        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            uploading = false;
            // The databases and the sensor hub were opened in onCreate for this single export, so
            // they are released once the task finishes.
            runsDatabase.close();
            trackDatabase.close();

            dataTables.shutdown();


            // onDestroy cancels the task; a cancelled export shows no result.
            if (! isCancelled()) {
                // Show the share popup now that the url is available
                showResult(result);

            }
        }

    }

    /**
     * Blocking network call, so it must run off the main thread. It opens its own track adapter to
     * look up the track's global identifier, then builds a multipart form with the token, the run
     * fields and the gzip file. Returns null on HTTP 401 or on any exception, such as a network
     * error or a body that cannot be parsed; otherwise it returns the decoded RunRecord.
     */
    public static RunRecord postRunToServer(RunHolder runHolder, File exportFile, Context context, String token) {

        // Push the dump file to the server
        TrackMetadataDbAdapter trackDatabase = new TrackMetadataDbAdapter(context);
        trackDatabase.open();
        // get the track associated with the run
        Cursor trackCursor = null;
        String trackGId = "";
        trackCursor = trackDatabase.querySummaryById(runHolder.getTrackId());
        // With no matching track row, an empty string is sent as run[track_id].
        if (trackCursor.getCount()>0) {
            trackGId = TrackMetadata.fromCursor(trackCursor).getGlobalIdentifier();
        }
        trackCursor.close();
        trackDatabase.close();

        // Make the API call
        RequestBody multipart = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("fireToken", token)
                .addFormDataPart("run[name]", runHolder.getTitle())
                .addFormDataPart("run[driver_id]", String.valueOf(runHolder.getDriverId()))
                .addFormDataPart("run[track_id]",  trackGId)
                .addFormDataPart("run[user_created_at]",  String.valueOf(runHolder.getDateTime()))
                .addFormDataPart("run[vehicle_id]",  String.valueOf(runHolder.getVehicleId()))
                .addFormDataPart("run[user_created_at]",  RunDbAdapter.isoTimestampFormat.format(runHolder.getDateTime()))
                .addFormDataPart("run[tires]", "tires")
                .addFormDataPart("run[temperature]", runHolder.getTemperature())
                .addFormDataPart("run[weather]", runHolder.getWeather())
                .addFormDataPart("run[latitude_e7]", String.valueOf(runHolder.getLatitudeE7()))
                .addFormDataPart("run[longitude_e7]", String.valueOf(runHolder.getLongitudeE7()))
                .addFormDataPart("run[device_name]", "")
                .addFormDataPart("run[video_path]", runHolder.getVideoPath())
                .addFormDataPart("run[track_name]", runHolder.getTrackName())
                .addFormDataPart("run[vehicle_settings]", "")
                .addFormDataPart("run[location]", runHolder.getLocation())
                .addFormDataPart("run[app_version]", "")
                .addFormDataPart("run[android_version]", "")
                .addFormDataPart("run[run_mode]", String.valueOf(runHolder.getRunMode()))
                .addFormDataPart("run[video_mode]", String.valueOf(runHolder.getVideoMode()))
                .addFormDataPart("run[app_build]", String.valueOf(1))
                .addFormDataPart("run[file_data]; filename=", exportFile.getName(),
                        RequestBody.create(GZIP_MEDIA_TYPE, exportFile))
                .build();
        Request request = new Request.Builder()
                .url(ServerAddress.of("https://api.example/runs/"))
                .post(multipart)
                .build();
        RunRecord runRecord;
        OkHttpClient client = new OkHttpClient();
        // execute() blocks until the response arrives; try-with-resources closes the response on
        // every path, including the early null return.
        try (okhttp3.Response response = client.newCall(request).execute()) {

            Log.v(TAG, "server response code: " + response.code());
            // A 401 is treated like any other failure, and the caller then shows the export-failed
            // message.
            if (response.code() == 401){
                return null;
            }
            // The body is decoded as JSON into RunRecord. Any exception here is caught below and
            // also yields null.
            runRecord = new Gson().fromJson(response.body().charStream(), RunRecord.class);
        } catch (Exception e) {
            Log.e(TAG, "Failed to post request and decode response...", e);
            return null;
        }
        return runRecord;
    }

    /**
     * The dump lives directly in the app-specific external files directory, under the given name.
     */
    private static File getExportFile(Context context, String fileName) {
        return new File(context.getExternalFilesDir(null), fileName);
    }

    /**
     * The run id travels in the fragment arguments, so onCreate can read it back after the
     * fragment is created.
     */
    public static ShareRunExportFragment newInstance(long runId) {
        ShareRunExportFragment fragment = new ShareRunExportFragment();
        Bundle args = new Bundle();
        args.putLong("arg_runId", runId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order of steps: write the dump, export the track if the run has one and it needs it, upload
     * the run, then store the global id, public URL, export time and short URL. Only a successful
     * upload with a non-empty id and at least one updated row returns the short URL. Track failure
     * returns the track-failed text. Every other path, including a null dump, an empty id, zero
     * updated rows or an exception, returns the run-failed text. The finally block deletes the
     * dump on every path.
     */
    private String exportRun(long runId) {

        File dumpRunFile = null;
        try {
            dumpRunFile = createDumpFile(run);
            // The dump is written before the track export, so a track failure still leaves a file
            // for the finally block to delete.
            if (run.getTrackId() > 0) {

                 // Export the track first if it needs an export
                if (ShareTrackExportFragment.isExportNeeded(getContext(), run.getTrackId(), fireToken)) {
                    String id = ShareTrackExportFragment.exportTrackToCloud(
                            getContext(), trackDatabase, run.getTrackId(), null, fireToken);
                    if (id == null || id.isEmpty()){
                        exportTask.updateProgress(100);
                        return getString(R.string.export_track_failed);
                    }
                }
            }
            // A null dump means writeRunDump failed, including runs with no location or no speed
            // rows; nothing is posted, and the run-failed text is returned.
            if (dumpRunFile != null){

                RunRecord runRecord = postRunToServer(run, dumpRunFile, getActivity(), fireToken);
                // A null record covers a 401, network errors and undecodable responses from
                // postRunToServer.
                if (runRecord == null) {
                    runsDatabase.close();
                    if (dumpRunFile != null){
                        dumpRunFile.delete();
                    }
                    exportTask.updateProgress(100);
                    return  getString(R.string.export_run_failed);
                }
                // An empty id is only logged and then falls through to the failure text. A
                // non-empty id is written into the local run row together with the public URL, the
                // current time as export time and the short URL.
                if (runRecord.id.isEmpty()) {
                    Log.e(TAG, "server response error");
                } else {
                    // Update local database with global identifiers
                    if (0 < runsDatabase.updateGlobalIdentifiers(runId, runRecord.id,
                            runRecord.public_url, RunDbAdapter.timestampFormat.format(new Date()),
                            runRecord.short_url)) {
                        // The only path that returns a link instead of a failure message.
                        exportTask.updateProgress(100);
                        return runRecord.short_url;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            runsDatabase.close();
            if (dumpRunFile != null){
                dumpRunFile.delete();
            }
        }
        // Fallback for every path that did not return above, so the popup always reaches 100.
        exportTask.updateProgress(100);
        return  getString(R.string.export_run_failed);
    }

    /**
     * Returns true when the run has to be uploaded again. That happens when it was edited after
     * its last export, when the global id, global URL or short URL is null or empty, or when
     * ResourceChecker reports the short link unavailable. Example: a run with all three values
     * set, a reachable link and track id 0 returns false, so the stored short URL is reused.
     */
    private boolean isRunInvalid(long runId){
        RunHolder tmpRun = RunHolder.fromCursor(runsDatabase.queryRunByIdNoImage(runId));
        // after() is strict, so an edit time equal to the export time counts as unchanged.
        if (tmpRun.getEditTime().after(tmpRun.getExportTime())) {
            // true if the edit time is after the export time
            return true;
        } else {
            // Check if the remote resource is available
            tmpRun = RunHolder.fromCursor(runsDatabase.queryRunByIdNoImage(runId));
            if (tmpRun.getGlobalId() == null || tmpRun.getGlobalId().isEmpty() ||
                    tmpRun.getGlobalUrl() == null || tmpRun.getGlobalUrl().isEmpty() ||
                    tmpRun.getShortUrl() == null || tmpRun.getShortUrl().isEmpty() ||
                    !ResourceChecker.isResourceAvailable(
                            tmpRun.getShortUrl().replace("fperf://", "https://"),fireToken)) {
                return true;
            } else {
                long tmpTrackId = tmpRun.getTrackId();
                // With an unchanged run, only a track that needs exporting forces a new upload.
                if (tmpTrackId > 0) {
                    return ShareTrackExportFragment.isExportNeeded(getContext(), tmpTrackId, fireToken);
                } else {
                    // no other reason to export the run if nothing else has changed.
                    return false;
                }
            }
        }
    }


    /**
     * The file name depends only on the run id, for example dumpRun_42.bin.gz for run 42, so each
     * export of a run reuses, and overwrites, the same file.
     */
    public File createDumpFile(RunHolder run) {
        return writeRunDump(run, "dumpRun_" + run.getRunId() + ".bin.gz");    }


    /**
     * Together these size the scratch buffers for the user and vehicle records: each non-empty
     * field gets 2 × 10 = 20 spare bytes for its tag and length varints on top of its string
     * bytes.
     */
    public static int bytesPerField = 2;
    public static int reserveBytes = 10;

    /**
     * Writes the single format-version byte ahead of everything else. An exception is only
     * printed, and the dump continues without the byte.
     */
    private void writeHeader(GZIPOutputStream outputStream) {

        final int FORMAT_VERSION = 2;

        try {
            // write(int) emits only the low byte, so the version must stay below 256.
            outputStream.write(FORMAT_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dump layout inside gzip: one version byte, then a length-delimited ArchiveMetadata with the row
     * count of each table. After it, each non-empty table gets a varint marker followed by its
     * rows as length-delimited protos. Returns null on any failure.
     */
    public File writeRunDump(RunHolder run, String subPath) {
        final File file = getExportFile(getActivity(), subPath);
        final long runId = run.getRunId();
        GZIPOutputStream outputStream;
        CodedOutputStream codedOutputStream;

        try {
            // FileOutputStream truncates any earlier dump with the same name.
            outputStream = new GZIPOutputStream(new FileOutputStream(file));
            // Two writers share the gzip stream. CodedOutputStream buffers its bytes, so every
            // section marker is flushed before rows go straight to outputStream through
            // writeDelimitedTo; without the flush, the marker would land after its rows.
            codedOutputStream = CodedOutputStream.newInstance(outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // version info
            writeHeader(outputStream);

            Cursor accelQueryCursor;
            Cursor brakeQueryCursor;
            Cursor accelPedalQueryCursor;
            Cursor fuelQueryCursor;
            Cursor gearQueryCursor;
            Cursor locationQueryCursor;
            Cursor outsideTempQueryCursor;
            Cursor rpmQueryCursor;
            Cursor speedQueryCursor;
            Cursor steeringQueryCursor;
            Cursor tireQueryCursor;
            Cursor wheelQueryCursor;
            Cursor gyroQueryCursor;

            // All thirteen cursors are opened before anything is written, so their row counts can
            // go into the metadata that precedes the rows.
            accelQueryCursor = dataTables.getAccelAdapter().query(runId);
            accelPedalQueryCursor = dataTables.getAccelPedalAdapter().query(runId);

            brakeQueryCursor = dataTables.getBrakePedalAdapter().query(runId);
            fuelQueryCursor = dataTables.getFuelAdapter().query(runId);
            gearQueryCursor = dataTables.getGearAdapter().query(runId);
            locationQueryCursor = dataTables.getLocationAdapter().query(runId);
            outsideTempQueryCursor = dataTables.getOutsideTempAdapter().query(runId);
            rpmQueryCursor = dataTables.getRpmAdapter().query(runId);
            speedQueryCursor = dataTables.getSpeedAdapter().query(runId);
            steeringQueryCursor = dataTables.getSteeringAdapter().query(runId);
            tireQueryCursor = dataTables.getTireAdapter().query(runId);
            wheelQueryCursor = dataTables.getWheelAdapter().query(runId);
            gyroQueryCursor = dataTables.getGyroAdapter().query(runId);

            // The metadata setters do not match the tables by name: for example, the gyro count
            // goes into VehicleDataPointCount and the brake count into Record2Count. A reader has
            // to use this same mapping.
            ArchiveMetadata.Builder telemetryBuilder = ArchiveMetadata.newBuilder();
            telemetryBuilder.setRunId(runId);
            telemetryBuilder.setRecordCount(accelQueryCursor.getCount());
            telemetryBuilder.setExtendedRecordCount(accelPedalQueryCursor.getCount());
            telemetryBuilder.setSampleCount(fuelQueryCursor.getCount());
            telemetryBuilder.setGearReportCount(gearQueryCursor.getCount());
            telemetryBuilder.setLocationCount(locationQueryCursor.getCount());
            telemetryBuilder.setValueRecordCount(outsideTempQueryCursor.getCount());
            telemetryBuilder.setMeasurementCount(rpmQueryCursor.getCount());
            telemetryBuilder.setSettingsCount(speedQueryCursor.getCount());
            telemetryBuilder.setSignedReadingCount(steeringQueryCursor.getCount());
            telemetryBuilder.setTirePressureCount(tireQueryCursor.getCount());
            telemetryBuilder.setWheelDataCount(wheelQueryCursor.getCount());
            telemetryBuilder.setVehicleDataPointCount(gyroQueryCursor.getCount());
            telemetryBuilder.setRecord2Count(brakeQueryCursor.getCount());


            ArchiveMetadata telemetry = telemetryBuilder.build();
            // Written directly to the gzip stream; the coded stream holds nothing yet, so the
            // order is kept.
            telemetry.writeDelimitedTo(outputStream);


            // Empty tables get no marker and no rows; their zero count is still in the metadata.
            if (accelQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(1);
                codedOutputStream.flush();

                while (accelQueryCursor.moveToNext()) {
                    AccelerometerDataDao.fromCursor(accelQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            accelQueryCursor.close();
            // progress is reported in steps of the 16 exported data types
            double dataTypeCount = 16;
            // Progress moves in steps of 100/16 and is truncated: 1/16 gives 6, 7/16 gives 43 and
            // 16/16 gives 100.
            exportTask.updateProgress((int)( 1 / dataTypeCount * 100));


            if (accelPedalQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(2);
                codedOutputStream.flush();

                while (accelPedalQueryCursor.moveToNext()) {
                    AccelPedalDbAdapter.fromCursor(accelPedalQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            accelPedalQueryCursor.close();
            exportTask.updateProgress((int)( 2 / dataTypeCount * 100));


            if (brakeQueryCursor.getCount() > 0) {
                // Sections are written in a fixed order that differs from their marker numbers
                // (brake 24 before fuel 23), so the marker, not the position, identifies each
                // section.
                codedOutputStream.writeRawVarint32(24);
                codedOutputStream.flush();

                while (brakeQueryCursor.moveToNext()) {
                    BrakePedalDataDbAdapter.fromCursor(brakeQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            brakeQueryCursor.close();
            exportTask.updateProgress((int)( 3 / dataTypeCount * 100));

            if (fuelQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(23);
                codedOutputStream.flush();

                while (fuelQueryCursor.moveToNext()) {
                    FuelDataDbAdapter.fromCursor(fuelQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            fuelQueryCursor.close();
            exportTask.updateProgress((int)( 4 / dataTypeCount * 100));

            if (gearQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(8);
                codedOutputStream.flush();

                while (gearQueryCursor.moveToNext()) {
                    GearDataDbAdapter.fromCursor(gearQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            gearQueryCursor.close();
            exportTask.updateProgress((int)( 5 / dataTypeCount * 100));

            if (gyroQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(9);
                codedOutputStream.flush();

                while (gyroQueryCursor.moveToNext()) {
                    GyroscopeDataDbAdapter.fromCursor(gyroQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            gyroQueryCursor.close();
            exportTask.updateProgress((int)( 6 / dataTypeCount * 100));

            // Location rows are required. With none, the method returns null from inside the try
            // block, and exportRun uploads nothing.
            if (locationQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(10);
                codedOutputStream.flush();

                while (locationQueryCursor.moveToNext()) {
                    LocationDataStore.readHolder(locationQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            } else {
                // no dump is written without location data
                return null;
            }
            locationQueryCursor.close();
            exportTask.updateProgress((int)( 7 / dataTypeCount * 100));

            if (outsideTempQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(11);
                codedOutputStream.flush();

                while (outsideTempQueryCursor.moveToNext()) {
                    OutsideTempDataStore.fromCursor(outsideTempQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            outsideTempQueryCursor.close();
            exportTask.updateProgress((int)( 8 / dataTypeCount * 100));

            if (rpmQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(13);
                codedOutputStream.flush();

                while (rpmQueryCursor.moveToNext()) {
                    RpmDataStore.fromCursor(rpmQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            rpmQueryCursor.close();
            exportTask.updateProgress((int)( 9 / dataTypeCount * 100));

            // Speed rows are required as well; with none, null is returned in the same way.
            if (speedQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(14);
                codedOutputStream.flush();

                while (speedQueryCursor.moveToNext()) {
                    SpeedDataDbAdapter.fromCursor(speedQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            } else {
                // no dump is written without speed data
                return null;
            }
            speedQueryCursor.close();
            exportTask.updateProgress((int)( 10 / dataTypeCount * 100));

            if (steeringQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(15);
                codedOutputStream.flush();

                while (steeringQueryCursor.moveToNext()) {
                    SteeringWheelDataDbAdapter.fromCursor(steeringQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            steeringQueryCursor.close();
            exportTask.updateProgress((int)( 11 / dataTypeCount * 100));

            if (tireQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(17);
                codedOutputStream.flush();

                while (tireQueryCursor.moveToNext()) {
                    // Tire rows use toMessage rather than toProto, but are written in the same
                    // length-delimited form.
                    TirePressureDataDbAdapter.fromCursor(tireQueryCursor).toMessage().writeDelimitedTo(outputStream);
                }
            }
            tireQueryCursor.close();
            exportTask.updateProgress((int)( 12 / dataTypeCount * 100));

            if (wheelQueryCursor.getCount() > 0) {
                codedOutputStream.writeRawVarint32(19);
                codedOutputStream.flush();

                while (wheelQueryCursor.moveToNext()) {
                    WheelDataDbAdapter.fromCursor(wheelQueryCursor).toProto().writeDelimitedTo(outputStream);
                }
            }
            wheelQueryCursor.close();
            exportTask.updateProgress((int)( 13 / dataTypeCount * 100));


            // For run mode 2 save the run stats
            if (run.getRunMode() == 2) {
                // Stats are only written for run mode 2, as marker 21 followed by one delimited
                // stats message when a row exists. Progress step 14 is reported either way.
                RunStatsStore statsDatabase = new RunStatsStore(getActivity());
                statsDatabase.open();

                Cursor statsCursor = statsDatabase.findByRunId(runId);

                if (statsCursor.getCount() > 0) {
                    codedOutputStream.writeRawVarint32(21);
                    codedOutputStream.flush();

                    RunStatsHolder.fromCursor(statsCursor).toProto().writeDelimitedTo(outputStream);
                }
                statsDatabase.close();
            }
            exportTask.updateProgress((int)( 14 / dataTypeCount * 100));


            // Handle the User data
            if (run.getDriverId() > 1) {
                // Only driver ids above 1 are exported. The user record is built by hand: tag 200,
                // the byte length and the nickname bytes, placed in a scratch buffer.
                UserDataStore dataStore = new UserDataStore(getActivity());
                dataStore.open();
                Cursor userRecord = dataStore.findUser(run.getDriverId());
                dataStore.close();
                if (userRecord.getCount() > 0) {
                    UserData userData = UserData.fromCursor(userRecord);
                    int usedBytes = 0;
                    int usedFields = 0;

                    if (!StringUtils.isEmpty(userData.getNickname())) {
                        usedBytes += userData.getNickname().getBytes().length;
                        usedFields++;
                    }


                    // Example: a 5-byte nickname gives 5 + 1 × 2 × 10 = 25 bytes, of which 8 are
                    // used: 2 for varint 200, 1 for length 5 and 5 for the text.
                    byte[] buffer = new byte[usedBytes + usedFields * bytesPerField * reserveBytes];
                    CodedOutputStream buff = CodedOutputStream.newInstance(buffer, 0, buffer.length);
                    if (!StringUtils.isEmpty(userData.getNickname())) {
                        buff.writeRawVarint32(200);
                        buff.writeRawVarint32(userData.getNickname().getBytes().length);
                        buff.writeRawBytes(userData.getNickname().getBytes());
                    }


                    // Marker 20, then the record's byte count, then the bytes, so a reader can
                    // take the record as one length-prefixed block. These go through the coded
                    // stream without a flush; nothing writes directly to outputStream before the
                    // final flush, so the order is kept.
                    codedOutputStream.writeRawVarint32(20);
                    int objectBytes = buff.getTotalBytesWritten();
                    codedOutputStream.writeRawVarint32(objectBytes);
                    codedOutputStream.writeRawBytes(buffer, 0, objectBytes);
                }
            }
            exportTask.updateProgress((int)( 15 / dataTypeCount * 100));



            // Handle the vehicle data
            if (run.getVehicleId() > 0) {
                // Only vehicle ids above 0 are exported. The record holds up to eight string
                // fields, each written under its own tag.
                VehicleDataDao vehicleDatabase = new VehicleDataDao(getActivity());
                vehicleDatabase.open();
                Cursor vehicleRecord = vehicleDatabase.findVehicle(run.getVehicleId());
                vehicleDatabase.close();
                if (vehicleRecord.getCount() > 0) {
                    VehicleData vehicleData = VehicleData.fromCursor(vehicleRecord);
                    int usedBytes = 0;
                    int usedFields = 0;
                    // This array is parallel to fieldIndices: nickname goes under tag 100,
                    // description 200, tires 300, fuel level 400, car setting 500,
                    // camber/caster/toe 600, tire pressure 700 and vehicle mode 900.
                    String[] fields = {
                            vehicleData.getNickname(),
                            vehicleData.getVehicleDescription(),
                            vehicleData.getTires(),
                            vehicleData.getFuelLevel(),
                            vehicleData.getCarSetting(),
                            vehicleData.getCamberCasterToe(),
                            vehicleData.getTirePressure(),
                            vehicleData.getVehicleMode()
                    };
                    int[] fieldIndices = {
                            100,
                            200,
                            300,
                            400,
                            500,
                            600,
                            700,
                            900
                    };

                    // Uses the same emptiness test as writeStringField, so the buffer is sized for
                    // exactly the fields written below. Example: nickname "GT" and tires "R" give
                    // 3 + 2 × 20 = 43 bytes, of which 8 are used (tag 100, length, 2 bytes;
                    // two-byte tag 300, length, 1 byte).
                    for (int i = 0; i < fields.length; i++) {
                        if (!StringUtils.isEmpty(fields[i])) {
                            usedBytes += fields[i].getBytes().length;
                            usedFields++;
                        }

                    }


                    byte[] buffer = new byte[usedBytes + usedFields * bytesPerField * reserveBytes];
                    CodedOutputStream buff = CodedOutputStream.newInstance(buffer, 0, buffer.length);
                    for (int i = 0; i < fields.length; i++) {
                        writeStringField(buff, fields[i], fieldIndices[i]);
                    }


                    // Marker 22 and a length prefix, framed like the user record.
                    codedOutputStream.writeRawVarint32(22);
                    int objectBytes = buff.getTotalBytesWritten();
                    codedOutputStream.writeRawVarint32(objectBytes);
                    codedOutputStream.writeRawBytes(buffer, 0, objectBytes);
                }
            }


            exportTask.updateProgress((int)( 16 / dataTypeCount * 100));

            // Finish up by writing the file
            codedOutputStream.flush();

            // Closing the gzip stream writes its trailer. It has to follow the coded-stream flush,
            // or the buffered user and vehicle records would be lost.
            outputStream.close();


            // Reads the finished file back: the version byte, then the metadata. An unreadable
            // gzip stream or malformed metadata throws into the catch below, so null is returned
            // instead of the file.
            InputStream inputStream = new GZIPInputStream(new FileInputStream(file));
            // read the version number
            int version= inputStream.read();
            ArchiveMetadata retryRun = ArchiveMetadata.PARSER.parseDelimitedFrom(inputStream);
            inputStream.close();
            return file;

        } catch (Exception e) {
            // Any failure while querying or writing ends here, and the method returns null.
            Log.e(TAG, "Failed writing Run data to file", e);
        }

        return null;
    }

    /**
     * Writes one hand-built string field as a varint tag, a varint byte length and the raw bytes;
     * null or empty strings are skipped. A fixed array buffer that is too small makes
     * CodedOutputStream throw, which is only logged, and the remaining fields are still attempted.
     */
    private void writeStringField(CodedOutputStream mOutputStream, String message, int index) {
        try {
            if (!StringUtils.isEmpty(message)) {
                mOutputStream.writeRawVarint32(index);
                mOutputStream.writeRawVarint32(message.getBytes().length);
                mOutputStream.writeRawBytes(message.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed writing Run data to file", e);
        }

    }


    /**
     * setRetainInstance keeps the fragment, and with it the running task, across configuration
     * changes. The databases and the sensor hub opened here stay open for the task and are
     * released in onPostExecute or showExportFailure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        runId = getArguments().getLong("arg_runId");
        setRetainInstance(true);

        runsDatabase = new RunDbAdapter(getActivity());
        runsDatabase.open();
        trackDatabase = new TrackMetadataDbAdapter(getActivity());
        trackDatabase.open();

        // The run is read once, up front, and exportRun later dumps from this copy.
        run = RunHolder.fromCursor(runsDatabase.queryRunByIdNoImage(runId));

        dataTables = new SensorHub(getActivity());

        sharePopup = new ShareRunPopup();
        // The popup cannot be cancelled until showResult has a result to show.
        sharePopup.show(getActivity().getFragmentManager(), "SharePopup");
        sharePopup.setCancelable(false);

        // The task is created before any token callback, so both the success path and
        // showExportFailure can rely on it.
        exportTask = new ShareRunExportFragment.ExportTask();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // getIdToken(true) asks for a fresh token. The completion listener handles both
            // outcomes; the failure listener only logs.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    Log.v(TAG, "fire token retrieved successfully");
                                    fireToken = Objects.requireNonNull(task.getResult()).getToken();
                                    // The thread-pool executor runs this task alongside other
                                    // AsyncTasks instead of queueing it on the serial default
                                    // executor.
                                    exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, runId);
                                } else {
                                    showExportFailure();
                                }
                            }
                    ).addOnFailureListener(e -> Log.d(TAG, "oops something went wrong " + e.toString()));
        } else {
            // Posted after the popup's own show, which creates the views showExportFailure fills.
            new Handler().post(this::showExportFailure);
        }
    }

    /**
     * Used when the task never starts. It releases the resources that onPostExecute would
     * otherwise release and shows the failure text through showResult, which also makes the popup
     * cancelable.
     */
    private void showExportFailure() {
        runsDatabase.close();
        trackDatabase.close();
        dataTables.shutdown();
        exportTask.showResult(getString(R.string.export_run_failed));
    }


    /**
     * A task that is still PENDING, as when the token was never obtained, also counts as an upload
     * to cancel, so the snackbar appears in that case too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exportTask.getStatus() == AsyncTask.Status.PENDING || exportTask.getStatus() == AsyncTask.Status.RUNNING){
            exportTask.cancel(true);
            Snackbar.make(getActivity().findViewById(android.R.id.content),getString(R.string.upload_canceled), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Supplies the per-table adapters that writeRunDump queries; it is created in onCreate and
     * shut down after the export finishes or fails.
     */
    private SensorHub dataTables;

}
