/*
 * Holds a numeric axis range and derives a tick step, the first tick and the tick count from it,
 * plus string forms of values at a precision tied to the step. Requested bounds are kept apart
 * from the working min and max, which are rounded or widened from them. The usual order is
 * setRange, then adjustSteps to pick the step, then optionally adjustRange to snap the bounds
 * outward to whole steps; setRange alone leaves the step and the count as they were. map and
 * mapBack convert between values and 0..1 positions over the current min and max.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.math.BigDecimal;

import lt.selmera.util.NumberUtil;

/**
 * Default implementation of the {@link MathRange} interface.
 */
public class NormalizedMathRange implements MathRange, Serializable {

  protected static final double log10 = Math.log(10);

  /**
   * requestedMin and requestedMax are the bounds the caller asked for; min and max are the working
   * bounds after rounding or snapping, and firstMark is the first tick at or above min.
   */
  protected double requestedMin = 0,
          requestedMax = 100,
          min,
          max,
          firstMark,
          step;
  protected int minSteps = 3, steps;
  protected int precisionPlaces;
  protected double precision;

  protected int neededPrecision = 0;

  public NormalizedMathRange(double min, double max) {
    setRange(min, max);
  }

  public NormalizedMathRange(MathRange range) {
    setRange(range);
  }

  public void setRange(MathRange range) {
    setRange(range.getMinimum(), range.getMaximum());
  }

  public void setRange(double min, double max) {
    this.min = min;
    this.requestedMin = min;
    this.max = max;
    this.requestedMax = max;
    firstMark = min;
  }

  public void setRangeMinimum(double min) {
    // Slides the window to start at min while keeping both the working width and the requested
    // width; a step must already be set.
    double oldRange = this.max - this.min;
    this.min = min;
    this.max = oldRange + this.min;

    double newMin = min;
    double oldRequestedRange = requestedMax - requestedMin;
    this.requestedMin = newMin;
    this.requestedMax = oldRequestedRange + newMin;

    firstMark = Math.ceil(this.min / step) * step;
    determineStepCount();
  }

  public void updateRange(double value) {
    setRange(Math.min(requestedMin, value), Math.max(requestedMax, value));
  }

  public final double getRange() {
    return max - min;
  }

  public final double getFirstMark() {
    return firstMark;
  }

  public final double getMinimum() {
    return min;
  }

  public final double getMaximum() {
    return max;
  }

  public final double getStep() {
    return step;
  }

  public final int getStepCount() {
    return steps;
  }

  public final boolean inRange(double value) {
    return value >= min && value <= max;
  }

  public void setStep(double step) {
    this.step = step;

    double log = Math.log(step) / log10;
    // Ties the precision to the step's power of ten: step 0.05 gives 2 places (0.01), step 1 gives
    // 0 places, step 10 gives -1 (10) and step 20 gives -2 (100).
    setPrecisionPlaces(-(int)(log > 0 ? Math.ceil(log) : Math.floor(log)));

    // Subtracting a hundredth of the precision keeps a min that lies a rounding error above a tick
    // on that tick instead of moving to the next one.
    firstMark = Math.ceil((min - precision / 100) / step) * step;
    determineStepCount();
  }

  public void setPrecisionPlaces(int places) {
    this.precisionPlaces = places;
    precision = 1;
    for (int i = 0; i < precisionPlaces; i++) {
      precision /= 10;
    }
    for (int i = 0; i < -precisionPlaces; i++) {
      precision *= 10;
    }

    double P = precision / 100;
    // Rounds from the requested bounds, not the current ones, so any widening done by adjustRange
    // is replaced; the step is rounded to the same grid.
    min = Math.round(requestedMin / P) * P;
    max = Math.round(requestedMax / P) * P;
    step = Math.round(step / P) * P;
  }

  public void setMinimumSteps(int steps) {
    this.minSteps = steps;
  }

  /**
   * Align steps to a grid such that it's easy to tell where some value gets located.
   */
  public void adjustSteps() {
    if (requestedMin == Double.MAX_VALUE || requestedMax == Double.MIN_VALUE || max - min <= 0) {
      throw new IllegalStateException("Invalid range");
    }

    final double stepRange = max - min;

    // this gets most suitable power of 10 to work with
    final double tempLog10 = Math.log(stepRange) / log10;
    // The tiny nudge lifts a logarithm computed just under a whole number, such as
    // 2.9999999999999996 for a width of 1000, to that number before flooring.
    final double roundedLog10 = Math.floor(tempLog10 +
            tempLog10 * 1e-15);

    // A NaN width gets past the check above; the step is then left unchanged.
    if (Double.isNaN(roundedLog10)) {
      return;
    }

    double step = Math.pow(10, roundedLog10);
    // Tries 10^k, then alternately halves and divides by 5 (10^k, 5·10^(k-1), 10^(k-1), …) until
    // the range holds at least minSteps steps, with 0.1 of slack. Width 100 with minSteps 3 tries
    // 100 and 50, then stops at 10.
    while (!(stepRange / step + 0.1 >= minSteps)) {
      step /= 2;
      if (!(stepRange / step + 0.1 >= minSteps)) {
        step /= 5;
      } else {
        break;
      }
    }

    setStep(step);
    neededPrecision = findNeededPrecision();
  }

