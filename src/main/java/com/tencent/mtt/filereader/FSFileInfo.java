package com.tencent.mtt.filereader;

import android.os.Bundle;

/**
 * One row of a file list: the recent-files records and the music player's track list.
 */
public class FSFileInfo {
	/**
	 * All fields start null or 0; code reading a row must allow for that.
	 */
	public String filePath = null;
	public String fileName = null;
	/** The path as it was stored, before FileReaderView.extractFilePath. */
	public String originalPath = null;
	public long fileSize = 0;
	public long modifiedDate = 0;
	/** Extra values of the row, e.g. "lastReadTime". */
	public Bundle extraInfo = null;
	public String versionName = null;
	public String appName = null;
	public String packageName = null;
}
