/*
 * Holds chart and axis settings as plain fields, with one Y range, title, label alignment, axis
 * side and label colour per scale; setZoomEnabled and setShowLegend have empty bodies here, while
 * AChartEngine's XYMultipleSeriesRenderer stores both flags.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (chart library, not served): the look of a
 * chart and its axes. The X range is shared by every scale; each scale has its own Y range, title,
 * labels and axis side. An unset range (NaN) is taken from the data when drawn.
 */
public class XYMultipleSeriesRenderer {
    private final ArrayList<XYSeriesRenderer> renderers = new ArrayList<>();
    private final double[] yMin;
    private final double[] yMax;
    private final String[] yTitles;
    private final Align[] yLabelsAligns;
    private final Align[] yAxisAligns;
    private final int[] yLabelsColors;
    private double xMin = Double.NaN;
    private double xMax = Double.NaN;
    private String xTitle = "";
    private Align xLabelsAlign = Align.CENTER;
    private int xLabelsColor = Color.LTGRAY;
    private int xLabels = 5;
    private int yLabels = 5;
    private int marginsColor = Color.TRANSPARENT;
    private int[] margins = {20, 30, 10, 20};
    private double[] panLimits;
    private boolean panXEnabled = true;
    private boolean showGrid;
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    private float pointSize = 3;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        yMin = new double[scaleNumber];
        yMax = new double[scaleNumber];
        Arrays.fill(yMin, Double.NaN);
        Arrays.fill(yMax, Double.NaN);
        yTitles = new String[scaleNumber];
        Arrays.fill(yTitles, "");
        yLabelsAligns = new Align[scaleNumber];
        Arrays.fill(yLabelsAligns, Align.CENTER);
        yAxisAligns = new Align[scaleNumber];
        Arrays.fill(yAxisAligns, Align.LEFT);
        yLabelsColors = new int[scaleNumber];
        Arrays.fill(yLabelsColors, Color.LTGRAY);
    }

    public int getScalesCount() { return yMin.length; }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public int getSeriesRendererCount() { return renderers.size(); }

    public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

    public double getXAxisMin() { return xMin; }

    public void setXAxisMin(double min) { xMin = min; }

    public double getXAxisMax() { return xMax; }

    public void setXAxisMax(double max) { xMax = max; }

    public double getYAxisMin(int scale) { return yMin[scale]; }

    public void setYAxisMin(double min) { setYAxisMin(min, 0); }

    public void setYAxisMin(double min, int scale) { yMin[scale] = min; }

    public double getYAxisMax() { return yMax[0]; }

    public double getYAxisMax(int scale) { return yMax[scale]; }

    public void setYAxisMax(double max) { setYAxisMax(max, 0); }

    public void setYAxisMax(double max, int scale) { yMax[scale] = max; }

    /** The X and Y range of scale 0: {minX, maxX, minY, maxY}. */
    public double[] getInitialRange() {
        return new double[] {xMin, xMax, yMin[0], yMax[0]};
    }

    /** Sets the X and Y range of scale 0 from {minX, maxX, minY, maxY}. */
    public void setRange(double[] range) {
        xMin = range[0];
        xMax = range[1];
        yMin[0] = range[2];
        yMax[0] = range[3];
    }

    /** {minX, maxX, minY, maxY} that panning may not go past; null for none. */
    public double[] getPanLimits() { return panLimits; }

    public void setPanLimits(double[] panLimits) { this.panLimits = panLimits; }

    /**
     * setPanEnabled keeps only its x argument, so no Y pan switch is ever recorded, whereas
     * AChartEngine stores X and Y panning separately.
     */
    public boolean isPanXEnabled() { return panXEnabled; }

    /** Only X panning is done; Y stays fixed. */
    public void setPanEnabled(boolean x, boolean y) { panXEnabled = x; }

    /** This chart pans but does not zoom, so there is nothing to switch. */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    public String getXTitle() { return xTitle; }

    public void setXTitle(String title) { xTitle = title; }

    public String getYTitle(int scale) { return yTitles[scale]; }

    public void setYTitle(String title, int scale) { yTitles[scale] = title; }

    public int getXLabels() { return xLabels; }

    public void setXLabels(int count) { xLabels = count; }

    public int getYLabels() { return yLabels; }

    public void setYLabels(int count) { yLabels = count; }

    public Align getXLabelsAlign() { return xLabelsAlign; }

    public void setXLabelsAlign(Align align) { xLabelsAlign = align; }

    public Align getYLabelsAlign(int scale) { return yLabelsAligns[scale]; }

    public void setYLabelsAlign(Align align, int scale) { yLabelsAligns[scale] = align; }

    public Align getYAxisAlign(int scale) { return yAxisAligns[scale]; }

    public void setYAxisAlign(Align align, int scale) { yAxisAligns[scale] = align; }

    public int getXLabelsColor() { return xLabelsColor; }

    public void setXLabelsColor(int color) { xLabelsColor = color; }

    /** A scale whose labels colour is 0 shows no labels, title or axis line. */
    public int getYLabelsColor(int scale) { return yLabelsColors[scale]; }

    public void setYLabelsColor(int scale, int color) { yLabelsColors[scale] = color; }

    public int getMarginsColor() { return marginsColor; }

    public void setMarginsColor(int color) { marginsColor = color; }

    /** {top, left, bottom, right} in pixels. */
    public int[] getMargins() { return margins; }

    public void setMargins(int[] margins) { this.margins = margins; }

    public boolean isShowGrid() { return showGrid; }

    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }

    /** This chart draws no legend, so there is nothing to hide. */
    public void setShowLegend(boolean showLegend) {
    }

    public float getAxisTitleTextSize() { return axisTitleTextSize; }

    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }

    public float getLabelsTextSize() { return labelsTextSize; }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    /** Radius of CIRCLE points. */
    public float getPointSize() { return pointSize; }

    public void setPointSize(float size) { pointSize = size; }
}
