package lt.selmera.chart.chart2D.axis.layouters;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.text.AbstractAxisLabel;

/**
 * The default implementation removes labels by nulling entries of the passed array.
 */
public interface LinearLabelLayouter extends Cloneable {

  @Deprecated
  public void dispose();

  /**
   * Sets the visible range of the labels.
   * 
   * @param start start
   * @param stop stop
   */
  void setVisibleRange(double start, double stop);

  /**
   * Sets the sparse mode.
   * 
   * @param mode sparse mode
   */
  void setSparseMode(boolean mode);

  /**
   * Lays out the text labels of the scale.
   */
  void layout(AbstractAxisLabel[] labels);

  /**
   * A rule for calculation of precise minimum size of this labeler .
   * 
   * @param labels label set
   */
  void prepare(AbstractAxisLabel[] labels);

  /**
   * Gets the preffered height of this labeler.
   * 
   * @return double
   */
  double getPreferredHeight();

  /**
   * Gets the preffered width of this labeler.
   * 
   * @return double
   */
  double getPreferredWidth();

  public int getMaxLevel();

  /**
   * This is declared here because Cloneable has no clone method, and callers can then copy a
   * layouter through this interface.
   */
  public Object clone();

  /**
   * The default layouter drops labels intersecting this area. If the area is null, that check is
   * skipped.
   */
  void setTitleArea(Area titleArea);
}
