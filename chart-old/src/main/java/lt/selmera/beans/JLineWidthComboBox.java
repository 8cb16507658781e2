/*
 * Provides a combo box of stroke widths in which each entry is drawn as a sample horizontal line
 * next to its value in points. A shared renderer reuses one label and one icon for every cell.
 * Before each cell is painted, the renderer reconfigures the icon with that entry's width, the
 * box's line colour and the list background. The line colour is kept on the combo box and read by
 * the static renderer through a package-level accessor.
 */
package lt.selmera.beans;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JLineWidthComboBox extends JComboBox {

   /**
    * Default entries, shared by every box built with the no-argument constructor.
    */
   private static final Float[] lineWidths = {
      new Float (.5f),
      new Float (1f),
      new Float (1.5f),
      new Float (2f),
      new Float (2.5f),
      new Float (3f),
      new Float (4f),
      new Float (6f)
   };

   private Color lineRenderingColor = Color.black;

   public JLineWidthComboBox () {
      this (lineWidths);
   }

   public JLineWidthComboBox(Float[] lineWidths) {
      super (lineWidths);
      setRenderer(new LineWidthComboBoxRenderer (this));
   }

   /**
    * Returns -1 when nothing is selected; otherwise returns the selected Float as a primitive.
    */
   public float getSelectedLineWidth () {
      if (getSelectedIndex() == -1) {
	 return -1;
      }
      else {
         return ((Float)getSelectedItem()).floatValue();
      }
   }


   /**
    * JComboBox leaves the old selection in place when the value is not in a non-editable list, so
    * the mismatch check clears it instead. For example, with 2.0 selected, passing 5 leaves 2.0
    * selected, which differs from 5, so the index becomes -1. Passing 1.5 matches through
    * Float.equals.
    */
   public void setSelectedLineWidth (float lineWidth) {
      Float q = new Float (lineWidth);
      setSelectedItem (q);
      if (getSelectedItem() != null && !getSelectedItem().equals(q)) {
	 setSelectedIndex (-1);
      }
   }

   /**
    * Lets the static renderer class read the colour from the specific box it was created for.
    */
   static Color getLineRenderingColor (JLineWidthComboBox box) {
      return box.lineRenderingColor;
   }

   public void setLineRenderingColor (Color color) {
      lineRenderingColor = color;
      repaint();
   }

   class LineWidthIcon implements Icon, Serializable {

      private static final int LINE_LENGTH = 60;
      private static final int LEFT_MARGIN = 4;

      private BasicStroke stroke;
      private java.awt.Color lineColor;
      private java.awt.Color backgroundColor;
      private int iconHeight;

      private boolean blank = false;

      /**
       * A null width marks the icon blank, which occurs when nothing is selected, and keeps the
       * previous settings unused.
       */
      public void configure (Float lineWidth, Color lineColor, Color bgColor, int iconHeight) {
	 if (lineWidth == null) {
	    blank = true;
	    return;
	 }

	 blank = false;
	 stroke = new BasicStroke (lineWidth.floatValue(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	 this.lineColor = lineColor;
	 backgroundColor = bgColor;
	 this.iconHeight = iconHeight;
      }

      public int getIconWidth () {
	 return LEFT_MARGIN + LINE_LENGTH + 4;
      }

      public int getIconHeight () {
	 return iconHeight;
      }

      /**
       * Fills the icon area with the background colour and then draws a centred line. With an icon
       * height of 12, the line runs at y+6 from x+4 to x+64. The colour, stroke and antialiasing
       * hint are restored afterwards so the label's text is painted normally.
       */
      public void paintIcon (Component c, Graphics g, int x, int y) {

	 if (blank) return;

	 java.awt.Color oldColor = g.getColor();
	 java.awt.Stroke oldStroke = ((Graphics2D)g).getStroke();
	 java.lang.Object oldAntialiasing = ((Graphics2D)g)
	    .getRenderingHint(RenderingHints.KEY_ANTIALIASING);

	 g.setColor (backgroundColor);
	 g.fillRect (x, y, getIconWidth(), getIconHeight());

	 g.setColor (lineColor);
	 ((Graphics2D)g).setStroke (stroke);
	 ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_ANTIALIASING,
					   RenderingHints.VALUE_ANTIALIAS_ON);
	 g.drawLine (x + LEFT_MARGIN, y + getIconHeight()/2,
		     x + LEFT_MARGIN + LINE_LENGTH, y + getIconHeight()/2);

	 g.setColor (oldColor);
	 ((Graphics2D)g).setStroke (oldStroke);
	 ((Graphics2D)g).setRenderingHint (RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
      }
   }

   /**
    * A single label is returned for every cell, so its text and icon must be fully reset on each
    * call.
    */
   static class LineWidthComboBoxRenderer extends JLabel implements ListCellRenderer {

      private LineWidthIcon icon;
      private final JLineWidthComboBox comboBox;

      public LineWidthComboBoxRenderer (JLineWidthComboBox comboBox) {
	 this.comboBox = comboBox;
	 icon = comboBox.new LineWidthIcon();
	 setOpaque(true);
	 setVerticalAlignment(CENTER);
	 setIcon(icon);
      }

      public Component getListCellRendererComponent(JList list,
						    Object value,
						    int index,
						    boolean isSelected,
						    boolean cellHasFocus) {
	 
	 if (isSelected) {
	    setBackground(list.getSelectionBackground());
	    setForeground(list.getSelectionForeground());
	 } 
	 else {
	    setBackground(list.getBackground());
	    setForeground(list.getForeground());
	 }

	 // The icon background always uses the list's normal background, so in a selected row the
	 // sample line sits on an unhighlighted swatch. The icon height follows the label's font size.
	 icon.configure ((Float)value, getLineRenderingColor (comboBox), list.getBackground(), getFont().getSize());
	 
	 if (value != null) {
	    setText (((Float)value).toString()+" pt");
	 } 
	 else {
	    setText ("");
	 }
	 
	 return this;
      }
   }

}
