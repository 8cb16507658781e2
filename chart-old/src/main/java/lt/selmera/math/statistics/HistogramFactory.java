package lt.selmera.math.statistics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.mapper.AbstractLabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.models.SimpleChartDataModel2D;
import lt.selmera.chart.util.LinkComponentBase;

/**
 * Creates 2D data model for histogram charts.
 * On the x axis the mapper will show the labels for the distinct values (or intervals if grouping is on) of the primary data model,
 * and the y axis will show the frequency for each distinct value (or frequency for each of the intervals if grouping is on)
 * A histogram factory also takes a reference to the primary data model so that it listens to any changes there.
 */
public class HistogramFactory {

    /**
     * Simple histogram type
     */
    public static final int SIMPLE_HISTOGRAM = 0;

    /**
     * Cumulative histogram type
     */
    public static final int CUMULATIVE_HISTOGRAM = 1;

    /**
     * Pareto histogram type
     */
    public static final int PARETO_HISTOGRAM = 2;

    private int histogramType = SIMPLE_HISTOGRAM;

    private final SimpleChartDataModel2D histogramModel = new SimpleChartDataModel2D();

    private final ChartDataModel1D primaryDataModel;

    private int maxCount = Integer.MIN_VALUE;

    private double maxRatio = 1;

    private double minValue;

    private double maxValue;

    private AxisMapper primaryMapper = null;

    private AxisMapper secondaryMapper = null;

    private AxisMapper axisMapper = null;

    private boolean groupingOn = false;

    private Vector groups = null;

    private Vector categories = new Vector();

    private boolean computed = false;

    private Object[] binValues = new Object[0];

    private Object[] binCounts = new Object[0];

    /**
     * Creates histogram data model
     * @param primaryDataModel primary data mode taken as for updates and reference
     * @param histogramType the histogram type as in {@link #SIMPLE_HISTOGRAM}, {@link #CUMULATIVE_HISTOGRAM}, {@link #PARETO_HISTOGRAM}
     * @param groupingOn flag indicating if bin grouping is applied
     * @param axisMapper the mapper for the primary categorical data model, expected to be an {@link AbstractLabelAxisMapper}.
     * The ordering of the keys is critical
     */
    public HistogramFactory(ChartDataModel1D primaryDataModel, int histogramType,
                            AxisMapper axisMapper, boolean groupingOn) {
        this.histogramType = histogramType;
        this.groupingOn = groupingOn;
        this.primaryDataModel = primaryDataModel;
        // The factory listens to the primary model so every change rebuilds the histogram and the
        // axis ranges; the model must not be null.
        this.primaryDataModel.addListener(new HistogramDataModelListener(primaryDataModel));
        this.axisMapper = axisMapper;
        this.computed = false;
    }

    /**
     * Creates histogram data model
     * @param primaryDataModel primary data mode taken as for updates and reference
     * @param histogramType the histogram type as in {@link #SIMPLE_HISTOGRAM}, {@link #CUMULATIVE_HISTOGRAM}, {@link #PARETO_HISTOGRAM}
     * @param axisMapper the mapper for the primary categorical data model, expected to be an {@link AbstractLabelAxisMapper}.
     * The ordering of the keys is critical
     */
    public HistogramFactory(ChartDataModel1D primaryDataModel, int histogramType,
                            AxisMapper axisMapper) {
        this(primaryDataModel, histogramType, axisMapper, false);
    }

    /**
     * Label mappers always count distinct values, even with grouping on; interval bins are built
     * only for non-label mappers with grouping on. Called both lazily and from the model listener,
     * hence synchronized.
     */
    private synchronized void rebuild() {
        // Marked first so getHistogramModel does not compute again; later recomputation comes only
        // from model change events.
        computed = true;
        if (axisMapper instanceof AbstractLabelAxisMapper) { // case for categories
            countCategories();
        } else if (groupingOn) { // case for bins or sorted numeric
            buildBins();
        } else { // case for non-label numeric axis mapper
            countCategories();
        }
        if (histogramType == CUMULATIVE_HISTOGRAM) {
            accumulate(binValues, binCounts);
            histogramModel.removeAll();
            histogramModel.addAll(binValues, binCounts);
        } else if (histogramType == PARETO_HISTOGRAM) {
            sortByValueAscending(binValues, binCounts);
            histogramModel.removeAll();
            histogramModel.addAll(binValues, binCounts);
            paretoAxisAdust();
        } else { // default simple histogram
            orderBins(binValues, binCounts);
            histogramModel.removeAll();
            histogramModel.addAll(binValues, binCounts);
        }
    }

