/*
 * Builds and shows a small context-menu dialog over a web page after a long press, choosing which
 * items appear from the kind of element that was hit (text link, image, image link, editable
 * field, or anything else), plus a secondary font-size menu. Construction reads pixel dimensions,
 * picks a menu type, and creates one LinearLayout row or cell per item. While building, it adds up
 * the menu's pixel width in menuWidth, and the container is given exactly that width. showAt then
 * uses the same width to center the window horizontally on the touch point, so it must run after
 * construction and before show(). Clicks come back to onClick, which looks up the tapped view's
 * id, dismisses the dialog, and runs the matching action through the tab manager, clipboard,
 * selection, font settings or the upgrade dialog.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.BrowserSettings;
import com.tencent.mtt.miniqb.base.FontSizeSettings;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult.ImageAnchorData;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult.ImageData;

import java.util.ArrayList;
import java.util.List;

public class MidPagePopupMenu extends Dialog implements OnClickListener {
    /** Menu item defines. */
    private final int ID_OPEN_BACKGROUND = 1;
    private final int ID_OPEN_NEW_WINDOW = 2;
    private final int ID_COPY_LINK = 3;
    private final int ID_COPY_SELECTED = 4;
    private final int ID_TOOLBOX = 5;
    private final int ID_SAVE_OFFLINE = 6;
    private final int ID_FONT_SIZE = 7;
    private final int ID_SAVE_IMAGE = 8;
    private final int ID_PASTE = 10;
    private final int ID_SELECT = 11;
    private final int ID_SELECT_ALL = 12;
    private final int ID_FONT_SMALL = 13;
    private final int ID_FONT_MEDIUM = 14;
    private final int ID_FONT_LARGE = 15;
    private final int ID_FONT_XLARGE = 16;

    /** Menu type defines. */
    private enum MenuType {
        /**
         * TYPE_FONTSIZE is never chosen from a hit result; it is only built from the font-size
         * item in onClick.
         */
        TYPE_TEXT_LINK, TYPE_OTHER, TYPE_PIC_LINK, TYPE_PIC, TYPE_EDIT_TEXT, TYPE_FONTSIZE,
    }

    /**
     * VER styles are rows stacked in a vertical menu (full width, menu width = widest row); HOR
     * styles and TYPE_FULL are cells laid side by side (fixed width, menu width = sum).
     * TOP/BOTTOM/LEFT/RIGHT pick the background piece with rounded ends and add padding only on
     * that outer edge.
     */
    private enum ItemStyle {
        TYPE_FULL, TYPE_VER_TOP, TYPE_VER_MID, TYPE_VER_BOTTOM, TYPE_HOR_LEFT, TYPE_HOR_MID, TYPE_HOR_RIGHT,
    }

    /** Menu Dimens */
    private final int textSizePx;
    private final int itemMinHeight;
    private final int itemHorPadding;
    private final int itemIconLength;
    private final int itemIconRightMargin;
    private final int itemBgPadding;

    private Context context;
    private LinearLayout container;
    private MiniQbWebView page;
    private HitTestResult hitResult;
    private LongClickHandler listener;
    /**
     * Last point passed to showAt, relative to the page view's top-left corner; it is stored only
     * for that call.
     */
    private Point anchorPoint;
    /**
     * Running pixel width of the menu, recomputed from 0 in every buildMenu call and grown by
     * createItem; it sets the container width and horizontal centering in showAt.
     */
    private int menuWidth;
    /**
     * Lazily created once and reused on every redraw in night mode, so dispatchDraw does not
     * allocate each frame.
     */
    private ColorDrawable dimMask;

    /**
     * Builds a menu of an explicit type without a hit result, so getHitUrl yields null and the
     * link actions fall back to defaults; onClick uses this for the font-size submenu.
     */
    public MidPagePopupMenu(Context context, MiniQbWebView page, MenuType menuType, LongClickHandler listener) {
        super(context);

        textSizePx = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_text_size");
        itemMinHeight = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_min_height");
        itemHorPadding = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_hor_padding");
        itemIconLength = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_icon_len");
        itemIconRightMargin = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_icon_right_margin");
        itemBgPadding = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_bg_padding");

        // Must come after the dimension fields are read, because buildMenu calls createItem, which
        // uses them to size each item.
        this.initView(context, page, menuType);

        this.listener = listener;
        if (this.listener != null) {
            // Asks the handler to dismiss the dialog it is holding before this one is registered
            // with setDialog.
            this.listener.dismissDialog();
            this.listener.setDialog(this);
        }

        // Back press or a tap outside closes the menu without choosing an item.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Main entry point for a long press: keeps the hit result for the link, image and copy actions
     * and derives the menu type from its kind.
     */
    public MidPagePopupMenu(Context context, MiniQbWebView page, HitTestResult result, LongClickHandler listener) {
        super(context);

        textSizePx = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_text_size");
        itemMinHeight = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_min_height");
        itemHorPadding = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_hor_padding");
        itemIconLength = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_icon_len");
        itemIconRightMargin = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_icon_right_margin");
        itemBgPadding = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_bg_padding");

        this.initFromHitResult(context, page, result);

        this.listener = listener;
        if (this.listener != null) {
            this.listener.dismissDialog();
            this.listener.setDialog(this);
        }

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }


    /**
     * Creates one menu item and returns it with layout params already set, adding its width to
     * menuWidth as a side effect. Width is built from parts: for example, with text measured at 84
     * px, itemHorPadding 12 and itemBgPadding 6, a TYPE_HOR_LEFT cell is 84 + 24 + 6 = 114 px
     * wide, and menuWidth grows by 114. Height starts at itemMinHeight plus any vertical
     * background padding. The click listener is attached to the whole row, not the text.
     */
    private LinearLayout createItem(int id, ItemStyle itemStyle, String hinttip,
            View.OnClickListener listener) {
        LinearLayout item = new LinearLayout(context);

        item.setId(id);
        item.setOrientation(LinearLayout.HORIZONTAL);

        int itemWidth = 0;
        int itemHeight = itemMinHeight;
        boolean stack = true;

        switch (itemStyle) {
            case TYPE_FULL:
                item.setGravity(Gravity.CENTER);
                item.setPadding(itemBgPadding, itemBgPadding, itemBgPadding, itemBgPadding);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_full"));
                // A shift left by 1 doubles the value: the padding counts once for each side.
                itemWidth += (itemBgPadding << 1);
                itemHeight += (itemBgPadding << 1);
                stack = false;
                break;
            case TYPE_VER_TOP:
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setPadding(0, itemBgPadding, 0, 0);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_top"));
                // Vertical styles add padding only to the height. Their rows span the menu width,
                // so only the content width matters when finding the widest row.
                itemHeight += itemBgPadding;
                break;
            case TYPE_VER_MID:
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_mid"));
                break;
            case TYPE_VER_BOTTOM:
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setPadding(0, 0, 0, itemBgPadding);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_bottom"));
                itemHeight += itemBgPadding;
                break;
            case TYPE_HOR_LEFT:
                item.setGravity(Gravity.CENTER);
                item.setPadding(itemBgPadding, 0, 0, 0);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_left"));
                itemWidth += itemBgPadding;
                stack = false;
                break;
            case TYPE_HOR_MID:
                item.setGravity(Gravity.CENTER);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_mid"));
                stack = false;
                break;
            case TYPE_HOR_RIGHT:
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, 0, itemBgPadding, 0);
                item.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_right"));
                itemWidth += itemBgPadding;
                stack = false;
                break;
        }

        if (listener != null) {
            item.setClickable(true);
            item.setFocusable(true);
            item.setOnClickListener(listener);
        } else {
            item.setClickable(false);
            item.setFocusable(false);
        }

        TextView textView = null;
        String itemText = getItemText(id);
        // Ids with no label (getItemText returns null) get no text view, so the item is just its
        // icon or empty padding.
        if (!TextUtils.isEmpty(itemText)) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            textView.setTextColor(Color.WHITE);
            textView.setText(itemText);
            item.addView(textView);

            // The text is measured by hand so the menu width is known before any layout pass; the
            // container is given a fixed width from menuWidth and would clip text if this were
            // short.
            int width = (int) textView.getPaint().measureText(itemText) + (itemHorPadding << 1);
            itemWidth += width;
            textView.setLayoutParams(new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        ImageView imageView = null;
        // hinttip is a drawable resource name; the icon is added only when the name is non-empty
        // and resolves to a drawable, and only then is its width counted.
        if (!TextUtils.isEmpty(hinttip)) {
            Drawable d = ResourceUtil.getDrawable(hinttip);
            if (d != null) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        itemIconLength, itemIconLength);
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp.rightMargin = itemIconRightMargin;
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setImageDrawable(d);
                item.addView(imageView);

                itemWidth += (itemIconLength + itemIconRightMargin);
            }
        }

        // Rows in a stack share the widest width, so menuWidth keeps the maximum. Side-by-side
        // cells each take their own width, so menuWidth is their sum.
        if (stack) {
            item.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            if (itemWidth > menuWidth) {
                menuWidth = itemWidth;
            }
        } else {
            item.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            menuWidth += itemWidth;
        }
        return item;
    }

    /**
     * Maps an item id to its display label; ids with no case return null.
     */
    private String getItemText(int id) {
        String text = null;

        switch (id) {
            case ID_OPEN_BACKGROUND:
                text = "后台打开";
                break;
            case ID_OPEN_NEW_WINDOW:
                text = "新窗口打开";
                break;
            case ID_COPY_LINK:
                text = "复制链接地址";
                break;
            case ID_COPY_SELECTED:
                text = "选择复制";
                break;
            case ID_TOOLBOX:
                text = "工具箱";
                break;
            case ID_SAVE_OFFLINE:
                text = "保存离线网页";
                break;
            case ID_FONT_SIZE:
                text = "字体大小";
                break;
            case ID_SAVE_IMAGE:
                text = "保存图片";
                break;
            case ID_PASTE:
                text = "粘贴";
                break;
            case ID_SELECT:
                text = "选择";
                break;
            case ID_SELECT_ALL:
                text = "全选";
                break;
            case ID_FONT_SMALL:
                text = "小号";
                break;
            case ID_FONT_MEDIUM:
                text = "中号";
                break;
            case ID_FONT_LARGE:
                text = "大号";
                break;
            case ID_FONT_XLARGE:
                text = "超大号";
                break;
        }

        return text;
    }

    /**
     * Gets the URL for a hit: for an image, the picture address from its ImageData; for a text
     * link, the extra string; for a linked image, the link target from its ImageAnchorData. Any
     * other type, a null result, or data of an unexpected class gives null.
     */
    public static String getHitUrl(HitTestResult result) {
        String url = null;
        if (result != null) {
            switch (result.getType()) {
                case HitTestResult.IMAGE_TYPE:
                    Object obj = result.getData();
                    if (obj instanceof ImageData) {
                        url = ((ImageData) obj).mPicUrl;
                    }
                    break;
                case HitTestResult.SRC_ANCHOR_TYPE:
                    url = result.getExtra();
                    break;
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    obj = result.getData();
                    if (obj instanceof ImageAnchorData) {
                        url = ((ImageAnchorData) obj).mAHref;
                    }
                    break;
                default:
                    break;
            }
        }

        return url;
    }

    /**
     * Copies the hit link, or the page's current URL when the hit yields none, to the clipboard
     * through BrowserSettings, then shows a confirmation toast. Nothing happens when page is null.
     */
    private void copyLinkToClipboard() {
        if (page != null) {
            // The application context is used for the clipboard call rather than the dialog's
            // context.
            Context context = this.context.getApplicationContext();
            String url = getHitUrl(hitResult);
            if (!TextUtils.isEmpty(url)) {
                BrowserSettings.getInstance().setText2(context, url);
            } else {
                BrowserSettings.getInstance().setText2(context, page.getUrl());
            }

            ToastHelper.createToast("已复制到剪贴板", Toast.LENGTH_SHORT);
        }
    }

    /**
     * requestWindowFeature must be called before setContentView, or Android rejects the feature
     * request; that is why the title is removed first.
     */
    private void initView(Context context, MiniQbWebView page, MenuType menuType) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        this.page = page;
        // The transparent window background lets the items' own backgrounds give the visible shape
        // of the menu.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.buildMenu(menuType);

        this.setContentView(container);
    }

    /**
     * Maps the hit type to a menu type, defaulting to TYPE_OTHER for a null result or any unlisted
     * type. Image and linked-image hits also report a stat event before the menu is built.
     */
    private void initFromHitResult(Context context, MiniQbWebView page, HitTestResult result) {
        this.hitResult = result;

        MenuType menuType = MenuType.TYPE_OTHER;
        if (this.hitResult != null) {
            switch (hitResult.getType()) {
                case HitTestResult.SRC_ANCHOR_TYPE:
                    menuType = MenuType.TYPE_TEXT_LINK;
                    break;
                case HitTestResult.IMAGE_TYPE:
                    menuType = MenuType.TYPE_PIC;

                    StatReporter.getInstance().reportEvent("AWTQB74");
                    break;
                case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    menuType = MenuType.TYPE_PIC_LINK;

                    StatReporter.getInstance().reportEvent("AWTQB75");
                    break;
                case HitTestResult.EDIT_TEXT_TYPE:
                    menuType = MenuType.TYPE_EDIT_TEXT;
                    break;
                default:
                    break;
            }
        }

        this.initView(context, page, menuType);
    }

    /**
     * Creates a fresh container with the item set and style order for the menu type, then fixes
     * the container width to the menuWidth gathered from the items. Styles are chosen so that the
     * first item has a TOP or LEFT background and the last has a BOTTOM or RIGHT one.
     */
    private void buildMenu(MenuType menuType) {
        // Reset here because createItem only ever adds to or raises menuWidth.
        menuWidth = 0;

        // An anonymous subclass draws over its children after the normal pass, so a dark overlay
        // covers the whole menu when the mid-page view is not in day mode.
        container = new LinearLayout(this.context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                boolean invisibleMask = false;
                if (MiniQbLauncher.midPageView != null) {
                    invisibleMask = !MiniQbLauncher.midPageView.isDayMode();
                }

                if (invisibleMask) {
                    if (dimMask == null) {
                        // ARGB value: alpha 0x80 (about half) over black, which darkens the menu
                        // for night mode.
                        dimMask = new ColorDrawable(0x80000000);
                    }

                    dimMask.setBounds(0, 0, getWidth(), getHeight());
                    dimMask.draw(canvas);
                }
            }
        };

        switch (menuType) {
            case TYPE_TEXT_LINK:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItem(ID_OPEN_BACKGROUND, ItemStyle.TYPE_VER_TOP, null,
                        this));
                container.addView(createItem(ID_OPEN_NEW_WINDOW, ItemStyle.TYPE_VER_MID, null,
                        this));
                // All three text-link items use TOP or MID backgrounds, and no BOTTOM piece is
                // added here.
                container.addView(createItem(ID_COPY_LINK, ItemStyle.TYPE_VER_MID, null, this));

                StatReporter.getInstance().reportEvent("AWTQB35");
                StatReporter.getInstance().reportEvent("AWTQB106");
                StatReporter.getInstance().reportEvent("AWTQB128");
                StatReporter.getInstance().reportEvent("AWTQB129");
                break;
            case TYPE_OTHER:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItem(ID_COPY_SELECTED, ItemStyle.TYPE_VER_TOP, null, this));
                container.addView(createItem(ID_TOOLBOX, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItem(ID_SAVE_OFFLINE, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItem(ID_FONT_SIZE, ItemStyle.TYPE_VER_BOTTOM, null, this));

                StatReporter.getInstance().reportEvent("AWTQB36");
                StatReporter.getInstance().reportEvent("AWTQB76");
                StatReporter.getInstance().reportEvent("AWTQB83");
                StatReporter.getInstance().reportEvent("AWTQB106");
                StatReporter.getInstance().reportEvent("AWTQB107");
                break;
            case TYPE_PIC_LINK:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItem(ID_OPEN_BACKGROUND, ItemStyle.TYPE_VER_TOP, null,
                        this));
                container.addView(createItem(ID_OPEN_NEW_WINDOW, ItemStyle.TYPE_VER_MID, null,
                        this));
                container.addView(createItem(ID_SAVE_IMAGE, ItemStyle.TYPE_VER_MID, null, this));

                StatReporter.getInstance().reportEvent("AWTQB36");
                StatReporter.getInstance().reportEvent("AWTQB128");
                StatReporter.getInstance().reportEvent("AWTQB129");
                StatReporter.getInstance().reportEvent("AWTQB131");
                break;
            case TYPE_PIC:
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItem(ID_SAVE_IMAGE, ItemStyle.TYPE_VER_TOP, null, this));
                container.addView(createItem(ID_SAVE_OFFLINE, ItemStyle.TYPE_VER_MID, null, this));
                container.addView(createItem(ID_TOOLBOX, ItemStyle.TYPE_VER_BOTTOM, null,
                        this));

                StatReporter.getInstance().reportEvent("AWTQB36");
                StatReporter.getInstance().reportEvent("AWTQB83");
                StatReporter.getInstance().reportEvent("AWTQB76");
                StatReporter.getInstance().reportEvent("AWTQB131");
                break;
            case TYPE_EDIT_TEXT:
                container.setOrientation(LinearLayout.HORIZONTAL);

                // The edit-text menu holds zero to three cells. Paste appears when the clipboard
                // text from BrowserSettings is non-empty. Select and select-all appear together
                // when the field has focused text and no selection UI is showing.
                List<Integer> idList = new ArrayList<>(3);
                String pastedText = BrowserSettings.getInstance().getText2(context.getApplicationContext());
                if (!TextUtils.isEmpty(pastedText)) {
                    idList.add(new Integer(ID_PASTE));
                }
                if (page != null && (page.getSelectListener() == null || !page.getSelectListener().isShown()) && !TextUtils.isEmpty(page.getFocusedText())) {
                    idList.add(new Integer(ID_SELECT));
                    idList.add(new Integer(ID_SELECT_ALL));
                }

                int total = idList.size();
                // The first cell gets the LEFT style and the last the RIGHT style. With paste,
                // select and select-all you get LEFT, MID, RIGHT. With only select and select-all
                // you get LEFT, RIGHT. A single paste cell is checked as i == 0 first, so it gets
                // LEFT only and its right side has no padding. With no cells the container stays 0
                // px wide.
                for (int i = 0; i < total; i++) {
                    if (i == 0) {
                        container.addView(createItem(idList.get(i).intValue(), ItemStyle.TYPE_HOR_LEFT, null, this));
                    } else if (i == total - 1) {
                        container.addView(createItem(idList.get(i).intValue(), ItemStyle.TYPE_HOR_RIGHT, null, this));
                    } else {
                        container.addView(createItem(idList.get(i).intValue(), ItemStyle.TYPE_HOR_MID, null, this));
                    }
                }
                break;
            case TYPE_FONTSIZE:
                // Levels 1 to 4 match the SMALL..XLARGE items. The item whose level equals the
                // stored one gets the selected icon, and any other stored value marks none.
                byte fontSize = FontSizeSettings.getInstance().getTextSizeLevel();
                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(createItem(ID_FONT_SMALL, ItemStyle.TYPE_VER_TOP, fontSize == 1 ? "x5_popup_item_selected_normal" : null, this));
                container.addView(createItem(ID_FONT_MEDIUM, ItemStyle.TYPE_VER_MID, fontSize == 2 ? "x5_popup_item_selected_normal" : null, this));
                container.addView(createItem(ID_FONT_LARGE, ItemStyle.TYPE_VER_MID, fontSize == 3 ? "x5_popup_item_selected_normal" : null, this));
                container.addView(createItem(ID_FONT_XLARGE, ItemStyle.TYPE_VER_BOTTOM, fontSize == 4 ? "x5_popup_item_selected_normal" : null, this));
                break;
        }

        // An explicit width, not WRAP_CONTENT, so the window matches menuWidth and showAt's
        // centering.
        container.setLayoutParams(new ViewGroup.LayoutParams(menuWidth,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the upgrade prompt through DownloadManager, using the given banner drawable and the
     * positive and negative stat codes. It does nothing unless both the mid-page view and the
     * holder's activity exist.
     */
    private void showUpgradeDialog(String icon, String positiveStatCode,
            String negativeStatCode, int functionId) {
        if (MiniQbLauncher.midPageView == null || MidPageHolder.getInstance().getActivity() == null) {
            return;
        }

        String title = "升级最新版QQ浏览器";
        String summary = "1. 页内查找、整页截图，更便捷；\n"
                + "2. 快捷翻译、护眼色，更舒心；\n"
                + "3. 保存离线网页功能，省流量；\n"
                + "4. 汇聚全网热门视频，尽情看；\n"
                + "5. 百万小说一搜就有，追新快；\n" + "6. 热门手机游戏，免安装，送礼包。";
        String positiveBtn = "立即升级";
        Bundle dialogExtInfo = new Bundle();
        // The position id is the web manager's current page type written as a decimal string.
        dialogExtInfo.putString("param_key_positionid",
                Integer.toString(MiniQbLauncher.getInstance().getWebManager().getPageType()));
        dialogExtInfo.putString("param_key_featureid", "MiniQB");

        // functionId 5 (toolbox) and 6 (save offline) each map to their own function id string;
        // any other value leaves that key out of the bundle.
        if (functionId == 5) {
            dialogExtInfo.putString("param_key_functionid", "0103");
        } else if (functionId == 6) {
            dialogExtInfo.putString("param_key_functionid", "0102");
        }

        DownloadManager.getInstance().showUpdateDialog(MidPageHolder.getInstance().getActivity(), title, summary,
                positiveBtn, ResourceUtil.getDrawable(icon), false, false,
                positiveStatCode, negativeStatCode, null, dialogExtInfo, MiniQbLauncher.midPageView.getUpdateListener(), null,
                false, null);

        // After the prompt, a follow-up event is reported based on which positive stat code was
        // passed, so each caller is counted separately.
        if ("AATQB57".equals(positiveStatCode)) {
            StatReporter.getInstance().reportEvent("AWTQB89");
        } else if ("AATQB54".equals(positiveStatCode)) {
            StatReporter.getInstance().reportEvent("AWTQB90");
        }
    }

    /**
     * Passes the flag straight to the page's enterSelectionMode; null page is ignored.
     */
    private void setSelectionEnabled(boolean enable) {
        if (page != null) {
            page.enterSelectionMode(enable);
        }
    }

    /**
     * Reads the same clipboard text that decided whether the paste cell was shown and inserts it
     * into the page.
     */
    private void pasteText() {
        if (page != null) {
            String text = BrowserSettings.getInstance().getText2(context.getApplicationContext());
            page.pasteText((CharSequence) text);
        }
    }

    /**
     * Positions the dialog window so its horizontal center and top edge sit at the point given
     * relative to the page view. Example: view at window position (0, 150), point (300, 400),
     * menuWidth 240 gives lp.x = 300 − 120 = 180 and lp.y = 550. A null point leaves the window
     * where it is; page must be non-null here.
     */
    public void showAt(Point point) {
        anchorPoint = point;

        if (anchorPoint != null) {
            int[] location = new int[2];

            View anchorView = page.getView();
            anchorView.getLocationInWindow(location);

            location[0] += anchorPoint.x;
            location[1] += anchorPoint.y;

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            // Shifting menuWidth right by 1 halves it, which centers the menu horizontally on the
            // point.
            lp.x = location[0] - (menuWidth >> 1);
            lp.y = location[1];

            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;

            // The dialog's callback is told of the changed attributes so the new gravity, offsets
            // and size reach the window.
            if (getWindow().getCallback() != null) {
                getWindow().getCallback().onWindowAttributesChanged(lp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_OPEN_BACKGROUND:
                this.dismiss();
                TabManager tabManager = MiniQbLauncher.getInstance().getWebManager();
                Activity activity = MidPageHolder.getInstance().getActivity();
                if (tabManager != null && activity != null) {
                    String url = getHitUrl(hitResult);
                    // Opens the hit URL in a background tab, or MiniQbLauncher.defaultUrl when the
                    // hit has no URL; nothing opens without both a tab manager and an activity.
                    if (!TextUtils.isEmpty(url)) {
                        tabManager.openBackgroundTab(url, activity);
                    } else {
                        tabManager.openBackgroundTab(MiniQbLauncher.defaultUrl, activity);
                    }

                    if (MiniQbLauncher.midPageView != null) {
                        MiniQbLauncher.midPageView.onNewTabOpened();
                    }
                }

                StatReporter.getInstance().reportEvent("AATQB47");
                break;
            case ID_OPEN_NEW_WINDOW:
                this.dismiss();
                tabManager = MiniQbLauncher.getInstance().getWebManager();
                if (tabManager != null) {
                    String url = getHitUrl(hitResult);
                    activity = MidPageHolder.getInstance().getActivity();
                    if (activity != null) {
                        if (!TextUtils.isEmpty(url)) {
                            // The same URL fallback as the background case, but opened through
                            // openTabWithOptions with false, after which the multi-window view is
                            // refreshed.
                            tabManager.openTabWithOptions(url, activity, false);
                        } else {
                            tabManager.openTabWithOptions(MiniQbLauncher.defaultUrl, activity, false);
                        }

                        MultiWindowController.getInstance().refresh();
                    }
                }

                StatReporter.getInstance().reportEvent("AATQB50");
                break;
            case ID_COPY_LINK:
                this.dismiss();
                copyLinkToClipboard();

                StatReporter.getInstance().reportEvent("AWTQB82");
                break;
            case ID_COPY_SELECTED:
                this.dismiss();
                setSelectionEnabled(false);

                StatReporter.getInstance().reportEvent("AWTQB81");
                break;
            case ID_TOOLBOX:
                this.dismiss();
                showUpgradeDialog("x5_midpage_plugin_promote_banner",
                        "AATQB57", "AATQB58",
                        5);

                StatReporter.getInstance().reportEvent("AATQB56");
                break;
            case ID_SAVE_OFFLINE:
                this.dismiss();
                showUpgradeDialog("x5_midpage_plugin_promote_banner", "AATQB54",
                        "AATQB55",
                        6);

                StatReporter.getInstance().reportEvent("AATQB53");
                break;
            case ID_FONT_SIZE:
                this.dismiss();
                // Builds the font-size submenu with the same page and handler. That constructor
                // calls dismissDialog and setDialog on the handler again, replacing this menu
                // there.
                MidPagePopupMenu fontMenu = new MidPagePopupMenu(context, page, MenuType.TYPE_FONTSIZE,
                        listener);
                if (page != null) {
                    // A single press or missing hit result places the submenu at the page's last
                    // touch point; otherwise it goes where the long-press hit test occurred.
                    fontMenu.showAt(hitResult == null || hitResult.isFromSinglePress() ? page.getTouchPoint() : hitResult.getHitTestPoint());
                    fontMenu.show();
                }

                StatReporter.getInstance().reportEvent("AWTQB80");
                break;
            case ID_SAVE_IMAGE:
                this.dismiss();
                StatReporter.getInstance().reportEvent("AWTQB85");

                // Image saving is handed to ImageSaver, which gets the hit result to find the
                // image.
                ImageSaver saver =new ImageSaver(context, hitResult, page);
                saver.saveImage();
                break;
            case ID_PASTE:
                this.dismiss();
                pasteText();
                break;
            case ID_SELECT:
                this.dismiss();
                setSelectionEnabled(false);
                break;
            case ID_SELECT_ALL:
                this.dismiss();
                setSelectionEnabled(true);
                break;
            case ID_FONT_SMALL:
                this.dismiss();
                // Levels 1 to 4 written here are the same values buildMenu compares against when
                // marking the current size.
                FontSizeSettings.getInstance().setTextSizeLevel((byte) 1);
                break;
            case ID_FONT_MEDIUM:
                this.dismiss();
                FontSizeSettings.getInstance().setTextSizeLevel((byte) 2);
                break;
            case ID_FONT_LARGE:
                this.dismiss();
                FontSizeSettings.getInstance().setTextSizeLevel((byte) 3);
                break;
            case ID_FONT_XLARGE:
                this.dismiss();
                FontSizeSettings.getInstance().setTextSizeLevel((byte) 4);
                break;
        }
    }

}
