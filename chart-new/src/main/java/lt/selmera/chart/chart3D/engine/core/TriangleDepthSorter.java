package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

/**
 * Orders faces into a painter's-algorithm draw order, splitting a face when no plain order between
 * two faces exists.
 */
final class TriangleDepthSorter {

	public TriangleDepthSorter() {
	}	
	
	/**
	 * Sorts transformed triangles to be drawn correctly
	 * 
	 * @param toSort list of not-sorted transformed polygons (i.e. not sorted for depth)
	 * @param sortResult list to add sorted triangles to
	 * @param useZOnly sort by maximum z only, without splitting
	 * @return list of triangles sorted by depth 
	 */
	public List<FaceEx> mergeDepthSort(List<FaceEx> toSort, List<FaceEx> sortResult, boolean useZOnly) {
		// An empty input leaves sortResult unchanged.
		if(toSort.isEmpty())
			return sortResult;
		
		if(useZOnly) {
			// Reorders toSort in place by descending maxZ, as the painter's path does. The painter's
			// path may also remove and insert faces in toSort.
			zSort(toSort, false);
			sortResult.addAll(toSort);
			return sortResult;
		}else {
			return paintersSort(toSort, sortResult);
		}
    }

	/**
	 * Performs painters sorting: z-sort, then reorders or splits
	 * overlapping polies that are not in correct relative order.
	 */
	private static List<FaceEx> paintersSort(List<FaceEx> tf, List<FaceEx> lt) {
        int iStartOfCurrentSearch = 0;
        int index = 0;
        int total = tf.size();
        
        // Split pieces continue numbering from index, so every face in one run gets a distinct
        // sequence number.
        for(int i=0; i<total; i++) {
        	tf.get(i).setPainterSortProperties(index++);
        }
        
        zSort(tf, false);

        // The last face is never used as the search start; it is appended after the loop.
        while (iStartOfCurrentSearch < total - 1) {
            int iCompare = iStartOfCurrentSearch+1;
            // whether to advance to the next poly after this search
            boolean FarPlaneCheck = true;
            // whether the current poly is output after this search
            boolean ClipSearchAllowed = true;
            
            FaceEx toCompare = tf.get(iStartOfCurrentSearch);
            double minX = toCompare.minX;
            double maxX = toCompare.maxX;
            double minY = toCompare.minY;
            double maxY = toCompare.maxY;
            double minZ = toCompare.minZ;
            double maxZ = toCompare.maxZ;
            
            while (iCompare < total) {
                FaceEx remaining = tf.get(iCompare);
                double TestMinZ = remaining.minZ;
                double TestMaxZ = remaining.maxZ;

                // Skipping faces whose z ranges are disjoint applies only while neither face has
                // been swapped. A swapped face is tested against every later face.
                if( !toCompare.moved && !remaining.moved &&
                      ( TestMinZ >= maxZ + 1e-5 ||
                        minZ >= TestMaxZ + 1e-5 ) ) {
                    /* Z extents do not overlap, so these polies can't overlap */
                	iCompare = iCompare + 1; //   continue
                    continue;
                }

                boolean XextentsOverlap = ( remaining.minX < maxX + 1e-5 &&
                                         minX < remaining.maxX + 1e-5 );

                boolean YextentsOverlap = ( remaining.minY < maxY + 1e-5 &&
                                         minY < remaining.maxY + 1e-5 );

                // Overlap on either axis is enough to go on to the exact tests below.
                boolean ExtentsOverlap = (XextentsOverlap || YextentsOverlap);

                //Check for the same verts and merge if encountered
                if ( ExtentsOverlap && tryMergeIfSameVerticies(toCompare, remaining)) {
                    // The current face is dropped because its material went into the duplicate,
                    // which stays in the list. FarPlaneCheck stays true, so the search moves past
                    // the dropped face.
                    ClipSearchAllowed = false;
                    break;
                }                   

                // A marked face was already swapped behind the current one in this search.
                // Skipping it stops the same pair from swapping back and forth.
                if( !remaining.marked &&         /* Not marked as not in order and */
                    ExtentsOverlap &&             /* The XY extents overlap         */
                    !isInCorrectOrder(toCompare, remaining) ) {     /* These polies are not in correct relative order */
                	
                    if( isInReverseOrderBySide( toCompare, remaining ) ) {
                        // remaining takes the current slot. Because FarPlaneCheck becomes false,
                        // the search restarts from it.
                        tf.set(iStartOfCurrentSearch, remaining);
                        tf.set(iCompare, toCompare);
                        toCompare.moved = true;
                        remaining.moved = true;
                        toCompare.marked = true;
                    }
                    else {
                    	// The back face is replaced by its pieces at its old position; total keeps
                    	// pace with tf.size().
                    	tf.remove(remaining); total--;
                   	 
                   	 	List<FaceEx> split = splitPolygon(toCompare, remaining);
                   	 	for(int k=0, l=split.size(); k<l; k++) {
                   	 		FaceEx newToCompare = split.get(k);
                   	 		newToCompare.setPainterSortProperties(index++);
                   	 		// Each insert at iCompare pushes earlier pieces right, so the pieces
                   	 		// end up in reverse order of the split list.
                   	 		tf.add(iCompare, newToCompare); total++;
                   	 	}
                    }                        
                    ClipSearchAllowed = false;
                    FarPlaneCheck = false;
                    break;
                }
                iCompare = iCompare + 1;
            }

            if (ClipSearchAllowed)
            	lt.add(tf.get(iStartOfCurrentSearch));

            if (FarPlaneCheck) {
                // Marks are cleared only when the start advances, so they persist across restarts
                // at the same position.
                for (int i = 0; i < total; i++) {
                	tf.get(i).marked = false;
                }
                iStartOfCurrentSearch = iStartOfCurrentSearch + 1;
            }
        }
        lt.add(tf.get(iStartOfCurrentSearch));
        return lt;
	}       

