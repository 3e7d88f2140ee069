/*
 * Full-screen dialog that keeps an ordered list of pages and shows the last one inside a
 * PageContainer. addPage pushes a page and slides it in over the previous one. closePage is
 * reached from the back key and from the toolbar's back button; it pops the top page, slides back
 * to the page below, and dismisses the dialog once the list is empty. Showing the dialog pauses
 * the web manager's timers and deactivates the current tab, and dismissing it resumes and
 * reactivates them.
 */
package com.tencent.mtt.miniqb.base.ui.page;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多页面对话框
 */

public class SettingsDialog implements DialogInterface.OnDismissListener, 
        DialogInterface.OnShowListener, BaseDialog {

    private Context context;
    private PageContainer container;
    private List<Page> pages;
    /**
     * Pages are only appended at the end and only removed at currentIndex, so currentIndex stays
     * equal to pages.size() - 1, with -1 meaning the list is empty.
     */
    private int currentIndex;
    /**
     * Fully qualified because its simple name is the same as the BaseDialog interface this class
     * implements.
     */
    private com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog dialog;

    public SettingsDialog(Context ctx) {
        context = ctx;
        pages = new ArrayList<>();
        currentIndex = -1;
        initDialog();
    }
    
    private void initDialog() {
        Context themeContext = ResourceUtil.createThemedContext(context, "x5_dialogTheme");
        dialog = new com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog(themeContext) {
            
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                boolean result;
                // Back is consumed on key-up and turned into a close of the top page, so the
                // dialog's default back handling never runs. Other keys fall through to the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closePage(true);
                    result = true;
                } else {
                    result = super.onKeyUp(keyCode, event);
                }
                return result;
            }
        };
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        container = new PageContainer(context, this);
        dialog.setContentView(container);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        // Matching the parent in both directions lets the dialog cover the whole window area.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this);
    }
    
    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void addPage(Page page) {
        if (page != null) {
            Page oldPage = null;
            if (currentIndex >= 0 && currentIndex < pages.size()) {
                oldPage = pages.get(currentIndex);
            }
            pages.add(page);
            currentIndex++;
            container.showPage(page, oldPage, currentIndex > 0);
            page.onEnter();
            if (currentIndex - 1 >= 0 && currentIndex - 1 < pages.size()) {
                oldPage = pages.get(currentIndex - 1);
                if (oldPage != null) {
                    oldPage.onLeave();
                }
            }
        }
    }
    
    @Override
    public void closePage(boolean dismiss) {
        // Ignored while a slide is still running.
        if (container != null && container.isSliding()) {
            return;
        }
        if (currentIndex >= 0 && currentIndex < pages.size()) {
            Page page = pages.get(currentIndex);
            // The top page is removed unless its canClose returns true. The page below, if any,
            // gets onEnter, and the switch is animated only when a page remains.
            if (page == null || !page.canClose()) {
                page.onLeave();
                pages.remove(currentIndex);
                currentIndex--;
                Page newPage = null;
                if (currentIndex >= 0 && currentIndex < pages.size()) {
                    newPage = pages.get(currentIndex);
                    if (newPage != null) {
                        newPage.onEnter();
                    }
                }
                container.switchPage(page, newPage, currentIndex >= 0);
            }
        }
        // Reached whenever no page is left, including when the list was already empty, and the
        // dialog is then dismissed directly.
        if (currentIndex < 0) {
            dialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Does nothing when the dialog is not showing. Unlike closePage, it leaves the page list
        // as it is.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal, whether it comes from closePage or from dismiss, and undoes
        // what onShow did.
        TabManager webMgr = MiniQbLauncher.getInstance().getWebManager();
        if (webMgr != null) {
            webMgr.resumeAllTimers();
            MiniQbWebView webView = webMgr.getCurrentTab();
            if (webView != null) {
                webView.activate();
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        TabManager webMgr = MiniQbLauncher.getInstance().getWebManager();
        if (webMgr != null) {
            webMgr.pauseAllTimers();
            MiniQbWebView webView = webMgr.getCurrentTab();
            if (webView != null) {
                webView.deactivate();
            }
        }
    }

}
