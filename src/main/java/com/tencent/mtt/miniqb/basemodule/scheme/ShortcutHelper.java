package com.tencent.mtt.miniqb.basemodule.scheme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

/**
 * Home-screen shortcuts that open a URL in the mini browser through
 * mttbrowser://miniqb/ch=icon?url=&lt;url&gt;; the host routes that link to MidPage.startQBWeb.
 */
public class ShortcutHelper {
    private static final String SHORTCUT_PREFIX = "mttbrowser://miniqb/ch=icon?url=";

    public static void createShortcut(Context context, String url, String title, Bitmap icon) {
        String link = SHORTCUT_PREFIX + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(context.getPackageName());
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, link)
                    .setShortLabel(title)
                    .setIntent(intent);
            if (icon != null) {
                builder.setIcon(Icon.createWithBitmap(icon));
            }
            manager.requestPinShortcut(builder.build(), null);
        } else {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            if (icon != null) {
                install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }

    /**
     * Whether a pinned shortcut opens longUrl (the full mttbrowser link). Launchers before API 26
     * cannot be asked, so there the answer is false.
     */
    public static boolean hasShortcut(Context context, String longUrl) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (info.getIntent() != null && longUrl.equals(info.getIntent().getDataString())) {
                return true;
            }
        }
        return false;
    }
}
