/*
 * Parking record parsed from the server, with every value kept as the string received. Callers
 * convert orderAmount from fen and parse the two timestamps. Comparing startTime against
 * systemTime gives elapsed time on the server's clock rather than the device's.
 */
package com.galsatix.smartpark.bean;

/**
 * 停车记录（Gson 解析服务端 parkingRecordBeanList，字段名即 JSON 键）
 * 金额单位为分，时间为 "yyyy-MM-dd HH:mm:ss" 字符串
 */
public class ParkRecord {
    //记录id
    private String recordId;
    //记录类型，INDOOR 为场库
    private String recordType;
    //车牌号
    private String carNo;
    //车场名称
    private String parkName;
    //订单金额（分）
    private String orderAmount;
    //入场时间
    private String startTime;
    //服务器当前时间
    private String systemTime;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    /**
     * Example: "500" means 5.00.
     */
    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Used with startTime for durations; for example, 08:00:00 to 10:30:00 on the same day gives 2
     * h 30 min.
     */
    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }
}
