/*
 * Built with the default constructor, so both strings start as null until setWxPayResult and
 * setWxPayType assign them; each field is set independently and in any order.
 */
package com.galsatix.smartpark.event;

public class WXPayResultEvent {

    private String wxPayResult;
    private String wxPayType;

    public String getWxPayResult() {
        return wxPayResult;
    }

    public void setWxPayResult(String wxPayResult) {
        this.wxPayResult = wxPayResult;
    }

    public String getWxPayType() {
        return wxPayType;
    }

    public void setWxPayType(String wxPayType) {
        this.wxPayType = wxPayType;
    }
}
