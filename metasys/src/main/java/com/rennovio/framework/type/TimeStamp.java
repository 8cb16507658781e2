package com.rennovio.framework.type;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time shown in a time zone, compared by time.
 */
public class TimeStamp implements Comparable<TimeStamp> {

	private final Date date;
	private final TimeZone timeZone;
	private final DateFormat format;

	public TimeStamp(Date date, TimeZone timeZone) {
		this(date, timeZone, null);
	}

	/**
	 * @param pattern the SimpleDateFormat pattern to show it with; null or "" for the default
	 *        short date and medium time
	 */
	public TimeStamp(Date date, TimeZone timeZone, String pattern) {
		this.date = date;
		this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
		this.format = pattern == null || pattern.isEmpty() ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
				: new java.text.SimpleDateFormat(pattern);
		this.format.setTimeZone(this.timeZone);
	}

	public Date getDate() {
		return date;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public int compareTo(TimeStamp o) {
		if (date == null || o.date == null) {
			return date == o.date ? 0 : date == null ? -1 : 1;
		}
		return date.compareTo(o.date);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeStamp && compareTo((TimeStamp) o) == 0;
	}

	@Override
	public int hashCode() {
		return date == null ? 0 : date.hashCode();
	}

	@Override
	public String toString() {
		return date == null ? "" : format.format(date);
	}
}
