/*
 * Holds one home-page news entry (id, title, publish time and cover picture address), all as
 * strings with plain getters and setters.
 */
package com.galsatix.smartpark.bean;

/**
 * 首页资讯
 */
public class MainNewsInfo {
    //资讯编号 newsNo
    private String newsId;
    //标题
    private String newsName;
    //发布时间
    private String newsTime;
    //封面图地址
    private String newsPicture;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsName() {
        return newsName;
    }

    public void setNewsName(String newsName) {
        this.newsName = newsName;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    public String getNewsPicture() {
        return newsPicture;
    }

    public void setNewsPicture(String newsPicture) {
        this.newsPicture = newsPicture;
    }
}
