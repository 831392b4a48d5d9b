/*
 * Collects text-drawing settings from a WPStyle and applies them to a TextPaint. applyStyle copies
 * the font's size adjustment, underline flag and typeface, the fill colors, and any outline and
 * shadow into fields. Callers then read the public fields and call applyFill and applyOutline with
 * the text's width and height to set a solid color or a gradient shader. Gradients span the bounds
 * they are given, so one style yields different shaders for different sizes.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.utils.SyriraUtils;
import com.syrira.syriraSDK.utils.log.Logger2;

public final class TextStyler {


    private final Context context;
    public Typeface typeface;
    public float textSize = 0;
    private int[] fillColors, outlineColors;
    private float[] fillPositions, outlinePositions;
    private String fillType, outlineType;
    public boolean underline;
    public boolean hasOutline;
    public int outlineWidth;



    private WPStyle style;

    public boolean hasShadow;
    public int shadowRadius;
    public int shadowColor;
    public float[] shadowOffsets;



    public TextStyler(Context context) {
        this.context = context;
    }


    /**
     * A radial fill is centered at (width/2, height/2) with radius width/2, and a linear one runs
     * horizontally from x 0 to x width. Solid uses only the first color. A null or empty fill type
     * sets black, and an unknown type leaves the paint as it is. Android requires the positions,
     * when not null, to match the number of colors.
     */
    public final TextPaint applyFill(TextPaint paint, int width, int height) {
        if (fillType != null && fillType.length() > 0 ) {
            switch (fillType) {
                case "radial":
                    float r = width / 2f;

                    RadialGradient shader = new RadialGradient(r, height / 2f, r, fillColors, fillPositions, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    break;
                case "linear":
                    LinearGradient lshader = new LinearGradient(0f, 0f, width, 0f, fillColors, fillPositions, Shader.TileMode.CLAMP);
                    paint.setShader(lshader);
                    break;
                case "solid":
                    paint.setColor(fillColors[0]);
            }
        }
        else if (paint != null)
            paint.setColor(Color.BLACK);

        return paint;
    }

    /**
     * Overwrites textSize, adding the style's adjustment in dp before the conversion. Called after
     * applyStyle, it replaces the adjustment applyStyle added, so the adjustment counts once.
     * Called before any style, it adds none, and applyStyle adds it later.
     */
    public final void setTextSize(float size) {
        size = style == null ? size : size + style.getFont().getSizeAdjustment();
            this.textSize = SyriraUtils.convertDpToPixel(size,context);

    }

    /**
     * Uses the same shader rules as applyFill, but with the outline colors and no fallback: a
     * missing type leaves the paint unchanged.
     */
    public final void applyOutline(TextPaint paint, int width, int height) {
        if (outlineType != null && outlineType.length() > 0) {

            switch (outlineType) {
                case "radial":
                    float r = width / 2f;

                    RadialGradient shader = new RadialGradient(r, height / 2f, r, outlineColors, outlinePositions, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    break;
                case "linear":
                    LinearGradient lshader = new LinearGradient(0f, 0f, width, 0f, outlineColors, outlinePositions, Shader.TileMode.CLAMP);
                    paint.setShader(lshader);
                    break;
                case "solid":
                    paint.setColor(outlineColors[0]);
                    break;
            }
        }
    }

    /**
     * A null style only logs, and the fields keep their earlier values. Each call adds the font
     * adjustment to textSize again and overwrites only the groups present in the style.
     */
    public void applyStyle(WPStyle style) {
        if (style == null) {
            Logger2.log( "WPStyle is Empty...");
            return;
        }
        this.style = style;
        if (style.getFont() != null){
            textSize += SyriraUtils.convertDpToPixel(style.getFont().getSizeAdjustment(),context);
            // Only the exact style name "underline" sets the flag, and nothing here clears it.
            if (style.getFont().getStyle() != null && style.getFont().getStyle().equals("underline"))underline = true;
            if (style.getFont().getFontName() != null) {
                String font = style.getFont().getFontName();
                this.typeface = LoyaltyManager.getInstance().getTypeface(font);
            }

        }
        if (style.getColor() != null) {
            fillType = style.getColor().getType();
            fillColors = style.getColor().getColorTable();
            fillPositions = style.getColor().getPointsTable();
        }
        if (style.getOutLine() != null) {
            hasOutline = true;
            outlineWidth = style.getOutLine().getWidth();
            outlineType = style.getOutLine().getColor().getType();
            outlineColors = style.getOutLine().getColor().getColorTable();
            outlinePositions = style.getOutLine().getColor().getPointsTable();
        }
        if (style.getShadow() != null){
            hasShadow = true;
            shadowOffsets = style.getShadow().getOffsetTable();
            shadowRadius = style.getShadow().getRadius();
            // Only the first shadow color is used. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            shadowColor = Color.parseColor(style.getShadow().getColor().getColors().get(0));
        }
    }

}
