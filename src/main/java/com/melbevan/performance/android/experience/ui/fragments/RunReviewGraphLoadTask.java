/*
 * Runs the graph fragment's run time/distance generation on a background thread; it produces no
 * result or progress and adds nothing after completion.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.os.AsyncTask;

class RunReviewGraphLoadTask extends AsyncTask<Void, Void, Void> {

    final RunReviewGraphFragment fragment;

    RunReviewGraphLoadTask(RunReviewGraphFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before it starts work skips the generation entirely.
        if (isCancelled()) {
            return null;
        }

        fragment.generateRunTimeDistance();

        return null;
    }


}
