/*
 * Default-constructed, so the share result string stays null until setWxShareResult assigns it.
 */
package com.galsatix.smartpark.event;

public class WXShareResultEvent {

    private String wxShareResult;

    public String getWxShareResult() {
        return wxShareResult;
    }

    public void setWxShareResult(String wxShareResult) {
        this.wxShareResult = wxShareResult;
    }
}
