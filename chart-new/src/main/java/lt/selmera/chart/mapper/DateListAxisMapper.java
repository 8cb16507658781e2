package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.util.DoubleComparator;

/**
 * List of dates as an axis mapper. It maps different dates to the coordinate axis.
 * The dates should be sorted in ascending order. Dates on the coordinate axis are
 * divided by the same distance ignoring the actual time of the dates.<br><br>
 * If labels of the date scale are shown and the default date format in the
 * mapper doesn't suit you, then you can set date format manually with {@link #setDateFormat(DateFormat, int)}.
 *
 * @see AxisScale
 */
public class DateListAxisMapper extends CountableAxisMapper {
	private static final long serialVersionUID = -2377926796506241874L;
	
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	private AxisMapperRange mapperRange;
	/**
	 * Sorted ascending and free of nulls; findDate and the marks depend on this.
	 */
	private Date[] dates;
	/** Index of the first date in visible range of the axis */
	private int startViewI;
	/** Index of the last date in visible range of the axis */
	private int endViewI;
	class RangeListener implements AxisMapperRangeListener, Serializable {
		private static final long serialVersionUID = -5052370480838247519L;
		/**
		 * While the range is adjusting, listeners are told but the visible indexes are not
		 * recomputed.
		 */
		public void rangeAdjusting(AxisMapperRange range) {
			fireMappingChanged();
		}
		/**
		 * A shift is handled exactly like a range change.
		 */
		public void rangeShifted(AxisMapperRange range) {
			rangeChanged(range);
		}
		public void rangeChanged(AxisMapperRange range) {
			adjustViewRange();
			// Indexes are recomputed on every change; listeners hear of it only once adjusting
			// ends.
			if (!range.isAdjusting()) fireMappingChanged();
		}
	}
	/** Size of the interval which in visible range of the axis, before actual start of the values */
	private double startMark;
	/** Size of the interval which in visible range of the axis, after actual end of the values */
	private double endMark;
	/** Scale-marks grid type */
	private int startingScaleUnits = Calendar.YEAR;
	/**
	 * Subscales stop at this unit; with showAllTicks set, the scale of this unit marks every
	 * visible date.
	 */
	private int finestScaleUnits = Calendar.SECOND;
	private Calendar calendar;
	private DateFormat dateFormat;
	private Hashtable<Integer, DateFormat> dateFormatHash = new Hashtable<Integer, DateFormat>();
	private Hashtable<Integer, SimpleDateFormat> defaultDateFormat = new Hashtable<Integer, SimpleDateFormat>();
	private AxisScale scale;
	private boolean showAllTicks = false;
	
	public DateListAxisMapper (Date[] dates) {
		this(dates, new SimpleAxisMapperRange());
	}
	
	/**
	 * Creates new date list mapper
	 *
	 * @param dates list of the dates to be mapped, sorted in ascending order.
	 *              This list should be backed by external
	 *              link or mapperList should be notified about change
	 * @param mapperRange visible values range in this mapperList
	 * 
	 * @see lt.selmera.chart.mapper.SimpleAxisMapperRange
	 */
	public DateListAxisMapper (Date[] dates, AxisMapperRange mapperRange) {
		// Rejected before any field is set, so a failed construction registers no listener.
		for (Date date : dates) {
			if (date == null) throw new IllegalArgumentException("There are null " +
					"values in the date array.");
		}
		initDefaultFormats();
		this.dates = dates;
		this.mapperRange = mapperRange;
		mapperRange.addListener(rangeListener);
		calendar = Calendar.getInstance();
		dateFormat = DateFormat.getInstance();
		// Needs dates and mapperRange already set.
		adjustViewRange();
	}
	
