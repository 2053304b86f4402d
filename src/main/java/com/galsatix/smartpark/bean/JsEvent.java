/*
 * Plain mutable object carrying a result or notification for H5 pages. Callers set only the fields
 * their type or event needs, and unset fields keep Java defaults: 0, null or false.
 */
package com.galsatix.smartpark.bean;

/**
 * 发给 H5 页面的 JSON 对象（JsonUtils 序列化，字段名即约定），也作为 EventBus 事件发出。
 * type: 8 支付结果, 10/11 选图结果; event: "event_visibility_action" 等。
 */
public class JsEvent {
    private int type;
    private String payResult;
    private String data;
    private String event;
    private boolean show;
    private boolean showTab;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShowTab() {
        return showTab;
    }

    public void setShowTab(boolean showTab) {
        this.showTab = showTab;
    }

    /**
     * Debug text listing every field; unset strings print as 'null'.
     */
    @Override
    public String toString() {
        return "JsEvent{" +
                "type=" + type +
                ", payResult='" + payResult + '\'' +
                ", data='" + data + '\'' +
                ", event='" + event + '\'' +
                ", show=" + show +
                ", showTab=" + showTab +
                '}';
    }
}
