/*
 * Fills a stylesheet with defaults for fonts, colours, mouse modifier masks and numeric flags,
 * using only AWT classes. The settings keyed "." are the common defaults, and the named keys set
 * values per element or part. Java12StylesheetDefaults calls this method first and then overwrites
 * some of the keys, for example the legend background and the label orientation.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;

import lt.selmera.chart.chart2D.DefaultLinearLabelLayouter;

/**
* Stylesheet filling using only JDK 1.1 compatible classes
*/

public class Java11StylesheetDefaults implements StylesheetConstants {
	public static void fill(Stylesheet stylesheet) {
		// This one array of eight colours becomes the fill palette for both pie2D and pie3D, so
		// both keys share the same array instance.
		Color[] colors={Color.red, Color.green, Color.blue, Color.yellow, Color.cyan,
						Color.orange, Color.magenta, Color.pink};
	
		// common
		stylesheet.setFont(".",new Font("dialog",Font.PLAIN,12));
 		// The common background is null rather than a colour.
 		stylesheet.setBackground(".",null);
		stylesheet.setForeground(".",Color.black);
 		stylesheet.setColor(".", "outline", Color.black);
 		stylesheet.setColor(".", "fill", Color.gray);
 		// mouse modifiers
 		stylesheet.setFlag(".", "zoomModifiers", InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK);
 		stylesheet.setFlag(".", "xZoomInModifiers", InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK);
 		stylesheet.setFlag(".", "xZoomOutModifiers", InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK);
 		stylesheet.setFlag(".", "yZoomInModifiers", InputEvent.CTRL_MASK | InputEvent.BUTTON1_MASK);
 		stylesheet.setFlag(".", "yZoomOutModifiers", InputEvent.CTRL_MASK | InputEvent.BUTTON1_MASK);
 		stylesheet.setFlag(".", "axisMarkerModifiers", InputEvent.CTRL_MASK | InputEvent.BUTTON1_MASK);
 		stylesheet.setFlag(".", "scrollModifiers", InputEvent.BUTTON1_MASK);
	 	// shadow effects
 		stylesheet.setColor(".","shadowColor", Color.darkGray);
 		
 		// paints for gradients
 		stylesheet.setColor("start","paint", null);
 		// The start, center and end gradient paints all default to null.
 		stylesheet.setColor("center","paint", null);
 		stylesheet.setColor("end","paint", null);

 		// charting area
		stylesheet.setFont("chart.title",new Font("dialog",Font.BOLD,18));
		stylesheet.setFont("legend",new Font("dialog",Font.PLAIN,14));
		// Java12StylesheetDefaults later replaces this legend background with a slightly different
		// colour.
		stylesheet.setBackground("legend",new Color(255,255,230));
 		stylesheet.setColor("legend", "selectionOutline", Color.blue);
		stylesheet.setFont("axis.label", new Font("dialog",Font.PLAIN,10));
		stylesheet.setFont("chart3D.axis.label", new Font("dialog",Font.PLAIN,9));
		stylesheet.setFont("axis.keyLabel", new Font("dialog",Font.BOLD,10));
		stylesheet.setFont("axis.title", new Font("dialog",Font.PLAIN,12));
		stylesheet.setFont("radar.axis.title", new Font("dialog",Font.PLAIN,13));
		stylesheet.setBackground("radar.axis.label", Color.white);
		stylesheet.setFlag("chart2D.axis.title","position",0);
		// A single layouter instance is stored and is shared by everything that reads this key.
		stylesheet.setObject("chart2D.axis", "labelLayout", new DefaultLinearLabelLayouter());
		
		// axis
 		stylesheet.setForeground("axis", Color.black);
		stylesheet.setForeground("grid", Color.lightGray);
		// The 3D grid gets a light background while the 2D grid background stays null.
		stylesheet.setBackground("chart3D.grid", new Color(245,245,245));
		stylesheet.setBackground("grid", null);
		stylesheet.setFlag("grid", "outline", 1);
		
		// markerLine effects
		stylesheet.setFont("markerLine.label", new Font("dialog", Font.BOLD, 10));
		stylesheet.setForeground("markerLine.label", Color.black);
		stylesheet.setBackground("markerLine.label", Color.white);
		// The position is boxed as a Double because setObject takes an object value.
		stylesheet.setObject("markerLine.label", "position", new Double(0.2));
		stylesheet.setFlag("markerLine.label", "alignment", 2);
		stylesheet.setForeground("markerLine", Color.red);
		
		// bar
		stylesheet.setFlag("bar2D","orientation",0);
		stylesheet.setFlag("bar2D.label","position",0);
		stylesheet.setFont("bar2D.label", new Font("sansserif",Font.BOLD,12));

		// labels
		stylesheet.setFlag("label","orientation",0);

		// pies
		stylesheet.setObject("pie2D", "fill", colors);
		stylesheet.setObject("pie3D", "fill", colors);
		stylesheet.setFlag("pie2D.label","position",0);
		
		// event series
		stylesheet.setForeground("eventSeries", Color.blue);
				
		// connected series
		stylesheet.setForeground("connected2D",Color.blue);
		stylesheet.setForeground("connected3D",Color.blue);
 		// The connected2D and step2D series default to having no fill colour.
 		stylesheet.setColor("connected2D", "fill", null);
		stylesheet.setColor("step2D", "fill", null);
		
		// surface series
		stylesheet.setColor("surface3D", "outline", Color.black);
 		stylesheet.setColor("surface3D", "wireframe", Color.gray);
		
 		// stock
 		stylesheet.setFlag("stock", "mode", 2);
 		// Up and down bars get separate colours, as do the fills and outlines of up and down
 		// candles.
 		stylesheet.setColor("stock", "upOHLC", Color.black);
 		stylesheet.setColor("stock", "downOHLC", Color.red);
 		stylesheet.setColor("stock", "upCandleFill", Color.white);
 		stylesheet.setColor("stock", "upCandleOutline", Color.black);
 		stylesheet.setColor("stock", "downCandleFill", Color.red);
 		stylesheet.setColor("stock", "downCandleOutline", Color.black);
 		
 		// ribbon
 		stylesheet.setColor("ribbon3D", "fill", null);
	}
}
