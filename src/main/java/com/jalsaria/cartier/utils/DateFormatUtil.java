package com.jalsaria.cartier.utils;

import android.text.Html;
import android.text.Spanned;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Date texts. formart takes a SimpleDateFormat pattern or one of the named formats: "LL" date,
 * "LLL" date and time, "LLLL" date and time in Chinese, "LLLLL" with seconds, "Ls" short.
 */
public class DateFormatUtil {

	public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = format("yyyy-MM-dd HH:mm");
	public static final ThreadLocal<SimpleDateFormat> FUll_DATE_FORMAT = format("yyyy-MM-dd");

	private static final HashMap<String, String> NAMED_FORMATS = new HashMap<String, String>();

	static {
		NAMED_FORMATS.put("LL", "yyyy-MM-dd");
		NAMED_FORMATS.put("LLL", "yyyy-MM-dd HH:mm");
		NAMED_FORMATS.put("LLLL", "yyyy年MM月dd日 HH:mm");
		NAMED_FORMATS.put("LLLLL", "yyyy-MM-dd HH:mm:ss");
		NAMED_FORMATS.put("Ls", "MM-dd HH:mm");
	}

	private static ThreadLocal<SimpleDateFormat> format(final String pattern) {
		return new ThreadLocal<SimpleDateFormat>() {
			@Override
			protected SimpleDateFormat initialValue() {
				return new SimpleDateFormat(pattern, Locale.CHINA);
			}
		};
	}

	/**
	 * "" for a null date.
	 */
	public static String formart(Date date, String format) {
		if (date == null) {
			return "";
		}
		String pattern = NAMED_FORMATS.containsKey(format) ? NAMED_FORMATS.get(format) : format;
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * "刚刚", "n分钟前", "n小时前", "n天前", or the date after 30 days.
	 */
	public static String timeago(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return FUll_DATE_FORMAT.get().format(date);
	}

	/**
	 * The time left until days days after start, as "剩余d天h小时m分"; null once it is over.
	 */
	public static Spanned computeCountDown(Date start, int days) {
		long left = start.getTime() + days * 24L * 3600000L - System.currentTimeMillis();
		if (left <= 0) {
			return null;
		}
		long minutes = left / 60000;
		return Html.fromHtml("剩余" + minutes / (24 * 60) + "天" + minutes / 60 % 24 + "小时" + minutes % 60 + "分");
	}
}
