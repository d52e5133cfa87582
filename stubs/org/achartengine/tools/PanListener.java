package org.achartengine.tools;

/**
 * Stand-in for AChartEngine's PanListener (chart library, not served): told after each pan step.
 */
public interface PanListener {
    void panApplied();
}
