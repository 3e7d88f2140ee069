package com.tencent.mtt.miniqb.base.ui.suggest;

/**
 * A page's load progress (0 to 100) and stage (0 loading, 1 committed).
 */
public class PageState {
    public int progress = 0;
    public int loadStage = 0;

    public PageState() {
    }

    /**
     * true gives a finished page: progress 100 and stage committed.
     */
    public PageState(boolean loaded) {
        if (loaded) {
            progress = 100;
            loadStage = 1;
        }
    }
}
