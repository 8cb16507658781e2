package lt.selmera.chart.style.enums;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;
import lt.selmera.chart.android.stubs.java.awt.TexturePaint;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.math.geom.Polygon2D;

/**
 * Provides specific hatch fill patterns
 */
public class HatchFillPalette {
    /**
     * Creates dot pattern filling. Given color indicates a color of dots.
     *
     * @param backgroundColor dot color.
     */
    public static TexturePaint createDotPaint(Color backgroundColor) {
        // Two-by-two tile with three white pixels and one pixel in the given color. The parameter
        // therefore sets the dot, covering a quarter of the area, not the background.
        BufferedImage texture = new BufferedImage(2, 2, 1);
        texture.setRGB(0, 0, 0xFFFFFFFF);
        texture.setRGB(1, 0, 0xFFFFFFFF);
        texture.setRGB(0, 1, 0xFFFFFFFF);
        texture.setRGB(1, 1, backgroundColor.getRGB());
        // The anchor matches the image, so the pattern repeats every 2 pixels.
        return new TexturePaint(texture, new Rectangle(0, 0, 2, 2));
    }

    /**
     * Creates texture that contains triangles.
     *
     * @param fillColor   background color
     * @param borderColor triangle border color
     */
    public static TexturePaint createTrianglePaint(Color fillColor, Color borderColor) {
        BufferedImage bim = new BufferedImage(10, 10, 1);
        Graphics2D bg = bim.createGraphics();
        bg.setBackground(fillColor);
        bg.clearRect(0, 0, 10, 10);
        bg.setColor(borderColor);

        // The polygon is filled through the wrapper around bg, so it takes the border color set
        // above. The base lies along the top edge with the apex at the bottom middle.
        JavaGraphics g = new JavaGraphics(bg);
        Polygon2D p = new Polygon2D();
        p.addPoint(0, 0);
        p.addPoint(5, 10);
        p.addPoint(10, 0);
        p.close();
        g.fill(p);

        g.dispose();
        return new TexturePaint(bim, new Rectangle(0, 0, 10, 10));
    }

    /**
     * Creates texture that contains crossed 45 degree lines.
     *
     * @param backgroundColor background color
     * @param lineColor       line color
     */
    public static TexturePaint createCrossed45LinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(4, 4, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 4, 4);
        g.setColor(lineColor);
        // Both diagonals end at 4, one past the last pixel, so they run corner to corner and meet
        // the lines of neighbouring tiles.
        g.drawLine(0, 0, 4, 4);
        g.drawLine(0, 4, 4, 0);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates texture that contains crossed 90 degree lines.
     *
     * @param backgroundColor background color
     * @param lineColor       line color
     */
    public static TexturePaint createCrossed90LinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(4, 4, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 4, 4);
        g.setColor(lineColor);
        // Cross through column 2 and row 2 of the 4x4 tile.
        g.drawLine(2, 0, 2, 4);
        g.drawLine(0, 2, 4, 2);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates texture that contains 45 grad. line Non Continuous.
     */
    public static TexturePaint create45NCLinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(5, 5, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 5, 5);
        g.setColor(lineColor);
        // The line stops at 1 and 4, leaving row 0 and column 0 empty so the diagonal breaks at
        // every tile edge.
        g.drawLine(1, 4, 4, 1);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates texture that contains 75 grad. line Non Continuous.
     */
    public static TexturePaint create75NCLinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(5, 5, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 5, 5);
        g.setColor(lineColor);
        // Same gaps as the 45 variant, with the diagonal in the other direction.
        g.drawLine(1, 1, 4, 4);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates texture which draws like a sun.
     *
     * @param backgroundColor background color
     * @param lineColor       the color of the sun shines.
     */
    public static TexturePaint createSunPaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(5, 5, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 5, 5);

        g.setColor(lineColor);
        // Four short strokes arranged around the 2x2 block at (2..3, 2..3), each pointing a
        // different way.
        g.drawLine(0, 2, 2, 2);
        g.drawLine(3, 0, 3, 2);
        g.drawLine(3, 3, 5, 3);
        g.drawLine(2, 3, 2, 5);

        g.dispose();
        // The anchor is 6x6 while the image is 5x5, so tiles repeat every 6 pixels, not 5.
        return new TexturePaint(img, new Rectangle(0, 0, 6, 6));
    }

    /**
     * Creates texture that contains 45 degree lines.
     *
     * @param backgroundColor background color
     * @param lineColor       line color
     */
    public static TexturePaint create45LinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage image = new BufferedImage(5, 5, 1);
        Graphics2D g = image.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 5, 5);
        g.setColor(lineColor);
        // The endpoints at 5 lie past the last pixel. The anchor is 4x4 against a 5x5 image, so
        // tiles repeat every 4 pixels.
        g.drawLine(0, 5, 5, 0);
        g.dispose();
        return new TexturePaint(image, new Rectangle(0, 0, 4, 4));
    }

    /**
     * Creates texture that contains 75 degree lines.
     *
     * @param backgroundColor background color
     * @param lineColor       line color
     */
    public static TexturePaint create75LinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(5, 5, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 5, 5);
        g.setColor(lineColor);
        g.drawLine(0, 0, 5, 5);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates texture that contains 3 75 grad. lines.
     */
    public static TexturePaint createTriple75LinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(5, 5, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 5, 5);
        g.setColor(lineColor);
        // Vertical line at x = 3, horizontal at y = 3, plus the main diagonal.
        g.drawLine(3, 0, 3, 5);
        g.drawLine(0, 3, 5, 3);
        g.drawLine(0, 0, 5, 5);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates background that draws a line, which likes a broken piece if glass.
     * V
     */
    public static TexturePaint createBreakLinePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(6, 6, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 6, 6);
        g.setColor(lineColor);
        // A V shape: down to (3,3), then up to (5,1) in the last column of the 6-pixel tile.
        g.drawLine(0, 0, 3, 3);
        g.drawLine(3, 3, 5, 1);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates background that paints diamonds.
     */
    public static TexturePaint createDiamondPaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(6, 6, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 6, 6);
        g.setColor(lineColor);

        // A drawLine with equal endpoints, as in the third call, marks a single pixel.
        g.drawLine(0, 2, 0, 4);
        g.drawLine(0, 4, 2, 4);
        g.drawLine(2, 2, 2, 2);
        g.drawLine(2, 0, 4, 0);
        g.drawLine(4, 0, 4, 2);
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

    /**
     * Creates background that paints circles.
     */
    public static TexturePaint createCirclePaint(Color backgroundColor, Color lineColor) {
        BufferedImage img = new BufferedImage(8, 8, 1);
        Graphics2D g = img.createGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 8, 8);
        g.setColor(lineColor);
        // Nine single pixels: eight on a ring around (3,3) and the center itself.
        g.drawLine(3, 0, 3, 0);
        g.drawLine(1, 1, 1, 1);
        g.drawLine(5, 1, 5, 1);
        g.drawLine(0, 3, 0, 3);
        g.drawLine(3, 3, 3, 3);
        g.drawLine(6, 3, 6, 3);
        g.drawLine(1, 5, 1, 5);
        g.drawLine(5, 5, 5, 5);
        g.drawLine(3, 6, 3, 6);

        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, img.getWidth(), img.getHeight()));
    }

}
