package lt.selmera.chart.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import lt.selmera.chart.View;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Renders a chart view to SVG with Batik and writes it as UTF-8 text.
 */
public class SVGEncoderPlugin extends ImagePlugin {

	/**
	 * Constructor
	 * @param imageWidth Image width.
	 * @param imageHeight Image height.
	 * @param targetView View to generate image from.
	 */
	public SVGEncoderPlugin (int imageWidth, int imageHeight, View targetView) {
		super(imageWidth, imageHeight, targetView);
	}
	
	public SVGEncoderPlugin(View targetView){
		super(targetView);
	}
	/** 
	 * Generates image from view and stores in output stream.
	 */
	public void generateImageFile(OutputStream out) {
		try {
			
			// Get a DOMImplementation.
			DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();

			// Create an instance of org.w3c.dom.Document.
			Document document = domImpl.createDocument(null, "svg", null);

			// Create an instance of the SVG Generator.
			SVGGraphics2D svgGenerator_new = new SVGGraphics2D(document);
			
			// A view passed to the constructor takes precedence over the chart the plug-in is
			// installed on.
			View targetView = (chartView != null) ? chartView : chart();
			if(targetView == null){
				throw new NullPointerException("Null view is assigned to plug-in through constructor or plug-in is not installed.");
			}
			// Validate if not validated
			if(targetView.container().getComponent() == null){
				targetView.validate(svgGenerator_new);
			}
			// Render the view into the SVG generator.
			targetView.render(svgGenerator_new);
			
			boolean useCSS = true; // we want to use CSS style attributes

			Writer out_new = new OutputStreamWriter(out, "UTF-8");
			
			svgGenerator_new.stream(out_new, useCSS);
			// Closes both the writer and the caller's stream. Write and close errors are rethrown.
			out_new.close();
			out.close();
		} catch (SVGGraphics2DIOException e) {
			throw new RuntimeException(e);
		} catch (IOException e){
			throw new RuntimeException(e);
		}
	}
}
