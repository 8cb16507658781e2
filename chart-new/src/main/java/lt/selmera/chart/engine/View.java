/*
 * Declares what a chart view offers to its container: listener registration, and placement through
 * bounds, location, size and alignment. It also gives size hints that need an AbstractGraphics to
 * compute. It further covers validation, rendering, repaint requests, invalidation, disposal and
 * cloning, as well as access to its style and to the objects it contains.
 */
package lt.selmera.chart.engine;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Rectangle2D;

public interface View extends Cloneable {

	public void addViewListener(ViewListener listener);
	
	public void removeViewListener(ViewListener listener);
	
	public void setContainer(ViewContainer container);
	
	public void setBounds(Rectangle2D bounds);
	
	public Rectangle2D getBounds();
	
	public ViewContainer container();
	
	public void validate(AbstractGraphics g);
	
	public void render(AbstractGraphics g);
	
	public Dimension getPreferredSize(AbstractGraphics g);
	
	public void repaint();
	
	public void repaint(Rectangle2D rectangle);
	
	public void invalidate();
	
	public Style getStyle();

	
	/**
	 * Geometry here is given in doubles, while the minimum, maximum and preferred size setters
	 * below take ints.
	 */
	public void setBounds(double x, double y, double width, double height);
	
	public void setLocation(double x, double y);	
	
	public double getX();
	
	public double getY();
	
	public Dimension getMaximumSize(AbstractGraphics g);
	
	public Dimension getMinimumSize(AbstractGraphics g);
	
	public void setSize(double w, double h);
	
	public Dimension getSize();
	
	public Dimension getSize(Dimension rv);
	
	public double getHeight();
	
	public double getWidth();
	
	public void setMinimumSize(int w, int h);
	
	public void setMaximumSize(int w, int h);
	
	public void setPreferredSize(int w, int h);
	
	public float getAlignmentX();
	
	public float getAlignmentY();

	public void setAlignmentX(float i);
	
	public void setAlignmentY(float i);
	
	public void dispose();

	/**
	 * Redeclared as public because Object.clone is protected.
	 */
	public Object clone();
	
	public GraphicsManager.GraphicsType getGraphicsType();
	
	public List<?> getContainingObjects();
	
}
