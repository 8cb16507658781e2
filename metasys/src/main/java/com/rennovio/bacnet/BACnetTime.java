package com.rennovio.bacnet;

import java.util.Calendar;

/**
 * A BACnet time of day: hour, minute, second and hundredths.
 */
public class BACnetTime {

	private final int hour;
	private final int minute;
	private final int second;
	private final int hundredths;

	public BACnetTime(int hour, int minute, int second, int hundredths) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.hundredths = hundredths;
	}

	/** @return the time of day of a calendar */
	public BACnetTime(Calendar c) {
		this(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) / 10);
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public int getHundredths() {
		return hundredths;
	}
}
