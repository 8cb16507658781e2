package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.NullLegendSymbol;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.models.SimpleSurfaceChartDataModel;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Class for visualizing data in the form of colored surface patches.
 * Draws the data mapped in a 2D grid colored by Z values using a color
 * palette.
 */
public class SurfaceSeries extends AbstractChartSeries {

    /**
     * Define a draw mode for visualization of the surface map
     */
    public final static int DRAW_DEFAULT= 0;

    /**
     * Draw the surface as a polygon map
     */
    public final static int DRAW_POLYGON_MAP= 1;

    /**
     * Current draw mode
     */
    private int drawMode= DRAW_DEFAULT;

    /**
     * A fixed US locale keeps legend numbers formatted with a '.' decimal separator whatever the
     * default locale is.
     */
    private Locale locale= new Locale("en", "US");
    private NumberFormat numberFormat= NumberFormat.getNumberInstance(locale);
    private DecimalFormat decimalFormat= (DecimalFormat)numberFormat;

    /**
     * Data model holding the content for visualization
     */
    protected final SurfaceChartDataModel model;

    /**
     * The planar mapper mapping points from model units to project coordinates
     */
    protected final PlaneMapper mapper;

    /**
     * Grid of normalized Z values
     */
    protected NormalizedMatrix matrix;

    /**
     * Color palette array to use in order to map from Z value to color
     */
    protected Color[] palette;

    /**
     * Mapper converting from model units along the vertical axis to display units
     */

    private int paletteSize;
    private double zRange;
    private double zMin;
    private double mappedZMin;
    private double mappedZRange;

    /**
     * Creates a new surface chart series
     *
     * @param model      Model holding the data for visualization
     * @param mapper     Plane mapper projecting data from model units to data
     * @param zAxis      Mapper mapping from Z values to color
     */
    public SurfaceSeries (SurfaceChartDataModel model,
                          PlaneMapper mapper,
                          AxisMapper zAxis)
    {
        super(model);
        style.setTag("surface");
        this.model   = model;
        this.mapper   = mapper;
        // Must be set before updateZRange, which maps every cell through zMapper.
        this.zMapper = zAxis;

        setPalette(createDefaultPalette(128));
        updateZRange();
        decimalFormat.applyPattern("##0.00");
    }

    /**
     * Creates a new Surface chart based on specified matrix and default mappers
     *
     * @param mapper Plane mapper projecting data from model units to data
     * @param model Matrix holding the data for visualization
     */
    public SurfaceSeries (PlaneMapper mapper,
                          NormalizedMatrix model)
    {
        this(new SimpleSurfaceChartDataModel (model), mapper, new NullAxisMapper());
    }

    public void setPalette (Color[] palette)
    {
	this.palette= palette;
        paletteSize= this.palette.length;

        // Limits the default number of legend bands to 10; createLegendEntries(int) can replace
        // this count.
        if (paletteSize > 10) {
            paletteSize= 10;
        }
    }
    /**
     * Creates a default palette by interpolating between given 2 colors using
     * HSB color model
     *
     * @param paletteSize      Number of colors in the resulting array
     */
    public static Color[] createDefaultPalette (int paletteSize)
    {
	Color[] palette= new Color[paletteSize];
        // Hue runs upward from ca[0] and wraps past 1 to end at cb[0]; saturation runs from ca[1]
        // to cb[1]; brightness from ca[2] to cb[2].
        float[] ca= new float[]{0.46875f, 0.9765625f,  0.0390625f};
        float[] cb= new float[]{0.17578125f, 0.9375f, 0.99609375f};
        float[] cc= new float[]{0, 0, 0};
	for (int i= 0; i < paletteSize; i++) {
	    float alpha= (float)i/(float)(paletteSize - 1);
            cc[0]= (1 + cb[0] - ca[0]) * alpha + ca[0];
            cc[1]= (cb[1] - ca[1]) * alpha + ca[1];
            cc[2]= (cb[2] - ca[2]) * alpha + ca[2];

            if (cc[0] > 1) {
                cc[0] -= 1;
            }

	    palette[i]= Color.getHSBColor(cc[0], cc[1], cc[2]);
	}
	return palette;
    }

