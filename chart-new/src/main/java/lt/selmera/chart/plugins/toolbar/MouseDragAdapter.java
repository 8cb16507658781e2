/*
 * Maps mouse drags over the panel's color image to the HSB values at that point and sets them on
 * the panel.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseDragAdapter extends MouseMotionAdapter {
	
	MouseDragAdapter(ToolBarColorChooser.AdvancedColorChooserPanel panel) {
		this.panel = panel;
	}

	final ToolBarColorChooser.AdvancedColorChooserPanel panel;

	@Override
	public void mouseDragged(MouseEvent e) {
		float[] hsbValues = new float[3];
		// keep the point inside the image label
		int x = Math.min(Math.max(e.getX(), 0), panel.imageLabel.getWidth() - 1);
		int y = Math.min(Math.max(e.getY(), 0), panel.imageLabel.getHeight() - 1);
		panel.colorImage.getHsbValues(x, y, hsbValues);
		panel.setHsbValues(hsbValues[0], hsbValues[1], hsbValues[2]);
	}

}
