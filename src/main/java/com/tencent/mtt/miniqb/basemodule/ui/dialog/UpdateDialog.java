/*
 * Builds a modal update dialog with a title, a message, an optional image and tip, and a progress
 * button that follows a download reported by the download bridge's StringResUtil singleton. The
 * constructor sizes the window, builds the views, seeds the progress from the bridge's current
 * state and creates a download listener. show registers that listener, and dismiss unregisters it
 * and reports "closeDialog" to a JavaScript callback in the launcher's web view. Download
 * callbacks post to the main looper, where they switch the button into its progress style, advance
 * it, and dismiss the dialog on completion or failure.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.ScreenUtil;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;
import android.widget.ImageView;
import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog
  extends BaseDialog
{
  private final String dialogBgRes = "x5_midpage_block_dlg_bg";
  private final String closeNormalRes = "x5_midpage_close_normal";
  private final String closePressRes = "x5_midpage_close_press";
  private final String shapeRes = "shape_downloadqb_dialog";
  /**
   * White rounded shape used as the root layout's background; it is filled in by initViews.
   */
  GradientDrawable background = new GradientDrawable();
  private FrameLayout imageContainer;
  private ImageView imageView;
  private ImageView closeView;
  private TextView titleView;
  private TextView messageView;
  private String title;
  private String message;
  private TextView tipView;
  private String tip;
  private String callbackName;
  private String finishText;
  private Paint paint = new Paint();
  /**
   * Lets download callbacks touch views on the main thread, whatever thread they arrive on.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());
  private View.OnClickListener closeListener;
  /**
   * Integer.MIN_VALUE is 0x80000000 as a colour, which is black at half alpha; dispatchDraw uses
   * the same value for the mask.
   */
  public final int maskColor = Integer.MIN_VALUE;
  /**
   * The mask is painted only while this is false, so the default of true leaves the dialog
   * unmasked.
   */
  private boolean drawMask = true;
  /**
   * Dialog window width in pixels, worked out once in the constructor and applied in show.
   */
  private int maxWidth;
  private Context hostContext;
  private Context ownerContext;
  private Bundle statArgs = null;
  private Drawable maskDrawable;
  private boolean hasExitButton = false;
  
  public UpdateDialog(Context hostContext, Context ownerContext)
  {
    super(hostContext);
    this.hostContext = hostContext;
    this.ownerContext = ownerContext;
    Context appContext = this.hostContext.getApplicationContext();
    // Width is 84% of the shorter screen side, so it fits in either orientation; for a 1080x1920
    // screen, 1080 * 0.84 = 907.2 truncates to 907 px.
    this.maxWidth = ((int)(Math.min(ScreenUtil.getScreenWidth(appContext), ScreenUtil.getScreenHeight(appContext)) * 0.84F));
    // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView, which
    // initViews calls.
    requestWindowFeature(1);
    // A transparent window background lets the rounded root background show its corners.
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    // Views must exist before initProgress, because setProgress reads progressButton.
    initViews();
    initProgress();
    initDownloadListener();
  }
  
  /**
   * Builds a javascript: URL that calls the named function with this bound. For example, function
   * "cb" with the JSON object {"ret":"closeDialog"} gives
   * javascript:(cb).call(this,{"ret":"closeDialog"}). String arguments are wrapped in single
   * quotes, and other arguments are appended through their toString.
   */
  private void callJs(String function, Object... args)
  {
    StringBuilder script = new StringBuilder();
    script.append("javascript:").append("(").append(function).append(")").append(".call(this");
    int count = args.length;
    int i = 0;
    while (i < count)
    {
      Object arg = args[i];
      script.append(",");
      if ((arg instanceof String)) {
        script.append("'").append(((String)arg).replaceAll("'", "'")).append("'");
      } else {
        script.append(arg);
      }
      i += 1;
    }
    script.append(")");
    if (MiniQbLauncher.getInstance().getWebManager() != null)
    {
      MiniQbWebView webView;
      // While the mid page shows the home page, the script goes to the home tab, otherwise to the
      // current tab. Nothing runs if the web manager or the chosen view is null.
      if ((MiniQbLauncher.midPageView != null) && (MiniQbLauncher.midPageView.isSearchBarVisible())) {
        webView = MiniQbLauncher.getInstance().getWebManager().getHomeTab();
      } else {
        webView = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
      }
      if (webView != null) {
        webView.loadUrl(script.toString());
      }
    }
  }
  
  public com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextButton exitButton;
  private String loadingText = "升级中...";
  private final String normalButtonRes = "x5_midpage_block_dlg_act_normal";
  private final String pressedButtonRes = "x5_midpage_block_dlg_act_pressed";
  
  /**
   * Seeds progress only when no download is running: a finished download shows 100, and otherwise
   * the bridge's stored progress is used. While a download is running, nothing is set here and the
   * progress callbacks drive the button. setProgress has an effect only when the button is in
   * style 11.
   */
  private void initProgress()
  {
    if (!com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().isDownloading())
    {
      if (com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().isDownloaded())
      {
        setProgress(100);
        return;
      }
      setProgress(com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().getDownloadProgress());
    }
  }
  
  com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadListener = null;
  
  private void initDownloadListener()
  {
    // The listener is only created here. It is registered in show and unregistered in dismiss.
    this.downloadListener = new com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask()
    {
      public void onDownloadFailed(boolean silent, Bundle extras)
      {
        UpdateDialog.this.mainHandler.post(new Runnable()
        {
          public void run()
          {
            UpdateDialog.this.dismiss();
          }
        });
      }
      
      public void onDownloadPause(boolean silent, int progress) {}
      
      public void onDownloadProgress(final boolean silent, final int progress)
      {
        Logger.log('m', 2000, "%s", new Object[] { "onDownloadProgress isSlient: " + silent + ", progress: " + progress });
        UpdateDialog.this.mainHandler.post(new Runnable()
        {
          public void run()
          {
            // Silent downloads and values outside 1..100 are ignored, so a progress of 0 leaves
            // the button unchanged.
            if ((!silent) && (progress > 0) && (progress <= 100))
            {
              // The button is switched to style 11 first, because setProgress does nothing in any
              // other style.
              if (UpdateDialog.this.getProgressState() != 11) {
                UpdateDialog.this.setProgressState(11);
              }
              UpdateDialog.this.setProgress(progress);
              // At 100 the button shows the finish text and the dialog closes, which also fires
              // the closeDialog callback.
              if (progress == 100)
              {
                UpdateDialog.this.progressButton.setText(UpdateDialog.this.finishText);
                UpdateDialog.this.dismiss();
              }
            }
          }
        });
      }
      
      public void onDownloadResume(boolean silent, int progress) {}
      
      public void onDownloadStart(final boolean silent)
      {
        Logger.log('m', 2000, "%s", new Object[] { "onDownloadStart isSlient: " + silent });
        // Like the other callbacks, this posts to the main looper before touching views.
        UpdateDialog.this.mainHandler.post(new Runnable()
        {
          public void run()
          {
            UpdateDialog.this.progressButton.setText(UpdateDialog.this.loadingText);
          }
        });
      }
      
      public void onDownloadSucess(boolean silent, String path, Bundle extras)
      {
        UpdateDialog.this.mainHandler.post(new Runnable()
        {
          public void run()
          {
            UpdateDialog.this.setProgress(100);
            UpdateDialog.this.dismiss();
          }
        });
      }
    };
  }
  
  /**
   * Does nothing when no callback name is set. If the JSON cannot be built, the call is silently
   * skipped.
   */
  private void invokeCallback(String ret)
  {
    if (!TextUtils.isEmpty(this.callbackName))
    {
      JSONObject result = new JSONObject();
      try
      {
        result.put("ret", ret);
        callJs(this.callbackName, new Object[] { result });
        return;
      }
      catch (JSONException e) {}
    }
  }
  
  public LinearLayout rootLayout;
  public QBTextButton progressButton;
  public LinearLayout.LayoutParams buttonParams;
  
  private void initViews()
  {
    // A vertical, horizontally centred column. Its dispatchDraw paints the mask over the children
    // after they are drawn, so the mask covers the whole dialog.
    this.rootLayout = new LinearLayout(this.hostContext)
    {
      @Override
      protected void dispatchDraw(Canvas canvas)
      {
        super.dispatchDraw(canvas);
        if (!UpdateDialog.this.drawMask)
        {
          if (UpdateDialog.this.maskDrawable == null) {
            UpdateDialog.this.maskDrawable = new ColorDrawable(Integer.MIN_VALUE);
          }
          // The bounds are reset on every draw so that the mask follows the layout's current size.
          UpdateDialog.this.maskDrawable.setBounds(0, 0, getWidth(), getHeight());
          UpdateDialog.this.maskDrawable.draw(canvas);
        }
      }
    };
    this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    this.rootLayout.setOrientation(1);
    this.rootLayout.setGravity(1);
    this.rootLayout.setWillNotDraw(false);
    setContentView(this.rootLayout);
    this.background.setColor(-1);
    this.background.setCornerRadius(DimenUtils.dpToPx(4.0F));
    this.rootLayout.setBackgroundDrawable(this.background);
    DeviceUtils.dpToPx(296.0F, this.hostContext);
    DeviceUtils.dpToPx(144.0F, this.hostContext);
    int closeSize = DeviceUtils.dpToPx(24.0F, this.hostContext);
    this.imageContainer = new FrameLayout(this.hostContext);
    // Weight 1 with top gravity lets the image area take the height the other rows leave free.
    // setTip later fixes it at 144dp.
    Object params = new LinearLayout.LayoutParams(-1, -1, 1.0F);
    ((LinearLayout.LayoutParams)params).gravity = 48;
    ((LinearLayout.LayoutParams)params).bottomMargin = DeviceUtils.dpToPx(24.0F, this.hostContext);
    this.rootLayout.addView(this.imageContainer, (ViewGroup.LayoutParams)params);
    this.imageView = new ImageView(this.hostContext);
    params = new FrameLayout.LayoutParams(-1, -1);
    this.imageView.setLayoutParams((ViewGroup.LayoutParams)params);
    this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // closeView is still null here, so this call does nothing; the default close listener is
    // attached at the second call below.
    setCloseListener(null);
    this.imageView.setVisibility(8);
    this.imageContainer.addView(this.imageView);
    this.closeView = new ImageView(this.hostContext);
    params = new FrameLayout.LayoutParams(closeSize, closeSize);
    ((FrameLayout.LayoutParams)params).setMargins(0, DeviceUtils.dpToPx(8.0F, this.hostContext), DeviceUtils.dpToPx(8.0F, this.hostContext), 0);
    ((FrameLayout.LayoutParams)params).gravity = 53;
    this.closeView.setLayoutParams((ViewGroup.LayoutParams)params);
    this.closeView.setImageDrawable(createStateDrawable("x5_midpage_close_normal", "x5_midpage_close_press", "x5_midpage_close_press"));
    setCloseListener(null);
    this.imageContainer.addView(this.closeView);
    int padding = DeviceUtils.dpToPx(24.0F, this.hostContext);
    this.titleView = new TextView(this.hostContext);
    params = new LinearLayout.LayoutParams(-1, -2);
    ((LinearLayout.LayoutParams)params).bottomMargin = DeviceUtils.dpToPx(16.0F, this.hostContext);
    this.titleView.setLayoutParams((ViewGroup.LayoutParams)params);
    this.titleView.setPadding(padding, 0, padding, 0);
    this.titleView.setGravity(17);
    this.titleView.setTextSize(0, DeviceUtils.dpToPx(18.0F, this.hostContext));
    this.titleView.setTextColor(-14408668);
    this.titleView.setText(this.title);
    this.titleView.setIncludeFontPadding(false);
    this.titleView.setLineSpacing(DeviceUtils.dpToPx(7.0F, getContext()), 1.0F);
    this.rootLayout.addView(this.titleView);
    this.messageView = new TextView(this.hostContext);
    params = new LinearLayout.LayoutParams(-1, -2);
    this.messageView.setLayoutParams((ViewGroup.LayoutParams)params);
    this.messageView.setPadding(padding, 0, padding, 0);
    this.messageView.setGravity(17);
    this.messageView.setTextSize(0, DeviceUtils.dpToPx(14.0F, this.hostContext));
    this.messageView.setTextColor(-7368817);
    this.messageView.setText(this.message);
    this.messageView.setLineSpacing(DeviceUtils.dpToPx(6.0F, getContext()), 1.0F);
    // The message stays hidden until setMessage receives a non-empty text.
    this.messageView.setVisibility(8);
    this.rootLayout.addView(this.messageView);
    this.progressButton = new QBTextButton(this.hostContext, 7);
    int buttonHeight = DimenUtils.dpToPx(36.0F);
    this.buttonParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(248.0F), buttonHeight);
    this.buttonParams.gravity = 1;
    this.buttonParams.topMargin = DimenUtils.dpToPx(24.0F);
    // This runs inside the constructor, where hasExitButton is still false, so the margin starts
    // at 32dp. setExitButtonVisible changes it afterwards.
    if (this.hasExitButton) {
      this.buttonParams.bottomMargin = DimenUtils.dpToPx(16.0F);
    } else {
      this.buttonParams.bottomMargin = DimenUtils.dpToPx(32.0F);
    }
    this.progressButton.setLayoutParams(this.buttonParams);
    this.progressButton.setTextSize(0, DeviceUtils.dpToPx(14.0F, this.hostContext));
    this.progressButton.setText(this.finishText);
    this.rootLayout.addView(this.progressButton);
    this.exitButton = new QBTextButton(this.hostContext, 8);
    int exitWidth = DimenUtils.dpToPx(248.0F);
    int exitHeight = DimenUtils.dpToPx(42.0F);
    int exitTopMargin = DimenUtils.dpToPx(0.0F);
    int exitBottomMargin = DimenUtils.dpToPx(32.0F);
    params = new LinearLayout.LayoutParams(exitWidth, exitHeight);
    ((LinearLayout.LayoutParams)params).gravity = 1;
    ((LinearLayout.LayoutParams)params).topMargin = exitTopMargin;
    ((LinearLayout.LayoutParams)params).bottomMargin = exitBottomMargin;
    this.exitButton.setLayoutParams((ViewGroup.LayoutParams)params);
    this.exitButton.setTextSize(0, DimenUtils.dpToPx(14.0F));
    this.exitButton.setText("退出");
    this.exitButton.setVisibility(8);
    // Exit closes the dialog and then the launcher's mid page, if one exists.
    this.exitButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        UpdateDialog.this.dismiss();
        if (MiniQbLauncher.midPageView != null) {
          MiniQbLauncher.midPageView.closeWithAnimation("fromNativeCall", true);
        }
      }
    });
    this.rootLayout.addView(this.exitButton);
    this.tipView = new TextView(this.hostContext);
    params = new LinearLayout.LayoutParams(-1, -2);
    ((LinearLayout.LayoutParams)params).bottomMargin = DeviceUtils.dpToPx(16.0F, this.hostContext);
    ((LinearLayout.LayoutParams)params).gravity = 81;
    this.tipView.setLayoutParams((ViewGroup.LayoutParams)params);
    this.tipView.setGravity(17);
    this.tipView.setTextSize(0, DeviceUtils.dpToPx(8.0F, this.hostContext));
    this.tipView.setTextColor(-65536);
    this.tipView.setText(this.tip);
    // The tip stays hidden until setTip receives a non-empty text.
    this.tipView.setVisibility(8);
    this.rootLayout.addView(this.tipView);
  }
  
  /**
   * Has an effect only in button style 11, which the progress callback sets before calling this
   * method. The button's background is replaced on each call and then invalidated so that the new
   * progress is redrawn.
   */
  public void setProgress(int progress)
  {
    if (this.progressButton.getStyle() == 11)
    {
      Logger.log('m', 2000, "%s", new Object[] { "setProgress: " + progress + "this:" + this });
      this.progressButton.setProgress(progress);
      this.progressButton.getBackground();
      this.progressButton.setBackgroundDrawable(new ColorDrawable(-1));
      this.progressButton.setBackgroundDrawable(ResourceUtil.getDrawable("uifw_hollow_blue_button_bg"));
      this.progressButton.invalidate();
    }
  }
  
  /**
   * A null drawable is ignored. Otherwise the image becomes visible, since initViews starts it as
   * GONE.
   */
  public void setImage(Drawable drawable)
  {
    if (drawable != null)
    {
      this.imageView.setImageDrawable(drawable);
      if (this.imageView.getVisibility() != 0) {
        this.imageView.setVisibility(0);
      }
    }
  }
  
  public void setStatArgs(Bundle args)
  {
    this.statArgs = args;
  }
  
  /**
   * A non-null listener replaces the default and drops the cached default instance. A null
   * argument installs a default that dismisses the dialog and, when stat args are set, reports
   * "AWTQB117_" followed by the function id. The default is created once and reused.
   */
  public void setCloseListener(View.OnClickListener listener)
  {
    if (this.closeView != null)
    {
      if (listener != null)
      {
        this.closeView.setOnClickListener(listener);
        this.closeListener = null;
      }
      else
      {
        if (this.closeListener == null) {
          this.closeListener = new View.OnClickListener()
          {
            public void onClick(View view)
            {
              UpdateDialog.this.dismiss();
              if (UpdateDialog.this.statArgs != null)
              {
                String functionId = UpdateDialog.this.statArgs.getString("param_key_functionid");
                StatReporter.getInstance().reportEvent("AWTQB117_" + functionId);
              }
            }
          };
        }
        this.closeView.setOnClickListener(this.closeListener);
      }
    }
  }
  
  /**
   * Empty or null tips are ignored. When the image is showing, its container is pinned to 144dp,
   * so the weighted image no longer stretches once the tip row is added.
   */
  public void setTip(String tip)
  {
    if (!TextUtils.isEmpty(tip))
    {
      this.tip = tip;
      this.tipView.setText(this.tip);
      if (this.tipView.getVisibility() != 0) {
        this.tipView.setVisibility(0);
      }
      if (this.imageView.getVisibility() != 8)
      {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.imageContainer.getLayoutParams();
        layoutParams.height = DeviceUtils.dpToPx(144.0F, this.hostContext);
        this.imageContainer.setLayoutParams(layoutParams);
      }
    }
  }
  
  /**
   * An empty title hides the title view. A later non-empty title sets the text and gravity but
   * leaves visibility as it is.
   */
  public void setTitle(String title, int gravity)
  {
    if (!TextUtils.isEmpty(title))
    {
      this.title = title;
      this.titleView.setText(this.title);
      this.titleView.setGravity(gravity);
      return;
    }
    this.title = title;
    this.titleView.setVisibility(8);
  }
  
  /**
   * Records the flag, moves the progress button's bottom margin to 16dp to make room, and makes
   * the exit button visible.
   */
  public void setExitButtonVisible(boolean visible)
  {
    this.hasExitButton = visible;
    this.buttonParams.bottomMargin = DimenUtils.dpToPx(16.0F);
    this.exitButton.setVisibility(0);
  }
  
  /**
   * Returns 1 when the button does not exist yet; otherwise returns the button's current style.
   */
  public int getProgressState()
  {
    if (this.progressButton == null) {
      return 1;
    }
    return this.progressButton.getStyle();
  }
  
  public void setProgressState(int state)
  {
    if (this.progressButton != null) {
      this.progressButton.setStyle(state);
    }
  }
  
  public void setButtonListener(View.OnClickListener listener)
  {
    if (this.progressButton != null) {
      this.progressButton.setOnClickListener(listener);
    }
  }
  
  public void setFinishText(String text)
  {
    this.finishText = text;
    this.progressButton.setText(this.finishText);
  }
  
  /**
   * An empty or null message hides the message row and leaves the stored message unchanged.
   */
  public void setMessage(String message, int gravity)
  {
    if (TextUtils.isEmpty(message))
    {
      setMessageVisible(false);
      return;
    }
    this.message = message;
    this.messageView.setText(this.message);
    this.messageView.setGravity(gravity);
    setMessageVisible(true);
  }
  
  public void setMessageVisible(boolean visible)
  {
    if (visible)
    {
      this.messageView.setVisibility(0);
      return;
    }
    this.messageView.setVisibility(8);
  }
  
  public void setCallbackName(String name)
  {
    this.callbackName = name;
  }
  
  public void setDrawMask(boolean drawMask)
  {
    this.drawMask = drawMask;
  }
  
  /**
   * The window is dismissed and the listener unregistered only when the host context and the
   * dialog's context share one application context. Errors from the platform dismiss are
   * swallowed. In every case the listener reference is cleared and the JavaScript callback
   * receives "closeDialog", so the callback can fire more than once if dismiss is called
   * repeatedly.
   */
  @Override
  public void dismiss()
  {
    if ((this.hostContext != null) && (getContext() != null) && (this.hostContext.getApplicationContext() == getContext().getApplicationContext()))
    {
      if (this.downloadListener != null) {
        com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().unregisterDownloadListener(this.downloadListener);
      }
      try
      {
        super.dismiss();
      }
      catch (Throwable ignored) {}
    }
    this.downloadListener = null;
    invokeCallback("closeDialog");
  }
  
  @Override
  public void onBackPressed()
  {
    // Back closes the dialog even though it is not cancelable, then reports "AWTQB118_" followed
    // by the function id when stat args are set.
    dismiss();
    if (this.statArgs != null)
    {
      String str = this.statArgs.getString("param_key_functionid");
      StatReporter.getInstance().reportEvent("AWTQB118_" + str);
    }
  }
  
  @Override
  public void show()
  {
    Window window = getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    // Height -2 is WRAP_CONTENT, so the window is as tall as its content, at the fixed width.
    attributes.width = this.maxWidth;
    attributes.height = -2;
    window.setAttributes(attributes);
    // When the title or message is empty, the progress button grows from 36dp to 42dp. This must
    // happen before super.show() so that the first layout uses the new height.
    if (((TextUtils.isEmpty(this.title)) || (TextUtils.isEmpty(this.message)) || (this.imageView == null)) && (this.buttonParams != null)) {
      this.buttonParams.height = DimenUtils.dpToPx(42.0F);
    }
    try
    {
      super.show();
    }
    catch (Throwable ignored) {}
    // The listener is registered after the window is shown, even if the show call failed.
    com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil.getInstance().registerDownloadListener(this.downloadListener);
  }

  /**
   * Normal, pressed and disabled images by name in one state drawable.
   */
  private static android.graphics.drawable.StateListDrawable createStateDrawable(String normal, String pressed, String disabled)
  {
    android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
    // StateListDrawable uses the first state set that matches. Pressed is therefore checked before
    // disabled, and the empty set, which matches every state, must come last as the normal image.
    drawable.addState(new int[] { android.R.attr.state_pressed }, ResourceUtil.getDrawable(pressed));
    drawable.addState(new int[] { -android.R.attr.state_enabled }, ResourceUtil.getDrawable(disabled));
    drawable.addState(new int[0], ResourceUtil.getDrawable(normal));
    return drawable;
  }
}