    public static Color[] createGrayPalette (int paletteSize, float min, float max)
    {
	Color[] palette= new Color[paletteSize];
	for (int i= 0; i < paletteSize; i++) {
	    // Gray level runs linearly from 255 * min to 255 * max; the defaults 0.5..1 give 127 up to
	    // 255.
	    int val= (int)(255f * (min + ((max - min) * i)/(float)(paletteSize - 1)));
	    palette[i]= new Color(val, val, val);
	}
	return palette;
    }

    /**
     * Creates a default palette by interpolating between 2 grayscale values
     *
     * @param paletteSize      Number of colors in the resulting array
     */
    public static Color[] createGrayPalette (int paletteSize)
    {
        return createGrayPalette(paletteSize, 0.5f, 1f);
    }

    public Legend.Entry[] createLegendEntries() {
        // Bands cannot outnumber palette colors.
        if (palette.length < paletteSize) {    // to prevent odd data
            paletteSize= palette.length;
        }
        // Slot 0 holds the series name (null when the name is empty), slots 1..paletteSize the
        // colored bands, and the last slot the closing value.
        Legend.Entry[] entries= new Legend.Entry[paletteSize + 2];

        double step= 1;             // if paletteSize == 0 then step is meaningless and is set to passing value

        if (paletteSize > 0) {
            // Spreads the legend bands over the whole palette: 128 colors and 10 bands give step
            // 127 / 9, so band 9 takes color 127. With one band the step is infinite, 0 * step is
            // NaN and Math.round gives index 0.
            step= (palette.length - 1) / (paletteSize - 1.);
        }

        if (getName() != null && !getName().equals("")) { // first element
            entries[0]= new Legend.Entry(getName(), null);
        }

        int j= -1;

        int i;
        for (i= 0; i < paletteSize; i++) {   // initial elements
            symbol= new LegendBoxSymbol(palette[(int)Math.round(i*step)]);
            // Reduces to zMin + i * zRange / paletteSize rounded to two decimals; zMin 0 and zRange 5
            // with 10 bands gives 1.5 for band 3.
            String s= decimalFormat.format(Math.round((zMin + 2*i* zRange /(2* paletteSize))*100)/100.0);
            entries[i + 1]=new Legend.Entry(s, symbol);
        }

        if (i >= 0) {   // closing element without symbol
            String s= decimalFormat.format(Math.round((zMin + 2*i* zRange /(2* paletteSize))*100)/100.0);
            entries[i + 1]=new Legend.Entry(s, new NullLegendSymbol());
        }

        return entries;
    }

    public Legend.Entry[] createLegendEntries(int numberOfValues) {
        paletteSize= numberOfValues;
        return createLegendEntries();
    }

    public Legend.Entry[] createLegendEntries(int numberOfValues, String pattern) {
        decimalFormat.applyPattern(pattern);
        return createLegendEntries(numberOfValues);
    }

    public Legend.Entry[] createLegendEntries(String pattern) {
        decimalFormat.applyPattern(pattern);
        return createLegendEntries();
    }

    public Projector getProjector()
    {
        // Works on a clone so cropping the area leaves the chart's own projector unchanged.
        Projector projector= (Projector)chart().projector().clone();

        if (yMapper != null) {
            Rectangle rect= projector.getProjectionArea();
            // Crops the area to the vertical mapper's projection range: height 200 with range
            // 0.25..0.75 moves y down by 50 and sets height to 100.
            rect.y= (int)(rect.y + rect.height - rect.height *yMapper.getProjectionRange().getMaximum());
            rect.height*= yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum();
            projector.setProjectionArea(rect);
        }
        return projector;
    }

    /**
     * Sets axis mapper used for mapping from domain space to projection space
     *
     * @param xMapper   Mapper of the data points along X axis
     */
    public void setAxis (AxisMapper xMapper, AxisMapper yMapper)
    {
        this.xMapper= xMapper;
        this.yMapper= yMapper;
    }

    /**
     * Sets 2 axis as data points mappers
     *
     * @param xAxis   Math axis for mapping model units to display
     */
    public void setAxis (Axis2D xAxis, Axis2D yAxis)
    {
        setAxis(xAxis.getMapper(), yAxis.getMapper());
    }

