/*
 * Carries one Text3D for the 3D renderer together with its font, which is read from the style map
 * under FONT.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.math.geom.Text3D;

/**
 * Object that holds information about 3D entity which type is text.
 */
public final class Entity3DText extends Entity3D {
	
	/**
	 * Used by getFont when the map had no FONT entry.
	 */
	private static final Font DEFAULT_FONT = new Font("Courier", 0, 12);
	
	protected Text3D textPrimitive;
	protected Font font;

	
	public Entity3DText(Map<EntityStyle, Object> entityAttrs) {
		super(entityAttrs, PrimitiveRole.TEXT);
	}

	
	@Override
	protected void extractMapAttributes(Map<EntityStyle, Object> entityAttrs){
		super.extractMapAttributes(entityAttrs);
		
		// Reads the font after the base reads color and alpha; this runs inside the base
		// constructor, so giving font a field initializer would overwrite the value read here.
		font = (Font) entityAttrs.get(EntityStyle.FONT);
	}

	
	public Text3D getText() {
		return textPrimitive;
	}

	
	/**
	 * Returns the text it was given, so the call can be used inside an expression.
	 */
	public Text3D setText(Text3D newText) {
		textPrimitive = newText;		
		return newText;
	}

	public Font getFont() {
		return font != null ? font : DEFAULT_FONT;
	}

}
