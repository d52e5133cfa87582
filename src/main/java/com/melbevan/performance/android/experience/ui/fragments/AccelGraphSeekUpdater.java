/*
 * Pan callback for the acceleration chart. After each pan it takes the middle of the visible X
 * range as the seek point and stores the matching run position on the fragment. It then clamps the
 * point into 0..maxX, updates the speed and G readouts from the task's series A lists, replaces
 * the vertical marker series and recomputes the pan limits before repainting. All state it reads
 * and writes lives on the RunReviewGraphTask and its fragment. The loadingVisible check therefore
 * guards every use of that data while loading is shown.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.util.DisplayFormatter;

import org.achartengine.model.XYSeries;
import org.achartengine.tools.PanListener;

/**
 * maxX and maxY are fixed at construction. The marker x is clamped to 0..maxX, and the marker line
 * spans y from 0 to maxY.
 */
class AccelGraphSeekUpdater implements PanListener {

    final RunReviewGraphTask fragment;
    final float maxX;
    final double maxY;

    AccelGraphSeekUpdater(RunReviewGraphTask f, float x, double y) {
        fragment = f;
        maxX = x;
        maxY = y;
    }

    @Override
    public void panApplied() {
        if (fragment.fragment.loadingVisible) {//while loading, don't process updates
            return;
        }
        // Midpoint of the X range, e.g. 10 and 30 give 20.
        double newTimeForward = (fragment.fragment.accelDataSet.getXAxisMin() + fragment.fragment.accelDataSet.getXAxisMax()) / 2;

        // Uses the value before clamping. Run times are scaled by 100000, e.g. 25 becomes
        // 2,500,000.
        fragment.fragment.currentPosition = fragment.fragment.runTimes.get(fragment.fragment.indexOfDistance(fragment.fragment.runDistances, (float) newTimeForward)) * 100000L;

        if (newTimeForward < 0) {//limit x movement on left side
            newTimeForward = 0;
            // Left clamp: the max becomes the negated min, centring the range on 0. For example, a
            // min of -4 gives a range of -4..4.
            fragment.fragment.accelDataSet.setXAxisMax(-fragment.fragment.accelDataSet.getXAxisMin());
        }
        if (newTimeForward > maxX) {//limit x movement on right side
            newTimeForward = maxX;
            // Right clamp: the min becomes 2*maxX minus the max, centring the range on maxX. For
            // example, maxX 50 and max 60 give min 40, so the range is 40..60 with its middle at
            // 50.
            fragment.fragment.accelDataSet.setXAxisMin(newTimeForward - fragment.fragment.accelDataSet.getXAxisMax() + newTimeForward);
        }
        // All three readouts look up the clamped x.
        double speedData = fragment.speedValuesA.get(fragment.fragment.indexAtTime(fragment.speedTimestampsA, (float)newTimeForward));
        fragment.fragment.runAData1View.setText(DisplayFormatter.formatSpeed(speedData, fragment.fragment.unitPreferences.isImperial()));
        fragment.fragment.runAData2View.setText(String.valueOf(fragment.lateralGValuesA.get(fragment.fragment.indexAtTime(fragment.lateralGTimestamps, (float)newTimeForward)) + " G"));
        fragment.fragment.runAData3View.setText(String.valueOf(fragment.longitudinalGValuesA.get(fragment.fragment.indexAtTime(fragment.lateralGTimestamps, (float)newTimeForward)) + " G"));

        // Drops the last series, taken to be the previous marker line, before the new marker is
        // added. This relies on the marker always being the most recently added series.
        fragment.fragment.accelChartData.removeSeries(fragment.fragment.accelChartData.getSeriesCount() - 1);
        // A two-point series from (x, 0) to (x, maxY) draws the vertical marker at the clamped
        // position.
        XYSeries vertLineData = new XYSeries("");
        vertLineData.add(newTimeForward, 0);
        vertLineData.add(newTimeForward, maxY);
        fragment.fragment.accelChartData.addSeries(vertLineData);
        // Both limits are recomputed from the current range on every pan. For example, maxX 50
        // with a range of 40..60 gives start -40 and end 40.
        double endValue = maxX + (maxX - fragment.fragment.accelDataSet.getXAxisMax());
        double startValue = 0 - fragment.fragment.accelDataSet.getXAxisMin();
        fragment.fragment.accelDataSet.setPanLimits(new double[]{startValue, endValue, 0, 0});
        fragment.fragment.accelChart.repaint();
    }
}
