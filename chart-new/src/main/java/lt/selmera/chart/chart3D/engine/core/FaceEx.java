/*
 * Adds to a Face a second vertex set (vEx1..vEx4) that feeds outline edges and their per-edge ids,
 * plus per-frame sort data derived from the base vertices v1..v4. Outline work runs through
 * setVerticesEx, updateVertexExPackets and getPossibleOutlines, and then setOutlineId by edge
 * index. Sort work runs setPainterSortProperties, which sorts the base vertices into
 * orderedVectors and then derives the axis extents from them. The overlap, same-vertex and inside
 * tests then compare two faces using that cached state, while areEdgesIntersecting reads the
 * vertices in winding order instead.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.Arrays;
import java.util.Comparator;

import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Face with extra vertices, outline ids and painter-sort data. isSameVerticiesFace and
 * hasVerticiesInside read orderedVectors on both faces, and the extents
 * stay 0, so setPainterSortProperties must run on both faces first.
 */
class FaceEx extends Face
{
  /**
   * The extra vertices. A null vEx4 marks a triangle and decides whether getPossibleOutlines
   * yields three edges or four.
   */
  protected Vertex vEx1;
  protected Vertex vEx2;
  protected Vertex vEx3;
  protected Vertex vEx4;

  /**
   * One id per outline edge, indexed 0 to 3 by setOutlineId and getOutlineId. Both setVerticesEx
   * overloads reset all four to 0.
   */
  protected int outlineId1;
  protected int outlineId2;
  protected int outlineId3;
  protected int outlineId4;

  /**
   * Stays -1 until setPainterSortProperties stores its counter.
   */
  protected int painterSortId = -1;

  // stores possible outline lines
  private OutlineLine[] edges = null;

  protected boolean marked;
  protected boolean moved;

  /**
   * Base vertex vectors sorted by orderedVectorSortComparator, so two faces with the same corners
   * in any winding get the same order. Null until setPainterSortProperties runs.
   */
  private Vector3d[] orderedVectors;

  /**
   * Axis-aligned bounds of orderedVectors, filled by computeExtents.
   */
  protected double minX, maxX;
  protected double minY, maxY;
  protected double minZ, maxZ;

  public FaceEx(int counter)
  {
    super();
  }

  public void setVerticesEx(Vertex vEx1, Vertex vEx2, Vertex vEx3)
  {
    this.vEx1 = vEx1;
    this.vEx2 = vEx2;
    this.vEx3 = vEx3;
    // Clearing vEx4 makes the face a triangle for getPossibleOutlines, even if it was a quad
    // before.
    this.vEx4 = null;

    outlineId1 = 0;
    outlineId2 = 0;
    outlineId3 = 0;
    outlineId4 = 0;
  }

  public void setVerticesEx(Vertex v1Ex, Vertex v2Ex, Vertex v3Ex, Vertex v4Ex)
  {
    vEx1 = v1Ex;
    vEx2 = v2Ex;
    vEx3 = v3Ex;
    vEx4 = v4Ex;

    outlineId1 = 0;
    outlineId2 = 0;
    outlineId3 = 0;
    outlineId4 = 0;
  }

  /**
   * Edge i joins extra vertex i to vertex i+1, the last wrapping to the first, and carries index i
   * for setOutlineId. The cached edges array itself is returned, so each call overwrites lines a
   * caller kept from an earlier call. The array is rebuilt only when the face switches between
   * three and four vertices.
   */
  public OutlineLine[] getPossibleOutlines()
  {
    if (vEx4 == null)
    {
      // A four-slot array left over from a quad cannot be reused for a triangle, so it is
      // replaced.
      if (edges == null || edges.length == 4)
      {
        edges = new OutlineLine[3];
        edges[0] = new OutlineLine(vEx1.positionId, vEx2.positionId, this, 0);
        edges[1] = new OutlineLine(vEx2.positionId, vEx3.positionId, this, 1);
        edges[2] = new OutlineLine(vEx3.positionId, vEx1.positionId, this, 2);
      }
      else
      {
        edges[0].set(vEx1.positionId, vEx2.positionId, this, 0);
        edges[1].set(vEx2.positionId, vEx3.positionId, this, 1);
        edges[2].set(vEx3.positionId, vEx1.positionId, this, 2);
      }
      return edges;
    }

    if (edges == null || edges.length == 3)
    {
      edges = new OutlineLine[4];
      edges[0] = new OutlineLine(vEx1.positionId, vEx2.positionId, this, 0);
      edges[1] = new OutlineLine(vEx2.positionId, vEx3.positionId, this, 1);
      edges[2] = new OutlineLine(vEx3.positionId, vEx4.positionId, this, 2);
      edges[3] = new OutlineLine(vEx4.positionId, vEx1.positionId, this, 3);
    }
    else
    {
      edges[0].set(vEx1.positionId, vEx2.positionId, this, 0);
      edges[1].set(vEx2.positionId, vEx3.positionId, this, 1);
      edges[2].set(vEx3.positionId, vEx4.positionId, this, 2);
      edges[3].set(vEx4.positionId, vEx1.positionId, this, 3);
    }
    return edges;
  }

