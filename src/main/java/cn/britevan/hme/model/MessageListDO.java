/*
 * One page of messages with paging counters; the counters start at 0 and dataList is null until it
 * is set.
 */
package cn.britevan.hme.model;

import java.io.Serializable;
import java.util.List;

/**
 * 消息资料列表
 * 
 * 
 */
public class MessageListDO implements Serializable{

	public int pageNum;
	public int numPerPage;
	public int totalPage;
	public int totalCount;
	public List<MessageDO> dataList;

	public MessageListDO() {
		this.pageNum = 0;
		this.numPerPage = 0;
		this.totalPage = 0;
		this.totalCount = 0;
		this.dataList = null;
	}
}
