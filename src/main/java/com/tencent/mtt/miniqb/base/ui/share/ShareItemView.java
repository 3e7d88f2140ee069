/*
 * Builds one cell of the share menu: a vertical layout with a 40dp icon above a one-line label, or
 * an empty placeholder that only takes up space. A tap maps the view id to a target package and
 * calls shareTo, which reads the URL and title of the current tab from MiniQbLauncher's web
 * manager. Id 102 goes through captureSnapshot, which renders a small bitmap of the page, writes
 * it to external storage with saveBitmapToFile and passes the file to shareImageToTimeline. Every
 * other id sends a plain-text ACTION_SEND intent. Exceptions on either path are swallowed, so a
 * failure simply produces no share.
 */
package com.tencent.mtt.miniqb.base.ui.share;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.MiniQbWebView;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.info.DownloadFileUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享单个菜单项
 * 
 */
public class ShareItemView extends LinearLayout implements View.OnClickListener {
	
	LayoutParams layoutParams = null;
	private String label = null;
	private Drawable icon = null;
	private boolean empty = false;
	/**
	 * Only the starting value; captureSnapshot overwrites it on every capture from the screen's
	 * aspect ratio, while snapshotHeight stays 150.
	 */
	private int snapshotWidth = 110;
	private int snapshotHeight = 150;
	private int itemHeight;
	private int itemWidth;
	private int itemId;
	Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	/**
	 * The %s is the external storage root and the %d is the candidate index 0 to 99 tried by
	 * saveBitmapToFile.
	 */
	private String snapshotPathFormat = "%s/tencent/tbs/miniqb/snapshot_%d.jpg";
	
	/**
	 * The id becomes the view id, and onClick relies on it to choose the share target.
	 */
	public ShareItemView(Context context, int id, String label, Drawable icon,
			int width, int height, boolean empty) {
		super(context);
		
		this.label = label;
		this.icon = icon;
		this.itemWidth = width;
		this.itemHeight = height;
		this.itemId = id;
		this.empty = empty;
		
		buildViews();
	}
	
	/**
	 * Returns null if external storage is not mounted, if free space is under 200000 bytes, if no
	 * candidate file opens, or if compression fails. getFreeSpace exists only from API 9, hence
	 * the version check and the lint suppression.
	 */
	@SuppressLint("NewApi")
	private File saveBitmapToFile(Bitmap bitmap) {
		
		File file = null;
		Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = null;
		
		try {
			String extStorage = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(extStorage)) {
				return null;
			}
			File sdFile = Environment.getExternalStorageDirectory();
			
			// 判断存储空间是否够用？
			if (Build.VERSION.SDK_INT >= 9) {
				if (sdFile.getFreeSpace() < 200000) {
					return null;
				}
			}
			
			int byteCount = 0;
			
			String fullPath = null;
			// The counter is a filename index, not a byte count. The loop stops at the first index
			// whose stream opens: if snapshot_0.jpg cannot be opened but snapshot_1.jpg can, the
			// image goes to snapshot_1.jpg.
			for (byteCount = 0; byteCount < 100; byteCount++) {
				fullPath = String.format(snapshotPathFormat, sdFile.getPath(),
						byteCount);
				file = new File(fullPath);
				
				// The parent directory is created before each attempt so that opening the stream
				// does not fail for lack of a folder.
				File dir = file.getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				
				fos = DownloadFileUtils.openOutputStream(new File(fullPath), false);
				if (fos != null) {
					break;
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		// fos is still null when all 100 candidates failed; compression uses JPEG at quality 100.
		if (fos != null && bitmap.compress(mFormat, 100, fos)) {
			return file;
		}
		
		return null;
	}
	
	/**
	 * Weight 1 lets the items in a row share its width equally. Empty items get only size and id:
	 * no children, no click listener and no pressed background.
	 */
	private void buildViews() {
		
		layoutParams = new LayoutParams(itemWidth, itemHeight);
		
		setId(itemId);
		layoutParams.weight = 1;
		setLayoutParams(layoutParams);
		setOrientation(VERTICAL);
		
		if (empty == false) {
			ImageView imageView = new ImageView(getContext());
			int iconWidth = ViewUtils.dpToPx(40f);
			int iconHeight = iconWidth;
			LayoutParams imageViewParams = new LayoutParams(iconWidth,
					iconHeight);
			imageViewParams.bottomMargin = ViewUtils.dpToPx(8f);
			imageViewParams.topMargin = ViewUtils.dpToPx(8f);
			imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
			imageView.setLayoutParams(imageViewParams);
			// CENTER scaling draws the drawable at its own size inside the 40dp box, without
			// stretching it.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			if (icon != null) {
				imageView.setImageDrawable(icon);
			}
			addView(imageView);
			
			TextView textView = new TextView(getContext());
			LayoutParams textParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			textParams.gravity = Gravity.CENTER_HORIZONTAL;
			textParams.bottomMargin = ViewUtils.dpToPx(8f);
			textView.setLayoutParams(textParams);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The size is given in pixels converted from dp, so it follows screen density but not
			// the user's font scale.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtils.dpToPx(12.0f));
			textView.setTextColor(0xFF242424);
			if (!TextUtils.isEmpty(label)) {
				textView.setText(label);
			}
			addView(textView);
			
			setOnClickListener(this);
			// Without this background a press gives no visual feedback.
			setBackgroundDrawable(getTabToggleStateDrawable());
		}
	}
	
	/**
	 * A StateListDrawable uses the first state set that matches, in the order the sets were added.
	 * The pressed and focused entries must therefore come before the bare state_enabled entry,
	 * which matches any enabled view. The empty set is the final fallback.
	 */
	private Drawable getTabToggleStateDrawable() {
		StateListDrawable bg = new StateListDrawable();
		
		Drawable d_normal = new ColorDrawable(0x00000000);
		
		ColorDrawable d_pressed = new ColorDrawable(0xFFF2F2F2);
		
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, d_pressed);
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, d_pressed);
		bg.addState(new int[] { android.R.attr.state_focused }, d_pressed);
		bg.addState(new int[] { android.R.attr.state_pressed }, d_pressed);
		bg.addState(new int[] { android.R.attr.state_enabled }, d_normal);
		bg.addState(new int[] {}, d_normal);
		
