/*
 * Draws a solid with a polygonal rim in one of two ways and keeps the screen outline of what it
 * drew in activePolygon. With a 2D projector set, drawFilledArea fans triangles from one projected
 * tip to a rim of sides points on an ellipse. Otherwise draw3DFilledArea builds side quads, a base
 * and a top as Polygon3D faces transformed through env3D. In both paths each face's screen polygon
 * is merged into a PolygonBuffer, and the merged polygon becomes activePolygon. getLabelBounds
 * places label rectangles from the projected corners of the x, y, width, height box.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ColorUtil;

//Points are stored in normalized systems

public class Pyramid3D extends Abstract3DObject {
  /**
   * Rim segment count; it divides 360 for the step angle and sizes the rim arrays in the 3D path,
   * where a negative value makes array creation throw NegativeArraySizeException.
   */
  private int sides;

  /**
   * Leaves sides at 0.
   */
  public Pyramid3D() {
    super();
  }

  /**
   * Orientation 0 maps points through PlaneMapper2D; any other value uses ReversingPlaneMapper,
   * which swaps x and y, and also switches the rotation order in drawFilledArea and the label
   * layout.
   */
  public Pyramid3D(Projector2D projector, int orientation, int sides) {
    super();
    this.projector = projector;
    this.orientation = orientation;
    this.sides = sides;

    if (orientation == 0) {
      planeMapper = new PlaneMapper2D();
    } else {
      planeMapper = new ReversingPlaneMapper();
    }
  }

  /**
   * Does not set projector, so draw takes the 3D path only while projector is null; plane1 maps
   * every face point and plane2 is read only for its origin in the offset calculation.
   */
  public Pyramid3D(Environment3D env3D, PlaneMapper plane1, PlaneMapper plane2, int sides) {
    super();
    this.env3D = env3D;
    this.sides = sides;

    planeMapper = plane1;
    planeMapper2 = plane2;
  }

  /**
   * A non-null projector wins even when env3D is also set; if neither path applies, nothing is
   * drawn and activePolygon keeps its previous value.
   */
  public void draw(Graphics graphics) {
    if (projector != null) {
      drawFilledArea(graphics);
      return;
    }
    if (env3D != null && planeMapper != null && planeMapper2 != null) {
      draw3DFilledArea(graphics);
    }
  }

  public void drawFilledArea(Graphics graphics) {
    // Must run before the geometry below, since it replaces a non-positive height and clamps
    // negative width and depth on the object's own fields.
    normalizeSize();

    // depth vector rotated by the view angles
    Point3D p;

    // The rotate helpers feed angleX and angleY straight into cos and sin, so the angles are
    // radians. Orientation 0 turns a depth vector along +z about Y by angleY, then about X by
    // angleX; other orientations start from -depth and apply angleY about X, then angleX about Y.
    if (orientation == 0) {
      p = rotateAboutYAxis(0, 0, depth, angleY);
      p = rotateAboutXAxis(p.x, p.y, p.z, angleX);
    } else {
      p = rotateAboutXAxis(0, 0, -depth, angleY);
      p = rotateAboutYAxis(p.x, p.y, p.z, angleX);
    }

    Point2D s1 = new Point2D(x, y);
    Point2D s2 = new Point2D(x + width, y);
    Point2D s3 = new Point2D(x + width, y + height);
    Point2D s4 = new Point2D(x, y + height);

    Graphics2DFallback.Strategy s = Graphics2DFallback.strategy;

    // Stays empty and becomes activePolygon only when no triangle is drawn, as with sides 0, where
    // the loop runs once for index 0 alone.
    Polygon judasPoly = new Polygon();

    // The rim is an ellipse half as wide as the box, with a vertical radius of half the rotated
    // depth's y; with depth 0 it collapses to a horizontal line.
    double radiusW = Math.abs(s3.x - s4.x) / 2;
    double radiusH = p.y / 2;

    Point2D i = new Point2D();

    // Centres of the two horizontal box edges, each shifted by half of p: with x 0, width 4, y 0,
    // height 10 and p (0, 2), i1 is (2, 11) and i2 is (2, 1).
    Point2D i1 = new Point2D((s4.x + (s3.x + p.x)) / 2, (s4.y + (s3.y + p.y)) / 2);
    Point2D i2 = new Point2D((s2.x + (s1.x + p.x)) / 2, (s2.y + (s1.y + p.y)) / 2);

    // Floating-point division, so the rim closes for any side count: 4 sides give 90, 7 give about
    // 51.43. A sides of 0 gives an infinite step.
    double step = 360.0 / sides;
    Point ii = new Point();
    Point old = new Point();

    PolygonBuffer buffer = null;
    // Runs sides + 1 times so the last rim point, at 360 degrees, lands on the first and closes
    // the rim; index 0 only seeds old.
    for (int index = 0; index <= sides; index++) {
      Point cell = new Point();
      Point cii = new Point();
      i.x = i1.x + radiusW * Math.cos(Math.toRadians(index * step));
      i.y = i1.y + radiusH * Math.sin(Math.toRadians(index * step));

      // ii is the projection of i1 itself, the same point on every pass, and is the shared tip of
      // all triangles.
      ii = projector.project(planeMapper.map(i1.x, i1.y));
      // Rim point at angle index * step around i2; its screen position cii is one corner of this
      // pass's triangle.
      i.x = i2.x + radiusW * Math.cos(Math.toRadians(index * step));
      i.y = i2.y + radiusH * Math.sin(Math.toRadians(index * step));
      cii = projector.project(planeMapper.map(i.x, i.y));

      if (index > 0) {
        // The brightness factor |cos(index * step / 2)| / 2 + 0.5 lies between 0.5 and 1; with 4
        // sides, index 1 gives about 0.854 and index 2 gives 0.5, so neighbouring faces shade
        // differently.
        graphics.setColor(s.setTransparency(ColorUtil.changeBrightness(fillColor, Math.
            abs(Math.cos(Math.toRadians(index * step / 2))) / 2 + 0.5), alpha));
        Polygon judas = new Polygon();
        judas.addPoint(old.x, old.y);
        judas.addPoint(cii.x, cii.y);
        judas.addPoint(ii.x, ii.y);

        graphics.fillPolygon(judas);
        // The first triangle seeds the buffer; each later one shares the tip and the previous rim
        // point with the buffer, and appendPolygon replaces the buffer points between those shared
        // ones with the triangle's remaining point.
        if (buffer == null) {
          buffer = new PolygonBuffer(judas);
        } else {
          buffer.appendPolygon(judas);
        }
      }
      // Carries this rim point into the next pass as the triangle's first corner.
      old = cii;
    }

    activePolygon = buffer == null ? judasPoly : buffer.getPolygon();

  }

  private void normalizeSize() {
    // default height is one screen pixel in normalized units
    if (height <= 0) {
      Point of1 = new Point(0, 0);
      Point of2 = new Point(0, 1);
      height = projector.projectBack(of1).y - projector.projectBack(of2).y;
    }
    // Negative width and depth clamp to 0, and zero stays allowed, unlike height; only
    // drawFilledArea calls this, so the 3D path uses the fields unclamped.
    if (width < 0) {
      width = 0;
    }
    if (depth < 0) {
      depth = 0;
    }

  }

  /**
   * Rotates about the Y axis by angle in radians and leaves y unchanged; the 0 * y terms add
   * nothing. Example: (0, 0, 1) at pi / 2 gives about (1, 0, 0).
   */
  public static Point3D rotateAboutYAxis(double x, double y, double z, double angle) {
    double xx = x * Math.cos(angle);
    xx += 0 * y;
    xx += z * Math.sin(angle);

    double yy = y;

    double zz = x * -Math.sin(angle);
    zz += 0 * y;
    zz += z * Math.cos(angle);

    return new Point3D(xx, yy, zz);
  }

  /**
   * Rotates about the X axis by angle in radians and leaves x unchanged; (0, 0, 1) at pi / 2 gives
   * about (0, -1, 0).
   */
  public static Point3D rotateAboutXAxis(double x, double y, double z, double angle) {
    double xx = x;

    double yy = 0 * x;
    yy += y * Math.cos(angle);
    yy += z * -Math.sin(angle);

    double zz = 0 * x;
    zz += y * Math.sin(angle);
    zz += z * Math.cos(angle);

    return new Point3D(xx, yy, zz);
  }

  public Polygon getActivePolygon() {
    return activePolygon;
  }

  /**
   * Builds the rectangle from p1, the projected (x, y) corner, and p2, the projected (x + width, y
   * + height) corner; type 2 and any unknown type give an empty rectangle at the origin.
   */
  public Rectangle getLabelBounds(Dimension labelDim, int type) {
    Rectangle label = new Rectangle();

    switch (type) {
      case 0: {
        Point p1 = projector.project(planeMapper.map(this.x, this.y));
        Point p2 = projector.project(planeMapper.map(this.x + this.width, this.y + this.height));

        if (orientation == 0) {
          // Example: p1 (10, 100), p2 (50, 40) and a 60 by 12 label give width min(40, 60) = 40, x
          // 10 + 20 - 20 = 10 and y 40 - 12 = 28, so the label is centred over the span and ends
          // at p2.y.
          label.width = Math.min(p2.x - p1.x, labelDim.width);
          label.height = labelDim.height;
          label.x = p1.x + (p2.x - p1.x) / 2 - label.width / 2;
          label.y = p2.y - label.height;
        } else {
          // Other orientations keep the label's width, cap its height at the projected span p1.y -
          // p2.y, centre it vertically and start it at p2.x.
          label.width = labelDim.width;
          label.height = Math.min(p1.y - p2.y, labelDim.height);
          label.x = p2.x;
          label.y = p1.y - (p1.y - p2.y) / 2 - label.height / 2;
        }
        break;
      }

      case 1: {
        Point p1 = projector.project(planeMapper.map(this.x, this.y));
        Point p2 = projector.project(planeMapper.map(this.x + this.width, this.y + this.height));

        if (orientation == 0) {
          label.width = Math.min(p2.x - p1.x, labelDim.width);
          // Unlike type 0, the height grows to at least the projected span and the rectangle ends
          // at p1.y, covering the bar's own extent.
          label.height = Math.max(p1.y - p2.y, labelDim.height);
          label.x = p1.x + (p2.x - p1.x) / 2 - label.width / 2;
          label.y = p1.y - label.height;
        } else {
          label.width = Math.max(p2.x - p1.x, labelDim.width);
          label.height = Math.min(p1.y - p2.y, labelDim.height);
          label.x = p1.x;
          label.y = p1.y - (p1.y - p2.y) / 2 - label.height / 2;
        }
        break;
      }

      case 2:
        label.setSize(0, 0);
        break;

      default:
        break;
    }
    return label;
  }

  /**
   * Maps each end through the planeMapper and projector parameters, which shadow the fields, then
   * draws between the two pixels.
   */
  public void drawNormalizedLine(double x1, double y1, double x2, double y2,
      Projector projector, PlaneMapper planeMapper, Graphics g) {
    Point p1 = projector.project(planeMapper.map(x1, y1));
    Point p2 = projector.project(planeMapper.map(x2, y2));
    g.drawLine(p1.x, p1.y, p2.x, p2.y);
  }

  public void draw3DFilledArea(Graphics graphics) {
    activePolygon = new Polygon();

    Graphics2DFallback.Strategy s = Graphics2DFallback.strategy;
    SurfaceColor sc = new SurfaceColor(this.fillColor, this.alpha);

    // Both mappers must return Point3D from map, or the casts throw ClassCastException.
    Point3D zero = (Point3D)planeMapper.map(0, 0);
    Point3D zero2 = (Point3D)planeMapper2.map(0, 0);

    // The rim radius is the width reduced by half the gap between the two planes' origins, scaled
    // by 1 - depth: with zero.x 0, zero2.x 1 and depth 0.5, offset is -0.25 and radiusW is width -
    // 0.25.
    double offset = (zero.x - zero2.x) * (1 - depth) / 2;
    double radiusW = this.width - Math.abs(offset);

    // s1 and s2 hold the same centre; the top rim uses it at level y + height and the base rim at
    // level y.
    Point2D s1 = new Point2D(this.x + this.width / 2, zero.x + this.width);
    Point2D s2 = new Point2D(this.x + this.width / 2, zero.x + this.width);

    double step = 360.0 / sides;
    Point3D ii = new Point3D();
    Point3D iik = new Point3D();

    Point3D[] sidePolygon = new Point3D[sides];
    Point3D[] basePolygon = new Point3D[sides];

    for (int index = 0; index < sides; index++) {
      ii.x = s1.x + radiusW * Math.cos(Math.toRadians(index * step));
      ii.y = s1.y + radiusW * Math.sin(Math.toRadians(index * step));
      // The mapper turns the circle's second coordinate and the level into a point, then x is
      // overwritten with the circle's first coordinate before transform is called; the array keeps
      // aa after that call.
      Point3D aa = (Point3D)planeMapper.map(ii.y, y + height);
      aa.x = ii.x;
      env3D.projector.transform(aa);
      sidePolygon[index] = aa;

      iik.x = s2.x + radiusW * Math.cos(Math.toRadians(index * step));
      iik.y = s2.y + radiusW * Math.sin(Math.toRadians(index * step));
      Point3D sb = (Point3D)planeMapper.map(iik.y, y);
      sb.x = iik.x;
      env3D.projector.transform(sb);
      basePolygon[index] = sb;
    }

    PolygonBuffer buffer = null;
    Point3D old = new Point3D();
    Point3D okk = new Point3D();
    // Recomputes the same rim points; from index 1 on, each face is a quad of previous base,
    // previous top, current top and current base, so consecutive quads share an edge.
    for (int index = 0; index <= sides; index++) {
      Point3D sidePoint = new Point3D();
      Point3D basePoint = new Point3D();
      sidePoint.x = s1.x + radiusW * Math.cos(Math.toRadians(index * step));
      sidePoint.y = s1.y + radiusW * Math.sin(Math.toRadians(index * step));
      basePoint.x = s2.x + radiusW * Math.cos(Math.toRadians(index * step));
      basePoint.y = s2.y + radiusW * Math.sin(Math.toRadians(index * step));

      if (index > 0) {
        graphics.setColor(s.setTransparency(ColorUtil.changeBrightness(fillColor,
            Math.abs(Math.cos(Math.toRadians(index * step / 2)))), alpha));
        Point3D[] surfacePoints = new Point3D[4];

        Point3D aa0 = (Point3D)planeMapper.map(okk.y, y);
        aa0.x = okk.x;
        env3D.projector.transform(aa0);
        surfacePoints[0] = aa0;

        Point3D aa1 = (Point3D)planeMapper.map(old.y, y + height);
        aa1.x = old.x;
        env3D.projector.transform(aa1);
        surfacePoints[1] = aa1;

        Point3D aa2 = (Point3D)planeMapper.map(sidePoint.y, y + height);
        aa2.x = sidePoint.x;
        env3D.projector.transform(aa2);
        surfacePoints[2] = aa2;

        Point3D aa3 = (Point3D)planeMapper.map(basePoint.y, y);
        aa3.x = basePoint.x;
        env3D.projector.transform(aa3);
        surfacePoints[3] = aa3;

        Polygon3D surface = new Polygon3D(surfacePoints, sc, null);

        graphics.setColor(s.setTransparency(ColorUtil.changeBrightness(fillColor,
            Math.abs(Math.cos(Math.toRadians(index * step / 2)))), alpha));
        // Faces that isBackface reports are not painted but are still merged into the buffer, so
        // the outline includes hidden sides.
        if (!surface.isBackface(env3D)) {
          surface.draw(graphics, env3D);
        }

        if (buffer == null) {
          buffer = new PolygonBuffer(surface.project(env3D));
        } else {
          buffer.appendPolygon(surface.project(env3D));
        }
      }
      old = sidePoint;
      okk = basePoint;
    }

    Polygon3D base = new Polygon3D(basePolygon, sc, null);
    // The base and top get a fixed brightness factor of 0.5.
    graphics.setColor(s.setTransparency(ColorUtil.changeBrightness(fillColor, 0.5), alpha));
    if (!base.isBackface(env3D)) {
      base.draw(graphics, env3D);
    }

    // Makes buffer non-null for the top merge below, even when sides is 0 and no quad was made.
    if (buffer == null) {
      buffer = new PolygonBuffer(base.project(env3D));
    } else {
      buffer.appendPolygon(base.project(env3D));
    }

    Polygon3D top = new Polygon3D(sidePolygon, sc, null);

    graphics.setColor(s.setTransparency(ColorUtil.changeBrightness(fillColor, 0.5), alpha));
    if (top.isBackface(env3D)) {
      top.draw(graphics, env3D);
    }
    buffer.appendPolygon(top.project(env3D));

    activePolygon = buffer.getPolygon();

  }

  /**
   * Swaps the two coordinates, so map(x, y) yields Point2D(y, x); the three-argument form writes
   * into the given point, which must be a Point2D.
   */
  private class ReversingPlaneMapper implements PlaneMapper {
    public NormalizedPoint map(double x, double y) {
      return new Point2D(y, x);
    }

    public NormalizedPoint map(double x, double y, NormalizedPoint point) {
      Point2D p = (Point2D) point;
      p.x = y;
      p.y = x;
      return p;
    }
  }
}
