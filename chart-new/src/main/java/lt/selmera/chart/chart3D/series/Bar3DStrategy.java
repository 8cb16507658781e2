package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart3D.engine.Bar3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Shape3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Draws each point of a 3D bar series as a box: its key on X, from the base value up to the value
 * on Y, and its EXTENT (or the middle of the depth when the model has none) on Z. The scene
 * spans -0.5..0.5 on X and Z and 0..1 on Y.
 */
public class Bar3DStrategy<ChartProjector extends Projector> extends AbstractBar3DStrategy<ChartProjector> {
	private static final long serialVersionUID = 1L;

	protected double barDepth = 0.01;

	public void setBarWidth(double barWidth) {
		this.barWidth = barWidth;
	}

	public void setBarDepth(double barDepth) {
		this.barDepth = barDepth;
	}

	/**
	 * Where the value 0 (or the axis start, when 0 is off the axis) maps to, clamped to 0..1.
	 */
	protected double getZeroValue(AxisMapper axisMapper) {
		try {
			double z = axisMapper.map(Double.valueOf(0));
			return Math.max(0, Math.min(1, z));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Where the bar below this one ends: the top of the lower model of a stack, else the zero line.
	 */
	protected double getBottomBarTop(int pointIndex, DataColumnType column, AxisMapper axisMapper, Object overlay) {
		if (model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null) {
			Double bottom = ((StackedDataModel) model).getBottomValueAt(column, pointIndex);
			if (bottom != null)
				return axisMapper.map(bottom);
		}
		return getZeroValue(axisMapper);
	}

	private AxisMapper valueMapper() {
		return orientation == Orientation.HORIZONTAL ? xMapper : yMapper;
	}

	private DataColumnType valueColumn() {
		return orientation == Orientation.HORIZONTAL ? DataColumnType.KEY : DataColumnType.VALUE;
	}

	@Override
	public double getBarBottom(int pointIndex, Object base) {
		AxisMapper m = valueMapper();
		return getBottomBarTop(pointIndex, valueColumn(), m, base) + m.map(base) - getZeroValue(m);
	}

	@Override
	public double getBarTop(int pointIndex) {
		AxisMapper m = valueMapper();
		return m.map(model.getValueAt(valueColumn(), pointIndex)) + m.map(baseValue) - getZeroValue(m);
	}

	@Override
	public double getBarPosition(int pointIndex) {
		AxisMapper m = orientation == Orientation.HORIZONTAL ? yMapper : xMapper;
		DataColumnType c = orientation == Orientation.HORIZONTAL ? DataColumnType.VALUE : DataColumnType.KEY;
		return m.map(model.getValueAt(c, pointIndex));
	}

	@Override
	protected double getBarWidth() {
		return barWidth;
	}

	@Override
	protected Rectangle2D getBarBoundaries(int pointIndex, Object base) {
		double pos = getBarPosition(pointIndex);
		double bottom = getBarBottom(pointIndex, base);
		double top = getBarTop(pointIndex);
		return new Rectangle2D(pos - barWidth / 2, Math.min(bottom, top), barWidth, Math.abs(top - bottom));
	}

	@Override
	public Shape2D getDefaultShape() {
		return Shapes.BAR_SHAPE.getShape();
	}

	/**
	 * Scale and position of the unit bar for one point, or null when the bar lies off the chart.
	 */
	protected Transformation3D getTransformation(Orientation orientation, int floatingIndex, int pointIndex,
			double width, double depth, ChartProjector projector) {
		Projector3D projector3D = (Projector3D) projector;
		double bottom = Math.max(0, Math.min(1, getBarBottom(pointIndex, baseValue)));
		double top = Math.max(0, Math.min(1, getBarTop(pointIndex)));
		width /= projector3D.getChartScaleX();
		depth /= projector3D.getChartScaleZ();
		double originX = xMapper.map(model.getValueAt(DataColumnType.KEY, pointIndex));
		if (originX + width / 2 < 0 || originX - width / 2 > 1)
			return null;
		Object z = model.getValueAt(DataColumnType.EXTENT, pointIndex);
		double originZ = z == null ? 0.5 : zMapper.map(z);
		if (originZ + depth / 2 < 0 || originZ - depth / 2 > 1)
			return null;
		return new Transformation3D(width, Math.abs(top - bottom), depth, originX - 0.5, Math.min(bottom, top), originZ - 0.5,
				0, 0, 0);
	}

	@Override
	public void drawPrimitive(AbstractGraphics g, int pointIndex, ChartProjector projector, HotSpotMap hotSpotMap,
			boolean antialias, Object base, AbstractBarSeries abstractSeries) {
		if (model.getValueAt(DataColumnType.VALUE, pointIndex) == null
				|| model.getValueAt(DataColumnType.KEY, pointIndex) == null)
			return;
		Transformation3D t = getTransformation(orientation, 0, pointIndex, barWidth, barDepth, projector);
		if (t == null)
			return;
		if (shape == null)
			shape = new Bar3D();
		Shape3D<?> s = shape;
		s.setBounds(0, 0, 0, 1, 1, 1);
		s.setDrawTransformation(t, 0.5, 0, 0.5);
		PaintMode paintMode = abstractSeries.getPaintMode();
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Shape3D<Projector> raw = (Shape3D) s;
		raw.draw(pointIndex, g, projector, mapper, SeriesPaintTags.DEFAULT,
				SeriesHelper.getChartObjectStyle(metaModel, model, style, pointIndex), paintMode, false);
	}

	@Override
	public void dispose() {
		if (shape != null)
			shape.dispose();
	}
}
