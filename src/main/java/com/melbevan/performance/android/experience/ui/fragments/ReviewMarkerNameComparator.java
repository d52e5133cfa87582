/*
 * Orders lap records by ascending lap id, using the natural ordering of the value getLapId
 * returns. compare reads only the two records, and a null lap id on the first record throws.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.ui.utilities.LapRecord;

import java.util.Comparator;

/**
 * Sorts by lap Id.
 */
class ReviewMarkerNameComparator implements Comparator<LapRecord> {
    final RunReviewMapFragment fragment;

    ReviewMarkerNameComparator(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(LapRecord o1, LapRecord o2) {
        return o1.getLapId().compareTo(o2.getLapId());
    }
}
