/*
 * Turns a past Date into a relative label: the gap to now is divided by the largest unit, year
 * down to minute, that it strictly exceeds.
 */
package utils;

import java.util.Date;

/**
 * 把时间格式化为“x分钟前”这样的友好时间
 */
public class FriendlyTime {
	private final static long minute = 60 * 1000;// 1分钟
	private final static long hour = 60 * minute;// 1小时
	private final static long day = 24 * hour;// 1天
	/**
	 * Fixed at 31 days, so a year below counts as 372 days.
	 */
	private final static long month = 31 * day;// 月
	private final static long year = 12 * month;// 年

	public static String formatFriendly(Date date) {
		if (date == null) {
			return null;
		}
		long diff = new Date().getTime() - date.getTime();
		long r = 0;
		if (diff > year) {
			r = (diff / year);
			return r + "年前";
		}
		if (diff > month) {
			r = (diff / month);
			return r + "个月前";
		}
		if (diff > day) {
			r = (diff / day);
			return r + "天前";
		}
		if (diff > hour) {
			r = (diff / hour);
			return r + "个小时前";
		}
		if (diff > minute) {
			r = (diff / minute);
			return r + "分钟前";
		}
		// Reached for gaps of one minute or less, and for future dates, whose diff is negative.
		return "刚刚";
	}
}
