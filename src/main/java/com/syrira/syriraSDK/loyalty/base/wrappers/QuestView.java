/*
 * Custom view whose public fields are set from outside before it draws. Each onDraw recomputes the
 * node positions from the view size and groupCount. It then paints the background, a full path
 * through all nodes, a coloured path up to currentGroup, the centre image, the description and,
 * for each node, its image, title and badge. onTouchEvent tests a tap against the same node
 * positions and reports the first node it lands near to the StyleChangeListener.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrira.syriraSDK.loyalty.model.Point;
import com.syrira.syriraSDK.utils.SyriraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The quest map of the home: one node per group (or per step of the current group) along an
 * arc, the path to the current node in the gradient colours and the rest in the stroke colour,
 * each node's title under it and its badge (notification when its status is false, claimed when
 * true), the quest's image in the middle and its description below. A tap on a node tells the
 * callback its index.
 */
public class QuestView extends View {
    public String viewType;
    public boolean rtl;
    public int groupCount;
    public Bitmap notificationIcon;
    public Bitmap claimedIcon;
    public String offerId;
    /**
     * Entry i picks node i's badge; a missing or null entry draws none.
     */
    public List<Boolean> statuses = new ArrayList<>();
    /**
     * The coloured path runs from node 0 to this index. A value of 0 draws none, and an index past
     * the last node stops at the last node.
     */
    public int currentGroup;
    public int mode;
    public List<Bitmap> images = new ArrayList<>();
    public String strategy;
    public List<String> titles = new ArrayList<>();
    public String description;
    public int backgroundColor;
    public int progress;
    public boolean completed;
    public List<TextPaint> textPaints = new ArrayList<>();
    public Typeface typeface;
    public int[] gradientColors;
    public int strokeColor;
    /**
     * Public so its colour can be set from outside; its width is reset on every draw.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Nothing but the background is drawn until the data is in.
     */
    public boolean loading = true;
    private Bitmap centerImage;
    private StyleChangeListener questCallback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<Point> nodes = new ArrayList<>();
    private float nodeRadius;

    public QuestView(Context context) {
        this(context, null);
    }

    public QuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStyle(Paint.Style.STROKE);
        descriptionPaint.setTextAlign(Paint.Align.CENTER);
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setTextSize(SyriraUtils.convertDpToPixel(12, context));
    }

    public void setQuestCallback(StyleChangeListener callback) {
        questCallback = callback;
    }

    public void setQuestCenterImage(Bitmap image) {
        centerImage = image;
        invalidate();
    }

    /**
     * The nodes lie on the upper half of an ellipse filling the view, left to right (right to
     * left when rtl).
     */
    private void placeNodes(float width, float height) {
        nodes.clear();
        // The radius lets groupCount nodes fit across and six radii fit down: width 1000, height
        // 600 and 4 groups give min(100, 100) = 100. A groupCount of 0 counts as 1 here.
        nodeRadius = Math.min(width / (Math.max(groupCount, 1) * 2.5f), height / 6f);
        EllipseCurve curve = new EllipseCurve(width - nodeRadius * 4, (height - nodeRadius * 4) * 2,
                new Point(width / 2f, height - nodeRadius * 2), rtl);
        for (int i = 0; i < groupCount; i++) {
            // Angles step evenly from 2π for the first node to π for the last. With three nodes
            // they are 2π, 1.5π and π, and a lone node sits at 1.5π, which also avoids dividing by
            // zero.
            float angle = groupCount == 1 ? (float) (Math.PI * 1.5) : (float) (Math.PI * (2 - (double) i / (groupCount - 1)));
            nodes.add(curve.pointAt(angle));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        paint.setColor(backgroundColor);
        // The corner radius is 24 px, not converted from dp.
        canvas.drawRoundRect(new RectF(0, 0, width, height), 24, 24, paint);
        // Returning here also keeps path(0, -1) from reading an empty node list.
        if (loading || groupCount == 0) {
            return;
        }
        placeNodes(width, height);
        float strokeWidth = nodeRadius / 3f;
        strokePaint.setStrokeWidth(strokeWidth);
        pathPaint.setStrokeWidth(strokeWidth);
        // The full path is drawn first so that the coloured part drawn next covers it.
        canvas.drawPath(path(0, nodes.size() - 1), strokePaint);
        if (gradientColors != null && currentGroup > 0) {
            // The gradient spans the whole view width, so the colour along the path follows its x
            // position rather than the node index.
            pathPaint.setShader(new LinearGradient(0, 0, width, 0, gradientColors, null, Shader.TileMode.CLAMP));
            canvas.drawPath(path(0, Math.min(currentGroup, nodes.size() - 1)), pathPaint);
        }
        if (centerImage != null) {
            float side = Math.min(width, height) / 3f;
            canvas.drawBitmap(centerImage, null, new RectF(width / 2f - side / 2f, height / 2f - side / 2f,
                    width / 2f + side / 2f, height / 2f + side / 2f), paint);
        }
        if (description != null) {
            // The baseline sits one descent above the bottom so descenders stay inside the view.
            canvas.drawText(description, width / 2f, height - descriptionPaint.descent(), descriptionPaint);
        }
        for (int i = 0; i < nodes.size(); i++) {
            Point node = nodes.get(i);
            RectF box = new RectF(node.getX() - nodeRadius, node.getY() - nodeRadius,
                    node.getX() + nodeRadius, node.getY() + nodeRadius);
            if (i < images.size() && images.get(i) != null) {
                canvas.drawBitmap(images.get(i), null, box, paint);
            }
            if (i < titles.size() && i < textPaints.size() && titles.get(i) != null) {
                // The title's baseline lies one text size below the node's box.
                canvas.drawText(titles.get(i), node.getX(), box.bottom + textPaints.get(i).getTextSize(), textPaints.get(i));
            }
            Boolean status = i < statuses.size() ? statuses.get(i) : null;
            Bitmap badge = status == null ? null : (status ? claimedIcon : notificationIcon);
            if (badge != null) {
                float side = nodeRadius * 0.8f;
                // The badge side is 0.8 of the radius, pinned to the top-right corner of the
                // node's box.
                canvas.drawBitmap(badge, null, new RectF(box.right - side, box.top, box.right, box.top + side), paint);
            }
        }
    }

    private Path path(int from, int to) {
        Path path = new Path();
        path.moveTo(nodes.get(from).getX(), nodes.get(from).getY());
        // Both ends are inclusive; from equal to to gives a path with no segments.
        for (int i = from + 1; i <= to; i++) {
            path.lineTo(nodes.get(i).getX(), nodes.get(i).getY());
        }
        return path;
    }

    /**
     * The tapped node's index goes first (the position a groups view opens) and third (the step a
     * steps view opens).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (loading || questCallback == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is what makes the view receive the ACTION_UP that follows.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < nodes.size(); i++) {
                // A tap counts within 1.5 radii of a node's centre; where two such circles
                // overlap, the lower index wins.
                if (EllipseCurve.distance(nodes.get(i), new Point(event.getX(), event.getY())) <= nodeRadius * 1.5f) {
                    performClick();
                    questCallback.onNodeClicked(i, offerId, i, viewType);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
