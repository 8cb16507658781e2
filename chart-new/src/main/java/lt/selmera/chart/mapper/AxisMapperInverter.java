/*
 * Turns another mapper's output upside down by mirroring positions in the unit projection space as
 * 1 - x, so 0.25 from the wrapped mapper becomes 0.75. Listeners, projection range, key formatting
 * and preferred sizes go straight to the wrapped mapper. The view range is a mirrored wrapper
 * built once, from the view range the wrapped mapper returned at construction. Bar and series
 * spacing are not delegated and use this instance's own inherited fields.
 */
package lt.selmera.chart.mapper;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

public class AxisMapperInverter extends AbstractAxisMapper {

	private static final long serialVersionUID = 2636637848632428268L;

	protected AxisMapper mapper;
	protected InvertedAxisMapperRange invertedRange;

	public AxisMapperInverter(AxisMapper mapper) {
		this.mapper = mapper;
		this.invertedRange = new InvertedAxisMapperRange(mapper.getViewRange());
	}

	public AxisMapper getMapper() {
		return this.mapper;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(AxisMapperListener listener) {
		mapper.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListener(AxisMapperListener listener) {
		mapper.removeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisScale getScale() {
		// A new inverting wrapper is created on every call, so scale objects from separate calls
		// are not identical.
		return new AxisScaleInverter(mapper.getScale());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double map(Object value) {
		return 1.0 - mapper.map(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object mapBack(double x) {
		return mapper.mapBack(1.0 - x);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String formatKey(Object key) {
		return mapper.formatKey(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProjectionRange(double minimum, double maximum) {
		mapper.setProjectionRange(minimum, maximum);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisMapperRange getProjectionRange() {
		return mapper.getProjectionRange();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getPreferredHeight(AbstractGraphics g, AbstractTextPainter textPainter) {
		return mapper.getPreferredHeight(g, textPainter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter textPainter) {
		return mapper.getPreferredWidth(g, textPainter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisMapperRange getViewRange() {
		return this.invertedRange;
	}

	/**
	 * Because addListener delegates, this instance's own listener list stays empty and has nothing
	 * to notify.
	 */
	@Override
	protected void fireMappingChanged() {
		// listeners are registered on the wrapped mapper
	}

	protected static class InvertedAxisMapperRange implements AxisMapperRange {

		private AxisMapperRange range;

		public InvertedAxisMapperRange(AxisMapperRange range) {
			this.range = range;
		}

		public void addListener(AxisMapperRangeListener listener) {
			this.range.addListener(listener);
		}

		public boolean isAdjusting() {
			return this.range.isAdjusting();
		}

		public boolean isMoreZoomAvailable() {
			return this.range.isMoreZoomAvailable();
		}

		public void removeListener(AxisMapperRangeListener listener) {
			this.range.removeListener(listener);
		}

		/**
		 * The width of an interval is unchanged by mirroring, so it passes through as is.
		 */
		public void setExtent(double extent) {
			this.range.setExtent(extent);
		}

		public void setIsAdjusting(boolean isAdjusting) {
			this.range.setIsAdjusting(isAdjusting);
		}

		/**
		 * Passes 1 - (minimum + extent), the underlying minimum that puts the mirrored interval's
		 * lower end at minimum while the current extent is kept.
		 */
		public void setMinimum(double minimum) {
			this.range.setMinimum(1.0 - (minimum + (this.range.getMaximum()
					.doubleValue() - this.range.getMinimum().doubleValue())));
		}

		/**
		 * Endpoints swap and mirror, e.g. 0.2..0.5 here becomes 0.5..0.8 underneath, and
		 * getMinimum then reports 1 - 0.8 = 0.2.
		 */
		public void setRange(double min, double max) {
			this.range.setRange(1.0 - max, 1.0 - min);
		}

		public Double getMaximum() {
			return 1.0 - this.range.getMinimum().doubleValue();
		}

		public Double getMinimum() {
			return 1.0 - this.range.getMaximum().doubleValue();
		}

	}

}
