/*
 * One page of favourited dishes with paging counters; the counters start at 0 and dataList is null
 * until it is set.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

/**
 * 列表实体数据对象
 * 
 * 
 */
public class FavDish implements Serializable{
	public int pageNum;
	public int numPerPage;
	public int totalPage;
	public int totalCount;
	public List<FavDishDO> dataList;
	
	public FavDish(){
		this.pageNum = 0;
		this.numPerPage = 0;
		this.totalPage = 0;
		this.totalCount = 0;
		this.dataList = null;
	}
}
