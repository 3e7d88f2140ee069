/*
 * Plays one file: the constructor wraps the path in a one-entry file list at index 0, then stores
 * the context and reader, builds the container and player view, and starts loading the track at
 * once.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;

import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;

import java.util.ArrayList;

public class SingleTrackMusicPlayer extends BaseMusicPlayer {
   public SingleTrackMusicPlayer(Context context, String path, FileReaderView view) {
      FSFileInfo fi = new FSFileInfo();
      fi.filePath = path;
      fileList = new ArrayList<FSFileInfo>();
      fileList.add(fi);
      currentIndex = 0;

      attachView(context, view);
   }

   private void attachView(Context context, FileReaderView fileReaderView) {
      this.context = context;
      contentContainer = new MusicContainerLayout(context);
      this.fileReaderView = fileReaderView;
      initPlayerView();
      // Runs from the constructor, so preparing the track begins as soon as the object exists.
      loadCurrentTrack();
   }

   @Override
   protected void onFileLoaded() {
   }

   @Override
   public void release() {
      super.release();
      fileReaderView = null;
      context = null;
   }
}
