/*
 * Renders a matrix data model as a 3D surface from a grid of points that each subclass fills
 * through asemblePoints. draw splits each grid cell into two triangles and colors each triangle by
 * its mean height, quantized into the series palette, unless per-cell or per-band style metadata
 * supplies a color; it then projects and paints the triangles. The min and max heights that draw
 * uses for colors are widened only by calculateMinMax, which createLegendEntries calls, so the
 * legend bands and the surface colors share one range. drawSolid and drawMarkers read the points,
 * grid size and mappers left by the last draw, so they only make sense after it.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.android.stubs.java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.util.ColorUtil;

/**
 * Holds the grid state shared by the drawing, legend and marker methods; an instance keeps this
 * state between draws, and the triangle arrays are reallocated only when their size changes.
 */
public abstract class AbstractSurface3DStrategy implements Serializable {


	private static final long serialVersionUID = 9195609389236018141L;

	/**
	 * The matrix last given to draw or calculateMinMax; getMatrixData and the style metadata
	 * lookups read from it.
	 */
	protected MatrixDataModel data;
	/**
	 * Set by draw and reused by drawMarkers, which therefore depends on a prior draw.
	 */
	protected AxisMapper xMapper, yMapper, zMapper;
	/**
	 * Indexed as points[row][column], with the surface height in y; a null entry marks a missing
	 * point, and every cell touching it yields no triangles.
	 */
	protected Point3D[][] points;
	/**
	 * Two entries per cell in row-major order, so entries 2k and 2k+1 always come from the same
	 * cell.
	 */
	protected Polygon3D[] triangles;
	protected ArrayList<Polygon3D> wall_fill_polygons, wall_outline_polygons;
	/**
	 * Parallel to triangles: colorsValue holds each triangle's mean height, and rowList and
	 * columnList hold the cell it came from.
	 */
	protected double[] colorsValue;
	protected int[] rowList, columnList;
	protected int columns;  protected int rows;
	/**
	 * Starting at the opposite extremes lets the first real value replace both; nothing shown
	 * resets them, so repeated scans can only widen the range.
	 */
	protected double min = Double.MAX_VALUE;
	protected double max = -Double.MAX_VALUE;
    /**
     * Replaced with fresh entries by initMinMaxValues at the start of each draw.
     */
    protected Hashtable<DataColumnType, MinMaxValues> minMaxValues = new Hashtable<DataColumnType, MinMaxValues>();

   /**
	 * Puts together the triangle polygons from the 4 corner points of each grid cell.
	 * Total number of triangle is 2*(columns-1)*(rows-1), each square decomposes into 2 triangles
	 *
	 */
	protected void assemblePolygons() {
		Point3D p1, p2, p3, p4;
		Polygon3D polygon;
		int index = -1;
		double colorValue;

		// For example, a grid of 3 rows by 4 columns gives 2 * 2 * 3 = 12 triangles.
		int size =2*(columns-1)*(rows-1);
		// Arrays from the previous draw are reused when the triangle count is unchanged, so stale
		// entries are overwritten rather than cleared.
		if (triangles == null || triangles.length != size) {
			triangles = new Polygon3D[size];
		}
		if (colorsValue == null || colorsValue.length != size) {
			colorsValue = new double[size];
		}
		if (columnList == null || columnList.length != size) {
			columnList = new int[size];
		}
		if (rowList == null || rowList.length != size) {
			rowList = new int[size];
		}
		// index moves forward by exactly two per cell in both branches below, which keeps the four
		// parallel arrays aligned.
		int rl =  points.length;
		for (int r= 0; r < rl-1; r++) {
			int cl = points[r].length;
			for (int c = 0; c < cl-1; c++) {
				p1 = points[r][c];
				p2 = points[r][c + 1];
				p3 = points[r + 1][c + 1];
				p4 = points[r + 1][c];

				// A cell with any missing corner still takes its two slots, holding nulls with its
				// row and column, so later triangles keep their positions; draw skips these null
				// slots.
				if (p1 == null || p2 == null || p3 == null || p4 == null) {
					triangles[++index] = null; 
					rowList[index] = r; columnList[index] = c;
					triangles[++index] = null; 
					rowList[index] = r; columnList[index] = c;
					continue;
				}
				// draw top triangle
				polygon = new Polygon3D();
				polygon.addPoint(p1);
				polygon.addPoint(p2);
				polygon.addPoint(p3);
				triangles[++index] = polygon; 
				
				// Mean of the top triangle's heights, e.g. corners at 1, 2 and 6 give 3; the
				// bottom triangle reuses this value instead of averaging its own corners.
				colorValue = (p1.y + p2.y + p3.y) * (1.0d / 3.0d);
				colorsValue[index] = colorValue; 
				rowList[index] = r; 
				columnList[index] = c;

				// draw bottom triangle
				polygon = new Polygon3D();
				// The bottom triangle runs (r,c), (r+1,c), (r+1,c+1), so it shares the diagonal p1
				// to p3 with the top triangle and the pair covers the whole cell.
				polygon.addPoint(p1);
				polygon.addPoint(p4);
				polygon.addPoint(p3);
				triangles[++index] = polygon; colorsValue[index] = colorValue; rowList[index] = r; columnList[index] = c;
			}
		}

	}

