/*
 * Paints the markers of a 3D series over every data point. Markers are kept in a map keyed by
 * their alignment pair. drawMarkers walks each marker over all points, turns each point into a 3D
 * location through the axis mappers and the pseudo model, and places the marker with the
 * projector. It then takes the colour from the colour mapper or the point's style metadata,
 * registers a hot spot when interaction is on, and draws with a focus, null or default tag. Only
 * Line3DSeries instances yield points here, so other subclasses draw no markers through this path.
 */
package lt.selmera.chart.chart3D.series;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.PseudoArrayDataModel3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.AlignmentEntry;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker3D;
import lt.selmera.chart.marker.EmptyMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.NullMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point3D;

public abstract class MarkerDecorableSeries3D
    <Tags extends AbstractPaintTags, ChartProjector extends Projector> extends AbstractChartSeries<Tags, ChartProjector> 
implements AbstractMarkerSeries {
	public static int breakFlag = 0;

	private static final long serialVersionUID = 3011167418140928222L;
	protected MarkerPainter markerPainter;
	protected ArrayDataModel model;
	/**
	 * Starts as the double 0; setBaseValue may replace it with any object.
	 */
	protected Object baseValue = 0d;
	/**
	 * Wraps the array model with the three axis mappers; point building asks it whether a column
	 * is null at a point and for the value to use in its place.
	 */
	protected PseudoArrayDataModel3D pseudoModel;
	protected ColorMapper colorMapper;
	
	/**
	 * One entry per alignment pair: because this is a HashMap, adding a marker under a key equal
	 * to an existing AlignmentEntry replaces the older entry.
	 */
	protected Map<AlignmentEntry, MarkerEntry> markers = new HashMap<AlignmentEntry, MarkerEntry>();
	public MarkerDecorableSeries3D() {
		super();
	}
	
	
	/**
	 * The mappers are assigned before the pseudo model is built so that it receives the extent
	 * mapper passed here; the data model must be convertible with castToArray.
	 */
	public MarkerDecorableSeries3D(DataModel model, MetaDataModel metaModel,
			AxisMapper xMapper, AxisMapper yMapper, AxisMapper extentMapper) {
		super(model, metaModel);
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = extentMapper;
		this.model = model.castToArray();
		pseudoModel = new PseudoArrayDataModel3D(this.model, xMapper, yMapper, zMapper);
	}
	
	
	@Override
	public int getSortPosition() {
		return 4;
	}
	
	public abstract MarkerConstraints[] getMarkerConstraints();
	
	public void drawMarkers(AbstractGraphics graphics, 
			MarkerConstraints[] constraints) {
		
	}	
	
	/**
	 * Maps the KEY, VALUE and EXTENT columns of one point through the x, y and z mappers. A column
	 * without nulls is mapped straight from the model. A null column gives up the point unless
	 * showNullValues is set, and otherwise takes the pseudo model's substitute, stores it in
	 * values[0..2] and maps that. A null substitute or a null point value also returns null.
	 */
	private Point3D getPointForLineSeries(int specificPointIndex, 
			Object[] values) {
		if (pseudoModel.isValueNull(specificPointIndex))
			return null;
		Point3D point = new Point3D(); 
		if (!pseudoModel.containsNulls(DataColumnType.KEY,
				specificPointIndex)) {
			point.x = xMapper.map(model.getValueAt(
					DataColumnType.KEY, specificPointIndex));
		} else {
			if (!showNullValues)
				return null;
			values[0] = pseudoModel.getValueAt(DataColumnType.KEY,
					specificPointIndex);
			if (values[0] == null)
				return null;
			point.x = xMapper.map(values[0]);
		}
		if (pseudoModel.containsNulls(DataColumnType.VALUE,
				specificPointIndex)) {
			if (!showNullValues)
				return null;
			values[1] = pseudoModel.getValueAt(DataColumnType.VALUE,
					specificPointIndex);
			if (values[1] == null)
				return null;
			point.y = yMapper.map(values[1]);
		} else {
			point.y = yMapper.map(model.getValueAt(
				DataColumnType.VALUE, specificPointIndex));
		}
		if (pseudoModel.containsNulls(DataColumnType.EXTENT,
				specificPointIndex)) {
			if (!showNullValues)
				return null;
			values[2] = pseudoModel.getValueAt(DataColumnType.EXTENT,
					specificPointIndex);
			if (values[2] == null)
				return null;
			point.z = zMapper.map(values[2]);
		} else {
			point.z = zMapper.map(model.getValueAt(
					DataColumnType.EXTENT, specificPointIndex));
		}
		return point;
	}
	
	/**
	 * The slots are cleared first so that a non-null slot afterwards always means a substitute was
	 * used for this point, which drawMarkers relies on for the colour value and the NULL tag.
	 */
	private Point3D getPoint(int specificPointIndex, Object[] values) {
		values[0] = null;
		values[1] = null;
		values[2] = null;
		if (this instanceof Line3DSeries)
			return getPointForLineSeries(specificPointIndex, values);
		return null;
	}
	
	/**
	 * For each marker, every point index is tried; points that yield no location are skipped
	 * without drawing or hot spot.
	 */
	public void drawMarkers(AbstractGraphics graphics) {
		Iterator iter = markers.values().iterator();
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
		boolean scanForInteractionPresent = !(hotSpotMap instanceof NullHotSpotMap);
		Object[] values = {null, null, null};
		for (int i = 0, size = markers.size(); i < size; i++) {
			MarkerEntry entry = (MarkerEntry) iter.next();
			// Markers are drawn only for array-addressed models; otherwise the marker is skipped.
			if (model.getAddressDimensions() != DataModelDimensions.ARRAY)
				continue;
			ArrayDataModel arrayModel = model.castToArray();
			final Marker marker = entry.getMarker();
			marker.setChartObjectsMap(chartObjectsMap);
			boolean isMarker3D = marker instanceof AbstractMarker3D;
			// Kept so the background overwritten by the colour mapper can be put back after this
			// marker's points are drawn.
			Color defColor = marker.getPaintStyle().getBackground();
			int pointCount = arrayModel.getPointCount();
			for (int j = 0; j < pointCount; j++) {
				IndexedChartElementEntity ent = 
					new IndexedChartElementEntity(this, marker.getMetaModel(), 
							model, j);
				// Alignment and entity are reset on every point because the same marker object is
				// reused for all of them.
				marker.setTextAlignment(Alignment.CENTER, Alignment.CENTER);
				marker.setEntity(ent);
				Point3D point = getPoint(j, values);
				if (point == null)
					continue;
				marker.setLocation(getProjector(), point);
				marker.prepare(graphics);
				
				
				// A selection id is taken for every drawn point, but only AbstractMarker3D markers
				// receive it; the hot spot uses it either way.
				int selectionId = chartObjectsMap.generateNextId();
				if (isMarker3D)
					((AbstractMarker3D)marker).setSelectionId(selectionId);
				
			
				PaintStyle paintStyle = null;
				if (colorMapper != null) {//color mapper is in use
					Object valObj = null;
					// For KEY and VALUE the substituted value wins over the model value, so a null
					// point shown with a substitute is coloured by that substitute. Other column
					// types are read from the model.
					switch(colorMapper.getValueType()) {
					case KEY:
						valObj = values[0] != null ? 
								values[0] : model.getValueAt(
								colorMapper.getValueType(), j);
						break;
					case VALUE:
						valObj = values[1] != null ? 
								values[1] : model.getValueAt(
								colorMapper.getValueType(), j);
						break;
					default :
						valObj = model.getValueAt(
								colorMapper.getValueType(), j);
					}
					marker.getPaintStyle().setBackground(
							colorMapper.getColor(valObj));	
					
				} else {
					// Without a colour mapper, a STYLE metadata entry for the point overrides the
					// marker's own style sheet; with a colour mapper, paintStyle stays null and
					// the marker's recoloured style is used.
					Object obj = SeriesHelper.getMetaData(marker.getMetaModel(), model,
							DataColumnType.STYLE, j);
					if (obj != null)
						paintStyle = ((Styles) obj).getPaintStyle();
				}	
				
				// The hot spot area is the marker bounds clipped to the projection area.
				if (scanForInteractionPresent) {
					hotSpotMap.mapEntity(new IndexedChartElementEntity(this, 
											metaModel, model, j), 
							getChart().projector().getProjectionAreaReference()
								.createIntersection(marker.getBounds()), 
							selectionId);
				}
			
				SeriesPaintTags tag = SeriesPaintTags.DEFAULT;
				// Any substituted column marks the point as null-painted, e.g. a point whose VALUE
				// came from the pseudo model draws with SeriesPaintTags.NULL.
				if (values[0] != null || values[1] != null || values[2] != null)
					tag = SeriesPaintTags.NULL;
				if (paintStyle != null) {					
					// Focus takes precedence over both the NULL and DEFAULT tags.
					if (this.paintStyle.isFocused(j))
						marker.draw(graphics, SeriesPaintTags.FOCUS, 
								paintStyle.getStyleSheet());
					else
						marker.draw(graphics, tag, 
								paintStyle.getStyleSheet());
				} else {
					if (this.paintStyle.isFocused(j))
						marker.draw(graphics, SeriesPaintTags.FOCUS, 
								marker.getPaintStyle().getStyleSheet());
					else
						marker.draw(graphics, tag, 
								marker.getPaintStyle().getStyleSheet());	
				}
				
				
				
			}
			// Restores the background saved in defColor once all points of this marker are done.
			if (colorMapper != null) {
				marker.getPaintStyle().setBackground(defColor);
			}
		}
	}
	
	
	/**
	 * Binds the colour mapper to the x mapper for KEY and the y mapper for VALUE; for any other
	 * type the mapper is left as it is.
	 */
	private void adjustColorMapper() {
		if (colorMapper != null) {
			switch(colorMapper.getValueType()) {
			case KEY:
				colorMapper.setMapper(xMapper);
				break;
			case VALUE:
				colorMapper.setMapper(yMapper);
				break;
			}
		}
	}
	
	/**
	 * Also stores the marker in the style under "marker", so that entry holds the most recently
	 * added marker.
	 */
	public void addMarker(Marker marker, Alignment alignment, 
			Alignment vertAlignment) {
		markers.put(new AlignmentEntry(alignment, vertAlignment), 
			new MarkerEntry(marker, alignment, vertAlignment));
		
		style.setObject("marker", marker);
		
	}
	
	/**
	 * The second alignment defaults to CENTER.
	 */
	public void addMarker(Marker marker, 
			Alignment alignment) {
		addMarker(marker, alignment, Alignment.CENTER);		
	}
	
	/**
	 * Uses TOP as the first alignment, and CENTER as the second through the overload above.
	 */
	public void addMarker(Marker marker) {
		addMarker(marker, Alignment.TOP);
	}
	
	@Override
	public void draw(AbstractGraphics graphics) {
		
	}
	
	/**
	 * Zeroes the offset of a LabeledMarker only when its nested marker is a NullMarker or
	 * EmptyMarker; other markers are untouched.
	 */
	private void centerMarker(Marker marker) {
		if (marker instanceof LabeledMarker) {
			LabeledMarker labeled = (LabeledMarker)marker;
			Marker nmarker = labeled.getNestedMarker();
			if (nmarker instanceof NullMarker || nmarker instanceof EmptyMarker)
				labeled.setOffset(0, 0);
		}
	}
	
	public Object getBaseValue() {
		return baseValue;
	}


	public void setBaseValue(Object baseValue) {
		this.baseValue = baseValue;
	}

	public ColorMapper getColorMapper() {
		return colorMapper;
	}

	/**
	 * The mapper is rebound to an axis mapper immediately, so the axis mappers should be set
	 * before calling this.
	 */
	public void setColorMapper(ColorMapper colorMapper) {
		this.colorMapper = colorMapper;
		adjustColorMapper();
	}

	
	/**
	 * Checks run in order: label or date x gives KEY, then label or date y gives VALUE, then math
	 * or log x gives KEY, else VALUE. For example, a math x mapper with a date y mapper returns
	 * VALUE, because the y test comes first.
	 */
	public DataColumnType getKeyType() {
		if (xMapper instanceof LabelAxisMapper
				|| xMapper instanceof DateAxisMapper
				|| xMapper instanceof DateListAxisMapper)
			return DataColumnType.KEY;
		if (yMapper instanceof LabelAxisMapper
				|| yMapper instanceof DateAxisMapper
				|| yMapper instanceof DateListAxisMapper)
			return DataColumnType.VALUE;
		if (xMapper instanceof MathAxisMapper
				|| xMapper instanceof LogAxisMapper)
			return DataColumnType.KEY;
		return DataColumnType.VALUE;
	}
	
	/**
	 * The mode is kept in the style under "paintMode" and read back with a cast by getPaintMode.
	 */
	public final void setPaintMode(PaintMode mode) {
		style.setProperty("paintMode", mode);
	}
	
	public final PaintMode getPaintMode() {
		return (PaintMode) style.getProperty("paintMode");
	}
}
