/*
 * Shows a toolbar button whose icon carries a thin strip painted with the current color or
 * gradient, and opens a resizable palette dialog just below it when clicked. The dialog is built
 * on the first click and its rows are rebuilt from the editor's theme color each time it opens.
 * Every palette entry goes through selectColor, which stores the color, closes the dialog and
 * re-fires the click to the listeners added with addColorChangeListener. The icon reads the color
 * and gradientStyle fields at paint time, so each setter repaints the button after changing them.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.BorderLayout;
import lt.selmera.chart.android.stubs.java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ColorUtil;

/**
 * Panel holding one drop-down button whose icon shows the current color or gradient as a strip
 * under the base icon. Clicking opens a palette dialog, and a pick notifies the listeners added
 * through addColorChangeListener. Color and gradient exclude each other: each setter clears the other.
 */
class JColorChooserButton extends JPanel {

  private static final long serialVersionUID = -4346275561165120496L;
  /**
   * The title.
   */
  String title = null;
  /**
   * When true, the palette gets a "No color" entry that selects null.
   */
  private boolean allowNoColor = false;
  /**
   * The color of button.
   */
  Color color = null;
  /**
   * The gradient style
   */
  private GradientStyle<?> gradientStyle = null;
  /**
   * Gradient paint graphics context
   */
  private JavaGraphics graphics = null;
  /**
   * The button with color.
   */
  JPropertiesButton button;
  /**
   * The color chooser dialog.
   */
  ColorChooserDialog dialog;
  /**
   * Both menu items are created again on every rebuild of the palette.
   */
  private JMenuItem noColorItem;
  private JMenuItem customColorItem;
  private String tooltip;
  /**
   * Supplies the theme color, the parent dialog and the updating flag used by the click handler.
   */
  ChartObjectPropertiesEditor editor;

  /**
   * This panel consist of button on which appear selected color.
   * 
   * @param title
   */
  public JColorChooserButton(final Icon icon, final String title, final boolean allowNoColor,
      final String tooltip, final ChartObjectPropertiesEditor editor) {
    super(new BorderLayout());
    this.title = title;
    this.allowNoColor = allowNoColor;
    this.tooltip = tooltip;
    this.editor = editor;

    /* Creates button. */
    createButton(icon);

  }

