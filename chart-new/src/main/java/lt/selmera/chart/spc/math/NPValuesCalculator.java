package lt.selmera.chart.spc.math;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.DataFormatException;

/**
 * np-chart: the number of defective items in samples of a fixed size n. Centre n*p-bar, limits
 * n*p-bar +/- 3 sqrt(n*p-bar*(1 - p-bar)), the lower one no less than 0.
 */
public class NPValuesCalculator extends CValuesCalculator {

	private final int samplesCount;

	public NPValuesCalculator(int samplesCount) {
		this.samplesCount = samplesCount;
	}

	@Override
	protected void validateDataModel(ChartDataModel model) throws DataFormatException {
		if (samplesCount <= 0)
			throw new DataFormatException("np-chart sample size must be positive");
		validateDataModel("np-chart ", model, 1, 1, 1, null);
		for (double d : counts(model))
			if (d < 0 || d > samplesCount)
				throw new DataFormatException("np-chart defective count must be between 0 and the sample size");
	}

	@Override
	protected double halfWidth(ChartDataModel model) throws DataFormatException {
		double np = center(model);
		double p = np / samplesCount;
		return 3 * Math.sqrt(np * (1 - p));
	}
}
