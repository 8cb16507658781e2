/*
 * Draws a 3D line series as one or more strips and answers point lookups on it.
 * buildSeriesPolygons walks the model's points, reversed when mapped X falls from first to last.
 * It splits them at null cells into matching top-line and baseline polygons held in the shared
 * arrays, which initDrawing must allocate first. drawLine can give each strip a depth of lineWidth
 * along z, interleaves its bottom and top points, projects everything to the plane, and hands the
 * pieces to drawLinePolygons for painting and hotspot mapping. When null styling is on, a second
 * pass draws runs built from substitute values supplied by the lazily created pseudo model;
 * getLinePoint interpolates on the strip in the x–z plane.
 */
package lt.selmera.chart.chart3D.series;

import java.util.List;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart3D.PseudoArrayDataModel3D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

/**
 * <code>Line3DStrategy</code> is used to draw line graphs.
 * <p/>
 * This strategy entity is mostly used by <code>Line3DSeries</code> entities.
 */
public class Line3DStrategy extends AbstractLine3DStrategy {
   private static final long serialVersionUID = -8629984341125659769L;

   protected boolean isSortedSeries;
   /**
    * One slot per possible polygon, sized to the point count by initDrawing; each slot is set to 0
    * whenever a polygon is opened.
    */
   protected double[] firstX;
   /**
    * Mapped X of the last point appended to each polygon, updated by buildSeriesPolygons.
    */
   protected double[] lastX;
   /**
    * Top-line polygons in mapped (x, y, z) data space, one per unbroken run of points; the number
    * of valid slots is what buildSeriesPolygons returns.
    */
   protected Polygon3D[] polygon;
   /**
    * Baseline for each polygon at the same index, always with the same point count as its top
    * polygon, because buildSeriesPolygons adds one point to each per data point.
    */
   protected Polygon3D[] bottomPolygon;
   /**
    * Built on the first draw from the model and the three mappers, then reused; it answers null
    * checks and supplies substitute values for null cells.
    */
   protected PseudoArrayDataModel3D pseudoModel;
   /**
    * Strip depth along z; 0 draws a flat line, and setLineWidth only accepts values strictly
    * between 0 and 1.
    */
   protected double lineWidth = 0;

   public Line3DStrategy() {
      isConnected = true;
   }

   /**
    * Disposes strategy. Strategies are generally disposed
    * when it is not more necessary to draw given series entity.
    */
   public void dispose() {
      // Only a dirty strategy releases its references; clearing dirty makes a repeated call do
      // nothing.
      if (dirty) {
         metaModel = null;
         model = null;
         style = null;
         xMapper = null;
         yMapper = null;
         zMapper = null;
         firstX = null;
         lastX = null;
         polygon = null;
         bottomPolygon = null;
         dirty = false;
      }
   }

   /**
    * Checks whether the mapped X value of the last non-null point
    * is less than the mapped X value of the first non-null point.
    *
    * @return true if the data is inverted
    */
   protected boolean isDataInverted() {
      boolean inverted;
      // Finds the first non-null X from the front and from the back and compares their mapped
      // values, so null keys at either end are ignored.
      int length = model.getPointCount();
      if (length == 0) {
         return false;
      }

      // Both stay 0 when every X is null, which makes the result false.
      double firstVal = 0, lastVal = 0;

      for (int i = 0; i < length; i++) {
         Object key = getX(i);
         if (key != null) {
            firstVal = xMapper.map(key);
            break;
         }
      }

      for (int i = length - 1; i > -1; i--) {
         Object key = getX(i);
         if (key != null) {
            lastVal = xMapper.map(key);
            break;
         }
      }

      // Example: mapped X of 5, 3, 1 gives lastVal 1 < firstVal 5, so the data counts as inverted.
      inverted = false;
      if (lastVal < firstVal)
         inverted = true;
      return inverted;
   }

