/*
 * Event with a component as its source, tagged with an id such as COMPONENT_RESIZED, for
 * ComponentListener callbacks.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import lt.selmera.chart.android.stubs.java.awt.AWTEvent;
import lt.selmera.chart.android.stubs.java.awt.Component;

public class ComponentEvent extends AWTEvent {

    private static final long serialVersionUID = -700819605074183732L;

    public static final int COMPONENT_RESIZED = 101;

    public ComponentEvent(Component source, int id) {
        super(source, id);
    }

    /**
     * Returns null when the inherited source is not a Component, instead of throwing on the cast.
     */
    public Component getComponent() {
        return source instanceof Component ? (Component) source : null;
    }
}
