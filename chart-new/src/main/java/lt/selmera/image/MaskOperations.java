package lt.selmera.image;

public class MaskOperations {

    public static void copy(MaskBitmap bitmap, MaskBitmap dataSource) {
        System.arraycopy(dataSource.pixels(), 0, bitmap.pixels(), 0, bitmap.pixels().length);
    }

    /**
     * Clips only at the right and bottom edges of both masks. All offsets must be non-negative.
     */
    public static void copy(MaskBitmap bitmap, int tx, int ty, MaskBitmap dataSource, int dx, int dy, int dWidth, int dHeight) {
        int dStart = ty * bitmap.width() + tx;
        int bStart = dy * dataSource.width() + dx;
        int width = Math.min(Math.min(dWidth, dataSource.width() - dx), bitmap.width() - tx);
        int height = Math.min(Math.min(dHeight, dataSource.height() - dy), bitmap.height() - ty);

        for (int y = 0; y < height; y++) {
            System.arraycopy(dataSource.pixels(), bStart, bitmap.pixels(), dStart, width);
            bStart += dataSource.width();
            dStart += bitmap.width();
        }
    }

    public static void fill(MaskBitmap bitmap, int value) {
        fill(bitmap, 0, 0, bitmap.width(), bitmap.height(), value);
    }

    /**
     * The value is cast to byte with no clamping, so 256 is stored as 0, unlike MaskBitmap.set.
     * Writes the first row, then copies it down. The region must lie inside the bitmap.
     */
    public static void fill(MaskBitmap bitmap, int tx, int ty, int width, int height, int value) {
        byte[] pixels = bitmap.pixels();
        int dStart = ty * bitmap.width() + tx;
        for (int x = 0; x < width; x++) {
            pixels[dStart + x] = (byte) value;
        }
        for (int y = 1; y < height; y++) {
            System.arraycopy(pixels, dStart, pixels, (y + ty) * bitmap.width() + tx, width);
        }
    }

    /**
     * Size comes from r, so the other masks need at least as many pixels.
     */
    public static RGBBitmap join(MaskBitmap r, MaskBitmap g, MaskBitmap b, MaskBitmap a) {
        RGBBitmap bitmap = new RGBBitmap(r.width(), r.height());
        int cnt = bitmap.pixels().length;
        for (int i = 0; i < cnt; i++) {
            bitmap.setARGB(i, r.get(i), g.get(i), b.get(i), a.get(i));
        }
        return bitmap;
    }

    public static RGBBitmap join(MaskBitmap r, MaskBitmap g, MaskBitmap b) {
        RGBBitmap bitmap = new RGBBitmap(r.width(), r.height());
        int cnt = bitmap.pixels().length;
        for (int i = 0; i < cnt; i++) {
            bitmap.setRGB(i, r.get(i), g.get(i), b.get(i));
        }
        return bitmap;
    }

    /**
     * Single-channel box blur of radius r. The result grows by 2r in each dimension. Output (x, y)
     * averages source columns x-2r..x and rows y-2r..y. For r = 2 that is a 5x5 box and div is 25.
     * Pixels outside the source count as tlColor.
     */
    public static MaskBitmap blur(MaskBitmap srcBitmap, int r, int tlColor) {
        int df = r * 2 + 1;
        int div = df * df;

        int sw = srcBitmap.width();
        int sh = srcBitmap.height();

        int ch = r * 2 + 1;

        int[] c;

        c = new int[ch];

        // ch now indexes the last slot (2r), so each shift moves 2r column sums.
        ch--;

        MaskBitmap rb = new MaskBitmap(sw + r * 2, sh + r * 2);

        int tmpC = 0;

        for (int y = rb.height() - 1; y >= 0; y--) {
            // The sliding window restarts on every output row, with columns outside the source.
            for (int i = ch; i >= 0; i--) {
                c[i] = tlColor * df;
            }
            for (int x = rb.width() - 1; x >= 0; x--) {
                tmpC = 0;

                // shift the column sums by one
                System.arraycopy(c, 0, c, 1, ch);

                // vertical sum of the column entering the box
                int lX = x - r - r;
                if (lX >= 0 && lX < sw) {
                    for (int i = -r; i <= r; i++) {
                        int lY = y + i - r;
                        int svc;
                        if (lY < 0 || lY >= sh) {
                            svc = tlColor;
                        } else {
                            svc = srcBitmap.get(lX, lY);
                        }
                        tmpC += svc;
                    }
                } else {
                    tmpC = tlColor * df;
                }

                c[0] = tmpC;

                // add the remaining column sums of the box
                for (int i = 1; i <= ch; i++) {
                    tmpC += c[i];
                }

                // set clamps the average to 0..255.
                rb.set(x, y, tmpC / div);
            }
        }

        return rb;
    }
}
