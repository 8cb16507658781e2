/*
 * Gathers edges into chains of ComplexPolygon. addEdge extends a chain whose end or start meets
 * the edge, or starts a new chain, and then merges at most one pair of chains that meet end to
 * start. complete then closes each open chain along the border of the rectangle x0..x1 by y0..y1.
 * When every chain is judged complex, or there are none, it also adds that whole rectangle as one
 * more polygon.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.util.ObjectArray;

/**
 *  Poly-Polygon.
 */
public class PolyPolygon {

   private final static double EPSILON = 1E-20;

   protected ObjectArray polygons = new ObjectArray();

   public int polygonCount() { return polygons.size(); }

   /**
    * Returns a new array on each call, holding the same polygon objects.
    */
   public ComplexPolygon[] polygons() {
      ComplexPolygon [] ar = new ComplexPolygon [polygons.size()];
      polygons.toArray(ar);
      return ar;
   }

   public void complete(double x0, double y0, double x1, double y1) {
      ComplexPolygon p;
      boolean pcw;
      boolean clockwise = true;
      for(int i = 0; (i < polygons.size()); i++) {
         p = (ComplexPolygon) polygons.elementAt(i);
         int lastIndex = p.npoints-1;
         pcw = p.isComplex();
         // An open chain whose ends lie on opposite sides gets its orientation from the side it
         // starts on, ignoring isComplex.
         if(   (Math.abs(p.x[lastIndex] - p.x[0]) > EPSILON) &&
               (Math.abs(p.y[lastIndex] - p.y[0]) > EPSILON)) {
            if( (Math.abs(p.x[0] - x0) < EPSILON) && (Math.abs(p.x[lastIndex] - x1) < EPSILON)) {
               pcw = false;
            } else if( (Math.abs(p.x[lastIndex] - x0) < EPSILON) && (Math.abs(p.x[0] - x1) < EPSILON)) {
               pcw = true;
            } else if( (Math.abs(p.y[0] - y0) < EPSILON) && (Math.abs(p.y[lastIndex] - y1) < EPSILON)) {
               pcw = false;
            } else if( (Math.abs(p.y[lastIndex] - y0) < EPSILON) && (Math.abs(p.y[0] - y1) < EPSILON)) {
               pcw = true;
            } else {
               // Otherwise a corner is appended, taking x0 or y0 where either end already lies on
               // it. For rectangle 0..10 and a chain from (0, 3) to (5, 10) it appends (0, 10),
               // whose x matches the start, so p.complete then leaves the chain alone.
               p.append( ((Math.abs(p.x[0] - x0) < EPSILON) || (Math.abs(p.x[lastIndex] - x0) < EPSILON))?x0: x1,
                         ((Math.abs(p.y[0] - y0) < EPSILON) || (Math.abs(p.y[lastIndex] - y0) < EPSILON))?y0: y1);
               pcw = p.isComplex();
            }
         }
         p.complete(pcw, x0, y0, x1, y1);
         // Stays true only while every chain so far is judged true.
         clockwise &= pcw;
      }
      if(clockwise) {
               // Traced with its start point repeated at the end, five points in all.
               p = new ComplexPolygon(x0, y0);
               p.append(x0, y1);
               p.append(x1, y1);
               p.append(x1, y0);
               p.append(x0, y0);
               polygons.addElement(p);
      }
   }

   public void addEdge(double x0, double y0, double x1, double y1) {
      // An edge whose summed x and y length is below EPSILON is ignored.
      if(Math.abs(x0 - x1) + Math.abs(y0 - y1) < EPSILON) return;
      ComplexPolygon p0, p = null;
      // Chains are tried in list order; the first whose end matches the edge start, or whose start
      // matches the edge end, takes the edge.
      for(int i = 0; i < polygons.size(); i++) {
         p = (ComplexPolygon) polygons.elementAt(i);
         if( p.endsAt(x0, y0)) {
            p.append(x1, y1);
            break;
         }
         if( p.startsAt(x1, y1)) {
            p.prepend(x0, y0);
            break;
         }

         // Reset so that p is non-null after the loop only when a chain took the edge.
         p = null;
      }
      if(p == null) {
            p = new ComplexPolygon(x0, y0);
            p.append(x1, y1);
            polygons.addElement(p);
            return;
      }
      // join the extended polygon with another one that continues it
      for(int i = 0; i < polygons.size(); i++) {
         p0 = (ComplexPolygon) polygons.elementAt(i);
         if( (p != p0) && p0.endsAt(p.x[0], p.y[0])) {
            p0.append(p);
            polygons.removeElement(p);
            return;
         }
         if( (p != p0) && p.endsAt(p0.x[0], p0.y[0])) {
            p.append(p0);
            polygons.removeElement(p0);
            return;
         }
      }
   }
}
