package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * Title bar with a centred title, an exit icon on the left and a thin divider, which can slide
 * vertically using an offset.
 */
class ReaderTitleBar extends LinearLayout
{
   protected int backgroundColor = -1;
   private ImageView exitIcon;
   /**
    * Holds the status bar height, which is used as the extra slide distance in setShown.
    */
   private int screenWidth = DeviceUtils.getStatusBarHeight();
   private TextView titleText;
   protected int hiddenOffset;
   protected int currentOffset;
   protected TranslateAnimation slideAnimation = null;

   public ReaderTitleBar(Context paramContext, int paramInt)
   {
     super(paramContext);
     // The bar starts at its hidden offset.
     hiddenOffset = paramInt;
     currentOffset = hiddenOffset;
     backgroundColor = ThemeColors.topBarColor;
   }

   public int getBarHeight()
   {
     return getHeight();
   }

   @SuppressLint("NewApi")
   public void buildLayout(int paramInt)
   {
     setLayoutParams(new LinearLayout.LayoutParams(-1,paramInt));


     setBackgroundColor(backgroundColor);
     
     // setAlpha is only available from API 11, so older devices keep the bar opaque.
     if (Build.VERSION.SDK_INT >= 11)
       setAlpha(0.94F);
     setOrientation(LinearLayout.VERTICAL);

     FrameLayout localFrameLayout1 = new FrameLayout(getContext());
     // The content height is reduced by the 0.33dp divider, so content plus divider equals the
     // requested height.
     LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1,paramInt-ViewUtils.dpToPx(0.33F));

     localLayoutParams1.gravity = Gravity.CENTER;
      addView(localFrameLayout1, localLayoutParams1);

     titleText = new TextView(getContext());
     // Gravity 1 is CENTER_HORIZONTAL; the title is capped at 130dp wide and ellipsized at the
     // end.
     FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(ViewUtils.dpToPx(130.0F), -1, 1);
     titleText.setLayoutParams(localLayoutParams2);
     titleText.setGravity(Gravity.CENTER);
     titleText.setTextSize(0, ViewUtils.dpToPx(20.0F));
     titleText.setTextColor(-14408668);
     titleText.setSingleLine();
     titleText.setEllipsize(TextUtils.TruncateAt.END);
     localFrameLayout1.addView(titleText);

     exitIcon = new ImageView(getContext());
     exitIcon.setScaleType(ImageView.ScaleType.CENTER);
     exitIcon.setImageDrawable(ViewUtils.createStateDrawable("x5_midpage_filereader_exit_normal", "x5_midpage_filereader_exit_press", "x5_midpage_filereader_exit_press"));

     FrameLayout.LayoutParams localLayoutParams3 = new FrameLayout.LayoutParams(ViewUtils.dpToPx(48.0F), -1);
     localLayoutParams3.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
     exitIcon.setLayoutParams(localLayoutParams3);
     localFrameLayout1.addView(exitIcon);


     // thin divider line at the bottom of the bar
     LinearLayout localLinearLayout = new LinearLayout(getContext());
     LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(0.33F));
     localLinearLayout.setBackgroundColor(-3355444);
     addView(localLinearLayout, localLayoutParams4);
   }

   public void reset()
   {
   }

   public void setActionListener(boolean paramBoolean, OnClickListener paramOnClickListener)
   {
   }

   public void setExitListener(OnClickListener paramOnClickListener)
   {
     exitIcon.setOnClickListener(paramOnClickListener);
   }

   public void setTitle(String paramString)
   {
     titleText.setText(paramString);
   }

   public void setShown(boolean shown, boolean force)
   {
     
      // Visibility 0 is VISIBLE and 4 is INVISIBLE; the call returns without any change for these
      // two combinations.
      if ((!shown) && (getVisibility() == 0) || (shown) && (getVisibility() == 4)){
       return;
      }

     // currentOffset is updated before the animation values are computed, and those values depend
     // on it.
     currentOffset = shown ? 0: hiddenOffset;
     if (force)
     {
       float f1 = 0.0F;
       float f2 = 0.0F;
       if (shown)
       {
         f1 = 0.0F;
         // When shown, currentOffset is 0, so the end is -(screenWidth + hiddenOffset); for
         // example, status bar 60 and hiddenOffset 100 give -160.
         f2 = -screenWidth + (currentOffset - hiddenOffset);
       }
       else
       {
         // When hiding, currentOffset equals hiddenOffset, so the slide starts at -screenWidth.
         f1 = -screenWidth + (currentOffset - hiddenOffset);
         f2 = 0.0F;
       }

       slideAnimation = new TranslateAnimation(0.0F, 0.0F, f1, f2);
       slideAnimation.setDuration(200L);
       slideAnimation.setAnimationListener(new Animation.AnimationListener()
       {
         @Override
         public void onAnimationEnd(Animation paramAnimation)
         {
           // Visibility is only applied when the animation ends, so the bar stays drawn during the
           // slide.
           if (!shown)
           {
             setVisibility(0);
           }
           else
           {
             setVisibility(4);
           }
           slideAnimation = null;
         }
  
         @Override
         public void onAnimationRepeat(Animation paramAnimation)
         {
         }
  
         @Override
         public void onAnimationStart(Animation paramAnimation)
         {
         }
         
       });
       startAnimation(slideAnimation);
     }
     else
     {
       if (!shown){
         setVisibility(0);
       }
       else{
         setVisibility(4);
       }
     }
   }

   public int getBarWidth()
   {
     return getWidth();
   }

   /**
    * The bottom edge of the bar on screen; the more-menu opens below it.
    */
   public int getMenuBottom()
   {
     int[] location = new int[2];
     getLocationOnScreen(location);
     return location[1] + getHeight();
   }

   /**
    * The right edge of the bar on screen, where the more button ends.
    */
   public int getMenuRight()
   {
     int[] location = new int[2];
     getLocationOnScreen(location);
     return location[0] + getWidth();
   }

   public void setOffset(int offset)
   {
     // Negative offsets are clamped to 0; the translation is offset - hiddenOffset, so offset 100
     // with hiddenOffset 100 gives a translation of 0.
     if (offset < 0)
       offset = 0;
     currentOffset = offset;
     setTranslationY(offset - hiddenOffset);

     // Cancels any running slide so it does not override the manually set offset.
     if(slideAnimation != null){
       slideAnimation.cancel();
     }
       
   }
}
