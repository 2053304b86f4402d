/*
 * Holds one parking lot entry for lists and search results, with counts, flags and fees kept as
 * strings. Coordinates are not stored from outside: getParkLatitude and getParkLongtitude
 * recompute them on every call by splitting gps, then write the result into fields that toString
 * prints. Four of the flag getters substitute "0" when their value is empty, while the other
 * strings come back as stored.
 */
package com.galsatix.smartpark.bean;

import com.galsatix.smartpark.util.StringUtils;

import java.io.Serializable;

public class ParkingNewInfo  implements Serializable{

	/**
	 * The latitude and longitude printed here are the fields last written by their getters, so
	 * they show null until those getters have run at least once.
	 */
	public  String toString() {
		return "chechangxinxi ---"+"{" +
				"parkNo='" + parkNo + '\'' +
				", parkType='" + parkType + '\'' +
				", parkName='" + parkName + '\'' +
				", address='" + address + '\'' +
				", gps='" + gps + '\'' +
				", totalSpaceNum='" + totalSpaceNum + '\'' +
				", balanceSpaceNum='" + balanceSpaceNum + '\'' +
				", billRuleId='" + billRuleId + '\'' +
				", freeTime='" + freeTime + '\'' +
				", firstRoundFee='" + firstRoundFee + '\'' +
				", ifMonth='" + ifMonth + '\'' +
				", ifFav='" + ifFav + '\'' +
				", ifHold='" + ifHold + '\'' +
				", ifRent='" + ifRent + '\'' +
				", ifBook='" + ifBook + '\'' +
				", ifRecommend='" + ifRecommend + '\'' +
				", range='" + range + '\'' +
				", topAccount='" + topAccount + '\'' +
				", parkInListIndex=" + parkInListIndex +
				", parkLatitude=" + parkLatitude +
				", parkLongtitude=" + parkLongtitude +
				'}';
	}

	private String parkNo ;
	private String parkType ;
	private String parkName ;
	private String address ;
	private String gps ;
	/**
	 * Space counts are strings, so comparing totals or checking for zero needs parsing first.
	 */
	private String totalSpaceNum ;
	private String balanceSpaceNum ;
	// 计费规则ID
	private String billRuleId ;
	private String freeTime ;
	private String firstRoundFee ;
	private String ifMonth ;
	private String ifFav ;
	private String ifHold ;
	private String ifRent ;
	private String ifBook ;
	private String range ;//距离
	//topAccount 只是临时变量 在搜索车位的时候 存放的车位类型 如1999 车位有余额的车位 0 余位等于0的车位
	private String topAccount ;

	private String ifRecommend ;

	public String getBillRuleId() {
		return billRuleId;
	}

	public void setBillRuleId(String billRuleId) {
		this.billRuleId = billRuleId;
	}

	public String getIfRecommend() {
		return ifRecommend;
	}

	public void setIfRecommend(String ifRecommend) {
		this.ifRecommend = ifRecommend;
	}

	// 停车场在列表中的位置
	private int parkInListIndex ;


	/**
	 * These boxed fields have no setters. Each getter resets its field to 0.0 and then overwrites
	 * it from gps, so any earlier value is lost on every call.
	 */
	private Double parkLatitude;
	private Double parkLongtitude;

	// gps 格式为 "经度,纬度"
	public Double getParkLatitude(){
		// With gps "116.40,39.90" the split gives two parts, and index 1 yields 39.90. A value
		// with no comma leaves only one part, so g[1] throws ArrayIndexOutOfBoundsException, and a
		// non-numeric part makes Double.valueOf throw NumberFormatException.
		parkLatitude=0.0;
		if(!StringUtils.isEmpty(gps)){
			String[]g=gps.split(",");
			parkLatitude=Double.valueOf(g[1]);

		}
		return parkLatitude;
	}

	public Double getParkLongtitude(){
		parkLongtitude=0.0;
		if(!StringUtils.isEmpty(gps)){
			String[]g=gps.split(",");
			// Index 0 is taken here, so "116.40,39.90" yields 116.40; an empty gps gives 0.0,
			// which cannot be told apart from a real zero coordinate.
			parkLongtitude=Double.valueOf(g[0]);

		}
		return parkLongtitude;
	}

	public int getParkInListIndex() {
		return parkInListIndex;
	}

	public void setParkInListIndex(int parkInListIndex) {
		this.parkInListIndex = parkInListIndex;
	}

	public String getParkNo() {
		return parkNo;
	}

	public void setParkNo(String parkNo) {
		this.parkNo = parkNo;
	}

	public String getParkType() {
		return parkType;
	}

	public void setParkType(String parkType) {
		this.parkType = parkType;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getTotalSpaceNum() {
		return totalSpaceNum;
	}

	public void setTotalSpaceNum(String totalSpaceNum) {
		this.totalSpaceNum = totalSpaceNum;
	}

	public String getBalanceSpaceNum() {
		return balanceSpaceNum;
	}

	public void setBalanceSpaceNum(String balanceSpaceNum) {
		this.balanceSpaceNum = balanceSpaceNum;
	}

	public String getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(String freeTime) {
		this.freeTime = freeTime;
	}

	public String getFirstRoundFee() {
		return firstRoundFee;
	}

	public void setFirstRoundFee(String firstRoundFee) {
		this.firstRoundFee = firstRoundFee;
	}

	public String getIfMonth() {
		// Whenever StringUtils.isEmpty reports the stored value empty, "0" is returned instead;
		// ifFav, ifHold and ifBook below follow the same rule.
		if(StringUtils.isEmpty(this.ifMonth)){
			return "0";
		}
		else
			return this.ifMonth;
	}

	public void setIfMonth(String ifMonth) {
		this.ifMonth = ifMonth;
	}

	public String getIfFav() {
		if(StringUtils.isEmpty(this.ifFav)){
			return "0";
		}
		else
			return this.ifFav;
	}

	public void setIfFav(String ifFav) {
		this.ifFav = ifFav;
	}

	public String getIfHold() {
		if(StringUtils.isEmpty(this.ifHold)){
			return "0";
		}
		else
			return this.ifHold;
	}

	public void setIfHold(String ifHold) {
		this.ifHold = ifHold;
	}

	/**
	 * Unlike the flag getters around it, ifRent gets no "0" default and comes back exactly as
	 * stored, possibly null.
	 */
	public String getIfRent() {
		return ifRent;
	}

	public void setIfRent(String ifRent) {
		this.ifRent = ifRent;
	}

	public String getIfBook() {
		if(StringUtils.isEmpty(this.ifBook)){
			return "0";
		}
		else
			return this.ifBook;
	}

	public void setIfBook(String ifBook) {
		this.ifBook = ifBook;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getTopAccount() {
		return topAccount;
	}

	public void setTopAccount(String topAccount) {
		this.topAccount = topAccount;
	}

}
