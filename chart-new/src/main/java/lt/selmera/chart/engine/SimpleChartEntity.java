/*
 * A chart entity that carries one mutable description, returned unchanged as both its full and
 * short description, and that reports no parent entity.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;
import java.util.Properties;

/**
 * An entity with a fixed description and no parent.
 */
public class SimpleChartEntity implements ChartEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String description;

	public SimpleChartEntity(String description) {
		this.description = description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return description;
	}

	public ChartEntity getParentEntity() {
		return null;
	}

	public void fillEntitySheet(Properties properties) {
		// A null description leaves the sheet untouched, so no description property is written at
		// all.
		if (description != null)
			properties.setProperty("description", description);
	}
}
