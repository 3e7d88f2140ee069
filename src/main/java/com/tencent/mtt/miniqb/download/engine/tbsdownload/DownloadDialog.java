/*
 * Builds and drives a modal download dialog. show() reads the screen density, creates an
 * AlertDialog once, fills its window with a layout chosen by the style bits, and then wires up the
 * progress bar, close button and dismiss handling. The layout methods store the views they create
 * in fields, which updateProgress and the click handlers later read, so those calls only take
 * effect after show() has built the view tree. Custom texts replace the ProgressView defaults only
 * when setCustomTextEnabled(true) is set and the text is non-empty. cancel() differs from
 * dismiss() by flagging the dialog so that its dismiss listener drops the bitmap and context.
 */
package com.tencent.mtt.miniqb.download.engine.tbsdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.http.Apn;

import java.io.Serializable;

public class DownloadDialog {
    String title;
    Context context;
    Bitmap bitmap;
    ImageView imageView;
    Button closeButton;
    TextView messageView;
    ProgressView progressView;
    /**
     * Negative until initDensity reads the display metrics; toPx relies on it being set first.
     */
    float density = -1.0F;
    /**
     * Style bits read by the layout code: 1 shows the bitmap header, 2 adds a second button under
     * the progress bar, 4 switches to the full layout.
     */
    private int style = 0;
    AlertDialog dialog;
    /**
     * Set only by cancel(); the dismiss listener checks it to decide whether to release the bitmap
     * and context.
     */
    private boolean dismissed;
    DialogCallback callback;
    /**
     * startText and secondaryText are read while the layout is built, so they must be set before
     * show(); the paused, finished and running texts are read on each progress update or confirm
     * tap.
     */
    private String startText = null;
    private String pausedText = null;
    private String finishedText = null;
    private String runningText = null;
    private String secondaryText = null;
    private boolean customTextEnabled = false;
    /**
     * When true, every show() call fires onConfirm and switches the bar to its running state
     * without waiting for a tap.
     */
    private boolean autoShow;
    /**
     * Used only by the second button that style bit 2 adds.
     */
    private View.OnClickListener actionClickListener = null;
    /**
     * Fixed at construction from the network state; later network changes do not alter the layout.
     */
    private boolean extraSpace;

    /**
     * A null or blank title falls back to the built-in default; any other title is stored trimmed,
     * so "  a " becomes "a".
     */
    public DownloadDialog(Context context, String title, int style, Bitmap bitmap, boolean startAction, DownloadDialog.DialogCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.dismissed = false;
        if(title != null && !"".equals(title.trim())) {
            this.title = title.trim();
        } else {
            this.title = "正在下载";
        }

        this.style = style;
        this.callback = callback;
        this.autoShow = startAction;
        // The extra space row under the progress bar is only used when connected and not on Wi-Fi
        // (APN type 4).
        this.extraSpace = Apn.isConnected() && Apn.getCurrentApnType() != 4;
    }

