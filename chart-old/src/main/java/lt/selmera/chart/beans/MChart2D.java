/*
 * Wraps a Chart2D in a Swing panel and manages what surrounds it: an optional legend on the right
 * and an optional title on top. Each is added by wrapping the current view in a DecoratedView and
 * replacing the panel's single child. Series go through addSeries and removeSeries, which hand
 * sourced data models the shared DataSource, register one listener on each model and then
 * recompute every axis mapper flagged as auto-adjustable. adjustMapperRange is the core: it finds
 * the axis holding a mapper, gathers the data of the series mounted on it and, by mapper type,
 * sets a numeric range, a date range, label keys or a sorted date list. Static helpers build
 * series of a requested class with data models typed to match the axis mappers, and a generated
 * table serves as the default data source.
 */
package lt.selmera.chart.beans;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AbstractView;
import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.View;
import lt.selmera.chart.beans.data.SourcedChartDataModel;
import lt.selmera.chart.beans.data.SourcedChartDataModel2D;
import lt.selmera.chart.beans.data.SourcedChartDataModel3D;
import lt.selmera.chart.beans.data.SourcedStockDataModel;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.BubbleSeries;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.chart2D.ScrollableAxis2DX;
import lt.selmera.chart.chart2D.StockDataModel;
import lt.selmera.chart.chart2D.StockSeries;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.NormalizedMathRange;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.data.DataSource;
import lt.selmera.data.tablemodel.TableModelDataSource;

/**
 * The decorators form a chain: chart, then the legend decorator, then the title decorator. Each
 * change to the legend or title leaves the panel showing the outermost layer present.
 */
public class MChart2D extends JPanel implements Serializable
{
    private final Chart2D chart;
    private final Legend legend;
    private final LabelView titleView;
    /**
     * Null while the legend is hidden. isLegendShowing tests exactly this field, so updateLegend
     * does nothing until it is set.
     */
    private DecoratedView legendDecorator;
    /**
     * Null while no title is shown. A non-null value marks the title as visible and makes legend
     * changes rebuild it around the new inner view.
     */
    private DecoratedView titleDecorator;
    /**
     * Mappers whose range or keys are recomputed from series data. Each entry must belong to an
     * axis in the chart, or adjustMapperRange throws. setMapperAutoAdjustable keeps duplicates
     * out.
     */
    private Vector autoAdjustableMappers = new Vector();
    /**
     * One listener instance shared by all series data models. addSeries registers it and
     * removeSeries unregisters the same instance, so it must not be replaced while series are
     * attached.
     */
    private ChartDataModelListener dataModelListener = new ChartDataModelListenerImpl();
    /**
     * Source handed to every SourcedChartDataModel among the chart's series, both when the source
     * changes and when a series is added.
     */
    private DataSource dataSource;
    /**
     * Backs the bean's property change listeners; the only property fired is dataSource.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public MChart2D()
    {
        super();
        setLayout(new BorderLayout());
        chart = new Chart2D();

        // Both axes start as scrollable numeric mappers over 0 to 10. These bounds remain until
        // auto-adjustment finds at least two distinct data values.
        ScrollableMathAxisMapper xMapper = new ScrollableMathAxisMapper(0.0, 10.0);
        ScrollableMathAxisMapper yMapper = new ScrollableMathAxisMapper(0.0, 10.0);
        ScrollableAxis2DX axisXPair = new ScrollableAxis2DX(xMapper);
        Axis2DY axisYPair = new Axis2DY(yMapper);

        // The axes must be in the chart's object list before the mappers are flagged below.
        // setMapperAutoAdjustable adjusts at once, and adjustMapperRange throws a RuntimeException
        // when no Axis2D in the list holds the mapper.
        chart.setObjects(new ChartObject[] { axisXPair, axisYPair });
        chart.setXAxis(axisXPair);
        chart.setYAxis(axisYPair);

        // With no series yet, the adjustment gathers no values, so minimum stays above maximum and
        // the 0 to 10 range is kept.
        setMapperAutoAdjustable(xMapper, true);
        setMapperAutoAdjustable(yMapper, true);

        legend = new Legend();
        // The title starts empty, so no title decorator exists until setTitle receives non-empty
        // text.
        titleView = new LabelView("");
        titleView.style.setTag("chart.title");

        // Installs the generated sample source. The chart has no series yet, so setDataSource only
        // stores it and fires the property change.
        setDataSource(new SampleDataSource(this));
        // The bare chart becomes the panel content; the legend and title are added later by
        // wrapping it.
        setContentView(chart);
    }

    /**
     * Shows the bean with its sample data source in a 400 by 300 frame for a manual check.
     */
    public static void main(String[] args)
    {
        javax.swing.JFrame f = new javax.swing.JFrame("Bean test");
        f.getContentPane().setLayout(new BorderLayout());
        MChart2D bean = new MChart2D();
        f.getContentPane().add(bean, BorderLayout.CENTER);
        f.setSize(400, 300);
        f.show();
    }

    /**
     * Three cases. Null or empty text hides the title by dropping its decorator. The first
     * non-empty text creates the decorator. Later texts only replace the label and invalidate it
     * so its layout is recomputed. Example: setTitle("Sales") followed by setTitle("") leaves the
     * panel showing the legend decorator or the bare chart again.
     */
    public void setTitle(String title)
    {
        if (title == null || title.equals(""))
        {
            titleView.setText("");
            removeTitleDecorator();
            return;
        }

        if (titleDecorator == null)
        {
            titleView.setText(title);
            ensureTitleDecorator();
            return;
        }

        titleView.setText(title);
        titleView.invalidate();
    }

    /**
     * Returns an empty string after the title was cleared, since setTitle stores "" for null input
     * too.
     */
    public String getTitle()
    {
        return titleView.getText();
    }

    public LabelView getTitleView()
    {
        return titleView;
    }

    /**
     * Wraps the legend decorator when the legend is showing, otherwise the chart itself, so the
     * title sits above everything. Does nothing if a title decorator already exists.
     */
    private void ensureTitleDecorator()
    {
        if (titleDecorator == null)
        {
            // The casts give both branches of the conditional the common type AbstractView.
            AbstractView decorated = (legendDecorator != null) ? (AbstractView) legendDecorator : (AbstractView) chart;
            titleDecorator = new DecoratedView(decorated);
            titleDecorator.setTopView(titleView);
            setContentView(titleDecorator);
        }
    }

    /**
     * Detaches the label before dropping the decorator, then shows the next layer down: the legend
     * decorator if present, else the chart.
     */
    private void removeTitleDecorator()
    {
        if (titleDecorator == null)
        {
            return;
        }
        titleDecorator.removeView(titleView);
        titleDecorator = null;
        setContentView((legendDecorator != null) ? (View) legendDecorator : chart);
    }

    public Legend getLegendView()
    {
        return legend;
    }

    public DecoratedView getLegendDecorator()
    {
        return legendDecorator;
    }

    /**
     * The state checks guard against adding or removing twice; passing the current state changes
     * nothing.
     */
    public void showLegend(boolean value)
    {
        if (value == true && !isLegendShowing())
        {
            addLegendDecorator();
        }
        if (value == false && isLegendShowing())
        {
            removeLegendDecorator();
        }
    }

