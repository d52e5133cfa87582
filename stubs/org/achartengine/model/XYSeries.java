package org.achartengine.model;

import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's XYSeries (chart library, not served): the points of one line, drawn
 * against the Y scale given by its scale number.
 */
public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final ArrayList<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public synchronized void add(double x, double y) {
        // Points stay in insertion order, with repeated X values kept as given, whereas
        // AChartEngine's XYSeries keeps its points sorted by X.
        points.add(new double[] {x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    /** The largest Y value, or -Double.MAX_VALUE when the series is empty. */
    public synchronized double getMaxY() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) {
            max = Math.max(max, point[1]);
        }
        return max;
    }
}
