/*
 * Opens a stats card's overflow popup menu and routes the chosen item to CardMenuItemListener.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;

class CardMenuClickListener implements View.OnClickListener {

    final TrackDetailAdapter.StatsViewHolder card;
    final ImageButton button;


    CardMenuClickListener(TrackDetailAdapter.StatsViewHolder incomingCard, ImageButton incomingButton) {
        card = incomingCard;
        button = incomingButton;
    }

    @Override
    public void onClick(View v) {

        // The popup uses the card's context and aligns to the top end of the card's button; the
        // item listener is attached before show so the first pick is handled.
        PopupMenu popup = new PopupMenu(card.context, button, Gravity.TOP | Gravity.END);

        popup.setOnMenuItemClickListener(new CardMenuItemListener(this));

        popup.inflate(R.menu.menu_card);
        popup.show();
    }

}
