/*
 * Drives the live track screen as a self-rescheduling tick on the fragment's handler. Services are
 * acquired one per tick: first the vendor service, then the race state service. Only after both
 * exist does a tick update the car, attach to the track session while recording, and refresh the
 * ghost gap, timer and camera. All state lives in fields of the fragment, which this class reads
 * and writes directly, and the tick period adapts to how late frames arrive.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.GapCalculationEngine;
import com.melbevan.performance.android.experience.geo.LapCalculationEngine;
import com.melbevan.performance.android.experience.services.racestate.DashboardState;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.google.android.gms.maps.CameraUpdateFactory;

class ProjectedRunModeTrackRefresher implements Runnable {
    final ProjectedRunModeTrackFragment fragment;

    ProjectedRunModeTrackRefresher(ProjectedRunModeTrackFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // When the fragment is not resumed nothing is reposted, so the loop stops, and only a
        // fresh post to the handler restarts it.
        if (fragment.isResumed()) {
            // A new vendor service clears the race state service and session so later ticks fetch
            // them again from it.
            if (fragment.vendorExtensionManager == null) {
                fragment.vendorExtensionManager = fragment.host.getVendorService();
                fragment.raceStateService = null;
                fragment.raceSession = null;
            } else if (fragment.raceStateService == null) {
                fragment.raceStateService = fragment.vendorExtensionManager.getRaceStateService();
                fragment.raceSession = null;

                // The camera follows only when updateCar reports a change and follow mode is on,
                // animating over 200 ms.
                if (fragment.updateCar() && fragment.seekToLocation) {
                    fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fragment.currentPosition, fragment.zoomLevel), 200, null);
                }
            } else {
                boolean didUpdate = fragment.updateCar();
                if (fragment.isRecording) {
                    // The session is fetched once per recording. On success, this fragment becomes
                    // its lap listener, the lap counter is seeded from the lap timer or reset to
                    // lap zero, and the reference line is drawn.
                    if (fragment.raceSession == null) {
                        fragment.raceSession = fragment.raceStateService.getTrackDriver();
                        if (fragment.raceSession != null) {
                            fragment.raceSession.setLapListener(fragment);
                            LapCalculationEngine lapEngine = fragment.raceSession.getLapTimer();
                            fragment.lapStarted = lapEngine.isInSegment();
                            if (fragment.lapStarted) {
                                fragment.setLapNumber(lapEngine.getCurrentLap(), lapEngine.getStartTime());
                            } else {
                                fragment.setLapNumber(0, 0);
                            }
                            fragment.drawReferenceLine();
                        }
                    }


                    if (didUpdate) {

                        if (fragment.lapStarted && fragment.raceSession != null) {
                            GapCalculationEngine gapEngine = fragment.raceSession.getTrackSession();
                            fragment.updateGhost();
                            if (fragment.ghostLap != null) {
                                // The gap sign is flipped: a gap of 1,500,000 µs with distance d
                                // gives -d, and a gap of -250,000 µs gives +d.
                                fragment.mGapView.setALeadsB(-Math.signum(gapEngine.getGapMicros()) * gapEngine.getGapDistance());
                                long remainingTime = -gapEngine.getGapMicros();
                                // Zero or negative remaining time shows green, otherwise red. With
                                // gapMicros of 1,500,000, remaining is -1,500,000, so the
                                // background is green and formatLapTime gets -1500 after the
                                // microsecond-to-millisecond division.
                                if (remainingTime <= 0) {
                                    fragment.mGapTimeBackground.setBackground(fragment.greenBackground);
                                } else {
                                    fragment.mGapTimeBackground.setBackground(fragment.redBackground);
                                }
                                fragment.mGapTimeText.setText(DisplayFormatter.formatLapTime(remainingTime / 1000, true));
                            } else {
                                // Without a ghost lap, the marker is hidden and the gap resets to
                                // zero with a dash placeholder on red.
                                fragment.ghostMarker.setVisible(false);

                                fragment.mGapView.setALeadsB(0);
                                fragment.mGapTimeText.setText(fragment.getString(R.string.min_sec_mil_dash));
                                fragment.mGapTimeBackground.setBackground(fragment.redBackground);
                            }

                        }

                        if (fragment.seekToLocation) {
                            fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fragment.currentPosition, fragment.zoomLevel), 200, null);
                        }
                    }

                    if (fragment.isRecording) {
                        if (fragment.raceSession != null) {
                            DashboardState dashboardState = fragment.raceSession.getStateHolder();
                            if (null != dashboardState) {
                                // Elapsed time is written only when the session has a dashboard
                                // state; a null state leaves the previous text in place.
                                fragment.mRunTimer.setText(dashboardState.getElapsedTime());
                            }
                        }
                    }
                }
            }
            // Shorten the delay when frames come late, lengthen it otherwise
            long nowNanos = System.nanoTime();
            // The threshold is 32 ms in nanoseconds, and the delay stays between 5 and 35 ms. A
            // delay of 20 after a 40 ms gap becomes 19, and after a 16 ms gap becomes 21.
            if (nowNanos - fragment.lastFrameNanos >= 32000000L) {
                fragment.refreshDelayMs = Math.max(5, fragment.refreshDelayMs - 1);
            } else {
                fragment.refreshDelayMs = Math.min(35, fragment.refreshDelayMs + 1);
            }
            fragment.lastFrameNanos = nowNanos;

            fragment.handler.postDelayed(this, fragment.refreshDelayMs);
        }
    }
}
