/*
 * RecyclerView layout manager that places every item on each layout pass. It walks the items in
 * order with a running x and line top, and starts a new line when an item would overflow the
 * padded width. Scrolling is kept in one offset that both the layout pass and scrollVerticallyBy
 * read, so a new layout keeps the current scroll position.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers.flowLayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out as words in a text: along a line, from the start side (options.alignment),
 * and on a new line when the next one does not fit; the lines scroll vertically.
 */
public final class FlowLayoutManager extends RecyclerView.LayoutManager {
    public final Options options = new Options();
    private int scrolled;
    private int contentHeight;

    public static final class Options {
        public FlowAlignment alignment = FlowAlignment.DEFAULT;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        boolean rtl = getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL;
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            // The x > 0 test puts an item wider than the whole line alone on its own line instead
            // of leaving an empty line before it.
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // RTL mirrors the slot: width 300, x 100 and an item 80 wide give a left of 120.
            int left = getPaddingLeft() + (rtl ? width - x - w : x);
            int top = getPaddingTop() + y - scrolled;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        contentHeight = y + lineHeight;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int room = contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom());
        // Clamps the step to what can still scroll. With content 500, view 300 and scrolled 150,
        // dy 100 gives 50; with scrolled 20, dy -50 gives -20. Content shorter than the view gives
        // 0.
        int delta = Math.max(-scrolled, Math.min(dy, Math.max(0, room) - scrolled));
        offsetChildrenVertical(-delta);
        scrolled += delta;
        return delta;
    }
}
