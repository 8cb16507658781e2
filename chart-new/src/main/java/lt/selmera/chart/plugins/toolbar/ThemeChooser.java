/*
 * Recolors the series of a chart from one of a fixed list of color themes chosen by index.
 * applyTheme stores the chosen theme in currentTheme. A ParametricTheme goes to
 * applyParametricColors, which asks the theme for each color by position and count. Any other
 * theme goes to applyPaletteColors, which takes colors from arrays returned by getPalette. Both
 * walk the list from getSeries, set series and marker colors, and give pie, 3D pie, surface, 3D
 * surface and contour series their own per-slice or 16-color palettes; with
 * ChartObjectPropertiesEditor.debugMode set, each loop stops after its first pass.
 */
package lt.selmera.chart.plugins.toolbar;

import lt.selmera.chart.android.stubs.java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SupplementalPieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.themes.AbstractColorThemes;
import lt.selmera.chart.themes.GreenBlueTheme;
import lt.selmera.chart.themes.GreenOrangeTheme;
import lt.selmera.chart.themes.OrangeBlueTheme;
import lt.selmera.chart.themes.OrangeGreenTheme;
import lt.selmera.chart.themes.ParametricDesaturationTheme;
import lt.selmera.chart.themes.ParametricGrayscaleTheme;
import lt.selmera.chart.themes.ParametricTheme;
import lt.selmera.util.ColorUtil;

class ThemeChooser {
	
