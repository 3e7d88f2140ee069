/*
 * Builds the menu panel as a vertical stack: a fixed-height top bar and, below it, the page menu
 * grid. The top bar holds one full-width view that closes the menu window when tapped.
 * measureHeight resizes the grid for a given state and returns the height of the whole panel.
 * setup and updateItemStates pass straight through to the grid, which must be set up before its
 * items exist.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class MenuPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Height of the top bar in dp. It is converted to pixels both in the constructor and in
     * measureHeight, so the two sizes always agree.
     */
    private int barHeightDp = 40;

    private LinearLayout topBar = null;
    private View dimView = null;

    private PageMenuView menu = null;

    public MenuPanel(Context context)
    {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(barHeightDp)));

        dimView = new View(context);
        dimView.setOnClickListener(this);
        // Zero width with weight 1 makes the view fill the whole width of the bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        topBar.addView(dimView, lp);

        menu = new PageMenuView(context);
        // The grid starts at the state-1 height. measureHeight can later replace that height
        // through the same layout params.
        addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menu
                .getHeightForState(1)));
    }
    
    /**
     * Sets the grid's height for the state and returns bar height plus grid height. States 1 to 3
     * give the same grid height, and any other state gives 0, so the result is then just the bar
     * height.
     */
    public int measureHeight(int state) {
        int menuHeight = menu.getHeightForState(state);
        LayoutParams params = (LinearLayout.LayoutParams) menu.getLayoutParams();
        params.height = menuHeight;
        // Applies the changed params so the next layout pass uses the new height.
        updateViewLayout(menu, params);

        int barHeight = ViewUtils.dpToPx(barHeightDp);
        return barHeight + menuHeight;
    }

    /**
     * 安装菜单
     */
    public void setup()
    {
        menu.setup();
    }

    public void invalidateMenu(boolean listOnly)
    {
        // Only asks the grid to redraw, which runs its dispatchDraw again, including the
        // night-mode overlay.
        menu.invalidate();
    }

    public void updateItemStates() {
        menu.updateItemStates();
    }

    @Override
    public void onClick(View v)
    {
        // Closes the menu window only when the mid page view and its menu window both exist, and
        // does nothing otherwise.
        if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.getMenuWindow() != null)
            MiniQbLauncher.midPageView.getMenuWindow().hide();

    }

}
