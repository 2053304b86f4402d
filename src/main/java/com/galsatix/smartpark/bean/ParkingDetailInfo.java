/*
 * Place row stored through LitePal for search history and search results, kept apart per user by
 * userId. It holds name, address, coordinates, a search mark and a type that tells parks from map
 * POIs.
 */
package com.galsatix.smartpark.bean;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史 / 搜索结果里的地点（LitePal 表，按 userId 区分用户）
 * type 非空表示车场（服务端 parkType），为空表示地图 POI
 */
public class ParkingDetailInfo extends DataSupport {
    //名称
    private String name;
    //地址
    private String address;
    //纬度
    private double latitude;
    //经度
    private double longtitude;
    //车场类型
    private String type;
    //搜索标记
    private String searchmark;
    //用户id
    private String userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * LitePal names the column after the field longtitude, so renaming the field changes the
     * stored schema.
     */
    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchmark() {
        return searchmark;
    }

    public void setSearchmark(String searchmark) {
        this.searchmark = searchmark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
