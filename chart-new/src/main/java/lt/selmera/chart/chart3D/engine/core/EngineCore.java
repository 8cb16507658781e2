/*
 * Renders one frame of a 3D chart in software and draws the result onto a Graphics2D. paint clips
 * lines and faces against the clip planes, then renderScene sorts and normalises them, and
 * drawScene rasterises grid faces, faces, outline lines and text into the Rasterizer. The
 * Rasterizer's image is then copied to the Graphics2D, scaled down when f is above 1, and text
 * held back for that case is drawn on top. Reusable temporary lists, the deferred text list and
 * the Outliner hold per-frame state that paint clears at the end of every call. A single Lightmap
 * is shared by all instances.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

final class EngineCore {

	/**
	 * Built lazily by the first constructor call and then handed to every instance's Rasterizer,
	 * so all engines share one lighting setup.
	 */
	private static Lightmap sharedLightmap;

	/**
	 * Builds the default Lightmap from one Light made from the unit z vector and 0xFFFFFF, then
	 * runs prepare on it before it is shared.
	 */
	private static Lightmap createaDefaultLightmap() {
		Lightmap lm = new Lightmap();
		Light light = new Light(new Vector3d(0, 0, 1), 0xFFFFFF);
		lm.prepare(light);
		return lm;
	}

	private Outliner outliner;
	private TriangleDepthSorter triangleDepthSorter;

	private Rasterizer rasterizer;
	private Rectangle2D clipBounds;

	/**
	 * The six temp lists are created on the first paint call, with capacity taken from that
	 * frame's face count. They are reused in later frames and emptied at the end of each paint.
	 */
	private List<GridFace> tempGridFacesBefore;
	private List<GridFace> tempGridFacesAfter;
	private List<FaceEx> tempOpaqueFaces;
	private List<FaceEx> tempTrasparentFaces;
	private List<FaceEx> tempSortedOpaques;
	private List<FaceEx> tempSortedTrasparents;
    /**
     * Holds text nodes that drawTextNodes collects when f is not 1. They are drawn after the
     * raster image is on screen and cleared at the end of paint.
     */
    private List<TextNode> deferredTextNodesAfterChart = new ArrayList<TextNode>();

	public EngineCore() {

		if (sharedLightmap == null) {
			sharedLightmap = createaDefaultLightmap();
		}

		// The Rasterizer is only usable after the shared Lightmap exists, which is why the
		// lightmap is created before this point.
		rasterizer = new Rasterizer();
		triangleDepthSorter = new TriangleDepthSorter();
		outliner = new Outliner();
		clipBounds = new Rectangle2D();

		rasterizer.setLightmap(sharedLightmap);

	}

	public void setSelectionBufferEnabled(boolean selectionBufferEnabled) {
		rasterizer.setSelectionBufferEnabled(selectionBufferEnabled);
	}

	public boolean isSelectionBufferEnabled() {
		return rasterizer.isSelectionBufferEnabled();
	}

	/**
	 * Copies the rasterised image onto g with an opaque SRC_OVER composite and restores the
	 * caller's composite afterwards.
	 */
	private void drawRenderedImage(Graphics2D g, Rectangle2D contentArea, int f) {
		Composite c = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		Image i = rasterizer.getImage();
		// The image was rendered at (w+2)*f by (h+2)*f, so it is drawn shrunk to (w+2) by (h+2)
		// with bicubic filtering. For example, 100x50 at f=2 gives a 204x104 image drawn as
		// 102x52.
		if (f > 1) {
			Object interp = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(i, (int) contentArea.x, (int) contentArea.y, (int) contentArea.width + 2, (int) contentArea.height + 2, null);
			// The interpolation hint is put back only if g had one before.
			if (interp != null) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interp);
			}
		} else {
			g.drawImage(i, (int) contentArea.x, (int) contentArea.y, null);
		}
		g.setComposite(c);
	}

	/**
	 * Order matters here: size the raster, clip, render into the raster, copy the image, draw
	 * deferred text, then reset state. With no clip planes the clip methods return the caller's
	 * own lists, so the reordering in renderScene rewrites facesListVisible in place.
	 */
	public void paint(Graphics2D g, ArrayList<GridFace> gridFacesListVisible, ArrayList<AxisLine> axisShapesListVisible, ArrayList<FaceEx> facesListVisible,
			ArrayList<Line> linesListVisible, ArrayList<TextNode> textNodesVisibleList, Rectangle2D clientArea, List<Plane> clipPlanes, Chart3DPrimitiveObjectCache objectCache,
			int f, double textBoundsHorizontalScale, boolean drawSelf, boolean depthDimensionVisible) {

		int rw = (int) clientArea.width;
		int rh = (int) clientArea.height;
		// A one-pixel border on every side, scaled by f. For example, rw=100 and f=2 give a
		// 204-pixel-wide raster.
		rasterizer.setSize((rw + 2) * f, (rh + 2) * f);
		// Text is only rendered if its bounding box meets this rectangle. With rw=100 and f=2 it
		// starts at (2,2) and is 198 wide.
		clipBounds.setFrame(1 * f, 1 * f, (rw - 1) * f, (rh - 1) * f);

		ArrayList<Line> linesList = clipLinesWithPlanes(clipPlanes, linesListVisible, objectCache);
		ArrayList<FaceEx> facesList = clipFacesWithPlanes(clipPlanes, facesListVisible, objectCache);

		if (tempGridFacesBefore == null) {
			tempGridFacesBefore = new ArrayList<GridFace>();
		}
		if (tempGridFacesAfter == null) {
			tempGridFacesAfter = new ArrayList<GridFace>();
		}
		if (tempOpaqueFaces == null) {
			tempOpaqueFaces = new ArrayList<FaceEx>(facesList.size());
		}
		if (tempTrasparentFaces == null) {
			tempTrasparentFaces = new ArrayList<FaceEx>(facesList.size());
		}
		if (tempSortedOpaques == null) {
			tempSortedOpaques = new ArrayList<FaceEx>(facesList.size());
		}
		if (tempSortedTrasparents == null) {
			tempSortedTrasparents = new ArrayList<FaceEx>(facesList.size());
		}

		renderScene(g, gridFacesListVisible, axisShapesListVisible, facesList, linesList, textNodesVisibleList, objectCache, f, textBoundsHorizontalScale, drawSelf, depthDimensionVisible);
		drawRenderedImage(g, clientArea, f);
        renderDeferredTextNodes(deferredTextNodesAfterChart, g, f, depthDimensionVisible, textBoundsHorizontalScale, (int) clientArea.x, (int) clientArea.y);

		// Clearing here keeps faces and lines from one frame out of the next. The Outliner is also
		// reset because it keeps what feed was given.
		tempGridFacesBefore.clear();
		tempGridFacesAfter.clear();
		tempOpaqueFaces.clear();
		tempTrasparentFaces.clear();
		tempSortedOpaques.clear();
		tempSortedTrasparents.clear();

        deferredTextNodesAfterChart.clear();
        outliner.reset();

		return;

	}

	/**
	 * Prepares the raster, attaches axis lines to grid faces, and splits grid faces into those
	 * drawn before and after the chart body. It then sorts faces by depth, normalises the geometry
	 * and builds outline lines before handing everything to drawScene.
	 */
	private void renderScene(Graphics2D g, List<GridFace> gridFacesList, List<AxisLine> axisShapesList, List<FaceEx> facesList, List<Line> linesList, List<TextNode> textNodesVisibleList,
			Chart3DPrimitiveObjectCache objectCache, int f, double textBoundsHorizontalScale, boolean drawSelf, boolean depthDimensionVisible) {

		List<FaceEx> opaqueFaces = tempOpaqueFaces;
		List<FaceEx> trasparentFaces = tempTrasparentFaces;
		List<FaceEx> sortedOpaques = tempSortedOpaques;
		List<FaceEx> sortedTrasparents = tempSortedTrasparents;

		List<GridFace> gridFacesBefore = tempGridFacesBefore;
		List<GridFace> gridFacesAfter = tempGridFacesAfter;

		rasterizer.prepare();

		mergeAxisAndGrid(gridFacesList, axisShapesList);

		GridFace gf;

		int gcount = gridFacesList.size();
		for (int i = 0; i < gcount; i++) {
			gf = gridFacesList.get(i);
			// Average z of the four corners compared with the chart centre. For example, corners
			// at z 1, 1, -1 and 3 with the centre at z 0 give an average of 1, so the face is
			// drawn before the chart faces.
			double vavgz = (gf.v1.vec.z + gf.v2.vec.z + gf.v3.vec.z + gf.v4.vec.z) * 0.25;
			double celz = gf.getChartCenter().z;
			if ((vavgz - celz) > 0) {
				gridFacesBefore.add(gf);
			} else {
				gridFacesAfter.add(gf);
			}
		}

		int fcount = facesList.size();
		for (int i = 0; i < fcount; i++) {
			FaceEx f1 = facesList.get(i);
			// Any non-zero transparency counts as transparent. Opaque and transparent faces are
			// sorted separately so that all transparent faces are drawn after all opaque ones.
			if (f1.material.transparency != 0) {
				trasparentFaces.add(f1);
			} else {
				opaqueFaces.add(f1);
			}
		}
		// mergeDepthSort takes the sorted list as an output buffer, and its return value replaces
		// the local reference. The boolean flag differs between the opaque and transparent passes.
		opaqueFaces = triangleDepthSorter.mergeDepthSort(opaqueFaces, sortedOpaques, true);
		trasparentFaces = triangleDepthSorter.mergeDepthSort(trasparentFaces, sortedTrasparents, false);

        // facesList is rebuilt in draw order, opaque then transparent, so that normalisation and
        // the Outliner see the sorted faces.
        facesList.clear();
        facesList.addAll(opaqueFaces);
        facesList.addAll(trasparentFaces);

		// Normalisation has to come before updateVertexExPackets, because it installs the vertices
		// that those packets are built from.
		normaliseGeometry(linesList, facesList, objectCache);

		int lcount = linesList.size();
		for (int i = 0; i < lcount; i++) {
			Line l = linesList.get(i);
			l.updateVertexExPackets();
		}

		fcount = facesList.size();
		for (int i = 0; i < fcount; i++) {
			FaceEx f1 = facesList.get(i);
			f1.updateVertexExPackets();
		}

		// The lines returned here replace linesList for drawing. drawScene renders them after all
		// faces.
		List<Line> borderLines = outliner.feed(facesList, linesList);
		drawScene(g, gridFacesBefore, gridFacesAfter, opaqueFaces, trasparentFaces, borderLines, textNodesVisibleList, f, textBoundsHorizontalScale, drawSelf, depthDimensionVisible);

	}

	/**
	 * Draws in a fixed back-to-front order: grid faces behind the chart, opaque faces, transparent
	 * faces, remaining lines, grid faces in front, then text. Each face's own outline lines are
	 * drawn right after the face.
	 */
	private void drawScene(Graphics2D g, List<GridFace> gridFacesBefore, List<GridFace> gridFacesAfter, List<FaceEx> opaqueFaces, List<FaceEx> trasparentFaces,
			List<Line> linesList, List<TextNode> textNodesVisibleList, int f, double textBoundsHorizontalScale, boolean drawSelf, boolean depthDimensionVisible) {

		int i;

		drawGirdFaceList(gridFacesBefore, g, true, f, textBoundsHorizontalScale, drawSelf, depthDimensionVisible);
        // A small buffer reused for every outliner.getLines call in the loops below.
        ArrayList<Line> linesList2 = new ArrayList<Line>(4);
		int count = opaqueFaces.size();
		for (i = 0; i < count; i++) {
			FaceEx fc = opaqueFaces.get(i);
			rasterizer.renderFace(fc, true, f);
			ArrayList<Line> tiList = outliner.getLines(fc, linesList2);
			int count2 = tiList.size();
			for (int j = 0; j < count2; j++) {
				Line l = tiList.get(j);
				rasterizer.renderLine(l, true, f, drawSelf);
			}
		}
		count = trasparentFaces.size();
		for (i = 0; i < count; i++) {
			FaceEx fc = trasparentFaces.get(i);
			rasterizer.renderFace(fc, true, f);
			ArrayList<Line> tiList = outliner.getLines(fc, linesList2);
			int count2 = tiList.size();
			for (int j = 0; j < count2; j++) {
				Line l = tiList.get(j);
				rasterizer.renderLine(l, true, f, drawSelf);
			}
		}

		count = linesList.size();
		for (i = 0; i < count; i++) {
			Line l = linesList.get(i);
			rasterizer.renderLine(l, true, f, drawSelf);
		}

		drawGirdFaceList(gridFacesAfter, g, true, f, textBoundsHorizontalScale, drawSelf, depthDimensionVisible);

		drawTextNodes(textNodesVisibleList, g, f, textBoundsHorizontalScale, depthDimensionVisible);

	}

	/**
	 * Attaches each axis line to the first grid face that has one of its edges. The first endpoint
	 * must equal corner 0 or 2 (side 0) or corner 1 or 3 (side 1). The second endpoint must then
	 * equal corner 1 or 3 for side 0, or corner 0 or 2 for side 1. If only the first endpoint
	 * matches, the search moves on to the next face.
	 */
	private void mergeAxisAndGrid(List<GridFace> gridFacesList, List<AxisLine> axisShapesList) {
		int countA = gridFacesList.size();
		int countB = axisShapesList.size();
		for (int j = 0; j < countB; j++) {
			AxisLine a = axisShapesList.get(j);
			Vector3d a1 = a.vertex1.vec;
			for (int i = 0; i < countA; i++) {
				GridFace b = gridFacesList.get(i);
				Vector3d b1;
				int side = -1;
				if (b.getVertex(0) != null) {
					b1 = b.getVertex(0).vec;
					if (a1.equals(b1)) {
						side = 0;
					}
				}
				if (side == -1 && b.getVertex(1) != null) {
					b1 = b.getVertex(1).vec;
					if (a1.equals(b1)) {
						side = 1;
					}
				}
				if (side == -1 && b.getVertex(2) != null) {
					b1 = b.getVertex(2).vec;
					if (a1.equals(b1)) {
						side = 0;
					}
				}
				if (side == -1 && b.getVertex(3) != null) {
					b1 = b.getVertex(3).vec;
					if (a1.equals(b1)) {
						side = 1;
					}
				}
				if (side != -1) {
					Vector3d a2 = a.vertex2.vec;
					if (a2.equals(b.getVertex((side == 0) ? 1 : 0).vec) || a2.equals(b.getVertex((side == 0) ? 3 : 2).vec)) {
						b.getAxisLines().add(a);
						// An axis line is attached to at most one grid face.
						break;
					}
				}
			}
		}
	}

	/**
	 * For each grid face, renders the face and its own lines, then each attached axis line with
	 * its tick lines. Those lines are drawn with filled set to false, and the axis text goes
	 * through drawTextNodes.
	 */
	private void drawGirdFaceList(List<GridFace> gridFaceList, Graphics2D g, boolean filled, int f, double textBoundsHorizontalScale, boolean drawSelf, boolean depthDimensionVisible) {
		int count = gridFaceList.size();
		for (int i = 0; i < count; i++) {
			GridFace gf = gridFaceList.get(i);
                rasterizer.renderFace(gf, filled, f);

                List linesList = gf.getLines();
                int count2 = linesList != null ? linesList.size() : 0;
                for (int i2 = 0; i2 < count2; i2++) {
                    Line l = (Line) linesList.get(i2);
                    rasterizer.renderLine(l, filled, f, drawSelf);
                }

                List axisLineList = gf.getAxisLines();
                count2 = axisLineList != null ? axisLineList.size() : 0;
                for (int i2 = 0; i2 < count2; i2++) {
                    AxisLine l = (AxisLine) axisLineList.get(i2);
                    rasterizer.renderLine(l, false, f, drawSelf);
                    List tickLinesList = l.getTickLines();
                    int count3 = tickLinesList != null ? tickLinesList.size() : 0;
                    for (int i3 = 0; i3 < count3; i3++) {
                        Line l2 = (Line) tickLinesList.get(i3);
                        rasterizer.renderLine(l2, false, f, drawSelf);
                    }
                    drawTextNodes(l.getTextNodes(), g, f, textBoundsHorizontalScale, depthDimensionVisible);
                }
		}
	}

    /**
     * With f equal to 1, text is rasterised straight away. Otherwise nodes are queued so that
     * renderDeferredTextNodes draws them on g after the scaled image, rather than into the
     * enlarged raster.
     */
    private void drawTextNodes(List<TextNode> textNodesVisibleList, Graphics2D g, int f, double textBoundsHorizontalScale, boolean drawSelf) {
        if (f == 1) {
            renderNormalTextNodes(textNodesVisibleList, g, f, textBoundsHorizontalScale, drawSelf);
        } else {
            int count = textNodesVisibleList.size();
            for (int i = 0; i < count; i++) {
                TextNode node = textNodesVisibleList.get(i);
                deferredTextNodesAfterChart.add(node);
            }
        }
    }

    /**
     * Prepares every node first so its bounding box is valid, and sizes the Rasterizer's text
     * buffer to the largest width and height found. It then renders nodes with a positive size
     * whose box meets clipBounds. An empty list returns before prepareForText is called.
     */
    private void renderNormalTextNodes(List<TextNode> textNodesVisibleList, Graphics2D g, int f, double textBoundsHorizontalScale, boolean drawSelf) {
        int count = textNodesVisibleList.size();
		if (count == 0) {
			return;
		}
		double maxWidth = 0;
		double maxHeight = 0;
        int i;
        for (i = 0; i < count; i++) {
            TextNode node = textNodesVisibleList.get(i);
            node.prepare(g);
            Rectangle2D rect = node.boundingBox;
            maxWidth = Math.max(maxWidth, rect.width);
            maxHeight = Math.max(maxHeight, rect.height);
        }
		rasterizer.prepareForText(maxWidth, maxHeight, f);
        for (i = 0; i < count; i++) {
			TextNode node = textNodesVisibleList.get(i);
			Rectangle2D rect = node.boundingBox;
			if (rect.getWidth() <= 0 || rect.getHeight() <= 0) {
				continue;
			}
			if (clipBounds.intersects(node.boundingBox)) {
				rasterizer.renderText(node, drawSelf, f, textBoundsHorizontalScale);
			}
		}
		return;
	}

    /**
     * Each node is prepared against g again before its bounds are checked. In paint, the last two
     * arguments receive the client area's x and y.
     */
    private void renderDeferredTextNodes(List<TextNode> textNodesVisibleList, Graphics2D g, int f, boolean drawSelf, double textBoundsHorizontalScale, int w, int h) {
        int count = textNodesVisibleList.size();
        for (int i = 0; i < count; i++) {
            TextNode node = textNodesVisibleList.get(i);
            node.prepare(g);
            Rectangle2D rect = node.boundingBox;
            if (rect.getWidth() <= 0 || rect.getHeight() <= 0) {
                continue;
            }
            if (clipBounds.intersects(node.boundingBox)) {
                rasterizer.renderDefferedText(node, g, drawSelf, f, textBoundsHorizontalScale, w, h);
            }
        }
    }

	/**
	 * The cast applies to the coordinate before scaling. For example, x=10.7 with scaleFactor 2
	 * gives (int)10.7 * 2 = 20.
	 */
	public int getIdUnder(Point2D point, int scaleFactor) {
		return rasterizer.getIdAt((int) point.x * scaleFactor, (int) point.y * scaleFactor);
	}

	/**
	 * Writes each normalised endpoint into a Vertex taken from objectCache and installs it through
	 * setVerticesEx. vertex1 and vertex2 are only read.
	 */
	private static void normalizeLines(List<Line> linesList, Vector3d min, Vector3d coeff, Chart3DPrimitiveObjectCache objectCache) {
		int lcount = linesList.size();
		for (int i = 0; i < lcount; i++) {
			Line l = linesList.get(i);
			Vector3d v = l.vertex1.vec;
			Vertex n = objectCache.getVertex();
			n.setPosition((v.x - min.x) * coeff.x, (v.y - min.y) * coeff.y, (v.z - min.z) * coeff.z);
			v = l.vertex2.vec;
			Vertex n2 = objectCache.getVertex();
			n2.setPosition((v.x - min.x) * coeff.x, (v.y - min.y) * coeff.y, (v.z - min.z) * coeff.z);
			l.setVerticesEx(n, n2);
		}
	}

	/**
	 * Does the same as normalizeLines for faces, handling three or four vertices depending on
	 * whether v4 is set.
	 */
	private static void normalizeFaces(List<FaceEx> facesList, Vector3d min, Vector3d coeff, Chart3DPrimitiveObjectCache objectCache) {
		Vector3d v;
		int fcount = facesList.size();
		for (int i = 0; i < fcount; i++) {
			FaceEx f = facesList.get(i);
			v = f.v1.vec;
			Vertex n1 = objectCache.getVertex();
			n1.setPosition((v.x - min.x) * coeff.x, (v.y - min.y) * coeff.y, (v.z - min.z) * coeff.z);
			v = f.v2.vec;
			Vertex n2 = objectCache.getVertex();
			n2.setPosition((v.x - min.x) * coeff.x, (v.y - min.y) * coeff.y, (v.z - min.z) * coeff.z);
			v = f.v3.vec;
			Vertex n3 = objectCache.getVertex();
			n3.setPosition((v.x - min.x) * coeff.x, (v.y - min.y) * coeff.y, (v.z - min.z) * coeff.z);
			if (f.v4 != null) {
				v = f.v4.vec;
				Vertex n4 = objectCache.getVertex();
				n4.setPosition((v.x - min.x) * coeff.x, (v.y - min.y) * coeff.y, (v.z - min.z) * coeff.z);
				f.setVerticesEx(n1, n2, n3, n4);
			} else {
				f.setVerticesEx(n1, n2, n3);
			}
		}
	}

	/**
	 * buff holds the minimum x, y and z at indexes 0 to 2 and the maximum at 3 to 5. The first
	 * vertex seeds both halves, because the array starts at zeros and a box that does not contain
	 * the origin would otherwise be stretched to include it. The return value is false once
	 * seeding has happened, and it stays true if the list is empty and nothing was seeded.
	 */
	private static boolean extractLinesBounds(double[] buff, boolean first, List<Line> linesList) {
		if (!linesList.isEmpty() && first) {
			Line l = linesList.get(0);
			Vector3d v = l.vertex1.vec;
			buff[0] = buff[3] = v.x;
			buff[1] = buff[4] = v.y;
			buff[2] = buff[5] = v.z;
			first = false;
		}
		int lcount = linesList.size();
		for (int i = 0; i < lcount; i++) {
			Line l = linesList.get(i);
			extractBounds(buff, l.vertex1.vec);
			extractBounds(buff, l.vertex2.vec);
		}
		return first;
	}

	/**
	 * Works like extractLinesBounds, seeding from the first face's vertex 0 and including v4 when
	 * it is present.
	 */
	private static boolean extractFacesBounds(double[] buff, boolean first, List<FaceEx> facesList) {
		if (!facesList.isEmpty() && first) {
			FaceEx f = facesList.get(0);
			Vector3d v = f.getVertex(0).vec;
			buff[0] = buff[3] = v.x;
			buff[1] = buff[4] = v.y;
			buff[2] = buff[5] = v.z;
			first = false;
		}
		int fcount = facesList.size();
		for (int i = 0; i < fcount; i++) {
			FaceEx f = facesList.get(i);
			extractBounds(buff, f.v1.vec);
			extractBounds(buff, f.v2.vec);
			extractBounds(buff, f.v3.vec);
			if (f.v4 != null) {
				extractBounds(buff, f.v4.vec);
			}
		}
		return first;
	}

	private static void extractBounds(double[] buff, Vector3d vec) {
		if (vec.x < buff[0]) {
			buff[0] = vec.x;
		}
		if (vec.y < buff[1]) {
			buff[1] = vec.y;
		}
		if (vec.z < buff[2]) {
			buff[2] = vec.z;
		}
		if (vec.x > buff[3]) {
			buff[3] = vec.x;
		}
		if (vec.y > buff[4]) {
			buff[4] = vec.y;
		}
		if (vec.z > buff[5]) {
			buff[5] = vec.z;
		}
	}

	/**
	 * Maps every line and face vertex into the 0..1 range per axis of the common bounding box,
	 * through setVerticesEx. For example, x in [2, 6] gives a coefficient of 0.25, so x = 5
	 * becomes 0.75. If there are no lines and no faces nothing is changed. A zero extent on an
	 * axis gives a coefficient of 0, so that axis maps to 0.
	 */
	private static void normaliseGeometry(List<Line> linesList, List<FaceEx> facesList, Chart3DPrimitiveObjectCache objectCache) {
		double[] bounds = new double[6];
		boolean first = true;
		first = extractLinesBounds(bounds, first, linesList);
		first = extractFacesBounds(bounds, first, facesList);
		if (!first) {
			Vector3d min = new Vector3d(bounds[0], bounds[1], bounds[2]);
			Vector3d coeff = new Vector3d(inverseExtent(bounds[0], bounds[3]), inverseExtent(bounds[1], bounds[4]), inverseExtent(bounds[2], bounds[5]));
			normalizeLines(linesList, min, coeff, objectCache);
			normalizeFaces(facesList, min, coeff, objectCache);
		}
		return;
	}

	/**
	 * For example, min 2 and max 6 give 0.25.
	 */
	private static double inverseExtent(double min, double max) {
		double extent = max - min;
		return extent != 0 ? 1 / extent : 0;
	}

	/**
	 * Clips one face against a plane and keeps the part where the distance is positive. The part
	 * on the negative side that splitFace collects is thrown away. The loop runs once, because
	 * toBeSliced holds only the input face. Three kept vertices give a triangle and four give a
	 * quad. Five, as when a plane cuts a corner off a quad, give a fan of three triangles from
	 * vertex 0. Any other count yields no faces.
	 */
	private static List<FaceEx> split(FaceEx face, Plane plane, Chart3DPrimitiveObjectCache objectCache) {

		List<FaceEx> slicedFaces = new ArrayList<FaceEx>();
		List<FaceEx> toBeSliced = new ArrayList<FaceEx>();

		toBeSliced.add(face);

		int count = toBeSliced.size();
		for (int j = 0; j < count; j++) {

			FaceEx f = toBeSliced.get(j);
			List<Vertex> newVertexList = new ArrayList<Vertex>();
			List<Vertex> rejVertexList = new ArrayList<Vertex>();

			splitFace(f, plane, newVertexList, rejVertexList);

			int nverts = newVertexList.size();
			if (nverts == 4) {
				FaceEx fx = objectCache.getQuad();
				fx.setVertices(newVertexList.get(0), newVertexList.get(1), newVertexList.get(2), newVertexList.get(3));
				Material m = f.getMaterial();
				fx.setMaterial(m);
				slicedFaces.add(fx);
			} else if (nverts == 3) {
				FaceEx fx = objectCache.getTriangle();
				fx.setVertices(newVertexList.get(0), newVertexList.get(1), newVertexList.get(2));
				Material m = f.getMaterial();
				fx.setMaterial(m);
				slicedFaces.add(fx);
			} else if (nverts == 5) {

				FaceEx fx = objectCache.getTriangle(); // Must be triangle!
				fx.setVertices(newVertexList.get(0), newVertexList.get(1), newVertexList.get(2));
				Material m = f.getMaterial();
				fx.setMaterial(m);
				slicedFaces.add(fx);

				fx = objectCache.getTriangle(); // Must be triangle!
				fx.setVertices(newVertexList.get(0), newVertexList.get(2), newVertexList.get(3));
				m = f.getMaterial();
				fx.setMaterial(m);
				slicedFaces.add(fx);

				fx = objectCache.getTriangle(); // Must be triangle!
				fx.setVertices(newVertexList.get(0), newVertexList.get(3), newVertexList.get(4));
				m = f.getMaterial();
				fx.setMaterial(m);
				slicedFaces.add(fx);

			}

		}

		return slicedFaces;

	}

	/**
	 * Planes are applied one after another, and each pass replaces the list. An endpoint counts as
	 * clipped when its distance is below 0.001, which includes endpoints lying on the plane. A
	 * line with both endpoints clipped is dropped, and one with neither is kept unchanged. A line
	 * with one clipped endpoint is replaced by a new Line from objectCache that copies the colour.
	 */
	private static ArrayList<Line> clipLinesWithPlanes(List<Plane> clipPlanes, ArrayList<Line> linesList, Chart3DPrimitiveObjectCache objectCache) {
		int pcount = clipPlanes.size();
		for (int k = 0; k < pcount; k++) {
			Plane plane = clipPlanes.get(k);
			ArrayList<Line> clippedLines = new ArrayList<Line>();
			for (Line line : linesList) {
				int rcount = 0;
				double r = plane.findDistance(line.vertex1.vec);
				if (r < .001/*epsilon*/) {
					rcount++;
				}
				r = plane.findDistance(line.vertex2.vec);
				if (r < .001/*epsilon*/) {
					rcount++;
				}
				if (rcount == 0) {
					clippedLines.add(line);
					continue;
				}
				if (rcount == 2) {
					continue;
				}
				List<Vertex> newVertexList = new ArrayList<Vertex>();
				splitLine(line, plane, newVertexList);
				int vl = newVertexList.size();
				if (vl == 2) {
					Line ln = objectCache.getLine();
					ln.setVertices(newVertexList.get(0), newVertexList.get(1));
					ln.setColor(line.getColor());
					clippedLines.add(ln);
				}
			}
			linesList = clippedLines;
		}
		return linesList;
	}

	/**
	 * Distances within GeomMath.epsilon are snapped to 0, so vertices on the plane are not counted
	 * as behind it. A face with no vertex behind is kept as it is, one with every vertex behind is
	 * dropped, and a mixed face is replaced by the pieces that split returns.
	 */
	private static ArrayList<FaceEx> clipFacesWithPlanes(List<Plane> clipPlanes, ArrayList<FaceEx> facesList, Chart3DPrimitiveObjectCache objectCache) {
		int pcount = clipPlanes.size();
		for (int k = 0; k < pcount; k++) {
			Plane plane = clipPlanes.get(k);
			ArrayList<FaceEx> clippedFaces = new ArrayList<FaceEx>();
			int fcount = facesList.size();
			for (int i1 = 0; i1 < fcount; i1++) {
				FaceEx f = facesList.get(i1);
				int count = f.v4 != null ? 4 : 3;
				int bcount = 0;
				double r;
				for (int i = 0; i < count; i++) {
					r = plane.findDistance(f.getVertex(i).vec);
					if (Math.abs(r) < GeomMath.epsilon) {
						r = 0;
					}
					if (r < 0) {
						bcount++;
					}
				}
				if (bcount == 0) {
					clippedFaces.add(f);
					continue;
				}
				if (bcount == count) {
					continue;
				}
				List<FaceEx> slicedFaces = split(f, plane, objectCache);
				clippedFaces.addAll(slicedFaces);
			}
			facesList = clippedFaces;
		}
		return facesList;
	}

	/**
	 * Walks each edge from the previous vertex to the current one, starting with the edge from the
	 * last vertex to vertex 0. Positive-side vertices go to the first output, negative-side
	 * vertices to the second, and vertices on the plane to both. An intersection vertex is added
	 * to both whenever the sign flips. For example, a triangle with distances +1, +1 and -1 gives
	 * [c, v0, v1, c'] as the first output, which is a quad.
	 */
	private static void splitFace(FaceEx face, Plane plane, List<Vertex> newVertexListBack, List<Vertex> newVertexListFront) {
		int nverts = face.v4 != null ? 4 : 3;
		List<Vertex> newVertexList = new ArrayList<Vertex>();
		List<Vertex> rejVertexList = new ArrayList<Vertex>();
		Vertex v1 = face.getVertex(nverts - 1);
		double distance1 = plane.findDistance(v1.vec);
		for (int i = -1; ++i < nverts;) {
			Vertex v2 = face.getVertex(i);
			double distance2 = plane.findDistance(v2.vec);
			if (Math.abs(distance1) < GeomMath.epsilon) {
				distance1 = 0;
			}
			if (Math.abs(distance2) < GeomMath.epsilon) {
				distance2 = 0;
			}
			if (distance2 > 0) {
				if (distance1 < 0) {
					Vertex vc = new Vertex(plane.intersection(v2.vec, v1.vec));
					newVertexList.add(vc);
					rejVertexList.add(vc);
				}
				newVertexList.add(v2);
			} else if (distance2 < 0) {
				if (distance1 > 0) {
					Vertex vc = new Vertex(plane.intersection(v2.vec, v1.vec));
					newVertexList.add(vc);
					rejVertexList.add(vc);
				}
				rejVertexList.add(v2);
			} else {
				newVertexList.add(v2);
				rejVertexList.add(v2);
			}
			v1 = v2;
			distance1 = distance2;
		}
		newVertexListBack.addAll(newVertexList);
		newVertexListFront.addAll(rejVertexList);
		return;
	}

	/**
	 * Keeps vertex1 with the intersection point if vertex1 is at least GeomMath.epsilon in front
	 * of the plane. Otherwise it keeps the intersection point with vertex2.
	 */
	private static void splitLine(Line line, Plane plane, List<Vertex> newVertices) {
		Vertex vc = new Vertex(plane.intersection(line.vertex1.vec, line.vertex2.vec));
		if (plane.findDistance(line.vertex1.vec) >= GeomMath.epsilon) {
			newVertices.add(line.vertex1);
			newVertices.add(vc);
		} else {
			newVertices.add(vc);
			newVertices.add(line.vertex2);
		}
		return;
	}
}
