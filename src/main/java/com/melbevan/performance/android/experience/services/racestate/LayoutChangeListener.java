/*
 * Waits for the first layout of the touring track view, then creates a TrackRecorder on it, resets
 * it, marks the view as not imported, and removes itself so the setup runs once.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.view.View;

import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;

class LayoutChangeListener implements View.OnLayoutChangeListener {
	final TouringModeDriver driver;

	LayoutChangeListener(TouringModeDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// If the driver no longer has a view, the listener detaches from the view that fired and
		// does nothing.
		if (driver.trackView == null) {
			v.removeOnLayoutChangeListener(this);
			return;
		}
		driver.trackRenderer = new TrackRecorder(driver.trackView);
		driver.trackRenderer.reset();
		driver.trackView.setIsImported(false);
		// Removed after setup so later layout passes do not replace the renderer and lose its
		// recorded fixes.
		driver.trackView.removeOnLayoutChangeListener(this);
	}
}
