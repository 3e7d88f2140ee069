/*
 * Builds and runs a bottom-sheet download prompt. The top shows a file icon, name, size, a safety
 * label and, when not on Wi-Fi, a notice; two action rows sit below it. Callers create the sheet,
 * call setTask, fill in name, size and state, then call show, which may start an asynchronous
 * security check whose result restyles the safety label in onResult. The lower row hands the task
 * to DownloadManager. The upper row either launches an external package through QbStartHelper or
 * has BusinessEngine download or install it first, with the two inner listeners updating a loading
 * dialog and launching once install finishes.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.common.utils.QbStartHelper;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.QbConfigBridge;
import com.tencent.mtt.miniqb.base.UrlResolver;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.image.AsyncImageView;
import com.tencent.mtt.miniqb.basemodule.MTT.SoftAnalyseInfo;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.TipsPopupWindow;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.BottomSheetDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.LoadingDialog;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask;
import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * Owns one BottomSheetDialog and receives its dismissal and the security-check callbacks; task
 * must be set before show, dismissal or setFileName with an empty name, since those paths read
 * task.url.
 */
public class QBDownloadSheet implements  DialogInterface.OnDismissListener,SecurityChecker.SecurityCallback
{
	/**
	 * Passed to BusinessEngine by doDownload; after a successful install it reports the event,
	 * runs launchApp for the current state, and returns true.
	 */
	private class DownloadSheetQBInstallListener implements BusinessInfo {
		@Override
		public boolean onInstallFinished() {
			StatReporter.getInstance().reportEvent(StatActions.INSTALL_SUCCESS);
			launchApp();
			// new Handler() binds to the calling thread's looper, and posting defers the
			// unregister until after this callback has returned instead of removing the listener
			// while it is being invoked.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					BusinessEngine.getInstance().unregisterInstallListener(
							installListener);
				}
			});
			return true;
		}

		public boolean onInstalling() {
			return false;
		}

		public boolean onUninstallFinished() {
			return false;
		}
	}
	
	/**
	 * Passed to BusinessEngine only in doDownload's download branch, right after progressDialog is
	 * created, so progressDialog is non-null whenever these callbacks fire through that path.
	 */
	private class DownloadSheetQBDownloadListener implements BusinessTask
	{
    public void onDownloadFailed(boolean silent, Bundle extra)
    {
      // Failure and success both just dismiss the loading dialog; its dismiss listener then
      // unregisters this listener.
      progressDialog.dismiss();
    }
    public void onDownloadPause(boolean silent, int progress)
    {
      
    }
    public void onDownloadProgress(boolean silent, final int progress)
    {
      // Progress is posted to the main looper because the code does not assume the callback runs
      // on the UI thread.
      new Handler(Looper.getMainLooper()).post(new Runnable(){
        @Override
        public void run()
        {
          progressDialog.setProgress(progress);
        }});
    }
    public void onDownloadResume(boolean silent, int progress)
    {
      
    }
    public void onDownloadStart(boolean silent)
    {
      
    }
    public void onDownloadSucess(boolean silent, String filePath, Bundle extra)
    {
      progressDialog.dismiss();
    }
	}
	
	/**
	 * Display modes chosen by setState; only STATE_EXTERNAL_URL_OPENABLE changes what launchApp
	 * and the lower button's click do, the other two act alike.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_NORMAL_VIDEO = 1;
	private static final int STATE_EXTERNAL_URL_OPENABLE = 2;
	/**
	 * Stays STATE_NORMAL until setState receives one of the three known values.
	 */
	private int state = STATE_NORMAL;
	//当前触发并操作下载
	public boolean actionTriggered = false;
	
	/**
	 * Created once in the constructor with this sheet as its dismiss listener, so every dismissal,
	 * by button or otherwise, reaches onDismiss.
	 */
	BottomSheetDialog dialog;
	private DownloadSheetQBDownloadListener downloadListener = new DownloadSheetQBDownloadListener();
	private DownloadSheetQBInstallListener installListener = new DownloadSheetQBInstallListener();
	private EllipsizeTextView fileNameText;
	private EllipsizeTextView fileSizeText;
	/**
	 * Null unless the device was off Wi-Fi when the sheet was built.
	 */
	private EllipsizeTextView notWifiText;
	private EllipsizeTextView safeTypeText;
	/**
	 * Null until doDownload takes its download branch; each such call replaces it with a new
	 * LoadingDialog.
	 */
	private LoadingDialog progressDialog;
	private Context context;
  /**
   * Supplied by setTask; launchApp and startDownload write openUrl, fileName and resolvedUrl back
   * into this shared object.
   */
  DownloadTask task;
	private FrameLayout highDownloadButton;
	private LinearLayout actionLayout;
	private LinearLayout rootLayout;
	private QBTextButton highDownloadTitle;
	private SkinImageView divider;
	private EllipsizeTextView highDownloadDesc;
	private QBTextButton originalDownloadText;
	
  private RelativeLayout contentLayout;
	/**
	 * The root is installed as the dialog content first, then buildContentView and initButtons
	 * append to it in that order, which places the file details above the action rows.
	 */
	public QBDownloadSheet(Context context,String title,String url,String iconkey)
	{
		this.context = context;
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		rootLayout.setBackgroundColor(ResourceUtil.getColor("x5_midpage_theme_common_color_c7"));
		dialog = new BottomSheetDialog(this.context);
		dialog.setOnDismissListener(this);
		dialog.setContentView(rootLayout);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		buildContentView(title, iconkey);
		initButtons();
	}
	
	private void buildContentView(String title,String iconkey)
	{
	  contentLayout = new RelativeLayout(context);
	  // Horizontal padding uses the 24dp resource; vertical padding is 18 times the one-dp pixel
	  // size, that is 18dp in pixels.
	  contentLayout.setPadding(ResourceUtil.getDimenPixelSize("x5_midpage_dp_24"), 18*ResourceUtil.getDimenPixelSize("x5_midpage_dp_1"), ResourceUtil.getDimenPixelSize("x5_midpage_dp_24"), 18*ResourceUtil.getDimenPixelSize("x5_midpage_dp_1"));
	  contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		AsyncImageView icon = new AsyncImageView(context);
		// The file-type icon derived from the title is set first as the default image, then
		// replaced by a keyed load only when iconkey is non-empty.
		icon.setUrl(FileTypeChecker.getFileIcon(title));
		if(!TextUtils.isEmpty(iconkey)) icon.loadByKey(iconkey);
		icon.setUseRoundRect(true);
		// Id 101 is the anchor for the text column's RIGHT_OF rule below, so both must change
		// together.
		icon.setId(101);
		RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(48*ResourceUtil.getDimenPixelSize("x5_midpage_dp_1"), 48*ResourceUtil.getDimenPixelSize("x5_midpage_dp_1"));
		iconlp.rightMargin = 6*ResourceUtil.getDimenPixelSize("x5_midpage_dp_1");
		iconlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		icon.setLayoutParams(iconlp);
		contentLayout.addView(icon);
		
		QBLinearLayout textColumn = new QBLinearLayout(context);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams textColumnLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Puts the text column to the right of the icon, where it takes the remaining row width.
		textColumnLp.addRule(RelativeLayout.RIGHT_OF, 101);
		textColumnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textColumn.setLayoutParams(textColumnLp);
		contentLayout.addView(textColumn);
		
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleLayoutlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		titleLayoutlp.setMargins(0, 0, 0, 3 * ResourceUtil.getDimenPixelSize("x5_midpage_dp_1"));
		titleLayout.setLayoutParams(titleLayoutlp);
		
		fileNameText = new EllipsizeTextView(context);
		// Weight 1.0 lets the name take the spare width of the title row, and the middle ellipsis
		// set below keeps both ends of a long name, such as its extension, visible.
		LinearLayout.LayoutParams fileNameTextlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1.0f);
		fileNameTextlp.setMargins(0, 0, 0, 0);
		fileNameText.setLayoutParams(fileNameTextlp);
		fileNameText.setTextColor(ResourceUtil.getColor("x5_midpage_theme_common_color_a1"));
		
		// Text sizes in this block are multiples of the one-dp pixel dimension, e.g. 16 times it
		// for the name and 12 times it for size and safety text.
		fileNameText.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_dp_1") *16);
		fileNameText.setSingleLine(true);
		fileNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		fileNameText.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.addView(fileNameText);
		
		textColumn.addView(titleLayout);
		
		LinearLayout descLayout = new LinearLayout(context);
		descLayout.setOrientation(LinearLayout.HORIZONTAL);
		descLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		fileSizeText = new EllipsizeTextView(context);
		LinearLayout.LayoutParams fileSizeTextlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		fileSizeTextlp.gravity = Gravity.CENTER_VERTICAL;
		fileSizeText.setLayoutParams(fileSizeTextlp);
		fileSizeText.setTextColor(ResourceUtil.getColor("x5_midpage_theme_common_color_a3"));
		fileSizeText.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_dp_1") *12);
		fileSizeText.setSingleLine(true);
		descLayout.addView(fileSizeText);
		
		safeTypeText = new EllipsizeTextView(context);
		// Starts as the grey unknown (未知) label with 8dp side padding; onResult later restyles it
		// with 4dp padding once a security result arrives.
		safeTypeText.setBackgroundRes("uifw_hollow_grey_button_bg", SkinHelper.undefinedValue, "uifw_hollow_grey_button_press_bg", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 128);
		safeTypeText.setBackgroundRes("theme_common_color_c2", "theme_common_color_a5", SkinHelper.undefinedValue, 128);
		safeTypeText.setText("未知");
		safeTypeText.setPadding(ViewUtils.dpToPx(8.0F, context), 0, ViewUtils.dpToPx(8.0F, context), 0);
		LinearLayout.LayoutParams safeTypeTextlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		safeTypeTextlp.setMargins(ViewUtils.dpToPx(8.0F, context), 0, ViewUtils.dpToPx(8.0F, context), 0);
		safeTypeTextlp.gravity = Gravity.CENTER_VERTICAL;
		safeTypeText.setLayoutParams(safeTypeTextlp);
		safeTypeText.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_dp_1") *12);
		descLayout.addView(safeTypeText);
		textColumn.addView(descLayout);

		// Wi-Fi state is sampled only here, while the sheet is built; a later network change
		// neither adds nor removes the notice.
		if(!Apn.isWifiNow())
		{
			notWifiText = new EllipsizeTextView(context);
			notWifiText.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_dp_1") *12);
			notWifiText.setTextColor(ResourceUtil.getColor("x5_midpage_theme_common_color_b2"));
			LinearLayout.LayoutParams notWifiTextlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			notWifiTextlp.gravity = Gravity.CENTER_VERTICAL;
			notWifiText.setLayoutParams(notWifiTextlp);
			notWifiText.setText(ResourceUtil.getStringRes("x5_midpage_download_not_wifi_in_dialog", "string"));
			textColumn.addView(notWifiText);
		}
		
		LinearLayout.LayoutParams contentLayoutlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(contentLayoutlp);
		
		// A 2-pixel divider separates the content block from the action rows that initButtons adds
		// after it.
		LinearLayout.LayoutParams contentDividerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
    SkinImageView contentDivider = new SkinImageView(context);
    contentDivider.setLayoutParams(contentDividerLp);
    contentDivider.setBackgroundColor(ResourceUtil.getColor("x5_midpage_theme_common_color_c8"));
    
    rootLayout.addView(contentLayout);
    rootLayout.addView(contentDivider);
	}
	
	/**
	 * Classifies a task: 1 when a non-empty referer is paired with type 1, 10001, 10002 or 10003,
	 * otherwise 0; bit 0 of flags is tested first and forces 0. Example: flags 0, non-empty
	 * referer, type 10002 gives 1; the same task with flags 1 gives 0; a null task gives 0.
	 */
	public static int getTaskType(DownloadTask task)
	{
		boolean bOpenable = task != null && ((task.flags & 0x00000001) != 0);
		if(bOpenable)
			return 0;
		if(task != null && !TextUtils.isEmpty(task.referer) && 
				(task.type == 1 || task.type == 10001 || task.type == 10002 || task.type == 10003) )
			return 1 ;
		return 0;
	}
	
	/**
	 * Builds the action column: upper download row, divider, lower original-download row and
	 * bottom divider, both rows 56dp high.
	 */
	private void initButtons()
	{
		actionLayout = new LinearLayout(context);
		actionLayout.setOrientation(LinearLayout.VERTICAL);
		int buttonHeightPx = ViewUtils.dpToPx(56f, context);
		//下载按钮
		highDownloadButton = new FrameLayout(context);
		// Only the pressed-and-enabled state has a drawable, so the row is transparent except
		// while pressed.
		StateListDrawable bg = new StateListDrawable();
		ColorDrawable color = new ColorDrawable(ResourceUtil.getColor("x5_midpage_theme_dialog_btn_pressed"));
		bg.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, color);
		highDownloadButton.setBackgroundDrawable(bg);
		LinearLayout.LayoutParams highDownloadButtonLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonHeightPx);
		highDownloadButton.setLayoutParams(highDownloadButtonLp);
		highDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (QBDownloadSheet.this) {
					actionTriggered = true;
				}
				StatReporter.getInstance().reportEvent(StatActions.HIGH_DOWNLOAD_CLICK);
				// doDownload runs before the sheet closes, and any loading dialog it opens
				// outlives this sheet.
				doDownload(QBDownloadSheet.this);
				closeDialog();
			}
		});
		LinearLayout highDownloadButtonInfo = new LinearLayout(context);
		highDownloadButtonInfo.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams highDownloadButtonInfoLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		highDownloadButtonInfoLp.gravity = Gravity.CENTER_VERTICAL;
		highDownloadButtonInfo.setLayoutParams(highDownloadButtonInfoLp);
		// The title, description and upper row are hidden by every branch of setState, so they
		// stay visible only if setState is never called.
		highDownloadTitle = new QBTextButton(context, 1);
		highDownloadTitle.setSingleLine(true);
		FrameLayout.LayoutParams highDownloadTitleLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		highDownloadTitle.setLayoutParams(highDownloadTitleLp);
		highDownloadTitle.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_textsize_20"));
		highDownloadTitle.setText(ResourceUtil.getStringRes("x5_midpage_download_high_download", "string"));
		highDownloadDesc = new EllipsizeTextView(context);
		highDownloadDesc.setGravity(Gravity.CENTER);
		highDownloadDesc.setTextColor(Color.BLACK);
		highDownloadDesc.setSingleLine(true);
		FrameLayout.LayoutParams highDownloadDescLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		highDownloadDesc.setLayoutParams(highDownloadDescLp);
		highDownloadDesc.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_uifw_textsize_14"));
		highDownloadDesc.setText(ResourceUtil.getStringRes("x5_midpage_download_high_des_download", "string"));
		highDownloadButtonInfo.addView(highDownloadTitle);
		highDownloadButtonInfo.addView(highDownloadDesc);
		highDownloadButton.addView(highDownloadButtonInfo);
		actionLayout.addView(highDownloadButton);
		
		divider = new SkinImageView(context);
		LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);
		divider.setLayoutParams(dividerLp);
		divider.setBackgroundColor(ResourceUtil.getColor("x5_midpage_theme_common_color_c8"));
		actionLayout.addView(divider);
		
		//原始下载
		originalDownloadText = new QBTextButton(context, 3);
		originalDownloadText.setSingleLine(true);
		originalDownloadText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		originalDownloadText.setFocusable(true);
		LinearLayout.LayoutParams originalDownloadTextLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonHeightPx);
		originalDownloadText.setLayoutParams(originalDownloadTextLp);
		originalDownloadText.setTextSize(ResourceUtil.getDimenPixelSize("x5_midpage_textsize_20"));
		originalDownloadText.setText(ResourceUtil.getStringRes("x5_midpage_download_original_download", "string"));
		originalDownloadText.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
		    	// The click is reported before the flag is set; in the external-URL state an extra
		    	// open-click event is reported as well.
		    	StatReporter.getInstance().reportEvent("AWTQB02");
				synchronized (QBDownloadSheet.this) {
					actionTriggered = true;
				}
				if(state == STATE_EXTERNAL_URL_OPENABLE)
					StatReporter.getInstance().reportEvent(StatActions.OPEN_CLICK);
				startDownload();
				closeDialog();
			}
	    });
		actionLayout.addView(originalDownloadText);

    SkinImageView bottomDivider = new SkinImageView(context);
    LinearLayout.LayoutParams bottomDividerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
    bottomDivider.setLayoutParams(bottomDividerLp);
    bottomDivider.setBackgroundColor(ResourceUtil.getColor("x5_midpage_theme_common_color_c8"));
    
    actionLayout.addView(bottomDivider);

		LinearLayout.LayoutParams actionLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		actionLayout.setLayoutParams(actionLayoutLp);
		
		rootLayout.addView(actionLayout);
	}
	
	/**
	 * Any dismissal, this one included, runs onDismiss and untracks task.url.
	 */
	public void closeDialog()
	{
		dialog.dismiss();
	}
	
	/**
	 * Acts only in STATE_EXTERNAL_URL_OPENABLE; in the other two states it returns without doing
	 * anything, even when called after an install.
	 */
	private void launchApp()
	{
		switch (state) {
		case STATE_NORMAL:
		case STATE_NORMAL_VIDEO:
			break;
		case STATE_EXTERNAL_URL_OPENABLE:
			String referer = context.getApplicationInfo().packageName;
			if(TextUtils.isEmpty(task.openUrl)) task.openUrl = "qb://home";
			QbStartHelper.openInQb(context, false, task.openUrl, task.url, "", task.fileName, task.extra, "APTX1",referer,"9");
			break;
		}
	}
	
	/**
	 * Hands the current task to DownloadManager after filling in its name and resolved URL.
	 */
	private void startDownload() {

	    View toastView = MidPageView.createDownloadToast(context);
	    // The toast appears only when both the toast view and the mid-page content layout exist;
	    // otherwise the download starts without it.
	    if (toastView != null && MidPageHolder.getInstance().getContentLayout() != null) {
	      new TipsPopupWindow(MidPageHolder.getInstance().getContentLayout(), toastView).showFor(0);
	    }
	    
		// A non-empty displayed name overrides task.fileName, so a name set or guessed by
		// setFileName is what the download uses; an empty label keeps the task's own name.
		if (!TextUtils.isEmpty(fileNameText.getText().toString())) {
			task.fileName = fileNameText.getText().toString();
		}

		// resolvedUrl is recomputed from task.url just before the start call, overwriting any
		// earlier value.
		task.resolvedUrl = UrlResolver.getInstance().resolve(task.url);
		DownloadManager.getInstance().startDownload(task);
	}
	
	/**
	 * Launches directly only when the package is installed, QbStartHelper says it can open it, and
	 * the config is not the debug environment. Otherwise BusinessEngine downloads the package if
	 * nothing is downloaded yet, or installs the existing download, and installListener launches
	 * after install.
	 */
	private void doDownload(final QBDownloadSheet sheet) 
	{
		if (PackageUtils.getPackageInfo("com.tencent.mtt", context, 0) != null && QbStartHelper.canOpenInQb(context) && !QbConfigBridge.getInstance().isDebugEnv()) 
		{
			launchApp();
		} else {
			Bundle extra = new Bundle();
			// positionId stays -1 when no web manager exists; otherwise it carries the current
			// page type, sent as a decimal string.
			int positionId = -1;
			if(MiniQbLauncher.getInstance().getWebManager() != null)
				positionId = MiniQbLauncher.getInstance().getWebManager().getPageType();
			extra.putString("param_key_positionid", Integer.toString(positionId));
			extra.putString("param_key_featureid", "MiniQB");
			extra.putString("param_key_functionid", "0205");

			// Download branch: a loading dialog tracks progress through downloadListener and, once
			// dismissed, unregisters that listener on a later loop pass.
			if (!BusinessEngine.getInstance().isDownloaded()) {
				StatReporter.getInstance().reportEvent(StatActions.UPGRADE_DIALOG_SHOW);
				progressDialog = new LoadingDialog(context);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								BusinessEngine.getInstance().unregisterDownloadListener(downloadListener);
							}
						});
					}
				});
				progressDialog.setMessageText("正在升级最新版QQ浏览器\n接入文件打开通道");
				progressDialog.show();
				BusinessEngine.getInstance().startDownload(context, "AWTQB14", "AWTQB15", "",downloadListener, installListener, extra);
			} else {
				StatReporter.getInstance().reportEvent(StatActions.DIRECT_INSTALL);
				// Install branch: no loading dialog is created, so downloadListener is not
				// registered here and progressDialog may remain null.
				BusinessEngine.getInstance().installDownloadFile(context, "AWTQB14", "AWTQB15", installListener, extra);
			}
		}
	}
	
	/**
	 * Records a known state and, in all three cases, hides the upper row, its title and its
	 * divider, leaving only the original-download row; the external state also changes the title
	 * text. Values other than 0 to 2 change nothing.
	 */
	public void setState(int state)
	{
	  switch (state) {
      case STATE_NORMAL:
        this.state = STATE_NORMAL;
        highDownloadTitle.setVisibility(View.GONE);
        highDownloadButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
          break;
      case STATE_NORMAL_VIDEO:
        this.state = STATE_NORMAL_VIDEO;
        highDownloadTitle.setVisibility(View.GONE);
        highDownloadButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        break;
      case STATE_EXTERNAL_URL_OPENABLE:
        this.state = STATE_EXTERNAL_URL_OPENABLE;
        highDownloadTitle.setVisibility(View.GONE);
        highDownloadButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        highDownloadTitle.setText(ResourceUtil.getStringRes("x5_midpage_download_open", "string"));
        break;
      default:
        break;
    }
	}

  /**
   * Must be called before show, setFileName with an empty name, a button click or dismissal, all
   * of which dereference task.
   */
  public void setTask(DownloadTask task)
  {
    this.task = task;

  }

	@Override
	public void onDismiss(DialogInterface dialog) {
		DownloadTaskTracker.getInstance().untrack(task.url);
	}

	@Override
	public void onFailure() {
		
	}
	
  @Override
  public void onResult(final SecurityChecker.SecurityInfo securityInfo, boolean isFromCache)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable(){
      @Override
      public void run()
      {
        SoftAnalyseInfo softAnalyseInfo = SecurityChecker.getInstance().parseAnalyseInfo(securityInfo.description);
        // A null parse result or a negative safeTypeID leaves the label unchanged.
        if(softAnalyseInfo != null && softAnalyseInfo.safeTypeID >= 0)
        {
          // Maps safeTypeID to a label: 1 and 2 give the green safe (安全) style, 3 the red
          // high-risk (高风险) style, and 0 or any other value the grey unknown (未知) style. Example:
          // 2 shows green 安全; 7 shows grey 未知. Only 0 and 3 report a stat event.
          switch (softAnalyseInfo.safeTypeID) {
          case 0:
            StatReporter.getInstance().reportEvent(StatActions.SAFE_TYPE_UNKNOWN);
            safeTypeText.setBackgroundRes("uifw_hollow_grey_button_bg", SkinHelper.undefinedValue, "uifw_hollow_grey_button_press_bg", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 128);
            safeTypeText.setBackgroundRes("theme_common_color_c2", "theme_common_color_a5", SkinHelper.undefinedValue, 128);
            safeTypeText.setText("未知");
            safeTypeText.setPadding(ViewUtils.dpToPx(4.0F, context), 0, ViewUtils.dpToPx(4.0F, context), 0);
            break;
          case 1:
            safeTypeText.setBackgroundRes("uifw_hollow_green_button_bg", SkinHelper.undefinedValue, "uifw_hollow_green_button_press_bg", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 128);
            safeTypeText.setBackgroundRes("theme_common_color_b3", "theme_common_color_a5", SkinHelper.undefinedValue, 128);
            safeTypeText.setText("安全");
            safeTypeText.setPadding(ViewUtils.dpToPx(4.0F, context), 0, ViewUtils.dpToPx(4.0F, context), 0);
            break;
          case 2:
            safeTypeText.setBackgroundRes("uifw_hollow_green_button_bg", SkinHelper.undefinedValue, "uifw_hollow_green_button_press_bg", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 128);
            safeTypeText.setBackgroundRes("theme_common_color_b3", "theme_common_color_a5", SkinHelper.undefinedValue, 128);
            safeTypeText.setText("安全");
            safeTypeText.setPadding(ViewUtils.dpToPx(4.0F, context), 0, ViewUtils.dpToPx(4.0F, context), 0);
            break;
          case 3:
            StatReporter.getInstance().reportEvent(StatActions.SAFE_TYPE_HIGH_RISK);
            safeTypeText.setBackgroundRes("uifw_hollow_red_button_bg", SkinHelper.undefinedValue, "uifw_hollow_red_button_bg", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 128);
            safeTypeText.setBackgroundRes("theme_common_color_b2", "theme_common_color_a5", SkinHelper.undefinedValue, 128);
            safeTypeText.setText("高风险");
            safeTypeText.setPadding(ViewUtils.dpToPx(4.0F, context), 0, ViewUtils.dpToPx(4.0F, context), 0);
            break;
          default:
            safeTypeText.setBackgroundRes("uifw_hollow_grey_button_bg", SkinHelper.undefinedValue, "uifw_hollow_grey_button_press_bg", SkinHelper.undefinedValue, SkinHelper.undefinedValue, 128);
            safeTypeText.setBackgroundRes("theme_common_color_c2", "theme_common_color_a5", SkinHelper.undefinedValue, 128);
            safeTypeText.setText("未知");
            safeTypeText.setPadding(ViewUtils.dpToPx(4.0F, context), 0, ViewUtils.dpToPx(4.0F, context), 0);
            break;
          }
        }
      }});
  }

	/**
	 * An empty or null name falls back to one guessed from task.url, so task must be set first in
	 * that case; the name reaches task.fileName only when startDownload copies it from the label.
	 */
	public void setFileName(String fileName)
	{
		if(TextUtils.isEmpty(fileName))
			fileName = UrlUtils.guessFileName(task.url, null, null);
		if(fileNameText != null )
			fileNameText.setText(fileName);
	}
	/**
	 * Sets the dialog theme, shows the sheet and reports the show event. Only when bCheck is true
	 * does it start the asynchronous security check, whose outcome arrives in onResult or
	 * onFailure.
	 */
	public void show(boolean bCheck)
	{
		// Night mode is used unless a mid-page view exists and reports day mode, so a missing view
		// also gives night mode.
		if(MidPageHolder.getInstance().getMidPageView() != null && MidPageHolder.getInstance().getMidPageView().isDayMode())
			dialog.setNightMode(false);
		else
			dialog.setNightMode(true);
		dialog.show();
		StatReporter.getInstance().reportEvent("AWTQB01");
    if(!bCheck)
      return;
    // The check type is 1 by default and 2 when FileTypeChecker treats task.fileName as openable.
    int type = 1;
    if(FileTypeChecker.isOpenable(task.fileName))
    {
      type = 2;
    }
    
    SecurityChecker.getInstance().checkSecurityUrl(task.url, task.openUrl, task.fileName, type, this, false);
	}
	public void setFileSize(String size) {
		if(fileSizeText != null)
			fileSizeText.setText(size);
	}

}
