package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * Provides static access to a set of hatch fill patterns. These fill patterns
 * can be assigned to Pie sectors, bars, etc...
 */
public class HatchFillPalette {
	
	/**
	 *
	 * Provides a dotted fill pattern
	 */
	public static TexturePaint GREEN_DOT_PAINT = createDotPaint(Color.black);

	/**
	 *
	 * Provides a dotted fill pattern
	 */
	public static TexturePaint BLUE_DOT_PAINT = createDotPaint(Color.blue);

	/**
	 *
	 * Provides a fill pattern created from Triangle
	 * shapes
	 */
	public static TexturePaint GRAY_TRIANGLE_PAINT = createTrianglePaint(Color.cyan, Color.lightGray);


	/**
	 *
	 * Provides a horizontal and vertical cross-hatch fill pattern
	 */
	public static TexturePaint BLACK_CROSSED_90_LINE_PAINT = createCrossed90LinePaint(Color.darkGray, Color.black);

	/**
	 *
	 * Provides a diagonal cross-hatch fill pattern
	 */
	public static TexturePaint BLUE_CROSSED_45_LINE_PAINT = createCrossed45LinePaint(Color.gray, Color.blue);
	

	/**
	 *
	 * Provides a diagonally-striped fill pattern
	 */
	public static TexturePaint RED_45_LINE_PAINT = create45LinePaint(Color.green, Color.red);	

/**
	 *
	 * Provides a diagonally-striped fill pattern.
	 */
	public static TexturePaint MAGENTA_75_LINE_PAINT = create75LinePaint(Color.lightGray, Color.magenta);

	/**
	 * 	Provides a "sun" fill pattern
	 **/
	public static TexturePaint DARKGRAY_SUN_PAINT = createSunPaint(Color.magenta, Color.darkGray);

	/**
	 *
	 * Provides a diagonally-striped fill pattern
	 */
	public static TexturePaint GREEN_45_NC_LINE_PAINT = create45NCLinePaint(Color.orange, Color.green);	

	/**
	 *
	 * Provides a diagonally-striped fill pattern
	 */
	public static TexturePaint YELLOW_75_NC_LINE_PAINT = create75NCLinePaint(Color.pink, Color.yellow);

	/**
	 *
	 * Provides a diagonal, horizontal & vertical cross-hatch fill pattern
	 */
	public static TexturePaint BLUE_TRIPLE_75_LINE_PAINT = createTriple75LinePaint(Color.red, Color.blue);
	
	/**
	 *
	 * Provides a "jagged break" fill pattern
	 */
	public static TexturePaint GRAY_BREAK_LINE_PAINT = createBreakLinePaint(Color.white, Color.gray);

	/**
	 *
	 * Provides a "diamond" fill pattern.
	 */
	public static TexturePaint DARKGRAY_DIAMOND_PAINT = createDiamondPaint(Color.yellow, Color.darkGray);

	/**
	 * 	Provides a "circle" fill pattern
	 **/
	public static TexturePaint CIRCLE_FILL = createCirclePaint(Color.white, Color.red);
	
	/**
	 * 	Create a "dot" style fill pattern
	 */
	public static TexturePaint createDotPaint(Color color) {
        // The public paint fields are not final and are built at class load, so reassigning one
        // affects every user. Tiles are TYPE_INT_RGB with no alpha, so every pattern is opaque.
        // Here only the bottom-right pixel of the 2x2 tile takes the color, giving one dot per 4
        // pixels on a white background.
        BufferedImage bufferedImage = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        bufferedImage.setRGB(0, 0, Color.white.getRGB());
        bufferedImage.setRGB(1, 0, Color.white.getRGB());
        bufferedImage.setRGB(0, 1, Color.white.getRGB());
        bufferedImage.setRGB(1, 1, color.getRGB());
        return new TexturePaint(bufferedImage, new Rectangle(0, 0, 2, 2));
    }

