package lt.selmera.chart.themes;

import lt.selmera.chart.Abstract2ColorsThemes;

/**
 * The blue-orange theme: a blue grid, series in shades of orange.
 */
public class BlueOrangeTheme extends Abstract2ColorsThemes {

    public BlueOrangeTheme() {
        setBlueGrid();
        setOrangeShades();
    }
}
