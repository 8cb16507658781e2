/*
 * Renders a pie-style series as a 3D ring with a hole. `draw` first clears this series' hot spots
 * and then takes one of two paths. With a zero total it paints a flat placeholder and returns.
 * Otherwise it rebuilds three polygon sets (bottom faces, walls, top faces) through
 * `layoutSegments` and `addSlice`, maps hot spots from those sets, and paints them bottom first,
 * walls next and tops last, followed by labels. The polygon sets are fields shared by these
 * methods, so `layoutSegments` must fill them before `mapHotSpots` and `drawSlices` read them in
 * the same call.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * 3D doughnut series.
 */
public class DoughnutSeries3D extends PieSeries3D {
  /**
   * Lays out the callout labels of this series.
   */
  private CircularLabelLayouter labelLayouter2 = new CircularLabelLayouter();

  /**
   * Defines doughnut hole size relative to the doughnut radius, in [0, 1].
   */
  private double innerRadius = 0.1;

  private boolean defaultVisible = true;

  /**
   * Separate list of polygons which form the top of the doughnut.
   */
  private Area3DSet topPolygons2;

  /**
   * Separate list of polygons which form outer and inner walls of the doughnut.
   */
  private Area3DSet wallPolygons;

  /**
   * Separate list of polygons which form the bottom of the doughnut.
   */
  private Area3DSet bottomPolygons;

  /**
   * Passes the model and the mappers straight to the parent; the three polygon sets stay null
   * until `draw` runs with a non-zero total.
   */
  public DoughnutSeries3D(final ChartDataModel2D dataModel,
                          final PlaneMapper baseMapper,
                          final PlaneMapper topMapper) {
    super(dataModel, baseMapper, topMapper);
  }

  /**
   * Also hands the 3D centre coordinates to the parent unchanged.
   */
  public DoughnutSeries3D(final ChartDataModel1D dataModel,
                          final PlaneMapper baseMapper,
                          final PlaneMapper bottomMapper,
                          final double center3DXLocation,
                          final double center3DYLocation) {
    super(dataModel, baseMapper, bottomMapper,
          center3DXLocation, center3DYLocation);
  }

  public DoughnutSeries3D(final ChartDataModel1D data) {
    super(data);
  }

  public DoughnutSeries3D(final ChartDataModel2D data) {
    super(data);
  }

  public DoughnutSeries3D(final ChartDataModel1D dataModel,
                          final PlaneMapper baseMapper,
                          final PlaneMapper topMapper) {
    super(dataModel, baseMapper, topMapper);
  }

  public DoughnutSeries3D(final ChartDataModel1D dataModel,
                  		final PlaneMapper baseMapper,
                  		final PlaneMapper topMapper,
                  		final double center3Dsize) {
    super(dataModel, baseMapper, topMapper, center3Dsize);
  }

  public DoughnutSeries3D(final ChartDataModel2D dataModel,
                          final PlaneMapper baseMapper,
                          final PlaneMapper topMapper,
                          final double pieSize,
                          final double pieBorder) {
    super(dataModel, baseMapper, topMapper, pieSize, pieBorder);
  }

  public DoughnutSeries3D(final ChartDataModel2D dataModel,
                  		final PlaneMapper baseMapper,
                  		final PlaneMapper topMapper,
                  		final double center3Dsize) {
    super(dataModel, baseMapper, topMapper, center3Dsize);
  }

  public PlaneMapper getTopMapper() {
    return super.getTopMapper();
  }

  public void enableExploding(final boolean exploding) {
    super.enableExploding(exploding);
  }

  /**
   * The doughnut radius is the parent's pie radius; `addSlice` derives the hole from it by
   * multiplying with `innerRadius`.
   */
  public void setDoughnutRadius(final double value) {
    super.setPieRadius(value);
  }

  public double getDoughnutRadius() {
    return super.getPieRadius();
  }

  /**
   * Set distance between definite doughnut slice and series center.
   */
  public void setExplodeRadius(final int partIndex, final double value) {
    super.setExplodeRadius(partIndex, value);
  }

  /**
   * The projection angle, in whole degrees, is also read by `drawAnnotationLabels` to turn a
   * slice's half angle into a label direction.
   */
  public void setProjectionAngle(final int degree) {
    super.setProjectionAngle(degree);
  }

