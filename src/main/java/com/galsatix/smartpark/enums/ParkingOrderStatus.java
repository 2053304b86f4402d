package com.galsatix.smartpark.enums;

/**
 * Status of a parking order.
 */
public enum ParkingOrderStatus {
    UNDER_ORDER, //待下单
    CANCELID, //已取消
    PARKING,  //停车中
    DEPARTURE_PAID, // 离场待支付
    COMPLETED // 已完成
}
