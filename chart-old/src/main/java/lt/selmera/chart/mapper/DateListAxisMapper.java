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
import lt.selmera.util.DateParser;
import lt.selmera.util.IntArray;

/**
 * An axis mapper suitable for mapping a set of ordered time points. The dates may not be (equally)
 * spaced out in time.
 **/
public class DateListAxisMapper extends AbstractAxisMapper implements ScrollableAxisMapper {

  private final AxisMapperRangeListener rangeListener = new RangeListener();

  private AxisMapperRange viewRange;
  private Date[] dates;
  private int firstIndex, lastIndex;
  private double startOffset;
  private double endOffset;
  private int startingScaleUnits = Calendar.YEAR;
  private int finestScaleUnits = Calendar.SECOND;

  private Calendar calendar;
  private DateFormat dateFormat;
  private DateFormat secondsFormat;
  private DateFormat minutesFormat;
  private DateFormat hoursFormat;
  private DateFormat daysFormat;
  private DateFormat monthsFormat;
  private DateFormat yearsFormat;

  private AxisScale scale;

  private boolean showAllTicks = false;

  /**
   * Constructor.
   *
   * @param dates The time points.
   */
  public DateListAxisMapper(Date[] dates) {
    this(dates, new SimpleAxisMapperRange());
  }

  /**
   * Constructor.
   *
   * @param dates      The time points.
   * @param viewRange The view range starting value.
   */
  public DateListAxisMapper(Date[] dates, AxisMapperRange viewRange) {
    this.dates = dates;
    this.viewRange = viewRange;
    // The listener keeps firstIndex and lastIndex in step with later changes to viewRange.
    this.viewRange.addListener(rangeListener);
    calendar = Calendar.getInstance();

    this.dateFormat = DateFormat.getInstance();
    daysFormat = null;
    monthsFormat = null;
    yearsFormat = null;

    // This derives the initial visible indexes from the supplied range, so the range must already
    // be set.
    updateIndexRange();
  }

