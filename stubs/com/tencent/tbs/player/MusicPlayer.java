// Stand-in for the video SDK's music player: hands the work on to android.media.MediaPlayer and
// tells the event listener of preparation, completion, seeks, buffering and errors. The system
// player is its only decoder, so loading or downloading the decoder just prepares the track again.
package com.tencent.tbs.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;

public class MusicPlayer implements IMusicPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

    private MediaPlayer player;
    private String path;
    private IMusicEvent event;
    private boolean prepared = false;

    @Override
    public void setMusicPath(String path) {
        this.path = path;
    }

    @Override
    public void setEvent(IMusicEvent event) {
        this.event = event;
    }

    @Override
    public void preLoad(boolean needPlugin) {
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    @Override
    public void start() {
        if (player != null && prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public void release() {
        releasePlayer();
        event = null;
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public void loadOrDownlad(int mode) {
        preLoad(false);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (event != null) {
            event.onPrepareFinished(0, 0);
            event.onMusicPrepare();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (event != null) {
            event.onMusicCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (event != null) {
            event.onMusicError(what, extra);
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (event != null) {
            event.onMusicSeekCompletion(mp.getCurrentPosition());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (event != null) {
            event.onMusicBufferingUpdate(percent);
        }
    }
}
