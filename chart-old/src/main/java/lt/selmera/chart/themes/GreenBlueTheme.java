package lt.selmera.chart.themes;

import lt.selmera.chart.Abstract2ColorsThemes;

/**
 * The green-blue theme: a green grid, series in shades of blue.
 */
public class GreenBlueTheme extends Abstract2ColorsThemes {

    public GreenBlueTheme() {
        setGreenGrid();
        setBlueShades();
    }
}
