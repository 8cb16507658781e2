/*
 * Computes process capability and performance indices, defect rates and simple descriptive
 * statistics from a ChartDataModel. In that model, each point's VALUE column holds a list of
 * measurements that form one subgroup. Most public methods first run validateDataModel. They then
 * combine the grand average (mean of subgroup means) with either the superclass getStdDev (getPP,
 * getPPL, getPPU, getDPM) or a within-subgroup sigma estimate (the Cp methods, getCPM,
 * getZTarget). getDPM turns limits into normal tail areas with CND, and getZBench maps them back
 * through getInvCDF, whose Halley refinement uses erfc from calerf. The class declares no instance
 * fields, so every call recomputes from the model.
 */
package lt.selmera.chart.spc.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.DataFormatException;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

/**
 * Covers the casts of each getValueAt(DataColumnType.VALUE, i) result to List<Object> that the
 * subgroup loops rely on.
 */
@SuppressWarnings("unchecked")
public class CpkValuesCalculator extends HistogramValuesCalculator {

    /**
     * With both limits, Pp is the tolerance width over six overall standard deviations: LSL 4, USL
     * 10 and standard deviation 1 give 6 / 6 / 1 = 1.0. With one limit it falls back to the
     * one-sided index. With none it returns null only after validation, so an invalid model still
     * throws.
     */
    public Double getPP(ChartDataModel data, Double LSL, Double USL) throws DataFormatException {
        validateDataModel(data);
        if (LSL != null && USL != null) { // PP
            return (USL - LSL) / 6 / getStdDev(data);
        } else if (LSL == null && USL != null) { // PPU
            return getPPU(data, USL);
        } else if (LSL != null && USL == null) { // PPL
            return getPPL(data, LSL);
        } else {
            return null;
        }
    }

    /**
     * Distance of the grand average above LSL, in units of three overall standard deviations. A
     * null limit returns null before any validation, and an average below LSL gives a negative
     * value.
     */
    public Double getPPL(ChartDataModel data, Double LSL) throws DataFormatException {
        if (LSL == null) {
            return null;
        }
        validateDataModel(data);
        double gauss = getGAverage(data);
        double stdDev = getStdDev(data);
        return ((gauss - LSL) / 3) / stdDev;
    }

    /**
     * Here validation runs before the null check, so a bad model throws even when USL is null.
     * Average 6, USL 10 and standard deviation 1 give 4 / 3, about 1.33.
     */
    public Double getPPU(ChartDataModel data, Double USL) throws DataFormatException {
        validateDataModel(data);
        if (USL == null) {
            return null;
        }
        return ((USL - getGAverage(data)) / 3) / getStdDev(data);
    }

    /**
     * Takes the smaller one-sided index, or the only one available. Average 6, standard deviation
     * 1, LSL 4 and USL 10 give PPU of about 1.33 and PPL of about 0.67, so 0.67. The result is
     * null only when both limits are null.
     */
    public Double getPPK(ChartDataModel data, Double LSL, Double USL) throws DataFormatException {
        validateDataModel(data);
        Double USLpp = getPPU(data, USL);
        Double LSLpp = getPPL(data, LSL);
        if (USLpp != null && LSLpp != null) {
            return Math.min(USLpp, LSLpp);
        } else if (USLpp != null && LSLpp == null) {
            return USLpp;
        } else if (USLpp == null && LSLpp != null) {
            return LSLpp;
        }
        return null;
    }

    /**
     * Same case split as getPP, but the spread comes from getSigmaEstimator (within-subgroup
     * variation) rather than the overall standard deviation. Cp and Pp therefore differ when
     * subgroup means drift apart.
     */
    public Double getCP(ChartDataModel data, Double LSL, Double USL) throws DataFormatException {
        validateDataModel(data);
        if (LSL != null && USL != null) { // Cp
            return (USL - LSL) / 6 / getSigmaEstimator(data);
        } else if (LSL == null && USL != null) { // CPU
            return getCPU(data, USL);
        } else if (LSL != null && USL == null) { // CPL
            return getCPL(data, LSL);
        } else {
            return null;
        }
    }

    /**
     * A missing limit returns null before validation; otherwise the result is (USL − grand
     * average) / 3 / sigma estimate.
     */
    public Double getCPU(ChartDataModel data, Double USL) throws DataFormatException {
        if (USL == null) {
            return null;
        }
        validateDataModel(data);
        return ((USL - getGAverage(data)) / 3) / getSigmaEstimator(data);
    }

