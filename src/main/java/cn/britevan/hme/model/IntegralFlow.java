/*
 * One page of points-flow entries with paging counters; the counters start at 0 and dataList is
 * null until it is set.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

/**
 * 积分流水数据对象
 * 
 * 
 */
public class IntegralFlow implements Serializable{

	public int pageNum;
	public int numPerPage;
	public int totalPage;
	public int totalCount;
	public List<IntegralFLowDO> dataList;

	public IntegralFlow() {
		this.pageNum = 0;
		this.numPerPage = 0;
		this.totalPage = 0;
		this.totalCount = 0;
		this.dataList = null;
	}
}
