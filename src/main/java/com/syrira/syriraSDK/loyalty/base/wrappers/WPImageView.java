package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view that can draw a background cut into slices: one image is stretched over the view,
 * three are left cap, stretched middle and right cap, nine are the cells of a 3x3 grid whose
 * corners keep their size. The background fills the measured size, so buttons that only measure
 * it can draw it too. Under the slices it can draw a glow and a colour fill (solid or gradient)
 * with round corners; with a header the last image is drawn across the top and the slices start
 * at its middle.
 */
public class WPImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Bitmap> slices = new ArrayList<>();
    private Bitmap header;
    private boolean hasHeader;
    private WPColorStyle fill;
    private WPStyle glow;
    private float cornerRadius;
    private SlicePositionListener slicePositionListener;

    /**
     * Told where the sliced background begins (below the header's upper half) and how tall its
     * top row is, once both are known.
     */
    public interface SlicePositionListener {
        void onSlicePosition(float top, float topLength);
    }

    public WPImageView(Context context) {
        super(context);
    }

    public WPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundImage(List<Bitmap> images) {
        // Copied, so removing the header leaves the caller's list as it was.
        List<Bitmap> all = images == null ? new ArrayList<>() : new ArrayList<>(images);
        // The header is split off only when hasHeader was set before this call and more than one
        // image came. A single image is always a slice.
        header = hasHeader && all.size() > 1 ? all.remove(all.size() - 1) : null;
        slices = all;
        reportSlicePosition();
        invalidate();
    }

    /**
     * Whether the next image list ends with a header image.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * Fills the view with the colour style: the first colour when solid, else a linear (left to
     * right) or radial (from the centre) gradient.
     */
    public WPImageView applyColor(WPColorStyle color) {
        fill = color;
        invalidate();
        return this;
    }

    /**
     * Rounds the corners of the colour fill; the radius is in dp.
     */
    public WPImageView setRoundCorners(WPShape shape) {
        cornerRadius = shape == null ? 0 : SyriraUtils.convertDpToPixel(shape.getCornerRadius(), getContext());
        invalidate();
        return this;
    }

    /**
     * A radial glow of the style's colours behind everything else.
     */
    public void setGlowBackground(WPStyle style) {
        glow = style;
        invalidate();
    }

    public void setThirdSlicePositionListener(SlicePositionListener listener) {
        slicePositionListener = listener;
        reportSlicePosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reportSlicePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The glow is drawn first, under the fill and slices.
        if (glow != null && glow.getColor() != null && glow.getColor().getColors() != null) {
            glowPaint.setShader(shader(glow.getColor(), width, height, true));
            canvas.drawRect(0, 0, width, height, glowPaint);
        }
        if (fill != null && fill.getColors() != null && !fill.getColors().isEmpty()) {
            Shader shader = shader(fill, width, height, false);
            // Set even when null, so an earlier gradient does not stay on the paint.
            fillPaint.setShader(shader);
            // No gradient is made for a solid or unknown type, so the first colour is painted
            // instead.
            if (shader == null) {
                fillPaint.setColor(fill.getColorTable()[0]);
            }
            canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, fillPaint);
        }
        // Slices start at the header's middle, so the header's lower half overlaps their top.
        int top = (int) sliceTop(width);
        canvas.save();
        canvas.translate(0, top);
        drawSlices(canvas, width, height - top);
        canvas.restore();
        // Drawn after the slices so it covers their top.
        if (header != null) {
            canvas.drawBitmap(header, null, new Rect(0, 0, width, headerHeight(width)), paint);
        }
        // The image itself comes last, above the background.
        super.onDraw(canvas);
    }

    private static Shader shader(WPColorStyle color, int width, int height, boolean radial) {
        int[] colors = color.getColorTable();
        // Fewer than two colours make no gradient. The one exception is a one-colour glow, which
        // fades the colour to full transparency by clearing its alpha.
        if (colors.length < 2) {
            return radial && colors.length == 1 && width > 0
                    ? new RadialGradient(width / 2f, height / 2f, Math.max(width, height) / 2f,
                    colors[0], colors[0] & 0x00FFFFFF, Shader.TileMode.CLAMP)
                    : null;
        }
        float[] points = color.getPointsTable();
        // Stops must pair one to one with the colours. Otherwise they are dropped and the colours
        // spread evenly.
        if (points != null && points.length != colors.length) {
            points = null;
        }
        // The glow is always radial, whatever type the style names.
        if (radial || "radial".equals(color.getType())) {
            // Before layout the width is 0, and RadialGradient rejects a radius of 0.
            return width == 0 ? null : new RadialGradient(width / 2f, height / 2f,
                    Math.max(width, height) / 2f, colors, points, Shader.TileMode.CLAMP);
        }
        if ("linear".equals(color.getType())) {
            return new LinearGradient(0, 0, width, 0, colors, points, Shader.TileMode.CLAMP);
        }
        return null;
    }

    private int headerHeight(int width) {
        // The header is scaled to the full width, keeping proportions. For example, 300x60 on a
        // 600 px view gives 60 * 600 / 300 = 120. Multiplying first avoids truncating to 0.
        return header == null || header.getWidth() == 0 ? 0 : header.getHeight() * width / header.getWidth();
    }

    private float sliceTop(int width) {
        return headerHeight(width) / 2f;
    }

    private void reportSlicePosition() {
        int width = getMeasuredWidth();
        // Needs a measured width and at least three slices, as the top row's height is read from
        // the third.
        if (slicePositionListener == null || width == 0 || slices.size() < 3) {
            return;
        }
        slicePositionListener.onSlicePosition(sliceTop(width), slices.get(2).getHeight());
    }

    private void drawSlices(Canvas canvas, int width, int height) {
        // Only exactly 9 or 3 images are sliced; any other non-empty count stretches the first one
        // alone.
        if (slices.size() == 9) {
            int left = slices.get(0).getWidth();
            int right = slices.get(2).getWidth();
            // Row heights come from the top-left and bottom-left cells; column widths from the
            // top-left and top-right cells.
            int top = slices.get(0).getHeight();
            int bottom = slices.get(6).getHeight();
            // Corners keep their pixel size and the centre stretches. For example, 20 px caps on a
            // 200 px view give edges 0, 20, 180, 200.
            int[] xs = {0, left, width - right, width};
            int[] ys = {0, top, height - bottom, height};
            for (int i = 0; i < 9; i++) {
                // i % 3 picks the column and i / 3 the row, so cell 5 is the middle row's right
                // cell.
                canvas.drawBitmap(slices.get(i), null,
                        new Rect(xs[i % 3], ys[i / 3], xs[i % 3 + 1], ys[i / 3 + 1]), paint);
            }
        } else if (slices.size() == 3) {
            // Caps scale with the height to keep their proportions; the middle stretches over what
            // remains.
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
        // A 20x40 cap drawn at height 80 is 20 * 80 / 40 = 40 wide.
        return bitmap.getHeight() == 0 ? 0 : bitmap.getWidth() * height / bitmap.getHeight();
    }
}
