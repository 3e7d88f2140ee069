// Stand-in for the plugin SDK's plugin system (com.tencent.common.plugin.QBPluginSystem). It
// knows one plugin, the module of com.tencent.mtt.miniqb.ilive, whose classes ship on the app's
// class path: "installing" it writes its dex jar (an archive naming the module class, from which
// the plugin's class loader falls back to its parent) into the plugin's folder under the app's
// files. Nothing is downloaded; an unknown plugin id fails.
package com.tencent.common.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class QBPluginSystem {

    static final int ERROR_UNKNOWN_PLUGIN = 3012;
    static final int ERROR_INSTALL = 3013;

    private static final String[][] PLUGINS = {
            {"com.tencent.qb.plugin.ilive", "ilive_dex.jar", "com.tencent.mtt.miniqb.ilive.BidirectionalVideo"},
    };

    private static QBPluginSystem instance;

    private final Context context;

    private QBPluginSystem(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized QBPluginSystem getInstance(Context context) {
        if (instance == null) {
            instance = new QBPluginSystem(context);
        }
        return instance;
    }

    /**
     * Prepares the plugin on a worker thread and reports through the callback.
     */
    public void usePluginAsync(final String pluginId, int flags, final IQBPluginSystemCallback callback,
            Object extra, Object listener, int priority) {
        new Thread("plugin-" + pluginId) {
            @Override
            public void run() {
                callback.onPrepareStart(pluginId);
                for (String[] plugin : PLUGINS) {
                    if (plugin[0].equals(pluginId)) {
                        try {
                            QBPluginItemInfo info = install(plugin);
                            callback.onPrepareFinished(pluginId, info, 0, 0);
                        } catch (IOException e) {
                            callback.onPrepareFinished(pluginId, null, 0, ERROR_INSTALL);
                        }
                        return;
                    }
                }
                callback.onPrepareFinished(pluginId, null, 0, ERROR_UNKNOWN_PLUGIN);
            }
        }.start();
    }

    private QBPluginItemInfo install(String[] plugin) throws IOException {
        File dir = new File(context.getFilesDir(), "qbplugins" + File.separator + plugin[0]);
        File jar = new File(dir, plugin[1]);
        if (!jar.isFile()) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
            try {
                zip.putNextEntry(new ZipEntry("module.txt"));
                zip.write(plugin[2].getBytes("UTF-8"));
                zip.closeEntry();
            } finally {
                zip.close();
            }
        }
        QBPluginItemInfo info = new QBPluginItemInfo();
        info.mPackageName = plugin[0];
        info.mUnzipDir = dir.getAbsolutePath();
        return info;
    }
}
