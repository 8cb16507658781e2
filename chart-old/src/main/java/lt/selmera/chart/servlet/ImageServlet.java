/*
 * Serves an image produced by a subclass for each GET request, encoding it with a lazily created
 * encoder, PNG unless overridden. A null image is answered with status 204.
 */
package lt.selmera.chart.servlet;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lt.selmera.image.AbstractEncoder;
import lt.selmera.image.png.PNGEncoder;

public abstract class ImageServlet extends HttpServlet {
    protected abstract Image createImage(HttpServletRequest request) throws ServletException;

    protected AbstractEncoder encoder = null;

    /**
     * Created on first use.
     */
    protected AbstractEncoder getEncoder(){
       if(encoder==null) {
           encoder = new PNGEncoder();
       }
       return encoder;
    }

    /**
     * Synchronized, so a servlet instance handles one request at a time, which also covers the
     * lazy encoder creation.
     */
    public final synchronized void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        Image image = createImage(req);

        if (image == null) {
            res.sendError(HttpServletResponse.SC_NO_CONTENT);
            return;
        }

        // The content type is "image/" plus the encoder's type name, e.g. "image/png" for an
        // encoder reporting "png".
        res.setContentType(new StringBuffer().append("image/").append(getEncoder().getContentType()).toString());

        OutputStream out = res.getOutputStream();

        try {
            getEncoder().encode(image, out);
        } catch(java.lang.InterruptedException ie) {
            // Restores the interrupt status that catching the exception cleared, frees the image's
            // resources, then reports the failure as a ServletException.
            Thread.currentThread().interrupt();
            image.flush();
            throw new ServletException("Image encoding was interrupted", ie);
        }
        out.close();

        // Frees resources held by the image once it has been written.
        image.flush();
    }

}
