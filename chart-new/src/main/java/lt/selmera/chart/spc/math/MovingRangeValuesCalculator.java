package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Moving range chart: plots the absolute difference between consecutive single values.
 */
public class MovingRangeValuesCalculator
        extends IMRValuesCalculator {

    public MovingRangeValuesCalculator() {
        this(null, null);
    }

    public MovingRangeValuesCalculator(Double histLcl, Double histUcl) {
        super(histLcl, histUcl);
    }

    /**
     * Compute process means center. Normally, a moving range is average
     * of maximum ranges between the each two ( or more ) adjacent moving averages.
     * A moving range calculated for two data points is also known as mR2:
     * mR2= Xi - Xi - 1
     *
     * @param dataModel raw data model
     * @return center over raw data
     * @throws DataFormatException if data is not valid
     */
    @Override
    public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);
        // The center line is the average moving range.
        return fillConstant(movingRange(dataModel), dataModel);
    }

    /**
     * Compute process means center. Normally, a moving range is average
     * of maximum ranges between the each two ( or more ) adjacent moving averages.
     * A moving range calculated for two data points is also known as mR2:
     * mR2= Xi - Xi - 1
     *
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if data is not valid
     */
    @Override
    public void getCenter(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        outModel.removeAll();
        fillConstant(movingRange(dataModel), dataModel, outModel);
    }

    /**
     * @param dataModel raw data model
     * @return model with points to draw chart line
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);

        ChartDataModel model = new ChartDataModel();

        // Starts at 1, so the line has one point fewer than the data and the first key gets no
        // point.
        for (int i = 1; i < dataModel.getPointCount(); i++) {
            model.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE},
                    new Object[]{dataModel.getValueAt(DataColumnType.KEY, i), // xValue
                            getMovingRange(dataModel, i)});
        }

        return model;
    }

    /**
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public void getChartLine(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        outModel.removeAll();
        for (int i = 1; i < dataModel.getPointCount(); i++) {
            outModel.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE},
                    new Object[]{dataModel.getValueAt(DataColumnType.KEY, i), // xValue
                            getMovingRange(dataModel, i)});
        }

    }

    /**
     * @param dataModel raw data model
     * @return lower control limit, not below 0
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);
        double rd = movingRange(dataModel);
        // processSigma also calls movingRange, so historical limits feed both terms. A negative
        // result is clamped to 0, because a range cannot be negative.
        rd = rd - 3 * getd3(2) * processSigma(dataModel);
        if (rd > 0) {
            return fillConstant(rd, dataModel);
        }
        return fillConstant(0.0, dataModel);
    }

    /**
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public void getLCL(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        double rd = movingRange(dataModel);
        rd = rd - 3 * getd3(2) * processSigma(dataModel);
        outModel.removeAll();
        if (rd > 0) {
            fillConstant(rd, dataModel, outModel);
        } else {
            fillConstant(0.0, dataModel, outModel);
        }

    }

    /**
     * @param dataModel raw data model
     * @return upper control limit
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);

        double rd = movingRange(dataModel);
        rd = rd + 3 * getd3(2) * processSigma(dataModel);
        return fillConstant(rd, dataModel);
    }

    /**
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public void getUCL(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);

        double rd = movingRange(dataModel);
        rd = rd + 3 * getd3(2) * processSigma(dataModel);
        outModel.removeAll();
        fillConstant(rd, dataModel, outModel);
    }

    /**
     * When both historical control limits are set, the moving range is derived
     * from their width; otherwise it is computed from the data.
     *
     * @param dataModel raw data model
     * @return see summary
     * @throws DataFormatException if data is not valid
     */
    @Override
    protected double movingRange(ChartDataModel dataModel) throws DataFormatException {
        // Both limits must be set; one alone is ignored. Sigma is their width / 6, and multiplying
        // by d2 gives the average moving range. For example, limits 4 and 16 give a sigma of 2.
        if (histLcl != null && histUcl != null) {
            return (histUcl - histLcl) * getd2(2) / 6;
        }
        return super.movingRange(dataModel);
    }

    /**
     * @param dataModel the dataModel to validate
     * @throws DataFormatException if dataModel is null or empty, or its values not satisfy
     *                             requirements for moving range chart
     */
    @Override
    protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
        // Each row must hold exactly one non-empty value.
        validateDataModel("Moving Range chart ", dataModel, 1, 1, 2, null);

        int cnt = dataModel.getPointCount();

        for (int i = 0; i < cnt; i++) {
            List subgroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

            if (subgroup.size() != 1 ||
                    isEmpty(subgroup.get(0)) ||
                    isEmpty(subgroup.get(0))) {

                if (isEmpty(subgroup.get(0)) || isEmpty(subgroup.get(1))) {
                    throw new DataFormatException("Moving Range chart data should not contain empty values");
                }
                throw new DataFormatException("Moving Range chart data row should contain 1 column");
            }
        }
    }

}
