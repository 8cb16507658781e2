package lt.selmera.chart;

/**
 * Represents relation between projection and axis depth.
 * <p>
 
 * Provides functionality for converting axis depth scale into projection embedding
 * coordinates and back as well as it maintains axis depth scale.
 * <br>
 * The depth position is represented as <i>Object</i>. The domain values are represented as <i>double</i>
 * values and can be thought of as unique normalized coordinate along axis with <b>0</b> meaning the
 * very start awhile <b>1</b> stands for the end of axis.
 * <br>
 * Projection's <i>projection</i> value is represented as <i>double</i> and all the
 * values belong to continuous projection ramp. It is used to map axis domain into projection's ramp.
 * Differenciation between axis domain and projection ramp is made of the reason as an axis can be mapped
 * only to a part of projection ramp which should contain numerical values between 0 and 1 inclusive.
 */
public interface AxisMapper {
	/**
	 * Adds specified axis mapper listener into internal listener list.
	 * 
	 * @param l listener to add
	 */
	public void addListener(AxisMapperListener l);

	/**
	 * Removes specified axis mapper listener from internal listener list, if it
	 * is present.
	 * 
	 * @param l listener to remove
	 */
	public void removeListener(AxisMapperListener l);

	/**
	 * Axis mapper owns an instance of class implementing <code>AxisScale</code>
	 * interface that is used to control axis mark appearance. This method returns
	 * this scale.
	 * 
	 * @return axis scale controlling axis marks
	 */
	public AxisScale getScale();

	/**
	 * Maps specified object belonging to axis domain to double value in range
	 * [0;1].
	 * 
	 * @param o object to map
	 * @return mapped value
	 */
	public double map(Object o);

	/**
	 * Performs mapping back. Maps value from [0,1] to object in axis' domain.
	 * Reverse of map(Object) operation.
	 * 
	 * @param d value to map back
	 * @return mapped object
	 */
	public Object mapBack(double d);

	/**
	 * Formats specified key value as a string.
	 * 
	 * @param o object to format
	 * @return object's string representation
	 */
	public String formatKey(Object o);

	/**
	 * <i>Projection</i> value from which the mapping of axis values begin, is set
	 * here.
	 * 
	 * @param min starting projection value
	 * @param max ending projection value
	 */
	public void setProjectionRange(double min, double max);

	/**
	 * Returns embedding projection range.
	 * 
	 * @return ranged double value indicating starting and ending values of
	 *         projection within which axis values are mapped
	 */
	public AxisMapperRange getProjectionRange();
}
