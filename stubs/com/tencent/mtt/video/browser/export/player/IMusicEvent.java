// Stand-in for the video SDK's music player events
// (com.tencent.mtt.video.browser.export.player.IMusicEvent), told by the player of its state.
package com.tencent.mtt.video.browser.export.player;

public interface IMusicEvent {

    void onMusicPrepare();

    /**
     * The decoder is ready (player 0, result 0) or could not be had (result not 0).
     */
    void onPrepareFinished(int player, int result);

    void onDownloadStart(int totalSize);

    void onDownloadProgress(int downloadSize);

    void onMusicCompletion();

    void onMusicError(int what, int extra);

    void onMusicBufferingUpdate(int percent);

    void onMusicSeekCompletion(int position);

    void onNeedDownloadWonderPlayer(String pluginName, String pluginId, boolean update);
}
