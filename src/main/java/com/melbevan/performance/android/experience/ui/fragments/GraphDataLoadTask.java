/*
 * Loads the samples of a run, and of a comparison run when compareRunId is not -1, then builds an
 * achartengine line chart plotted against distance on the fragment. onPreExecute makes sure unit
 * preferences exist, doInBackground reads each run's first-record timestamp and runs two or four
 * loaders on a thread pool, blocking until they end, and onPostExecute turns the A and B sample
 * lists into chart series. Those lists, the fragment's base indexes and zoomStartX/zoomEndX are
 * read again by GraphCursorUpdater each time the comparison chart is panned.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The load task that loads the data of the run, but also the comparison data if applicable.
 */
/*package*/ class GraphDataLoadTask extends AsyncTask<Void, Void, Void> {

        /*package*/ final RunReviewGraphFragment fragment;
        /*package*/ ArrayList<Double> speeds = new ArrayList<>();
        /*package*/ ArrayList<Long> speedTimes = new ArrayList<>();
        /*package*/ ArrayList<Integer> rpms = new ArrayList<>();
        /*package*/ ArrayList<Long> rpmTimes = new ArrayList<>();

        /*package*/ ArrayList<Double> speedsB = new ArrayList<>();
        /*package*/ ArrayList<Long> speedTimesB = new ArrayList<>();
        /*package*/ ArrayList<Integer> rpmsB = new ArrayList<>();
        /*package*/ ArrayList<Long> rpmTimesB = new ArrayList<>();

        /*package*/ GraphDataLoadTask(RunReviewGraphFragment graphFragment) {
            fragment = graphFragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask calls this on the UI thread before doInBackground; the units object is
            // needed in onPostExecute for the speed suffix and the imperial flag, so it is created
            // only when the fragment has none yet.
            if (fragment.unitPreferences == null) {
                fragment.unitPreferences = new DistanceUnits(fragment.getActivity());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread, so the store can be queried here without blocking the views.
            RpmDataStore adapter = new RpmDataStore(fragment.getActivity());
            adapter.open();

            Cursor allLaps = adapter.queryFirst(fragment.runId);
            // The run's first record supplies the start timestamp that both run-A loaders receive.
            long runStartTime = RpmDataStore.fromCursor(allLaps).getTimestamp();

            // First part includes data from first run
            adapter.close();
            allLaps.close();

            // Both run-A loaders are built with this task and the start time; neither runs until
            // it is handed to the executor below.
            RpmDataLoadTask speedChartData_r = new RpmDataLoadTask(GraphDataLoadTask.this, runStartTime);
            SpeedDataLoadTask rpmChartData_r = new SpeedDataLoadTask(GraphDataLoadTask.this, runStartTime);

            // Four threads let all four loaders of a comparison run at once; without a comparison
            // only two are submitted. The executor is stored on the fragment.
            fragment.executor = Executors.newFixedThreadPool(4);
            fragment.executor.execute(speedChartData_r);
            fragment.executor.execute(rpmChartData_r);

            // -1 marks that no comparison run was chosen, in which case the B loaders are never
            // created or submitted.
            if (fragment.compareRunId != -1) {
                adapter = new RpmDataStore(fragment.getActivity().getApplicationContext());
                adapter.open();

                Cursor allLaps1 = adapter.queryFirst(fragment.compareRunId);
                // Same lookup as for the main run, giving the comparison run its own start time.
                long compareStartTime = RpmDataStore.fromCursor(allLaps1).getTimestamp();
                allLaps1.close();
                adapter.close();

                RpmCompareDataLoadTask speedChartData_r1 = new RpmCompareDataLoadTask(GraphDataLoadTask.this, compareStartTime);
                SpeedCompareDataLoader rpmChartData_r1 = new SpeedCompareDataLoader(GraphDataLoadTask.this, compareStartTime);

                fragment.executor.execute(speedChartData_r1);
                fragment.executor.execute(rpmChartData_r1);
            }

            try {
                // shutdown accepts no new tasks but lets the submitted ones finish;
                // awaitTermination then blocks this thread until all have ended or 600 seconds
                // pass. A timeout is not an exception, so onPostExecute runs in either case, and
                // an interruption is only printed.
                fragment.executor.shutdown();
                fragment.executor.awaitTermination(600, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground returns, so views and the chart can be
            // changed here.
            super.onPostExecute(aVoid);

            // Single-run chart: series 0 for speed and series 1 for rpm, each on the Y scale given
            // by the second XYSeries argument, plus a cursor series at index 2.
            if (fragment.compareRunId == -1) {
                XYSeries series1 = new XYSeries("Speed", 0);
                XYSeries series2 = new XYSeries("rpm", 1);
                // Load in Chart Data for Series 1 (Speed)
                for (int i = 0; i < speedTimes.size(); i++) {
                    // Each sample's time is mapped to an index in runTimes by indexOfTime, and the
                    // distance at that index becomes the X value.
                    int currentIndex = fragment.indexOfTime(fragment.runTimes, speedTimes.get(i).longValue());
                    series1.add(fragment.runDistances.get(currentIndex).floatValue(), speeds.get(i).doubleValue());
                }

                // Load in Chart Data for Series 2 (rpm)
                for (int i = 0; i < rpms.size(); i++) {
                    int currentIndex = fragment.indexOfTime(fragment.runTimes, rpmTimes.get(i).longValue());
                    series2.add(fragment.runDistances.get(currentIndex).floatValue(), rpms.get(i).intValue());
                }

                fragment.rpmChartData = new XYMultipleSeriesDataset();
                fragment.rpmChartData.addSeries(0, series1);
                fragment.rpmChartData.addSeries(1, series2);

                // achartengine pairs the Nth renderer added with the Nth series, so renderer1,
                // renderer2 and renderer3 must be added in the order of series 0, 1 and 2.
                XYSeriesRenderer renderer1 = new XYSeriesRenderer();
                fragment.styleCompareSeries(renderer1, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), BasicStroke.SOLID, fragment.runANameView);

                XYSeriesRenderer renderer2 = new XYSeriesRenderer();
                fragment.styleCompareSeries(renderer2, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), BasicStroke.SOLID, fragment.runAData2View);

                XYSeriesRenderer renderer3 = new XYSeriesRenderer();
                fragment.styleLineSeries(renderer3);

                // Three scales: 0 for speed, 1 for rpm, 2 for the cursor line.
                fragment.speedDataSet = new XYMultipleSeriesRenderer(3);
                fragment.speedDataSet.setXTitle(fragment.distanceLabel);
                fragment.speedDataSet.setXAxisMin(0.0);
                // The visible X window starts at 0 and spans distanceFactor * sampleScale; e.g. 2
                // and 500 give 0 to 1000.
                fragment.speedDataSet.setXAxisMax(fragment.distanceFactor * fragment.sampleScale);
                // Title size is set to 30 again below, and the later call wins.
                fragment.speedDataSet.setAxisTitleTextSize(10.0f);

                fragment.speedDataSet.setYTitle(fragment.getString(R.string.graph_label_speed) + " (" + fragment.unitPreferences.getSpeedSuffix() + ")", 0);
                fragment.speedDataSet.setXLabelsColor(Color.WHITE);
                fragment.speedDataSet.setYLabels(fragment.maxLabelCount);
                fragment.speedDataSet.setYAxisMin(0.0);
                // Collections.max throws on an empty list, so an empty speed list gives an axis
                // top of 0.
                fragment.speedDataSet.setYAxisMax((speeds.size() > 0) ? Collections.max(speeds).doubleValue() : 0);
                fragment.speedDataSet.setAxisTitleTextSize(30.0f);
                fragment.speedDataSet.setYLabelsAlign(Paint.Align.RIGHT, 0);

                fragment.speedDataSet.setYTitle(fragment.getString(R.string.rpm), 1);
                fragment.speedDataSet.setYLabels(fragment.maxLabelCount);
                fragment.speedDataSet.setAxisTitleTextSize(30.0f);
                fragment.speedDataSet.setYAxisMax((double) ((rpms.size() > 0) ? Collections.max(rpms) : 0), 1);
                fragment.speedDataSet.setYAxisMin(0.0d, 1);
                fragment.speedDataSet.setYLabelsAlign(Paint.Align.LEFT, 1);
                // Scale 1 is drawn at the right edge of the plot, leaving the left edge to the
                // speed axis.
                fragment.speedDataSet.setYAxisAlign(Paint.Align.RIGHT, 1);

                fragment.speedDataSet.setYTitle("", 2);
                fragment.speedDataSet.setYAxisMax((speeds.size() > 0) ? Collections.max(speeds).doubleValue() : 0);
                // Label colour 0 is fully transparent, which hides the cursor scale's labels.
                fragment.speedDataSet.setYLabelsColor(2, 0);
                fragment.speedDataSet.setYLabelsAlign(Paint.Align.CENTER, 2);
                // Alpha 0 makes the margin area transparent.
                fragment.speedDataSet.setMarginsColor(Color.argb(0, 255, 0, 0));

                fragment.styleGraph(fragment.speedDataSet);

                // Margins in achartengine order top, left, bottom, right; the wide left and right
                // margins leave room for the two titled Y axes.
                fragment.speedDataSet.setMargins(new int[]{25, 70, 0, 100});
                fragment.speedDataSet.addSeriesRenderer(renderer1);
                fragment.speedDataSet.addSeriesRenderer(renderer2);
                fragment.speedDataSet.addSeriesRenderer(renderer3);

                // Added at index 2 so it pairs with renderer3, the third renderer added.
                fragment.rpmChartData.addSeries(2, fragment.createCursorSeries(fragment.speedDataSet, 2));

                fragment.rpmChart = ChartFactory.getLineChartView(fragment.getActivity(), fragment.rpmChartData, fragment.speedDataSet);
                fragment.mChart.addView(fragment.rpmChart);

                double currentSpeed = 0;
                if (speeds.size() > 0) {
                    // currentPosition holds a time scaled up by 100000 (GraphCursorUpdater
                    // multiplies a runTimes value by 100000), so dividing gives back a time for
                    // indexOfTime; e.g. 250000000 gives 2500.
                    currentSpeed = speeds.get(fragment.indexOfTime(speedTimes, fragment.currentPosition / 100000));
                }
                String currentSpeedText = DisplayFormatter.formatSpeed(currentSpeed, fragment.unitPreferences.isImperial());
                fragment.runAData1View.setText(currentSpeedText);

                int currentrpm = 0;
                if (rpms.size() > 0) {
                    currentrpm = rpms.get(fragment.indexOfTime(rpmTimes, fragment.currentPosition / 100000));
                }
                fragment.runAData2View.setText(DisplayFormatter.formatGearNumber(currentrpm) + " " + fragment.getString(R.string.rpm));

                double maxY = fragment.speedDataSet.getYAxisMax();
                // The last run distance is the furthest X the cursor may reach.
                float maxX = fragment.runDistances.get(fragment.runDistances.size() - 1);

                // GraphSeekUpdater receives this task, that end distance and the speed axis top.
                fragment.rpmChart.addPanListener(new GraphSeekUpdater(GraphDataLoadTask.this, maxX, maxY));
                fragment.rpmChart.setOnTouchListener(fragment.new GraphTouchListener(fragment.rpmChart));

            } else {
                // Comparison chart: four data series on scales 0 to 3, then the cursor at index 4.
                // Scales 0 and 1 share maxSpeed and scales 2 and 3 share maxRpm, so A and B curves
                // line up on one axis while only scales 0 and 2 show labels.
                XYSeries series1 = new XYSeries("Speed", 0);
                XYSeries series2 = new XYSeries("Speed B", 1);
                XYSeries series3 = new XYSeries("RPM", 2);
                XYSeries series4 = new XYSeries("RPM B", 3);
                /*
                  First part includes data from first run
                 */
                if (!fragment.hasRunDistanceData) {
                    // Called when the fragment reports no run distance data yet, before runTimes
                    // and runDistances are read below.
                    fragment.generateRunTimeDistance();
                }
                //Start Run 1 Load for Lap Speed
                fragment.lastRpmIndex = -1;
                for (int i = 0; i < speedTimes.size(); i++) {
                    // Only samples whose time lies in [runTimeOffset, runEndOffset], both ends
                    // included, are plotted; once the task is cancelled the loop still runs to the
                    // end but adds nothing.
                    if (speedTimes.get(i).longValue() >= fragment.runTimeOffset && speedTimes.get(i).longValue() <= fragment.runEndOffset) {
                        if (!isCancelled()) {
                            int currentIndex = fragment.indexOfTime(fragment.runTimes, speedTimes.get(i).longValue());

                            // lastRpmIndex is reset to -1 before the loop and takes the runTimes
                            // index of the first sample inside the window, so X is measured from
                            // that point and run A's windowed curve starts at 0.
                            if (fragment.lastRpmIndex == -1) {
                                fragment.lastRpmIndex = currentIndex;
                            }
                            //Add this points distance to the offset and add to series
                            fragment.zoomStartX = fragment.runDistances.get(currentIndex) - fragment.runDistances.get(fragment.lastRpmIndex);
                            // zoomStartX ends as the X of the last sample kept, i.e. how far run
                            // A's speed curve reaches; GraphCursorUpdater blanks run A's readouts
                            // past it. E.g. a base distance of 1200 and a last kept distance of
                            // 1450 give 250. With no sample in the window the index stays -1 and
                            // zoomStartX keeps its earlier value.
                            series1.add(fragment.zoomStartX.floatValue(), speeds.get(i).doubleValue());
                        }
                    }
                }
                //End Run 1 Load for Lap Speed

                //If Compare Run has no Distances and Times yet, generate them
                if (!fragment.hasCompareDistanceData && fragment.compareRunId != -1) {
                    fragment.generateCompareTimeDistance();
                }
                //Start Run 2 Load for Lap Speed
                fragment.lastThrottleIndex = -1;
                for (int i = 0; i < speedTimesB.size(); i++) {
                    // Same windowing for the comparison run with its own offsets, compareTimes and
                    // compareDistances; lastThrottleIndex is its base and zoomEndX its reach, used
                    // to blank run B's readouts.
                    if (speedTimesB.get(i).longValue() >= fragment.compareTimeOffset && speedTimesB.get(i).longValue() <= fragment.compareEndOffset) {
                        if (!isCancelled()) {

                            int currentIndex = fragment.indexOfTime(fragment.compareTimes, speedTimesB.get(i).longValue());

                            if (fragment.lastThrottleIndex == -1) {
                                fragment.lastThrottleIndex = currentIndex;
                            }
                            //Add this points distance to the offset and add to series
                            fragment.zoomEndX = fragment.compareDistances.get(currentIndex) - fragment.compareDistances.get(fragment.lastThrottleIndex);
                            series2.add(fragment.zoomEndX.floatValue(), speedsB.get(i).doubleValue());
                        }
                    }
                }
                //End Run 2 Load for Lap Speed

                //Start Run 1 Load for RPM
                fragment.lastBrakeIndex = -1;
                for (int i = 0; i < rpms.size(); i++) {
                    // The RPM curves use their own base index, lastBrakeIndex here and
                    // lastSwaIndex for run B, taken from the first in-window RPM sample, which can
                    // differ from the speed base.
                    if (rpmTimes.get(i).longValue() >= fragment.runTimeOffset && rpmTimes.get(i).longValue() <= fragment.runEndOffset) {
                        if (!isCancelled()) {
                            int currentIndex = fragment.indexOfTime(fragment.runTimes, rpmTimes.get(i).longValue());

                            if (fragment.lastBrakeIndex == -1) {
                                fragment.lastBrakeIndex = currentIndex;
                            }

                            //Add this points distance to the offset and add to series
                            series3.add(fragment.runDistances.get(currentIndex) - fragment.runDistances.get(fragment.lastBrakeIndex), rpms.get(i).intValue());
                        }
                    }
                }
                //End Run 1 Load for RPM

                //Start Run 2 Load for RPM
                fragment.lastSwaIndex = -1;
                for (int i = 0; i < rpmsB.size(); i++) {
                    if (rpmTimesB.get(i).longValue() >= fragment.compareTimeOffset && rpmTimesB.get(i).longValue() <= fragment.compareEndOffset) {
                        if (!isCancelled()) {
                            int currentIndex = fragment.indexOfTime(fragment.compareTimes, rpmTimesB.get(i).longValue());

                            if (fragment.lastSwaIndex == -1) {
                                fragment.lastSwaIndex = currentIndex;
                            }

                            //Add this points distance to the offset and add to series
                            series4.add(fragment.compareDistances.get(currentIndex) - fragment.compareDistances.get(fragment.lastSwaIndex), rpmsB.get(i).intValue());
                        }
                    }
                }
                //End Run 2 Load for RPM

                XYMultipleSeriesDataset comboData = new XYMultipleSeriesDataset();
                // Series order fixes renderer pairing: 0 speed A, 1 speed B, 2 RPM A, 3 RPM B.
                comboData.addSeries(0, series1);
                comboData.addSeries(1, series2);
                comboData.addSeries(2, series3);
                comboData.addSeries(3, series4);

                XYSeriesRenderer renderer1 = new XYSeriesRenderer();
                fragment.styleCompareSeries(renderer1, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), BasicStroke.SOLID, fragment.runANameView);

                XYSeriesRenderer renderer1thin = new XYSeriesRenderer();
                // Run B keeps run A's colour for the same quantity but is drawn with a dotted
                // stroke.
                fragment.styleCompareSeries(renderer1thin, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), BasicStroke.DOTTED, fragment.runBData1View);

                XYSeriesRenderer renderer2 = new XYSeriesRenderer();
                fragment.styleCompareSeries(renderer2, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), BasicStroke.SOLID, fragment.runAData2View);

                XYSeriesRenderer renderer2thin = new XYSeriesRenderer();
                fragment.styleCompareSeries(renderer2thin, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), BasicStroke.DOTTED, fragment.runBData2View);

                XYSeriesRenderer renderer3 = new XYSeriesRenderer();
                fragment.styleLineSeries(renderer3);

                //Start Runs 1 & 2 comboSettings for Lap Speed
                XYMultipleSeriesRenderer comboSettings = new XYMultipleSeriesRenderer(5);
                // Five scales: 0 to 3 for the data series and 4 for the cursor.
                comboSettings.setXTitle(fragment.distanceLabel);
                comboSettings.setXAxisMin(0.0);

                comboSettings.setXAxisMax(fragment.distanceFactor * fragment.sampleScale);
                comboSettings.setAxisTitleTextSize(30.0f);
                // The larger of the two runs' peaks, so neither curve is clipped; an empty list
                // counts as 0 because Collections.max throws on it. E.g. peaks of 180 and 210 give
                // 210.
                double maxSpeed = Math.max((speeds.size() > 0) ? Collections.max(speeds).doubleValue() : 0, (speedsB.size() > 0) ? Collections.max(speedsB).doubleValue() : 0);

                comboSettings.setYTitle(fragment.getString(R.string.graph_label_speed) + " (" + fragment.unitPreferences.getSpeedSuffix() + ")", 0);
                comboSettings.setYLabels(fragment.maxLabelCount);
                comboSettings.setYAxisMin(0.0);
                comboSettings.setYAxisMax(maxSpeed, 0);
                comboSettings.setYAxisMin(0.0d, 0);
                comboSettings.setAxisTitleTextSize(30.0f);
                comboSettings.setYLabelsAlign(Paint.Align.RIGHT, 0);

                comboSettings.setYTitle("", 1);
                comboSettings.setXLabelsColor(Color.WHITE);
                // Scale 1 has the same range as scale 0 but transparent labels, so speed B is
                // drawn against speed A's axis without a second set of labels.
                comboSettings.setYLabelsColor(1, 0);
                comboSettings.setYAxisMax(maxSpeed, 1);
                comboSettings.setYAxisMin(0.0d, 1);

                //Start Runs 1 and 2 comboSettings for RPM
                int maxRpm = Math.max((rpms.size() > 0) ? Collections.max(rpms) : 0, (rpmsB.size() > 0) ? Collections.max(rpmsB) : 0);

                comboSettings.setYTitle(fragment.getString(R.string.rpm), 2);
                comboSettings.setYLabels(fragment.maxLabelCount);
                comboSettings.setAxisTitleTextSize(30.0f);
                comboSettings.setYAxisMax((double) maxRpm, 2);
                comboSettings.setYAxisMin(0.0d, 2);
                comboSettings.setYLabelsAlign(Paint.Align.LEFT, 2);
                comboSettings.setYAxisAlign(Paint.Align.RIGHT, 2);

                comboSettings.setYTitle("", 3);
                comboSettings.setYAxisMax((double) maxRpm, 3);
                comboSettings.setYAxisMin(0.0d, 3);
                // Like scale 1, scale 3 hides its labels and reuses scale 2's range.
                comboSettings.setYLabelsColor(3, 0);
                comboSettings.setYAxisAlign(Paint.Align.CENTER, 3);

                comboSettings.setYTitle("", 4);
                comboSettings.setYAxisMax(maxSpeed);
                comboSettings.setXLabelsColor(Color.WHITE);
                comboSettings.setYLabelsColor(4, 0);
                comboSettings.setYLabelsAlign(Paint.Align.CENTER, 4);
                comboSettings.setMarginsColor(Color.argb(0, 255, 0, 0));

                fragment.styleGraph(comboSettings);

                comboSettings.setMargins(new int[]{25, 70, 0, 100});

                // Renderers are added in series order: solid A and dotted B for speed, then for
                // RPM, then the cursor.
                comboSettings.addSeriesRenderer(renderer1);
                comboSettings.addSeriesRenderer(renderer1thin);

                comboSettings.addSeriesRenderer(renderer2);
                comboSettings.addSeriesRenderer(renderer2thin);

                comboSettings.addSeriesRenderer(renderer3);

                // The cursor must stay the last series, because GraphCursorUpdater removes the
                // series at getSeriesCount() - 1 and adds a new cursor on each pan.
                comboData.addSeries(4, fragment.createCursorSeries(comboSettings, 4));

                GraphicalView comboChart = ChartFactory.getLineChartView(fragment.getActivity(), comboData, comboSettings);
                fragment.mChart.addView(comboChart);

                // Set Cursors at Correct Position
                double midPoint = (comboSettings.getXAxisMin() + comboSettings.getXAxisMax()) / 2;

                // The readouts start at the midpoint of the initial X window, e.g. 0 to 1000 gives
                // 500, which is added to each curve's base distance before the sample lookup.
                double currentSpeed = 0;
                double currentSpeedB = 0;
                double currentrpm = 0;
                double currentrpmB = 0;
                // A failed lookup stops the rest, which keep 0; e.g. if no speed sample fell in
                // run A's window, lastRpmIndex is -1, runDistances.get(-1) throws, and all four
                // readouts show 0.
                try {
                    currentSpeed = speeds.get(fragment.indexAtTime(speedTimes, (float) (fragment.runDistances.get(fragment.lastRpmIndex) + midPoint)));
                    currentSpeedB = speedsB.get(fragment.indexAtCompareDistance(speedTimesB, (float) (fragment.compareDistances.get(fragment.lastThrottleIndex) + midPoint)));
                    currentrpm = rpms.get(fragment.indexAtTime(rpmTimes, (float) (fragment.runDistances.get(fragment.lastBrakeIndex) + midPoint)));
                    currentrpmB = rpmsB.get(fragment.indexAtCompareDistance(rpmTimesB, (float) (midPoint + fragment.compareDistances.get(fragment.lastSwaIndex))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // maxY is the higher of the two speed curves; minY takes the speed axis top and
                // becomes the upper end of the cursor line, which GraphCursorUpdater draws from 0
                // to it.
                double maxY = Math.max(series1.getMaxY(), series2.getMaxY());
                double minY = comboSettings.getYAxisMax();
                // This end distance becomes the updater's maxSpan, the furthest position the
                // cursor is clamped to.
                float maxX = fragment.runDistances.get(fragment.runDistances.size() - 1);

                fragment.runAData1View.setText(DisplayFormatter.formatSpeed(currentSpeed, fragment.unitPreferences.isImperial()));

                fragment.runBData1View.setText(DisplayFormatter.formatSpeed(currentSpeedB, fragment.unitPreferences.isImperial()));
                fragment.runAData2View.setText(DisplayFormatter.formatGearNumber((int) currentrpm) + " " + fragment.getString(R.string.rpm));

                fragment.runBData2View.setText(DisplayFormatter.formatGearNumber((int) currentrpmB) + " " + fragment.getString(R.string.rpm));

                // The updater gets this task so its pan callback reads the same sample lists and
                // fragment indexes used above.
                comboChart.addPanListener(new GraphCursorUpdater(GraphDataLoadTask.this, comboSettings, maxX, comboData, minY, maxY, comboChart));
                comboChart.setOnTouchListener(fragment.new GraphTouchListener(comboChart));
            }
            // Runs after either branch, once the chart view is attached.
            fragment.setLoading(false);
        }
    }
