/*
 * Gives points on an axis-aligned ellipse of the given width and height around center, indexed by
 * an angle parameter in radians, plus helpers built on those points. pointAt is the formula that
 * arcLength, pointAtLength and buildPath all sample, and getOutlinePoints repeats it inline.
 * arcLength and pointAtLength measure distance along the curve by adding up straight chords
 * between samples 0.01 radians apart. buildPath turns a parameter range into a Path of line
 * segments, refining each segment until it lies close to the curve. Setting flipped to true
 * mirrors the curve left to right about the center.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.graphics.Path;

import com.syrira.syriraSDK.loyalty.model.Point;

import java.util.ArrayList;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public final class EllipseCurve {
    private float width;
    private float height;
    private Point center;
    private boolean flipped;

    public EllipseCurve(float width, float height, Point center, boolean flipped) {
        this.height = height;
        this.width = width;
        this.center = center;
        this.flipped = flipped;
    }

    // Straight-line Euclidean distance, used to add up chord lengths along the curve.
    public static float distance(Point p1, Point p2) {
        return (float)Math.sqrt(
                Math.pow(p2.getX() - p1.getX(), 2) + Math.pow(p2.getY() - p1.getY(), 2)
        );
    }

    // Returns an angle parameter, not a length. The walk starts at angle 0 and moves in 0.01 steps
    // until the summed chord length first reaches or passes maxLength. A maxLength of zero or less
    // returns 0. The last chord can overshoot, so the result may be up to one step past the exact
    // point.
    public final float arcLength(float maxLength) {
        Point pointAtStart = pointAt(0);
        float defaultStep = 1f / 100f;
        float currentStep = 0;
        float currentLength = 0;

        final float step = defaultStep;

        while (currentLength < maxLength) {

            Point point = new Point();


            point.setX(pointAtStart.getX());
            point.setY(pointAtStart.getY());

            Point pointAtStep = pointAt(currentStep += step);
            float distanceBetweenPoints = distance(point, pointAtStep);
            pointAtStart = pointAtStep;

            currentLength += distanceBetweenPoints;

        }

        return currentStep;

    }

    // Both arguments are angle parameters as taken by pointAt, not distances. Each segment end is
    // halved toward the current start while the midpoint is out of tolerance. Once it is within
    // tolerance, a line is drawn to that end, the start moves up to it and the end resets to
    // lengthEnd. If lengthStart is not below lengthEnd, the path holds only the moveTo.
    public final Path buildPath(float lengthStart, float lengthEnd) {

        Path path = new Path();

        float currentLength = lengthStart;
        float maxLength = lengthEnd;

        Point start = pointAt(currentLength);

        path.moveTo(start.getX(), start.getY());

        // subdivide each segment until its midpoint lies close enough to the chord
        while (currentLength < maxLength) {

            Point a = pointAt(currentLength);
            float mid = (maxLength + currentLength) * 0.5f;
            Point b = pointAt(mid);
            Point c = pointAt(maxLength);

            // The mid > currentLength test ends the halving once float precision can no longer
            // split the range, so a segment is drawn even if the tolerance is never met.
            if (Point.distanceOfPoint(b, c, a) > 0.5f && mid > currentLength) {
                maxLength = mid;
                continue;
            }

            path.lineTo(c.getX(), c.getY());
            currentLength = maxLength;
            maxLength = lengthEnd;
        }

        return path;
    }

    // Example: width 200, height 100, center (0,0), not flipped. Alpha 0 gives (-100, 0) and alpha
    // π/2 gives about (0, 50); with flipped set, alpha 0 gives (100, 0).
    public final Point pointAt(float alpha) {
        float scaledWidth = width / 2f;
        float scaledHeight = height / 2f;

        Point endPoint = new Point();

        endPoint.setX(flipped ? center.getX() + scaledWidth * (float)Math.cos(alpha) : center.getX() - scaledWidth * (float)Math.cos(alpha));
        endPoint.setY(center.getY() + scaledHeight * (float)Math.sin(alpha));

        return endPoint;
    }

    public final ArrayList<Point> getOutlinePoints() {

        ArrayList<Point> points = new ArrayList<>();
        // Samples a fixed angle window of about 2.73 radians in 0.1 steps, which yields 28 points,
        // using the same formula as pointAt.
        for (float alpha = 4.3353977f; alpha < 7.0685835f; alpha += 0.1f) {
            float scaledWidth = width / 2;
            float scaledHeight = height / 2;

            Point endPoint = new Point();

            endPoint.setX(flipped ? center.getX() + scaledWidth * (float)Math.cos(alpha) : center.getX() - scaledWidth * (float)Math.cos(alpha));
            endPoint.setY(center.getY() + scaledHeight * (float)Math.sin(alpha));

            points.add(endPoint);
        }
        return points;
    }

    // Runs the same chord walk as arcLength, but returns the point at the reached parameter
    // instead of the parameter itself.
    public final Point pointAtLength(float length) {
        float defaultStep = 1f / 100f;
        float step = 1f;
        float currentLength = 0;
        float currentStep = 0;

        step *= defaultStep;

        Point pointAtStart = pointAt(0);

        while (currentLength < length) {

            Point point = new Point();


            point.setX(pointAtStart.getX());
            point.setY(pointAtStart.getY());

            Point pointAtStep = pointAt(currentStep += step);
            float distanceBetweenPoints = distance(point, pointAtStep);
            pointAtStart = pointAtStep;

            currentLength += distanceBetweenPoints;

        }

        return pointAt(currentStep);
    }


}
