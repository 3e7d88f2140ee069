package com.tencent.mtt.filereader;

/**
 * The reader's style, set by FileReaderView.applyStyle from the launch parameters and read by the
 * title bar and the menu.
 */
public class ThemeColors {
	/** Ordinal of {@link Style}. */
	public static int style = Style.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal();
	/** Background colour of the title bar. */
	public static int topBarColor = -1;

	/**
	 * Stored by ordinal, so reordering these constants changes what a stored style means.
	 */
	public enum Style {
		MINIQB_FILEREADER_DEFAULT_STYLE,
		MINIQB_FILEREADER_WECHAT_STYLE
	}
}
