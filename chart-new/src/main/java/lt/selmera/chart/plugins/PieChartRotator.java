/*
 * Rotates a 2D pie around its center by dragging with a modifier-key mouse combination.
 * mousePressed stores the hot-spot entity and the press point. Each mouseDragged step takes the
 * angle between the previous and current pointer positions as seen from the projected pie center,
 * adds it to the series start angle, wraps the result, repaints and fires a ROTATE action event.
 * The stored point then follows the pointer, so each step contributes only the new movement, and
 * mouseReleased ends the gesture.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point2D;

/**
 ** Plugin, that allows rotate pie around center by dragging the mouse.
 *
 **/
public class PieChartRotator extends AbstractChartPlugin<Chart2D> implements MouseListener, MouseMotionListener{
  private static final long serialVersionUID = -4500940401685129617L;

  /**
   * Last processed pointer position in pixels; null outside a gesture, which makes mouseDragged
   * return at once.
   */
  private Point2D mouseClick=null;

  /**
   * AWTEventMulticaster chain of listeners; null when none is registered.
   */
  private ActionListener actionListener;
  /**
   * Entity found at the press; rotation happens only when it is indexed and its parent is a
   * PieSeries.
   */
  private ChartEntity entity=null;

  /**
   * Null listeners are ignored; synchronization keeps concurrent add and remove calls from losing
   * chain updates.
   */
  public synchronized void addActionListener(ActionListener listener) {
    if (listener == null) {
      return;
    }

    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }

  public synchronized void removeActionListener(ActionListener listener) {
    if (listener == null) {
      return;
    }

    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }

  @Override
  public void activate() {
    getChart().getContainer().addMouseListener(this);
    getChart().getContainer().addMouseMotionListener(this);
  }

  @Override
  public void deactivate() {
    getChart().getContainer().removeMouseListener(this);
    getChart().getContainer().removeMouseMotionListener(this);
  }

  protected void fireActionPerformed(String command) {
    if(actionListener != null){
      ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
      actionListener.actionPerformed(e);
    }
  }

  public void mouseClicked(MouseEvent e) {

  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e){

    // shift and right mouse button down
    final int combinedButtons = 4160;

    // Every bit of the mask must be set in the extended modifiers; additional modifiers do not
    // prevent the match.
    if((e.getModifiersEx() & combinedButtons) != combinedButtons)
      return;

    final HotSpotMap hotSpotMap = getChart().getContainer().getHotSpotMap();
    Point p = e.getPoint();
    Point2D mousePt=new Point2D(p.x, p.y);

    // The gesture starts whenever any entity is found; its type is checked later in mouseDragged.
    entity=hotSpotMap.findEntityAt(mousePt);
    if(!(entity instanceof IndexedChartElementEntity) && entity==null)
      return;

    mouseClick = mousePt;
    e.consume();
  }

  /**
   * Every release clears the gesture and is consumed.
   */
  public void mouseReleased(MouseEvent e){
    mouseClick=null;
    e.consume();
  }

  public void mouseMoved(MouseEvent e){
  }

  public void mouseDragged(MouseEvent e) {
    if(mouseClick==null)
      return;

    if(entity instanceof IndexedChartElementEntity) {

      PieSeries pie = null;
      ChartEntity serEntity = entity.getParentEntity();
      if (serEntity instanceof PieSeries)
        pie = (PieSeries) serEntity;

      if (pie == null)
        return;

      Point p = e.getPoint();
      Point2D actual = new Point2D(p.x, p.y);

      // The center is copied before projection so the projected pixel values are written into the
      // copy.
      Point2D center = new Point2D(pie.getCenterPoint());
      pie.getProjector().project(center,center);

      // Both pointer positions become vectors from the pie center in pixels.
      Point2D mouseClickDistance=new Point2D(mouseClick.x - center.x, mouseClick.y - center.y);
      Point2D actualdDistance=new Point2D(actual.x - center.x, actual.y - center.y);

      Point2D mouseBase;

      // base vector changes when the pointer crosses the horizontal line through the center
      if(!DoubleComparator.equals(Math.signum(mouseClickDistance.y),
                                  Math.signum(actualdDistance.y)))
        mouseBase = new Point2D(0,Math.signum(mouseClickDistance.x));
      else mouseBase = new Point2D(Math.signum(mouseClickDistance.y), 0);

      // Example: with the center at the origin, a click at (10, 10) and a pointer at (0, 10) are
      // on the same side, so the base is (1, 0), the angles are 45 and 90, the change is -45, and
      // a start angle of 30 becomes -15 + 360 = 345.
      double firstAngleDegrees = calculateAngle(mouseBase, mouseClickDistance);
      double secondAngleDegrees = calculateAngle(mouseBase, actualdDistance);

      // swap operands when the pointer crosses the horizontal line through the center
      double angleToChange;
      if(!DoubleComparator.equals(Math.signum(mouseClickDistance.y), Math.signum(actualdDistance.y)))
         angleToChange = secondAngleDegrees - firstAngleDegrees;
      else
         angleToChange = firstAngleDegrees - secondAngleDegrees;

      // The stored point follows the pointer before the angle is applied.
      mouseClick.x = actual.x;
      mouseClick.y = actual.y;

      // Only one 360 is subtracted or added, and infinite or NaN results become 360 rather than
      // wrapping. A zero-length vector makes calculateAngle return NaN.
      double newValue = pie.getStartAngle() + angleToChange;
      if (newValue > 360) {
         newValue -= 360;
      } else if (newValue < 0) {
         newValue += 360;
      }

      if (newValue < 0 || Double.isInfinite(newValue) || Double.isNaN(newValue))
         newValue = 360;

      // The new start angle is set before the repaint, so the repaint shows the rotation.
      pie.setStartAngle(newValue);

      if (getChart() != null)
         getChart().repaint();
      fireActionPerformed("ROTATE");
    }

  }

  /**
   * Returns the unsigned angle between the two vectors in degrees, from 0 to 180, via their
   * normalised dot product; for example (1, 0) and (0, 1) give a cosine of 0 and 90 degrees.
   */
  private static double calculateAngle(Point2D point1, Point2D point2) {
    double cosTeta = (point1.x * point2.x + point1.y * point2.y) /
                     (Math.sqrt(StrictMath.pow(point1.x,2) + StrictMath.pow(point1.y,2)) *
                      Math.sqrt(StrictMath.pow(point2.x,2) + StrictMath.pow(point2.y,2)));
    return Math.toDegrees(StrictMath.acos(cosTeta));

  }

  @Override
  public void paint(AbstractGraphics g) {
  }
}
