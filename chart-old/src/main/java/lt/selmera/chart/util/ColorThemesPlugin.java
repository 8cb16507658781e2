/*
 * Applies a color theme to a chart. The theme is chosen from an integer code or passed in as an
 * object, and its colors are pushed into every series and decoration of the chart when the plugin
 * is activated. setTheme only works on a MultiSeriesChartBase. It counts the series, asks the
 * theme for a palette of that size, and then walks the chart objects once. Two-color themes get
 * solid colors per series type. PrinterFriendlyTheme gets hatch paints and dashed strokes. Axes,
 * radar axes, grids, marker lines and legends get the theme's fixed color sets.
 */
package lt.selmera.chart.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.util.Random;

import lt.selmera.chart.Abstract2ColorsThemes;
import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AbstractColorThemes;
import lt.selmera.chart.Axis;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.Marker;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart2D.EventSeries;
import lt.selmera.chart.chart2D.HistogramSeries;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.RadarAxisSet;
import lt.selmera.chart.chart2D.RadarSeries;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.chart2D.StockSeries;
import lt.selmera.chart.chart2D.SurfaceSeries;
import lt.selmera.chart.chart2D.VectorSeries;
import lt.selmera.chart.chart3D.RibbonSeries;
import lt.selmera.chart.chart3D.ScatterSeries3D;
import lt.selmera.chart.chart3D.SurfaceSeries3D;
import lt.selmera.chart.chart3D.VectorSeries3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.themes.BlueGreenTheme;
import lt.selmera.chart.themes.BlueOrangeTheme;
import lt.selmera.chart.themes.GreenBlueTheme;
import lt.selmera.chart.themes.GreenOrangeTheme;
import lt.selmera.chart.themes.OrangeBlueTheme;
import lt.selmera.chart.themes.OrangeGreenTheme;
import lt.selmera.chart.themes.PrinterFriendlyTheme;

/**
 * This class allows user to choose one of predefined color themes from
 * {@link #PRINTER_FRIENDLY_PAINT} to {@link #BLUE_GREEN_THEME}. Function
 * setTheme automatically sets colors or paints of all series, axis, legend, grid
 * etc. in to choosen theme don't use it with setColor(s), setPaint(s) functions.
 * 
 */

public class ColorThemesPlugin extends AbstractChartPlugin
{
	/**
	 * The theme whose palettes and fixed color sets setTheme reads; set once by a constructor.
	 */
	AbstractColorThemes colorTheme;

	/**
	 * <b>Black and White</b> <i>(printer Friendly)</i>
	 */
	public final static int PRINTER_FRIENDLY_PAINT = 0;
	/** <b>blue-orange</b> */
	public final static int BLUE_ORANGE_THEME = 1;
	/** <b>orange-blue</b> */
	public final static int ORANGE_BLUE_THEME = 2;
	/** <b>green-orange</b> */
	public final static int GREEN_ORANGE_THEME = 3;
	/** <b>orange-green</b> */
	public final static int ORANGE_GREEN_THEME = 4;
	/** <b>green-blue</b> */
	public final static int GREEN_BLUE_THEME = 5;
	/** <b>blue-green</b> */
	public final static int BLUE_GREEN_THEME = 6;

	/**
	 * Plugin settings - theme
	 * 
	 * @param theme
	 *            set theme e.g.
	 *            {@link lt.selmera.chart.util.ColorThemesPlugin#PRINTER_FRIENDLY_PAINT}
	 *            , {@link #BLUE_ORANGE_THEME}, {@link #ORANGE_BLUE_THEME},
	 *            {@link #GREEN_ORANGE_THEME}, {@link #ORANGE_GREEN_THEME},
	 *            {@link #GREEN_BLUE_THEME}, {@link #BLUE_GREEN_THEME}
	 */
	public ColorThemesPlugin(int theme)
	{
		super();
		// Maps each public constant to a new instance of its theme class, so each plugin owns its
		// own theme object.
		switch (theme)
		{
			case PRINTER_FRIENDLY_PAINT :
				colorTheme = new PrinterFriendlyTheme();
				break;
			case BLUE_ORANGE_THEME :
				colorTheme = new BlueOrangeTheme();
				break;
			case ORANGE_BLUE_THEME :
				colorTheme = new OrangeBlueTheme();
				break;
			case GREEN_ORANGE_THEME :
				colorTheme = new GreenOrangeTheme();
				break;
			case ORANGE_GREEN_THEME :
				colorTheme = new OrangeGreenTheme();
				break;
			case GREEN_BLUE_THEME :
				colorTheme = new GreenBlueTheme();
				break;
			case BLUE_GREEN_THEME :
				colorTheme = new BlueGreenTheme();
				break;
			// A code outside the constants leaves no theme selected.
			default :
				colorTheme = null;
		}
	}