  /**
   * Indexes outside 0 to 3 are ignored here, and getOutlineId reads them back as 0.
   */
  public void setOutlineId(int index, int outlineId)
  {
    switch (index)
    {
      case 0:
        outlineId1 = outlineId;
        break;
      case 1:
        outlineId2 = outlineId;
        break;
      case 2:
        outlineId3 = outlineId;
        break;
      case 3:
        outlineId4 = outlineId;
        break;
    }
  }

  public int getOutlineId(int index)
  {
    switch (index)
    {
      case 0:
        return outlineId1;
      case 1:
        return outlineId2;
      case 2:
        return outlineId3;
      case 3:
        return outlineId4;
    }
    return 0;
  }

  /**
   * Calls updatePositionId on each extra vertex and skips a missing fourth. getPossibleOutlines
   * reads positionId from these same vertices.
   */
  public void updateVertexExPackets()
  {
    vEx1.updatePositionId();
    vEx2.updatePositionId();
    vEx3.updatePositionId();
    if (vEx4 != null)
    {
      vEx4.updatePositionId();
    }
  }

  /**
   * Reads orderedVectors, so computeOrderedVertexList must run first. The fourth slot exists
   * exactly when v4 is non-null, because both methods test v4.
   */
  private void computeExtents()
  {
    minX = Math.min(orderedVectors[0].x, Math.min(orderedVectors[1].x, orderedVectors[2].x));
    maxX = Math.max(orderedVectors[0].x, Math.max(orderedVectors[1].x, orderedVectors[2].x));
    minY = Math.min(orderedVectors[0].y, Math.min(orderedVectors[1].y, orderedVectors[2].y));
    maxY = Math.max(orderedVectors[0].y, Math.max(orderedVectors[1].y, orderedVectors[2].y));
    minZ = Math.min(orderedVectors[0].z, Math.min(orderedVectors[1].z, orderedVectors[2].z));
    maxZ = Math.max(orderedVectors[0].z, Math.max(orderedVectors[1].z, orderedVectors[2].z));

    if (v4 != null)
    {
      minX = Math.min(minX, orderedVectors[3].x);
      maxX = Math.max(maxX, orderedVectors[3].x);
      minY = Math.min(minY, orderedVectors[3].y);
      maxY = Math.max(maxY, orderedVectors[3].y);
      minZ = Math.min(minZ, orderedVectors[3].z);
      maxZ = Math.max(maxZ, orderedVectors[3].z);
    }
  }

  /**
   * Two intervals overlap when each starts before the other ends, with 0.00001 slack so that
   * touching ranges count. For [0,1] and [1.000005,2], 1.000005 < 1.00001 and 0 < 2.00001, so the
   * result is true.
   */
  private static boolean extentsOverlap(double e1min, double e1max, double e2min, double e2max)
  {
    return (e2min < e1max + 0.00001 && e1min < e2max + 0.00001);
  }

  public boolean areOverlappingInZ(FaceEx other)
  {
    return extentsOverlap(minZ, maxZ, other.minZ, other.maxZ);
  }

  public boolean areOverlappingInXAndY(FaceEx other)
  {
    return extentsOverlap(minX, maxX, other.minX, other.maxX) && extentsOverlap(minY, maxY, other.minY, other.maxY);
  }

  /**
   * True when both X bounds match within DoubleComparator tolerance, or when both Y bounds do. The
   * other axis is not checked.
   */
  public boolean areInSameXOrY(FaceEx other)
  {
    return (DoubleComparator.equals(minX, other.minX) && DoubleComparator.equals(maxX, other.maxX)) ||
           (DoubleComparator.equals(minY, other.minY) && DoubleComparator.equals(maxY, other.maxY));
  }