	private void initDefaultFormats() {
		// YEAR
		defaultDateFormat.put(Calendar.YEAR, new SimpleDateFormat("yyyy"));
		// MONTH
		defaultDateFormat.put(Calendar.MONTH, new SimpleDateFormat("MMM"));
		// DAY
		defaultDateFormat.put(Calendar.DATE, new SimpleDateFormat("dd"));
		// WEEK
		defaultDateFormat.put(Calendar.WEEK_OF_MONTH, new SimpleDateFormat("W"));
		// HOUR
		defaultDateFormat.put(Calendar.HOUR, new SimpleDateFormat("hh"));
		defaultDateFormat.put(Calendar.HOUR_OF_DAY, new SimpleDateFormat("HH"));
		// MINUTE
		defaultDateFormat.put(Calendar.MINUTE, new SimpleDateFormat("mm"));
		// SECOND
		defaultDateFormat.put(Calendar.SECOND, new SimpleDateFormat("ss"));
		// MILLISECOND
		defaultDateFormat.put(Calendar.MILLISECOND, new SimpleDateFormat("SSS"));
	}
	
	/**
	 * Next finer unit in the chain YEAR, MONTH, DATE, HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND;
	 * MILLISECOND has none. HOUR and HOUR_OF_DAY both step to MINUTE.
	 */
	private DateScale getSubscale (int unit) {
		switch (unit) {
			case Calendar.YEAR :
				return new DefaultDateScale(Calendar.MONTH);
			case Calendar.MONTH :
				return new DefaultDateScale(Calendar.DATE);
			case Calendar.DATE :
				return new DefaultDateScale(Calendar.HOUR_OF_DAY);
			case Calendar.HOUR :
			case Calendar.HOUR_OF_DAY :
				return new DefaultDateScale(Calendar.MINUTE);
			case Calendar.MINUTE :
				return new DefaultDateScale(Calendar.SECOND);
			case Calendar.SECOND :
				return new DefaultDateScale(Calendar.MILLISECOND);
			case Calendar.MILLISECOND :
				return null;
			default :
				throw new IllegalArgumentException("Illegal date scale units");
		}
	}
	
	/**
	 * WEEK_OF_MONTH has a default format but is rejected here, so it can never get a user format.
	 */
	private void validateScale (int unit) {
		switch (unit) {
			case Calendar.MILLISECOND :
			case Calendar.SECOND :
			case Calendar.MINUTE :
			case Calendar.HOUR_OF_DAY :
			case Calendar.HOUR :
			case Calendar.DATE :
			case Calendar.MONTH :
			case Calendar.YEAR :
				break;
			default :
				throw new IllegalArgumentException("Illegal date scale units");
		}
	}
	
	/**
	 * Sets calendar that will be used for time calculations.
	 *
	 * @see #getCalendar()
	 */
	public void setCalendar(Calendar calendar) {
		// The cached scale is not cleared, so marks from the previous calendar remain until it is
		// rebuilt.
		this.calendar = calendar;
	}
	
	/**
	 * Scale marks grid of the top level scale of the axis.
	 *
	 * Allowed existing constants for the grids are: 
	 * - <code>Calendar.MILLISECOND</code>
	 * - <code>Calendar.SECOND</code>
	 * - <code>Calendar.MINUTE</code>
	 * - <code>Calendar.HOUR_OF_DAY</code>, <code>Calendar.HOUR</code>
	 * - <code>Calendar.DATE</code>
	 * - <code>Calendar.MONTH</code>
	 * - <code>Calendar.YEAR</code>
	 *
	 * @param unit units of the date scale
	 *
	 * @throws IllegalArgumentException if unit is illegal
	 */
	public void setStartingScaleUnits(int unit) {
		validateScale(unit);
		startingScaleUnits = unit;
		scale = null;
	}
	
	
	/**
	 * Finest scale marks grid which will divide the axis;
	 * no sub scales are created below it.
	 *
	 * Allowed existing constants for the grids are: 
	 * - <code>Calendar.MILLISECOND</code>
	 * - <code>Calendar.SECOND</code>
	 * - <code>Calendar.MINUTE</code>
	 * - <code>Calendar.HOUR_OF_DAY</code>, <code>Calendar.HOUR</code>
	 * - <code>Calendar.DATE</code>
	 * - <code>Calendar.MONTH</code>
	 * - <code>Calendar.YEAR</code>
	 *
	 * @param unit units of the date scale
	 *
	 * @throws IllegalArgumentException if unit is illegal
	 */
	public void setFinestScaleUnits(int unit) {
		validateScale(unit);
		finestScaleUnits = unit == Calendar.HOUR ? Calendar.HOUR_OF_DAY : unit;
		scale = null;
	}
	
