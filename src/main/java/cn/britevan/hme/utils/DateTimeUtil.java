/*
 * Turns times and dates into the strings and structures the booking and list screens show. It
 * builds quarter-hour slot lists from "HH:mm" bounds and a four-week calendar grid. The grid's
 * availability is trimmed by weekday maps that getWeekBookeds and getWeekBookeds1 build from
 * weekday names, and both getNearMonth overloads start from the no-argument getNearMonth. Parsing
 * and relative-time checks share two thread-local formatters, while the timestamp formatters make
 * a new SimpleDateFormat per call. The class also builds the padded badge-count strings used by
 * getAnswerNum and AddOne.
 */
package cn.britevan.hme.utils;

import android.annotation.SuppressLint;

import cn.britevan.hme.model.AppointTimeInfo;
import cn.britevan.hme.model.DateInfo;
import cn.britevan.hme.model.ReservationTimesItemDO;

import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

	/**
	 * SimpleDateFormat keeps mutable state while parsing, so each thread lazily gets its own
	 * instance instead of sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 根据开始时间与结束时间获取预约时段list
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static List<String> getBussnissList(String startTime, String endTime) {
		// Both arguments must look like "H:m"; a missing colon throws
		// ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
		String[] starts = startTime.split(":");
		String[] ends = endTime.split(":");

		int startH = Integer.parseInt(starts[0]);
		int startM = Integer.parseInt(starts[1]);

		int endH = Integer.parseInt(ends[0]);
		int endM = Integer.parseInt(ends[1]);

		List<String> temList = new ArrayList<String>();
		// Example: "09:10" to "10:20" gives 09:10, 09:15, 09:30, 09:45, 10:00, 10:15, 10:20. The
		// odd start is kept and then rounded up to the next quarter, and the odd end is appended
		// after the last full quarter.
		for (int i = startH; i <= endH; i++) {
			int start = 0;
			int end = 45;
			if (i == startH) {
				start = startM;
				if (start % 15 != 0) {
					temList.add(getTimeFormatString(startH) + ":"
							+ getTimeFormatString(start));
					int yu = start % 15;
					start = start + (15 - yu);
					if (start >= 60) {
						// For a start such as 09:50, rounding gives 60, so only "09:50" is added
						// and the rest of that hour, including any end handling when start and end
						// share the hour, is skipped.
						continue;
					}
				}
			}
			boolean isNeedAddEndM = false;
			if (i == endH) {
				end = endM;
				if (end % 15 != 0) {
					isNeedAddEndM = true;
				}
			}
			// When the end minute is not a quarter, the loop stops at the quarter below it and the
			// exact end is appended after.
			for (int k = start; k <= end; k += 15) {
				temList.add(getTimeFormatString(i) + ":"
						+ getTimeFormatString(k));
			}
			if (isNeedAddEndM) {
				temList.add(getTimeFormatString(i) + ":"
						+ getTimeFormatString(end));
			}
		}
		return temList;
	}

	/**
	 * 时间格式处理
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeFormatString(int time) {
		// Pads single digits to two places, so 5 becomes "05" and 12 stays "12".
		return time >= 10 ? time + "" : "0" + time;
	}

	/**
	 * 获取最近某个月并显示
	 * 
	 * @return
	 */
	public static ArrayList<ArrayList<DateInfo>> getNearMonth() {
		ArrayList<ArrayList<DateInfo>> temp = new ArrayList<ArrayList<DateInfo>>();
		Calendar c = Calendar.getInstance();  
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7. Subtracting one and mapping 0 to 7 gives
		// Monday=1 to Sunday=7, the numbering the weekday maps use.
		int week = c.get(Calendar.DAY_OF_WEEK)-1;
		if(week==0){
			week=7;
		}
		Date ndate = c.getTime();
		int bweek = week;
		ArrayList<DateInfo> temp0 = new ArrayList<DateInfo>();
		DateInfo di;
		for (int i = 1; i <= 7; i++) {
			di = new DateInfo();
			if (i < week) {
				// Offsets are int milliseconds. The largest, 6 days, is 518,400,000, well inside
				// the int range. Days before today in the current week are kept in the row but
				// marked unavailable.
				Date date = new Date(ndate.getTime() - (bweek - i) * 1000 * 60
						* 60 * 24);
				di.isAvisable = false;
				di.date = date;
				di.week = i;
			} else {
				Date date = new Date(ndate.getTime() + (i - week) * 1000 * 60
						* 60 * 24);
				di.isAvisable = true;
				di.date = date;
				di.week = i;
			}
			temp0.add(di);
		}
		temp.add(temp0);
		// The first row ends on Sunday, so the three following rows each run Monday to Sunday,
		// starting the day after it.
		Date dd = temp0.get(6).date;
		int n = 1;
		for (int i = 1; i <= 3; i++) {
			ArrayList<DateInfo> temps = new ArrayList<DateInfo>();
			for (int j = 1; j <= 7; j++) {

				di = new DateInfo();
				// n reaches 21, and 21 * 86,400,000 = 1,814,400,000 still fits in an int, so the
				// product cannot overflow.
				Date date = new Date(dd.getTime() + n * 1000 * 60 * 60 * 24);
				di.isAvisable = true;
				di.date = date;
				di.week = j;
				temps.add(di);
				n++;
			}
			temp.add(temps);
		}

		return temp;
	}

	
   /**
    * A weekday name maps to its index plus one, so Monday is 1, matching getNearMonth's week
    * field. A later entry for the same day replaces an earlier one, and unmatched names are
    * dropped.
    */
   public static HashMap<Integer, AppointTimeInfo> getWeekBookeds1(
			ArrayList<AppointTimeInfo> temps) {
		HashMap<Integer, AppointTimeInfo> mHashMap = new HashMap<Integer, AppointTimeInfo>();
		String[] weeks = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
		for (int i = 0; i < temps.size(); i++) {
			for (int j = 0; j < weeks.length; j++) {
				if (weeks[j].equals(temps.get(i).weekName)) {
					mHashMap.put(j + 1, temps.get(i));
					break;
				}
			}
		}
		// If the list is non-empty but no name matched, the first entry is used for all seven
		// days, so no day gets disabled.
		if(temps.size()>0&&mHashMap.size()==0){
		   for(int i=1;i<=7;i++){
			  mHashMap.put(i, temps.get(0));
		   }
		   return mHashMap;
		}else{
		  return mHashMap;
		}
		
	}
	/**
	 * A day that was available stays available only if the map has an entry for its weekday
	 * number. Days already unavailable are never re-enabled.
	 */
	public static ArrayList<ArrayList<DateInfo>> getNearMonth1(
			HashMap<Integer, AppointTimeInfo> temps) {
		ArrayList<ArrayList<DateInfo>> temp1 = new ArrayList<ArrayList<DateInfo>>();
		temp1 = getNearMonth();
		for (int i = 0; i < temp1.size(); i++) {
			for (int j = 0; j < temp1.get(i).size(); j++) {
				if (temp1.get(i).get(j).isAvisable
						&& temps.get(temp1.get(i).get(j).week) == null) {
					temp1.get(i).get(j).isAvisable = false;
				}
			}
		}
		return temp1;
	}

	/**
	 * 获取一星期周几已经被预约好了
	 * @param temps
	 * @return
	 */
	public static HashMap<Integer, ReservationTimesItemDO> getWeekBookeds(
			ArrayList<ReservationTimesItemDO> temps) {
		HashMap<Integer, ReservationTimesItemDO> mHashMap = new HashMap<Integer, ReservationTimesItemDO>();
		String[] weeks = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
		for (int i = 0; i < temps.size(); i++) {
			for (int j = 0; j < weeks.length; j++) {
				if (weeks[j].equals(temps.get(i).week)) {
					mHashMap.put(j + 1, temps.get(i));
					break;
				}
			}
		}
		if(temps.size()>0&&mHashMap.size()==0){
		   for(int i=1;i<=7;i++){
			  mHashMap.put(i, temps.get(0));
		   }
		   return mHashMap;
		}else{
		  return mHashMap;
		}
		
	}

	public static ArrayList<ArrayList<DateInfo>> getNearMonth(
			HashMap<Integer, ReservationTimesItemDO> temps) {
		ArrayList<ArrayList<DateInfo>> temp1 = new ArrayList<ArrayList<DateInfo>>();
		temp1 = getNearMonth();
		for (int i = 0; i < temp1.size(); i++) {
			for (int j = 0; j < temp1.get(i).size(); j++) {
				if (temp1.get(i).get(j).isAvisable
						&& temps.get(temp1.get(i).get(j).week) == null) {
					temp1.get(i).get(j).isAvisable = false;
				}
			}
		}
		return temp1;
	}

	/**
	 * 得到时间(yyyy-MM-dd HH:mm:ss格式)
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String getDataTime(String timestamp) {
		String date = "";
		if (timestamp == null) {
			return date;
		}
		// The argument is epoch milliseconds as text; a non-numeric value throws
		// NumberFormatException, while null returns an empty string.
		Date data = new Date(Long.parseLong(timestamp));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = format.format(data);
		return date;
	}

	/**
	 * 得到时间(yyyy-MM-dd格式)
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String getDataString(String timestamp) {
		String date = "";
		if (timestamp == null) {
			return date;
		}
		Date data = new Date(Long.parseLong(timestamp));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		date = format.format(data);
		return date;
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的字符串转为日期，解析失败返回null
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		Date date = null;
		try {
			// Any ParseException is swallowed, so callers get null for text that does not match
			// yyyy-MM-dd HH:mm:ss.
			date = dateFormater.get().parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的字符串转为毫秒时间戳字符串
	 * 
	 * @param datetime
	 * @return
	 */
	public static String toTimeStamp(String datetime) {
		long ts = 0;
		try {
			ts = dateFormater.get().parse(datetime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When parsing fails, ts stays 0 and the result is "0".
		return ts + "";
	}

	/**
	 * 以友好的方式显示时间
	 * 
	 * @param sdate
	 * @return
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return "uknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// 判断是否是同一天
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			// Within the same local date, the hours are truncated. Under one hour it shows
			// minutes, at least 1, so 20 seconds ago reads "1分钟前".
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
			return ftime;
		}
		// These day counts divide epoch milliseconds by 86,400,000, giving UTC day numbers rather
		// than the local date compared above. A difference of 0 can therefore still occur here. A
		// time later than now gives a negative count and falls through to an empty string.
		long lt = time.getTime() / 86400000;
		long ct = cal.getTimeInMillis() / 86400000;
		int days = (int) (ct - lt);
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2 && days <= 10) {
			ftime = days + "天前";
		} else if (days > 10) {
			ftime = dateFormater2.get().format(time);
		}
		return ftime;
	}

	/**
	 * 判断给定字符串时间是否为今日
	 * 
	 * @param sdate
	 * @return boolean
	 */
	public static boolean isToday(String sdate) {
		boolean b = false;
		Date time = toDate(sdate);
		Date today = new Date();
		// Text that cannot be parsed counts as not today.
		if (time != null) {
			String nowDate = dateFormater2.get().format(today);
			String timeDate = dateFormater2.get().format(time);
			if (nowDate.equals(timeDate)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 1~99显示 大于99 一些处理
	 * 
	 * @param num
	 * @return
	 */
	public static String getAnswerNum(String num) {
		
		  try {
			   // Null counts as 0 and non-numeric text returns "0". Values over 99 show "99+", 10
			   // to 99 get one trailing space, and 0 to 9 get a space on each side, so "7" becomes
			   // " 7 ".
			   int n=Integer.parseInt(num==null?"0":num);
			   return n>99?"99+":(n<10)?" "+n+" ":n+" ";
		  } catch (Exception e) {
			   return  "0";
		  }
	}

	/**
	 * number新的值
	 * @param number
	 * @return
	 */
	public static String AddOne(String number) {
	// Raises a badge count by one in the same padded format as getAnswerNum. Values of 99 or more
	// are returned trimmed. Anything containing '+' comes back unchanged. Null throws.
	if (number.isEmpty()) {
			// An empty count becomes "0" without the padding used for the other results.
			LogUtils.e("addone is null");
			number = "0";
		} else if (number.contains("+")) {
			LogUtils.e("addone is +");
		} else {
			// Trimming undoes the padding from getAnswerNum. For example, " 9 " is read as 9 and
			// returned as "10 ", and "99 " is returned as "99".
			int size = Integer.parseInt(number.trim());
			LogUtils.e("addone is size=" + size);
			if (size >= 99) {
				number = size + "";
			} else {
				if (++size >= 10) {
					number = size + " ";
				} else {
					number = " " + size + " ";
				}
			}
		}
		return number;
	}
	

	/**
	 * 获取是否为空字符串
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isEmpty(String input) {
		// Only space, tab, carriage return and line feed count as blank; other whitespace makes
		// the string non-empty.
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

}
