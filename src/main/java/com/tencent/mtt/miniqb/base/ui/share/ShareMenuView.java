/*
 * Bottom-sheet share menu. It is a full-screen view added to MidPageHolder's content layout, with
 * a dimmed backdrop and a toolbar holding up to two rows of four ShareItemViews. At construction
 * it asks the PackageManager for text/plain ACTION_SEND activities, creates one item per
 * recognized package plus a "more" item, and pads the set with placeholders to eight. show()
 * attaches the view, lays out the rows and, on the first pre-draw, slides the toolbar up while the
 * backdrop darkens; dismiss() reverses this and detaches the view. The shown and animating flags
 * make dismiss act once per showing and never during an animation.
 */
package com.tencent.mtt.miniqb.base.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.MidPageHolder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import android.animation.ObjectAnimator;
import android.animation.Animator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.animation.ValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewAnimatorProxy;
import com.tencent.mtt.miniqb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享菜单
 * 
 */
public class ShareMenuView extends LinearLayout implements View.OnClickListener {
	private FrameLayout container;
	private LinearLayout toolbar;
	private ImageView dimView;
	private boolean shown;
	private boolean animating;
	private LinearLayout rowsContainer;
	Drawable dimDrawable;
	
	// ui显示需要
	private ShareItemView qzoneItem;
	private ShareItemView wechatMomentsItem;
	private ShareItemView wechatItem;
	private ShareItemView qqItem;
	private ShareItemView weiboItem;
	private ShareItemView moreItem;
	/**
	 * Keyed by view id: 101 to 106 are real items and 107 upward are placeholders. The ascending
	 * key order sets each item's position in the grid.
	 */
	private Map<Integer, ShareItemView> itemMap = new HashMap<Integer, ShareItemView>();
	/**
	 * Counts real items only, never placeholders; layoutRows uses it to decide whether to add a
	 * second row.
	 */
	private int itemCount = 0;
	private int perRow = 4;
	
	private ArrayList<ResolveInfo> shareTargets;
	
