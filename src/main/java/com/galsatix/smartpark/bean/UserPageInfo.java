/*
 * Holds the figures shown on a user page: unread message count, phone, balance, coupon count,
 * points, car-search and favourite counts, nickname, avatar and whether a plate is bound. Every
 * count and the balance is kept as a String, so callers must parse them before doing arithmetic,
 * and a value that was never set stays null rather than zero. Only the plate flag is a primitive,
 * so it defaults to false. None of the setters validate or trim their input.
 */
package com.galsatix.smartpark.bean;

public class UserPageInfo {
    /**
     * 消息未读条数
     */
    private String msgUnReadCount;
    /**
     * 用户手机号
     */
    private String userPhone;
    /**
     * 用户余额(元)
     */
    private String userBalance;
    /**
     * 优惠券数目
     */
    private String couponCount;
    /**
     * 是否已经绑定了车牌
     */
    private boolean isCerVerify;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 积分
     */
    private String integralCount;
    /**
     * 头像图片
     */
    private String headPhoto;
    /**
     * 寻车数目
     */
    private String parkingCount;
    /**
     * 我的收藏数目
     */
    private String collectionCount;

    public String getMsgUnReadCount() {
        return msgUnReadCount;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * Returns the balance text in yuan exactly as it was set, with no parsing, rounding or
     * formatting.
     */
    public String getUserBalance() {
        return userBalance;
    }

    public String getCouponCount() {
        return couponCount;
    }

    /**
     * The getter is isCerVerify but the setter is setIsCerVerify, so code that pairs accessors by
     * name must use these exact names.
     */
    public boolean isCerVerify() {
        return isCerVerify;
    }

    public void setMsgUnReadCount(String msgUnReadCount) {
        this.msgUnReadCount = msgUnReadCount;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public void setIsCerVerify(boolean isCerVerify) {
        this.isCerVerify = isCerVerify;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIntegralCount() {
        return integralCount;
    }

    public void setIntegralCount(String integralCount) {
        this.integralCount = integralCount;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getParkingCount() {
        return parkingCount;
    }

    public void setParkingCount(String parkingCount) {
        this.parkingCount = parkingCount;
    }

    public String getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(String collectionCount) {
        this.collectionCount = collectionCount;
    }
}
