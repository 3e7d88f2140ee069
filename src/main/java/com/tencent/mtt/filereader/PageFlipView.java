/*
 * Stacks child pages and lets the user drag the top one sideways, or vertically when horizontal is
 * false, to reveal the one beneath, then animates it either off the screen or back into place. A
 * gesture passes through onInterceptTouchEvent and checkSwipe, which decide whether to claim it.
 * It then reaches onTouchEvent, which translates the top two children and reports progress, and
 * then settle, which picks the outcome and starts the Scroller. computeScroll steps that animation
 * each frame and, once the scroller stops, calls finishFlip to set final visibility and notify
 * listeners. Fields such as offsetX, progress, flipDirection and reversed carry state between
 * these stages, and PageClipper clips the lower page to its uncovered part.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.AnimationStateManager;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.FlipListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.OverlayContainer;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.OverlayInfo;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewFlipper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.NestedScrollHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are ordered bottom to top: the last child is the page being moved and the one before it
 * is revealed beneath. flipDirection is -1 when idle, 0 while the top page leaves, 1 while it
 * returns to where it started, and 2 while it slides in from the far edge to rest.
 */
public class PageFlipView extends QBViewFlipper implements NestedScrollHelper.ScrollAware {

  /**
   * Shared by every instance; the constructor replaces this default with the platform's scaled
   * touch slop. Drag offsets subtract it, so the page starts moving from zero once a swipe is
   * recognised.
   */
  private static int touchSlop = 30;
  private Scroller scroller;
  private Matrix matrix;
  private Paint paint;
  private Rect bounds;
  private Drawable maskDrawable;
  private VelocityTracker velocityTracker;
  private Drawable bottomShadow;
  private Drawable topShadow;
  /**
   * Registered as the first listener in init, so it updates its clip before any other listener
   * hears of a progress step.
   */
  private PageClipper clipper;
  /**
   * The top two children of the current flip; re-picked from the child list before each drag or
   * animation and cleared by removeAllViews.
   */
  View frontView;
  View underView;
  /**
   * Consulted once per gesture for swipes starting at the right edge; a true answer lets that
   * swipe pull the top page in from the far side (reversed mode).
   */
  public FlipGuard guard;

  private Context context;
  /**
   * Width in pixels of the left and right touch zones where a flip can start when alwaysFlip is
   * set; 30dp from the constructor.
   */
  private int edgeSize = 0;
  private int downX = 0;
  private int downY = 0;
  /**
   * Completion of the current flip from 0 to 100, passed to listeners and used for the mask's
   * alpha.
   */
  private float progress = 0.0F;
  /**
   * Pixels the top page is shifted from its rest position; PageClipper reads it to place its clip.
   */
  int offsetX = 0;
  int offsetY = 0;
  private int startOffset = 0;

  boolean horizontal = true;

  /**
   * Page size comes from the screen, not from this view's measured size, so every offset and
   * threshold is in screen units.
   */
  private int pageHeight = DeviceUtils.getScreenHeight(MiniQbLauncher.appContext);
  private int pageWidth = DeviceUtils.getScreenWidth(MiniQbLauncher.appContext);
  private float shadowRatio = 0.35F;
  /**
   * How far back the lower page sits at the start of a flip: on a 1080-pixel-wide screen this is
   * 378, shrinking to zero as the top page reaches the far edge.
   */
  private int parallaxDistance = (int) (this.pageWidth * this.shadowRatio);
  /**
   * A release short of this fraction of the smaller screen side snaps back unless flung; a longer
   * one completes unless flung back.
   */
  private float flipRatio = 0.5F;
  /**
   * Minimum fraction of the smaller screen side a drag must cover before a fast fling can complete
   * a short flip.
   */
  private float releaseRatio = 0.2F;
  /**
   * Speed a short drag must exceed to count as a fling, compared against tracker velocities in
   * pixels per second.
   */
  private int flingVelocity = ViewUtils.dpToPx(500.0F);
  private int duration = 0;
  /**
   * Set once checkSwipe claims the gesture; computeScroll will not finish a flip while it is set,
   * so the release path clears it before settling.
   */
  private boolean intercepting = false;
  private boolean firstMove = true;
  private boolean hasPending = false;
  private boolean canFlipIn = false;
  private boolean fromTouch = false;

  boolean enabled = true;
  boolean keepLast = true;

  /**
   * When set, the first move that the non-edge path would claim is passed through once; an
   * intercepted release sets it again.
   */
  private boolean needsDelay = true;
  private boolean parallaxOn = false;
  private boolean stackedBelow = false;
  private boolean reportDisabled = false;
  public boolean alwaysFlip = false;
  public boolean locked = false;
  private boolean flipLeft = false;
  private boolean firstCheck = true;
  /**
   * Set when the guard allows a right-edge swipe; the top page then travels in from the far side
   * instead of leaving, which inverts the offset, progress and velocity tests.
   */
  private boolean reversed = false;
  public boolean interceptable = true;

  List<FlipListener> listeners = new ArrayList<>();

  int flipDirection = -1;

  private boolean animating = false;
  private boolean scrolling = false;
  private boolean ready = true;
  public boolean fullscreen = false;
  private boolean finishedEarly = false;
  private boolean showShadows = false;
  public boolean showBottomShadow = false;
  boolean flipAllowed2 = true;
  /**
   * True from the start of an animated flip or a release until the posted reset after finishFlip;
   * while it and enabled are set, a new down press is intercepted.
   */
  public boolean settling = false;

