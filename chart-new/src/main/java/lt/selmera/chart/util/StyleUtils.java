package lt.selmera.chart.util;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.style.Style;

/**
 * Delivers some general functionality for StyleCapable objects. 
 *  
 */
public final class StyleUtils {

	private StyleUtils() {}

	/**
	 * Maintains a cache of Integer to String values
	 * that are frequently used by StyleCapable objects.
	 */
	private static String[] integerStringCache;

	/**
	 * The minimum value in the range of Integer to String 
	 * that are frequently used by StyleCapable objects.
	 */
	private static final int MIN_CACHE_VALUE = -10;
	
	/**
	 * The maximum value in the range of Integer to String 
	 * that are frequently used by StyleCapable objects.
	 */
	private static final int MAX_CACHE_VALUE = 100;

	/**
	 * Performs a cached conversion from Integer to String with reduced GC impact.
	 */
	public static String getIntegerString(int value) {
		// Only values from -10 to 99 are cached; the upper bound is exclusive. Index is value -
		// MIN_CACHE_VALUE, so -10 maps to slot 0 and 99 to slot 109.
		if (value >= MIN_CACHE_VALUE && value < MAX_CACHE_VALUE) {
			if (integerStringCache == null) {
				// The array is created on first use, and each slot is filled the first time its
				// value is requested.
				integerStringCache = new String[MAX_CACHE_VALUE-MIN_CACHE_VALUE];
			}
			String cached = integerStringCache[value-MIN_CACHE_VALUE];
			if (cached == null) {
				cached = String.valueOf(value);
				integerStringCache[value-MIN_CACHE_VALUE] = cached;
				return cached;
			} else {
				return cached;
			}
		} else {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Determines whether a sub chart range is focused.
	 * 
	 * @param index Index of the range.
	 * @param style Style to be searched in.
	 * 
	 * @return <tt>true</tt> if a range specified by an index
	 * 			is focused in particular style, otherwise <tt>false</tt>.
	 */
	public static boolean isFocused(int index, Style style) {
		// The flag is keyed by the index's string form under "selection", and the value 1 means
		// focused.
		return style.getFlag(getIntegerString(index), "selection") == 1;
	}

	public static void setFocused(int index, Style style, boolean focused) {
		style.setFlag(getIntegerString(index), "selection", focused ? 1 : 0);
	}

	public static boolean setFocused(ChartEntity entity, boolean selected) {
		
		// For an indexed entity the flag goes on the parent's style, and on both styles if the
		// parent is both types. This returns true even when the parent is neither type.
		if (entity instanceof IndexedChartElementEntity) {
			IndexedChartElementEntity indexedEntity = (IndexedChartElementEntity) entity;
			ChartEntity parent = indexedEntity.getParentEntity();
			if (parent instanceof AbstractChartObject) {
				setFocused(indexedEntity.getIndex(), ((AbstractChartObject) parent).style, selected);
			}
			if (parent instanceof AbstractView) {
				setFocused(indexedEntity.getIndex(), ((AbstractView) parent).style, selected);
			}
			return true;
		} else if (entity instanceof AbstractChartObject) {
			((AbstractChartObject) entity).style.setFlag("selection", selected ? 1 : 0);
			return true;
		}
		
		return false;
		
	}
	
}
