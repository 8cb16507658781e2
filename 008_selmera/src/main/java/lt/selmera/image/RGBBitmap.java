package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import lt.selmera.util.ColorUtil;

/**
 * This class represents image data. Pixels are stored as packed ARGB ints in a
 * single array, row by row.
 */

public final class RGBBitmap {

  /**
   * Pixels are row-major packed ARGB: pixel (x, y) is at index y * width + x, and the length is
   * always width * height.
   */
  final int[] pixelArray;
  final int width;
  final int height;

  /**
   * Construct uninitialized image data of specified size.
   * 
   * @param width
   *          the width of the image.
   * @param height
   *          the height of the image.
   */
  public RGBBitmap(int width, int height) {
    this.width = width;
    this.height = height;
    // Java zero-fills new arrays, so every pixel starts as 0, with all channels zero.
    pixelArray = new int[width * height];
  }

  /**
   * Constructs a copy of specified image.
   * 
   * @param bitmap
   *          the image to copy.
   */
  public RGBBitmap(RGBBitmap bitmap) {
    // The size is set first so the copy writes into an array of equal size.
    this(bitmap.width(), bitmap.height());
    BitmapOperations.copy(this, bitmap);
  }

  /**
   * Sets a rectangular area of pixels from int pixel data converted through
   * specified color model.
   * 
   * @param x
   *          the x-coordinate of the area.
   * @param y
   *          the y-coordinate of the area.
   * @param w
   *          the width of the area.
   * @param h
   *          the height of the area.
   * @param model
   *          the color model of the source pixels.
   * @param pixels
   *          the source pixels.
   * @param off
   *          the offset of the first source pixel.
   * @param scansize
   *          the distance between source rows.
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
    // Each row advances both indices by w, so they then jump by the rest of their stride. For
    // example, with width 100, x 10, y 2 and w 5, j starts at 210, ends the row at 215 and moves
    // on to 310.
    for (int i = off, j = y * width + x, jh = 0; jh < h; jh++, i += scansize - w, j += width - w) {
      for (int jw = 0; jw < w; jw++) {
        pixelArray[j++] = model.getRGB(pixels[i++]);
      }
    }
  }

  /**
   * Sets a rectangular area of pixels from byte pixel data converted through
   * specified color model.
   * 
   * @param x
   *          the x-coordinate of the area.
   * @param y
   *          the y-coordinate of the area.
   * @param w
   *          the width of the area.
   * @param h
   *          the height of the area.
   * @param model
   *          the color model of the source pixels.
   * @param pixels
   *          the source pixels.
   * @param off
   *          the offset of the first source pixel.
   * @param scansize
   *          the distance between source rows.
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
    for (int i = off, j = y * width + x, jh = 0; jh < h; jh++, i += scansize - w, j += width - w) {
      for (int jw = 0; jw < w; jw++) {
        // Masking turns the signed byte into 0..255, so the model sees e.g. -1 as 255.
        pixelArray[j++] = model.getRGB(pixels[i++] & 0xFF);
      }
    }
  }

  /**
   * Adjusts the specified x-coordinate so it doesn't go beyond boundaries of
   * this image.
   * 
   * @param x
   *          the x-coordinate.
   * @return the adjusted x-coordinate.
   */
  public int validateX(int x) {
    if (x < 0) {
      x = 0;
    }
    // The upper clamp is width itself, not width - 1, so the result works as an exclusive end or a
    // count.
    if (x > width()) {
      x = width();
    }
    return x;
  }

  /**
   * Adjusts the specified y-coordinate so it doesn't go beyond the image
   * bounds.
   * 
   * @param y
   *          the y-coordinate.
   * @return the adjusted y-coordinate.
   */
  public int validateY(int y) {
    if (y < 0) {
      y = 0;
    }
    // The upper clamp is height itself, so the result works as an exclusive end or a count.
    if (y > height()) {
      y = height();
    }
    return y;
  }

  /**
   * Returns the width of the image.
   * 
   * @return the width of the image.
   */
  public int width() {
    return width;
  }

  /**
   * Returns the height of the image.
   * 
   * @return the height of the image.
   */
  public int height() {
    return height;
  }

  /**
   * Returns the pixel data.
   * 
   * @return the pixel data.
   */
  public int[] pixels() {
    return pixelArray;
  }

  /**
   * Creates a new {@code MemoryImageSource} backed by the pixel data of the
   * specified area.
   * 
   * @param x
   *          the x-coordinate of the area.
   * @param y
   *          the y-coordinate of the area.
   * @param w
   *          the width of the area.
   * @param h
   *          the height of the area.
   * @return the image source.
   */
  public MemoryImageSource snapshotSource(int x, int y, int w, int h) {
    // The source is given pixelArray itself, starting at y * width + x. The scansize is the full
    // image width, so each area row starts one image row below the last.
    return new MemoryImageSource(w, h, ColorModel.getRGBdefault(), pixelArray, y * width + x, width);
  }

