/*
 * Routes DownloadEngine calls to one backend, chosen once when the singleton is first built from
 * the download app id in MiniQbConfig. For the main app package it forwards to BusinessEngine,
 * unwrapping TaskWrapper objects into the business listener types. For the file-manager package it
 * forwards to a RequestBuilder configured with fixed package, name, download URL and signature
 * values. For any other id both backends stay null, and every call does nothing and returns false
 * or 0. Each method re-checks isMainApp() against the stored id.
 */
package com.tencent.mtt.miniqb.download.engine.tbsdownload;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.miniqb.base.MiniQbConfig;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessEngine;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessInfo;
import com.tencent.mtt.miniqb.download.business.qbbridge.BusinessTask;

public class DownloadManagerProxy implements DownloadEngine {

    /**
     * Created lazily under the class lock by getInstance(), so appId is read from the config only
     * once.
     */
    private static DownloadManagerProxy instance;

    BusinessEngine businessEngine = null;
    /**
     * Set only for the file-manager package; null for the main app and for any other id.
     */
    DownloadEngine fallbackEngine;
    //当前应用的包名
    String appId = "com.tencent.mtt";
    /**
     * The field default is replaced by the configured id, which decides the backend; nothing in
     * the proxy changes it afterwards.
     */
    private DownloadManagerProxy() {
        appId = MiniQbConfig.getInstance().getDownloadApp();
        if (isMainApp()) {
            businessEngine = BusinessEngine.getInstance();
        } else if ("com.tencent.FileManager".equals(appId)) {//只有文件管理使用独立的下载模块
            RequestBuilder builder = new RequestBuilder();
            builder.setPackageName(appId).setAppName("tfile")
                .setDownloadUrl("https://appchannel.example/directdown?app=file&channel=11103")
                .setSignature("3082019b30820104a00302010202044e3a4bd0300d06092a864886f70d010105050030123110300e060355040a130754656e63656e74301e170d3131303830343037333534345a170d3431303732373037333534345a30123110300e060355040a130754656e63656e7430819f300d06092a864886f70d010101050003818d00308189028181008beb584b8807431eca10a75996fcd95344198c145149c2c66004d208a03a2f733424fb5e6585b3a3d4edb7ab93866a2c712ffae1b07f4a7e3646ded857dbfaf27be359ae460a9dc35d6e99396a6270b2d4d94559331f5ed919917e67a1f1cd19023770db06b214ffc8702024c854751c8158a3e83aa4030365f9a88f6c907adf0203010001300d06092a864886f70d0101050500038181000148b50768d9c7bdbbb320f2e66cd0eb74efc984b9af413d3508898662fd5f00751bd23224f63ba1d70156139a391010e3c07fbcb80c4a6bd1c62f2319356fae3b25a5dec5e8823cccdc123dfcc6967b01225db046171938554f45f769a01afc8c8c5922f45cdae23fd0e9d8a4551ec3d9de3462563b72c35a392d6cacbe1033");
            fallbackEngine =  builder;
        }
    }

    public static synchronized DownloadManagerProxy getInstance() {
        if (instance == null) {
            instance = new DownloadManagerProxy();
        }
        return instance;
    }

    /**
     * Returns 0 when no backend applies. In the main app, the listener reaches BusinessEngine only
     * if it wraps a BusinessTask; otherwise null is passed on.
     */
    @Override
    public int startDownload(Context context, String directory, String name, String url, DownloadTask listener, Bundle args) {
        int downloadId = 0;
        if(isMainApp()) {
            BusinessTask downloadId1 = toBusinessTask(listener);
            downloadId = businessEngine.startDownload(context, directory, name, url, downloadId1, args);
        } else if(fallbackEngine != null) {
            // Apps that are neither the main app nor the file manager have no fallback engine.
            downloadId = fallbackEngine.startDownload(context, directory, name, url, listener, args);
        }
        return downloadId;
    }

    public void addListener(DownloadTask listener) {
        if(isMainApp()) {
            businessEngine.registerDownloadListener(toBusinessTask(listener));
        } else if(fallbackEngine != null) {
            fallbackEngine.addListener(listener);
        }
    }

    /**
     * Options take effect only through the fallback engine; the main-app path ignores them.
     */
    public void setOptions(DownloadOptions downloadOptions) {
        if(!isMainApp()) {
            if(fallbackEngine != null) {
                fallbackEngine.setOptions(downloadOptions);
            }
        }
    }

    /**
     * In the main app fallbackEngine is null, so only the install listener is registered; for the
     * file manager, only the fallback receives the listener.
     */
    public void addTaskListener(DownloadTaskState listener) {
        if(isMainApp()) {
            businessEngine.registerInstallListener(toBusinessInfo(listener));
        }

        if(fallbackEngine != null) {
            fallbackEngine.addTaskListener(listener);
        }

    }

    public boolean isRunning() {
        return isMainApp()?businessEngine.isDownloaded():(fallbackEngine == null?false:fallbackEngine.isRunning());
    }

    /**
     * The main-app path reports true as soon as the install call returns; other apps get the
     * fallback's answer, or false when there is no fallback.
     */
    public boolean openDownload(Context context, String fileName, String url, Bundle extras) {
        boolean opend = false;
        if(isMainApp()) {
            businessEngine.installDownloadFile(context, fileName, url, extras);
            opend = true;
        } else {
            opend = fallbackEngine == null?false:fallbackEngine.openDownload(context, fileName, url, extras);
        }
        return opend;
    }

    public void removeListener(DownloadTask listener) {
        if(isMainApp()) {
            businessEngine.unregisterDownloadListener(toBusinessTask(listener));
        } else if(fallbackEngine != null) {
            fallbackEngine.removeListener(listener);
        }
    }

    public void removeTaskListener(DownloadTaskState listener) {
        if(isMainApp()) {
            businessEngine.unregisterInstallListener(toBusinessInfo(listener));
        } else if(fallbackEngine != null) {
            fallbackEngine.removeTaskListener(listener);
        }

    }

    public boolean isPaused() {
        return isMainApp()?businessEngine.isDownloading():(fallbackEngine == null?false:fallbackEngine.isPaused());
    }

    /**
     * For the main app, the status is the business download progress; with no backend it is 0.
     */
    public int getStatus() {
        return isMainApp()?businessEngine.getDownloadProgress():(fallbackEngine == null?0:fallbackEngine.getStatus());
    }

    /**
     * Unwraps a TaskWrapper holding a BusinessTask; any other listener, including null, maps to
     * null.
     */
    BusinessTask toBusinessTask(DownloadTask listener) {
        if (listener instanceof TaskWrapper) {
            Object inner = ((TaskWrapper)listener).getWrapped();
            if (inner instanceof BusinessTask) {
                return (BusinessTask)inner;
            }
        }
        return null;
    }

    /**
     * Works the same way for install listeners: a TaskWrapper around a BusinessInfo yields that
     * object, and anything else yields null.
     */
    BusinessInfo toBusinessInfo(DownloadTaskState listener) {
        if (listener instanceof TaskWrapper) {
            Object inner = ((TaskWrapper)listener).getWrapped();
            if (inner instanceof BusinessInfo) {
                return (BusinessInfo)inner;
            }
        }
        return null;
    }

    /**
     * Compares the id stored at construction with the main app package name.
     */
    public boolean isMainApp() {
        return "com.tencent.mtt".equals(appId);
    }
}
