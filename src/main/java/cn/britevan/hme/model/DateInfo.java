/*
 * Wraps one day of the booking calendar, with getDay and getDateString both reading date in the
 * fixed GMT+8 zone. The day number and the text then match the day that was built, whatever zone
 * the device uses.
 */
package cn.britevan.hme.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One day of the booking calendar: its date, its weekday (Monday 1 to Sunday 7) and whether it
 * can be booked. Days are read in GMT+8, as DateTimeUtil builds them.
 */
public class DateInfo {

	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8:00");

	public boolean isAvisable;
	public Date date;
	public int week;

	/** Day of the month. */
	public int getDay() {
		// With the device's zone instead, 2016-03-01 00:30 in GMT+8 would read as day 29 on a
		// device set to UTC.
		Calendar c = Calendar.getInstance(ZONE);
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** "yyyy-MM-dd". */
	public String getDateString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(ZONE);
		return format.format(date);
	}
}
