package lt.selmera.chart.chart2D.axis.layouters;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleLinearLabelLayouter implements LinearLabelLayouter, Serializable {
    
    private static final long serialVersionUID = -44657227802873246L;

    protected double start;
    
    protected double stop; 
    
    protected int levels;

    /**
     * Shared by every instance and also used when setTitleArea gets null.
     */
    private static Area EMPTY_AREA = new Area();
    
    protected Area titleArea = EMPTY_AREA;
    
    /** optimisations flag */
    protected boolean sparseMode;
    
    /** preferred height and width of the labels */ 
    protected double  prefferedHeight=0, prefferedWidth=0;
    /** Defines whether AxisLabelsLayouter should calculate dimension values */
    protected boolean calculatePreferredDimensions = true;
    
    public SimpleLinearLabelLayouter() {
        // getMaxLevel reports Integer.MAX_VALUE until the first layout call.
        this.levels = Integer.MAX_VALUE;
    }
    
    /**
     * Sets a title area in order to calculate label positions
     * correctly 
     */
    public void setTitleArea(Area titleArea) {
	if (titleArea == null) {
	    this.titleArea = EMPTY_AREA;	    
	}
	else {
	    this.titleArea = titleArea;
	}
    }
    
    /**
     * Clones layouter
     * 
     * @return cloned object or null on error
     */
    @Override
    public Object clone() {
	Object o = null;
	try {
	    // Object.clone copies fields shallowly, so titleArea and any subclass tables are shared
	    // with the copy. Returns null if cloning is refused.
	    o = super.clone();
	} catch (CloneNotSupportedException e) {
	}
	return o;
    }
    
    public void setVisibleRange(double start, double stop) {
        // Widens the range by one on each side: 0..100 becomes -1..101.
        this.start = start - 1;
        this.stop = stop + 1;
    }

    public void setSparseMode(boolean sparseMode) {
        this.sparseMode = sparseMode;
    }

    public int getMaxLevel() {
        return levels;
    }
    
    protected int findMaxLevel(AbstractAxisLabel[] labels) {
        // The result is at least 1, even for an empty or all-null array.
        int levels = 1;
        for (AbstractAxisLabel l:labels) {
            if (l!= null) levels = Math.max(levels, l.level());
        }
        return levels;
    }
    
    public void layout(AbstractAxisLabel[] labels) {
        // Preferred sizes are taken from every label, before out-of-range ones are nulled.
        prepareSimple(labels);
        levels = findMaxLevel(labels);
        eliminateOutbound(labels);
    }

    /**
	 * eliminating labels that are totaily out of viewport
	 * (there may be labels from caption area or labels from lines over
	 * viewport area).
	 * 
	 * @param labels
	 *            to eliminate from.
	 */
    protected void eliminateOutbound(AbstractAxisLabel[] labels) {
        for (int i=0;i<labels.length;i++) {
            if (labels[i] == null) continue;
            double startPos, stopPos;
            startPos = labels[i].startPos();
            stopPos = labels[i].endPos();
            // Drops only labels wholly outside the range; a label touching start or stop stays.
            if ((stopPos<start) || (startPos >stop)) labels[i] = null;
        }
    }
    
    protected void sort(AbstractAxisLabel[] labels) {
        // sort labels array
        Arrays.sort(labels,new Comparator<AbstractAxisLabel>(){
            public int compare(AbstractAxisLabel alab1, AbstractAxisLabel alab2) {
                return compareLabels(alab1, alab2);
            }
        });
    }
    /**
	 * Compares two labels by position. Null goes before any label.
	 * 
	 * @return 1 left comes after right, 0 same location, -1
	 *         left comes before right
	 */
    protected int compareLabels(AbstractAxisLabel l,AbstractAxisLabel r) {
        if (l == r) return 0;
        if (l == null) return -1;
        if (r == null) return 1;
        // Positions are truncated to long before subtracting, so 10.2 and 10.9 compare equal.
        // Arrays.sort on objects is stable and keeps such labels in input order.
        long a = (long)l.position() - (long)r.position();
        if (a>0) return 1;
        if (a<0) return -1;
        return 0;
    }

    @Deprecated
    public void dispose() {        
    }
    
    /**
     * Method from AxisLabelsLayouter interface
     * 
     * @param labels
     *            Array of labels
     */
    public void prepare(AbstractAxisLabel[] labels) {
	prepareSimple(labels);
    }
    
    private void prepareSimple(AbstractAxisLabel[] labels) {
	Rectangle2D square;
	// Width and height are separate maxima and may come from different labels. With the flag off,
	// the previous values remain.
	if(calculatePreferredDimensions) {
	    prefferedHeight = 0;
	    prefferedWidth = 0;
	    for (AbstractAxisLabel l:labels) {
		if (l==null) continue;
		square = l.getBounds();
		prefferedHeight = Math.max(prefferedHeight, square.getHeight());
		prefferedWidth = Math.max(prefferedWidth, square.getWidth());
	    }
	}
    }
    
    /**
     * Method from AxisLabelsLayouter interface
     */
    public double getPreferredHeight() {
        return prefferedHeight;
    }    
    public double getPreferredWidth() {
        return prefferedWidth;
    }
	
}
