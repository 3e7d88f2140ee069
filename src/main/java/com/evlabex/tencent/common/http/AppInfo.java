/*
 * Holds an app's name, version and channel, filled by the constructor or the setters; toString
 * shows only the name and version.
 */
package com.evlabex.tencent.common.http;

/**
 * 应用名、版本和渠道信息
 */

public class AppInfo {

    private String name;//应用名
    private String version;//应用版本
    private String channel;//应用渠道名称

    public AppInfo() {
    }

    public AppInfo(String name, String version, String channel) {
        this.name = name;
        this.version = version;
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // Returns null when name is null; otherwise name "app" and version "1.2" give "app/1.2",
        // and the channel is left out.
        return name != null ? name.concat("/").concat(version) : null;
    }
}