  public int getProjectionAngle() {
    return super.getProjectionAngle();
  }

  public Legend.Entry[] createLegendEntries() {
    return (super.createLegendEntries());
  }

  /**
   * Override style setting - define customized fill color for definite doughnut slice.
   * @param index
   * @param color
   */
  public void setSegmentColor(final int index, final Color color) {
    super.setSegmentColor(index, color);
  }

  /**
   * Set color to be used to fill focused doughnut slice.
   * @param color
   */
  public void setFocusColor(final Color color) {
    super.setFocusColor(color);
  }

  /**
   * Indicate whether label is drawn "outside" of the doughnut, or
   * "within" it.
   * @param visibility
   */
  public void setLabelPosition(final int visibility) {
    super.setLabelPosition(visibility);
  }

  /**
   * `mapHotSpots` and both label painters use this to fetch the entity mapped for slice index
   * `sectorNumber`.
   */
  public ChartEntity getSegmentEntity(final int sectorNumber) {
    return super.getSegmentEntity(sectorNumber);
  }

  public void draw(final Graphics g) {
    // Removes the hot spots of the previous paint first, so an empty chart or a changed layout
    // leaves no stale regions behind.
    chart().container().getHotSpotMap().clearEntity(this);
    // The projector is cached in the field that `addSlice` and the label painters read; the cast
    // throws `ClassCastException` if the chart's projector is not a `Projector3D`.
    projector = (Projector3D) chart().projector();

    // With nothing to apportion, no polygon set is built; the method paints either the configured
    // image or a placeholder circle and returns.
    if (total == 0) {
      final Point3D ptc3 = new Point3D(0, 0, 0);
      // Untransforming the 3D origin and projecting it yields the series centre on screen.
      projector.untransform(ptc3);
      final Point ptc = projector.project(ptc3);
      if (emptyImage != null) {
        // Draw image
        g.drawImage(emptyImage,
                    ptc.x - emptyImage.getWidth(null) / 2,
                    ptc.y - emptyImage.getHeight(null) / 2,
                    null);
      } else {
        // Draw an empty doughnut placeholder
        final Point3D ptr3 = new Point3D(1, 0, 0);
        // Projecting the unit point on x gives the screen length of one unit; times `seriesR` this
        // is the pixel radius. Example: centre x 200, unit point x 260 and `seriesR` 0.8 give
        // (int)(60 * 0.8) = 48.
        projector.untransform(ptr3);
        Point ptr = projector.project(ptr3);
        final int radius = (int) ((ptr.x - ptc.x) * seriesR);
        final Rectangle rect = new Rectangle(ptc.x - radius,
                                             ptc.y - radius,
                                             radius * 2, radius * 2
        );
        // Grows the circle's box by one pixel on each side, so the 48 example yields a 98 by 98
        // oval.
        rect.grow(1, 1);
        g.setColor(style.getBackground("empty") == null
                   ? Color.lightGray
                   : style.getBackground("empty")
        );
        g.fillOval(rect.x, rect.y, rect.width, rect.height);
        g.setColor(style.getForeground("empty") == null
                   ? Color.black
                   : style.getForeground("empty")
        );
        g.drawOval(rect.x, rect.y, rect.width, rect.height);

        String text = style.getObject("empty", "title") == null
                      ? "<no data>"
                      : (String) style.getObject("empty", "title");

        if (text != null) {
          g.setFont(style.getFont("empty"));
          FontMetrics fm = g.getFontMetrics();
          int textWidth;
        	// Compares version strings lexicographically, so "1.3.1" sorts before "1.4" and uses
        	// the `SpecialSymbols` width measurement.
        	if (System.getProperty("java.version").compareTo("1.4") < 0) {
        	  // Java versions below 1.4
        	  textWidth = SpecialSymbols.getStringWidth(fm, text);
        	} else {
        	  // Standard for 1.4
        	  textWidth = fm.stringWidth(text);
        	}

          // Centres the text horizontally by subtracting half its width; the baseline sits half of
          // (ascent - descent) below the centre, which centres the glyphs vertically.
          g.drawString(text,
                       rect.x + rect.width / 2 - textWidth / 2,
                       rect.y + rect.height / 2 + (fm.getAscent() - fm.getDescent()) / 2
          );
        }
      }
      return;
    }

    // Fresh sets on each paint keep polygons from earlier paints from piling up; `addSlice` fills
    // them.
    topPolygons2 = new Area3DSet();
    wallPolygons = new Area3DSet();
    bottomPolygons = new Area3DSet();
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    // Draft mode turns antialiasing off after the style hints are applied, overriding any
    // antialiasing hint among them.
    if (chart().isDraftMode()) {
      Graphics2DFallback.strategy.setAntialiasing(g, false);
    }
    layoutSegments(chart().isDraftMode());
    mapHotSpots(chart().isDraftMode());
    drawSlices(g, chart().isDraftMode());
  }

