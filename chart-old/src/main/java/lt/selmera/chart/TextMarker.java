/*
 * Draws a text label at a position given in axis data values. draw maps xPos and yPos through the
 * axis mappers, then through the plane mapper, and finally through a projector into pixels. That
 * projector is cloned from the chart and narrowed to the y mapper's projection range. draw then
 * shifts the text box by the chosen alignment, fills the style background and paints the text.
 */
package lt.selmera.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.util.TextPainter;

/**
* A ChartObject that can be used to place text at a given position.
* The position is defined in the data space of the axes.
*/

public class TextMarker extends AbstractChartObject{
	/**
	 * LEFT equals TOP and RIGHT equals BOTTOM, so each code means the same on either axis: 1
	 * centred, 2 before the anchor, 3 after it.
	 */
	public final static int CENTER = 1;
	public final static int TOP = 2;
	public final static int LEFT = 2;
	public final static int RIGHT = 3;
	public final static int BOTTOM = 3;
	
	
	
	protected final PlaneMapper mapper;
	protected final AxisMapper xMapper, yMapper;
	
	protected TextPainter textPainter;
	
	protected Object xPos, yPos;
	
	protected int xAlignment = CENTER, yAlignment = CENTER;	
	
	
	public TextMarker(String text, Axis2D xAxis, Axis2D yAxis){
		this(text, new PlaneMapper2D(),
			(xAxis==null) ? null : xAxis.getMapper(),
			(yAxis==null) ? null : yAxis.getMapper());

	}
	
	
	public TextMarker(String text, PlaneMapper plane, AxisMapper xMapper, AxisMapper yMapper){
		// Tags the style so font and colours are looked up under the textMarker context.
		style.setTag("textMarker");
		mapper = plane;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		textPainter = new TextPainter(text);
	}
	
	public void setText(String text){
		textPainter = new TextPainter(text);
	}
	
	
	public void setPosition(Object xPos, Object yPos){
		this.xPos = xPos;
		this.yPos = yPos;
	}
	
	public void setAlignment(int xAlignment, int yAlignment){
		this.xAlignment = xAlignment;
		this.yAlignment = yAlignment;	
	
	}
	
	public int getHAlignment(){
		return xAlignment;
	}
	
	public int getVAlignment(){
		return yAlignment;
	}
	
	
	public Projector getProjector(){
		Projector projector = (Projector) chart().projector().clone();
		if (yMapper!=null){
			Rectangle projArea = projector.getProjectionArea();
			// Example: area y=10, height=200, range 0.25..0.75 gives y=10+200-150=60 and
			// height=200*0.5=100.
			projArea.y = 
				(int) (projArea.y  + projArea.height -
				projArea.height*yMapper.getProjectionRange().getMaximum());
				
			projArea.height = 
				(int)(projArea.height*(
					yMapper.getProjectionRange().getMaximum() - 
					yMapper.getProjectionRange().getMinimum()));
			
			projector.setProjectionArea(projArea);
		}
		return projector;	
	}
	
	
	
	public void draw(Graphics g) {
		
		// In draft mode the marker is skipped entirely.
		if (chart().isDraftMode()) return;
		

		// set graphics context
		g.setFont(style.getFont());		
		// map points
		
		double xVal =0, yVal =0;
		// A null position leaves that coordinate at 0 and never calls its mapper.
		if (xPos!=null)
			xVal = xMapper.map(xPos);
		if (yPos!=null)
			yVal = yMapper.map(yPos);
		
		
		Projector projector = getProjector();
		// project the marker position to pixels
		NormalizedPoint zero = mapper.map(0,0);
		Point pixel =	projector.project(mapper.map(xVal,yVal, zero));

		int x = pixel.x, y = pixel.y;
		// Measured after the font is set, so the size matches the drawn text.
		Dimension dim = textPainter.getMinimumSize(g);
		int w = dim.width, h = dim.height;

		// text painter alignment codes: 1 center, 2 left/top, 3 right/bottom
		if (xAlignment == LEFT){		
			// The box ends at the anchor, and the text is right-aligned inside it.
			x -= w;
			textPainter.setHorizontalAlignment(3);
		} else if (xAlignment == CENTER) {
			x -=(w/2);
			textPainter.setHorizontalAlignment(1);	
		} else {
			textPainter.setHorizontalAlignment(2);
		}
			

		if (yAlignment == TOP){		
			// The box sits above the anchor, and the text is bottom-aligned inside it.
			y-= h;
			textPainter.setVerticalAlignment(3);
		} else if (yAlignment == CENTER) {
			y -=(h/2);
			textPainter.setVerticalAlignment(1);
		} else {
			textPainter.setVerticalAlignment(2);
		}
		

		// draw background
		if (style.getBackground()!=null){
			g.setColor(style.getBackground());
			// The background fills exactly the box the text is painted into.
			g.fillRect(x,y,w,h);
		}	
 		// render text		
		g.setColor(style.getForeground());

		textPainter.paint(g, new Rectangle(x,y,w,h));
		
	}
	
}
