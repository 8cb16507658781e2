package lt.selmera.chart;

import java.io.Serializable;
import java.util.Properties;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartSeries;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.AbstractModelValidator;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.ChartDataModelListener;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.DataModelValidator;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.MissingColumnException;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class implements basic chart series functionality common to all
 * ChartSeries, including the dimension mapper accessors, naming and the data
 * model of the series.
 * <p>
 * Graphical representation is done by the children of this class.
 */
public abstract class AbstractChartSeries<Tags extends AbstractPaintTags, ChartProjector extends Projector> extends
        AbstractChartObject<Tags> implements ChartSeries {
	public static int init = 0;

    private static final long serialVersionUID = 7444197087939644470L;

    /**
     * The model from which the interestnig data could be loaded
     */
    protected final DataModel model;

    /**
     * The meta data of the model of this series.
     */
    protected MetaDataModel metaModel;

    /**
     * The name of this series.
     */
    protected String seriesName = "";

    /**
     * Determines if this series is shown on legends.
     */
    protected boolean showLegend = true;

    /**
     * Tells if null values (if any) are to be visualised with the chart.
     */
    protected boolean showNullValues = false;

    /**
     * The legend symbol of this series.
     */
    protected LegendSymbol symbol;

    /**
     * Maps values into Projection units
     */
    protected AxisMapper xMapper = null;

    /**
     * Maps values into Projection units
     */
    protected AxisMapper yMapper = null;

    /**
     * Maps values into Projection units
     */
    protected AxisMapper zMapper = null;

    protected AbstractModelValidator modelValidator;

    /**
     * the member is used to register the ChartSeries as ChartDataModelListener
     * so this chartSeries could be manipulated when there is updated an aspect
     * of the ChartDataModel of this ChartSeries
     */
    private final ChartDataModelListener refreshListener = new ChartDataModelListenerImpl();

    private Color[] palette = { Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.gray, Color.orange,
            Color.magenta, Color.pink, Color.black };

    private Color seriesColor = null;

    private static int seriesCount = 0;

    protected Transformation seriesTransform = new Transformation();

    public AbstractChartSeries() {
        this.model = null;
        this.metaModel = new MetaDataModel(); // make not null
    }

    /**
     * @param model
     *            The Model of this ChartSeries
     */
    public AbstractChartSeries(DataModel model) {
        this(model, null);
    }

    /**
     * Creates a series for the given data model.
     * 
     * @param model
     *            The Model of this ChartSeries
     * @param metaModel
     *            The MetaData of the AbstractChartSeries; a new empty one is
     *            used if null
     */
    public AbstractChartSeries(DataModel model, MetaDataModel metaModel) {
        this.model = model;
        if (metaModel != null) {
            this.metaModel = metaModel;
        }
        else {
            this.metaModel = new MetaDataModel();
        }
        this.modelValidator = new DataModelValidator(model);
    }

    @Override
    public int getSortPosition() {
        return 1; // series is over grid and axes
    }

    public DataModel getDataModel() {
        return this.model;
    }

    public void draw(AbstractGraphics gc) {
        // do nothing here, must be implemented by child
    }

    protected void updateClippingToProjector(AbstractGraphics gc) {
        Projector projector = getProjector();
        if (projector != null) {
            gc.setClip(gc.getClipBounds().createIntersection(projector.getProjectionAreaReference()));
        }
    }

    // ----------------[ protected / hooks methods ]----------------

    /**
     * Can be overwritten by children
     * 
     * @param event
     */
    protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
        this.repaint();
    }

    // ------------------------------------------------------------

    /**
     * Activates this ChartSeries; the series' listener is added to the data
     * model.
     */
    @Override
    protected void activate() {
        super.activate();
        if (this.model != null) {
            this.model.addListener(this.refreshListener);
        }
    }

    /**
     * In this Method overwritten by the child a removal of the ChartSeries to<br>
     * the ChartDataModel as ChartDataModelListener is done<br>
     * If a child will influence the model and overwrites this method the child<br>
     * has to call:
     * <p>
     * <code>super.deactivate();</code>
     * <p>
     */
    @Override
    protected void deactivate() {
        if (this.model != null) {
            this.model.removeListener(this.refreshListener);
        }
        super.deactivate();
    }

    /**
     * ChartDataModelListener
     */
    class ChartDataModelListenerImpl implements ChartDataModelListener, Serializable {
        private static final long serialVersionUID = 6469178235412813673L;

        public void modelChanged(DataModelChangeEvent event) {
            handleDataModelChangeEvent(event);
        }
    }

    /**
     * Set a new Name for this ChartSeries
     */
    public void setName(String name) {
        this.seriesName = name;
    }

    /**
     * Returns the Name of this ChartSeries
     * 
     * @return The ChartSeries Name
     */
    public String getName() {
        return this.seriesName;
    }

    public String getDescription() {
        return getName();
    }

    public String getShortDescription() {
        return null;
    }

    public ChartEntity getParentEntity() {
        return getChart();
    }

    public void fillEntitySheet(Properties sheet) {
    }

    public LegendSymbol createLegendSymbol() {
        return symbol;
    }

    public LegendEntry createLegendEntry() {
        if (!this.showLegend) {
            return null;
        }
        LegendSymbol symbol2 = createLegendSymbol();
        if (symbol2 == null) {
            return null;
        }
        LegendEntry legendEntry = new LegendEntry(this.seriesName, symbol2);
        legendEntry.setReferencedEntity(this);
        return legendEntry;
    }

    public LegendEntry[] createLegendEntries() {
        if (!this.showLegend) {
            return null;
        }
        LegendEntry createLegendEntry = createLegendEntry();
        if (createLegendEntry == null) {
            return null;
        }
        LegendEntry[] le = new LegendEntry[1];
        le[0] = createLegendEntry;
        return le;
    }

    public void showLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setShowNullValues(boolean showNullValues) {
        this.showNullValues = showNullValues;
    }

    /**
     * Tells if null values are to be drawn with chart series.
     * 
     * @return true if null values are active, else false.
     */
    public boolean getShowNullValues() {
        return showNullValues;
    }

    protected Color getSeriesColor() {
        if (this.seriesColor == null) {
            this.seriesColor = palette[seriesCount % palette.length];
            seriesCount++;
        }
        return seriesColor;
    }

    public ChartEntity getNearestChildEntity(Point p) {
        return null;
    }

    public void setLegendSymbol(LegendSymbol symbol) {
        this.symbol = symbol;
    }

    public AxisMapper getYMapper() {
        return this.yMapper;
    }

    public AxisMapper getXMapper() {
        return this.xMapper;
    }

    public AxisMapper getZMapper() {
        return this.zMapper;
    }

    public MetaDataModel getMetaDataModel() {
        return this.metaModel;
    }

    public abstract Object getMaxValue(DataColumnType columnType);

    public abstract Object getMinValue(DataColumnType columnType);

    /**
     * Cheks if the given dataset is a valid dataset for series.
     * 
     * @param model
     *            The data for the series
     * @throws MissingColumnException
     *             if the checks are not passed.
     */
    protected void checkDataModelRequirements(DataModel model) throws MissingColumnException {
        if (model instanceof ChartDataModel) {
            ChartDataModel cdm = (ChartDataModel) model;
            if (!(cdm.hasColumn(DataColumnType.KEY))) {
                throw new MissingColumnException(DataColumnType.KEY);
            }
            if (!(cdm.hasColumn(DataColumnType.VALUE))) {
                throw new MissingColumnException(DataColumnType.VALUE);
            }

        }

    }

    @SuppressWarnings("unchecked")
    public ChartProjector getProjector() {

        Projector projector = (Projector) this.getChart().projector().clone();

        Rectangle2D pa = projector.getProjectionAreaReference();

        if (yMapper != null) {

            pa.y = Math.round(pa.y + pa.height - pa.height * yMapper.getProjectionRange().getMaximum().doubleValue());

            pa.height = Math.round(pa.height
                    * (yMapper.getProjectionRange().getMaximum().doubleValue() - yMapper.getProjectionRange()
                            .getMinimum().doubleValue()));
        }

        if (xMapper != null) {
            pa.x = Math.round(pa.x + pa.width - pa.width * xMapper.getProjectionRange().getMaximum().doubleValue());

            pa.width = Math.round(pa.width
                    * (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper.getProjectionRange()
                            .getMinimum().doubleValue()));
        }

        // series relative coordinates calculation...
        projector.setProjectionArea(pa);

        return (ChartProjector) projector;
    }

    /**
     * Sets the flag to disable data validation. Implementors of concrete series
     * types must provide with validator corresponding to the implementation of
     * his series. If multiple concrete chart types of series are available, the
     * abstract series type must provide coarsely graded validator.
     * 
     * @param yes
     *            If the flag is false, the data validation is disabled.
     */
    public void setValidateData(boolean yes) {
        if ((yes) && (modelValidator == null)) {
            modelValidator = new DataModelValidator(model);
        }
        if (modelValidator != null) {
            modelValidator.setValidationEnabled(yes);
        }
    }

    public AbstractModelValidator getModelValidator() {
        return this.modelValidator;
    }

    @Override
    public Rectangle2D getChartObjectBounds() {
        return getProjector().getProjectionAreaReference();
    }
}
