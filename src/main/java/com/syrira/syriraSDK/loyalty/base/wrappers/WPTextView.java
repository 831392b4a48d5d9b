package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;

/**
 * View to display a text in UI.
 */
public class WPTextView extends AppCompatTextView {

    // TEXT
    public String text = "";
    /**
     * Set from the StaticLayout during measurement; 0 until text has been laid out.
     */
    int lineCount;
    /**
     * The exact width of an EXACTLY spec; otherwise the text's own width, within an AT_MOST limit.
     */
    int viewWidth;
    private int layoutWidth;
    private int measuredHeight;
    private int textHeight;
    public int maxLines = -1;

    private static final int[] textSizeAttrs = new int[]{
            android.R.attr.textSize
    };

    private Layout.Alignment alignment;
    private float textSize = 14f;


    private StaticLayout textLayout;
    private StaticLayout strokeLayout;
    Rect textBounds;

    /**
     * Text fill paint.
     */
    private TextPaint fillPaint;

    /**
     * Text stroke paint.
     */
    private TextPaint strokePaint;

    /**
     * Contains the WPStyles to apply for this view;
     */
    private TextStyler style;

    /**
     * Constructor of {@link WPTextView};
     *
     * @param mContext the UI {@link Activity} context that contains this view.
     */
    public WPTextView(Context mContext) {
        super(mContext);
        initPaints();
    }

    /**
     * Constructor of {@link WPTextView};
     *
     * @param context the UI {@link Activity} context that contains this view.
     * @param attrs   attribute set applied to this text view.
     */
    public WPTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of {@link WPTextView};
     *
     * @param context  the UI {@link Activity} context that contains this view.
     * @param attrs    attribute set applied to this text view.
     * @param defStyle definition style applied to this text view.
     */
    public WPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray sizeAttributes = context.obtainStyledAttributes(attrs, textSizeAttrs);
        TypedArray styleAttributes = context.getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.TextStyle,
                        defStyle, 0);
        try {
            // Retrieve the values from the TypedArray
            this.textSize = sizeAttributes.getDimensionPixelSize(0, 14);
            // Gravity values are 1 normal, 2 centre (the default) and 3 opposite; any other value
            // leaves alignment null.
            int textGravity = styleAttributes.getInt(R.styleable.TextStyle_text_gravity, 2);
            switch (textGravity) {
                case 1:
                    this.alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 2:
                    this.alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case 3:
                    this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
            }
        } finally {
            // Release the TypedArray so that it can be reused.
            sizeAttributes.recycle();
            styleAttributes.recycle();
        }
        initPaints();
    }

    private void initPaints() {
        // Basic Style need two paints, one for the stroke and one for the text
        this.style = new TextStyler(this.getContext());
        fillPaint = new TextPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(this.textSize);
        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(this.textSize);


        textBounds = new Rect();
    }

    /**
     * Apply style after the creation of view.
     *
     * @param style the style to apply to this view.
     */
    public final WPTextView applyStyle(final WPStyle style) {
        // Resets the text size to the XML or default size before the style is applied, so styles
        // do not build on each other.
        this.style.textSize = this.textSize;
        this.style.applyStyle(style);
        fillPaint.setTypeface(this.style.typeface);
        strokePaint.setTypeface(this.style.typeface);
        fillPaint.setTextSize(this.style.textSize);
        strokePaint.setTextSize(this.style.textSize);
        strokePaint.setStrokeWidth(SyriraUtils.convertDpToPixel(this.style.outlineWidth, this.getContext()));
        // When outlined, the shadow and underline apply to the stroke pass only, so they are not
        // drawn twice.
        if (this.style.hasShadow && !this.style.hasOutline) {
            fillPaint.setShadowLayer(this.style.shadowRadius, this.style.shadowOffsets[0], this.style.shadowOffsets[1], this.style.shadowColor);
        }
        if (this.style.hasShadow && this.style.hasOutline) {
            strokePaint.setShadowLayer(this.style.shadowRadius, this.style.shadowOffsets[0], this.style.shadowOffsets[1], this.style.shadowColor);

        }
        if (this.style.underline && !this.style.hasOutline) {

            fillPaint.setUnderlineText(true);
        }
        if (this.style.underline && this.style.hasOutline) {

            strokePaint.setUnderlineText(true);
        }
        return this;
    }

    /**
     * Sets the text to display, and initializes it;
     *
     * @param text the text to display.
     * @return a reference to this object.
     */
    public final WPTextView setDisplayText(final String text) {
        this.text = text;
        this.requestLayout();
        this.invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In case of error not apply style
        if (this.style == null) {
            return;
        }

        // Both layouts are built in onMeasure, so nothing is drawn until a measure pass with a
        // non-zero width has run.
        if (this.text.length() > 0) {
            // Display the text only if there is one
            if (this.textLayout != null) {
                // The fill is drawn first and the stroke over it, so the outline sits on top of
                // the filled glyphs.
                this.style.applyFill(this.fillPaint, this.layoutWidth, this.measuredHeight);
                this.textLayout.draw(canvas);
                if (this.strokeLayout != null && style.hasOutline) {
                    this.style.applyOutline(this.strokePaint, this.layoutWidth, this.measuredHeight);
                    this.strokeLayout.draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int requestedHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else if (this.text != null) {
            this.viewWidth = resolveSize((int) Math.ceil(Layout.getDesiredWidth(this.text, this.fillPaint)), widthMeasureSpec);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            requestedHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // With AT_MOST the previous pass's text height is used; it is 0 on the very first
            // measure.
            requestedHeight = this.textHeight;
        }
        this.layoutWidth = this.viewWidth;
        this.measuredHeight = requestedHeight;
        // Layouts are rebuilt only for a known width and non-empty text; otherwise the old layouts
        // stay and would show stale text. strokeLayout is kept even after the outline is turned
        // off.
        if (this.layoutWidth != 0 && this.text != null && this.text.length() > 0) {
            this.textLayout = new StaticLayout(this.text, this.fillPaint, this.viewWidth, this.alignment, 1.0f, 0.0f, true);
            if (this.style.hasOutline) {
                this.strokeLayout = new StaticLayout(this.text, this.strokePaint, this.viewWidth, this.alignment, 1.0f, 0.0f, true);
            }
            this.textHeight = this.textLayout.getHeight();
            this.measuredHeight = this.textHeight;
            this.lineCount = this.textLayout.getLineCount();
            if(textBounds != null){
                textBounds.set(0, 0, layoutWidth, measuredHeight);
            }
        }

        // The height is always the laid-out text height, so an EXACTLY height spec is ignored;
        // before any layout both values can be 0.
        setMeasuredDimension(this.layoutWidth, this.textHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
