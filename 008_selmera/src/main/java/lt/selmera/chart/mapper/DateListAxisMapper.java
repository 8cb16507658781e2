/*
 * Maps an array of dates to equal slots on a [0, 1] axis, one slot per date, and shows only the
 * part of the list chosen by an AxisMapperRange. When the range changes, the inner RangeListener
 * runs updateRange, which works out the first and last visible indices and the edge offsets and
 * clears the cached scale when those indices move. getScale builds a DateScale for the starting
 * calendar unit on first use. Each scale puts a tick wherever its calendar field changes between
 * neighbouring visible dates, and getSubScale leads to the next finer unit until finestScaleUnits
 * is reached. All scales use the outer mapper's dates, indices and one shared Calendar, which is
 * why the mutators set scale to null so it is rebuilt.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleAxisMapperRange;
import lt.selmera.util.IntArray;

/** Axis mapper that maps list of Date objects to the [0, 1] range.
 */
public class DateListAxisMapper extends AbstractAxisMapper implements ScrollableAxisMapper {
  /**
   * searchIndex does a binary search on this array, so the dates are expected in ascending time
   * order; an index in the array is also the slot order on the axis.
   */
  private Date[] dates;
  private AxisMapperRange viewRange;
  /**
   * The scale chain runs from this unit down through getSubScale until it reaches
   * finestScaleUnits; the default goes from years to seconds.
   */
  private int startingScaleUnits = Calendar.YEAR;
  private int finestScaleUnits = Calendar.SECOND;
  /**
   * Inclusive bounds of the visible dates, set by updateRange or setVisibleRange; the scales read
   * them when they are built.
   */
  private int firstIndex, lastIndex;
  /**
   * Fractions of the visible width between each view edge and the centre of the first or last
   * visible slot; findNearestMark uses them.
   */
  private double startOffset, endOffset;

  /**
   * Shared by every scale, which call setTime on it before each field read, so two scales must not
   * be built at the same moment.
   */
  private Calendar calendar;
  private DateFormat dateFormat;

  private DateFormat secondsFormat;
  private DateFormat minutesFormat;
  private DateFormat hoursFormat;
  private DateFormat daysFormat;
  private DateFormat monthsFormat;
  private DateFormat yearsFormat;

  /**
   * When this is true and a scale's unit is finestScaleUnits, that scale keeps marks null, so
   * every visible date becomes a mark.
   */
  private boolean showAllTicks = false;

  /**
   * Cached scale; null means getScale builds a new one the next time it is called.
   */
  private AxisScale scale;

  private final AxisMapperRangeListener rangeListener = new RangeListener();

  /**
   * rangeAdjusting only sends the change event and leaves the indices as they are, while a shift
   * is handled the same way as a change.
   */
  class RangeListener implements AxisMapperRangeListener, Serializable {
    public void rangeAdjusting(AxisMapperRange range) {
      DateListAxisMapper.super.fireMappingChanged();
    }

    public void rangeShifted(AxisMapperRange range) {
      rangeChanged(range);
    }

    public void rangeChanged(AxisMapperRange range) {
      updateRange();

      // While the range is adjusting, the indices are brought up to date without an event; the
      // rangeAdjusting callback sends the events during that phase.
      if(!range.isAdjusting())
        DateListAxisMapper.super.fireMappingChanged();
    }
  }

  /** Creates a new DateListAxisMapper, using dates as the data ticks.
   */
  public DateListAxisMapper(Date[] dates) {
    this(dates, new SimpleAxisMapperRange());
  }

