/*
 * Turns a run into a track in the background and reports the outcome in a status text.
 * onPreExecute shows a working message and disables the button. doInBackground checks the run's
 * stored location and speed data, then exports a track. onPostExecute picks a message from the
 * returned id, re-enables the button and schedules HideDelayRunnable.
 */
package com.melbevan.performance.android.experience.trackcreation;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.telemetry.Settings;
import app.telemetry.VehicleDataDetail;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.util.TrackExporter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrackCreationTask extends AsyncTask<Long, Integer, Long[]> {


    /**
     * Package-private so HideDelayRunnable can read them; hideAt is the wall-clock millisecond
     * time after which the status text may be hidden.
     */
    TextView statusText;
    long hideAt;
    Handler handler;

    private ImageView actionButton;
    private long trackId;
    private Context context;

    public TrackCreationTask(TextView text, ImageView button, long id, Handler handler, Context context) {
        statusText = text;
        actionButton = button;
        trackId = id;
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected Long[] doInBackground(Long... ids) {

        long temp;
        List<Long> results = new ArrayList<Long>();

        DbAdapter<LocationDataStore, VehicleDataDetail> locationDataStore = new LocationDataStore(context);
        DbAdapter<SpeedDataDbAdapter, Settings> speedDataDbAdapter = new SpeedDataDbAdapter(context);

        locationDataStore.open();
        LocationDataStore locationLog = (LocationDataStore) locationDataStore;
        // The checks use the trackId given to the constructor, while the export uses the first id
        // passed to execute.
        Cursor locationCursor = locationLog.queryFirst(trackId);
        speedDataDbAdapter.open();
        SpeedDataDbAdapter speedLog = (SpeedDataDbAdapter) speedDataDbAdapter;
        Cursor speedCursor = speedLog.queryMaxSpeedByRunId(trackId);

        locationLog.close();
        speedLog.close();

        // Check if a track could be made off this run's coordinates.
        if ((locationCursor.getCount() >= 1) && speedCursor.getInt(0) != 0) {
            locationCursor.close();
            speedCursor.close();

            TrackExporter trkExp = new TrackExporter();

            if (ids.length > 0) {

                try {
                    // exportTrack's value is passed on as is: -2 shows the already-exists message,
                    // a positive id the created message, anything else the failed message.
                    temp = trkExp.exportTrack(ids[0], context);
                    results.add(temp);
                } catch (Exception e) {
                    // A thrown export leaves results empty, so an empty array comes back and the
                    // failed message shows.
                    e.printStackTrace();
                } catch (Throwable ignored) {
                    // Errors are swallowed as well.
                }
                return results.toArray(new Long[0]);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Long[] ids) {
        if (ids != null && ids.length > 0 && ids[0] == -2) {
            statusText.setText(R.string.track_creation_already_exists);
        }
        else if (ids != null && ids.length > 0 && ids[0] > 0) {
            statusText.setText(R.string.track_creation_created);
        }
        else {
            statusText.setText(R.string.track_creation_failed);
        }

        // Re-enable the button.
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }

        // hideAt is now plus two seconds; a HideDelayRunnable that runs before that time posts
        // itself again two seconds later.
        hideAt = Calendar.getInstance().getTime().getTime() + DateUtils.SECOND_IN_MILLIS * 2;

        handler.postDelayed(new HideDelayRunnable(this), DateUtils.SECOND_IN_MILLIS * 2);
    }

    @Override
    protected void onPreExecute() {
        statusText.setVisibility(View.VISIBLE);
        statusText.bringToFront();
        statusText.setText(R.string.projected_exporting_run_to_track);

        actionButton.setEnabled(false);

        // Long.MAX_VALUE keeps any HideDelayRunnable still pending from an earlier run re-posting
        // instead of hiding the text while this run is in progress.
        hideAt = Long.MAX_VALUE;
    }
}
