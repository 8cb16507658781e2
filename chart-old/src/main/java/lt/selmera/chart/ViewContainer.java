package lt.selmera.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * What shows a view: a Swing or AWT component, or an off-screen image.
 */
public interface ViewContainer {

    Component getComponent();

    HotSpotMap getHotSpotMap();

    /** A graphics to draw quick updates (rubber bands, trackers) directly, or null. */
    Graphics getUpdateGraphics();

    void repaint(Rectangle area);

    void revalidate();

    void addMouseListener(MouseListener l);

    void removeMouseListener(MouseListener l);

    void addMouseMotionListener(MouseMotionListener l);

    void removeMouseMotionListener(MouseMotionListener l);
}
