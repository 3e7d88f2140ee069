/*
 * Holds at most three children in a horizontal bar, each tied to a start, mid or end slot.
 * addChildToSlot records the child in childSlots, sets its bit in childSlotMask and calls
 * applyMaxAlpha. That method detaches every child and re-adds the tracked ones in slot order, with
 * layout params that depend on which slots are filled. removeView and removeViews require tracked
 * children and clear their map entries and bits, while removeAllViews resets both. Padding lives
 * in fields that the overridden getters return.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils.DimenRes;

import java.util.HashMap;
import java.util.Map;

public class TitleBarLayout extends QBLinearLayout {
    /**
     * Distinct bits, so a set of filled slots fits in one mask: start and end filled gives 1 | 4 =
     * 5.
     */
    private static final int SLOT_START = 1;
    private static final int SLOT_MID = 2;
    private static final int SLOT_END = 4;

    private int childSlotMask = 0;
    private Map<View, Integer> childSlots = new HashMap<View, Integer>();
    private int paddingLeft = DimenRes.DEFAULT_PADDING_HORIZONTAL, paddingTop = DimenRes.DEFAULT_PADDING_VERTICAL,
            paddingRight = DimenRes.DEFAULT_PADDING_HORIZONTAL, paddingBottom = DimenRes.DEFAULT_PADDING_VERTICAL;
    /**
     * Private and never assigned in this class, so it stays 0; the mid child's margins change only
     * if a subclass overrides getLeftMargin or getRightMargin.
     */
    private int sideMargin;

    public TitleBarLayout(Context ctx) {
        this(ctx, true);
    }

    public TitleBarLayout(Context ctx, boolean enableSkin) {
        super(ctx, enableSkin);
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
    }

    // Re-adds the tracked children in start, mid, end order.
    private void applyMaxAlpha() {
        // Returns without change when no children, or more than three, are tracked.
        // refreshDayNightMode then detaches all children but keeps the tracking, so each tracked
        // view has no parent and passes the parent checks below.
        final int childCount = childSlots.size();
        if (childCount == 0 || childCount > 3) {
            return;
        }
        refreshDayNightMode();
        if ((childSlotMask & SLOT_START) != 0) {
            // The start child keeps its params, copied into LinearLayout params if needed, and
            // goes to index 0.
            View view = setLevel(SLOT_START);
            if ((view.getParent() == null || view.getParent() != this) && view != null) {
                ViewGroup.LayoutParams vga = view.getLayoutParams();
                if (!(vga instanceof LayoutParams)) {
                    vga = new LayoutParams(vga);
                    view.setLayoutParams(vga);
                }
                super.addView(view, 0);
            }
        }

        if ((childSlotMask & SLOT_MID) != 0) {
            View view = setLevel(SLOT_MID);
            if (view != null && (view.getParent() == null || view.getParent() != this)) {
                ViewGroup.LayoutParams vga = view.getLayoutParams();
                LayoutParams lp;
                if (!(vga instanceof LayoutParams)) {
                    lp = new LayoutParams(vga);
                } else {
                    lp = (LayoutParams) vga;
                }
                // The mid child gets weight 1 when a start or end child exists, so it takes the
                // leftover width, plus the side margin toward each neighbour. With no neighbours
                // its weight is left as it was. It goes to index 1 after a start child, else to
                // index 0.
                if ((childSlotMask & SLOT_END) != 0) {
                    lp.rightMargin = getRightMargin();
                    lp.weight = 1;
                }

                if ((childSlotMask & SLOT_START) != 0) {
                    lp.weight = 1;
                    lp.leftMargin = getLeftMargin();
                }
                lp.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(lp);
                super.addView(view, (childSlotMask & SLOT_START) != 0 ? 1 : 0);
            }

        }

        if ((childSlotMask & SLOT_END) != 0) {
            View view = setLevel(SLOT_END);
            if (view != null) {
                ViewGroup.LayoutParams vga = view.getLayoutParams();
                LayoutParams lp;
                if (!(vga instanceof LayoutParams)) {
                    lp = new LayoutParams(vga);
                } else {
                    lp = (LayoutParams) vga;
                }
                // The end child goes last, at index size minus 1: that is 1 with start and end
                // filled, and 2 with all three. It gets LEFT gravity when it is the only tracked
                // child and RIGHT otherwise, in both cases vertically centred.
                if (childSlots.size() == 1) {
                    lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                } else {
                    lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                }
                view.setLayoutParams(lp);
            }
            super.addView(view, childSlots.size() - 1);
        }

    }

    /**
     * Calls the ViewGroup removal directly, skipping this class's removeAllViews, so childSlotMask
     * and childSlots survive the rebuild.
     */
    private void refreshDayNightMode() {
        super.removeAllViews();
    }

    /**
     * Linear search of the map; returns the first child recorded with the slot, or null if there
     * is none.
     */
    public View setLevel(int slot) {
        for (View child : childSlots.keySet()) {
            if (childSlots.get(child) == slot) {
                return child;
            }
        }
        return null;
    }

    /**
     * These addView overloads pass straight to ViewGroup without recording a slot, so such a child
     * is dropped by the next rebuild and makes removeView throw.
     */
    @Override
    @Deprecated
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    @Deprecated
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    @Deprecated
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    @Deprecated
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    public void addChildToSlot(View view, int slot) {
        // Throws once three children are attached, or when the slot's bit is already set; the view
        // is recorded only after both checks pass.
        if (getChildCount() > 2) {
            throw new IllegalStateException("QBListItemContentBasecan have only 3 children!");
        }

        if ((childSlotMask & slot) != 0) {
            throw new IllegalStateException("child in " + slotLocationName(slot)
                    + " has already exists!");
        }

        childSlotMask |= slot;

        if (view.getLayoutParams() == null) {
            view.setLayoutParams(generateDefaultLayoutParams());
        }

        childSlots.put(view, slot);
        applyMaxAlpha();
    }

    /**
     * Used only for the duplicate-slot message; any value other than the three slots gives an
     * empty name.
     */
    private String slotLocationName(int slot) {
        String locationName = "";
        switch (slot) {
            case SLOT_START: {
                locationName = "location:start";
                break;
            }
            case SLOT_MID: {
                locationName = "location:mid";
                break;
            }
            case SLOT_END: {
                locationName = "location:end";
                break;
            }
            default:
                break;
        }
        return locationName;
    }

    /**
     * The getters below return the fields, so later getPadding calls keep returning them even if
     * setPadding is called elsewhere with other values.
     */
    private void applyPadding() {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setHorizontalPadding(int padding) {
        this.paddingLeft = this.paddingRight = padding;
        applyPadding();
    }

    public void setVerticalPadding(int padding) {
        this.paddingTop = this.paddingBottom = padding;
        applyPadding();
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    protected int getRightMargin() {
        return sideMargin;
    }

    protected int getLeftMargin() {
        return sideMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void removeAllViews() {
        childSlotMask = 0;
        childSlots.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        // Throws for a child not added through addChildToSlot. No rebuild follows, so the
        // remaining children keep their indices and params, such as the mid child's weight.
        if (childSlots.get(view) == null) {
            throw new IllegalStateException(
                    "try reomving an untracked child,this shouldn't happen");
        }
        childSlotMask &= ~(childSlots.get(view));
        childSlots.remove(view);
        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Covers indices start to start + count - 1; for example, start 1 and count 2 takes
        // indices 1 and 2, and each must be tracked.
        int len = start + count;
        View view;
        for (int i = start; i < len; i++) {
            view = getChildAt(i);
            if (childSlots.get(view) == null) {
                throw new IllegalStateException(
                        "try reomving an untracked child,this shouldn't happen");
            }
            childSlotMask &= ~(childSlots.get(view));
            childSlots.remove(view);
        }
        super.removeViews(start, count);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        // When the rebuild runs it re-imposes slot params, so gravity the caller set on a mid or
        // end child is overwritten.
        super.updateViewLayout(view, params);
        applyMaxAlpha();
    }

}
