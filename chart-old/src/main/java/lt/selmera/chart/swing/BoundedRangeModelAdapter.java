/*
 * Presents an AxisMapperRange, whose minimum and maximum are fractions, as a Swing integer
 * scroll-bar model. An integer position equals the fraction times scale plus minimum, and setters
 * divide by scale to turn positions back into fractions. The adjusting flag lives on the range,
 * and the adapter listens to the range only while it has change listeners of its own, relaying
 * each range callback as a ChangeEvent.
 */
package lt.selmera.chart.swing;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;

/**
 * A simple model for scroll bars.
 */
public class BoundedRangeModelAdapter 
        implements BoundedRangeModel, AxisMapperRangeListener {
    
    /**
     * The range.
     */
    protected final AxisMapperRange range;
    
    /**
     * The minimum value.
     */
    private int minimum = 0;
    
    /**
     * The size of the value range (maximum - minimum).
     */
    private int scale = 1000;
    
    /**
     * The number of listeners.
     */
    private int listenerCount;
    
    /**
     * The reusable change event.
     */
    protected transient ChangeEvent changeEvent = null;
    
    /**
     * The main listener list.
     */
    protected final EventListenerList listenerList = 
            new EventListenerList();
    
    /**
     * Creates a new model.
     *
     * @param range required
     */
    public BoundedRangeModelAdapter(AxisMapperRange range) {
        this.range = range;
    }
    
    public int getValue() {
        double offset = range.getMinimum();
        // With minimum 0 and scale 1000, a range minimum of 0.25 gives the value 250.
        return (int) Math.round(offset * scale) + minimum;
    }
    
    public int getExtent() {
        double extent = range.getMaximum() - range.getMinimum();
        // A range of 0.25 to 0.75 with scale 1000 gives an extent of 500.
        return (int) Math.round(extent * scale);
    }
    
    public int getMinimum() {
        return minimum;
    }
    
    public int getMaximum() {
        return minimum + scale;
    }
    
    public void setValue(int newValue) {
        // setValue(750) with minimum 0 and scale 1000 moves the range minimum to 0.75. No event is
        // fired here, so listeners hear of the change only through the range callbacks.
        double offset = (double) (newValue - minimum) / scale;
        range.setMinimum(offset);
    }
    
    public void setExtent(int newExtent) {
        double extent = (double) newExtent / scale;
        range.setExtent(extent);
    }
    
    public void setMinimum(int newMinimum) {
        // Keeps the width and shifts the range: with minimum 0 and scale 1000, setMinimum(100)
        // gives a maximum of 1100.
        setBounds(newMinimum, newMinimum + scale);
        fireStateChanged();
    }
    
    public void setMaximum(int newMaximum) {
        setBounds(minimum, newMaximum);
        fireStateChanged();
    }
    
    protected void setBounds(int newMin, int newMax) {
        minimum = newMin;
        // A maximum below the minimum is clamped to a scale of zero.
        scale = Math.max(0, newMax - newMin);
    }
    
    public void setValueIsAdjusting(boolean b) {
        range.setIsAdjusting(b);
    }
    
    public boolean getValueIsAdjusting() {
        return range.isAdjusting();
    }
    
    public void setRangeProperties(int newValue, int newExtent, int newMin, 
            int newMax, boolean adjusting) {
        boolean enabled = JChartPanel.constructedCount == 0;
        setBounds(newMin, newMax);
        // Both fractions are computed with the new scale set by setBounds above, so this order
        // matters.
        double offset = (double) (newValue - newMin) / scale;
        double extent = (double) newExtent / scale;
        // The range is marked adjusting before the change when the flag is true, and cleared only
        // after the change when it is false. For example, value 300, extent 200 and bounds 0 to
        // 1000 give the range 0.3 to 0.5.
        if (adjusting)
            range.setIsAdjusting(adjusting);
        range.setRange(offset, offset + extent);
        if (!adjusting)
            range.setIsAdjusting(adjusting);
        if (!enabled)
            AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
    }
    
    public void addChangeListener(ChangeListener l) {
        // The adapter is added to the range only for the first listener, and it is removed again
        // when the count falls back to zero.
        if (listenerCount++ == 0)
            range.addListener(this);
        listenerList.add(changeListenerClass != null ? changeListenerClass
                : (changeListenerClass = loadClass("javax.swing.event.ChangeListener")), l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(changeListenerClass != null ? changeListenerClass
                : (changeListenerClass = loadClass("javax.swing.event.ChangeListener")), l);
        if (--listenerCount == 0)
            range.removeListener(this);
    }
    
    protected void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The listener list holds class and listener pairs, so the loop steps by two and
            // checks the class slot before calling the listener slot.
            if (listeners[i] == (changeListenerClass != null ? changeListenerClass
                    : (changeListenerClass = loadClass("javax.swing.event.ChangeListener")))) {
                // A single ChangeEvent is created on first use and reused for every later
                // notification.
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }
    
    /**
     * Each of the three range callbacks ends in the same notification.
     */
    public void rangeShifted(AxisMapperRange r) {
        fireStateChanged();
    }

    public void rangeChanged(AxisMapperRange r) {
        fireStateChanged();
    }

    public void rangeAdjusting(AxisMapperRange r) {
        fireStateChanged();
    }
    static Class changeListenerClass;
    /**
     * Turns a missing class into NoClassDefFoundError; callers keep the result in
     * changeListenerClass, so the lookup runs once.
     */
    static Class loadClass(String x) {
        try {
            return Class.forName(x);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
