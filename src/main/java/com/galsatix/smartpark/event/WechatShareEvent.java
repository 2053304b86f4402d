/*
 * Wraps one string given to the constructor and returned by getWechatShareData, with no setter.
 */
package com.galsatix.smartpark.event;

public class WechatShareEvent {

    private String eventStr;

    public WechatShareEvent(String eventStr) {
        this.eventStr = eventStr;
    }

    public String getWechatShareData(){
        return eventStr;
    }
}
