package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Places the item views of a RecyclerView. A subclass fills the space given by a LayoutState with
 * views taken from the Recycler; this class does the measuring, placing and recycling around it.
 * Orientation 1 lays the items out vertically, 0 horizontally.
 */
public abstract class BaseLayoutManager {

    /** Where and in which direction the next views go, and how much space is left for them. */
    public static class LayoutState {
        public int available;
        /** Space to fill beyond what is visible; cleared by reset. */
        public int extra;
        /** How far the list scrolled in this pass, or Integer.MIN_VALUE for a plain layout. */
        public int scrollingOffset = Integer.MIN_VALUE;
        public int offset;
        /** 1 towards the end, -1 towards the start. */
        public int layoutDirection = 1;
        public int currentPosition;
        public int itemDirection = 1;

        public void reset() {
            extra = 0;
        }

        /** 1 when no item is left at currentPosition, 0 while there is one. */
        public int getFillStatus(RecyclerView.State state) {
            // Negative positions also count as done, so a fill walking towards the start stops
            // after position 0.
            return currentPosition >= 0 && currentPosition < state.getItemCount() ? 0 : 1;
        }
    }

    /** Sizes of a placed view, with its margins, along and across the orientation. */
    public class OrientationHelper {
        public int getMeasurement(View view) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Margins count as part of the view's size.
            return orientation == 1 ? view.getMeasuredHeight() + params.topMargin + params.bottomMargin
                    : view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }

        public int getMeasurementInOther(View view) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            return orientation == 1 ? view.getMeasuredWidth() + params.leftMargin + params.rightMargin
                    : view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        }
    }

    protected RecyclerView recyclerView;
    protected int orientation;
    protected boolean shouldReverseLayout;
    /** Views to place without adding them again (a pre-layout pass), or null. */
    protected List<RecyclerView.ViewHolder> scrapList = null;
    protected final OrientationHelper orientationHelper = new OrientationHelper();

    protected BaseLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        this.recyclerView = recyclerView;
        this.orientation = orientation;
        this.shouldReverseLayout = reverseLayout;
    }

    /** Fills layoutState's space with views and returns the pixels used. */
    protected abstract int fill(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state, boolean stopOnFocusable);

    /** The view for currentPosition, moving currentPosition on; null when no item is left. */
    protected View nextView(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state) {
        if (layoutState.getFillStatus(state) == 1) {
            return null;
        }
        View view = recycler.getViewForPosition(layoutState.currentPosition);
        // With itemDirection -1 positions count down; getFillStatus ends the walk below 0 or at
        // getItemCount.
        layoutState.currentPosition += layoutState.itemDirection;
        return view;
    }

    /** Recycles the views that the scroll moved out at the edge opposite to the fill direction. */
    protected void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState) {
        // Any negative offset, Integer.MIN_VALUE included, means no scroll happened, so nothing is
        // recycled.
        if (layoutState.scrollingOffset < 0) {
            return;
        }
        int limit = layoutState.scrollingOffset;
        int size = orientation == 1 ? getHeight() : getWidth();
        // Runs from the last child down because recycleView removes the child, which would shift
        // the later indexes.
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            int start = orientation == 1 ? child.getTop() : child.getLeft();
            int end = orientation == 1 ? child.getBottom() : child.getRight();
            // Filling towards the end drops views that end within limit of the start; towards the
            // start, views that begin within limit of the far edge. With height 1000 and limit 120
            // the second case drops views whose top is at least 880.
            if (layoutState.layoutDirection == 1 ? end <= limit : start >= size - limit) {
                recycler.recycleView(child);
            }
        }
    }

    public void addView(View view) {
        addView(view, -1);
    }

    public void addView(View view, int index) {
        recyclerView.attachItemView(view, index);
    }

    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // getChildMeasureSpec takes padding, margins and the used space off the exact size: width
        // 1080, padding 20 on each side, no margins and widthUsed 100 leave 940.
        int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin + widthUsed, params.width);
        int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin + heightUsed, params.height);
        child.measure(widthSpec, heightSpec);
    }

    public void layoutDecorated(View child, int left, int top, int right, int bottom) {
        child.layout(left, top, right, bottom);
    }

    public int getPosition(View view) {
        // Works only for views with this package's LayoutParams; a scrapped holder gives
        // Integer.MIN_VALUE.
        return ((RecyclerView.LayoutParams) view.getLayoutParams()).viewHolder.position;
    }

    protected boolean isLayoutRtl() {
        return recyclerView != null && recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The size and padding getters return 0 while no RecyclerView is set.
     */
    public int getWidth() {
        return recyclerView == null ? 0 : recyclerView.getWidth();
    }

    public int getHeight() {
        return recyclerView == null ? 0 : recyclerView.getHeight();
    }

    public int getPaddingLeft() {
        return recyclerView == null ? 0 : recyclerView.getPaddingLeft();
    }

    public int getPaddingRight() {
        return recyclerView == null ? 0 : recyclerView.getPaddingRight();
    }

    public int getPaddingTop() {
        return recyclerView == null ? 0 : recyclerView.getPaddingTop();
    }

    public int getPaddingBottom() {
        return recyclerView == null ? 0 : recyclerView.getPaddingBottom();
    }
}
