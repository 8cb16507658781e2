package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Keeps an axis label's text, font, bounds and a RotatedLabelPainter, and can wrap the text at
 * spaces to fit a width. After wrap, getText and getBounds return the wrapped text and box, and
 * position, startPos and endPos are read from them according to the axis orientation. move shifts
 * the original box, the wrapped box and the painter's rotation point together. It also clears the
 * cached area and area bounds, which getLabelArea and getLabelAreaBounds rebuild from the painter
 * on the next call.
 */
public class AxisLabel implements AbstractAxisLabel {

	private static final long serialVersionUID = -2624933224418009720L;
	private int level;

	private RotatedLabelPainter painter;
	private String text;
	/**
	 * Text with newlines inserted by wrap. It is null until wrap runs with a width smaller than
	 * the bounds width, and after that getText prefers it over text.
	 */
	private String wrappedText;
	/**
	 * Painter's preferred bounds for the wrapped text, shifted toward the original box; null until
	 * wrap shortens the label.
	 */
	protected Rectangle2D wrappedBounds;

	private Font font;
	private int index = -1;

	/**
	 * Same object as the rectangle given to the constructor, so move changes the caller's
	 * rectangle in place.
	 */
	protected Rectangle2D bounds;
	protected FontMetrics fm;
	/**
	 * Painter area cached by getLabelArea; move and wrap set it to null so it is rebuilt for the
	 * new place or text.
	 */
	protected Area area;
	protected Orientation axisOrientation;

	protected boolean keyLabel;

	/**
	 * Cached full-area bounds from the painter, cleared at the same times as area.
	 */
	private Rectangle2D tempAreaBounds;

	public AxisLabel(int level, Rectangle2D bounds, Font font, String text,
			RotatedLabelPainter painter, FontMetrics fm,
			Orientation axisOrientation, int index, boolean keyLabel) {
		this.text = text;
		this.font = font;
		this.index = index;
		this.painter = painter;
		this.bounds = bounds;
		this.level = level;
		this.fm = fm;
		this.axisOrientation = axisOrientation;
		this.keyLabel = keyLabel;
	}

	public String getText() {
		return wrappedText != null ? wrappedText : text;
	}
	
	protected void drawText(AbstractGraphics graphics, Rectangle2D bounds,
			AbstractTextPainter painter) {
		// The font is set before painting, and the painter's text is replaced with getText so that
		// the wrapped text is the one drawn.
		graphics.setFont(font);
		painter.setText(getText());
		painter.paint(graphics, bounds);
	}

