package lt.selmera.image;

import lt.selmera.util.ColorUtil;

public class BitmapOperations
{
  public static void copy(RGBBitmap dest, RGBBitmap source)
  {
    // The copy length is the destination's pixel count, so the source needs at least that many
    // pixels. The two widths need not match.
    System.arraycopy(
      source.pixels(),
      0,
      dest.pixels(),
      0,
      dest.pixels().length);
  }
  
  public static void copy(
    RGBBitmap dest,
    int dx, int dy,
    RGBBitmap src,
    int sx, int sy, int w, int h)
  {
    // The start offsets use the unclipped positions, for example dest width 100, dx 10, dy 2 gives
    // 210. Only the right and bottom edges are clipped.
    int p1      = dy * dest.width() + dx;
    int p2      = sy * src.width() + sx;

    // For example w 50, src width 40 and sx 5 give 35 if the destination has room.
    w = Math.min(Math.min(w, src.width()-sx), dest.width()-dx);
    h = Math.min(Math.min(h, src.height()-sy), dest.height()-dy);

    // A clipped height of zero or less copies nothing.
    for (int y = 0, l = h; y < l; y++)
    {
      System.arraycopy(src.pixels(), p2, dest.pixels(), p1, w);

      p2 += src.width();
      p1 += dest.width();
    }
  }

  /**
   * Fills the whole image with one color.
   * 
   * @param rgbb RGBBitmap to draw onto.
   * @param color Color in ARGB format.
   */
  public static void fill(RGBBitmap rgbb, int color)
  {
    fill(rgbb, 0, 0, rgbb.width(), rgbb.height(), color);
  }
  
  /**
   * Fills a box with one color.
   * 
   * @param rgbb RBGBitmap to draw onto.
   * @param x Left edge.
   * @param y Top edge.
   * @param w Width.
   * @param h Height.
   * @param color Color in ARGB format.
   */
  public static void fill(RGBBitmap rgbb,
                          int x, int y,
                          int w, int h,
                          int color)
  {
    int[] pixels = rgbb.pixels();
    // There is no clipping, so the box must lie inside the bitmap.
    int p1 = y * rgbb.width() + x;
    
    // Fill the first line.
    for (int q = 0; q < w; ++q)
      pixels[p1 + q] = color;

    // The following lines are copies of the first line.
    for (int q = 1; q < h; ++q)
      System.arraycopy(pixels,
                       p1,
                       pixels,
                       (q + y) * rgbb.width() + x,
                       w);
  }

