/*
 * Orders lap records by the natural order of their lap ids, using compareTo; laps with equal ids
 * compare as equal, and a null lap id on the left throws.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.ui.utilities.LapRecord;

import java.util.Comparator;

class RunVideoNameComparator implements Comparator<LapRecord> {
    final RunReviewVideoFragment fragment;

    RunVideoNameComparator(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(LapRecord l, LapRecord r) {
        return l.getLapId().compareTo(r.getLapId());
    }
}
