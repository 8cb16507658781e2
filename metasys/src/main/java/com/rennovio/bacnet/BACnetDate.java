package com.rennovio.bacnet;

import java.util.Calendar;

/**
 * A BACnet date: year, month (1-12) and day of the month.
 */
public class BACnetDate {

	private final int year;
	private final int month;
	private final int day;

	public BACnetDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** @return the date of a calendar */
	public BACnetDate(Calendar c) {
		this(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
