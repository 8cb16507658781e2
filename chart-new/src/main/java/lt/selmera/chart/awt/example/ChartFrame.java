package lt.selmera.chart.awt.example;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import lt.selmera.chart.android.example.ChartActivity;
import lt.selmera.chart.awt.CanvasChartPanel;
import lt.selmera.chart.awt.ChartCanvas;

/**
 * The desktop start: a frame that shows the bar and line chart of the Android example in an
 * awt ChartCanvas, drawn through engine.JavaGraphics. The engine's geometry runs on
 * android.graphics, so the frame is opened inside Robolectric's sandbox (ChartFrameGuiTest). A
 * right click on the chart shows the chart properties toolbar.
 */
public class ChartFrame extends Frame {
	private static final long serialVersionUID = 1L;

	private final CanvasChartPanel panel = new CanvasChartPanel(ChartActivity.createChart());

	public ChartFrame() {
		super("Chart");
		add(panel.getCanvas());
		panel.enableChartObjectPropertiesEditor();
		setSize(640, 480);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	public ChartCanvas getCanvas() {
		return panel.getCanvas();
	}
}
