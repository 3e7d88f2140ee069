/*
 * Builds and shows an anchored popup menu for the reader. showMenu creates a new PopupDialog and
 * fills it one of two ways. In mode 101 it holds a single finish-play entry; otherwise it holds
 * the caller's JSON items, then fixed entries gated by MiniQbConfig switches and by bits in flags.
 * showAt then places and shows it. The popup reference is cleared by both dismiss and the dialog's
 * own dismiss callback, so isShowing and showAt treat a closed menu as absent. Every entry shares
 * one click listener and gets a 25dp icon with 12dp side margins, and the WeChat theme adds
 * "_wechat" to text styles and item keys.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.base.ui.menu2.PopupDialog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.IconTextLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderPopupMenu implements DialogInterface.OnDismissListener
{

	/**
	 * JSON objects with integer "id" and "iconResId" and a string "text"; addItems turns them into
	 * the leading menu entries.
	 */
	JSONArray items = null;
	PopupDialog popup = null;
	Context context = null;

	/**
	 * 101 selects the single finish-play entry; any other value, including the default 100, builds
	 * the full menu.
	 */
	int mode = 100;
	int backgroundColor = 0xffffffff; 
	/**
	 * Every bit is set by default, so hasFlag is true for each positive key until setItems
	 * supplies real flags.
	 */
	int flags = 0xffffffff;
	
	public ReaderPopupMenu(Context context){
		this.context = context;
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
	}
	
	public void showAt(int x, int y){
		// Does nothing until showMenu has built the popup, and again once it has been dismissed.
		if(popup != null){
			popup.setAnchor(new Point(x, y));
			popup.show();
		}
	}
	
	public void showMenu(View.OnClickListener listener)
	{
        // The theme is read once here and decides the dialog variant, the resource suffixes and
        // the text styles for this build.
        boolean wechatStyle = (ThemeColors.style == ThemeColors.Style.MINIQB_FILEREADER_WECHAT_STYLE.ordinal());
		if (wechatStyle) {
			popup = new PopupDialog(context, false, false, 210);
		} else {
			popup = new PopupDialog(context, false, false, 211);
		}
		
		popup.setContentBackground(new ColorDrawable(this.backgroundColor));
		popup.clearDim();
		// Routing dismissal to onDismiss keeps the popup field null once the dialog closes by any
		// path.
		popup.setOnDismissListener(this);

		if( this.mode == 101){
		    String itemKey = "reader_popup_finish_play";
			if ( wechatStyle ) itemKey += "_wechat";
			// 262144 is used only as the item id here; it is not checked against flags.
			IconTextLayout item = popup.addTextMenuItem(262144, itemKey, listener);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
	        lparams.leftMargin = ViewUtils.dpToPx(12);
	        lparams.rightMargin = ViewUtils.dpToPx(12);  
	        item.iconView.setLayoutParams(lparams);

			String textStyle = "frequent_visit_text_normal";
            if (wechatStyle) textStyle += "_wechat";
            item.setTextStyle(
			    textStyle,
			    textStyle,
			    SkinHelper.undefinedValue,
			    255);
			
			item.setText(ResourceUtil.getCharSequence("reader_finish_play"));
		} else {
			// Caller-supplied entries come first, ahead of the fixed entries added below in this
			// order.
			addItems(popup, listener);
		
			if(MiniQbConfig.getInstance(context).isRecentListMenuEnabled()){
				// Needs both the config switch and flag bit 1048576. With flags of 131072 |
				// 1048576, this entry and the third-party entry appear, but the send entry
				// (16777216) does not.
				if(hasFlag(1048576)){

		        	String textStyle = "frequent_visit_text_normal";
		        	String itemKey = "reader_popup_recent";
		            if (wechatStyle) {
		            	textStyle += "_wechat";
		        		itemKey += "_wechat";
		        	} 
		    		//创建item并添加
		    		IconTextLayout item = popup.addTextMenuItem(1048576, itemKey, listener);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
			        lparams.leftMargin = ViewUtils.dpToPx(12);
			        lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
		        	item.setText(ResourceUtil.getString("reader_wx_recent_file_list"));

		        	item.setTextStyle(
		        			    textStyle,
		        			    textStyle,
		        			    SkinHelper.undefinedValue,
		        			    255);
		        }
			}
			if(hasFlag(131072)){
	        	String textStyle = "frequent_visit_text_normal";
	        	String itemKey = "reader_popup_thirdparty";
	            if (wechatStyle) {
	            	textStyle += "_wechat";
	        		itemKey += "_wechat";
	        	} 
				
	        	IconTextLayout item = popup.addTextMenuItem(131072, itemKey, listener);
	        	LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
		        lparams.leftMargin = ViewUtils.dpToPx(12);
		        lparams.rightMargin = ViewUtils.dpToPx(12);  
		        item.iconView.setLayoutParams(lparams);
	        	item.setText(ResourceUtil.getString("reader_wx_open_thirdparty"));

	        	item.setTextStyle(
	        			    textStyle,
	        			    textStyle,
	        			    SkinHelper.undefinedValue,
	        			    255);
			}
			
			// Needs both the send-file config switch and flag bit 16777216.
			if(MiniQbConfig.getInstance(context).isSendFileEnabled()){
				if(hasFlag(16777216)){
					String textStyle = "frequent_visit_text_normal";
		        	String itemKey = "reader_btn_send";
		            if (wechatStyle) {
		            	textStyle += "_wechat";
		        		itemKey += "_wechat";
		        	} 
					
					IconTextLayout item = popup.addTextMenuItem(16777216, itemKey, listener);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
					lparams.leftMargin = ViewUtils.dpToPx(12);
					lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
					item.setText(ResourceUtil.getString("reader_wx_send_file"));
		
		        	item.setTextStyle(
		        			    textStyle,
		        			    textStyle,
		        			    SkinHelper.undefinedValue,
		        			    255);
				}
			}
			if(MiniQbConfig.getInstance(context).isUpgradeMenuEnabled()){
				// The upgrade entry checks no flag bit and is added only while InstalledAppChecker
				// reports the reader app as not installed.
				if (!InstalledAppChecker.getInstance().isReaderAppInstalled())
				{
					String textStyle = "frequent_visit_text_normal";
		        	String itemKey = "reader_popup_upgrade";
		            if (wechatStyle) {
		            	textStyle += "_wechat";
		        		itemKey += "_wechat";
		        	}
					
					IconTextLayout item = popup.addTextMenuItem(983040, itemKey, listener);
					// The red-bubble styling is applied only when its own config switch is also
					// on.
					if(MiniQbConfig.getInstance(context).isUpgradeMenuRedBubbleEnabled()){
						item.applySkinStyle(true, "", ResourceUtil.getDimenPixelOffset("dp_20"), ResourceUtil.getDimenPixelOffset("dp_40"));
					}
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
			        lparams.leftMargin = ViewUtils.dpToPx(12);
			        lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
					item.setText(ResourceUtil.getString("reader_wx_upgrate_to_qb"));
			
		        	item.setTextStyle(
		        			    textStyle,
		        			    textStyle,
		        			    SkinHelper.undefinedValue,
		        			    255);
				}
			}
			
			// Feedback is gated by config alone, with no flag bit.
			if(MiniQbConfig.getInstance(context).isMiniFeedbackEnabled()){
				String textStyle = "frequent_visit_text_normal";
	        	String itemKey = "reader_popup_feedback";
	            if (wechatStyle) {
	            	textStyle += "_wechat";
	        		itemKey += "_wechat";
	        	} 
				
				IconTextLayout item = popup.addTextMenuItem(524288, itemKey, listener);
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
				lparams.leftMargin = ViewUtils.dpToPx(12);
				lparams.rightMargin = ViewUtils.dpToPx(12);  
		        item.iconView.setLayoutParams(lparams);
				item.setText(ResourceUtil.getString("reader_wx_open_feedback"));
		
	        	item.setTextStyle(
	        			    textStyle,
	        			    textStyle,
	        			    SkinHelper.undefinedValue,
	        			    255);
			}
			
        	// These three entries appear only when the static allFeaturesEnabled is true. Each has
        	// its own id and literal text, and all reuse the feedback item key.
        	if(MiniQbConfig.allFeaturesEnabled){
        		{
					String textStyle = "frequent_visit_text_normal";
		        	String itemKey = "reader_popup_feedback";
		            if (wechatStyle) {
		            	textStyle += "_wechat";
		        		itemKey += "_wechat";
		        	} 
					
					IconTextLayout item = popup.addTextMenuItem(2097152, itemKey, listener);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
					lparams.leftMargin = ViewUtils.dpToPx(12);
					lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
					item.setText("删除QB安装包");
			
		        	item.setTextStyle(
		        			    textStyle,
		        			    textStyle,
		        			    SkinHelper.undefinedValue,
		        			    255);
				}

		        {
					String textStyle = "frequent_visit_text_normal";
		        	String itemKey = "reader_popup_feedback";
		            if (wechatStyle) {
		            	textStyle += "_wechat";
		        		itemKey += "_wechat";
		        	} 
					
					IconTextLayout item = popup.addTextMenuItem(4194304, itemKey, listener);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
					lparams.leftMargin = ViewUtils.dpToPx(12);
					lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
					item.setText("模拟xls单击");
			
		        	item.setTextStyle(
		        			    textStyle,
		        			    textStyle,
		        			    SkinHelper.undefinedValue,
		        			    255);
				}

		        {
					String textStyle = "frequent_visit_text_normal";
		        	String itemKey = "reader_popup_feedback";
		            if (wechatStyle) {
		            	textStyle += "_wechat";
		        		itemKey += "_wechat";
		        	} 
					
					IconTextLayout item = popup.addTextMenuItem(8388608, itemKey, listener);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
					lparams.leftMargin = ViewUtils.dpToPx(12);
					lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
					item.setText("模拟xls双击");
			
		        	item.setTextStyle(
		        			    textStyle,
		        			    textStyle,
		        			    SkinHelper.undefinedValue,
		        			    255);
				}
        	}
		}

	}
	
	void addItems(PopupDialog popup, View.OnClickListener listener){
		if(this.items != null){
			for(int i = 0; i < items.length(); i++){
				try {			
					// A missing key, wrong type or failed cast throws to the outer catch, which
					// skips only that entry and continues the loop.
					JSONObject obj = (JSONObject)items.get(i);
					int id = obj.getInt("id");
					int iconResId = obj.getInt("iconResId");
					String text = obj.getString("text");

					Drawable drawable = null;
					try{
						// A bad resource id falls back to the theme's third-party icon instead of
						// dropping the entry.
						drawable = context.getResources().getDrawable(iconResId);
					}catch(Exception e){
						// fall back to the default icon below
					}
					boolean wechatStyle = (ThemeColors.style == ThemeColors.Style.MINIQB_FILEREADER_WECHAT_STYLE.ordinal());
					if( drawable == null ){
						drawable = wechatStyle? ResourceUtil.getDrawable("reader_popup_thirdparty_wechat") :ResourceUtil.getDrawable("reader_popup_thirdparty");
					}
					
					String textStyle = "frequent_visit_text_normal";
		            if (wechatStyle) {
		               	textStyle += "_wechat";
		            } 
					
					IconTextLayout item = popup.addMenuItem(id, drawable, text, listener);
					item.setTextStyle(
							textStyle,
							textStyle,
							SkinHelper.undefinedValue,
							255);
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(25),ViewUtils.dpToPx(25)); 
			        lparams.leftMargin = ViewUtils.dpToPx(12);
			        lparams.rightMargin = ViewUtils.dpToPx(12);  
			        item.iconView.setLayoutParams(lparams);
				} catch (Exception e) {
					// skip malformed entries
				}
				
			}

		}
	}
	
	/**
	 * Only stored here; the menu reflects them at the next showMenu call.
	 */
	public void setItems(JSONArray items, int flags){
		this.items = items;
		this.flags = flags;
		
	}
	
	public boolean isShowing()
	{
		return popup == null ? false : popup.isShowing();
	}
	
	/**
	 * Needs a built popup: before showMenu or after dismissal, popup is null and this throws
	 * NullPointerException.
	 */
	public int getWidth2(){

		return popup.getContentView().getWidth();
	}
	
	boolean hasFlag(int key){
		// True when any bit of key is also set in flags. With the default all-ones flags, every
		// positive key passes.
		return (this.flags & key) > 0;
	}
	
	public void dismiss()
	{
		if (popup != null) {
    			popup.dismiss();
    			// Both this line and onDismiss null the field, so popup ends up null whichever way
    			// the menu closes.
    			popup = null;
		}
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	
	public void release(){
		// After this, showMenu would pass a null context to PopupDialog and MiniQbConfig, so call
		// it only once the menu is no longer used.
		this.context = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.popup = null;
	}
}
