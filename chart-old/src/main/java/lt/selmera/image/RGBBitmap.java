/*
 * Holds an image as one packed ARGB int per pixel in a row-major array, where pixel (x, y) sits at
 * index y * columns + x. The coordinate accessors, the flat-index accessors and the bulk copies
 * all work on that same array, and none of them check bounds. Bitmaps can be filled from indexed
 * or int source data through a ColorModel, exposed as a MemoryImageSource, sampled at fractional
 * positions, or have their alpha channel split into and merged from a MaskBitmap.
 */
package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import lt.selmera.util.ColorUtil;

public final class RGBBitmap {
	/**
	 * Sized columns * rows by the constructor and returned as-is by pixels(), so writes through
	 * that reference change this bitmap.
	 */
	final int[] pixels;
	final int	columns;
	final int	rows;

	public RGBBitmap(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		pixels = new int[columns * rows];
	}

	public RGBBitmap(RGBBitmap bitmap) {
		this(bitmap.width(), bitmap.height());
		BitmapOperations.copy(this, bitmap);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel colormodel, int[] data, int offset, int scansize) {
		// Each row copies w values, then skips scansize - w source entries and columns - w
		// destination entries to reach the next row's start. For example, x=2, y=1, columns=10
		// starts writing at index 12.
		for (int srcIndex = offset, row = 0, dstIndex = y * columns + x; row < h; srcIndex += scansize - w, dstIndex += columns - w, ++row)
			for (int col = 0; col < w; col++)
				pixels[dstIndex++] = colormodel.getRGB(data[srcIndex++]);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel colormodel, byte[] data, int offset, int scansize) {
		for (int srcIndex = offset, row = 0, dstIndex = y * columns + x; row < h; srcIndex += scansize - w, dstIndex += columns - w, ++row)
			for (int col = 0; col < w; col++)
				pixels[dstIndex++] = colormodel.getRGB(data[srcIndex++] & 255);
	}

	public int validateX(int x) {
		if (x < 0)
			x = 0;
		// The upper clamp is width() itself, one past the last column, so the result suits an
		// exclusive end coordinate rather than a pixel index.
		if (x > width())
			x = width();
		return x;
	}

	public int validateY(int y) {
		if (y < 0)
			y = 0;
		if (y > height())
			y = height();
		return y;
	}

	public int width() {
		return columns;
	}

	public int height() {
		return rows;
	}

	public int[] pixels() {
		return pixels;
	}

	public MemoryImageSource snapshotSource(int x, int y, int w, int h) {
		// Uses the default ARGB model with a scan of columns, so a w-by-h window starting at (x,
		// y) is read straight out of this bitmap's array.
		return new MemoryImageSource(w, h, ColorModel.getRGBdefault(), pixels, y * columns + x, columns);
	}

	public void get(int x, int[] dst) {
		// Despite its name, x is a flat index; dst.length consecutive pixels are copied from it.
		System.arraycopy(pixels, x, dst, 0, dst.length);
	}

	public void set(int x, int[] src) {
		System.arraycopy(src, 0, pixels, x, src.length);
	}

	public void setAlphaMask(MaskBitmap alpha) {
		for (int j = 0; j < pixels.length; j++)
			pixels[j] = (pixels[j] & 0x00FFFFFF) | (alpha.get(j) << 24);
	}

	public MaskBitmap getAlphaMask() {
		MaskBitmap mask = new MaskBitmap(columns, rows);
		for (int i = pixels.length - 1; i >= 0; i--)
			mask.set(i, ColorUtil.alpha(pixels[i]) & 0xFF);
		return mask;
	}

	public MaskBitmap getGrayMask() {
		MaskBitmap mask = new MaskBitmap(columns, rows);
		for (int i = pixels.length - 1; i >= 0; i--)
			mask.set(i, ColorUtil.gray(pixels[i]) & 0xFF);
		return mask;
	}

	public int getI(int x, int y) {
		return y * columns + x;
	}

	public int get(int x, int y) {
		return pixels[y * columns + x];
	}

	public int get(int i) {
		return pixels[i];
	}

