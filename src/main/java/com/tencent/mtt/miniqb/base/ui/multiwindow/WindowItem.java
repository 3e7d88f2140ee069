/*
 * Carries one row of the window list: its title, tab index and whether it is the current tab.
 * Items order by index, and any item sorts before null.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

public class WindowItem implements Comparable {

    String title;
    int index;
    boolean selected;

    public WindowItem(int index, String title) {
        this.title = title;
        this.index = index;
    }

    public int compareIndex(WindowItem o) {
        if (o != null) {
            return index - o.index;
        }
        return -1;
    }

    @Override
    public int compareTo(Object o) {
        return compareIndex((WindowItem)o);
    }
}
