/*
 * Builds a horizontal bar of text buttons for a text selection, all wired to the one click
 * listener passed in at construction. updateMenu turns a mode, the text from setText and the flags
 * from setMenuFlags into an item bitmask. buildItems then rebuilds the buttons from that bitmask,
 * and each button's id is its bit value. setItemEnabled can enable or grey out the item with id
 * 16. animatePress prepares a bitmap the size of the view and runs a two-step scale animation,
 * exposing its state through animating, currentAnim and snapshot.
 */
package com.tencent.mtt.miniqb.base.ui.menu2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;

@SuppressLint("NewApi")
public class SelectionMenuView extends LinearLayout {
	/**
	 * Values for updateMenu's menuType; MODE_NONE and MODE_MULTI share one branch, with MODE_MULTI
	 * adding one extra item.
	 */
	public static final Byte MODE_NONE = 0; 
	public static final Byte MODE_SINGLE = 1;
	public static final Byte MODE_MULTI = 2;
	
	/**
	 * Static, so the drawable is loaded once and shared by every instance.
	 */
	private static Drawable background = null;
	private final int textSize = ResourceUtil.getDimenPixelSize("x5_midpage_popup_menu_item_text_size");
	/**
	 * Buttons keyed by id (1, 2, 4 up to 512); cleared together with the child views in
	 * clearItems.
	 */
	private SparseArray <SelectionMenuItem> itemViews = new SparseArray<SelectionMenuItem>();
	private String text;
	private View.OnClickListener clickListener;
	private Context context;
	private LinearLayout.LayoutParams itemLayoutParams;
	private X5SelectionView menuFrame;
	/**
	 * In updateMenu's non-single branch, bits 0x2, 0x4 and 0x8 turn on the 0x4, 0x80 and 0x100
	 * items.
	 */
	private int menuFlags = 0;

	/**
	 * Set across the press animation and cleared when its second step ends, together with
	 * currentAnim and snapshot.
	 */
	boolean animating;
	Animation currentAnim;
	Bitmap snapshot;
	
