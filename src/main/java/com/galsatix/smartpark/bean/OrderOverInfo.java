/*
 * LitePal-backed record of an order that has already raised the overtime alert, keyed by token and
 * order id. As a DataSupport subclass it is saved and queried through LitePal's inherited methods.
 */
package com.galsatix.smartpark.bean;

import org.litepal.crud.DataSupport;

/**
 * 已提醒过的超时订单（LitePal 表），每个订单只提醒一次
 */
public class OrderOverInfo extends DataSupport {
    private String token;
    private String orderId;
    private boolean isShowAlert;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isShowAlert() {
        return isShowAlert;
    }

    public void setIsShowAlert(boolean isShowAlert) {
        this.isShowAlert = isShowAlert;
    }
}
