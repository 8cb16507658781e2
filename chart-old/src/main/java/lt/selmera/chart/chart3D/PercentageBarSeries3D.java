/*
 * Stacks 3D bars as shares of their stack. Each bar's height is its value divided by the sum of
 * absolute values across the whole stack at the same x position, scaled to the span of the y axis
 * range. The data model is wrapped in PercentageModel2D, which passes data through unchanged. When
 * the source model has no annotations, the wrapper labels each value with its percentage of that
 * sum. sumStackAbsValues walks the stack both down and up, while determineBarPosition walks only
 * downward to build the offsets under this bar.
 */
package lt.selmera.chart.chart3D;

import java.io.Serializable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.util.ObjectArray;

public class PercentageBarSeries3D extends BarSeries3D {

    public PercentageBarSeries3D(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
        this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
    }

    public PercentageBarSeries3D(ChartDataModel2D model, PlaneMapper planeMapper,
                                 AxisMapper xMapper, AxisMapper yMapper) {
        // The wrapper gets its back-reference right after construction; getLabelAt casts it to
        // PercentageBarSeries3D and needs it set before any label is requested.
        super(new PercentageModel2D(model), planeMapper, xMapper, yMapper);
        ((PercentageModel2D) getDataModel()).setSeries(this);
        initLegendSymbol();
    }

    public PercentageBarSeries3D(ChartDataModel2D model, AxisMapper xMapper, AxisMapper yMapper) {
        this(model, new PlaneMapper2D(), xMapper, yMapper);
    }

    /**
     * Sums the absolute y values of the whole stack for one row: first this series and each base
     * below it, then each series above, starting at topSeries. When stacking by value, other
     * series are matched on x value, otherwise on the same index; missing or null values add
     * nothing. Example: values 30, -10 and 60 sum to 100.
     */
    private double sumStackAbsValues(int index) {
        double sum = 0;
        BarSeries series = this;
        Object key = ((ChartDataModel2D) getDataModel()).getXValueAt(index);
        ChartDataModel2D model;
        Number value;
        // this series and the series below it
        while (series != null) {
            // Base series are cast to BarSeries3D here, so every series below this one must be a
            // BarSeries3D.
            model = (ChartDataModel2D) ((BarSeries3D) series).getDataModel();
            value = null;
            // if model has no corresponding x value keep the origin value
            if (series != this && isStackedByValue()) {
                int offset = indexOfXValue4(model, key);
                if (offset >= 0) {
                    value = (Number) model.getYValueAt(offset);
                }
            } else {
                value = (Number) model.getYValueAt(index);
            }
            if (value != null)
                sum += Math.abs(value.doubleValue());
            series = series.getStackBaseSeries();
        }
        // the series stacked on top
        series = topSeries;
        while (series != null) {
            model = (ChartDataModel2D) series.getDataModel();
            value = null;
            // if model has no corresponding x value keep the origin value
            if (series != this && isStackedByValue()) {
                int offset = indexOfXValue4(model, key);
                if (offset >= 0) {
                    value = (Number) model.getYValueAt(offset);
                }
            } else {
                value = (Number) model.getYValueAt(index);
            }
            if (value != null)
                sum += Math.abs(value.doubleValue());
            series = series.getStackTopSeries();
        }
        return sum;
    }

