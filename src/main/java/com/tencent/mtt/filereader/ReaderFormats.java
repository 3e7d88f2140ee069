package com.tencent.mtt.filereader;

/**
 * The document formats that FileReaderView hands to another app, and their MIME types.
 */
public class ReaderFormats {
	/** Extensions, without the dot, that may be opened in the external reader. */
	public static final String[] EXTERNAL_EXTS = {
		"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "epub", "chm",
		"rtf", "dot", "dotx", "xlt", "xltx", "pot", "potx", "pps", "ppsx", "csv"
	};

	/** Rows of {".ext", mime type}, looked up before MimeTypeMap. */
	public static final String[][] MIME_TABLE = {
		{".doc", "application/msword"},
		{".dot", "application/msword"},
		{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
		{".dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template"},
		{".xls", "application/vnd.ms-excel"},
		{".xlt", "application/vnd.ms-excel"},
		{".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
		{".xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template"},
		{".ppt", "application/vnd.ms-powerpoint"},
		{".pot", "application/vnd.ms-powerpoint"},
		{".pps", "application/vnd.ms-powerpoint"},
		{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
		{".potx", "application/vnd.openxmlformats-officedocument.presentationml.template"},
		{".ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow"},
		{".pdf", "application/pdf"},
		{".txt", "text/plain"},
		{".csv", "text/csv"},
		{".rtf", "application/rtf"},
		{".epub", "application/epub+zip"},
		{".chm", "application/x-chm"}
	};
}
