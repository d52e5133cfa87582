/*
 * Imports a shared run or track from a link on a background thread and stores it in the local
 * databases. doInBackground turns the link into a RUN or TRACK type, following one redirect for
 * the redirect host, and then calls importRun or importTrack. Each of these fetches JSON metadata
 * with OkHttp and Gson, inserts a local row, downloads a gzipped archive and replays it into
 * database adapters through importArchive/importField or importTrackLocations. The outcome travels
 * as a three-element Long array of local run id, local track id and status code to ImportCallback
 * in onPostExecute. Two shared-preference keys hold the row id being imported while the work runs
 * and are reset afterwards, and release drops all references once the task ends or is cancelled.
 */
package com.melbevan.performance.android.experience.importing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import app.telemetry.ArchiveMetadata;
import app.telemetry.CountRecord;
import app.telemetry.CountRecord2;
import app.telemetry.EngineBoostData;
import app.telemetry.EngineVacuumData;
import app.telemetry.ExtendedRecord;
import app.telemetry.GearReport;
import app.telemetry.Measurement;
import app.telemetry.Reading;
import app.telemetry.ReadingRecord;
import app.telemetry.Record;
import app.telemetry.Record2;
import app.telemetry.Sample;
import app.telemetry.SampleRecord;
import app.telemetry.Settings;
import app.telemetry.SignedReading;
import app.telemetry.StatsRecord;
import app.telemetry.TirePressureMessage;
import app.telemetry.TokenRecord;
import app.telemetry.ValueRecord;
import app.telemetry.VehicleDataDetail;
import app.telemetry.VehicleDataPoint;
import app.telemetry.WheelData;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.util.ProtoStreamReader;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.webdata.RunRecord;
import com.melbevan.performance.android.experience.webdata.ServerAddress;
import com.melbevan.performance.android.experience.webdata.TrackDownloader;
import com.melbevan.performance.android.experience.webdata.TrackRecord;
import com.melbevan.performance.android.experience.ui.fragments.UserImportFragment;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs once per instance with the link as the first String argument, and only that element is
 * read. Network and database work happens in doInBackground, and the dialog, preferences reset and
 * callback happen on the UI thread.
 */
public class UserImportTask extends AsyncTask<String, Void, Long[]> {
    /**
     * Used for every adapter, preference lookup and the dialog. release sets it to null, so
     * nothing may touch it after onPostExecute or onCancelled.
     */
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Receives the result array in onPostExecute, before release clears this field.
     */
    private ImportCallback callback;
    /**
     * Handed to TrackRecorder to render the run or session bitmap, but only after an import
     * succeeds.
     */
    private GeneratedTrackView trackView;
    /**
     * Sent as the "fireToken" header on the run and track metadata requests; the redirect lookup
     * in resolveLinkType sends no header.
     */
    private String fireToken;


    /**
     * Only stores references; the progress dialog is built later in onPreExecute, so construction
     * has no visible effect until execute is called.
     */
    public UserImportTask(Context context, ImportCallback callback, GeneratedTrackView trackLayout, String fireToken){
        this.context = context;
        this.callback = callback;
        this.trackView = trackLayout;
        this.fireToken = fireToken;
    }

    /**
     * ids[0] is the local run id, ids[1] the local track id and ids[2] a status: 1 success, -1
     * request or network failure, -2 already present locally, -3 unrecognised link, -4 track
     * import failed, -5 run archive import failed.
     */
    public interface ImportCallback {
        void onImportComplete(Long[] ids);
    }

    // =========================================================================
    // PROTOBUF FIELD READERS
    // =========================================================================

