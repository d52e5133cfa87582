/*
 * Hides a TrackCreationTask's status text once the task's hideAt time has passed, checking again
 * on the task's handler every two seconds until then.
 */
package com.melbevan.performance.android.experience.trackcreation;

import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;

class HideDelayRunnable implements Runnable {

    final TrackCreationTask task;


    HideDelayRunnable(TrackCreationTask incoming) {
        task = incoming;
    }

    @Override
    public void run() {
        // hideAt of Long.MAX_VALUE, set while a task runs, keeps this re-posting without hiding.
        if (Calendar.getInstance().getTime().getTime() >= task.hideAt) {
            if (task.statusText != null) {
                task.statusText.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (task.handler != null) {
                task.handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS * 2);
            }
        }
    }

}
