package lt.selmera.chart.events;

/**
 * An event the chart's event observer passes to its listeners.
 */
public interface AbstractEvent {
}
