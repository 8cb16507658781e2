package lt.selmera.chart.engine;

import java.io.Writer;

import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;

/**
 * The desktop drawing interface over Batik's SVG generator, which writes what is drawn as SVG.
 */
public class SVGGraphics extends JavaGraphics {
	private final SVGGraphics2D svg;

	public SVGGraphics(SVGGraphics2D svg) {
		super(svg);
		this.svg = svg;
	}

	public void setSVGCanvasSize(java.awt.Dimension size) {
		svg.setSVGCanvasSize(size);
	}

	/**
	 * Writes the SVG document to out, with CSS style attributes when useCss is set.
	 */
	public void stream(Writer out, boolean useCss) throws SVGGraphics2DIOException {
		svg.stream(out, useCss);
	}
}
