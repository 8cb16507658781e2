/*
 * Paints the chart as a red/cyan image made from two slightly tilted views; in draft mode it
 * paints the chart once through the base class instead. Each view is painted with the base
 * paintChart into the same off-screen image after the projector gets a tilt of +0.014 or -0.014
 * and is prepared again, and is grabbed into an RGBBitmap before the image is reused. The two
 * bitmaps are then merged pixel by pixel and drawn into the projection area.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import lt.selmera.image.FramedImageProducer;
import lt.selmera.image.RGBBitmap;
import lt.selmera.image.SingleFrameGrabber;
import lt.selmera.util.ColorUtil;

public class Chart3DS extends Chart3D {
    
  /**
   * The projector must be a SimpleProjector3DS, because paintChart casts projector() to that type
   * to set the tilt.
   */
  public Chart3DS() {
    super(new SimpleProjector3DS());
    setBackground(Color.gray);
  }
 
  protected void paintChart(Graphics g) {
    if(draftMode) {
      super.paintChart(g);
      return;
    }  
    try {
      // The off-screen image is sized to the projection area, and the merged result is drawn back
      // into that same rectangle.
      Rectangle rect = projector.getProjectionArea();
      Image offScreenImage =
      container().getComponent().createImage(rect.width, rect.height);
      SimpleProjector3DS projector = (SimpleProjector3DS)projector();
      Graphics offScreenGraphics = offScreenImage.getGraphics();
      
      Rectangle bounds = getBounds();
      offScreenGraphics.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

      offScreenGraphics.setColor(style.getBackground());
      // Each tilt only takes effect after prepare(), so prepare must follow every setTiltAngle and
      // come before painting.
      projector.setTiltAngle(0.014);
      projector.prepare();
      offScreenGraphics.fillRect(0, 0, rect.width, rect.height);
      super.paintChart(offScreenGraphics);
      // The first view has to be grabbed here, because the same image is cleared and painted over
      // for the second view.
      RGBBitmap img1 = SingleFrameGrabber.grab(offScreenImage.getSource());  
      
      projector.setTiltAngle(-0.014);
      projector.prepare();
      offScreenGraphics.setColor(style.getBackground());
      offScreenGraphics.fillRect(0, 0, rect.width, rect.height);
      super.paintChart(offScreenGraphics);
      RGBBitmap img2 = SingleFrameGrabber.grab(offScreenImage.getSource());
      
      offScreenGraphics.dispose();
      offScreenImage.flush();      
      
      // combine both views into one image: red from the first, green and blue from the second
      int length = img1.pixels().length;
      // Example: if the first view's pixel turns into gray 200 and the second's into 50, the
      // result is rgbv(200, 50, 50).
      for (int i = 0; i < length; i++) {
        int j = img1.get(i);
        int k = ColorUtil.gray(j);
        j = img2.get(i);
        int l = ColorUtil.gray(j);
        img1.set(i, ColorUtil.rgbv(k, l, l));
      }

      // If a grab is interrupted, the catch below skips this call, so nothing is drawn for this
      // paint.
      g.drawImage(
        container().getComponent().createImage(new FramedImageProducer(img1)),
        rect.x, rect.y, rect.width, rect.height, null);
        
    } catch(InterruptedException e) {
      //ignore
    }
  }
}