  public void adjustRange() {
    min = requestedMin;
    max = requestedMax;

    if (requestedMin == Double.MAX_VALUE || requestedMax == Double.MIN_VALUE || max - min <= 0) {
      throw new IllegalStateException("Invalid range");
    }

    // Snaps outward to whole steps: requested bounds 3..97 with step 10 become 0..100, and the
    // first mark becomes the new min.
    min = Math.floor(min / step) * step;
    max = Math.ceil(max / step) * step;

    firstMark = min;

    determineStepCount();
  }

  protected void determineStepCount() {
    // The last tick is the largest multiple of step not above max, with a hundredth of the
    // precision as slack, and the count includes both ends. For range 0..100, step 20 and first
    // mark 0: floor(101/20)·20 = 100, (100 - 0)/20 = 5, so 6 marks.
    steps = 1 + (int)Math.ceil((Math.floor((max + precision / 100) / step) * step - firstMark) / step);
  }

  public String format(double value) {
    // Below a step of 1, rounds to the precision and cuts the string after precisionPlaces
    // decimals, its length being integer digits + point + places, plus one for a sign. With 2
    // places, 1.2300000000000002 is cut to 1.23.
    if (step < 1) {
      double P = precision;
      double newValue = Math.round(value / P) * P;

      String doubleAsS = String.valueOf(newValue);

      // 1E6 like values
      if(doubleAsS.indexOf('E') > 0) {
        return doubleAsS;
      }

      int len = precisionPlaces + 1 + String.valueOf(Math.abs((int)newValue)).length();
      if (newValue < 0) {
        len++;
      }
      if (doubleAsS.length() > len) {
        return doubleAsS.substring(0, len);
      }
      return doubleAsS;
    } else if (value < Long.MAX_VALUE && value > Long.MIN_VALUE) {
      return String.valueOf(Math.round(value));
    } else {
      // Beyond the long range, keeps scientific notation and rounds the mantissa half-even to
      // neededPrecision places; a mantissa carried up to 10.0, as 9.99E19 at one place, is
      // rewritten as 1.0E20.
      String doubleAsS = String.valueOf(value);
      int index = doubleAsS.indexOf('E') > 0 ? doubleAsS.indexOf('E') : doubleAsS.length();
      String withoutExp = doubleAsS.substring(0, index);

      try {
        double d = Double.valueOf(withoutExp).doubleValue();
        withoutExp = new BigDecimal(d).setScale(neededPrecision, BigDecimal.ROUND_HALF_EVEN).toString();
        if (withoutExp.endsWith("0.0")) {
          withoutExp = withoutExp.substring(0, withoutExp.length() - 3) + ".0";
          int exponent = Integer.valueOf(doubleAsS.substring(index + 1));
          return withoutExp + "E" + (exponent + 1);
        } else {
          doubleAsS = withoutExp + doubleAsS.substring(index);
        }
      } catch (NumberFormatException e) {
        // ignore, can't adjust it
      }
      return doubleAsS;
    }
  }

  public String formatPrecise(double value) {
    // if step is smaller than 10, round to a finer precision
    if (step < 10) {
      // One hundredth of the usual precision gives two more decimals than format, which is why len
      // adds 3 here instead of 1.
      double P = precision / 100;
      double newValue = Math.round(value / P) * P;

      String doubleAsS = String.valueOf(newValue);
      if(doubleAsS.indexOf('E') > 0) {
        return doubleAsS;
      }
      int len = precisionPlaces + 3 + new Integer(Math.abs((int)newValue)).toString().length();
      if (newValue < 0) {
        len++;
      }
      if (doubleAsS.length() > len) {
        return doubleAsS.substring(0, len);
      }
      return doubleAsS;
    }
    return String.valueOf((int) Math.round(value));
  }

  public double map(double point) {
    double range = getRange();
    if (range == 0) {
      return Double.NaN;
    }

    return (point - min) / range;
  }

  public double mapBack(double point) {
    if (getRange() == 0) {
      return Double.NaN;
    }
    return point * getRange() + min;
  }

  public String toString() {
    return "NormalizedMathRange[" + getMinimum() + ", " + getMaximum() + "]";
  }


  protected int findNeededPrecision() {
    // This method tries to find the precision needed when format() is used.
    // If formatted marks repeat, then it increases precision, up to 13 places.

    int neededPrecision = this.neededPrecision;
    this.neededPrecision = 0;
    int precisionIncrease = 0;
    String[] formatedValues = new String[steps];
    boolean ok = false;
    while (!ok && precisionIncrease < 13) {
      // verify that format() produces unique results on each mark
      ok = true;
      for (int i = 0; i < steps; i++) {
        double mark = firstMark + i * step;
        if (i > 0 && Math.abs(mark - firstMark) < NumberUtil.getSmallestDoubleStep()) {
          // stop at a mark that coincides with the first mark
          break;
        }
        formatedValues[i] = format(mark);

        for (int j = 0; j < i; j++) {
          if (formatedValues[j].compareTo(formatedValues[i]) == 0) {
            ok = false;
            // enlarge precision and check again
            precisionIncrease++;
            this.neededPrecision = precisionIncrease;
            break;
          }
        }
        if (!ok) {
          break;
        }
      }
    }
    this.neededPrecision = neededPrecision;
    return precisionIncrease;
  }

  /**
   * 
   * @return Returns the precision places.
   */
  public int getPrecisionPlaces() {
    return precisionPlaces;
  }
}
