package lt.selmera.chart.spc.math;

import java.util.Arrays;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Base class for individual-value and moving range charts, where each point holds a list with a
 * single value.
 */
public abstract class IMRValuesCalculator
        extends ControlValuesCalculator {

    /**
     * Historical control limits. Null means the limits are computed from the data.
     */
    protected Double histUcl = null, histLcl = null;

    protected IMRValuesCalculator() {
        this(null, null);
    }

    protected IMRValuesCalculator(Double histLcl, Double histUcl) {
        super();
        this.histLcl = histLcl;
        this.histUcl = histUcl;
    }

    /**
     * Compute moving range for the last samples. Normally, a moving range is average
     * of maximum ranges between the each two ( or more ) adjacent moving averages.
     * A moving range calculated for two data points is also known as mR2:
     * mR2= Xi - Xi - 1
     * That is, each subgroup's value is replaced with the difference of its numerical
     * values with the previous value. Moving range for the last samples.
     *
     * @param dataModel chart data model
     * @return moving range
     * @throws DataFormatException if dataModel has 1 item or less
     */
    protected double movingRange(ChartDataModel dataModel) throws DataFormatException {
        int cnt = dataModel.getPointCount();
        double sum = 0;
        if (cnt <= 1) {
            throw new DataFormatException("Moving range can not be calculated from 1 or less samples");
        }

        for (int i = 1; i < cnt; i++) {
            sum += getMovingRange(dataModel, i);
        }

        return sum / (cnt - 1);
    }

    /**
     * @param dataModel data model
     * @param i         index of the sample compared with the previous one
     * @return moving range
     * @throws DataFormatException if index is out of range
     */
    protected double getMovingRange(ChartDataModel dataModel, int i) throws DataFormatException {
        int cnt = dataModel.getPointCount();
        // i must be at least 1, because the value at i - 1 is read.
        if (i < 1 || i > cnt) {
            throw new DataFormatException(" j must be 1..m");
        }

        // Only the first value of each subgroup is used.
        return Math.abs(
                ((Number) ((List) dataModel.getValueAt(DataColumnType.VALUE, i)).get(0)).doubleValue() -
                        ((Number) ((List) dataModel.getValueAt(DataColumnType.VALUE, i - 1)).get(0)).doubleValue()
        );
    }

    /**
     * Sigma is estimated as the average moving range divided by d2 for a subgroup size of 2.
     */
    protected double processSigma(ChartDataModel dataModel) throws DataFormatException {
        return movingRange(dataModel) / getd2(2);
    }

    /**
     * Always true here, so callers take the average branch unless a subclass overrides this.
     */
    protected boolean isNormalDistribution(ChartDataModel dataModel) {
        return true;
    }

    /**
     * Returns the first value of each subgroup as a Double, in a fixed-size list.
     */
    protected List<Object> getData(ChartDataModel dataModel) {
        int cnt = dataModel.getPointCount();
        Object[] data = new Object[cnt];
        for (int i = 0; i < cnt; i++) {
            data[i] = ((Number) ((List) dataModel.getValueAt(DataColumnType.VALUE, i)).get(0)).doubleValue();
        }
        return Arrays.asList(data);
    }

}
