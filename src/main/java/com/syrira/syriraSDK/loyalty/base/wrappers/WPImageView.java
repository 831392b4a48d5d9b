package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view that can draw a background cut into slices: one image is stretched over the view,
 * three are left cap, stretched middle and right cap, nine are the cells of a 3x3 grid whose
 * corners keep their size. The background fills the measured size, so buttons that only measure
 * it can draw it too.
 */
public class WPImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private List<Bitmap> slices = new ArrayList<>();

    public WPImageView(Context context) {
        super(context);
    }

    public WPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundImage(List<Bitmap> images) {
        slices = images == null ? new ArrayList<>() : images;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSlices(canvas, getMeasuredWidth(), getMeasuredHeight());
        super.onDraw(canvas);
    }

    private void drawSlices(Canvas canvas, int width, int height) {
        if (slices.size() == 9) {
            int left = slices.get(0).getWidth();
            int right = slices.get(2).getWidth();
            int top = slices.get(0).getHeight();
            int bottom = slices.get(6).getHeight();
            int[] xs = {0, left, width - right, width};
            int[] ys = {0, top, height - bottom, height};
            for (int i = 0; i < 9; i++) {
                canvas.drawBitmap(slices.get(i), null,
                        new Rect(xs[i % 3], ys[i / 3], xs[i % 3 + 1], ys[i / 3 + 1]), paint);
            }
        } else if (slices.size() == 3) {
            int left = scaledWidth(slices.get(0), height);
            int right = scaledWidth(slices.get(2), height);
            canvas.drawBitmap(slices.get(0), null, new Rect(0, 0, left, height), paint);
            canvas.drawBitmap(slices.get(1), null, new Rect(left, 0, width - right, height), paint);
            canvas.drawBitmap(slices.get(2), null, new Rect(width - right, 0, width, height), paint);
        } else if (!slices.isEmpty()) {
            canvas.drawBitmap(slices.get(0), null, new Rect(0, 0, width, height), paint);
        }
    }

    /**
     * The width of a cap drawn at the given height, keeping its proportions.
     */
    private static int scaledWidth(Bitmap bitmap, int height) {
        return bitmap.getHeight() == 0 ? 0 : bitmap.getWidth() * height / bitmap.getHeight();
    }
}
