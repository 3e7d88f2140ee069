// Stand-in for the web view SDK's over-scroll listener.
package com.tencent.smtt.export.external.interfaces;

public interface IX5ScrollListener {

    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
