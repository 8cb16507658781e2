/*
 * Renders a chart View through Batik's SVGGraphics2D, backed by a DOM document, and streams the
 * result as UTF-8 SVG text to the given output stream, which it closes. Both I/O exception types
 * are rethrown unchecked, each wrapped in a RuntimeException.
 */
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

public class SVGEncoderPlugin extends ImagePlugin {

    public SVGEncoderPlugin( int width, int height, View chart ) {
        super( width, height, chart );
    }

    public SVGEncoderPlugin( View chart ) {
        super( chart );
    }
    
    public void generateImageFile( OutputStream out ) {
        
        try {
            
            DOMImplementation domImplementation = GenericDOMImplementation.getDOMImplementation();
            // The document is created with no namespace and a root element named "svg".
            Document document = domImplementation.createDocument( null, "svg", null );
            SVGGraphics2D svgGraphics = new SVGGraphics2D( document );
           
            // A set chartView is used in preference to the chart() fallback from ImagePlugin.
            if ( chartView != null ) {
                chartView.render( svgGraphics );
            } else {
                chart().render( svgGraphics );
            }        
            
            // With true, Batik writes styling as CSS style attributes instead of separate
            // presentation attributes.
            boolean useCSS = true;
            
            Writer outWriter = new OutputStreamWriter( out, "UTF-8" );
            svgGraphics.stream( outWriter, useCSS );
            // Closing the writer flushes the encoded text; out is then closed explicitly as well.
            outWriter.close();
            
            out.close();
            
        } catch ( SVGGraphics2DIOException e ) {
            throw new RuntimeException( e );
        } catch ( IOException e ) {
            throw new RuntimeException( e );
        } 
    }
    
}