    /**
     * Rebuilds the legend from scratch using the chart's current entries. It is skipped while the
     * legend is hidden, which lets addSeries and removeSeries call it unconditionally.
     */
    public void updateLegend()
    {
        if (isLegendShowing())
        {
            // Clearing first keeps entries of removed series from lingering.
            legend.removeAllEntries();
            legend.addEntries(getChart().createLegendEntries(), false);
            legend.invalidate();
        }
    }

    /**
     * legendDecorator is assigned before updateLegend runs, because updateLegend only fills
     * entries when isLegendShowing, which tests that field.
     */
    private void addLegendDecorator()
    {
        if (legendDecorator == null)
        {
            legendDecorator = new DecoratedView(getChart());
            updateLegend();
            legendDecorator.setRightView(legend);

            View view;
            // An existing title decorator wraps the bare chart. It is replaced by a new one around
            // the legend decorator so the title stays above the chart and legend together.
            if (titleDecorator != null)
            {
                titleDecorator = new DecoratedView(legendDecorator);
                titleDecorator.setTopView(titleView);
                view = titleDecorator;
            }
            else
                view = legendDecorator;
            setContentView(view);
        }
    }

    /**
     * Clears the legend entries so the next show starts from a fresh list. A shown title is
     * rebuilt around the bare chart, because the old title decorator wrapped the discarded legend
     * decorator.
     */
    private void removeLegendDecorator()
    {
        if (legendDecorator != null)
        {
            legendDecorator.removeView(legend);
            legend.removeAllEntries();
            legendDecorator = null;

            View view;
            if (titleDecorator != null)
            {
                titleDecorator = new DecoratedView(getChart());
                titleDecorator.setTopView(titleView);
                view = titleDecorator;
            }
            else
                view = getChart();
            setContentView(view);
        }
    }

    public boolean isLegendShowing()
    {
        return legendDecorator != null;
    }

    /**
     * Replaces the panel's only child with a new JChartPanel for the view. revalidate makes Swing
     * redo the layout, and invalidate marks the chart view for recomputation.
     */
    private void setContentView(View view)
    {
        removeAll();
        add(new JChartPanel(view), BorderLayout.CENTER);
        revalidate();
        view.invalidate();
    }

    /**
     * Fixed at 100 by 100 regardless of content, so the chart appears that small in layouts that
     * honour preferred sizes without stretching.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(100, 100);
    }

    /**
     * The data source is attached before the series joins the chart, and the listener is
     * registered before auto-adjustment. The legend is rebuilt last so it lists the new series.
     */
    public void addSeries(AbstractChartSeries series)
    {
        ChartDataModel dataModel = series.getDataModel();
        if (dataModel instanceof SourcedChartDataModel)
        {
            ((SourcedChartDataModel) dataModel).setDataSource(getDataSource());
        }
        getChart().addObject(series);
        // Later changes to this model now trigger performAutoAdjustingOfMappers through the shared
        // listener.
        dataModel.addListener(dataModelListener);
        performAutoAdjustingOfMappers();

        updateLegend();
    }

    /**
     * Mirrors addSeries. The listener comes off first, so the removed model no longer triggers
     * re-adjustment; ranges and legend are then recomputed without it. The data source stays set
     * on the model.
     */
    public void removeSeries(AbstractChartSeries series)
    {
        series.getDataModel().removeListener(dataModelListener);
        getChart().removeObject(series);
        performAutoAdjustingOfMappers();

        updateLegend();
    }

    /**
     * Enabling a new mapper adjusts it straight away, so it must already belong to an axis in the
     * chart or a RuntimeException follows. Enabling twice is ignored. Disabling only stops future
     * adjustments and leaves the current range or keys as they are.
     */
    public void setMapperAutoAdjustable(AxisMapper mapper, boolean flag)
    {
        if (flag)
        {
            if (autoAdjustableMappers.contains(mapper))
            {
                return;
            }
            autoAdjustableMappers.add(mapper);
            adjustMapperRange(mapper);
            return;
        }
        if (autoAdjustableMappers.contains(mapper))
        {
            autoAdjustableMappers.remove(mapper);
        }
    }

    public boolean isMapperAutoAdjustable(AxisMapper mapper)
    {
        return autoAdjustableMappers.contains(mapper);
    }

    /**
     * Runs adjustMapperRange for every flagged mapper. It is called after each series addition or
     * removal and on every data model change, so all flagged mappers are recomputed even when only
     * one series changed.
     */
    public void performAutoAdjustingOfMappers()
    {
        for (Iterator iterator = autoAdjustableMappers.iterator(); iterator.hasNext();)
        {
            AxisMapper mapper = (AxisMapper) iterator.next();
            adjustMapperRange(mapper);
        }
    }