    private void countCategories() { // increments appropriate bins
        final Hashtable distinctValues = distinctValues(primaryDataModel);
        // register the categories as label keys if none are registered yet
        registerLabelKeys();
        // start counting
        final Enumeration entries = distinctValues.elements();
        binValues = new Object[distinctValues.size()]; // initialize bins
        binCounts = new Object[distinctValues.size()];
        int index = 0;
        int total = 0;
        // With no non-null values the bins become empty, and maxCount, minValue and maxValue keep
        // their previous values.
        if (binValues.length > 0) {
            maxCount = Integer.MIN_VALUE;
            minValue = Double.MAX_VALUE;
            maxValue = -Double.MAX_VALUE;
            while (entries.hasMoreElements()) {
                final Object nextEntry = entries.nextElement();
                int count = 0;
                for (int i = 0; i < primaryDataModel.getValueCount(); i++) {
                    if (primaryDataModel.getValueAt(i) != null) {
                        if (nextEntry.toString().equals(primaryDataModel.getValueAt(i).toString())) {
                            count++;
                        }
                        if (nextEntry instanceof Number) {
                            final double entry = (new Double(nextEntry.toString())).doubleValue();
                            if (maxValue < entry) {
                                maxValue = entry;
                            }
                            if (minValue > entry) {
                                minValue = entry;
                            }
                        }
                    }
                }
                // The total includes null slots, so the ratio is relative to the full model size:
                // 10 slots with a largest count of 4 give maxRatio 0.4.
                total = primaryDataModel.getValueCount();
                if (maxCount < count) {
                    maxCount = count;
                }
                binValues[index] = nextEntry;
                binCounts[index] = new Integer(count);
                index++;
            }
            // maxRatio keeps its previous value when the ratio comes out as zero.
            if ((double) maxCount / total != 0) {
                maxRatio = (double) maxCount / total;
            }
        }
    }

    private void computeRange() {
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        for (int i = 0; i < primaryDataModel.getValueCount(); i++) {
            final Object nextEntry = primaryDataModel.getValueAt(i);
            if (nextEntry instanceof Number && null != nextEntry) {
                final double entry = (new Double(nextEntry.toString())).doubleValue();
                if (maxValue < entry) {
                    maxValue = entry;
                }
                if (minValue > entry) {
                    minValue = entry;
                }
            }
        }
    }

    private void orderBins(Object[] values, Object[] counts) {
        if (this.axisMapper instanceof AbstractLabelAxisMapper) {
            orderByRegisteredKeys(values, counts);
        } else {
            sortNumerically(values, counts);
        }
    }

