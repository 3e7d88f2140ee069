/*
 * Shows a full-screen upgrade dialog and drives its single action button through open, install and
 * download flows. setup stores texts and pixel margins, builds the view tree, seeds the progress
 * and creates the download callback object; showDialog then shows the window and registers that
 * callback. Every engine call checks useAlternateEngine, picking BusinessEngine when it is set and
 * StringResUtil otherwise, so enableAlternateEngine must run before setup, setBusinessInfo and
 * showDialog. Engine callbacks post their UI work to a main-looper handler. finishDownload ends a
 * session by unregistering the callback and dismissing the dialog.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.CheckboxConfirmDialog;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.Painter;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

/**
 * Implements the toggle listener so that the Wi-Fi switch built in buildView reports its changes
 * to onStateChanged on this view.
 */
public class UpgradeView extends LinearLayout implements ToggleSwitch.OnStateChangeListener {
	/**
	 * Created only in showDialog; the back button and finishDownload dismiss it, so they rely on
	 * showDialog having already run.
	 */
	private com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog dialog;
	private ImageView backButton;
	private TextView titleView;
	private FrameLayout contentLayout;
	private TextView wifiText;
	/**
	 * Created by buildView only when showWifi is true, and null otherwise.
	 */
	public ToggleSwitch toggleSwitch;
	/**
	 * The button and both painters exist only after setup has called buildView; the painters are
	 * stacked over the button in contentLayout and handed to it through setPainters.
	 */
	public QBTextButton actionButton;
	public Painter blueText;
	public Painter grayText;

	/**
	 * Layout inputs copied in by setup and read only by buildView; the margins and iconWidth go
	 * straight into LayoutParams, so they are pixel values.
	 */
	String title, message;
	String[] tips;
	Drawable icon;
	int messageTopMargin, messageBottomMargin, tipTopMargin, buttonTopMargin, buttonBottomMargin, iconWidth, extraHeight;
	boolean showWifi;
	private Context context;
	/**
	 * Bound to the main looper, so engine callbacks touch views on the UI thread whatever thread
	 * the engine calls them from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set true only when the user confirms the mobile-data dialog and cleared on every plain
	 * download click, so retryOrFinish retries only downloads the user confirmed.
	 */
	private boolean downloadRequested = false;
	/**
	 * Built by initDownloadListener during setup and set to null by finishDownload, after which
	 * registerDownloadTask has nothing to register.
	 */
	private com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadTask = null;
	private com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo businessInfo = null;
	private Bundle bundle = null;
	/**
	 * When it is non-null, intent takes priority over finishCallback, and finishCallback over the
	 * downloadTask and businessInfo pair, in every start and install path.
	 */
	private com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback finishCallback = null;
	private Intent intent = null;
	/**
	 * setup swaps buttonText for the open label when isOpenAvailable is true; buttonTextLoading is
	 * shown while the engine reports a download running.
	 */
	String buttonText = "升级", buttonTextLoading ="升级中...";
	/**
	 * setup forces this false unless the device is on Wi-Fi at that moment.
	 */
	boolean autoDownload = false;
	/**
	 * An empty event id means no stat event is reported for that stage.
	 */
	String startStatEvent = "", finishStatEvent = "";

  /**
   * Chooses BusinessEngine when true and StringResUtil when false; set only by
   * enableAlternateEngine, with no way to clear it.
   */
  boolean useAlternateEngine = false;

	public UpgradeView(Context context) {
		super(context);
		this.context = context;
	}


	/**
	 * Returns null when MiniQbLauncher has no web manager; otherwise the position id is the
	 * current page type and the feature and function ids are fixed.
	 */
	public static Bundle buildBundle() {
		Bundle upgradeBundle = null;
		if(MiniQbLauncher.getInstance().getWebManager()!=null) {
			upgradeBundle = new Bundle();
			upgradeBundle.putString("param_key_positionid", Integer.toString(MiniQbLauncher.getInstance().getWebManager().getPageType()));
			upgradeBundle.putString("param_key_featureid", "MiniQB");
			upgradeBundle.putString("param_key_functionid", "0101");
		}
		return upgradeBundle;
	}

