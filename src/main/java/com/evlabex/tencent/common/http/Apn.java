/*
 * Tracks the device's active connection and classifies it as Wi-Fi or a mobile access point, with
 * a proxy mode and the system proxy settings, all kept in static fields. setApplicationContext
 * must run first, because getConnectivityManager and getNetworkInfo throw a RuntimeException while
 * no context is set. setApplicationContext also registers a receiver, and each connectivity
 * broadcast posts a cache refresh to a handler on ThreadHelper's looper. getProxyType, getApnType
 * and getProxyInfo rebuild the classification in updateNetworkState under the class lock, so a
 * reader sees one finished result. The Wi-Fi, mobile, 2G, 3G and LTE checks read NetworkInfo
 * directly and never touch the classification fields.
 */
package com.evlabex.tencent.common.http;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evlabex.tencent.common.thread.ThreadHelper;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;

/**
 * @Note : 1:提供当前网络连接的类型(wifi/cmnet,cmwap...),代理类型,通过此类获取
 * 2:当ConnectivityReceiver接收到CONNECTIVITY_CHANGE通知消息时, 刷新网络信息
 */

public class Apn {

    /**
     * 使用cmwap apn连接
     */
    public static final int APN_CMWAP = 1 << 3; // 8

    /**
     * 使用ctwap apn连接
     */
    public static final int APN_CTWAP = 1 << 6; // 64

    /**
     * 使用3gwap apn连接
     */
    public static final int APN_3GWAP = 1 << 4; // 16

    /**
     * 使用uniwap apn连接
     */
    public static final int APN_UNIWAP = 1 << 5; // 32

    /**
     * 使用cmnet apn连接
     */
    public static final int APN_3GPROXY_CMNET = 1 << 10; // 1024

    /**
     * 使用ctnet apn连接
     */
    public static final int APN_3GPROXY_CTNET = 1 << 7; // 128

    /**
     * 使用3gnet apn连接
     */
    public static final int APN_3GPROXY_3GNET = 1 << 9; // 512

    /**
     * 联通的3g上网方式
     */
    public static final int APN_3GPROXY_UNI = 1 << 8; // 256

    /**
     * 使用ctlte网络
     */
    public static final int APN_4GPROXY_LTE = 1 << 11; // 2048

    /**
     * 使用cmnet apn连接(4G)
     */
    public static final int APN_4GPROXY_CMNET = 1 << 13; // 8192

    /**
     * 使用3gnet apn连接(4G)
     */
    public static final int APN_4GPROXY_3GNET = 1 << 12; // 4096

    /**
     * 使用内置wifi
     */
    public static final int APN_WIFI = 1 << 2; // 4

    /**
     * 代理类型
     */
    public static final int PROXY_NONE = 0; // 没有

    /**
     * Set for net-type access points and by every mobile update that finds no system proxy host; a
     * non-empty host switches the mode to PROXY_WAP.
     */
    public static final int PROXY_CMWAP = 1; // 直连网络(net类apn)

    public static final int PROXY_WAP = 2;// wap类apn或使用代理

    public static final int PROXY_WIFI = 4; // 使用内置wifi

    /**
     * Starts as "Wlan" and is replaced on a worker thread by updateWifiName with "Wlan" followed
     * by the access point's BSSID.
     */
    static String networkName = "Wlan"; // WiFi网络名称
    /**
     * For example "cmnet-LTE" on a mobile link; on Wi-Fi it is always "Wlan-unknown", whatever the
     * subtype.
     */
    private static String networkLabel = "";// 网络标签，APN名 + 网络类型
    /**
     * 代理模式
     */
    private static int proxyMode = PROXY_WIFI;
    /**
     * 无法识别的网络类型信息
     */
    private static String unknownInfo = "N/A";
    /**
     * Refreshed from readDnsProperty at the start of every updateNetworkState, so it holds an
     * address, an empty string or "get_dns_failed".
     */
    private static String dnsServer = "get_dns_failed";
    /**
     * APN的类型
     */
    private static int apnType = APN_WIFI;
    /**
     * The one instance that getProxyInfo hands out; updates overwrite its fields in place rather
     * than replacing it, so a caller holding it sees later changes.
     */
    private static ProxyInfo proxyInfo = new ProxyInfo();

