/*
 * Carries a parent object, bounds, and paint and text styles for a chart element, and reports them
 * through the StyleEditorEntity interface. The constructors and refreshEntity store the given
 * references as they are, so calling refreshEntity again lets one instance be reused. The
 * no-argument constructor leaves every field null.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.math.geom.Rectangle2D;

public class ChartElementEntity implements StyleEditorEntity, Serializable {

	private static final long serialVersionUID = 6774860334380049325L;
	private Object parentEntity;
	private Rectangle2D bounds;
	private PaintStyle<?> paintStyle;
	private TextStyle<?> textStyle;

	public ChartElementEntity(Object parentEntity, Rectangle2D bounds,
			PaintStyle<?> paintStyle, TextStyle<?> textStyle) {
		super();
		refreshEntity(parentEntity, bounds, paintStyle, textStyle);
	}

	/**
	 * Leaves the text style null, so getStyle returns null for TEXT.
	 */
	public ChartElementEntity(Object parentEntity, Rectangle2D bounds,
			PaintStyle<?> paintStyle) {
		refreshEntity(parentEntity, bounds, paintStyle, null);
	}

	public ChartElementEntity() {
	}

	public void refreshEntity(Object parentEntity, Rectangle2D bounds,
			PaintStyle<?> paintStyle, TextStyle<?> textStyle) {
		this.parentEntity = parentEntity;
		this.bounds = bounds;
		this.paintStyle = paintStyle;
		this.textStyle = textStyle;
	}

	public Rectangle2D getChartObjectBounds() {
		return bounds;
	}

	public Object getParent() {
		return parentEntity;
	}

	/**
	 * Returns the style of the given type or null if it is not available.
	 */
	public AbstractStyle getStyle(StyleType type) {
		// TEXT and PAINT return the stored styles directly. The background image, gradient and
		// hatch styles are taken from the paint style and are null when it is null. Any other type
		// also gives null.
		if (type == StyleType.TEXT) {
			return textStyle;
		} else if (type == StyleType.PAINT) {
			return paintStyle;
		} else if (type == StyleType.BACKGROUNDIMG) {
			if (paintStyle != null) {
				return paintStyle.getBackgroundImageStyle();
			}
		} else if (type == StyleType.GRADIENT) {
			if (paintStyle != null) {
				return paintStyle.getGradientStyle();
			}
		} else if (type == StyleType.HATCH) {
			if (paintStyle != null) {
				return paintStyle.getHatchStyle();
			}
		}
		return null;
	}
}
