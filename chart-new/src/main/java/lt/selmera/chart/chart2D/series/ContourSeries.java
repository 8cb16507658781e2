package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AspectRatio;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/**
 * A contour (isoline) series over a matrix model whose cells hold the heights (KEY at each row and
 * column; the rows and columns lie evenly over the axes). The contour strategy triangulates the
 * points and fills each band between two contour levels in the colour the palette gives that level.
 */
public class ContourSeries extends AbstractChartSeries<SeriesPaintTags, Projector2D> {
	private static final long serialVersionUID = 1L;

	protected PlaneMapper mapper = new PlaneMapper2D();
	private int levelCount = 10;
	private double[] levels;
	private boolean userLevels;
	private Color[] palette;
	private boolean wireFrame;
	private AspectRatio aspectRatio = AspectRatio.NONE;
	private LegendEntry[] legendEntries;
	private boolean dirty = true;

	public ContourSeries(MatrixDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		super(model, metaModel);
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
		style.setTag("contour");
		style.setObject("strategy", new ContourStrategy<Projector2D>());
	}

	public ContourSeries(MatrixDataModel model, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, null, xMapper, yMapper, null);
	}

	@SuppressWarnings("unchecked")
	public ContourStrategy<Projector2D> getStrategy() {
		return (ContourStrategy<Projector2D>) style.getObject("strategy");
	}

	public void setStrategy(ContourStrategy<Projector2D> strategy) {
		style.setObject("strategy", strategy);
		dirty = true;
	}

	@Override
	protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
		dirty = true;
		super.handleDataModelChangeEvent(event);
	}

	private void prepare() {
		ContourStrategy<Projector2D> strategy = getStrategy();
		if (dirty) {
			strategy.preprocesing(getDataModel().castToMatrix(), zMapper);
			dirty = false;
			if (!userLevels)
				levels = null;
		}
		if (levels == null) {
			levels = new double[levelCount];
			for (int i = 0; i < levelCount; i++)
				levels[i] = (double) i / levelCount;
			legendEntries = null;
		}
		if (palette == null || palette.length < levels.length)
			palette = ColorPalette.DEFAULT_CONTOUR_PALETTE.getPalette(levels.length);
	}

	@Override
	public void draw(AbstractGraphics g) {
		super.draw(g);
		prepare();
		getStrategy().draw(g, getProjector(), mapper, getChart().container().getHotSpotMap(), style, this);
	}

	/**
	 * Lower bounds of the contour bands, ascending, as the z mapper maps the heights (0..1): the
	 * strategy compares the mapped heights with them and labels the legend with their values.
	 */
	public double[] getContourLevels() {
		if (levels == null && getDataModel() != null)
			prepare();
		return levels;
	}

	public void setContourLevels(double[] levels) {
		this.levels = levels == null ? null : levels.clone();
		this.userLevels = levels != null;
		this.legendEntries = null;
		repaint();
	}

	/**
	 * How many evenly spaced levels are made when none are set.
	 */
	public void setLevelCount(int levelCount) {
		this.levelCount = Math.max(1, levelCount);
		if (!userLevels)
			levels = null;
		repaint();
	}

	public Color[] getColorPalette() {
		if (palette == null)
			palette = ColorPalette.DEFAULT_CONTOUR_PALETTE.getPalette(levels != null ? levels.length : levelCount);
		return palette;
	}

	/**
	 * A copy of the palette, which the caller may change freely.
	 */
	public Color[] getPaletteCopy() {
		return getColorPalette().clone();
	}

	public void setColorPalette(Color[] palette) {
		this.palette = palette;
		repaint();
	}

	public boolean isWireFrame() {
		return wireFrame;
	}

	/**
	 * A wire frame draws only the contour lines, without filling the bands.
	 */
	public void setWireFrame(boolean wireFrame) {
		this.wireFrame = wireFrame;
		repaint();
	}

	public AspectRatio getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(AspectRatio aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	/**
	 * The model the hot spots of the bands refer to.
	 */
	public DataModel getMarkerData() {
		return getDataModel();
	}

	public LegendEntry[] getLegendEntries() {
		if (legendEntries == null) {
			double[] l = getContourLevels();
			legendEntries = getStrategy().createLegendEntries(this, l == null ? levelCount : l.length);
		}
		return legendEntries;
	}

	@Override
	public LegendEntry[] createLegendEntries() {
		return showLegend ? getLegendEntries() : null;
	}

	private Object extreme(DataColumnType type, boolean max) {
		MatrixDataModel m = getDataModel().castToMatrix();
		if (m == null)
			return null;
		Double best = null;
		for (int r = 0; r < m.getPointCount(MatrixDimensions.ROWS); r++)
			for (int c = 0; c < m.getPointCount(MatrixDimensions.COLUMNS); c++) {
				Object v = m.getValueAt(type, r, c);
				if (v instanceof Number) {
					double d = ((Number) v).doubleValue();
					if (best == null || (max ? d > best : d < best))
						best = d;
				}
			}
		return best;
	}

	@Override
	public Object getMaxValue(DataColumnType type) {
		return extreme(type, true);
	}

	@Override
	public Object getMinValue(DataColumnType type) {
		return extreme(type, false);
	}
}
