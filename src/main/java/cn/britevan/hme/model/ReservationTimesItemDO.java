/*
 * One reservation window: a week value and start and end hour and minute, all strings.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

public class ReservationTimesItemDO implements Serializable {
    public String week = "";
    public String beginHoure = "";
    public String beginMinute = "";
    public String endHoure = "";
    public String endMinute = "";
}
