/*
 * Builds the ad-filter settings screen as one scrolling vertical column: a master switch with a
 * hint, a result-display switch with its hint, a record caption, a statistic row showing the
 * stored success total, and a right-aligned clear-all text button. onEnter copies the stored
 * settings into the widgets each time the page is shown. onStateChanged and onClick write user
 * changes back through SettingsStore and DisplayMonitor. The result switch and its hint follow the
 * master switch, both on entry and on each toggle. Clearing resets the stored total to zero, but
 * only after the user confirms in a dialog.
 */
package com.tencent.mtt.miniqb.base.ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.l.alpha.AlphaUtils;
import com.tencent.mtt.miniqb.base.ui.midpageproxy.DisplayMonitor;
import com.tencent.mtt.miniqb.base.ui.page.BasePage;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.settings.SettingsStore;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ScrollContainer;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch.OnStateChangeListener;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * 去广告设置页面。
 */
public class AdBlockPage extends BasePage implements OnClickListener,
OnStateChangeListener {
	/**
	 * Sizes and colors are computed once at class load. ITEM_HEIGHT is the fixed height of every
	 * SettingItemView row. MARGIN is the gap above rows and hints, and it is doubled before the
	 * result switch and before the record caption to split the page into groups.
	 */
	private static final int TOP_PADDING = ViewUtils.dpToPx(16);
	private static final int ITEM_HEIGHT = ViewUtils.dpToPx(48);
	private static final int MARGIN = ViewUtils.dpToPx(10);
	private static final int LEFT_MARGIN = ViewUtils.dpToPx(20);
	private static final int TEXT_SIZE = ResourceUtil.getDimenPixelSize("common_fontsize_t2");
	private static final int TEXT_COLOR = ResourceUtil.getColor("x5_midpage_theme_common_color_a2");
	
	/**
	 * Root view returned by getView; every row lives in contentLayout inside it.
	 */
	private ScrollContainer container;
	private QBLinearLayout contentLayout;
	/**
	 * These views are kept as fields because onEnter, onStateChanged, onClick and the clear path
	 * reach them after construction. The first hint and the record caption are locals because
	 * nothing touches them again.
	 */
	private SettingItemView adBlockSwitchItem;
	private SettingItemView resultSwitchItem;
	private EllipsizeTextView showHintView;
	private SettingItemView statisticItem;
	private EllipsizeTextView clearAllButton;
	
	public AdBlockPage(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Shows or hides the result switch together with its hint. The change is always posted rather
	 * than applied directly, so even with animated false (delay 0) it runs on a later pass of the
	 * message queue. With animated true it waits 200 ms. Two quick toggles with the same delay run
	 * in post order, so the later toggle's visibility is the one that remains.
	 */
	private void animateSwitchVisibility(boolean visible, boolean animated){
		if (!visible){
			postDelayed(new Runnable() {
				@Override
				public void run() {
					resultSwitchItem.setVisibility(View.GONE);
					showHintView.setVisibility(View.GONE);
				}
			},animated?200:0);
		}
		else {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					resultSwitchItem.setVisibility(View.VISIBLE);
					showHintView.setVisibility(View.VISIBLE);
				}
			},animated?200:0);
		}
	}

	/**
	 * Called once from the constructor, so every field view exists before onEnter or any callback
	 * can run. The order of the addView calls is the top-to-bottom order on screen.
	 */
	private void initViews() {
		container = new ScrollContainer(getContext());
		container.setOrientation((byte) 1);
		
		contentLayout = new QBLinearLayout(getContext());
		contentLayout.setOrientation(QBLinearLayout.VERTICAL);
		contentLayout.setPadding(0, TOP_PADDING, 0, 0);
		// contentLayout fills the scroll container; rows below get fixed heights, while text hints
		// wrap their content.
		container.addView(contentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		adBlockSwitchItem = new SettingItemView(getContext());
		// Toggle rows report switch changes with the row itself as the source view, which is why
		// onStateChanged can compare the view against these fields.
		adBlockSwitchItem.setState(SettingItemView.STATE_TOGGLE_SWITCH);
		adBlockSwitchItem.setTitle(ResourceUtil
				.getString("miniqb_settings_adblock"));
		adBlockSwitchItem.setShowDividers(true, true);
		adBlockSwitchItem.setCheckedChangeListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		contentLayout.addView(adBlockSwitchItem, lp);
		
		//description
		EllipsizeTextView hintView = new EllipsizeTextView(getContext());
		hintView.setText(ResourceUtil.getString("miniqb_settings_ad_block_switch_hint"));
		hintView.setGravity(Gravity.CENTER_VERTICAL);
		hintView.setTextSize(TEXT_SIZE);
		hintView.setTextColor(TEXT_COLOR);
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Hints and the record caption are indented by LEFT_MARGIN so they line up with row
		// titles, which SettingItemView pads by the same 20 dp.
		lp.topMargin = MARGIN;
		lp.leftMargin = LEFT_MARGIN;
		contentLayout.addView(hintView, lp);
		
		resultSwitchItem = new SettingItemView(getContext());
		resultSwitchItem.setTitle(ResourceUtil
				.getString("miniqb_settings_ad_block_result_show"));
		resultSwitchItem.setState(SettingItemView.STATE_TOGGLE_SWITCH);
		resultSwitchItem.setCheckedChangeListener(this);
		resultSwitchItem.setShowDividers(true, true);
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		// A doubled margin separates the result-switch group from the master-switch group above
		// it.
		lp.topMargin = MARGIN * 2;
		contentLayout.addView(resultSwitchItem, lp);

		//description
		showHintView = new EllipsizeTextView(getContext());
		showHintView.setText(ResourceUtil
				.getString("miniqb_settings_ad_block_show_hint"));
		showHintView.setGravity(Gravity.CENTER_VERTICAL);
		showHintView.setTextSize(TEXT_SIZE);
		showHintView.setTextColor(TEXT_COLOR);
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = MARGIN;
		lp.leftMargin = LEFT_MARGIN;
		contentLayout.addView(showHintView, lp);	
		
		EllipsizeTextView recordView = new EllipsizeTextView(getContext());
		recordView.setText(ResourceUtil
				.getString("miniqb_settings_ad_block_record"));
		recordView.setGravity(Gravity.CENTER_VERTICAL);
		recordView.setTextSize(TEXT_SIZE);
		recordView.setTextColor(TEXT_COLOR);
		
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = MARGIN * 2;
		lp.leftMargin = LEFT_MARGIN;
		contentLayout.addView(recordView, lp);	
		
		statisticItem = new SettingItemView(getContext());
		statisticItem.setShowDividers(true, true);
		// Subtitle mode shows only the count text, with no switch or arrow; onEnter fills the text
		// in and clearAdBlockRecords resets it.
		statisticItem.setState(SettingItemView.STATE_SUBTITLE);
		statisticItem.setTitle(ResourceUtil
				.getString("miniqb_settings_ad_block_statistic"));
		lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		lp.topMargin = MARGIN;
		contentLayout.addView(statisticItem, lp);	
		
		// The wrapper frame lets the clear button keep its own wrap-content width and sit at the
		// right edge through gravity, instead of stretching to the full width of the vertical
		// layout.
		QBFrameLayout clearContainer = new QBFrameLayout(getContext());
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		contentLayout.addView(clearContainer, lp);
		
		clearAllButton = new EllipsizeTextView(getContext());
		// Top padding spaces the button from the statistic row; right padding mirrors the left
		// indent of the hints.
		clearAllButton.setPadding(0, MARGIN, LEFT_MARGIN, 0);
		clearAllButton.setText(ResourceUtil.getString("miniqb_settings_ad_block_clear_all"));
		clearAllButton.setTextColor(ResourceUtil.getColor("x5_midpage_theme_common_color_b1"));
		clearAllButton.setTextSize(ResourceUtil.getDimenPixelSize("common_fontsize_t1"));
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.RIGHT;
		clearAllButton.setOnClickListener(this);
		clearAllButton.setGravity(Gravity.CENTER);
		clearContainer.addView(clearAllButton, flp);
	}

	/**
	 * Builds and shows the confirm dialog. If showOnCurrentActivity returns null, nothing is shown
	 * and the stored total stays untouched.
	 */
	private void showClearConfirmDialog() {
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle(null);
		builder.setFirstButton( ResourceUtil.getString("miniqb_settings_ad_block_clear_all"),  2);
		builder.setSecondButton(ResourceUtil.getString("cancel"));
		builder.setMessage( ResourceUtil.getString("miniqb_settings_ad_block_clear_confirm_msg"));
		final QBAlertDialog dialog = builder.showOnCurrentActivity();
		if (dialog != null) {
			dialog.setButtonListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Buttons are told apart by view id. Id 100 dismisses the dialog and then
					// clears, id 101 only dismisses, and any other id is ignored and leaves the
					// dialog open.
					switch (view.getId()) {
					case 100:
						dialog.dismiss();
						clearAdBlockRecords();
						break;
					case 101:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Resets the stored total to zero and writes the matching text without re-reading the store.
	 * It then disables and dims the clear button, the same way onEnter does for a zero count, so a
	 * second clear cannot be started until the count changes and the page is re-entered.
	 */
	private void clearAdBlockRecords() {
		SettingsStore.getInstance().setAbBlockSuccessCountTotal(0);
		statisticItem.setSubtitle(ResourceUtil
				.formatString("miniqb_settings_ad_block_count",0 ));
		clearAllButton.setEnabled(false);
		AlphaUtils.setAlpha(clearAllButton,0.5f);
	}

	@Override
	public String getTitle() {
		return ResourceUtil.getString("miniqb_settings_adblock");
	}

	/**
	 * Receives changes from both toggle rows. The master switch goes to DisplayMonitor rather than
	 * SettingsStore and then animates the result group in or out. The result switch is written
	 * straight to SettingsStore.
	 */
	@Override
	public void onStateChanged(View view, boolean state) {
		if (view == adBlockSwitchItem) { //adblock on/off
			DisplayMonitor.getInstance().setFilterEnabled(state);
			animateSwitchVisibility(state,true);
		}
		else if (view == resultSwitchItem) {
			SettingsStore.getInstance().setAbBlockShowResultEnabledByUser(
					state);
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
		SettingsStore store = SettingsStore.getInstance();
		
		boolean b = store.isAbBlockEnabledByUser();
		adBlockSwitchItem.setSwitchChecked(b);
		boolean showResult = store.isAbBlockShowResultEnabledByUser();
		resultSwitchItem.setSwitchChecked(showResult);
		
		animateSwitchVisibility(b,false);
		
		int cb = store.getAbBlockSuccessCountTotal();
		statisticItem.setSubtitle(ResourceUtil
				.formatString("miniqb_settings_ad_block_count",cb ));
		// With a stored total of 0, the row shows the count string formatted with 0 and the button
		// sits at half opacity and ignores taps. Any other value, 5 for instance, restores full
		// opacity and enables the button.
		if (cb == 0){
			AlphaUtils.setAlpha(clearAllButton,0.5f);
			clearAllButton.setEnabled(false);
		}
		else {
			AlphaUtils.setAlpha(clearAllButton,1f);
			clearAllButton.setEnabled(true);
		}
	}

	@Override
	public void onLeave() {
		
	}

	@Override
	public void onClick(View view) {
		// Only the clear button is registered for clicks on this page; the switches report through
		// onStateChanged instead.
		if (view == clearAllButton){
			showClearConfirmDialog();
		}
		
	}
}
