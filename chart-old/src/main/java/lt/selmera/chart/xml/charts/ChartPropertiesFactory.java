/*
 * Applies a parsed chart description (the Chart, Axis, Series, Marker, Fill and Spacing objects)
 * to rendering objects: legends, titles, notes, axis mappers, axes, grids, markers, separator
 * lines, fills and spacing. Every method is static and works only on its arguments, except
 * getTime, which shares one Calendar. A caller typically ensures the axes exist with create2Daxis
 * or create3Daxis, builds mappers through createAxisMapper's wrappers, and then formats them with
 * setMappers2D or setMappers3D. The axis and grid setters read chart.getXaxis(), getYaxis() and
 * getZaxis() without null checks, so the create methods must run first.
 */
package lt.selmera.chart.xml.charts;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lt.selmera.chart.AbstractAxisMapper;
import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractView;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Grid;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.BoxZoomer;
import lt.selmera.chart.chart2D.BubbleSelector;
import lt.selmera.chart.chart2D.ChartResizer;
import lt.selmera.chart.chart2D.HistogramSeries;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.RadarAxisSet;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart3D.Axis3D;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.ChartRotator;
import lt.selmera.chart.chart3D.ChartZoomer;
import lt.selmera.chart.chart3D.PieSeries3D;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.LogAxisScale;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NormalizedMathRange;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.marker.DiamondMarker;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.util.HatchFillPalette;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ToolTipManager;
import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.ChartData;
import lt.selmera.chart.xml.objects.Fill;
import lt.selmera.chart.xml.objects.GridObject;
import lt.selmera.chart.xml.objects.Marker;
import lt.selmera.chart.xml.objects.Series;
import lt.selmera.chart.xml.objects.Spacing;

public class ChartPropertiesFactory {
	/**
	 * Shared by every getTime call. getTime is synchronized, so the clear, set and getTime steps
	 * on this one instance cannot interleave between threads.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Does nothing when the description has no legend. The legend kind is chosen from the first
	 * series only: a ColorScaleLegend when series 0 is a surface or contour series, otherwise a
	 * Legend. With no series at all, a Legend is used.
	 */
	public static void setLegend(Chart chart, MultiSeriesChartBase mchart,
			LabeledChart labeledChart) {
		if (chart.getLegend() == null)
			return;

		// && binds tighter than ||, so this reads (count > 0 and first is surface) or (count > 0
		// and first is contour). The count test in each arm keeps getSeries(0) from being reached
		// on an empty series list.
		if (chart.getChartdata().getSeriesCount() > 0
				&& chart.getChartdata().getSeries(0).getType() == Series.SERIES_TYPE_SURFACE
				|| (chart.getChartdata().getSeriesCount() > 0 && chart
						.getChartdata().getSeries(0).getType() == Series.SERIES_TYPE_CONTOUR)) {
			AbstractView cLegend = new ColorScaleLegend(mchart);
			applyLegendStyle(chart, labeledChart, cLegend);
		} else {
			AbstractView legend = new Legend(mchart);
			applyLegendStyle(chart, labeledChart, legend);
		}
	}

	private static void applyLegendStyle(Chart chart,
			LabeledChart labeledChart, AbstractView legend) {
		legend.style.setFont(
				"legend",
				new Font(chart.getLegend().getFont(), chart.getLegend()
						.getStyle(), chart.getLegend().getSize()));
		legend.style.setForeground(
				chart.getLegend().getFgcolor());
		legend.invalidate();
		legend.style.setForeground("label",
				chart.getLegend().getColor());
		legend.invalidate();
		legend.style.setBackground(
				chart.getLegend().getBgcolor());
		legend.invalidate();
		// The else cast relies on setLegend passing only a Legend or a ColorScaleLegend. Only
		// Legend receives the max-columns setting; both kinds get the same border value.
		if (legend instanceof Legend) {
			((Legend) legend).setLayout(chart.getLegend().getLayout());
			((Legend) legend).setOrientation(chart.getLegend().getOrientation());
			((Legend) legend).setLabelAlignment(chart.getLegend()
					.getLabelhalign(), chart.getLegend().getLabelvalign());
			((Legend) legend).setMaxColumns(chart.getLegend().getMaxcolumns());
			((Legend) legend).setBorder(3);
		} else {
			((ColorScaleLegend) legend).setLayout(chart.getLegend()
					.getLayout());
			((ColorScaleLegend) legend).setOrientation(chart.getLegend()
					.getOrientation());
			((ColorScaleLegend) legend).setLabelAlignment(chart.getLegend()
					.getLabelhalign(), chart.getLegend().getLabelvalign());
			((ColorScaleLegend) legend).setBorder(3);
		}
		// The position is matched case-insensitively, so "Right" and "RIGHT" both attach the
		// legend to the right view. Any other value leaves the legend styled but not attached to
		// the chart.
		if (chart.getLegend().getPosition().toLowerCase().equals("right"))
			labeledChart.setRightView(legend, chart.getLegend().getMaxcolumns(),
					chart.getLegend().getAlign());
		else if (chart.getLegend().getPosition().toLowerCase().equals("left"))
			labeledChart.setLeftView(legend, chart.getLegend().getMaxcolumns(),
					chart.getLegend().getAlign());
		else if (chart.getLegend().getPosition().toLowerCase().equals("top"))
			labeledChart.setTopView(legend, chart.getLegend().getMaxcolumns(),
					chart.getLegend().getAlign());
		else if (chart.getLegend().getPosition().toLowerCase().equals("bottom"))
			labeledChart.setBottomView(legend, chart.getLegend()
					.getMaxcolumns(), chart.getLegend().getAlign());
	}

