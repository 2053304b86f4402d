/*
 * Holds one advertising banner as plain mutable properties, each read or written through a getter
 * and setter pair with no checks, conversion or defaults. Three of the event fields carry several
 * addresses in one string. The interaction fields give a primary link, a store package name and a
 * fallback deep link. Nothing in the class splits, chooses between or validates these values, so
 * that work falls to whoever reads the object.
 */
package com.galsatix.smartpark.bean;

/*
 * 类描述：服务页面广告详情
 */
public class BannerAdInfo {
    /**
     * adType is stored as free text, and no set of allowed values is checked here.
     */
    private String adType;
    // 曝光地址集，多个使用+分割
    private String eventShowUrl;

    // 点击地址集， 多个使用+分割
    private String eventClickUrl;

    // 下载地址集，多个使用+分割
    private String eventDownloadUrl;

    // 跳转链接，下载、H5、跳转到应用商店
    private String interactionUrl;

    // 跳转包名，类型为跳转到应用商店的包名
    private String interactionPackName;

    // 新应用跳转链接，当interactionUrl地址无法跳转成功时使用
    private String interactiondeepUrl;

    /**
     * The identity and display fields below are unchecked strings, except resourceId, which is an
     * int and so reads 0 rather than null when it was never set.
     */
    private String id;
    private String bannerName;
    private String bannerImageUrl;
    private String jumpType;
    private String skipName;
    private int resourceId;
    private String shopId;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Returns the joined string as stored; a caller that wants the separate addresses must split
     * it, so a value like "a+b" gives two entries.
     */
    public String getEventShowUrl() {
        return eventShowUrl;
    }

    public void setEventShowUrl(String eventShowUrl) {
        this.eventShowUrl = eventShowUrl;
    }

    public String getEventClickUrl() {
        return eventClickUrl;
    }

    public void setEventClickUrl(String eventClickUrl) {
        this.eventClickUrl = eventClickUrl;
    }

    public String getEventDownloadUrl() {
        return eventDownloadUrl;
    }

    public void setEventDownloadUrl(String eventDownloadUrl) {
        this.eventDownloadUrl = eventDownloadUrl;
    }

    public String getInteractionUrl() {
        return interactionUrl;
    }

    public void setInteractionUrl(String interactionUrl) {
        this.interactionUrl = interactionUrl;
    }

    public String getInteractionPackName() {
        return interactionPackName;
    }

    public void setInteractionPackName(String interactionPackName) {
        this.interactionPackName = interactionPackName;
    }

    /**
     * Returns the fallback link even when interactionUrl is set; choosing which one to open is
     * left to the caller.
     */
    public String getInteractiondeepUrl() {
        return interactiondeepUrl;
    }

    public void setInteractiondeepUrl(String interactiondeepUrl) {
        this.interactiondeepUrl = interactiondeepUrl;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getSkipName() {
        return skipName;
    }

    public void setSkipName(String skipName) {
        this.skipName = skipName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
