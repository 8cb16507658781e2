/*
 * Renders a chart View into an off-screen Image, with this builder as the view's container. The
 * constructor attaches the builder to the view. setSize and setInsets drop the cached image, and
 * ensureImage later recreates it and sets the chart's bounds to the image size minus the insets.
 * render fills the background, validates and draws the chart into that image, which getImage then
 * returns. Repaint, revalidate and mouse-listener requests from the view are accepted and ignored,
 * and the image factory is chosen once for the class.
 */
package lt.selmera.chart.servlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NullHotSpotMap;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;

public class ChartImageBuilder
        implements ViewContainer
{

    /**
     * Compares the java.version string with "1.2" character by character: at or above it, images
     * are BufferedImages, otherwise they come from a hidden AWT Frame.
     */
    private static final ImageFactory imageFactory = System.getProperty("java.version").compareTo(
            "1.2") >= 0 ?
            new BufferedImageFactory() : new AWTImageFactory();
    protected View chart;
    /**
     * Image size used until setSize is called; the chart gets this size minus the insets.
     */
    protected Dimension size = new Dimension(100, 100);
    protected Color background;
    protected Insets insets;
    protected HotSpotMap hotSpotMap;
    protected Image image;
    private boolean needsCleanup;

    public ChartImageBuilder(View chart)
    {
        background = Color.white;
        insets = new Insets(5, 5, 5, 5);
        hotSpotMap = NullHotSpotMap.instance;
        this.chart = chart;
        chart.setContainer(this);
    }

    public void setBackground(Color color)
    {
        background = color;
    }

    public Color getBackground()
    {
        return background;
    }

    public void setInsets(Insets insets)
    {
        this.insets = insets;
        // Dropping the image makes the next ensureImage recompute the chart bounds and allocate a
        // buffer for the new insets.
        image = null;
    }

    public Insets getInsets()
    {
        return insets;
    }

    public void setSize(Dimension size)
    {
        this.size = size;
        // Dropping the image forces a new buffer of the new size on the next render or
        // getUpdateGraphics.
        image = null;
    }

    /**
     * Synchronized so concurrent callers allocate at most one buffer; with size 200x150 and insets
     * of 5 on every side the chart bounds become (5, 5, 190, 140).
     */
    private synchronized void ensureImage()
    {
        if (image == null)
        {
            chart.setBounds(new Rectangle(insets.left, insets.top,
                                          ((size.width - insets.right) - insets.left),
                                          ((size.height - insets.bottom) - insets.top)));
            image = imageFactory.createImage(size.width, size.height);
        }
    }

    public Component getComponent()
    {
        // No on-screen component backs this container, so callers get null.
        return null;
    }

    public Graphics getUpdateGraphics()
    {
        ensureImage();
        return image.getGraphics();
    }

    /**
     * The fill covers the whole image, inset margins included, and the chart is validated with the
     * same Graphics before it is rendered so its layout matches what is drawn.
     */
    public synchronized void render()
    {
        Graphics g = getUpdateGraphics();
        g.setColor(background);
        g.fillRect(0, 0, size.width, size.height);
        chart.validate(g);
        chart.render(g);
        g.dispose();
    }

    /**
     * Null until render or getUpdateGraphics runs, and again after setSize, setInsets or cleanup.
     */
    public Image getImage()
    {
        return image;
    }

    public HotSpotMap getHotSpotMap()
    {
        return hotSpotMap;
    }

    public void setHotSpotMap(HotSpotMap newHotSpotMap)
    {
        hotSpotMap = newHotSpotMap;
    }

    /**
     * Nothing to schedule: every render call redraws the whole image.
     */
    public void repaint(Rectangle rectangle)
    {
    }

    public void revalidate()
    {
    }

    public void addMouseListener(MouseListener mouseListener)
    {
    }

    public void removeMouseListener(MouseListener mouseListener)
    {
    }

    public void addMouseMotionListener(MouseMotionListener mouseMotionListener)
    {
    }

    public void removeMouseMotionListener(MouseMotionListener mouseMotionListener)
    {
    }

    /**
     * Detaches the view and clears every field; after this, render or getUpdateGraphics throws
     * NullPointerException because size, insets and chart are null.
     */
    public void cleanup()
    {
        background = null;
        chart.setContainer(null);
        chart = null;
        hotSpotMap = null;
        image = null;
        insets = null;
        size = null;
        needsCleanup = false;
    }

    protected void finalize()
            throws Throwable
    {
        if (needsCleanup)
            cleanup();
    }

    private static final class BufferedImageFactory
            implements ImageFactory
    {

        public Image createImage(int width, int height)
        {
            // Type 2 is BufferedImage.TYPE_INT_ARGB, so the buffer has an alpha channel.
            return new BufferedImage(width, height, 2);
        }
    }

    private static final class AWTImageFactory
            implements ImageFactory
    {

        public Image createImage(int width, int height)
        {
            // Component.createImage returns null for a component that is not displayable, which is
            // reported as an exception instead of being returned.
            Image result = frame.createImage(width, height);
            if (result == null)
                throw new RuntimeException("Could not create image buffer");
            else
                return result;
        }

        private static final Component frame;

        /**
         * Runs once, when this factory is first used; addNotify makes the frame displayable
         * without showing it, so it can create off-screen images.
         */
        static
        {
            frame = new Frame();
            frame.addNotify();
        }
    }

    private static interface ImageFactory
    {

        public abstract Image createImage(int width, int height);
    }

}
