/*
 * Rasterizes triangles, lines and text into a software frame made of three parallel row-major
 * arrays: ARGB pixels, float depths where smaller z is nearer, and optional selection ids for
 * picking. A frame runs setSize and setSelectionBufferEnabled as needed, then prepare to allocate
 * and clear the arrays, then any number of renderFace, renderLine and renderText calls, and
 * finally getImage to copy the pixels into a BufferedImage. Faces are split into triangles, sorted
 * by y and filled as two halves of horizontal spans. x and y are multiplied by renderScale while z
 * is left as given. Flat faces take their shade from the table set by setLightmap.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Reuses scratch vertices, rectangles, a row buffer and a text image across calls, so each render
 * call overwrites the scratch state left by the previous one.
 */
final class Rasterizer {
  /**
   * Fully transparent white: prepare fills every pixel with it, getImage passes its zero alpha
   * through for unpainted areas, and the flat span filler tests for it to pick a precomputed
   * blend.
   */
  private final int CLEAR_COLOR = 0x00FFFFFF;
  /**
   * Shading table indexed in flatTriangleLitColor by the packed normal x and y; stays null until
   * setLightmap receives a non-null lightmap, and flat faces need it.
   */
  private int[] diffuse;
  private int width;
  private int height;
  /**
   * Index is y * width + x; reallocated by prepare only after a size change.
   */
  private int[] pixels;
  /**
   * Cleared to positive infinity, so the first opaque fragment at any pixel passes the less-than
   * test.
   */
  private float[] zBuffer;
  /**
   * Holds -1 after clearing; null while selection is disabled, which is why every writer checks
   * selectionBufferEnabled before touching it.
   */
  private int[] selectionBuffer;
  private boolean selectionBufferEnabled;
  /**
   * Set by setSize and cleared by prepare once the arrays match the new size; until then the old
   * arrays stay in use.
   */
  private boolean needsBufferUpdate;
  private BufferedImage image;
  private final float zClearValue = Float.POSITIVE_INFINITY;
  /**
   * Opaque triangles write only where the new z is below the stored z minus 0.2, so a face at
   * equal depth drawn later does not replace one already drawn. E.g. stored 5.0: z 4.9 is
   * rejected, z 4.7 is written.
   */
  private static final float Z_BUFFER_TOLERANCE = -0.2f;
  /**
   * Transparent fragments are blended while z is up to 2 behind the stored depth, and they never
   * write depth themselves.
   */
  private static final float Z_BUFFER_TOLERANCE_TRANSPARENT = 2f;
  /**
   * Lines draw where z is at most 3 behind the stored depth, so a line lying on a face's surface
   * still passes the test; lines never write depth.
   */
  private static final float Z_BUFFER_TOLERANCE_LINES = 3f;

  /**
   * Text is drawn in white on this black key, so the blue channel of the scratch image reads 0
   * where no glyph landed and up to 255 under a glyph.
   */
  private Color tempTextColorKey = new Color(0x000000);
  private Color tempTextColor = new Color(0xFFFFFF);

  /**
   * One row of the text mask, grown to the widest mask seen so far and reused.
   */
  private int[] tempLinePixels;

  /**
   * Grown in prepareForText and never shrunk; its Graphics2D is replaced and disposed together
   * with it.
   */
  private BufferedImage tempTextImage;
  private Graphics2D tempTextImageGraphics;

  /**
   * Let renderFlatTriangle scale positions without touching the caller's vertices; each call
   * overwrites all three.
   */
  private Vertex tempRenderVertex1 = new Vertex();
  private Vertex tempRenderVertex2 = new Vertex();
  private Vertex tempRenderVertex3 = new Vertex();

  /**
   * Reused by renderLine for the line's bounding box and the screen box, so no rectangle is
   * allocated per line.
   */
  private Rectangle2D lineClipTempRect = new Rectangle2D();
  private Rectangle2D lineClipTempScreenRect = new Rectangle2D();

  // Replaces an exact zero by a tiny value so it can be used as a divisor or slope
  private static double sanatizeZero(double d){
    return d == 0 ? 0.0000001 : d;
  }

  /**
   * A null lightmap leaves the previous table in place.
   */
  public void setLightmap(Lightmap lightmap) {
    if (lightmap != null) {
      diffuse = lightmap.diffuse;
    }
  }

  /**
   * Copies the whole pixel array into the image on every call; prepare must have run at least once
   * so that the image exists and matches width and height.
   */
  public Image getImage(){
    image.setRGB(0, 0, width, height, pixels, 0, width);
    return image;
  }

  /**
   * Only records the new size; the arrays are reallocated on the next prepare, and an unchanged
   * size keeps them.
   */
  public void setSize(final int width, final int height) {
    if (this.width != width || this.height != height) {
      this.width = width;
      this.height = height;
      needsBufferUpdate = true;
    }
  }

  /**
   * Enabling allocates at the current width and height right away, and the fresh array holds zeros
   * rather than -1 until the next prepare clears it. Disabling drops the array.
   */
  public void setSelectionBufferEnabled(final boolean selectionBufferEnabled){
    if(this.selectionBufferEnabled == selectionBufferEnabled){
      return;
    }

    this.selectionBufferEnabled = selectionBufferEnabled;
    if(selectionBufferEnabled){
      selectionBuffer = new int[width * height];
    }else{
      selectionBuffer = null;
    }
  }

  public boolean isSelectionBufferEnabled(){
    return selectionBufferEnabled;
  }

  /**
   * Returns the id last written at that pixel, or -1 when selection is off or the point lies
   * outside the frame.
   */
  public int getIdAt(final int x, final int y) {
    if (selectionBufferEnabled && x >= 0 && y >= 0 && x <= width - 1 && y <= height - 1) {
      return selectionBuffer[width * y + x];
    }
    return (-1);
  }

  /**
   * Must run before each frame's drawing: it reallocates after a size change, then resets colors
   * to CLEAR_COLOR, depths to infinity and ids to -1.
   */
  public void prepare() {
    if (needsBufferUpdate) {
      // A zero or negative size keeps the old arrays and leaves the flag set, so the reallocation
      // is tried again on the next call.
      if (width > 0 && height > 0) {
        pixels = new int[width * height];
        zBuffer = new float[width * height];
        if(selectionBufferEnabled){
          selectionBuffer = new int[width * height];
        }
        // TYPE_INT_ARGB keeps the zero alpha of cleared pixels when getImage copies them in.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        needsBufferUpdate = false;
      }
    }

    clearColorBuffer();
    clearZBuffer();
    clearIdBuffer();
  }

  // Copies the first element over the rest of the array in doubling blocks
  private static void fillArrayWithFirstValue(final Object array, final int length) {
    // length counts only the elements after index 0. Each pass copies the filled prefix right
    // after itself, doubling it, while total + left stays equal to length + 1. E.g. length 6:
    // passes copy 1 and then 2 elements, and the final call copies the remaining 3, filling all 7
    // entries.
    int total = 1;
    int left = length;

    while (total < left) {
      System.arraycopy(array, 0, array, total, total);
      left -= total;
      total <<= 1;
    }
    // The remainder is never larger than the filled prefix and ends exactly at the last index.
    System.arraycopy(array, 0, array, total, left);
  }

  private void clearColorBuffer() {
    // Seeds index 0 and passes length - 1 because the helper counts only the elements after the
    // seed.
    pixels[0] = CLEAR_COLOR;
    fillArrayWithFirstValue(pixels, pixels.length - 1);
  }

  private void clearZBuffer() {
    zBuffer[0] = zClearValue;
    fillArrayWithFirstValue(zBuffer, zBuffer.length - 1);
  }

  private void clearIdBuffer(){
    if(selectionBufferEnabled){
      selectionBuffer[0] = -1;
      fillArrayWithFirstValue(selectionBuffer, selectionBuffer.length - 1);
    }
  }

  /**
   * Compares against the stored depth with no tolerance; points outside the frame return true.
   */
  public boolean isZLessOrEqual(final int x, final int y, final double z) {
    if (x >= 0 && y >= 0 && x <= width - 1 && y <= height - 1) {
      return (z <= zBuffer[width * y + x]);
    }
    return (true);
  }

  /**
   * Sizes come from bounds truncated to whole units and then scaled, e.g. 40.7 by 12.3 at scale 2
   * gives 80 by 24. The image is replaced only when it is too small in either dimension, and the
   * old Graphics2D is disposed first.
   */
  public void prepareForText(double textWidth, double textHeight, int renderScale) {
    int textImgWidth = ((int) textWidth) * renderScale;
    int textImgHeight = ((int) textHeight) * renderScale;
    if (tempTextImage == null || tempTextImage.getWidth() < textImgWidth || tempTextImage.getHeight() < textImgHeight) {
      if (tempTextImageGraphics != null) {
        tempTextImageGraphics.dispose();
      }
      tempTextImage = new BufferedImage(textImgWidth, textImgHeight, BufferedImage.TYPE_INT_RGB);
      tempTextImageGraphics = tempTextImage.createGraphics();
    }
  }

