/*
 * Carries out the action picked from a stats card's popup menu: create a track, export, share or
 * delete, each acting on the card's fastestRunId.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

class CardMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final CardMenuClickListener parent;

    CardMenuItemListener(CardMenuClickListener incoming) {
        parent = incoming;
    }

    @Override
    public boolean onMenuItemClick(MenuItem actionItem) {

        // Each case casts the card's context to MainActivity, so that context must be a
        // MainActivity; unknown item ids fall to default and do nothing.
        switch (actionItem.getItemId()) {
            case R.id.action_create_track:

                // Create a track from this run.
                FragmentNavigator.navigateTo(22, true,
                        (MainActivity) parent.card.context, parent.card.fastestRunId, false);

                break;
            case R.id.action_export:

                GeneralAppbar.showExportDialog(parent.card.fastestRunId,
                        (MainActivity) parent.card.context);

                break;
            case R.id.action_share:
                GeneralAppbar.showRunOptionsDialog(parent.card.fastestRunId,
                        (MainActivity) parent.card.context);
                break;
            case R.id.action_delete:
                // The run id is stored on the card's fragment before the dialog is shown, so the
                // fragment already holds it when the dialog appears.
                parent.card.fragment.setPendingRunId(parent.card.fastestRunId);
                GeneralAppbar.showFragmentDialog((MainActivity) parent.card.context,
                        parent.card.fragment, true);
                break;
            default:
                break;
        }

        // Always reports the click as not consumed.
        return false;
    }

}
