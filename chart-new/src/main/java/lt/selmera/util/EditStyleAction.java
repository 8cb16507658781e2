package lt.selmera.util;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;

/**
 * The action with undo access.
 */
public class EditStyleAction {

  /**
   * The style for undo.
   */
  private PaintStyle paintStyle = null;
  /**
   * The text style for undo.
   */
  private TextStyle textStyle = null;
  /**
   * The style for undo.
   */
  private Style style = null;
  /**
   * The style key for undo.
   */
  private Key styleKey = null;
  /**
   * The paint tags.
   */
  private AbstractPaintTags paintTags = null;
  /**
   * The action type.
   */
  private EditStyleActionType action = EditStyleActionType.None;
  /**
   * The value to undo.
   */
  private Object value = null;


  /**
   * Creates an action for a paint style change.
   *
   * @param paintStyle the style for undo.
   * @param paintTags  the paint tags.
   * @param action     the action type.
   */
  public EditStyleAction(PaintStyle<?> paintStyle, AbstractPaintTags paintTags,
                         EditStyleActionType action) {
    // The current value is read here, so the action must be created before the style changes.
    // Creating it afterwards would record the new value, and undo would put back nothing.
    this.paintStyle = paintStyle;
    this.paintTags = paintTags;
    this.action = action;

    // For a paint style only background, foreground and paint mode are recorded. Any other type
    // prints a message and leaves value null.
    switch (this.action) {
      case BackgroundChange:
        logChangeBackground();
        break;

      case ForegroundChange:
        logChangeForeground();
        break;

      case PaintModeChange:
        logChangePaintMode();
        break;

      default:
        System.err.println("Unknown action");
        break;
    }
  }

  /**
   * Creates an action for a text style change.
   *
   * @param textStyle the style for undo.
   * @param paintTags the paint tags.
   * @param action    the action type.
   */
  public EditStyleAction(TextStyle<?> textStyle, AbstractPaintTags paintTags,
                         EditStyleActionType action) {
    this.textStyle = textStyle;
    this.paintTags = paintTags;
    this.action = action;

    // For a text style only color and font are recorded. Any other type prints a message and
    // leaves value null.
    switch (this.action) {
      case ColorChange:
        logChangeColor();
        break;

      case FontChange:
        logChangeFont();
        break;

      default:
        System.err.println("Unknown action");
        break;
    }
  }

  /**
   * Creates an action for a style object change.
   *
   * @param style    the style for undo.
   * @param styleKey the style key for undo.
   */
  public EditStyleAction(Style style, Key styleKey) {
    this.style = style;
    this.styleKey = styleKey;
    // The key's tag and attribute pick which entry is read now and written back by undo.
    this.action = EditStyleActionType.ObjectChange;

    logChangeObject();
  }

  /**
   * The default constructor.
   */
  protected EditStyleAction() {
  }

  /**
   * Undo action and apply old value to the style.
   */
  public void undo() {
    // Undo dispatches on the type fixed at construction and writes the stored value back, even
    // when that value is null.
    switch (this.action) {
      case BackgroundChange:
        undoBackgroundChange();
        break;

      case ForegroundChange:
        undoForegroundChange();
        break;

      case PaintModeChange:
        undoPaintModeChange();
        break;

      case ColorChange:
        undoColorChange();
        break;

      case FontChange:
        undoFontChange();
        break;

      case ObjectChange:
        undoObjectChange();
        break;

      default:
        System.err.println("Unknown action");
        break;
    }
  }

  /**
   * Store the value for undo.
   */
  private void logChangeBackground() {
    if (paintTags != null) {
      // With tags the tagged value is read, otherwise the untagged one. The matching undo method
      // uses the same test, so both sides address the same value.
      value = paintStyle.getBackground(paintTags);
    } else {
      value = paintStyle.getBackground();
    }
  }

