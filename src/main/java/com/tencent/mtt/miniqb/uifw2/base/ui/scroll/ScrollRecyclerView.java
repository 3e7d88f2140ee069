/*
 * Turns the project's RecyclerView into a list that draws its own fading thin scrollbar and a
 * draggable fast-scroll handle, switches its items between mode 0 and mode 1 with a short fade
 * animation, and relays scroll events to registered ScrollCallback objects. A single
 * ScrollTouchListener catches presses on the handle and maps the finger position to a scroll
 * target through layoutHelper. Two Handlers lower scrollBarAlpha and fastScrollAlpha step by step,
 * and dispatchDraw paints whichever indicator is visible. Mode changes go through setScrollState,
 * which updates the adapter and the visible ScrollItemView children. ScrollViewHolder answers the
 * numeric status codes sent with notifyHolders.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.ThemeListener;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;
import android.animation.Animator;
import android.animation.ValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeCheckBox;

import java.util.List;

/**
 * Registers itself as its own ScrollListener in the constructor, so the velocity, scroll and state
 * callbacks below are driven by the base class.
 */
public class ScrollRecyclerView extends RecyclerView implements RecyclerView.ScrollListener
{
    // -----------------------------------------------------------------------------------------------------------------
    // 基本配置
    // -----------------------------------------------------------------------------------------------------------------
    public ScrollAdapter adapter;                   // 数据适配器
    /**
     * Gates switching between mode 0 and mode 1: switchToStateOne and switchToStateZero do nothing
     * while it is false. It is set from the constructor's forSelection argument and from
     * setEditable.
     */
    public boolean pagingEnabled = false;
    public boolean smoothScroll = true;
    /**
     * Turned on by setScrollBarStyle with a non-null style; ScrollViewHolder checks it before
     * starting a drag.
     */
    boolean styleEnabled;                           // 视图样式是否可用
    ScrollBarStyle scrollBarStyle;                  // 滚动条样式
    int paddingTop = 0;                             // 容器顶部内补丁
    int paddingBottom = 0;                          // 容器底部内补丁

    public boolean selectable = false;

    // =================================================================================================================
    // 滚动条
    // =================================================================================================================
    // 垂直滚动条
    Drawable verticalThumb;                 // 垂直滚动条
    /**
     * Lower bound for the drawn thumb height, applied when the proportional height would be
     * smaller.
     */
    static final int scrollBarThumbSize = DimenRes.scrollbarMinHeight; // 最小高度

    // 快速滚动器
    boolean fastScrollEnabled = false;          // 是否允许快速滚动
    /**
     * Velocity above which a fling counts as fast, see fling and onScrollVelocity; loaded when
     * fast scrolling is enabled.
     */
    int fastScrollThreshold;                    // 快速滚动阈值
    protected Drawable fastScroller;                    // 快速滚动抓手
    /**
     * Alpha of the thin vertical thumb, 0 to 255; showScrollBar sets it to 255 and fadeHandler
     * lowers it by 20 per message.
     */
    protected int scrollBarAlpha = 0;                   // 垂直滚动条透明度
    /**
     * Alpha of the fast-scroll handle, 0 to 255. Any nonzero value means the handle is visible,
     * which also hides the thin thumb in dispatchDraw; fastScrollHandler lowers it by 5 per
     * message.
     */
    protected int fastScrollAlpha = 0;                  // 快速滚动条透明度
    /**
     * True between an ACTION_DOWN that hits the handle and the next UP or CANCEL; while true the
     * touch listener intercepts the gesture.
     */
    boolean draggingFastScroller = false;       // 是否拖动快速滚动器
    boolean verticalThumbEnabled = true;        // 是否使用垂直滚动条

    // 滚动回调
    public List<ScrollCallback> scrollCallbacks = null;

    // =================================================================================================================
    // 临时中间量
    // =================================================================================================================
    boolean fastFling; // 是否高速滚动状态

    //handler，用来做滚动条渐变动画
    Handler fadeHandler;
    /**
     * Set to true by switchToStateOne and switchToStateZero before they change the mode; nothing
     * in this class sets it back.
     */
    protected boolean userSwitching;

    //handler，用来作快速滚动条渐变动画
    Handler fastScrollHandler;
    /**
     * Posted with a one-second delay by hideFastScrollerDelayed and cancelled by showFastScroller;
     * it starts the handle's fade.
     */
    Runnable hideFastScrollerTask;          // 隐藏快速滚动条
    /**
     * State ids passed to both fade listeners of startFadeAnimation; updateItemStates sets the
     * same two ids directly.
     */
    int[] stateIds = new int[]{
            100001,
            100003};

