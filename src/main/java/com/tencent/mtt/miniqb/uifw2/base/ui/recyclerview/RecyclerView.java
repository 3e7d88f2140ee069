package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.DoneCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollItemView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list of item views made by an Adapter. Items are stacked along the list, each as
 * tall as the adapter's getItemHeight; only the items in view have a view, and views leaving the
 * screen are kept by type for reuse. Scrolls by drag and fling, springs back after an overscroll,
 * and reports scrolls to its ScrollListener (scroll bars, fast scroller, state changes).
 */
public class RecyclerView extends ViewGroup implements ThemeListener, ScrollHelper.PullHost {

    /** Makes and binds the item views. */
    public static abstract class Adapter {
        /**
         * Set and cleared by setAdapter, so an adapter that was replaced no longer refreshes this
         * list.
         */
        RecyclerView attached;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** The size of the item along the list, in pixels. */
        public abstract int getItemHeight(int position);

        /** A locked item keeps its place; nothing in this list moves it. */
        public boolean isItemLocked(int position) {
            return false;
        }

        /** The items changed: the list lays out its views again from the adapter. */
        public void notifyDataSetChanged() {
            if (attached != null) {
                attached.refreshLayout();
            }
        }
    }

    /** An item view and the position it is bound to (Integer.MIN_VALUE while unbound). */
    public static class ViewHolder {
        public final View itemView;
        public final RecyclerView ownerRecyclerView;
        /**
         * scrapHolder puts this value back, so findAttached never matches a scrapped holder.
         */
        public int position = Integer.MIN_VALUE;
        int viewType;

        public ViewHolder(View view, RecyclerView parent) {
            this.itemView = view;
            this.ownerRecyclerView = parent;
        }

        /** A status code sent through notifyHolders. */
        public void onStatusChanged(int status) {
        }
    }

    /** Sees the list's touch events first and may take the gesture from it and its items. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }

    /** Told of scrolling; draws the scroll bars. States: 0 idle, 1 dragging, 2 settling. */
    public interface ScrollListener {
        void onScrollVelocity(int velocity);

        void onScrolled(int dx, int dy);

        boolean showScrollBar();

        void fadeScrollBarDelayed();

        void showFastScroller();

        void hideFastScrollerDelayed();

        int getItemHeight(int position);

        int getItemIndex(int scrollY);

        int getItemOffset(int index);

        void onScrollStateChanged(int oldState, int newState);
    }

    /** Told when a programmatic scroll has reached its target. */
    public interface ScrollObserver {
        void onScrollFinished();
    }

    /** Drawn over the items: the pull header of a list that has one. */
    public class Decoration {
        public boolean style;
        /**
         * Read once when the list is built; nothing here updates it on a configuration change.
         */
        public int orientation = getResources().getConfiguration().orientation;

        public void draw(Canvas canvas) {
            if (helper != null) {
                helper.drawHeader(canvas);
            }
        }
    }

    /** Layout params of an item view: its holder, and whether its item is being removed. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public ViewHolder viewHolder;
        boolean removed = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public boolean isItemRemoved() {
            return removed;
        }
    }

    /** Hands out bound item views by position, reusing the views that left the screen. */
    public class Recycler {
        public View getViewForPosition(int position) {
            return obtainHolder(position).itemView;
        }

