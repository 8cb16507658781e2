/*
 * Declares a callback with no arguments, named for a stroke change.
 */
package lt.selmera.chart.beans.editors.event;

public interface StrokeChangeListener {
	public void strokeChanged();
}
