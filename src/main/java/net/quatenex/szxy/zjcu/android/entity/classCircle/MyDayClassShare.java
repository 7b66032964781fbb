/*
 * Groups one day's share entries under a date label and keeps the passed list by reference. Unlike
 * the other entities here, it is not Serializable and has no table mapping.
 */
package net.quatenex.szxy.zjcu.android.entity.classCircle;

import java.util.List;

public class MyDayClassShare {
	
	 private String dateStr;
	 private List<ShareContentDto> classShareList;

	 public MyDayClassShare() {
		 
	 }
	 public MyDayClassShare(String dateStr,List<ShareContentDto> classShareList) {
		 this.dateStr = dateStr;
		 this.classShareList = classShareList;
	 }
	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public List<ShareContentDto> getClassShareList() {
		return classShareList;
	}

	public void setClassShareList(List<ShareContentDto> classShareList) {
		this.classShareList = classShareList;
	}

}
