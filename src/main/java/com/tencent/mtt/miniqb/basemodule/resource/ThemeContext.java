package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;

import java.lang.reflect.Method;

/**
 * A Context over the host's, whose assets and resources come from the module's resource apk
 * (installPath/miniqbres.apk). getPackageName() gives the apk's package, so names resolve with
 * getIdentifier; it can serve as the base of a ContextThemeWrapper.
 */
public class ThemeContext extends ContextWrapper {

    private AssetManager assetManager;

    private Resources resources;

    private Resources.Theme theme;

    private LayoutInflater inflater;

    private String packageName;

    public ThemeContext(Context hostContext, String apkPath) {
        super(hostContext);
        int cookie = 0;
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            cookie = (Integer) addAssetPath.invoke(assetManager, apkPath);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + apkPath, e);
        }
        Resources hostRes = hostContext.getResources();
        resources = new Resources(assetManager, hostRes.getDisplayMetrics(), hostRes.getConfiguration());
        packageName = readPackageName(hostContext, apkPath, cookie);
    }

    /**
     * From the package manager, or else from the apk's own manifest.
     */
    private String readPackageName(Context hostContext, String apkPath, int cookie) {
        try {
            PackageInfo info = hostContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (info != null && info.packageName != null)
                return info.packageName;
        } catch (Exception e) {
        }
        try {
            XmlResourceParser parser = assetManager.openXmlResourceParser(cookie, "AndroidManifest.xml");
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG && "manifest".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "package");
                    parser.close();
                    return name;
                }
            }
            parser.close();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public AssetManager getAssets() {
        return assetManager;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme == null) {
            // A framework theme, so that ?attr references in layouts resolve.
            theme = resources.newTheme();
            theme.applyStyle(android.R.style.Theme_DeviceDefault_Light, true);
        }
        return theme;
    }

    public LayoutInflater getLayoutInflater() {
        if (inflater == null)
            inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
        return inflater;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name))
            return getLayoutInflater();
        return super.getSystemService(name);
    }
}
