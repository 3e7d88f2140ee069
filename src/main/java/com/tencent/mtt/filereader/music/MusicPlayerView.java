/*
 * Builds a music player screen in code: a cover image above the controls in portrait or beside
 * them in landscape, plus a control layout inflated from resources with title, artist/time line,
 * three buttons and two progress bars. The owner drives it through state methods
 * (showLoadingState, showPlayingState, showError, showPluginLoadError, onPrepareResult) and data
 * setters, and user actions go out through PlayerControlListener. The buttons are told apart by
 * their string tags in onClick. The state field keeps the last error shown, so a tap on the artist
 * line can retry the plugin or reload the music. Loading shows the download bar and hides the seek
 * bar, and playing does the reverse.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.TimeUtils;
import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.filereader.ChmNextButton;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class MusicPlayerView implements OnClickListener, ReaderProgressBar.OnProgressChangeListener {


	private LinearLayout rootLayout;
	private LinearLayout coverContainer;
	private LinearLayout controlsLayout;

	private ImageView coverImage;
	private TextView titleView;
	private TextView totalTimeView;
	private TextView pastTimeView;
	private TextView singerView;

	private ChmNextButton preButton;
	private SkinImageView nextButton;
	private SkinImageView playButton;
	private FrameLayout progressContainer;
	private ReaderProgressBar progressBar;
	private FrameLayout downloadProgressContainer;
	private ReaderProgressBar downloadProgressBar;

	private PlayerControlListener listener;
	private String defaultTitle;
	private boolean nightMode = false;
	/**
	 * Starts at 1, not 0. Times a percentage in setCurrentProgress to give the position.
	 */
	public float totalDuration = 1;
	public int currentPosition = 0;
	private Context context;
	

	public int progress = 0;

	/**
	 * Holds the last code passed to showError or set by showPluginLoadError; it is read only by
	 * the artist-line click handler.
	 */
	private int state = 0;
	/**
	 * These values are the codes that showError and onPrepareResult use.
	 */
	private static final int LOAD_MUSIC_ERROR = 1;
	private static final int LOAD_PLUGIN_ERROR = 2;
	private static final int CPU_NEED_SUPPORT_ERROR = 3;
	
	public interface PlayerControlListener {
		public void onPlayClick();
		public void onPreviousClick();
		public void onNextClick();
		public boolean onKey(int keyCode, KeyEvent event);
		public void onError(int confirm);
		public void onReloadMusic();
		public void onRetryPlugin();
	}

	public MusicPlayerView(Context context) {
		this.context = context;
		initViews();
	}

	/**
	 * Returns null on OutOfMemoryError or when the resource is not a BitmapDrawable. Otherwise it
	 * wraps the bitmap in a new drawable and applies the night-mode alpha to that drawable.
	 */
	private Drawable loadDrawable(String name) {
		Drawable drawable = null;
		try {
			drawable = ResourceUtil.getDrawable(name);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap img = ((BitmapDrawable) drawable).getBitmap();
			drawable  = BitmapUtils.createBitmapDrawable(context.getResources(), img);
			drawable.setAlpha(getImageAlpha());
		} else {
			drawable = null;
		}
		return drawable;
	}
	
	private void setDownloadProgress(int progress) {
		// The maximum is fixed at 100, so callers pass a percentage.
		downloadProgressBar.updateProgress(progress, 100);
	}
	
	private void initViews() {
			
		rootLayout = new LinearLayout(context) {
			// Key presses that reach the root are forwarded to the listener. Without a listener it
			// returns false, so the key is left for other handling.
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (listener != null) {
					return listener.onKey(keyCode, event);
				}
				return false;
			}
		};
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(param);
		
		coverImage = createCoverImage();
		coverContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params_coverContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		coverContainer.addView(coverImage, params_coverContainer);
		LinearLayout.LayoutParams coverImage_params = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
		coverImage.setLayoutParams(coverImage_params);
		
		// Inflated with no parent, so its layout params come from addView below. The layout
		// methods later cast them to LinearLayout.LayoutParams, which holds because rootLayout is
		// a LinearLayout.
		controlsLayout = (LinearLayout) ResourceUtil.getLayoutInflater().inflate(ResourceUtil.getResId("music_player_view", "layout"),
				null);
		
		LinearLayout.LayoutParams params_coverImage = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params_controller = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		rootLayout.addView(coverContainer, params_coverImage);
		rootLayout.addView(controlsLayout, params_controller);

		
		// This single line shows the artist text, the time label, or a reload link, depending on
		// which method wrote it last.
		singerView = (TextView) controlsLayout.findViewById(ResourceUtil.getResId("music_singer_name", "id"));
		singerView.setSingleLine();
		singerView.setEllipsize(TextUtils.TruncateAt.END);

		
		titleView = (TextView) controlsLayout.findViewById(ResourceUtil.getResId("music_player_title", "id"));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		pastTimeView = (TextView) controlsLayout.findViewById(ResourceUtil.getResId("music_player_pasttime", "id"));
		totalTimeView = (TextView) controlsLayout.findViewById(ResourceUtil.getResId("music_player_totaltime", "id"));
		// Acts only for the plugin and music error states; any other state makes the tap a no-op,
		// and the loading and playing states also make the line unclickable.
		singerView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if (listener != null) {
					if(state == LOAD_PLUGIN_ERROR)
					{
						listener.onRetryPlugin();
					}else if(state == LOAD_MUSIC_ERROR)
					{
						listener.onReloadMusic();
					}
				}
			}
			
		});
		// The previous button reuses the next-button icon names. Like the next button, it starts
		// INVISIBLE, and its tag is what onClick matches.
		preButton = new ChmNextButton(context);
		preButton.setTag("mPreBtn");
		preButton.setIconStyleDefault("music_player_next", SkinHelper.undefinedValue, "music_player_next_pressed", SkinHelper.undefinedValue);
		preButton.setOnClickListener(this);

		preButton.setVisibility(View.INVISIBLE);
		
		FrameLayout pre_container = (FrameLayout) controlsLayout.findViewById(ResourceUtil.getResId("music_player_pre_btn", "id"));
		pre_container.addView(preButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


		nextButton = new SkinImageView(context);
		nextButton.setTag("mNextBtn");
		nextButton.setIconStyleDefault("music_player_next", SkinHelper.undefinedValue, "music_player_next_pressed", SkinHelper.undefinedValue);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.INVISIBLE);
		
		FrameLayout next_container = (FrameLayout) controlsLayout.findViewById(ResourceUtil.getResId("music_player_next_btn", "id"));
		next_container.addView(nextButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		
		playButton = new SkinImageView(context);
		playButton.setTag("mPlayBtn");
		playButton.setIconStyleDefault("music_player_play", SkinHelper.undefinedValue, "music_player_play_pressed", SkinHelper.undefinedValue);
		playButton.setOnClickListener(this);
		FrameLayout play_container = (FrameLayout) controlsLayout.findViewById(ResourceUtil.getResId("music_player_play_btn", "id"));
		play_container.addView(playButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


		progressContainer = (FrameLayout) controlsLayout.findViewById(ResourceUtil.getResId("music_progress_bar_container", "id"));
		// Only the seek bar reports changes to this view. The download bar gets no listener and is
		// display only.
		progressBar = new ReaderProgressBar(context);
		progressBar.setOnProgressChangeListener(this);
		progressContainer.addView(progressBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		
		
		downloadProgressContainer = (FrameLayout) controlsLayout.findViewById(ResourceUtil.getResId("music_download_progress_bar_container", "id"));
		downloadProgressBar = new ReaderProgressBar(context);
		downloadProgressContainer.addView(downloadProgressBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		
		initProgressBar();
		initDownloadProgressBar();
	}

	private void initProgressBar() {

		Drawable thumb_drawable = null;
		thumb_drawable = ResourceUtil.getDrawable("music_play_seek_thumb");
		progressBar.setDrawables(thumb_drawable,
				new ColorDrawable(ResourceUtil.getColor("music_player_loadingbar_progress_color")),
				new ColorDrawable(ResourceUtil.getColor("music_player_loadingbar_bg_color")),
				ResourceUtil.getDimenPixelSize("dp_16"));
		progressBar.setBarHeight(ViewUtils.dpToPx(3));
	}
	
	private void initDownloadProgressBar() {
		// A null thumb means the download bar is drawn without a handle.
		downloadProgressBar.setDrawables(null,
				new ColorDrawable(ResourceUtil.getColor("music_player_loadingbar_cache_color")),
				new ColorDrawable(ResourceUtil.getColor("music_player_loadingbar_bg_color")),
				ResourceUtil.getDimenPixelSize("dp_16"));
		downloadProgressBar.setBarHeight(ViewUtils.dpToPx(3));
	}
	private ImageView createCoverImage() {
		ImageView view = new ImageView(context);
		view.setScaleType(ScaleType.FIT_CENTER);
		Drawable drawable = loadDrawable("music_player_image");
		if (drawable != null) {
			view.setImageDrawable(drawable);
		}
		return view;
	}

	private int getImageAlpha() {
		// 153 is 0x99, the same alpha as the night-mode cover overlay, about 60% opacity.
		return nightMode ? 153 : 255;
	}
	/**
	 * Puts the cover and the controls side by side. The cover is a fixed 175dp square in a
	 * container of wrapped width with 40dp side padding and weight 0. The controls take the
	 * remaining width through weight 1, at a fixed height of 200dp.
	 */
	public void layoutLandscape(){

		if (rootLayout.getOrientation() != LinearLayout.HORIZONTAL) {
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		LinearLayout.LayoutParams params_coverImage = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
		params_coverImage.height = ViewUtils.dpToPx(175);
		params_coverImage.width = ViewUtils.dpToPx(175);
		params_coverImage.gravity = Gravity.CENTER;
		coverImage.setLayoutParams(params_coverImage);

		coverContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params_coverContainer = (LinearLayout.LayoutParams) coverContainer.getLayoutParams();
		params_coverContainer.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params_coverContainer.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params_coverContainer.weight = 0;
		coverContainer.setGravity(Gravity.CENTER_VERTICAL);;
		coverContainer.setLayoutParams(params_coverContainer);
		coverContainer.setPadding(ViewUtils.dpToPx(40), 0, ViewUtils.dpToPx(40), 0);

		LinearLayout.LayoutParams params_controller = (LinearLayout.LayoutParams) controlsLayout.getLayoutParams();
		params_controller.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params_controller.height = ViewUtils.dpToPx(200);
		params_controller.gravity = Gravity.CENTER_VERTICAL;
		params_controller.weight = 1;
		controlsLayout.setLayoutParams(params_controller);

		controlsLayout.setPadding(0, 0, ViewUtils.dpToPx(40), 0);

	}

	/**
	 * Unknown codes leave the title text as it was but still update state and show the reload
	 * line. Only the CPU code hides the artist line and re-enables the buttons that
	 * showLoadingState disabled.
	 */
	public void showError(int confirm){
		titleView.setVisibility(View.VISIBLE);
		this.state = confirm;
		if(confirm == LOAD_PLUGIN_ERROR)
		{
			titleView.setText(ResourceUtil.getString("music_play_plugin_load_error"));
		}else if(confirm == LOAD_MUSIC_ERROR)
		{
			titleView.setText(ResourceUtil.getString("music_play_music_load_error"));
		}else if(confirm == CPU_NEED_SUPPORT_ERROR)
		{
			titleView.setText(ResourceUtil.getString("music_play_cpu_support_error"));
		}

		if(confirm != CPU_NEED_SUPPORT_ERROR)
		{
			singerView.setVisibility(View.VISIBLE);
			// The artist line is recolored and made clickable so it acts as the reload link
			// handled by its click listener.
			singerView.setTextColor(ResourceUtil.getColor("theme_common_color_c11"));
			singerView.setClickable(true);
			singerView.setText(ResourceUtil.getString("music_play_reload"));
		}else
		{
			singerView.setVisibility(View.GONE);
			preButton.setEnabled(true);
			playButton.setEnabled(true);
			nextButton.setEnabled(true);
		}
		
		pastTimeView.setText("--:--");
		totalTimeView.setText("--:--");
	}


	/**
	 * With a null bitmap it falls back to the default image; if that also fails to load, the
	 * previous image stays.
	 */
	public void setCoverBitmap(Bitmap coverBMP) {


		if (coverBMP != null) {

			if (nightMode) {
				// ARGB with alpha 0x99 and black RGB, layered over the cover to dim it in night
				// mode.
				int alpha = 0x99000000;
				Drawable[] drawables = new Drawable[2];
				drawables[0] = new BitmapDrawable(coverBMP);
				drawables[1] = new ColorDrawable(alpha);
				Drawable drawable = new LayerDrawable(drawables);
				coverImage.setImageDrawable(drawable);
			} else {
				coverImage.setImageBitmap(coverBMP);
			}
		} else {
			Drawable drawable = loadDrawable("music_player_image");
			if (drawable != null) {
				coverImage.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Empty; of the three tracking callbacks, only onStopTrackingTouch is forwarded.
	 */
	@Override
	public void onStartTrackingTouch(ReaderProgressBar bar) {
		
	}

	@Override
	public void onProgressChanged(ReaderProgressBar bar, int progress) {
		
	}

	public void setControlListener(PlayerControlListener listener) {
		this.listener = listener;
	}


	public void setDefaultTitle(String title) {
		this.defaultTitle = title;

	}

	/**
	 * A null name becomes the unknown-artist string, and a non-null album is appended after a
	 * space. This text shares singerView with the time label, so the next setTotalDuration or
	 * setCurrentProgress call replaces it.
	 */
	public void setArtistAndAlbum(String name, String album) {
		if (name == null) {
			name = ResourceUtil.getString("readersdk_music_play_unknown_artist");
		}
		if (album != null) {
			name += (" " + album);
		}
		singerView.setText(name);
	}

	/**
	 * true sets the play icon pair and false sets the stop icon pair.
	 */
	public void setPlaying(boolean playing) {
		if (playing) {
			playButton.setIconStyleDefault("music_player_play", SkinHelper.undefinedValue, "music_player_play_pressed", SkinHelper.undefinedValue);
		} else {
			playButton.setIconStyleDefault("music_player_stop", SkinHelper.undefinedValue, "music_player_stop_pressed", SkinHelper.undefinedValue);
		}
	}

	/**
	 * Example: with a 1080x1920 screen and dpToPx(48) equal to 144, screenHeight is 960-144=816.
	 * imageW is then min(1080, 816)=816, and the cover is (int)(816*0.8)=652 px square. The cover
	 * container and the controls both get height 0 and weight 1, so they split the height equally.
	 */
	public void layoutPortrait() {
		if (rootLayout.getOrientation() != LinearLayout.VERTICAL) {
			rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		int screenWidth = DeviceUtils.getScreenWidth(context);
		int screenHeight = DeviceUtils.getScreenHeight(context) / 2 - ViewUtils.dpToPx(48);
		
		int imageW = screenWidth > screenHeight ? screenHeight : screenWidth;
		LinearLayout.LayoutParams params_coverImage = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
		params_coverImage.height = (int) (imageW * 0.8f);
		params_coverImage.width = (int) (imageW * 0.8f);
		params_coverImage.gravity = Gravity.BOTTOM;
		coverImage.setLayoutParams(params_coverImage);
		
		coverContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params_coverContainer = (LinearLayout.LayoutParams) coverContainer.getLayoutParams();
		params_coverContainer.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params_coverContainer.height = 0;
		params_coverContainer.weight = 1;
		coverContainer.setLayoutParams(params_coverContainer);
		coverContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		coverContainer.setPadding(0, 0, 0, 0);
		// The cover container is hidden when half the screen minus 48dp is below 140dp, leaving
		// the controls the whole height.
		int ivheight = screenHeight < ViewUtils.dpToPx(140) ? View.GONE : View.VISIBLE;
		coverContainer.setVisibility(ivheight);

		LinearLayout.LayoutParams params_controller = (LinearLayout.LayoutParams) controlsLayout.getLayoutParams();
		params_controller.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params_controller.height = 0;
		params_controller.weight = 1;
		params_controller.gravity = Gravity.NO_GRAVITY;
		controlsLayout.setLayoutParams(params_controller);

		controlsLayout.setPadding(0, 0, 0, ViewUtils.dpToPx(48));
	}

	/**
	 * The argument is used as a value out of 100. The listener is removed during the update so
	 * this programmatic change does not fire onProgressChanged, and it is attached again
	 * afterwards.
	 */
	public void setSeekProgress(int maxDuration) {
		progressBar.setEnabled(true);
		progressBar.setOnProgressChangeListener(null);
		progressBar.updateProgress(maxDuration, 100);
		progressBar.setOnProgressChangeListener(this);
	}

	@Override
	public void onStopTrackingTouch(ReaderProgressBar bar) {
		if (listener != null) {
			// The seek position chosen by the user reaches the owner through onError, as the bar's
			// current progress.
			listener.onError(bar.getCurrentProgress());
		}
	}

	public void setTitleText(String title) {
		// A null or empty title falls back to defaultTitle, then to the unknown-song string.
		if (title == null || title.length() <= 0 ) {
			if (defaultTitle != null) {
				titleView.setText(defaultTitle);
			} else {
				titleView.setText(ResourceUtil.getString("readersdk_music_play_unknown_song"));
			}
		} else {
			titleView.setText(title);
		}
	}

	public ViewGroup getRootView() {
		return rootLayout;
	}
	
	public void setTotalDuration(int duration) {
		this.totalDuration = duration;
		// Writes "current/total" into singerView, replacing any artist text; currentPosition comes
		// from the last setCurrentProgress.
		String timeLabel = TimeUtils.formatTime((long)this.currentPosition) + "/" + TimeUtils.formatDuration(this.totalDuration);
		singerView.setText(timeLabel);
	}

	public void setPastTime(String pasttime) {
		pastTimeView.setText(pasttime);
	}

	public void showLoadingState() {
		
		titleView.setVisibility(View.VISIBLE);

		singerView.setVisibility(View.VISIBLE);
		singerView.setClickable(false);
		singerView.setTextColor(ResourceUtil.getColor("music_player_author_color"));
		
		// The download bar is reset to 0 before it is shown, so a previous value is not displayed.
		setDownloadProgress(0);
		
		downloadProgressContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		
		preButton.setEnabled(false);
		playButton.setEnabled(false);
		nextButton.setEnabled(false);
		
		pastTimeView.setText("--:--");
		totalTimeView.setText("--:--");
	}

	public void setCurrentProgress(int progress) {
		// Example: totalDuration 240000 and progress 25 give (int)(25*240000/100.0)=60000. The
		// product is computed in float, so large durations do not overflow int.
		this.currentPosition = (int) (progress * totalDuration / 100.0);
		String timeLabel = TimeUtils.formatTime((long)this.currentPosition) + "/" + TimeUtils.formatDuration(this.totalDuration);
		singerView.setText(timeLabel);
		this.progress = progress;
		// The percentage is shown on the download bar, not on the seek bar.
		setDownloadProgress(this.progress);
	}

	public void setTotalTime(String totalTime) {
		totalTimeView.setText(totalTime);
	}

	public void showPlayingState() {
		titleView.setVisibility(View.VISIBLE);
		
		singerView.setVisibility(View.VISIBLE);
		singerView.setTextColor(ResourceUtil.getColor("music_player_author_color"));
		singerView.setClickable(false);
		
		downloadProgressContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		
		preButton.setEnabled(true);
		playButton.setEnabled(true);
		nextButton.setEnabled(true);
	}

	public void onPrepareResult(int result) {
		// 0 means prepared. 3013, the code the controller reports for listed types on non-ARMv7
		// devices, maps to the CPU error, and any other non-zero result maps to the plugin error.
		if (result == 0) {
			showPlayingState();
		} else {
			if (result == 3013) {
				showError(this.CPU_NEED_SUPPORT_ERROR);
			} else {
				showError(this.LOAD_PLUGIN_ERROR);
			}
		}
	}

	public void showPluginLoadError(String text)
	{
		titleView.setVisibility(View.VISIBLE);

		// The text argument is formatted into the plugin-load message. State becomes
		// LOAD_PLUGIN_ERROR, so a tap on the reload line calls onRetryPlugin. Button enablement is
		// left unchanged.
		titleView.setText(ResourceUtil.formatString("music_play_plugin_load", text));
		singerView.setVisibility(View.VISIBLE);
		singerView.setTextColor(ResourceUtil.getColor("theme_common_color_c11"));
		singerView.setClickable(true);
		singerView.setClickable(true);
		singerView.setText(ResourceUtil.getString("music_play_reload"));
		state = LOAD_PLUGIN_ERROR;
		
		pastTimeView.setText("--:--");
		totalTimeView.setText("--:--");
	}

	public void showProgressTip() {
		
		// Reuses the loading layout, then replaces the title and the artist line with the plugin
		// progress tip and "--/--".
		showLoadingState();
		titleView.setText(ResourceUtil.getCharSequence("reader_plugin_progress_tip"));
		singerView.setText("--/--");
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// Only the three buttons register this handler, and each has a String tag set in
			// initViews, so the cast holds. A tag that matches none of them is ignored.
			String tag = (String) view.getTag();
			if (tag.equals("mPreBtn")) {
				listener.onPreviousClick();
			} else if (tag.equals("mNextBtn")) {
				listener.onNextClick();
			} else if (tag.equals("mPlayBtn")) {
				listener.onPlayClick();
			}
		}
	}
}