    /**
     * Recomputes one mapper from the data of the series mounted on it. It first finds the axis
     * holding the mapper to learn whether X or Y values apply, then collects the matching series'
     * models. It then branches on the mapper type: numeric range, label keys, date range or sorted
     * date list. A mapper of any other type is left unchanged.
     */
    private void adjustMapperRange(AxisMapper mapper)
    {
        boolean axisFound = false;
        boolean forXAxis = false;
        ChartObject objects[] = getChart().getObjects();

        // Only the first Axis2D holding the mapper counts. Whether it is an Axis2DX decides which
        // coordinate is read for the rest of the method.
        for (int j = 0; j < objects.length; j++)
        {
            if (!(objects[j] instanceof Axis2D))
            {
                continue;
            }
            Axis axis = (Axis2D) objects[j];
            if (axis.getMapper() != mapper)
            {
                continue;
            }
            forXAxis = axis instanceof Axis2DX;
            axisFound = true;
            break;
        }

        // A flagged mapper that is on no axis stops here, before any data is read.
        if (!axisFound)
        {
            throw new RuntimeException("Axis of mapper not found.");
        }
        // Models of the series mounted on this mapper, in chart object order.
        ArrayList models = new ArrayList();
        // set when a bar series with orientation 0 is mounted on this mapper
        boolean hasBars = false;

        for (int k = 0; k < objects.length; k++)
        {
            boolean isSeries;
            if (objects[k] instanceof AbstractChartSeries)
            {
                isSeries = true;
            }
            else
            {
                isSeries = false;
            }
            if (!isSeries)
            {
                continue;
            }
            AbstractChartSeries series = (AbstractChartSeries) objects[k];
            // Because && binds tighter than ||, this reads (X axis and the series' X mapper
            // matches) or (Y axis and its Y mapper matches). Exactly one of the two mapper lookups
            // runs per series. Both lookups throw IllegalArgumentException for series that are not
            // ScatterSeries, BarSeries or StockSeries.
            if (forXAxis && getXMapperOfSeries(series) == mapper || !forXAxis && getYMapperOfSeries(series) == mapper)
            {
                models.add(series.getDataModel());
                // Records whether any bar series on this mapper has orientation 0. That decides
                // below whether the X range is padded or the Y range is pulled to zero.
                if (!hasBars && (series instanceof BarSeries) && ((BarSeries) series).getOrientation() == 0)
                {
                    hasBars = true;
                }
            }
        }

        if (mapper instanceof ScrollableMathAxisMapper)
        {
            // Starts at the largest and smallest double so the first value replaces both bounds.
            // If nothing is found they stay crossed, and the minimum < maximum test below leaves
            // the mapper untouched.
            double minimum = 1.7976931348623157E+308D;
            double maximum = -1.7976931348623157E+308D;
            Iterator modelIterator;
            if (forXAxis)
            {
                // On the X axis, every model on the mapper counts as it is; stacking only affects
                // Y values.
                modelIterator = models.iterator();
            }
            else
            {
                // stacked bar series: the range is taken from the summed stacks
                ArrayList barSeriesList = new ArrayList();
                // The stack search covers every BarSeries among the chart's objects.
                for (int i = 0; i < objects.length; i++)
                {
                    if (objects[i] instanceof BarSeries)
                    {
                        barSeriesList.add(objects[i]);
                    }
                }

                // top series of each bar stack: stacked on another series, with nothing stacked on itself
                ArrayList topBarSeries = new ArrayList();
                for (Iterator iterator = barSeriesList.iterator(); iterator.hasNext();)
                {
                    BarSeries series = (BarSeries) iterator.next();
                    boolean isTop = true;
                    for (Iterator others = barSeriesList.iterator(); others.hasNext();)
                    {
                        BarSeries stackBase = ((BarSeries) others.next()).getStackBaseSeries();
                        if (stackBase == series)
                        {
                            isTop = false;
                            break;
                        }
                    }
                    // A series with no stack base is never a top, so an unstacked bar series forms
                    // no stack and is read with the unstacked models below. Example: C stacked on
                    // B stacked on A gives one top, C.
                    if (isTop && series.getStackBaseSeries() != null)
                    {
                        topBarSeries.add(series);
                    }
                }

                ArrayList barStacks = new ArrayList();
                for (Iterator iterator = topBarSeries.iterator(); iterator.hasNext();)
                {
                    BarSeries series = (BarSeries) iterator.next();
                    // Each stack lists models from the top series down to the bottom one, e.g. the
                    // models of C, B and A in that order.
                    ArrayList stack = new ArrayList();
                    stack.add(series.getDataModel());
                    BarSeries stackBase = series.getStackBaseSeries();
                    while (stackBase != null)
                    {
                        stack.add(stackBase.getDataModel());
                        stackBase = stackBase.getStackBaseSeries();
                    }
                    barStacks.add(stack);
                }

                for (Iterator iterator = barStacks.iterator(); iterator.hasNext();)
                {
                    ArrayList stack = (ArrayList) iterator.next();
                    ChartDataModel2D stackModels[] = (ChartDataModel2D[]) stack.toArray(new ChartDataModel2D[stack.size()]);
                    // Distinct X values across the whole stack, compared with equals, in order of
                    // first appearance.
                    ArrayList xValues = new ArrayList();
                    for (int modelIndex = 0; modelIndex < stackModels.length; modelIndex++)
                    {
                        int valueCount = stackModels[modelIndex].getValueCount();
                        for (int valueIndex = 0; valueIndex < valueCount; valueIndex++)
                        {
                            Object xValue = stackModels[modelIndex].getXValueAt(valueIndex);
                            if (!xValues.contains(xValue))
                            {
                                xValues.add(xValue);
                            }
                        }
                    }

                    // negative and positive values are summed separately for each x value
                    for (int xIndex = 0; xIndex < xValues.size(); xIndex++)
                    {
                        double negativeSum = 0.0D;
                        double positiveSum = 0.0D;
                        Object xValue = xValues.get(xIndex);
                        for (int modelIndex = 0; modelIndex < stackModels.length; modelIndex++)
                        {
                            Number number = null;
                            int foundIndex = -1;
                            // Only the first entry with this X value in each model is used; a
                            // model lacking the value adds nothing.
                            for (int valueIndex = 0; valueIndex < stackModels[modelIndex].getValueCount(); valueIndex++)
                            {
                                if (stackModels[modelIndex].getXValueAt(valueIndex).equals(xValue))
                                {
                                    foundIndex = valueIndex;
                                    break;
                                }
                            }
                            if (foundIndex > -1)
                            {
                                number = (Number) stackModels[modelIndex].getYValueAt(foundIndex);
                            }
                            if (number != null)
                            {
                                // Positive and negative parts stack away from zero separately.
                                // Example: at one X the models hold 5, -2 and 3, giving
                                // positiveSum 8 and negativeSum -2, so the range reaches at least
                                // -2 to 8.
                                if (number.doubleValue() >= 0.0D)
                                {
                                    positiveSum += number.doubleValue();
                                }
                                else
                                {
                                    negativeSum += number.doubleValue();
                                }
                            }
                        }

                        // Both sums start at 0, so any stack pulls minimum down to at most 0 and
                        // maximum up to at least 0, even when all its values are positive.
                        minimum = Math.min(minimum, negativeSum);
                        maximum = Math.max(maximum, positiveSum);
                    }
                }

                // stacked connected series: each value is added to the values of the series below it
                ArrayList connectedSeriesList = new ArrayList();
                for (int i = 0; i < objects.length; i++)
                {
                    if (objects[i] instanceof ConnectedSeries)
                    {
                        connectedSeriesList.add(objects[i]);
                    }
                }

                ArrayList topConnectedSeries = new ArrayList();
                for (Iterator iterator = connectedSeriesList.iterator(); iterator.hasNext();)
                {
                    ConnectedSeries series = (ConnectedSeries) iterator.next();
                    boolean isTop = true;
                    for (Iterator others = connectedSeriesList.iterator(); others.hasNext();)
                    {
                        ConnectedSeries stackBase = (ConnectedSeries) ((ConnectedSeries) others.next()).getStackBaseSeries();
                        if (stackBase == series)
                        {
                            isTop = false;
                            break;
                        }
                    }
                    // Same top rule as for bars: a connected series that is stacked on another and
                    // has nothing stacked on itself.
                    if (isTop && series.getStackBaseSeries() != null)
                    {
                        topConnectedSeries.add(series);
                    }
                }

                // These stacks only serve to remove their models from the unstacked list below;
                // the cumulative values come from walking the series chain directly.
                ArrayList connectedStacks = new ArrayList();
                for (Iterator iterator = topConnectedSeries.iterator(); iterator.hasNext();)
                {
                    ConnectedSeries series = (ConnectedSeries) iterator.next();
                    ArrayList stack = new ArrayList();
                    stack.add(series.getDataModel());
                    ConnectedSeries stackBase = (ConnectedSeries) series.getStackBaseSeries();
                    while (stackBase != null)
                    {
                        stack.add(stackBase.getDataModel());
                        stackBase = (ConnectedSeries) stackBase.getStackBaseSeries();
                    }
                    connectedStacks.add(stack);
                }

                // Each series of each chain, from the top down to the bottom, contributes its
                // values plus the values of every series below it at the same X. Example: bottom
                // 2, middle 3 and top 4 at one X give cumulative 9, 5 and 2, so the range covers 2
                // to 9. A base shared by two tops is visited once per top, which does not change
                // min or max.
                for (int seriesIndex = 0; seriesIndex < topConnectedSeries.size(); seriesIndex++)
                {
                    ConnectedSeries series = (ConnectedSeries) topConnectedSeries.get(seriesIndex);
                    while (series != null)
                    {
                        ChartDataModel2D dataModel = (ChartDataModel2D) series.getDataModel();
                        for (int valueIndex = 0; valueIndex < dataModel.getValueCount(); valueIndex++)
                        {
                            Object xValue = dataModel.getXValueAt(valueIndex);
                            // Each Y entry of a stacked connected series is cast to Number and
                            // read as a double, so these entries must be non-null numbers.
                            double value = ((Number) dataModel.getYValueAt(valueIndex)).doubleValue();
                            ConnectedSeries stackBase = (ConnectedSeries) series.getStackBaseSeries();
                            while (stackBase != null)
                            {
                                ChartDataModel2D baseModel = (ChartDataModel2D) stackBase.getDataModel();
                                Number number = null;
                                int foundIndex = -1;
                                for (int baseIndex = 0; baseIndex < baseModel.getValueCount(); baseIndex++)
                                {
                                    if (baseModel.getXValueAt(baseIndex).equals(xValue))
                                    {
                                        foundIndex = baseIndex;
                                        break;
                                    }
                                }
                                if (foundIndex > -1)
                                {
                                    number = (Number) baseModel.getYValueAt(foundIndex);
                                }
                                if (number != null)
                                {
                                    value += number.doubleValue();
                                }
                                stackBase = (ConnectedSeries) stackBase.getStackBaseSeries();
                            }
                            // The bottom series of a chain has no base and contributes its own
                            // values unchanged.
                            minimum = Math.min(minimum, value);
                            maximum = Math.max(maximum, value);
                        }
                        series = (ConnectedSeries) series.getStackBaseSeries();
                    }
                }

                // models of stacked series are already handled above
                ArrayList unstackedModels = new ArrayList(models);
                for (Iterator iterator = barStacks.iterator(); iterator.hasNext();)
                {
                    unstackedModels.removeAll((ArrayList) iterator.next());
                }
                for (Iterator iterator = connectedStacks.iterator(); iterator.hasNext();)
                {
                    unstackedModels.removeAll((ArrayList) iterator.next());
                }
                modelIterator = unstackedModels.iterator();
            }

            // Each remaining model adds its X or Y values according to its type. Null values are
            // skipped, and non-null ones must be Numbers.
            while (modelIterator.hasNext())
            {
                ChartDataModel model = (ChartDataModel) modelIterator.next();
                if (model instanceof ChartDataModel2D)
                {
                    ChartDataModel2D model2d = (ChartDataModel2D) model;
                    for (int i = 0; i < model2d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model2d.getXValueAt(i);
                        }
                        else
                        {
                            value = model2d.getYValueAt(i);
                        }
                        if (value != null)
                        {
                            double number = ((Number) value).doubleValue();
                            minimum = Math.min(minimum, number);
                            maximum = Math.max(maximum, number);
                        }
                    }
                }
                else if (model instanceof StockDataModel)
                {
                    StockDataModel stockModel = (StockDataModel) model;
                    for (int i = 0; i < stockModel.getValueCount(); i++)
                    {
                        // On the X axis a stock entry contributes its time value; on Y it
                        // contributes its low and high, ignoring NaN on either side.
                        if (forXAxis)
                        {
                            Object valueTime = stockModel.getValueTime(i);
                            if (valueTime != null)
                            {
                                double number = ((Number) valueTime).doubleValue();
                                minimum = Math.min(minimum, number);
                                maximum = Math.max(maximum, number);
                            }
                            continue;
                        }
                        double low = stockModel.getMinimumValue(i);
                        double high = stockModel.getMaximumValue(i);
                        if (!Double.isNaN(low))
                        {
                            minimum = Math.min(minimum, low);
                        }
                        if (!Double.isNaN(high))
                        {
                            maximum = Math.max(maximum, high);
                        }
                    }
                }
                else if (model instanceof ChartDataModel3D)
                {
                    ChartDataModel3D model3d = (ChartDataModel3D) model;
                    for (int i = 0; i < model3d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model3d.getXValueAt(i);
                        }
                        else
                        {
                            value = model3d.getYValueAt(i);
                        }
                        if (value != null)
                        {
                            double number = ((Number) value).doubleValue();
                            minimum = Math.min(minimum, number);
                            maximum = Math.max(maximum, number);
                        }
                    }
                }
            }

