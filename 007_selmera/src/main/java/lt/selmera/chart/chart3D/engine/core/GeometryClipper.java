/*
 * Clips the 2D footprint of lines, triangles, quads, grid faces and text-node bounds against an
 * axis-aligned rectangle. Only the x and y of each position are tested, while z is carried through
 * linear interpolation. setClipRect must be called first, because it fills the corner table, the
 * edge-vector table and the bounds that every clipping path reads. Lines get outcodes for a quick
 * accept or reject; intersect then returns segment parameters, which clipEndpoint, trimLine,
 * splitLine or subdivideLine turn into new endpoints. clipTriangle and clipQuad record crossings
 * in a ring of face vertices and a link table around the rectangle, walk both into one polygon,
 * and split that polygon into quads and triangles. Scratch state such as hitPoint, the ring
 * buffers and the outcode fields lives in instance fields, and each call overwrites it.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

/**
 * One instance keeps its clip rectangle between calls, so many lists can be clipped against a
 * single setClipRect; its scratch fields hold only the current call's values.
 */
final class GeometryClipper {

    /**
     * Mutable 2D point or direction, built from the x and y of Vector3d positions with z dropped;
     * all side and crossing tests work on it.
     */
    private static class Vector2d {
        protected double x, y;

        public Vector2d(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /** stores results of ray-edge intersections */
    private static class IntersectionPoint {
        /**
         * params[0] is the first crossing as a fraction of the segment passed to intersect (0 at
         * its start, 1 at its end). params[1] is the second crossing when both endpoints are
         * outside.
         */
        public double[] params = new double[2];
        /**
         * Rect edge numbers crossed: 0 runs along y = minY, 1 along x = maxX, 2 along y = maxY and
         * 3 along x = minX. indices[0] == -1 means no crossing, and indices[1] == -1 means only
         * one.
         */
        public int[] indices = new int[2];
        /**
         * True when intersect swapped the endpoints because the start was inside; params[0] is
         * then measured from the original end, so callers use 1 - params[0].
         */
        public boolean reversed = false;

        /**
         * Called at the start of every intersect because one instance is reused, so values from an
         * earlier segment do not survive into a result that sets only some fields.
         */
        public void reset() {
            params[0] = 0;
            params[1] = 0;
            indices[0] = 0;
            indices[1] = 0;
            reversed = false;
        }
    }

    // side region codes for Cohen-Sutherland algorithm
    private short startCode = 0;
    /**
     * Outcodes of the line currently handled by clipLine or clipLineArray; they stay set after the
     * call returns.
     */
    private short endCode = 0;

    /** output buffer for clipped lines */
    private ArrayList<Line> outputLines = new ArrayList<Line>();

    // per outside region:
    // sideFaces[side][0..3]: rect corners the segment is tested against
    // sideCorners[side][0..3]: rect edges the segment is intersected with
    private short[][] sideFaces = new short[8][4];
    /**
     * Rows are indexed by side, the value looked up in sideIndex. Sides 0 to 3 are the four corner
     * regions beyond two borders, and sides 4 to 7 are the regions beyond one border.
     */
    private short[][] sideCorners = new short[8][4];

    // maps 4-bit region code to side index
    private short[] sideIndex = new short[11];

    // clip rect corner positions and edge directions
    // [0]=corners, [1]=edge vectors
    private Vector2d[][] rectPoints = new Vector2d[2][4];

    /**
     * Read only by clipNodes, which intersects text bounds with it; it is null until setClipRect
     * runs.
     */
    private Rectangle clipRect = null;
    /**
     * Bounds for outcode; the tests are strict, so a point exactly on the border gets code 0 and
     * counts as inside.
     */
    private double minX, maxX, minY, maxY;

    // intersection of the clip rect and a text node's bounds
    private Rectangle clipResult = null;

    // polygon clipping buffers
    private Vertex[] ringVertices = new Vertex[12];
    /**
     * For each crossing slot of ringVertices, holds the ringLinks position where that crossing was
     * recorded, so the walk can leave the face there and go on around the rectangle; -1 marks
     * slots without one.
     */
    private int[] ringNext = new int[12];
    /**
     * Four groups of four, one per rect corner k. Slot 4k holds k + 1, the corner number counted
     * from 1. Slots 4k+1 to 4k+3 hold 5 when empty, or minus the ringVertices slot of a crossing
     * on rect edge k. Stepping forward through the table goes around the rectangle corner by
     * corner.
     */
    private int[] ringLinks = new int[16];

    // working state
    private int side = 0;
    /**
     * startPoint and edgeCode serve only as temporaries when intersect swaps the endpoints and
     * their codes.
     */
    private Vector2d startPoint = null;
    private short edgeCode = 0;
    /**
     * Direction of the segment being intersected, taken from the possibly swapped start;
     * segmentParam gives its results in units of this vector.
     */
    private Vector2d edgeDirection = null;
    /**
     * Created once by intersect and returned by every later call, so each result must be read
     * before the next intersect runs.
     */
    private IntersectionPoint hitPoint = null;
    private Line currentLine = null;
    private Vector2d segStart = null;
    private Vector2d segEnd = null;
    /**
     * Scratch indices for face clipping: tempIndexA is a ringVertices slot and tempIndexB a
     * ringLinks position.
     */
    int tempIndexA, tempIndexB;
    /**
     * Walk state for clipTriangle and clipQuad: loopIndex is the ring slot being visited,
     * ringCursor the ringLinks position during a rectangle walk, and edgeIndex the face edge of a
     * vertex slot.
     */
    int loopIndex = 0, ringCursor = 0, edgeIndex = 0;
    /**
     * skipFlag marks the next crossing as an entry, which is followed along the face edge rather
     * than around the rectangle. walkFlag ends a rectangle walk at the next crossing, and doneFlag
     * ends the whole polygon.
     */
    boolean skipFlag = false, walkFlag = false, doneFlag = false;
    /**
     * 0 or 1, set from orientation(face) for the face being clipped; it selects the row of every
     * winding table and the order of the output pieces.
     */
    private int orientation = 0;

    // triangle and quad edge/vertex index tables
    private static int cornerRow = 0, edgeRow = 1;
    /**
     * Row 0 lists face edges in vertex order and row 1 in reversed order. Using row 1 on a face
     * with negative winding therefore walks it the same way row 0 walks a positive one.
     */
    private int[][][] triEdgePairs = new int[2][3][2];
    private int[][][] quadEdgePairs = new int[2][4][2];
    private int[][] triVertexOrder = new int[2][3];
    private int[][] quadVertexOrder = new int[2][4];
    /**
     * edgeCodes[0][k] and edgeCodes[1][k] are the outcodes of the start and end vertex of oriented
     * face edge k. Row 0 alone holds each vertex's code exactly once, matching ring slot 3k.
     */
    private short[][] edgeCodes = new short[2][4];
    /**
     * Clipped polygon vertices in walk order, outCount of them, rebuilt for each face; the split
     * into new faces reads them from both ends.
     */
    private Vertex[] outVertices = new Vertex[10];
    private int outCount = 0;
    /**
     * Ring slot of the first crossing recorded for the current face, or -1 before any; the polygon
     * is closed when a rectangle walk reaches it again.
     */
    private int firstRingLink = -1;
    /**
     * 2D copies of the face vertices in oriented order, read only by isTriangleInside and
     * isQuadInside.
     */
    private Vector2d[] faceCorners = new Vector2d[4];
    private double crossA, crossB, crossC;
    /**
     * Per face edge, stays true only when intersect found at least one crossing on that edge. All
     * false means no edge produced a crossing.
     */
    private boolean[] insideFlags = new boolean[4];

    /**
     * Fills only fixed lookup tables; the clip rectangle comes later through setClipRect.
     */
    public GeometryClipper() {
        // side index mapping (region code bits to side number)
        sideIndex[10] = 0;
        // Outcode 10 (8|2, x < minX and y < minY) is side 0, 6 (4|2) is side 1, 5 (4|1) is side 2
        // and 9 (8|1) is side 3. The single-bit codes 2, 4, 1 and 8 are sides 4 to 7. Size 11 lets
        // the largest code, 10, index the array.
        sideIndex[6] = 1;
        sideIndex[5] = 2;
        sideIndex[9] = 3;
        sideIndex[2] = 4;
        sideIndex[4] = 5;
        sideIndex[1] = 6;
        sideIndex[8] = 7;

        // side to rect corner indices
        sideFaces[0][0] = 1; sideFaces[0][1] = 2; sideFaces[0][2] = 0; sideFaces[0][3] = 3;
        // In row 4 (y < minY), the entries {1, 2, 3, 0} put corners 1 and 0, the two ends of edge
        // 0, at positions 0 and 3 for the between-corners test; corners 2 and 3 choose the exit
        // edge.
        sideFaces[1][0] = 2; sideFaces[1][1] = 3; sideFaces[1][2] = 1; sideFaces[1][3] = 0;
        sideFaces[2][0] = 3; sideFaces[2][1] = 0; sideFaces[2][2] = 2; sideFaces[2][3] = 1;
        sideFaces[3][0] = 0; sideFaces[3][1] = 1; sideFaces[3][2] = 3; sideFaces[3][3] = 2;
        sideFaces[4][0] = 1; sideFaces[4][1] = 2; sideFaces[4][2] = 3; sideFaces[4][3] = 0;
        sideFaces[5][0] = 2; sideFaces[5][1] = 3; sideFaces[5][2] = 0; sideFaces[5][3] = 1;
        sideFaces[6][0] = 3; sideFaces[6][1] = 0; sideFaces[6][2] = 1; sideFaces[6][3] = 2;
        sideFaces[7][0] = 0; sideFaces[7][1] = 1; sideFaces[7][2] = 2; sideFaces[7][3] = 3;

        // side to rect edge indices
        sideCorners[0][0] = 0; sideCorners[0][1] = 3; sideCorners[0][2] = 2; sideCorners[0][3] = 1;
        // Row 4 {0, 1, 2, 3}: a segment from y < minY enters through edge 0 and leaves through
        // edge 1, 2 or 3. Rows 0 to 3 start with the two edges next to their corner; row 0 starts
        // with edges 0 (y = minY) and 3 (x = minX).
        sideCorners[1][0] = 1; sideCorners[1][1] = 0; sideCorners[1][2] = 3; sideCorners[1][3] = 2;
        sideCorners[2][0] = 2; sideCorners[2][1] = 1; sideCorners[2][2] = 0; sideCorners[2][3] = 3;
        sideCorners[3][0] = 3; sideCorners[3][1] = 2; sideCorners[3][2] = 1; sideCorners[3][3] = 0;
        sideCorners[4][0] = 0; sideCorners[4][1] = 1; sideCorners[4][2] = 2; sideCorners[4][3] = 3;
        sideCorners[5][0] = 1; sideCorners[5][1] = 2; sideCorners[5][2] = 3; sideCorners[5][3] = 0;
        sideCorners[6][0] = 2; sideCorners[6][1] = 3; sideCorners[6][2] = 0; sideCorners[6][3] = 1;
        sideCorners[7][0] = 3; sideCorners[7][1] = 0; sideCorners[7][2] = 1; sideCorners[7][3] = 2;

        // triangle edge pairs [orientation][edge][vertex]
        triEdgePairs[0][0][0] = 0; triEdgePairs[0][0][1] = 1;
        triEdgePairs[0][1][0] = 1; triEdgePairs[0][1][1] = 2;
        triEdgePairs[0][2][0] = 2; triEdgePairs[0][2][1] = 0;
        triEdgePairs[1][0][0] = 0; triEdgePairs[1][0][1] = 2;
        triEdgePairs[1][1][0] = 2; triEdgePairs[1][1][1] = 1;
        triEdgePairs[1][2][0] = 1; triEdgePairs[1][2][1] = 0;

        // quad edge pairs
        quadEdgePairs[0][0][0] = 0; quadEdgePairs[0][0][1] = 1;
        quadEdgePairs[0][1][0] = 1; quadEdgePairs[0][1][1] = 2;
        quadEdgePairs[0][2][0] = 2; quadEdgePairs[0][2][1] = 3;
        quadEdgePairs[0][3][0] = 3; quadEdgePairs[0][3][1] = 0;
        quadEdgePairs[1][0][0] = 0; quadEdgePairs[1][0][1] = 3;
        quadEdgePairs[1][1][0] = 3; quadEdgePairs[1][1][1] = 2;
        quadEdgePairs[1][2][0] = 2; quadEdgePairs[1][2][1] = 1;
        quadEdgePairs[1][3][0] = 1; quadEdgePairs[1][3][1] = 0;

        // vertex reorder for winding
        triVertexOrder[0][0] = 0; triVertexOrder[0][1] = 1; triVertexOrder[0][2] = 2;
        // Row 1 swaps vertices 1 and 2 to match triEdgePairs row 1, so faceCorners and the ring
        // share one vertex order.
        triVertexOrder[1][0] = 0; triVertexOrder[1][1] = 2; triVertexOrder[1][2] = 1;

        quadVertexOrder[0][0] = 0; quadVertexOrder[0][1] = 1; quadVertexOrder[0][2] = 2; quadVertexOrder[0][3] = 3;
        quadVertexOrder[1][0] = 0; quadVertexOrder[1][1] = 3; quadVertexOrder[1][2] = 2; quadVertexOrder[1][3] = 1;
    }

    /**
     * Corners run 0 = (x, y), 1 = (x + w, y), 2 = (x + w, y + h), 3 = (x, y + h). Edge vector k
     * goes from corner k to corner k + 1, so corner k + t * edge k traces rect edge k for t in
     * 0..1.
     */
    public void setClipRect(Rectangle rect) {
        rectPoints[0][0] = new Vector2d(rect.x, rect.y);
        rectPoints[0][1] = new Vector2d(rect.x + rect.width, rect.y);
        rectPoints[0][2] = new Vector2d(rect.x + rect.width, rect.y + rect.height);
        rectPoints[0][3] = new Vector2d(rect.x, rect.y + rect.height);

        rectPoints[1][0] = new Vector2d(rect.width, 0);
        rectPoints[1][1] = new Vector2d(0, rect.height);
        rectPoints[1][2] = new Vector2d(-rect.width, 0);
        rectPoints[1][3] = new Vector2d(0, -rect.height);

        // The bounds repeat the corner numbers for outcode, which takes plain doubles rather than
        // the Rectangle.
        minX = rect.x;
        minY = rect.y;
        maxX = rect.x + rect.width;
        maxY = rect.y + rect.height;

        clipRect = rect;
    }

    /** clips lines to the clip rectangle, modifying them in place */
    public <GenLine extends Line> List<GenLine> clipLines(List<GenLine> lines) {
        // Returns a new list, but every partly visible line is changed in place through
        // clipEndpoint or trimLine. Lines fully inside are added unchanged, and rejected lines are
        // left out.
        final ArrayList<GenLine> clipped = new ArrayList<GenLine>();

        for (GenLine line : lines) {
            Vector3d s = line.start.position;
            Vector3d e = line.end.position;

            short startRegion = outcode(minX, minY, maxX, maxY, s.x, s.y);
            short endRegion = outcode(minX, minY, maxX, maxY, e.x, e.y);

            // trivially rejected
            if ((startRegion & endRegion) != 0) {
                // A shared bit means both ends lie beyond the same border; for example, codes 10
                // and 8 share bit 8 (x < minX).
                continue;
            }

            // trivially accepted
            if (startRegion == 0 && endRegion == 0) {
                clipped.add(line);
                continue;
            }

            // need actual clipping
            segStart = new Vector2d(s.x, s.y);
            segEnd = new Vector2d(e.x, e.y);

            // hit is the shared hitPoint instance; its params are measured from segStart unless
            // reversed is set.
            IntersectionPoint hit = intersect(segStart, segEnd, startRegion, endRegion);
            // Codes with no common bit can still miss the rectangle; a segment from x < minX to y
            // < minY can pass outside near corner 0.
            if (hit.indices[0] == -1) {
                continue;
            }
            // Single crossing. With reversed set the start was inside, so the end moves
            // (modEndPoint 0) to 1 - params[0]. Example: rect 0..10 and line (2,5) to (12,5);
            // intersect measures 0.2 from (12,5), and 0.8 from (2,5) gives (10,5).
            if (hit.indices[1] == -1) {
                // one endpoint inside - move only the outside one
                clipped.add(clipEndpoint(line, hit.reversed ? 1.0 - hit.params[0] : hit.params[0], hit.reversed ? 0 : 1));
                continue;
            }
            // Both ends outside: params[0] and params[1] are the entry and exit, both measured
            // from the line start.
            clipped.add(trimLine(line, hit.params[0], hit.params[1]));
        }

        return clipped;
    }

    /**
     * Clips like clipLines, one line at a time through clipLine, but appends to the caller's out
     * list and returns it. Kept lines are still changed in place.
     */
    public <GenLine extends Line> List<GenLine> clipLinesInto(List<GenLine> lines, List<GenLine> out) {
        for (Line line : lines) {
            Line clipped = clipLine(line);
            if (clipped != null) {
                // The cast holds because clipLine returns either its own argument or null.
                out.add((GenLine) clipped);
            }
        }
        return out;
    }

    /**
     * Returns null when the line is rejected, otherwise the same object, possibly with moved
     * endpoints. startCode, endCode and hitPoint keep this line's values afterwards.
     */
    @SuppressWarnings("unchecked")
    private <GenLine extends Line> GenLine clipLine(GenLine line) {
        startCode = outcode(minX, minY, maxX, maxY, line.start.position.x, line.start.position.y);
        endCode = outcode(minX, minY, maxX, maxY, line.end.position.x, line.end.position.y);

        if ((startCode & endCode) != 0) {
            return null;
        }
        if (startCode == 0 && endCode == 0) {
            return line;
        }

        segStart = new Vector2d(line.start.position.x, line.start.position.y);
        segEnd = new Vector2d(line.end.position.x, line.end.position.y);

        hitPoint = intersect(segStart, segEnd, startCode, endCode);
        if (hitPoint.indices[0] == -1) {
            return null;
        }
        if (hitPoint.indices[1] == -1) {
            return clipEndpoint(line, hitPoint.reversed ? 1.0 - hitPoint.params[0] : hitPoint.params[0], hitPoint.reversed ? 0 : 1);
        }
        return trimLine(line, hitPoint.params[0], hitPoint.params[1]);
    }

    /** clips array of lines to the clip rectangle, returns only the visible parts */
    public Line[] clipLineArray(Line[] lines) {
        // Unlike clipLines, each partly visible line is replaced by a new Line from splitLine or
        // subdivideLine, which also cut the aux vertices, and the source line is left as it was.
        // outputLines is reused between calls, so it is cleared first.
        outputLines.clear();
        for (Line line : lines) {
            currentLine = line;
            startCode = outcode(minX, minY, maxX, maxY, currentLine.start.position.x, currentLine.start.position.y);
            endCode = outcode(minX, minY, maxX, maxY, currentLine.end.position.x, currentLine.end.position.y);

            if ((startCode & endCode) != 0) {
                continue;
            }
            if (startCode == 0 && endCode == 0) {
                outputLines.add(currentLine);
                continue;
            }

            segStart = new Vector2d(currentLine.start.position.x, currentLine.start.position.y);
            segEnd = new Vector2d(currentLine.end.position.x, currentLine.end.position.y);

            hitPoint = intersect(segStart, segEnd, startCode, endCode);
            if (hitPoint.indices[0] != -1) {
                // Same parameter rule as clipLines: with reversed set, kWhich 0 keeps the start
                // and cuts the end at 1 - params[0].
                if (hitPoint.indices[1] == -1) {
                    outputLines.add(splitLine(currentLine, hitPoint.reversed ? 1.0 - hitPoint.params[0] : hitPoint.params[0], hitPoint.reversed ? 0 : 1));
                } else {
                    outputLines.add(subdivideLine(currentLine, hitPoint.params[0], hitPoint.params[1]));
                }
            }
        }
        // toArray fills the presized array, so its length equals the number of visible lines.
        Line[] result = new Line[outputLines.size()];
        return outputLines.toArray(result);
    }

    // resets the ring buffer: face vertices at every third slot, rect corners in the link table
    private void buildTriangleRing(Face face, Vector2d[] corners) {
        // Slot 3k of ringVertices holds oriented face vertex k, and slots 3k + 1 and 3k + 2 take
        // up to two crossings on the face edge that leaves it. Those slots are nulled because
        // clipTriangle fills the first null one and the walk skips nulls.
        ringVertices[1] = ringVertices[2] = null;
        ringVertices[4] = ringVertices[5] = null;
        ringVertices[7] = ringVertices[8] = null;

        if (orientation == 0) {
            ringVertices[0] = face.vertices[0];
            ringVertices[3] = face.vertices[1];
            ringVertices[6] = face.vertices[2];
        } else {
            ringVertices[0] = face.vertices[0];
            ringVertices[3] = face.vertices[2];
            ringVertices[6] = face.vertices[1];
        }

        // Each group starts with its corner's number counted from 1, so a positive value other
        // than 5 always means a corner and negative values are left for crossings.
        ringLinks[0] = 1; ringLinks[1] = 5; ringLinks[2] = 5; ringLinks[3] = 5;
        ringLinks[4] = 2; ringLinks[5] = 5; ringLinks[6] = 5; ringLinks[7] = 5;
        ringLinks[8] = 3; ringLinks[9] = 5; ringLinks[10] = 5; ringLinks[11] = 5;
        ringLinks[12] = 4; ringLinks[13] = 5; ringLinks[14] = 5; ringLinks[15] = 5;

        // Only the nine triangle slots are reset, since the triangle walk stops before slot 9.
        for (int i = 0; i < 9; i++) {
            ringNext[i] = -1;
        }
    }

    /**
     * Same layout as buildTriangleRing, with a fourth vertex at slot 9 and its crossings in slots
     * 10 and 11.
     */
    private void buildQuadRing(Face face, Vector2d[] corners) {
        ringVertices[1] = ringVertices[2] = null;
        ringVertices[4] = ringVertices[5] = null;
        ringVertices[7] = ringVertices[8] = null;
        ringVertices[10] = ringVertices[11] = null;

        if (orientation == 0) {
            ringVertices[0] = face.vertices[0];
            ringVertices[3] = face.vertices[1];
            ringVertices[6] = face.vertices[2];
            ringVertices[9] = face.vertices[3];
        } else {
            // Orientation 1 stores vertices 0, 3, 2, 1 to match quadEdgePairs row 1.
            ringVertices[0] = face.vertices[0];
            ringVertices[3] = face.vertices[3];
            ringVertices[6] = face.vertices[2];
            ringVertices[9] = face.vertices[1];
        }

        ringLinks[0] = 1; ringLinks[1] = 5; ringLinks[2] = 5; ringLinks[3] = 5;
        ringLinks[4] = 2; ringLinks[5] = 5; ringLinks[6] = 5; ringLinks[7] = 5;
        ringLinks[8] = 3; ringLinks[9] = 5; ringLinks[10] = 5; ringLinks[11] = 5;
        ringLinks[12] = 4; ringLinks[13] = 5; ringLinks[14] = 5; ringLinks[15] = 5;

        for (int i = 0; i < 12; i++) {
            ringNext[i] = -1;
        }
    }

    /** clips grid faces with their lines, axis lines and text nodes against the clip rect */
    public void clipGridFaces(List<GridFace> faces) {
        // For each grid face, its own sub-face list is refilled with the clipped pieces of the
        // grid face. Its trimmed lines, axis lines, and each axis's lines and text nodes are then
        // clipped and stored back through the setters.
        Iterator<Line> lineIterator = null;
        Iterator<AxisLine> axisIterator = null;

        for (GridFace face : faces) {
            List<Face> faceList;

            faceList = face.getFaces();
            // Cleared first because clipQuad and clipTriangle only append; a grid face fully
            // inside is appended to its own list unchanged.
            faceList.clear();

            if (face.vertices.length == 4) {
                clipQuad(face, face.getFaces());
            }
            if (face.vertices.length == 3) {
                clipTriangle(face, face.getFaces());
            }

            lineIterator = face.getTrimmedLines().iterator();
            Line line;

            ArrayList<Line> clippedLines = new ArrayList<Line>();
            while (lineIterator.hasNext()) {
                line = lineIterator.next();
                // clipLine changes kept lines in place; null means the line lies outside.
                line = clipLine(line);
                if (line == null) {
                    continue;
                }

                clippedLines.add(line);
            }

            // The trimmed list is emptied once the loop over it has finished, then the kept lines
            // are stored with setLines.
            face.getTrimmedLines().clear();
            face.setLines(clippedLines);

            axisIterator = face.getAxisLines().iterator();

            AxisLine axisGrid = null;
            ArrayList<AxisLine> clippedAxes = new ArrayList<AxisLine>();

            while (axisIterator.hasNext()) {
                axisGrid = axisIterator.next();
                // The axis line itself is clipped first; an axis outside the rectangle is dropped
                // together with its lines and text nodes.
                axisGrid = clipLine(axisGrid);
                if (axisGrid == null) {
                    continue;
                }

                lineIterator = axisGrid.getLines().iterator();
                List<Line> axisLines = new ArrayList<Line>();

                while (lineIterator.hasNext()) {
                    line = lineIterator.next();
                    line = clipLine(line);
                    if (line == null) {
                        continue;
                    }

                    axisLines.add(line);
                }

                axisGrid.setLines(axisLines);
                axisGrid.setTextNodes(clipNodes(axisGrid.getTextNodes()));

                clippedAxes.add(axisGrid);
            }
            face.setAxisLines(clippedAxes);
        }
    }

    /** clips triangles and quads against the 2D clip rectangle */
    public <GenFace extends Face> List<GenFace> clipFaces(List<GenFace> faces, List<GenFace> out) {
        // Faces with 3 or 4 vertices are clipped and their visible pieces appended to out; faces
        // with any other vertex count add nothing. A face fully inside is appended as it is.
        for (GenFace face : faces) {
            if (face.vertices.length == 4) {
                clipQuad(face, out);
            }
            if (face.vertices.length == 3) {
                clipTriangle(face, out);
            }
        }
        return out;
    }

    /**
     * Works in four stages: classify each oriented edge with outcodes and intersect, record
     * crossings in ringVertices and ringLinks, walk them into outVertices, and split that polygon
     * into new faces. New faces are FaceEx when the source is one and take the source material.
     * Their vertices come from the source, from lerpVertex on edges, or from interpolateFaceVertex
     * at rect corners.
     */
    @SuppressWarnings("unchecked")
    private <GenFace extends Face> void clipTriangle(GenFace face, List<GenFace> out) {
        final boolean isFaceEx = face instanceof FaceEx;
        insideFlags[0] = true;
        insideFlags[1] = true;
        insideFlags[2] = true;

        // Sets the orientation field, which buildTriangleRing and all table lookups below read.
        orientation = orientation(face);
        buildTriangleRing(face, rectPoints[cornerRow]);
        outCount = 0;
        // Row 0 gets the code of each oriented edge's start vertex and row 1 its end; for
        // orientation 0, edge 0 runs from vertex 0 to vertex 1.
        edgeCodes[0][0] = outcode(minX, minY, maxX, maxY, (face.vertices[triEdgePairs[orientation][0][0]]).position.x, (face.vertices[triEdgePairs[orientation][0][0]]).position.y);
        edgeCodes[1][0] = outcode(minX, minY, maxX, maxY, (face.vertices[triEdgePairs[orientation][0][1]]).position.x, (face.vertices[triEdgePairs[orientation][0][1]]).position.y);
        edgeCodes[0][1] = outcode(minX, minY, maxX, maxY, (face.vertices[triEdgePairs[orientation][1][0]]).position.x, (face.vertices[triEdgePairs[orientation][1][0]]).position.y);
        edgeCodes[1][1] = outcode(minX, minY, maxX, maxY, (face.vertices[triEdgePairs[orientation][1][1]]).position.x, (face.vertices[triEdgePairs[orientation][1][1]]).position.y);
        edgeCodes[0][2] = outcode(minX, minY, maxX, maxY, (face.vertices[triEdgePairs[orientation][2][0]]).position.x, (face.vertices[triEdgePairs[orientation][2][0]]).position.y);
        edgeCodes[1][2] = outcode(minX, minY, maxX, maxY, (face.vertices[triEdgePairs[orientation][2][1]]).position.x, (face.vertices[triEdgePairs[orientation][2][1]]).position.y);

        faceCorners[0] = new Vector2d((face.vertices[triVertexOrder[orientation][0]]).position.x, (face.vertices[triVertexOrder[orientation][0]]).position.y);
        faceCorners[1] = new Vector2d((face.vertices[triVertexOrder[orientation][1]]).position.x, (face.vertices[triVertexOrder[orientation][1]]).position.y);
        faceCorners[2] = new Vector2d((face.vertices[triVertexOrder[orientation][2]]).position.x, (face.vertices[triVertexOrder[orientation][2]]).position.y);

        // All three vertices inside means the whole triangle lies in the convex rectangle, so the
        // source face is added as it is.
        if (edgeCodes[0][0] == 0 && edgeCodes[0][1] == 0 && edgeCodes[0][2] == 0) {
            out.add(face);
            return;
        }

        firstRingLink = -1;

        for (int edge = 0; edge < 3; edge++) {
            // An edge with both ends inside (combined 0) or both beyond one border (a shared bit)
            // adds no crossing.
            short combined = (short) (edgeCodes[0][edge] | edgeCodes[1][edge]);
            if (combined == 0) {
                insideFlags[edge] = false;
            } else if ((edgeCodes[0][edge] & edgeCodes[1][edge]) != 0) {
                insideFlags[edge] = false;
            } else {
                // segment crosses clip plane - find intersection
                segStart = new Vector2d(face.vertices[triEdgePairs[orientation][edge][0]].position.x, face.vertices[triEdgePairs[orientation][edge][0]].position.y);
                segEnd = new Vector2d(face.vertices[triEdgePairs[orientation][edge][1]].position.x, face.vertices[triEdgePairs[orientation][edge][1]].position.y);

                hitPoint = intersect(segStart, segEnd, edgeCodes[0][edge], edgeCodes[1][edge]);
                if (hitPoint.indices[0] == -1) {
                    insideFlags[edge] = false;
                } else if (hitPoint.indices[1] == -1) {
                    // one endpoint inside - one intersection
                    int ringIdx = edge * 3;
                    // One crossing. The new vertex's parameter is measured from the edge start,
                    // using 1 - params[0] when intersect swapped the ends.
                    tempIndexA = ringVertices[ringIdx + 1] == null ? ringIdx + 1 : ringIdx + 2;
                    ringVertices[tempIndexA] = lerpVertex(face.vertices[triEdgePairs[orientation][edge][0]], face.vertices[triEdgePairs[orientation][edge][1]], hitPoint.reversed ? 1.0 - hitPoint.params[0] : hitPoint.params[0]);

                    // A crossing on rect edge k goes into group 4k: slot 4k + 1, or 4k + 2 when
                    // another crossing already holds 4k + 1.
                    tempIndexB = hitPoint.indices[0] * 4;
                    tempIndexB++;
                    if (ringLinks[tempIndexB] != 5) {
                        tempIndexB++;
                    }
                    // The face's first crossing always lands in an empty group, so it is also
                    // written to slot 4k + 3. A rectangle walk that starts later in the same group
                    // then meets it before the next corner.
                    if (firstRingLink == -1) {
                        ringLinks[tempIndexB + 2] = -tempIndexA;
                        firstRingLink = tempIndexA;
                    }
                    // The two links point at each other: ringLinks leads from the rectangle to the
                    // ring slot, and ringNext leads from the ring slot back to the rectangle.
                    ringLinks[tempIndexB] = -tempIndexA;
                    ringNext[tempIndexA] = tempIndexB;
                } else {
                    // normal case - two intersections
                    int ringIdx = edge * 3;
                    // Both ends outside: the entry crossing takes slot 3k + 1 and the exit takes
                    // 3k + 2, in order along the edge, with params measured from the edge start.
                    tempIndexA = ringVertices[ringIdx + 1] == null ? ringIdx + 1 : ringIdx + 2;
                    ringVertices[tempIndexA] = lerpVertex(face.vertices[triEdgePairs[orientation][edge][0]], face.vertices[triEdgePairs[orientation][edge][1]], hitPoint.params[0]);

                    tempIndexB = hitPoint.indices[0] * 4;
                    tempIndexB++;
                    if (ringLinks[tempIndexB] != 5) {
                        tempIndexB++;
                    }
                    if (firstRingLink == -1) {
                        ringLinks[tempIndexB + 2] = -tempIndexA;
                        firstRingLink = tempIndexA;
                    }
                    ringNext[tempIndexA] = tempIndexB;
                    ringLinks[tempIndexB] = -tempIndexA;

                    // Moves to slot 3k + 2 for the exit crossing; firstRingLink is already set by
                    // the entry, so it is not checked again.
                    tempIndexA++;
                    ringVertices[tempIndexA] = lerpVertex(face.vertices[triEdgePairs[orientation][edge][0]], face.vertices[triEdgePairs[orientation][edge][1]], hitPoint.params[1]);

                    tempIndexB = hitPoint.indices[1] * 4;
                    tempIndexB++;
                    if (ringLinks[tempIndexB] != 5) {
                        tempIndexB++;
                    }
                    ringNext[tempIndexA] = tempIndexB;
                    ringLinks[tempIndexB] = -tempIndexA;
                }
            }
        }

        // walk the ring to collect clipped polygon vertices
        if (insideFlags[0] || insideFlags[1] || insideFlags[2]) {
            // Visits ring slots in order. A kept vertex or an entry crossing continues along the
            // face. An exit crossing hands over to the rectangle walk, which collects corners
            // until the next crossing and jumps to it.
            loopIndex = 0;
            ringCursor = 0;
            skipFlag = false;
            walkFlag = false;
            doneFlag = false;
            outCount = 0;

            while (loopIndex < (3 * 3)) {
                if (ringVertices[loopIndex] == null) {
                    loopIndex++;
                    continue;
                }
                if (loopIndex % 3 == 0) {
                    // original face vertices are kept only when inside
                    edgeIndex = loopIndex / 3;
                    // edgeCodes[0][k] is the code of the vertex in slot 3k. A vertex outside is
                    // dropped, and skipFlag marks the crossing that follows as an entry.
                    if (edgeCodes[0][edgeIndex] == 0) {
                        skipFlag = false;
                        outVertices[outCount] = ringVertices[loopIndex];
                        outCount++;
                    } else {
                        skipFlag = true;
                    }
                    loopIndex++;
                    continue;
                }

                // Every crossing reached is emitted, whether it enters or leaves.
                outVertices[outCount] = ringVertices[loopIndex];
                outCount++;

                // An entry crossing is followed along the face edge to the next ring slot.
                if (skipFlag) {
                    skipFlag = false;
                    loopIndex++;
                    continue;
                }

                // An exit crossing starts the rectangle walk at its recorded ringLinks position.
                ringCursor = ringNext[loopIndex];
                if (ringCursor == -1) {
                    continue;
                }

                walkFlag = false;
                do {
                    // Steps around the rectangle, wrapping from slot 15 back to corner 0's group.
                    ringCursor++;
                    if (ringCursor == 16) {
                        ringCursor = 0;
                    }
                    // A positive value is either the empty marker 5 or corner number n; the corner
                    // is emitted as rect corner n - 1, with depth interpolated over the face.
                    if (ringLinks[ringCursor] > 0) {
                        if (ringLinks[ringCursor] == 5) {
                            continue;
                        }
                        outVertices[outCount] = interpolateFaceVertex(rectPoints[cornerRow][ringLinks[ringCursor] - 1], face);
                        outCount++;
                        continue;
                    }
                    // Leaving from the first crossing: its own extra marker is passed over, and
                    // any other crossing ends this walk.
                    if (firstRingLink == loopIndex) {
                        if (-ringLinks[ringCursor] == firstRingLink) {
                            continue;
                        }
                        walkFlag = true;
                        continue;
                    }
                    // Reaching another crossing ends the rectangle walk; if that crossing is the
                    // first one, the polygon is closed and the ring walk stops.
                    walkFlag = true;
                    if (-ringLinks[ringCursor] != firstRingLink) {
                        continue;
                    }
                    doneFlag = true;
                    break;
                } while (!walkFlag);

                if (doneFlag) {
                    break;
                }

                // Jumps to the ring slot of the crossing reached. skipFlag makes it an entry, so
                // after it is emitted the walk goes on along the face edge.
                loopIndex = ringLinks[ringCursor];
                loopIndex = -loopIndex;
                skipFlag = true;
            }
        } else if (isTriangleInside(rectPoints[cornerRow][0])) {
            // rect lies inside the triangle - output all 4 corners
            outVertices[0] = interpolateFaceVertex(rectPoints[cornerRow][0], face);
            outVertices[1] = interpolateFaceVertex(rectPoints[cornerRow][1], face);
            outVertices[2] = interpolateFaceVertex(rectPoints[cornerRow][2], face);
            outVertices[3] = interpolateFaceVertex(rectPoints[cornerRow][3], face);
            outCount = 4;
        }

        // split the clipped polygon into quads and triangles, working in from both ends
        boolean flag = true;
        // lo and hi step inward from both ends. Each step emits quad lo-1, lo, hi, hi+1, or a
        // triangle when they meet. With outCount 6 this gives quads (0,1,4,5) and (1,2,3,4); with
        // 5, quad (0,1,3,4) then triangle (1,2,3); with 3, one triangle (0,1,2).
        int lo = 0;
        int hi = outCount - 1;

        // Orientation 0 lists each piece in walk order. The other branch lists it in reverse,
        // matching the negative winding of its source.
        if (orientation == 0) {
            for (;;) {
                if (!flag) {
                    break;
                }

                lo++; hi--;
                if (lo > hi) {
                    flag = false;
                    continue;
                }
                if (lo != hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(4);
                    } else {
                        newFace = new Face(4);
                    }
                    // When setQuad returns false the piece is not added, and splitting goes on
                    // with the next step.
                    if (newFace.setQuad(outVertices[hi], outVertices[hi + 1], outVertices[lo - 1], outVertices[lo])) {
                        newFace.color = face.color;
                        newFace.setMaterial(face.material);
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
                if (lo == hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(3);
                    } else {
                        newFace = new Face(3);
                    }
                    if (newFace.setTriangle(outVertices[hi + 1], outVertices[lo - 1], outVertices[lo])) {
                        newFace.setMaterial(face.material);
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
            }
        } else {
            while (flag) {
                lo++; hi--;
                if (lo > hi) {
                    flag = false;
                    continue;
                }
                if (lo != hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(4);
                    } else {
                        newFace = new Face(4);
                    }
                    // Same piece as the orientation 0 branch, with its vertices in reverse order.
                    if (newFace.setQuad(outVertices[lo - 1], outVertices[hi + 1], outVertices[hi], outVertices[lo])) {
                        newFace.setMaterial(face.getMaterial());
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
                if (lo == hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(3);
                    } else {
                        newFace = new Face(3);
                    }
                    if (newFace.setTriangle(outVertices[lo - 1], outVertices[hi + 1], outVertices[hi])) {
                        newFace.setMaterial(face.getMaterial());
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Same four stages as clipTriangle, over four edges and twelve ring slots, using quadEdgePairs
     * and buildQuadRing; a quad with all four vertices inside is added unchanged.
     */
    @SuppressWarnings("unchecked")
    private <GenFace extends Face> void clipQuad(GenFace face, List<GenFace> out) {
        final boolean isFaceEx = face instanceof FaceEx;
        insideFlags[0] = true;
        insideFlags[1] = true;
        insideFlags[2] = true;
        insideFlags[3] = true;

        orientation = orientation(face);
        buildQuadRing(face, rectPoints[cornerRow]);
        outCount = 0;
        edgeCodes[0][0] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][0][0]]).position.x, (face.vertices[quadEdgePairs[orientation][0][0]]).position.y);
        edgeCodes[1][0] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][0][1]]).position.x, (face.vertices[quadEdgePairs[orientation][0][1]]).position.y);
        edgeCodes[0][1] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][1][0]]).position.x, (face.vertices[quadEdgePairs[orientation][1][0]]).position.y);
        edgeCodes[1][1] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][1][1]]).position.x, (face.vertices[quadEdgePairs[orientation][1][1]]).position.y);
        edgeCodes[0][2] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][2][0]]).position.x, (face.vertices[quadEdgePairs[orientation][2][0]]).position.y);
        edgeCodes[1][2] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][2][1]]).position.x, (face.vertices[quadEdgePairs[orientation][2][1]]).position.y);
        edgeCodes[0][3] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][3][0]]).position.x, (face.vertices[quadEdgePairs[orientation][3][0]]).position.y);
        edgeCodes[1][3] = outcode(minX, minY, maxX, maxY, (face.vertices[quadEdgePairs[orientation][3][1]]).position.x, (face.vertices[quadEdgePairs[orientation][3][1]]).position.y);

        faceCorners[0] = new Vector2d((face.vertices[quadVertexOrder[orientation][0]]).position.x, (face.vertices[quadVertexOrder[orientation][0]]).position.y);
        faceCorners[1] = new Vector2d((face.vertices[quadVertexOrder[orientation][1]]).position.x, (face.vertices[quadVertexOrder[orientation][1]]).position.y);
        faceCorners[2] = new Vector2d((face.vertices[quadVertexOrder[orientation][2]]).position.x, (face.vertices[quadVertexOrder[orientation][2]]).position.y);
        faceCorners[3] = new Vector2d((face.vertices[quadVertexOrder[orientation][3]]).position.x, (face.vertices[quadVertexOrder[orientation][3]]).position.y);

        if (edgeCodes[0][0] == 0 && edgeCodes[0][1] == 0 && edgeCodes[0][2] == 0 && edgeCodes[0][3] == 0) {
            out.add(face);
            return;
        }

        firstRingLink = -1;

        for (int edge = 0; edge < 4; edge++) {
            short combined = (short) (edgeCodes[0][edge] | edgeCodes[1][edge]);
            if (combined == 0) {
                insideFlags[edge] = false;
            } else if ((edgeCodes[0][edge] & edgeCodes[1][edge]) != 0) {
                insideFlags[edge] = false;
            } else {
                // segment crosses clip plane - find intersection
                segStart = new Vector2d(face.vertices[quadEdgePairs[orientation][edge][0]].position.x, face.vertices[quadEdgePairs[orientation][edge][0]].position.y);
                segEnd = new Vector2d(face.vertices[quadEdgePairs[orientation][edge][1]].position.x, face.vertices[quadEdgePairs[orientation][edge][1]].position.y);

                hitPoint = intersect(segStart, segEnd, edgeCodes[0][edge], edgeCodes[1][edge]);
                if (hitPoint.indices[0] == -1) {
                    insideFlags[edge] = false;
                } else if (hitPoint.indices[1] == -1) {
                    // one endpoint inside - one intersection
                    int ringIdx = edge * 3;
                    tempIndexA = ringVertices[ringIdx + 1] == null ? ringIdx + 1 : ringIdx + 2;
                    ringVertices[tempIndexA] = lerpVertex(face.vertices[quadEdgePairs[orientation][edge][0]], face.vertices[quadEdgePairs[orientation][edge][1]], hitPoint.reversed ? 1.0 - hitPoint.params[0] : hitPoint.params[0]);

                    tempIndexB = hitPoint.indices[0] * 4;
                    tempIndexB++;
                    if (ringLinks[tempIndexB] != 5) {
                        tempIndexB++;
                    }
                    if (firstRingLink == -1) {
                        ringLinks[tempIndexB + 2] = -tempIndexA;
                        firstRingLink = tempIndexA;
                    }
                    ringLinks[tempIndexB] = -tempIndexA;
                    ringNext[tempIndexA] = tempIndexB;
                } else {
                    // normal case - two intersections
                    int ringIdx = edge * 3;
                    tempIndexA = ringVertices[ringIdx + 1] == null ? ringIdx + 1 : ringIdx + 2;
                    ringVertices[tempIndexA] = lerpVertex(face.vertices[quadEdgePairs[orientation][edge][0]], face.vertices[quadEdgePairs[orientation][edge][1]], hitPoint.params[0]);

                    tempIndexB = hitPoint.indices[0] * 4;
                    tempIndexB++;
                    if (ringLinks[tempIndexB] != 5) {
                        tempIndexB++;
                    }
                    if (firstRingLink == -1) {
                        ringLinks[tempIndexB + 2] = -tempIndexA;
                        firstRingLink = tempIndexA;
                    }
                    ringNext[tempIndexA] = tempIndexB;
                    ringLinks[tempIndexB] = -tempIndexA;

                    tempIndexA++;
                    ringVertices[tempIndexA] = lerpVertex(face.vertices[quadEdgePairs[orientation][edge][0]], face.vertices[quadEdgePairs[orientation][edge][1]], hitPoint.params[1]);

                    tempIndexB = hitPoint.indices[1] * 4;
                    tempIndexB++;
                    if (ringLinks[tempIndexB] != 5) {
                        tempIndexB++;
                    }
                    ringNext[tempIndexA] = tempIndexB;
                    ringLinks[tempIndexB] = -tempIndexA;
                }
            }
        }

        // walk the ring to collect clipped polygon vertices
        if (insideFlags[0] || insideFlags[1] || insideFlags[2] || insideFlags[3]) {
            loopIndex = 0;
            ringCursor = 0;
            skipFlag = false;
            walkFlag = false;
            doneFlag = false;
            outCount = 0;

            // Twelve ring slots, three per quad edge; the loop body matches the triangle walk.
            while (loopIndex < (4 * 3)) {
                if (ringVertices[loopIndex] == null) {
                    loopIndex++;
                    continue;
                }
                if (loopIndex % 3 == 0) {
                    // original face vertices are kept only when inside
                    edgeIndex = loopIndex / 3;
                    if (edgeCodes[0][edgeIndex] == 0) {
                        skipFlag = false;
                        outVertices[outCount] = ringVertices[loopIndex];
                        outCount++;
                    } else {
                        skipFlag = true;
                    }
                    loopIndex++;
                    continue;
                }

                outVertices[outCount] = ringVertices[loopIndex];
                outCount++;

                if (skipFlag) {
                    skipFlag = false;
                    loopIndex++;
                    continue;
                }

                ringCursor = ringNext[loopIndex];
                if (ringCursor == -1) {
                    continue;
                }

                walkFlag = false;
                do {
                    ringCursor++;
                    if (ringCursor == 16) {
                        ringCursor = 0;
                    }
                    if (ringLinks[ringCursor] > 0) {
                        if (ringLinks[ringCursor] == 5) {
                            continue;
                        }
                        outVertices[outCount] = interpolateFaceVertex(rectPoints[cornerRow][ringLinks[ringCursor] - 1], face);
                        outCount++;
                        continue;
                    }
                    if (firstRingLink == loopIndex) {
                        if (-ringLinks[ringCursor] == firstRingLink) {
                            continue;
                        }
                        walkFlag = true;
                        continue;
                    }
                    walkFlag = true;
                    if (-ringLinks[ringCursor] != firstRingLink) {
                        continue;
                    }
                    doneFlag = true;
                    break;
                } while (!walkFlag);

                if (doneFlag) {
                    break;
                }

                loopIndex = ringLinks[ringCursor];
                loopIndex = -loopIndex;
                skipFlag = true;
            }
        } else if (isQuadInside(rectPoints[cornerRow][0])) {
            // rect lies inside the quad - output all 4 corners
            outVertices[0] = interpolateFaceVertex(rectPoints[cornerRow][0], face);
            outVertices[1] = interpolateFaceVertex(rectPoints[cornerRow][1], face);
            outVertices[2] = interpolateFaceVertex(rectPoints[cornerRow][2], face);
            outVertices[3] = interpolateFaceVertex(rectPoints[cornerRow][3], face);
            outCount = 4;
        }

        // split the clipped polygon into quads and triangles, working in from both ends
        boolean flag = true;
        int lo = 0;
        int hi = outCount - 1;

        if (orientation == 0) {
            for (;;) {
                if (!flag) {
                    break;
                }

                lo++; hi--;
                if (lo > hi) {
                    flag = false;
                    continue;
                }
                if (lo != hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(4);
                    } else {
                        newFace = new Face(4);
                    }
                    // The same piece as in the triangle's orientation 0 branch, rotated to start
                    // at hi + 1.
                    if (newFace.setQuad(outVertices[hi + 1], outVertices[lo - 1], outVertices[lo], outVertices[hi])) {
                        newFace.color = face.color;
                        newFace.setMaterial(face.material);
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
                if (lo == hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(3);
                    } else {
                        newFace = new Face(3);
                    }
                    if (newFace.setTriangle(outVertices[hi + 1], outVertices[lo - 1], outVertices[lo])) {
                        newFace.setMaterial(face.material);
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
            }
        } else {
            while (flag) {
                lo++; hi--;
                if (lo > hi) {
                    flag = false;
                    continue;
                }
                if (lo != hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(4);
                    } else {
                        newFace = new Face(4);
                    }
                    if (newFace.setQuad(outVertices[lo - 1], outVertices[hi + 1], outVertices[hi], outVertices[lo])) {
                        newFace.setMaterial(face.getMaterial());
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
                if (lo == hi) {
                    Face newFace = null;
                    if (isFaceEx) {
                        newFace = new FaceEx(3);
                    } else {
                        newFace = new Face(3);
                    }
                    if (newFace.setTriangle(outVertices[lo - 1], outVertices[hi + 1], outVertices[hi])) {
                        newFace.setMaterial(face.getMaterial());
                        out.add((GenFace) newFace);
                    } else {
                        continue;
                    }
                }
            }
        }
    }

    /** trims text node bounds to the clip rectangle, dropping nodes left empty */
    private List<TextNode> clipNodes(List<TextNode> nodes) {
        // Sets each kept node's bounds to its intersection with clipRect and returns the kept
        // nodes in a new list. clipRect starts null, so setClipRect must have run.
        ArrayList<TextNode> trimmed = new ArrayList<TextNode>();

        for (TextNode node : nodes) {
            clipResult = clipRect.intersection(node.bounds);
            // Rectangle.intersection gives a rectangle with non-positive width or height when
            // there is no overlap, and isEmpty reports that.
            if (clipResult.isEmpty()) {
                continue;
            }
            node.setBounds(clipResult);
            trimmed.add(node);
        }

        return trimmed;
    }

    /** checks whether the first clip rect corner lies inside the triangle */
    private boolean isTriangleInside(Vector2d corner) {
        // The three cross products are signed areas of rect corner 0 against edges 0 to 2, 2 to 1
        // and 1 to 0. Equal strict signs mean inside whatever the winding, and a point on an edge
        // gives 0 and fails the test.
        crossA = cross2(faceCorners[0], faceCorners[2], rectPoints[cornerRow][0]);
        crossB = cross2(faceCorners[2], faceCorners[1], rectPoints[cornerRow][0]);
        crossC = cross2(faceCorners[1], faceCorners[0], rectPoints[cornerRow][0]);

        if ((crossA > 0 && crossB > 0 && crossC > 0) || (crossA < 0 && crossB < 0 && crossC < 0)) {
            return true;
        }
        return false;
    }

    /** checks whether the first clip rect corner lies inside the quad */
    private boolean isQuadInside(Vector2d corner) {
        // Splits the quad along the diagonal from vertex 0 to vertex 2 and tests triangles (0, 2,
        // 1) and (0, 2, 3), reusing crossA for the shared diagonal. The tests are non-strict, so a
        // point on an edge or on the diagonal counts as inside.
        crossA = cross2(faceCorners[0], faceCorners[2], rectPoints[cornerRow][0]);
        crossB = cross2(faceCorners[2], faceCorners[1], rectPoints[cornerRow][0]);
        crossC = cross2(faceCorners[1], faceCorners[0], rectPoints[cornerRow][0]);

        if ((crossA >= 0 && crossB >= 0 && crossC >= 0) || (crossA <= 0 && crossB <= 0 && crossC <= 0)) {
            return true;
        }

        // For the second triangle only the two edges away from the diagonal are recomputed.
        crossB = cross2(faceCorners[2], faceCorners[3], rectPoints[cornerRow][0]);
        crossC = cross2(faceCorners[3], faceCorners[0], rectPoints[cornerRow][0]);

        if ((crossA >= 0 && crossB >= 0 && crossC >= 0) || (crossA <= 0 && crossB <= 0 && crossC <= 0)) {
            return true;
        }

        return false;
    }

    /** finds out the intersection point parameters for cohen-sutherland */
    private IntersectionPoint intersect(Vector2d s, Vector2d e, short sc, short ec) {
        // Finds where segment s to e crosses the rectangle border, given outcodes sc and ec with
        // no common bit, and returns the shared hitPoint. With one end inside it gives one
        // crossing (indices[1] = -1). With both outside it gives entry and exit, or indices[0] =
        // -1 for a miss. Side tests use cross2 against rect corners, and parameters come from
        // segmentParam along edgeDirection.
        if (hitPoint == null) {
            hitPoint = new IntersectionPoint();
        } else {
            hitPoint.reset();
        }

        // One endpoint inside: s is made the outside one so the side comes from its code; params
        // are then measured from that outside point.
        if (sc == 0 || ec == 0) {
            hitPoint.reversed = false;
            // edgeCode and startPoint hold the old values while the codes and points are swapped.
            if (sc == 0) {
                edgeCode = sc;
                sc = ec;
                ec = edgeCode;
                startPoint = s; s = e; e = startPoint;
                hitPoint.reversed = true;
            }

            side = (int) sideIndex[sc];
            edgeDirection = new Vector2d(e.x - s.x, e.y - s.y);

            if (side < 4) {
                // corner region - pick the rect edge the segment crosses
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][2]], e) > 0) {
                    // The sign of cross2 against the corner nearest the region,
                    // sideFaces[side][2], tells which of the two adjacent rect edges the segment
                    // reaches. For side 0, that corner is 0 at (minX, minY), and the edges are
                    // sideCorners[0][0] = 0 and [1] = 3.
                    if (cross2(s, rectPoints[cornerRow][sideFaces[side][3]], e) < 0) {
                        hitPoint.params[0] = segmentParam(rectPoints[cornerRow][sideCorners[side][1]], rectPoints[edgeRow][sideCorners[side][1]], s, edgeDirection);
                        hitPoint.indices[0] = sideCorners[side][1];
                        hitPoint.indices[1] = -1;
                    }
                    return hitPoint;
                }
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][0]], e) > 0) {
                    hitPoint.params[0] = segmentParam(rectPoints[cornerRow][sideCorners[side][0]], rectPoints[edgeRow][sideCorners[side][0]], s, edgeDirection);
                    hitPoint.indices[0] = sideCorners[side][0];
                    hitPoint.indices[1] = -1;
                }
                return hitPoint;
            }

            // Edge region: the only border between the outside point and the inside one is edge
            // sideCorners[side][0]. For side 5 with rect 0..10, s = (12,5) and e = (2,5), the
            // direction is (-10,0), giving t = 0.2 and the point (10,5).
            hitPoint.params[0] = segmentParam(rectPoints[cornerRow][sideCorners[side][0]], rectPoints[edgeRow][sideCorners[side][0]], s, edgeDirection);
            hitPoint.indices[0] = sideCorners[side][0];
            hitPoint.indices[1] = -1;
            return hitPoint;
        }

        // Both ends outside: the side is taken from the start code, and the entry and exit are
        // searched from there.
        side = (int) sideIndex[sc];
        edgeDirection = new Vector2d(e.x - s.x, e.y - s.y);

        if (side < 4) {
            // corner case check
            if (cross2(s, rectPoints[cornerRow][sideFaces[side][2]], e) > 0) {
                // Entry is chosen as in the one-inside case, except that a segment passing on the
                // far side of both tested corners misses, and the result comes back with both
                // indices -1.
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][3]], e) < 0) {
                    hitPoint.params[0] = segmentParam(rectPoints[cornerRow][sideCorners[side][1]], rectPoints[edgeRow][sideCorners[side][1]], s, edgeDirection);
                    hitPoint.indices[0] = sideCorners[side][1];
                } else {
                    hitPoint.indices[0] = -1;
                    hitPoint.indices[1] = -1;
                    return hitPoint;
                }
            } else {
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][0]], e) > 0) {
                    hitPoint.params[0] = segmentParam(rectPoints[cornerRow][sideCorners[side][0]], rectPoints[edgeRow][sideCorners[side][0]], s, edgeDirection);
                    hitPoint.indices[0] = sideCorners[side][0];
                } else {
                    hitPoint.indices[0] = -1;
                    hitPoint.indices[1] = -1;
                    return hitPoint;
                }
            }

            // Exit: the sign against the opposite corner, sideFaces[side][1], picks between the
            // two far edges sideCorners[side][2] and [3].
            if (cross2(s, rectPoints[cornerRow][sideFaces[side][1]], e) > 0) {
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][3]], e) < 0) {
                    hitPoint.params[1] = segmentParam(rectPoints[cornerRow][sideCorners[side][2]], rectPoints[edgeRow][sideCorners[side][2]], s, edgeDirection);
                    hitPoint.indices[1] = sideCorners[side][2];
                }
            } else {
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][0]], e) > 0) {
                    hitPoint.params[1] = segmentParam(rectPoints[cornerRow][sideCorners[side][3]], rectPoints[edgeRow][sideCorners[side][3]], s, edgeDirection);
                    hitPoint.indices[1] = sideCorners[side][3];
                }
            }
        } else {
            // Edge region: the segment must pass between sideFaces[side][0] and [3], the two ends
            // of the entry edge, or it misses. For rect 0..10 with s = (5,-5), e = (5,15): cross2
            // gives 100 to corner 1 and -100 to corner 0, so the segment enters edge 0 at t =
            // 0.25.
            if (!(cross2(s, rectPoints[cornerRow][sideFaces[side][0]], e) > 0)) {
                hitPoint.indices[0] = -1;
                hitPoint.indices[1] = -1;
                return hitPoint;
            }
            if (!(-cross2(s, rectPoints[cornerRow][sideFaces[side][3]], e) > 0)) {
                hitPoint.indices[0] = -1;
                hitPoint.indices[1] = -1;
                return hitPoint;
            }
            hitPoint.params[0] = segmentParam(rectPoints[cornerRow][sideCorners[side][0]], rectPoints[edgeRow][sideCorners[side][0]], s, edgeDirection);
            hitPoint.indices[0] = sideCorners[side][0];
            // Exit: the first far corner passed on the negative side fixes the exit edge, falling
            // back to sideCorners[side][3]. In the example, corner 2 gives 100 and corner 3 gives
            // -100, so the segment leaves through edge 2 at t = 0.75.
            if (cross2(s, rectPoints[cornerRow][sideFaces[side][1]], e) < 0) {
                hitPoint.params[1] = segmentParam(rectPoints[cornerRow][sideCorners[side][1]], rectPoints[edgeRow][sideCorners[side][1]], s, edgeDirection);
                hitPoint.indices[1] = sideCorners[side][1];
            } else {
                if (cross2(s, rectPoints[cornerRow][sideFaces[side][2]], e) < 0) {
                    hitPoint.params[1] = segmentParam(rectPoints[cornerRow][sideCorners[side][2]], rectPoints[edgeRow][sideCorners[side][2]], s, edgeDirection);
                    hitPoint.indices[1] = sideCorners[side][2];
                } else {
                    hitPoint.params[1] = segmentParam(rectPoints[cornerRow][sideCorners[side][3]], rectPoints[edgeRow][sideCorners[side][3]], s, edgeDirection);
                    hitPoint.indices[1] = sideCorners[side][3];
                }
            }
        }

        return hitPoint;
    }

    /** returns region code of point (x, y) relative to the given bounds */
    private static short outcode(double minX, double minY, double maxX, double maxY, double x, double y) {
        // A point carries at most one x bit and one y bit, so codes range from 0 to 10; the strict
        // comparisons put border points inside.
        short code;
        code = 0;
        if (y > maxY) {
            code |= (short) 1; // pos y
        }
        if (y < minY) {
            code |= (short) 2; // neg y
        }
        if (x > maxX) {
            code |= (short) 4; // pos x
        }
        if (x < minX) {
            code |= (short) 8; // neg x
        }
        return code;
    }

    /**
     * Find parameter value on segment with point p and direction
     * @return line parameter, zero to one ( 0.0 - 1.0 ) range is basically the segment
     */
    private static double segmentParam(Vector2d p, Vector2d d, Vector2d s, Vector2d e) {
        // Solves s + t * e = p + u * d for t by crossing both sides with d, giving t = ((p - s) x
        // d) / (e x d). Example: p = (0,10) and d = (0,-10) (edge 3 of a 0..10 rect), s = (-5,5),
        // e = (10,0): cross = -100, numerator = -50, t = 0.5, the point (0,5).
        double cross, result;
        Vector2d diff = new Vector2d(p.x - s.x, p.y - s.y);
        cross = (e.x * d.y) - (d.x * e.y);

        // Parallel directions have no single crossing; -1 lies outside the segment's 0..1 range.
        if (cross == 0) {
            // parallel lines
            return -1;
        } else {
            // calculate segment parameters
            result = ((diff.x * d.y) - (d.x * diff.y)) / cross;
        }
        return result;
    }

    /** returns 2D cross product of triangle defined by a,b,c */
    private static double cross2(Vector2d a, Vector2d b, Vector2d c) {
        // Positive when c lies counter-clockwise from b around a in a y-up frame, negative when
        // clockwise, and zero when the three points are collinear.
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /** determines face winding by 2D cross product of first three vertices */
    private static int orientation(Face face) {
        // Uses only the first three vertices. A positive or zero cross product gives 0 and a
        // negative one gives 1, which selects the reversed rows of the winding tables.
        int result = 0;
        Vector2d b = new Vector2d(face.vertices[1].position.x, face.vertices[1].position.y);
        Vector2d c = new Vector2d(face.vertices[2].position.x, face.vertices[2].position.y);
        Vector2d a = new Vector2d(face.vertices[0].position.x, face.vertices[0].position.y);
        double cross = cross2(a, b, c);

        if (cross < (double) 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Replaces the end position (modEndPoint 0) or the start position (any other value) with start
     * + t * (end - start), measured from the unchanged start, and returns the same line.
     */
    private static <GenLine extends Line> GenLine clipEndpoint(GenLine line, double t, int modEndPoint) {
        Vector3d trimmed = Vector3d.add(line.start.position, Vector3d.scale(t, Vector3d.sub(line.end.position, line.start.position)));

        if (modEndPoint == 0) {
            line.getEnd().position = trimmed;
            return line;
        }
        line.getStart().position = trimmed;
        return line;
    }

    /**
     * Builds a new line that keeps a copy of one original endpoint and gets a new vertex at
     * parameter t. The aux pair is cut at the same t along its own segment, and color and style
     * are copied.
     */
    private static Line splitLine(Line line, double t, int kWhich) {
        Line line2 = new Line();
        line2.color = line.color;
        line2.setStyle(line.getStyle());

        Vector3d mainCross = Vector3d.sub(line.end.position, line.start.position);
        Vector3d shadowCross = Vector3d.sub(line.auxEnd.position, line.auxStart.position);

        Vertex mainS, mainE, shadowS, shadowE;

        // kWhich 0: copies of the start vertices stay, and new end vertices are placed at t along
        // the main and aux segments.
        if (kWhich == 0) {
            mainS = line.start.copy();
            mainE = new Vertex();
            shadowS = line.auxStart.copy();
            shadowE = new Vertex();

            mainE.setPosition(Vector3d.add(line.start.position, Vector3d.scale(t, mainCross)));
            shadowE.setPosition(Vector3d.add(line.auxStart.position, Vector3d.scale(t, shadowCross)));

            line2.setVertices(mainS, mainE);
            line2.setAuxVertices(shadowS, shadowE);
            return line2;
        }

        // kWhich 1: copies of the end vertices stay, and new start vertices are placed at t from
        // the original starts.
        if (kWhich == 1) {
            mainS = new Vertex();
            mainE = line.end.copy();
            shadowS = new Vertex();
            shadowE = line.auxEnd.copy();

            mainS.setPosition(Vector3d.add(line.start.position, Vector3d.scale(t, mainCross)));
            shadowS.setPosition(Vector3d.add(line.auxStart.position, Vector3d.scale(t, shadowCross)));

            line2.setVertices(mainS, mainE);
            line2.setAuxVertices(shadowS, shadowE);
        }

        return line2;
    }

    /**
     * Both parameters are measured from the original start, so the end is moved before the start;
     * moving the start first would offset the new end from the moved start. Example: t1 = 0.25 and
     * t2 = 0.75 on (5,-5) to (5,15) give (5,0) to (5,10).
     */
    private static <GenLine extends Line> GenLine trimLine(GenLine line, double t1, double t2) {
        Vector3d dir = Vector3d.sub(line.end.position, line.start.position);

        line.end.position = Vector3d.add(line.start.position, Vector3d.scale(t2, dir));
        line.start.position = Vector3d.add(line.start.position, Vector3d.scale(t1, dir));

        return line;
    }

    /**
     * Works like trimLine but returns a new Line with four new vertices, cuts the aux pair at the
     * same t1 and t2, and leaves the source line unchanged.
     */
    private static Line subdivideLine(Line line, double t1, double t2) {
        Line line2 = new Line();
        line2.setStyle(line.getStyle());

        Vector3d dir = Vector3d.sub(line.end.position, line.start.position);
        Vector3d shadowDir = Vector3d.sub(line.auxEnd.position, line.auxStart.position);

        Vertex mainS, mainE, shadowS, shadowE;
        mainS = new Vertex();
        mainE = new Vertex();
        shadowS = new Vertex();
        shadowE = new Vertex();

        // both parameters are measured from the segment start
        mainS.setPosition(Vector3d.add(line.start.position, Vector3d.scale(t1, dir)));
        mainE.setPosition(Vector3d.add(line.start.position, Vector3d.scale(t2, dir)));
        shadowS.setPosition(Vector3d.add(line.auxStart.position, Vector3d.scale(t1, shadowDir)));
        shadowE.setPosition(Vector3d.add(line.auxStart.position, Vector3d.scale(t2, shadowDir)));

        line2.color = line.color;
        line2.setVertices(mainS, mainE);
        line2.setAuxVertices(shadowS, shadowE);

        return line2;
    }

    /**
     * Returns a new vertex at a + t * (b - a); only its position is set.
     */
    private static Vertex lerpVertex(Vertex a, Vertex b, double t) {
        Vertex result = new Vertex();
        Vector3d cross = Vector3d.sub(b.position, a.position);
        result.setPosition(Vector3d.add(a.position, Vector3d.scale(t, cross)));
        return result;
    }

    /**
     * Finds where pos lies in the frame of face vertices 0, 1 and 2 using their 2D positions, then
     * applies the same weights to the 3D positions so that z follows the plane through those three
     * vertices. Quads use only their first three vertices.
     */
    private static Vertex interpolateFaceVertex(Vector2d pos, Face face) {
        Vertex result = new Vertex();
        Vector2d v2 = new Vector2d(pos.x - face.vertices[0].position.x, pos.y - face.vertices[0].position.y);
        Vector2d v0 = new Vector2d(face.vertices[1].position.x - face.vertices[0].position.x, face.vertices[1].position.y - face.vertices[0].position.y);
        Vector2d v1 = new Vector2d(face.vertices[2].position.x - face.vertices[0].position.x, face.vertices[2].position.y - face.vertices[0].position.y);

        // den is the 2D cross product of the first two edges, and u and v solve pos - p0 = u * v0
        // + v * v1 by Cramer's rule. For vertices (0,0), (10,0), (0,10) and pos (5,5): den = 100,
        // numU = numV = 50, so u = v = 0.5.
        double den = (v0.x * v1.y) - (v1.x * v0.y);
        double numU = (v2.x * v1.y) - (v1.x * v2.y);
        double numV = (v0.x * v2.y) - (v2.x * v0.y);
        double u = numU / den;
        double v = numV / den;

        // The weights are applied to 3D edges. In the example, the resulting z is z0 + 0.5 * (z1 -
        // z0) + 0.5 * (z2 - z0).
        Vector3d v0_3 = Vector3d.sub(face.vertices[1].position, face.vertices[0].position);
        Vector3d v1_3 = Vector3d.sub(face.vertices[2].position, face.vertices[0].position);

        result.setPosition(Vector3d.add(Vector3d.add(face.vertices[0].position.getCopy(), Vector3d.scale(u, v0_3)),
                Vector3d.scale(v, v1_3)));

        return result;
    }
}
