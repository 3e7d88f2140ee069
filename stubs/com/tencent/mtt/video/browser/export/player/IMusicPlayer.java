// Stand-in for the video SDK's music player interface
// (com.tencent.mtt.video.browser.export.player.IMusicPlayer); com.tencent.tbs.player.MusicPlayer
// implements it over android.media.MediaPlayer.
package com.tencent.mtt.video.browser.export.player;

public interface IMusicPlayer {

    void setMusicPath(String path);

    void setEvent(IMusicEvent event);

    /**
     * Prepares the track; true for formats that need the SDK's own decoder.
     */
    void preLoad(boolean needPlugin);

    void seekTo(int msec);

    void start();

    void pause();

    boolean isPlaying();

    void release();

    int getCurrentPosition();

    int getDuration();

    /**
     * 1 loads the decoder, 2 downloads it first.
     */
    void loadOrDownlad(int mode);
}
