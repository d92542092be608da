/*
 * Newest-version answer parsed by fastjson. versionCode is read from version_code as an int, while
 * version, size and url keep the server's text unchanged.
 */
package cn.solritec.shopmanager.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The newest version of the app: its code, name, size in MB and download address.
 */
public class VersionInfo {
    @JSONField(name = "version_code")
    private int versionCode;
    private String version;
    /**
     * Kept as text, so any formatting of the number comes from the server as is.
     */
    private String size;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
