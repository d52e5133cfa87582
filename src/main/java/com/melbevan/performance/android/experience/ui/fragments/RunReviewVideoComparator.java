package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.ui.utilities.LapRecord;

import java.util.Comparator;

/**
 * Used to compare to LapRecord objects by their lap ids for sorting
 */
/*package*/ class RunReviewVideoComparator implements Comparator<LapRecord> {

        /*package*/ final RunReviewVideoFragment fragment;

        /*package*/ RunReviewVideoComparator(RunReviewVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int compare(LapRecord record1, LapRecord record2) {
            // Ascending by lap id. Equal ids compare as 0, and a null id on record1 throws
            // NullPointerException.
            return record1.getLapId().compareTo(record2.getLapId());
        }
    }
