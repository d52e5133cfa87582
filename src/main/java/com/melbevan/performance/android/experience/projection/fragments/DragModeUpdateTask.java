/*
 * Drives the live drag-race display: each run either fetches one more of the services it needs or,
 * once all are present and recording is on, updates the texts and meter. It then reposts itself
 * with an adaptive delay.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.R;

class DragModeUpdateTask implements Runnable {
  final ProjectedDragModeFragment fragment;

  DragModeUpdateTask(ProjectedDragModeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Returning here posts nothing, so the loop stops while the fragment is not resumed and has to
    // be posted again to restart.
    if (!fragment.isResumed())
      return;

    final long startNanos;
    // Lookups advance one step per run, in the order vendor service, race state service, provider.
    // Screen updates therefore start on the fourth run at the earliest.
    if (fragment.vendorExtensionService == null) {
      fragment.vendorExtensionService = fragment.projectionHost.getVendorService();
      fragment.raceStateService = null;
    } else if (fragment.raceStateService != null) {
      if (fragment.raceStateProvider == null)
        fragment.raceStateProvider = fragment.raceStateService.getDragDriver();
      else if (fragment.recording) {
        // The state is compared with the last one seen, so headings that change only on a
        // transition are set once per change.
        int count = fragment.raceStateProvider.getState();
        if (count != fragment.elapsedCount) {
          switch (count) {
            case 1:
              fragment.mElapsedTimeText.setText(R.string.heading_drag_stop_to_begin);
              break;
            case 2:
              fragment.mElapsedTimeText.setText(R.string.heading_drag_ready);
              fragment.mDistanceTravelledText.setText(fragment.raceStateProvider.getDistanceText());
              break;
            case 3:
              fragment.mElapsedTimeText.setText(fragment.raceStateProvider.getElapsedText());
              fragment.mDistanceTravelledText.setText(fragment.raceStateProvider.getDistanceText());
              fragment.mDragMeter.setPercentage(1.0f);
              break;
            case 4:
              fragment.mDistanceTravelledText.setText(fragment.raceStateProvider.getDistanceText());
              fragment.mDragMeter.setPercentage(1.0f);
              break;
            default:
              break;
          }
          fragment.elapsedCount = count;
        }
        fragment.distance = fragment.raceStateProvider.getDistanceMeters();
        switch (fragment.elapsedCount) {
          case 3:
            // Fraction of the drag distance covered, capped at 1. For example, 100 m of 400 m
            // gives 0.25, and 450 m of 400 m gives 1.0.
            float pctComplete = fragment.distance / fragment.dragDistance;
            fragment.mDragMeter.setPercentage(pctComplete > 1.0f ? 1.0f : pctComplete);
            // Fallthrough
          case 4:
            fragment.mDistanceTravelledText.setText(fragment.raceStateProvider.getDistanceText());
            fragment.mElapsedTimeText.setText(fragment.raceStateProvider.getElapsedText());
            break;
          default:
            break;
        }
      }
    } else {
      fragment.raceStateService = fragment.vendorExtensionService.getRaceStateService();
    }

    // adapt the polling delay to how long one frame took
    startNanos = System.nanoTime();
    // For example, with frameCount at 10, a pass 40 ms after the previous one lowers the delay to
    // 9 ms, and one 20 ms after raises it to 11; the value stays within 0 to 33 ms.
    fragment.frameCount = (startNanos - fragment.startTimeNanos) >= 32000000L ? Math.max(0, fragment.frameCount - 1) : Math.min(33, fragment.frameCount + 1);
    fragment.startTimeNanos = startNanos;
    fragment.handler.postDelayed(this, fragment.frameCount);
  }
}