	/**
	 * Subclasses fill points, which draw has just allocated as rows by columns.
	 */
	protected abstract void asemblePoints();

	/**
	 * Hook for subclasses: returning false stops draw after the points are built, before any
	 * triangles are assembled or painted.
	 */
	protected boolean preDraw() {
		return true;
	}

	/**
	 * Draws filled surface regions calculated from the triangle polygon table.
	 */
	public void draw(AbstractGraphics canvas, MatrixDataModel data, Projector projector, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper,
			HotSpotMap map, Style style, Surface3DSeries context) {
		// One id is generated per draw and set on every kept triangle, so the whole surface is
		// selected as one object.
		ChartObjectsMap com = context.getChart().container().getChartObjectsMap();
		int id = com.generateNextId();

		// Runs before this.data is replaced below, so the style metadata lookup inside it sees the
		// data model from the previous draw or calculateMinMax.
		this.updateLegendStyle(context);

		initMinMaxValues();

		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
		this.data = data;

		columns = data.getPointCount(MatrixDimensions.COLUMNS);
		rows = data.getPointCount(MatrixDimensions.ROWS);

		points = new Point3D[rows][columns];

		asemblePoints();

		if (!preDraw())
			return;
			
		assemblePolygons();
		
		// Highest palette index; quantifyDepth maps the min to max height range onto 0 to this
		// value.
		int paletteRange = context.getColorPalette().length - 1;
		int size = triangles.length;

		/* list for canvas polygon */
		ArrayList<Polygon3D> polygons = null;
		int depth;
		double z;
		// These come from calculateMinMax, not from the points just assembled.
		double zmin= min, zmax= max;

		Polygon3D canvasPolygon, projectPolygon;
		
		SurfaceShadingMode shadingMode = context.getShadingMode();
		boolean smooth = shadingMode == SurfaceShadingMode.SMOOTH;

		Color[] palette = context.getColorPalette();
		
		ArrayList<Color> colors = null;
		// The source of colors is decided once: cell metadata is checked only at the first
		// triangle's cell, and series metadata only for band 0; either way, a triangle whose own
		// lookup finds nothing falls back to the palette.
		boolean colorsFromDataModel = size > 0 && SeriesHelper.getMetaData(data, DataColumnType.STYLE, rowList[0], columnList[0]) != null;
		boolean colorsFromSeriesModel = SeriesHelper.getMetaData(context.getMetaDataModel(), data, DataColumnType.STYLE, 0) != null;

		polygons = new ArrayList<Polygon3D>(size);
		colors = new ArrayList<Color>(size);
		
		Object object;
		AbstractStyles styleModel;
		
		Area area = new Area();
		
		for (int r = 0; r < size;r++) {
			canvasPolygon = triangles[r];

			// Skipped triangles add neither a color nor a polygon, so the colors and polygons
			// lists stay index-aligned for the painter.
			if (canvasPolygon == null || Double.isNaN(colorsValue[r])) {
				continue;
			}

			canvasPolygon.setSelectionId(id);

			z = colorsValue[r];
			// Example: heights 0 to 10 with a 5-color palette (paletteRange 4) put a mean of 6 at
			// round(0.6 * 4) = 2.
			depth = quantifyDepth(z, zmin, zmax, paletteRange);

			if (colorsFromDataModel) {
				object = SeriesHelper.getMetaData(data, DataColumnType.STYLE, rowList[r], columnList[r]);
				if (object != null) {
					styleModel = (AbstractStyles) object;
					colors.add(styleModel.getStyle().getBackground());
				} else {
					colors.add(palette[depth]);
				}
			}else if (colorsFromSeriesModel) {
				// In series-model mode the band index, not the cell, selects the style.
				object = SeriesHelper.getMetaData(context.getMetaDataModel(), data, DataColumnType.STYLE, depth);
				if (object != null) {
					styleModel = (AbstractStyles) object;
					colors.add(styleModel.getStyle().getBackground());

				} else {
					colors.add(palette[depth]);
				}
			} else {
				colors.add(palette[depth]);

			}

			/* After depth calculation triangle polygon have to be projected */
			projectPolygon = projectPolygon(projector, canvasPolygon);
			// Smooth shading gives each vertex its own palette color from its own unprojected
			// height, and the projected polygon carries these colors for the painter to blend.
			if (smooth) {
				int gl = canvasPolygon.size();
				int[] generatedColors = new int[gl];
				for (int g = 0; g < gl; g++) {
					generatedColors[g] = palette[quantifyDepth(canvasPolygon.getPoint(g).y, zmin, zmax, paletteRange)].getRGB();
				}
				projectPolygon.colors = generatedColors;
			}
			polygons.add(projectPolygon);
		}

		// Wireframe mode skips only the fill; the frame below is painted in both modes.
		if (!context.isWireFrame())
			ShapePainter.paintSurface(canvas, SeriesPaintTags.DEFAULT, polygons, colors, context.getPaintStyle().getPaintMode(), style);

        ShapePainter.paintSurfaceFrame(canvas, SeriesPaintTags.DEFAULT, polygons, style);
		if (!area.isEmpty()) {
			com.mapChartObject(context, SeriesPaintTags.DEFAULT, area, id);
			map.mapEntity(context, area, id);
		}

	}

