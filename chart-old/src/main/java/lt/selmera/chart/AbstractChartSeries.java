package lt.selmera.chart;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;
import java.util.Properties;

import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;

/**
 * This class is a base class for all chart series.
 * It automatically inserts chart series into chart model.
 */
public abstract class AbstractChartSeries
                      extends AbstractChartObject
                      implements ChartSeries,
                                 StylesheetConstants
{
    private final ChartDataModel dataModel;

    private String name = "";
    private boolean legendVisible = true;
    private boolean showNullValues = false;

    private final ChartDataModelListener dataModelListener =
        new ChartDataModelListenerImpl();

    private Color[] seriesColors = { Color.red, Color.green,
                                     Color.blue, Color.yellow,
                                     Color.cyan, Color.gray,
                                     Color.orange, Color.magenta,
                                     Color.pink, Color.black
    };

    protected int paintMode;

    /** The axis mappers of the series, for the series that keep them here. */
    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    protected AxisMapper zMapper;

    /** The legend symbol a series sets up for createLegendSymbol to return. */
    protected LegendSymbol symbol;

    /** The opacity (0..255) the series is drawn with. */
    protected int transparencyValue = 255;

    public AbstractChartSeries() {
        super();

        dataModel = null;
        paintMode = 3;
    }

    public AbstractChartSeries(ChartDataModel dataModel) {
        super();

        this.dataModel = dataModel;
        this.paintMode = 3;
    }

    public AxisMapper getXMapper() {
        return xMapper;
    }

    public AxisMapper getYMapper() {
        return yMapper;
    }

    public AxisMapper getZMapper() {
        return zMapper;
    }

    /** Sets the opacity (0..255): below 255 the series draws through an alpha composite. */
    public void setTransparencyValue(int value) {
        transparencyValue = Math.max(0, Math.min(255, value));
        style.setComposite(transparencyValue == 255 ? null
                : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparencyValue / 255f));
        repaint();
    }

    public int getTransparencyValue() {
        return transparencyValue;
    }

    public ChartDataModel getDataModel() {
        return dataModel;
    }

    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        repaint();
    }

    class ChartDataModelListenerImpl implements ChartDataModelListener,
                                                Serializable
    {
        public void modelChanged(ChartDataModelChangeEvent event) {
            handleDataModelChangeEvent(event);
        }
    }

    protected void activate() {
        super.activate();

        if(dataModel != null) {
            dataModel.addListener(dataModelListener);
        }
    }

    protected void deactivate() {
        if(dataModel != null) {
            dataModel.removeListener(dataModelListener);
        }

        super.deactivate();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return getName();
    }

    public String getShortDescription() {
        return null;
    }

    public ChartEntity getParentEntity() {
        return chart();
    }

    public void fillEntitySheet(Properties entitySheet) {}

    public LegendSymbol createLegendSymbol() {
        return symbol;
    }

    public Legend.Entry createLegendEntry() {
        if(!legendVisible) {
            return null;
        }

        LegendSymbol symbol = createLegendSymbol();

        if(symbol == null) {
            return null;
        }

        return new Legend.Entry(name, symbol);
    }

    /** The legend entries of the series: its one entry, or none. */
    public Legend.Entry[] createLegendEntries() {
        Legend.Entry entry = createLegendEntry();
        return entry == null ? new Legend.Entry[0] : new Legend.Entry[] {entry};
    }

    public void showLegend(boolean visible) {
        this.legendVisible = visible;
    }

    /**
     * If set to true, null values inside data arrays will be shown with 0 value.
     * <p>
     * The default values for this property is <code>false</code> meaning that no
     * values will be shown at all places where model series values are null.
     */
    public void setShowNullValues(boolean desicion) {
        this.showNullValues = desicion;
    }

    /**
     * If set to true, null values inside data arrays will be shown with 0 value.
     * <p>
     * The default values for this property is <code>false</code> meaning that no
     * values will be shown at all places where model series values are null.
     */
    public boolean getShowNullValues() {
        return showNullValues;
    }


    private static int colorIndex = 0;


    /**
     * Get automatically selected series color. When program is re-ran,
     * series colors will always be same.
     *
     */
    protected Color getSeriesColor() {
        Color color = seriesColors[colorIndex % seriesColors.length];

        colorIndex++;

        return color;
    }


    public void setPaintMode(int paintMode) {
        this.paintMode = paintMode;
    }


    public int getPaintMode() {
        return this.paintMode;
    }


    public ChartEntity getNearestChildEntity(Point point) {
        return null;
    }
}