  public DateListAxisMapper(Date[] dates, AxisMapperRange viewRange) {
    this.dates = dates;
    this.viewRange = viewRange;

    // The listener is registered before the first updateRange, so any later range change keeps
    // firstIndex and lastIndex current.
    viewRange.addListener(rangeListener);

    calendar = Calendar.getInstance();
    dateFormat = DateFormat.getInstance();

    daysFormat = null;
    monthsFormat = null;
    yearsFormat = null;

    // updateRange reads dates.length, so a null array throws here.
    updateRange();
  }

  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  /**
   * Only these six Calendar fields are accepted; anything else throws, so getScale's switch always
   * finds a case.
   */
  public void setStartingScaleUnits(int startingScaleUnits) {
    switch(startingScaleUnits) {
      case Calendar.SECOND:
      case Calendar.MINUTE:
      case Calendar.HOUR:
      case Calendar.DAY_OF_MONTH:
      case Calendar.MONTH:
      case Calendar.YEAR:
        this.startingScaleUnits = startingScaleUnits;
        scale = null;
        break;
      default:
        throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  public void setFinestScaleUnits(int finestScaleUnits) {
    switch(finestScaleUnits) {
      case Calendar.SECOND:
      case Calendar.MINUTE:
      case Calendar.HOUR:
      case Calendar.DAY_OF_MONTH:
      case Calendar.MONTH:
      case Calendar.YEAR:
        this.finestScaleUnits = finestScaleUnits;
        scale = null;
        break;
      default:
        throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  /**
   * A format is read only when a scale is constructed, and this method leaves the cached scale in
   * place, so an already built scale keeps its old format until something else clears it.
   */
  public void setDateFormat(DateFormat dateFormat, int scaleUnits) {
    switch(scaleUnits) {
      case Calendar.SECOND:
        secondsFormat = dateFormat;
        break;
      case Calendar.MINUTE:
        minutesFormat = dateFormat;
        break;
      case Calendar.HOUR:
        hoursFormat = dateFormat;
        break;
      case Calendar.DAY_OF_MONTH:
        daysFormat = dateFormat;
        break;
      case Calendar.MONTH:
        monthsFormat = dateFormat;
        break;
      case Calendar.YEAR:
        yearsFormat = dateFormat;
        break;
      default:
        throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  public Calendar getCalendar() {
    return calendar;
  }

  public DateFormat getDateFormat() {
    return dateFormat;
  }

  public AxisMapperRange getViewRange() {
    return viewRange;
  }

  /**
   * When the view already spans the whole list, updateRange and the event are called here
   * directly; otherwise the range is reset to 0..1 and the listener is left to recompute.
   */
  public void setDates(Date[] dates) {
    this.dates = dates;

    double min = viewRange.getMinimum(), max = viewRange.getMaximum();

    if(min == 0 && max == 1) {
      updateRange();
      fireMappingChanged();
    } else {
      viewRange.setRange(0, 1);
    }

    this.scale = null;
  }

  /**
   * Appends at the end with a full array copy, so the date should be no earlier than the current
   * last date, or the binary search order is broken.
   */
  public void addDate(Date date) {
    if(date == null)
      return;

    Date[] newDates = new Date[dates.length + 1];
    System.arraycopy(dates, 0, newDates, 0, dates.length);
    newDates[newDates.length - 1] = date;

    dates = newDates;
    scale = null;

    updateRange();
    fireMappingChanged();
  }

  /** Sets the range of visible dates.
   */
  public void setVisibleRange(Date min, Date max) {
    // Reads the first and last entries, so an empty array throws here.
    long firstDate = dates[0].getTime();
    long lastDate = dates[dates.length - 1].getTime();

    // Both bounds are clamped into [first date, last date] before the search, so both searches
    // land inside the array.
    long minTime = Math.max(Math.min(min.getTime(), lastDate), firstDate);
    long maxTime = Math.min(Math.max(max.getTime(), firstDate), lastDate);

    firstIndex = searchIndex(dates, minTime);
    // The upper bound lands on the last date not later than max, floored at 0.
    int maxIdx = searchIndex(dates, maxTime);
    // Example with times 10, 20, 30 and max 25: searchIndex returns 2 (time 30), which is not
    // equal to 25, so lastIndex becomes 1, the date at 20.
    lastIndex = dates[maxIdx].getTime() == maxTime ? maxIdx : Math.max(0, maxIdx - 1);

    startOffset = endOffset = 0;

    // Each date has 1/n of the full axis, so slots firstIndex to lastIndex cover [firstIndex/n,
    // (lastIndex+1)/n]. If setRange notifies the listener, updateRange then recomputes the offsets
    // from this range.
    double viewMin = (double) firstIndex / (double) dates.length;
    double viewMax = (double) (lastIndex + 1) / (double) dates.length;
    viewRange.setRange(viewMin, viewMax);

    scale = null;
  }

  /**
   * A slot counts as visible when its centre, index + 0.5, lies inside the window. Example with
   * n=10 and range 0.2 to 0.5: min=2 and max=5, firstIdx=ceil(1.5)=2, lastIdx=floor(4.5)=4, and
   * both offsets are (0.5)/3, about 0.167.
   */
  private void updateRange() {
    double min = dates.length * viewRange.getMinimum();
    double max = dates.length * viewRange.getMaximum();

    int firstIdx = (int) Math.ceil(min - 0.5);
    int lastIdx = (int) Math.floor(max - 0.5);

    if(firstIndex != firstIdx || lastIndex != lastIdx)
      scale = null;

    firstIndex = firstIdx;
    lastIndex = lastIdx;

    startOffset = (firstIndex + 0.5 - min) / (max - min);
    endOffset = (max - lastIndex - 0.5) / (max - min);
  }

  /**
   * A date that is not in the list maps to the slot of the first date not earlier than it, or to
   * the last slot if every date is earlier; a value that is not a Date throws ClassCastException.
   */
  public double map(Object value) {
    long time = ((Date) value).getTime();
    return map(searchIndex(dates, time));
  }

  /** Maps the given date index to an axis position within the current view range.
   */
  protected double map(int index) {
    // The full list is stretched by 1/(view width) and shifted so the view minimum lands at 0.
    // Example with n=4 and range 0.5 to 1: width factor 2, step 0.5, and index 2 maps to 1 + 0.25
    // - 1 = 0.25.
    double fullRangeWidth = 1.0 / (viewRange.getMaximum() - viewRange.getMinimum());
    double step = fullRangeWidth / dates.length;

    return step * index + step / 2.0 - viewRange.getMinimum() * fullRangeWidth;
  }

  public Object mapBack(double value) {
    double fullRangeWidth = 1.0 / (viewRange.getMaximum() - viewRange.getMinimum());
    double step = fullRangeWidth / dates.length;

    // This is the inverse of map(int), rounded to the nearest date slot and capped at the last
    // one. A value that rounds below 0 makes the array access below throw.
    int index = Math.min(dates.length - 1,
        (int) Math.round((value + viewRange.getMinimum() * fullRangeWidth - step / 2.0) / step));

    return dates[index];
  }

  public AxisScale getScale() {
    // Built on first use after any change that cleared it, always from startingScaleUnits; finer
    // units are reached only through getSubScale.
    if(scale == null) {
      switch(startingScaleUnits) {
        case Calendar.SECOND:
          scale = new SecondsScale();
          break;
        case Calendar.MINUTE:
          scale = new MinutesScale();
          break;
        case Calendar.HOUR:
          scale = new HoursScale();
          break;
        case Calendar.DAY_OF_MONTH:
          scale = new DaysScale();
          break;
        case Calendar.MONTH:
          scale = new MonthsScale();
          break;
        case Calendar.YEAR:
          scale = new YearsScale();
          break;
      }
    }

    return scale;
  }

  public int getElementCount() {
    return dates.length;
  }

  public String formatKey(Object key) {
    return dateFormat.format((Date) key);
  }

  /**
   * Returns the lowest index whose time is at or after the given time, or the last index if every
   * date is earlier; an empty array returns 0. Example with times 10, 20, 30 and time 15: the
   * result is 1.
   */
  private static int searchIndex(Date[] dates, long time) {
    int min = 0;
    int max = dates.length - 1;
    int i;

    while(min < max) {
      i = (min + max) / 2;

      if(time > dates[i].getTime())
        min = i + 1;
      else
        max = i;
    }

    return min;
  }

  public void showAllTicks(boolean showAllTicks) {
    this.showAllTicks = showAllTicks;
    this.scale = null;
  }

  /** Date scale with seconds as tick unit.
   */
  class SecondsScale extends DateScale {
    public SecondsScale() {
      if(secondsFormat != null) {
        customFormat = true;
        format = secondsFormat;
      } else {
        format = new SimpleDateFormat("ss");
      }

      // Returning before setMarks leaves marks null, and DateScale then treats every visible date
      // as a mark.
      if(showAllTicks && finestScaleUnits == Calendar.SECOND)
        return;

      IntArray ticks = new IntArray();
      int lastSeconds = -1;

      // Starting from the date just before the view means the first visible date gets a tick only
      // if its unit differs from that earlier date; with firstIndex 0, the -1 makes the first date
      // always get a tick.
      if(firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        lastSeconds = calendar.get(Calendar.SECOND);
      }

      for(int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int seconds = calendar.get(Calendar.SECOND);

        if(seconds != lastSeconds) {
          ticks.addElement(i);
          lastSeconds = seconds;
        }
      }

      super.setMarks(ticks.toArray());
    }

    /**
     * On the first call without a custom format, the default pattern is replaced with one for the
     * locale and customFormat is set, so locales passed in later calls are ignored.
     */
    public String getLabelAt(int markIdx, Locale locale) {
      if(customFormat && format != null)
        return getLabelAt(markIdx);
      else {
        this.format = new SimpleDateFormat("ss", locale);
        customFormat = true;

        return getLabelAt(markIdx);
      }
    }

    /**
     * SecondsScale never assigns subScale, so the chain stops here.
     */
    public AxisScale getSubScale() {
      return subScale;
    }
  }

  /** Date scale with minutes as tick unit.
   */
  class MinutesScale extends DateScale {
    public MinutesScale() {
      if(minutesFormat != null) {
        customFormat = true;
        format = minutesFormat;
      } else {
        format = new SimpleDateFormat("mm");
      }

      if(showAllTicks && finestScaleUnits == Calendar.MINUTE)
        return;

      IntArray ticks = new IntArray();
      int lastMinute = -1;

      if(firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        lastMinute = calendar.get(Calendar.MINUTE);
      }

      // Example with dates at 10:59:50, 11:00:10 and 11:00:40 from index 0: the minute fields are
      // 59, 0, 0, so ticks fall at indices 0 and 1 only.
      for(int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int minute = calendar.get(Calendar.MINUTE);

        if(minute != lastMinute) {
          ticks.addElement(i);
          lastMinute = minute;
        }
      }

      super.setMarks(ticks.toArray());
    }

    public String getLabelAt(int markIdx, Locale locale) {
      if(customFormat && format != null)
        return getLabelAt(markIdx);
      else {
        format = new SimpleDateFormat("mm", locale);
        customFormat = true;

        return getLabelAt(markIdx);
      }
    }

    public AxisScale getSubScale() {
      // The sub-scale is built once and then reused; it is null when this unit is the finest
      // allowed.
      if(subScale == null && finestScaleUnits != Calendar.MINUTE)
        subScale = new SecondsScale();

      return subScale;
    }
  }

  /** Date scale with hours as tick unit.
   */
  class HoursScale extends DateScale {
    public HoursScale() {
      if(hoursFormat != null) {
        customFormat = true;
        format = hoursFormat;
      } else {
        // The "hh" pattern prints a 12-hour value from 01 to 12, while ticks are found from the
        // 24-hour field.
        format = new SimpleDateFormat("hh");
      }

      if(showAllTicks && finestScaleUnits == Calendar.HOUR)
        return;

      IntArray ticks = new IntArray();
      int lastHours = -1;

      if(firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        // Calendar.HOUR_OF_DAY is the 24-hour field with values 0 to 23.
        lastHours = calendar.get(Calendar.HOUR_OF_DAY);
      }

      for(int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);

        if(hours != lastHours) {
          ticks.addElement(i);
          lastHours = hours;
        }
      }

      super.setMarks(ticks.toArray());
    }

    public String getLabelAt(int markIdx, Locale locale) {
      if(customFormat && format != null)
        return getLabelAt(markIdx);
      else {
        format = new SimpleDateFormat("hh", locale);
        customFormat = true;

        return getLabelAt(markIdx);
      }
    }

    public AxisScale getSubScale() {
      if(subScale == null && finestScaleUnits != Calendar.HOUR)
        subScale = new MinutesScale();

      return subScale;
    }
  }

  /** Date scale with days as tick unit.
   */
  class DaysScale extends DateScale {
    public DaysScale() {
      if(daysFormat != null) {
        customFormat = true;
        format = daysFormat;
      } else {
        format = new SimpleDateFormat("dd");
      }

      if(showAllTicks && finestScaleUnits == Calendar.DAY_OF_MONTH)
        return;

      IntArray ticks = new IntArray();
      int lastDays = -1;

      if(firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        lastDays = calendar.get(Calendar.DAY_OF_MONTH);
      }

      for(int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int days = calendar.get(Calendar.DAY_OF_MONTH);

        if(days != lastDays) {
          ticks.addElement(i);
          lastDays = days;
        }
      }

      super.setMarks(ticks.toArray());
    }

    public String getLabelAt(int markIdx, Locale locale) {
      if(customFormat && format != null)
        return getLabelAt(markIdx);
      else {
        this.format = new SimpleDateFormat("dd", locale);
        customFormat = true;

        return getLabelAt(markIdx);
      }
    }

    public AxisScale getSubScale() {
      if(subScale == null && finestScaleUnits != Calendar.DAY_OF_MONTH)
        subScale = new HoursScale();

      return subScale;
    }
  }

  /** Date scale with months as tick unit.
   */
  class MonthsScale extends DateScale {
    public MonthsScale() {
      if(monthsFormat != null) {
        customFormat = true;
        format = monthsFormat;
      } else {
        // "MMM" prints the short month name for the default locale.
        format = new SimpleDateFormat("MMM");
      }

      if(showAllTicks && finestScaleUnits == Calendar.MONTH)
        return;

      IntArray ticks = new IntArray();
      int lastMonth = -1;

      if(firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        lastMonth = calendar.get(Calendar.MONTH);
      }

      for(int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int month = calendar.get(Calendar.MONTH);

        if(month != lastMonth) {
          ticks.addElement(i);
          lastMonth = month;
        }
      }

      super.setMarks(ticks.toArray());
    }

    public String getLabelAt(int markIdx, Locale locale) {
      if(customFormat && format != null)
        return getLabelAt(markIdx);
      else {
        format = new SimpleDateFormat("MMM", locale);
        customFormat = true;

        return getLabelAt(markIdx);
      }
    }

    public AxisScale getSubScale() {
      if(subScale == null && finestScaleUnits != Calendar.MONTH)
        subScale = new DaysScale();

      return subScale;
    }
  }

  /** Date scale with years as tick unit.
   */
  class YearsScale extends DateScale {
    public YearsScale() {
      if(yearsFormat != null) {
        customFormat = true;
        format = yearsFormat;
      } else {
        format = new SimpleDateFormat("yyyy");
      }

      if(showAllTicks && finestScaleUnits == Calendar.YEAR)
        return;

      IntArray ticks = new IntArray();
      int lastYear = -1;

      if(firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        lastYear = calendar.get(Calendar.YEAR);
      }

      for(int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int year = calendar.get(Calendar.YEAR);

        if(year != lastYear) {
          ticks.addElement(i);
          lastYear = year;
        }
      }

      super.setMarks(ticks.toArray());
    }

    public String getLabelAt(int markIdx, Locale locale) {
      if(customFormat && format != null)
        return getLabelAt(markIdx);
      else {
        format = new SimpleDateFormat("yyyy", locale);
        customFormat = true;

        return getLabelAt(markIdx);
      }
    }

    public AxisScale getSubScale() {
      if(subScale == null && finestScaleUnits != Calendar.YEAR)
        subScale = new MonthsScale();

      return subScale;
    }
  }

  /**
   * marks holds the date indices of the ticks in ascending order; when it is null, every visible
   * date from firstIndex to lastIndex counts as a mark.
   */
  abstract class DateScale implements AxisScale, Serializable {
    protected AxisScale subScale;
    protected boolean customFormat = false;
    protected DateFormat format;

    private int marks[] = null;

    public DateScale() {
    }

    protected void setMarks(int[] marks) {
      this.marks = marks;
    }

    public double mapMark(int markIdx) {
      if(marks != null) {
        return DateListAxisMapper.this.map(marks[markIdx]);
      } else {
        return DateListAxisMapper.this.map(dates[markIdx + firstIndex]);
      }
    }

    /**
     * With marks set, this treats them as evenly spaced between the first and last mark and
     * rounds. Example with 5 marks from 0.1 to 0.9 and value 0.5: 0.5 + 0.125 = 0.625, times 4
     * gives 2.5, which truncates to mark 2.
     */
    public int findNearestMark(double value) {
      if(marks != null) {
        double closestEndMark = mapMark(marks.length - 1);
        double closestStartMark = mapMark(0);

        value = (value - closestStartMark) / (closestEndMark - closestStartMark);
        value += 0.5 / (marks.length - 1);

        int idx = (int) (value * (marks.length - 1));
        return Math.min(marks.length - 1, Math.max(0, idx));
      } else {
        // Takes away the edge offsets so that 0 is the centre of the first visible slot and 1 the
        // centre of the last, then rounds to the nearest of the lastIdx steps and clamps to the
        // valid mark range.
        int lastIdx = lastIndex - firstIndex;

        value -= startOffset;
        value /= (1 - startOffset - endOffset);
        value += 0.5 / lastIdx;

        return Math.min(lastIdx, Math.max(0, (int) (value * lastIdx)));
      }
    }

    public int getMarkCount() {
      if(marks != null) {
        return marks.length;
      } else {
        return lastIndex - firstIndex + 1;
      }
    }

    /**
     * Each mark index is turned back into a date index, either through marks or by adding
     * firstIndex, before it is formatted.
     */
    public String getLabelAt(int markIdx) {
      if(marks != null) {
        return format.format(dates[marks[markIdx]]);
      } else {
        calendar.setTime(dates[markIdx + firstIndex]);

        return format.format(dates[markIdx + firstIndex]);
      }
    }

    public abstract AxisScale getSubScale();
    public abstract String getLabelAt(int markIdx, Locale locale);
  }
}
