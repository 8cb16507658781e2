/*
 * Lets the user pan and zoom a 3D chart by dragging with the right mouse button. A press starts
 * the drag and switches the chart to draft mode. Each drag moves or scales a SimpleProjector3D by
 * the mouse movement since the last event. Releasing the button leaves draft mode and repaints.
 * activate and deactivate add and remove the listeners on the chart's container.
 */
package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartPlugin;

public class ChartZoomer extends AbstractChartPlugin implements MouseListener,
  MouseMotionListener {
  /**
   * Non-null only while a right-button drag is in progress, and it holds the previous mouse
   * position.
   */
  private Point lastPoint = null;
  /**
   * Zoom and translation add up across drags, because they are never reset.
   */
  private double zoom = 1.0;
  private int translateX = 0;
  private int translateY = 0;
  
  public void activate() {
    chart().container().addMouseListener(this);
    chart().container().addMouseMotionListener(this);
  }

  public void deactivate() {
    chart().container().removeMouseListener(this);
    chart().container().removeMouseMotionListener(this);
  }
  
  public void mouseClicked(MouseEvent e) {}
  
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}
  
  public void mousePressed(MouseEvent e) {
    if (e.isConsumed() || !chart().getBounds().contains(e.getPoint()))
      return;

    // right button, with or without shift
    if (e.getModifiers() == MouseEvent.BUTTON3_MASK ||
        e.getModifiers() == (MouseEvent.BUTTON3_MASK | MouseEvent.SHIFT_MASK)) {
      lastPoint = e.getPoint();
      chart().setDraftMode(true);
      chart().repaint();
      e.consume();
    }
  }
  
  /**
   * Any button release ends a drag that was started, and a release with no drag in progress is
   * left unconsumed.
   */
  public void mouseReleased(MouseEvent e) {
    if (lastPoint != null) {
      lastPoint = null;
      chart().setDraftMode(false);
      chart().repaint();
      e.consume();
    }
  }
  
  public void mouseMoved(MouseEvent e) {}
  
  public void mouseDragged(MouseEvent e) {
    
    // Bar charts still enter draft mode on press, but dragging does not change them.
    if (chart() instanceof BarChart3D) {
      return;
    }

    if (!(chart().projector() instanceof SimpleProjector3D)) return;
    
    if (lastPoint == null) return;
    
    
    SimpleProjector3D projector = ((SimpleProjector3D)chart().projector());
    
    if (e.isShiftDown()) {
      // Dragging 100 pixels down adds 0.5 to the zoom; dragging up lowers it, but never below 0.
      zoom += ((double)(e.getY() - lastPoint.y)) / 200.0;
      if (zoom < 0.0) zoom = 0.0;

      projector.setScaling(zoom);
    } else {
      translateX += e.getX() - lastPoint.x;
      translateY += e.getY() - lastPoint.y;
    
      projector.set2DTranslation(translateX, translateY);
    }
    
    projector.prepare();
    // Moving lastPoint forward makes each event add only the movement since the previous event.
    lastPoint = e.getPoint();
    chart().repaint();
    e.consume();
  }
}
