package lt.selmera.image;

/**
 * This class provides static operations that work on {@code MaskBitmap}s.
 * 
 */
public class MaskOperations {

  /**
   * Replaces the content of the destination {@code MaskBitmap} with the
   * content of the source {@code MaskBitmap}. Both images must be of same size.
   * 
   * @param dst
   *          the destination {@code MaskBitmap}.
   * @param src
   *          the source {@code MaskBitmap}.
   */
  public static void copy(MaskBitmap dst, MaskBitmap src) {
    // Copies as many pixels as dst holds, so src must have at least that many; a larger src gives
    // only its leading pixels.
    System.arraycopy(src.pixels(), 0, dst.pixels(), 0, dst.pixels().length);
  }

  /**
   * Replaces the content of the destination {@code MaskBitmpa} within specified
   * square area with the content of the source {@code MaskBitamp} within
   * specified square area. The area is clipped to the right and bottom edges of
   * both images.
   * 
   * <p>
   * The method does not check for negative coordinates. If the to be changed
   * coordinates exceed image or {@code BitmapData} bounds provided by the
   * {@code dst} parameter the operation will cause an uncaught exception.
   * </p>
   * 
   * @param dst
   *          the destination {@code MaskBitmpa}.
   * @param dstX
   *          the x-coordinate of upper-left corner of the destination area.
   * @param dstY
   *          the y-coordinate of upper-left corner of the destination area.
   * @param src
   *          the source {@code MaskBitmpa}.
   * @param srcX
   *          the x-coordinate of upper-left corner of the source area.
   * @param srcY
   *          the y-coordinate of upper-left corner of the source area.
   * @param w
   *          the width of the area.
   * @param h
   *          the height of the area.
   */
  public static void copy(MaskBitmap dst, int dstX, int dstY, MaskBitmap src, int srcX, int srcY, int w, int h) {
    int dstI = dstY * dst.width() + dstX;
    int srcI = srcY * src.width() + srcX;
    // Width and height are clipped to what fits in both images from their start points; e.g. w 5,
    // src width 10 at srcX 7, dst width 8 at dstX 2 gives min(5, 3, 6) = 3 pixels per row.
    int srcWidth = Math.min(Math.min(w, src.width() - srcX), dst.width() - dstX);
    int srcHeight = Math.min(Math.min(h, src.height() - srcY), dst.height() - dstY);
    for (int y = 0; y < srcHeight; y++) {
      System.arraycopy(src.pixels(), srcI, dst.pixels(), dstI, srcWidth);
      // Each index steps by its own image's width, since the two images may differ in width.
      srcI += src.width();
      dstI += dst.width();
    }
  }

  /**
   * Fills the entire {@code MaskBitmap} with specified value.
   * 
   * @param bitmap
   *          the {@code MaskBitmap}.
   * @param rgb
   *          the fill value.
   */
  public static void fill(MaskBitmap bitmap, int rgb) {
    fill(bitmap, 0, 0, bitmap.width(), bitmap.height(), rgb);
  }

  /**
   * Fills the a square area within specified {@code MaskBitmap} with specified
   * value.
   * 
   * <p>
   * Warning: the method does not perform any bounds checking. If specified
   * bounds go beyond image boundary or go beyond {@code BitmapData} bounds
   * specified the method may generate uncaught exception.
   * </p>
   * 
   * @param bitmap
   *          the {@code MaskBitmap}.
   * @param andzX
   *          the x-coordinate of the upper-left corner of the area.
   * @param andzY
   *          the y-coordinate of the upper-left corner of the area.
   * @param w
   *          the width of the area.
   * @param h
   *          the height of the area.
   * @param rgb
   *          the fill value.
   */
  public static void fill(MaskBitmap bitmap, int andzX, int andzY, int w, int h, int rgb) {
    byte[] px = bitmap.pixels();
    // Row andzY is filled pixel by pixel first. It then serves as the template for the later rows,
    // so this loop must run before the copy loop.
    int i = andzY * bitmap.width() + andzX;
    for (int x = 0; x < w; x++) {
      // Only the low 8 bits of rgb are stored.
      px[i + x] = (byte) rgb;
    }
    for (int y = 1; y < h; y++) {
      System.arraycopy(px, i, px, (y + andzY) * bitmap.width() + andzX, w);
    }
  }