    private static final byte[] seedBytes = "9a6f75849b".getBytes();

    private static int maxRetries = 5;

    /**
     * Set by setApplicationContext; while it is null, getConnectivityManager, getNetworkInfo and
     * updateWifiName throw.
     */
    private static Context appContext = null;
    /**
     * Fetched lazily and kept after the first successful lookup.
     */
    private static ConnectivityManager connectivityManager = null;
    /**
     * True while updateNetworkState is running.
     */
    private static boolean updating = false;
    /**
     * Assigned before registerReceiver is called, so later setApplicationContext calls never
     * register again, whether or not the first registration succeeded.
     */
    private static ConnectivityReceiver connectivityReceiver = null;
    /**
     * Written by every non-cached lookup and by the broadcast-driven refresh, and read when
     * callers pass useCached true; a cached null forces a fresh lookup.
     */
    static NetworkInfo activeNetworkInfo = null;
    /**
     * Created on first use by getHandler on ThreadHelper's looper, so cache refreshes run there
     * and not in onReceive.
     */
    static Handler handler = null;
    static Object handlerLock = new Object(); // 控制对handler访问

    /**
     * Created by the first broadcast and reused, so every later broadcast posts the same task.
     */
    static Runnable connectivityRunnable = null;
    public static ApnListener listener = null;

    /**
     * 设置当前活跃的网络对象
     *
     * @param networkinfo
     */
    static void setActiveNetworkInfo(NetworkInfo networkinfo) {
        activeNetworkInfo = networkinfo;
    }

    /**
     * 获取缓存的网络对象
     *
     * @return
     */
    static NetworkInfo getCachedNetworkInfo() {
        return activeNetworkInfo;
    }

    /**
     * 刷新缓存的网络信息
     */
    static void refreshNetworkInfo() {
        // Stays null when the lookup throws, so the cache is cleared rather than left stale.
        NetworkInfo networkinfo = null;
        // Throws while no context is set; the receiver path checks for this before it posts.
        ConnectivityManager manager = getConnectivityManager();
        if (manager != null) {
            try {
                networkinfo = manager.getActiveNetworkInfo();
            } catch (Exception e) {

            }
        }
        setActiveNetworkInfo(networkinfo);
    }

    /**
     * 获取handler,不存在时创建
     *
     * @return
     */
    static Handler getHandler() {
        // Once the handler exists, this check skips the lock; the second check inside the lock
        // stops two first callers from creating two handlers.
        if (handler != null) {
            return handler;
        }
        synchronized (handlerLock) {
            if (handler == null) {
                handler = new Handler(ThreadHelper.getLooper());
            }
        }
        return handler;
    }