	public ShareMenuView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		
		// container
		container = new FrameLayout(context);
		// A height of 0 with weight 1 makes the container fill the menu. Being clickable, it turns
		// a tap on the backdrop into a dismiss.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0,
				1.0f);
		container.setLayoutParams(params);
		container.setClickable(true);
		container.setOnClickListener(this);
		addView(container);
		// Added first, so it is drawn beneath the toolbar; its background color is what darkens
		// the screen.
		dimView = new ImageView(getContext());
		container.addView(dimView);
		// toolbar
		toolbar = new LinearLayout(context);
		FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		toolbarParams.gravity = Gravity.BOTTOM;
		toolbar.setLayoutParams(toolbarParams);
		toolbar.setOrientation(LinearLayout.VERTICAL);
		toolbar.setBackgroundDrawable(ResourceUtil
				.getDrawable("x5_midpage_toolbar_bg"));
		container.addView(toolbar);
		
		rowsContainer = new LinearLayout(context);
		LayoutParams rcParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		rcParams.setMargins(ViewUtils.dpToPx(8f), ViewUtils.dpToPx(24f),
				ViewUtils.dpToPx(8f), ViewUtils.dpToPx(24f));
		
		rowsContainer.setLayoutParams(rcParams);
		rowsContainer.setOrientation(LinearLayout.VERTICAL);
		rowsContainer.setBackgroundColor(Color.WHITE);
		// Taps on blank parts of the white panel also reach onClick and close the menu.
		rowsContainer.setClickable(true);
		rowsContainer.setFocusable(true);
		rowsContainer.setFocusableInTouchMode(true);
		rowsContainer.setOnClickListener(this);
		toolbar.addView(rowsContainer);
		
		shareTargets = queryShareTargets();
		buildShareItems();
	}
	
	/**
	 * When not animated, the view is removed at once. When animated, the toolbar slides down by
	 * its own height over 250ms while the backdrop fades. animating stays true until the view is
	 * removed, which blocks a second dismiss.
	 */
	private void dismissAnimated(boolean animated, final Runnable endAction) {
		animating = true;
		if (!animated) {
			FrameLayout content = MidPageHolder.getInstance().getContentLayout();
			if (content != null) {
				content.removeView(this);
			}
			animating = false;
			if (endAction != null) {
				endAction.run();
			}
		} else {
			toolbar.setTranslationY(0.0f);
			ViewAnimatorProxy.animate(toolbar)
					.translationY(toolbar.getHeight())
					.setInterpolator(new DecelerateInterpolator(1)).setDuration(250)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							FrameLayout content = MidPageHolder.getInstance().getContentLayout();
							if (content != null) {
								content.removeView(ShareMenuView.this);
							}
							animating = false;
							if (endAction != null) {
								endAction.run();
							}
						}
					}).start();
			
			// 102 of 255 is about 40% black, the same alpha that show ends on.
			ValueAnimator v = ValueAnimator.ofInt(new int[] { 102, 0 });
			v.setInterpolator(new LinearInterpolator());
			v.setDuration(250);
			v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer alpha = (Integer) animation.getAnimatedValue();
					if (alpha != null) {
						dimView.setBackgroundDrawable(new ColorDrawable(Color
								.argb(alpha, 0, 0, 0)));
					}
				}
			});
			v.start();
		}
	}
	
	/**
	 * Rebuilds both rows from scratch on every show. Items are first detached from the old rows
	 * because addView throws if a child already has a parent.
	 */
	private void layoutRows() {
		Context context = getContext();
		for (int i = 0; i < rowsContainer.getChildCount(); i++) {
			((LinearLayout) rowsContainer.getChildAt(i)).removeAllViews();
		}
		rowsContainer.removeAllViews();
		
		LinearLayout firstRow = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		firstRow.setLayoutParams(params);
		firstRow.setOrientation(LinearLayout.HORIZONTAL);
		firstRow.setBackgroundColor(Color.WHITE);
		firstRow.setOnClickListener(this);
		
		LinearLayout secondRow = new LinearLayout(context);
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params1.setMargins(0, ViewUtils.dpToPx(16f), 0, 0);
		secondRow.setLayoutParams(params1);
		secondRow.setOrientation(LinearLayout.HORIZONTAL);
		secondRow.setBackgroundColor(Color.WHITE);
		secondRow.setOnClickListener(this);
		
		if (itemMap != null && itemMap.size() > 0) {
			Object[] keys = itemMap.keySet().toArray();
			// Keys sorted in ascending order put items in id order. For example, with ids 101,
			// 102, 103, 104, 106 and placeholders 107 to 109, the first row gets 101 to 104 and
			// the second row gets 106 to 109.
			Arrays.sort(keys);
			
			for (int i = 0; i < perRow; i++) {
				
				ShareItemView item = itemMap.get(keys[i]);
				if (item == null) {
					continue;
				}
				firstRow.addView(item);
			}
			
			rowsContainer.addView(firstRow);
			
			// With four or fewer real items, only the first row is added, so trailing placeholders
			// stay hidden. Indexing up to keys[7] relies on the padding to eight done in
			// buildShareItems.
			if (itemCount > 4) {
				for (int i = perRow; i < perRow * 2; i++) {
					ShareItemView item = itemMap.get(keys[i]);
					if (item == null) {
						continue;
					}
					
					secondRow.addView(item);

				}
				rowsContainer.addView(secondRow);
			}
		}
	}
	
	// 查询当前支持的分享选项
	private ArrayList<ResolveInfo> queryShareTargets() {
		// Returns null only when there is no PackageManager. Otherwise it returns every activity
		// that accepts a text/plain send, which may be an empty list.
		Intent intent = new Intent(Intent.ACTION_SEND);
		PackageManager pm = getContext().getPackageManager();
		
		intent.setType("text/plain");
		
		ArrayList<ResolveInfo> entireList = null;
		if (pm == null) {
			return entireList;
		}
		
		entireList = new ArrayList<ResolveInfo>();
		List<ResolveInfo> cleanList = pm.queryIntentActivities(intent, 0);
		entireList.addAll(cleanList);
		return entireList;
	}
	
	/**
	 * Each item is created only if its field is still null. Repeated calls from show, and several
	 * activities from one package, therefore add nothing twice. A package counts when its name
	 * contains one of the strings, and the first branch that matches wins.
	 */
	private void buildShareItems() {
		
		if (shareTargets == null) {
			return;
		}
		
		if (shareTargets != null && shareTargets.size() <= 0) {
			return;
		}
		
		int w = ViewUtils.dpToPx(40f);
		int h = ViewUtils.dpToPx(80f);
		
		try {
			for (ResolveInfo ri : shareTargets) {
				if (ri.activityInfo.packageName.contains("com.qzone")) {
					if (qzoneItem == null) {
						qzoneItem = new ShareItemView(getContext(), 101,
								"QQ空间", ResourceUtil
										.getDrawable("x5_midpage_menu_share_qzone"), w, h,
								false);
						itemMap.put(101, qzoneItem);
						itemCount++;
					}
				} else if (ri.activityInfo.packageName
						.contains("com.tencent.mm")) {
					// A single matching package produces two items, ids 102 and 103, which counts
					// twice toward itemCount.
					if (wechatMomentsItem == null) {
						wechatMomentsItem = new ShareItemView(getContext(),
								102, "微信朋友圈", ResourceUtil
										.getDrawable("x5_midpage_menu_share_timeline"),
								w, h, false);
						itemMap.put(102, wechatMomentsItem);
						itemCount++;
					}
					
					if (wechatItem == null) {
						wechatItem = new ShareItemView(
								getContext(),
								103,
								"微信好友",
								ResourceUtil.getDrawable("x5_midpage_menu_share_wechat"),
								w, h, false);
						itemMap.put(103, wechatItem);
						itemCount++;
					}
				} else if (ri.activityInfo.packageName
						.contains("com.tencent.mobileqq")) {
					if (qqItem == null) {
						qqItem = new ShareItemView(getContext(), 104, "QQ好友",
								ResourceUtil.getDrawable("x5_midpage_menu_share_qq"), w,
								h, false);
						itemMap.put(104, qqItem);
						itemCount++;
					}
				} else if (ri.activityInfo.packageName
						.contains("com.sina.weibo")) {
					if (weiboItem == null) {
						weiboItem = new ShareItemView(getContext(), 105,
								"新浪微博", ResourceUtil
										.getDrawable("x5_midpage_menu_share_sinawb"), w,
								h, false);
						itemMap.put(105, weiboItem);
						itemCount++;
					}
				}
			}
			
			// Reached only when at least one share target exists; the "more" item is then always
			// added.
			if (moreItem == null) {
				moreItem = new ShareItemView(getContext(), 106, "更多",
						ResourceUtil.getDrawable("x5_midpage_menu_share_more"), w, h,
						false);
				itemMap.put(106, moreItem);
				itemCount++;
				
			}
			
			// 如果不足8个则补空view
			if (itemMap != null && itemMap.size() < perRow * 2) {
				
				// Placeholders get ids from 107 upward. For example, ids 102, 103 and 106 give a
				// map of size 3, so five placeholders are added, with ids 107 to 111.
				int value = 107;
				for (int i = itemMap.size(); i < perRow * 2; i++) {
					ShareItemView emptyItem = new ShareItemView(getContext(),
							value, null, null, w, h, true);
					itemMap.put(value, emptyItem);
					value++;
				}
			}
			
			if (itemMap != null && itemMap.size() > 0) {
				sortItems();
			}
		} catch (Exception e) {
		}
	}
	
	private void sortItems() {

		List<Map.Entry<Integer, ShareItemView>> itemList = new ArrayList<Map.Entry<Integer, ShareItemView>>(
				itemMap.entrySet());
		
		Collections.sort(itemList,
				new Comparator<Map.Entry<Integer, ShareItemView>>() {
					public int compare(Map.Entry<Integer, ShareItemView> mapping1,
							Map.Entry<Integer, ShareItemView> mapping2) {
						// Sorts in descending key order. Subtracting ids this small cannot
						// overflow.
						return mapping2.getKey() - mapping1.getKey();
					}
				});
	}
	
	/**
	 * shown and animating are set before the layout work, so a dismiss arriving now is ignored
	 * until the entrance animation ends.
	 */
	public void show() {
		animating = true;
		FrameLayout content = MidPageHolder.getInstance().getContentLayout();
		if (content != null) {
			content.addView(ShareMenuView.this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		shown = true;
		buildShareItems();
		layoutRows();
		// The pre-draw callback runs after layout, so toolbar.getHeight() is real. The toolbar is
		// first pushed below the screen by its full height, and then one animated value from 0 to
		// 102 drives both the slide and the dim.
		toolbar.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						toolbar.setTranslationY(toolbar.getHeight());
						
						ObjectAnimator va = ObjectAnimator.ofInt(
								toolbar, "someproperty", new int[] { 0, 102 });
						va.setInterpolator(new LinearInterpolator());
						va.setInterpolator(new DecelerateInterpolator(1));
						va.setDuration(250);
						va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								ObjectAnimator animator = (ObjectAnimator) animation;
								Integer alpha = (Integer) animator.getAnimatedValue();
								View v = (View) animator.getTarget();
								if (alpha != null) {
									int alphaValue = alpha;
									// For example, at the value 51 the toolbar sits at half its
									// height below its final place, and the backdrop alpha is 51.
									v.setTranslationY(v.getHeight()
															* ((float) (102 - alphaValue) / 102));
									dimView.setBackgroundDrawable(new ColorDrawable(
											Color.argb(alphaValue, 0, 0, 0)));
								}
							}
						});
						
						va.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								animating = false;
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationStart(Animator animation) {
							}
						});
						va.start();
						// The listener removes itself so that the animation starts only once;
						// returning true lets this frame draw.
						toolbar.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}
				});
	}
	
	/**
	 * Does nothing when the menu is hidden or mid-animation. shown is cleared only after the view
	 * has been removed.
	 */
	public void dismiss(boolean animated) {
		if (!isMenuShown() || isAnimating()) {
			return;
		}
		dismissAnimated(animated, new Runnable() {
			@Override
			public void run() {
				shown = false;
			}
		});
	}
	
	public boolean isAnimating() {
		return animating;
	}
	
	public boolean isMenuShown() {
		return shown;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so while the mid page is not ready the overlay covers them
		// too. Color.TRANSPARENT is 0, so the OR gives 0x80000000, about 50% black.
		super.dispatchDraw(canvas);
		boolean isReady = MidPageHolder.getInstance().isMidPageReady();
		if (!isReady) {
			if (dimDrawable == null) {
				dimDrawable = new ColorDrawable(Color.TRANSPARENT
						| 0x80000000);
			}
			dimDrawable.setBounds(0, 0, getWidth(), getHeight());
			dimDrawable.draw(canvas);
		}
	}
	
	/**
	 * Receives taps from the backdrop, the panel and both rows, and always closes the menu with
	 * animation.
	 */
	@Override
	public void onClick(View v) {
		dismiss(true);
	}
}
