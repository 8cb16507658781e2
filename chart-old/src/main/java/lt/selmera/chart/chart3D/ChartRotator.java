/*
 * Rotates the chart while the left button is dragged inside its bounds with exactly the modifiers
 * from the style flag rotationModifiers, keeping the chart in draft mode during the drag. Each
 * drag event turns the view by the movement since the previous event. It changes a PseudoChart3D's
 * own angles, or otherwise the angles of a SimpleProjector3D.
 */
package lt.selmera.chart.chart3D;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartPlugin;

public class ChartRotator extends AbstractChartPlugin implements MouseListener, MouseMotionListener {
    private Point dragStart = null;

    public void activate(){
        chart().container().addMouseListener(this);
        chart().container().addMouseMotionListener(this);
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

        int rotationModifiers;

        // get style
        rotationModifiers = chart().getStyle().getFlag(".", "rotationModifiers");

        // process event
        if(chart().getBounds().contains(e.getPoint())){
            // The mask is the left-button bit plus the flag, so a flag of 0 accepts only a plain
            // left-button press, and a flag of InputEvent.SHIFT_MASK requires Shift.
            if(e.getModifiers() == (InputEvent.BUTTON1_MASK + rotationModifiers)){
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
        if(dragStart == null)
            return;



        SimpleProjector3D projector = null;
        if(chart() instanceof PseudoChart3D){
            PseudoChart3D pseudoChart = (PseudoChart3D)chart();
            // Horizontal movement changes elevation and vertical movement changes rotation, at 0.1
            // degree per pixel; dragging 10 pixels left adds 1 degree, about 0.0175 radians, to
            // elevation.
            pseudoChart.setElevationAngle(pseudoChart.getElevationAngle() + (float)((dragStart.x - e.getX()) / 10.0 * Math.PI / 180));
            pseudoChart.setRotationAngle(pseudoChart.getRotationAngle() + (float)((e.getY() - dragStart.y) / 10.0 * Math.PI / 180));

            dragStart = e.getPoint();
            chart().repaint();
            e.consume();

            return;
        }

        if(!(chart().projector() instanceof SimpleProjector3D))
            return;

        projector = (SimpleProjector3D)chart().projector();
        // Here horizontal movement drives rotation and vertical movement drives elevation, at
        // 1/250 radian per pixel, so moving 25 pixels right adds 0.1 radian.
        projector.setRotationAngle(projector.getRotationAngle() + (e.getX() - dragStart.x) / 250.0);
        projector.setElevationAngle(projector.getElevationAngle() + (e.getY() - dragStart.y) / 250.0);
        projector.prepare();
        dragStart = e.getPoint();

        chart().repaint();
        e.consume();
    }
}
