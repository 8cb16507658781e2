package lt.selmera.chart.spc.math;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;

/**
 * Counts how often each distinct value occurs, for a line plot of value against frequency.
 */
public class LinePlotValuesCalculator
        extends ValuesCalculator{

    /**
     * Count the number of occurrences of each value in the input
     * [1, 2, 3, 4] -> [(1, 1), (2, 1), (3, 1), (4, 1)]
     * @param data Input list.
     * @param target Store the key-value pairs in this list
     * @return The target with the pairs added
     */
    private LinkedList<ChartDataInfo> valueCounts(List<Double> data, LinkedList<ChartDataInfo> target) {
        Collections.sort(data);
        target.clear();

        // NaN never equals any value, so the first element starts a new run
        double prev = Double.NaN;
        // Count the number of consecutive items with the same value
        int count = 0;

        for (double current : data) {
            // NaN never equals itself, so each NaN in the data forms its own run of 1.
            if (current == prev) {
                ++count;
            } else {
                if (count > 0) {
                    ChartDataInfo info = new ChartDataInfo();
                    info.setArea(prev);
                    info.setDataCount(count);
                    target.add(info);
                }
                prev = current;
                count = 1;
            }
        }

        // Store the last run
        if (count > 0) {
            ChartDataInfo info = new ChartDataInfo();
            info.setArea(prev);
            info.setDataCount(count);
            target.add(info);
        }

        return target;
    }


    /**
     * Flatten the DataModel (LinePlot has single VALUE instead of list of values per item)
     * and create a key-value pair for each Object.doubleValue
     */
    public int getModels(ChartDataModel barModel,
                          ChartDataModel dataModel,
                          LinkedList<ChartDataInfo> info ) throws DataFormatException {

        if (barModel == null) {
            throw new DataFormatException("bars model can not be null");
        }
        if (dataModel == null) {
            throw new DataFormatException("source model can not be null");
        }
        if (info == null) {
            throw new DataFormatException("items can not be null");
        }

        List<Double> rawData = new LinkedList<Double>();

        for (int i = 0, sz = dataModel.getPointCount(); i < sz; i++) {
            List subgroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);
            for (Object obj : subgroup) {
                Double val = getDouble(obj);
                if (val != null) {
                    rawData.add(val);
                }
            }
        }

        // NOTE: Sorts rawData in place and fills info
        valueCounts(rawData, info);

        for (ChartDataInfo elem : info) {
            barModel.add(new Object[]{elem.getArea(), elem.getDataCount()});
        }

        return rawData.size();
    }

    /**
     * No validation here; getModels checks its own arguments for null.
     */
    @Override
    protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
    }
}
