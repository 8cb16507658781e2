/*
 * Static pixel operations on an RGBBitmap's flat row-major int array: whole and rectangular
 * copies, fills, a box blur and alpha overlay. Offsets are expected inside both bitmaps; only the
 * far edges are clipped.
 */
package lt.selmera.image;

import lt.selmera.util.ColorUtil;

public class BitmapOperations {
	
	public static void copy(RGBBitmap bitmap, RGBBitmap dataSource) {
		// The length copied is the destination's, so the source must hold at least as many pixels.
		System.arraycopy(dataSource.pixels(), 0, bitmap.pixels(), 0, bitmap.pixels().length);
	}
	
	public static void copy(RGBBitmap bitmap, int tx, int ty, RGBBitmap dataSource, int dx, int dy, int dWidth, int dHeight) {
		int dStart = ty * bitmap.width() + tx;
		int bStart = dy * dataSource.width() + dx;
		// The width is the smallest of the requested width and the space left in each bitmap.
		// Example: a destination 100 wide with tx 90, a source 50 wide with dx 0 and dWidth 30
		// gives min(30, 50, 10) = 10.
		int width = Math.min(Math.min(dWidth, dataSource.width() - dx), bitmap.width() - tx);
		int height = Math.min(Math.min(dHeight, dataSource.height() - dy), bitmap.height() - ty);

		for (int y = 0; y < height; y++) {
			System.arraycopy(dataSource.pixels(), bStart, bitmap.pixels(), dStart, width);
			bStart += dataSource.width();
			dStart += bitmap.width();
		}
	}

	public static void fill(RGBBitmap bitmap, int color) {
		fill(bitmap, 0, 0, bitmap.width(), bitmap.height(), color);
	}

	public static void fill(RGBBitmap bitmap, int tx, int ty, int width, int height, int color) {
		int[] pixels = bitmap.pixels();
		int dStart = ty * bitmap.width() + tx;
		// Only the first row is written pixel by pixel. Each later row is copied from it, so a
		// height of 0 still writes one row.
		for (int x = 0; x < width; x++) {
			pixels[dStart + x] = color;
		}
		for (int y = 1; y < height; y++) {
			System.arraycopy(pixels, dStart, pixels, (y + ty) * bitmap.width() + tx, width);
		}
	}

	/**
	 * Box blur with radius r. The result is 2r wider and taller than the source. Output (x, y)
	 * averages source columns x-2r..x and rows y-2r..y. For r = 1 that is a 3x3 box and div is 9.
	 * Pixels outside the source count as tlColor.
	 */
	public static RGBBitmap blur(RGBBitmap srcBitmap, int r, int tlColor) {
		int df = r * 2 + 1;
		int div = df * df;

		int sw = srcBitmap.width();
		int sh = srcBitmap.height();

		// The window holds the vertical sums of the 2r+1 columns in the box. After the decrement,
		// ch is its last index.
		int ch = r * 2 + 1;

		int[] rtc;
		int[] gtc;
		int[] btc;
		int[] atc;

		rtc = new int[ch];
		gtc = new int[ch];
		btc = new int[ch];
		atc = new int[ch];

		ch--;

		RGBBitmap rb = new RGBBitmap(sw + r * 2, sh + r * 2);

		int tmpA = 0;
		int tmpR = 0;
		int tmpG = 0;
		int tmpB = 0;

		for (int y = rb.height() - 1; y >= 0; y--) {
			// The sliding window restarts on every output row, with columns outside the source.
			for (int i = ch; i >= 0; i--) {
				// These stand for columns right of the source. At the rightmost output column the
				// whole box lies outside the source, so the seeded sums match what the else branch
				// would compute there.
				rtc[i] = ColorUtil.red(tlColor) * df;
				gtc[i] = ColorUtil.green(tlColor) * df;
				btc[i] = ColorUtil.blue(tlColor) * df;
				atc[i] = ColorUtil.alpha(tlColor) * df;
			}
			for (int x = rb.width() - 1; x >= 0; x--) {
				tmpA = tmpB = tmpG = tmpR = 0;

				// shift the column sums by one
				System.arraycopy(rtc, 0, rtc, 1, ch);
				// Moving from right to left, index 0 receives the new column x-2r and index ch
				// ends up holding column x.
				System.arraycopy(gtc, 0, gtc, 1, ch);
				System.arraycopy(btc, 0, btc, 1, ch);
				System.arraycopy(atc, 0, atc, 1, ch);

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
						tmpR += ColorUtil.red(svc);
						tmpG += ColorUtil.green(svc);
						tmpB += ColorUtil.blue(svc);
						tmpA += ColorUtil.alpha(svc);
					}
				} else {
					tmpR = ColorUtil.red(tlColor) * df;
					tmpG = ColorUtil.green(tlColor) * df;
					tmpB = ColorUtil.blue(tlColor) * df;
					tmpA = ColorUtil.alpha(tlColor) * df;
				}

				rtc[0] = tmpR;
				gtc[0] = tmpG;
				btc[0] = tmpB;
				atc[0] = tmpA;

				// add the remaining column sums of the box
				for (int i = 1; i <= ch; i++) {
					tmpR += rtc[i];
					tmpG += gtc[i];
					tmpB += btc[i];
					tmpA += atc[i];
				}

				// Integer division truncates. For r = 1 and nine red values of 255 the sum is
				// 2295, and 2295/9 gives 255.
				rb.set(x, y, ColorUtil.argb(tmpA / div, tmpR / div, tmpG / div, tmpB / div));
			}
		}
		return rb;
	}

	public static void overlay(RGBBitmap bitmap, int tx, int ty, RGBBitmap dataSource,
			int dx, int dy, int dWidth, int dHeight) {
		// Clipped in the same way as the rectangular copy.
		int width = Math.min(Math.min(dWidth, dataSource.width() - dx), bitmap.width() - tx);
		int height = Math.min(Math.min(dHeight, dataSource.height() - dy), bitmap.height() - ty);

		int dc;
		int bc;
		int sa,da,ca;
		for (int y = height - 1; y >= 0; y--) {
			for (int x = width - 1; x >= 0; x--) {
				dc = bitmap.get(x + tx, y + ty);
				bc = dataSource.get(x + dx, y + dy);
				da = ColorUtil.alpha(dc);
				sa = ColorUtil.alpha(bc);
				ca = 255-sa;
				// Each channel is the destination weighted by 255-sa plus the source weighted by
				// sa, each divided by 256. With sa 128, destination red 200 and source red 100:
				// 200*127/256 = 99 and 100*128/256 = 50, giving 149. The alpha is the sum of both
				// alphas.
				bitmap.set(x + tx, y + ty, ColorUtil.argb(
						da + sa,
						(ColorUtil.red(dc)   * ca) / 256 + (ColorUtil.red(bc)   * sa) / 256,
						(ColorUtil.green(dc) * ca) / 256 + (ColorUtil.green(bc) * sa) / 256,
						(ColorUtil.blue(dc)  * ca) / 256 + (ColorUtil.blue(bc)  * sa) / 256));
			}
		}		
	}
}
