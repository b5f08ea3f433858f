/*
 * Holds a must-order rule together with its dishes.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

public class MustDishInfo implements Serializable {

	/** 标示码 */
	public String code;

	/** 计算方案,1为按人数计算 */
	public int perType;

	/** 计算参数，当perType为1的时候为每人数量，否则为总数 */
	public String perNum;

	/** 菜品的详情 */
	public List<DishesSelectedDO> dishDt;

	/**
	 * perType 1 multiplies perNum by mPerNum, so "2" with 3 gives 6; otherwise perNum is returned
	 * as it is.
	 */
	public int getPerNum(int mPerNum) {
	
		if (perType == 1) {
			return Integer.parseInt(perNum) * mPerNum;
		}
		return Integer.parseInt(perNum);
	}

}