  /**
   * Set the calendar to use for mapping the dates.
   *
   * @param calendar The Calendar to use.
   */
  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  /**
   * Sets the time unit (one of {@link Calendar#SECOND}, {@link Calendar#MINUTE},
   * {@link Calendar#HOUR}, {@link Calendar#DAY_OF_MONTH}, {@link Calendar#MONTH} or
   * {@link Calendar#YEAR}) to use in the coarsest scale. This defaults to {@link Calendar#YEAR}.
   *
   * @param units The time unit.
   */
  public void setStartingScaleUnits(int units) {
    // Only these six units have a scale class. Any other value is rejected before the cached scale
    // is discarded.
    switch (units) {
      case Calendar.YEAR:
      case Calendar.MONTH:
      case Calendar.DAY_OF_MONTH:
      case Calendar.HOUR:
      case Calendar.MINUTE:
      case Calendar.SECOND:
        this.startingScaleUnits = units;
        scale = null;
        break;
      default:
        throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  /**
   * Sets the time unit (one of {@link Calendar#SECOND}, {@link Calendar#MINUTE},
   * {@link Calendar#HOUR}, {@link Calendar#DAY_OF_MONTH}, {@link Calendar#MONTH} or
   * {@link Calendar#YEAR}) to use in the finest scale. This defaults to {@link Calendar#SECOND}.
   *
   * @param units The time unit.
   */
  public void setFinestScaleUnits(int units) {
    switch (units) {
      case Calendar.YEAR:
      case Calendar.MONTH:
      case Calendar.DAY_OF_MONTH:
      case Calendar.HOUR:
      case Calendar.MINUTE:
      case Calendar.SECOND:
        this.finestScaleUnits = units;
        scale = null;
        break;
      default:
        throw new IllegalArgumentException("Illegal date scale units");
    }
  }

  /**
   * Sets the {@link DateFormat} used to format dates of a particular scale.
   *
   * @param format The DateFormat.
   * @param scaleUnit The time unit of the scale.
   */
  public void setDateFormat(DateFormat format, int scaleUnit) {
    switch (scaleUnit) {
      case Calendar.SECOND:
        secondsFormat = format;
        break;
      case Calendar.MINUTE:
        minutesFormat = format;
        break;
      case Calendar.HOUR:
        hoursFormat = format;
        break;
      case Calendar.DAY_OF_MONTH:
        daysFormat = format;
        break;
      case Calendar.MONTH:
        monthsFormat = format;
        break;
      case Calendar.YEAR:
        yearsFormat = format;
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
   * Sets the time points data.
   *
   * @param dates The dates.
   */
  public void setDates(Date[] dates) {
    this.dates = dates;
    double minimum = viewRange.getMinimum();
    double maximum = viewRange.getMaximum();
    // When the range is not already 0 to 1, setRange is expected to notify rangeListener, which
    // updates the indexes and fires the change. Otherwise, this branch does that work directly, so
    // the change is announced only once.
    if (minimum != 0 || maximum != 1) {
      viewRange.setRange(0, 1);
    }
    else {
      updateIndexRange();
      fireMappingChanged();
    }
    scale = null;
  }

  /**
   * Adds a new time point.
   *
   * @param date The time point to add.
   */
  public void addDate(Date date) {
    if (date == null) return;
    // The new date is appended without sorting, so callers must add dates in time order to keep
    // indexOfTime correct.
    Date[] newDates = new Date[dates.length + 1];
    System.arraycopy(dates, 0, newDates, 0, dates.length);

    newDates[newDates.length - 1] = date;
    dates = newDates;
    scale = null;
    updateIndexRange();
    fireMappingChanged();
  }

  /**
   * Sets the visible time range by specifying time points. If the start or end time points are
   * outside the time points of the map, they will be replaced with the lowest or highest values
   * respectively.
   *
   * @param startDate The starting point of the range.
   * @param endDate   The ending point of the range.
   */
  public void setVisibleRange(Date startDate, Date endDate) {
    long startTime = dates[0].getTime();
    long endTime = dates[dates.length - 1].getTime();
    // Both ends are clamped into the first and last dates, so the array must hold at least one
    // date.
    long adjustedStartTime = Math.max(Math.min(startDate.getTime(), endTime), startTime);
    long adjustedEndTime = Math.min(Math.max(endDate.getTime(), startTime), endTime);

    firstIndex = indexOfTime(dates, adjustedStartTime);
    // The last date not later than endTime, kept at 0 or above.
    int endIndex = indexOfTime(dates, adjustedEndTime);
    lastIndex = dates[endIndex].getTime() == adjustedEndTime ? endIndex : Math.max(0, endIndex - 1);
    endOffset = startOffset = 0;

    // Indexes become fractions of the full range, from the start of the first slot to the end of
    // the last. With 10 dates and indexes 2 and 7, the range is 0.2 to 0.8.
    double start = firstIndex / (double) dates.length;
    double end = (lastIndex + 1) / (double) dates.length;

    viewRange.setRange(start, end);
    scale = null;
  }

  /**
   * Calculates the first index and offset of the first item that is
   * visible and the start offset.
   */
  private void updateIndexRange() {
    // Each date owns an equal slot of 1/length of the full range, however far apart the dates are
    // in time.
    double actualStartPosition = dates.length * viewRange.getMinimum();
    double actualEndPosition = dates.length * viewRange.getMaximum();
    int oldStart = firstIndex;
    int oldEnd = lastIndex;
    // Slot i is centred at position i + 0.5, so these keep only slots whose centre lies inside the
    // view. With 10 dates and a range of 0.12 to 0.58, positions 1.2 to 5.8 give firstIndex 1 and
    // lastIndex 5.
    firstIndex = (int) Math.ceil(actualStartPosition - 0.5);
    lastIndex = (int) Math.floor(actualEndPosition - 0.5);
    // The marks are computed once from firstIndex and lastIndex in the scale constructors, so any
    // change to either index must drop the cached scale.
    if (oldStart != firstIndex || oldEnd != lastIndex) {
      scale = null;
    }

    startOffset = (firstIndex + 0.5 - actualStartPosition) / (actualEndPosition - actualStartPosition);
    endOffset = (actualEndPosition - lastIndex - 0.5) / (actualEndPosition - actualStartPosition);
  }

  public double map(Object key) {
    // The key must be a Date, or the cast throws. A time between two dates maps to the later one,
    // and a time after the last date maps to the last one.
    long keyTime = ((Date) key).getTime();
    return map(indexOfTime(dates, keyTime));
  }

  protected double map(int index) {
    // note - this slot space mapping may break when some slots are catagories rather than
    // equidistant points.
    double vtlDisplayPerc = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
    // The result is centred on slot index within the visible window. With 4 dates and range 0.5 to
    // 1, vtlDisplayPerc is 2, slotWidth 0.5, and index 2 maps to 1.0 + 0.25 - 1.0 = 0.25.
    double slotWidth = vtlDisplayPerc / dates.length;
    double slotOffset = slotWidth / 2;

    return slotWidth * index + slotOffset - viewRange.getMinimum() * vtlDisplayPerc;
  }

  public Object mapBack(double x) {
    // vtlDisplayPerc is the inverse of the visible fraction of the view range.
    double vtlDisplayPerc = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
    double slotWidth = vtlDisplayPerc / dates.length;
    double slotOffset = slotWidth / 2;

    // This inverts map(int) and rounds to the nearest slot, capped at the last date. An x left of
    // the slots gives a negative index and throws ArrayIndexOutOfBoundsException.
    int index = Math.min(dates.length - 1,
            (int) Math.round((x + viewRange.getMinimum() * vtlDisplayPerc - slotOffset) / slotWidth));
    return dates[index];
  }

  public AxisScale getScale() {
    // The scale is built on demand and cached. Setters that affect marks or formats reset it to
    // null so the next call rebuilds it.
    if (scale == null) {
      switch (startingScaleUnits) {
        case Calendar.YEAR:
          scale = new YearsScale();
          break;
        case Calendar.MONTH:
          scale = new MonthsScale();
          break;
        case Calendar.DAY_OF_MONTH:
          scale = new DaysScale();
          break;
        case Calendar.HOUR:
          scale = new HoursScale();
          break;
        case Calendar.MINUTE:
          scale = new MinutesScale();
          break;
        case Calendar.SECOND:
          scale = new SecondsScale();
          break;
      }
    }
    return scale;
  }

  public int getElementCount() {
    return dates.length;
  }

  public String formatKey(Object key) {
    String version = System.getProperty("java.version");
    // This is a lexicographic string comparison. For example, "11" sorts after "1.2" because '1'
    // follows '.'.
    if (version.compareTo("1.2") >= 0) {
      return dateFormat.format((Date) key);
    }
    else
      return new DateParser(dateFormat).parse(key);
  }

  /* Binary search: index of the first date not earlier than time, or the last index. */
  private static int indexOfTime(Date[] dates, long time) {
    // The dates must be in ascending time order for this search to be correct. An empty array
    // skips the loop and returns 0.
    int lower = 0;
    int upper = dates.length - 1;

    while (lower < upper) {
      int mid = (lower + upper) / 2;
      long midTime = dates[mid].getTime();

      int compare = (time < midTime) ? -1 : ((time == midTime) ? 0 : 1);
      if (compare > 0) {
        lower = mid + 1;
      }
      else {
        upper = mid;
      }
    }
    return lower;
  }

  class RangeListener implements AxisMapperRangeListener, Serializable {
    /**
     * While the range is being dragged, listeners are told without recomputing the indexes. The
     * indexes are updated only on rangeChanged.
     */
    public void rangeAdjusting(AxisMapperRange source) {
      fireMappingChanged();
    }

    public void rangeShifted(AxisMapperRange source) {
      rangeChanged(source);
    }

    public void rangeChanged(AxisMapperRange source) {
      updateIndexRange();
      // Indexes are always refreshed, but the change is announced only once adjusting has
      // finished.
      if (!source.isAdjusting()) {
        fireMappingChanged();
      }
    }
  }

  /**
   * A null marks array means every visible date is a mark, and mark numbers count from firstIndex.
   * Otherwise, each mark holds an absolute index into dates.
   */
  abstract class DateScale implements AxisScale, Serializable {
    protected AxisScale subScale;

    protected boolean customFormat = false;
    protected DateFormat format;
    private int[] marks = null;

    protected void setMarks(int[] marks) {
      this.marks = marks;
    }

    public double mapMark(int mark) {
      if (marks != null) {
        return DateListAxisMapper.this.map(marks[mark]);
      }
      return DateListAxisMapper.this.map(dates[mark + firstIndex]);
    }

    public int findNearestMark(double pos) {
      if (marks != null) {
        double max = mapMark(marks.length - 1);
        double min = mapMark(0);
        int result =
                (int) (((pos - min) / (max - min) + 0.5 / (marks.length - 1))
                        * (marks.length - 1));
        return Math.min(marks.length - 1, Math.max(0, result));
      }
      int numMarks = lastIndex - firstIndex;
      // This spreads the visible dates evenly between startOffset and 1 - endOffset, then rounds
      // to the nearest date.
      int result = (int) (((pos - startOffset) / (1.0 - startOffset
              - endOffset) + 0.5 / numMarks) * numMarks);
      return Math.min(numMarks, Math.max(0, result));
    }

    public int getMarkCount() {
      if (marks != null) {
        return marks.length;
      }
      return lastIndex - firstIndex + 1;
    }

    public String getLabelAt(int mark) {
      if (marks != null) {
        return format.format(dates[marks[mark]]);
      }
      calendar.setTime(dates[mark + firstIndex]);
      return format.format(dates[mark + firstIndex]);
    }
  }


  class YearsScale extends DateScale {
    public YearsScale() {
      if (yearsFormat != null) {
        customFormat = true;
        format = yearsFormat;
      }
      else {
        format = new SimpleDateFormat("yyyy");
      }
      // Without marks every date gets a tick.
      if (showAllTicks && finestScaleUnits == Calendar.YEAR) return;
      IntArray newMarks = new IntArray();
      // A mark is placed on each visible date whose year differs from the previous date's year.
      // Starting from the date just before the view keeps a continuing year from being marked at
      // the left edge. With firstIndex 0, the value -1 marks the first date, since the field is
      // never negative.
      int prevVal = -1;
      if (firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        prevVal = calendar.get(Calendar.YEAR);
      }
      for (int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int value = calendar.get(Calendar.YEAR);
        if (value != prevVal) {
          newMarks.addElement(i);
          prevVal = value;
        }
      }
      super.setMarks(newMarks.toArray());
    }

    public String getLabelAt(int mark, Locale locale) {
      // A format set through setDateFormat is kept. Otherwise, the default is replaced once by a
      // locale-specific one, and later locales are ignored because customFormat is then true.
      if (!customFormat || format == null) {
        format = new SimpleDateFormat("yyyy", locale);
        customFormat = true;
      }
      return getLabelAt(mark);
    }

    /**
     * Sub-scales go from years down to seconds and stop at finestScaleUnits. Each sub-scale is
     * built once and reused.
     */
    public AxisScale getSubScale() {
      if (subScale == null && finestScaleUnits != Calendar.YEAR) {
        subScale = new MonthsScale();
      }
      return subScale;
    }
  }

  class MonthsScale extends DateScale {
    public MonthsScale() {
      if (monthsFormat != null) {
        customFormat = true;
        format = monthsFormat;
      }
      else {
        format = new SimpleDateFormat("MMM");
      }
      // Without marks every date gets a tick.
      if (showAllTicks && finestScaleUnits == Calendar.MONTH) return;
      IntArray newMarks = new IntArray();
      int prevVal = -1;
      if (firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        prevVal = calendar.get(Calendar.MONTH);
      }
      for (int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int value = calendar.get(Calendar.MONTH);
        if (value != prevVal) {
          newMarks.addElement(i);
          prevVal = value;
        }
      }
      super.setMarks(newMarks.toArray());
    }

    public String getLabelAt(int mark, Locale locale) {
      if (!customFormat || format == null) {
        format = new SimpleDateFormat("MMM", locale);
        customFormat = true;
      }
      return getLabelAt(mark);
    }

    public AxisScale getSubScale() {
      if (subScale == null && finestScaleUnits != Calendar.MONTH) {
        subScale = new DaysScale();
      }
      return subScale;
    }
  }

  class DaysScale extends DateScale {
    public DaysScale() {
      if (daysFormat != null) {
        customFormat = true;
        format = daysFormat;
      }
      else {
        format = new SimpleDateFormat("dd");
      }
      // Without marks every date gets a tick.
      if (showAllTicks && finestScaleUnits == Calendar.DAY_OF_MONTH) return;
      IntArray newMarks = new IntArray();
      int prevVal = -1;
      if (firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        prevVal = calendar.get(Calendar.DAY_OF_MONTH);
      }
      for (int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int value = calendar.get(Calendar.DAY_OF_MONTH);
        if (value != prevVal) {
          newMarks.addElement(i);
          prevVal = value;
        }
      }
      super.setMarks(newMarks.toArray());
    }

    public String getLabelAt(int mark, Locale locale) {
      if (!customFormat || format == null) {
        format = new SimpleDateFormat("dd", locale);
        customFormat = true;
      }
      return getLabelAt(mark);
    }

    public AxisScale getSubScale() {
      if (subScale == null && finestScaleUnits != Calendar.DAY_OF_MONTH) {
        subScale = new HoursScale();
      }
      return subScale;
    }
  }

  class HoursScale extends DateScale {
    public HoursScale() {
      if (hoursFormat != null) {
        customFormat = true;
        format = hoursFormat;
      }
      else {
        format = new SimpleDateFormat("hh");
      }
      // Without marks every date gets a tick.
      if (showAllTicks && finestScaleUnits == Calendar.HOUR) return;
      IntArray newMarks = new IntArray();
      int prevVal = -1;
      if (firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        // Calendar.HOUR_OF_DAY is the 24-hour field with values 0 to 23. The "hh" pattern prints
        // 01 to 12.
        prevVal = calendar.get(Calendar.HOUR_OF_DAY);
      }
      for (int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int value = calendar.get(Calendar.HOUR_OF_DAY);
        if (value != prevVal) {
          newMarks.addElement(i);
          prevVal = value;
        }
      }
      super.setMarks(newMarks.toArray());
    }

    public String getLabelAt(int mark, Locale locale) {
      if (!customFormat || format == null) {
        format = new SimpleDateFormat("hh", locale);
        customFormat = true;
      }
      return getLabelAt(mark);
    }

    public AxisScale getSubScale() {
      if (subScale == null && finestScaleUnits != Calendar.HOUR) {
        subScale = new MinutesScale();
      }
      return subScale;
    }
  }

  class MinutesScale extends DateScale {
    public MinutesScale() {
      if (minutesFormat != null) {
        customFormat = true;
        format = minutesFormat;
      }
      else {
        format = new SimpleDateFormat("mm");
      }
      // Without marks every date gets a tick.
      if (showAllTicks && finestScaleUnits == Calendar.MINUTE) return;
      IntArray newMarks = new IntArray();
      int prevVal = -1;
      if (firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        prevVal = calendar.get(Calendar.MINUTE);
      }
      for (int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int value = calendar.get(Calendar.MINUTE);
        if (value != prevVal) {
          newMarks.addElement(i);
          prevVal = value;
        }
      }
      super.setMarks(newMarks.toArray());
    }

    public String getLabelAt(int mark, Locale locale) {
      if (!customFormat || format == null) {
        format = new SimpleDateFormat("mm", locale);
        customFormat = true;
      }
      return getLabelAt(mark);
    }

    public AxisScale getSubScale() {
      if (subScale == null && finestScaleUnits != Calendar.MINUTE) {
        subScale = new SecondsScale();
      }
      return subScale;
    }
  }

  class SecondsScale extends DateScale {
    public SecondsScale() {
      if (secondsFormat != null) {
        customFormat = true;
        format = secondsFormat;
      }
      else {
        format = new SimpleDateFormat("ss");
      }
      // Without marks every date gets a tick.
      if (showAllTicks && finestScaleUnits == Calendar.SECOND) return;
      IntArray newMarks = new IntArray();
      int prevVal = -1;
      if (firstIndex > 0) {
        calendar.setTime(dates[firstIndex - 1]);
        prevVal = calendar.get(Calendar.SECOND);
      }
      for (int i = firstIndex; i <= lastIndex; i++) {
        calendar.setTime(dates[i]);
        int value = calendar.get(Calendar.SECOND);
        if (value != prevVal) {
          newMarks.addElement(i);
          prevVal = value;
        }
      }
      super.setMarks(newMarks.toArray());
    }

    public String getLabelAt(int mark, Locale locale) {
      if (!customFormat || format == null) {
        format = new SimpleDateFormat("ss", locale);
        customFormat = true;
      }
      return getLabelAt(mark);
    }

    public AxisScale getSubScale() {
      return subScale;
    }
  }

  public void showAllTicks(boolean showAllTicks) {
    // The tick mode is read in the scale constructors, so the cached scale must be rebuilt.
    this.showAllTicks = showAllTicks;
    scale = null;
  }

  public Date[] getDates() {
    return dates;
  }
}