  /**
   * Paints bottom faces in insertion order, walls sorted by depth, and top faces last so they
   * cover the walls. Labels are drawn only outside draft mode.
   */
  private void drawSlices(final Graphics g, final boolean draftMode) {
    final Environment3D env3D = new Environment3D(projector);
    // The same light vector is set in `mapHotSpots`, so shading and back-face tests use one
    // environment setup.
    env3D.setLightVector(new Vector3D(2, 0, 1));
    for (int i = 0; i < bottomPolygons.size(); i++) {
      // Stroke and composite are looked up by the polygon's position in the set being drawn. Both
      // are reset to null after each polygon so they do not carry over to the next one.
      String key = "" + i;
      Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
      if (!draftMode) {
        Graphics2DFallback.strategy.setComposite(g, style.getComposite(key));
      }
      ((Polygon3D) bottomPolygons.polygonAt(i)).draw(g, env3D);
      Graphics2DFallback.strategy.setStroke(g, null);
      Graphics2DFallback.strategy.setComposite(g, null);
    }

    // Walls from all slices are painted in depth order, which lets nearer walls overdraw farther
    // ones.
    final Area3D[] poly = wallPolygons.toZSortedArray();
    for (int i = 0; i < poly.length; i++) {
      String key = "" + i;
      Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
      if (!draftMode) {
        Graphics2DFallback.strategy.setComposite(g, style.getComposite(key));
      }
      poly[i].draw(g, env3D);
      Graphics2DFallback.strategy.setStroke(g, null);
      Graphics2DFallback.strategy.setComposite(g, null);
    }

    for (int i = 0; i < topPolygons2.size(); i++) {
      String key = "" + i;
      Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
      Graphics2DFallback.strategy.setComposite(g, style.getComposite(key));
      ((Polygon3D) topPolygons2.polygonAt(i)).draw(g, env3D);
      Graphics2DFallback.strategy.setStroke(g, null);
      Graphics2DFallback.strategy.setComposite(g, null);
    }
    if (!draftMode) {
      // `labelType` 0 selects callout labels and 1 selects labels on the ring; any other value
      // draws no labels.
      if (labelType == 0) {
        drawAnnotationLabels(g);
      }
      if (labelType == 1) {
        drawValueLabels(g);
      }
    }
  }

  /**
   * Builds one screen outline per slice by merging its projected top face with its projected
   * front-facing walls, then maps that outline to the slice entity. Draft mode maps no slices.
   */
  private void mapHotSpots(final boolean draftMode) {
    final HotSpotMap hsm = chart().container().getHotSpotMap();
    final Environment3D env3D = new Environment3D(projector);
    env3D.setLightVector(new Vector3D(2, 0, 1));
    final Area3D[] whPoly = wallPolygons.toZSortedArray();
    // Map hotspots for Doughnut slices.
    if (!draftMode) {
      // Indexed by slice number taken from the polygon tags, so a slice that is null in
      // `piePartsList` leaves a null entry that the last loop skips.
      PolygonBuffer[] buffAr = new PolygonBuffer[piePartsList.size()];
      for (int i = 0; i < topPolygons2.size(); i++) {
        final Polygon3D pol3D = (Polygon3D) topPolygons2.polygonAt(i);
        final Integer partNumber = (Integer) pol3D.tag;
        Polygon poly2D = pol3D.project(env3D);
        buffAr[partNumber.intValue()] = new PolygonBuffer(poly2D);
      }
      for (int i = 0; i < whPoly.length; i++) {
        final Integer partNumber = (Integer) whPoly[i].tag;
        // Untagged walls (the radial start face of each slice) and walls facing away from the
        // viewer are not merged. A tagged wall's slice always has a top polygon too, so its buffer
        // entry exists.
        if (partNumber == null || whPoly[i].isBackface(env3D)) {
          continue;
        }
        Polygon poly2D = whPoly[i].project(env3D);
        buffAr[partNumber.intValue()].mergePolygon(poly2D);
      }
      for (int i = 0; i < buffAr.length; i++) {
        if (buffAr[i] == null) {
          continue;
        }
        hsm.mapEntity(getSegmentEntity(i), buffAr[i].toPolygon());
      }
    }
  }