	public SelectionMenuView(X5SelectionView menuFrame, Context context, View.OnClickListener listener){
		super(context);
		this.context = context;
		if(SelectionMenuView.background == null){
			SelectionMenuView.background = ResourceUtil.getDrawable("x5_midpage_popup_menu_item_bg_full");
		}
		if(SelectionMenuView.background != null){
			// setBackground exists only from API 16; older systems use the deprecated
			// setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				this.setBackground(SelectionMenuView.background);
			}else{
				this.setBackgroundDrawable(SelectionMenuView.background);
			}
		}else{
			// Fixed ARGB fallback used when the drawable resource can't be loaded.
			this.setBackgroundColor(0xe61e1e1e);
		}
		this.setGravity(Gravity.BOTTOM);
		this.clickListener = listener;
		// Starts with a single item of id 1, so the bar is not empty before updateMenu runs.
		this.addCopyItem(this.clickListener);
	}
	
	/**
	 * All buttons share one LayoutParams object. A repeated index replaces the itemViews entry but
	 * still adds a second view.
	 */
	private void addItem(int index, String title, boolean enabled, View.OnClickListener listener){
		SelectionMenuItem item = new SelectionMenuItem(this.context, index);
		
		{
			item.setBackgroundColor(Color.TRANSPARENT);
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
			item.setText(title);
			item.setClickable(true);
			item.setFocusable(true);
			item.setOnClickListener(listener);
			
			itemViews.put(index, item);
			
			if(this.itemLayoutParams == null){
				this.itemLayoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			this.addView(item, this.itemLayoutParams);
		}
	}
	
	private void addCopyItem(View.OnClickListener clickListener){
		this.addItem(1, "复制", false, clickListener);
	}
	
	private void clearItems(){
		this.removeAllViews();
		this.itemViews.clear();
	}
	
	/**
	 * True only for non-empty text whose every char is at most 0x7f; null or empty text returns
	 * false.
	 */
	private boolean isAsciiText(String text){
		boolean ret = false;
		if(!TextUtils.isEmpty(text)){
			int len = text.length();
			ret = true;
			for(int i = 0; i < len; i++){
				if(text.charAt(i) > 0x7f){
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Grows from 0.9 to 1.025 over 100 ms, then settles to 1.0 over another 100 ms, both pivoting
	 * on the centre of the top edge. The animations are not attached to a view: they are started,
	 * published through currentAnim, and invalidate() requests a redraw.
	 */
	private void playPressAnimation(){
		ScaleAnimation settleAnim = new ScaleAnimation(1.025f, 1.0f, 1.025f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.0f); 
		
		settleAnim.setInterpolator(new DecelerateInterpolator(1));
		settleAnim.setDuration(100);
		settleAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {				
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}				
			@Override
			public void onAnimationEnd(Animation animation) {
				SelectionMenuView.this.animating = false;
				SelectionMenuView.this.currentAnim = null;
				// snapshot is non-null here because the only caller, animatePress, runs this after
				// ensureSnapshot succeeds.
				SelectionMenuView.this.snapshot.recycle();
				SelectionMenuView.this.snapshot = null;
			}
		});
		
		ScaleAnimation growAnim = new ScaleAnimation(0.9f, 1.025f, 0.9f, 1.025f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.0f); 
		
		growAnim.setInterpolator(new DecelerateInterpolator(1));
		growAnim.setDuration(100);
		growAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				SelectionMenuView.this.animating = true;
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}				
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains the second step and swaps it into currentAnim once the first step ends.
				settleAnim.reset();
				settleAnim.start();
				SelectionMenuView.this.currentAnim = settleAnim;
			}
		});
		
		this.animating = true;
		growAnim.reset();
		growAnim.start();
		this.currentAnim = growAnim;
		this.invalidate();
	}

	/**
	 * Reuses an existing live bitmap. Otherwise it needs a laid-out view of positive size, and
	 * returns false if allocation yields null or runs out of memory.
	 */
	private boolean ensureSnapshot(){
		if (this.snapshot == null || this.snapshot.isRecycled()){
			int width = this.getWidth();
			if (width <= 0) return false;
			int height = this.getHeight();
			if (height <= 0) return false;
			try{
				this.snapshot = Bitmap.createBitmap(width, height, 
						Bitmap.Config.ARGB_8888);
				if (this.snapshot == null){
				    return false; 
				}
			}
			catch (OutOfMemoryError e){
				return false;
			}
		}
		return true;
	}
	
	public void animatePress(){
		if (this.ensureSnapshot()){
			this.playPressAnimation();
		}
	}

	public void setMenuFlags(int flags){
		this.menuFlags = flags;
	}
	
	/**
	 * Example: MODE_SINGLE with sentToDesk false gives 0x1|0x8|0x10|0x40 = 0x59. Any other mode
	 * starts from 0x2 plus 0x1, with 0x100 added for ASCII text, so text "abc" with menuFlags 0x2
	 * and MODE_NONE gives 0x107, which means items 1, 2, 4 and 256.
	 */
	public void updateMenu(int menuType, boolean sentToDesk){
		int itemFlags = 0x0000;
		if(menuType == SelectionMenuView.MODE_SINGLE){
			itemFlags |= 0x0001 | 0x0008 | 0x0010;
			if(!sentToDesk) {
				itemFlags |= 0x0040;
			}
		}
		else{
			itemFlags = 0x0002;
			
			itemFlags |= this.isAsciiText(this.text)? 0x0101 :0x0001;
			
			if(menuType == SelectionMenuView.MODE_MULTI){
				itemFlags |= 0x0200;
			}
			if((this.menuFlags & 0x2) == 0x2){
				itemFlags |= 0x0004;
			}
			if((this.menuFlags & 0x4) == 0x4){
				itemFlags |= 0x0080;
			}
			if((this.menuFlags & 0x8) == 0x8){
				itemFlags |= 0x0100;
			}
		}
		this.buildItems(itemFlags);
		// The frame is resized to this view's current width and height after the rebuild.
		if(this.menuFrame != null){
			this.menuFrame.setLayoutParams(new FrameLayout.LayoutParams(this.getWidth(), this.getHeight()));
		}
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	public void setSuppressed(boolean setup){
	}
	
	/**
	 * INVISIBLE keeps the menu's layout space. The paste item follows pasteEnabled.
	 */
	public void setMenuShown(boolean shown, boolean pasteEnabled){
		this.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		this.setItemEnabled(true, pasteEnabled);
	}
	
	/**
	 * Acts only when paste is true, and then only on the item with id 16; disabling also greys its
	 * text.
	 */
	public void setItemEnabled(boolean paste, boolean enable){
		if(paste){
			SelectionMenuItem item = this.itemViews.get(0x0010);
			if(item != null){
				if(enable){
					item.setEnabled(true);
				}
				else{
					item.setEnabled(false);
					item.setTextColor(0xffaaaaaa); //GRAY
				}
			}
		}
	}
	
	/**
	 * Always clears first, then adds items in a fixed order that differs from bit order: 1, 8, 16,
	 * 32, 64, 2, 4, 128, 256, 512. Some items also report a stat event every time they are built.
	 */
	public void buildItems(int flags){
		this.clearItems();
		
		if((flags & 0x0001) > 0){
			this.addItem(1, "复制", false, this.clickListener);
			StatReporter.getInstance().reportEvent("AWTQB108");
		}
		
		if((flags & 0x0008) > 0){
			this.addItem(8, "剪切", false, this.clickListener);
		}
		
		if((flags & 0x0010) > 0){
			this.addItem(16, "粘贴", false, this.clickListener);
		}
		
		if((flags & 0x0020) > 0){
			this.addItem(32, "选择", false, this.clickListener);
		}
		
		if((flags & 0x0040) > 0){
			this.addItem(64, "全选", false, this.clickListener);
		}
		
		if((flags & 0x0002) > 0){
			this.addItem(2, "搜索", false, this.clickListener);
			StatReporter.getInstance().reportEvent("AWTQB110");
		}
		
		if((flags & 0x0004) > 0){
			this.addItem(4, "分享", false, this.clickListener);
			StatReporter.getInstance().reportEvent("AWTQB124");
		}
		
		if((flags & 0x0080) > 0){
			this.addItem(128, "收藏", false, this.clickListener);
			StatReporter.getInstance().reportEvent("AWTQB126");
		}
		
		if((flags & 0x0100) > 0){
			this.addItem(256, "翻译", false, this.clickListener);
			StatReporter.getInstance().reportEvent("AWTQB112");
		}
		
		if((flags & 0x0200) > 0){
			this.addItem(512, "转到", false, this.clickListener);
			StatReporter.getInstance().reportEvent("AWTQB114");
		}

		
	}
}
