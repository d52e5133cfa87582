/*
 * Treats the stretch a driver covered between two samples as a commons-math segment and tests it
 * against another segment, such as a crossing line, returning the point where they meet.
 */
package com.melbevan.performance.android.experience.util;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;
import org.apache.commons.math3.geometry.euclidean.twod.SubLine;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

/**
 * The segment a driver moved along between two samples, matched against a crossing line.
 */
public class ToleranceMatcher extends Segment {

    public ToleranceMatcher(Vector2D tail, Vector2D head, Line line) {
        super(tail, head, line);
    }

    /**
     * Where this segment meets other, ends included, or null if they don't meet.
     */
    public Vector2D findMatch(Segment other) {
        // Passing true counts a touch at either end point as a meeting.
        return new SubLine(this).intersection(new SubLine(other), true);
    }
}