	/**
	 * Available themes.
	 */
	private static AbstractColorThemes[] themes = { 
		new ParametricGrayscaleTheme(),
		new OrangeBlueTheme(),
	    new GreenOrangeTheme(),
	    new OrangeGreenTheme(),
	    new GreenBlueTheme(),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[0],ColorUtil.pureColorNames[0]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[1],ColorUtil.pureColorNames[1]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[2],ColorUtil.pureColorNames[2]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[3],ColorUtil.pureColorNames[3]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[4],ColorUtil.pureColorNames[4]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[5],ColorUtil.pureColorNames[5]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[6],ColorUtil.pureColorNames[6]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[7],ColorUtil.pureColorNames[7]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[8],ColorUtil.pureColorNames[8]),
	    new ParametricDesaturationTheme(ColorUtil.pureColors[9],ColorUtil.pureColorNames[9]),
	};
	
	/**
	 * Theme picked by the last applyTheme call; both apply methods read it and are called only
	 * after applyTheme has checked it is non-null.
	 */
	private AbstractColorThemes currentTheme;

	/**
	 * Starts as a reference to the same static array, so all instances share it: one grayscale
	 * theme, four named ones, then ten desaturation themes built from ColorUtil.pureColors indexes
	 * 0 to 9.
	 */
	public AbstractColorThemes[] availableThemes = themes;
	
	/**
	 * Number of colors built for surface, 3D surface and contour palettes in both passes.
	 */
	private static int surfaceColorCount = 16;
	
	public ThemeChooser() {
		
	}
	
	public int getThemeCount() {
		return availableThemes.length;
	}
	
	/**
	 * Unlike applyTheme this does not clamp, so an index outside 0..getThemeCount()-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public AbstractColorThemes getTheme(int itemNumber) {
		return availableThemes[itemNumber];
	}
	
	public void applyTheme(int itemNumber, Chart<?> ch) {
		int count = getThemeCount();
		// Clamps to 0..count-1: with 15 themes, 20 selects index 14 and -3 selects index 0; an
		// empty array leaves currentTheme null and nothing is recolored.
		currentTheme = count==0? null : availableThemes[Math.max(Math.min(itemNumber, count - 1),0)];
		if (currentTheme == null) return;
		
		// Parametric themes return after their own pass, but in debugMode they fall through so
		// applyPaletteColors also runs on the same chart.
		if (currentTheme instanceof ParametricTheme) {
			applyParametricColors(ch);
			if (!ChartObjectPropertiesEditor.debugMode)
				return;
		}

		applyPaletteColors(ch);
	}
	
	/**
	 * Keeps the chart's containing objects that are series, in their original order, which decides
	 * each series' color index. In debugMode it returns after examining the first object, so the
	 * list is empty if that object is not a series.
	 */
	private List<AbstractChartSeries<?,?>> getSeries(Chart<?> ch){
        boolean debug = ChartObjectPropertiesEditor.debugMode;
		List<AbstractChartSeries<?,?>> sl = new ArrayList<AbstractChartSeries<?,?>>();
		for (Object o : ch.getContainingObjects()) {
			if (o instanceof AbstractChartSeries<?,?>) {
				sl.add((AbstractChartSeries<?, ?>)o);
			}
            if(debug) return sl;
		}
		return sl;
	}
	
	/**
	 * Switches the series to FILL_PAINT and replaces only colors already set: background takes the
	 * first color, foreground the second, and a null slot stays null.
	 */
	private void applySeriesColors(AbstractChartSeries<?,?> s, Color fgPaint, Color bgPaint){
		s.getPaintStyle().setPaintMode(PaintMode.FILL_PAINT);
		if (s.getPaintStyle().getBackground() != null)
			s.getPaintStyle().setBackground(fgPaint);
		if (s.getPaintStyle().getForeground() != null)
			s.getPaintStyle().setForeground(bgPaint);
	}
	
	/**
	 * Same rule per marker: outlin replaces a non-null background, shadow a non-null foreground;
	 * entries that are not Marker instances are skipped, and in debugMode only the first entry is
	 * examined.
	 */
	private void applyMarkerColors(List<Marker> markers, Color outlin,Color shadow){
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		for (Object o : markers) {
			if (o instanceof Marker) {
				Marker m = (Marker) o;
				m.getPaintStyle().setPaintMode(PaintMode.FILL_PAINT);
				if ( m.getPaintStyle().getBackground() !=null)
					m.getPaintStyle().setBackground(outlin);
				if ( m.getPaintStyle().getForeground() !=null)
					m.getPaintStyle().setForeground(shadow);
			}
            if(debug) break;
		}
	}
	
	/**
	 * Recolors the set slots of each slice's STYLE metadata, one slice per legend entry, with the
	 * same-index colors. Both lists need as many colors as there are legend entries. In debugMode
	 * the callers build one-color lists and this loop stops after slice 0, so get(0) is the only
	 * read.
	 */
	private void applyPieColors(PieSeries s, ArrayList<Color> fgPaint, ArrayList<Color> bgPaint){
		boolean debug = ChartObjectPropertiesEditor.debugMode;

		int length = s.createLegendEntries().length;
		for (int t = 0; t < length; t++) {
			// Without a metadata model there is no slice style, and that slice keeps its colors.
			if (s.getMetaDataModel() != null) {
				Styles style = (Styles) SeriesHelper.getMetaData(s.getMetaDataModel(), s.getDataModel(), DataColumnType.STYLE, t);
				if (style != null) {
					if (style.getPaintStyle().getBackground() != null) {
						style.getPaintStyle().setBackground(fgPaint.get(t));
					}
					if (style.getPaintStyle().getForeground() != null) {
						style.getPaintStyle().setForeground(bgPaint.get(t));
					}
				}
			}
            if(debug) break;
		}
	}
	
	/**
	 * Same slice recoloring as applyPieColors, for 3D pie series.
	 */
	private void applyPie3DColors(Pie3DSeries s, ArrayList<Color> fgPaint, ArrayList<Color> bgPaint){
        boolean debug = ChartObjectPropertiesEditor.debugMode;
		int length = s.createLegendEntries().length;
		for (int t = 0; t < length; t++) {
			if (s.getMetaDataModel() != null) {
				Styles style = (Styles) SeriesHelper.getMetaData(s.getMetaDataModel(), s.getDataModel(), DataColumnType.STYLE, t);
				if (style != null) {
					if (style.getPaintStyle().getBackground() != null) {
						style.getPaintStyle().setBackground(fgPaint.get(t));
					}
					if (style.getPaintStyle().getForeground() != null) {
						style.getPaintStyle().setForeground(bgPaint.get(t));
					}
				}
			}
            if(debug)break;
		}
	}
	
	/**
	 * Series i of n gets pt.getColor(i, n) as background and pt.getForgroundColor(i, n) as
	 * foreground, so series 1 of 4 asks for getColor(1, 4).
	 */
	private void applyParametricColors(Chart<?> ch) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		ParametricTheme pt = (ParametricTheme) currentTheme;
		ArrayList<Color> colors;
		ArrayList<Color> colorsBg;
		int length;

        List<AbstractChartSeries<?,?>> l = getSeries(ch);
		for (int index = 0; index < l.size(); index++) {
			AbstractChartSeries<?,?> s = l.get(index);
			Color pf =pt.getColor(index, l.size());
			Color bg =pt.getForgroundColor(index,l.size());
			
			applySeriesColors(s, pf, bg);
			
			if (s instanceof MarkerDecorableSeries) {
				MarkerDecorableSeries ms = (MarkerDecorableSeries) s;
				List<Marker> markers = ms.getMarkers();
				// Markers take the series' foreground color and a darker shade of it.
				applyMarkerColors(markers, bg,ColorUtil.getDarkerColor(bg));
			}
			if (s instanceof PieSeries) {
				PieSeries cs = (PieSeries) s;
				length = cs.createLegendEntries().length;
				colors = new ArrayList<Color>();
				colorsBg = new ArrayList<Color>();
				// Slice i of length gets getColor(i, length), with its darker shade as the
				// foreground.
				for (int i = 0; i < length; i++) {
					Color color = pt.getColor(i, length);
					colors.add(color);
					colorsBg.add(ColorUtil.getDarkerColor(color));
                    if(debug)break;
				}
				applyPieColors(cs, colors, colorsBg);
                if(debug) break;
			} else if (s instanceof SupplementalPieSeries) {
				// A supplemental pie takes its slice colors from its main series and recolors that
				// main series, not itself.
				PieSeries ps = ((SupplementalPieSeries)s).getMainSeries();
				length = ps.createLegendEntries().length;
				colors = new ArrayList<Color>();
				colorsBg = new ArrayList<Color>();
				for (int i = 0; i < length; i++) {
					Color color = pt.getColor(i, length);
					colors.add(color);
					colorsBg.add(ColorUtil.getDarkerColor(color));
                    if(debug)break;
				}
				applyPieColors(ps, colors, colorsBg);
                if(debug)break;
			} else if (s instanceof Pie3DSeries) {
				Pie3DSeries cs = (Pie3DSeries) s;
				length = cs.createLegendEntries().length;
				colors = new ArrayList<Color>();
				colorsBg = new ArrayList<Color>();
				for (int i = 0; i < length; i++) {
					Color color = pt.getColor(i, length);
					colors.add(color);
					colorsBg.add(ColorUtil.getDarkerColor(color));
                    if(debug) break;
				}
				applyPie3DColors(cs, colors, colorsBg);
                if(debug) break;
			} else if (s instanceof SurfaceSeries) {
				// The palette is a ramp from getColor(0, 16) to getColor(15, 16); in debugMode
				// only palette[0] is computed before the array is set.
				Color[] palette = new Color[surfaceColorCount];
				for (int i = 0; i < surfaceColorCount; i++) {
					palette[i] = pt.getColor(i, surfaceColorCount);
                    if(debug) break;
				}
				((SurfaceSeries) s).setColorPalette(palette);
			} else if (s instanceof Surface3DSeries) {
				Color[] palette = new Color[surfaceColorCount];
				for (int i = 0; i < surfaceColorCount; i++) {
					palette[i] = pt.getColor(i, surfaceColorCount);
                    if(debug) break;
				}
				((Surface3DSeries) s).setColorPalette(palette);
			} else if (s instanceof ContourSeries) {
				Color[] palette = new Color[surfaceColorCount];
				for (int i = 0; i < surfaceColorCount; i++) {
					palette[i] = pt.getColor(i, surfaceColorCount);
                    if(debug) break;
				}
				((ContourSeries) s).setColorPalette(palette);
			}
            // In debugMode the pass ends after the first series.
            if(debug) break;
		}

	}
	
	/**
	 * Takes one color per series from getPalette(n) and uses it for both background and
	 * foreground, then gives pie and surface types palettes sized to their slices or to
	 * surfaceColorCount.
	 */
	private void applyPaletteColors(Chart<?> ch) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		Color[] palette, bgPalette;
		ArrayList<Color> colors;
		ArrayList<Color> colorsBg;
		int length;

        List<AbstractChartSeries<?,?>> l = getSeries(ch);

		// A non-zero palette_size below the series count recolors nothing; palette_size 2 with 3
		// series returns here, while palette_size 0 does not stop the pass.
		if (currentTheme.palette_size < l.size() && currentTheme.palette_size > 0) return;

		palette=currentTheme.getPalette(l.size());
		for (int index = 0; index < l.size(); index++) {
			AbstractChartSeries<?,?> s = l.get(index);
			// palette[index] is read for every index below n, so getPalette(n) must return at
			// least n colors.
			Color pf = palette[index];
			Color bg = palette[index];
			
			applySeriesColors(s, pf, bg);
			
			if (s instanceof MarkerDecorableSeries) {
				MarkerDecorableSeries ms = (MarkerDecorableSeries) s;
				List<Marker> markers = ms.getMarkers();
				applyMarkerColors(markers, bg,ColorUtil.getDarkerColor(bg));
			}
			if (s instanceof PieSeries) {
				PieSeries cs = (PieSeries) s;
				length = cs.createLegendEntries().length;
				colors = new ArrayList<Color>();
				colorsBg = new ArrayList<Color>();
				bgPalette = currentTheme.getPalette(length);
				
				// A pie with more slices than the returned colors is skipped, after its series and
				// marker colors were already set above.
				if (bgPalette.length < length) continue;
				for (int i = 0; i < length; i++) {
					Color color = bgPalette[i];
					colors.add(color);
					colorsBg.add(ColorUtil.getDarkerColor(color));
                    if(debug) break;
				}
				applyPieColors(cs, colors, colorsBg);
                if(debug) break;
			} else if (s instanceof SupplementalPieSeries) {
				// As in the parametric pass, the supplemental pie's main series is the one
				// recolored.
				PieSeries ps = (( SupplementalPieSeries)s).getMainSeries();
				
				length = ps.createLegendEntries().length;
				colors = new ArrayList<Color>();
				colorsBg = new ArrayList<Color>();
				bgPalette = currentTheme.getPalette(length);
				
				if (bgPalette.length < length) continue;
				for (int i = 0; i < length; i++) {
					Color color = bgPalette[i];
					colors.add(color);
					colorsBg.add(ColorUtil.getDarkerColor(color));
                    if(debug) break;
				}
				applyPieColors(ps, colors, colorsBg);
                if(debug) break;
			} else if (s instanceof Pie3DSeries) {
				Pie3DSeries cs = (Pie3DSeries) s;
				length = cs.createLegendEntries().length;
				colors = new ArrayList<Color>();
				colorsBg = new ArrayList<Color>();
				bgPalette = currentTheme.getPalette(length);
				
				if (bgPalette.length < length) continue;
				for (int i = 0; i < length; i++) {
					Color color = bgPalette[i];
					colors.add(color);
					colorsBg.add(ColorUtil.getDarkerColor(color));
                    if(debug) break;
				}
				applyPie3DColors(cs, colors, colorsBg);
                if(debug) break;
			} else if (s instanceof SurfaceSeries) {
				// Surface types take the theme's 16-color palette directly and are skipped when it
				// holds fewer than 16 colors.
				bgPalette=currentTheme.getPalette(surfaceColorCount);
				if (bgPalette.length < surfaceColorCount) continue;
				((SurfaceSeries) s).setColorPalette(bgPalette);
                if(debug) break;
			} else if (s instanceof Surface3DSeries) {
				bgPalette=currentTheme.getPalette(surfaceColorCount);
				if (bgPalette.length < surfaceColorCount) continue;
				((Surface3DSeries) s).setColorPalette(bgPalette);
                if(debug) break;
			} else if (s instanceof ContourSeries) {
				bgPalette = currentTheme.getPalette(surfaceColorCount);
				if (bgPalette.length < surfaceColorCount) continue;
				((ContourSeries) s).setColorPalette(bgPalette);
                if(debug) break;
			}
            if(debug) break;
		}
	}

}
