/*
 * Lets the user drag a marker along one axis of a 2D chart and reports the marker's position to
 * registered listeners. A left-button press that hits the marker sets isShapeMoving. Each drag
 * then projects the pointer back through the axis projector, clamps it to [0..1] along the axis
 * direction and converts it into an axis view-range value stored in mousePt.
 * setChartObjectPositions turns mousePt into a pixel locationPt beside the axis and places the
 * marker and optional marker line there, and the value is sent to listeners. paint seeds mousePt
 * on the first paint, draws the marker rotated about its location, and skips drawing when the
 * position falls outside the chart's relative range.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.marker.PolygonMarker;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.listener.DefaultListenerList;

/**
 ** This plugin allows interactively manipulate marker position on axis.
 *
 **/
public class MarkerValuePlugin extends AbstractChartPlugin<Chart2D> implements MouseMotionListener, MouseListener {
   private static final long serialVersionUID = -6156104862092423277L;

   /**
    * Optional starting value for mousePt, read only by the first paint; when null, a default
    * Point2D is used instead.
    */
   private Point2D initialMousePt;
   /**
    * Marker value in axis view-range units along the axis direction (x for top and bottom axes, y
    * for left and right ones); null until the first paint or press.
    */
   private Point2D mousePt;
   /**
    * Pixel location derived from mousePt by calculateLocationPoint; null while mousePt, axis or
    * marker is missing, which suppresses drawing.
    */
   private Point2D locationPt;

   /**
    * True from a press that grabbed the marker until the next release; it gates mouseDragged and
    * selects the FOCUS paint style.
    */
   private boolean isShapeMoving;
   /**
    * When false, a press anywhere in the strip that runs parallel to the axis through the marker
    * bounds starts a drag, not only a press inside the marker.
    */
   private boolean onlyFollowDrag;

   private Axis2D axis;
   private MarkerLine markerLine;
   private Marker marker;
   /**
    * Radians, applied around locationPt while painting; zero leaves the marker unrotated.
    */
   private double rotationAngle = Math.toRadians(0.0);

   /**
    * Notified on every drag step, and once after the first paint that yields a location.
    */
   private final DefaultListenerList<ValueChangeListener> listeners = new DefaultListenerList<>(new ValueChangeListener[0]);

   /**
    * Creates the marker that is bound to specified axis. Initial marker position - a default point.<br>
    */
   public MarkerValuePlugin(Axis2D axis) {
      // onlyFollowDrag is true here, so a press must land inside the marker bounds.
      this(axis, null, true);
   }

   /**
    * Creates the marker that is bound to specified axis.<br>
    * Initial marker position can be specified by passing the <tt>initialMousePt</tt> parameter. If it is <tt>null</tt>, a default point will be used.<br>
    * If <tt>onlyFollowDrag == true</tt> then marker will be dragged only when the mouse cursor is over the marker, otherwise - marker will be dragged when
    * the cursor is over the same projection axis as marker.
    */
   public MarkerValuePlugin(Axis2D axis, Point2D initialMousePt, boolean onlyFollowDrag) {
      this.axis = axis;
      this.initialMousePt = initialMousePt;
      this.onlyFollowDrag = onlyFollowDrag;

      // A triangular polygon marker of size 10 is the default; the casts below rely on it being
      // the freshly created PolygonMarker, and setMarker can replace it later.
      marker = new PolygonMarker();
      ((PolygonMarker)marker).setMarkerSize(10.0);
      ((PolygonMarker)marker).setPointsCount(3);
   }

   /**
    * Receives the marker position in the chart projector's relative coordinates, as produced by
    * projectBack, not in axis value units.
    */
   public static interface ValueChangeListener {
      public void valueChanged(MarkerValuePlugin source, double newValue);
   }

   public void addListener(ValueChangeListener listener) {
      listeners.addListener(listener);
   }

   public void removeListener(ValueChangeListener listener) {
      listeners.removeListener(listener);
   }

   // ****************************************************************************************

   @Override
   public void activate() {
      // Both listener kinds are added to the chart container; deactivate must run against the same
      // container to remove them.
      getChart().getContainer().addMouseMotionListener(this);
      getChart().getContainer().addMouseListener(this);

      // if we have a marker line
      // set the chart reference into it
      if (markerLine != null) {
         // A marker line that has no chart yet gets this plugin's chart so it can draw; a line
         // that already has a chart keeps it.
         if(markerLine.getChart() == null)
            markerLine.setChart(getChart());
      }
   }

   @Override
   public void deactivate() {
      getChart().getContainer().removeMouseMotionListener(this);
      getChart().getContainer().removeMouseListener(this);
   }

