/*
 * A chart view that draws one text label. The constructor tags its style "title" and sets up a
 * centered text painter with zero margin. setOrientation swaps in a horizontal or a 90-degree
 * rotated painter and keeps the current alignments. getPreferredSize measures the text with the
 * text style's font. paint draws the background shape, then the text, and records the view in the
 * container's chart objects map.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import java.util.List;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.Rotated90TextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public class LabelView<E extends AbstractPaintTags> extends AbstractView<E> {
	
	private static final long serialVersionUID = -8699249250080688548L;
	private String text;
	private AbstractTextPainter textPainter;
	private TextStyle<E> textStyle;
	
	public LabelView(String text) {
		style.setTag("title");
		textStyle = style.getTextStyle();
		this.text = text;
		// The text is held both here and in the painter, and setText updates both, so a painter
		// rebuilt by setOrientation starts with the current text.
		textPainter = new TextPainter(text, Alignment.CENTER, Alignment.CENTER);
		textPainter.setMargin(0);
	}
	
	public LabelView() {
		this("");
	}
	
	public void setText(String text) {
		this.text = text;
		textPainter.setText(text);
	}
	
	public String getText() {
		return text;
	}
	
	public void setHorizontalAlignment(Alignment hal) {
		textPainter.setHorizontalAlignment(hal);
	}
	
	public void setVerticalAlignment(Alignment val) {
		textPainter.setVerticalAlignment(val);
	}
	
	/**
	 * The alignments are read before the painter is replaced so that they carry over. Each branch
	 * sets the margin back to zero, as the constructor does. Any other enum value leaves the
	 * painter as it was.
	 */
	public void setOrientation(Orientation o) {
		Alignment hAlignment = textPainter.getHorizontalAlignment();
		Alignment vAlignment = textPainter.getVerticalAlignment();
		switch(o) {
			case HORIZONTAL:
				textPainter = new TextPainter(text, hAlignment, vAlignment);
				textPainter.setMargin(0);
			break;
			case VERTICAL:
				textPainter =  new Rotated90TextPainter(text);
				textPainter.setHorizontalAlignment(hAlignment);
				textPainter.setVerticalAlignment(vAlignment);
				textPainter.setMargin(0);
			break;
		}
	}
	
	@Override
	public Dimension getPreferredSize(AbstractGraphics g) {
		AbstractGraphics graphics = g;
		// Hints go onto the graphics before the metrics are read, so the size is measured under
		// the paint style's rendering hints.
		Graphics2DFallback.strategy.setHints(graphics, paintStyle.getRenderingHints());
		FontMetrics metrics = graphics.getFontMetrics(this.textStyle.getFont());
		return textPainter.getMinimumSize(metrics);
	}

	@Override
	protected void paint(AbstractGraphics g) {
		AbstractGraphics graphics = g;
		ChartObjectsMap com = getContainer().getChartObjectsMap();
		Rectangle2D bounds = getBounds();
		// The shape and the object map use a rectangle one unit smaller on each side, so a 100x20
		// view gives 99x19.
		bounds.width-=1;
		bounds.height-=1;
		ShapePainter.paint(graphics, LabeledChartPaintTags.DEFAULT, getPaintMode(), bounds, getStyle());
		graphics.setRenderingHints(getPaintStyle().getRenderingHints());
		graphics.setColor(this.textStyle.getColor());
		graphics.setFont(this.textStyle.getFont());
		textPainter.paint(graphics, this.getBounds());
		// The label is mapped only after painting, using the reduced bounds.
		com.mapChartObject(this, LabeledChartPaintTags.DEFAULT, bounds);
	}

	public TextStyle<E> getTextStyle() {
		return this.textStyle;
	}
	
	@Override
	public AbstractStyle getStyle(StyleType type) {
		// Only TEXT is answered with the label's own style; all other types go to the superclass.
		if(type == StyleType.TEXT) {
			return this.textStyle;
		}
		else {
			return super.getStyle(type);
		}
	}
	
	@Override
	public Object getParent() {
		return this;
	}
	
	public List<?> getContainingObjects() {
		return null;
	}
}
