package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;

/**
 * Text view styled by a WPStyle (font, fill, outline, shadow) whose text shrinks until it fits the
 * lines it may take (maxLines) in the width it is given.
 */
public class WPResizedText extends AppCompatTextView {
    /**
     * The size from the layout, in px; a style's adjustment is added to it.
     */
    private final float baseTextSize;
    /**
     * The size after styling. Fitting always starts from it, so a shorter text can grow back.
     */
    private float styledTextSize;
    private final TextStyler style;
    private boolean gradient;

    public WPResizedText(Context context) {
        this(context, null);
    }

    public WPResizedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
        styledTextSize = baseTextSize;
        style = new TextStyler(context);
    }

    public final WPResizedText setDisplayText(String text) {
        setText(text);
        return this;
    }

    public final WPResizedText applyStyle(WPStyle wpStyle) {
        // Reset to the layout size first, so adjustments from earlier styles do not add up.
        style.textSize = baseTextSize;
        style.applyStyle(wpStyle);
        if (style.typeface != null) {
            setTypeface(style.typeface);
        }
        styledTextSize = style.textSize;
        // Pixels, since the base size came from getTextSize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, styledTextSize);
        if (style.hasShadow) {
            setShadowLayer(style.shadowRadius, style.shadowOffsets[0], style.shadowOffsets[1], style.shadowColor);
        }
        getPaint().setUnderlineText(style.underline);
        // A solid fill is the text colour; a gradient becomes the paint's shader when drawn.
        TextPaint probe = new TextPaint();
        // The 1x1 size only serves to see whether the fill sets a shader.
        style.applyFill(probe, 1, 1);
        gradient = probe.getShader() != null;
        if (!gradient) {
            setTextColor(probe.getColor());
        }
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width sets no limit, and no room inside the padding skips fitting.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
            TextPaint measure = new TextPaint(getPaint());
            float size = styledTextSize;
            float min = SyriraUtils.convertDpToPixel(8, getContext());
            measure.setTextSize(size);
            String text = getText().toString();
            // Text allowed on more lines may run that many widths; unlimited lines never shrink.
            float room = (float) available * Math.max(1, getMaxLines());
            // Steps down 1 px at a time until the text fits or reaches the 8 dp floor. For
            // example, 200 px on 2 lines allows 400 px of text. At the floor the text may still be
            // wider.
            while (size > min && measure.measureText(text) > room) {
                size -= 1;
                measure.setTextSize(size);
            }
            // Set only when it differs, because setTextSize asks for a new layout and measure
            // again.
            if (size != getTextSize()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The outline is drawn over the filled text, from the same layout with a stroke paint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        if (gradient) {
            // The gradient is rebuilt for the view's current size on every draw.
            style.applyFill(paint, getWidth(), getHeight());
        }
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (style.hasOutline && layout != null) {
            int top = getExtendedPaddingTop();
            // Free height inside the padding. The outline must shift by gravity the same way the
            // text view shifts the fill.
            int space = getHeight() - top - getExtendedPaddingBottom() - layout.getHeight();
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if (space > 0 && gravity == Gravity.CENTER_VERTICAL) {
                top += space / 2;
            } else if (space > 0 && gravity == Gravity.BOTTOM) {
                top += space;
            }
            // Colour, shader and style are saved and restored because this is the view's own
            // paint, used for the fill on the next draw.
            int color = paint.getColor();
            Shader shader = paint.getShader();
            // A fill gradient left on the paint would also colour the outline.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(SyriraUtils.convertDpToPixel(style.outlineWidth, getContext()));
            style.applyOutline(paint, getWidth(), getHeight());
            canvas.save();
            // The same offsets the text view uses for its layout, so the outline lies on the fill.
            canvas.translate(getCompoundPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
            paint.setColor(color);
        }
    }
}
