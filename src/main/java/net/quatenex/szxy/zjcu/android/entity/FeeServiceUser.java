/*
 * A service subscription record with plain getters and setters; hasFeeService is a separate flag
 * that nothing here ties to the other fields.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.Date;

/**
 * 用户订购的收费服务
 */
public class FeeServiceUser {

	private boolean hasFeeService;

	private String serviceId;

	private String serviceName;

	/**
	 * price is an int and yearPayDiscount a double; no arithmetic combining them is done in this
	 * class.
	 */
	private int price;

	private double yearPayDiscount;

	/**
	 * startTime and endTime are stored as given; nothing checks that start comes before end or
	 * that either is set.
	 */
	private Date startTime;

	private Date endTime;

	public boolean isHasFeeService() {
		return hasFeeService;
	}

	public void setHasFeeService(boolean hasFeeService) {
		this.hasFeeService = hasFeeService;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public double getYearPayDiscount() {
		return yearPayDiscount;
	}

	public void setYearPayDiscount(double yearPayDiscount) {
		this.yearPayDiscount = yearPayDiscount;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
