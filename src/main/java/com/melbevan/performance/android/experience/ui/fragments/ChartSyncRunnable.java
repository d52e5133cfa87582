/*
 * Links a pannable chart to the run readouts. On each pan, the midpoint of the visible x range
 * becomes the cursor. That cursor sets the fragment's playback position, is clamped to 0..maxX,
 * and fills the run A and run B speed and G readouts from the data lists held by outer. It then
 * replaces the last dataset series with a vertical cursor line, resets the pan limits and
 * repaints. All state it changes lives on outer.fragment, the chart renderer and the dataset.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.util.DisplayFormatter;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;

class ChartSyncRunnable implements PanListener {

    /**
     * Supplies the run A and run B value and timestamp lists; through its fragment it also
     * supplies the views, distance tables and saved indices.
     */
    final RunReviewGraphTask outer;
    final XYMultipleSeriesRenderer chart;
    /**
     * Upper bound for the cursor x; the lower bound is 0.
     */
    final float maxX;
    final XYMultipleSeriesDataset series;
    final double endX;
    final double startX;
    /**
     * Repainted at the end of every handled pan so the new cursor and limits show.
     */
    final GraphicalView updater;

    ChartSyncRunnable(RunReviewGraphTask outer, XYMultipleSeriesRenderer chart, float maxX, XYMultipleSeriesDataset series, double startX, double endX, GraphicalView updater) {
        this.outer = outer;
        this.chart = chart;
        this.maxX = maxX;
        this.series = series;
        this.startX = startX;
        this.endX = endX;
        this.updater = updater;
    }

    @Override
    public void panApplied() {
        // While loading, pans are ignored, so the readouts, the cursor and the position keep their
        // last values.
        if (outer.fragment.loadingVisible) return;
        // Midpoint of getXAxisMin() and getXAxisMax(), e.g. 100 and 300 give 200.
        double newX = (chart.getXAxisMin() + chart.getXAxisMax()) / 2.0;

        // The cursor x plus runDistanceOffset is looked up in runDistances by indexOfDistance. The
        // run time at that index is scaled by 100000 to give the position.
        outer.fragment.currentPosition = outer.fragment.runTimes.get
                (outer.fragment.indexOfDistance(outer.fragment.runDistances, ((float) newX) +
                        outer.fragment.runDistanceOffset)) * 100000L;
        // The position is made relative by subtracting runElapsed. It uses the midpoint from
        // before the clamping below.
        outer.fragment.currentPosition = outer.fragment.currentPosition - outer.fragment.runElapsed;

        // Keep the cursor inside the chart bounds
        if (newX < 0) {
            // Mirrors the min onto -max so the window is centred on 0. For example, min -300 and
            // max 100 give a midpoint of -100; the min becomes -100, the range -100..100 is
            // centred at 0, and the cursor is set to 0.
            chart.setXAxisMin((-chart.getXAxisMax()));
            newX = 0;
        }

        // Recentres the window on maxX. For example, maxX 500, min 400 and max 800 give a midpoint
        // of 600; the max becomes (500-400)+500 = 600, and 400..600 is centred at 500.
        if (newX > maxX) {
            newX = maxX;
            chart.setXAxisMax((newX - chart.getXAxisMin()) + newX);
        }
        // Run A values are read only up to zoomStartX. Speed offsets newX by the runDistances
        // entry at lastRpmIndex; both G values offset it by the entry at lastAccelIndex.
        if (newX <= outer.fragment.zoomStartX) {
            double speedA = outer.speedValuesA.get(outer.fragment.indexAtTime
                    (outer.speedTimestampsA, (float) (outer.fragment.runDistances
                            .get(outer.fragment.lastRpmIndex) + newX)));

            outer.fragment.runAData1View.setText(DisplayFormatter.formatSpeed(
                    speedA, outer.fragment.unitPreferences.isImperial()));
            // Lateral and longitudinal G share one index, taken from lateralGTimestamps.
            String lateralG = String.valueOf(outer.lateralGValuesA.get
                    (outer.fragment.indexAtTime(outer.lateralGTimestamps, (float) (
                            outer.fragment.runDistances.get(outer.fragment.lastAccelIndex) + newX))));
            outer.fragment.runAData2View.setText(lateralG + " G");
            String longitudinalG = String.valueOf(outer.longitudinalGValuesA.get
                    (outer.fragment.indexAtTime(outer.lateralGTimestamps, (float) (
                            outer.fragment.runDistances.get(outer.fragment.lastAccelIndex) + newX))));
            outer.fragment.runAData3View.setText(longitudinalG + " G");
        } else {
            // Past zoomStartX, the three run A readouts are blanked.
            outer.fragment.runAData1View.setText("   ");
            outer.fragment.runAData2View.setText("   ");
            outer.fragment.runAData3View.setText("   ");
        }
        // Same rule for run B, using zoomEndX and the compare distances.
        if (newX <= outer.fragment.zoomEndX) {
            // Run B speed offsets newX by the compareDistances entry at lastThrottleIndex. Both G
            // values use the entry at lastLatIndex with gTimestampsB.
            double speedB = outer.speedValuesB.get(outer.fragment.indexAtCompareDistance
                    (outer.speedTimestampsB, (float) (outer.fragment.compareDistances.get
                            (outer.fragment.lastThrottleIndex) + newX)));

            outer.fragment.runBData1View.setText(DisplayFormatter.formatSpeed(
                    speedB, outer.fragment.unitPreferences.isImperial()));
            String lateralG = String.valueOf(outer.lateralGValuesB.get
                    (outer.fragment.indexAtCompareDistance(outer.gTimestampsB,
                            (float) (outer.fragment.compareDistances
                                    .get(outer.fragment.lastLatIndex) + newX))));
            outer.fragment.runBData2View.setText(lateralG + " G");
            String longitudinalG = String.valueOf(outer.longitudinalGValuesB.get
                    (outer.fragment.indexAtCompareDistance(outer.gTimestampsB,
                            (float) (outer.fragment.compareDistances.get
                                    (outer.fragment.lastLatIndex) + newX))));
            outer.fragment.runBData3View.setText(longitudinalG + " G");
        } else {
            outer.fragment.runBData1View.setText("   ");
            outer.fragment.runBData2View.setText("   ");
            outer.fragment.runBData3View.setText("   ");
        }

        // Each pan drops the last series and inserts the new cursor at index 6. One cursor remains
        // only while index 6 is the dataset's last slot.
        series.removeSeries(series.getSeriesCount() - 1);

        // Vertical cursor line at the current position
        XYSeries cursorSeries = new XYSeries("");
        cursorSeries.add(newX, 0.0);
        // The line spans y from 0 up to startX.
        cursorSeries.add(newX, startX);
        series.addSeries(6, cursorSeries);
        // The right pan limit grows by the gap between maxX and the current axis max. For example,
        // maxX 500 and axis max 450 give an offset of 50 and a limit of 550; the limit is then
        // kept at or above the axis min.
        double endOffset = maxX - chart.getXAxisMax();
        double newMax = maxX + endOffset;
        // newMax is never smaller than getXAxisMin().
        if (newMax < chart.getXAxisMin()) newMax = chart.getXAxisMin();

        // The limits are ordered x min, x max, y min, y max. The left limit is the negated axis
        // min, so an axis min of 100 gives -100; both y limits are 0.
        chart.setPanLimits(new double[]{
                0 - chart.getXAxisMin(),
                newMax,
                0,
                0
        });
        updater.repaint();
    }
}
