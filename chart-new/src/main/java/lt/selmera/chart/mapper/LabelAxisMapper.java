/*
 * Maps a flat list of distinct keys onto a normalized axis, one equal slot per key, with each key
 * at its slot centre after stretching by the view range. The register and unregister methods keep
 * the list free of null, empty and repeated keys and send a mapping-change event after edits, as
 * the range listener does for range events. The inner scale exposes one mark per key whose centre
 * lies inside the range, with mark indexes offset by the keys hidden below it.
 */
package lt.selmera.chart.mapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public class LabelAxisMapper extends CountableAxisMapper {
  private static final long serialVersionUID = -8533976299424481321L;
  /**
   * Insertion order is slot order, so removing a key moves every later key down one slot.
   */
  private ArrayList<Object> labels = new ArrayList<Object>();
  private final AxisMapperRange range;
  private final AxisMapperRangeListener rangeListener = new RangeListener();
  private AxisScale scale = new AxisScaleImpl();
  private Object[] tempKeysArray;

  public LabelAxisMapper() {
    this.range = new SimpleAxisMapperRange();
    range.addListener(rangeListener);
  }

  public LabelAxisMapper(Object[] labels) {
    this(labels, new SimpleAxisMapperRange());
  }

  public LabelAxisMapper(Object[] labels, AxisMapperRange range) {
    this.range = range;
    range.addListener(rangeListener);
    registerKeys(labels);
  }

  public AxisMapperRange getViewRange() {
    return range;
  }

  /**
   * Keys are matched with equals. Example: four keys, range [0.5, 1]: norm 2, slot 0.5, so index 2
   * gives 1.0 + 0.25 - 1.0 = 0.25.
   */
  public double map(Object key) {
    int index = labels.indexOf(key);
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
   * Inverts map by rounding to the nearest centre and capping at the last index. With no keys the
   * arithmetic gives NaN, which rounds to 0, is capped to -1 and yields null.
   */
  public Object mapBack(double value) {
    if (value < 0 || value > 1 || Double.isNaN(value))
      throw new IllegalArgumentException("The value to map back must be in range [0..1]");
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
    if (index < 0 || index >= labels.size()) return null;
    return labels.get(index);
  }

  public AxisScale getScale() {
    return scale;
  }

  /**
   * Rejecting null, empty and present keys keeps each key in exactly one slot.
   */
  public void registerKey(Object key) {
    if (key == null || key.equals("")) {
      throw new IllegalArgumentException("The key cannot be null or an empty string.");
    }
    if (labels.contains(key)) {
      throw new IllegalArgumentException("The key already exists in the mapper.");
    }
    labels.add(key);
    fireMappingChanged();
  }

  public void unregisterKey(Object key) {
    if (key == null || key.equals("")) {
      throw new IllegalArgumentException("The key cannot be null or an empty string.");
    }
    if (!labels.contains(key)) {
      throw new IllegalArgumentException("The key doesn't exist in the mapper.");
    }
    labels.remove(key);
    fireMappingChanged();
  }

  /**
   * Keys are checked and removed one at a time, so an invalid key throws after earlier ones are
   * gone and without an event. An empty array sends no event.
   */
  public void unregisterKeys(Object[] keys) {
    int size = labels.size();
    for (Object key : keys) {
      if (key == null || key.equals("")) {
        throw new IllegalArgumentException("The key cannot be null or an empty string.");
      }
      if (!labels.contains(key)) {
        throw new IllegalArgumentException("The key doesn't exist in the mapper.");
      }
      labels.remove(key);
    }
    if (labels.size() != size) {
      fireMappingChanged();
    }
  }

  public void unregisterAll() {
    labels.clear();
    fireMappingChanged();
  }

  /**
   * New keys are added in array order and present ones are skipped. An event is sent only when the
   * count grew, and a null or empty key throws after earlier keys were added.
   */
  public void registerKeys(Object[] keys) {
    int size = labels.size();
    for (Object key : keys) {
      if (key == null || key.equals("")) {
        throw new IllegalArgumentException("The key cannot be null or an empty string.");
      }
      if (!labels.contains(key)) {
        labels.add(key);
      }
    }
    if (labels.size() != size) {
      fireMappingChanged();
    }
  }

  public String formatKey(Object key) {
    return key.toString();
  }

  /**
   * One cached array is reused while the key count is unchanged, so a returned array is
   * overwritten by the next call.
   */
  public Object[] getRegisteredKeys() {
    int size = labels.size();
    if (this.tempKeysArray == null || this.tempKeysArray.length != size) {
      this.tempKeysArray = new Object[size];
    }
    return labels.toArray(this.tempKeysArray);
  }

  @Override
  public int getLabelCount() {
    return labels.size();
  }

  /**
   * Every adjusting step is forwarded, while shift and change events are forwarded only once the
   * range stops adjusting.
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
   * Mark 0 is the first key whose centre lies inside the view range.
   */
  class AxisScaleImpl implements AxisScale, Serializable {
    private static final long serialVersionUID = 3382507960966791645L;
    private double[] tempMarkTickArray;

    /**
     * Example: four keys, range [0.5, 1], two keys hidden below: mark 0 maps shifted index 2 to
     * 1.0 + 0.25 - 1.0 = 0.25.
     */
    public double mapMark(int mark) {
      int shiftedMark = mark + outOfRangeLowerBoundLabelCount();
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double markIncrement = norm / labels.size();
      // 0.5 * markIncrement - Center of the i-th bar
      return markIncrement * shiftedMark + markIncrement / 2
          - range.getMinimum() * norm;
    }

    /**
     * Rounds to the nearest key centre as mapBack does, with no cap, then removes the hidden lower
     * keys to get a mark.
     */
    public int findNearestMark(double value) {
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double markIncrement = norm / labels.size();
      return ((int) Math.round((value + range.getMinimum().doubleValue() * norm
              - markIncrement / 2) / markIncrement))
          - outOfRangeLowerBoundLabelCount();
    }

    /**
     * Example: four keys, range [0.5, 1] gives 4 - 2 - 0 = 2 marks.
     */
    public int getMarkCount() {
      return labels.size()
          - outOfRangeLowerBoundLabelCount()
          - outOfRangeUpperBoundLabelCount();
    }

    public String getLabelAt(int mark) {
      int shiftedMark = mark + outOfRangeLowerBoundLabelCount();
      return labels.get(shiftedMark).toString();
    }

    public String getLabelAt(int mark, Locale locale) {
      int shiftedMark = mark + outOfRangeLowerBoundLabelCount();
      return labels.get(shiftedMark).toString();
    }

    public AxisScale getSubScale() {
      return null;
    }

    /**
     * One single-element array holding the mark centre is reused, so callers must read it before
     * the next call.
     */
    public double[] mapMarkTicks(int mark) {
      if (tempMarkTickArray == null) {
        this.tempMarkTickArray = new double[1];
      }
      this.tempMarkTickArray[0] = mapMark(mark);
      return this.tempMarkTickArray;
    }

    /**
     * The first centre sits half a slot in, and each further slot adds one hidden key. Example:
     * four keys, range [0.5, 1]: 1 - 0.25 = 0.75, giving 1 + (int)(0.75 / 0.5) = 2.
     */
    private int outOfRangeLowerBoundLabelCount() {
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double markIncrement = norm / labels.size();
      double tickOfLeftSideOfTheBar =
          range.getMinimum() * norm
              - markIncrement / 2; // tick of the center of the first bar
      if (tickOfLeftSideOfTheBar < 0) {
        // no labels outside of the view of the range
        return 0;
      }
      return 1 + (int) ((range.getMinimum() * norm - markIncrement / 2) / markIncrement);
    }

    /**
     * The same count from the top, measured with (1 - max) * norm. A range ending at 1 gives 0.
     */
    private int outOfRangeUpperBoundLabelCount() {
      double norm = 1.0 / (range.getMaximum() - range.getMinimum());
      double markIncrement = norm / labels.size();
      double tickOfRightSideOfTheBar =
          (1 - range.getMaximum()) * norm
              - markIncrement / 2; // tick of the center of the last bar
      if (tickOfRightSideOfTheBar < 0) {
        // no labels outside of the view of the range
        return 0;
      }
      return 1 + (int) (((1 - range.getMaximum()) * norm - markIncrement / 2)
          / markIncrement);
    }
  }

  /**
   * The tallest key text, with 0 when there are no keys. The width method below does the same with
   * widths.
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

  private void readObject(ObjectInputStream in) throws IOException {
    try {
      in.defaultReadObject();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    // Rebuilds the scale after the default fields are read, also when a class was not found.
    this.scale = new AxisScaleImpl();
  }
}
