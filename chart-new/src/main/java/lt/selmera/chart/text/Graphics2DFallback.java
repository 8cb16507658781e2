/*
 * Holds one Strategy, created in the static initializer, that applies antialiasing, rendering
 * hints, composite and stroke to an AbstractGraphics and makes a color with a given alpha. Its one
 * implementation, Java15Strategy, replaces null hints, composite or stroke with defaults: empty
 * RenderingHints, AlphaComposite.SrcOver and a shared BasicStroke.
 */
package lt.selmera.chart.text;

import java.util.HashMap;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.engine.AbstractGraphics;

public final class Graphics2DFallback {
    
    /**
     * Hints, composite and stroke are passed as Object, so implementations cast them, and a value
     * of the wrong type fails with ClassCastException.
     */
    public interface Strategy {

        void setAntialiasing(AbstractGraphics g2, boolean antialias);

        void setHints(AbstractGraphics g2, Object hints);

        void setComposite(AbstractGraphics g2, Object composite);
        
        void setStroke(AbstractGraphics g2, Object stroke);
        
        Color setTransparency(Color color, int transparency);
    }

	private static class Java15Strategy implements Strategy {
        /**
         * Static defaults, so every null stroke or hints argument reuses the same objects.
         */
        private static final Stroke defaultStroke = new BasicStroke();
        private static final RenderingHints defaultRenderingHints  = new RenderingHints(new HashMap());
        
        public void setAntialiasing(AbstractGraphics g2, boolean antialias) {
            // Builds a one-entry map holding the on or off antialiasing value and hands it to
            // addRenderingHints.
            Map m = new HashMap();
            m.put(RenderingHints.KEY_ANTIALIASING, antialias ? RenderingHints.VALUE_ANTIALIAS_ON
                    : RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.addRenderingHints(m);
        }

        public void setHints(AbstractGraphics g2, Object hints) {
            g2.setRenderingHints(hints == null ? defaultRenderingHints : (RenderingHints)hints);
        }

        public void setComposite(AbstractGraphics g2, Object composite) {
            if (composite == null) {
                composite = AlphaComposite.SrcOver;
            }
            g2.setComposite((Composite) composite);           
        }

		public void setStroke(AbstractGraphics g2, Object stroke) {
			 if (stroke == null) {
				 stroke = defaultStroke;
		      }
			 g2.setStroke((Stroke)stroke);
		}

		public Color setTransparency(Color color, int transparency) {
			// Keeps the red, green and blue of color and uses transparency as the alpha. For
			// example, red 255 with transparency 128 gives a half-transparent red. A null color
			// throws NullPointerException.
			return  new Color(color.getRed(), color.getGreen(), color.getBlue(), transparency);
		}	
    }

    /**
     * Assigned once when the class loads, so every caller shares the same Java15Strategy.
     */
    public static final Strategy strategy ;
    static {
            strategy =  new Java15Strategy();
    }
}