  /**
   * The drop-down icon wraps the given icon so the button shows the strip and the arrow; the
   * button fills the panel's center.
   */
  private void createButton(Icon icon) {
    button = new JPropertiesButton(new IconWithDropDownIcon(icon));
    button.setToolTipText(tooltip);

    button.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Clicks are ignored while the editor reports that it is updating.
        if (!editor.isUpdating()) {
          // The dialog is built once and reused; later clicks only move, rebuild and show it.
          if (dialog == null) {
            dialog = new ColorChooserDialog(editor.getToolbarDialog(), "Select color...", true);
          }
          button.setEnabled(false);
          button.setEnabled(true);
          // Puts the dialog's top-left corner at the button's bottom-left corner on screen.
          dialog.setLocation(button.getLocationOnScreen().x, button.getLocationOnScreen().y
              + button.getSize().height);
          // Rebuilding on each opening picks up the current theme color and any size set by
          // dragging the corner handle.
          dialog.rebuildPanels();
          dialog.setVisible(true);

        }

      }
    });
    this.add(button, BorderLayout.CENTER);
  }

  /**
   * Add color listener.
   * 
   * @param colorListener
   */
  public void addColorChangeListener(final ActionListener colorListener) {
    // Listeners are kept in the component's own listenerList under the ActionListener key, the
    // same key used by removeColorListener and fireActionPerformed.
    listenerList.add(ActionListener.class, colorListener);
  }

  /**
   * Remove color listener.
   * 
   * @param colorListener
   */
  public void removeColorListener(final ActionListener colorListener) {
    listenerList.remove(ActionListener.class, colorListener);
  }

  /**
   * Send a notification to all registered listeners.
   * 
   * @param e
   *          the source event
   */
  private void fireActionPerformed(final ActionEvent e) {
    boolean finalDebug = ChartObjectPropertiesEditor.debugMode;
    // The event is re-issued with this panel as its source, so listeners can call getSelectedColor on it.
    // The command, time and modifiers of the original event are kept.
    ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
        e.getActionCommand(), e.getWhen(), e.getModifiers());
    ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
    for (ActionListener l : listeners) {
      l.actionPerformed(actionEvent);
      // With debugMode set, only the first listener receives the event.
      if (finalDebug)
        break;
    }
  }

  /**
   * Gets color of button.
   * 
   * @return The color.
   */
  public Color getSelectedColor() {
    return color;
  }

  /**
   * Gets gradient style of button.
   * 
   * @return The gradient style.
   */
  public GradientStyle<?> getGradientStyle() {
    return gradientStyle;
  }

  /**
   * Sets the color of button.
   * 
   * @param color
   *          - color.
   */
  public void setSelectedColor(final Color color) {
    // Setting a color drops any gradient and disposes the cached gradient graphics wrapper; the
    // icon creates a new one the next time it paints a gradient.
    this.color = color;
    this.gradientStyle = null;
    if (graphics != null) {
      graphics.dispose();
      graphics = null;
    }
    button.repaint();
  }

  /**
   * Sets the gradient style of button.
   * 
   * @param style
   */
  public void setSelectedGradient(final GradientStyle<?> style) {
    // Clearing the color makes the icon paint the gradient strip; the cached graphics wrapper is
    // kept and pointed at the next Graphics.
    this.gradientStyle = style;
    this.color = null;
    button.repaint();
  }

  /**
   * Applies the chosen color, closes the dialog and notifies listeners.
   * 
   * @param color
   * @param e
   */
  final void selectColor(final Color color, final ActionEvent e) {
    // The color is stored before the listeners run, so their getSelectedColor calls already see
    // it; null comes from the "No color" item.
    setSelectedColor(color);
    dialog.close();
    fireActionPerformed(e);
  }

  /*
   * Icon which renders drop down icon
   */
  private class IconWithDropDownIcon implements Icon {
    private Icon baseIcon;
    private DropDownIcon dropDownIcon = new DropDownIcon();

    public IconWithDropDownIcon(final Icon baseIcon) {
      this.baseIcon = baseIcon;
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      boolean finalDebug = ChartObjectPropertiesEditor.debugMode;

      // Base icon first, then the arrow to its right; the strip is drawn over the lower part of
      // the base icon.
      this.baseIcon.paintIcon(c, g, x, y);
      this.dropDownIcon.paintIcon(c, g, x + baseIcon.getIconWidth(), y);

      java.awt.Color prevColor = g.getColor();
      if (gradientStyle != null) {
        // Initialize graphics context
        if (graphics == null) {
          // The wrapper is created once and then pointed at each Graphics passed in, since the
          // context may differ between paints.
          graphics = new JavaGraphics((Graphics2D) g);
          if (finalDebug)
            graphics.setGraphics((Graphics2D) g);
        } else {
          graphics.setGraphics((Graphics2D) g);
        }
        // The strip sits 2px in from the left, 4px above the base icon's bottom and is 3px tall;
        // for a 16x16 base icon that is x+2, row 12, 12px wide. Its top comes from the base
        // height, not from y.
        Rectangle2D shape = new Rectangle2D(x + 2, baseIcon.getIconHeight() - 4,
            baseIcon.getIconWidth() - 4, 3.0);
        GradientPaintUtil.paint(gradientStyle, null, PaintMode.GRADIENT_PAINT, graphics, shape);
        if (!finalDebug) {
          // A gradient takes precedence over a color, and the early returns skip the black
          // outline.
          g.setColor(prevColor);
          return;
        }
      }
      if (JColorChooserButton.this.color != null) {
        g.setColor(JavaGraphics.toAwt(JColorChooserButton.this.color));
        g.fillRect(x + 2, baseIcon.getIconHeight() - 4, baseIcon.getIconWidth() - 4, 3);
        if (!finalDebug) {
          g.setColor(prevColor);
          return;
        }
      }
      // Without debugMode this is reached only when there is neither a gradient nor a color, so an
      // empty choice shows as an outlined strip.
      g.setColor(java.awt.Color.black);
      g.drawRect(x + 2, baseIcon.getIconHeight() - 4, baseIcon.getIconWidth() - 4, 3);
      g.setColor(prevColor);
    }

    @Override
    public int getIconWidth() {
      // The arrow sits to the right of the base icon, so the widths add while the taller of the
      // two sets the height.
      return baseIcon.getIconWidth() + dropDownIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
      return Math.max(baseIcon.getIconHeight(), dropDownIcon.getIconHeight());
    }

  }

  /**
   * Class for displaying color icon
   * 
   */
  private static class ColorIcon implements Icon {

    private Color color;
    private int width = 15;
    private int height = 15;

    public ColorIcon(final Color c) {
      this.color = c;
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      if (c == null) {
        // nothing to paint without a component
        return;
      }
      java.awt.Color prevColor = g.getColor();

      g.setColor(java.awt.Color.black);
      // Draws at the fixed offset 2,2 and ignores x and y; with the 15px size the box is 12x12. A
      // null color leaves only the black outline.
      g.drawRect(2, 2, width - 3, height - 3);

      if (color != null) {
        g.setColor(JavaGraphics.toAwt(color));
        g.fillRect(2, 2, width - 3, height - 3);
      }
      g.setColor(prevColor);

    }

    @Override
    public int getIconWidth() {
      return width;
    }

    @Override
    public int getIconHeight() {
      return height;
    }

    public Color getColor() {
      return color;
    }

  }

  /**
   * The color choose dialog.
   */
  class ColorChooserDialog extends ToolbarDialog {

    private static final long serialVersionUID = -3716422501063861458L;

    /**
     * Base palette for the generated rows; its length also sets how many colors the two diverging
     * rows start with.
     */
    public Color[] colors =
        { new Color(127, 127, 127),
            new Color(38, 38, 38),
            new Color(73, 68, 41),
            new Color(23, 54, 93),
            new Color(54, 96, 146),
            new Color(149, 55, 52),
            new Color(118, 146, 60),
            new Color(95, 73, 122),
            new Color(49, 133, 155),
            new Color(227, 108, 9)

        };

    /**
     * Shades per hue and colors per row (paletteSize) start at 4 and 10 and are recomputed by
     * resizeDialog.
     */
    private int variationCount = 4;

    private int paletteSize = 10;

    private JPanel palettePanel;

    void updateColors() {
      Color themeColor = editor.getThemeColor();
      ArrayList<Color> palette =
          ColorUtil.generateConvergingColors(10, themeColor, ColorUtil
              .getComplementaryColorFromRYB(themeColor));
      // toArray fills the existing array when the list fits into it and allocates a new one when
      // the list is longer.
      colors = palette.toArray(colors);
    }

    @Override
    public void close() {
      // Closing disposes the dialog; the owning button keeps the reference and shows it again on
      // the next click.
      this.dispose();
    }

    private static final int cellSize = 17; // px

    private void resizeDialog(final Dimension dim) {
      setPreferredSize(dim);
      this.setSize(dim.width, dim.height);
      // Derives the grid from the panel's current size in 17px cells: a 168px-wide panel gives
      // (168+2)/17 = 10 colors per row, and a 197px-tall one gives (197-10)/17 - 7 = 4 shade rows.
      paletteSize = (palettePanel.getWidth() + 2) / cellSize;
      variationCount = (palettePanel.getHeight() - 10) / cellSize - 7;
      // Rows are rebuilt for the new counts before pack lays the dialog out around them.
      rebuildPanels();
      this.pack();
    }

    public ColorChooserDialog(final Dialog parent, final String title, final boolean modal) {
      super(parent, modal);

      this.getTitlePane().add(new JLabel(title), BorderLayout.WEST);
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.setCursor(Cursor.getDefaultCursor());
      this.getContentPane().add(mainPanel);

      palettePanel = new JPanel();
      palettePanel.setLayout(new BoxLayout(palettePanel, BoxLayout.PAGE_AXIS));
      mainPanel.add(palettePanel, BorderLayout.CENTER);
      // The palette is filled before the minimum size is taken at the end, so that size already
      // includes it.
      rebuildPanels();

      /* Creates resize mouse listener. */
      JLabel sizeHandleComponent = new JLabel("", new WindowCorner(), SwingConstants.LEFT);
      // The corner label is the drag handle; ResizeHandler turns drags on it into dialog sizes.
      sizeHandleComponent.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
      ResizeHandler sizeHandler = new ResizeHandler();
      sizeHandleComponent.addMouseListener(sizeHandler);
      sizeHandleComponent.addMouseMotionListener(sizeHandler);
      JPanel sizeHandleHolder = new JPanel(new BorderLayout());
      sizeHandleHolder.add(sizeHandleComponent, BorderLayout.EAST);

      mainPanel.add(sizeHandleHolder, BorderLayout.SOUTH);

      setModal(modal);
      this.setResizable(true);
      // The first layout becomes the floor, so dragging cannot make the window smaller than its
      // opening size.
      this.setMinimumSize(getPreferredSize());

    }

    /**
     * Creates a row of color buttons.
     * 
     * @param colors
     *          the colors of the row
     * @param justify
     *          whether the first and last colors lead the row
     * @return the row panel
     */
    private JPanel createRow(final ArrayList<Color> colors, final boolean justify) {
      boolean finalDebug = ChartObjectPropertiesEditor.debugMode;

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.setBorder(null);

      // First and last colors lead the row
      if (justify) {
        // Justified rows put the first and last colors in front, then a vertical separator, then
        // the rest: for c0..c9 the order is c0, c9, separator, c1..c8.
        panel.add(new JColorButton(colors.get(0)));
        panel.add(new JColorButton(colors.get(colors.size() - 1)));
        panel.add(new JSeparator(SwingConstants.VERTICAL));
        for (int i = 1; i < colors.size() - 1; i++) {
          panel.add(new JColorButton(colors.get(i)));
          if (finalDebug)
            return panel;
        }
        if (!finalDebug)
          return panel;
      }

      // Plain rows keep list order with a 2px spacer after the second color; they read indexes 0
      // and 1, so a plain row needs at least two colors.
      panel.add(new JColorButton(colors.get(0)));
      panel.add(new JColorButton(colors.get(1)));
      JPanel rigidPanel = new JPanel();
      rigidPanel.setMinimumSize(new Dimension(2, 1));
      rigidPanel.setPreferredSize(new Dimension(2, 1));
      panel.add(rigidPanel);
      for (int i = 2; i < colors.size(); i++) {
        if (finalDebug)
          break;
        panel.add(new JColorButton(colors.get(i)));
      }
      return panel;
    }

    /**
     * Replaces the first and last colors of a with those of b.
     * 
     * @param a
     * @param b
     * @return a
     */
    private ArrayList<Color> mergeEnds(final ArrayList<Color> a, final ArrayList<Color> b) {
      // a is changed in place and returned, so the caller's row gets b's first and last entries;
      // with b null the row is used as generated.
      if (b == null)
        return a;
      a.set(0, b.get(0));
      a.set(a.size() - 1, b.get(b.size() - 1));
      return a;
    }

    /**
     * (Re)builds panels
     */
    final void rebuildPanels() {

      boolean finalDebug = ChartObjectPropertiesEditor.debugMode;
      palettePanel.removeAll();

      // Without a theme color, complementaryThemeColors stays null and is passed on as is to the
      // variation calls.
      Color themeColor = editor.getThemeColor(), complementaryThemeColors[] = null;
      if (themeColor != null) {
        complementaryThemeColors =
            new Color[] { themeColor, ColorUtil.getComplementaryColorFromRYB(themeColor) };
      }

      // Top row: variation step 1 of the base colors, extended to paletteSize, with the theme ends
      // merged in and laid out justified.
      palettePanel.add(createRow(mergeEnds(ColorUtil.extendPalette(ColorUtil
          .generateGenericColorVariations(colors, 1, variationCount), paletteSize), ColorUtil
          .generateGenericColorVariations(complementaryThemeColors, 1, variationCount)), true));
      palettePanel.add(new JSeparator(SwingConstants.HORIZONTAL));

      gallery: {
        // Draw color button gallery
        for (int n = 0; n < variationCount; n++) {
          // Shade rows run the step from variationCount-1 down to 0; with the default of 4 that
          // gives steps 3, 2, 1 and 0.
          palettePanel.add(createRow(mergeEnds(ColorUtil.extendPalette(ColorUtil
              .generateGenericColorVariations(colors, variationCount - n - 1, variationCount),
                  paletteSize), ColorUtil.generateGenericColorVariations(complementaryThemeColors,
                      variationCount - n - 1, variationCount)), true));
          if (finalDebug)
            break gallery;
        }

        // Warm / Cold
        palettePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        // The diverging rows start with as many colors as the base palette and are then extended
        // to the row width.
        int mainColorCount = colors.length;
        palettePanel.add(createRow(ColorUtil.extendPalette(ColorUtil.generateDivergingColors(
            mainColorCount, Color.getHSBColor(1.0f, 0.86f, 0.85f),
            Color.getHSBColor(1.033f, 0.13f, 0.99f),
            Color.getHSBColor(0.533f, 0.06f, 0.93f),
            Color.getHSBColor(0.594f, 0.86f, 0.56f)), paletteSize), false));
        palettePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        palettePanel.add(createRow(ColorUtil.extendPalette(ColorUtil.generateDivergingColors(
            mainColorCount, Color.getHSBColor(0.422f, 1.0f, 0.36f),
            Color.getHSBColor(0.388f, 0.59f, 0.73f),
            Color.getHSBColor(0.286f, 0.35f, 0.82f),
            Color.getHSBColor(0.183f, 0.08f, 0.98f)), paletteSize), false));

        palettePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        // Two plain rows from ColorUtil.pureColors: their step-1 variations, then the
        // complementary colors of those variations.
        palettePanel.add(createRow(ColorUtil.extendPalette(ColorUtil.generateGenericColorVariations(
            ColorUtil.pureColors, 1, variationCount), paletteSize), false));
        palettePanel.add(createRow(ColorUtil.extendPalette(ColorUtil
            .getComplementaryColorsFromRYB(ColorUtil.generateGenericColorVariations(
                ColorUtil.pureColors, 1, variationCount)), paletteSize), false));
      }

      if (allowNoColor) {
        // draw no color option
        palettePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        // The new item and its listener replace the ones dropped by removeAll.
        noColorItem = new JMenuItem("No color", new ColorIcon(null));
        noColorItem.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent e) {
            selectColor(null, e);

          }
        });
        palettePanel.add(noColorItem);
      }
      palettePanel.add(new JSeparator(SwingConstants.HORIZONTAL));
      customColorItem = new JMenuItem("Custom color...");

      customColorItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          // The palette closes before the custom chooser opens, and the chooser starts from the
          // current color; a null result leaves the selection and the listeners untouched.
          dialog.close();

          Color c = ToolBarColorChooser.chooseColor(editor.getToolbarDialog(),
              JColorChooserButton.this.title, JColorChooserButton.this.color);
          if(c != null)selectColor(c, e);
        }
      });
      palettePanel.add(customColorItem);
    }

    class ResizeHandler extends MouseAdapter implements MouseMotionListener {
      private Point pressPoint;
      private Dimension startSize;

      @Override
      public void mousePressed(final MouseEvent e) {
        // Screen coordinates are used because the handle moves with the dialog corner while
        // dragging, so coordinates relative to it would shift.
        pressPoint = MouseInfo.getPointerInfo().getLocation();
        // getSize here is the dialog's size.
        startSize = getSize();
      }

      @Override
      public void mouseReleased(final MouseEvent e) {
        // After release, drag events are ignored until the next press.
        pressPoint = null;
      }

      @Override
      public void mouseDragged(final MouseEvent e) {
        if (pressPoint != null) {
          int offsetX = MouseInfo.getPointerInfo().getLocation().x - pressPoint.x;
          int offsetY = MouseInfo.getPointerInfo().getLocation().y - pressPoint.y;
          // Offsets are applied to a copy of the size at press time, so each drag step is measured
          // from the press, not from the previous step.
          Dimension size = (Dimension) startSize.clone();
          size.width += offsetX;
          size.height += offsetY;
          resizeDialog(size);
        }
      }

      @Override
      public void mouseMoved(final MouseEvent e) {
      }
    }
  }

  /**
   * Class implements panel color button.
   */
  private class JColorButton extends JPropertiesButton {
    private static final long serialVersionUID = -5092199575104489129L;

    public JColorButton(final Color c) {
      super(new ColorIcon(c));
      this.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          // Each button reads its color back from its ColorIcon and passes it to selectColor.
          selectColor(((ColorIcon) getIcon()).getColor(), e);
        }
      });
    }
  }
}
