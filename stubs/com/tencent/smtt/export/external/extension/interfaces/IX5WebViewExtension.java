// Stand-in for the web view SDK's web view extension: clients, selection, history entries, activity and snapshots.
package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public interface IX5WebViewExtension {

    void setWebBackForwardListClient(IX5WebBackForwardListClient client);

    void setWebViewClientExtension(IX5WebViewClientExtension client);

    IX5WebViewClientExtension getWebViewClientExtension();

    void setWebChromeClientExtension(ProxyWebChromeClientExtension client);

    void setSelectListener(ISelectionInterface listener);

    void setScrollListener(IX5ScrollListener listener);

    void setOverScrollParams(int overScrollMode, int leftBounce, int rightBounce, int topBounce,
            int bottomBounce, int color, Drawable background, Drawable leftDrawable,
            Drawable rightDrawable);

    void setVerticalTrackDrawable(Drawable drawable);

    void active();

    void deactive();

    boolean isActive();

    /**
     * The entry this many steps from the current one (0 the current, -1 the previous), or null.
     */
    IX5WebHistoryItem getHistoryItem(int step);

    IX5WebSettingsExtension getSettingsExtension();

    boolean inputNodeIsPasswordType();

    String getFocusCandidateText();

    Point getSinglePressPoint();

    void enterSelectionMode(boolean browseOnly);

    void leaveSelectionMode();

    String getSelectionText();

    int seletionStatus();

    void copyText();

    void cutText(CharSequence text);

    void pasteText(CharSequence text);

    void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean disableVerticalScrollBar,
            boolean disableHorizontalScrollBar, boolean darkMode);
}
