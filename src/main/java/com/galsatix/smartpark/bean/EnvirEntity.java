/*
 * Describes one selectable environment, pairing a tag and a display name with an API address, a
 * separate H5 address and a selection flag.
 */
package com.galsatix.smartpark.bean;

/**
 * 切换环境的实体类
 */
public class EnvirEntity {

    private String envirTag;
    private String envirName;
    private String url;
    private String h5Url;
    /**
     * A bare flag: nothing here keeps only one entry selected, so any list of these must clear the
     * others itself.
     */
    private boolean selected;

    public String getEnvirTag() {
        return envirTag;
    }

    public void setEnvirTag(String envirTag) {
        this.envirTag = envirTag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getEnvirName() {
        return envirName;
    }

    public void setEnvirName(String envirName) {
        this.envirName = envirName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }
}
