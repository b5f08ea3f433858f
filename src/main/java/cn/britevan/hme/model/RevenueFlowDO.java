/*
 * One entry of a user's income flow: amounts before, after and of the change, flow type and
 * subtypes, state, creation time as a long, business and payment serial numbers, a sign value and
 * a summary flag.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class RevenueFlowDO implements Serializable {
    public long userId = 0l;
    public String memo = "";
    public long id = 0l;
    public long integrationId = 0l;
    public float beforamount = 0f;
    public float afteramount = 0f;
    public float amount = 0f;
    public int flowtype = 0;
    public int type = 0;
    public int secType = 0;
    public long createtime = 0l;
    public int state = 0;
    public String busiflowno = "";
    public String payflowno = "";
    public String sign = "";
    public String apiClientNo = "";
    public int isSummary = 0;
}
