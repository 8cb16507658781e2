package lt.selmera.chart.chart2D.series;

import lt.selmera.math.geom.Primitive;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;

/**
 * Class responsible for painting of bars which contains more than one primitive value and
 * these values are painted <b>upwards</b> or <b>to the right</b> subsequent to basevalue.<br>
 * Note that last bar of waterfall bar chart has so called <i>cumulative value</i>, which can also 
 * be painted (note that cumulative value bar is painted separately and doesn't contribute to whole chart; it actually just hangs
 * outside the chart as it were).
 */
public class WaterfallBarStrategy extends BarStrategy {

	private static final long serialVersionUID = 4198773348317787884L;

	/** <code>boolean</code> value indicating whether cumulative value bar shall be painted. */
	private boolean cumulativeValueVisible = false;
	
	/** Optional title for cumulative value bar. */
	private Object cumulativeValueTitle;
	
	// public methods =============================================================
	
	/**
	 * Returns upper (in vertical orientation) or right (in horizontal orientation) border of bar.<br>
	 * In waterfall bar each next bar is painted from the top of the previous.
	 * 
	 * @param index index of bar whose upper or right border should be returned
	 * @return <code>double</code> representing mapped upper or right border of bar
	 */
	@Override
	public double getBarTop(int index) {
		double toRet;
		switch (orientation) {
			case VERTICAL:
				toRet = /*const*/ yMapper.map(model.getValueAt(DataColumnType.VALUE, index))
					+ yMapper.map(baseValue)
					- getZeroValue(yMapper);
				// The first bar starts from the base; each later bar is lifted by the mapped
				// lengths of the bars before it. With zero and base both mapping to 0 and values
				// mapping to 10, 20, 30, the tops are 10, 30 and 60.
				if (index != 0)
					toRet += getStackedOffset(model, DataColumnType.VALUE, yMapper, index);
				return toRet;
			default:
				toRet = /*const*/ xMapper.map(model.getValueAt(DataColumnType.KEY, index))
					+ xMapper.map(baseValue)
					- getZeroValue(xMapper);
				if (index != 0)
					toRet += getStackedOffset(model, DataColumnType.KEY, xMapper, index);
				return toRet;
		}
	}
	
	/**
	 * Returns lower (in vertical orientation) or left (in horizontal orientation) border of bar.<br>
	 * In waterfall bar each next bar is painted from the top of the previous.
	 * 
	 * @param index index of bar whose lower or left border should be returned
	 * @param baseValue base value (<code>null</code> is not accepted) used in computation of lower border
	 * @throws IllegalArgumentException if <var>index</var> is smaller than 0 or bigger than or equal to the bar chart
	 * 									point count, if <var>baseValue</var> is <code>null</code> or not a finite number
	 * @return <code>double</code> representing mapped lower or left border of bar
	 */
	@Override
	public double getBarBottom(int index, Object baseValue) {
		// Any non-Number base value passes these checks; a Number must be finite and strictly
		// inside plus or minus Double.MAX_VALUE.
		if (index < 0 || index >= model.getPointCount())
			throw new IllegalArgumentException("Index must be positive or zero.");
		if (baseValue == null)
			throw new IllegalArgumentException("Base value can't be null.");
		if (baseValue instanceof Number && (Double.isInfinite(((Number) baseValue).doubleValue())
				|| Double.isNaN(((Number) baseValue).doubleValue())
				|| Math.abs(((Number) baseValue).doubleValue()) == Double.MAX_VALUE)) {
			throw new IllegalArgumentException("Base value must be finite number between "
				+ "(-Double.MAX_VALUE..Double.MAX_VALUE).");
		}
		double toRet;
		switch (orientation) {
			case VERTICAL:
				toRet = getBottomBarTop(index, DataColumnType.VALUE, yMapper, baseValue)
						+ yMapper.map(baseValue)
						- getZeroValue(yMapper);
				// The same offset as in getBarTop is added, so the bottom and top of a bar move
				// together.
				if (index != 0)
					toRet += getStackedOffset(model, DataColumnType.VALUE, yMapper, index);
				return toRet;
			default:
				toRet = getBottomBarTop(index, DataColumnType.KEY, xMapper, baseValue)
						+ xMapper.map(baseValue)
						- getZeroValue(xMapper);
				if (index != 0)
					toRet += getStackedOffset(model, DataColumnType.KEY, xMapper, index);
				return toRet;
		}	
	}
	
