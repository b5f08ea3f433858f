package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约信息
 * 
 */
public class AppointmentInfo implements Serializable {

	/**
	 * Fixing the version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	/** 餐馆ID */
	public long shopId;

	/** 预定联系方式,必填 */
	public String contact;

	/** 预定人手机号码,必填 */
	public String contactPhone;

	/** 说明,必填 */
	public String comment;

	/** 是否需要包房,必填 */
	public int isNeedRoom;

	/** 预定人数,必填 */
	public int peopleNumber;

	/**
	 * 预定时间,必填
	 * 
	 */
	public String bookedTime;

	/**
	 * 订单明细列表,必填 <br>
	 * dishId :菜式ID<br>
	 * quantity:点菜数量
	 */
	public ArrayList<DishCountInfo> detail;
}
