/*
 * Turns a parsed chart definition into a Swing panel holding a 3D chart. The constructor does all
 * the work in one pass. Unless the first series is a pie or doughnut, it builds X, Y and Z
 * mappers, axes and three grids. It then walks the series, picks a model and series class by type
 * code, and styles each series from its definition. Finally it wraps the chart in a labeled view
 * with title, notes and legend, adds plugins and a background image, and places it in a panel; the
 * getters return these results and the inner models adapt parsed arrays to the chart's data
 * interfaces.
 */
package lt.selmera.chart.xml.charts;

import java.text.DateFormat;
import java.util.ArrayList;

import lt.selmera.chart.AbstractChartDataModel;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.chart.View;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart3D.Axis3DX;
import lt.selmera.chart.chart3D.Axis3DY;
import lt.selmera.chart.chart3D.Axis3DZ;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.ConnectedSeries3D;
import lt.selmera.chart.chart3D.DoughnutSeries3D;
import lt.selmera.chart.chart3D.PieSeries3D;
import lt.selmera.chart.chart3D.PlaneMapper3DX;
import lt.selmera.chart.chart3D.PlaneMapper3DY;
import lt.selmera.chart.chart3D.PlaneMapper3DZ;
import lt.selmera.chart.chart3D.ProjectionPlane;
import lt.selmera.chart.chart3D.RibbonSeries;
import lt.selmera.chart.chart3D.ScatterSeries3D;
import lt.selmera.chart.chart3D.SimpleProjector3D;
import lt.selmera.chart.chart3D.SplineRibbonSeries;
import lt.selmera.chart.chart3D.SurfaceSeries3D;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.models.SimpleChartDataModel2D;
import lt.selmera.chart.models.SimpleChartDataModel3D;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.xml.AjaxImageMap;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.MarkerSelector;
import lt.selmera.chart.xml.objects.Series;
import lt.selmera.util.ObjectArray;

/**
 * Builds a 3D chart panel from a chart definition.
 */

public class Chart3DFactory implements ChartInterface {

	/**
	 * All three fields are assigned only in the constructor; chart3D is also read by
	 * styleRibbonSeries to adjust its projector.
	 */
	private JChartPanel chartPanel;
	private LabeledChart labeledChart;
	private Chart3D chart3D;