	/**
	 * Bilinear sampling over the pixel at the truncated position and its neighbours to the right,
	 * below and diagonal, so xx must be below width - 1 and yy below height - 1. For xx=2.25,
	 * yy=3.5 the weights are w00=0.375, w10=0.125, w01=0.375, w11=0.125, which sum to 1.
	 */
	public int get(float xx, float yy) {
		int x = (int) xx;
		int y = (int) yy;
		float x1 = xx - x;
		float y1 = yy - y;
		float x0 = 1 - x1;
		float y0 = 1 - y1;
		float w00 = x0 * y0;
		float w01 = x0 * y1;
		float w10 = x1 * y0;
		float w11 = x1 * y1;
		// read adjacent pixels
		int startIndex = y * columns + x;
		int pixel0 = pixels[startIndex];
		int pixel1 = pixels[startIndex + 1];
		int pixel2 = pixels[startIndex + columns];
		int pixel3 = pixels[startIndex + columns + 1];
		// interpolate
		int r = (int) (w00 * ColorUtil.red(pixel0) + w10 * ColorUtil.red(pixel1) + w01 * ColorUtil.red(pixel2) + w11 * ColorUtil.red(pixel3));
		int g = (int) (w00 * ColorUtil.green(pixel0) + w10 * ColorUtil.green(pixel1) + w01 * ColorUtil.green(pixel2) + w11 * ColorUtil.green(pixel3));
		int b = (int) (w00 * ColorUtil.blue(pixel0) + w10 * ColorUtil.blue(pixel1) + w01 * ColorUtil.blue(pixel2) + w11 * ColorUtil.blue(pixel3));
		return ColorUtil.rgb(r, g, b);
	}

	/**
	 * Same sampling as the RGB version, but alpha is blended too and the channels stay floats
	 * until the final truncation.
	 */
	public int getA(float xx, float yy) {
		int x = (int) xx;
		int y = (int) yy;
		float x1 = xx - x;
		float y1 = yy - y;
		float x0 = 1 - x1;
		float y0 = 1 - y1;
		float w00 = x0 * y0;
		float w01 = x0 * y1;
		float w10 = x1 * y0;
		float w11 = x1 * y1;
		// read adjacent pixels
		int startIndex = y * columns + x;
		int pixel0 = pixels[startIndex];
		int pixel1 = pixels[startIndex + 1];
		int pixel2 = pixels[startIndex + columns];
		int pixel3 = pixels[startIndex + columns + 1];
		// interpolate
		float r = (w00 * ColorUtil.red(pixel0) + w10 * ColorUtil.red(pixel1) + w01 * ColorUtil.red(pixel2) + w11 * ColorUtil.red(pixel3));
		float g = (w00 * ColorUtil.green(pixel0) + w10 * ColorUtil.green(pixel1) + w01 * ColorUtil.green(pixel2) + w11 * ColorUtil.green(pixel3));
		float b = (w00 * ColorUtil.blue(pixel0) + w10 * ColorUtil.blue(pixel1) + w01 * ColorUtil.blue(pixel2) + w11 * ColorUtil.blue(pixel3));
		float a = (w00 * ColorUtil.alpha(pixel0) + w10 * ColorUtil.alpha(pixel1) + w01 * ColorUtil.alpha(pixel2) + w11 * ColorUtil.alpha(pixel3));
		return ColorUtil.argb((int) a, (int) r, (int) g, (int) b);
	}

	public void set(int x, int y, int rgb) {
		pixels[y * columns + x] = rgb;
	}

	public void set(int i, int rgb) {
		pixels[i] = rgb;
	}

	public int red(int x, int y) {
		return (pixels[y * columns + x] >> 16) & 0xFF;
	}

	public int red(int i) {
		return (pixels[i] >> 16) & 0xFF;
	}

	public int green(int x, int y) {
		return (pixels[y * columns + x] >> 8) & 0xFF;
	}

	public int green(int i) {
		return (pixels[i] >> 8) & 0xFF;
	}

	public int blue(int x, int y) {
		return pixels[y * columns + x] & 0xFF;
	}

	public int blue(int i) {
		return pixels[i] & 0xFF;
	}

	public int alpha(int x, int y) {
		// The right shift carries the sign bit, so the 0xFF mask is needed to get 0 to 255 when
		// alpha is 128 or above.
		return (pixels[y * columns + x] >> 24) & 0xFF;
	}

	public int alpha(int i) {
		return (pixels[i] >> 24) & 0xFF;
	}

	public void setRGB(int x, int y, int r, int g, int b) {
		pixels[y * columns + x] = ColorUtil.rgb(r, g, b);
	}

	public void setRGB(int i, int r, int g, int b) {
		pixels[i] = ColorUtil.rgb(r, g, b);
	}

	public void setARGB(int x, int y, int a, int r, int g, int b) {
		pixels[y * columns + x] = ColorUtil.argb(a, r, g, b);
	}

	public void setARGB(int i, int a, int r, int g, int b) {
		pixels[i] = ColorUtil.argb(a, r, g, b);
	}
}
