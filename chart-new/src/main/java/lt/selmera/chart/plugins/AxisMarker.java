/*
 * Shows a readout of data values under the mouse while a modifier is held during a press inside
 * the chart's projection area. mousePressed records the mouse position and repaints, mouseDragged
 * moves it while it stays inside that area, and mouseReleased clears it. While a position is
 * recorded, paint draws a filled triangle on each axis at that spot, with a label showing the data
 * value mapped back from the screen coordinate. Numbers are rounded and formatted for the locale,
 * dates use a short date with a medium time, and other values use toString.
 */
package lt.selmera.chart.plugins;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.AxisLabelPaint;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class AxisMarker extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener,
		MouseMotionListener {

	private static final long serialVersionUID = 4795757831370445101L;

	private Color markerColor;

	private Color labelColor;

	/**
	 * Pixel size of each triangle, used both as half its base and as its depth; labels are offset
	 * by it so they start past the triangle.
	 */
	private int size = 5;

	private Axis2D axisX, axisY;

	// marker positions
	private Point mousePosition = null;

	/**
	 * Used both as the number of decimal places that round keeps and as the formatter's maximum
	 * fraction digits.
	 */
	private int numbersPrecision = 2;

	/**
	 * Null means the chart's locale is read on the first draw; that value is then stored here and
	 * kept until setLocale is called again.
	 */
	private Locale locale = null;
	
	/**
	 * HORIZONTAL_TEXT draws the label with TextPainter; any other value draws it with
	 * Rotated90TextPainter.
	 */
	private AxisLabelPaint xAxisLabelPainterMode;
	private AxisLabelPaint yAxisLabelPainterMode;

	public AxisMarker(Axis2D axisX, Axis2D axisY) {
		this(axisX, axisY, Color.black, Color.blue, 5, AxisLabelPaint.HORIZONTAL_TEXT, AxisLabelPaint.VERTICAL_TEXT, 2);
	}

	public AxisMarker(Axis2D axisX, Axis2D axisY, Color markerColor, Color labelColor,
			int size, AxisLabelPaint xAxisLabelPainterMode, AxisLabelPaint yAxisLabelPainterMode, int numbersPrecision) {
		this.axisX = axisX;
		this.axisY = axisY;
		this.markerColor = markerColor;
		this.labelColor = labelColor;
		this.size = size;
		this.xAxisLabelPainterMode = xAxisLabelPainterMode;
		this.yAxisLabelPainterMode = yAxisLabelPainterMode;
		this.numbersPrecision = numbersPrecision;
	}

	@Override
	public void activate() {
		// Listeners stay on the container until deactivate removes them, so activate and
		// deactivate must be called in pairs to avoid duplicate registrations.
		getChart().getContainer().addMouseListener(this);
		getChart().getContainer().addMouseMotionListener(this);
	}

	@Override
	public void deactivate() {
		getChart().getContainer().removeMouseListener(this);
		getChart().getContainer().removeMouseMotionListener(this);
	}

	public void setMarkerSize(int size) {
		this.size = size;
	}

	public int getMarkerSize() {
		return this.size;
	}

	public void setMarkerColor(Color markerColor) {
		this.markerColor = markerColor;
	}

	public Color getMarkerColor() {
		return this.markerColor;
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	public Color getLabelColor() {
		return this.labelColor;
	}

	public void setNumberPrecision(int numbersPrecision) {
		this.numbersPrecision = numbersPrecision;
	}

	public int getNumberPrecision() {
		return this.numbersPrecision;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return this.locale;
	}

	public void mousePressed(MouseEvent e) {
		// modifier mask that must be held down to show the markers
		int listeningModifierMask = 4096;
		Point point = e.getPoint();
		// All three must hold: no other listener has consumed the event, every bit of the mask is
		// held, and the press lies inside the projection area.
		if (!e.isConsumed()
				&& (e.getModifiersEx() & listeningModifierMask) == listeningModifierMask
				&& getChart().projector().getProjectionAreaReference().contains(
						new Point2D(point.x, point.y))) {
			mousePosition = e.getPoint();
			if (getChart() != null) {
				getChart().repaint();
			}
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Only acts while a marker is shown, so releases after an ordinary press pass through
		// unconsumed.
		if (mousePosition != null) {
			mousePosition = null;
			getChart().getContainer().getComponent().repaint();
			e.consume();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		Point point = e.getPoint();
		// A drag that leaves the projection area keeps the marker at its last position inside the
		// area; the event is consumed in every case.
		if (mousePosition != null
				&& getChart().projector().getProjectionAreaReference().contains(
						new Point2D(point.x, point.y))) {
			mousePosition = e.getPoint();
			getChart().repaint();
		}
		e.consume();
	}

	public void mouseMoved(MouseEvent e) {
	}

	// --- MARKER DRAWING ------------

	public void drawMarkers(AbstractGraphics graphics, Point2D mouseLocation) {
		// Converts the pixel position to chart coordinates; each axis then maps its own component
		// back to a data value.
		Point2D point = ((Projector2D) getChart().projector()).projectBack(mouseLocation);

		// --- X marker -----
		drawXMarker(graphics, mouseLocation, point);
		// --- Y marker -----
		drawYMarker(graphics, mouseLocation, point);
	}

	private void drawXMarker(AbstractGraphics graphics, Point2D mouseLocation, Point2D point) {
		// triangle coordinates calculation
		double[] xPos = new double[3];
		double[] yPos = new double[3];

		double locationXPoint = mouseLocation.x;
		// The triangle points up with its apex on the top edge of the X axis bounds; for example,
		// with size 5, mouse x 100 and axis top 300, the vertices are (100,300), (95,305) and
		// (105,305).
		double locationYPoint = axisX.getBounds().y;

		xPos[0] = locationXPoint;
		xPos[1] = locationXPoint - size;
		xPos[2] = locationXPoint + size;

		yPos[0] = locationYPoint;
		yPos[1] = locationYPoint + size;
		yPos[2] = locationYPoint + size;

		graphics.setColor(markerColor);
		Polygon2D p = new Polygon2D(xPos, yPos, 3);

		p.close();
		graphics.fill(p);

		// mapBack turns the axis coordinate into a data value, which may be a Number, a Date or
		// any other object.
		Object pointPosX = axisX.getMapper().mapBack(point.x); // return value of
															// data on coord.
		if (locale == null) {
			locale = getChart().getLocale();
		}
		String strX = null;
		if (pointPosX instanceof Number) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
			// The formatter shows at most numbersPrecision fraction digits.
			df.setMaximumFractionDigits(numbersPrecision);
			// The value is rounded before formatting; with precision 2, 3.14159 becomes 314.159,
			// rounds to 314 and prints as 3.14 in the locale's style.
			strX = df.format(round(((Number)pointPosX).doubleValue()));
		} else if (pointPosX instanceof Date) { 
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
			strX = df.format((Date) pointPosX);
		} else {
			strX = pointPosX.toString();
		}

		FontMetrics metrics = graphics.getFontMetrics();
		
		// paint the info on front
		graphics.setColor(labelColor);
		if (xAxisLabelPainterMode == AxisLabelPaint.HORIZONTAL_TEXT) {
			TextPainter xt = new TextPainter(strX);
			Dimension minimumSize = xt.getMinimumSize(metrics);
	
			// The label is centred on the apex x and placed just below the triangle's base.
			xt.paint(graphics, new Rectangle2D(locationXPoint - minimumSize.getWidth()/2.0,
					locationYPoint + size, minimumSize.width, minimumSize.height));
			
		} else {
			Rotated90TextPainter p90 = new Rotated90TextPainter(strX);
			Dimension minimumSize = p90.getMinimumSize(metrics);
			
			// The rotated label gets an extra 3 pixels of gap below the base.
			p90.paint(graphics, new Rectangle2D(locationXPoint - minimumSize.getWidth()/2.0,
					locationYPoint + size + 3, minimumSize.width, minimumSize.height));
		}
	}

	private void drawYMarker(AbstractGraphics graphics, Point2D mouseLocation, Point2D point) {
		// triangle coordinates calculation
		double[] xPos = new double[3];
		double[] yPos = new double[3];

		Rectangle2D bounds = axisY.getBounds();
		// The triangle points right with its apex on the right edge of the Y axis bounds; with
		// size 5, right edge 50 and mouse y 200, the vertices are (50,200), (45,195) and (45,205).
		double locationXPoint = bounds.x + bounds.width;
		
		double locationYPoint = mouseLocation.y;

		xPos[0] = locationXPoint;
		xPos[1] = locationXPoint - size;
		xPos[2] = locationXPoint - size;

		yPos[0] = locationYPoint;
		yPos[1] = locationYPoint - size;
		yPos[2] = locationYPoint + size;

		graphics.setColor(markerColor);
		Polygon2D p = new Polygon2D(xPos, yPos, 3);

		p.close();
		graphics.fill(p);

		Object pointPosY = axisY.getMapper().mapBack(point.y); // return
																// value of
																// data on
																// coord.
		if (locale == null) {
			locale = getChart().getLocale();
		}
		String strY = null;
		if (pointPosY instanceof Number) {
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(locale);
			df.setMaximumFractionDigits(numbersPrecision);
			strY = df.format(round(((Number)pointPosY).doubleValue()));
		} else if (pointPosY instanceof Date) { 
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
			strY = df.format((Date) pointPosY);
		} else {
			strY = pointPosY.toString();
		}


		FontMetrics metrics = graphics.getFontMetrics();
		
		graphics.setColor(labelColor);
		if (yAxisLabelPainterMode == AxisLabelPaint.HORIZONTAL_TEXT) {
			TextPainter yt = new TextPainter(strY);
			Dimension minimumSize = yt.getMinimumSize(metrics);
	
			// The label ends at the triangle's base on the left and is centred vertically on the
			// mouse y.
			yt.paint(graphics, new Rectangle2D(locationXPoint-size - minimumSize.width,
					locationYPoint - minimumSize.getHeight()/2.0, minimumSize.width, minimumSize.height));
		} else {
			Rotated90TextPainter yr90 = new Rotated90TextPainter(strY);
			Dimension minimumSize = yr90.getMinimumSize(metrics);
			
			// The rotated label is moved 3 more pixels to the left, away from the base.
			yr90.paint(graphics, new Rectangle2D(locationXPoint - size - minimumSize.width - 3,
					locationYPoint - minimumSize.getHeight()/2.0, minimumSize.width, minimumSize.height));
		}
	}


	@Override
	public void paint(AbstractGraphics graphics) {
		// Nothing is drawn unless a qualifying press has recorded a position.
		if (mousePosition != null) {
			drawMarkers(graphics, new Point2D(mousePosition.x, mousePosition.y));
		}
	}

	private double round(double x) {
		// Precision 0 rounds straight to a whole number; otherwise the value is scaled, rounded
		// half up and scaled back, so with precision 1, 2.46 gives 24.6, then 25, then 2.5.
		return (numbersPrecision == 0) ? Math.round(x) : Math.round(x
				* StrictMath.pow(10, numbersPrecision))
				/ StrictMath.pow(10, numbersPrecision);
	}

}
