/*
 * Applies the JDK 1.1 defaults first and then overlays Java 2D settings: antialiasing hints,
 * strokes, alpha composites, a label-orientation and legend-background override, and a hatch
 * paint.
 */
package lt.selmera.chart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RenderingHints;
import java.util.HashMap;

import lt.selmera.chart.util.HatchFillPalette;

/**
* Stylesheet filling that adds Java 2D settings to the JDK 1.1 defaults
*/

public class Java12StylesheetDefaults extends Java11StylesheetDefaults {
	/**
	 * Being static, this fill hides the inherited one, and a call binds to the class named in the
	 * call.
	 */
	public static void fill(Stylesheet stylesheet) {
		// This must run first so that the settings below replace the values it set.
		Java11StylesheetDefaults.fill(stylesheet);
		
		RenderingHints hints;
		// The hints start from an empty map, so antialiasing is the only hint put on the common
		// key.
		hints=new RenderingHints(new HashMap());
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		stylesheet.setRenderingHints(".", hints);
		// surface3D gets null hints instead of the antialiasing set on ".".
		stylesheet.setRenderingHints("surface3D", null);
		// strokes
		stylesheet.setStroke(".", new BasicStroke(1));
		stylesheet.setStroke("eventSeries",
			new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
		stylesheet.setStroke("connected2D",
			new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		stylesheet.setStroke("connected3D",
			new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		stylesheet.setStroke("radarArea",
			new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		stylesheet.setStroke("surface3D",
			new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		stylesheet.setStroke("contourMap",
			new BasicStroke(0.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		stylesheet.setStroke("pie3D",
			new BasicStroke(0.7f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		stylesheet.setStroke("ribbon3D",
			new BasicStroke(0.9f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		stylesheet.setStroke("markerLine",
			new BasicStroke(1.5f));
		// This replaces the orientation of 0 that the JDK 1.1 defaults set for labels.
		stylesheet.setFlag("label","orientation",1);
		
		// alpha composite
		stylesheet.setComposite("pie3D",
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .55f));
		stylesheet.setComposite("ribbon3D",
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f));
		stylesheet.setComposite("connected2D",
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f));
		stylesheet.setComposite("connected3D", 
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f));
		stylesheet.setComposite("radarArea", 
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f));
		stylesheet.setComposite("legend", 
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .8f));
		
		stylesheet.setObject(".", "shadowComposite", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f));
		
		// legend and shadow backgrounds
		stylesheet.setBackground("legend",new Color(255,255,220));
		stylesheet.setBackground("shadow",Color.black);
		
		// This paint is set without a selector key.
		stylesheet.setPaint(HatchFillPalette.BLUE_DOT_PAINT);
	}

}
