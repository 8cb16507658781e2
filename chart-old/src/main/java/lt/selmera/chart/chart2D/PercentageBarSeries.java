package lt.selmera.chart.chart2D;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.util.ObjectArray;

/**
 * Bar series that stacks the values of each category as shares of the
 * category's total, so the stacked bars show the relation of the values
 * at every category of an axis.
 */
public class PercentageBarSeries extends BarSeries {

    public PercentageBarSeries(ChartDataModel2D dm, Axis2D xAxis, Axis2D yAxis) {
        this(dm, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
    }

    /**
     * The given model is wrapped in PercentageModel2D, and the wrapper gets a back reference to
     * this series so its labels can read the stacked totals. A y format the caller already set is
     * never overwritten.
     */
    public PercentageBarSeries(ChartDataModel2D dm, PlaneMapper pm, AxisMapper xMapper, AxisMapper yMapper) {
        super(new PercentageModel2D(dm), pm, xMapper, yMapper);
        ((PercentageModel2D) getDataModel()).setSeries(this);

        //format the y-axis values as percentages when no format is set
        if (yMapper != null && yMapper instanceof MathAxisMapper && ((MathAxisMapper) yMapper).getNumberFormat() == null) {
            // A fixed en-US locale makes '.' the decimal separator whatever the default locale is.
            // The '%' in the pattern multiplies by 100, so 0.25 shows as "25 %".
            DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            f.applyPattern("##0.## %");
            ((MathAxisMapper) yMapper).setNumberFormat(f);
        }
        if (yMapper != null && yMapper instanceof ScrollableMathAxisMapper && ((ScrollableMathAxisMapper) yMapper).getNumberFormat() == null) {
            DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
            f.applyPattern("##0.## %");
            ((ScrollableMathAxisMapper) yMapper).setNumberFormat(f);
        }
    }

    public PercentageBarSeries(ChartDataModel2D model2D, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
        this(model2D, new PlaneMapper2D(), xAxisMapper, yAxisMapper);
    }

    /**
     * compute the stacked total for an xValue
     *@param xIndex the index of the xValue for which you want the stacked total
     *@return the sum of the absolute values stacked at that xValue
     */
    private double computeStackedTotal(int xIndex) {
        // The total is the sum of the absolute values of every series in the stack at this
        // category. For values 30, -10 and 60 it is 100, so negative values still take their part
        // of the whole. A null value, or an x value missing from another series, adds nothing.
        double xTotal = 0;
        BarSeries series = this;
        ChartDataModel2D model2D = (ChartDataModel2D) getDataModel();
        Object xVal = model2D.getXValueAt(xIndex);
        ChartDataModel2D dataModelAdd = null;
        Number value = null;
        BarSeries currentSeriesAdd = null;
        PercentageBarSeries origSeriesAdd = null;

        //now proceed from series
        while (series != null) {
            dataModelAdd = (ChartDataModel2D) series.getDataModel();
            value = null;
            currentSeriesAdd = series;
            // The two names above only alias the walked series and this one. The comparison tells
            // whether the walked series is this one.
            origSeriesAdd = this;

            // When stacking by value, other series are matched by x value rather than by position.
            // This series always reads its own value at xIndex.
            if (currentSeriesAdd != origSeriesAdd && isStackedByValue()) {
                int index = indexOfXValue(dataModelAdd, xVal);
                if (index >= 0) {
                    value = (Number) dataModelAdd.getYValueAt(index);
                }
            } else {
                value = (Number) dataModelAdd.getYValueAt(xIndex);
            }

            if (value != null) {
                xTotal += Math.abs(value.doubleValue());
            }
            series = series.getStackBaseSeries();
        }

        //then proceed upwards from the top series
        series = topSeries;

        // This second pass starts at topSeries and follows getStackTopSeries, so it adds the
        // series stacked above.
        while (series != null) {
            dataModelAdd = (ChartDataModel2D) series.getDataModel();
            value = null;
            currentSeriesAdd = series;
            origSeriesAdd = this;

            if (currentSeriesAdd != origSeriesAdd && isStackedByValue()) {
                int index = indexOfXValue(dataModelAdd, xVal);
                if (index >= 0) {
                    value = (Number) dataModelAdd.getYValueAt(index);
                }
            } else {
                value = (Number) dataModelAdd.getYValueAt(xIndex);
            }

            if (value != null) {
                xTotal += Math.abs(value.doubleValue());
            }
            series = series.getStackTopSeries();
        }
        return xTotal;
    }

    public void determineBarPosition(int xIndex, StackedBarPosition barPos) {
        // Shares are scaled to the span of the y range, or to 100 for other mappers. With a range
        // of 0..1, a total of 100 and a value of 25, the bar is 0.25 high.
        double max = 100;
        if (yMapper instanceof MathAxisMapper) {
            max = ((MathAxisMapper) yMapper).getRange().getMaximum()
                    - ((MathAxisMapper) yMapper).getRange().getMinimum();
        } else if (yMapper instanceof ScrollableMathAxisMapper) {
            max = ((ScrollableMathAxisMapper) yMapper).getRange().getMaximum()
                    - ((ScrollableMathAxisMapper) yMapper).getRange().getMinimum();
        }

        double xTotal = computeStackedTotal(xIndex);
        // A zero total means every stacked value is zero, so any non-zero divisor gives zero shares.
        if (xTotal == 0.0) {
            xTotal = 1.0;
        }
        //now reference zero
        double yRef = yMapper.map(getZeroBaseValue());

        //start with the baseline.
        double posEnd = getZeroBaseValue();
        double negEnd = getZeroBaseValue();

        //this buffer will contain the values for the rendering area.
        double start = getZeroBaseValue();
        double end = getZeroBaseValue();

        // Index 0 holds this series and the last index holds the lowest base series, so the
        // backward loop below builds the stack from the bottom up.
        ObjectArray seriesSequence = new ObjectArray();
        BarSeries curSeries = this;

        //collect this series and all series it is stacked on
        do {
            seriesSequence.addElement(curSeries);
            curSeries = curSeries.getStackBaseSeries();
        } while (curSeries != null);

        //get the only XValue of this bar
        Object xValue = ((ChartDataModel2D) getDataModel()).getXValueAt(xIndex);

        //now proceed from the lowest base series upwards
        for (int i = seriesSequence.size() - 1; i >= 0; i--) {
            //get the datamodel of the current series
            ChartDataModel2D currentDataModel = (ChartDataModel2D) ((BarSeries) seriesSequence.elementAt(i)).getDataModel();

            //get the value from this series
            Number value = null;
            // Here i > 0 means a base series below this one, which is matched by x value when
            // stacking by value.
            if (i > 0 && isStackedByValue()) {
                int index = indexOfXValue(currentDataModel, xValue);
                if (index >= 0) {
                    value = (Number) currentDataModel.getYValueAt(index);
                }
            } else {
                value = (Number) currentDataModel.getYValueAt(xIndex);
            }

            //someone can actually set null values
            if (value == null) {
                // A null value gives a zero-height bar at the current positive end.
                start = posEnd;
                end = posEnd;
            } else if (value.doubleValue() >= 0.0) {
                //Code for the positive values
                start = posEnd;
                // Positive and negative values stack separately, up from posEnd and down from
                // negEnd. Only the last pass, for this series, sets the final start and end. The
                // earlier passes only move the running ends.
                posEnd += value.doubleValue() / xTotal * max;
                end = posEnd;
            }
            //Code for the negative values
            else {
                start = negEnd;
                negEnd += value.doubleValue() / xTotal * max;
                end = negEnd;
            }

        }
        barPos.reset();

            /*
                Exact calculation of position and height
             */
        double topY = yMapper.map(new Double(start)) - yRef;
        barPos.appendBar(topY);
        topY = yMapper.map(new Double(end)) - barPos.getBarTop();
        barPos.appendBar(topY);
    }

    /**
     * Returns the index of the point where the specified x value can be found in the given model.
     * @param model the ChartDataModel2D for which the index will be detected
     * @param xValue the xValue to be found
     */
    private int indexOfXValue(ChartDataModel2D model, Object xValue) {
        // This is a linear scan that returns the first match, or -1 when the x value is absent.
        // A null x value in the model never matches.
        for (int index = 0, n = model.getValueCount(); index < n; ++index)
            if (model.getXValueAt(index) != null && model.getXValueAt(index).equals(xValue))
                return index;
        return -1;
    }

    //Wraps a ChartDataModel2D and labels its values as shares of the stacked total
    private static class PercentageModel2D implements ChartDataModel2D, ChartDataModelAnnotations, Serializable {
        private ChartDataModel2D model;
        private BarSeries series;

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

        public void addListener(ChartDataModelListener listener) {
            model.addListener(listener);
        }

        public void removeListener(ChartDataModelListener listener) {
            model.removeListener(listener);
        }

        /**
         * Returns the description for the value at the <code>i</code>th
         */
        public String getDescriptionAt(int i) {
            // Annotations from the wrapped model take precedence. Otherwise the description is the
            // raw value, not a percentage.
            if (model instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations) model).getDescriptionAt(i);
            } else if (model.getYValueAt(i) != null) {
                return model.getYValueAt(i).toString();
            } else {
                return null;
            }
        }

