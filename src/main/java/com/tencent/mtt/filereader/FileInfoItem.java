/*
 * Renders one row of a file list for an FSFileInfo. The row shows an icon chosen from the file
 * extension and a title, and the two-line layout adds an info line built from several fields. Byte
 * codes choose the fields: infoType for the title, and infoTypes or detailTypes for the info line.
 * Each setter and setItem redraws the row through refresh, which reads the current item.
 * createTitleView picks the layout from infoTypes at the moment it runs, so infoTypes set later
 * only change the text of an info line that already exists.
 */
package com.tencent.mtt.filereader;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.StrUtils;
import com.tencent.mtt.miniqb.basemodule.info.DateUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBarLayout;

import java.util.Calendar;

public class FileInfoItem extends FileListItem<FSFileInfo>
{
	public FileReaderView readerView = null;

	private static final String recordHead = ResourceUtil
			.getString("file_read_record_head");
	private static final int titleFontSize = ResourceUtil
			.getDimenPixelSize("common_fontsize_t3");
	private static final int subtitleFontSize = ResourceUtil
			.getDimenPixelSize("common_fontsize_t1");
	private static final int marginRight = ResourceUtil
			.getDimenPixelSize("file_list_item_margin_right");

	protected EllipsizeTextView twoLineTitleView = null;
	protected EllipsizeTextView infoView = null;

	private int nameInfoMargin = ResourceUtil
			.getDimenPixelSize("file_list_item_name_info_horizon_margin");

	public boolean selected2 = false;
	/**
	 * smallStyle and highStyle are read only by initDimens and createIconView, so changing them
	 * later does not resize a row already built.
	 */
	public boolean smallStyle = true;
	public boolean highStyle = false;

	// 1 = file name column
	protected byte infoType = 1;
	/**
	 * Field codes for the info line. If this is non-null when createTitleView runs, the two-line
	 * layout with infoView is built.
	 */
	protected byte[] infoTypes = null;
	/**
	 * Field codes used in place of infoTypes, but only when itemType is 2.
	 */
	protected byte[] detailTypes = null;
	protected boolean showIcon = true;

	public FileInfoItem(FileReaderView readerView, int itemType)
	{
		// readerView must be non-null, because its context is read before the field is stored.
		super(readerView.context, itemType);
		this.readerView = readerView;
	}

	/**
	 * Returns "" when extraInfo is null or has no "lastReadTime". A non-numeric value makes
	 * Long.valueOf throw, and that is not caught here. Category 4 gives the month and day, 1 gives
	 * today, 2 gives yesterday and 3 the day before. Example: category 1 at 09:30
	 * gives recordHead + today + "09:30".
	 */
	private String getLastReadTimeText()
	{
		StringBuilder readHistoryText = new StringBuilder();
		if (item.extraInfo != null && item.extraInfo instanceof Bundle)
		{
			String lastReadTime = ((Bundle) item.extraInfo).getString("lastReadTime");

			if (!TextUtils.isEmpty(lastReadTime))
			{
				Long lastReadMillis = Long.valueOf(lastReadTime);
				Calendar lastReadDate = DateUtils.getCalendar(lastReadMillis);

				// A category outside 1 to 4 leaves timeInfo empty, so the result is recordHead
				// followed directly by the clock time.
				String timeInfo = "";
				int daysAgoCategory = DateUtils.getDaysAgoCategory(lastReadDate);

				if (daysAgoCategory == 4)
					timeInfo = DateUtils.formatChineseMonthDay(lastReadDate);
				else
				{
					if (daysAgoCategory == 1)
						timeInfo = ResourceUtil.getString("today");
					else if (daysAgoCategory == 2)
						timeInfo = ResourceUtil.getString("yesterday");
					else if (daysAgoCategory == 3)
						timeInfo = ResourceUtil.getString("yesterday_before");
				}

				String clockTime = DateUtils.formatTime(lastReadMillis,
						"HH:mm");

				readHistoryText.append(recordHead).append(timeInfo)
						.append(clockTime);
			}
		}
		return readHistoryText.toString();
	}