		return bg;
	}
	
	/**
	 * Off the main thread, blocks the calling thread on this monitor for up to 1000 ms, or until the snapshot callback
	 * calls notifyAll. If the webview or wrapper is null, nothing ever notifies, so the full
	 * second elapses.
	 */
	private void captureSnapshot(final Context context, final IX5WebViewBase webView) {
		
		synchronized (this) {
			final MidPageWebViewWrapper wrapper = MiniQbLauncher.getInstance()
					.getWebViewWrapper();

			final Bitmap snapshot;
			if (wrapper != null && webView != null) {

				// Width is the screen width divided by the screen height, times snapshotHeight.
				// For example, a 1080x1920 screen gives 0.5625 * 150 = 84.375, truncated to 84, so
				// the bitmap is 84x150.
				snapshotWidth = (int) ((float) DeviceUtils
						.getScreenWidth(context)
						/ (float) DeviceUtils.getScreenHeight(context) * (float) (snapshotHeight));

				if (snapshotHeight > 0 && snapshotWidth > 0) {
					snapshot = Bitmap.createBitmap(snapshotWidth,
							snapshotHeight, Bitmap.Config.RGB_565);
					// The callback first wakes any waiting thread, then saves the bitmap and
					// shares it, using the URL and title read from the webview at that moment.
					wrapper.snapshotVisibleWithBitmap(webView, snapshot, false,
							false, false, 0.1f, 0.1f, new Runnable() {
								
								public void run() {
									// Notifying before the slow file write releases the waiting
									// caller at once. This block can only enter after wait has
									// released the monitor.
									synchronized (ShareItemView.this) {
										ShareItemView.this.notifyAll();
									}
									
									File file = saveBitmapToFile(snapshot);
									String url = webView.getUrl();
									String title = webView.getTitle();
									
									shareImageToTimeline(context, url, title,
											file);
									
								}
							});
				}

			}

			// 最多等待一秒，截图完成后会被唤醒
			try {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					// wait releases this monitor while it waits, which is what lets the callback's
					// synchronized notifyAll get in.
					wait(1000);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 分享图片并附带文本
	 */
	private void shareImageToTimeline(Context context, String url,
			String desc, File newFile) {
		try {
			// Nothing is sent without a context, a URL and a saved file.
			if (context == null || TextUtils.isEmpty(url) || newFile == null) {
				return;
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The explicit component sends the image straight to that one activity, with no
			// chooser.
			ComponentName comp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			intent.setType("image/*");
			
			intent.putExtra(Intent.EXTRA_STREAM,
					MiniQbLauncher.getFileUri(context, newFile, intent));
			
			// The description is "标题: " + title + " \n\r" + url. A null title is appended as the
			// text "null" by StringBuilder.
			StringBuilder desc_builder = new StringBuilder();
			desc_builder.append("标题: ");
			desc_builder.append(desc);
			desc_builder.append(" \n\r");
			desc_builder.append(url);
			
			intent.putExtra("Kdescription", desc_builder.toString());
			// NEW_TASK is required when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// If the target activity is not installed, the exception is swallowed and nothing
			// happens.
			context.startActivity(intent);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * midPageView is notified before any checks, so it is told of the share even when no tab
	 * exists and the share stops.
	 */
	public void shareTo(Context context, final String packageName, int id) {
		
		String url = null;
		String desc = "";
		
		if (MiniQbLauncher.midPageView != null) {
			MiniQbLauncher.midPageView.onShareClicked();
		}
		
		MiniQbWebView tab = null;
		try {
			if (MiniQbLauncher.getInstance().getWebManager() != null) {
				tab = MiniQbLauncher.getInstance().getWebManager().getCurrentTab();
			} else {
				tab = null;
			}
			
			if (tab == null) {
				return;
			}
			
			// If reading the tab throws, url stays null and the emptiness check below skips the
			// share.
			url = tab.getUrl();
			desc = tab.getTitle();
			
		} catch (Exception e) {
		}
		
		if (!TextUtils.isEmpty(url)) {
			
			// On the default page, the redirect URL and the home tab's title are shared instead.
			// The home tab also supplies the webview for the snapshot.
			if (url.equalsIgnoreCase(MiniQbLauncher.defaultUrl)) {
				tab = MiniQbLauncher.getInstance().getWebManager().getHomeTab();
				if (tab == null) {
					return;
				}
				
				url = MiniQbLauncher.redirectUrl;
				desc = tab.getTitle();
			} 
			
			// Only this package together with id 102 takes the snapshot path. That path returns
			// without also sending text.
			if ((packageName != null
					&& packageName.equalsIgnoreCase("com.tencent.mm") && id == 102)) {
				captureSnapshot(context, tab.getWebView());
				return;
				
			} else {// 文字 QQ
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// The same title and URL are placed under several extra keys so that different
					// receiving apps can each find them.
					intent.putExtra("sms_body", "分享：" + desc);
					intent.putExtra("url", url);
					intent.putExtra("title", desc);
					intent.putExtra(Intent.EXTRA_TEXT, "分享：" + url);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// With no package, as for the item with id 106, the intent stays implicit and
					// the system offers every text/plain share activity.
					if (!TextUtils.isEmpty(packageName)) {
						intent.setPackage(packageName);
						if (packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
							ComponentName comp = new ComponentName(
									"com.tencent.mobileqq",
									"com.tencent.mobileqq.activity.JumpActivity");
							// An explicit component takes precedence over the package set just
							// above.
							intent.setComponent(comp);
						} else if (packageName
								.equalsIgnoreCase("com.tencent.mm") && id != 102) {
							ComponentName comp = new ComponentName(
									"com.tencent.mm",
									"com.tencent.mm.ui.tools.ShareImgUI");
							intent.setComponent(comp);
						}
					}
					if (context != null) {
						context.startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The listener is only registered on this view itself, so v is always this item and its id
		// is the one given to the constructor.
		int structId = v.getId();
		String packagename = null;
		
		switch (structId) {
		case 101:
			packagename = "com.qzone";
			break;
		case 102: {// 微信朋友圈
			packagename = "com.tencent.mm";
		}
			break;
		case 103: {// 微信好友
			packagename = "com.tencent.mm";
		}
			break;
		case 104:
			packagename = "com.tencent.mobileqq";
			break;
		case 105:
			packagename = "com.sina.weibo";
			break;
		default:
			break;
		}
		
		shareTo(getContext(), packagename, v.getId());
	}
}