    public void determineBarPosition(int index,
                                     StackedBarPosition position) {

        // The full bar span is the y range span for the two math mappers and 100 otherwise; for
        // example, a range of 0 to 50 gives 50.
        double length = 100d;
        if (yMapper instanceof MathAxisMapper) {
            MathAxisMapper mapper = (MathAxisMapper) yMapper;
            length = mapper.getRange().getMaximum() - mapper.getRange().getMinimum();
        } else if (yMapper instanceof ScrollableMathAxisMapper) {
            ScrollableMathAxisMapper mapper = (ScrollableMathAxisMapper) yMapper;
            length = mapper.getRange().getMaximum() - mapper.getRange().getMinimum();
        }
        double sum = sumStackAbsValues(index);
        // A sum of zero, when all values are null or zero, is replaced by 1 so the division below
        // stays finite; every bar then has zero height.
        if (sum == 0) {
            sum = 1;
        }
        Number value;
        int i;
        // lower is the baseline in axis coordinates, and the first appended bar is measured from
        // it.
        double lower = yMapper.map(getZeroBaseValue());
        double bottom = getZeroBaseValue();
        double posOffs = getZeroBaseValue();
        double negOffs = getZeroBaseValue();
        double top = getZeroBaseValue();
        ObjectArray layers = new ObjectArray();
        // bottoms up
        BarSeries series = this;
        do {
            layers.addElement(series);
            series = series.getStackBaseSeries();
        } while (series != null);
        Object key =
                ((ChartDataModel2D) getDataModel()).getXValueAt(index);
        for (i = layers.size() - 1; i >= 0; i--) {
            ChartDataModel2D model =
                    (ChartDataModel2D) ((BarSeries) layers.elementAt(i)).
                    getDataModel();
            value = null;
            // i > 0 marks a series below this one, which is matched by x key; this series itself
            // always reads its value at index.
            if (i > 0 && isStackedByValue()) {
                // if model has no corresponding x value keep the origin value
                int offset = indexOfXValue4(model, key);
                if (offset >= 0) {
                    value = (Number) model.getYValueAt(offset);
                }
            } else {
                value = (Number) model.getYValueAt(index);
            }
            // Positive and negative values grow separate offsets from the zero base, so negative
            // bars extend downward without shifting positive ones, and a null value gives an empty
            // bar at the positive offset. Example with zero base 0, length 100 and sum 100: a base
            // value of 30 spans 0 to 30, then this value of 60 spans 30 to 90.
            if (value == null) {
                top = bottom = posOffs;
            } else if (value.doubleValue() >= 0) {
                bottom = posOffs;
                top = (posOffs += (value.doubleValue() / sum) * length);
            } else {
                bottom = negOffs;
                top = (negOffs += (value.doubleValue() / sum) * length);
            }
        }
        // After the loop, bottom and top belong to this series: the first appended bar is the gap
        // from the baseline to bottom, the second is this bar's own height above it.
        position.reset();
        position.appendBar(yMapper.map(new Double(bottom)) - lower);
        position.appendBar(yMapper.map(new Double(top)) - position.getBarTop());
    }

    /**
     * Linear search for the first row whose non-null x equals key; returns -1 when there is none,
     * including when key is null.
     */
    private int indexOfXValue4(ChartDataModel2D model, Object key) {
        int count = model.getValueCount();
        for (int i = 0; i < count; i++) {
            if (model.getXValueAt(i) != null && model.getXValueAt(i).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Count, values and listeners go straight to the wrapped model; only the annotation methods
     * add behaviour.
     */
    private static class PercentageModel2D implements ChartDataModel2D, ChartDataModelAnnotations, Serializable {
        private ChartDataModel2D model;
        private BarSeries3D series;

        PercentageModel2D(ChartDataModel2D model) {
            this.model = model;
        }

        public int getValueCount() {
            return model.getValueCount();
        }

        public Object getXValueAt(int i) {
            return model.getXValueAt(i);
        }

        public Object getYValueAt(int i) {
            return model.getYValueAt(i);
        }

        public void addListener(ChartDataModelListener l) {
            model.addListener(l);
        }

        public void removeListener(ChartDataModelListener l) {
            model.removeListener(l);
        }

        public String getDescriptionAt(int index) {
            if (model instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations) model).getDescriptionAt(index);
            } else {
                // Without annotations on the wrapped model, the description is the raw y value as
                // text, or null.
                return model.getYValueAt(index) != null ? model.getYValueAt(index).toString() : null;
            }
        }

        public String getLabelAt(int index) {
            if (model instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations) model).getLabelAt(index);
            } else {
                // The label is the signed share of the stack in percent, formatted by the y
                // mapper: a value of 25 with a stack sum of 200 gives 12.5, and -10 out of 100
                // gives -10.
                if (model.getYValueAt(index) != null) {
                    Number value = (Number) model.getYValueAt(index);
                    double sum = ((PercentageBarSeries3D) series).sumStackAbsValues(index);
                    if (sum == 0) {
                        sum = 1;
                    }
                    return series.getYMapper().formatKey(new Double((value.doubleValue() / sum) * 100));
                }
                return null;
            }
        }

        public void setSeries(BarSeries3D series) {
            this.series = series;
        }
    }
}
