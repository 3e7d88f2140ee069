/*
 * Shows a three-page swipe (previous, current, next) whose pages are Drawables from a
 * DrawableSource, painted by three ShadowView children at pager items 0, 1 and 2, with item 1
 * (baseIndex) as the resting page. A swipe starts in prepareSwipe: tryLoadDrawables requests pages
 * -1, 0 and 1, checkDrawables validates them, and setDrawables installs them and clamps scrolling
 * on any side with no neighbour. While the pages move, dispatchDraw paints a fading edge shadow
 * and transformPage applies a parallax offset. Selecting a page reports its relative index to the
 * listener and locks the pager. Until hideShadows unlocks it, touches are copied into
 * pendingEvents and then replayed to the DrawableSource.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager with edge shadow and animated swiping on content change
 */
public class EdgeShadowViewPager extends QBViewPager implements QBViewPager.PageTransformer
{

    /**
     * Supplies page content and takes touches replayed after a locked period; getDrawables returns
     * one Drawable per entry of indexes, in the same order, and checkDrawables relies on that.
     */
    public static interface DrawableSource
    {

        /**
         * Get array of Drawables for paging
         *
         * @param indexes relative indexes of pages
         */
        Drawable[] getDrawables(int[] indexes, boolean focused);

        /**
         * Dispatches touch event to the page content
         */
        boolean dispatchTouchEvent(MotionEvent event);
    }


    /**
     * Callbacks that may arrive through CallbackHandler rather than directly; see onPageSelected
     * and onPageScrollStateChanged.
     */
    public static interface PageListener
    {
        /**
         * Page has been selected
         */
        void onPageChanged(int baseIndex, int relativeIndex);

        /**
         * Scroll state of the pager has changed
         */
        void onPageScrolled(int baseIndex, int relativeIndex);

        /**
         * Notify that Drawables have been changed
         */
        void onDrawablesChanged(Drawable[] drawables);
    }


    /**
     * Child view that paints one page Drawable stretched to its own size, or a plain fallback when
     * it has no content.
     */
    public static class ShadowView extends View
    {

        private Drawable         content;
        private Drawable         fallbackDrawable;


        /**
         * The parent argument is not stored; setWillNotDraw(false) makes sure onDraw runs for this
         * content-less View.
         */
        public ShadowView(Context context, EdgeShadowViewPager parent)
        {
            super(context);
            setWillNotDraw(false);
        }

        public void setContent(Drawable content)
        {
            this.content = content;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            if(content != null)
            {
                canvas.save();
                // The same Drawable may be reused elsewhere with other bounds, so they are reset
                // on every draw.
                content.setBounds(0, 0, getWidth(), getHeight());
                content.draw(canvas);
                canvas.restore();
            }
            else
            {
                // No content: paint white, and darken it only when midPageView exists and is not
                // in day mode.
                canvas.drawColor(Color.WHITE);
                if (MiniQbLauncher.getInstance().midPageView != null &&
                        !MiniQbLauncher.getInstance().midPageView.isDayMode())
                {
                    // Created lazily once and kept for later draws.
                    if (fallbackDrawable == null)
                    {
                        // Half-transparent black overlay
                        fallbackDrawable = new ColorDrawable(Integer.MIN_VALUE);
                    }
                    fallbackDrawable.setBounds(0, 0, getWidth(), getHeight());
                    fallbackDrawable.draw(canvas);
                }
            }
        }

    }


    // PageDrawable source
    private DrawableSource   drawableSource;

    // Listener
    PageListener             listener;

    // Shadow view, visible at the moment of page paging
    private ShadowView       prevShadow;
    /**
     * All three are added in the constructor in this order, so they are children 0, 1 and 2, which
     * transformPage and getChildDrawingOrder rely on.
     */
    private ShadowView       currentShadow;
    private ShadowView       nextShadow;

