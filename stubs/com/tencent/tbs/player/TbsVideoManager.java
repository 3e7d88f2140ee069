// Stand-in for the web core's video manager (com.tencent.tbs.player.TbsVideoManager), which
// MusicPlayerController reaches by name through the host's class loader to make a music player.
package com.tencent.tbs.player;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.IMusicPlayer;

public class TbsVideoManager {

    private static final TbsVideoManager instance = new TbsVideoManager();

    public static TbsVideoManager getInstance() {
        return instance;
    }

    public IMusicPlayer createMusicPlayer(Context context) {
        return new MusicPlayer();
    }
}
