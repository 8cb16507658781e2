/*
 * Renders a chart view off screen into an image, acting as the view's container in place of an
 * on-screen component. The image is created lazily at the current size, and setSize or setInsets
 * drops it so the next use rebuilds it. Before the image is made, the chart's bounds are set to
 * the size minus the insets. render fills the background, then validates and draws the chart.
 * Mouse and repaint calls do nothing, since no window or component backs the image.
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

public class ChartImageBuilder implements ViewContainer {
    /**
     * Picked once when the class loads: a BufferedImage maker when the runtime reports version 1.2
     * or later, else one that draws on a hidden AWT frame.
     */
    private static final ImageFactory imageFactory;

    static {
        // Chosen once per class load: Java 1.2 and later get a BufferedImage; Java 1.1 uses the AWT frame.
        imageFactory = (System.getProperty("java.version").compareTo("1.2") >= 0  ?
                (ImageFactory) new BufferedImageFactory() : new AWTImageFactory());
    }

    protected View chart;
    protected Dimension size = new Dimension(100, 100);
    protected Color background = Color.white;
    protected Insets insets = new Insets(5, 5, 5, 5);
    protected HotSpotMap hotSpotMap;
    protected Image image;
    /**
     * Cleared by cleanup, so finalize does not run cleanup a second time.
     */
    private boolean finalizeCleanup;
    public static boolean swapFlag;


    public ChartImageBuilder(View chart) {
        this.hotSpotMap = NullHotSpotMap.instance;
        this.chart = chart;
        // The view draws through this container from now on, until cleanup detaches it.
        chart.setContainer(this);
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getBackground() {
        return background;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        // Dropping the image makes the next render recompute the chart bounds with the new insets.
        this.image = null;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setSize(Dimension size) {
        this.size = size;
        this.image = null;
    }

    /**
     * The chart area is the image less the insets. With the default size 100x100 and insets of 5,
     * the bounds are (5, 5, 90, 90). The bounds are set only when a new image is made, so they
     * follow the latest size and insets.
     */
    private synchronized void ensureImage() {
        if (image == null) {
            chart.setBounds(new Rectangle(insets.left, insets.top,
                    size.width - insets.right - insets.left,
                    size.height - insets.bottom - insets.top));
            image = imageFactory.createImage(size.width, size.height);
        }
    }

    /**
     * No AWT component backs this container.
     */
    public Component getComponent() {
        return null;
    }

    public Graphics getUpdateGraphics() {
        ensureImage();
        // Creates the image on demand, so a view may ask for graphics before the first render.
        return image.getGraphics();
    }

    public void repaint(Rectangle r) {
        // nothing to do
    }

    public void revalidate() {
        // nothing to do
    }

    public void addMouseListener(MouseListener listener) {
    }

    public void removeMouseListener(MouseListener listener) {
    }

    public void addMouseMotionListener(MouseMotionListener listener) {
    }

    public void removeMouseMotionListener(MouseMotionListener listener) {
    }

    /**
     * The background fill covers every pixel first, which matters because the BufferedImage type
     * has no alpha channel.
     */
    public synchronized void render() {
        ensureImage();
        Graphics g = image.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, size.width, size.height);
        chart.validate(g);
        chart.render(g);

        g.dispose();
    }

    /**
     * Returns null until the first render or getUpdateGraphics, and again after setSize, setInsets
     * or cleanup.
     */
    public Image getImage() {
        return image;
    }

    public HotSpotMap getHotSpotMap() {
        return hotSpotMap;
    }

    public void setHotSpotMap(HotSpotMap map) {
        hotSpotMap = map;
    }

    /**
     * Clears every reference and detaches the chart, so the builder cannot be used afterwards. An
     * Image the caller already took from getImage stays usable.
     */
    public void cleanup() {
        background = null;
        chart.setContainer(null);
        chart = null;
        hotSpotMap = null;
        image = null;
        insets = null;
        size = null;
        finalizeCleanup = false;
    }

    protected void finalize() throws Throwable {
        if (finalizeCleanup)
            cleanup();
    }

    private static final class AWTImageFactory implements ImageFactory {
        private static final Component frame = new Frame();

        static {
            // addNotify gives the frame a native peer; without a peer, Component.createImage
            // returns null.
            frame.addNotify();
        }

        public Image createImage(int width, int height) {
            Image img = frame.createImage(width, height);
            if (img == null) {
                throw new RuntimeException("Could not create image buffer");
            }

            return (img);
        }
    }

    private static final class BufferedImageFactory implements ImageFactory {
        public Image createImage(int width, int height) {
            // Three bytes per pixel with no alpha.
            return (new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR));
        }
    }

    private interface ImageFactory {
        Image createImage(int width, int height);
    }
}
