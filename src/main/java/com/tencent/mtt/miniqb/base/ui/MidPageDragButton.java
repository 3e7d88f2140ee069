/*
 * A draggable button that switches the mid page between fullscreen and chrome on tap. Its drag
 * bounds start as the screen size less 26 dp of height, and resize replaces them and re-places the
 * button. Positions passed through moveTo are stored in memory by savePosition, and
 * restorePosition moves back to the stored point or, if none, to the bottom-right corner.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class MidPageDragButton extends DraggableImageView {
    private MidPageView midPage = null;
    private Context context = null;
    /**
     * -1 means no position saved yet; restorePosition then falls back to the bottom-right corner.
     */
    private int savedX = -1;
    private int savedY = -1;

    /**
     * Intrinsic size of the background drawable set by the superclass constructor, used instead of
     * getWidth and getHeight, which stay zero until the view is laid out.
     */
    private int width;
    private int height;

    public MidPageDragButton(Context context, MidPageView mp) {
        super(context);

        midPage = mp;
        this.context = context;
        width = getBackground().getIntrinsicWidth();
        height = getBackground().getIntrinsicHeight();

        Configuration config;
        if (this.context != null) {
            config = this.context.getResources().getConfiguration();

            // In portrait the bounds are the screen width by screen height less 26 dp; in any
            // other orientation the width and height results are passed swapped.
            if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT)
                setBounds(
                        0,
                        0,
                        DeviceUtils.getScreenWidth(context),
                        DeviceUtils.getScreenHeight(context)
                                - ViewUtils.dpToPx(26));
            else
                setBounds(
                        0,
                        0,
                        DeviceUtils.getScreenHeight(context),
                        DeviceUtils.getScreenWidth(context)
                                - ViewUtils.dpToPx(26));
        } else {
            // Fallback bounds of 200 by 200 when no context is held.
            setBounds(0, 0, 200, 200);
        }

        // Runs while the view is still unlaid, so moveTo clamps with a zero view size.
        restorePosition();
    }

    @Override
    protected void onTap() {
        // A fullscreen mid page gets its chrome shown; otherwise the chrome is hidden.
        if (midPage == null)
            return;

        if (midPage.isFullscreen())
            midPage.showChrome();
        else {
            midPage.hideChrome();
        }
    }

    @SuppressLint("NewApi")
    public void resize(int newWidth, int newHeight) {
        setBounds(0, 0, newWidth, newHeight);
        // Places the button 2 dp in from the new bottom-right corner before snapping it to an
        // edge.
        moveTo(
                newWidth - getWidth() - ViewUtils.dpToPx(2),
                newHeight - getHeight() - ViewUtils.dpToPx(2));

        try {
            // snapToEdge reads whatever velocity the last finished gesture left in the tracker;
            // any exception it throws is swallowed.
            snapToEdge();
        } catch (Exception e) {

        }
    }

    @Override
    protected void restorePosition() {
        Point savedPos = new Point(savedX, savedY);

        // Either coordinate missing falls back to both defaults. Example: bounds right 720 and
        // bottom 1254 with a 96x96 drawable give (624, 1158).
        if (savedPos.x == -1 || savedPos.y == -1) {
            savedPos.x = bounds.right
                    - width;
            savedPos.y = bounds.bottom
                    - height;
        }

        moveTo(savedPos.x, savedPos.y);
    }

    @Override
    protected void savePosition(int x, int y) {
        // Receives the already-clamped position from moveTo, so a restore replays an in-bounds
        // point.
        savedX = x;
        savedY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the gesture, so the view keeps receiving move and up events
        // after down.
        return true;
    }
}
