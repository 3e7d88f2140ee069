/*
 * Draws the multi-window panel over the MidPageHolder content layout: a scrim and a
 * bottom-anchored list of tab rows, above a 48 dp toolbar with a new-tab button and a tab-count
 * button. show attaches the view and rebuilds the rows from the TabManager's tabs. On the first
 * pre-draw it slides the list up from its own height while the scrim darkens to alpha 102. hide
 * runs the reverse over the same 250 ms and then detaches the view. The animating flag stays true
 * from either call until its animation ends, and MultiWindowController reads it to choose how to
 * dismiss.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.RippleBackground;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.animation.ValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.property.ViewAnimator;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowView extends LinearLayout implements View.OnClickListener {

    private LinearLayout toolbar;
    private FrameLayout container;
    private LinearLayout itemList;

    /**
     * Rows last built by refreshItems; the close handler removes from it and hide clears it.
     */
    private List<WindowItem> items;
    /**
     * Set by show and hide; cleared when the slide finishes, or at once for a hide without
     * animation.
     */
    private boolean animating;
    private ImageView createButton;
    private ImageView countButton;
    /**
     * Sits behind itemList inside container; its background is replaced on each animation frame to
     * darken or lighten the area above the toolbar.
     */
    private ImageView scrim;
    /**
     * Created on first need in dispatchDraw and reused afterwards.
     */
    Drawable backgroundMask;

    public MultiWindowView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp;

        container = new FrameLayout(context);
        // Height 0 with weight 1 makes the container take all the height left above the toolbar.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        container.setLayoutParams(lp);
        // A clickable container lets a tap on the darkened area reach onClick, which dismisses the
        // panel.
        container.setClickable(true);
        container.setOnClickListener(this);
        this.addView(container);

        scrim = new ImageView(getContext());
        // Added before itemList, so it is drawn underneath the rows.
        container.addView(scrim);

        itemList = new LinearLayout(context);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity keeps the rows stacked against the toolbar whatever their count.
        lp2.gravity = Gravity.BOTTOM;
        itemList.setLayoutParams(lp2);
        itemList.setOrientation(LinearLayout.VERTICAL);
        container.addView(itemList);

        toolbar = new LinearLayout(context);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48, context));
        toolbar.setLayoutParams(lp);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_toolbar_bg"));
        // The clickable toolbar takes taps itself so they do not fall through; in onClick it
        // matches no branch and has no tag, so nothing happens.
        toolbar.setClickable(true);
        toolbar.setFocusable(true);
        toolbar.setFocusableInTouchMode(true);
        toolbar.setOnClickListener(this);
        this.addView(toolbar);

        //left spacer
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This one weighted LayoutParams is shared by the two left spacers, the create button, the
        // right spacer and the count button, giving five equal slots with the create button in the
        // middle and the count button at the right end.
        lp.gravity = Gravity.CENTER;
        lp.weight = 1;

        View spacer = new View(context);
        spacer.setLayoutParams(lp);
        toolbar.addView(spacer);

        spacer = new View(context);
        spacer.setLayoutParams(lp);
        toolbar.addView(spacer);

        //create button
        createButton = new ImageView(context);
        createButton.setLayoutParams(lp);
        createButton.setScaleType(ImageView.ScaleType.CENTER);
        createButton.setImageDrawable(ViewUtils.createStateDrawable(
                ResourceUtil.getDrawable("x5_midpage_multi_wnd_create_btn_normal"),
                ResourceUtil.getDrawable("x5_midpage_multi_wnd_create_btn_press"),
                ResourceUtil.getDrawable("x5_midpage_multi_wnd_create_btn_press")));
        createButton.setClickable(true);
        createButton.setFocusable(true);
        createButton.setOnClickListener(this);
        toolbar.addView(createButton);

        //right spacer
        spacer = new View(context);
        spacer.setLayoutParams(lp);
        toolbar.addView(spacer);

        //window count button
        countButton = new ImageView(context);
        countButton.setLayoutParams(lp);
        countButton.setScaleType(ImageView.ScaleType.CENTER);
        countButton.setClickable(true);
        countButton.setFocusable(true);
        countButton.setOnClickListener(this);

        RippleBackground rippleBackground = new RippleBackground(
                ResourceUtil.getColor("x5_midpage_toolbar_item_ripple_bg"));
        // The ripple is attached only to the count button; the create button shows presses through
        // its state drawable.
        rippleBackground.attachToView(countButton, false);
        toolbar.addView(countButton);
        // Sets the initial count image; countButton is already assigned here, so the null guard
        // passes.
        updateCountIcon();
    }

    /**
     * Builds one row: an icon, a middle-ellipsized title that is blue for the current tab and
     * black otherwise, and a close button. The row and the close button both carry the item as
     * their tag. The row's tag is how onClick recognises an item tap, while the close button's own
     * listener keeps its taps from reaching the row.
     */
    private View createItemView(WindowItem item) {
        Context context = getContext();

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundColor(0xfff2f2f2);
        container.setTag(item);
        container.setOnClickListener(this);

        ImageView icon = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        lp.leftMargin = ViewUtils.dpToPx(28);
        lp.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(lp);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_theme_multiwindow_simple_icon_default"));
        container.addView(icon);

        TextView textView = new TextView(getContext());
        lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = ViewUtils.dpToPx(10);
        lp.rightMargin = lp.leftMargin;
        textView.setLayoutParams(lp);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Size is set in pixels from a dp conversion, so it follows screen density but not the
        // user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16));
        if (item.selected) {
            textView.setTextColor(Color.parseColor("#ff248bf2"));
        } else {
            textView.setTextColor(Color.parseColor("#ff000000"));
        }
        textView.setText(item.title);
        container.addView(textView);

        ImageView closeButton = new ImageView(getContext());
        lp = new LayoutParams(ViewUtils.dpToPx(36), ViewUtils.dpToPx(36));
        lp.rightMargin = ViewUtils.dpToPx(22);
        lp.gravity = Gravity.CENTER_VERTICAL;
        closeButton.setLayoutParams(lp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setImageDrawable(ViewUtils.createStateDrawable(
                "x5_midpage_multi_wnd_close_btn_normal",
                "x5_midpage_multi_wnd_close_btn_press",
                "x5_midpage_multi_wnd_close_btn_press"));
        closeButton.setTag(item);
        closeButton.setClickable(true);
        closeButton.setFocusable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj instanceof WindowItem) {
                    WindowItem item = (WindowItem) obj;

                    // Closes by item.index, which refreshItems filled from the tab's
                    // getSourcePosId.
                    TabManager manager = MiniQbLauncher.getInstance().getWebManager();
                    if(manager != null){
                        manager.closeTab(item.index);
                    }

                    if (items != null) {
                        // remove matches by reference because WindowItem does not override equals;
                        // the tagged item is the same object refreshItems put in items.
                        items.remove(item);
                    }

                    // With tabs left, the rows are rebuilt from the TabManager rather than from
                    // the shortened list; with none left, the panel slides away.
                    if (items != null && items.size() > 0) {
                        refreshItems();
                    } else {
                        MultiWindowController.getInstance().dismiss(true);
                    }

                    // Runs in both cases so the count icons match the new tab count.
                    MultiWindowController.getInstance().refresh();
                }
            }
        });
        container.addView(closeButton);

        return container;
    }

    /**
     * Tabs on the launcher's redirect or default URL get a fixed label; others use the page title,
     * or the fallback label when the title is null or empty.
     */
    private String titleOf(MiniQbWebView view) {
        String title = "未知";
        // Calling equals on the launcher URLs lets a null page URL simply fail the match.
        if(MiniQbLauncher.redirectUrl.equals(view.getUrl())
                ||MiniQbLauncher.defaultUrl.equals(view.getUrl())){
            title = "主页";
        }else{
            if(!TextUtils.isEmpty(view.getTitle())){
                title = view.getTitle();
            }
        }
        return title;
    }

    /**
     * Rebuilds items and the row views from the TabManager's current tabs, skipping null tabs and
     * marking as selected the one that is the current tab. Without a manager, items keeps its
     * previous contents and only the views are rebuilt from it. Every row is followed by a 1 px
     * separator, the last row included, so three tabs give six children in itemList.
     */
    private void refreshItems() {
        List<WindowItem> list = new ArrayList<WindowItem>();
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        if (manager != null) {
            List<com.tencent.mtt.miniqb.base.MiniQbWebView> allWebViews = manager.getTabs();
            if (allWebViews != null) {
                int size = allWebViews.size();
                for (int i = 0; i < size; i++) {
                    MiniQbWebView task = allWebViews.get(i);
                    if (task != null) {
                        WindowItem item = new WindowItem(task.getSourcePosId(), titleOf(task));
                        item.selected = (task == manager.getCurrentTab());
                        list.add(item);
                    }
                }
            }
            items = list;
        }

        // Old rows go first, so repeated calls never stack duplicate rows.
        itemList.removeAllViews();
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                Context context = getContext();

                int color = Color.parseColor("#ffcccccc");
                // Both LayoutParams objects are reused for every row and separator added below.
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
                LinearLayout.LayoutParams separatorLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

                for (int i = 0; i < size; i++) {
                    WindowItem item = items.get(i);
                    if (item != null) {
                        View itemView = createItemView(item);
                        itemList.addView(itemView, itemLp);
                        View separator = new View(context);
                        separator.setBackgroundColor(color);
                        itemList.addView(separator, separatorLp);
                    }
                }
            }
        }
    }

    /**
     * Picks the count image from the number of tabs. Only counts 1 to 5 have images, so with 0 or
     * more than 5 tabs the button keeps whatever image it had, and has none if this is the first
     * call. For example, going from 5 to 6 tabs leaves the 5 image showing.
     */
    public void updateCountIcon() {
        if (countButton == null) {
            return;
        }

        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        if (manager == null) {
            return;
        }

        switch (manager.getTabs().size()) {
            case 1:
                countButton.setImageDrawable(ViewUtils.createStateDrawable(
                        "x5_midpage_multi_wnd_num_1_normal",
                        "x5_midpage_multi_wnd_num_1_press",
                        "x5_midpage_multi_wnd_num_1_press"));
                break;
            case 2:
                countButton.setImageDrawable(ViewUtils.createStateDrawable(
                        "x5_midpage_multi_wnd_num_2_normal",
                        "x5_midpage_multi_wnd_num_2_press",
                        "x5_midpage_multi_wnd_num_2_press"));
                break;
            case 3:
                countButton.setImageDrawable(ViewUtils.createStateDrawable(
                        "x5_midpage_multi_wnd_num_3_normal",
                        "x5_midpage_multi_wnd_num_3_press",
                        "x5_midpage_multi_wnd_num_3_press"));
                break;
            case 4:
                countButton.setImageDrawable(ViewUtils.createStateDrawable(
                        "x5_midpage_multi_wnd_num_4_normal",
                        "x5_midpage_multi_wnd_num_4_press",
                        "x5_midpage_multi_wnd_num_4_press"));
                break;
            case 5:
                countButton.setImageDrawable(ViewUtils.createStateDrawable(
                        "x5_midpage_multi_wnd_num_5_normal",
                        "x5_midpage_multi_wnd_num_5_press",
                        "x5_midpage_multi_wnd_num_5_press"));
                break;
            default:
                break;
        }
    }

    /**
     * Marks the view busy, empties items, removes the view from the content layout, clears the
     * flag and runs callback; without animation all of that happens at once. With animation the
     * list slides down by its height while the scrim fades from alpha 102 to 0, both over 250 ms.
     * The removal, flag reset and callback wait for the slide's end action, so the controller's
     * flag stays set until the view is gone.
     */
    public void hide(final boolean animate, final Runnable callback) {
        animating = true;

        if (items != null) {
            items.clear();
        }

        if (!animate) {
            FrameLayout contentLayout = MidPageHolder.getInstance().getContentLayout();
            if (contentLayout != null) {
                contentLayout.removeView(MultiWindowView.this);
            }
            animating = false;
            if (callback != null) {
                callback.run();
            }
        } else if (itemList != null) {
            // Starting from 0 makes the slide begin at the resting position even if an earlier
            // slide left an offset.
            itemList.setTranslationY(0);
            ViewAnimator.getAnimator(itemList)
                    .translationY(itemList.getHeight())
                    .interpolator(new DecelerateInterpolator(1))
                    .duration(250)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout contentLayout = MidPageHolder.getInstance().getContentLayout();
                            if (contentLayout != null) {
                                contentLayout.removeView(MultiWindowView.this);
                            }
                            animating = false;
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    })
                    .start();

            // Runs alongside the slide but has no end listener; removal is driven only by the
            // slide's end action.
            final ValueAnimator maskAnimator = ValueAnimator.ofInt(102, 0);
            maskAnimator.setInterpolator(new LinearInterpolator());
            maskAnimator.setDuration(250);
            maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    if (value != null) {
                        if (scrim != null) {
                            scrim.setBackgroundDrawable(new ColorDrawable(Color.argb(value, 0, 0, 0)));
                        }
                    }
                }
            });
            maskAnimator.start();
        }
    }

    /**
     * Attaches the view full-size to the content layout and fills the rows. The slide-in is
     * deferred to the first pre-draw, when itemList has been measured and getHeight returns its
     * real height rather than 0.
     */
    public void show() {
        animating = true;

        FrameLayout contentLayout = MidPageHolder.getInstance().getContentLayout();
        if (contentLayout != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.addView(this, lp);
        }

        refreshItems();

        itemList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Pushes the list fully below its resting place before this first frame is drawn,
                // so it never appears there before sliding.
                itemList.setTranslationY(itemList.getHeight());
                // The animated value drives both the scrim alpha and the list's slide-in offset
                final ObjectAnimator animatorFactory = ObjectAnimator.ofInt(itemList, "someproperty", 0, 102);
                animatorFactory.setInterpolator(new LinearInterpolator());
                // The second setInterpolator replaces the first, so the value eases with
                // deceleration.
                animatorFactory.setInterpolator(new DecelerateInterpolator(1));
                animatorFactory.setDuration(250);
                animatorFactory.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ObjectAnimator animator = (ObjectAnimator) animation;
                        Integer value = (Integer) animator.getAnimatedValue();
                        View target = (View) animator.getTarget();

                        if (value != null) {
                            // v runs from 0 to 102; the offset is height times (102 - v) / 102 and
                            // the scrim alpha is v. At v = 51 the list sits half its height down
                            // under black at alpha 51 of 255, and at 102 it rests at offset 0.
                            int v = (int) value;
                            int v2 = 102 - v;
                            float rate = (float) (1.0f * v2 / 102);
                            target.setTranslationY((target.getHeight() * rate));
                            scrim.setBackgroundDrawable(new ColorDrawable(Color.argb(v, 0, 0, 0)));
                        }
                    }
                });
                animatorFactory.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a normal end clears the flag; a cancel leaves it set.
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorFactory.start();
                // Removing the listener means the slide-in starts only once; left in place, every
                // later redraw would start another animator. Returning true lets this frame draw.
                itemList.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!MidPageHolder.getInstance().isMidPageReady()) {
            if (backgroundMask == null) {
                backgroundMask = new ColorDrawable(0x80000000);
            }
            backgroundMask.setBounds(0, 0, getWidth(), getHeight());
            backgroundMask.draw(canvas);
        }
    }

    @Override
    public void onClick(View v) {
        if (createButton == v)

        {
            if (MiniQbLauncher.getInstance().getWebManager() != null) {
                MiniQbLauncher.getInstance().getWebManager().openHomeTab(v.getContext());
            }
            MultiWindowController.getInstance().dismiss(false);
            MultiWindowController.getInstance().refresh();

        } else if (countButton == v)

        {
            MultiWindowController.getInstance().dismiss(true);
            MultiWindowController.getInstance().refresh();

        } else if (container == v)

        {
            MultiWindowController.getInstance().dismiss(true);
            MultiWindowController.getInstance().refresh();

        } else

        {
            Object object = v.getTag();
            if (object instanceof WindowItem) {
                WindowItem item = (WindowItem) object;
                if (MiniQbLauncher.getInstance().getWebManager() != null) {
                    MiniQbLauncher.getInstance().getWebManager().selectTab(item.index, false);
                }
                // Unlike the other branches, this one does not call refresh; selecting a tab
                // leaves the tab count unchanged.
                MultiWindowController.getInstance().dismiss(true);
            }
        }

    }
}
