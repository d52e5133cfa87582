/*
 * Loads one or two recorded runs into RunReplayCoordinator players off the UI thread, then
 * finishes setting up the review map fragment on the UI thread. doInBackground writes the players,
 * playback times, initial speed and rpm, and clamped lap start positions straight into the
 * fragment's fields. onPostExecute reads those fields to pick the lap label, fill lap and best-lap
 * views, wire listeners, seek, and clear the loading state. A compareRunId of -1 selects
 * single-run mode; any other value selects comparison mode.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.util.DisplayFormatter;

/**
 * This class is a background task for loading all the information about the lap/track/run before playback starts.
 */
class RunReviewLoadTask extends AsyncTask<Void, Void, Void>
{
    final RunReviewMapFragment runReviewFragment;

    RunReviewLoadTask(RunReviewMapFragment fragment)
    {
        super();

        this.runReviewFragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        //Check if cancelled
        if (isCancelled())
        {
            // Cancellation is checked only here, before loading; a later cancel does not stop the
            // loading below, though AsyncTask then skips onPostExecute.
            return null;
        }

        /*Loading all the information about the lap/track/run and its comparison lap/track/run before playback*/
        //One lap/track/run
        if (this.runReviewFragment.compareRunId == -1L)
        {
            // Single-run mode: the player is built from hostActivity and currentFragment only,
            // with no lap window bounds.
            this.runReviewFragment.playerState = new RunReplayCoordinator(this.runReviewFragment.hostActivity, this.runReviewFragment.currentFragment);
            runReviewFragment.playerState.load(this.runReviewFragment.runId);
            // The start point is the lap start plus resumePosition; for example, a lap start of
            // 5000 and a resumePosition of 1200 give a playbackTime of 6200, which also becomes
            // lapStartTime.
            this.runReviewFragment.playbackTime = this.runReviewFragment.playerState.getLapStart() + runReviewFragment.resumePosition;
            this.runReviewFragment.playerState.startSeek(this.runReviewFragment.playbackTime, false);
            this.runReviewFragment.lapStartTime = this.runReviewFragment.playbackTime;

            // raceStateModel may still be null here, so the gauge model is updated only when it
            // exists.
            if (this.runReviewFragment.raceStateModel != null)
            {
                this.runReviewFragment.updateGaugeModel();
            }
        }
        //Comparison for multiple lap/track/runs
        else
        {
            // Comparison mode: the player is bounded by lapStartMs and lapEndMs and is loaded
            // before any seek.
            this.runReviewFragment.playerState = new RunReplayCoordinator(this.runReviewFragment.getActivity(), this.runReviewFragment.lapStartMs, this.runReviewFragment.lapEndMs, this.runReviewFragment.currentFragment);
            this.runReviewFragment.playerState.load(this.runReviewFragment.runId);
            // The speed and rpm read next are taken after this seek to lapEndMs, before the player
            // is moved back to its playback start.
            this.runReviewFragment.playerState.startSeek(this.runReviewFragment.lapEndMs, false);

            // getSpeedKmphE1 is divided by 10.0f, so a reading of 1234 becomes 123.4.
            this.runReviewFragment.initialMphOne = this.runReviewFragment.playerState.getSpeedKmphE1() / 10.0f;
            this.runReviewFragment.initialRpmOne = this.runReviewFragment.playerState.getRpm();
            this.runReviewFragment.playbackTime = this.runReviewFragment.playerState.getLapStart() + runReviewFragment.resumePosition;

            this.runReviewFragment.playerState.startSeek(this.runReviewFragment.playbackTime, false);
            // The compare player repeats the same steps with the compare run's bounds, its id and
            // its own playback time.
            this.runReviewFragment.comparePlayer = new RunReplayCoordinator(this.runReviewFragment.getActivity(), this.runReviewFragment.compareLapStartMs, this.runReviewFragment.compareLapEndMs, this.runReviewFragment.currentFragment);
            this.runReviewFragment.comparePlayer.load(this.runReviewFragment.compareRunId);
            this.runReviewFragment.comparePlayer.startSeek(this.runReviewFragment.compareLapEndMs, false);

            this.runReviewFragment.initialMphTwo = this.runReviewFragment.comparePlayer.getSpeedKmphE1() / 10.0f;
            this.runReviewFragment.initialRpmTwo = this.runReviewFragment.comparePlayer.getRpm();

            // Both players add the same resumePosition offset, each to its own lap start.
            this.runReviewFragment.comparePlaybackTime = this.runReviewFragment.comparePlayer.getLapStart() + runReviewFragment.resumePosition;
            this.runReviewFragment.comparePlayer.startSeek(this.runReviewFragment.comparePlaybackTime, false);
        }

        // Negative lap starts are clamped to 0; for example, -300 becomes 0.
        this.runReviewFragment.lapStartPosition = this.runReviewFragment.playerState.getLapStart();
        if (this.runReviewFragment.lapStartPosition < 0L)
        {
            this.runReviewFragment.lapStartPosition = 0L;
        }
        // Taken from playerState's getStartTime and clamped the same way.
        this.runReviewFragment.compareLapStartPosition = this.runReviewFragment.playerState.getStartTime();
        if (this.runReviewFragment.compareLapStartPosition < 0L)
        {
            this.runReviewFragment.compareLapStartPosition = 0L;
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        /*Work out the lap at the current seek time and display it*/
        int lapIndex = this.runReviewFragment.lapIndexAt(this.runReviewFragment.playerState.getSeekTime());
        // lapIndexAt maps the main player's current seek time to a lap index, and the label is
        // redrawn only when that index differs from currentLapIndex.
        if (this.runReviewFragment.currentLapIndex != lapIndex)
        {
            this.runReviewFragment.currentLapIndex = lapIndex;
            this.runReviewFragment.setLapNumber(this.runReviewFragment.currentLapIndex);
        }

        // Only runMode 1 queries lap rows; other modes skip lap segments, the compare button state
        // and the best-lap text.
        if (this.runReviewFragment.runMode == 1)
        {
            //Check to see if lap count should be displayed for the track
            LapDataDbAdapter lapDb = new LapDataDbAdapter(this.runReviewFragment.getActivity());
            // The database opened here is closed, together with the cursor, at the end of this
            // block.
            lapDb.open();
            Cursor c = lapDb.queryByRunAndTrack(this.runReviewFragment.runId, this.runReviewFragment.trackId);
            // With no lap rows for this run and track, the compare button is disabled and tinted
            // grey; otherwise lap segments load and the lap label is set again.
            if (c.getCount() > 0)
            {
                this.runReviewFragment.loadLapSegments();
                this.runReviewFragment.setLapNumber(this.runReviewFragment.currentLapIndex);
            }
            else
            {
                this.runReviewFragment.mRunCompareButton.setEnabled(false);
                this.runReviewFragment.mRunCompareButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.runReviewFragment.getContext(), R.color.dark_grey_70)));
            }