    // Drawable of content surface
    private Drawable         shadowDrawable;
    /**
     * Width in pixels of the edge shadow strip that dispatchDraw draws.
     */
    private int              shadowWidth  = DimenUtils.dpToPx(12.0f);

    // Bounds of shadow drawable
    private Rect             shadowBounds = new Rect();

    // Current and next content drawables
    private Drawable[]       pageDrawables;

    // Handler for notifications
    private CallbackHandler  handler;

    // Scroll limits
    private int              scrollMinX   = Integer.MIN_VALUE;
    /**
     * MAX_VALUE and MIN_VALUE act as "not set": the getters then defer to the QBViewPager limits,
     * and setDrawables and onPageScrollStateChanged restore these values.
     */
    private int              scrollMaxX   = Integer.MAX_VALUE;
    private int              edgeMin      = Integer.MIN_VALUE;
    private int              edgeMax      = Integer.MAX_VALUE;

    // accumulator of swipe move
    private int              movedDistance = 0;
    /**
     * Cleared when accumulateSwipe reaches swipeThreshold, when a second pointer goes down, or
     * when prepareSwipe fails; set again on ACTION_DOWN, ACTION_UP, ACTION_CANCEL and in
     * resetState.
     */
    private boolean          allowSwipe    = true;
    private int              swipeThreshold = 6;

    // If pager is locked
    private boolean          locked        = false;

    /**
     * Static, so the value computed in the constructor is shared by every instance.
     */
    private static int       minSlop       = 10;

    // Minimum base index to calculate offset/edges relatively
    private int              baseIndex     = 1;

