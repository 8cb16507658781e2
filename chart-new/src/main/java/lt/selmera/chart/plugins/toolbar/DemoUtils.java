package lt.selmera.chart.plugins.toolbar;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

/**
 * Demo utilities.
 */
final class DemoUtils {

    // Preview and thumbnail dimensions
    private static final int PREVIEW_WIDTH = 600;
    private static final int PREVIEW_HEIGHT = 380;
    private static final int THUMBNAIL_WIDTH = 150;
    private static final int THUMBNAIL_HEIGHT = 95;
    private static boolean inDemoBrowser = false;
    
    static {
        // Determine, if we are in the demo browser 
        for (StackTraceElement el : Thread.currentThread().getStackTrace()) {
            // Checked once, when the class is first loaded, so only the call stack at that moment
            // counts.
            if (el.getClassName().equals("core.components.DemoBrowser")) {
                inDemoBrowser = true;
                break;
            }
        }
    }

    /**
     *
     * @return true if we are running from demo browser, otherwise false
     */
    static boolean isInDemoBrowser() {
        return inDemoBrowser;
    }

    /**
     * Saves a png image of the container and a png thumbnail next to it
     * @param destinationXMLFile file the image is written to; the thumbnail gets the same path with a "_thumb.png" ending
     */
    static void saveThumbnail(File destinationXMLFile, Container cont) {
        // A null file means no image is wanted, and the container is then left untouched.
        if (destinationXMLFile == null) {
            return;
        }
        
        try {
            // The container is resized to the preview size and laid out again before painting, so
            // the image is always 600x380. The container keeps that size afterwards.
            cont.setSize(new Dimension(PREVIEW_WIDTH, PREVIEW_HEIGHT));
            cont.invalidate();
            cont.validate();
            
            BufferedImage image = new BufferedImage(cont.getWidth(), cont.getHeight(),      // width and height
                                                BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = image.getGraphics();       // get a drawing context for the image
            cont.paint(g);     // tell the L&F component to draw itself into the image (into the drawing context of the image that is)
            g.dispose();          // clean up
            
            // save png
            String filePath = destinationXMLFile.getCanonicalPath();
            // The preview PNG goes to exactly the given path, whatever its extension.
            ImageIO.write(image, "png", new File(filePath));
            
            // generate and save png thumbnail
            int index = filePath.lastIndexOf('.');
            // Without a dot in the file name the whole path is kept. Both /a/chart.xml and /a/chart become
            // /a/chart_thumb.png.
            if (index == -1 || index < filePath.lastIndexOf(File.separatorChar)) {
                index = filePath.length();
            }
            filePath = filePath.substring(0, index);
            filePath += "_thumb.png";
            BufferedImage thumbnail = new BufferedImage(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT,
                    BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2d = thumbnail.createGraphics();
            // 150x95 is exactly a quarter of 600x380 in each direction, so the aspect ratio is
            // unchanged.
            g2d.drawImage(image.getScaledInstance(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Image.SCALE_AREA_AVERAGING), 0, 0, null);
            g2d.dispose();
            
            ImageIO.write(thumbnail, "png", new File(filePath));
        } catch (Exception e) {
            // Failures are only printed, and the caller is not told. The preview may already be
            // written when the thumbnail step fails.
            e.printStackTrace();
        }
    }

    /**
     *
     * @return Currently active demo title or null if demo is not found.
     */
    static String getActiveDemoTitle() {
        try {
            // Reflection avoids a compile-time dependency on the demo browser. Any missing class
            // or method, or a failing call, ends in null.
            Class<?> demoBrowserClass = Utils.class.getClassLoader().loadClass("core.components.DemoBrowser");
            Object defaultDemoBrowserInstance = demoBrowserClass.getMethod("getDefaultDemoBrowser").
                    invoke(null);
            Method getDemoModulesContentsContainer = demoBrowserClass.getMethod("getDemoModuleContentsContainer");
            Object demoModulesContainer = getDemoModulesContentsContainer.invoke(defaultDemoBrowserInstance);
            Class<?> containerClass = Utils.class.getClassLoader().
                    loadClass("core.components.DemoModuleContentsContainer");
            Method getActiveDemoSource = containerClass.getMethod("getActiveDemoTitle");
            String activeTitle;
            // No contents container yet means no active demo.
            if (demoModulesContainer == null) {
                activeTitle = null;
            } else {
                activeTitle = (String) getActiveDemoSource.invoke(demoModulesContainer);
            }

            return activeTitle;
        } catch (Exception e) {
            return null;
        } 
    }
}
