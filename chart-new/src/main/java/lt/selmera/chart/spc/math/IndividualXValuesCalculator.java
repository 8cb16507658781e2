package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

/**
 * Individual X chart: plots each single value against the average, with limits at ±3 estimated
 * sigma.
 */
public class IndividualXValuesCalculator
        extends IMRValuesCalculator {

    /**
     * @param dataModel raw data model
     * @return average value
     * @throws DataFormatException if data model empty
     */
    @Override
    public double getAverage(ChartDataModel dataModel) throws DataFormatException {
        return Statistics.average(getData(dataModel));
    }

    /**
     * Compute process means center. If data distribution is normal, the average value is center,
     * if not - the median is process center.
     *
     * @param dataModel raw data model
     * @return center over raw data
     * @throws DataFormatException if data is not valid
     */
    @Override
    public ChartDataModel getCenter(ChartDataModel dataModel) throws DataFormatException {
        // With the base isNormalDistribution this is always the average.
        validateDataModel(dataModel);
        if (isNormalDistribution(dataModel)) {
            return fillConstant(getAverage(dataModel), dataModel);
        } else {
            return fillConstant(Statistics.median(getData(dataModel)), dataModel);
        }
    }

    /**
     * Compute process means center. If data distribution is normal, the average value is center,
     * if not - the median is process center.
     *
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if data is not valid
     */
    @Override
    public void getCenter(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        outModel.removeAll();
        if (isNormalDistribution(dataModel)) {
            fillConstant(getAverage(dataModel), dataModel, outModel);
        } else {
            fillConstant(Statistics.median(getData(dataModel)), dataModel, outModel);
        }
    }

    /**
     * @param dataModel raw data model
     * @return model with points to draw chart line
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public ChartDataModel getChartLine(ChartDataModel dataModel) throws DataFormatException {

        validateDataModel(dataModel);
        double[] data = new double[dataModel.getPointCount()];
        List objs = getData(dataModel);
        for (int i = 0; i < data.length; i++) {
            data[i] = ((Number) objs.get(i)).doubleValue();
        }

        return fill(data, dataModel);
    }

    /**
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public void getChartLine(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {

        validateDataModel(dataModel);
        double[] data = new double[dataModel.getPointCount()];
        List objs = getData(dataModel);
        for (int i = 0; i < data.length; i++) {
            data[i] = ((Number) objs.get(i)).doubleValue();
        }
        outModel.removeAll();
        fill(data, dataModel, outModel);
    }

    /**
     * @param dataModel raw data model
     * @return lower control limit
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public ChartDataModel getLCL(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);
        // For example, an average of 10 and a sigma of 2 give an LCL of 4 and a UCL of 16.
        return fillConstant(getAverage(dataModel) - 3 * processSigma(dataModel), dataModel);
    }

    /**
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public void getLCL(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        outModel.removeAll();
        fillConstant(getAverage(dataModel) - 3 * processSigma(dataModel), dataModel, outModel);
    }

    /**
     * @param dataModel raw data model
     * @return upper control limit
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public ChartDataModel getUCL(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);
        return fillConstant(getAverage(dataModel) + 3 * processSigma(dataModel), dataModel);
    }

    /**
     * @param dataModel raw data model
     * @param outModel an output model
     * @throws DataFormatException if dataModel is not correct
     */
    @Override
    public void getUCL(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        outModel.removeAll();
        fillConstant(getAverage(dataModel) + 3 * processSigma(dataModel), dataModel, outModel);
    }

    /**
     * @param dataModel the dataModel to validate
     * @throws DataFormatException if dataModel is null or empty, or its values not satisfy
     *                             requirements for individual X chart
     */
    @Override
    protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
        // Each row must hold exactly one non-empty value.
        validateDataModel("Individual X chart ", dataModel, null, null, null, null);

        int cnt = dataModel.getPointCount();

        for (int i = 0; i < cnt; i++) {
            List subgroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

            if (subgroup.size() != 1 ||
                    isEmpty(subgroup.get(0)) ||
                    isEmpty(subgroup.get(0))) {

                if (!subgroup.isEmpty() && (isEmpty(subgroup.get(0)) || isEmpty(subgroup.get(1)))) {
                    throw new DataFormatException("Individual X chart data should not contain empty values");
                }
                throw new DataFormatException("Individual X chart data row should contain 1 column");
            }

        }

    }


}
