/*
 * Recomputes the graph data for the fragment's current selection. The background step re-applies
 * the comparison run using the fragment's own compareRunId, compareLapIndex and lapIndex and
 * rebuilds both time/distance series; the main-thread step reloads the current graph with the flag
 * false, and again with true when the playback position lies past either lap's end.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.os.AsyncTask;

class RunReviewGraphUpdateTask extends AsyncTask<Void, Void, Void> {

    final RunReviewGraphFragment fragment;

    RunReviewGraphUpdateTask(RunReviewGraphFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }
        fragment.setCompareRun(fragment.compareRunId, fragment.compareLapIndex, fragment.lapIndex);
        fragment.generateRunTimeDistance();
        fragment.generateCompareTimeDistance();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        fragment.loadRunData(fragment.currentGraph, false);
        // The second load runs when currentPosition exceeds either lap time; e.g. position 65 with
        // runLapTime 60 and compareLapTime 70 triggers it because 65 > 60.
        if(fragment.currentPosition > fragment.runLapTime || fragment.currentPosition > fragment.compareLapTime) {
            fragment.loadRunData(fragment.currentGraph, true);
        }
    }
}