  /**
   * Copies pixels starting at specified index into specified array.
   * 
   * @param off
   *          the index of the first pixel.
   * @param col
   *          the target array.
   */
  public void get(int off, int[] col) {
    // Copies col.length pixels, which may run across row ends; off + col.length must not exceed
    // the pixel count.
    System.arraycopy(pixelArray, off, col, 0, col.length);
  }

  /**
   * Copies pixels from specified array starting at specified index.
   * 
   * @param off
   *          the index of the first pixel.
   * @param col
   *          the source array.
   */
  public void set(int off, int[] col) {
    System.arraycopy(col, 0, pixelArray, off, col.length);
  }

  /**
   * Replaces the alpha channel of every pixel with the value of specified mask.
   * 
   * @param mask
   *          the alpha mask.
   */
  public void setAlphaMask(MaskBitmap mask) {
    for (int i = 0; i < pixelArray.length; i++) {
      // Shifting by 24 keeps only the low 8 bits of the mask value as alpha; e.g. 0x80 gives 0x80
      // in the top byte over the unchanged RGB bits.
      pixelArray[i] =
          (pixelArray[i] & 0x00FFFFFF)
              | (mask.get(i) << 24);
    }
  }

  /**
   * Builds a mask holding each pixel's alpha as 0..255.
   */
  public MaskBitmap getAlphaMask() {
    MaskBitmap mask = new MaskBitmap(width, height);
    for (int i = pixelArray.length - 1; i >= 0; i--) {
      mask.set(i, (ColorUtil.alpha(pixelArray[i]) & 0xFF));
    }
    return mask;
  }

  /**
   * Builds a mask from ColorUtil.gray of each pixel, kept to its low 8 bits.
   */
  public MaskBitmap getGrayMask() {
    MaskBitmap mask = new MaskBitmap(width, height);
    for (int i = pixelArray.length - 1; i >= 0; i--) {
      mask.set(i, (ColorUtil.gray(pixelArray[i]) & 0xFF));
    }
    return mask;
  }

  /**
   * Returns the pixel index of specified coordinates.
   * 
   * @param i
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the pixel index.
   */
  public int getI(int i, int y) {
    return y * width + i;
  }

  /**
   * Gets the pixel at specified index.
   * 
   * @param i
   *          the pixel index.
   * @return the pixel value.
   */
  public int get(int i) {
    return pixelArray[i];
  }

  /**
   * Gets the pixel at specified coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the pixel value.
   */
  public int get(int x, int y) {
    return pixelArray[y * width + x];
  }

  /**
   * Gets the interpolated pixel at specified coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the interpolated pixel value.
   */
  public int get(float x, float y) {
    // Bilinear interpolation between the pixel at (x0, y0) and its right, lower and lower-right
    // neighbours. The neighbours are read even when the fraction is 0, so x must be below width -
    // 1 and y below height - 1. x and y must also be non-negative, since the cast truncates toward
    // zero.
    int x0 = (int) x;
    int y0 = (int) y;
    float fx = x - x0;
    float fy = y - y0;
    // l1, l3, l2 and l4 weight the top-left, top-right, bottom-left and bottom-right pixels and
    // sum to 1. For example, x 2.25 and y 0.5 give 0.375, 0.125, 0.375 and 0.125.
    float l1 = (1 - fx) * (1 - fy);
    float l2 = (1 - fx) * (fy);
    float l3 = (fx) * (1 - fy);
    float l4 = (fx) * (fy);
    int i = y0 * width + x0;
    int c1 = pixelArray[i];
    int c2 = pixelArray[i + 1];
    int c3 = pixelArray[i + width];
    int c4 = pixelArray[i + width + 1];
    // The casts truncate each channel. Alpha is not interpolated here; getA does that.
    return ColorUtil.rgb(
        (int) (l1 * ColorUtil.red(c1) + l3 * ColorUtil.red(c2) + l2 * ColorUtil.red(c3) + l4 * ColorUtil.red(c4)),
        (int) (l1 * ColorUtil.green(c1) + l3 * ColorUtil.green(c2) + l2 * ColorUtil.green(c3) + l4 * ColorUtil.green(c4)),
        (int) (l1 * ColorUtil.blue(c1) + l3 * ColorUtil.blue(c2) + l2 * ColorUtil.blue(c3) + l4 * ColorUtil.blue(c4)));
  }