	/**
	 * Optional parameter. {@link DateFormat} used for the labels of the {@link AxisScale}
	 * If it is null then the default format is used.
	 *
	 * @param format {@link DateFormat} added for specified unit, if null then format is removed
	 * @param unit units of the date scale
	 *
	 * @see java.text.SimpleDateFormat
	 *
	 * @throws IllegalArgumentException if unit is illegal
	 */
	public void setDateFormat(DateFormat format, int unit) {
		validateScale(unit);
		if (format != null) {
			dateFormatHash.put(unit, format);
			// formatKey uses whichever format was set last, for any unit; removing a unit's format
			// does not reset it. The cached scale is cleared so it is rebuilt with the new format.
			this.dateFormat = format;
		} else dateFormatHash.remove(unit);
		scale = null;
	}
	
	/**
	 * Used for the time calculations
	 * @return calendar used in this object
	 *
	 * @see #setCalendar(Calendar)
	 */
	public Calendar getCalendar() {
		return calendar;
	}
	
	
	/**
	 * Returns format of the labels for given scale units
	 *
	 * @param unit units of the date scale
	 *
	 * @return format of the labels for given scale units
	 *
	 * @throws IllegalArgumentException if unit is illegal
	 */
	public DateFormat getDateFormat(int unit) {
		validateScale(unit);
		return dateFormatHash.get(unit);
	}
	
	/**
	 * Range of the values visible on the coordinate axis. 
	 *
	 * @return Range of the values visible on the coordinate axis.
	 */
	public AxisMapperRange getViewRange() {
		return mapperRange;
	}
	
	/**
	 * Sets the date list for the mapper.
	 *
	 * @param dates dates for the mapper, sorted in ascending order.
	 *              This list should be backed by external
	 *              link or mapperList should be notified about change
	 */
	public void setDates(Date[] dates) {
		for (Date date : dates) {
			if (date == null) throw new IllegalArgumentException("There are null " +
					"values in the date array.");
		}
		this.dates = dates;
		double oldMin = mapperRange.getMinimum().doubleValue();
		double oldMax = mapperRange.getMaximum().doubleValue();
		// When the range already is [0, 1], setting it again may not report a change, so the view
		// is adjusted and listeners notified directly; otherwise the reset range reaches
		// rangeListener.
		if (DoubleComparator.equals(oldMin, 0) && DoubleComparator.equals(oldMax, 1)) {
			adjustViewRange();
			fireMappingChanged();
		} else {
			mapperRange.setRange(0.0, 1.0);
		}
		scale = null;
	}
	
	/**
	 * Adds date to the mapper.
	 * The date should be unique.
	 * Don't use this method many times because adding
	 * element to the array demands reallocation of memory
	 * and consumes CPU.
	 *
	 * The view range will be adjusted and mapping listeners will be notified about the
	 * mapping change
	 *
	 * @param date date to add

	 * @throws IllegalArgumentException if date is null or already added
	 */
	public void addDate(Date date) {
		if (date == null) throw new IllegalArgumentException("Null is not allowed for the dates.");
		// Uniqueness is by millisecond value, not by object identity.
		for (Date d : dates) {
			if (d.getTime() == date.getTime()) {
				throw new IllegalArgumentException("This date already was " +
						"added to the date list.");
			}
		}
		// The date is appended, not inserted; it must be later than every registered date, or
		// findDate and the marks lose the ascending order they rely on.
		Date[] datesAdded = new Date[dates.length + 1];
		System.arraycopy(dates, 0, datesAdded, 0, dates.length);
		datesAdded[datesAdded.length - 1] = date;
		dates = datesAdded;
		scale = null;
		adjustViewRange();
		fireMappingChanged();
	}
	
