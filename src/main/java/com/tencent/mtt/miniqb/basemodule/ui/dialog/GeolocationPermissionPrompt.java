/*
 * Shows a two-button prompt asking whether a web origin may use geolocation, and reports the
 * answer through a GeolocationPermissionsCallback. The message is the geo_permission_prompt
 * resource string with the origin formatted into it.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/**
 *
 * 地理位置权限提示窗口
 */
public class GeolocationPermissionPrompt {

    public static void showGeolocationPrompt(Context context, final String origin, final GeolocationPermissionsCallback callback) {
        // With no context, nothing is shown and the callback is never invoked.
        if(context == null) {
            return;
        }

        DialogBuilder builder = new DialogBuilder();
        builder.setTitle("\u5730\u7406\u4f4d\u7f6e\u6388\u6743");
        builder.setFirstButton("\u5141\u8bb8", 1);
        builder.setSecondButton("\u62d2\u7edd");
        builder.setMessage(String.format(ResourceUtil.getString("geo_permission_prompt"), origin));

        builder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A clicked view id of 100 grants and 101 denies, both with retain set to true;
                // any other id reports nothing.
                switch (v.getId()) {
                    case 100:
                        callback.invoke(origin, true, true);
                        break;

                    case 101:
                        callback.invoke(origin, false, true);
                        break;

                    default:
                        break;
                }
            }

        });

        final QBAlertDialog dialog = builder.showOnCurrentActivity();
        dialog.setSizeLimits(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the dialog count as a cancel, so they reach the cancel listener below.
        dialog.setCanceledOnTouchOutside(true);


        // Cancelling denies without retaining the decision, then dismisses the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                callback.invoke(origin, false, false);
                dialog.dismiss();
            }

        });
        dialog.show();
    }
}
