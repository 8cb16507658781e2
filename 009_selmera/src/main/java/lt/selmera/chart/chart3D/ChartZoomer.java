/*
 * Lets the user zoom or pan a SimpleProjector3D by dragging with the right mouse button inside the
 * chart. mousePressed records dragStart and puts the chart in draft mode. Each mouseDragged
 * applies the movement since the previous event and moves dragStart on, and mouseReleased clears
 * dragStart and leaves draft mode. Shift held on a drag event makes that event zoom; otherwise it
 * pans.
 */
package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.Projector;

public class ChartZoomer extends AbstractChartPlugin implements MouseListener, MouseMotionListener {
    private Point dragStart = null;
    /**
     * Persists across drags and multiplies the scales captured in activate; it never drops below
     * 0.1.
     */
    private double zoomFactor = 1.0;
    private double initialScaleX, initialScaleY, initialScaleZ;
    private int offsetX = 0, offsetY = 0;

    public void activate(){
        chart().container().addMouseListener(this);
        chart().container().addMouseMotionListener(this);
        Projector projector = chart().projector();
        // Initial scales are read only here; with any other projector they stay 0, but
        // mouseDragged then returns before using them.
        if(projector != null && projector instanceof SimpleProjector3D){
            this.initialScaleX = ((SimpleProjector3D) projector).getScaleX();
            this.initialScaleY = ((SimpleProjector3D) projector).getScaleY();
            this.initialScaleZ = ((SimpleProjector3D) projector).getScaleZ();
        }
    }

    public void deactivate(){
        chart().container().removeMouseListener(this);
        chart().container().removeMouseMotionListener(this);
    }

    public void mouseClicked(MouseEvent e){
    }

    public void mouseEntered(MouseEvent e){
    }

    public void mouseExited(MouseEvent e){
    }

    public void mousePressed(MouseEvent e){
        if(e.isConsumed())
            return;

        int rightButton = InputEvent.BUTTON3_MASK;

        // process event: right button, optionally with shift
        if(chart().getBounds().contains(e.getPoint())){
            // Modifiers must equal exactly the right button, or the right button with Shift, so
            // also holding Ctrl or Alt starts no drag.
            if(e.getModifiers() == rightButton || e.getModifiers() == (rightButton | InputEvent.SHIFT_MASK)){
                dragStart = e.getPoint();
                chart().setDraftMode(true);
                chart().repaint();
                e.consume();
            }
        }
    }

    public void mouseReleased(MouseEvent e){
        if(dragStart != null){
            dragStart = null;
            chart().setDraftMode(false);
            chart().repaint();
            e.consume();
        }
    }

    public void mouseMoved(MouseEvent e){
    }

    public void mouseDragged(MouseEvent e){
        if(chart() instanceof PseudoChart3D){
            return;
        }

        if(!(chart().projector() instanceof SimpleProjector3D))
            return;

        if(dragStart == null)
            return;

        SimpleProjector3D projector = (SimpleProjector3D)chart().projector();
        if(e.isShiftDown()){
            // Dragging 20 pixels down adds 0.1 to the zoom factor, and dragging up lowers it.
            zoomFactor += ((double)e.getY() - (double)dragStart.y) / 200.0;
            if(zoomFactor < 0.1)
                zoomFactor = 0.1;

            projector.setScaling(initialScaleX * zoomFactor, initialScaleY * zoomFactor, initialScaleZ * zoomFactor);
        }
        else{
            // drag by default
            offsetX += (e.getX() - dragStart.x);
            offsetY += (e.getY() - dragStart.y);

            projector.set2DTranslation(offsetX, offsetY);
        }


        projector.prepare();
        dragStart = e.getPoint();

        chart().repaint();
        e.consume();
    }
}