  /**
   * Clamps each explosion radius to `seriesR - 0.1`, storing the clamped value back on the entity,
   * and shrinks the ring radius by the largest radius. Example: `seriesR` 1.0 with radii 0.3 and
   * 0.95 clamps the second to 0.9, so `maxExplR` is 0.9 and `pieR` is 0.1.
   */
  private void layoutSegments(final boolean draftMode) {
    if (total == 0) {
      return;
    }
    maxExplR = 0;
    if (isExplodingEnabled()) {
      for (int i = 0; i < piePartsList.size(); i++) {
        if (piePartsList.elementAt(i) != null) {
          double r = ((PieChartEntity) piePartsList.elementAt(i)).getExplosionRadius();
          if (r > seriesR - 0.1) {
            r = seriesR - 0.1;
            ((PieChartEntity) piePartsList.elementAt(i)).setExplosionRadius(r);
          }
          if (maxExplR < r) {
            maxExplR = r;
          }
        }
      }
    }
    // Floors the ring radius at zero.
    pieR = seriesR - maxExplR < 0 ? 0 : seriesR - maxExplR;
    for (int i = 0; i < piePartsList.size(); i++) {
      boolean selected = false;
      final PieChartEntity piePart =
          (PieChartEntity) piePartsList.elementAt(i);
      if (piePart != null) {
        double explodeRadius = 0;
        if (isExplodingEnabled()) {
          explodeRadius = piePart.getExplosionRadius();
        }
        final double pieStartAngle = piePart.getSectionAngle();
        final double sectionStartAngle = piePart.getSectionStartAngle();
        final double sectionHalfAngle = piePart.getSectionHalfAngle();
        final String key = String.valueOf(i);
        final Color fillColor = style.getColor(key, "fill");
        final Color strokeColor = style.getColor(key, "outline");
        if (style.getFlag(key, "selection") == 1) {
          selected = true;
        }
        // The slice centre is pushed out along the half angle; x uses sine and y cosine, so angle
        // 0 points along +y. Example: half angle pi/2 and radius 0.2 shift the centre +0.2 in x
        // only. The section angle is passed as the sweep, and smoothing is on outside draft mode.
        addSlice(ptcX + explodeRadius * Math.sin(sectionHalfAngle),
                 ptcY + explodeRadius * Math.cos(sectionHalfAngle),
                 pieR,
                 sectionStartAngle,
                 pieStartAngle,
                 fillColor,
                 strokeColor,
                 new Integer(i),
                 selected,
                 !draftMode);
      }
    }
  }

