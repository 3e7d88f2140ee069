/*
 * A lazily created singleton that holds shared mid page state: the activity, root layout, mid page
 * view, content layout, a dialog and a download page. Other classes read it, for example
 * MidPageContainer takes the activity and root layout from it. reset drops the instance, so the
 * next getInstance call returns a new, empty holder. The rest delegates mid page mode and chrome
 * changes to the held view and hides the browser menu.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.business.DownloadPage;

public class MidPageHolder {
    /**
     * Null until the first getInstance call, and again after reset.
     */
    private static MidPageHolder instance;

    /**
     * Package-private, so same-package classes can assign these directly; dialog and downloadTask
     * have no setter in this class.
     */
    Activity activity;
    FrameLayout rootLayout;
    MidPageView midPageView;
    FrameLayout contentLayout;
    Dialog dialog = null;

    DownloadPage downloadTask = null;

    private MidPageHolder() {

    }

    public static void reset() {
        instance = null;
    }

    public static MidPageHolder getInstance() {
        if (instance == null)
            instance = new MidPageHolder();

        return instance;
    }

    /**
     * Toolbar height in pixels, read from a dimension resource on each call.
     */
    public static int getToolbarHeight() {
        return ResourceUtil.getDimenPixelSize("x5_midpage_toolbar_height");
    }

    /**
     * Non-Activity contexts are ignored, leaving any earlier activity in place.
     */
    public void setActivity(Context context) {
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    public void setRootLayout(FrameLayout layout) {
        rootLayout = layout;
    }

    public void setMidPageView(MidPageView wv) {
        midPageView = wv;
    }

    public void setContentLayout(FrameLayout layout) {
        contentLayout = layout;
    }

    /**
     * After this, MidPageContainer.updateLayout returns without doing anything.
     */
    public void clearActivity() {
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public MidPageView getMidPageView() {
        return midPageView;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isMidPageReady() {
        // Callers read this as day mode; with no mid page view it reports day.
        return getMidPageView() != null ? getMidPageView().isDayMode() : true;
    }

    /**
     * Requires a mid page view to be set, since it is called without a null check; the download
     * page is only redrawn when one is held.
     */
    public void refreshLayout() {
        getMidPageView().toggleNightMode();
        if (downloadTask != null)
            downloadTask.postInvalidate();
    }

    /**
     * Hides the bottom menu if it is showing.
     */
    public void dismissMenu() {
        // The showing check runs first, and the null check on the instance keeps hide from being
        // called on nothing.
        if (BrowserMenu.isShowing() && BrowserMenu.getInstance() != null)
            BrowserMenu.getInstance().hide();
    }

    /**
     * Fullscreen hides the chrome and otherwise shows it; with no view set it does nothing.
     */
    public void toggleMidPage() {
        if (midPageView != null)
            if (midPageView.isFullscreen())
                midPageView.hideChrome();
            else
                midPageView.showChrome();
    }
}