    /**
     * Creates the pager
     */
    public EdgeShadowViewPager(Context ctx, DrawableSource source)
    {

        // minSlop becomes the larger of its current value read as dp and 1.5 times the system
        // touch slop. For example, at density 2 with a scaled slop of 16 it becomes max(20, 24) =
        // 24.
        super(ctx);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        minSlop = Math.max((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minSlop, dm),
                (int) (ViewConfiguration.get(ctx).getScaledTouchSlop() * 1.5));

        // The three children and the pager settings below are configured between this call and
        // setBlockLayoutRequests(false).
        setBlockLayoutRequests(true);

        prevShadow = new ShadowView(getContext(), this);
        prevShadow.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(prevShadow);

        currentShadow = new ShadowView(getContext(), this);
        currentShadow.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(currentShadow);

        nextShadow = new ShadowView(getContext(), this);
        nextShadow.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(nextShadow);

        // One page each side of the current one is kept, which matches the three shadow views.
        setOffscreenPageLimit(1);

        // The Handler binds to the looper of the thread that constructs the pager, so queued
        // listener callbacks run there.
        handler = new CallbackHandler();
        drawableSource = source;
        setDragEnabled(true);
        setFlingEnabled(true);
        setOnPageChangeListener(new QBViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                if(listener != null)
                {
                    // Relative index, for example item 2 with baseIndex 1 gives 1 (next page) and
                    // item 0 gives -1.
                    int p = position - baseIndex;
                    if(Looper.myLooper() == Looper.getMainLooper())
                    {
                        if(listener != null)
                        {
                            listener.onPageChanged(0, p);
                        }
                    }
                    else
                    {
                        // Drops a still-queued selection, so only the latest one reaches the
                        // listener.
                        handler.removeMessages(MSG_PAGE_SELECTED);
                        Message msg = handler.obtainMessage(MSG_PAGE_SELECTED, 0, p);
                        msg.sendToTarget();
                    }
                }
                // Every selection locks the pager; later touches are queued until setLocked(false)
                // or hideShadows.
                setLocked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state, int oldState)
            {
                // Fires only when the pager leaves scroll state 0 (the state resetState sets). The
                // scroll callback is always queued, even on the main thread.
                if((state == 1 || state == 2) && oldState == 0)
                {
                    int pos = getCurrentItem() - baseIndex;
                    if(listener != null)
                    {
                        handler.removeMessages(MSG_PAGE_SCROLLED);
                        Message msg = handler.obtainMessage(MSG_PAGE_SCROLLED, 0, pos);
                        msg.sendToTarget();
                    }
                    // Clearing the limits makes getMinEdge, getMinScrollX, getMaxScrollX and
                    // getMaxEdge fall back to the superclass for this scroll.
                    scrollMinX = Integer.MIN_VALUE;
                    scrollMaxX = Integer.MAX_VALUE;
                    edgeMin = Integer.MIN_VALUE;
                    edgeMax = Integer.MAX_VALUE;
                }

            }
        });
        setPageTransformer(false, this);
        setBlockLayoutRequests(false);

    }


    /**
     * Nulling the field before dispatch means queueEvent ignores anything arriving during the
     * replay. Each copy from obtainEvent is recycled right after it is handed to the
     * DrawableSource.
     */
    private void dispatchPendingEvents()
    {
        if(pendingEvents != null)
        {
            ArrayList<MotionEvent> events = pendingEvents;
            pendingEvents = null;

            for(MotionEvent event : events)
            {
                drawableSource.dispatchTouchEvent(event);
                event.recycle();
            }
            events.clear();
        }
    }


    /**
     * After this, queueEvent drops events until the next ACTION_DOWN creates a new list.
     */
    private void recyclePendingEvents()
    {
        if(pendingEvents != null)
        {
            for(MotionEvent event : pendingEvents)
            {
                event.recycle();
            }
            pendingEvents = null;
        }
    }


    /**
     * Counts entries smaller than value and clamps the count to the array's index range; for {-1,
     * 0, 1} value 0 gives 1, -1 gives 0, and 5 gives 3, clamped to 2; an empty array gives 0.
     */
    public static int findIndex(int[] indexes, int value)
    {
        int index = 0;
        for(int i = 0; i < indexes.length; i++)
        {
            if(value > indexes[i])
            {
                index++;
            }
        }
        return Math.max(0, Math.min(index, indexes.length - 1));
    }
    

    /**
     * Queues only while a list exists, from ACTION_DOWN onward; on OutOfMemoryError the whole
     * queue is recycled and later events are dropped for this gesture.
     */
    private void queueEvent(MotionEvent ev)
    {
        if(pendingEvents != null)
        {
            try
            {
                pendingEvents.add(obtainEvent(ev));
            }
            catch(OutOfMemoryError e)
            {
                recyclePendingEvents();
            }
        }
    }


    /**
     * A BitmapDrawable counts only while its bitmap exists and is not recycled, so dispatchDraw
     * never draws a recycled bitmap.
     */
    private boolean hasShadowDrawable()
    {
        if(shadowDrawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) shadowDrawable).getBitmap() != null &&
                    !((BitmapDrawable) shadowDrawable).getBitmap().isRecycled();
        }
        else
        {
            return shadowDrawable != null;
        }
    }


    /**
     * Returns null at the start of the array, which setDrawables reads as "no previous page".
     */
    private Drawable getPrevDrawable(int currentPageIndex)
    {
        if(pageDrawables != null && currentPageIndex > 0)
        {
            return pageDrawables[currentPageIndex - 1];
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns null at the end of the array, which setDrawables reads as "no next page".
     */
    private Drawable getNextDrawable(int currentPageIndex)
    {
        if(pageDrawables != null && currentPageIndex < pageDrawables.length - 1)
        {
            return pageDrawables[currentPageIndex + 1];
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns true only if pages -1, 0 and 1 pass checkDrawables and the pager is not busy.
     * Otherwise the fetched drawables are passed to the listener via notifyDrawables and nothing
     * on screen changes.
     */
    private boolean tryLoadDrawables(boolean toNext)
    {
        int[] indexes = new int[]
        { -1, 0, 1 };

        Drawable[] drawables = null;

        try
        {
            // An OutOfMemoryError leaves drawables null, which checkDrawables rejects.
            drawables = drawableSource.getDrawables(indexes, false);
        }
        catch(OutOfMemoryError e)
        {

        }

        if(!checkDrawables(drawables, indexes, 0))
        {
            notifyDrawables(drawables);
            return false;
        }
        else if(isBusy())
        {
            notifyDrawables(drawables);
            return false;
        }
        // Index 1 of the three requested pages is the current one, matching baseIndex and item 1.
        baseIndex = 1;
        resetState();
        setDrawables(drawables, baseIndex);
        setVisibility(View.VISIBLE);


        return true;
    }


    @Override
    protected int getMinEdge()
    {
        // Sentinel MIN_VALUE means no page-specific edge, so the superclass value applies.
        return edgeMin == Integer.MIN_VALUE ? super.getMinEdge() : edgeMin;
    }

    @Override
    protected int getMinScrollX()
    {
        return scrollMinX == Integer.MIN_VALUE ? super.getMinScrollX() : scrollMinX;
    }

    @Override
    protected float getMaxScrollX()
    {
        return scrollMaxX == Integer.MAX_VALUE ? super.getMaxScrollX() : scrollMaxX;
    }

    /**
     * Accumulate how much distance user has moved, disabling any swipe after some threshold
     * when user scrolled page instead of swiping it
     *
     * @param x1 old X
     * @param y1 old Y
     * @param x2 new X
     * @param y2 new Y
     */
    public void accumulateSwipe(int x1, int y1, int x2, int y2)
    {
        // Sums Manhattan distance; for example moves of (3,2) and then (1,0) give 5 and then 6,
        // which reaches the threshold of 6 and disables swiping until the next gesture.
        if(!locked)
        {
            movedDistance += Math.abs(x2 - x1) + Math.abs(y2 - y1);
            if(movedDistance >= swipeThreshold)
            {
                allowSwipe = false;
            }
        }
    }

    public void setShadowDrawable(Drawable shadow)
    {
        shadowDrawable = shadow;
    }


    @Override
    public void transformPage(View child, float position)
    {
        // The child index here is 0, 1 or 2 for prev, current or next, compared with edgeMin and
        // edgeMax.
        final int index = indexOfChild(child);
        final int width = getWidth();
        // Pages at or right of centre and pages fully off to the left are not shifted; only a page
        // between -1 and 0 gets parallax.
        if(position >= 0 || position <= -1)
        {
            child.setTranslationX(0.0f);
        }
        else if(index <= edgeMax && index >= edgeMin && index != edgeMax)
        {
            // Parallax offset of the page moving out
            float offset = position + 1.0f;
            // The page moves at parallaxFactor of the scroll speed. With width 1000 and factor
            // 0.35, position -0.5 gives offset 0.5 and translation 825 - 500 = 325, rising to 650
            // as position nears -1.
            child.setTranslationX((1.0f - parallaxFactor + parallaxFactor * offset) * width - offset * width);
        }
    }

    public void setListener(PageListener listener)
    {
        this.listener = listener;
    }


    /**
     * The three overrides below always return false, so no child claims a horizontal scroll and
     * the pager may take every drag.
     */
    @Override
    public boolean canChildScroll(float x, float y)
    {
        return false;
    }

    @Override
    public boolean canChildScrollLeft(int dx)
    {
        return false;
    }

    @Override
    public boolean canChildScrollRight(int dx)
    {
        return false;
    }

    @Override
    public boolean handleOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        // Only pass over-scroll at the content edges while a swipe is still possible
        if(!locked && allowSwipe && (scrollX == 0 && deltaX < 0 || scrollX == scrollRangeX && deltaX > 0)
                && movedDistance < swipeThreshold)
        {
            // Consumes the over-scroll either way by returning true; the superclass only sees it
            // at the start edge moving left or the end edge moving right.
            super.handleOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);
        }
        return true;
    }


    @Override
    protected boolean prepareSwipe(boolean next)
    {
        // Loads pages only when scroll state is 0; a failed load also disables further swipe
        // attempts in this gesture.
        if(locked || !allowSwipe) return false;
        boolean ready = false;
        if(scrollState == 0)
        {
            ready = tryLoadDrawables(next);
            if(!ready)
            {
                allowSwipe = false;
            }
        }
        return ready;
    }

    /**
     * currentPageIndex must index a non-null array, because the current entry is read directly and
     * the loop below walks every element.
     */
    public void setDrawables(Drawable[] drawables, int currentPageIndex)
    {
        pageDrawables = drawables;
        Drawable prevDrawable = getPrevDrawable(currentPageIndex);
        Drawable nextDrawable = getNextDrawable(currentPageIndex);

        prevShadow.setContent(prevDrawable);
        nextShadow.setContent(nextDrawable);
        currentShadow.setContent(pageDrawables[currentPageIndex]);


        // Update edges
        scrollMinX = Integer.MIN_VALUE;
        scrollMaxX = Integer.MAX_VALUE;

        edgeMin = Integer.MIN_VALUE;
        edgeMax = Integer.MAX_VALUE;

        // With no previous page the scroll is pinned to item 1 (scrollX = width), and edgeMin = 1
        // stops parallax and the left shadow.
        if(prevDrawable == null)
        {
            scrollMinX = getWidth();
            edgeMin = 1;
        }
        // With no next page the maximum scroll is also width, and edgeMax = 1 suppresses the
        // right-hand shadow in dispatchDraw.
        if(nextDrawable == null)
        {
            scrollMaxX = getWidth();
            edgeMax = 1;
        }


        // Each WebViewDrawable gets renderIfNeeded once its page is installed.
        for (Drawable d : drawables) {
            if (d instanceof WebViewDrawable) {
                ((WebViewDrawable) d).renderIfNeeded();
            }
        }
    }


    /**
     * Removes duplicates by equals and keeps first-seen order; for example {a, b, a, null} becomes
     * {a, b, null}. Nothing is sent when the array or listener is null.
     */
    private void notifyDrawables(Drawable[] drawables)
    {
        if(drawables != null && listener != null)
        {
            List<Drawable> list = new ArrayList<>();
            for(int i = 0; i < drawables.length; i++)
            {
                Drawable d = drawables[i];
                if(!list.contains(d))
                {
                    list.add(d);
                }
            }
            Drawable[] result = new Drawable[list.size()];
            list.toArray(result);
            listener.onDrawablesChanged(result);
        }
    }


    public void setLocked(boolean locked)
    {
        // When unlocking, the queued events have to be dispatched later
        boolean oldLocked = this.locked;
        this.locked = locked;
        // animatingBack is true only on a locked-to-unlocked change; until hideShadows' posted
        // runnable clears it, touches keep being queued.
        this.animatingBack = oldLocked && !locked;
    }

    @Override
    protected int getMaxEdge()
    {
        return edgeMax == Integer.MAX_VALUE ? super.getMaxEdge() : edgeMax;
    }


    /**
     * drawables must line up with indexes. The current page must be non-null and at least one
     * neighbour present; for example {null, c, n} passes and {null, c, null} fails. A non-zero
     * currentPage must also map to a non-null entry.
     */
    private boolean checkDrawables(Drawable[] drawables, int[] indexes, int currentPage)
    {
        if(drawables == null || indexes == null)
        {
            return false;
        }

        int currentIndex = findIndex(indexes, 0);
        int leftIndex = findIndex(indexes, -1);
        int rightIndex = findIndex(indexes, 1);
        int len = drawables.length;
        if(currentIndex >= len || leftIndex >= len || rightIndex >= len)
        {
            return false;
        }

        Drawable currentDr = drawables[currentIndex];
        Drawable leftDr = drawables[leftIndex];
        Drawable rightDr = drawables[rightIndex];
        if(currentDr == null || (rightDr == null && leftDr == null))
        {
            return false;
        }
        if(currentPage != 0)
        {
            Drawable selectedDr = drawables[findIndex(indexes, currentPage)];
            if(selectedDr == null)
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Same validation as tryLoadDrawables, but the pages come from the caller's indexes and the
     * pager then jumps to selectedIndex.
     */
    public boolean selectPage(int[] indexes, int selectedIndex)
    {

        Drawable[] drawables = null;
        try
        {
            drawables = drawableSource.getDrawables(indexes, false);
        }
        catch(OutOfMemoryError e)
        {

        }

        if(!checkDrawables(drawables, indexes, selectedIndex))
        {
            notifyDrawables(drawables);
            return false;
        }
        else if(isBusy())
        {
            notifyDrawables(drawables);
            return false;
        }
        resetState();

        setDrawables(drawables, findIndex(indexes, 0));
        setVisibility(View.VISIBLE);
        showPage(findIndex(indexes, selectedIndex));
        return true;
    }

    public void showPage(int position)
    {
        // Positions above 0 are shifted by one and 0 stays 0, for example 1 becomes item 2. The
        // shadow is also reset to full opacity.
        baseIndex = 1;
        if(position > 0)
        {
            position += 1;
        }
        setCurrentItem(position, 0, true);
        if(shadowDrawable != null)
        {
            shadowDrawable.setAlpha(255);
        }
    }


    @Override
    protected boolean canStartDrag(int x, int y, int dx)
    {
        return true;
    }


    @Override
    protected boolean isHorizontalDrag(float dx, float dy)
    {
        // Movement mostly vertical is never a horizontal drag. From the edge the drag must also
        // exceed twice touchSlop; with touchSlop 8 that means dx above 16.
        if(dx < dy)
        {
            return false;
        }
        if(dragFromEdge && !(dx > touchSlop * 2))
        {
            return false;
        }
        return true;
    }
    

    /**
     * Defaults to false, so the pager ignores all touches until setTouchEnabled(true).
     */
    private boolean touchEnabled;

    public void setTouchEnabled(boolean enabled)
    {
        touchEnabled = enabled;
    }

    /**
     * Unlocking here sets animatingBack. The posted runnable then replays the queued touches after
     * the current message, once the pager is hidden and reset.
     */
    public void hideShadows(boolean manual)
    {
        resetState();
        setVisibility(View.INVISIBLE);
        notifyDrawables(pageDrawables);
        pageDrawables = null;
        setLocked(false);
        post(new Runnable()
        {

            @Override
            public void run()
            {
                if(animatingBack)
                {
                    animatingBack = false;
                    dispatchPendingEvents();
                }
            }
        });
    }


    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        canvas.save();
        if(hasShadowDrawable())
        {
            int scrollX = getScrollX();
            int pxScrollX = 0;
            int width = getWidth();

            // From 0 to width the view is between the previous page and the current one; the
            // shadow hugs the current page's left edge at x = width.
            if(scrollX <= width)
            {
                if(edgeMin != 1 && scrollX >= 0)
                {
                    pxScrollX = width - scrollX;
                }
            }
            else if(scrollX <= width * 2)
            {
                if(edgeMax != 1)
                {
                    pxScrollX = width * 2 - scrollX;
                }
            }

            if(pxScrollX != 0)
            {
                shadowBounds.set(scrollX + pxScrollX - shadowWidth, 0, pxScrollX + scrollX, getHeight());
                shadowDrawable.setBounds(shadowBounds);
                // Opacity falls as more of the incoming page shows. With width 1000 and scrollX
                // 400, pxScrollX is 600, so alpha is 255 * 0.4 = 102.
                float opacity = 1.0f - (float) (pxScrollX) / (float) (width);
                shadowDrawable.setAlpha((int) (255 * opacity));
                shadowDrawable.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // With touch disabled nothing is intercepted, so children receive every event.
        if(!touchEnabled) return false;
        boolean result = true;
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if(action == MotionEvent.ACTION_DOWN)
        {
            // Each gesture starts a fresh queue and resets the swipe accumulator.
            pendingEvents = new ArrayList<>();
            movedDistance = 0;
            allowSwipe = true;
        }
        else if(action == MotionEvent.ACTION_POINTER_DOWN)
        {
            // A second finger ends swipe eligibility unless a scroll or lock is already in
            // progress.
            if(!isBusy())
            {
                allowSwipe = false;
            }
        }
        else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            allowSwipe = true;
        }

        // While locked or animating back, every event is intercepted and copied for later replay
        // instead of reaching the pager or children.
        if(locked || animatingBack)
        {
            result = true;
            queueEvent(ev);
        }
        else
        {
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(!touchEnabled) return false;
        boolean result = true;
        // Mirrors onInterceptTouchEvent: queue while locked or animating back, otherwise let
        // QBViewPager handle the event.
        if(locked)
        {
            result = true;
            queueEvent(ev);
        }
        else if(animatingBack)
        {
            result = true;
            queueEvent(ev);
        }
        else
        {
            result = super.onTouchEvent(ev);
        }
        return result;
    }


    private boolean      animatingBack = false;

    private static final int            MSG_PAGE_SCROLLED = 0;
    private static final int            MSG_PAGE_SELECTED = 1;

    /**
     * Delivers queued listener callbacks; arg1 is the base index (always sent as 0) and arg2 the
     * relative page.
     */
    private class CallbackHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_PAGE_SCROLLED:
                    if(listener != null)
                    {
                        listener.onPageScrolled(msg.arg1, msg.arg2);
                    }
                    break;

                case MSG_PAGE_SELECTED:
                    if(listener != null)
                    {
                        listener.onPageChanged(msg.arg1, msg.arg2);
                    }
                    break;
            }

        }
    }


    /**
     * Returns a copy the caller owns and must recycle; on SDK 5 and above it leaves out historical
     * samples.
     */
    public static final MotionEvent obtainEvent(final MotionEvent event)
    {
        if(Build.VERSION.SDK_INT >= 5)
        {
            return MotionEvent.obtainNoHistory(event);
        }
        else
        {
            return MotionEvent.obtain(event);
        }
    }


    private ArrayList<MotionEvent> pendingEvents = null;

    @Override
    public void setVisibility(int visibility)
    {

        super.setVisibility(visibility);

    }

    public boolean isBusy()
    {
        // Busy means locked or scroll state 1 or 2; only state 0 counts as idle.
        return locked || scrollState == 2 || scrollState == 1;
    }


    public void resetState()
    {
        // Returns the pager to item 1 with scrollX = width, empties all three views and removes
        // any parallax offset.
        stopScrolling();
        allowSwipe = true;
        setScrollState(0);
        curItem = 1;
        scrollTo(getWidth(), getScrollY());
        prevShadow.setContent(null);
        prevShadow.setTranslationX(0.0f);
        nextShadow.setContent(null);
        currentShadow.setContent(null);
        nextShadow.setTranslationX(0.0f);
        currentShadow.setTranslationX(0.0f);
    }

    /**
     * Fraction of the scroll speed used by transformPage for the page moving out.
     */
    private float        parallaxFactor = 0.35f;
    private List<View>          childViews = new ArrayList<View>();

    @Override
    protected void populate()
    {
        super.populate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // Children are drawn in child order: prev, current, then next.
        return i;
    }
    

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // Pages are cleared before the superclass handles the new configuration, so a rotation
        // drops any swipe in progress.
        resetState();
        super.onConfigurationChanged(newConfig);
    }
}
