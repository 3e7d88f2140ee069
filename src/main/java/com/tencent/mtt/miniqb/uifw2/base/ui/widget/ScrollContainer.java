/*
 * Implements a scrolling container that stacks its children in one vertical column or one
 * horizontal row and scrolls them by touch, by fling and by animated calls. Position lives in
 * scrollOffset: 0 at the start, negative as content moves toward the end, positive when pulled
 * past the start; the view's own scroll is kept at its negation. A drag goes from
 * onInterceptTouchEvent to onTouchEvent and then to scrollByOffset, which damps moves past an edge
 * to a third. On release, handleFlingOrSnap either animates back inside the bounds or starts an
 * OverScroller fling. computeScroll feeds each frame's delta back through scrollByOffset, and when
 * the scroller finishes, snapToBounds settles, drops to idle and fires any pending end callback.
 * State changes go through setScrollState; contentSize is only meaningful after onLayout; the
 * scrollbar thumb is drawn in dispatchDraw and faded by a main-looper Handler.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;

import android.widget.OverScroller;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollEndCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollHelper;

import java.util.ArrayList;

@SuppressLint("WrongCall")
public class ScrollContainer extends SkinnableViewGroup implements ScrollHelper.Listener,
        NestedScrollHelper.ScrollAware {

    /**
     * Receives onOverscroll from resetState the first time content is pushed past its end, and
     * receives this container through onBind when dispatchScrollEvent runs.
     */
    public interface OverscrollListener {

        void onOverscroll();

        void onBind(ScrollHelper.Listener listener);

    }

    /**
     * onOffsetChanged gets the raw scrollOffset (0 or negative in bounds), onStateChanged gets old
     * and new values of 0 idle, 1 drag and 2 settle, onScrollDelta gets each drag step, and
     * onSettled fires when an animation ends inside the bounds.
     */
    public interface ScrollListener {
        public void onOffsetChanged(int offset);
        public void onStateChanged(int oldState, int newState);
        public void onScrollDelta(int delta);
        public void onSettled();
    }

    /**
     * Fires on ACTION_UP only when the touch never moved past the touch slop, because crossing the
     * slop clears pressed.
     */
    public interface ReleaseListener {
        /**
         * 触摸释放
         */
        void onRelease();
    }

    // 用于横向/竖向，内容边距，即内容页角可以离开视口顶边的偏移值
    int edgeStartOffset = 0;
    /**
     * edgeStartOffset and edgeEndOffset are only applied in the fling branch of scrollByClamped,
     * so a fling can travel this far past an edge before it is force-finished;
     * setOverscrollEnabled sets both.
     */
    int edgeEndOffset = 0;
    /**
     * Extent of the laid-out children along the scroll axis, including padding and margins;
     * onLayout writes it and sets 0 when there are no children.
     */
    int contentSize = 0;
    // 1 为竖向，0 为横向
    int orientation = 1;
    protected VelocityTracker velocityTracker;
    /**
     * 0 means the start edge is aligned, values down to getViewportLength() - contentSize are in
     * bounds, and positive values mean overscroll past the start. applyScrollDelta keeps
     * getScrollY() or getScrollX() equal to -scrollOffset.
     */
    int scrollOffset;
    // 需要跟随手指移动，因为缓动时手指点和当前滚动位置是不一致的，所以需要单独变量标记
    int lastTouchX;
    int lastTouchY;
    private int touchSlop;
    private int downX;
    private int downY;
    /**
     * Id of the pointer whose coordinates drive the drag; -1 until the first ACTION_DOWN.
     */
    private int activePointerId = -1;
    // 缓动时上一帧的滚动器位置
    int settleTarget;
    // 释放手指监听
    private ReleaseListener releaseListener;
    private ScrollHelper nestedScroller;
    private boolean pressed;
    // 0 空闲，1 拖动，2 缓动
    private int scrollState = 0;
    private boolean dragging;
    private boolean flingDisabled;
    private OverscrollListener overscrollListener = null;
    private boolean overscrollNotified;
    private ScrollEndCallback pendingCallback;
    /**
     * Integer.MAX_VALUE marks "no pending target"; otherwise it is the scrollOffset at which
     * pendingCallback should fire.
     */
    private int pendingTarget = Integer.MAX_VALUE;
    /**
     * May be null, so every notification loop checks for null first.
     */
    protected ArrayList<ScrollListener> listeners;
    private Rect tempRect = new Rect();
    /**
     * Only read in the vertical layout path, where it centers a column shorter than the padded
     * height.
     */
    private boolean centerContent = false;
    /**
     * When true, onLayout pulls scrollOffset back into bounds after every layout pass.
     */
    private boolean clampOnLayout = true;
    /**
     * When false, onInterceptTouchEvent and onTouchEvent only handle ACTION_DOWN, so no drag can
     * start.
     */
    private boolean interceptEnabled = true;
    /**
     * Lets onInterceptTouchEvent hand a gesture to a child that can still scroll in the drag
     * direction.
     */
    protected boolean childScrollEnabled = true;
    /**
     * topEnabled and bottomEnabled switch off the overscroll allowance at each edge; with a flag
     * false, drags and programmatic scrolls are clamped exactly at that edge.
     */
    boolean topEnabled = true;
    boolean bottomEnabled = true;
    /**
     * True while a scrollTo animation runs, so scrollByClamped only enforces disabled edges
     * instead of the fling limits; a fling start or snapToBounds resets it.
     */
    boolean programmaticScroll = false;
    /**
     * True while the OverScroller is driving the position, so that computeScroll calls
     * snapToBounds only once, when the scroller finishes.
     */
    boolean settling = false;

    public ScrollContainer(Context context) {
        this(context, true);
    }

    /**
     * Reads the touch slop and minimum fling velocity from ViewConfiguration, starts the scrollbar
     * at alpha 0 so it stays hidden until a drag calls showScrollBar, defaults to vertical,
     * creates the fade Handler before any scheduleHideScrollBar call can use it, and turns on the
     * edge allowance.
     */
    public ScrollContainer(Context context, boolean themeEnabled) {
        super(context, themeEnabled);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        scroller = new OverScroller(context);
        horizontalThumbMarginTop = DimenRes.SCROLLBAR_HEIGHT;
        horizontalThumbMarginBottom = DimenRes.SCROLLBAR_MARGIN;
        scrollBarAlpha = 0;
        this.setOrientation((byte) 1);
        thumbWidth = DimenRes.SCROLLBAR_WIDTH;
        thumbEndMargin = DimenRes.SCROLLBAR_MARGIN;
        initHandler();
        setOverscrollEnabled(true);
    }

    /**
     * Notifies overscrollListener when content larger than the viewport is scrolled past its end,
     * for example viewport 1000, content 3000 and scrollOffset -2100 < -2000. After the first call
     * the flag suppresses further calls. It reads scrollOffset before the caller applies the new
     * delta.
     */
    private void resetState() {
        if (scrollOffset != 0
                && (scrollOffset < (getViewportLength() - contentSize))
                && contentSize > getViewportLength()) {
            if (overscrollListener != null && !overscrollNotified) {
                overscrollListener.onOverscroll();
                overscrollNotified = true;
            }
        }
    }

    /**
     * When the active pointer lifts, tracking moves to the other of the first two pointers.
     * downX/downY and lastTouchX/lastTouchY are reset to that pointer so the next move does not
     * produce a jump.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            downX = lastTouchX = (int) (ev.getX(newPointerIndex) + 0.5f);
            downY = lastTouchY = (int) (ev.getY(newPointerIndex) + 0.5f);
        }
    }

    /**
     * Scrolls so that the focused rectangle keeps a margin equal to the child's own size from the
     * viewport edge. Example: scrollY 100, rect.top 120 and child height 50 give -100 + 120 - 50 =
     * -30 < 0, so delta is 30. scrollByClamped(-30) raises scrollOffset by 30, scrollY becomes 70
     * and the rect sits 50 px into the viewport.
     */
    private void ensureChildVisible(View child) {
        if (child == null) {
            return;
        }
        Rect rect = new Rect();
        child.getFocusedRect(rect);
        // After this call the rect is in content coordinates, so subtracting this view's scroll
        // gives its position inside the viewport.
        offsetDescendantRectToMyCoords(child, rect);
        int delta = 0;
        if (!isHorizontal()) {
            if ((-this.getScrollY() + rect.top - child.getHeight()) < 0) {
                final int scrollYRef = -this.getScrollY();
                delta = -((scrollYRef + rect.top) - child.getHeight());
            } else if (((-this.getScrollY() + rect.bottom) + child.getHeight()) > this.getHeight()) {
                final int scrollYRef = -this.getScrollY();
                delta = -(((scrollYRef + rect.bottom) - this.getHeight()) + child.getHeight());
            }
        } else {
            if (((-this.getScrollX() + rect.right) + child.getWidth()) > this.getWidth()) {
                final int scrollXRef = -this.getScrollX();
                delta = -(((scrollXRef + rect.right) - this.getWidth()) + child.getWidth());
            } else if ((-this.getScrollX() + rect.left - child.getWidth()) < 0) {
                final int scrollXRef = -this.getScrollX();
                delta = -((scrollXRef + rect.left) - child.getWidth());
            }
        }
        if (delta != 0) {
            // Only scrolls when the content overflows. bypassEasing makes scrollByClamped clamp
            // hard to [viewport - content, 0], so focus changes never cause overscroll.
            if (this.getContentSize() > this.getViewportLength()) {
                scrollByClamped(-delta, false, true);
            }
        }
    }

    /**
     * Viewport length along the scroll axis: width for horizontal, height for vertical.
     */
    private int getViewportLength() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    /**
     * True only if content at least fills the viewport and applying the delta keeps scrollOffset
     * in [viewport - content, 0]. Example: viewport 1000, content 3000, offset -500 and delta 200
     * give -700, which lies in [-2000, 0], so the result is true.
     */
    public boolean canScrollBy(int deltaUnconsumed) {
        return this.contentSize >= this.getViewportLength()
                && this.scrollOffset - deltaUnconsumed <= 0
                && this.scrollOffset - deltaUnconsumed >= this.getViewportLength() - this.contentSize;
    }

    /**
     * Moves the view's pixels by delta and leaves scrollOffset to the caller, who must subtract
     * the same delta to keep the two in step. super.scrollTo is required because this class's own
     * scrollTo(int, int) reads its arguments as offset and duration.
     */
    protected void applyScrollDelta(int delta) {
        if (delta != 0) {
            this.resetState();
            if (isVertical()) {
                super.scrollTo(0, this.getScrollY() + delta);
            } else {
                super.scrollTo(this.getScrollX() + delta, 0);
            }
        }
    }

    /**
     * Reports the full laid-out content length, not the scrollable distance.
     */
    @Override
    public int getScrollRange() {
        return this.contentSize;
    }

    /**
     * Runs on ACTION_UP and ACTION_CANCEL. It does nothing while a nested scroller is active. Past
     * the start (or with content shorter than the viewport) it animates back to 0 or lets the
     * nested scroller handle release; past the end it animates to the end bound. Otherwise it
     * flings or goes idle.
     */
    public void handleFlingOrSnap() {
        if (nestedScroller != null && nestedScroller.isActive()) {
            return;
        }
        // Content shorter than the viewport with a nonzero offset is treated as past the start, so
        // it always returns to 0.
        if (scrollOffset != 0 && (scrollOffset > 0 || getViewportLength() > contentSize)) {
            // 超过上边界
            if (nestedScroller != null) {
                nestedScroller.onRelease(true);
            } else {
                setScrollState(2);
                this.scrollToTopAndNotify(null);
            }
        } else if (scrollOffset != 0 && scrollOffset < (getViewportLength() - contentSize)) {
            // 超过下边界
            setScrollState(2);
            scrollTo(getViewportLength() - contentSize, getSettleDuration());
        } else {
            // Velocity is in pixels per second. The tracker was filled by onTouchEvent, which
            // obtains it before calling here.
            VelocityTracker tracker = velocityTracker;
            int velocity;
            tracker.computeCurrentVelocity(1000);
            if (isVertical()) {
                velocity = (int) tracker.getYVelocity();
            } else {
                velocity = (int) tracker.getXVelocity();
            }
            if (Math.abs(velocity) > minFlingVelocity && !flingDisabled) {
                // Before aborting a running scroller, applyTheme resolves the pending end callback
                // against the scroller's current position.
                if (!scroller.isFinished()) {
                    applyTheme();
                    scroller.abortAnimation();
                }
                programmaticScroll = false;
                // settleTarget is seeded with the fling's start value so that computeScroll's
                // first delta is measured from there.
                settleTarget = velocity < 0 ? Integer.MAX_VALUE : 0;
                settling = true;
                setScrollState(2);
                OverScroller scroller = this.scroller;
                if (isVertical()) {
                    // A negative velocity (finger moving toward the start) flings from
                    // Integer.MAX_VALUE downward, so each frame's settleTarget - curY is positive
                    // and scrollOffset decreases toward the end. A positive velocity flings up
                    // from 0, giving negative deltas that move toward the start. The range is 0 to
                    // MAX_VALUE, and scrollByClamped enforces the real edges.
                    if(velocity < 0) {
                        scroller.fling(0, Integer.MAX_VALUE, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                    } else {
                        scroller.fling(0, 0, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                    }
                } else {
                    if(velocity < 0) {
                        scroller.fling(Integer.MAX_VALUE, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                    } else {
                        scroller.fling(0, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                    }
                }
                invalidate();
            } else {
                setScrollState(0);
                // No fling, so the container goes idle and the scrollbar fades after the delay.
                this.scheduleHideScrollBar();
            }
        }
    }

    @Override
    public boolean isTopEnabled() {
        return topEnabled;
    }

    static final int minThumbLength = DimenRes.SCROLLBAR_MIN_LENGTH;
    Drawable scrollBarDrawable;
    private int pendingOffset = 0;
    int thumbTopInset = 0;
    int thumbBottomInset = 0;
    boolean drawScrollBar = true;
    private int trackStartInset;
    private int trackEndInset;
    int scrollBarAlpha;

    /**
     * 1 selects vertical and any other value horizontal, and the matching thumb drawable is loaded
     * each time.
     */
    public void setOrientation(byte orientation) {
        this.orientation = orientation;
        if (this.orientation == 1) {
            scrollBarDrawable = ResourceUtil.getDrawable("uifw_theme_scrollbar_vertical_fg_normal");
        } else {
            scrollBarDrawable = ResourceUtil.getDrawable("theme_scrollbar_horizontal_fg_normal");
        }
    }

    /**
     * Both edge allowances take the same DimenRes.OVERSCROLL_DISTANCE, or 0 when disabled.
     */
    public void setOverscrollEnabled(boolean enabled) {
        this.edgeStartOffset = enabled ? DimenRes.OVERSCROLL_DISTANCE : 0;
        this.edgeEndOffset = enabled ? DimenRes.OVERSCROLL_DISTANCE : 0;
    }

    protected void onScrollDirectionChanged(boolean toBottom) {
    }

    /**
     * Offset is in scrollOffset units (0 or negative). The callback is stored after the animation
     * starts, replacing any earlier pending callback without running it.
     */
    @Override
    public void scrollToAndNotify(int offset, ScrollEndCallback callback) {
        scrollTo(offset, getSettleDuration());
        pendingCallback = callback;
        pendingTarget = offset;
    }

    /**
     * Negates scrollOffset, so the result matches the view's scroll position and grows toward the
     * end.
     */
    @Override
    public int getCurrentOffset() {
        return -scrollOffset;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Pulls scrollOffset into [viewport - content, 0] (0 when content fits) and writes the
     * matching view scroll directly, with no animation and no listener calls. It is skipped while
     * a nested scroller is active.
     */
    protected void clampScroll() {
        if (nestedScroller != null && nestedScroller.isActive()) {
            return;
        }
        if (scrollOffset > 0 || getViewportLength() > contentSize) {
            // 超过上边界
            scrollOffset = 0;
        } else if (scrollOffset < (getViewportLength() - contentSize)) {
            // 超过下边界
            scrollOffset = getViewportLength() - contentSize;
        }
        if (isHorizontal()) {
            super.scrollTo(-scrollOffset, getScrollY());
        } else {
            super.scrollTo(getScrollX(), -scrollOffset);
        }
    }

    /**
     * 设置滚动状态
     */
    private void setScrollState(int state) {
        // Listeners see the old state before the field is updated. Leaving state 2 clears settling
        // and force-stops the scroller, which may fire a pending end callback through applyTheme.
        if(state != scrollState) {
            if(listeners != null) {
                for(ScrollListener listener : listeners) {
                    listener.onStateChanged(scrollState, state);
                }
            }
            scrollState = state;
            if (state != 2) {
                // 不再处于缓动状态时，缓动需要停止
                settling = false;
                stopScroller();
            }
        }
    }

    /**
     * Used for drags (bypassEdges true) and for each animation frame (false).
     */
    protected void scrollByOffset(int delta, boolean bypassEdges) {
        scrollByClamped(delta, bypassEdges, false);
    }

    /**
     * Subtracts delta from scrollOffset after clamping it by mode. Drag and programmatic scrolls
     * only respect disabled edges. Flings may reach the edge allowance, and the scroller is
     * force-finished there. bypassEasing adds a hard clamp to the real bounds. The method then
     * damps, moves the view and notifies.
     */
    protected void scrollByClamped(int delta, boolean bypassEdges, boolean bypassEasing) {
        int selfEdgeStart = edgeStartOffset;
        if (!topEnabled) {
            selfEdgeStart = 0;
        }
        int selfEdgeEnd = edgeEndOffset;
        if (!bottomEnabled) {
            selfEdgeEnd = 0;
        }
        // headMax is the end bound when content overflows, otherwise 0, so short content can only
        // overscroll by the end allowance below 0.
        int headMax = 0;
        if (contentSize > getViewportLength()) {
            headMax = getViewportLength() - contentSize;
        }
        // Setting delta to scrollOffset makes the result exactly 0, pinning the disabled start
        // edge.
        if (bypassEdges || programmaticScroll) {
            if (!topEnabled) {
                if ((scrollOffset - delta) > 0) {
                    delta = scrollOffset;
                }
            }
            if (!bottomEnabled) {
                if (getViewportLength() >= contentSize) {
                    // With the end edge disabled and content that fits, the whole call returns
                    // early, with no move, invalidate or listener call.
                    return;
                }
                if ((scrollOffset - delta) < (getViewportLength() - contentSize)) {
                    delta = scrollOffset - (getViewportLength() - contentSize);
                }
            }
        } else {
            // Force-finishing the scroller at the limit ends the fling; computeScroll then sees it
            // finished and snapToBounds animates back inside.
            if ((scrollOffset - delta) > selfEdgeStart) {
                // 超过上边界
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                delta = scrollOffset - selfEdgeStart;
            } else if ((scrollOffset - delta) < (headMax - selfEdgeEnd)) {
                // 超过下边界
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                delta = scrollOffset - (headMax - selfEdgeEnd);
            }
        }
        // Applied after the mode clamps, so focus-driven scrolls never leave [viewport - content,
        // 0].
        if (bypassEasing) {
            if ((scrollOffset - delta) > 0) {
                // 超过上边界
                delta = scrollOffset;
            } else if ((scrollOffset - delta) < (getViewportLength() - contentSize)) {
                // 超过下边界
                delta = scrollOffset - (getViewportLength() - contentSize);
            }
        }

        // Example: scrollOffset 30 past the start and a drag delta of -30 move only -10, giving
        // 40. Integer division means a damped delta of magnitude 1 or 2 moves nothing.
        if (Math.abs(delta) > 0) {
            // 拖动超出边界时阻尼为三分之一
            if (bypassEdges && (scrollOffset > 0 || scrollOffset < (getViewportLength() - contentSize))) {
                applyScrollDelta(delta / 3);
                scrollOffset -= delta / 3;
            } else {
                applyScrollDelta(delta);
                scrollOffset -= delta;
            }
        }
        invalidate();
        if(listeners != null && listeners.size() > 0) {
            for (ScrollListener listener : listeners) {
                listener.onOffsetChanged(scrollOffset);
            }
        }
        // Informed after every position change so it can track the offset, including during damped
        // drags.
        if (nestedScroller != null) {
            nestedScroller.onScrollChanged();
        }
    }

    /**
     * Duration -1 takes the immediate path of scrollTo; the same value still invalidates and
     * notifies offsetChanged listeners.
     */
    public void setScrollOffset(int scrollOffset) {
        scrollTo(scrollOffset, -1);
    }

    @Override
    public boolean canScrollVertical(int dy) {
        return isVertical() && canScrollBy(dy);
    }

    @Override
    public boolean canScrollHorizontal(int dx) {
        return isHorizontal() && canScrollBy(dx);
    }

    @Override
    public void cancelScheduled(Runnable pending) {
        removeCallbacks(pending);
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        if (orientation == 1) {
            scrollBarDrawable = ResourceUtil.getDrawable("uifw_theme_scrollbar_vertical_fg_normal");
        } else {
            scrollBarDrawable = ResourceUtil.getDrawable("theme_scrollbar_horizontal_fg_normal");
        }
        if (nestedScroller != null) {
            nestedScroller.reloadTheme();
        }
    }

    public void setTopEnabled(boolean enabled) {
        this.topEnabled = enabled;
    }

    public void setBottomEnabled(boolean enabled) {
        this.bottomEnabled = enabled;
    }

    /**
     * For a horizontal container, the range is the first child's right edge, widened by any
     * overscroll so the system scrollbar shrinks instead of running off. Example: content 3000,
     * width 1000 and offset -2300 give max 2000, so the range becomes 3300.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        int range;
        if (this.orientation == 1) {
            range = super.computeHorizontalScrollRange();
        } else {
            int childCount = getChildCount();
            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            if (childCount == 0) {
                range = contentWidth;
            } else {
                range = getChildAt(0).getRight();
                int offset = -scrollOffset;
                int max = Math.max(0, range - contentWidth);
                if (offset < 0) {
                    range -= offset;
                } else if (offset > max) {
                    range += offset - max;
                }
            }
        }
        return range;
    }

    /**
     * Vertical counterpart, based on contentSize. Example: contentSize 3000 and scrollOffset 100
     * (offset -100, past the start) give 3000 + 100 = 3100.
     */
    @Override
    protected int computeVerticalScrollRange() {
        int range;
        if (this.orientation == 0) {
            range = super.computeVerticalScrollRange();
        } else {
            int childCount = getChildCount();
            int contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            if (childCount == 0) {
                range = contentHeight;
            } else {
                range = contentSize;
                int offset = -scrollOffset;
                int max = Math.max(0, range - contentHeight);
                if (offset < 0) {
                    range -= offset;
                } else if (offset > max) {
                    range += offset - max;
                }
            }
        }
        return range;
    }

    /**
     * While the scroller runs, the difference between the previous and current scroller position
     * is applied through scrollByOffset. Example: settleTarget -200 and currY -260 give delta 60,
     * so scrollOffset drops by 60 and follows the scroller. When the scroller stops while
     * settling, snapToBounds runs once.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int curOffset = isVertical() ? scroller.getCurrY() : scroller.getCurrX();
            int delta = settleTarget - curOffset;
            settleTarget = curOffset;
            this.resetState();
            scrollByOffset(delta, false);
            postInvalidateOnAnimation();
        } else {
            if (settling) {
                settling = false;
                snapToBounds();
            }
        }
    }

    /**
     * Force-finishing first means applyTheme compares the pending target with the scroller's final
     * current position.
     */
    public void stopScroller() {
        if (scroller != null) {
            scroller.forceFinished(true);
            applyTheme();
        }
    }

    /**
     * Fires pendingCallback only if the scroller stopped exactly on pendingTarget. Otherwise the
     * callback is dropped without running. Either way the pending state is cleared before the
     * callback runs, so the callback may schedule a new scroll.
     */
    private void applyTheme() {
        if (pendingCallback != null) {
            final int stopped = isVertical() ? scroller.getCurrY() : scroller.getCurrX();
            if (stopped == pendingTarget) {
                ScrollEndCallback callback = pendingCallback;
                pendingCallback = null;
                this.pendingTarget = Integer.MAX_VALUE;
                callback.onScrollEnd();
            } else {
                pendingCallback = null;
                this.pendingTarget = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Runs when an animation finishes. If still past an edge, it starts another animation back to
     * the bound, whose end calls this again. Once in bounds, resetTouchState goes idle, which
     * stops the scroller, fires any pending end callback, and then listeners receive onSettled.
     */
    private void snapToBounds() {
        programmaticScroll = false;
        scheduleHideScrollBar();
        if (nestedScroller != null && nestedScroller.isActive()) {
            return;
        }
        if (scrollOffset > 0) {
            scrollTo(0, getSettleDuration());
        } else if (scrollOffset != 0 && scrollOffset < (getViewportLength() - contentSize)) {
            // Math.min keeps the target at 0 when content is shorter than the viewport, because
            // then viewport - content is positive.
            scrollTo(Math.min(0, getViewportLength() - contentSize), getSettleDuration());
        } else {
            resetTouchState();
            if(listeners != null && listeners.size() > 0) {
                for (ScrollListener listener : listeners) {
                    listener.onSettled();
                }
            }
        }
    }

    protected boolean isVertical() {
        return orientation == 1;
    }

    @Override
    public void scrollToTopAndNotify(ScrollEndCallback callback) {
        scrollTo(0, getSettleDuration());
        pendingCallback = callback;
        pendingTarget = 0;
    }

    /**
     * Duration in milliseconds from the platform's short animation time.
     */
    private int getSettleDuration() {
        return getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    private boolean isHorizontal() {
        return orientation == 0;
    }

    public int getContentSize() {
        return contentSize;
    }

    /**
     * Clearing the tracker stops samples from the previous gesture from affecting the next fling.
     * Setting state 0 also stops any running scroller.
     */
    private void resetTouchState() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        dragging = false;
        setScrollState(0);
    }

    /**
     * What 1 means on this main-looper Handler is the scrollbar fade. Each message lowers alpha by
     * 20 and re-posts itself until alpha reaches 0, so a thumb shown at 100 fades out in five
     * steps.
     */
    void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {

                        case 1: {
                            // 逐步淡出滚动条
                            if (scrollBarAlpha > 0) {
                                scrollBarAlpha -= 20;
                                if (scrollBarAlpha < 0) {
                                    scrollBarAlpha = 0;
                                }
                                postInvalidate();
                                handler.sendEmptyMessage(1);
                            }
                        }
                        break;
                    }
                }
            };
        }
    }

    /**
     * Starts the fade after 500 ms; showScrollBar removes queued fade messages if a drag resumes.
     */
    void scheduleHideScrollBar() {
        handler.sendEmptyMessageDelayed(1, 500L);
    }

    Handler handler;
    OverScroller scroller;
    int minFlingVelocity;
    private int horizontalThumbMarginTop;
    private int horizontalThumbMarginBottom;


    /**
     * 垂直方向，滚动条宽度
     */
    int thumbWidth;
    /**
     * 垂直方向，滚动条离屏幕边缘的距离
     */
    int thumbEndMargin;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != this.orientation) {
            clampScroll();
        }
    }

    /**
     * After the normal focus handling, scrolls so the newly focused view is visible with a margin.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        ensureChildVisible(focused);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stopping the scroller on detach also resolves or drops a pending end callback.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroller();
    }

    /**
     * Measures each visible child before delegating to the superclass. Children with WRAP_CONTENT
     * get an UNSPECIFIED spec carrying the parent size, so they can grow longer than the viewport
     * and scroll. Other children use getChildMeasureSpec with padding and, for MarginLayoutParams,
     * margins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = this.getChildCount();
        int suggestWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestHeight = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            int childWidthSpec;
            int childHeightSpec;
            boolean widthFlag = (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean heightFlag = (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT);
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                if (widthFlag) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(suggestWidth, MeasureSpec.UNSPECIFIED);
                } else {
                    childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
                            + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin, layoutParams.width);
                }
                if (heightFlag) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(suggestHeight, MeasureSpec.UNSPECIFIED);
                } else {
                    childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                            + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin, marginLayoutParams.height);
                }
            } else {
                if (widthFlag) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(suggestWidth, MeasureSpec.UNSPECIFIED);
                } else {
                    childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                            layoutParams.width);
                }
                if (heightFlag) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(suggestHeight, MeasureSpec.UNSPECIFIED);
                } else {
                    childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            layoutParams.height);
                }
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Vertical mode stacks children top to bottom, centered horizontally. Horizontal mode places
     * them left to right. contentSize is set from the final running position. The offset is then
     * re-clamped if enabled and re-applied.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        if (childCount == 0) {
            contentSize = 0;
            return;
        }
        if (isVertical()) {
            int startY = getPaddingTop();
            getPaddingLeft();
            if (centerContent) {
                int height = 0;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    final ViewGroup.LayoutParams lp = child.getLayoutParams();
                    int childHeight = child.getMeasuredHeight();
                    int topMargin = 0;
                    int bottomMargin = 0;
                    if (lp instanceof MarginLayoutParams) {
                        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                        topMargin = marginLayoutParams.topMargin;
                        bottomMargin = marginLayoutParams.bottomMargin;
                    }
                    height += childHeight + topMargin + bottomMargin;
                }
                // Centering only happens when the padded height exceeds the column. Example:
                // height 1000, padding 0 and a 600 px column give startY (1000 - 600) / 2 = 200.
                if (getHeight() - getPaddingTop() - getPaddingBottom() > height) {
                    startY = (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
                }
            }
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }
                final ViewGroup.LayoutParams lp = child.getLayoutParams();
                int childHeight = child.getMeasuredHeight();
                int leftMargin = 0;
                int topMargin = 0;
                int rightMargin = 0;
                int bottomMargin = 0;
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                    leftMargin = marginLayoutParams.leftMargin;
                    rightMargin = marginLayoutParams.rightMargin;
                    topMargin = marginLayoutParams.topMargin;
                    bottomMargin = marginLayoutParams.bottomMargin;
                }
                startY += topMargin;
                // Centers each child in the width minus its horizontal margins, then shifts it by
                // the left margin.
                int childStartX = (getWidth() - leftMargin - rightMargin - child.getMeasuredWidth()) / 2 + leftMargin;
                child.layout(childStartX, startY, child.getMeasuredWidth() + childStartX, startY + childHeight);
                startY += bottomMargin + childHeight;
            }
            // Example: paddingTop 10 and two children of 100 with 5 px top and bottom margins end
            // startY at 230, so contentSize is 230 plus paddingBottom.
            this.contentSize = startY + getPaddingBottom();
        } else {
            int startX = getPaddingLeft();
            int startY = getPaddingTop();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == null || child.getVisibility() == GONE) {
                    continue;
                }
                final ViewGroup.LayoutParams lp = child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int leftMargin = 0;
                int topMargin = 0;
                int rightMargin = 0;
                int bottomMargin = 0;
                if (lp instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                    leftMargin = marginLayoutParams.leftMargin;
                    topMargin = marginLayoutParams.topMargin;
                    rightMargin = marginLayoutParams.rightMargin;
                    bottomMargin = marginLayoutParams.bottomMargin;
                }
                // 下边算法所有FrameLayout兼容
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) lp;
                    // A centered FrameLayout child resets startY to center itself vertically, and
                    // the new startY stays in effect for the children after it.
                    if (frameLayoutParams.gravity == Gravity.CENTER
                            || frameLayoutParams.gravity == Gravity.CENTER_VERTICAL) {
                        startY = (getMeasuredHeight() - child.getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                                - topMargin - bottomMargin) / 2;
                    }
                }
                startX += leftMargin;
                child.layout(startX, startY + topMargin, child.getMeasuredWidth() + startX, topMargin + startY + child.getMeasuredHeight());
                startX += rightMargin + childWidth;
            }
            this.contentSize = startX + getPaddingRight();
        }
        // Re-clamping after layout keeps the offset valid when content shrinks. The
        // setScrollOffset call passes the current value, so it only invalidates and notifies
        // offsetChanged listeners.
        if (clampOnLayout) {
            clampScroll();
        }
        this.setScrollOffset(scrollOffset);
    }

    /**
     * Draws the thumb only when content overflows, so the divisor below (viewport - contentSize)
     * is never zero.
     */
    void drawHorizontalScrollBar(Canvas canvas) {
        int viewportLength = getViewportLength();
        if (this.contentSize <= viewportLength || this.scrollBarDrawable == null) {
            return;
        }
        // 调整后的视口长度
        final int adjustedViewportLength = viewportLength - trackStartInset - trackEndInset;
        // 滚动滑块长度
        int thumbLength = viewportLength * adjustedViewportLength / this.contentSize;
        // Example: viewport 1000, no insets and content 4000 give a thumb of 250. scrollOffset
        // -1500 then gives a thumb offset of 750 * -1500 / -3000 = 375.
        if (thumbLength < 10) {
            thumbLength = 10;
        }
        // 滚动滑块滚动距离
        int thumbOffset = (adjustedViewportLength - thumbLength) * scrollOffset / (getViewportLength() - this.contentSize);
        // getScrollX is added because the canvas is in content coordinates, which keeps the thumb
        // fixed in the viewport.
        final int startX = thumbOffset + getScrollX() + trackStartInset;
        final int max = this.getHeight() - horizontalThumbMarginTop - horizontalThumbMarginBottom;
        scrollBarDrawable.setBounds(startX, max, thumbLength + startX, horizontalThumbMarginTop + max);
        scrollBarDrawable.setAlpha(scrollBarAlpha);
        scrollBarDrawable.draw(canvas);
        // The drawable's alpha goes back to 255 after drawing, so the fade value does not stay on
        // it.
        scrollBarDrawable.setAlpha(255);
    }

    /**
     * The scrollbar and overlay are drawn after the children so they sit on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawScrollBar) {
            drawScrollBar(canvas);
        }
        delegate.drawOverlayAfter(canvas);

        // The header is drawn on a canvas translated by getScrollY, so it stays fixed relative to
        // the viewport instead of scrolling with the content.
        if (nestedScroller != null) {
            final int clipSave = canvas.save();
            canvas.translate(0.0F, getScrollY());
            nestedScroller.drawHeader(canvas);
            canvas.restoreToCount(clipSave);
        }
    }

    /**
     * Hands this container to overscrollListener as the ScrollHelper.Listener it should control.
     */
    @Override
    public void dispatchScrollEvent() {
        if (overscrollListener != null) {
            overscrollListener.onBind(this);
        }
    }

    void drawScrollBar(Canvas canvas) {
        if (orientation == 1) {
            drawVerticalScrollBar(canvas);
        } else {
            drawHorizontalScrollBar(canvas);
        }
    }

    /**
     * Vertical thumb: its length scales with viewport/content and has a floor of minThumbLength.
     * Example: viewport 1000, no insets and content 5000 give length 200; scrollOffset -2000 gives
     * top 800 * -2000 / -4000 = 400, plus getScrollY to stay in the viewport.
     */
    void drawVerticalScrollBar(Canvas canvas) {
        if (scrollBarDrawable != null && this.contentSize > getViewportLength()) {
            final int trackSize = getViewportLength() - this.thumbTopInset - this.thumbBottomInset;
            int length = (getViewportLength() * trackSize) / this.contentSize;
            if (length < ScrollContainer.minThumbLength) {
                length = ScrollContainer.minThumbLength;
            }
            int top = ((trackSize - length) * scrollOffset) / (getViewportLength() - this.contentSize) + getScrollY();
            int thumbX = getWidth() - this.thumbWidth + this.thumbEndMargin;
            int thumbOffset = top + this.thumbTopInset;
            scrollBarDrawable.setBounds(thumbX, thumbOffset,
                    this.thumbWidth + thumbX, length + thumbOffset);
            scrollBarDrawable.setAlpha(scrollBarAlpha);
            scrollBarDrawable.draw(canvas);
            scrollBarDrawable.setAlpha(255);
        }
    }

    /**
     * Makes the thumb visible at alpha 100 and cancels any fade in progress.
     */
    void showScrollBar() {
        handler.removeMessages(1);
        scrollBarAlpha = 100;
    }

    /**
     * offset is a target scrollOffset (0 or negative), not pixel coordinates, and overrides the
     * (int, int) scrollTo that callers may expect. A duration of 0 or less jumps at once and
     * notifies; a positive duration starts an OverScroller animation in state 2 that computeScroll
     * carries out.
     */
    @Override
    public void scrollTo(int offset, int duration) {
        int delta = scrollOffset - offset;
        if (duration <= 0) {
            applyScrollDelta(delta);
            scrollOffset -= delta;
            invalidate();
            if (listeners != null && listeners.size() > 0) {
                for (ScrollListener listener : listeners) {
                    listener.onOffsetChanged(scrollOffset);
                }
            }
        } else if (-offset != scrollOffset) {
            programmaticScroll = true;
            settleTarget = scrollOffset;
            settling = true;
            setScrollState(2);
            if (isVertical()) {
                // The scroller runs in scrollOffset space from scrollOffset to offset.
                // settleTarget starts at the same value, so computeScroll's deltas add up to
                // exactly offset - scrollOffset.
                scroller.startScroll(0, scrollOffset, 0, -delta, duration);
            } else {
                scroller.startScroll(scrollOffset, 0, -delta, 0, duration);
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * Decides whether to steal the gesture from the children. Processing happens only on
     * ACTION_DOWN, or while no child has claimed the gesture and interception is enabled. The
     * return value is true once state 1 (drag) is reached.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        if (action == MotionEvent.ACTION_DOWN || (!dragging && interceptEnabled)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    activePointerId = e.getPointerId(0);
                    downX = lastTouchX = (int) (e.getX() + 0.5f);
                    downY = lastTouchY = (int) (e.getY() + 0.5f);
                    dragging = false;
                    // A down during a settle switches straight to drag, which stops the animation
                    // and intercepts at once, so a moving list can be caught by touch.
                    if (scrollState == 2) {
                        setScrollState(1);
                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    activePointerId = e.getPointerId(actionIndex);
                    downX = lastTouchX = (int) (e.getX(actionIndex) + 0.5f);
                    downY = lastTouchY = (int) (e.getY(actionIndex) + 0.5f);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int index = e.findPointerIndex(activePointerId);
                    if (index < 0) {
                        return false;
                    }

                    final int x = (int) (e.getX(index) + 0.5f);
                    final int y = (int) (e.getY(index) + 0.5f);
                    if (scrollState != 1) {
                        final int dx = x - downX;
                        final int dy = y - downY;

                        // 子视图可以自行滚动时，不拦截
                        if ((isHorizontal() && dx != 0 && childScrollEnabled
                                && NestedScrollHelper.canChildScroll(this, false, false, dx, x, y))
                                || (isVertical() && dy != 0 && childScrollEnabled
                                && NestedScrollHelper.canChildScroll(this, false, true, dy, x, y))) {
                            // A child that can scroll in this direction keeps the gesture.
                            // dragging stays true, which skips the processing above until the next
                            // ACTION_DOWN resets it.
                            lastTouchX = x;
                            lastTouchY = y;
                            this.dragging = true;
                            return false;
                        }

                        boolean startScroll = false;
                        if (isHorizontal() && Math.abs(dx) > touchSlop
                                && Math.abs(dx) > Math.abs(dy)) {
                            // lastTouch is set to the slop boundary rather than the down point, so
                            // the first drag step excludes the slop. Example: slop 8, downY 100
                            // and y 120 give lastTouchY 108, so the first move scrolls 12 px. This
                            // path also requires the scroll axis to dominate.
                            lastTouchX = downX + (dx < 0 ? -touchSlop : touchSlop);
                            startScroll = true;
                        }
                        if (isVertical() && Math.abs(dy) > touchSlop
                                && Math.abs(dy) > Math.abs(dx)) {
                            lastTouchY = downY + (dy < 0 ? -touchSlop : touchSlop);
                            startScroll = true;
                        }
                        if (startScroll) {
                            // Once this view owns the drag, the parent is asked not to intercept,
                            // so an outer scroller cannot take over mid-gesture.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            setScrollState(1);
                            onScrollDirectionChanged(dy < 0);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    velocityTracker.clear();
                    dragging = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    handlePointerUp(e);
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    this.resetTouchState();
                    break;
                }
            }
            return scrollState == 1;
        }
        return false;
    }

    /**
     * Handles the gesture once owned. It starts a drag after the slop without checking axis
     * dominance, moves the content by each finger step with the scrollbar shown, and on up or
     * cancel hands off to handleFlingOrSnap. It returns true to keep receiving the stream whenever
     * it processed the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final int action = me.getActionMasked();
        final int actionIndex = me.getActionIndex();

        if (action == MotionEvent.ACTION_DOWN || interceptEnabled) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(me);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    activePointerId = me.getPointerId(0);
                    downX = lastTouchX = (int) (me.getX() + 0.5f);
                    downY = lastTouchY = (int) (me.getY() + 0.5f);
                    pressed = true;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    activePointerId = me.getPointerId(actionIndex);
                    downX = lastTouchX = (int) (me.getX(actionIndex) + 0.5f);
                    downY = lastTouchY = (int) (me.getY(actionIndex) + 0.5f);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int index = me.findPointerIndex(activePointerId);
                    if (index < 0) {
                        return false;
                    }
                    final int x = (int) (me.getX(index) + 0.5f);
                    final int y = (int) (me.getY(index) + 0.5f);
                    if (scrollState != 1) {
                        final int dx = x - downX;
                        final int dy = y - downY;
                        boolean startScroll = false;
                        // Same slop offset as in onInterceptTouchEvent. Clearing pressed here is
                        // what keeps releaseListener from firing after a drag.
                        if (isHorizontal() && Math.abs(dx) > touchSlop) {
                            lastTouchX = downX + (dx < 0 ? -touchSlop : touchSlop);
                            startScroll = true;
                        }
                        if (isVertical() && Math.abs(dy) > touchSlop) {
                            lastTouchY = downY + (dy < 0 ? -touchSlop : touchSlop);
                            startScroll = true;
                        }
                        if (startScroll) {
                            onScrollDirectionChanged(dy < 0);
                            pressed = false;
                            final ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                            setScrollState(1);
                        }
                    }
                    // The step is measured from lastTouch, not from down, so the content follows
                    // the finger even when the position was clamped or damped. Negating it means a
                    // finger moving down (dy > 0) raises scrollOffset toward the start.
                    if (scrollState == 1) {
                        final int dx = x - lastTouchX;
                        final int dy = y - lastTouchY;
                        int delta = 0;
                        if (isVertical()) {
                            showScrollBar();
                            scrollByOffset(-dy, true);
                            delta = -dy;
                        } else {
                            showScrollBar();
                            scrollByOffset(-dx, true);
                            delta = -dx;
                        }
                        if (listeners != null && listeners.size() > 0) {
                            for ( ScrollListener listener : listeners) {
                                listener.onScrollDelta(delta);
                            }
                        }
                    }

                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Only a touch that never crossed the slop counts as a release for
                    // releaseListener. Flinging or snapping happens on every up.
                    if (pressed && releaseListener != null) {
                        releaseListener.onRelease();
                    }
                    pressed = false;
                    handleFlingOrSnap();
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    handlePointerUp(me);
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture is settled the same way as a release, so an overscrolled
                    // position still snaps back.
                    handleFlingOrSnap();
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Always reports false, whatever the orientation or content.
     */
    @Override
    public boolean canScrollChildHorizontally() {
        return false;
    }
}
