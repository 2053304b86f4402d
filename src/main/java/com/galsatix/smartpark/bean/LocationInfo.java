/*
 * Wraps a location result for H5 pages as a type code plus a Data holding coordinates, address and
 * name. WebViewActivity serialises it into a one-element array for the page callback.
 */
package com.galsatix.smartpark.bean;

/**
 * 发给 H5 的位置结果（type 1 当前定位，type 14 搜索选点）；JsonUtils 序列化，字段名即约定。
 */
public class LocationInfo {
    private int type;
    private Data data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so a Data instance can only be created through an enclosing
     * LocationInfo, for example info.new Data().
     */
    public class Data {
        private double latitude;
        private double longitude;
        private String address;
        private String name;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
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
    }
}