    /**
     * Mirror of getCPU: (grand average − LSL) / 3 / sigma estimate, which is negative when the
     * average lies below LSL.
     */
    public Double getCPL(ChartDataModel data, Double LSL) throws DataFormatException {
        if (LSL == null) {
            return null;
        }
        validateDataModel(data);
        return ((getGAverage(data) - LSL) / 3) / getSigmaEstimator(data);
    }

    /**
     * The minimum of CPU and CPL penalises an off-centre process. With one limit the result is
     * that side's index, and with none it is null.
     */
    public Double getCPK(ChartDataModel data, Double lsl, Double usl) throws DataFormatException {
        validateDataModel(data);
        Double cpu = getCPU(data, usl);
        Double cpl = getCPL(data, lsl);
        if (cpu != null && cpl != null) {
            return Math.min(cpu, cpl);
        } else if (cpu != null && cpl == null) {
            return cpu;
        } else if (cpu == null && cpl != null) {
            return cpl;
        }
        return null;
    }

    /**
     * Cpm needs both limits, and a missing target defaults to their midpoint. The off-target
     * distance is added in quadrature to sigma. Limits 4 and 10, target 7, average 6 and sigma 1
     * give 6 / (6 × √2), about 0.71, which is below the Cp of 1.0 for the same data.
     */
    public Double getCPM(ChartDataModel data, Double lsl, Double usl, Double target) throws DataFormatException {
        if (lsl == null || usl == null) {
            return null;
        }
        if (target == null) {
            target = (usl + lsl) / 2;
        }
        validateDataModel(data);
        double avg = getGAverage(data);
        double sigma = getSigmaEstimator(data);
        return (usl - lsl) / (6 * Math.sqrt(sigma * sigma + sq(avg - target)));
    }

