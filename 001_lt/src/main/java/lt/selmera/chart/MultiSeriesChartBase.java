/*
 * Keeps an ordered list of chart objects and links each one to this chart while the chart sits in
 * a real view container. The links are removed on reset, deactivation and removal. Painting runs
 * the static bar and error-bar layouts, lays out the chart and each object, and draws each object
 * except 3D bar series on its own Graphics copy. It then draws the connected-series markers.
 * Legend entries come from the series in the list, and cleanup tears down the objects before the
 * superclass.
 */
package lt.selmera.chart;

import java.awt.Graphics;

import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ErrorBarSeries;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.util.ObjectArray;

/**
 * Base class for charts that hold several chart objects.
 * @see ChartObject
 *
 */
public abstract class MultiSeriesChartBase extends AbstractChart
{

    /**
     * Null until objects are added or set, and every loop treats null as empty. needsCleanup2
     * stays true until cleanup finishes, and finalize checks it to decide whether to run cleanup.
     */
    private ObjectArray objects = null;
    private boolean needsCleanup2 = true;

    public MultiSeriesChartBase()
    {
        super();
    }

    /**
     * Keeps list order, looks only at ChartSeries objects and drops any series that returns a null
     * entry. With no objects it returns an empty array.
     */
    public Legend.Entry[] createLegendEntries()
    {
        // collect series entries
        int size = (objects == null) ? 0 : objects.size();
        ObjectArray entries = new ObjectArray(size);
        for (int i = 0; i < size; ++i) {
            if (objects.elementAt(i) instanceof ChartSeries) {
                Legend.Entry entry =
                        ((ChartSeries)objects.elementAt(i)).createLegendEntry();
                if (entry != null) {
                    entries.addElement(entry);
                }
            }
        }

        Legend.Entry[] array = new Legend.Entry[entries.size()];
        entries.toArray(array);
        return array;
    }

    public void setObjects(ChartObject[] objects)
    {

        // Detaches the objects held so far before the list is replaced.
        reset();

        this.objects = new ObjectArray(objects);

        // Objects are linked to the chart only when a real container is present; otherwise
        // activate links them later.
        if (container() != NullViewContainer.instance) {
            for (int i = 0; i < this.objects.size(); ++i) {
                ((ChartObject)this.objects.elementAt(i)).setChart(this);
            }
        }

        invalidate();
    }

    public void addObject(ChartObject object)
    {
        if (objects == null) {
            objects = new ObjectArray();
        }

        objects.addElement(object);

        if (container() != NullViewContainer.instance) {
            object.setChart(this);
        }

        invalidate();
    }

    public void removeObject(ChartObject object)
    {
        objects.removeElement(object);
        object.setChart(null);
        invalidate();
    }

    /**
     * Builds a new array on each call, of length 0 when the list is null, so changing the array
     * does not change the chart's list.
     */
    public ChartObject[] getObjects()
    {
        ChartObject[] array = new ChartObject[(objects == null) ? 0 : objects.size()];

        for (int i = 0; i < array.length; i++) {
            array[i] = (ChartObject) objects.elementAt(i);
        }
        return array;
    }

    public void reset()
    {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                ((ChartObject)objects.elementAt(i)).setChart(null);
            }
        }
        objects = null;
    }

    public void deactivate()
    {
        super.deactivate();
        if (objects != null) {
            for (int i = 0; i < objects.size(); ++i) {
                ((ChartObject)objects.elementAt(i)).setChart(null);
            }
        }
    }

    public void activate()
    {
        super.activate();
        if (objects != null) {
            for (int i = 0; i < objects.size(); ++i) {
                ((ChartObject)objects.elementAt(i)).setChart(this);
            }
        }
    }

    protected void layout(Graphics g)
    {
        super.layout(g);
        layoutObjects(g);
    }

    /**
     * Each object gets its own Graphics copy, which is disposed afterwards, so clip, transform or
     * colour changes made by one object do not reach the next.
     */
    protected void layoutObjects(Graphics g)
    {
        for (int i = 0; objects != null && i < objects.size(); ++i) {
            Graphics g2 = g.create();
            ((ChartObject) objects.elementAt(i)).layout(g2);
            g2.dispose();
        }
    }

    protected void paintChart(Graphics g)
    {
        // The static bar and error-bar layouts run before this chart's own layout and before any
        // drawing.
        BarSeries.layout(this);
        ErrorBarSeries.layout(this);
        layout(g);

        if (objects == null) {
            return;
        }

        // 3D bar series are not drawn here
        for (int i = 0; i < objects.size(); ++i) {
            // BarSeries3D objects are laid out above but not drawn in this loop.
            if (!(objects.elementAt(i) instanceof BarSeries3D))
            {
                Graphics g2 = g.create();
                ((ChartObject) objects.elementAt(i)).draw(g2);
                g2.dispose();
            }
        }

        // Called after the loop, so the markers are painted over every series.
        ConnectedSeries.drawMarkers(this, g);
    }

    public void cleanup()
    {
        // Detaches the objects and removes this chart's hot-spot entries, then cleans up each
        // object and finally the superclass.
        deactivate();
        container().getHotSpotMap().clearEntity(this);

        if (objects != null)
        {
            for (int i = 0; i < objects.size(); ++i) {
                ((ChartObject)objects.elementAt(i)).cleanup();
            }
        }

        objects = null;

        super.cleanup();
        // Set only at the end, so finalize runs cleanup again if an earlier step threw.
        needsCleanup2 = false;
    }

    protected void finalize() throws Throwable
    {
        if (needsCleanup2) {
            cleanup();
        }
    }

}
