/*
 * Builds the reader's top bar as a vertical LinearLayout: a TitleBarLayout holding the back
 * button, the title plus logo text and the more button, followed by a divider. buildLayout runs
 * initViews, which sizes the three sections from dimension resources and the screen width, creates
 * the views, and calls applyStyle before the title row is added. The setters act on views made
 * there, so buildLayout must run before any of them. context is used while building views and is
 * cleared by reset.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBarLayout;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * Top bar for the file reader: a title row of three sections (back, title plus logo text, more)
 * above a 2px divider, colored per ThemeColors.style.
 */
public class ReaderTopBar extends ReaderTitleBar{
	/**
	 * Id set on the more button in initViews; it is static and non-final, so every bar shares one
	 * value.
	 */
	public static int moreButtonId = 1001;
	
	SkinImageView	backButton;
	SkinImageView	moreButton;
	EllipsizeTextView titleView;
	SkinnableView divider;
	
	private TitleBarLayout	titleBar;

	private int buttonWidth;
	private int titleWidth;
	
	private int margin;
	
	int screenFlag = DeviceUtils.getScreenFlag();
	
	Context context = null;

	@Override
	public int getBarHeight() {
		// Uses laid-out heights, so it returns 0 before the first layout pass.
		return titleBar.getHeight() + divider.getHeight();
	}

	public ReaderTopBar(Context context, int style) {
		super(context, style);
		this.context = context;
	}

	@Override
	public void buildLayout(int style) {
		// The style argument is ignored; styling comes from ThemeColors.style in
		// applyStyle().
		initViews();
	}

	@Override
	public void setExitListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setMoreVisible(Boolean visible) {
		// INVISIBLE rather than GONE keeps the right section's space, so the title does not shift;
		// enabled and clickable follow the same flag.
		if(visible)
			moreButton.setVisibility(View.VISIBLE);
		else
			moreButton.setVisibility(View.INVISIBLE);
		moreButton.setEnabled(visible);
		moreButton.setClickable(visible);
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setActionListener(boolean visible, OnClickListener listener) {
		// Visibility is left as it is; only clickability and the enabled state follow visible.
		moreButton.setOnClickListener(listener);
		moreButton.setClickable(visible);
		moreButton.setEnabled(visible);
	}

	@Override
	public int getBarWidth() {
		return titleBar.getWidth();
	}

	@Override
	public void reset() {
		// Only the context reference is dropped; views already built keep their own context.
		context = null;
	}
	
	protected void initViews() {
		
		buttonWidth = ResourceUtil.getDimenPixelSize("func_btn_click_width_title_wechat");
		// The title section takes the screen width left after both buttons, e.g. a 1080px screen
		// with 120px buttons gives 840px.
		titleWidth = DeviceUtils.getScreenWidth(context) - buttonWidth*2;
		margin = ResourceUtil.getDimenPixelSize("dp_16");
		
		// Here and below -1 is MATCH_PARENT and -2 WRAP_CONTENT; the bar's own height starts at
		// the inherited hiddenOffset.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, hiddenOffset);
		setLayoutParams(p);
		setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBarLayout(context);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		
		// left: back button, middle: title and logo text, right: more button
		QBLinearLayout leftLayout = new QBLinearLayout(context);
		leftLayout.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, -1));
		
		QBLinearLayout midLayout = new QBLinearLayout(context);
		midLayout.setLayoutParams(new LinearLayout.LayoutParams(titleWidth, -1));
		
