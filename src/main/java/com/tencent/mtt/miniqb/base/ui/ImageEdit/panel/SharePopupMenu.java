/*
 * Builds a full-screen tinted overlay holding a fixed-width card of share and save items for one
 * image file, and routes item taps to ImageShare and an OverlayListener. The constructor reads the
 * display height and stores the file path and callback. It then calls buildMenu, which fills the
 * parallel label and id lists and turns each pair into a button. Which share items appear depends
 * on ImageShare.isQbInstalled and on the host package name, and the save item is always last. The
 * overlay listens to its own clicks, so a tap that lands on no item falls through to the default
 * branch of onClick and hides the menu.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.panel;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.OverlayListener;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageShare;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.ImageEditUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;

public class SharePopupMenu extends LinearLayout implements View.OnClickListener {
    /**
     * Parallel lists: the label at index i belongs to the id at index i, so populateItems must add
     * to both in step.
     */
    private ArrayList<String> menuLabels = new ArrayList<>();
    private ArrayList<Integer> menuIds = new ArrayList<>();
    private ColorDrawable pressedBackground = new ColorDrawable(855638016);
    private final int textColor = Color.argb(255, 80, 80, 80);
    private final int verticalGravity = 16;
    private final int paddingHorizontal = ViewUtils.dpToPx(18.0F);
    private final int itemHeight = ViewUtils.dpToPx(48.0F);
    private final int itemMargin = ViewUtils.dpToPx(2.0F);
    /**
     * Display height in pixels, read from the window manager in the constructor; it holds
     * Integer.MAX_VALUE only before that.
     */
    public int screenHeight = Integer.MAX_VALUE;
    private OverlayListener callback = null;
    private String filePath;

    public SharePopupMenu(Context ctx, String filePath, OverlayListener callback) {
        super(ctx);
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        this.filePath = filePath;
        this.callback = callback;
        buildMenu();
        setOnClickListener(this);
    }

    /**
     * Builds one item with a state-list background that holds pressedBackground, 16 sp grey text,
     * and left padding paddingHorizontal; the other three paddings copy this menu's own padding.
     */
    private Button createMenuButton(String label, boolean isTop, boolean isBottom) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{16842919}, pressedBackground);
        Button btn = new Button(getContext());
        btn.setText(label);
        btn.setTextColor(textColor);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        btn.setGravity(Gravity.LEFT);
        btn.setGravity(16);
        btn.setPadding(paddingHorizontal, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        ImageEditUtils.setBackground(btn, bg);
        return btn;
    }

    private void populateItems() {
        String packageName = getContext().getApplicationContext().getPackageName();
        // The single generic Share item (-2045) is used when ImageShare.isQbInstalled is false or
        // the host package name lacks the checked string. Only when both checks pass does the menu
        // offer the two targeted items instead: send to friend (-2047) and favourite (-2046).
        if (!ImageShare.isQbInstalled(getContext()) || packageName.indexOf("com.tencent.mm") < 0) {
            menuLabels.add("分享");
            menuIds.add(-2045);
        } else {
            menuLabels.add("发送给朋友");
            menuIds.add(-2047);
            menuLabels.add("收藏");
            menuIds.add(-2046);
        }
        // Save image (-2044) ends the list in either case, so it becomes the last button and gets
        // the bottom margin.
        menuLabels.add("保存图片");
        menuIds.add(-2044);
    }

    @SuppressLint({"NewApi"})
    private void addItemButtons(LinearLayout container) {
        int index = 0;
        while (index < menuLabels.size()) {
            String label = this.menuLabels.get(index);
            int itemId = this.menuIds.get(index).intValue();
            Button button = createMenuButton(label, index > 0, false);
            button.setId(itemId);
            button.setClickable(true);
            button.setOnClickListener(this);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, this.itemHeight);
            // Edge margins: with three items, index 0 gets a top margin, index 2 a bottom margin
            // and index 1 none; with a single item only the top margin would apply, because the
            // first branch is checked first.
            if (index == 0) {
                params.setMargins(0, this.itemMargin, 0, 0);
            } else if (this.menuLabels.size() - 1 == index) {
                params.setMargins(0, 0, 0, this.itemMargin);
            }
            container.addView(button, params);
            // Sets the tint of the whole overlay and fades the overlay in from alpha 0 to 1 over
            // 200 ms.
            setBackgroundColor(-1728053248);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            animator.setDuration(200L);
            animator.start();
            index++;
        }
    }

    private void buildMenu() {
        setGravity(17);
        populateItems();
        LinearLayout container = new LinearLayout(getContext());
        // The card is 280 dp wide and as tall as its items, and gravity 17 on both this layout and
        // the params centres it.
        LayoutParams params = new LayoutParams(ViewUtils.dpToPx(280.0F), LayoutParams.WRAP_CONTENT);
        container.setBackgroundColor(-1);
        params.gravity = 17;
        addView(container, params);
        container.setOrientation(LinearLayout.VERTICAL);
        addItemButtons(container);
    }

    @Override
    public void onClick(View v) {
        // With no callback, every tap is ignored, including a tap outside the items that would
        // otherwise hide the menu.
        if (callback != null) {
            switch (v.getId()) {
                case -2047:
                    // Each share item passes its own type code (1, 2 or 3) to both
                    // ImageShare.shareImage and onShare, then calls onSave with null; only the
                    // save item hands the file path to onSave.
                    ImageShare.shareImage(getContext(), 1, filePath);
                    callback.onShare(1);
                    callback.onSave(null);
                    return;
                case -2046:
                    ImageShare.shareImage(getContext(), 2, filePath);
                    callback.onShare(2);
                    callback.onSave(null);
                    return;
                case -2045:
                    ImageShare.shareImage(getContext(), 3, filePath);
                    callback.onShare(3);
                    callback.onSave(null);
                    return;
                case -2044:
                    callback.onSave(filePath);
                    return;
                default:
                    // Reached by taps on the overlay itself, whose id matches none of the item
                    // ids; 8 is View.GONE, so the menu is hidden but stays in the hierarchy.
                    setVisibility(8);
            }
        }
    }
}
