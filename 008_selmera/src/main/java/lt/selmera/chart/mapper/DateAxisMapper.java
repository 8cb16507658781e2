/*
 * Maps Date values onto a 0..1 axis position and builds tick-mark scales for the visible part of a
 * date range. The mapper keeps a full range and a visible range. The visible range is derived from
 * the fractional view range whenever RangeListener reports a change, and setVisibleRange works the
 * other way by writing fractions back into it. getScale returns a cached scale for the starting
 * unit, or a fresh StepScale in step mode. Each scale computes its marks once in its constructor
 * from the visible range and the shared Calendar, and links to finer scales through getSubScale
 * until the finest configured unit is reached.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleAxisMapperRange;
import lt.selmera.util.ObjectArray;

public class DateAxisMapper extends AbstractAxisMapper implements ScrollableAxisMapper {
    /**
     * Registered on the view range in the constructor; it recomputes visibleRange and fires
     * mapping-change events.
     */
    private final AxisMapperRangeListener rangeListener = new RangeListener();
    /**
     * Start and end of the visible window as fractions of fullRange, e.g. 0.25 and 0.5.
     */
    private AxisMapperRange viewRange;
    /**
     * Once true, getScale ignores startingScaleUnits and currentScale and builds a new StepScale
     * on every call.
     */
    private boolean stepMode = false;
    private int stepUnits;
    private int stepCount;
    /**
     * Units are Calendar field numbers (1 year, 2 month, 4 week of month, 5 day, 11 hour of day,
     * 12 minute, 13 second). By default getScale starts at years and the sub-scale chain stops at
     * days.
     */
    private int startingScaleUnits = 1;
    private int finestScaleUnits = 5;
    /**
     * Shared by all scales: the DateScale constructor and the week and hour label methods call
     * setTime on it, so its time zone decides where marks fall and how they are labelled.
     */
    private Calendar calendar;
    /**
     * Used only by formatKey; it comes from DateFormat.getInstance() in the constructor.
     */
    private DateFormat dateFormat;
    /**
     * Per-unit label formats; null means a scale falls back to its own built-in pattern.
     */
    private DateFormat secondsFormat;
    private DateFormat minutesFormat;
    private DateFormat hoursFormat;
    private DateFormat daysFormat;
    private DateFormat monthsFormat;
    private DateFormat yearsFormat;
    /**
     * Cached result of getScale; range and unit changes set it to null so that marks are
     * recomputed.
     */
    private AxisScale currentScale;
    /**
     * Whole date span; visibleRange is derived from it through the viewRange fractions and is a
     * separate object, so resizing the view never alters it.
     */
    DateAxisRange fullRange;
    DateAxisRange visibleRange;
    // Zero selects the normal paths; any other value makes the unit switches fall through
    public static int scaleCount;

    public DateAxisMapper(Date start, Date end) {
        this(start, end, new SimpleAxisMapperRange());
    }

    /**
     * The listener is registered before visibleRange is computed. The visible window then takes
     * whatever fractions the supplied range already holds, replacing the start..end copy made just
     * before.
     */
    public DateAxisMapper(Date start, Date end, AxisMapperRange range) {
        viewRange = range;
        range.addListener(rangeListener);
        calendar = Calendar.getInstance();
        dateFormat = DateFormat.getInstance();
        fullRange = new DateAxisRange(start, end);
        visibleRange = new DateAxisRange(start, end);
        updateVisibleRange();
        this.daysFormat = null;
        this.monthsFormat = null;
        this.yearsFormat = null;
    }

    /**
     * A new calendar only affects scales built afterwards, because existing scales already hold
     * their marks.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Accepts second, minute, hour, day, month and year units (13, 12, 11, 5, 2, 1). Week of month
     * (4) and any other number throw IllegalArgumentException. The cached scale is not cleared, so
     * a new format shows only on scales created later.
     */
    public void setDateFormat(DateFormat df, int unit) {
        switch (unit) {
            case 13:
                this.secondsFormat = df;
                if (scaleCount == 0) {
                    return;
                }
            case 12:
                this.minutesFormat = df;
                if (scaleCount == 0) {
                    return;
                }
            case 11:
                this.hoursFormat = df;
                if (scaleCount == 0) {
                    return;
                }
            case 5:
                this.daysFormat = df;
                if (scaleCount == 0) {
                    return;
                }
            case 2:
                this.monthsFormat = df;
                if (scaleCount == 0) {
                    return;
                }
            case 1:
                this.yearsFormat = df;
                if (scaleCount == 0) {
                    return;
                }
            default:
                break;
        }
        throw new IllegalArgumentException("Illegal date scale units");
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public DateFormat getDateFormat() {
        return this.dateFormat;
    }

    public AxisMapperRange getViewRange() {
        return this.viewRange;
    }

    public DateRange getVisibleRange() {
        return this.visibleRange;
    }

    public DateRange getRange() {
        return this.fullRange;
    }

    /**
     * Resets both ranges to start..end; setVisibleRange then writes the fractions 0 and 1 into the
     * view range.
     */
    public void setDateRange(Date start, Date end) {
        this.fullRange.setRange(start, end);
        setVisibleRange(start, end);
    }

    private void updateVisibleRange() {
        // Example: a full range of 1000..3000 ms with view fractions 0.25..0.5 gives a visible
        // range of 1500..2000 ms; the products are truncated to whole milliseconds.
        this.visibleRange.setRange(new Date((long)(this.fullRange.getRange() * this.viewRange.getMinimum()) + this.fullRange.getLongMinimum()), new Date((long)(this.fullRange.getRange() * this.viewRange.getMaximum()) + this.fullRange.getLongMinimum()));
        this.currentScale = null;
    }

    public void setVisibleRange(Date start, Date end) {
        this.visibleRange.setRange(start, end);
        // Inverse of updateVisibleRange: with a full range of 1000..3000, a start of 1500 gives
        // 0.25. A zero-length full range yields infinite or NaN fractions rather than an
        // exception.
        double startPos = (double)(start.getTime() - this.fullRange.getLongMinimum()) / this.fullRange.getRange();
        double endPos = (double)(end.getTime() - this.fullRange.getLongMinimum()) / this.fullRange.getRange();
        this.viewRange.setRange(startPos, endPos);
        this.currentScale = null;
    }

    /**
     * The finest unit ends the sub-scale chain: the year, month, week, day, hour and minute scales
     * return no sub-scale when it equals their own unit. Unknown units throw
     * IllegalArgumentException.
     */
    public void setFinestScaleUnits(int unit) {
        switch (unit) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
                this.finestScaleUnits = unit;
                if (scaleCount == 0) {
                    this.currentScale = null;
                    return;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("Illegal date scale units");
    }

    /**
     * Chooses which scale getScale builds first. It accepts the same units as setFinestScaleUnits
     * and drops the cached scale so the change takes effect.
     */
    public void setStartingScaleUnits(int unit) {
        switch (unit) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
                this.startingScaleUnits = unit;
                if (scaleCount == 0) {
                    this.currentScale = null;
                    return;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("Illegal date scale units");
    }

    /**
     * A count below 1 is clamped to 1. Once set, step mode stays on in this class and overrides
     * both the starting and the finest units.
     */
    public void setStepScale(int unit, int count) {
        if (count < 1) {
            count = 1;
        }

        switch (unit) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
                // From here on getScale returns a new StepScale whose marks are count units apart.
                this.stepMode = true;
                this.stepCount = count;
                this.stepUnits = unit;
                if (scaleCount == 0) {
                    return;
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("Illegal date scale units");
    }

    public int getFinestScaleUnits() {
        return this.finestScaleUnits;
    }

    public int getStartingScaleUnits() {
        return this.startingScaleUnits;
    }

    /**
     * Position within the visible window: with a window of 1000..3000, a date at 2000 gives 0.5.
     * Dates outside the window give values below 0 or above 1, and a non-Date value throws
     * ClassCastException.
     */
    public double map(Object value) {
        return (double)(((Date)value).getTime() - this.visibleRange.getLongMinimum()) / this.visibleRange.getRange();
    }

    public Object mapBack(double axisPos) {
        // Inverse of map; the product is truncated toward zero to whole milliseconds, so 0.5 over
        // 1000..3000 returns 2000.
        long value = (long)(axisPos * this.visibleRange.getRange()) + this.visibleRange.getLongMinimum();
        return new Date(value);
    }

    /**
     * Outside step mode the scale for startingScaleUnits is built once and reused until a range or
     * unit change clears currentScale; week of month (4) gets WeeksScale.
     */
    public AxisScale getScale() {
        if (this.stepMode) {
            return new DateAxisMapper.StepScale();
        } else {
            if (this.currentScale == null) {
                switch (this.startingScaleUnits) {
                    case 13:
                        this.currentScale = new DateAxisMapper.SecondsScale();
                        if (scaleCount == 0) {
                            break;
                        }
                    case 12:
                        this.currentScale = new DateAxisMapper.MinutesScale();
                        if (scaleCount == 0) {
                            break;
                        }
                    case 11:
                        this.currentScale = new DateAxisMapper.HoursScale();
                        if (scaleCount == 0) {
                            break;
                        }
                    case 5:
                        this.currentScale = new DateAxisMapper.DaysScale();
                        if (scaleCount == 0) {
                            break;
                        }
                    case 4:
                        this.currentScale = new DateAxisMapper.WeeksScale();
                        if (scaleCount == 0) {
                            break;
                        }
                    case 2:
                        this.currentScale = new DateAxisMapper.MonthsScale();
                        if (scaleCount == 0) {
                            break;
                        }
                    case 1:
                        this.currentScale = new DateAxisMapper.YearsScale();
                        break;
                    default:
                        break;
                }
            }

            return this.currentScale;
        }
    }

    /**
     * Uses the default-style DateFormat from the constructor, independent of the per-unit label
     * formats.
     */
    public String formatKey(Object key) {
        return this.dateFormat.format((Date)key);
    }

    // Binary search for the first mark that is not before the given time
    private static int searchIndex(Date[] arr, long value) {
        // high starts at the last index, so a time after every mark returns the last index, and an
        // empty array returns 0.
        int low = 0;
        int high = arr.length - 1;
        boolean first = scaleCount == 0;

        while(true) {
            int i;
            if (first) {
                if (low < high) {
                    first = false;
                    continue;
                }

                i = low;
                if (scaleCount == 0) {
                    return i;
                }
            } else {
                i = (low + high) / 2;
            }

            // Example: with marks 10, 20, 30 and a value of 25, the middle index is 1; 25 > 20, so
            // low becomes 2, low equals high, and 2 is returned.
            if (value > arr[i].getTime()) {
                low = i + 1;
                if (scaleCount == 0) {
                    first = true;
                    continue;
                }
            }

            high = i;
            first = true;
        }
    }

    /**
     * Marks each January 1 in the window. The default "yyyy" is assigned without setFormat, so
     * formatSet stays false and the locale overload replaces it with a locale-specific pattern on
     * first use; a yearsFormat set on the mapper is kept.
     */
    class YearsScale extends DateScale {
        AxisScale subScale;

        YearsScale() {
            super(1, 1);
            if (DateAxisMapper.this.yearsFormat != null) {
                this.setFormat(DateAxisMapper.this.yearsFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.format = new SimpleDateFormat("yyyy");
        }

        /**
         * Built lazily and cached; when years are the finest unit it stays null and is checked
         * again on every call.
         */
        public AxisScale getSubScale() {
            if (this.subScale == null) {
                if (DateAxisMapper.this.finestScaleUnits != 1) {
                    this.subScale = DateAxisMapper.this.new MonthsScale();
                }

                return this.subScale;
            } else {
                return this.subScale;
            }
        }

        public String getLabelAt(int index, Locale locale) {
            if (this.formatSet && this.format != null) {
                return this.getLabelAt(index);
            } else {
                this.setFormat(new SimpleDateFormat("yyyy", locale));
                return this.getLabelAt(index);
            }
        }
    }

    /**
     * Marks are count units apart. Each label uses the mapper's format for that unit or falls back
     * to "ss", "mm", "hh" (12-hour clock), "dd", "MM" or "yyyy". Week steps use the day format, so
     * week marks show the day of month.
     */
    class StepScale extends DateScale {
        AxisScale subScale;

        StepScale() {
            super(DateAxisMapper.this.stepUnits, DateAxisMapper.this.stepCount);
            switch (DateAxisMapper.this.stepUnits) {
                case 13:
                    if (DateAxisMapper.this.secondsFormat != null) {
                        this.setFormat(DateAxisMapper.this.secondsFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("ss"));
                    if (DateAxisMapper.scaleCount == 0) {
                        return;
                    }
                case 12:
                    if (DateAxisMapper.this.minutesFormat != null) {
                        this.setFormat(DateAxisMapper.this.minutesFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("mm"));
                    if (DateAxisMapper.scaleCount == 0) {
                        return;
                    }
                case 11:
                    if (DateAxisMapper.this.hoursFormat != null) {
                        this.setFormat(DateAxisMapper.this.hoursFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("hh"));
                    if (DateAxisMapper.scaleCount == 0) {
                        return;
                    }
                case 5:
                    if (DateAxisMapper.this.daysFormat != null) {
                        this.setFormat(DateAxisMapper.this.daysFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("dd"));
                    if (DateAxisMapper.scaleCount == 0) {
                        return;
                    }
                case 4:
                    if (DateAxisMapper.this.daysFormat != null) {
                        this.setFormat(DateAxisMapper.this.daysFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("dd"));
                    if (DateAxisMapper.scaleCount == 0) {
                        return;
                    }
                case 2:
                    if (DateAxisMapper.this.monthsFormat != null) {
                        this.setFormat(DateAxisMapper.this.monthsFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("MM"));
                    if (DateAxisMapper.scaleCount == 0) {
                        return;
                    }
                case 1:
                    if (DateAxisMapper.this.yearsFormat != null) {
                        this.setFormat(DateAxisMapper.this.yearsFormat);
                        if (DateAxisMapper.scaleCount == 0) {
                            return;
                        }
                    }

                    this.setFormat(new SimpleDateFormat("yyyy"));
                    break;
                default:
                    break;
            }

        }

        /**
         * Step scales have no finer level.
         */
        public AxisScale getSubScale() {
            return null;
        }

        /**
         * The combined "dd:hh:mm:ss" pattern applies only while no format is set, and the
         * constructor sets one for every unit setStepScale accepts.
         */
        public String getLabelAt(int index, Locale locale) {
            if (this.formatSet && this.format != null) {
                return this.getLabelAt(index);
            } else {
                this.setFormat(new SimpleDateFormat("dd:hh:mm:ss", locale));
                return this.getLabelAt(index);
            }
        }
    }

    /**
     * Weekly marks 7 days apart, starting from the visible minimum's day at midnight rather than
     * from a fixed weekday, because DateScale copies day, month and year for this unit and a step
     * of 1 never shifts the start.
     */
    class WeeksScale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        WeeksScale() {
            super(4, 1);
        }

        public AxisScale getSubScale() {
            if (this.subScale == null) {
                if (DateAxisMapper.this.finestScaleUnits != 4) {
                    this.subScale = DateAxisMapper.this.new DaysScale();
                }

                return this.subScale;
            } else {
                return this.subScale;
            }
        }

        /**
         * The label is the week-of-month number (e.g. "2") read from the shared calendar, so no
         * DateFormat is used and the locale argument is ignored.
         */
        protected String formatDate(Date date) {
            DateAxisMapper.this.calendar.setTime(date);
            return Integer.toString(DateAxisMapper.this.calendar.get(4));
        }

        public String getLabelAt(int index, Locale locale) {
            return this.getLabelAt(index);
        }
    }

    /**
     * Marks at midnight of each day. The format goes through setFormat, so formatSet is true and
     * the locale overload keeps it.
     */
    class DaysScale extends DateScale {
        AxisScale subScale;

        DaysScale() {
            super(5, 1);
            if (DateAxisMapper.this.daysFormat != null) {
                this.setFormat(DateAxisMapper.this.daysFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.setFormat(new SimpleDateFormat("dd"));
        }

        public AxisScale getSubScale() {
            if (this.subScale == null) {
                if (DateAxisMapper.this.finestScaleUnits != 5) {
                    this.subScale = DateAxisMapper.this.new HoursScale();
                }

                return this.subScale;
            } else {
                return this.subScale;
            }
        }

        public String getLabelAt(int index, Locale locale) {
            if (this.formatSet && this.format != null) {
                return this.getLabelAt(index);
            } else {
                this.setFormat(new SimpleDateFormat("dd", locale));
                return this.getLabelAt(index);
            }
        }
    }

    /**
     * Base for all scales: the constructor computes the mark dates once, and label, position and
     * nearest-mark lookups index into that array. Marks do not follow later range changes;
     * getScale builds a new scale instead.
     */
    abstract class DateScale implements AxisScale, Serializable {
        DateFormat format;
        protected final Date[] marks;
        protected boolean formatSet;

        /**
         * Keeps formatSet in step with format: non-null sets it true, null sets it false. The
         * locale overloads in subclasses substitute a locale pattern only while it is false.
         */
        protected void setFormat(DateFormat format) {
            this.format = format;
            if (format != null) {
                this.formatSet = true;
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.formatSet = false;
        }

        DateScale(int units, int step) {
            int count = DateAxisMapper.scaleCount;
            this.formatSet = false;
            // The mapper calendar is set to the visible minimum so its fields can be read; the
            // clone carries over its time zone and other settings.
            DateAxisMapper.this.calendar.setTime(DateAxisMapper.this.visibleRange.getMinimum());
            Calendar cal = (Calendar)DateAxisMapper.this.calendar.clone();
            // Clearing also zeroes milliseconds and every field not copied below, so fields finer
            // than the unit stay at their start values and the visible minimum is truncated to the
            // unit.
            cal.clear();
            cal.set(13, 0);
            cal.set(12, 0);
            cal.set(11, 0);
            cal.set(5, 1);
            cal.set(2, 0);
            cal.set(1, 2000);
            // Copy the fields from the given unit up to the year
            switch (units) {
                // Example for minutes (12): a minimum of 10:37:20 becomes 10:37:00 on the same
                // day.
                case 13:
                    cal.set(13, DateAxisMapper.this.calendar.get(13));
                case 12:
                    cal.set(12, DateAxisMapper.this.calendar.get(12));
                case 11:
                    cal.set(11, DateAxisMapper.this.calendar.get(11));
                case 4:
                case 5:
                    cal.set(5, DateAxisMapper.this.calendar.get(5));
                case 2:
                    cal.set(2, DateAxisMapper.this.calendar.get(2));
                case 1:
                    cal.set(1, DateAxisMapper.this.calendar.get(1));
                    break;
                // Week of month (4) copies the day, month and year like day of month (5).
                default:
                    break;
            }

            // Aligns the start down to a multiple of step: for 10-minute steps, minute 37 gives
            // add(-7) and a start of 10:30. Days are 1-based, so a 3-day step from day 7 lands on
            // day 6.
            cal.add(units, -cal.get(units) % step);
            ObjectArray markArray = new ObjectArray();

            // Walks forward from the aligned start, skipping marks before the visible minimum and
            // stopping at the first mark after the maximum; both ends are inclusive. Example: a
            // window of 10:37:20..11:05 with 10-minute steps gives 10:40, 10:50 and 11:00.
            while (true) {
                Date date = cal.getTime();
                cal.add(units, step);
                if (date.before(DateAxisMapper.this.visibleRange.getMinimum())) {
                    continue;
                }
                if (date.after(DateAxisMapper.this.visibleRange.getMaximum())) {
                    break;
                }
                markArray.addElement(date);
                if (count != 0) {
                    break;
                }
            }

            this.marks = (Date[])markArray.toArray(new Date[markArray.size()]);
            if (AbstractChartObject.countScales) {
                count++;
                DateAxisMapper.scaleCount = count;
            }
        }

        protected String formatDate(Date date) {
            return this.format.format(date);
        }

        /**
         * index must lie in 0..getMarkCount()-1.
         */
        public String getLabelAt(int index) {
            return this.formatDate(this.marks[index]);
        }

        /**
         * Same fraction as the mapper's map; an empty mark array returns 0.0 instead of indexing.
         */
        public double mapMark(int index) {
            return this.marks.length == 0 ? (double)0.0F : (double)(this.marks[index].getTime() - DateAxisMapper.this.visibleRange.getLongMinimum()) / DateAxisMapper.this.visibleRange.getRange();
        }

        /**
         * Converts the axis position back to a time and finds the first mark not before it. The
         * previous mark is chosen only if it is strictly closer, so ties go to the later mark:
         * with marks 10, 20, 30 and a time of 25, both distances are 5 and index 2 is returned.
         */
        public int findNearestMark(double axisPos) {
            long time = DateAxisMapper.this.visibleRange.getLongMinimum() + (long)(axisPos * DateAxisMapper.this.visibleRange.getRange());
            int index = DateAxisMapper.searchIndex(this.marks, time);
            if (index > 0 && time - this.marks[index - 1].getTime() < this.marks[index].getTime() - time) {
                return index - 1;
            } else {
                return index;
            }
        }

        public int getMarkCount() {
            return this.marks.length;
        }

        /**
         * Kept by scales without a finer level, such as SecondsScale, which does not override it.
         */
        public AxisScale getSubScale() {
            return null;
        }

        public abstract String getLabelAt(int index, Locale locale);
    }

    /**
     * Marks every second. "ss" is assigned directly, so formatSet stays false, but the locale
     * overload ignores the locale anyway.
     */
    class SecondsScale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        SecondsScale() {
            super(13, 1);
            if (DateAxisMapper.this.secondsFormat != null) {
                this.setFormat(DateAxisMapper.this.secondsFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.format = new SimpleDateFormat("ss");
        }

        public String getLabelAt(int index, Locale locale) {
            return this.getLabelAt(index);
        }
    }

    class MinutesScale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        MinutesScale() {
            super(12, 1);
            if (DateAxisMapper.this.minutesFormat != null) {
                this.setFormat(DateAxisMapper.this.minutesFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.format = new SimpleDateFormat("HH:mm");
        }

        /**
         * Any finest unit other than minutes, coarser ones included, leads to Seconds10Scale.
         */
        public AxisScale getSubScale() {
            if (this.subScale == null) {
                if (DateAxisMapper.this.finestScaleUnits != 12) {
                    this.subScale = DateAxisMapper.this.new Seconds10Scale();
                }

                return this.subScale;
            } else {
                return this.subScale;
            }
        }

        public String getLabelAt(int index, Locale locale) {
            return this.getLabelAt(index);
        }
    }

    /**
     * Hourly marks; hoursFormat is never consulted because formatDate is overridden.
     */
    class HoursScale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        HoursScale() {
            super(11, 1);
        }

        public AxisScale getSubScale() {
            if (this.subScale == null) {
                if (DateAxisMapper.this.finestScaleUnits != 11) {
                    this.subScale = DateAxisMapper.this.new Minutes10Scale();
                }

                return this.subScale;
            } else {
                return this.subScale;
            }
        }

        /**
         * Uses the 24-hour clock without a leading zero, so nine in the morning becomes "9:00", in
         * the shared calendar's time zone.
         */
        protected String formatDate(Date date) {
            DateAxisMapper.this.calendar.setTime(date);
            return Integer.toString(DateAxisMapper.this.calendar.get(11)) + ":00";
        }

        public String getLabelAt(int index, Locale locale) {
            return this.getLabelAt(index);
        }
    }

    /**
     * Marks on the first of each month with short month names, localized by the locale overload
     * unless monthsFormat was set.
     */
    class MonthsScale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        MonthsScale() {
            super(2, 1);
            if (DateAxisMapper.this.monthsFormat != null) {
                this.setFormat(DateAxisMapper.this.monthsFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.format = new SimpleDateFormat("MMM");
        }

        /**
         * A finest unit of months gives no sub-scale, weeks gives WeeksScale, and anything else
         * gives DaysScale, so hours and finer units come through the day chain.
         */
        public AxisScale getSubScale() {
            if (this.subScale == null) {
                if (DateAxisMapper.this.finestScaleUnits != 2) {
                    if (DateAxisMapper.this.finestScaleUnits != 4) {
                        this.subScale = DateAxisMapper.this.new DaysScale();
                        if (DateAxisMapper.scaleCount == 0) {
                            return this.subScale;
                        }
                    }

                    this.subScale = DateAxisMapper.this.new WeeksScale();
                }

                return this.subScale;
            } else {
                return this.subScale;
            }
        }

        public String getLabelAt(int index, Locale locale) {
            if (this.formatSet && this.format != null) {
                return this.getLabelAt(index);
            } else {
                this.setFormat(new SimpleDateFormat("MMM", locale));
                return this.getLabelAt(index);
            }
        }
    }

    /**
     * Marks at :00, :10, :20 and so on within the visible window.
     */
    class Minutes10Scale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        Minutes10Scale() {
            super(12, 10);
            if (DateAxisMapper.this.minutesFormat != null) {
                this.setFormat(DateAxisMapper.this.minutesFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.format = new SimpleDateFormat("HH:mm");
        }

        /**
         * Always descends to single minutes, whatever finestScaleUnits holds.
         */
        public AxisScale getSubScale() {
            if (this.subScale == null) {
                this.subScale = DateAxisMapper.this.new MinutesScale();
            }

            return this.subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return this.getLabelAt(index);
        }
    }

    /**
     * Marks at :00, :10 and so on in seconds; its sub-scale is always SecondsScale, whatever
     * finestScaleUnits holds.
     */
    class Seconds10Scale extends DateAxisMapper.DateScale {
        AxisScale subScale;

        Seconds10Scale() {
            super(13, 10);
            if (DateAxisMapper.this.secondsFormat != null) {
                this.setFormat(DateAxisMapper.this.secondsFormat);
                if (DateAxisMapper.scaleCount == 0) {
                    return;
                }
            }

            this.format = new SimpleDateFormat("ss");
        }

        public AxisScale getSubScale() {
            if (this.subScale == null) {
                this.subScale = DateAxisMapper.this.new SecondsScale();
            }

            return this.subScale;
        }

        public String getLabelAt(int index, Locale locale) {
            return this.getLabelAt(index);
        }
    }

    class RangeListener implements AxisMapperRangeListener {
        /**
         * Notifies without recomputing visibleRange, so listeners still see the previous window at
         * this point.
         */
        public void rangeAdjusting(AxisMapperRange range) {
            DateAxisMapper.super.fireMappingChanged();
        }

        public void rangeShifted(AxisMapperRange range) {
            this.rangeChanged(range);
        }

        /**
         * Recomputes the window and drops the cached scale even while adjusting, but notifies only
         * once adjusting has ended.
         */
        public void rangeChanged(AxisMapperRange range) {
            DateAxisMapper.this.updateVisibleRange();
            if (!range.isAdjusting()) {
                DateAxisMapper.super.fireMappingChanged();
            }

        }
    }
}