	/**
	 * Cuts iBack by the plane of iFront; iFront is left as is. l collects vertices above 1e-5 and
	 * r those below -1e-5. Vertices within that band go to both, and each crossing edge adds its
	 * intersection to both. Six slots hold a quad's four vertices plus two crossings.
	 */
	private static List<FaceEx> splitPolygon(FaceEx iFront, FaceEx iBack) {
		ArrayList<FaceEx> front = new ArrayList<FaceEx>(3);
		
		boolean isQuad = iBack.v4 != null;
		int max = isQuad ? 4 : 3;
		double dl;		
		int rco = 0, lco = 0;
		Vector3d[] l = new Vector3d[6];
		Vector3d[] r = new Vector3d[6];		
		// Starting from the last vertex makes the first edge processed the closing edge (last, 0).
		Vector3d llv = iBack.getVertex(max-1).vec;
		double dll = iFront.getDistanceToPoint(llv);
		Vector3d ilv;
		for(int i=0; i<max; i++) {			
			ilv = iBack.getVertex(i).vec();
			dl = iFront.getDistanceToPoint(ilv);
		
			if (dl > +1e-5) {
				if(dll < -1e-5) {
					Vector3d iv = intersect(ilv, llv, iFront);
					l[lco++] = iv;
					r[rco++] = iv;
				}
				l[lco++] = ilv;
			} else if (dl < -1e-5) {
				if(dll > 1e-5) {
					Vector3d iv = intersect(ilv, llv, iFront);				
					l[lco++] = iv;
					r[rco++] = iv;
				}
				r[rco++] = ilv;
			} else {
				l[lco++] = ilv;
				r[rco++] = ilv;
			}
			
			llv = ilv;
			dll = dl;
		}
						
		// Pieces from l keep the source winding, while r pieces are built in reversed order. Both
		// sides go into the returned list.
		addFaces(front, iBack, l, lco, true);
		addFaces(front, iBack, r, rco, false);
						
		return front;
	}
	
	
	private static void addFaces(List<FaceEx> list, FaceEx source, Vector3d[] verticies, int count, boolean ando) {
		// Counts other than 3, 4 or 5 add nothing.
		switch(count) {
			case 3: {				
				FaceEx f = ando ? createFace(source, verticies[0], verticies[1], verticies[2]) : createFace(source, verticies[0], verticies[2], verticies[1]);
				if(f!=null) list.add(f);
			} break;
			
			// five vertices: a triangle here, then falls through for the quad
			case 5: {
				// For a pentagon 0..4 this adds triangle (4,0,3), and the quad (0,1,2,3) below
				// covers the rest.
				FaceEx f = ando ? createFace(source, verticies[4], verticies[0], verticies[3]) : createFace(source, verticies[4], verticies[3], verticies[0]);
				if(f!=null) list.add(f);
			}
			
			case 4: {
				FaceEx f = ando ? createFace(source, verticies[0], verticies[1], verticies[2], verticies[3]) : createFace(source, verticies[0], verticies[3], verticies[2], verticies[1]);
				if(f!=null) list.add(f);
			} break;
		}
	}
	
	/**
	 * Each piece takes source's selectionId and a material from getCopy. Null is returned when
	 * setVertices leaves v1 unset.
	 */
	private static FaceEx createFace(FaceEx source, Vector3d... verticies) {
		FaceEx f = new FaceEx(verticies.length);
		f.selectionId = source.selectionId;
		f.setMaterial(source.material.getCopy());
		if(verticies.length == 3) {
			f.setVertices(new Vertex(verticies[0]), new Vertex(verticies[1]), new Vertex(verticies[2]));
		} else {
			f.setVertices(new Vertex(verticies[0]), new Vertex(verticies[1]), new Vertex(verticies[2]), new Vertex(verticies[3]));
		}
		
		if(f.v1 == null) {
			f = null;
		}
		
		return f;
	}
	
