/*
 * A MiniQbWebView for the ad bubble. getWindow turns off long press on its view by consuming the
 * event. onPageCommit injects script that cancels touchmove so the bubble page does not scroll
 * under the finger.
 */
package com.tencent.mtt.miniqb.base.ui.ad;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class AdWebView extends MiniQbWebView {
    public static String adWebViewTag = "ADWebView";

    public AdWebView(Context context) {
        super(context, null, 0, false, false);
    }

    public void getWindow() {
        this.getView().setLongClickable(false);
        this.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so the default long-click handling does
                // not run.
                return true;
            }
        });
    }

    @Override
    public void onPageCommit(IX5WebViewBase view, String url) {
        if (view == null)
        {
            return;
        }
        view.loadUrl("javascript:document.body.addEventListener('touchmove', function (event) {event.preventDefault();}, false);");
    }
}
