/*
 * Mirrors a wrapped AxisScale so mark and tick positions read as 1 - p, while mark counts and
 * labels pass through unchanged.
 */
package lt.selmera.chart.mapper;

import java.util.Locale;

class AxisScaleInverter implements AxisScale {

	private static final long serialVersionUID = 8976703489716147450L;

	private AxisScale scale;

	public AxisScaleInverter(AxisScale scale) {
		this.scale = scale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double mapMark(int markPosition) {
		return 1.0 - scale.mapMark(markPosition);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int findNearestMark(double position) {
		// The query position is mirrored before lookup so the returned mark index matches the
		// mirrored positions from mapMark.
		return scale.findNearestMark(1.0 - position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMarkCount() {
		return scale.getMarkCount();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabelAt(int markPosition) {
		return scale.getLabelAt(markPosition);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLabelAt(int markPosition, Locale locale) {
		return scale.getLabelAt(markPosition, locale);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AxisScale getSubScale() {
		// A null subscale stays null; otherwise it is mirrored too, so sub-ticks line up with the
		// mirrored marks.
		AxisScale subScale = scale.getSubScale();

		if (subScale != null) {
			subScale = new AxisScaleInverter(subScale);
		}

		return subScale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double[] mapMarkTicks(int tickIndex) {
		// The wrapped scale's ticks are returned with each position mirrored.
		double[] ticks = scale.mapMarkTicks(tickIndex).clone();
		// The loop writes into the clone, leaving the wrapped scale's array untouched.
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = 1.0 - ticks[i];
		}
		return ticks;
	}

}
