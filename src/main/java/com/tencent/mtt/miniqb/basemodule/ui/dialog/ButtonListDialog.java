/*
 * Builds, in code, a dialog with a title, a subtitle and a vertical stack of full-width buttons,
 * whose window is sized at show time to 84% of the shorter screen edge. The constructor builds
 * every view once through buildViews, so the number of buttons is fixed at construction. Setters
 * then fill in text, colors and listeners by button index. Each button starts with one shared
 * listener that dismisses the dialog. A listener passed to setButtonText replaces it, so that
 * button no longer dismisses on its own. When enabled, a half-transparent scrim is painted over
 * the whole content block.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ButtonListDialog extends Dialog {
    /**
     * Key passed to ResourceUtil.getDrawable for the background of the content block.
     */
    private final String backgroundKey = "x5_midpage_block_dlg_bg";
    public final int noColor = Integer.MIN_VALUE;

    private Context context;
    /**
     * Window width applied in show(); computed only in the constructor, from the screen size at
     * that moment.
     */
    private int maxWidth;

    /**
     * Zero or a negative count builds no buttons and leaves buttons null, which turns every
     * setButtonText call into a no-op.
     */
    private int buttonCount;

    private String titleText;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Buttons in top-to-bottom order; the index given to setButtonText is a position in this list.
     */
    private List<TextView> buttons;

    // scrim
    private Drawable scrimDrawable;

    // should we hide semi-transparent scrim
    private boolean hideScrim = true;
    /**
     * One Paint shared by the divider drawing of all buttons; it is created on the first draw that
     * needs a divider.
     */
    private Paint dividerPaint;

    /**
     * Created once by getDismissListener and shared by every button as its default click action.
     */
    private View.OnClickListener dismissListener;

    public ButtonListDialog(Context context, int buttonCount) {
        super(context);

        this.context = context;
        this.buttonCount = buttonCount;

        // Example: on a 1080 x 2340 px screen the smaller edge is 1080, so maxWidth = (int)(0.84 *
        // 1080) = (int)907.2 = 907 px, with the cast dropping the fraction.
        Context appContext = this.context.getApplicationContext();

        // 84% of the smaller screen edge
        maxWidth = (int) (0.84f * Math.min(ScreenUtil.getScreenWidth(appContext),
                ScreenUtil.getScreenHeight(appContext)));

        // A window feature must be requested before setContentView, which buildViews calls later.
        // The transparent window background lets the block's own drawable give the visible shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);

        buildViews();
    }

    /**
     * Makes a full-width button 48 dp tall. Its dispatchDraw paints 1 px lines in 0xFFE5E5E5 along
     * the top and/or bottom edge after the normal content, so the lines stay visible over the
     * pressed background.
     */
    private TextView createButton(final boolean topDivider, final boolean bottomDivider) {
        TextView button = new TextView(getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (topDivider || bottomDivider) {
                    if (dividerPaint == null) {
                        dividerPaint = new Paint();
                        dividerPaint.setColor(0xFFE5E5E5);
                    }

                    int w = getWidth();
                    int h = getHeight();
                    // Lines are drawn only once the view is at least 1 px wide and 2 px tall.
                    // Example: h = 48 puts the top line on rows 0..1 and the bottom line on rows
                    // 47..48, so they never overlap.
                    if (w > 0 && h > 1) {
                        if (topDivider) {
                            canvas.drawRect(0, 0, w, 1, dividerPaint);
                        }
                        if (bottomDivider) {
                            canvas.drawRect(0, h - 1, w, h, dividerPaint);
                        }
                    }
                }
            }
        };

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(48, context));
        button.setLayoutParams(layoutParams);
        // Each button gets its own StateListDrawable instance, so the pressed state of one button
        // does not light up the others.
        button.setBackgroundDrawable(createButtonBackground());
        button.setGravity(Gravity.CENTER);
        // The size is in pixels converted from 18 dp, so it does not follow the user's font-scale
        // setting the way an sp size would.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(18, getContext()));
        button.setTextColor(0xFF333333);
        button.setClickable(true);
        button.setFocusable(true);
        // The default action dismisses the dialog; setButtonText can swap in a caller's listener.
        button.setOnClickListener(getDismissListener());

        return button;
    }

    /**
     * Adds the title, the subtitle and then the buttons, in that order, to one vertical
     * LinearLayout, which becomes the content view.
     */
    private void buildViews() {
        // parent block
        LinearLayout parent = new LinearLayout(this.context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Drawn after the children, so when hideScrim is false the 0x80 alpha black layer
                // covers the whole block, text included. The flag is read on each draw, so a
                // change shows at the next redraw.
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

        // Used as left and right padding, not margin, on the title and subtitle, so their text is
        // inset by 24 dp while the views stay full width.
        int horizontalMargin = DeviceUtils.dpToPx(24, context);

        // title
        titleView = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtils.dpToPx(24, context);
        titleView.setLayoutParams(layoutParams);
        // An 8 dp bottom padding under the title, plus the subtitle's 8 dp top margin, separates
        // the two texts.
        titleView.setPadding(horizontalMargin, 0, horizontalMargin, DeviceUtils.dpToPx(8, context));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(18, context));
        titleView.setTextColor(0xFF333333);
        parent.addView(titleView);

        // subtitle - description
        subtitleView = new TextView(this.context);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtils.dpToPx(8, context);
        subtitleView.setLayoutParams(layoutParams);
        subtitleView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
        subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(14, getContext()));
        subtitleView.setTextColor(0xFF777777);
        parent.addView(subtitleView);

        // button
        if (buttonCount > 0) {
            buttons = new ArrayList<>(buttonCount);
            TextView button = createButton(true, true);
            ViewGroup.LayoutParams params = button.getLayoutParams();
            // createButton always sets LinearLayout.LayoutParams, so this branch runs and the 24
            // dp gap is applied.
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).topMargin = DeviceUtils.dpToPx(24, getContext());
            }
            buttons.add(button);
            parent.addView(button);

            for (int i = 1; i < buttonCount; ++i) {
                if (i == (buttonCount - 1)) {
                    button = createButton(false, false);
                } else {
                    button = createButton(false, true);
                }

                buttons.add(button);
                parent.addView(button);
            }
        }
    }

    /**
     * A StateListDrawable uses the first entry whose states are all present on the view. The
     * focused and pressed entries therefore map to 0xFFCFD2D7 before the enabled-only and empty
     * entries fall back to transparent. The empty array matches any state, so it must stay last.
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
     * Built lazily on the first call; every later call returns the same instance.
     */
    private View.OnClickListener getDismissListener() {
        if (dismissListener == null) {
            dismissListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ButtonListDialog.this.dismiss();
                }
            };
        }
        return dismissListener;
    }

    /**
     * 修改指定位置的按钮
     */
    public void setButtonText(int index, String text) {
        // Resets the text color to 0xFF333333 and passes a null listener, so the button keeps
        // whatever click action it already has.
        setButtonText(index, text, 0xFF333333, null);
    }

    public void setButtonText(int index, final String text, final int color,
                              View.OnClickListener listener) {
        // Out-of-range indexes and dialogs built with no buttons are ignored silently.
        if (buttons == null || index < 0 || index >= buttons.size()) {
            return;
        }

        TextView button = buttons.get(index);
        if (button != null) {
            button.setTextColor(color);
            button.setText(text);

            // A null listener keeps the existing one, whether that is the default dismiss action
            // or an earlier caller's listener.
            if (listener != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /**
     * 设置标题，默认水平居中
     */
    public void setTitleText(String text) {
        setTitleText(text, Gravity.CENTER_HORIZONTAL, false);
    }

    /**
     * gravity is OR-ed with TOP, so callers pass only a horizontal value such as Gravity.LEFT.
     * With singleLine true the title is cut in the middle with an ellipsis; false does not undo an
     * earlier single-line call.
     */
    public void setTitleText(String text, int gravity, boolean singleLine) {
        titleText = text;
        titleView.setGravity(Gravity.TOP | gravity);
        titleView.setText(titleText);
        if (singleLine) {
            titleView.setSingleLine(true);
            titleView.setLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    /**
     * 副标题
     */
    public void setSubtitleVisible(boolean visible) {
        // GONE instead of INVISIBLE, so a hidden subtitle takes no space and its 8 dp top margin
        // goes with it.
        if (visible) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否隐藏蒙层
     */
    public void setScrimHidden(boolean hide) {
        // No redraw is requested here; the scrim follows the new value at the parent's next
        // dispatchDraw.
        this.hideScrim = hide;
    }

    @Override
    public void show() {
        // Applied on every show, just before super.show(). Example: with maxWidth = 907 and a
        // WRAP_CONTENT height, the window is 907 px wide and as tall as its content.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = maxWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        super.show();
    }
}