    /**
     * Builds the standard layout, or hands off to buildFullLayout when style bit 4 is set. The
     * window gets a white rounded background with a 2dp corner and 86% of the display width, so
     * 1080px gives (int)928.8 = 928px. Children of the RelativeLayout are stacked by id: 1 for the
     * image and close button, 2 for the message row, 3 for the progress bar and 4 for an optional
     * second button. Rule 3 is RelativeLayout.BELOW, so each addRule(3, id) places a view under
     * that id.
     */
    private View buildCompactLayout(Context context, Window window, int style) {
        if((style & 4) == 4) {
            return this.buildFullLayout(context, window, style);
        } else {
            window.setBackgroundDrawable(createBackground(Color.WHITE, this.toPx(2.0F)));
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            window.setLayout((int)(windowManager.getDefaultDisplay().getWidth() * 0.86F), -2);
            FrameLayout rootLayout = new FrameLayout(context);
            RelativeLayout contentLayout = new RelativeLayout(context);
            RelativeLayout imageLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
            contentLayout.setLayoutParams(contentParams);
            imageLayout.setLayoutParams(contentParams);
            // The image row exists only with style bit 1 and a non-null bitmap; it is a fixed
            // 154dp high and the image is stretched to fit it.
            if((style & 1) == 1 && this.bitmap != null) {
                this.imageView = new ImageView(context);
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(-1, this.toPx(154.0F));
                this.imageView.setLayoutParams(imageParam);
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLayout.addView(this.imageView);
            }

            this.closeButton = new Button(context);
            int buttonSize = this.toPx(16.0F);
            RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            // Rule 11 is ALIGN_PARENT_RIGHT, so the 16dp close button sits in the top-right
            // corner, over the image if there is one.
            closeButtonParam.addRule(11);
            closeButtonParam.setMargins(0, this.toPx(8.0F), this.toPx(8.0F), 0);
            this.closeButton.setLayoutParams(closeButtonParam);
            imageLayout.addView(this.closeButton);
            imageLayout.setId(1);
            contentLayout.addView(imageLayout);
            LinearLayout compactLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams messageRowParam = new RelativeLayout.LayoutParams(-1, -2);
            // CENTER_VERTICAL, then BELOW the image row (id 1).
            messageRowParam.addRule(15);
            messageRowParam.addRule(3, 1);
            // This is an exact comparison, not a bit test: only style 1 gets the tighter 30dp
            // margins, so style 3 (image plus second button) uses 36dp above and 48dp below.
            if(style == 1) {
                messageRowParam.setMargins(0, this.toPx(30.0F), 0, this.toPx(30.0F));
            } else {
                messageRowParam.setMargins(0, this.toPx(36.0F), 0, this.toPx(48.0F));
            }

            compactLayout.setLayoutParams(messageRowParam);
            compactLayout.setId(2);
            // The message is flanked by two weighted empty TextViews that pad it horizontally.
            LinearLayout.LayoutParams spacerParam = new LinearLayout.LayoutParams(-1, -2, 0.74F);
            TextView leftSpacer = new TextView(context);
            TextView rightSpacer = new TextView(context);
            leftSpacer.setLayoutParams(spacerParam);
            rightSpacer.setLayoutParams(spacerParam);
            LinearLayout.LayoutParams messageParam = new LinearLayout.LayoutParams(-1, -2, 0.13F);
            this.messageView = new TextView(context);
            this.messageView.setLayoutParams(messageParam);
            this.messageView.setMaxLines(10);
            this.messageView.setTextColor(Color.BLACK);
            this.messageView.setTextSize(18.0F);
            this.messageView.setGravity(Gravity.CENTER);
            compactLayout.addView(leftSpacer);
            compactLayout.addView(this.messageView);
            compactLayout.addView(rightSpacer);
            contentLayout.addView(compactLayout);
            boolean isDualTask = (style & 2) == 2;
            int progressHeight = this.toPx(34.0F);
            int progressXMargin = this.toPx(16.0F);
            // With a second button below, the bar's bottom margin shrinks from 24dp to 16dp; the
            // second button then carries a 32dp bottom margin.
            int progressBottom = isDualTask?this.toPx(16.0F):this.toPx(24.0F);
            this.progressView = new ProgressView(context, (AttributeSet)null);
            RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(-1, progressHeight);
            progressParam.addRule(3, 2);
            progressParam.setMargins(progressXMargin, 0, progressXMargin, progressBottom);
            this.progressView.setLayoutParams(progressParam);
            this.progressView.setId(3);
            contentLayout.addView(this.progressView);
            // startText replaces the bar's initial text only if custom text is already enabled
            // when the layout is built.
            if(this.customTextEnabled && !TextUtils.isEmpty(this.startText)) {
                this.progressView.setText(this.startText);
            }

            if(isDualTask) {
                // The second bar acts as a button: a click runs the action listener, if one is
                // set, and then dismisses the dialog.
                ProgressView secondProgressView = new ProgressView(context, 0, Color.rgb(76, 154, 250));
                secondProgressView.setId(4);
                RelativeLayout.LayoutParams secondProgressParam = new RelativeLayout.LayoutParams(-1, progressHeight);
                secondProgressParam.addRule(3, 3);
                secondProgressParam.setMargins(progressXMargin, 0, progressXMargin, this.toPx(32.0F));
                secondProgressView.setLayoutParams(secondProgressParam);
                secondProgressView.setText(this.secondaryText);
                secondProgressView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(DownloadDialog.this.actionClickListener != null) {
                            DownloadDialog.this.actionClickListener.onClick(v);
                        }

                        DownloadDialog.this.dismiss();
                    }
                });
                contentLayout.addView(secondProgressView);
            }

            // A zero-height view placed below the last control closes the stack: below id 4 when
            // there is a second button, otherwise below id 3.
            View spaceView = new View(context);
            RelativeLayout.LayoutParams spaceParam = new RelativeLayout.LayoutParams(-1, 0);
            if(isDualTask) {
                spaceParam.addRule(3, 4);
            } else {
                spaceParam.addRule(3, 3);
            }

            spaceView.setLayoutParams(spaceParam);
            contentLayout.addView(spaceView);
            rootLayout.addView(contentLayout);
            return rootLayout;
        }
    }

    /**
     * Returns false for null, for any non-Activity context and for an Activity that is finishing,
     * so show() does nothing in those cases.
     */
    public static boolean isActivityAlive(Context context) {
        return context != null && context instanceof Activity?!((Activity)context).isFinishing():false;
    }

    /**
     * Returns a solid rounded-rectangle drawable; corner is a radius in pixels.
     */
    public static Drawable createBackground(int color, int corner) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setCornerRadius(corner);
        gradient.setColor(color);
        return gradient;
    }

    /**
     * Builds the layout for style bit 4; without that bit it returns an empty View, a branch
     * show() never reaches because buildCompactLayout calls this only when the bit is set. Unlike
     * the compact layout, it has no message text and sizes the window from the shorter display
     * side.
     */
    private View buildFullLayout(Context context, Window window, int style) {
        if((style & 4) == 0) {
            View rootView = new View(context);
            return rootView;
        } else {
            window.setBackgroundDrawable(createBackground(Color.WHITE, this.toPx(2.0F)));
            WindowManager.LayoutParams rootParams = null;
            int dialogWidth = 0;
            FrameLayout rootLayout = null;
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // The width is 86% of the shorter side, so the dialog keeps the same width in both
            // orientations: on a 1920x1080 landscape display it is (int)(1080 * 0.86) = 928px.
            if(windowManager.getDefaultDisplay().getWidth() < windowManager.getDefaultDisplay().getHeight()) {
                dialogWidth = (int)(windowManager.getDefaultDisplay().getWidth() * 0.86F);
            } else {
                dialogWidth = (int)(windowManager.getDefaultDisplay().getHeight() * 0.86F);
            }

            window.setLayout(dialogWidth, -2);
            rootLayout = new FrameLayout(context);
            rootParams = new WindowManager.LayoutParams(dialogWidth, -2);
            rootLayout.setLayoutParams(rootParams);
            RelativeLayout contentLayout = new RelativeLayout(context);
            RelativeLayout imageLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
            contentLayout.setLayoutParams(contentParams);
            imageLayout.setLayoutParams(contentParams);
            if((style & 1) == 1 && this.bitmap != null) {
                this.imageView = new ImageView(context);
                // The height keeps the bitmap's aspect ratio at the dialog width, multiplying
                // before dividing in integers: an 800x400 bitmap gives 928 * 400 / 800 = 464px.
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(-1, dialogWidth * this.bitmap.getHeight() / this.bitmap.getWidth());
                this.imageView.setLayoutParams(imageParam);
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageLayout.addView(this.imageView);
            }

            this.closeButton = new Button(context);
            int buttonSize = this.toPx(16.0F);
            RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            closeButtonParam.addRule(11);
            closeButtonParam.setMargins(0, this.toPx(8.0F), this.toPx(8.0F), 0);
            this.closeButton.setLayoutParams(closeButtonParam);
            imageLayout.addView(this.closeButton);
            imageLayout.setId(1);
            contentLayout.addView(imageLayout);
            int progressHeight = this.toPx(34.0F);
            int progressXMargin = this.toPx(16.0F);
            int progressTopMargin = this.toPx(6.0F);
            // When the extra row follows, the bar has no bottom margin, because that row supplies
            // its own 6dp top gap.
            int progressBottomMargin = this.extraSpace?0:this.toPx(24.0F);
            this.progressView = new ProgressView(context, (AttributeSet)null);
            RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(-1, progressHeight);
            progressParam.addRule(3, 1);
            progressParam.setMargins(progressXMargin, progressTopMargin, progressXMargin, progressBottomMargin);
            this.progressView.setLayoutParams(progressParam);
            this.progressView.setId(3);
            contentLayout.addView(this.progressView);
            if(this.customTextEnabled && !TextUtils.isEmpty(this.startText)) {
                this.progressView.setText(this.startText);
            }

            // The extra row (id 5) is an empty grey 11sp text line under the bar.
            if(this.extraSpace) {
                TextView extraRow = new TextView(context);
                extraRow.setTextColor(Color.rgb(143, 143, 143));
                extraRow.setTextSize(11.0F);
                extraRow.setText("");
                extraRow.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams extraRowParam = new RelativeLayout.LayoutParams(-1, -2);
                extraRowParam.addRule(3, 3);
                extraRowParam.setMargins(0, this.toPx(6.0F), 0, 0);
                extraRow.setLayoutParams(extraRowParam);
                extraRow.setId(5);
                contentLayout.addView(extraRow);
            }

            // The closing zero-height view goes below the extra row with an 18dp top margin when
            // that row is present, and otherwise directly below the bar.
            View spaceView = new View(context);
            RelativeLayout.LayoutParams spaceParam = new RelativeLayout.LayoutParams(-1, 0);
            if(this.extraSpace) {
                spaceParam.addRule(3, 5);
            } else {
                spaceParam.addRule(3, 3);
            }

            if(this.extraSpace) {
                spaceParam.setMargins(0, this.toPx(18.0F), 0, 0);
            }

            spaceView.setLayoutParams(spaceParam);
            contentLayout.addView(spaceView);
            rootLayout.addView(contentLayout);
            return rootLayout;
        }
    }

    /**
     * Reads the display density once; later calls keep the cached value.
     */
    private void initDensity(Context context) {
        if(this.density < 0.0F) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            this.density = dm.density;
        }

    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 16dp gives 24.5, which truncates to 24. Before
     * initDensity runs, density is -1 and results come out negative, so the layout code depends on
     * show() calling initDensity first.
     */
    public int toPx(float dp) {
        return (int)(this.density * dp + 0.5F);
    }

    /**
     * Sets the cancel flag before dismissing, so the dismiss listener releases the bitmap and
     * context. Once a shown dialog has been cancelled, show() does nothing, because the null
     * context makes isActivityAlive return false.
     */
    public void cancel() {
        this.dismissed = true;
        if(this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    /**
     * State 1 is finished and sets the bar to 100. State 2 is running and sets the bar to
     * progress. State 3 is paused and pauses the bar without changing its progress. Any other
     * state is ignored, as is every call made before show() has built the bar. Each state uses its
     * custom text when that is enabled and non-empty, and otherwise the ProgressView default.
     */
    public synchronized void updateProgress(int progressState, int progress) {
        if(this.progressView != null) {
            switch(progressState) {
            case 1:
                if(this.customTextEnabled && !TextUtils.isEmpty(this.finishedText)) {
                    this.progressView.setText(this.finishedText);
                } else {
                    this.progressView.setText(ProgressView.TEXT_FINISHED);
                }

                this.progressView.setProgress(100);
                break;
            case 2:
                if(this.customTextEnabled && !TextUtils.isEmpty(this.runningText)) {
                    this.progressView.setText(this.runningText);
                } else {
                    this.progressView.setText(ProgressView.TEXT_RUNNING);
                }

                this.progressView.setProgress(progress);
                break;
            case 3:
                if(this.customTextEnabled && !TextUtils.isEmpty(this.pausedText)) {
                    this.progressView.setText(this.pausedText);
                } else {
                    this.progressView.setText(ProgressView.TEXT_PAUSED);
                }

                this.progressView.pause();
            }
        }

    }

    /**
     * Takes the action's cached listener at the time of the call; passing null clears it. The
     * field is read on each click, so the listener can be changed after show().
     */
    public void setActionListener(DownloadDialog.ClickAction action) {
        if(action != null) {
            this.actionClickListener = action.getClickListener();
        } else {
            this.actionClickListener = null;
        }

    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public void setCustomTextEnabled(boolean customTextEnabled) {
        this.customTextEnabled = customTextEnabled;
    }

    /**
     * Builds the dialog on the first call only; later calls reuse it. The dismiss listener
     * installed here keeps the dialog reusable unless cancel() was called.
     */
    public void show() {
        this.initDensity(this.context);
        if(isActivityAlive(this.context)) {
            if(this.dialog == null) {
                this.dialog = (new AlertDialog.Builder(this.context)).create();
                // The window is shown before its content is set, so the custom view replaces the
                // layout AlertDialog installs when it is first shown.
                this.dialog.show();
                Window window = this.dialog.getWindow();
                View rootView = this.buildCompactLayout(this.context, window, this.style);
                window.setContentView(rootView);
                // Tapping the bar confirms once: onConfirm runs, the bar is disabled so it cannot
                // fire again, and its text switches to the running text.
                if(this.progressView != null && this.callback != null) {
                    this.progressView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(DownloadDialog.this.callback != null) {
                                DownloadDialog.this.callback.onConfirm();
                            }

                            DownloadDialog.this.progressView.setEnabled(false);
                            if(DownloadDialog.this.customTextEnabled && !TextUtils.isEmpty(DownloadDialog.this.runningText)) {
                                DownloadDialog.this.progressView.setText(DownloadDialog.this.runningText);
                            } else {
                                DownloadDialog.this.progressView.setText(ProgressView.TEXT_RUNNING);
                            }

                        }
                    });
                }

                if(this.messageView != null) {
                    this.messageView.setText(this.title);
                }

                if(this.imageView != null && this.bitmap != null) {
                    this.imageView.setImageBitmap(this.bitmap);
                }

                if(this.closeButton != null) {
                    this.closeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(DownloadDialog.this.dialog != null) {
                                DownloadDialog.this.dialog.dismiss();
                            }

                        }
                    });
                }

                // Only a dismissal preceded by cancel() releases the bitmap and context; the close
                // button and dismiss() leave them in place, so the dialog can be shown again.
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if(DownloadDialog.this.dismissed) {
                            if(DownloadDialog.this.bitmap != null) {
                                DownloadDialog.this.bitmap = null;
                            }

                            DownloadDialog.this.context = null;
                        }

                    }
                });
            }

            // This runs on every show() call, including repeat calls, so onConfirm can fire more
            // than once. progressView is non-null here because both layouts create it.
            if(this.autoShow) {
                if(this.callback != null) {
                    this.callback.onConfirm();
                }

                this.progressView.setEnabled(false);
                if(this.customTextEnabled && !TextUtils.isEmpty(this.runningText)) {
                    this.progressView.setText(this.runningText);
                } else {
                    this.progressView.setText(ProgressView.TEXT_RUNNING);
                }
            }

        }
    }

    public void setPausedText(String pausedText) {
        this.pausedText = pausedText;
    }

    /**
     * Dismisses without setting the cancel flag, so the bitmap and context stay and show() can
     * display the same dialog again.
     */
    public void dismiss() {
        if(this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    public void setFinishedText(String finishedText) {
        this.finishedText = finishedText;
    }

    public void setRunningText(String runningText) {
        this.runningText = runningText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    /**
     * Adapts an onAction callback to a click listener; the listener is created on the first
     * request and the same instance is returned after that.
     */
    public abstract static class ClickAction implements Serializable {
        View.OnClickListener listener = null;

        public ClickAction() {
        }

        View.OnClickListener getClickListener() {
            if(this.listener == null) {
                this.listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        ClickAction.this.onAction(v);
                    }
                };
            }

            return this.listener;
        }

        public abstract void onAction(View view);
    }

    /**
     * Called when the download is confirmed, either by a tap on the bar or automatically in show()
     * when autoShow is set.
     */
    public interface DialogCallback {
        void onConfirm();
    }
}
