package lt.selmera.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * This <code>ViewContainer</code> object can be used to obtain fast image of <code>View</code> object.
 *
 * The bounds of the <code>View</code> object are set with setBounds(Rectangle), and
 * renderInto(Graphics) draws the <code>View</code> object into the specified
 * <code>Graphics</code> object.
 *
 */
public class DirectChartRenderer implements ViewContainer {
  protected Rectangle bounds = new Rectangle();
  protected View chart;
  
  private boolean validated;
  
  /**
   * Creates a new <code>DirectChartRenderer</code> object for a given 
   * <code>View</code> object.
   *
   * @param chart <code>View</code> object for which <code>DirectChartRenderer</code> object
   * is created
   */
  public DirectChartRenderer(View chart) {
    this.chart = chart;
    // Setting this renderer as container activates the view at once.
    chart.setContainer(this);
  }

  /** Detaches the view from this renderer. */
  public void dispose() {
    chart.setContainer(null);
  }

  public Component getComponent() {
    return null;
  }

  public Graphics getUpdateGraphics() {
    return null;
  }

  /**
   * Sets bounds for this <code>DirectChartRenderer</code> without repainting. 
   * The <code>View</code> sets its own size to specified bounds.
   * This <code>View</code> is invalidated but not repainted.
   *
   * @param newBounds new bounds
   */
  public synchronized void setBounds(Rectangle newBounds) {
    // Equal bounds are ignored, so repeating the same rectangle does not force another validate.
    // A copy of the rectangle is stored.
    if (!bounds.equals(newBounds)) {
      bounds = new Rectangle(newBounds);
      chart.setBounds(bounds);
      validated = false;
    }
  }

  /**
   * Renders <code>View</code> content into specifed <code>Graphics</code> object. 
   *
   * @param g Graphics object in which the <code>View</code> content is rendered
   * inside the bounds set by setBounds(Rectangle) method.
   */
  public synchronized void renderInto(Graphics g) {
    // validate is called only on the first render after a bounds change.
    if (!validated) {
      chart.validate(g);
      validated = true;
    }

    // The caller's clip is saved, because render() narrows the clip on g and leaves it narrowed.
    Rectangle r = g.getClipBounds();
    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
    chart.render(g);
    // a graphics without a clip reports null clip bounds
    if (r == null) {
      g.setClip(null);
    } else {
      g.setClip(r.x, r.y, r.width, r.height);
    }
  }

  /**
   * Repaint and revalidate requests from the view are ignored; drawing happens only through
   * renderInto.
   */
  public void repaint(Rectangle r) {
  }

  public void revalidate() {
  }

  public void addMouseListener(MouseListener l) {
  }

  public void removeMouseListener(MouseListener l) {
  }

  public void addMouseMotionListener(MouseMotionListener l) {
  }

  public void removeMouseMotionListener(MouseMotionListener l) {
  }

  public HotSpotMap getHotSpotMap() {
    // clearEntity calls from chart objects go to this shared null map.
    return NullHotSpotMap.instance;
  }
}
