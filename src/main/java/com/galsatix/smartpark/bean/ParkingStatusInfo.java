/*
 * Carries the state of one parking order for display and payment: identifiers, car and lot
 * details, timing strings, amounts and flags, with the order type and status held as enum values.
 * Every member is a plain getter or setter with no cross-field checks. Keeping fields consistent
 * with each other, for example isNeedPay with needPayamt, is therefore up to whoever fills the
 * object.
 */
package com.galsatix.smartpark.bean;

import com.galsatix.smartpark.enums.ParkingOrderStatus;
import com.galsatix.smartpark.enums.ParkingOrderType;

public class ParkingStatusInfo {

	/**
	 * iflockcar is returned as stored with no default, so an unset value is null.
	 */
	public String getIflockcar() {
		return iflockcar;
	}

	public void setIflockcar(String iflockcar) {
		this.iflockcar = iflockcar;
	}

	private String iflockcar;
	/**
	 * isAuth is a String, not a boolean, so tests must compare text, and an unset value is null.
	 */
	private String isAuth;
	public String getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}


	/**
	 * 订单号
	 */
	private String orderId;

	/**
	 * 订单类型 见ParkingOrderType
	 */
	private ParkingOrderType orderType;

	/**
	 * 订单金额
	 */
	private String needPayamt;

	/**
	 * 订单状态 见ParkingOrderStatus
	 */
	private ParkingOrderStatus orderStatus;

	/**
	 * 车位Id
	 */
	private String carseatId;

	/**
	 * 停车场Id
	 */
	private String parkId;

	/**
	 * 车位描述
	 */
	private String carseatDesc;

	/**
	 * 停车场名称
	 */
	private String parkName;

	/**
	 * 是否可预支
	 */
	private boolean isPropay;

	/**
	 * 停车时长
	 */
	private String parkTime;

	/**
	 * 车牌号
	 */
	private String carNo;

	/**
	 * 是否需要支付
	 */
	private boolean isNeedPay;

	/**
	 * 入场时间
	 */
	private String inTime;

	/**
	 * 出场时间
	 */
	private String outTime;

	/**
	 * 超时时间
	 */
	private String overTime;

	/**
	 * 预支时长
	 */
	private String amtOverTime;

	/**
	 * 可返回时长
	 */
	private String returnAmt;

	/**
	 * 出场有效时间
	 */
	private String outValidTime;

	/**
	 * 当前金额
	 */
	private int currentamt;

	/**
	 * 当前时间：yyyy-MM-dd HH:mm:ss
	 */
	private String currentTime;

	/*
     * 时间差
     */
	private int intervalTimeStamp;

	/**
	 * 停车类型
	 * 0正在停车   1 未完成支付  2 未支付完成   3 出场 退费订单
	 */
	private int parkingType;

	/**
	 * 账户余额不足金额提示
	 */
	private String amtmsg;


	/**
	 * ifWithhold is an int, so an unset value reads 0 rather than null, unlike the string flags in
	 * this class.
	 */
	private int ifWithhold;

	/**
	 * isSupportFindCar is a String flag returned as stored, null if never set.
	 */
	private String isSupportFindCar;

	public String getOrderId() {
		return orderId;
	}

	public ParkingOrderType getOrderType() {
		return orderType;
	}

	public String getNeedPayamt() {
		return needPayamt;
	}

	/**
	 * Returns the enum value as set, or null if it was never set, so a switch on it needs a null
	 * guard first.
	 */
	public ParkingOrderStatus getOrderStatus() {
		return orderStatus;
	}

	public String getCarseatId() {
		return carseatId;
	}


	public String getParkId() {
		return parkId;
	}

	public String getCarseatDesc() {
		return carseatDesc;
	}

	public String getParkName() {
		return parkName;
	}

	/**
	 * This is a primitive boolean, so an order never marked as prepayable reads false.
	 */
	public boolean isPropay() {
		return isPropay;
	}

	public String getParkTime() {
		return parkTime;
	}

	public String getCarNo() {
		return carNo;
	}

	public boolean isNeedPay() {
		return isNeedPay;
	}

	public String getInTime() {
		return inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public String getOverTime() {
		return overTime;
	}

	public String getAmtOverTime() {
		return amtOverTime;
	}

	public String getReturnAmt() {
		return returnAmt;
	}

	public String getOutValidTime() {
		return outValidTime;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderType(ParkingOrderType orderType) {
		this.orderType = orderType;
	}

	public void setNeedPayamt(String needPayamt) {
		this.needPayamt = needPayamt;
	}

	public void setOrderStatus(ParkingOrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setCarseatId(String carseatId) {
		this.carseatId = carseatId;
	}


	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public void setCarseatDesc(String carseatDesc) {
		this.carseatDesc = carseatDesc;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public void setIsPropay(boolean isPropay) {
		this.isPropay = isPropay;
	}

	public void setParkTime(String parkTime) {
		this.parkTime = parkTime;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setIsNeedPay(boolean isNeedPay) {
		this.isNeedPay = isNeedPay;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public void setAmtOverTime(String amtOverTime) {
		this.amtOverTime = amtOverTime;
	}

	public void setReturnAmt(String returnAmt) {
		this.returnAmt = returnAmt;
	}

	public void setOutValidTime(String outValidTime) {
		this.outValidTime = outValidTime;
	}

	/**
	 * currentTime is kept as text in the format noted on its field; this class does no parsing or
	 * checking of that format.
	 */
	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * intervalTimeStamp is an int stored as given; it is not derived here from currentTime.
	 */
	public int getIntervalTimeStamp() {
		return intervalTimeStamp;
	}

	public void setIntervalTimeStamp(int intervalTimeStamp) {
		this.intervalTimeStamp = intervalTimeStamp;
	}

	/**
	 * parkingType is an int, so its default 0 matches the first listed meaning; an object whose
	 * type was never set cannot be told apart from one in that first state.
	 */
	public int getParkingType() {
		return parkingType;
	}

	public void setParkingType(int parkingType) {
		this.parkingType = parkingType;
	}

	public String getAmtmsg() {
		return amtmsg;
	}

	public void setAmtmsg(String amtmsg) {
		this.amtmsg = amtmsg;
	}

	/**
	 * currentamt is an int while needPayamt is a String, so comparing the two requires parsing
	 * needPayamt first.
	 */
	public int getCurrentamt() {
		return currentamt;
	}

	public void setCurrentamt(int currentamt) {
		this.currentamt = currentamt;
	}

	public int getIfWithhold() {
		return ifWithhold;
	}

	public void setIfWithhold(int ifWithhold) {
		this.ifWithhold = ifWithhold;
	}

    public String getIsSupportFindCar() {
        return isSupportFindCar;
    }

    public void setIsSupportFindCar(String isSupportFindCar) {
        this.isSupportFindCar = isSupportFindCar;
    }
}