    /**
     * @Note : 广播Receiver,用于接收网络连接变化的消息
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a context is set are ignored, because
            // refreshNetworkInfo would throw in getConnectivityManager.
            if (appContext == null) {
                return;
            }
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) == false) {
                return;
            }
            if (connectivityRunnable == null) {
                connectivityRunnable = new Runnable() {
                    public void run() {
                        refreshNetworkInfo();
                    }
                };
            }
            // The refresh runs on the handler's looper, not in the broadcast callback; each
            // broadcast posts one refresh.
            getHandler().post(connectivityRunnable);
        }
    }

    /**
     * 设置ApplicationContext
     *
     * @param context
     */
    public static void setApplicationContext(Context context) {
        // A null context is ignored and any earlier context stays in place.
        if (context != null) {
            appContext = context.getApplicationContext();
            // The receiver is registered once, so later network changes refresh the cache.
            if (connectivityReceiver == null) {
                // A registration failure is swallowed; the cache is then filled only by non-cached
                // lookups.
                try {
                    connectivityReceiver = new ConnectivityReceiver();
                    appContext.registerReceiver(connectivityReceiver, new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 获取代理类型
     *
     * @param update
     * @return
     */
    public static synchronized int getProxyType(boolean update) {
        // With update false this returns the last computed mode, which is PROXY_WIFI before any
        // update.
        if (update) {
            updateNetworkState();
        }
        return proxyMode;
    }

    /**
     * 获取APN名称
     *
     * @param mode
     * @return
     */
    public static String getApnName(int mode) {
        String name;
        // Several 3G and 4G constants share a name (both cmnet constants give "cmnet"); 0, which
        // updateNetworkState stores when nothing matches, falls to default and returns the current
        // unknownInfo, such as "N/A" or "N/A_null".
        switch (mode) {
            case APN_3GPROXY_CMNET:
                name = "cmnet";
                break;
            case APN_3GPROXY_CTNET:
                name = "ctnet";
                break;
            case APN_4GPROXY_CMNET:
                name = "cmnet";
                break;
            case APN_3GWAP:
                name = "3gwap";
                break;
            case APN_UNIWAP:
                name = "uniwap";
                break;
            case APN_3GPROXY_3GNET:
                name = "3gnet";
                break;
            case APN_4GPROXY_3GNET:
                name = "3gnet";
                break;
            case APN_3GPROXY_UNI:
                name = "uninet";
                break;
            case APN_4GPROXY_LTE:
                name = "ctlte";
                break;
            case APN_CMWAP:
                name = "cmwap";
                break;
            case APN_CTWAP:
                name = "ctwap";
                break;
            case APN_WIFI:
                name = "Wlan";
                break;
            default:
                name = unknownInfo;
                break;
        }
        return name;
    }

    /**
     * 获取apn的类型
     *
     * @param update
     * @return
     * @see #APN_CMWAP
     * @see #APN_WIFI ...
     */
    public static synchronized int getApnType(boolean update) {
        // With update false this returns the last computed type, which is APN_WIFI before any
        // update.
        if (update) {
            updateNetworkState();
        }
        return apnType;
    }

    /**
     * 更新网络状态
     */
    private static synchronized void updateNetworkState() {
        // Runs under the class lock shared with the public getters, so their reads of proxyMode
        // and apnType see one finished update.
        updating = true;
        // This fresh lookup also replaces the cached NetworkInfo; it and the DNS read sit outside
        // the try, so exceptions from them reach the caller.
        NetworkInfo networkinfo = getNetworkInfoNow();
        dnsServer = readDnsProperty();
        try {
            // Both results and unknownInfo are reset first, so nothing from the previous network
            // carries over except proxyInfo's host and port on Wi-Fi.
            proxyMode = PROXY_NONE;
            apnType = PROXY_NONE;
            unknownInfo = "N/A";
            String infoName = null;
            // -1 stands for no network; it matches neither TYPE_WIFI nor any subtype case below.
            int type = -1;
            int subType = -1;
            if (networkinfo != null) {
                type = networkinfo.getType();
                subType = networkinfo.getSubtype();
                // A null extra info leaves infoName null, which the chain below treats as no
                // match.
                infoName = networkinfo.getExtraInfo();
                if (infoName == null) {
                    proxyMode = PROXY_NONE;
                    apnType = PROXY_NONE;
                } else {
                    // Normalised so the substring checks below match, for example, " CMNET " as
                    // "cmnet".
                    infoName = infoName.trim().toLowerCase();
                }
            }

            // On Wi-Fi the APN name is not consulted; only useProxy is cleared, and the host and
            // port from any earlier mobile update are left in place.
            if (type == ConnectivityManager.TYPE_WIFI) {
                proxyMode = PROXY_WIFI;
                apnType = APN_WIFI;

                proxyInfo.useProxy = false;
                // Called after apnType is set to APN_WIFI, which updateWifiName requires before it
                // starts its background read.
                updateWifiName();
                networkLabel = "Wlan-unknown";
            } else {
                // The do/while(false) lets the first matching substring win through break; wap
                // names are tested before net names, so a name containing both is classed as wap.
                do {
                    if (null == infoName) {
                        proxyMode = PROXY_NONE;
                        apnType = PROXY_NONE;
                        break;
                    } else if (infoName.contains("cmwap")) {
                        proxyMode = PROXY_WAP;
                        apnType = APN_CMWAP;
                        break;
                    } else if (infoName.contains("uniwap")) {
                        proxyMode = PROXY_WAP;
                        apnType = APN_UNIWAP;
                        break;

                    } else if (infoName.contains("3gwap")) {
                        proxyMode = PROXY_WAP;
                        apnType = APN_3GWAP;
                        break;
                    } else if (infoName.contains("ctwap")) {
                        proxyMode = PROXY_WAP;
                        apnType = APN_CTWAP;
                        break;
                    } else if (infoName.contains("cmnet")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_3GPROXY_CMNET;
                        break;
                    } else if (infoName.contains("uninet")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_3GPROXY_UNI;
                        break;
                    } else if (infoName.contains("3gnet")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_3GPROXY_3GNET;
                        break;
                    } else if (infoName.contains("ctnet")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_3GPROXY_CTNET;
                        break;
                    } else if (infoName.contains("ctlte")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_4GPROXY_LTE;
                        break;
                    } else if (infoName.contains("cmnet")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_4GPROXY_CMNET;
                        break;
                    } else if (infoName.contains("3gnet")) {
                        proxyMode = PROXY_CMWAP;
                        apnType = APN_4GPROXY_3GNET;
                        break;
                    } else if (infoName.contains("#777")) {
                        proxyMode = PROXY_NONE;
                        apnType = PROXY_NONE;
                        break;
                    } else {
                        proxyMode = PROXY_NONE;
                        apnType = PROXY_NONE;
                        break;
                    }
                } while (false);

                // 判定是否使用代理
                proxyInfo.useProxy = false;
                // isApnSupported returns true for every mode, so each mobile update reads the
                // system default proxy.
                if (isApnSupported(proxyMode)) {// 读取系统代理
                    proxyInfo.host = android.net.Proxy.getDefaultHost();
                    proxyInfo.port = android.net.Proxy.getDefaultPort();

                    if (proxyInfo.host != null) {
                        // Trimmed so that a blank host counts as empty in the next check.
                        proxyInfo.host = proxyInfo.host.trim();
                    }

                    // A non-empty host forces PROXY_WAP whatever the APN name said; for example, a
                    // "cmnet" APN with a proxy host ends as PROXY_WAP with apnType
                    // APN_3GPROXY_CMNET.
                    if (!TextUtils.isEmpty(proxyInfo.host)) {
                        proxyInfo.useProxy = true;
                        proxyMode = PROXY_WAP;

                        // Only this exact host sets flag 1 and overrides apnType; any other host
                        // keeps the APN-derived type with flag 0.
                        if ("10.0.0.200".equals(proxyInfo.host)) {
                            proxyInfo.proxyFlag = 1;
                            apnType = APN_CTWAP;
                        } else {
                            proxyInfo.proxyFlag = 0; // 其他都为cmwap
                        }
                    } else {
                        // 代理为空,不使用代理
                        proxyInfo.useProxy = false;
                        // Without a host, every mobile update ends as PROXY_CMWAP, even one whose
                        // APN name matched a wap name.
                        proxyMode = PROXY_CMWAP;

                        // A name containing "#777" with no proxy host gets a non-zero apnType
                        // here, so it skips the subtype fallback below.
                        if (infoName != null && infoName.contains("#777")) {
                            apnType = APN_3GPROXY_CTNET;
                        }
                    }
                }

                // After the proxy step proxyMode is non-zero on every mobile path, so this
                // fallback runs when no APN name matched and guesses the type from the radio
                // subtype.
                if (apnType == 0 || proxyMode == 0) {
                    // 根据网络子类型获取参考值
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            proxyMode = PROXY_CMWAP;
                            apnType = APN_4GPROXY_CMNET;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            proxyMode = PROXY_CMWAP;
                            apnType = APN_4GPROXY_LTE;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            proxyMode = PROXY_CMWAP;
                            apnType = APN_4GPROXY_3GNET;
                            break;
                        default:
                            if (networkinfo != null) {
                                // For other subtypes apnType stays 0 and the raw extra info is
                                // appended, giving "N/A_null" when it was null.
                                unknownInfo = unknownInfo + "_" + networkinfo.getExtraInfo();
                            }
                            break;
                    }
                }
                // getApnName(0) returns that unknownInfo, so an unmatched network gets a label
                // such as "N/A_null-UMTS".
                networkLabel = getApnName(apnType) + "-" + (networkinfo != null ? networkinfo.getSubtypeName() : "unknown");

            }
        } catch (Exception e) {
        }
        // Cleared after the try, so an exception caught inside it still resets the flag.
        updating = false;
    }

    private static boolean isApnSupported(int proxy_type) {
        return true;
    }

    /**
     * 获取系统连接管理器
     *
     * @return
     */
    public static ConnectivityManager getConnectivityManager() {
        // Precondition for every lookup here: setApplicationContext must already have run.
        if (appContext == null) {
            throw new RuntimeException("sApplicationContext is null!, please call Apn.setApplicationContext first");
        }
        // Returns the kept manager without locking; the lock on the ConnectivityManager class
        // object guards only the first lookup.
        if (connectivityManager != null) {
            return connectivityManager;
        }
        synchronized (ConnectivityManager.class) {
            if (connectivityManager == null) {
                try {
                    connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                } catch (Exception e) {
                    // A failed lookup returns null and leaves the field null, so the next call
                    // tries again.
                    return null;
                }
            }
        }
        return connectivityManager;
    }

    /**
     * 获取网络信息
     *
     * @param useCached
     * @return
     */
    public static NetworkInfo getNetworkInfo(boolean useCached) {
        if (appContext == null) {
            throw new RuntimeException("sApplicationContext is null!, please call Apn.setApplicationContext first");
        }
        NetworkInfo networkinfo = null;
        // A non-null cached value is returned without querying; a null cache falls through to a
        // fresh lookup.
        if (useCached) {
            networkinfo = getCachedNetworkInfo();
            if (networkinfo != null) {
                return networkinfo;
            }
        }
        ConnectivityManager manager = getConnectivityManager();
        if (manager != null) {
            try {
                networkinfo = manager.getActiveNetworkInfo();
            } catch (Exception e) {
                // An exception returns null without touching the cache.
                return null;
            }
        }
        // Even a null result is stored, so a later cached read queries again.
        setActiveNetworkInfo(networkinfo);
        return networkinfo;
    }

    /**
     * 返回 dns
     *
     * @return
     */

    @TargetApi(Build.VERSION_CODES.M)
    static String getDnsServer() {
        // An empty string means no active network or no listed servers; "get_dns_failed" means the
        // lookup threw.
        String dns = "";
        ConnectivityManager manager = Apn.getConnectivityManager();
        if (manager == null || manager.getActiveNetwork() == null) return dns;
        try {
            LinkProperties mLink = manager.getLinkProperties(manager.getActiveNetwork());
            List<InetAddress> dnsList = mLink.getDnsServers();
            if (dnsList != null && dnsList.size() > 0) {
                // Only the first listed server is returned.
                dns = dnsList.get(0).getHostAddress();
            }
        } catch (Exception e) {
            dns = "get_dns_failed";
        }
        return dns;
    }

    /**
     * 是否连接 Wifi或者手机网络
     *
     * @return
     */
    public static boolean isConnected() {
        // A network that is available but not yet connected also counts.
        NetworkInfo networkinfo = getNetworkInfoNow();
        return networkinfo != null && (networkinfo.isConnected() || networkinfo.isAvailable());
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */

    public static boolean isNetworkReady() {
        NetworkInfo networkinfo = getNetworkInfoNow();
        // Same test as isConnected, also on a fresh lookup.
        return networkinfo != null && (networkinfo.isConnected() || networkinfo.isAvailable());
    }

    /**
     * 获取当前网络信息(不使用缓存)
     *
     * @return
     */
    public static NetworkInfo getNetworkInfoNow() {
        return getNetworkInfo(false);
    }

    /**
     * 判断当前是否为WIFI
     *
     * @return
     */
    public static boolean isWifiNow() {
        return isWifi(false);
    }

    /**
     * 判断是否为Wifi
     *
     * @return
     */
    public static boolean isWifi(boolean flag) {
        // flag true uses the cached NetworkInfo when one exists; a null result counts as not
        // Wi-Fi.
        NetworkInfo info = getNetworkInfo(flag);
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 更新WiFi名
     */
    public static void updateWifiName() {
        if (appContext == null) {
            throw new RuntimeException("sApplicationContext is null!, please call Apn.setApplicationContext first");
        }
        // Acts only when the last classification was Wi-Fi, which holds when updateNetworkState
        // calls it.
        if (apnType != APN_WIFI) {
            return;
        }
        final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            return;
        }
        // The read runs on a ThreadHelper worker, so networkName may still hold its old value when
        // this method returns.
        ThreadHelper.execute(new ThreadHelper.ThreadTask() {
            @Override
            public void run() {
                try {
                    final WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        // Locks on a string literal; literals are interned, so any code locking on
                        // the same text shares this lock.
                        synchronized ("APN_WIFI_NAME_WITH_SSID_LOCK") {
                            networkName = "Wlan" + info.getBSSID();
                        }
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    public static boolean isMobileNow() {
        return isMobile(false);
    }

    /**
     * True only for TYPE_MOBILE, so other non-Wi-Fi types give false; flag picks the cached info
     * as in isWifi.
     */
    public static boolean isMobile(boolean flag) {
        NetworkInfo info = getNetworkInfo(flag);
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    public static boolean isLteNow() {
        return isLte(false);
    }

    /**
     * LTE counts only on a TYPE_MOBILE link.
     */
    public static boolean isLte(boolean flag) {
        NetworkInfo info = getNetworkInfo(flag);
        if (info != null) {
            int type = info.getType();
            if (type != ConnectivityManager.TYPE_WIFI) {
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean is3gNow() {
        return is3gNetwork(false);
    }

    /**
     * Any mobile subtype outside the five 2G types and LTE counts as 3G, so HSPA, EHRPD and
     * NETWORK_TYPE_UNKNOWN all return true.
     */
    public static boolean is3gNetwork(boolean flag) {
        NetworkInfo info = getNetworkInfo(flag);
        if (info != null) {
            int type = info.getType();
            if (type != ConnectivityManager.TYPE_WIFI) {
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    if (subType != TelephonyManager.NETWORK_TYPE_GPRS && subType != TelephonyManager.NETWORK_TYPE_EDGE && subType != TelephonyManager.NETWORK_TYPE_CDMA && subType != TelephonyManager.NETWORK_TYPE_1xRTT
                            && subType != TelephonyManager.NETWORK_TYPE_IDEN && subType != TelephonyManager.NETWORK_TYPE_LTE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean is2gNow() {
        return is2gNetwork(false);
    }

    /**
     * Only GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G.
     */
    public static boolean is2gNetwork(boolean flag) {
        NetworkInfo info = getNetworkInfo(flag);
        if (info != null) {
            int type = info.getType();
            if (type != ConnectivityManager.TYPE_WIFI) {
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 3 for Wi-Fi, 2 for 3G, 1 for 2G and 0 otherwise; an LTE link fails both the 3G and
     * 2G tests and gets 0, and each probe does its own fresh lookup.
     */
    public static int getNetworkType() {
        if (isWifiNow()) {
            return 3;
        } else if (is3gNow()) {
            return 2;
        } else if (is2gNow()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 读取系统DNS服务器地址
     *
     * @return
     */
    private static synchronized String readDnsProperty() {
        String ret = "get_dns_failed";
        // From Android M on, the active network's LinkProperties are used; earlier versions read
        // the net.dns1 system property through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = getDnsServer();
        } else {
            Class SystemProperties;
            try {
                SystemProperties = Class.forName("android.os.SystemProperties");
                Method method = SystemProperties.getDeclaredMethod("get", new Class[]{String.class});
                method.setAccessible(true);
                // If reflection throws, ret keeps "get_dns_failed".
                String temp = (String) method.invoke(null, "net.dns1");
                ret = temp;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Always recomputes before returning the shared instance, so its fields describe the network
     * at the time of the call.
     */
    public static synchronized ProxyInfo getProxyInfo() {
        updateNetworkState();
        return proxyInfo;
    }

    public interface ApnListener {
    }


    /**
     * Forces an update; the inner synchronized calls reuse the class lock already held, because
     * Java monitors are reentrant.
     */
    public static synchronized int getCurrentProxyType() {
        return getProxyType(true);
    }


    /**
     * Like getCurrentProxyType, but returns apnType.
     */
    public static synchronized int getCurrentApnType() {
        return getApnType(true);
    }


    /**
     * 上网方式信息
     *
     * @see #PROXY_WAP
     */
    public static class ProxyInfo {
        /**
         * Null until a mobile update reads the system proxy; Wi-Fi updates leave it unchanged.
         */
        public String host = null;
        /**
         * Overwritten with the system default port on every mobile update.
         */
        public int port = 80;
        public byte proxyFlag = 0; // proxy 标识 0->cmwap 1->ctwap
        /**
         * Set true only when a mobile update finds a non-empty proxy host.
         */
        public boolean useProxy = false; // 是否使用代理
    }
}
