/*
 * Lays out adapter items in rows of spanCount equal slots, filling in the direction held by
 * layoutState until the space it reports runs out. fill takes views one at a time from nextView,
 * attaches them, sizes some of them to a single slot, measures them and places each at the slot
 * given by spanIndex. The layout offset moves only when a row closes. Recycling runs through
 * recycleByLayoutState whenever scrollingOffset is not Integer.MIN_VALUE, once before the loop and
 * again after each finished row. Lock flags from the recycler view's adapter can close a row
 * early.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.view.View;

import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView;

public class GridLayoutManager extends BaseLayoutManager {
    @SuppressWarnings("unused")
    private static final String TAG = GridLayoutManager.class.getSimpleName();
    /**
     * Number of slots per row. fill divides the free width or height by it, so it must be positive
     * before any layout pass; it starts at 0.
     */
    public int spanCount;

    /**
     * Returns false when there is no recycler view or adapter yet, so lock checks simply pass
     * before the layout manager is attached.
     */
    private boolean isItemLocked(int position) {
        boolean itemLocked;
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            itemLocked = false;
        } else {
            itemLocked = recyclerView.getAdapter().isItemLocked(position);
        }
        return itemLocked;
    }

    protected GridLayoutManager() {
        super(null, 0, false);
    }

    @Override
    protected int fill(RecyclerView.Recycler recycler, BaseLayoutManager.LayoutState layoutState, RecyclerView.State state, boolean stopOnFocusable) {
        int left;
        int top;
        int right;
        int bottom;
        layoutState.reset();
        // Slot size across the rows: with orientation 1 the padded width is split, otherwise the
        // padded height. Example: width 1080, padding 20 and 20, spanCount 4 gives 1040 / 4 = 260.
        int itemSpace = (1 == orientation) ? (getWidth() - getPaddingLeft() - getPaddingRight()) / spanCount : (getHeight() - getPaddingTop() - getPaddingBottom()) / spanCount;
        int spanIndex = 0;
        int start = layoutState.available;
        if (layoutState.scrollingOffset != Integer.MIN_VALUE) {
            if (layoutState.available < 0) {
                layoutState.scrollingOffset += layoutState.available;
            }
            recycleByLayoutState(recycler, layoutState);
        }
        int remainingSpace = layoutState.available + layoutState.extra;
        boolean reachedFocusable = false;
        boolean reachedTarget = false;
        while (remainingSpace > 0) {
            if (layoutState.getFillStatus(state) == 1) {
                return start - layoutState.available + remainingSpace;
            }
            View view = nextView(recycler, layoutState, state);
            if (view == null) {
                break;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (!params.isItemRemoved() && scrapList == null) {
                // A view is appended when the reverse flag matches whether layout runs toward -1,
                // and inserted at index 0 otherwise.
                boolean layoutInDirection = shouldReverseLayout == (layoutState.layoutDirection == -1);
                if (layoutInDirection) {
                    addView(view);
                } else {
                    addView(view, 0);
                }
            }
            // Every view holder must be a ScrollRecyclerView.ScrollViewHolder, because this cast
            // throws for any other type.
            int topOffset = ((ScrollRecyclerView.ScrollViewHolder) params.viewHolder).topOffset;
            boolean previousItemLocked = isItemLocked(layoutState.currentPosition - layoutState.itemDirection);
            // Only items with topOffset 3 whose previous item is unlocked are forced to one slot's
            // width or height; other items keep their own size.
            if (3 == topOffset && !previousItemLocked) {
                if (1 == orientation) {
                    params.width = itemSpace - params.leftMargin - params.rightMargin;
                } else {
                    params.height = itemSpace - params.topMargin - params.bottomMargin;
                }
            }
            if (2 == topOffset || 1 == topOffset) {
                if (view instanceof ThemeListener) {
                    ((ThemeListener) view).refreshTheme();
                }
            }
            measureChildWithMargins(view, 0, 0);
            int consumed = orientationHelper.getMeasurement(view);
            if (1 == orientation) {
                // Slot position with the numbers above and spanIndex 2: left = 20 + 2 * 260 = 540
                // in the left-to-right branch, or right = 1080 - 20 - 520 = 540 in the mirrored
                // branch.
                if (isLayoutRtl() == (1 == layoutState.layoutDirection)) {
                    right = getWidth() - getPaddingRight() - (itemSpace * spanIndex);
                    left = right - orientationHelper.getMeasurementInOther(view);
                } else {
                    left = getPaddingLeft() + (itemSpace * spanIndex);
                    right = orientationHelper.getMeasurementInOther(view) + left;
                }
                if (-1 == layoutState.layoutDirection) {
                    bottom = layoutState.offset;
                    top = layoutState.offset - consumed;
                } else {
                    top = layoutState.offset;
                    bottom = layoutState.offset + consumed;
                }
            } else if (-1 == layoutState.layoutDirection) {
                bottom = getHeight() - getPaddingBottom() - (itemSpace * spanIndex);
                top = bottom - orientationHelper.getMeasurementInOther(view);
                right = layoutState.offset;
                left = layoutState.offset - consumed;
            } else {
                top = getPaddingTop() + (itemSpace * spanIndex);
                bottom = orientationHelper.getMeasurementInOther(view) + top;
                left = layoutState.offset;
                right = layoutState.offset + consumed;
            }
            layoutDecorated(view, left + params.leftMargin, top + params.topMargin, right - params.rightMargin, bottom - params.bottomMargin);
            boolean currentItemLocked = isItemLocked(layoutState.currentPosition);
            if (!params.isItemRemoved()) {
                // Removed items take no slot. A row closes when all slots are used, the position
                // reaches the item count, the item is not a topOffset 3 item, or it or its
                // predecessor is locked. The offset then moves by the size of the item that closed
                // the row, not by the largest item in the row.
                spanIndex++;
                // the row is complete: advance the layout offset by the row's size
                if (spanIndex == spanCount || layoutState.currentPosition >= state.getItemCount() || 3 != topOffset || currentItemLocked || previousItemLocked) {
                    layoutState.offset += layoutState.layoutDirection * consumed;
                    layoutState.available -= consumed;
                    remainingSpace -= consumed;
                    if (layoutState.scrollingOffset != Integer.MIN_VALUE) {
                        layoutState.scrollingOffset += consumed;
                        if (layoutState.available < 0) {
                            layoutState.scrollingOffset += layoutState.available;
                        }
                        recycleByLayoutState(recycler, layoutState);
                    }
                    layoutState.reset();
                    // Stopping for a focusable view or the target position is checked only when a
                    // row closes, so the row that holds that view is finished first.
                    if (reachedTarget || reachedFocusable) {
                        break;
                    }
                    spanIndex = 0;
                }
            }
            reachedFocusable = stopOnFocusable && view.isFocusable() ? true : reachedFocusable;
            reachedTarget = state != null && state.getTargetPosition() == getPosition(view) ? true : reachedTarget;
        }
        // Returns how much of the starting available space was consumed; the early return inside
        // the loop also adds back the space that remained.
        return start - layoutState.available;
    }
}
