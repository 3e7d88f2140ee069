/*
 * Shows one full-width button whose action depends on what StringResUtil reports: it launches QB
 * when the QB version is supported, takes the direct path when the package is already downloaded,
 * and otherwise starts a download with progress painted on the button. bind must come first: it
 * stores autoLoad, the download info and the intent, builds the button and its text layers, seeds
 * the progress and creates the download listener. setupUpgrade then attaches the click handler and
 * may start a download automatically, and registerDownloadListener hands the listener to
 * StringResUtil. Every download callback posts to the main thread before touching views, and
 * release unregisters the listener.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.CheckboxConfirmDialog;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask;
import com.tencent.mtt.miniqb.download.business.qbbridge.DownloadFinishCallback;
import com.tencent.mtt.miniqb.download.business.qbbridge.StringResUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.Painter;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;
import com.tencent.mtt.miniqb.utils.MidPageSettings;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * QB升级/下载按钮组件，下载时在按钮上显示进度
 */
public class UpgradeView extends LinearLayout implements ToggleSwitch.OnStateChangeListener {
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private FrameLayout container;
	public ToggleSwitch indicator;
	public QBTextButton progressBar;
	public Painter frontText;
	public Painter backText;
	/**
	 * Set when the user confirms a download over mobile data. onDownloadDone reads it and clears
	 * it when a failure arrives.
	 */
	private boolean downloadConfirmed = false;
	private BusinessTask downloadListener = null;
	private BusinessInfo taskListener = null;
	private Bundle extras = null;

	private DownloadFinishCallback downloadInfo = null;
	private Intent intent = null;
	/**
	 * Button texts. setUpgradeText changes only upgradeText, so only views built afterwards by
	 * initViews show the new text.
	 */
	String upgradeText = "升级";
	String upgradingText = "升级中...";
	Drawable overlay;
	boolean autoLoad = false;

	/**
	 * 自动更新控件，必须进行绑定后方可使用
	 *
	 * @param context 上下文
	 */
	public UpgradeView(Context context) {
		super(context);
		this.context = context;
	}


	/**
	 * Acts only on Wi-Fi and does nothing otherwise. An intent selects the call that carries it,
	 * download info selects the call without it, and otherwise the view's context, download
	 * listener and install listener are passed with the given bundle.
	 */
	private void dispatchDownload(Bundle bundle, String url, String taskSource) {
		if (Apn.isWifiNow()) {
			if (intent != null) {
				StringResUtil.getInstance().startDownload(MiniQbLauncher.appContext, url, taskSource, null, null, intent, extras);
			} else if (downloadInfo != null) {
				StringResUtil.getInstance().startDownload(MiniQbLauncher.appContext, url, taskSource, null, null, extras);
			} else {
				StringResUtil.getInstance().startDownload(context, url, taskSource, "", downloadListener, taskListener, bundle);
			}
		}
	}

	/**
	 * Has no network check. With an intent or download info it calls installDownloadFile;
	 * otherwise it falls back to startDownload.
	 */
	private void dispatchDownloadDirect(Bundle bundle, String url, String taskSurce) {
		if (intent != null) {
			StringResUtil.getInstance().installDownloadFile(MiniQbLauncher.appContext, url, taskSurce, extras);
		} else if (downloadInfo != null) {
			StringResUtil.getInstance().installDownloadFile(MiniQbLauncher.appContext, url, taskSurce, extras);
		} else {
			StringResUtil.getInstance().startDownload(context, url, taskSurce, "", downloadListener, taskListener, bundle);
		}
	}

	/**
	 * Builds a 36dp-high row with 40dp side margins. One FrameLayout holds three stacked layers:
	 * the button, then backText, then frontText on top. setPainters hands both text layers to the
	 * button.
	 */
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		final int buttonHeight = ViewUtils.dpToPx(36);
		final int textSize = ViewUtils.dpToPx(16);
		//进度条与文件进度
		container = new FrameLayout(getContext());
		LinearLayout.LayoutParams ca = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		ca.topMargin = 0;
		ca.bottomMargin = 0;
		ca.leftMargin = ViewUtils.dpToPx(40);
		ca.rightMargin = ViewUtils.dpToPx(40);
		addView(container, ca);