	/**
	 * Builds the same three keys from the given values, so callers can report their own position,
	 * feature and function ids.
	 */
	public static Bundle buildBundle(int positionId, String featureId, String functionId) {
		Bundle bundle = new Bundle();
		bundle.putString("param_key_positionid", Integer.toString(positionId));
		bundle.putString("param_key_featureid", featureId);
		bundle.putString("param_key_functionid", functionId);
		return bundle;
	}

    /**
     * Adds a download-channel key on top of the three keys of the overload above.
     */
    public static Bundle buildBundle(int positionId, String featureId, String functionId, String channel) {
        Bundle bundle = new Bundle();
        bundle.putString("param_key_positionid", Integer.toString(positionId));
        bundle.putString("param_key_featureid", featureId);
        bundle.putString("param_key_functionid", functionId);
        bundle.putString("param_key_download_channel", channel);
        return bundle;
    }

	@SuppressWarnings("deprecation")
	private void buildView() {
		setBackgroundColor(Color.parseColor("#fff2f2f2"));
		setOrientation(LinearLayout.VERTICAL);

		// title
		FrameLayout titleLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams titleLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
		addView(titleLayout, titleLps);
		titleLayout.setBackgroundColor(Color.WHITE);
		backButton = new ImageView(getContext());
		// The pressed image is used for two of the three states.
		backButton.setImageDrawable(ViewUtils.createStateDrawable(
			"x5_midpage_update_qb_back_normal",
			"x5_midpage_update_qb_back_pressed",
			"x5_midpage_update_qb_back_pressed"
			));
		backButton.setScaleType(ImageView.ScaleType.CENTER);
		FrameLayout.LayoutParams backLps = new FrameLayout.LayoutParams(ViewUtils.dpToPx(32), LayoutParams.MATCH_PARENT);
		backLps.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		backLps.leftMargin = ViewUtils.dpToPx(16);
		titleLayout.addView(backButton, backLps);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only dismisses the dialog; it does not unregister the download callback the
				// way finishDownload does.
				dialog.dismiss();
			}
		});
		titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextColor(Color.parseColor("#ff242424"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(18));
		FrameLayout.LayoutParams titleTextLps = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextLps.gravity = Gravity.CENTER;
		titleLayout.addView(titleView, titleTextLps);
		
		// center content
		LinearLayout contentPanel = new LinearLayout(getContext());
		LinearLayout.LayoutParams contentLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentPanel.setBackgroundColor(Color.WHITE);
		contentPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		contentPanel.setOrientation(LinearLayout.VERTICAL);
		addView(contentPanel, contentLps);

		// icon
		@SuppressWarnings("deprecation")
		ImageView iconView = new ImageView(getContext());
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		// The icon is set as a background, so it stretches to iconWidth and to the height the
		// layout gives it.
		iconView.setBackgroundDrawable(icon);
		LinearLayout.LayoutParams iconLps = new LinearLayout.LayoutParams(iconWidth, LayoutParams.WRAP_CONTENT);
		iconLps.gravity = Gravity.CENTER_HORIZONTAL;
		contentPanel.addView(iconView, iconLps);
		
		// message text
		TextView messageView = new TextView(getContext());
		messageView.setText(message);
		messageView.setTextColor(Color.parseColor("#ff242424"));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(18));
		LinearLayout.LayoutParams messageLps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageLps.gravity = Gravity.CENTER_HORIZONTAL;
		messageLps.topMargin = messageTopMargin;
		messageLps.bottomMargin = messageBottomMargin;
		// With no message, its bottom margin moves onto the icon, so the space above the tips or
		// button stays the same.
		if (message != null)
			contentPanel.addView(messageView, messageLps);
		else
			iconLps.bottomMargin = messageBottomMargin;
		
		// tips lines
		if (tips != null && tips.length > 0) {
			// Tips are added in order and the loop stops at the first null or empty entry; for
			// tips {"a", "", "b"} only "a" is shown.
			for (int i = 0; i < tips.length; i++) {
				TextView tipView = new TextView(getContext());
				if (TextUtils.isEmpty(tips[i]))
					break;
				tipView.setText(tips[i]);
				tipView.setTextColor(Color.parseColor("#ff8f8f8f"));
				tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(15));
				LinearLayout.LayoutParams tipLps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tipLps.gravity = Gravity.CENTER_HORIZONTAL;
				tipLps.topMargin = tipTopMargin;
				contentPanel.addView(tipView, tipLps);
			}
		}
		
		// update button
		int buttonHeight = ViewUtils.dpToPx(40), 
			buttonTextSize = ViewUtils.dpToPx(16);
		contentLayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams buttonContainerLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		buttonContainerLps.topMargin = buttonTopMargin;
		buttonContainerLps.bottomMargin = buttonBottomMargin;
		buttonContainerLps.leftMargin = ViewUtils.dpToPx(40);
		buttonContainerLps.rightMargin = ViewUtils.dpToPx(40);
		contentPanel.addView(contentLayout, buttonContainerLps);
		// Style 13 is the default; style 11 is used while the engine reports a download running
		// and StringResUtil does not report it finished. The same test picks the loading text
		// below.
		int buttonStyle = 13;
		if (isDownloading() && !StringResUtil.getInstance().isDownloaded()) {
			buttonStyle = 11;
		}
		actionButton = new QBTextButton(getContext(), buttonStyle);
		FrameLayout.LayoutParams buttonLps = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonLps.gravity = Gravity.CENTER_HORIZONTAL;
		actionButton.setLayoutParams(buttonLps);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		if (isDownloading() && !StringResUtil.getInstance().isDownloaded()) {
			actionButton.setText(buttonTextLoading);
		} else {
			actionButton.setText(buttonText);
		}
		contentLayout.addView(actionButton);


		// Overlay painter in theme color b1, hidden at first; onDownloadStart makes it visible.
		blueText = new Painter(context);
		blueText.setLayoutParams(buttonLps);
		blueText.setGravity(Gravity.CENTER);
		blueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		blueText.setTextColor(ResourceUtil.getColor("theme_common_color_b1"));
		if (isDownloading() && !StringResUtil.getInstance().isDownloaded()) {
			blueText.setText(buttonTextLoading);
		} else {
			blueText.setText(buttonText);
		}
		blueText.setVisibility(View.INVISIBLE);
		contentLayout.addView(blueText);

		// Gray overlay painter, visible from the start only when a download is already running; it
		// is added last, so it is drawn above the button and the blue painter.
		grayText = new Painter(context);
		grayText.setLayoutParams(buttonLps);
		grayText.setGravity(Gravity.CENTER);
		grayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		grayText.setText(buttonText);
		grayText.setTextColor(ResourceUtil.getColor("theme_common_color_a5"));
		if (isDownloading() && !StringResUtil.getInstance().isDownloaded()) {
			grayText.setText(buttonTextLoading);
			grayText.setVisibility(View.VISIBLE);
		} else {
			grayText.setVisibility(View.INVISIBLE);
		}

		actionButton.setPainters(grayText, blueText);
		contentLayout.addView(grayText);

		if (showWifi) {
			// wifi switch divider 1
			LinearLayout row = new LinearLayout(getContext());
		    // Two hairline dividers, about a third of a dp, with a 16dp gap between them where the
		    // gray background of this view shows.
		    LinearLayout.LayoutParams rowLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(0.33f));
		    row.setBackgroundColor(0xffd5d5d5);
		    addView(row, rowLps);
		    
			// wifi switch divider 2
			row = new LinearLayout(getContext());
			row.setBackgroundColor(0xffd5d5d5);
		    rowLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(0.33f));
		    rowLps.setMargins(0, ViewUtils.dpToPx(16), 0, 0);
		    addView(row, rowLps);
		    
			// wifi switch item
			row = new LinearLayout(getContext());
		    rowLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
		    row.setOrientation(LinearLayout.HORIZONTAL);
			row.setBackgroundColor(Color.WHITE);
		    addView(row, rowLps);
		    wifiText = new TextView(getContext());
		    // Weight 1 lets the label take the row width left over after the switch, which keeps
		    // the switch on the right edge.
		    rowLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		    rowLps.gravity = Gravity.CENTER_VERTICAL;
        ColorStateList stateList = ViewUtils.createColorStateList(0xff333333,
            0xff4c9afa, 0xff4c9afa, 0x80333333);
			wifiText.setTextColor(stateList);
			wifiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16));
			wifiText.setText("Wi-Fi下自动下载升级安装包");
			wifiText.setPadding(ViewUtils.dpToPx(24, getContext()), 0, ViewUtils.dpToPx(24), 0);
			row.addView(wifiText, rowLps);
		    toggleSwitch = new ToggleSwitch(getContext());
		    rowLps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    rowLps.gravity = Gravity.CENTER_VERTICAL;
		    rowLps.rightMargin = ViewUtils.dpToPx(24);
		    toggleSwitch.setLayoutParams(rowLps);
		    row.addView(toggleSwitch);
		    // The switch takes this view's id, so the view passed to onStateChanged carries the
		    // same id as UpgradeView.
		    toggleSwitch.setId(getId());
		    toggleSwitch.setOnStateChangeListener(this);
		    // The switch starts from the persisted Wi-Fi auto-download setting that onStateChanged
		    // writes.
		    boolean toggleValue = MidPageSettings.getUpdateQbWifiControlStatus(context);
		    toggleSwitch.setChecked(toggleValue);
			// wifi switch divider 3
		    row = new LinearLayout(getContext());
		    rowLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(0.33f));
		    row.setBackgroundColor(0xffd5d5d5);
		    addView(row, rowLps);
		} else {
			// Without the Wi-Fi rows, a white MATCH_PARENT row fills the rest of the screen below
			// the content panel.
			LinearLayout row = new LinearLayout(getContext());
		    LinearLayout.LayoutParams rowLps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		    row.setBackgroundColor(Color.WHITE);
		    addView(row, rowLps);
		}

	}

	/**
	 * Runs only while StringResUtil does not report a finished download. It seeds 100 if the
	 * selected engine reports one, otherwise that engine's current progress; setProgress changes
	 * nothing unless the button already has style 14.
	 */
	private void startInitialState() {
		if(!StringResUtil.getInstance().isDownloaded())
		{
			if (isDownloaded())
				setProgress(100);
			else
				setProgress(getEngineProgress());
		}
	}
	
	/**
	 * Each callback does its stat reporting on the calling thread and posts all view changes to
	 * handler.
	 */
	private void initDownloadListener() {
		downloadTask = new com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask() {

	        public void onDownloadSucess(boolean isFullDownload, String insFullPath, Bundle report) {
	            // The finish event is reported here and also in onDownloadProgress when progress
	            // reaches 100.
	            if (!TextUtils.isEmpty(finishStatEvent))
	                StatReporter.getInstance().reportEvent(finishStatEvent);
        		handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Fills the bar before finishDownload unregisters the callback and
                        // dismisses the dialog.
                        setProgress(100);
                        finishDownload();
                }});
	        }
	         
	        public void onDownloadStart(boolean isFullDownload) {
	            if (!TextUtils.isEmpty(startStatEvent))
	                StatReporter.getInstance().reportEvent(startStatEvent);
	            handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Disables the button and switches all three texts to the loading label;
                        // both painters become visible so the overlay text shows over the
                        // progress.
                        if (actionButton != null)
	                        actionButton.setEnabled(false);
                        actionButton.setText(buttonTextLoading);
                        grayText.setText(buttonTextLoading);
                        grayText.setVisibility(View.VISIBLE);
                        blueText.setText(buttonTextLoading);
                        blueText.setVisibility(View.VISIBLE);
                    }});
	        }
	         
	        public void onDownloadProgress(final boolean isFullDownload, final int progress) {
	        	handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if (!isFullDownload && progress == 0) {
                        }
                        // Only non-full downloads with progress from 1 to 100 update the UI. For
                        // progress 40 the button is switched to style 14 if it is not already,
                        // then set to 40; at 100 the finish event is reported and the session
                        // ends.
                        if (!isFullDownload && progress > 0 && progress <= 100) {
                            // switch the button to its progress style before updating it
                            if (getButtonState()!=14)
                                setButtonProgress(14);
                            setProgress(progress);
                            if (progress == 100) {
                                if (!TextUtils.isEmpty(finishStatEvent))
                                    StatReporter.getInstance().reportEvent(finishStatEvent);
                                finishDownload();
                            }
                        }
                    }});
	            
	        }

	        // A pause enables the button again so the user can restart, and a resume disables it.
	        public void onDownloadPause(boolean isFullDownload, int reason) {
	        	handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if (actionButton != null)
	                        actionButton.setEnabled(true);
	                }
	            });
	        }
	         
	        public void onDownloadResume(boolean isFullDownload, int reason) {
	        	handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if (actionButton != null)
                        actionButton.setEnabled(false);
                    }
                });
	        }
	         
	        public void onDownloadFailed(boolean isFullDownload, Bundle report) {
	        	handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Failures go through retryOrFinish, which may start one more download
                        // instead of closing the dialog.
                        retryOrFinish();
                }});
	        }
		};
	}

    /**
     * The url and downloadTask arguments are not forwarded; the engine gets null in those two
     * slots and the intent instead. The int result comes straight from the engine.
     */
    int startEngine(Context context, String featureId, String functionId, String url,
           com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadTask,
           Intent intent,
           Bundle upgradeBundle) {
      return useAlternateEngine ? BusinessEngine.getInstance().startDownload(context, featureId, functionId,
        null, null, intent, upgradeBundle)
        : StringResUtil.getInstance().startDownload(context, featureId, functionId,
        null, null, intent, upgradeBundle);
  }

  /**
   * Same shape as the intent overload but carries finishCallback. retryOrFinish uses this one and
   * keeps the dialog open only when it returns 1.
   */
  int startEngine(Context context, String featureId, String functionId, String url,
           com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadTask,
           com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback finishCallback,
           Bundle upgradeBundle) {
      return useAlternateEngine ? BusinessEngine.getInstance().startDownload(context, featureId, functionId,
        null, null, finishCallback, upgradeBundle)
        : StringResUtil.getInstance().startDownload(context, featureId, functionId,
        null, null, finishCallback, upgradeBundle);
  }

  /**
   * Only this overload passes the listener and businessInfo on, with an empty url.
   */
  int startEngine(Context context, String featureId, String functionId, String url,
           com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadTask,
           com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo info,
           Bundle upgradeBundle) {
      return useAlternateEngine ? BusinessEngine.getInstance().startDownload(context, featureId, functionId,
        "", downloadTask, info, upgradeBundle)
        : StringResUtil.getInstance().startDownload(context, featureId, functionId,
        "", downloadTask, info, upgradeBundle);
  }

  /**
   * Acts only when the button has style 14. It sets the progress, applies the button's current
   * background again, and posts invalidations for the button and both painters, which draw over
   * it.
   */
  public void setProgress(int progress) {
		if (actionButton.getStyle() == 14) {
	    	actionButton.setProgress(progress);
            Drawable drawable = actionButton.getBackground();
            actionButton.setBackgroundDrawable(drawable);
            actionButton.postInvalidate();
            grayText.postInvalidate();
            blueText.postInvalidate();
		}
	}

  /**
   * Install path for an already downloaded package, carrying the intent; nothing is returned.
   */
  void startEngine(Context context, String featureId, String functionId,
          Intent intent, Bundle upgradeBundle) {
     if(useAlternateEngine)
       BusinessEngine.getInstance().installDownloadFile(context, featureId, functionId,
         intent, upgradeBundle);
     else
       StringResUtil.getInstance().installDownloadFile(context, featureId, functionId,
               intent, upgradeBundle);
  }

  /**
   * Install path carrying a finish callback; download() uses it when no intent is set.
   */
  void startEngine(Context context, String featureId, String functionId,
          com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback callback,
          Bundle upgradeBundle) {
    if(useAlternateEngine)
      BusinessEngine.getInstance().installDownloadFile(context, featureId, functionId,
        callback, upgradeBundle);
    else
      StringResUtil.getInstance().installDownloadFile(context, featureId, functionId,
              callback, upgradeBundle);
  }

  /**
   * The downloaded state is read once here, so the click handler keeps acting on the state at bind
   * time. actionButton must exist, so call this after setup.
   */
  public void bindAction(final Bundle upgradeBundle, final String featureId, final String functionId,
			final String downloadStatEventId, final String installStatEventId, final String clickStatEventId) {
		this.bundle = upgradeBundle;
		final boolean downloaded = isDownloaded();
		if (autoDownload && !downloaded) {
			// A new Handler() is tied to the calling thread's looper, so this must run on a looper
			// thread; the posted attempt runs after the current message finishes.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					tryDownload(upgradeBundle, featureId, functionId);
				}
			});
		}
		setButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(clickStatEventId))
					StatReporter.getInstance().reportEvent(clickStatEventId);
				// Branch order: open when the version is supported, install when a package was
				// downloaded at bind time, otherwise download after network checks.
				if (MiniQbLauncher.isQbVersionSupported()) {
					if (!TextUtils.isEmpty(installStatEventId))
						StatReporter.getInstance().reportEvent(installStatEventId);
					// The dialog closes first; then the intent is started if set, else
					// businessInfo is notified, else the launcher opens its default target.
					finishDownload();
					if (intent != null) {
						MiniQbLauncher.getInstance().startIntent(MiniQbLauncher.appContext, intent);
					} else if (businessInfo != null)
						businessInfo.onInstallFinished();
					else
						MiniQbLauncher.getInstance().openInQb(MiniQbLauncher.appContext);
				} else if (downloaded) {
				    finishDownload();
                    download(upgradeBundle, featureId, functionId);
				} else {
					// Cleared so that a failure of a download not confirmed in the dialog finishes
					// instead of retrying.
					downloadRequested = false;
					if (!TextUtils.isEmpty(downloadStatEventId))
						StatReporter.getInstance().reportEvent(downloadStatEventId);
					// With no connection the click only builds a short toast through ToastHelper
					// and starts nothing.
					if (!Apn.isConnected())
						ToastHelper.createToast("网络已断开", Toast.LENGTH_SHORT);
					else if (!Apn.isWifiNow()) {
						final CheckboxConfirmDialog dialog = new CheckboxConfirmDialog(getContext(), ResourceUtil.createThemedContext(getContext(), "x5_dialogTheme"), false);
						dialog.setTitleText("当前处于移动数据网络，确定下载？");
						dialog.setNegativeButton("取消", 0xFF333333, new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setPositiveButton("下载", 0xfff44837, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Marks the download as confirmed so that a failure seen later on
								// Wi-Fi gets one retry in retryOrFinish.
								downloadRequested = true;
                                if (intent != null) {
                                    startEngine(MiniQbLauncher.appContext, featureId, functionId,
                                            null, null, intent, bundle);
                                } else if (finishCallback !=null) {
                                    startEngine(MiniQbLauncher.appContext, featureId, functionId,
                                      null, null, finishCallback, bundle);
                                } else {
                                    startEngine(context, featureId, functionId, "",
                                            downloadTask,
                                        businessInfo, upgradeBundle);
                                }
                                // The button stays enabled if the connection dropped, so the user
                                // can tap again.
                                if (actionButton != null && Apn.isConnected())
                                    actionButton.setEnabled(false);
                                dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(false);
						// The scrim is hidden in day mode or when there is no mid page view,
						// matching the night overlay drawn in dispatchDraw.
						dialog.setScrimHidden(MiniQbLauncher.midPageView == null || MiniQbLauncher.midPageView.isDayMode());
						dialog.show();
					} else {
                        tryDownload(upgradeBundle, featureId, functionId);
					}
				}
			}
		});
	}

    /**
     * Does nothing unless on Wi-Fi at call time. This matters for the posted auto-download, which
     * runs later than the Wi-Fi check in setup.
     */
    private void tryDownload(Bundle upgradeBundle, String featureId, String functionId) {
    	 if (Apn.isWifiNow()) {
             if (intent != null) {
                 startEngine(MiniQbLauncher.appContext, featureId, functionId,
                         null, null, intent, bundle);
             } else if (finishCallback !=null) {
                 startEngine(MiniQbLauncher.appContext, featureId, functionId,
                   null, null, finishCallback, bundle);
             } else {
                 startEngine(context, featureId, functionId, "", downloadTask,
                     businessInfo, upgradeBundle);
             }
         }
    }

    /**
     * With an intent or a finish callback this calls the install overloads; otherwise it falls
     * back to the start-download overload with downloadTask and businessInfo.
     */
    private void download(Bundle upgradeBundle, String featureId, String functionId) {
        if (intent != null) {
            startEngine(MiniQbLauncher.appContext, featureId, functionId,
            		 intent, bundle);
        } else if (finishCallback !=null) {
            startEngine(MiniQbLauncher.appContext, featureId, functionId,
              finishCallback, bundle);
        } else {
            startEngine(context, featureId, functionId, "", downloadTask,
                businessInfo, upgradeBundle);
        }
    }

    /**
     * Silently does nothing before setup has created actionButton.
     */
    public void setButtonClickListener(OnClickListener listener) {
    	if (actionButton != null)
    		actionButton.setOnClickListener(listener);
    }
	
	@Override
	public void onStateChanged(View view, boolean on) {
		MidPageSettings.setUpdateQbWifiControlStatus(context, on);
		if (on) {
			toggleSwitch.setChecked(true);
		} else {
			toggleSwitch.setChecked(false);
		}
	}

	/**
	 * Registers with whichever engine useAlternateEngine selects at call time, so the flag must
	 * not change between register and unregister.
	 */
	void registerListener(com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadTask) {
    if(useAlternateEngine)
      BusinessEngine.getInstance().registerDownloadListener(downloadTask);
    else
		  StringResUtil.getInstance().registerDownloadListener(downloadTask);
	}

	/**
	 * The install listener is registered with the engine selected now, so enableAlternateEngine
	 * has to come first.
	 */
	public void setBusinessInfo(com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo info) {
		businessInfo = info;
    if(useAlternateEngine)
      BusinessEngine.getInstance().registerInstallListener(businessInfo);
    else
		  StringResUtil.getInstance().registerInstallListener(businessInfo);
	}
	
	/**
	 * Pass empty strings to turn off reporting for either stage.
	 */
	public void setStatEvents(String startEvent, String finishEvent) {
		startStatEvent = startEvent;
		finishStatEvent = finishEvent;
	}
	
	/**
	 * Order matters: fields are stored first because buildView reads them, the view is built
	 * before startInitialState touches actionButton, and the callback is created last for
	 * showDialog to register.
	 */
	public void setup(String title, String message, String[] tips, Drawable icon, int messageTopMargin,
			int messageBottomMargin, int tipTopMargin, int buttonTopMargin, int buttonBottomMargin, int iconWidth,
			int extraHeight, boolean showWifi, boolean autoDownload, 
			com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback finishCallback, 
			Intent intent) {
		this.title = title;
		this.message = message;
		this.tips = tips;
		this.icon = icon;
		this.messageTopMargin = messageTopMargin;
		this.messageBottomMargin = messageBottomMargin;
		this.tipTopMargin = tipTopMargin;
		this.buttonTopMargin = buttonTopMargin;
		this.buttonBottomMargin = buttonBottomMargin;
		this.iconWidth = iconWidth;
		this.extraHeight = extraHeight;
		this.showWifi = showWifi;
		// Auto-download is allowed only if the device is on Wi-Fi at setup time; tryDownload
		// checks again when it runs.
		this.autoDownload = Apn.isWifiNow() ? autoDownload : false;
		this.finishCallback = finishCallback;
		this.intent = intent;

		// The open label wins when isOpenAvailable is true; the downloaded case keeps the same
		// upgrade label as the default.
		if (isOpenAvailable())
			this.buttonText = "打开";
		else if (isDownloaded())
			buttonText = "升级";
			
		buildView();
		startInitialState();
		initDownloadListener();
	}

  /**
   * One-way switch; every later engine query, start, install and listener call goes to
   * BusinessEngine.
   */
  public void enableAlternateEngine() {
    useAlternateEngine = true;
  }

  /**
   * No-op before setup; onDownloadProgress uses it to switch to style 14, the only style
   * setProgress acts on.
   */
  public void setButtonProgress(int style) {
		if (actionButton != null)
			actionButton.setStyle(style);
	}
	void unregisterListener(com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask downloadTask) {
    if(useAlternateEngine)
      BusinessEngine.getInstance().unregisterDownloadListener(downloadTask);
    else
		  StringResUtil.getInstance().unregisterDownloadListener(downloadTask);
	}
	
	/**
	 * Registers the current downloadTask, which is null before setup and after finishDownload.
	 */
	public void registerDownloadTask() {
    if(useAlternateEngine)
      BusinessEngine.getInstance().registerDownloadListener(downloadTask);
    else
		  StringResUtil.getInstance().registerDownloadListener(downloadTask);
	}
	
	/**
	 * Same ready-state update that showDialog does after showing, for callers that need it later.
	 */
	public void showUpgradeReady() {
		if (isDownloaded()) {
			setProgress(100);
			actionButton.setText("升级");
		}
	}

    /**
     * Created once on first night-mode draw and reused, with its bounds reset on every pass.
     */
    Drawable scrim;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(MiniQbLauncher.midPageView != null && !MiniQbLauncher.midPageView.isDayMode()) {
            if (scrim == null)
                scrim = new ColorDrawable(0x80000000);
            scrim.setBounds(0, 0, getWidth(), getHeight());
            scrim.draw(canvas);
        }
    }

	@SuppressLint("NewApi")
	public void showDialog() {
		Context themedContext = ResourceUtil.createThemedContext(getContext(), "x5_dialogTheme");
    dialog = new com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog(themedContext) {
            @Override
            public boolean onKeyUp (int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
            }
        };
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// fitsSystemWindows needs API 14 or later; the background is set again so insets keep the
		// gray fill.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setFitsSystemWindows(true);
			setBackgroundColor(Color.parseColor("#fff2f2f2"));
		}
		dialog.getWindow().setContentView(this);
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = LayoutParams.MATCH_PARENT;
		attributes.height = LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(attributes);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
            }
        });
		dialog.show();
		registerListener(downloadTask);
		// If a package is already downloaded, the bar is filled and the upgrade label is shown
		// again, replacing the open label that setup may have set.
		if (isDownloaded()) {
			setProgress(100);
			actionButton.setText("升级");
		}
	}

    /**
     * Retries once, only on Wi-Fi after a confirmed download, and clears the flag so a second
     * failure finishes. The retry needs the stored bundle and a mid page view, uses fixed feature
     * and function ids with finishCallback, and finishes unless the engine returns 1.
     */
    protected void retryOrFinish() {
		if (Apn.isWifiNow() && downloadRequested) {
			downloadRequested = false;
            if (bundle != null && MiniQbLauncher.midPageView != null) {
            	if (1 != startEngine(MiniQbLauncher.appContext, "AWTQB07", "AWTQB08",
            			null, null, finishCallback, bundle))
            		finishDownload();
            }
            else
            	finishDownload();
		} else
            finishDownload();
    }

	/**
	 * Unregisters and dismisses only when the stored context and the view's context share one
	 * application context; downloadTask is cleared in every case.
	 */
	public void finishDownload() {
		if (context!=null && getContext() !=null && context.getApplicationContext() == getContext().getApplicationContext()) {
            if (downloadTask != null)
                unregisterListener(downloadTask);
            if (dialog != null)
                dialog.dismiss();
        }
      downloadTask = null;
	}

	/**
	 * Returns 1 when there is no button yet, otherwise the button's current style.
	 */
	public int getButtonState() {
            return actionButton == null ? 1 : actionButton.getStyle();
    }

  boolean isDownloaded() {
          return useAlternateEngine ? BusinessEngine.getInstance().isDownloaded() : StringResUtil.getInstance().isDownloaded();
  }

  boolean isDownloading() {
          return useAlternateEngine ? BusinessEngine.getInstance().isDownloading() : StringResUtil.getInstance().isDownloading();
  }

  /**
   * The alternate engine only checks that the app is installed, while the default path checks the
   * supported version.
   */
  boolean isOpenAvailable() {
    return useAlternateEngine ? MiniQbLauncher.isQbInstalled()
          : MiniQbLauncher.isQbVersionSupported();
  }

  /**
   * Raw progress from the selected engine; startInitialState passes it to setProgress.
   */
  int getEngineProgress() {
    return  useAlternateEngine ? BusinessEngine.getInstance().getDownloadProgress()
              : StringResUtil.getInstance().getDownloadProgress();
  }
}
