package org.achartengine.model;

import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (chart library, not served): the series of
 * one chart, in drawing order; series i is drawn with renderer i.
 */
public class XYMultipleSeriesDataset {
    /**
     * Unlike AChartEngine's dataset, this stub has no clear method and no removal by series
     * object.
     */
    private final ArrayList<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void addSeries(int index, XYSeries s) {
        series.add(index, s);
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