  /**
   * Reuses the array when the vertex count is unchanged, otherwise allocates 3 or 4 slots.
   */
  private void computeOrderedVertexList()
  {
    boolean isAQuad = v4 != null;
    int vectorsCount = isAQuad ? 4 : 3;
    if (orderedVectors == null || orderedVectors.length != vectorsCount)
      orderedVectors = new Vector3d[vectorsCount];

    // The array holds references to the vertices' own vec objects, so later moves of those vectors
    // show through, but the order is only recomputed here.
    orderedVectors[0] = v1.vec;
    orderedVectors[1] = v2.vec;
    orderedVectors[2] = v3.vec;
    if (isAQuad)
      orderedVectors[3] = v4.vec;

    Arrays.sort(orderedVectors, orderedVectorSortComparator);
  }

  /**
   * Builds a fresh array in Face vertex order on each call, unlike orderedVectors, so the edges
   * follow the face outline.
   */
  private Vector3d[] windingVectors()
  {
    return v4 != null ? new Vector3d[] { v1.vec, v2.vec, v3.vec, v4.vec } : new Vector3d[] { v1.vec, v2.vec, v3.vec };
  }

  /**
   * Sorts ascending by x, then y, then z, and treats coordinates within DoubleComparator tolerance
   * as equal. For example, (1,5,0) sorts before (2,0,0), and (1,0,3) sorts before (1,1,0).
   */
  private static Comparator<Vector3d> orderedVectorSortComparator = new Comparator<Vector3d>()
  {
    public int compare(Vector3d v1, Vector3d v2)
    {
      if (!DoubleComparator.equals(v1.x, v2.x))
        return v1.x > v2.x ? 1 : -1;
      if (!DoubleComparator.equals(v1.y, v2.y))
        return v1.y > v2.y ? 1 : -1;
      if (!DoubleComparator.equals(v1.z, v2.z))
        return v1.z > v2.z ? 1 : -1;
      return 0;
    }
  };


  /**
   * Compares the sorted corner lists with exact ==, so faces match regardless of winding or start
   * vertex, but not when a coordinate differs by rounding. A triangle never matches a quad.
   */
  public boolean isSameVerticiesFace(FaceEx other)
  {
    Vector3d[] vl1 = this.orderedVectors;
    Vector3d[] vl2 = other.orderedVectors;
    if (vl1.length != vl2.length)
      return false;

    if (vl1.length == 4)
    {
      Vector3d v1_1 = vl1[0];
      Vector3d v1_2 = vl1[1];
      Vector3d v1_3 = vl1[2];
      Vector3d v1_4 = vl1[3];
      Vector3d v2_1 = vl2[0];
      Vector3d v2_2 = vl2[1];
      Vector3d v2_3 = vl2[2];
      Vector3d v2_4 = vl2[3];
      return  v1_1.x == v2_1.x && v1_1.y == v2_1.y && v1_1.z == v2_1.z &&
          v1_2.x == v2_2.x && v1_2.y == v2_2.y && v1_2.z == v2_2.z &&
          v1_3.x == v2_3.x && v1_3.y == v2_3.y && v1_3.z == v2_3.z &&
          v1_4.x == v2_4.x && v1_4.y == v2_4.y && v1_4.z == v2_4.z;
    }
    else
    {
      Vector3d v1_1 = vl1[0];
      Vector3d v1_2 = vl1[1];
      Vector3d v1_3 = vl1[2];
      Vector3d v2_1 = vl2[0];
      Vector3d v2_2 = vl2[1];
      Vector3d v2_3 = vl2[2];
      return  v1_1.x == v2_1.x && v1_1.y == v2_1.y && v1_1.z == v2_1.z &&
          v1_2.x == v2_2.x && v1_2.y == v2_2.y && v1_2.z == v2_2.z &&
          v1_3.x == v2_3.x && v1_3.y == v2_3.y && v1_3.z == v2_3.z;
    }
  }
  
  /**
   * Resets marked and moved, then sorts before computing extents, because computeExtents reads the
   * sorted array.
   */
  public void setPainterSortProperties(int counter)
  {
    painterSortId = counter;
    marked = false;
    moved = false;

    computeOrderedVertexList();
    computeExtents();
  }

