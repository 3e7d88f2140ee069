/*
 * Lazily created singleton that decides whether a page should show a one-time tip. The host of the
 * page URL must contain one of the domain strings loaded from QbConfigBridge when the instance is
 * built. The page's content height must also exceed the configured bubble threshold times the
 * screen height. reset() clears the static tipShown flag, the cached host list and the instance,
 * so the next getInstance() reloads the list.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.net.URL;
import java.util.ArrayList;

public class HostFilter
{
  private static HostFilter instance = null;
  private static ArrayList<String> hosts = null;
  public static boolean tipShown = false;
  
  public static synchronized HostFilter getInstance() {
    if (instance == null) {
      instance = new HostFilter();
    }
    
    return instance;
  }
  
  private HostFilter()
  {
    hosts = QbConfigBridge.getInstance().getDomainList(205);
  }
  
  public static void reset() {
    tipShown = false;
    hosts = null;
    instance = null;
  }
  
  public boolean shouldShowTip(String url, int contentHeight) {
    boolean showTip = false;
    if (!tipShown) {
      try {
        String host = new URL(url).getHost();
        boolean hit = false;
        if (hosts != null) {
          for (String hostEntry : hosts) {
            // Substring match, so a host such as m.news.example.com hits an entry
            // news.example.com.
            if (host.contains(hostEntry)) {
              hit = true;
              break;
            }
          }
        }
        if (hit) {
          // Example: a threshold of 0.5 and a screen height of 1920 give 960, so a content height
          // of 1000 shows the tip. A malformed URL throws into the empty catch and leaves the
          // result false.
          showTip = contentHeight > MiniQbConfig.getInstance(MiniQbLauncher.appContext).getBubbleThreshold() * DeviceUtils.getScreenHeight(MiniQbLauncher.appContext);
        }
      }
      catch (Exception e) {}
    }
    return showTip;
  }
}
