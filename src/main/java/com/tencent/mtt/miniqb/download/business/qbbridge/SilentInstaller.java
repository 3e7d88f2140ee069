/*
 * Routes download, install and status calls to one of two singletons: BusinessEngine when qbMode
 * is true, StringResUtil otherwise. Instances from create are switched out of QB mode at once, so
 * they use StringResUtil unless built with the constructor directly.
 */
package com.tencent.mtt.miniqb.download.business.qbbridge;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;

public class SilentInstaller
{
  /**
   * Starts true; switchToTbs is the only code shown that changes it, and only to false.
   */
  boolean qbMode = true;

  public static SilentInstaller create()
  {
    SilentInstaller instance = new SilentInstaller();
    instance.switchToTbs();
    return instance;
  }

  public int download(Context context, String path, String fileName, String linkedName, BusinessTask listener,
                           BusinessInfo installListener, Bundle bundle)
  {
    // Both paths pass an empty string in the linkedName slot.
    return this.qbMode ? BusinessEngine.getInstance().startDownload(context, path, fileName, "", listener, installListener, bundle) : StringResUtil.getInstance()
      .startDownload(context, path, fileName, "", listener, installListener, bundle);
  }

  public void install(Context context, String fileName, String linkedName, Bundle bundle)
  {
    if (this.qbMode)
    {
      BusinessEngine.getInstance().installDownloadFile(context, fileName, linkedName, bundle);
    }
    else
    {
      StringResUtil.getInstance().installDownloadFile(context, fileName, linkedName, bundle);
    }
  }

  public void setInstallCallback(BusinessInfo listener)
  {
    if (this.qbMode)
    {
      BusinessEngine.getInstance().registerInstallListener(listener);
    }
    else
    {
      StringResUtil.getInstance().registerInstallListener(listener);
    }
  }

  public void switchToTbs()
  {
    this.qbMode = false;
  }

  public boolean isPackageReady()
  {
    return this.qbMode ? BusinessEngine.getInstance().isDownloaded() : StringResUtil.getInstance().isDownloaded();
  }

  public boolean isUpgrading()
  {
    return this.qbMode ? BusinessEngine.getInstance().isDownloading() : StringResUtil.getInstance().isDownloading();
  }

  public boolean isQbInstalled()
  {
    // Outside QB mode the check is for a supported version rather than plain installation.
    return this.qbMode ? MiniQbLauncher.isQbInstalled() : MiniQbLauncher.isQbVersionSupported();
  }
}