   // ****************************************************************************************

   public void mouseDragged(MouseEvent e) {
      if (isShapeMoving && axis != null) {
         Point p = e.getPoint();
         // Pixel coordinates become relative coordinates of the axis projection area, where 0 and
         // 1 are its edges.
         mousePt = axis.getProjector().projectBack(new Point2D(p.x, p.y));

         // Clamp the mouse point to the relative range [0..1] and map it into the axis view range.
         if (Alignment.BOTTOM.equals(axis.getAxisAlignment()) || Alignment.TOP.equals(axis.getAxisAlignment())) {
            if (mousePt.x < 0) {
               mousePt.x = 0;
            } else if (mousePt.x > 1) {
               mousePt.x = 1;
            }

            // For a bottom axis with view range 10..50, a relative x of 0.25 becomes 10 + 0.25 *
            // 40 = 20, and pointer positions past either end pin to 10 or 50.
            mousePt.x = axis.getMapper().getViewRange().getMinimum().doubleValue() +
                          mousePt.x * (axis.getMapper().getViewRange().getMaximum().doubleValue() - axis.getMapper().getViewRange().getMinimum().doubleValue());
         } else if (Alignment.LEFT.equals(axis.getAxisAlignment()) || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
            if (mousePt.y < 0) {
               mousePt.y = 0;
            } else if (mousePt.y > 1) {
               mousePt.y = 1;
            }

            // Same mapping for vertical axes, applied to y.
            mousePt.y = axis.getMapper().getViewRange().getMinimum().doubleValue() +
                           mousePt.y * (axis.getMapper().getViewRange().getMaximum().doubleValue() - axis.getMapper().getViewRange().getMinimum().doubleValue());
         }

         // locationPt is recomputed from mousePt in setChartObjectPositions.
         setChartObjectPositions();
         // The pixel location is re-projected through the chart projector, not the axis projector,
         // so listeners get chart-relative coordinates.
         final Point2D projectedLocationPt = projectBack(getChart().getProjector(), locationPt);

         if (Alignment.BOTTOM.equals(axis.getAxisAlignment()) || Alignment.TOP.equals(axis.getAxisAlignment())) {
            fireMarkerPositionChanged(projectedLocationPt.x);
         } else if (Alignment.LEFT.equals(axis.getAxisAlignment()) || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
            fireMarkerPositionChanged(projectedLocationPt.y);
         }

         // re-paint axis
         axis.repaint();

         // The event is consumed only when the marker actually moved.
         e.consume();
      }
   }

   public void mouseMoved(MouseEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   /**
    * The hit test uses the marker bounds left by its last setLocation call, so it reflects the
    * most recent paint or drag.
    */
   public void mousePressed(MouseEvent e) {
      boolean contains = false;

      // left mouse button is down
      if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK) {
         Rectangle2D bound = marker.getBounds();
         Point p = e.getPoint();
         Point2D mousePt = new Point2D(p.x, p.y);

         if(onlyFollowDrag)
            contains = bound.contains(mousePt);
         else {
            Rectangle2D stripe = marker.getBounds();
            final Alignment alignment = axis.getAxisAlignment();

            // Left and right axes move the marker vertically, so only the marker's x extent is
            // tested. Top and bottom axes test the y extent. In both cases the low edge is
            // inclusive and the high edge exclusive.
            if(!Alignment.TOP.equals(alignment) && !Alignment.BOTTOM.equals(alignment)) {
               if(stripe.getX() <= mousePt.x && stripe.getX() + stripe.getWidth() > mousePt.x)
                  contains = true;
            } else {
               if(stripe.getY() <= mousePt.y && stripe.getY() + stripe.getHeight() > mousePt.y)
                  contains = true;
            }
         }
      }

      if (contains) {
         // Draft mode stays on until mouseReleased. The immediate mouseDragged call snaps the
         // marker to the press point and notifies listeners.
         getChart().setDraftMode(true);
         isShapeMoving = true;
         mouseDragged(e);
      }
   }

   public void mouseReleased(MouseEvent e) {
      // Full mode and a container repaint are restored only when a move was in progress;
      // isShapeMoving is cleared on every release.
      if (mousePt != null && isShapeMoving) {
         getChart().setDraftMode(false);
         getChart().getContainer().repaint(null);

         e.consume();
      }

      isShapeMoving = false;
   }

   // ****************************************************************************************

