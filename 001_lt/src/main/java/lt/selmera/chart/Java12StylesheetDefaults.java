/*
 * Extends the base stylesheet defaults with Java 2D settings. It first runs the base fill, then
 * adds an antialiasing hint, strokes, alpha composites, a shadow composite and colour, and a
 * paint. Two keys are written a second time with new values: the label orientation flag changes
 * from 0 to 1, and the legend background changes from 0xffffe6 to 0xffffdc.
 */
package lt.selmera.chart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RenderingHints;
import java.util.HashMap;

import lt.selmera.chart.util.HatchFillPalette;

public class Java12StylesheetDefaults extends Java11StylesheetDefaults
{

    public static void fill(Stylesheet stylesheet)
    {

        // Runs first so that every write below comes after the base values, including the two keys
        // written again.
        Java11StylesheetDefaults.fill(stylesheet);
        // The hints start from an empty map, so antialiasing is the only hint; surface3D is then
        // given null hints.
        RenderingHints renderingHints = new RenderingHints(new HashMap());
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        stylesheet.setRenderingHints("." , renderingHints);
        stylesheet.setRenderingHints("surface3D" , null);

        // The one-argument BasicStroke keeps the default cap and join, whereas the series strokes
        // below set round or bevel joins explicitly, with widths from 0.5 to 3.
        stylesheet.setStroke("." ,  new BasicStroke(1));
        stylesheet.setStroke("eventSeries" ,  new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        stylesheet.setStroke("connected2D" ,  new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        stylesheet.setStroke("connected3D" ,  new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        stylesheet.setStroke("radarArea" ,  new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        stylesheet.setStroke("surface3D",  new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
        stylesheet.setStroke("contourMap",  new BasicStroke(0.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        stylesheet.setStroke("pie3D",  new BasicStroke(0.7f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
        stylesheet.setStroke("ribbon3D",  new BasicStroke(0.9f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

        stylesheet.setStroke("markerLine",  new BasicStroke(1.5f));

        stylesheet.setFlag("label", "orientation", 1);

        // SRC_OVER with alpha 0.55 draws pie3D at 55% opacity over what lies beneath. Lower
        // values, such as 0.4 for connected3D and radarArea, let more of the background show.
        stylesheet.setComposite("pie3D",  AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f));
        stylesheet.setComposite("ribbon3D",  AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.70f));
        stylesheet.setComposite("connected2D" ,  AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        stylesheet.setComposite("connected3D" ,  AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        stylesheet.setComposite("radarArea" ,  AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        stylesheet.setComposite("legend", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));

        // The shadow composite is stored as a plain object under "." at 0.4 alpha, next to the
        // black shadow background set below.
        stylesheet.setObject("." , "shadowComposite", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        stylesheet.setBackground("legend" ,  new Color(0xffffdc));
        stylesheet.setBackground("shadow",  Color.black);

        stylesheet.setPaint(HatchFillPalette.BLUE_DOT_PAINT);

        if (AbstractChartObject.objectCount != 0)
        {
            ++AbstractChartSeries.sharedFlag;
        }
    }

}
