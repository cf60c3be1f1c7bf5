/*
 * Formats a timestamp as a short time when it falls on today's calendar date, and as date plus
 * time otherwise.
 */
package cn.garmevio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天等处显示的时间点。
 */
public class DateTime
{
	/**
	 * @param ms 毫秒时间戳
	 * @return 今天的时间只显示 "HH:mm"，其他日子显示 "yyyy-MM-dd HH:mm"（按本地时区）
	 */
	public String getTimePoint(long ms)
	{
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Comparing the formatted day strings tests the calendar day in the default zone, not a
		// 24-hour window.
		if(day.format(new Date(ms)).equals(day.format(new Date())))
		{
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(ms));
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
	}
}
