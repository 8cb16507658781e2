package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.TextPaintMode;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

/**
 * Typed view over the "title" group of the wrapped Style. It stores nothing itself, so every
 * getter and setter reads or writes that style.
 */
public class TitleSettings extends AbstractStyle<AxisTextPaintTags> {

  private static final long serialVersionUID = 5125428138236755932L;

  private Style style = null;

  /**
   * The style must not be null, because every accessor dereferences it.
   */
  protected TitleSettings(Style style) {
    this.style = style;
  }

  /**
   * Sets the title offset.
   * @param offset the offset
   * @deprecated use {@link #setOffset(int)} instead
   */
  @Deprecated
  public void setTitleOffset(int offset) {
    // The deprecated aliases delegate, so the old and new names share one stored value.
    setOffset(offset);
  }

  /**
   * Gets the title offset in pixels.
   * @return title offset in pixels
   * @deprecated use {@link #getOffset()} instead
   */
  @Deprecated
  public int getTitleOffset() {
    return getOffset();
  }

  /**
   * Sets the offset of the title in pixels.
   * @param offset offset in pixels
   */
  public void setOffset(int offset) {
    style.setFlag("title", "offset", offset);
  }

  /**
   * Gets the offset of the title in pixels.
   * @return offset
   */
  public int getOffset() {
    // The flag is converted to an int. It is written under the same "title"/"offset" keys by
    // setOffset.
    return Integer.valueOf(style.getFlag("title", "offset")).intValue();
  }

  public void setHorizontalAlignment(Alignment align) {
    style.setProperty("title", "halign", align);
  }

  public Alignment getHorizontalAlignment() {
    // The value is cast, so whatever is stored under "halign" must be an Alignment, or this throws
    // ClassCastException.
    return (Alignment) style.getProperty("title", "halign");
  }

  public void setVerticalAlignment(Alignment align) {
    style.setProperty("title", "valign", align);
  }

  public Alignment getVerticalAlignment() {
    return (Alignment) style.getProperty("title", "valign");
  }


  /**
   * @param pos the position
   * @deprecated use {@link #setPosition(TitlePosition)} instead
   */
  @Deprecated
  public void setTitlePosition(TitlePosition pos) {
    setPosition(pos);
  }

  /**
   * Sets the title position.
   * @param position one allowable position
   */
  public void setPosition(TitlePosition position) {
    style.setProperty("title", "position", position);
  }

  /**
   * Gets the title position.
   * @return title position
   * @deprecated use {@link #getPosition()} instead
   */
  @Deprecated
  public TitlePosition getTitlePosition() {
    return getPosition();
  }

  /**
   * Gets the title position
   * @return position
   */
  public TitlePosition getPosition() {
    // The value is cast, so the "position" property must hold a TitlePosition.
    return (TitlePosition) style.getProperty("title", "position");
  }

  public void setTextPaintMode(TextPaintMode mode) {
    style.setProperty("title", "mode", mode);
  }

  public TextPaintMode getTextPaintMode() {
    return (TextPaintMode) style.getProperty("title", "mode");
  }

  /**
   * Gets the axis title rotation angle.
   * @return angle
   */
  public double getRotationAngle() {
    // The value is read as any Number, so non-Double values stored under "rotation" are also
    // accepted.
    return ((Number) style.getObject("title", "rotation")).doubleValue();
  }

  /**
   * Sets the axis title rotation angle.
   * @param angle the angle
   */
  public void setRotationAngle(double angle) {
    style.setObject("title", "rotation", Double.valueOf(angle));
  }
}
