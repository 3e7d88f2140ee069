/*
 * Shows a list of icon-and-text rows in a borderless dialog window that can be placed next to a
 * screen point and opened with a short grow-and-fade animation. Rows go through addMenuItem,
 * addTextMenuItem or addItemView into the PopupMenu content view, and an optional ItemFilter
 * accepts or rejects each item id. Call setAnchor before show(). show() then asks computePosition
 * for a window origin and an animation pivot, writes them into the window attributes and starts
 * the animation. Screen size is measured lazily and cached in screenWidth and screenHeight for
 * later calls.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.IconTextLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;

import java.util.HashMap;

public class PopupDialog extends BaseDialog implements DialogInterface.OnDismissListener {
	/**
	 * Decides per item id whether a row is added; a false result drops the row without any notice.
	 */
	public interface ItemFilter {
		public boolean accept(int itemId);
	}
	
	public static void setSuppressed(boolean setup){
	}
	
	/**
	 * Receives every added row; created once in initContent and reused across show() calls.
	 */
	protected PopupMenu contentView;
	protected String backgroundName = "popup_page_bkg";
	protected int textSize = ResourceUtil.getDimenPixelSize("textsize_16");
	protected String colorTheme = "x5_midpage_theme_common_color_a5";
	/**
	 * Count of rows actually added, used as the next row's position in itemIndexMap.
	 */
	private int itemCount = 0;
	/**
	 * Screen point the menu opens from; while null, show() leaves window placement and animation
	 * untouched.
	 */
	private Point anchor;
	private ScaleAnimation scaleAnim;
	private Animation alphaAnim;
	private AnimationSet animSet;
	/**
	 * Insets that clamp the computed window position; all start at zero.
	 */
	private int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;
	private int offsetX = 0, offsetY = 0;
	/**
	 * Maps item id to the position its row was added at; a repeated id keeps the later position.
	 */
	private HashMap<Integer, Integer> itemIndexMap = new HashMap<Integer, Integer>();
	private boolean dismissable = false;
	private boolean animateOnShow = true;
	
	private boolean keepDim = false;
	private boolean showDim = false;
	private ItemFilter itemFilter = null;

	/**
	 * The showDim argument dims the window right away, while keepDim is only stored for show().
	 */
	public PopupDialog(Context context, boolean showDim, boolean keepDim, int textSize){
		super(context);
		
		// Forces the lazy measurement now, so the cached size is ready before initContent builds
		// the content view with the screen height.
		setScreenSize(getScreenWidth(), getScreenHeight());
		
		// Android requires window features to be requested before setContentView, which runs in
		// initContent.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the PopupMenu's own drawable visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
        if(showDim)
            dimBackground();
        this.initContent(textSize);
        this.keepDim = keepDim;
        this.setOnDismissListener(this);
        // Resource id 0 disables the window's own enter and exit animation, so the AnimationSet
        // built in show() is the only animation seen.
        this.getWindow().setWindowAnimations(0);
	}
	
	private void initContent(int size){
		this.contentView = new PopupMenu(getContext(), getScreenHeight(), size);
		this.setContentView(this.contentView);
		this.setCanceledOnTouchOutside(true);
		
		// Passes backgroundName through setTitle to the menu's labels; contentView is already
		// assigned, so the null check in setTitle passes.
		this.setTitle(this.backgroundName);
	}
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private void setScreenSize(int w, int h){
		this.screenWidth = w;
		this.screenHeight = h;
	}
	
	/**
	 * Fills posXY with the window's top-left corner and scaleFactors with pivot fractions (0 =
	 * left or top edge, 1 = right or bottom) for the open animation; does nothing when anchor is
	 * null. Example: screen 1080 wide, anchor x 900, menu 400 wide: 1300 overflows, and 180 of
	 * right-hand room is less than 900, so x = 500 with pivot 1.0.
	 */
	private void computePosition(float[] scaleFactors, int[] posXY){
		int menuWidth, menuHeight;
		
		if (anchor != null){
			int posX = anchor.x;
			int posY = anchor.y;
			
			int screenWidth = PopupDialog.this.getScreenWidth();
			int screenHeight = PopupDialog.this.getScreenHeight();
			
			// The values returned by applyTheme() and snapToBounds() serve as the menu's width and
			// height for all checks below.
			menuWidth = this.contentView.applyTheme();
			menuHeight = this.contentView.snapToBounds();
			
			// open to the left of the anchor only when the menu overflows and the left side has at least as much room
			if (posX + menuWidth <= screenWidth){
				posXY[0] = posX;
				scaleFactors[0] = 0.0f;
			}
			else if (screenWidth - posX > posX){
				posXY[0] = posX;
				scaleFactors[0] = 0.0f;
			}
			else {
				posXY[0] = posX - menuWidth;
				scaleFactors[0] = 1.0f;
			}
			
			if (posXY[0] < this.marginLeft){
				posXY[0] = this.marginLeft;
			}
			
			// A menu that would pass the bottom margin is shifted up, and the pivot moves to where
			// the anchor falls inside it. Example: height 1600, menu 500, anchor y 1300 gives y =
			// 1100 and pivot (1300 - 1100) / 500 = 0.4, clamped to 0..1.
			if (posY + menuHeight < screenHeight - this.marginBottom){
				posXY[1] = posY;
				scaleFactors[1] = 0.0f;
			}
			else {
				posXY[1] = screenHeight - this.marginBottom - menuHeight;
				scaleFactors[1] = (float) (posY  - posXY[1]) / menuHeight;
				if (scaleFactors[1] > 1.0f){
					scaleFactors[1] = 1.0f;
				}
				if (scaleFactors[1] < 0.0f){
					scaleFactors[1] = 0.0f;
				}
			}
			
			// The top margin wins over the bottom fit, so a menu taller than the space still
			// extends past the bottom.
			if (posXY[1] < this.marginTop){
				posXY[1] = this.marginTop;
			}
			
		}
	}
	
	/**
	 * A zero in either dimension triggers a new measurement, so a zero result is measured again on
	 * the next call.
	 */
	private int getScreenWidth(){
		if(screenWidth == 0 || screenHeight == 0) measureScreen();
		return this.screenWidth;
	}
	
	private int getScreenHeight(){
		if(screenWidth == 0 || screenHeight == 0) measureScreen();
		return this.screenHeight;
	}
	
	/**
	 * Orients the raw display size by the current orientation: the longer side is the width in
	 * landscape and the height in portrait.
	 */
	private void measureScreen(){
		this.screenWidth = this.screenHeight = 0;
		int tmpA = ScreenUtil.getScreenWidth(MiniQbLauncher.appContext);
		int tmpB = ScreenUtil.getScreenHeight(MiniQbLauncher.appContext);
		boolean isLandscape = DeviceUtils.isLandscape(MiniQbLauncher.appContext);
		this.screenWidth = isLandscape? Math.max(tmpA, tmpB) : Math.min(tmpA, tmpB);
		// in portrait the toolbar, a 50dp band and the status bar are not usable
		this.screenHeight = isLandscape? Math.min(tmpA, tmpB) : Math.max(tmpA, tmpB)
				- ResourceUtil.getDimenPixelSize("thrdcall_toolbar_min_height")
				- ResourceUtil.getDimenPixelSize("dp_50") - DeviceUtils.getStatusBarHeight();
	}

	/**
	 * Returns null and adds nothing when the icon or text is null or the filter rejects the id.
	 * Otherwise it builds a full-width row of the fixed item height and hands it to addItemView.
	 */
	public IconTextLayout addMenuItem(int itemId, Drawable itemIcon, String itemText, View.OnClickListener clickListener){
		IconTextLayout item = null;
		if(itemIcon != null && itemText != null && (itemFilter == null || itemFilter.accept(itemId))){
			item = new IconTextLayout(getContext());
			item.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimenPixelSize("center_pop_menu_item_height")));
			
			item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			item.setTextSize(textSize);
			item.setTextStyle("theme_popup_item_text_normal", "theme_popup_item_text_normal", SkinHelper.undefinedValue, 80);
			item.setFocusable(true);
			item.setClickable(true);
			item.setId(itemId);
			item.setIconDrawable(itemIcon);
			item.setText(itemText);
			item.setOnClickListener(clickListener);
			
			this.addItemView(item, itemId);
		}
		
		return item;
	}
	
	/**
	 * Like addMenuItem but without null checks; itemText is passed to ResourceUtil.getDrawable as
	 * the icon resource name.
	 */
	public IconTextLayout addTextMenuItem(int itemId, String itemText, View.OnClickListener clickListener){
		IconTextLayout item = null;
		if(itemFilter == null || itemFilter.accept(itemId)){
			item = new IconTextLayout(getContext());
			item.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimenPixelSize("center_pop_menu_item_height")));
			item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			item.setTextSize(textSize);
			item.setTextStyle("theme_popup_item_text_normal", "theme_popup_item_text_normal", SkinHelper.undefinedValue, 80);
			item.setFocusable(true);
			item.setClickable(true);
			item.setId(itemId);
			item.setIconDrawable(ResourceUtil.getDrawable(itemText));
			item.setOnClickListener(clickListener);
			
			this.addItemView(item, itemId);
		}
		
		return item;
	}
	
	/**
	 * Must be set before show() for positioning and animation to apply; the reference is stored as
	 * given.
	 */
	public void setAnchor(Point anchor){
		this.anchor = anchor;
	}
	
	public void setContentBackground(Drawable background){
		if(this.contentView != null){
			this.contentView.setBackgroundDrawable(background);
		}
	}
	
	/**
	 * Rejected ids and calls made before contentView exists leave both the menu and itemCount
	 * unchanged. Accepted rows get a fixed left padding that replaces any padding they had.
	 */
	public void addItemView(QBLinearLayout view, int itemId){
		if(itemFilter != null && !itemFilter.accept(itemId)) return;
		if(this.contentView != null){
			view.setPadding(ResourceUtil.getDimenPixelSize("center_pop_menu_item_new_padding_left"),
					0, 0, 0);
			this.contentView.addItem(view);
			this.itemIndexMap.put(itemId, this.itemCount);
			this.itemCount++;
		}
	}
	
	public void setTitle(String title){
		if(this.contentView != null){
			this.contentView.setLabels(title, SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue);
		}
	}

	/**
	 * Tests the event against the decor view's size in window coordinates; points exactly on an
	 * edge count as inside.
	 */
	public boolean isOutside(MotionEvent event){
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		View contentView = this.getWindow().getDecorView();
		if (x < 0 || y < 0
		    || x > contentView.getWidth()
			|| y > contentView.getHeight()){
			return true;
		}
		
		return false;
	}
	
	public PopupMenu getContentView(){
		return this.contentView;
	}
	
	/**
	 * Dims behind the window at half strength; clearDim sets the amount back to zero and removes
	 * the flag.
	 */
	public void dimBackground(){
		Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void clearDim(){
		Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN && isOutside(event)){
			cancel();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void show(){
		// Content state is reset before measuring, so computePosition works from a fresh menu.
		this.contentView.resetState();

		if(this.animateOnShow && anchor != null){
			// These defaults are overwritten by computePosition, because this branch runs only
			// with a non-null anchor.
			float scaleFactors[] = new float[]{1.0f, 0.0f};
			int posXY[] = new int[]{0, 0};
			this.computePosition(scaleFactors, posXY);
	        
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			// TOP|LEFT gravity makes lp.x and lp.y absolute offsets from the top-left corner.
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.x = posXY[0];
			lp.y = posXY[1];
			lp.height = this.contentView.menuHeight;
			lp.width = this.contentView.menuWidth;
			this.getWindow().setAttributes(lp);
			
			this.animSet = new AnimationSet(true);
			// Scales from 90% to full size around the computed pivot while fading in over 80 ms,
			// so the menu appears to grow out of the anchor corner.
			this.scaleAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, scaleFactors[0], Animation.RELATIVE_TO_SELF, scaleFactors[1]);
			this.alphaAnim = new AlphaAnimation(0.0f, 1.0f); 
			this.animSet.addAnimation(this.scaleAnim);
			this.animSet.addAnimation(this.alphaAnim);
			this.animSet.setDuration(80);
			this.contentView.setAnimation(this.animSet);
		}
		
		if(this.showDim) setSuppressed(this.keepDim);
		super.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
