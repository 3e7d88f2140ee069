/*
 * Runs the first launch stage. It reads the install directory, host Context and DexClassLoader
 * from the ParamStore. When all three are present, it sets up the global context, resources,
 * launcher, network, app context, service locator and app-info provider, in that order. If any
 * input is missing it returns false without touching anything, so EventManager.runStep does not
 * advance. Its last step queues a background task that runs only once EventManager.start drains
 * the pending queue.
 */
package com.tencent.mtt.miniqb.launch.init;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.evlabex.tencent.context.AppInfoManager;
import com.evlabex.tencent.context.ContextHolder;
import com.tencent.mtt.miniqb.base.DefaultServiceProvider;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.base.QbConfigBridge;
import com.tencent.mtt.miniqb.base.ServiceLocator;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.launch.EventManager;
import com.tencent.mtt.miniqb.launch.ParamStore;
import com.tencent.mtt.miniqb.launch.Stage;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

public class InitStage extends Stage {

    public InitStage(EventManager manager, Stage previous) {
        super(manager, previous);
    }
    @Override
    public boolean execute(ParamStore params) {
        boolean result = true;
        // An empty string counts as missing, the same as null.
        String installLocation = params.getString("tbs_install_location", null);
        Context hostContext = params.get(Context.class, "host_context", null);
        DexClassLoader dexClassLoader = params.get(DexClassLoader.class, "dex_class_loader", null);
        if (TextUtils.isEmpty(installLocation) || hostContext == null || dexClassLoader == null) {
            result = false;
        } else {
            ContextHolder.setContext(hostContext.getApplicationContext());

            // Resources come from miniqbres.apk inside the install directory; install location /x
            // gives /x/miniqbres.apk.
            String resPath = new File(installLocation, "miniqbres.apk").getAbsolutePath();
            //初始化ResourceUtil
            ResourceUtil.init(hostContext.getApplicationContext(),resPath);

            MiniQbLauncher.getInstance().init(hostContext, dexClassLoader, installLocation);


            // Apn and AppContext receive the host context as passed, unlike ContextHolder and
            // ResourceUtil above, which get its application context.
            Apn.setApplicationContext(hostContext);

            AppContext.init(hostContext);

            ServiceLocator.setProvider(new DefaultServiceProvider());

            // The user agent comes from MiniQbInfoUtils. Other IDs go through reflection keyed by
            // the enum name, and any failure, including a missing class, returns null.
            AppInfoManager.setProvider(new AppInfoManager.Provider() {

                @Override
                public String getAppInfo(AppInfoManager.AppInfoID appInfoId) {
                    String ret = null;
                    if (appInfoId == AppInfoManager.AppInfoID.APP_INFO_USER_AGENT) {
                        ret = MiniQbInfoUtils.getMiniQBUA();
                    } else {
                        try {
                            // Both classes are looked up by name on every call; nothing is cached
                            // between calls.
                            Class<?> appInfoIDClass = Class.forName("com.tencent.mtt.AppInfoHolder$AppInfoID");
                            Object appinfoId = ReflectionUtils.invokeStaticMethod(appInfoIDClass, "valueOf", new Class<?>[]{String.class}, new Object[] {appInfoId.name()});
                            // The cast expects getAppInfoById to return a String; any other type
                            // throws and ends in the null result.
                            ret = (String) ReflectionUtils.invokeStaticMethod(Class.forName("com.tencent.mtt.AppInfoHolder"), "getAppInfoById", new Class<?>[]{appInfoIDClass}, new Object[] {appinfoId});
                        } catch (Throwable e) {
                            ret = null;
                        }
                    }
                    return ret;
                }
            });
            // The task is queued rather than posted, so service setup waits until
            // EventManager.start runs the pending queue. Because isUiTask returns false, it then
            // goes to RoutineThread instead of the main looper.
            EventManager.getInstance().addPendingTask(new EventManager.Task() {
                @Override
                public boolean isUiTask() {
                    return false;
                }

                @Override
                public void run() {
                    QbConfigBridge.getInstance().ensureService();
                }
            });
        }
        return result;
    }
}
