/*
 * Turns axis labels into links. While active, it listens to mouse events on the chart container
 * and shows a hand cursor whenever the pointer is over a visible label of the given axis. On a
 * click it opens the URL the provider returns for that label's text. Hit testing reads the labels
 * kept from the axis' last draw, and activate and deactivate add and remove both listeners.
 */
package lt.selmera.chart.chart2D;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.util.BrowserLauncher;

public class AxisLabelsURLSupport extends AbstractChartPlugin
								  implements MouseListener, MouseMotionListener {

	private Axis2D axis;
	private AxisLabelsURLProvider urlProvider;
	/**
	 * True while the hand cursor is shown; previousCursor then holds the cursor to restore.
	 */
	private boolean cursorChanged=false; 
	private Cursor previousCursor;
	private Cursor handCursor=new Cursor(Cursor.HAND_CURSOR);
	
	public AxisLabelsURLSupport(Axis2D axis,AxisLabelsURLProvider urlProvider) {
		this.axis=axis;
	    this.urlProvider=urlProvider;
	}
	
	@Override
	public void activate() {
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}
	
	@Override
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	/**
	 * Returns the text of the first visible label under the point, or null outside the axis bounds
	 * or when over no label; a label's polygon area is used when present, and its rectangle
	 * otherwise.
	 */
	private String labelTextAt(Point mousePoint) {
		if (!axis.getBounds().contains(mousePoint))
			return null;
		Axis2D.Label[] labels=axis.getVisibleLabels();
		for (int i=0;i<labels.length;i++)
			if (labels[i]!=null) {
				Polygon fullLabelArea=labels[i].fullLabelArea();
				if (fullLabelArea!=null) {
					if (fullLabelArea.contains(mousePoint))
						return labels[i].getText();
				} else
					if (labels[i].getBounds().contains(mousePoint)) 
						return labels[i].getText();
			}
		return null;
	}
	
	
	/**
	 * Saves the component's cursor only on the switch to the hand and restores it only on the
	 * switch back, so repeated calls with the same flag leave the cursor as it is.
	 */
	private void setHandCursor(boolean flag) {
		if (!cursorChanged && flag) {
			previousCursor=chart().container().getComponent().getCursor();
			chart().container().getComponent().setCursor(handCursor);
			cursorChanged=flag;
		} else 
		if (cursorChanged && !flag)
			chart().container().getComponent().setCursor(previousCursor);
		cursorChanged=flag;		
	}
	
	/**
	 * Updates the cursor, then opens the label's URL in a browser relative to the chart component.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		String labelText=labelTextAt(e.getPoint());
		setHandCursor(labelText!=null);
		if (labelText!=null)
			BrowserLauncher.open(urlProvider.getURLForLabel(labelText),chart().container().getComponent());
	}


	/**
	 * The remaining mouse events only refresh the cursor for the pointer's position.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		setHandCursor(labelTextAt(e.getPoint())!=null);
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		setHandCursor(labelTextAt(e.getPoint())!=null);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setHandCursor(labelTextAt(e.getPoint())!=null);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setHandCursor(labelTextAt(e.getPoint())!=null);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		setHandCursor(labelTextAt(e.getPoint())!=null);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		setHandCursor(labelTextAt(e.getPoint())!=null);
	}
	

}