	/**
	 * Each integer code in the plugin list adds one plugin, so a repeated code adds the same
	 * plugin type twice, and codes outside 0 to 5 are ignored. Only the BoxZoomer needs the two
	 * axes; the remaining cases ignore them. Each list element is cast to Integer and then unboxed
	 * for the switch.
	 */
	public static void setPlugins(Chart chart, AbstractChart achart,
			Axis2DX xaxis, Axis2DY yaxis) {
		for (int n = 0; n < chart.getChartdata().getPlugins().count(); n++) {
			switch ((Integer) chart.getChartdata().getPlugins().getPlugins()
					.get(n)) {
			case 5:
				achart.addPlugin(new ToolTipManager());
				break;
			case 2:
				achart.addPlugin(new BubbleSelector());
				break;
			case 1:
				achart.addPlugin(new ChartResizer());
				break;
			case 3:
				achart.addPlugin(new ChartRotator());
				break;
			case 4:
				achart.addPlugin(new ChartZoomer());
				break;
			case 0:
				achart.addPlugin(new BoxZoomer(xaxis, yaxis));
				break;
			}
		}
	}

	/**
	 * Without a title element nothing changes. Otherwise the text is set, and then the foreground
	 * and font are applied to the view returned by getTitleView.
	 */
	public static void setTitle(Chart chart, LabeledChart labeledChart) {
		if (chart.getTitle() != null) {
			labeledChart.setTitle(chart.getTitle()
					.getTitle());
			labeledChart.getTitleView().getStyle().setForeground(
					chart.getTitle().getColor());
			labeledChart.getTitleView()
					.getStyle()
					.setFont(
							new Font(chart.getTitle().getFont(), chart
									.getTitle().getStyle(), chart.getTitle()
									.getSize()));
		}
	}

	/**
	 * Names are returned in series order, one per series, and the array is empty when there are no
	 * series. The result matches the String[] parameter of setZMapper.
	 */
	public static String[] getSeriesNames(Chart chart) {
		String[] serieNames = new String[chart.getChartdata().getSeriesCount()];
		for (int i = 0; i < serieNames.length; i++)
			serieNames[i] = chart.getChartdata().getSeries(i).getName();
		return serieNames;
	}

	/**
	 * Label styling applies only when a labels element exists, but explode radii are set either
	 * way. Each index below seriesCount is looked up in the chart data, so seriesCount should not
	 * exceed that series count.
	 */
	public static void setPieLabels(Chart chart, int seriesCount,
			PieSeries pieLabel) {
		if (chart.getChartdata().getLabels() != null) {
			pieLabel.setLabelPaintMode(7);
			pieLabel.setLabelModifiers(chart.getChartdata().getLabels()
					.getPosition(), chart.getChartdata().getLabels()
					.getType(), 3);
			pieLabel.style.setForeground("label", chart.getChartdata()
					.getLabels().getColor());
			pieLabel.style.setFont("label", new Font(chart.getChartdata()
					.getLabels().getFont(), chart.getChartdata().getLabels()
					.getStyle(), chart.getChartdata().getLabels().getSize()));
		}
		for (int i = 0; i < seriesCount; i++) {
			pieLabel.setExplodeRadius(i, chart.getChartdata().getSeries(i)
					.getExploded());
		}
	}

	/**
	 * Same steps as setPieLabels, for the 3D pie. It sets no label paint mode and passes 1 instead
	 * of 3 as the third label modifier.
	 */
	public static void setLabels(Chart chart, int seriesCount,
			PieSeries3D pielabel) {
		if (chart.getChartdata().getLabels() != null) {
			pielabel.setLabelModifiers(chart.getChartdata().getLabels()
					.getPosition(), chart.getChartdata().getLabels()
					.getType(), 1);
			pielabel.style.setForeground("label", chart.getChartdata()
					.getLabels().getColor());
			pielabel.style.setFont("label",
					new Font(chart.getChartdata().getLabels().getFont(),
							chart.getChartdata().getLabels().getStyle(), chart
									.getChartdata().getLabels().getSize()));
		}
		for (int i = 0; i < seriesCount; i++) {
			pielabel.setExplodeRadius(i, chart.getChartdata()
					.getSeries(i).getExploded());
		}

	}

