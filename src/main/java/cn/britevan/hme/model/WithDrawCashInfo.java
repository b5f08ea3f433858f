/*
 * A withdrawal amount with its fee rate and fee, all strings behind getters and setters;
 * getIntPoundageRate derives a whole percent from the rate.
 */
package cn.britevan.hme.model;

import cn.britevan.hme.utils.MoneyUtils;

import java.io.Serializable;

public class WithDrawCashInfo implements Serializable{
    private String amount;
    private String poundageRate;
    private String poundage;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPoundageRate() {
        return poundageRate;
    }

    /**
     * Multiplies the rate by 100 through MoneyUtils and truncates, so "0.05" gives 5 and "0.055"
     * also gives 5 because the fraction is cut off. Set the rate first with setPoundageRate.
     */
    public int getIntPoundageRate() {
        String s =MoneyUtils.mul(poundageRate,"100");
        return (int)Float.parseFloat(s);
    }

    public void setPoundageRate(String poundageRate) {
        this.poundageRate = poundageRate;
    }

    public String getPoundage() {
        return poundage;
    }

    public void setPoundage(String poundage) {
        this.poundage = poundage;
    }
}
