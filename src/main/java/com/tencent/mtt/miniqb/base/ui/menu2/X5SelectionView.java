/*
 * Drives a floating menu for text selected in a web view, answering the selection callbacks of
 * ISelectionInterface. The begin, change and updateHelperWidget callbacks record the start and end
 * handle rects. onSelectionDone reads the selected text, picks a menu mode, measures the menu and
 * computes its top-left point from those rects and the PositionProvider's size, then lays this
 * view out there. Menu clicks reach MenuClickListener, which acts through the X5SelectionBridge
 * and records the item code in pendingAction. It then dismisses the selection except for item 64,
 * and setText later routes incoming text by that pending code. setExtension must run before any
 * callback that touches the bridge, since it is null until then.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.QbStartHelper;
import com.tencent.mtt.miniqb.base.BrowserSettings;
import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * Provides positioning of text selection menu, visibility of selection menu,
 * and handling of text selection commands.
 */
public class X5SelectionView extends FrameLayout implements ISelectionInterface {

    private final String tag = "X5Selection";

    /**
     * Supplies the container size used to place the menu and receives the computed top-left point
     * of the menu.
     */
    public interface PositionProvider {

        int getViewHeight();

        int getViewWidth();

        void setMenuPosition(Point point);
    }

    private PositionProvider positionCallback;
    private Context context;

    protected SelectionMenuView menuView;
    private Bitmap cacheBitmap;
    private ColorDrawable maskDrawable;
    /**
     * Not assigned in this class; when it is null, onSelectionDone's edit-text check is simply
     * false.
     */
    protected IX5WebViewBase.HitTestResult hitTestResult;

    private boolean belowSelection;

    /**
     * Holds the caller's Rect object itself, so computeMenuPosition's clamping via set() changes
     * that object too.
     */
    private Rect endRect;

    private Rect startRect;

    /**
     * Null until setExtension; most methods dereference it without a check.
     */
    X5SelectionBridge bridge;

    /**
     * Gap left between the end of the selection and the menu when the menu goes below; loaded from
     * a dimension resource only while still 0.
     */
    protected int holderHeight;

    private View.OnClickListener clickListener;

    /**
     * Last clicked item code, or -1 for none. Items 64 and 512 never set it, and only the final
     * branch of setText resets it to -1.
     */
    int pendingAction = -1;

    private int extraOffset = 0;

    /**
     * Margin that must stay clear above the menu, together with getVerticalOffset, for the menu to
     * be placed above the selection.
     */
    private int anchorOffset = 50;

    public X5SelectionView(Context context, PositionProvider positionProvider) {
        // The menu is built right away, but bridge stays null until setExtension is called.
        super(context);
        this.context = context;
        this.positionCallback = positionProvider;
        ensureMenuCreated();
    }

