/*
 * Turns a surface data model into a 3D chart series. Model values are mapped through axis mappers
 * into a normalized point matrix, which is rebuilt at construction and on every model change. When
 * drawn, the points pass through the chart's 3D projector: draft mode strokes a wireframe.
 * Otherwise per-vertex normals are averaged, and palette-coloured quads are built and shaded under
 * a fixed light vector. The last built quads are cached so that mapToSurfacePoint can intersect a
 * back-projected screen ray with them, and setFillPalette must have been called before a non-draft
 * draw, since quad building indexes the palette.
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
     * Grid of mapped coordinates, indexed [x][y], where a cell is null wherever the model value is
     * null; every later stage skips those cells.
     */
    protected NormalizedPointMatrix matrix;
    protected SurfaceChartDataModel model;
    /**
     * Colours chosen by a cell's average normalized z, with index 0 for the lowest; averages must
     * lie within 0..1 to stay inside the array.
     */
    protected SurfaceCellColor[] palette;
    /**
     * Quads from the most recent non-draft draw, in drawing order; still null if only the
     * wireframe has been drawn.
     */
    private SurfaceRectangle[] rectangles;

    /**
     * X and y go through null mappers and only z through the given mapper; updateMatrix runs last
     * because it reads all three mappers.
     */
    public SurfaceSeries(SurfaceChartDataModel model, AxisMapper zAxisMapper) {
        super(model);
        style.setTag("surface3D");
        this.model = model;
        xMapper = new NullAxisMapper();
        yMapper = new NullAxisMapper();
        this.zMapper = zAxisMapper;
        updateMatrix();
    }
    
    public SurfaceSeries(Matrix matrix) {
        this(new SimpleSurfaceChartDataModel(matrix), new NullAxisMapper());
    }

    public void setOutlineColor(Color color) {
        style.setColor("outline", color);
    }

    /**
     * Each colour becomes a shadowed cell colour whose alternate cell colour starts as a grey of
     * the same brightness.
     */
    public void setFillPalette(Color[] colors) {
        this.palette = new SurfaceCellColor[colors.length];
        for (int i = 0; i < palette.length; i++) {
            this.palette[i] = new SurfaceCellColor(colors[i]);
        }
    }

    /**
     * Replaces only the alternate cell colour of existing entries, so the palette must already be
     * set and colors must be at least as long as it.
     */
    public void setInversePalette(Color[] colors) {
        for (int i = 0; i < palette.length; i++) {
            this.palette[i].setCellColor(colors[i]);
        }
    }

    public void setInverseColor(Color color) {
        for (int i = 0; i < palette.length; i++) {
            this.palette[i].setCellColor(color);
        }
    }

    /**
     * Sizes the matrix from the model's grid widths and maps each non-null cell's x, y and z
     * separately.
     */
    private void updateMatrix() {
        matrix = new NormalizedPointMatrix(model.getXGridWidth(), model.getYGridWidth());
        for (int x = 0; x < matrix.resolutionX; x++) {
            for (int y = 0; y < matrix.resolutionY; y++) {
                if (model.getValueAt(x, y) != null) {
                    matrix.setXValueAt(x, y, xMapper.map(model.getXValueAt(x, y)));
                    matrix.setYValueAt(x, y, yMapper.map(model.getYValueAt(x, y)));
                    matrix.setZValueAt(x, y, zMapper.map(model.getZValueAt(x, y)));
                } else {
                    matrix.setValueAt(x, y, null);
                }
            }
        }
    }

    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        // Rebuilt before delegating so the matrix is already current when the base handling runs.
        updateMatrix();
        super.handleDataModelChangeEvent(event);
    }

    /**
     * Fills points with fresh copies of the matrix coordinates, transformed in place by the
     * projector; null matrix cells give null points.
     */
    private void projectPoints(Point3D[][] points) {
        Projector3D projector = (Projector3D) chart().projector();
        int resolutionX = matrix.resolutionX;
        int resolutionY = matrix.resolutionY;
        for (int x = 0; x < resolutionX; x++) {
            for (int y = 0; y < resolutionY; y++) {
                if (matrix.getValueAt(x, y) != null) {
                    points[x][y] = new Point3D(matrix.getXValueAt(x, y), matrix.getYValueAt(x, y), matrix.getZValueAt(x, y));
                    projector.transform(points[x][y]);
                } else {
                    points[x][y] = null;
                }
            }
        }
    }

    /**
     * Each vertex normal is the normalized sum of up to four triangle normals, one per quadrant
     * whose two neighbours exist, so a grid corner contributes at most one. The vertex order in
     * each normalTo call keeps the winding consistent, so the normals add up instead of
     * cancelling.
     */
    private void computeNormals(Point3D[][] points, Vector3D[][] vectors) {
        // Scratch vector reused for every triangle; only avg is stored per vertex.
        Vector3D normal = new Vector3D();
        for (int x = 0; x < matrix.resolutionX; x++) {
            for (int y = 0; y < matrix.resolutionY; y++) {
                Vector3D avg = new Vector3D();

                // top left
                if (!(x == 0 || y == 0 || points[x][y] == null || points[x][y - 1] == null || points[x - 1][y] == null)) {
                    normal.normalTo(points[x][y], points[x][y - 1], points[x - 1][y]);
                    avg.add(normal);
                }

                // top right
                if (!(x == matrix.resolutionX - 1 || y == 0 || points[x][y] == null || points[x + 1][y] == null || points[x][y - 1] == null)) {
                    normal.normalTo(points[x][y], points[x + 1][y], points[x][y - 1]);
                    avg.add(normal);
                }

                // bottom left
                if (!(x == 0 || y == matrix.resolutionY - 1 || points[x][y] == null || points[x - 1][y] == null || points[x][y + 1] == null)) {
                    normal.normalTo(points[x][y], points[x - 1][y], points[x][y + 1]);
                    avg.add(normal);
                }

                // bottom right
                if (!(x == matrix.resolutionX - 1 || y == matrix.resolutionY - 1 || points[x][y] == null || points[x][y + 1] == null || points[x + 1][y] == null)) {
                    normal.normalTo(points[x][y], points[x][y + 1], points[x + 1][y]);
                    avg.add(normal);
                }

                avg.normalize();
                vectors[x][y] = avg;
            }
        }
    }

    private SurfaceRectangle[] buildRectangles() {
        Point3D[][] points = new Point3D[matrix.resolutionX][matrix.resolutionY];
        projectPoints(points);

        Vector3D[][] vectors = new Vector3D[matrix.resolutionX][matrix.resolutionY];
        computeNormals(points, vectors);

        // Projects a unit step along x to see how the x axis is oriented on screen, which decides
        // the order of quads in the result.
        Projector3D projector = (Projector3D) chart().projector();
        Point3D test1 = new Point3D(0, 0.5, 0.5);
        Point3D test2 = new Point3D(1, 0.5, 0.5);
        projector.transform(test1);
        projector.transform(test2);
        // X-major when that step lowers y or z by more than half a unit.
        boolean xMajor = test1.y - test2.y > 0.5 || test1.z - test2.z > 0.5;

        // N grid points per axis give N - 1 cells.
        int xSize = matrix.resolutionX - 1;
        int ySize = matrix.resolutionY - 1;

        SurfaceRectangle[] result = new SurfaceRectangle[xSize * ySize];

        Color outline = style.getColor("outline");
        for (int y = 0; y != ySize; y++) {
            for (int x = 0; x != xSize; x++) {
                // Array order is the drawing order and, reversed, the hit-test order. For example,
                // with xSize 3 and ySize 2, cell (1, 1) lands at 1*2+1 = 3 when x-major and at
                // 1*3+1 = 4 otherwise.
                int idx = xMajor ? x * ySize + y : y * xSize + x;

                // A cell with any missing corner stays null and is skipped both when drawing and
                // when hit-testing.
                if (points[x][y] == null || points[x + 1][y] == null || points[x][y + 1] == null || points[x + 1][y + 1] == null) {
                    result[idx] = null;
                    continue;
                }

                // Average normalized z of the four corners picks the colour: with five colours, an
                // average of 0.5 gives index (int)(0.5*4) = 2 and 1.0 gives index 4.
                double avgY = (matrix.getZValueAt(x, y) + matrix.getZValueAt(x + 1, y) + matrix.getZValueAt(x, y + 1) + matrix.getZValueAt(x + 1, y + 1)) / 4;
                SurfaceCellColor top = palette[(int) (avgY * (palette.length - 1))];

                // Corners and normals are passed in the same cyclic order around the cell.
                result[idx] = new SurfaceRectangle(
                        points[x][y],
                        points[x][y + 1],
                        points[x + 1][y + 1],
                        points[x + 1][y],
                        vectors[x][y],
                        vectors[x][y + 1],
                        vectors[x + 1][y + 1],
                        vectors[x + 1][y],
                        top,
                        outline
                );
            }
        }

        return result;
    }

    public void draw(Graphics graphics) {
        Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());

        // Draft mode skips normals and shading entirely and also leaves rectangles untouched.
        if (chart().isDraftMode()) {
            drawWireframe(graphics);
            return;
        }

        drawSurface(graphics);
    }

    private void drawWireframe(Graphics graphics) {
        Projector3D projector = (Projector3D) chart().projector();
        // ymax counts the first (x) index and xmax the second, so the names are crossed relative
        // to the matrix.
        int ymax = matrix.resolutionX;
        int xmax = matrix.resolutionY;

        Point3D[][] points = new Point3D[ymax][xmax];
        projectPoints(points);

        graphics.setColor(style.getColor("wireframe"));
        Point monitor1 = new Point();
        Point monitor2 = new Point();

        // lines along the first index, one per row; gaps of missing points are skipped
        for (int row = 0; row != xmax; row++) {
            int col = 0;
            // Skips leading missing points; if it reaches the last index, no start point is
            // projected and no line is drawn for this row.
            while (points[col][row] == null && col < ymax - 1) {
                col++;
            }
            if (col != ymax - 1) {
                projector.projectTo2D(points[col][row], monitor1);
            }
            for (int i = col; i != ymax - 1; i++) {
                if (points[i + 1][row] != null) {
                    projector.projectTo2D(points[i + 1][row], monitor2);
                    graphics.drawLine(monitor1.x, monitor1.y, monitor2.x, monitor2.y);
                    monitor1.x = monitor2.x;
                    monitor1.y = monitor2.y;
                } else {
                    // Jumps over a run of missing points and makes the next present point the new
                    // start without drawing to it, leaving a gap in the line.
                    while (points[i + 1][row] == null && i + 1 < ymax - 1) {
                        i++;
                    }
                    if (i + 1 != ymax - 1) {
                        projector.projectTo2D(points[i + 1][row], monitor2);
                        monitor1.x = monitor2.x;
                        monitor1.y = monitor2.y;
                    }
                }
            }
        }

        // lines along the second index, one per column; gaps of missing points are skipped
        for (int col = 0; col != ymax; col++) {
            int row = 0;
            // Same gap handling as above, walking along the second index for one fixed first
            // index.
            while (points[col][row] == null && row < xmax - 1) {
                row++;
            }
            if (row != xmax - 1) {
                projector.projectTo2D(points[col][row], monitor1);
            }
            for (int i = row; i != xmax - 1; i++) {
                if (points[col][i + 1] != null) {
                    projector.projectTo2D(points[col][i + 1], monitor2);
                    graphics.drawLine(monitor1.x, monitor1.y, monitor2.x, monitor2.y);
                    monitor1.x = monitor2.x;
                    monitor1.y = monitor2.y;
                } else {
                    while (points[col][i + 1] == null && i + 1 < xmax - 1) {
                        i++;
                    }
                    if (i + 1 != xmax - 1) {
                        projector.projectTo2D(points[col][i + 1], monitor2);
                        monitor1.x = monitor2.x;
                        monitor1.y = monitor2.y;
                    }
                }
            }
        }
    }

    private void drawSurface(Graphics graphics) {
        Projector3D projector = (Projector3D) chart().projector();
        Environment3D environment = new Environment3D(projector);
        // The light direction is fixed for every surface draw.
        environment.setLightVector(new Vector3D(2, 0, -1));
        // Rebuilt on every draw so the quads follow the current projector orientation, and kept
        // for mapToSurfacePoint.
        rectangles = buildRectangles();

        Graphics2DFallback.strategy.setComposite(graphics, style.getComposite());
        Graphics2DFallback.strategy.setStroke(graphics, style.getStroke());
        // Quads are painted in array order, so later quads cover earlier ones.
        for (SurfaceRectangle quad : rectangles) {
            if (quad != null) {
                quad.draw(graphics, environment);
            }
        }
        Graphics2DFallback.strategy.setComposite(graphics, null);
        Graphics2DFallback.strategy.setStroke(graphics, null);
    }

    public Point3D mapToSurfacePoint(Point on2D) {
        Projector3D projector = (Projector3D) chart().projector();
        Environment3D environment = new Environment3D(projector);
        // The ray joins the back-projections of the screen point at depths -10 and 10.
        Line3D projected = new Line3D(projector.projectBackTo3D(on2D, -10), projector.projectBackTo3D(on2D, 10));

        if (rectangles == null) {
            return null;
        }
        // Searches from the last quad drawn, i.e. the one painted on top, and returns the first
        // hit after untransforming it out of projector space.
        for (int i = rectangles.length - 1; i >= 0; i--) {
            if (rectangles[i] != null) {
                Point3D pt = rectangles[i].intersection(projected);
                if (pt != null) {
                    projector.untransform(pt);
                    return pt;
                }
            }
        }
        return null;
    }

    /**
     * Shadowed surface colour that shows a separate flat cell colour on faces seen from one side.
     */
    private static class SurfaceCellColor extends ShadowedSurfaceColor {
        Color cellColor;

        public SurfaceCellColor(Color color) {
            super(color, 0.65f);
            // Zero saturation gives a grey with the base colour's hue and brightness values.
            cellColor = Color.getHSBColor(hsbH, 0, hsbB);
        }

        public void setCellColor(Color color) {
            this.cellColor = color;
        }

        public Color getColor(Environment3D environment, Vector3D direction) {
            // A negative y in the direction picks the flat cell colour, with no lighting;
            // otherwise the shaded colour from the superclass is used.
            if (direction.y < 0) {
                return cellColor;
            } else {
                return super.getColor(environment, direction);
            }
        }
    }
}