	String getFileIconName(String name)
	{
		String iconName = null;

		if (null != name && name.lastIndexOf('.') >= 0)
		{
			// Only the text after the last dot counts, and it is compared case-sensitively.
			// "a.b.xlsx" gives "xlsx" and the Excel icon, "A.DOC" gives the default icon, and
			// "name." gives an empty extension and the default icon.
			String ext = name.substring(name.lastIndexOf('.') + 1).trim();
			if (ext.equals("xls"))
				iconName = "x5_midpage_download_icon_excel";
			else if (ext.equals("xlsx"))
				iconName = "x5_midpage_download_icon_excel";
			else if (ext.equals("doc"))
				iconName = "x5_midpage_download_icon_word";
			else if (ext.equals("docx"))
				iconName = "x5_midpage_download_icon_word";
			else if (ext.equals("ppt"))
				iconName = "x5_midpage_download_icon_ppt";
			else if (ext.equals("pptx"))
				iconName = "x5_midpage_download_icon_ppt";
			else if (ext.equals("txt"))
				iconName = "x5_midpage_download_icon_txt";
			else if (ext.equals("epub"))
				iconName = "x5_midpage_download_icon_epub";
			else if (ext.equals("pdf"))
				iconName = "x5_midpage_download_icon_pdf";
			else if (ext.equals("chm"))
				iconName = "x5_midpage_download_icon_chm";
			else
				iconName = "x5_midpage_download_icon_default";
		} else
		{
			// Reached for a null name or a name with no dot.
			iconName = "x5_midpage_download_icon_default";
		}
		return iconName;
	}

	@Override
	protected void initDimens()
	{
		// Super runs first so the style values below overwrite its defaults. highStyle is applied
		// after smallStyle, so when both are set, highStyle's iconWidth wins.
		super.initDimens();
		if (this.smallStyle)
		{
			iconMarginLeft = ResourceUtil
					.getDimenPixelSize("file_list_icon_margin_left_small");
			iconWidth = ResourceUtil
					.getDimenPixelSize("file_list_icon_width_small");
		}
		if (this.highStyle)
		{
			itemHeight = ResourceUtil
					.getDimenPixelSize("file_list_item_height_higher");
			iconWidth = ResourceUtil
					.getDimenPixelSize("file_list_icon_width_higher");
			iconHeight = ResourceUtil
					.getDimenPixelSize("file_list_icon_height_higher");
		}
	}

	public void setInfoType(byte infoType)
	{
		this.infoType = infoType;
		// Redraws at once, so the title shows the new field without waiting for setItem.
		refresh();
	}

	@Override
	public void setItem(FSFileInfo item)
	{
		super.setItem(item);
		// refresh reads item, so it must run after super.setItem has stored it.
		refresh();
	}

	public void setInfoTypes(byte... infoTypes)
	{
		this.infoTypes = infoTypes;
		refresh();
	}

	protected String getInfoText(byte type)
	{
		String infoText;
		switch (type)
		{
			case 1: // file name
				infoText = item.fileName;
				break;
			case 3: // file size
				infoText = StrUtils.formatFileSize(item.fileSize);
				break;
			case 2: // date
				infoText = DateUtils.formatTimestamp(item.modifiedDate, "yyyy-MM-dd");
				break;
			// If versionName is null, string concatenation yields "Vnull".
			case 7: // app version
				infoText = "V" + item.versionName;
				break;
			case 12: // last read time
			{
				infoText = getLastReadTimeText();
			}
				break;
			case 5: // app name
				infoText = item.appName;
				break;
			case 6: // app package
				infoText = item.packageName;
				break;
			// Unlisted codes, such as 4, give null, and joinInfoText skips null fields.
			default:
				infoText = null;
		}
		return infoText;
	}

