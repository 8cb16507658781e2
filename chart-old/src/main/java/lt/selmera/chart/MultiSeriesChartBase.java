package lt.selmera.chart;

import java.awt.Graphics;

import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.ErrorBarSeries;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.util.ObjectArray;

/**
 * Defines the basic methods for all charts that may contain chart objects.
 */
public abstract class MultiSeriesChartBase extends AbstractChart {

    /**
     * Null until addObject or setObjects runs, and null again after reset or cleanup.
     * removeObject, replaceObject and shiftObjects read it without a null check.
     */
    private ObjectArray objects = null;
    // true until cleanup() has run; finalize() cleans up otherwise
    private boolean cleanupPending = true;

    /**
     * Creates legend elements for all contained chart objects that are able to
     * do this.
     */
    public Legend.Entry[] createLegendEntries() {
        // A null list is treated as empty, so an empty array is returned.
        int size = (objects == null ? 0 : objects.size());
        ObjectArray entries = new ObjectArray(size);
        for (int i = 0; i < size; i++) {
           Object o = objects.elementAt(i);
           if (o instanceof ChartSeries) {
             Legend.Entry e = ((ChartSeries) o).createLegendEntry();
             // Series that return no entry are skipped, so the result can be shorter than the
             // object list.
             if(e!=null)entries.addElement(e);
             }
            }
        Legend.Entry[] entryArray = new Legend.Entry[entries.size()];
        entries.toArray(entryArray);
        return entryArray;
        }

    /**
     * Replaces all currently managed objects with the given ones.
     */
    public void setObjects(ChartObject[] objects) {
        // Detaches the previous objects before the list is replaced.
        reset();
        this.objects = new ObjectArray(objects);
        // Objects are only attached while the chart has a real container; otherwise activate
        // attaches them later.
        if (container() != NullViewContainer.instance) {
            for (int i = 0; i < this.objects.size(); i++) {
                ((ChartObject) this.objects.elementAt(i)).setChart(this);
            }
            }
        invalidate();
        }

    /**
     * Adds a chart object to the chart and associates it with this chart.
     */
    public void addObject(ChartObject object) {
        if (objects == null) objects = new ObjectArray();
        objects.addElement(object);
        if (container() != NullViewContainer.instance) {
            object.setChart(this);
            }
        invalidate();
        }

    /**
     * Removes a chart object from this chart.
     */
    public void removeObject(ChartObject object) {
        objects.removeElement(object);
        object.setChart(null);
        invalidate();
        }
 
    /**
     * Replaces a chart object with another.
     */
     public void replaceObject(ChartObject remove,ChartObject add) {
        // The index is read before removal so that the replacement takes the same slot.
        int i=objects.indexOf(remove);
        objects.removeElement(remove);
        remove.setChart(null);
        objects.insertElementAt(add,i);
        if (container() != NullViewContainer.instance) add.setChart(this);
        invalidate();
        }

    /**
     * Swaps the positions of these 2 chart objects.
     */
     public void shiftObjects(ChartObject remove,ChartObject add) {
        // Both indices are read before either removal. If i<j, inserting at the lower index first
        // restores the higher one. Example: [A,B,C,D] with remove=B, add=D becomes [A,C], then
        // [A,D,C], then [A,D,C,B].
        int i=objects.indexOf(remove);
        int j=objects.indexOf(add);
        objects.removeElement(remove); objects.removeElement(add);
        if(i<j)
         {
         objects.insertElementAt(add,i);
         objects.insertElementAt(remove,j);
         }
        else 
          {
          // Here j is the lower index, so remove goes in first. Example: remove=D, add=B turns
          // [A,C] into [A,D,C] and then [A,D,C,B].
          objects.insertElementAt(remove,j);
          objects.insertElementAt(add,i);
          }
        invalidate();
        }
        
    /**
     * Returns an array of all chart objects currently managed by this chart.
     */
    public ChartObject[] getObjects() {
        ChartObject[] array = new ChartObject[objects == null ? 0 : objects.size()];
        for (int i = 0, size = array.length; i < size; i++) {
            array[i] = (ChartObject) objects.elementAt(i);
            }
        return array;
        }

    /**
     * Resets this chart, thereby deleting all managed chart objects.<br>
     */
    public void reset() {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                ((ChartObject) objects.elementAt(i)).setChart(null);
            }
            }
        // Objects are only detached here, never cleaned up.
        objects = null;
        }

    /**
     * Performs deactivation on this chart.<br>
     *
     * Note: This default implementation detaches all children from the chart.
     */
    public void deactivate() {
        super.deactivate();
        // The list is kept so that activate can reattach the same objects.
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                ((ChartObject) objects.elementAt(i)).setChart(null);
            }
            }
        }

     /**
     * Performs activation on this chart.<br>
     *
     * Note: This default implementation attaches all children to the chart.
     */
    public void activate() {
        super.activate();
         if (objects != null) {
             for (int i = 0; i < objects.size(); i++) {
                 ((ChartObject) objects.elementAt(i)).setChart(this);
             }
            }
        }

   /**
     * Layouts all chart objects.<br>
     */
     protected void layout(Graphics g) {
         super.layout(g);
         layoutObjects(g);
     }

     protected void layoutObjects(Graphics g) {
         for (int i = 0; objects != null && i < objects.size(); i++) {
             // Each object gets its own Graphics copy, so clip, color or transform changes do not
             // reach the next object. The copy is disposed right away.
             Graphics ogc = g.create();
             ((ChartObject) objects.elementAt(i)).layout(ogc);
             ogc.dispose();
         }
     }

    /**
     * Draws this chart.<br>
     * Bar layouts and the chart layout are calculated first, then every chart
     * object except 3D bar series is drawn with its own <tt>Graphics</tt> copy.
     */
    protected void paintChart(Graphics g) {
        // Bar and error bar layouts are computed before the chart layout and before any drawing.
        BarSeries.layout(this);
        ErrorBarSeries.layout(this);
        layout(g);
        if (objects == null) return;
        for (int i = 0; i < objects.size(); i++) {
            // 3D bar series are still laid out by layout but never drawn by this loop.
            if (!(objects.elementAt(i) instanceof BarSeries3D)) {
                Graphics ogc = g.create();
                ((ChartObject) objects.elementAt(i)).draw(ogc);
                ogc.dispose();
            }
        }
        }

    /**
     * <b>Should</b> be called if a chart is no longer used.<br>
     * Deactivates the chart, removes its hot spots and cleans up all managed
     * chart objects.
     */
    public void cleanup() {
        // Deactivation detaches the children first. Hot spots are cleared while the container is
        // still reachable, and super.cleanup runs last.
        deactivate();
        container().getHotSpotMap().clearEntity(this);
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                ((ChartObject) objects.elementAt(i)).cleanup();
            }
            }
        objects = null;
        super.cleanup();
        // Set only after every step succeeds. If a step throws, finalize will try again.
        cleanupPending = false; // no further cleanup needed
        }

    /**
     * Cleans up this chart if {@link #cleanup} has not been called yet.
     */
    protected void finalize() throws Throwable {
        if (cleanupPending) cleanup();
        }
    }
