/*
 * An image view the user drags around by changing its translation, kept inside a bounds rectangle,
 * that decides on release whether the gesture was a tap or a drag. dispatchTouchEvent drives the
 * flow: down starts a VelocityTracker and records raw screen coordinates, each move shifts the
 * view by the raw delta through moveTo, and up either calls onTap or runs snapToEdge. snapToEdge
 * picks a destination on the bounds edge, flinging along the velocity when it is fast, then hands
 * it to moveTo. moveTo clamps to bounds and reports the clamped position to savePosition, which
 * subclasses override together with restorePosition and onTap.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

@SuppressLint("NewApi")
public abstract class DraggableImageView extends ImageView {
    /**
     * Raw screen coordinates of the previous event; each move is measured from here, so they must
     * be refreshed after every move.
     */
    protected int lastRawX;
    protected int lastRawY;

    /**
     * Raw screen coordinates of the down event, kept for the tap-distance test on release.
     */
    protected int downRawX;
    protected int downRawY;
    private VelocityTracker velocityTracker;

    /**
     * Only set below API 11, where the down event is hit-tested by hand; move and up events are
     * dropped while it is false.
     */
    boolean pressAccepted = false;

    /**
     * Area, in translation coordinates, that the view must stay inside; moveTo keeps x in [left,
     * right - width] and y in [top, bottom - height].
     */
    protected Rect bounds = new Rect();

    public DraggableImageView(Context context) {
        super(context);
        setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_fullscreen_btn_normal"));
    }

    protected abstract void onTap();

    /**
     * Converts a size to exclusive right and bottom edges, e.g. setBounds(0, 0, 720, 1254) gives
     * right 720 and bottom 1254.
     */
    public void setBounds(int left, int top, int width, int height) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + width;
        bounds.bottom = top + height;
    }

    protected void restorePosition() {

    }

    protected void savePosition(int x, int y) {

    }

    /**
     * Velocities are in pixels per second because ACTION_UP calls computeCurrentVelocity(1000)
     * before this runs; with no tracker all are zero and the slow branch is used.
     */
    protected void snapToEdge() {
        int xVelocity = 0;
        int yVelocity = 0;
        int velocity = 0;
        if (velocityTracker != null) {
            xVelocity = (int) velocityTracker.getXVelocity();
            yVelocity = (int) velocityTracker.getYVelocity();
            velocity = (int) Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
        }

        int currentX, currentY;

        // Below API 11 translation is not read, so the view is treated as sitting at 0,0.
        if (Build.VERSION.SDK_INT >= 11) {
            currentX = (int) getTranslationX();
            currentY = (int) getTranslationY();
        } else {
            currentX = currentY = 0;
        }

        int destinationX = currentX, destinationY = currentY;

        // A fling faster than 1300 px/s goes to the edge the velocity points at; a purely vertical
        // or horizontal fling only moves along that axis.
        if (velocity > 1300) {
            if (xVelocity == 0) {
                if (yVelocity > 0)
                    destinationY = bounds.bottom
                            - getHeight();
                else
                    destinationY = bounds.top;
            } else if (yVelocity == 0) {
                if (xVelocity > 0)
                    destinationX = bounds.right
                            - getWidth();
                else
                    destinationX = bounds.left;
            } else {
                int xMove, yMove;

                if (xVelocity > 0)
                    xMove = bounds.right
                            - currentX;
                else
                    xMove = currentX
                            - bounds.left;

                if (yVelocity > 0)
                    yMove = bounds.bottom - getHeight()
                            - currentY;
                else
                    yMove = currentY
                            - bounds.top;

                // Each value is how far the other axis travels, following the velocity slope,
                // while one axis covers its distance; whichever edge is reached first wins.
                // Example: at (100,200), vx 2000, vy 1000, bounds 720x1254, view 100x100: xMove
                // 620, yMove 954, xMoveIfHitY 1908 > 620, so x goes to 620 and y to 200 + 310 =
                // 510.
                int xMoveIfHitY = (int) Math.abs(yMove * ((float) xVelocity / yVelocity));
                int yMoveIfHitX = (int) Math.abs(xMove * ((float) yVelocity / xVelocity));

                if (xMoveIfHitY > xMove) {
                    if (xVelocity > 0)
                        destinationX = bounds.right
                                - getWidth();
                    else
                        destinationX = bounds.left;

                    if (yVelocity > 0)
                        destinationY = currentY
                                + yMoveIfHitX;
                    else
                        destinationY = currentY - yMoveIfHitX;
                } else {
                    if (xVelocity > 0)
                        destinationX = currentX + xMoveIfHitY;
                    else
                        destinationX = currentX - xMoveIfHitY;

                    if (yVelocity > 0)
                        destinationY = bounds.bottom
                                - getHeight();
                    else
                        destinationY = bounds.top;
                }
            }
        } else {
            // A slow release moves along one axis only, to the nearer edge. Example: at (50,500)
            // with a 100x100 view in 720x1254 bounds, horizontal minimum 50 is not above vertical
            // minimum 500, so x snaps to 0 and y stays. Ties go horizontal, and equal left and
            // right distances go right.
            final int leftDist = currentX - bounds.left;
            final int rightDist = bounds.right
                    - getWidth() - currentX;
            final int minHorizontalDist = Math.min(leftDist, rightDist);
            final int topDist = currentY - bounds.top;
            final int bottomDist = bounds.bottom
                    - getHeight() - currentY;
            final int minVerticalDist = Math.min(topDist, bottomDist);

            if (minHorizontalDist > minVerticalDist) {
                if (topDist < bottomDist)
                    destinationY = bounds.top;
                else
                    destinationY = bounds.bottom
                            - getHeight();
            } else {
                if (leftDist < rightDist)
                    destinationX = bounds.left;
                else
                    destinationX = bounds.right
                            - getWidth();
            }
        }

        moveTo(destinationX, destinationY);
    }

    /**
     * Left and top limits are checked first, so a view larger than the bounds ends at right -
     * width or bottom - height only when it passes the left or top check.
     */
    protected void moveTo(int x, int y) {
        int nextX = x;
        if (nextX < bounds.left)
            nextX = bounds.left;
        else if (nextX + getWidth() > bounds.right)
            nextX = bounds.right
                    - getWidth();

        int nextY = y;
        if (nextY < bounds.top)
            nextY = bounds.top;
        else if (nextY + getHeight() > bounds.bottom)
            nextY = bounds.bottom
                    - getHeight();

        // Below API 11 nothing moves on screen, but the clamped position is still passed to
        // savePosition.
        if (Build.VERSION.SDK_INT >= 11) {
            setTranslationX(nextX);
            setTranslationY(nextY);
        }

        savePosition(nextX, nextY);

        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Manual hit test against the translated rectangle, shifted down by 48 px
                // vertically; returning false on down declines the gesture, so this view gets no
                // further events for it, and any error while testing is treated as a miss.
                if (Build.VERSION.SDK_INT < 11) {
                    try {
                        if (event.getX() > getTranslationX() && event.getX() < (getTranslationX() + getWidth())) {
                            if (event.getY() > getTranslationY() + 48 && event.getY() < 48 + getTranslationY() + getHeight())
                                pressAccepted = true;
                            else {
                                pressAccepted = false;
                                return false;
                            }
                        } else {
                            pressAccepted = false;
                            return false;
                        }
                    } catch (Throwable e) {
                        pressAccepted = false;
                        return false;
                    }
                }

                // A tracker left from the previous gesture is kept until now because snapToEdge
                // reads it after release; it is recycled here before a new one is obtained.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);

                lastRawX = downRawX = (int) event.getRawX();
                lastRawY = downRawY = (int) event.getRawY();

                setBackgroundDrawable(ResourceUtil
                        .getDrawable("x5_midpage_fullscreen_btn_press"));

                break;

            case MotionEvent.ACTION_MOVE:
                // The cast requires a FrameLayout parent; gravity is cleared on the params object
                // on every move.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.gravity = 0;

                if (Build.VERSION.SDK_INT < 11) {
                    if (!pressAccepted)
                        return false;
                }

                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }

                // Raw screen coordinates are used because view-local coordinates shift as the view
                // itself is translated.
                final int rawX = (int) event.getRawX();
                final int rawY = (int) event.getRawY();

                final int dx = rawX - lastRawX;
                final int dy = rawY - lastRawY;

                moveTo((int) getTranslationX() + dx,
                        (int) getTranslationY() + dy);

                lastRawX = rawX;
                lastRawY = rawY;

                break;

            case MotionEvent.ACTION_UP:
                if (Build.VERSION.SDK_INT < 11) {
                    if (!pressAccepted)
                        return false;
                }

                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity must be computed before snapToEdge reads it below.
                    velocityTracker.computeCurrentVelocity(1000);
                }

                setBackgroundDrawable(ResourceUtil
                        .getDrawable("x5_midpage_fullscreen_btn_normal"));

                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();

                // Release within 12 px of the down point counts as a tap. Example: a 5 px by 10 px
                // move gives 25 + 100 = 125 < 144, so onTap runs.
                int distanceSquared = ((downRawX - lastRawX) * (downRawX - lastRawX))
                        + ((downRawY - lastRawY) * (downRawY - lastRawY));

                if (distanceSquared < 144) // 12px
                    onTap();
                else
                    this.snapToEdge();

                break;
        }

        // Every event, including those handled above, is still passed to the ImageView dispatch.
        return super.dispatchTouchEvent(event);
    }
}
