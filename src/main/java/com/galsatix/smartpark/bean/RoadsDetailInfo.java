/*
 * Holds one parking place's operator, id, address, name and coordinates, and extends LitePal's
 * DataSupport so instances can be stored as database rows. Equality and the text form use only
 * name, address, latitude and longtitude, while operator and id are ignored.
 */
package com.galsatix.smartpark.bean;

import org.litepal.crud.DataSupport;

public class RoadsDetailInfo extends DataSupport {
    //运营商
    private String carrieroperator;
    //id
    private String parkelecid;
    //地址
    private String address;
    //停车场名字
    private String name;
    //纬度
    private double latitude;
    //经度
    private double longtitude;
    public String getCarrieroperator() {
        return carrieroperator;
    }
    public void setCarrieroperator(String carrieroperator) {
        this.carrieroperator = carrieroperator;
    }
    public String getParkelecid() {
        return parkelecid;
    }
    public void setParkelecid(String parkelecid) {
        this.parkelecid = parkelecid;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongtitude() {
        return longtitude;
    }
    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoadsDetailInfo that = (RoadsDetailInfo) o;

        // Double.compare is used instead of ==, so NaN equals NaN while 0.0 and -0.0 count as
        // different latitudes.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longtitude, longtitude) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return address != null ? address.equals(that.address) : that.address == null;

    }

    @Override
    public String toString() {
        // The label reads "ParkingDetailInfo", and operator and id are left out of the output.
        return "ParkingDetailInfo{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longtitude=" + longtitude +
                '}';
    }
}
