package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.util.DisplayFormatter;

import e.a.d.d_2;

/**
 * maxX and maxY are fixed at construction. The marker x is clamped to 0..maxX, and the marker line
 * spans y from 0 to maxY.
 */
class GraphSeekUpdater2 implements d_2 {

    final RunReviewGraphTask fragment;
    final float maxX;
    final double maxY;

    GraphSeekUpdater2(RunReviewGraphTask f, float x, double y) {
        fragment = f;
        maxX = x;
        maxY = y;
    }

    @Override
    public void a() {
        if (fragment.fragment.loadingVisible) {//while loading, don't process updates
            return;
        }
        // Midpoint of U() and V(), e.g. 10 and 30 give 20.
        double newTimeForward = (fragment.fragment.accelDataSet.U() + fragment.fragment.accelDataSet.V()) / 2;

        // Uses the value before clamping. Run times are scaled by 100000, e.g. 25 becomes
        // 2,500,000.
        fragment.fragment.currentPosition = fragment.fragment.runTimes.get(fragment.fragment.indexOfDistance(fragment.fragment.runDistances, (float) newTimeForward)) * 100000L;

        if (newTimeForward < 0) {//limit x movement on left side
            newTimeForward = 0;
            fragment.fragment.accelDataSet.b(-fragment.fragment.accelDataSet.U());
        }
        if (newTimeForward > maxX) {//limit x movement on right side
            newTimeForward = maxX;
            fragment.fragment.accelDataSet.a(newTimeForward - fragment.fragment.accelDataSet.V() + newTimeForward);
        }
        // All three readouts look up the clamped x.
        double speedData = fragment.speedValuesA.get(fragment.fragment.indexAtTime(fragment.speedTimestampsA, (float)newTimeForward));
        fragment.fragment.runAData1View.setText(DisplayFormatter.formatSpeed(speedData, fragment.fragment.unitPreferences.isImperial()));
        fragment.fragment.runAData2View.setText(String.valueOf(fragment.lateralGValuesA.get(fragment.fragment.indexAtTime(fragment.lateralGTimestamps, (float)newTimeForward)) + " G"));
        fragment.fragment.runAData3View.setText(String.valueOf(fragment.longitudinalGValuesA.get(fragment.fragment.indexAtTime(fragment.lateralGTimestamps, (float)newTimeForward)) + " G"));

        fragment.fragment.accelChartData.b(fragment.fragment.accelChartData.b() - 1);
        // A two-point series from (x, 0) to (x, maxY) draws the vertical marker at the clamped
        // position.
        e.a.b.d_2 vertLineData = new e.a.b.d_2("");
        vertLineData.a(newTimeForward, 0);
        vertLineData.a(newTimeForward, maxY);
        fragment.fragment.accelChartData.a(vertLineData);
        double endValue = maxX + (maxX - fragment.fragment.accelDataSet.V());
        double startValue = 0 - fragment.fragment.accelDataSet.U();
        fragment.fragment.accelDataSet.a(new double[]{startValue, endValue, 0, 0});
        fragment.fragment.accelChart.a();
    }
}
