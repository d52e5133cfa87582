/*
 * Refreshes the run review graph for a newly chosen comparison. The background step sets the
 * comparison run from the captured vehicle id and index range, then rebuilds the run and
 * comparison time/distance data. Back on the main thread it makes the lap view visible, reloads
 * run data with the captured mode and visibility flag, and redraws whichever graph the fragment
 * currently has selected. All arguments are fixed in the constructor, so the refresh uses the
 * values from when it was created.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.os.AsyncTask;
import android.view.View;

class RunReviewGraphRefreshTask extends AsyncTask<Void, Void, Void> {

    final RunReviewGraphFragment fragment;
    final Long vehicleId;
    final int startIndex;
    final int endIndex;
    final int mode;
    final boolean visible;

    RunReviewGraphRefreshTask(RunReviewGraphFragment fragment, Long vehicleId, int startIndex, int endIndex, int mode, boolean visible) {

        this.fragment = fragment;
        this.vehicleId = vehicleId;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.mode = mode;
        this.visible = visible;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Cancellation is checked once, before any work; a cancel after this point lets all three
        // steps finish.
        if (isCancelled()) {
            return null;
        }

        // The comparison range is set before both generate calls, so the compare data built next
        // uses the new run and indexes.
        fragment.setCompareRun(vehicleId, startIndex, endIndex);
        fragment.generateRunTimeDistance();
        fragment.generateCompareTimeDistance();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        fragment.runALapView.setVisibility(View.VISIBLE);
        fragment.loadRunData(mode, visible);
        // currentGraph 0, 1 and 2 select the speed, throttle and acceleration graphs; any other
        // value leaves the graph as loadRunData left it.
        switch (fragment.currentGraph) {
            case 0:
                fragment.showSpeedGraph();
                break;
            case 1:
                fragment.showThrottleGraph();
                break;
            case 2:
                fragment.showAccelGraph();
                break;
        }
    }
}
