/*
 * Runs one gesture path. onInterceptTouchEvent decides when a touch becomes a drag (scrollState
 * 1). onTouchEvent then moves the content through dragBy. On release, settle picks a page and
 * smoothScrollTo animates to it, with the settleStep runnable posted each frame until it reports
 * the page through selectItem. The fields scrollState, scroller and pendingItem are shared by all
 * of these, and stopScrolling must run before any new scroll so that no stale frame later selects
 * an old target. Every scroll change calls transformPages, which reports onPageScrolled and
 * applies the transformer, and each layout calls populate to snap back to curItem when idle.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Pager whose pages are its child views, laid out side by side one pager width apart (no adapter).
 * A horizontal drag, or a horizontal over-scroll handed in by the page content, scrolls between
 * them; on release it settles on a page, and a new page is reported through onPageSelected.
 * Scroll states: 0 idle, 1 dragging, 2 settling.
 */
public class QBViewPager extends ViewGroup
{
    public interface OnPageChangeListener
    {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state, int oldState);
    }

    public interface PageTransformer
    {
        void transformPage(View page, float position);
    }

    /**
     * Scaled by screen density in the constructor into pixels per second; at density 2 this is 800
     * px/s.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp per second
    /**
     * At density 2 this becomes a 48 px band on each side.
     */
    private static final int EDGE_SIZE = 24; // dp

    protected int scrollState = 0;
    protected int curItem = 0;
    protected boolean dragFromEdge = false;
    protected int touchSlop;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnPageChangeListener pageChangeListener;
    private PageTransformer pageTransformer;
    /**
     * While true, requestLayout does nothing, so changes to the pages do not trigger a new measure
     * and layout pass.
     */
    private boolean blockLayoutRequests = false;
    private boolean dragEnabled = true;
    private boolean flingEnabled = true;
    /**
     * downX and downY hold where the touch went down; lastX holds where the last drag step was
     * applied.
     */
    private float downX;
    private float downY;
    private float lastX;
    private int minFlingVelocity;
    private int edgeSize;

    public QBViewPager(Context context)
    {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        minFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        edgeSize = (int) (EDGE_SIZE * density);
    }

    public void setBlockLayoutRequests(boolean block)
    {
        blockLayoutRequests = block;
    }

    @Override
    public void requestLayout()
    {
        if (!blockLayoutRequests)
        {
            super.requestLayout();
        }
    }

    /**
     * Every page is a child and stays laid out, so there is no limit to apply.
     */
    public void setOffscreenPageLimit(int limit)
    {
    }

    public void setDragEnabled(boolean enabled)
    {
        dragEnabled = enabled;
    }

    public void setFlingEnabled(boolean enabled)
    {
        flingEnabled = enabled;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        pageChangeListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer)
    {
        pageTransformer = transformer;
        // Custom drawing order is turned on when reverse order is asked for or whenever a
        // transformer is set.
        setChildrenDrawingOrderEnabled(reverseDrawingOrder || transformer != null);
    }

    public int getCurrentItem()
    {
        return curItem;
    }

    /**
     * Moves to item, animated when smoothScroll is set (velocity shortens the animation), and
     * reports the selection once it is reached.
     */
    public void setCurrentItem(int item, int velocity, boolean smoothScroll)
    {
        // Clamps to the existing pages: with 3 children, 5 becomes 2. With no children, min gives
        // -1 and max lifts it to 0.
        item = Math.max(0, Math.min(item, getChildCount() - 1));
        // With width 0 the pager is not laid out yet and no distance can be animated, so it jumps
        // instead; the later onLayout calls populate, which scrolls to the new curItem.
        if (!smoothScroll || getWidth() == 0)
        {
            stopScrolling();
            // A jump ends a running settle, so the state drops to idle; a drag in progress keeps
            // state 1.
            if (scrollState == 2)
            {
                setScrollState(0);
            }
            scrollTo(item * getWidth(), getScrollY());
            transformPages();
            selectItem(item);
            return;
        }
        smoothScrollTo(item, velocity);
    }

    public void stopScrolling()
    {
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
        }
        // Removing the queued frame matters because that frame would otherwise finish the old
        // settle and select its pendingItem.
        removeCallbacks(settleStep);
    }

    public void setScrollState(int state)
    {
        if (scrollState != state)
        {
            int oldState = scrollState;
            scrollState = state;
            if (pageChangeListener != null)
            {
                pageChangeListener.onPageScrollStateChanged(state, oldState);
            }
        }
    }

    protected int getMinEdge()
    {
        return 0;
    }

    protected int getMaxEdge()
    {
        return getChildCount() - 1;
    }

    /**
     * The range is in pixels: with width 1000 and 3 pages it runs from 0 to 2000.
     */
    protected int getMinScrollX()
    {
        return getMinEdge() * getWidth();
    }

    protected float getMaxScrollX()
    {
        return getMaxEdge() * getWidth();
    }

    protected boolean canStartDrag(int x, int y, int dx)
    {
        return dragEnabled;
    }

    /**
     * dx and dy are the absolute moves since the touch went down.
     */
    protected boolean isHorizontalDrag(float dx, float dy)
    {
        // Equal moves count as vertical.
        return dx > dy;
    }

    /**
     * Lays the pages out again at the current item.
     */
    protected void populate()
    {
        // Snapping only when idle keeps a layout pass from yanking the content mid-drag or
        // mid-settle.
        if (scrollState == 0 && getWidth() > 0)
        {
            scrollTo(curItem * getWidth(), getScrollY());
        }
        transformPages();
    }

    /**
     * Called before a swipe towards the next (or previous) page starts; false refuses it.
     */
    protected boolean prepareSwipe(boolean next)
    {
        return true;
    }

    public boolean canChildScroll(float x, float y)
    {
        return false;
    }

    public boolean canChildScrollLeft(int dx)
    {
        return false;
    }

    public boolean canChildScrollRight(int dx)
    {
        return false;
    }

    /**
     * The page content hands in a horizontal over-scroll at its edge: the pager drags by deltaX,
     * and settles when the over-scroll did not come from a touch.
     */
    public boolean handleOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        if (!dragEnabled || deltaX == 0)
        {
            return false;
        }
        // Only the first delta of an over-scroll starts the drag and asks prepareSwipe; positive
        // deltaX raises scrollX, that is, moves towards the next page.
        if (scrollState != 1)
        {
            if (!prepareSwipe(deltaX > 0))
            {
                return false;
            }
            stopScrolling();
            setScrollState(1);
        }
        dragBy(deltaX);
        if (!isTouchEvent)
        {
            // A non-touch over-scroll, such as one from a fling, settles at once with zero
            // velocity, which picks the nearest page.
            settle(0);
        }
        return true;
    }

    private void dragBy(float dx)
    {
        // Clamped to the scroll range: width 1000, 3 pages, scrollX 1950 plus 100 gives 2000.
        float x = Math.max(getMinScrollX(), Math.min(getScrollX() + dx, getMaxScrollX()));
        scrollTo((int) x, getScrollY());
        transformPages();
    }

    private void settle(float velocity)
    {
        int width = getWidth();
        if (width == 0)
        {
            setScrollState(0);
            return;
        }
        // Nearest page by rounding: scrollX 1400 at width 1000 gives 1.4, so page 1.
        int item = Math.round((float) getScrollX() / width);
        if (flingEnabled && Math.abs(velocity) > minFlingVelocity)
        {
            // Velocity is the finger's speed in px/s. A negative value means the finger moved
            // left, so ceil goes forward: at 1400, -900 beyond 800 gives page 2, while +900 gives
            // floor, page 1.
            item = velocity < 0 ? (int) Math.ceil((float) getScrollX() / width) : (int) Math.floor((float) getScrollX() / width);
        }
        item = Math.max(getMinEdge(), Math.min(item, getMaxEdge()));
        smoothScrollTo(item, (int) Math.abs(velocity));
    }

    private void smoothScrollTo(int item, int velocity)
    {
        int dx = item * getWidth() - getScrollX();
        stopScrolling();
        // Remembered for the last animation frame, which selects it.
        pendingItem = item;
        if (dx == 0)
        {
            setScrollState(0);
            selectItem(item);
            return;
        }
        setScrollState(2);
        int duration = 300;
        if (velocity > 0)
        {
            // Duration is distance over speed in ms, clamped to 100–300. For dx 600, velocity 3000
            // gives 200 ms and velocity 1000 gives 600, clamped to 300.
            duration = Math.max(100, Math.min(300, 1000 * Math.abs(dx) / velocity));
        }
        scroller.startScroll(getScrollX(), getScrollY(), dx, 0, duration);
        // Frames are driven by this runnable on the animation timer rather than by computeScroll.
        postOnAnimation(settleStep);
    }

    private int pendingItem = 0;

    /**
     * One frame of the settle animation; the last one reports the page reached.
     */
    private final Runnable settleStep = new Runnable()
    {
        @Override
        public void run()
        {
            // False once the scroller is finished or aborted, which skips straight to the end
            // check.
            if (scroller.computeScrollOffset())
            {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                transformPages();
                if (!scroller.isFinished())
                {
                    postOnAnimation(this);
                    return;
                }
            }
            // The state check means the page is only selected if the settle was not replaced by a
            // drag or a jump in the meantime.
            if (scrollState == 2)
            {
                setScrollState(0);
                selectItem(pendingItem);
            }
        }
    };

    private void selectItem(int item)
    {
        // Reselecting the current page reports nothing.
        if (item != curItem)
        {
            curItem = item;
            if (pageChangeListener != null)
            {
                pageChangeListener.onPageSelected(item);
            }
        }
    }

    private void transformPages()
    {
        int width = getWidth();
        if (width == 0)
        {
            return;
        }
        int scrollX = getScrollX();
        if (pageChangeListener != null)
        {
            // position is the page at the left edge, plus the fraction shown past it: scrollX 1250
            // at width 1000 gives page 1, offset 0.25 and 250 px.
            int position = scrollX / width;
            pageChangeListener.onPageScrolled(position, (float) (scrollX - position * width) / width, scrollX - position * width);
        }
        if (pageTransformer != null)
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                // 0 when the page fills the pager, -1 one page to the left, 1 one page to the
                // right.
                pageTransformer.transformPage(child, (float) (child.getLeft() - scrollX) / width);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED; every
        // child is then measured exactly to the pager's size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++)
        {
            // Page i sits at i*width in scroll coordinates, so scrollX = item*width shows that
            // item.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        populate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN)
        {
            downX = lastX = ev.getX();
            downY = ev.getY();
            // True when the touch lands within edgeSize of either side.
            dragFromEdge = downX < edgeSize || downX > getWidth() - edgeSize;
            trackVelocity(ev, true);
            // A touch during a settle catches the page: the animation stops and dragging begins,
            // so this method returns true and the rest of the gesture comes to onTouchEvent.
            if (scrollState == 2)
            {
                stopScrolling();
                setScrollState(1);
            }
        }
        else if (action == MotionEvent.ACTION_MOVE && scrollState != 1)
        {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // A drag starts only when the move passes the slop, is mostly horizontal, no child can
            // scroll that way and both hooks agree. A finger moving left (dx < 0) asks for the
            // next page.
            if (Math.abs(dx) > touchSlop && isHorizontalDrag(Math.abs(dx), Math.abs(dy))
                    && !canChildScroll(ev.getX(), ev.getY())
                    && !(dx > 0 ? canChildScrollRight((int) dx) : canChildScrollLeft((int) -dx))
                    && canStartDrag((int) ev.getX(), (int) ev.getY(), (int) dx) && prepareSwipe(dx < 0))
            {
                // Dragging starts from the current point, so the slop distance already travelled
                // is not applied as a jump.
                lastX = ev.getX();
                setScrollState(1);
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            if (scrollState == 1)
            {
                // Handles a release right after catching a settle without a move: it settles to
                // the nearest page.
                settle(0);
            }
        }
        // Returning true takes the gesture away from the children once dragging.
        return scrollState == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Every event feeds the tracker; a down clears the old samples first.
        trackVelocity(ev, action == MotionEvent.ACTION_DOWN);
        if (action == MotionEvent.ACTION_DOWN)
        {
            downX = lastX = ev.getX();
            downY = ev.getY();
            // Claiming the down is what lets the pager receive the moves when no child took the
            // touch.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE)
        {
            if (scrollState != 1)
            {
                // Reuses the intercept checks to start a drag on touches that reached the pager
                // directly.
                onInterceptTouchEvent(ev);
            }
            if (scrollState == 1)
            {
                // The finger moving left raises scrollX, showing later pages.
                dragBy(lastX - ev.getX());
                lastX = ev.getX();
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            if (scrollState == 1)
            {
                velocityTracker.computeCurrentVelocity(1000);
                // A cancel settles with no fling, to the nearest page.
                settle(action == MotionEvent.ACTION_UP ? velocityTracker.getXVelocity() : 0);
            }
            // Recycled at the gesture's end; trackVelocity obtains a new tracker on the next
            // event.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev, boolean reset)
    {
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        else if (reset)
        {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }
}
