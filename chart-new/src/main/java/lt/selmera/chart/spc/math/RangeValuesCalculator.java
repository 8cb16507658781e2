/*
 * Computes the lines of a range control chart. The plotted line is each subgroup's range, the
 * center is the average range, and the limits are the average range minus or plus 3 × getd3(n) ×
 * sigmaX, unless user limits replace them. Each method validates the model before doing anything
 * else. Each operation has two forms: one returns a new model, and the other clears the supplied
 * result model and fills it. Calculated limits need a constant sample size; otherwise a
 * DataFormatException is thrown.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Range model calculator.
 * <p>
 * Extension of ControlValuesCalculator to calculate specifically the Range
 * model.
 * </p>
 * 
 * @see ControlValuesCalculator
 */
public class RangeValuesCalculator extends ControlValuesCalculator {

    /** User defined upper limit for the histogram. */
    protected Double histUcl = null;

    /** User defined lower limit for the histogram. */
    protected Double histLcl = null;

    /**
     * Constructs a RangeValuesCalculator without user defined limits.
     */
    public RangeValuesCalculator() {
        this(null, null);
    }

    /**
     * Constructs a more specific RangeValuesCalculator with provided limit
     * values.
     * 
     * @param lcl
     *            user defined lower limit
     * @param ucl
     *            user defined upper limit
     */
    public RangeValuesCalculator(final Double lcl, final Double ucl) {
        // Either limit may be null; a null limit falls back to calculation.
        this.histLcl = lcl;
        this.histUcl = ucl;
    }

    @Override
    public ChartDataModel getLCL(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);

        // A user lower limit is used exactly as given, without clipping at zero.
        if (this.histLcl != null) {
            return this.fillConstant(this.histLcl, model);
        }
        if (this.isNconstant(model)) {
            final double lclValue = this.averageRange(model) - 3.0
                    * getd3(this.getN(model)) * this.sigmaX(model);

            // A negative result is clipped to zero, since a range is never negative. Example:
            // average range 1.0 with 3 × d3 × sigmaX = 1.5 gives -0.5, so the line is drawn at 0.
            if (lclValue > 0) {
                return this.fillConstant(lclValue, model);
            } else {
                return this.fillConstant(0.0, model);
            }
        }

        throw new DataFormatException(
                "LCL calculation when sample size is not constant is not yet supported");
    }

    @Override
    public void getLCL(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {

        this.validateDataModel(model);
        // The result model is cleared first, so repeated calls do not append. On the throwing
        // branch below, the caller is left with an empty model.
        result.removeAll();
        if (this.histLcl != null) {
            this.fillConstant(this.histLcl, model, result);
        } else if (this.isNconstant(model)) {
            final double lclValue = this.averageRange(model) - 3.0
                    * getd3(this.getN(model)) * this.sigmaX(model);

            if (lclValue > 0) {
                this.fillConstant(lclValue, model, result);
            } else {
                this.fillConstant(0.0, model, result);
            }
        } else {
            throw new DataFormatException(
                    "LCL calculation when sample size is not constant is not yet supported");
        }
    }

    @Override
    public ChartDataModel getUCL(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);

        if (this.histUcl != null) {
            return this.fillConstant(this.histUcl, model);
        } else if (this.isNconstant(model)) {
            // The upper limit adds the same term that getLCL subtracts, and it is not clipped.
            final double lclValue = this.averageRange(model) + 3.0
                    * getd3(this.getN(model)) * this.sigmaX(model);
            return this.fillConstant(lclValue, model);
        } else {
            throw new DataFormatException(
                    "UCL calculation when sample size is not constant is not yet supported");
        }
    }

    @Override
    public void getUCL(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {

        this.validateDataModel(model);
        result.removeAll();
        if (this.histUcl != null) {
            this.fillConstant(this.histUcl, model, result);
        } else if (this.isNconstant(model)) {
            final double lclValue = this.averageRange(model) + 3.0
                    * getd3(this.getN(model)) * this.sigmaX(model);
            this.fillConstant(lclValue, model, result);
        } else {
            throw new DataFormatException(
                    "UCL calculation when sample size is not constant is not yet supported");
        }
    }

    @Override
    public ChartDataModel getChartLine(final ChartDataModel dataModel)
            throws DataFormatException {
        this.validateDataModel(dataModel);

        // Each point's VALUE must be a List. The cast cannot fail here because validateDataModel
        // has already iterated every point as a List.
        final double[] rangeValues = new double[dataModel.getPointCount()];
        for (int i = 0; i < rangeValues.length; i++) {
            rangeValues[i] = this
                    .getRange((List<?>) dataModel.getValueAt(
                            DataColumnType.VALUE, i));
        }
        return this.fill(rangeValues, dataModel);
    }

    @Override
    public void getChartLine(final ChartDataModel dataModel,
            final ChartDataModel result) throws DataFormatException {

        this.validateDataModel(dataModel);

        final double[] rangeValues = new double[dataModel.getPointCount()];
        for (int i = 0; i < rangeValues.length; i++) {
            rangeValues[i] = this
                    .getRange((List<?>) dataModel.getValueAt(
                            DataColumnType.VALUE, i));
        }
        // The ranges are computed before the result is cleared. If getRange throws, the result
        // keeps its previous contents.
        result.removeAll();
        this.fill(rangeValues, dataModel, result);
    }

    @Override
    public ChartDataModel getCenter(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);
        // The center comes from averageRange, so when both user limits are set it is derived from
        // them and not from the data.
        return this.fillConstant(this.averageRange(model), model);
    }

    @Override
    public void getCenter(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {

        this.validateDataModel(model);
        result.removeAll();
        this.fillConstant(this.averageRange(model), model, result);
    }

    @Override
    public double averageRange(final ChartDataModel model) throws DataFormatException {
        this.validateDataModel(model);

        // Only when both user limits are set is the average range taken from them as (UCL − LCL) ×
        // d2(n) / 6. Example: UCL 10 and LCL 4 give 6 × d2(n) / 6 = d2(n).
        if (this.histLcl != null && this.histUcl != null) {
            return ((this.histUcl - this.histLcl) * getd2(this
                    .getN(model)) / 6.0);
        }
        return super.averageRange(model);
    }

    @Override
    protected void validateDataModel(final ChartDataModel model)
            throws DataFormatException {

        // Shared checks run first, then the per-value check below.
        this.validateDataModel("Range chart ", model, Integer.valueOf(2), null, Integer.valueOf(1), null);

        final int pointCount = model.getPointCount();
        for (int i = 0; i < pointCount; i++) {
            for (final Object value : (List<?>) model.getValueAt(
                    DataColumnType.VALUE, i)) {
                // A single empty value in any subgroup rejects the whole model, so range
                // calculations never see gaps.
                if (this.isEmpty(value)) {
                    throw new DataFormatException(
                            "Range chart data should not contain empty values");
                }
            }
        }
    }
}
