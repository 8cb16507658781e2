/*
 * Walks a chart panel's view tree and writes it out as an XML document by sending SAX events to a
 * serializer that writes the output stream. The constructor finds the chart, its legends and
 * whether any pie series is present. export() then opens the view and chart elements and emits
 * notes, title, axes, grids, legends and finally the chart data. Axis writing has side effects
 * that later steps read: it fills the per-axis mapper lists used to find categories, and it sets
 * the date pattern used to format every date value. For that reason axes must be written before
 * the chart data. When a pie series exists, axes, grids, categories, spacing and separators are
 * all skipped.
 */
package lt.selmera.chart.xml;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelUtils;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.Marker;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.Style;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.View;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.BoxZoomer;
import lt.selmera.chart.chart2D.BubbleSelector;
import lt.selmera.chart.chart2D.BubbleSeries;
import lt.selmera.chart.chart2D.ChartResizer;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart2D.CylinderSeries;
import lt.selmera.chart.chart2D.DoughnutSeries;
import lt.selmera.chart.chart2D.ErrorBarDataModel;
import lt.selmera.chart.chart2D.ErrorBarSeries;
import lt.selmera.chart.chart2D.EventChartDataModel;
import lt.selmera.chart.chart2D.EventSeries;
import lt.selmera.chart.chart2D.FloatingBarSeries;
import lt.selmera.chart.chart2D.HistogramSeries;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.PercentageAreaSeries;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.RadarAxisSet;
import lt.selmera.chart.chart2D.RadarChart;
import lt.selmera.chart.chart2D.RadarSeries;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.chart2D.ScrollableAxis2DX;
import lt.selmera.chart.chart2D.ScrollableAxis2DY;
import lt.selmera.chart.chart2D.SplineSeries;
import lt.selmera.chart.chart2D.StockDataModel;
import lt.selmera.chart.chart2D.StockSeries;
import lt.selmera.chart.chart2D.SurfaceSeries;
import lt.selmera.chart.chart2D.VectorSeries;
import lt.selmera.chart.chart2D.WaterfallBarSeries;
import lt.selmera.chart.chart3D.Axis3DX;
import lt.selmera.chart.chart3D.Axis3DY;
import lt.selmera.chart.chart3D.Axis3DZ;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.ChartRotator;
import lt.selmera.chart.chart3D.ChartZoomer;
import lt.selmera.chart.chart3D.ConnectedSeries3D;
import lt.selmera.chart.chart3D.CylinderSeries3D;
import lt.selmera.chart.chart3D.DoughnutSeries3D;
import lt.selmera.chart.chart3D.FloatingBarSeries3D;
import lt.selmera.chart.chart3D.PercentageAreaSeries3D;
import lt.selmera.chart.chart3D.PieSeries3D;
import lt.selmera.chart.chart3D.PseudoChart3D;
import lt.selmera.chart.chart3D.RibbonSeries;
import lt.selmera.chart.chart3D.ScatterSeries3D;
import lt.selmera.chart.chart3D.SplineRibbonSeries;
import lt.selmera.chart.chart3D.SurfaceSeries3D;
import lt.selmera.chart.chart3D.VectorSeries3D;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.LogAxisScale;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.MathAxisScale;
import lt.selmera.chart.mapper.NormalizedMathRange;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.marker.DiamondMarker;
import lt.selmera.chart.marker.Dot3DMarker;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.LinkComponentBase;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ToolTipManager;
import lt.selmera.chart.xml.objects.Axistitle;
import lt.selmera.chart.xml.objects.Labels;
import lt.selmera.chart.xml.objects.LegendObject;
import lt.selmera.chart.xml.objects.Separator;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.ParseUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Export chart to a XML file
 * 
 */
public class ChartXMLExport { //NOPMD
	/**
	 * Panel being exported; createChartAttributes reads its position, size, paint mode, style and
	 * background for the chart element.
	 */
	private JChartPanel chartPanel = null;
	/**
	 * Set only inside export(); every write method sends events through it, so none of them can
	 * run before export() has assigned it.
	 */
	private ContentHandler contentHandler;
	/**
	 * Non-null only when the panel's view is a LabeledChart; it gates notes, title and legends and
	 * supplies their positions around the chart.
	 */
	private LabeledChart labeledChart;
	/**
	 * Chart whose objects and plugins are exported; it must be non-null after construction because
	 * the constructor and every write step dereference it.
	 */
	private MultiSeriesChartBase chart;
	/**
	 * At most one of these two legends is written; writeLegends uses the plain legend when both
	 * are present.
	 */
	private Legend legend;
	private ColorScaleLegend colorScaleLegend;
	/**
	 * Date pattern set as a side effect of getNumberFormatString while axes are written. Every
	 * date value is formatted with it, and it is also written as the chartdata dateformat
	 * attribute.
	 */
	private String dateFormat = null;
	/**
	 * Filled by writeAxes in axis order and read by writeCategories. The y list holds RadarAxisSet
	 * objects themselves rather than their mappers.
	 */
	private ArrayList xAxisMappers = null;
	private ArrayList yAxisMappers = null;
	private ArrayList zAxisMappers = null;
	/**
	 * When true, export skips every axis-dependent element, because pie series are written without
	 * axes.
	 */
	private boolean hasPieSeries = false;

