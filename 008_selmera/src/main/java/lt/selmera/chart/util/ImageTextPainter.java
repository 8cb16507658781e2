/*
 * Turns one or more text lines into a rotated image so chart labels can be drawn at an angle.
 * findBounds reads the font metrics from the Graphics, renders the non-null lines centered onto a
 * filled background, rotates the result with RotateFilter and grows the bounding box to the
 * rotated image's size. paint draws that image at the location and stores the four corners of the
 * rotated text, which mapEntity turns into a polygon for the hot-spot map. The fields metrics,
 * sin, cos, textSize, rotatedImage and corners carry state between these calls, so findBounds must
 * run before paint, and paint before mapEntity.
 */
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

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.image.filter.RotateFilter;

/**
 * Text painter that draws the text as a rotated image.
 */
public class ImageTextPainter extends ChartTextPainter {


    private FontMetrics metrics;
    private int angle;
    /**
     * Shared hidden frame, made displayable in the static block below, so it can create AWT images
     * and serve as the ImageObserver for sizes and drawing.
     */
    private static final Component frame = new Frame();
    private Color background = Color.white;
    private Color foreground = Color.black;
    public static final int offset = 2;
    private Polygon polygon = new Polygon();
    private Point[] corners = new Point[4];
    private Image rotatedImage;
    private boolean boundsFound = false;
    private double sin, cos;
    private int originX, originY;
    private Dimension textSize;

    static {
        frame.addNotify();
    }


    /**
     * Only this constructor sets the background colour and allocates a new boundingBox here.
     */
    public ImageTextPainter(int angle, Color c) {
        super();
        setAngle(angle);
        background = c;
        boundingBox = new Rectangle();
    }


    public ImageTextPainter(String s, int align1, int align2) {
        super(s, align1, align2);
    }


    public ImageTextPainter(String s) {
        super(s);
    }

    public ImageTextPainter(String[] s) {
        super(s);
    }

    public ImageTextPainter() {
        super();
    }

    public void setAngle(int i) {
        angle = i;
    }


    public void serForeground(Color c) {
        foreground = c;
    }

    public Color getForeground() {
        return foreground;
    }


    /**
     * This method returns the bounding rectangle for the text component.
     *
     * @param g graphics
     * @param location a location hint for this painter.
     */
    public Rectangle findBounds(Graphics g, Rectangle location) {
        metrics = g.getFontMetrics();

        // Degrees to radians; sin and cos keep the requested angle and later choose the corner
        // layout in paint.
        sin = Math.sin((angle * Math.PI * 2) / 360);
        cos = Math.cos((angle * Math.PI * 2) / 360);

        originX = location.x;
        originY = location.y;

        // Folds the angle into 0..90 through asin, then negates it when sin*cos is negative,
        // overwriting the field. For 120, sin is 0.866 and cos is -0.5, so asin gives 60 and the
        // negative product makes it -60; the generator then gets 60. For 30 the angle stays 30 and
        // the generator gets -30.
        angle = Math.abs((int) Math.round(Math.asin(sin) * 360 / Math.PI / 2));

        boundingBox.x = originX;
        boundingBox.y = originY;

        if ((sin * cos) < 0) {
            angle = (-angle);
        }

        // render also sets textSize as a side effect, and paint needs that value for the corners.
        RotatedImageGenerator generator = new RotatedImageGenerator(g, -angle, text);

        rotatedImage = generator.render(foreground);

        // Rectangle.add takes the union, so the box always covers the rotated image placed at the
        // origin.
        boundingBox.add(new Rectangle(originX, originY, rotatedImage.getWidth(frame), rotatedImage.getHeight(frame)));

        boundsFound = true;
        return boundingBox;
    }


    public void paint(Graphics g, Rectangle location) {
    // The flag is read before drawing; when sharedFlag is set it is later stored as this value
    // plus one.
    int gFlag = Graphics2DFallback.fallbackFlag;
        originX = location.x;
        originY = location.y;
        // Bounds and the image are built only once. Later paints reuse rotatedImage and only move
        // the origin.
        if (!boundsFound) {
            boundingBox = findBounds(g, location);
        }

        // The corners touch the image edges at offsets that depend on which of textSize width or
        // height goes with |sin| or |cos|. The else branch also covers sin*cos equal to zero, as
        // at 0 or 90 degrees.
        if ((sin * cos) > 0) {
            //corners of the rotated text inside the image
            corners[0] = new Point(
                (int) (originX + textSize.height * Math.abs(sin)),
                originY);
            corners[1] = new Point(originX + rotatedImage.getWidth(frame),
                                   (int) (originY +
                                          textSize.width * Math.abs(sin)));

            corners[2] = new Point(
                (int) (originX + textSize.width * Math.abs(cos)),
                originY + rotatedImage.getHeight(frame));
            corners[3] = new Point(originX,
                                   (int) (originY +
                                          textSize.height * Math.abs(cos)));
        } else {
            corners[0] = new Point(
                (int) (originX + textSize.width * Math.abs(cos)),
                originY);
            corners[1] = new Point(originX + rotatedImage.getWidth(frame),
                                   (int) (originY +
                                          textSize.height * Math.abs(cos)));

            corners[2] = new Point(
                (int) (originX + textSize.height * Math.abs(sin)),
                originY + rotatedImage.getHeight(frame));
            corners[3] = new Point(originX,
                                   (int) (originY +
                                          textSize.width * Math.abs(sin)));
        }

        g.drawImage(rotatedImage, originX, originY, frame);
        if (AbstractChartObject.sharedFlag) {
            Graphics2DFallback.fallbackFlag = gFlag + 1;
        }
    }