   /**
    * Draws line graph.
    *
    * @param g            representing AbstractGraphics.
    * @param projector    representing Projector.
    * @param planeMapper  representing PlaneMapper3D.
    * @param hotSpotMap   representing HotSpotMap.
    * @param isEmbeded    flag passed to the base strategy.
    * @param style        representing Style.
    * @param group        group object passed to the base strategy.
    * @param templSeries  representing Line3DSeries.
    */
   public void draw(AbstractGraphics g, Projector projector, PlaneMapper3D planeMapper, HotSpotMap hotSpotMap, boolean isEmbeded, Style style, Object group, Line3DSeries templSeries) {
      super.draw(g, projector, planeMapper, hotSpotMap, isEmbeded, style, group, templSeries);

      // Built from whatever model and mappers are set after the base draw, and only once; later
      // draws reuse the same instance.
      if (pseudoModel == null)
         pseudoModel = new PseudoArrayDataModel3D(model, xMapper, yMapper, zMapper);

      drawLine(g, templSeries, hotSpotMap);
   }

   /**
    * Draws line series graph.
    *
    * @param g           representing AbstractGraphics.
    * @param series      representing Line3DSeries.
    * @param hotSpotMap  representing HotSpotMap.
    */
   protected void drawLine(AbstractGraphics g, Line3DSeries series, HotSpotMap hotSpotMap) {
      // Returning here also matters because initDrawing allocates nothing for an empty model, and
      // the arrays would be left unusable.
      if (model.getPointCount() == 0)
         return;

      ChartObjectsMap objectsMap = series.getChart().container().getChartObjectsMap();

      // Pass 0 draws the regular runs; a second pass, enabled only by showNullPoints, draws runs
      // that include substituted null points, with the NULL paint tags.
      for (int pass = 0, passes = showNullPoints() ? 2 : 1; pass < passes; pass++) {
         boolean nullPass = pass > 0;

         // The arrays are reallocated for each pass, so the polygons built in pass 0 are dropped
         // before pass 1 fills them again.
         initDrawing();

         // At least one polygon is always reported, but it can be empty, which is why each one is
         // checked with isEmpty below.
         int numOfPolygons = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, nullPass);
         for (int i = 0; i < numOfPolygons; i++) {
            Polygon3D line = polygon[i];
            if (!line.isEmpty()) {
               // With a width, both the top and the bottom are moved back by half the width in z.
               // Example: z 0.5 and width 0.2 give a front face at 0.4, and the back copies add
               // the full width, reaching 0.6.
               if (lineWidth != 0) {
                  Polygon3D p = new Polygon3D();
                  int l = polygon[i].size();
                  double[] x = line.getXpoints();
                  double[] y = line.getYpoints();
                  double[] z = line.getZpoints();
                  for (int j = 0; j < l; j++) {
                     p.addPoint(x[j], y[j], z[j] - lineWidth / 2);
                  }
                  line = p;
                  p = new Polygon3D();
                  l = bottomPolygon[i].size();
                  x = bottomPolygon[i].getXpoints();
                  y = bottomPolygon[i].getYpoints();
                  z = bottomPolygon[i].getZpoints();
                  for (int j = 0; j < l; j++) {
                     p.addPoint(x[j], y[j], z[j] - lineWidth / 2);
                  }
                  // The shifted baseline replaces the entry in the shared array, so later steps
                  // for this polygon read the shifted points.
                  bottomPolygon[i] = p;
               }
               Polygon3D fillPolygon = new Polygon3D();
               Polygon3D sideRectsPolygon = new Polygon3D();
               Polygon3D topLinePolygon = new Polygon3D();
               Polygon3D logLinePolygon = new Polygon3D();
               Polygon3D polygonWithBottom = new Polygon3D();

               List bottomPoints = bottomPolygon[i].get3DPoints();
               List topPoints = line.get3DPoints();

               int l = bottomPolygon[i].size();
               // Vertices alternate bottom0, top0, bottom1, top1 and so on; three data points give
               // six vertices, and appendSeriesRectangles depends on this pair layout.
               for (int j = 0; j < l; j++) {
                  Point3D p = (Point3D) bottomPoints.get(j);
                  polygonWithBottom.addPoint(p);
                  p = (Point3D) topPoints.get(j);
                  polygonWithBottom.addPoint(p);
               }

               double[] x, y, z;
               if (lineWidth != 0) {
                  x = line.getXpoints();
                  y = line.getYpoints();
                  z = line.getZpoints();
                  // Walks backwards, pairing each back-face point (z + lineWidth) with its front
                  // point, so consecutive pairs form the quads of the strip's top surface.
                  for (int j = line.size() - 1; j >= 0; j--) {
                     topLinePolygon.addPoint(x[j], y[j], z[j] + lineWidth);
                     Point3D p = (Point3D) topPoints.get(j);
                     topLinePolygon.addPoint(p);
                  }
                  topLinePolygon = projectPolygon(topLinePolygon);

                  // The back-face line, the back copy of the filled shape and the side edges are
                  // built only when the style has a background; otherwise these polygons stay
                  // empty.
                  if (style.getBackground() != null) {
                     l = line.size();
                     for (int j = 0; j < l; j++) {
                        logLinePolygon.addPoint(x[j], y[j], z[j] + lineWidth);
                     }
                     logLinePolygon = projectPolygon(logLinePolygon);

                     int l2 = polygonWithBottom.size();
                     double[] x2 = polygonWithBottom.getXpoints();
                     double[] y2 = polygonWithBottom.getYpoints();
                     double[] z2 = polygonWithBottom.getZpoints();
                     for (int j = 0; j < l2; j++) {
                        fillPolygon.addPoint(x2[j], y2[j], z2[j] + lineWidth);
                     }
                     fillPolygon = projectPolygon(fillPolygon);
                     // The end caps need at least two points: the first top pair opens the side
                     // polygon, then each baseline point is paired with its back copy, and the
                     // last top pair closes it.
                     if (l > 1) {
                        sideRectsPolygon.addPoint(x[0], y[0], z[0] + lineWidth);
                        Point3D p = (Point3D) topPoints.get(0);
                        sideRectsPolygon.addPoint(p);
                     }
                     Polygon3D p = bottomPolygon[i];
                     int l1 = p.size();
                     double[] x1 = p.getXpoints();
                     double[] y1 = p.getYpoints();
                     double[] z1 = p.getZpoints();
                     for (int j = 0; j < l1; j++) {
                        sideRectsPolygon.addPoint(x1[j], y1[j], z1[j] + lineWidth);
                        Point3D p1 = (Point3D) bottomPoints.get(j);
                        sideRectsPolygon.addPoint(p1);

                     }
                     if (l > 1) {
                        sideRectsPolygon.addPoint(x[l - 1], y[l - 1], z[l - 1] + lineWidth);
                        Point3D p1 = (Point3D) topPoints.get(l - 1);
                        sideRectsPolygon.addPoint(p1);
                     }
                     sideRectsPolygon = projectPolygon(sideRectsPolygon);
                  }
               }

               // Projection happens only after all z offsets are applied, because offsets must be
               // added in data space before mapping to the plane.
               polygonWithBottom = projectPolygon(polygonWithBottom);
               drawLinePolygons(g, series, projectPolygon(line), polygonWithBottom, fillPolygon, sideRectsPolygon, topLinePolygon, logLinePolygon, hotSpotMap, objectsMap, nullPass);
            }
         }
      }
   }

   /**
    * Draws line polygon. Takes into consideration stacking, line width and colors.
    *
    * @param g               representing AbstractGraphics.
    * @param series          representing Line3DSeries.
    * @param line            representing Polygon.
    * @param polygonWithBottom    representing Polygon with bottom line.
    * @param fillPolygon     representing Polygon.
    * @param hotSpotMap      hotspot map.
    * @param objectsMap      representing ChartObjectsMap.
    * @param isDetail        flag that is true when the null points are painted.
    */
   protected void drawLinePolygons(AbstractGraphics g, Line3DSeries series, Polygon3D line, Polygon3D polygonWithBottom, Polygon3D fillPolygon, Polygon3D sideRectsPolygon, Polygon3D topLinePolygon, Polygon3D logLinePolygon, HotSpotMap hotSpotMap, ChartObjectsMap objectsMap, boolean isDetail) {
      // Hotspot work is done only if either map is a real one; hotSpotArea is allocated only then,
      // so every use of it is guarded by mapObject.
      boolean mapObject = !(hotSpotMap instanceof NullHotSpotMap) | !(objectsMap instanceof NullChartObjectsMap);
      Area hotSpotArea = null;

      if (mapObject)
         hotSpotArea = new Area();

      // One id is shared by all six pieces of the strip, so selecting any painted part resolves to
      // the same series object.
      int currentID = objectsMap.generateNextId();
      line.setSelectionId(currentID);
      fillPolygon.setSelectionId(currentID);
      polygonWithBottom.setSelectionId(currentID);
      sideRectsPolygon.setSelectionId(currentID);
      topLinePolygon.setSelectionId(currentID);
      logLinePolygon.setSelectionId(currentID);

      boolean filled;
      // The chart origin is added when shapes are turned into 2D hotspot areas, since the polygons
      // are in chart-relative coordinates.
      double xOff = series.getChart().getX();
      double yOff = series.getChart().getY();

      SeriesPaintTags tag;

      // The two branches do the same work and differ only in the paint tag, NULL for the null pass
      // and DEFAULT otherwise.
      if (isDetail) {
         tag = SeriesPaintTags.NULL;
         ShapePainter.paintOutline(g, SeriesPaintTags.NULL, line, style, -1);
         // paintFill reports whether anything was filled; when nothing was and there is no width,
         // the hotspot falls back to a selection area around the outline.
         filled = ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, polygonWithBottom, style, -1);
         if (mapObject && filled) {
            hotSpotArea.add(new Area(polygonWithBottom.transformTo2D(xOff, yOff)));
         }

         if (lineWidth != 0) {
            ShapePainter.paintOutline(g, SeriesPaintTags.NULL, logLinePolygon, style, -1);
            if (style.getBackground() != null) {
               ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, topLinePolygon, style, -1);
               if (mapObject) {
                  appendSeriesRectangles(series, topLinePolygon, hotSpotArea);
               }
               ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, fillPolygon, style, -1);
               if (mapObject) {
                  hotSpotArea.add(new Area(fillPolygon.transformTo2D(xOff, yOff)));
               }
               ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, sideRectsPolygon, style, -1);
               if (mapObject) {
                  appendSeriesRectangles(series, sideRectsPolygon, hotSpotArea);
               }
            } else {
               // Without a background, the top surface is filled with the series foreground
               // through a temporary style, so a wide line still shows its colour.
               Style seriesStyle = new Style(this.getClass().getName());
               seriesStyle.setBackground(this.style.getForeground());
               ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, topLinePolygon, seriesStyle, -1);
               if (mapObject) {
                  appendSeriesRectangles(series, topLinePolygon, hotSpotArea);
               }
            }
         } else {
            // A flat, unfilled line registers a selection area around the outline instead of the
            // filled area, so it remains clickable.
            if (mapObject && !filled) {
               hotSpotArea.add(new Area(ShapePainter.calculateSelection(line.transformTo2D(xOff, yOff))));
            }
         }
      } else {
         tag = SeriesPaintTags.DEFAULT;
         ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, line, style, -1);
         filled = ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, polygonWithBottom, style, -1);
         if (mapObject && filled) {
            hotSpotArea.add(new Area(polygonWithBottom.transformTo2D(xOff, yOff)));
         }

         if (lineWidth != 0) {
            ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, logLinePolygon, style, -1);
            if (style.getBackground() != null) {
               ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, topLinePolygon, style, -1);
               if (mapObject) {
                  appendSeriesRectangles(series, topLinePolygon, hotSpotArea);
               }
               ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, fillPolygon, style, -1);
               if (mapObject) {
                  hotSpotArea.add(new Area(fillPolygon.transformTo2D(xOff, yOff)));
               }
               ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, sideRectsPolygon, style, -1);
               if (mapObject) {
                  appendSeriesRectangles(series, sideRectsPolygon, hotSpotArea);
               }
            } else {
               Style seriesStyle = new Style(this.getClass().getName());
               seriesStyle.setBackground(this.style.getForeground());
               ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, topLinePolygon, seriesStyle, -1);
               if (mapObject) {
                  appendSeriesRectangles(series, topLinePolygon, hotSpotArea);
               }
            }
         } else {
            if (mapObject && !filled) {
               hotSpotArea.add(new Area(ShapePainter.calculateSelection(line.transformTo2D(xOff, yOff))));
            }
         }
      }
      // Both maps receive the same area and id, and only when something was actually added to the
      // area.
      if (mapObject && !hotSpotArea.isEmpty()) {
         objectsMap.mapChartObject(series, tag, hotSpotArea, currentID);
         hotSpotMap.mapEntity(series, hotSpotArea, currentID);
      }
   }

   /**
    * Initializes polygon array.
    */
   protected void initDrawing() {
      // Capacity equals the point count: a new polygon is opened only after the current one has
      // received a point, so the polygon index stays below that count.
      int numOfPoints = model.getPointCount();
      if (numOfPoints == 0)
         return;

      polygon = new Polygon3D[numOfPoints];

      firstX = new double[numOfPoints];
      lastX = new double[numOfPoints];
      bottomPolygon = new Polygon3D[numOfPoints];
   }

   /**
    * Fills polygon array with points.
    *
    * @param polygon   representing Polygon array.
    * @param firstX    representing array of first X axis values.
    * @param lastX     representing array of last X axis values.
    * @param nullPass  flag that is true when it should be painted with respect to nulls.
    *
    * @return number of polygons
    */
   protected int buildSeriesPolygons(Polygon3D[] polygon, double[] firstX, double[] lastX, Polygon3D[] bottomPolygon, boolean nullPass) {
      Object xk, yk, zk;

      double xValue;
      Point3D p;

      int polIndex = 0;
      int next, prev;
      int step = 1;

      int i, equal;
      int numOfPoints = model.getPointCount();

      // When inverted, points are visited from last to first, so X grows along each polygon.
      // Example: with 3 points, i = 0 reads index 2.
      boolean reverted = isDataInverted();

      // The first slot is opened before the loop and may stay empty if every point is skipped.
      polygon[polIndex] = new Polygon3D();
      bottomPolygon[polIndex] = new Polygon3D();
      firstX[polIndex] = 0;
      lastX[polIndex] = 0;

      int begin = 0;
      int end = model.getPointCount();

      boolean connected = true;
      boolean connectedNext, connectedPrev;

      for (i = begin; i < end; i += step) {
         if (reverted)
            equal = numOfPoints - i - 1;
         else
            equal = i;

         xk = getX(equal);
         yk = getY(equal);
         zk = getZ(equal);

         // Null pass, point with a null cell: it is skipped if its value counts as null; otherwise
         // the null cells take substitute values. Such a point is added and clears connected.
         if (nullPass && (pseudoModel.containsNulls(DataColumnType.KEY, equal) || pseudoModel.containsNulls(DataColumnType.VALUE, equal) || pseudoModel.containsNulls(DataColumnType.EXTENT, equal))) {
            if (pseudoModel.isValueNull(equal))
               continue;

            if (pseudoModel.containsNulls(DataColumnType.KEY, equal))
               xk = pseudoModel.getValueAt(DataColumnType.KEY, equal);
            if (pseudoModel.containsNulls(DataColumnType.VALUE, equal))
               yk = pseudoModel.getValueAt(DataColumnType.VALUE, equal);
            if (pseudoModel.containsNulls(DataColumnType.EXTENT, equal))
               zk = pseudoModel.getValueAt(DataColumnType.EXTENT, equal);
            if (xk == null || yk == null || zk == null)
               continue;

            if (connected)
               connected = false;
         } else if (nullPass && (xk != null && yk != null && zk != null)) {
            if (reverted) {
               next = equal - 1;
               prev = equal + 1;
            } else {
               next = equal + 1;
               prev = equal - 1;
            }

            if (reverted) {
               connectedNext = (!(connected) || !(next >= begin) || !(next < end) || !(pseudoModel.containsNulls(DataColumnType.KEY, next) || pseudoModel.containsNulls(DataColumnType.VALUE, next) || pseudoModel.containsNulls(DataColumnType.EXTENT, next)));
               connectedPrev = (connected || (!(prev >= begin) || !(prev < end) || !(pseudoModel.containsNulls(DataColumnType.KEY, prev) || pseudoModel.containsNulls(DataColumnType.VALUE, prev) || pseudoModel.containsNulls(DataColumnType.EXTENT, prev))));
            } else {
               connectedNext = (!(connected) || !(next >= begin) || !(next < end) || !(pseudoModel.containsNulls(DataColumnType.KEY, next) || pseudoModel.containsNulls(DataColumnType.VALUE, next) || pseudoModel.containsNulls(DataColumnType.EXTENT, next)));
               connectedPrev = (connected || (!(prev >= begin) || !(prev < end) || !(pseudoModel.containsNulls(DataColumnType.KEY, prev) || pseudoModel.containsNulls(DataColumnType.VALUE, prev) || pseudoModel.containsNulls(DataColumnType.EXTENT, prev))));
            }

            // A real point between real neighbours while connected was drawn in pass 0, so it
            // closes the current run and is skipped.
            if (connectedNext && connectedPrev) {
               polIndex = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polIndex);
               continue;
            }
            if (connected)
               polIndex = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polIndex);

            if (connected || (!(next >= begin) || !(next < end) || !(pseudoModel.containsNulls(DataColumnType.KEY, next) || pseudoModel.containsNulls(DataColumnType.VALUE, next) || pseudoModel.containsNulls(DataColumnType.EXTENT, next)))) {
               connected = !connected;
            }
         } else if (!nullPass && (pseudoModel.containsNulls(DataColumnType.KEY, equal) || pseudoModel.containsNulls(DataColumnType.VALUE, equal) || pseudoModel.containsNulls(DataColumnType.EXTENT, equal))) {
            if (showNullValues)
               polIndex = formNewPolygon(polygon, firstX, lastX, bottomPolygon, polIndex);
            continue;
         }

         // xk may hold a substitute value here, and getPointPosition also reads substitutes for
         // null cells, so both agree on the null pass.
         xValue = xMapper.map(xk);
         p = getPointPosition(equal);
         double y = p.y;
         double z = p.z;

         // The height only matters for stacked data, where the baseline is the top minus this
         // height.
         double height = getDataValueMappingHeight(yk, equal);
         polygon[polIndex].addPoint(xValue, y, z);
         if (isStacked())
            bottomPolygon[polIndex].addPoint(xValue, y - height, z);
         else {
            // Unstacked baselines sit at the mapped baseValue, at the point's depth.
            bottomPolygon[polIndex].addPoint(xValue, yMapper.map(baseValue), z);
         }

         lastX[polIndex] = xValue;
      }

      // The count includes the last polygon even when it received no points.
      return polIndex + 1;
   }

   protected Point3D getPointPosition(int equal) {
      Point3D point3D = new Point3D();
      Object k;

      // Each coordinate uses the pseudo model's substitute when its cell is null; a missing
      // substitute returns null, which callers use to skip the point.
      if (pseudoModel.containsNulls(DataColumnType.KEY, equal)) {
         k = pseudoModel.getValueAt(DataColumnType.KEY, equal);
         if (k == null)
            return null;
         point3D.x = xMapper.map(k);
      } else
         point3D.x = xMapper.map(getX(equal));
      if (pseudoModel.containsNulls(DataColumnType.VALUE, equal)) {
         k = pseudoModel.getValueAt(DataColumnType.VALUE, equal);
         if (k == null)
            return null;
         point3D.y = yMapper.map(k);
      } else
         point3D.y = yMapper.map(getY(equal));
      if (pseudoModel.containsNulls(DataColumnType.EXTENT, equal)) {
         k = pseudoModel.getValueAt(DataColumnType.EXTENT, equal);
         if (k == null)
            return null;
         point3D.z = zMapper.map(k);
      } else
         point3D.z = zMapper.map(getZ(equal));

      return point3D;
   }

   /**
    * Maps each 3D vertex through the projector into plane coordinates, keeping vertex order and
    * count so that pair layouts survive projection.
    */
   protected Polygon3D projectPolygon(Polygon3D shadowPolygon) {
      Polygon3D polygon = new Polygon3D();
      int s = shadowPolygon.size();
      double[] x = shadowPolygon.getXpoints();
      double[] y = shadowPolygon.getYpoints();
      double[] z = shadowPolygon.getZpoints();
      for (int j = 0; j < s; j++) {
         planePoint = projectPoint(projector, tempPoint, planePoint, x[j], y[j], z[j]);
         polygon.addPoint(planePoint);
      }
      return polygon;
   }

   protected int formNewPolygon(Polygon3D[] polygon, double[] firstX, double[] lastX, Polygon3D[] bottomPolygon, int polIndex) {
      // Advances only past a non-empty polygon, so several breaks in a row never leave empty
      // polygons between runs.
      if (!(polygon[polIndex].isEmpty())) {
         polIndex++;
         polygon[polIndex] = new Polygon3D();
         bottomPolygon[polIndex] = new Polygon3D();
         firstX[polIndex] = 0;
         lastX[polIndex] = 0;
      }
      return polIndex;
   }

   protected double getDataValueMappingHeight(Object key, int index) {
      double res = 0;
      // For Log and Math mappers the height is map(value) minus the mapped bottom. The bottom is
      // 0.0, or the stacked bottom value, read from the pseudo bottom model for null cells.
      // Example: a value mapping to 0.40 over a bottom mapping to 0.16 gives 0.24.
      if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper) {
         Object v;
         double v0 = yMapper.map(0.0);
         if (pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
            if (isStacked()) {
               v = pseudoModel.getBottomPseudoModel().getValueAt(DataColumnType.VALUE, index);
               if (v != null)
                  v0 = yMapper.map(v);
            }
         } else if (isStacked())
            v0 = yMapper.map(((StackedDataModel) model).getBottomValueAt(DataColumnType.VALUE, index));
         return yMapper.map(key) - v0;
      } else
         res += yMapper.map(key);
      return res;
   }

   protected boolean isStacked() {
      return (model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null);
   }

   protected boolean showNullPoints() {
      boolean res = false;
      // Null points are drawn only when the style defines a "null" foreground or background and
      // showNullValues is also set.
      if (style.getForeground("null") != null || style.getBackground("null") != null)
         res = showNullValues;
      return res;
   }

   /**
    * Sets line width.
    *
    * @param lwidth representing line width.
    */
   public void setLineWidth(double lwidth) {
      // The range is open at both ends: 0.5 is accepted, while 0, 1.0, NaN and infinities throw.
      if (Double.isNaN(lwidth) || Double.isInfinite(lwidth) || lwidth <= 0.0d || lwidth >= 1.0d)
         throw new IllegalArgumentException("Line width value should be from range (0..1).");
      this.lineWidth = lwidth;
   }

   /**
    * Returns line width.
    *
    * @return line width.
    */
   public double getLineWidth() {
      return lineWidth;
   }

   /**
    * Appends rectangles to hotspot area.
    *
    * @param series      representing Line3DSeries.
    * @param polygon     representing Polygon.
    * @param hotSpotArea representing Area.
    */
   protected void appendSeriesRectangles(Line3DSeries series, Polygon3D polygon, Area hotSpotArea) {
      double x0 = series.getChart().getX();
      double y0 = series.getChart().getY();

      int l = polygon.size();
      double[] x = polygon.getXpoints();
      double[] y = polygon.getYpoints();

      // Vertices are read as pairs (0,1), (2,3) and so on, and each pair is joined with the next
      // into the quad i, i+1, i+3, i+2, an order that keeps the quad from crossing itself.
      // Example: 6 vertices give quads 0,1,3,2 and 2,3,5,4.
      for (int i = 0; i < l - 3; i += 2) {
         Polygon2D p = new Polygon2D();
         p.addPoint(x[i] + x0, y[i] + y0);
         p.addPoint(x[i + 1] + x0, y[i + 1] + y0);
         p.addPoint(x[i + 3] + x0, y[i + 3] + y0);
         p.addPoint(x[i + 2] + x0, y[i + 2] + y0);
         p.close();
         hotSpotArea.add(new Area(p));
      }
   }

   /**
    * Compares squared distance in the x–z plane, with the y argument matched against z. Points
    * without a position are skipped, ties keep the earlier index, and -1 means no point has a
    * position.
    */
   protected int getClosestIndex(double x, double y) {
      int index = -1;
      double distance, minDistance = Double.MAX_VALUE;
      int i, length = model.getPointCount();
      Point3D p;
      double x1, y1;
      for (i = 0; i < length; i++) {
         p = getPointPosition(i);
         if (p == null)
            continue;

         x1 = p.x;
         y1 = p.z;
         distance = (x1 - x) * (x1 - x) + (y1 - y) * (y1 - y);
         if (distance < minDistance) {
            minDistance = distance;
            index = i;
         }
      }
      return index;
   }

   public Point3D getLinePoint(double x, double y) {
      int index = getClosestIndex(x, y);

      if (index == -1)
         return null;

      // p1 starts as the previous neighbour; if the next one is closer to the query, or there is
      // no previous, they are rotated so that p0 is the next point and p1 the closest.
      Point3D p0 = getPointPosition(index), p1 = null, p2 = null, p = p0;

      boolean hasPrevious = index > 0;

      if (hasPrevious) {
         p1 = getPointPosition(index - 1);
         if (p1 == null)
            hasPrevious = false;
      }

      boolean hasNext = index < model.getPointCount() - 1;
      if (hasNext) {
         p2 = getPointPosition(index + 1);
         if (p2 == null)
            hasNext = false;
         else {
            if (!hasPrevious || (p2.x - x)*(p2.x - x) + (p2.z - y)*(p2.z - y) < (p1.x - x)*(p1.x - x) + (p1.z - y)*(p1.z - y)) {
               p1 = p0;
               p0 = p2;
            }
         }
      }

      if (hasPrevious || hasNext) {
         double a, b;

         // Coincident endpoints in the x–z plane would make the slope 0/0, so the shared point is
         // returned instead.
         if (p1.x == p0.x && p1.z == p0.z)
            return p1;
         a = (p1.z - p0.z) / (p1.x - p0.x);
         b = p0.z - a * p0.x;

         // foot of the perpendicular from (x, y) to the line z = a * x + b
         double x1 = (a * y + x - a * b) / (a * a + 1);
         double y1 = (a * a * y + a * x + b) / (a * a + 1);

         double d, d1;

         // d is the unsigned distance from p0 to the foot, and d1 is the segment length in the x–z
         // plane.
         d = Math.sqrt((x1 - p0.x) * (x1 - p0.x) + (y1 - p0.z) * (y1 - p0.z));
         d1 = Math.sqrt((p1.x - p0.x) * (p1.x - p0.x) + (p1.z - p0.z) * (p1.z - p0.z));

         double value;
         if (d1 == 0)
            value = 1;
         else
            value = d / d1;

         // The foot gives x and z, and y is interpolated from p0 toward p1 with the ratio clamped
         // to [0, 1]. Example: p0 (x 0, y 1, z 0), p1 (x 4, y 3, z 0) and query (1, 5) give foot
         // (1, 0), ratio 0.25 and result (1, 1.5, 0).
         p = new Point3D(x1, (p1.y - p0.y) * Math.max(Math.min(value, 1), 0) + p0.y, y1);
      }

      // Without a usable neighbour, the closest point itself is returned.
      return p;
   }
}
