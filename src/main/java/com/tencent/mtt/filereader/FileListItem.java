/*
 * A list row for an item of type T, built on TitleBarLayout slots: an icon container in slot 1, a
 * two-line title in slot 2 and, when enabled, an arrow in slot 4. init is the entry point. It
 * loads all dimensions first, sizes the row, then creates the views from those dimensions, so
 * fields such as showArrow and iconMode must be set before calling it. setIconByName swaps the
 * icon drawable through a per-instance cache, and a main-looper handler routes messages to
 * handleMessage.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.Point2;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBarLayout;

import java.util.HashMap;

public class FileListItem<T> extends TitleBarLayout implements Handler.Callback {
	/**
	 * Created lazily and shared by all instances; holds a square size in pixels taken from one
	 * dimension resource.
	 */
	private static Point2 sharedIcon = null;

	public static final int itemMargin = ResourceUtil.getDimenPixelSize("bookmark_loca_chioce_item_margin");

	protected EllipsizeTextView titleView = null;

	protected Bitmap iconBitmap = null;

	protected boolean hasThumbnail = false;

	protected int thumbnailBg = ResourceUtil.getColor("theme_thumbnail_bg");

	public String emptyText = SkinHelper.undefinedValue;

	protected int titleTextSize;

	protected int itemHeight;

	protected int iconWidth;

	protected int iconHeight;

	protected int iconMarginRight;

	public int iconMarginLeft;

	protected int arrowWidth;

	protected int itemType = 1;

	protected String titleColor;

	/**
	 * The value stored by setItem; the row's own code never reads it.
	 */
	public T item;

	protected QBRelativeLayout iconContainer;

	public boolean showArrow = false;

	protected SkinImageView arrowView;

	protected SkinImageView iconView;

	// 0 sizes the icon like the item's icon area, otherwise like the shared small icon
	protected byte iconMode = 1;

	protected boolean selected = false;

	public static Point2 getSharedIcon() {
		// Computed on the first call only, and later calls return the same object; both sides come
		// from one width, so a width of 24 px gives 24 x 24.
		if(sharedIcon == null) {
			int w = ResourceUtil.getDimenPixelSize("list_file_icon_width_small");
			sharedIcon = new Point2(w, w);
		}
		return sharedIcon;
	}

	/**
	 * Per-instance map from resource name to drawable; only non-null lookups are stored, so a name
	 * that resolves to nothing is looked up again on each call.
	 */
	HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

	protected Handler handler;

	/**
	 * Must run before any of the create*View methods, since they size and style their views from
	 * these fields.
	 */
	protected void initDimens() {

		itemHeight = ResourceUtil.getDimenPixelSize("file_list_item_height");
		iconWidth = ResourceUtil.getDimenPixelSize("file_list_icon_width");
		iconHeight = ResourceUtil.getDimenPixelSize("file_list_icon_height");
		iconMarginLeft = ResourceUtil.getDimenPixelSize("list_item_icon_margin_left");

		iconMarginRight = ResourceUtil.getDimenPixelSize("file_list_icon_margin_right");
		titleTextSize = ResourceUtil.getDimenPixelSize("common_fontsize_t3");
		titleColor = "x5_midpage_theme_common_color_a1";
		arrowWidth = ResourceUtil.getDimenPixelSize("list_item_icon_width");

	}

	public FileListItem(Context ctx, int type) {
		super(ctx);
		// Messages posted to this handler run on the main thread and are passed to handleMessage
		// below.
		handler = new Handler(Looper.getMainLooper(), this);

		this.itemType = type;
	}

	public void setItem(T t) {
		item = t;
	}

	public void setIconByName(String resName) {
		Drawable drawable = drawableCache.get(resName);
		if(drawable == null) {
			drawable = ResourceUtil.getDrawable(resName);
			if(drawable != null) {
				drawableCache.put(resName, drawable);
			}
		}
		// A name that resolves to nothing leaves the current icon unchanged; iconView must already
		// exist, so init must have run first.
		if (drawable != null) {
			iconView.setImageDrawable(drawable);
		}
	}

	public void createIconView() {
		iconContainer = new QBRelativeLayout(getContext());

		// The container takes the full icon-area size and margins, while the image inside it may
		// be smaller when iconMode is not 0.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		lparams.gravity = Gravity.CENTER_VERTICAL;
		lparams.leftMargin = iconMarginLeft;
		lparams.rightMargin = iconMarginRight;
		iconContainer.setLayoutParams(lparams);
		iconContainer.setClipToOutline(true);
		addChildToSlot(iconContainer, 1);

		iconView = new SkinImageView(getContext());
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setClipToOutline(true);
		// With iconMode 0 the image fills the container; otherwise it uses the shared small icon
		// size and is centered by the rule below.
		int width = iconMode == 0 ? iconWidth : getSharedIcon().x;
		int height = iconMode == 0 ? iconHeight : getSharedIcon().y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconView.setLayoutParams(params);
		iconContainer.addView(iconView);
	}

	public void createTitleView() {
		titleView = new EllipsizeTextView(getContext());
		titleView.setTintEnabled(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(params);
		titleView.setMaxLines(2);
		// Long titles are cut in the middle across at most two lines, which keeps both the start
		// and the end of the text visible.
		titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		titleView.setTextSize(titleTextSize);
		titleView.setTextColorRes(titleColor);
		titleView.setClickable(false);

		addChildToSlot(titleView, 2);
	}

	public final void init() {
		initDimens();
		// The height comes from initDimens, so that call has to come first.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
		setLayoutParams(params);

		createIconView();
		createTitleView();

		createArrowView();

		// Padding is cleared after the children are added, so slot content sits flush with the row
		// edges.
		setHorizontalPadding(0);
		setVerticalPadding(0);
	}

	public boolean handleMessage(Message msg) {
		// Returns false, so messages are left unhandled here.
		return false;
	}

	public void createArrowView() {
		// Read only at creation time; setting showArrow after init adds no arrow.
		if (showArrow) {
			arrowView = new SkinImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(arrowWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			arrowView.setLayoutParams(params);
			// Set after setLayoutParams, but on the same params object, so the margin still
			// applies.
			params.rightMargin = itemMargin;
			arrowView.setClickable(false);
			arrowView.setIconStyleDefault("theme_item_arrow_normal", SkinHelper.undefinedValue, "theme_item_arrow_normal", SkinHelper.undefinedValue);
			addChildToSlot(arrowView, 4);
		}
	}
}
