/*
 * Holds one merchant record with name, address, phone, ID, distance and coordinates, each exposed
 * through a plain getter and setter with no validation.
 */
package com.galsatix.smartpark.bean;

public class MerchatsNewInfo {

    /**
     * 商家名称
     */
    private String shopName;

    /**
     * 联系地址
     */
    private String shopAddress;

    /**
     * 商家电话
     */
    private String contractTel;
    /**
     * 商家ID
     */
    private String merchatsId;
    /**
     * 距离
     */
    private String range;

    /**
     * 经纬度
     */
    private double merchatsLatitude;
    /**
     * Longitude pairs with the latitude above; both are primitive doubles, so a record whose
     * coordinates were never set reports 0.0 rather than null.
     */
    private double merchatsLongtitude;

    public void setMerchatsId(String merchatsId) {
        this.merchatsId = merchatsId;
    }

    public String getMerchatsId() {
        return this.merchatsId;
    }

    public void setShopName( String shopName) {
        this.shopName = shopName;
    }

    public String getShopName() {
        return this.shopName;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopAddress() {
        return this.shopAddress;
    }

    public void setContractTel(String contractTel) {
        this.contractTel = contractTel;
    }

    public String getContractTel() {

        return this.contractTel;
    }


    public double getMerchatsLatitude() {
        return merchatsLatitude;
    }

    public void setMerchatsLatitude(double merchatsLatitude) {
        this.merchatsLatitude = merchatsLatitude;
    }

    public double getMerchatsLongtitude() {
        return merchatsLongtitude;
    }

    public void setMerchatsLongtitude(double merchatsLongtitude) {
        this.merchatsLongtitude = merchatsLongtitude;
    }

    /**
     * range is returned as the stored string. It is not computed from the coordinates in this
     * class, so it can disagree with them if only one side is updated.
     */
    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