	/** Plugin settings - any theme object, e.g. one of the palette themes of lt.selmera.chart.themes */
	public ColorThemesPlugin(AbstractColorThemes theme)
	{
		super();
		// Stored as given, so any AbstractColorThemes subclass can be used, not just the seven
		// with constants.
		colorTheme = theme;
	}

	/** Sets theme */
	public void activate()
	{
		// The colors are applied once, here; series added afterwards keep their own colors until
		// setTheme is called again.
		setTheme();
	}

	/** Does nothing */
	public void deactivate()
	{}

	/** Sets colors and paints acording to current theme */
	public void setTheme()
	{
		// Holds the number of series. It then counts down as colors are handed out, so it also
		// serves as the palette index.
		int seriesCounter = 0;
		// Dash pattern for printer-friendly strokes. It is refilled for each series before any
		// stroke is built from it.
		float dash[] = new float[4];

		// Other chart types are left untouched.
		if (chart() instanceof MultiSeriesChartBase)
		{
			ChartObject objects[] = ((MultiSeriesChartBase)chart()).getObjects();
			for (int i = 0; i < objects.length; i++)
			{
				if (objects[i] instanceof AbstractChartSeries)
					seriesCounter++;
			}

			// One palette entry per series. For example, with three series the palette has three
			// colors and the series are served from the end: the first colored series gets
			// colors[2], the next colors[1], the last colors[0].
			Color colors[] = colorTheme.getPalette(seriesCounter);

			// stroke or line related settings
			for (int i = 0; i < objects.length; i++)
			{
				// Series are styled by type. A series matching no listed type takes no palette
				// entry, so the counter only moves for types that use one.
				if ((objects[i] instanceof AbstractChartSeries) && (colorTheme instanceof Abstract2ColorsThemes))
				{
					if (objects[i] instanceof BarSeries)
					{
						((BarSeries)objects[i]).setFillColor(colors[--seriesCounter]);
					}
					// Pie segments are colored from a separate palette sized to the segment count,
					// e.g. five legend entries give a five-color palette. No entry of the series
					// palette is used.
					if (objects[i] instanceof PieSeries)
					{
						int segCount = ((PieSeries)objects[i]).createLegendEntries().length;
						Color segColors[] = colorTheme.getPalette(segCount);
						for (int k = 0; k < segCount; k++)
							((PieSeries)objects[i]).setSegmentColor(k, segColors[k]);
					}
					if (objects[i] instanceof HistogramSeries)
					{
						((HistogramSeries)objects[i]).setBarFillColor(colors[--seriesCounter]);
					}
					if (objects[i] instanceof VectorSeries)
					{
						((VectorSeries)objects[i]).setLineColor(colors[--seriesCounter]);
					}
					if (objects[i] instanceof VectorSeries3D)
					{
						((VectorSeries3D)objects[i]).setLineColor(colors[--seriesCounter]);
					}
					// Surface series and contour maps also get their own palette, sized by their
					// legend entry count, instead of one series color.
					if (objects[i] instanceof SurfaceSeries)
					{
						int length = ((SurfaceSeries)objects[i]).createLegendEntries().length;
						((SurfaceSeries)objects[i]).setPalette(colorTheme.getPalette(length));
					}
					if (objects[i] instanceof SurfaceSeries3D)
					{
						int length = ((SurfaceSeries3D)objects[i]).createLegendEntries().length;
						((SurfaceSeries3D)objects[i]).setFillPalette(colorTheme.getPalette(length));
					}
					if (objects[i] instanceof ContourMap)
					{
						int length = ((ContourMap)objects[i]).createLegendEntries().length;
						((ContourMap)objects[i]).setFillPalette(colorTheme.getPalette(length));
					}
					if (objects[i] instanceof EventSeries)
					{
						((EventSeries)objects[i]).setColor(colors[--seriesCounter]);
					}
					if (objects[i] instanceof ScatterSeries)
					{
						((ScatterSeries)objects[i]).setLineColor(colors[--seriesCounter]);
						// A marker, if the series has one, is filled and outlined with the same
						// color as the line. The counter is not decremented a second time.
						if (((ScatterSeries)objects[i]).style.getObject("marker") != null)
						{
							((SimpleMarkerBase)((ScatterSeries)objects[i]).style.getObject("marker"))
									.setFillColor(colors[seriesCounter]);
							((SimpleMarkerBase)((ScatterSeries)objects[i]).style.getObject("marker"))
									.setOutlineColor(colors[seriesCounter]);
						}
					}
					if (objects[i] instanceof ScatterSeries3D)
					{
						((ScatterSeries3D)objects[i]).setLineColor(colors[--seriesCounter]);
						if (((ScatterSeries3D)objects[i]).style.getObject("marker") != null)
						{
							((SimpleMarkerBase)((ScatterSeries3D)objects[i]).style.getObject("marker"))
									.setFillColor(colors[seriesCounter]);
							((SimpleMarkerBase)((ScatterSeries3D)objects[i]).style.getObject("marker"))
									.setOutlineColor(colors[seriesCounter]);
						}
					}
					// The line takes the series color. The up OHLC and down candle fill are
					// darkened twice from it, and the down OHLC and up candle fill are brightened
					// twice, so the two directions stay apart.
					if (objects[i] instanceof StockSeries)
					{
						((StockSeries)objects[i]).setLineColor(colors[--seriesCounter]);
						((StockSeries)objects[i]).style.setColor("upOHLC", colors[seriesCounter].darker().darker());
						((StockSeries)objects[i]).style.setColor("downOHLC", colors[seriesCounter].brighter().brighter());
						((StockSeries)objects[i]).style.setColor("downCandleFill", colors[seriesCounter].darker()
								.darker());
						((StockSeries)objects[i]).style.setColor("upCandleFill", colors[seriesCounter].brighter()
								.brighter());
					}
					// Line and fill share one palette entry.
					if (objects[i] instanceof RadarSeries)
					{
						((RadarSeries)objects[i]).setLineColor(colors[--seriesCounter]);
						((RadarSeries)objects[i]).setFillColor(colors[seriesCounter]);
					}
					if (objects[i] instanceof RibbonSeries)
					{
						((RibbonSeries)objects[i]).setWallColor(colors[--seriesCounter]);
						((RibbonSeries)objects[i]).setFillColor(colors[seriesCounter]);
					}
				}
				else if ((objects[i] instanceof AbstractChartSeries) && (colorTheme instanceof PrinterFriendlyTheme))
				{
					// Seeding with the object's position gives the same dash and width for that
					// position on every call. For example, object 3 always gets the same stroke.
					Random rand = new Random(i); // this makes it repeatable
					// Each dash entry j is drawn from 0 to 5*(j+1)-1. That gives 0..4, 0..9, 0..14
					// and 0..19 for the four entries.
					for (int j = 0; j < 4; j++)
						dash[j] = rand.nextInt(5 * (j + 1));

					// Bars get paint mode 5 with a hatch texture built from palette entries 0 and
					// 1. Transparency 255 is set alongside it.
					if (objects[i] instanceof BarSeries)
					{
						((BarSeries)objects[i]).setPaintMode(5);
						((BarSeries)objects[i]).style.setPaint(createHatchPaint(--seriesCounter, colors[0], colors[1]));
						((BarSeries)objects[i]).setTransparencyValue(255);
					}
					if (objects[i] instanceof RadarSeries)
					{
						((RadarSeries)objects[i]).setPaintMode(5);
						((RadarSeries)objects[i]).style
								.setPaint(createHatchPaint(--seriesCounter, colors[0], colors[1]));
						((RadarSeries)objects[i]).setLineColor(Color.BLACK);
						((RadarSeries)objects[i]).style.setStroke(new BasicStroke(rand.nextInt(3) + 2, BasicStroke.CAP_BUTT,
								BasicStroke.JOIN_MITER, 10.0f, dash, 0f));
					}
					// Connected series get a dashed stroke 2 to 4 units wide, a hatch fill and a
					// black line. A series that is also a RadarSeries goes through both blocks and
					// takes two hatch indexes.
					if (objects[i] instanceof ConnectedSeries)
					{
						((ConnectedSeries)objects[i]).style.setStroke(new BasicStroke(rand.nextInt(3) + 2,
								BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0f));
						((ConnectedSeries)objects[i]).setPaintMode(5);
						((ConnectedSeries)objects[i]).style.setPaint(createHatchPaint(--seriesCounter, colors[0],
								colors[1]));
						((ConnectedSeries)objects[i]).setLineColor(Color.BLACK);
					}
				}

				// Basic chart Entities
				else if (objects[i] instanceof Axis)
				{
					((Axis)objects[i]).style.setForeground("ticks", colorTheme.getAxesColors()[0]);
					((Axis)objects[i]).style.setForeground("label", colorTheme.getAxesColors()[1]);
					((Axis)objects[i]).style.setForeground("axis", colorTheme.getAxesColors()[2]);
					((Axis)objects[i]).style.setColor("title", colorTheme.getAxesColors()[3]);
				}
				else if (objects[i] instanceof RadarAxisSet)
				{
					((RadarAxisSet)objects[i]).style.setBackground("grid", colorTheme.getGridColors()[0]);
					((RadarAxisSet)objects[i]).style.setForeground("grid", colorTheme.getGridColors()[1]);
					((RadarAxisSet)objects[i]).style.setForeground("axis", colorTheme.getGridColors()[1]);
					((RadarAxisSet)objects[i]).style.setForeground("axis.label", Color.BLACK);
					((RadarAxisSet)objects[i]).style.setForeground("axis.title", Color.BLACK);
				}
				else if (objects[i] instanceof Grid)
				{
					((Grid)objects[i]).setFillColor(colorTheme.getGridColors()[0]);
					((Grid)objects[i]).setGridColor(colorTheme.getGridColors()[1]);
				}
				else if (objects[i] instanceof MarkerLine)
				{
					((MarkerLine)objects[i]).setColor(colorTheme.getMarkerLineColors()[0]);
					((MarkerLine)objects[i]).style.setBackground("label", colorTheme.getMarkerLineColors()[1]);
					((MarkerLine)objects[i]).style.setForeground("label", colorTheme.getMarkerLineColors()[2]);
				}
				else if (objects[i] instanceof Marker)
				{
					// markers keep their own colors
				}
				else if (objects[i] instanceof Legend)
				{
					((Legend)objects[i]).style.setBackground(colorTheme.getLegendColors()[0]);
					((Legend)objects[i]).style.setForeground(colorTheme.getLegendColors()[1]);
					((Legend)objects[i]).setBorder(1, colorTheme.getLegendColors()[2]);
				}
			}
		}
	}

