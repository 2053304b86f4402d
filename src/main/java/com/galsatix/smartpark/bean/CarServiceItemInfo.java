/*
 * Holds one car-service grid cell: its type code as a string and the H5 address it opens, with
 * plain getters and setters.
 */
package com.galsatix.smartpark.bean;

/**
 * 车服务格子：类型 0-4（洗车/轮胎/保养/违章/挪车）和对应 H5 地址
 */
public class CarServiceItemInfo {
    private String itemType;
    private String itemUrl;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }
}
