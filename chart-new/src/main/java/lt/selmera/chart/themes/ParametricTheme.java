/*
 * Base for themes that compute each series colour from its index and the series count instead of
 * reading a stored table. Subclasses implement getColor, and getPalette calls it once per slot.
 * getForgroundColor darkens that same colour through ColorUtil. Axes and grid are black, and the
 * background is white.
 */
package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

import lt.selmera.util.ColorUtil;

public abstract class ParametricTheme extends AbstractColorThemes {
	private static final long serialVersionUID = 6077912980512410156L;
	private String name = null;
    public abstract Color getColor(int index, int size);
    public ParametricTheme(String name){
        this.name = name;
    }
    public Color getForgroundColor(int index, int size){
        return ColorUtil.getDarkerColor(getColor(index, size));
    }

    @Override
    public Color[] getPalette(int size) {
    	// themeCount is read once, before the loop. When it is non-zero, the loop breaks on its
    	// first pass, so the returned array has size slots that are all null.
    	int presetPreview = themeCount;
        Color[] cols = new Color[size];
        for (int i = 0; i < size; i++) {
        	if(presetPreview != 0){
                break;
           }
            cols[i] = getColor(i, size);
        }
        return cols;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public Color[] getAxesColors() {
        return new Color[] { Color.BLACK, Color.BLACK, Color.BLACK ,Color.BLACK };
    }

    @Override
    public Color[] getGridColors() {
        return new Color[] { Color.BLACK, Color.BLACK };
    }

    @Override
    public Color[] getMarkerLineColors() {
        return null;
    }

    @Override
    public Color[] getMarkerColors() {
    	return null;
    }

    @Override
    public Color[] getLegendColors() {
        return new Color[] { Color.WHITE, Color.BLACK, Color.BLACK };
    }

    @Override
    public String getName() {
        return name;
    }
}
