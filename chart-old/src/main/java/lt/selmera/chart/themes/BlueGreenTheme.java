package lt.selmera.chart.themes;

import lt.selmera.chart.Abstract2ColorsThemes;

/**
 * The blue-green theme: a blue grid, series in shades of green.
 */
public class BlueGreenTheme extends Abstract2ColorsThemes {

    public BlueGreenTheme() {
        setBlueGrid();
        setGreenShades();
    }
}
