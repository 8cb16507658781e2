/*
 * Shows a Chart inside a Swing panel. The chart is given the panel's area inside its insets at
 * construction and on every resize. It paints itself after the white background is cleared, and it
 * supplies the tooltip text for the mouse position. Tooltips work only while the panel is
 * displayable, because the panel registers with the shared ToolTipManager in addNotify and
 * unregisters in removeNotify.
 */
package lt.selmera.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartContainer;

public class JChartPanel extends JPanel implements ChartContainer {
	protected Chart chart;

	private void updateChartSize() {
		Insets insets = getInsets();
		Dimension dimension = getSize();
		chart.setContainer(this, new Rectangle(insets.left, insets.top,
				dimension.width - insets.right - insets.left,
				dimension.height - insets.bottom - insets.top));
	}

	public Component getComponent() {
		return this;
	}

	public String getToolTipText(MouseEvent mouseevent) {
		return chart.tipAt(mouseevent.getPoint());
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		chart.paint(g);
	}

	public void addNotify() {
		super.addNotify();
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public void removeNotify() {
		super.removeNotify();
		ToolTipManager.sharedInstance().unregisterComponent(this);
	}

	public JChartPanel(Chart chart) {
		setBackground(Color.white);
		this.chart = chart;
		// A new panel has zero size, so this first rectangle has non-positive width and height;
		// the resize listener below supplies the real area once the panel is laid out.
		updateChartSize();
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent componentevent) {
				updateChartSize();
			}
		});
	}
}
