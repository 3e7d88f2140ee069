// Stand-in for the web view SDK's text selection listener: the web view reports its selection here.
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Rect;

public interface ISelectionInterface {

    void hideSelectionView();

    void onRetrieveFingerSearchContextResponse(String prefix, String suffix, int offset);

    void onSelectCancel();

    void onSelectionBegin(Rect handle1, Rect handle2, int x, int y, short role);

    void onSelectionBeginFailed(int x, int y);

    void onSelectionChange(Rect handle1, Rect handle2, int x, int y, short role);

    void onSelectionDone(Rect contentRect, boolean baseWebView);

    /**
     * The clipboard text, for a paste.
     */
    String getText();

    /**
     * Takes the text that the web view copied.
     */
    void setText(String content, boolean isCopy);
}
