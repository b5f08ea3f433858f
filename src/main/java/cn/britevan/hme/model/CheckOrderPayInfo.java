/*
 * Bundles an order's number, shop and table IDs with two HttpCallback slots, the fetched
 * OrderPayInfo, and request flags and times; the constructor zeroes all of these except
 * isCallService, which starts true.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.interfaces.HttpCallback;

import java.io.Serializable;

public class CheckOrderPayInfo implements Serializable{
			
	private static final long serialVersionUID = 1L;

	public HttpCallback callHttpCallback;
	
	public HttpCallback getHttpCallback;
	
	public OrderPayInfo orderPayInfo;//查询的数据
	
	public String orderNo;
	
	public long shopId;
	
	public long tableId;
	
	public boolean isRequestering;
	
	public long requesterTime;//请求开始时间
	
	public long lastRequesterTime;//最后一次请求的时间
	
	public boolean isCallService;//是否调用服务
	
	public CheckOrderPayInfo(){
		callHttpCallback = null;
		getHttpCallback = null;
		orderNo = "";
		shopId = 0;
		tableId = 0;
		isRequestering = false;
		requesterTime = 0;
		lastRequesterTime = 0;
		isCallService = true;
	}
}
