/*
 * Sets the panel's HSB values from the color image at the point where a mouse button is pressed.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressAdapter extends MouseAdapter {
	
	
	
	MousePressAdapter(ToolBarColorChooser.AdvancedColorChooserPanel panel) {
		this.panel = panel;
	}

	final ToolBarColorChooser.AdvancedColorChooserPanel panel;
	
	@Override
	public void mousePressed(MouseEvent e) {
		
		float[] hsbValues = new float[3];
		// Coordinates are passed on unclamped, unlike the drag handler.
		panel.colorImage.getHsbValues(e.getX() , e.getY() , hsbValues);
		panel.setHsbValues(hsbValues[0], hsbValues[1], hsbValues[2]);
    }
}
