/*
 * Orders lap records by ascending lap id, using the id's natural ordering; every record compared
 * needs a non-null id.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.ui.utilities.LapRecord;

import java.util.Comparator;

class TrackItemOrderComparator implements Comparator<LapRecord> {
  final ProjectedRunReviewTrackFragment fragment;

  TrackItemOrderComparator(ProjectedRunReviewTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public int compare(LapRecord a, LapRecord b) {
    return a.getLapId().compareTo(b.getLapId());
  }
}