  /**
   * Merges specified {@code MaskBitmap}s into a {@code RGBBitmap}.
   * 
   * @param r
   *          the red component.
   * @param g
   *          the green component.
   * @param b
   *          the blue component.
   * @param a
   *          the alpha component.
   * @return the merged image.
   */
  public static RGBBitmap join(MaskBitmap r, MaskBitmap g, MaskBitmap b, MaskBitmap a) {
    // The size is taken from r alone; g, b and a must each have at least as many pixels.
    RGBBitmap rgb = new RGBBitmap(r.width(), r.height());
    for (int i = 0, n = rgb.pixels().length; i < n; i++) {
      rgb.setARGB(i, r.get(i), g.get(i), b.get(i), a.get(i));
    }
    return rgb;
  }

  /**
   * Merges three specified {@code MaskBitmap}s into a {@code RGBBitmap}
   * 
   * @param r
   *          the red component.
   * @param g
   *          the green component.
   * @param b
   *          the blue component.
   * @return the merged image.
   */
  public static RGBBitmap join(MaskBitmap r, MaskBitmap g, MaskBitmap b) {
    // The size is taken from r alone; g and b must have at least as many pixels.
    RGBBitmap rgb = new RGBBitmap(r.width(), r.height());
    for (int i = 0, n = rgb.pixels().length; i < n; i++) {
      rgb.setRGB(i, r.get(i), g.get(i), b.get(i));
    }
    return rgb;
  }

  /**
   * <p>
   * Blurs specified {@code MaskBitmap}. Blurred is the opaque {@code border}
   * mode chosen, meaning all pixels outside the border are treated as having
   * the value specified by the {@code outsideValue} parameter. The result is
   * larger than the original by {@code 2 * radius} in each dimension.
   * </p>
   * <p>
   * Blur radius must be non-negative. A zero radius produces exact copy of the
   * original image.
   * </p>
   * 
   * @param mask
   *          to be blurred {@code MaskBitmap}.
   * @param radius
   *          the radius of the blur.
   * @param outsideValue
   *          border value.
   * @return blurred {@code MaskBitmap}.
   */
  public static MaskBitmap blur(MaskBitmap mask, int radius, int outsideValue) {
    // Box filter over elements x elements pixels; e.g. radius 1 gives a 3 x 3 box of 9 pixels, and
    // a 4 x 3 mask becomes 6 x 5.
    int elements = 2 * radius + 1;
    int maskSize = elements * elements;
    int oldW = mask.width();
    int oldH = mask.height();
    int[] column = new int[elements];
    MaskBitmap blurred = new MaskBitmap(oldW + elements - 1, oldH + elements - 1);
    for (int y = blurred.height() - 1; y >= 0; y--) {
      // each row starts with a column history of outside columns
      for (int i = 0; i < elements; i++) {
        column[i] = outsideValue * elements;
      }
      // Going right to left, column[1..] hold the sums of columns already visited to the right.
      // After the shift below, column[k] is the sum of source column ex + k.
      for (int x = blurred.width() - 1; x >= 0; x--) {
        // Output (x, y) averages source columns x - 2r..x and rows y - 2r..y, which centres it on
        // source pixel (x - r, y - r). This offset is what grows the result by radius on every
        // side.
        int ex = x - radius - radius;
        int px = ex >= 0 && ex < oldW ? 0 : outsideValue * elements;
        System.arraycopy(column, 0, column, 1, elements - 1);
        if (ex >= 0 && ex < oldW) {
          for (int ky = -radius; ky <= radius; ky++) {
            int ey = y + ky - radius;
            // Rows above or below the source count as outsideValue.
            px += ey >= 0 && ey < oldH ? mask.get(ex, ey) : outsideValue;
          }
        }
        column[0] = px;
        for (int i = 1; i < elements; i++) {
          px += column[i];
        }
        // Integer division truncates; e.g. a sum of 17 over 9 pixels stores 1.
        blurred.set(x, y, px / maskSize);
      }
    }
    return blurred;
  }
}