    /*
     * 根据上下最大可用space决定面板位置和选择框位置
     * ----------------------   文档顶部
     * |
     * |   |anchorOffset
     * ----------------------   滚动后需要透出来的多预留一层 getVerticalOffset()
     * |
     * -----------------   选择框顶部
     * |    选择内容     |
     * -----------------  选择内容底部
     *     |holderHeight
     * ----------------------  面板
     * |
     *
     * --------------------- 文档底部
     */
    private Point computeMenuPosition(int menuContainerWidth, int menuContainerHeight, int menuWidth, int menuHeight,
            Rect contentRect) {
        // Aliases rather than copies, so the clamping below modifies startRect and endRect in
        // place.
        Rect selectionRect = startRect;
        Rect selectionEndRect = endRect;
        Point menuPoint = new Point(0, 0);
        // With no end rect recorded yet, the menu falls back to the point (0, 0).
        if (selectionEndRect == null) {
            return menuPoint;
        }
        Point computeMenuPoint = new Point(0, 0);
        int verticalOffset = getVerticalOffset();
        // For status 2 with a content rect, a handle outside it is pulled inside and keeps its
        // height. For example, a 20 px start handle with content top 100 becomes top 100, bottom
        // 120; an end handle is pinned to the content bottom the same way.
        if ((bridge.getSelectionStatus() == 2) && (contentRect != null)) {
            if (!contentRect.contains(selectionRect)) {
                selectionRect.set(selectionRect.left, contentRect.top, selectionRect.right, contentRect.top + selectionRect.height());
            }
            if (!contentRect.contains(selectionEndRect)) {
                selectionEndRect.set(selectionEndRect.left, contentRect.bottom - selectionEndRect.height(), selectionEndRect.right, contentRect.bottom);
            }
        }
        // If both handles share one line, the menu is centred between their left edges, else
        // across the container. For example, lefts 100 and 300 with a 120 px menu give x = 100 +
        // 100 - 60 = 140.
        if ((selectionRect.top == selectionEndRect.top) && (selectionRect.bottom == selectionEndRect.bottom)) {
            computeMenuPoint.x = selectionRect.left + ((selectionEndRect.left - selectionRect.left) >> 1) - (menuWidth >> 1);
        } else {
            computeMenuPoint.x = (menuContainerWidth >> 1) - (menuWidth >> 1);
        }
        // Clamps to the right edge first and then to the left. A menu wider than the container
        // first gets a negative x here and then ends at 0.
        if (computeMenuPoint.x + menuWidth > menuContainerWidth) {
            computeMenuPoint.x = menuContainerWidth - menuWidth;
        }
        if (computeMenuPoint.x < 0) {
            computeMenuPoint.x = 0;
        }
        // Above is preferred when the space between the selection top and anchorOffset plus
        // vertical offset exceeds menuHeight. For example, top 300, offset 50 and menu 100 give
        // 250 > 100, so y = 200.
        if ((selectionRect.top - anchorOffset - verticalOffset) > menuHeight) {
            //如果上方，titlebar不会被面板覆盖到
            computeMenuPoint.y = selectionRect.top - menuHeight;
            belowSelection = false;
        } else if ((menuContainerHeight - selectionEndRect.bottom - holderHeight) > menuHeight) {
            /// 如果下方，底部不会被面板覆盖到
            computeMenuPoint.y = selectionEndRect.bottom + holderHeight;
            // belowSelection is true only in this branch, where the menu is placed below.
            // onSelectionDone passes the flag to setMenuEnabled.
            belowSelection = true;
        } else {
            // Neither side fits, so the menu's top edge goes to mid-height, which places the menu
            // in the lower half rather than centring it.
            computeMenuPoint.y = menuContainerHeight >> 1;
            belowSelection = false;
        }
        return computeMenuPoint;
    }

