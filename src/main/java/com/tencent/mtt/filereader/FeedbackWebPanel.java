/*
 * Hosts the feedback web page inside the file reader: a vertical layout with a title bar on top
 * and a MiniQbWebView filling the rest. The panel registers itself as the web view's callback. It
 * reacts to one event, the start of a page load, by showing that URL as the bar title; the other
 * callbacks do nothing. Callers load the page with loadFeedbackPage, route back presses through
 * goBack, and release the web view with destroy, after which the other two do nothing. The bar's
 * exit button asks the reader view to close its plugin panel.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.WebViewCallback;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.bar.FunctionBar;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBarLayout;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class FeedbackWebPanel extends QBLinearLayout implements WebViewCallback {
	protected final static int titleBarHeight = ResourceUtil.getDimenPixelSize("common_function_window_titlebar_height");
	protected final static int clickWidth = ResourceUtil.getDimenPixelSize("func_btn_click_width_title_wechat");

	/**
	 * The field is static, so all instances share it, and each buildTopBar call overwrites it. It
	 * is the screen width minus two click widths: for example, 1080 - 2 * 120 = 840.
	 */
	protected static int contentWidth = 0;
	protected Context context = null;

	/** 顶部标题栏 */
	protected TitleBarLayout titleBar = null;
	/**< 标题栏返回按钮 */
	protected SkinImageView backButton = null;
	protected EllipsizeTextView titleText = null;

	/** 底部功能栏 */
	protected FunctionBar bottomBar = null;


	protected final int padding = ViewUtils.dpToPx(16);

	protected int statusHeight = DeviceUtils.getStatusBarHeight();

	boolean loaded = false;

	Paint paint = new Paint();

	int lineColor = ResourceUtil.getColor("theme_reader_popup_item_line_normal");
	private MiniQbWebView webView = null;
	private int webViewFlags = 74565;

	protected FileReaderView readerView = null;

	ReaderTopBar topBar = null;

	public FeedbackWebPanel(Context context, FileReaderView readerView) {
		super(context);
		this.context = context;
		this.readerView = readerView;
		buildTopBar();

		// The WebView is added after buildTopBar, so the top bar stays above it in the vertical
		// layout.
		webView = new MiniQbWebView(this.context, null, webViewFlags, true){
			@Override
			public boolean shouldOverrideUrlLoading(IX5WebViewBase base, String url) {
				// URLs containing the host below are reloaded with an extra query parameter
				// appended, and true is returned so the original navigation is not loaded. Any
				// other URL returns false and loads normally.
				boolean handled = false;
				if(url.contains("ui.ptlogin2.qq.com")){
					FeedbackWebPanel.this.webView.loadUrl(url+"&pt_no_onekey=1");
					handled =  true;
				}
				return handled;
			}
		};

		webView.setWebCallback(FeedbackWebPanel.this);
		LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(webView.getView(), webViewParams);
		// Text zoom is fixed at 100 percent, so the page text ignores the system font size
		// setting.
		webView.getWebView().getSettings().setTextZoom(100);

	}

	@Override
	public void onWebViewCreated(MiniQbWebView webView) {

	}

	@Override
	public void onLoadProgress(IX5WebViewBase webview, int progress, MiniQbWebView qbView) {

	}

	@Override
	public void onPageStarted(IX5WebViewBase webview, String url, Bitmap icon, MiniQbWebView qbView) {

	}

	@Override
	public void onPageLoadStart(IX5WebViewBase webview, String url, MiniQbWebView qbView) {
		// Every page load start replaces the top-bar title with the URL being loaded. Null or
		// empty URLs leave the title unchanged.
		setFeedbackText(url);
	}

	@Override
	public void onHistoryItemChanged(IX5WebHistoryItem item, int currentIndex, MiniQbWebView qbView) {

	}

	@Override
	public void onHistoryItemAdded(IX5WebHistoryItem item, MiniQbWebView qbView) {

	}

	@Override
	public void onHistoryItemRemoved(IX5WebHistoryItem item, MiniQbWebView qbView) {

	}

	@Override
	public boolean shouldOverrideUrl(IX5WebViewBase webview, String url, MiniQbWebView qbView) {
		return false;
	}

	@Override
	public void onPageCommit(IX5WebViewBase webview, String url, MiniQbWebView qbView) {

	}


	@Override
	public Object handleMiscCall(String cmd, Bundle param, MiniQbWebView qbView) {
		return null;
	}

	@Override
	public Object handleMiscCallEx(String cmd, Bundle param, Object obj1, Object obj2, Object obj3, Object obj4,
			MiniQbWebView qbWebView) {
		return null;
	}

	/**
	 * Sets this layout's vertical orientation and background as well as adding the bar. readerView
	 * must already be set, because its title height is read here.
	 */
	public void buildTopBar() {

		// Reads the context field, so this method must not run after destroy has cleared it.
		contentWidth = DeviceUtils.getScreenWidth(context) - 2 * clickWidth;

		// --------------- 1 父窗口 ----------------
		setOrientation(LinearLayout.VERTICAL);
		setDefaultSkin(SkinHelper.undefinedValue, "theme_func_content_bkg_normal");
		topBar = new ReaderTopBar(getContext(), readerView.getTitleHeight());
		topBar.buildLayout(readerView.getTitleHeight());
		topBar.setTitle("反馈");
		topBar.setExitListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Exit closes the reader view's plugin panel; this panel does not remove itself.
				readerView.closePluginPanel();
			}
		});
		topBar.setMoreVisible(false);
		addView(topBar);

	}

	/**
	 * Returns true only when the web view exists, had back history and stepped back. False means
	 * nothing was consumed, including after destroy.
	 */
	public boolean goBack() {
		boolean result = false;
		if (webView != null) {
			if (webView.hasBackHistory()) {
				webView.updateBackground();
				webView.goBack();
				result = true;
			}
		}
		return result;

	}

	public void destroy() {
		if (webView != null) {
			// The callback is cleared before destroy so no late events reach this panel. After
			// this call, goBack and loadFeedbackPage do nothing.
			webView.setWebCallback(null);
			webView.destroy();
			webView = null;
		}

		// The Context reference is dropped as well as the web view.
		this.context = null;
	}

	/**
	 * Despite its name, this sets the top-bar title. Null or empty text keeps the current title.
	 */
	public void setFeedbackText(String title) {
		if (TextUtils.isEmpty(title)) {
			return;
		}
		if (topBar != null) {
			topBar.setTitle(title);
		}
	}

	/**
	 * The constructor loads no page, so content appears only after this call. The call does
	 * nothing once destroy has run.
	 */
	public void loadFeedbackPage() {
		if (webView != null) {
			webView.loadUrl("http://feedback.example/mobilefb/feedback?from=file");
		}
	}
}
