/*
 * Expands or collapses the extra details on a stats card when its toggle is clicked. It switches
 * the download-date rows, the toggle's label and arrow icon, and possibly the best-run section.
 * The expanded flag it reads and writes is static on StatsViewHolder, so one value is shared by
 * every card rather than kept per card.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;

class ExpandToggleListener implements View.OnClickListener {

    final TrackDetailAdapter.StatsViewHolder card;


    ExpandToggleListener(TrackDetailAdapter.StatsViewHolder incoming) {
        card = incoming;
    }

    @Override
    public void onClick(View v) {

        TextView downloadedOnLabel = card.rootView.findViewById(R.id.download_on_label);
        TextView downloadedOn = card.rootView.findViewById(R.id.download_on);
        TextView fastestTimeLabel = card.rootView.findViewById(R.id.fastest_time_label);
        LinearLayout bestRunCard = card.rootView.findViewById(
                R.id.fastest_run_card);

        TextView bestRunTrackName = card.rootView.
                findViewById(R.id.track_runs_name_fastest);

        TextView aDifferentStupidButton = card.rootView
                .findViewById(R.id.button_toggle_text);

        // When expanded, the click hides the download rows and offers view more with a down arrow.
        // When collapsed, it shows them and offers view less with an up arrow.
        if (TrackDetailAdapter.StatsViewHolder.expanded) {
            downloadedOnLabel.setVisibility(View.GONE);
            downloadedOn.setVisibility(View.GONE);
            aDifferentStupidButton
                    .setText(card.context.getString(R.string.view_more));
            aDifferentStupidButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_triangle_down, 0);
            TrackDetailAdapter.StatsViewHolder.expanded = false;
        }
        else {
            downloadedOnLabel.setVisibility(View.VISIBLE);
            downloadedOn.setVisibility(View.VISIBLE);
            aDifferentStupidButton
                    .setText(card.context.getString(R.string.view_less));
            aDifferentStupidButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_triangle_up, 0);
            TrackDetailAdapter.StatsViewHolder.expanded = true;
        }

        // The best-run section is switched only when its track name has text. It flips on the
        // label's current visibility, not on the expanded flag.
        if (!bestRunTrackName
                .getText().equals("")) {

            // Toggle the best run display.
            if (fastestTimeLabel.getVisibility() == View.VISIBLE) {
                fastestTimeLabel.setVisibility(View.GONE);
                bestRunCard.setVisibility(View.GONE);
            }
            else {
                fastestTimeLabel.setVisibility(View.VISIBLE);
                bestRunCard.setVisibility(View.VISIBLE);
            }
        }
    }

}