  /**
   * Draws the string into the scratch image and then stamps it into the frame as a coverage mask;
   * depth is neither tested nor written, so text lands on top of whatever was drawn before.
   */
  public void renderText(TextNode textNode, boolean antialias, int renderScale, double renderUpScale) {
    Rectangle2D textBounds = textNode.boundingBox;

    prepareForText(textBounds.width, textBounds.height, renderScale);

    // Painting the black key first clears earlier text, so only the white glyph pixels leave a
    // nonzero blue channel for renderImageMask.
    tempTextImageGraphics.setColor(tempTextColorKey);
    tempTextImageGraphics.fillRect(0, 0, width, height);
    tempTextImageGraphics.setColor(tempTextColor);

    // Combined scale, e.g. renderUpScale 1.5 and renderScale 2 give 3, so a 12 point font is
    // derived at 36; at 1 or below the font is used unchanged.
    double richRenderUpScale = renderUpScale * renderScale;
    tempTextImageGraphics.setFont(richRenderUpScale > 1.0 ? textNode.font.deriveFont((float) (richRenderUpScale * textNode.font.getSize())) : textNode.font);

    if (antialias) {
      tempTextImageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      tempTextImageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    // The offset places the text origin inside the scratch image. Translate and rotate are undone
    // in reverse order afterwards because the same Graphics2D serves every text.
    double tx = -textNode.offsetX * renderScale;
    double ty = -textNode.offsetY * renderScale;
    tempTextImageGraphics.translate(tx, ty);
    tempTextImageGraphics.rotate(textNode.rotationAngle);
    tempTextImageGraphics.drawString(textNode.text, 0, 0);
    tempTextImageGraphics.rotate(-textNode.rotationAngle);
    tempTextImageGraphics.translate(-tx, -ty);

    tempTextImage.flush();

    // Relies on the scratch image being at least as large as the scaled bounds, which
    // prepareForText has just ensured.
    renderImageMask(textBounds, tempTextImage, textNode.color, textNode.selectionId, antialias, renderScale);
  }

  // Uses the blue channel of the image as a coverage mask for the given color
  private void renderImageMask(Rectangle2D bounds, BufferedImage image, int color, int id, boolean antialias, int renderScale) {
    // Bounds are truncated before scaling, e.g. x 10.6 at scale 2 gives column 20; prepareForText
    // used the same rule, so the mask and image sizes agree.
    int minX = ((int) bounds.x) * renderScale;
    int minY = ((int) bounds.y) * renderScale;

    int sizeY = ((int) bounds.height) * renderScale;
    int sizeX = ((int) bounds.width) * renderScale;

    final int width = this.width;
    final int height = this.height;
    final int[] pixels = this.pixels;
    final int[] selectionBuffer = this.selectionBuffer;

    // Grown only when a wider mask arrives; smaller masks reuse the longer buffer.
    if (tempLinePixels == null || tempLinePixels.length < sizeX) {
      tempLinePixels = new int[sizeX];
    }

    int[] rgb = tempLinePixels;
    if (antialias) {
      int destR = (color >> 16) & 0xFF;
      int destG = (color >> 8) & 0xFF;
      int destB = color & 0xFF;

      // This branch and the next repeat the same blend; this one also writes the text's id into
      // every blended pixel.
      if(selectionBufferEnabled){
        for (int y = minY, curY = 0; curY < sizeY; y++, curY++) {
          // Rows and columns outside the frame are skipped one by one, so text partly off screen
          // draws only its visible part.
          if (y < 0 || y >= height) {
            continue;
          }

          image.getRGB(0, curY, sizeX, 1, rgb, 0, rgb.length);
          for (int x = minX, curX = 0; curX < sizeX; x++, curX++) {
            if (x < 0 || x >= width) {
              continue;
            }

            // The blue channel of the white-on-black mask serves as coverage.
            final int alpha = rgb[curX] & 0xFF;
            if (alpha == 0) {
              continue;
            }

            int pixelPos = y * width + x;

            int rgbSrc = pixels[pixelPos];
            int alphaSrc = 0xFF - alpha;

            // Weights the existing pixel by 255 - coverage and the text color by coverage, then
            // divides by 256 with a shift. E.g. coverage 255, existing 0, text 200 gives (200 *
            // 255) >> 8 = 199.
            int r = (alphaSrc * ((rgbSrc >> 16) & 0xFF) + destR * alpha) >> 8;
            r <<= 16;

            int g = (alphaSrc * ((rgbSrc >> 8) & 0xFF) + destG * alpha) >> 8;
            g <<= 8;

            int b = (alphaSrc * (rgbSrc & 0xFF) + destB * alpha) >> 8;

            // The result is always opaque, whatever alpha the pixel had before.
            pixels[pixelPos] = 0xFF000000 | r | g | b;
            selectionBuffer[pixelPos] = id;
          }
        }

      }else{
        for (int y = minY, curY = 0; curY < sizeY; y++, curY++) {
          if (y < 0 || y >= height) {
            continue;
          }

          image.getRGB(0, curY, sizeX, 1, rgb, 0, rgb.length);
          for (int x = minX, curX = 0; curX < sizeX; x++, curX++) {
            if (x < 0 || x >= width) {
              continue;
            }

            final int alpha = rgb[curX] & 0xFF;
            if (alpha == 0) {
              continue;
            }

            final int pixelPos = y * width + x;

            final int rgbSrc = pixels[pixelPos];
            final int alphaSrc = 0xFF - alpha;

            int r = (alphaSrc * ((rgbSrc >> 16) & 0xFF) + destR * alpha) >> 8;
            r <<= 16;

            int g = (alphaSrc * ((rgbSrc >> 8) & 0xFF) + destG * alpha) >> 8;
            g <<= 8;

            int b = (alphaSrc * (rgbSrc & 0xFF) + destB * alpha) >> 8;

            pixels[pixelPos] = 0xFF000000 | r | g | b;
          }
        }
      }
    } else {
      int x, y;
      int curX, curY;

      if(selectionBufferEnabled){
        for (y = minY, curY = 0; curY < sizeY; y++, curY++) {
          if (y < 0 || y >= height) {
            continue;
          }

          image.getRGB(0, curY, sizeX, 1, rgb, 0, rgb.length);
          for (x = minX, curX = 0; curX < sizeX; x++, curX++) {
            // Without antialiasing any nonzero coverage writes the text color unchanged, its alpha
            // bits included.
            if (x < 0 || x >= width || (rgb[curX] & 0xFF) == 0) {
              continue;
            }

            final int pixelPos = y * width + x;
            pixels[pixelPos] = color;
            selectionBuffer[pixelPos] = id;
          }
        }
      }else{
        for (y = minY, curY = 0; curY < sizeY; y++, curY++) {
          if (y < 0 || y >= height) {
            continue;
          }

          image.getRGB(0, curY, sizeX, 1, rgb, 0, rgb.length);
          for (x = minX, curX = 0; curX < sizeX; x++, curX++) {
            if (x < 0 || x >= width || (rgb[curX] & 0xFF) == 0) {
              continue;
            }
            pixels[y * width + x] = color;
          }
        }
      }
    }
  }

  /**
   * Draws straight into the caller's Graphics2D at the text bounds plus the texture origin, with
   * the font scaled only by renderUpScale and no mask step. The font, color and antialias hint
   * stay set on g2d afterwards; only the transform is restored.
   */
  public void renderDefferedText(TextNode textNode, Graphics2D g2d, boolean antialias, int renderScale, double renderUpScale, int textureX, int textureY) {
    g2d.setFont(renderUpScale > 1.0 ? textNode.font.deriveFont((float) (renderUpScale * textNode.font.getSize())) : textNode.font);
    g2d.setColor(new Color(textNode.color));

    if (antialias) {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    float tx = (float) (textureX + textNode.boundingBox.x - textNode.offsetX);
    float ty = (float) (textureY + textNode.boundingBox.y - textNode.offsetY);
    g2d.translate(tx, ty);
    g2d.rotate(textNode.rotationAngle);
    g2d.drawString(textNode.text, 0, 0);
    g2d.rotate(-textNode.rotationAngle);
    g2d.translate(-tx, -ty);
  }

  /**
   * Transparency 255 skips the face. A face with v4 is split along v1-v3 into (v1, v2, v3) and
   * (v1, v3, v4). Smooth faces interpolate vertex colors; flat faces light the material color once
   * by the face normal.
   */
  public void renderFace(Face face, boolean zBufferEnabled, int renderScale) {
    if (face.material.transparency == 255) {
      return;
    }

    if (!face.material.flatShading) {
      renderGouraudTriangle(face.v1, face.v2, face.v3, face.normal, face.material.transparency, face.selectionId, zBufferEnabled, renderScale);
      if (face.v4 != null) {
        renderGouraudTriangle(face.v1, face.v3, face.v4, face.normal, face.material.transparency, face.selectionId, zBufferEnabled, renderScale);
      }
    } else {
      renderFlatTriangle(face.v1, face.v2, face.v3, face.normal, face.material.color, face.material.transparency, face.selectionId, zBufferEnabled, renderScale);
      if (face.v4 != null) {
        renderFlatTriangle(face.v1, face.v3, face.v4, face.normal, face.material.color, face.material.transparency, face.selectionId, zBufferEnabled, renderScale);
      }
    }
  }

  /**
   * x maps from [-1, 1] to the low byte and y to the high byte, each in 0..254. E.g. normal (0, 0,
   * -1) gives 127 + (127 << 8) = 32639. Needs diffuse from setLightmap.
   */
  private int flatTriangleLitColor(int color, Vector3d normal) {
    int index = (int) (127 * (1.0 + normal.x));
    index += ((int) (127 * (1.0 + normal.y))) << 8;
    return PackedColor.multiply(color, diffuse[index]);
  }

  /**
   * bufferUpdate selects the depth-tested paths in drawRasterTriangleSpan.
   */
  private void renderFlatTriangle(Vertex p1, Vertex p2, Vertex p3, Vector3d normal, int color, int transparency, int id, boolean bufferUpdate, int renderScale) {
    Vertex a = tempRenderVertex1;
    Vertex b = tempRenderVertex2;
    Vertex c = tempRenderVertex3;

    //Using temporary vertex objects for rendering instead of stock ones
    a.setPosition(p1.vec.x * renderScale, p1.vec.y * renderScale, p1.vec.z);
    b.setPosition(p2.vec.x * renderScale, p2.vec.y * renderScale, p2.vec.z);
    c.setPosition(p3.vec.x * renderScale, p3.vec.y * renderScale, p3.vec.z);

    Vertex t;

    // Three compare-swaps leave a.y <= b.y <= c.y.
    if (a.vec.y > b.vec.y) {
      t = a;
      a = b;
      b = t;
    }

    if (b.vec.y > c.vec.y) {
      t = b;
      b = c;
      c = t;
    }

    if (a.vec.y > b.vec.y) {
      t = a;
      a = b;
      b = t;
    }

    // Triangles fully below, above or to either side of the frame are rejected, as are ones
    // flatter than 0.00001 in y, which would divide by almost zero below.
    if (a.vec.y >= height) {
      return;
    }

    if (c.vec.y < 0) {
      return;
    }

    if (c.vec.y - a.vec.y <= 0.00001) {
      return;
    }

    if ((Math.max(Math.max(a.vec.x, b.vec.x), c.vec.x) < 0)) {
      return;
    }

    if ((Math.min(Math.min(a.vec.x, b.vec.x), c.vec.x) >= width)) {
      return;
    }

    int litColor = flatTriangleLitColor(color, normal);

    // The long edge a-c is cut at b's height, e.g. a.y 0, b.y 5, c.y 10 gives ratio 0.5 and the
    // point halfway along a-c. This point and b bound the upper and lower halves.
    double hypotenuseLength = c.vec.y - a.vec.y;
    double deltaXInverseRatioHypotenuse = (b.vec.y - a.vec.y) / hypotenuseLength;
    double hypotenuseX = a.vec.x + (c.vec.x - a.vec.x) * deltaXInverseRatioHypotenuse;
    double hypotenuseZ = a.vec.z + (c.vec.z - a.vec.z) * deltaXInverseRatioHypotenuse;

    // Upper half: edge a-b against the hypotenuse
    if (b.vec.y - a.vec.y > 0.00001) {
      // Only whole rows from ceil(a.y) to floor(b.y) are filled. cached_20 is the fraction of the
      // edge already passed at the first row, e.g. a.y 2.4, b.y 6.4 gives begin 3 and (3 - 2.4) /
      // 4 = 0.15.
      double begin = Math.ceil(a.vec.y);
      double end = Math.floor(b.vec.y);

      if (begin <= end) {
        double heightInverse1 = 1.0 / (b.vec.y - a.vec.y);
        double cached_20 = (begin - a.vec.y) * heightInverse1;

        double p2p1_x = sanatizeZero(b.vec.x - a.vec.x);
        double deltaX_delta_10 = p2p1_x * heightInverse1;
        double x1_offs = a.vec.x + cached_20 * p2p1_x;

        double deltaX = sanatizeZero(hypotenuseX - a.vec.x);
        double deltaX_delta_20 = deltaX * heightInverse1;
        double x2_offs = a.vec.x + cached_20 * deltaX;

        double deltaP10_z = b.vec.z - a.vec.z;
        double deltaP10_z_incH = deltaP10_z * heightInverse1;
        double P1z = a.vec.z + cached_20 * deltaP10_z;

        double dp3p_z = hypotenuseZ - a.vec.z;

        // The a-b edge and the a-hypotenuse edge go in as left and right; the span filler swaps
        // them when they are in the other order.
        drawRasterTriangleSpan(x1_offs, deltaX_delta_10, x2_offs, deltaX_delta_20, P1z, deltaP10_z_incH, a.vec.z + cached_20 * dp3p_z, dp3p_z * heightInverse1, (int) begin, (int) end, litColor, transparency, id, bufferUpdate);
      }
    }

    // Lower half: edge b-c against the hypotenuse
    if (c.vec.y - b.vec.y > 0.00001) {
      // The lower half starts from b and the hypotenuse point, and both its edges end at c.
      double begin = Math.ceil(b.vec.y);
      double end = Math.floor(c.vec.y);

      if (begin <= end) {
        double heightInverse2 = 1.0 / (c.vec.y - b.vec.y);
        double cached_10 = (begin - b.vec.y) * heightInverse2;

        double deltaXCounterBackPrincipleHeight = sanatizeZero(c.vec.x - b.vec.x);
        double deltaX_delta_20_2 = deltaXCounterBackPrincipleHeight * heightInverse2;
        double x1_offs_2 = b.vec.x + cached_10 * deltaXCounterBackPrincipleHeight;

        double deltaX2 = sanatizeZero(c.vec.x - hypotenuseX);
        double deltaX_delta_10_2 = deltaX2 * heightInverse2;
        double x2_offs_2 = hypotenuseX + cached_10 * deltaX2;

        double deltaP20_z_2 = c.vec.z - b.vec.z;
        double deltaP10_z_incH_2 = deltaP20_z_2 * heightInverse2;
        double P1z_2 = b.vec.z + cached_10 * deltaP20_z_2;

        double dp3p_z_2 = c.vec.z - hypotenuseZ;

        drawRasterTriangleSpan(x1_offs_2, deltaX_delta_20_2, x2_offs_2, deltaX_delta_10_2, P1z_2, deltaP10_z_incH_2, hypotenuseZ + cached_10 * dp3p_z_2, dp3p_z_2 * heightInverse2, (int) begin, (int) end, litColor, transparency, id, bufferUpdate);
      }
    }
  }

  /**
   * Fills rows beginY..endY of one triangle half with one color, stepping both edges' x and z
   * after each row and z across each row by its per-pixel slope. transparency is the weight of the
   * existing pixel, with 0 meaning opaque.
   */
  private void drawRasterTriangleSpan(double leftX, double leftXStep, double rightX, double rightXStep, double leftZ, double leftZStep, double rightZ, double rightZStep, int beginY, int endY, int color, int transparency, int id, boolean update) {
    int srcR = 0;
    int srcG = 0;
    int srcB = 0;
    int destR = 0;
    int destG = 0;
    int destB = 0;
    int transparentColor = 0;

    // Channels stay in their byte positions and dest holds each times 256, so a blended channel is
    // src + t * (existing - src) / 256. E.g. t 128, src 64, existing 192: 128 * 128 + 64 * 256 =
    // 32768, which shifts down to 128.
    if (transparency != 0) {
      srcR = (color & 0x00FF0000);
      srcG = (color & 0x0000FF00);
      srcB = (color & 0x000000FF);

      destR = (srcR << 8);
      destG = (srcG << 8);
      destB = (srcB << 8);

      // Color blended over the clear color
      transparentColor = 0xFF000000 | ((((transparency * (0x00FF0000 - srcR) + destR) & 0xFF000000)
          | ((transparency * (0x0000FF00 - srcG) + destG) & 0x00FF0000)
          | ((transparency * (0x000000FF - srcB) + destB) & 0x0000FF00)) >>> 8);
    }

    final int width = this.width;
    final int height = this.height;
    final int[] pixels = this.pixels;
    final float[] zBuffer = this.zBuffer;

    // Make sure the left edge really is on the left
    if ((leftX == rightX && leftX + leftXStep > rightX + rightXStep) || leftX > rightX) {
      // When both edges start at the same x, as at an apex, the one further left on the next row
      // becomes the left edge. z and both steps swap along with x so each edge keeps its own
      // values.
      double leftX_ = leftX;
      leftX = rightX;
      rightX = leftX_;

      leftX_ = leftXStep;
      leftXStep = rightXStep;
      rightXStep = leftX_;

      leftX_ = leftZ;
      leftZ = rightZ;
      rightZ = leftX_;

      leftX_ = leftZStep;
      leftZStep = rightZStep;
      rightZStep = leftX_;
    }

    // Right clamp: columns past width - 1 are never touched.
    double fixedX = width - 1;

    // Rows above the frame are skipped by advancing both edges that many rows at once, e.g. beginY
    // -3 adds 3 steps and starts at row 0.
    if (beginY < 0) {
      int beginY_ = -beginY;
      leftX += (leftXStep * beginY_);
      rightX += (rightXStep * beginY_);

      leftZ += (leftZStep * beginY_);
      rightZ += (rightZStep * beginY_);

      beginY = 0;
    }

    // Rows from height - 1 on are not filled; an endY below beginY leaves the loop empty.
    endY = Math.min(endY, height - 2);
    for (int curY = beginY; curY <= endY; curY++) {
      double leftXCopy = leftX;
      double rightXCopy = rightX;
      double rightLeftX = rightXCopy - leftXCopy;
      double thisContainsTheZValue = leftZ;
      // A zero-width row gets slope 0 instead of dividing by zero.
      double deltaZ = rightLeftX == 0 ? 0 : (rightZ - thisContainsTheZValue) / rightLeftX;
      double endX = Math.min(rightXCopy, fixedX);

      // A span starting left of the frame moves its z forward to x 0 before clamping; leftXCopy is
      // negative, so the subtraction adds.
      if (leftXCopy < 0.0) {
        thisContainsTheZValue -= (leftXCopy * deltaZ);
        leftXCopy = 0.0;
      }

      // Columns from ceil(left) to floor(right) are filled, e.g. left 2.3 and right 7.8 cover
      // columns 3 to 7. A span ending before it begins leaves endIndex below beginIndex and writes
      // nothing.
      double beginX = Math.ceil(leftXCopy);
      int beginIndex = curY * width + (int) beginX;
      int endIndex = beginIndex + ((int) (Math.floor(endX) - beginX));

      // Opaque pixels get color, depth and id; the untested paths overwrite regardless of the
      // stored depth.
      if (transparency == 0) {
        if (update) {
          if (selectionBufferEnabled) {
            final int[] selectionBuffer = this.selectionBuffer;
            for (; beginIndex <= endIndex; beginIndex++) {
              if (!(thisContainsTheZValue >= zBuffer[beginIndex] + Z_BUFFER_TOLERANCE)) {
                zBuffer[beginIndex] = (float) thisContainsTheZValue;
                pixels[beginIndex] = color;
                selectionBuffer[beginIndex] = id;
              }
              thisContainsTheZValue += deltaZ;
            }
          } else {
            for (; beginIndex <= endIndex; beginIndex++) {
              if (!(thisContainsTheZValue >= zBuffer[beginIndex] + Z_BUFFER_TOLERANCE)) {
                zBuffer[beginIndex] = (float) thisContainsTheZValue;
                pixels[beginIndex] = color;
              }
              thisContainsTheZValue += deltaZ;
            }
          }
        } else if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          for (; beginIndex <= endIndex; beginIndex++) {
            zBuffer[beginIndex] = (float) thisContainsTheZValue;
            pixels[beginIndex] = color;
            selectionBuffer[beginIndex] = id;
            thisContainsTheZValue += deltaZ;
          }
        } else {
          for (; beginIndex <= endIndex; beginIndex++) {
            zBuffer[beginIndex] = (float) thisContainsTheZValue;
            pixels[beginIndex] = color;
            thisContainsTheZValue += deltaZ;
          }
        }
      } else if (update) {
        // Transparent pixels are blended where z is below the stored depth plus 2, and depth is
        // left unchanged, so a farther opaque face drawn afterwards still passes its own test and
        // overwrites the blend.
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          for (; beginIndex <= endIndex; beginIndex++) {
            if (!(thisContainsTheZValue >= zBuffer[beginIndex] + Z_BUFFER_TOLERANCE_TRANSPARENT)) {
              final int pixelValue = pixels[beginIndex];
              // A never-painted pixel takes the precomputed blend; the masks drop alpha, so this
              // equals the general formula applied to white.
              if (pixelValue == CLEAR_COLOR) {
                pixels[beginIndex] = transparentColor;
              } else {
                pixels[beginIndex] = 0xFF000000 | ((((transparency * ((pixelValue & 0x00FF0000) - srcR) + destR) & 0xFF000000)
                    | ((transparency * ((pixelValue & 0x0000FF00) - srcG) + destG) & 0x00FF0000)
                    | ((transparency * ((pixelValue & 0x000000FF) - srcB) + destB) & 0x0000FF00)) >>> 8);
              }
              selectionBuffer[beginIndex] = id;
            }
            thisContainsTheZValue += deltaZ;
          }
        } else {
          for (; beginIndex <= endIndex; beginIndex++) {
            if (!(thisContainsTheZValue >= zBuffer[beginIndex] + Z_BUFFER_TOLERANCE_TRANSPARENT)) {
              final int pixelValue = pixels[beginIndex];
              if (pixelValue == CLEAR_COLOR) {
                pixels[beginIndex] = transparentColor;
              } else {
                pixels[beginIndex] = 0xFF000000 | ((((transparency * ((pixelValue & 0x00FF0000) - srcR) + destR) & 0xFF000000)
                    | ((transparency * ((pixelValue & 0x0000FF00) - srcG) + destG) & 0x00FF0000)
                    | ((transparency * ((pixelValue & 0x000000FF) - srcB) + destB) & 0x0000FF00)) >>> 8);
              }
            }
            thisContainsTheZValue += deltaZ;
          }
        }
      } else if (selectionBufferEnabled) {
        final int[] selectionBuffer = this.selectionBuffer;
        for (; beginIndex <= endIndex; beginIndex++) {
          final int pixelValue = pixels[beginIndex];
          if (pixelValue == CLEAR_COLOR) {
            pixels[beginIndex] = transparentColor;
          } else {
            pixels[beginIndex] = 0xFF000000 | ((((transparency * ((pixelValue & 0x00FF0000) - srcR) + destR) & 0xFF000000)
                | ((transparency * ((pixelValue & 0x0000FF00) - srcG) + destG) & 0x00FF0000)
                | ((transparency * ((pixelValue & 0x000000FF) - srcB) + destB) & 0x0000FF00)) >>> 8);
          }
          selectionBuffer[beginIndex] = id;
          thisContainsTheZValue += deltaZ;
        }
      } else {
        for (; beginIndex <= endIndex; beginIndex++) {
          final int pixelValue = pixels[beginIndex];
          if (pixelValue == CLEAR_COLOR) {
            pixels[beginIndex] = transparentColor;
          } else {
            pixels[beginIndex] = 0xFF000000 | ((((transparency * ((pixelValue & 0x00FF0000) - srcR) + destR) & 0xFF000000)
                | ((transparency * ((pixelValue & 0x0000FF00) - srcG) + destG) & 0x00FF0000)
                | ((transparency * ((pixelValue & 0x000000FF) - srcB) + destB) & 0x0000FF00)) >>> 8);
          }
          thisContainsTheZValue += deltaZ;
        }
      }

      leftX += leftXStep;
      rightX += rightXStep;

      leftZ += leftZStep;
      rightZ += rightZStep;
    }
  }

