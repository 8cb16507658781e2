/*
 * Renders the chart as a red/cyan anaglyph. Outside draft mode it paints the chart twice into an
 * offscreen image the size of the projection area, first with the projector tilted by +0.014 and
 * then by -0.014, and merges the two captures pixel by pixel. Draft mode paints a single plain
 * view instead.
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

    public Chart3DS(){
        // paintChart casts the projector to SimpleProjector3DS, so this constructor supplies one.
        super(new SimpleProjector3DS());

        setBackground(Color.gray);
    }

    protected void paintChart(Graphics graphics){
        if(draftMode){
            super.paintChart(graphics);
            return;
        }

        try{
            Rectangle bounds = projector.getProjectionArea();
            Image img = container().getComponent().createImage(bounds.width, bounds.height);
            SimpleProjector3DS projector = (SimpleProjector3DS)projector();
            Graphics g = img.getGraphics();

            Rectangle clip = getBounds();
            g.clipRect(clip.x, clip.y, clip.width, clip.height);
            projector.setTiltAngle(+0.014);
            projector.prepare();
            g.setColor(style.getBackground());
            // The background is refilled before each pass so the later capture holds nothing of
            // the earlier one.
            g.fillRect(0, 0, bounds.width, bounds.height);
            super.paintChart(g);
            // If a grab is interrupted, the catch below drops the whole frame and nothing is
            // drawn.
            RGBBitmap leftImage = SingleFrameGrabber.grab(img.getSource());

            projector.setTiltAngle(-0.014);
            projector.prepare();
            g.setColor(style.getBackground());
            g.fillRect(0, 0, bounds.width, bounds.height);
            super.paintChart(g);
            RGBBitmap rightImage = SingleFrameGrabber.grab(img.getSource());

            g.dispose();
            img.flush();

            // combine both views into a red/cyan anaglyph
            int[] leftPixels = leftImage.pixels();
            for(int i = 0, length = leftPixels.length; i < length; i++){
                // Each pixel is turned gray in both views; the left gray becomes red, and the
                // right gray becomes green and blue.
                int leftPixel = ColorUtil.gray(leftImage.get(i));
                int rightPixel = ColorUtil.gray(rightImage.get(i));
                leftImage.set(i, ColorUtil.rgbv(leftPixel, rightPixel, rightPixel));
            }

            Image result = container().getComponent().createImage(new FramedImageProducer(leftImage));
            graphics.drawImage(result, bounds.x, bounds.y, bounds.width, bounds.height, null);
        } catch(InterruptedException e){
            // ignored
        }
    }
}
