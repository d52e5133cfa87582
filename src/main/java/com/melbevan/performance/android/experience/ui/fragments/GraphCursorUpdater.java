package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.util.DisplayFormatter;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;

/*package*/ class GraphCursorUpdater implements PanListener {

        /*package*/ final GraphDataLoadTask loader;
        /*package*/ final XYMultipleSeriesRenderer chart;
        /*package*/ final float maxSpan;
        /*package*/ final XYMultipleSeriesDataset dataset;
        /*package*/ final double minY;
        /*package*/ final double maxY;
        /*package*/ final GraphicalView chartView;

        /*package*/ GraphCursorUpdater(GraphDataLoadTask task, XYMultipleSeriesRenderer renderer, float span, XYMultipleSeriesDataset data, double cursorTop, double top, GraphicalView view) {
            loader = task;
            chart = renderer;
            maxSpan = span;
            dataset = data;
            minY = cursorTop;
            maxY = top;
            chartView = view;
        }

        /**
         * Called back by the chart. Moves the cursor to the midpoint of the X range, refreshes the
         * four readouts and redraws. It does nothing while the loading overlay is visible.
         */
        @Override
        public void panApplied() {
            if (loader.fragment.loadingVisible) return;

            Double newPosition = (chart.getXAxisMin() + chart.getXAxisMax()) / 2;

            // Adds runDistanceOffset to the cursor distance and takes the time of that sample,
            // scaled by 100000. GraphDataLoadTask divides by the same factor, so time 12 becomes
            // 1200000.
            loader.fragment.currentPosition = loader.fragment.runTimes.get(loader.fragment.indexOfDistance(loader.fragment.runDistances, newPosition.floatValue() + loader.fragment.runDistanceOffset)) * 100000;
            // Stored relative to runElapsed, e.g. 1200000 - 200000 = 1000000.
            loader.fragment.currentPosition -= loader.fragment.runElapsed;

            // Keeps the cursor at or after distance 0. setXAxisMax gets the negated X minimum, then
            // newPosition is forced to 0.
            if (newPosition < 0) {
                chart.setXAxisMax(-chart.getXAxisMin());
                newPosition = 0.0d;
            }
            // Clamps to maxSpan. setXAxisMin then gets 2*maxSpan - X maximum, e.g. span 1000 and
            // maximum 1100 give 900.
            if (newPosition > maxSpan) {
                newPosition = (double) maxSpan;
                chart.setXAxisMin(newPosition - chart.getXAxisMax() + newPosition);
            }

            // zoomStartX holds run A's last plotted relative distance, so past the end of run A
            // its readouts are blanked.
            if (newPosition <= loader.fragment.zoomStartX) {
                // Relative graph distance plus run A's origin distance gives the absolute distance
                // to look up.
                Double speedCursorValue = loader.speeds.get(loader.fragment.indexAtTime(loader.speedTimes, (float) (loader.fragment.runDistances.get(loader.fragment.lastRpmIndex) + newPosition)));
                String lapSpeedText = DisplayFormatter.formatSpeed(speedCursorValue, loader.fragment.unitPreferences.isImperial());
                loader.fragment.runAData1View.setText(lapSpeedText);

                int gearCursorValue = loader.rpms.get(loader.fragment.indexAtTime(loader.rpmTimes, (float) (loader.fragment.runDistances.get(loader.fragment.lastBrakeIndex) + newPosition))).intValue();
                loader.fragment.runAData2View.setText(DisplayFormatter.formatGearNumber(gearCursorValue) + " " + loader.fragment.getString(R.string.rpm));
            } else {
                loader.fragment.runAData1View.setText("   ");
                loader.fragment.runAData2View.setText("   ");
            }

            // Same cutoff for run B, using zoomEndX and run B's origin indexes.
            if (newPosition <= loader.fragment.zoomEndX) {
                Double speedCursorValue = loader.speedsB.get(loader.fragment.indexAtCompareDistance(loader.speedTimesB, (float) (loader.fragment.compareDistances.get(loader.fragment.lastThrottleIndex) + newPosition)));
                String compareSpeedText = DisplayFormatter.formatSpeed(speedCursorValue, loader.fragment.unitPreferences.isImperial());
                loader.fragment.runBData1View.setText(compareSpeedText);

                int gearCursorValue = loader.rpmsB.get(loader.fragment.indexAtCompareDistance(loader.rpmTimesB, (float) (loader.fragment.compareDistances.get(loader.fragment.lastSwaIndex) + newPosition))).intValue();
                loader.fragment.runBData2View.setText(DisplayFormatter.formatGearNumber(gearCursorValue) + " " + loader.fragment.getString(R.string.rpm));
            } else {
                loader.fragment.runBData1View.setText("   ");
                loader.fragment.runBData2View.setText("   ");
            }

            // Replace the cursor line series with one at the new position
            dataset.removeSeries(dataset.getSeriesCount() - 1);

            // The cursor series must stay last in dataset, because the step above removes index
            // count - 1.
            XYSeries series2 = new XYSeries("");
            series2.add(newPosition, 0.0d);
            // The .0001 offset keeps the two x values distinct. The line still runs nearly
            // straight up from 0 to minY.
            series2.add(newPosition + .0001, minY);

            dataset.addSeries(series2);

            // Extends the pan limit past maxSpan by its distance from the X maximum, never below the X
            // minimum. E.g. maxSpan 200 and maximum 180 give 220.
            double newMax = maxSpan + (maxSpan - chart.getXAxisMax());
            if (newMax < chart.getXAxisMin()) {
                newMax = chart.getXAxisMin();
            }
            chart.setPanLimits(new double[]{0.0 - chart.getXAxisMin(), newMax, 0.0, 0.0});

            chartView.repaint();
        }
    }
