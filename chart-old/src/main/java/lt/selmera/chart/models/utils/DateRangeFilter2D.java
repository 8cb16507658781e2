/*
 * Filters a 2D chart model by comparing one calendar field of its Date values against integer
 * ranges. setFilterType stores the axis, the calendar field and the ranges parsed from a string
 * such as "1-3,7". It then runs filter over every point and collects into listOfIndexes each index
 * for which filter returns false. The filter method and the parser share the intervals list, and
 * filter also reuses one Calendar instance.
 */
package lt.selmera.chart.models.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.models.FilteredChartDataModel2D;
import lt.selmera.util.IntArray;

/**
 * Filtering data model by date range
 */
public class DateRangeFilter2D
    extends FilteredChartDataModel2D {
  /**
   * A single Calendar is reused by every filter call, and each call resets its time before reading
   * the field.
   */
  private Calendar calendar = Calendar.getInstance();
  private ArrayList intervals;
  public final static int X_FIELD_FILTERING = 0;
  public final static int Y_FIELD_FILTERING = 1;
  /**
   * Only X_FIELD_FILTERING selects X values in filter, and any other axis value reads Y.
   */
  private int filterAxis = Y_FIELD_FILTERING;
  private int calendarField = Calendar.MILLISECOND;

  public DateRangeFilter2D() {
  }

  public DateRangeFilter2D(ChartDataModel2D dataModel) {
    this.dataModel = dataModel;
  }

  /**
   * Returns false when no intervals have been parsed yet, and when the value is null or not a
   * Date. Bounds are inclusive. For example, with Calendar.HOUR_OF_DAY and "9-17", a date at 12:30
   * gives 12 and matches.
   */
  public boolean filter(ChartDataModel2D dataModel, int index) {
    boolean isInInterval = false;
    if (intervals != null) {
      Object orig = (filterAxis == X_FIELD_FILTERING)
          ? dataModel.getXValueAt(index)
          : dataModel.getYValueAt(index);

      if (orig != null && (orig instanceof Date)) {
        Date date = (Date) orig;
        calendar.setTime(date);

        Interval interval;
        int intervalsCount = intervals.size();
        for (int i = 0; i < intervalsCount; i++) {
          interval = (Interval) intervals.get(i);

          int dateFieldValue = calendar.get(calendarField);
          if ( (dateFieldValue >= interval.getStart()) &&
              (dateFieldValue <= interval.getEnd())) {
            isInInterval = true;
            break;
          }
        }
      }
    }
    return isInInterval;
  }

  /**
   * Reads the inherited dataModel field, so the model must be assigned before this call. Invalid
   * filter strings throw before listOfIndexes is replaced.
   */
  public void setFilterType(int axisType, int calendarFieldType,
                            String strFilter) {
    filterAxis = axisType;
    calendarField = calendarFieldType;
    FilterStringParser strParser = new FilterStringParser();
    intervals = strParser.parse(strFilter);

    listOfIndexes = new IntArray();

    for (int i = 0; i < dataModel.getValueCount(); i++) {
      if (!filter(dataModel, i)) {
        listOfIndexes.addElement(i);
      }
    }
  }

  private class FilterStringParser {
    private String delimiter = ",";
    private StringTokenizer tokenizer;
    public FilterStringParser() {
    }

    /**
     * Splits the string on commas, then splits each part on '-' and spaces, so " 3 - 5 " parses
     * like "3-5". StringTokenizer skips empty pieces, so ",," or "" yields an empty list. Because
     * '-' is a delimiter, negative numbers cannot be expressed.
     */
    public ArrayList parse(String strFilter) {
      ArrayList intervals = new ArrayList();

      tokenizer = new StringTokenizer(strFilter, delimiter);
      ArrayList periodsStrings = new ArrayList();
      while (tokenizer.hasMoreTokens()) {
        periodsStrings.add(tokenizer.nextToken());
      }

      int periodsStringsSize = periodsStrings.size();
      for (int i = 0; i < periodsStringsSize; i++) {
        String intervalStr = (String) periodsStrings.get(i);
        tokenizer = new StringTokenizer(intervalStr, "- ");
        Interval interval = new Interval();

        int tokensCount = tokenizer.countTokens();
        // One token gives a single-value range, so "7" becomes [7,7], and three or more tokens, as
        // in "1-2-3", are rejected. Non-numeric tokens make Integer.parseInt throw
        // NumberFormatException.
        if (tokensCount > 0 && tokensCount < 3) {
          String start = tokenizer.nextToken();
          String end = null;
          if (tokenizer.hasMoreTokens()) {
            end = tokenizer.nextToken();
          }
          interval.setStart(Integer.parseInt(start));
          if (end != null) {
            interval.setEnd(Integer.parseInt(end));
          }
          else {
            interval.setEnd(interval.getStart());
          }

          if (interval.getStart() > interval.getEnd()) {
            throw new IllegalArgumentException(
                "Period start date is later than period end date.");
          }

          intervals.add(interval);
        }
        else {
          throw new IllegalArgumentException(
              "Invalid date period format. Available format " +
              "\"3\" " +
              "or \"3-5\".");
        }
      }
      return intervals;
    }

  }

  /**
   * Holds an inclusive range of calendar field values. The parser guarantees that start is not
   * greater than end.
   */
  private class Interval {
    private int start;
    private int end;
    public Interval() {
    }

    public Interval(int start, int end) {
      this.start = start;
      this.end = end;
    }

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return end;
    }

    public void setStart(int start) {
      this.start = start;
    }

    public void setEnd(int end) {
      this.end = end;
    }
  }
}