	/**
	 * Sets visible range of the mapper by dates. The dates on the borders are included to the range.
	 *
	 * @param from start of the visible range.
	 *             If outside the range of the actual
	 *             date values then set to the the start/end date.
	 * @param to   end of the visible range.
	 *             If outside the range of the actual
	 *             date values then set to the the start/end date.
	 *
	 * @throws IllegalArgumentException when the adjusted start and end of the range are equal.
	 */
	public void setVisibleRange(Date from, Date to) {
		// Needs at least two distinct dates; an empty array fails here and a single date gives
		// start == end.
		long minTime = dates[0].getTime();
		long maxTime = dates[dates.length - 1].getTime();
		long start = Math.max(Math.min(from.getTime(), maxTime), minTime);
		long end = Math.min(Math.max(to.getTime(), minTime), maxTime);
		if (start == end) {
			throw new IllegalArgumentException("Visible range must be greater than 0 miliseconds"); 
		}
		// findDate needs an exact match, so after clamping, from and to must each equal a
		// registered date or lie outside the date span.
		startViewI = findDate(dates, start);
		endViewI = Math.max(0, findDate(dates, end));
		endMark = 0;
		startMark = 0;
		// Index to normalized bound. For 5 dates, indexes 1 and 3 give the range [0.25, 0.75].
		// A border date whose slot center falls outside gets its whole slot, so for 5 dates
		// indexes 0 and 1 give [0, 0.4] rather than [0, 0.25].
		double min = startViewI / (double) (dates.length - 1);
		double max = endViewI / (double) (dates.length - 1);
		if ((startViewI + 0.5) / dates.length < min) min = startViewI / (double) dates.length;
		if ((endViewI + 0.5) / dates.length > max) max = (endViewI + 1) / (double) dates.length;
		mapperRange.setRange(min, max);
		scale = null;
	}
	
	/**
	 * Converts the normalized view range into the indexes of the first and last visible date. Each
	 * date owns a slot of width 1/n centered at (i + 0.5)/n, and a date counts as visible when its
	 * center lies inside the range. For 4 dates and range [0.25, 0.75]: minI = 1, maxI = 3,
	 * startViewI = ceil(0.5) = 1, endViewI = floor(2.5) = 2, startMark = 0.25, endMark = 0.25.
	 */
	private void adjustViewRange() {
		double minI = dates.length * mapperRange.getMinimum().doubleValue();
		double maxI = dates.length * mapperRange.getMaximum().doubleValue();
		int startIntView = (int)Math.ceil(minI - 0.5);
		int endIntView = (int)Math.floor(maxI - 0.5);
		// The cached scale holds marks for the old indexes, so it is dropped only when they move.
		if (startViewI != startIntView || endViewI != endIntView) {
			scale = null;
		}
		startViewI = startIntView;
		endViewI = endIntView;
		startMark = (startViewI + 0.5 - minI)/(maxI - minI);
		endMark = (maxI - endViewI - 0.5)/(maxI - minI);
	}
	
	public double map(Object date) {
		long milis = ((Date)date).getTime();
		int index = findDate(dates, milis);
		if (dates[index].getTime() != milis) throw new IllegalArgumentException("Can't map this time: " + date); 
		return map(index);
	}
	
