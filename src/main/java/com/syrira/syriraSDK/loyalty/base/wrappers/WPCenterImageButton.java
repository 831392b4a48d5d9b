/*
 * Draws a tappable button from a background drawn by an inner WPImageView, then an optional
 * full-size bitmap and an optional centred square image, both scaled about the view centre by a
 * press animation. Measuring picks sizes from the loyalty layout setting read through
 * LoyaltyManager, and onSizeChanged then records the centre and allocates the full-size bitmap
 * that onDraw uses. A press animates the shared scale field, and a release resets it and fires the
 * standard click.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.List;

public class WPCenterImageButton extends View {

    private WPImageView imageView;
    private Paint paint;
    private RectF destRect;
    private Bitmap image;
    private float centerX;
    private float centerY;
    /**
     * Drawing scale applied around the centre; 1.0 is rest, and the press animation moves it
     * between 0.8 and 1.025.
     */
    float scale = 1.0f;
    /**
     * Sized to the whole view by onSizeChanged and drawn at the origin, so at scale 1 it covers
     * the view exactly.
     */
    Bitmap backBitmap;


    public WPCenterImageButton(Context context) {
        super(context);
        initViews();
    }

    public WPCenterImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WPCenterImageButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initViews();
    }

    private void initViews() {
        imageView = new WPImageView(getContext());
        paint = new Paint();
        paint.setFilterBitmap(true);
        destRect = new RectF();
    }

    /**
     * Runs on each animation frame; copying the value into scale and invalidating makes the next
     * onDraw use it.
     */
    private void updateScale(final ValueAnimator valueAnimator) {
        scale = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    public final WPCenterImageButton setImage(final Bitmap image) {
        this.image = image;
        invalidate();
        return this;
    }

    /**
     * Hands the list to the inner image view, then requests layout and a redraw so the new
     * backgrounds are measured and shown.
     */
    public final WPCenterImageButton setBackgroundImages(final List<Bitmap> images) {
        imageView.setBackgroundImage(images);
        requestLayout();
        postInvalidate();
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn before save and scale, so it stays still while the foreground
        // pulses.
        imageView.draw(canvas);
        canvas.save();
        canvas.scale(scale, scale, centerX, centerY);

        if (backBitmap != null) {
            canvas.drawBitmap(backBitmap, 0,0, paint);
        }

        if (image != null) {
            // The image is a square centred in the view, sized from the view's height
            destRect.set(centerX - (centerY * 0.8f),
                         centerY - (centerY * 0.8f),
                         centerX + (centerY * 0.8f),
                         centerY + (centerY * 0.8f));
            // Worked example: a 200x100 view gives centre (100, 50) and half-side 40, so the image
            // fills (60, 10)-(140, 90). A null source rectangle draws the whole bitmap.
            canvas.drawBitmap(image, null, destRect, null);
        }
        // Restores the canvas so the scale does not carry into later drawing.
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        final int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);

        int resultH = 0, resultW = 0;
        // Layout 2 selects the smaller defaults; any other value uses the 50dp by 80dp defaults.
        int loyaltyLayout = LoyaltyManager.getInstance().config.getLoyalty().getLayout();
        if (loyaltyLayout == 2) {
            switch (heightModeSpec) {
                case MeasureSpec.EXACTLY:
                    resultH = MeasureSpec.getSize(heightMeasureSpec);
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    resultH = (int) SyriraUtils.convertDpToPixel(40, getContext());
                    break;
            }
            switch (widthModeSpec) {
                case MeasureSpec.EXACTLY:
                    resultW = MeasureSpec.getSize(widthMeasureSpec);
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    // Under AT_MOST the width is 23% of the offered limit, so 1000px offered gives
                    // 230px.
                    resultW = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.23);
                    break;
            }
        }
        else {
            switch (heightModeSpec) {
                case MeasureSpec.EXACTLY:
                    resultH = MeasureSpec.getSize(heightMeasureSpec);
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    resultH = (int) SyriraUtils.convertDpToPixel(50, getContext());
                    break;
            }
            switch (widthModeSpec) {
                case MeasureSpec.EXACTLY:
                    resultW = MeasureSpec.getSize(widthMeasureSpec);
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    resultW = (int) SyriraUtils.convertDpToPixel(80, getContext());
                    break;
            }
        }
        // Both results become EXACTLY specs, so the inner image view is measured at the same size
        // as this view.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(resultH, MeasureSpec.EXACTLY);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(resultW, MeasureSpec.EXACTLY);
        imageView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = w/2f;
        this.centerY = h/2f;
        // A new ARGB_8888 bitmap is allocated on every size change; an empty view gets none, as
        // createBitmap throws for a zero width or height.
        this.backBitmap = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch down the scale runs from 0.8 to 1.0, overshoots to 1.025 and settles at
                // 1.0 over 100ms, redrawing on each frame.
                ValueAnimator    scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f, 1.025f, 1.0f);
                scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimator.addUpdateListener(valueAnimator -> updateScale(valueAnimator));
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(scaleAnimator);
                animatorSet.setDuration(100);
                animatorSet.start();
                return true;
            case MotionEvent.ACTION_UP:
                // Release snaps the scale back to rest and runs the view's click handling through
                // performClick.
                scale = 1.0f;
                invalidate();
                return performClick();
        }
        // Every other action, such as a move, is also consumed, so the gesture stays with this
        // view.
        return true;
    }
}
