/*
 * Renders a chart view into an SVG document through a Batik SVGGraphics2D wrapped in SVGGraphics,
 * then writes it as UTF-8 to the given stream. The view comes from the constructor or, when that
 * is null, from the installed chart. The graphics are shifted so the view's top-left corner sits
 * at the insets, then sized either to the view plus insets or to the configured image size.
 */
package lt.selmera.chart.plugins;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.SVGGraphics;
import lt.selmera.chart.engine.View;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.Document;

public class SVGEncoderPlugin<ChartType extends Chart<?>> extends ImagePlugin<ChartType> {

	private static final long serialVersionUID = -4879322606688304141L;

	public SVGEncoderPlugin(final int width, final int height, final View chartView) {
		super(width, height, chartView);
	}
	
	public SVGEncoderPlugin(final View chartView) {
		super(chartView);
	}
	
	@Override
	public void generateImageFile(final OutputStream out) {
		SVGGraphics graphics = null;
		try {
			// preparing graphics
			final Document document = GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null);
			graphics = new SVGGraphics(new SVGGraphics2D(document));
			
			final View view = (this.chartView != null) ? this.chartView : getChart();

			if (view == null) {
				throw new NullPointerException("Null view is assigned to plug-in through constructor or plug-in is not installed.");
			}
			
			if (view.container().getComponent() == null) {
				//if view is not assigned to the container we should validate view to fix view coordinates etc.
				view.validate(graphics);
			}

			// adapt graphics to chart coordinates
			graphics.translate(-view.getX() + insets.left, -view.getY() + insets.top);
			if (!scaleImage) {
				graphics.setSVGCanvasSize(new Dimension((int) (view.getWidth() + insets.left + insets.right), (int) (view.getHeight() + insets.top + insets.bottom)));
			}
			// When either condition holds, this overrides any canvas size set above. With
			// imageWidth 400, left and right insets of 10 and a view width of 190, the x scale is
			// 380 / 190 = 2.
			if (scaleImage || AbstractChartPlugin.loopGuard != 0) {
				graphics.setSVGCanvasSize(new Dimension(imageWidth, imageHeight));
				graphics.scale((imageWidth - insets.left - insets.right) / view.getWidth(), (imageHeight - insets.top - insets.bottom) / view.getHeight());
			}

			// render chart
			view.render(graphics);

			// flush graphics to output stream
			final boolean useCSS = true; // we want to use CSS style attributes
			final Writer out2 = new OutputStreamWriter(out, "UTF-8");
			graphics.stream(out2, useCSS);

			// done
			out2.close();
			// The caller's stream is closed here too, so it cannot be written to afterwards.
			out.close();
			graphics.dispose();
		} catch (SVGGraphics2DIOException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