   @Override
   public void paint(AbstractGraphics g) {
      if(axis == null)
         return;

      // The first paint seeds the value and notifies listeners once. Later paints only recompute
      // positions, so the marker follows changes in axis layout.
      if(mousePt == null) {
         mousePt = initialMousePt != null ? initialMousePt : new Point2D(); 
         setChartObjectPositions();

         // notify listeners about the initial marker position
         if (locationPt != null) {
            // Listeners receive the same chart-relative value as during a drag.
            final Point2D projectedLocationPt = projectBack(getChart().getProjector(), locationPt);

            if (Alignment.BOTTOM.equals(axis.getAxisAlignment()) || Alignment.TOP.equals(axis.getAxisAlignment())) {
               fireMarkerPositionChanged(projectedLocationPt.x);
            } else if (Alignment.LEFT.equals(axis.getAxisAlignment()) || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
               fireMarkerPositionChanged(projectedLocationPt.y);
            }
         }
      } else {
         setChartObjectPositions();
      }

      // if our location point is not set
      // then this object can't be painted
      if(locationPt == null)
         return;

      // locationPt is unclamped here, unlike the copy clamped in setChartObjectPositions, so a
      // value outside [0..1] hides the marker and line instead of pinning them to the edge.
      final Point2D projectedLocationPt = projectBack(getChart().getProjector(), locationPt);

      // hide our marker and the marker line
      // if our value is out of the bounds of the allowed range
      if (Alignment.BOTTOM.equals(axis.getAxisAlignment()) || Alignment.TOP.equals(axis.getAxisAlignment())) {
         if(projectedLocationPt.x < 0 || projectedLocationPt.x > 1)
            return;
      } else if(Alignment.LEFT.equals(axis.getAxisAlignment()) || Alignment.RIGHT.equals(axis.getAxisAlignment())) {
         if(projectedLocationPt.y < 0 || projectedLocationPt.y > 1)
            return;
      }

      if(marker != null) {
         // The rotation pivots on locationPt, and the previous transform is restored so later
         // drawing on g is unaffected.
         final AffineTransform old = g.getTransform();
         g.transform(AffineTransform.getRotateInstance(rotationAngle, locationPt.x, locationPt.y));

         if (isShapeMoving)
            marker.draw(g, SeriesPaintTags.FOCUS);
         else
            marker.draw(g, SeriesPaintTags.DEFAULT);

         g.setTransform(old);
      }

      // draw the marker line only if our chart does not already
      // contain the MarkerLine object
      if (markerLine != null && 
            !getChart().getContainingObjects().contains(markerLine)) {
         markerLine.draw(g);
      }
   }

   /**
    * Maps current mouse point position into bounds of marker
    * that depend on specified axis' position and dimensions.
    *
    * @return mapped marker coordinates
    */
   private Point2D calculateLocationPoint() {
      // Inverse of the view-range mapping in mouseDragged: a value at the view minimum lands on
      // the projection area's start edge, and one at the maximum lands on its far edge.
      Point2D locationPt = null;

      if(mousePt != null && axis != null && marker != null) {
         Rectangle2D projectionArea = axis.getProjector().getProjectionAreaReference();
         Alignment alignment = axis.getAxisAlignment();

         Rectangle2D axisBound = axis.getBounds();
         Rectangle2D markerBound = marker.getBounds();

         locationPt = new Point2D();

         if (Alignment.TOP.equals(alignment)) {
            locationPt.x = projectionArea.x + projectionArea.width *
               (mousePt.x - axis.getMapper().getViewRange().getMinimum().doubleValue()) /
               (axis.getMapper().getViewRange().getMaximum().doubleValue() - axis.getMapper().getViewRange().getMinimum().doubleValue());

            // Top axes place the marker one marker height above the axis top edge; bottom axes
            // place it one marker height below that edge.
            locationPt.y = axisBound.y - markerBound.height;
         } else if (Alignment.BOTTOM.equals(alignment)) {
            locationPt.x = projectionArea.x + projectionArea.width * 
               (mousePt.x - axis.getMapper().getViewRange().getMinimum().doubleValue()) /
               (axis.getMapper().getViewRange().getMaximum().doubleValue() - axis.getMapper().getViewRange().getMinimum().doubleValue());

            locationPt.y = axisBound.y + markerBound.height;
         } else if (Alignment.LEFT.equals(alignment)) {
            // Left axes put the marker one marker width inside the axis right edge; right axes put
            // it one marker width right of the axis left edge.
            locationPt.x = axisBound.x + axisBound.width - markerBound.width;
            // y is inverted because pixel y grows downward. With view range 0..100 and an area at
            // y = 20 with height 200, a value of 25 gives 20 + 200 - 200 * 0.25 = 170.
            locationPt.y = projectionArea.y + projectionArea.height - projectionArea.height *
               (mousePt.y - axis.getMapper().getViewRange().getMinimum().doubleValue()) /
               (axis.getMapper().getViewRange().getMaximum().doubleValue() - axis.getMapper().getViewRange().getMinimum().doubleValue());
         } else if (Alignment.RIGHT.equals(alignment)) { 
            locationPt.x = axisBound.x + markerBound.width;
            locationPt.y = projectionArea.y + projectionArea.height - projectionArea.height *
               (mousePt.y - axis.getMapper().getViewRange().getMinimum().doubleValue()) /
               (axis.getMapper().getViewRange().getMaximum().doubleValue() - axis.getMapper().getViewRange().getMinimum().doubleValue());
         }
      }

      // Null when a prerequisite is missing. If the alignment matches none of the four cases, the
      // result stays a default Point2D.
      return locationPt;
   }

