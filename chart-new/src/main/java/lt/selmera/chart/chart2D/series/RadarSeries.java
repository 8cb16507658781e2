/*
 * Series that plots its points around a radar mapper, which serves as both the x and the y mapper.
 * Drawing goes through a strategy object kept in the style under the key "strategy". setStrategy
 * stores it, and draw fetches it after the base draw, passing the projector, mapper, hot-spot map
 * and style. Marker constraints are built per marker from the position of each point on its radar
 * axis.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendLineSymbol;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;

/**
 * RadarSeries visualization of Radar series
 */
public class RadarSeries extends MarkerDecorableSeries<SeriesPaintTags, Projector2D> {
	private static final long serialVersionUID = -4668963499253880434L;

	public RadarSeries(AbstractRadarMapper rm, DataModel model) {
		// The radar mapper is passed as both mappers; this form has no meta model.
		super(model, null, rm, rm);
		this.style.setTag("radar");
		// Overridable hook run from both constructors, after the style tag is set.
		initLegendSymbol();
	}

	public RadarSeries(AbstractRadarMapper rm, DataModel model, MetaDataModel metaModel) {
		super(model, metaModel, rm, rm);
		this.style.setTag("radar");
		initLegendSymbol();
	}

	protected void initLegendSymbol() {
		symbol = new LegendLineSymbol(style);
	}

	/**
	 * Sets the line strategy for the specified series
	 */
	public void setStrategy(RadarStrategies strategyType) {
		style.setObject("strategy", strategyType.getStrategy());
	}

	/**
	 * Gets the strategy that is assigned to this radar series
	 */
	public AbstractRadarStrategy<Projector2D> getStrategy() {
		// Returns whatever the style holds under "strategy", cast unchecked to the strategy type.
		return (AbstractRadarStrategy<Projector2D>) style.getObject("strategy");
	}

	@Override
	public void draw(AbstractGraphics graphics) {
		super.draw(graphics);
		AbstractRadarStrategy<Projector2D> radar = getStrategy();
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		radar.draw(graphics, getProjector(), xMapper, hotSpotMap, style, this);
	}

	@Override
	protected GeneralPoint getPointForConstraint(ArrayDataModel model, int index) {
		// The x mapper is cast to RadarMapper and given the point index as the axis, plus the key.
		// The model argument is not read; the series' own data model is used instead.
		RadarMapper pm = (RadarMapper) getXMapper();
		return pm.mapAxis(Integer.valueOf(index), ((ChartDataModel) getDataModel()).getValueAt(DataColumnType.KEY, index));
	}

	@Override
	public ArrayList<ArrayList<MarkerConstraints>> getMarkerConstraints() {
		int markerNum = this.markers.size();
		ChartDataModel dm = (ChartDataModel) getDataModel();
		// One constraint is attempted per data point.
		int size = dm.getPointCount();

		ArrayList<ArrayList<MarkerConstraints>> constsList = new ArrayList<ArrayList<MarkerConstraints>>(markerNum);
		for (int numMarker = 0; numMarker < markerNum; numMarker++) {
			constsList.add(new ArrayList<MarkerConstraints>(size));
		}
		// With no markers, an empty outer list is returned and no point is mapped.
		if (markerNum == 0) {
			return constsList;
		}

		for (int index = 0; index < size; index++) {
			GeneralPoint p2d = this.getPointForConstraint(dm, index);
			// Points that map to null are skipped for all markers, so list positions can differ
			// from data indices. Each constraint carries the index itself.
			if (p2d == null) {
				continue;
			}
			for (int numMarker = 0; numMarker < markerNum; numMarker++) {
				Marker marker = getMarkers().get(numMarker).getMarker();
				MarkerConstraints constraint = generateConstaint(marker, p2d, index);
				(constsList.get(numMarker)).add(constraint);
			}
		}

		return constsList;
	}
}