    /**
     * Counts every measurement that converts to a number, plus those outside either limit, then
     * scales the fraction to parts per million. For example, 2 of 50 values outside gives 40000. A
     * null limit disables that side's check.
     */
    public Double getActualDPM(ChartDataModel data, Double lsl, Double usl) throws DataFormatException {

        validateDataModel(data);

        int defective = 0;
        int total = 0;
        int entries = data.getPointCount();
        for (int i = 0; i < entries; i++) {

            List<Object> list = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);

            for (Object o : list) {
                Double val = getDouble(o);
                if (null != val) {
                    total++;
                    if (usl != null && val.doubleValue() > usl.doubleValue()) {
                        defective++;
                    }
                    if (lsl != null && val.doubleValue() < lsl.doubleValue()) {
                        defective++;
                    }
                }
            }
        }
        // If no value converts to a number, null is returned instead of dividing by zero.
        if (total > 0) {
            return ((double)defective / (double)total) * 1000000.0;
        }
        return null;
    }

    /**
     * Turns observed defects per million into a percentage: 40000 becomes 4.0.
     */
    public Double getDefectsPercent(ChartDataModel data, Double lsl, Double usl) throws DataFormatException {
        return (getActualDPM(data, lsl, usl) / 1000000) * 100;
    }

    // Probability - expected DPM
    public Double getDPM(ChartDataModel data, Double lsl, Double usl
    ) throws DataFormatException {

        // Validation and both statistics run before the null-limit check, so a model that fails
        // validation throws even when no limits are given.
        validateDataModel(data);

        double std = getStdDev(data);
        double avg = getGAverage(data);

        double usl_prob = 0.0;
        double lsl_prob = 0.0;

        // Each side's tail area under a normal curve with the grand average and the overall
        // standard deviation. Average 6, standard deviation 1 and USL 9 give z = 3 and an upper
        // tail of about 0.00135, which is about 1350 DPM.
        if (lsl != null) {
            lsl_prob = CND((lsl - avg) / std);
        }

        if (usl != null) {
            usl_prob = 1.0 - CND((usl - avg) / std);
        }

        if (usl == null && lsl == null) {
            return null;
        }

        return (usl_prob + lsl_prob) * 1E6;
    }

    public Double getDPMPercent(ChartDataModel data, Double lsl, Double usl
    ) throws DataFormatException {
        // 1350 DPM becomes 0.135 percent, and a null DPM from missing limits stays null.
        Double dpm = getDPM(data, lsl, usl);
        if (dpm != null) {
            return (dpm / 1E6 * 100);
        }
        return null;
    }

    public Double getZBench(ChartDataModel data, Double lsl, Double usl
    ) throws DataFormatException {

        validateDataModel(data);

        // Finds the z whose lower-tail area equals the in-spec fraction. 1350 DPM gives P =
        // 0.99865, which falls in the upper region of getInvCDF and maps back to about 3.0. Both
        // tails are pooled, so two limits each contributing 1350 DPM give 2700 DPM and a ZBench of
        // about 2.78.
        Double dpm = getDPM(data, lsl, usl);
        if (dpm != null) {
            return getInvCDF(1 - (dpm / 1E6), true);
        }
        return null;
    }

    /**
     * Distance of the grand average from the target, in units of three sigma estimates, never
     * negative. A missing target defaults to the limits' midpoint, and null is returned only when
     * that midpoint cannot be formed. Average 6, target 7 and sigma 1 give about 0.33; validation
     * happens inside getGAverage.
     */
    public Double getZTarget(ChartDataModel data, Double lsl, Double usl, Double target
    ) throws DataFormatException {
        if (target == null) {
            if (lsl == null || usl == null) {
                return null;
            }
            target = (lsl + usl) / 2;
        }
        return Math.abs((getGAverage(data) - target)) / 3 / getSigmaEstimator(data);
    }

    public Double getSigmaCapability(ChartDataModel data, Double lsl, Double usl
    ) throws DataFormatException {
        // Adds 1.5 to the magnitude of ZBench, so a ZBench of 3.0 gives 4.5.
        Double zbench = getZBench(data, lsl, usl);
        if (zbench != null) {
            return 1.5 + Math.abs(zbench);
        }
        return null;
    }

    /**
     * This method does not validate, so it also accepts models with empty entries, which it skips.
     * Null means there were no points or every value was empty.
     */
    public Double getMin(ChartDataModel data) throws DataFormatException {
        int entries = data.getPointCount();
        boolean allIsNull = true;
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < entries; i++) {
            List<Object> list = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            for (int j = 0; j < list.size(); j++) {
                if (!isEmpty(list.get(j))) {
                    double val = getDouble(list.get(j));
                    allIsNull = false;
                    if (val < min) {
                        min = val;
                    }
                }
            }
        }
        if (allIsNull) {
            return null;
        }
        return min;
    }

    /**
     * Same scan as getMin with the comparison reversed.
     */
    public Double getMax(ChartDataModel data) throws DataFormatException {
        int entries = data.getPointCount();
        boolean allIsNull = true;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < entries; i++) {
            List<Object> list = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            for (int j = 0; j < list.size(); j++) {
                if (!isEmpty(list.get(j))) {
                    double val = getDouble(list.get(j));
                    allIsNull = false;
                    if (val > max) {
                        max = val;
                    }
                }
            }
        }
        if (allIsNull) {
            return null;
        }
        return max;
    }

    /**
     * Builds a value-to-count table, then walks the sorted distinct values, accumulating counts
     * until they reach the median position (n + 1) / 2.
     */
    public Double getMedian(ChartDataModel data) throws DataFormatException {

        validateDataModel(data);
        int entries = data.getPointCount();
        int totalItems = 0;

        Hashtable<Double, Integer> uniqueNumbers = new Hashtable<Double, Integer>();

        for (int i = 0; i < entries; i++) {
            List<Object> list = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            for (int j = 0; j < list.size(); j++) {
                if (!isEmpty(list.get(j))) {
                    double val = getDouble(list.get(j));
                    totalItems++;
                    Integer freq = uniqueNumbers.get(val);
                    if (freq == null) {
                        uniqueNumbers.put(val, 1);
                    } else {
                        uniqueNumbers.put(val, freq + 1);
                    }
                }
            }
        }

        if (totalItems == 0) {
            return null;
        }

        // For an even count the walk stops at the upper of the two middle values: for 1, 2, 3, 4
        // the index is 2.5, and the cumulative counts 1, 2, 3 first reach it at 3, which is
        // then averaged with the lower middle value.
        double medianIndex = (double)(totalItems + 1) / 2;

        // Hashtable keys come out in no numeric order, so they are copied and sorted ascending
        // before the cumulative walk.
        ArrayList<Double> uniq = new ArrayList<Double>(uniqueNumbers.size());
        Enumeration<Double> enumer = uniqueNumbers.keys();
        while (enumer.hasMoreElements()) {
            uniq.add(enumer.nextElement());
        }

        Collections.sort(uniq, new Comparator<Double>() {
            public int compare(Double o1, Double o2) {
                if (o1 == null && o2 == null) {
                    return -1;
                } else if (o1 == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                } else {
                    double d1 = o1;
                    double d2 = o2;
                    if (d1 > d2) {
                        return 1;
                    }
                    if (d1 == d2) {
                        return 0;
                    }
                    return -1;
                }
            }
        });

        // For an odd count the stopping value is the median. For 1, 2, 2 the index is 2, and the
        // cumulative counts 1 and then 3 stop at 2. Duplicates are absorbed by the counts: for 1,
        // 2, 2, 3 (index 2.5) the walk stops at 2 with a cumulative count of 3.
        double next = 0;
        int i = 0;
        for (i = 0; i < uniq.size(); i++) {
            next = next + uniqueNumbers.get(uniq.get(i));
            if (next >= medianIndex) {
                break;
            }
        }

        // Averages with the previous distinct value only when the values before the stopping one
        // already fill the lower half (integer totalItems / 2). For 1, 2, 2, 3 only 1 precedes 2,
        // which is below 2, so 2 is returned as is; both middle values are 2 there.
        if (totalItems % 2 == 0 && next - uniqueNumbers.get(uniq.get(i)) >= totalItems / 2) {
            return (uniq.get(i - 1) + uniq.get(i)) / 2;
        }
        return uniq.get(i);
    }

    /**
     * Uses the same frequency table as getMedian and returns the most frequent value. Only a
     * strictly greater count replaces the current choice, so ties go to whichever value the
     * Hashtable enumeration yields first, whatever its numeric order.
     */
    public Double getMode(ChartDataModel data) throws DataFormatException {

        validateDataModel(data);
        int entries = data.getPointCount();
        int totalItems = 0;

        Hashtable<Double, Integer> uniqueNumbers = new Hashtable<Double, Integer>();

        for (int i = 0; i < entries; i++) {
            List<Object> list = (List<Object>) data.getValueAt(DataColumnType.VALUE, i);
            for (int j = 0; j < list.size(); j++) {
                if (!isEmpty(list.get(j))) {
                    double val = getDouble(list.get(j));
                    totalItems++;
                    Integer freq = uniqueNumbers.get(val);
                    if (freq == null) {
                        uniqueNumbers.put(val, 1);
                    } else {
                        uniqueNumbers.put(val, freq + 1);
                    }
                }
            }
        }

        if (totalItems == 0) {
            return null;
        }

        int maxFreq = -1;
        double value = Double.NEGATIVE_INFINITY;
        Enumeration<Double> enumer = uniqueNumbers.keys();
        while (enumer.hasMoreElements()) {
            double val = enumer.nextElement();
            int freq = uniqueNumbers.get(val);
            if (freq > maxFreq) {
                maxFreq = freq;
                value = val;
            }
        }

        return value;
    }

    // UTILS

    // sigma estimated as s-bar / c4 for larger subgroups, R-bar / d2 for small ones
    private double getSigmaEstimator(ChartDataModel data
    ) throws DataFormatException {

        // The subgroup size comes from the first point only, and averageSigma and averageRange
        // both require every subgroup to have that size. getc4 and getd2 are inherited and are
        // called with that size.
        int n = getN(data);
        if (n > 4) {
            return averageSigma(data) / getc4(n);
        } else {
            return averageRange(data) / getd2(n);
        }
    }

    public double sq(double in) {
        return in * in;
    }

    /**
     * Samples the normal density at startX, startX + step and so on while the value stays within
     * endX, storing x as KEY and the density as VALUE. The step must be positive or the loop never
     * ends.
     */
    public static ChartDataModel getNormalDistributionModel(double startX, double endX, double step, double mean, double std) {

        ChartDataModel model = new ChartDataModel();
        for (double i = startX; i <= endX; i += step) {
            double Y = Statistics.normal(Double.valueOf(i).doubleValue(), mean, std);
            model.add(new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE}, new Object[]{Double.valueOf(i), Double.valueOf(Y)});
        }

        return model;
    }

    /**
     * Stricter than the superclass check: the model must be non-null with points and hold more
     * than one value overall (per getCount). It must also pass the inherited six-argument check
     * with these arguments and contain no empty entry in any subgroup. Each failure throws
     * DataFormatException, which the public calculators pass on to their callers.
     */
    @Override
    public void validateDataModel(ChartDataModel model
    ) throws DataFormatException {

        if (model == null || model.getPointCount() == 0) {
            throw new DataFormatException("data model can not be empty");
        }

        if (getCount(model) <= 1) {
            throw new DataFormatException("Histogram data should contain at least 2 data values");
        }
        validateDataModel("X Bar chart ", model, 2, null, 1, null);

        // This scan runs last, so a model rejected by an earlier check reports that earlier reason
        // instead.
        int count = model.getPointCount();
        for (int category = 0; category < count; category++) {
            List<Object> categories = (List<Object>) model.getValueAt(DataColumnType.VALUE, category);
            for (Object o : categories) {
                if (isEmpty(o)) {
                    throw new DataFormatException("X Bar chart data should not contain empty values");
                }
            }
        }
    }

    /**
     * Grand average as the mean of subgroup means, each subgroup weighted equally whatever its
     * size. Subgroups {1, 3} and {5} have means 2 and 5 and a grand average of 3.5, whereas the
     * plain mean of all values is 3. It re-validates on every call, so the public methods validate
     * several times per result.
     */
    private double getGAverage(ChartDataModel dataModel
    ) throws DataFormatException {
        validateDataModel(dataModel);
        double N = dataModel.getPointCount();
        double sum = 0;
        for (int i = 0; i < N; i++) {
            List<Object> points = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, i);
            sum += Statistics.average(points);
        }
        return sum / N;
    }

    /**
     * Mean of subgroup ranges (max − min), paired with d2 for small subgroups. A non-constant
     * subgroup size throws UnsupportedOperationException, an unchecked exception that the callers'
     * DataFormatException clauses do not declare.
     */
    protected double averageRange(ChartDataModel dataModel
    ) throws DataFormatException {
        double sum = 0;

        if (isNconstant(dataModel)) {
            double n = dataModel.getPointCount();

            for (int i = 0; i < n; i++) {
                List<Object> points = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, i);
                sum += getRange(points);
            }

            // NaN for a model with no points, where there is nothing to average.
            if (n != 0) {
                return sum / n;
            }
            return Double.NaN;
        } else {
            throw new UnsupportedOperationException("n != constant");
        }
    }

    protected double getRange(List<Object> points
    ) throws DataFormatException {

        return (Statistics.max(points) - Statistics.min(points));
    }

    /**
     * Subgroup size read from the first point; 0 when there are no points.
     */
    protected int getN(ChartDataModel dataModel) {
        if (dataModel.getPointCount() == 0) {
            return 0;
        }
        return ((List<Object>) dataModel.getValueAt(DataColumnType.VALUE, 0)).size();
    }

    /**
     * Mean of subgroup sample standard deviations (s-bar). Unlike averageRange, it reports a
     * non-constant subgroup size as a DataFormatException.
     */
    private double averageSigma(ChartDataModel dataModel
    ) throws DataFormatException {

        double sum = 0;

        if (isNconstant(dataModel)) {
            double n = dataModel.getPointCount();

            for (int i = 0; i < n; i++) {
                List<Object> points = (List<Object>) dataModel.getValueAt(DataColumnType.VALUE, i);
                double std = standardDeviation(points);
                sum += std;
            }

            if (n != 0) {
                return sum / n;
            }
            return Double.NaN;
        } else {
            throw new DataFormatException("NOT IMPL");
        }
    }

    public double standardDeviation(List<Object> list
    ) throws DataFormatException {

        // Sample standard deviation with n − 1 in the denominator: values 2, 4, 6 give average 4,
        // squared deviations summing to 8, and √(8 / 2) = 2. An empty list returns 0, and a single
        // value yields 0 / 0, which is NaN.
        if (list.size() == 0) {
            return 0.0;
        }

        double avg = Statistics.average(list);
        double temp = 0;
        for (int i = 0; i < list.size(); i++) {
            double val = getDouble(list.get(i));
            temp += StrictMath.pow((val - avg), 2);
        }
        return Math.sqrt(temp / (list.size() - 1));
    }

    // Cumulative standard normal distribution (polynomial approximation)
    public double CND(double z) {
        // constants
        double a1 = 0.31938153;
        double a2 = -0.356563782;
        double a3 = 1.781477937;
        double a4 = -1.821255978;
        double a5 = 1.330274429;
        // Evaluated on |z| and reflected afterwards using Φ(−z) = 1 − Φ(z). At z = 0, K is 1 and
        // the five coefficients sum to about 1.2533. Times 1/√(2π) ≈ 0.3989 that is about 0.5, so
        // w is about 0.5 as expected.
        double L = Math.abs(z);
        double K = 1.0 / (1.0 + 0.2316419 * L);
        double w = 1.0 - 1.0 / Math.sqrt(2 * Math.PI) * StrictMath.exp(-L * L / 2) * (a1 * K + a2 * K * K + a3 * StrictMath.pow(K, 3.0) + a4 * StrictMath.pow(K, 4.0) + a5 * StrictMath.pow(K, 5.0));
        if (z < 0) {
            w = 1.0 - w;
        }
        return w;
    }

    // boundaries between the lower, central and upper regions of the inverse CDF approximation
    private final static double P_LOW = 0.02425;
    private final static double P_HIGH = 0.97575;
    // coefficients for rational approximation in the central region
    private final static double[] ICDF_A = new double[]{
        -39.696830286653757, 220.946098424520500,
        -275.928510446968710, 138.357751867269000,
        -30.664798066147160, 2.506628277459239};
    private final static double[] ICDF_B = new double[]{
        -54.476098798224058, 161.585836858040900,
        -155.698979859886600, 66.801311887719720,
        -13.280681552885720};
    // coefficients for rational approximation in the tails
    private final static double[] ICDF_C = new double[]{
        -0.007784894002430293, -0.3223964580411365,
        -2.400758277161838, -2.549732539343734,
        4.374664141464968, 2.938163982698783};
    private final static double[] ICDF_D = new double[]{
        0.007784695709041462, 0.3224671290700398,
        2.445134137142996, 3.754408661907416};

    // coefficients for approximation to erf in the first interval
    private final static double[] ERF_A = new double[]{
        3.1611237438705655, 113.86415415105016,
        377.485237685302, 3209.3775891384694,
        0.18577770618460315};
    private final static double[] ERF_B = new double[]{
        23.601290952344122, 244.02463793444417,
        1282.6165260773723, 2844.236833439171};
    // coefficients for approximation to erfc in the second interval
    private final static double[] ERF_C = new double[]{
        0.5641884969886701, 8.883149794388377,
        66.11919063714163, 298.6351381974001,
        881.952221241769, 1712.0476126340707,
        2051.0783778260716, 1230.3393547979972,
        2.1531153547440383e-08};
    private final static double[] ERF_D = new double[]{
        15.744926110709835, 117.6939508913125,
        537.1811018620099, 1621.3895745666903,
        3290.7992357334597, 4362.619090143247,
        3439.3676741437216, 1230.3393548037495};
    // coefficients for approximation to erfc in the third interval
    private final static double[] ERF_P = new double[]{
        0.30532663496123236, 0.36034489994980445,
        0.12578172611122926, 0.016083785148742275,
        0.0006587491615298378, 0.016315387137302097};
    private final static double[] ERF_Q = new double[]{
        2.568520192289822, 1.8729528499234604,
        0.5279051029514285, 0.06051834131244132,
        0.0023352049762686918};
    private final static double PI_SQRT = Math.sqrt(Math.PI);
    /**
     * Upper bound of |x| for the first interval of calerf, where erf is evaluated directly.
     */
    private final static double THRESHOLD = 0.46875;
    private final static double X_MIN = Double.MIN_VALUE;
    private final static double X_INF = Double.MAX_VALUE;
    // largest negative argument acceptable to erfcx
    private final static double X_NEG = -9.38241396824444;
    // below this absolute argument the squared term of the erf approximation is negligible
    private final static double X_SMALL = 1.1102230246251565e-16;
    // largest argument acceptable to erfc
    private final static double X_BIG = 9.194;
    // argument above which the erfcx asymptotic term alone is used
    private final static double X_HUGE = 1.0 / (2.0 * Math.sqrt(X_SMALL));
    // largest argument acceptable to erfcx
    private final static double X_MAX = Math.min(Double.MAX_VALUE, 1.0 / (Math.sqrt(Math.PI) * Double.MIN_VALUE));

    // Inverse of the standard normal cumulative distribution function,
    // optionally refined with one Halley step.
    public static double getInvCDF(double P, boolean withIteration) {
        double x;
        // P equal to 0 or 1 (per DoubleComparator) maps to an infinity, and NaN or out-of-range P
        // maps to NaN. Only the open interval reaches the rational approximations.
        if (DoubleComparator.equals(P, 0)) {
            x = Double.NEGATIVE_INFINITY;
        } else if (DoubleComparator.equals(P, 1)) {
            x = Double.POSITIVE_INFINITY;
        } else if (Double.isNaN(P) || P < 0 || P > 1) {
            x = Double.NaN;
        } else {
            // The lower tail uses q = √(−2 ln P), which grows as P approaches 0, and yields a
            // negative x. The upper region mirrors it with 1 − P and a sign flip, so results are
            // symmetric about P = 0.5.
            if (P < P_LOW) {  // Rational approximation for lower region
                double q = Math.sqrt(-2 * StrictMath.log(P));
                x = (((((ICDF_C[0] * q + ICDF_C[1]) * q + ICDF_C[2]) * q + ICDF_C[3]) * q + ICDF_C[4]) * q + ICDF_C[5])
                        / ((((ICDF_D[0] * q + ICDF_D[1]) * q + ICDF_D[2]) * q + ICDF_D[3]) * q + 1);
            } else if (P_HIGH < P) {  // Rational approximation for upper region
                double q = Math.sqrt(-2 * StrictMath.log(1 - P));
                x = -(((((ICDF_C[0] * q + ICDF_C[1]) * q + ICDF_C[2]) * q + ICDF_C[3]) * q + ICDF_C[4]) * q + ICDF_C[5])
                        / ((((ICDF_D[0] * q + ICDF_D[1]) * q + ICDF_D[2]) * q + ICDF_D[3]) * q + 1);
            } else {  // Rational approximation for central region
                // In the centre the rational function is odd in q = P − 0.5, so P = 0.5 gives
                // exactly 0.
                double q = P - 0.5;
                double r = q * q;
                x = (((((ICDF_A[0] * r + ICDF_A[1]) * r + ICDF_A[2]) * r + ICDF_A[3]) * r + ICDF_A[4]) * r + ICDF_A[5])
                        * q / (((((ICDF_B[0] * r + ICDF_B[1]) * r + ICDF_B[2]) * r + ICDF_B[3]) * r + ICDF_B[4]) * r + 1);
            }
        }
        // refine result using Halley method
        if (withIteration) {
            // refine acts only for 0 < P < 1, so the infinities and NaN set above pass through
            // unchanged.
            x = refine(x, P);
        }
        return x;
    }

    // jint selects the function: 0 - erf, 1 - erfc, 2 - erfcx
    private static double calerf(double arg, int jint) {
        double x, y, ysq, yi, result, xx;
        x = arg;
        y = Math.abs(x);
        // First interval: erf comes directly from a rational function of x². It is then turned
        // into erfc as 1 − erf and into erfcx with the factor exp(x²). Below X_SMALL the square is
        // taken as zero, leaving only the linear term.
        if (y <= THRESHOLD) {
            // Evaluate erf for |X| <= 0.46875
            if (y > X_SMALL)
                ysq = y * y;
            else
                ysq = 0.0e0;

            // Numerator and denominator are built together in Horner form. ERF_A[4] and ERF_A[3]
            // are the end coefficients, so the loop covers only indices 0 to 2.
            result = ERF_A[4] * ysq;
            yi = ysq;
            for (int i = 0; i < 3; i++) {
                result = result + ERF_A[i];
                result = result * ysq;
                yi = yi + ERF_B[i];
                yi = yi * ysq;
            }
            result = x * (result + ERF_A[3]) / (yi + ERF_B[3]);
            if (jint != 0)
                result = 1.0 - result;
            if (jint == 2) {
                result = StrictMath.exp(ysq) * result;
            }
            return result;
        }
        // Second interval: the rational function of |x| approximates erfcx directly, so erfcx
        // needs no scaling, while erf and erfc multiply by exp(−y²).
        if (y <= 4.0) {
            // Evaluate erfc for 0.46875 < |X| <= 4.0
            result = ERF_C[8] * y;
            yi = y;
            for (int i = 0; i < 7; i++) {
                result = result + ERF_C[i];
                result = result * y;
                yi = yi + ERF_D[i];
                yi = yi * y;
            }
            result = (result + ERF_C[7]) / (yi + ERF_D[7]);
            if (jint != 2) {
                // exp(−y²) is split as exp(−ysq²) × exp(−(y − ysq)(y + ysq)), where ysq is y
                // rounded to a multiple of 1/16. The split holds because y² − ysq² = (y − ysq)(y +
                // ysq).
                ysq = Math.round(y * 16.0) / 16.0;
                xx = y - ysq;
                result = StrictMath.exp(-ysq * ysq) * StrictMath.exp(-(xx * (y + ysq))) * result;
            }
        } else {
            // Evaluate erfc for |X| > 4.0
            result = 0.0e0;
            // Third interval: computation happens only for |x| below X_BIG, or below X_MAX for
            // erfcx. Otherwise result stays 0 as the erfc tail.
            if (!(y >= X_BIG) || (jint == 2 && !(y >= X_MAX))) {
                // Only erfcx can get here with y at or above X_BIG. Beyond X_HUGE, just the
                // leading asymptotic term divided by y is used.
                if (y >= X_BIG && y >= X_HUGE) {
                    result = PI_SQRT / y;
                } else {
                    // Otherwise a rational correction in 1/y² is subtracted from the leading term,
                    // and erf and erfc again apply the split exp(−y²) factor.
                    ysq = 1.0 / (y * y);
                    xx = ERF_P[5] * ysq;
                    yi = ysq;
                    for (int i = 0; i < 4; i++) {
                        xx = xx + ERF_P[i];
                        xx = ysq * xx;
                        yi = yi + ERF_Q[i];
                        yi = ysq * yi;
                    }
                    result = ysq * (xx + ERF_P[4]) / (yi + ERF_Q[4]);
                    result = (PI_SQRT - result) / y;
                    if (jint != 2) {
                        ysq = Math.round(y * 16.0) / 16.0;
                        xx = y - ysq;
                        result = StrictMath.exp(-ysq * ysq) * StrictMath.exp(-(xx * (y + ysq))) * result;
                    }
                }
            }
        }
        // Fix up the result
        if (jint == 0) {
            // Values so far are for |x|. erf becomes 1 − erfc and is made odd for negative x,
            // while erfc uses erfc(−y) = 2 − erfc(y).
            result = (0.5 - result) + 0.5;
            if (x < 0.0)
                result = -result;
        } else if (jint == 1) {
            if (x < 0.0)
                result = 2.0 - result;
        } else {
            // For negative x, erfcx(x) = 2·exp(x²) − erfcx(|x|), with exp(x²) split the same way.
            // Below X_NEG, Double.MAX_VALUE is returned instead.
            if (x < 0.0) {
                if (x < X_NEG)
                    result = Double.MAX_VALUE;
                else {
                    ysq = Math.round(x * 16.0) / 16.0;
                    xx = x - ysq;
                    y = StrictMath.exp(ysq * ysq) * StrictMath.exp(xx * (x + ysq));
                    result = (y + y) - result;
                }
            }
        }
        return result;
    }
    
    public static double erf(double arg) { return calerf(arg,0); };

    public static double erfc(double arg) { return calerf(arg,1); };
    
    /**
     * erfcx(x) is exp(x²)·erfc(x), which stays finite for large positive x where erfc itself drops
     * to 0.
     */
    public static double erfcx(double arg) { return calerf(arg,2); };
    
    // One Halley step refining an approximation p of the inverse normal CDF at probability P
    public static double refine(double p, double P) {
        // The error e is Φ(p) − P, with Φ(p) written as 0.5·erfc(−p/√2). u divides that error by
        // the normal density, because √(2π)·exp(p²/2) is 1/φ(p). The update p − u / (1 + p·u/2) is
        // the Halley step, and outside 0 < P < 1 p is returned unchanged.
        if (P > 0 && P < 1) {
            double e = 0.5 * erfc(-p / Math.sqrt(2)) - P;
            double u = e * Math.sqrt(2 * Math.PI) * StrictMath.exp(p * p / 2);
            p = p - u / (1 + p * u / 2);
        }
        return p;
    }
}
