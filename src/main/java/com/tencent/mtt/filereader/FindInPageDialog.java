/*
 * A top-anchored dialog that hosts one FindInPageBar and records the showing instance in the
 * static current field, which the bar uses to hide it. show builds a container and a new bar,
 * resends the bar's keyword, places the window below the status bar, then shows. onStart focuses
 * the input and posts three delayed refocus messages. A touch outside the window makes it
 * unfocusable, and the next touch inside makes it focusable again. dismiss reports onClosed to the
 * static callback once and clears current; hide and the back key both go through it.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;

public class FindInPageDialog extends BaseDialog {
    /**
     * Shared across instances: the dialog last shown, or null after dismiss.
     */
    private static FindInPageDialog current = null;
    /**
     * Handed to each new bar and told onClosed on dismiss, after which it is cleared.
     */
    private static Callback callback = null;
    public DialogHandler handler;
    FindInPageBar bar;
    /**
     * When true, touches inside do not restore focusability; an outside touch resets it to false.
     */
    public boolean keepVisible;
    private FrameLayout container;
    private int height;
    private int yOffset;

    protected FindInPageDialog() {
        super((Context) null);
    }

    public static FindInPageDialog getCurrent() {
        return current;
    }

    /**
     * Sizes the window to the full screen width and the stored height; any exception is ignored.
     */
    private void applyWidth(int width, int windowHeight) {
        try {
            Window window = this.getWindow();
            if (window != null) {
                window.setLayout(DeviceUtils.getScreenWidth(this.getContext()), this.height);
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Caches the status bar height. A cached 0 counts as unset, so the lookup repeats while the
     * height is 0.
     */
    private int getYOffset() {
        if (this.yOffset == 0) {
            this.yOffset = DeviceUtils.getStatusBarHeight();
        }

        return this.yOffset;
    }

    /**
     * Callers pass gravity 48, which is top. Any exception is ignored.
     */
    public void setGravityAndY(int gravity, int y) {
        try {
            Window window = this.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = gravity;
            attributes.y = y;
            // Fullscreen only while the bar sits at the very top
            if (y == 0) {
                attributes.flags |= 1024;
            } else {
                attributes.flags &= -1025;
            }

            window.setAttributes(attributes);
        } catch (Exception e) {
            ;
        }

    }

    @Override
    public void onBackPressed() {
        if (current != null && current.isShowing()) {
            this.hide();
        }

    }

    public void showAtTop() {
        if (this.yOffset == 0) {
            this.yOffset = DeviceUtils.getStatusBarHeight();
        }

        // With y set to a non-zero status bar height, setGravityAndY clears the fullscreen flag
        // and the bar sits just under the status bar. A height of 0 gives y 0 and sets the flag
        // instead.
        this.setGravityAndY(48, this.yOffset);
        this.applyWidth(DeviceUtils.getScreenWidth(this.getContext()), this.height);
        if (this.bar != null) {
            this.bar.refresh();
        }

    }

    public void reposition() {
        this.setGravityAndY(48, this.getYOffset());
        this.applyWidth(DeviceUtils.getScreenWidth(this.getContext()), this.height);
        if (this.bar != null) {
            this.bar.refresh();
        }

    }

    @Override
    public void dismiss() {
        if (callback != null) {
            callback.onClosed();
            callback = null;
        }

        // current is cleared before the base dismiss, so getCurrent already returns null while the
        // dismiss is processed.
        current = null;
        super.dismiss();
    }

    @Override
    public void hide() {
        this.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.bar != null) {
            this.bar.focusInput();
        }

        if (this.handler == null) {
            this.handler = new DialogHandler();
            this.handler.owner = this;
        }
        // Three refocus attempts, at 200, 250 and 400 ms; each one either re-requests focus or
        // calls focusInput. The handler is created once per dialog, so later starts reuse it.
        this.handler.sendEmptyMessageDelayed(1, 200L);
        this.handler.sendEmptyMessageDelayed(1, 250L);
        this.handler.sendEmptyMessageDelayed(1, 400L);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 4 is ACTION_OUTSIDE and flag 8 is FLAG_NOT_FOCUSABLE, so a touch outside stops
        // the window taking focus. Returning true consumes every touch delivered here.
        if (event.getAction() == 4) {
            this.keepVisible = false;
            this.bar.clearInputFocus();
            this.getWindow().addFlags(8);
        }

        return true;
    }

    @Override
    public void show() {
        Context context = this.getContext();
        this.container = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Any touch inside clears FLAG_NOT_FOCUSABLE again unless keepVisible is set,
                // undoing the outside-touch handling.
                if (!FindInPageDialog.this.keepVisible) {
                    FindInPageDialog.this.getWindow().clearFlags(8);
                }

                return super.dispatchTouchEvent(event);
            }
        };
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, -1, 48);
        this.container.setLayoutParams(containerParams);
        FindInPageBar findBar = new FindInPageBar(context, this.container, callback);
        findBar.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-1, -1, 51);
        findBar.setLayoutParams(barParams);
        this.bar = findBar;
        // The bar resets its text and counters and drops its callback when this dialog is
        // dismissed.
        this.setOnDismissListener(this.bar);
        this.container.addView(findBar);
        this.setContentView(this.container);
        this.bar.restoreKeyword();
        this.showAtTop();
        // current is set before super.show, so the bar can already find this dialog while it is
        // being shown.
        current = this;
        super.show();
    }

    public interface Callback {
        void attach(FindInPageBar bar);

        int countMatches(String keyword);

        void onPrevious();

        void onNext();

        void onCancel();

        void onClosed();
    }

    private class DialogHandler extends Handler {
        FindInPageDialog owner;

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == 1) {
                // Message 1 refocuses the input and message 2 repositions the window. Message 1
                // does nothing if the bar or its field is missing.
                if (this.owner.bar != null && this.owner.bar.getInputEdit() != null) {
                    if (this.owner.bar.getInputEdit().isFocused()) {
                        this.owner.bar.getInputEdit().requestFocus();
                    } else {
                        this.owner.bar.focusInput();
                    }
                }
            } else if (what == 2) {
                this.owner.reposition();
            }

        }
    }
}