  /**
   * Add doughnut slice to the series. A single polygon is created for
   * the top and for the bottom of the slice; every wall segment is added
   * as a separate rectangle, tagged with the slice, so that the walls can
   * be mapped to hot spots.
   */
  private void addSlice(final double xc, final double yc,
                        final double r,
                        final double startAngle,
                        final double sweep,
                        final Color fillColor,
                        final Color strokeColor,
                        final Object tag, final boolean selected,
                        final boolean smooth) {
    AmbientSurfaceColor topSideColor, wallColor;
    // Unless the `renderFlat` flag is set, walls get a larger factor (0.9) than the top and bottom
    // faces (0.4).
    if (style.getFlag("renderFlat") == 1) {
      // flat rendering, no color gradient
      topSideColor = new AmbientSurfaceColor(fillColor, 0.0f);
      wallColor = new AmbientSurfaceColor(fillColor, 0.0f);
    } else {
      topSideColor = new AmbientSurfaceColor(fillColor, 0.4f);
      wallColor = new AmbientSurfaceColor(fillColor, 0.9f);
    }
    final Point3DArray topPoints = new Point3DArray();
    final Point3DArray bottomPoints = new Point3DArray();
    // `rad` is the screen distance between the projected centre and the projected corner (xc - r,
    // yc - r), scaled by `r`. It measures how large the slice looks on screen.
    final Point p0 = projector.project(topMapper.map(xc, yc));
    final Point p1 = projector.project(topMapper.map(xc - r, yc - r));
    double rad = Math.sqrt((p0.x - p1.x)
        * (p0.x - p1.x) + (p0.y - p1.y) * (p0.y - p1.y));
    rad *= r;
    // Starts at the centre only as a placeholder; in both modes it is replaced before any wall
    // uses it.
    Point3D prevTopPoint = (Point3D) topMapper.map(xc, yc);
    projector.transform(prevTopPoint);
    Point3D prevBottomPoint = (Point3D) bottomMapper.map(xc, yc);
    projector.transform(prevBottomPoint);

    // Doughnut outer walls
    double angle = startAngle;
    // Larger on-screen slices get smaller angle steps and so more wall segments. Example: a
    // smoothness level of 1, r equal to `seriesR` and `rad` 100 give a step of 1 / sqrt(100) = 0.1
    // radians. A zero `rad` gives step 0, which jumps straight to the end angle.
    final double deltaAngle = (rad == 0)
                              ? 0
                              : getSliceSmoothnessLevel() * r / seriesR / Math.sqrt(rad);
    boolean fromCenter = true;
    final double endAngle = startAngle + sweep;
    // Walks the outer edge from `startAngle` to `endAngle`, adding each edge point to both face
    // outlines and one wall quad per step. With smoothing, the first quad joins the inner and
    // outer points at the start angle; this stroked radial face is left untagged.
    for (; ; ) {
      // Doughnut sides
      double nx = r * Math.sin(angle) + xc;
      double ny = r * Math.cos(angle) + yc;
      final Point3D nextTopPoint = (Point3D) topMapper.map(nx, ny);
      projector.transform(nextTopPoint);
      topPoints.addPoint(nextTopPoint);
      final Point3D nextBottomPoint = (Point3D) bottomMapper.map(nx, ny);
      projector.transform(nextBottomPoint);
      bottomPoints.addPoint(nextBottomPoint);
      // Without smoothing the radial start wall is not added
      if (smooth == true || fromCenter == false) {
        if (fromCenter == true) {
          nx = innerRadius * r * Math.sin(angle) + xc;
          ny = innerRadius * r * Math.cos(angle) + yc;
          prevTopPoint = (Point3D) topMapper.map(nx, ny);
          projector.transform(prevTopPoint);
          prevBottomPoint = (Point3D) bottomMapper.map(nx, ny);
          projector.transform(prevBottomPoint);
        }
        Rectangle3D wall;
        wall = new Rectangle3D(prevBottomPoint,
                               nextBottomPoint,
                               nextTopPoint,
                               prevTopPoint,
                               wallColor,
                               fromCenter == true ? strokeColor : null);
        if (fromCenter != true) {
          wall.tag = tag;
        }
        wallPolygons.addPolygon(wall);
      }
      prevTopPoint = nextTopPoint;
      prevBottomPoint = nextBottomPoint;
      if (angle == endAngle) {
        break;
      }
      if (fromCenter == true) {
        if (deltaAngle == 0) {
          angle = endAngle;
        } else {
          // The first step adds the fractional part of angle/step times the step, plus one step.
          // Example: angle 0.23 and step 0.1 give 0.23 + 0.03 + 0.1 = 0.36. Later steps add
          // exactly one step.
          angle += (angle / deltaAngle - Math.floor(angle / deltaAngle))
              * deltaAngle + deltaAngle;
        }
      } else {
        angle += deltaAngle;
      }
      // Clamping makes `angle` equal `endAngle` exactly, which the equality test above needs in
      // order to end the loop.
      if (angle > endAngle) {
        angle = endAngle;
      }
      fromCenter = false;
    }
    // Doughnut inner walls, walked back from the end angle
    fromCenter = true;
    // The previous points still hold the outer point at the end angle. The first inner quad
    // therefore spans the radial end face and is stroked, and unlike the start face it is tagged.
    angle = startAngle + sweep;
    for (;;) {
      // Doughnut sides
      double nx = innerRadius * r * Math.sin(angle) + xc;
      double ny = innerRadius * r * Math.cos(angle) + yc;
      final Point3D nextTopPoint = (Point3D) topMapper.map(nx, ny);
      projector.transform(nextTopPoint);
      topPoints.addPoint(nextTopPoint);
      final Point3D nextBottomPoint = (Point3D) bottomMapper.map(nx, ny);
      projector.transform(nextBottomPoint);
      bottomPoints.addPoint(nextBottomPoint);
      if (smooth == true || fromCenter == false) {
        Rectangle3D wall = new Rectangle3D(prevBottomPoint,
                                           nextBottomPoint,
                                           nextTopPoint,
                                           prevTopPoint,
                                           wallColor,
                                           fromCenter == true ? strokeColor : null);
        wall.tag = tag;
        wallPolygons.addPolygon(wall);
      }
      prevTopPoint = nextTopPoint;
      prevBottomPoint = nextBottomPoint;
      if (angle == startAngle) {
        break;
      }
      if (fromCenter == true) {
        if (deltaAngle == 0) {
          angle = startAngle;
        } else {
          // Mirrors the outer loop's first step backwards. Example: angle 0.25 and step 0.1 give
          // 0.25 - (0.05 + 0.1) = 0.10.
          angle -= (angle / deltaAngle - Math.floor(angle / deltaAngle)) *
              deltaAngle + deltaAngle;
        }
      } else {
        angle -= deltaAngle;
      }
      if (angle < startAngle) {
        angle = startAngle;
      }
      fromCenter = false;
    }
    // With zero sweep, each loop adds a single point; repeating the last point gives each outline
    // three points instead of two.
    if (sweep == 0) {
      topPoints.addPoint(prevTopPoint);
      bottomPoints.addPoint(prevBottomPoint);
    }
    final Polygon3D bottomPoly = new Polygon3D(bottomPoints.toArray(),
                                               topSideColor, strokeColor);
    bottomPoly.tag = tag;
    bottomPolygons.addPolygon(bottomPoly);
    // Selection recolours only the top face, using the focus background or black. The bottom face
    // was built just above with the fill colour, so it keeps that colour.
    if (selected) {
      Color c = style.getBackground("focus");
      if (c == null) {
        c = Color.black;
      }
      topSideColor = new AmbientSurfaceColor(c, 0.4f);
    }
    final Polygon3D topPoly = new Polygon3D(topPoints.toArray(),
                                            topSideColor, strokeColor);
    topPoly.tag = tag;
    topPolygons2.addPolygon(topPoly);
  }

