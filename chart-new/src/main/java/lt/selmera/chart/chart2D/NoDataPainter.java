/*
 * Paints a placeholder box with a text message for a chart area that has no data. draw projects
 * the given rectangle, registers the resulting shape as a hot spot unless the map is a
 * NullHotSpotMap, then fills and outlines the shape with the style's background, paint and
 * foreground. After that it paints the text centred, rotated 90 degrees when the orientation is
 * VERTICAL.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.engine.SimpleChartEntity;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class NoDataPainter extends SimpleChartEntity {

	private String text = "No data";
	/**
	 * VERTICAL is only the field default; the constructor always overwrites it with its argument.
	 */
	private Orientation orientation = Orientation.VERTICAL;
	/**
	 * A new painter is created on every draw, so this field holds the one from the last draw and
	 * stays null before the first.
	 */
	private TextPainter labelPainter;
	private HotSpotMap map;
	public Style style = new Style(getClass().getName());
	/**
	 * Holds the last projected shape, or null until draw has run.
	 */
	private Primitive shape;

	public NoDataPainter(Orientation orientation, HotSpotMap map) {
		super(null);
		style.setTag("null");
		this.orientation = orientation;
		this.map = map;
	}

	public void setStyle(Style style) {
		// A null style is ignored, so the current style is kept.
		if (style != null) {
			this.style = style;
		}
	}

	@Override
	public void setDescription(String descriptionOverride) {
		super.setDescription(descriptionOverride);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void draw(AbstractGraphics g, Rectangle2D r, Projector p) {
		Polygon2D p2d = p.project(r);
		shape = p2d;

		if (!(map instanceof NullHotSpotMap)) {
			map.mapEntity(this, shape);
		}
		
		// Fill and outline colours come from the style's background and foreground, and the label
		// uses the foreground set for "label".
		g.setColor(style.getBackground());
		g.setPaint((Paint) style.getPaint());
		g.fill(shape);

		g.setColor(style.getForeground());
		g.draw(shape);

		g.setColor(style.getForeground("label"));

		g.setFont(g.getFont());
		if (orientation == Orientation.VERTICAL) {
			labelPainter = new Rotated90TextPainter(text);
		} else {
			labelPainter = new TextPainter(text);
		}
		labelPainter.setHorizontalAlignment(Alignment.CENTER);
		labelPainter.setVerticalAlignment(Alignment.CENTER);
		// Bounds are found against the unprojected rectangle, but painting uses the bounds of the
		// projected polygon.
		labelPainter.findBounds(g, r);

		labelPainter.paint(g, p2d.getBounds2D());
	}

	protected TextPainter getLabelPainter() {
		return labelPainter;
	}

	public Primitive getShape() {
		return shape;
	}

}
