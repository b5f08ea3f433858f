/*
 * Pages of IntegralFlow objects, each of which is itself a paged list, so entries sit two levels
 * deep; dataList starts null.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

/**
 * 积分流水数据对象
 * 
 * 
 */
public class JifenFlowListDO implements Serializable{
	public int pageNum;
	public int numPerPage;
	public int totalPage;
	public int totalCount;
	public List<IntegralFlow> dataList;

	public JifenFlowListDO() {
		this.pageNum = 0;
		this.numPerPage = 0;
		this.totalPage = 0;
		this.totalCount = 0;
		this.dataList = null;
	}
}
