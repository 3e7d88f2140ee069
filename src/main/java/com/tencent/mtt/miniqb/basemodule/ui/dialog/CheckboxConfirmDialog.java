/*
 * Builds, in code, a confirmation dialog with a title, an optional checkbox row with a one-line
 * label, and a bottom row of two equal-width buttons split by a 1 px line. The constructor builds
 * all views once. The checkbox starts in the given state, and its row stays hidden until
 * setCheckboxLabel is called. Both buttons start with one shared listener that only dismisses;
 * setPositiveButton and setNegativeButton set text and color and may replace that listener.
 * Callers read the checkbox result through isChecked, and show() sizes the window to 84% of the
 * shorter screen edge.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

/**
 * 带复选框的确认提示框
 */
public class CheckboxConfirmDialog extends BaseDialog {

    // resource keys
    private final String backgroundKey = "x5_midpage_block_dlg_bg";
    /**
     * Keys for the unchecked and checked checkbox icons, resolved by getCheckIcon through
     * ResourceUtil.
     */
    private final String checkOffKey = "x5_midpage_checkbox_off";
    private final String checkOnKey = "x5_midpage_checkbox_on";
    /**
     * Public constant holding Integer.MIN_VALUE.
     */
    public final int noColor = Integer.MIN_VALUE;

    private Context context;
    /**
     * Used only as a null check in getCheckIcon. When it is null, neither checkbox icon is loaded
     * and the checkbox shows no image.
     */
    private Context themeContext;
    /**
     * Window width set in show(); computed once in the constructor from the screen size at that
     * moment.
     */
    private int maxWidth;

    // title
    private String title;
    private TextView titleView;

    // message
    private String positiveText;
    /**
     * Last texts passed to the button setters; message holds the checkbox label text.
     */
    private String negativeText;
    private String message;
    /**
     * Starts as GONE and becomes visible only through setCheckboxLabel.
     */
    private LinearLayout checkRow;
    private CheckBoxView checkBox;
    private TextView checkLabel;

    // button
    private TextView positiveButton;
    private TextView negativeButton;

    // scrim
    private Drawable scrimDrawable;

    // should we hide semi-transparent scrim
    private boolean hideScrim = true;

    private View.OnClickListener dismissListener;

    public CheckboxConfirmDialog(Context context, Context themeContext) {
        // Starts with the checkbox unchecked.
        this(context, themeContext, false);
    }

    public CheckboxConfirmDialog(Context context, Context themeContext, boolean checked) {
        super(context);

        this.context = context;
        this.themeContext = themeContext;

        // Example: on a 720 x 1280 px screen, maxWidth = (int)(0.84 * 720) = (int)604.8 = 604 px.
        Context appContext = this.context.getApplicationContext();

        // 84% of the smaller screen edge
        maxWidth = (int) (0.84f * Math.min(ScreenUtil.getScreenWidth(appContext),
                ScreenUtil.getScreenHeight(appContext)));

        // Must come before setContentView in buildViews. The transparent window background leaves
        // the block drawable as the visible shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        buildViews(checked);
    }

    /**
     * The order of the addView calls sets the vertical order: title, checkbox row, divider line,
     * then button row.
     */
    private void buildViews(boolean checked) {

        // parent，block
        LinearLayout parent = new LinearLayout(this.context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Painted after the children, so when hideScrim is false the 0x80 alpha black
                // layer covers all content. The flag is read on every draw.
                if (!hideScrim) {
                    if (scrimDrawable == null) {
                        scrimDrawable = new ColorDrawable(0x80000000);
                    }
                    scrimDrawable.setBounds(0, 0, getWidth(), getHeight());
                    scrimDrawable.draw(canvas);
                }
            }
        };
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setBackgroundDrawable(ResourceUtil.getDrawable(backgroundKey));
        setContentView(parent);

        // title
        titleView = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 40 dp gap above the title; the title is centered and may wrap onto several lines.
        layoutParams.topMargin = DeviceUtils.dpToPx(40, this.context);
        titleView.setLayoutParams(layoutParams);
        int paddingHori = DeviceUtils.dpToPx(24, this.context);
        titleView.setPadding(paddingHori, 0, paddingHori, 0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(18, this.context));
        titleView.setTextColor(0xFF333333);
        parent.addView(titleView);

