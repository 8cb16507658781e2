/*
 * Holds a width-by-height image as a row-major int array of packed ARGB values, where pixel (x, y)
 * sits at index y * width + x. Pixels arrive through setPixels (translated by a ColorModel),
 * single-pixel setters or bulk array copies. They leave as packed values, single channels, alpha
 * or gray masks, or bilinearly blended samples. No accessor checks bounds, so an x past the row
 * end lands in the next row and other bad coordinates throw ArrayIndexOutOfBoundsException.
 */
package lt.selmera.image;

import lt.selmera.chart.android.stubs.java.awt.image.ColorModel;
import lt.selmera.util.ColorUtil;

/**
 * A simple 32 bit RGB image buffer
 */
public final class RGBBitmap {
	public static boolean toggled = false;

	/**
	 * Bitmap width and height
	 */
	final int width, height;

	/**
	 * Pixels, as 4 bytes of ARGB data
	 */
	final int[] pixels;

	/**
	 * Creates an empty image buffer
	 * 
	 * @param width
	 * @param height
	 */
	public RGBBitmap(int width, int height) {
		this.width = width;
		this.height = height;
		// A zero width or height gives an empty buffer; a negative product throws
		// NegativeArraySizeException.
		this.pixels = new int[width * height];
	}

	public RGBBitmap(RGBBitmap src_bitmap) {
		this(src_bitmap.width(), src_bitmap.height());
		BitmapOperations.copy(this, src_bitmap);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel color_model, int[] rgb_pixels, int off, int scan) {
		int src_x = off;
		// Starts at the target rectangle's top-left index; each row writes w pixels, then both
		// cursors jump to the next row start.
		int dst_x = (y * this.width) + x;
		for (int iy = 0; iy < h; iy++) {
			for (int ix = 0; ix < w; ix++) {
				this.pixels[dst_x++] = color_model.getRGB(rgb_pixels[src_x++]);
			}
			// Source rows are scan entries apart: with w = 3 and scan = 5, the cursor skips 2
			// entries after each copied row.
			src_x += scan - w;
			dst_x += this.width - w;
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel color_model, byte[] byte_pixels, int off, int scan) {
		int src_x = off;
		int dst_x = (y * this.width) + x;
		for (int iy = 0; iy < h; iy++) {
			for (int ix = 0; ix < w; ix++) {
				// Masking turns a signed byte such as -128 into colour index 128 before the
				// ColorModel lookup.
				this.pixels[dst_x++] = color_model.getRGB(byte_pixels[src_x++] & 0xFF);
			}
			src_x += scan - w;
			dst_x += this.width - w;
		}
	}

	/**
	 * Clamps into 0..width inclusive, so the result also works as an exclusive end bound.
	 */
	public int validateX(int x) {
		if (x < 0) {
			x = 0;
		}
		if (x > width()) {
			x = width();
		}
		return x;
	}

	public int validateY(int y) {
		if (y < 0) {
			y = 0;
		}
		if (y > height()) {
			y = height();
		}
		return y;
	}

	public int width() {
		return this.width;
	}

	public int height() {
		return this.height;
	}

	public int[] pixels() {
		return this.pixels;
	}

	/**
	 * Copies t.length pixels starting at offset; the range must lie inside the buffer or arraycopy
	 * throws.
	 */
	public void get(int offset, int[] t) {
		System.arraycopy(this.pixels, offset, t, 0, t.length);
	}

	public void set(int offset, int[] t) {
		System.arraycopy(t, 0, this.pixels, offset, t.length);
	}

	public void setAlphaMask(MaskBitmap mask) {
		int[] px = this.pixels;
		for (int i = 0; i < px.length; i++) {
			// Keeps the RGB bits and puts the mask value in the top byte: pixel 0xFF112233 with
			// mask 0x80 becomes 0x80112233.
			px[i] = (px[i] & 0xFFFFFF) | (mask.get(i) << 24);
		}
	}

	public MaskBitmap getAlphaMask() {
		MaskBitmap mask = new MaskBitmap(this.width, this.height);
		int[] px = this.pixels;
		for (int i = px.length - 1; i >= 0; i--) {
			mask.set(i, ColorUtil.alpha(px[i]) & 0xFF);
		}
		return mask;
	}

	public MaskBitmap getGrayMask() {
		MaskBitmap mask = new MaskBitmap(this.width, this.height);
		int[] px = this.pixels;
		for (int i = px.length - 1; i >= 0; i--) {
			mask.set(i, ColorUtil.gray(px[i]) & 0xFF);
		}
		return mask;
	}

	public int getI(int x, int y) {
		return ((y * this.width) + x);
	}

	public int get(int x, int y) {
		return pixels[(y * this.width) + x];
	}

	public int get(int i) {
		return pixels[i];
	}

	/**
	 * Bilinear sample of the four pixels around (x, y), whose weights sum to 1. For x = 2.25, y =
	 * 0.5 the top-left and bottom-left pixels get 0.375 each and the two right pixels 0.125 each.
	 * It always reads the right and lower neighbours, so x must stay below width - 1 and y below
	 * height - 1.
	 */
	public int get(float x, float y) {
		int lo_x = (int) x;
		int lo_y = (int) y;
		// square covering this point
		float cx0 = x - lo_x, cx1 = 1 - cx0;
		float cy0 = y - lo_y, cy1 = 1 - cy0;
		float wy0 = cx1 * cy1, wy1 = cx1 * cy0;
		float wy2 = cx0 * cy1, wy3 = cx0 * cy0;
		int p0 = (lo_y * this.width) + lo_x;
		int px0 = pixels[p0];
		int px1 = pixels[p0 + 1];
		int px2 = pixels[p0 + this.width];
		int px3 = pixels[p0 + this.width + 1];
		// summarizing
		return ColorUtil.rgb((int) ((wy0 * ColorUtil.red(px0)) + (wy2 * ColorUtil.red(px1))
				+ (wy1 * ColorUtil.red(px2)) + (wy3 * ColorUtil.red(px3))), (int) ((wy0 * ColorUtil.green(px0))
				+ (wy2 * ColorUtil.green(px1)) + (wy1 * ColorUtil.green(px2)) + (wy3 * ColorUtil.green(px3))),
				(int) ((wy0 * ColorUtil.blue(px0)) + (wy2 * ColorUtil.blue(px1)) + (wy1 * ColorUtil.blue(px2))
						+ (wy3 * ColorUtil.blue(px3))));
	}

	public int getA(float x, float y) {
		int lo_x = (int) x;
		int lo_y = (int) y;
		// square covering this point
		float cx0 = x - lo_x, cx1 = 1 - cx0;
		float cy0 = y - lo_y, cy1 = 1 - cy0;
		float wy0 = cx1 * cy1, wy1 = cx1 * cy0;
		float wy2 = cx0 * cy1, wy3 = cx0 * cy0;
		int p0 = (lo_y * this.width) + lo_x;
		int px0 = pixels[p0];
		int px1 = pixels[p0 + 1];
		int px2 = pixels[p0 + this.width];
		int px3 = pixels[p0 + this.width + 1];
		// summarizing
		float r, g, b;
		// Blends alpha with the same four weights as the colour channels.
		return ColorUtil.argb((int) ((wy0 * ColorUtil.alpha(px0)) + (wy2 * ColorUtil.alpha(px1))
				+ (wy1 * ColorUtil.alpha(px2)) + (wy3 * ColorUtil.alpha(px3))),
				(int) (r = ((wy0 * ColorUtil.red(px0)) + (wy2 * ColorUtil.red(px1)) + (wy1 * ColorUtil.red(px2)) + (wy3 * ColorUtil
						.red(px3)))), (int) (g = ((wy0 * ColorUtil.green(px0)) + (wy2 * ColorUtil.green(px1))
						+ (wy1 * ColorUtil.green(px2)) + (wy3 * ColorUtil.green(px3)))), (int) (b = ((wy0 * ColorUtil
						.blue(px0)) + (wy2 * ColorUtil.blue(px1)) + (wy1 * ColorUtil.blue(px2)) + (wy3 * ColorUtil
						.blue(px3)))));
	}

	public void set(int x, int y, int rgb) {
		pixels[(y * width) + x] = rgb;
	}

	public void set(int i, int rgb) {
		pixels[i] = rgb;
	}

	public int red(int x, int y) {
		return (pixels[(y * this.width) + x] >> 16) & 0xFF;
	}

	public int red(int i) {
		return (pixels[i] >> 16) & 0xFF;
	}

	public int green(int x, int y) {
		return (pixels[(y * this.width) + x] >> 8) & 0xFF;
	}

	public int green(int i) {
		return (pixels[i] >> 8) & 0xFF;
	}

	public int blue(int x, int y) {
		return pixels[(y * this.width) + x] & 0xFF;
	}

	public int blue(int i) {
		return pixels[i] & 0xFF;
	}

	public int alpha(int x, int y) {
		// The shift copies the sign bit, so a pixel with alpha 0xFF gives -1, and masking restores
		// it to 255.
		return (pixels[(y * this.width) + x] >> 24) & 0xFF;
	}

	public int alpha(int i) {
		return (pixels[i] >> 24) & 0xFF;
	}

	public void setRGB(int x, int y, int r, int g, int b) {
		pixels[(y * this.width) + x] = ColorUtil.rgb(r, g, b);
	}

	public void setRGB(int i, int r, int g, int b) {
		pixels[i] = ColorUtil.rgb(r, g, b);
	}

	public void setARGB(int x, int y, int a, int r, int g, int b) {
		pixels[(y * this.width) + x] = ColorUtil.argb(a, r, g, b);
	}

	public void setARGB(int i, int a, int r, int g, int b) {
		pixels[i] = ColorUtil.argb(a, r, g, b);
	}

}
