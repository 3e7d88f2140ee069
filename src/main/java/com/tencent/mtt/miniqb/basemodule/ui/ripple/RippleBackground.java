/*
 * Draws a circle behind a view as its background drawable and animates it from that view's
 * touches. attachToView installs the drawable and touch listener; ACTION_DOWN starts a short press
 * animation, and ACTION_UP or ACTION_CANCEL posts a delayed message whose handler starts an
 * expanding, fading release animation. The inner RippleAnimator owns the running AnimatorSet and
 * writes the shared radius and paint alpha through setters that ObjectAnimator calls by name. draw
 * paints only while mVisible is true; both animations set it and the release animation's end
 * clears it.
 */
package com.tencent.mtt.miniqb.basemodule.ui.ripple;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

public class RippleBackground extends Drawable implements Handler.Callback, View.OnTouchListener {
	
	private final static int RIPPLE_DURATION = 300; //释放动画时间300MS
	
	private final static int ANTICIPATE_DURATION = 100;
	
	private final static int RELAY_TIME = 50;		//停留时间50MS.两个延时间隔为了实现，效果必须要从之前状态再进行一段，所以，需要一些延时
	
	private final static int ANTICIPATE_MESSAGE_KEY = 1;
	
	private int color;
	
	/**
	 * Circle radius in pixels, centred on the host; written by RippleAnimator.setRadius.
	 */
	private int radius; //对应动画属性 radius
	
	private final RippleAnimator animator = new RippleAnimator();
	
	private View host = null;
	
	private Paint paint = new Paint();
	
	public boolean mVisible = false; // 用于为当前该对象可见性赋状态
	
	/**
	 * Records whether the parent's child clipping is already off, so the circle can extend past
	 * the host's bounds.
	 */
	private boolean clipDisabled = false;
	
	/**
	 * Built with the constructing thread's looper; it delivers the delayed release message back to
	 * handleMessage.
	 */
	private Handler handler = new Handler(this);
	
	/**
	 * @param baseColor  背景色
	 */
	public RippleBackground(int baseColor) {
		setColor(baseColor);
	}
	
