/*
 * Draws a speech-balloon label: a text box with an arrow pointing at the marker's projected
 * location, plus an offset shadow. setEntity copies the entity's description into the text painter
 * and finds the nearest enclosing Chart. prepare measures the text, places the box above the point
 * or below it near the chart's top margin, and clamps it inside the chart horizontally. draw
 * builds a seven-point polygon from tipBounds and the point, then paints shadow, background,
 * outline and text in that order. The calls must run in that order: prepare needs the chart from
 * setEntity, and draw and getBounds read the rectangles prepare sets.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class BaloonLabelMarker extends AbstractTextMarker {
	private static final long serialVersionUID = -8617112425536118762L;

	private int arrowOffset = 12;
	private int tipAreaMargin = 5;
	private int shadowOffset = 3;
	protected Rectangle2D tipBounds;
	private Rectangle2D bounds;

	/**
	 * Holds empty text with the same alignment and margin as painter, so its minimum width is the
	 * width of "no text"; prepare and draw compare against it to decide whether there is anything
	 * to show.
	 */
	private AbstractTextPainter emptyPainter;

	public BaloonLabelMarker() {
		painter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
		emptyPainter = new TextPainter("", Alignment.CENTER, Alignment.CENTER);
		emptyPainter.setMargin(10);
		painter.setMargin(10);
	}

	@Override
	public void setTextAlignment(Alignment h, Alignment v) {
		// Both painters are rebuilt so they keep the same alignment and margin, which the
		// empty-text width check relies on; text set earlier is dropped because the new painter
		// starts empty.
		painter = new TextPainter("", h, v);
		emptyPainter = new TextPainter("", h, v);
		emptyPainter.setMargin(10);
		painter.setMargin(10);
	}

	@Override
	public void reset() {
		// With empty text, the painter's width equals the empty painter's, so prepare produces a
		// zero rectangle and draw paints nothing.
		painter.setText("");
	}

	@Override
	public void setEntity(ChartEntity entity) {
		String s = entity.getDescription();

		if (s == null) {
			s = "";
		}

		// An empty or missing description returns before the chart lookup, so the previous text
		// and chart are kept.
		if (s == null || s.length() == 0) {
			// Empty description: leave everything unchanged.
			return;
		}

		painter.setText(s);

		// find the nearest Chart among the entity and its parents
		chart = null;
		// Walks up the parent chain from the entity itself; the first Chart found supplies the
		// area used by prepare and the style used by draw.
		ChartEntity e = entity;
		while (e != null) {
			if (e instanceof Chart) {
				chart = (Chart) e;
				break;
			}
			e = e.getParentEntity();
		}

		if (chart == null) {
			throw new IllegalArgumentException("Chart entity does not have a chart parent");
		}
	}

	/**
	 * Returns a rectangle built from the bounds set by the last prepare call, covering the box,
	 * the point and the shadow.
	 */
	public Rectangle2D getBounds() {
		return new Rectangle2D(bounds);
	}

	@Override
	public void prepare(AbstractGraphics g) {
		FontMetrics fm = g.getFontMetrics(textStyle.getFont());
		Dimension d = painter.getMinimumSize(fm);
		Dimension dEmpty = emptyPainter.getMinimumSize(fm);

		// Same width as the empty painter means no text; both rectangles become zero-sized and
		// draw also returns early on the same test.
		if (d.width == dEmpty.width) {
			tipBounds = new Rectangle2D(0, 0, 0, 0);
			bounds = tipBounds;
			return;
		}

		// Enforce a minimum width of 20 pixels
		d.width = (d.width < 20 ? 20 : d.width);
		// The extra 2 pixels widen the text box on each axis beyond the painter's minimum size.
		d.width += 2;
		d.height += 2;

		// Example: point (100, 200), size 60x30, arrowOffset 12 gives a box at (100, 158, 60, 30),
		// its bottom edge 12 pixels above the point; if that crosses the chart's top margin,
		// moving down by 30 + 24 puts its top at 212, 12 below the point.
		Rectangle2D r = new Rectangle2D(projectedLocation.x, projectedLocation.y - d.height
				- arrowOffset, d.width, d.height);

		// if upper area is outside bounds
		if (r.y < chart.getY() + tipAreaMargin) {
			// Move bounding box below point
			r.y += d.height + arrowOffset * 2;
		}

		// cutoff
		if (r.x < chart.getX() + tipAreaMargin) {
			r.x = chart.getX() + tipAreaMargin;
		}

		// Example: chart x 0, width 400, box x 360, width 60: 420 exceeds 395, so x becomes 335.
		// This runs after the left clamp, so a box wider than the chart's inner width ends up past
		// the left margin.
		if (r.x + r.width > chart.getX() + chart.getWidth() - tipAreaMargin) {
			r.x = chart.getX() + chart.getWidth() - r.width - tipAreaMargin;
		}

		this.tipBounds = r;
		bounds = new Rectangle2D(tipBounds);
		// The outer bounds include the arrow tip, then grow by shadowOffset + 1 and shift left and
		// up by 1 to cover the shadow and the outline stroke.
		bounds.add(projectedLocation);
		bounds.width += shadowOffset + 1;
		bounds.height += shadowOffset + 1;
		bounds.x--;
		bounds.y--;
	}

	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style scheme) {
		if (!this.isVisible()) {
			return;
		}

		TextStyle ls = scheme.getTextStyle();
		FontMetrics fm = g.getFontMetrics(ls.getFont());
		Dimension dEmpty = emptyPainter.getMinimumSize(fm);
		Dimension dFull = painter.getMinimumSize(g.getFontMetrics(ls.getFont()));

		if (dFull.width == dEmpty.width) {
			return;
		}

		Rectangle2D r = tipBounds;
		Point2D p = projectedLocation;

		// from origin point to arrowleft to tip area corners to arrow right.
		double[] xs = new double[7];
		double[] ys = new double[7];
		// Vertex 0 is the arrow tip, 1 and 6 are the arrow's base points and 2 to 5 are box
		// corners. Example with point (100, 200) and box (100, 158, 60, 30): 100 is left of the
		// centre 130, so xs = 100, 106, 100, 100, 159, 159, 116 and, the point being below the
		// top, ys = 200, 187, 187, 158, 158, 187, 187, an arrow from the bottom edge down to the
		// point.
		if (p.x < r.x + r.width / 2.0) {
			xs[0] = p.x;
			xs[1] = p.x + arrowOffset / 2.0;
			xs[2] = r.x;
			xs[3] = r.x;
			xs[4] = r.x + r.width - 1;
			xs[5] = r.x + r.width - 1;
			xs[6] = p.x + (arrowOffset * 4.0) / 3.0;
		}
		else {
			xs[0] = p.x;
			xs[1] = p.x - arrowOffset / 2;
			xs[2] = r.x + r.width - 1;
			xs[3] = r.x + r.width - 1;
			xs[4] = r.x;
			xs[5] = r.x;
			xs[6] = p.x - (arrowOffset * 4.0) / 3.0;
		}

		if (p.y < r.y) {
			ys[0] = p.y;
			ys[1] = r.y;
			ys[2] = r.y;
			ys[3] = r.y + r.height - 1;
			ys[4] = r.y + r.height - 1;
			ys[5] = r.y;
			ys[6] = r.y;
		}
		else {
			ys[0] = p.y;
			ys[1] = r.y + r.height - 1;
			ys[2] = r.y + r.height - 1;
			ys[3] = r.y;
			ys[4] = r.y;
			ys[5] = r.y + r.height - 1;
			ys[6] = r.y + r.height - 1;
		}

		// When the point lies within the box's vertical span, the arrow instead leaves the left
		// edge, its base points 2 and 8 pixels from the tip toward the box's middle.
		if (p.y >= r.y && p.y <= r.y + r.height - 1) {
			xs[0] = p.x;
			xs[1] = r.x;
			xs[2] = r.x;
			xs[3] = r.x + r.width - 1;
			xs[4] = r.x + r.width - 1;
			xs[5] = r.x;
			xs[6] = r.x;

			ys[0] = p.y;
			ys[1] = p.y + (p.y < r.y + r.height / 2.0 ? 2 : -8);
			ys[2] = r.y;
			ys[3] = r.y;
			ys[4] = r.y + r.height - 1;
			ys[5] = r.y + r.height - 1;
			ys[6] = p.y + (p.y < r.y + r.height / 2.0 ? 8 : -2);
		}

		// Shadow
		for (int i = 1; i <= 6; i++) {
			xs[i] += shadowOffset;
			ys[i] += shadowOffset;
		}

		Style chartStyle = chart.getStyle();
		// The current font is saved here and restored after the text is painted, so the label's
		// font doesn't leak into later drawing.
		Font f = g.getFont();

		// The shadow is filled with the chart style's "shadow" composite and colour; the composite
		// is set back to null before the balloon is filled.
		Graphics2DFallback.strategy.setComposite(g, chartStyle.getComposite("shadow"));
		g.setFont(ls.getFont());
		g.setColor(chartStyle.getColor("shadow"));

		Polygon2D s = (new Polygon2D(xs, ys, 7));
		s.close();
		g.fill(s);
		mapChartObject(tags, s);

		Graphics2DFallback.strategy.setComposite(g, null);

		for (int i = 1; i <= 6; i++) {
			xs[i] -= shadowOffset;
			ys[i] -= shadowOffset;
		}

		g.setColor(paintStyle.getBackground());
		s = new Polygon2D(xs, ys, 7);
		s.close();
		g.fill(s);
		mapChartObject(tags, s);

		g.setColor(paintStyle.getForeground());
		s = new Polygon2D(xs, ys, 7);
		s.close();
		g.draw(s);
		mapChartObject(tags, s);

		g.setColor(ls.getColor());
		// Text is laid out inside tipBounds, the box without the arrow or shadow, in the text
		// style's colour.
		painter.paint(g, r);
		g.setFont(f);

	}

	@Override
	public void dispose() {
		super.dispose();
		bounds = null;
		emptyPainter = null;
		tipBounds = null;
	}

}
