package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleSurfaceChartDataModel;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;

/**
 * Chart series for a {@linkplain Axis2D two dimensional chart} that illustrates
 * contour lines that represent the surface in the third dimension. Optionally
 * allows specifying colour for area between contour lines. In other words,
 * 2D chart that represent <b>(x, y, z)</b> data as contour lines drawn over
 * x and y axis.
 */
public class ContourMap extends AbstractChartSeries {
  // Plane and axis mappers
  protected final PlaneMapper mapper;
  /**
   * These are null after the surface model constructor until setAxis is called. Surface points
   * then skip the view-range mapping.
   */
  protected AxisMapper xMapper, yMapper;

  // Z-axis mapper
  protected final AxisMapper zMapper;
  
  // Surface data model and marker data model
  protected SurfaceChartDataModel surfaceModel = null;
  protected ChartDataModel2D markers;
  
  // Data model
  protected ChartDataModel3D model = null;
// ========================================================= Private Data >>
  // Colours used in routine
  private transient Color outlineColor;

  // Fill palette and contour levels
  protected Color[] palette;
  protected double[] contourLevels;
  
  // Shape properties
  protected Polygon[] outlines;
 
  // Helpers
  private NormalizedPoint originPoint;
  
  // Data
  private ObjectArray points = new ObjectArray();
  private ObjectArray triangles = new ObjectArray();
  
  // View ranges
  double xViewMax = 1d;
  /**
   * Rewritten by collectPoints for surface models, and read by drawMarkers so that markers use the
   * same view mapping as the contours.
   */
  double yViewMax = 1d;
  double xViewMin = 0d;
  double yViewMin = 0d;
  
  // Circumcircle properties
  private double centerX;
  /**
   * These are outputs of isInCircumcircle, overwritten on every call and read right afterwards by
   * triangulate.
   */
  private double centerY;
  private double radius;

  /**
   * Tolerance used in isInCircumcircle to treat y coordinates as equal.
   */
  private final double epsilon = 0.0001; 

// ======================================================== Constructors >>

  /**
   * Constructs an 2D-contour chart with the specified plane mapper,
   *   x-, y- and z-axis mappers.
   *
   * @param dataModel
   *      {@code ChartDataModel3D} instance @link ChartDataModel3D
   * @param mapper
   *      {@code PlaneMapper} to use to generate
   *      {@link NormalizedPoint points in normalized space}.
   * @param xAxis
   *      x-axis mapper
   * @param yAxis
   *      y-axis mapper
   * @param zAxis
   *      z-axis mapper
   */
  public ContourMap(ChartDataModel3D dataModel, PlaneMapper mapper,
      AxisMapper xAxis, AxisMapper yAxis, AxisMapper zAxis) {
    super(dataModel);
    
    //set series style
    style.setTag("contourMap");
    
    this.model = dataModel;
    this.mapper = mapper;
    this.xMapper = xAxis;
    this.yMapper = yAxis;
    this.zMapper = zAxis;
    // This also installs the default palette of eight colours.
    setContourCount(7);
  }

  /**
   * Constructs an 2D-contour chart with the specified
   *   x- and y-axis.
   *
   * @param dataModel
   *      {@code ChartDataModel3D} instance @link ChartDataModel3D
   * @param xAxis
   *      x-axis @see Axis2D
   * @param yAxis
   *      y-axis @see Axis2D
   */
  public ContourMap(ChartDataModel3D dataModel,
      Axis2D xAxis, Axis2D yAxis) {
    this(dataModel, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper(),
        new NullAxisMapper());
  }

  /**
   * Constructs an 2D-contour chart with the specified plane mapper and
   *   z-axis mapper. If x- and y-axis mappers set later implement
   *   {@link ScrollableAxisMapper}, their view ranges are used.
   *
   * @param dataModel
   *      {@code SurfaceChartDataModel} instance
   *      @link SurfaceChartDataModel
   * @param mapper
   *      {@code PlaneMapper} to use to generate
   *      {@link NormalizedPoint points in normalized space}.
   * @param zAxis
   *      z-axis mapper
   */
  public ContourMap(SurfaceChartDataModel dataModel, PlaneMapper mapper,
      AxisMapper zAxis) {
    super(dataModel);
    //set series style
    style.setTag("contourMap");
    
    this.surfaceModel = dataModel;
    this.mapper = mapper;
    this.zMapper = zAxis;
    setContourCount(7);
  }

  public ContourMap(PlaneMapper mapper, Matrix matrix) {
    this(new SimpleSurfaceChartDataModel(matrix), mapper, new NullAxisMapper());
  }

