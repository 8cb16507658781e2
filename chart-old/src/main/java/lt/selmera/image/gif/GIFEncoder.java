/*
 * Flattens any AWT Image into an ARGB pixel array, picks a colour list with palette(), builds an
 * indexed image whose colour table holds those colours plus, with transparency on, one extra
 * transparent entry, and maps each pixel to a table index with nearest(). The transparent and
 * colour-palette settings are read during encode, so they must be set before calling it.
 */
package lt.selmera.image.gif;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import lt.selmera.image.AbstractEncoder;

/**
 * Writes GIF files: the image is reduced to at most 256 colours by its colour palette (web-safe
 * colours, the image's exact colours when there are few enough, or an octree quantization) and
 * written by the JDK's GIF writer, which always compresses with LZW. With transparency on, fully
 * transparent pixels stay transparent.
 */
public class GIFEncoder extends AbstractEncoder {

    public static final int COLOR_PALETTE_WEB = 0;
    public static final int COLOR_PALETTE_EXACT = 1;
    public static final int COLOR_PALETTE_ADAPTIVE_OCTREE = 2;

    private boolean transparent;
    private boolean lzw = true;
    private int colorPalette = COLOR_PALETTE_ADAPTIVE_OCTREE;

    public String getContentType() {
        return "gif";
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /** LZW is the only compression the GIF format has; the setting is kept for callers. */
    public void setLZW(boolean lzw) {
        this.lzw = lzw;
    }

    /** How the colours are chosen: one of the COLOR_PALETTE_ kinds. */
    public void setColorPalette(int colorPalette) {
        this.colorPalette = colorPalette;
    }

    public void encode(Image image, OutputStream out) throws IOException, InterruptedException {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // A width or height of zero or less means the image has no known size yet, so nothing is
        // drawn.
        if (w <= 0 || h <= 0) {
            throw new InterruptedException("image not loaded");
        }
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        int[] pixels = argb.getRGB(0, 0, w, h, null, 0, w);
        int[] colors = palette(pixels);
        // With transparency one index is kept back for the transparent entry; e.g. 200 colours
        // give n 200, size 201 and transparent index 200.
        int n = Math.min(colors.length, transparent ? 255 : 256);
        int size = n + (transparent ? 1 : 0);
        // The table has at least two entries; a single opaque colour gets a second, all-zero
        // (black) entry.
        byte[] r = new byte[Math.max(2, size)];
        byte[] gr = new byte[r.length];
        byte[] b = new byte[r.length];
        for (int i = 0; i < n; i++) {
            r[i] = (byte) (colors[i] >> 16);
            gr[i] = (byte) (colors[i] >> 8);
            b[i] = (byte) colors[i];
        }
        // bits ends as the smallest count with 2^bits at least the table length; e.g. 201 entries
        // give 8 bits, 5 entries give 3.
        int bits = 1;
        while ((1 << bits) < r.length) {
            bits++;
        }
        IndexColorModel model = transparent
                ? new IndexColorModel(bits, r.length, r, gr, b, n)
                : new IndexColorModel(bits, r.length, r, gr, b);
        BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model);
        byte[] index = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Only pixels with alpha exactly 0 become transparent; partly transparent pixels lose
            // their alpha and take the nearest opaque colour. Index 255 fits through the byte
            // cast, which the raster reads back as unsigned.
            index[i] = (byte) (transparent && (p >>> 24) == 0 ? n : nearest(colors, n, p));
        }
        indexed.getRaster().setDataElements(0, 0, w, h, index);
        // ImageIO.write returns false when no writer for the format is installed, so that case is
        // turned into an error here.
        if (!ImageIO.write(indexed, "gif", out)) {
            throw new IOException("no GIF writer");
        }
    }

    private int[] palette(int[] pixels) {
        if (colorPalette == COLOR_PALETTE_WEB) {
            int[] web = new int[216];
            for (int i = 0; i < 216; i++) {
                // Index i splits into base-6 digits for red, green and blue, each step 51; e.g. i
                // 43 gives 51, 51, 51.
                web[i] = (i / 36 * 51) << 16 | (i / 6 % 6 * 51) << 8 | (i % 6 * 51);
            }
            return web;
        }
        if (colorPalette == COLOR_PALETTE_EXACT) {
            java.util.LinkedHashSet distinct = new java.util.LinkedHashSet();
            // The scan stops once 256 distinct colours are found, which fails the check below and
            // falls through to quantization. Colours are compared without alpha, and transparent
            // pixels are skipped only when transparency is on.
            for (int i = 0; i < pixels.length && distinct.size() <= 255; i++) {
                if (!transparent || (pixels[i] >>> 24) != 0) {
                    distinct.add(new Integer(pixels[i] & 0xffffff));
                }
            }
            if (distinct.size() <= 255) {
                int[] exact = new int[distinct.size()];
                int i = 0;
                for (java.util.Iterator it = distinct.iterator(); it.hasNext();) {
                    exact[i++] = ((Integer) it.next()).intValue();
                }
                return exact;
            }
        }
        // Also reached for any colorPalette value other than the web and exact kinds.
        return quantize(pixels);
    }

    /** At most 255 colours that stand for the opaque pixels (octree quantization). */
    private static int[] quantize(int[] pixels) {
        // Every pixel, transparent ones included, goes to the quantizer as one row, with alpha
        // dropped.
        byte[][] r = new byte[1][pixels.length];
        byte[][] g = new byte[1][pixels.length];
        byte[][] b = new byte[1][pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            r[0][i] = (byte) (pixels[i] >> 16);
            g[0][i] = (byte) (pixels[i] >> 8);
            b[0][i] = (byte) pixels[i];
        }
        OctreeQuantizer quantizer = new OctreeQuantizer(r, g, b, 255);
        quantizer.quantize();
        byte[] palette = quantizer.getPalette();
        int[] colors = new int[palette.length / 3];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ((palette[i * 3] & 0xff) << 16) | ((palette[i * 3 + 1] & 0xff) << 8)
                    | (palette[i * 3 + 2] & 0xff);
        }
        return colors;
    }

    /**
     * Picks the entry with the smallest squared RGB distance among the first n colours; on a tie
     * the earlier entry wins, and an exact match ends the search at once.
     */
    private static int nearest(int[] colors, int n, int p) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        int pr = (p >> 16) & 0xff, pg = (p >> 8) & 0xff, pb = p & 0xff;
        for (int i = 0; i < n; i++) {
            int dr = ((colors[i] >> 16) & 0xff) - pr;
            int dg = ((colors[i] >> 8) & 0xff) - pg;
            int db = (colors[i] & 0xff) - pb;
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
                if (d == 0) {
                    break;
                }
            }
        }
        return best;
    }
}