  /**
   * Clamps to [0, 1], so 1.5 becomes 1 and -0.2 becomes 0. At 0 the inner points sit at the slice
   * centre; at 1 they coincide with the outer edge.
   */
  public void setInnerRadius(final double r) {
    if (r < 0) {
      innerRadius = 0;
    } else if (r > 1) {
      innerRadius = 1;
    } else {
      innerRadius = r;
    }
    repaint();
  }

  public double getInnerRadius() {
    return innerRadius;
  }

  /**
   * Draw annotation labels for the doughnut slices.
   * @param g
   */
  private void drawAnnotationLabels(final Graphics g) {
    final HotSpotMap hsm = chart().container().getHotSpotMap();
    if (!(model instanceof ChartDataModelAnnotations)) {
      return;
    }
    final ObjectArray labels = new ObjectArray();
    // The series centre projected on the top and the bottom plane; the chosen one is handed to
    // each label along with its anchor.
    final Point p0 = projector().project(topMapper.map(ptcX, ptcY));
    final Point p1 = projector().project(bottomMapper.map(ptcX, ptcY));
    for (int i = 0; i < piePartsList.size(); i++) {
      final PieChartEntity piePart =
          (PieChartEntity) piePartsList.elementAt(i);
      if (piePart != null) {
        double explodeRadius = 0;
        if (isExplodingEnabled()) {
          explodeRadius = piePart.getExplosionRadius();
        }
        final double sectionHalfAngle = piePart.getSectionHalfAngle();

        double val = Double.NaN;
        String labelSuffix = "";
        if (labelVisibility == 3) {
          val = piePart.getValue();
        } else if (labelVisibility == 4) {
          val = piePart.getPercentage();
          labelSuffix = "%";
        }
        String labelText;
        if (Double.isNaN(val)) {
          labelText = ((ChartDataModelAnnotations) model).getLabelAt(i);
        } else {
          if (numberPrecision == 0) {
            // `Math.round` rounds halves up, so 12.5 becomes "13" and -12.5 becomes "-12".
            int tmp = (int) Math.round(val);
            labelText = new Integer(tmp).toString() + labelSuffix;
          } else {
            // Rounds to numberPrecision decimals through a long. For example, 12.345 at precision
            // 2 becomes 1234.5, rounds to 1235, and ends as 12.35.
            double tmp = (double) Math.round(val * Math.pow(10, numberPrecision)) /
                Math.pow(10, numberPrecision);
            labelText = new Double(tmp).toString() + labelSuffix;
          }
        }
        if (labelText != null) {
          final Rectangle labelRect = null;
          final String lbl = null;
          // Anchors sit on the slice's outer edge, pushed out by its explosion radius, on both
          // planes.
          final Point anchor0 = projector().project(bottomMapper.map((pieR + explodeRadius) * Math.sin(sectionHalfAngle) + ptcX, (pieR + explodeRadius) * Math.cos(sectionHalfAngle) + ptcY));
          final Point anchor1 = projector().project(topMapper.map((pieR + explodeRadius) * Math.sin(sectionHalfAngle) + ptcX, (pieR + explodeRadius) * Math.cos(sectionHalfAngle) + ptcY));
          // If the bottom anchor lies above the bottom centre on screen, the top-plane anchor and
          // centre are used; otherwise the bottom-plane ones.
          final Point rrr = (anchor0.y < p1.y) ? anchor1 : anchor0;
          final Point ttt = (anchor0.y < p1.y) ? p0 : p1;
          final Point anchor = rrr;
          final Point p = ttt;
          final String entryKey = "label." + i;
          Font font = style.getFont(entryKey);

          g.setFont(font);
          final FontMetrics fm = g.getFontMetrics();
          final int bounds0h = fm.getHeight();
          final int bounds0w = fm.stringWidth(" " + labelText + " ");
          // For a `SimpleProjector3D` the rotation is subtracted first. Half the projection angle
          // is then removed with integer division, so 45 degrees removes 22. Negative results are
          // raised by the full projection angle. Example: angle 360, half angle 0.5 rad, no
          // rotation gives 0.5 - pi = -2.64, then +6.28 = 3.64.
          double angle = sectionHalfAngle;
          if (projector() instanceof SimpleProjector3D) {
            angle = sectionHalfAngle -
                ((SimpleProjector3D) projector()).getRotationAngle();
            if (angle < 0) {
              angle = Math.toRadians(getProjectionAngle()) + angle;
            }
          }
          angle -= Math.toRadians(getProjectionAngle() / 2);
          if (angle < 0) {
            angle = Math.toRadians(getProjectionAngle()) + angle;
          }

          // The box starts at the anchor when sin(angle) > 0 and ends there otherwise. It lies two
          // line heights above the anchor in the top-plane case and one below it in the bottom
          // case.
          final Rectangle bounds0 = new Rectangle(
              (Math.sin(angle) > 0 ? (anchor.x) : (anchor.x - bounds0w)),
              (p == p0 ? (anchor.y - bounds0h * 2) : (anchor.y + bounds0h)),
              bounds0w, bounds0h
              );
          TextPainter textPainter = new TextPainter();
          textPainter.setWordWrappingEnabled(isLabelWrappingEnabled());
          textPainter.setText(labelText);
          // With wrapping on, a box starting left of zero is moved to the chart's x.
          if (bounds0.x < 0 && isLabelWrappingEnabled()) {
            bounds0.x = chart().getX();
          }
          // The width offered is the space from the anchor to the chart's right edge, or from zero
          // to the anchor. `findBounds` then replaces the size with what the text needs.
          if (anchor.x >= p.x) {
            bounds0.width = chart().getWidth() + chart().getX()
                       - anchor.x;
          } else {
            bounds0.width = anchor.x;
          }
          bounds0.setSize(textPainter.findBounds(g, bounds0).getSize());
 	  labels.addElement(new PieSeries3D.Label(i, labelText, font, bounds0, angle,
                                                anchor, p, textPainter));
        }
      }
    }
    // All labels are gathered first and laid out together, then painted; each painted label's
    // bounds also become a hot spot for its slice.
    final PieSeries3D.Label[] labelsArray = new PieSeries3D.Label[labels.size()];
    labels.toArray(labelsArray);
    labelLayouter2.layout(labelsArray);
    for (int i = 0; i < labelsArray.length; i++) {
      if (labelsArray[i] != null) {
        labelsArray[i].paint(g);
        hsm.mapEntity(getSegmentEntity(labelsArray[i].segmentIndex), labelsArray[i].bounds);
      }
    }
  }

