/*
 * Holds a minimum and a maximum Date with their span in milliseconds, which DateAxisMapper uses
 * for its full and visible ranges.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.Date;

public final class DateAxisRange implements DateRange, Serializable {
	private Date minimum;
	private Date maximum;
	private long span;

	public DateAxisRange(Date minimum, Date maximum) {
		setRange(minimum, maximum);
	}

	public DateAxisRange(DateRange range) {
		setRange(range);
	}

	public void setRange(DateRange range) {
		setRange(range.getMinimum(), range.getMaximum());
	}

	/**
	 * Stores the given Date objects and recomputes the span. A maximum before the minimum gives a
	 * negative span, and a null argument throws NullPointerException.
	 */
	public void setRange(Date minimum, Date maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		span = maximum.getTime() - minimum.getTime();
	}

	/**
	 * Widens the range to include value: 100..200 with 250 becomes 100..250, and a value inside
	 * leaves the bounds unchanged.
	 */
	public void updateRange(Date value) {
		setRange(new Date(Math.min(minimum.getTime(), value.getTime())),
				new Date(Math.max(maximum.getTime(), value.getTime())));
	}

	public final long getRange() {
		return span;
	}

	public final Date getMinimum() {
		return minimum;
	}

	public final Date getMaximum() {
		return maximum;
	}

	public final long getLongMinimum() {
		return minimum.getTime();
	}

	public final long getLongMaximum() {
		return maximum.getTime();
	}

	/**
	 * Both ends are exclusive, so the minimum and the maximum themselves return false.
	 */
	public final boolean inRange(Date date) {
		return date.after(minimum) && date.before(maximum);
	}

	public String toString() {
		return new StringBuffer().append("DateAxisRange[").append(getMinimum())
				.append(", ").append(getMaximum()).append("]").toString();
	}
}
