package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.math.geom.Primitive;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Class responsible for painting of versus bars.<br>
 * Versus bar contains two primitives values - <strong>value</strong> and <strong>extent</strong> -
 * which are plotted with respect to baseline.<br>
 * Both bars are plotted over one axis - value axis. Extent axis is used just for determining lengths
 * of extent bar. Thus, actually only <strong>value</strong> axis is marked on plane, extent (versus value) axis
 * is marked just for some additional information (depends on actual data and type of bar you want to paint).
 */
public class VersusBarStrategy extends BarStrategy  {

	private static final long serialVersionUID = -4131730959493743367L;

	/** Primitive for auxiliary bar (extent bar). */
	protected Shape2D auxShape;

	/** <code>double</code> width factor of main bar (bar used for target value primitive). */
	private double barWidthFactor;
	
	// constructors ===================================================================================================
	/**
	 * Creates versus bar plotting strategy with given value for bar width factor.
	 * 
	 * @param fullWidth <code>true</code> for target bar and auxiliary bar to have equal width;
	 * 					<code>false</code> to set width of target bar to half the width of its auxiliary bar
	 */
	protected VersusBarStrategy(boolean fullWidth) {
		// With fullWidth false the value bar is half as wide as the extent bar drawn behind it,
		// e.g. a 20-unit slot gives a 10-unit value bar centred on the same key.
		barWidthFactor = fullWidth ? 1.0 : 0.5;
	}
	
	/**
	 * Extent bar colour is the background stored under the alternative-colour tag, not the series'
	 * main background.
	 */
	protected Color getAuxColor(Style style) {
		return style.getBackground(SeriesPaintTags.ALTERNATIVE_COLOR.getTag());
	}
	
	// public methods =============================================================
	
