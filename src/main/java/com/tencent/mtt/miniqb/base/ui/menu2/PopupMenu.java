/*
 * Scrollable rounded menu that stacks items added with addItem and sizes itself from a numeric
 * popup type. The type comes from the constructor's scroll-state argument and decides width,
 * paddings, item padding, pressed skins, dividers and, for type 211, a border drawn in onDraw.
 * resetState lays out the items once: getViewportLength clears children and sets the base width
 * and height, then resetTouchState adds each visible item with its divider and grows the height up
 * to a cap derived from the available height. applyTheme and snapToBounds return the resulting
 * width and height, so they are meaningful only after resetState.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ScrollContainer;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinnableView;

import java.util.ArrayList;

/**
 * 圆角菜单视图
 */
public class PopupMenu extends ScrollContainer {
    public static final Integer DEFAULT_TYPE = 0;
    private ArrayList<QBLinearLayout> items;
    private int spacing = 0;
    private boolean laidOut = false;
    /**
     * Starts at 200, but the constructor replaces it with the scroll-state argument before
     * initialize reads it.
     */
    private int popupType = 200;// 确定出来的popmenu的类型，现在分WECHAT，收藏夹，其它类型
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private boolean showDividers = true;
    Paint borderPaint = new Paint();
    int borderColor = ResourceUtil.getColor("theme_reader_popup_item_line_normal");

    int menuWidth;
    int menuHeight;
    /**
     * Viewport length given to the constructor; resetTouchState caps the menu at 90% of it.
     */
    int availableHeight;

    public PopupMenu(Context context, int viewPortLength, int scrollState) {
        super(context);
        // The type must be set before initialize, because divider visibility is chosen there from
        // it; a later setScrollState does not change that choice.
        setScrollState(scrollState);
        initialize(viewPortLength);
    }

    private void initialize(int viewPortLength) {
        this.items = new ArrayList<QBLinearLayout>();
        this.availableHeight = viewPortLength;
        setThemeEnabled(true);
        setTopEnabled(false);
        setBottomEnabled(false);
        // Only types 210 and 211 keep dividers on; every other type turns them off.
        if (popupType == 210
                || popupType == 211) {
            paddingTop = 0;
            paddingBottom = 0;
            setShowDividers(true);
        } else {
            setShowDividers(false);
        }
    }

    private void getViewportLength() {
        // All children are removed first, so the item list is rebuilt from scratch on every
        // layout.
        removeAllViews();
        // Types 200, 203 and 209 share one width resource, and 210/211 use another; these start
        // the height at the paddings, while any other type uses the bookmark width and margins.
        if (popupType == 200) {
            menuWidth = ResourceUtil.getDimenPixelSize("center_pop_menu_width");
            menuHeight = paddingTop + paddingBottom;
        } else if (popupType == 210
                || popupType == 211) {
            menuWidth = ResourceUtil.getDimenPixelSize("center_pop_menu_width_wechat");
            menuHeight = paddingTop + paddingBottom;
        } else if (popupType == 203) {
            menuWidth = ResourceUtil.getDimenPixelSize("center_pop_menu_width");
            menuHeight = paddingTop + paddingBottom;
        } else if (popupType == 209) {
            menuWidth = ResourceUtil.getDimenPixelSize("center_pop_menu_width");
            menuHeight = paddingTop + paddingBottom;
        } else {
            menuWidth = ResourceUtil.getDimenPixelSize("center_pop_menu_width_bookmark");
            menuHeight = ResourceUtil.getDimenPixelSize("bookmark_dialog_margin_top") + ResourceUtil.getDimenPixelSize("bookmark_dialog_margin_bottom");
        }

        resetTouchState();
    }

