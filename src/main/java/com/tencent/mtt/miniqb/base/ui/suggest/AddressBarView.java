/*
 * Builds and drives a browser address bar: a toolbar row with a back-to-host button, an address
 * box (icon, edit field, refresh, clear), a share button and a go button, plus a thin load
 * progress bar along the bottom. Tapping the field switches it from showing the page title to
 * editing, where the current URL is selected whole. Typing then classifies the text as URL,
 * keyword or empty and updates the go label, icon and clear button. A suggestion presenter feeds
 * results back into a shared popup on the main thread. The go button, the IME action and the
 * custom input connection all end in onClick, which navigates to the URL or builds a search URL.
 * Editing state lives in mode (per instance) and pendingLoadState (static, shared by all
 * instances), and bindListeners must be called after construction before the bar reacts to the
 * user.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.info.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Implements the listener interfaces itself, so each control, the editor action and the suggestion
 * presenter call back into this one object; onDismiss, onTouch and onSuggestionsCleared do
 * nothing.
 */
public class AddressBarView extends FrameLayout implements SearchManager.OnDismissListener, View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener, SuggestionPresenter.SuggestionListener {
    /**
     * Longest title or URL shown while not editing; a 20-character title becomes its first 14
     * characters plus "...", 17 characters in all.
     */
    private final int maxDisplayLength = 14;

    private LinearLayout toolbarLayout = null;
    private LinearLayout menuButton = null;
    private LinearLayout addressBarLayout = null;
    /**
     * Last classifyInput result: 0 empty, 1 URL, 2 keyword, and -1 until the text watcher first
     * classifies input. onClick navigates only for 1 or 2.
     */
    private int suggestType = -1;
    private TextView menuLabel = null;
    private ContextMenuEditText urlEditText = null;
    private ImageView iconView = null;
    private ImageView refreshButton = null;
    private TextView goButton = null;
    private ImageView clearButton = null;
    private ImageView shareButton = null;
    private Context context = null;
    private LoadProgressBar progressBar = null;
    private ProgressController progressController = null;
    /**
     * Set by the long-click listener and cleared on each ACTION_DOWN, so on ACTION_UP it tells
     * whether this touch was a long press, which keeps the select-all phase.
     */
    private boolean longPressed = false;
    private SuggestionPresenter suggestPresenter = null;
    /**
     * Narrowing the millisecond clock to int keeps only its low 32 bits, so the id may be
     * negative; it is sent with every suggestion request from this bar.
     */
    private int sessionId = (int) System.currentTimeMillis();
    /**
     * Count of ACTION_MOVE events in the current touch; more than one makes ACTION_UP request
     * focus explicitly.
     */
    private int moveCount = 0;

    /**
     * Editing phase of the field: normal is the resting or plain-editing state, selectall follows
     * entering edit with the whole URL selected in white text, and touched means the user has
     * typed, tapped again or cleared after that.
     */
    enum InputMode {
        normal, selectall, touched
    }

    /**
     * Reacts to each edit: restyles the go button and icon, and keeps the suggestion popup in step
     * with the text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // While editing (go visible) with no setUrl restore pending, the text is classified
            // and the bar restyled; setUrl sets pendingLoadState to 0, which takes the branch
            // further down instead.
            if (goButton.getVisibility() == View.VISIBLE && pendingLoadState != 0) {
                pendingLoadState = -1;
                String input = urlEditText.getText() != null ? urlEditText.getText().toString() : null;
                int type = classifyInput(input);
                // Type 1 shows the enter label with the URL icon and type 2 the search label with
                // the search icon; empty text (0) turns the button into cancel and hides the clear
                // button.
                if (type == 1) {
                    goButton.setText("进入");
                    urlEditText.setTextColor(0xff333333);
                    goButton.setTextColor(ViewUtils.createColorStateList(0xff4c9afa, 0xff63c3ff, 0xff63c3ff, 0xff4c9afa));
                    iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_url_icon"));
                    clearButton.setVisibility(VISIBLE);
                }
                else if (type == 2) {
                    goButton.setText("搜索");
                    urlEditText.setTextColor(0xff333333);
                    goButton.setTextColor(ViewUtils.createColorStateList(0xff4c9afa, 0xff63c3ff, 0xff63c3ff, 0xff4c9afa));
                    iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_search_icon"));
                    clearButton.setVisibility(VISIBLE);
                }
                else {
                    goButton.setText("取消");
                    goButton.setTextColor(ViewUtils.createColorStateList(0xff333333, 0xff4c9afa, 0xff4c9afa, 0xff4c9afa));
                    clearButton.setVisibility(GONE);
                }
                // Remembered so onClick knows whether to navigate directly or to search.
                suggestType = type;
            }
            else if (pendingLoadState == 0) {
                goButton.setVisibility(GONE);
                clearButton.setVisibility(GONE);
                refreshButton.setVisibility(VISIBLE);
                menuButton.setVisibility(VISIBLE);
            }

            // Suggestions update only while the popup is open and either the user has touched into
            // the text or the caret is collapsed, so a whole-text selection does not trigger
            // requests.
            if (urlEditText.getText() != null &&
                    (mode == InputMode.touched || urlEditText.getSelectionEnd() == urlEditText.getSelectionStart()) &&
                    SuggestPopupManager.getInstance().isShowing()) {
                MiniQbLauncher.getInstance();
                // Up to 4 local suggestions come from the mid page and remote requests fill the
                // rest of ten; for example 3 local items leave 7 to request.
                ArrayList<SuggestionItem> suggestedItem = MiniQbLauncher.midPageView.getSuggestions(urlEditText.getText().toString(), 4);
                int historySize = suggestedItem != null ? suggestedItem.size() : 0;

                if (urlEditText.getText().toString().length() > 0) {
                    AddressBarView.this.requestSuggestions(urlEditText.getText().toString(), 10 - historySize);
                } else {
                    // Empty text empties the popup panel instead of asking for suggestions.
                    SuggestPopupManager.getInstance().clearPanel();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (urlEditText != null) {
                // Restores the dark text color, undoing the white used while everything is
                // selected.
                urlEditText.setTextColor(Color.parseColor("#ff333333"));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The first change after select-all ends that phase and shows the caret again.
            if (mode == InputMode.selectall) {
                mode = InputMode.touched;

                urlEditText.setCursorVisible(true);
            }
        }

    };

    /**
     * Starts as normal; focus loss, setEditing(false), the input connection and DEL during
     * select-all all return it here.
     */
    private InputMode mode = InputMode.normal;

