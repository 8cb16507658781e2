package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * Sigma model calculator.
 * <p>
 * Extension of ControlValuesCalculator to calculate specifically the Sigma
 * model.
 * </p>
 * <p>
 * Performs average, upper (UCL), and lower (LCL) sigma calculations.
 * </p>
 * 
 * @see ControlValuesCalculator
 */
public class SigmaValuesCalculator extends ControlValuesCalculator {

    /** User defined upper limit for the histogram. */
    protected Double histUcl = null;

    /** User defined lower limit for the histogram. */
    protected Double histLcl = null;

    /**
     * Constructs a SigmaValuesCalculator without user defined limits.
     */
    public SigmaValuesCalculator() {
        this(null, null);
    }

    /**
     * Constructs a more specific SigmaValuesCalculator with provided limit
     * values.
     * 
     * @param lcl
     *            user defined lower limit
     * @param ucl
     *            user defined upper limit
     */
    public SigmaValuesCalculator(final Double lcl, final Double ucl) {
        this.histLcl = lcl;
        this.histUcl = ucl;
    }

    /**
     * The center line is averageSigma, which uses the user limits when both are set.
     */
    @Override
    public ChartDataModel getCenter(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);
        return this.fillConstant(this.averageSigma(model), model);
    }

    @Override
    public void getCenter(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {
        this.validateDataModel(model);
        result.removeAll();
        this.fillConstant(this.averageSigma(model), model, result);
    }

    @Override
    public ChartDataModel getChartLine(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);

        // Each point's value is one subgroup, and its sample standard deviation becomes one chart
        // value.
        final double[] sigmaValues = new double[model.getPointCount()];
        for (int i = 0; i < sigmaValues.length; i++) {
            sigmaValues[i] = this.standardDeviation((List<Object>) model
                    .getValueAt(DataColumnType.VALUE, i));
        }
        return this.fill(sigmaValues, model);
    }

    @Override
    public void getChartLine(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {

        this.validateDataModel(model);
        final double[] sigmaValues = new double[model.getPointCount()];
        for (int i = 0; i < sigmaValues.length; i++) {
            sigmaValues[i] = this.standardDeviation((List<Object>) model
                    .getValueAt(DataColumnType.VALUE, i));
        }
        // Cleared only after every subgroup is computed, so a failure leaves result unchanged.
        result.removeAll();
        this.fill(sigmaValues, model, result);
    }

    /**
     * LCL = S - 3 * S * sqrt(1 - c4^2) / c4, raised to 0. Example: with S = 2 and c4 = 0.9 the
     * term is about 2.906, so the limit is 0.
     */
    @Override
    public ChartDataModel getLCL(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);

        final double sigma = -(3.0 * Math.sqrt(1.0 - StrictMath
                .pow(Statistics.c4(this.getN(model)), 2.0))
                * this.averageSigma(model) / Statistics
                    .c4(this.getN(model)))
                + this.averageSigma(model);
        if (sigma > 0) {
            return this.fillConstant(sigma, model);
        } else {
            return this.fillConstant(0, model);
        }
    }

    @Override
    public void getLCL(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {

        this.validateDataModel(model);
        final double sigma = -(3.0 * Math.sqrt(1.0 - StrictMath
                .pow(Statistics.c4(this.getN(model)), 2.0))
                * this.averageSigma(model) / Statistics
                    .c4(this.getN(model)))
                + this.averageSigma(model);
        // Cleared after the limit is computed, so an exception above leaves result unchanged.
        result.removeAll();
        if (sigma > 0) {
            this.fillConstant(sigma, model, result);
        } else {
            this.fillConstant(0, model, result);
        }
    }

    @Override
    public ChartDataModel getUCL(final ChartDataModel model)
            throws DataFormatException {
        this.validateDataModel(model);

        final double averageSigma = this.averageSigma(model);
        final double c4 = Statistics.c4(this.getN(model));

        // The same term as in getLCL, added, with no clamp. Example: with S = 2 and c4 = 0.9 the
        // limit is about 4.906.
        final double uclSigma = averageSigma + 3.
                * (averageSigma / c4) * Math.sqrt(1. - c4 * c4);

        return this.fillConstant(uclSigma, model);
    }

    @Override
    public void getUCL(final ChartDataModel model, final ChartDataModel result)
            throws DataFormatException {
        this.validateDataModel(model);

        final double averageSigma = this.averageSigma(model);
        final double c4 = Statistics.c4(this.getN(model));

        final double uclSigma = averageSigma + 3.
                * (averageSigma / c4) * Math.sqrt(1. - c4 * c4);
        result.removeAll();
        this.fillConstant(uclSigma, model, result);
    }

    /**
     * Returns a value derived from the user defined limits if both are set.
     * Otherwise calculates the average of the sample standard deviations, or,
     * if sample size is not constant, c4 times sigma X.
     * 
     * @param model
     *            the provided data model
     * @return the average calculation
     * @throws DataFormatException
     *             thrown when the model is not valid sigma chart data or
     *             contains no data points
     */
    public double averageSigma(final ChartDataModel model) throws DataFormatException {
        this.validateDataModel(model);

        // The limits span six sigma, so the width divided by 6 gives sigma, and times c4(n) gives
        // the mean sample deviation. Example: UCL 10, LCL 4 and c4 0.9 give 0.9.
        if (this.histLcl != null && this.histUcl != null) {
            return ((this.histUcl - this.histLcl)
                    * Statistics.c4(this.getN(model))
                    / 6.0);
        } else {
            double sigma_i = 0.0;
            final double m;
            if (this.isNconstant(model)) {
                m = model.getPointCount();
                for (int i = 0; i < m; i++) {
                    sigma_i += this.standardDeviation((List<Object>) model
                            .getValueAt(DataColumnType.VALUE, i));
                }
                // With zero points the loop does not run. This stops the 0 / 0 division below.
                if (m == 0) {
                    throw new DataFormatException(
                            "average sigma can not be calclualated for an empty list of data");
                }
                return sigma_i / m;
            }
            return Statistics.c4(this.getN(model)) * this.sigmaX(model);
        }
    }

    /**
     * Calculates the sample standard deviation value of the provided list of
     * data.
     * 
     * @see lt.selmera.math.Statistics for the average calculation
     * 
     * @param data
     *            the provided list of data to search through
     * @return a value indicating the standard deviation of 'data'
     * @throws DataFormatException
     *             thrown when provided data is null or has no non empty
     *             elements
     */
    public double standardDeviation(final List<Object> data) throws DataFormatException {
        // Empty items are skipped and the divisor is count - 1, the sample form. Example: [2, 4,
        // 6] has mean 4, the squares sum to 8, and 8 / 2 gives 4, so the result is 2.
        int count = 0;
        if (data == null || data.size() == 0) {
            throw new DataFormatException(
                    "standard deviation can not be calclulated for an empty data set");
        }
        final double average = Statistics.average(data);
        double standardDeviation = 0.0;
        for (final Object dat : data) {
            if (!this.isEmpty(dat)) {
                standardDeviation += StrictMath.pow(
                        this.getDouble(dat) - average, 2.0);
                count++;
            }
        }
        if (count == 0) {
            throw new DataFormatException(
                    "standard deviation can not be calclulated for an empty data set");
        } else if (count == 1) {
            // One value gives 0 instead of dividing by zero.
            return 0d;
        }
        return Math.sqrt(standardDeviation / (count - 1));
    }

    @Override
    public double sigmaX(final ChartDataModel model) throws DataFormatException {
        this.validateDataModel(model);

        // With a constant sample size the parent calculation is used.
        if (this.isNconstant(model)) {
            return super.sigmaX(model);
        }

        double g_i = 0.0;
        double h_i = 0.0;

        final int m = model.getPointCount();
        for (int i = 0; i < m; i++) {
            g_i += this.getG(((List<Object>) model.getValueAt(
                    DataColumnType.VALUE, i)).size())
                            * this.standardDeviation((List<Object>) model
                                    .getValueAt(DataColumnType.VALUE, i));
            h_i += this.getH(((List<Object>) model.getValueAt(
                    DataColumnType.VALUE, i)).size());
        }
        return g_i / h_i;
    }

    @Override
    protected void validateDataModel(final ChartDataModel model)
            throws DataFormatException {

        // Runs first in every public method. Any empty item in a subgroup rejects the whole model.
        this.validateDataModel("Sigma chart ", model, Integer.valueOf(2), null, Integer.valueOf(1), null);
        final int pointCount = model.getPointCount();
        for (int i = 0; i < pointCount; i++) {
            for (final Object value : (List<?>) model.getValueAt(
                    DataColumnType.VALUE, i)) {
                if (this.isEmpty(value)) {
                    throw new DataFormatException(
                            "Sigma chart data should not contain empty values");
                }
            }
        }
    }
}
