/*
 * Computes the series for a cumulative sum chart from a model whose VALUE column holds one list of
 * samples per point. Each calculation validates first. getChartLine subtracts a center from every
 * subgroup average and keeps a running total. getCenter supplies the zero line those totals are
 * read against. sigmaX gives the spread of the subgroup averages about their grand average.
 */
package lt.selmera.chart.spc.math;

import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.math.Statistics;

public class CusumValuesCalculator
        extends ValuesCalculator {

    /**
     * @param dataModel the dataModel to validate
     * @throws DataFormatException if dataModel is null or empty, or its values not satisfy
     *                             requirements for cusum chart
     */
    @Override
    protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
        // The null and empty check has to run first, because getCount below reads the model
        // without guarding against null.
        if (dataModel == null || dataModel.getPointCount() == 0) {
            throw new DataFormatException("data model can not be empty");
        }

        // Counts non-empty samples across all subgroups. Two subgroups of one value each pass, but
        // a single subgroup holding one value fails.
        if (getCount(dataModel) <= 1) {
            throw new DataFormatException("Cumulative sum data should contain at least 2 data values");
        }

        validateDataModel("Cusum chart ", dataModel, 1, null, 2, null);

        int cnt = dataModel.getPointCount();

        for (int i = 0; i < cnt; i++) {
            List subgroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

            // Any empty entry is rejected, so the averaging in the other methods never meets one.
            for (Object obj : subgroup) {

                if (isEmpty(obj)) {
                    throw new DataFormatException("Cusum chart data should not contain empty values");
                }
            }
        }
    }

    public void getCenter(ChartDataModel dataModel, ChartDataModel outModel) throws DataFormatException {
        validateDataModel(dataModel);
        outModel.removeAll();
        // Cumulative deviations from the center wander around zero, so zero is the reference line.
        fillConstant(0, dataModel, outModel);
    }

    public int getCount(ChartDataModel subGroups) {
        int cnt = 0, i;
        for (int gi = 0, sz = subGroups.getPointCount(); gi < sz; gi++) {
            List subgroup = (List) subGroups.getValueAt(DataColumnType.VALUE, gi);
            for (i = 0; i < subgroup.size(); i++) {
                if (!isEmpty(subgroup.get(i))) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    public void getChartLine(ChartDataModel dataModel, ChartDataModel outModel, Double center) throws DataFormatException {
        validateDataModel(dataModel);
        if (center == null) {
            // With no explicit center, the grand average is used, so the last cumulative sum comes
            // out near zero.
            center = getGAverage(dataModel);
        }
        double[] data = new double[dataModel.getPointCount()];
        data[0] = Statistics.average((List) dataModel.getValueAt(DataColumnType.VALUE, 0)) - center;

        // For subgroup averages 5, 7, 6 and center 6, the series is -1, 0, 0.
        for (int i = 1; i < data.length; i++) {
            data[i] = Statistics.average((List) dataModel.getValueAt(DataColumnType.VALUE, i)) - center + data[i - 1];
        }

        outModel.removeAll();
        fill(data, dataModel, outModel);
    }

    public double sigmaX(ChartDataModel dataModel) {
        double sum = 0;
        int m = dataModel.getPointCount();
        try {
            validateDataModel(dataModel);
            double globalAverage = getGAverage(dataModel);

            for (int i = 0; i < m; i++) {
                double sub = (Statistics.average((List) dataModel.getValueAt(DataColumnType.VALUE, i)) - globalAverage);
                sum += sub * sub;
            }
        } catch (DataFormatException dfe) {
            // Validation runs before the loop, so on invalid data sum stays 0 and the method
            // returns 0 after printing the exception.
            dfe.printStackTrace();
        }
        // Dividing by m - 1 gives a sample deviation; max keeps a model with one point from
        // dividing by zero.
        return Math.sqrt(sum / Math.max(m - 1, 1));
    }

    /**
     * Form labels for chart.
     *
     * @param dataModel data model
     * @return labels array
     */
    public Object[] getLabels(ChartDataModel dataModel) {
        Object[] labelsArr = new Object[dataModel.getPointCount()];
        for (int i = 0; i < dataModel.getPointCount(); i++) {
            Object label = dataModel.getValueAt(DataColumnType.KEY, i);
            if (label != null) {
                labelsArr[i] = label;
            } else {
                // A missing key becomes the text "null", so every position still has a label.
                labelsArr[i] = "null";
            }
        }
        return labelsArr;
    }

    private double getGAverage(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);
        double sum = 0;
        int samplesCount = dataModel.getPointCount();

        for (int i = 0; i < samplesCount; i++) {
            sum += Statistics.average((List) dataModel.getValueAt(DataColumnType.VALUE, i));
        }
        // Each subgroup weighs the same whatever its size: {1, 3} and {10} give (2 + 10) / 2 = 6.
        return sum / samplesCount;

    }

}