        public void recycleView(View view) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            // The view leaves the list before its holder goes to the scrap, where its position is
            // reset.
            removeViewInLayout(view);
            scrapHolder(params.viewHolder);
        }
    }

    /** The item count and the position a scroll is heading for (-1 for none) during a layout. */
    public class State {
        int targetPosition = -1;

        public int getItemCount() {
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getTargetPosition() {
            return targetPosition;
        }
    }

    public static class LayoutInfo {
        /** The length of all items together. */
        public int contentHeight;
    }

    /** Item positions along the list, from the adapter's item heights. */
    public class LayoutHelper {
        /**
         * Holds count + 1 entries: offsets[i] is where item i starts and the last entry is the
         * total. Heights 100 and 50 give {0, 100, 150}.
         */
        private int[] offsets = new int[1];

        void update() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            offsets = new int[count + 1];
            for (int i = 0; i < count; i++) {
                offsets[i + 1] = offsets[i] + adapter.getItemHeight(i);
            }
            layoutInfo.contentHeight = offsets[count];
        }

        /** The item at the given distance from the start, or -1 past the end. */
        public int indexOf(int offset) {
            // Linear scan. A negative offset gives item 0; an empty list, or an offset at or past
            // the total, gives -1.
            int count = offsets.length - 1;
            for (int i = 0; i < count; i++) {
                if (offset < offsets[i + 1]) {
                    return i;
                }
            }
            return -1;
        }

        public int offsetOf(int index) {
            // Clamped: a negative index gives 0 and an index past the end gives the total length.
            return offsets[Math.max(0, Math.min(index, offsets.length - 1))];
        }

        /** {item, offset into that item} for a distance from the start. */
        public int[] findPosition(int offset) {
            int index = indexOf(offset);
            if (index < 0) {
                // Past the end the last item is used, so the offset into it can exceed its height;
                // an empty list gives item 0 with the whole offset.
                index = Math.max(0, offsets.length - 2);
            }
            return new int[]{index, offset - offsetOf(index)};
        }
    }

    public boolean horizontal = false;
    public ScrollHelper helper;
    public Decoration decoration = new Decoration();
    public LayoutInfo layoutInfo = new LayoutInfo();
    public LayoutHelper layoutHelper = new LayoutHelper();
    /** How far the list is scrolled from its start; negative or past the end while overscrolled. */
    public int scrollOffset = 0;
    public int currentMode = 0;
    /**
     * When true, the next layoutChildren scraps every holder and then clears this flag.
     */
    public boolean modeSwitched = false;
    /**
     * When true, the end of a settle goes to scrollObserver instead of straight to state 0;
     * computeScroll clears it.
     */
    public boolean scrollNotifyPending = false;
    public ScrollObserver scrollObserver = new ScrollObserver() {
        @Override
        public void onScrollFinished() {
            updateScrollState(0);
        }
    };

    private Adapter adapter;
    private ScrollListener scrollListener;
    private final List<OnItemTouchListener> touchListeners = new ArrayList<OnItemTouchListener>();
    private OnItemTouchListener activeTouchListener;
    private final List<ViewHolder> attachedHolders = new ArrayList<ViewHolder>();
    private final SparseArray<List<ViewHolder>> scrap = new SparseArray<List<ViewHolder>>();
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private boolean overScrollEnabled = false;
    private boolean fixedSize = false;
    private int scrollState = 0;
    private float lastTouch;
    private float downTouch;

    public RecyclerView(Context context, boolean enableSize) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        decoration.style = enableSize;
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adp) {
        if (adapter != null) {
            adapter.attached = null;
        }
        adapter = adp;
        if (adapter != null) {
            adapter.attached = this;
        }
        // The old views and the scrap go because their view types belong to the old adapter; the
        // scroll starts over at 0.
        for (ViewHolder holder : attachedHolders) {
            removeView(holder.itemView);
        }
        attachedHolders.clear();
        scrap.clear();
        scrollOffset = 0;
        refreshLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOverScrollEnabled(boolean enabled) {
        this.overScrollEnabled = enabled;
    }

    /** With a fixed size the list's own size does not follow its content. */
    public void setHasFixedSize(boolean fixed) {
        this.fixedSize = fixed;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
        if (activeTouchListener == listener) {
            activeTouchListener = null;
        }
    }

    /** Lays the item views out again from the adapter and binds the shown ones to their positions. */
    public void refreshLayout() {
        // Offsets are rebuilt before layoutChildren reads them. New holders are bound while being
        // obtained; this loop binds the ones that stayed, so a newly shown holder is bound twice.
        layoutHelper.update();
        requestLayout();
        layoutChildren();
        if (adapter != null) {
            for (ViewHolder holder : attachedHolders) {
                adapter.onBindViewHolder(holder, holder.position);
            }
        }
        invalidate();
    }

    public boolean isScrolling() {
        return scrollState != 0;
    }

    public void stopScroll() {
        scroller.forceFinished(true);
        updateScrollState(0);
    }

    /** Puts the item at the start of the view, offset pixels into it. */
    public void scrollToPositionWithOffset(int position, int offset) {
        scroller.forceFinished(true);
        // offsetOf clamps the position and the result is clamped to 0..maxScroll, so this never
        // leaves the scroll range.
        int target = layoutHelper.offsetOf(position) + offset;
        moveTo(Math.max(0, Math.min(target, maxScroll())));
    }

    /** Sends a status code to every item holder that checkHolderStatus accepts. */
    public void notifyHolders(int status) {
        // Loops over a copy, so a holder that changes the list while handling the status does not
        // break the loop.
        for (ViewHolder holder : new ArrayList<ViewHolder>(attachedHolders)) {
            if (checkHolderStatus(status, holder)) {
                holder.onStatusChanged(status);
            }
        }
    }

    protected boolean checkHolderStatus(int status, ViewHolder holder) {
        return true;
    }

    /** An item was let go: the scroll bar fades unless the list goes on scrolling. */
    public void onItemReleased(ScrollItemView item) {
        // Only while idle; a scroll still going fades the bar when it ends, in updateScrollState.
        if (scrollState == 0 && scrollListener != null) {
            scrollListener.fadeScrollBarDelayed();
        }
    }

    @Override
    public void refreshTheme() {
        for (ViewHolder holder : attachedHolders) {
            if (holder.itemView instanceof ThemeListener) {
                ((ThemeListener) holder.itemView).refreshTheme();
            }
        }
        invalidate();
    }

    @Override
    public SkinHelper getSkinHelper() {
        return null;
    }

    private int maxScroll() {
        // Zero when the content fits: content 2000 and height 800 give 1200.
        return Math.max(0, layoutInfo.contentHeight - getHeight());
    }

    private void updateScrollState(int state) {
        // Listeners hear only real changes; on reaching idle the scroll bar and fast scroller are
        // set to hide.
        if (state != scrollState) {
            int old = scrollState;
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(old, state);
                if (state == 0) {
                    scrollListener.fadeScrollBarDelayed();
                    scrollListener.hideFastScrollerDelayed();
                }
            }
        }
    }

    private void moveTo(int offset) {
        int dy = offset - scrollOffset;
        // An unchanged offset skips the layout and the listener calls.
        if (dy == 0) {
            return;
        }
        scrollOffset = offset;
        layoutChildren();
        if (scrollListener != null) {
            scrollListener.showScrollBar();
            scrollListener.onScrolled(0, dy);
        }
        if (helper != null) {
            helper.onScrollChanged();
        }
        invalidate();
    }

    /** Scrolls the list by dy; past an edge only while overscroll is on, and then at half speed. */
    @Override
    public void scrollBy(int dx, int dy) {
        int target = scrollOffset + dy;
        if (target < 0 || target > maxScroll()) {
            if (!overScrollEnabled) {
                target = Math.max(0, Math.min(target, maxScroll()));
            } else if (scrollOffset < 0 || scrollOffset > maxScroll() || target < 0 || target > maxScroll()) {
                // While the target lies past an edge, the step is halved whichever way it goes: at
                // 0, dy -40 gives -20. Integer division rounds towards zero, so a dy of 1 or -1
                // does not move.
                target = scrollOffset + dy / 2;
            }
        }
        moveTo(target);
    }

    public boolean fling(int velocityX, int velocityY) {
        // No fling when too slow or when all items fit in view.
        if (Math.abs(velocityY) < minFlingVelocity || layoutInfo.contentHeight <= getHeight()) {
            return false;
        }
        // With overscroll on, a fling may pass an edge by an eighth of the height: 100 pixels for
        // 800.
        int overscroll = overScrollEnabled ? getHeight() / 8 : 0;
        scroller.fling(0, scrollOffset, 0, velocityY, 0, 0, 0, maxScroll(), 0, overscroll);
        updateScrollState(2);
        if (scrollListener != null) {
            scrollListener.onScrollVelocity(velocityY);
        }
        postInvalidateOnAnimation();
        return true;
    }

    private void springBack() {
        // springBack returns false when the offset is already in range; the list then goes idle at
        // once.
        if (scroller.springBack(0, scrollOffset, 0, 0, 0, maxScroll())) {
            updateScrollState(2);
            postInvalidateOnAnimation();
        } else {
            updateScrollState(0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves the list to the scroller's value and asks for another frame until
            // the scroller ends.
            moveTo(scroller.getCurrY());
            if (scrollListener != null) {
                scrollListener.onScrollVelocity((int) scroller.getCurrVelocity());
            }
            postInvalidateOnAnimation();
        } else if (scrollState == 2) {
            // A pending notification goes to scrollObserver, which then has to return the state to
            // idle.
            if (scrollNotifyPending) {
                scrollNotifyPending = false;
                scrollObserver.onScrollFinished();
            } else {
                updateScrollState(0);
            }
        }
    }

    private void smoothScrollTo(int offset, final DoneCallback callback) {
        scroller.forceFinished(true);
        // Runs for 250 ms; the callback is posted for the same delay, timed apart from the
        // scroller, so it still runs when the scroll is stopped early.
        scroller.startScroll(0, scrollOffset, 0, offset - scrollOffset, 250);
        updateScrollState(2);
        postInvalidateOnAnimation();
        if (callback != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onDone();
                }
            }, 250);
        }
    }

    // ----- touch -----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture clears the listener that took the last one.
            activeTouchListener = null;
        }
        // Loops over a copy, so a listener may remove itself while being asked.
        for (OnItemTouchListener listener : new ArrayList<OnItemTouchListener>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeTouchListener = listener;
                return true;
            }
        }
        float pos = horizontal ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = lastTouch = pos;
                // A touch that lands on a moving list stops it and takes the gesture as a drag, so
                // the items do not get the touch.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    updateScrollState(1);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop counts from the down point. Setting lastTouch here makes the drag start
                // from this point instead of jumping by the slop.
                if (Math.abs(pos - downTouch) > touchSlop) {
                    lastTouch = pos;
                    updateScrollState(1);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A listener that intercepted gets every event until up or cancel.
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, e);
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        float pos = horizontal ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouch = lastTouch = pos;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != 1 && Math.abs(pos - downTouch) > touchSlop) {
                    updateScrollState(1);
                    // Keeps the parent from taking the drag once it has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (scrollState == 1) {
                    // The finger moving down gives a negative dy, scrolling towards the start.
                    scrollBy(0, (int) (lastTouch - pos));
                    lastTouch = pos;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollState == 1) {
                    // Pixels per second, capped at the maximum fling velocity. It is negated below
                    // to match dy: a finger moving down flings towards the start.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
                    // An overscrolled list springs back instead of flinging; so does a drag too
                    // slow to fling.
                    if (scrollOffset < 0 || scrollOffset > maxScroll() || !fling(0, (int) -velocity)) {
                        springBack();
                    }
                } else {
                    // A gesture that never became a drag counts as a click.
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                springBack();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ----- layout -----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Unless the size is fixed or exact, the height follows the content: AT_MOST caps it, so
        // content 3000 under a 1920 limit gives 1920, while UNSPECIFIED takes all 3000.
        if (!fixedSize && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            layoutHelper.update();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(height, layoutInfo.contentHeight) : layoutInfo.contentHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHelper.update();
        layoutChildren();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** Gives each item in view its bound view, placed at its offset less the scroll offset. */
    private void layoutChildren() {
        int width = getWidth();
        int height = getHeight();
        // At rest the list never stays past its end, e.g. after items were removed.
        if (scrollState == 0 && scrollOffset > maxScroll()) {
            scrollOffset = maxScroll();
        }
        int count = adapter == null ? 0 : adapter.getItemCount();
        // The first shown item is the one at the scroll offset, item 0 while overscrolled at the
        // start; with no items or no width it is -1 and every holder is scrapped.
        int first = count == 0 || width == 0 ? -1 : Math.max(0, layoutHelper.indexOf(Math.max(0, scrollOffset)));
        // Holders out of view or of a stale position go back to the scrap.
        for (int i = attachedHolders.size() - 1; i >= 0; i--) {
            // The loop runs backwards because scrapHolder removes entries from attachedHolders.
            ViewHolder holder = attachedHolders.get(i);
            int top = holder.position >= 0 && holder.position < count ? layoutHelper.offsetOf(holder.position) - scrollOffset : -1;
            // A holder stays only if its item still overlaps the view, its type still matches the
            // adapter's, and no mode switch is pending.
            boolean inView = first >= 0 && holder.position >= first && holder.position < count
                    && top < height && top + adapter.getItemHeight(holder.position) > 0
                    && holder.viewType == adapter.getItemViewType(holder.position) && !modeSwitched;
            if (!inView) {
                removeViewInLayout(holder.itemView);
                scrapHolder(holder);
            }
        }
        modeSwitched = false;
        if (first < 0) {
            return;
        }
        for (int position = first; position < count; position++) {
            int top = layoutHelper.offsetOf(position) - scrollOffset;
            // Stops at the first item that starts at or below the bottom edge.
            if (top >= height) {
                break;
            }
            int itemHeight = adapter.getItemHeight(position);
            ViewHolder holder = findAttached(position);
            if (holder == null) {
                holder = obtainHolder(position);
                // addViewInLayout with preventRequestLayout true adds the view without asking for
                // another layout.
                addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams(), true);
            }
            // Measured exactly at the list's width and the adapter's item height, whatever the
            // layout params say.
            holder.itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            holder.itemView.layout(0, top, width, top + itemHeight);
        }
    }

    /** A holder bound to the position: a scrapped one of its type, or a new one. */
    ViewHolder obtainHolder(int position) {
        int type = adapter.getItemViewType(position);
        List<ViewHolder> list = scrap.get(type);
        // The most recently scrapped holder of the type is reused; only when none is left does the
        // adapter create one.
        ViewHolder holder = list != null && !list.isEmpty() ? list.remove(list.size() - 1) : adapter.onCreateViewHolder(this, type);
        holder.viewType = type;
        holder.position = position;
        LayoutParams params = generateDefaultLayoutParams();
        params.viewHolder = holder;
        holder.itemView.setLayoutParams(params);
        adapter.onBindViewHolder(holder, position);
        // The holder counts as attached here, but the caller still has to add its view.
        attachedHolders.add(holder);
        return holder;
    }

    void scrapHolder(ViewHolder holder) {
        attachedHolders.remove(holder);
        holder.position = Integer.MIN_VALUE;
        List<ViewHolder> list = scrap.get(holder.viewType);
        if (list == null) {
            list = new ArrayList<ViewHolder>();
            scrap.put(holder.viewType, list);
        }
        list.add(holder);
    }

    /** Adds an item view during a layout pass, at index (-1 for the end). */
    void attachItemView(View view, int index) {
        // Uses addViewInLayout, so attaching during a layout pass asks for no further layout.
        addViewInLayout(view, index, view.getLayoutParams(), true);
    }

    private ViewHolder findAttached(int position) {
        for (ViewHolder holder : attachedHolders) {
            if (holder.position == position) {
                return holder;
            }
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    // ----- pull header host -----

    @Override
    public void animateOffset(int offset, DoneCallback callback) {
        // A pull offset of 120 scrolls to -120, past the start.
        smoothScrollTo(-offset, callback);
    }

    @Override
    public void onRefreshDone() {
        springBack();
    }

    @Override
    public void animateBack(DoneCallback callback) {
        smoothScrollTo(Math.max(0, Math.min(scrollOffset, maxScroll())), callback);
    }

    @Override
    public boolean canRefresh() {
        return adapter != null;
    }

    @Override
    public int getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public int getVisibleLimit() {
        return getHeight();
    }

    @Override
    public void postAction(Runnable action) {
        post(action);
    }
}
