/*
 * Shows a styled text toast in its own window through the window manager, fading it in and out
 * with 200 ms alpha animations. The window parameters, the text view, the visibility flag and the
 * duration are static, so every instance shares and overwrites one toast, while each instance owns
 * its own main-looper handler. Callers construct it, which resets and positions the toast, then
 * set the text and an optional click listener and call requestShow. The handler then shows the
 * toast and, when a duration is set, posts a delayed hide that removes the view and its wrapping
 * frame from the window manager.
 */
package com.tencent.mtt.miniqb.basemodule.ui.notify;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewAnimatorProxy;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;

public class NotifyToast {

    static WindowManager.LayoutParams layoutParams;

    static EllipsizeTextView toastView;
    static View currentView;

    /**
     * -1 means no automatic hide; 0 and 1 are codes that showToast turns into 2000 and 4000 ms,
     * and values above 1 are used directly as milliseconds.
     */
    static int duration = -1;
    static boolean focusable = false;
    static boolean shown = false;
    private static Context appContext = null;

    final int marginLeftRight = ResourceUtil.getDimenPixelSize("x5_notify_text_lr_margine");
    final int marginTopBottom = ResourceUtil.getDimenPixelSize("x5_notify_text_tb_margine");
    public Handler handler = null;

    private static void removeFromParent(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Takes the current activity from the mid page holder as the shared context, then rebuilds the
     * layout parameters and anchors the toast at the bottom, raised by the toolbar height plus a
     * margin.
     */
    public NotifyToast() {
        appContext = MidPageHolder.getInstance().getActivity();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    // What 0 shows the toast; what 1 hides it, using the window manager carried in
                    // obj when showToast supplied one and the context's window manager otherwise.
                    switch (msg.what) {
                        case 0:
                            showToast();
                            break;

                        case 1:
                            if (msg.obj != null) {
                                hideView((WindowManager) msg.obj);
                            } else {
                                dismiss();
                            }
                            break;
                    }
                }
            };
        }

        prepare();
        setPosition(
                Gravity.BOTTOM,
                0,
                MidPageHolder.getToolbarHeight() + ResourceUtil.getDimenPixelSize("x5_push_tips_bar_margine_bottom"));
    }

    private void hideView(WindowManager wm) {
        if (toastView == null && currentView == null) {
            return;
        }

        // A custom view, when set, takes precedence over the shared text view.
        View v = (currentView != null) ? currentView : toastView;

        try {
            if (v.getParent() != null) {
                final View target = v;
                final WindowManager manager = wm;
                // Removal waits for the fade-out to end; the view is detached from its wrapping
                // frame first, then the frame is removed from the window manager.
                ViewAnimatorProxy.animate(v).alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup parent = (ViewGroup) target.getParent();
                            parent.removeView(target);

                            if (manager != null) {
                                manager.removeView(parent);
                            } else {
                                if (appContext != null) {
                                    WindowManager wmTmp = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                                    wmTmp.removeView(parent);
                                }
                            }
                            currentView = null;
                        } catch (Exception e) {}
                    }
                }).setDuration(200L).start();
            }
        } catch (Exception e) {
        }

        // Marked hidden at once, before the fade-out finishes.
        shown = false;
    }

    public static void setDuration(int duration) {
        // Negative values other than these leave the stored duration unchanged.
        if (duration > 1) {
            NotifyToast.duration = duration;
        } else if (duration == 0) {
            NotifyToast.duration = 0;
        } else if (duration == 1) {
            NotifyToast.duration = 1;
        }
    }

    public static void clear() {
        appContext = null;
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();

        layoutParams.windowAnimations = ResourceUtil.getResId("x5_notifyAnimation", "style");
        layoutParams.token = new Binder();

        if (DeviceUtils.getSdkVersion() > 18) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = 3001;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags |= 32;
        layoutParams.flags |= 8;
        layoutParams.format = -2;
    }

    private void showToast() {
        if (toastView == null && currentView == null) {
            return;
        }
        View v = toastView;
        v = (currentView != null) ? currentView : v;
        WindowManager wm = null;
        try {
            if (appContext != null) {
                wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

                // Bit 16 is cleared only when a click listener is set, which lets the toast window
                // take touches as setClickListener describes.
                if (focusable) {
                    layoutParams.flags &= ~16;
                } else {
                    layoutParams.flags |= 16;
                }

                // An attached view only gets its layout updated; otherwise it is wrapped in a new
                // frame that is added as the window.
                if (v.getParent() != null) {
                    wm.updateViewLayout((ViewGroup) v.getParent(), layoutParams);
                } else {
                    FrameLayout layout = new FrameLayout(appContext);
                    layout.addView(v);
                    wm.addView(layout, layoutParams);
                }

                v.setTranslationX(0f);
                ViewAnimatorProxy.animate(v).alpha(1f).setDuration(200L).start();
            }
        } catch (Exception e) {

        }

        // Set even when no context was available and nothing was added.
        shown = true;

        if (NotifyToast.duration > -1) {
            if (NotifyToast.duration == 0) {
                // These write back to the shared field, so after setDuration(0) and one show the
                // stored value is 2000, and later shows keep that delay.
                duration = 2000;
            } else if (NotifyToast.duration == 1) {
                duration = 4000;
            }

            Message m = handler.obtainMessage(1);
            // The hide message carries this window manager so the same one removes the frame; wm
            // is null if no context was present.
            m.obj = wm;
            handler.sendMessageDelayed(m, duration);
        }
    }

    private void dismiss() {
        hideView((WindowManager) null);
    }

    /**
     * Builds the shared text view only once and only when a context exists; later calls reuse it,
     * detach any custom view and clear the text, listener and focus, so each new instance starts
     * from a blank toast.
     */
    void prepare() {
        initLayoutParams();

        if (toastView == null) {
            if (appContext != null) {
                toastView = new EllipsizeTextView(appContext);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                toastView.setLayoutParams(lp);
                toastView.setBackgroundDrawable(
                        ResourceUtil.getDrawable("theme_notification_toast_bkg_normal"));
                toastView.setPadding(
                        marginLeftRight,
                        marginTopBottom,
                        marginLeftRight,
                        marginTopBottom);
                toastView.setTintEnabled(true);
                toastView.setTextSize(
                        ResourceUtil.getDimenPixelSize("x5_midpage_uifw_textsize_14"));
            }
        }

        removeFromParent(currentView);
        currentView = null;
        // If the context was null when the toast view was first needed, toastView is still null
        // here and is left untouched.
        if (toastView != null) {
            toastView.setText(null);
            toastView.setOnClickListener(null);
        }
        focusable = false;
    }

    /*
     * Gravity.TOP/MIDDLE/BOTTOM | LEFT/CENTER/RIGHT
     */
    void setGravity(int gravity) {
        if (layoutParams != null) {
            layoutParams.gravity = gravity;
        }
    }

    public void setPosition(int gravity, int xOffset, int yOffset) {
        setGravity(gravity);
        setX(xOffset);
        setY(yOffset);
    }

    public void showText(String text) {
        setText(text, "");
    }

    public void setText(String left, String right) {
        // The text is trimmed before styling, so span ends are limited to the trimmed text
        // length. A null left part becomes the text "null" through string
        // concatenation.
        String all = left + right;
        all = all.trim();
        SpannableStringBuilder builder = new SpannableStringBuilder(all);

        // Example: left "Saved " and right "Open" give "Saved Open", so leftLen is 6 and the right
        // color spans 6 to 10; left "  Hi" alone trims to "Hi" and leftLen drops to 2.
        int leftLen = left == null ? 0 : Math.min(left.length(), all.length());
        int rightLen = all == null ? 0 : all.length();

        // The left part takes the common a5 color when the browser menu reports true for day or
        // night, and the night a5 color otherwise or when there is no menu.
        if (BrowserMenu.getInstance() != null && BrowserMenu.getInstance().getDayOrNight()) {
            builder.setSpan(new ForegroundColorSpan(
                    ResourceUtil.getColor("x5_midpage_theme_common_color_a5")),
                    0, leftLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new ForegroundColorSpan(
                    ResourceUtil.getColor("x5_midpage_theme_night_color_a5")),
                    0, leftLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(right)) {
            builder.setSpan(new ForegroundColorSpan(
                    ResourceUtil.getColor("x5_midpage_theme_common_color_b1")),
                    leftLen, rightLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (toastView != null) {
            toastView.setText(builder);
        }
    }

    /**
     * A tap on the toast runs the listener; the toast window then takes touches.
     */
    public void setClickListener(View.OnClickListener listener) {
        focusable = listener != null;
        if (toastView != null) {
            toastView.setOnClickListener(listener);
        }
    }

    public void requestShow() {
        // Dropping pending hides first keeps an earlier timer from closing the toast being shown
        // now.
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
    }



    void setY(int y) {
        if (layoutParams != null) {
            layoutParams.y = y;
        }
    }

    void setX(int x) {
        if (layoutParams != null) {
            layoutParams.x = x;
        }
    }

}
