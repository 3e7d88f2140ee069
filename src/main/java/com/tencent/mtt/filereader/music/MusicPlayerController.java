/*
 * Wraps a music player created by reflection from a plugin's video manager and exposes playback,
 * seeking, tag text, cover art and plugin load/download over it. The constructor starts a
 * background thread that parses the file's tags and posts them to the event object, then creates
 * the player and hands it the path and the event. Tag getters read id3Tag, which stays null until
 * setId3Tag is called, so before then they return empty strings or null. After release, most calls
 * do nothing because they check player for null.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.evlabex.tencent.common.utils.StorageUtils;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;

public class MusicPlayerController {

	private BaseMusicPlayer playerEvent = null;
	
	private MusicTrackInfo id3Tag = null;
	private Context context = null;
	private String filePath = null;
	private String fileKey = null;
	IMusicPlayer player = null;

	

	/**
	 * The tag thread is already running when this throws, so a failed player load can still post
	 * track info to playerEvent.
	 */
	MusicPlayerController(Context context, String filePath, BaseMusicPlayer playerEvent) 
	throws Exception{
		this.playerEvent = playerEvent;
		this.context = context;
		this.filePath = filePath;
		
		parseMetadataAsync();
		
		// The extension is checked against MusicFileTypes here, to choose the CPU check, and in
		// preloadPlayer, to choose the preload mode.
		this.fileKey = StorageUtils.getFileExtension(this.filePath);
		player = loadPlayer(context);
		if(player == null) {
			throw new RuntimeException("failed to load music player");
		}
		player.setMusicPath(filePath);
		player.setEvent(playerEvent);
		
		if(MusicFileTypes.INSTANCE.contains(fileKey)) {	
			// Reports prepare result 3013 synchronously, inside the constructor, for listed types
			// on non-ARMv7 devices; the view maps 3013 to its CPU-support error.
			if(!DeviceUtils.isArmv7() && playerEvent != null) {
				playerEvent.onPrepareFinished(3013, 0);
			}
		}
	}

	private static com.tencent.mtt.miniqb.base.MidPageWebViewWrapper createPluginReflector(){
		return new com.tencent.mtt.miniqb.base.MidPageWebViewWrapper(MiniQbLauncher.getInstance()
				.getWebViewWrapper().getDexLoader());
	}

	
	/**
	 * postTrackInfo is called from the worker thread, not the caller's thread. Any Throwable while
	 * parsing or posting is swallowed, so a bad file just produces no track info. playerEvent is
	 * read when run executes, so nothing is posted if release has already cleared it.
	 */
	private void parseMetadataAsync(){
		try{
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						MusicTrackInfo data = new MusicTrackInfo(filePath);
						data.parse();
						if (playerEvent != null) {
							playerEvent.postTrackInfo(data);
						}
					}catch(Throwable e){
					}
				}
			
			});
			thread.start();
		}catch(Throwable e){
		}
	
	}
	
	/**
	 * Tries the first manager class's getInstance and falls back to the second class name only
	 * when the first returns null; returns null when neither yields an instance.
	 */
	IMusicPlayer loadPlayer(Context context)
	{
		IMusicPlayer player = null;
		com.tencent.mtt.miniqb.base.MidPageWebViewWrapper reflector = createPluginReflector();
		if(reflector != null)
		{
			Object tbsVODObject = reflector.invokeStaticMethod("com.tencent.tbs.tbsshell.partner.player.TbsVideoManager", "getInstance", new Class[0], null);
			if(tbsVODObject != null)
			{
				player = (IMusicPlayer)reflector.invokeInstanceMethod(tbsVODObject, "com.tencent.tbs.tbsshell.partner.player.TbsVideoManager", "createMusicPlayer", new Class[]{Context.class}, context);
			}
			else
			{
				tbsVODObject = reflector.invokeStaticMethod("com.tencent.tbs.player.TbsVideoManager", "getInstance", new Class[0], null);					
				if(tbsVODObject != null)
				{
					player = (IMusicPlayer)reflector.invokeInstanceMethod(tbsVODObject, "com.tencent.tbs.player.TbsVideoManager", "createMusicPlayer", new Class[]{Context.class}, context);
				}
			}
			
		}		
		return player;
	}
	
	/**
	 * Uses player without a null check, so it must be called before release.
	 */
	public void preloadPlayer() {
		if(MusicFileTypes.INSTANCE.contains(fileKey)) {
			player.preLoad(true);
		} else {
			player.preLoad(false);
		}
	}
	public void seekTo(int progress)
	{
		if(player != null)
			player.seekTo(progress);
	}
	
	public void setId3Tag(MusicTrackInfo id3tag)
	{
		this.id3Tag = id3tag;
	}

	public void play()
	{
		if(player != null)
			player.start();
	}

	public void pause()
	{
		if(player != null)
			player.pause();
	}

	public boolean isPlaying()
	{
		if(player != null)
			return player.isPlaying();
		return false;
	}

	/**
	 * TIT2, TPE1 and TALB are the ID3v2 frame IDs for title, lead artist and album.
	 */
	public String getTitle()
	{
		String title = "";
		if(id3Tag != null)
			title = id3Tag.getTextFrame("TIT2", "UTF-8");
		return title;
	}

	public Bitmap getCoverArt()
	{
		Bitmap coverBMP = null;
		if(id3Tag != null)
		{
			byte[] imgData = id3Tag.getImageData();
			// This reduces to non-null data of at least 20 bytes; shorter data leaves the result
			// null.
			if(imgData != null && (imgData == null || imgData.length >= 20))
			{
				try{
				// Exceptions and Errors such as OutOfMemoryError during decoding are swallowed, so
				// the result stays null.
				coverBMP = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				}catch(Exception e)
				{}catch(Error e)
				{}
			}
		}
		return coverBMP;
	}

	public String getArtist()
	{
		String artist = "";
		if(id3Tag != null)
			artist = id3Tag.getTextFrame("TPE1", "UTF-8");
		return artist;
	}

	public String getAlbum()
	{
		String album = "";
		if(id3Tag != null)
			album = id3Tag.getTextFrame("TALB", "UTF-8");
		return album;
	}

	public void release()
	{
		playerEvent = null;
		if(player != null)
		{
			// Detaches the event before release so the old event object gets no callbacks from the
			// released player.
			player.setEvent(null);
			player.release();
			player = null;
		}
		id3Tag = null;
	}
	
	public int getCurrentPosition()
	{
		int currentPostion = 0;
		if(player != null)
		{
			try{
				// A failing position query yields 0 instead of propagating.
				currentPostion = player.getCurrentPosition();
			}catch(Exception e)
			{}
		}
		return currentPostion;
	}
	
	public int getDuration()
	{
		if(player != null)
		{
			return player.getDuration();
		}
		return 0;
	}

	public void loadMusicPlugin()
	{
		// Argument 1 requests load and 2 requests download, as in downloadMusicPlugin.
		if(player != null)
			player.loadOrDownlad(1);
	}
	public void downloadMusicPlugin()
	{
		if(player != null)
			player.loadOrDownlad(2);
	}


}
