package lt.selmera.image;

/**
 * A bitmap of one byte (0..255) per pixel: an alpha or grey mask.
 */
public final class MaskBitmap {

    private final byte[] pixels;
    private final int width;
    private final int height;

    public MaskBitmap(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new byte[width * height];
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public byte[] pixels() {
        return pixels;
    }

    public int get(int x, int y) {
        return pixels[y * width + x] & 0xff;
    }

    public int get(int i) {
        return pixels[i] & 0xff;
    }

    /** Sets a pixel, clamping the value to 0..255. */
    public void set(int x, int y, int v) {
        set(y * width + x, v);
    }

    public void set(int i, int v) {
        pixels[i] = (byte) Math.max(0, Math.min(0xff, v));
    }
}
