/*
 * Wraps one SimpleDateFormat behind synchronized methods so a single instance can be shared by
 * threads; formatting in another zone swaps the zone briefly, then restores it.
 */
package com.rennovio.framework.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date format that can format in any time zone without changing its own.
 */
public class ExtDateFormat {

	private final SimpleDateFormat format;

	public ExtDateFormat(int dateStyle, int timeStyle, Locale locale) {
		DateFormat f = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
		// Falls back to a fixed pattern when the factory returns another DateFormat subclass,
		// since applyPattern exists only on SimpleDateFormat.
		format = f instanceof SimpleDateFormat ? (SimpleDateFormat) f : new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
	}

	public synchronized void applyPattern(String pattern) {
		format.applyPattern(pattern);
	}

	public synchronized String format(Date date) {
		return format.format(date);
	}

	public synchronized String format(Date date, TimeZone zone) {
		TimeZone old = format.getTimeZone();
		format.setTimeZone(zone);
		try {
			return format.format(date);
		} finally {
			// Restoring in finally keeps the instance's own zone even when formatting throws.
			format.setTimeZone(old);
		}
	}
}
