package lt.selmera.chart.chart2D;

import java.io.Serializable;

/**
 * Chooses maximum layer to display in calculated component. 
 * Eliminates labels outside of visible range.
 *
 */
public class SimpleLinearLabelLayouter implements LinearLabelLayouter, Serializable {

    protected int start, stop;
    /**
     * Until layout runs, every level is allowed.
     */
    protected int levels = Integer.MAX_VALUE;
    protected boolean sparseMode;

    /**
     * Make clone of this instance
     * @return clone
     */
    public Object clone() {
        // Returns a shallow copy, or null instead of throwing if cloning is refused.
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * Set range of pixels beyond which labels cannot be displayed.
     */
    public void setVisibleRange(int start, int stop) {
        this.start = start;
        this.stop = stop;
    }

    /**
     * Enables or disables sparse mode. In sparse mode, only some labels will be rendered,
     * thus giving hints where to render them.
     * Used for faster draft rendering.
     *
     * <code>sparseMode</code> is <code>true</code> for sparse rendering, <code>false</code> for normal rendering.
     */
    public void setSparseMode(boolean sparseMode) {
        this.sparseMode = sparseMode;
    }

    /**
     * Get maximum label level, after which labels shouldn't be rendered.
     * @see lt.selmera.chart.chart2D.LinearLabelLayouter.Label#level()
     * @see lt.selmera.chart.chart2D.LinearLabelLayouter#getMaxLevel()
     */
    public int getMaxLevel() {
        return levels;
    }

    /**
     * Find maximum label level
     * @param labels labels whose level is to be found
     * @return maximum level of supplied labels
     */
    protected static int findMaxLevel(LinearLabelLayouter.Label[] labels) {
        // Never below 1, so an empty or all-null array yields 1.
        int max = 1;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null)
                max = Math.max(max, labels[i].level());
        }
        return max;
    }

    /**
     * @see LinearLabelLayouter#layout(LinearLabelLayouter.Label[])
     */
    public void layout(LinearLabelLayouter.Label[] labels) {
        // The maximum level is taken before elimination, so labels dropped afterwards still count.
        levels = findMaxLevel(labels);
        eliminateOutbound(labels);
    }

    /**
     * Eliminates labels that are outside visible range
     * @param labels labels
     */
    protected void eliminateOutbound(LinearLabelLayouter.Label[] labels) {
        for (int i = 0; i < labels.length; i++) {
            // Only labels lying wholly inside start..stop, inclusive, survive. A label crossing
            // either bound is set to null in the caller's array.
            if (labels[i] != null && (labels[i].startPos() < start || labels[i].endPos() > stop)) {
                labels[i] = null;
            }
        }
    }
}