	/**
	 * The footer goes to the bottom view and the header to the top view. Each is applied only when
	 * its note exists, independently of the other.
	 */
	public static void setNotes(Chart chart, LabeledChart labeledChart) {
		if (chart.getFooternote() != null) {
			labeledChart.setFooter(chart.getFooternote().getTitle());
			labeledChart.getBottomView()
					.getStyle()
					.setForeground(chart.getFooternote().getColor());
			labeledChart
					.getBottomView()
					.getStyle()
					.setFont(
							new Font(chart.getFooternote().getFont(), chart
									.getFooternote().getStyle(), chart
									.getFooternote().getSize()));
		}
		if (chart.getHeadernote() != null) {
			labeledChart.setHeader(chart.getHeadernote().getTitle());
			labeledChart.getTopView().getStyle().setForeground(
					chart.getHeadernote().getColor());
			labeledChart.getTopView()
					.getStyle()
					.setFont(
							new Font(chart.getHeadernote().getFont(), chart
									.getHeadernote().getStyle(), chart
									.getHeadernote().getSize()));
		}
	}

	/**
	 * Formats existing mappers from the chart's axis descriptions; applyAxisFormat skips any axis
	 * that is null.
	 */
	public static void setMappers2D(Chart chart, AxisMapper xaxis,
			AxisMapper yaxis) {
		setXMapperProperties(chart.getXaxis(), xaxis);
		setYMapperProperties(chart.getYaxis(), yaxis);

	}

	public static void setMappers3D(Chart chart, AxisMapper xmapper,
			AxisMapper ymapper, AxisMapper zmapper) {
		setXMapperProperties(chart.getXaxis(), xmapper);
		setYMapperProperties(chart.getYaxis(), ymapper);
		setZMapperProperties(chart.getZaxis(), zmapper);
	}

	/**
	 * The Y, X and Z variants all delegate to applyAxisFormat, so the axis role currently makes no
	 * difference to formatting.
	 */
	public static void setYMapperProperties(Axis axis, AxisMapper yaxis) {
		applyAxisFormat(yaxis, axis);
	}

	public static void setXMapperProperties(Axis axis, AxisMapper xaxis) {
		applyAxisFormat(xaxis, axis);
	}

	public static void setZMapperProperties(Axis axis, AxisMapper zaxis) {
		applyAxisFormat(zaxis, axis);
	}

