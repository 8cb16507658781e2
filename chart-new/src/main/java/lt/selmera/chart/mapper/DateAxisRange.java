/*
 * Holds a start and end Date together with their distance in milliseconds, which is cached so
 * callers can divide by it when mapping dates to axis positions. Every constructor and updater
 * goes through the two-date setRange, which checks the order before storing anything.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.Date;

public final class DateAxisRange implements Range<Date>, Serializable {

  private static final long serialVersionUID = -6408595116326911614L;

  private Date min;
  private Date max;
  private long range;

  public DateAxisRange(Date min, Date max) {
	    setRange(min, max);
	  }

  public DateAxisRange(Range<Date> rng) {
	    setRange(rng);
	  }  
  public void setRange(Range<Date> rng) {
      setRange(rng.getMinimum(),rng.getMaximum());
  }

  /**
   * Stores the given Date objects themselves, so changing them afterwards leaves the cached span
   * stale; the checks make the span strictly positive.
   */
  public void setRange(Date min, Date max) {
    // This compares the times, so distinct Date objects with equal times are rejected as well.
    if (min.getTime() == max.getTime())
      throw new IllegalArgumentException("Min and max must be different");
    if (min.getTime() > max.getTime())
      throw new IllegalArgumentException("Min must be before the max ");
    this.min = min;
    this.max = max;
    range = this.max.getTime() - this.min.getTime();
  }

  /**
   * Update range with new value if its out of range.
   * 
   * @param value
   *          date to include in the range
   */
  public void updateRange(Date value) {
    // Widens to include the value, for example [10, 20] with 25 becomes [10, 25].
    setRange(new Date(Math.min(min.getTime(), value.getTime())), new Date(Math
        .max(max.getTime(), value.getTime())));
  }

  public final long getRange() {
    return range;
  }

  @Override
  public final Date getMinimum() {
    return min;
  }

  @Override
  public final Date getMaximum() {
    return max;
  }

  public final long getLongMinimum() {
    return min.getTime();
  }

  public final long getLongMaximum() {
    return max.getTime();
  }

  /**
   * Both ends are excluded, so min and max themselves are out of range.
   */
  public final boolean inRange(Date value) {
    return value.after(min) && value.before(max);
  }

  @Override
  public String toString() {
    return "DateAxisRange[" + getMinimum() + ", " + getMaximum() + ']';
  }
}
