/*
 * Carries one merchant's display data (address, picture, name, distance and phone) plus a
 * coordinate pair, as unchecked properties with getters and setters.
 */
package com.galsatix.smartpark.bean;

public class MerchantInfo {
	private String merchantAddre;
	private String merchantPic;
	private String merchantName;
	/**
	 * Distance is kept as a String, not a number, so any numeric sort or comparison has to parse
	 * it first.
	 */
	private String merchantDistance;
	private String merchantTel;

	/**
	 * Coordinates are primitive doubles, so an unset merchant reports 0.0 for both instead of null
	 * and cannot be told apart from a real point at 0,0.
	 */
	private double merchantLatitude;
	private double merchantLongtitude;

	public void setMerchantPic(String merchantPic) {
		this.merchantPic = merchantPic;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantAddre(String merchantAddre) {
		this.merchantAddre = merchantAddre;
	}

	public void setMerchantDistance(String merchantDistance) {
		this.merchantDistance = merchantDistance;
	}

	public void setMerchantTel(String merchantTel) {
		this.merchantTel = merchantTel;
	}

	public String getMerchantPic() {
		return merchantPic;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantAddre() {
		return merchantAddre;
	}

	public String getMerchantDistance() {
		return merchantDistance;
	}

	public String getMerchantTel() {
		return merchantTel;
	}

	public void setMerchantLatitude(double merchantLatitude) {
		this.merchantLatitude = merchantLatitude;
	}

	public void setMerchantLongtitude(double merchantLongtitude) {
		this.merchantLongtitude = merchantLongtitude;
	}

	public double getMerchantLatitude() {
		return  this.merchantLatitude;
	}

	public double getMerchantLongtitude() {
		return  this.merchantLongtitude;
	}
}
