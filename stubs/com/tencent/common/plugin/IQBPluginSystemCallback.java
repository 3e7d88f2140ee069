// Stand-in for the plugin SDK's callback (com.tencent.common.plugin.IQBPluginSystemCallback),
// told of a plugin's download and preparation.
package com.tencent.common.plugin;

public interface IQBPluginSystemCallback {

    void onPrepareStart(String pluginId);

    void onNeedDownloadNotify(String pluginId, boolean wifiAvailable);

    void onDownloadCreateed(String pluginId, String assetId);

    void onDownloadStart(String pluginId, int totalSize);

    void onDownloadProgress(String pluginId, int curProgress, int totalProgress);

    void onDownloadSuccessed(String pluginId, String path);

    /**
     * errorCode 0 with info: the plugin is ready in info.mUnzipDir.
     */
    void onPrepareFinished(String pluginId, QBPluginItemInfo info, int platformId, int errorCode);
}
