/*
 * Computes where each floating bar starts and ends, then turns that into a box transformation. The
 * bar runs along Y for a vertical orientation and along X otherwise. Its bottom adds the bottom
 * bar top, the mapped extent and the mapped overlay, and its top adds the mapped point value, the
 * mapped extent and the mapped base value. getTransformation combines both, scales width and depth
 * by the projector, and trims the box to the unit range on X and Z, returning null when nothing
 * remains.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;

/**
 * The floating Bar3D strategy. The bar of a floating chart has a floating bottom and top, i.e. both the bottom and the
 * top might get mapped to a non-zero coordinate.
 */

public class FloatingBar3DStrategy<ChartProjector extends Projector> extends Bar3DStrategy<ChartProjector> {

	private static final long serialVersionUID = -5269060230029987587L;

	@Override
	public double getBarBottom(int pointIndex, Object overLay) {
		Object extValue = model.getValueAt(DataColumnType.EXTENT, pointIndex);

		switch (orientation) {
		case VERTICAL: {
			// Subtracting twice the zero position removes the zero offset carried by the two added
			// mapped terms, so they act as shifts; with zero at 0.2, 0.5 + 0.3 + 0.2 - 0.4 gives
			// 0.6.
			return getBottomBarTop(pointIndex, DataColumnType.VALUE, yMapper, overLay) + yMapper.map(extValue)
					+ yMapper.map(overLay) - 2.0D * getZeroValue(yMapper);
		}
		default: {
		}
		}
		return getBottomBarTop(pointIndex, DataColumnType.KEY, xMapper, overLay) + xMapper.map(extValue)
				+ xMapper.map(overLay) - 2.0D * getZeroValue(xMapper);
	}

	@Override
	public double getBarTop(int pointIndex) {
		return getBarTopValue(pointIndex, model.getValueAt(DataColumnType.EXTENT, pointIndex));
	}

	protected double getBarTopValue(int pointIndex, Object value) {
		switch (orientation) {
		case VERTICAL: {
			return yMapper.map(model.getValueAt(DataColumnType.VALUE, pointIndex)) + yMapper.map(value)
					+ yMapper.map(baseValue) - 2.0D * getZeroValue(yMapper);
		}
		default: {
		}
		}
		return xMapper.map(model.getValueAt(DataColumnType.KEY, pointIndex)) + xMapper.map(value)
				+ xMapper.map(baseValue) - 2.0D * getZeroValue(xMapper);
	}

	@Override
	protected Transformation3D getTransformation(Orientation orientation, int floatingIndex, int pointIndex,
			double width, double depth, ChartProjector projector) {
		Projector3D projector3D = (Projector3D) projector;
		double bottom = getBarBottom(pointIndex, baseValue);
		if (bottom < 0.0D)
			bottom = 0.0D;
		width /= projector3D.getChartScaleX();
		double height = getBarTop(pointIndex) - bottom;
		depth /= projector3D.getChartScaleZ();
		double originX = xMapper.map(model.getValueAt(DataColumnType.KEY, pointIndex));
		// clip the bar to the [0, 1] range along X
		if (originX - width / 2.0D <= 0.0D) {
			double tmpEnd = originX + width / 2.0D;
			if (tmpEnd < 0.0D) {
				return null;
			}
			originX += (width - tmpEnd) / 2.0D;
			width = tmpEnd;
		} else if (originX + width / 2.0D >= 1.0D) {
			// Distance from the left edge to 1; origin 0.95 and width 0.2 give 0.15 and a new
			// origin of 0.925.
			double tmpStart = 1.0D - originX + width / 2.0D;

			if (tmpStart < 0.0D) {
				return null;
			}
			originX -= (width - tmpStart) / 2.0D;
			width = tmpStart;
		}
		double originY = bottom;
		double originZ = zMapper.map(model.getValueAt(DataColumnType.EXTRA, pointIndex));
		// clip the bar to the [0, 1] range along Z
		if (originZ - depth / 2.0D <= 0.0D) {
			double tmpEnd = originZ + depth / 2.0D;
			if (tmpEnd < 0.0D) {
				return null;
			}
			originZ += (depth - tmpEnd) / 2.0D;
			depth = tmpEnd;
		} else if (originZ + depth / 2.0D >= 1.0D) {
			double tmpStart = 1.0D - originZ + depth / 2.0D;

			if (tmpStart < 0.0D) {
				return null;
			}
			originZ -= (depth - tmpStart) / 2.0D;
			depth = tmpStart;
		}
		// X and Z are shifted by 0.5 so the unit range is centred on zero, while Y keeps the
		// clamped bottom.
		return new Transformation3D(width, height, depth, originX - 0.5D, originY, originZ - 0.5D, 0.0D, 0.0D,
				0.0D);
	}
}
