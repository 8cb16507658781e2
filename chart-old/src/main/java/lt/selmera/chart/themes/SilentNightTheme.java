/*
 * Supplies the base silent-night theme: a 23-color blue, purple and gray series palette, white
 * background and grid fill, and one light blue for the axis line, grid lines and legend. The
 * constructor stores the palette length in the inherited palette_size, getPalette copies a leading
 * slice of the array, and both marker getters return null.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class SilentNightTheme extends AbstractColorThemes {

  private Color[] paletteColors = new Color[]{
      new Color(0, 0, 168),
      new Color(127, 48, 217),
      new Color(161, 146, 179),
      new Color(4, 123, 191),
      new Color(139, 0, 196),
      new Color(108, 108, 217),
      new Color(166, 166, 166),
      new Color(174, 118, 196),
      new Color(81, 136, 148),
      new Color(196, 178, 217),
      new Color(38, 38, 38),
      new Color(231, 209, 255),
      new Color(89, 89, 179),
      new Color(150, 56, 255),
      new Color(0, 0, 129),
      new Color(128, 128, 255),
      new Color(204, 204, 204),
      new Color(3, 98, 153),
      new Color(86, 0, 120),
      new Color(113, 0, 158),
      new Color(77, 77, 77),
      new Color(140, 95, 158),
      new Color(104, 39, 179),
  };

  public SilentNightTheme() {
    // Set to 23, the length of paletteColors and the upper bound for getPalette.
    palette_size = 23;
  }

  @Override
  public Color[] getPalette(int pSize) {

    // Requires 0 <= pSize <= 23; otherwise an array exception is thrown. The returned array is
    // new, but its Color objects are shared with paletteColors.
    Color[] colors = new Color[pSize];
    for (int i = 0; i < pSize; i++) {

      colors[i] = paletteColors[i];

    }
    return colors;
  }

  @Override
  public Color getBackgroundColor() {
    return Color.white;
  }

  @Override
  public Color[] getAxesColors() {
    // The first entry is the same light blue returned as the second grid color.
    return new Color[]{new Color(153, 182, 255), Color.black, Color.black, Color.black};
  }

  @Override
  public Color[] getGridColors() {
    return new Color[]{Color.WHITE, new Color(153, 182, 255)};
  }

  @Override
  public Color[] getMarkerLineColors() {
    // Returns null rather than an empty array, so any caller must check for null before indexing.
    return null;
  }

  @Override
  public Color[] getMarkerColors() {
    return null;
  }

  @Override
  public Color[] getLegendColors() {
    // The first and last entries equal the two grid colors, white and light blue.
    return new Color[]{Color.WHITE, Color.BLACK, new Color(153, 182, 255)};
  }
}