	@Override
	protected Rectangle2D getBarBoundaries(int index, Object baseValue) {
		double barWidth 		 = getBarWidth(index);
		double targetBarWidth = barWidth * barWidthFactor;
		double bar_top_middle 	 = 0;
		double bar_right_middle  = 0;
		boolean notVisibleBar = false;
		// get x-coordinate of middle of top of main bar
		if (orientation == Orientation.VERTICAL) {
			/*const*/ bar_top_middle = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
			notVisibleBar = isBarInvisible(size, bar_top_middle);
		}
		/* else orientation == Orientation.HORIZONTAL */
		if (orientation == Orientation.HORIZONTAL) {
			/*const*/ bar_right_middle = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
			notVisibleBar = isBarInvisible(size, bar_right_middle);
		}
		// if bar is not visible, we do not need to calculate its boundaries
		if (avoidLayoutingInvisible && notVisibleBar)
			return null;
		// get transformation (used for further calculations)
		Transformation transformation = getBarTransformation(size, barWidth);
		Rectangle2D toRet = null;
		switch (orientation) {
			case VERTICAL:
				{
					double bar_bottom_line_y_ = getBarBottom(index, baseValue);
					double bar_top_line_y_ = getValueEndPosition(index);
					double extent_bar_top_line_y_ = getExtentEndPosition(index);
					// The first pass spans from the bottom to whichever end is further, so the
					// returned bounds cover both bars: bottom 0, value end 40 and extent end 70
					// give a height of 70.
					double top_bar_max_y = Math.abs(extent_bar_top_line_y_ - bar_bottom_line_y_) > Math.abs(bar_top_line_y_ - bar_bottom_line_y_)
							? extent_bar_top_line_y_ : bar_top_line_y_;
					// compute actual values for boundaries of bar (in plotted units)
					// and set boundaries for shape
					shape.setBounds(bar_top_middle - targetBarWidth / 2,
							bar_bottom_line_y_,
							targetBarWidth,
							top_bar_max_y - bar_bottom_line_y_);
					// apply all transformation on bar
					shape.transform(transformation);
					// compute boundaries of bar (in plotted units)
					toRet = getShapeBounds();
					// Ranges are recorded before the visibility check, so a bar outside the plot
					// still widens the min/max values whenever layout of invisible bars is not
					// skipped.
					minMaxValues.get(DataColumnType.KEY).setMinMax(toRet.x);
					minMaxValues.get(DataColumnType.KEY).setMinMax(toRet.x + toRet.width);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(toRet.y);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(toRet.y + toRet.height);
					// if bar is not visible, its boundaries are not returned
					if (notVisibleBar) {
						// Returning here leaves shape holding the combined bounds and auxShape
						// untouched; callers treat null as nothing to paint.
						toRet = null;
						break;
					}
					// compute actual values for boundaries of bar (in plotted units)
					// and set boundaries for shape
					shape.setBounds(bar_top_middle - targetBarWidth / 2,
							bar_bottom_line_y_,
							targetBarWidth,
							bar_top_line_y_ - bar_bottom_line_y_);
					// apply all transformation on bar
					shape.transform(transformation);
					// compute actual values for boundaries of bar (in plotted units)
					// and set boundaries for auxiliary shape
					auxShape.setBounds(bar_top_middle - barWidth / 2,
							bar_bottom_line_y_,
							barWidth,
							extent_bar_top_line_y_ - bar_bottom_line_y_);
					// apply all transformation on bar
					auxShape.transform(transformation);
					break;
				}
			case HORIZONTAL:
				{
					double bar_bottom_line_x_ = getBarBottom(index, baseValue);
					double bar_right_line_x_ = getValueEndPosition(index);
					double extent_bar_right_line_x_ = getExtentEndPosition(index);
					double right_bar_max_x = Math.abs(extent_bar_right_line_x_ - bar_bottom_line_x_) > Math.abs(bar_right_line_x_ - bar_bottom_line_x_)
							? extent_bar_right_line_x_ : bar_right_line_x_;
					// compute actual values for boundaries of bar (in plotted units)
					// and set boundaries for shape
					shape.setBounds(bar_bottom_line_x_,
							bar_right_middle + targetBarWidth / 2,
							targetBarWidth,
							right_bar_max_x - bar_bottom_line_x_);
					// apply all transformation on bar
					shape.transform(transformation);
					// rotate shape described above by 90 degrees
					// (rotates the shape instead of implementing own code)
					Transformation rotationTransformation=new Transformation(Math.toRadians(-90.0));
					// The rotation must follow the bar transformation; the bounds above are laid
					// out as a vertical bar and only this turn makes them horizontal.
					shape.transform(rotationTransformation);
					// compute boundaries of bar (in plotted units)
					toRet = getShapeBounds();
					minMaxValues.get(DataColumnType.KEY).setMinMax(toRet.x);
					minMaxValues.get(DataColumnType.KEY).setMinMax(toRet.x + toRet.width);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(toRet.y);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(toRet.y + toRet.height);
					// if bar is not visible, its boundaries are not returned
					if (notVisibleBar) {
						toRet = null;
						break;
					}
					// compute actual values for boundaries of bar (in plotted units)
					// and set boundaries for shape
					shape.setBounds(bar_bottom_line_x_,
							bar_right_middle + targetBarWidth / 2,
							targetBarWidth,
							bar_right_line_x_ - bar_bottom_line_x_);
					// apply all transformation on bar
					shape.transform(transformation);
					// rotate shape described above by 90 degrees
					// (rotates the shape instead of implementing own code)
					shape.transform(rotationTransformation);
					// compute actual values for boundaries of bar (in plotted units)
					// and set boundaries for auxiliary shape
					auxShape.setBounds(bar_bottom_line_x_,
							bar_right_middle + barWidth / 2,
							barWidth,
							extent_bar_right_line_x_ - bar_bottom_line_x_);
					// apply all transformation on auxShape
					auxShape.transform(transformation);
					// rotation
					auxShape.transform(rotationTransformation);
					break;
				}
		}
		return toRet;
	}
	
