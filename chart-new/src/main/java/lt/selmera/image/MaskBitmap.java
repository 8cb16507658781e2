/*
 * A single-channel bitmap of 8-bit values stored row-major in a byte array. Values are clamped to
 * 0..255 on write and read back unsigned.
 */
package lt.selmera.image;

public final class MaskBitmap {

	byte[] pixels;

	int width;
	int height;

	public MaskBitmap(int w, int h) {
		this.width = w;
		this.height = h;
		pixels = new byte[w * h];
	}

	public MaskBitmap(MaskBitmap srcBitmap) {
		this(srcBitmap.width(), srcBitmap.height());
		MaskOperations.copy(this, srcBitmap);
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

	/**
	 * The flat index used by get(int) and set(int, int).
	 */
	public int getI(int x, int y) {
		return y * width + x;
	}

	public int get(int x, int y) {
		// The mask makes a stored byte of -1 read back as 255.
		return pixels[y * width + x] & 0xff;
	}

	public int get(int i) {
		return pixels[i] & 0xff;
	}
	
	public void set(int x, int y, int v) {
		// Example: 300 is stored as 255 and -5 is stored as 0.
		if (v > 0xff) {
			v = 0xff;
		}
		if (v < 0) {
			v = 0;
		}
		pixels[y * width + x] = (byte) v;
	}

	public void set(int i, int v) {
		if (v > 0xff) {
			v = 0xff;
		}
		if (v < 0) {
			v = 0;
		}
		pixels[i] = (byte) v;

	}
}