    /**
     * Static, so the values from the last constructed bar are seen by every instance; launchSource
     * decides the menu label in initViews.
     */
    private static String launchSource = null;
    private static boolean fromShortcut = false;

    /**
     * Switches the toolbar between editing and browsing layouts. Entering edit in URL mode copies
     * the current URL into the field, selects it all in white text and sets selectall. Leaving
     * edit shows the title (or the URL if there is no title) truncated to maxDisplayLength, hides
     * the keyboard using view's window token, and resets mode to normal.
     */
    private void setEditing(View view, boolean editing) {
        if (editing) {
            goButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.isUrlMode()) {
                String displayUrl = MiniQbLauncher.midPageView.getCurrentUrl();
                if (TextUtils.isEmpty(displayUrl)) {
                    // An empty current URL returns before the menu button is hidden, leaving it
                    // visible beside the go button.
                    return;
                }
                SpannableString highlighted = new SpannableString(displayUrl);
                int length = displayUrl.length();
                highlighted.setSpan(new BackgroundColorSpan(0xff5db0ff), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                urlEditText.setText(displayUrl);
                goButton.setText("进入");
                goButton.setTextColor(ViewUtils.createColorStateList(0xff4c9afa, 0xff63c3ff, 0xff63c3ff, 0xff4c9afa));
                // selectAll runs only when there is text; the white color then reads against the
                // highlight color set in initViews.
                if (urlEditText.getText() != null && !TextUtils.isEmpty(urlEditText.getText().toString())) {
                    urlEditText.selectAll();
                }
                mode = InputMode.selectall;
                urlEditText.setTextColor(Color.parseColor("#ffffffff"));
            }
            else if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.isSearchBarVisible()) {
                // Without search data this also returns early and skips hiding the menu button.
                if (MiniQbLauncher.midPageView.getSearchData() == null) {
                    return;
                }
                goButton.setText("进入");
                urlEditText.setTextColor(0xff333333);
                goButton.setTextColor(ViewUtils.createColorStateList(0xff4c9afa, 0xff63c3ff, 0xff63c3ff, 0xff4c9afa));
                mode = InputMode.selectall;
            }
            menuButton.setVisibility(View.GONE);
        }
        else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            goButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            urlEditText.setTextColor(0xff333333);
            String displayText = null;
            if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.isUrlMode()) {
                displayText = MiniQbLauncher.midPageView.getCurrentTitle();
                if (TextUtils.isEmpty(displayText)) {
                    displayText = MiniQbLauncher.midPageView.getCurrentUrl();
                }
                iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_url_icon"));
            }
            else if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.isSearchBarVisible()) {
                // Search mode shows an empty field, so the hint appears, with the search icon.
                displayText = "";
                iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_search_icon"));
            }
            // Any exception while setting the truncated text leaves the field empty instead of
            // propagating.
            try {
                if (!TextUtils.isEmpty(displayText)) {
                    if (displayText.length() > maxDisplayLength) {
                        urlEditText.setText(displayText.subSequence(0, maxDisplayLength) + "...");
                    }
                    else {
                        urlEditText.setText(displayText);
                    }
                }
                else {
                    urlEditText.setText("");
                }
            }
            catch (Exception e) {
                urlEditText.setText("");
            }
            urlEditText.setTextColor(0xff333333);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            mode = InputMode.normal;
        }
    }

    /**
     * Always asks for 10 items in total; historySize is passed as the separate third argument,
     * together with this bar's sessionId.
     */
    private void requestSuggestions(String inputValue, int historySize) {
        if (suggestPresenter != null) {
            suggestPresenter.requestSuggestions(inputValue, 10, historySize, 0, sessionId);
        }
    }

    /**
     * Dimming layer drawn over the bar by dispatchDraw, created on first use.
     */
    Drawable hostMask;

    /**
     * Views and the presenter are built here but no listeners are attached; bindListeners does
     * that. The handler is bound to the main looper so suggestion results can be posted to the UI
     * thread.
     */
    public AddressBarView(Context context, boolean flag, String launchSource) {
        super(context);
        AddressBarView.launchSource = launchSource;
        AddressBarView.fromShortcut = flag;
        suggestType = -1;

        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        initViews();
        initPresenter();
    }

    /**
     * Reached through the input connection's performPrivateCommand. Only in selectall mode does it
     * replace the text with the bundle's "req" string and drop to normal; action is ignored and
     * the result is always false.
     */
    private boolean handlePrivateCommand(String action, Bundle data) {
        String url = null;
        if (mode == InputMode.selectall) {
            url = data.getString("req");
            urlEditText.setText(url);
            mode = InputMode.normal;
        }
        return false;
    }

    /**
     * Returns 0 for null or empty text, 1 for URL-like input and 2 otherwise. Ideographic full
     * stops are first turned into dots, so a domain typed with them can still match.
     */
    private int classifyInput(String input) {
        if (TextUtils.isEmpty(input)) {
            return 0;
        }

        int type = 2; //0: empty, 1: url, 2: keyword
        String aStr = input.replace("。", ".");
        String lowerStr = aStr.toLowerCase();

        // A match by UrlUtils.isUrl on the lowercased text returns URL at once.
        if (UrlUtils.isUrl(lowerStr)) {
            type = 1;
            return type;
        }

        int firstSp = aStr.indexOf('/');
        if (firstSp == -1 && aStr.endsWith("\\.")) {
            return type;
        }

        // Text made only of digits and dots, e.g. "123.456" giving "123456", is a URL only if
        // UrlUtils.isIpAddress accepts it; an exception there keeps keyword.
        String digitPart = aStr.replaceAll("\\.", "");
        if (!TextUtils.isEmpty(digitPart) && StrUtils.isDigits(digitPart)) {
            try {
                if (UrlUtils.isIpAddress(aStr)) {
                    type = 1;
                }
            }
            catch (Exception e) {
            }
            return type;
        }

        // Without a slash the tail is checked: two or more trailing dots mean keyword, e.g.
        // "abc.." returns 2 on the second dot.
        if (firstSp == -1) {
            int pos = lowerStr.length() - 1;
            int sameCount = 0;
            while (pos >= 0 && lowerStr.charAt(pos) == '.') {
                sameCount++;
                if (sameCount > 1) {
                    return type;
                }
                pos--;
            }

            String[] items = lowerStr.split("\\.");
            // Only all-dot text splits to nothing: "." has one trailing dot, passes the loop, and
            // split yields an empty array, so keyword.
            if (items.length == 0) {
                return type;
            }

            if (items != null && items.length > 1) {
                // For dotted text the last label decides: a Chinese label is a URL only if it is
                // one of isCommonWord's four words, and a one-letter or numeric label, as in
                // "abc.d" or "a.12", means keyword.
                String lastItem = items[items.length - 1];
                if (StrUtils.containsChinese(lastItem)) {
                    if (isCommonWord(lastItem)) {
                        type = 1;
                    }
                    return type;
                }
                else if (lastItem.length() < 2 || StrUtils.isDigits(lastItem)) {
                    return type;
                }
            }
        }

        String restUrlPart = null;
        restUrlPart = UrlUtils.getUrlBody(aStr);

        if (StrUtils.isEmpty(restUrlPart) || (restUrlPart.indexOf(' ') == -1 && restUrlPart.indexOf('@') == -1)) {
            String protocol = UrlUtils.parseScheme(aStr);
            if (!"http:".equals(lowerStr) && !"http:/".equals(lowerStr) && !aStr.startsWith("http://") && protocol == null) {
                type = 2;
            }
            else {
                type = 1;
            }

            if (aStr.startsWith(":")) {
                type = 2;
                return type;
            }
        }

        return type;
    }

    /**
     * Exact, case-sensitive match against four fixed words; null or empty input gives false.
     */
    private static boolean isCommonWord(String aStr) {
        if (!StrUtils.isEmpty(aStr)) {
            if ("中国".equals(aStr) || "网络".equals(aStr) || "公司".equals(aStr) || "世界".equals(aStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses an existing presenter and starts its source on every call. This view is registered
     * once as its listener, and the shared popup manager's listener is pointed at the presenter so
     * popup actions reach it.
     */
    private void initPresenter() {
        if (suggestPresenter == null) {
            suggestPresenter = new SuggestionPresenter(context);
        }

        suggestPresenter.startSource();

        if (suggestPresenter.getListener() != this) {
            suggestPresenter.setListener(this);
        }

        SuggestPopupManager.getInstance().setListener(suggestPresenter);
    }

    /**
     * Builds the view tree: a toolbar row (menu button, weighted address box, share, go) inside
     * this frame, and a 2dp progress bar pinned to the bottom. The address box holds the icon,
     * edit field, refresh and clear. Go and clear start hidden, and the browsing controls start
     * visible.
     */
    private void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_titlebar_bg"));
        setFocusable(true);
        setFocusableInTouchMode(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimenPixelSize("x5_midpage_toolbar_height"));
        toolbarLayout = new LinearLayout(context);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setLayoutParams(lp);
        addView(toolbarLayout);

        menuButton = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(36f));
        llp.setMargins(ViewUtils.dpToPx(0), 0, ViewUtils.dpToPx(0), 0);
        llp.gravity = Gravity.CENTER;
        menuButton.setLayoutParams(llp);
        // When PackageUtils.isDefaultLauncher is true the menu button is never added, though it
        // still exists and is bound and toggled elsewhere.
        if (!PackageUtils.isDefaultLauncher(context)) {
            toolbarLayout.addView(menuButton);
        }

        ImageView menuIcon = new ImageView(context);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(ViewUtils.dpToPx(16f), 0, 0, 0);
        llp.gravity = Gravity.CENTER;
        menuIcon.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_back_to_host_icon"), ResourceUtil.getDrawable("x5_midpage_back_to_host_icon_press"), ResourceUtil.getDrawable("x5_midpage_back_to_host_icon_press")));
        menuIcon.setLayoutParams(llp);
        menuButton.addView(menuIcon);

        menuLabel = new TextView(context);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(ViewUtils.dpToPx(6f), 0, 0, 0);
        llp.gravity = Gravity.CENTER;
        menuLabel.setLayoutParams(llp);

        // Default back label. It is replaced by a host-specific label when launchSource is not
        // "shorticon" (in any case) and the app package name contains one of two fixed package
        // prefixes; any failure keeps the default.
        String lastAppStr = "上个应用";
        try {
            if (TextUtils.isEmpty(launchSource) ||
                    (!TextUtils.isEmpty(launchSource) && !launchSource.equalsIgnoreCase("shorticon"))) {
                String pkgName = context.getApplicationContext().getPackageName();
                if (pkgName.indexOf("com.tencent.mm") >= 0) {
                    lastAppStr = "微信";
                }
                else if (pkgName.indexOf("com.tencent.mobileqq") >= 0) {
                    lastAppStr = "QQ";
                }
            }
        }
        catch (Throwable e) {

        }
        menuLabel.setText(lastAppStr);
        menuLabel.setGravity(Gravity.CENTER);
        menuLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimenPixelSize("x5_midpage_menu_txt_size"));
        menuLabel.setTextColor(0xff242424);
        menuButton.addView(menuLabel);

        llp = new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(32f));
        addressBarLayout = new LinearLayout(context);
        llp.setMargins(ViewUtils.dpToPx(12f), 0, ViewUtils.dpToPx(12f), 0);
        llp.gravity = Gravity.CENTER;
        llp.weight = 1;
        addressBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        addressBarLayout.setGravity(Gravity.CENTER);
        addressBarLayout.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_addressbar_bg"));
        toolbarLayout.addView(addressBarLayout, llp);

        iconView = new ImageView(context);
        LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivLP.gravity = Gravity.CENTER;
        ivLP.setMargins(ViewUtils.dpToPx(8f), 0, 0, 0);
        iconView.setLayoutParams(ivLP);
        String newUrl = null;
        if (MiniQbLauncher.getInstance().getWebManager() != null) {
            MiniQbWebView browser = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
            if (browser != null) {
                newUrl = browser.getUrl();
            }
        }

        // Starts with the search icon when the current tab is on MiniQbLauncher.redirectUrl,
        // otherwise with the URL icon.
        if (!TextUtils.isEmpty(newUrl) && newUrl.equals(MiniQbLauncher.redirectUrl)) {
            iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_search_icon"));
        }
        else {
            iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_url_icon"));
        }
        iconView.setScaleType(ScaleType.CENTER);
        iconView.setFocusable(false);
        addressBarLayout.addView(iconView);

        urlEditText = new ContextMenuEditText(context);
        // -1 is MATCH_PARENT for both sizes; weight 1 lets the field take the space between the
        // icon and the buttons.
        LinearLayout.LayoutParams urlParam = new LinearLayout.LayoutParams(-1, -1);
        urlParam.weight = 1;
        urlParam.setMargins(ViewUtils.dpToPx(8f), 0, 0, 0);
        urlParam.gravity = Gravity.CENTER_VERTICAL;
        urlEditText.setLayoutParams(urlParam);
        urlEditText.setFocusable(true);
        urlEditText.setHint("搜索或输入网址");
        urlEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimenPixelSize("x5_midpage_menu_txt_size"));
        urlEditText.setTextColor(0xff333333);
        urlEditText.setHighlightColor(Color.parseColor("#ff4c9afa"));
        urlEditText.setPadding(0, 0, 0, 0);
        urlEditText.setMaxLines(1);
        urlEditText.setSingleLine(true);
        urlEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Select-all on focus plus IME_ACTION_DONE, which onEditorAction turns into a go-button
        // click.
        urlEditText.setSelectAllOnFocus(true);
        urlEditText.setBackgroundDrawable(null);
        urlEditText.setOnEditorActionListener(this);
        urlEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addressBarLayout.addView(urlEditText);

        refreshButton = new ImageView(context);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(ViewUtils.dpToPx(8f), 0, ViewUtils.dpToPx(8f), 0);
        llp.gravity = Gravity.CENTER;
        refreshButton.setLayoutParams(llp);
        refreshButton.setScaleType(ScaleType.CENTER);
        refreshButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_refresh_normal"), ResourceUtil.getDrawable("x5_midpage_refresh_press"), ResourceUtil.getDrawable("x5_midpage_refresh_press")));
        addressBarLayout.addView(refreshButton);

        clearButton = new ImageView(context);
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        llp.setMargins(ViewUtils.dpToPx(8f), 0, ViewUtils.dpToPx(8f), 0);
        clearButton.setLayoutParams(llp);
        clearButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_title_close_normal"), ResourceUtil.getDrawable("x5_midpage_title_close_press"), ResourceUtil.getDrawable("x5_midpage_title_close_press")));
        clearButton.setScaleType(ScaleType.CENTER);
        clearButton.setVisibility(View.GONE);
        addressBarLayout.addView(clearButton);

        shareButton = new ImageView(context);
        ivLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivLP.setMargins(ViewUtils.dpToPx(4f), 0, ViewUtils.dpToPx(12f), 0);
        ivLP.gravity = Gravity.CENTER;
        shareButton.setLayoutParams(ivLP);
        shareButton.setScaleType(ScaleType.CENTER);
        shareButton.setImageDrawable(ViewUtils.createStateDrawable(ResourceUtil.getDrawable("x5_midpage_address_share"), ResourceUtil.getDrawable("x5_midpage_address_share_press"), ResourceUtil.getDrawable("x5_midpage_address_share_press")));
        toolbarLayout.addView(shareButton);

        goButton = new TextView(context);
        ivLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivLP.setMargins(0, 0, ViewUtils.dpToPx(12f), 0);
        ivLP.gravity = Gravity.CENTER;
        goButton.setLayoutParams(ivLP);
        goButton.setText("进入");
        goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16f));
        goButton.setTextColor(ViewUtils.createColorStateList(0xff4c9afa, 0xff63c3ff, 0xff63c3ff, 0xff4c9afa));
        goButton.setGravity(Gravity.CENTER);
        goButton.setVisibility(GONE);
        toolbarLayout.addView(goButton);

        // Added to the frame after the toolbar, so the progress bar draws on top of it along the
        // bottom edge.
        FrameLayout.LayoutParams fparam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(2f));
        fparam.gravity = Gravity.BOTTOM;
        progressBar = new LoadProgressBar(context);
        progressController = new ProgressController();
        progressBar.setLayoutParams(fparam);
        addView(progressBar);

        initProgress();
    }

    /**
     * Hidden at start and wired to the controller, which is put in state 1; resetProgress returns
     * to that same state.
     */
    private void initProgress() {
        progressBar.setVisibility(INVISIBLE);
        progressBar.setController(progressController);
        progressController.setState((byte) 1);
    }

    /**
     * Pushes progress to 100 with the flag false, then back to state 1; does nothing before the
     * controller exists.
     */
    public void resetProgress() {
        if (progressController != null) {
            progressController.update(100, false);
            progressController.setState((byte) 1);
        }
    }

    /**
     * Marks pendingLoadState 0 before loading, so the text watcher restores the browsing buttons
     * instead of classifying the new text.
     */
    public void setUrl(String url) {
        if (urlEditText != null) {
            pendingLoadState = 0;
            loadUrl(url, null);
        }
    }

    /**
     * Unlike loadUrl, shows the URL unconditionally and moves the caret to its end; a null favicon
     * keeps the current icon and a null URL keeps the current text.
     */
    public void setUrlWithIcon(String url, Drawable favicon) {
        if (urlEditText != null) {
            if (favicon != null) {
                iconView.setImageDrawable(favicon);
            }

            if (url != null) {
                urlEditText.setText(url);
                if (urlEditText.getText() != null) {
                    urlEditText.setSelection(urlEditText.getText().length());
                }
            }

            urlEditText.postInvalidate();
            iconView.postInvalidate();
        }
    }

    private Handler handler = null;
    /**
     * Results may arrive on any thread, so the popup is updated through the main-looper handler.
     * Words are refreshed only for non-empty input, while the list, with up to 4 local items from
     * the mid page and the current mode, is refreshed for any non-null input.
     */
    @Override
    public void onSuggestionsReceived(final String input,
                                      final ArrayList<AssociationalWordInfo> suggest,
                                      final ArrayList<AssociationalWordInfo> cloud,
                                      final int type) {
        handler.post(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(input) && SuggestPopupManager.getInstance() != null) {
                    SuggestPopupManager.getInstance().refreshWords(context, input, suggest, cloud, type);
                }

                if (input != null && SuggestPopupManager.getInstance() != null) {
                    MiniQbLauncher.getInstance();
                    if (MiniQbLauncher.midPageView != null) {
                        MiniQbLauncher.getInstance();
                        ArrayList<SuggestionItem> suggestedItem = MiniQbLauncher.midPageView.getSuggestions(input, 4);
                        SuggestPopupManager.getInstance().refreshList(context, input, mode, suggestedItem);
                    }
                }
            }
        });
    }

    public ProgressController getProgressController() {
        return progressController;
    }

    /**
     * Shows url in the field unless the current page is a redirect or home page, in which case the
     * field is blanked so the hint appears; a null url also blanks it.
     */
    public void loadUrl(String url, Drawable favicon) {
        String tmpUrl = null;
        if (urlEditText == null) {
            return;
        }

        if (favicon != null) {
            iconView.setImageDrawable(favicon);
        }

        if (url == null) {
            urlEditText.setText("");
        }
        else if (url != null) {
            MiniQbWebView browser;
            String oldUrl = null;
            String newUrl = null;
            boolean isQQ = false;

            // Get url
            if (MiniQbLauncher.getInstance().getWebManager() != null) {
                browser = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
                if (browser != null) {
                    oldUrl = browser.getOriginalUrl();
                    newUrl = browser.getUrl();
                }
            }

            tmpUrl = UrlUtils.getHost(newUrl);

            if ("mini.home.example".equals(tmpUrl) || "mini.home.example".equals(UrlUtils.getHost(oldUrl))) {
                isQQ = true;
            }

            // The tab's original URL is compared with the launcher's redirect URL and a fixed
            // redirect page, url with the default redirect URL, and both tab URLs' hosts with a
            // fixed home host; any match blanks the field.
            if (!MiniQbLauncher.redirectUrl.equals(oldUrl) && !url.equals(MiniQbLauncher.defaultRedirectUrl) &&
                    !"http://static.home.example/redirect.html".equals(oldUrl)
                    && !isQQ) {
                urlEditText.setText(url);
            } else {
                urlEditText.setText("");
            }
        }

        urlEditText.postInvalidate();
        iconView.postInvalidate();
    }

    /**
     * Null only when the field has no editable.
     */
    public String getUrlText() {
        return urlEditText.getText() == null ? null : urlEditText.getText().toString();
    }

    /**
     * Clears focus from the edit field only and stops the suggestion source; if the field had
     * focus, its focus listener then leaves edit mode.
     */
    @Override
    public void clearFocus() {
        urlEditText.clearFocus();

        if (suggestPresenter != null) {
            suggestPresenter.stopSource();
        }
    }

    /**
     * Detaches only the editor-action listener and the text watcher; the click, touch, key and
     * focus listeners from bindListeners stay.
     */
    public void removeListeners() {
        if (urlEditText != null) {
            urlEditText.setOnEditorActionListener(null);
            urlEditText.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * While the mid page content is hidden, covers the bar with black at alpha 0x80, about half
     * opacity, drawn after the children so it lies over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (MiniQbLauncher.midPageView != null) {
            if (!MiniQbLauncher.midPageView.isContentVisible()) {
                if (hostMask == null) {
                    hostMask = new ColorDrawable(0x80000000);
                }
                hostMask.setBounds(0, 0, getWidth(), getHeight());
                hostMask.draw(canvas);
            }
        }
    }

    /**
     * Call once after construction. Every button's clicks go to onClick, and the edit field gets
     * focus, text, long-click, selection, touch and key handlers. The touch listeners return false
     * so normal click and text handling still run.
     */
    @SuppressLint("NewApi")
    public void bindListeners() {
        goButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        goButton.setOnTouchListener(this);
        clearButton.setOnTouchListener(this);
        menuButton.setOnTouchListener(this);
        refreshButton.setOnTouchListener(this);
        shareButton.setOnTouchListener(this);

        // An empty click listener makes the field clickable without any extra action.
        urlEditText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });
        urlEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Any open popup menu is closed on each focus change.
                if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.getPopupMenu() != null) {
                    MiniQbLauncher.midPageView.getPopupMenu().dismiss();
                }

                // On devices whose lowercased manufacturer string contains "mi", the web view
                // wrapper copies text to the system clipboard on focus gain and reads it back on
                // focus loss.
                if (Build.MANUFACTURER.toLowerCase().contains("mi")) {
                    if (hasFocus) {
                        MiniQbLauncher.getInstance().getWebViewWrapper().setTextToSysClipBoard(context);
                    }
                    else {
                        MiniQbLauncher.getInstance().getWebViewWrapper().getTextFromSysClipBoard(context);
                    }
                }

                // Any focus change cancels a pending setUrl restore, so the next edit is
                // classified.
                pendingLoadState = -1;

                // Losing focus leaves edit mode and hides the popup; exceptions from setEditing
                // are swallowed so the popup is still hidden. Gaining focus restarts the
                // suggestion source that clearFocus or onClick stopped.
                if (!hasFocus) {
                    mode = InputMode.normal;
                    try {
                        setEditing(v, hasFocus);
                    } catch (Exception e) {
                    }

                    SuggestPopupManager.getInstance().hide();

                } else {
                    if (suggestPresenter != null) {
                        suggestPresenter.startSource();
                    }
                }
            }
        });

        urlEditText.addTextChangedListener(textWatcher);

        urlEditText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                return false;
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // White text during the selection action mode matches the select-all style, and
            // onDestroyActionMode restores dark text. onPrepareActionMode returns false, meaning
            // the menu was not changed.
            urlEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return true;
                }
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    urlEditText.setTextColor(Color.WHITE);
                    return false;
                }
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
                public void onDestroyActionMode(ActionMode mode) {
                    urlEditText.setTextColor(0xff333333);
                }
            });
        }

        urlEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String url = null;

                if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.getPopupMenu() != null) {
                    MiniQbLauncher.midPageView.getPopupMenu().dismiss();
                }

                // Each touch counts its moves between DOWN and UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        longPressed = false;
                        moveCount = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveCount++;
                        break;
                    case MotionEvent.ACTION_UP:
                        pendingLoadState = -1;

                        // In normal mode, UP enters edit and then falls through to the popup logic
                        // below; selectall and touched return early, so only the first tap reaches
                        // the popup.
                        if (mode == InputMode.normal) {
                            setEditing(v, true);
                        } else if (mode == InputMode.selectall) {
                            urlEditText.setTextColor(Color.WHITE);
                            if (!longPressed) {
                                mode = InputMode.touched;
                                if (urlEditText.getText() != null) {
                                    String text = urlEditText.getText().toString();
                                    urlEditText.setText(text);
                                }
                                return false;
                            }
                            return false;
                        } else if (mode == InputMode.touched) {
                            return false;
                        }

                        // The popup toggles: an open one is hidden, otherwise it is shown.
                        // Select-all is allowed only when the page is not in search mode and not
                        // on the redirect URL; in those two cases the mid page URL is cleared and
                        // the search icon shown.
                        boolean shouldSelectAllWhenUntouched = false;
                        if (SuggestPopupManager.getInstance().isShowing()) {
                            SuggestPopupManager.getInstance().hide();
                        } else if (MiniQbLauncher.midPageView != null) {
                            if (!MiniQbLauncher.midPageView.isSearchBarVisible()) {
                                if (!TextUtils.isEmpty(MiniQbLauncher.midPageView.getCurrentUrl())) {
                                    MiniQbLauncher.getInstance();
                                    if (MiniQbLauncher.midPageView.getCurrentUrl().equals(MiniQbLauncher.redirectUrl)) {
                                        MiniQbLauncher.midPageView.setUrl("", ResourceUtil.getDrawable("x5_midpage_search_icon"));
                                        shouldSelectAllWhenUntouched = false;
                                    }
                                    else {
                                        shouldSelectAllWhenUntouched = true;
                                    }
                                }
                                else {
                                    shouldSelectAllWhenUntouched = true;
                                }
                            }
                            else {
                                MiniQbLauncher.midPageView.setUrl("", ResourceUtil.getDrawable("x5_midpage_search_icon"));
                                shouldSelectAllWhenUntouched = false;
                            }

                            MiniQbWebView browser;
                            if (MiniQbLauncher.getInstance().getWebManager() != null) {
                                browser = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
                                if (browser != null) {
                                    url = browser.getUrl();
                                }
                            }

                            // An empty field passes a null URL to the popup.
                            if (urlEditText.getText() == null
                                    || (urlEditText.getText() != null && TextUtils.isEmpty(urlEditText.getText().toString()))) {
                                url = null;
                            }

                            // After a drag (more than one move), focus is requested explicitly
                            // before the popup is shown.
                            if (moveCount > 1) {
                                urlEditText.requestFocus();
                            }

                            SuggestPopupManager.getInstance().show(context, mode, shouldSelectAllWhenUntouched, url);
                        }
                        break;
                }
                return false;
            }
        });

        urlEditText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String newUrl = null;

                if (MiniQbLauncher.midPageView != null && MiniQbLauncher.midPageView.getPopupMenu() != null) {
                    MiniQbLauncher.midPageView.getPopupMenu().dismiss();
                }

                // DEL in selectall leaves that phase and empties the field unless the current tab
                // has no URL or is on defaultUrl (in any case), then hides clear. Returning false
                // lets the field still apply the key; if the text ends up empty, the panel is
                // cleared and the search icon shown.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    urlEditText.setTextColor(0xff333333);
                    if (MiniQbLauncher.getInstance().getWebManager() != null) {
                        MiniQbWebView browser = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
                        if (browser != null) {
                            newUrl = browser.getUrl();
                        }
                    }
                    if (newUrl == null) {
                        newUrl = "";
                    }

                    if (mode == InputMode.selectall) {
                        mode = InputMode.normal;
                        if (urlEditText != null && !TextUtils.isEmpty(newUrl) && !newUrl.equalsIgnoreCase(MiniQbLauncher.defaultUrl)) {
                            urlEditText.setText("");
                        }

                        if (clearButton != null) {
                            clearButton.setVisibility(View.GONE);
                        }
                    }

                    if (urlEditText.getText() == null
                            || (urlEditText.getText() != null && TextUtils.isEmpty(urlEditText.getText().toString()))) {
                        SuggestPopupManager.getInstance().clearPanel();
                        iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_search_icon"));
                    }
                }

                return false;
            }
        });
    }

    public InputMode getMode() {
        return mode;
    }

    /**
     * Static and shared by every bar: 0 after setUrl until the next click, touch-up or focus
     * change resets it to -1; the text watcher reads it.
     */
    private static int pendingLoadState = -1;

    /**
     * Handles the five buttons and, through onEditorAction, IME actions. Every click except clear
     * stops the suggestion source at the end; clear keeps it running so suggestions continue for
     * new input.
     */
    public void onClick(View view) {
        boolean dismissSuggestPresenter = true;

        pendingLoadState = -1;

        // Menu dismisses any popup and closes the mid page when one exists; the stat event is
        // reported either way.
        if (view == menuButton) {
            if (MiniQbLauncher.midPageView != null) {
                if (MiniQbLauncher.midPageView.getPopupMenu() != null) {
                    MiniQbLauncher.midPageView.getPopupMenu().dismiss();
                }

                MiniQbLauncher.getInstance().closeMidPage(true);
            }

            StatReporter.getInstance().reportEvent("AATQB30");
        }
        else if (view == refreshButton) {
            if (MiniQbLauncher.midPageView != null) {
                if (MiniQbLauncher.midPageView.getPopupMenu() != null) {
                    MiniQbLauncher.midPageView.getPopupMenu().dismiss();
                }

                MiniQbLauncher.midPageView.refresh();
            }
        }
        else if (view == shareButton) {
            if (MidPageHolder.getInstance().getMidPageView() != null) {
                MidPageHolder.getInstance().getMidPageView().share();
            }

            StatReporter.getInstance().reportEvent("AWTQB103");
        }
        else if (view == goButton) {
            if (MiniQbLauncher.midPageView.getPopupMenu() != null) {
                MiniQbLauncher.midPageView.getPopupMenu().dismiss();
            }

            String url = null;
            if (urlEditText != null && urlEditText.getText() != null) {
                url = urlEditText.getText().toString();
            }

            // Submitting the default redirect URL disables search and returns when the mid page is
            // showing, skipping navigation, onInputFinished and stopSource; otherwise defaultUrl
            // replaces it.
            if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(MiniQbLauncher.defaultRedirectUrl)) {
                if (MiniQbLauncher.getInstance().isMidPageShowing()
                        && MiniQbLauncher.midPageView != null) {
                    MiniQbLauncher.midPageView.setSearchEnabled(false);
                    return;
                }
                url = MiniQbLauncher.defaultUrl;
            }

            // The URL type navigates to parseScheme's result when that is non-null, else to the
            // text; the keyword type navigates to searchUrlPrefix plus the encoded text. Types 0
            // and -1 navigate nowhere but still finish input.
            if (suggestType == 1) {
                //url
                String new_url = UrlUtils.parseScheme(url);

                if (new_url != null) {
                    url = new_url;
                }

                if (MiniQbLauncher.midPageView != null && url != null) {
                    MiniQbLauncher.midPageView.navigate(url);
                }

                StatReporter.getInstance().reportEvent("AATQB29");
            }
            else if (suggestType == 2) {
                //search keyword
                if (MiniQbLauncher.midPageView != null && url != null) {
                    String arg = ViewUtils.encodeQuery(url);
                    MiniQbLauncher.midPageView.navigate(ViewUtils.searchUrlPrefix + arg);
                }

                StatReporter.getInstance().reportEvent("AATQB28");
            }

            if (MiniQbLauncher.midPageView != null) {
                MiniQbLauncher.midPageView.onInputFinished();
            }
        }
        else if (view == clearButton) {
            if (MiniQbLauncher.midPageView.getPopupMenu() != null) {
                MiniQbLauncher.midPageView.getPopupMenu().dismiss();
            }

            // Clear acts only while editing: it sets touched and empties the text, which the
            // watcher classifies as empty, then shows the search icon.
            if (goButton != null && goButton.getVisibility() == View.VISIBLE) {
                mode = InputMode.touched;

                if (urlEditText != null) {
                    urlEditText.setText("");
                }

                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }

                iconView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_search_icon"));
            }

            SuggestPopupManager.getInstance().clearPanel();
            dismissSuggestPresenter = false;
        }

        if (suggestPresenter != null && dismissSuggestPresenter) {
            suggestPresenter.stopSource();
        }
    }

    /**
     * Returning false leaves clicks to onClick.
     */
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onSuggestionsCleared() {

    }

    AddressInputConnection inputConnection = null;

    /**
     * Returns this view's own AddressInputConnection when it is an enabled text editor, otherwise
     * null. super is called only for its effect on outAttrs, and its connection is discarded.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = null;
        if (onCheckIsTextEditor() && isEnabled()) {
            inputConnection = new AddressInputConnection(this);
            connection = inputConnection;

            super.onCreateInputConnection(outAttrs);
        }
        return connection;
    }

    @Override
    public void onDismiss() {

    }

    /**
     * GO, DONE and SEARCH all act like a go-button click and are consumed; other actions return
     * false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_SEARCH:
                onClick(goButton);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Drops the stored input connection when this frame loses focus; the next
     * onCreateInputConnection makes a new one.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            if (inputConnection != null) {
                inputConnection = null;
            }
        }
    }

    /**
     * Input connection for this frame that replaces the whole field text on commit while selectall
     * is active, and forwards private commands to handlePrivateCommand.
     */
    public class AddressInputConnection extends BaseInputConnection {
        AddressBarView host = null;
        public AddressInputConnection(View targetView) {
            // true asks BaseInputConnection for full-editor behavior.
            super(targetView, true);
            host = (AddressBarView)targetView;
        }
        public boolean commitText(CharSequence text, int newCursorPosition) {
            boolean retVal = false;
            // In selectall, committed text replaces everything at once and mode drops to normal;
            // otherwise the default commit runs.
            if (host.getMode() == InputMode.selectall) {
                urlEditText.setText(text);
                mode = InputMode.normal;
                retVal = true;
            }
            else {
                retVal = super.commitText(text, newCursorPosition);
            }
            return retVal;
        }
        public boolean performPrivateCommand (String action, Bundle data) {
            host.handlePrivateCommand(action, data);
            // Always reports the command as handled, whatever handlePrivateCommand returns.
            return true;
        }
    }
}
