/*
 * Reaches classes inside a separately loaded web core through reflection on one shared
 * DexClassLoader. Each public method names a class and method by string, builds the parameter type
 * array and calls invokeStaticMethod or invokeInstanceMethod; those two log any Throwable and
 * return null. The constructor stores the loader, then probes for alternate class names, switching
 * several targets and setting m57Blink when a probe succeeds. Callers get fallback values instead
 * of exceptions: null, -1, false, true for getDayOrNight, or an empty list when the loader is
 * absent or a call fails.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.miniqb.logging.Logger;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import dalvik.system.DexClassLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MidPageWebViewWrapper {
    /**
     * Static, so constructing any wrapper replaces the loader for every instance; the probing and
     * all reflective calls read it.
     */
    private static DexClassLoader dexLoader = null;
    /**
     * The non-final names are defaults. detectProxyClasses may overwrite miniQbProxyClass,
     * x5WebViewAdapterClass, clipboardAdapterClass, smttServiceFactoryClass and smttServiceMethod
     * with the final alternates declared beside them.
     */
    private String webCoreProxyClass = "com.tencent.tbs.tbsshell.WebCoreProxy";
    private String miniQbProxyClass = "com.tencent.tbs.miniqb.TbsMiniQBProxy";
    private final String tbsMiniQbProxyPartnerClass = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBProxy";
    private String x5WebViewAdapterClass = "com.tencent.smtt.webkit.adapter.X5WebViewAdapter";
    private final String x5WebViewAdapterCoreClass = "com.tencent.tbs.core.webkit.adapter.X5WebViewAdapter";
    private String webSettingsExtensionClass = "com.tencent.smtt.webkit.WebSettingsExtension";
    private String tbsStatManagerClass = "com.tencent.tbs.common.stat.TBSStatManager";
    private String smttServiceFactoryClass = "com.tencent.tbs.x5core.SmttServiceFactory";
    private final String tbsMiniQbServiceFactoryClass = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBServiceFactory";
    private String smttServiceMethod = "getSmttService";
    private final String tbsMiniQbServiceMethod = "getTbsMiniQBService";
    private String clipboardAdapterClass  = "com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter";
    private final String clipboardAdapterCoreClass  = "com.tencent.tbs.core.partner.clipboard.ClipboardMangerAdapter";
    private String qbDownloadProxyClass  = "com.tencent.tbs.common.download.qb.QBDownloadProxy";
    private String webViewListClass  = "com.tencent.smtt.webkit.WebViewList";
    private String smttServiceProxyClass  = "com.tencent.smtt.webkit.service.SmttServiceProxy";
    /**
     * Becomes true when any of the four probes in detectProxyClasses finds its class, and stays
     * false without a loader.
     */
    private boolean m57Blink = false;


    public MidPageWebViewWrapper(DexClassLoader dexLoader) {
        // The loader has to be stored before probing, because loadClassOrNull reads this static
        // field.
        MidPageWebViewWrapper.dexLoader = dexLoader;
        detectProxyClasses();
    }

    private Class<?> loadClassOrNull(final String className) {
        Class<?> cls = null;
        try {
            // Any failure, including a missing class or a null loader, is reported as null, which
            // the probes treat as not present.
            cls = dexLoader.loadClass(className);
        } catch (Throwable t) {
        }
        return cls;
    }

    public DexClassLoader getDexLoader() {
        return dexLoader;
    }

    /**
     * Loads className and looks up a public method by name and exact parameter types, then invokes
     * it on instance. The named class only supplies the method, so instance must belong to that
     * class or a subclass for invoke to succeed. A null result means the method returned null, or
     * some step threw and the failure was logged.
     */
    @SuppressLint("NewApi")
    public Object invokeInstanceMethod(final Object instance, final String className,
            final String methodName, final Class<?>[] parameterTypes, final Object... args) {
        Object ret = null;
        try {
            Class<?> cls = dexLoader.loadClass(className);
            Method method =
                    cls.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // An Object[] given for args is spread as the argument list, which is how creatWebView
            // and the clipboard calls pass their prepared arrays.
            ret = method.invoke(instance, args);
        } catch (Throwable t) {
            Logger.logException(getClass().getSimpleName() + "'" + className + "'"
                    + " invoke method " + "'" + methodName + "'"
                    + " failed" + t);
        }
        return ret;
    }

    /**
     * Each probe runs on its own, so a loader may switch some names and keep others. Example: if
     * only TbsMiniQBServiceFactory loads, createSmttService calls its getTbsMiniQBService(byte),
     * while the clipboard and adapter names stay at their defaults.
     */
    private void detectProxyClasses() {
        if (dexLoader == null) {
            return;
        }
        if (loadClassOrNull(tbsMiniQbProxyPartnerClass) != null) {
            // 57Blink
            m57Blink = true;
            miniQbProxyClass = tbsMiniQbProxyPartnerClass;
        }
        if (loadClassOrNull(x5WebViewAdapterCoreClass) != null) {
            // 57Blink
            m57Blink = true;
            x5WebViewAdapterClass = x5WebViewAdapterCoreClass;
        }
        if (loadClassOrNull(clipboardAdapterCoreClass) != null) {
            // 57Blink
            m57Blink = true;
            clipboardAdapterClass = clipboardAdapterCoreClass;
        }
        if (loadClassOrNull(tbsMiniQbServiceFactoryClass) != null) {
            // 57Blink
            m57Blink = true;
            smttServiceFactoryClass = tbsMiniQbServiceFactoryClass;
            // The factory method name switches together with the class, since createSmttService
            // uses both.
            smttServiceMethod = tbsMiniQbServiceMethod;
        }
    }

    /**
     * Same lookup as invokeInstanceMethod but invoked with a null receiver. A null parameterTypes
     * selects the no-argument overload, because getMethod treats null as an empty list.
     */
    @SuppressLint("NewApi")
    public Object invokeStaticMethod(final String className,
            final String methodName, final Class<?>[] parameterTypes, final Object... args) {
        Object ret = null;
        try {
            Class<?> cls = dexLoader.loadClass(className);
            Method method =
                    cls.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            ret = method.invoke(null, args);
        } catch (Throwable t) {
            Logger.logException(getClass().getSimpleName() + "'" + className + "'"
                    + " invoke method " + "'" + methodName + "'"
                    + " failed" + t);
        }
        return ret;
    }

    public boolean isM57Blink() {
        return m57Blink;
    }

    /**
     * Asks WebCoreProxy to create its cookie sync manager for context; SessionManager's
     * constructor calls this.
     */
    public void CookieSyncManager(Context context) {
        if (dexLoader == null) {
            return;
        }
        Class[] paramTypes = {Context.class};
        invokeStaticMethod(webCoreProxyClass,
                "cookieSyncManager_createInstance", paramTypes, context);
    }

    public IX5WebViewBase creatWebView(Context context) {
        if (dexLoader == null) {
            return null;
        }
        Class<?> params[] = { Context.class};
        Object param[] = {context };
        Object ret = invokeStaticMethod(webCoreProxyClass,
                "createSDKWebview", params, param);
        // A result that is not an IX5WebViewBase, including null from a failed call, yields null.
        if (ret != null && ret instanceof IX5WebViewBase) {
            return (IX5WebViewBase)ret;
        }
        return null;
    }

    public Object createQBDownloadProxy() {
        if (dexLoader == null) {
            return null;
        }
        // Null parameter types select the no-argument getInstance; the object is returned untyped.
        return invokeStaticMethod(qbDownloadProxyClass, "getInstance", null);
    }


    /**
     * Builds the reporter through a constructor that takes the core WebView class loaded from the
     * same loader, instead of going through invokeStaticMethod. Only the listed exceptions are
     * caught and nothing is logged; a webview that is not an instance of that class ends in
     * IllegalArgumentException and a null result.
     */
    public Object createQProxyStatusReporter(IX5WebViewBase webview) {
        Object reporter = null;
        try {
            Class<?> reporterClass = dexLoader.
                    loadClass("com.tencent.smtt.net.QProxyStatusReporter");
            Constructor<?> ctor = reporterClass.getConstructor
                    (dexLoader.loadClass("com.tencent.smtt.webkit.WebView"));
            reporter = ctor.newInstance(webview);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }

        return reporter;
    }

    public Object createSmttService(byte serviceType) {
        if (dexLoader == null) {
            return null;
        }
        Object ret = null;
        Class<?>parameterTypes[] = {byte.class};
        // serviceType is boxed into the varargs and matched against byte.class. The class and
        // method are whichever ones detectProxyClasses settled on.
        ret = invokeStaticMethod(smttServiceFactoryClass, smttServiceMethod, parameterTypes, serviceType);
        return ret;
    }

    public Object createTbsStatManager() {
        if (dexLoader == null) {
            return null;
        }
        return invokeStaticMethod(tbsStatManagerClass, "getInstance", null);
    }

    public IX5WebChromeClient createWebChromeClient() {
        if (dexLoader == null) {
            return null;
        }
        Class<?>parameterTypes[] = {};
        // An empty type array targets the no-argument factory; a result of another type becomes
        // null.
        Object ret = invokeStaticMethod(webCoreProxyClass, "createDefaultX5WebChromeClient", parameterTypes);
        if (ret != null && ret instanceof IX5WebChromeClient) {
            return (IX5WebChromeClient)ret;
        }
        return null;
    }

    public IX5WebViewClient createWebViewClient() {
        if (dexLoader == null) {
            return null;
        }
        Class<?>parameterTypes[] = {};
        // Same pattern as createWebChromeClient, with the web view client factory.
        Object ret = invokeStaticMethod(webCoreProxyClass, "createDefaultX5WebViewClient", parameterTypes);
        if (ret != null && ret instanceof IX5WebViewClient) {
            return (IX5WebViewClient)ret;
        }

        return null;
    }

    public IX5WebViewClientExtension createWebViewClientExtension() {
        if (dexLoader == null) {
            return null;
        }
        Class<?> parameterTypes[] = {};
        // Same pattern again, for the client extension factory.
        Object ret = invokeStaticMethod(webCoreProxyClass, "createDefaultX5WebViewClientExtension", parameterTypes);
        if (ret != null && ret instanceof IX5WebViewClientExtension) {
            return (IX5WebViewClientExtension)ret;
        }

        return null;
    }

    /**
     * Never returns null: the empty list is kept when the loader is absent or the call yields
     * null. The cast does not check element types, so a list of other elements only fails when a
     * caller reads an entry.
     */
    public List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
        List<WeakReference<IX5WebViewBase>> webViews = new ArrayList<WeakReference<IX5WebViewBase>>();

        if (dexLoader == null) {
            return webViews;
        }

        Class<?> parameterTypes[] = {};
        Object ret = invokeStaticMethod(this.webViewListClass, "getAllWebViewIgnoreMiniQB", parameterTypes);
        if (ret != null) {
            webViews = (List<WeakReference<IX5WebViewBase>>)ret;
        }

        return webViews;
    }

    /**
     * Looks up getInputStream on WebCoreProxy and invokes it on webView; any failure in that call
     * yields null.
     */
    public InputStream getCacheFile(IX5WebViewBase webView, String url) {
        InputStream is = null;
        if (dexLoader == null || webView == null) {
            return is;
        }
        Class[] paramTypes = {String.class};
        is =(InputStream) invokeInstanceMethod(webView, webCoreProxyClass, "getInputStream", paramTypes, url);


        return is;
    }

    /**
     * Passes its argument unchanged to WebCoreProxy.getCookie(String). Returns the result, or null
     * without a loader or when the call fails.
     */
    public String getCookie(String cookie) {
        String value = null;

        if (dexLoader == null) {
            return value;
        }

        Class<?> param[] = { String.class };
        Object result = invokeStaticMethod(webCoreProxyClass,
                "getCookie" , param,cookie);

        value = (result == null) ? null : (String)result;

        return value;
    }



    /**
     * -1 stands for no loader, no web view, a failed call or a non-Integer result.
     */
    public int getCurrentHistoryItemIndex(IX5WebViewBase webView) {
        if (dexLoader == null || webView == null) {
            return -1;
        }

        Class[] paramTypes = {};
        Object ret = invokeInstanceMethod(webView, x5WebViewAdapterClass, "getCurrentHistoryItemIndex", paramTypes);
        if (ret != null && ret instanceof Integer) {
            return ((Integer)ret).intValue();
        }

        return -1;
    }

    /**
     * Wraps the core's current main web view in a new WeakReference, so holding the result does
     * not keep the view alive. A result that is not an IX5WebViewBase fails the cast, and the
     * catch turns that into null.
     */
    public WeakReference<IX5WebViewBase> getCurrentMainWebview() {
        WeakReference<IX5WebViewBase> ret = null;
        try {
            if (dexLoader == null) {
                return ret;
            }

            Class<?> parameterTypes[] = {};
            Object result = invokeStaticMethod(this.webViewListClass,
                    "getCurrentMainWebviewJustForQQandWechat", parameterTypes);
            if (result != null) {
                ret =  new WeakReference<IX5WebViewBase>(
                             (IX5WebViewBase) result);
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * getSettingsExtension already returns null for a null webView, so it can run before the null
     * checks. true (day) is the fallback for every failure.
     */
    public boolean getDayOrNight(IX5WebViewBase webView) {
        //get proxy wallper
        IX5WebSettingsExtension webSettingProxyExtension = getSettingsExtension(webView);
        if (webSettingProxyExtension == null || dexLoader == null || webView == null) {
            return true;
        }
        Class<?>parameterTypes[] = {};
        // Invoked on the settings extension rather than the web view, with WebSettingsExtension as
        // the declaring class.
        Object ret = invokeInstanceMethod(webSettingProxyExtension, webSettingsExtensionClass , "getDayOrNight", parameterTypes);
        if (ret != null && ret instanceof Boolean) {
            return ((Boolean)ret).booleanValue();
        }

        return true;
    }

    /**
     * -1 means unknown; the matching writer is setMiniQBSourcePosID.
     */
    public int getMiniQBSourcePosID(IX5WebViewBase webView) {
        if (dexLoader == null || webView == null) {
            return -1;
        }

        Class[] paramTypes = {};
        Object ret = invokeInstanceMethod(webView, x5WebViewAdapterClass, "getMiniQBSourcePosID", paramTypes);
        if (ret != null && ret instanceof Integer) {
            return ((Integer)ret).intValue();
        }

        return -1;
    }

    public IX5WebSettingsExtension getSettingsExtension(IX5WebViewBase webView) {
        // A missing web view or a missing extension both yield null instead of an exception.
        if (webView == null || webView.getX5WebViewExtension() == null) {
            return null;
        }

        IX5WebSettingsExtension webSettingProxyExtension = webView.getX5WebViewExtension().getSettingsExtension();
        return webSettingProxyExtension;
    }

    /**
     * Fetches the SmttServiceProxy singleton and reads getQProxyType from it. -1 is kept when the
     * loader or the singleton is missing, or the result is not an Integer.
     */
    public int getTBSProxyState() {
        int proxyState = -1;
        if (dexLoader == null) {
            return proxyState;
        }
        try {
            Object proxy = invokeStaticMethod(smttServiceProxyClass, "getInstance", null);
            if (proxy != null) {
                Object ret = invokeInstanceMethod(proxy, smttServiceProxyClass, "getQProxyType", null);
                // instanceof is false for null, so a failed call leaves -1.
                if (ret instanceof Integer) {
                    proxyState = (Integer)ret;

                }
            }
        } catch (Throwable t) {
        }
        return proxyState;
    }

    /**
     * Returns "" without a loader but null when the reflective call fails, so callers must handle
     * both; BrowserSettings.hasText treats both as having no text.
     */
    public String getText(Context context) {
        String text = "";
        if (dexLoader == null) {
            return text;
        }
        Class<?>parameterTypes[] = {
           Context.class,
        };
        Object param[] = {context};

        text = (String) invokeStaticMethod(
                clipboardAdapterClass, "getText", parameterTypes,
                param);

        return text;
    }

    public void getTextFromSysClipBoard(Context context) {
        if (dexLoader == null) {
            return ;
        }
        Class<?>parameterTypes[] = {
           Context.class,
        };
        Object param[] = {context};

        // Only triggers the adapter's getTextFromSysClipBoard; the text it returns stays in this
        // local.
        String text = (String) invokeStaticMethod(
                clipboardAdapterClass, "getTextFromSysClipBoard", parameterTypes,
                param);

        return ;
    }

    /**
     * false covers both a web view that is not MiniQB and any failure to ask.
     */
    public boolean isMiniQb(IX5WebViewBase webView) {
        if (dexLoader == null || webView == null) {
            return false;
        }

        Class[] paramTypes = {};
        Object ret = invokeInstanceMethod(webView, x5WebViewAdapterClass, "isMiniQB", paramTypes);
        if (ret != null && ret instanceof Boolean) {
            return ((Boolean)ret).booleanValue();
        }

        return false;
    }

    /**
     * Calls miniQBStarted on whichever proxy class detectProxyClasses selected.
     */
    public void miniQBStart() {
        if (dexLoader == null) {
            return ;
        }
        Class<?>parameterTypes[] = {};
        invokeStaticMethod(miniQbProxyClass, "miniQBStarted", parameterTypes);
    }

    public void notifyTbsMiniQbStatus(WeakReference<IX5WebViewBase> web, String status_type, String status_data) {
        try {
            // A cleared weak reference is treated like a missing web view and skipped.
            if (dexLoader == null || web == null || web.get() == null) {
                return ;
            }
            Class[] paramTypes = {String.class, String.class};
            invokeInstanceMethod(web.get(), x5WebViewAdapterClass, "notifyMiniQbStatus", paramTypes, status_type, status_data);
        } catch (Exception e) {
        }
    }

    public void setCookie(String url, Map<String, List<String>> headers) {
        if (dexLoader == null) {
            return ;
        }
        Class<?>parameterTypes[] = {String.class, Map.class};
        // headers is matched against Map.class, so any Map implementation fits the lookup.
        invokeStaticMethod(webCoreProxyClass, "setCookie", parameterTypes, url, headers);
    }

    public void setHostUseSpydyProxy(IX5WebViewBase webView, boolean hostUseQBProxy) {
        //get proxy wallper
        IX5WebSettingsExtension webSettingProxyExtension = getSettingsExtension(webView);
        // Skipped without error when the settings extension, the loader or the web view is
        // missing.
        if (webSettingProxyExtension == null || dexLoader == null || webView == null) {
            return;
        }
        Class[] paramTypes = {boolean.class};
        invokeInstanceMethod(webSettingProxyExtension, webSettingsExtensionClass , "setUseQProxy", paramTypes, hostUseQBProxy);
    }

    public void setIsMiniQB(IX5WebViewBase webView) {
        if (dexLoader == null || webView == null) {
            return;
        }

        Class[] paramTypes = {boolean.class};
        // Always passes true; this class has no call that passes false.
        invokeInstanceMethod(webView, x5WebViewAdapterClass, "setIsMiniQB", paramTypes, true);
    }

    public void setMiniQBSourcePosID(IX5WebViewBase webView, int sourcePosId) {
        if (dexLoader == null || webView == null) {
            return;
       }

        Class[] paramTypes = {int.class};
        // sourcePosId is boxed and matched against int.class.
        invokeInstanceMethod(webView, x5WebViewAdapterClass, "setMiniQBSourcePosID", paramTypes, sourcePosId);
    }

    /**
     * Counterpart of getTBSProxyState: fetches the same singleton and calls setQProxyType(int),
     * ignoring failures.
     */
    public void setTBSProxyState(int state) {
        if (dexLoader == null) {
            return ;
        }
        try {
            Object proxy = invokeStaticMethod(smttServiceProxyClass, "getInstance", null);
            if (proxy != null) {
                Class<?>parameterTypes[] = {int.class};
                invokeInstanceMethod(proxy, smttServiceProxyClass, "setQProxyType", parameterTypes, state);

            }
        } catch (Throwable e) {
        }
    }

    public void setText(Context context, String text) {
        if (dexLoader == null) {
            return ;
        }

        Class<?>parameterTypes[] = {
           Context.class,
           String.class,
        };
        // Arguments are passed in the same order as the declared types, Context then String.
        Object param[] = {context, text};

        invokeStaticMethod(
                 clipboardAdapterClass, "setText", parameterTypes,
                 param);
    }

    public void setTextToSysClipBoard(Context context){
        if (dexLoader == null) {
            return ;
        }
        Class<?>parameterTypes[] = {
           Context.class,
        };
        Object param[] = {context };

        invokeStaticMethod(
                clipboardAdapterClass, "setTextToSysClipBoard", parameterTypes,
                param);
    }

    public void setX5MiniqbInfo (IX5WebViewBase webView, String info) {
        //get proxy wallper
        IX5WebSettingsExtension webSettingProxyExtension = getSettingsExtension(webView);
        if (webSettingProxyExtension == null || dexLoader == null || webView == null) {
            return;
        }
        Class[] paramTypes = {String.class};
        // Hands info to setMiniQBInfo on the settings extension, after the same missing-extension
        // check as setHostUseSpydyProxy.
        invokeInstanceMethod(webSettingProxyExtension, webSettingsExtensionClass , "setMiniQBInfo", paramTypes, info);
    }

    public void snapshotVisibleWithBitmap(IX5WebViewBase webView, Bitmap bitmap, boolean darkmode, boolean disableVerticalScrollBar, boolean disableHorizontalScrollBar,
            float offsetHeight, float heightRatio,Runnable completeCallback) {
        try {
            if  (dexLoader == null || webView == null) {
                return ;
            }
            // The seven types must stay in the same order as the arguments below. Changing one
            // list alone makes the lookup or invoke fail; that failure is logged and the core
            // method, with its completeCallback, is never reached.
            Class[] paramTypes = {Bitmap.class, boolean.class, boolean.class, boolean.class, float.class, float.class, Runnable.class};
            invokeInstanceMethod(webView, x5WebViewAdapterClass, "snapshotVisibleWithBitmap", paramTypes, bitmap, darkmode, disableVerticalScrollBar, disableHorizontalScrollBar,
                    offsetHeight, heightRatio, completeCallback);
        } catch (Exception e) {
        }

    }

    public void startSync(){
        if (dexLoader == null) {
            return ;
        }

       // startSync, stopSync and sync forward to the matching cookieSyncManager_ static methods on
       // WebCoreProxy, each with no arguments.
       invokeStaticMethod(webCoreProxyClass, "cookieSyncManager_startSync", new Class[]{});
    }

    public void stopSync(){
        if (dexLoader == null) {
            return;
        }
        invokeStaticMethod(webCoreProxyClass, "cookieSyncManager_stopSync", new Class[]{});
    }


    public void sync(){
        if (dexLoader == null) {
            return ;
        }
        // SessionManager.sync2 syncs cookies through this call.
        invokeStaticMethod(webCoreProxyClass, "cookieSyncManager_Sync", new Class[]{});
    }


}
