/*
 * Groups an order header with its list of ordered dish details; both fields start null.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已点菜品
 * 
 */
public class HoldInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 订单信息 */
	public HoldHeaderInfo orderInfo;

	/** 明细列表 */
	public ArrayList<HoldDishInfo> detail;
}
