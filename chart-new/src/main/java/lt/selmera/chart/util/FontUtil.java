package lt.selmera.chart.util;

import lt.selmera.chart.android.stubs.java.awt.FontMetrics;

/**
 * The class <code>FontUtil</code> contains methods to get
 * character width.
 * 
 */

public final class FontUtil {

	/**
	 * Constructs a new object.
	 */
	
	public FontUtil() {
		super();
	}

    private int[] tempCharWidths;
    private FontMetrics tempMetricsForWidths;
    
    /**
     * Get the width of the specified char under the current font.
     * @param c char to be measured.
     * @param metrics font metrics.
     * @return width of the char.
     */
    
    public int getCharWidth(char c, FontMetrics metrics) 
    {       
        // Cached per metrics instance, compared by identity; passing a different instance fetches
        // the table again.
        if ((tempCharWidths == null) || (metrics != tempMetricsForWidths)) 
        {
            tempCharWidths = metrics.getWidths();
            tempMetricsForWidths = metrics;
        }
        
        if (c < 256) {
            // Characters below 256 come from the cached getWidths table. All others are measured
            // one at a time.
            return tempCharWidths[c];
        } else {
            return metrics.charWidth(c);
        }
    }

}
