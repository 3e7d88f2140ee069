/*
 * Builds the main settings screen as a scrolling list of three rows: ad filtering, a no-image-mode
 * toggle and feedback. onEnter loads the current image-loading state and the stored ad-filter
 * setting into those rows. onStateChanged flips image mode on the mid-page view. onClick either
 * pushes an AdBlockPage onto the host or loads a feedback page in the current tab and then
 * dismisses the hosting dialog.
 */
package com.tencent.mtt.miniqb.base.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.page.BaseDialog;
import com.tencent.mtt.miniqb.base.ui.page.BasePage;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.settings.SettingsStore;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ScrollContainer;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch.OnStateChangeListener;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * 设置主页面：去广告、无图模式、反馈。
 */
public class ThemeSettingsView extends BasePage implements OnClickListener,
		OnStateChangeListener {
	/**
	 * These use the same top padding and row height as AdBlockPage, so both screens line up.
	 */
	private static final int topPadding = ViewUtils.dpToPx(16);
	private static final int itemHeight = ViewUtils.dpToPx(48);
	
	private ScrollContainer container;
	private QBLinearLayout itemsLayout;
	private SettingItemView adBlockItem;
	private SettingItemView noImageModeItem;
	private SettingItemView feedbackItem;
	
	
	public ThemeSettingsView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		container = new ScrollContainer(getContext());
		container.setOrientation((byte) 1);

		itemsLayout = new QBLinearLayout(getContext());
		itemsLayout.setOrientation(QBLinearLayout.VERTICAL);
		itemsLayout.setPadding(0, topPadding, 0, 0);
		container.addView(itemsLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The divider flags chain the three rows: a top line only on the first, light inset lines
		// under the first two, and a full bottom line only on the last.
		adBlockItem = new SettingItemView(getContext());
		adBlockItem.setState(SettingItemView.STATE_SUBTITLE_AND_ARROW);
		adBlockItem.setTitle(ResourceUtil.getString("miniqb_settings_adblock"));
		adBlockItem.setShowLightBottomLine(true);
		adBlockItem.setShowDividers(true,false);
		adBlockItem.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		itemsLayout.addView(adBlockItem, lp);

		noImageModeItem = new SettingItemView(getContext());
		noImageModeItem.setTitle(ResourceUtil
				.getString("miniqb_settings_no_image_mode"));
		noImageModeItem.setState(SettingItemView.STATE_TOGGLE_SWITCH);
		noImageModeItem.setCheckedChangeListener(this);
		noImageModeItem.setShowLightBottomLine(true);
		noImageModeItem.setShowDividers(false,false);
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		itemsLayout.addView(noImageModeItem, lp);
		
		feedbackItem = new SettingItemView(getContext());
		feedbackItem.setTitle(ResourceUtil
				.getString("miniqb_settings_feedback"));
		feedbackItem.setState(SettingItemView.STATE_SUBTITLE_AND_ARROW);
		feedbackItem.setShowDividers(false,true);
		feedbackItem.setOnClickListener(this);
		
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		itemsLayout.addView(feedbackItem, lp);
	}

	@Override
	public String getTitle() {
		return ResourceUtil.getString("miniqb_settings_maine_page_title");
	}

	@Override
	public void onStateChanged(View view, boolean state) {
		// The new state value itself is not used; the mid-page view's image mode is toggled
		// instead. This relies on onEnter having set the switch from the current image-loading
		// state, and nothing happens when no mid-page view exists.
		if (view == noImageModeItem) {
			MidPageView v = MidPageHolder.getInstance().getMidPageView();
			if (v != null) {
				v.toggleImageMode();
				MidPageHolder.getInstance().toggleMidPage();
			}
		}
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public boolean canClose() {
		return false;
	}

	@Override
	public void onEnter() {
		System.currentTimeMillis();
		
		MidPageView v = MiniQbLauncher.midPageView;
		if (v != null) {
			boolean b = v.isImageLoadEnabled();
			noImageModeItem.setSwitchChecked(!b); //switch 与当前状态相反
		}

		boolean b = SettingsStore.getInstance().isAbBlockEnabledByUser();
		adBlockItem.setSubtitle(b ? ResourceUtil.getString("miniqb_settings_adblock_enabled")
				: ResourceUtil.getString("miniqb_settings_adblock_disabled"));
	}

	@Override
	public void onLeave() {

	}

	@Override
	public void onClick(View view) {
		// Opens the ad-filter page inside the same host; with no host the tap does nothing.
		if (view == adBlockItem){
			if(host != null) {
				AdBlockPage adBlockPage = new AdBlockPage(getContext());
				host.addPage(adBlockPage);
			}
		}
		else if (view == feedbackItem){
			BaseDialog dialog = getHost();
			//在当前标签页打开反馈页面，然后关闭设置
			TabManager webManager = MiniQbLauncher.getInstance().getWebManager();
			// Both the tab manager and the hosting dialog are required. If the current tab is
			// null, nothing loads and the dialog stays open.
			if (webManager == null || dialog == null){
				return;
			}
			MiniQbWebView tab = webManager.getCurrentTab();
			if (tab != null){
				String url = "https://feedback.example/mobilefb/fbTree?dr=fb&serviceId=4&serviceId=4&from=miniqb";
				tab.loadUrl(url);
				dialog.dismiss();
			}
			
		}
		
	}
	
}
