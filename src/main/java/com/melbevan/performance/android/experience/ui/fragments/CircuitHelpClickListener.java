/*
 * Opens a help dialog about the circuit option when the view is tapped, using the owning
 * fragment's context, then restyles the dialog's fonts.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;

/**
 * OnClickListener that shows is_circuit help.
 */
class CircuitHelpClickListener implements View.OnClickListener {
	final TrackCreationFragment owner;

	CircuitHelpClickListener(TrackCreationFragment owner) {
		this.owner = owner;
	}

	/**
	 * The neutral button has no listener, so tapping it only dismisses the dialog.
	 */
	@Override
	public void onClick(View v) {
		//show a dialog explaining why they might care
		AlertDialog dialog = new AlertDialog.Builder(owner.getContext())
				.setTitle(R.string.is_circuit_prompt)
				.setMessage(R.string.is_circuit_help_detail)
				.setNeutralButton(R.string.confirm_ok_button_text, null)
				.show();
		// Runs after show(), so styling acts on a dialog already on screen.
		FontUtils.styleDialog(owner.getContext(), dialog, true);
	}
}
