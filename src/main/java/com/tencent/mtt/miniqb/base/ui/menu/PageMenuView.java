/*
 * Builds a grid of up to eight icon-and-label menu buttons, each keyed by a fixed integer id, and
 * turns taps on them into browser actions. The constructor reads sizes from named dimension
 * resources and fixes the list of ids. setup() must then build the grid and give each item its
 * icon, and updateItemStates later refreshes the night-mode, full-screen, download and upgrade
 * items. Each tap first hides the menu window and any selection UI on the current tab, then
 * branches on the tapped view's id, which is the item id. In night mode dispatchDraw shades the
 * whole view, and while the browser menu is showing, BACK and MENU close the menu window.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.page.SettingsDialog;
import com.tencent.mtt.miniqb.base.ui.settings.ThemeSettingsView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.IconButton;
import com.tencent.mtt.miniqb.download.business.DownloadPage;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.download.engine.database.DownloadEngine;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

import java.util.ArrayList;
import java.util.List;

public class PageMenuView extends LinearLayout implements View.OnClickListener{
    
    /**
     * Both margins are set to 8dp in buildItems and passed to the grid constructor.
     */
    int marginX;
    int marginY;
    
    private Context context;
    
    /**
     * The sizes below are filled once by initDimens. itemSize is used for icon-only items,
     * itemHeight for icon-and-text items, and lowerPageHeight for getHeightForState.
     */
    private int screenSize;
    private int spacing;
    private int offsetTop;
    private int itemSize;
    private int lowerPageHeight;
    private int itemHeight;
    private int imgHeight;
    private int imgWidth;
    private int imgTextMargin;
    
    Resources resources;
    private List<MenuItemView> menuItems;
    /**
     * The order of this list sets the grid position: entries 0 to 3 fill the first row and 4 to 7
     * the second.
     */
    private List<Integer> itemIds;
    
    /**
     * Created on the first night-mode draw and reused on every later draw.
     */
    private Drawable overlayDrawable;
    
    /**
     * Stored plus one as the upgrade click count when the upgrade item is tapped.
     */
    private int updateCount = 0;

    public PageMenuView(Context context) {
        super(context);
        this.context = context;
        // Dimensions and drawables are looked up by name through the ResourceUtil context rather
        // than this view's context.
        this.resources = ResourceUtil.getContext().getResources();
        initDimens();
    }
    
    /**
     * Despite its name, this sets the item's icon, not its background, to a state list.
     * StateListDrawable uses the first state set that matches, so the order matters. For example,
     * a pressed and enabled item that is not focused fails the first set and matches the second,
     * giving drawablePressed. The empty set last is the fallback.
     */
    private void applyBackground(MenuItemView targetView, Drawable drawableNormal, Drawable drawablePressed, Drawable drawableRelease) {
        StateListDrawable d1 = new StateListDrawable();
        d1.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, drawableRelease);
        d1.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawablePressed);
        d1.addState(new int[] { android.R.attr.state_focused }, drawableRelease);
        d1.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
        d1.addState(new int[] { android.R.attr.state_enabled }, drawableNormal);
        d1.addState(new int[] {}, drawableNormal);

        targetView.setIconDrawable(d1);
    }
    
    /**
     * Creates a four-column grid and adds one icon-and-text item for each of the first
     * min(itemIds.size(), 8) ids. With the current eight ids that gives two rows of four. Each
     * item's view id is set to its menu id, which onClick and updateItemStates switch on.
     */
    private void buildItems(boolean downloadAvailable) {
        // 菜单区
        marginX = ViewUtils.dpToPx(8, context);
        marginY = ViewUtils.dpToPx(8, context);
        grid = new MenuGrid(context, marginX, marginY, 4);
        grid.setId(11);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        grid.setLayoutParams(lp);

        grid.setGravity(Gravity.CENTER_VERTICAL);

        grid.setBackgroundColor(0xFFFFFFFF);

        int itemCount = itemIds.size();
        int maxItemLimit = 8;

        // menuItems stays null when there are no ids. The loop below then runs zero times, and the
        // null checks in applyIcons and updateItemStates cover that case.
        if (itemCount > 0) {
            menuItems = new ArrayList<PageMenuView.MenuItemView>();
        }

        int endIndex = itemCount < maxItemLimit ? itemCount : maxItemLimit;
        for (int i = 0; i < endIndex; i++) {
            // Type 2 is TYPE_ICON_TEXT, for which createItem never returns null. Its weight-1,
            // zero-width params make the four items in a row share the row width equally.
            MenuItemView item = createItem(2);
            if (item == null) continue;
            menuItems.add(item);

            // The padding sizes are read again on every pass through the loop.
            int topPadding = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_lower_page_top_padding", "dimen"));
            int bottomPadding = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_lower_page_bottom_padding", "dimen"));
            int topPadding2 = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_lower_page_top_padding2", "dimen"));
            int bottomPadding2 = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_lower_page_bottom_padding2", "dimen"));

            // Items in the first row (indices 0 to 3) get one padding pair, and items in the
            // second row get the other.
            if (i < 4)
                item.setPadding(0, topPadding, 0, bottomPadding);
            else
                item.setPadding(0, topPadding2, 0, bottomPadding2);

            // The id must be set before the next line, because the title is looked up from it.
            item.setId(itemIds.get(i));

            item.setLabel(getItemTitle(item.getId()));

            grid.addItem(item);
        }

        addView(grid);
    }
    
    /**
     * Returns null for any type other than TYPE_ICON or TYPE_ICON_TEXT. Otherwise it returns a
     * clickable, focusable item whose taps go to this view's onClick.
     */
    private MenuItemView createItem(int menuType){
        MenuItemView menuItem = null;
        LinearLayout.LayoutParams lp = null;
        if(menuType == MenuItemView.TYPE_ICON || menuType == MenuItemView.TYPE_ICON_TEXT){            
            if(menuType == MenuItemView.TYPE_ICON){
                menuItem = new MenuItemView(context, MenuItemView.TYPE_ICON);
                lp = new LinearLayout.LayoutParams(0, itemSize, 1);
            }else if(menuType == MenuItemView.TYPE_ICON_TEXT){
                menuItem = new MenuItemView(context, MenuItemView.TYPE_ICON_TEXT);
                lp = new LinearLayout.LayoutParams(0, itemHeight, 1);
                
            }
            
            menuItem.setLayoutParams(lp);
            menuItem.setClickable(true);
            menuItem.setFocusable(true);
            menuItem.setOnClickListener(this);
        }
        
        return menuItem;
    }
    
    /**
     * Maps an item id to its label text. An id with no case, such as 109, returns null, and the
     * item is left with no text.
     */
    private String getItemTitle(int id){
        String labelText = null;
        switch(id){
        case 101:
            labelText = "夜间模式";
            break;
        case 102:
            labelText = "设置";
            break;
        case 103:
            labelText = "全屏模式";
            break;
        case 104:
            labelText = "升级";
            break;
        case 105:
            labelText = "添加书签";
            break;
        case 106:
            labelText = "书签历史";
            break;
        case 107:
            labelText = "文件下载";
            break;
        case 108:
            labelText = "刷新";
            break;
        case 110:
            labelText = "分享";
            break;
        case 111:
            labelText = "工具箱";
            break;
        case 112:
            labelText = "退出";
            break;        
        }
        
        return labelText;
    }
    
    private void initDimens() {
        setOrientation(LinearLayout.VERTICAL);

        // The smaller of screen width and height, so the value does not change with orientation.
        screenSize = Math.min(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));

        spacing = 1;
        offsetTop = 0;
        itemSize = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_grid_type_norm_only_img_length", "dimen"));
        lowerPageHeight = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_lower_page_height", "dimen"));
        itemHeight = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_lower_page_item_height", "dimen"));
        imgHeight = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_grid_type_norm_img_height", "dimen"));
        imgWidth = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_grid_type_norm_img_width", "dimen"));
        imgTextMargin = resources.getDimensionPixelSize(ResourceUtil.getResId("x5_midpage_menu_grid_type_norm_img_txt_margin", "dimen"));

        // Runs from the constructor, so itemIds is non-null before setup is called.
        initItemIds();
    }
    
    /**
     * Exactly eight ids, which matches maxItemLimit in buildItems. A ninth id would not be shown
     * unless that limit is raised.
     */
    private void initItemIds(){
        itemIds = new ArrayList<Integer>();
        
        itemIds.add(101);
        itemIds.add(102);
        itemIds.add(103);
        itemIds.add(104);
        itemIds.add(107);
        itemIds.add(110);        
        itemIds.add(108);
        itemIds.add(112);
    }
    
    /**
     * Sets each item's normal icon by id. Only the download item also gets a badge, showing the
     * number of tasks DownloadEngine.getTasks(false) returns when that number is above zero. An id
     * with no case keeps an empty icon.
     */
    private void applyIcons(){
        if(menuItems != null){
            
            int count = menuItems.size();
            MenuItemView menuItem;
            for(int i = 0; i < count; i++){
                menuItem = menuItems.get(i);
                switch(menuItem.getId()){
                case 105:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_btn_add_bookmark_normal"));
                    break;
                case 106:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_btn_bookmark_normal"));
                    break;
                case 107:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_btn_download_fg_normal"));
                    int count1 = DownloadEngine.getTasks(false).size();
                    if(count1 > 0){
                        menuItem.setIconSelected(true);
                        // The name says level, but the value sets the badge margin. The 7dp here
                        // replaces the 3dp default set in buildViews.
                        menuItem.setIconLevel(ViewUtils.dpToPx(7));
                        menuItem.setBadgeCount(count1);
                    }
                    break;
                case 112:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_btn_quit_fg_normal"));
                    break;
                case 101:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_night_mode_normal"));
                    break;
                case 102:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_mid_page_menu_btn_setings"));
                    break;
                case 103:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_full_screen_normal"));
                    break;
                case 108:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_refresh_fg_normal"));
                    break;
                case 110:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_btn_share_fg_normal"));
                    break;
                case 111:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_toolbox_fg_normal"));
                    break;
                case 104:
                    menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_btn_update_fg_normal"));
                    break;
                }
            }
        }
    }    
    
    MenuGrid grid;
    
    /**
     * States 1, 2 and 3 all give offsetTop + lowerPageHeight + spacing. With offsetTop 0 and
     * spacing 1, that is lowerPageHeight + 1 pixels. Any other state returns 0.
     */
    public int getHeightForState(int state)
    {
        int height = 0;
        switch (state)
        {
        case 1:
        case 2:
        case 3:
        {
            height = offsetTop + lowerPageHeight + spacing;

            break;
        }
        default:
            break;
        }

        return height;
    }
    
    /**
     * Each call adds another grid to this view and replaces menuItems, so it should run only once.
     */
    public void setup()
    {
    	boolean downloadAvailable = false;
    	
        if (itemIds != null) {
            buildItems(downloadAvailable);
            // Must follow buildItems, because applyIcons walks the menuItems list that buildItems
            // creates.
            applyIcons();
        }
    }
    
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode)
    {
        // Empties the caller's list first, so the result holds only the focusables this view adds.
        views.clear();

        super.addFocusables(views, direction, focusableMode);
    }
    
    /**
     * The night-mode and full-screen items switch between their pressed icon with a blue label and
     * their normal icon with a grey label. The normal icon goes through applyBackground with the
     * same drawable for every state. The download badge follows the current task count, and the
     * upgrade item's badge is always turned on.
     */
    public void updateItemStates() {
        if (menuItems != null) {
            int count = menuItems.size();
            MenuItemView menuItem;
            for (int i = 0; i < count; i++) {
                menuItem = menuItems.get(i);
                if (menuItem == null)
                    continue;

                switch (menuItem.getId()) {
                // The night-mode item shows as active when the mid page view exists and is not in
                // day mode.
                case 101: {
                    if (MiniQbLauncher.getInstance().midPageView != null
                            && !MiniQbLauncher.getInstance()
                                    .midPageView.isDayMode()) {
                        menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_night_mode_pressed"));
                        menuItem.setLabelColor(0xFF4C9AFA);
                    } else {
                        applyBackground(menuItem,
                                ResourceUtil.getDrawable("x5_midpage_menu_night_mode_normal"),
                                ResourceUtil.getDrawable("x5_midpage_menu_night_mode_normal"),
                                ResourceUtil.getDrawable("x5_midpage_menu_night_mode_normal"));
                        menuItem.setLabelColor(0xFF555555);
                    }
                    break;
                }

                // The full-screen item shows as active only when the mid page view exists and
                // reports full screen.
                case 103: {
                    if (MiniQbLauncher.getInstance().midPageView != null
                            && MiniQbLauncher.getInstance()
                                    .midPageView.isFullscreen()) {
                        menuItem.setIconDrawable(ResourceUtil.getDrawable("x5_midpage_menu_full_screen_pressed"));
                        menuItem.setLabelColor(0xFF4C9AFA);
                    } else {
                        applyBackground(menuItem,
                                ResourceUtil.getDrawable("x5_midpage_menu_full_screen_normal"),
                                ResourceUtil.getDrawable("x5_midpage_menu_full_screen_normal"),
                                ResourceUtil.getDrawable("x5_midpage_menu_full_screen_normal"));
                        menuItem.setLabelColor(0xFF555555);
                    }
                    break;
                }

                case 107:
                    int downloadingCount = DownloadEngine.getTasks(false).size();
                    if (downloadingCount > 0) {
                        menuItem.setIconSelected(true);
                        menuItem.setIconLevel(ViewUtils.dpToPx(7));
                        menuItem.setBadgeCount(downloadingCount);
                    }
                    else {
                        menuItem.setIconSelected(false);
                    }
                    break;

                case 104:
                    menuItem.setIconSelected(true);
                    break;
                }
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first, so the overlay below covers the icons and labels too.
        super.dispatchDraw(canvas);

        if (MiniQbLauncher.getInstance().midPageView != null
                && !MiniQbLauncher.getInstance().midPageView.isDayMode()) {
            // 0x80000000 is black at about half opacity in ARGB, so the menu is dimmed rather than
            // hidden.
            if (overlayDrawable == null)
                overlayDrawable = new ColorDrawable(0x80000000);

            overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
            overlayDrawable.draw(canvas);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean r;
        // Both the down and up events of BACK or MENU are consumed while the browser menu is
        // showing. They never reach super or the children.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                && BrowserMenu.isShowing()) {
            if (MiniQbLauncher.midPageView != null
                    && MiniQbLauncher.midPageView.getMenuWindow() != null) {
                MiniQbLauncher.midPageView.getMenuWindow().hide();
            }
            r = true;
        } else {
            r = super.dispatchKeyEvent(event);
        }
        return r;
    }
    
    
    
    /**
     * The menu window and the current tab's selection UI are hidden before any item action runs.
     * wv is null when there is no web manager or no current tab.
     */
    @Override
    public void onClick(View v) {
        if (MiniQbLauncher.midPageView != null
                && MiniQbLauncher.midPageView.getMenuWindow() != null) {
            MiniQbLauncher.midPageView.getMenuWindow().hide();
        }

        final MiniQbWebView wv = (MiniQbLauncher.getInstance().getWebManager() != null && MiniQbLauncher.getInstance()
                .getWebManager().getCurrentTab() != null) ? MiniQbLauncher.getInstance().getWebManager().getCurrentTab() : null;

        if (wv != null && wv.getSelectListener() != null) {
            wv.getSelectListener().hide();
        }

        switch (v.getId()) {
        case 101: // 夜间模式
        {
            // The toast text is chosen from wv.isDayMode() after refreshLayout has run.
            MidPageHolder.getInstance().refreshLayout();
            MidPageHolder.getInstance().dismissMenu();
            if (wv != null) {
                if (wv.isDayMode()) {
                    ToastHelper.createToast("夜间模式已关闭", Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.createToast("夜间模式已开启", Toast.LENGTH_SHORT);
                }
            }
            StatReporter.getInstance().reportEvent("AATQB1");
            break;
        }

        case 112: { // 退出
            // Exits only when a mid page view exists, but the event is reported in either case.
            if (MidPageHolder.getInstance().getMidPageView() != null) {
                MidPageHolder.getInstance().getMidPageView().exit();
            }
            StatReporter.getInstance().reportEvent("AATQB22");
            break;
        }

        case 102: // 设置
        {
            // The dialog is shown before the page is added.
            SettingsDialog settingsDialog = new SettingsDialog(context);
            settingsDialog.show();
            ThemeSettingsView themeSettingsView = new ThemeSettingsView(context);
            settingsDialog.addPage(themeSettingsView);
            MidPageHolder.getInstance().dismissMenu();
            break;
        }

        // The mode is read after toggleFullScreen, so the toast reflects the new state.
        case 103: { // 全屏显示
            if (MidPageHolder.getInstance().getMidPageView() != null) {
                MidPageHolder.getInstance().getMidPageView().toggleFullScreen();

                if (MidPageHolder.getInstance().getMidPageView().isFullscreen()) {
                    ToastHelper.createToast("全屏模式已开启", Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.createToast("全屏模式已关闭", Toast.LENGTH_SHORT);
                }
            }
            StatReporter.getInstance().reportEvent("AATQB3");
            break;
        }

        case 107: {// 下载管理
            DownloadPage downloadPage = new DownloadPage(getContext());
            downloadPage.show();

            MidPageHolder.getInstance().dismissMenu();
            StatReporter.getInstance().reportEvent("AWTQB19");

            break;
        }

        case 106: {// 书签历史
            // Hands the action to BrowserMenu along with two event names, then closes the menu.
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB11", "AATQB12");
            MidPageHolder.getInstance().dismissMenu();
            StatReporter.getInstance().reportEvent("AATQB10");
            break;
        }

        case 105: {// 添加书签
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB8", "AATQB9");
            MidPageHolder.getInstance().dismissMenu();
            StatReporter.getInstance().reportEvent("AATQB7");
            break;
        }

        case 110: { // 分享
            // The menu is dismissed only when a mid page view exists, while the event is reported
            // either way.
            if (MidPageHolder.getInstance().getMidPageView() != null) {
                MidPageHolder.getInstance().getMidPageView().share();
                MidPageHolder.getInstance().dismissMenu();
            }
            StatReporter.getInstance().reportEvent("AATQB18");
            break;
        }

        case 108: { // 刷新
            
            if (MidPageHolder.getInstance().getMidPageView() != null) {
                MidPageHolder.getInstance().getMidPageView().refresh();
                MidPageHolder.getInstance().dismissMenu();
            }
            StatReporter.getInstance().reportEvent("AWTQB104");
            break;
        }

        case 111: { // 工具箱
            BrowserMenu.getInstance().onMenuGrayBtnPressed("AATQB20", "AATQB21");
            MidPageHolder.getInstance().dismissMenu();
            StatReporter.getInstance().reportEvent("AATQB19");
            break;
        }

            // When UpgradeView.buildBundle returns null, nothing happens: no count is stored, no
            // event is reported and the menu stays open. Otherwise, a file that is already
            // downloaded is installed directly; if not, an upgrade dialog is built and shown.
            case 104: { // 升级

                Bundle versionBundle = UpgradeView.buildBundle();
                if (versionBundle != null) {
                    
                    // With updateCount at 0, this stores 1.
                    MidPageSettings.setUpdateClickNum(context, updateCount + 1);
                    StatReporter.getInstance().reportEvent("AWTQB06");
                    
                    if (BusinessEngine.getInstance().isDownloaded()) {

                        BusinessEngine.getInstance().installDownloadFile(context, "AATQB69",
                                "AATQB70",
                                MiniQbLauncher.getInstance().midPageView.getUpdateListener(),
                                versionBundle);

                    } else {

                        final String updateDescFirstLine = "上网提速60%，资讯、视频、";
                        final String updateDescSecondLine = "小说、游戏精彩享不停。";
                        String[] description = { updateDescFirstLine, updateDescSecondLine };

                        Drawable backgroundDrawable = ResourceUtil.getDrawable("x5_midpage_update_qb_log");
                        UpgradeView updateDialog = new UpgradeView(getContext());

                        // The sizes are given in dp and converted to pixels before they are passed
                        // in.
                        updateDialog.setup("升级", "QQ浏览器最新版", description,
                                backgroundDrawable,
                                ViewUtils.dpToPx(8.0f),
                                ViewUtils.dpToPx(28.0f),
                                ViewUtils.dpToPx(4.0f),
                                ViewUtils.dpToPx(32.0f),
                                ViewUtils.dpToPx(27.0f),
                                ViewUtils.dpToPx(152.0f),
                                ViewUtils.dpToPx(152.0f),
                                true,
                                false,
                                MiniQbLauncher.midPageView.getUpdateListener(), 
                                null);
                        
                        updateDialog.bindAction(versionBundle, "AATQB69",
                                "AATQB70", null, null, null);
                        updateDialog.showDialog();
                    }

                    MidPageHolder.getInstance().dismissMenu();
                    StatReporter.getInstance().reportEvent("AATQB68");
                }

                break;
            }
        }
    }
    
    /**
     * Lays out items as a vertical stack of horizontal rows. An item goes to row count / columns,
     * so with four columns the sixth item (count 5) goes to row 1. Rows are created only when
     * needed.
     */
    private class MenuGrid extends LinearLayout {
        
        private Context context;
        
        int count;
        int columns;
        List<LinearLayout> rows;

        public MenuGrid(Context context, int spacingX, int spacingY,
                int columns) {
            super(context);
            this.context = context;
            this.columns = columns;
            setOrientation(LinearLayout.VERTICAL);

            rows = new ArrayList<LinearLayout>();
        }

        /**
         * One params object is shared by every row. Its zero height with weight 1 splits the grid
         * height evenly among the rows.
         */
        private LinearLayout.LayoutParams rowParams;

        private LinearLayout.LayoutParams getRowParams() {
            if (rowParams == null)
                rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

            return rowParams;
        }

        public void addItem(MenuItemView item) {
            int currentRow = count / columns;

            final int rowCount = rows.size();
            // An item is added only when its row already exists or is the next row to be created.
            // Since count grows by one per item, rows are always reached in order.
            if (currentRow > rowCount)
                return;

            LinearLayout row = null;
            if (currentRow < rowCount)
                row = rows.get(currentRow);

            if (row == null) {
                row = new LinearLayout(context);
                row.setLayoutParams(getRowParams());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.TOP);
                addView(row);

                // The row is stored at its index so that later items in the same row find it with
                // rows.get.
                rows.add(currentRow, row);
            }

            row.addView(item);

            count++;
        }
    }
    
    private class MenuItemView extends LinearLayout{
       
        public static final int TYPE_ICON = 1;
        public static final int TYPE_ICON_TEXT = 2;
        private IconButton icon = null;
        
        private TextView label = null;
        
        private Context context;
        private int type;
        
        public MenuItemView(Context context, int type){
            super(context);
            this.context = context;
            this.type = type;
                                
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER);
            
            // For the icon-and-text type, the background is transparent normally and light grey
            // when pressed or focused.
            if(this.type == TYPE_ICON_TEXT){
                StateListDrawable backgroundDrawable = new StateListDrawable();

                ColorDrawable drawableNormal = new ColorDrawable(0x00000000);
                ColorDrawable drawablePressed = new ColorDrawable(0xFFF2F2F2);

                backgroundDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, drawablePressed);
                backgroundDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawablePressed);
                backgroundDrawable.addState(new int[] { android.R.attr.state_focused }, drawablePressed);
                backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
                backgroundDrawable.addState(new int[] { android.R.attr.state_enabled }, drawableNormal);
                backgroundDrawable.addState(new int[] {}, drawableNormal);

                setBackgroundDrawable(backgroundDrawable);
            }
            
            buildViews();
        }
        
        private void buildViews(){
            LinearLayout.LayoutParams lp;
            if(type == TYPE_ICON){
                icon = new IconButton(context);
                // An icon-only item shows a square icon of itemSize, stretched to fit.
                lp = new LinearLayout.LayoutParams(itemSize, itemSize);                
                icon.setLayoutParams(lp);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(icon);
            } else if(type == TYPE_ICON_TEXT){
                icon = new IconButton(context);
                lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                icon.setLayoutParams(lp);
                // Default badge margin for the icon-and-text type. setIconLevel replaces it.
                icon.setBadgeMargin(ViewUtils.dpToPx(3));
                icon.setScaleType(ImageView.ScaleType.CENTER);
                addView(icon);
                
                label = new TextView(context);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = imgTextMargin;
                lp.gravity = Gravity.CENTER;
                label.setLayoutParams(lp);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(0xFF555555);
                // The size is given in pixels, so the label does not follow the system font scale.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(11, context));
                addView(label);
            }
        }   
        
        /**
         * The setters below do nothing when their view is missing. For example, label is null for
         * TYPE_ICON, so setLabel and setLabelColor have no effect on it.
         */
        public void setIconLevel(int level){
            if(icon != null){
                icon.setBadgeMargin(level);
            }
        }
      
        public void setIconDrawable(Drawable drawable){
            if(icon != null){
                icon.setImageDrawable(drawable);
            }
        }
        
        public void setLabel(String text){
            if(label != null){
                label.setText(text);
            }
        }
        
        /**
         * Shows or hides the icon's badge.
         */
        public void setIconSelected(boolean isSelected){
            if(icon != null){
                icon.setBadgeVisible(isSelected);
            }
        }
        
        public void setBadgeCount(int count){
            if(icon != null){
                icon.setBadgeNumber(count);
            }
        }
        
        public void setLabelColor(int color){
            if(label != null){
                label.setTextColor(color);
            }
        }
    }
}
