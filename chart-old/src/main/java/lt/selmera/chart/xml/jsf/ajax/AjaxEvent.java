package lt.selmera.chart.xml.jsf.ajax;

import java.util.Properties;

import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

import lt.selmera.chart.xml.jsf.AbstractChartComponent;

/**
 * Object representing all information about the event.
 */
public class AjaxEvent extends FacesEvent {

	/**
	 * UID.
	 */
	private static final long serialVersionUID = -4744679807557696935L;
	
	/**
	 * properties of source component.
	 */
	private Properties properties;

	/**
	 * Creates an instance of AjaxEvent.
	 * 
	 * @param source
	 *            event's source
	 */
	public AjaxEvent(FacesEvent source) {
		// Keeps the source component and phase of the wrapped event, so it is delivered in the
		// same phase. A non-chart source gets an empty Properties object rather than null.
		super(source.getComponent());

		if (source.getComponent() instanceof AbstractChartComponent) {
			this.properties = ((AbstractChartComponent) (source.getComponent()))
					.getProperties();
			this.setPhaseId(source.getPhaseId());
		} else {
			this.properties = new Properties();
			this.setPhaseId(source.getPhaseId());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateListener(FacesListener listener) {
		// Only AjaxActionListener accepts this event. processListener does nothing because that
		// listener acts on its own.
		return listener instanceof AjaxActionListener;
	}

	/**
	 * {@inheritDoc}
	 */
	public void processListener(FacesListener listener) {
		// do nothing, listener will process itself
	}

	/**
	 * Get all properties of event source.
	 * 
	 * @return properties of event source
	 */
	public Properties getProperties() {
		return properties;
	}

}
