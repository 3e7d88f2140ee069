/*
 * Supplies a fixed two-row list. Position 0 is a label with a ToggleSwitch that reads and writes a
 * Wi-Fi auto-download setting in MidPageSettings. Position 1 is a pressable row with a label and
 * an arrow, and clicking it opens the reader view's plugin panel. getItemViewType maps positions
 * to view types 1 and 2, and createViewHolder builds each row's whole view from that type, so
 * binding does nothing. All rows share one fixed height, and getTotalHeight reports the list's
 * full height from it.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ItemCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

public class FeedbackEntryAdapter extends ScrollAdapter {

	/**
	 * Converted to pixels once, when the class loads; every row height and the total height use
	 * this value.
	 */
	static final int itemHeight = ViewUtils.dpToPx(48);
	/**
	 * Target of the click on position 1; it must be set before that row is clicked, since
	 * onItemClick calls it with no null check.
	 */
	FileReaderView readerView;

	public int getTotalHeight() {
		// Two rows at the fixed height, e.g. 48 dp each gives 96 dp; this must stay in step with
		// getItemCount.
		return itemHeight * 2;
	}

	@Override
	public int getItemHeight(int position) {
		return itemHeight;
	}

	@Override
	public ItemCallback createViewHolder(ViewGroup parent, int type) {
		ItemCallback cb = new ItemCallback();
		// Every created row is marked clickable, including the switch row, whose click does
		// nothing.
		cb.clickable = true;
		// Stays null for any type other than 1 or 2, so the returned callback then has no target
		// view.
		ViewGroup itemView = null;
		final Context context = parent.getContext();

		switch (type) {
		case 1:
			LinearLayout linearLayout = new LinearLayout(context);
			itemView = linearLayout;
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Orientation 1 is LinearLayout.VERTICAL, which stacks the single switch row at the
			// top of the item.
			linearLayout.setOrientation(1);


			LinearLayout switchRow = new LinearLayout(context);
			LinearLayout.LayoutParams switchRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
			switchRow.setOrientation(LinearLayout.HORIZONTAL);
			switchRow.setBackgroundColor(Color.WHITE);
			linearLayout.addView(switchRow, switchRowParams);

			TextView textView = new TextView(context);
			// Weight 1 lets the label take all the width the switch leaves, which pushes the
			// switch to the right edge.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			textParams.gravity = Gravity.CENTER_VERTICAL;
			textView.setTextColor(Color.parseColor("#ff333333"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16));
			textView.setText("Wi-Fi下自动下载升级安装包");

			// Both sides get 24 dp of padding; the left value is converted with the context, the
			// right one without it.
			textView.setPadding(ViewUtils.dpToPx(24, context), 0, ViewUtils.dpToPx(24), 0);
			switchRow.addView(textView, textParams);

			ToggleSwitch toggleSwitch = new ToggleSwitch(context);
			LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			switchParams.gravity = Gravity.CENTER_VERTICAL;
			switchParams.rightMargin = ViewUtils.dpToPx(24);
			toggleSwitch.setLayoutParams(switchParams);
			switchRow.addView(toggleSwitch);
			toggleSwitch.setId(0);

			// The listener is attached before the initial setChecked below, so if setChecked
			// notifies listeners it writes back the value just read.
			toggleSwitch.setOnStateChangeListener(new ToggleSwitch.OnStateChangeListener() {
				@Override
				public void onStateChanged(View view, boolean checked) {
					MidPageSettings.setUpdateQbWifiControlFileReaderStatus(context, checked);
				}
			});

			// The switch shows the stored setting only as of view creation, since bindViewHolder
			// never refreshes it.
			toggleSwitch.setChecked(MidPageSettings.getUpdateQbWifiControlFileReaderStatus(context));

			break;

		case 2:
			QBFrameLayout frameLayout = new QBFrameLayout(context);
			itemView = frameLayout;
			// The normal state is white and the other two states use a light gray, which gives the
			// row touch feedback.
			frameLayout.setBackgroundDrawable(ViewUtils.createStateDrawable(Color.parseColor("#ffffff"), Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
			EllipsizeTextView tv = new EllipsizeTextView(context);
			tv.setText("我要反馈");
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.parseColor("#ff333333"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16, context));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
			params.leftMargin = ViewUtils.dpToPx(24, context);
			frameLayout.addView(tv, params);

			// A right-aligned text with empty content, placed 16+15 dp from the right edge so it
			// sits left of the arrow, which is 16 dp from the right.
			tv = new EllipsizeTextView(context);
			tv.setText("");
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.parseColor("#ff777777"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(12, context));
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = ViewUtils.dpToPx(16 + 15, context);
			params.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			frameLayout.addView(tv, params);

			SkinImageView skinImageView = new SkinImageView(context);
			skinImageView.setScaleType(ImageView.ScaleType.CENTER);
			skinImageView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_arrow_icon"));
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = ViewUtils.dpToPx(16, context);
			params.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			frameLayout.addView(skinImageView, params);
			break;

		}
		cb.targetView = itemView;
		return cb;
	}

	public void onItemViewCreated(View view, int position, ItemCallback holder) {
	}

	/**
	 * Empty because createViewHolder builds each row's final content up front.
	 */
	@Override
	public void bindViewHolder(ItemCallback holder, int position, int viewType) {

	}

	public void onItemCheckChanged(View view, int position,
			boolean checked) {
	}

	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	@Override
	public int getItemCount() {
		return 2;
	}

	public int getItemKey(int position) {
		// Every position returns the same key.
		return 2147483543;
	}

	@Override
	public void onItemClick(int position) {

		// Position 0 does nothing on click; its setting changes only through the switch listener.
		switch (position) {
		case 0:
			break;
		case 1:
			readerView.showPluginPanel();
			break;
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Any position other than 0 or 1 falls back to type 2.
		int type = 2;
		switch (position) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		}

		return type;

	}

	protected FeedbackEntryAdapter() {
		// The base adapter is constructed with null.
		super(null);
	}

}
