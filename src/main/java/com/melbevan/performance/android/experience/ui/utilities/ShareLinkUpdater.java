/*
 * Runnable that moves a ShareRunPopup to its link step. It sets the heading, shows the link with
 * copy and share buttons, hides the completion icon and results text, and enlarges the dialog
 * window. It changes views, so it must run on the main thread.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.melbevan.performance.android.experience.R;

class ShareLinkUpdater implements Runnable {
    final ShareRunPopup popup;
    final String linkText;

    ShareLinkUpdater(ShareRunPopup popup, String linkText) {
        this.popup = popup;
        this.linkText = linkText;
    }

    @Override
    public void run() {
        // Update the dialog to show the link
        popup.mHeading.setText(R.string.share_run_step_3);
        popup.mShareLinkText.setVisibility(View.VISIBLE);
        popup.mShareLinkText.setText(linkText);
        // Clears any movement method set earlier on the link text.
        popup.mShareLinkText.setMovementMethod(null);
        popup.mCopyLinkButton.setVisibility(View.VISIBLE);
        popup.mShareLinkButton.setVisibility(View.VISIBLE);
        popup.mCompleteIcon.setVisibility(View.GONE);
        popup.mResultsText.setVisibility(View.GONE);

        // Adjust the size for the new text
        int newHeightDp = 200;
        Resources resources = popup.getResources();
        // 200 dp is converted to pixels using the display density, giving 400 px at density 2.0;
        // the window keeps full width.
        float newHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                newHeightDp, resources.getDisplayMetrics());
        popup.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) newHeightPx);
    }
};
