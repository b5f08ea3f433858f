/*
 * Holds one points-flow entry: the amount, the balances before and after it, its type codes,
 * creation time, memo and flow numbers. The constructor gives every string an empty value and
 * every number 0.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 积分流水数据对象
 * 
 * 
 */
public class IntegralFLowDO implements Serializable{
	public long id;
	public long integrationId;
	public long userId;
	public double beforamount;
	public double afteramount;
	public float amount;
	public int flowtype;
	public int type;
	public int secType;
	public long createtime;
	public String memo;
	public int state;
	public String busiflowno;
	public String payflowno;
	public String sign;
	public String apiClientNo;
	public int isSummary;
	public IntegralFLowDO() {
		this.id = 0;
		this.integrationId = 0;
		this.userId = 0;
		this.beforamount = 0;
		this.afteramount = 0;
		this.amount = 0;
		this.flowtype = 0;
		this.type = 0;
		this.secType = 0;
		this.createtime = 0;
		this.memo = "";
		this.state = 0;
		this.busiflowno = "";
		this.payflowno = "";
		this.sign = "";
		this.apiClientNo = "";
		this.isSummary = 0;
	}
}
