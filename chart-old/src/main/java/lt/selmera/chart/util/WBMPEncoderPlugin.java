/*
 * Produces a WBMP image of a chart View or of an AWT Container in the same steps as the PNG
 * plugin: build, render, optionally scale, encode, close. Each constructor installs a WBMPEncoder
 * in the inherited encoder field. Encoding and closing errors are printed, and the method returns
 * normally either way.
 */
package lt.selmera.chart.util;

import java.awt.Container;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.chart.View;
import lt.selmera.image.wbmp.WBMPEncoder;

public class WBMPEncoderPlugin extends ImagePlugin {

    public WBMPEncoderPlugin( int width, int height, View chart ) {
        super( width, height, chart );
        encoder = new WBMPEncoder();
    }

    public WBMPEncoderPlugin( View chart ) {
        super( chart );
        encoder = new WBMPEncoder();
    }

    public WBMPEncoderPlugin( int width, int height, Container container) {
        super( width, height, container );
        encoder = new WBMPEncoder();
    }
    public WBMPEncoderPlugin(Container container) {
        super( container );
        encoder = new WBMPEncoder();
    }
    
    /**
     * The cast holds because every constructor here installs a WBMPEncoder.
     */
    public void setClearness( float clearness ) {
        ((WBMPEncoder) encoder).setClearness( clearness );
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
        
        // When scaleImage is set, the image is smoothly resized to imageWidth by imageHeight.
        if ( scaleImage ) {
            chartImage = imageBuilder.getImage().getScaledInstance( 
                imageWidth, imageHeight, Image.SCALE_SMOOTH);
        } else {
            chartImage = imageBuilder.getImage();
        }
        try {
            // A failed encode is only printed, so the caller gets no exception and the stream may
            // hold partial output.
            encoder.encode( chartImage, out );
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        try {
            // The stream is closed whether or not encoding succeeded.
            out.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }
}
