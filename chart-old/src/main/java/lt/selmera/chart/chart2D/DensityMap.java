/*
 * Draws a surface model's z grid as a 2D density map, coloring each grid cell from a palette. The
 * palette index is the cell's normalized z times the last palette index. Construction and
 * data-model change events rebuild a normalized matrix by passing each model z value through
 * zMapper. draw uses a raster path when the plane mapper is a PlaneMapper2D and the chart has a
 * component: it builds an indexed-color image of the visible cells and stretches it over the
 * projection area. Otherwise, unless the chart is in draft mode, it fills one projected
 * quadrilateral per cell.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleSurfaceChartDataModel;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * <code>DensityMap</code> is a <code>ChartSeries</code> that draws a 2D chart
 * as density map.
 */
public class DensityMap extends AbstractChartSeries {
	
	protected final PlaneMapper mapper;
	/**
	 * Rebuilt by updateMatrix; its z values must lie in 0..1, or the palette index computed in
	 * both draw paths falls outside the palette.
	 */
	protected NormalizedMatrix matrix;
	protected final SurfaceChartDataModel model;

	protected Color[] palette;

	/**
	 * Creates a <code>DensityMap</code>, represented by the specified model and uses the supplied plane mapper.
	 */
	public DensityMap(SurfaceChartDataModel model, PlaneMapper mapper, AxisMapper zMapper) {
		super(model);
		this.style.setTag("densityMap");
		this.model = model;
		this.mapper = mapper;
		this.zMapper = zMapper;
		// zMapper is assigned before updateMatrix runs because updateMatrix maps every z value
		// through it.
		setPalette(createDefaultPalette(128));
		updateMatrix();
	}

	/**
	 * Constructs a <code>DensityMap</code>, represented by the specified
	 * surface matrix.
	 */
	public DensityMap(PlaneMapper mapper, NormalizedMatrix matrix) {
		this(new SimpleSurfaceChartDataModel(matrix), mapper, new NullAxisMapper());
	}

	/**
	 * Sets the palette that is used for drawing.
	 */
	public void setPalette(Color[] palette) {
		this.palette = palette;
	}