    private void resetTouchState() {
        boolean found = true;
        int visibleItems = 0;
        ResourceUtil.getDimenPixelSize("center_pop_menu_title_line_margin");
        int itemMargin = ResourceUtil.getDimenPixelSize("center_pop_menu_line_height");
        int maxframeHeight = 0;
        if (items != null) {
            // Counts every item, hidden ones included, so the first/last skin choice below goes by
            // list position, not by visible position.
            visibleItems = items.size();

            for (int i = 0; i < visibleItems; i++) {
                QBLinearLayout itemView = items.get(i);

                if (itemView.getVisibility() != View.VISIBLE) {
                    // When the last item is hidden, the divider added after the item before it
                    // would end the menu, so the last child is removed.
                    if (this.showDividers && i == visibleItems - 1 && i > 0) {
                        removeViewAt(getChildCount() - 1);
                    }
                } else {
                    if (visibleItems == 1) {
                        // Rounded pressed backgrounds: all four corners for a lone item, top
                        // corners for the first, bottom corners for the last, none for the middle
                        // ones.
                        itemView.setSkinNames(SkinHelper.undefinedValue, SkinHelper.undefinedValue, "popup_item_pressed_circular_four_bkg", SkinHelper.undefinedValue);
                    } else {
                        if (i == 0) {
                            itemView.setSkinNames(SkinHelper.undefinedValue, SkinHelper.undefinedValue, "popup_item_pressed_circular_top_bkg", SkinHelper.undefinedValue);
                        } else if (i == visibleItems - 1) {
                            itemView.setSkinNames(SkinHelper.undefinedValue, SkinHelper.undefinedValue, "popup_item_pressed_circular_bottom_bkg", SkinHelper.undefinedValue);
                        } else {
                            itemView.setSkinNames(SkinHelper.undefinedValue, SkinHelper.undefinedValue, "popup_item_pressed_circular_none_bkg", SkinHelper.undefinedValue);
                        }
                    }
                    if (popupType == 209 || popupType == 200) {
                        itemView.setPadding(ResourceUtil.getDimenPixelSize("center_pop_menu_item_new_padding_left"), 0, 0, 0);
                    }
                    if (popupType == 210) {
                        itemView.setPadding(0, 0, 0, 0);
                        itemView.setSkinNames(SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, "file_memu_item_pressed_wechat");
                    } else if (popupType == 211) {
                        itemView.setPadding(0, 0, 0, 0);
                        itemView.setSkinNames(SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, "file_memu_item_pressed");
                    }

                    int viewframeHeight = itemView.getLayoutParams().height;

                    if (maxframeHeight == 0) {
                        if (popupType != 200 && popupType != 209) {
                            // The cap is the largest whole number of rows that fits in 90% of the
                            // available height, plus the margins. For example, availableHeight
                            // 1000, row height 48 and margin 2 give 900 / 50 = 18 rows, so 900
                            // plus the margins; it is fixed by the first visible item.
                            maxframeHeight = ((int) (availableHeight * 0.9)) / (viewframeHeight + itemMargin) * (viewframeHeight + itemMargin)
                                    + ResourceUtil.getDimenPixelSize("bookmark_dialog_margin_top") + ResourceUtil.getDimenPixelSize("bookmark_dialog_margin_bottom");
                        } else {
                            maxframeHeight = ((int) (availableHeight * 0.9)) / (viewframeHeight + itemMargin) * (viewframeHeight + itemMargin) + paddingTop + paddingBottom;
                        }
                    }
                    if (found) {
                        // Each row adds its height plus the margin until the next row would pass
                        // the cap; then one margin is taken back and growth stops, while the
                        // remaining items are still added and reached by scrolling. For example,
                        // three 48px rows with a 2px margin and zero padding give 150.
                        if (menuHeight + viewframeHeight + itemMargin <= maxframeHeight) {
                            menuHeight = menuHeight + viewframeHeight + itemMargin;
                        } else {
                            menuHeight = menuHeight - itemMargin;
                            found = false;
                        }
                    }

                    addView(itemView);

                    // A divider follows every item except the last; types 210 and 211 use 1px
                    // lines with their own skins, and other types use a line as tall as the item
                    // margin.
                    if (this.showDividers && i < visibleItems - 1) {
                        if (popupType == 210) {
                            // Draw dividers
                            SkinnableView divider = new SkinnableView(getContext());
                            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
                            divider.setLabels(SkinHelper.undefinedValue, "theme_reader_popup_item_line_normal_wechat");
                            addView(divider);
                        } else if (popupType == 211) {
                            // Draw dividers
                            SkinnableView divider = new SkinnableView(getContext());
                            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
                            divider.setLabels(SkinHelper.undefinedValue, "theme_reader_popup_item_line_normal_white");
                            addView(divider);
                        } else {
                            // Draw dividers
                            SkinnableView divider = new SkinnableView(getContext());
                            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, itemMargin));
                            divider.setLabels(SkinHelper.undefinedValue, "theme_popup_item_line_normal");
                            addView(divider);
                        }
                    }

                }

            }

            // Needs layout params already attached to the menu; only width and height are written,
            // and no new params object is set.
            ViewGroup.LayoutParams framelp = getLayoutParams();
            framelp.width = menuWidth;
            framelp.height = menuHeight;
        }

    }

    /** Lays out the menu items once */
    public void resetState() {
        // Runs the layout once; items added after the first call are never shown.
        if (!laidOut) {
            laidOut = true;
            getViewportLength();
        }
    }

    public void addItem(QBLinearLayout item) {
        items.add(item);
    }

    public void setShowDividers(boolean show) {
        showDividers = show;
    }

    public int applyTheme() {
        return menuWidth;
    }

    public void setScrollState(int scrollState) {
        popupType = scrollState;
    }

    public int snapToBounds() {
        return menuHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only type 211 gets a border: the canvas is shifted by the scroll offset so the frame
        // stays on the visible area, and clipping from y=1 hides the top edge of the 2px stroke.
        if (popupType == 211) {
            int count = canvas.save();
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(2);
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.translate(0, getScrollY());
            canvas.clipRect(0, 1, getWidth(), getHeight());
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        // Setting a background drawable can replace the view's padding with the drawable's own, so
        // the stored paddings are applied again afterwards.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    
    
}
