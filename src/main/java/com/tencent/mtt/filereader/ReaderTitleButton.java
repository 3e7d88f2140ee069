/*
 * Builds one button of the reader title bar from a numeric type. The type picks a skin icon, and
 * seven types also add a text label whose wording applyMaxAlpha chooses. The icon and any label
 * are centred between two weight-1 spacer views. Clicks report action 1 with the panel's mode to
 * the inherited listener, and refreshDayNightMode reports action 2. update and setShown show or
 * hide the button and enable or disable its icon and label together.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinnableView;

public class ReaderTitleButton extends ReaderPopupPanel {
   /**
    * Replaced by a ChmNextButton for one type; for every other type it is a plain SkinImageView.
    */
   SkinImageView actionButton=null;
   /**
    * Created only for the seven label types, so it stays null for icon-only buttons; setShown
    * checks for that.
    */
   EllipsizeTextView titleLabel=null;
   
   public ReaderTitleButton(Context context, int buttonType, boolean position)
   {
     super(context, buttonType);
     String iconName = null;


     // Match-parent on both axes with weight 1, so sibling buttons split the bar width equally.
     // The same object is reused for the spacer views below.
     LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(-1, -1);
     weightedParams.weight = 1.0F;



     setLayoutParams(weightedParams);
     setOrientation(HORIZONTAL);



     actionButton = new SkinImageView(context);
     // Maps the button type to a skin image name; a type not listed here leaves iconName null.
     if (buttonType == 1)
       iconName = "reader_btn_send";
     else if (buttonType == 128)
       iconName = "reader_btn_other";
     else if (buttonType == 64)
       iconName = "reader_btn_sav";
     else if (buttonType == 2)
       iconName = "reader_btn_rotation";
     else if (buttonType == 4)
       iconName = "reader_btn_fitscreen";
     else if (buttonType == 32)
       iconName = "reader_btn_unzip_all";
     else if (buttonType == 256)
       iconName = "reader_btn_qqbrowser";
     else if ((buttonType == 8) || (buttonType == 16384))
     {
       iconName = "reader_btn_display";
     }
     else if (buttonType == 4096)
       iconName = "reader_btn_txt_read";
     else if (buttonType == 8192)
       iconName = "reader_btn_txt_read";
     else if (buttonType == ReaderButtonIds.ACTION_TWELFTH)
       iconName = "reader_chm_back_btn_normal";
     else if (buttonType == ReaderButtonIds.ACTION_THIRTIETH)
     {
       iconName = "reader_chm_next_btn_normal";
       // This type swaps the SkinImageView for a ChmNextButton, so the swap has to happen before
       // setIconStyleTinted below, which configures whichever view actionButton holds at that point.
       actionButton = new ChmNextButton(context);
     }
     else if (buttonType == ReaderButtonIds.ACTION_FORTIETH)
       iconName = "reader_chm_next_btn_normal";
     else if (buttonType == 512)
       iconName = "common_btn_search";
     else if (buttonType == 1024)
       iconName = "reader_btn_pdf_outline";
     else if (buttonType == 2048) {
       iconName = "reader_btn_xls_edit";
     }

     try{
       ResourceUtil.getColor("theme_color_adrbar_btn_normal");
     }
     catch (Exception e){

     }

     // iconName is still null here for a type the chain above does not list, and the call
     // configures whichever view actionButton holds at this point.
     actionButton.setIconStyleTinted(iconName, "theme_color_adrbar_btn_normal", SkinHelper.undefinedValue, 
        "reader_titlebar_button_half_alpha", SkinHelper.undefinedValue, 127);
   
     
     // Icon-only buttons use a square as tall as the common titlebar height.
     int iconSize = ResourceUtil.getDimenPixelSize("common_function_window_titlebar_height");
     LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
     // These types show an icon together with a text label
     if ((buttonType == 8) || (buttonType == 4096) || (buttonType == 8192) || (buttonType == 2048) || (buttonType == 1024)
       || (buttonType == 16384) || (buttonType == 512))
     {
       // Label buttons shrink the icon to 16 dp, with gravity 19 (LEFT | CENTER_VERTICAL) and a 4
       // dp gap before the text.
       iconParams = new LinearLayout.LayoutParams(ResourceUtil.getDimenPixelSize("dp_16"), ResourceUtil.getDimenPixelSize("dp_16"));
       iconParams.gravity = 19;
       iconParams.rightMargin = ResourceUtil.getDimenPixelSize("dp_4");
       actionButton.setLayoutParams(iconParams);
       titleLabel = new EllipsizeTextView(context);
       titleLabel.setTextSize(ResourceUtil.getDimenPixelSize("common_fontsize_t2"));
       titleLabel.setPressedBackgroundRes("reader_titlebar_title", "reader_titlebar_title_half_alpha");
       // Fills in the label text now. applyMaxAlpha reads mode and touches titleLabel only for
       // these same seven values.
       applyMaxAlpha();
       LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
       // 16 is Gravity.CENTER_VERTICAL, which lines the text up with the icon.
       labelParams.gravity = 16;
       titleLabel.setLayoutParams(labelParams);
       // Weight-1 spacers on both sides centre the icon and label as a group.
       addView(new SkinnableView(context), weightedParams);
       addView(actionButton);
       addView(titleLabel);
       addView(new SkinnableView(context), weightedParams);
       // For label buttons the whole panel takes clicks, so taps on the label or the spacers count
       // too.
       setOnClickListener(new OnClickListener()
       {
         @Override
         public void onClick(View view)
         {
           if (ReaderTitleButton.this.listener != null){
             ReaderTitleButton.this.listener.onAction(1, mode);
          }
         }
       }
       );

     }
     else
     {
       addView(new SkinnableView(context), weightedParams);
       addView(actionButton, iconParams);
       addView(new SkinnableView(context), weightedParams);
       // Icon-only buttons take clicks on the icon alone, not on the spacers.
       actionButton.setOnClickListener(new OnClickListener()
       {
         @Override
         public void onClick(View view)
         {
           if (ReaderTitleButton.this.listener != null)
             ReaderTitleButton.this.listener.onAction(1, mode);
         }
       });
     }


   }

   @Override
   public void applyMaxAlpha()
   {
     // There are two sets of wording. When MiniQbLauncher reports a supported version, the open
     // strings are used; otherwise the install string is used if isDownloaded is true and the
     // download string if not. Modes 4096 and 8192 share strings, as do 8 and 16384; any other
     // mode leaves the text unchanged.
     if (MiniQbLauncher.isQbVersionSupported()) {
       if (mode == 8)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser"));
       else if (mode == 4096)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser_txtread"));
       else if (mode == 8192)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser_txtread"));
       else if (mode == 2048)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser_xlsxedit"));
       else if (mode == 1024)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser_pdfindex"));
       else if (mode == 16384)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser"));
       else if (mode == 512)
         titleLabel.setText(StringResUtil.getString("reader_open_qqbrowser_search"));

     }
     else
     {
        boolean downloaded = StringResUtil.getInstance().isDownloaded();
        if (mode == 8)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser") : StringResUtil.getString("reader_download_qqbrowser"));
        else if (mode == 4096)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser_txtread") : StringResUtil.getString("reader_download_qqbrowser_txtread"));
        else if (mode == 8192)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser_txtread") : StringResUtil.getString("reader_download_qqbrowser_txtread"));
        else if (mode == 2048)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser_xlsxedit") : StringResUtil.getString("reader_download_qqbrowser_xlsxedit"));
        else if (mode == 1024)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser_pdfindex") : StringResUtil.getString("reader_download_qqbrowser_pdfindex"));
        else if (mode == 16384)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser") : StringResUtil.getString("reader_download_qqbrowser"));
       else if (mode == 512)
         titleLabel.setText(downloaded ? StringResUtil.getString("reader_install_qqbrowser_search") : StringResUtil.getString("reader_download_qqbrowser_search"));
      }
   }

   @Override
   public void update(int buttonMode, boolean shown)
   {
     // Ignores updates meant for a different mode.
     if (buttonMode == mode)
     {
       setShown(shown);
     }
   }

   @Override
   public void setShown(boolean shown)
   {
     super.setShown(shown);
     // The null checks cover icon-only buttons, where titleLabel is never created.
     if (actionButton != null)
       actionButton.setEnabled(shown);
     if (titleLabel != null)
       titleLabel.setEnabled(shown);
   }
   @Override
   public void refreshTheme()
   {
     super.refreshTheme();
   }
   public void refreshDayNightMode()
   {
     // Does nothing when no listener is set; otherwise reports action 2 with this button's mode.
     if (listener != null)
       listener.onAction(2, mode);
   }
}