    // 触摸拦截
    ScrollTouchListener touchListener;

    /**
     * Called from the click listener the constructor sets on this view; may be null.
     */
    ClickCallback clickCallback;

    private int spare = 0;

    // 滚动条资源
    int thumbWidth;
    /**
     * Gap between the thin thumb and the right edge; together with thumbWidth it fixes the thumb's
     * left x.
     */
    int thumbInset;

    /**
     * Receives the events that onScrolled and onScrollStateChanged fan out to each entry of
     * scrollCallbacks.
     */
    public interface ScrollCallback
    {
        void onDragStart();
        void onScrolled(int dx, int dy);
        void onScrollEnd();
        void onDragEnd();
        void onScrollStart();
    }

    public interface ClickCallback
    {
        void onClick();
    }

    /**
     * 滚动触摸监控
     */
    class ScrollTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Touch position at ACTION_DOWN; later moves measure their distance from it.
         */
        float startX, startY; // 起点位置
        /**
         * Once set to 1 it stays so until the next ACTION_DOWN resets it to 0.
         */
        int dragState;        // 触摸状态 0 未知 1竖直

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Runs before the list handles each event; returning true sends the rest of the
            // gesture to onTouchEvent instead of the list's own scrolling.
            switch (e.getAction()) {
                // 按下
                case MotionEvent.ACTION_DOWN:
                    // A press on the visible handle starts a handle drag and restores full alpha
                    // in case it was fading; a press anywhere else schedules the handle to hide.
                    if (hitTestFastScroller(e.getX(), e.getY())) {
                        draggingFastScroller = true;
                        if (fastScrollAlpha > 0)
                            showFastScroller();
                    } else
                        hideFastScrollerDelayed();
                    startX = e.getX();
                    startY = e.getY();
                    dragState = 0;
                    break;
                // 抬起或取消
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Ending the gesture clears both flags, so the next fling must set fastFling
                    // again.
                    draggingFastScroller = false;
                    fastFling = false;
                    break;
                default:
                    break;
            }
            return draggingFastScroller;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Only a drag judged vertical schedules the fades; a tap on the handle leaves
                    // dragState at 0 and schedules nothing here.
                    if (dragState == 1) {
                        hideFastScrollerDelayed();
                        fadeScrollBarDelayed();
                    }
                    draggingFastScroller = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (draggingFastScroller) {
                        if (dragState == 0) {
                            float dx = Math.abs(e.getX() - startX); // 偏移
                            float dy = Math.abs(e.getY() - startY);
                            // The drag locks to vertical once the finger has moved more than 10
                            // vertically and three times the vertical distance exceeds the
                            // horizontal one; for example dx = 20 and dy = 12 give 36 > 20, so it
                            // counts as vertical.
                            if (Math.abs(e.getY() - startY) > 10 && (dy * 3) > dx)
                                dragState = 1;
                        }
                        if (dragState == 1) {
                            // Distance from the press point, positive when the finger has moved
                            // up. Any nonzero value stops parents from intercepting, and the
                            // branch without a handle drawable scrolls by it.
                            int dy = (int) (startY - e.getY());
                            // 拖动滚动条
                            if (Math.abs(dy) > 0)
                                requestDisallowInterceptTouchEvent(true);

                            if (fastScroller != null) {
                                showFastScroller();
                                // 获取应该滚动到的位置，使手指拖动滚动条的过程中快速滚动条始终在手指下方
                                float y = e.getY();
                                // Clamps y so the handle's centre stays inside the view: with a
                                // 100-high handle in a 1000-high view, y is kept between 50 and
                                // 950.
                                if (y < (fastScroller.getIntrinsicHeight() / 2))
                                    y = fastScroller.getIntrinsicHeight() / 2;
                                else if (y > (getHeight() - fastScroller.getIntrinsicHeight() / 2))
                                    y = getHeight() - fastScroller.getIntrinsicHeight() / 2;

                                // Maps the handle centre linearly onto the scrollable range: with
                                // contentHeight 5000, height 1000 and a 100-high handle, y = 550
                                // gives (550 - 50) * 4000 / 900 = 2222, and y = 950 gives 4000.
                                int scrollY = (int) ((y - fastScroller.getIntrinsicHeight() / 2) * (layoutInfo.contentHeight - getHeight()) / (getHeight() - fastScroller.getIntrinsicHeight()));

                                // Keeps the target no further than the last full screen before
                                // layoutHelper turns it into an item index and an offset inside
                                // that item.
                                int clampScrollY = Math.min(scrollY, layoutInfo.contentHeight - getHeight());
                                int[] indexOffset = layoutHelper.findPosition(clampScrollY);

                                scrollToPositionWithOffset(indexOffset[0], indexOffset[1]);
                                // Clears the pending flag before reporting, so scrollObserver
                                // hears of the finished scroll only once.
                                if (scrollNotifyPending) {
                                    scrollNotifyPending = false;
                                    scrollObserver.onScrollFinished();
                                }
                            } else {
                                // Without a handle drawable the drag shows the thin thumb and
                                // scrolls the list by the finger's distance from the press point.
                                showScrollBar();
                                scrollBy(0, dy);
                            }
                            invalidate();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * forSelection sets pagingEnabled and isHorizontal sets horizontal; a ScrollHelper is made
     * only for a horizontal list. enableSize goes straight to the base constructor.
     */
    public ScrollRecyclerView(Context context, boolean forSelection, boolean isHorizontal, boolean enableSize){
        super(context, enableSize);
        pagingEnabled = forSelection;
        horizontal = isHorizontal;

        if (isHorizontal)
            helper = new ScrollHelper(this, decoration.style);

        setOverScrollEnabled(true);
        // 滚动条资源
        thumbWidth = DimenRes.scrollbarWidth;
        thumbInset = DimenRes.scrollbarMargin;
        setHasFixedSize(true);

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(false);
        // Enabling the thin thumb first creates fadeHandler and the shared touch listener;
        // setFastScrollEnabled then finds the listener present and only loads its own drawable,
        // threshold and handlers.
        setVerticalThumbEnabled(true);
        setFastScrollEnabled(true);

        // Self-registration routes the base class's velocity, scroll and state events to
        // onScrollVelocity, onScrolled and onScrollStateChanged.
        setScrollListener((RecyclerView.ScrollListener) this);
        setAnimationCacheEnabled(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallback != null)
                    clickCallback.onClick();
            }
        });
    }

    public ScrollRecyclerView(Context context, boolean forSelection, boolean isHorizontal){
        // Same as the four-argument constructor with enableSize false.
        this(context, forSelection, isHorizontal, false);
    }

    public void setSelectable(boolean selectable){
        this.selectable = selectable;
    }

    /** Whether the list may switch to its selection state (switchToStateOne). */
    public void setEditable(boolean editable){
        pagingEnabled = editable;
    }

    /**
     * A negative position keeps the scroll position, lays the items out again and hands the
     * position to the shown items as an event (-1 binds them again in place).
     */
    public void scrollToPosition(int position){
        // A non-negative position scrolls to that item with offset 0.
        if (position < 0) {
            refreshLayout();
            notifyHolders(position);
        } else
            scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adp){
        // The adapter must be a ScrollAdapter, or the cast throws after the base class has already
        // taken it; the mode, drag and deletion code use this typed copy.
        super.setAdapter(adp);
        adapter = (ScrollAdapter)adp;
    }

    public boolean isStyleEnabled()
    { return styleEnabled; }

    public ScrollBarStyle getBarStyle()
    { return scrollBarStyle; }

    public void setScrollBarStyle(ScrollBarStyle s){
        // A null style is ignored and leaves styleEnabled unchanged.
        if(s != null){
            styleEnabled = true;
            scrollBarStyle = s;
        }
    }

    public void setStyleEnabled(boolean enable){
        // Enabling without a style installs a default ScrollBarStyle; disabling keeps the stored
        // style.
        styleEnabled = enable;
        if(styleEnabled && scrollBarStyle == null)
            setScrollBarStyle(new ScrollBarStyle());
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // fastFling is updated only when the base class accepted the fling; a rejected fling
        // leaves the previous value.
        boolean result = super.fling(velocityX, velocityY);
        if (result)
            fastFling = Math.abs(velocityY) > fastScrollThreshold;
        return result;
    }

    @Override
    public void refreshTheme() {
        // Reloads theme-dependent parts: the horizontal helper, the adapter's extra view, the
        // handle drawable when fast scrolling is on, and finally each holder through status
        // 3546313, which ScrollViewHolder answers by refreshing a ThemeListener item view.
        super.refreshTheme();
        if (helper != null)
            helper.reloadTheme();
        if (adapter != null && adapter.extraView != null)
            adapter.extraView.refreshTheme();
        if (fastScrollEnabled)
            fastScroller = ResourceUtil.getDrawable("uifw_fast_scroller");
        notifyHolders(3546313);
    }

    public void setFastScrollEnabled(boolean enable){
        fastScrollEnabled = enable;
        if (enable) {
            fastScroller = ResourceUtil.getDrawable("uifw_fast_scroller");
            fastScrollThreshold = DimenRes.fastScrollThreshold;
            // The listener is shared with the thin thumb, so it is made here only if
            // setVerticalThumbEnabled has not made one; fadeHandler comes with it because the
            // listener's UP handling fades the thin thumb.
            if (touchListener == null) {
                ensureFadeHandler();
                touchListener = new ScrollTouchListener();
                addOnItemTouchListener(touchListener);
            }

            // A new handler and hide task are made on each enable call. Message 1 lowers
            // fastScrollAlpha by 5 and reposts itself until it reaches 0, so a fade from 255 takes
            // 51 steps, each run as soon as the looper reaches it.
            fastScrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            fastScrollAlpha -= 5;
                            if (fastScrollAlpha < 0)
                                fastScrollAlpha = 0;
                            invalidate();
                            if (fastScrollAlpha != 0)
                                fastScrollHandler.sendEmptyMessage(1);
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            hideFastScrollerTask = new Runnable() {
                @Override
                public void run() {
                    fadeFastScroller();
                }
            };
        } else {
            // Disabling drops the handle drawable and removes the listener shared with the thin
            // thumb, leaving touches to the base class.
            fastScroller = null;
            if (touchListener != null) {
                removeOnItemTouchListener(touchListener);
                touchListener = null;
            }
        }
    }

    // 初始化滚动淡出机制
    void ensureFadeHandler(){
        // Created once and bound to the main looper. Message 1 lowers scrollBarAlpha by 20 and
        // reposts itself while it is positive, so 255 reaches 0 after 13 steps.
        if (fadeHandler == null) {
            fadeHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            if (scrollBarAlpha > 0) {
                                scrollBarAlpha -= 20;
                                if (scrollBarAlpha < 0)
                                    scrollBarAlpha = 0;
                                postInvalidate();
                                fadeHandler.sendEmptyMessage(1);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    public void setScrollState(int state) {
        // modeSwitched is set on every call, even when the mode does not change or no adapter is
        // attached; without an adapter currentMode stays as it is.
        modeSwitched = true;
        switch (state) {
            case 0: {
                if (currentMode == 0)
                    break;
                else if (adapter != null) {
                    // Leaving mode 1 stops any running scroll before the adapter changes mode;
                    // then the adapter is notified, the item states fade out and the items are
                    // laid out again.
                    if (isScrolling())
                        stopScroll();
                    adapter.setMode(0);
                    currentMode = 0;
                    adapter.onModeChanged();
                    updateScrollBars(false);
                    refreshLayout();
                }
                break;
            }
            case 1: {
                if (currentMode == 1)
                    break;
                else if (adapter != null) {
                    adapter.setMode(1);
                    currentMode = 1;
                    // Entering mode 1 does not call onModeChanged, and it skips the item update
                    // and relayout while the list has no children.
                    if (getChildCount() > 0) {
                        updateScrollBars(true);
                        refreshLayout();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    void updateScrollBars(boolean show) {
        // Item states are set at once, then startFadeAnimation animates them starting at the next
        // pre-draw.
        updateItemStates(show);
        startFadeAnimation(show);
    }

    // 更新子项状态
    void updateItemStates(boolean show) {
        // Only openable ScrollItemView children are touched, and each reads its checked state from
        // the adapter by its header position, so an adapter must be set. Showing sets both state
        // ids when the item allows it; hiding sets only 100001, and only on items whose edit state
        // is shown.
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof ScrollItemView) {
                    ScrollItemView item = (ScrollItemView) child;
                    if (item.headerState.isOpenable()) {
                        boolean state = adapter.isItemChecked(item.headerState.position);
                        if (show) {
                             if (item.shouldShowEditStates(state)) {
                                item.setEditState(100001, show, state);
                                item.setEditState(100003, show, state);
                            }
                        } else if (item.isEditStateShown())
                            item.setEditState(100001, show,
                                    state);
                    }
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The thin thumb is drawn only while the handle is fully faded, so the two indicators
        // never appear together; decoration is drawn last, above the children and both indicators.
        if (verticalThumbEnabled && fastScrollAlpha == 0)
            drawVerticalThumb(canvas);
        if (isFastScrollerActive())
            drawFastScroller(canvas);
        decoration.draw(canvas);
    }

    /**
     * 绘制右侧垂直滚动条
     *
     * @param canvas 画布
     */
    void drawVerticalThumb(Canvas canvas) {
        // Nothing is drawn when the content fits in the view, which also keeps the divisor below
        // positive.
        if(layoutInfo.contentHeight > getHeight() && verticalThumb != null) {
            // 滚动条高度
            int clientHeight = getHeight() - paddingTop - paddingBottom;
            // Thumb height is the view height scaled by the visible fraction: height 1000, no
            // padding and contentHeight 4000 give 1000 * 1000 / 4000 = 250, raised to
            // scrollBarThumbSize if smaller.
            float scrollerHeight = (float) getHeight() * clientHeight / layoutInfo.contentHeight;
            if (scrollerHeight < scrollBarThumbSize)
                scrollerHeight = scrollBarThumbSize;

            // 滚动条垂直偏移
            int offsetY = (int) (clientHeight - scrollerHeight) * scrollOffset
                    / (layoutInfo.contentHeight - getHeight());

            // 拖动滚动条左边位置
            int left = getWidth() - thumbWidth - thumbInset;
            // The offset moves the thumb along the free track in proportion to scrollOffset: with
            // the numbers above and scrollOffset 1500 it is (1000 - 250) * 1500 / 3000 = 375;
            // paddingTop then shifts the track down.
            offsetY += paddingTop;

            if (verticalThumb != null) {
                verticalThumb.setBounds(left, offsetY, left + thumbWidth,
                        (int) (offsetY + scrollerHeight));
                // Alpha is applied for this draw only and put back to 255 afterwards.
                verticalThumb.setAlpha(scrollBarAlpha);
                verticalThumb.draw(canvas);
                verticalThumb.setAlpha(255);
            }
        }
    }

    void drawFastScroller(Canvas canvas) {
        if (fastScroller != null && fastScrollAlpha > 0) {
            int height = getHeight();
            int scrollerHeight = fastScroller.getIntrinsicHeight();
            // The handle travels over the full view height, with no padding: height 1000, a
            // 100-high handle, contentHeight 4000 and scrollOffset 1500 give 1500 * 900 / 3000 =
            // 450.
            float offsetY = (float) scrollOffset * (height - scrollerHeight)
                    / (float) (layoutInfo.contentHeight - getHeight());

            // The handle is drawn at its intrinsic size against the right edge.
            int left = getWidth() - fastScroller.getIntrinsicWidth();
            fastScroller.setBounds(left, (int) offsetY, left
                    + fastScroller.getIntrinsicWidth(), (int) (offsetY + scrollerHeight));
            fastScroller.setAlpha(fastScrollAlpha);
            fastScroller.draw(canvas);
            fastScroller.setAlpha(255);
        }
    }

    public void fadeFastScroller() {
        // Starts the fastScrollHandler step loop only when there is a visible handle to fade.
        if (isFastScrollerActive() && fastScrollAlpha > 0)
            fastScrollHandler.sendEmptyMessage(1);
    }

    public void setVerticalThumbEnabled(boolean enable){
        // Enabling loads the thumb drawable and makes sure fadeHandler and the shared touch
        // listener exist; disabling drops the drawable and removes the listener shared with fast
        // scrolling.
        verticalThumbEnabled = enable;
        if(enable){
            verticalThumb = ResourceUtil.getDrawable("uifw_theme_scrollbar_vertical_fg_normal");
            ensureFadeHandler();
            if (touchListener == null) {
                touchListener = new ScrollTouchListener();
                addOnItemTouchListener(touchListener);
            }
        } else{
            verticalThumb = null;
            if (touchListener != null) {
                removeOnItemTouchListener(touchListener);
                touchListener = null;
            }
        }
    }

    boolean hitTestFastScroller(float x, float y) {
        // A press counts as on the handle when it lies in the right strip as wide as the handle,
        // strictly between the handle's top and bottom, while either indicator is still visible.
        boolean contains = false;
        if (isFastScrollerActive()) {
            int clientHeight = getHeight() - paddingTop
                    - paddingBottom;
            int scrollHeight = fastScroller.getIntrinsicHeight();
            // With height 1000, no padding, a 100-high handle, contentHeight 4000 and scrollOffset
            // 1500 the top is 1500 * 900 / 3000 = 450, so y strictly between 450 and 550 hits.
            int offsetY = (int) (scrollOffset
                    * (clientHeight - scrollHeight) / (layoutInfo.contentHeight
                    - getHeight()));
            if (x > getWidth() - fastScroller.getIntrinsicWidth()) {
                if (y > offsetY && y < (offsetY + scrollHeight)) {
                    if (fastScrollAlpha > 0 || scrollBarAlpha > 0)
                        contains = true;
                }
            }
        }
        return contains;
    }

    boolean isFastScrollerActive() {
        // The drawing and hit-test code divide by contentHeight - getHeight() only after this
        // check or an equal height test has passed.
        return layoutInfo.contentHeight > getHeight() &&
                fastScrollEnabled && fastScroller != null;
    }

    @Override
    public void onScrollVelocity(int velocity) {
        // Shows the handle during a fast fling only when the current speed is also above the
        // threshold and the handle is not already visible.
        if (fastFling && Math.abs(velocity) > fastScrollThreshold
                && fastScrollAlpha == 0) {
            // 显示快速滚动条
            showFastScroller();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Forwards each scroll step to every registered callback in list order; a null or empty
        // list is skipped.
        if(scrollCallbacks != null && scrollCallbacks.size() != 0) {
            for(ScrollCallback callback : scrollCallbacks)
                callback.onScrolled(dx, dy);
        }
    }

    @Override
    public boolean showScrollBar(){
        // Cancels a running or pending thin-thumb fade and restores full alpha; the method returns
        // false in every case.
        fadeHandler.removeMessages(1);
        if(QBUIAppEngine.sIsDayMode){
            scrollBarAlpha = 255;
        }else{
            scrollBarAlpha = 255;
        }
        return false;
    }

    @Override
    public void fadeScrollBarDelayed() {
        // Starts the 20-per-step fade half a second later; showScrollBar cancels it if called
        // first.
        fadeHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void showFastScroller() {
        if (isFastScrollerActive()) {
            // Cancels a pending hide and any fade in progress before resetting to full alpha, so a
            // handle that is fading comes back at once.
            removeCallbacks(hideFastScrollerTask);
            fastScrollHandler.removeMessages(1);
            fastScrollAlpha = 255;
            invalidate();
        }
    }

    @Override
    public void hideFastScrollerDelayed() {
        // Nothing is scheduled while the handle is invisible; after one second
        // hideFastScrollerTask starts the fade.
        if (fastScrollAlpha > 0)
            postDelayed(hideFastScrollerTask, 1000);
    }

    @Override
    public int getItemHeight(int pos){
        if (adapter != null) {
            // Heights come from the adapter; without one every item reports 0.
            return adapter.getItemHeight(pos);
        }
        return 0;
    }

    @Override
    public int getItemIndex(int scrollY){
        // Index and offset lookups are delegated to layoutHelper, the same helper the handle drag
        // uses to turn a scroll target into a position.
        return layoutHelper.indexOf(scrollY);
    }

    @Override
    public int getItemOffset(int index) {
        return layoutHelper.offsetOf(index);
    }

    @Override
    protected boolean checkHolderStatus(int code, RecyclerView.ViewHolder holder){
        // Status 8654634 is answered from the adapter's deletingPositions by the holder's
        // position; any other code, or no adapter or no deletion list, falls through to the base
        // class.
        if(code == 8654634 && adapter != null && adapter.deletingPositions != null)
            return adapter.deletingPositions.contains(holder.position);
        else
            return super.checkHolderStatus(code, holder);
    }

    @Override
    public void onScrollStateChanged(int oldState, int newState) {
        // Without callbacks nothing is reported. Only the transitions noted below fire anything;
        // for example 1 to 2 fires onScrollStart, while 0 to 2 fires nothing.
        if(scrollCallbacks == null || scrollCallbacks.size() == 0)
            return;

        switch (newState) {
            // 停止：2->0 滚动结束，1->0 拖动结束
            case 0: {
                if (oldState == 2) {
                    for(ScrollCallback callback : scrollCallbacks)
                        callback.onScrollEnd();
                } else if (oldState == 1) {
                    for(ScrollCallback callback : scrollCallbacks)
                        callback.onDragEnd();
                }
                break;
            }
            // 1->2
            case 2: {
                if (oldState == 1) {
                    for(ScrollCallback callback : scrollCallbacks)
                        callback.onScrollStart();
                }
                break;
            }
            // 0->1
            case 1:
                if (oldState == 0) {
                    for(ScrollCallback callback : scrollCallbacks)
                        callback.onDragStart();
                }
                break;
            default:
                break;
        }
    }

    void startFadeAnimation(boolean show){
        // Animates from 0 to 1 over 150 ms with deceleration; each frame passes the value to
        // updateEditState of every openable item for both state ids, and start and end call
        // startEditState and endEditState.
        final ValueAnimator animations = ValueAnimator.ofFloat(0.0F, 1.0F);
        FadeUpdateListener listener = new FadeUpdateListener(this, stateIds, show);
        animations.addUpdateListener(listener);
        FadeAnimatorListener listener1 = new FadeAnimatorListener(this, stateIds, show);
        animations.addListener(listener1);
        animations.setDuration(150);
        animations.setInterpolator(new DecelerateInterpolator());
        // The animator starts at the next pre-draw rather than at once, and the listener removes
        // itself so it starts only once; invalidate makes sure a draw, and so a pre-draw, happens.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw(){
                animations.start();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        invalidate();
    }

    /**
     * Children are looked up again on every frame, so each update reaches the openable items
     * attached at that moment.
     */
    static class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        ScrollRecyclerView scroller;
        int[] states;
        boolean show;

        public FadeUpdateListener(ScrollRecyclerView v, int[] s, boolean isShow){
            scroller = v;
            states = s;
            show = isShow;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation){
            final int number = scroller.getChildCount();
            for(int j = 0; j < number; j++){
                if(scroller.getChildAt(j) instanceof ScrollItemView){
                    ScrollItemView childview = (ScrollItemView)scroller.getChildAt(j);
                    if (childview != null && childview.headerState.isOpenable()){
                        for(int i = 0; i < states.length; i++){
                            childview.updateEditState(
                                   ((Float) animation.getAnimatedValue()).floatValue(), states[i], show);
                        }
                    }
                }
            }
        }
    }

    /**
     * onAnimationCancel does nothing, but ValueAnimator still calls onAnimationEnd after a cancel,
     * so endEditState runs then too.
     */
    static class FadeAnimatorListener implements Animator.AnimatorListener{
        ScrollRecyclerView scroller;
        int[] states;
        boolean show;

        public FadeAnimatorListener(ScrollRecyclerView v, int[] s, boolean isShow){
            scroller = v;
            states = s;
            show = isShow;
        }

        @Override
        public void onAnimationCancel(Animator animation){
        }

        @Override
        public void onAnimationEnd(Animator animation){
            final int number = scroller.getChildCount();
            for(int j = 0; j < number; j++){
                if(scroller.getChildAt(j) instanceof ScrollItemView){
                    ScrollItemView childview = (ScrollItemView)scroller.getChildAt(j);
                    if (childview != null && childview.headerState.isOpenable()){
                        for(int i = 0; i < states.length; i++){
                            childview.endEditState(states[i], show);
                        }
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation){

        }

        @Override
        public void onAnimationStart(Animator animation){
              // startEditState is called for each state id before the first update frame reaches
              // the item.
              final int number = scroller.getChildCount();
              for(int j = 0; j < number; j++){
                  if(scroller.getChildAt(j) instanceof ScrollItemView){
                      ScrollItemView childview = (ScrollItemView)scroller.getChildAt(j);
                      if (childview != null && childview.headerState.isOpenable()){
                          for(int i = 0; i < states.length; i++){
                              childview.startEditState(states[i]);
                          }
                      }
                  }
              }
        }
    }



    /**
     * Empty hook called when onConfigurationChanged sees a new orientation; subclasses can
     * override it.
     */
    protected void onOrientationChanged(){

    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //旋转屏幕
        Configuration cfg  = getContext().getResources().getConfiguration();
        // Compares against the orientation stored in decoration, so the hook runs once per actual
        // orientation change, not on every configuration change.
        if(cfg.orientation != decoration.orientation){
            decoration.orientation = getContext().getResources().getConfiguration().orientation;
            onOrientationChanged();
        }
    }

    public boolean switchToStateOne(){
        // Works only while pagingEnabled is on and the list is in mode 0; the result tells whether
        // the switch was made.
        if(pagingEnabled && currentMode == 0){
            userSwitching = true;
            setScrollState(1);
            return true;
        }
        return false;
    }

    public boolean switchToStateZero() {
        // Works only while pagingEnabled is on and the list is in mode 1; the result tells whether
        // the switch was made.
        if (pagingEnabled && currentMode == 1) {
            userSwitching = true;
            setScrollState(0);
            return true;
        }
        return false;
    }

    /**
     * 滚动条样式
     */
    public static class ScrollBarStyle{
        public int type;        // 类型
        public int size;        // 宽度
        public int offset;      // 偏移
        public String colorKey; // 色温

        public ScrollBarStyle(){
            // Defaults that setStyleEnabled installs when no style was given: type 1, a size from
            // DimenRes, no offset and a theme colour key.
            type = 1;
            size = DimenRes.scrollbarStyleSize;
            offset = 0;
            colorKey = "theme_common_color_d4";
        }

        /**
         * 构造
         * @param t 类型
         * @param color 色温
         * @param s 宽度
         * @param os 偏移
         */
        public ScrollBarStyle(int t, String color, int s, int os){
            type = t;
            colorKey = color;
            size = s;
            offset = os;
        }
    }

    /**
     * ScrollView 子项 ViewHolder
     */
    public static class ScrollViewHolder extends RecyclerView.ViewHolder {
        public int arrangement = 3;
        /** In a grid: 3 for an item that takes one span of a row, other values for a full row. */
        public int topOffset = 3;
        /**
         * Copied from a ScrollItemView in the constructor together with titleView and iconView;
         * they stay null for any other item view.
         */
        public ThemeCheckBox checkBox;
        public View titleView;
        public View iconView;
        public boolean editing;
        public ItemCallback callback;
        /** The item's content while it is a ScrollItemView, and its swipe state. */
        public View contentView;
        public SwipeState helper;

        public float offsetX;
        public float offsetY;

        public ScrollViewHolder(View view, RecyclerView parent){
            super(view, parent);
            if(view instanceof ScrollItemView) {
                ScrollItemView item = (ScrollItemView) view;
                checkBox = item.checkBox;
                titleView = item.titleView;
                iconView = item.iconView;
            }
        }

        @Override
        public void onStatusChanged(int status) {
            // Numeric status codes sent through notifyHolders; the check-box codes do nothing for
            // a holder whose position is Integer.MIN_VALUE.
            if (status == 3546313) {
                if(itemView instanceof ThemeListener)
                    ((ThemeListener) itemView).refreshTheme();
            }
            else if (status == 8654633) {
                if(position != Integer.MIN_VALUE)
                    checkBox.setChecked(true);
            }
            else if(status == 8654634) {
                if(position != Integer.MIN_VALUE)
                    checkBox.setChecked(true);
            }
            else if(status == 5897162) {
                if(position != Integer.MIN_VALUE)
                    checkBox.setChecked(false);
            }
            else if(status == 5897166) {
                // Starts a drag through the owner's ScrollAdapter only for a bound ScrollItemView
                // and only when the owning ScrollRecyclerView has its style enabled.
                if(position != Integer.MIN_VALUE && itemView instanceof ScrollItemView
                        && ((ScrollRecyclerView) ownerRecyclerView).isStyleEnabled())
                    ((ScrollAdapter) ownerRecyclerView.getAdapter()).startDrag(this, position);
            }
            else if(status == 1991102 || status == 1991103) {
                // Both codes only mark the holder as editing, and nothing here clears the flag;
                // any other code goes to callback with the position, or is dropped when no
                // callback is set.
                editing = true;
            }
            else if(callback != null)
                callback.onItemEvent(status, position);
        }

        public void setCallback(ItemCallback cb){
            callback = cb;
        }

        /**
         * These four read from callback, so setCallback must have been called before any of them.
         */
        public boolean isOpenable() {
            return callback.isOpenable();
        }

        public boolean isVisibleFlag(){
            return callback.visibleFlag;
        }

        public boolean isLongClickable(){
            return callback.longClickable;
        }

        public boolean isClickable(){
            return callback.isClickable();
        }
    }
}
