/*
 * Supplies the 23-color saturated series palette of the vivid themes, set against a dark blue grid
 * fill with a lighter steel blue for the axis line and grid lines. The constructor stores the
 * palette length in the inherited palette_size, getPalette copies a leading slice of the array,
 * and both marker getters return null.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class VividInDarkPastelTheme extends AbstractColorThemes {

  private Color[] paletteColors = new Color[]{
      new Color(255, 0, 255),
      new Color(0, 255, 0),
      new Color(255, 255, 0),
      new Color(0, 255, 249),
      new Color(255, 123, 0),
      new Color(156, 0, 255),
      new Color(205, 255, 0),
      new Color(22, 196, 246),
      new Color(255, 208, 0),
      new Color(0, 168, 0),
      new Color(255, 85, 0),
      new Color(153, 0, 162),
      new Color(0, 208, 200),
      new Color(236, 16, 170),
      new Color(0, 0, 255),
      new Color(0, 207, 0),
      new Color(153, 0, 0),
      new Color(198, 228, 44),
      new Color(128, 128, 255),
      new Color(255, 102, 255),
      new Color(0, 255, 154),
      new Color(227, 102, 0),
      new Color(255, 234, 36),
  };

  public VividInDarkPastelTheme() {
    // Matches the 23 entries of paletteColors, which is the upper bound for getPalette.
    palette_size = 23;
  }

  @Override
  public Color[] getPalette(int pSize) {

    // Valid pSize is 0..23; outside that range, array creation or indexing throws. pSize 1 returns
    // only magenta.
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
    // The first entry matches the second grid color, so the axis line and grid lines share one
    // color.
    return new Color[]{new Color(79, 135, 179), Color.BLACK, Color.BLACK, Color.BLACK};
  }

  @Override
  public Color[] getGridColors() {
    return new Color[]{new Color(0, 68, 141), new Color(79, 135, 179)};
  }

  @Override
  public Color[] getMarkerLineColors() {
    // Returns null, not an empty array, so callers must guard against null before reading marker
    // line colors.
    return null;
  }

  @Override
  public Color[] getMarkerColors() {
    return null;
  }

  @Override
  public Color[] getLegendColors() {
    // White is the middle entry here, where the other themes use black. The outer entries repeat
    // the two grid colors.
    return new Color[]{new Color(0, 68, 141), Color.WHITE, new Color(79, 135, 179)};
  }
}
