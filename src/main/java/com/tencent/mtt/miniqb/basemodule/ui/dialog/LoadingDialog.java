/*
 * Builds, in code, a loading dialog with a spinning icon that can carry percentage text over it,
 * and a message line below. The block is sized on show to 84% of the shorter screen edge. show()
 * starts the rotation, which keeps going because each draw requests the next one. setProgress
 * writes the percentage into the spinner's text, and setMessageText fills the message line.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

public class LoadingDialog extends BaseDialog {

    // resource keys
    private final String backgroundKey = "x5_midpage_block_dlg_bg";
    /**
     * Key for the spinner's icon drawable, loaded through ResourceUtil in buildViews.
     */
    private final String loadingIconKey = "x5_midpage_loading_normal";

    public final int noColor = Integer.MIN_VALUE;

    private Context context;
    private int maxWidth;

    // message
    private String message;
    /**
     * Visible from construction but empty until setMessageText is called.
     */
    private TextView messageView;

    // spinner icon
    private SpinnerView spinner;

    // scrim
    private Drawable scrimDrawable;

    // should we hide semi-transparent scrim
    private boolean hideScrim = true;

    /**
     * Example: on a 1080 x 2340 px screen, maxWidth = (int)(0.84 * 1080) = 907 px.
     */
    public LoadingDialog(Context context) {
        super(context);

        this.context = context;

        Context appContext = this.context.getApplicationContext();

        // 84% of the smaller screen edge
        maxWidth = (int) (0.84f * Math.min(ScreenUtil.getScreenWidth(appContext),
                ScreenUtil.getScreenHeight(appContext)));

        // Requested before setContentView in buildViews, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        buildViews();
    }

    private void buildViews() {
        // parent block
        LinearLayout parent = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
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

        // spinner
        spinner = new LoadingDialog.SpinnerView(getContext());
        spinner.setTextColor(0xFF248BF2);
        spinner.setTextSize(DeviceUtils.dpToPx(14, getContext()));
        spinner.setGravity(Gravity.CENTER);
        spinner.setIcon(ResourceUtil.getDrawable(loadingIconKey));
        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 90 dp above and 44 dp below the spinner set the block's upper spacing.
        spinnerLayoutParams.topMargin = DeviceUtils.dpToPx(90, getContext());
        spinnerLayoutParams.bottomMargin = DeviceUtils.dpToPx(44, getContext());
        spinner.setLayoutParams(spinnerLayoutParams);
        parent.addView(spinner);

        // message
        messageView = new TextView(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xFF333333);
        // Given in sp, so the message follows the user's font-scale setting.
        messageView.setTextSize(16.0f);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayoutParams.bottomMargin = DeviceUtils.dpToPx(32, getContext());
        messageView.setLayoutParams(messageLayoutParams);
        parent.addView(messageView);
    }

    public void setProgress(int progress) {
        // Example: 42 shows "42%". Values are not clamped, so anything outside 0..100 is shown as
        // given.
        spinner.setText(progress + "%");
    }

    public void setMessageText(String m) {
        // Unhides the message line before setting its text.
        messageView.setVisibility(View.VISIBLE);
        message = m;

        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        // Resets the angle to 0 on every show, so the spin always starts from the upright
        // position.
        spinner.startSpinning();

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = maxWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        super.show();
    }

    /**
     * A text view that paints a rotating icon under its own text. When the icon has a nonzero
     * size, the view takes that size.
     */
    class SpinnerView extends EllipsizeTextView {

        Drawable icon;
        Paint paint = new Paint();
        float angle = 0;
        boolean spinning = false;

        public SpinnerView(Context context) {
            super(context);
        }

        public void startSpinning() {
            spinning = true;
            angle = 0;
            // postInvalidate can be called from any thread; it schedules the first onDraw, which
            // then keeps the loop going.
            postInvalidate();
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (icon != null) {
                // Draws the icon at the top-left corner at its intrinsic size, rotated about its
                // center. The text is drawn afterwards by super.onDraw, so it sits on top of the
                // icon.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                canvas.save();
                {
                    canvas.rotate(angle, icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2);
                    icon.draw(canvas);
                }
                canvas.restore();
            }
            if (spinning) {
                // Update the angle
                angle += 8;
                angle %= 360;
                postInvalidate();
            }
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the icon's intrinsic size and ignores the measure specs. Normal text measuring
            // is used only when there is no icon or either dimension is 0.
            int h = 0;
            int w = 0;
            if (icon != null) {
                h = icon.getIntrinsicHeight();
                w = icon.getIntrinsicWidth();
            }
            if (icon != null) {
                h = Math.max(h, icon.getIntrinsicHeight());
                w = Math.max(w, icon.getIntrinsicWidth());
            }
            if (h == 0 || w == 0)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            else
                setMeasuredDimension(w, h);
        }

    }
}
