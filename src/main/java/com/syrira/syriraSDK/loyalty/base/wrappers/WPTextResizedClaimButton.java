/*
 * A clickable custom view that paints a WPImageView background, draws a centred label with a fill
 * paint and an optional outline on top, and can add a top-right badge bitmap. It has a touch-down
 * scale animation and can shrink the label on request to fit 80% of its width. Its drawing,
 * styling and touch handling match WPTextResizedButton; only measuring differs, reading the
 * loyalty layout from LoyaltyManager on every measure pass to pick smaller default sizes for
 * layout 2. onSizeChanged caches the centre and width that onDraw relies on, and resizeNeeded must
 * be set before a draw to trigger the shrink.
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
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.List;

public class WPTextResizedClaimButton extends View {

    /**
     * Starting text size for every applyStyle call: 18dp when built in code, otherwise the
     * layout's textSize in pixels, or 14px when that attribute is absent.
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
     * Press-animation scale that onDraw applies around the centre; touch-up resets it to 1.
     */
    float scale = 1f;

    /**
     * Set by callers to ask the next draw to shrink the label to fit; onDraw and each animation
     * frame clear it.
     */
    public boolean resizeNeeded;

    private static final int[] textSizeAttrs = new int[]{
            android.R.attr.textSize
    };

    private TextStyler style;
    private Bitmap notificationBitmap;
    /**
     * Badge height and right-edge inset in pixels, recomputed in every onMeasure.
     */
    float notificationSize;

    public WPTextResizedClaimButton(Context context) {
        super(context);
        this.baseTextSize = SyriraUtils.convertDpToPixel(18, context);
        initPaints();
    }

    public WPTextResizedClaimButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WPTextResizedClaimButton(Context context, AttributeSet attrs, int defStyle) {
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
     * Copies the animated value into scale and redraws. Clearing resizeNeeded here means a shrink
     * requested before this frame is not performed by that draw.
     */
    private void updateScale(ValueAnimator animation) {
        scale = (float) animation.getAnimatedValue();
        resizeNeeded = false;
        invalidate();
    }

    /**
     * The x position subtracts half the measured width. The y baseline subtracts half of descent
     * plus ascent, which is negative, so the glyphs' middle lands on the centre: ascent -30 and
     * descent 8 move the baseline 11px down.
     */
    private static void drawCenteredText(String text, float rectCenterX,
                                         float rectCenterY, TextPaint textPaint, Canvas canvas) {
        canvas.drawText(text, rectCenterX - textPaint.measureText(text) / 2.0f,
                rectCenterY - (textPaint.descent() + textPaint.ascent()) / 2.0f, textPaint);
    }

    /**
     * Restores the full base size before applying the style, undoing earlier shrinks. Shadow and
     * underline are put on the outline paint when an outline exists, since that paint is drawn
     * last, and on the fill paint otherwise.
     */
    public final WPTextResizedClaimButton applyStyle(final WPStyle style) {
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

    public final WPTextResizedClaimButton setLabel(final String text) {
        this.text = text;
        // Measured at the current paint size; a non-null result is what lets onDraw attempt a
        // shrink.
        textBounds = SyriraUtils.textViewSizeCalculator(text, textPaint);
        invalidate();
        return this;
    }

    /**
     * The background view holds the images; a new layout and a redraw follow, as in the colour and
     * corner setters.
     */
    public final WPTextResizedClaimButton setBackgroundImages(final List<Bitmap> images) {
        imageView.setBackgroundImage(images);
        this.requestLayout();
        this.postInvalidate();
        return this;
    }

    /**
     * Builds a new styler, background view and the two left-aligned paints; left alignment is
     * needed because drawCenteredText supplies the left edge.
     */
    private void initPaints() {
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
        // Pivoting on the centre keeps the button in place while the press animation scales the
        // background and label together.
        canvas.scale(scale, scale, centerX, centerY);
        // The label is measured at its current size and shrunk only while it does not fit, down to
        // 1px at least; with no width yet there is nothing to fit.
        if (textBounds != null && resizeNeeded && viewWidth > 0) {
            // Shrink the text until it fits in 80% of the view width
            textBounds = SyriraUtils.textViewSizeCalculator(text, textPaint);
            // Example: at 500px wide the limit is 400px, so a 460px label at 40px steps down one
            // pixel at a time, remeasured each step, until it fits or reaches 1px.
            while (style.textSize > 1 && textBounds.width() > viewWidth - (viewWidth * 0.2f)) {
                style.textSize -= 1;
                strokePaint.setTextSize(style.textSize);
                textPaint.setTextSize(style.textSize);
                textBounds = SyriraUtils.textViewSizeCalculator(text, textPaint);
            }
        }
        // Cleared whether or not the shrink ran, so each request is served at most once.
        resizeNeeded =false;
        // The background view is not attached as a child; it paints directly onto this canvas
        // using the exact size measured in onMeasure.
        this.imageView.draw(canvas);
        if (this.style != null) {
            this.style.applyFill(this.textPaint, (int) this.centerX, (int) this.centerY);
            // The fill is drawn first and the outline second, both anchored on the cached centre,
            // so the stroke outlines the filled glyphs.
            drawCenteredText(this.text, this.centerX, (int) this.centerY, this.textPaint, canvas);
            if (style.hasOutline) {
                this.style.applyOutline(this.strokePaint, (int) this.centerX, (int) this.centerY);
                drawCenteredText(this.text, this.centerX, (int) this.centerY, this.strokePaint, canvas);
            }
        }
        canvas.restore();
        // Outside the scaled region, the badge keeps its size during the press. It is scaled to
        // notificationSize tall and drawn at the top-right corner.
        if(notificationBitmap!=null){
            canvas.drawBitmap(SyriraUtils.scaleToFitHeight(notificationBitmap, notificationSize), viewWidth-notificationSize, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeight, parentWidth;
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Layout 2 gives a compact claim button; without a loyalty config the default size is
        // used.
        int layout = LoyaltyManager.getInstance().config.getLoyalty() == null ? 0 : LoyaltyManager.getInstance().config.getLoyalty().getLayout();
        if (layout == 2) {
            if (parentHeightMode == MeasureSpec.EXACTLY) {
                parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                if (parentHeightMode == MeasureSpec.AT_MOST ||
                        parentHeightMode == MeasureSpec.UNSPECIFIED) {
                    // Layout 2 defaults to 40dp tall instead of the 50dp used by the other
                    // layouts.
                    parentHeight = (int) SyriraUtils.convertDpToPixel(40, getContext());
                } else {
                    parentHeight = 0;
                }
            }
            if (parentWidthMode == MeasureSpec.EXACTLY) {
                parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                if (parentWidthMode == MeasureSpec.AT_MOST ||
                        parentWidthMode == MeasureSpec.UNSPECIFIED) {
                    // The width is 23% of whatever size the spec carries, truncated: an AT_MOST
                    // 1080px limit gives 248px. An UNSPECIFIED spec is treated the same way, so
                    // one carrying 0 gives 0.
                    parentWidth = (int) (0.23 * MeasureSpec.getSize(widthMeasureSpec));
                } else {
                    parentWidth = 0;
                }
            }
        } else {
            if (parentHeightMode == MeasureSpec.EXACTLY) {
                parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                if (parentHeightMode == MeasureSpec.AT_MOST ||
                        parentHeightMode == MeasureSpec.UNSPECIFIED) {
                    // Default height for the other layouts when the parent does not fix it.
                    parentHeight = (int) SyriraUtils.convertDpToPixel(50, getContext());
                } else {
                    parentHeight = 0;
                }
            }
            if (parentWidthMode == MeasureSpec.EXACTLY) {
                parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                // Outside layout 2, only AT_MOST defaults to 80dp; an UNSPECIFIED width resolves
                // to 0.
                if (parentWidthMode == MeasureSpec.AT_MOST) {
                    parentWidth = (int) SyriraUtils.convertDpToPixel(80, getContext());
                } else {
                    parentWidth = 0;
                }
            }
        }
        // 40% of 90% of the height, truncated after the 90% step: a 120px height gives 108, then
        // 43.2px.
        notificationSize = (int) ((parentHeight - parentHeight*0.1f)) * 0.4f;

        int parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        int parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);

        // The background view is measured to the same exact size as this view, so it covers the
        // whole button.
        imageView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);

        setMeasuredDimension(parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre and width are cached for onDraw's scale pivot, text anchor, fit limit and badge
        // position.
        centerX = w / 2.0f;
        centerY = h / 2.0f;
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();

        // Every action is consumed by returning true, which keeps the rest of the gesture coming;
        // a click is only reported on ACTION_UP.
        switch (eventAction) {

            case MotionEvent.ACTION_DOWN: {
                // Each touch-down starts a fresh 100ms animation that shrinks to 0.8, overshoots
                // to 1.025 and settles at 1, with frames delivered to updateScale.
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
                // Snaps the scale back to 1 and returns whatever performClick reports.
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
        // The bitmap is rescaled to notificationSize on every draw rather than stored scaled.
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
