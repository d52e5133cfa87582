/*
 * Toggles the fragment's video between playing and paused on each click, swapping the button icon
 * to match.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.R;

class PlayPauseClickListener implements View.OnClickListener {
    final RunReviewVideoFragment fragment;

    PlayPauseClickListener(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a seek is loading, so paused stays unchanged.
        if (fragment.isSeekingLoading) {
            return;
        }
        if (!fragment.paused) {
            fragment.mPlayPauseButton.setImageResource(R.drawable.hmi_ic_play);
            fragment.mRunVideo.pause();
        } else {
            fragment.mPlayPauseButton
                    .setImageResource(R.drawable.hmi_ic_pause);
            fragment.mRunVideo.start();
            fragment.lastTouchTime = System.currentTimeMillis();
            // Resuming stamps the touch time and posts the progress updater to the handler.
            fragment.handler.post(fragment.progressUpdater);
        }
        // Flipped last so that the branches above read the state before the click.
        fragment.paused = !fragment.paused;
    }
}