	private static Vector3d intersect(Vector3d iv, Vector3d liv, Face iFront) {
		double d1 = iFront.getDistanceToPoint(iv);
	    Vector3d lvec = Vector3d.sub(iv, liv);
	    Vector3d FrontNormal = iFront.normal;
	    double FrontDistance = iFront.distance;
	    // This reduces to u = -d1 / dot(iv - liv, normal), and the result is iv + u*(iv - liv).
	    // Example: d1 = 2 and dot = 4 give u = -0.5, halfway back to liv. It is only called when
	    // the endpoints lie on opposite sides beyond 1e-5.
	    double u = ((0d - (FrontDistance + (d1 - FrontDistance)))) / Vector3d.dot(lvec, FrontNormal);
		
		return new Vector3d((lvec.x * u) + iv.x, (lvec.y * u) + iv.y, (lvec.z * u) + iv.z);
	}
	
	private static void zSort(List<FaceEx> faces, boolean ascending) {
		// Collections.sort is stable, so faces with equal maxZ keep their incoming order.
		Collections.sort(faces, ascending ? new Comparator<FaceEx>() {
			@Override
			public int compare(FaceEx a, FaceEx b) {
				return a.maxZ()>b.maxZ() ? 1 : a.maxZ()<b.maxZ() ? -1 : 0;
			}
		} : new Comparator<FaceEx>() {
			@Override
			public int compare(FaceEx a, FaceEx b) {
				return a.maxZ()<b.maxZ() ? 1 : a.maxZ()>b.maxZ() ? -1 : 0;
			}
		});
	}
		
	/**
	 * Tries to determine if the two polies are in correct order,
	 * but not greedly.
	 */
	 private static boolean isInCorrectOrder(FaceEx iFront, FaceEx iBack)
	 {
		 // Holds if iBack lies wholly on the non-positive side of iFront's plane, or iFront wholly
		 // on the non-negative side of iBack's plane. It also holds if the projection tests find
		 // no overlap.
		 return (onSide(iBack, iFront, false) || onSide(iFront, iBack, true) ||
		        ( !iFront.areInSameXOrY(iBack) &&  //Are we in the same X or Y ?
		        !iFront.areEdgesIntersecting(iBack) && //Do any edges of the polies intersect ?
		        !iFront.hasVerticiesInside(iBack) && //Are any verticies or edge points of iFront are inside iBack ?
		        !iBack.hasVerticiesInside(iFront) )); //Are any verticies or edge points of iBack are inside iFront ?
	 }

	 /**
	 * Tries to determine if the two polies are in reverse order by side,
	 * but not greedly.
	 */
	 private static  boolean isInReverseOrderBySide(FaceEx iFront, FaceEx iBack)
	 {
		 // These are the two plane tests of isInCorrectOrder with the faces exchanged.
		 return onSide(iFront, iBack, false) || //Are all verticies of iBack on the negative side of polyFront ?
		        onSide(iBack, iFront, true); //Are all verticies of polyFront inside and on the positive side of polyBack ?
	 }

	 /**
	 * Checks the vertices of refrence to see if they are all
	 * inside or on the negative side of the plane of toTest
	 * (or the positive side when isPositive is set).
	 */
	 private static boolean onSide(FaceEx toTest, FaceEx refrence, boolean isPositive)
	 {
		 boolean isQuad = refrence.v4 != null;
		 int verticiesCount = isQuad ? 4 : 3;
		 Vertex v;
		 double sdv;
		 for(int i=0; i<verticiesCount; i++) {
		     v = refrence.getVertex(i);
		     sdv = toTest.normal.x * v.vec.x + toTest.normal.y * v.vec.y + toTest.normal.z * v.vec.z + toTest.distance;
		     // Distances within 1e-5 of zero pass either way, so coplanar faces satisfy both
		     // sides.
		     if(isPositive ? (sdv < -1e-5) : (sdv > 1e-5)) 			     
		    	 return false;
		 }
         return true;
	 }

	 private static void mergeMaterial(FaceEx toRemove, FaceEx toKeep) {
		Material mat = toKeep.getMaterial().getCopy();
		Material mat1 = toRemove.getMaterial();
		// The kept face gets a new material from getCopy with the lower transparency and the mixed
		// colour.
		mat.transparency = mat.transparency < mat1.transparency ? mat.transparency : mat1.transparency;
		mat.color = PackedColor.mix(mat.color, mat1.color);
		toKeep.setMaterial(mat);
	 }
	     
	 /**
	 * Checks whether both polies have the same verticies;
	 * if so, merges the material of poly1 into poly2.
	 */	
	 private static boolean tryMergeIfSameVerticies(FaceEx poly1, FaceEx poly2)
	 {	 
		// A true result makes the caller drop poly1.
		if(poly1.isSameVerticiesFace(poly2)) {
			mergeMaterial(poly1, poly2);
			return true;
		}else {
			return false;
		}
		 
	 }

	
}