	/**
	 * Computes offset of last bar used in logic of painting of waterfall bar chart
	 * (where bars are painted upwards or to the right one after another).
	 * 
	 * @param model model whose values are used in computation
	 * @param type type of model column (KEY or VALUE)
	 * @param mapper axis mapper of current axis (x-axis or y-axis)
	 * @param index index of bar whose offset should be computed
	 * @return <code>double</code> representing offset used in waterfall bars
	 */
	private double getStackedOffset(ArrayDataModel model, DataColumnType type, AxisMapper mapper, int index) {
		// The offset for a bar is the sum over points before it, hence the decrement; index 0 gets
		// 0.
		--index;
		if (index < 0)
			return 0;
		// find last model (if is StackedDataModel)
		ArrayDataModel tmp = model;
		// The offset is read from the top-most model of a stacked chain, not from the model passed
		// in.
		if (tmp instanceof StackedDataModel) {
			while (((StackedDataModel) tmp).getTopModel() != null) {
				tmp = ((StackedDataModel) tmp).getTopModel();
			}
		}
		// Points with a null value are skipped by walking back to the nearest earlier non-null
		// point.
		while (index >= 0 && tmp.getValueAt(type, index) == null) {
			index--;
		}
		double result = 0;
		if (index >= 0) {
			switch (orientation) {
				case VERTICAL:
					// offset is this bar's mapped value plus offsets of all bars before it
					result = mapper.map(tmp.getValueAt(type, index)) - getZeroValue(yMapper)
							+ getStackedOffset(tmp, type, mapper, index);
					break;
				default:
					// offset is this bar's mapped value plus offsets of all bars before it
					result = mapper.map(tmp.getValueAt(type, index)) - getZeroValue(xMapper)
							+ getStackedOffset(tmp, type, mapper, index);
			}
		}
		return result;
	}

	public void setCumulativeValueTitle(Object cumulativeValueTitle) {
		this.cumulativeValueTitle = cumulativeValueTitle;
	}
	
	/**
	 * Sets visible property of cumulative value bar (last bar of waterfall bar chart, which is painted separately).
	 * 
	 * @param visible <code>true</code> to paint cumulative value bar; <code>false</code> otherwise
	 */
	public void setCumulativeValueVisible(boolean visible) {
		 cumulativeValueVisible = visible;
	}
	
	public boolean isCumulativeValueVisible() {
		return cumulativeValueVisible;
	}
	
	// <code>drawPrimitive</code> method is inherited unchanged

	/**
	 * To paint also cumulative value bar, if it's visible.
	 */
	@Override
	public void draw(AbstractGraphics graphics,Projector projector,PlaneMapper mapper,HotSpotMap hotSpotMap,boolean isNoDataVisible,
			Style style,int data_index, int plot_start_index,Object baseValue,float plottableSize,float index_offset, 
			AbstractBarSeries series,IndexedClipList clip_list,ColorMapper color_mapper) {
		
		// The cumulative bar is drawn after the regular bars, and only when it is visible and has
		// a title.
		super.draw(graphics, projector, mapper, hotSpotMap, isNoDataVisible, style, data_index, plot_start_index,
				baseValue, plottableSize, index_offset, series, clip_list, color_mapper);
		// paint cumulative value bar
		if (cumulativeValueVisible && cumulativeValueTitle != null)
			drawCumulativeValue(graphics, projector,hotSpotMap, baseValue, series);
	}
	