    /**
     * Values and counts are swapped together so each count stays paired with its value. Each
     * matched value is moved to the next free position, so values follow the registered key order.
     */
    private void orderByRegisteredKeys(Object[] values, Object[] counts) {
        if (this.axisMapper != null && axisMapper instanceof AbstractLabelAxisMapper) {
            final Object[] registeredKeys = ((AbstractLabelAxisMapper) this.axisMapper).getRegisteredKeys();
            Object tmp;
            boolean s = false;
            int pos = 0;
            // move each value to the next position in registered key order
            for (int i = 0; i < registeredKeys.length; i++) {
                for (int j = pos; j < values.length; j++) {
                    s = registeredKeys[i].toString().equals(values[j].toString());
                    if (s) {
                        tmp = values[pos];
                        values[pos] = values[j];
                        values[j] = tmp;
                        tmp = counts[pos];
                        counts[pos] = counts[j];
                        counts[j] = tmp;
                        pos++;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns counts into running totals, e.g. 2, 3, 5 becomes 2, 5, 10. Entries after the first
     * become Doubles. With non-negative counts the last total is the maximum, so maxCount is 10
     * and maxRatio is 10 / 10 = 1.0.
     */
    private void accumulate(Object[] values, Object[] counts) {
        double total = 0;
        if (values != null && values.length > 0) {
            orderBins(values, counts);
        }
        maxCount = 0;
        for (int i = 0; i < values.length; i++) {
            total += new Double(counts[i].toString()).doubleValue();
            if (i != 0) {
                counts[i] = new Double((new Double(counts[i - 1].toString())).doubleValue() + (new Double(counts[i].toString())).doubleValue());
            }
            if (maxCount < new Double(counts[i].toString())) {
                maxCount = (int) (new Double(counts[i].toString())).doubleValue();
            }
        }
        maxRatio = maxCount / total;
    }
    
    /**
     * Ascending selection sort by numeric value, applied only when the first value is a Number.
     */
    private void sortNumerically(Object[] values, Object[] counts) {
        if (values != null && values.length > 0) {
            if (values[0] instanceof Number) {
                double a;
                int minIndex;
                for (int i = 0; i < values.length; i++) {
                    a = new Double(values[i].toString()).doubleValue();
                    minIndex = i;
                    for (int j = i + 1; j < values.length; j++) {
                        if (a > new Double(values[j].toString()).doubleValue()) {
                            a = new Double(values[j].toString()).doubleValue();
                            minIndex = j;
                        }
                    }
                    //swap it
                    final Object AOBJ = values[i];
                    final Object VOBJ = counts[i];
                    values[i] = values[minIndex];
                    counts[i] = counts[minIndex];
                    values[minIndex] = AOBJ;
                    counts[minIndex] = VOBJ;
                }               
            }
        }
    }
    
    /**
     * Despite the name, this selection sort moves the largest count to the front, so bins end up
     * in descending count order. Numeric keys, grouped data and empty input are left untouched,
     * and categories is rebuilt in the sorted order.
     */
    private void sortByValueAscending(Object[] keys, Object[] vals) {
        if (groupingOn || keys.length <= 0 || keys[0] instanceof Number) {
            return;
        }
        categories.clear();
        for (int i = 0; i < vals.length; i++) {
            double a = new Double(vals[i].toString()).doubleValue();
            int minIndex = i;
            for (int j = i + 1; j < vals.length; j++) {
                if (a < new Double(vals[j].toString()).doubleValue()) {
                    a = new Double(vals[j].toString()).doubleValue();
                    minIndex = j;
                }
            }
            //swap it
            final Object AOBJ = keys[i];
            final Object VOBJ = vals[i];
            keys[i] = keys[minIndex];
            vals[i] = vals[minIndex];
            keys[minIndex] = AOBJ;
            vals[minIndex] = VOBJ;
            categories.add(keys[i]);
        }
    }

    /**
     * Reorders the label mapper's registered keys to match the x order of the histogram model,
     * then re-registers them so the axis shows the Pareto order. Requires the model's x values to
     * be Strings.
     */
    public void paretoAxisAdust() {
        if (histogramType == PARETO_HISTOGRAM && this.axisMapper != null && this.axisMapper instanceof AbstractLabelAxisMapper) {
            final AbstractLabelAxisMapper mapper = (AbstractLabelAxisMapper) this.axisMapper;
            final Object[] registeredKeys = mapper.getRegisteredKeys();
            Object tmp;
            boolean s = false;
            for (int i = 0; i < histogramModel.getValueCount(); i++) {
                final String xValue = (String) histogramModel.getXValueAt(i);
                for (int j = i + 1; j < registeredKeys.length; j++) {
                    s = registeredKeys[j].equals(xValue);
                    if (s) {
                        tmp = registeredKeys[j];
                        registeredKeys[j] = registeredKeys[i];
                        registeredKeys[i] = tmp;
                    }
                }
            }
            mapper.unregisterAll();
            mapper.registerKeys(registeredKeys);
        }
    }

    private void buildBins() {
        // An empty model clears the bins. Without grouping, or when the first value is not a
        // Number, the previous bins are left in place.
        if (!groupingOn || primaryDataModel == null || primaryDataModel.getValueCount() <= 0) {
            if (primaryDataModel != null && primaryDataModel.getValueCount() == 0) {
                binValues = new Object[0];
                binCounts = new Object[0];
            }
            return;
        }
        if (primaryDataModel.getValueAt(0) instanceof Number) { // figure out number of bins and build histogram
            if (groups == null) { // no user groups: derive the number of bins from the data size
                computeRange();
                // Bin count grows with the logarithm of the data size, ceil(1 + 3.22 * log10(n));
                // for 100 values that is ceil(7.44) = 8 bins, and a single value gives 1 bin.
                final int bins = (int) Math.ceil(1 + 3.22 * Math.log(primaryDataModel.getValueCount()) / Math.log(10));
                double interval = (maxValue - minValue) / bins; // width of each bin
                final Object[] binKeys = new Object[bins];
                final Object[] binValues = new Object[bins];
                int total = 0;
                maxCount = Integer.MIN_VALUE;
                for (int i = 0; i < bins; i++) {
                    double count = 0;
                    for (int j = 0; j < this.primaryDataModel.getValueCount(); j++) { // go through the original dataset
                        final Object nextEntry = this.primaryDataModel.getValueAt(j);
                        if (nextEntry != null) {
                            final double value = (new Double(nextEntry.toString())).doubleValue();
                            // Each bin covers (lower, upper], but the first bin also takes its
                            // lower edge so the minimum value is counted. When all values are
                            // equal the interval is 0 and every value lands in bin 0.
                            if (i * interval + minValue < value ||
                                    i == 0) {
                                if (value <= interval * (i + 1) + minValue) {
                                    count++;
                                }
                            }
                        }
                    }
                    binValues[i] = new Double(count);
                    binKeys[i] = new Double(((i * interval + minValue) + ((i + 1) * interval + minValue)) / 2);
                    total += (int) count;
                    if (maxCount < count) {
                        maxCount = (int) count;
                    }
                }
                if ((double) maxCount / total != 0) {
                    maxRatio = (double) maxCount / total;
                }
                // The local arrays shadow the fields: the midpoints become the x values and the
                // counts become the y values.
                this.binValues = binKeys;
                this.binCounts = binValues;
            } else {
                computeRange();
                // n group bounds define n - 1 buckets between consecutive bounds; each key is the
                // bucket midpoint.
                final Object[] binKeys = new Object[groups.size() - 1];
                final Object[] binValues = new Object[groups.size() - 1];
                int total = 0;
                maxCount = Integer.MIN_VALUE;
                for (int i = 0; i < groups.size() - 1; i++) {
                    double count = 0;
                    final double lowerBound = (new Double(groups.elementAt(i).toString())).doubleValue();
                    final double upperBound = (new Double(groups.elementAt(i + 1).toString())).doubleValue();
                    for (int j = 0; j < this.primaryDataModel.getValueCount(); j++) { // go through the original dataset
                        final Object nextEntry = this.primaryDataModel.getValueAt(j);
                        if (nextEntry != null) {
                            final double value = (new Double(nextEntry.toString())).doubleValue();
                            // Group buckets follow the same (lower, upper] rule with the first
                            // bucket closed on the left; values outside the first and last bound
                            // are not counted in any bucket.
                            if (lowerBound < value && value <= upperBound) {
                                count++;
                            } else if (i == 0 && lowerBound <= value && value <= upperBound) {
                                count++;
                            }
                        }
                    }
                    binValues[i] = new Double(count);
                    binKeys[i] = new Double((lowerBound + upperBound) / 2);
                    total += (int) count;
                    if (maxCount < count) {
                        maxCount = (int) count;
                    }
                }
                if ((double) maxCount / total != 0) {
                    maxRatio = (double) maxCount / total;
                }
                this.binValues = binKeys;
                this.binCounts = binValues;
            }
        }
    }

    /**
     * Hashtable enumeration order is unspecified, so categories keeps the first-seen order of the
     * distinct non-null values for key registration.
     */
    private Hashtable distinctValues(ChartDataModel1D dataModel1D) {
        final Hashtable result = new Hashtable();
        categories.clear();
        for (int i = 0; i < dataModel1D.getValueCount(); i++) {
            final Object nextEntry = dataModel1D.getValueAt(i);
            if (nextEntry != null && result.get(nextEntry) == null) {
                result.put(nextEntry, nextEntry);
                categories.add(nextEntry);
            }
        }
        return result;
    }
    
    /**
     * Computed lazily on first access; the same model instance is always returned and refilled in
     * place.
     */
    public ChartDataModel2D getHistogramModel() {
        if (!this.computed) {
            rebuild();
            updateAxisRanges();
        }
        return histogramModel;
    }

    public int getHistogramType() {
        return histogramType;
    }

    /**
     * Keys are registered only when the mapper has none, so keys already registered keep their
     * order and win over the data order.
     */
    private void registerLabelKeys() {
        if (axisMapper instanceof AbstractLabelAxisMapper) {
            AbstractLabelAxisMapper labelAxisMapper = (AbstractLabelAxisMapper) axisMapper;
            Object[] labels = labelAxisMapper.getRegisteredKeys();
            if (labels.length == 0) {
                labelAxisMapper.registerKeys(categories.toArray());
            }
        }
    }

    /**
     * Axes get 10% headroom above the data, e.g. a largest count of 20 gives a range of 0 to 22.
     * Skipped while there is no data or maxCount is not positive, which includes the initial
     * Integer.MIN_VALUE.
     */
    private void updateAxisRanges() {
        if (primaryDataModel != null && primaryDataModel.getValueCount() > 0 && maxCount > 0) {
            if (primaryMapper != null) {
                if (primaryMapper instanceof ScrollableMathAxisMapper) {
                    ((ScrollableMathAxisMapper) primaryMapper).setRange(0, maxCount * 1.1);
                } else if (primaryMapper instanceof MathAxisMapper) {
                    ((MathAxisMapper) primaryMapper).setIsAdjusting(false);
                    ((MathAxisMapper) primaryMapper).setRange(0, maxCount * 1.1);
                } else if (primaryMapper instanceof LogAxisMapper) {
                    ((LogAxisMapper) primaryMapper).setRange(0, maxCount * 1.1);
                }
            }
            if (secondaryMapper != null) {
                if (secondaryMapper instanceof ScrollableMathAxisMapper) {
                    ((ScrollableMathAxisMapper) secondaryMapper).setRange(0, maxRatio * 1.1);
                } else if (secondaryMapper instanceof MathAxisMapper) {
                    ((MathAxisMapper) secondaryMapper).setIsAdjusting(false);
                    ((MathAxisMapper) secondaryMapper).setRange(0, maxRatio * 1.1);
                } else if (secondaryMapper instanceof LogAxisMapper) {
                    ((LogAxisMapper) secondaryMapper).setRange(0, maxRatio * 1.1);
                }
            }
        }
    }

    /**
     * Set mappers for each of the axis
     * @param mapper0 mapper for x axis, categorical
     * @param mapper1 mapper for y axis, suggested linear or logarithmic
     */
    public void setMappers(AxisMapper mapper0, AxisMapper mapper1) {
        // Ranges are applied at once using the current maxCount; before the first computation this
        // does nothing because maxCount is still Integer.MIN_VALUE.
        this.primaryMapper = mapper0;
        this.secondaryMapper = mapper1;
        updateAxisRanges();
    }

    /**
     * Set groups for the histogram in case of logarithmic or numerical data.
     * Use this if you want to override the default grouping which will put the values into a given list of buckets.
     * Note that bins or group points supplied must be compatible with the data set. If data outlies the range of
     * groups then it will just be dropped out.
     * @param groups the bounds of the group buckets (including left inf and right sup), each must be parsable as a double
     */
    public void setGroups(Vector groups) {
        // An empty vector keeps grouping on but falls back to automatic bin counting. The
        // histogram is not recomputed here; the groups take effect on the next rebuild, from the
        // first getHistogramModel call or a primary model change.
        this.groupingOn = true;
        if (groups.size() == 0) {
            this.groups = null;
        } else {
            this.groups = groups;
        }
    }

    /**
     * Returns the user specified groups.
     * @return the vector of group bounds, or an empty vector if no groups were set
     */
    public Vector getGroups() {
        // The stored vector itself is returned, not a copy.
        if (groups == null) {
            return new Vector();
        } else {
            return groups;
        }
    }

    public boolean isGroupingOn() {
        return groupingOn;
    }

    public ChartDataModel1D getPrimaryDataModel() {
        return primaryDataModel;
    }

    class HistogramDataModelListener implements ChartDataModelListener {

        ChartDataModel1D dataModel;

        public HistogramDataModelListener(ChartDataModel1D dataModel) {
            this.dataModel = dataModel;
        }

        /**
         * Rebuilds on every change regardless of the computed flag.
         */
        public void modelChanged(ChartDataModelChangeEvent e) {
            rebuild();
            updateAxisRanges();
        }
    }
}