    /**
     * Updates local data when model is changed.
     */
    private void updateZRange()
    {
        // Rebuilt on every call so its size follows the current grid.
        matrix= new NormalizedMatrix(model.getXGridWidth(), model.getYGridWidth());

        if (model.getXGridWidth() > 0 && model.getYGridWidth() > 0) {
            // Seeded from cell (0,0) so min and max start from a real value; cell values must be
            // Double.
            double zMin= (Double) model.getZValueAt(0, 0);
            double zMax= (Double) model.getZValueAt(0, 0);
            double mappedMin= Double.POSITIVE_INFINITY;
            double mappedMax= Double.NEGATIVE_INFINITY;

            for (int x= 0; x < matrix.resolutionX; x++) {          // find z min/max and normalize values
                for (int y= 0; y < matrix.resolutionY; y++) {
                    matrix.z[x][y]= zMapper.map(model.getZValueAt(x, y));
                    mappedMin= Math.min(mappedMin, matrix.z[x][y]);
                    mappedMax= Math.max(mappedMax, matrix.z[x][y]);
                    zMin= Math.min(zMin, ((Double) model.getZValueAt(x, y)).doubleValue());
                    zMax= Math.max(zMax, ((Double) model.getZValueAt(x, y)).doubleValue());
                }
            }

            zRange= zMax - zMin;
            this.zMin= zMin;
            mappedZRange= mappedMax - mappedMin;
            mappedZMin= mappedMin;
        } else {
            // An empty grid gets range 1 and minimum 0, so the color index never divides by zero
            // here.
            zRange= 1;
            zMin= 0;
            mappedZRange= 1;
            mappedZMin= 0;
        }
    }

    /**
     * Handles data model changes. Invalidates local data and calls for update
     *
     * @param event Event delivered by the model
     */
    protected void handleDataModelChangeEvent (ChartDataModelChangeEvent event)
    {
        // Refreshes the matrix and z range before the superclass handles the event.
        updateZRange();
        super.handleDataModelChangeEvent(event);
    }

    /**
     * Draw the surface chart to the specified graphics object
     *
     * @param g Graphics object to draw to
     */
    public void draw (Graphics g)
    {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        // Drops the previous hotspots; only the polygon path maps new ones.
        chart().container().getHotSpotMap().clearEntity(this);

        if (drawMode == DRAW_POLYGON_MAP) {
            drawPolygons(g);
            return;
        }

        // The image path needs a component to create the image, and applies only to PlaneMapper2D.
        if (mapper instanceof PlaneMapper2D && chart().container().getComponent() != null) {
            drawImageMap(g);      // map to image using pixels instead of polygons
            return;
        }

        // Draft mode skips only the polygon fallback; the image path above still draws.
        if (chart().isDraftMode()) {
            return;
        }

        drawPolygons(g);                  // draws polygons with hotspot support
    }

