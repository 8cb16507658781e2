/*
 * Shows a pie together with a smaller supplemental pie built from the main pie's smallest values,
 * both drawn inside a square area by a SupplementalPieStrategy kept in the style. The constructor
 * builds the main series over the given data and then derives the supplement from it, so the
 * supplement depends on the main series existing first. Setters forward to the strategy; only a
 * value-ratio change rebuilds the supplement series, while the others just repaint. A data model
 * change refreshes the supplement's models before the base handling runs. Legend entries and value
 * ranges come from the main series alone.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/*
 * Supplemental pie chart specific series
 * Calculates and draws second level of the pie 
 * chart based on its subset data characteristics
 */
public class SupplementalPieSeries extends AbstractChartSeries<SeriesPaintTags, Projector> {

	private static final long serialVersionUID = 6774899798667520866L;
    
    private PieSeries seriesMain;
    private PieSeries seriesSupplement;
    
    private PlaneMapper mapper;
    private SupplementalPieStrategy<Projector2D> strategy = null;

    @SuppressWarnings("unchecked")
    public SupplementalPieSeries(DataModel dm, MetaDataModel mdm, PlaneMapper mapper) { 
    	super(dm, mdm);
		style.setTag("supplementalPie");
		style.setObject("strategy", new SupplementalPieStrategy<Projector2D>());
        // After this line the field and the style entry refer to the same strategy; draw and the
        // setters use the field, while getStrategy reads the style.
        strategy = (SupplementalPieStrategy<Projector2D>)style.getObject("strategy");
        this.mapper = mapper;
        
    	// The main series must be created first: the supplement is built from its data and
    	// metadata models, and the strategy casts that data model to ChartDataModel.
    	seriesMain = strategy.createMainSeries(dm, mdm, mapper);
        seriesSupplement = strategy.createSupplementSeries(seriesMain, mapper);
    }

    public SupplementalPieSeries(DataModel dm, PlaneMapper mapper) { 
    	this(dm, null, mapper);
    }

    public SupplementalPieSeries(DataModel dm, MetaDataModel mdm) { 
    	this(dm, mdm, new PlaneMapper2D());
    }

    public SupplementalPieSeries(DataModel dm) { 
    	this(dm, null, new PlaneMapper2D());
    }

    public PieSeries getMainSeries() {
    	return seriesMain;
    }
    
    public PieSeries getSupplementalSeries() {
    	return seriesSupplement;
    }
    
	@SuppressWarnings("unchecked")
	public SupplementalPieStrategy<Projector> getStrategy() {
        return (SupplementalPieStrategy<Projector>)style.getObject("strategy");
	}
    
    /**
     * Squares the cloned projector's area along its longer side, centred. Example: x=0, width 400,
     * height 300 gives x 50 and width 300.
     */
    public Projector getProjector() {    	
    	Projector2D projector = (Projector2D) getChart().projector().clone();
    	Rectangle2D projectionArea = projector.getProjectionAreaReference();
    	if (projectionArea.height < projectionArea.width) {
    		projectionArea.x += ((projectionArea.width - projectionArea.height) / 2);
    		projectionArea.width = projectionArea.height;
    	} else {
    		projectionArea.y += ((projectionArea.height - projectionArea.width) / 2);
    		projectionArea.height = projectionArea.width;
    	}
		projector.setProjectionArea(projectionArea);    	
		return projector; 
    }

    public void draw(AbstractGraphics g) {
		HotSpotMap hsm = getChart().container().getHotSpotMap();
        // Both pies are laid out inside the squared area returned by getProjector.
        strategy.draw(g, (Projector2D) getProjector(), mapper, hsm, style, seriesMain, seriesSupplement);
    }
   
	/**
	 * The strategy ignores ratios outside 0 to 1, but the supplement series is rebuilt either way,
	 * using whatever ratio the strategy kept.
	 */
	public void setSupplementValueRatio(double supplementValueRatio) {
		strategy.setSupplementValueRatio(supplementValueRatio);		
		seriesSupplement = strategy.createSupplementSeries(seriesMain, mapper);
		repaint();
	}

	public double getSupplementValueRatio() {
		return strategy.getSupplementValueRatio();
	}
	
	/**
	 * The strategy clamps this value into 0 to 0.5.
	 */
	public void setSupplementProjectionAreaRatio(double supplementProjectionAreaRatio) {
		strategy.setSupplementProjectionAreaRatio(supplementProjectionAreaRatio);
		repaint();
	}

	public double getSupplementProjectionAreaRatio() {
		return strategy.getSupplementProjectionAreaRatio();
	}

	public void setSupplementalChartPosition(SupplementalPieStrategy.SupplementalPiePosition supplementalChartPosition) {
		strategy.setSupplementalChartPosition(supplementalChartPosition);
		repaint();
	}

	public SupplementalPieStrategy.SupplementalPiePosition getSupplementalChartPosition() {
		return strategy.getSupplementalChartPosition();
	}		

	public void setSupplementVisible(boolean isSupplementVisible) {
		strategy.setSupplementVisible(isSupplementVisible);
		repaint();
	}

	public boolean isSupplementVisible() {
		return strategy.isSupplementVisible();
	}
    	
    protected void handleDataModelChangeEvent(DataModelChangeEvent event) {
		// The supplement's models are recomputed from the main series in place before the base
		// class handles the event.
		strategy.updateSupplementSeries(seriesMain, seriesSupplement);
		super.handleDataModelChangeEvent(event);
	}
    	    
    public void setChart(Chart chart) {
    	// The supplement is null-checked but the main series is not, since the constructor always
    	// creates the main series.
    	seriesMain.setChart(chart);
    	if (seriesSupplement != null) {
    		seriesSupplement.setChart(chart);
    	}    	
    	super.setChart(chart);
    }
    
	@Override
	public LegendEntry[] createLegendEntries() { return seriesMain.createLegendEntries(); }

	@Override
	public Object getMaxValue(DataColumnType ct) { return seriesMain.getMaxValue(ct); }
	
	@Override
	public Object getMinValue(DataColumnType ct) { return seriesMain.getMinValue(ct); }
}