    private int readRunField(UserData data, CodedInputStream codedInputStream) throws IOException {
        // Each field is a raw varint tag followed by a raw varint byte length, not a standard
        // protobuf key, and then that many bytes decoded with the platform default charset.
        int field = codedInputStream.readRawVarint32();
        int size = codedInputStream.readRawVarint32();

        switch (field){
            case 100:
                data.setName(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 200:
                data.setNickname(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 300:
                data.setHomeLocation(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 400:
                data.setAboutMe(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            // Any tag other than 100, 200, 300 or 400 throws, which abandons the rest of the
            // profile blob.
            default:
                throw new IOException();
        }
        // Returns the running total of bytes consumed from this stream, not the size of this
        // field. For example, tag 100 (1 byte), length 5 (1 byte) and 5 bytes give 7, then tag 200
        // (2 varint bytes), length 3 and 3 bytes give 13, so the caller's loop stops once this
        // reaches the blob length.
        return codedInputStream.getTotalBytesRead();
    }

    /**
     * Same layout as readRunField, with the nine tags 100 to 900 each filling one VehicleData
     * string field and the cumulative byte count returned.
     */
    private int readTrackField(VehicleData data, CodedInputStream codedInputStream) throws IOException {
        int field = codedInputStream.readRawVarint32();
        int size = codedInputStream.readRawVarint32();

        switch (field){
            case 100:
                data.setNickname(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 200:
                data.setVehicleDescription(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 300:
                data.setTires(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 400:
                data.setFuelLevel(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 500:
                data.setCarSetting(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 600:
                data.setCamberCasterToe(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 700:
                data.setTirePressure(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 800:
                data.setOdometer(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            case 900:
                data.setVehicleMode(
                        new String(
                                codedInputStream
                                        .readRawBytes(
                                                size
                                        ),
                                Charset.defaultCharset()
                        )
                );
                break;
            default:
                // An unrecognised tag throws IOException, so a vehicle blob must contain only the
                // nine tags listed above.
                throw new IOException();
        }
        return codedInputStream.getTotalBytesRead();
    }

    // =========================================================================
    // TRACK LOCATION IMPORT
    // =========================================================================

    private int importTrackLocations( File archiveFile, TrackMetadata track){
        GZIPInputStream gzipStream = null;
        long trackId = track.getId();
        boolean ok = false;
        // The metadata adapter is used only to delete the track row when the coordinate import
        // fails.
        TrackMetadataDbAdapter metaAdapter = new TrackMetadataDbAdapter(context);
        metaAdapter.open();
        TrackCoordinatesDbAdapter locations = new TrackCoordinatesDbAdapter(context);
        locations.open();
        int locCount = 0;

        try {
            // All coordinates go into one transaction, and setTransactionSuccessful is reached
            // only after the last insert, so a partial read never marks it successful.
            locations.beginTransaction();
            gzipStream = new GZIPInputStream(new FileInputStream(archiveFile));
            // The first byte is read separately and passed in; readRawVarint32(int, InputStream)
            // continues decoding the varint from there. The version is only logged here, while
            // importArchive rejects anything but 2.
            int ver = CodedInputStream.readRawVarint32( gzipStream.read(), gzipStream );
            Log.i("userImportTask", "Reading archive with versionHeader: " + ver );

            ArchiveMetadata meta = ArchiveMetadata.PARSER.parseDelimitedFrom(gzipStream);

            locCount = meta.getLocationCount();

            // A zero count is turned into an exception, so the catch deletes the track row and -1
            // is returned instead of keeping a track without coordinates.
            if ( locCount == 0 ){
                throw new Exception("numLocationData is 0!");

            }

            int readCount = 0;
            // Reads exactly locCount messages and ignores any bytes that follow. If the stream
            // ends early, parseDelimitedFrom returns null, and the failure on the next getter
            // lands in the catch below.
            while ( readCount < locCount ){
                VehicleDataDetail l = VehicleDataDetail.PARSER.parseDelimitedFrom( gzipStream );
                locations.insertCoordinate(
                        trackId,
                        l.getTimestamp(),
                        l.getRawValue(),
                        l.getScale(),
                        l.getStatus()
                );
                readCount++;

            }

            locCount = meta.getLocationCount();
            locations.setTransactionSuccessful();
            ok = true;

        }  catch (Exception e){
            e.printStackTrace();
            metaAdapter.deleteTrack(trackId);

        } finally {
            // Runs on every path, so the transaction opened at the top of the try is always ended,
            // successful or not.
            locations.endTransaction();
            if ( gzipStream != null){
                try {
                    gzipStream.close();
                } catch (Exception e) {
                    // well we tried.
                }
            }
        }


        // Callers test for >= 0. For example, an archive declaring 250 locations that all parse
        // returns 250, and any failure returns -1.
        return ok ? locCount : -1;
    }


    private void release(){
        // Clears the static active flag on UserImportFragment and the UI references. Runs from
        // both onPostExecute and onCancelled, so an instance is unusable afterwards.
        UserImportFragment.sIsActive = false;
        this.context = null;
        this.callback = null;
        this.trackView = null;
    }

    // =========================================================================
    // BINARY ARCHIVE IMPORT
    // =========================================================================

    private void importField(long runId, InputStream inputStream, ArchiveMetadata metaData, RunHolder runHolder, SensorHub sensorHub ) throws IOException, NoSuchFieldException {

        // Each call consumes one section, starting with a varint section id. Sensor sections carry
        // no length of their own, and their record count comes from the metadata. Sections 20 and
        // 22 are length-prefixed blobs and section 21 is a single delimited message.
        int field = CodedInputStream.readRawVarint32( inputStream.read(), inputStream);
        int count = 0;
        Class clazz = null;
        Parser p = null;
        DbAdapter adapter = null;
        // The switch only picks the record class, parser, target adapter and metadata count. If a
        // metadata count does not match the data, the next section id is read from the wrong
        // place.
        switch (field){
            case 1:
                clazz = Record.class;
                p = Record.PARSER;
                adapter = sensorHub.getAccelAdapter();
                count = metaData.getRecordCount();
                break;
            case 2:
                clazz = ExtendedRecord.class;
                p = ExtendedRecord.PARSER;
                adapter = sensorHub.getAccelPedalAdapter();
                count = metaData.getExtendedRecordCount();
                break;
            case 3:
                clazz = Reading.class;
                p = Reading.PARSER;
                adapter = sensorHub.getCoolantTempAdapter();
                count = metaData.getReadingCount();
                break;
            case 4:
                clazz = EngineBoostData.class;
                p = EngineBoostData.PARSER;
                adapter = sensorHub.getEngineBoostAdapter();
                count = metaData.getEngineBoostCount();
                break;
            case 5:
                clazz = ReadingRecord.class;
                p = ReadingRecord.PARSER;
                adapter = sensorHub.getEngineOilAdapter();
                count = metaData.getReadingRecordCount();
                break;
            case 6:
                clazz = TokenRecord.class;
                p = TokenRecord.PARSER;
                adapter = sensorHub.getEngineTorqueAdapter();
                count = metaData.getTokenRecordCount();
                break;
            case 7:
                clazz = EngineVacuumData.class;
                p = EngineVacuumData.PARSER;
                adapter = sensorHub.getEngineVacuumAdapter();
                count = metaData.getEngineVacuumCount();
                break;
            case 8:
                clazz = GearReport.class;
                p = GearReport.PARSER;
                adapter = sensorHub.getGearAdapter();
                count = metaData.getGearReportCount();
                break;
            case 9:
                clazz = VehicleDataPoint.class;
                p = VehicleDataPoint.PARSER;
                adapter = sensorHub.getGyroAdapter();
                count = metaData.getVehicleDataPointCount();
                break;
            case 10:
                clazz = VehicleDataDetail.class;
                p = VehicleDataDetail.PARSER;
                adapter = sensorHub.getLocationAdapter();
                count = metaData.getLocationCount();
                break;
            case 11:
                clazz = ValueRecord.class;
                p = ValueRecord.PARSER;
                adapter = sensorHub.getOutsideTempAdapter();
                count = metaData.getValueRecordCount();
                break;
            case 12:
                clazz = CountRecord.class;
                p = CountRecord.PARSER;
                adapter = sensorHub.getRearDifferentialOilAdapter();
                count = metaData.getCountRecordCount();
                break;
            case 13:
                clazz = Measurement.class;
                p = Measurement.PARSER;
                adapter = sensorHub.getRpmAdapter();
                count = metaData.getMeasurementCount();
                break;
            case 14:
                clazz = Settings.class;
                p = Settings.PARSER;
                adapter = sensorHub.getSpeedAdapter();
                count = metaData.getSettingsCount();
                break;
            case 15:
                clazz = SignedReading.class;
                p = SignedReading.PARSER;
                adapter = sensorHub.getSteeringAdapter();
                count = metaData.getSignedReadingCount();
                break;
            case 16:
                clazz = CountRecord2.class;
                p = CountRecord2.PARSER;
                adapter = sensorHub.getSteeringTorqueAdapter();
                count = metaData.getCountRecord2Count();
                break;
            case 17:
                clazz = TirePressureMessage.class;
                p = TirePressureMessage.PARSER;
                adapter = sensorHub.getTireAdapter();
                count = metaData.getTirePressureCount();
                break;
            case 18:
                clazz = SampleRecord.class;
                p = SampleRecord.PARSER;
                adapter = sensorHub.getTransmissionOilAdapter();
                count = metaData.getSampleRecordCount();
                break;
            case 19:
                clazz = WheelData.class;
                p = WheelData.PARSER;
                adapter = sensorHub.getWheelAdapter();
                count = metaData.getWheelDataCount();
                break;
            case 20:
                // Section 20 is the driver profile: a varint length, then fields parsed by
                // readRunField from an in-memory copy of those bytes.
                UserDataStore userDataStore = new UserDataStore(this.context);
                userDataStore.open();

                UserData userData = new UserData();
                int readSize2 = 0;
                int total2 = CodedInputStream.readRawVarint32(inputStream.read(), inputStream);
                byte[] data2 = readFieldBytes(inputStream, total2);
                CodedInputStream codedInputStream2 = CodedInputStream.newInstance(data2);

                // The loop compares the cumulative byte count with the declared length, so a
                // length of 0 skips it entirely and leaves readSize2 at 0.
                while (readSize2 < total2)
                    readSize2 = readRunField(userData, codedInputStream2);

                // The nickname stays the empty string when the blob was empty. Otherwise it is
                // taken from whatever the parsed fields set.
                String nickname = "";
                if ( readSize2 != 0 ){
                    nickname = userData.getNickname();
                }

                // Only name, nickname, home location and about-me come from the archive, and the
                // remaining twelve columns are passed as null.
                long userId = userDataStore.insertUser(userData.getName(),
                        nickname,
                        userData.getHomeLocation(),
                        userData.getAboutMe(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                // The new user id is written both to the in-memory holder and to the run's log
                // row. Section 21 reads getDriverId from the holder, so the stats row gets this id
                // only when section 20 appears earlier in the archive.
                runHolder.setDriverId(userId);
                sensorHub.getLogDatabase().updateDriverId(runId, userId);

                userDataStore.close();
                return;

            case 21:
                // The record is parsed before the mode check so the stream advances past it even
                // when it is not stored.
                StatsRecord statsRecord = StatsRecord.PARSER.parseDelimitedFrom(inputStream);
                // Stats are stored only for runs whose mode is 2; for every other mode the parsed
                // record is dropped.
                if (runHolder.getRunMode() == 2 ) {
                    RunStatsStore runStatsStore = new RunStatsStore(this.context);
                    runStatsStore.open();
                    try {
                        runStatsStore.insertRun(runId,
                                runHolder.getDriverId(),
                                statsRecord.getFirstValue(),
                                statsRecord.getSecondValue(),
                                statsRecord.getThirdValue(),
                                statsRecord.getFourthValue(),
                                statsRecord.getFifthValue(),
                                statsRecord.getSixthValue(),
                                statsRecord.getSeventhValue(),
                                statsRecord.getEighthValue(),
                                statsRecord.getNinthValue(),
                                statsRecord.getTenthValue(),
                                statsRecord.getEleventhValue(),
                                statsRecord.getTimestamp());

                    } catch (Exception e) {
                        // Any insert failure is rethrown as a plain IOException, and the store is
                        // closed in finally either way.
                        throw new IOException();
                    } finally {
                        runStatsStore.close();
                    }
                }
                return;

            case 22:
                // Section 22 is the vehicle blob, read with the same length-then-fields pattern as
                // section 20 but through readTrackField.
                VehicleDataDao vehicleDataDao = new VehicleDataDao(this.context);
                vehicleDataDao.open();

                VehicleData vData = new VehicleData();
                int readSize3 = 0;
                int total3 = CodedInputStream.readRawVarint32(inputStream.read(), inputStream);
                byte[] data3 = readFieldBytes(inputStream, total3);
                CodedInputStream codedInputStream3 = CodedInputStream.newInstance(data3);

                while (readSize3 < total3)
                    readSize3 = readTrackField(vData, codedInputStream3);

                // Two description slots are passed as null and the final argument is the constant
                // 1. The returned id becomes the run's vehicle id in the holder and the log row.
                long vId = vehicleDataDao.insertVehicle(
                        vData.getNickname(),
                        vData.getVehicleDescription(),
                        null,
                        null,
                        vData.getTires(),
                        vData.getFuelLevel(),
                        vData.getCarSetting(),
                        vData.getCamberCasterToe(),
                        vData.getTirePressure(),
                        vData.getOdometer(),
                        vData.getVehicleMode(),
                        1 );
                runHolder.setVehicleId(vId);
                sensorHub.getLogDatabase().updateVehicleId(runHolder.getRunId(), vId);
                vehicleDataDao.close();
                return;

            case 23:
                clazz = Sample.class;
                p = Sample.PARSER;
                adapter = sensorHub.getFuelAdapter();
                count = metaData.getSampleCount();
                break;
            case 24:
                clazz = Record2.class;
                p = Record2.PARSER;
                adapter = sensorHub.getBrakePedalAdapter();
                count = metaData.getRecord2Count();
                break;
            default:
                // Unknown section ids raise NoSuchFieldException, which importArchive rethrows so
                // the run row is deleted.
                throw new NoSuchFieldException("Unknown field encountered, ID: " + field );
        }

        // Only sensor sections reach this call, because the three inline sections return above.
        // Each one uses a fixed batch size of 100.
        ProtoStreamReader.readBatches(
                clazz,
                runId,
                adapter ,
                count,
                /* batchSize */ 100,
                inputStream,
                p
        );
    }

    /**
     * Copies up to total bytes from the stream in reads of at most 8192 bytes. It returns a
     * shorter array if the stream ends first, and rejects a negative length before allocating
     * anything.
     */
    private static byte[] readFieldBytes(InputStream inputStream, int total) throws IOException {
        if (total < 0) {
            throw new InvalidProtocolBufferException("Negative field length: " + total);
        }
        // grow with the data actually present; a compressed stream may return fewer bytes than asked for
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(total, 8192));
        byte[] buffer = new byte[8192];
        int filled = 0;
        // For a declared length of 20000 on a stream that delivers fully, reads of 8192, 8192 and
        // 3616 bytes are made. An end of stream (-1) stops the loop with what has been collected.
        while (filled < total) {
            int n = inputStream.read(buffer, 0, Math.min(buffer.length, total - filled));
            if (n < 0) break;
            out.write(buffer, 0, n);
            filled += n;
        }
        return out.toByteArray();
    }

    /**
     * Fetches the run's JSON, rejects duplicates, makes sure the linked track exists locally,
     * inserts the run row, then downloads and replays the run archive. The run row is removed
     * again if the archive import fails.
     */
    private Long[] importRun( String url ){
        Response response = null;
        // The status starts at 2, and every completed path overwrites it before returning.
        Long[] ids = new Long[]{
                -1L, -1L, 2L
        };

        Request request = new Request.Builder()
                .header("fireToken", fireToken)
                .url(ServerAddress.of(url)).build();

                // The client waits up to 90 seconds to connect and adds ServerAddress.REDIRECTS as
                // a network interceptor.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(90, TimeUnit.SECONDS)
                        .addNetworkInterceptor(ServerAddress.REDIRECTS)
                        .build();

            try {
                response = client.newCall(request).execute();
                Gson gson = new GsonBuilder().create();

                if ( !response.isSuccessful()){
                    // A non-2xx response returns all -1 before anything touches the database.
                    return new Long[]{-1L, -1L, -1L};
                }

                RunRecord run = gson.fromJson(response.body().charStream(), RunRecord.class);
                RunHolder runHolder = RunHolder.fromResponse( run, this.context);
                Cursor cursor = null;
                RunDbAdapter runDbAdapter = new RunDbAdapter(this.context);
                runDbAdapter.open();
                // Duplicates are detected by global identifier. The existing local id goes in slot
                // 0 with status -2, and nothing is inserted or downloaded.
                cursor = runDbAdapter.getRunByGlobalIdentifier( runHolder.getGlobalId() );
                if ( cursor != null && cursor.getCount() > 0 ){
                    ids[0] = cursor.getLong(0);
                    ids[2] = -2L; // run already exists
                    return ids;
                }

                // When the user downloads a run, their track information may not be
                // initialized in the app. If the track's URL is present and not empty,
                // try an import of that track.
                if ( run.track_id != null && !run.track_id.isEmpty() && !run.track_id.equalsIgnoreCase("0")){
                    TrackMetadataDbAdapter trackMetadataDbAdapter = new TrackMetadataDbAdapter(this.context);
                    trackMetadataDbAdapter.open();
                    Cursor findTrack = trackMetadataDbAdapter.findSingleByGlobalIdentifier( run.track_id );
                    int existingTrackCount = findTrack.getCount();
                    findTrack.close();
                    trackMetadataDbAdapter.close();

                    // A track id of "0" in any case, or an empty one, means no linked track. When
                    // a matching track already exists locally, the holder keeps the track id built
                    // from the response.
                    if ( existingTrackCount <= 0 ){
                        // this run refers to a track that doesn't exist.
                        Long[] trackIds = importTrack( "https://share.trackday.example/tracks/" + run.track_id );
                        // importTrack puts a positive id in slot 1 both for a new import and for a
                        // track that is already present (status -2), so either case links the run.
                        // Only a failed import gives -4 here.
                        if ( trackIds[1] > 0 ){
                            ids[1] = trackIds[1];
                            runHolder.setTrackId( trackIds[1] );
                            ids[2] = 1L;
                        } else {
                            ids[2] = -4L; // unable to import track run links to
                            return ids;
                        }
                    }

                }

                String today = runDbAdapter.timestampFormat.format(new Date());
                // The row is inserted before the archive is downloaded because importArchive needs
                // its local id. The run type is fixed at 0 and both sync timestamps are the epoch
                // formatted by timestampFormat.
                long runId = runDbAdapter.insertRun(
                        runHolder.getTrackId(),
                        runDbAdapter.timestampFormat.format( runHolder.getDateTime()),
                        runHolder.getLatitudeE7(),
                        runHolder.getLongitudeE7(),
                        runHolder.getDriverId(),
                        runHolder.getTitle(),
                        runHolder.getNote(),
                        runHolder.getVideoPath(),
                        runHolder.getFavorite(),
                        runHolder.getRunImage(),
                        /* runType */ 0,
                        (int)runHolder.getElapsedTimeMs(),
                        runHolder.getLengthMeters(),
                        runHolder.getRunMode(),
                        runHolder.getGlobalId(),
                        runHolder.getGlobalUrl(),
                        runDbAdapter.timestampFormat.format( new Date( 0L )),
                        runDbAdapter.timestampFormat.format( new Date( 0L )),
                        runHolder.getDeviceName(),
                        runHolder.getTrackName(),
                        runHolder.getLocation(),
                        runHolder.getWeather(),
                        runHolder.getAppVersion(),
                        runHolder.getAndroidVersion(),
                        runHolder.getTemperature(),
                        runHolder.getVehicleId(),
                        runHolder.getShortUrl(),
                        runHolder.getVideoMode()
                );

                // import_run_id holds the new row id while the download and replay run.
                // onPostExecute always resets it to -1.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("import_run_id", runId);
                editor.commit();

                File archiveFile = TrackDownloader.download(this.context, runHolder.getGlobalUrl() );
                // The run is re-read without its image so the RunHolder passed to importArchive
                // carries the local row id.
                Cursor runCursor = runDbAdapter.queryRunByIdNoImage(runId);
                RunHolder runHolderNoImage = RunHolder.fromCursor(runCursor);
                int  count = importArchive(archiveFile,runHolderNoImage);
                // importArchive returns 0 on success. Both -2 (no locations) and -1 (any other
                // failure) are negative, so the run row is deleted and the status becomes -5.
                if ( count >= 0 ) {
                    ids[0] = runId;
                    ids[2] = 1L;
                    // Stats are recomputed and the bitmap rendered only after a successful replay.
                    runDbAdapter.updateRunStats(runId);
                    runDbAdapter.close();
                    TrackRecorder trackRecorder = new TrackRecorder(this.trackView, false);
                    trackRecorder.renderRunBitmap( this.context, runId, false, false);
                } else {
                    runDbAdapter.deleteRunRow( runId );
                    ids[2] = -5L;
                    return ids;
                }

            } catch (IOException ex) {
                Log.e("userImportTask", "invalid url", ex );
                ids[2] = -1L;

            } finally {
                // Closes the response on every path, including the early returns above.
                if ( response != null ){
                    response.close();
                }
            }


        return ids;
    }

    /**
     * Fetches a track's JSON, returns the existing local id if that global identifier is already
     * stored, and otherwise inserts the track row and replays its location archive. The result
     * array uses the same status codes as importRun, with the track id in slot 1.
     */
    private Long[] importTrack( String url ){
        Response response = null;

        Request request = new Request.Builder()
                .header("fireToken", fireToken)
                .url(ServerAddress.of(url))
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .addNetworkInterceptor(ServerAddress.REDIRECTS)
                .build();
        try {
            response = client.newCall(request).execute();
            Gson gson = new GsonBuilder().create();

            if ( !response.isSuccessful() ){
                // A non-2xx response returns all -1 without any database change.
                return new Long[]{-1L, -1L, -1L};
            }

            TrackRecord trackRecord = gson.fromJson(response.body().charStream(), TrackRecord.class);
            TrackMetadata trackMetadata = TrackMetadata.fromProto( trackRecord );
            TrackMetadataDbAdapter trackMetadataDbAdapter = new TrackMetadataDbAdapter( context );
            trackMetadataDbAdapter.open();
            Cursor cursor = trackMetadataDbAdapter.findByGlobalIdentifier( trackMetadata.getGlobalIdentifier() );
            // An already imported track returns its local id with status -2, and no archive is
            // downloaded.
            if ( cursor != null && cursor.getCount() > 0 ){
                TrackMetadata tmp = TrackMetadata.fromCursor(cursor);
                return new Long[]{-1L, tmp.getId(), -2L};
            }

            // The same current timestamp fills both date columns near the end of the insert.
            String today = TrackMetadataDbAdapter.isoDateFormat.format(new Date());
            long trackId = trackMetadataDbAdapter.insertTrack(
                    TrackMetadataDbAdapter.dateFormat.format( trackMetadata.getDateTime() ),
                    trackMetadata.getLatitudeE7(),
                    trackMetadata.getLongitudeE7(),
                    trackMetadata.getGlobalUrl(),
                    trackMetadata.getName(),
                    trackMetadata.getNote(),
                    trackMetadata.getGlobalIdentifier(),
                    trackMetadata.getLengthInMeters(),
                    -1L,
                    trackMetadata.getFavorite(),
                    null,
                    TrackMetadata.formatLatLng(trackMetadata.getStartPointA()),
                    TrackMetadata.formatLatLng(trackMetadata.getStartPointB()),
                    TrackMetadata.formatLatLng(trackMetadata.getFinishPointA()),
                    TrackMetadata.formatLatLng(trackMetadata.getFinishPointB()),
                    trackMetadata.getStartLineAngle(),
                    trackMetadata.getFinishLineAngle(),
                    trackMetadata.getLocation(),
                    today,
                    today,
                    trackMetadata.getShortUrl()
            );

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // import_track_id holds the new row id during the download and replay, and
            // onPostExecute resets it to -1.
            editor.putLong("import_track_id", trackId);
            editor.commit();

            File archiveFile = TrackDownloader.download(this.context, trackMetadata.getGlobalUrl() );

            // The summary row is re-read so importTrackLocations receives a TrackMetadata carrying
            // the local id.
            Cursor trackCursor = trackMetadataDbAdapter.querySummaryById( trackId );
            TrackMetadata trackNoImage = TrackMetadata.fromCursor(trackCursor);

            // importTrackLocations deletes the track row itself on failure, so the failure branch
            // only reports. In that branch count is always -1, giving {-1, -1, -4}.
            int  count = importTrackLocations(archiveFile, trackNoImage);
            if ( count >= 0 ) {
                // The length is recomputed once the coordinates are stored, and the session bitmap
                // is rendered afterwards.
                trackMetadataDbAdapter.recomputeLength(trackId);
                trackMetadataDbAdapter.close();
                TrackRecorder trackRecorder = new TrackRecorder(this.trackView, false);
                trackRecorder.renderSessionBitmap( this.context, trackId, false, false);
            } else {
                return new Long[]{(long) count, -1L, -4L};
            }

            return new Long[] {-1L, trackId,  1L };

        } catch (IOException ex) {
            // Any I/O failure, including the archive download, reports status -4.
            Log.e("userImportTask", "Track import failed", ex);
            return new Long[] {-1L, -1L,  -4L };
        } finally {
            if (response != null)
                response.close();
        }
    }

    /**
     * Plain substring checks, with "/runs" tested first, so a URL containing both paths counts as
     * RUN and one containing neither gives ERROR.
     */
    private LinkType classifyLink( String mUrl){
        if (mUrl.contains("/runs")) {
            return LinkType.RUN;
        } else if (mUrl.contains("/tracks")) {
            return LinkType.TRACK;
        }
        return LinkType.ERROR;
    }

    private LinkType resolveLinkType( String mUrl){
        // Only two hosts are accepted: share links are classified directly, redirect links are
        // resolved one hop, and every other link yields ERROR.
        if (mUrl.contains("share.trackday.example")) {
            return classifyLink(mUrl);
        } else if (mUrl.contains("redirect.trackday.example")) {
            // We need to fetch the location for the redirect, which contains the same
            // type of info as the share link. So let's grab this and try again.
            Request request = new Request.Builder().url(ServerAddress.of(mUrl)).build();
            // Redirect following is disabled so the 3xx response itself comes back and its
            // Location header can be inspected. Only one hop is taken, and its target must be on
            // the share host.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (response.isRedirect()) {
                    String location = response.header("location");
                    if (location != null && !location.isEmpty()) {
                        if (location.contains("share.trackday.example")) {
                            return classifyLink(location);
                        } else {
                            return LinkType.ERROR;
                        }
                    } else {
                        // not sure what to import...
                        return LinkType.ERROR;
                    }
                } else {
                    return LinkType.ERROR;
                }

            } catch (IOException ex) {
                // An I/O failure during the lookup is only printed and falls through to ERROR
                // below.
                ex.printStackTrace();
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
      return LinkType.ERROR;
    }

    /**
     * Imports a gzipped archive file into the logging database tied to the provided run.
     * @param inputFile File to read the archive from
     * @param runHolder Run that Archive is being imported to
     * @return 0 if successful, -2 if the archive holds no locations, -1 otherwise
     */
    public int importArchive(File inputFile, RunHolder runHolder) {
        // The SensorHub supplies the per-sensor adapters and the log database. startAll runs only
        // after a successful replay, while flushAll and shutdown run in finally on every outcome.
        SensorHub sensorHub = new SensorHub(this.context);
        ArchiveMetadata metaData = null;
        long runId = runHolder.getRunId();
        boolean ok = false;
        GZIPInputStream gzipStream = null;
        RunDbAdapter runDbAdapter = new RunDbAdapter(this.context);
        runDbAdapter.open();

        try {
            gzipStream = new GZIPInputStream( new FileInputStream(inputFile));
            // Uses the same version varint as the track archive, but only version 2 is accepted.
            // Any other version logs and returns -1 without deleting the run row, leaving that to
            // importRun.
            int ver = CodedInputStream.readRawVarint32( gzipStream.read(), gzipStream );
            Log.i("userImportTask", "Reading archive with versionHeader: " + ver );

            switch (ver){
                case 2:

                    metaData = ArchiveMetadata.PARSER.parseDelimitedFrom( gzipStream );
                    int locCount = metaData.getLocationCount();

                    // A non-positive location count returns -2 before any section is read. The
                    // finally block still flushes and shuts down the hub.
                    if ( locCount <= 0 ){
                        // no locations in the archive; the finally block flushes and closes
                        return -2;
                    }

                    try {
                        // GZIPInputStream.available() reports 0 only once the end of the
                        // compressed data has been reached, so the loop can attempt one more
                        // section at the true end. The IOException that this raises is handled
                        // below as normal completion.
                        while ( gzipStream.available() > 0 ){
                            importField(runId, gzipStream, metaData, runHolder, sensorHub );
                        }
                        sensorHub.startAll();
                        ok = true;

                    } catch ( InvalidProtocolBufferException e ){
                        Log.w( "userImportTask", "Parsing encountered corrupt or improperly formatted protobuf", e );
                        throw e;
                    } catch ( IOException e ){
                        // can quietly catch this, just means we got to the end-of-file
                        Log.d("userImportTask", "parsing reached end of file import...",e);
                        sensorHub.startAll();
                        ok = true;
                    } catch ( NoSuchFieldException e ){
                        // Unknown sections are rethrown so the outer catch deletes the run row.
                        Log.w( "userImportTask", "Parsing encountered an unknown field or type, aborting...", e );
                        throw e;
                    }
                    break;
                default:
                    Log.i("userImportTask","Can only import archives with V" + 2 + " format" );
            }

        } catch ( Exception e ) {
            // Any rethrown or unexpected exception deletes the run row, unless the replay had
            // already been marked ok.
            Log.w("userImportTask", "Parsing encountered an unrecoverable exception, aborting...", e );
            if (!ok){
                runDbAdapter.deleteRunRow( runId );
            }
        } finally {
            // Buffered records are flushed before the stream is closed and the hub shut down. This
            // also runs on the -2 early return.
            sensorHub.flushAll();
            if ( gzipStream != null ){
                try{
                    gzipStream.close();
                } catch (Exception e) {
                    // well we tried.
                }
            }
            sensorHub.shutdown();
        }
        // Returns 0 only when ok was set. An unsupported version or an aborted replay gives -1.
        return ok ? 0 : -1;
    }

    /**
     * RUN and TRACK come from the link's path, and ERROR covers unknown hosts, unknown paths and
     * failed redirect lookups.
     */
    public enum LinkType { ERROR, RUN, TRACK }

    @Override
    protected void onCancelled( Long[] ids ){
        super.onCancelled( ids );
        release();
    }

    @Override
    protected Long[] doInBackground(String... strings) {
        // Only the first argument is used. Its custom scheme prefix is replaced with https, in
        // place, so the host checks and HTTP requests below see an ordinary URL.
        strings[0] = strings[0].replace("trackday://", "https://" );
        switch (this.resolveLinkType( strings[0] )) {
            case RUN:
                return importRun( strings[0] );

            case TRACK:
                return importTrack( strings[0] );

            // Any link that is not recognised returns status -3 without any network or database
            // work.
            default:
                return new Long[]{
                        -1L,
                        -1L,
                        -3L
                };
        }
    }

    @Override
    protected void onPostExecute(Long[] ids) {
        super.onPostExecute(ids);

        // Runs whatever the status, so the dialog is dismissed and both import keys go back to -1
        // after every result.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("import_run_id", -1L);
        editor.putLong("import_track_id", -1L);
        editor.commit();
        // The callback must run before release, because release sets the callback field to null.
        this.callback.onImportComplete(ids);
        release();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is indeterminate and cannot be dismissed by the user. A CancelTaskListener
        // built from this task is attached as its cancel listener.
        this.progressDialog = new ProgressDialog(context, 0);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setTitle(context.getString(R.string.importing));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(new CancelTaskListener(this, this));

        this.progressDialog.show();
    }

}