    /**
     * Hides the menu and redraws only if it exists, and nulls the bitmap after recycling so a
     * second call skips it.
     */
    private void releaseResources() {
        if (menuView != null) {
            setMenuShown(false, isEditable());
            invalidate();
        }
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    private void loadLongPressMenu() {
        Integer menuFlags = 0;
        try {
            // getMethod sees only public methods of the bridge's runtime class; if the lookup or
            // call throws, the flags stay 0.
            Method method = bridge.getClass().getMethod("getLongPressTextExtensionMenu");
            menuFlags = (Integer) method.invoke(bridge);
        } catch (Exception e) {
            // ignore
        }
        menuView.setMenuFlags(menuFlags.intValue());
    }

    public View.OnClickListener getClickListener() {
        // Without an assigned listener, each call builds a fresh MenuClickListener.
        return clickListener == null ? new MenuClickListener() : clickListener;
    }

    public void setExtension(IX5WebViewExtension x5WebViewExtension) {
        // Fails fast with a RuntimeException instead of leaving bridge null for later callbacks to
        // trip on.
        if (x5WebViewExtension == null) {
            throw new RuntimeException("Init X5Selection Error with nullpointer!");
        }
        bridge = new X5SelectionBridge(x5WebViewExtension);
    }

    /**
     * Shows the menu float with all descriptor of flags
     * 
     * @param typeFlags the menu type flags
     */
    public void showMenuWithFlags(Byte typeFlags, boolean showAnimation) {
        // Long-press flags are reloaded before every update; typeFlags is unboxed, so it must not
        // be null.
        loadLongPressMenu();
        menuView.updateMenu(typeFlags.byteValue(), showAnimation);
    }

    /**
     * Sets the enabled flag
     * 
     * @param menuEnabled
     */
    public void setMenuEnabled(boolean menuEnabled) {
        menuView.setEnabled(menuEnabled);
    }

    /**
     * Sets the shown flag
     * 
     * @param shown
     */
    public void setMenuShown(boolean shown, boolean autoHide) {
        // The menu and this container are shown or hidden together; any Throwable, including one
        // from a null menuView, is swallowed.
        try {
            menuView.setMenuShown(shown, autoHide);
            if (shown) {
                show();
            } else {
                hide();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public void ensureMenuCreated() {
        // Safe to call repeatedly: the menu is created once, added hidden and wrap-sized. A
        // NoClassDefFoundError leaves menuView null, which onSelectionDone checks before using it.
        try {
            if (menuView == null) {
                menuView = new SelectionMenuView(this, context, getClickListener());
                setMenuShown(false, isEditable());
                addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                if (holderHeight == 0) {
                    holderHeight = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_edittext_holder_height");
                }
            }
        } catch (NoClassDefFoundError e) {
            return;
        }
    }

    public boolean isEditable() {
        // The result is passed as the autoHide argument whenever the menu is shown or hidden.
        return BrowserSettings.getInstance().hasText(context.getApplicationContext());
    }

    /**
     * Close the selection and release graphic resources
     */
    public void dismissSelection() {
        // Leaves selection mode in the engine first, then hides the menu and frees resources;
        // bridge must already be set.
        bridge.leaveSelectionMode();
        releaseResources();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask is drawn after the children, so it covers the menu as well. 0x80000000 is black
        // at about half alpha. It is drawn only when midPageView exists and is in night mode.
        super.dispatchDraw(canvas);
        /** 业务逻辑绘制mask */
        if (MiniQbLauncher.midPageView != null && !MiniQbLauncher.midPageView.isDayMode()) {
            if (maskDrawable == null) {
                maskDrawable = new ColorDrawable(0x80000000);
            }
            maskDrawable.setBounds(0, 0, getWidth(), getHeight());
            maskDrawable.draw(canvas);
        }
    }

    /**
     * Extra space reserved above the menu; currently none.
     * @return
     */
    public int getVerticalOffset() {
        return 0;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE rather than GONE, so the view keeps its size in layout while hidden.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Each clicked view must be a SelectionMenuItem whose index is one power-of-two item code.
     * Most cases record that code in pendingAction so setText can finish the action, and every
     * path except item 64 and the invalid-link return ends by dismissing the selection.
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            SelectionMenuItem item = (SelectionMenuItem) view;

            switch (item.index) {
                case 1: {
                    // copy
                    pendingAction = 1;
                    String copyText = bridge.getSelectionText();
                    // Stored even when empty; the toast appears only for non-empty text.
                    BrowserSettings.getInstance().setText2(context.getApplicationContext(), copyText);
                    if (!TextUtils.isEmpty(copyText)) {
                        ToastHelper.show("已复制到剪贴板", Toast.LENGTH_SHORT);
                    }
                    StatReporter.getInstance().reportEvent("AWTQB109");
                    break;
                }
                case 2:
                    // search
                    pendingAction = 2;
                    if (MiniQbLauncher.midPageView != null) {
                        String text = bridge.getSelectionText();
                        if (!TextUtils.isEmpty(text)) {
                            // The encoded text is appended to searchUrlPrefix; with no mid page or
                            // no text nothing is opened, but the event is still reported.
                            String keyword = ViewUtils.encodeQuery(text);
                            MiniQbLauncher.midPageView.navigate(ViewUtils.searchUrlPrefix + keyword);
                        }
                    }
                    StatReporter.getInstance().reportEvent("AWTQB111");
                    break;
                case 4:
                    // share
                    pendingAction = 4;
                    // setText handles pendingAction 4 by sending a CopyTextToShare callback with
                    // the stored text.
                    bridge.copyText();
                    StatReporter.getInstance().reportEvent("AWTQB125");
                    break;
                case 8:
                    // cut
                    pendingAction = 8;
                    // Cut is called with null text; setText treats a later pendingAction of 8 like
                    // a copy.
                    bridge.cutText(null);
                    break;
                case 16:
                    // paste
                    pendingAction = 16;
                    // Pastes the text currently held by BrowserSettings, the same store that copy
                    // writes to.
                    bridge.pasteText(BrowserSettings.getInstance().getText2(context.getApplicationContext()));
                    break;
                case 64:
                    // select; keeps the selection open
                    if (bridge != null) {
                        bridge.enterSelectionMode(true);
                    }
                    break;
                case 128:
                    // collect
                    pendingAction = 128;
                    // setText handles pendingAction 128 by sending a CopyTextToCollect callback.
                    bridge.copyText();
                    StatReporter.getInstance().reportEvent("AWTQB127");
                    break;
                case 256:
                    // translate
                    pendingAction = 256;
                    translateSelection();
                    break;
                case 512: {
                    // open link
                    String url = UrlUtils.normalizeUrl(bridge.getSelectionText());
                    // A null result means the text could not be normalized to a URL. The method
                    // returns here, so the final dismissSelection is skipped and the selection
                    // stays open.
                    if (url == null) {
                        ToastHelper.show("无效链接", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The selection is closed before navigating to the link.
                    dismissSelection();
                    if (MiniQbLauncher.midPageView != null) {
                        MiniQbLauncher.midPageView.navigate(url);
                    }
                    StatReporter.getInstance().reportEvent("AWTQB115");
                    break;
                }
                default:
                    break;
            }
            if (item.index != 64) {
                dismissSelection();
            }
        }

        /**
         * Picks a referer tag by comparing the host package with entries 1 and 2 of
         * knownPackageNames, falling back to tbs_other. It builds a translation URL with the
         * UTF-8-encoded text and hands it to sendToWeb when bridge is set, otherwise to
         * openUrlWithStat. Empty text does nothing, and any exception is swallowed.
         */
        private void translateSelection() {
            String selection = bridge.getSelectionText();
            if (!TextUtils.isEmpty(selection)) {
                try {
                    StatReporter.getInstance().reportEvent("AWTQB113");
                    String pkgname = context.getPackageName();
                    String referer = "tbs_other";
                    if (MiniQbConfig.knownPackageNames[1].equals(pkgname)) {
                        referer = "tbs_wx";
                    } else if (MiniQbConfig.knownPackageNames[2].equals(pkgname)) {
                        referer = "tbs_qq";
                    }

                    String url = String.format("http://m.youdao.com/translate?inputtext=%s&keyfrom=%s", URLEncoder.encode(selection, "UTF-8"), referer);
                    if (bridge != null) {
                        MiniQbLauncher.getInstance().sendToWeb(url);
                    } else {
                        String id = "BTN_ID_TRANSLATE";
                        openUrlWithStat(context, url, id, "AZTQB13", "11", MiniQbLauncher.OpenPosition.POSITION_ID_OPEN_MINIQB_TRANSLATE.ordinal());
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Tries startQbWithUrl first. On false it reports statId if given and opens the URL in-app
         * at the minqbPageId position; on true it reports id instead. Every Throwable is
         * swallowed.
         */
        private void openUrlWithStat(Context context, String url, String id, String statId, String urlSource, int minqbPageId) {
            try {
                if (false == QbStartHelper.startQbWithUrl(context, url, id, context.getApplicationInfo().packageName, urlSource)) {
                    if (statId != null) {
                        StatReporter.getInstance().reportEvent(statId);
                    }
                    MiniQbLauncher.getInstance().openWithPosition(context, url, null, minqbPageId);
                } else {
                    StatReporter.getInstance().reportEvent(id);
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void hideSelectionView() {
        if (menuView != null) {
            setMenuShown(false, isEditable());
            invalidate();
        }
    }

    @Override
    public void onRetrieveFingerSearchContextResponse(String prefix, String suffix, int offset) {
    }

    @Override
    public void onSelectCancel() {
        dismissSelection();
    }

    @Override
    public void onSelectionBegin(Rect handle1, Rect handle2, int x, int y, short role) {
        // Hides any menu left from an earlier selection. For role 0 or 1, handle1 is moved
        // horizontally to start at x, keeping the width of the handle used; this changes the
        // caller's handle1 object.
        ensureMenuCreated();
        setMenuShown(false, isEditable());
        Point point = new Point(x, y);
        switch (role) {
            case 0:
                point.x = handle1.left;
                point.y = (handle1.top + (handle1.height() >> 1));
                handle1.set(x, handle1.top, handle1.width() + x, handle1.bottom);
                break;
            case 1:
                point.x = handle2.right;
                point.y = handle2.top + (handle2.height() >> 1);
                handle1.set(x, handle2.top, handle2.width() + x, handle2.bottom);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionBeginFailed(int x, int y) {
    }

    @Override
    public void onSelectionChange(Rect rect1, Rect rect2, int x, int y, short role) {
        ensureMenuCreated();
        // Records rect1 and rect2 as the start and end rects that the next onSelectionDone
        // positions against.
        updateHelperWidget(rect1, rect2);
        Point point = new Point();
        Rect rect = new Rect();
        switch (role) {
            case 0:
                point.x = rect1.left;
                point.y = rect1.top + Math.round(rect1.height() / 2.0f);
                rect.set(x, rect1.top, rect1.width() + x, rect1.bottom);
                break;
            case 1:
                point.x = rect2.right;
                point.y = rect2.top + Math.round(rect2.height() / 2.0f);
                rect.set(x, rect2.top, rect2.width() + x, rect2.bottom);
                break;
        }
    }

    @Override
    public void onSelectionDone(Rect contentRect, boolean baseWebView) {
        // Returns without showing anything when menu creation failed or reading the text throws.
        if (menuView == null) {
            return;
        }
        String selectedText = "";

        try {
            selectedText = bridge.getSelectionText();
        } catch (Exception e) {
            return;
        }
        menuView.setText(selectedText);

        // hit test type 9: editable text
        boolean isEditText = hitTestResult != null && hitTestResult.getType() == 9;
        // Status 2, status 4 or edit text gets MODE_SINGLE. Otherwise text that normalizes to a
        // URL gets MODE_MULTI and anything else MODE_NONE. baseWebView is passed on as the
        // animation flag.
        if (bridge.getSelectionStatus() == 2 || bridge.getSelectionStatus() == 4 || isEditText) {
            showMenuWithFlags(SelectionMenuView.MODE_SINGLE, baseWebView);
        } else {
            if (UrlUtils.normalizeUrl(selectedText) != null) {
                showMenuWithFlags(SelectionMenuView.MODE_MULTI, baseWebView);
            } else {
                showMenuWithFlags(SelectionMenuView.MODE_NONE, baseWebView);
            }
        }

        // A spec of 0 is UNSPECIFIED with size 0, so the menu takes its natural size, which
        // computeMenuPosition needs.
        menuView.measure(0, 0);
        bringToFront();

        Point menuPoint = computeMenuPosition(positionCallback.getViewWidth(), positionCallback.getViewHeight(),
                menuView.getMeasuredWidth(), menuView.getMeasuredHeight(), contentRect);

        positionCallback.setMenuPosition(menuPoint);

        // computeMenuPosition sets belowSelection, so this call must come after it.
        setMenuEnabled(belowSelection);

        // This view is placed at the computed point with its own natural size, bypassing the
        // parent's layout, before requesting a new pass.
        measure(0, 0);
        super.layout(menuPoint.x, menuPoint.y, menuPoint.x + getMeasuredWidth(), menuPoint.y + getMeasuredHeight());
        requestLayout();

        // Shown only after sizing and positioning, so the menu appears directly at its final
        // place.
        setMenuShown(true, isEditable());
        menuView.requestLayout();
    }

    @Override
    public String getText() {
        return BrowserSettings.getInstance().getText2(context.getApplicationContext());
    }

    @Override
    public void setText(String content, boolean isCopy) {
        if (TextUtils.isEmpty(content))
            content = "";
        if (isCopy) {
            BrowserSettings.getInstance().setText2(context.getApplicationContext(), content);
            if (!TextUtils.isEmpty(content)) {
                ToastHelper.show("已复制到剪贴板", Toast.LENGTH_SHORT);
            }
        } else if (2 == pendingAction) {
            try {
                if (!TextUtils.isEmpty(content) && MiniQbLauncher.midPageView != null) {
                    ViewUtils.encodeQuery(content);
                    String url = ViewUtils.searchUrlPrefix + ViewUtils.encodeQuery(content);
                    MiniQbLauncher.midPageView.navigate(url);
                }
            } catch (Exception e) {
            }
        } else if (4 == pendingAction) {
            BrowserSettings.getInstance().setText2(context.getApplicationContext(), content);
            if (bridge != null && !TextUtils.isEmpty(content)) {
                Bundle bundle = new Bundle();
                // The bundle text is read back from BrowserSettings after storing, rather than
                // taken from content directly.
                bundle.putString("text", BrowserSettings.getInstance().getText2(context.getApplicationContext()));
                bridge.sendMiscCallback("CopyTextToShare", bundle);
            }
        } else if (128 == pendingAction) {
            BrowserSettings.getInstance().setText2(context.getApplicationContext(), content);
            if (bridge != null && !TextUtils.isEmpty(content)) {
                Bundle bundle = new Bundle();
                bundle.putString("text", BrowserSettings.getInstance().getText2(context.getApplicationContext()));
                bridge.sendMiscCallback("CopyTextToCollect", bundle);
            }
        } else if (256 == pendingAction) {
            BrowserSettings.getInstance().setText2(context.getApplicationContext(), content);
            if (bridge != null && !TextUtils.isEmpty(content)) {
                Bundle bundle = new Bundle();
                bundle.putString("text", BrowserSettings.getInstance().getText2(context.getApplicationContext()));
                bridge.sendMiscCallback("CopyTextToTranslate", bundle);
            }
        } else {
            if (1 == pendingAction || 8 == pendingAction) {
                BrowserSettings.getInstance().setText2(context.getApplicationContext(), content);
                if (!TextUtils.isEmpty(content)) {
                    ToastHelper.show("已复制到剪贴板", Toast.LENGTH_SHORT);
                }
            }
            pendingAction = -1;
        }
    }

    public void updateHelperWidget(Rect leftRect, Rect rightRect) {
        // Stores references, not copies: a later computeMenuPosition may change these Rect objects
        // that the caller passed in.
        ensureMenuCreated();
        endRect = rightRect;
        startRect = leftRect;
    }
}
