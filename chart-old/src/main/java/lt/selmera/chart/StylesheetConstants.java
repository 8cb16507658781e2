package lt.selmera.chart;

/**
 * This interface declares several values that are used in stylesheet settings.
 * @see Stylesheet
 */
public abstract interface StylesheetConstants {
  /**
   * Horizontal alignment value: left.
   * @see #ALIGN_CENTER
   * @see #ALIGN_RIGHT
   */
  public static final int ALIGN_LEFT = 2;
  /**
   * Horizontal or vertical alignment value: center.
   * @see #ALIGN_LEFT
   * @see #ALIGN_RIGHT
   */
  public static final int ALIGN_CENTER = 1;
  /**
   * Horizontal alignment value: right.
   * @see #ALIGN_LEFT
   * @see #ALIGN_CENTER
   */
  public static final int ALIGN_RIGHT = 3;
  /**
   * Vertical alignment value: top.
   * @see #ALIGN_CENTER
   * @see #ALIGN_BOTTOM
   */
  public static final int ALIGN_TOP = 2;
  /**
   * Vertical alignment value: bottom.
   * @see #ALIGN_TOP
   * @see #ALIGN_CENTER
   */
  public static final int ALIGN_BOTTOM = 3;
  /**
   * <code>orientation</code> value for horizontal axes
   */
  public static final int ORIENTATION_HORIZONTAL = 0;
  /**
   * <code>orientation</code> value for vertical axes
   */
  public static final int ORIENTATION_VERTICAL = 1;
  /**
   * Paint kind: gradient paint.
   */
  public static final int GRADIENT_PAINT = 2;
  /**
   * Paint kind: solid fill.
   */
  public static final int FILL_PAINT = 3;
  /**
   * Paint kind: image paint.
   */
  public static final int IMAGE_PAINT = 4;
  /**
   * Paint kind: hatch paint.
   */
  public static final int HATCH_PAINT = 5;
}
