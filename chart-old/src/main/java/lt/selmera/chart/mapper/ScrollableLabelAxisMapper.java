/*
 * Places an ordered list of distinct keys along an axis, each in an equal slot with its mark at
 * the slot's centre, and lets a view range zoom and scroll over that list. The view range's bounds
 * are fractions of the full key span; every position is rescaled by the view width and shifted by
 * the view minimum. Both key changes and view-range events end in fireMappingChanged, and the
 * scale exposes only keys whose centres fall inside the view.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.Locale;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleAxisMapperRange;
import lt.selmera.util.ObjectArray;

/**
 * Axis mapper that can map some, but not all values.
 *
 */
public class ScrollableLabelAxisMapper extends AbstractAxisMapper implements ScrollableAxisMapper, AbstractLabelAxisMapper {

  /**
   * Registration order fixes each key's slot index; the contains checks keep entries distinct.
   */
  private ObjectArray keys = new ObjectArray();

  private final AxisMapperRange viewRange;

  private final AxisMapperRangeListener rangeListener = new RangeListener();

     private AxisScale scale = new AxisScaleImpl();

  public ScrollableLabelAxisMapper() {
    this.viewRange = new SimpleAxisMapperRange();
    viewRange.addListener(rangeListener);
  }

  public ScrollableLabelAxisMapper(final Object[] keys) {
    this(keys, new SimpleAxisMapperRange());
  }

  public ScrollableLabelAxisMapper(final Object[] keys,
      final AxisMapperRange viewRange) {
    this.viewRange = viewRange;
    viewRange.addListener(rangeListener);
    registerKeys(keys);
  }

  public AxisMapperRange getViewRange() {
    return viewRange;
  }

  public double map(Object value) {
     // r is the zoom factor and step is one key's slot width in view units. With 4 keys and view
     // 0.5..1, r = 2 and step = 0.5, so key 2 maps to 1.25 - 1 = 0.25 while keys 0 and 1 fall
     // below 0.
     double r = 1.0d / (viewRange.getMaximum() - viewRange.getMinimum());
     double step = r / keys.size();
     double pos = step * keys.indexOf(value) + step / 2;
     return pos - viewRange.getMinimum() * r;
  }

  /**
   * Count distinct elements previously registered
   * @return the number of registered element
   */
  public int getElementsCount() {
    return keys.size();
  }

  public Object mapBack(double value) {
     double r = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
     double step = r / keys.size();
     // Inverse of map, rounded to the nearest slot: 0.25 in the example above gives (0.25 + 1 -
     // 0.25)/0.5 = 2.
     int index = (int)(Math.round((value + viewRange.getMinimum() * r - step / 2) / step));
     return keys.elementAt(index);
  }

     public AxisScale getScale() {
       return scale;
     }

     public void registerKey(final Object key) {
    if (!keys.contains(key)) {
      this.keys.addElement(key);
      fireMappingChanged();
    }
  }

  public void unregisterKey(final Object key) {
    if (keys.contains(key)) {
      this.keys.removeElement(key);
      fireMappingChanged();
    }
  }

  public void unregisterKeys(final Object[] keys) {
    // Bulk changes notify once, and only if the key count changed.
    int currentSize = this.keys.size();
    for (int i = 0; i < keys.length; i++) {
      if (this.keys.contains(keys[i])) {
        this.keys.removeElement(keys[i]);
      }
    }

    if (this.keys.size() != currentSize)
      fireMappingChanged();
  }

  public void unregisterAll() {
    // Notifies even when no keys were registered.
    keys.removeAllElements();
    fireMappingChanged();
  }

  public void registerKeys(final Object[] keys) {
    int currentSize = this.keys.size();
    for (int i = 0; i < keys.length; i++) {
      if (!this.keys.contains(keys[i])) {
        this.keys.addElement(keys[i]);
      }
    }

    if (this.keys.size() != currentSize)
      fireMappingChanged();
  }

  public String formatKey(final Object key) {
    return key.toString();
  }

  public Object[] getRegisteredKeys() {
    return keys.toArray();
  }

     /**
      * Scale implementation for scrollable range of point-based scale.
      */
     class AxisScaleImpl implements AxisScale, Serializable {
       public double mapMark(final int index) {
         final double r = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
         final double step = r / keys.size();
         // Mark indexes count only visible keys, so the number clipped before the view is added
         // back to reach the key index.
         final double pos = step * (index+countClippedBefore()) + step / 2;
         return pos - viewRange.getMinimum() * r;
       }

       public int findNearestMark(final double where) {
         final double r = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
         final double step = r / keys.size();
         int index = (int)(Math.round((where + viewRange.getMinimum() * r - step / 2) / step));
         // Not clamped: a position outside the view gives an index below 0 or past the mark count.
         return index-countClippedBefore();
       }

       public int getMarkCount() {
         return keys.size()-countClippedBefore()-countClippedAfter();
       }

       public String getLabelAt(final int index) {
         return keys.elementAt(index+countClippedBefore()).toString();
       }

       public String getLabelAt(final int index, final Locale locale) {
         return keys.elementAt(index + countClippedBefore()).toString();
       }

       public AxisScale getSubScale() {
         return null;
       }

       private int countClippedBefore() {
         double r = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
         double step = r / keys.size();
         // clip is how far, in view units, the first key's centre lies before 0, and each further
         // step hides one more key. With 4 keys and view 0.5..1, clip = 1 - 0.25 = 0.75, so 1 + 1
         // = 2 keys are hidden; a centre exactly at 0 counts as hidden.
         final double clip = viewRange.getMinimum() * r - step / 2;

         if (clip < 0) {
           return 0;
         }

         return 1 + (int) (clip / step);
       }

       private int countClippedAfter() {
         double r = 1 / (viewRange.getMaximum() - viewRange.getMinimum());
         double step = r / keys.size();
         // Mirror image for centres past 1: with 4 keys and view 0..0.5, clip = 0.75, so the last
         // 2 keys are hidden.
         final double clip = (1 - viewRange.getMaximum()) * r - step / 2;

         if (clip < 0) {
           return 0;
         }

         return 1 + (int) (clip / step);
       }
     }

  class RangeListener implements AxisMapperRangeListener, Serializable {
    /**
     * Adjusting events are always forwarded, while shift and change events that arrive while the
     * range is still adjusting are not.
     */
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
}
