/*
 * Builds and drives a reader's top title bar: a vertical LinearLayout holding a frame with a
 * centred, single-line title and a left-aligned exit icon, over a thin divider. buildLayout must
 * run before setTitle or setExitListener, because it creates the views those two methods use. The
 * bar moves in two ways that share currentOffset: setHidden switches visibility, optionally with a
 * 200 ms slide, and setOffset shifts it directly by translation, cancelling any slide in progress.
 * getMenuBottom and getMenuRight report its on-screen edges.
 */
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

class ReaderTitleBar extends LinearLayout
{
   protected int backgroundColor = -1;
   private ImageView exitIcon;
   /**
    * Holds the status bar height, which is used as the extra slide distance in setHidden.
    */
   private int statusBarHeight = DeviceUtils.getStatusBarHeight();
   private TextView titleText;
   /**
    * Full bar height from the constructor; an offset equal to it leaves the bar in its resting
    * place, and an offset of zero moves it up by its whole height.
    */
   protected int hiddenOffset;
   /**
    * Set to 0 or hiddenOffset by setHidden, and to any non-negative value by setOffset.
    */
   protected int currentOffset;
   /**
    * Non-null only while a slide started by setHidden is running; the end listener clears it and
    * setOffset cancels it.
    */
   protected TranslateAnimation slideAnimation = null;

   public ReaderTitleBar(Context context, int height)
   {
     super(context);
     hiddenOffset = height;
     currentOffset = hiddenOffset;
     backgroundColor = ThemeColors.topBarColor;
   }

   public int getBarHeight()
   {
     return getHeight();
   }

   @SuppressLint("NewApi")
   public void buildLayout(int height)
   {
     setLayoutParams(new LinearLayout.LayoutParams(-1,height));


     setBackgroundColor(backgroundColor);
     
     if (Build.VERSION.SDK_INT >= 11)
       setAlpha(0.94F);
     setOrientation(LinearLayout.VERTICAL);

     FrameLayout contentFrame = new FrameLayout(getContext());
     // The frame gets the bar height minus the 0.33 dp divider, so the frame and divider together
     // fill exactly the height passed in.
     LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1,height-ViewUtils.dpToPx(0.33F));

     contentParams.gravity = Gravity.CENTER;
      addView(contentFrame, contentParams);

     titleText = new TextView(getContext());
     // The third argument is the gravity, 1 being Gravity.CENTER_HORIZONTAL, so the 130 dp title
     // sits in the middle of the frame while the exit icon takes the left edge.
     FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(130.0F), -1, 1);
     titleText.setLayoutParams(titleParams);
     titleText.setGravity(Gravity.CENTER);
     // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value returned by dpToPx so
     // the size is not scaled twice.
     titleText.setTextSize(0, ViewUtils.dpToPx(20.0F));
     titleText.setTextColor(-14408668);
     titleText.setSingleLine();
     titleText.setEllipsize(TextUtils.TruncateAt.END);
     contentFrame.addView(titleText);

     exitIcon = new ImageView(getContext());
     exitIcon.setScaleType(ImageView.ScaleType.CENTER);
     exitIcon.setImageDrawable(ViewUtils.createStateDrawable("x5_midpage_filereader_exit_normal", "x5_midpage_filereader_exit_press", "x5_midpage_filereader_exit_press"));

     FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(48.0F), -1);
     exitParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
     exitIcon.setLayoutParams(exitParams);
     contentFrame.addView(exitIcon);


     // thin divider line at the bottom of the bar
     LinearLayout divider = new LinearLayout(getContext());
     LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, ViewUtils.dpToPx(0.33F));
     divider.setBackgroundColor(-3355444);
     addView(divider, dividerParams);
   }

   public void reset()
   {
   }

   public void setActionListener(boolean visible, OnClickListener listener)
   {
   }

   public void setExitListener(OnClickListener listener)
   {
     exitIcon.setOnClickListener(listener);
   }

   public void setTitle(String title)
   {
     titleText.setText(title);
   }

   public void setHidden(boolean hidden, boolean animated)
   {
     
      // Returns early when the bar already has the requested state: VISIBLE (0) when showing,
      // INVISIBLE (4) when hiding. A GONE bar asked to hide still goes through.
      if ((!hidden) && (getVisibility() == 0) || (hidden) && (getVisibility() == 4)){
       return;
      }

     currentOffset = hidden ? 0: hiddenOffset;
     if (animated)
     {
       float fromY = 0.0F;
       float toY = 0.0F;
       if (hidden)
       {
         fromY = 0.0F;
         // When hiding, currentOffset is 0, so the end is -(statusBarHeight + hiddenOffset); for
         // example, status bar 60 and hiddenOffset 100 give -160.
         toY = -statusBarHeight + (currentOffset - hiddenOffset);
       }
       else
       {
         // When showing, currentOffset equals hiddenOffset, so the slide starts at -statusBarHeight.
         fromY = -statusBarHeight + (currentOffset - hiddenOffset);
         toY = 0.0F;
       }

       slideAnimation = new TranslateAnimation(0.0F, 0.0F, fromY, toY);
       slideAnimation.setDuration(200L);
       slideAnimation.setAnimationListener(new Animation.AnimationListener()
       {
         @Override
         public void onAnimationEnd(Animation animation)
         {
           // Visibility changes only when the slide ends, so during a hide the bar stays visible
           // while it moves out.
           if (!hidden)
           {
             setVisibility(VISIBLE);
           }
           else
           {
             setVisibility(INVISIBLE);
           }
           slideAnimation = null;
         }
  
         @Override
         public void onAnimationRepeat(Animation animation)
         {
         }
  
         @Override
         public void onAnimationStart(Animation animation)
         {
         }
         
       });
       startAnimation(slideAnimation);
     }
     else
     {
       // Without animation the visibility switches at once and no slideAnimation is created.
       if (!hidden){
         setVisibility(VISIBLE);
       }
       else{
         setVisibility(INVISIBLE);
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
     // Negative offsets clamp to 0. There is no upper clamp, so a value above hiddenOffset moves
     // the bar below its resting place.
     if (offset < 0)
       offset = 0;
     currentOffset = offset;
     // Example: with hiddenOffset 100, an offset of 40 gives translationY -60, and an offset of
     // 100 gives 0.
     setTranslationY(offset - hiddenOffset);

     // Cancels a running setHidden slide so it does not work against the translation just set.
     if(slideAnimation != null){
       slideAnimation.cancel();
     }
       
   }
}
