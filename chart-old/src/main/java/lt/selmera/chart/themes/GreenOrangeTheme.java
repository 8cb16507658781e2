package lt.selmera.chart.themes;

import lt.selmera.chart.Abstract2ColorsThemes;

/**
 * The green-orange theme: a green grid, series in shades of orange.
 */
public class GreenOrangeTheme extends Abstract2ColorsThemes {

    public GreenOrangeTheme() {
        setGreenGrid();
        setOrangeShades();
    }
}
