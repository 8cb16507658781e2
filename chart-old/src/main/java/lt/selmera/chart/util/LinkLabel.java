/*
 * Text label on top of LinkComponentBase that sizes itself from its font metrics and draws its
 * text centred near the bottom of the offscreen image. Without an explicit colour, the text colour
 * is derived from the component colour. The text is underlined while the mouse is over the label.
 */
package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class LinkLabel extends LinkComponentBase {
	 
	protected String text;
	/**
	 * Null means the colour is computed from the component colour in updateComponentImage.
	 */
	protected Color textColor;
	
	 public LinkLabel() {
	    this("", null);
	 }
	 
	 public LinkLabel( String text ) {
	  this(text, null);
	 }
	 
	 public LinkLabel( String text, Color textColor ) {
	  super();	 		 
	  setText(text);
	  setTextColor(textColor);
	 }
	 
	 public void setText( String text ) {
	  // Repaints only when the value changes; a null current text always takes the new value.
	  if ( this.text == null || !this.text.equals(text) ) {
	    this.text = text;
	    repaint();	
	  }
	 }
	 
	 public String getText() {
	  return text;
	 }
	 
	 public void setTextColor( Color textColor ) {
	  this.textColor = textColor;
	  repaint();
	 }
	 
	 public Color getTextColor() {
	  return textColor;
	 }
	 
	 public Dimension getPreferredSize() {
	  if (isAdded ) {
	    getSize();
	    
	    Graphics graphics = getGraphics();
	    // Without a Graphics, e.g. before a peer exists, the base size is used.
	    if (graphics == null)
	      return super.getPreferredSize();
	    FontMetrics fontMetrics = graphics.getFontMetrics();
	    
	    int strWidth = 0;
	    if (text != null && !text.equals(""))
	      strWidth = fontMetrics.stringWidth(text);
	    if (graphics != null)
	      graphics.dispose();
	    
	    // E.g. text width 50 and bevel 2 give width 58 and height ascent + descent + 8.
	    return new Dimension( strWidth + 2 * (bevel + 2), fontMetrics.getAscent() + fontMetrics.getDescent() + 2 * (bevel + 2) );	  	    
	  }
	  
	  return super.getPreferredSize();
	 }
	 
	 public synchronized void addNotify() {
	  super.addNotify();	  	  
	 }	
	 
	 public synchronized void removeNotify() {
	  super.removeNotify();
	 }
	 
	 protected int modifyColorComponent( int color ) {
	  // Shifts a channel by half its range, e.g. 200 → 72, 0 → 127, 128 → 0.
	  return (color + 127) % 255; 
	 }
	 
	  protected void updateComponentImage() {
	      super.updateComponentImage();            	  
	      
	      if (text == null)
	        return;
	              
	      Dimension s = getSize();                        
	      Color cc = super.getComponentColor();
	      
	      if (cc == null)
	        cc = Color.white;
	      
	      FontMetrics fontMetrics = compImageGraphics.getFontMetrics();
	      fontMetrics.getHeight();
	      int strWidth = fontMetrics.stringWidth(text);
	      // Centres the text, e.g. width 100 and text width 40 put x at 30.
	      int x = s.width / 2 - strWidth / 2;
	      // Baseline sits 4 pixels above the bottom, less descent and leading.
	      int y = s.height - fontMetrics.getDescent() - fontMetrics.getLeading() - 4;
	      if (textColor == null) {
	        compImageGraphics.setColor(new Color(modifyColorComponent(cc.getRed()), modifyColorComponent(cc.getGreen()), modifyColorComponent(cc.getBlue())));
	        if (Graphics2DFallback.fallbackFlag != 0)       
	  		  compImageGraphics.setColor( textColor );       
	      } else
	        compImageGraphics.setColor(textColor);
	      
	      compImageGraphics.drawString(text, x, y );
	      // The underline is one pixel below the baseline and spans the text width.
	      if (isMouseOver()) 	      
	    	compImageGraphics.drawLine(x, y + 1, x + strWidth, y + 1);
	  }
}
