/*
 * Turns a request into a chart image for the image-serving base class. A subclass builds the view
 * from the request, and this class renders it at the preferred size through a ChartImageBuilder,
 * then frees the builder.
 */
package lt.selmera.chart.servlet;

import java.awt.Dimension;
import java.awt.Image;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import lt.selmera.chart.View;

/**
 * Generates chart images
 */
public abstract class ChartServlet extends ImageServlet {

    protected abstract View createChart(HttpServletRequest req) throws ServletException;

    protected Dimension getPreferredSize() {
        return new Dimension(400, 300);
    }

    protected final Image createImage(HttpServletRequest req) throws ServletException {
        View chart = createChart(req);
        if (chart == null) {
            // A null image makes ImageServlet answer with no content.
            return null;
        }
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(getPreferredSize());
        builder.render();
        Image image = builder.getImage();
        // The image reference is taken before cleanup, so clearing the builder does not lose it.
        builder.cleanup();
        return image;
    }

}
