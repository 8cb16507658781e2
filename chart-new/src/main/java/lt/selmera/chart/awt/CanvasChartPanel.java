package lt.selmera.chart.awt;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.plugins.toolbar.ChartObjectPropertiesEditor;
import lt.selmera.chart.swing.JChartPanel;

/**
 * A JChartPanel whose chart is shown by an awt ChartCanvas (JChartPanel itself shows nothing):
 * the chart properties toolbar and the style files reach the chart's component and objects map
 * through it.
 */
public class CanvasChartPanel extends JChartPanel {
	private static final long serialVersionUID = 1L;

	private final ChartCanvas canvas;

	public CanvasChartPanel(View chart) {
		super(chart);
		canvas = new ChartCanvas(chart);
		canvas.setChartObjectMapEnabled(true);
	}

	public ChartCanvas getCanvas() {
		return canvas;
	}

	@Override
	public Component getComponent() {
		return canvas.getComponent();
	}

	@Override
	public ChartObjectsMap getChartObjectsMap() {
		return canvas.getChartObjectsMap();
	}

	/**
	 * A right click on the chart shows the chart properties toolbar.
	 */
	@Override
	public void enableChartObjectPropertiesEditor() {
		new ChartObjectPropertiesEditor(this).installListeners();
	}
}
