/*
 * Image filter that rotates an incoming image by an angle in radians. setDimensions computes the
 * rotated bounding box, allocates a buffer of source size and reports the destination size to the
 * consumer. The setPixels overloads store source pixels in that buffer as default RGB values.
 * imageComplete then builds each destination row by mapping points back into the source and taking
 * the nearest source pixel, sending rows from top to bottom. Destination pixels that fall outside
 * the source are zero, which is fully transparent in the default RGB model.
 */
package lt.selmera.image.a;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

import lt.selmera.chart.util.LinkComponentBase;

public class RotateFilter extends ImageFilter {
    private static ColorModel defaultRGB = ColorModel.getRGBdefault();
    private double angle;
    private double sin;
    private double cos;
    /**
     * Scratch output for transformPoint and inverseTransformPoint, reused for every point.
     */
    private double[] coord = new double[2];
    /**
     * Source pixels in default RGB, row-major with srcWidth pixels per row.
     */
    private int[] raster;
    /**
     * Negated top-left corner of the rotated box; adding the offsets moves the rotated image so
     * its box starts at (0, 0).
     */
    private int xoffset;
    private int yoffset;
    private int srcWidth;
    private int srcHeight;
    private int dstWidth;
    private int dstHeight;

    public RotateFilter(double angle) {
        super();
        this.angle = angle;
        sin = Math.sin(angle);
        cos = Math.cos(angle);
    }

    /**
     * Rotates (x, y) by the angle; inverseTransformPoint applies the opposite rotation, so each
     * undoes the other.
     */
    public void transformPoint(double x, double y, double[] ret) {
        ret[0] = cos * x + sin * y;
        ret[1] = cos * y - sin * x;
    }

    public void inverseTransformPoint(double x, double y, double[] ret) {
        ret[0] = cos * x - sin * y;
        ret[1] = cos * y + sin * x;
    }

    /**
     * Replaces bounds in place with the smallest integer rectangle that holds all four rotated
     * corners. The + 1 makes the result one pixel wider and taller than the span: at angle 0, a 10
     * by 20 box at the origin becomes (0, 0, 11, 21). If LinkComponentBase.toggleFlag is set,
     * controlFlag is also set to the opposite of its value on entry.
     */
    public void computeBounds(Rectangle bounds) {
        boolean flag = LinkComponentBase.controlFlag;
        double x = Double.POSITIVE_INFINITY;
        double y = Double.POSITIVE_INFINITY;
        double width = Double.NEGATIVE_INFINITY;
        double height = Double.NEGATIVE_INFINITY;
        // transform the four corners and take their extent
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 2; i++) {
                transformPoint(bounds.x + i * bounds.width, bounds.y + j
                    * bounds.height, coord);
                x = Math.min(x, coord[0]);
                y = Math.min(y, coord[1]);
                width = Math.max(width, coord[0]);
                height = Math.max(height, coord[1]);
            }
        }
        bounds.x = (int) Math.floor(x);
        bounds.y = (int) Math.floor(y);
        bounds.width = (int) Math.ceil(width) - bounds.x + 1;
        bounds.height = (int) Math.ceil(height) - bounds.y + 1;
        if (LinkComponentBase.toggleFlag)
            LinkComponentBase.controlFlag = !flag;
    }

    @Override
    public void setDimensions(int width, int height) {
        // controlFlag is read before computeBounds can change it; toggleFlag is flipped at the end
        // when it was true.
        boolean flag = LinkComponentBase.controlFlag;
        Rectangle bounds = new Rectangle(0, 0, width, height);
        computeBounds(bounds);
        xoffset = -bounds.x;
        yoffset = -bounds.y;
        srcWidth = width;
        srcHeight = height;
        dstWidth = bounds.width;
        dstHeight = bounds.height;
        // The buffer has source size; rotation happens only in imageComplete.
        raster = new int[srcWidth * srcHeight];
        consumer.setDimensions(dstWidth, dstHeight);
        if (flag)
            LinkComponentBase.toggleFlag = !LinkComponentBase.toggleFlag;
    }

    @Override
    public void setColorModel(ColorModel model) {
        // The consumer always receives default RGB, because setPixels converts incoming pixels and
        // imageComplete sends them in that model.
        consumer.setColorModel(defaultRGB);
    }

    @Override
    public void setHints(int hints) {
        // & binds tighter than |, so this is 14 | (hints & 16). 14 is TOPDOWNLEFTRIGHT,
        // COMPLETESCANLINES and SINGLEPASS, which matches how imageComplete sends whole rows once
        // from top to bottom; only SINGLEFRAME is kept from the source hints.
        consumer.setHints(14 | hints & 16);
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model,
        byte[] pixels, int off, int scansize) {
        int sptr = off;
        // Index into the source-sized raster; after each row, both pointers skip to the start of
        // the next row.
        int dptr = y * srcWidth + x;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Byte pixels are masked to 0..255 before the color model looks them up.
                raster[dptr++] = model.getRGB(pixels[sptr++] & 0xff);
            }
            sptr += scansize - w;
            dptr += srcWidth - w;
        }
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model,
        int[] pixels, int off, int scansize) {
        int sptr = off;
        int dptr = y * srcWidth + x;
        // Identity check on the shared default model: matching pixels are copied row by row
        // without conversion.
        if (model == defaultRGB) {
            for (int i = 0; i < h; i++) {
                System.arraycopy(pixels, sptr, raster, dptr, w);
                sptr += scansize;
                dptr += srcWidth;
            }
        } else {
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    raster[dptr++] = model.getRGB(pixels[sptr++]);
                }
                sptr += scansize - w;
                dptr += srcWidth - w;
            }
        }
    }

    @Override
    public void imageComplete(int status) {
        // Errors and aborts are passed on without sending any rotated pixels.
        if (status == IMAGEERROR || status == IMAGEABORTED) {
            consumer.imageComplete(status);
            return;
        }
        int pixels[] = new int[dstWidth];

        for (int y = 0; y < dstHeight; y++) {
            // The row's end points are mapped back into source coordinates. Rotation is linear, so
            // the points between them lie on a straight line and are reached by equal steps of dxi
            // and dyi per destination pixel.
            inverseTransformPoint(0 - xoffset, y - yoffset, coord);
            double startx = coord[0], starty = coord[1];
            inverseTransformPoint(dstWidth - xoffset, y - yoffset, coord);
            double endx = coord[0], endy = coord[1];
            double dxi = (endx - startx) / dstWidth;
            double dyi = (endy - starty) / dstWidth;

            for (int x = 0; x < dstWidth; x++) {
                // Nearest-neighbour sampling: the source point is rounded to the closest pixel.
                int nx = (int) Math.round(startx);
                int ny = (int) Math.round(starty);
                if (nx < 0 || ny < 0 || nx >= srcWidth || ny >= srcHeight)
                    pixels[x] = 0;
                else
                    pixels[x] = raster[ny * srcWidth + nx];
                startx += dxi;
                starty += dyi;
            }
            // Each finished row is sent right away in default RGB, and the same pixels array is
            // reused for the next row.
            consumer.setPixels(0, y, dstWidth, 1, defaultRGB, pixels, 0, dstWidth);
        }
        consumer.imageComplete(status);
    }
}