  /**
   * Same span filler, with red, green and blue carried as 0..1 values along both edges and
   * interpolated across each row like z.
   */
  private void drawRasterTriangleSpan(double leftX, double leftXStep, double rightX, double rightXStep, double leftZ, double leftZStep, double rightZ, double rightZStep, int beginY, int endY, double leftR, double leftRStep, double rightR, double rightRStep, double leftG, double leftGStep, double rightG, double rightGStep, double leftB, double leftBStep, double rightB, double rightBStep, int transparency, int id, boolean update) {
    final int width = this.width;
    final int height = this.height;
    final int[] pixels = this.pixels;
    final float[] zBuffer = this.zBuffer;

    // Make sure the left edge really is on the left
    if ((leftX == rightX && leftX + leftXStep > rightX + rightXStep) || leftX > rightX) {
      // All ten edge values and steps swap together so each stays with its own edge.
      double leftX_ = leftX;
      leftX = rightX;
      rightX = leftX_;

      leftX_ = leftXStep;
      leftXStep = rightXStep;
      rightXStep = leftX_;

      leftX_ = leftZ;
      leftZ = rightZ;
      rightZ = leftX_;

      leftX_ = leftZStep;
      leftZStep = rightZStep;
      rightZStep = leftX_;

      leftX_ = leftR;
      leftR = rightR;
      rightR = leftX_;

      leftX_ = leftRStep;
      leftRStep = rightRStep;
      rightRStep = leftX_;

      leftX_ = leftG;
      leftG = rightG;
      rightG = leftX_;

      leftX_ = leftGStep;
      leftGStep = rightGStep;
      rightGStep = leftX_;

      leftX_ = leftB;
      leftB = rightB;
      rightB = leftX_;

      leftX_ = leftBStep;
      leftBStep = rightBStep;
      rightBStep = leftX_;
    }

    double fixedX = width - 1;

    if (beginY < 0) {
      int beginY_ = -beginY;
      leftX += (leftXStep * beginY_);
      rightX += (rightXStep * beginY_);

      leftZ += (leftZStep * beginY_);
      rightZ += (rightZStep * beginY_);

      leftR += (leftRStep * beginY_);
      rightR += (rightRStep * beginY_);
      leftG += (leftGStep * beginY_);
      rightG += (rightGStep * beginY_);
      leftB += (leftBStep * beginY_);
      rightB += (rightBStep * beginY_);

      beginY = 0;
    }

    endY = Math.min(endY, height - 2);
    for (int curY = beginY; curY <= endY; curY++) {
      double leftXCopy = leftX;
      double rightXCopy = rightX;
      double rightLeftX = rightXCopy - leftXCopy;

      double interpolantZ = leftZ;
      // Each channel gets its own per-pixel slope across the row, zero for a zero-width row.
      double deltaZ = rightLeftX == 0 ? 0 : (rightZ - interpolantZ) / rightLeftX;
      double interpolantR = leftR;
      double deltaR = rightLeftX == 0 ? 0 : (rightR - interpolantR) / rightLeftX;
      double interpolantG = leftG;
      double deltaG = rightLeftX == 0 ? 0 : (rightG - interpolantG) / rightLeftX;
      double interpolantB = leftB;
      double deltaB = rightLeftX == 0 ? 0 : (rightB - interpolantB) / rightLeftX;

      double endX = Math.min(rightXCopy, fixedX);

      // Clamping at x 0 advances every interpolant by the skipped distance, not only z.
      if (leftXCopy < 0.0) {
        interpolantZ -= (leftXCopy * deltaZ);
        interpolantR -= (leftXCopy * deltaR);
        interpolantG -= (leftXCopy * deltaG);
        interpolantB -= (leftXCopy * deltaB);
        leftXCopy = 0.0;
      }

      double beginX = Math.ceil(leftXCopy);
      int beginIndex = curY * width + (int) beginX;
      int endIndex = beginIndex + ((int) (Math.floor(endX) - beginX));

      if (transparency == 0) {
        if (update) {
          if (selectionBufferEnabled) {
            final int[] selectionBuffer = this.selectionBuffer;
            for (; beginIndex <= endIndex; beginIndex++) {
              if (!(interpolantZ >= zBuffer[beginIndex] + Z_BUFFER_TOLERANCE)) {
                zBuffer[beginIndex] = (float) interpolantZ;
                // PackedColor.pack receives the interpolated 0..1 channels as they are.
                pixels[beginIndex] = PackedColor.pack(interpolantR, interpolantG, interpolantB);
                selectionBuffer[beginIndex] = id;
              }
              interpolantZ += deltaZ;
              interpolantR += deltaR;
              interpolantG += deltaG;
              interpolantB += deltaB;
            }
          } else {
            for (; beginIndex <= endIndex; beginIndex++) {
              if (!(interpolantZ >= zBuffer[beginIndex] + Z_BUFFER_TOLERANCE)) {
                zBuffer[beginIndex] = (float) interpolantZ;
                pixels[beginIndex] = PackedColor.pack(interpolantR, interpolantG, interpolantB);
              }
              interpolantZ += deltaZ;
              interpolantR += deltaR;
              interpolantG += deltaG;
              interpolantB += deltaB;
            }
          }
        } else if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          for (; beginIndex <= endIndex; beginIndex++) {
            zBuffer[beginIndex] = (float) interpolantZ;
            pixels[beginIndex] = PackedColor.pack(interpolantR, interpolantG, interpolantB);
            selectionBuffer[beginIndex] = id;
            interpolantZ += deltaZ;
            interpolantR += deltaR;
            interpolantG += deltaG;
            interpolantB += deltaB;
          }
        } else {
          for (; beginIndex <= endIndex; beginIndex++) {
            zBuffer[beginIndex] = (float) interpolantZ;
            pixels[beginIndex] = PackedColor.pack(interpolantR, interpolantG, interpolantB);
            interpolantZ += deltaZ;
            interpolantR += deltaR;
            interpolantG += deltaG;
            interpolantB += deltaB;
          }
        }
      } else if (update) {
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          for (; beginIndex <= endIndex; beginIndex++) {
            // Transparent pixels blend where z is at most the stored depth plus 2 and leave depth
            // unchanged.
            if (!(interpolantZ > zBuffer[beginIndex] + Z_BUFFER_TOLERANCE_TRANSPARENT)) {
              // Each channel is scaled to 0..255 and clamped into that range before blending.
              int r = (int) (255.0 * interpolantR);
              r = r < 0 ? 0 : r > 255 ? 255 : r;
              int g = (int) (255.0 * interpolantG);
              g = g < 0 ? 0 : g > 255 ? 255 : g;
              int b = (int) (255.0 * interpolantB);
              b = b < 0 ? 0 : b > 255 ? 255 : b;
              final int pixelValue = pixels[beginIndex];
              // Each channel becomes c + ((t * (existing - c)) >> 8); + binds before <<, so the
              // sum is shifted into place. E.g. t 128, c 64, existing 192: (128 * 128) >> 8 = 64,
              // giving 128.
              pixels[beginIndex] = 0xFF000000 | ((transparency * (((pixelValue >> 16) & 0xFF) - r)) >> 8) + r << 16
                  | ((transparency * (((pixelValue >> 8) & 0xFF) - g)) >> 8) + g << 8
                  | ((transparency * ((pixelValue & 0xFF) - b)) >> 8) + b;
              selectionBuffer[beginIndex] = id;
            }
            interpolantZ += deltaZ;
            interpolantR += deltaR;
            interpolantG += deltaG;
            interpolantB += deltaB;
          }
        } else {
          for (; beginIndex <= endIndex; beginIndex++) {
            if (!(interpolantZ > zBuffer[beginIndex] + Z_BUFFER_TOLERANCE_TRANSPARENT)) {
              int r = (int) (255.0 * interpolantR);
              r = r < 0 ? 0 : r > 255 ? 255 : r;
              int g = (int) (255.0 * interpolantG);
              g = g < 0 ? 0 : g > 255 ? 255 : g;
              int b = (int) (255.0 * interpolantB);
              b = b < 0 ? 0 : b > 255 ? 255 : b;
              final int pixelValue = pixels[beginIndex];
              pixels[beginIndex] = 0xFF000000 | ((transparency * (((pixelValue >> 16) & 0xFF) - r)) >> 8) + r << 16
                  | ((transparency * (((pixelValue >> 8) & 0xFF) - g)) >> 8) + g << 8
                  | ((transparency * ((pixelValue & 0xFF) - b)) >> 8) + b;
            }
            interpolantZ += deltaZ;
            interpolantR += deltaR;
            interpolantG += deltaG;
            interpolantB += deltaB;
          }
        }
      } else if (selectionBufferEnabled) {
        final int[] selectionBuffer = this.selectionBuffer;
        for (; beginIndex <= endIndex; beginIndex++) {
          int r = (int) (255.0 * interpolantR);
          r = r < 0 ? 0 : r > 255 ? 255 : r;
          int g = (int) (255.0 * interpolantG);
          g = g < 0 ? 0 : g > 255 ? 255 : g;
          int b = (int) (255.0 * interpolantB);
          b = b < 0 ? 0 : b > 255 ? 255 : b;
          final int pixelValue = pixels[beginIndex];
          pixels[beginIndex] = 0xFF000000 | ((transparency * (((pixelValue >> 16) & 0xFF) - r)) >> 8) + r << 16
              | ((transparency * (((pixelValue >> 8) & 0xFF) - g)) >> 8) + g << 8
              | ((transparency * ((pixelValue & 0xFF) - b)) >> 8) + b;
          selectionBuffer[beginIndex] = id;
          interpolantZ += deltaZ;
          interpolantR += deltaR;
          interpolantG += deltaG;
          interpolantB += deltaB;
        }
      } else {
        for (; beginIndex <= endIndex; beginIndex++) {
          int r = (int) (255.0 * interpolantR);
          r = r < 0 ? 0 : r > 255 ? 255 : r;
          int g = (int) (255.0 * interpolantG);
          g = g < 0 ? 0 : g > 255 ? 255 : g;
          int b = (int) (255.0 * interpolantB);
          b = b < 0 ? 0 : b > 255 ? 255 : b;
          final int pixelValue = pixels[beginIndex];
          pixels[beginIndex] = 0xFF000000 | ((transparency * (((pixelValue >> 16) & 0xFF) - r)) >> 8) + r << 16
              | ((transparency * (((pixelValue >> 8) & 0xFF) - g)) >> 8) + g << 8
              | ((transparency * ((pixelValue & 0xFF) - b)) >> 8) + b;
          interpolantZ += deltaZ;
          interpolantR += deltaR;
          interpolantG += deltaG;
          interpolantB += deltaB;
        }
      }