  /**
   * Sets contour lines filling palette.
   *
   * @param aPalette
   *      array of colours to use to fill area between contour lines.
   */
  public void setFillPalette(Color[] aPalette) {
    //store palette
    palette = aPalette;
  }

  /**
   * Creates uniform colour palette using the Hue Saturation Brightness (HSB)
   *   colour model.
   * <p>The hue value is spread uniformly in sequence over the number of colours
   *   necessary to cover the whole value range. The saturation value takes
   *   the highest possible value. The range of hue values goes
   *   between 0.8 and 0. The brightness goes from 0.5 to 1, so the darkest
   *   colors go first.<br>
   *   The colours created by this method appear like a rainbow in the sequence
   *   of their creation.</p>
   *
   * @param size
   *      number of colours to create
   *
   * @return
   *      an array of colours with length equal to the number specified by
   *      {@code size} arguments.
   *
   * @see #setFillPalette(Color[])
   */
  public static Color[] createDefaultPalette(int size) {
    //create colour buffer
    Color[] buffer = new Color[size];

    //Fill palette with colours
    for (int n=0; n<size; n++) {
      // Hue falls from 0.8 and brightness rises from 0.5. For size 8, the last colour has hue 0.1
      // and brightness 0.9375. Size 0 gives an empty array.
      buffer[n] = Color.getHSBColor(0.8f-0.8f*n/size, 1, 0.5f+0.5f*n/size);
    }
    //return generated colours
    return buffer;
  }

  /**
   * Returns a copy of the chart projector whose projection area is fitted
   * to the projection range of the y-axis mapper, if one is set.
   *
   * @return
   *      {@code Projector} associated with the chart.
   */
  public Projector getProjector() {
    //get projector from chart
    Projector projector = (Projector)chart().projector().clone();
    //check y-axis mapper
    if (yMapper != null) {
      //application projection area
      Rectangle area = projector.getProjectionArea();
      //modify projection area to fit axis scale interval
      area.y = (int)(area.y+area.height-area.height*yMapper.getProjectionRange().getMaximum());
      // For area.y=0, height=400 and a projection range 0.25..0.75: y becomes 400-300=100 and
      // height becomes 200. The chart projector is cloned first, so it is left unchanged.
      area.height =(int)(area.height*(yMapper.getProjectionRange().getMaximum()-yMapper.getProjectionRange().getMinimum())); 
      //set modified projection area to original projector
      projector.setProjectionArea(area);
    }
    //return scaled projector
    return projector;
  }

  /**
   * Sets number of contour lines. By default there are 7 contour lines. Values
   *   range from <b>0</b> to <b>1</b>.
   *
   * @param count
   *      a contour lines count.
   *
   * @see #setFillPalette(Color[])
   */
  public void setContourCount(int count) {
    //create temprary contour levels array
    double[] buffer = new double[count];
    //create contour levels
    for (int n=0; n<count; n++) {
      //generate normalized contour level
      buffer[n] = (n+0.5)/count;
    }
    //set captured contour levels
    setContourLevels(buffer);
  }

  /**
   * Sets {@link #contourLevels} array. Each element of this array is a value
   *   (in the range between <b>0</b> and <b>1</b>) at which a contour line
   *   is drawn. The fill palette is replaced by the default palette with one
   *   colour more than the number of levels.
   *
   * @param aContourLevels
   *      array of contour levels.
   *
   * @see #setContourCount(int)
   */
  public void setContourLevels(double[] aContourLevels) {
    // This also replaces the palette, so a custom palette must be set after the levels.
    contourLevels = aContourLevels;
    //set default paletter for series
    setFillPalette(createDefaultPalette(aContourLevels.length+1));
  }

  /**
   * Defines axes mappers for this series of data.
   * <p>This method can be used in situations, when x- and y- axes
   *   represent real range of x- and y- values of the series of data in contrast
   *   to ranges of all data in the container.</p>
   *
   * @param xAxis
   *      x-axis mapper for series of x data
   * @param yAxis
   *      y-axis mapper for series of y data
   */
  public void setAxis(AxisMapper xAxis, AxisMapper yAxis) {
    //set axis mappers
    xMapper = xAxis;
    // New mappers take effect when points are next collected.
    yMapper = yAxis;
  }

  /**
   * Sets axes for this series of data. For more details see:
   *   {@link #setAxis(AxisMapper, AxisMapper)}.
   *
   * @param xAxis
   *      x- axis for series of x- values
   * @param yAxis
   *      y- axis for series of y- values
   *
   * @see #setAxis(AxisMapper, AxisMapper)
   */
  public void setAxis(Axis2D xAxis, Axis2D yAxis) {
    //set axis mappers
    setAxis(xAxis.getMapper(), yAxis.getMapper());
  }

