package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.util.Rotated90TextPainter;

/**
 * An axis plugin which allows users to disply axes marks by clicking the right
 * mouse button on the plot area.
 * 
 */
public class AxisMarker extends AbstractChartPlugin implements
		java.awt.event.MouseListener, java.awt.event.MouseMotionListener {
	/** Indicates that the axis mark text should be drawn horizontally */
	public static final int HORIZONTAL_TEXT = 0;

	/*
	 * * Indicates that the axis mark text should be drawn vertically
	 */
	public static final int VERTICAL_TEXT = 1;

	/* orientation of x axis mark text */
	private int xTextOrientation;

	/* orientation of y axis mark text */
	private int yTextOrientation;

	/* color in which the axis marks are drawn */
	private Color markerColor;

	/* color of the labels displaying axes values */
	private Color labelColor;

	/* highlight color, currently not used */
	private Color highlightColor;

	/* x axis */
	private Axis2DX xAxis;

	/* y axis */
	private Axis2DY yAxis;

	/* the size of the marker in pixels */
	private int markerSize = 5;

	/*
	 * the plot point the user is currently selecting. Use this to find out
	 * whether the mouse is pressed or dragging
	 */
	private Point dragPoint = null;

	/* number precision digits after comma */
	private int numberPrecision = 2;

	/* locale to format axis values */
	private Locale locale = null;

	/**
	 * Construct an axis marker which gets attached to a chart instance when
	 * activate() is called.
	 * 
	 * @param xAxis
	 *            the X axis to attach the marker to
	 * @param yAxis
	 *            the Y axis to attach the marker to
	 */
	public AxisMarker(final Axis2DX xAxis, final Axis2DY yAxis) {
		this(xAxis, yAxis, Color.black, Color.blue, 5,
				HORIZONTAL_TEXT, VERTICAL_TEXT, 2);
	}

	/**
	 * Construct an axis marker which gets attached to a chart instance when
	 * activate() is called.
	 * 
	 * @param xAxis
	 *            the X axis to attach the marker to
	 * @param yAxis
	 *            the Y axis to attach the marker to
	 * @param markerColor
	 *            color the marker is drawn in
	 * @param labelColor
	 *            color the label is drawn in
	 * @param markerSize
	 *            the size of the marker in pixels
	 * @param xTextOrientation
	 *            either HORIZONTAL_TEXT or VERTICAL_TEXT
	 * @param yTextOrientation
	 *            either HORIZONTAL_TEXT or VERTICAL_TEXT
	 * @param numberPrecision
	 *            number of digits after the comma
	 */
	public AxisMarker(final Axis2DX xAxis, final Axis2DY yAxis,
			final Color markerColor, final Color labelColor,
			final int markerSize, final int xTextOrientation,
			final int yTextOrientation, final int numberPrecision) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.markerColor = markerColor;
		this.labelColor = labelColor;
		this.markerSize = markerSize;
		this.xTextOrientation = xTextOrientation;
		this.yTextOrientation = yTextOrientation;
		this.numberPrecision = numberPrecision;
	}

	/**
	 * Attach listeners to the chart component in order to catch the events from
	 * the component.
	 */
	@Override
	public void activate() {
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	/**
	 * Detach listeners from the chart component.
	 */
	@Override
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	/**
	 * Set the size of marker used to display the axes scales in pixels.
	 * 
	 * @param size
	 *            marker size
	 */
	public void setMarkerSize(final int size) {
		markerSize = size;
	}

	/**
	 * Get the size of marker used to display the axes scales.
	 * 
	 * @return the size of the marker
	 */
	public int getMarkerSize() {
		return markerSize;
	}

	/**
	 * Set the color of the marker used to display the axes scales.
	 * 
	 * @param markerColor
	 *            marker color
	 */
	public void setMarkerColor(final Color markerColor) {
		this.markerColor = markerColor;
	}

	/**
	 * Get the color of the marker used to display the axes marks.
	 * 
	 * @return the color of the marker used
	 */
	public Color getMarkerColor() {
		return markerColor;
	}

	/**
	 * Set the color of the label used to display the axes marks.
	 * 
	 * @param labelColor
	 *            label color
	 */
	public void setLabelColor(final Color labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * Get the color of the label used to display the axes marks.
	 * 
	 * @return the color of the label used
	 */
	public Color getLabelColor() {
		return labelColor;
	}

	/**
	 * Set the number of fractional digits displayed for value labels at marks
	 * using java.text.NumberFormat.
	 * 
	 * @param numberPrecision
	 *            number of fractional digits
	 */
	public void setNumberPrecision(final int numberPrecision) {
		this.numberPrecision = numberPrecision;
	}

	/**
	 * Get the number of fractional digits displayed for value labels at marks
	 * 
	 * @return the number of fractional digits used
	 */
	public int getNumberPrecision() {
		return numberPrecision;
	}

	/**
	 * Set the Locale used for the formatting of the axes values.
	 * 
	 * @param l
	 *            the locale to use
	 */
	public void setLocale(final Locale l) {
		locale = l;
	}

	/**
	 * Get the Locale used for formatting axes values.
	 * 
	 * @return the Locale used for showing axes labels.
	 */
	public Locale getLocale() {
		return locale;
	}

	// MouseListener interface

	/***************************************************************************
	 * When the mouse button is pressed, we record the first selected point
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mousePressed(final java.awt.event.MouseEvent e) {
		// A modifier value of exactly 4 is InputEvent.BUTTON3_MASK, the right button, with no
		// other modifier held, so a right click with Shift or Ctrl down is ignored.
		if (!e.isConsumed() && e.getModifiers() == 4
				&& chart().projector().getProjectionArea().contains(e.getPoint())) {
			dragPoint = e.getPoint();

			// Markers are drawn in XOR mode, so drawing the same point a second time erases them.
			Graphics g = chart().container().getUpdateGraphics();
			drawMarkers(g, dragPoint);
			g.dispose();
			e.consume();
		}
	}

	/***************************************************************************
	 * When this method receives a mouseReleased event while markers are shown,
	 * it clears the markers and repaints the chart component.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseReleased(final java.awt.event.MouseEvent e) {
		// Only a press accepted by mousePressed sets dragPoint, so releases of other gestures
		// leave the event alone.
		if (dragPoint != null) {
			dragPoint = null;
			
			// A full repaint wipes the XOR markers instead of drawing them a second time.
			chart().container().getComponent().repaint();

			e.consume();
		}
	}

	// Unused MouseListener interface
	public void mouseClicked(final java.awt.event.MouseEvent e) {
	}

	public void mouseEntered(final java.awt.event.MouseEvent e) {
	}

	public void mouseExited(final java.awt.event.MouseEvent e) {
	}

	// MouseMotionListener interface

	/***************************************************************************
	 * This is called when the user drags the mouse. The markers at the previous
	 * point are erased and drawn again at the new point.
	 * 
	 * @param e
	 *            the mouse event
	 */
	public void mouseDragged(final java.awt.event.MouseEvent e) {
		// Outside the projection area the last markers stay where they were until the mouse comes
		// back in or is released.
		if (dragPoint != null && 
				chart().projector().getProjectionArea().contains(e.getPoint())) {

			Point prevDragPoint = dragPoint;
			dragPoint = e.getPoint();
			Graphics g = chart().container().getUpdateGraphics();
			if (prevDragPoint != null) {
				// Redrawing the previous point in XOR mode erases its markers before the new ones
				// are drawn.
				drawMarkers(g, prevDragPoint);
			}
			drawMarkers(g, dragPoint);
			g.dispose();
		}
		// Every drag event is consumed, even when no markers are shown.
		e.consume();
	}

	// Unused MouseMotionListener interface
	public void mouseMoved(final java.awt.event.MouseEvent e) {
	}

	/**
	 * Draw markers corresponding to the given point.
	 * 
	 * @param graphics
	 *            the graphics context to draw the markers on
	 * @param p
	 *            the point the markers should corespond to
	 */
	public void drawMarkers(final Graphics graphics, final Point p) {
	    
		// The chart projector must be a Projector2D, otherwise this cast throws
		// ClassCastException.
		Point2D p2d = ((Projector2D) chart().projector()).projectBack(p);
		drawXMarker(graphics, p, p2d);
		drawYMarker(graphics, p, p2d);
	}

	/**
	 * Draw the x axis marks.
	 */
	private void drawXMarker(final Graphics g, final Point p, final Point2D p2d) {
		final int[] xPoints = new int[3];
		final int[] yPoints = new int[3];

		int x = p.x;
		// The apex touches the top edge of the x axis bounds and the triangle points up. With
		// markerSize 5 at x=100, y=300 the corners are (100,300), (95,305) and (105,305).
		int y = xAxis.getBounds().y;

		xPoints[0] = x;
		yPoints[0] = y;
		xPoints[1] = x - markerSize;
		yPoints[1] = y + markerSize;
		xPoints[2] = x + markerSize;
		yPoints[2] = y + markerSize;

		// XOR against the background lets a second identical draw restore the pixels underneath.
		g.setXORMode(chart().container().getComponent().getBackground());
		g.setColor(markerColor);
		g.fillPolygon(xPoints, yPoints, 3);

		Object coords = xAxis.getMapper().mapBack(p2d.x);

		String sCoords;

		// The locale is read from the chart once and then kept; calling setLocale(null) makes the
		// next draw read it again.
		if (locale == null) {
			locale = chart().getLocale();
		}
		if (coords instanceof Number) {
			// Digits are cut by roundToPrecision, and the number instance shows at most
			// numberPrecision fraction digits.
			DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
			df.setMaximumFractionDigits(numberPrecision);
			sCoords = df.format(roundToPrecision(((Number) coords)
							.doubleValue()));
		} else if (coords instanceof Date) {
			sCoords = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM, locale).format((Date) coords);
		} else {
			// mapBack must return a non-null value here, or toString() throws.
			sCoords = coords.toString();
		}

		FontMetrics fm = g.getFontMetrics();
		int stringWidth = fm.stringWidth(sCoords);

		g.setColor(labelColor);
		// Only 0 (HORIZONTAL_TEXT) gives horizontal text; any other value is drawn rotated.
		if (xTextOrientation == 0) {
			if (Graphics2DFallback.strategy.isGraphics2D(g)) {
				// The baseline sits one ascent plus leading below a 3 pixel gap under the
				// triangle, so the top of the text clears the marker.
				g.drawString(sCoords, x - stringWidth / 2, y + markerSize
						+ fm.getAscent() + fm.getLeading() + 3);
			} else {
				ImageTextPainter tp = new ImageTextPainter(
						0, chart().container()
								.getComponent().getBackground());
				tp.setText(sCoords);
				tp.serForeground(labelColor);
				// An empty rectangle is passed only to measure the text before placing it centred
				// under the marker.
				Rectangle textBounds = tp.findBounds(g, new Rectangle(0, 0));
				tp.paint(g, new Rectangle(x - textBounds.width / 2, y
						+ markerSize + 3, textBounds.width, textBounds.height));
			}
		} else {
			if (Graphics2DFallback.strategy.isGraphics2D(g)) {
				Rotated90TextPainter tp90 = new Rotated90TextPainter(sCoords);
				Dimension textDim = tp90.getMinimumSize(fm);
				tp90.paint(g, new Rectangle(x - textDim.width / 2, y
						+ markerSize + 3, textDim.width, textDim.height));
			} else {
				// Without Graphics2D the rotated label is rendered through an image turned by -90
				// degrees.
				ImageTextPainter tp = new ImageTextPainter(-90, chart()
						.container().getComponent().getBackground());
				tp.setText(sCoords);
				tp.serForeground(labelColor);
				Rectangle textBounds = tp.findBounds(g, new Rectangle(0, 0));
				tp.paint(g, new Rectangle(x - textBounds.width / 2, y
						+ markerSize + 3, textBounds.width, textBounds.height));
			}
		}
	}

	/**
	 * Draw the y axis marks.
	 */
	private void drawYMarker(final Graphics g, final Point p, final Point2D p2d) {
		final int[] xPoints = new int[3];
		final int[] yPoints = new int[3];

		// The apex touches the right edge of the y axis bounds and the triangle points right, with
		// its base markerSize pixels to the left.
		int x = yAxis.getBounds().x + yAxis.getBounds().width;
		int y = p.y;

		xPoints[0] = x;
		yPoints[0] = y;
		xPoints[1] = x - markerSize;
		yPoints[1] = y - markerSize;
		xPoints[2] = x - markerSize;
		yPoints[2] = y + markerSize;

		g.setXORMode(chart().container().getComponent().getBackground());
		g.setColor(markerColor);
		g.fillPolygon(xPoints, yPoints, 3);

		Object coords = yAxis.getMapper().mapBack(p2d.y);

		String sCoords;

		if (locale == null) {
			locale = chart().getLocale();
		}
		if (coords instanceof Number) {
			DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
			df.setMaximumFractionDigits(numberPrecision);
			sCoords = df.format(roundToPrecision(((Number) coords)
							.doubleValue()));
		} else if (coords instanceof Date) {
			sCoords = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM, locale).format((Date) coords);
		} else {
			sCoords = coords.toString();
		}

		FontMetrics fm = g.getFontMetrics();
		int stringWidth = fm.stringWidth(sCoords);

		g.setColor(labelColor);
		if (yTextOrientation == 0) {
			if (Graphics2DFallback.strategy.isGraphics2D(g)) {
				// The text ends 3 pixels left of the triangle base, and half the ascent added to y
				// roughly centres it on the marker.
				g.drawString(sCoords, x - markerSize - stringWidth - 3, y
						+ fm.getAscent() / 2);
			} else {
				ImageTextPainter tp = new ImageTextPainter(
						0, chart().container()
								.getComponent().getBackground());
				tp.setText(sCoords);
				tp.serForeground(labelColor);
				Rectangle textBounds = tp.findBounds(g, new Rectangle(0, 0));
				// Text is placed right-aligned against the marker and centred on y by half its
				// height.
				tp.paint(g, new Rectangle(x - markerSize - textBounds.width - 3,
						y - textBounds.height / 2, textBounds.width,
						textBounds.height));
			}
		} else {
			if (Graphics2DFallback.strategy.isGraphics2D(g)) {
				Rotated90TextPainter tp90 = new Rotated90TextPainter(sCoords);
				Dimension textDim = tp90.getMinimumSize(fm);
				tp90.paint(g, new Rectangle(x - markerSize - textDim.width - 3,
						y - textDim.height / 2, textDim.width, textDim.height));
			} else {
				ImageTextPainter tp = new ImageTextPainter(-90, chart()
						.container().getComponent().getBackground());
				tp.setText(sCoords);
				tp.serForeground(labelColor);
				Rectangle textBounds = tp.findBounds(g, new Rectangle(0, 0));
				tp.paint(g, new Rectangle(x - markerSize - textBounds.width - 3,
						y - textBounds.height / 2, textBounds.width,
						textBounds.height));
			}
		}
	}

	/**
	 * Paint the markers of the current drag point when the graphics context is
	 * not a Graphics2D.
	 * 
	 * @param g
	 *            the graphics context to paint into.
	 */
	public void paint(final Graphics g) {
		// During a repaint the current markers are redrawn only when the context is not a
		// Graphics2D.
		if (dragPoint != null) {
			if (!Graphics2DFallback.strategy.isGraphics2D(g))
				drawMarkers(g, dragPoint);
		}
	}

	/**
	 * Round the axis label number to the set precision.
	 * 
	 * @param number
	 *            the number to round
	 * 
	 * @return the rounded number
	 */
	private double roundToPrecision(final double number) {
		// With precision 2, 3.14159 becomes round(314.159) = 314, then 314 / 100 = 3.14; precision
		// 0 rounds to a whole number.
		if (numberPrecision == 0) {
			return Math.round(number);
		} else {
			return Math.round(number
					* Math.pow(10, numberPrecision))
					/ Math.pow(10, numberPrecision);
		}
	}

}
