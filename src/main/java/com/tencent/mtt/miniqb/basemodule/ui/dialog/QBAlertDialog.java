package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;

/**
 * Alert dialog with an optional title, a message or custom content, and up to two buttons. The
 * first button has the view id 100 and the second 101; the button listener is told which one was
 * clicked. Without a listener a button just dismisses the dialog.
 */
public class QBAlertDialog extends BaseDialog {
    public static final int FIRST_BUTTON_ID = 100;
    public static final int SECOND_BUTTON_ID = 101;

    /** Button colour styles: 1 blue (the suggested action), 2 red (a destructive one), others grey. */
    public static final int BUTTON_STYLE_BLUE = 1;
    public static final int BUTTON_STYLE_RED = 2;

    public enum TitleStyle {
        WHITE_WITH_HEADER, WHITE_WITHOUT_HEADER
    }

    protected TextView titleView;
    protected LinearLayout contentLayout;
    private LinearLayout rootLayout;
    private LinearLayout buttonLayout;
    private TextView firstButton;
    private TextView secondButton;
    private View.OnClickListener buttonListener;
    private float sizeRatio = 0.84f;
    private int messageGravity = Gravity.CENTER;

    public QBAlertDialog(Context context, String title, String firstButtonText, String secondButtonText) {
        this(context, title, null, 0, firstButtonText, BUTTON_STYLE_BLUE, secondButtonText, 3,
                TitleStyle.WHITE_WITHOUT_HEADER, false, (byte) 0, -1);
    }

    public QBAlertDialog(Context context, String title, String titleCaption, int titleBarType,
                         String leftButtonTitle, int leftButtonId, String rightButtonTitle, int rightButtonId,
                         TitleStyle titleStyle, boolean isVerticalMode, byte buttonsPosition, int gravity) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init(title, titleCaption, titleBarType, leftButtonTitle, leftButtonId, rightButtonTitle, rightButtonId,
                titleStyle, isVerticalMode, buttonsPosition, gravity);
    }

    /**
     * Builds the views. leftButtonId and rightButtonId are the colour styles of the first and
     * second button; a null button title leaves that button out. titleCaption is shown as the
     * message, gravity (-1 for centred) places the message text.
     */
    protected void init(String title, String titleCaption, int titleBarType,
                        String leftButtonTitle, int leftButtonId,
                        String rightButtonTitle, int rightButtonId,
                        TitleStyle titleStyle, boolean isVerticalMode, byte buttonsPosition, int gravity) {
        Context context = getContext();
        if (gravity != -1) {
            messageGravity = gravity;
        }
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_block_dlg_bg"));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(18, context));
        titleView.setTextColor(0xFF333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = DeviceUtils.dpToPx(24, context);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(padding, padding, padding, padding);
        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(titleCaption)) {
            setMessage(titleCaption, false);
        }

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(isVerticalMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (leftButtonTitle != null) {
            firstButton = addButton(leftButtonTitle, FIRST_BUTTON_ID, leftButtonId, isVerticalMode);
        }
        if (rightButtonTitle != null) {
            secondButton = addButton(rightButtonTitle, SECOND_BUTTON_ID, rightButtonId, isVerticalMode);
        }
        setContentView(rootLayout);

        Context appContext = context.getApplicationContext();
        int width = (int) (sizeRatio * Math.min(ScreenUtil.getScreenWidth(appContext), ScreenUtil.getScreenHeight(appContext)));
        setSizeLimits(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView addButton(String text, int id, int style, boolean vertical) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(16, getContext()));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFDBDBDB));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        button.setBackgroundDrawable(background);
        applyButtonStyle(button, style);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        int height = DeviceUtils.dpToPx(48, getContext());
        LinearLayout.LayoutParams params = vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                : new LinearLayout.LayoutParams(0, height, 1.0f);
        buttonLayout.addView(button, params);
        return button;
    }

    private void applyButtonStyle(TextView button, int style) {
        if (button == null) {
            return;
        }
        if (style == BUTTON_STYLE_BLUE) {
            button.setTextColor(0xFF248BF2);
        } else if (style == BUTTON_STYLE_RED) {
            button.setTextColor(0xFFF44837);
        } else {
            button.setTextColor(0xFF333333);
        }
    }

    public void setButtonColors(int firstStyle, int secondStyle) {
        applyButtonStyle(firstButton, firstStyle);
        applyButtonStyle(secondButton, secondStyle);
    }

    public TextView getFirstButton() {
        return firstButton;
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.buttonListener = listener;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setButtonListener(listener);
    }

    /** Adds a message line; bold draws it in bold. */
    public void setMessage(String message, boolean bold) {
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setGravity(messageGravity);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(15, getContext()));
        messageView.setTextColor(0xFF777777);
        if (bold) {
            messageView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        contentLayout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds a message that is centred when it fits on one line and left-aligned otherwise. */
    public void addAlignedMessage(String message, boolean bold) {
        setMessage(message, bold);
        final TextView messageView = (TextView) contentLayout.getChildAt(contentLayout.getChildCount() - 1);
        messageView.post(new Runnable() {
            @Override
            public void run() {
                messageView.setGravity(messageView.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
            }
        });
    }

    public void addContentView(View view) {
        contentLayout.addView(view);
    }

    public void setPaddingEnabled(boolean enabled) {
        int padding = enabled ? DeviceUtils.dpToPx(24, getContext()) : 0;
        contentLayout.setPadding(padding, padding, padding, padding);
    }

    public void setMinContentHeight(int height) {
        contentLayout.setMinimumHeight(height);
    }

    /** The dialog width as a share of the smaller screen edge; takes effect in init. */
    public void setSizeRatio(float ratio) {
        this.sizeRatio = ratio;
    }

    public void setSizeLimits(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setTitleSize(int px) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleHeight(int height) {
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleView.setMinHeight(height);
    }

    public void setCenterTitle(boolean center) {
        titleView.setGravity(center ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setTitleBold(boolean bold) {
        titleView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