	/**
	 * Series type codes handled here: 0 connected line, 2 scatter, 4 bar, 9 surface, 11 pie,
	 * 12 doughnut, 14 ribbon, 1 spline ribbon.
	 */
	public Chart3DFactory(Chart chart, AjaxImageMap imageMap) throws Exception {

		chart3D = new Chart3D();

		// types and serNames are indexed by series position, parallel to getSeries(i).
		int numberOfSeries = chart.getChartdata().getSeriesCount();
		int[] types = ChartPropertiesFactory.getSeriesTypes(chart);
		String[] serNames = ChartPropertiesFactory.getSeriesNames(chart);

		AxisMapper xMapper = null;
		AxisMapper yMapper = null;
		AxisMapper zMapper = null;
		Axis3DX x3DAxis = null;
		Axis3DY y3DAxis = null;
		Axis3DZ z3DAxis = null;
		Grid grid3DXY = null;
		Grid grid3DYZ = null;
		Grid grid3DXZ = null;

		// Category labels, or null or empty when the chart has none; this decides whether series
		// names label the X axis and whether bar and ribbon models use categories as X values.
		Object[] catNames = ChartDataParser.getCategories(chart);

		// only for non pie chart
		if (numberOfSeries > 0 && (types[0] != Series.SERIES_TYPE_PIE && types[0] != Series.SERIES_TYPE_DOUGHNUT)) {

			// Mappers, axes and grids are built only when the first series is neither pie nor
			// doughnut; otherwise they all stay null and later series receive null mappers.
			ChartPropertiesFactory.create3Daxis(chart);

			// assigning series names as categorical labels
			xMapper = ChartPropertiesFactory.setXMapper(chart.getXaxis(), chart
					.getChartdata(), catNames == null || catNames.length <= 0 ? null
					: serNames);
			// Categories label the Y axis, while series names label X only when categories exist,
			// so in a categorical chart X separates series and Y separates categories.
			yMapper = ChartPropertiesFactory.setYMapper(chart.getYaxis(), chart
					.getChartdata(), catNames);
			zMapper = ChartPropertiesFactory.setZMapper(chart.getZaxis(), chart
					.getChartdata(), null);
			// Axis settings from the definition are applied to the mappers before the axes are
			// created from them.
			ChartPropertiesFactory.setMappers3D(chart, xMapper, yMapper,
					zMapper);

			// creation of the axis
			x3DAxis = new Axis3DX(xMapper);
			y3DAxis = new Axis3DY(yMapper);
			z3DAxis = new Axis3DZ(zMapper);
			ChartPropertiesFactory.setAxis3D(chart, x3DAxis, y3DAxis, z3DAxis);

			// Each grid lies on a plane at 0.0 of one axis and is spanned by the other two axes'
			// mappers.
			grid3DXY = new Grid(new PlaneMapper3DX(0.0), xMapper, yMapper);
			grid3DYZ = new Grid(new PlaneMapper3DY(0.0), yMapper, zMapper);
			grid3DXZ = new Grid(new PlaneMapper3DZ(0.0), xMapper, zMapper);

			ChartPropertiesFactory.setGrid3D(chart3D, chart, grid3DXY,
					grid3DYZ, grid3DXZ);

			// Grids are added here and, once all six objects exist, are installed again together
			// with the axes after reset below.
			chart3D.addObject(grid3DXY);
			chart3D.addObject(grid3DYZ);
			chart3D.addObject(grid3DXZ);

		}

		AbstractChartSeries[] chartSeries = null;

		if (numberOfSeries > 0 && (types[0] == Series.SERIES_TYPE_PIE && types[0] == Series.SERIES_TYPE_DOUGHNUT))
			chartSeries = new AbstractChartSeries[1];
		else
			chartSeries = new AbstractChartSeries[numberOfSeries];

		// dm is shared across iterations; the pie branch relies on it keeping the PieModel created
		// by the first pie or doughnut series, so every slice lands in one model.
		AbstractChartDataModel dm = null;

		// One date format, taken from the chart data, is used to parse every series below.
		DateFormat formater = chart.getChartdata().getDateFormat();

		for (int i = 0; i < numberOfSeries; i++) {

			// A surface series reads its data as a matrix, normalizes it, and is colored with the
			// default ContourMap palette created with size 10.
			if (types[i] == Series.SERIES_TYPE_SURFACE) {
				double[][] matrix = null;
				// A surface parse failure is reported as a generic exception.
				try {
					matrix = ChartDataParser
							.getSurface3DMatrix((chart.getChartdata()
									.getSeries(i)));
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception("Error while reading the data");
				}

				NormalizedMatrix nm = ChartPropertiesFactory
						.createF3DMatrix(matrix);
				chartSeries[i] = new SurfaceSeries3D(nm);

				((SurfaceSeries3D) chartSeries[i])
						.setFillPalette(ContourMap.createDefaultPalette(10));

			}

			// Line and scatter series read X, Y and Z values, each parsed with the type of its own
			// axis, into one 3D model; any parse failure is rethrown as a generic exception.
			if (types[i] == Series.SERIES_TYPE_LINE || types[i] == Series.SERIES_TYPE_SCATTER) {

				Object[] xValues = null;
				Object[] zValues = null;
				Object[] yValues = null;

				try {
					xValues = ChartDataParser.getXData(chart.getChartdata()
							.getSeries(i), formater, chart.getXaxis().getType());

					yValues = ChartDataParser.getYData(chart.getChartdata()
							.getSeries(i), formater, chart.getYaxis().getType());

					zValues = ChartDataParser.getZData(chart.getChartdata()
							.getSeries(i), formater, chart.getZaxis().getType());

					dm = new MathChartDataModel3D(xValues, yValues, zValues,
							serNames[i]);
				} catch (Exception e) {
					throw new Exception("Error while reading the data");
				}

				if (types[i] == Series.SERIES_TYPE_LINE) {

					// A connected series takes its line color and stroke; a fill adds a projection
					// onto ProjectionPlane(1) in the fill background color, and a marker
					// definition adds markers.
					chartSeries[i] = new ConnectedSeries3D((ChartDataModel3D) dm, xMapper,
							yMapper, zMapper);

					((ConnectedSeries3D) chartSeries[i]).setLineColor(chart
							.getChartdata().getSeries(i).getLine().getColor());
					((ConnectedSeries3D) chartSeries[i]).setStroke(chart
							.getChartdata().getSeries(i).getLine().getStroke());

					// if projection required
					if (chart.getChartdata().getSeries(i).getFill() != null)
						((ConnectedSeries3D) chartSeries[i]).showProjection(
								new ProjectionPlane(1), chart
										.getChartdata().getSeries(i).getFill()
										.getBgcolor());

					// if marker required
					if (chart.getChartdata().getSeries(i).getMarker() != null) {

						SimpleMarkerBase smb = ChartPropertiesFactory
								.getMarker(chart.getChartdata().getSeries(i)
										.getMarker());
						((ConnectedSeries3D) chartSeries[i])
								.showMarkers(smb);

					}

				} else {// scatterseries

					// A scatter series uses the line color and the stroke, the stroke set through
					// its style field, plus markers when defined.
					chartSeries[i] = new ScatterSeries3D((ChartDataModel3D) dm,
							xMapper, yMapper, zMapper);

					((ScatterSeries3D) chartSeries[i]).setLineColor(chart
							.getChartdata().getSeries(i).getLine().getColor());

					// if marker is requeired
					if (chart.getChartdata().getSeries(i).getMarker() != null) {

						((ScatterSeries3D) chartSeries[i])
								.showMarkers(ChartPropertiesFactory
										.getMarker(chart.getChartdata()
												.getSeries(i).getMarker()));

					}

					((ScatterSeries3D) chartSeries[i])
							.setLineColor(chart.getChartdata().getSeries(i)
									.getLine().getColor());

					// applying the line stroke
					((ScatterSeries3D) chartSeries[i]).style.setStroke(
							chart.getChartdata().getSeries(i).getLine()
									.getStroke());

				}

			}

			// Each pie or doughnut series adds one slice, labeled with its series name and holding
			// its first parsed value. With three pie series A, B and C, the model ends with slices
			// A, B and C.
			if (types[i] == Series.SERIES_TYPE_PIE || types[i] == Series.SERIES_TYPE_DOUGHNUT) {
				if (dm == null)
					dm = new PieModel();

				Object[] values = null;

				if (i < numberOfSeries) {

					values = ChartDataParser.getValueData(chart.getChartdata()
							.getSeries(i), chart.getChartdata().getDateFormat());

					((PieModel) dm).addPoint(serNames[i], values[0]);
				}

				// Only at the last series is the single pie or doughnut series built, in slot 0.
				if (i == numberOfSeries - 1) {

					if (types[i] == Series.SERIES_TYPE_DOUGHNUT) {
						// A doughnut gets exploding and zooming slices and an inner radius of 0.4.
						chartSeries[0] = new DoughnutSeries3D((ChartDataModel2D) dm);

						// Let the slices explode if they wish so
						((DoughnutSeries3D) chartSeries[0]).enableExploding(true);
						((DoughnutSeries3D) chartSeries[0]).enableZooming(true);

						((DoughnutSeries3D) chartSeries[0]).setInnerRadius(.4);

					} else {
						// A plain pie is built with Z plane mappers at 0.5 and 0.4 and a slice
						// smoothness of 0.1.
						chartSeries[0] = new PieSeries3D((ChartDataModel2D) dm,
								new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4));
						((PieSeries3D) chartSeries[0]).setSliceSmoothnessLevel(0.1);
					}

					// in case if labels required

					ChartPropertiesFactory.setLabels(chart, numberOfSeries,
							(PieSeries3D) chartSeries[0]);
					// Transparency for the whole pie comes from the first series' fill.
					if (chart.getChartdata().getSeries(0).getFill() != null)
						chartSeries[0].setTransparencyValue(chart
								.getChartdata().getSeries(0).getFill()
								.getTransparency());

					// This ends the loop: with three pie series, i is 2 here, becomes 3, fails i <
					// 1, and only slot 0 is added below.
					numberOfSeries = 1;

				}

			}

			if (types[i] == Series.SERIES_TYPE_RIBBON) {

				dm = createDataModel(chart, catNames, formater, i);

				// Ribbon series i of n occupies the X slab from i/n to (i+1)/n; with n = 4 and i =
				// 1 the ribbon spans 0.25 to 0.5.
				chartSeries[i] = new RibbonSeries((ChartDataModel2D) dm,
						new PlaneMapper3DX(1.0 / numberOfSeries * i),
						new PlaneMapper3DX(1.0 / numberOfSeries * i + 1.0
								/ numberOfSeries), yMapper, zMapper);

				// The shared styling also sets the projector's scaling and rotation on every call.
				styleRibbonSeries(chart, chartSeries, i);

			}

			if (types[i] == Series.SERIES_TYPE_BAR) { // bar series, laid out side by side by the chart

				// Bar models come from the same helper as ribbons, so categories become their X
				// values when present.
				dm = createDataModel(chart, catNames, formater, i);

				chartSeries[i] = new BarSeries3D((ChartDataModel2D) dm, yMapper, zMapper);
				ChartPropertiesFactory.setBarFill(chart, (BarSeries) chartSeries[i], i);

			}

			if (types[i] == Series.SERIES_TYPE_SPLINE) { // spline ribbon series

				dm = createDataModel(chart, catNames, formater, i);

				// Spline ribbons use the same slab layout along X as plain ribbons.
				chartSeries[i] = new SplineRibbonSeries((ChartDataModel2D) dm,
						new PlaneMapper3DX(1.0 / numberOfSeries * i),
						new PlaneMapper3DX(1.0 / numberOfSeries * i + 1.0
								/ numberOfSeries), yMapper, zMapper);
				styleRibbonSeries(chart, chartSeries, i);

			}

			// Pie and doughnut series are skipped here because their slot is filled only once, at
			// the last index; every other type gets null-value display, fill transparency and the
			// series name.
			if (types[i] != Series.SERIES_TYPE_PIE && types[i] != Series.SERIES_TYPE_DOUGHNUT) {
				chartSeries[i].setShowNullValues(chart.getChartdata()
						.getSeries(i).isShowNullValues());
				if (chart.getChartdata().getSeries(i).getFill() != null)
					chartSeries[i].setTransparencyValue(chart.getChartdata()
							.getSeries(i).getFill().getTransparency());

				chartSeries[i].setName(serNames[i]);
			}
		}

