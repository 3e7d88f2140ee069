/*
 * Bridges download and install requests to a proxy object obtained from the web view wrapper,
 * calling each proxy method by name through reflection. One shared instance holds that proxy and
 * three caches, which map caller callbacks (BusinessTask, BusinessInfo, DownloadFinishCallback) to
 * wrapper objects made by the proxy's init methods, so repeated calls with one callback reuse one
 * wrapper until it is unregistered. Public methods first fetch or create the needed wrapper, then
 * build a parameter-type array and invoke the matching proxy method. Integer results fall back to
 * -5 (0 for progress) and boolean results to false when the proxy is absent or returns something
 * of another type. Unregister and dismiss methods drop the cache entry before they notify the
 * proxy.
 */
package com.tencent.mtt.miniqb.download.business.qbbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class BusinessEngine
{
    /**
     * Set only in the constructor, so if no web view wrapper existed when the singleton was built
     * it stays null for good, and every invokeProxy call then just logs and returns null.
     */
    private Object proxy;
    /**
     * Task-to-wrapper cache, guarded by synchronizing on the map itself; entries are added on
     * first use and removed only by unregisterDownloadListener.
     */
    private Map<BusinessTask, Object> downloadListeners;
    /**
     * Same kind of cache for install callbacks, with its own lock, cleared per entry by
     * unregisterInstallListener.
     */
    private Map<BusinessInfo, Object> installListeners;
    /**
     * Same kind of cache for URL-provider callbacks; dismissUrlProvider removes entries.
     */
    private Map<DownloadFinishCallback, Object> urlProviders;
    private static BusinessEngine instance;


    /**
     * Lazy creation under the class lock, so concurrent first calls still build only one instance
     * and one proxy.
     */
    public static synchronized BusinessEngine getInstance()
    {
        if(instance == null)
            instance = new BusinessEngine();
        return instance;
    }

    /**
     * Proxy creation depends on MiniQbLauncher already holding a web view wrapper at the moment of
     * the first getInstance call.
     */
    private BusinessEngine()
    {
        MidPageWebViewWrapper wvWrapper = MiniQbLauncher.getInstance().getWebViewWrapper();
        if(wvWrapper != null)
            proxy = wvWrapper.createQBDownloadProxy();

        downloadListeners = new HashMap();
        installListeners = new HashMap();
        urlProviders = new HashMap();
    }

    /**
     * Returns the cached wrapper for provider or asks the proxy's initCurrentUrlProvider to make
     * one. Lookup and creation both run under the map lock, so two threads with one provider get
     * one wrapper. A failed init stores null, which get reads as missing, so a later call tries
     * init again.
     */
    private Object getUrlProvider(DownloadFinishCallback provider)
    {
        Object result = null;
        synchronized(urlProviders)
        {
            result = urlProviders.get(provider);
            if(result == null)
            {
                Class<?>[] paramTypes = {Object.class};
                result = invokeProxy("initCurrentUrlProvider", paramTypes, provider);
                urlProviders.put(provider, result);
            }
        }
        return result;
    }

    /**
     * Returns the proxy method's return value, or null when methodName is empty, the proxy is
     * missing, or the reflective call yields null; callers can't tell these cases apart and map
     * null to their own default.
     */
    private Object invokeProxy(String methodName, Class<?>[] paramTypes, Object... args)
    {
        Object result = null;
        if (TextUtils.isEmpty(methodName))
        {
            return result;
        }

        if (proxy != null)
        {
            result = ReflectionUtils.invokeInstance(proxy, methodName, paramTypes, args);//invoke the named method on the QB download proxy by reflection, using the given args and types.
            // The log records only whether the result was null, so a proxy method that returns
            // null on purpose is logged as failed.
            Logger.logWithChar('m', 2000, "invokeQBDownloadProxy called, invoke: %s, result:%s",
                               new Object[]{methodName, result == null ? "failed" : "success"});
        }
        else
        {
            Logger.logWithChar('m', 2000, "invokeQBDownloadProxy called, but mQBDownloadProxyInstance is still null, methodName = %s ", new Object[]{methodName});
        }

        return result;
    }

    /**
     * Same cache scheme as getUrlProvider, using initQbDownloadListener; keeping one wrapper per
     * task lets unregisterDownloadListener hand the proxy the very object registerDownloadListener
     * gave it.
     */
    private Object getDownloadListener(BusinessTask listener)
    {
        Object result = null;
        synchronized(downloadListeners)
        {
            result = downloadListeners.get(listener);
            if(result == null)
            {
                Class<?>[] paramTypes = {Object.class};
                result = invokeProxy("initQbDownloadListener", paramTypes, listener);
                downloadListeners.put(listener, result);
            }
        }
        return result;
    }

    /**
     * Same scheme for install callbacks, created through initQbInstallListener.
     */
    private Object getInstallListener(BusinessInfo listener)
    {
        Object result = null;
        synchronized(installListeners)
        {
            result = installListeners.get(listener);
            if(result == null)
            {
                Class<?>[] paramTypes = {Object.class};
                result = invokeProxy("initQbInstallListener", paramTypes, listener);
                installListeners.put(listener, result);
            }
        }
        return result;
    }

    /**
     * Returns the proxy's integer result, or -5 when the proxy is missing or returns a
     * non-Integer, e.g. null from a failed reflective call.
     */
    public int startSilentDownload(Context context)
    {
        Class<?>[] paramTypes = {Context.class};
        Object result = invokeProxy("startSilentDownload", paramTypes, context);
        return result instanceof Integer ? ((Integer) result).intValue() : -5;
    }

    /**
     * Overload that also forwards an Intent; it returns -5 before touching the proxy's listener
     * state when no wrapper could be made.
     */
    public int startDownload(Context context, String path, String fileName, String linkedName, BusinessTask listener, Intent intent, Bundle bundle)
    {
        Object downloadListener = getDownloadListener(listener);
        if(downloadListener == null)
            return -5;
        // The wrapper's runtime class serves as its parameter type, since this code has no
        // compile-time type for it.
        Class<?>[] paramTypes = {downloadListener.getClass()};
        // Detaches the wrapper from the proxy's registered listeners before startDownload receives
        // it; this call's result is overwritten on the next step and never checked.
        Object result = invokeProxy("unregisterQBDownloadListener", paramTypes, downloadListener);
        paramTypes = new Class[]{Context.class, String.class, String.class, String.class, downloadListener.getClass(), Intent.class, Bundle.class};
        result = invokeProxy("startDownload", paramTypes, context, path, fileName, linkedName, downloadListener, intent, bundle);
        return result instanceof Integer ? ((Integer) result).intValue() : -5;
    }

    /**
     * Same flow without an Intent; the six parameter types pick the matching proxy overload.
     */
    public int startDownload(Context context, String url, String fileName, String linkedName, BusinessTask listener, Bundle bundle)
    {
        Object downloadListener = getDownloadListener(listener);
        if(downloadListener == null)
            return -5;
        Class<?>[] paramTypes = {downloadListener.getClass()};
        Object result = invokeProxy("unregisterQBDownloadListener", paramTypes, downloadListener);
        paramTypes = new Class[]{Context.class, String.class, String.class, String.class, downloadListener.getClass(), Bundle.class};
        result = invokeProxy("startDownload", paramTypes, context, url, fileName, linkedName, downloadListener, bundle);
        return result instanceof Integer ? ((Integer) result).intValue() : -5;
    }

    /**
     * Order matters for the error path: the download wrapper has already been unregistered when a
     * missing URL-provider wrapper makes this return -5.
     */
    public int startDownload(Context context, String url, String fileName, String linkedName,  BusinessTask listener, DownloadFinishCallback provider, Bundle bundle)
    {
        Object downloadListener = getDownloadListener(listener);
        if(downloadListener == null)
            return -5;
        Class<?>[] paramTypes = {downloadListener.getClass()};
        Object result = invokeProxy("unregisterQBDownloadListener", paramTypes, downloadListener);
        Object urlProvider = getUrlProvider(provider);
        if(urlProvider == null)
            return -5;
        paramTypes = new Class[]{Context.class, String.class,String.class, String.class, downloadListener.getClass(), urlProvider.getClass(), Bundle.class};
        result = invokeProxy("startDownload", paramTypes, context, url, fileName, linkedName, downloadListener, urlProvider, bundle);
        return result instanceof Integer ? ((Integer) result).intValue() : -5;
    }

    /**
     * Same flow, with an install-listener wrapper as the sixth argument instead of a URL provider.
     */
    public int startDownload(Context context, String url, String fileName, String linkedName,  BusinessTask listener, BusinessInfo installListener, Bundle bundle)
    {
        Object downloadListener = getDownloadListener(listener);
        if(downloadListener == null)
            return -5;
        Class<?>[] paramTypes = {downloadListener.getClass()};
        Object result = invokeProxy("unregisterQBDownloadListener", paramTypes, downloadListener);
        Object installWrapper = getInstallListener(installListener);
        if(installWrapper == null)
            return -5;
        paramTypes = new Class[]{Context.class, String.class, String.class, String.class, downloadListener.getClass(), installWrapper.getClass(), Bundle.class};
        result = invokeProxy("startDownload", paramTypes, context, url, fileName, linkedName, downloadListener, installWrapper, bundle);
        return result instanceof Integer ? ((Integer) result).intValue() : -5;
    }

    /**
     * The proxy supplies its own default listener here, so no wrapper is fetched and nothing is
     * cached.
     */
    public int startDownloadWithDefaultListener(Context context, String path, String fileName, String linkedName,  String linkedName1, Bundle bundle)
    {
        Class<?>[] paramTypes = {Context.class, String.class, String.class, String.class, String.class, Bundle.class};
        Object result = invokeProxy("startDownloadWithDefaultDownloadListener", paramTypes, context, path, fileName, linkedName, linkedName1, bundle);
        return result instanceof Integer ? ((Integer) result).intValue() : -5;
    }

    /**
     * getUrlProvider may create a wrapper here for a provider never used before, so the proxy is
     * still told of the dismissal; the cache entry goes first, so any later use of provider builds
     * a fresh wrapper.
     */
    public void dismissUrlProvider(Context context, DownloadFinishCallback provider)
    {
        Object urlProvider = getUrlProvider(provider);

        synchronized(urlProviders)
        {
            urlProviders.remove(provider);
        }

        if(urlProvider == null)
            return;
        Class<?>[] paramTypes = {Context.class, urlProvider.getClass()};
        invokeProxy("onCurrentUrlProviderDismissed", paramTypes, context, urlProvider);
    }

    /**
     * Forwards to the proxy's five-argument installDownloadFile; the result is discarded, so a
     * failure shows only in the log.
     */
    public void installDownloadFile(Context context, String path, String fileName, Intent intent, Bundle bundle)
    {
        Class<?>[] paramTypes = {Context.class, String.class, String.class, Intent.class, Bundle.class};
        invokeProxy("installDownloadFile", paramTypes, context, path, fileName, intent, bundle);
    }

    /**
     * Four-argument overload, chosen on the proxy side by its parameter types.
     */
    public void installDownloadFile(Context context, String fileName, String linkedName, Bundle bundle)
    {
        Class<?>[] paramTypes = {Context.class, String.class, String.class, Bundle.class};
        invokeProxy("installDownloadFile", paramTypes, context, fileName, linkedName, bundle);
    }

    /**
     * Returns without any proxy call if no URL-provider wrapper could be made.
     */
    public void installDownloadFile(Context context, String fileName, String linkedName, DownloadFinishCallback provider, Bundle bundle)
    {
        Object urlProvider = getUrlProvider(provider);
        if(urlProvider == null)
            return;
        Class<?>[] paramTypes = {Context.class, String.class, String.class, urlProvider.getClass(), Bundle.class};
        invokeProxy("installDownloadFile", paramTypes, context, fileName, linkedName, urlProvider, bundle);
    }

    /**
     * Returns without any proxy call if no install wrapper could be made.
     */
    public void installDownloadFile(Context context, String fileName, String linkedName, BusinessInfo installListener, Bundle bundle)
    {
        Object installWrapper = getInstallListener(installListener);
        if(installWrapper == null)
            return;
        Class<?>[] paramTypes = {Context.class, String.class, String.class, installWrapper.getClass(), Bundle.class};
        invokeProxy("installDownloadFile", paramTypes, context, fileName, linkedName, installWrapper, bundle);
    }

    /**
     * Registers the cached wrapper, creating it first if needed; registering one task twice passes
     * the same wrapper both times.
     */
    public void registerDownloadListener(BusinessTask listener)
    {
        Object downloadListener = getDownloadListener(listener);
        if(downloadListener == null)
            return;
        Class<?>[] paramTypes = {downloadListener.getClass()};
        invokeProxy("registerQBDownloadListener", paramTypes, downloadListener);
    }

    /**
     * Same as registerDownloadListener, for install callbacks.
     */
    public void registerInstallListener(BusinessInfo listener)
    {
        Object installListener = getInstallListener(listener);
        if(installListener == null)
            return;
        Class<?>[] paramTypes = {installListener.getClass()};
        invokeProxy("registerQBInstallListener", paramTypes, installListener);
    }

    /**
     * Fetching before removing means a task never seen before gets a wrapper made only to be
     * unregistered; afterwards the cache no longer holds it, so registering again creates a new
     * wrapper.
     */
    public void unregisterDownloadListener(BusinessTask listener)
    {
        Object downloadListener = getDownloadListener(listener);
        synchronized(downloadListeners)
        {
            downloadListeners.remove(listener);
        }

        if(downloadListener == null)
            return;
        Class<?>[] paramTypes = {downloadListener.getClass()};
        invokeProxy("unregisterQBDownloadListener", paramTypes, downloadListener);

    }

    /**
     * Same fetch, drop, then notify order as unregisterDownloadListener.
     */
    public void unregisterInstallListener(BusinessInfo listener)
    {
        Object installListener = getInstallListener(listener);
        synchronized(installListeners)
        {
            installListeners.remove(listener);
        }

        if(installListener == null)
            return;
        Class<?>[] paramTypes = {installListener.getClass()};
        invokeProxy("unregisterQBInstallListener", paramTypes, installListener);
    }


    /**
     * Synchronized on the engine; a no-argument proxy call with null parameter types, where a null
     * or non-Boolean result reads as false.
     */
    public synchronized boolean isDownloaded()
    {
        Object result = invokeProxy("isQBDownloaded", null);
        return result instanceof Boolean ? ((Boolean) result).booleanValue() : false;
    }

    public synchronized boolean isDownloading()
    {
        Object result = invokeProxy("isQBDownloading", null);
        return result instanceof Boolean ? ((Boolean) result).booleanValue() : false;
    }

    /**
     * Unlike the other int methods, this one defaults to 0 rather than -5 and is not synchronized.
     */
    public int getDownloadProgress()
    {
        Object result = invokeProxy("getQBDownloadProgress", null);
        return result instanceof Integer ? ((Integer) result).intValue() : 0;
    }
}
