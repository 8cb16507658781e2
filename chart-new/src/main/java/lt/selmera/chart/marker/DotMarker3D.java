package lt.selmera.chart.marker;

import java.util.List;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart3D.engine.Marker3DShape;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Sphere3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Rectangle3D;

public class DotMarker3D extends AbstractMarker3D implements SymetricMarker {
	private static final long serialVersionUID = 5180785069337477673L;

	protected Marker3DShape shape;
	protected double markerSize = 0.05;
	public DotMarker3D() {
	}
	
	/**
	 * Gets the bounds of this marker.
	 * @return Rectangle3D - the bounds of this object.
	 */
	public Rectangle3D getBounds() {
		Point3D pt = this.projectedLocation;		
		// The bounds form a cube of side markerSize centred on the projected location. For
		// example, markerSize 0.05 at x = 1 spans x from 0.975 to 1.025.
		return new Rectangle3D(pt.x - markerSize / 2.0, pt.y - markerSize / 2.0, pt.z - markerSize / 2.0, pt.x + markerSize / 2.0, pt.y + markerSize / 2.0, pt.z + markerSize / 2.0);
	}
	/**
	 * The Draw Method is called to <CODE>render</CODE> the object, referenced at the
	 * location.
	 * @param g  - the AbstractGraphics device
	 * @param tags - the SeriesPaintTags instance, containing information about default paint modes. 
	 * @param style - the Style object containing information about the style settings. 
	 * @see AbstractGraphics
	 * @see Style
	 */
	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style) {
		if(!isVisible())
			return;

		// A NullChartObjectsMap means no hit areas are collected. The flag is passed to the shape
		// and also gates the area mapping below.
		boolean parentNotDecorator = !(map instanceof NullChartObjectsMap);
		
		Rectangle3D rect = getBounds();
		// The shape is created lazily as an icosphere on the first draw and reused afterwards.
		// setShape replaces it.
		if (shape == null) shape = new Sphere3D(Sphere3D.SphereType.ICO_SPHERE);
		
		int selectionId = this.getSelectionId();
		shape.setSelectionId(selectionId);
		shape.setBounds(rect.x, rect.y, rect.z, rect.x2, rect.y2, rect.z2);
		
		// The returned polygons are unioned in 2D, offset by the projection area origin, so the
		// whole marker maps as one area under selectionId.
		List shapeRes = shape.draw(0, g, (Projector3D)projector, new PlaneMapper3D(), tags, style, PaintMode.FILL_PAINT, parentNotDecorator);
		
		if (parentNotDecorator && shapeRes != null && shapeRes.size() > 0) {
			Area a = new Area();
			Rectangle2D projArea = projector.getProjectionAreaReference();
			int sz = shapeRes.size();
			for (int i = 0; i < sz; i++) {
				Polygon3D p3D = (Polygon3D) shapeRes.get(i);
				a.add(new Area(p3D.transformTo2D(projArea.getX(), projArea.getY())));
			}
			if (!a.isEmpty()) {
				mapChartObject(tags, a, selectionId);
			}
		}
	}
	
	
	public Marker3DShape getShape() {
		return shape;
	}
	public void setShape(Marker3DShape engine) {
		this.shape = engine;
	}
	public double getMarkerSize() {
		return markerSize;
	}
	public void setMarkerSize(double markerSize) {
		this.markerSize = markerSize;
	}
	
	
}
