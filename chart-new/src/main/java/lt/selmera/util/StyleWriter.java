/*
 * Serializes the styles of a chart component tree into a line-based text format, one line per
 * non-default style entry. The public saveStyles methods open a writer and start at the container;
 * the private writeStyles overloads then walk the view tree recursively, extending a path-like
 * prefix of "Class!index#" segments at each level, and hand every Style to toPropertyString for
 * formatting. Chart objects, pie slice metadata, markers, radar axes and surface palettes are
 * reached from multi-series charts and written with their own prefix segments.
 */
package lt.selmera.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.font.TextAttribute;
import lt.selmera.chart.chart2D.axis.Axis2DRadar;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SupplementalPieSeries;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ViewGrid;

public class StyleWriter extends StylePersistence
{
	/**
	 * Builds one line per local style entry, in the Hashtable's enumeration order, skipping
	 * default, null and color1/color2 entries. Each line is "prefix ;context;tag;attribute; = "
	 * followed by a typed value. With prefix P, context C, tag T and attribute A, a font gives "P
	 * ;C;T;A; = java.awt.Font[name;style;size;false;]".
	 */
	private String toPropertyString(Style style, String prefix)
	{
		Hashtable pL = style.getLocalStyle();
		StringBuffer sb = new StringBuffer(5000);
		
		for (Enumeration it = pL.keys(); it.hasMoreElements();)
		{
			Key key = (Key) it.nextElement();
			Object val = pL.get(key);
			
			if (style.isDefault(key))
				continue;
			
			if (val == null)
				continue;
			
			// color1 / color2 entries are not written
			if (key.getAttribute().endsWith("color1") || key.getAttribute().endsWith("color2"))
				continue;
			
			// The trailing " = " is always present; the branches below append only the value part.
			String line = String.format("%s ;%s;%s;%s; = ", prefix, style.getContext(), key.getTag(),
					key.getAttribute());
				
			if (val instanceof Color)
			{
				// Colors in the CMYK color space keep their four components as floats; all other
				// colors are written as the packed ARGB integer from getRGB.
				if (((Color) val).getColorSpace() != null && ((Color) val).getColorSpace() instanceof ColorSpaceCMYK)
				{
					float[] cmyka = ((Color) val).getComponents(null);
					if (cmyka.length >= 4)
					{
						line += "java.awt.Color[cmyk;" + cmyka[0] + ";" + cmyka[1] + ";" + cmyka[2] + ";" + cmyka[3]
								+ "]";
					}
				}
				else
					line += "java.awt.Color[" + ((Color) val).getRGB() + "]";
					
			}
			else if (val instanceof Font)
			{
				Font fn = (Font) val;
				
				boolean u = false;
				// The underline flag is true only when the font's attributes map UNDERLINE to
				// UNDERLINE_ON; a missing key or any other value gives false.
				if (fn.getAttributes().containsKey(TextAttribute.UNDERLINE))
					if (TextAttribute.UNDERLINE_ON == (Integer) fn.getAttributes().get(TextAttribute.UNDERLINE))
						u = true;
					
				line += "java.awt.Font[" + fn.getFontName() + ";" + fn.getStyle() + ";" + fn.getSize() + ";" + (u) + ";]";
				
			}
			else if (val instanceof PaintMode)
			{
				line += PaintMode.class.getName() + "[" + val.toString() + "]";
				
			}
			else
			{
				// Values of other types are dropped unless the line mentions background or
				// foreground anywhere, including in the prefix or context, in which case an
				// explicit NULL marker is written.
				if (line.contains("background") || line.contains("foreground"))
				{
					line += Object.class.getName() + "[NULL]";
				}
				else
					line = null;
			}
			
			if (line != null)
				sb.append(line).append("\n");
				
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Writes one style's whole block in a single call; the block already ends with a newline per
	 * entry, so nothing extra is appended.
	 */
	private void writeStyles(String prefix, BufferedWriter bfr, Style style) throws IOException
	{
		String pStyle = toPropertyString(style, prefix);
		bfr.write(pStyle);
		
	}
	
	/**
	 * Entry point of the recursion: the container gets the prefix "<class>!0#", its own style is
	 * written only for a JChartPanel, and its root view is then walked with that prefix.
	 */
	private void writeStyles(BufferedWriter bfr, ViewContainer container, String prefix, int index) throws IOException
	{
		if (container == null)
			return;
			
		String oPrefix = getClassName(container) + "!0#";
		if (container instanceof JChartPanel)
		{
			JChartPanel panel = (JChartPanel) container;
			
			writeStyles(oPrefix, bfr, panel.style);
		}
		
		writeStyles(oPrefix, bfr, container.getView(), prefix, 0);
		
	}
	
	/**
	 * Appends this view's "Class!index#" segment to the prefix and writes its style; children of
	 * labeled and decorated views get index 0. The first two type checks are exclusive, but the
	 * later ones are separate ifs, so a view matching several of these types writes one style
	 * block per matching type.
	 */
	private void writeStyles(String prefix, BufferedWriter bfr, View view, String bPrefix, int index)
	        throws IOException
	{
		if (view == null)
			return;
			
		if (view instanceof LabeledChart)
		{
			LabeledChart graph = (LabeledChart) view;
			String oPrefix = prefix + getClassName(view) + "!" + index + "#";
			writeStyles(oPrefix, bfr, graph.style);
			Enumeration views = graph.getViews();
			while (views.hasMoreElements())
				writeStyles(oPrefix, bfr, (View) views.nextElement(), bPrefix, 0);
				
		}
		else if (view instanceof DecoratedView)
		{
			DecoratedView dview = (DecoratedView) view;
			String oPrefix = prefix + getClassName(view) + "!" + index + "#";
			writeStyles(oPrefix, bfr, dview.style);
			Enumeration views = dview.getViews();
			while (views.hasMoreElements())
				writeStyles(oPrefix, bfr, (View) views.nextElement(), bPrefix, 0);
				
		}
		if (view instanceof LabelView)
		{
			LabelView comp = (LabelView) view;
			String oPrefix = prefix + getClassName(view) + "!" + index + "#";
			writeStyles(oPrefix, bfr, comp.style);
			
		}
		if (view instanceof ViewGrid)
		{
			ViewGrid grid = (ViewGrid) view;
			String oPrefix = prefix + getClassName(view) + "!0#";
			writeStyles(oPrefix, bfr, grid.style);
			
			// Grid children are numbered by their enumeration position, so the first child is !0#,
			// the second !1#, and so on; this keeps their prefixes distinct.
			int i = 0;
			Enumeration views = grid.getViews();
			while (views.hasMoreElements())
			{
				writeStyles(oPrefix, bfr, (View) views.nextElement(), bPrefix, i);
				i++;
			}
		}
		
		if (view instanceof AbstractLegend)
		{
			AbstractLegend legend = (AbstractLegend) view;
			String oPrefix = prefix + getClassName(view) + "!0#";
			writeStyles(oPrefix, bfr, legend.style);
		}
		
		if (view instanceof MultiSeriesChartBase)
		{
			MultiSeriesChartBase mChart = (MultiSeriesChartBase) view;
			String oPrefix = prefix + getClassName(view) + "!0#";
			writeStyles(oPrefix, bfr, mChart.style);
			// Contained objects
			
			if (mChart.getObjects() == null)
				return;
				
			// per-class counter used to number objects of the same type
			HashMap<Class, Integer> indexes = new HashMap<Class, Integer>();
			// Objects are numbered per exact runtime class in encounter order: for objects of
			// classes X, Y, X the indexes are 0, 0, 1. Objects that are not AbstractChartObject
			// are skipped and do not advance any counter.
			for (ChartObject object1 : mChart.getObjects())
			{
				if (!(object1 instanceof AbstractChartObject))
					continue;
				AbstractChartObject object = (AbstractChartObject) object1;
				
				Integer objIndex = 0;
				if (indexes.containsKey(object.getClass()))
					objIndex = indexes.get(object.getClass()) + 1;
					
				indexes.put(object.getClass(), objIndex);
				
				String prefix1 = oPrefix + getClassName(object) + "!" + objIndex + "#";
				
				writeStyles(prefix1, bfr, object.style);
				if (object instanceof RadarAxisSet)
				{
					RadarAxisSet axisSet = (RadarAxisSet) object;
					String axisPrefix = prefix1 + getClassName(view) + "!0#";
					int index1 = 0;
					// Radar axes are numbered from 0 in the order getAxes returns them.
					for (Axis2DRadar axis : axisSet.getAxes())
					{
						writeStyles(axisPrefix + getClassName(axis) + "!" + (index1++) + "#", bfr, axis.style);
					}
				}
				
				if (object instanceof PieSeries)
				{
					PieSeries series = (PieSeries) object;
					
					// One metadata style per legend row is looked up by row number; rows with no
					// STYLE metadata are skipped, and a null metadata model writes nothing for any
					// row.
					int rowC = series.createLegendEntries().length;
					for (int i = 0; i < rowC; i++)
					{
						if (series.getMetaDataModel() != null)
						{
							Styles sl = (Styles) SeriesHelper.getMetaData(series.getMetaDataModel(),
									series.getDataModel(), DataColumnType.STYLE, i);
							if (sl == null)
								continue;
							String prefix2 = prefix1 + getClassName(series.getMetaDataModel()) + "!" + i + "#";
							writeStyles(prefix2, bfr, sl.getStyle());
						}
					}
				}
				else if (object instanceof SupplementalPieSeries)
				{
					SupplementalPieSeries series = (SupplementalPieSeries) object;
					PieSeries subseries = series.getMainSeries();
					int rowC = subseries.createLegendEntries().length;
					for (int i = 0; i < rowC; i++)
					{
						if (subseries.getMetaDataModel() != null)
						{
							Styles sl = (Styles) SeriesHelper.getMetaData(subseries.getMetaDataModel(),
									subseries.getDataModel(), DataColumnType.STYLE, i);
							if (sl == null)
								continue;
							String prefix2 = prefix1 + getClassName(subseries.getMetaDataModel()) + "!" + i + "#";
							writeStyles(prefix2, bfr, sl.getStyle());
						}
					}
				}
				else if (object instanceof Pie3DSeries)
				{
					Pie3DSeries series = (Pie3DSeries) object;
					
					int rowC = series.createLegendEntries().length;
					for (int i = 0; i < rowC; i++)
					{
						if (series.getMetaDataModel() != null)
						{
							Styles sl = (Styles) SeriesHelper.getMetaData(series.getMetaDataModel(),
									series.getDataModel(), DataColumnType.STYLE, i);
							if (sl == null)
								continue;
							String prefix2 = prefix1 + getClassName(series.getMetaDataModel()) + "!" + i + "#";
							writeStyles(prefix2, bfr, sl.getStyle());
						}
					}
				}
				else if (object instanceof SurfaceSeries)
				{
					Color[] pal = ((SurfaceSeries) object).getPaletteCopy();
					// Palette line format is "prefix ;pallete;N c1 c2 ... \n" with N colors as
					// ARGB integers; two colors give "2 c1 c2 \n".
					bfr.write(prefix1 + " ;pallete;" + pal.length + " " + paletteToString(pal));
					
				}
				else if (object instanceof Surface3DSeries)
				{
					Color[] pal = ((Surface3DSeries) object).getPaletteCopy();
					bfr.write(prefix1 + " ;pallete;" + pal.length + " " + paletteToString(pal));
					
				}
				else if (object instanceof ContourSeries)
				{
					Color[] pal = ((ContourSeries) object).getPaletteCopy();
					bfr.write(prefix1 + " ;pallete;" + pal.length + " " + paletteToString(pal));
				}
				
				if (object instanceof MarkerDecorableSeries)
				{
					MarkerDecorableSeries decorableSeries = (MarkerDecorableSeries) object;
					
					for (MarkerEntry mentry : (List<MarkerEntry>) decorableSeries.getMarkers())
					{
						Marker marker1 = mentry.getMarker();
						if (marker1 instanceof AbstractMarker)
						{
							AbstractMarker marker = (AbstractMarker) marker1;
							// Markers are keyed by vertical alignment rather than by position, so
							// two markers with the same alignment produce the same prefix.
							writeStyles(prefix1 + getClassName(marker) + "!" + mentry.getVerticalAlignment() + "#",
							        bfr, marker.style);
						}
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Each color is followed by a space, so the string ends with a space before the newline; an
	 * empty palette yields just "\n".
	 */
	private String paletteToString(Color[] pal)
	{
		StringBuilder sb = new StringBuilder();
		for (Color element : pal)
			sb.append(element.getRGB()).append(" ");
		
		sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * Method to save the styles of the components contained in the given container.
	 * 
	 * @param filePath
	 *            A path to where the styles file will be saved.
	 * @param comp
	 *            The component, which styles should be written.
	 */
	public void saveStyles(String filePath, ViewContainer comp)
	{
		BufferedWriter bfr = null;
		try
		{
			// The file is created or truncated by FileWriter, which uses the platform default
			// charset.
			File file = new File(filePath);
			
			bfr = new BufferedWriter(new FileWriter(file));
			writeStyles(bfr, comp, "", 0);
			
			// An I/O failure is only printed, so callers get no signal that the file is
			// incomplete; the second close in finally has no effect after a successful close.
			bfr.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bfr != null)
			{
				try
				{
					bfr.close();
				}
				catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Same as {@link #saveStyles(String, ViewContainer)} but writes to the given output stream.
	 * 
	 * @param ms
	 *            The stream the styles are written to.
	 * @param comp
	 *            The component, which styles should be written.
	 */
	
	public void saveStyles(OutputStream ms, ViewContainer comp)
	{
		BufferedWriter bfr;
		try
		{
			// OutputStreamWriter uses the platform default charset here.
			bfr = new BufferedWriter(new OutputStreamWriter(ms));
			writeStyles(bfr, comp, "", 0);
			
			// Closing the BufferedWriter also closes the caller's stream, so it cannot be written
			// to afterwards; if writing fails before this point the writer is left open and the
			// exception is only printed.
			bfr.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
}
