// Stand-in for the web core's full-browser download proxy
// (com.tencent.tbs.common.download.qb.QBDownloadProxy), which BusinessEngine reaches by name and
// calls by reflection with the exact classes of the wrappers it made here. The full browser is
// neither installed nor downloaded and nothing is fetched: every start is refused (-1) and every
// request is kept, with the listeners registered, for whoever looks.
package com.tencent.tbs.common.download.qb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class QBDownloadProxy {

    /**
     * The wrappers handed back for the module's listeners and URL providers.
     */
    public static class DownloadListenerWrapper {
        final Object target;

        DownloadListenerWrapper(Object target) {
            this.target = target;
        }
    }

    public static class InstallListenerWrapper {
        final Object target;

        InstallListenerWrapper(Object target) {
            this.target = target;
        }
    }

    public static class UrlProviderWrapper {
        final Object target;

        UrlProviderWrapper(Object target) {
            this.target = target;
        }
    }

    private static final int NOT_STARTED = -1;
    private static QBDownloadProxy instance;

    private final List<String> requests = new ArrayList<String>();
    private final HashSet<DownloadListenerWrapper> downloadListeners = new HashSet<DownloadListenerWrapper>();
    private final HashSet<InstallListenerWrapper> installListeners = new HashSet<InstallListenerWrapper>();

    public static synchronized QBDownloadProxy getInstance() {
        if (instance == null) {
            instance = new QBDownloadProxy();
        }
        return instance;
    }

    private synchronized int keep(String what, Object... args) {
        requests.add(what + " " + Arrays.toString(args));
        return NOT_STARTED;
    }

    public DownloadListenerWrapper initQbDownloadListener(Object listener) {
        return new DownloadListenerWrapper(listener);
    }

    public InstallListenerWrapper initQbInstallListener(Object listener) {
        return new InstallListenerWrapper(listener);
    }

    public UrlProviderWrapper initCurrentUrlProvider(Object provider) {
        return new UrlProviderWrapper(provider);
    }

    public Integer startSilentDownload(Context context) {
        return keep("startSilentDownload");
    }

    public Integer startDownload(Context context, String url, String fileName, String linkedName,
            DownloadListenerWrapper listener, Intent intent, Bundle bundle) {
        return keep("startDownload", url, fileName, linkedName, intent, bundle);
    }

    public Integer startDownload(Context context, String url, String fileName, String linkedName,
            DownloadListenerWrapper listener, Bundle bundle) {
        return keep("startDownload", url, fileName, linkedName, bundle);
    }

    public Integer startDownload(Context context, String url, String fileName, String linkedName,
            DownloadListenerWrapper listener, UrlProviderWrapper provider, Bundle bundle) {
        return keep("startDownload", url, fileName, linkedName, bundle);
    }

    public Integer startDownload(Context context, String url, String fileName, String linkedName,
            DownloadListenerWrapper listener, InstallListenerWrapper installListener, Bundle bundle) {
        return keep("startDownload", url, fileName, linkedName, bundle);
    }

    public Integer startDownloadWithDefaultDownloadListener(Context context, String url, String fileName,
            String linkedName, String linkedName1, Bundle bundle) {
        return keep("startDownloadWithDefaultDownloadListener", url, fileName, linkedName, linkedName1, bundle);
    }

    public void onCurrentUrlProviderDismissed(Context context, UrlProviderWrapper provider) {
        keep("onCurrentUrlProviderDismissed");
    }

    public void installDownloadFile(Context context, String path, String fileName, Intent intent, Bundle bundle) {
        keep("installDownloadFile", path, fileName, intent, bundle);
    }

    public void installDownloadFile(Context context, String fileName, String linkedName, Bundle bundle) {
        keep("installDownloadFile", fileName, linkedName, bundle);
    }

    public void installDownloadFile(Context context, String fileName, String linkedName,
            UrlProviderWrapper provider, Bundle bundle) {
        keep("installDownloadFile", fileName, linkedName, bundle);
    }

    public void installDownloadFile(Context context, String fileName, String linkedName,
            InstallListenerWrapper listener, Bundle bundle) {
        keep("installDownloadFile", fileName, linkedName, bundle);
    }

    public synchronized void registerQBDownloadListener(DownloadListenerWrapper listener) {
        downloadListeners.add(listener);
    }

    public synchronized void unregisterQBDownloadListener(DownloadListenerWrapper listener) {
        downloadListeners.remove(listener);
    }

    public synchronized void registerQBInstallListener(InstallListenerWrapper listener) {
        installListeners.add(listener);
    }

    public synchronized void unregisterQBInstallListener(InstallListenerWrapper listener) {
        installListeners.remove(listener);
    }

    public Boolean isQBDownloaded() {
        return false;
    }

    public Boolean isQBDownloading() {
        return false;
    }

    public Integer getQBDownloadProgress() {
        return 0;
    }
}
