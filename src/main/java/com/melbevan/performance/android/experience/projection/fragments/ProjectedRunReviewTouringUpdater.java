/*
 * Plays back a recorded run on the touring review screen as a self-rescheduling tick on the
 * fragment's handler. Each tick reads the playback clock and, when the big map is shown, seeks the
 * run player and copies its telemetry into the race state. It then redraws the UI. The loop stops
 * when the fragment is not resumed, is paused, or is loading.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class ProjectedRunReviewTouringUpdater implements Runnable {
    final ProjectedRunReviewTouringFragment fragment;

    ProjectedRunReviewTouringUpdater(ProjectedRunReviewTouringFragment owner) {
        fragment = owner;
    }

    public void run() {
        if (fragment.isResumed()) {
            if (fragment.userPaused == false && fragment.isLoading == false) {
                fragment.currentMonoTime = fragment.playbackClock.estimateDistance(new java.util.Date());
                if (fragment.showBigMap == true && fragment.runPlayer.startSeek(fragment.currentMonoTime, false)) {
                    // Integer division truncates, so current 65500 and start 500 give 65 seconds.
                    long elapsedTimeSeconds = (fragment.currentMonoTime - fragment.runPlayer.getStartTime()) / 1000;

                    fragment.raceState.setElapsedTime(elapsedTimeSeconds);
                    fragment.raceState.setSpeedFromKmph(fragment.runPlayer.getSpeedKmphE1());
                    fragment.raceState.setRpm(fragment.runPlayer.getRpm());
                    fragment.raceState.setThrottle(fragment.runPlayer.getAccelPedalPercent());
                    fragment.raceState.setGear(fragment.runPlayer.getGear());
                    fragment.raceState.setBrakeLevel(fragment.runPlayer.getBrakePedalPercent());
                }

                fragment.updateUi();

                // Shorten the delay when frames come late, lengthen it otherwise
                long nowNanos = System.nanoTime();
                // The threshold is 33 ms, and the delay moves by 1 between 1 and 35 ms, so a delay
                // of 1 stays 1 on a late frame.
                if (nowNanos - fragment.startNanos >= 33000000L) {
                    fragment.seekStep = Math.max(1, fragment.seekStep - 1);
                } else {
                    fragment.seekStep = Math.min(35, fragment.seekStep + 1);
                }
                fragment.startNanos = nowNanos;

                fragment.handler.postDelayed(this, fragment.seekStep);
            }
        }
    }
}