  /**
   * Produces a blur of a bitmap fragment using Radius blur.  The width and 
   * height are both increased by TWICE the radius.
   * 
   * @param src Bitmap to blur.
   * @param radius Radius to blur.
   * @param background Background color to use for fragment when outside source.
   * @return Blurred image.
   */
  public static RGBBitmap blur(RGBBitmap src, int radius, int background)
  {
    // Number of samples in the square window. Radius 2 gives 5 × 5 = 25.
    int total   = (2 * radius + 1) * (2 * radius + 1);
    int w       = src.width();
    int h       = src.height();
    int cur     = radius * 2 + 1;
    int[] rs    = new int[cur];
    int[] gs    = new int[cur];
    int[] bs    = new int[cur];
    int[] as    = new int[cur];
    int r, g, b, a;
    
    // The result grows by 2·radius on each axis, for example 10 × 8 with radius 2 gives 14 × 12.
    RGBBitmap result =
      new RGBBitmap(w + cur - 1, h + cur - 1);
    
    // rs, gs, bs and as hold the vertical sums of the last cur columns. Index 0 is the column just
    // computed and index k is column x + k.
    for (int y = result.height() - 1; y >= 0; --y)
    {
      for (int x = 0, l = cur; x < l; ++x)
      {
        // The column sums restart on every row as columns outside the source, so that no sums
        // carry over from the row below.
        rs[x] = ColorUtil.red(background) * cur;
        gs[x] = ColorUtil.green(background) * cur;
        bs[x] = ColorUtil.blue(background) * cur;
        as[x] = ColorUtil.alpha(background) * cur;
      }

      for (int x = result.width() - 1; x >= 0; --x)
      {
        r = g = b = a = 0;

        // Shifts the window one column to the right to make room for column x at index 0.
        System.arraycopy(rs, 0, rs, 1, cur - 1);
        System.arraycopy(gs, 0, gs, 1, cur - 1);
        System.arraycopy(bs, 0, bs, 1, cur - 1);
        System.arraycopy(as, 0, as, 1, cur - 1);
        
        // Result column x reads source column x − 2·radius, so the window x..x+2·radius covers
        // source columns x−2·radius..x.
        if (x - radius - radius >= 0 && x - radius - radius < w)
        {
          for (int yy = -radius; yy <= +radius; ++yy)
          {
            // Rows outside the source add the background colour.
            if (y + yy - radius < 0 || y + yy >= h + radius)
            {         
              r += ColorUtil.red(background); 
              g += ColorUtil.green(background); 
              b += ColorUtil.blue(background);
              a += ColorUtil.alpha(background);
            }
            else
            {
              int pix = src.get(x - radius - radius, y + yy - radius);

              r += ColorUtil.red(pix);
              g += ColorUtil.green(pix);
              b += ColorUtil.blue(pix);
              a += ColorUtil.alpha(pix);
            }
          }
        }
        else
        {
          // Columns outside the source are background colour too.
          r = ColorUtil.red(background) * cur;
          g = ColorUtil.green(background) * cur;
          b = ColorUtil.blue(background) * cur;
          a = ColorUtil.alpha(background) * cur;
        }

        rs[0] = r;
        gs[0] = g;
        bs[0] = b;
        as[0] = a;

        for (int k = 1, l = cur; k < l; ++k)
        {
          r += rs[k];
          g += gs[k];
          b += bs[k];
          a += as[k];
        }

        // Every pixel is divided by the full window count, for example 9 at radius 1.
        result.set(
          x,
          y,
          ColorUtil.argb(
            a / total,
            r / total,
            g / total,
            b / total));
      }
    }
    
    return result;
  }
   
  /**
   * Applies a bitmap overlay onto another bitmap using the alpha of the source.
   * <code>src</code> will be pasted from <code>sx</code>,<code>sy</code> onto 
   * <code>dest</code> at <code>dx</code>,<code>dy</code> for <code>w</code> 
   * by <code>h</code> pixels.
   * The new image will not include areas outside the source.
   * 
   * @param dest Bitmap to overlay onto.
   * @param dx X-position on dest, top-left pixel of region. 
   * @param dy Y-position on dest, top-left pixel of region. 
   * @param src Bitmap to overlay using alpha.
   * @param sx X-position on src, top-left pixel of region. 
   * @param sy Y-position on src, top-left pixel of region. 
   * @param w Width of region.
   * @param h Height of region.
   */
  public static void overlay(
    RGBBitmap dest, int dx, int dy,
    RGBBitmap src, int sx, int sy,
    int w, int h)
  {
    // Clipped the same way as copy. Only the right and bottom edges are limited.
    w = Math.min(Math.min(w, src.width()-sx), dest.width()-dx);
    h = Math.min(Math.min(h, src.height()-sy), dest.height()-dy);
    
    int dp;
    int sp;

    for (int y = h - 1; y >= 0; --y)
    {
      for (int x = w - 1; x >= 0; --x)
      {
        dp = dest.get(x + dx, y + dy);
        sp = src.get(x + sx, y + sy);

        int da = ColorUtil.alpha(dp);
        int sa = ColorUtil.alpha(sp);
        // The weights use na = 255 − sa and divide by 256. With sa 255, a dest red of 200 and a
        // source red of 100, the result is 0 + 100·255/256 = 99.
        int na = 255 - sa;

        dest.set(
          x + dx,
          y + dy,
          ColorUtil.argb(
            da + sa,
            ColorUtil.red(dp)*na/256 + ColorUtil.red(sp)*(sa)/256,
            ColorUtil.green(dp)*na/256 + ColorUtil.green(sp)*(sa)/256,
            ColorUtil.blue(dp)*na/256 + ColorUtil.blue(sp)*(sa)/256));
      }
    }
  }
}