		QBLinearLayout rightLayout = new QBLinearLayout(context);
		rightLayout.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, -1));
		
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		midLayout.setOrientation(LinearLayout.VERTICAL);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		titleBar.addChildToSlot(leftLayout, 1);
		titleBar.addChildToSlot(midLayout, 2);
		titleBar.addChildToSlot(rightLayout, 4);
		
		backButton = new SkinImageView(context);
		p = new LinearLayout.LayoutParams(buttonWidth, -1);
		p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		leftLayout.addView(backButton, p);
		
		titleView = new EllipsizeTextView(context);
		titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		titleView.setPadding(0, 0, 0, 0);
		
		LinearLayout.LayoutParams txtPrams = new LinearLayout.LayoutParams(-1, -2);
		
		txtPrams.topMargin = ViewUtils.dpToPx(4.0f);
		// Sizes are converted from dp and applied in px units, so the title and logo text do not
		// scale with the system font setting.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(18.0f));
		titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setFocusable(false);
		midLayout.addView(titleView, txtPrams);
		
		EllipsizeTextView logoView = new EllipsizeTextView(context);
		logoView.setGravity(Gravity.LEFT | Gravity.TOP);
		logoView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams textPrams1 = new LinearLayout.LayoutParams(-1, -2);
		textPrams1.topMargin = 0;

		logoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(11.0f));
		logoView.setText(com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getString("reader_logo_text"));
		logoView.setSingleLine();
		logoView.setEllipsize(TextUtils.TruncateAt.END);
		logoView.setTextColor(0xff888888);
		logoView.setFocusable(false);
		midLayout.addView(logoView);

		moreButton = new SkinImageView(context);
		p = new LinearLayout.LayoutParams(-1, -1);
		p.gravity = Gravity.RIGHT | Gravity.CENTER;
		p.rightMargin = 0;
		moreButton.setLayoutParams(p);
		moreButton.setId(moreButtonId);
		// moreButton gets p both through setLayoutParams and addView; the params given to addView
		// are the ones kept.
		rightLayout.addView(moreButton, p);
		
		// applyStyle must run after all three views exist, since it dereferences backButton,
		// titleView, moreButton and titleBar.
		applyStyle();
		
		int controllerBarHeight = ResourceUtil.getDimenPixelSize(
				"common_function_window_titlebar_height");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, controllerBarHeight - 2);
		addView(titleBar, lp);
		
        divider = new SkinnableView(getContext());
        divider.setLayoutParams(new ViewGroup.LayoutParams(-1, 2));
        // The divider color follows the same ThemeColors.style check as applyStyle but is set only
        // here, so a later applyStyle call leaves it unchanged.
        if (ThemeColors.style == ThemeColors.Style.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()){
        	divider.setBackgroundColor(0xff555555);
        }else{
            divider.setBackgroundColor(ResourceUtil.getColor("theme_reader_popup_item_line_normal"));
        }
        this.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
	}
	
	public void applyStyle(){
    	// Any style value other than the WeChat one falls to the default exit drawable, tinted
    	// more icon and dark title color.
    	if (ThemeColors.style == ThemeColors.Style.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()){
	        backButton.setIconStyleTinted("reader_topbar_back_wechat", SkinHelper.undefinedValue, "reader_topbar_back_pressed_wechat", 
	        		SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
	        
	        titleView.setTextColor(0xffffffff);
				        
	        moreButton.setIconStyleTinted("reader_topbar_more_wechat", SkinHelper.undefinedValue, "reader_topbar_more_pressed_wechat", 
	        		SkinHelper.undefinedValue, SkinHelper.undefinedValue, 255);
    	}else{
    		backButton.setImageDrawable(ViewUtils.createStateDrawable("x5_midpage_filereader_exit_normal","x5_midpage_filereader_exit_press","x5_midpage_filereader_exit_press"));
    		titleView.setTextColor(0xff242424);
	        moreButton.setIconStyleTinted("reader_topbar_more", "reader_topbar_more_mask", SkinHelper.undefinedValue, "reader_topbar_more_mask_pressed", SkinHelper.undefinedValue, 255);
    	}
        // backgroundColor is inherited; the more button is made visible again on every call,
        // undoing an earlier setMoreVisible(false).
        titleBar.setBackgroundColor(this.backgroundColor);
        setMoreVisible(true);
	}
}
