/*
 * Holds an app update record: package id, latest version string, a mandatory-update flag, download
 * address and release notes. Each field is read and written through plain accessors, and no field
 * is checked here.
 */
package com.galsatix.smartpark.bean;

/**
 * 版本信息
 */
public class VersionInfo {

    /**
     * android应用包名
     */
    private String appId;
    /**
     * app最新版本
     */
    private String appLatestVersion;
    /**
     * 是否强制更新
     */
    private Boolean isMandatory;
    /**
     * app下载地址
     */
    private String downLoadUrl;
    /**
     * 更新说明
     */
    private String versionDesc;
    public String getAppId() {
        return appId;
    }
    public String getAppLatestVersion() {
        return appLatestVersion;
    }
    /**
     * isMandatory is a boxed Boolean and may be null when never set, so unboxing it straight into
     * a boolean throws; Boolean.TRUE.equals(...) treats null as false.
     */
    public Boolean getIsMandatory() {
        return isMandatory;
    }
    public String getDownLoadUrl() {
        return downLoadUrl;
    }
    public String getVersionDesc() {
        return versionDesc;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setAppLatestVersion(String appLatestVersion) {
        this.appLatestVersion = appLatestVersion;
    }
    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }
    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }
    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }
}
