/*
 * One dot for WPParticleSystem. Its constructor places it at a random point inside the
 * width-by-height area and aims it straight away from the area's center. The speed is drawn from
 * minSpeed to minSpeed plus speedRange, the radius from 0 up to 6 and the alpha from 1 to 244. The
 * fields are package-private, and the particle system's update task moves, fades and resets them
 * using these same rules.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers.particlesystem;

import android.graphics.Paint;

import com.syrira.syriraSDK.loyalty.model.Point;

public final class Particle {
    float width, height, minSpeed, speedRange;
    Point position;
    Point velocity;
    Paint paint;
    float radius;
    int alpha;
    boolean respawning = false;
    int color;

    /**
     * Note the argument order: height comes before width.
     */
    public Particle(float height, float width, float minSpeed, float speedRange, int color) {
        this.color = color;
        this.height = height;
        this.width = width;
        this.minSpeed = minSpeed;
        this.speedRange = speedRange;

        float x = (float) Math.random() * width;
        float y = (float) Math.random() * height;

        position = new Point(x, y);
        float dist = (float) (minSpeed + Math.random() * speedRange);
        radius = (float) Math.random() * 6;
        // Math.random() * 244 + 1 lies in [1, 245), so the cast gives 1 to 244.
        alpha = (int) ((Math.random() * 244) + 1);

        float distX = position.getX() - width / 2f;
        float distY = position.getY() - height / 2f;
        double normDist = Math.sqrt(Math.pow(distX, 2) + Math.pow(distY, 2));
        // Dividing the offset from the center by its length gives a unit direction, which is then
        // scaled by the speed. Example: an area of 200 by 100 and a position of (150, 50) give an
        // offset of (50, 0) and a velocity of (dist, 0).
        velocity = new Point((float) (distX / normDist) * dist, (float) (distY / normDist) * dist);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
    }
}
