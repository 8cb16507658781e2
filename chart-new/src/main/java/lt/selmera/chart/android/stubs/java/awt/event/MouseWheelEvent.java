/*
 * Mouse event subclass for wheel listeners. Both constructors end in the MouseEvent constructor,
 * and scrollType, scrollAmount and wheelRotation are not kept in any field here.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import lt.selmera.chart.android.stubs.java.awt.Component;

public class MouseWheelEvent extends MouseEvent {

    private static final long serialVersionUID = 4291609743648937836L;

    /**
     * Delegates to the longer constructor with xAbs and yAbs set to 0, so absolute coordinates are
     * not available from events built this way.
     */
    public MouseWheelEvent(Component source, int id, long when, int modifiers,
            int x, int y, int clickCount, boolean popupTrigger,
            int scrollType, int scrollAmount, int wheelRotation) {
        this(
                source,
                id,
                when,
                modifiers, 
                x, 
                y, 
                0, 
                0, 
                clickCount, 
                popupTrigger, 
                scrollType, 
                scrollAmount,
                wheelRotation);
    }

    /**
     * Forwards position, click count and popup flag to MouseEvent, with 0 as its final argument.
     */
    public MouseWheelEvent(Component source, int id, long when, int modifiers,
            int x, int y, int xAbs, int yAbs, int clickCount,
            boolean popupTrigger, int scrollType, int scrollAmount, int wheelRotation) {
        super(source, 
                id, 
                when, 
                modifiers, 
                x, 
                y, 
                xAbs,
                yAbs,
                clickCount,
                popupTrigger, 
                0);
    }

    public int getWheelRotation() {
        return 0;
    }

}
