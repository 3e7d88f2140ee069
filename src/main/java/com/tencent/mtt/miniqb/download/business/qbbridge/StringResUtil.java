/*
 * Serves two roles: it picks display strings by resource key, swapping some keys for a variant
 * when the download manager reports the main app, and it is the download backend SilentInstaller
 * uses outside QB mode. Its download side mirrors BusinessEngine's methods but wraps each
 * BusinessTask or BusinessInfo in a TaskWrapper and calls DownloadManagerProxy directly instead of
 * through reflection. Wrappers are cached per caller in two maps, each guarded by its own lock, so
 * register and unregister reach the manager with the same object. A separately built table
 * rewrites string ids, again only in the main app.
 */
package com.tencent.mtt.miniqb.download.business.qbbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadManagerProxy;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.DownloadOptions;
import com.tencent.mtt.miniqb.download.engine.tbsdownload.TaskWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringResUtil
{
    /**
     * Null until the first remap call builds it through loadRemapTable, then kept for the life of
     * the singleton.
     */
    Map<String, String> remapTable = null;
    /**
     * Per-caller TaskWrapper cache, locked on itself; entries are added on first use and removed
     * only by unregisterDownloadListener.
     */
    private Map<BusinessTask, Object> downloadListeners;
    /**
     * Same for install callbacks, with a separate map and lock.
     */
    private Map<BusinessInfo, Object> installListeners;
    private static StringResUtil instance;

    private StringResUtil()
    {
        downloadListeners =  new HashMap();
        installListeners =  new HashMap();
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls build one instance.
     */
    public static synchronized StringResUtil getInstance()
    {
        if(instance == null)
            instance = new StringResUtil();
        return instance;
    }

    /**
     * Static, so no instance is needed. Only in the main app, and only for the listed keys
     * (compared ignoring case), is _qb appended before the resource lookup: READER_LOGO_TEXT
     * becomes READER_LOGO_TEXT_qb, keeping the caller's casing, while reader_logo stays as it is.
     * Outside the main app the list is never consulted, because && short-circuits.
     */
    public static String getString(String resKey)
    {
        boolean switchToQb = DownloadManagerProxy.getInstance().isMainApp();
        switchToQb = switchToQb && (resKey.equalsIgnoreCase("reader_open_qqbrowser")
                                    || resKey.equalsIgnoreCase("reader_open_qqbrowser_txtread")
                                    || resKey.equalsIgnoreCase("reader_open_qqbrowser_xlsxedit")
                                    || resKey.equalsIgnoreCase("reader_open_qqbrowser_pdfindex")
                                    || resKey.equalsIgnoreCase("reader_open_qqbrowser_search")
                                    || resKey.equalsIgnoreCase("reader_install_qqbrowser")
                                    || resKey.equalsIgnoreCase("reader_install_qqbrowser_txtread")
                                    || resKey.equalsIgnoreCase("reader_install_qqbrowser_xlsxedit")
                                    || resKey.equalsIgnoreCase("reader_install_qqbrowser_pdfindex")
                                    || resKey.equalsIgnoreCase("reader_install_qqbrowser_search")
                                    || resKey.equalsIgnoreCase("reader_download_qqbrowser")
                                    || resKey.equalsIgnoreCase("reader_download_qqbrowser_txtread")
                                    || resKey.equalsIgnoreCase("reader_download_qqbrowser_xlsxedit")
                                    || resKey.equalsIgnoreCase("reader_download_qqbrowser_pdfindex")
                                    || resKey.equalsIgnoreCase("reader_download_qqbrowser_search")
                                    || resKey.equalsIgnoreCase("reader_upgrade_xls_edit_title")
                                    || resKey.equalsIgnoreCase("reader_upgrade_common_title")
                                    || resKey.equalsIgnoreCase("reader_logo_text"));

        String result = switchToQb ? resKey + "_qb" : resKey;
        // The cast needs ResourceUtil to return a String or null for the chosen key.
        return (String) ResourceUtil.getCharSequence(result);
    }

    private Object getUrlProvider( DownloadFinishCallback provider)
    {
        return null;
    }

    /**
     * Returns the cached TaskWrapper for listener or makes one; creation can't yield null here, so
     * callers cast the result without checks, unlike BusinessEngine's -5 path.
     */
    private Object getDownloadListener(BusinessTask listener)
    {
        Object result = null;
        synchronized(downloadListeners)
        {
            result = downloadListeners.get(listener);
            if(result == null)
            {
                result = new TaskWrapper(listener);
                downloadListeners.put(listener, result);
            }
        }
        return result;
    }

    /**
     * Same scheme for BusinessInfo callbacks, with its own map and lock.
     */
    private Object getInstallListener(BusinessInfo listener)
    {
        Object result = null;
        synchronized(installListeners)
        {
            result = installListeners.get(listener);
            if(result == null)
            {
                result = new TaskWrapper(listener);
                installListeners.put(listener, result);
            }
        }
        return result;
    }



    /**
     * The Intent is dropped; this delegates to the six-argument overload.
     */
    public int startDownload(Context context, String path, String fileName, String linkedName, BusinessTask listener, Intent intent, Bundle bundle)
    {
        return startDownload(context, path, fileName, linkedName, listener, bundle);
    }

    /**
     * Returns the manager's result as is; there is no -5 fallback on this path.
     */
    public int startDownload(Context context, String url, String fileName, String dir,  BusinessTask listener, Bundle bundle)
    {
        TaskWrapper downloadListener = (TaskWrapper) getDownloadListener(listener);
        return DownloadManagerProxy.getInstance().startDownload(context, url, fileName, dir, downloadListener, bundle);
    }

    public int startDownload(Context context, String url, String fileName, String dir,   BusinessTask listener, DownloadFinishCallback provider, Bundle bundle)
    {
        TaskWrapper downloadListener = (TaskWrapper) getDownloadListener(listener);
        Object urlProvider = getUrlProvider(provider);
        return DownloadManagerProxy.getInstance().startDownload(context, url, fileName, dir, downloadListener, bundle);
    }

    /**
     * The install wrapper is added as a task listener before the download starts, so it is
     * attached even when startDownload then reports an error.
     */
    public int startDownload(Context context, String url, String fileName, String dir,   BusinessTask listener, BusinessInfo installListener, Bundle bundle)
    {
        TaskWrapper downloadListener = (TaskWrapper) getDownloadListener(listener);
        TaskWrapper listener2 = (TaskWrapper) getInstallListener(installListener);
        DownloadManagerProxy.getInstance().addTaskListener(listener2);
        return DownloadManagerProxy.getInstance().startDownload(context, url, fileName, dir, downloadListener, bundle);
    }

    // Maps a string id to its replacement id from the remap table.
    public String remap(String str)
    {
        // Worked case in the main app: BMSY1108 becomes AHNG704, AHNG718 maps to itself, and an id
        // absent from the table comes back unchanged, as does any id outside the main app.
        String retStr = str;
        // The table is built on first use whether or not this is the main app.
        loadRemapTable();
        if(DownloadManagerProxy.getInstance().isMainApp()) //only when main app, the strings could be switched.
            if(remapTable.containsKey(str))
                retStr = remapTable.get(str);
        return retStr;
    }

    /**
     * path and fileName go to openDownload as its two strings; the Intent is not passed on.
     */
    public void installDownloadFile(Context context, String path, String fileName, Intent intent, Bundle bundle)
    {
        DownloadManagerProxy.getInstance().openDownload(context, path, fileName, bundle);

    }

    /**
     * Same manager call, with fileName and linkedName in the two string slots.
     */
    public void installDownloadFile(Context context, String fileName, String linkedName, Bundle bundle)
    {
        DownloadManagerProxy.getInstance().openDownload(context, fileName, linkedName, bundle);

    }

    /**
     * Same manager call as the four-argument overload.
     */
    public void installDownloadFile(Context context, String fileName, String linkedName, DownloadFinishCallback provider, Bundle bundle)
    {
        DownloadManagerProxy.getInstance().openDownload(context,fileName,linkedName,bundle);

    }

    /**
     * Download wrappers go to the manager's addListener, install wrappers to addTaskListener; the
     * unregister methods use the matching removeListener and removeTaskListener.
     */
    public void registerDownloadListener(BusinessTask listener)
    {
        TaskWrapper downloadListener = (TaskWrapper) getDownloadListener(listener);
        DownloadManagerProxy.getInstance().addListener(downloadListener);
    }

    public void registerInstallListener(BusinessInfo listener)
    {
        TaskWrapper installListener = (TaskWrapper) getInstallListener(listener);
        DownloadManagerProxy.getInstance().addTaskListener(installListener);
    }

    /**
     * Hands the options straight to the manager; nothing is cached here.
     */
    public void registerObserver(DownloadOptions downloadOptions)
    {
        DownloadManagerProxy.getInstance().setOptions(downloadOptions);
    }

    /**
     * The wrapper is fetched before its cache entry is dropped, so removeListener receives the
     * same object registerDownloadListener added; for a task never registered, a new wrapper is
     * made only to be removed.
     */
    public void unregisterDownloadListener(BusinessTask listener)
    {
        TaskWrapper downloadListener = (TaskWrapper) getDownloadListener(listener);
        synchronized(downloadListeners)
        {
            downloadListeners.remove(listener);
        }

        DownloadManagerProxy.getInstance().removeListener(downloadListener);

    }

    /**
     * Same fetch, drop, then remove order, ending in removeTaskListener.
     */
    public void unregisterInstallListener(BusinessInfo listener)
    {
        TaskWrapper installListener = (TaskWrapper) getInstallListener(listener);
        synchronized(installListeners)
        {
            installListeners.remove(listener);
        }
        DownloadManagerProxy.getInstance().removeTaskListener(installListener);
    }

    /**
     * Synchronized on this instance; reports the manager's isRunning state.
     */
    public synchronized boolean isDownloaded()
    {
        return DownloadManagerProxy.getInstance().isRunning();
    }

    /**
     * Synchronized on this instance; reports the manager's isPaused state.
     */
    public synchronized boolean isDownloading()
    {
        return DownloadManagerProxy.getInstance().isPaused();
    }

    public boolean isQbSupported()
    {
        return false;
    }

    /**
     * Returns the manager's getStatus value as the progress figure.
     */
    public int getDownloadProgress()
    {
        return DownloadManagerProxy.getInstance().getStatus();
    }

    public void release()
    {

    }

    /**
     * Starts the full browser's upgrade: its silent download through the host's download proxy
     * (the file reader calls this once for XLSX editing, and from its debug menu).
     */
    public void startUpgrade()
    {
        // The int result of startSilentDownload, -5 when the engine's proxy is missing, is
        // dropped, so callers of startUpgrade can't learn of a failure.
        BusinessEngine.getInstance().startSilentDownload(com.tencent.mtt.miniqb.basemodule.config.AppContext.getAppContext());
    }

    /**
     * Fills the table only while remapTable is null, so its entries are added once per instance.
     */
    void loadRemapTable()
    {
        if (remapTable == null)
        {
            // LinkedHashMap keeps insertion order, but remap only looks up keys, so the order
            // doesn't change any result.
            remapTable = new LinkedHashMap<String, String>();
            remapTable.put("BMSY1108", "AHNG704");
            remapTable.put("BMSY1112", "AHNG707");
            // Some entries map an id to itself, so remap returns it unchanged, the same outcome as
            // an id missing from the table.
            remapTable.put("AHNG718", "AHNG718");

            remapTable.put("BMSY1113", "AHNG719");
            remapTable.put("BMSY1115", "AHNG80");
            remapTable.put("BMSY1109", "AHNG1011");


            remapTable.put("BMSY1156", "AHNG823");
            remapTable.put("BMSY1157", "AHNG810");
            remapTable.put("AHNG2054", "AHNG2054");
            remapTable.put("AHNG2055", "AHNG2055");
            remapTable.put("AHNG2056", "AHNG2056");
            remapTable.put("AHNG2057", "AHNG2057");
            remapTable.put("BMSY1160", "AHNG2058");
            remapTable.put("BMSY1162", "AHNG2059");
            remapTable.put("AHNG813", "AHNG813");

            remapTable.put("BMSY1163", "AHNG824");
            remapTable.put("BMSY1164", "AHNG814");
            remapTable.put("AHNG2060", "AHNG2060");
            remapTable.put("AHNG2061", "AHNG2061");
            remapTable.put("AHNG2062", "AHNG2062");
            remapTable.put("AHNG2063", "AHNG2063");
            remapTable.put("BMSY1167", "AHNG2064");
            remapTable.put("BMSY1169", "AHNG2065");
            remapTable.put("AHNG817", "AHNG817");

            remapTable.put("BMSY1128", "AHNG836");
            remapTable.put("BMSY1129", "AHNG837");
            remapTable.put("AHNG2066", "AHNG2066");
            remapTable.put("AHNG2067", "AHNG2067");
            remapTable.put("AHNG2068", "AHNG2068");
            remapTable.put("AHNG2069", "AHNG2069");
            remapTable.put("BMSY1132", "AHNG2070");
            remapTable.put("BMSY1134", "AHNG2071");
            remapTable.put("AHNG841", "AHNG841");

            remapTable.put("BMSY1142", "AHNG825");
            remapTable.put("BMSY1143", "AHNG806");
            remapTable.put("AHNG2072", "AHNG2072");
            remapTable.put("AHNG2073", "AHNG2073");
            remapTable.put("AHNG2074", "AHNG2074");
            remapTable.put("AHNG2075", "AHNG2075");
            remapTable.put("BMSY1146", "AHNG2076");
            remapTable.put("BMSY1148", "AHNG2077");
            remapTable.put("AHNG809", "AHNG809");

            remapTable.put("BMSY1149", "AHNG851");
            remapTable.put("BMSY1150", "AHNG852");
            remapTable.put("AHNG2082", "AHNG2082");
            remapTable.put("AHNG2083", "AHNG2083");
            remapTable.put("AHNG2084", "AHNG2084");
            remapTable.put("AHNG2085", "AHNG2085");
            remapTable.put("BMSY1153", "AHNG2086");
            remapTable.put("BMSY1155", "AHNG2087");
            remapTable.put("AHNG853", "AHNG853");

            remapTable.put("BMSY1170", "AHNG854");
            remapTable.put("BMSY1171", "AHNG855");
            remapTable.put("AHNG2088", "AHNG2088");
            remapTable.put("AHNG2089", "AHNG2089");
            remapTable.put("AHNG2090", "AHNG2090");
            remapTable.put("AHNG2091", "AHNG2091");
            remapTable.put("BMSY1174", "AHNG2092");
            remapTable.put("BMSY1176", "AHNG2093");
            remapTable.put("AHNG856", "AHNG856");

            remapTable.put("BMSY1135", "AHNG857");
            remapTable.put("BMSY1136", "AHNG858");
            remapTable.put("AHNG2094", "AHNG2094");
            remapTable.put("AHNG2095", "AHNG2095");
            remapTable.put("AHNG2096", "AHNG2096");
            remapTable.put("AHNG2097", "AHNG2097");
            remapTable.put("BMSY1139", "AHNG2098");
            remapTable.put("BMSY1141", "AHNG2099");
            remapTable.put("AHNG859", "AHNG859");

            // Each key in this table is put only once, so no later put replaces an earlier value.
            remapTable.put("BMSY1114", "AHNG85");
            remapTable.put("BMSY1119", "AHNG87");
            remapTable.put("BMSY1120", "AHNG88");
            remapTable.put("BMSY1121", "AHNG93");
            remapTable.put("BMSY1122", "AHNG94");
            remapTable.put("BMSY1126", "AHNG95");
            remapTable.put("BMSY1127", "AHNG96");

        }
    }
}