            // Applied only when there are two distinct values. With no data, or one value
            // repeated, the mapper keeps its previous range. Example: values 3 to 47 first set the
            // range 3 to 47.
            if (minimum < maximum)
            {
                ScrollableMathAxisMapper mathMapper = (ScrollableMathAxisMapper) mapper;
                mathMapper.setRange(minimum, maximum);
                // The first setRange lets adjustSteps pick a step for the raw data. That step
                // sizes the Y headroom below, and the final setRange replaces the raw bounds.
                NormalizedMathRange range = (NormalizedMathRange) mathMapper.getRange();
                range.adjustSteps();
                double step = range.getStep();
                if (forXAxis)
                {
                    // Half the smallest gap between bar X values is added at both ends, so the
                    // outermost bars get half a slot of room. Example: bars at 1, 2 and 4 give
                    // spacing 1 and a range of 0.5 to 4.5.
                    if (hasBars)
                    {
                        double spacing = getMinimumBarSpacing();
                        maximum += spacing / 2D;
                        minimum -= spacing / 2D;
                    }
                }
                else
                if (hasBars)
                {
                    // On Y, zero is kept inside the range and half a step of headroom is added on
                    // top. Example: with a step of 10, data from 3 to 47 gives 0 to 52, and data
                    // from -8 to -2 gives -8 to 5.
                    double max = Math.max(0.0D, maximum);
                    minimum = Math.min(0.0D, minimum);
                    maximum = max + step / 2D;
                }
                // Without bars this sets the same bounds a second time.
                mathMapper.setRange(minimum, maximum);
            }
            return;
        }
        // Label keys are the distinct non-null values in order of first appearance across the
        // models. The old keys are all unregistered before the new array is registered, so with no
        // data the mapper ends up with no keys.
        if (mapper instanceof ScrollableLabelAxisMapper)
        {
            ArrayList keys = new ArrayList();
            for (Iterator iterator = models.iterator(); iterator.hasNext();)
            {
                ChartDataModel model = (ChartDataModel) iterator.next();
                // The handled flag and continue chain the type checks; a model matching none of
                // the three types adds nothing.
                boolean handled;
                if (model instanceof ChartDataModel2D)
                {
                    ChartDataModel2D model2d = (ChartDataModel2D) model;
                    for (int i = 0; i < model2d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model2d.getXValueAt(i);
                        }
                        else
                        {
                            value = model2d.getYValueAt(i);
                        }
                        if (value != null && !keys.contains(value))
                        {
                            keys.add(value);
                        }
                    }

                    handled = true;
                }
                else
                {
                    handled = false;
                }
                if (handled)
                {
                    continue;
                }
                if (model instanceof StockDataModel)
                {
                    // Stock data supplies only time values for an axis, so mounting it on a
                    // labelled Y axis is refused with an IllegalArgumentException.
                    if (!forXAxis)
                    {
                        throw new IllegalArgumentException("StockSeries shouldn't be mounted on labeled Y axis.");
                    }
                    StockDataModel stockModel = (StockDataModel) model;
                    int i = 0;
                    while (i < stockModel.getValueCount())
                    {
                        Object valueTime = stockModel.getValueTime(i);
                        if (valueTime != null && !keys.contains(valueTime))
                        {
                            keys.add(valueTime);
                        }
                        i++;
                    }
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                if (handled)
                {
                    continue;
                }
                if (model instanceof ChartDataModel3D)
                {
                    ChartDataModel3D model3d = (ChartDataModel3D) model;
                    for (int i = 0; i < model3d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model3d.getXValueAt(i);
                        }
                        else
                        {
                            value = model3d.getYValueAt(i);
                        }
                        if (value != null && !keys.contains(value))
                        {
                            keys.add(value);
                        }
                    }
                }
            }

            ((ScrollableLabelAxisMapper) mapper).unregisterAll();
            ((ScrollableLabelAxisMapper) mapper).registerKeys(keys.toArray());
            return;
        }
        // Tracks the earliest and latest Date over all values. Every non-null value must be a Date
        // or the cast fails.
        if (mapper instanceof DateAxisMapper)
        {
            Date minDate = null;
            Date maxDate = null;
            for (Iterator iterator = models.iterator(); iterator.hasNext();)
            {
                ChartDataModel model = (ChartDataModel) iterator.next();
                if (model instanceof ChartDataModel2D)
                {
                    ChartDataModel2D model2d = (ChartDataModel2D) model;
                    for (int i = 0; i < model2d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model2d.getXValueAt(i);
                        }
                        else
                        {
                            value = model2d.getYValueAt(i);
                        }
                        if (value != null)
                        {
                            // The first date seen initialises both bounds; later dates widen them
                            // through compareTo.
                            Date date = (Date) value;
                            if (minDate == null)
                            {
                                minDate = date;
                                maxDate = date;
                            }
                            else
                            {
                                if (date.compareTo(minDate) < 0)
                                {
                                    minDate = date;
                                }
                                if (date.compareTo(maxDate) > 0)
                                {
                                    maxDate = date;
                                }
                            }
                        }
                    }
                }
                else if (model instanceof StockDataModel)
                {
                    if (!forXAxis)
                    {
                        throw new IllegalArgumentException("StockSeries shouldn't be mounted on date Y axis.");
                    }
                    StockDataModel stockModel = (StockDataModel) model;
                    for (int i = 0; i < stockModel.getValueCount(); i++)
                    {
                        Object valueTime = stockModel.getValueTime(i);
                        if (valueTime != null)
                        {
                            Date date = (Date) valueTime;
                            if (minDate == null)
                            {
                                minDate = date;
                                maxDate = date;
                            }
                            else
                            {
                                if (date.compareTo(minDate) < 0)
                                {
                                    minDate = date;
                                }
                                if (date.compareTo(maxDate) > 0)
                                {
                                    maxDate = date;
                                }
                            }
                        }
                    }
                }
                else if (model instanceof ChartDataModel3D)
                {
                    ChartDataModel3D model3d = (ChartDataModel3D) model;
                    for (int i = 0; i < model3d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model3d.getXValueAt(i);
                        }
                        else
                        {
                            value = model3d.getYValueAt(i);
                        }
                        if (value != null)
                        {
                            Date date = (Date) value;
                            if (minDate == null)
                            {
                                minDate = date;
                                maxDate = date;
                            }
                            else
                            {
                                if (date.compareTo(minDate) < 0)
                                {
                                    minDate = date;
                                }
                                if (date.compareTo(maxDate) > 0)
                                {
                                    maxDate = date;
                                }
                            }
                        }
                    }
                }
            }

            // Set only when the dates differ. With bars on X, half of the smallest gap between bar
            // dates is added on both sides. Example: bars 86,400,000 ms apart move each end
            // outward by 43,200,000 ms.
            if (minDate != null && minDate.compareTo(maxDate) < 0)
            {
                if (forXAxis && hasBars)
                {
                    long spacing = getMinimumDateSpacing();
                    maxDate = new Date(maxDate.getTime() + spacing / 2L);
                    minDate = new Date(minDate.getTime() - spacing / 2L);
                }
                ((DateAxisMapper) mapper).setDateRange(minDate, maxDate);
            }
            return;
        }
        // Collects distinct dates in any order, sorts them ascending and hands the array to the
        // mapper. With no dates the mapper keeps its previous list.
        if (mapper instanceof DateListAxisMapper)
        {
            ArrayList dates = new ArrayList();
            for (Iterator iterator = models.iterator(); iterator.hasNext();)
            {
                ChartDataModel model = (ChartDataModel) iterator.next();
                if (model instanceof ChartDataModel2D)
                {
                    ChartDataModel2D model2d = (ChartDataModel2D) model;
                    for (int i = 0; i < model2d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model2d.getXValueAt(i);
                        }
                        else
                        {
                            value = model2d.getYValueAt(i);
                        }
                        if (value != null && !dates.contains(value))
                        {
                            dates.add(value);
                        }
                    }
                }
                else if (model instanceof StockDataModel)
                {
                    if (!forXAxis)
                    {
                        throw new IllegalArgumentException("StockSeries shouldn't be mounted on date Y axis.");
                    }
                    StockDataModel stockModel = (StockDataModel) model;
                    for (int i = 0; i < stockModel.getValueCount(); i++)
                    {
                        Object valueTime = stockModel.getValueTime(i);
                        if (valueTime != null && !dates.contains(valueTime))
                        {
                            dates.add(valueTime);
                        }
                    }
                }
                else if (model instanceof ChartDataModel3D)
                {
                    ChartDataModel3D model3d = (ChartDataModel3D) model;
                    for (int i = 0; i < model3d.getValueCount(); i++)
                    {
                        Object value;
                        if (forXAxis)
                        {
                            value = model3d.getXValueAt(i);
                        }
                        else
                        {
                            value = model3d.getYValueAt(i);
                        }
                        if (value != null && !dates.contains(value))
                        {
                            dates.add(value);
                        }
                    }
                }
            }
            if (dates.size() > 0)
            {
                // Sorting uses Date's natural order, so every collected value must be a Date.
                Collections.sort(dates);
                Date dateArray[] = (Date[]) dates.toArray(new Date[dates.size()]);
                ((DateListAxisMapper) mapper).setDates(dateArray);
            }
        }
    }

    /**
     * Smallest gap between consecutive distinct X values of all BarSeries in the chart, whatever
     * their mapper or orientation. Example: X values 4, 1, 2 sort to 1, 2, 4 with gaps 1 and 2,
     * giving 1. Fewer than two distinct values give 0, which adds no padding.
     */
    private double getMinimumBarSpacing()
    {
        ArrayList barModels = new ArrayList();
        ChartObject objects[] = getChart().getObjects();
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] instanceof BarSeries)
            {
                barModels.add(((BarSeries) objects[i]).getDataModel());
            }
        }

        ArrayList xValues = new ArrayList();
        Iterator iterator = barModels.iterator();
        // Plain loop over the bar models; the break ends it once the iterator is exhausted.
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            ChartDataModel2D dataModel = (ChartDataModel2D) iterator.next();
            for (int j = 0; j < dataModel.getValueCount(); j++)
            {
                Number number = (Number) dataModel.getXValueAt(j);
                if (!xValues.contains(number))
                {
                    xValues.add(number);
                }
            }

        }
        while (true);
        double previous = 0.0D;
        double spacing = 0.0D;
        boolean spacingSet = false;
        // Collections.sort needs mutually comparable X values, e.g. all Integers; mixed Number
        // types throw ClassCastException.
        Collections.sort(xValues);
        Iterator valueIterator = xValues.iterator();
        if (valueIterator.hasNext())
        {
            // The first value only seeds previous; gaps start with the second value.
            previous = ((Number) valueIterator.next()).doubleValue();
        }
        while (valueIterator.hasNext())
        {
            double current = ((Number) valueIterator.next()).doubleValue();
            // The first gap initialises spacing; later gaps can only lower it.
            if (spacingSet)
            {
                spacing = Math.min(spacing, current - previous);
            }
            else
            {
                spacing = current - previous;
            }
            spacingSet = true;
            previous = current;
        }

        return spacing;
    }

    /**
     * Same as getMinimumBarSpacing, but on Date X values, giving milliseconds. Example: dates at
     * day 0, 1 and 3 give gaps of 86,400,000 and 172,800,000 ms, so 86,400,000 is returned.
     */
    private long getMinimumDateSpacing()
    {
        ArrayList barModels = new ArrayList();
        ChartObject objects[] = getChart().getObjects();
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] instanceof BarSeries)
            {
                barModels.add(((BarSeries) objects[i]).getDataModel());
            }
        }

        ArrayList xValues = new ArrayList();
        Iterator iterator = barModels.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            ChartDataModel2D dataModel = (ChartDataModel2D) iterator.next();
            for (int j = 0; j < dataModel.getValueCount(); j++)
            {
                Date date = (Date) dataModel.getXValueAt(j);
                if (!xValues.contains(date))
                {
                    xValues.add(date);
                }
            }

        }
        while (true);
        long previous = 0L;
        long spacing = 0L;
        boolean spacingSet = false;
        Collections.sort(xValues);
        Iterator valueIterator = xValues.iterator();
        if (valueIterator.hasNext())
        {
            // getTime gives milliseconds, so the returned spacing is in milliseconds too.
            previous = ((Date) valueIterator.next()).getTime();
        }
        while (valueIterator.hasNext())
        {
            long current = ((Date) valueIterator.next()).getTime();
            if (spacingSet)
            {
                spacing = Math.min(spacing, current - previous);
            }
            else
            {
                spacing = current - previous;
            }
            spacingSet = true;
            previous = current;
        }

        return spacing;
    }

    /**
     * Tells whether createSeries(Class) would find suitable axes. Connected, scatter, bar and
     * stock series need an X axis and a Y axis with a scrollable numeric mapper. Bubble series
     * need any X and Y axis. Any other class throws IllegalArgumentException.
     */
    public boolean isSeriesAdditionPosible(Class seriesClass)
    {
        // Each conditional of the form field == null ? (field = loadClass(...)) : field loads the
        // Class once and caches it in the static field of that name.
        if (seriesClass.equals(connectedSeriesClass == null ? (connectedSeriesClass = loadClass("lt.selmera.chart.chart2D.ConnectedSeries")) : connectedSeriesClass) || seriesClass.equals(scatterSeriesClass == null ? (scatterSeriesClass = loadClass("lt.selmera.chart.chart2D.ScatterSeries")) : scatterSeriesClass) || seriesClass.equals(barSeriesClass == null ? (barSeriesClass = loadClass("lt.selmera.chart.chart2D.BarSeries")) : barSeriesClass) || seriesClass.equals(stockSeriesClass == null ? (stockSeriesClass = loadClass("lt.selmera.chart.chart2D.StockSeries")) : stockSeriesClass))
        {
            Axis2DX xAxis = null;
            Axis2DY yAxis = null;
            ChartObject objects[] = getChart().getObjects();
            for (int i = 0; i < objects.length; i++)
            {
                if (objects[i] instanceof Axis2DX)
                {
                    xAxis = (Axis2DX) objects[i];
                }
                if (objects[i] instanceof Axis2DY)
                {
                    if (((Axis2DY) objects[i]).getMapper() instanceof ScrollableMathAxisMapper)
                    {
                        yAxis = (Axis2DY) objects[i];
                    }
                }
                // Stops as soon as both are known; an X axis found earlier can still be replaced
                // by a later one before that point.
                if (xAxis != null && yAxis != null)
                {
                    break;
                }
            }

            // Nothing else is checked; the answer depends only on which axes exist.
            return xAxis != null && yAxis != null;
        }
        if (seriesClass.equals(bubbleSeriesClass == null ? (bubbleSeriesClass = loadClass("lt.selmera.chart.chart2D.BubbleSeries")) : bubbleSeriesClass))
        {
            Axis2DX xAxis = null;
            Axis2DY yAxis = null;
            ChartObject objects[] = getChart().getObjects();
            for (int j = 0; j < objects.length; j++)
            {
                if (objects[j] instanceof Axis2DX)
                {
                    xAxis = (Axis2DX) objects[j];
                }
                if (objects[j] instanceof Axis2DY)
                {
                    yAxis = (Axis2DY) objects[j];
                }
                if (xAxis != null && yAxis != null)
                {
                    break;
                }
            }

            return xAxis != null && yAxis != null;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds, but does not add, a series of the requested class on the chart's axes. Its sourced
     * data model takes its X column class from the X mapper and uses Number for values. Returns
     * null when the needed axes are missing. Passing the result to addSeries is what attaches it,
     * gives it the data source and registers the listener.
     */
    public AbstractChartSeries createSeries(Class seriesClass)
    {
        if (seriesClass.equals(connectedSeriesClass == null ? (connectedSeriesClass = loadClass("lt.selmera.chart.chart2D.ConnectedSeries")) : connectedSeriesClass) || seriesClass.equals(scatterSeriesClass == null ? (scatterSeriesClass = loadClass("lt.selmera.chart.chart2D.ScatterSeries")) : scatterSeriesClass) || seriesClass.equals(barSeriesClass == null ? (barSeriesClass = loadClass("lt.selmera.chart.chart2D.BarSeries")) : barSeriesClass) || seriesClass.equals(stockSeriesClass == null ? (stockSeriesClass = loadClass("lt.selmera.chart.chart2D.StockSeries")) : stockSeriesClass))
        {
            Axis2DX xAxis = null;
            Axis2DY yAxis = null;
            ChartObject objects[] = getChart().getObjects();
            for (int i = 0; i < objects.length; i++)
            {
                if (objects[i] instanceof Axis2DX)
                {
                    xAxis = (Axis2DX) objects[i];
                }
                if (objects[i] instanceof Axis2DY)
                {
                    if (((Axis2DY) objects[i]).getMapper() instanceof ScrollableMathAxisMapper)
                    {
                        yAxis = (Axis2DY) objects[i];
                    }
                }
                if (xAxis != null && yAxis != null)
                {
                    break;
                }
            }

            // Missing axes give null here, while an unknown class throws; callers must handle both
            // outcomes.
            if (xAxis == null || yAxis == null)
            {
                return null;
            }
            if (seriesClass.equals(connectedSeriesClass == null ? (connectedSeriesClass = loadClass("lt.selmera.chart.chart2D.ConnectedSeries")) : connectedSeriesClass))
            {
                // The X column class follows the X mapper, e.g. Date for a date mapper and Object
                // for a label mapper.
                SourcedChartDataModel2D dataModel = new SourcedChartDataModel2D(getMappableObjectClass(xAxis.getMapper()), numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass);
                return new ConnectedSeries(dataModel, xAxis, yAxis);
            }
            if (seriesClass.equals(scatterSeriesClass == null ? (scatterSeriesClass = loadClass("lt.selmera.chart.chart2D.ScatterSeries")) : scatterSeriesClass))
            {
                SourcedChartDataModel2D dataModel = new SourcedChartDataModel2D(getMappableObjectClass(xAxis.getMapper()), numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass);
                return new ScatterSeries(dataModel, xAxis, yAxis);
            }
            if (seriesClass.equals(barSeriesClass == null ? (barSeriesClass = loadClass("lt.selmera.chart.chart2D.BarSeries")) : barSeriesClass))
            {
                SourcedChartDataModel2D dataModel = new SourcedChartDataModel2D(getMappableObjectClass(xAxis.getMapper()), numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass);
                return new BarSeries(dataModel, xAxis, yAxis);
            }
            if (seriesClass.equals(stockSeriesClass == null ? (stockSeriesClass = loadClass("lt.selmera.chart.chart2D.StockSeries")) : stockSeriesClass))
            {
                // Stock models get only a time column class; their value columns are not typed
                // here.
                SourcedStockDataModel stockModel = new SourcedStockDataModel(getMappableObjectClass(xAxis.getMapper()));
                return new StockSeries(stockModel, xAxis, yAxis);
            }
            else
            {
                return null;
            }
        }
        if (seriesClass.equals(bubbleSeriesClass == null ? (bubbleSeriesClass = loadClass("lt.selmera.chart.chart2D.BubbleSeries")) : bubbleSeriesClass))
        {
            Axis2DX xAxis = null;
            Axis2DY yAxis = null;
            ChartObject objects[] = getChart().getObjects();
            for (int j = 0; j < objects.length; j++)
            {
                if (objects[j] instanceof Axis2DX)
                {
                    xAxis = (Axis2DX) objects[j];
                }
                if (objects[j] instanceof Axis2DY)
                {
                    yAxis = (Axis2DY) objects[j];
                }
                if (xAxis != null && yAxis != null)
                {
                    break;
                }
            }

            if (xAxis == null || yAxis == null)
            {
                return null;
            }
            if (seriesClass.equals(bubbleSeriesClass == null ? (bubbleSeriesClass = loadClass("lt.selmera.chart.chart2D.BubbleSeries")) : bubbleSeriesClass))
            {
                // Bubble models take X and Y column classes from both mappers and use Number for
                // the third coordinate.
                SourcedChartDataModel3D dataModel = new SourcedChartDataModel3D(getMappableObjectClass(xAxis.getMapper()), getMappableObjectClass(yAxis.getMapper()), numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass);
                return new BubbleSeries(dataModel, xAxis, yAxis);
            }
            else
            {
                return null;
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Static variant that wraps a given model with a fresh PlaneMapper2D and the given mappers.
     * For non-bubble classes the Y mapper must be exactly a ScrollableMathAxisMapper, or null is
     * returned. Sourced models get column classes matching the mappers. The model must have the
     * type the series casts to, or a ClassCastException follows: 2D for connected, scatter and
     * bar, StockDataModel for stock, 3D for bubble.
     */
    public static AbstractChartSeries createSeries(Class seriesClass, ChartDataModel dataModel, AxisMapper xMapper, AxisMapper yMapper)
    {
        if (seriesClass.equals(connectedSeriesClass == null ? (connectedSeriesClass = loadClass("lt.selmera.chart.chart2D.ConnectedSeries")) : connectedSeriesClass) || seriesClass.equals(scatterSeriesClass == null ? (scatterSeriesClass = loadClass("lt.selmera.chart.chart2D.ScatterSeries")) : scatterSeriesClass) || seriesClass.equals(barSeriesClass == null ? (barSeriesClass = loadClass("lt.selmera.chart.chart2D.BarSeries")) : barSeriesClass) || seriesClass.equals(stockSeriesClass == null ? (stockSeriesClass = loadClass("lt.selmera.chart.chart2D.StockSeries")) : stockSeriesClass))
        {
            // getClass().equals, unlike instanceof, also rejects subclasses of the numeric mapper.
            if (!yMapper.getClass().equals(scrollableMathMapperClass == null ? (scrollableMathMapperClass = loadClass("lt.selmera.chart.mapper.ScrollableMathAxisMapper")) : scrollableMathMapperClass))
            {
                return null;
            }
            if (dataModel instanceof SourcedChartDataModel2D)
            {
                ((SourcedChartDataModel2D) dataModel).setXColumnClass(getMappableObjectClass(xMapper));
                ((SourcedChartDataModel2D) dataModel).setYColumnClass(numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass);
            } else
            if (dataModel instanceof SourcedStockDataModel)
            {
                ((SourcedStockDataModel) dataModel).setTimeColumnClass(getMappableObjectClass(xMapper));
            }
            if (seriesClass.equals(connectedSeriesClass == null ? (connectedSeriesClass = loadClass("lt.selmera.chart.chart2D.ConnectedSeries")) : connectedSeriesClass))
            {
                // Each new series gets its own PlaneMapper2D instance.
                return new ConnectedSeries((ChartDataModel2D)dataModel, new PlaneMapper2D(), xMapper, yMapper);
            }
            if (seriesClass.equals(scatterSeriesClass == null ? (scatterSeriesClass = loadClass("lt.selmera.chart.chart2D.ScatterSeries")) : scatterSeriesClass))
            {
                return new ScatterSeries((ChartDataModel2D)dataModel, new PlaneMapper2D(), xMapper, yMapper);
            }
            if (seriesClass.equals(barSeriesClass == null ? (barSeriesClass = loadClass("lt.selmera.chart.chart2D.BarSeries")) : barSeriesClass))
            {
                return new BarSeries((ChartDataModel2D)dataModel, new PlaneMapper2D(), xMapper, yMapper);
            }
            if (seriesClass.equals(stockSeriesClass == null ? (stockSeriesClass = loadClass("lt.selmera.chart.chart2D.StockSeries")) : stockSeriesClass))
            {
                return new StockSeries((StockDataModel)dataModel, xMapper, yMapper);
            }
            return null;
        }
        if (seriesClass.equals(bubbleSeriesClass == null ? (bubbleSeriesClass = loadClass("lt.selmera.chart.chart2D.BubbleSeries")) : bubbleSeriesClass))
        {
            if (dataModel instanceof SourcedChartDataModel3D)
            {
                ((SourcedChartDataModel3D) dataModel).setXColumnClass(getMappableObjectClass(xMapper));
                ((SourcedChartDataModel3D) dataModel).setYColumnClass(getMappableObjectClass(yMapper));
                ((SourcedChartDataModel3D) dataModel).setZColumnClass(numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass);
            }
            // Bubble series have no check on the Y mapper; any mapper accepted by
            // getMappableObjectClass works for a sourced model.
            return new BubbleSeries((ChartDataModel3D)dataModel, new PlaneMapper2D(), xMapper, yMapper);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Reads the X mapper by concrete series type. Only ScatterSeries, BarSeries and StockSeries,
     * including their subclasses, are recognised; anything else throws IllegalArgumentException.
     * adjustMapperRange calls this or getYMapperOfSeries for each series in the chart.
     */
    public static AxisMapper getXMapperOfSeries(AbstractChartSeries series)
    {
        if (series instanceof ScatterSeries)
        {
            return ((ScatterSeries) series).getXMapper();
        }
        if (series instanceof BarSeries)
        {
            return ((BarSeries) series).getXMapper();
        }
        if (series instanceof StockSeries)
        {
            return ((StockSeries) series).getXMapper();
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same type dispatch as getXMapperOfSeries, for the Y mapper.
     */
    public static AxisMapper getYMapperOfSeries(AbstractChartSeries series)
    {
        if (series instanceof ScatterSeries)
        {
            return ((ScatterSeries) series).getYMapper();
        }
        if (series instanceof BarSeries)
        {
            return ((BarSeries) series).getYMapper();
        }
        if (series instanceof StockSeries)
        {
            return ((StockSeries) series).getYMapper();
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Maps a mapper type to the column class its values need: Number for numeric, Object for
     * labels, Date for both date mappers. Any other mapper throws IllegalArgumentException.
     */
    public static Class getMappableObjectClass(AxisMapper mapper)
    {
        if (mapper instanceof ScrollableMathAxisMapper)
        {
            return numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass;
        }
        if (mapper instanceof ScrollableLabelAxisMapper)
        {
            return objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass;
        }
        if (mapper instanceof DateAxisMapper || mapper instanceof DateListAxisMapper)
        {
            return dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    public Chart2D getChart()
    {
        return chart;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    /**
     * Stores the source and hands it to every series model that is sourced, then notifies
     * listeners with the old and new values. PropertyChangeSupport sends nothing when both are
     * equal and non-null.
     */
    public void setDataSource(DataSource source)
    {
        DataSource old = dataSource;
        dataSource = source;
        ChartObject objects[] = getChart().getObjects();
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] instanceof AbstractChartSeries)
            {
                // Models that are not sourced keep their own data and are skipped.
                ChartDataModel dataModel = ((AbstractChartSeries) objects[i]).getDataModel();
                if (dataModel instanceof SourcedChartDataModel)
                {
                    ((SourcedChartDataModel) dataModel).setDataSource(source);
                }
            }
        }
        propertyChangeSupport.firePropertyChange("dataSource", old, dataSource);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Inner class so it can reach the enclosing chart. Any change of any registered model
     * re-adjusts all flagged mappers.
     */
    class ChartDataModelListenerImpl implements ChartDataModelListener, Serializable
    {

        public void modelChanged(ChartDataModelChangeEvent e)
        {
            performAutoAdjustingOfMappers();
        }
    }

    /**
     * Ten rows of generated data: dates, working dates, two letter columns and three integer
     * series, backing the default data source.
     */
    static class SampleData extends DefaultTableModel
    {
        private final MChart2D owner;

        SampleData(MChart2D owner)
        {
            this.owner = owner;
            int rowCount = 10;
            Object rows[][] = new Object[rowCount][7];
            // The names embed the last letter of each label column, computed from rowCount: 65 + 9
            // and 70 + 9 give J and O.
            Object columnNames[] = {
                "Days", "Working days", "Labels A-" + (char)(65 + (rowCount - 1)), "Labels F-" + (char)(70 + (rowCount - 1)), "Numbers (increasing)", "Numbers (decreasing)", "Numbers (bouncing)"
            };
            // Both calendars start from the current moment, so each new SampleData holds different
            // dates.
            Calendar day = Calendar.getInstance();
            day.setTime(new Date());
            Calendar workingDay = Calendar.getInstance();
            workingDay.setTime(new Date());
            for (int i = 0; i < rowCount; i++)
            {
                // Field 6 is Calendar.DAY_OF_YEAR and field 7 is DAY_OF_WEEK, where 1 is SUNDAY
                // and 7 is SATURDAY. The day calendar advances once per row, while workingDay
                // first skips to the next weekday, is used, and then moves one day on.
                rows[i][0] = day.getTime();
                day.add(6, 1);
                // skip Sundays and Saturdays
                while (workingDay.get(7) == 1 || workingDay.get(7) == 7)
                {
                    workingDay.add(6, 1);
                }
                rows[i][1] = workingDay.getTime();
                workingDay.add(6, 1);
                // Row i gets letter i counted from A and from F, giving A to J and F to O.
                rows[i][2] = "" + (char)(65 + i);
                rows[i][3] = "" + (char)(70 + i);
                // Increasing walk from 0. Each step adds (int)(200 * random / 10), a whole number
                // from 0 to 19. Example: steps 7, 0, 12 give 0, 7, 7, 19.
                rows[i][4] = new Integer(i != 0 ? ((Integer)rows[i - 1][4]).intValue() + (int)((200D * Math.random()) / (double)rowCount) : 0);
                // Decreasing walk from 100 with the same 0 to 19 steps, so after nine steps it
                // ends between 100 and -71.
                rows[i][5] = new Integer(i != 0 ? ((Integer)rows[i - 1][5]).intValue() - (int)((200D * Math.random()) / (double)rowCount) : 100);
                // Independent values from 0 to 99.
                rows[i][6] = new Integer((int)(100D * Math.random()));
            }

            setDataVector(rows, columnNames);
        }

        /**
         * Column types: 0 and 1 are Date, 2 and 3 are String, and the rest are Integer. These
         * replace DefaultTableModel's default, which reports Object for every column.
         */
        public Class getColumnClass(int i)
        {
            if (i == 0 || i == 1)
            {
                return dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass;
            }
            if (i == 2 || i == 3)
            {
                return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
            }
            else
            {
                return integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass;
            }
        }
    }

    /**
     * Table-backed data source over a freshly generated SampleData, named "Sample Data Set".
     */
    static class SampleDataSource extends TableModelDataSource
    {
        private final MChart2D owner;

        SampleDataSource(MChart2D owner)
        {
            this.owner = owner;
            setTableModel(new SampleData(owner));
            setDataSetName("Sample Data Set");
        }

        /**
         * After default deserialization, the table model is replaced with a new SampleData, so a
         * deserialized source holds newly generated dates and numbers. A missing class is printed
         * and otherwise ignored.
         */
        private void readObject(ObjectInputStream in) throws IOException
        {
            try
            {
                in.defaultReadObject();
                setTableModel(new SampleData(owner));
                setDataSetName("Sample Data Set");
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a class by name. A failure becomes NoClassDefFoundError, an unchecked Error, so
     * callers need no try block.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled Class caches, each set on first use by the conditional expressions in the
     * methods above.
     */
    static Class connectedSeriesClass;
    static Class scatterSeriesClass;
    static Class barSeriesClass;
    static Class stockSeriesClass;
    static Class bubbleSeriesClass;
    static Class numberClass;
    static Class scrollableMathMapperClass;
    static Class objectClass;
    static Class dateClass;
    static Class stringClass;
    static Class integerClass;
    public static boolean flag;

}
