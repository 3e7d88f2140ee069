/*
 * Extends ViewAnimator to advance to the next child on a timer. Flipping runs only while three
 * flags are all true: a start was requested, the window is visible, and flipping is allowed.
 * updateFlipState compares that result with the current flipping flag and either posts or removes
 * the delayed handler message. Each handled message shows the next child and posts itself again,
 * so the loop continues until the message is removed. Focus requests are refused while the
 * displayed child is being switched.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;
import android.widget.ViewAnimator;

@RemoteViews.RemoteView
public class QBViewFlipper
        extends ViewAnimator {

    /**
     * A Handler created with no Looper binds to the thread that constructs the view.
     */
    private final Handler flipHandler;
    private final int flipMessage = 1;

    /**
     * Delay between flips in milliseconds; 3000 is three seconds.
     */
    private int flipInterval = 3000;
    /**
     * When true, attaching to a window calls startFlipping.
     */
    private boolean autoStart = false;
    private boolean flipping = false;
    private boolean flipRequested = false;
    private boolean windowVisible = false;
    /**
     * Third condition in updateFlipState, alongside the requested and visible flags.
     */
    private boolean flipAllowed = true;

    public QBViewFlipper(Context context) {
        super(context);
        flipHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Checking flipping means a message already being handled after a stop does not
                // advance or post again.
                if (message.what == flipMessage && flipping) {
                    showNext();
                    sendMessageDelayed(obtainMessage(flipMessage), flipInterval);
                }
            }
        };
    }

    public QBViewFlipper(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        flipHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                if (message.what == flipMessage && flipping) {
                    showNext();
                    sendMessageDelayed(obtainMessage(flipMessage), flipInterval);
                }
            }
        };
    }

    private void refreshFlipState() {
        updateFlipState(true);
    }

    private void updateFlipState(boolean flag) {
        // For example, if flipping was requested but the window is hidden, the result is false,
        // and any running loop has its pending messages removed.
        boolean flipRequest = windowVisible && flipRequested && flipAllowed ? true : false;
        if (flipRequest != flipping) {
            if (flipRequest) {
                // Re-shows the current child with focus blocked, then schedules the first flip one
                // interval later.
                setDisplayedChild(getDisplayedChild());
                Message message = flipHandler.obtainMessage(flipMessage);
                flipHandler.sendMessageDelayed(message, flipInterval);
            } else {
                flipHandler.removeMessages(flipMessage);
            }
            // The flag changes only on a transition, so repeated startFlipping calls never post a
            // second message.
            flipping = flipRequest;
        }
    }

    /**
     * True only for the duration of setDisplayedChild, where requestFocus uses it.
     */
    private boolean suppressFocus = false;
    @Override
    public void setDisplayedChild(int i) {
        suppressFocus = true;
        super.setDisplayedChild(i);
        suppressFocus = false;
    }

    public void startFlipping() {
        flipRequested = true;
        refreshFlipState();
    }

    public void stopFlipping() {
        flipRequested = false;
        refreshFlipState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Attaching does not set the visible flag; only onWindowVisibilityChanged does, so after a
        // detach the loop stays stopped until the window becomes visible again.
        windowVisible = false;
        refreshFlipState();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityevent) {
        super.onInitializeAccessibilityEvent(accessibilityevent);
        // Accessibility services see this class name instead of the superclass name.
        accessibilityevent.setClassName(QBViewFlipper.class.getName());
    }

    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityNodeInfo(
            AccessibilityNodeInfo accessibilitynodeinfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilitynodeinfo);
        // The node-info setClassName call is made only on SDK 14 and above.
        if (Build.VERSION.SDK_INT >= 14) {
            accessibilitynodeinfo.setClassName(QBViewFlipper.class.getName());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int i) {
        super.onWindowVisibilityChanged(i);
        // Any visibility other than VISIBLE counts as hidden and stops the loop.
        windowVisible = i == View.VISIBLE;
        updateFlipState(false);
    }

    @Override
    public boolean requestFocus(int direction, Rect rect) {
        // Returns false without asking the superclass while a child switch is in progress.
        return (!suppressFocus) ? super.requestFocus(direction, rect) : false;
    }

}