	/**
	 * Constructs the ChartXMLExport.
	 * 
	 * @param chartPanel a JChartPanel to export to a XML file.
	 */
	public ChartXMLExport(JChartPanel chartPanel) {
		this.chartPanel = chartPanel;
		// The view is either a LabeledChart wrapping several views or the chart itself. Any other
		// kind of view leaves chart null, and the scan below then fails.
		View chartView = chartPanel.getView();
		if (chartView instanceof LabeledChart) {
			labeledChart = (LabeledChart)chartView;
			// If several views of the same kind are present, the last one enumerated is kept.
			for (Enumeration e = labeledChart.getViews(); e.hasMoreElements();) {
				Object view = e.nextElement();
				if (view instanceof MultiSeriesChartBase) {
					chart = (MultiSeriesChartBase)view;
				} else if (view instanceof Legend) {
					legend = (Legend)view;
				} else if (view instanceof ColorScaleLegend) {
					colorScaleLegend = (ColorScaleLegend)view;
				}
				
			}
		} else if (chartView instanceof MultiSeriesChartBase) {
			chart = (MultiSeriesChartBase)chartView;
		}
		
		// A single pie series, in 2D or 3D, switches the whole export into pie mode.
		ChartObject[] objects = chart.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof AbstractChartSeries) {
				if (objects[i] instanceof PieSeries ||
					objects[i] instanceof PieSeries3D) {
					hasPieSeries = true;
				}
			}
		}
	}
	
	/**
	 * Exports the chart to the output stream.
	 * 
	 * @param stream the output stream.
	 * @throws SAXException
	 * @throws Exception
	 */
	public void export(OutputStream stream) throws SAXException, Exception {
		// Instantiate an XMLSerializer object that will handle the SAX events:
		OutputFormat of = new OutputFormat ("XML", "UTF-8", true);
		// Output is indented by one level per nesting step with CRLF line endings, so the written
		// file is the same on every platform.
		of.setIndent (1);
		of.setLineSeparator ("\r\n");
		XMLSerializer serializer = new XMLSerializer(stream, of);

		// The serializer's SAX content handler receives the events:
		contentHandler = serializer.asContentHandler();

		// Now produce the XML document, handling each SAX event:
		contentHandler.startDocument();
		// Elements are written in a fixed order: view, chart, optional note and title, optional
		// axis and grid, optional legend, then chartdata. All are closed in reverse order at the
		// end.
		contentHandler.startElement("", "view", "", null);
		contentHandler.startElement("", "chart", "", createChartAttributes());
		// Notes and the title exist only on a labeled chart, so a bare chart view has neither.
		if (labeledChart != null) {
			writeNotes();
			writeTitle();
		}
		
		// writeAxes must run before writeChartData. It fills the mapper lists that writeCategories
		// iterates, and it sets dateFormat, which formatValue needs for dates in separators and
		// data.
		if (!hasPieSeries) {
			writeAxes();
			writeGrids();
		}
		
		if (labeledChart != null) {
			writeLegends();
		}
		// If a series type is rejected inside this call, the exception leaves the document
		// unfinished, because the chart and view end tags are never sent.
		writeChartData();
		contentHandler.endElement("", "chart", "");
		contentHandler.endElement("", "view", "");
		contentHandler.endDocument();

	}

	private void writeChartData() throws Exception { //NOPMD
		// The dateformat attribute appears only if some date axis set a pattern while axes were
		// being written.
		AttributesImpl attr = new AttributesImpl();
		if (dateFormat != null) {
			attr.addAttribute("", "dateformat", "", "CDATA", dateFormat);
		}
		contentHandler.startElement("", "chartdata", "", attr);
		// Plugins come first inside chartdata, then categories, spacing and separators, then one
		// element per series.
		writePlugins();
		// These three steps depend on axis mappers or axes, so pie charts skip them, just as
		// export skips axes.
		if (!hasPieSeries) {
			writeCategories();
			writeBarSpacing();
			writeSeparators();
		}
		writeSeries();
		contentHandler.endElement("", "chartdata", "");
	}

	private void writeSeparators() throws Exception { //NOPMD
		// Each MarkerLine among the chart objects becomes an empty separator element that carries
		// all of its data in attributes.
		ChartObject[] objects = chart.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof MarkerLine) {
				MarkerLine line = (MarkerLine)objects[i];
				AttributesImpl attr = new AttributesImpl();
				// The axis is identified by its mapper's toString(), which is the same text
				// writeAxes stores as the axis name attribute. That shared text is what links the
				// separator to its axis.
				attr.addAttribute("", "axis", "", "CDATA",
					line.getAxisMapper().toString());
				attr.addAttribute("", "title", "", "CDATA", line.getLabel());
				attr.addAttribute("", "value", "", "CDATA",
					formatValue(line.getLevel()));
				attr.addAttribute("", "linecolor", "", "CDATA",
					ParseUtil.getColor(line.getColor()));
				// The orientation is read from the style's label/orientation flag and turned into
				// text by Separator.getOrientation.
				attr.addAttribute("", "orientation", "", "CDATA",
					Separator.getOrientation(
					line.style.getFlag("label", "orientation")));
				// The font comes from the style's default font, but the color comes from the label
				// foreground.
				addFontAttributes(attr, line.style.getFont(),
					line.style.getForeground("label"));
				contentHandler.startElement("", "separator", "", attr);
				contentHandler.endElement("", "separator", "");
			}
		}
	}

	/**
	 * A spacing element is written once for the whole chart, and only if at least one BarSeries is
	 * present.
	 */
	private void writeBarSpacing() throws Exception { //NOPMD
		ChartObject[] objects = chart.getObjects();
		boolean showBarSpacing = false;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof BarSeries) {
				showBarSpacing = true;
				break;
			}
		}
		if (showBarSpacing) {
			AttributesImpl attr = new AttributesImpl();
			// Both spacing values are read per chart through static BarSeries accessors, not from
			// a single series.
			attr.addAttribute("", "seriesspacing", "", "CDATA",
				String.valueOf(BarSeries.getSeriesSpacing(chart)));
			attr.addAttribute("", "barspacing", "", "CDATA",
				String.valueOf(BarSeries.getBarSpacing(chart)));
			contentHandler.startElement("", "spacing", "", attr);
			contentHandler.endElement("", "spacing", "");
		}
	}

	/**
	 * Series are exported in chart object order. Unsupported kinds throw IllegalArgumentException
	 * before any element is written for that series, but series written before it remain in the
	 * output.
	 */
	private void writeSeries() throws Exception { //NOPMD
		ChartObject[] objects = chart.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof AbstractChartSeries) {
				if (objects[i] instanceof FloatingBarSeries ||
					objects[i] instanceof FloatingBarSeries3D) {
					throw new IllegalArgumentException(
						"FloatingBarSeries and FloatingBarSeries3D are not supported by XML export.");
				}
				if (objects[i] instanceof VectorSeries ||
					objects[i] instanceof VectorSeries3D) {
					throw new IllegalArgumentException(
						"VectorSeries and VectorSeries3D are not supported by XML export.");
				}
				if (objects[i] instanceof WaterfallBarSeries) {
					throw new IllegalArgumentException(
						"WaterfallBarSeries are not supported by XML export.");
				}

				// A bar series counts as stacked if it has either a stack base or a stack top
				// series.
				if (objects[i] instanceof BarSeries &&
					(((BarSeries)objects[i]).getStackBaseSeries() != null ||
						((BarSeries)objects[i]).getStackTopSeries() != null)) {
					throw new IllegalArgumentException(
						"Stacked BarSeries are not supported by XML export.");
				}

				if (objects[i] instanceof PercentageAreaSeries ||
					objects[i] instanceof PercentageAreaSeries3D) {
					throw new IllegalArgumentException(
						"PercentageAreaSeries and PercentageAreaSeries3D are not supported by XML export.");
				}

				// On a Chart3D, any BarSeries object is rejected, including cylinder series that
				// pass this instanceof check.
				if ((chart instanceof Chart3D) &&
					(objects[i] instanceof BarSeries)) {
					throw new IllegalArgumentException(
						"3D BarSeries and Cylinder series are not supported by XML export.");
				}
				if ((objects[i] instanceof RibbonSeries) &&
					((RibbonSeries)objects[i]).getStackBaseSeries() != null) {
					throw new IllegalArgumentException(
						"Stacked RibbonSeries are not supported by XML export.");
				}
				if ((objects[i] instanceof ScatterSeries) &&
					((ScatterSeries)objects[i]).getStackBaseSeries() != null) {
					throw new IllegalArgumentException(
						"Stacked ScatterSeries and ConnectedSeries are not supported by XML export.");
				}

				// A pie series writes one labels element and then one series element per slice.
				// Both pie branches continue before the generic series path is reached.
				if (objects[i] instanceof PieSeries) {
					PieSeries pieSeries = (PieSeries)objects[i];
					// Label visibility and label type are ints that writeLabels converts to text
					// through the Labels helper.
					writeLabels(pieSeries.style, pieSeries.getLabelVisibility(),
						pieSeries.getLabelType());
					// Slices are written only when the data model is one-dimensional; otherwise
					// only the labels element appears.
					if (pieSeries.getDataModel() instanceof ChartDataModel1D) {
						writePieData(pieSeries,
							(ChartDataModel1D)pieSeries.getDataModel());
					}
					continue;
				}
				if (objects[i] instanceof PieSeries3D) {
					PieSeries3D pieSeries = (PieSeries3D)objects[i];
					writeLabels(pieSeries.style, pieSeries.getLabelVisibility(),
						pieSeries.getLabelType());
					if (pieSeries.getDataModel() instanceof ChartDataModel1D) {
						writePieData(pieSeries,
							(ChartDataModel1D)pieSeries.getDataModel());
					}
					continue;
				}
				// Generic path: one series element with its attributes, then data, line, fill and
				// marker children in that order.
				AbstractChartSeries series = (AbstractChartSeries) objects[i]; //NOPMD
				AttributesImpl seriesAttributes = new AttributesImpl();
				seriesAttributes.addAttribute("", "name", "", "CDATA",
					series.getName());
				seriesAttributes.addAttribute("", "type", "", "CDATA",
					getSeriesType(series));
				seriesAttributes.addAttribute("", "shownullvalues", "", "CDATA",
					String.valueOf(series.getShowNullValues()));
				// When no x mapper can be found, for example for a radar series, the literal name
				// xaxis is written instead.
				AxisMapper xMapper = getXMapper2(series);
				if (xMapper != null) {
					seriesAttributes.addAttribute("", "xaxis", "", "CDATA",
						xMapper.toString());
				} else {
					seriesAttributes.addAttribute("", "xaxis", "", "CDATA",
						"xaxis");
				}
				AxisMapper yMapper = getYMapper2(series);
				if (yMapper != null) {
					seriesAttributes.addAttribute("", "yaxis", "", "CDATA",
						yMapper.toString());
				} else {
					seriesAttributes.addAttribute("", "yaxis", "", "CDATA",
						"yaxis");
				}
				// getZMapperName already returns zaxis for series without a z mapper, so no null
				// check is needed here.
				seriesAttributes.addAttribute("", "zaxis", "", "CDATA",
					getZMapperName(series));

				contentHandler.startElement("", "series", "", seriesAttributes);
				// The x and y mappers are passed on because bar and ribbon data decide from the
				// mapper type whether a coordinate is written.
				writeData(series.getDataModel(), series,
					xMapper, yMapper);
				writeLine(series);
				writeFill(series);
				writeMarker(series);
				contentHandler.endElement("", "series", "");
			}
		}
	}

	/**
	 * Dot and 3D dot markers share the name dot. Every marker that is neither a dot nor a square,
	 * including unknown marker classes, is written as diamond.
	 */
	private String getMarkerType(Marker marker) {
		if (marker instanceof DotMarker || marker instanceof Dot3DMarker) {
			return "dot";
		} else if(marker instanceof SquareMarker) {
			return "square";
		}
		return "diamond";
	}

	/**
	 * Only SimpleMarkerBase markers carry a fill color; for all others null is passed on to
	 * ParseUtil.getColor.
	 */
	private Color getMarkerFillColor(Marker marker) {
		if (marker instanceof SimpleMarkerBase) {
			return ((SimpleMarkerBase)marker).getFillColor();
		}
		return null;
	}

	/**
	 * A SimpleMarkerBase with no outline color takes the series foreground, so the exported color
	 * matches the line drawn for the series.
	 */
	private Color getMarkerOutlineColor(AbstractChartSeries series, Marker marker) {
		if (marker instanceof SimpleMarkerBase) {
			Color outlineColor = ((SimpleMarkerBase)marker).getOutlineColor();
			if (outlineColor == null) {
				outlineColor = series.style.getForeground();
			}
			return outlineColor;
		}
		return null;
	}

	/**
	 * Square, diamond and dot markers report their own dot size; any other marker is exported with
	 * the fixed size 7.
	 */
	private int getMarkerDotSize(Marker marker) {
		if (marker instanceof SquareMarker) {
			return ((SquareMarker)marker).getDotSize();
		} else if (marker instanceof DiamondMarker) {
			return ((DiamondMarker)marker).getDotSize();
		} else if (marker instanceof DotMarker) {
			return ((DotMarker)marker).getDotSize();
		}
		return 7;
	}

	private void writeMarker(AbstractChartSeries series) throws SAXException {
		// The marker style object is looked up first; if it is absent, the startMarker object is
		// tried. If neither exists, no marker element is written.
		Marker marker = (Marker)series.style.getObject("marker");
		if (marker == null) {
			marker = (Marker)series.style.getObject("startMarker");
		}
		if (marker != null) {
			AttributesImpl attr = new AttributesImpl();
			attr.addAttribute("", "type", "", "CDATA", getMarkerType(marker));
			attr.addAttribute("", "fillcolor", "", "CDATA",
				ParseUtil.getColor(getMarkerFillColor(marker)));
			attr.addAttribute("", "markercolor", "", "CDATA",
				ParseUtil.getColor(getMarkerOutlineColor(series, marker)));
			attr.addAttribute("", "dotsize", "", "CDATA",
				String.valueOf(getMarkerDotSize(marker)));
			contentHandler.startElement("", "marker", "", attr);
			contentHandler.endElement("", "marker", "");
		}
	}

	/**
	 * Each slice j becomes its own series element holding a data value, an optional exploded
	 * element and a fill. A model with 0 values therefore produces no series elements.
	 */
	private void writePieData(AbstractChartSeries series, ChartDataModel1D model) //NOPMD
		throws SAXException {
		for (int j = 0; j < model.getValueCount(); j++) {
			AttributesImpl seriesAttr = new AttributesImpl();
			// The slice name comes from the model's label at j, and only when the model implements
			// annotations; otherwise the series has no name attribute.
			if (model instanceof ChartDataModelAnnotations) {
				seriesAttr.addAttribute("", "name", "", "CDATA",
					((ChartDataModelAnnotations)model).getLabelAt(j));
			}
			seriesAttr.addAttribute("", "type", "", "CDATA",
				getSeriesType(series));
			contentHandler.startElement("", "series", "", seriesAttr);
			AttributesImpl valueAttr = new AttributesImpl();

			// The value is written with String.valueOf, not formatValue, so it is never
			// date-formatted.
			valueAttr.addAttribute("", "value", "", "CDATA",
				String.valueOf(model.getValueAt(j)));
			contentHandler.startElement("", "data", "", valueAttr);
			contentHandler.endElement("", "data", "");
			AttributesImpl explodeAttr = new AttributesImpl();
			double explodeValue = 0;
			// Pie mode is entered only for PieSeries or PieSeries3D, so the else branch casts to
			// PieSeries3D.
			if (series instanceof PieSeries) {
				explodeValue = ((PieSeries)series).
					getPieChartEntity(j).getExplosionRadius();
			} else { //(series instanceof PieSeries3D)
				explodeValue = ((PieSeries3D)series).
					getPieChartEntity(j).getExplosionRadius();
			}
			// An exploded element is written only for a positive radius; a slice at radius 0 has
			// none.
			if (explodeValue > 0) {
				explodeAttr.addAttribute("", "radius", "", "CDATA",
					String.valueOf(explodeValue));
				contentHandler.startElement("", "exploded", "", explodeAttr);
				contentHandler.endElement("", "exploded", "");
			}
			AttributesImpl fillAttributes = new AttributesImpl();
			fillAttributes.addAttribute("", "transparency", "", "CDATA",
				String.valueOf(series.getTransparencyValue()));
			// Slice colors are looked up by the slice index as a string key. For example, slice 3
			// uses the fill color stored under key 3.
			addFillAttributes(fillAttributes, series.getPaintMode(),
				series.style, series.style.getColor(j + "", "fill"));
			contentHandler.startElement("", "fill", "", fillAttributes);
			contentHandler.endElement("", "fill", "");
			contentHandler.endElement("", "series", "");
		}
	}

	/**
	 * Writes one empty labels element whose attributes are the label type, the position and the
	 * label font and color.
	 */
	private void writeLabels(Style style, int visibility, int labelType) //NOPMD
		throws Exception {
		AttributesImpl fillAttributes = new AttributesImpl();
		fillAttributes.addAttribute("", "type", "", "CDATA",
			Labels.getType(visibility));
		fillAttributes.addAttribute("", "position", "", "CDATA",
			Labels.getPosition(labelType));
		addFontAttributes(fillAttributes, style.getFont("label"),
			style.getForeground("label"));

		contentHandler.startElement("", "labels", "", fillAttributes);
		contentHandler.endElement("", "labels", "");
	}

	/**
	 * Returns the x axis mapper by testing series classes in order and taking the first match.
	 * Series kinds that are not listed get null, which the caller turns into the default name
	 * xaxis.
	 */
	private AxisMapper getXMapper2(AbstractChartSeries series) throws Exception { //NOPMD
		if (series instanceof ConnectedSeries) {
			return ((ConnectedSeries)series).getXMapper();
		} else if (series instanceof ConnectedSeries3D) {
			return ((ConnectedSeries3D)series).getXMapper();
		} else if (series instanceof SplineSeries) {
			return ((SplineSeries)series).getXMapper();
		} else if (series instanceof SplineRibbonSeries) {
			return ((SplineRibbonSeries)series).getXMapper();
		} else if (series instanceof ScatterSeries) {
			return ((ScatterSeries)series).getXMapper();
		} else if (series instanceof ScatterSeries3D) {
			return ((ScatterSeries3D)series).getXMapper();
		} else if (series instanceof EventSeries) {
			return ((EventSeries)series).getXMapper();
		} else if (series instanceof BubbleSeries) {
			return ((BubbleSeries)series).getXMapper();
		} else if (series instanceof SurfaceSeries) {
			return ((SurfaceSeries)series).getXMapper();
		} else if (series instanceof SurfaceSeries3D) {
			return ((SurfaceSeries3D)series).getXMapper();
		} else if (series instanceof ContourMap) {
			return ((ContourMap)series).getXMapper();
		} else if (series instanceof RibbonSeries) {
			return ((RibbonSeries)series).getXMapper();
		} else if (series instanceof ErrorBarSeries) {
			return ((ErrorBarSeries)series).getXMapper();
		} else if (series instanceof StockSeries) {
			return ((StockSeries)series).getXMapper();
		} else if (series instanceof HistogramSeries) {
			return ((HistogramSeries)series).getXMapper();
		} else if (series instanceof WaterfallBarSeries) {
			return ((WaterfallBarSeries)series).getXMapper();
		} else if (series instanceof BarSeries) {
			return ((BarSeries)series).getXMapper();
		} else if (series instanceof BarSeries &&
			((BarSeries)series).getOrientation() == 1) {
			return ((BarSeries)series).getYMapper();
		} else if (series instanceof BarSeries &&
			((BarSeries)series).getOrientation() == 0) {
			return ((BarSeries)series).getXMapper();
		}
		return null;
	}

	/**
	 * Mirrors getXMapper2 for the y axis, and also covers radar series. Unlisted kinds return null
	 * and are written as yaxis.
	 */
	private AxisMapper getYMapper2(AbstractChartSeries series) throws Exception { //NOPMD
		if (series instanceof ConnectedSeries) {
			return ((ConnectedSeries)series).getYMapper();
		} else if (series instanceof ConnectedSeries3D) {
			return ((ConnectedSeries3D)series).getYMapper();
		} else if (series instanceof SplineSeries) {
			return ((SplineSeries)series).getYMapper();
		} else if (series instanceof SplineRibbonSeries) {
			return ((SplineRibbonSeries)series).getYMapper();
		} else if (series instanceof ScatterSeries) {
			return ((ScatterSeries)series).getYMapper();
		} else if (series instanceof ScatterSeries3D) {
			return ((ScatterSeries3D)series).getYMapper();
		} else if (series instanceof EventSeries) {
			return ((EventSeries)series).getYMapper();
		} else if (series instanceof BubbleSeries) {
			return ((BubbleSeries)series).getYMapper();
		} else if (series instanceof SurfaceSeries) {
			return ((SurfaceSeries)series).getYMapper();
		} else if (series instanceof SurfaceSeries3D) {
			return ((SurfaceSeries3D)series).getYMapper();
		} else if (series instanceof ContourMap) {
			return ((ContourMap)series).getYMapper();
		} else if (series instanceof RibbonSeries) {
			return ((RibbonSeries)series).getYMapper();
		} else if (series instanceof ErrorBarSeries) {
			return ((ErrorBarSeries)series).getYMapper();
		} else if (series instanceof StockSeries) {
			return ((StockSeries)series).getYMapper();
		} else if (series instanceof HistogramSeries) {
			return ((HistogramSeries)series).getYMapper();
		} else if (series instanceof WaterfallBarSeries) {
			return ((WaterfallBarSeries)series).getYMapper();
		} else if (series instanceof BarSeries) {
			return ((BarSeries)series).getYMapper();
		} else if (series instanceof BarSeries &&
			((BarSeries)series).getOrientation() == 1) {
			return ((BarSeries)series).getXMapper();
		} else if (series instanceof BarSeries &&
			((BarSeries)series).getOrientation() == 0) {
			return ((BarSeries)series).getYMapper();
		} else if (series instanceof RadarSeries) {
			// A radar series has no plain y mapper, so the axis mapper inside its radar mapper is
			// used. writeAxes stores the same mapper's text as the radar axis name.
			return ((RadarSeries)series).getMapper().getAxisMapper();
		}
		return null;
	}

	/**
	 * Only 3D connected and scatter series, surfaces (2D and 3D) and contour maps report a z
	 * mapper; every other series gets the literal name zaxis.
	 */
	private String getZMapperName(AbstractChartSeries series) throws Exception { //NOPMD
		if (series instanceof ConnectedSeries3D) {
			return ((ConnectedSeries3D)series).getZMapper().toString();
		} else if (series instanceof ScatterSeries3D) {
			return ((ScatterSeries3D)series).getZMapper().toString();
		} else if (series instanceof SurfaceSeries) {
			return ((SurfaceSeries)series).getZMapper().toString();
		} else if (series instanceof SurfaceSeries3D) {
			return ((SurfaceSeries3D)series).getZMapper().toString();
		} else if (series instanceof ContourMap) {
			return ((ContourMap)series).getZMapper().toString();
		} else {
			return "zaxis";
		}
	}

	/**
	 * Writes one data element per point. The data model type, tested in a fixed order, decides
	 * which attributes are present, and each branch returns so that only one layout applies.
	 */
	private void writeData(ChartDataModel model, AbstractChartSeries series, //NOPMD
		AxisMapper xMapper, AxisMapper yMapper) throws Exception {

		if (model instanceof ChartDataModel1D) {
			ChartDataModel1D model1D = (ChartDataModel1D)model;
			for (int j = 0; j < model1D.getValueCount(); j++) {
				AttributesImpl valueAttr = new AttributesImpl();
				// A MutableDouble value is written through its intValue() rather than its full
				// text; every other value is written with String.valueOf into the x attribute.
				if (model1D.getValueAt(j) instanceof ChartDataModelUtils.MutableDouble) {
					valueAttr.addAttribute("", "x", "", "CDATA",
						String.valueOf(
						((ChartDataModelUtils.MutableDouble)model1D.getValueAt(j)).intValue()));
				} else {
					valueAttr.addAttribute("", "x", "", "CDATA",
						String.valueOf(model1D.getValueAt(j)));
				}
				contentHandler.startElement("", "data", "", valueAttr);
				contentHandler.endElement("", "data", "");
			}
			// When a histogram groups its values, the group names follow the data as a groups
			// element containing one group element per group.
			if (series instanceof HistogramSeries) {
				HistogramSeries histogramSeries = (HistogramSeries)series;
				if (histogramSeries.getHistogramFactory().isGroupingOn()) {
					contentHandler.startElement("", "groups", "", null);
					Object[] groups = histogramSeries.getHistogramFactory().getGroups().toArray();
					for (int i = 0; i < groups.length; i++) {
						AttributesImpl groupAtibutes = new AttributesImpl();
						groupAtibutes.addAttribute("", "name", "", "CDATA",
							String.valueOf(groups[i]));
						contentHandler.startElement("", "group", "", groupAtibutes);
						contentHandler.endElement("", "group", "");
					}
					contentHandler.endElement("", "groups", "");
				}
			}
			return;
		}
		// Error bar models are tested before the general 2D model. A symmetric model writes a
		// single value attribute; otherwise separate poserr and negerr attributes are written.
		if (model instanceof ErrorBarDataModel) {
			ErrorBarDataModel errorModel = (ErrorBarDataModel)model;
			for (int j = 0; j < errorModel.getValueCount(); j++) {
				AttributesImpl valueAttr = new AttributesImpl();
				valueAttr.addAttribute("", "x", "", "CDATA", formatValue(errorModel.getXValueAt(j)));
				valueAttr.addAttribute("", "y", "", "CDATA", formatValue(errorModel.getYValueAt(j)));

				if (errorModel.isSymmetric()) {
					valueAttr.addAttribute("", "value", "", "CDATA",
						formatValue(errorModel.getSymmetricErrorAt(j)));
				} else {
					valueAttr.addAttribute("", "poserr", "", "CDATA",
						formatValue(errorModel.getPositiveErrorAt(j)));
					valueAttr.addAttribute("", "negerr", "", "CDATA",
						formatValue(errorModel.getNegativeErrorAt(j)));
				}
				contentHandler.startElement("", "data", "", valueAttr);
				contentHandler.endElement("", "data", "");
			}
			return;
		}
		if (model instanceof ChartDataModel2D) {
				ChartDataModel2D model2D = (ChartDataModel2D)model;
				for (int j = 0; j < model2D.getValueCount(); j++) {
					AttributesImpl valueAttr = new AttributesImpl();
					// When the bar orientation is 1, the two values are swapped: x holds the Y
					// value, and y holds the X value. The y attribute is written only for date,
					// math, scrollable math or log x mappers.
					if (series instanceof BarSeries &&
						((BarSeries)series).getOrientation() == 1) {
						valueAttr.addAttribute("", "x", "", "CDATA",
							formatValue(model2D.getYValueAt(j)));
						if (xMapper instanceof DateAxisMapper) {
							valueAttr.addAttribute("", "y", "", "CDATA",
								formatValue(model2D.getXValueAt(j)));
						} else if (xMapper instanceof MathAxisMapper ||
							xMapper instanceof ScrollableMathAxisMapper ||
							xMapper instanceof LogAxisMapper) {
							valueAttr.addAttribute("", "y", "", "CDATA",
								formatValue(model2D.getXValueAt(j)));
						}
					} else if (series instanceof BarSeries &&
						((BarSeries)series).getOrientation() == 0) {
						// When the bar orientation is 0, x is written only for date, math,
						// scrollable math or log x mappers. A label mapper or a null mapper leaves
						// the point with only y.
						if (xMapper instanceof DateAxisMapper) {
							valueAttr.addAttribute("", "x", "", "CDATA",
								formatValue(model2D.getXValueAt(j)));
						} else if (xMapper instanceof MathAxisMapper ||
							xMapper instanceof ScrollableMathAxisMapper ||
							xMapper instanceof LogAxisMapper) {
							valueAttr.addAttribute("", "x", "", "CDATA",
								formatValue(model2D.getXValueAt(j)));
						}
						valueAttr.addAttribute("", "y", "", "CDATA",
							formatValue(model2D.getYValueAt(j)));
					} else if (series instanceof RibbonSeries) {
						// Ribbon points keep x only for numeric or date mappers. Their y value
						// uses String.valueOf, so a Date y value is not formatted with dateFormat.
						if (xMapper instanceof DateAxisMapper ||
							xMapper instanceof MathAxisMapper ||
							xMapper instanceof ScrollableMathAxisMapper ||
							xMapper instanceof LogAxisMapper) {
							valueAttr.addAttribute("", "x", "", "CDATA",
								formatValue(model2D.getXValueAt(j)));
						}
						valueAttr.addAttribute("", "y", "", "CDATA",
							String.valueOf(model2D.getYValueAt(j)));
					} else {
						// All other 2D series write both coordinates through formatValue, so Date
						// values use the current dateFormat pattern.
						valueAttr.addAttribute("", "x", "", "CDATA",
							formatValue(model2D.getXValueAt(j)));
						valueAttr.addAttribute("", "y", "", "CDATA",
							formatValue(model2D.getYValueAt(j)));
					}
					contentHandler.startElement("", "data", "", valueAttr);
					contentHandler.endElement("", "data", "");
				}
				return;
		}
		// 3D points write x, y and z with String.valueOf, with no date formatting.
		if (model instanceof ChartDataModel3D) {
			ChartDataModel3D model3D = (ChartDataModel3D)model;
			for (int j = 0; j < model3D.getValueCount(); j++) {
				AttributesImpl valueAttr = new AttributesImpl();
				valueAttr.addAttribute("", "x", "", "CDATA",
					String.valueOf(model3D.getXValueAt(j)));
				valueAttr.addAttribute("", "y", "", "CDATA",
					String.valueOf(model3D.getYValueAt(j)));
				valueAttr.addAttribute("", "z", "", "CDATA",
					String.valueOf(model3D.getZValueAt(j)));
				contentHandler.startElement("", "data", "", valueAttr);
				contentHandler.endElement("", "data", "");
			}
			return;
		}
		if (model instanceof EventChartDataModel) {
			EventChartDataModel eventModel = (EventChartDataModel)model;
			for (int j = 0; j < eventModel.getValueCount(); j++) {
				AttributesImpl valueAttr = new AttributesImpl();
				valueAttr.addAttribute("", "eventstart", "", "CDATA",
					formatValue(eventModel.getEventStart(j)));
				valueAttr.addAttribute("", "eventend", "", "CDATA",
					formatValue(eventModel.getEventEnd(j)));
				// Event start and end go through formatValue, but the event value is written as
				// plain text.
				valueAttr.addAttribute("", "value", "", "CDATA",
					String.valueOf(eventModel.getEventValue(j)));
				contentHandler.startElement("", "data", "", valueAttr);
				contentHandler.endElement("", "data", "");
			}
			return;
		}
		if (model instanceof SurfaceChartDataModel) {
			SurfaceChartDataModel surfaceModel = (SurfaceChartDataModel)model;
			// Surface data is written as grid indices, not axis values. A 3 by 4 grid yields 12
			// data elements with x from 0 to 2 in the outer loop and y from 0 to 3 in the inner
			// loop, and z read at each cell.
			for (int j = 0; j < surfaceModel.getXGridWidth(); j++) {
				for (int k = 0; k < surfaceModel.getYGridWidth(); k++) {
					AttributesImpl valueAttr = new AttributesImpl();
					valueAttr.addAttribute("", "x", "", "CDATA", String.valueOf(j));
					valueAttr.addAttribute("", "y", "", "CDATA", String
						.valueOf(k));
					valueAttr.addAttribute("", "z", "", "CDATA", String
						.valueOf(surfaceModel.getZValueAt(j, k)));
					contentHandler.startElement("", "data", "", valueAttr);
					contentHandler.endElement("", "data", "");
				}
			}
			return;
		}
		if (model instanceof StockDataModel) {
			StockDataModel stockModel = (StockDataModel)model;
			for (int j = 0; j < stockModel.getValueCount(); j++) {
				AttributesImpl valueAttr = new AttributesImpl();
				// A stock point is written as four attributes: minimum, open, close and maximum.
				valueAttr.addAttribute("", "mindata", "", "CDATA", String
					.valueOf(stockModel.getMinimumValue(j)));
				valueAttr.addAttribute("", "opendata", "", "CDATA", String
					.valueOf(stockModel.getOpenValue(j)));
				valueAttr.addAttribute("", "closedata", "", "CDATA", String
					.valueOf(stockModel.getCloseValue(j)));
				valueAttr.addAttribute("", "maxdata", "", "CDATA", String
					.valueOf(stockModel.getMaximumValue(j)));
				contentHandler.startElement("", "data", "", valueAttr);
				contentHandler.endElement("", "data", "");
			}
		}
	}

	/**
	 * Dates are formatted with a new SimpleDateFormat built from the current dateFormat pattern;
	 * every other object is written through toString().
	 */
	private String formatValue(Object o) {
		if (o instanceof Date) {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			return format.format(o);
		} else {
			return o.toString();
		}
	}

	/**
	 * Connected and ribbon series without a fill color write no fill. Surfaces, contour maps and
	 * pies never write one here.
	 */
	private void writeFill(AbstractChartSeries series) throws Exception { //NOPMD
		boolean fillVisible = true;
		if (series instanceof ConnectedSeries && 
			((ConnectedSeries)series).style.getColor("fill") == null) {
			fillVisible = false;
		} else if (series instanceof RibbonSeries &&
			((RibbonSeries)series).style.getColor("fill") == null) {
			fillVisible = false;
		}
		if (series instanceof SurfaceSeries ||
			series instanceof ContourMap ||
			series instanceof PieSeries ||
			series instanceof PieSeries3D) {
			fillVisible = false;
		}
		if (fillVisible) {
			Style style = series.style;
			AttributesImpl fillAttributes = new AttributesImpl();
			// Transparency is written before the fill-style attributes so that it leads the fill
			// element's attribute list.
			fillAttributes.addAttribute("", "transparency", "", "CDATA",
				String.valueOf(series.getTransparencyValue()));
			addFillAttributes(fillAttributes, series.getPaintMode(),
				style, series.style.getColor("fill"));
			contentHandler.startElement("", "fill", "", fillAttributes);
			contentHandler.endElement("", "fill", "");
		}
	}

	/**
	 * The line element always uses the series foreground color and the type solid. Only the
	 * thickness changes, taken from a BasicStroke's width.
	 */
	private void writeLine(AbstractChartSeries series) throws Exception { //NOPMD
		Style style = series.style;
		Color lineColor = style.getForeground();
		Stroke stroke = (Stroke)style.getStroke();
		// Any stroke that is not a BasicStroke, including a null stroke, is exported with
		// thickness 0.1.
		float lineWeight = 0.1f;
		String lineType = "solid";
		if (stroke instanceof BasicStroke) {
			lineWeight = ((BasicStroke)stroke).getLineWidth();
			lineType = "solid";
		}

		AttributesImpl fillAttributes = new AttributesImpl();
		fillAttributes.addAttribute("", "color", "", "CDATA",
			ParseUtil.getColor(lineColor));
		fillAttributes.addAttribute("", "thickness", "", "CDATA",
			String.valueOf(lineWeight));
		fillAttributes.addAttribute("", "type", "", "CDATA", lineType);
		contentHandler.startElement("", "line", "", fillAttributes);
		contentHandler.endElement("", "line", "");
	}

	/**
	 * Maps a series class to its type name by testing classes in order and returning the first
	 * match. An unrecognized series falls back to line.
	 */
	private String getSeriesType(AbstractChartSeries series) { //NOPMD
		if (series instanceof ConnectedSeries ||
			series instanceof ConnectedSeries3D) {
			// Only the 2D ConnectedSeries can be stepped, when its line type is 1; a
			// ConnectedSeries3D is always line.
			if (series instanceof ConnectedSeries &&
				((ConnectedSeries)series).getLineType() == 1) {
				return "stepped";
			}
			return "line";
		} else if (series instanceof SplineSeries ||
			series instanceof SplineRibbonSeries) {
			return "spline";
		} else if (series instanceof ScatterSeries ||
			series instanceof ScatterSeries3D) {
			return "scatter";
		} else if (series instanceof EventSeries) {
			return "event";
		} else if (series instanceof BubbleSeries) {
			return "bubble";
		} else if (series instanceof SurfaceSeries ||
			series instanceof SurfaceSeries3D) {
			return "surface";
		} else if (series instanceof ContourMap) {
			return "contour";
		} else if (series instanceof DoughnutSeries ||
			series instanceof DoughnutSeries3D) {
			return "doughnut";
		} else if (series instanceof PieSeries ||
			series instanceof PieSeries3D) {
			return "pie";
		} else if (series instanceof CylinderSeries ||
			series instanceof CylinderSeries3D) {
			return "cylinder";
		} else if (series instanceof RibbonSeries) {
			return "ribbon";
		} else if (series instanceof ErrorBarSeries) {
			return "errorbar";
		} else if (series instanceof StockSeries) {
			// Stock draw modes 0, 1, 2 and 4 have their own names; mode 3 and any other value
			// become stock.
			switch (((StockSeries)series).getDrawMode()) {
			case 0:
				return "hl";
			case 1:
				return "hlc";
			case 2:
				return "ohlc";
			case 4:
				return "stockline";
			default:
				return "stock";
			}
		} else if (series instanceof HistogramSeries) {
			// Histogram type 1 is cumulative and type 2 is pareto; every other type is a plain
			// histogram.
			switch (((HistogramSeries)series).getHistogramFactory()
				.getHistogramType()) {
			case 1:
				return "cumulative";
			case 2:
				return "pareto";
			default:
				return "histogram";
			}
		} else if (series instanceof WaterfallBarSeries) {
			return "waterfall";
		} else if (series instanceof FloatingBarSeries ||
			series instanceof FloatingBarSeries3D) {
			return "floatingbar";
		} else if (series instanceof RadarSeries) {
			return "radar";
		} else if ((series instanceof BarSeries) || (series instanceof BarSeries3D)) {
			// Bars with orientation 1 are called bar; every other orientation is called column.
			if (((BarSeries)series).getOrientation() == 1) {
				return "bar";
			}
			return "column";
		}
		return "line";
	}

	/**
	 * Takes category names from the first label, date-list or radar axis found: x axes first, then
	 * y axes. Writes them as a categories element, and writes nothing when no such axis exists.
	 */
	private void writeCategories() throws Exception { //NOPMD
		Object[] categories = null;
		boolean hasRibbonSeries = false;
		ChartObject[] objects = chart.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof RibbonSeries) {
				hasRibbonSeries = true;
				break;
			}
		}
		// The x-axis pass is skipped entirely when any RibbonSeries is present, so such charts
		// take categories only from y axes. The categories check in the loop condition stops the
		// pass at the first match.
		for (int i = 0; i < xAxisMappers.size() && categories == null && !hasRibbonSeries; i++) {
			if (xAxisMappers.get(i) instanceof LabelAxisMapper) {
				LabelAxisMapper labelMapper = (LabelAxisMapper)xAxisMappers.get(i);
				categories = labelMapper.getRegisteredKeys();
			} else if (xAxisMappers.get(i) instanceof ScrollableLabelAxisMapper) {
				ScrollableLabelAxisMapper labelMapper = (ScrollableLabelAxisMapper)
					xAxisMappers.get(i);
				categories = labelMapper.getRegisteredKeys();
			} else if (xAxisMappers.get(i) instanceof DateListAxisMapper) {
				DateListAxisMapper dateMapper = (DateListAxisMapper)xAxisMappers.get(i);
				// Date-list categories are the mapper's dates formatted with the current
				// dateFormat, one name per element.
				categories = new String[dateMapper.getElementCount()];
				for (int k = 0; k < categories.length; k++) {
					categories[k] = formatValue(dateMapper.getDates()[k]);
				}
			}
		}
		for (int i = 0; i < yAxisMappers.size() && categories == null; i++) {
			if (yAxisMappers.get(i) instanceof LabelAxisMapper) {
				LabelAxisMapper labelMapper = (LabelAxisMapper)yAxisMappers.get(i);
				categories = labelMapper.getRegisteredKeys();
			} else if (yAxisMappers.get(i) instanceof ScrollableLabelAxisMapper) {
				ScrollableLabelAxisMapper labelMapper = (ScrollableLabelAxisMapper)
					yAxisMappers.get(i);
				categories = labelMapper.getRegisteredKeys();
			} else if (yAxisMappers.get(i) instanceof RadarAxisSet) {
				// writeAxes adds each RadarAxisSet itself to the y list, which is why this
				// instanceof test can match; its titles become the categories.
				categories = ((RadarAxisSet)yAxisMappers.get(i)).getTitles();
			} else if (yAxisMappers.get(i) instanceof DateListAxisMapper) {
				DateListAxisMapper dateMapper = (DateListAxisMapper)
					yAxisMappers.get(i);
				categories = new String[dateMapper.getElementCount()];
				for (int k = 0; k < categories.length; k++) {
					categories[k] = formatValue(dateMapper.getDates()[k]);
				}
			}
		}
		if (categories != null) {
			contentHandler.startElement("", "categories", "", null);
			for (int i = 0; i < categories.length; i++) {
				AttributesImpl fillAttributes = new AttributesImpl();
				// Null entries are skipped, so the number of category elements can be smaller than
				// the array length.
				if (categories[i] != null) {
					fillAttributes.addAttribute("", "name", "", "CDATA",
						categories[i].toString());
					contentHandler.startElement("", "category", "", fillAttributes);
					contentHandler.endElement("", "category", "");
				}
			}
			contentHandler.endElement("", "categories", "");
		}
	}

	/**
	 * Each known plugin class is written as a plugin element with a fixed type name; unknown
	 * plugins are skipped without error.
	 */
	private void writePlugins() throws Exception { //NOPMD
		ObjectArray plugins = chart.getPlugins();
		for (int i = 0; i < plugins.size(); i++) {
			String value = null;
			AbstractChartPlugin plugin = (AbstractChartPlugin)plugins.elementAt(i);
			if (plugin instanceof BoxZoomer) {
				value = "boxzoomer";
			} else if (plugin instanceof ChartResizer) {
				value = "resizer";
			} else if (plugin instanceof BubbleSelector) {
				value = "selector";
			} else if (plugin instanceof ChartRotator) {
				value = "rotator";
			} else if (plugin instanceof ChartZoomer) {
				value = "zoomer";
			} else if (plugin instanceof ToolTipManager) {
				value = "tooltip";
			} 
			// value stays null for any plugin not matched above, and no element is written for it.
			if (value != null) {
				AttributesImpl fillAttributes = new AttributesImpl();
				fillAttributes.addAttribute("", "type", "", "CDATA", value);
				contentHandler.startElement("", "plugin", "", fillAttributes);
				contentHandler.endElement("", "plugin", "");
			}
		}
	}

	private String getVerticalAlignName(boolean isTop) {
		if (isTop) {
			return "top";
		}
		return "bottom";
	}

	private String getHorizontalAlignName(boolean isRight) {
		if (isRight) {
			return "right";
		}
		return "left";
	}

	/**
	 * Scrollable and plain variants share a type name. The date-list test comes before the date
	 * test, and any mapper that is not recognized is exported as math.
	 */
	private String getMapperType(AxisMapper mapper) {
		if (mapper instanceof MathAxisMapper ||
			mapper instanceof ScrollableMathAxisMapper) {
			return "math";
		} else if (mapper instanceof LogAxisMapper) {
			return "log";
		} else if (mapper instanceof LabelAxisMapper ||
			mapper instanceof ScrollableLabelAxisMapper) {
			return "label";
		} else if (mapper instanceof DateListAxisMapper) {
			return "datelist";
		} else if (mapper instanceof DateAxisMapper) {
			return "date";
		}
		return "math";
	}

	/**
	 * Rebuilds the three mapper lists on every call, then writes one element per axis object
	 * inside a single axis element. The same pass also fills those lists and, through
	 * getNumberFormatString, sets dateFormat.
	 */
	private void writeAxes() throws Exception {//NOPMD
		xAxisMappers = new ArrayList();
		yAxisMappers = new ArrayList();
		zAxisMappers = new ArrayList();

		contentHandler.startElement("", "axis", "", null);

		ChartObject[] axes = chart.getObjects();
		for (int i = 0; i < axes.length; i++) {
			AttributesImpl axisAttributes = new AttributesImpl();

			// ScrollableAxis2DX is passed where an Axis2DX is expected, so it is a subtype. It
			// must be tested first, or the Axis2DX branch would take it and drop its viewrange.
			if (axes[i] instanceof ScrollableAxis2DX) {
				ScrollableAxis2DX axis = (ScrollableAxis2DX)axes[i];
				addAxis2DXAttributes(axisAttributes, axis);
				addAxisRange(axisAttributes, axis);
				contentHandler.startElement("", "xaxis", "", axisAttributes);
				writeAxisLabel(axis.style, axis.getLabelsRotation());
				writeAxisTitle(axis.getTitle(), axis.style, axis.getHorizontalTitleAlignment(),
					axis.getVerticalTitleAlignment());
				contentHandler.endElement("", "xaxis", "");
				// Mappers are added in object order, so writeCategories finds categories on the
				// first matching axis in that same order.
				xAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof Axis2DX) {
				Axis2DX axis = (Axis2DX)axes[i];
				addAxis2DXAttributes(axisAttributes, axis);
				contentHandler.startElement("", "xaxis", "", axisAttributes);
				writeAxisLabel(axis.style, axis.getLabelsRotation());
				writeAxisTitle(axis.getTitle(), axis.style, axis.getHorizontalTitleAlignment(),
					axis.getVerticalTitleAlignment());
				contentHandler.endElement("", "xaxis", "");
				xAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof ScrollableAxis2DY) {
				ScrollableAxis2DY axis = (ScrollableAxis2DY)axes[i];
				addAxis2DYAttributes(axisAttributes, axis);
				addAxisRange(axisAttributes, axis);
				contentHandler.startElement("", "yaxis", "", axisAttributes);
				// Y axes are written with rotation 0 and title alignments 0 0, so rotateangle,
				// halign and valign are always omitted for them.
				writeAxisLabel(axis.style, 0);
				writeAxisTitle(axis.getTitle(), axis.style, 0, 0);
				contentHandler.endElement("", "yaxis", "");
				yAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof Axis2DY) {
				Axis2DY axis = (Axis2DY)axes[i];
				addAxis2DYAttributes(axisAttributes, axis);
				contentHandler.startElement("", "yaxis", "", axisAttributes);
				writeAxisLabel(axis.style, 0);
				writeAxisTitle(axis.getTitle(), axis.style, 0, 0);
				contentHandler.endElement("", "yaxis", "");
				yAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof Axis3DX) {
				Axis3DX axis = (Axis3DX)axes[i];
				// 3D axes get the shared style attributes plus a viewrange, but no arrow, position
				// or stacked attributes.
				addAxisStyleAttributes(axisAttributes, axis, axis.style);
				addAxisRange(axisAttributes, axis);
				contentHandler.startElement("", "xaxis", "", axisAttributes);
				writeAxisLabel(axis.style, 0);
				writeAxisTitle(axis.getTitle(), axis.style, 0, 0);
				contentHandler.endElement("", "xaxis", "");
				xAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof Axis3DY) {
				Axis3DY axis = (Axis3DY)axes[i];
				addAxisStyleAttributes(axisAttributes, axis, axis.style);
				addAxisRange(axisAttributes, axis);
				contentHandler.startElement("", "yaxis", "", axisAttributes);
				writeAxisLabel(axis.style, 0);
				writeAxisTitle(axis.getTitle(), axis.style, 0, 0);
				contentHandler.endElement("", "yaxis", "");
				yAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof Axis3DZ) {
				Axis3DZ axis = (Axis3DZ)axes[i];
				addAxisStyleAttributes(axisAttributes, axis, axis.style);
				addAxisRange(axisAttributes, axis);
				contentHandler.startElement("", "zaxis", "", axisAttributes);
				writeAxisLabel(axis.style, 0);
				writeAxisTitle(axis.getTitle(), axis.style, 0, 0);
				contentHandler.endElement("", "zaxis", "");
				zAxisMappers.add(axis.getMapper());
			} else if (axes[i] instanceof RadarAxisSet) {
				RadarAxisSet axis = (RadarAxisSet)axes[i];
				// A radar axis builds its type, name, number format, range and log base directly
				// from its inner mapper, because it is not handled by addAxisStyleAttributes.
				AxisMapper mapper = axis.getMapper().getAxisMapper();
				axisAttributes.addAttribute("", "type", "", "CDATA",
					getMapperType(mapper));
				axisAttributes.addAttribute("", "name", "", "CDATA",
					mapper.toString());
				String format = getNumberFormatString(mapper);
				if (format != null) {
					axisAttributes.addAttribute("", "numberformat", "",
						"CDATA", format);
				}
				String range = getRangeString(mapper);
				if (range != null) {
					axisAttributes.addAttribute("", "range", "",
						"CDATA", range);
				}
				if (mapper instanceof LogAxisMapper) {
					axisAttributes.addAttribute("", "base", "",
						"CDATA",
						String.valueOf(
						((LogAxisMapper)mapper).getTotalRange().getBase()));
				}
				contentHandler.startElement("", "yaxis", "", axisAttributes);
				writeAxisLabel(axis.style, 0);
				// Radar axes carry no title text, so an empty title is written together with the
				// style's title font.
				writeAxisTitle("", axis.style, 0, 0);
				contentHandler.endElement("", "yaxis", "");
				// The axis set itself is stored, not its mapper, so that writeCategories can read
				// its titles later.
				yAxisMappers.add(axis);
			}
		}
		contentHandler.endElement("", "axis", "");
	}

	/**
	 * Writes the label font and color, and adds rotateangle only for a nonzero angle. The angle is
	 * given in radians and written in degrees, so Math.PI / 2 becomes 90.0.
	 */
	private void writeAxisLabel(Style style, double rotateAngle)
		throws Exception {
		AttributesImpl labelAttributes = new AttributesImpl();
		Color labelColor = style.getForeground("label");
		addFontAttributes(labelAttributes, style.getFont("label"), labelColor);
		if (rotateAngle != 0d) {
			labelAttributes.addAttribute("", "rotateangle", "", "CDATA",
				String.valueOf(Math.toDegrees(rotateAngle)));
		}

		contentHandler.startElement("", "axislabel", "", labelAttributes);
		contentHandler.endElement("", "axislabel", "");
	}

	/**
	 * Writes the title text, the title font and color, the optional alignments and the title
	 * position from the style's title/position flag.
	 */
	private void writeAxisTitle(String title, Style style, int titleHAlignment, int titleVAlignment) throws Exception { //NOPMD
		AttributesImpl titleAttributes = new AttributesImpl();
		titleAttributes.addAttribute("", "title", "", "CDATA", title);
		Color fontColor = style.getForeground("title");
		addFontAttributes(titleAttributes, style.getFont("title"), fontColor);
		// An alignment of 0 means the attribute is left out; nonzero values are named by the
		// Axistitle helpers.
		if (titleHAlignment != 0) {
			titleAttributes.addAttribute("", "halign", "", "CDATA", Axistitle.getHAlign(titleHAlignment));
		}
		if (titleVAlignment != 0) {
			titleAttributes.addAttribute("", "valign", "", "CDATA", Axistitle.getVAlign(titleVAlignment));
		}
		titleAttributes.addAttribute("", "position", "", "CDATA",
			Axistitle.getPosition(style.getFlag("title", "position")));
		contentHandler.startElement("", "axistitle", "", titleAttributes);
		contentHandler.endElement("", "axistitle", "");
	}

	/**
	 * Adds the visible range. For log axes it also adds the log base from the total range.
	 */
	private void addAxisRange(AttributesImpl axisAttributes, Axis axis) { //NOPMD
		axisAttributes.addAttribute("", "viewrange", "", "CDATA",
			getViewRangeString(axis.getMapper()));
		if (axis.getMapper() instanceof LogAxisMapper) {
			axisAttributes.addAttribute("", "base", "",
				"CDATA",
				String.valueOf(
				((LogAxisMapper)axis.getMapper()).getTotalRange().getBase()));
		}
	}

	/**
	 * Returns the full range as minimum:maximum text. Date bounds are formatted with dateFormat,
	 * and null is returned for label and other mapper types, so the range attribute is left out.
	 */
	private String getRangeString(AxisMapper mapper) { //NOPMD
		if (mapper instanceof MathAxisMapper) {
			return String
				.valueOf(((MathAxisMapper)mapper).getRange().getMinimum())
				+ ":" +
				String.valueOf(((MathAxisMapper)mapper).getRange().getMaximum());
		} else if (mapper instanceof ScrollableMathAxisMapper) {
			return String.valueOf(((ScrollableMathAxisMapper)mapper).getRange()
				.getMinimum())
				+ ":" +
				String.valueOf(((ScrollableMathAxisMapper)mapper).getRange()
					.getMaximum());
		} else if (mapper instanceof LogAxisMapper) {
			return String.valueOf(((LogAxisMapper)mapper).getTotalRange()
				.getMinimum())
				+ ":" +
				String
				.valueOf(((LogAxisMapper)mapper).getTotalRange().getMaximum());
		} else if (mapper instanceof DateAxisMapper) {
			// This uses dateFormat as it stands when the call is made. getNumberFormatString sets
			// it just before, within addAxisStyleAttributes.
			DateFormat format = new SimpleDateFormat(dateFormat);
			return format.format(((DateAxisMapper)mapper).getRange().getMinimum())
				+ ":" +
				format.format(((DateAxisMapper)mapper).getRange().getMaximum());
		}
		return null;
	}

	/**
	 * Returns the visible range as minimum:maximum text. Date views are mapped back from axis
	 * positions to dates and then formatted.
	 */
	private String getViewRangeString(AxisMapper mapper) { //NOPMD
		if (mapper instanceof ScrollableMathAxisMapper) {
			return String.valueOf(((ScrollableMathAxisMapper)mapper).getViewRange()
				.getMinimum())
				+ ":" +
				String.valueOf(((ScrollableMathAxisMapper)mapper).getViewRange()
					.getMaximum());
		} else if (mapper instanceof LogAxisMapper) {
			return String.valueOf(((LogAxisMapper)mapper).getViewRange().getMinimum())
				+ ":" +
				String.valueOf(
				((LogAxisMapper)mapper).getViewRange().getMaximum());
		} else if (mapper instanceof DateListAxisMapper) {
			DateListAxisMapper dataMapper = (DateListAxisMapper)mapper;
			// The date-list test comes before the date test. Both map the view bounds back with
			// mapBack before formatting.
			return formatValue(dataMapper.mapBack(dataMapper.getViewRange().getMinimum()))+
				":" +
				formatValue(dataMapper.mapBack(dataMapper.getViewRange().getMaximum()));
		} else if (mapper instanceof DateAxisMapper) {
			DateAxisMapper dataMapper = (DateAxisMapper)mapper;
			return formatValue(dataMapper.mapBack(dataMapper.getViewRange().getMinimum()))+
				":" +
				formatValue(dataMapper.mapBack(dataMapper.getViewRange().getMaximum()));
		} else if (mapper instanceof ScrollableLabelAxisMapper) {
			return String.valueOf(((ScrollableLabelAxisMapper)mapper).getViewRange()
				.getMinimum())
				+ ":" + String.valueOf(((ScrollableLabelAxisMapper)mapper)
					.getViewRange().getMaximum());
		}

		// Mappers not listed above, such as plain math or label mappers, report the fixed view
		// range 0:1.
		return "0:1";
	}

	/**
	 * Returns a DecimalFormat pattern, a log notation name or a date pattern. As a side effect, a
	 * date pattern is stored in dateFormat, so the last date axis written decides how all dates in
	 * the document are formatted.
	 */
	private String getNumberFormatString(AxisMapper mapper) { //NOPMD
		NumberFormat format = null;
		DateFormat dFormat = null;
		if (mapper instanceof ScrollableMathAxisMapper) {
			format = ((MathAxisScale)((ScrollableMathAxisMapper)mapper).getScale())
				.getNumberFormat();

		} else if (mapper instanceof MathAxisMapper) {
			format = ((MathAxisScale)((MathAxisMapper)mapper).getScale())
				.getNumberFormat();
		} else if (mapper instanceof LogAxisMapper) {
			// Log axes export only decimal or exponential, not a pattern.
			if (((LogAxisScale)((LogAxisMapper)mapper).getScale()).getNumberFormat() ==
				LogAxisScale.NUMBER_FORMAT_DECIMAL) {
				return "decimal";
			}
			return "exponential";
		} else if (mapper instanceof DateListAxisMapper) {
			dFormat = ((DateListAxisMapper)mapper).getDateFormat();
		} else if (mapper instanceof DateAxisMapper) {
			dFormat = ((DateAxisMapper)mapper).getDateFormat();
		}
		if (format != null && format instanceof DecimalFormat) {
			return ((DecimalFormat)format).toPattern();
		} else if (dFormat != null && dFormat instanceof SimpleDateFormat) {
			// The date pattern gets .ss appended before it is stored and returned. For example,
			// yyyy-MM-dd becomes yyyy-MM-dd.ss, and that extended pattern then formats every date.
			dateFormat = ((SimpleDateFormat)dFormat).toPattern() + ".ss";
			return dateFormat;
		}
		return null;
	}

	/**
	 * Adds the shared style attributes, then the arrow flag and a top or bottom position. A
	 * stacked attribute names the mapper of the axis it is stacked on.
	 */
	private void addAxis2DXAttributes(AttributesImpl axisAttributes, //NOPMD
		Axis2DX axis) {
		addAxisStyleAttributes(axisAttributes, axis, axis.style);
		axisAttributes.addAttribute("", "arrow", "", "CDATA",
			String.valueOf(axis.isShowArrow()));
		axisAttributes.addAttribute("", "position", "", "CDATA",
			getVerticalAlignName(axis.isAlignTop()));
		// The stacked value uses the other axis's mapper text, which matches that axis's name
		// attribute.
		if (axis.getStackAxis2DX() != null) {
			axisAttributes.addAttribute("", "stacked", "", "CDATA",
				axis.getStackAxis2DX().getMapper().toString());
		}

	}

	/**
	 * Adds the attributes common to every axis element: colors, number format, range, precision,
	 * fixed grid depth and visibility, type and the name.
	 */
	private void addAxisStyleAttributes(AttributesImpl axisAttributes, Axis axis, Style style) { //NOPMD
		Color color = style.getForeground("axis");
		axisAttributes.addAttribute("", "color", "", "CDATA",
			ParseUtil.getColor(color));
		color = style.getForeground("ticks");
		axisAttributes.addAttribute("", "tickcolor", "", "CDATA",
			ParseUtil.getColor(color));
		String format = getNumberFormatString(axis.getMapper());
		if (format != null) {
			axisAttributes.addAttribute("", "numberformat", "", "CDATA", format);
		}
		String range = getRangeString(axis.getMapper());
		if (range != null) {
			axisAttributes.addAttribute("", "range", "", "CDATA", range);
		}
		// Precision comes from the log total range or from the math range cast to
		// NormalizedMathRange; other mappers get no precision attribute.
		if (axis.getMapper() instanceof LogAxisMapper) {
			axisAttributes.addAttribute("", "precision", "", "CDATA",
				String.valueOf(
				((LogAxisMapper)axis.getMapper()).getTotalRange().getPrecisionPlaces()));
		} else if (axis.getMapper() instanceof ScrollableMathAxisMapper) {
			axisAttributes.addAttribute("", "precision", "", "CDATA",
				String.valueOf(
				((NormalizedMathRange)((ScrollableMathAxisMapper)axis.getMapper()).getRange())
				.getPrecisionPlaces()));
		} else if (axis.getMapper() instanceof MathAxisMapper) {
			axisAttributes.addAttribute("", "precision", "", "CDATA",
				String.valueOf(
				((NormalizedMathRange)((MathAxisMapper)axis.getMapper()).getRange())
				.getPrecisionPlaces()));
		}
		// griddepth is always 2 and visible is always true, whatever the axis state.
		axisAttributes.addAttribute("", "griddepth", "", "CDATA",
			"2");
		axisAttributes.addAttribute("", "visible", "", "CDATA",
			"true");
		axisAttributes.addAttribute("", "type", "", "CDATA",
			getMapperType(axis.getMapper()));
		// The mapper's toString() is the axis name that series, grids, separators and stacked
		// attributes refer to.
		axisAttributes.addAttribute("", "name", "", "CDATA",
			axis.getMapper().toString());

	}

	/**
	 * Same as the X variant, but the position is right or left from isAlignRight.
	 */
	private void addAxis2DYAttributes(AttributesImpl axisAttributes, //NOPMD
		Axis2DY axis) {
		addAxisStyleAttributes(axisAttributes, axis, axis.style);
		axisAttributes.addAttribute("", "arrow", "", "CDATA",
			String.valueOf(axis.isShowArrow()));
		axisAttributes.addAttribute("", "position", "", "CDATA",
			getHorizontalAlignName(axis.isAlignRight()));
		if (axis.getStackAxis2DY() != null) {
			axisAttributes.addAttribute("", "stacked", "", "CDATA",
				axis.getStackAxis2DY().getMapper().toString());
		}
	}

	/**
	 * Writes at most one legend element. The plain legend wins over the color scale legend, and
	 * the return keeps the second one from also being written.
	 */
	private void writeLegends() throws Exception { //NOPMD
		if (legend != null) {
			AttributesImpl legendAttributes = new AttributesImpl();
			Font legendFont = legend.style.getFont("legend");
			// fgcolor is written only when a border color is set.
			if (legend.getBorderColor() != null) {
				legendAttributes.addAttribute("", "fgcolor", "", "CDATA",
					ParseUtil.getColor(legend.getBorderColor()));
			}
			addFontAttributes(legendAttributes, legendFont,
				legend.style.getForeground("label"));
			legendAttributes
				.addAttribute("", "maxcolumns", "", "CDATA",
				String.valueOf(legend.getMaxColumns()));
			legendAttributes.addAttribute("", "layout", "", "CDATA",
				LegendObject.getLayout(legend.getLayout()));
			legendAttributes.addAttribute("", "labelvalign", "", "CDATA",
				LegendObject.getLabelAlign(legend.getLabelVAlignment()));
			legendAttributes.addAttribute("", "labelhalign", "", "CDATA",
				LegendObject.getLabelAlign(legend.getLabelHAlignment()));

			// The position is found by checking the top, bottom, right and left slots in that
			// order. A legend found in none of them is written as center with alignment 1.
			String position = "center";
			int align = 1;
			if (labeledChart.getTopView() instanceof Legend) {
				position = "top";
				align = labeledChart.getTopAlignment();
			} else if (labeledChart.getBottomView() instanceof Legend) {
				position = "bottom";
				align = labeledChart.getBottomAlignment();
			} else if (labeledChart.getRightView() instanceof Legend) {
				position = "right";
				align = labeledChart.getRightAlignment();
			} else if (labeledChart.getLeftView() instanceof Legend) {
				position = "left";
				align = labeledChart.getLeftAlignment();
			}

			legendAttributes.addAttribute("", "align", "", "CDATA",
				LegendObject.getAlign(align));

			legendAttributes.addAttribute("", "position", "", "CDATA",
				position);
			legendAttributes.addAttribute("", "orientation", "", "CDATA",
				LegendObject.getOrientation(legend.getOrientation()));

			addFillAttributes(legendAttributes,
				legend.getPaintMode(), legend.style,
				legend.style.getBackground());
			contentHandler.startElement("", "legend", "", legendAttributes);
			contentHandler.endElement("", "legend", "");
			return;
		}
		// The color scale legend takes the same path as the plain legend but has no maxcolumns
		// attribute.
		if (colorScaleLegend != null) {
			AttributesImpl legendAttributes = new AttributesImpl();
			Font legendFont = colorScaleLegend.style.getFont("legend");
			Color labelColor = colorScaleLegend.style.getForeground("label");

			if (colorScaleLegend.getBorderColor() != null) {
				legendAttributes.addAttribute("", "fgcolor", "", "CDATA",
					ParseUtil.getColor(colorScaleLegend.getBorderColor()));
			}
			addFontAttributes(legendAttributes, legendFont, labelColor);
			legendAttributes
				.addAttribute("", "layout", "", "CDATA",
				LegendObject.getLayout(colorScaleLegend.getLayout()));
			legendAttributes
				.addAttribute("", "labelvalign", "", "CDATA",
				LegendObject.getLabelAlign(
				colorScaleLegend.getLabelVAlignment()));
			legendAttributes
				.addAttribute("", "labelhalign", "", "CDATA",
				LegendObject.getLabelAlign(
				colorScaleLegend.getLabelHAlignment()));

			String position = "center";
			int align = 1;
			if (labeledChart.getTopView() instanceof ColorScaleLegend) {
				position = "top";
				align = labeledChart.getTopAlignment();
			} else if (labeledChart.getBottomView() instanceof ColorScaleLegend) {
				position = "bottom";
				align = labeledChart.getBottomAlignment();
			} else if (labeledChart.getRightView() instanceof ColorScaleLegend) {
				position = "right";
				align = labeledChart.getRightAlignment();
			} else if (labeledChart.getLeftView() instanceof ColorScaleLegend) {
				position = "left";
				align = labeledChart.getLeftAlignment();
			}
			legendAttributes.addAttribute("", "align", "", "CDATA",
				LegendObject.getAlign(align));
			legendAttributes.addAttribute("", "position", "", "CDATA",
				position);
			legendAttributes.addAttribute("", "orientation", "", "CDATA",
				LegendObject.getOrientation(
					colorScaleLegend.getOrientation()));

			addFillAttributes(legendAttributes,
				colorScaleLegend.getPaintMode(), colorScaleLegend.style,
				colorScaleLegend.style.getBackground());
			contentHandler.startElement("", "legend", "", legendAttributes);
			contentHandler.endElement("", "legend", "");
		}
	}

	/**
	 * Each Grid object becomes a grid element naming its axes and its background fill.
	 */
	private void writeGrids() throws Exception { //NOPMD
		ChartObject[] objects = chart.getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Grid) {
				Grid grid = (Grid)objects[i];
				AttributesImpl gridAttributes = new AttributesImpl();
				// A grid without a mapper gets an empty axis name rather than a missing attribute.
				if (grid.getXMapper() != null) {
					gridAttributes.addAttribute("", "xaxis", "", "CDATA",
						grid.getXMapper().toString());
				} else {
					gridAttributes.addAttribute("", "xaxis", "", "CDATA", "");
				}
				if (grid.getYMapper() != null) {
					gridAttributes.addAttribute("", "yaxis", "", "CDATA",
						grid.getYMapper().toString());
				} else {
					gridAttributes.addAttribute("", "yaxis", "", "CDATA", "");
				}
				// The grid background color is used as the fill color.
				addFillAttributes(gridAttributes, grid.getPaintMode(), grid.style,
					grid.style.getBackground());
				contentHandler.startElement("", "grid", "", gridAttributes);
				contentHandler.endElement("", "grid", "");
			}
		}
	}

	/**
	 * Writes a note element whenever a top or bottom view exists, even if neither is a LabelView,
	 * so the note can be empty. The footer is written before the header.
	 */
	private void writeNotes() throws Exception { //NOPMD
		if (labeledChart.getBottomView() != null ||
			labeledChart.getTopView() != null) {
			contentHandler.startElement("", "note", "", null);

			// The instanceof test alone already excludes null; a legend placed in that slot writes
			// no note entry.
			if (labeledChart.getBottomView() != null &&
				(labeledChart.getBottomView() instanceof LabelView)) {
				contentHandler.startElement("", "footernote", "", getLabelAttributes((LabelView)labeledChart.getBottomView()));
				contentHandler.endElement("", "footernote", "");
			}

			if (labeledChart.getTopView() != null &&
				(labeledChart.getTopView() instanceof LabelView)) {
				contentHandler.startElement("", "headernote", "", getLabelAttributes((LabelView)labeledChart.getTopView()));
				contentHandler.endElement("", "headernote", "");
			}

			contentHandler.endElement("", "note", "");
		}
	}

	/**
	 * The title element gets the same text, font and color attributes as notes.
	 */
	private void writeTitle() throws Exception { //NOPMD
		if (labeledChart.getTitleView() != null) {
			contentHandler.startElement("", "title", "", getLabelAttributes(labeledChart.getTitleView()));
			contentHandler.endElement("", "title", "");
		}
	}

	/**
	 * Shared by the title and notes: the text plus the default style font and foreground.
	 */
	private AttributesImpl getLabelAttributes(LabelView label) throws Exception { //NOPMD
		AttributesImpl labelAttributes = new AttributesImpl();
		labelAttributes.addAttribute("", "title", "", "CDATA", label.getText());
		addFontAttributes(labelAttributes, label.style.getFont(),
			label.style.getForeground());
		return labelAttributes;
	}

	/**
	 * Writes font family, point size, style name and color. The color parameter is the text color
	 * even though its name says line color.
	 */
	private void addFontAttributes(AttributesImpl fillAttributes, Font font, //NOPMD
		Color lineColor) throws Exception {
		fillAttributes.addAttribute("", "font", "", "CDATA", font.getFamily());
		fillAttributes.addAttribute("", "size", "", "CDATA",
			String.valueOf(font.getSize()));
		fillAttributes.addAttribute("", "style", "", "CDATA",
			ParseUtil.getStyle(font.getStyle()));
		fillAttributes.addAttribute("", "color", "", "CDATA",
			ParseUtil.getColor(lineColor));
	}

	/**
	 * Builds the chart element's attributes: a chart type name, panel bounds, optional background
	 * image and background fill.
	 */
	private AttributesImpl createChartAttributes() throws Exception { //NOPMD
		AttributesImpl chartAttributes = new AttributesImpl();
		// Charts that are not radar, Chart3D or PseudoChart3D keep the default chart2d; the type
		// tests are applied in order.
		String chartTypeName = "chart2d";
		if (chart instanceof RadarChart) {
			chartTypeName = "radar";
		} else if (chart instanceof Chart3D) {
			chartTypeName = "chart3d";
		} else if (chart instanceof PseudoChart3D) {
			chartTypeName = "pseudo3d";
		} else if (chart instanceof RadarChart) {
			chartTypeName = "radar";
		}
		chartAttributes.addAttribute("", "type", "", "CDATA", chartTypeName);
		// The top and left values are the panel's y and x positions, not the chart's.
		chartAttributes.addAttribute("", "top", "", "CDATA",
			String.valueOf(chartPanel.getY()));
		chartAttributes.addAttribute("", "left", "", "CDATA",
			String.valueOf(chartPanel.getX()));
		chartAttributes.addAttribute("", "width", "", "CDATA",
			String.valueOf(chartPanel.getWidth()));
		chartAttributes.addAttribute("", "height", "", "CDATA",
			String.valueOf(chartPanel.getHeight()));

		// The background image is written as the URL's external form, and only when one is set.
		if (chart.getBgImageURL() != null) {
			chartAttributes.addAttribute("", "bgimage", "", "CDATA",
				chart.getBgImageURL().toExternalForm());
		}
		// The chart fill uses the panel's paint mode, style and background color.
		addFillAttributes(chartAttributes,
			chartPanel.getPaintMode(), chartPanel.style,
			chartPanel.getBackground());
		return chartAttributes;
	}

	// fillStyle 2 is a gradient, 5 is transparent (no background color)
	private void addFillAttributes(AttributesImpl fillAttributes, //NOPMD
		int fillStyle, Style styles, Color bgColor) {

		// fillstyle is always written. Which bgcolor attributes follow depends on the style value.
		fillAttributes.addAttribute("", "fillstyle", "", "CDATA",
			ParseUtil.getFillStyle(fillStyle));
		// For a gradient, the start and end paint colors are preferred. bgcolor falls back to the
		// given background, and bgcolor2 falls back to the center paint color.
		if (fillStyle == 2) {
			if (styles.getColor("start", "paint") != null) {
				fillAttributes.addAttribute(
					"", "bgcolor", "", "CDATA",
					ParseUtil.getColor(
					styles.getColor("start", "paint")));
			} else {
				fillAttributes.addAttribute(
					"", "bgcolor", "", "CDATA",
					ParseUtil.getColor(bgColor));
			}
			if (styles.getColor("end", "paint") != null) {
				fillAttributes.addAttribute("", "bgcolor2", "", "CDATA",
					ParseUtil.getColor(
					styles.getColor("end", "paint")));
			} else {
				fillAttributes.addAttribute("", "bgcolor2", "", "CDATA",
					ParseUtil.getColor(
					styles.getColor("center", "paint")));
			}
		} else if (fillStyle != 5) {
			// Every style other than the gradient and the transparent one writes just the given
			// color as bgcolor.
			fillAttributes.addAttribute("", "bgcolor", "", "CDATA",
				ParseUtil.getColor(bgColor));
		}
	}

	/**
	 * Called on object destruction.
	 */
	protected void finalize() throws Throwable {
		// Drops references to the chart objects and empties the x and y mapper lists before the
		// superclass finalizer runs.
		chart = null;
		chartPanel = null;
		labeledChart = null;
		legend = null;
		contentHandler = null;
		if (xAxisMappers != null) xAxisMappers.clear();
		if (yAxisMappers != null) yAxisMappers.clear();
		super.finalize();
	}
}