	/**
	 * Maps date on the number line. Dates are put on the 
	 * real number line in the order they were registered,
	 * and latest one by the date is on the right hand side of the
	 * axis.
	 *
	 * @param index index of the date in the list of <code>Date</code> registered with this mapper
	 *
	 * @return position on the coordinate axis
	 *
	 * @throws IllegalArgumentException if index not in range of the date array.
	 */
	protected double map(int index) {
		if (dates.length == 0) throw new IllegalArgumentException("0 dates are " +
				"register in the mapper. Can't perform mapping.");
		if (index < 0 || index >= dates.length) throw new IllegalArgumentException(
				"Index of the dates list element should " +
				"be between 0 and max index of the list.");
		double full = (1.0/(mapperRange.getMaximum().doubleValue() -
				mapperRange.getMinimum().doubleValue()));
		double dist = full / (dates.length);
		// Centers each date in its slot and shifts by the view start. For 4 dates and range [0,
		// 1]: dist = 0.25, index 0 maps to 0.125 and index 3 to 0.875. With range [0.5, 1]: full =
		// 2, dist = 0.5, index 2 maps to 0.25. Dates outside the view map outside [0, 1].
		return dist * index + dist/2 - mapperRange.getMinimum().doubleValue() * full;
	}
	
	/**
	 * Returns date which lays in specified position in
	 * the axis.
	 *
	 * @param position position on the number line from [0 .. 1]
	 *
	 * @throws IllegalArgumentException if position goes beyond [0 .. 1] interval
	 */
	@Override
	public Object mapBack(double position) {
		if (Double.isNaN(position) || Double.isInfinite(position) || position < 0 || position > 1) {
			throw new IllegalArgumentException("Position on the coordinate axis should " +
					"be from range [0..1].");
		}
		double full = (1.0/(mapperRange.getMaximum().doubleValue() -
				mapperRange.getMinimum().doubleValue()));
		double dist = full / dates.length;
		double pos = position + mapperRange.getMinimum().doubleValue() * full - dist/2;
		// The date whose slot holds the position, as map() lays the slots out; position 1 is the
		// last date.
		int index = (int) Math.min(Math.round(pos/dist), dates.length - 1);
		return dates[index];
	}
	
	/**
	 * Returns the scale of the axis. It is created for the units set through
	 * {@link #setStartingScaleUnits(int)} on the first request after a change.
	 *
	 * @return scale of the axis with grid and
	 *         its representation on visible range of the axis.
	 * @see AxisScale
	 */
	public AxisScale getScale() {
		// Built lazily against the current startViewI and endViewI; changes to dates, view or
		// units set scale to null.
		if (scale == null) {
			scale = new DefaultDateScale(startingScaleUnits);
		}
		return scale;
	}
	
	/**
	 * @return total number of dates
	 */
	public int getElementCount() {
		return dates.length;
	}
	
	/**
	 * Formats date set as a key to the mapper with the date format
	 * last set through {@link #setDateFormat(DateFormat, int)}, or with
	 * {@link DateFormat#getInstance()} before any is set.
	 *
	 * @param key date to format
	 *
	 * @return formatted date
	 */
	public String formatKey(Object key) {
		return dateFormat.format((Date)key);
	}
	
	/**
	 * Finds exact match for the input time in sorted array.
	 * @param milis time to find
	 *
	 * @throws IllegalArgumentException if there is no such time in the list. 
	 */
	private static int findDate (Date[] array, long milis) {
		int start = 0;
		int end = array.length - 1;
		while (start < end) {
			int i = (start + end)/2;
			if (milis > array[i].getTime()) start = i + 1;
			else end = i;
		}
		if (array[start].getTime() == milis) return start;
		throw new IllegalArgumentException("Can't find specified date. It is not in the mapper list.");
	}
	
	abstract class DateScale implements AxisScale, Serializable {
		private static final long serialVersionUID = 9173967829715156092L;
		protected AxisScale subScale;
		protected boolean dateFormatSetByUser = false;
		protected DateFormat dateFormat;
		private Integer[] values;
		protected Locale locale = Locale.getDefault();
		
		public DateScale () {
			values = null;
		}
		
		protected void setValues (Integer[] v) {
			values = v;
		}
		
		public double mapMark(int markI) {
			if (values != null && values.length > markI) {
				return map(values[markI].intValue());
			} else {
				return map(dates[(markI + startViewI)]);
			}
		}
		
