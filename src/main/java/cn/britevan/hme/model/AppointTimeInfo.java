/*
 * Pairs a weekday name with its list of bookable times; timeList starts null.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页可预约时间数据模型
 *
 */
public class AppointTimeInfo implements Serializable {

	public String weekName; // 周几
	public List<String> timeList; // 时间列表

	public AppointTimeInfo() {
		this.weekName = "";
		this.timeList = null;
	}
}