  /**
   * 2D test of every edge of this face against every edge of other. Edges join consecutive vertices
   * in winding order, the last wrapping to the first. Returns at the first hit, otherwise false.
   */
  public boolean areEdgesIntersecting(FaceEx other)
  {
    Vector3d[] vl1 = this.windingVectors();
    Vector3d[] vl2 = other.windingVectors();

    boolean isQuad1 = vl1.length == 4;
    boolean isQuad2 = vl2.length == 4;

    // The four branches cover every triangle/quad pairing: up to 16 segment tests for two quads, 9
    // for two triangles and 12 for a mixed pair.
    if (isQuad1 && isQuad2)
    {
      Vector3d v1_1 = vl1[0];
      Vector3d v1_2 = vl1[1];
      Vector3d v1_3 = vl1[2];
      Vector3d v1_4 = vl1[3];
      Vector3d v2_1 = vl2[0];
      Vector3d v2_2 = vl2[1];
      Vector3d v2_3 = vl2[2];
      Vector3d v2_4 = vl2[3];

      if (GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_2, v2_3) ||
          GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_4, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_4, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_4, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_4, v2_1))
      {
        return true;
      }
    }
    else if (!isQuad1 && !isQuad2)
    {
      Vector3d v1_1 = vl1[0];
      Vector3d v1_2 = vl1[1];
      Vector3d v1_3 = vl1[2];
      Vector3d v2_1 = vl2[0];
      Vector3d v2_2 = vl2[1];
      Vector3d v2_3 = vl2[2];

      if (GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_2, v2_3) ||
          GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_3, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_3, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_3, v2_1))
      {
        return true;
      }
    }
    else if (!isQuad1 && isQuad2)
    {
      Vector3d v1_1 = vl1[0];
      Vector3d v1_2 = vl1[1];
      Vector3d v1_3 = vl1[2];
      Vector3d v2_1 = vl2[0];
      Vector3d v2_2 = vl2[1];
      Vector3d v2_3 = vl2[2];
      Vector3d v2_4 = vl2[3];

      if (GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_2, v2_3) ||
          GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_4, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_4, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_3, v2_4) || GeomMath.doLinesIntersect2D(v1_3, v1_1, v2_4, v2_1))
      {
        return true;
      }
    }
    else if (isQuad1 && !isQuad2)
    {
      Vector3d v1_1 = vl1[0];
      Vector3d v1_2 = vl1[1];
      Vector3d v1_3 = vl1[2];
      Vector3d v1_4 = vl1[3];
      Vector3d v2_1 = vl2[0];
      Vector3d v2_2 = vl2[1];
      Vector3d v2_3 = vl2[2];

      if (GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_2, v2_3) ||
          GeomMath.doLinesIntersect2D(v1_1, v1_2, v2_3, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_2, v1_3, v2_3, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_3, v1_4, v2_3, v2_1))
      {
        return true;
      }
      else if (GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_1, v2_2) || GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_2, v2_3) ||
               GeomMath.doLinesIntersect2D(v1_4, v1_1, v2_3, v2_1))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Splits this face's sorted corners into triangle (0,1,2) and, for a quad, triangle (0,2,3).
   * Returns true when any corner of other lies in either triangle in 2D, trying the first triangle
   * against all of other's corners before the second.
   */
  public boolean hasVerticiesInside(FaceEx other)
  {
    Vector3d[] vl1 = this.orderedVectors;
    Vector3d[] vl2 = other.orderedVectors;
    
    boolean isQuad1 = vl1.length == 4;
    boolean isQuad2 = vl2.length == 4;

    if (!GeomMath.pointInTriangle2D(vl1[0], vl1[1], vl1[2], vl2[0]) &&
        !GeomMath.pointInTriangle2D(vl1[0], vl1[1], vl1[2], vl2[1]) &&
        !GeomMath.pointInTriangle2D(vl1[0], vl1[1], vl1[2], vl2[2]) &&
        !(isQuad2 && GeomMath.pointInTriangle2D(vl1[0], vl1[1], vl1[2], vl2[3])))
    {
      if (isQuad1 &&
          (GeomMath.pointInTriangle2D(vl1[0], vl1[2], vl1[3], vl2[0]) ||
           GeomMath.pointInTriangle2D(vl1[0], vl1[2], vl1[3], vl2[1]) ||
           GeomMath.pointInTriangle2D(vl1[0], vl1[2], vl1[3], vl2[2]) ||
           (isQuad2 && GeomMath.pointInTriangle2D(vl1[0], vl1[2], vl1[3], vl2[3]))))
      {
        return true;
      }
    }
    else
    {
      return true;
    }
    return false;
  }

  /**
   * True only when other lies wholly at smaller z than this face. For example, other.maxZ 2 and
   * this.minZ 3 give true, while touching extents give false.
   */
  public boolean isZDefinitelyLess(FaceEx other)
  {
    return other.maxZ < this.minZ;
  }

  /**
   * Uses the inherited normal. A negative dot product with Vector3d.Z_VECTOR counts as
   * front-facing, and zero does not.
   */
  public boolean isFacingFront()
  {
    return Vector3d.dot(normal, Vector3d.Z_VECTOR) < 0;
  }
}
