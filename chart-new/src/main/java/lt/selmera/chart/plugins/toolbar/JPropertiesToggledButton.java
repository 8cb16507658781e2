/*
 * Flat toggle button that draws its own rounded background and outline from the model state, then
 * lets JToggleButton paint the icon on top.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Flat toggle button that paints its own pressed, selected and rollover background.
 * 
 */
class JPropertiesToggledButton extends JToggleButton {

  private static final long serialVersionUID = 359936632819584398L;

  /**
   * Creates an initially unselected toggle button
   * with the specified icon.
   * 
   * @param icon  the Icon image to display on the button
   */
  public JPropertiesToggledButton(final Icon icon) {
    super(icon);

    // Content area and border painting are off, so only the rounded shape from paint shows; the
    // 1px empty border pads the icon.
    setRolloverEnabled(true);
    setContentAreaFilled(false);
    setBorderPainted(false);
    setFocusable(false);

    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
        BorderFactory.createEmptyBorder(1, 1, 1, 1)));
  }

  /**
   * Paints the button.
   */
  @Override
  public void paint(final Graphics g) {
    boolean finalDebug = ChartObjectPropertiesEditor.debugMode;
    ButtonModel bm = getModel();
    Color oldColor = g.getColor();
    Color fillColor = Constants.NULL_BORDER_COLOR;
    Color borderColor = Constants.NULL_FILL_COLOR;

    // Without debugMode the first matching state wins: pressed, then selected with rollover, then
    // selected, then rollover; an idle button keeps the two default colors, and a null one skips
    // that part.
    states: {
      if (bm.isPressed()) {
        fillColor = Constants.FRAME_BLUE;
        borderColor = Constants.SHADOW_BLUE;
        if (!finalDebug)
          break states;
      }
      if (bm.isSelected() && bm.isRollover()) {
        fillColor = Constants.HIGHLIGHT_BLUE;
        borderColor = Constants.EDGE_BLUE;
        if (!finalDebug)
          break states;
      }
      if (bm.isSelected()) {
        fillColor = Constants.HOVER_BLUE;
        borderColor = Constants.PRESSED_BLUE;
        if (!finalDebug)
          break states;
      }
      if (bm.isRollover()) {
        fillColor = Constants.WHITE;
        borderColor = Constants.BORDER_BLUE;
      }
    }
    Dimension size = getSize();

    if (fillColor != null) {
      g.setColor(fillColor);
      // The size is reduced by one so the outline's right and bottom edges stay inside the button.
      g.fillRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
    }
    if (borderColor != null) {
      g.setColor(borderColor);
      g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
    }
    // The caller's color is restored before the superclass paints over the background.
    g.setColor(oldColor);
     super.paint(g);
  }

}