	/**
	 * Paints cumulative value bar.
	 * 
	 * @param graphics graphics
	 * @param projector current projector
	 * @param hotSpotMap hot spot map
	 * @param baseValue base value of plot
	 * @param series waterfall bar series
	 */
	private void drawCumulativeValue(AbstractGraphics graphics, Projector projector, HotSpotMap hotSpotMap,
			Object baseValue, AbstractBarSeries<?> series) {
		// The cumulative bar uses the point count as its index, one past the last real point, for
		// drawing, hot spots and focus.
		int dataIndex = model.getPointCount();
		// compute sums of values and extent values (values and extent values
		// of all previous rows in case of multi-column waterfall bar chart)
		// to get max and min values for cumulative value shape (shape which
		// should lay on vector [sum_of_previous_addend, sum_of_previous_addend + addend])
		double addend = 0, sum_of_previous_addend = 0;
		ArrayDataModel tmp = model;
		// Lengths of all models below this one in the stack form the start of the cumulative bar;
		// this model's own total forms its end.
		while ((tmp instanceof StackedDataModel)
				&& (((StackedDataModel) tmp).getBottomModel() != null)) {
			tmp = ((StackedDataModel) tmp).getBottomModel();
			sum_of_previous_addend += getTotalExtent(tmp);
		}
		addend += getTotalExtent(model);
		// only for setting width of cumulative value shape
		/*const*/ double barWidth = getBarWidth(dataIndex - 1);
		// get transformation for cumulative value shape
		Transformation transformation = getBarTransformation(size, barWidth);
		switch (orientation) {
			case VERTICAL:
				// compute bounds of cumulative value shape and transform it
				// 1) set bounds of cumulative value shape
				sum_of_previous_addend += yMapper.map(baseValue) - getZeroValue(yMapper);
				addend += yMapper.map(baseValue);
				// The title is mapped like a category key, so it must be a value the category
				// mapper accepts.
				double horizontal_pos = xMapper.map(cumulativeValueTitle);
				shape.setBounds(horizontal_pos - barWidth / 2,
						sum_of_previous_addend,
						barWidth,
						addend - sum_of_previous_addend);
				// 2) transform shape
				shape.transform(transformation);
				break;
			case HORIZONTAL:
				// compute bounds of cumulative value shape and transform it
				// 1) set bounds of cumulative value shape
				/*const*/ double left_bottom_x = sum_of_previous_addend
					+ (xMapper.map(baseValue) - getZeroValue(xMapper));
				/*const*/ double right_top_x = addend + xMapper.map(baseValue);
				/*const*/ double vertical_pos = yMapper.map(cumulativeValueTitle);
				// As with regular bars, bounds are laid out vertically and then rotated by -90
				// degrees.
				shape.setBounds(left_bottom_x,
						vertical_pos + barWidth / 2,
						barWidth,
						right_top_x - left_bottom_x);
				// 2) transform shape
				shape.transform(transformation);
				/*const*/ Transformation rotationTransformation = new Transformation(Math.toRadians(-90.0));
				shape.transform(rotationTransformation);
				break;
		}
		// draw shape and map it to hot spot map and chart objects map
		
		Primitive awtShape = shape.getShape();
		// draw cumulative value shape
		shape.draw(dataIndex, graphics, projector, mapper, style, series.getPaintMode());
		// map cumulative value bar to hot spot map
		if (!(hotSpotMap instanceof NullHotSpotMap)) {
			IndexedChartElementEntity entity
				= new IndexedChartElementEntity(series, metaModel, model, dataIndex);
			hotSpotMap.mapEntity(entity, awtShape);
		}
		// map cumulative value bar to chart objects map
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, awtShape);
		if (StyleUtils.isFocused(dataIndex, style))
			chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS, awtShape);
	}
	
	/**
	 * Computes sum of mapped bar lengths (along the value direction of current orientation)
	 * of given <code>ArrayDataModel</code>; points with missing key or value are skipped.
	 * 
	 * @param model model whose values are taken into consideration
	 * @return sum of mapped bar lengths in model
	 */
	private double getTotalExtent(ArrayDataModel model) {
		double result = 0;
		for (int i = 0; i < model.getPointCount(); i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			Object valueY = model.getValueAt(DataColumnType.VALUE, i);
			if (key == null || valueY == null)
				continue;
			// Vertical charts sum VALUE on the y mapper, horizontal ones sum KEY on the x mapper;
			// an empty model gives 0.
			switch (orientation) {
				case VERTICAL:
					result +=  yMapper.map(valueY) - getZeroValue(yMapper);
					break;
				case HORIZONTAL:
					result += xMapper.map(key) - getZeroValue(xMapper);
					break;
			}
		}
		return result;
	}

}
