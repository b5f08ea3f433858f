/*
 * Holds a user's points account record with its amount fields, account identifiers, state flags
 * and update time. The constructor sets every string to empty and every number to 0, so an
 * unfilled object reads as zero balances instead of nulls.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 积分数据对象
 * 
 * 
 */
public class IntegralDO implements Serializable{

	public long userId;
	public float amount;
	public long id;
	public String accountNo;
	public String phone;
	public String loginPwd;
	public String payPwd;
	public int lockedamount;
	public int useramount;
	public long rebateamount;
	public long inamount;
	public String apiClientNo;
	public int state;
	public int isCompany;
	public long updatetime;

	public IntegralDO() {
		this.userId = 0;
		this.amount = 0;
		this.id = 0;
		this.accountNo = "";
		this.phone = "";
		this.loginPwd = "";
		this.payPwd = "";
		this.lockedamount = 0;
		this.useramount = 0;
		this.rebateamount = 0;
		this.inamount = 0;
		this.apiClientNo = "";
		this.state = 0;
		this.isCompany = 0;
		this.updatetime = 0;
	}
}
