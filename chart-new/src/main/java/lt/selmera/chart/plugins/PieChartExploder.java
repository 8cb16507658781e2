/*
 * Lets the user explode a pie slice outward, or pull it back, by dragging with a modifier-key
 * mouse combination. mousePressed records the indexed slice entity under the pointer, its index
 * and the press point. Each mouseDragged step measures the pointer movement relative to the
 * projection area size and signs it by whether the movement heads away from or toward the pie
 * center along the slice direction. It adds that amount to the slice's PIE_EXPLODE metadata,
 * clamped to [0, 0.4]. The chart then repaints, an EXPLODE action event fires, and the press point
 * moves to the pointer so steps accumulate until mouseReleased.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.PieStrategy;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Plugin, that allows explode pie slices using drag-n-drop.<br>
 *
 * When slice explodes, plugin establishes value on the pie explode MetaData column.
 *
 * After exploding, an action event with command {@code EXPLODE} is fired to the registered action listeners.
 *
 */
public class PieChartExploder extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener, MouseMotionListener {
   private static final long serialVersionUID = 2096289419282352093L;

   /**
    * Last processed pointer position in pixels; null outside a gesture, which makes mouseDragged
    * return at once.
    */
   private Point2D mouseClick = null;
   /**
    * Slice index captured on press; drags proceed only while the stored entity still reports this
    * index.
    */
   private int index = 0;

   /**
    * AWTEventMulticaster chain of listeners; null when none is registered.
    */
   private ActionListener actionListener;
/**
 * Hot-spot entity found at the press point; its parent must be a PieSeries or Pie3DSeries for a
 * drag to change anything.
 */
private ChartEntity entity;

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
      ((AbstractChart<?,?>)getChart()).getContainer().addMouseListener(this);
      ((AbstractChart<?,?>)getChart()).getContainer().addMouseMotionListener(this);
   }

   @Override
   public void deactivate() {
      ((AbstractChart<?,?>)getChart()).getContainer().removeMouseListener(this);
      ((AbstractChart<?,?>)getChart()).getContainer().removeMouseMotionListener(this);
   }

   /**
    * Listeners run synchronously on the calling thread.
    */
   protected void fireActionPerformed(String command) {
      if(actionListener != null) {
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

   public void mousePressed(MouseEvent e) {

        // ctrl and left mouse button down
        int combinedButtons = 1152;

      // Every bit of the mask must be set in the extended modifiers; additional modifiers do not
      // prevent the match.
      if((e.getModifiersEx() & combinedButtons) != combinedButtons)
         return;

      final HotSpotMap hotSpotMap = ((AbstractChart<?,?>)getChart()).getContainer().getHotSpotMap();
      Point p = e.getPoint();
      Point2D mousePt=new Point2D(p.x, p.y);

      // A press on no entity, or on one that is not indexed, returns without starting a gesture or
      // consuming the event.
      entity=hotSpotMap.findEntityAt(mousePt);
      if(!(entity instanceof IndexedChartElementEntity))
         return;

      index = ((IndexedChartElementEntity)entity).getIndex();
      mouseClick = mousePt;

      e.consume();
   }

   /**
    * Every release ends the gesture and is consumed, even when no gesture was started.
    */
   public void mouseReleased(MouseEvent e) {
      mouseClick = null;
      e.consume();
   }

   public void mouseMoved(MouseEvent e) {
   }

   public void mouseDragged(MouseEvent e) {
      if(mouseClick == null)
         return;

      // we only handle index change for the objects
      // that indeed are indexed

      if(entity instanceof IndexedChartElementEntity) {
         IndexedChartElementEntity thisEnt = (IndexedChartElementEntity)entity;

         // if the actual index does not match the one
         // that was recorded in the mousePressed event
         // we skip explosion

         if(index != thisEnt.getIndex())
            return;

         // Only 2D and 3D pie series are handled; any other parent leaves ser null and the drag
         // step is ignored.
         AbstractChartSeries ser = null;
         Point2D center = null;
         PieStrategy strategy=null;
         ChartEntity serEntity=entity.getParentEntity();
         if(serEntity instanceof PieSeries){
            ser = (PieSeries)serEntity;
            center =((PieSeries)serEntity).getCenterPoint();
            strategy=((PieSeries)serEntity).getStrategy();
         }else if(serEntity instanceof Pie3DSeries){
            ser = (Pie3DSeries)serEntity;
            center = ((Pie3DSeries)serEntity).getCenterPoint();
            strategy=((Pie3DSeries)serEntity).getStrategy();
         }

         if(ser == null)
            return;

         Point p = e.getPoint();
         Point2D actual = new Point2D(p.x, p.y);

         Rectangle2D pref = ser.getProjector().getProjectionAreaReference();
         Point2D cntProj=new Point2D();

         // Center and slice half point are both projected to pixels, so their direction can be
         // compared with the pointer movement.
         ser.getProjector().project(center, cntProj);

         Point2D halfPoint=strategy.getSliceHalfPoint(index,0.05); // treat half point as slightly expanded
         ser.getProjector().project(halfPoint, halfPoint);

         // calculate angle where mouse was pressed
         double mousePressAngle = StrictMath.atan2(mouseClick.x - actual.getX(), 
                                                   mouseClick.y - actual.getY());

         // and angle of explodable slice
         double sliceAngle = StrictMath.atan2(cntProj.x - halfPoint.x, cntProj.y - halfPoint.y);

         // The cosine of the angle between the reversed movement and the half-point-to-center
         // vector is positive when the drag heads outward, so outward drags add and inward drags
         // subtract. Dragging 40 px in a 400 px wide area gives 0.1: outward it raises 0.35 to the
         // 0.4 cap, and inward it lowers it to 0.25.
         double deltaX=(actual.x-mouseClick.x)/pref.width;
         double deltaY=(actual.y-mouseClick.y)/pref.height;
         double distance=Math.sqrt(StrictMath.pow(deltaX,2) + StrictMath.pow(deltaY,2))*
          Math.signum(StrictMath.cos(mousePressAngle-sliceAngle));

         // Missing metadata counts as no explosion; an existing value is cast to Double.
         Object prevValue=SeriesHelper.getMetaData(ser.getMetaDataModel(), ser.getDataModel(),DataColumnType.PIE_EXPLODE,thisEnt.getIndex());

         double newValue;
         if(prevValue!=null){
           newValue = (Double)prevValue+distance;
         }else {
           newValue=distance;
         }
         if (newValue < 0) {
            newValue = 0;
         } else if (newValue > 0.4) {
            newValue = 0.4;
         }

         SeriesHelper.setMetaData(ser.getMetaDataModel(), ser.getDataModel(), DataColumnType.PIE_EXPLODE,
               thisEnt.getIndex(), newValue);

         if(getChart() != null)
            getChart().repaint();
         fireActionPerformed("EXPLODE");

         // The press point follows the pointer, so the next step adds only the new movement.
         mouseClick.x = actual.x;
         mouseClick.y = actual.y;
      }
   }

   // ****************************************************************************************

   @Override
   public void paint(AbstractGraphics g) {
   }
}
