/*
 * Drives a music player screen over a list of files. A subclass fills fileList and currentIndex,
 * sets context and contentContainer, then calls initPlayerView followed by loadCurrentTrack, which
 * releases any earlier MusicPlayerController and builds a new one for the current path. The
 * controller reports back through the IMusicEvent methods here, and anything that touches the view
 * is routed through uiHandler onto the main thread. While a track plays, a 250 ms Timer posts
 * progress ticks; audio focus changes, phone call states, headset unplugging and media keys pause,
 * resume or change tracks. release stops the timer, clears queued messages and frees the
 * controller, and the released flag makes the handler drop late messages.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.StorageUtils;
import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaseMusicPlayer implements com.evlabex.tencent.common.receiver.IntentCallback, MusicPlayerView.PlayerControlListener, IMusicEvent {
   protected FrameLayout contentContainer = null;
   protected Context context = null;
   protected MusicPlayerController player = null;
   protected FileReaderView fileReaderView = null;
   /**
    * Runs only while a track plays; each startProgressTimer replaces it and stopProgressTimer sets
    * it back to null.
    */
   protected Timer progressTimer = null;
   private AudioManager audioManager = null;

   /**
    * Index into fileList of the track being loaded; next and previous wrap it modulo the list
    * size.
    */
   protected int currentIndex = 0;
   protected ArrayList<FSFileInfo> fileList = null;
   protected MusicPlayerView playerView = null;

   /**
    * Message codes for uiHandler; each one maps to a single case in handleMessage.
    */
   private final int msgUpdateProgress = 1;
   private final int msgDownloadStart = 2;
   private final int msgDownloadProgress = 3;
   private final int msgPrepareFinished = 4;
   private final int msgDownloadWillStart = 5;
   private final int msgSetTrackInfo = 6;
   private final int msgUnlockKeys = 7;

   private boolean autoPlay = true;
   private boolean playing = false;
   /**
    * Set only when a call actually paused running music, so the idle call state resumes only music
    * that the call interrupted.
    */
   private boolean pausedByCall = false;
   private String currentPath = null;
   /**
    * Limits onMusicError to one skip per loaded track; loadCurrentTrack clears it for each new
    * track.
    */
   private boolean hasError = false;
   /**
    * Set by onMusicPrepare and cleared once track info has been applied or the player is released,
    * so tag data refreshes the view at most once per prepare.
    */
   private boolean trackPrepared = false;

   /**
    * Cleared for 500 ms after a media key is handled, so further key events inside that window are
    * ignored.
    */
   private boolean keysEnabled = true;
   private boolean released = false;

   /**
    * Every message is handled on the main thread, so timer and download callbacks from other
    * threads reach the view only through here; once released is set, queued messages other than
    * the key unlock are dropped.
    */
   private Handler uiHandler = new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (released && msg.what != msgUnlockKeys)
            return;
         int value;
         switch (msg.what) {
            case msgUpdateProgress:
               updateProgressUi();
               break;
            case msgDownloadStart:
               value = msg.arg1;
               if (playerView != null)
                  playerView.setTotalDuration(value);
               break;
            case msgDownloadProgress:
               value = msg.arg1;
               if (playerView != null)
                  playerView.setCurrentProgress(value);
               break;
            case msgDownloadWillStart:
               if (playerView != null)
                  playerView.showProgressTip();
               break;
            case msgPrepareFinished:
               value = msg.arg1;
               if (playerView != null)
                  playerView.onPrepareResult(value);
               break;
            case msgUnlockKeys:
               keysEnabled = true;
               break;
            case msgSetTrackInfo:
               MusicTrackInfo info = (MusicTrackInfo) msg.obj;
               if (player != null) {
                  player.setId3Tag(info);
               }
               // Tag info always goes to the controller, but the view is refreshed only if a
               // prepare happened since the last refresh.
               if (trackPrepared) {
                  if (playerView != null && player != null) {
                     playerView.setTitleText(player.getTitle());
                     playerView.setArtistAndAlbum(player.getArtist(), player.getAlbum());
                     Bitmap bitmap = player.getCoverArt();
                     playerView.setCoverBitmap(bitmap);
                  }
                  trackPrepared = false;
               }
               break;
         }
      }
   };

   // 当其他的播放器占用音频的时候，可以在这个监听里做相应的处理
   AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
      // Transient and permanent loss both pause. Regaining focus resumes whenever a controller
      // exists, even if playback had been paused before the loss.
      public void onAudioFocusChange(int focusChange) {
         if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pauseOnFocusLoss();

         } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            resumeOnFocusGain();

         } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pauseOnFocusLoss();
         }
      }
   };

   /**
    * Strips the last extension, then one leading dot. If getFileName yields ".song.mp3", the name
    * becomes ".song" and then "song"; a name with no dot is returned as it is.
    */
   private String getFileTitle(String filePath) {
      String title = StorageUtils.getFileName(filePath);
      int index = title.lastIndexOf(".");
      if (index != -1) {
         title = title.substring(0, index);
         if (title != null && title.startsWith(".")) {
            title = title.substring(1);
         }
      }

      return title;
   }

   /**
    * Builds a one-button dialog on the reader's context, and button id 100 dismisses it. Any
    * exception while building or showing it is swallowed, so reporting an error never throws into
    * the player.
    */
   private void showErrorDialog(final boolean finishOnOk, String message) {
      try {
         DialogBuilder builder = new DialogBuilder();
         builder.setFirstButton(ResourceUtil.getString("ok"), 1);
         final QBAlertDialog dialog = builder.build(fileReaderView.getReaderContext());
         dialog.setButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
               switch (v.getId()) {
                  case 100:
                     if (finishOnOk) {
                     }
                     dialog.dismiss();
                     break;
               }
            }
         });
         dialog.addAlignedMessage(message, true);
         dialog.show();
      } catch (Exception e) {
      }
   }

   private void touchFileList() {
      if (fileList != null) {
         fileList.size();
      }
   }

   public View getContainerView() {
      return contentContainer;
   }

   /**
    * purge and then cancel discard pending ticks. A cancelled Timer cannot be scheduled again, so
    * the field is set to null and the next start makes a new one.
    */
   private void stopProgressTimer() {
      if (progressTimer != null) {
         progressTimer.purge();
         progressTimer.cancel();
         progressTimer = null;
      }
   }

   /**
    * Stopping first keeps at most one timer running. The task first fires after 250 ms and then
    * every 250 ms; if scheduling throws an Error, the field is set to null, no progress ticks
    * arrive, and a garbage collection is requested.
    */
   private void startProgressTimer() {
      stopProgressTimer();
      progressTimer = new Timer();
      try {
         progressTimer.schedule(new ProgressTimerTask(), 250, 250);
      } catch (java.lang.Error e) {
         progressTimer = null;
         System.gc();
      }
   }

   /**
    * Runs on the timer's own thread, so it only posts a message; updateProgressUi does the view
    * work on the main thread.
    */
   private class ProgressTimerTask extends TimerTask {
      public void run() {
         Message msg = new Message();
         msg.what = msgUpdateProgress;
         uiHandler.sendMessage(msg);
      }
   };

   /**
    * Positions arrive in milliseconds and are cut to whole seconds before the percentage, so 95 s
    * of 240 s sets the bar to 95*100/240 = 39. A zero or negative duration sets 0 instead of
    * dividing by zero.
    */
   private void updateProgressUi() {
      if (playerView == null || player == null)
         return;
      int currentSeconds = player.getCurrentPosition() / 1000;
      int totalSeconds = player.getDuration() / 1000;
      playerView.setPastTime(formatTime(currentSeconds));
      playerView.setTotalTime(formatTime(totalSeconds));

      if (totalSeconds <= 0)
         setProgressBar(0);
      else
         setProgressBar(currentSeconds * 100 / totalSeconds);
   }

   /**
    * An index past the end is clamped to the last entry. An empty or null list, or an entry
    * without a path, returns without creating a player.
    */
   private void playCurrent() {
      touchFileList();
      if (fileList == null || fileList.size() <= 0)
         return;
      if (currentIndex > fileList.size() - 1)
         currentIndex = fileList.size() - 1;
      FSFileInfo fileInfo = fileList.get(currentIndex);
      if (fileInfo == null || fileInfo.filePath == null)
         return;
      File file = new File(fileInfo.filePath);
      // The error is posted, so that it shows above the reader that is still being built.
      if (!file.exists())
         uiHandler.post(new Runnable() {
            public void run() {
               showErrorDialog(false, ResourceUtil.getString("reader_file_error"));
            }
         });
      else {
         // Clearing released lets uiHandler deliver messages again for the new controller.
         released = false;
         try {
            currentPath = fileInfo.filePath;
            // Passing this as the listener brings the controller's prepare, completion, error and
            // download callbacks back to this class.
            player = new MusicPlayerController(context, fileInfo.filePath, this);
            player.preloadPlayer();
            // Focus is requested only after the controller is built and preloaded, so a file that
            // fails to open does not take focus.
            requestAudioFocus();
         } catch (Exception e) {
            showErrorDialog(true, ResourceUtil.getString("music_play_init_player_failed"));
         }
      }
   }

   /**
    * Sets released before freeing the controller, so any progress or download messages still
    * queued are dropped by uiHandler.
    */
   private void releasePlayer() {
      trackPrepared = false;
      released = true;
      abandonAudioFocus();
      audioManager.abandonAudioFocus(audioFocusListener);
      if (player != null) {
         player.release();
         player = null;
      }
   }

   private void abandonAudioFocus() {
      if (audioManager != null)
         audioManager.abandonAudioFocus(audioFocusListener);
   }

   /**
    * Returns whether focus was granted; the callers here play whatever the result.
    */
   private boolean requestAudioFocus() {
      boolean granted = false;
      if (audioManager != null) {
         int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                 AudioManager.AUDIOFOCUS_GAIN);
         granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
      }

      return granted;
   }

   /**
    * Acts only while music is playing. Throughout this class, setPlaying(true) goes with every
    * pause and setPlaying(false) with every play.
    */
   private void pauseOnFocusLoss() {
      if (player != null && player.isPlaying()) {
         playerView.setPlaying(true);
         player.pause();
         stopProgressTimer();
      }
   }

   /**
    * Works like pauseOnFocusLoss, but records pausedByCall so that resumeAfterCall restarts only
    * music that this call interrupted.
    */
   private void pauseForCall() {
      if (player != null && player.isPlaying()) {
         playerView.setPlaying(true);
         player.pause();
         stopProgressTimer();

         pausedByCall = true;
      }
   }

   private void resumeOnFocusGain() {
      if (player != null) {
         playerView.setPlaying(false);
         player.play();
         startProgressTimer();
      }
   }

   /**
    * pausedByCall is cleared in every case, so one idle state can resume playback at most once.
    */
   private void resumeAfterCall() {
      if (player != null) {
         if (pausedByCall) {
            playerView.setPlaying(false);
            player.play();
            startProgressTimer();
         }
      }
      pausedByCall = false;
   }

   /**
    * The order is needed: the timer is stopped and the old controller released before playCurrent
    * builds the new one, and hasError is reset so the new track gets its own single error skip.
    */
   protected void loadCurrentTrack() {
      hasError = false;
      stopProgressTimer();
      releasePlayer();
      playCurrent();
      onFileLoaded();
   }

   /**
    * Hook for subclasses, called after every load attempt whether or not a player was created.
    */
   protected void onFileLoaded() {
   }

   protected void setProgressBar(int percent) {
      if (playerView != null)
         playerView.setSeekProgress(percent);
   }

   /**
    * Under an hour it gives mm:ss, so 125 becomes 02:05. From one hour it gives hh:mm:ss, so 3725
    * gives min 62, hour 1, min 2, sec 5, shown as 01:02:05. From 100 hours it caps at 99:59:59,
    * and zero or negative gives 00:00.
    */
   public String formatTime(int second) {
      String result = null;
      if (second <= 0) {
         result = "00:00";
      } else {
         int min = second / 60;
         if (min < 60) {
            int sec = second % 60;
            result = padTwoDigits(min) + ":" + padTwoDigits(sec);
         } else {
            int hour = min / 60;
            if (hour > 99) {
               result = "99:59:59";
            } else {
               min = min % 60;
               int sec = second - hour * 3600 - min * 60;
               result = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
            }
         }
      }

      return result;
   }

   /**
    * Pads only 0 through 9; negative values and values of 10 or more come back as plain digits.
    */
   public String padTwoDigits(int value) {
      if (value >= 0 && value < 10)
         return "0" + Integer.toString(value);
      else
         return "" + value;
   }

   /**
    * Without a player, autoPlay is used as the autoplay flag read by onMusicPrepare; each tap toggles
    * it so the next prepared track starts or stays paused.
    */
   @Override
   public void onPlayClick() {
      if (player != null) {
         if (player.isPlaying()) {
            // A pause by the user gives audio focus back, and playing asks for it again.
            abandonAudioFocus();
            playerView.setPlaying(true);
            player.pause();
            stopProgressTimer();
         } else {
            requestAudioFocus();
            playerView.setPlaying(false);
            player.play();
            startProgressTimer();
         }
      } else {
         playerView.setPlaying(autoPlay);
         autoPlay = !autoPlay;
      }
   }

   @Override
   public void onReloadMusic() {
   }

   @Override
   public void onNextClick() {
      // Wraps, so from the last index it goes to 0. fileList must not be empty, because the modulo
      // by a size of 0 throws.
      currentIndex = (currentIndex + 1) % fileList.size();
      loadCurrentTrack();
   }

   @Override
   public void onPreviousClick() {
      // Adding the size before the modulo keeps the index non-negative: from 0 in a list of 3 it
      // gives (0-1+3)%3 = 2.
      currentIndex = (currentIndex - 1 + fileList.size()) % fileList.size();
      loadCurrentTrack();
   }

   @Override
   public void onRetryPlugin() {
      // Does nothing until a controller exists.
      if (player != null)
         player.downloadMusicPlugin();
   }

   @Override
   public void onError(int percent) {
      if (player != null) {
         if (percent > 100)
            percent = 100;
         int total = player.getDuration();
         int seek = total * percent / 100;
         player.seekTo(seek);
         if (playerView != null) {
            playerView.setPastTime(formatTime(seek / 1000));
            playerView.setTotalTime(formatTime(total / 1000));
         }
      }
   }

   /**
    * Must run after context and contentContainer are set. Registers this with
    * MediaEventDispatcher, which release undoes, chooses the landscape or portrait layout once
    * from the screen size at that moment, and adds the view's root only if it exists.
    */
   protected void initPlayerView() {
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      com.evlabex.tencent.base.broadcast.media.MediaEventDispatcher.getInstance().addListener(this);
      playerView = new MusicPlayerView(context);
      int screenWidth = DeviceUtils.getScreenWidth(context);
      int screenHeight = DeviceUtils.getScreenHeight(context);
      if (screenWidth > screenHeight)
         playerView.layoutLandscape();
      else
         playerView.layoutPortrait();
      playerView.setControlListener(this);
      ViewGroup view = playerView.getRootView();
      if (view != null)
         contentContainer.addView(view);
   }

   @Override
   public void handleIntent(Intent intent) {
      // A null intent is ignored.
      if (intent == null)
         return;
      String action = intent.getAction();
      if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
         TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         // Ringing and off-hook both pause; only the idle state can resume.
         switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
               resumeAfterCall();
               break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
               pauseForCall();
               break;
            case TelephonyManager.CALL_STATE_RINGING:
               pauseForCall();
               break;
         }
      } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
         // For ACTION_HEADSET_PLUG, a state of 1 means plugged in. Any other value pauses,
         // including a missing extra, which defaults to 0.
         int state = intent.getIntExtra("state", 0);
         if (state != 1)
            pauseOnFocusLoss();
      } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
         // The 500 ms lock is set before the event is read, so it also holds when the intent
         // carries no KeyEvent.
         if (!keysEnabled)
            return;
         keysEnabled = false;
         Message msg = new Message();
         msg.what = msgUnlockKeys;
         uiHandler.sendMessageDelayed(msg, 500);
         KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
         if (event == null)
            return;
         int code = event.getKeyCode();
         // Play, pause, stop and the headset hook all toggle through onPlayClick, so stop acts the
         // same as pause or play.
         switch (code) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
               onPlayClick();
               break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
               onPreviousClick();
               break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
               onNextClick();
               break;
         }
      }
   }

   /**
    * Needs playerView from initPlayerView. The timer is stopped before messages are cleared, so no
    * tick arrives after cleanup. removeCallbacksAndMessages(null) also drops any pending key
    * unlock, which leaves keysEnabled as it was.
    */
   public void release() {
      stopProgressTimer();
      uiHandler.removeMessages(msgUpdateProgress);
      uiHandler.removeCallbacksAndMessages(null);
      releasePlayer();
      playerView.setControlListener(null);
      com.evlabex.tencent.base.broadcast.media.MediaEventDispatcher.getInstance().removeListener(this);
   }

   @Override
   public void onMusicPrepare() {
      // Set before the null checks, so a later track-info message can still refresh the view.
      trackPrepared = true;
      if (playerView != null && player != null) {
         // The file name becomes a default title before the controller's own title and tags are
         // applied below.
         FSFileInfo info = fileList.get(currentIndex);
         if (info != null && info.filePath != null) {
            String title = getFileTitle(info.filePath);
            playerView.setDefaultTitle(title);
         }
         // Autoplays only while autoPlay is true; autoPlay starts true, so a new track plays unless the
         // user toggled it off with no player.
         if (autoPlay) {
            player.play();
            playerView.setPlaying(false);
         }
         setProgressBar(0);
         playerView.showPlayingState();
         playerView.setPastTime(formatTime(0));
         playerView.setTotalTime(formatTime(player.getDuration() / 1000));

         playerView.setTitleText(player.getTitle());
         playerView.setArtistAndAlbum(player.getArtist(), player.getAlbum());
         Bitmap bitmap = player.getCoverArt();
         playerView.setCoverBitmap(bitmap);
      }
      // The timer starts even when autoPlay left the track paused; its ticks then redraw the same
      // position.
      startProgressTimer();
   }

   @Override
   public boolean onKey(int keyCode, KeyEvent event) {
      // while the keys are locked, key events are still reported as handled
      if (!keysEnabled)
         return true;
      // When keyCode is HEADSETHOOK and an event is present, the event's own key code decides the
      // action; otherwise keyCode itself is matched. Unlisted keys return false, so they go on to
      // other handlers.
      if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event != null) {
         int code = event.getKeyCode();
         switch (code) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
               onPlayClick();
               lockKeysBriefly();
               return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
               onPreviousClick();
               lockKeysBriefly();
               return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
               onNextClick();
               lockKeysBriefly();
               return true;
         }
      } else {
         switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
               onPlayClick();
               lockKeysBriefly();
               return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
               onPreviousClick();
               lockKeysBriefly();
               return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
               onNextClick();
               lockKeysBriefly();
               return true;
         }
      }

      return false;
   }

   /**
    * The unlock is a delayed message, and uiHandler delivers it even after released is set.
    */
   void lockKeysBriefly() {
      keysEnabled = false;
      Message msg = new Message();
      msg.what = msgUnlockKeys;
      uiHandler.sendMessageDelayed(msg, 500);
   }

   @Override
   public void onDownloadStart(int totalSize) {
      // The size travels in arg1, so uiHandler applies it to the view on the main thread.
      Message message = uiHandler.obtainMessage(msgDownloadStart);
      message.arg1 = totalSize;
      uiHandler.sendMessage(message);
   }

   @Override
   public void onDownloadProgress(int downloadSize) {
      Message message = uiHandler.obtainMessage(msgDownloadProgress);
      message.arg1 = downloadSize;
      uiHandler.sendMessage(message);
   }

   public void onDownloadWillStart() {
      Message message = uiHandler.obtainMessage(msgDownloadWillStart);
      uiHandler.sendMessage(message);
   }

   /**
    * Hands tag data to the main thread, where the handler gives it to the controller and refreshes
    * the view only after a prepare.
    */
   public void postTrackInfo(MusicTrackInfo info) {
      Message message = new Message();
      message.what = msgSetTrackInfo;
      message.obj = info;
      uiHandler.sendMessage(message);
   }

   /**
    * Only the first error per track is handled, and it is treated as a completion, so the next
    * track is tried.
    */
   public void onMusicError(int what, int extra) {
      if (!hasError) {
         hasError = true;
         onMusicCompletion();
      }
   }

   @Override
   public void onMusicCompletion() {
      // After an error on the last track, the error dialog is shown instead of wrapping. A normal
      // end of the last track wraps to index 0 and plays on.
      if (currentIndex + 1 == fileList.size() && hasError) {
         showErrorDialog(true, ResourceUtil.getString("reader_file_error"));
      } else {
         onNextClick();
      }
   }

   public void onMusicBufferingUpdate(int percent) {
   }

   public void onMusicSeekCompletion(int seek) {
   }

   @Override
   public void onNeedDownloadWonderPlayer(String pluginName, String pluginId, boolean update) {
      final boolean isUpdate = update;

      // Posted so the dialog is built on the main thread. Button 100 downloads the plugin. Button
      // 101 and the Back key load the existing plugin when this is an update and show the load
      // error for pluginId otherwise; the Back key does this only while playerView exists.
      uiHandler.post(new Runnable() {
         public void run() {
            final QBAlertDialog dialog = new QBAlertDialog(context, null,
                    ResourceUtil.getString("plugin_load"),
                    1, ResourceUtil.getString("cancel"), 3,
                    null, 3, QBAlertDialog.TitleStyle.WHITE_WITHOUT_HEADER, true,
                    (byte) 101, -1) {
               @Override
               public boolean onKeyDown(int keyCode, KeyEvent event) {
                  if (KeyEvent.KEYCODE_BACK == keyCode && playerView != null) {
                     if (isUpdate && player != null)
                        player.loadMusicPlugin();
                     else
                        playerView.showPluginLoadError(pluginId);
                  }

                  return super.onKeyDown(keyCode, event);
               }
            };
            dialog.setButtonListener(new View.OnClickListener() {
               public void onClick(View v) {
                  switch (v.getId()) {
                     case 100:
                        if (player != null)
                           player.downloadMusicPlugin();
                        break;
                     case 101:
                        if (isUpdate && player != null)
                           player.loadMusicPlugin();
                        else if (playerView != null)
                           playerView.showPluginLoadError(pluginId);
                        break;
                  }
               }
            });
            dialog.setCenterTitle(true);
            dialog.setTitleBold(false);

            String message = null;
            // Update and first-load prompts use different format strings, each filled with the
            // plugin name and id.
            if (isUpdate) {
               message = ResourceUtil.formatString("reader_plugin_update_ask", pluginName, pluginId);
            } else {
               message = ResourceUtil.formatString("reader_plugin_load_ask", pluginName, pluginId);
            }
            dialog.addAlignedMessage(message, true);
            dialog.show();
         }
      });
   }

   /**
    * The condition holds only when status is -1 and result is 0, which is reported as an error;
    * every other pair goes to the view.
    */
   public void onPrepareFinished(int status, int result) {
      if (status != 0 && status == -1 && result == 0) {
         onMusicError(status, result);
      } else {
         Message message = uiHandler.obtainMessage(msgPrepareFinished);
         message.arg1 = status;
         message.arg2 = result;
         uiHandler.sendMessage(message);
      }
   }
}