     private void drawPolygons(Graphics g)
     {
        // Mapped once here and then passed back to every later map call to receive its result.
        NormalizedPoint layoutShift= mapper.map(0, 0);  // reused as the target of mapping
        Point p;

        p= new Point();

        Projector projector= getProjector();
        double[] x= new double[2];                                                        // projector accepts normalized points
        int[] xp= new int[4];
        int[] yp= new int[4];

	double resolutionX= matrix.resolutionX;         // length of x in number of tiles, view range may alter this value
	double resolutionY= matrix.resolutionY;         // same as above but for y, view range may alter this value
        int paletteMaxIndex= palette.length - 1;

        double viewRangeMaxX= 1, viewRangeMinX= 0, viewRangeMaxY= 1, viewRangeMinY= 0; // for creating an appropriate view range

        if (xMapper instanceof ScrollableMathAxisMapper) {
            viewRangeMaxX= ((ScrollableMathAxisMapper)xMapper).getViewRange().getMaximum();
            viewRangeMinX= ((ScrollableMathAxisMapper)xMapper).getViewRange().getMinimum();
        }

        if (yMapper instanceof ScrollableMathAxisMapper) {
            viewRangeMaxY= ((ScrollableMathAxisMapper)yMapper).getViewRange().getMaximum();
            viewRangeMinY= ((ScrollableMathAxisMapper)yMapper).getViewRange().getMinimum();
        }

        double viewRangeX= viewRangeMaxX - viewRangeMinX;                       // (hi - low)        length of the axis in model units
        double viewRangeY= viewRangeMaxY - viewRangeMinY;                       // (hi - low)        length of the axis in model units

        // Cells are walked column by column; edges outside the view range are clamped to 0 or 1,
        // so hidden cells collapse to zero width. For 10 columns and view 0.2..0.6, i0 runs 1..5
        // and column 1 starts at (0.1 - 0.2) / 0.4 = -0.25, clamped to 0.
        for (int i0= 0 + (int)(Math.floor((matrix.resolutionX - 1) * viewRangeMinX)); i0 < matrix.resolutionX * viewRangeMaxX; i0++) {
            x[0]= (i0 - 0.0)/resolutionX;                                         // normalize x
            x[0]= ((x[0] - viewRangeMinX) / viewRangeX);
            x[0]= Math.max(0, x[0]);                                                // if x < 0 set to 0
            x[0]= Math.min(x[0], 1);                                                // if x > 1 set to 1
            x[1]= (i0 + 1.0)/resolutionX;
            x[1]= ((x[1] - viewRangeMinX)/viewRangeX);
            x[1]= Math.max(0, x[1]);
            x[1]= Math.min(x[1], 1);
            // Fills slots 2 and 3 with the column's bottom edge at y 0, which the first row then
            // moves into slots 0 and 1.
            for (int i1= 0; i1 < 2; i1++) {
                Point projected= projector.project(mapper.map(x[i1], 0, layoutShift), p);
                xp[2 + i1]= projected.x;
                yp[2 + i1]= projected.y;
            }
            for (int j= 0 + (int)(Math.floor(matrix.resolutionY * viewRangeMinY)); j < matrix.resolutionY * viewRangeMaxY; j++) {
                double y= ((j + 1.0)/resolutionY - viewRangeMinY) / viewRangeY;             // take one step ahead and normalize y
                y= Math.max(0, y);
                y= Math.min(y, 1);
                // Moves the previous row's top edge to the bottom slots in reversed order, so the
                // four corners run (x1,y0), (x0,y0), (x0,y1), (x1,y1) around the cell.
                xp[0]= xp[3];
                yp[0]= yp[3];
                xp[1]= xp[2];
                yp[1]= yp[2];
                for (int i1= 0; i1 < 2; i1++) {
                    Point projected= projector.project(mapper.map(x[i1], y, layoutShift), p);
                    xp[2 + i1]= projected.x;
                    yp[2 + i1]= projected.y;
                }
                // Scales the mapped cell value by (z - mappedZMin) / mappedZRange onto
                // 0..paletteMaxIndex and truncates; with mappedZMin 0, mappedZRange 1, 128 colors and
                // z 0.5 this gives 63.5, so index 63.
                int color= (int)(((matrix.z[i0][j] - mappedZMin)/mappedZRange) * paletteMaxIndex);
                g.setColor(palette[color]);
                g.fillPolygon(xp, yp, 4);
                chart().container().getHotSpotMap().mapEntity(new IndexedChartElementEntity(
                    this, model, color), new Polygon(xp, yp, 4));
            }
        }
    }

