package lt.selmera.chart.themes;

import lt.selmera.chart.Abstract2ColorsThemes;

/**
 * The orange-green theme: a orange grid, series in shades of green.
 */
public class OrangeGreenTheme extends Abstract2ColorsThemes {

    public OrangeGreenTheme() {
        setOrangeGrid();
        setGreenShades();
    }
}
