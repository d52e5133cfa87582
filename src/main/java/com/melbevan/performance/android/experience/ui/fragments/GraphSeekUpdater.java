/*
 * Pan listener that keeps the run review readouts in step with the visible graph window. After
 * each pan, once loading is hidden, it takes the midpoint of the speed chart's x range and clamps
 * it to 0..maxX, moving one edge of the range when it clamps. It then shows speed and rpm at that
 * point and redraws a vertical marker from 0 to baseValue in the rpm chart. Finally it resets the
 * pan limits and repaints. The speed and rpm samples come from the owning load task.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.util.DisplayFormatter;

import org.achartengine.model.XYSeries;
import org.achartengine.tools.PanListener;

class GraphSeekUpdater implements PanListener {
    final float maxX;
    final double baseValue;
    final GraphDataLoadTask outer;

    GraphSeekUpdater(GraphDataLoadTask graphDataLoadTask, float maxX, double baseValue) {
        outer = graphDataLoadTask;
        this.maxX = maxX;
        this.baseValue = baseValue;
    }

    @Override
    public void panApplied() {
        RunReviewGraphFragment graphFragment;
        /// Check first if loading has finished.
        if (outer.fragment.loadingVisible) {
            return;
        } else {
            // Midpoint of the visible range; for example, a window from 40 to 60 gives avg 50.
            double avg = (outer.fragment.speedDataSet.getXAxisMin() +
                outer.fragment.speedDataSet.getXAxisMax()) / 2;
            // This uses the midpoint before clamping; the run time found for that distance is
            // multiplied by 100000.
            outer.fragment.currentPosition = outer.fragment.runTimes.get(
                outer.fragment.indexOfDistance(outer.fragment.runDistances, (float) avg))
                * 100000;
            // Example: for the range -30..10, avg is -10, so the max becomes 30 and the window
            // -30..30 is centred on 0.
            if (avg < 0) {
                outer.fragment.speedDataSet.setXAxisMax(-outer.fragment.speedDataSet.getXAxisMin());
                avg = 0;
            }
            // The same at the right edge: with maxX 100 and the range 90..130, avg 110 is clamped
            // to 100 and the min becomes 100 - 130 + 100 = 70, so 70..130 is centred on 100.
            if (avg > maxX) {
                avg = maxX;
                outer.fragment.speedDataSet.setXAxisMin(
                    avg - outer.fragment.speedDataSet.getXAxisMax() + avg);
            }

            graphFragment = outer.fragment;

            double v = outer.speeds.get(graphFragment.indexAtTime(outer.speedTimes, (float) avg));
            graphFragment.runAData1View.setText(DisplayFormatter.formatSpeed(
                v, graphFragment.unitPreferences.isImperial()));
            int rpm = 0;
            // With no rpm samples the readout shows 0 instead of indexing an empty list.
            if (outer.rpms.size() > 0) {
                rpm = outer.rpms.get(graphFragment.indexAtTime(outer.rpmTimes, (float) avg));
            }
            graphFragment.runAData2View.setText(
                DisplayFormatter.formatGearNumber(rpm) + " " + graphFragment.getString(R.string.rpm));

            // Swapping out the last series for a new two-point line moves the marker instead of
            // adding another one on each pan.
            graphFragment.rpmChartData.removeSeries(graphFragment.rpmChartData.getSeriesCount() - 1);
            XYSeries ds = new XYSeries("");
            ds.add(avg, 0);
            ds.add(avg, baseValue);
            graphFragment.rpmChartData.addSeries(ds);

            // Update the bounds of the speed graph
            double maxValue = maxX + (maxX - graphFragment.speedDataSet.getXAxisMax());
            // Example: with maxX 100 and a visible range of 40..60, maxValue is 140 and the lower
            // pan limit is -40.
            graphFragment.speedDataSet.setPanLimits(new double[] { 0 - graphFragment.speedDataSet.getXAxisMin(), maxValue, 0, 0 });
            graphFragment.rpmChart.repaint();
        }
    }
}