   private void setChartObjectPositions() {
      locationPt = calculateLocationPoint();

      if(locationPt != null && axis != null) {
         Projector2D projector = getChart().getProjector();
         Point2D projectedPoint2D = projectBack(projector, locationPt);

         // Clamping keeps the marker and line inside the chart's relative range even when
         // locationPt lies outside it.
         if(projectedPoint2D.x < 0)
            projectedPoint2D.x = 0;

         if(projectedPoint2D.x > 1)
            projectedPoint2D.x = 1;

         if(projectedPoint2D.y < 0)
            projectedPoint2D.y = 0;

         if(projectedPoint2D.y > 1)
            projectedPoint2D.y = 1;

         // set our objects location in the View coordinates

         if (marker != null)
            marker.setLocation(projector, projectedPoint2D);

         // The line level is the axis mapper's inverse of the clamped relative coordinate along
         // the axis direction.
         if(markerLine != null) {
            if(Alignment.BOTTOM.equals(axis.getAxisAlignment()) || Alignment.TOP.equals(axis.getAxisAlignment()))
               markerLine.setLevel(axis.getMapper().mapBack(projectedPoint2D.x));
            else {
               markerLine.setLevel(axis.getMapper().mapBack(projectedPoint2D.y));
            }
         }
      }
   }

   /**
    * Return point in relative coordinates [0..1]
    */
   private Point2D projectBack(Projector2D projector, final Point2D location) {
      // Normalises a pixel point to the projection area, with y flipped so that 0 is the bottom
      // edge, then scales it into the viewable area if one is set. Example: an area at x = 50 with
      // width 200 and a view at x = 0.2 with width 0.5 turn pixel x 150 into 0.5, then 0.5 * 0.5 +
      // 0.2 = 0.45.
      Point2D projectedPoint2D = new Point2D();

      Rectangle2D projectionArea = projector.getProjectionAreaReference();
      Rectangle2D viewArea = projector.getViewableArea();

      // first calculate the point's relative coordinates
      // in the projection area
      // relation to projection area
      projectedPoint2D.x = (location.x - projectionArea.x) / projectionArea.width;
      projectedPoint2D.y = (projectionArea.y + projectionArea.height - location.y) / projectionArea.height;

      // project relative value to the relative values of the view area

      if (viewArea != null) {
         projectedPoint2D.x = projectedPoint2D.x * viewArea.width + viewArea.x;
         projectedPoint2D.y = projectedPoint2D.y * viewArea.height + viewArea.y;
      }

      return projectedPoint2D;
   }

   public double getRotationAngle() {
      return rotationAngle;
   }

   /**
    * Radians, as passed to AffineTransform.getRotateInstance in paint; the new angle takes effect
    * at the next paint.
    */
   public void setRotationAngle(double rotationAngle) {
      this.rotationAngle = rotationAngle;
   }

   public MarkerLine getMarkerLine() {
      return markerLine;
   }

   /**
    * activate assigns the chart only to a line present at activation time; the line is drawn by
    * paint unless the chart already contains it.
    */
   public void setMarkerLine(MarkerLine markerLine) {
      this.markerLine = markerLine;
   }

   public Marker getMarker() {
      return marker;
   }

   /**
    * With null, calculateLocationPoint returns null, so nothing is positioned or drawn.
    */
   public void setMarker(Marker marker) {
      this.marker = marker;
   }

   /**
    * Calls each listener synchronously, in the order of the array returned by the listener list.
    */
   protected void fireMarkerPositionChanged(double newValue) {
      final ValueChangeListener[] listeners = this.listeners.getListeners();

      for (ValueChangeListener listener : listeners)
         listener.valueChanged(this, newValue);
   }
}