            // Laps for the track are loaded into the player before getRunSample is read.
            this.runReviewFragment.playerState.loadLaps(this.runReviewFragment.trackId);

            LapData best = this.runReviewFragment.playerState.getRunSample();
            // A null sample shows the dash placeholder string instead of a time.
            if (best != null)
            {
                this.runReviewFragment.mBestLap.setText(DisplayFormatter.formatElapsedTime(best.getDurationMicros()));
            }
            else
            {
                this.runReviewFragment.mBestLap.setText(this.runReviewFragment.getString(R.string.min_sec_mil_dash));
            }

            c.close();
            lapDb.close();
        }

        // Listeners are attached only now, after the players exist.
        this.runReviewFragment.setupListeners();

        // Single mode seeks one position; comparison mode sets both players' positions together.
        if (this.runReviewFragment.compareRunId == -1L)
        {
            this.runReviewFragment.seekToPosition(this.runReviewFragment.playbackTime);
        }
        else
        {
            this.runReviewFragment.setPlaybackPositions(this.runReviewFragment.playbackTime, this.runReviewFragment.comparePlaybackTime);
        }

        //Now we can draw anything based on what's in the player which has now loaded up the run
        this.runReviewFragment.readyToDrawRoute = true;

        this.runReviewFragment.setSeekLoading(false);

        //Handle waiting on the map
        if (!this.runReviewFragment.waitingForMap)
        {
            // When waitingForMap is true, route and markers are not drawn here.
            this.runReviewFragment.initRouteAndMarkers();
        }

        // Records the wall-clock time at which setup finished.
        this.runReviewFragment.lastTickTime = System.currentTimeMillis();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
