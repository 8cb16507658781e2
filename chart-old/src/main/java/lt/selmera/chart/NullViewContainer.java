/*
 * A view container with no component behind it. Its accessors return null or the no-op hot-spot
 * map, and every other call does nothing; one shared instance serves all users.
 */
package lt.selmera.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

/**
 * The container of a view that is shown nowhere: it ignores repaints and mouse listeners.
 */
public final class NullViewContainer implements ViewContainer, Serializable {

    public static final NullViewContainer instance = new NullViewContainer();

    private NullViewContainer() {
    }

    /**
     * There is no component to show the view, so this returns null.
     */
    public Component getComponent() {
        return null;
    }

    /**
     * Callers get a map that drops every entity, not null.
     */
    public HotSpotMap getHotSpotMap() {
        return NullHotSpotMap.instance;
    }

    /**
     * There is nothing to draw on, so no graphics is returned.
     */
    public Graphics getUpdateGraphics() {
        return null;
    }

    public void repaint(Rectangle area) {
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

    /**
     * On deserialization this returns the shared instance instead of the new copy.
     */
    private Object readResolve() {
        return instance;
    }
}