  /**
   * Sets markers model for the chart and appropriate marker representation.
   *
   * @param model
   *      data model for markers
   * @param aMarker
   *      template for marker representation 
   */
  public void setMarkers(ChartDataModel2D model, Marker aMarker) {
    //store marker model
    markers = model;
    //marker template
    style.setObject("marker", aMarker);
  }

  protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
    // Create new triangles from data
    triangulate();
    super.handleDataModelChangeEvent(event);
  }

  public void draw(Graphics graphics) {
    Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());
    // Antialiasing is forced off after the style hints are applied, so the style cannot turn it on
    // for the fills.
    Graphics2DFallback.strategy.setAntialiasing(graphics, false);
    
    Graphics2DFallback.strategy.setComposite(graphics, style.getComposite());

    // Get axis mapper to map values to normalized points
    originPoint = mapper.map(0.0d, 0.0d);

    // Get series color
    outlineColor = style.getColor("outline");
    
    // Clear previous hot-spot entity
    chart().container().getHotSpotMap().clearEntity(this);

    // Create new triangles from data
    triangulate();

    // Find projector projection area
    Rectangle projArea = chart().projector().getProjectionArea();

    // Define graphics clip
    graphics.clipRect(projArea.x, projArea.y, projArea.width, projArea.height);

    // Draw contours of the chart
    drawContours(graphics);

    // Draw markers of the chart; they index the matrix of a surface model, so a 3D model has none
    if (markers != null && surfaceModel != null)
      drawMarkers(graphics);
  }

  /**
   * Method draws contour map: areas between contour lines are filled with
   *   the {@code palette} colours when a palette is set, and the contour
   *   lines are drawn when an outline colour is set.
   */
  private void drawContours(Graphics graphics) {
    // Get chart projector
    Projector projector = chart().projector();

    // Create  lines to stroke triangles
    ObjectArray lines = new ObjectArray();

    // Helper point
    Point point = new Point();

    // Draw triangles
    Data3D[] corners = new Data3D[3];

    graphics.setColor(Color.black);
    for (int n=0; n<triangles.size(); n++) {
      Triangle t = (Triangle)triangles.elementAt(n);
      // Corner vertices
      corners[0] = (Data3D)points.elementAt(t.firstIndex);
      corners[1] = (Data3D)points.elementAt(t.secondIndex);
      corners[2] = (Data3D)points.elementAt(t.thirdIndex);

      // Clip triangle
      if (!(corners[0].x < 0 && corners[1].x < 0 && corners[2].x < 0)
          && !(corners[0].x > 1 && corners[1].x > 1 && corners[2].x > 1)
          && !(corners[0].y < 0 && corners[1].y < 0 && corners[2].y < 0)
          && !(corners[0].y > 1 && corners[1].y > 1 && corners[2].y > 1)) {

      // Sort corners in ascending order according to their z values
      for (int i=0; i<corners.length-1; i++) {
        for (int j=i; j<corners.length; j++) {
          if (corners[j].z < corners[i].z) {
            Data3D temp = corners[j];
            corners[j] = corners[i];
            corners[i] = temp;
          }
        }
      }

      // Clip triangles for each level and fill clipped polygons
      int currIndex = 0;
      int i = 0;
      // Five slots is the largest band: two carried crossing points, one corner and two new
      // crossings.
      Data3D[] buffer = new Data3D[5];
      buffer[currIndex++] = corners[i++];
      // The loop ends when all three corners are used, not when the levels run out. level can
      // reach contourLevels.length, which is the band above the last level.
      for (int level=0; i<3; level++) {
        // Skip levels that are not above the lowest point of the current polygon
        if (level < contourLevels.length && buffer[0].z >= contourLevels[level]) continue;
        // The next corner lies below this level, or this is the top band, so the corner belongs to
        // the current band polygon.
        if (level >= contourLevels.length || corners[i].z < contourLevels[level]) {
          buffer[currIndex++] = corners[i++];
          if (i<3) {
            if (level >= contourLevels.length || corners[i].z < contourLevels[level]) {
              buffer[currIndex++] = corners[i++];
            } else {
              // Linear interpolation puts the crossing at |(za-level)/(zb-za)| along the edge. For
              // za=0.2, zb=0.6 and level 0.5 that is 0.75 of the way. The two crossings found here
              // span the contour segment for this level.
              buffer[currIndex] = new Data3D(
                buffer[currIndex-1].x+ (corners[i].x-buffer[currIndex-1].x)*
                  Math.abs((buffer[currIndex-1].z-contourLevels[level])/
                  (corners[i].z-buffer[currIndex-1].z)),
                buffer[currIndex-1].y+ (corners[i].y-buffer[currIndex-1].y)*
                  Math.abs((buffer[currIndex-1].z-contourLevels[level])/
                  (corners[i].z-buffer[currIndex-1].z)),
                contourLevels[level]);
              currIndex++;
              buffer[currIndex++] = new Data3D(buffer[0].x+(corners[i].x-buffer[0].x)*
                Math.abs((buffer[0].z-contourLevels[level])/(corners[i].z-buffer[0].z)),
                buffer[0].y+(corners[i].y-buffer[0].y)*
                Math.abs((buffer[0].z-contourLevels[level])/(corners[i].z-buffer[0].z)),
                contourLevels[level]);
              lines.addElement(new Line2D(buffer[currIndex-2].x, buffer[currIndex-2].y,
                buffer[currIndex-1].x, buffer[currIndex-1].y));
            }
          }
        } else {
          // The next corner is already above the level. The band is closed by crossings on the
          // edge toward corners[i] and on the edge from the lowest vertex to the highest remaining
          // corner.
          buffer[currIndex] = new Data3D(buffer[currIndex-1].x+(corners[i].x-buffer[currIndex-1].x)*
           Math.abs((buffer[currIndex-1].z-contourLevels[level])/(corners[i].z-buffer[currIndex-1].z)),
           buffer[currIndex-1].y+(corners[i].y-buffer[currIndex-1].y)*
           Math.abs((buffer[currIndex-1].z-contourLevels[level])/(corners[i].z-buffer[currIndex-1].z)),
           contourLevels[level]);
          currIndex++;
          if (i+1<3)
            buffer[currIndex++] = new Data3D(buffer[0].x+(corners[i+1].x-buffer[0].x)*
              Math.abs((buffer[0].z-contourLevels[level])/(corners[i+1].z-buffer[0].z)),
              buffer[0].y+(corners[i+1].y-buffer[0].y)*
              Math.abs((buffer[0].z-contourLevels[level])/(corners[i+1].z-buffer[0].z)),
            contourLevels[level]);
          else
            buffer[currIndex++] = new Data3D(buffer[0].x+(corners[i].x-buffer[0].x)*
              Math.abs((buffer[0].z-contourLevels[level])/(corners[i].z-buffer[0].z)),
              buffer[0].y+(corners[i].y-buffer[0].y)*
              Math.abs((buffer[0].z-contourLevels[level])/(corners[i].z-buffer[0].z)),
              contourLevels[level]);
          lines.addElement(new Line2D(buffer[currIndex-2].x, buffer[currIndex-2].y,
            buffer[currIndex-1].x, buffer[currIndex-1].y));
        }
        // palette[level] is read for level up to contourLevels.length, so the palette needs
        // contourLevels.length+1 colours.
        if (palette != null) {
          // Fill polygon
          graphics.setColor(palette[level]);
          // Create polygon from points
          Polygon polygon = new Polygon();
          for (int k=0; k<currIndex; k++) {
            // Project polygon vertex
            projector.project(mapper.map(buffer[k].x,
              buffer[k].y, originPoint), point);
            polygon.addPoint(point.x, point.y);
          }
          // Draw filled polygon
          graphics.fillPolygon(polygon);
        }
        // The two crossing points start the next band, in reverse order so that the polygon's
        // vertices run around its outline.
        buffer[0] = buffer[currIndex-1];
        buffer[1] = buffer[currIndex-2];
        currIndex = 2;
      } // for level

      } // If triangles outside of viewable area
    } // for n

    // Draw contour map outlines if required
    if (outlineColor != null) {
      graphics.setColor(outlineColor);
      // Create new point
      Point toPoint = new Point();
      for (int n=0; n<lines.size(); n++) {
        Line2D line = (Line2D)lines.elementAt(n);
        // Map points
        projector.project(mapper.map(line.x1, line.y1, originPoint), point);
        projector.project(mapper.map(line.x2, line.y2, originPoint), toPoint);
        graphics.drawLine(point.x, point.y, toPoint.x, toPoint.y);
      }
    }

    // Remove all elements
    points.removeAllElements();
    triangles.removeAllElements();
    lines.removeAllElements();
  }

  /**
   * Method creates triangulations from point set.
   */
  private void triangulate() {
    // Collect points
    collectPoints();
    // Remove previous triangles
    triangles.removeAllElements();
    if (points.size() == 0) return;
    // Triangle processing flags and edges
    ObjectArray triangleVisible = new ObjectArray();
    ObjectArray edges = new ObjectArray();
    // Create super triangle and add it to buffer
    // Find min and max x and y
    Data3D p1 = (Data3D)points.elementAt(0);
    double minX, maxX, minY, maxY;
    minX = maxX = p1.x;
    minY = maxY = p1.y;
    for (int n=1; n<points.size(); n++) {
      Data3D p2 = (Data3D)points.elementAt(n);
      minX = Math.min(minX, p2.x);
      maxX = Math.max(maxX, p2.x);
      minY = Math.min(minY, p2.y);
      maxY = Math.max(maxY, p2.y);
    }
    // Create super triangle
    double Dx = maxX-minX;
    double Dy = maxY-minY;
    double Dmax = (Dx > Dy)? Dx : Dy;
    double Cx = (maxX+minX)/2;
    double Cy = (maxY+minY)/2;
    // The super vertices are appended after the data points, so data point indices stay fixed.
    // Removing the last three entries later leaves them unchanged.
    points.addElement(new Data3D(Cx-2*Dmax, Cy-Dmax, 0));
    points.addElement(new Data3D(Cx, Cy+2*Dmax, 0));
    points.addElement(new Data3D(Cx+2*Dmax, Cy-Dmax, 0));
    // Initialize triangle
    triangles.addElement(new Triangle(points.size()-3, points.size()-2, points.size()-1));
    // triangleVisible is a parallel list: entry j belongs to triangle j. Every add or remove on
    // triangles must be mirrored here, or the flags drift onto the wrong triangles.
    triangleVisible.addElement(new Boolean(false));
    // Add all the points one at a time to the triangulation
    for (int n=0; n<points.size()-3; n++) {
      // Find all triangles that are no longer valid due to the insertion
      Data3D p = (Data3D)points.elementAt(n);
      double xp = p.x;
      double yp = p.y;
      // Initialize the edge list
      edges.removeAllElements();
      // Find triangle edges
      for (int j=0; j<triangles.size(); j++) {
        Triangle currentTri = (Triangle)triangles.elementAt(j);
        // Skip tirangle
        boolean visible = ((Boolean)triangleVisible.elementAt(j)).booleanValue();
        if (visible) continue;
        boolean inCircle = isInCircumcircle(xp, yp,
            ((Data3D)points.elementAt(currentTri.firstIndex)).x,
            ((Data3D)points.elementAt(currentTri.firstIndex)).y,
            ((Data3D)points.elementAt(currentTri.secondIndex)).x,
            ((Data3D)points.elementAt(currentTri.secondIndex)).y,
            ((Data3D)points.elementAt(currentTri.thirdIndex)).x,
            ((Data3D)points.elementAt(currentTri.thirdIndex)).y);
        // Points are processed in ascending x, so a triangle whose circumcircle ends left of the
        // current point can never contain a later point. It is flagged as finished and skipped
        // from then on. This depends on the x sort in collectPoints and on centerX and radius set
        // by the isInCircumcircle call just above.
        boolean beyond = (centerX+radius < xp);
        if (beyond) {
          // Remove old element and mark as already processed
          triangleVisible.removeElementAt(j);
          // The flag is replaced at the same index, so it stays aligned with triangles.
          triangleVisible.insertElementAt(new Boolean(true), j);
        }
        if (inCircle) {
          // Add edges
          edges.addElement(new Edge(currentTri.firstIndex, currentTri.secondIndex));
          edges.addElement(new Edge(currentTri.secondIndex, currentTri.thirdIndex));
          edges.addElement(new Edge(currentTri.thirdIndex, currentTri.firstIndex));
          // Replace triangle
          triangles.removeElementAt(j);
          triangleVisible.removeElementAt(j);
          // Step back so the element shifted into slot j by the removal is still tested.
          j--;
        }
      } // for j
      // Delete duplicate edges
      for (int j=0; j<edges.size()-1; j++) {
        Edge e1 = (Edge)edges.elementAt(j);
        // Search one more time
        for (int i=j+1; i<edges.size(); i++) {
          Edge e2 = (Edge)edges.elementAt(i);
          if ((e1.startIndex == e2.endIndex && e1.endIndex == e2.startIndex)) {
            // Found edges
            e1.startIndex = e1.endIndex = -1;
            e2.startIndex = e2.endIndex = -1;
          } else if (e1.startIndex == e2.startIndex && e1.endIndex == e2.endIndex) {
            // Found edges
            e1.startIndex = e1.endIndex = -1;
            e2.startIndex = e2.endIndex = -1;
          }
        }
      }
      // Create new triangles
      for (int j=0; j<edges.size(); j++) {
        Edge e = (Edge)edges.elementAt(j);
        if (e.startIndex == -1 || e.endIndex == -1) continue;
        // Each surviving boundary edge becomes a new triangle with the inserted point n. This
        // refills the cavity left by the removed triangles.
        triangles.addElement(new Triangle(e.startIndex, e.endIndex, n));
        triangleVisible.addElement(new Boolean(false));
      }
    } // for n
    // Remove points of supertriangle
    points.removeElementAt(points.size()-1);
    points.removeElementAt(points.size()-1);
    points.removeElementAt(points.size()-1);
    // Remove invalid triangles
    for (int n=0; n<triangles.size(); n++) {
      Triangle t = (Triangle)triangles.elementAt(n);
      // Any triangle that still uses a super vertex has an index of points.size() or more, and is
      // dropped.
      if (t.firstIndex > points.size()-1 ||
          t.secondIndex > points.size()-1 ||
          t.thirdIndex > points.size()-1) {
        // n-- re-checks the slot that the removal shifted into.
        triangles.removeElementAt(n--);
      }
    }
    // Clean up
    triangleVisible.removeAllElements();
    edges.removeAllElements();
  }

  /**
   * Method collects points, removes duplicates and sorts them in ascending
   *   order of x.
   */
  private void collectPoints() {
    // Initialize points array
    points.removeAllElements();
    // Collect data according to the data model
    if (surfaceModel != null) {
      // The view range is reset on every call, so an earlier mapper's range does not carry over.
      xViewMax = 1d; yViewMax = 1d; xViewMin = 0; yViewMin = 0;
      if (xMapper != null && xMapper instanceof ScrollableAxisMapper) {
        xViewMax = ((ScrollableAxisMapper)xMapper).getViewRange().getMaximum();
        xViewMin = ((ScrollableAxisMapper)xMapper).getViewRange().getMinimum();
      }
      if (yMapper != null && yMapper instanceof ScrollableAxisMapper) {
        yViewMax = ((ScrollableAxisMapper)yMapper).getViewRange().getMaximum();
        yViewMin = ((ScrollableAxisMapper)yMapper).getViewRange().getMinimum();
      }
      for (int i=0; i<surfaceModel.getXGridWidth(); i++)
      for (int j=0; j<surfaceModel.getYGridWidth(); j++) {
        if (surfaceModel.getValueAt(i,j) == null) continue;
        // Convert grid positions to normalized coordinates
        if (xMapper != null && yMapper != null)
        points.addElement(new Data3D(
          (i/(surfaceModel.getXGridWidth()-1d) - xViewMin)/(xViewMax-xViewMin),
          (j/(surfaceModel.getYGridWidth()-1d) - yViewMin)/(yViewMax-yViewMin),
          zMapper.map(surfaceModel.getZValueAt(i,j))));
        else
        points.addElement(new Data3D(
          i/(surfaceModel.getXGridWidth()-1d),
          j/(surfaceModel.getYGridWidth()-1d),
          zMapper.map(surfaceModel.getZValueAt(i,j))));
      }
    } else
	  for (int index=0; index<model.getValueCount(); index++) {
	    // Skip entries with a missing value
	    if (model.getXValueAt(index) == null || model.getYValueAt(index) == null ||
	        model.getZValueAt(index) == null) continue;
	    // Map data values and add
	    points.addElement(
	        new Data3D(xMapper.map(model.getXValueAt(index)),
	                  yMapper.map(model.getYValueAt(index)),
	                  zMapper.map(model.getZValueAt(index))));
	  }
    // Prune duplicates
    for (int i=0; i<points.size()-1; i++) {
      Data3D p1 = (Data3D)points.elementAt(i);
      for (int j=i+1; j<points.size(); j++) {
        Data3D p2 = (Data3D)points.elementAt(j);
        if (p1.x == p2.x && p1.y == p2.y) {
          // Remove duplicated point
          points.removeElementAt(j--);
        }
      }
    }
    // Sort points by x
    for (int i=0; i<points.size()-1; i++) {
      for (int j=i+1; j<points.size(); j++) {
        if (((Data3D)points.elementAt(j)).x < ((Data3D)points.elementAt(i)).x) {
          // Swap points
          Object first = points.elementAt(i);
          Object second = points.elementAt(j);
          points.removeElementAt(i);
          points.insertElementAt(second, i);
          points.removeElementAt(j);
          points.insertElementAt(first, j);
        }
      }
    }
  }

  /**
   * Method checks whether the point lies inside the circumcircle of the
   *   triangle defined by three points. The circumcircle centre and radius
   *   are stored in {@link #centerX}, {@link #centerY} and {@link #radius}.
   */
  private boolean isInCircumcircle(double pointX, double pointY, double x1, double y1,
      double x2, double y2, double x3, double y3) {
    double fabsy1y2 = Math.abs(y1-y2);
    double fabsy2y3 = Math.abs(y2-y3);
    // Check for coincident points
    if (fabsy1y2 < epsilon && fabsy2y3 < epsilon) return false;
    // A horizontal edge p1p2 has a vertical perpendicular bisector, so the centre's x is that
    // edge's midpoint. For (0,0), (2,0), (0,2) this gives centre (1,1) and radius sqrt(2).
    if (Math.abs(y2-y1) < epsilon) {
      double m2 = -(x3-x2)/(y3-y2);
      double mx2 = (x2 + x3)/2.0;
      double my2 = (y2 + y3)/2.0;
      centerX = (x2 + x1)/2.0;
      centerY = m2 * (centerX - mx2) + my2;
    } else if (Math.abs(y3-y2) < epsilon) {
      double m1 = -(x2-x1)/(y2-y1);
      double mx1 = (x1+x2)/2.0;
      double my1 = (y1+y2)/2.0;
      centerX = (x3+x2)/2.0;
      centerY = m1 * (centerX - mx1) + my1;
    } else {
      double m1 = -(x2-x1)/(y2-y1);
      double m2 = -(x3-x2)/(y3-y2);
      double mx1 = (x1+x2)/2.0;
      double mx2 = (x2+x3)/2.0;
      double my1 = (y1+y2)/2.0;
      double my2 = (y2+y3)/2.0;
      // This is the intersection of the two perpendicular bisectors, y=m1(x-mx1)+my1 and
      // y=m2(x-mx2)+my2.
      centerX = (m1*mx1 - m2*mx2 + my2 - my1)/(m1 - m2);
      centerY = m1*(centerX - mx1) + my1;
    }
    // Calculate radius
    double dx = x2 - centerX;
    double dy = y2 - centerY;
    double rr = dx*dx + dy*dy;
    radius = Math.sqrt(rr);
    dx = pointX - centerX;
    dy = pointY - centerY;
    double drr = dx*dx + dy*dy;
    // A point on the circle counts as inside. Squared distances are compared, so no square root is
    // needed for the test.
    boolean inside = (drr <= rr);
    return inside;
  }

  /**
   * Creates a chart entity wrapper for the specified data model marker index.
   *
   * @param aIndex
   *      index of the marker in {@link #markers} data model
   *
   * @return
   *      an entity for the specified marker
   */
  private ChartEntity createMarkerEntity(final int aIndex) {
    // The entity reads markers and surfaceModel when it is queried, not when it is created. Marker
    // x and y values are grid indices into surfaceModel.
    return new IndexedChartElementEntity(this, markers, aIndex) {
      // ============================== IndexedChartElementEntity >>
      /**
       * Returns normalized point at this marker location.
       *
       * @return
       *      normalized position of this marker
       */
      public NormalizedPoint getPosition() {
        
        //check values
        if (markers.getXValueAt(getIndex()) != null &&
            markers.getYValueAt(getIndex()) != null) {
          //gert indexes
          int i = ((Integer)markers.getXValueAt(getIndex())).intValue();
          int j = ((Integer)markers.getYValueAt(getIndex())).intValue();
          //get and return normalized point
          return mapper.map(
              ((Double)surfaceModel.getXValueAt(i, j)).doubleValue(),
              ((Double)surfaceModel.getYValueAt(i, j)).doubleValue());
        } else return null;
      }

      /**
       * Gets a short description of the marker at specified index.
       * <p><b>If</b> the {@link #model chart data model} is instance of
       *   {@link ChartDataModelAnnotations} <b>then</b> this method returns
       *   the annotation label at the marker index location,
       *   <b>else</b> {@code Marker <index>} is returned.</p>
       *
       * @return
       *      a short description of the marker
       */
      public String getShortDescription() {
        //check type of data model
        if (ContourMap.this.model instanceof ChartDataModelAnnotations) {
          return ((ChartDataModelAnnotations)ContourMap.this.model).getLabelAt(getIndex());
        } else {
          return "Marker "+getIndex();
        }
      }

      /**
       * Gets a complete description of the marker at specified index.
       * <p><b>If</b> the {@link #model chart data model} is instance of
       *   {@link ChartDataModelAnnotations} <b>then</b> this method returns
       *   annotation description at the marker index location,
       *   <b>else</b> returns string representation of the marker's
       *   x and y matrix values.</p>
       *
       * @return
       *      a complete description of the marker
       */
      public String getDescription() {
        //check type of data model
        if (ContourMap.this.model instanceof ChartDataModelAnnotations) {
          return ((ChartDataModelAnnotations)ContourMap.this.model).getDescriptionAt(getIndex());
        } else {
            // Marker x and y values are expected to be Integer grid indices here.
            return "Matrix values: "+"x="+((Integer)markers.getXValueAt(getIndex())).intValue()+"; "+
                                     "y="+((Integer)markers.getYValueAt(getIndex())).intValue();
            
        }
      }
    };
  }
  
  /**
   * Draws markers at the positions given by the {@link #markers} data model
   * and registers their hot spots.
   */
  private void drawMarkers(Graphics graphics) {
    // Get marker from series style
    Marker marker = (Marker)style.getObject("marker");

    // Set hints
    Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());

    // Get hot-spots map
    HotSpotMap map = chart().container().getHotSpotMap();
    // Find projector
    Projector projector = getProjector();
    //application projection area
    Rectangle projArea = projector.getProjectionArea();

    // Centre of the range map
    NormalizedPoint center = mapper.map(0d, 0d);

    // Draw marker at each data point you have
    int valueCount = markers.getValueCount();
    for (int n=0; n<valueCount; n++) {

      // Chenck marker value
      int i;
      int j;
      try {
        i = ((Integer)markers.getXValueAt(n)).intValue();
        j = ((Integer)markers.getYValueAt(n)).intValue();
      } catch (RuntimeException nfe) {
        continue;
      }
      double xValue = ((Double)surfaceModel.getXValueAt(i, j)).doubleValue();
      double yValue = ((Double)surfaceModel.getYValueAt(i, j)).doubleValue();
      // This is the same view-range normalisation as in collectPoints. Markers that fall outside
      // [0,1] are not drawn.
      xValue = (xValue - xViewMin)/(xViewMax-xViewMin);
      yValue = (yValue - yViewMin)/(yViewMax-yViewMin);

      if (xValue >= 0d && xValue <= 1d &&
        yValue >= 0d && yValue <= 1d) {

        // Map to normalized point
        mapper.map(xValue, yValue, center);

        // Set marker position
        marker.setLocation(projector, center);

        // create marker entity
        ChartEntity markerEntity = createMarkerEntity(n);
        // add entity description
        marker.setEntity(markerEntity);

        // Selected markers are drawn with focus fill and outline colours
        if (marker instanceof SimpleMarkerBase) {
          //store previous values
          Color fillColor = ((SimpleMarkerBase)marker).getFillColor();
          Color outlineColor = ((SimpleMarkerBase)marker).getOutlineColor();

          // set highlight color
          //check if current point is selected
          if (style.getFlag("" + n, "selection") == 1) {
            //change colors
            ((SimpleMarkerBase)marker).setFillColor(style.getBackground("focus"));
            ((SimpleMarkerBase)marker).setOutlineColor(style.getForeground("focus"));
            //change  stroke
            Graphics2DFallback.strategy.setStroke(graphics, style.getStroke("focus"));
          }

          marker.prepare(graphics);
          marker.draw(graphics);

          // set previous style
          ((SimpleMarkerBase)marker).setFillColor(fillColor);
          ((SimpleMarkerBase)marker).setOutlineColor(outlineColor);
          // The focus stroke is cleared after each marker.
          Graphics2DFallback.strategy.setStroke(graphics, null);
        } else {
          marker.prepare(graphics);
          marker.draw(graphics);
        }

        // Add to entity hot spot
        if (!chart().isDraftMode()) {
          map.mapEntity(markerEntity, projArea.intersection(marker.getBounds()));
          map.mapEntity(markerEntity, projector.project(center));
        }

        // Reset state
        marker.reset();
      }
    }
  }

// =========================================================== Inner Classes >>

  private class Line2D {
    public double x1;
    public double y1;
    public double x2;
    public double y2;

    public Line2D(double x1, double y1, double x2, double y2) {
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
    }
  }

  private class Triangle {
    /**
     * These are indices into points and stay valid only until points is cleared.
     */
    public int firstIndex;
    public int secondIndex;
    public int thirdIndex;

    public Triangle(int aFirstIndex, int aSecondIndex, int aThirdIndex) {
      firstIndex = aFirstIndex;
      secondIndex = aSecondIndex;
      thirdIndex = aThirdIndex;
    }
  }

  private class Edge {
    /**
     * -1 in either index marks an edge removed as a duplicate.
     */
    public int startIndex;
    public int endIndex;

    public Edge(int aStartIndex, int aEndIndex) {
      startIndex = aStartIndex;
      endIndex = aEndIndex;
    }
  }

  private class Data3D {
    public double x;
    public double y;
    public double z;

    public Data3D(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }
  }
}
