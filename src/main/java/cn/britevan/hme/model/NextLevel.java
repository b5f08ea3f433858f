/*
 * Holds the current and next membership levels with their growth values, plus the next level's
 * name and colour; numbers start at 0 and strings start empty.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class NextLevel implements Serializable {

	/**
	 * 当前等级成长值
	 */
	public int currGrowValue;

	/**
	 * 当前等级
	 */
	public int currLevel;

	public int nxtLevel;

	public int nxtGrowValue;

	/**
	 * 下一等级名称
	 */
	public String nxtName;

	/**
	 * 下一等级颜色
	 */
	public String nxtColor;

	public NextLevel() {
		this.currGrowValue = 0;
		this.currLevel = 0;
		this.nxtLevel = 0;
		this.nxtGrowValue = 0;
		this.nxtName = "";
		this.nxtColor = "";
	}
}
