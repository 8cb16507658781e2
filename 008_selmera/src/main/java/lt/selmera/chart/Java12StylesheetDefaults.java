/*
 * Fills a Stylesheet with Java 2D defaults on top of the JDK 1.1 defaults: an anti-aliasing
 * rendering hint, a line stroke and some translucent composites per chart element key, legend and
 * shadow backgrounds, and a hatch paint. Everything is written by fill, which first runs the
 * superclass fill, so any key set here replaces the value that call stored under it.
 */
package lt.selmera.chart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RenderingHints;
import java.util.HashMap;

import lt.selmera.chart.util.HatchFillPalette;

/**
 * Defines the visual style constants that are used as defaults for JDK 1.2 or
 * higher.
 */
public class Java12StylesheetDefaults
    extends Java11StylesheetDefaults {

    public static void fill(Stylesheet s) {
        // Must come first, because the calls after it overwrite the JDK 1.1 values stored under
        // the same keys.
        Java11StylesheetDefaults.fill(s);

        // The hints start from an empty map, so antialiasing is the only hint they carry.
        RenderingHints hints           = new RenderingHints(new HashMap());
                       hints.put(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON);
        s.setRenderingHints("."      , hints);
        // surface3D gets null rather than the hints object stored for ".".
        s.setRenderingHints("surface3D", null);

        // The one-argument BasicStroke uses the library defaults CAP_SQUARE and JOIN_MITER with a
        // miter limit of 10.
        s.setStroke(".", new BasicStroke(1f));
        s.setStroke("eventSeries", new BasicStroke(3f,
                                                               BasicStroke.CAP_BUTT,
                                                               BasicStroke.JOIN_BEVEL));
        s.setStroke("connected2D", new BasicStroke(2f,
                                                               BasicStroke.CAP_ROUND,
                                                               BasicStroke.JOIN_ROUND));
        s.setStroke("connected3D", new BasicStroke(2f,
                                                               BasicStroke.CAP_ROUND,
                                                               BasicStroke.JOIN_ROUND));
        s.setStroke("radarArea", new BasicStroke(3f,
                                                               BasicStroke.CAP_ROUND,
                                                               BasicStroke.JOIN_ROUND));
        // At 0.5 this is the thinnest stroke set here, below the 0.7 for pie3D and 0.9 for
        // ribbon3D.
        s.setStroke("surface3D", new BasicStroke(0.5f,
                                                               BasicStroke.CAP_SQUARE,
                                                               BasicStroke.JOIN_BEVEL));
        s.setStroke("contourMap", new BasicStroke(0.8f,
                                                               BasicStroke.CAP_ROUND,
                                                               BasicStroke.JOIN_ROUND));
        s.setStroke("pie3D", new BasicStroke(0.7f,
                                                               BasicStroke.CAP_SQUARE,
                                                               BasicStroke.JOIN_BEVEL));
        s.setStroke("ribbon3D", new BasicStroke(0.9f,
                                                               BasicStroke.CAP_SQUARE,
                                                               BasicStroke.JOIN_BEVEL));
        s.setStroke("markerLine", new BasicStroke(1.5f));

        s.setFlag("label", "orientation", 1);
        // SRC_OVER with alpha 0.55 draws the source at 55% opacity; white over black gives about
        // 0.55 * 255 = 140 per channel.
        s.setComposite("pie3D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f));
        s.setComposite("ribbon3D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        s.setComposite("connected2D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        s.setComposite("connected3D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        s.setComposite("radarArea", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        s.setComposite("legend", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        // Unlike the composites above, the shadow composite is stored as a generic object under
        // "." with its own property name.
        s.setObject(".", "shadowComposite",
                              AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        s.setBackground("legend", new Color(255, 255, 220));
        s.setBackground("shadow", Color.black);
        // The paint is set without a key, unlike every other value in this method.
        s.setPaint(HatchFillPalette.BLUE_DOT_PAINT);
        }

    }
