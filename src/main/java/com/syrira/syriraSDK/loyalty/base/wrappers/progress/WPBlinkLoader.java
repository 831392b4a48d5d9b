/*
 * Draws three dots and, between start() and stop(), moves the highlight one dot every 300 ms
 * through a Runnable that reposts itself on the view's message queue. The Runnable changes lit,
 * and onDraw reads lit together with running; while running is false, every dot takes the neutral
 * colour.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots in a row, lit one after the other in the blinking colour while running; the others
 * keep the neutral colour. Shown in place of a claim button while the claim is on its way.
 */
public class WPBlinkLoader extends View {
    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 300L;
    public boolean running;
    private int blinkingColor = Color.WHITE;
    private int neutralColor = Color.GRAY;
    private int lit;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * lit wraps 0, 1, 2, 0, and the Runnable keeps reposting until removeCallbacks drops it.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public WPBlinkLoader(Context context) {
        super(context);
    }

    public WPBlinkLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlinkingColor(int color) {
        blinkingColor = color;
        invalidate();
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
        invalidate();
    }

    public void start() {
        // Without this check a second start would queue another Runnable, and the dot would
        // advance twice per step.
        if (!running) {
            running = true;
            postDelayed(step, STEP_MILLIS);
        }
    }

    public void stop() {
        // lit is not reset, so a later start resumes from the dot that was lit last.
        running = false;
        removeCallbacks(step);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 90 by 30 view gives cells of 30, a radius of min(30, 30) / 4 = 7.5, and
        // centres at x 15, 45 and 75 on y 15.
        float cell = getWidth() / (float) DOTS;
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(running && i == lit ? blinkingColor : neutralColor);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
