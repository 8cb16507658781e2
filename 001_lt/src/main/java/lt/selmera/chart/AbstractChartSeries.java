package lt.selmera.chart;

import java.awt.Color;
import java.util.Properties;

import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;

/**
 * Abstract base class for charting series implementations. Contains commonly
 * used data and methods for managing data series by providing means to control
 * it's rendering and handles data model change events.
 * 
 */
public abstract class AbstractChartSeries extends AbstractChartObject implements ChartSeries, StylesheetConstants {
	/**
	 * Data model associated with this chart series.
	 */
	private final ChartDataModel dataModel;

	/**
	 * Data series name.
	 */
	private String name = "<untitled>";

	/**
	 * Defines if series is displayed in legend.
	 */
	private boolean legendVisible = true;

	/**
	 * Controls whether null values are shown.
	 */
	private boolean showNullValues = false;

	/**
	 * Listener of associated data model.
	 */
	private final ChartDataModelListener dataModelListener = new ChartDataModelListener() {
		public void modelChanged(ChartDataModelChangeEvent e) {
			// Model events go through the overridable handleDataModelChangeEvent, not straight to
			// repaint.
			handleDataModelChangeEvent(e);
		}
	};

	/**
	 * Array of colors from whose sequence colors for data series are assigned.
	 */
	private Color[] seriesColors = { Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.gray, Color.orange, Color.magenta, Color.pink,
			Color.black };

	/**
	 * Index of the next series color, shared by all series.
	 */
	private static int seriesColorIndex = 0;

	/**
	 * Specifies how series is rendered. Accepts any combination of PAINT_FILL and
	 * PAINT_STROKE constants.
	 */
	protected int paintMode = 3;

	/**
	 * Constructs a new empty <code>AbstractChartSeries</code>, not linked with
	 * any data model.
	 */
	public AbstractChartSeries() {
		super();
		// With no data model, activate() skips listener registration.
		this.dataModel = null;
	}

	/**
	 * Constructs a new <code>AbstractChartSeries</code>, associated with
	 * specified data model.
	 */
	public AbstractChartSeries(ChartDataModel dataModel) {
		super();
		this.dataModel = dataModel;
	}

	public ChartDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * Handles <code>ChartDataModelChangeEvent</code>. Calls
	 * <code>repaint()</code> method. Can be overridden to provide more specific
	 * implementation.
	 * 
	 * @param e event to pass
	 */
	protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
		// Does nothing visible while the series has no chart, because repaint() checks chart().
		repaint();
	}

	protected void activate() {
		super.activate();
		// The model is listened to only while the series is attached to a chart, so a detached
		// series ignores model changes.
		if (dataModel != null) {
			dataModel.addListener(dataModelListener);
		}
	}

	protected void deactivate() {
		if (dataModel != null) {
			dataModel.removeListener(dataModelListener);
		}
		super.deactivate();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		// The description is the name unless overridden.
		return this.getName();
	}
	
	public String getShortDescription() {
		return null;
	}
	
	public ChartEntity getParentEntity() {
		// The chart is this series' parent entity, which is the link HotSpotMap.contains walks
		// upward.
		return this.chart();
	}
	
	public void fillEntitySheet(Properties entitySheet) {
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Legend related
	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Called to create this data series symbol in the legend. Returns
	 * <code>null</code> by default; subclasses override it to provide a symbol.
	 * 
	 * @return a symbol, which represents this chart series in the legend
	 */
	public LegendSymbol createLegendSymbol() {
		return null;
	}

	/**
	 * Creates a new <code>Legend.Entry</code>, if this series is visible,
	 * according to <code>legendVisible</code> property and has not <code>null</code>
	 * legend symbol.
	 * 
	 * @return a new <code>Legend.Entry</code> or <code>null</code>, if
	 *         series is invisible or has <code>null</code> legend symbol
	 */
	public Legend.Entry createLegendEntry() {
		// Visibility is checked first, so a hidden series never builds a symbol.
		if (!legendVisible) {
			return null;
		}
		LegendSymbol symbol = createLegendSymbol();
		if (symbol == null) {
			return null;
		} else {
			// The label comes from the name field, not getDescription(). Overriding the
			// description does not change the legend text.
			return new Legend.Entry(name, symbol);
		}
	}

	/**
	 * Sets legend visibility property to defined state.
	 * 
	 * @param visible boolean value that specifies of series should be shown in
	 *        the legend or not
	 */
	public void showLegend(boolean visible) {
		this.legendVisible = visible;
	}

	/**
	 * Sets null value processing mode.
	 * 
	 * @param showNullValues whether null values of the data series are shown
	 */
	public void setShowNullValues(boolean showNullValues) {
		this.showNullValues = showNullValues;
	}

	/**
	 * Gets null value processing mode.
	 * 
	 * @return <code>true</code> if null values are shown
	 */
	public boolean getShowNullValues() {
		return this.showNullValues;
	}

	protected Color getSeriesColor() {
		// The index is static, so all series share one rotation through the ten colors. The
		// eleventh call gets red again. Every call advances it, so a series should call once and
		// keep the result.
		Color result = seriesColors[seriesColorIndex % seriesColors.length];
		seriesColorIndex++;
		return result;
	}

	/**
	 * Sets painting mode.
	 * 
	 * @param mode <code>PAINT_FILL</code>, <code>PAINT_STROKE</code> or
	 *        combination of both
	 */
	public void setPaintMode(int mode) {
		this.paintMode = mode;
	}

	/**
	 * Gets painting mode.
	 * 
	 * @return paintMode field
	 */
	public int getPaintMode() {
		return paintMode;
	}

	public static int sharedFlag = 0;

}
