// Stand-in for the plugin SDK's plugin description (com.tencent.common.plugin.QBPluginItemInfo):
// where an installed plugin's files are.
package com.tencent.common.plugin;

public class QBPluginItemInfo {

    public String mPackageName;
    public String mUnzipDir;
}
