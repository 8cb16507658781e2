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
 * Writes GIF files: the image is reduced to at most 256 colours (a given palette, else an
 * octree quantization of its pixels) and written by the JDK's GIF writer, which always
 * compresses with LZW. With transparency on, fully transparent pixels stay transparent.
 */
public class GIFEncoder extends AbstractEncoder {

    private boolean transparent;
    private boolean lzw = true;
    private int[] palette;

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

    /** Colours (RGB) to reduce the image to, or null to compute them from the image. */
    public void setColorPalette(int[] palette) {
        this.palette = palette;
    }

    public void encode(Image image, OutputStream out) throws IOException, InterruptedException {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            throw new InterruptedException("image not loaded");
        }
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        int[] pixels = argb.getRGB(0, 0, w, h, null, 0, w);
        int[] colors = palette != null ? palette : quantize(pixels);
        int n = Math.min(colors.length, transparent ? 255 : 256);
        int size = n + (transparent ? 1 : 0);
        byte[] r = new byte[Math.max(2, size)];
        byte[] gr = new byte[r.length];
        byte[] b = new byte[r.length];
        for (int i = 0; i < n; i++) {
            r[i] = (byte) (colors[i] >> 16);
            gr[i] = (byte) (colors[i] >> 8);
            b[i] = (byte) colors[i];
        }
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
            index[i] = (byte) (transparent && (p >>> 24) == 0 ? n : nearest(colors, n, p));
        }
        indexed.getRaster().setDataElements(0, 0, w, h, index);
        if (!ImageIO.write(indexed, "gif", out)) {
            throw new IOException("no GIF writer");
        }
    }

    /** At most 255 colours that stand for the opaque pixels (octree quantization). */
    private static int[] quantize(int[] pixels) {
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
