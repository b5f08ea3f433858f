/*
 * A user's income summary: weekly and total income as floats.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class RevenueDO implements Serializable {
    public long userId = 0l;
    public float weekIncome = 0f;
    public float totalIncome = 0f;
}
