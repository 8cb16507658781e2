/*
 * Draws a gridded surface data series in a 3D chart, either as a wireframe in draft mode or as
 * shaded, palette-coloured quads. Grid values are copied from the model through the three axis
 * mappers into a matrix, and the raw model Z range is recorded alongside it; both are rebuilt
 * whenever the model reports a change. Each draw projects the matrix points through the chart's
 * projector. The shaded path also derives vertex normals and builds one rectangle per complete
 * grid cell, then keeps them so mouse positions can later be ray-cast onto the surface. Legend
 * entries split the same Z range across the palette, formatted by a shared DecimalFormat.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.NormalizedPointMatrix;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Line3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.ShadowedSurfaceColor;
import lt.selmera.chart.chart3D.engine.SurfaceRectangle;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.NullLegendSymbol;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.models.SimpleSurfaceChartDataModel;
import lt.selmera.chart.util.Graphics2DFallback;

public class SurfaceSeries3D extends AbstractChartSeries {
    /**
     * Mapped X, Y and Z for each grid cell; cells whose model value is null are stored as null and
     * are skipped by projection, wireframe and rectangle building.
     */
    protected NormalizedPointMatrix matrix;

    protected SurfaceChartDataModel model;

    /**
     * One shadable colour per fill palette entry; each rectangle picks an entry by its average Z
     * scaled between minZ and maxZ.
     */
    protected SurfaceCellColor[] palette;

    /**
     * Rectangles from the most recent shaded draw, in paint order; null until drawSurface has run,
     * and read by mapToSurfacePoint.
     */
    private SurfaceRectangle[] surfaceRectangles;

    /**
     * Bounds of the raw model Z values over defined cells, not the mapped ones; set by
     * computeZRange and used for palette lookup and legend labels.
     */
    private double minZ, maxZ;

    private Locale locale = new Locale("en", "US");

    private NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

    /**
     * Same object as numberFormat, cast so patterns can be applied; a pattern stays in effect for
     * every later legend call.
     */
    private DecimalFormat decimalFormat = (DecimalFormat) numberFormat;

    /**
     * Number of coloured legend boxes; reset from the palette size by setFillPalette and
     * overwritten by createLegendEntries(steps).
     */
    private int legendSteps;

    /**
     * The mappers must be assigned before fillMatrix, which maps every defined cell through them.
     */
    public SurfaceSeries3D(SurfaceChartDataModel model, AxisMapper zaxisMapper) {
        super(model);
        style.setTag("surface3D");
        this.xMapper = new NullAxisMapper();
        this.yMapper = new NullAxisMapper();
        this.model = model;
        this.zMapper = zaxisMapper;
        fillMatrix();
        decimalFormat.applyPattern("##0.00");
        setFillPalette(ContourMap.createDefaultPalette(128));
    }

    public SurfaceSeries3D(Matrix matrix) {
        // Wraps a bare matrix in a simple model and uses a NullAxisMapper for Z as well.
        this(new SimpleSurfaceChartDataModel(matrix), new NullAxisMapper());
    }

    public void setOutlineColor(Color color) {
        style.setColor("outline", color);
    }

    public void setFillPalette(Color[] palette) {
        // Replaces the whole palette, wrapping each colour so it can be shaded, and resets the
        // legend box count.
        this.palette = new SurfaceCellColor[palette.length];
        for (int i = 0; i < this.palette.length; i++) {
            this.palette[i] = new SurfaceCellColor(palette[i]);
        }
        legendSteps = this.palette.length;
        // Halves the box count until it is at most 10: 128 colours give 64, 32, 16 and finally 8
        // boxes, while 10 or fewer colours keep one box each.
        while (legendSteps > 10) {
            legendSteps /= 2;
        }
    }

    public void setInversePalette(Color[] palette) {
        // Entry i takes palette[i] as its flat colour; the array is read for every index of the
        // current palette, so it needs at least that many entries.
        for (int i = 0; i < this.palette.length; i++) {
            this.palette[i].setInverseColor2(palette[i]);
        }
    }

    public void setInverseColor(Color color) {
        // Gives every palette entry the same flat colour, the one SurfaceCellColor.getColor
        // returns for normals with negative y.
        for (int i = 0; i < this.palette.length; i++) {
            this.palette[i].setInverseColor2(color);
        }
    }

    private void fillMatrix() {
        // Creates a fresh matrix sized from the model's grid widths; a null model value marks the
        // whole cell undefined, and the Z range is recomputed from the model afterwards.
        this.matrix = new NormalizedPointMatrix(model.getXGridWidth(), model.getYGridWidth());
        for (int i = 0; i < matrix.resolutionX; i++) {
            for (int j = 0; j < matrix.resolutionY; j++) {
                if (model.getValueAt(i, j) != null) {
                    matrix.setXValueAt(i, j, xMapper.map(model.getXValueAt(i, j)));
                    matrix.setYValueAt(i, j, yMapper.map(model.getYValueAt(i, j)));
                    matrix.setZValueAt(i, j, zMapper.map(model.getZValueAt(i, j)));
                } else {
                    matrix.setValueAt(i, j, null);
                }
            }
        }
        computeZRange();
    }

    protected synchronized void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        // Refreshes matrix and Z range before handing the event to the base class, so whatever it
        // triggers sees the new data.
        fillMatrix();
        super.handleDataModelChangeEvent(event);
    }

    private void projectPoints(Point3D[][] projectedPoints) {
        // Fills the caller's array with projector-transformed copies of each defined matrix point
        // and null for undefined cells; the array must be at least resolutionX by resolutionY.
        Projector3D projector = (Projector3D) chart().projector();

        int dmxr = matrix.resolutionX;
        int dmyr = matrix.resolutionY;

        for (int x = 0; x < dmxr; x++) {
            for (int y = 0; y < dmyr; y++) {
                if (matrix.getValueAt(x, y) != null) {
                    projectedPoints[x][y] =
                        new Point3D(matrix.getXValueAt(x, y), matrix.getYValueAt(x, y), matrix.getZValueAt(x, y));
                    projector.transform(projectedPoints[x][y]);
                } else {
                    projectedPoints[x][y] = null;
                }
            }
        }
    }

    private void computeNormals(Point3D[][] points, Vector3D[][] normals) {
        // Gives each vertex the normalized sum of the normals of up to four triangles it forms
        // with its horizontal and vertical neighbours; a triangle counts only if it lies inside
        // the grid and all three points are defined, so in a fully defined grid an interior vertex
        // gets four and a corner one.
        Vector3D faceNormal = new Vector3D();
        for (int x = 0; x < matrix.resolutionX; x++) {
            for (int y = 0; y < matrix.resolutionY; y++) {
                Vector3D averageNormal = new Vector3D();
                if (x != 0 && y != 0 && (points[x][y] != null) && (points[x][y - 1] != null)
                    && (points[x - 1][y] != null)) {
                    faceNormal.normalTo(points[x][y], points[x][y - 1], points[x - 1][y]);
                    averageNormal.add(faceNormal);
                }
                if (x != (matrix.resolutionX - 1) && y != 0 && (points[x][y] != null) && (points[x + 1][y] != null)
                    && (points[x][y - 1] != null)) {
                    faceNormal.normalTo(points[x][y], points[x + 1][y], points[x][y - 1]);
                    averageNormal.add(faceNormal);
                }
                if (x != 0 && y != (matrix.resolutionY - 1) && (points[x][y] != null) && (points[x - 1][y] != null)
                    && (points[x][y + 1] != null)) {
                    faceNormal.normalTo(points[x][y], points[x - 1][y], points[x][y + 1]);
                    averageNormal.add(faceNormal);
                }
                if (x != (matrix.resolutionX - 1) && y != (matrix.resolutionY - 1) && (points[x][y] != null)
                    && (points[x][y + 1] != null) && (points[x + 1][y] != null)) {
                    faceNormal.normalTo(points[x][y], points[x][y + 1], points[x + 1][y]);
                    averageNormal.add(faceNormal);
                }
                averageNormal.normalize();
                normals[x][y] = averageNormal;
            }
        }
    }

    private SurfaceRectangle[] buildRectangles() {
        // Projects the grid and computes vertex normals. It then creates one rectangle per cell of
        // four neighbouring points, coloured by the cell's average raw model Z, while a cell with
        // any undefined corner leaves a null slot.
        Point3D[][] points = new Point3D[matrix.resolutionX][matrix.resolutionY];
        projectPoints(points);

        Vector3D[][] normals = new Vector3D[matrix.resolutionX][matrix.resolutionY];
        computeNormals(points, normals);

        Projector3D projector = (Projector3D) chart().projector();
        // Projects two points that differ only in the first coordinate; if the second lands more
        // than 0.5 lower in y or z, vz switches the array to column-major order, which changes the
        // order drawSurface paints cells in.
        Point3D zstart = new Point3D(0, .5, .5);
        Point3D zend = new Point3D(1, .5, .5);
        projector.transform(zstart);
        projector.transform(zend);
        boolean vz = ((zstart.y - zend.y) > .5) || ((zstart.z - zend.z) > .5);

        int mxrm = matrix.resolutionX - 1;
        int myrm = matrix.resolutionY - 1;
        SurfaceRectangle[] rectangles = new SurfaceRectangle[mxrm * myrm];

        Color outlineColor = style.getColor("outline");
        for (int y = 0; y != myrm; y++) {
            for (int x = 0; x != mxrm; x++) {
                // For a 4 by 3 grid (3 by 2 cells), cell x=1, y=0 goes to slot 1 in row-major
                // order but slot 2 when vz is true.
                int ridx = vz ? (x * myrm + y) : (y * mxrm + x);
                if (((points[x][y]) != null)
                    && ((points[x + 1][y]) != null)
                    && ((points[x][y + 1]) != null)
                    && ((points[x + 1][y + 1]) != null)) {
                    // Uses the raw model Z rather than the mapped matrix Z, matching the scale of
                    // minZ and maxZ.
                    double avgz =
                        (((Double) model.getZValueAt(x, y)).doubleValue()
                         + ((Double) model.getZValueAt(x + 1, y)).doubleValue()
                         + ((Double) model.getZValueAt(x, y + 1)).doubleValue()
                         + ((Double) model.getZValueAt(x + 1, y + 1)).doubleValue())
                            / 4.0;
                    // With minZ 0, maxZ 10 and 128 colours, avgz 5 gives round(0.5 * 127) = 64. If
                    // every Z is equal the ratio is NaN and Math.round returns 0, so all cells
                    // take the first colour.
                    int pidx = (int) Math.round(((avgz - minZ) / (maxZ - minZ)) * (palette.length - 1));
                    SurfaceCellColor color = palette[pidx];
                    rectangles[ridx] =
                        new SurfaceRectangle(
                            points[x][y],
                            points[x][y + 1],
                            points[x + 1][y + 1],
                            points[x + 1][y],
                            normals[x][y],
                            normals[x][y + 1],
                            normals[x + 1][y + 1],
                            normals[x + 1][y],
                            color,
                            outlineColor);
                } else {
                    rectangles[ridx] = null;
                }
            }
        }

        return rectangles;
    }

    @Override
    public synchronized void draw(Graphics gc) {
        Graphics2DFallback.strategy.setHints(gc, style.getRenderingHints());
        // Draft mode draws only the projected grid lines; otherwise the shaded surface is rebuilt
        // from scratch on every call.
        if (chart().isDraftMode()) {
            drawWireframe(gc);
        } else {
            drawSurface(gc);
        }
    }

    /**
     * Draws polylines along each row of the grid, then down each column, in the wireframe style
     * colour; undefined cells break a line, with the pen point p1 moved to the next defined point
     * without drawing across the gap.
     */
    private void drawWireframe(Graphics gc) {
        Projector3D projector = (Projector3D) chart().projector();
        int dmxr = matrix.resolutionX;
        int dmyr = matrix.resolutionY;

        Point3D[][] points = new Point3D[dmxr][dmyr];
        projectPoints(points);
        gc.setColor(style.getColor("wireframe"));
        Point p1 = new Point();
        Point p2 = new Point();
        int start = 0;
        //get x-linkage lines
        {
            int y = 0;
            Point3D ps = null;
            while (y != dmyr) {
                start = 0;
                // Finds the first defined point in the row; start stops at the last column even if
                // that point is undefined, and then no segment is drawn for the row.
                while ((points[start][y] == null) && (start < (dmxr - 1))) {
                    start++;
                }
                if (start != dmxr - 1) {
                    projector.projectTo2D(points[start][y], p1);
                }

                for (int x = start; x != dmxr - 1; x++) {
                    ps = points[x + 1][y];
                    if (ps != null) {
                        projector.projectTo2D(points[x + 1][y], p2);
                        gc.drawLine(p1.x, p1.y, p2.x, p2.y);
                        p1.x = p2.x;
                        p1.y = p2.y;
                    } else {
                        // skip the gap up to the next defined point
                        while ((points[x + 1][y] == null) && (x + 1 < (dmxr - 1))) {
                            x++;
                        }
                        if (x + 1 != dmxr - 1) {
                            projector.projectTo2D(points[x + 1][y], p2);
                            p1.x = p2.x;
                            p1.y = p2.y;
                        }
                    }
                }
                y++;
            }
            //get y-linkage lines
            for (int x = 0; x != dmxr; x++) {
                // Same scan as the row pass, run down column x.
                start = 0;
                while ((points[x][start] == null) && (start < (dmyr - 1))) {
                    start++;
                }

                if (start != dmyr - 1) {
                    projector.projectTo2D(points[x][start], p1);
                }

                // y, declared for the row pass, is reused here as the step index down the column.
                for (y = start; y != dmyr - 1; y++) {
                    ps = points[x][y + 1];
                    if (ps != null) {
                        projector.projectTo2D(points[x][y + 1], p2);
                        gc.drawLine(p1.x, p1.y, p2.x, p2.y);
                        p1.x = p2.x;
                        p1.y = p2.y;
                    } else {
                        // skip the gap up to the next defined point
                        while ((points[x][y + 1] == null) && (y + 1 < (dmyr - 1))) {
                            y++;
                        }
                        if (y + 1 != dmyr - 1) {
                            projector.projectTo2D(points[x][y + 1], p2);
                            p1.x = p2.x;
                            p1.y = p2.y;
                        }
                    }
                }
            }
        }
    }

    private void drawSurface(Graphics gc) {
        Projector3D projector = (Projector3D) chart().projector();
        // A new lighting environment with a fixed light vector is built on each call.
        Environment3D environment = new Environment3D(projector);
        environment.setLightVector(new Vector3D(2, 0, -1));
        // Stored for hit-testing; rectangles are painted in array order, so later slots cover
        // earlier ones.
        surfaceRectangles = buildRectangles();
        Graphics2DFallback.strategy.setComposite(gc, style.getComposite());
        Graphics2DFallback.strategy.setStroke(gc, style.getStroke());
        for (final SurfaceRectangle surfaceRectangle : surfaceRectangles) {
            if (surfaceRectangle != null) {
                surfaceRectangle.draw(gc, environment);
            }
        }
        // Composite and stroke from the style apply only during the loop above and are reset to
        // null afterwards.
        Graphics2DFallback.strategy.setComposite(gc, null);
        Graphics2DFallback.strategy.setStroke(gc, null);
    }

    public Point3D mapToSurfacePoint(Point normalizedMousePosition) {
        Projector3D projector = (Projector3D) chart().projector();

        // The ray runs through the given position from depth -10 to depth 10.
        Point3D front = projector.projectBackTo3D(normalizedMousePosition, -10);
        Point3D back = projector.projectBackTo3D(normalizedMousePosition, 10);
        Line3D ray = new Line3D(front, back);
        // Scans from the last-painted cell back, so the hit on top wins. surfaceRectangles is only
        // set by drawSurface, so before a non-draft draw nothing is hit.
        if (surfaceRectangles == null) {
            return null;
        }
        for (int k = surfaceRectangles.length - 1; k >= 0; k--) {
            if (surfaceRectangles[k] != null) {
                Point3D ip = surfaceRectangles[k].intersection(ray);
                if (ip != null) {
                    // The hit point is converted in place with the projector's untransform before
                    // being returned.
                    projector.untransform(ip);
                    return ip;
                }
            }
        }
        return null;
    }

    public Legend.Entry[] createLegendEntries(int steps) {
        // The new count persists, so later calls without arguments use it too.
        legendSteps = steps;
        return createLegendEntries();
    }

    public Legend.Entry[] createLegendEntries(int steps, String pattern) {
        // The pattern stays applied to decimalFormat for later legend calls.
        decimalFormat.applyPattern(pattern);
        return createLegendEntries(steps);
    }

    public Legend.Entry[] createLegendEntries(String pattern) {
        decimalFormat.applyPattern(pattern);
        return createLegendEntries();
    }

    /**
     * Returns legendSteps + 2 slots: slot 0 holds the series name when it is non-empty and
     * otherwise stays null, then one coloured box per step, then a final label without a symbol
     * for the top of the range.
     */
    public Legend.Entry[] createLegendEntries() {
        if (palette.length < legendSteps) {
            // Caps the box count at the palette size so the spacing below is at least one palette
            // entry per box.
            legendSteps = palette.length;
        }
        Legend.Entry[] entries = new Legend.Entry[legendSteps + 2];
        double paletteStep = 1;
        if (legendSteps > 0) {
            // Spreads the boxes evenly over the palette: 128 colours and 8 steps give a step of
            // 127/7, about 18.14, so box indices run 0, 18, 36, and so on up to 127.
            paletteStep = (palette.length - 1) / (legendSteps - 1.0);
        }
        if ((getName() != null) && !getName().equals("")) {
            entries[0] = new Legend.Entry(getName(), null);
        }
        int i = -1;
        for (i = 0; i < legendSteps; i++) {
            // Writes the inherited symbol field, which is left holding the last box after the
            // loop.
            symbol = new LegendBoxSymbol(palette[(int) Math.round(paletteStep * i)].getBaseColor());
            // Each label marks the lower bound of an equal Z slice: minZ 0, maxZ 10 and 8 steps
            // give 0.00, 1.25, up to 8.75, and the closing label below reads 10.00.
            String label = decimalFormat.format((((maxZ - minZ) / legendSteps) * i) + minZ);
            entries[i + 1] = new Legend.Entry(label, symbol);
        }
        if (i >= 0) {
            String label = decimalFormat.format((((maxZ - minZ) / legendSteps) * i) + minZ);
            entries[i + 1] = new Legend.Entry(label, new NullLegendSymbol());
        }
        return entries;
    }

    private void computeZRange() {
        // Defined model Z values are unboxed as Double here; undefined cells are skipped.
        minZ = Double.POSITIVE_INFINITY;
        maxZ = Double.NEGATIVE_INFINITY;

        // With no defined cell the bounds stay at positive and negative infinity.
        for (int x = 0; x < matrix.resolutionX; x++) {
            for (int y = 0; y < matrix.resolutionY; y++) {
                if (model.getValueAt(x, y) != null) {
                    minZ = Math.min(minZ, ((Double) model.getZValueAt(x, y)).doubleValue());
                    maxZ = Math.max(maxZ, ((Double) model.getZValueAt(x, y)).doubleValue());
                }
            }
        }
    }

    /**
     * Palette entry that is shaded through ShadowedSurfaceColor, with a second flat colour
     * returned for normals with negative y.
     */
    private static class SurfaceCellColor extends ShadowedSurfaceColor {
        Color color;

        public SurfaceCellColor(Color color) {
            super(color, 0.65f);
            // Starts the flat colour as a grey: with saturation 0 the inherited hue has no effect,
            // and only the brightness hsbB carries over.
            this.color = Color.getHSBColor(hsbH, 0, hsbB);
        }

        public void setInverseColor2(Color color) {
            this.color = color;
        }

        @Override
        public Color getColor(Environment3D environment, Vector3D pointNormal) {
            // Normals with negative y get the flat colour unshaded; the rest are lit by the parent
            // class using the environment.
            if (pointNormal.y < 0) {
                return color;
            } else {
                return super.getColor(environment, pointNormal);
            }
        }

        public Color getBaseColor() {
            // The unshaded base colour, used for the legend boxes.
            return baseColor;
        }
    }
}