	/**
	 * Returns the default palette that is used for drawing. 
	 */
	public static Color[] createDefaultPalette(int size) {
		Color[] palette = new Color[size];
		// Both arrays are hue, saturation, brightness triples for Color.getHSBColor.
		float[] joiningColor1 = {0.46875f, 0.9765625f, 0.0390625f};
		float[] joiningColor2 = {0.17578125f, 0.9375f, 0.99609375f};
		float[] hsbvals = new float[3];
		for (int i = 0; i < size; i++) {
			float proportion = (float) i / (size - 1);
			// Hue moves from the first hue up to the second hue plus one, so it always increases
			// and wraps past 1.0; at proportion 1 it ends exactly on the second hue after the fold
			// below.
			hsbvals[0] = joiningColor1[0]
				+ proportion * (joiningColor2[0] + 1.0f - joiningColor1[0]);
			// Saturation runs from the first color to the second, as hue and brightness do.
			hsbvals[1] = joiningColor1[1]
				+ proportion * (joiningColor2[1] - joiningColor1[1]);
			hsbvals[2] = joiningColor1[2]
				+ proportion * (joiningColor2[2] - joiningColor1[2]);
			if (hsbvals[0] > 1.0f) {
				hsbvals[0] -= 1.0f;
			}
			palette[i] = Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]);
		}
		return palette;
	}

	/**
	 * Returns a default gray-scale palette that is used for drawing.
	 */
	public static Color[] createGrayPalette(int size, float min, float max) {
		Color[] palette = new Color[size];
		for (int i = 0; i < size; i++) {
			// Level runs linearly from min at i=0 to max at i=size-1, scaled to 0..255; for
			// createGrayPalette(3) that gives 127, 191 and 255.
			int x = (int) (255 * (min + (max - min) * i / (size - 1)));
			palette[i] = new Color(x, x, x);
		}
		return palette;
	}

	/**
	 * Returns a default gray-scale palette that is used for drawing.
	 */
	public static Color[] createGrayPalette(int size) {
		return createGrayPalette(size, 0.5f, 1f);
	}

	/**
	 * Creates <code>Legend Entry's</code> for color palette. 
	 */
	public Legend.Entry[] createLegendEntries() {
		// Halves the palette length until it is at most 8: 128 gives 8 entries, 100 gives 6 with a
		// step of 16.
		int size = palette.length;
		while (size > 8)
			size = size / 2;
		Legend.Entry[] entries = new Legend.Entry[size];
		int step = palette.length / size;
		// The extremes come from the raw model z values, not the normalized matrix, so the labels
		// show data units.
		double minZ = ((Double) model.getZValueAt(0, 0)).doubleValue();
		double maxZ = ((Double) model.getZValueAt(0, 0)).doubleValue();
		for (int i = 0; i < matrix.resolutionX; i++) {
			for (int j = 0; j < matrix.resolutionY; j++) {
				minZ = Math.min(minZ, ((Double) model.getZValueAt(i, j)).doubleValue());
				maxZ = Math.max(maxZ, ((Double) model.getZValueAt(i, j)).doubleValue());
			}
		}
		double rangeZ = maxZ - minZ;
		for (int i = 0; i < size; i++) {
			// step*(2i+1)/2 takes the middle color of each band; with 128 colors and 8 entries,
			// i=0 picks index 8 and i=7 picks index 120.
			LegendBoxSymbol symbol = new LegendBoxSymbol(palette[step * (2 * i + 1) / 2]);
			// Label is the band midpoint, minZ plus (2i+1)/(2*size) of the z range, rounded to two
			// decimals.
			String text = "" + Math.round((minZ + (2 * i + 1) * rangeZ / (2 * size)) * 100.0) / 100.0;
			entries[i] = new Legend.Entry(text, symbol);
		}
		return entries;
	}

	public Projector getProjector() {
		// Works on a clone of the chart's projector and narrows its area vertically to yMapper's
		// projection range, measured from the bottom.
		Projector projector = (Projector) chart().projector().clone();
		if (yMapper != null) {
			Rectangle area = projector.getProjectionArea();
			// With area y=0, height 200 and range 0.25..0.75, the new top is 200-150=50 and the
			// new height is 100.
			area.y = (int) (area.y + area.height -
							area.height * yMapper.getProjectionRange().getMaximum());
			area.height = (int) (area.height *
								 (yMapper.getProjectionRange().getMaximum() -
								  yMapper.getProjectionRange().getMinimum()));
			projector.setProjectionArea(area);
		}
		return projector;
	}

	/**
	 * These mappers supply the vertical projection range in getProjector and the scrollable view
	 * ranges in drawRaster.
	 */
	public void setAxis(AxisMapper xMapper, AxisMapper yMapper) {
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	public void setAxis(Axis2D xMapper, Axis2D yMapper) {
		setAxis(xMapper.getMapper(), yMapper.getMapper());
	}

	private void updateMatrix() {
		matrix = new NormalizedMatrix(model.getXGridWidth(), model.getYGridWidth());
		for (int i = 0; i < matrix.resolutionX; i++)
			for (int j = 0; j < matrix.resolutionY; j++)
				matrix.z[i][j] = zMapper.map(model.getZValueAt(i, j));
	}

	protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
		// Rebuilds first, so the superclass handling runs with the updated matrix.
		updateMatrix();
		super.handleDataModelChangeEvent(e);
	}

	/**
	 * Draws this series.
	 */
	public void draw(Graphics graphics) {
		Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());
		// The raster path needs a component, because the image is created by it.
		if (mapper instanceof PlaneMapper2D && chart().container().getComponent() != null) {
			drawRaster(graphics);
			return;
		}
		if (chart().isDraftMode())
			return;
		drawPolygons(graphics);
	}

	private void drawPolygons(Graphics graphics) {
		// nullPoint is passed as the output argument to every later map call, so it is reused
		// rather than reallocated.
		NormalizedPoint nullPoint = mapper.map(0.0, 0.0);
		Point point = new Point();
		Projector actualProjector = getProjector();
		// small optimization - preallocate projection coordinates
		double[] x4 = new double[2];
		int[] rx4 = new int[4];
		int[] ry4 = new int[4];

		double dx = (double) matrix.resolutionX;
		double dy = (double) matrix.resolutionY;
		int paletteMaxIndex = palette.length - 1;
		for (int i = 0; i < matrix.resolutionX; i++) {
			// Left and right normalized x edges of column i; the first loop stores the bottom edge
			// at y=0 into slots 2 and 3.
			x4[0] = (double) (i - 0) / dx;
			x4[1] = (double) (i + 1) / dx;
			for (int xi = 0; xi < 2; xi++) {
				point = actualProjector.project(mapper.map(x4[xi], 0.0, nullPoint), point);
				rx4[0 + 2 + xi] = point.x;
				ry4[0 + 2 + xi] = point.y;
			}
			for (int j = 0; j < matrix.resolutionY; j++) {
				double y = (double) (j + 1) / dy;
				// previous top edge becomes the bottom edge, reversed to keep the polygon convex
				rx4[0] = rx4[1 + 2];
				ry4[0] = ry4[1 + 2];
				rx4[1] = rx4[0 + 2];
				ry4[1] = ry4[0 + 2];
				// Fills slots 2 and 3 with the new top edge at y=(j+1)/dy. The polygon order is
				// bottom-right, bottom-left, top-left, top-right.
				for (int xi = 0; xi < 2; xi++) {
					point = actualProjector.project(mapper.map(x4[xi], y, nullPoint), point);
					rx4[2 + xi] = point.x;
					ry4[2 + xi] = point.y;
				}
				// The index is truncated: z=0.5 with 128 colors gives index 63.
				graphics.setColor(palette[(int) (matrix.z[i][j] * paletteMaxIndex)]);
				graphics.fillPolygon(rx4, ry4, 4);
			}
		}
	}

	private void drawRaster(Graphics graphics) {
		// get drawn image resolution
		int xStart = 0;
		int xEnd = matrix.resolutionX;
		int yStart = 0;
		int yEnd = matrix.resolutionY;
		AxisMapperRange x = null;
		AxisMapperRange y = null;
		// Only a scrollable mapper narrows the drawn cells; otherwise the whole matrix is drawn.
		if (xMapper instanceof ScrollableAxisMapper) {
			x = ((ScrollableAxisMapper) xMapper).getViewRange();
		}
		if (x != null) {
			// The view range is a fraction of the grid: 0.25..0.5 over 100 columns draws cells 25
			// to 49.
			xStart = (int) (x.getMinimum() * matrix.resolutionX);
			xEnd = (int) (x.getMaximum() * matrix.resolutionX);
			// A view narrower than one cell is widened to one cell, and the widened range is
			// written back to the mapper.
			if (xStart >= xEnd) {
				xEnd = xStart + 1;
				double e = x.getMinimum() + 1.0 / matrix.resolutionX;
				x.setRange(x.getMinimum(), e);
			}
		}
		// vertical
		if (yMapper instanceof ScrollableAxisMapper) {
			y = ((ScrollableAxisMapper) yMapper).getViewRange();
		}
		if (y != null) {
			yStart = (int) (y.getMinimum() * matrix.resolutionY);
			yEnd = (int) (y.getMaximum() * matrix.resolutionY);
			if (yStart >= yEnd) {
				yEnd = yStart + 1;
				double e = y.getMinimum() + 1.0 / matrix.resolutionY;
				y.setRange(y.getMinimum(), e);
			}
		}
		// One byte per visible cell; each byte is an index into the color model built below.
		byte[] pixels = new byte[(xEnd - xStart) * (yEnd - yStart)];

		// create color model
		byte[] r = new byte[palette.length];
		byte[] g = new byte[palette.length];
		byte[] b = new byte[palette.length];
		for (int i = 0; i < palette.length; i++) {
			// The palette is split into channel arrays because IndexColorModel takes red, green
			// and blue separately.
			r[i] = (byte) (palette[i].getRed() & 0xFF);
			g[i] = (byte) (palette[i].getGreen() & 0xFF);
			b[i] = (byte) (palette[i].getBlue() & 0xFF);
		}

		// fill pixels with a default palette index
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 50;
		}

		// create image pixels
		int index = 0;
		int paletteMaxIndex = palette.length - 1;
		// Rows are written from the highest j down, because image rows start at the top while y
		// grows upward.
		for (int j = yEnd - 1; j >= yStart; j--) {
			for (int i = xStart; i < xEnd; i++) {
				pixels[index++] = (byte) ((int) (matrix.z[i][j] * paletteMaxIndex) & 0xFF);
			}
		}

		// create image
		IndexColorModel colorModel = new IndexColorModel(
			8, palette.length, r, g, b);
		// Offset 0 and scanline width equal the visible column count, so pixels are read row by
		// row without padding.
		MemoryImageSource source = new MemoryImageSource(
			xEnd - xStart, yEnd - yStart,
			colorModel, pixels,
			0, (xEnd - xStart));
		Image image = chart().container().getComponent()
			.createImage(source);

		// draw image
		MediaTracker tracker = new MediaTracker(chart().container().getComponent());
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			return;
		}
		tracker.removeImage(image, 0);
		// The image is stretched to the projection area, inset by one pixel, so each cell scales
		// to screen size.
		Rectangle bounds = getProjector().getProjectionArea();
		// stretch image to bounds
		graphics.drawImage(image,
						   bounds.x + 1, bounds.y + 1,
						   bounds.width - 1, bounds.height - 1,
						   null);
		// Releases the image's resources, since a new image is built on every draw.
		image.flush();
	}
}
