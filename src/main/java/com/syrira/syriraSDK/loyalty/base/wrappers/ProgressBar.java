/*
 * Custom view that paints a rounded background bar and, over it, a rounded fill whose length is
 * the ratio of current to target, clamped to 0..1. Each value setter goes through refresh(), which
 * redraws and, with the animation flag on, restarts a 600 ms animator that scales the fill from
 * nothing to its full length.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrira.syriraSDK.utils.SyriraUtils;

/**
 * Horizontal bar filled to current / target, each part with its own colour and corner radius
 * (dp). The fill grows from the right when rtl, and animates from empty when the animation flag
 * was set before the values.
 */
public class ProgressBar extends View {
    public boolean rtl;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barRadius;
    private float progressRadius;
    private long current;
    private long target;
    private boolean animate;
    /**
     * Share of the fill length drawn now: the animator moves it from 0 to 1, and it rests at 1
     * otherwise.
     */
    private float reveal = 1f;
    private ValueAnimator animator;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.GREEN);
    }

    public void setColorBar(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setColorProgress(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setRoundCornerBar(float radius) {
        barRadius = SyriraUtils.convertDpToPixel(radius, getContext());
        invalidate();
    }

    public void setRoundCornerProgress(float radius) {
        progressRadius = SyriraUtils.convertDpToPixel(radius, getContext());
        invalidate();
    }

    public void setCurrentProgress(long current) {
        this.current = current;
        refresh();
    }

    public void setTargetProgress(long target) {
        this.target = target;
        refresh();
    }

    public void setFlagAnimation(boolean animate) {
        this.animate = animate;
    }

    /**
     * A recycled row shows its values at once: a fill still animating from an earlier bind stops.
     */
    public void setRecycled(boolean recycled) {
        if (recycled && animator != null) {
            animator.cancel();
            animator = null;
            // Set back to 1 so the whole fill shows instead of stopping part way.
            reveal = 1f;
        }
    }

    private void refresh() {
        // Setting both current and target with the flag on starts the animation twice; cancelling
        // the running animator leaves only the second one going.
        if (animate) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
            animator.addUpdateListener(a -> {
                reveal = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRoundRect(new RectF(0, 0, width, height), barRadius, barRadius, barPaint);
        // A target of zero or less draws no fill. For example, with current 30, target 120 and the
        // animation halfway, the fill is 0.25 × 0.5 = 0.125 of the width; current 150 would clamp
        // to 1 before the scaling.
        float fraction = target <= 0 ? 0 : Math.min(1f, Math.max(0f, (float) current / target)) * reveal;
        if (fraction > 0) {
            float filled = width * fraction;
            // With rtl the fill is anchored at the right edge: width 400 and fraction 0.25 cover
            // 300 to 400.
            RectF rect = rtl ? new RectF(width - filled, 0, width, height) : new RectF(0, 0, filled, height);
            canvas.drawRoundRect(rect, progressRadius, progressRadius, progressPaint);
        }
    }
}
