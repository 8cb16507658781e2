package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps Date values to positions in [0..1] of the visible range and builds the axis scales. Scale
 * units are Calendar field constants, whose numbering runs coarse to fine: YEAR 1, MONTH 2,
 * WEEK_OF_MONTH 4, DAY_OF_MONTH 5, HOUR 10, HOUR_OF_DAY 11, MINUTE 12, SECOND 13, MILLISECOND 14.
 */
public class DateAxisMapper extends AnalogAxisMapper<DateAxisRange> {

  private static final long serialVersionUID = 1921478998828095710L;
  private final AxisMapperRangeListener viewRangeListener = new ViewRangeListener();

  private AxisMapperRange viewRange;

  /**
   * If true, then sub scale is omitted, it can be in step of ms for example and
   * only this step will be displayed.
   */
  private boolean stepScale = false;
  private int stepScaleField;
  private int stepScaleIncrement;
  private int defaultFirstScale = Calendar.YEAR;
  private int defaultLastScale = Calendar.DAY_OF_MONTH;
  /**
   * Calendar is used to automatically calculate start of the year, month,
   * minute, second and so on
   */
  private Calendar calendar;
  private Hashtable<Integer, DateFormat> dateFormatHash = new Hashtable<>();
  private Hashtable<Integer, DateFormat> defaultLabelFormat = new Hashtable<>();
  private AxisScale scale;
  private DateAxisRange range;
  private DateAxisRange visibleRange;
  private DateFormat dateFormat;

  public DateAxisMapper() {
	// from now until one day later
	this(new Date(), new Date(86400000L + System.currentTimeMillis()), new SimpleAxisMapperRange());
  }
  public DateAxisMapper(Date beginDate, Date endDate) {
	this(beginDate, endDate, new SimpleAxisMapperRange());
  }
  /**
   * Create new date axis mapper with specified dates.
   * 
   * @param beginDate
   *          date in past time.
   * @param endDate
   *          date in future related to begin date
   */
  public DateAxisMapper(Date beginDate, Date endDate, AxisMapperRange range) {
    // The default formats must exist before any scale is built. range and visibleRange must be set
    // before adjustViewRange, which reads both.
    initDefaultFormats();
    viewRange = range;
    viewRange.addListener(viewRangeListener);
    calendar = Calendar.getInstance();
    dateFormat = DateFormat.getInstance();
    this.range = new DateAxisRange(beginDate, endDate);
    this.visibleRange = new DateAxisRange(beginDate, endDate);
    adjustViewRange();
  }

  /**
   * Keys are the unit times 100 times the increment. For example, 1200 is MINUTE with step 1,
   * 12000 is MINUTE with step 10, and 140000 is MILLISECOND with step 100.
   */
  private void initDefaultFormats() {
    defaultLabelFormat.put(100, new SimpleDateFormat("yyyy"));
    defaultLabelFormat.put(200, new SimpleDateFormat("MMM"));
    defaultLabelFormat.put(500, new SimpleDateFormat("dd"));
    defaultLabelFormat.put(400, new SimpleDateFormat("W"));
    defaultLabelFormat.put(1000, new SimpleDateFormat("H':00'"));
    defaultLabelFormat.put(1100, new SimpleDateFormat("H':00'"));
    defaultLabelFormat.put(12000, new SimpleDateFormat("HH:mm"));
    defaultLabelFormat.put(13000, new SimpleDateFormat("ss"));
    defaultLabelFormat.put(1200, new SimpleDateFormat("HH:mm"));
    defaultLabelFormat.put(1300, new SimpleDateFormat("ss"));
    defaultLabelFormat.put(1400, new SimpleDateFormat("SSS"));
    defaultLabelFormat.put(14000, new SimpleDateFormat("SS"));
    defaultLabelFormat.put(140000, new SimpleDateFormat("S"));
  }

