/*
 * Removes labels whose span falls outside the visible range set by setVisibleRange, after
 * recording the highest label level so that getMaxLevel can report it. The array passed to layout
 * is changed in place. Call setVisibleRange before layout: start and stop default to zero, which
 * would remove any label with startPos below 0 or endPos above 0.
 */
package lt.selmera.chart.chart2D;

public class SimpleLinearLabelLayouter implements LinearLabelLayouter
{

    protected int start;

    protected int stop;

    /**
     * Starts at Integer.MAX_VALUE until a layout call replaces it with the level found in the
     * labels.
     */
    protected int levels = 2147483647;

    protected boolean sparseMode;

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException)
        {
            return null;
        }
    }


    public void setVisibleRange(int start,int stop)
    {
        this.start = start;
        this.stop = stop;
    }


    public void setSparseMode(boolean sparse)
    {
        this.sparseMode = sparse;
    }


    public int getMaxLevel()
    {
        return levels;
    }


    protected static int findMaxLevel(LinearLabelLayouter.Label[] labels)
    {
        int i = Axis2D.debugLevel;
        // Starting at 1 means the reported level is never below 1, even for an empty array or one
        // holding only nulls.
        int level = 1;
        for (int k = 0; k < labels.length || i != 0; k++)
        {
            if (labels[k] != null)
            {
                level = Math.max(level,labels[k].level());
            }
            if (i != 0)
            {
                return level;
            }
        }
        return level;
    }


    public void layout(LinearLabelLayouter.Label[] labels)
    {
        levels = findMaxLevel(labels);
        eliminateOutbound(labels);
    }


    protected void eliminateOutbound(LinearLabelLayouter.Label[] labels)
    {
        int i = Axis2D.debugLevel;
        for (int k = 0; k < labels.length || i != 0; k++)
        {
            if (labels[k] != null)
            {
                // A label survives only if it lies wholly within [start, stop]. Clearing its slot
                // to null is how the caller sees the removal, and later null checks skip it.
                if ((labels[k].startPos() < start) || (labels[k].endPos() > stop))
                {
                    labels[k] = null;
                }
            }
            if (i != 0)
            {
                return;
            }
        }
    }
}
