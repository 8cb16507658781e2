/*
 * Displaces the pixels inside a rectangle the size of the shared static bumpMap, placed at
 * xBumpOffset and yBumpOffset. Each pixel there takes the source colour at its own position plus
 * the map's vector, clamped to the source bounds, and each finished row is written to dest in one
 * call.
 */
package lt.selmera.image.filter;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.BitmapOperations;
import lt.selmera.image.RGBBitmap;
import lt.selmera.image.VectorMap;

public class DistortionFilter extends AbstractFrameFilter {
	public static VectorMap bumpMap;

	public int xBumpOffset = 0;

	public int yBumpOffset = 0;

	public void filterFrame(RGBBitmap src, RGBBitmap dest) {
		BitmapOperations.copy(dest, src);
		int startX = dest.validateX(this.xBumpOffset);
		int startY = dest.validateY(this.yBumpOffset);
		int endX = dest.validateX(this.xBumpOffset + bumpMap.width());
		int endY = dest.validateY(this.yBumpOffset + bumpMap.height());
		// Clamping to width-2 and height-2 keeps a sample out of the last column and row. With
		// width 100, x=97 and a vector of +4, the sample is taken at 98.
		int maxX = src.width() - 2;
		int maxY = src.height() - 2;
		int[] row = new int[endX - startX];
		for (int y = startY; y < endY; y++) {
			// The map index is looked up once per row and then advanced by one per pixel, so a
			// row's vectors are read as consecutive map entries.
			int mapIndex = bumpMap.getI(startX - this.xBumpOffset, y - this.yBumpOffset);
			int pos = 0;
			for (int x = startX; x < endX; x++, mapIndex++) {
				// displace the sample position by the bump vector, clamped to the source bounds
				float sampleX = bumpMap.getX(mapIndex) + x;
				float sampleY = bumpMap.getY(mapIndex) + y;
				if (sampleX < 0.0f)
					sampleX = 0.0f;
				if (sampleX > maxX)
					sampleX = maxX;
				if (sampleY < 0.0f)
					sampleY = 0.0f;
				if (sampleY > maxY)
					sampleY = maxY;
				row[pos++] = src.get(sampleX, sampleY);
			}
			dest.set(dest.getI(startX, y), row);
		}
	}

}
