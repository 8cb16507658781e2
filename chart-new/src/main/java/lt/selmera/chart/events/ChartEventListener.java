package lt.selmera.chart.events;

/**
 * Receives chart events.
 */
public interface ChartEventListener {
	void fireEvent(AbstractEvent event);
}
