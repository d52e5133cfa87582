package org.achartengine.renderer;

/**
 * Stand-in for AChartEngine's BasicStroke (chart library, not served): a line's dash pattern.
 */
public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke(null);
    /**
     * AChartEngine also defines DASHED and DASHEDPOINT strokes, which this stub lacks.
     */
    public static final BasicStroke DOTTED = new BasicStroke(new float[] {2, 10});

    private final float[] intervals;

    private BasicStroke(float[] intervals) {
        this.intervals = intervals;
    }

    /** On/off lengths in pixels, or null for a solid line. */
    public float[] getIntervals() {
        return intervals;
    }
}
