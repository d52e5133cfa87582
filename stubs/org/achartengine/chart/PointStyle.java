package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's PointStyle (chart library, not served): the mark drawn at each point.
 */
public enum PointStyle {
    /**
     * AChartEngine's PointStyle also has X, TRIANGLE, SQUARE and DIAMOND; this stub offers only
     * these two.
     */
    CIRCLE, POINT
}