      leftX += leftXStep;
      rightX += rightXStep;

      leftZ += leftZStep;
      rightZ += rightZStep;

      leftR += leftRStep;
      rightR += rightRStep;
      leftG += leftGStep;
      rightG += rightGStep;
      leftB += leftBStep;
      rightB += rightBStep;
    }
  }

  /**
   * Works on copies of the vertices, so the caller's vertices keep their unscaled positions. w is
   * passed through as the span filler's depth-test flag.
   */
  private void renderGouraudTriangle(Vertex p1, Vertex p2, Vertex p3, Vector3d normal, int transparency, int id, boolean w, int renderScale) {
    Vertex a = p1.getCopy();
    a.setPosition(a.vec.x * renderScale, a.vec.y * renderScale, a.vec.z);
    Vertex b = p2.getCopy();
    b.setPosition(b.vec.x * renderScale, b.vec.y * renderScale, b.vec.z);
    Vertex c = p3.getCopy();
    c.setPosition(c.vec.x * renderScale, c.vec.y * renderScale, c.vec.z);

    Vertex t;
    if (a.vec.y > b.vec.y) {
      t = a;
      a = b;
      b = t;
    }

    if (b.vec.y > c.vec.y) {
      t = b;
      b = c;
      c = t;
    }

    if (a.vec.y > b.vec.y) {
      t = a;
      a = b;
      b = t;
    }

    if (a.vec.y >= height) {
      return;
    }

    if (c.vec.y < 0) {
      return;
    }

    if (c.vec.y - a.vec.y <= 0.00001) {
      return;
    }

    if ((Math.max(Math.max(a.vec.x, b.vec.x), c.vec.x) < 0)) {
      return;
    }

    if ((Math.min(Math.min(a.vec.x, b.vec.x), c.vec.x) >= width)) {
      return;
    }

    // Vertex colors are unpacked into 0..1 per channel.
    int a_ = a.color;
    int b_ = b.color;
    int c_ = c.color;

    double aR_ = ((a_ >> 16) & 0x000000FF) / 255.0;
    double aG_ = ((a_ >> 8) & 0x000000FF) / 255.0;
    double aB_ = ((a_) & 0x000000FF) / 255.0;

    double bR_ = ((b_ >> 16) & 0x000000FF) / 255.0;
    double bG_ = ((b_ >> 8) & 0x000000FF) / 255.0;
    double bB_ = ((b_ >> 0) & 0x000000FF) / 255.0;

    double cR_ = ((c_ >> 16) & 0x000000FF) / 255.0;
    double cG_ = ((c_ >> 8) & 0x000000FF) / 255.0;
    double cB_ = ((c_) & 0x000000FF) / 255.0;

    double hypotenuseLength = c.vec.y - a.vec.y;
    double deltaXInverseRatioHypotenuse = (b.vec.y - a.vec.y) / hypotenuseLength;
    double hypotenuseX = a.vec.x + (c.vec.x - a.vec.x) * deltaXInverseRatioHypotenuse;
    double hypotenuseZ = a.vec.z + (c.vec.z - a.vec.z) * deltaXInverseRatioHypotenuse;

    // The hypotenuse color at b's height uses the same ratio as its x and z, so both halves meet
    // with matching colors along the split row.
    double hypotenuseR = (aR_ + (cR_ - aR_) * deltaXInverseRatioHypotenuse);
    double hypotenuseG = (aG_ + (cG_ - aG_) * deltaXInverseRatioHypotenuse);
    double hypotenuseB = (aB_ + (cB_ - aB_) * deltaXInverseRatioHypotenuse);
    double begin, end;
    if (b.vec.y - a.vec.y > 0.00001) { // Top triangle
      begin = Math.ceil(a.vec.y);
      end = Math.floor(b.vec.y);

      if (begin <= end) {
        // Same setup as the flat upper half, with each color channel given a start value and a
        // per-row step on the a-b edge and on the a-hypotenuse edge.
        double heightInverse1 = 1.0 / (b.vec.y - a.vec.y);
        double cached_20 = (begin - a.vec.y) * heightInverse1;

        double deltaX1 = sanatizeZero(b.vec.x - a.vec.x);
        double deltaX_delta_10 = deltaX1 * heightInverse1;
        double x1_offs = a.vec.x + cached_20 * deltaX1;

        double deltaX2 = sanatizeZero(hypotenuseX - a.vec.x);
        double deltaX_delta_20 = deltaX2 * heightInverse1;
        double x2_offs = a.vec.x + cached_20 * deltaX2;

        double deltaP10_z = b.vec.z - a.vec.z;
        double deltaP10_z_incH = deltaP10_z * heightInverse1;
        double P1z = a.vec.z + cached_20 * deltaP10_z;

        double dp3p_z = hypotenuseZ - a.vec.z;
        double deltaP20_z_incH = dp3p_z * heightInverse1;
        double P2z = a.vec.z + cached_20 * dp3p_z;

        double deltaR1 = bR_ - aR_;
        double deltaR2 = hypotenuseR - aR_;
        double deltaG1 = bG_ - aG_;
        double deltaG2 = hypotenuseG - aG_;
        double deltaB1 = bB_ - aB_;
        double deltaB2 = hypotenuseB - aB_;

        drawRasterTriangleSpan(x1_offs, deltaX_delta_10, x2_offs, deltaX_delta_20, P1z, deltaP10_z_incH, P2z, deltaP20_z_incH, (int) begin, (int) end,
            aR_ + cached_20 * deltaR1, deltaR1 * heightInverse1, aR_ + cached_20 * deltaR2, deltaR2 * heightInverse1,
            aG_ + cached_20 * deltaG1, deltaG1 * heightInverse1, aG_ + cached_20 * deltaG2, deltaG2 * heightInverse1,
            aB_ + cached_20 * deltaB1, deltaB1 * heightInverse1, aB_ + cached_20 * deltaB2, deltaB2 * heightInverse1,
            transparency, id, w);
      }
    }

    if (c.vec.y - b.vec.y > 0.00001) { // Bottom triangle
      begin = Math.ceil(b.vec.y);
      end = Math.floor(c.vec.y);

      if (begin <= end) {
        // Lower half: edges b-c and hypotenuse-c; here the x deltas go to the span filler as
        // computed, without sanatizeZero.
        double heightInverse2 = 1.0 / (c.vec.y - b.vec.y);
        double cached_10 = (begin - b.vec.y) * heightInverse2;

        double deltaXCounterBackPrincipleHeight = c.vec.x - b.vec.x;
        double deltaX_delta_20_2 = deltaXCounterBackPrincipleHeight * heightInverse2;
        double x1_offs_2 = b.vec.x + cached_10 * deltaXCounterBackPrincipleHeight;

        double deltaX2 = c.vec.x - hypotenuseX;
        double deltaX_delta_10_2 = deltaX2 * heightInverse2;
        double x2_offs_2 = hypotenuseX + cached_10 * deltaX2;

        double deltaP20_z_2 = c.vec.z - b.vec.z;
        double deltaP10_z_incH_2 = deltaP20_z_2 * heightInverse2;
        double P1z_2 = b.vec.z + cached_10 * deltaP20_z_2;

        double dp3p_z_2 = c.vec.z - hypotenuseZ;
        double deltaP20_z_incH_2 = dp3p_z_2 * heightInverse2;
        double P2z_2 = hypotenuseZ + cached_10 * dp3p_z_2;

        double deltaR1 = cR_ - bR_;
        double deltaR2 = cR_ - hypotenuseR;
        double deltaG1 = cG_ - bG_;
        double deltaG2 = cG_ - hypotenuseG;
        double deltaB1 = cB_ - bB_;
        double deltaB2 = cB_ - hypotenuseB;

        drawRasterTriangleSpan(x1_offs_2, deltaX_delta_20_2, x2_offs_2, deltaX_delta_10_2, P1z_2, deltaP10_z_incH_2, P2z_2, deltaP20_z_incH_2, (int) begin, (int) end,
            bR_ + cached_10 * deltaR1, deltaR1 * heightInverse2, hypotenuseR + cached_10 * deltaR2, deltaR2 * heightInverse2,
            bG_ + cached_10 * deltaG1, deltaG1 * heightInverse2, hypotenuseG + cached_10 * deltaG2, deltaG2 * heightInverse2,
            bB_ + cached_10 * deltaB1, deltaB1 * heightInverse2, hypotenuseB + cached_10 * deltaB2, deltaB2 * heightInverse2,
            transparency, id, w);
      }
    }
  }

  /**
   * Skips lines whose bounding box misses the screen, clips those that leave it, then draws
   * antialiased or plain. Bounds are in unscaled units with integer division, e.g. width 801 at
   * scale 2 gives 400, so the box spans 0..399.
   */
  public void renderLine(Line line, boolean zBufferUpdate, int renderScale, boolean antialiassing) {
    Rectangle2D secondScreenBounding = lineClipTempScreenRect;
    secondScreenBounding.setFrame(0, 0, width / renderScale - 1, height / renderScale - 1);
    Vector3d v1 = line.vertex1.vec;
    Vector3d v2 = line.vertex2.vec;

    Rectangle2D lineRect = lineClipTempRect;

    // The bounding box is rounded outward to whole units.
    lineRect.x = Math.floor((v1.x < v2.x ? v1.x : v2.x));
    lineRect.y = Math.floor((v1.y < v2.y ? v1.y : v2.y));
    lineRect.width = Math.ceil((v1.x > v2.x ? v1.x : v2.x)) - lineRect.x;
    lineRect.height = Math.ceil((v1.y > v2.y ? v1.y : v2.y)) - lineRect.y;

    if (!lineRect.intersects(secondScreenBounding)) {
      return;
    }

    // clipLine replaces the line's vertices with copies before moving them, so the Line object
    // holds the clipped ends after this call.
    if (!(secondScreenBounding.contains(lineRect))) {
      if (!clipLine(line, renderScale)) {
        return;
      }
    }

    if (antialiassing) {
      renderLineWu(line.vertex1, line.vertex2, line.color, line.selectionId, zBufferUpdate, renderScale);
    } else {
      renderLineSimple(line.vertex1, line.vertex2, line.color, line.selectionId, zBufferUpdate, renderScale);
    }
  }

  // Clips the line (working on copies of its vertices) to the screen; false when nothing is left
  private boolean clipLine(Line line, int renderScale) {

    // The clipping below moves only these copies, which the line now holds in place of its earlier
    // vertices.
    line.setVertices(line.vertex1.getCopy(), line.vertex2.getCopy());

    Vertex o1 = line.vertex1;
    Vertex o2 = line.vertex2;

    Vertex t;
    Vector3d v1, v2;

    double slopeY, slopeZ;
    double slopeX;
    double delta;

    // Limits in unscaled units, matching the screen box built in renderLine.
    double maxX = (width / renderScale) - 1.0;
    double maxY = (height / renderScale) - 1.0;

    // Order by x so v1 is the left end; o1 and o2 are local aliases, and the line's own vertex
    // order is unchanged.
    if (o1.vec.x > o2.vec.x) {
      t = o1;
      o1 = o2;
      o2 = t;
    }

    v1 = o1.vec;
    v2 = o2.vec;

    // Slopes per unit x; a vertical line gets a huge slope from the tiny divisor.
    double lengthX = sanatizeZero(v2.x - v1.x);
    slopeY = (v2.y - v1.y) / lengthX;
    slopeZ = (v2.z - v1.z) / lengthX;

    //Clip X Left
    if (v1.x < 0.0) {
      // Slides the left end along the line to x 0, e.g. (-2, 0) toward (8, 10) moves to (0, 2).
      delta = -v1.x;
      v1.y += slopeY * delta;
      v1.z += slopeZ * delta;
      v1.x += delta;
    }

    //Clip X Right
    if (v2.x > maxX) {
      delta = v2.x - maxX;
      v2.y -= slopeY * delta;
      v2.z -= slopeZ * delta;
      v2.x -= delta;
    }

    // Both ends past the same horizontal border after x clipping means nothing is visible.
    if ((v1.y < 0.0 && v2.y < 0.0) || (v1.y > maxY && v2.y > maxY)) {
      return (false);
    }

    // Re-sorts by y and repeats the clipping along y with slopes per unit y.
    if (o1.vec.y > o2.vec.y) {
      t = o1;
      o1 = o2;
      o2 = t;
    }

    v1 = o1.vec;
    v2 = o2.vec;

    double lengthY = sanatizeZero(v2.y - v1.y);
    slopeX = (v2.x - v1.x) / lengthY;
    slopeZ = (v2.z - v1.z) / lengthY;

    //Clip Y Top
    if (v1.y < 0.0) {
      delta = -v1.y;
      v1.x += slopeX * delta;
      v1.z += slopeZ * delta;
      v1.y += delta;
    }

    //Clip Y Bottom
    if (v2.y > maxY) {
      delta = v2.y - maxY;
      v2.x -= slopeX * delta;
      v2.z -= slopeZ * delta;
      v2.y -= delta;
    }

    // y clipping can move x out again, so both ends past the same vertical border also rejects the
    // line.
    if ((v1.x < 0.0 && v2.x < 0.0) || (v1.x > maxX && v2.x > maxX)) {
      return (false);
    }

    return (true);
  }

  /**
   * Antialiased line along its major axis: each step writes two neighbouring pixels across the
   * line through PackedColor.blend, with weights f and 1 - f from the fractional position. z is
   * tested with the line tolerance but never written.
   */
  private void renderLineWu(Vertex p1, Vertex p2, int color, int id, boolean zBufferUpdate, int renderScale) {
    Vector3d v1 = p1.vec;
    double x1 = (v1.x * renderScale);
    double y1 = (v1.y * renderScale);
    double z1 = v1.z;

    Vector3d v2 = p2.vec;
    double x2 = (v2.x * renderScale);
    double y2 = (v2.y * renderScale);
    double z2 = v2.z;

    final int colR = (color >> 16) & 0x000000FF;
    final int colG = (color >> 8) & 0x000000FF;
    final int colB = color & 0x000000FF;

    final int width = this.width;
    final int height = this.height;
    final int[] pixels = this.pixels;

    int pixelIndex;
    int E, F;

    double t;

    // Mostly horizontal: x steps by 1 and y is tracked; the ends are swapped so x increases.
    if (Math.abs(x2 - x1) >= Math.abs(y2 - y1)) {
      if (x2 < x1) {
        t = x2;
        x2 = x1;
        x1 = t;
        t = y2;
        y2 = y1;
        y1 = t;
        t = z2;
        z2 = z1;
        z1 = t;
      }

      // Spans shorter than one pixel draw nothing.
      if (x2 - x1 < 1.0) {
        return;
      }

      // Starts and ends at rounded columns; offset moves y and z from x1 to the rounded start,
      // e.g. x1 2.4, x2 12.4 starts at column 2 with offset -0.04.
      int x = (int) Math.round(x1);
      int xend = (int) Math.round(x2);

      double inverseX = 1.0 / (x2 - x1);
      double offset = (x - x1) * inverseX;
      double dy = y2 - y1;
      double yGrad = dy * inverseX;
      double yIterator = y1 + offset * dy;
      double dz = z2 - z1;
      double zGrad = dz * inverseX;
      double zIterator = z1 + offset * dz;

      double yFractional;

      if (zBufferUpdate) {
        final float[] zBuffer = this.zBuffer;
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (x <= xend) {
            // E is y truncated toward zero, e.g. y 4.25 gives row 4 with weight 0.25 and row 5
            // with weight 0.75; a negative y gets weight 0 on row E.
            E = (int) yIterator;
            yFractional = (yIterator < 0.0 ? 0.0 : (yIterator - E));

            pixelIndex = (E * width + x);
            if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
              pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, yFractional);
              selectionBuffer[pixelIndex] = id;
            }

            F = ((E + 1) * width + x);
            // The second row is written only while it lies inside the frame height.
            if (E + 1 < height && (zIterator <= zBuffer[F] + Z_BUFFER_TOLERANCE_LINES)) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - yFractional);
              selectionBuffer[F] = id;
            }

            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        } else {
          while (x <= xend) {
            E = (int) yIterator;
            yFractional = (yIterator < 0.0 ? 0.0 : (yIterator - E));

            pixelIndex = (E * width + x);
            if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
              pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, yFractional);
            }

            F = ((E + 1) * width + x);
            if (E + 1 < height && (zIterator <= zBuffer[F] + Z_BUFFER_TOLERANCE_LINES)) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - yFractional);
            }

            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        }
      } else {
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (x <= xend) {
            E = (int) yIterator;
            yFractional = (yIterator < 0.0 ? 0.0 : (yIterator - E));

            pixelIndex = (E * width + x);
            pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, yFractional);
            selectionBuffer[pixelIndex] = id;

            F = ((E + 1) * width + x);
            if (E + 1 < height) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - yFractional);
              selectionBuffer[F] = id;
            }

            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        } else {
          while (x <= xend) {
            E = (int) yIterator;
            yFractional = (yIterator < 0.0 ? 0.0 : (yIterator - E));

            pixelIndex = (E * width + x);
            pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, yFractional);

            F = ((E + 1) * width + x);
            if (E + 1 < height) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - yFractional);
            }

            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        }
      }
    } else {
      // Mostly vertical: the same scheme with x and y exchanged; the neighbour is the next column,
      // checked against width.
      if (y2 < y1) {
        t = x2;
        x2 = x1;
        x1 = t;
        t = y2;
        y2 = y1;
        y1 = t;
        t = z2;
        z2 = z1;
        z1 = t;
      }

      if (y2 - y1 < 1.0) {
        return;
      }

      int y = (int) Math.round(y1);
      int yend = (int) Math.round(y2);

      double inverseY = 1.0 / (y2 - y1);
      double offset = (y - y1) * inverseY;
      double dx = x2 - x1;
      double xGrad = dx * inverseY;
      double xIterator = x1 + offset * dx;
      double dz = z2 - z1;
      double zGrad = dz * inverseY;
      double zIterator = z1 + offset * dz;

      double xFractional;

      if (zBufferUpdate) {
        final float[] zBuffer = this.zBuffer;
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (y <= yend) {
            E = (int) xIterator;
            xFractional = (xIterator < 0.0 ? 0.0 : (xIterator - E));

            pixelIndex = (y * width + E);
            if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
              pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, xFractional);
              selectionBuffer[pixelIndex] = id;
            }

            F = pixelIndex + 1;
            if (E + 1 < width && (zIterator <= zBuffer[F] + Z_BUFFER_TOLERANCE_LINES)) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - xFractional);
              selectionBuffer[F] = id;
            }

            xIterator += xGrad;
            y++;
            zIterator += zGrad;
          }

        } else {
          while (y <= yend) {
            E = (int) xIterator;
            xFractional = (xIterator < 0.0 ? 0.0 : (xIterator - E));

            pixelIndex = (y * width + E);
            if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
              pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, xFractional);
            }

            F = pixelIndex + 1;
            if (E + 1 < width && (zIterator <= zBuffer[F] + Z_BUFFER_TOLERANCE_LINES)) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - xFractional);
            }

            xIterator += xGrad;
            y++;
            zIterator += zGrad;
          }

        }
      } else {
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (y <= yend) {
            E = (int) xIterator;
            xFractional = (xIterator < 0.0 ? 0.0 : (xIterator - E));

            pixelIndex = (y * width + E);
            pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, xFractional);
            selectionBuffer[pixelIndex] = id;

            F = pixelIndex + 1;
            if (E + 1 < width) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - xFractional);
              selectionBuffer[F] = id;
            }

            xIterator += xGrad;
            y++;
            zIterator += zGrad;
          }

        } else {
          while (y <= yend) {
            E = (int) xIterator;
            xFractional = (xIterator < 0.0 ? 0.0 : (xIterator - E));

            pixelIndex = (y * width + E);
            pixels[pixelIndex] = PackedColor.blend(pixels[pixelIndex], colR, colG, colB, xFractional);

            F = pixelIndex + 1;
            if (E + 1 < width) {
              pixels[F] = PackedColor.blend(pixels[F], colR, colG, colB, 1.0 - xFractional);
            }

            xIterator += xGrad;
            y++;
            zIterator += zGrad;
          }

        }
      }
    }
  }

  /**
   * One-pixel line along its major axis without blending, covering whole steps from ceil of the
   * start to floor of the end.
   */
  private void renderLineSimple(Vertex p1, Vertex p2, int color, int id, boolean zBufferUpdate, int renderScale) {
    Vector3d v1 = p1.vec;
    double x1 = (v1.x * renderScale);
    double y1 = (v1.y * renderScale);
    double z1 = v1.z;

    Vector3d v2 = p2.vec;
    double x2 = (v2.x * renderScale);
    double y2 = (v2.y * renderScale);
    double z2 = v2.z;

    final int width = this.width;
    final int[] pixels = this.pixels;

    int pixelIndex;

    double t;

    if (Math.abs(x2 - x1) >= Math.abs(y2 - y1)) {
      if (x1 > x2) {
        t = x2;
        x2 = x1;
        x1 = t;
        t = y2;
        y2 = y1;
        y1 = t;
        t = z2;
        z2 = z1;
        z1 = t;
      }

      // E.g. x1 2.0, x2 2.9 gives start and end 2 and returns; x1 2.4, x2 2.9 puts end below
      // start, so the loop draws nothing.
      int start = (int) Math.ceil(x1);
      int end = (int) Math.floor(x2);

      int x = start, xend = end;
      if (end - start == 0) {
        return;
      }

      double inverseX = 1.0 / (x2 - x1);
      double offset = (start - x1) * inverseX;
      double dy = y2 - y1;
      double yGrad = dy * inverseX;
      double yIterator = y1 + offset * dy;
      double dz = z2 - z1;
      double zGrad = dz * inverseX;
      double zIterator = z1 + offset * dz;

      if (zBufferUpdate) {
        final float[] zBuffer = this.zBuffer;
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (x <= xend) {
            // The row is floor of y; when the depth test fails there, the pixel one row below is
            // tried with the same test.
            pixelIndex = (int) Math.floor(yIterator) * width + x;
            if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
              pixels[pixelIndex] = color;
              selectionBuffer[pixelIndex] = id;
            } else {
              pixelIndex += width;
              if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
                pixels[pixelIndex] = color;
                selectionBuffer[pixelIndex] = id;
              }
            }
            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        } else {
          while (x <= xend) {
            pixelIndex = (int) Math.floor(yIterator) * width + x;
            if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
              pixels[pixelIndex] = color;
            } else {
              pixelIndex += width;
              if (zIterator <= zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES) {
                pixels[pixelIndex] = color;
              }
            }
            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }
        }
      } else {
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (x <= xend) {
            pixelIndex = ((int) Math.floor(yIterator) * width) + x;
            pixels[pixelIndex] = color;
            selectionBuffer[pixelIndex] = id;
            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        } else {
          while (x <= xend) {
            pixels[((int) Math.floor(yIterator) * width) + x] = color;
            x++;
            yIterator += yGrad;
            zIterator += zGrad;
          }

        }
      }
    } else {
      if (y1 > y2) {
        t = x2;
        x2 = x1;
        x1 = t;
        t = y2;
        y2 = y1;
        y1 = t;
        t = z2;
        z2 = z1;
        z1 = t;
      }

      int start = (int) Math.ceil(y1);
      int end = (int) Math.floor(y2);

      int y = start, yend = end;
      if (end - start == 0) {
        return;
      }

      double inverseY = 1.0 / (y2 - y1);
      double offset = (start - y1) * inverseY;
      double dx = x2 - x1;
      double xGrad = dx * inverseY;
      // Math.round below picks the nearest column, e.g. 3.2 becomes 3.
      double xIterator = x1 + offset * dx;
      double dz = z2 - z1;
      double zGrad = dz * inverseY;
      double zIterator = z1 + offset * dz;

      if (zBufferUpdate) {
        final float[] zBuffer = this.zBuffer;
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (y <= yend) {
            pixelIndex = (y * width) + (int) Math.round(xIterator);
            // The same test as z <= stored + 3, written in negated form.
            if (!(zIterator > zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES)) {
              pixels[pixelIndex] = color;
              selectionBuffer[pixelIndex] = id;
            }
            y++;
            xIterator += xGrad;
            zIterator += zGrad;
          }

        } else {
          while (y <= yend) {
            pixelIndex = (y * width) + (int) Math.round(xIterator);
            if (!(zIterator > zBuffer[pixelIndex] + Z_BUFFER_TOLERANCE_LINES)) {
              pixels[pixelIndex] = color;
            }
            y++;
            xIterator += xGrad;
            zIterator += zGrad;
          }

        }
      } else {
        if (selectionBufferEnabled) {
          final int[] selectionBuffer = this.selectionBuffer;
          while (y <= yend) {
            pixelIndex = (y * width) + (int) Math.round(xIterator);
            pixels[pixelIndex] = color;
            selectionBuffer[pixelIndex] = id;
            y++;
            xIterator += xGrad;
            zIterator += zGrad;
          }

        } else {
          while (y <= yend) {
            pixels[(y * width) + (int) Math.round(xIterator)] = color;
            y++;
            xIterator += xGrad;
            zIterator += zGrad;
          }

        }
      }
    }
  }

  // Draws the line as two flat triangles forming a quad of the given width
  private void renderWideLine(Line line, double width, boolean zBufferUpdate, int renderScale) {
    // a is half the line width; the width parameter hides the width field inside this method.
    double a = width / 2;

    Vertex p1 = line.vertex1;
    Vertex p2 = line.vertex2;

    // Normal facing -z, also used for lighting, where it gives index 32639 in
    // flatTriangleLitColor.
    Vector3d n = new Vector3d(0, 0, -1);

    // u points from p2 to p1; v is perpendicular to both u and the z axis, so it lies in the
    // screen plane, scaled to half the width.
    Vector3d u = Vector3d.sub(p1.vec(), p2.vec()).normalize();
    Vector3d v = Vector3d.scale(a, Vector3d.crossProduct(u, n).normalize());

    // Each end is pushed outward by half the width along the line (p1 + a * u and p2 - a * u) and
    // replaces the line's own vertex position, but only when its x is below the width argument.
    Vector3d aExt = Vector3d.sub(p1.vec(), Vector3d.scale(-a, u));
    if (aExt.x < width) {
      p1.setPosition(aExt);
    }

    Vector3d bExt = Vector3d.sub(p2.vec(), Vector3d.scale(a, u));
    if (bExt.x < width) {
      p2.setPosition(bExt);
    }

    // The four corners are the two ends shifted by plus and minus v.
    Vertex c = p1.getCopy(); // TL
    c.setPosition(Vector3d.add(c.vec(), v));

    Vertex d = p1.getCopy(); // BL
    d.setPosition(Vector3d.sub(d.vec(), v));

    Vertex e = p2.getCopy(); // TR
    e.setPosition(Vector3d.add(e.vec(), v));

    Vertex f = p2.getCopy(); // BR
    f.setPosition(Vector3d.sub(f.vec(), v));

    int color = line.getColor();

    // Triangles (c, e, d) and (e, d, f) share the diagonal e-d and together cover the quad, both
    // drawn opaque.
    renderFlatTriangle(c, e, d, n, color, 0, line.selectionId, zBufferUpdate, renderScale);
    renderFlatTriangle(e, d, f, n, color, 0, line.selectionId, zBufferUpdate, renderScale);
  }
}
