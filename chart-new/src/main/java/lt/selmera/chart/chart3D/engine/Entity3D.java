/*
 * Base for the 3D drawing primitives handed to a renderer: each one carries a role, a color, an
 * alpha and a selection id. The constructor stores the role and then reads color and alpha from
 * the style map. Subclasses add geometry or text.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;

public abstract class Entity3D {
	private static final Color DEFAULT_COLOR = Color.BLACK;
	
	public static enum PrimitiveRole {
		GRID_PLANE, AXIS_LINE, TEXT, NORMAL, NORMAL_SET
	}

	public static enum EntityStyle {
		STROKE, FONT, COMPOSITE, PAINT, RENDERINGHINTS, COLOR
	}

	/**
	 * Stays -1 until setSelectionId is called.
	 */
	protected int selectionId = -1;	
	
	protected Color color;
	protected float alpha;

	protected PrimitiveRole role;
	
	public Entity3D(Map<EntityStyle, Object> entityAttrs, PrimitiveRole role){
		this.role = role;
		// extractMapAttributes can be overridden and runs inside this constructor, before a
		// subclass's own field initializers; a subclass field with an initializer would overwrite
		// what its override sets.
		extractMapAttributes(entityAttrs);				
	}

	
	/* ---------------------------------------------------------------
	 * protected methods
	 * --------------------------------------------------------------- */
	
	protected void extractMapAttributes(Map<EntityStyle, Object> entityAttrs){		
		// The map must hold an AlphaComposite under COMPOSITE, or the cast or the getAlpha call
		// throws; COLOR may be absent, which leaves color null.
		AlphaComposite alphaComposite = (AlphaComposite) entityAttrs.get(EntityStyle.COMPOSITE);
		alpha = alphaComposite.getAlpha();
		
		color = (Color) entityAttrs.get(EntityStyle.COLOR);
	}
	
	/* ---------------------------------------------------------------
	 * public methods
	 * --------------------------------------------------------------- */
	
	public void setSelectionId(int selectionId) {
		this.selectionId = selectionId;
	}


	public int getSelectionId() {
		return this.selectionId;
	}

	public Color getColor() {
		// Falls back to black when the map had no COLOR entry.
		return color != null ? color : DEFAULT_COLOR;
	}

	public float getAlpha() {
		return alpha;
	}

	public PrimitiveRole getRole() {
		return role;
	}

}
