/*
 * A clickable custom view that paints a WPImageView background, draws a label centred over it with
 * a fill paint and an optional outline paint on top, and can add a badge bitmap in the top-right
 * corner. Callers set it up through applyStyle, setLabel and the background, colour and corner
 * setters. onSizeChanged caches the centre and width that onDraw uses for text placement, for the
 * press-scale pivot and for the fit limit. Setting resizeNeeded before a draw makes onDraw shrink
 * the label until it fits, and a touch-down runs a short scale animation that onDraw applies
 * around the centre.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.List;

public class WPTextResizedButton extends View {

    /**
     * Text size in pixels that every applyStyle call starts from. It is 18dp for a button built in
     * code; otherwise it is the layout's textSize, or 14px when that attribute is absent.
     */
    private final float baseTextSize;
    private String text = "";
    private WPImageView imageView;

    private TextPaint textPaint;
    private TextPaint strokePaint;

    private float centerX, centerY;

    private Rect textBounds;
    private int viewWidth;
    /**
     * Canvas scale factor that onDraw applies around the centre; the press animation drives it and
     * touch-up puts it back to 1.
     */
    float scale = 1f;

    /**
     * Request flag read by onDraw: while it is true, the next draw shrinks the label to fit. Both
     * onDraw and each animation frame clear it.
     */
    public boolean resizeNeeded;

    private static final int[] textSizeAttrs = new int[]{
            android.R.attr.textSize
    };

    private TextStyler style;
    private Bitmap notificationBitmap;
    /**
     * Badge edge length in pixels, set in onMeasure. It is both the badge's scaled height and its
     * inset from the right edge.
     */
    float notificationSize;

    public WPTextResizedButton(Context context) {
        super(context);
        this.baseTextSize = SyriraUtils.convertDpToPixel(18, context);
        initPaints();
    }

    public WPTextResizedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WPTextResizedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray sizeAttributes = context.obtainStyledAttributes(attrs, textSizeAttrs);
        TypedArray styleAttributes = context.getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.TextStyle,
                        defStyle, 0);
        try {
            // Retrieve the values from the TypedArray
            this.baseTextSize = sizeAttributes.getDimensionPixelSize(0, 14);
        } finally {
            // Release the TypedArray so that it can be reused.
            sizeAttributes.recycle();
            styleAttributes.recycle();
        }
        initPaints();
    }

    /**
     * Animator callback that copies the current animated value into scale and redraws. It also
     * clears resizeNeeded, so a shrink requested before this frame is not done by the draw it
     * triggers.
     */
    private void updateScale(ValueAnimator animation) {
        scale = (float) animation.getAnimatedValue();
        resizeNeeded = false;
        invalidate();
    }

    /**
     * Places text so its horizontal and vertical middle fall on the given point. x backs off half
     * the measured width; because ascent is negative, the baseline drops by half the
     * ascent-descent span. Example: ascent -30 and descent 8 put the baseline 11px below the
     * centre.
     */
    private static void drawCenteredText(String text, float rectCenterX,
                                         float rectCenterY, TextPaint textPaint, Canvas canvas) {
        canvas.drawText(text, rectCenterX - textPaint.measureText(text) / 2.0f,
                rectCenterY - (textPaint.descent() + textPaint.ascent()) / 2.0f, textPaint);
    }

    /**
     * Resets the styler's size to baseTextSize before applying the style, so any shrink done by
     * onDraw is undone and a later resize starts again from full size. Shadow and underline go on
     * the stroke paint when the style has an outline and on the fill paint otherwise, matching
     * whichever paint is drawn last. The outline width is given in dp and converted to pixels
     * here.
     */
    public final WPTextResizedButton applyStyle(final WPStyle style) {
        if (this.style == null) {
            this.style = new TextStyler(this.getContext());
        }
        this.style.textSize = baseTextSize;
        this.style.applyStyle(style);
        textPaint.setTypeface(this.style.typeface);
        strokePaint.setTypeface(this.style.typeface);
        textPaint.setTextSize(this.style.textSize);
        strokePaint.setTextSize(this.style.textSize);
        strokePaint.setStrokeWidth(SyriraUtils.convertDpToPixel(this.style.outlineWidth, this.getContext()));
        if (this.style.hasShadow && !this.style.hasOutline) {
            textPaint.setShadowLayer(this.style.shadowRadius, this.style.shadowOffsets[0], this.style.shadowOffsets[1], this.style.shadowColor);
        }
        if (this.style.hasShadow && this.style.hasOutline) {
            strokePaint.setShadowLayer(this.style.shadowRadius, this.style.shadowOffsets[0], this.style.shadowOffsets[1], this.style.shadowColor);

        }
        if (this.style.underline && !this.style.hasOutline) {

            textPaint.setUnderlineText(true);
        }
        if (this.style.underline && this.style.hasOutline) {

            strokePaint.setUnderlineText(true);
        }
        return this;
    }

    public final WPTextResizedButton setLabel(final String text) {
        this.text = text;
        // Bounds are measured at the paint's current size; onDraw attempts a shrink only once this
        // is non-null.
        textBounds = SyriraUtils.textViewSizeCalculator(text, textPaint);
        invalidate();
        return this;
    }

    /**
     * The images are handed to the background view, then a new layout and a redraw are requested;
     * the colour and corner setters below follow the same pattern.
     */
    public final WPTextResizedButton setBackgroundImages(final List<Bitmap> images) {
        imageView.setBackgroundImage(images);
        this.requestLayout();
        this.postInvalidate();
        return this;
    }

    /**
     * Creates a fresh styler, background view and both paints, so calling it again after
     * construction drops any applied style, images, colour and corners. Both paints are
     * left-aligned because drawCenteredText computes the left edge itself.
     */
    public final void initPaints() {
        style = new TextStyler(this.getContext());
        // Background
        imageView = new WPImageView(getContext());

        strokePaint = new TextPaint();

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setTextAlign(Paint.Align.LEFT);

        this.textPaint = new TextPaint();
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (style == null) {
            return;
        }

        canvas.save();
        // Scaling around the centre makes the press animation grow and shrink the button in place;
        // the background and label drawn before restore are both affected.
        canvas.scale(scale, scale, centerX, centerY);
        // The label is measured at its current size and shrunk only while it does not fit, down to
        // 1px at least; with no width yet there is nothing to fit.
        if (textBounds != null && resizeNeeded && viewWidth > 0) {
            // Shrink the text until it fits in 80% of the view width
            textBounds = SyriraUtils.textViewSizeCalculator(text, textPaint);
            // Example: a 500px-wide view allows 400px. A label 460px wide at 40px drops to 39px,
            // then 38px and so on, and is remeasured at each step until it is at most 400px wide
            // or the size reaches 1px.
            while (style.textSize > 1 && textBounds.width() > viewWidth - (viewWidth * 0.2f)) {
                style.textSize -= 1;
                strokePaint.setTextSize(style.textSize);
                textPaint.setTextSize(style.textSize);
                textBounds = SyriraUtils.textViewSizeCalculator(text, textPaint);
            }
        }
        // Cleared every time, so the shrink runs once per request, even when it was skipped for
        // lack of bounds or width.
        resizeNeeded =false;
        // The background view is not a child of this view; it paints straight onto this canvas at
        // the size given to it in onMeasure.
        this.imageView.draw(canvas);
        if (this.style != null) {
            // The fill gradient is applied using the centre point, and the outline is drawn second
            // so it sits on top of the filled glyphs.
            this.style.applyFill(this.textPaint, (int) this.centerX, (int) this.centerY);
            drawCenteredText(this.text, this.centerX, (int) this.centerY, this.textPaint, canvas);
            if (style.hasOutline) {
                this.style.applyOutline(this.strokePaint, (int) this.centerX, (int) this.centerY);
                drawCenteredText(this.text, this.centerX, (int) this.centerY, this.strokePaint, canvas);
            }
        }
        canvas.restore();
        // Drawn after restore, so the press animation does not scale the badge. It is resized to
        // notificationSize tall and pinned to the top-right corner.
        if (notificationBitmap != null) {
            canvas.drawBitmap(SyriraUtils.scaleToFitHeight(notificationBitmap, notificationSize), viewWidth - notificationSize, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exact specs are kept as given. Otherwise the height defaults to 50dp and an AT_MOST
        // width to 80dp, while an UNSPECIFIED width gives 0.
        int parentHeight, parentWidth;
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (parentHeightMode == MeasureSpec.EXACTLY) {
            parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            if (parentHeightMode == MeasureSpec.AT_MOST ||
                    parentHeightMode == MeasureSpec.UNSPECIFIED) {
                parentHeight = (int) SyriraUtils.convertDpToPixel(50, getContext());
            } else {
                parentHeight = 0;
            }
        }
        if (parentWidthMode == MeasureSpec.EXACTLY) {
            parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            if (parentWidthMode == MeasureSpec.AT_MOST) {
                parentWidth = (int) SyriraUtils.convertDpToPixel(80, getContext());
            } else {
                parentWidth = 0;
            }
        }
        // Badge size is 40% of 90% of the height, truncated after the 90% step: a 150px height
        // gives 135, then 54px.
        notificationSize = (int) ((parentHeight - parentHeight*0.1f)) * 0.4f;
        // The background view and this view receive the same resolved size as exact specs, so the
        // background always covers the whole button.
        int parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        int parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);

        imageView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);

        setMeasuredDimension(parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw: the centre is the scale pivot and the text anchor, and the width sets
        // both the fit limit and the badge position.
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();

        // Every action returns true, so the view keeps receiving the rest of the gesture; only
        // ACTION_UP reports a click.
        switch (eventAction) {

            case MotionEvent.ACTION_DOWN: {
                // Each touch-down starts a new 100ms animation that runs from 0.8 through 1 and
                // 1.025 back to 1, giving a quick press and bounce; every frame goes through
                // updateScale.
                ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.8f, 1f, 1.025f, 1f);
                scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnim.addUpdateListener(this::updateScale);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(scaleAnim);
                animatorSet.setDuration(100);
                animatorSet.start();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Scale snaps back to 1, and the click is delivered through performClick, whose
                // result becomes the return value.
                scale = 1f;
                invalidate();
                return performClick();
            }
        }
        return true;
    }

    public void setColor(WPColorStyle colorStyle) {
        imageView.applyColor(colorStyle);
        this.requestLayout();
        this.postInvalidate();
    }

    public void setNotificationBitmap(Bitmap notificationBitmap) {
        this.notificationBitmap = notificationBitmap;
        this.requestLayout();
        this.postInvalidate();
    }

    public void setRoundCorners(WPShape shape) {
        imageView.setRoundCorners(shape);
        this.requestLayout();
        this.postInvalidate();
    }
}