  /**
   * The drill-down chain is YEAR, MONTH, then WEEK_OF_MONTH or DAY_OF_MONTH, then HOUR_OF_DAY,
   * MINUTE by 10, SECOND by 10, MILLISECOND by 100, and MILLISECOND by 10. WEEK_OF_MONTH is used
   * after MONTH only when it is the finest unit.
   */
  private DateScale getSubscale(int scaleField) {
    switch (scaleField) {
    case Calendar.YEAR:
      return new DefaultDateScale(Calendar.MONTH);
    case Calendar.MONTH:
      if (defaultLastScale == Calendar.WEEK_OF_MONTH)
        return new DefaultDateScale(Calendar.WEEK_OF_MONTH);
      else
        return new DefaultDateScale(Calendar.DAY_OF_MONTH);
    case Calendar.WEEK_OF_MONTH:
      return new DefaultDateScale(Calendar.DAY_OF_MONTH);
    case Calendar.DAY_OF_MONTH:
      return new DefaultDateScale(Calendar.HOUR_OF_DAY);
    case Calendar.HOUR:
      return new DefaultDateScale(Calendar.MINUTE, 10);
    case Calendar.HOUR_OF_DAY:
      return new DefaultDateScale(Calendar.MINUTE, 10);
    case Calendar.MINUTE:
      return new DefaultDateScale(Calendar.SECOND, 10);
    case Calendar.SECOND:
      return new DefaultDateScale(Calendar.MILLISECOND, 100);
    case Calendar.MILLISECOND:
      return new DefaultDateScale(Calendar.MILLISECOND, 10);
    default:
      throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  private void validateScale(int scale) {
    switch (scale) {
    case Calendar.YEAR:
    case Calendar.MONTH:
    case Calendar.WEEK_OF_MONTH:
    case Calendar.DAY_OF_MONTH:
    case Calendar.HOUR:
    case Calendar.HOUR_OF_DAY:
    case Calendar.MINUTE:
    case Calendar.SECOND:
    case Calendar.MILLISECOND:
      break;
    default:
      throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  /**
   * Set time zone to use in every formatter. Also used in scaler, when start
   * and end dates are calculated.
   * 
   * @param timeZone
   */
  public void setTimeZone(TimeZone timeZone) {
    // Only the custom formats and the key format are updated here. Default formats get the
    // calendar's zone when a scale applies them.
    calendar.setTimeZone(timeZone);
    if (dateFormat != null)
      dateFormat.setTimeZone(timeZone);
    for (DateFormat format : dateFormatHash.values()) {
      format.setTimeZone(timeZone);
    }
  }

  /**
   * Set calendar used for date formatting
   * 
   * @param calendar
   */
  public void setCalendar(Calendar calendar) {
    // The time zones of the formats already held are not changed.
    this.calendar = calendar;
  }

  /**
   * Set date format for unit. <code>
   * <table>
   * <tr>
   * <td>year</td>
   * <td>year (2008)</td>
   * </tr>
   * <tr>
   * <td>month</td>
   * <td>month (JAN)</td>
   * </tr>
   * <tr>
   * <td>week</td>
   * <td>week of month (2)</td>
   * </tr>
   * <tr>
   * <td>day</td>
   * <td>Day of month (01, 02...)</td>
   * </tr>
   * <tr>
   * <td>hour</td>
   * <td>Hour in 24 value (H':00')</td>
   * </tr>
   * <tr>
   * <td>minute</td>
   * <td>Minute in hour (05:25)</td>
   * </tr>
   * <tr>
   * <td>second</td>
   * <td>Second in minute (40)</td>
   * </tr>
   * <tr>
   * <td>millis</td>
   * <td>Millisecond (100)</td>
   * </tr>
   * </table>
   * </code>
   * 
   * @param format
   *          date format for unit
   * @param unit
   */
  public void setDateFormat(DateFormat format, int unit) {
    validateScale(unit);
    if (format != null) {
      dateFormatHash.put(unit, format);
      format.setTimeZone(calendar.getTimeZone());
      // The most recent non-null format also becomes the one used by formatKey. Removing a unit's
      // format does not change it.
      dateFormat = format;
    } else {
      dateFormatHash.remove(unit);
    }
  }

  /**
   * get calendar available for formatting dates and adjust length of axis parts
   * (hours, minutes)
   */
  public Calendar getCalendar() {
    return calendar;
  }

  /**
   * Get date format associated with the specified type.
   * 
   * @param unit
   */
  public DateFormat getDateFormat(int unit) {
    validateScale(unit);
    if (dateFormatHash.get(unit) != null)
      return dateFormatHash.get(unit);
    else {
      // Without a custom format this falls back to the step-1 default, for example 1200 for
      // MINUTE.
      return defaultLabelFormat.get(unit * 100);
    }
  }

  public AxisMapperRange getViewRange() {
    return viewRange;
  }

  @Override
  public DateAxisRange getVisibleRange() {
    return visibleRange;
  }

  @Override
  public DateAxisRange getRange() {
    return range;
  }

  /**
   * Set the start and the end date of the scale
   * 
   * @param startDate
   *          early date
   * @param endDate
   *          later date
   */
  public void setDateRange(Date startDate, Date endDate) {
    if (endDate.getTime() <= startDate.getTime())
      throw new IllegalArgumentException("The start date must be earlier than end date.");
    // The full range must be set first, so that setVisibleRange computes its fractions against it.
    // With these bounds the view becomes 0..1.
    range.setRange(startDate, endDate);
    setVisibleRange(startDate, endDate);
    fireMappingChanged();
  }

  /**
   * viewRange holds fractions of the full range. For example, a 10-day range with view 0.2..0.5
   * gives a visible range that starts 2 days in and lasts 3 days. An empty or reversed result
   * keeps the previous visible range.
   */
  private void adjustViewRange() {
    double in1 = viewRange.getMinimum().doubleValue();
    double In2 = viewRange.getMaximum().doubleValue();
    double len = In2 - in1;
    long st = (long) (range.getLongMinimum() + (in1 * range.getRange()));
    long end = st + (long) (len * range.getRange());
    if (st < end)
      visibleRange.setRange(new Date(st), new Date(end));
    // Dropping the cached scale makes getScale rebuild the marks for the new visible range.
    scale = null;
  }

  /**
   * Sets the visible part of the full date range.
   * 
   * @param min
   *          start date of view
   * @param max
   *          end date of view
   */
  public void setVisibleRange(Date min, Date max) {
    visibleRange.setRange(min, max);
    long rg = this.range.getRange();
    // This is the inverse of adjustViewRange: dates become fractions of the full range.
    double first=((double)(min.getTime()-this.range.getLongMinimum()))/rg;
    double last=((double)(max.getTime()-this.range.getLongMinimum()))/rg;
    viewRange.setRange(first,last);
    scale = null;
  }

  /**
   * Set the finest scale available for user to zoom in.
   * 
   * @param finestScale
   *          one of the Calendar field constants YEAR, MONTH, WEEK_OF_MONTH,
   *          DAY_OF_MONTH, HOUR, HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND.
   */
  public void setFinestScaleUnits(int finestScale) {
    validateScale(finestScale);
    this.defaultLastScale = finestScale;
    scale = null;
  }

  /**
   * Set the biggest time unit to display when start up.
   * 
   * @param biggestInterval
   *          one of the Calendar field constants
   */
  public void setStartingScaleUnits(int biggestInterval) {
    validateScale(biggestInterval);
    this.defaultFirstScale = biggestInterval;
    this.scale = null;
  }

  /**
   * Set step scale field and increment. Only single scale with specified field
   * and increment will be displayed. No more subscales. A negative increment
   * is replaced by 0.
   * 
   * @param field
   * @param increment
   */
  public void setStepScale(int field, int increment) {
    // A negative increment becomes 0, which the DateScale constructor then rejects when getScale
    // builds the StepScale.
    if (increment < 0)
      increment = 0;
    validateScale(field);
    stepScale = true;
    stepScaleIncrement = increment;
    stepScaleField = field;
  }

  public int getFinestScaleUnits() {
    return defaultLastScale;
  }

  public int getStartingScaleUnits() {
    return defaultFirstScale;
  }

  @Override
  public double map(Object value) {
    if (!(value instanceof Date))
      throw new IllegalArgumentException("The key must be Date object");
    // The visible minimum maps to 0 and the maximum to 1. Dates outside the visible range give
    // values below 0 or above 1.
    return  (double)(((Date) value).getTime() - visibleRange.getLongMinimum())
    / visibleRange.getRange();
  }

  @Override
  public Object mapBack(double position) {
    if(Double.isNaN(position)||Double.isInfinite(position))throw new IllegalArgumentException("Position on the coordinate axis should be from range [0..1].");
    long time = (long) (position * visibleRange.getRange())
        + visibleRange.getLongMinimum();
    return new Date(time);
  }

  public AxisScale getScale() {
    // Because Calendar constants grow toward finer units, the finest unit must not be numerically
    // smaller than the starting unit.
    if (defaultLastScale < defaultFirstScale)
      throw new IllegalArgumentException(
          "Fine and start scales are chosen incorrectly.");
    // A step scale takes precedence. It is rebuilt on each call and is not cached.
    if (stepScale)
      return new StepScale();
    if (scale == null)
      scale = new DefaultDateScale(defaultFirstScale);
    return scale;
  }

  @Override
  public String formatKey(Object value) {
    return dateFormat.format((Date) value);
  }

  private class ViewRangeListener implements AxisMapperRangeListener,
      Serializable {

    private static final long serialVersionUID = -1597770529414945137L;

    @Override
    public void rangeAdjusting(AxisMapperRange rang) {
      // While the range is adjusting, listeners are told of a change, but visibleRange is only
      // recomputed in rangeChanged.
      DateAxisMapper.this.fireMappingChanged();
    }

    @Override
    public void rangeShifted(AxisMapperRange range) {
      rangeChanged(range);
    }

    @Override
    public void rangeChanged(AxisMapperRange range) {
      adjustViewRange();
      // Listeners are notified after the adjustment ends. The visible range is updated on every
      // change.
      if (!range.isAdjusting())
        DateAxisMapper.this.fireMappingChanged();
    }

  }

  /**
   * This class is used to create scale dates with the same gap distance between
   * them.
   * 
   * @see Calendar
   * @see DateFormat
   * 
   */
  public abstract class DateScale extends AnalogAxisScale implements Cloneable {
    private static final long serialVersionUID = -2476519921826263564L;
    protected DateFormat labelFormat;
    protected Locale locale = Locale.getDefault();
    protected final Date[] markDates;
    private final Date lowerDate;
    private final Date upperDate;
    /**
     * true when the label format was set through setLabelFormat
     */
    protected boolean hasDateFormat = false;
    protected AxisScale subScale;
    private double tempMarkTickArray[];

    /**
     * set locale used for formatting
     */
    public void setLocale(Locale loc) {
      if (loc == null)
        throw new IllegalArgumentException("The locale can't be null");
      this.locale = loc;
    }

    public Locale getLocale() {
      return this.locale;
    }

    /**
     * sets date format for scale
     * 
     * @param format
     */
    protected void setLabelFormat(DateFormat format) {
      if (format != null) {
        labelFormat = format;
        labelFormat.setTimeZone(calendar.getTimeZone());
        hasDateFormat = true;
      } else {
        labelFormat = null;
        hasDateFormat = false;
      }
    }

    protected void setDefaultLabelFormat(DateFormat format) {
      labelFormat = format;
      labelFormat.setTimeZone(calendar.getTimeZone());
    }

    /**
     * @param scaleUnit
     *          one of the Calendar field constants
     */
    protected DateScale(int scaleUnit, int increment) {
      // The increment may be 1 or any non-zero multiple of 10. For example, 20 passes and 5 is
      // rejected.
      if (increment == 0 || (increment % 10 != 0 && increment != 1))
        throw new IllegalArgumentException(
            "Wrong increment number. 1, 10, 100 is allowed");
      // truncate the visible minimum to the scale unit
      calendar.setTime(visibleRange.getMinimum());
      Calendar tempCalendar = Calendar.getInstance();
      tempCalendar.clear();
      tempCalendar.set(Calendar.MILLISECOND, 0);
      tempCalendar.set(Calendar.SECOND, 0);
      tempCalendar.set(Calendar.MINUTE, 0);
      tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
      tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
      tempCalendar.set(Calendar.MONTH, 0);
      tempCalendar.set(Calendar.YEAR, 2000);
      tempCalendar.setTimeZone(calendar.getTimeZone());
      // The cases fall through on purpose. Each unit copies its own field and every coarser one,
      // so the start is truncated to that unit. Calendar.DATE is the same constant as
      // DAY_OF_MONTH.
      switch (scaleUnit) {
      case Calendar.MILLISECOND:
        tempCalendar.set(Calendar.MILLISECOND,
            calendar.get(Calendar.MILLISECOND));
      case Calendar.SECOND:
        tempCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
      case Calendar.MINUTE:
        tempCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
      case Calendar.HOUR:
      case Calendar.HOUR_OF_DAY:
        tempCalendar.set(Calendar.HOUR_OF_DAY,
            calendar.get(Calendar.HOUR_OF_DAY));
      case Calendar.WEEK_OF_MONTH:
      case Calendar.DATE:
        tempCalendar.set(Calendar.DAY_OF_MONTH,
            calendar.get(Calendar.DAY_OF_MONTH));
      case Calendar.MONTH:
        tempCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
      case Calendar.YEAR:
        tempCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
      }
      // This applies to HOUR and all finer units.
      if (scaleUnit >= Calendar.HOUR) { // Checking correctness with daylight
        // saving time. If the daylight state of the starting date
        // differs from the visible minimum then
        // subtract the DST savings
        if (tempCalendar.getTimeZone().inDaylightTime(
            visibleRange.getMinimum()) != tempCalendar.getTimeZone()
            .inDaylightTime(tempCalendar.getTime()))
          tempCalendar.setTimeInMillis(tempCalendar.getTimeInMillis()
              - tempCalendar.getTimeZone().getDSTSavings());
      }
      if (scaleUnit == Calendar.WEEK_OF_MONTH) {
        // move back to the first day of the previous week
        int day = tempCalendar.get(Calendar.DAY_OF_WEEK);
        // This steps back 7 days plus the offset from the first day of the week.
        addTime(tempCalendar, Calendar.DATE, -7
            - (day - tempCalendar.getFirstDayOfWeek()));
      }

      // This aligns the start to a multiple of the increment. For example, minute 37 with
      // increment 10 moves back 7 to minute 30.
      addTime(tempCalendar, scaleUnit, -tempCalendar.get(scaleUnit)
          % increment);

      ArrayList<Date> dates = new ArrayList<>();

      // Candidates before the visible minimum are skipped. The first candidate after the maximum
      // ends the loop.
      while (true) {
        Date d = tempCalendar.getTime();
        addTime(tempCalendar, scaleUnit, increment);
        if (d.before(visibleRange.getMinimum())) {
          continue;
        }
        if (d.after(visibleRange.getMaximum())) {
          markDates = dates.toArray(new Date[dates.size()]);
          addTime(tempCalendar, scaleUnit, -increment);
          // upperDate is that first candidate past the maximum. lowerDate is one increment before
          // the first mark, or before upperDate when there are no marks.
          upperDate = tempCalendar.getTime();
          if (markDates.length != 0) {
            tempCalendar.setTime(markDates[0]);
          }
          tempCalendar.add(scaleUnit, -increment);
          lowerDate = tempCalendar.getTime();
          break;
        }
        dates.add(d);
      }
    }

    private void addTime(Calendar cal, int unit, int value) {
      // Positive steps are added one unit at a time, so a day clamped at month end stays clamped.
      // For example, Jan 31 plus 1 month twice gives Mar 28 in a non-leap year, not Mar 31.
      if (value > 0) {
        for (int i = 0; i < value; i++)
          cal.add(unit, 1);
      } else
        cal.add(unit, value);
    }

    protected String getLabelFor(Date date) {
      // The format is rebuilt for the current locale. Only the pattern and time zone carry over.
      if (labelFormat instanceof SimpleDateFormat) {
        TimeZone zone = labelFormat.getTimeZone();
        labelFormat = new SimpleDateFormat(((SimpleDateFormat) labelFormat)
            .toPattern(), locale);
        labelFormat.setTimeZone(zone);
      }
      return labelFormat.format(date);
    }

    @Override
    public String getLabelAt(int index) {
      // Index -1 and markDates.length stand for the extra marks just outside the visible range,
      // below and above it.
      if (index == -1)
        return getLabelFor(lowerDate);
      if (index == markDates.length)
        return getLabelFor(upperDate);
      return getLabelFor(markDates[index]);
    }

    @Override
    public double mapMark(int index) {
      long time;
      if (index == -1)
        time = lowerDate.getTime();
      else if (index == markDates.length)
        time = upperDate.getTime();
      else
        time = markDates[index].getTime();
      return  (double)(time - visibleRange.getLongMinimum())
      / visibleRange.getRange();
    }

    @Override
    public int findNearestMark(double value) {
      if (Double.isNaN(value) || Double.isInfinite(value) || (value < 0)
          || (value > 1))
        throw new IllegalArgumentException(
            "Argument should be from range [0..1]");
      long key = visibleRange.getLongMinimum()
          + (long) (value * visibleRange.getRange());
      // idx is the first mark at or after key, or the last mark. The previous mark is returned
      // when it is strictly closer.
      int idx = findDate(markDates, key);
      if (idx > 0 && (key - markDates[idx - 1].getTime() < markDates[idx].getTime()
          - key))
        return idx - 1;
      return idx;
    }

    @Override
    public int getMarkCount() {
      return markDates.length;
    }

    @Override
    public AxisScale getSubScale() {
      return null;
    }

    @Override
    public String getLabelAt(int markIndex, Locale locale) {
      // The locale stays on the scale and applies to later labels.
      this.locale = locale;
      return getLabelAt(markIndex);
    }

    @Override
    public double[] mapMarkTicks(int markIndex) {
      // The same array is reused on every call, so callers must copy it before the next call.
      if (tempMarkTickArray == null)
        tempMarkTickArray = new double[1];
      tempMarkTickArray[0] = mapMark(markIndex);
      return tempMarkTickArray;
    }

  }

  /**
   * This class containts algoritms to generate scale dates with the same int
   * distance between them.
   * 
   */
  protected class DefaultDateScale extends DateScale {
    private static final long serialVersionUID = -7167888126633544357L;
    private int scaleUnit;
    private int increment;

    protected DefaultDateScale(int scaleUnit) {
      this(scaleUnit, 1);
    }

    protected DefaultDateScale(int scaleUnit, int increment) {
      super(scaleUnit, increment);
      this.scaleUnit = scaleUnit;
      this.increment = increment;
      // Default formats are looked up by unit times 100 times the increment. For example, SECOND
      // by 10 uses 13000.
      if (dateFormatHash.get(scaleUnit) != null)
        setLabelFormat(dateFormatHash.get(scaleUnit));
      else
        setDefaultLabelFormat(defaultLabelFormat.get(scaleUnit
            * 100 * increment));
    }

    /**
     * get subscale appropriate to this scale
     */
    @Override
    public AxisScale getSubScale() {
      // Increments of 10 or more are first refined by tenfold, for example MINUTE by 10 then
      // MINUTE by 1, and only then move to the next unit. Refining stops at the finest unit.
      if (subScale == null && defaultLastScale > scaleUnit) {
        if (increment / 10 > 0)
          subScale = (DefaultDateScale) clone();
        else
          subScale = getSubscale(scaleUnit);
      }
      return subScale;
    }

    /**
     * creates the same scale with a ten times smaller increment; the increment
     * must be at least 10
     */
    @Override
    protected Object clone() {
      if (increment < 10)
        throw new IllegalArgumentException(
            "Can't clone with increment <10. Used for to get finer scales.");
      return new DefaultDateScale(scaleUnit, increment / 10);
    }

    @Override
    protected String getLabelFor(Date date) {
      if (scaleUnit == Calendar.WEEK_OF_MONTH) {
        // Week labels are the WEEK_OF_MONTH number, computed with the outer calendar.
        calendar.setTime(date);
        return Integer.toString(calendar.get(Calendar.WEEK_OF_MONTH));
      }
      return super.getLabelFor(date);
    }
  }

  /**
   * This class containts algoritms to generate scale with step between them.
   * 
   */
  protected class StepScale extends DateScale {
    private static final long serialVersionUID = -6702126745356001761L;

    @Override
    public AxisScale getSubScale() {
      return null;
    }

    protected StepScale() {
      super(stepScaleField, stepScaleIncrement);
      if (dateFormatHash.get(stepScaleField) != null)
        setLabelFormat(dateFormatHash.get(stepScaleField));
      else
        setLabelFormat(defaultLabelFormat
            .get(stepScaleField * 100));
    }
  }

  /**
   * This returns the first index whose time is at or after key, or the last index when key is
   * later than all marks. For an empty array it returns 0.
   */
  private static int findDate(Date[] dates, long key) {
    int low = 0;
    int high = dates.length - 1;

    while (low < high) {
      int mid = (low + high) / 2;
      Date d = dates[mid];
      int cmp = key>d.getTime()?1:-1;

      if (cmp > 0)
        low = mid + 1;
      else
        high = mid;
    }
    return low;
  }

  @Override
  protected java.text.Format[] getFormats() {
    ArrayList<DateFormat> list = new ArrayList<>();
    DateFormat format = dateFormatHash.get(Calendar.YEAR);
    if (format == null)
      format = defaultLabelFormat.get(100);
    list.add(format);

    format = dateFormatHash.get(Calendar.MONTH);
    if (format == null)
      format = defaultLabelFormat.get(200);
    list.add(format);

    format = dateFormatHash.get(Calendar.DAY_OF_MONTH);
    if (format == null)
      format = defaultLabelFormat.get(500);
    list.add(format);

    format = dateFormatHash.get(Calendar.WEEK_OF_MONTH);
    if (format == null)
      format = defaultLabelFormat.get(400);
    list.add(format);

    format = dateFormatHash.get(Calendar.HOUR);
    if (format == null)
      format = defaultLabelFormat.get(1000);
    list.add(format);

    format = dateFormatHash.get(Calendar.HOUR_OF_DAY);
    if (format == null)
      format = defaultLabelFormat.get(1100);
    list.add(format);

    format = dateFormatHash.get(Calendar.MINUTE);
    if (format == null)
      format = defaultLabelFormat.get(12000);
    list.add(format);

    format = dateFormatHash.get(Calendar.SECOND);
    if (format == null)
      format = defaultLabelFormat.get(13000);
    list.add(format);

    format = dateFormatHash.get(Calendar.MINUTE);
    if (format == null)
      format = defaultLabelFormat.get(1200);
    list.add(format);

    format = dateFormatHash.get(Calendar.SECOND);
    if (format == null)
      format = defaultLabelFormat.get(1300);
    list.add(format);

    // The three millisecond defaults are added only when no millisecond format is set. Otherwise
    // no millisecond entry is added.
    format = dateFormatHash.get(Calendar.MILLISECOND);
    if (format == null) {
      format = defaultLabelFormat.get(1400);
      list.add(format);
      format = defaultLabelFormat.get(14000);
      list.add(format);
      format = defaultLabelFormat.get(140000);
      list.add(format);
    }
    return list.toArray(new Format[list.size()]);
  }
}
