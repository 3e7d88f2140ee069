/*
 * Holds stat event keys and, for a given context, shows the download confirmation sheet and passes
 * download checks on to DownloadDecision. showDownloadSheet registers the URL with
 * DownloadTaskTracker before building the sheet, so only one sheet per URL is shown at a time.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;

import com.tencent.mtt.miniqb.download.engine.filetype.FileTypeChecker;

/**
 * 下载相关的统计事件，以及展示下载确认框、判断地址是否为下载的入口
 */
public class StatActions {
    /**
     * Stat event keys, used as opaque strings.
     */
    public static final String HIGH_DOWNLOAD_CLICK = "AWTQB03";
    public static final String OPEN_CLICK = "AWTQB04";
    public static final String INSTALL_SUCCESS = "AWTQB05";
    public static final String UPGRADE_DIALOG_SHOW = "AWTQB18";
    public static final String DIRECT_INSTALL = "AWTQB20";
    public static final String UPGRADE_SHOW_STAT = "AWTQB23";
    public static final String UPGRADE_TITLE = "AWTQB25";
    public static final String UPGRADE_CONTENT = "AWTQB26";
    public static final String UPGRADE_BUTTON = "AWTQB27";
    public static final String SAFE_TYPE_UNKNOWN = "AWTQB28";
    public static final String SAFE_TYPE_HIGH_RISK = "AWTQB29";

    private final Context context;

    public StatActions(Context context) {
        this.context = context;
    }

    /**
     * 弹出下载确认框。fileType 0 为普通安装包（保留“高速下载”），1 为其他文件，2 为可在完整浏览器中打开的安装包；
     * 同一地址的确认框正在显示时不再弹出
     */
    public void showDownloadSheet(int dnsFreeType, int fileType, DownloadTask info, String sizeText) {
        // A null request returns before tracking; otherwise track both checks and registers the
        // URL in one step.
        if (info == null || !DownloadTaskTracker.getInstance().track(info.url)) {
            return;
        }
        QBDownloadSheet sheet = new QBDownloadSheet(context, info.fileName, info.url, null);
        sheet.setTask(info);
        sheet.setFileName(info.fileName);
        sheet.setFileSize(sizeText);
        // fileType 2 with dnsFreeType 1 gives state 2; fileType 2 with any other dnsFreeType falls
        // to the next branch.
        if (fileType == 2 && dnsFreeType == 1) {
            sheet.setState(2);
        } else if (fileType != 0) {
            // For fileType 1 and a name whose type code is 2, the state is 1, otherwise 0;
            // fileType 0 leaves the sheet's own default state.
            sheet.setState(FileTypeChecker.getFileTypeCode(info.fileName) == 2 ? 1 : 0);
        }
        sheet.show(true);
    }

    public void checkDownload(String url, DownloadTask info, String msg, DownloadDecision.Listener listener) {
        // Only delegates; the decision and the listener call come from DownloadDecision.
        DownloadDecision.decide(context, url, info, msg, listener);
    }
}
