package lt.selmera.chart.engine;

import java.util.Properties;

/**
 * Something on the chart that a hot spot can point to: a series, one of its points, a legend entry.
 */
public interface ChartEntity {

	String getDescription();

	String getShortDescription();

	/**
	 * The entity this one belongs to, or null.
	 */
	ChartEntity getParentEntity();

	/**
	 * Writes the entity's properties for a property sheet or tool tip.
	 */
	void fillEntitySheet(Properties properties);
}
