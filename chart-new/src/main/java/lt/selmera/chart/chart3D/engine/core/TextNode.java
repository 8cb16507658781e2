/*
 * Holds a text label at a 3D position with a font, color and rotation, and works out the screen
 * rectangle the rotated text covers. prepare measures the text with the given graphics, turns its
 * box about the anchor, and stores the offsets and bounding box. setBoudingBox takes a ready-made
 * box instead and derives the offsets from it.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;
import lt.selmera.chart.android.stubs.java.awt.font.LineMetrics;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

final class TextNode extends Renderable {
	
	protected String text;

	protected Font font;

	protected int color;

	protected lt.selmera.math.geom.Rectangle2D boundingBox = new lt.selmera.math.geom.Rectangle2D();

	protected double rotationAngle;

	protected Vector3d position;

	protected int offsetX;
	protected int offsetY;
	
	public TextNode(String text, 
					Font font, 
					int color, 
					Point3D position, 
					double rotationAngle,
					int selectionID) {
		super();
		this.text = text;
		this.font = font;
		this.color = color;
		this.rotationAngle = rotationAngle;
		// Copies the coordinates, so later changes to the passed point do not move the node.
		this.position = new Vector3d(position.x, position.y, position.z);
		this.selectionId = selectionID;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Keeps the given object rather than a copy, and rounds its corner minus position.x and
	 * position.y into the offsets.
	 */
	public void setBoudingBox(lt.selmera.math.geom.Rectangle2D boundingBox) {
		this.boundingBox = boundingBox;
		offsetX = (int) (this.boundingBox.x -position.x + 0.5);
		offsetY = (int) (this.boundingBox.y -position.y + 0.5);
	}
	
	public void prepare(Graphics2D graphics) {
		Font initial = graphics.getFont();
		graphics.setFont(this.font);
		FontRenderContext fontRenderContext = graphics.getFontRenderContext();
		LineMetrics lm = font.getLineMetrics(text,
				fontRenderContext);
		boolean antiAliased =  fontRenderContext.getPaint().isAntiAlias();
		if(antiAliased){
			//turn off antialiasing for stringBounds calculation
			fontRenderContext.getPaint().setAntiAlias(false);
		}
		int width= (int) font.getStringBounds(text,fontRenderContext).getWidth();
		if(antiAliased){
			//turn on antialiasing back
			fontRenderContext.getPaint().setAntiAlias(true);
		}
		// The unrotated box runs from h above the baseline (a negative value) to h1 below it, one
		// pixel past the descent.
		int h = - (int) lm.getAscent();
		int h1 = (int) lm.getDescent() + 1;
	
		graphics.setFont(initial);
	
		double cosAngle = StrictMath.cos(rotationAngle);
		double sinAngle = StrictMath.sin(rotationAngle);
	
		// Each corner (x, y) is rotated to (x cos - y sin, x sin + y cos). At angle 0, with width
		// 40, ascent 10 and descent 3, the corners span x 0..40 and y -10..4, giving offsets (0,
		// -10) and a 40 by 14 box. At a quarter turn, the same text spans about x -4..10 and y
		// 0..40.
		double x1 = -h * sinAngle;
		double y1 = h * cosAngle;
		double x2 = width * cosAngle - h * sinAngle;
		double y2 = width * sinAngle + h * cosAngle;
		double x3 = width * cosAngle - h1 * sinAngle;
		double y3 = width * sinAngle + h1 * cosAngle;
		double x4 = -h1 * sinAngle;
		double y4 = h1 * cosAngle;
		
		double minX = Math.min(Math.min(Math.min(x1, x2), x3), x4);
		double maxX = Math.max(Math.max(Math.max(x1, x2), x3), x4);
		
		double minY = Math.min(Math.min(Math.min(y1, y2), y3), y4);
		double maxY = Math.max(Math.max(Math.max(y1, y2), y3), y4);

		offsetX = (int)Math.round(minX);
		offsetY = (int)Math.round(minY);
		
		// bounding box of the rotated text
	    boundingBox.x = (int) (position.x + offsetX + 0.5);
	    boundingBox.y = (int) (position.y + offsetY + 0.5);
	    boundingBox.width   = (int) ((maxX - minX) + 0.5);
	    boundingBox.height  = (int) ((maxY - minY) + 0.5);
	
	}

}