  /**
   * Same interpolation and bounds as get(float, float), but alpha is interpolated too.
   */
  public int getA(float x, float y) {
    int x0 = (int) x;
    int y0 = (int) y;
    float fx = x - x0;
    float fy = y - y0;
    float l1 = (1 - fx) * (1 - fy);
    float l2 = (1 - fx) * (fy);
    float l3 = (fx) * (1 - fy);
    float l4 = (fx) * (fy);
    int i = y0 * width + x0;
    int c1 = pixelArray[i];
    int c2 = pixelArray[i + 1];
    int c3 = pixelArray[i + width];
    int c4 = pixelArray[i + width + 1];
    float red = l1 * ColorUtil.red(c1) + l3 * ColorUtil.red(c2) + l2 * ColorUtil.red(c3) + l4 * ColorUtil.red(c4);
    float green = l1 * ColorUtil.green(c1) + l3 * ColorUtil.green(c2) + l2 * ColorUtil.green(c3) + l4 * ColorUtil.green(c4);
    float blue = l1 * ColorUtil.blue(c1) + l3 * ColorUtil.blue(c2) + l2 * ColorUtil.blue(c3) + l4 * ColorUtil.blue(c4);
    return ColorUtil.argb(
        (int) (l1 * ColorUtil.alpha(c1) + l3 * ColorUtil.alpha(c2) + l2 * ColorUtil.alpha(c3) + l4 * ColorUtil.alpha(c4)),
        (int) red,
        (int) green,
        (int) blue);
  }

  /**
   * Set the pixel data at specified x and y coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @param rgb
   *          the RGB pixel data.
   */
  public void set(int x, int y, int rgb) {
    pixelArray[y * width + x] = rgb;
  }

  /**
   * Sets the pixel at specified index to specified value.
   * 
   * @param i
   *          the index of the pixel to be changed.
   * @param rgb
   *          the RGB pixel data.
   */
  public void set(int i, int rgb) {
    pixelArray[i] = rgb;
  }

  /**
   * Gets the red value at specified x and y coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the red value.
   */
  public int red(int x, int y) {
    return (pixelArray[y * width + x] >> 16) & 0xFF;
  }

  /**
   * Gets the red value at specified index.
   * 
   * @param i
   *          the pixel index.
   * @return the red value.
   */
  public int red(int i) {
    return (pixelArray[i] >> 16) & 0xFF;
  }

  /**
   * Gets the green value at specified x and y coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the green value.
   */
  public int green(int x, int y) {
    return (pixelArray[y * width + x] >> 8) & 0xFF;
  }

  /**
   * Gets the green value at specified index.
   * 
   * @param i
   *          the pixel index.
   * @return the green value.
   */
  public int green(int i) {
    return (pixelArray[i] >> 8) & 0xFF;
  }

  /**
   * Gets the blue value at specified x and y coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the blue value.
   */
  public int blue(int x, int y) {
    return (pixelArray[y * width + x]) & 0xFF;
  }

  /**
   * Gets the blue value at specified index.
   * 
   * @param i
   *          the pixel index.
   * @return the blue value.
   */
  public int blue(int i) {
    return (pixelArray[i]) & 0xFF;
  }

  /**
   * Gets the alpha value at specified x and y coordinates.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @return the alpha value.
   */
  public int alpha(int x, int y) {
    // The shift sign-extends, so the mask is needed: 0xFF000000 >> 24 is -1, and & 0xFF makes it
    // 255.
    return (pixelArray[y * width + x] >> 24) & 0xFF;
  }

  /**
   * Gets the alpha value at specified index.
   * 
   * @param i
   *          the pixel index.
   * @return the alpha value.
   */
  public int alpha(int i) {
    return (pixelArray[i] >> 24) & 0xFF;
  }

  /**
   * Fills specified x and y coordinates with color with specified color
   * channels.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @param r
   *          the red channel.
   * @param g
   *          the green channel.
   * @param b
   *          the blue channel.
   */
  public void setRGB(int x, int y, int r, int g, int b) {
    pixelArray[y * width + x] = ColorUtil.rgb(r, g, b);
  }

  /**
   * Fills the pixel at specified index with color with specified color
   * channels.
   * 
   * @param i
   *          the pixel index.
   * @param r
   *          the red channel.
   * @param g
   *          the green channel.
   * @param b
   *          the blue channel.
   */
  public void setRGB(int i, int r, int g, int b) {
    pixelArray[i] = ColorUtil.rgb(r, g, b);
  }

  /**
   * Fills specified x and y coordinates with color with specified color
   * channels.
   * 
   * @param x
   *          the x-coordinate.
   * @param y
   *          the y-coordinate.
   * @param a
   *          the alpha channel.
   * @param r
   *          the red channel.
   * @param g
   *          the green channel.
   * @param b
   *          the blue channel.
   */
  public void setARGB(int x, int y, int a, int r, int g, int b) {
    pixelArray[y * width + x] = ColorUtil.argb(a, r, g, b);
  }

  /**
   * Fills the pixel at specified index with color with specified color
   * channels.
   * 
   * @param i
   *          the pixel index.
   * @param a
   *          the alpha channel.
   * @param r
   *          the red channel.
   * @param g
   *          the green channel.
   * @param b
   *          the blue channel.
   */
  public void setARGB(int i, int a, int r, int g, int b) {
    pixelArray[i] = ColorUtil.argb(a, r, g, b);
  }

}
