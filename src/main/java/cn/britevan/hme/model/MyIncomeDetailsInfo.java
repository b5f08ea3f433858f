/*
 * Holds one income-flow entry with the same fields as IntegralFLowDO, but id, the amounts and
 * createtime are Strings; with no constructor, these start null.
 */
package cn.britevan.hme.model;

public class MyIncomeDetailsInfo {
		
	public String id;
	public long integrationId;
	public long userId;
	public String beforamount;
	public String afteramount;
	public String amount;
	public int flowtype;
	public int type;
	public int secType;
	public String createtime;
	public String memo;
	public int state;
	public String busiflowno;
	public String payflowno;
	public String sign;
	public String apiClientNo;
	public int isSummary;
}
