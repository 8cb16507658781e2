/*
 * Label that paints its normal content, then a white 8-pixel circle centred on the panel's
 * markerPosition.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

class SelectionMarkerLabel extends JLabel {
	
	SelectionMarkerLabel(ToolBarColorChooser.AdvancedColorChooserPanel panel) {
		this.panel = panel;
	}

	final ToolBarColorChooser.AdvancedColorChooserPanel panel;
	
	private static final long serialVersionUID = -3944605707714445931L;

	@Override
	protected void paintComponent(Graphics g) {
		// Painting the label first keeps the circle drawn on top of its content.
		super.paintComponent(g);
		(g).setColor(Color.white);
		(g).drawOval(panel.markerPosition.x - 4, panel.markerPosition.y - 4, 8, 8);
	}

}