  // 1: reset the view below the top one; 3: finish the pending flip and notify listeners
  Handler flipHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      // The no-argument Handler runs on the looper of the thread that creates this view.
      switch (message.what) {
        case 1:
          if ((PageFlipView.this.underView != null) && (PageFlipView.this.frontView != null)) {
            // The parallax shift is undone before hiding, so the view reappears unshifted next
            // time.
            PageFlipView.this.underView.setTranslationX(0.0F);
            PageFlipView.this.underView.setVisibility(View.GONE);
          }
          break;
        case 3:
          for (FlipListener l : PageFlipView.this.listeners) {
            l.onFlipFinished(PageFlipView.this.flipDirection, true);
          }
          // After listeners hear of the finish, direction 0 advances the flipper, direction 2
          // steps it back, and direction 1 queues message 1 to hide the lower page.
          switch (PageFlipView.this.flipDirection) {
            case 0:
              PageFlipView.this.refreshFlipState();
              break;
            case 1:
              PageFlipView.this.flipHandler.sendEmptyMessage(1);
              break;
            case 2:
              PageFlipView.this.completePreviousFlip();
              break;
            default:
              break;
          }
          PageFlipView.this.flipDirection = -1;
          break;
        default:
          break;
      }
    }
  };

  /**
   * When set, checkSwipe claims the gesture without asking whether a child can scroll; each down,
   * release and cancel clears it.
   */
  private boolean clickLocked = false;
  private boolean flipToNext = true;
  boolean scrollerRunning = false;
  /**
   * Offset the scroller animation starts from: the dragged distance on release, the full width for
   * startNext, zero for startFlip.
   */
  int releaseOffset = 0;
  private boolean pendingReset = true;
  /**
   * Set between finishFlip and the next message-loop pass; dispatchTouchEvent swallows every event
   * meanwhile.
   */
  boolean animationRunning = false;
  boolean hasMoved = false;
  boolean touchStarted = false;
  int moveCount = 0;
  /**
   * Keeps checkSwipe from claiming a gesture; cleared on each down press and set again once a
   * child consumes a later event of a started gesture.
   */
  boolean skipTouch = true;
  /**
   * Width of the mask strip drawn along the moving page edge.
   */
  private int shadowWidth = ViewUtils.dpToPx(12.0F);
  boolean inFlip = false;
  private boolean wasShowing = false;

  /**
   * Sets alwaysFlip, so by default only swipes that begin in an edge zone can flip. init runs
   * before the context field is stored and uses the parameter instead.
   */
  public PageFlipView(Context context) {
    super(context);
    init(context);
    this.context = context;
    this.duration = 300;
    this.edgeSize = ViewUtils.dpToPx(30.0F);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.alwaysFlip = true;

    setBackgroundColor(Color.TRANSPARENT);
  }

  private void init(Context context) {
    this.scroller = new Scroller(context, new DecelerateInterpolator(1));
    this.paint = new Paint();
    this.clipper = new PageClipper();
    addListener(this.clipper);
    clearDrawables();

    this.matrix = new Matrix();
    // If decoding the mask runs out of memory, maskDrawable stays null and dispatchDraw draws no
    // mask.
    try {
      this.maskDrawable = ResourceUtil.getDrawable("viewflipper_mask");
    } catch (OutOfMemoryError e) {
    }
    this.paint.setStyle(Paint.Style.FILL);
    this.bounds = new Rect();
  }

  /**
   * Decides, from the current move's offset from the down point, whether this view takes over the
   * gesture; it both returns the answer and records it in intercepting. A horizontal move must be
   * at least three times its vertical drift: diffX 40 with diffY 15 fails, since 40 < 45.
   */
  private boolean checkSwipe(int diffX, int diffY) {
    boolean allowed = false;
    // A swipe from the right edge runs leftward, so its distance is measured in that direction.
    int swipeX = (this.alwaysFlip && (this.downX > this.pageWidth - this.edgeSize)) ? -diffX : diffX;

    // A disabled flipper drops any earlier claim; when interceptable is false, intercepting keeps
    // whatever value it had.
    if (!this.enabled) {
      this.intercepting = false;
    } else if (this.interceptable) {
      if ((this.horizontal && (swipeX < Math.abs(diffY) * 3)) || (this.animating) || (this.scrolling)
          || (this.skipTouch)) {
        this.intercepting = false;
      } else {
        if (this.horizontal) {
          // Below the touch slop the move is too small to judge, so nothing is claimed yet.
          if (swipeX < touchSlop) {
            this.intercepting = false;
            return false;
          }
        } else if (diffY < touchSlop) {
          this.intercepting = false;
          return false;
        }

        // When hasMoved is set, the first two qualifying moves of a gesture are skipped before a
        // flip is considered; touchStarted resets on each down press.
        if ((this.hasMoved) && (!this.touchStarted)) {
          this.moveCount = 0;
          this.touchStarted = true;
        } else if ((this.hasMoved) && (this.touchStarted) && (this.moveCount < 1)) {
          this.moveCount += 1;
        } else if (this.alwaysFlip) {
          // only swipes starting at the left or right edge flip the page
          if (this.downX < this.edgeSize) {
            // hasPending defers the decision to tryFlip, which claims the gesture only if
            // canFlipIn is set.
            if (this.hasPending) {
              allowed = tryFlip();
            } else if ((!this.stackedBelow) && (isSingleChild())) {
              this.intercepting = false;
            } else {
              this.intercepting = true;
              allowed = true;
            }
          } else if (this.downX > this.pageWidth - this.edgeSize) {
            // The guard is asked only on the first right-edge move of a gesture; its answer stays
            // cached in flipLeft until finishFlip or resetFlipState sets firstCheck again.
            if ((this.guard != null) && (this.firstCheck)) {
              this.firstCheck = false;
              this.flipLeft = this.guard.canFlip();
            }
            if (this.hasPending) {
              allowed = tryFlip();
            } else if (this.flipLeft) {
              this.reversed = true;
              this.intercepting = true;
              allowed = true;
            } else {
              this.intercepting = false;
            }
          } else {
            this.intercepting = false;
          }
        } else if ((!this.stackedBelow) && (isSingleChild())) {
          this.intercepting = false;
        } else if (this.hasPending) {
          allowed = tryFlip();
        } else if (this.needsDelay) {
          this.needsDelay = false;
          this.intercepting = false;
        } else if ((getChildCount() == 2) && (!this.keepLast)) {
          this.intercepting = false;
        } else {
          // The move is left to a child that can still scroll this way at the touch point, unless
          // clickLocked forces the claim.
          if (this.horizontal) {
            if ((!this.clickLocked)
                && NestedScrollHelper.canChildScroll(this, false, false, diffX, this.downX + diffX, this.downY + diffY)) {
              this.intercepting = false;
              return false;
            }
          } else if ((!this.clickLocked)
              && NestedScrollHelper.canChildScroll(this, false, true, diffY, this.downX + diffX, this.downY + diffY)) {
            this.intercepting = false;
            return false;
          }
          this.intercepting = true;
          allowed = true;
        }
      }
    }

    return allowed;
  }

  /**
   * Without these drawables dispatchDraw skips both shadow passes.
   */
  private void clearDrawables() {
    this.bottomShadow = null;
    this.topShadow = null;
  }

  /**
   * Hands off to the parent flipper's showNext; the flip handler calls this after a forward flip.
   */
  public void refreshFlipState() {
    super.showNext();
  }

  public void addListener(FlipListener l) {
    this.listeners.add(l);
  }

  public void updateFlipState(boolean animate) {
    startFlip(animate, true);
  }

  /**
   * Flips the top page off the far edge. Animated, it picks the top pair, marks direction 0 and
   * runs the scroller from 0 to minus the page size, which computeScroll turns into a growing
   * offset. Without animation it jumps straight to finishFlip.
   */
  public void startFlip(boolean animate, final boolean flipToNext) {
    // Only a single child is refused here; with no children getChildAt yields null and the later
    // null checks stop both paths.
    if (getChildCount() - 1 == 0) {
      return;
    }

    if (animate) {
      this.settling = true;
      this.flipToNext = flipToNext;
      for (FlipListener l : this.listeners) {
        l.onFlipAnimationStart(0);
      }

      this.frontView = getChildAt(getChildCount() - 1);
      this.underView = getChildAt(getChildCount() - 2);
      // The clipper attaches itself as the lower page's overlay before the first progress
      // callback.
      this.clipper.setTarget(this.underView);

      if ((this.underView == null) || (this.frontView == null)) {
        return;
      }
      this.underView.setVisibility(View.VISIBLE);
      this.frontView.setVisibility(View.VISIBLE);

      this.flipDirection = 0;
      if (!this.reportDisabled) {
        // Reported to AnimationStateManager unless reporting is turned off; finishFlip or
        // resetFlipState reports the end.
        AnimationStateManager.getInstance().onAnimationStart(null, 5, 2);
      }
      this.scrollerRunning = false;
      this.inFlip = false;
      this.releaseOffset = 0;

      if (this.horizontal) {
        this.scroller.startScroll(0, 0, -this.pageWidth, 0, this.duration);
      } else {
        this.scroller.startScroll(0, 0, 0, -this.pageHeight, this.duration);
      }
      invalidate();
      return;
    }

    this.flipDirection = 0;
    // Without animation, the top pair is made current and finishFlip applies the end state of a
    // forward flip at once.
    if (getChildCount() >= 2) {
      this.underView = getChildAt(getChildCount() - 2);
      this.frontView = super.getChildAt(getChildCount() - 1);
      if (this.underView != null) {
        this.underView.setVisibility(View.VISIBLE);
        this.underView.invalidate();
        finishFlip(false);
      }
    }
  }

  @Override
  public boolean canScrollVertical(int direction) {
    return false;
  }

  public void flipNext() {
    updateFlipState(true);
  }

  public void setFlipEnabled(boolean value) {
    this.enabled = value;
  }

  @Override
  public boolean canScrollHorizontal(int direction) {
    return !this.isSingleChild();
  }

  public void completePreviousFlip() {
    super.showPrevious();
  }

  /**
   * Brings the top page in from the far edge (direction 2). Animated, the scroller runs from minus
   * the page size to 0, so the offset computeScroll applies shrinks to zero while progress rises:
   * on a 1080-wide page, offset 810 gives progress 25.
   */
  public void startNext(boolean animate) {
    if (animate) {
      this.settling = true;
      for (FlipListener l : this.listeners) {
        l.onFlipAnimationStart(2);
      }
      this.underView = getChildAt(getChildCount() - 2);
      this.frontView = getChildAt(getChildCount() - 1);
      if ((this.frontView == null) || (this.underView == null)) {
        return;
      }

      this.clipper.setTarget(this.underView);
      this.underView.setVisibility(View.VISIBLE);
      this.frontView.setVisibility(View.VISIBLE);

      this.flipDirection = 2;
      if (!this.reportDisabled) {
        AnimationStateManager.getInstance().onAnimationStart(null, 5, 2);
      }
      this.scrollerRunning = false;
      this.inFlip = false;
      this.releaseOffset = this.pageWidth;

      if (this.horizontal) {
        this.scroller.startScroll(-this.pageWidth, 0, this.pageWidth, 0, this.duration);
      } else {
        this.scroller.startScroll(0, -this.pageHeight, 0, this.pageHeight, this.duration);
      }
      invalidate();
      return;
    }
    this.flipDirection = 2;
    this.frontView = getChildAt(getChildCount() - 1);
    if (this.frontView != null) {
      this.frontView.setVisibility(View.VISIBLE);
      // Without animation the lower page is re-picked only if one exists, then finishFlip applies
      // direction 2: top page shown in place, lower page hidden.
      if (super.getChildCount() > 1) {
        this.underView = super.getChildAt(getChildCount() - 2);
      }
      finishFlip(animate);
    }
  }

  /**
   * Called by the framework while drawing. Each call steps the scroller, moves the top page by the
   * absolute scroller position and the lower page by the parallax amount, reports progress and
   * requests another frame. Once the scroller stops, a settling flip that no gesture holds is
   * finished here.
   */
  public void computeScroll() {
    System.currentTimeMillis();
    if (this.scroller.computeScrollOffset()) {
      if (this.horizontal) {
        // Every flip runs the scroller at or below zero, so the absolute value is the page offset.
        int offset = Math.abs(this.scroller.getCurrX());
        this.offsetX = offset;
        this.progress = Math.abs(offset * 100.0F / this.pageWidth);
        // For direction 2 and reversed flips the page moves toward rest, so progress counts from
        // the far edge: offset 270 on a 1080-wide page gives 75.
        if ((this.flipDirection == 2) || (this.reversed)) {
          this.progress = Math.abs((this.pageWidth - offset) * 100.0F / this.pageWidth);
        }

      } else {
        int offset = Math.abs(this.scroller.getCurrY());
        this.offsetY = offset;
        this.progress = Math.abs(offset * 100.0F / this.pageHeight);
        if ((this.flipDirection == 2) || (this.reversed)) {
          this.progress = Math.abs((this.pageHeight - offset) * 100.0F / this.pageHeight);
        }
      }

      if (this.frontView != null) {
        if (this.horizontal) {
          this.frontView.setTranslationX(this.offsetX);
        } else {
          this.frontView.setTranslationY(this.offsetY);
        }
      }

      // Both branches apply the same parallax: the lower page starts shifted back by
      // parallaxDistance and moves at shadowRatio of the top page's speed. Offset 540 on a
      // 1080-wide screen gives -(378 - 189) = -189, and a full width gives 0.
      if (this.stackedBelow) {
        if (this.underView != null) {
          if (this.horizontal) {
            this.underView.setTranslationX(-(int) (this.parallaxDistance - this.offsetX * this.shadowRatio));
          } else {
            int verticalParallax = (int) (this.pageHeight * this.shadowRatio);
            this.underView.setTranslationY(-(int) (verticalParallax - this.offsetY * this.shadowRatio));
          }
        }
      }else if (this.underView != null) {
        if (this.horizontal) {
          this.underView.setTranslationX(-(int) (this.parallaxDistance - this.offsetX * this.shadowRatio));
        } else {
          int verticalParallax = (int) (this.pageHeight * this.shadowRatio);
          this.underView.setTranslationY(-(int) (verticalParallax - this.offsetY * this.shadowRatio));
        }
      }

      for (FlipListener l : this.listeners) {
        l.onFlipProgress(this.progress, this.flipDirection);
      }
      this.scrollerRunning = true;
      invalidate();

      ViewParent p = getParent();
      if (p != null) {
        ((ViewGroup) p).invalidate();
      }
    } else {
      this.scrollerRunning = false;
      this.inFlip = false;
      // Only a settling flip that no new gesture has claimed is finished; animationRunning stops a
      // second finish from running before the posted reset clears settling.
      if ((!this.intercepting) && (this.settling) && (!this.animationRunning)) {
        this.offsetY = 0;
        this.offsetX = 0;
        finishFlip(true);
        if (this.finishedEarly) {
          this.settling = false;
          this.animationRunning = false;
        } else {
          this.animationRunning = true;
          post(new Runnable() {
            public void run() {
              PageFlipView.this.settling = false;
              PageFlipView.this.animationRunning = false;
            }
          });
        }
      }
    }
  }

  /**
   * Runs the animated startNext, sliding the top page in from the far edge (direction 2).
   */
  public void flipPrevious() {
    startNext(true);
  }

  /**
   * Draws the children, then a fading mask strip just behind the moving edge of the top page, then
   * the optional top and bottom shadows. Exceptions from drawing children are swallowed, so the
   * overlays are still drawn.
   */
  protected void dispatchDraw(Canvas canvas) {
    try {
      super.dispatchDraw(canvas);
    } catch (Exception e) {
    }
    if (this.maskDrawable != null) {
      // While the page leaves or is dragged, the mask fades as progress rises: progress 25 gives
      // alpha (100 - 25) * 128 / 100 = 96, so it is darkest at the start.
      if (((this.flipDirection == 0) || (this.flipDirection == 1)) && (!this.reversed)) {
        if (getChildCount() == 2) {
          if (!this.keepLast) {
            return;
          }
        }
        int newAlpha = (int) ((100.0F - this.progress) * 128.0F / 100.0F);
        this.maskDrawable.setAlpha(newAlpha);
        if (this.horizontal) {
          // The strip is shadowWidth wide and ends at the top page's left edge, so it falls on the
          // uncovered part of the lower page.
          this.maskDrawable.setBounds(this.offsetX - this.shadowWidth, 0, this.offsetX, getHeight());
        } else {
          this.maskDrawable.setBounds(getWidth() - this.shadowWidth, 0, getWidth(), this.offsetY);
        }
        this.maskDrawable.draw(canvas);
      } else if ((this.flipDirection == 2) || (this.reversed)) {
        this.maskDrawable.setAlpha((int) (this.progress * 128.0F / 100.0F));
        if (this.horizontal) {
          this.maskDrawable.setBounds(this.offsetX - this.shadowWidth, 0, this.offsetX, getHeight());
        } else {
          this.maskDrawable.setBounds(getWidth() - this.shadowWidth, 0, getWidth(), this.offsetY);
        }
        this.maskDrawable.draw(canvas);
      }
    }
    if ((this.bottomShadow != null) && (!this.wasShowing) && (this.showShadows) && (this.showBottomShadow)) {
      // The canvas is shifted by the scroll position so the shadows stay fixed to the visible
      // area.
      int scrollX = getScrollX();
      canvas.save();
      canvas.translate(scrollX, 0.0F);
      this.bottomShadow.setBounds(0, getHeight() - this.bottomShadow.getIntrinsicHeight(), getWidth(), getHeight());
      this.bottomShadow.draw(canvas);
      canvas.restore();
    }
    if ((this.topShadow != null) && (!this.wasShowing) && (this.showShadows)) {
      int scrollX = getScrollX();
      canvas.save();
      canvas.translate(scrollX, 0.0F);
      this.topShadow.setBounds(0, 0, getWidth(), this.topShadow.getIntrinsicHeight());
      this.topShadow.draw(canvas);
      canvas.restore();
    }
  }

  /**
   * While animationRunning is set, every event is consumed without reaching children or this
   * view's handlers. Otherwise, once a child consumes a non-down event after touchStarted,
   * skipTouch keeps checkSwipe from claiming the rest of that gesture.
   */
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (!this.animationRunning) {
      boolean used = super.dispatchTouchEvent(event);
      if ((used) && (event.getAction() != 0) && (this.touchStarted)) {
        this.skipTouch = true;
      }
      return used;
    }
    return true;
  }

  public View getTopView() {
    return this.frontView;
  }

  /**
   * Re-picks the top pair and clears the per-gesture flags without animating or notifying
   * listeners, then reports the end to AnimationStateManager.
   */
  public void resetFlipState() {
    this.frontView = getChildAt(getChildCount() - 1);
    if (super.getChildCount() > 1) {
      this.underView = super.getChildAt(getChildCount() - 2);
    }
    this.flipDirection = -1;
    this.reversed = false;
    this.wasShowing = false;
    this.firstCheck = true;
    this.flipLeft = false;
    if (!this.reportDisabled) {
      AnimationStateManager.getInstance().onAnimationEnd(null, 5, 2);
    }
  }

  public void release() {
    this.context = null;
  }

  /**
   * Stops a running flip and drops the pending flip messages.
   */
  private void cleanUp() {
    this.scroller.forceFinished(true);
    this.flipHandler.removeCallbacksAndMessages(null);
  }

  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  /**
   * An IllegalArgumentException from the parent's detach is answered by cleanUp; any other
   * exception is ignored.
   */
  protected void onDetachedFromWindow() {
    try {
      super.onDetachedFromWindow();
    } catch (IllegalArgumentException e) {
      cleanUp();
    } catch (Exception e) {
    }
  }

  /**
   * Action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel. A down press
   * during a settling animation is claimed at once, and moves are judged by checkSwipe.
   */
  public boolean onInterceptTouchEvent(MotionEvent event) {
    int diffX;
    int diffY;
    switch (event.getAction()) {
      case 0:
        // Each new press clears the per-gesture flags and records the point that move offsets are
        // measured from.
        this.touchStarted = false;
        this.clickLocked = false;
        this.skipTouch = false;
        this.downX = (int) event.getX();
        this.downY = (int) event.getY();
        if ((this.settling) && (this.enabled)) {
          return true;
        }
        break;
      case 2:
        diffX = (int) event.getX() - this.downX;
        diffY = (int) event.getY() - this.downY;
        return checkSwipe(diffX, diffY);
      case 1:
        if (this.intercepting) {
          // Arms needsDelay so the next gesture's first qualifying move is not claimed.
          this.needsDelay = true;
          return true;
        }
        break;
      case 3:
        this.clickLocked = false;
        if (this.intercepting) {
          return true;
        }
        break;
    }

    return false;
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Handles a gesture this view has claimed: moves drive the two top pages and report progress,
   * and release or cancel hands the dragged distance to settle. Velocity samples collect in a
   * tracker obtained lazily here and recycled by settle.
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (this.velocityTracker == null) {
      this.velocityTracker = VelocityTracker.obtain();
    }
    this.velocityTracker.addMovement(event);

    switch (event.getAction()) {
      case 0:
        this.clickLocked = false;
        // The press is refused only when alwaysFlip and settling are both set and either flipping
        // is disabled or flipToNext is set; any other press is taken so later moves arrive here.
        if (((this.settling) && (this.enabled) && (!this.flipToNext)) || (!this.alwaysFlip) || (!this.settling)) {
          return true;
        }
        return false;
      case 1:
      case 3:
        this.clickLocked = false;

        int dist = 0;
        if (this.horizontal) {
          // Subtracting the slop matches the offset the page was last drawn at during moves. In
          // reversed mode the distance is how far the finger travelled, either way. Either result
          // is capped at one page size.
          dist = (int) event.getX() - this.downX + this.startOffset - touchSlop;
          if (this.reversed) {
            dist = this.startOffset == 0 ? Math.abs((int) event.getX() - this.downX) : Math
                .abs(-((int) event.getX() - this.downX) + (this.pageWidth - this.startOffset));
          }
          if (dist > this.pageWidth) {
            dist = this.pageWidth;
          }
        } else {
          dist = (int) event.getY() - this.downY + this.startOffset - touchSlop;
          if (this.reversed) {
            dist = this.startOffset == 0 ? Math.abs((int) event.getY() - this.downY) : Math
                .abs(-((int) event.getY() - this.downY) + (this.pageHeight - this.startOffset));
          }

          if (dist > this.pageHeight) {
            dist = this.pageHeight;
          }
        }

        this.startOffset = 0;
        this.firstMove = true;
        // Only a claimed gesture settles; intercepting is cleared first because computeScroll will
        // not finish a flip while it is set.
        if (this.intercepting) {
          if (!showAdjacentViews()) {
            return false;
          }

          // With two children and keepLast off, the page is not settled and intercepting stays
          // set.
          if ((getChildCount() == 2) && (!this.keepLast)) {
            return true;
          }

          this.intercepting = false;
          settle(dist);
        }
        return true;

      case 2:
        int diffX = (int) event.getX() - this.downX;
        int diffY = (int) event.getY() - this.downY;
        // An unclaimed move goes to checkSwipe unless a flip is settling or in direction 2; a
        // false answer leaves the event unhandled.
        if ((!this.intercepting) && (!this.settling) && (this.flipDirection != 2) && (!checkSwipe(diffX, diffY))) {
          return false;
        }
        // Example, horizontal: down at x 100, now at 420, slop 24 and startOffset 0 give offsetX
        // 296. Reversed mode uses the raw travel, |diffX|.
        this.offsetX = (this.startOffset + diffX - touchSlop);
        this.offsetY = (this.startOffset + diffY - touchSlop);
        if (this.reversed) {
          if (this.startOffset == 0) {
            this.offsetX = Math.abs(diffX);
            this.offsetY = Math.abs(diffY);
          } else {
            this.offsetX = Math.abs(-diffX + (this.pageWidth - this.startOffset));
            this.offsetY = Math.abs(-diffY + (this.pageHeight - this.startOffset));
          }
        }

        // Negative offsets (drags backward) clamp to zero, and the axis not in use is forced to
        // zero.
        if ((this.offsetX < 0) || (!this.horizontal)) {
          this.offsetX = 0;
        }
        if ((this.offsetY < 0) || (this.horizontal)) {
          this.offsetY = 0;
        }
        if (this.intercepting) {
          if (!showAdjacentViews()) {
            return false;
          }
          // The first claimed move of a gesture reports the drag start and the animation start
          // once; a release sets firstMove again.
          if ((!isSingleChild()) && (this.firstMove)) {
            this.firstMove = false;
            if (!this.reportDisabled) {
              AnimationStateManager.getInstance().onAnimationStart(null, 5, 2);
            }
            for (FlipListener l : this.listeners) {
              l.onDragStart();
            }
          }
          int absX = Math.abs(this.offsetX);
          int absY = Math.abs(this.offsetY);
          if (this.horizontal) {
            // Integer division: absX 540 on a 1080 page gives progress 50.
            this.progress = Math.abs(absX * 100 / this.pageWidth);
            this.flipDirection = 1;
          } else {
            this.progress = Math.abs(absY * 100 / this.pageHeight);
            this.flipDirection = 1;
          }
          if (this.progress > 100.0F) {
            if (this.horizontal) {
              this.offsetX = this.pageWidth;
            } else {
              this.offsetY = this.pageHeight;
            }
            this.progress = 100.0F;
          } else if (this.progress < 0.0F) {
            this.progress = 0.0F;
          }

          // In stacked mode the pages move only when more than two children exist.
          if (this.stackedBelow) {
            if (getChildCount() > 2) {
              if (this.horizontal) {
                this.frontView.setTranslationX(this.offsetX);
                this.underView.setTranslationX(-(int) (this.parallaxDistance - this.offsetX * this.shadowRatio));
              } else {
                this.frontView.setTranslationY(this.offsetY);
                int verticalParallax = (int) (this.pageHeight * this.shadowRatio);
                this.underView.setTranslationY(-(int) (verticalParallax - this.offsetY * this.shadowRatio));
              }
              this.clipper.setTarget(this.underView);
              invalidate();
              for (FlipListener l : this.listeners) {
                l.onFlipProgress(this.progress, this.flipDirection);
              }
            }
          } else {
            // A reversed drag brings the page in from the far edge, so the drawn offset is the
            // page size minus the travel; progress above was taken from the travel itself.
            if (this.reversed) {
              if (this.horizontal) {
                this.offsetX = (this.pageWidth - this.offsetX);
              } else {
                this.offsetY = (this.pageHeight - this.offsetY);
              }
            }
            if ((!this.keepLast) && (getChildCount() == 2)) {
              return true;
            }

            if (this.horizontal) {
              this.frontView.setTranslationX(this.offsetX);
              this.underView.setTranslationX(-(int) (this.parallaxDistance - this.offsetX * this.shadowRatio));
            } else {
              this.frontView.setTranslationY(this.offsetY);
              int verticalParallax = (int) (this.pageHeight * this.shadowRatio);
              this.underView.setTranslationY(-(int) (verticalParallax - this.offsetY * this.shadowRatio));
            }
            this.clipper.setTarget(this.underView);
            invalidate();
            for (FlipListener l : this.listeners) {
              l.onFlipProgress(this.progress, this.flipDirection);
            }
          }
        }
        break;

      default:
        break;
    }

    return true;
  }

  /**
   * Applies the end state for flipDirection through updateVisibility and tells listeners, which
   * detaches the clipper. It then clears direction, reversed and the guard cache so the next
   * gesture starts fresh.
   */
  private void finishFlip(boolean animate) {
    updateVisibility();
    switch (this.flipDirection) {
      case 0:
        // After a forward flip the pair shifts down by one; with only two children the new lower
        // page is null, since getChildAt returns null out of range.
        this.frontView = getChildAt(getChildCount() - 2);
        this.underView = getChildAt(getChildCount() - 3);
    }
    for (FlipListener l : this.listeners) {
      l.onFlipFinished(this.flipDirection, animate);
    }
    this.flipToNext = true;

    this.flipDirection = -1;
    this.reversed = false;
    this.wasShowing = false;
    this.firstCheck = true;
    this.flipLeft = false;
    if (!this.reportDisabled) {
      AnimationStateManager.getInstance().onAnimationEnd(null, 5, 2);
    }
  }

  /**
   * A short release still completes when it covered more than releaseRatio of the smaller screen
   * side and the finger moved faster than flingVelocity the flip's way; on a 1080x1920 screen that
   * needs over 216 pixels. Reversed flips move toward smaller x, so they need velocity below
   * -flingVelocity.
   */
  private boolean isFlingFast(int dist) {
    VelocityTracker vt = this.velocityTracker;
    vt.computeCurrentVelocity(1000);
    int velocity = (int) (this.horizontal ? vt.getXVelocity() : vt.getYVelocity());
    int min = Math.min(this.pageWidth, this.pageHeight);
    if (this.reversed) {
      if ((dist > min * this.releaseRatio) && (velocity < -this.flingVelocity)) {
        return true;
      }
    } else if ((dist > min * this.releaseRatio) && (velocity > this.flingVelocity)) {
      return true;
    }

    return false;
  }

  /**
   * A long release is undone only if the final velocity points back against the flip by more than
   * 20 pixels per second; reversed flips invert the sign.
   */
  private boolean isFlingBack() {
    VelocityTracker vt = this.velocityTracker;
    vt.computeCurrentVelocity(1000);
    int velocity = (int) (this.horizontal ? vt.getXVelocity() : vt.getYVelocity());
    if (this.reversed) {
      if (velocity > 20) {
        return true;
      }
    } else if (velocity < -20) {
      return true;
    }

    return false;
  }

  private boolean isSingleChild() {
    return getChildCount() == 1;
  }

  /**
   * Chooses how a released drag ends and starts the scroller from the current offset. Up to half
   * the smaller screen side the page returns (direction 1) unless flung forward; beyond that it
   * completes (0, or 2 when reversed) unless flung back. Scroller coordinates are the negated
   * offset, as computeScroll expects.
   */
  private void settle(int dragged) {
    int size = 0;
    if (this.horizontal) {
      size = this.pageWidth;
    } else {
      size = this.pageHeight;
    }

    this.scrollerRunning = false;
    this.settling = true;
    // No forward travel leaves nothing to animate, so the pages are restored for the current
    // direction and listeners hear of a return at once.
    if (dragged <= 0) {
      updateVisibility();
      for (FlipListener l : this.listeners) {
        l.onFlipFinished(1, true);
      }
    } else if (dragged <= (int) (this.flipRatio * Math.min(this.pageWidth, this.pageHeight))) {
      this.releaseOffset = dragged;
      if (isFlingFast(dragged)) {
        this.inFlip = true;
        for (FlipListener l : this.listeners) {
          l.onFlipAnimationStart(0);
        }

        this.flipDirection = 0;

        if (reversed) {
          flipDirection = 2;
          if (this.horizontal) {
            // In reversed mode the scroller runs on negative x from -(size - dragged) toward 0.
            // computeScroll takes the absolute value, so the front page moves back over the
            // screen.
            this.scroller.startScroll(-(size - dragged), 0, size - dragged, 0, this.duration);
          } else {
            this.scroller.startScroll(0, -(size - dragged), 0, size - dragged, this.duration);
          }
        } else {
          if (this.horizontal) {
            // This scrolls from -dragged to -size, so the absolute offset grows from dragged to the full page
            // size and the top page leaves the screen.
            this.scroller.startScroll(-dragged, 0, -(size - dragged), 0, this.duration);
          } else {
            this.scroller.startScroll(0, -dragged, 0, -(size - dragged), this.duration);
          }
        }
        invalidate();
      } else {
        for (FlipListener l : this.listeners) {
          l.onFlipAnimationStart(1);
        }
        this.flipDirection = 1;

        // A reversed page that returns goes back to the far edge: from -(size - dragged) by
        // -dragged to -size.
        if (reversed) {
          if (this.horizontal) {
            this.scroller.startScroll(-(size - dragged), 0, -dragged, 0, this.duration);
          } else {
            this.scroller.startScroll(0, -(size - dragged), 0, -dragged, this.duration);
          }
        } else {
          // Dragged 300 runs the scroller from -300 to 0, putting the page back at rest.
          if (this.horizontal) {
            this.scroller.startScroll(-dragged, 0, dragged, 0, this.duration);
          } else {
            this.scroller.startScroll(0, -dragged, 0, dragged, this.duration);
          }
        }
        invalidate();
      }
    } else {
      this.releaseOffset = dragged;
      if (isFlingBack()) {
        this.inFlip = true;
        for (FlipListener l : this.listeners) {
          l.onFlipAnimationStart(1);
        }
        this.flipDirection = 1;

        if (reversed) {
          if (this.horizontal) {
            this.scroller.startScroll(-(size - dragged), 0, -dragged, 0, this.duration);
          } else {
            this.scroller.startScroll(0, -(size - dragged), 0, -dragged, this.duration);
          }
        } else {
          if (this.horizontal) {
            this.scroller.startScroll(-dragged, 0, dragged, 0, this.duration);
          } else {
            this.scroller.startScroll(0, -dragged, 0, dragged, this.duration);
          }
        }
        invalidate();
      } else {
        for (FlipListener l : this.listeners) {
          l.onFlipAnimationStart(0);
        }
        this.flipDirection = 0;

        if (this.reversed) {
          this.flipDirection = 2;
          if (this.horizontal) {
            this.scroller.startScroll(-(size - dragged), 0, size - dragged, 0, this.duration);
          } else {
            this.scroller.startScroll(0, -(size - dragged), 0, size - dragged, this.duration);
          }
        } else if (this.horizontal) {
          this.scroller.startScroll(-dragged, 0, -(size - dragged), 0, this.duration);
        } else {
          this.scroller.startScroll(0, -dragged, 0, -(size - dragged), this.duration);
        }

        invalidate();
      }

    }

    // The tracker is freed after each release; onTouchEvent obtains a new one on the next event.
    if (this.velocityTracker != null) {
      this.velocityTracker.recycle();
      this.velocityTracker = null;
    }
  }

  /**
   * Makes the top two children current and visible; false when fewer than two exist, since
   * getChildAt returns null out of range.
   */
  private boolean showAdjacentViews() {
    this.frontView = getChildAt(getChildCount() - 1);
    this.underView = getChildAt(getChildCount() - 2);
    if ((this.frontView == null) || (this.underView == null)) {
      return false;
    }
    this.frontView.setVisibility(View.VISIBLE);
    this.underView.setVisibility(View.VISIBLE);

    return true;
  }

  /**
   * Claims the gesture only when canFlipIn is set, recording the answer in intercepting.
   */
  private boolean tryFlip() {
    if (this.canFlipIn) {
      this.intercepting = true;
      return true;
    }
    this.intercepting = false;
    return false;
  }

  /**
   * Puts the top pair in their end state for flipDirection: the page left on screen is shown with
   * its translation cleared and the other is hidden. Normally direction 0 hides the top page and 1
   * or 2 keep it; in reversed mode 2 keeps it and 0 or 1 hide it, because there the top page
   * starts off screen.
   */
  private void updateVisibility() {
    if (this.reversed) {
      if ((this.underView != null) && (this.frontView != null)) {
        if (this.flipDirection == 2) {
          this.underView.setVisibility(View.GONE);
          if (this.horizontal) {
            this.underView.setTranslationX(0.0F);
          } else {
            this.underView.setTranslationY(0.0F);
          }
          this.frontView.setVisibility(View.VISIBLE);
          if (this.horizontal) {
            this.frontView.setTranslationX(0.0F);
          } else {
            this.frontView.setTranslationY(0.0F);
          }
        } else if ((this.flipDirection == 0) || (this.flipDirection == 1)) {
          if (this.horizontal) {
            this.underView.setTranslationX(0.0F);
          } else {
            this.underView.setTranslationY(0.0F);
          }
          this.underView.setVisibility(View.VISIBLE);
          this.frontView.setVisibility(View.GONE);
        }
      }
    } else if ((this.underView != null) && (this.frontView != null)) {
      if ((this.flipDirection == 2) || (this.flipDirection == 1)) {
        this.underView.setVisibility(View.GONE);
        if (this.horizontal) {
          this.underView.setTranslationX(0.0F);
        } else {
          this.underView.setTranslationY(0.0F);
        }
        this.frontView.setVisibility(View.VISIBLE);
        if (this.horizontal) {
          this.frontView.setTranslationX(0.0F);
        } else {
          this.frontView.setTranslationY(0.0F);
        }
      } else if (this.flipDirection == 0) {
        if (this.horizontal) {
          this.underView.setTranslationX(0.0F);
        } else {
          this.underView.setTranslationY(0.0F);
        }
        this.underView.setVisibility(View.VISIBLE);
        this.frontView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Also forgets the top pair so no removed child is translated later.
   */
  public void removeAllViews() {
    super.removeAllViews();
    this.underView = null;
    this.frontView = null;
  }

  public void requestLayout() {
    super.requestLayout();
  }

  /**
   * Listener that installs itself as the lower page's overlay and clips that page's background to
   * the strip the top page no longer covers; it detaches whenever a flip finishes.
   */
  public class PageClipper implements OverlayInfo, FlipListener {

    private View target;
    private int clipOffset;

    /**
     * Hands the overlay to the view through whichever setter its container type offers; more than
     * one may apply to a single view, and null detaches.
     */
    private void attachListener(View view, OverlayInfo info) {
      if (view == null) {
        return;
      }

      if ((view instanceof QBFrameLayout)) {
        ((QBFrameLayout) view).setStyleProvider(info);
      }
      if ((view instanceof QBLinearLayout)) {
        ((QBLinearLayout) view).onWebViewCreated(info);
      }
      if ((view instanceof QBRelativeLayout)) {
        ((QBRelativeLayout) view).setPainter(info);
      }
      if ((view instanceof OverlayContainer)) {
        ((OverlayContainer) view).setOverlay(info);
      }
      if ((view instanceof SkinnableView)) {
        ((SkinnableView) view).setOverlay(info);
      }
    }

    private void reset() {
      this.clipOffset = 0;
      this.target = null;
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onFlipProgress(float progress, int direction) {
      if (this.target != null) {
        if (PageFlipView.this.horizontal) {
          // clipOffset is the top page's edge in the target's own coordinates: offsetX 540 with
          // target translation -189 gives 729.
          this.clipOffset = (int) (-this.target.getTranslationX() + PageFlipView.this.offsetX);
        } else {
          this.clipOffset = (int) (-this.target.getTranslationY() + PageFlipView.this.offsetY);
        }
        this.target.invalidate();
      }
    }

    @Override
    public void onFlipAnimationStart(int direction) {
    }

    /**
     * Every finish, in any direction, detaches and forgets the target.
     */
    @Override
    public void onFlipFinished(int direction, boolean notify) {
      attachListener(this.target, null);
      reset();
    }

    // keeps only the part of the target not covered by the page above it
    @Override
    public void drawBackground(Canvas canvas) {
      if (this.target != null) {
        if (PageFlipView.this.horizontal) {
          canvas.clipRect(0, 0, this.clipOffset, this.target.getHeight());
        } else {
          canvas.clipRect(0, 0, this.target.getWidth(), this.clipOffset);
        }
      }
    }

    @Override
    public void drawForeground(Canvas canvas) {
    }

    /**
     * A null target is stored but not attached.
     */
    public void setTarget(View target) {
      this.target = target;
      if (target != null) {
        attachListener(target, this);
      }
    }
  }

  /**
   * Answers whether a right-edge swipe may start a reversed flip.
   */
  public static abstract interface FlipGuard {
    public abstract boolean canFlip();
  }
}
