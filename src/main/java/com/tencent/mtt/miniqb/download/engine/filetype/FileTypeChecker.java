/*
 * Maps downloaded file names and URLs to icon resource names, MIME types and type codes, and
 * builds ACTION_VIEW intents to open or install such files. A static map from extension to icon
 * name is filled once when the class loads and is only read afterwards. getMimeTypeOfFile supplies
 * the type that every file intent except the APK installer passes to
 * MiniQbLauncher.setFileIntentData. getFileExtension feeds getFileType, which feeds
 * getFileTypeCode and isOpenable.
 */
package com.tencent.mtt.miniqb.download.engine.filetype;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FileTypeChecker {

	/**
	 * Keys are lowercase extensions, and the lookup in getFileIcon matches case exactly, so "PNG"
	 * gets the default icon; the "other" key holds that default and must stay present.
	 */
	private static HashMap<String, String> extensionIcons = new HashMap<String, String>();

	static {

		// 应用程序

		extensionIcons.put("apk", "x5_midpage_download_icon_apk");

		// 图片
		extensionIcons.put("png", "x5_midpage_download_icon_pic");
		extensionIcons.put("jpg", "x5_midpage_download_icon_pic");
		extensionIcons.put("bmp", "x5_midpage_download_icon_pic");
		extensionIcons.put("jpeg", "x5_midpage_download_icon_pic");
		extensionIcons.put("gif", "x5_midpage_download_icon_pic");

		// 视频图标

		extensionIcons.put("mp4", "x5_midpage_download_icon_mov");
		extensionIcons.put("rm", "x5_midpage_download_icon_mov");
		extensionIcons.put("rmvb", "x5_midpage_download_icon_mov");
		extensionIcons.put("f4v", "x5_midpage_download_icon_mov");
		extensionIcons.put("flv", "x5_midpage_download_icon_mov");
		extensionIcons.put("avi", "x5_midpage_download_icon_mov");
		extensionIcons.put("3gp", "x5_midpage_download_icon_mov");
		extensionIcons.put("3gpp", "x5_midpage_download_icon_mov");
		extensionIcons.put("mov", "x5_midpage_download_icon_mov");
		extensionIcons.put("asf", "x5_midpage_download_icon_mov");
		extensionIcons.put("wmv", "x5_midpage_download_icon_mov");
		extensionIcons.put("webm", "x5_midpage_download_icon_mov");
		extensionIcons.put("mkv", "x5_midpage_download_icon_mov");
		extensionIcons.put("mpg", "x5_midpage_download_icon_mov");
		extensionIcons.put("mpeg", "x5_midpage_download_icon_mov");
		extensionIcons.put("mpeg1", "x5_midpage_download_icon_mov");
		extensionIcons.put("mpeg2", "x5_midpage_download_icon_mov");
		extensionIcons.put("m3u8", "x5_midpage_download_icon_mov");
		extensionIcons.put("ts", "x5_midpage_download_icon_mov");
		extensionIcons.put("ogv", "x5_midpage_download_icon_mov");
		extensionIcons.put("vdat", "x5_midpage_download_icon_mov");
		extensionIcons.put("xvid", "x5_midpage_download_icon_mov");
		extensionIcons.put("dvd", "x5_midpage_download_icon_mov");
		extensionIcons.put("vcd", "x5_midpage_download_icon_mov");
		extensionIcons.put("vob", "x5_midpage_download_icon_mov");
		extensionIcons.put("divx", "x5_midpage_download_icon_mov");
		extensionIcons.put("m4v", "x5_midpage_download_icon_mov");
		extensionIcons.put("m2v", "x5_midpage_download_icon_mov");

		// 音频文件
		extensionIcons.put("mp3", "x5_midpage_download_icon_music");
		extensionIcons.put("wma", "x5_midpage_download_icon_music");
		extensionIcons.put("ogg", "x5_midpage_download_icon_music");

		// 压缩文件
		extensionIcons.put("zip", "x5_midpage_download_icon_zip");
		extensionIcons.put("rar", "x5_midpage_download_icon_zip");

		// word文件
		extensionIcons.put("doc", "x5_midpage_download_icon_word");
		extensionIcons.put("docx" , "x5_midpage_download_icon_word");

		// ppt文件
		extensionIcons.put("ppt", "x5_midpage_download_icon_ppt");
		extensionIcons.put("pptx", "x5_midpage_download_icon_ppt");

		// bt文件
		extensionIcons.put("bt", "x5_midpage_download_icon_bt");

		// txt 文件
		extensionIcons.put("txt", "x5_midpage_download_icon_txt");

		// excel文件
		extensionIcons.put("exl", "x5_midpage_download_icon_excel");
		extensionIcons.put("xlsx", "x5_midpage_download_icon_excel");
		extensionIcons.put("xls", "x5_midpage_download_icon_excel");

		// pdf文件
		extensionIcons.put("pdf", "x5_midpage_download_icon_pdf");

		// chm 文件
		extensionIcons.put("chm", "x5_midpage_download_icon_chm");

		// html 文件
		extensionIcons.put("html", "x5_midpage_download_icon_html");

		// epub 文件
		extensionIcons.put("epub", "x5_midpage_download_icon_epub");

		// 默认图标

		extensionIcons.put("other", "x5_midpage_download_icon_default");
	}

	/**
	 * 获取单个文件的MimeType类型
	 */
	public static String getMimeTypeOfFile(File file) {
		String type = null;
		String url = file.getAbsolutePath();
		int lastDotIndex = url.lastIndexOf('.');
		String extension = null;
		// The dot must exist and must not be the last character, e.g. "/d/a.mp4" gives "mp4" while
		// "/d/a." gives no extension.
		if ((lastDotIndex >= 0) && lastDotIndex < (url.length() - 1)) {
			extension = url.substring(lastDotIndex + 1);
		}
		if (extension != null) {
			// MimeTypeMap returns null for extensions it does not know, which the next check
			// catches.
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		if (TextUtils.isEmpty(type)) {
			// The wildcard fallback means callers always get a non-empty type to put on an intent.
			type = "*/*";
		}

		return type;
	}

	/**
	 * 根据url地址获取图标名字
	 */
	public static String getFileIcon(String url) {
		String icon = null;
		if (TextUtils.isEmpty(url)) {
			icon = extensionIcons.get("other");
		} else {
			// MimeTypeMap derives the extension from the URL's path and can return an empty string
			// for names it does not accept, so the manual split below is a second attempt.
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			if (TextUtils.isEmpty(extension)) { // 取不到扩展名时，按最后一个'.'截取
				int lastDotIndex = url.lastIndexOf(".");
				// Same rule as in getMimeTypeOfFile: a trailing dot leaves the extension empty,
				// which then selects the default icon.
				if (lastDotIndex >= 0 && lastDotIndex + 1 < url.length()) {
					extension = url.substring(url.lastIndexOf(".") + 1, url.length());
				}
			}

			if (TextUtils.isEmpty(extension)) {
				icon = extensionIcons.get("other");
			} else {
				// An extension missing from the map, e.g. "xyz", yields null here and falls
				// through to the default.
				icon = extensionIcons.get(extension);
				if (TextUtils.isEmpty(icon)) {
					icon = extensionIcons.get("other");
				}
			}
		}
		return icon;
	}

	/**
	 * True when at least one activity resolves the same view intent that openWithApp sends,
	 * letting callers check before launching; flags 0 applies no extra filtering to the query.
	 */
	public static boolean hasHandlerApp(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		MiniQbLauncher.setFileIntentData(context, intent, file, getMimeTypeOfFile(file));
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && resolveInfo.size() > 0;
	}



	/**
	 * Any exception, including having no activity for the type, is reported as false rather than
	 * thrown.
	 */
	public static boolean openWithApp(File file, Context ctx) {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			MiniQbLauncher.setFileIntentData(ctx, intent, file, getMimeTypeOfFile(file));
			ctx.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Intent buildOpenIntent(Context ctx, File file){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Pinning a fixed package means only that app can resolve the intent; the caller has to
		// start it.
		intent.setPackage("com.tencent.mtt");
		MiniQbLauncher.setFileIntentData(ctx, intent, file, getMimeTypeOfFile(file));
		return intent;
	}

	public static boolean isOpenable(String fileName) {
		// Only type code 1 counts as openable; what each code means comes from FileExtTable.
		return getFileTypeCode(fileName) == 1;
	}

	public static boolean isApkFile(String fileName) {
		// Compares case-insensitively, unlike the icon lookup, so "A.APK" is an APK here.
		return "apk".equalsIgnoreCase(getFileExtension(fileName));
	}

	/**
	 * 打开系统安装界面安装下载好的 apk
	 */
	public static boolean installApk(File file, Context ctx) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uses the package-archive MIME type directly instead of the extension lookup, so the
			// installer is asked even if the file name lacks ".apk".
			MiniQbLauncher.setFileIntentData(ctx, intent, file, "application/vnd.android.package-archive");
			ctx.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static byte getFileTypeCode(String fileName) {
		// Reads the byte code from whatever entry getFileType picks, including the unknown entry
		// for names without an extension.
		return getFileType(fileName).typeCode;
	}

	public static FileExtTable.FileExt getFileType(String fileName) {
		String fileExt = getFileExtension(fileName);
		FileExtTable.FileExt fileTypeCode;
		if (fileExt != null) {
			// Lowercasing before the table lookup makes "MP4" and "mp4" resolve to the same entry.
			fileTypeCode = FileExtTable.fromExtension(fileExt.toLowerCase());
		} else {
			fileTypeCode = FileExtTable.FileExt.FILE_EXT_UNKNOWN;
		}
		return fileTypeCode;
	}

	public static String getFileExtension(String fileName) {
		String fileExt;
		if (fileName == null || fileName.length() == 0) {
			fileExt = null;
		} else {
			int lastDotIndex = fileName.lastIndexOf('.');
			// A leading dot counts, so ".bashrc" gives "bashrc"; "a.tar.gz" gives only "gz".
			if ((lastDotIndex > -1) && lastDotIndex < (fileName.length() - 1)) {
				fileExt = fileName.substring(lastDotIndex + 1);

				// For "dir.v2/file" the split gives "v2/file", so a separator in the result marks
				// a dot from a directory and no extension is returned.
				if (fileExt.indexOf(File.separatorChar) > -1) {
					// '.' may occurs in file path (directory part)
					fileExt = null;
				}
			} else {
				fileExt = null;
			}
		}
		return fileExt;
	}
}
