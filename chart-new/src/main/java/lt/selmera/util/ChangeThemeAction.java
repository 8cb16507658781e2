/*
 * Snapshots the chart's current styles into an in-memory byte buffer when constructed, and undo
 * reloads that snapshot into the same chart, so the action must be created before the new theme is
 * applied.
 */
package lt.selmera.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lt.selmera.chart.engine.ViewContainer;

public class ChangeThemeAction extends EditStyleAction{
	private ViewContainer chart;
	private ByteArrayOutputStream baos;

	public ChangeThemeAction(final ViewContainer chart) {
		this.chart = chart;
		
		// get settings from chart
		baos = new ByteArrayOutputStream();
		StyleWriter sw = new StyleWriter();
		sw.saveStyles(baos, chart);
	}
	
	@Override
	public void undo() {

		// load the saved styles back into the chart
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		StyleLoader sl = new StyleLoader();
		sl.loadStyles(bais, chart, null);
	}
}