		//点击按钮
		progressBar = new QBTextButton(getContext(), 13);
		FrameLayout.LayoutParams ba = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ba.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar.setLayoutParams(ba);
		progressBar.setTextSize(0, textSize);
		// When a download is already running and QB is not supported, every layer starts with the
		// in-progress text and frontText starts visible.
		if (StringResUtil.getInstance().isDownloading() && !StringResUtil.getInstance().isQbSupported()) {
			progressBar.setText(upgradingText);
		} else {
			progressBar.setText(upgradeText);
		}
		container.addView(progressBar);

		backText = new Painter(context);
		backText.setLayoutParams(ba);
		backText.setGravity(Gravity.CENTER);
		backText.setTextSize(0, textSize);
		backText.setTextColor(ResourceUtil.getColor("theme_common_color_b1"));
		if (StringResUtil.getInstance().isDownloading() && !StringResUtil.getInstance().isQbSupported()) {
			backText.setText(upgradingText);
		} else {
			backText.setText(upgradeText);
		}
		backText.setVisibility(INVISIBLE);
		container.addView(backText);

		frontText = new Painter(context);
		frontText.setLayoutParams(ba);
		frontText.setGravity(Gravity.CENTER);
		frontText.setTextSize(0, textSize);
		frontText.setText(upgradeText);
		frontText.setTextColor(ResourceUtil.getColor("theme_common_color_a5"));
		if (StringResUtil.getInstance().isDownloading() && !StringResUtil.getInstance().isQbSupported()) {
			frontText.setText(upgradingText);
			frontText.setVisibility(VISIBLE);
		} else {
			frontText.setVisibility(INVISIBLE);
		}
		progressBar.setPainters(frontText, backText);
		container.addView(frontText);
	}


	/**
	 * Does nothing while QB is supported, and a downloaded package counts as 100. setProgress
	 * ignores the value unless the button already has style 14.
	 */
	private void refreshProgress() {
		if (StringResUtil.getInstance().isQbSupported()) {
			return;
		}
		if (StringResUtil.getInstance().isDownloaded()) {
			setProgress(100);
		} else {
			setProgress(StringResUtil.getInstance().getDownloadProgress());
		}
	}

	private void createDownloadListener() {
		// Every callback posts its work through mainHandler, because views may only be changed on
		// the main thread.
		downloadListener = new BusinessTask() {

			@Override
			public void onDownloadSucess(final boolean taskSource, final String s, Bundle bundle) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						setProgress(100);
						if (progressBar != null) {
							progressBar.setEnabled(true);
						}
						onFinished();
					}
				});
			}

			@Override
			public void onDownloadStart(final boolean taskSource) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setEnabled(false);
							progressBar.setText(upgradingText);
						}
						frontText.setText(upgradingText);
						backText.setText(upgradingText);
						frontText.setVisibility(VISIBLE);
						backText.setVisibility(VISIBLE);
					}
				});
			}

			@Override
			public void onDownloadProgress(final boolean taskSource, final int progress) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!taskSource && progress == 0) {
						}
						// Only progress from 1 to 100 with a false taskSource is shown. The button
						// switches to style 14 first because setProgress ignores other styles, and
						// reaching 100 calls onFinished.
						if (!taskSource && (progress > 0 && progress <= 100)) {
							if (getState() != 14) {
								updateProgress(14);
							}
							setProgress(progress);
							if (progress == 100) {
								onFinished();
							}

						}
					}
				});
			}

			@Override
			public void onDownloadResume(final boolean taskSource, int progress) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setEnabled(false);
						}
					}
				});
			}

			@Override
			public void onDownloadPause(final boolean taskSource, int progress) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setEnabled(true);
						}
					}
				});
			}

			@Override
			public void onDownloadFailed(final boolean taskSource, Bundle bundle) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failure re-enables the button after onDownloadDone decides whether to
						// start another download.
						onDownloadDone();
						if (progressBar != null) {
							progressBar.setEnabled(true);
						}
					}
				});
			}
		};
	}

	/**
	 * 注册下载进度监听
	 */
	public void registerDownloadListener() {
		StringResUtil.getInstance().registerDownloadListener(downloadListener);
	}

	public void setProgress(int progress) {
		// Progress is applied only in style 14. The text layers are invalidated with
		// postInvalidate so they repaint against the new fill.
		if (progressBar.getStyle() == 14) {
			progressBar.setProgress(progress);
			frontText.postInvalidate();
			backText.postInvalidate();
		}
	}

	/**
	 * Has three outcomes. A supported QB version reports taskSource, calls onFinished and launches
	 * QB. An already downloaded package takes the direct path. Otherwise a download starts at once
	 * on Wi-Fi, behind a confirmation dialog on mobile data, or not at all, with a toast, when
	 * offline.
	 */
	public void onUpgradeClick(Bundle bundle, String url, String taskSource, String urlhop, String getSucurl) {
		final boolean qbInstalled = StringResUtil.getInstance().isDownloaded();
		if (MiniQbLauncher.isQbVersionSupported()) {
			if (!TextUtils.isEmpty(taskSource)) {
				StatReporter.getInstance().reportEvent(taskSource);
			}

			onFinished();
			if (intent != null) {
				MiniQbLauncher.getInstance().startIntent(MiniQbLauncher.appContext, intent);
			} else {
				MiniQbLauncher.getInstance().openInQb(MiniQbLauncher.appContext);
			}


		} else {
			if (qbInstalled) {
				onFinished();
				dispatchDownloadDirect(bundle, urlhop, getSucurl);
			} else {
				downloadConfirmed = false;
				if (!TextUtils.isEmpty(url)) {
					StatReporter.getInstance().reportEvent(url);
				}

				if (!Apn.isConnected()) {
					ToastHelper.createToast("网络已断开", Toast.LENGTH_SHORT);
				} else if (Apn.isWifiNow()) {
					dispatchDownload(bundle, urlhop, getSucurl);

				} else {
					final CheckboxConfirmDialog dialog = new CheckboxConfirmDialog(getContext(), ResourceUtil.getContext(), false);
					dialog.setTitleText("当前处于移动数据网络，确定下载？");
					// The positive slot carries the cancel label and only dismisses. The negative
					// slot carries the download label and starts the download.
					dialog.setPositiveButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton("下载", -767945, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Marks the mobile-data download as confirmed. The button is then
							// disabled only if a network is still connected.
							downloadConfirmed = true;
							if (intent != null) {
								StringResUtil.getInstance().startDownload(MiniQbLauncher.appContext, urlhop, getSucurl, null, null, extras);
							} else if (downloadInfo != null) {
								StringResUtil.getInstance().startDownload(MiniQbLauncher.appContext, urlhop, getSucurl, null, null, extras);
							} else {
								StringResUtil.getInstance().startDownload(context, urlhop, getSucurl, "", downloadListener, taskListener, bundle);
							}
							if (null != progressBar && Apn.isConnected()) {
								progressBar.setEnabled(false);
							}
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setScrimHidden(MidPageHolder.getInstance().isMidPageReady());
					dialog.show();
				}
			}

		}
	}

	/**
	 * 设置立即升级按钮
	 *
	 * @param bundle     下载附加信息
	 * @param url        下载参数
	 * @param taskSource 下载参数
	 * @param urlhop     发起下载时的上报数据
	 * @param getSucurl  打开QB时的上报数据
	 * @param bambooUrl  按钮点击的上报数据
	 */
	public void setupUpgrade(final Bundle bundle, final String url, final String taskSource, final String urlhop, final String getSucurl, final String bambooUrl) {
		this.extras = bundle;
		boolean qbInstalled = StringResUtil.getInstance().isDownloaded();
		// With autoLoad set and nothing downloaded yet, the download is posted to a Handler on the
		// calling thread's looper. It therefore runs after the current message and still only
		// proceeds on Wi-Fi.
		if (autoLoad && !qbInstalled) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					dispatchDownload(bundle, url, taskSource);
				}
			});
		}
		setButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(bambooUrl)) {
					StatReporter.getInstance().reportEvent(bambooUrl);
				}
				// The arguments are passed in a shifted order: onUpgradeClick's url receives
				// urlhop, its taskSource receives getSucurl, its urlhop receives url and its
				// getSucurl receives taskSource. As a result, a click reports getSucurl when
				// launching QB and reports urlhop before a download. It downloads with this
				// method's url and taskSource, the same pair autoLoad uses.
				onUpgradeClick(bundle, urlhop, getSucurl, url, taskSource);
			}
		});
	}

	/**
	 * 设置升级按钮监听器
	 *
	 * @param listener 按钮点击监听器
	 */
	public void setButtonClickListener(OnClickListener listener) {
		// Before bind, progressBar is null and the listener is dropped.
		if (progressBar != null) {
			progressBar.setOnClickListener(listener);
		}
	}


	@Override
	public void onStateChanged(View view, boolean isOn) {
		MidPageSettings.setUpdateQbWifiControlStatus(context, isOn);
		if (isOn) {
			indicator.setChecked(true);
		} else {
			indicator.setChecked(false);
		}
	}

	/**
	 * 设置应用安装监听器
	 *
	 * @param listener 安装完成监听器
	 */
	public void setTaskListener(BusinessInfo listener) {
		// Stores the listener for later startDownload calls and registers it for install events
		// immediately.
		this.taskListener = listener;
		StringResUtil.getInstance().registerInstallListener(taskListener);
	}

	/**
	 * 修改按钮上的文本
	 *
	 * @param text 修改后的文本内容
	 */
	public void setUpgradeText(String text) {
		upgradeText = text;
	}

	/**
	 * 绑定控件信息，创建界面和下载回调
	 *
	 * @param autoLoad             是否自动开始下载
	 * @param downloadInfo         下载信息类
	 * @param intent               启动QB的Intent信息
	 */
	public void bind(String icon, String title, String[] description, Drawable thumbnails, int thumbnailWidth, int thumbnailHeight,
			int topMargin, int bottomMargin, int borderMargin, int verticalBorderGap,
			int horizontalBorderGap, boolean showIndicator, boolean autoLoad,
			DownloadFinishCallback downloadInfo, Intent intent) {
		this.autoLoad = autoLoad;
		this.downloadInfo = downloadInfo;
		this.intent = intent;

		// refreshProgress reaches progressBar through setProgress, so the views must be built
		// first.
		initViews();


		refreshProgress();
		// The listener is only created here. registerDownloadListener or
		// reregisterDownloadListener must run afterwards for StringResUtil to receive it.
		createDownloadListener();
	}

	@SuppressLint("NewApi")
	public void reregisterDownloadListener() {
		StringResUtil.getInstance().registerDownloadListener(downloadListener);
	}

	/**
	 * 刷新进度
	 *
	 * @param token 标记
	 */
	public void updateProgress(int token) {
		if (progressBar != null) {
			progressBar.setStyle(token);
		}
	}

	protected void onDownloadDone() {
		// Runs when a download fails. If that happens on Wi-Fi after a confirmed mobile-data
		// download, the flag is cleared and, when extras and midPageView exist, a new download
		// starts with fixed string arguments, the stored download info and extras. A start result
		// other than 1, or any other case, ends in onFinished.
		if (Apn.isWifiNow() && downloadConfirmed) {
			downloadConfirmed = false;
			if (extras != null && MiniQbLauncher.midPageView != null) {
				int ret = StringResUtil.getInstance().startDownload(MiniQbLauncher.appContext, "AWTQB07", "AWTQB08", null, null, downloadInfo, extras);

				if (1 != ret) {
					onFinished();
				}
			} else {
				onFinished();
			}
		} else {
			onFinished();
		}
	}

    /*
	 *	回调和释放资源
	 */

	/**
	 * 回调方法
	 */
	public void onFinished() {
	}


	/**
	 * 反注册下载进度监听，防止内存泄露
	 */
	public void release() {
		// Unregisters only when the stored context and the view's context share one application
		// context. The listener reference is cleared either way.
		if (context != null && getContext() != null && context.getApplicationContext() == getContext().getApplicationContext()) {
			if (downloadListener != null) {
				StringResUtil.getInstance().unregisterDownloadListener(downloadListener);
			}
		}
		downloadListener = null;
	}

	/**
	 * 得到进度条的状态
	 *
	 * @return 进度条状态
	 */
	public int getState() {
		// Reports 1 when no button has been built.
		return progressBar == null ? 1 : progressBar.getStyle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// While the mid page is not ready, a half-transparent black layer covers all children. It
		// is created once and resized to the view on every draw.
		if (!MidPageHolder.getInstance().isMidPageReady()) {
			if (overlay == null) {
				overlay = new ColorDrawable(0x80000000);
			}
			overlay.setBounds(0, 0, getWidth(), getHeight());
			overlay.draw(canvas);

		}
	}
}
