/*
 * Dialog that closes a shown share menu before dismissing itself; on back press it steps the
 * page's web view back through its history and dismisses only when there is no page, no web view
 * or no history left.
 */
package com.tencent.mtt.midpage;

import android.app.Dialog;
import android.content.Context;

import com.tencent.mtt.miniqb.base.ui.share.ShareMenuView;

/**
 * <p>
 * Description 中间页弹窗元素
 * <p>
 */
public class MidPageDialog extends Dialog {
    private MidPageDownloadListener page;

    private ShareMenuView pageWindow;

    protected MidPageDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        if (pageWindow != null && pageWindow.isMenuShown()) {
            pageWindow.dismiss(true);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (page != null && page.getWebView() != null) {
            if (page.getWebView().canGoBack()) {
                page.getWebView().goBack();
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }
}