    public HotSpotMap mapEntity(ChartEntity ent, HotSpotMap mapper) {
        // Corners are only filled in by paint; before the first paint all four are null, so the
        // polygon is empty.
        polygon = buildPolygon(corners);
        mapper.mapEntity(ent, polygon);
        return mapper;
    }


    private Polygon buildPolygon(Point[] corners) {
        //polygon through the corners of the rotated text
        Polygon ret = new Polygon();
        int i = 0;
        while (i < 4) {
            // Null corners are skipped rather than added as points.
            if (corners[i] != null) {
                ret.addPoint(corners[i].x, corners[i].y);
            }
            i++;
        }
        return ret;
    }


    //Renders the text lines into an image rotated by the given angle
    private class RotatedImageGenerator {
        private double angle = 90;
        private String[] lines;
        private ImageFactory factory;


        /**
         * a is in degrees and is converted to radians for RotateFilter in render.
         */
        public RotatedImageGenerator(Graphics g, double a, String[] s) {
            angle = a;
            lines = s;
            // ARGB BufferedImages are used only for Graphics2D targets. Otherwise the hidden frame
            // creates the images.
            factory = Graphics2DFallback.strategy.isGraphics2D(g) ?
                          (ImageFactory) new BufferedImageFactory() :
                          (ImageFactory) new AWTImageFactory();
        }


        public Image render(Color c) {
            Image img;
            int maxwidth = 0;
            int maxheight = 0;
            int i = 0;
            while (i < lines.length) {
                if (lines[i] != null) {
                    maxwidth = Math.max(maxwidth,
                                        metrics.stringWidth(lines[i]));
                    maxheight += metrics.getHeight();
                }
                i++;
            }

            // Writes the enclosing painter's textSize, which paint reads when it computes the
            // corners.
            ImageTextPainter.this.textSize = new Dimension(maxwidth, maxheight);

            int ascent = metrics.getMaxAscent();
            int leading = metrics.getLeading();
            int h = metrics.getHeight();

            // Text with no non-null lines gives a 0x0 size, which BufferedImage rejects, so the
            // image is made at least 1x1.
            img = factory.createImage(Math.max(1, maxwidth), Math.max(1, maxheight));

            Graphics g = img.getGraphics();
            g.setColor(ImageTextPainter.this.background);
            // Fills using the unclamped size, so for empty text nothing is filled in the 1x1
            // image.
            g.fillRect(0, 0, maxwidth, maxheight);
            g.setFont(metrics.getFont());

            g.setColor(c);

            i = 0;
            int row = 0;
            while (i < lines.length) {
                if (lines[i] == null) {
                    i++;
                    continue;
                }
                // Each line is centered horizontally. With maxwidth 80 and a line 50 wide, x is
                // 15. The baseline of the row-th non-null line is row*h + ascent + leading.
                g.drawString(lines[i], maxwidth / 2 -
                             metrics.stringWidth(lines[i]) / 2,
                             row * h + ascent + leading);
                // row counts only drawn lines, so null entries leave no blank gap.
                row++;
                i++;
            }

            // Degrees to radians for the filter.
            RotateFilter rf = new RotateFilter((angle * Math.PI * 2) / 360);

            FilteredImageSource fis = new FilteredImageSource(
                img.getSource(), rf);

            // The frame builds the rotated image from the filtered source. The unrotated image's
            // Graphics is disposed only after that.
            img = frame.createImage(fis);
            g.dispose();
            return img;
        }


    }


    private interface ImageFactory {
        public Image createImage(int w, int h);
    }

    /**
     * Graphics2D targets get an ARGB image from this factory.
     */
    private static final class BufferedImageFactory implements ImageFactory {
        public Image createImage(int w, int h) {
            Image img;

            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

            return img;
        }
    }


    private static final class AWTImageFactory implements ImageFactory {
        public Image createImage(int w, int h) {
            Image img;
            // A null result from the frame becomes a RuntimeException instead of being returned.
            img = frame.createImage(w, h);
            if (img != null) {
                return img;
            }
            throw new RuntimeException("Could not create image buffer");
        }
    }

}