	public String toString() {
		// Prints the unwrapped text next to the current bounds, which are the wrapped bounds once
		// wrap has run.
		Rectangle2D v = getBounds();
		return text + " " + "[x=" + v.x + ",y=" + v.y + ",width=" + v.width
				+ ",height=" + v.height + "]" + "\n";
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Replaces the last space with a newline, so each call moves one more word onto its own line,
	 * and returns null when no space is left. Example: "Total net sales" becomes "Total
	 * net\nsales", and a second call gives "Total\nnet\nsales".
	 */
	private String wrapOnce(String text) {
		int index = text.lastIndexOf(' ');
		if (index==-1)
			return null;
		int length = text.length();
		StringBuilder builder = new StringBuilder(length+1);
		builder.append(text, 0, index);
		builder.append("\n");
		builder.append(text, index + 1, length);
		return builder.toString();
	}
	
	/**
	 * Acts only when the original width is greater than width. It breaks at the last remaining
	 * space and re-measures through the painter until the preferred width fits or no space is
	 * left, so the result can still be wider than width.
	 */
	public void wrap(double width) {
		double w = bounds.width;
		if (w>width) {
			wrappedText = text;
			while(w>width) {
				String str = wrapOnce(wrappedText);
				if (str == null)
					break;
				wrappedText = str;
				// The painter gets the new text first, so the width measured next belongs to it.
				painter.setText(wrappedText);
				w = painter.getPreferredBounds(fm).width; 
			}
			wrappedBounds = painter.getPreferredBounds(fm);
			// Shifts the wrapped box and the rotation point by half the width difference. For
			// example, width 120 wrapped to 80 gives delta 20, so x moves right by 20.
			double delta = (bounds.width-wrappedBounds.width)/2;
			wrappedBounds.x += delta;
			Point2D rotationPoint = painter.getRotationPoint();
			if(rotationPoint != null) {
				rotationPoint.x += delta;
			}
			// The cached area values describe the old text, so they are dropped.
			area = null;
			tempAreaBounds = null;
		}
	}
	
	public Rectangle2D getBounds() {
		return wrappedBounds != null ? wrappedBounds : bounds;
	}

	/**
	 * Moves the original box, the painter's rotation point if there is one, and the wrapped box if
	 * present by the same offset. This keeps all three aligned, and the cached areas are then
	 * dropped.
	 */
	public void move(double dx, double dy) {
		bounds.y += dy;
		bounds.x += dx;
		Point2D rotationPoint = painter.getRotationPoint();
		if(rotationPoint != null) {
			rotationPoint.x += dx;
			rotationPoint.y += dy;
		}
		if(wrappedBounds != null){
			wrappedBounds.y += dy;
			wrappedBounds.x += dx;
		}
		area = null;
		tempAreaBounds = null;
	}

	public void paint(AbstractGraphics graphics) {

		drawText(graphics, getBounds(), painter);

	}

	public int level() {
		return level;
	}

	/**
	 * Centre of the current bounds: the y centre for VERTICAL, the x centre for HORIZONTAL, and 0
	 * for any other orientation. For example, x=10 and width=40 on a horizontal axis gives 30.
	 */
	public double position() {
		Rectangle2D r = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return r.y + r.height / 2;
		case HORIZONTAL:
			return r.x + r.width / 2;
		default:
			return 0;
		}
	}

	/**
	 * On a vertical axis the start is the bottom edge (y plus height) and endPos is the top y, so
	 * start is greater than end. On a horizontal axis the start is the left x and the end is the
	 * right edge.
	 */
	public double startPos() {
		Rectangle2D r = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return r.y + r.height;
		case HORIZONTAL:
			return r.x; }
		return 0.0;
	}
	
	/**
	 * startPosOtherAxis and endPosOtherAxis give the extent across the axis: x and x+width for
	 * VERTICAL, and y+height then y for HORIZONTAL.
	 */
	public double startPosOtherAxis() {
		Rectangle2D r = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return r.x; 
		case HORIZONTAL:
			return r.y + r.height;}
		return 0;
	}
	
	public double endPos() {
		Rectangle2D r = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return r.y;
		case HORIZONTAL:
			return r.x + r.width; }
		return 0.0;
	}

	public double endPosOtherAxis() {
		Rectangle2D r = getBounds();
		switch (axisOrientation) {
		case VERTICAL:
			return r.x + r.width;
		case HORIZONTAL:
			return r.y; }
		return 0.0;
	}
	
	/**
	 * Offsets from getBounds, which prefers the wrapped box. The wrapped box therefore lands
	 * exactly on y, and the original box moves by the same amount.
	 */
	public void moveToY(double y) {
		move(0, y - getBounds().y);
	}

	public void moveToX(double x) {
		move(x - getBounds().x, 0);
	}

	/**
	 * Built from the painter on the first call after construction, move or wrap; with no painter
	 * it stays null.
	 */
	public Area getLabelArea() {
		if (area == null && painter != null)
			area = painter.getFullArea(fm);
		return area;
	}

	/**
	 * Copies the cached bounds into the caller's rect and returns that rect. A label without a
	 * painter reports a zero-size frame at the origin.
	 */
	public Rectangle2D getLabelAreaBounds(final Rectangle2D rect) {
		if (tempAreaBounds == null) {
			tempAreaBounds = new Rectangle2D();
			if (painter != null)
				painter.getFullAreaBounds(fm, tempAreaBounds);
			else
				tempAreaBounds.setFrame(0.0, 0.0, 0.0, 0.0);
		}
		rect.setFrame(tempAreaBounds);
		return rect;
	}


	public boolean isKeyLabel() {
		return keyLabel;
	}

	public RotatedLabelPainter getPainter() {
		return painter;
	}

	public Orientation getAxisOrientation() {
		return axisOrientation;
	}

}
