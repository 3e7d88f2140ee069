package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask;

import java.io.File;

/**
 * What the "open with" chooser asks of its owner and tells it.
 */
public interface OpenWithCallback {
    void onDismiss();

    /** An app was tapped; alwaysOpen is the state of the dialog's "always" box. */
    void onAppSelected(Intent data, ResolveInfo item, boolean alwaysOpen);

    /** The recommended app's row was tapped; the task hears its download. */
    void onInstallClicked(String text, BusinessTask task);

    /** Whether to offer the recommended app as the first row. */
    boolean showRecommend();

    /** The file to name in the title, or null. */
    File getFile();

    /** Whether the recommended app is already downloading. */
    boolean isDownloading();

    boolean isDefaultChecked();

    void onRecommendShown();

    void onShow();

    void onCancel();

    /** Called after an app was started. */
    void onFinish();
}
