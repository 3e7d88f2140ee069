/*
 * Builds one row of the download list in code, with no layout resource: a 40dp file-type icon on
 * the left and a column holding the file name, a 0–100 progress bar and a status line. bind copies
 * a task's name, icon, progress and state text into these views; it may be called again for the
 * same row, and the cached icon name avoids reloading the drawable when it has not changed.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * 下载列表中的一行：文件类型图标、文件名、进度条和状态文字
 */
public class DownloadItemView extends LinearLayout {
    ImageView iconView;
    TextView nameView;
    TextView stateView;
    ProgressBar progressBar;
    /**
     * Name of the drawable last set on iconView, compared in bind so the same icon is not fetched
     * again.
     */
    String iconName;

    public DownloadItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = ViewUtils.dpToPx(24.0F, context);
        setPadding(pad, 0, pad, 0);
        iconView = new ImageView(context);
        int iconSize = ViewUtils.dpToPx(40.0F, context);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = ViewUtils.dpToPx(12.0F, context);
        addView(iconView, iconParams);

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        // Width 0 with weight 1 lets the text column take whatever width the icon and padding
        // leave.
        addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        // Ellipsizing in the middle keeps the end of a long name, with its extension, visible.
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setTextColor(Color.parseColor("#ff333333"));
        // Sizes are given in pixels converted from dp, so they follow screen density but not the
        // user's font scale.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(15.0F, context));
        textColumn.addView(nameView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Max 100 matches the whole-number percent that bind computes.
        progressBar.setMax(100);
        textColumn.addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(4.0F, context)));
        stateView = new TextView(context);
        stateView.setSingleLine(true);
        stateView.setTextColor(Color.parseColor("#ff777777"));
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(12.0F, context));
        textColumn.addView(stateView);
    }

    /**
     * partialRefresh 只刷新进度和状态
     */
    public void bind(DownloadTask task, boolean partialRefresh) {
        // A null task leaves the row unchanged.
        if (task == null) {
            return;
        }
        // On a partial refresh the name and icon keep their earlier values; only progress and
        // state are updated.
        if (!partialRefresh) {
            nameView.setText(task.getFileName());
            String icon = FileTypeChecker.getFileIcon(task.getFileName());
            // Equal names, including both null, skip the drawable lookup.
            if (!TextUtils.equals(icon, iconName)) {
                iconName = icon;
                iconView.setImageDrawable(ResourceUtil.getDrawable(icon));
            }
        }
        long done = task.getDownloadedSize();
        long total = task.getFileSize();
        // With total unknown (0 or less) the percent is 0; for done 512 and total 2048 it is 512 *
        // 100 / 2048 = 25.
        int percent = total > 0 ? (int) (done * 100 / total) : 0;
        // Status 3 is shown as full and the bar is hidden, since the state line then reports the
        // size.
        progressBar.setProgress(task.getStatus() == 3 ? 100 : percent);
        progressBar.setVisibility(task.getStatus() == 3 ? GONE : VISIBLE);
        // Downloaded size, followed by "/" and the total only when the total is known.
        String size = Formatter.formatFileSize(getContext(), done)
                + (total > 0 ? "/" + Formatter.formatFileSize(getContext(), total) : "");
        String state;
        switch (task.getStatus()) {
        case 0:
            state = "等待下载";
            break;
        case 1:
        case 2:
            state = "下载中 " + size;
            break;
        case 3:
            // Uses the total when known, otherwise the downloaded size, as the finished size.
            state = "已完成 " + Formatter.formatFileSize(getContext(), total > 0 ? total : done);
            break;
        case 5:
            state = "下载失败，点击重试";
            break;
        case 6:
        case 11:
            state = "已暂停 " + size;
            break;
        default:
            // Any status without a label here shows an empty state line.
            state = "";
            break;
        }
        stateView.setText(state);
    }
}