		// reset runs before the axes and objects are set; setObjects then installs the grids
		// followed by the axes, but only when the non-pie branch created all six.
		chart3D.reset();

		chart3D.setAxis(x3DAxis, y3DAxis, z3DAxis);

		if (grid3DXY != null && grid3DYZ != null && grid3DXZ != null
				&& x3DAxis != null && y3DAxis != null && z3DAxis != null)

			chart3D.setObjects(new ChartObject[] { grid3DXY, grid3DYZ, grid3DXZ,
					x3DAxis, y3DAxis, z3DAxis });

		// After pie handling numberOfSeries may be 1, so only slot 0 is added.
		for (int i = 0; i < numberOfSeries; i++) {
			chart3D.addObject(chartSeries[i]);
		}

		// The labeled view wraps the 3D chart and carries the title, notes and legend.
		labeledChart = new LabeledChart(chart3D);

		// title
		ChartPropertiesFactory.setTitle(chart, labeledChart);

		// caption
		ChartPropertiesFactory.setNotes(chart, labeledChart);

		ChartPropertiesFactory.setLegend(chart, chart3D, labeledChart);

		ChartPropertiesFactory.setPlugins(chart, chart3D, null, null);

		chartPanel = new JChartPanel(labeledChart);

		// A marker selector plugin is added only when the chart data defines one.
		if (chart.getChartdata().getMarkerselector() != null)

