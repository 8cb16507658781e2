package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.math.geom.GeneralPoint;

/**
 * Where one marker stands and which entity it shows; applyTo puts a marker there.
 */
public class MarkerConstraints implements Serializable {
	private static final long serialVersionUID = 1L;

	private GeneralPoint location;
	private ChartEntity entity;

	public GeneralPoint getLocation() {
		return location;
	}

	public void setLocation(GeneralPoint location) {
		this.location = location;
	}

	public ChartEntity getEntity() {
		return entity;
	}

	public void setEntity(ChartEntity entity) {
		this.entity = entity;
	}

	/**
	 * Gives the marker this entity and moves it to this location.
	 */
	public void applyTo(Marker marker, Projector projector) {
		marker.setEntity(entity);
		if (location != null)
			marker.setLocation(projector, location);
	}
}
