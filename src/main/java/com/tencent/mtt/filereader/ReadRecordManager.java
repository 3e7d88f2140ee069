/*
 * Keeps a newest-first list of opened file paths, capped at ten, in ReaderSettings as two
 * pipe-joined strings: one of paths and one of open times, aligned by position. addRecord does its
 * read-modify-write on a background looper thread, then calls every listener in the listeners set
 * on the main thread. getRecords reads on the calling thread, returns the entries whose files
 * still exist, and posts a rewrite that drops missing files to the same background thread. Every
 * write is posted to that single thread, so writes run one at a time in posting order.
 */
package com.tencent.mtt.filereader;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 阅读记录管理类，单例。
 */
public class ReadRecordManager {
	private static ReadRecordManager instance;
	
	Handler workHandler;
	Handler mainHandler;
	Looper recordLooper;
	
	Set<OnRecordChangeListener> listeners = new HashSet<OnRecordChangeListener>();
	
	private ReadRecordManager() {
		listeners = new HashSet<OnRecordChangeListener>();
		mainHandler = new Handler(Looper.getMainLooper());
		
		// A single background thread; its looper serves every posted record write.
		HandlerThread thread = new HandlerThread("DocRecorderThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		recordLooper = thread.getLooper();

		workHandler = new Handler(recordLooper);
	}

	/**
	 * 获取单例
	 *
	 * @return ReadRecordManager
	 */
	public static ReadRecordManager getInstance() {
		if (instance == null) {
			instance = new ReadRecordManager();
		}
		return instance;
	}
	
	/**
	 * 将文件的Path值加入阅读记录
	 *
	 * @param path the path of file
	 */
	public void addRecord(final String path) {
		// Null or empty paths are ignored and trigger no listener callback.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		
		workHandler.post(new Runnable() {

			@Override
			public void run() {
				String paths = ReaderSettings.getInstance().getStringOrDefault("ReadRecord_PATHS", "");
				String times = ReaderSettings.getInstance().getStringOrDefault("ReadRecord_TIMES", "");
				
				// The new path and the current time go first, which keeps the list newest-first.
				List<String> pathList = new LinkedList<String>();
				pathList.add(path);
				List<String> timeList = new LinkedList<String>();
				timeList.add(String.valueOf(System.currentTimeMillis()));
				
				// 加入新的记录前如果重复就抹掉前面的记录
				if (!TextUtils.isEmpty(paths) && !TextUtils.isEmpty(times)) {
					String[] p = paths.split("\\|");
					String[] t = times.split("\\|");
					
					if (p != null && p.length > 0) {
						for (int i = 0; i < p.length; i++) {
							String standardPath = FileReaderView.extractFilePath(p[i]);
							String standardNewPath = FileReaderView.extractFilePath(path);
							// 如果不相同就加入之前的记录
							if (standardNewPath != null && standardPath != null && !standardPath.equals(standardNewPath)) {
								pathList.add(p[i]);
								// 如果有时间记录就记录时间
								if (i < t.length) {
									timeList.add(t[i]);
								} 
							}
						}
					}
				}
				
				// 记录超过10条只保留前10条
				if (pathList.size() > 10) {
					pathList = pathList.subList(0, 10);
				}

				if (timeList.size() > 10) {
					timeList = timeList.subList(0, 10);
				}
				
				StringBuilder newPaths = new StringBuilder();
				StringBuilder newTimes = new StringBuilder();
				int size = pathList.size();
				for (int i = 0; i < size; i++) {
					newPaths.append(pathList.get(i));
					if (i != size - 1) {
						newPaths.append("|");
					}

					// Times are joined only while they exist, so the times string has fewer
					// entries when timeList is shorter than pathList.
					if (i < timeList.size()) {
						newTimes.append(timeList.get(i));
						if (i != size - 1) {
							newTimes.append("|");
						}
					}
				}

				ReaderSettings.getInstance().saveString("ReadRecord_PATHS", newPaths.toString());
				ReaderSettings.getInstance().saveString("ReadRecord_TIMES", newTimes.toString());
				
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						synchronized (listeners) {
							// Iterates over a copy, so a listener that changes the set during its
							// callback does not disturb the loop.
							Set<OnRecordChangeListener> tmp = new HashSet<OnRecordChangeListener>();
							
							tmp.addAll(listeners);
							for (OnRecordChangeListener listener : tmp) {
								listener.onRecordChanged();
							}
						}
					}
				});
				
			}			
		});

	}
	
	/**
	 * 获得最近打开过且文件仍存在的记录。
	 *
	 * @return ArrayList {@link FSFileInfo FSFileInfo}
	 */
	public ArrayList<FSFileInfo> getRecords() {
		final List<String> pathList = new LinkedList<String>();
		final List<String> timeList = new LinkedList<String>();
		boolean needSaveBack = false;
		final String paths = ReaderSettings.getInstance().getStringOrDefault("ReadRecord_PATHS", "");
		final String times = ReaderSettings.getInstance().getStringOrDefault("ReadRecord_TIMES", "");
		
		ArrayList<FSFileInfo> list = new ArrayList<FSFileInfo>();
		
		if (!TextUtils.isEmpty(paths) && !TextUtils.isEmpty(times)) {
			String[] p = paths.split("\\|");
			String[] t = times.split("\\|");
			
			if (p != null && p.length > 0) {
				try {
					for (int i = 0; i < p.length; i++) {
						String path = p[i];
						// Empty segments are skipped without counting as missing, so on their own
						// they never trigger a rewrite.
						if (!TextUtils.isEmpty(path)) {
							String standardPath = FileReaderView.extractFilePath(path);
							File f = new File(standardPath);
							if (f.exists()) {
								FSFileInfo info = new FSFileInfo();
								info.filePath = standardPath;
								info.fileName = f.getName();								
								info.modifiedDate = f.lastModified();
								info.fileSize = f.length();
								info.originalPath = path;
								if (info != null) {
									if (i < t.length) {
										Bundle bundle = new Bundle();
										bundle.putString("lastReadTime", t[i]);
										info.extraInfo = bundle;
									}
									list.add(info);
								}
								pathList.add(p[i]);
								if (i < t.length) {
									timeList.add(t[i]);
								}
							} else {
								// Any missing file marks the stored lists for rewriting after the
								// loop ends.
								needSaveBack = true;
							}
						}
					}
					
					// 剔除不存在到文件记录并保存回配置；
					if (needSaveBack) {
						workHandler.post(new Runnable() {

							@Override
							public void run() {
								// Skip the rewrite if the stored lists changed since they were read.
								if (!paths.equals(ReaderSettings.getInstance().getStringOrDefault("ReadRecord_PATHS", ""))
										|| !times.equals(ReaderSettings.getInstance().getStringOrDefault("ReadRecord_TIMES", ""))) {
									return;
								}
								StringBuilder newPaths = new StringBuilder();
								StringBuilder newTimes = new StringBuilder();
								int size = pathList.size();
								for (int i = 0; i < size; i++) {
									newPaths.append(pathList.get(i));
									if (i != size - 1) {
										newPaths.append("|");
									}

									if (i < timeList.size()) {
										newTimes.append(timeList.get(i));
										if (i != size - 1) {
											newTimes.append("|");
										}
									}
								}

								ReaderSettings.getInstance().saveString("ReadRecord_PATHS", newPaths.toString());
								ReaderSettings.getInstance().saveString("ReadRecord_TIMES", newTimes.toString());
							}
							
						});
					}
					
				} catch(Exception e) {
					// Any exception while scanning clears both stored strings on the background
					// thread. The entries collected before the failure are still returned.
					workHandler.post(new Runnable() {

						@Override
						public void run() {
							ReaderSettings.getInstance().saveString("ReadRecord_PATHS", "");
							ReaderSettings.getInstance().saveString("ReadRecord_TIMES", "");
						}
						
					});
				}
			}
		}
		// Entries come back in stored order, newest first. The list is empty when either stored
		// string is empty.
		return list;
	}


	/**
	 * 阅读记录有变化的监听回调
	 */
	public interface OnRecordChangeListener {
		/**
		 * 记录变化调用
		 */
		public void onRecordChanged();
	}
}
