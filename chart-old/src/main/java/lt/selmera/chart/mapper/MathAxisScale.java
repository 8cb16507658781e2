/*
 * Turns a NormalizedMathRange into axis marks and labels: mark i sits at value firstMark + i·step,
 * which the range maps into 0..1, and findNearestMark inverts that mapping. Labels come from the
 * range's own format and can be re-rendered through a caller-supplied or per-locale NumberFormat.
 * A finer sub-scale is built lazily from a copy of the range, with the step divided by 2 or 5, and
 * its marks carry no labels. The main scale keeps the given range object itself, so later changes
 * to its step or bounds show up directly in marks and counts.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import lt.selmera.chart.AxisScale;

/**
 * Base implementation of {@link lt.selmera.chart.AxisScale} interface that uses a {@link MathRange}
 * to determine marks locations.
 */
public class MathAxisScale implements AxisScale, Serializable {
  protected final NormalizedMathRange range;
  private NumberFormat numberFormat = null;
  /**
   * Fixed US format used only to parse labels that the range produced, since range.format writes
   * numbers with a '.' decimal point.
   */
  private NumberFormat defaultNumberFormat = NumberFormat.getInstance(Locale.US);
  private AxisScale subScale;

  /**
   * Caches one locale's format together with that locale; a request for a different locale
   * replaces both.
   */
  private NumberFormat localizedNumberFormat = null;
  private Locale locale = null;

  private boolean drawSubScale = true;

  public MathAxisScale(final NormalizedMathRange range) {
    this.range = range;
  }

  public double mapMark(int index) {
    return range.map(range.getFirstMark() + index * range.getStep());
  }

  public void setDrawSubScale(final boolean draw) {
    drawSubScale = draw;
  }

  public int findNearestMark(double where) {
    // Inverse of mapMark: where·width is the offset from the minimum, less the gap to the first
    // mark, counted in steps, then rounded and clamped to the last mark. With range 0..100, first
    // mark 0, step 20 and 6 marks, where 0.5 gives 50/20 = 2.5, which rounds to 3.
    int mark = (int)Math.round((where * range.getRange() - (range.getFirstMark() - range.getMinimum())) / range.getStep());
    if(mark < 0) {
      mark = 0;
    }
    if (mark >= range.getStepCount()) {
      mark = range.getStepCount() - 1;
    }
    return mark;
  }

  public int getMarkCount() {
    return range.getStepCount();
  }

  public String getLabelAt(int index) {
    return formatKey(range.getFirstMark() + range.getStep() * index);
  }

  public String getLabelAt(int index, Locale locale) {

    // A format set through setNumberFormat wins over the locale; either way the plain label is
    // parsed back to a number and reformatted, and a label that fails to parse is returned
    // unchanged.
    if(numberFormat == null) {
      NumberFormat nf;
      if(!locale.equals(getCachedLocale()) || getCachedNumberFormat() == null) {
        setCachedLocale(locale);
        nf = NumberFormat.getInstance(locale);
        setCachedNumberFormat(nf);
      } else {
        nf = getCachedNumberFormat();
      }

      try {
        return nf.format(getDefaultNumberFormat().parse(getLabelAt(index)).doubleValue());
      } catch (ParseException e) {
        return getLabelAt(index);
      }
    } else {
      try {
        return numberFormat.format(getDefaultNumberFormat().parse(getLabelAt(index)).doubleValue());
      } catch (ParseException e) {
        return getLabelAt(index);
      }
    }
  }

  protected String formatKey(double key) {
    return range.format(key);
  }

  public AxisScale getSubScale() {

    // Created on first request and then kept; turning drawing off only hides it, so turning it
    // back on returns the same instance.
    if(subScale == null && drawSubScale) {
      subScale = createSubScale();
    }

    return drawSubScale ? subScale : null;
  }

  protected AxisScale createSubScale() {
    return new SubScale(range);
  }

  public void setNumberFormat(final NumberFormat format) {
    numberFormat = format;
  }

  public NumberFormat getNumberFormat() {
    return numberFormat;
  }

  private Locale getCachedLocale() {
    return locale;
  }

  private NumberFormat getCachedNumberFormat() {
    return localizedNumberFormat;
  }

  private void setCachedLocale(final Locale locale) {
    this.locale = locale;
  }

  private void setCachedNumberFormat(final NumberFormat localizedNumberFormat) {
    this.localizedNumberFormat = localizedNumberFormat;
  }

  private NumberFormat getDefaultNumberFormat() {
    return defaultNumberFormat;
  }

  /**
   * Default sub-scale implementation that divides the step of its base scale by 2 or 5.
   */
  public static class SubScale extends MathAxisScale {
    public SubScale(final NormalizedMathRange range) {
      // The copy gets its own step, so the sub step leaves the base range untouched.
      super(new NormalizedMathRange(range));
      double step = range.getStep();
      // step scaled by powers of 10 until it is near 1 or 5
      double normalized = step;
      boolean grown = false;
      boolean shrinked = false;
      int substep;
      // Scales the step by tens until it looks like 1 (split in 2) or 5 (split in 5); overshooting
      // in both directions, as 20 → 2 → 0.2 → 2 does, falls back to 2. So step 50 gives a sub step
      // of 10, step 20 also gives 10, and step 0.1 gives 0.05.
      while (true) {
        if(0.9 < normalized && normalized < 1.1) {
          substep = 2;
          break;
        }
        if(4.9 < normalized && normalized < 5.1) {
          substep = 5;
          break;
        }
        if(normalized > 1.0) {
          normalized = normalized / 10.0;
          shrinked = true;
        } else {
          normalized = normalized * 10.0;
          grown = true;
        }
        if(grown && shrinked) {
          substep = 2;
          break;
        }
      }
      this.range.setStep(step / substep);
    }

    public String getLabelAt(int index) {
      return null;
    }

    public String getLabelAt(int index, Locale locale) {
      return null;
    }
  }

}
