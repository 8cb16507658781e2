/*
 * Holds the layout settings for a two-pie display and does the work behind it. It builds
 * PieSeriesEx instances whose projector can be forced, and it picks for the supplement the
 * smallest values whose combined share stays within supplementValueRatio, copying those rows into
 * the supplement's data and metadata models. draw splits the given projector's area between the
 * two pies with setupProjector, placing the main pie opposite the supplement. It draws both pies
 * before any labels, so neither pie's slices are painted over the other's labels. The series
 * passed to draw must come from createMainSeries or createSupplementSeries, because draw casts
 * them to the private PieSeriesEx.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Rectangle2D;

public class SupplementalPieStrategy<ChartProjector extends Projector> implements Serializable {

	private static final long serialVersionUID = 4081045496916642427L;

	/**
	 * Where the supplemental pie sits relative to the main pie.
	 */
	public static enum SupplementalPiePosition {
		CHART_ON_LEFT,
		CHART_ON_RIGHT,
		CHART_ON_TOP,
		CHART_ON_BOTTOM,
	}
	
	/**
	 * Lets draw give each pie its own area; once set, the forced projector is returned by every
	 * later getProjector call until it is replaced.
	 */
	private class PieSeriesEx extends PieSeries {
		
		private static final long serialVersionUID = -2883059965005791894L;
	
		private Projector forcedProjector;

		public PieSeriesEx(DataModel dm, MetaDataModel mdm, PlaneMapper mapper) {
			super(dm, mdm, mapper);
		}
		
		public void setForcedProjector(Projector forcedProjector) {
			this.forcedProjector = forcedProjector;
		}

		@Override
		public Projector getProjector() { return forcedProjector != null ? forcedProjector : super.getProjector(); }
	}

	/**
	 * With the default 0.1, the supplement takes the smallest slices whose shares sum to at most
	 * 10% of the absolute total.
	 */
	private double supplementValueRatio = 0.1;
	/**
	 * Fraction of the full area's size given to the supplement; the main pie gets 1 minus this.
	 */
	private double supplementProjectionAreaRatio = 0.3;
	private SupplementalPiePosition supplementalChartPosition = SupplementalPiePosition.CHART_ON_RIGHT;
	private boolean isSupplementVisible = true;


	public void setSupplementValueRatio(double supplementValueRatio) {
		// Out-of-range values are ignored and the previous ratio is kept (1.5 changes nothing),
		// unlike the area ratio, which is clamped.
		if (supplementValueRatio >= 0.0 && supplementValueRatio <= 1.0) {			
			this.supplementValueRatio = supplementValueRatio;
		}
	}

	public double getSupplementValueRatio() { return supplementValueRatio; }

	public void setSupplementProjectionAreaRatio(double ratio) {
		// Clamped into 0 to 0.5: 0.8 becomes 0.5 and -0.2 becomes 0, so the main pie always gets
		// at least half the size.
		supplementProjectionAreaRatio = Math.max(0.0, Math.min(0.5, ratio));
	}

	public double getSupplementProjectionAreaRatio() { return supplementProjectionAreaRatio; }

	public void setSupplementalChartPosition(SupplementalPiePosition supplementalChartPosition) {
		this.supplementalChartPosition = supplementalChartPosition;
	}

	public SupplementalPiePosition getSupplementalChartPosition() { return supplementalChartPosition; }

	public void setSupplementVisible(boolean isSupplementVisible) {
		this.isSupplementVisible = isSupplementVisible;
	}

	public boolean isSupplementVisible() { return isSupplementVisible; }

	public PieSeries createMainSeries(DataModel dm, MetaDataModel mdm, PlaneMapper mapper) {
		return new PieSeriesEx(dm, mdm, mapper);
	}
	
	public PieSeries createSupplementSeries(PieSeries seriesMain, PlaneMapper mapper) {
		// Fresh empty models are created and filled, and the main data model must be a
		// ChartDataModel for the cast.
		ChartDataModel dmSupplement = new ChartDataModel(), dmMain = (ChartDataModel)seriesMain.getDataModel();
		MetaDataModel mdmSupplement = new MetaDataModel(), mdmMain = seriesMain.getMetaDataModel();
		updateSupplementModel(dmMain, mdmMain, dmSupplement, mdmSupplement);
		
		return new PieSeriesEx(dmSupplement, mdmSupplement, mapper);
	}
	
	public void updateSupplementSeries(PieSeries seriesMain, PieSeries seriesSupplement) {
		// Refills the supplement's existing models instead of building a new series, so the series
		// that holds them stays the same.
		ChartDataModel dmSupplement = (ChartDataModel)seriesSupplement.getDataModel(), dmMain = (ChartDataModel)seriesMain.getDataModel();
		MetaDataModel mdmSupplement = seriesSupplement.getMetaDataModel(), mdmMain = seriesMain.getMetaDataModel();
		
		updateSupplementModel(dmMain, mdmMain, dmSupplement, mdmSupplement);
	}
	
	private void updateSupplementModel(ChartDataModel dmMain,
			MetaDataModel mdmMain, ChartDataModel dmSupplement,
			MetaDataModel mdmSupplement) {		
		
		// The indices are computed once and used for both copies, so the supplement's data rows
		// and metadata stay aligned.
		List<Integer> supplementIndicies = supplementElementIndicies(dmMain, supplementValueRatio);
		DataModelUtil.copyIndexed(dmMain, dmSupplement, supplementIndicies);
		DataModelUtil.copyIndexed(mdmMain, mdmSupplement, dmMain, supplementIndicies);
	}
    
    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hsm, Style style, PieSeries seriesMain, PieSeries seriesSupplement) {
    	// Get access to extended PieSeries class
    	PieSeriesEx pieSeriesEx = (PieSeriesEx)seriesMain; 
    	PieSeriesEx supplementPieSeriesEx = (PieSeriesEx)seriesSupplement; 
    	// Given the clamp to at most 0.5, this is true for every ratio stored through the setter
    	// or the initial 0.3.
    	boolean mainChartVisible = (1 - supplementProjectionAreaRatio) > 0;
    	boolean supplementChartVisible = (supplementProjectionAreaRatio > 0) && isSupplementVisible;  
    	
    	if (mainChartVisible) {
    		// Main chart is placed opposite to the supplemental chart
        	SupplementalPiePosition mainChartPosition = SupplementalPiePosition.CHART_ON_TOP;
        	// CHART_ON_BOTTOM is not tested here, so a supplement at the bottom leaves the main
        	// pie at the default CHART_ON_TOP.
        	if (supplementalChartPosition == SupplementalPiePosition.CHART_ON_TOP)
        		mainChartPosition = SupplementalPiePosition.CHART_ON_BOTTOM;
        	else if (supplementalChartPosition == SupplementalPiePosition.CHART_ON_LEFT)
        		mainChartPosition = SupplementalPiePosition.CHART_ON_RIGHT;
        	else if (supplementalChartPosition == SupplementalPiePosition.CHART_ON_RIGHT)
        		mainChartPosition = SupplementalPiePosition.CHART_ON_LEFT;
        	
        	double projectionRatio = 1 - supplementProjectionAreaRatio;
	        // The forced projector stays on the series, so drawLabels later gets the same area
	        // through getProjector.
	        pieSeriesEx.setForcedProjector(setupProjector(projector, mainChartPosition, projectionRatio));
	        pieSeriesEx.getStrategy().drawPie(g, pieSeriesEx.getProjector(), mapper, 
	        		hsm, pieSeriesEx.getStyle(), pieSeriesEx);
    	}
        
    	if (supplementChartVisible) {
    		// Pie series gets its own projector with the specific projection area
    		supplementPieSeriesEx.setForcedProjector(setupProjector(projector, supplementalChartPosition, supplementProjectionAreaRatio));
            supplementPieSeriesEx.getStrategy().drawPie(g, supplementPieSeriesEx.getProjector(), mapper, 
            		hsm, supplementPieSeriesEx.getStyle(), supplementPieSeriesEx);
    	}
    	
    	// Labels are drawn only after both pies, so one pie's slices never cover the other's
    	// labels.
    	if (mainChartVisible) {
    		pieSeriesEx.getStrategy().drawLabels(g, pieSeriesEx.getProjector(), hsm, pieSeriesEx.getStyle(), pieSeriesEx);
    	}
        
    	if (supplementChartVisible) {
    		supplementPieSeriesEx.getStrategy().drawLabels(g, supplementPieSeriesEx.getProjector(), hsm, supplementPieSeriesEx.getStyle(), supplementPieSeriesEx);
    	}
    }
    
    @SuppressWarnings("unchecked")
	private ChartProjector setupProjector(ChartProjector projector, SupplementalPiePosition position, double ratio) {
		// Calculate projection area based on position and ratio
		Projector result = (Projector)projector.clone();
		Rectangle2D projectionArea = result.getProjectionAreaReference();
		if (position == SupplementalPiePosition.CHART_ON_BOTTOM || position == SupplementalPiePosition.CHART_ON_TOP) {
			// Example with area (0,0,300,300) and ratio 0.3 on the bottom: x = 150*0.7 = 105, y =
			// 300 - 300*0.3 = 210, size 90, a 90x90 box centred horizontally and touching the
			// bottom edge.
			double x = (projectionArea.x + projectionArea.width / 2) * (1 - ratio);
			double y = position == SupplementalPiePosition.CHART_ON_BOTTOM ?
				2.0 * projectionArea.y + projectionArea.height - ((projectionArea.y + projectionArea.height) * ratio) : 
				projectionArea.y * ratio; 
				
			projectionArea.setFrame(x, y, projectionArea.width * ratio, projectionArea.height * ratio);
		} else {
			// Example with area (0,0,300,300): on the right with ratio 0.3, x = 300 - 90 = 210 and
			// y = 150*0.7 = 105, size 90; on the left with ratio 0.7, x = 0 and y = 45, size 210,
			// both centred vertically.
			double x = position == SupplementalPiePosition.CHART_ON_RIGHT ?
				2.0 * projectionArea.x + projectionArea.width - ((projectionArea.x + projectionArea.width) * ratio) : 
				projectionArea.x * ratio;
			double y = (projectionArea.y + projectionArea.height / 2) * (1 - ratio);
			
			projectionArea.setFrame(x, y, projectionArea.width * ratio, projectionArea.height * ratio);
		}
		
		result.setProjectionArea(projectionArea);
		
		// Unchecked cast; it relies on clone returning the same concrete projector type.
		return (ChartProjector)result;
	}

	/**
	 * Returns the indices of non-null values, in ascending share order, that a greedy pass from
	 * the smallest share can take before the running share would exceed supplementElementRatio.
	 */
	private static List<Integer> supplementElementIndicies(ArrayDataModel dm, double supplementElementRatio) {
		ArrayList<Integer> data = new ArrayList<Integer>();
    	int i, size = dm.getPointCount();
    	Object value;
    	// Calculate sum of all values
    	double summ = 0.0;
    	// Absolute values are summed, so negative values count by magnitude, and nulls are
    	// skipped.
    	for (i = 0; i < size; i++) {
    		value = dm.getValueAt(DataColumnType.VALUE, i);
    		if (value == null) { continue; }
    		summ += Math.abs(((Number)value).doubleValue());    		
    	}

    	// Compares by share only; because Collections.sort is stable, equal shares keep ascending
    	// index order.
    	class IndexAndValue implements Comparable<IndexAndValue> {
    		
    		private int index;
    		private double value;
    		
    		public IndexAndValue(int index, double value) {
    			this.index = index;
    			this.value = value;
    		}
    		
    		public int getIndex() { return index; }
    		
    		public double getValue() { return value; }
    		
    		@Override
    		public int compareTo(IndexAndValue o) {
    			double val1 = this.value;
    			double val2 = o.getValue();
    			if (val1 < val2) { return -1; }
    			if (val1 > val2) { return 1; }
    			
    			return 0;
    		}    		
    	}
    	
    	// Create list of sorted values
    	ArrayList<IndexAndValue> values = new ArrayList<IndexAndValue>();
    	for (i = 0; i < size; i++) {
    		value = dm.getValueAt(DataColumnType.VALUE, i);
    		if (value == null) { continue; }
    		// Add IndexAndValue    		
    		values.add(new IndexAndValue(i, (Math.abs(((Number)value).doubleValue()) / summ)));
    	}
    	// Sort values    	
    	Collections.sort(values);
    	// Add indexes of the smallest elements as long as their share fits into the ratio
    	summ = 0.0;
    	size = values.size();
    	// Example: values 50, 30, 12, 5, 3 with ratio 0.1 give sorted shares 0.03, 0.05, 0.12;
    	// 0.03 and 0.05 fit (0.08), and 0.12 would make 0.20, so the loop stops with the indices
    	// of 3 and 5.
    	for (i = 0; i < size; i++) {
    		IndexAndValue indexAndValue = values.get(i);
    		double normValue = indexAndValue.getValue();
    		// Stopping at the first overflow is enough, since all later shares are at least as
    		// large.
    		if ((summ + normValue)  > supplementElementRatio) { break; }
    		data.add(new Integer(indexAndValue.getIndex()));
    		summ += normValue;
    	}
    	    	
    	return data;
	}
	
}
