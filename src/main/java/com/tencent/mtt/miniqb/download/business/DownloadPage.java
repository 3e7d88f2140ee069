/*
 * Shows a full-screen download list inside a dialog, with a title bar, a scrollable task list
 * backed by DownloadHistoryAdapter and a bottom bar holding a clear/delete button. DownloadManager
 * events arrive through the TaskListener callbacks and are funnelled into a main-looper Handler.
 * That handler reloads the list on messages 10 and 11 and leaves selection mode on 12. Tapping a
 * task row pauses, resumes, stops or opens the task depending on its status, while the first two
 * rows offer a browser upgrade instead. The constructor registers the page with DownloadManager,
 * show() creates the dialog that the back button later dismisses, and dismissing or cancelling
 * unregisters the page.
 */
package com.tencent.mtt.miniqb.download.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.download.task.event.TaskListener;
import com.evlabex.tencent.task.Task;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.TabManager;
import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.UpgradeChooserDialog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.FileTypeUtils;
import com.tencent.mtt.miniqb.basemodule.stat.StatReporter;
import com.tencent.mtt.miniqb.basemodule.ui.ToastHelper;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.CheckboxConfirmDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;
import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ItemCallback;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表页面
 */
public class DownloadPage extends FrameLayout implements
		DownloadHistoryAdapter.OnItemSelectListener,
		DownloadHistoryAdapter.OnListChangeListener, ScrollAdapter.OnItemActionListener,
		TaskListener, Handler.Callback {

	/**
	 * Created only in show(). The back button and the dismiss listener rely on it, so show() must
	 * run before the page is interacted with.
	 */
	private BaseDialog dialog;

	private FrameLayout bottomBar;
	private ScrollRecyclerView listView;

	private ImageView backButton;
	private TextView clearButton, titleView;

	private DownloadHistoryAdapter listAdapter;

	/**
	 * Set by handleMessage on messages 10 and 11. scheduleRefresh compares against it to throttle
	 * reloads.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Milliseconds that must pass between throttled reloads.
	 */
	private int refreshInterval = 1000;

	/**
	 * Bound to the main looper, so list reloads requested from the deletion thread or from task
	 * callbacks run on the UI thread.
	 */
	private Handler handler;

	public DownloadPage(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#fff2f2f2"));

		// Registered before any view exists. The dismiss and cancel listeners in show() set the
		// callback back to null.
		DownloadManager.getInstance().setCallback(this);
		handler = new Handler(Looper.getMainLooper(), this);
		initViews();
	}

	/**
	 * With openDirectly false, video, playable or document, audio, image and archive files get a
	 * chooser: option 0 hands the file's open intent to the QQ browser, and any other option tries
	 * an installed app. Other types open only if a handler app exists, otherwise a toast is shown.
	 * With openDirectly true the file is opened with an app straight away, with no handler check.
	 * The path is always directory + separator + fileName.
	 */
	public static void openFile(final Context context,
			final boolean openDirectly, final String directory,
			final String fileName) {
		if (!openDirectly) {
			StatReporter.getInstance().reportEvent("AWTQB11");
			if (FileTypeUtils.isVideoFile(fileName, null)
					|| FileTypeUtils.isPlayableOrDocument(fileName, null, null) || FileTypeUtils.isAudioUrl(fileName)
					|| FileTypeUtils.isImageFile(fileName, null) || FileTypeUtils.isArchiveUrl(fileName)) {
				UpgradeChooserDialog chooserDialog = new UpgradeChooserDialog(
						context, new UpgradeChooserDialog.OnOptionSelectedListener() {

							@Override
							public void onOptionSelected(int position) {
								// If getWebManager returns null, choosing this option does nothing
								// beyond closing the chooser.
								if (position == 0) {
									Bundle x5Params = new Bundle();
									TabManager webManager = MiniQbLauncher.getInstance()
											.getWebManager();
									if (webManager != null) {
										x5Params.putString(
												"param_key_positionid", Integer
														.toString(webManager.getPageType()));
										x5Params.putString(
												"param_key_featureid", "MiniQB");
										x5Params.putString(
												"param_key_functionid", "0201");

										StatReporter.getInstance().reportEvent("AWTQB13");
										MidPageView.launchQbBrowser(
												context,
												"AWTQB14",
												"AWTQB15",
												FileTypeChecker.buildOpenIntent(context, new File(
														directory + File.separator + fileName)), x5Params);
									}
								} else {
									StatReporter.getInstance().reportEvent("AWTQB16");
									// A false result from openWithApp means no app took the file,
									// so the upgrade hint toast is shown.
									if (!Boolean.valueOf(FileTypeChecker.openWithApp(
											new File(directory + File.separator + fileName),
											context))) {
										ToastHelper
												.createToast("手机中没有应用可以打开此文件，升级QQ浏览器，立马查看。",
														0);
									}
								}
							}
						});
				chooserDialog.showDialog();
			} else {
				StatReporter.getInstance().reportEvent("AWTQB91");
				if (FileTypeChecker.hasHandlerApp(context, new File(directory
						+ File.separator + fileName))) {
					FileTypeChecker.openWithApp(new File(directory
							+ File.separator + fileName), context);
				} else {
					ToastHelper.createToast("手机中没有应用可以打开此文件。", 0);
				}
			}
		} else {
			StatReporter.getInstance().reportEvent("AWTQB12");
			FileTypeChecker.openWithApp(new File(directory + File.separator
					+ fileName), context);
		}
	}

	/**
	 * The bottom bar is visible only while filterTasks(false) returns tasks. In mode 1 (selection)
	 * the button reads 删除 and is enabled only when at least one row is selected. In mode 0 it
	 * reads 清空 and is enabled only when any task exists. Any other mode leaves the button text and
	 * state unchanged.
	 */
	private void updateButtons(int currentMode) {
		if (bottomBar != null) {
			if (!DownloadManager.filterTasks(false).isEmpty()) {
				bottomBar.setVisibility(VISIBLE);
			} else {
				bottomBar.setVisibility(GONE);
			}
		}
		if (clearButton != null) {
			if (currentMode == 1) {
				ArrayList<Integer> selectedPositions = listAdapter
						.getSelectedPositions();
				if (selectedPositions == null || selectedPositions.size() <= 0) {
					clearButton.setEnabled(false);
				} else {
					clearButton.setEnabled(true);
				}
				clearButton.setText("删除");
			} else if (currentMode == 0) {
				List<DownloadTask> taskList = DownloadManager.filterTasks(false);
				if (taskList == null || taskList.isEmpty()) {
					clearButton.setEnabled(false);
				} else {
					clearButton.setEnabled(true);
				}
				clearButton.setText("清空");
			}
		}
	}

	/**
	 * Layout: a 48dp top bar, the list below it with a 58dp top margin and a 48dp bottom margin,
	 * and a 48dp bottom bar pinned to the bottom. The back and clear button handlers are attached
	 * last.
	 */
	private void initViews() {
		FrameLayout topBar = new FrameLayout(getContext());
		addView(topBar, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48.0F,
						getContext())));
		topBar.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_titlebar_bg"));

		backButton = new ImageView(getContext());
		backButton.setImageDrawable(ViewUtils.createStateDrawable(
				 "x5_midpage_back_normal", "x5_midpage_back_press", "x5_midpage_back_press"));
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.leftMargin = ViewUtils.dpToPx(24.0F, getContext());
		topBar.addView(backButton, params);

		titleView = new TextView(getContext());
		titleView.setText("文件下载");
		titleView.setTextColor(Color.parseColor("#ff333333"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.dpToPx(18.0F, getContext()));
		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		topBar.addView(titleView, params);

		clearButton = new TextView(getContext());

		listView = new ScrollRecyclerView(getContext(), true, false);
		listView.setSelectable(false);
		listView.setEditable(true);
		listView.setBackgroundColor(Color.parseColor("#fff2f2f2"));

		// The listeners are attached before refresh() so that any callbacks it triggers already
		// reach this page.
		listAdapter = new DownloadHistoryAdapter(listView);
		listAdapter.setItemListener((DownloadHistoryAdapter.OnItemSelectListener) this);
		listAdapter.setListListener((DownloadHistoryAdapter.OnListChangeListener) this);
		listAdapter.setItemActionListener((ScrollAdapter.OnItemActionListener) this);
		listAdapter.refresh();
		listView.setAdapter(listAdapter);
		// Removed again in the dismiss and cancel listeners, which stops progress events from
		// reaching a closed page.
		DownloadManager.getInstance().addGlobalListener((TaskListener) this);

		params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		params.topMargin = ViewUtils.dpToPx(58.0F, getContext());
		params.bottomMargin = ViewUtils.dpToPx(48.0F, getContext());
		addView(listView, params);

		bottomBar = new FrameLayout(getContext());
		params = new LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48.0F,
						getContext()));
		params.gravity = Gravity.BOTTOM;
		addView(bottomBar, params);
		bottomBar.setBackgroundDrawable(ResourceUtil.getDrawable("x5_midpage_titlebar_bg"));

		params = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		clearButton.setTextColor(ViewUtils.createColorStateList(
				Color.parseColor("#ff333333"),
				Color.parseColor("#ff4c9afa"),
				Color.parseColor("#ff4c9afa"),
				Color.parseColor("#80333333"))
		);
		clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.dpToPx(16.0F, getContext()));
		clearButton.setText("清空");
		clearButton.setPadding(ViewUtils.dpToPx(24.0F, getContext()), 0,
				ViewUtils.dpToPx(24.0F, getContext()), 0);
		bottomBar.addView(clearButton, params);
		// Same visibility rule as updateButtons, applied once for the initial state.
		if (!DownloadManager.filterTasks(false).isEmpty()) {
			bottomBar.setVisibility(VISIBLE);
		} else {
			bottomBar.setVisibility(GONE);
		}

		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In selection mode, back first returns the list to mode 0. Only in other modes
				// does it close the dialog.
				if (listView.currentMode == 1) {
					listView.switchToStateZero();
				} else {
					dialog.dismiss();
				}
			}
		});

		clearButton.setOnClickListener(new android.view.View.OnClickListener() {

			private void deleteTasks(final boolean deleteFile) {
				// The deletion runs on a background thread. The selected tasks are read here, on
				// the main thread, when the button is clicked, before the thread starts.
				// Message 12, which clears the selection, is only sent after the loop.
				final boolean selectionMode = listView.currentMode == 1;
				// Stays null when not in selection mode or when nothing is selected. In the latter
				// case the thread finds no tasks and deletes nothing.
				List<DownloadTask> selectedTasks = null;
				if (selectionMode) {
					ArrayList<Integer> selectedPositions = listAdapter
							.getSelectedPositions();
					if (selectedPositions != null
							&& !selectedPositions.isEmpty()) {
						selectedTasks = new ArrayList<DownloadTask>();
						ArrayList items = listAdapter
								.getItems();
						if (items != null && !items.isEmpty()) {
							int size = items.size();
							// task rows start at position 2
							for (int i = 2; i < size; i++) {
								if (selectedPositions.contains(i)) {
									selectedTasks.add((DownloadTask) ((ScrollAdapter.Item) items
											.get(i)).data);
								}
							}
						}
					}
				}
				// A final copy is needed so the Runnable can capture the list.
				final List<DownloadTask> chosenTasks = selectedTasks;
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<DownloadTask> taskList = null;
						if (selectionMode) {
							taskList = chosenTasks;
						} else {
							// In clear-all mode the task list is fetched on the background thread
							// itself, not at click time.
							taskList = DownloadManager.filterTasks(false);
						}
						if (taskList != null && !taskList.isEmpty()) {
							for (DownloadTask task : taskList) {
								DownloadManager.getInstance().removeTask(
										task.getTaskId(), deleteFile);
							}
						}

						// Message 11 reloads the adapter and refreshes its views on the main
						// thread after all removals.
						handler.sendEmptyMessage(11);
						handler.sendEmptyMessage(12);

						// The reported event depends on whether files were deleted along with the
						// tasks.
						if (deleteFile) {
							StatReporter.getInstance().reportEvent("AWTQB21");
						} else {
							StatReporter.getInstance().reportEvent("AWTQB22");
						}
					}
				}).start();
			}

			// Builds a confirmation dialog whose title and action label follow the mode at click
			// time. The positive button only cancels; the red negative button performs the
			// deletion.
			@Override
			public void onClick(final View v) {
				StatReporter.getInstance().reportEvent("AWTQB17");
				final CheckboxConfirmDialog confirmDialog = new CheckboxConfirmDialog(
						getContext(), ResourceUtil.createThemedContext(getContext(), "x5_dialogTheme"));
				confirmDialog
						.setTitleText(listView.currentMode == 1 ? "删除所选下载任务？"
								: "清空所有下载任务？");
				confirmDialog.setCheckboxLabel("同时删除对应文件");
				confirmDialog.setPositiveButtonText("取消");
				confirmDialog.setNegativeButton(
						listView.currentMode == 1 ? "删除"
								: "清空", 0xFFF44837,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								// The checkbox decides whether the downloaded files are removed
								// too. deleteTasks returns as soon as its thread starts.
								deleteTasks(confirmDialog.isChecked());

								// The mid page update is scheduled right after the thread starts,
								// not after the deletion finishes.
								MidPageView midPage = MidPageHolder.getInstance().getMidPageView();
								if (midPage != null) {
									midPage.scheduleUpdate();
								}
							}
						});
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.setScrimHidden(MidPageHolder.getInstance().isMidPageReady());
				confirmDialog.show();
			}
		});
	}

	/**
	 * Wraps this view in a themed, untitled, full-screen dialog with a transparent window
	 * background. The overridden onKeyUp uses the back key to leave selection mode before falling
	 * through to the default dialog handling.
	 */
	@SuppressLint("NewApi")
	public void show() {
		//统计下载列表打开
		StatReporter.getInstance().reportEvent("AWTQB24");
		Context context = ResourceUtil.createThemedContext(getContext(), "x5_dialogTheme");
		dialog = new BaseDialog(context) {
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (listView.currentMode == 1) {
						listView.switchToStateZero();
						return true;
					}
				}
				return super.onKeyUp(keyCode, event);
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// setFitsSystemWindows is called only on API level 14 and above.
		if (Build.VERSION.SDK_INT >= 14) {
			setFitsSystemWindows(true);
			setBackgroundColor(Color.parseColor("#fff2f2f2"));
		}
		dialog.getWindow().setContentView(this);
		WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
		attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(attrs);

		// On dismiss the page unregisters from DownloadManager. If a redirect is pending, the flag
		// is cleared and the mid page is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DownloadManager.getInstance().removeGlobalListener(
						DownloadPage.this);
				DownloadManager.getInstance()
						.setCallback((DownloadPage) null);
				
				MiniQbLauncher helper = MiniQbLauncher.getInstance();
				if (helper.isRedirectPending()) {
					helper.clearRedirectPending();
					helper.closeMidPage(false);
				}
			}
		});
		// Android's cancel also dismisses the dialog, so the dismiss listener runs after this one
		// as well.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				DownloadManager.getInstance().removeGlobalListener(
						DownloadPage.this);
				DownloadManager.getInstance()
						.setCallback((DownloadPage) null);
			}
		});
		// If the window token is no longer valid, the exception is swallowed and the page is
		// simply not shown.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	@Override
	public void onItemSelected(int position) {
		updateButtons(listView.currentMode);
	}

	@Override
	public void onItemAction(View viewItem, int position, ItemCallback itemCallback) {

	}

	/**
	 * Positions 0 and 1 open the upgrade dialog, and higher positions are task rows whose action
	 * depends on getStatus(). Status 0 pauses the task and marks it paused; 1, 2 and 4 pause it; 3
	 * opens the file or offers to download it again; 5 resumes it; 6 and 11 stop it. Statuses 5, 6
	 * and 11 act only when the network is ready. Example: a task with status 3 whose file is
	 * missing shows the re-download dialog instead of opening the file.
	 */
	@Override
	public void onItemClick(View viewItem, int position, ItemCallback itemCallback) {
		// Positions past the adapter's item count are ignored.
		if (position < listAdapter.getItemCount()) {
			if (position > 1) {
				// Rows without data do nothing and trigger no refresh.
				if (listAdapter.getItem(position).data != null) {
					final DownloadTask task = (DownloadTask) listAdapter.getItem(position).data;
					switch (task.getStatus()) {
					case 0:
						DownloadManager.getInstance().pauseTask(
								task.getTaskId());
						task.markPaused();
						break;
					case 1:
					case 2:
					case 4:
						DownloadManager.getInstance().pauseTask(
								task.getTaskId());
						break;
					case 3:
						File destFile = new File(task.getDirectory(),
								task.getFileName());
						if (destFile.exists()) {
							openFile(getContext(), task.isOpenDirectly(),
									task.getDirectory(), task.getFileName());
						} else {
							final CheckboxConfirmDialog redownloadDialog = new CheckboxConfirmDialog(
									getContext(), ResourceUtil.createThemedContext(getContext(), "x5_dialogTheme"));
							redownloadDialog.setTitleText("文件已删除，确定重新下载？");
							redownloadDialog.setPositiveButtonText("取消");
							redownloadDialog.setNegativeButton("重新下载",
									0xFFF44837,
									new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											redownloadDialog.dismiss();
											DownloadManager.getInstance()
													.resumeTask(task.getTaskId());
											// Reloads immediately rather than through the
											// throttle, so the resumed task shows at once.
											handler.sendEmptyMessage(11);
										}
									});
							redownloadDialog
									.setCanceledOnTouchOutside(false);
							redownloadDialog.setScrimHidden(MidPageHolder.getInstance().isMidPageReady());
							redownloadDialog.show();
						}
						break;
					case 5:
						if (!Apn.isNetworkReady()) {
							ToastHelper.createToast("当前无网",
									1);
							// This break leaves only the switch, so the refresh message below is
							// still sent.
							break;
						}
						DownloadManager.getInstance().resumeTask(
								task.getTaskId());
						break;
					case 6:
					case 11:
						if (!Apn.isNetworkReady()) {
							ToastHelper.createToast("当前无网",
									1);
							break;
						}
						DownloadManager.getInstance().stopTask(task.getTaskId());
						break;
					default:
						break;
					}
					// Sent for every handled task row, including the no-network cases, to reload
					// the list and scroll.
					handler.sendEmptyMessage(10);
				}
			} else {
				// Header rows 0 and 1 show the upgrade offer only when a web manager exists.
				final TabManager webManager = MiniQbLauncher.getInstance()
						.getWebManager();
				if (webManager != null) {
					Bundle x5Params = new Bundle();
					x5Params.putString("param_key_positionid",
							Integer.toString(webManager.getPageType()));
					x5Params.putString("param_key_featureid",
							"MiniQB");
					x5Params.putString("param_key_functionid",
							"0203");
					DownloadManager.getInstance().showUpdateDialog(
							getContext(),
							"升级最新版QQ浏览器",
							"1. 支持46种文件格式打开；\n" + "2. 本地文件高效分类管理；\n"
									+ "3. 更多下载管理能力；", "立即升级",
							ResourceUtil.getDrawable("x5_midpage_file_update_dlg_banner"),
							true, false, StatActions.UPGRADE_TITLE,
							StatActions.UPGRADE_CONTENT,
							StatActions.UPGRADE_BUTTON, x5Params,
							MiniQbLauncher.midPageView.getUpdateListener(), null, false, null);

					StatReporter.getInstance().reportEvent(StatActions.UPGRADE_SHOW_STAT);
				}
			}
		}
	}

	@Override
	public boolean onItemLongPress(View viewItem, int viewType) {
		return false;
	}

	@Override
	public void onItemChecked(View viewItem, int viewType, boolean isChecked) {
		updateButtons(listView.currentMode);
	}

	// refreshes at most once per refreshInterval
	public void scheduleRefresh() {
		handler.removeMessages(10);
		if (System.currentTimeMillis() - lastRefreshTime >= refreshInterval) {
			handler.sendEmptyMessage(10);
		} else {
			handler.sendEmptyMessageDelayed(10, refreshInterval);
		}
	}

	@Override
	public void onListChanged(List<DownloadTask> fileList) {
		updateButtons(listView.currentMode);
	}

	/**
	 * Not throttled: it always sends message 11, which also refreshes the adapter's views.
	 */
	public void requestRefresh() {
		handler.sendEmptyMessage(11);
	}

	@Override
	public void onTaskCreated(Task task) {
	}

	@Override
	public void onTaskStarted(Task task) {
		scheduleRefresh();
	}

	@Override
	public void onTaskProgress(Task task) {
		scheduleRefresh();
	}

	@Override
	public void onTaskCompleted(Task task) {
		scheduleRefresh();
	}

	@Override
	public void onTaskFailed(Task task) {
		scheduleRefresh();
	}

	@Override
	public void onTaskExtEvent(Task task) {
		scheduleRefresh();
	}

	/**
	 * Created lazily on first use and reused on every later draw.
	 */
	Drawable maskDrawable;

	/**
	 * Until the mid page is ready, a half-transparent black layer is drawn over all children after
	 * they are drawn.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!MidPageHolder.getInstance().isMidPageReady()) {
			if (maskDrawable == null) {
				maskDrawable = new ColorDrawable(0x80000000);
			}
			maskDrawable.setBounds(0, 0, getWidth(), getHeight());
			maskDrawable.draw(canvas);
		}
	}

	/**
	 * Messages 10 and 11 both reload the list and update lastRefreshTime, so the throttle counts
	 * either. Message 10 then scrolls with position -1, while 11 refreshes the item views instead.
	 * Message 12 returns the list to mode 0. Returning false leaves the message unconsumed for the
	 * Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			lastRefreshTime = System.currentTimeMillis();
			listAdapter.loadDownloadList();
			listView.scrollToPosition(-1);
			break;
		case 11:
			lastRefreshTime = System.currentTimeMillis();
			listAdapter.loadDownloadList();
			listAdapter.refreshViews();
			break;
		case 12:
			listView.switchToStateZero();
			break;
		default:
			break;
		}
		return false;
	}

}
