package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's GraphicalView (chart library, not served): draws a line chart from a
 * dataset and a renderer, and pans it along X with one finger.
 */
public class GraphicalView extends View {
    private static final int AXIS_COLOR = 0xFFC0C0C0;
    private static final DecimalFormat LABEL_FORMAT = new DecimalFormat("#.##");

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final ArrayList<PanListener> panListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastTouchX;
    /** The plot area and the ranges of the drawing in progress. */
    private float left, top, right, bottom;
    private double[] xRange;
    private double[][] yRanges;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** Redraws; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * A one-finger drag moves the X range with the finger. A step that would take the range past
     * the renderer's pan limits is refused. After each step every PanListener is told and the
     * chart redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger panning along X is handled here. Y panning, zoom and clicks, which
        // AChartEngine handles when the renderer enables them, are ignored. Only the X half of the
        // pan limits is checked.
        int[] margins = renderer.getMargins();
        float width = getWidth() - margins[1] - margins[3];
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && renderer.isPanXEnabled() && width > 0) {
            double[] x = range(renderer.getXAxisMin(), renderer.getXAxisMax(), dataBounds(-1));
            double step = (lastTouchX - event.getX()) * (x[1] - x[0]) / width;
            double[] limits = renderer.getPanLimits();
            boolean refused = limits != null && limits.length == 4
                    && (step < 0 && x[0] + step < limits[0] || step > 0 && x[1] + step > limits[1]);
            if (step != 0 && !refused) {
                renderer.setXAxisMin(x[0] + step);
                renderer.setXAxisMax(x[1] + step);
                for (PanListener listener : new ArrayList<>(panListeners)) {
                    listener.panApplied();
                }
                invalidate();
            }
        }
        lastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.getMargins();
        int width = getWidth();
        int height = getHeight();
        left = margins[1];
        top = margins[0];
        right = width - margins[3];
        bottom = height - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, width, height, Path.Direction.CW);
        path.addRect(left, top, right, bottom, Path.Direction.CW);
        canvas.drawPath(path, paint);

        xRange = range(renderer.getXAxisMin(), renderer.getXAxisMax(), dataBounds(-1));
        int scales = renderer.getScalesCount();
        yRanges = new double[scales][];
        for (int scale = 0; scale < scales; scale++) {
            double[] bounds = dataBounds(scale);
            yRanges[scale] = range(renderer.getYAxisMin(scale), renderer.getYAxisMax(scale),
                    new double[] {bounds[2], bounds[3]});
        }
        // No legend and no chart title are drawn, whatever the renderer sets, where AChartEngine
        // draws a legend by default.
        drawAxes(canvas, width);
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i));
        }
    }

    /** X axis with its labels and title below it; for each scale with visible labels, its Y axis. */
    private void drawAxes(Canvas canvas, int width) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(left, bottom, right, bottom, paint);
        int count = Math.max(2, renderer.getXLabels());
        float labelSize = renderer.getLabelsTextSize();
        paint.setTextSize(labelSize);
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (int i = 0; i < count; i++) {
            float x = left + (right - left) * i / (count - 1);
            drawGridLine(canvas, x, top, x, bottom);
            paint.setColor(renderer.getXLabelsColor());
            canvas.drawText(label(xRange, i, count), x, bottom + labelSize, paint);
        }
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(renderer.getXTitle(), (left + right) / 2, bottom + labelSize + paint.getTextSize(), paint);

        count = Math.max(2, renderer.getYLabels());
        for (int scale = 0; scale < yRanges.length; scale++) {
            int color = renderer.getYLabelsColor(scale);
            if (color == 0) {
                continue;
            }
            boolean onLeft = renderer.getYAxisAlign(scale) != Align.RIGHT;
            float axisX = onLeft ? left : right;
            paint.setColor(AXIS_COLOR);
            canvas.drawLine(axisX, top, axisX, bottom, paint);
            paint.setTextSize(labelSize);
            paint.setTextAlign(renderer.getYLabelsAlign(scale));
            for (int i = 0; i < count; i++) {
                float y = bottom - (bottom - top) * i / (count - 1);
                if (scale == 0) {
                    drawGridLine(canvas, left, y, right, y);
                }
                paint.setColor(color);
                canvas.drawText(label(yRanges[scale], i, count), axisX + (onLeft ? -4 : 4), y + labelSize / 3, paint);
            }
            paint.setTextSize(renderer.getAxisTitleTextSize());
            paint.setTextAlign(Align.CENTER);
            float titleX = onLeft ? paint.getTextSize() : width - paint.getTextSize() / 3;
            float titleY = (top + bottom) / 2;
            canvas.save();
            canvas.rotate(-90, titleX, titleY);
            canvas.drawText(renderer.getYTitle(scale), titleX, titleY, paint);
            canvas.restore();
        }
    }

    private void drawGridLine(Canvas canvas, float x0, float y0, float x1, float y1) {
        if (renderer.isShowGrid()) {
            paint.setColor(AXIS_COLOR & 0x40FFFFFF);
            canvas.drawLine(x0, y0, x1, y1, paint);
        }
    }

    /** The series as a line in its renderer's colour, width and stroke, with CIRCLE marks if set. */
    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer) {
        double[] y = yRanges[Math.min(series.getScaleNumber(), yRanges.length - 1)];
        float[] intervals = seriesRenderer.getStroke().getIntervals();
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setPathEffect(intervals == null ? null : new DashPathEffect(intervals, 0));
        path.reset();
        int count = series.getItemCount();
        float[] points = new float[count * 2];
        for (int k = 0; k < count; k++) {
            points[2 * k] = left + (float) ((series.getX(k) - xRange[0]) * (right - left) / (xRange[1] - xRange[0]));
            points[2 * k + 1] = bottom - (float) ((series.getY(k) - y[0]) * (bottom - top) / (y[1] - y[0]));
            if (k == 0) {
                path.moveTo(points[0], points[1]);
            } else {
                path.lineTo(points[2 * k], points[2 * k + 1]);
            }
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        canvas.drawPath(path, paint);
        // POINT marks fall on the line itself; only CIRCLE adds marks.
        if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
            paint.setPathEffect(null);
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(seriesRenderer.getPointStrokeWidth());
            for (int k = 0; k < count; k++) {
                canvas.drawCircle(points[2 * k], points[2 * k + 1], renderer.getPointSize(), paint);
            }
        }
        canvas.restore();
    }

    /** {minX, maxX, minY, maxY} of the series on one scale, or of all series when scale is -1. */
    private double[] dataBounds(int scale) {
        double[] bounds = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (scale >= 0 && series.getScaleNumber() != scale) {
                continue;
            }
            for (int k = 0; k < series.getItemCount(); k++) {
                double x = series.getX(k);
                double y = series.getY(k);
                bounds[0] = Double.isNaN(bounds[0]) ? x : Math.min(bounds[0], x);
                bounds[1] = Double.isNaN(bounds[1]) ? x : Math.max(bounds[1], x);
                bounds[2] = Double.isNaN(bounds[2]) ? y : Math.min(bounds[2], y);
                bounds[3] = Double.isNaN(bounds[3]) ? y : Math.max(bounds[3], y);
            }
        }
        return bounds;
    }

    /** The set range, each unset (NaN) end taken from the data; widened by 1 each way if empty. */
    private static double[] range(double min, double max, double[] data) {
        min = Double.isNaN(min) ? data[0] : min;
        max = Double.isNaN(max) ? data[1] : max;
        if (!(max > min)) {
            double middle = Double.isNaN(min) ? (Double.isNaN(max) ? 0 : max) : min;
            return new double[] {middle - 1, middle + 1};
        }
        return new double[] {min, max};
    }

    private static String label(double[] range, int index, int count) {
        return LABEL_FORMAT.format(range[0] + (range[1] - range[0]) * index / (count - 1));
    }
}