	/**
	 * 	Create a Triangle-based fill pattern
	 */
	public static TexturePaint createTrianglePaint(Color bg, Color fg) {
	    // clearRect fills with the color given to setBackground, not setColor. The triangle's base
	    // runs along the top edge and its apex is at bottom center (5,10).
	    BufferedImage bufferedImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2d = bufferedImage.createGraphics();
	    g2d.setBackground(bg);
			g2d.clearRect(0, 0, 10, 10);
	    GeneralPath shape = new GeneralPath();
	    shape.moveTo(0.0F, 0.0F);
	    shape.lineTo(5.0F, 10.0F);
	    shape.lineTo(10.0F, 0.0F);
	    shape.closePath();
			g2d.setColor(fg);
	    g2d.fill(shape);
	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, 10, 10));
	}

	
	/**
	 * 	Create a crossed diagonal line fill pattern
	 */
	public static TexturePaint createCrossed45LinePaint(Color bg, Color fg) {
		// The lines end at 4, outside the 4x4 image, and are clipped. Because the corners touch,
		// repeated tiles join into a continuous diagonal lattice.
		BufferedImage bufferedImage = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, 4, 4);
		g.setColor(fg);
		g.drawLine(0, 0, 4, 4);
		g.drawLine(0, 4, 4, 0);
		return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}
	
	
	

	/**
	 * 	Create a crossed horizontal and vertical line fill pattern
	 */
	public static TexturePaint createCrossed90LinePaint(Color bg, Color fg) {
	    // Lines at x=2 and y=2 repeat every 4 pixels, forming a square grid with a 4-pixel pitch.
	    BufferedImage bufferedImage = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
	    Graphics g = bufferedImage.createGraphics();
	    g.setColor(bg);
	    g.fillRect(0, 0, 4, 4);
	    g.setColor(fg);
	    g.drawLine(2, 0, 2, 4);
	    g.drawLine(0, 2, 4, 2);
	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}

	/**
	 * 	Create a North-East direction short line fill pattern
	 */
	public static TexturePaint create45NCLinePaint(Color bg, Color fg) {
		// The segment stops one pixel short of the tile edges, so strokes in neighbouring tiles do
		// not join and the dashes stay separate.
		BufferedImage bufferedImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, 5, 5);
		g.setColor(fg);
		g.drawLine(1, 4, 4, 1);
		return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}	

	/**
	 * 	Create a South-East direction short line fill pattern
	 */
	public static TexturePaint create75NCLinePaint(Color bg, Color fg) { 
	    // Same as create45NCLinePaint but mirrored, running from (1,1) to (4,4), still clear of
	    // the edges.
	    BufferedImage bufferedImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
	    Graphics g = bufferedImage.createGraphics();
	    g.setColor(bg);
	    g.fillRect(0, 0, 5, 5);
	    g.setColor(fg);
	    g.drawLine(1, 1, 4, 4);
	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}
	
	/**
	 * Create a "sun" fill pattern
	 */
	public static TexturePaint createSunPaint(Color bg, Color fg) {
		// Four 3-pixel strokes surround the tile center, each turned a quarter from the previous
		// one.
		BufferedImage bufferedImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, 5, 5);
		g.setColor(fg);
		g.drawLine(0, 2, 2, 2);
		g.drawLine(3, 0, 3, 2);
		g.drawLine(3, 3, 5, 3);
		g.drawLine(2, 3, 2, 5);
		return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}

	


	/**
	 * Create a North-East diagonal line fill pattern
	 */
	public static TexturePaint create45LinePaint(Color bg, Color fg) {	
		BufferedImage bufferedImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, 5, 5);
		g.setColor(fg);
		// The line runs corner to corner across the 5x5 tile. Its far end is clipped.
		g.drawLine(0, 5, 5, 0);	
		return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}

	
	/**
	 * 	Create a South-East diagonal line fill pattern
	 */
	public static TexturePaint create75LinePaint(Color bg, Color fg) { 
	    // The diagonal from (0,0) meets the next tile's start, giving unbroken stripes every 5
	    // pixels.
	    BufferedImage bufferedImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
	    Graphics g = bufferedImage.createGraphics();
	    g.setColor(bg);
	    g.fillRect(0, 0, 5,5);
    	g.setColor(fg);
  	  g.drawLine(0, 0, 5, 5);
	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}


	/**
	 * Create a fill pattern of vertical, horizontal and diagonal lines
	 */
	public static TexturePaint createTriple75LinePaint(Color bg, Color fg) {
	    // A vertical line at x=3, a horizontal line at y=3 and the main diagonal share the tile,
	    // crossing at (3,3).
	    BufferedImage bufferedImage = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
	    Graphics g = bufferedImage.createGraphics();
	    g.setColor(bg);
	    g.fillRect(0, 0, 5,5);
	    g.setColor(fg);
	    g.drawLine(3, 0, 3, 5);
	    g.drawLine(0, 3, 5, 3);
	    g.drawLine(0, 0, 5, 5);
	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}
	
	/**
	 * Create a Jagged Line Break fill pattern
	 */
	public static TexturePaint createBreakLinePaint(Color bg, Color fg) {
		// A V shape: down-right to (3,3), then up-right to (5,1). Column 5 and row 5 stay
		// background, leaving gaps between tiles.
		BufferedImage bufferedImage = new BufferedImage(6, 6,BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.createGraphics();

 	    g.setColor(bg);
 	    g.fillRect(0, 0, 6,6);
 	    g.setColor(fg);
 	    g.drawLine(0, 0, 3, 3);
 	    g.drawLine(3, 3, 5, 1);
 	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}

	

	/**
	 * Create a Pixel Quilt (Diamond shape) fill pattern
	 */
	public static TexturePaint createDiamondPaint(Color bg, Color fg) {
	    // drawLine with equal endpoints, as in (2,2,2,2), paints exactly one pixel.
	    BufferedImage bufferedImage = new BufferedImage(6, 6,BufferedImage.TYPE_INT_RGB);
	    Graphics g = bufferedImage.createGraphics();
	    g.setColor(bg);
	    g.fillRect(0, 0, 6,6);
	    g.setColor(fg);
	    g.drawLine(0, 2, 0, 4);
	    g.drawLine(0, 4, 2, 4);
	    g.drawLine(2, 2, 2, 2);
	    g.drawLine(2, 0, 4, 0);
	    g.drawLine(4, 0, 4, 2);
	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}


	/**
	 * Create a pixelated circle fill pattern
	 */
	public static TexturePaint createCirclePaint(Color bg, Color fg) {
	    // Nine single pixels form a ring of radius 3 around (3,3) plus its center. Row 7 and
	    // column 7 stay empty, so the circles do not touch.
	    BufferedImage bufferedImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
	    Graphics g = bufferedImage.createGraphics();

 	    g.setColor(bg);
 	    g.fillRect(0, 0, 8,8);
 	    g.setColor(fg);
 	    g.drawLine(3, 0, 3, 0);
 	    g.drawLine(1, 1, 1, 1);
 	    g.drawLine(5, 1, 5, 1);
 	    g.drawLine(0, 3, 0, 3);
 	    g.drawLine(3, 3, 3, 3);
 	    g.drawLine(6, 3, 6, 3);
 		g.drawLine(1, 5, 1, 5);
 	    g.drawLine(5, 5, 5, 5);
 	    g.drawLine(3, 6, 3, 6);
 	    return new TexturePaint(bufferedImage, new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight()));
	}	
	
}