			chart3D.addPlugin(new MarkerSelector(chart.getChartdata()
					.getMarkerselector()));

		// A failure to set the background image is printed and ignored, and the chart is built
		// without it.
		try {

			if (chart.getBgimage() != null) {

				// the chart takes its background image as a path (AbstractChart.setBgImage(String))
				chart3D.setBgImage(chart.getBgimage());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		chartPanel.setHotSpotMap(new SimpleHotSpotMap());

	}

	/**
	 * Builds a 2D model for a ribbon series. When categories exist they replace the parsed X
	 * values. A null or empty catNames keeps the parsed X values.
	 */
	private AbstractChartDataModel createDataModel(Chart chart,
			Object[] catNames, DateFormat formater, int i) throws Exception {

		// Shared by ribbon, bar and spline series. X data is parsed with the Y axis type and Y
		// data with the Z axis type, matching these series being plotted on the Y and Z mappers.
		Object[] xValues = null;
		boolean pcat = false;

		if (catNames == null || catNames.length <= 0)
			xValues = ChartDataParser.getXData(chart.getChartdata()
					.getSeries(i), formater, chart.getYaxis().getType());
		else
			pcat = true;

		Object[] yValues = ChartDataParser.getYData(chart.getChartdata()
				.getSeries(i), formater, chart.getZaxis().getType());

		if (pcat)
			return new SimpleChartDataModel2D(catNames, yValues);
		else
			return new SimpleChartDataModel2D(xValues, yValues);

	}


	/**
	 * The fill background sets the wall color and the line color sets the fill color. Each call
	 * also sets the shared projector to scaling 0.5, 1.5, 1.5 and rotation 1.0, the same values
	 * every time.
	 */
	private void styleRibbonSeries(Chart chart, AbstractChartSeries[] cs, int i) {

		if (chart.getChartdata().getSeries(i).getFill() != null)
			((RibbonSeries) cs[i]).setWallColor(chart.getChartdata()
					.getSeries(i).getFill().getBgcolor());

		if (chart.getChartdata().getSeries(i).getLine() != null)
			((RibbonSeries) cs[i]).setFillColor(chart.getChartdata()
					.getSeries(i).getLine().getColor());

		((SimpleProjector3D) chart3D.projector()).setScaling(0.5, 1.5, 1.5);
		((SimpleProjector3D) chart3D.projector()).setRotationAngle(1.0);
	}

	/**
	 * Both getters return objects built in the constructor.
	 */
	public JChartPanel getChart() {
		return chartPanel;
	}

	public View getView() {
		return labeledChart;
	}

	/**
	 * Adapts three parallel parsed arrays for line and scatter series; the count comes from X
	 * alone, and Y and Z are read at the same indexes.
	 */
	class MathChartDataModel3D extends SimpleChartDataModel3D implements
			ChartDataModel3D, ChartDataModelAnnotations {

		private ObjectArray xValues;
		private ObjectArray yValues;
		private ObjectArray zValues;

		private String seriesName;

		public MathChartDataModel3D(Object[] xDataArray, Object[] yDataArray,
				Object[] zDataArray, String seriesName) {
			this.xValues = new ObjectArray(xDataArray);
			this.yValues = new ObjectArray(yDataArray);
			this.zValues = new ObjectArray(zDataArray);
			this.seriesName = seriesName;
		}

		public int getValueCount() {
			return xValues.size();
		}

		public Object getXValueAt(int index) {
			return xValues.elementAt(index);
		}

		public Object getYValueAt(int index) {
			return yValues.elementAt(index);
		}

		public Object getZValueAt(int index) {
			return zValues.elementAt(index);
		}

		/**
		 * The description embeds the label: point (1; 2; 3) at index 0 of 5 yields "Series: name",
		 * " Total points: 5", " Index: 0" and " Values: (1; 2; 3)" on separate lines.
		 */
		public String getDescriptionAt(int index) {
			return "Series: " + seriesName + "\n" + " Total points: "
					+ xValues.size() + " " + "\n" + " Index: " + index + "\n"
					+ " Values: " + getLabelAt(index);
		}

		public String getLabelAt(int index) {
			return "(" + xValues.elementAt(index) + "; "
					+ yValues.elementAt(index) + "; "
					+ zValues.elementAt(index) + ")";
		}
	}

	/**
	 * Collects pie slices as parallel lists, with the X value being the slice label and the Y
	 * value its number, so index k pairs the k-th added label and value.
	 */
	class PieModel extends AbstractChartDataModel implements ChartDataModel2D,
			ChartDataModelAnnotations {

		private ArrayList values = new ArrayList();
		private ArrayList labels = new ArrayList();

		public PieModel() {
		}

		/**
		 * Add a new data point to the model.
		 */

		public void addPoint(String label, Object decimal) {
			values.add(decimal);
			labels.add(label);
		}

		public Object getYValueAt(int iIndex) {
			return values.get(iIndex);
		}

		public Object getXValueAt(int iIndex) {
			return labels.get(iIndex);
		}

		public int getValueCount() {
			return labels.size();
		}

		/**
		 * The description is the label, then the value on a new line.
		 */
		public String getDescriptionAt(int iIndex) {
			return labels.get(iIndex) + "\n" + getYValueAt(iIndex);
		}

		public String getLabelAt(int iIndex) {
			return labels.get(iIndex).toString();
		}

	}
}