	/**
	 * Picks one of thirteen hatch textures by index. For indexes above 12, the same thirteen
	 * patterns are reused with the colors swapped.
	 */
	private Paint createHatchPaint(int index, Color bgColor, Color fgColor)
	{
		TexturePaint newPaint = null;
		int i = index;
		Color bg = bgColor;
		Color fg = fgColor;
		// Example: index 15 becomes pattern 2. The background is fgColor and the foreground is
		// bgColor darkened, so the second round of series stays distinct from the first.
		if (i > 12)
		{
			i = i - 13;
			bg = fgColor;
			fg = bgColor.darker();
		}
		// Cases 0 to 12 cover every pattern. Any other value leaves newPaint null.
		switch (i)
		{
			case 0 :
				newPaint = HatchFillPalette.create75LinePaint(bg, fg);
				break;
			case 1 :
				newPaint = HatchFillPalette.create45LinePaint(bg, fg);
				break;
			case 2 :
				newPaint = HatchFillPalette.create75NCLinePaint(bg, fg);
				break;
			case 3 :
				newPaint = HatchFillPalette.create45NCLinePaint(bg, fg);
				break;
			case 4 :
				newPaint = HatchFillPalette.createBreakLinePaint(bg, fg);
				break;
			case 5 :
				newPaint = HatchFillPalette.createCirclePaint(bg, fg);
				break;
			case 6 :
				newPaint = HatchFillPalette.createCrossed90LinePaint(bg, fg);
				break;
			case 7 :
				newPaint = HatchFillPalette.createCrossed45LinePaint(bg, fg);
				break;
			case 8 :
				newPaint = HatchFillPalette.createDiamondPaint(bg, fg);
				break;
			case 9 :
				// The dot pattern takes only the foreground color.
				newPaint = HatchFillPalette.createDotPaint(fg);
				break;
			case 10 :
				newPaint = HatchFillPalette.createSunPaint(bg, fg);
				break;
			case 11 :
				newPaint = HatchFillPalette.createTrianglePaint(bg, fg);
				break;
			case 12 :
				newPaint = HatchFillPalette.createTriple75LinePaint(bg, fg);
				break;
		}
		return newPaint;
	}

}
