/*
 * Produces a PNG of a chart View or of an AWT Container: it builds a ChartImageBuilder from
 * whichever is set, renders it, optionally scales the result, encodes it to the stream and closes
 * the stream. Each constructor installs a PNGEncoder in the inherited encoder field that
 * generateImageFile uses. An encoding error is rethrown unchecked, but only after the stream has
 * been closed.
 */
package lt.selmera.chart.util;

import java.awt.Container;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.chart.View;
import lt.selmera.image.png.PNGEncoder;

public class PNGEncoderPlugin extends ImagePlugin {

    public PNGEncoderPlugin( int width, int height, View chart ) {
        super( width, height, chart );
        encoder = new PNGEncoder();
    }

    public PNGEncoderPlugin( View chart ) {
        super( chart );
        encoder = new PNGEncoder();
    }

    public PNGEncoderPlugin( int width, int height, Container container ) {
        super( width, height, container );
        encoder = new PNGEncoder();
    }

    public PNGEncoderPlugin( Container container ) {
        super( container );
        encoder = new PNGEncoder();
    }
    
    public void generateImageFile( OutputStream out ) {
        
        // chartView takes precedence over container; when both are null, imageBuilder keeps
        // whatever value it already holds.
        if ( chartView != null ) {
            imageBuilder = new ChartImageBuilder( chartView );
        } 
        else if ( container != null ) {
            imageBuilder = new ChartImageBuilder( container );
        }
        
        imageBuilder.render();
        
        // When scaleImage is set, the image is smoothly resized to imageWidth by imageHeight;
        // otherwise it keeps the rendered size.
        if ( scaleImage ) {
            chartImage = imageBuilder.getImage().getScaledInstance( 
                imageWidth, imageHeight, Image.SCALE_SMOOTH);
        } else {
            chartImage = imageBuilder.getImage();
        }
        // Encoding errors are rethrown unchecked once the stream has been closed.
        Exception encodeFailure = null;
        try {
            encoder.encode( chartImage, out );
        } catch ( InterruptedException e ) {
            // Restores the thread's interrupt status, so callers can still see the interrupt after
            // the RuntimeException.
            Thread.currentThread().interrupt();
            encodeFailure = e;
        } catch ( IOException e ) {
            encodeFailure = e;
        }
        try {
            // The stream is closed whether or not encoding succeeded; a failure to close is only
            // printed.
            out.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        if ( encodeFailure != null ) {
            throw new RuntimeException( "PNG encoding failed", encodeFailure );
        }
    }
}