		public int findNearestMark(double mapPosition) {
			if (values != null && values.length > 0) {
				double max = mapMark(values.length - 1);
				double min = mapMark(0);
				// Linear interpolation between the first and last mark, with 0.5/(length - 1) added
				// so the result rounds to the nearest mark. For 5 marks from 0.1 to 0.9, position
				// 0.61 gives (0.6375 + 0.125) * 4 = 3.05, index 3. With one mark max equals min, and
				// the NaN result casts to 0.
				int index = (int)(((mapPosition - min)/(max - min) + 0.5/(values.length - 1))*(values.length - 1));
				return Math.min(values.length - 1, Math.max(0, index));
			}
			int count = endViewI - startViewI;
			// Same rounding over the visible dates, with startMark and endMark removing the empty
			// margins; a single visible date makes count 0 and yields index 0.
			int index = (int)(((mapPosition - startMark) /
					(1 - startMark - endMark) + 0.5/count) * count);
			return Math.min(count, Math.max(0, index));
		}
		
		public int getMarkCount() {
			// Null values mean every visible date is a mark; an empty array means none.
			if (values != null) return values.length;
			return endViewI - startViewI + 1;
		}
		
		public double[] mapMarkTicks(int markI) {
			return new double[]{ mapMark(markI) };
		}
		
		public String getLabelAt(int markI) {
			// Rebuilt on every call so labels follow the scale locale; the time zone is copied
			// because a new SimpleDateFormat starts in the default zone. Only pattern and time
			// zone carry over.
			if (dateFormat instanceof SimpleDateFormat) {
				TimeZone tz = dateFormat.getTimeZone();
				dateFormat = new SimpleDateFormat(((SimpleDateFormat)dateFormat).toPattern(), locale);
				dateFormat.setTimeZone(tz);
			}
			// values holds absolute date indexes, while markI without values counts from
			// startViewI.
			if (values != null && values[markI] != null) {
				return dateFormat.format(dates[values[markI].intValue()]); 
			} else {
				calendar.setTime(dates[markI + startViewI]);
				return dateFormat.format(dates[markI + startViewI]);
			}
		}
		
		public void setLocale(Locale locale) {
			this.locale = locale;
		}

		public Locale getLocale() {
			return locale;
		}
		
		public boolean isDateFormatSetByUser() {
			return dateFormatSetByUser;
		}
	}
	
	class DefaultDateScale extends DateScale {
		private static final long serialVersionUID = 7614893251968217491L;
		private int unit;
		
		public DefaultDateScale (int unit) {
			this.unit = unit;
			if (dateFormatHash.get(unit) != null) {
				dateFormatSetByUser = true;
				dateFormat = dateFormatHash.get(unit);
			} else {
				dateFormat = defaultDateFormat.get(unit);
			}
			// values stay unset, so every visible date becomes a mark
			if (showAllTicks && finestScaleUnits == (unit == Calendar.HOUR ? Calendar.HOUR_OF_DAY : unit)) return;
			// A mark starts at each visible date whose calendar field differs from that of the
			// previous date. Only the field value is compared, so for MONTH two adjacent dates in
			// January of different years share a mark.
			List<Integer> temp = new ArrayList<Integer>();
			int prevValue = -1;
			// Seeding from the date just before the view leaves the first visible date unmarked
			// when it continues the same unit. For MONTH with Jan 30, Jan 31, Feb 1 and startViewI
			// = 1, only index 2 is marked.
			if (startViewI > 0) {
				calendar.setTime(dates[startViewI - 1]);
				prevValue = calendar.get(unit == Calendar.HOUR ? Calendar.HOUR_OF_DAY : unit);
			}
			for (int i = startViewI; i <= endViewI; i++) {
				calendar.setTime(dates[i]);
				int value = calendar.get(unit == Calendar.HOUR ? Calendar.HOUR_OF_DAY : unit);
				if (value != prevValue) { 
					temp.add(i);
				}
				prevValue = value;
			}
			super.setValues(temp.toArray(new Integer[temp.size()]));
		}
		
