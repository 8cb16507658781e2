/*
 * Makes an axis's visible labels act as links. While active, it listens for mouse events on the
 * chart container, and each event hit-tests the pointer against the axis bounds and then each
 * label. The cursor switches to a hand on entering a label and is restored on leaving. A click on
 * a label passes its text to the provider and opens the returned URL with BrowserLauncher.
 * activate and deactivate add and remove the same listener instance, so they should be called in
 * pairs.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.engine.AxisLabelsURLProvider;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.util.BrowserLauncher;
import lt.selmera.math.geom.Point2D;

public class AxisLabelsURLSupport extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 7504001117662941269L;
	
	private Axis2D axis;
	private AxisLabelsURLProvider provider;
	
	/**
	 * Tracks whether the pointer was last over a label, so the cursor changes only on transitions.
	 */
	private boolean wasOverLink = false;	
    private Cursor oldCursor;
    private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

	public AxisLabelsURLSupport(Axis2D axis, AxisLabelsURLProvider provider){
		this.axis = axis;
		this.provider = provider;
	}
	
	public void activate(){
		((AbstractChart<?, ?>)getChart()).getContainer().addMouseListener(this);
		((AbstractChart<?, ?>)getChart()).getContainer().addMouseMotionListener(this);
		
	}

	public void deactivate(){
		((AbstractChart<?, ?>)getChart()).getContainer().removeMouseListener(this);
		((AbstractChart<?, ?>)getChart()).getContainer().removeMouseMotionListener(this);
	}
	
	/**
	 * Returns the text of the first visible label under the point, testing its label area when
	 * present and its bounds otherwise. Returns null outside the axis bounds or when no label is
	 * hit; when labels overlap, the earlier one in the list wins.
	 */
	private String checkForLabelAt(Point p) {
		String url = null;
		Point2D point = new Point2D(p.x, p.y);
		if(!axis.getBounds().contains(point)) return null;
		for(AbstractAxisLabel label : axis.getVisibleLabels()){
			if(label != null){
				Area area = label.getLabelArea();
				if(area != null){
					if(area.contains(point))
						return label.getText();
				} else {
					if(label.getBounds().contains(point))
						return label.getText();
				}
			}
		}
		return url;		
	}
	
	private void adjustCursor(boolean isOverLink) {
		// The current cursor is saved only when the pointer moves from off a link to on one, so
		// the hand cursor never overwrites the saved one.
		if(!wasOverLink && isOverLink) {
			oldCursor = ((AbstractChart<?, ?>)getChart()).getContainer()
					.getComponent().getCursor();
			((AbstractChart<?, ?>)getChart()).getContainer()
					.getComponent().setCursor(handCursor);
		}
		else if(wasOverLink && !isOverLink)
			((AbstractChart<?, ?>)getChart()).getContainer()
					.getComponent().setCursor(oldCursor);
		
		wasOverLink = isOverLink;		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The click also updates the cursor, and the label text itself, not a URL, is what the
		// provider receives.
		String url = checkForLabelAt(e.getPoint());
		adjustCursor(url != null);
		if(url != null)
			BrowserLauncher.open(provider.getURLForLabel(url), ((AbstractChart<?, ?>)getChart()).getContainer().getComponent());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		adjustCursor(checkForLabelAt(e.getPoint()) != null);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		adjustCursor(checkForLabelAt(e.getPoint()) != null);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		adjustCursor(checkForLabelAt(e.getPoint()) != null);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		adjustCursor(checkForLabelAt(e.getPoint()) != null);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		adjustCursor(checkForLabelAt(e.getPoint()) != null);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		adjustCursor(checkForLabelAt(e.getPoint()) != null);
	}

}
