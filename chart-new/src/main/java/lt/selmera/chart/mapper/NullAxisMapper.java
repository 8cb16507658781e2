package lt.selmera.chart.mapper;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * This dummy axis mapper is sometimes used by axis if axis mapper is not set.<br/> For example if axis is used to only draw charts without any values, then axis uses this axis mapper.
 *
 */
public class NullAxisMapper implements AxisMapper {
  private static final long serialVersionUID = 7034977810292634838L;

  private float barSpacing = 0.3f, seriesSpacing = 0.2f;

  private SimpleAxisMapperRange projectionRange = new SimpleAxisMapperRange();

  /**
   * Listeners are ignored; this mapper never changes its mapping.
   */
  public void addListener(AxisMapperListener l) {
  }

  public void removeListener(AxisMapperListener l) {
  }

  public AxisScale getScale() {
    return null;
  }

  public double map(Object o) {
    // Returns the number itself, not a 0..1 position. A null or non-Number argument throws.
    return ((Number) o).doubleValue();
  }

  public Object mapBack(double d) {
    return null;
  }

  public String formatKey(Object key) {
    return "";
  }

  public void setProjectionRange(double startPositionRatio, double endPositionRatio) {
    projectionRange.setRange(startPositionRatio, endPositionRatio);
  }

  public AxisMapperRange getProjectionRange() {
    return projectionRange;
  }

  public AxisMapperRange getViewRange() {
    // Same object as the projection range, so setProjectionRange also moves the view range.
    return projectionRange;
  }

  public double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter painter) {
    return 0;
  }

  public double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter painter) {
    return 0;
  }

  /**
   * Sets the spacing between bars (in % of bar width). Default spacing is 0.3. The value is clamped to the range 0..1.
   *
   * @param percent spacing as percentage of bar width
   */
  public void setBarSpacing(float percent) {
    // Clamped to 0..1, so 1.5 is stored as 1.
    if (percent > 1)
      percent = 1;
    if (percent < 0) {
      percent = 0f;
    }
    this.barSpacing = percent;
  }

  public float getBarSpacing() {
    return this.barSpacing;
  }

  public float getSeriesSpacing() {
    return seriesSpacing;
  }

  public void setSeriesSpacing(float spacing) {
    // Unlike bar spacing, negative values down to -1 are kept.
    if (spacing > 1)
      spacing = 1;
    else if (spacing < -1)
      spacing = -1;
    this.seriesSpacing = spacing;
  }

  /**
   * Restores the initial value from the field declaration.
   */
  public void setDefaultBarSpacing() {
    this.barSpacing = 0.3f;
  }

  public void setDefaultSeriesSpacing() {
    this.seriesSpacing = 0.2f;
  }

}
