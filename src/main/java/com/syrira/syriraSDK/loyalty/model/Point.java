/*
 * Holds a screen position in pixels that can move between Android components in a Parcel, and
 * measures how far a point lies from a line. CREATOR rebuilds instances from the parcel stream,
 * and x and y can be changed after construction through the setters.
 */
package com.syrira.syriraSDK.loyalty.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrira.syriraSDK.utils.json.annotation.JsonIgnore;

/**
 * A point on the screen, in pixels.
 */
public class Point implements Parcelable {
    private float x;
    private float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads x then y, the order in which writeToParcel writes them.
     */
    protected Point(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    @JsonIgnore
    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    /**
     * Distance of point from the straight line through lineStart and lineEnd; when the two line
     * points coincide, the distance between point and lineStart.
     */
    public static float distanceOfPoint(Point point, Point lineStart, Point lineEnd) {
        float dx = lineEnd.x - lineStart.x;
        float dy = lineEnd.y - lineStart.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero length would divide by zero below, so the plain distance to lineStart is returned
        // instead.
        if (length == 0f) {
            return (float) Math.sqrt(Math.pow(point.x - lineStart.x, 2) + Math.pow(point.y - lineStart.y, 2));
        }
        // Example: for the line (0,0) to (4,0) and the point (2,3), dx is 4, dy is 0 and length is
        // 4, so the result is |0 − 12 + 0 − 0| / 4 = 3.
        return Math.abs(dy * point.x - dx * point.y + lineEnd.x * lineStart.y - lineEnd.y * lineStart.x) / length;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