  /**
   * Paints each label centred on the ring's top face without collision layout, using the same text
   * rules as the callout labels.
   */
  private void drawValueLabels(final Graphics g) {
    if (!(model instanceof ChartDataModelAnnotations)) {
      return;
    }
    HotSpotMap hsm = chart().container().getHotSpotMap();
    // Uses the ring radius before the zero floor applied in `layoutSegments`.
    double radius = seriesR - maxExplR;
    for (int i = 0; i < piePartsList.size(); i++) {
      final PieChartEntity piePart =
          (PieChartEntity) piePartsList.elementAt(i);
      if (piePart != null) {
        double explodeRadius = 0;
        if (isExplodingEnabled()) {
          explodeRadius = piePart.getExplosionRadius();
        }
        final double sectionHalfAngle = piePart.getSectionHalfAngle();

        double val = Double.NaN;
        String labelSuffix = "";
        if (labelVisibility == 3) {
          val = piePart.getValue();
        } else if (labelVisibility == 4) {
          val = piePart.getPercentage();
          labelSuffix = "%";
        }
        String labelText;
        if (Double.isNaN(val)) {
          labelText = ((ChartDataModelAnnotations) model).getLabelAt(i);
        } else {
          if (numberPrecision == 0) {
            int tmp = (int) Math.round(val);
            labelText = new Integer(tmp).toString() + labelSuffix;
          } else {
            double tmp = (double) Math.round(val * Math.pow(10, numberPrecision)) /
                Math.pow(10, numberPrecision);
            labelText = new Double(tmp).toString() + labelSuffix;
          }
        }
        if (labelText != null) {
          // The factor (2 + innerRadius) / 3 places the anchor two thirds of the way from the
          // inner edge to the outer edge. Example: innerRadius 0.1 and radius 0.9 give 0.63, plus
          // the slice's explosion radius.
          Point anch = projector.project(topMapper.map(
              (radius * (2 + innerRadius) / 3 + explodeRadius) * Math.sin(sectionHalfAngle) + ptcX,
                                                       (radius * (2 + innerRadius) / 3 + explodeRadius) * Math.cos(sectionHalfAngle) + ptcY));
          String entryKey = "label." + i;
          g.setFont(style.getFont(entryKey));
          final FontMetrics fm = g.getFontMetrics();
          Color textColor = style.getForeground(entryKey);
          // The box height is ascent minus descent. The box is centred on the anchor, and the
          // baseline is its bottom edge, so the glyphs sit centred.
          final int textH = fm.getAscent() - fm.getDescent();
          final int textW = fm.stringWidth(labelText);
          final Rectangle labelRect = new Rectangle(textW, textH);
          labelRect.x = anch.x - labelRect.width / 2;
          labelRect.y = anch.y - labelRect.height / 2;
          g.setColor(textColor);
          g.drawString(labelText, labelRect.x, labelRect.y + labelRect.height);
          hsm.mapEntity(getSegmentEntity(i), labelRect);
        }
      }
    }
  }

  /**
   * Forwards the factory to the parent.
   */
  public void setLegendSymbolFactory(IndexedEntityLegendSymbolFactory f) {
    super.setLegendSymbolFactory(f);
  }
}
