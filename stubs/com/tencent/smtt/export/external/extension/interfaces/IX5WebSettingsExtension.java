// Stand-in for the web view SDK's settings extension: the page's day/night drawing.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {

    void setPageSolarEnableFlag(boolean enable);

    boolean getPageSolarEnableFlag();

    void setDayOrNight(boolean day);
}
