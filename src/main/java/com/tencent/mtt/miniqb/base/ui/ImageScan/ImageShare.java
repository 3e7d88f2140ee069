package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evlabex.tencent.logging.ErrorReporter;
import com.tencent.mtt.miniqb.basemodule.info.PackageUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Sharing and reporting for the image editor.
 */
public class ImageShare {

    /**
     * The editor's counters at the moment it closes; code 0 is a save or share, 1 cancel, 2 no
     * image produced, 3 the file could not be written.
     */
    public static void reportEditClick(int code, int shown, int style, int crop, int graffiti,
                                       int mosaic, int erase, int save) {
        // These keys are sent as the fields of the "image_edit" event.
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("code", String.valueOf(code));
        fields.put("shown", String.valueOf(shown));
        fields.put("style", String.valueOf(style));
        fields.put("crop", String.valueOf(crop));
        fields.put("graffiti", String.valueOf(graffiti));
        fields.put("mosaic", String.valueOf(mosaic));
        fields.put("erase", String.valueOf(erase));
        fields.put("save", String.valueOf(save));
        ErrorReporter.reportWithFields("image_edit", fields);
    }

    public static boolean isQbInstalled(Context context) {
        // A non-null package info is taken as installed.
        return PackageUtils.getPackageInfo("com.tencent.mtt", context, 0) != null;
    }

    /**
     * Target 1 sends the image to a chat friend, 2 offers it to the chat app's own share page
     * (where it can be kept as a favourite), 3 lets the user pick any app.
     */
    public static void shareImage(Context context, int target, String path) {
        if (context == null || path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (target == 1) {
            // Pins the chat app's share activity; if it is missing, startActivity throws and the
            // catch drops it.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        } else if (target == 2) {
            intent.setPackage("com.tencent.mm");
        } else {
            intent = Intent.createChooser(intent, "分享");
            // The chooser is a new intent, so the flag has to be added again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Failures are silent; the caller gets no result.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