		public String getLabelAt(int markI, Locale locale) {
			this.locale = locale;
			// A default format is rebuilt for the requested locale once; the flag then keeps later
			// calls from replacing it.
			if (!dateFormatSetByUser || dateFormat == null) {
				dateFormat = new SimpleDateFormat(
						defaultDateFormat.get(unit).toPattern(), locale);
				dateFormatSetByUser = true;
			}
			return getLabelAt(markI);
		}
		
		public AxisScale getSubScale() {
			// Created once and cached; no subscale is made below finestScaleUnits.
			if (subScale == null && finestScaleUnits != (unit == Calendar.HOUR ? Calendar.HOUR_OF_DAY : unit)) subScale = getSubscale(unit);
			return subScale;
		}
	}
	
	public void showAllTicks(boolean flag) {
		showAllTicks = flag;
		scale = null;
	}
	
	/**
	 * Returns the internal array itself; writing to it changes the mapping without any
	 * notification.
	 */
	public Date[] getDates() {
		return dates;
	}

	@Override
	public Object[] getRegisteredKeys() {
		return dates;
	}

	@Override
	public int getLabelCount() {
		return dates.length;
	}

	/**
	 * One format per unit in the order YEAR, MONTH, DATE, WEEK_OF_MONTH, HOUR, HOUR_OF_DAY,
	 * MINUTE, SECOND, MILLISECOND, a user format winning over the default. Defaults cover all nine
	 * units, so no entry is null.
	 */
	protected Format[] getFormats() {		
		List<Format> formats = new ArrayList<Format>(); 
		DateFormat format = dateFormatHash.get(Calendar.YEAR);
		if (format == null) format = defaultDateFormat.get(Calendar.YEAR);
		formats.add(format);
		format = dateFormatHash.get(Calendar.MONTH);
		if (format == null) format = defaultDateFormat.get(Calendar.MONTH);
		formats.add(format);
		format = dateFormatHash.get(Calendar.DATE);
		if (format == null) format = defaultDateFormat.get(Calendar.DATE);
		formats.add(format);
		format = dateFormatHash.get(Calendar.WEEK_OF_MONTH);
		if (format == null) format = defaultDateFormat.get(Calendar.WEEK_OF_MONTH);
		formats.add(format);
		format = dateFormatHash.get(Calendar.HOUR);
		if (format == null) format = defaultDateFormat.get(Calendar.HOUR);
		formats.add(format);
		format = dateFormatHash.get(Calendar.HOUR_OF_DAY);
		if (format == null) format = defaultDateFormat.get(Calendar.HOUR_OF_DAY);
		formats.add(format);
		format = dateFormatHash.get(Calendar.MINUTE);
		if (format == null) format = defaultDateFormat.get(Calendar.MINUTE);
		formats.add(format);
		format = dateFormatHash.get(Calendar.SECOND);
		if (format == null) format = defaultDateFormat.get(Calendar.SECOND);
		formats.add(format);
		format = dateFormatHash.get(Calendar.MILLISECOND);
		if (format == null) format = defaultDateFormat.get(Calendar.MILLISECOND);
		formats.add(format);
		return formats.toArray(new Format[formats.size()]);
	}
	
	/**
	 * Measures only the first date with every format and keeps the largest; no dates give 0.
	 */
	public double getPreferredHeight(AbstractGraphics g, AbstractTextPainter tp) {
		Object[] keys = getRegisteredKeys();
		double value = 0;
		if (keys != null && keys.length > 0) {
			Object key = keys[0];
			for (Format format : getFormats()) {
				value = Math.max(getTextHeigh(g, tp, key, format), value);
			}
		}
		return value;
	}
	
	public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter tp) {
		Object[] keys = getRegisteredKeys();
		double value = 0;
		if (keys != null && keys.length > 0) {
			Object key = keys[0];
			for (Format format : getFormats()) {
				value = Math.max(getTextWidth(g, tp, key, format), value);
			}
		}
		return value;
	}
}
