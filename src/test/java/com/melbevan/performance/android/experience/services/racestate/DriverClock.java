/*
 * Returns the timestamp of the newest location fix held in a track driver's lastLocation, so other
 * tests can read it.
 */
package com.melbevan.performance.android.experience.services.racestate;

/** For tests elsewhere: the time of the last car fix a track driver has taken in. */
public final class DriverClock {
    private DriverClock() {
    }

    public static long lastFix(TrackModeDriver driver) {
        return driver.lastLocation.getTimestamp();
    }
}
