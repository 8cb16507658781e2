/*
 * Chooses the fill paint for one tag. When a hatch pattern is stored under the tag, the paint is
 * built from that pattern and the two colors of MultiColorStyle. Otherwise it falls back to the
 * paint stored through setPaint, so a stored pattern takes precedence.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public class HatchStyle<Tag extends AbstractPaintTags> extends MultiColorStyle<Tag> {

	private static final long serialVersionUID = 7130057506511554014L;

	
	public HatchStyle(Style style, String tag) {
		super(style, tag);
	}
	
	public void setPaint(Paint paint) {
		style.setPaint(paint, tag);
	}
	
	public void setHatchFill(HatchFills fill) {
		style.setProperty(tag, "hatch", fill);
	}
	
	public HatchFills getHatchFill() {
		return (HatchFills) style.getProperty(tag, "hatch");
	}
	
	
	public Paint getPaint() {
		
		HatchFills fill = getHatchFill();
		
		if (fill != null) {
			Color[] colors = getColors();
			return fill.getPaint(colors[0], colors[1]);
		}
		return (Paint) style.getPaint(tag);
	}
	
	
}
