/*
 * Maps the leaves of a LabelsGroup tree onto a normalized axis, one equal slot per leaf, and
 * offers a scale whose marks are the groups of one tree level, each as wide as its leaf count. map
 * and mapBack convert between a leaf name and its slot centre, stretched and shifted by the view
 * range. The scale skips groups whose centres fall outside that range, and getSubScale steps down
 * one level at a time. The range listener turns range events into mapping-change notifications.
 */
package lt.selmera.chart.mapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public class GroupedLabelsAxisMapper extends CountableAxisMapper {
  private static final long serialVersionUID = -8533976299424481321L;
  /**
   * The leaf count sets the slot width, while getRegisteredKeys lists every name in the tree,
   * group names included.
   */
  private LabelsGroup labels;
  private final AxisMapperRange range;
  private final AxisMapperRangeListener rangeListener = new RangeListener();
  private AxisScale scale;

  public GroupedLabelsAxisMapper(LabelsGroup group) {
    this(group, new SimpleAxisMapperRange());
  }

  public GroupedLabelsAxisMapper(LabelsGroup labels, AxisMapperRange range) {
    this.range = range;
    this.scale = new AxisScaleImpl(labels == null ? 1 : labels.getLevel());
    range.addListener(rangeListener);
    registerKeys(labels);
  }

  public AxisMapperRange getViewRange() {
    return range;
  }

  /**
   * The key must be a String and a leaf name, since group names are not found. The axis is
   * stretched by 1/(max-min) and split into one slot per leaf. Example: four leaves, range [0.5,
   * 1], leaf 2 gives 0.5*2 + 0.25 - 1 = 0.25.
   */
  public double map(Object key) {
    int index = labels.indexOf((String) key);
    if (index < 0) {
      throw new IllegalArgumentException(
          "The label " + key + " is not registered in LabelAxisMapper.");
    }
    double min = range.getMinimum().doubleValue();
    double norm = 1.0 / (range.getMaximum().doubleValue() - min);
    double markIncrement = norm / labels.size();
    return markIncrement * index + markIncrement / 2 - (min * norm); // Center of i-th bar
  }

  /**
   * Inverts map by rounding to the nearest slot centre and capping at the last leaf. A negative
   * index gives null. Example: four leaves, range [0, 1], value 0.375 gives (0.375 - 0.125) / 0.25
   * = 1.
   */
  public Object mapBack(double value) {
    if (value < 0 || value > 1 || Double.isNaN(value)) {
      throw new IllegalArgumentException("The value to map back must be in range [0..1]");
    }
    double norm =
        1.0 / (range.getMaximum().doubleValue() - range.getMinimum().doubleValue());
    double markIncrement = norm / labels.size();
    int index =
        (int)
            Math.min(
                Math.round(
                    (value + range.getMinimum().doubleValue() * norm - markIncrement / 2)
                        / markIncrement),
                labels.size() - 1);
    if (index < 0 || index >= labels.size()) {
      return null;
    }
    return labels.get(index);
  }

  public AxisScale getScale() {
    return scale;
  }

  public void unregisterAll() {
    labels.clear();
    fireMappingChanged();
  }

  /**
   * Only swaps the tree and notifies listeners. The scale keeps the level it was built with.
   */
  public void registerKeys(LabelsGroup labels) {
    this.labels = labels;
    fireMappingChanged();
  }

  public String formatKey(Object key) {
    return key.toString();
  }

  @Override
  public Object[] getRegisteredKeys() {
    // Group and leaf names come in depth-first order, so this can hold more entries than
    // getLabelCount.
    List list = labels.dumpLabels();
    return (String[]) list.toArray(new String[list.size()]);
  }

  @Override
  public int getLabelCount() {
    return labels.size();
  }

  /**
   * Every adjusting step is forwarded as a mapping change, while shift and change events are
   * forwarded only once the range stops adjusting.
   */
  class RangeListener implements AxisMapperRangeListener, Serializable {
    private static final long serialVersionUID = -8157171460181925242L;

    public void rangeAdjusting(AxisMapperRange range) {
      fireMappingChanged();
    }

    public void rangeShifted(AxisMapperRange range) {
      if (!range.isAdjusting()) {
        fireMappingChanged();
      }
    }

    public void rangeChanged(AxisMapperRange range) {
      if (!range.isAdjusting()) {
        fireMappingChanged();
      }
    }
  }

  /**
   * A mark is the index of a visible group on this level, offset by the groups hidden below the
   * range. Each group spans its leaf count times the leaf width step.
   */
  class AxisScaleImpl implements AxisScale, Serializable {
    private static final long serialVersionUID = 3382507960966791645L;
    private int groupingLevel = 0;

    AxisScaleImpl(int level) {
      this.groupingLevel = level;
    }

    /**
     * Sums the widths of the groups before the shifted mark, adds half of its own width, then
     * shifts by the range minimum. Example: two groups of two leaves, level 2, range [0, 1]: step
     * 0.25, so mark 1 gives 0.5 + 0.25 = 0.75.
     */
    public double mapMark(int mark) {
      int shiftedMark = mark + outOfRangeLowerBoundLabelCount();
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double step = norm / labels.size(1);
      double ret = 0.0;
      for (int i = 0; i < shiftedMark; i = i + 1) {
        ret += step * labels.size(groupingLevel, i);
      }
      // Center of the i-th bar
      ret = ret + 0.5 * step * labels.size(groupingLevel, shiftedMark)
          - range.getMinimum() * norm;
      return ret;
    }

    public int findNearestMark(double value) {
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      // Walks the groups on this level, each as wide as its leaf count times the leaf width, to
      // find the one containing the value, then removes the hidden lower groups.
      double step = norm / labels.size(1);
      double pos = value + range.getMinimum().doubleValue() * norm;
      double edge = 0.0;
      int n = labels.size(groupingLevel);
      int i = 0;
      while (i < n - 1) {
        edge += step * labels.size(groupingLevel, i);
        if (pos < edge) {
          break;
        }
        i++;
      }
      return i - outOfRangeLowerBoundLabelCount();
    }

    /**
     * Counts the groups on this level, minus those whose centres lie before or after the view
     * range.
     */
    public int getMarkCount() {
      return labels.size(groupingLevel)
          - outOfRangeLowerBoundLabelCount()
          - outOfRangeUpperBoundLabelCount();
    }

    public String getLabelAt(int mark) {
      return getLabelAt(mark, null);
    }

    /**
     * A missing group name at the shifted index becomes an empty string.
     */
    public String getLabelAt(int mark, Locale locale) {
      int shiftedMark = mark + outOfRangeLowerBoundLabelCount();
      String lab = labels.get(shiftedMark, groupingLevel);
      if (lab == null) {
        lab = "";
      }
      return lab.toString();
    }

    /**
     * Level 1 holds the leaves, so null ends the descent.
     */
    public AxisScale getSubScale() {
      if (groupingLevel > 1) {
        return new AxisScaleImpl(groupingLevel - 1);
      }
      return null;
    }

    /**
     * Each pass subtracts the group's centre from min*norm and stops at the first negative result.
     * Example: two groups of two leaves, range [0.5, 1]: norm 2, step 0.5, so the first gives 1 -
     * 1 + 0.5 = 0.5 and counts, and the second gives -0.5, giving 1.
     */
    private int outOfRangeLowerBoundLabelCount() {
      double minimum = range.getMinimum();
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double step = norm / labels.size(1);

      int count = 0;
      int tempCount = 0;
      for (int i = 0; i < labels.size(groupingLevel); i++) {
        int c = labels.size(groupingLevel, i);
        tempCount += c;
        double tickOfLeftSideOfTheBar =
            minimum * norm - step * tempCount + 0.5 * step * c; // tick of the center of the i-th bar
        if (tickOfLeftSideOfTheBar < 0) {
          // no more labels outside of the view of the range
          break;
        }
        count++;
      }
      return count;
    }

    /**
     * Mirrors the lower count, walking from the right and measuring from the range end with (1 -
     * max) * norm.
     */
    private int outOfRangeUpperBoundLabelCount() {
      double maximum = range.getMaximum();
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double step = norm / labels.size(1);

      int count = 0;
      int tempCount = 0;
      for (int i = labels.size(groupingLevel) - 1; i >= 0; i--) {
        int c = labels.size(groupingLevel, i);
        tempCount += c;
        double tickOfRightSideOfTheBar =
            (1 - maximum) * norm
                - step * tempCount
                + 0.5 * step * c; // tick of the center of the i-th bar
        if (tickOfRightSideOfTheBar < 0) {
          // no more labels outside of the view of the range
          break;
        }
        count++;
      }
      return count;
    }

    /**
     * Returns the start and end of the group's span rather than its centre. Example: two groups of
     * two leaves, range [0, 1], mark 1 gives [0.5, 1.0].
     */
    public double[] mapMarkTicks(int mark) {
      int shiftedMark = mark + outOfRangeLowerBoundLabelCount();
      double minimum = 0;
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());

      double step = norm / labels.size(1);
      double ret = minimum;
      for (int i = 0; i < shiftedMark; i = i + 1) {
        ret += step * labels.size(groupingLevel, i);
      }
      return new double[] {
        ret - range.getMinimum() * norm,
        ret + step * labels.size(groupingLevel, shiftedMark) - range.getMinimum() * norm
      };
    }
  }

  /**
   * The tallest key text, group names included, with 0 when there are no keys. The width method
   * below does the same with widths.
   */
  public double getPreferredHeight(AbstractGraphics g, AbstractTextPainter painter) {
    Object[] labels = getRegisteredKeys();
    double _h, h = 0;
    for (Object label : labels) {
      _h = getTextHeigh(g, painter, label, null);
      h = Math.max(_h, h);
    }
    return h;
  }

  public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter painter) {
    Object[] labels = getRegisteredKeys();
    double _w, w = 0;
    for (Object label : labels) {
      _w = getTextWidth(g, painter, label, null);
      w = Math.max(_w, w);
    }
    return w;
  }

  /**
   * Rebuilds the scale from the restored tree's level only when defaultReadObject succeeds. A
   * missing class is printed and swallowed.
   */
  private void readObject(ObjectInputStream in) throws IOException {
    try {
      in.defaultReadObject();
      this.scale = new AxisScaleImpl(this.labels == null ? 1 : this.labels.getLevel());
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }
}
