package com.evlabex.tencent.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a url over to the full browser app (com.tencent.mtt). The extras tell it where the call
 * came from.
 */
public class QbStartHelper {

    private static final String QB_PACKAGE = "com.tencent.mtt";

    private static final String QB_ACTIVITY = "com.tencent.mtt.MainActivity";

    private static Intent createIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url != null)
            intent.setData(Uri.parse(url));
        intent.setClassName(QB_PACKAGE, QB_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static boolean start(Context context, Intent intent) {
        if (!canOpenInQb(context))
            return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the full browser's main activity can be started.
     */
    public static boolean canOpenInQb(Context context) {
        try {
            return context.getPackageManager().resolveActivity(createIntent(null), 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens url in the full browser; false when it is missing or refuses.
     */
    public static boolean startQbWithUrl(Context context, String url, String buttonId, String fromPackage, String urlSource) {
        Intent intent = createIntent(url);
        intent.putExtra("ChannelID", fromPackage);
        intent.putExtra("PosID", urlSource);
        intent.putExtra("ButtonID", buttonId);
        return start(context, intent);
    }

    /**
     * Opens openUrl in the full browser, telling it of the download (url, file name, extra) that
     * led there.
     */
    public static boolean openInQb(Context context, boolean silent, String openUrl, String downloadUrl, String mimeType,
                                   String fileName, String extra, String statKey, String fromPackage, String posId) {
        Intent intent = createIntent(openUrl);
        intent.putExtra("silent", silent);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("fileName", fileName);
        intent.putExtra("extra", extra);
        intent.putExtra("StatKey", statKey);
        intent.putExtra("ChannelID", fromPackage);
        intent.putExtra("PosID", posId);
        return start(context, intent);
    }
}