	/**
	 * Dispatches on the mapper's runtime type, and the first matching branch returns.
	 * ScrollableMathAxisMapper is tested before MathAxisMapper, so if a mapper were both, the view
	 * range is still applied. A mapper of none of these types, such as the
	 * ScrollableLabelAxisMapper that createAxisMapper builds for label axes, is left unchanged.
	 */
	private static void applyAxisFormat(AxisMapper yaxis, Axis axis) {
		if (axis != null) {
			// Numeric mappers read this value as the keyword "decimal" or "exponential"
			// (case-insensitive) or as a DecimalFormat pattern. Date mappers read it as a
			// SimpleDateFormat pattern.
			String numberformat = axis.getNumberformat();
			if (yaxis instanceof LogAxisMapper) {
				((LogAxisMapper) yaxis).setBase(axis.getBase());
				System.out.println("==================" + axis.getBase());
				// For log axes the two keywords map to LogAxisScale constants. Any other value is
				// compiled as a DecimalFormat pattern, for example "0.00", and a malformed pattern
				// makes DecimalFormat throw IllegalArgumentException. Precision is then set on the
				// mapper's scale.
				if (numberformat.toLowerCase().equals("decimal"))
					((LogAxisMapper) yaxis)
							.setNumberFormat(LogAxisScale.NUMBER_FORMAT_DECIMAL);
				else if (numberformat.toLowerCase().equals("exponential"))
					((LogAxisMapper) yaxis)
							.setNumberFormat(LogAxisScale.NUMBER_FORMAT_EXPONENTIAL);
				else
					((LogAxisMapper) yaxis).setNumberFormat(new DecimalFormat(
							numberformat));
				((LogAxisScale) yaxis.getScale()).setPrecisionPlaces(axis
						.getPrecision());
				return;
			}
			if (yaxis instanceof ScrollableMathAxisMapper) {
				// For math axes the two keywords keep the mapper's existing number format; only a
				// custom pattern replaces it. The view range is then set from viewStarts to
				// viewEnds, and precision is set on the range.
				if (!numberformat.toLowerCase().equals("decimal")
						&& !numberformat.toLowerCase().equals("exponential"))
					((ScrollableMathAxisMapper) yaxis)
							.setNumberFormat(new DecimalFormat(numberformat));

				((ScrollableMathAxisMapper) yaxis).getViewRange().setRange(
						axis.getViewStarts(), axis.getViewEnds());
				((NormalizedMathRange) ((ScrollableMathAxisMapper) yaxis)
						.getRange()).setPrecisionPlaces(axis.getPrecision());
				return;
			}
			if (yaxis instanceof MathAxisMapper) {
				if (!numberformat.toLowerCase().equals("decimal")
						&& !numberformat.toLowerCase().equals("exponential"))
					((MathAxisMapper) yaxis).setNumberFormat(new DecimalFormat(
							numberformat));

				((NormalizedMathRange) ((MathAxisMapper) yaxis).getRange())
						.setPrecisionPlaces(axis.getPrecision());
				return;
			}

			// The same pattern formats the labels and parses the view dates. View dates in the
			// description must therefore follow the axis's number format, not the chart data's
			// date format, which createAxisMapper uses for the starts and ends. The visible range
			// is set only when both view dates are present.
			if (yaxis instanceof DateAxisMapper) {

				SimpleDateFormat dformat = new SimpleDateFormat(numberformat);
				((DateAxisMapper) yaxis).setDateFormat(dformat, 13);
				((DateAxisMapper) yaxis).setStartingScaleUnits(12);
				((DateAxisMapper) yaxis).setFinestScaleUnits(13);
				try {
					if (axis.getViewStartsDate() != null
							&& axis.getViewEndsDate() != null)
						((DateAxisMapper) yaxis).setVisibleRange(dformat
								.parse(axis.getViewStartsDate()), dformat
								.parse(axis.getViewEndsDate()));
				} catch (Exception e) {
					// A parse failure is printed and swallowed. The date format and scale units
					// set above still apply, and the visible range stays as it was.
					e.printStackTrace();
				}
				return;
			}

			// As with DateAxisMapper, one pattern both formats labels and parses the view range.
			// Any failure here, including absent view dates (DateFormat.parse rejects null), is
			// caught and printed, and the format set above remains.
			if (yaxis instanceof DateListAxisMapper) {
				SimpleDateFormat dformat = new SimpleDateFormat(numberformat);
				((DateListAxisMapper) yaxis).setDateFormat(dformat, 1);
				try {

					((DateListAxisMapper) yaxis).setVisibleRange(dformat
							.parse(axis.getViewStartsDate()), dformat
							.parse(axis.getViewEndsDate()));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * setXMapper, setYMapper and setZMapper all delegate to createAxisMapper and differ only in
	 * parameter naming.
	 */
	public static AxisMapper setXMapper(Axis axis, ChartData chartdata,
			Object[] values) {
		return createAxisMapper(axis, chartdata, values);
	}

	/**
	 * Chooses the mapper class from the axis type. Date axes parse starts and ends with the chart
	 * data's date format. Date-list axes use the values as dates. Log and math axes use numeric
	 * starts and ends. Every other type gets a label mapper keyed by the values.
	 */
	private static AxisMapper createAxisMapper(Axis axis, ChartData chartdata,
			Object[] values) {
		Object[] labelKeys = values;
		AbstractAxisMapper yaxis = null;
		if (axis.getType() == Axis.AXIS_TYPE_DATE) {
			Date start = null;
			Date end = null;
			try {
				start = (chartdata.getDateFormat()).parse(axis
						.getStartsDate());
				end = (chartdata.getDateFormat()).parse(axis
						.getEndsDate());
				yaxis = new DateAxisMapper(start, end);
			} catch (Exception e) {

				// Any failure while parsing either bound or building the mapper surfaces as this
				// IllegalArgumentException.
				throw new IllegalArgumentException("Wrong date format.");
			}
		} else if (axis.getType() == Axis.AXIS_TYPE_DATELIST) {
			// When values is null, yaxis stays null, so a date-list axis without values makes this
			// method return null.
			if (labelKeys != null) {
				Date[] keys = new Date[labelKeys.length];
				for (int i = 0; i < keys.length; i++) {
					try {

						// A non-Date element throws ClassCastException, which is rethrown below as
						// IllegalArgumentException. Null elements pass the cast unchanged.
						keys[i] = (Date) labelKeys[i];

					} catch (Exception e) {
						throw new IllegalArgumentException("Wrong date format.");
					}
				}
				yaxis = new DateListAxisMapper(keys);
			}
		} else if (axis.getType() == Axis.AXIS_TYPE_LOG)
			yaxis = new LogAxisMapper(axis.getStarts(), axis.getEnds());
		else if (axis.getType() == Axis.AXIS_TYPE_MATH)
			yaxis = new ScrollableMathAxisMapper(axis.getStarts(), axis
					.getEnds());
		else {
			// Keys are registered in array order; for example {"Q1", "Q2"} registers Q1 and then
			// Q2. A null or empty array leaves the mapper with no keys.
			yaxis = new ScrollableLabelAxisMapper();
			if (labelKeys != null && labelKeys.length > 0) {
				for (int i = 0; i < labelKeys.length; i++) {
					((ScrollableLabelAxisMapper) yaxis)
							.registerKey(labelKeys[i]);
				}
			}
		}
		return yaxis;
	}

	public static AxisMapper setZMapper(Axis axis, ChartData chartdata,
			String[] serieNames) {
		return createAxisMapper(axis, chartdata, serieNames);
	}

	public static AxisMapper setYMapper(Axis axis, ChartData chartdata,
			Object[] labels) {
		return createAxisMapper(axis, chartdata, labels);
	}

	/**
	 * Ignores the y axis type and always builds a plain, non-scrollable MathAxisMapper.
	 * applyAxisFormat therefore takes its MathAxisMapper branch for it, and no view range is set.
	 */
	public static AxisMapper setYMathMapper(Chart chart) {
		return new MathAxisMapper(chart.getYaxis().getStarts(),
				chart.getYaxis().getEnds());
	}

	/**
	 * Both axis descriptions must exist and carry an axis label, because the axis setters
	 * dereference them unconditionally. create2Daxis ensures the axes exist.
	 */
	public static void setAxis2D(Chart chart, Axis2DX xaxis, Axis2DY yaxis) {
		setYAxis2D(chart.getYaxis(), yaxis);
		setXAxis2D(chart.getXaxis(), xaxis);
	}

	/**
	 * Applies the per-axis overload below to each of the three axes, which must all exist, as
	 * create3Daxis ensures.
	 */
	public static void setAxis3D(Chart chart, Axis3D xaxis, Axis3D yaxis,
			Axis3D zaxis) {
		setAxis3D(chart.getYaxis(), yaxis);
		setAxis3D(chart.getXaxis(), xaxis);
		setAxis3D(chart.getZaxis(), zaxis);
	}

	/**
	 * Title settings apply only when a title element exists; label, axis, tick and arrow settings
	 * always apply. The rotation angle is given in degrees and converted, so 45 becomes about
	 * 0.785 radians.
	 */
	public static void setXAxis2D(Axis axis, Axis2DX xaxis) {
		if (axis.getAxistitle() != null) {
			xaxis.setTitle(axis.getAxistitle().getTitle());
			xaxis.setTitlePosition(axis.getAxistitle().getPosition());
			xaxis.style.setFont("title", new Font(axis.getAxistitle()
					.getFont(), axis.getAxistitle().getStyle(), axis
					.getAxistitle().getSize()));
			xaxis.setHorizontalTitleAlignment(axis.getAxistitle()
					.getHalign());
			xaxis.style.setColor("title",axis.getAxistitle().getColor());
			xaxis.setVerticalTitleAlignment(axis.getAxistitle().getValign());
		}
		xaxis.style.setForeground("label", axis.getAxislabel().getColor());
		xaxis.style.setFont("label", new Font(axis.getAxislabel().getFont(),
				axis.getAxislabel().getStyle(), axis.getAxislabel().getSize()));
		xaxis.setLabelsRotation(Math.toRadians(axis.getAxislabel()
				.getRotateangle()));
		xaxis.style.setForeground("axis", axis.getColor());
		xaxis.style.setForeground("ticks", axis.getTickcolor());
		xaxis.setShowArrow(axis.isDrawAxisArrow());

	}

	/**
	 * Same as setXAxis2D but with no title alignment and no label rotation.
	 */
	public static void setYAxis2D(Axis axis, Axis2DY yaxis) {
		if (axis.getAxistitle() != null) {
			yaxis.setTitle(axis.getAxistitle().getTitle());
			yaxis.setTitlePosition(axis.getAxistitle().getPosition());
			yaxis.style.setFont("title", new Font(axis.getAxistitle()
					.getFont(), axis.getAxistitle().getStyle(), axis
					.getAxistitle().getSize()));
			yaxis.style.setColor("title", axis.getAxistitle().getColor());
		}
		yaxis.style.setForeground("label", axis.getAxislabel().getColor());
		yaxis.style.setFont("label", new Font(axis.getAxislabel().getFont(),
				axis.getAxislabel().getStyle(), axis.getAxislabel().getSize()));
		yaxis.style.setForeground("axis", axis.getColor());
		yaxis.style.setForeground("ticks", axis.getTickcolor());
		yaxis.setShowArrow(axis.isDrawAxisArrow());
	}

	/**
	 * Covers title, label, axis and tick styling for a 3D axis, but has no arrow, alignment or
	 * rotation settings.
	 */
	public static void setAxis3D(Axis axis, Axis3D axisObj) {
		if (axis.getAxistitle() != null) {
			axisObj.setTitle(axis.getAxistitle().getTitle());
			axisObj.setTitlePosition(axis.getAxistitle().getPosition());
			axisObj.style.setFont("title", new Font(axis.getAxistitle().getFont(),
					axis.getAxistitle().getStyle(), axis.getAxistitle()
							.getSize()));
			axisObj.style.setColor("title", axis.getAxistitle().getColor());

		}
		axisObj.style.setForeground("label", axis.getAxislabel().getColor());
		axisObj.style.setFont("label", new Font(axis.getAxislabel().getFont(),
				axis.getAxislabel().getStyle(), axis.getAxislabel().getSize()));
		axisObj.style.setForeground("axis", axis.getColor());
		axisObj.style.setForeground("ticks", axis.getTickcolor());

	}

	/**
	 * Radar styling uses keys prefixed with "axis.". The label background takes the whole chart's
	 * background colour. The grid colour comes from the first grid element only, and only when at
	 * least one grid element exists.
	 */
	public static void setYAxis(Chart chart, RadarAxisSet yaxis) {

		if (chart.getYaxis().getAxistitle()!=null) {
			yaxis.style.setFont("axis.title", new Font(chart.getYaxis()
					.getAxistitle().getFont(), chart.getYaxis().getAxistitle()
					.getStyle(), chart.getYaxis().getAxistitle().getSize()));
			yaxis.style.setForeground("axis.title", chart.getYaxis()
					.getAxistitle().getColor());
		}
		yaxis.style.setForeground("axis.label", chart.getYaxis().getAxislabel()
				.getColor());
		yaxis.style.setFont("axis.label", new Font(chart.getYaxis()
				.getAxislabel().getFont(), chart.getYaxis().getAxislabel()
				.getStyle(), chart.getYaxis().getAxislabel().getSize()));
		yaxis.style.setBackground("axis.label", chart.getBgcolor());
		yaxis.setGridDepth(chart.getYaxis().getGriddepth());
		if (chart.getGrid().size() > 0)
			yaxis.style.setColor("grid", ((GridObject) chart.getGrid().get(0))
					.getLineColor());
		yaxis.style.setForeground("axis",chart.getYaxis().getColor());
		yaxis.style.setForeground("ticks", chart.getYaxis().getTickcolor());

	}

	/**
	 * Ensures both axis descriptions exist, so later setters that read chart.getXaxis() and
	 * getYaxis() never receive null.
	 */
	public static void create2Daxis(Chart chart) {
		createXAxis(chart);
		createYAxis(chart);
	}

	public static void create3Daxis(Chart chart) {
		createXAxis(chart);
		createYAxis(chart);
		createZAxis(chart);
	}

	/**
	 * A missing x axis is added through addAxis, while y and z use setters. The default names
	 * "xaxis", "yaxis" and "zaxis" are what setGrid3D compares against grid axis names.
	 */
	public static void createXAxis(Chart chart) {
		if (chart.getXaxis() == null) {
			Axis xaxis = new Axis("xaxis");
			chart.addAxis(xaxis);
		}
	}

	public static void createYAxis(Chart chart) {
		if (chart.getYaxis() == null)
			chart.setYaxis(new Axis("yaxis"));
	}

	public static void createZAxis(Chart chart) {
		if (chart.getZaxis() == null)
			chart.setZaxis(new Axis("zaxis"));
	}

	public static int getSeriesCount(Chart chart) {
		return chart.getChartdata().getSeriesCount();
	}

	/**
	 * Builds one Grid for a single grid element and adds it to the chart last. Fill styles 2 and 5
	 * set start and center paint colours from the two background colours. Any other style sets a
	 * plain fill, and only when a background colour is given.
	 */
	public static void setGrid(MultiSeriesChartBase chart, Chart chart2d,
			Axis2DX xaxis, Axis2DY yaxis, GridObject grid) {
		Grid gridObj = new Grid(xaxis, yaxis);
		gridObj.setGridColor(grid.getLineColor());
		gridObj.setPaintMode(grid.getFillstyle());
		if (grid.getFillstyle() == 2 || grid.getFillstyle() == 5) {
			gridObj.style
					.setColor("start", "paint", grid.getBgcolor());
			gridObj.style.setColor("center", "paint", grid
					.getBgcolor2());
		} else {
			if (grid.getBgcolor()!=null)
			gridObj.setFillColor(grid.getBgcolor());
		}
		// The flag is overwritten on each pass and serves only to stop at the first axis whose
		// name matches case-insensitively. When no axis matches, the Grid keeps its default depth.
		boolean xaxisFound = false;
		for (int i = 0; i < chart2d.getXAxisList().size(); i++) {
			Axis axis = (Axis) chart2d.getXAxisList().get(i);
			xaxisFound = axis.getName().equalsIgnoreCase(grid.getXaxisName());
			if (xaxisFound) {
				gridObj.setXGridDepth(axis.getGriddepth());
				break;
			}
		}

		for (int i = 0; i < chart2d.getYAxisList().size(); i++) {
			Axis yaxisObj = (Axis) chart2d.getYAxisList().get(i);
			if (yaxisObj.getName().equalsIgnoreCase(grid.getYaxisName())) {
				gridObj.setYGridDepth(yaxisObj.getGriddepth());
				break;
			}
		}
		chart.addObject(gridObj);
	}

	/**
	 * Each grid element configures at most one plane, chosen by its axis-name pair in this order:
	 * (x, y) goes to mathgrid, (x, z) to gridzx and (y, z) to gridzy. A later element for the same
	 * pair overwrites an earlier one. Any exception, for example from a missing axis, is printed,
	 * and settings applied before it remain.
	 */
	public static void setGrid3D(Chart3D chart3d, Chart chart, Grid mathgrid,
			Grid gridzy, Grid gridzx) {
		try {
			if (chart.getGrid().size() > 0) {
				for (int i = 0; i < chart.getGrid().size(); i++) {
					GridObject grid = (GridObject) chart.getGrid().get(i);
					if (chart.getXaxis().getName().equalsIgnoreCase(
							grid.getXaxisName())
							&& chart.getYaxis().getName().equalsIgnoreCase(
									grid.getYaxisName())) {
						mathgrid.setGridColor(grid.getLineColor());
						mathgrid.setPaintMode(grid.getFillstyle());
						if (grid.getFillstyle() == 2 || grid.getFillstyle() == 5) {
							mathgrid.style.setFlag("gradient", "start", 1);
							mathgrid.style.setFlag("gradient", "end", 6);
							mathgrid.style.setColor("start", "paint",
									grid.getBgcolor());
							mathgrid.style.setColor("center", "paint",
									grid.getBgcolor2());
						}
						// Both continues skip the remaining pair tests, so an element that matched
						// (x, y) is never applied to another plane. The fill colour is set only
						// when a background colour is present.
						if (grid.getBgcolor() == null)
							continue;
						mathgrid.setFillColor(grid.getBgcolor());
						continue;

					}
					if (chart.getXaxis().getName().equalsIgnoreCase(
							grid.getXaxisName())
							&& chart.getZaxis().getName().equalsIgnoreCase(
									grid.getYaxisName())) {
						gridzx.setGridColor(grid.getLineColor());
						gridzx.setPaintMode(grid.getFillstyle());
						if (grid.getFillstyle() == 2 || grid.getFillstyle() == 5) {
							gridzx.style.setFlag("gradient", "start", 1);
							gridzx.style.setFlag("gradient", "end", 6);
							gridzx.style.setColor("start", "paint",
									grid.getBgcolor());
							gridzx.style.setColor("center", "paint",
									grid.getBgcolor2());
						}
						if (grid.getBgcolor() == null)
							continue;
						gridzx.setFillColor(grid.getBgcolor());
						continue;

					}
					if (chart.getYaxis().getName().equalsIgnoreCase(
							grid.getXaxisName())
							&& chart.getZaxis().getName().equalsIgnoreCase(
									grid.getYaxisName())) {
						gridzy.setGridColor(grid.getLineColor());
						gridzy.setPaintMode(grid.getFillstyle());
						if (grid.getFillstyle() == 2 || grid.getFillstyle() == 5) {
							gridzy.style.setFlag("gradient", "start", 1);
							gridzy.style.setFlag("gradient", "end", 6);
							gridzy.style.setColor("start", "paint",
									grid.getBgcolor());
							gridzy.style.setColor("center", "paint",
									grid.getBgcolor2());
						}
						if (grid.getBgcolor() == null)
							continue;
						gridzy.setFillColor(grid.getBgcolor());
					}
				}

			}
			// The depths are set after the loop, whether or not any grid element matched.
			mathgrid.setXGridDepth(chart.getYaxis().getGriddepth());
			mathgrid.setYGridDepth(chart.getZaxis().getGriddepth());

			gridzy.setXGridDepth(chart.getXaxis().getGriddepth());
			gridzy.setYGridDepth(chart.getZaxis().getGriddepth());

			gridzx.setXGridDepth(chart.getXaxis().getGriddepth());
			gridzx.setYGridDepth(chart.getYaxis().getGriddepth());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unrecognised marker type falls back to a dot marker. Every branch applies the same size,
	 * fill colour and outline colour.
	 */
	public static SimpleMarkerBase getMarker(Marker marker) {
		SimpleMarkerBase markerObj;
		if (marker.getType() == Marker.MARKER_TYPE_DOT) {
			markerObj = new DotMarker();
			((DotMarker) markerObj).setDotSize(marker.getDotsize());
			markerObj.setFillColor(marker.getFillcolor());
			markerObj.setOutlineColor(marker.getMarkercolor());
		} else if (marker.getType() == Marker.MARKER_TYPE_SQUARE) {
			markerObj = new SquareMarker();
			((SquareMarker) markerObj).setDotSize(marker.getDotsize());
			markerObj.setFillColor(marker.getFillcolor());
			markerObj.setOutlineColor(marker.getMarkercolor());
		} else if (marker.getType() == Marker.MARKER_TYPE_DIAMOND) {
			markerObj = new DiamondMarker();
			((DiamondMarker) markerObj).setDotSize(marker.getDotsize());
			markerObj.setFillColor(marker.getFillcolor());
			markerObj.setOutlineColor(marker.getMarkercolor());
		} else {

			markerObj = new DotMarker();
			((DotMarker) markerObj).setDotSize(marker.getDotsize());
			markerObj.setFillColor(marker.getFillcolor());
			markerObj.setOutlineColor(marker.getMarkercolor());
		}
		return markerObj;
	}

	/**
	 * Returns null when there is no separator element, so callers must check for it. Only the
	 * exact, case-sensitive "horizontal" builds a horizontal line on the y axis; any other
	 * orientation builds a vertical line on the x axis.
	 */
	public static MarkerLine setSeparator(Chart chart, Axis2DX xaxis,
			Axis2DY yaxis) {
		MarkerLine markerLine = null;
		if (chart.getChartdata().getSeparator() != null) {
			if (chart.getChartdata().getSeparator().getOrientation().equals(
					"horizontal")) {
				markerLine = new HorizontalMarkerLine(yaxis);
				markerLine.style.setFlag("label", "alignment", 2);
				markerLine
						.style
						.setFlag("label", "orientation", 0);
			} else {
				markerLine = new VerticalMarkerLine(xaxis);
				markerLine.style.setFlag("label", "alignment", 3);
				markerLine.style.setFlag("label", "orientation",
						1);
			}
			// The font is set through the style's default setter, without a key, while the colour
			// below targets the "label" key.
			markerLine.style.setFont(new Font(chart.getChartdata()
					.getSeparator().getFont(), chart.getChartdata()
					.getSeparator().getStyle(), chart.getChartdata()
					.getSeparator().getSize()));
			markerLine.style.setForeground("label", chart.getChartdata()
					.getSeparator().getColor());
			markerLine.setLabel(chart.getChartdata().getSeparator()
					.getTitle());
			if (chart.getType().toLowerCase().equals("event")) {
				markerLine.setLevel(chart.getChartdata().getSeparator()
						.getValue());
			} else
				markerLine.setLevel(chart.getChartdata().getSeparator()
						.getValue());

			markerLine.setColor(chart.getChartdata().getSeparator()
					.getLinecolor());

		}
		return markerLine;
	}

	/**
	 * Returns the type codes in series order, to be compared with the Series.SERIES_TYPE_
	 * constants as setLegend does.
	 */
	public static int[] getSeriesTypes(Chart chart) {
		int[] types = new int[chart.getChartdata().getSeriesCount()];
		for (int i = 0; i < types.length; i++)
			types[i] = chart.getChartdata().getSeries(i).getType();
		return types;
	}

	/**
	 * clear() resets every field, so the result is i seconds after the calendar's epoch base in
	 * its default time zone. Calendar is lenient by default, so values over 59 roll into minutes:
	 * getTime(90) gives 00:01:30.
	 */
	public static synchronized Date getTime(int i) {
		calendar.clear();
		calendar.set(Calendar.SECOND, i);
		return calendar.getTime();
	}

	/**
	 * The matrix is sized from the row count and the first row's length, so rows are expected to
	 * share that length. An empty array fails at data[0].
	 */
	public static NormalizedMatrix createF3DMatrix(double[][] data) {
		NormalizedMatrix matrix = new NormalizedMatrix(data.length,
				data[0].length);
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				matrix.z[i][j] = data[i][j];
			}
		}
		return matrix;
	}

	/**
	 * A missing Fill is created and stored back into the series, so later calls see that same
	 * Fill. The base fill colour is always set. Style 5 adds a hatch paint built from bgcolor2 and
	 * then bgcolor; style 2 sets the start and center colours; other styles keep only the base
	 * colour.
	 */
	public static void setBarFill(Chart chart, BarSeries graphSeries, int i) {
		if (chart.getChartdata().getSeries(i).getFill() == null)
			chart.getChartdata().getSeries(i).setFill(new Fill());
		graphSeries.setFillColor(chart.getChartdata().getSeries(i).getFill()
				.getBgcolor());
		if (chart.getChartdata().getSeries(i).getFill().getFillstyle() == 5) {
			graphSeries.setPaintMode(5);
			graphSeries.style.setPaint(HatchFillPalette.createCrossed45LinePaint(chart.getChartdata()
					.getSeries(i).getFill().getBgcolor2(),
					chart.getChartdata().getSeries(i).getFill().getBgcolor()));
		} else if (chart.getChartdata().getSeries(i).getFill().getFillstyle() == 2) {
			graphSeries.setPaintMode(2);
			graphSeries.style.setColor("start", "paint", chart.getChartdata().getSeries(
					i).getFill().getBgcolor());
			graphSeries.style.setColor("center", "paint", chart.getChartdata().getSeries(
					i).getFill().getBgcolor2());
		}
	}

	/**
	 * Same rules as setBarFill, except that the base colour goes through setBarFillColor.
	 */
	public static void setHistogramFill(Chart chart, HistogramSeries histogram,
			int i) {
		if (chart.getChartdata().getSeries(i).getFill() == null)
			chart.getChartdata().getSeries(i).setFill(new Fill());

		histogram.setBarFillColor(chart.getChartdata().getSeries(i).getFill()
				.getBgcolor());
		if (chart.getChartdata().getSeries(i).getFill().getFillstyle() == 5) {
			histogram.setPaintMode(5);
			histogram.style.setPaint(HatchFillPalette.createCrossed45LinePaint(chart.getChartdata()
					.getSeries(i).getFill().getBgcolor2(),
					chart.getChartdata().getSeries(i).getFill().getBgcolor()));
		} else if (chart.getChartdata().getSeries(i).getFill().getFillstyle() == 2) {
			histogram.setPaintMode(2);
			histogram.style.setColor("start", "paint", chart.getChartdata().getSeries(
					i).getFill().getBgcolor());
			histogram.style.setColor("center", "paint", chart.getChartdata().getSeries(
					i).getFill().getBgcolor2());
		}
	}

	/**
	 * The second parameter is fully qualified because Chart here names the description class. A
	 * missing Spacing is created and stored first, so its default values are applied through the
	 * static BarSeries setters.
	 */
	public static void setSpacing(Chart chart, lt.selmera.chart.Chart achart) {
		if (chart.getChartdata().getSpacing() == null) {
			chart.getChartdata().setSpacing(new Spacing());
		}
		BarSeries.setSeriesSpacing(achart, (float)chart.getChartdata()
				.getSpacing().getSeriesspacing());
		BarSeries.setBarSpacing(achart, (float)chart.getChartdata()
				.getSpacing().getBarspacing());
	}

}