	/**
	 * Maps value linearly so min gives 0 and max gives numberOfColors, rounding to the nearest
	 * band; when max equals min every value gets 0, which avoids dividing by zero.
	 */
	protected static int quantifyDepth(double value, double min, double max, int numberOfColors) {
		double range = max - min;
		int depth = DoubleComparator.equals(max, min) ? 0 : (int) Math.round((value - min) / range * numberOfColors);
		return depth;
	}

	protected double getMatrixData(int row, int column) {
		Object object = data.getValueAt(DataColumnType.KEY, row, column);
		// Null and non-numeric cells become NaN, which calculateMinMax skips and which marks
		// missing values for subclasses.
		return object instanceof Number ? ((Number) object).doubleValue() : Double.NaN;
	}

	/**
	 * Builds a new polygon of projected points and leaves surfacePatch in model coordinates, which
	 * draw relies on when it reads vertex heights for smooth shading after projecting.
	 */
	protected static Polygon3D projectPolygon(Projector projector, Polygon3D surfacePatch) {
		int size = surfacePatch.size();
		Polygon3D result = new Polygon3D();
		double[] xpoints = surfacePatch.getXpoints(); double[] ypoints = surfacePatch.getYpoints(); double[] zpoints = surfacePatch.getZpoints();
		Point3D point;
		for (int u = 0; u < size; u++) {
			point = new Point3D(xpoints[u], ypoints[u], zpoints[u]);
			result.addPoint((Point3D) projector.project(point));

		}
		return result;
	}

   /**
    * Scans every cell, skips NaN and infinite values, maps the rest through yMapper and widens min
    * and max; it also sets this.data, which later metadata lookups use.
    */
   protected void calculateMinMax(MatrixDataModel data, AxisMapper yMapper) {
		
	    boolean interrupted = false;

	    this.data = data;
	    double value = 0;

		int rows = data.getPointCount(MatrixDimensions.ROWS);
		int columns = data.getPointCount(MatrixDimensions.COLUMNS);
		
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				
				value = getMatrixData(r, c);
				interrupted = Double.isNaN(value);
				if (interrupted) {
					continue;
				}

				 if (Double.isInfinite(value))
					 continue;
				
				value = yMapper.map(value);

				if (value < min)
					min = value;
				if (value > max)
					max = value;
			}

		}
		
	}

   @SuppressWarnings("unchecked")
