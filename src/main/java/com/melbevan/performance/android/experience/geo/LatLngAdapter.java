/*
 * Exposes the owning RunReplayCoordinator's interpolatedPosition as a LatLonSource, reading the
 * field anew on each call so later position updates show through.
 */
package com.melbevan.performance.android.experience.geo;

class LatLngAdapter implements ClosestLatLonFinder.LatLonSource {
    final RunReplayCoordinator owner;

    LatLngAdapter(RunReplayCoordinator owner) {
        this.owner = owner;
    }

    @Override
    public double getLongitude() {
        return owner.interpolatedPosition.longitude;
    }

    @Override
    public double getLatitude() {
        return owner.interpolatedPosition.latitude;
    }
}