	protected String joinInfoText(byte[] infoTypes)
	{
		String infoText = null;
		// A null or empty array returns null, while an array whose codes all give null returns an
		// empty string.
		if (infoTypes != null && infoTypes.length > 0)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < infoTypes.length; i++)
			{
				String text = getInfoText(infoTypes[i]);
				if (text != null)
					sb.append(text).append("   ");
			}
			infoText = sb.toString().trim();
		}
		return infoText;
	}

	public void refresh()
	{
		// The superclass titleView takes precedence. twoLineTitleView exists only in the two-line
		// layout.
		if (this.titleView != null)
			titleView.setText(getInfoText(infoType));
		else if (this.twoLineTitleView != null)
			twoLineTitleView.setText(getInfoText(infoType));
		// infoView exists only after createTitleView has built the two-line layout. If neither
		// array applies, the info text is left unchanged.
		if (this.infoView != null)
		{
			if (itemType == 2 && this.detailTypes != null)
				this.infoView.setText(joinInfoText(detailTypes));
			else if (this.infoTypes != null)
				this.infoView.setText(joinInfoText(infoTypes));
		}
	}

	@Override
	public void createIconView()
	{
		super.createIconView();

		// Thumbnail mode follows highStyle. The icon container gets the emptyText drawable when
		// the skin defines one, otherwise the plain thumbnailBg color.
		this.hasThumbnail = this.highStyle;
		if (this.hasThumbnail)
		{
			if (!emptyText.equals(SkinHelper.undefinedValue))
				iconContainer.setBackgroundDrawable(ResourceUtil
						.getDrawable(emptyText));
			else
				iconContainer.setBackgroundColor(thumbnailBg);
		}
	}

	@Override
	public void createTitleView()
	{
		// Without infoTypes, the single-line superclass title is used, and refresh then writes to
		// titleView.
		if (this.infoTypes == null)
			super.createTitleView();
		else
		{
			twoLineTitleView = new EllipsizeTextView(this.getContext());
			twoLineTitleView.setAutoEllipsize(true);
			twoLineTitleView.setTextSize(titleFontSize);
			twoLineTitleView.setTextColorRes(titleColor);
			// At most two lines with the middle elided, so both the start and the end of a long
			// name stay visible.
			twoLineTitleView.setMaxLines(2);
			twoLineTitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.rightMargin = marginRight;
			twoLineTitleView.setLayoutParams(lparams);
			twoLineTitleView.setClickable(false);

			TitleBarLayout layout = new TitleBarLayout(getContext());
			layout.setPadding(0, 0, 0, 0);
			lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.topMargin = nameInfoMargin;
			layout.setLayoutParams(lparams);

			infoView = new EllipsizeTextView(getContext());
			infoView.setTextSize(subtitleFontSize);
			infoView.setTextColorRes("x5_midpage_theme_common_color_a3");

			lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			infoView.setLayoutParams(lparams);
			// infoView goes into slot 2 of the TitleBarLayout, and the vertical stack of title
			// over info row goes into this item's own slot 2.
			layout.addChildToSlot(infoView, 2);

			QBLinearLayout vlayout = new QBLinearLayout(getContext());
			vlayout.setOrientation(LinearLayout.VERTICAL);
			lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_VERTICAL;
			vlayout.setLayoutParams(lparams);
			vlayout.setClickable(false);
			vlayout.addView(twoLineTitleView);
			vlayout.addView(layout);
			addChildToSlot(vlayout, 2);
		}

	}

	public void updateIcon()
	{
		String iconName = "x5_midpage_download_icon_default";
		if (item == null)
		{
			iconName = "x5_midpage_download_icon_default";
		} else
		{
			// A null item gets the default icon; otherwise the icon comes from the extension of
			// fileName.
			iconName = getFileIconName(item.fileName);
		}

		this.setIconByName(iconName);
		// Reset after the named icon is applied, so this field holds no bitmap from the previously
		// bound item.
		this.iconBitmap = null;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				refresh();
				// Returns true to mark message 0 as handled; any other what returns false as
				// unhandled.
				return true;
			default:
				return false;
		}
	}
}