protected void updateLegendStyle(Surface3DSeries surface) {
	   
	   // Entry 0 holds the series name, so entry i describes palette band i - 1, and style
	   // metadata is looked up with index i - 1.
	   LegendEntry[] entries = surface.getLegendEntries();
		Color[] colors = surface.getColorPalette();
		// With no entries or an empty palette, the legend symbols are left unchanged.
		if (entries == null || colors.length == 0)
			return;
		LegendBoxSymbol symbol;
		Object styles;

		int length = entries.length;
		// Spreads the palette across the band entries: 5 colors with 6 entries (name plus 5 bands)
		// give a step of 4 / 4 = 1.0, one color per band; with 3 entries the step is 4 / 1 = 4.
		double collorStep = length > 2 ? (colors.length-1) / (double) (length - 2) : 1.0;
		int f = 0; 
		int k;
		double collorRangeFactor;
		
		for (int i = 1; i < length; i++) {

            if (entries[i] == null || entries[i].getSymbol() == null) {
				continue;
			}
			symbol = (LegendBoxSymbol) entries[i].getSymbol();
			styles = SeriesHelper.getMetaData(surface.getMetaDataModel(), data, DataColumnType.STYLE, i -1);
			// Wireframe clears every band's background before style metadata is consulted.
			if (surface.isWireFrame()) {
				symbol.getStyle().setBackground(null);
				continue;
			}
			
			if (styles != null) {
				symbol.getStyle().setBackground(((AbstractStyles) styles).getStyle().getBackground());
				continue;
			}
			
			// Example: a factor of 1.4 gives f = 1 and k = 2, and blends 0.4 of the way from color
			// 1 to color 2; from the second-to-last color on, k equals f.
			collorRangeFactor = collorStep * (i-1.0);
			f = (int) Math.round(collorRangeFactor);
			k = (f < (colors.length-2)) ? (f + 1) : f;
			
			symbol.getStyle().setBackground(ColorUtil.interpolateHSB(colors[f], colors[k], collorRangeFactor - f));
		}
		
	}
    
    /**
     * Create the matrix of Legend entries, what represent patch color and z axis values
     */
    @SuppressWarnings("unchecked")
	public LegendEntry[] createLegendEntries(Surface3DSeries surface, String format) {
    	
    	// Fills min and max, which later draws also use for coloring, so the legend ranges and the
    	// surface colors match.
    	calculateMinMax(surface.getDataModel().castToMatrix(), surface.getYMapper());

        DecimalFormat format0 = (DecimalFormat) NumberFormat.getNumberInstance(surface.getChart().getLocale());

        if (format != null) {
			format0.applyPattern(format);
		}
    	
        int colorsNumber = surface.getColorPalette().length;
        // One entry per palette color plus slot 0 for the series name; slot 0 stays null when the
        // name is null or empty.
        LegendEntry[] entries = new LegendEntry [colorsNumber + 1];
		if (surface.getName() != null && ! surface.getName().equals("")) {
			entries[0] = new LegendEntry(surface.getName(), null);
		}
		LegendBoxSymbol symbol;
		MathAxisMapper yMapper = (MathAxisMapper) surface.getYMapper();

        Color color;

        double minValue, maxValue;
        double value;
        
        boolean wireFrame = surface.isWireFrame();
        
        // range of the data restored to axis values
        Object o1 = yMapper.mapBack(max);
        Object o2 = yMapper.mapBack(min);
        value = ((Number)o1).doubleValue() - ((Number)o2).doubleValue();

        double _Range = value;
        double _Offset = ((Number)o2).doubleValue();
        
        // in case value = 0.0, fall back to the mapped back minimum
        if (value == 0.0) {
			// Example: if every value is 5, the range becomes 5 with offset 0, so 5 colors label
			// bands 0 to 1, 1 to 2 and so on up to 5.
			_Range = ((Number)o2).doubleValue();
			_Offset = 0.0;
		}
        
        Object styles;
        
        for (int r = 0; r < colorsNumber; r++) {

	  		color = null;
	  		
  			// In wireframe mode the symbol gets a null color, matching the cleared backgrounds in
  			// updateLegendStyle.
  			if (! wireFrame) {
  				styles = SeriesHelper.getMetaData(surface.getMetaDataModel(), data, DataColumnType.STYLE, r);
  				if (styles != null) {
  	  				color = ((AbstractStyles)styles).getStyle().getBackground();
  	  			} else {
					color = surface.getColorPalette()[r];

  	  			}
  			}
  			
        	// create legend symbol, put the color must be filled on
		 	symbol = new LegendBoxSymbol(color);
        	  	
		 	// Band r runs from r * range / colorsNumber to (r + 1) * range / colorsNumber, because
		 	// the factors of 2 cancel. For example range 10 with 5 colors gives 2.0 to 4.0 for r =
		 	// 1. The bands are then shifted by the data minimum.
		 	minValue = 2 * r * _Range;
		 	minValue /= 2 * colorsNumber;
		 	minValue += _Offset;
		 	// Rounds to two decimals before formatting, e.g. 3.14159 becomes 3.14, so a format
		 	// pattern only changes how the value is displayed.
		 	minValue = Math.round(minValue * 100.0) / 100.0;
		 	
		 	String minLabel = format0.format(minValue);

		 	maxValue = 2 * (r + 1.0) * _Range;
		 	maxValue /= 2 * colorsNumber;
		 	maxValue += _Offset;

		 	maxValue = Math.round(maxValue * 100.0) / 100.0;
		 	String maxLabel = format0.format(maxValue);
		  			  			  			  			  		
		 	LegendEntry entry = new LegendEntry(minLabel, maxLabel, symbol);
        	// Index r links the legend entry back to palette band r of this series.
        	entry.setReferencedEntity(new IndexedChartElementEntity(surface, null, surface.getDataModel(), r));
		 	entries[r + 1] = entry;
        }

        return entries;
	}

    
    
    protected Hashtable<DataColumnType, MinMaxValues> getMinMaxValues() {
   		return minMaxValues;
   	}
    
    /**
     * Replaces the column-type entries with fresh MinMaxValues so nothing carries over from an
     * earlier draw.
     */
    protected void initMinMaxValues() {
   		minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
   		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
   		minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());
   	}
    

 
    /**
     * Draws the side walls and the outline of a solid surface,
     * not done for surfaces with holes.
     */
    @SuppressWarnings("unchecked")
	public void drawSolid(AbstractGraphics canvas, Projector projector, HotSpotMap map, Style style, Surface3DSeries context) {
    	
    	// Walls are drawn only for solid surfaces and never by the strategy for surfaces with
    	// holes.
    	if (!context.isSolid() || (context.getStrategy() instanceof Surface3DWithHolesStrategy)) {
			return;
		}

		// Rebuilt from the current points on every call, so draw must have filled the grid first.
		assembleWallPolygons();

		int len = wall_fill_polygons.size();
		Polygon3D polygon;
		
		for (int i = 0; i < len; i++) {
			polygon = projectPolygon(projector, wall_fill_polygons.get(i));
			// Fills are painted before outlines, so outlines stay visible on top; the loop index
			// is passed with each polygon.
			ShapePainter.paintFill(canvas, SurfacePaintTags.SOLID, context.getPaintStyle().getPaintMode(), polygon, style, i);
		}

		len = wall_outline_polygons.size();
		for (int i = 0; i < len; i++) {
			polygon = projectPolygon(projector, wall_outline_polygons.get(i));
			ShapePainter.paintOutline(canvas, SurfacePaintTags.SOLID, polygon, style, i);
		}

   }
    
    
    @SuppressWarnings("unchecked")
	private void assembleWallPolygons() {
		wall_fill_polygons = new ArrayList<Polygon3D>();
		wall_outline_polygons = new ArrayList<Polygon3D>();

		// Scratch point: set from a grid point, then its y is dropped to 0 to give that point's
		// floor position.
		Point3D point = new Point3D();
		Polygon3D floorPatch = new Polygon3D(), firstColumnEdge = new Polygon3D(), lastColumnEdge = new Polygon3D();
		Polygon3D firstColumnWall = new Polygon3D(), lastColumnWall = new Polygon3D();
		
		int firstColumn = 0;
		int lastColumn = columns - 1;
		int rows = this.rows;

		// For each row the walls alternate floor and top points along the first and last columns,
		// giving a strip between the floor and the surface edge.
		for (int r = 0; r < rows; r++) {
			point.set(points[r][firstColumn]);
			point.setY(0.0);
			floorPatch.addPoint(point);
			firstColumnWall.addPoint(point);
			firstColumnWall.addPoint(points[r][firstColumn]);
			firstColumnEdge.addPoint(points[r][firstColumn]);

			point.set(points[r][lastColumn]);
			point.setY(0.0);
			floorPatch.addPoint(point);
			lastColumnWall.addPoint(point);
			lastColumnWall.addPoint(points[r][lastColumn]);
			lastColumnEdge.addPoint(points[r][lastColumn]);
		}

		Polygon3D firstRowEdge = new Polygon3D();
		Polygon3D lastRowEdge = new Polygon3D();
		Polygon3D firstRowWall = new Polygon3D();
		Polygon3D lastRowWall = new Polygon3D();

		int firstRow = 0;
		int lastRow = rows - 1;

		// The same strip pattern along the first and last rows.
		for (int c = 0; c < columns; c++) {
			point.set(points[firstRow][c]);
			point.setY(0.0);
			firstRowWall.addPoint(point);
			firstRowWall.addPoint(points[firstRow][c]);
			firstRowEdge.addPoint(points[firstRow][c]);

			point.set(points[lastRow][c]);
			point.setY(0.0);
			lastRowWall.addPoint(point);
			lastRowWall.addPoint(points[lastRow][c]);
			lastRowEdge.addPoint(points[lastRow][c]);
		}

		// outline of the whole solid and its vertical corner edges
		Polygon3D outline = new Polygon3D();
		Polygon3D cornerEdgeFirstFirst = new Polygon3D();
		Polygon3D cornerEdgeLastFirst = new Polygon3D();
		Polygon3D cornerEdgeLastLast = new Polygon3D();
		Polygon3D cornerEdgeFirstLast = new Polygon3D();

		// Each corner edge runs from the surface corner down to the floor; the outline collects
		// the floor corners in the order (0,0), (last,0), (last,last), (0,last) and then returns
		// to (0,0).
		point.set(points[0][0]);
		cornerEdgeFirstFirst.addPoint(point);
		point.setY(0.0);
		cornerEdgeFirstFirst.addPoint(point);
		outline.addPoint(point);

		point.set(points[rows - 1][0]);
		cornerEdgeLastFirst.addPoint(point);
		point.setY(0.0);
		cornerEdgeLastFirst.addPoint(point);
		outline.addPoint(point);

		point.set(points[rows - 1][columns - 1]);
		cornerEdgeLastLast.addPoint(point);
		point.setY(0.0);
		cornerEdgeLastLast.addPoint(point);
		outline.addPoint(point);

		point.set(points[0][columns - 1]);
		cornerEdgeFirstLast.addPoint(point);
		point.setY(0.0);
		cornerEdgeFirstLast.addPoint(point);
		outline.addPoint(point);

		point.set(points[0][0]);
		point.setY(0.0);
		outline.addPoint(point);

		int firstColumnEdgeLength = firstColumnEdge.size();
		double[] xpoints1 = firstColumnEdge.getXpoints();
		double[] ypoints1 = firstColumnEdge.getYpoints();
		double[] zpoints1 = firstColumnEdge.getZpoints();
		
		// After the floor loop, the outline climbs to the top rim: first column forward to
		// (last,0), last row forward to (last,last).
		for (int u = 0; u < firstColumnEdgeLength; u++ ) {
			outline.addPoint(xpoints1[u], ypoints1[u], zpoints1[u]);
		}

		int lastRowEdgeLength = lastRowEdge.size();
		double[] xpoints2 = lastRowEdge.getXpoints();
		double[] ypoints2 = lastRowEdge.getYpoints(); 
		double[] zpoints2 = lastRowEdge.getZpoints();

		for (int u = 0; u < lastRowEdgeLength; u++ ) {
			outline.addPoint(xpoints2[u], ypoints2[u], zpoints2[u]);
		}

		// the remaining edges are walked in reverse order to close the outline
		double[] xpoints3 = lastColumnEdge.getXpoints();
		double[] ypoints3 = lastColumnEdge.getYpoints(); 
		double[] zpoints3 = lastColumnEdge.getZpoints();
		// Walked backward so the path continues from (last,last) to (0,last), and then along the
		// first row back to (0,0), closing the rim.
		for (int u = lastColumnEdge.size() - 1; u >= 0; u--) {
			outline.addPoint(xpoints3[u], ypoints3[u], zpoints3[u]);
		}

		double[] xpoints4 = firstRowEdge.getXpoints();
		double[] ypoints4 = firstRowEdge.getYpoints(); 
		double[] zpoints4 = firstRowEdge.getZpoints();
		
		for (int u = firstRowEdge.size() - 1; u >= 0; u--) {
			outline.addPoint(xpoints4[u], ypoints4[u], zpoints4[u]);
		}

		wall_outline_polygons.add(outline);
		wall_outline_polygons.add(cornerEdgeFirstFirst);
		wall_outline_polygons.add(cornerEdgeLastFirst);
		wall_outline_polygons.add(cornerEdgeLastLast);
		wall_outline_polygons.add(cornerEdgeFirstLast);
		
		// Fill order is floor, first row, first column, last column, last row; each polygon's
		// position is its index passed to paintFill.
		wall_fill_polygons.add(floorPatch);
		wall_fill_polygons.add(firstRowWall);
		wall_fill_polygons.add(firstColumnWall);
		wall_fill_polygons.add(lastColumnWall);
		wall_fill_polygons.add(lastRowWall);
		
	}
    
    /**
     * Each model point gives a grid row (KEY), a grid column (VALUE) and an optional height
     * (EXTENT); markers are placed in the coordinates left by the last draw.
     */
    public void drawMarkers(AbstractGraphics canvas, Projector projector, ArrayDataModel model, Style style, Surface3DSeries context) {
    	
    	if (model == null) {
			return;
		}
        Marker marker = (Marker) style.getObject("marker");
		Point3D drawPoint = new Point3D();
		int column, row;
		double zValue = 0.0f;
		
		// Data-unit distance per grid step: the mapped span from 0 to 1, mapped back and divided
		// by rows - 1, so that row 0 and the last row sit at the two ends; e.g. a span of 10 over
		// 6 rows gives 2 per row.
		double xrowStep = ((Double)xMapper.mapBack(1.0) - (Double)xMapper.mapBack(0.0)) / (rows - 1);
		double yrowStep = ((Double)zMapper.mapBack(1.0) - (Double)zMapper.mapBack(0.0)) / (columns - 1);

		// The mapped projection minima are subtracted below so computed positions start from the
		// same origin as the grid.
		double xx = xMapper.map(xMapper.getProjectionRange().getMinimum());
	    double yy = zMapper.map(zMapper.getProjectionRange().getMinimum());
	    double x, y;
		
		int size = model.getPointCount();
		Object value;
		
		for (int i = 0; i < size; i++) {
			row = ((Number) model.getValueAt(DataColumnType.KEY, i)).intValue();
			column = ((Number) model.getValueAt(DataColumnType.VALUE, i)).intValue();
			
			//just skipping data out of range
			if (row >= rows || column >= columns) {
				continue;
			}
			
			value = model.getValueAt(DataColumnType.EXTENT, i);
			zValue = (value != null) ? ((Number) value).doubleValue() : Double.NaN; 
			
			// Without a height, the marker sits on the assembled surface point, and nothing is
			// drawn when that point is missing.
			if (Double.isNaN(zValue)) {

				if (points[row][column] != null) {
					drawPoint.set(points[row][column]);
					marker.setLocation(projector, drawPoint);
					marker.draw(canvas, SeriesPaintTags.DEFAULT);
				}
			} else {
				// With a height, the position is computed from the row and column steps, and the
				// height is mapped through yMapper into y, matching the layout of the grid points.
				x = xMapper.map((row * xrowStep)) - xx;
				y = zMapper.map((column * yrowStep)) - yy;
				zValue = yMapper.map(Double.valueOf(zValue));
				drawPoint.set(x, zValue, y);
				marker.setLocation(projector, drawPoint);
				marker.draw(canvas, SeriesPaintTags.DEFAULT);
			}
		
		}
	}
	

}