	@Override
	public void draw(AbstractGraphics graphics,Projector projector,PlaneMapper mapper,HotSpotMap hotSpotMap,boolean isNoDataVisible,
			Style style,int data_index,int plot_start_index,Object baseValue,float plottableSize,float index_offset, 
			AbstractBarSeries series,IndexedClipList clip_list,ColorMapper color_mapper) {
		// The extent bar takes its primitive from the alternative-colour style, and the main bar
		// from the default one; both are set before super.draw so the per-point painting uses
		// them.
		auxShape=(Shape2D) style.getObject(SeriesPaintTags.ALTERNATIVE_COLOR.getTag(),"primitive");
		shape=(Shape2D) style.getObject("primitive");
		
		// If both tags yield the same object, the later setBounds on auxShape would overwrite the
		// value bar's bounds, so a separate bar shape is used instead.
		if (auxShape == null || auxShape == shape)
			auxShape = Shapes.BAR_SHAPE.getShape();
		
		super.draw(graphics, projector, mapper, hotSpotMap, isNoDataVisible, style, data_index, plot_start_index,
				baseValue, plottableSize, index_offset, series, clip_list, color_mapper);
	}
	
	@Override
	public void drawPrimitive(AbstractGraphics graphics,int index,Projector projector,HotSpotMap hotSpotMap,boolean isNoDataVisible,Object baseValue,AbstractBarSeries series) {
		Object key_value = model.getValueAt(DataColumnType.KEY, index);
		Object val_value = model.getValueAt(DataColumnType.VALUE, index);
		// Points lacking a key or value are drawn as no-data; a missing extent is not checked
		// here.
		if (key_value == null || val_value == null) {
			drawNoData(graphics,index, projector,isNoDataVisible, key_value, val_value,hotSpotMap);
			return;
		}
		/*const*/ Rectangle2D rect = getBarBoundaries(index, baseValue);
		if (rect == null)
			return;
		// A bar with zero length along the value axis is neither painted nor mapped.
		if (orientation == Orientation.VERTICAL) {
			if (rect.height == 0)
				return;
		} else {
			if (rect.width == 0)
				return;
		}
		
		// Each bar is tested on its own, so one of the two may still be drawn when the other has
		// collapsed.
		boolean target_empty = (shape.getBounds().width == 0 || shape.getBounds().height == 0) ? true : false;
		boolean aux_empty = (auxShape.getBounds().width == 0 || auxShape.getBounds().height == 0) ? true : false;
		
		Object styleModel = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
		Style istyle = styleModel != null ? ((AbstractStyles) styleModel).getStyle() : style;
		// The extent bar is painted first so the value bar lands on top of it.
		if (!aux_empty)
			auxShape.draw(index, graphics, projector, mapper, istyle, SeriesPaintTags.ALTERNATIVE_COLOR,
					istyle.getPaintStyle().getPaintMode(SeriesPaintTags.ALTERNATIVE_COLOR));
		
		if (!target_empty) {
			// The mapped colour overrides the style only when the point has no style of its own;
			// the old background is put back afterwards because istyle may be the series style
			// shared by every point.
			if (colorMapper != null && styleModel == null) {
				Color tmp = istyle.getBackground();
				Object color_billing = model.getValueAt(colorMapper.getValueType(), index);
				istyle.setBackground(colorMapper.getColor(color_billing));
				shape.draw(index, graphics, projector, mapper, istyle, series.getPaintMode());
				istyle.setBackground(tmp);
			} else
				shape.draw(index, graphics, projector, mapper, istyle,styleModel != null
								  ? ((AbstractStyles) styleModel).getPaintStyle().getPaintMode(): series.getPaintMode());
		}
		/* Mapping */
		ChartObjectsMap map = series.getChart().container().getChartObjectsMap();
		boolean focus = StyleUtils.isFocused(index, istyle);

		// Hot spots are skipped for the null map, but chart-object mapping still happens.
		boolean hotmap = !(hotSpotMap instanceof NullHotSpotMap);

		if (!aux_empty) {
			Primitive awtshape = auxShape.getShape();
			// Shapes are mapped only when they intersect the projection area; with no projection
			// area nothing is mapped.
			if (projectionArea != null && awtshape.intersects(projectionArea)) {
				if (hotmap)
					hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), awtshape);
				map.mapChartObject(series, SeriesPaintTags.ALTERNATIVE_COLOR, awtshape);
				if (focus)
					map.mapChartObject(series, SeriesPaintTags.FOCUS, awtshape);
			}
		}

		if (!target_empty) {
			Primitive awtshape = shape.getShape();
			if (projectionArea != null && awtshape.intersects(projectionArea)) {
				if (hotmap)
					hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), awtshape);
				map.mapChartObject(series, SeriesPaintTags.DEFAULT, awtshape);
				if (focus)
					map.mapChartObject(series, SeriesPaintTags.FOCUS, awtshape);
			}
		}
	}
	
	/**
	 * According to actual paint orientation of bar, computes end coordinate (top or right) of value bar
	 * (main bar).
	 * 
	 * @param index index of primitive whose values are used in calculating end coordinate;
	 * 				<var>index</var> must be between 0 (inclusive) and number of values in a model (exclusive)
	 * @throws IllegalArgumentException if index is smaller than 0 or bigger than or equal to number of
	 * 									points in a model
	 * @return ending coordinate of value bar in current paint orientation mode
	 */
	private double getValueEndPosition(int index) {
		// Vertical bars read VALUE on the y mapper, horizontal ones read KEY on the x mapper. The
		// end is shifted by the base value: if zero maps to 100, the base to 120 and the value to
		// 150, the end is 150 + 120 - 100 = 170.
		if (index < 0 || index >= model.getPointCount())
			throw new IllegalArgumentException("Index must be positive or zero.");
		double toRet;
		
		// in vertical orientation compute mapped top y-coordinate of value bar
		if (orientation == Orientation.VERTICAL)
			toRet = /*const*/ yMapper.map(model.getValueAt(DataColumnType.VALUE, index))
				+ yMapper.map(baseValue)
				- getZeroValue(yMapper);
		
		// in horizontal orientation compute mapped right x-coordinate of value bar
		else
			toRet = /*const*/ xMapper.map(model.getValueAt(DataColumnType.KEY, index))
				+ xMapper.map(baseValue) - getZeroValue(xMapper);

		return toRet;
	}

	/**
	 * According to actual paint orientation of bar, computes end coordinate (top or right) of extent bar
	 * (auxiliary bar).
	 * 
	 * @param index index of primitive whose values are used in calculating end coordinate;
	 * 				<var>index</var> must be between 0 (inclusive) and number of values in a model (exclusive)
	 * @throws IllegalArgumentException if index is smaller than 0 or bigger than or equal to number of
	 * 									points in a model
	 * @return ending coordinate of extent bar in current paint orientation mode
	 */
	private double getExtentEndPosition(int index) {
		// Both orientations read the EXTENT column, shifted by the base value the same way as the
		// value end.
		if (index < 0 || index >= model.getPointCount())
			throw new IllegalArgumentException("Index must be positive or zero.");
		double toRet;
		// in vertical orientation compute mapped top y-coordinate of extent bar
		if (orientation == Orientation.VERTICAL)
			toRet = /*const*/ yMapper.map(model.getValueAt(DataColumnType.EXTENT, index))
				+ yMapper.map(baseValue)
				- getZeroValue(yMapper);
		// in horizontal orientation compute mapped right x-coordinate of extent bar
		else
			toRet = /*const*/ xMapper.map(model.getValueAt(DataColumnType.EXTENT, index))
				+ xMapper.map(baseValue)
				- getZeroValue(xMapper);
		return toRet;
	}

}
