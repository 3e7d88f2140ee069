/*
 * Reports whether a companion package is installed. It picks one of two package names depending on
 * whether DownloadManagerProxy reports this as the main app, and it asks the PackageManager again
 * on each call.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadManagerProxy;

public class InstalledAppChecker {

	private static InstalledAppChecker instance = null;

	private boolean installed = false;

	private boolean queried = false;

	protected final Context context = MiniQbLauncher.appContext;

	protected InstalledAppChecker() {
	}

	/**
	 * The instance is created once under the class lock; later calls return it without locking.
	 */
	public static InstalledAppChecker getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (InstalledAppChecker.class) {
			if (instance == null) {
				instance = new InstalledAppChecker();
			}
		}
		return instance;
	}

	private boolean isPackageInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			// Flag 0 requests only basic package info; a missing package throws
			// NameNotFoundException rather than returning null.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			queried = true;

		} catch (PackageManager.NameNotFoundException e) {
			queried = true;
			packageInfo = null;
		} catch (Exception e) {
		}

		// After any other exception packageInfo is still null, so the result is false and queried
		// keeps its old value.
		if (packageInfo == null) {
			installed = false;
		} else {
			installed = true;
		}
		return installed;
	}

	/**
	 * Synchronized because each call writes the shared installed and queried fields.
	 */
	public synchronized boolean isReaderAppInstalled() {
		boolean isReaderAppInstalled;
		if(DownloadManagerProxy.getInstance().isMainApp()) {
			isReaderAppInstalled = isPackageInstalled("com.tencent.mtt");
		}
		else {

			isReaderAppInstalled = isPackageInstalled("com.tencent.FileManager");
		}
		return isReaderAppInstalled;
	}

}