    /**
     * Draw the surface by mapping to an image
     */
    private void drawImageMap(Graphics g)
    {
        int resolutionX= matrix.resolutionX;              // column count (x axis)
	int resolutionY= matrix.resolutionY;              // row count (y axis)
	int viewMinX= 0;                                  // initial lower left x, may be changed by view range
	int viewMinY= 0;                                  // initial lower left y, may be changed by view range

        AxisMapperRange xMapperViewRange= null;
        AxisMapperRange yMapperViewRange= null;

        if (xMapper instanceof ScrollableAxisMapper) {      // getViewRange
            xMapperViewRange= ((ScrollableAxisMapper)xMapper).getViewRange();
        }

        // The view range is a fraction of the grid: 100 columns with view 0.25..0.5 give viewMinX
        // 25 and resolutionX 50, so 25 columns.
        if (xMapperViewRange != null) {                     // alter resolutionX value, viewMaxX may be exceeded by 1, so min<max is assured
            viewMinX= (int)(xMapperViewRange.getMinimum() *matrix.resolutionX);
            resolutionX= (int)(xMapperViewRange.getMaximum() *matrix.resolutionX);
            // When truncation leaves no column, the image is widened to one column and the
            // mapper's view is narrowed to exactly one cell so the axis matches the image.
            if (viewMinX >= resolutionX) {                  // keep at least one column
                resolutionX= viewMinX + 1;
                xMapperViewRange.setRange(xMapperViewRange.getMinimum(), xMapperViewRange.getMinimum() + 1.0 / matrix.resolutionX);
            }
        }

        if (yMapper instanceof ScrollableAxisMapper) {      // getViewRange
            yMapperViewRange= ((ScrollableAxisMapper)yMapper).getViewRange();
        }

        if (yMapperViewRange != null) {                     // alter resolutionY value, viewMaxY may be exceeded by 1, so min<max is assured
            viewMinY= (int)(yMapperViewRange.getMinimum() *matrix.resolutionY);
            resolutionY= (int)(yMapperViewRange.getMaximum() *matrix.resolutionY);
            if (viewMinY >= resolutionY) {                  // keep at least one row
                resolutionY= viewMinY + 1;
                yMapperViewRange.setRange(yMapperViewRange.getMinimum(),  yMapperViewRange.getMinimum() + 1.0 / matrix.resolutionY);
            }
        }

        byte[] pixels= new byte[(resolutionX - viewMinX) * (resolutionY - viewMinY)];

        byte[] r= new byte[palette.length];                  // initialize RGB channels of the palette
        byte[] gr= new byte[palette.length];
        byte[] b= new byte[palette.length];

        for (int i= 0; i < palette.length; i++) {
          r[i]= (byte) (palette[i].getRed() & 0xff);
          gr[i]= (byte) (palette[i].getGreen() & 0xff);
          b[i]= (byte) (palette[i].getBlue() & 0xff);
        }

	for (int i= 0; i < pixels.length; i++) {             // default palette index for every pixel
	    pixels[i]= 50;
	}
	int k= 0;
        int paletteMaxIndex= palette.length - 1;

        // Image rows run top down, so grid rows are copied from the highest y to the lowest.
        for(int j= resolutionY - 1; j >= viewMinY; j--) {    // load pixel data to array and load to image
            for (int i= viewMinX; i < resolutionX; i++) {    // viewMinX & Y determine the start point of the image, not the ending
                pixels[k++]= (byte) ((int) (((matrix.z[i][j] - mappedZMin)/mappedZRange) *paletteMaxIndex) & 0x000000ff);    // low byte is the palette index
            }
        }

        // An 8-bit index model, so the palette can hold at most 256 colors.
        IndexColorModel model= new IndexColorModel(8, palette.length,
            r, gr, b);

	MemoryImageSource memSrc= new MemoryImageSource(resolutionX - viewMinX,
                                                           resolutionY - viewMinY,
                                                           model,
                                                           pixels,
                                                           0,
                                                           resolutionX - viewMinX);
        Image img= chart().container().getComponent().createImage(memSrc);
        MediaTracker mediaTracker = new MediaTracker(chart().container().getComponent());

        mediaTracker.addImage(img, 0);

        // Waits until the image is fully produced before drawing it; if interrupted, nothing is
        // drawn.
        try {
            mediaTracker.waitForID(0);
        } catch (InterruptedException e) {
            return;
        }

        mediaTracker.removeImage(img, 0);

        Rectangle rect= getProjector().getProjectionArea();

        // Offset by one pixel and shrunk by one, leaving the first row and column of the
        // projection area uncovered.
        g.drawImage(img, rect.x + 1, rect.y + 1, rect.width - 1, rect.height - 1, null);
        img.flush();
    }

    /**
     * Change the draw type for the surface chart series
     * @param mode The draw mode (DRAW_DEFAULT or DRAW_POLYGON_MAP)
     */
    public void setSurfaceDrawMode (int mode)
    {
        this.drawMode= mode;
    }

    /**
     * Return the current draw type for the surface chart series
     * @return The draw mode DRAW_DEFAULT or DRAW_POLYGON_MAP
     */
    public int getSurfaceDrawMode ()
    {
        return drawMode;
    }
}
