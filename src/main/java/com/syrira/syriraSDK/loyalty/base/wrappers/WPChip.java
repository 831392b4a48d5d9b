/*
 * Draws a chip made of a background from an inner WPImageView, an icon bitmap, a label, and an
 * optional notification badge in a top corner. The label is drawn with a fill paint and, when
 * TextStyler reports an outline, again with a stroke paint. onMeasure derives the icon size,
 * padding and badge height from the view height, and onDraw lays content out with them. Nothing
 * beyond the background is drawn until an icon is set and a width has been measured. The label's
 * text size is reduced once, at the first draw, until it fits. A press animates a scale value, and
 * a release reports the button id to an ItemClickListener.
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
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.ui.adapter.ItemClickListener;
import com.syrira.syriraSDK.utils.SyriraUtils;

public class WPChip extends View {

    public WPImageView backgroundView;
    public TextStyler chipRenderer;
    public String text = "Live Test";
    public Bitmap icon;
    /**
     * Current label size in pixels; the fit loops lower it in place, and the shrunk value
     * persists.
     */
    public float textSize;
    public TextPaint fillPaint;
    public TextPaint strokePaint;
    public Rect textBounds;
    /**
     * When true, the icon and label are centred together as one block; otherwise drawContent lays
     * them out from the leading edge.
     */
    public boolean autoSize;
    private Bitmap notificationBitmap;
    private boolean rtl;
    float scale = 1.0f;
    private ItemClickListener<String> clickListener;
    private RectF iconRect;
    private float iconTop;
    private float padding;
    private float centerY;
    private int viewWidth;
    /**
     * Cleared after the first shrink pass or by any touch, so the fit loop runs at most once for
     * each instance.
     */
    private boolean needsTextSizing = true;
    private String buttonId;
    private static final int[] ATTRS = new int[]{android.R.attr.textSize};
    /**
     * Both are set in onMeasure from the view height.
     */
    float imageSize, notificationHeight;


    public WPChip(Context context) {
        super(context);
        // With no attributes, the label starts at 16dp.
        textSize = SyriraUtils.convertDpToPixel(16, context);
        initPaints();
    }

    public WPChip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WPChip(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        TypedArray sizeAttributes = context.obtainStyledAttributes(attrs, ATTRS);
        TypedArray styleAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextStyle, style, 0);
        try {
            // Reads android:textSize from the XML attributes, falling back to 12 pixels when it is
            // absent.
            textSize = sizeAttributes.getDimensionPixelSize(0, 12);
        } finally {
            // Both typed arrays are recycled, even though only the text size is read.
            sizeAttributes.recycle();
            styleAttributes.recycle();
        }
        initPaints();
    }

    private void initPaints() {
        backgroundView = new WPImageView(getContext());
        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setTextSize(textSize);
        fillPaint = new TextPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setTextAlign(Paint.Align.LEFT);
        fillPaint.setTextSize(textSize);
        chipRenderer = new TextStyler(getContext());
        iconRect = new RectF();
        textBounds = new Rect();
    }

    /**
     * Runs on each animation frame; copying the value into scale and invalidating makes the next
     * onDraw use it.
     */
    private void updateScale(final ValueAnimator valueAnimator) {
        scale = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    /**
     * Leading-edge layout: the icon is inset by padding from the start side, with the label beside
     * it. In RTL the paints are right-aligned, so the label's x is the icon's inner edge and the
     * text extends leftwards.
     */
    private void drawContent(final Canvas canvas) {
        if (rtl) {
            iconRect.set(viewWidth - padding - imageSize,
                    iconTop,
                    viewWidth - padding,
                    iconTop + imageSize);
        } else {
            iconRect.set(padding,
                    iconTop,
                    padding + imageSize,
                    iconTop + imageSize);
        }
        // A null source rectangle and null paint draw the whole icon, stretched into iconRect.
        canvas.drawBitmap(icon, null, iconRect, null);
        // Shrink the text once until it fits beside the icon
        if (textBounds != null && needsTextSizing) {
                // Each pass drops the size by 1px and measures at the new size; the size stops at
                // 1px if the width never fits.
                do {
                    // The loop runs at least once, so even text that already fits loses 1px. The
                    // width test reserves four paddings plus the icon: a 300px view with 9px
                    // padding and a 54px icon leaves 210px for text.
                    textSize -= 1;
                    strokePaint.setTextSize(textSize);
                    fillPaint.setTextSize(textSize);
                    textBounds = SyriraUtils.textViewSizeCalculator(text, strokePaint);
                } while (textSize > 1 && textBounds.width() + padding * 2 + iconRect.width() + padding * 2> viewWidth);

               needsTextSizing = false;
        }
        // The fill paint is styled before each draw and is given the label's start x and the
        // vertical centre.
        chipRenderer.applyFill(fillPaint, (int) (iconRect.width() + padding), (int) centerY);
        if (rtl) {
            drawCenteredText(text, viewWidth - padding - imageSize, (int) centerY, fillPaint, canvas);
        } else {
            drawCenteredText(text, (int) (iconRect.width() + padding), (int) centerY, fillPaint, canvas);
        }

        // The outline pass redraws the same text with the stroke paint on top of the fill.
        if (chipRenderer.hasOutline) {
            chipRenderer.applyOutline(strokePaint, (int) (iconRect.width() + padding), (int) centerY);
            if (rtl) {
                drawCenteredText(text, viewWidth - padding - imageSize, (int) centerY, strokePaint, canvas);
            } else {
                drawCenteredText(text, (int) (iconRect.width() + padding), (int) centerY, strokePaint, canvas);
            }
        }
    }


    /**
     * Shifts the baseline by half of descent plus ascent so the glyphs' vertical middle sits on y.
     * For example, ascent -12 and descent 4 move the baseline 4px below y.
     */
    private static void drawCenteredText(String text, float x, float y, TextPaint paint, Canvas canvas) {
        canvas.drawText(text, x, y - ((paint.descent() + paint.ascent()) / 2), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        backgroundView.draw(canvas);
        // Needs the renderer, an icon and a measured width; without all three, only the background
        // shows.
        if (chipRenderer != null && icon != null && viewWidth != 0) {
            if (autoSize) {
                if (textBounds != null && needsTextSizing) {
                    // The same one-time shrink as in drawContent, but the width test reserves only
                    // the icon plus two paddings.
                    do {
                        textSize -= 1;
                        strokePaint.setTextSize(textSize);
                        fillPaint.setTextSize(textSize);
                        textBounds = SyriraUtils.textViewSizeCalculator(text, strokePaint);
                    } while (textSize > 1 && textBounds.width() + imageSize + (padding * 2) > viewWidth);
                    needsTextSizing = false;
                }
                float totalContent = 0;
                if (textBounds != null) {
                    totalContent = textBounds.width() + imageSize;
                }
                // Icon and text are centred as one block
                if (totalContent < viewWidth) {
                    // Example: a 300px view with 150px text and a 54px icon gives a block of 204,
                    // start 48 and end 252. LTR draws the icon at 38-92 (10px before the start)
                    // and the text from 102. RTL draws the icon at 198-252 and right-aligns the
                    // text at 198.
                    float startPosition = ((float) viewWidth - totalContent) / 2;
                    final RectF iconRect = new RectF();
                    final float endPosition = viewWidth - startPosition;
                    if (rtl) {
                        iconRect.set(endPosition - imageSize,
                                iconTop,
                                endPosition,
                                iconTop + imageSize);
                    } else {
                        iconRect.set(startPosition - (10),
                                iconTop,
                                startPosition + imageSize - (10),
                                iconTop + imageSize);
                    }
                    canvas.drawBitmap(icon, null, iconRect, null);
                    chipRenderer.applyFill(fillPaint, (int) (iconRect.width() + startPosition), (int) centerY);
                    if (rtl) {
                        drawCenteredText(text, endPosition - imageSize, (int) centerY, fillPaint, canvas);
                    } else {
                        drawCenteredText(text, (int) startPosition + imageSize, (int) centerY, fillPaint, canvas);
                    }
                    if (chipRenderer.hasOutline) {
                        chipRenderer.applyOutline(strokePaint, (int) (this.iconRect.width() + padding), (int) centerY);
                        if (rtl) {
                            drawCenteredText(text, endPosition - imageSize, (int) centerY, strokePaint, canvas);
                        } else {
                            drawCenteredText(text, (int) startPosition + imageSize, (int) centerY, strokePaint, canvas);
                        }
                    }
                }
            } else {
                drawContent(canvas);
            }
            // The badge is drawn after the content, along the top edge: at the left corner in RTL
            // and at x = viewWidth - notificationHeight otherwise.
            if (notificationBitmap!=null) {
                if (rtl) {
                    canvas.drawBitmap(SyriraUtils.scaleToFitHeight(notificationBitmap, notificationHeight), 0,0, null);
                }else{
                    canvas.drawBitmap(SyriraUtils.scaleToFitHeight(notificationBitmap, notificationHeight), viewWidth - notificationHeight,0, null);

                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        float h = 0;
        switch (heightModeSpec) {
            case MeasureSpec.EXACTLY:
                h = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Under AT_MOST and UNSPECIFIED the default 50dp height is used, whatever limit is
                // offered.
                h = (int) SyriraUtils.convertDpToPixel(50, getContext());
                break;
        }
        // The height is cut by 10% and the rest is split by ratio. An EXACTLY 100px height becomes
        // 90, giving iconTop 18, padding 9, badge 36 and icon 54.
        h = (int) (h - (h * .1f));
        iconTop = h * .2f;
        padding = h * .1f;
        notificationHeight = h * .4f;
        imageSize = h - (iconTop * 2);
        // The width is taken as offered, whatever its mode, and stored for drawing.
        viewWidth = w;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY);
        backgroundView.measure(w, heightMeasureSpec);
        setMeasuredDimension(w, (int) h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the vertical centre is kept here; the width used for layout comes from onMeasure.
        this.centerY = h / 2f;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Any touch ends pending text sizing, so a chip touched before its first draw keeps its
        // full text size.
        needsTextSizing = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ValueAnimator    scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f, 1.025f, 1.0f);
                scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimator.addUpdateListener(valueAnimator -> updateScale(valueAnimator));
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(scaleAnimator);
                animatorSet.setDuration(100);
                animatorSet.start();
                return true;
            case MotionEvent.ACTION_UP:
                // Release resets the scale and reports position 0 with the id given to
                // setButtonId, which stays null if that setter was never called.
                scale = 1.0f;
                invalidate();
                if (clickListener != null) {
                    clickListener.onClick(0, buttonId);
                }
                return true;
        }
        return true;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }
    /**
     * Changing the badge requests layout and a redraw; postInvalidate may be called from a non-UI
     * thread.
     */
    public void setNotificationBitmap(Bitmap bitmap) {
        this.notificationBitmap = bitmap;
        requestLayout();
        postInvalidate();
    }

    public void setOnClickListener(final ItemClickListener<String> listener) {
        this.clickListener = listener;
    }

    /**
     * Only true has an effect: it sets RTL and right-aligns both paints, while false leaves the
     * current direction and alignment unchanged.
     */
    public void setRTL(final boolean rtl) {
        if (rtl) {
            this.rtl = rtl;
            strokePaint.setTextAlign(Paint.Align.RIGHT);
            fillPaint.setTextAlign(Paint.Align.RIGHT);
        }
    }
}
