/*
 * Lets the user drag views inside a chart with the mouse while a fixed set of extended modifiers
 * is held. While the plugin is active it listens to the chart container's mouse events. A press
 * over a view picks that view and records the offset to the pointer. Later drag events move the
 * view by that offset, and a release drops it. The press and drag handlers share the picked view
 * and the offsets.
 */
package lt.selmera.chart.plugins;

import java.util.Enumeration;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractView;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.SimpleChart;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class ActiveChartPlugin extends AbstractChartPlugin<AbstractChart<?,?>>
	implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1485462299511748698L;

	// here we handle dragging of views while a modifier combination is held
						
	AbstractView<?> draggedObject;
	
	/**
	 * Offset from the pointer to the view's origin, set on press so that the view does not jump to
	 * the pointer on the first drag.
	 */
	double xOffset = 0;
	double yOffset = 0;
	
	@Override
	public void activate() {
		this.getChart().getContainer().addMouseListener(this);
		this.getChart().getContainer().addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		this.getChart().getContainer().removeMouseListener(this);
		this.getChart().getContainer().removeMouseMotionListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void mousePressed(MouseEvent e) {
		// extended modifier mask that starts a drag
		int dragModifiers = 1536;
		
		// don't let already handled events here
		
		if (!e.isConsumed() ) {
			// All bits of the mask must be down; other extra modifiers are not rejected.
			if (((e.getModifiersEx() & dragModifiers) == 
					dragModifiers) ) {
	
				if (this.getChart().getContainer().getComponent() instanceof lt.selmera.chart.swing.JChartPanel) {
				
					JChartPanel panel = (JChartPanel) 
							this.getChart().getContainer().getComponent();
					
					SimpleChart c = (SimpleChart) panel.getView();
					
					Enumeration<?> iter = c.getViews();
					
					// The loop does not stop at the first hit, so where views overlap, the last
					// matching view in the enumeration is the one dragged.
					while (iter.hasMoreElements()) {
						Object obj = iter.nextElement();
						
						if (obj instanceof AbstractView) {
							AbstractView<?> v = (AbstractView<?>) obj;
							
							Point px = e.getPoint();
							
							if (v.getBounds().contains(new Point2D(px.x, px.y))) {
								draggedObject = v;
								
								// Example: a view at x=100 pressed at x=130 gives xOffset -30;
								// dragging to x=150 then places the view at 120.
								xOffset = v.getX() - e.getPoint().x;
								yOffset = v.getY() - e.getPoint().y;

								// Consuming the event makes later listeners that check isConsumed
								// ignore this press.
								e.consume();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// Any release ends the drag, whether or not a view was picked.
		draggedObject = null;
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!e.isConsumed() ) { 
			if(draggedObject != null) {
				draggedObject.setLocation(xOffset + e.getPoint().x, yOffset + e.getPoint().y);
				
				// The repaint area is the bounds of the dragged view's container component.
				Rectangle b = draggedObject.getContainer().getComponent().getBounds();
				
				this.getChart().getContainer().
					repaint(new Rectangle2D	(b.getMinX(), b.getMinY(), b.getWidth(), b.getHeight()));
				
				e.consume();
			}
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {}
	

}
