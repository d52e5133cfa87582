/*
 * Pairs stored track metadata with a speed value for display; the id and name are read from the
 * metadata on each call. The boxed speed may be null.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import com.melbevan.performance.android.experience.storage.TrackMetadata;

/**
 * Track summary
 */
public class TrackSummary {

    private TrackMetadata track;
    private Float         speed;

    public TrackSummary(TrackMetadata track, Float speed) {
        this.track = track;
        this.speed = speed;
    }

    public Float getSpeed() {
        return speed;
    }

    public long getId() {
        return track.getId();
    }

    public String getName() {
        return track.getName();
    }
}