        // checkbox组 - checkbox + label
        checkRow = new LinearLayout(this.context);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtils.dpToPx(24, this.context);
        checkRow.setLayoutParams(layoutParams);
        checkRow.setOrientation(LinearLayout.HORIZONTAL);
        checkRow.setGravity(Gravity.CENTER);
        parent.addView(checkRow);

        checkBox = new CheckBoxView(this.context);
        // Only the icon toggles on click; the label has no listener, so taps on its text do not
        // change the state.
        checkBox.setOnClickListener(
        new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckboxConfirmDialog.this.checkBox.setChecked(!CheckboxConfirmDialog.this.checkBox.isChecked());
            }
        });
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DeviceUtils.dpToPx(6, this.context);
        checkBox.setLayoutParams(layoutParams);
        // setStateImages shows the icon for the current state, which is still false here;
        // setChecked then switches to the icon for the requested state.
        checkBox.setStateImages(getCheckIcon(false), getCheckIcon(true));
        checkBox.setPadding(0, 0, 0, 0);
        checkBox.setChecked(checked);
        checkRow.addView(checkBox);

        checkLabel = new TextView(this.context);
        checkLabel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // One line, no wrapping, cut at the end with an ellipsis, so a long label cannot make the
        // row taller.
        checkLabel.setGravity(Gravity.CENTER_VERTICAL);
        checkLabel.setLines(1);
        checkLabel.setEllipsize(TextUtils.TruncateAt.END);
        checkLabel.setHorizontallyScrolling(true);
        checkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(16, this.context));
        checkLabel.setTextColor(0xFF333333);
        checkRow.addView(checkLabel);
        // 默认visibility=GONE
        checkRow.setVisibility(View.GONE);

        // 分界线1
        LinearLayout ll = new LinearLayout(this.context);
        layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            1);
        layoutParams.topMargin = DeviceUtils.dpToPx(40, this.context);
        ll.setLayoutParams(layoutParams);
        ll.setBackgroundColor(0xFFDBDBDB);
        parent.addView(ll);

        // button组
        LinearLayout buttonGroup = new LinearLayout(this.context);
        // The button row is a fixed 56 dp tall.
        buttonGroup.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(56, this.context)));
        buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(buttonGroup);

        // One weighted LayoutParams instance is shared by both buttons. Width 0 with weight 0.5
        // each splits the space left after the 1 px divider evenly. Example: a 907 px row leaves
        // 906 px, giving 453 px per button.
        layoutParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            0.5f);
        // Pixel size converted from 18 dp, applied with COMPLEX_UNIT_PX so the user's font scale
        // does not change it.
        int textSize = DeviceUtils.dpToPx(18, this.context);

        // Left button
        positiveButton = new TextView(this.context);
        positiveButton.setLayoutParams(layoutParams);
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setBackgroundDrawable(createButtonBackground());
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        positiveButton.setTextColor(0xFF333333);
        positiveButton.setClickable(true);
        positiveButton.setFocusable(true);
        // The default click action only dismisses the dialog; setPositiveButton may replace it.
        positiveButton.setOnClickListener(getDismissListener());
        buttonGroup.addView(positiveButton);

        // Right button
        // 分界线2
        ll = new LinearLayout(this.context);
        // A vertical divider, 1 px wide, between the two weighted buttons; it takes its width
        // before the weights share out the rest.
        ll.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setBackgroundColor(0xFFDBDBDB);
        buttonGroup.addView(ll);

        negativeButton = new TextView(this.context);
        negativeButton.setLayoutParams(layoutParams);
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setBackgroundDrawable(createButtonBackground());
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The negative text starts as 0xFFF44837; setNegativeButton has no default-color overload,
        // so every call sets a color explicitly.
        negativeButton.setTextColor(0xFFF44837);
        negativeButton.setClickable(true);
        negativeButton.setFocusable(true);
        negativeButton.setOnClickListener(getDismissListener());
        buttonGroup.addView(negativeButton);
    }

    /**
     * Same state order as the ButtonListDialog version. Pressed and focused entries come before
     * the transparent fallbacks because the first matching entry wins, and the empty array matches
     * anything.
     */
    private Drawable createButtonBackground() {
        StateListDrawable background = new StateListDrawable();
        Drawable defaultColor = new ColorDrawable(0x00000000);
        Drawable pressedColor = new ColorDrawable(0xFFCFD2D7);
        int[] listItemSelected = {android.R.attr.state_enabled, android.R.attr.state_focused};
        background.addState(listItemSelected, pressedColor);
        int[] listItemPressed = {android.R.attr.state_pressed, android.R.attr.state_enabled};
        background.addState(listItemPressed, pressedColor);
        int[] listItemFocused = {android.R.attr.state_focused};
        background.addState(listItemFocused, pressedColor);
        int[] listItemWorkAroundPressed = {android.R.attr.state_pressed};
        background.addState(listItemWorkAroundPressed, pressedColor);
        int[] listItemEnabled = {android.R.attr.state_enabled};
        background.addState(listItemEnabled, defaultColor);
        background.addState(new int[]{}, defaultColor);
        return background;
    }

    /**
     * Returns null when themeContext is null, which leaves the checkbox without an image for that
     * state. Otherwise it loads the on or off drawable by key.
     */
    private Drawable getCheckIcon(boolean on) {
        if (themeContext == null) {
            return null;
        }

        themeContext.getPackageName();

        if (on) {
            return ResourceUtil.getDrawable(checkOnKey);
        } else {
            return ResourceUtil.getDrawable(checkOffKey);
        }
    }

    /**
     * Created lazily and shared by both buttons, so they dismiss through the same instance until
     * one of them is replaced.
     */
    private View.OnClickListener getDismissListener() {
        if (dismissListener == null) {
            dismissListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckboxConfirmDialog.this.dismiss();
                }
            };
        }
        return dismissListener;
    }

    /**
     * Stores the text and shows it right away in the centered title view.
     */
    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    /**
     * A null listener keeps the current one, so the button still dismisses unless a listener was
     * passed earlier.
     */
    public void setPositiveButton(String text, final int color, View.OnClickListener listener) {
        positiveText = text;

        if (positiveButton != null) {
            positiveButton.setTextColor(color);
            positiveButton.setText(positiveText);

            if (listener != null) {
                positiveButton.setOnClickListener(listener);
            }
        }
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        // Uses the default 0xFF333333 text color.
        setPositiveButton(text, 0xFF333333, listener);
    }

    /**
     * 是否隐藏蒙层
     */
    public void setScrimHidden(boolean hide) {
        // Takes effect at the next draw of the content block; no redraw is requested here.
        this.hideScrim = hide;
    }

    public void setCheckboxLabel(String m) {
        // The only call that makes the checkbox row visible. It shows the row even when the text
        // is null or empty, leaving just the icon.
        checkRow.setVisibility(View.VISIBLE);
        message = m;

        if (checkLabel != null) {
            checkLabel.setText(message);
        }
    }

    /**
     * Same rules as setPositiveButton: color and text are always applied, and a null listener
     * keeps the existing one.
     */
    public void setNegativeButton(String text, final int color, View.OnClickListener listener) {
        negativeText = text;

        if (negativeButton != null) {
            negativeButton.setTextColor(color);
            negativeButton.setText(negativeText);

            if (listener != null) {
                negativeButton.setOnClickListener(listener);
            }
        }
    }

    public boolean isChecked() {
        // Holds both the initial value and any toggles by the user; read it inside a button
        // listener to act on the choice.
        return (checkBox != null ? checkBox.isChecked() : false);
    }

    public void setPositiveButtonText(String text) {
        // Keeps whatever listener the positive button already has.
        setPositiveButton(text, 0xFF333333, null);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // Window width and WRAP_CONTENT height are set on every show, right before super.show().
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = maxWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        super.show();
    }

    /**
     * An ImageView used as a two-state checkbox. It keeps the flag itself and swaps between two
     * drawables. It has no click handling of its own; toggling comes from the listener set in
     * buildViews.
     */
    private class CheckBoxView extends ImageView {

        private boolean checked = false;
        private Drawable checkedIcon;
        private Drawable uncheckedIcon;

        public CheckBoxView(Context context) {
            super(context);
        }

        public void setStateImages(Drawable uncheckedIcon, Drawable checkedIcon) {
            this.uncheckedIcon = uncheckedIcon;
            this.checkedIcon = checkedIcon;
            // Shows the icon that matches the current flag, so calling this before or after
            // setChecked gives the same result.
            setImageDrawable((checked ? this.checkedIcon : this.uncheckedIcon));
        }

        public void setChecked(boolean checked) {
            // Notifies no listener; the dialog reads the state only when isChecked is called.
            this.checked = checked;
            setImageDrawable((this.checked ? this.checkedIcon : this.uncheckedIcon));
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
