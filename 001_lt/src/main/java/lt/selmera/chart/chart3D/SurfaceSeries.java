/*
 * Renders a grid data model as a lit, colour-filled 3D surface, or as a wireframe when the chart
 * is in draft mode. At construction and on each model change, updateMatrix copies the model grid
 * into a normalized matrix through the x, y and z axis mappers, keeping missing cells as null. A
 * surface draw projects the matrix to 3D points, averages neighbouring face normals per point, and
 * builds one rectangle per grid cell, coloured from the palette by its mean z. The rectangles from
 * the latest surface draw are kept so mapToSurfacePoint can hit-test screen points against them,
 * and setFillPalette must run before any surface draw because the colour lookup reads the palette.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.NormalizedPointMatrix;
import lt.selmera.chart.SimpleSurfaceChartDataModel;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Line3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.ShadowedSurfaceColor;
import lt.selmera.chart.chart3D.engine.SurfaceRectangle;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;

public class SurfaceSeries extends AbstractChartSeries {

    /**
     * Normalized copy of the model grid, rebuilt by updateMatrix; a null cell marks a missing
     * value that every drawing and hit-testing path skips.
     */
    protected NormalizedPointMatrix matrix;

    protected final AxisMapper zMapper;
    /**
     * Unlike zMapper, the x and y mappers are not set by either constructor.
     */
    protected AxisMapper xMapper = new NullAxisMapper();
    protected AxisMapper yMapper = new NullAxisMapper();
    protected SurfaceChartDataModel model;

    /**
     * Indexed by the normalized mean z of a cell, so entry 0 colours the lowest cells and the last
     * entry the highest; null until setFillPalette is called.
     */
    protected SurfaceCellColor[] palette;
    /**
     * Rectangles built by the latest drawSurface and read by mapToSurfacePoint; null until the
     * first non-draft draw.
     */
    private SurfaceRectangle[] rectangles;

    /**
     * Shades like its superclass, except that a face whose normal has a negative y component gets
     * the fixed belowColor instead of a lit colour.
     */
    private static class SurfaceCellColor extends ShadowedSurfaceColor {
        /**
         * Runs after the superclass constructor, so the inherited hue and brightness fields are
         * already set; saturation 0 makes the default a grey of that brightness.
         */
        Color belowColor = Color.getHSBColor(hsbH, 0, hsbB);

        public SurfaceCellColor(Color color) {
            super(color, 0.65f);
        }

        public void setBelowColor(Color belowColor) {
            this.belowColor = belowColor;
        }

        public Color getColor(Environment3D environment, Vector3D normal) {
            if (normal.y < 0) {
                return belowColor;
            }
            return super.getColor(environment, normal);
        }
    }

    public SurfaceSeries(SurfaceChartDataModel model, AxisMapper zMapper) {
        super(model);
        style.setTag("surface3D");
        this.model = model;
        this.zMapper = zMapper;
        updateMatrix();
    }

    /**
     * Wraps the matrix in a SimpleSurfaceChartDataModel and uses a NullAxisMapper for z as well.
     */
    public SurfaceSeries(Matrix matrix) {
        this(new SimpleSurfaceChartDataModel(matrix), new NullAxisMapper());
    }

    public void setOutlineColor(Color color) {
        style.setColor("outline", color);
    }

    /**
     * Creates new cell colours, so any below colours set earlier are replaced by the grey
     * defaults.
     */
    public void setFillPalette(Color[] colors) {
        palette = new SurfaceCellColor[colors.length];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = new SurfaceCellColor(colors[i]);
        }
    }

    /**
     * Requires setFillPalette to have run first, and colors must have at least as many entries as
     * the palette.
     */
    public void setInversePalette(Color[] colors) {
        for (int i = 0; i < palette.length; i++) {
            palette[i].setBelowColor(colors[i]);
        }
    }

    public void setInverseColor(Color color) {
        for (int i = 0; i < palette.length; i++) {
            palette[i].setBelowColor(color);
        }
    }

    /**
     * Sizes a fresh matrix from the model grid widths; a cell with a null model value stays null,
     * otherwise its three coordinates go through their mappers, and the mapped z must fall in 0..1
     * because it later indexes the palette.
     */
    private void updateMatrix() {
        matrix = new NormalizedPointMatrix(model.getXGridWidth(), model.getYGridWidth());
        for (int i = 0; i < matrix.resolutionX; i++) for (int j = 0; j < matrix.resolutionY; j++) {
            if (model.getValueAt(i, j) != null) {
                matrix.setXValueAt(i, j, xMapper.map(model.getXValueAt(i, j)));
                matrix.setYValueAt(i, j, yMapper.map(model.getYValueAt(i, j)));
                matrix.setZValueAt(i, j, zMapper.map(model.getZValueAt(i, j)));
            } else {
                matrix.setValueAt(i, j, null);
            }
        }
    }

    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        // The matrix is rebuilt before the superclass handles the event, so anything it triggers
        // sees the new data.
        updateMatrix();
        super.handleDataModelChangeEvent(event);
    }

    /**
     * Fills points with projector-transformed copies of the matrix coordinates and null for
     * missing cells; points must be at least resolutionX by resolutionY.
     */
    private void projectPoints(Point3D[][] points) {
        Projector3D projector = (Projector3D) chart().projector();
        int resolutionX = matrix.resolutionX;
        int resolutionY = matrix.resolutionY;
        for (int x = 0; x < resolutionX; x++) for (int y = 0; y < resolutionY; y++)
            if (matrix.getValueAt(x, y) != null) {
                points[x][y] = new Point3D(matrix.getXValueAt(x, y), matrix.getYValueAt(x, y), matrix.getZValueAt(x, y));
                projector.transform(points[x][y]);
            } else {
                points[x][y] = null;
            }
    }

    /**
     * A point's normal sums the normals of up to four triangles it forms with pairs of grid
     * neighbours, using each only when both neighbours lie inside the grid and all three points
     * exist. The pairs go around the point in one rotational order, so the face normals agree in
     * sign. Corner (0,0), for instance, gets only the last triangle, built with (0,1) and (1,0).
     */
    private void computeNormals(Point3D[][] points, Vector3D[][] normals) {
        Vector3D faceNormal = new Vector3D();
        for (int x = 0; x < matrix.resolutionX; x++) for (int y = 0; y < matrix.resolutionY; y++) {
            Vector3D normal = new Vector3D();
            if (x != 0 && y != 0 && points[x][y] != null && points[x][y - 1] != null && points[x - 1][y] != null) {
                faceNormal.normalTo(points[x][y], points[x][y - 1], points[x - 1][y]);
                normal.add(faceNormal);
            }
            if (x != matrix.resolutionX - 1 && y != 0 && points[x][y] != null && points[x + 1][y] != null && points[x][y - 1] != null) {
                faceNormal.normalTo(points[x][y], points[x + 1][y], points[x][y - 1]);
                normal.add(faceNormal);
            }
            if (x != 0 && y != matrix.resolutionY - 1 && points[x][y] != null && points[x - 1][y] != null && points[x][y + 1] != null) {
                faceNormal.normalTo(points[x][y], points[x - 1][y], points[x][y + 1]);
                normal.add(faceNormal);
            }
            if (x != matrix.resolutionX - 1 && y != matrix.resolutionY - 1 && points[x][y] != null && points[x][y + 1] != null && points[x + 1][y] != null) {
                faceNormal.normalTo(points[x][y], points[x][y + 1], points[x + 1][y]);
                normal.add(faceNormal);
            }
            normal.normalize();
            normals[x][y] = normal;
        }
    }

    private SurfaceRectangle[] buildRectangles() {
        //projection of value points
        Point3D[][] points = new Point3D[matrix.resolutionX][matrix.resolutionY];
        projectPoints(points);

        //normal vectors computation per point
        Vector3D[][] normals = new Vector3D[matrix.resolutionX][matrix.resolutionY];
        computeNormals(points, normals);

        //which of orthogonal plane classes this rectangle belongs to?
        Projector3D projector = (Projector3D) chart().projector();
        Point3D point0 = new Point3D(0, 0.5f, 0.5f);
        Point3D point1 = new Point3D(1, 0.5f, 0.5f);
        projector.transform(point0);
        projector.transform(point1);
        // oblique is true when going from x=0 to x=1 at mid y and z lowers the transformed y or z
        // by more than 0.5; the cell storage order below then switches.
        boolean oblique = (point0.y - point1.y > 0.5) || (point0.z - point1.z > 0.5);

        //building of rectangles array
        int x1 = matrix.resolutionX - 1, y1 = matrix.resolutionY - 1;
        // One slot per grid cell: a 4 by 3 grid gives 3 * 2 = 6 slots, and cell (1,1) lands at
        // 1*2+1 = 3 when oblique and 1*3+1 = 4 otherwise, since the array order is the painting
        // order.
        SurfaceRectangle[] rectangles = new SurfaceRectangle[x1 * y1];
        Color outlineColor = style.getColor("outline");
        for (int y = 0; y != y1; y++) for (int x = 0; x != x1; x++) {
            int pos;
            //place new rectangles in consistant Z order
            if (oblique) {
                pos = x * y1 + y;
            } else {
                pos = y * x1 + x;
            }

            if (points[x][y] != null && points[x + 1][y] != null
                    && points[x][y + 1] != null && points[x + 1][y + 1] != null) {
                //rectangle center z value to find surface color
                double z = (matrix.getZValueAt(x, y) + matrix.getZValueAt(x + 1, y)
                        + matrix.getZValueAt(x, y + 1) + matrix.getZValueAt(x + 1, y + 1)) / 4;
                // Truncates mean z times (palette size - 1): with 5 colours and z = 0.6 the index
                // is (int) 2.4 = 2, and z = 1 picks the last colour.
                SurfaceCellColor color = palette[(int) (z * (palette.length - 1))];
                // Corners and their normals are passed in order around the cell: (x,y), (x,y+1),
                // (x+1,y+1), (x+1,y).
                rectangles[pos] = new SurfaceRectangle(points[x][y], points[x][y + 1], points[x + 1][y + 1],
                        points[x + 1][y], normals[x][y], normals[x][y + 1], normals[x + 1][y + 1],
                        normals[x + 1][y], color, outlineColor);
            } else {
                // A cell with any missing corner is left null, and both drawing and hit-testing
                // skip it.
                rectangles[pos] = null;
            }
        }
        return rectangles;
    }

    public void draw(Graphics graphics) {
        // Rendering hints are applied on both paths, but only the surface path refreshes the
        // rectangles used by mapToSurfacePoint.
        Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());
        if (chart().isDraftMode()) {
            drawWireframe(graphics);
        } else {
            drawSurface(graphics);
        }
    }

    /**
     * Draws a polyline along each row and then each column of projected points, joining
     * consecutive present points and moving the pen without drawing across missing ones.
     */
    private void drawWireframe(Graphics graphics) {
        Projector3D projector = (Projector3D) chart().projector();
        int resolutionX = matrix.resolutionX;
        int resolutionY = matrix.resolutionY;
        Point3D[][] points = new Point3D[resolutionX][resolutionY];

        projectPoints(points);

        graphics.setColor(style.getColor("wireframe"));
        Point current = new Point();
        Point next = new Point();

        //horizontal lines
        for (int y = 0; y != resolutionY; y++) {
            int x = 0;
            //skip leading missing points
            while (points[x][y] == null && x < resolutionX - 1) {
                x++;
            }
            // If the first present point is the last one, or none exists, nothing is drawn because
            // the loop below starts at its end condition.
            if (x != resolutionX - 1) {
                projector.projectTo2D(points[x][y], current);
            }
            for (int xCont = x; xCont != resolutionX - 1; xCont++) {
                if (points[xCont + 1][y] != null) {
                    projector.projectTo2D(points[xCont + 1][y], next);
                    graphics.drawLine(current.x, current.y, next.x, next.y);
                    current.x = next.x;
                    current.y = next.y;
                } else {
                    //jump over the gap to the next existing point
                    while (points[xCont + 1][y] == null && xCont + 1 < resolutionX - 1) {
                        xCont++;
                    }
                    if (xCont + 1 != resolutionX - 1) {
                        projector.projectTo2D(points[xCont + 1][y], next);
                        current.x = next.x;
                        current.y = next.y;
                    }
                }
            }
        }

        //vertical lines
        for (int x = 0; x != resolutionX; x++) {
            int y = 0;
            //skip leading missing points
            while (points[x][y] == null && y < resolutionY - 1) {
                y++;
            }
            if (y != resolutionY - 1) {
                projector.projectTo2D(points[x][y], current);
            }
            for (int yCont = y; yCont != resolutionY - 1; yCont++) {
                if (points[x][yCont + 1] != null) {
                    projector.projectTo2D(points[x][yCont + 1], next);
                    graphics.drawLine(current.x, current.y, next.x, next.y);
                    current.x = next.x;
                    current.y = next.y;
                } else {
                    //jump over the gap to the next existing point
                    while (points[x][yCont + 1] == null && yCont + 1 < resolutionY - 1) {
                        yCont++;
                    }
                    if (yCont + 1 != resolutionY - 1) {
                        projector.projectTo2D(points[x][yCont + 1], next);
                        current.x = next.x;
                        current.y = next.y;
                    }
                }
            }
        }
    }

    private void drawSurface(Graphics graphics) {
        Projector3D projector = (Projector3D) chart().projector();
        Environment3D environment = new Environment3D(projector);
        // A new environment and fixed light vector are used for each draw, so shading follows the
        // current projector.
        environment.setLightVector(new Vector3D(2.0, 0.0, -1.0));

        // Rebuilt on every surface draw because the projection may have changed since the last
        // one.
        rectangles = buildRectangles();

        Graphics2DFallback.strategy.setComposite(graphics, style.getComposite());
        Graphics2DFallback.strategy.setStroke(graphics, style.getStroke());
        for (SurfaceRectangle rectangle : rectangles) {
            if (rectangle != null) {
                rectangle.draw(graphics, environment);
            }
        }
        // Composite and stroke are set only around the rectangle loop and then reset with null.
        Graphics2DFallback.strategy.setComposite(graphics, null);
        Graphics2DFallback.strategy.setStroke(graphics, null);
    }

    /**
     * Back-projects the screen point at depths -10 and 10 to form a ray, then tests rectangles
     * from last to first, so the first hit is the one painted on top. The hit is untransformed
     * back to matrix space; the result is null before any surface draw or when the ray misses
     * every cell.
     */
    public Point3D mapToSurfacePoint(Point point) {
        Projector3D projector = (Projector3D) chart().projector();
        new Environment3D(projector);
        Point3D point1 = projector.projectBackTo3D(point, -10.0);
        Point3D point2 = projector.projectBackTo3D(point, 10.0);
        Line3D line = new Line3D(point1, point2);
        if (rectangles == null) {
            return null;
        }
        for (int i = rectangles.length - 1; i >= 0; i--) {
            if (rectangles[i] != null) {
                Point3D intersection = rectangles[i].intersection(line);
                if (intersection != null) {
                    projector.untransform(intersection);
                    return intersection;
                }
            }
        }
        return null;
    }
}
