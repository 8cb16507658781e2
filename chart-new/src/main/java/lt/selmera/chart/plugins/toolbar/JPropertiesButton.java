package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Flat button that paints its own pressed and rollover background.
 * 
 */
class JPropertiesButton extends JButton {

  private static final long serialVersionUID = 7410056105537204684L;

  /**
   * Constructs a button with a icon.
   * 
   * @param icon  the button icon.
   */
  public JPropertiesButton(final Icon icon) {
    // No text, icon only.
    this(null, icon);
  }

  /**
   * Constructs a button with a text and an icon.
   * 
   * @param text  the button text.
   * @param icon  the button icon.
   */
  public JPropertiesButton(final String text, final Icon icon) {
    super(text, icon);
    // Rollover is enabled so paint can show hover, built-in fill and border are off so paint draws
    // its own, and the button takes no focus. The empty border leaves a 1px inset.
    this.setHorizontalTextPosition(SwingConstants.LEADING);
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
    ButtonModel bm = getModel();
    Color oldColor = g.getColor();
    Color fillColor = Constants.NULL_BORDER_COLOR;
    Color borderColor = Constants.NULL_FILL_COLOR;

    // Outside debugMode, pressed wins over rollover.
    states: {
      if (bm.isPressed()) {
        fillColor = Constants.FRAME_BLUE;
        borderColor = Constants.SHADOW_BLUE;
        if (!ChartObjectPropertiesEditor.debugMode)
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
      // Width and height minus 1 keep the rounded outline inside the component.
      g.fillRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
    }
    if (borderColor != null) {
      g.setColor(borderColor);
      g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 3, 3);
    }
    g.setColor(oldColor);
    // The background is painted first and the color restored, then the icon and text are drawn on
    // top.
    super.paint(g);
  }

}