        /**
         * Returns the label for the value at the <code>i</code>th
         */
        public String getLabelAt(int i) {
            if (model instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations) model).getLabelAt(i);
            } else if (model.getYValueAt(i) != null) {
                // setSeries must have been called before this point. The label is the signed value
                // over the absolute stacked total, so 25 of a total of 100 gives 0.25, shown as
                // "25 %", and -10 gives "-10 %". For other y mapper types the label is null.
                Number value = (Number) model.getYValueAt(i);
                double stackedValue = computeStackedTotalFor((PercentageBarSeries) series, i);
                if (stackedValue == 0.0) {
                    stackedValue = 1.0;
                }
                if (series.getYMapper() instanceof MathAxisMapper) {
                    return ((MathAxisMapper) series.getYMapper()).getNumberFormat().format(new Double(value.doubleValue() / stackedValue));
                } else if (series.getYMapper() instanceof ScrollableMathAxisMapper) {
                    return ((ScrollableMathAxisMapper) series.getYMapper()).getNumberFormat().format(new Double(value.doubleValue() / stackedValue));
                }
                return null;
            } else {
                return null;
            }
        }

        public void setSeries(BarSeries series) {
            this.series = series;
        }
    }

    /**
     * This static helper lets PercentageModel2D get a category's stacked total for the given
     * series.
     */
    static double computeStackedTotalFor(PercentageBarSeries barSeries, int current) {
        return barSeries.computeStackedTotal(current);
    }

}
