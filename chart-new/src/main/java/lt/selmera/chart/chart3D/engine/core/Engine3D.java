/*
 * Turns a list of chart entities into render primitives each frame and passes them to the core
 * renderer, which also answers picking queries. renderScene rewinds the primitive pool and
 * rebuilds five per-frame lists (text, lines, faces, grid faces, axis lines) by dispatching each
 * entity on its role. It then hands everything to EngineCore.paint. Vertices, lines, triangles and
 * quads come from the shared pool, so they stay valid only until the next renderScene call, while
 * text nodes, grid faces, axis lines and materials are allocated anew.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.chart3D.engine.Entity3D;
import lt.selmera.chart.chart3D.engine.Entity3DComplex;
import lt.selmera.chart.chart3D.engine.Entity3DNormal;
import lt.selmera.chart.chart3D.engine.Entity3DNormalSet;
import lt.selmera.chart.chart3D.engine.Entity3DText;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Text3D;

public final class Engine3D {

	
	
	private EngineCore core;
	private Chart3DPrimitiveObjectCache objectCache;
	
	
	/**
	 * Reused across frames; each list is cleared at the start of extraction and refilled, so the
	 * core only sees the current frame's primitives.
	 */
	private ArrayList<TextNode> textData;
	private ArrayList<Line> lineData;
	private ArrayList<FaceEx> faceData;
	private ArrayList<GridFace> gridFaces;
	private ArrayList<AxisLine> axisLines;
	

	
	
	public Engine3D() {
		
		textData = new ArrayList<TextNode>();
		lineData = new ArrayList<Line>();
		faceData = new ArrayList<FaceEx>();
		gridFaces = new ArrayList<GridFace>();
		axisLines = new ArrayList<AxisLine>();
		
		core = new EngineCore();
		objectCache = new Chart3DPrimitiveObjectCache();
	}
	
	
	
	
	public void renderScene(Graphics2D graphics, List<Entity3D> sceneEntities, Rectangle2D area, List<Plane> clipPlanes, 
			int shininess, double lightIntensity, boolean selectionBufferEnabled, boolean useAntialiasing) {
		
		// Must run before extraction: it rewinds the pool so this frame reuses the objects built
		// last frame, which is why the lists are rebuilt rather than kept.
		objectCache.newFrame();
		extractScenePrimitives(graphics, sceneEntities);
		core.paint(graphics, gridFaces, axisLines, faceData, lineData, textData, area, clipPlanes, objectCache, 
				shininess, lightIntensity, selectionBufferEnabled, useAntialiasing);
	}
	

	
	public int findObjectUnder(Point2D point, int sensitivity) {
		// Returns -1 without asking the core when the selection buffer is off; otherwise the core
		// resolves the id under the point using the given sensitivity.
		if (!isSelectionBufferEnabled()) {
			return -1;
		}
		
		return core.getIdUnder(point, sensitivity);
	}
	

	
	public void setSelectionBufferEnabled(boolean enabled) {
		core.setSelectionBufferEnabled(enabled);
	}
	
	
	
	public boolean isSelectionBufferEnabled() {
		return core.isSelectionBufferEnabled();
	}
	
	
	
	
	private void extractScenePrimitives(Graphics2D graphics, List<Entity3D> entityList)
	{
		textData.clear();
		lineData.clear();
		faceData.clear();
		gridFaces.clear();
		axisLines.clear();
		
		
		
		int size = entityList.size();
		for (int i = 0; i < size; i++) {
			Entity3D ent = entityList.get(i);

			// Roles not listed here are ignored, and each cast relies on the role matching the
			// entity's class.
			switch (ent.getRole()) {
			case NORMAL_SET:
				extractPolygonalData((Entity3DNormalSet)ent, graphics, objectCache, faceData, lineData);
				break;
			case NORMAL:
				extractPolygonalData((Entity3DNormal)ent, graphics, objectCache, faceData, lineData);
				break;
			case TEXT:
				extractTextData((Entity3DText)ent, textData);
				break;
			case GRID_PLANE:
				extractGridPlaneData((Entity3DComplex)ent, graphics, objectCache, gridFaces);
				break;
			case AXIS_LINE:
				extractAxisData((Entity3DComplex)ent, graphics, objectCache, axisLines);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	private static void extractTextData(Entity3DText ent, ArrayList<TextNode> textData) {
		Text3D text = ent.getText();
		// Colour comes from the entity, not from the Text3D, and a new TextNode is built each time
		// instead of a pooled object.
		textData.add(new TextNode(text.text, ent.getFont(), ent.getColor().getRGB(), 
				text.position, text.getRotation(), text.getSelectionId()));
	}
	
	
	
	private static Material createMaterial(float alpha, int rgb, boolean flatShading) {
		Material material = new Material(rgb);
		// The stored value is 255 × (1 − alpha), truncated: alpha 0 gives 255, alpha 1 gives 0,
		// and alpha 0.25 gives (int) 191.25 = 191.
		material.setAlpha((int) (255f * (1 - alpha)));
		material.flatShading = flatShading;
		return material;
	}
	
	
	
	
	private static void extractGridPlaneData(Entity3DComplex ent, Graphics2D graphics, Chart3DPrimitiveObjectCache objectCache, 
			ArrayList<GridFace> gridquads)
	{
		// Expects at least twelve coordinates: four corner points as x, y, z triples.
		double[] coords = ent.getPointList();
		
		GridFace face = new GridFace();

		face.selectionId = ent.getSelectionId();
		face.setMaterial(createMaterial(ent.getAlpha(), ent.getColor().getRGB(), true));
		

        Vertex v1 = objectCache.getVertex();
        v1.setPosition(coords[0], coords[1], coords[2]);

        Vertex v2 = objectCache.getVertex();
        v2.setPosition(coords[3], coords[4], coords[5]);

        Vertex v3 = objectCache.getVertex();
        v3.setPosition(coords[6], coords[7], coords[8]);

        Vertex v4 = objectCache.getVertex();
        v4.setPosition(coords[9], coords[10], coords[11]);

        // The fourth point is passed before the third, so the face's edge loop runs through
        // corners 1, 2, 4, 3.
        face.setVertices(v1, v2, v4, v3);
		
        List<Line> lineList = face.getLines();
        
		List<Line3D> childLines = ent.getChildLines();
		int childrenLinesCount = childLines.size();
		for (int j = 0; j < childrenLinesCount; j++) {
			Line3D edge = childLines.get(j);
			// Child lines with no colour are skipped; the rest become pooled lines on the grid
			// face, carrying the entity's selection id.
			if (edge.color != null) {
				v1 = objectCache.getVertex();
		        v1.setPosition(edge.x1, edge.y1, edge.z1);
		        
		        v2 = objectCache.getVertex();
		        v2.setPosition(edge.x2, edge.y2, edge.z2);
		        
		        Line l = objectCache.getLine();
		        l.selectionId = ent.getSelectionId();
		        l.setVertices(v1, v2);
		        l.setColor(edge.color.getRGB());
		        
				lineList.add(l);
			}
		}
		                                                                    
		face.setChartCenter(new Vector3d(ent.getChartCenter()));
		gridquads.add(face);
	}
	
	
	
	
	
	private static void extractAxisData(Entity3DComplex ent, Graphics2D graphics, Chart3DPrimitiveObjectCache objectCache, 
			ArrayList<AxisLine> axisLines) {
		// Needs at least six coordinates, the two end points of the axis.
		double[] coords = ent.getPointList();
		
		AxisLine line = new AxisLine();
		line.setColor(ent.getColor().getRGB());
		line.selectionId = ent.getSelectionId();
		
		Vertex v1 = objectCache.getVertex();
        v1.setPosition(coords[0], coords[1], coords[2]);
        
        Vertex v2 = objectCache.getVertex();
        v2.setPosition(coords[3], coords[4], coords[5]);
      
        line.setVertices(v1, v2);
        
        List<Line> tickList = line.getTickLines();
        
        List<Line3D> ticks = ent.getChildLines();
        
        int ticksCount = ticks.size();
        for (int i = 0; i < ticksCount; i++) {
        	Line3D tick = ticks.get(i);
    		// Ticks with a null colour are dropped, as in the grid extraction.
    		if (tick.color != null) {
    			v1 = objectCache.getVertex();
    	        v1.setPosition(tick.x1, tick.y1, tick.z1);
    	        
    	        v2 = objectCache.getVertex();
    	        v2.setPosition(tick.x2, tick.y2, tick.z2);
    	        
    	        Line l = objectCache.getLine();
    	        l.selectionId = ent.getSelectionId();
    	        l.setVertices(v1, v2);
    	        l.setColor(tick.color.getRGB());
    			tickList.add(l);
    		}
        }
        
        List<Text3D> texts = ent.getChildText();
        
        int textsCount = texts.size();
        for (int i = 0; i < textsCount; i++) {
        	Text3D text = texts.get(i);
        	
        	// Each label keeps its own font, colour and selection id rather than those of the axis
        	// entity.
        	TextNode tn = new TextNode(text.text, text.getFont(), text.getColor().getRGB(), 
    				text.position, text.getRotation(), text.getSelectionId());
        	line.getTextNodes().add(tn);
        }
        
        axisLines.add(line);
	}
	
	
	
	
	
	
	
	/**
	 * Shared worker for both normal entity kinds. pointList holds x, y, z triples, and a trailing
	 * partial triple is ignored because the count is floored. Fewer than two points yield nothing,
	 * two points yield one line, and more points yield either filled faces or a line strip.
	 * clrPointList, when not null, is indexed by point number, and the fill path reads material,
	 * so it must be set whenever toFill is true.
	 */
	private static void extractPolygonalData(double[] pointList, int[] clrPointList, int color, boolean toFill, 
			int selectionId, Material material, 
			Graphics2D g, Chart3DPrimitiveObjectCache objectCache, ArrayList<FaceEx> faceData, ArrayList<Line> lineData)
	{
		final int SIZE_3D = 3; // x, y, z

		
		int pointCount = pointList.length / SIZE_3D;
		

		if (pointCount < 2) {
			return; // not enough vertices
		}
		else if (pointCount == 2) {
			// draw single line
	        Vertex v1 = objectCache.getVertex();
	        // For two points the fill flag and vertex colours are ignored; the line takes the
	        // plain colour.
	        v1.setPosition(pointList[0], pointList[1], pointList[2]);
	        
	        Vertex v2 = objectCache.getVertex();
	        v2.setPosition(pointList[3], pointList[4], pointList[5]);
	        
	        Line l = objectCache.getLine();
	        l.selectionId = selectionId;
	        l.setVertices(v1, v2);
	        l.setColor(color);
	        
			lineData.add(l);
			return;
		}
		else {
			if (toFill) {
				//
				// =====================================
				// draw polygon
				// =====================================
				//

				// determine if transparency is used
				boolean transparent = material.getTransparency() != 255;

		
				// a closing triangle is drawn if one vertex is left ---------
				int isOddNum = pointCount % 2; // is odd number of vertices

				// Points are consumed in pairs as rungs of a ribbon: each two consecutive rungs
				// form a quad, and a leftover odd point closes with a triangle. For 7 points
				// isOddNum = 1 and lastPointIndex = 4, so the loop runs for i = 0 and 2 and makes
				// quads (p0, p1, p3, p2) and (p2, p3, p5, p4), and the triangle is (p4, p5, p6).
				// For 3 points the loop does not run and only the triangle is made.
				int lastPointIndex = pointCount - isOddNum - 2;
				
				
				
				// first face ----------------------------------------
				

		        Vertex v1 = objectCache.getVertex();
		        v1.setPosition(pointList[0], pointList[1], pointList[2]);

		        Vertex v2 = objectCache.getVertex();
		        v2.setPosition(pointList[3], pointList[4], pointList[5]);
		        
		        if (clrPointList != null) {
		        	v1.color = clrPointList[0];
		        	v2.color = clrPointList[1];
		        }
		        
		        int coordOffset = 6;

				// i is the point index of the current near rung, used to index clrPointList, while
				// coordOffset advances two points (six doubles) per quad.
				for (int i = 0; i < lastPointIndex; i += 2, coordOffset += 6) {
			        Vertex v3 = objectCache.getVertex();
			        v3.setPosition(pointList[coordOffset + 0], pointList[coordOffset + 1], pointList[coordOffset + 2]);

			        Vertex v4 = objectCache.getVertex();
			        v4.setPosition(pointList[coordOffset + 3], pointList[coordOffset + 4], pointList[coordOffset + 5]);
			        
			        if (clrPointList != null) {
			        	v3.color = clrPointList[i + 2];
			        	v4.color = clrPointList[i + 3];
			        }
			        
					
					FaceEx quad = objectCache.getQuad();
					quad.selectionId = selectionId;
					
					
					// draw only visible faces with opaque material
					// sometimes its setVertices can return false if all vertices give one vector when substracted
					// this is not an error
					if (quad.setVertices(v1, v2, v4, v3)) {
						// Opaque faces that face away are culled, while transparent ones are kept
						// regardless of facing. A quad that setVertices rejects is simply not
						// added.
						if (transparent || quad.isFacingFront()) {
							quad.setMaterial(material);
							
							faceData.add(quad);
						}
					}
					
					
			        // The far rung becomes the near rung of the next quad, so neighbouring quads
			        // share the same Vertex objects.
			        v1 = v3;
			        v2 = v4;
				}
				
				
				
				if (isOddNum == 1) {
					// create the closing triangle ------------------

			        Vertex v3 = objectCache.getVertex();
			        v3.setPosition(pointList[coordOffset + 0], pointList[coordOffset + 1], pointList[coordOffset + 2]);

			        if (clrPointList != null) {
			        	// lastPointIndex + 2 is the index of the final point, for example 6 when
			        	// there are 7 points.
			        	v3.color = clrPointList[lastPointIndex + 2];
			        }
			        
			        
			        FaceEx tri = objectCache.getTriangle();
			        tri.selectionId = selectionId;
			        
					if (tri.setVertices(v1, v2, v3)) {
						if (transparent || tri.isFacingFront()) {
							tri.setMaterial(material);
							
							faceData.add(tri);
						}
					}
				}
			}
			else /* don't fill */{
				//
				// ============================================
				// draw line strip
				// ============================================
				//
				
				
				// draw line strip, note, segment count is point count reduced by 1
				int stripCount = pointCount - 1;
				if (stripCount > 0) {
					// draw
					int c = color;

			        Vertex v1 = objectCache.getVertex();
			        v1.setPosition(pointList[0], pointList[1], pointList[2]);
			        
			        int coordOffset = 3;

					// Each segment starts at the previous segment's end vertex, so n points give n
					// − 1 lines that share vertices.
					for (int i = 0; i < stripCount; i++, coordOffset += 3) {
						Vertex v2 = objectCache.getVertex();
				        v2.setPosition(pointList[coordOffset + 0], pointList[coordOffset + 1], pointList[coordOffset + 2]);
				        
				        Line l = objectCache.getLine();
				        l.selectionId = selectionId;
					    l.setVertices(v1, v2);
					    l.setColor(c);
				        
						lineData.add(l);
						v1 = v2;
					}
				}
			}
		}
	}
	
	
	
	
	private static void extractPolygonalData(Entity3DNormalSet ent, Graphics2D graphics, Chart3DPrimitiveObjectCache objectCache, 
			ArrayList<FaceEx> faceData, ArrayList<Line> lineData)
	{
		// variables used more than once
		int singleVariableCount = ent.getPointList().length;
		int color = ent.getColor().getRGB();
		float alpha = ent.getAlpha();
		boolean fillType = ent.isToFill();		
		int selectionId = ent.getSelectionId();

		
		// one material is created on demand and shared by the whole set
		Material uniformMaterial = null;
		
		// Null polygons are skipped; each non-null one goes through the shared worker with the
		// set's colour, fill flag and selection id.
		for (int i = 0; i < singleVariableCount; i++) {
			double vx[] = ent.getPointList()[i];
			if (vx != null) {
				int[] vcx = ent.getVertexColors()[i];
				

				// The material is built once, from the first non-null polygon, so whether that
				// polygon has vertex colours decides flat shading for the whole set.
				if (uniformMaterial == null && ent.isToFill()) {
					uniformMaterial = createMaterial(alpha, color, vcx == null);
				}
				
				
				extractPolygonalData(vx, vcx, color, fillType, selectionId, uniformMaterial, graphics, objectCache, faceData, lineData);
			}
		}
	}
	
	
	
	
	
	private static void extractPolygonalData(Entity3DNormal ent, Graphics2D graphics, Chart3DPrimitiveObjectCache objectCache, 
			ArrayList<FaceEx> faceData, ArrayList<Line> lineData)
	{
		Material material = null;
		
		// Flat shading is chosen only when there are no per-vertex colours. With no fill, no
		// material is built; the line paths of the worker never read it.
		if (ent.isToFill()) {
			material = createMaterial(ent.getAlpha(), ent.getColor().getRGB(), ent.getVertexColors() == null);
		}
		

		extractPolygonalData(ent.getPointList(), ent.getVertexColors(), ent.getColor().getRGB(), ent.isToFill(), ent.getSelectionId(),
				material, graphics, objectCache, faceData, lineData);
	}

	
}
