package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

/**
 * Computes histogram bins, their counts and the statistics for an overlaid normal curve.
 */
public class HistogramValuesCalculator
        extends ValuesCalculator {

    /*************************
     * Mean Calculation
     *************************/

    public double getMean(ChartDataModel dataModel) throws DataFormatException {
        // Mean of the subgroup means, skipping values getDouble cannot read. Subgroups with no
        // readable value drop out of the divisor. For example, [1, 3], [null] and [8] give (2 + 8)
        // / 2 = 5.
        validateDataModel(dataModel);
        int cnt = dataModel.getPointCount();
        double sum = 0, subGroupSum;
        int samplesCount;

        for (int i = 0; i < cnt; i++) {
            samplesCount = 0;
            subGroupSum = 0;
            List subGroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

            for (Object obj : subGroup) {
                Double value = getDouble(obj);
                if (value == null) {
                    continue;
                }

                subGroupSum += value;
                samplesCount++;
            }

            if (samplesCount != 0) {
                sum += subGroupSum / samplesCount;
            } else {
                cnt--;
            }
        }

        return sum / cnt;
    }

    /*************************
     * Graph control lines calculation
     *************************/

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

    /**
     * Calculate standard deviation.
     * For a theoretically ideal histogram, line in the top of histogram bins.
     *
     * @param dataModel raw data model
     * @return standard deviation
     * @throws DataFormatException if data model empty
     */
    public double getStdDev(ChartDataModel dataModel) throws DataFormatException {
        validateDataModel(dataModel);

        int cnt = dataModel.getPointCount();
        double mean = getMean(dataModel);
        double sigma = 0;
        int n = getCount(dataModel);

        for (int i = 0; i < cnt; i++) {
            List subGroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

            for (Object obj : subGroup) {
                Double value = getDouble(obj);
                if (null == value) {
                    continue;
                }

                // Dividing each term by n - 1 gives the same total as dividing once at the end.
                // Validation ensures n >= 2, so the divisor is at least 1.
                sigma += (value - mean) * (value - mean) / (n - 1);

            }
        }
        return Math.sqrt(sigma);
    }

    /**
     * Maintain Histogram data model. Relies on extra3 column to store histogram specific data.
     * <p/>
     * When all samples of data are same, their range becomes 0. In this case, a default bins range is applied.
     * To secure correct range, initial min is subtracted by default bins range,
     * initial max added by default bins range.
     *
     * @param dataModel a base model to collect data values
     * @param bins      a list the created bins are added to
     * @param binsCnt   number of bins
     * @param model     a model with collected data
     * @return common calculated values, basically the area and the respective bins width
     * @throws DataFormatException if data model is not valid
     */
    public ChartDataInfo getDataModel(ChartDataModel dataModel, List<BinCenter> bins, int binsCnt, ChartDataModel model) throws DataFormatException {
        validateDataModel(dataModel);

        List<Double> data = new ArrayList<Double>();
        int cnt = dataModel.getPointCount();

        for (int i = 0; i < cnt; i++) {
            List subGroup = (List) dataModel.getValueAt(DataColumnType.VALUE, i);

            for (Object obj : subGroup) {
                Double value = getDouble(obj);
                if (value == null) {
                    continue;
                }
                data.add(value);
            }
        }

        double loc = 10; //a default range of bins, if all samples in same bin.
        double max = Collections.max(data);
        double min = Collections.min(data);

        // When every value is equal, the range is widened by loc on both sides so the bins have a
        // nonzero width. For example, all values 5 give a range of -5 to 15.
        if (DoubleComparator.equals(min, max)) {
            min -= loc;
            max += loc;
        }

        for (int i = 0; i < binsCnt; i++) {
            // The edges split the range evenly. For example, min 0, max 10 and 4 bins give edges
            // 0, 2.5, 5, 7.5 and 10.
            double from = min + (float) (max - min) / binsCnt * i,
                    to = min + (float) (max - min) / binsCnt * (i + 1);
            BinCenter parent = new BinCenter();
            parent.setFrom(from);
            parent.setTo(to);
            // Edges and values are compared as floor(x * 100), that is, at hundredths. For
            // example, 2.567 becomes 256.
            parent.iFrom = (long) Math.floor(from * 100);
            parent.iTo = (long) Math.floor(to * 100);
            // The first and last bins are open-ended, so every value lands in some bin despite the
            // rounding.
            if (i == 0) {
                parent.iFrom = Long.MIN_VALUE;
            }
            if (i == binsCnt - 1) {
                parent.iTo = Long.MAX_VALUE;
            }
            parent.key = (from + to) / 2;
            parent.setCenter(parent.key);
            bins.add(parent);
        }


        // Bins are read back by index, so the bins list passed in is expected to be empty on
        // entry.
        for (int i = 0; i < binsCnt; i++) {
            BinCenter parent = bins.get(i);

            for (Double value : data) {
                long ivalue = (long) Math.floor(value * 100);
                // The last bin includes its upper edge; every other bin is half-open [from, to).
                if (i == binsCnt - 1) {
                    if (ivalue >= parent.iFrom && ivalue <= parent.iTo) {
                        parent.count++;
                    }
                } else {
                    if (ivalue >= parent.iFrom && ivalue < parent.iTo) {
                        parent.count++;
                    }
                }
            }

        }

        // Each row holds the bin center as key, the count as value and the BinCenter itself in
        // EXTRA3.
        DataColumnType[] columns = {DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.EXTRA3};

        for (int i = 0; i < binsCnt; i++) {
            BinCenter parent = bins.get(i);
            model.add(columns, new Object[]{parent.key, parent.count, parent});
        }

        ChartDataInfo info = new ChartDataInfo();
        info.setDataCount(data.size());
        // For example, 4 bins over 0 to 10 have centers 1.25 and 8.75, so this width is 2.5.
        if (bins.size() > 1) {
            info.setBinWidth((bins.get(bins.size() - 1).getCenter() - bins.get(0).getCenter()) / (bins.size() - 1));
        } else {
            info.setBinWidth(max - min);
        }
        // The area is the scale factor passed to getNormalDistributionModel.
        info.setArea(data.size() * info.getBinWidth());
        return info;
    }

    /**
     * Creates normal distribution values
     *
     * @param min   minimum normal disribution value
     * @param max   maximum normal disribution value
     * @param step  x axis step
     * @param mean  mean of distribution
     * @param sigma standard deviation of distribution
     * @param area  scale factor applied to the distribution values
     * @param model normal distribution model
     */
    public void getNormalDistributionModel(double min, double max, double step, double mean, double sigma, double area, ChartDataModel model) {
        double val;
        for (double i = min; i <= max; i += step) {
            val = 0;
            if (sigma != 0) {
                val = Statistics.normal(i, mean, sigma) * area;
            } else {
                val = Statistics.normal(i, mean, 1) * area;
            }
            model.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE},
                    new Object[]{i, val});
        }
    }

    /**
     * Validate data model.
     *
     * @param dataModel the dataModel to validate
     * @throws DataFormatException if dataModel is null or empty, or its values not satisfy
     *                             requirements for histogram
     */
    @Override
    protected void validateDataModel(ChartDataModel dataModel) throws DataFormatException {
        if (dataModel == null || dataModel.getPointCount() == 0) {
            throw new DataFormatException("data model can not be empty");
        }

        if (getCount(dataModel) <= 1) {
            throw new DataFormatException("Histogram data should contain at least 2 data values");
        }
    }
}