	/**
	 * 添加动画
	 *
	 * @param view
	 * @param allowDrawOutSideBound   未使用
	 */
	public void attachToView(View view, boolean allowDrawOutSideBound) {
		// Only above SDK 10 is anything installed; otherwise host stays null and no touches are
		// handled.
		if (DeviceUtils.getSdkVersion() > 10) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).setClipChildren(false);
				clipDisabled = true;
			}else {
				clipDisabled = false;
			}
			view.setBackgroundDrawable(this);
			view.setOnTouchListener(this);
			setHost(view);
			mVisible = false;
		}
	}

	public void setHost(View v) {
		host = v;
	}
	
	/**
	 * 画背景
	 * @param canvas
	 */
	private void drawCircle(Canvas canvas) {
		// Example: a 200x100 host with radius 80 gives the square (20,-30,180,130), so the circle
		// sits at (100,50) with radius 80, reaching beyond the host vertically.
		Rect bounds = getCircleBounds();
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), getRadius(bounds), paint);
	}
	
	private Rect getCircleBounds() {
		Rect bounds = new Rect();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = host.getWidth();
		bounds.bottom = host.getHeight();
		return adjustRadius(bounds, radius);
	}
	
	public static Rect adjustRadius(Rect origin, int radius) {
		return of(origin.centerX(), origin.centerY(), radius);
	}
	
	public static Rect adjustCenter(Rect origin, int centerX, int centerY) {
		return of(centerX, centerY, getRadius(origin));
	}
	
	/**
	 * Half the width of the rect; for a square built by of() this gives back the radius it was
	 * built with.
	 */
	public static int getRadius(Rect origin) {
		return origin.centerX() - origin.left;
	}
	
	public static Rect of(int origin_x, int origin_y, int radius) {
		return new Rect(origin_x - radius, origin_y - radius, origin_x + radius, origin_y + radius);
	}
	
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	@Override
	public int getAlpha() {
		return paint.getAlpha();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// While hidden nothing is drawn, so the background stays empty between ripples.
		if(mVisible) 
			drawCircle(canvas);
	}

	/**
	 * @param event
	 * 处理点击
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		// If attachToView found no parent, clipping is turned off on the first press instead.
		case MotionEvent.ACTION_DOWN:
			// 使控件父控件无法被剪切掉
			if(!clipDisabled) {
				 ((ViewGroup) host.getParent()).setClipChildren(false);
				 clipDisabled = true;
			}
			animator.enterPressAnimation();
			break;
		// Release is deferred by RELAY_TIME so the pressed size stays visible briefly before
		// expanding.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 点击之后要维持一定时间缩放的状态
			handler.sendEmptyMessageDelayed(ANTICIPATE_MESSAGE_KEY, RELAY_TIME);
			break;
		default:
			break;
		}
		// Returning false leaves the event to the view's own handling, such as clicks.
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ANTICIPATE_MESSAGE_KEY:
			animator.enterReleaseAnimation();
			break;
		}
		return false;
	}
	
	/**
	 * holder for filed values
	 *   按下和释放是两个相反的动画
	 *   1、按下只有一段动画。
	 *   2、抬起后要维持一定时间。
	 *   3、柔和的变化
	 */
	// Public, so that ObjectAnimator can call setAlpha and setRadius by reflection.
	public class RippleAnimator {
		private AnimatorSet animatorSet;
		
		
		public void enterPressAnimation() {
			assert host != null;
			// Cancelling a running set also fires its end listener, which clears mVisible, so
			// mVisible must be set after this call.
			cancelRunning();
			
			mVisible = true;
			
			// Set first so the circle is drawn at once, before the animator jumps to its start
			// value.
			setRadius(Math.max(host.getWidth(), host.getHeight()));
			
			// 按下时半径从半尺寸的0.7倍变到0.8倍, alpha保持不变
			int halfSize = Math.max(host.getWidth(), host.getHeight()) / 2;
			// Example: for a 200x100 host halfSize is 100, so the radius goes from 70 to 80.
			int shrinkWidth = (int) (halfSize * 0.7f);
			int shrinkHeight = (int) (halfSize * 0.8f);
			
			// Start and end are equal, restoring the colour's own alpha after a release animation
			// faded it to zero.
			ObjectAnimator alphaDownProperty = ObjectAnimator.ofInt(this, "alpha", new int[]{Color.alpha(color), Color.alpha(color)});
			ObjectAnimator radiusDownProperty = ObjectAnimator.ofInt(this, "radius", new int[]{shrinkWidth, shrinkHeight});
			
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(new ObjectAnimator[]{alphaDownProperty, radiusDownProperty});
			animatorSet.setDuration(ANTICIPATE_DURATION);
			animatorSet.setInterpolator(new AccelerateInterpolator());
			animatorSet.start();
		}
		
		public void enterReleaseAnimation() {
			try {
				assert host != null;
				cancelRunning();
				
				mVisible = true;
				
				// 第二次放开之后产生的水波扩散效果
				int alpha = Color.alpha(color);
				int show_alpha = 0;
				ObjectAnimator alphaUpProperty = ObjectAnimator.ofInt(this, "alpha", new int[]{alpha, show_alpha});
				
				// 从小变大
				int halfSize = Math.max(host.getWidth(), host.getHeight()) / 2;
				int startWidth = (int) (halfSize * 0.8f);
				// Example: for halfSize 100 the radius grows from 80 to 160 while alpha falls from
				// the colour's alpha to 0.
				int endWidth = (int) (halfSize * 1.6f);
				
				ObjectAnimator radiusUpProperty = ObjectAnimator.ofInt(this, "radius", new int[]{startWidth, endWidth});
				
				animatorSet = new AnimatorSet();
				
				animatorSet.playTogether(new ObjectAnimator[]{alphaUpProperty, radiusUpProperty});

				animatorSet.setDuration(RIPPLE_DURATION);
				animatorSet.setInterpolator(new DecelerateInterpolator());
				
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Hides the circle once it has fully faded and redraws without it.
						mVisible = false;
						invalidateSelf();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});

				animatorSet.start();
			} catch(NullPointerException e) {
			}
		}
		
		private void cancelRunning() {
			if (animatorSet != null) {
				if(animatorSet.isRunning()) {
					animatorSet.cancel();
				}
			}
		}
		
		/**
		 * Does not invalidate; redraws come from setRadius, which runs in the same set on every
		 * frame.
		 */
		public void setAlpha(int val) {
			paint.setAlpha(val);
		}
		
		public void setRadius(int val) {
			radius = val;
			invalidateSelf();
		}
		
		public int getAlpha() {
			return paint.getAlpha();
		}
		
		public int getRadius() {
			return radius;
		}
		
	}
}
