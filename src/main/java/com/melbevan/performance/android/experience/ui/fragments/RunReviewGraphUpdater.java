/*
 * Treats the centre of the visible X range of the run review throttle chart as the selected point
 * each time the chart is panned. Each pan reads and adjusts the fragment's axis range and
 * publishes a playback position taken from the run distances. It then writes the throttle, brake
 * and steering readings at that point into three text views, redraws a vertical marker line and
 * resets the pan limits. maxX and baseValue come from the constructor; all other state lives in
 * the owning GraphDataTask and its fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.widget.TextView;

import com.melbevan.performance.android.experience.R;

import org.achartengine.model.XYSeries;
import org.achartengine.tools.PanListener;

import java.util.ArrayList;

class RunReviewGraphUpdater implements PanListener {
    final GraphDataTask outer;

    RunReviewGraphUpdater(GraphDataTask gdt, float finalX, double finalXCache) {
        maxX = finalX; baseValue = finalXCache;
        outer = gdt;
    }

    /**
     * Upper bound of the selectable X value; the centre is clamped to it and it feeds the right
     * pan limit.
     */
    final float maxX;
    /**
     * Height of the marker line, which is drawn from 0 up to this value at the selected X.
     */
    final double baseValue;

    @Override
    public void panApplied() {
        // While loadingVisible is set, a pan leaves the range, labels and marker untouched.
        if (outer.fragment.loadingVisible) return;

        // v is the average of the X minimum and maximum. For example, 2 and 8 give 5.
        double v = (outer.fragment.throttleDataSet.getXAxisMin() + outer.fragment.throttleDataSet.getXAxisMax()) / 2.0;

        // The position uses the centre before clamping: the index of v in runDistances picks a run
        // time, which is scaled by 100000.
        outer.fragment.currentPosition = outer.fragment.runTimes.get(outer.fragment.indexOfDistance
                (outer.fragment.runDistances, (float) v)) * 100000L;

        // A centre left of 0 is pulled back by mirroring the maximum, which recentres the window
        // on 0; for example, min -6 and max 4 give v = -1, and min becomes -4, so the centre is 0.
        if (v < 0) {
            outer.fragment.throttleDataSet.setXAxisMin(-outer.fragment.throttleDataSet.getXAxisMax());

            v = 0.0;
        }

        // Clamped at maxX. For example, with maxX = 10 and X maximum 12, v becomes 10 and the argument
        // is 10 - 12 + 10 = 8.
        if (v > maxX) {
            // Setting the minimum to 2v minus the maximum keeps the window centred exactly on
            // maxX.
            v = maxX;
            outer.fragment.throttleDataSet.setXAxisMin(v - outer.fragment.throttleDataSet.getXAxisMax() + v);
        }

        // Each reading is taken at the index indexAtTime returns for v in the matching times list,
        // so v acts as a time here.
        outer.fragment.runAData1View.setText(outer.throttleValues.get(outer.fragment
                .indexAtTime(outer.throttleTimes, (float) v)) + " %");
        // With no brake samples the brake label keeps its previous text.
        if (outer.brakeValues.size() != 0)
            outer.fragment.runAData2View.setText(outer.brakeValues.get(outer.fragment
                    .indexAtTime(outer.brakeTimes, (float) v)) + " %");
        outer.fragment.runAData3View.setText(String.format("%.2f", outer.steeringAngles.get
                (outer.fragment.indexAtTime(outer.steeringTimes, (float) v))) + " " + outer.fragment
                .getString(R.string.degree));

        // The chart's last series is dropped, and a two-point vertical line at x = v, from 0 to
        // baseValue, is inserted at series index 3 as the marker.
        outer.fragment.throttleChartData.removeSeries(outer.fragment.throttleChartData.getSeriesCount() - 1);
        XYSeries line = new XYSeries("");
        line.add(v, 0.0);
        line.add(v, baseValue);
        outer.fragment.throttleChartData.addSeries(3, line);
        // For example, with X minimum -2, maximum 12 and maxX = 10, leftPadding is 2 and rightPadding is
        // 10 + (10 - 12) = 8.
        double leftPadding = 0 - outer.fragment.throttleDataSet.getXAxisMin(),

                rightPadding = maxX + (maxX - outer.fragment.throttleDataSet.getXAxisMax());

        // Pan limits are rebuilt from the current window on every pan; both Y limits are passed as
        // 0.
        outer.fragment.throttleDataSet.setPanLimits(new double[]{leftPadding, rightPadding, 0, 0});
        outer.fragment.throttleChart.repaint();
    }
}