  /**
   * Store the value for undo.
   */
  private void logChangeForeground() {
    if (paintTags != null) {
      value = paintStyle.getForeground(paintTags);
    } else {
      value = paintStyle.getForeground();
    }
  }

  /**
   * Store the value for undo.
   */
  private void logChangePaintMode() {
    if (paintTags != null) {
      value = paintStyle.getPaintMode(paintTags);
    } else {
      value = paintStyle.getPaintMode();
    }
  }

  /**
   * Store the value for undo.
   */
  private void logChangeColor() {
    if (textStyle != null) {
      // The DEFAULT tag sets of labeled charts and marker text are compared by identity and
      // treated like no tags, so the plain color is read. undoColorChange repeats this exact test
      // and must stay in step with it.
      if ((paintTags != null) && (paintTags != LabeledChartPaintTags.DEFAULT) &&
              (paintTags != MarkerTextPaintTags.DEFAULT)) {
        value = textStyle.getColor(paintTags);
      } else {
        value = textStyle.getColor();
      }
    }
  }

  /**
   * Store the value for undo.
   */
  private void logChangeFont() {
    if (textStyle != null) {
      // Unlike color, any non-null tags are passed on here, DEFAULT instances included.
      if (paintTags != null) {
        value = textStyle.getFont(paintTags);
      } else {
        value = textStyle.getFont();
      }
    }
  }

  /**
   * Store the value for undo.
   */
  private void logChangeObject() {
    if ((style != null) && (styleKey != null)) {
      // A key without a tag addresses the attribute directly on the style.
      if (styleKey.getTag() != null) {
        value = style.getObject(styleKey.getTag(), styleKey.getAttribute());
      } else {
        value = style.getObject(styleKey.getAttribute());
      }
    }
  }

  /**
   * Undo the action and apply old value to the style.
   */
  private void undoBackgroundChange() {
    // Without a paint style, undo does nothing.
    if (paintStyle != null) {
      if (paintTags != null) {
        paintStyle.setBackground(paintTags,
                (Color) value);
      } else {
        paintStyle.setBackground((Color) value);
      }
    }
  }

  /**
   * Undo the action and apply old value to the style.
   */
  private void undoForegroundChange() {
    if (paintStyle != null) {
      if (paintTags != null) {
        paintStyle.setForeground(paintTags,
                (Color) value);
      } else {
        paintStyle.setForeground((Color) value);
      }
    }
  }

  /**
   * Undo the action and apply old value to the style.
   */
  private void undoPaintModeChange() {
    if (paintStyle != null) {
      if (paintTags != null) {
        paintStyle.setPaintMode(paintTags,
                (PaintMode) value);
      } else {
        paintStyle.setPaintMode((PaintMode) value);
      }
    }
  }

  /**
   * Undo the action and apply old value to the style.
   */
  private void undoColorChange() {
    if (textStyle != null) {
      // This must mirror the condition in logChangeColor, or undo would write to a different value
      // than the one recorded.
      if ((paintTags != null) && (paintTags != LabeledChartPaintTags.DEFAULT) &&
              (paintTags != MarkerTextPaintTags.DEFAULT)) {
        textStyle.setColor(paintTags, (Color) value);
      } else {
        textStyle.setColor((Color) value);
      }
    }
  }

  /**
   * Undo the action and apply old value to the style.
   */
  private void undoFontChange() {
    if (textStyle != null) {
      if (paintTags != null) {
        textStyle.setFont(paintTags, (Font) value);
      } else {
        textStyle.setFont((Font) value);
      }
    }
  }

  /**
   * Undo the action and apply old value to the style.
   */
  private void undoObjectChange() {
    if ((style != null) && (styleKey != null)) {
      // This uses the same tag test as logChangeObject, so the entry that was read is the one
      // restored.
      if (styleKey.getTag() != null) {
        style.setObject(styleKey.getTag(), styleKey.getAttribute(), value);
      } else {
        style.setObject(styleKey.getAttribute(), value);
      }
    }
  }
}
