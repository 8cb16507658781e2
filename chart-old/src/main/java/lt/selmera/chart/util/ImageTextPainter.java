package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.image.a.RotateFilter;
import lt.selmera.util.TextPainter;

/**
 * Draws text into an offscreen image rotated by angle degrees and keeps the rotated outline for
 * hot-spot mapping. findBounds must run before paint, and paint calls it only the first time.
 */
public class ImageTextPainter extends TextPainter {

  private FontMetrics fontMetrics;

  private int angle;

  /**
   * Shared frame with a peer. It serves as ImageObserver and as the source for createImage.
   */
  private static final Component frame = new Frame();

  // image background color
  private Color background = Color.white;

  // text color
  private Color foreground = Color.black;

   public static final int offset = 2;

  private Polygon hotSpotPolygon = new Polygon();
  /**
   * Corners of the rotated label, filled by paint. Before the first paint they are null, so
   * toPolygon then yields an empty polygon.
   */
  private Point points[] = new Point[4];

  private Image image;

  /**
   * Once set, paint reuses the image from the earlier findBounds instead of rendering again.
   */
  private boolean boundsComputed = false;

  // rotation parameters - used to draw the bounding polygon
  private double sinAngle, cosAngle;

  // (originX, originY) is the coordinate of the unrotated label
  private int originX, originY;

  private Dimension size;


  static {
    frame.addNotify();
  }

 /**
  * Creates a painter for multiline text.
  *
  * @param text a <code>String[]</code> whose elements are drawn on
  * separate lines
  */
  public ImageTextPainter(String[] text) {

    super(text);
  }

 /**
  * Creates a painter for one-line text.
  *
  * @param text the text to draw
  */
  public ImageTextPainter(String text) {

    super(text);
  }

 /**
  * Creates a painter for one-line text with a tick mark.
  *
  * @param text the text to draw
  */
  public ImageTextPainter(String text, int charPoint, int i) {

    super(text, charPoint, i);
  }

 /**
  * Creates a painter with no text initially.
  */
  public ImageTextPainter() {
  }

  /**
   * Within this class, only this constructor assigns boundingBox.
   */
  public ImageTextPainter(int angle, Color color) {

     setAngle(angle);

     background = color;

     boundingBox = new Rectangle();
  }


  public void setAngle(int value) {

     angle = value;
  }

  public void serForeground(Color color) { this.foreground = color;}

  public Color getForeground() { return foreground; }

  /**
     * Returns the bounds of this text painter, without actually drawing
     * anything.
     *
     * @param g the graphics context to compute the bounds against
     * @param rect a rectangle whose upper-left corner is where the text will
     * start
     * @return the bounds of this text painter
     * @see #boundingBox
     */
   public Rectangle findBounds(Graphics g, Rectangle rect) {

      fontMetrics = g.getFontMetrics();

      // Degrees to radians, e.g. 90 gives PI/2.
      sinAngle = Math.sin(angle * Math.PI * 2.0/ 360.0);
      cosAngle = Math.cos(angle * Math.PI * 2.0/ 360.0);

      originX = rect.x;
      originY = rect.y;

      // Folds the angle into -90..90 through asin and the sign of sin*cos. For example, 120 has
      // sin 0.866 and cos -0.5, so it becomes 60 and then -60, while 30 stays 30. The field is
      // overwritten, and a second call leaves the folded value unchanged.
      angle = Math.abs((int)Math.round(((Math.asin(sinAngle) * 360.0)
        / Math.PI) / 2.0));

      boundingBox.x = originX;
      boundingBox.y = originY;

      if (sinAngle * cosAngle < 0) angle = -angle;

      // The folded angle is negated for the rotation filter. A new image is built on every call.
      image = new RotatedImageGenerator(g, -angle, text).renderText(foreground);

      boundingBox.add(new Rectangle(originX, originY,
        image.getWidth(frame), image.getHeight(frame)));

      boundsComputed = true;

      return boundingBox;

   } // findBounds(Graphics, Rectangle)

 /**
  * Paints this text painter.
  *
  * @param g the graphics context
  * @param rect the rectangle whose upper-left corner is where the text is drawn
  * @see #boundingBox
  */
   public void paint(Graphics g, Rectangle rect) {

      originX = rect.x;
      originY = rect.y;

      if (!boundsComputed) {

         boundingBox = findBounds(g, rect);
      }

     // rearrange the points
     if (sinAngle * cosAngle > 0) {

         points[0] = new Point((int)(originX + size.height * Math.abs(sinAngle)), originY);
         points[1] = new Point(originX + image.getWidth(frame), (int)(originY
            + size.width * Math.abs(sinAngle)));
         points[2] = new Point((int)(originX + size.width * Math.abs(cosAngle)),
            originY + image.getHeight(frame));
         points[3] = new Point(originX, (int)(originY + size.height * Math.abs(cosAngle)));
     } else {

         points[0] = new Point((int)(originX + size.width * Math.abs(cosAngle)), originY);
         points[1] = new Point(originX + image.getWidth(frame), (int)(originY
            + size.height * Math.abs(cosAngle)));
         points[2] = new Point((int)(originX + size.height * Math.abs(sinAngle)),
            originY + image.getHeight(frame));
         points[3] = new Point(originX, (int)(originY + size.width * Math.abs(sinAngle)));
     }

     // The frame acts as the ImageObserver.
     g.drawImage(image, originX, originY, frame);
   }

