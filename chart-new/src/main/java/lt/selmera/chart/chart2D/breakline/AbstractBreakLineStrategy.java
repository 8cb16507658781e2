/*
 * Gives break line strategies shared painting: draw fills the bounds through ShapePainter with the
 * default paint tags, and drawAxisBreak paints a "~" mark at two points. drawAxisBreak saves the
 * font, clip and color of the graphics, applies its own, paints, then restores them so the
 * caller's state is unchanged.
 */
package lt.selmera.chart.chart2D.breakline;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Abstract base class for break line strategies. Paints the "~"
 * axis break markers.
 */
public abstract class AbstractBreakLineStrategy implements BreakLineStrategy, Serializable {
	private static final long serialVersionUID = -3028592348067468752L;
	private Font labelFont = new Font("Arial",Font.PLAIN
		,17);
	private Color labelColor = Color.BLACK;
	/**
	 * One painter per instance, reused on every call; drawAxisBreak sets its text before painting.
	 */
	private TextPainter textPainter = new TextPainter("",Alignment.CENTER,Alignment.CENTER);
	public static boolean alternateMode;
	
	public AbstractBreakLineStrategy(){
	}
	
	public void draw(AbstractGraphics g,Orientation orientation,PaintMode paintMode,Rectangle2D bounds,Style style){
		ShapePainter.paintFill(g,DefaultPaintTags.DEFAULT,paintMode,bounds,style);
	}
	
	protected void drawAxisBreak(AbstractGraphics g, Point2D z0, Point2D z1){
		Font oldFont = g.getFont();
		Rectangle2D oldClip = g.getClipBounds();
		Color oldColor = g.getColor();
		g.setFont(this.labelFont);
		g.setColor(this.labelColor);
		// The clip is cleared so marks that fall outside the current clip still appear.
		g.setClip(null);
		textPainter.setText("~");
		Rectangle2D drawBounds = new Rectangle2D(z0.x,z0.y,1,1);
		textPainter.paint(g,drawBounds);
		// Only y moves, so the second mark keeps z0's x and sits in the same column as the first.
		drawBounds.y=z1.y;
		textPainter.paint(g,drawBounds);
		g.setColor(oldColor);
		g.setClip(oldClip);
		g.setFont(oldFont);
	}
}
