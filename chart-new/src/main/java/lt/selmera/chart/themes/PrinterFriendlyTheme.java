package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;
import java.util.ArrayList;

/**
 * The Class PrinterFriendlyTheme is a simple black and white theme 
 * more preferred for printing
 */
public class PrinterFriendlyTheme extends Abstract2ColorsThemes {
   
	/** The primary color. */
	Color primaryColor = Color.BLACK;
    Color secondaryColor = Color.BLACK;

    /**
     *  Default constructor. Sets the initial palette size for theme.
     */
    public PrinterFriendlyTheme() {
    	// Preferred size only; getPalette builds a ramp for any size asked.
    	this.palette_size = 13;
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getPalette(int)
     */
    @Override
	public Color[] getPalette(int size) {
        int presetPreview = themeCount;
    	ArrayList<Color> colors = new ArrayList<Color>();
        int length = size;
        for (int c = 0; c < size; c++) {
        	// With themeCount non-zero nothing is added and the result holds size-1 null slots;
        	// size 0 then throws NegativeArraySizeException.
        	if(presetPreview != 0){
        	 length = size - 1;
           	 break;
            }
            // Even grey ramp from black to white, rounded down: size 5 gives 0, 63, 127, 191, 255.
            // Size 1 yields a single black entry instead of dividing by zero.
            int grey = (size-1)==0?0:(255 * c) / (size-1);
            Color ret = new Color(grey, grey, grey);
            colors.add(ret);
        }
        Color[] ret = new Color[length];
        // In the normal case the list fills the array exactly, so toArray returns this same array.
        return colors.toArray(ret);
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getBackgroundColor()
     */
    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getAxesColors()
     */
    @Override
    public Color[] getAxesColors() {
        return new Color[] { Color.black, Color.black, Color.black, Color.black };
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getGridColors()
     */
    @Override
    public Color[] getGridColors() {
        return new Color[] { Color.WHITE, Color.GRAY.brighter() };
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getMarkerLineColors()
     */
    @Override
    public Color[] getMarkerLineColors() {
        return new Color[] { Color.black, Color.white,
                Color.black
                };
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getMarkerColors()
     */
    @Override
    public Color[] getMarkerColors() {
        return new Color[] {  Color.RED, Color.RED };
    }

    /* (non-Javadoc)
     * @see lt.selmera.chart.themes.AbstractColorThemes#getLegendColors()
     */
    @Override
    public Color[] getLegendColors() {
        return new Color[] { Color.WHITE, Color.BLACK, Color.BLACK };
    }
}