  /**
   * Creates a hot spot of this text painter.
   *
   * @param entity an entity collecting hot spot coordinates
   */
  public HotSpotMap mapEntity(ChartEntity entity, HotSpotMap map) {

     // Uses the corners from the last paint.
     hotSpotPolygon = toPolygon(points);

    map.mapEntity(entity, hotSpotPolygon);

     return map;
  }

  /**
   * Converts an array of four points to the bounding polygon, skipping
   * null points.
   *
   * @param points the array of points forming the bounding polygon
   */
  private Polygon toPolygon(Point[] points) {

     Polygon polygon = new Polygon();

     for (int i=0; i < 4; i++)

       if (points[i] != null) polygon.addPoint(points[i].x, points[i].y);

     return polygon;
  }

 /**
  * Returns the bounds of this text painter.
  *
  * @return the bounds of this text painter
  * @see #findBounds
  */
  public Rectangle getBounds() {

    return boundingBox;
  }

   private class RotatedImageGenerator {

      private double angle = 90;

      private String[] lines;

      private ImageFactory factory;


      /**
        * Constructs an image generator that will create a rotated version
        * of the given text. The angle is specified in degrees.
        */
      public RotatedImageGenerator(Graphics g, double angle, String[] lines) {

         this.angle = angle;
         this.lines = lines;
         // Uses a BufferedImage only when g passes Graphics2DFallback's check. Otherwise the frame
         // creates the image.
         factory = (
            (Graphics2DFallback.strategy.isGraphics2D(g))
            ? (ImageFactory) new BufferedImageFactory() :
                  (ImageFactory) new AWTImageFactory());

      } // RotatedImageGenerator(Graphics, double, String[])

     /**
      * Render the image (with the given background).
      */
     public Image renderText(Color textColor) {

       int textWidth = 0;
       int textHeight = 0;

       // Width is the widest line and height is the sum of line heights, with null lines skipped.
       // Lines 40 and 60 wide with height 15 give 60x30.
       for (int i=0; i < lines.length; i++)

         if (lines[i] != null) {

           textWidth = Math.max(textWidth, getFontMetrics(
              ImageTextPainter.this).stringWidth(lines[i]));

           textHeight+= getFontMetrics(
              ImageTextPainter.this).getHeight();
         }

       setSize(ImageTextPainter.this, new Dimension(textWidth, textHeight));

       int fontAscent = getFontMetrics(
          ImageTextPainter.this).getMaxAscent();

       int leading = getFontMetrics(
          ImageTextPainter.this).getLeading();

       int lineHeight = getFontMetrics(
          ImageTextPainter.this).getHeight();

       Image im = factory.createImage(textWidth, textHeight);

       Graphics g = im.getGraphics();

       g.setColor(getBackground(ImageTextPainter.this));

       g.fillRect(0, 0, textWidth, textHeight);

       g.setFont(getFontMetrics(ImageTextPainter.this).getFont());

       g.setColor(textColor);

       // Each line is centred horizontally. A 40-wide line in a 60-wide image starts at x=10, with
       // its baseline at row*lineHeight + ascent + leading, where row counts the non-null lines drawn.
       int row = 0;
       for (int i=0; i < lines.length; i++)

         if (lines[i] != null)

           g.drawString(lines[i], textWidth/2 - getFontMetrics(
              ImageTextPainter.this).stringWidth(lines[i])/2,
              (row++)*lineHeight + fontAscent + leading);

       // Degrees to radians for RotateFilter.
       RotateFilter rf = new RotateFilter(this.angle * Math.PI * 2.0/ 360.0);

       FilteredImageSource fis = new FilteredImageSource(im.getSource(), rf);

       // The rotated result is a new image produced from the filtered source, so its size comes
       // from the filter rather than from the unrotated text.
       im = getFrame().createImage(fis);

       g.dispose();

       return im;
     }
  }

  /**
   * Interface for image creation.
   */
  private interface ImageFactory {

     /**
       * Construct a java.awt.Image.
       */
     Image createImage(int width, int height);

  } // ImageFactory


  /**
   * Use the pre-1.2 method for creating images.
   */
  private static final class AWTImageFactory implements ImageFactory {

     public Image createImage(int width, int height) {

        Image image = getFrame().createImage(width, height);

        if (image == null)
           throw new RuntimeException("Could not create image buffer");

        return image;
     }
  } // AWTImageFactory


  /**
   * Encapsulates a v1.2-style BufferedImage.
   */
  private static final class BufferedImageFactory implements ImageFactory {

     public Image createImage(int width, int height) {

        // ARGB allows the background colour to carry alpha.
        return new BufferedImage(width, height,
           BufferedImage.TYPE_INT_ARGB);
     } // createImage(int, int)
  }

  /**
   * Static accessors used by RotatedImageGenerator to read painter state.
   */
  static FontMetrics getFontMetrics(ImageTextPainter p) {

     return p.fontMetrics;
  }

  static Dimension setSize(ImageTextPainter p, Dimension d) {

    p.size = d;

    return d;
  }

  static Color getBackground(ImageTextPainter p) {

     return p.background;
  }

  static Component getFrame() {

    return frame;
  }

}
