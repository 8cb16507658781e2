/*
 * Renders a View inside an AWT panel with a 5-pixel inset on every side. The chart is drawn into
 * an off-screen image the size of the inner area, and that image is then copied to the screen.
 * Layout runs updateChartBounds and then chart.validate; doLayout and validate do this directly,
 * and paint does it when needsLayout is set. When updateChartBounds sees a size different from the
 * last one, it resets the chart bounds and drops the buffer, and the next paint rebuilds the
 * buffer. addNotify and removeNotify attach and detach the canvas as the chart's container.
 */
package lt.selmera.chart.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NullHotSpotMap;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;

/**
 * AWT container that renders a View through an off-screen buffer.
 */
public class ChartCanvas extends Panel implements ViewContainer {
  public static int paintCount = 0;

  /**
   * Last panel size pushed to the chart; it starts at 0x0, so the first layout with any non-zero
   * size sets the chart bounds.
   */
  protected Dimension currentChartSize = new Dimension();
  /**
   * Starts true so the first paint lays the chart out; while it is true, revalidate does nothing,
   * so repeated calls before the next layout collapse into one.
   */
  private boolean needsLayout = true;
  protected HotSpotMap hotSpotMap;

  protected View chart;
  /**
   * Null until paint creates it and again after a resize; while null, getBufferGraphics returns
   * null, so validate skips the chart and paintBuffer draws nothing.
   */
  protected transient Image buffer;

  public ChartCanvas(View chart) {
	super();

	int count = paintCount;
	setBackground(Color.white);
	hotSpotMap = NullHotSpotMap.instance;

	this.chart = chart;
	if(count != 0) AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
  }

  public HotSpotMap getHotSpotMap() {
	return hotSpotMap;
  }

  public void setHotSpotMap(HotSpotMap hotSpotMap) {
	this.hotSpotMap = hotSpotMap;
  }

  public Insets getInsets() {
	return new Insets(5, 5, 5, 5);
  }

  public Dimension getMinimumSize() {
	return getPreferredSize();
  }

  /**
   * Measures with a live Graphics, which is null before the peer exists, and then falls back to
   * Panel's answer; otherwise insets are added, so a 200x100 chart gives 210x110.
   */
  public Dimension getPreferredSize() {
	Graphics graphics = getGraphics();

	if(graphics == null) {
	  return super.getPreferredSize();
	}

	try {
	  Dimension size = chart.getPreferredSize(graphics);
	  Insets i = getInsets();

	  size.width += i.left + i.right;
	  size.height += i.top + i.bottom;

	  return size;

	}
	finally {
	  graphics.dispose();
	}
  }

  /**
   * The inner rectangle for a 300x200 panel is (5, 5, 290, 190); bounds are pushed and the buffer
   * is dropped only when the size has changed since the last call.
   */
  private synchronized void updateChartBounds() {
	Dimension size = getSize();
	Insets i = getInsets();

	Rectangle r = new Rectangle(
		i.left, 
		i.top, 
		size.width - i.right - i.left, 
		size.height - i.bottom - i.top);

	if(!size.equals(currentChartSize)) {
	  currentChartSize = size;
	  chart.setBounds(r);
	  buffer = null;
	}

  }

  public void repaint(Rectangle r) {
	if(r != null) {
	  repaint(r.x, r.y, r.width, r.height);
	}
  }

  /**
   * Flags the layout as stale and schedules a repaint, whose paint call redoes layout before
   * drawing.
   */
  public void revalidate() {
	if(needsLayout) return;
	needsLayout = true;
	invalidate();
	repaint();
  }

  public Component getComponent() {
	return this;
  }

  public Graphics getUpdateGraphics() {
	return getGraphics();
  }

  /**
   * Calls paint directly instead of the default update, which would first clear the panel with the
   * background colour.
   */
  public void update(Graphics g) {
	paint(g);
  }

  public synchronized void validate() {
	super.validate();
	updateChartBounds();

	Graphics g = getBufferGraphics();

	// Right after a resize the buffer is null, so this returns with needsLayout unchanged, and the
	// next paint performs the layout.
	if(g == null) {
	  return;
	}

	chart.validate(g);
	g.dispose();

	needsLayout = false;
  }

  public void paint(Graphics g) {
	int count = paintCount;

	super.paint(g);

	if(needsLayout) {
	  updateChartBounds();
	  chart.validate(g);
	  needsLayout = false;
	}

	// Rebuilt on the first paint and after any size change, at the current inner size.
	if(buffer == null) {
	  buffer = createBuffer();
	}

	paintBuffer(g);
	if(AbstractChartObject.sharedFlag) {
	  count++;
	  paintCount = count;
	}
  }

  public synchronized void doLayout() {
	needsLayout = false;
	updateChartBounds();

	Graphics g = getGraphics();

	if(g == null) {
	  return;
	}

	chart.validate(g);
	g.dispose();
  }

  /**
   * Translating by the chart origin makes chart drawing in panel coordinates land at the image
   * origin; a point at (5,5) goes to (0,0).
   */
  private Graphics getBufferGraphics() {
	if(buffer == null) {
	  return null;
	}

	Rectangle r = chart.getBounds();
	Graphics g = buffer.getGraphics();

	g.translate(-r.x, -r.y);
	return g;
  }

  private synchronized final void paintBuffer(Graphics g) {
	Graphics gr = getBufferGraphics();

	if(gr == null) {
	  return;
	}

	// The clip is in panel coordinates, which the translated buffer graphics shares, so only the
	// area being repainted is cleared to the background before the whole chart is rendered.
	Rectangle r = g.getClipBounds();

	gr.setColor(getBackground());
	gr.clipRect(r.x, r.y, r.width, r.height);
	gr.fillRect(r.x, r.y, r.width, r.height);
	gr.setColor(Color.black);

	chart.render(gr);
	gr.dispose();
	r = chart.getBounds();
	// The image is placed back at the chart origin, which undoes the translation done in
	// getBufferGraphics.
	g.drawImage(buffer, r.x, r.y, null);

  }

  public synchronized void addNotify() {
	super.addNotify();
	chart.setContainer(this);
  }

  public synchronized void removeNotify() {
	super.removeNotify();
	chart.setContainer(null);
  }

  /**
   * Uses the same inner rectangle as updateChartBounds, so a 300x200 panel gets a 290x190 image.
   */
  private Image createBuffer() {
	Dimension size = getSize();
	Insets i = getInsets();
	Rectangle r = new Rectangle(
		i.left, 
		i.top, 
		size.width - i.right - i.left, 
		size.height - i.bottom - i.top);

	return createImage(r.width, r.height);
  }

}
