package lt.selmera.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Locale;
import java.util.Properties;

import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.util.ObjectArray;

/**
 * This class is a base class for all chart views.
 *
 */
public abstract class AbstractChart
        extends AbstractView
        implements Chart {

    /**
     * Use background image in simple mode (place the image somewhere on the
     * background of the chart.
     */
    public static final int BG_IMAGE_SIMPLE_PAINT_MODE = 0;

    /**
     * Use background image in tile mode (tile the image over all over the
     * background of the chart).
     */
    public static final int BG_IMAGE_TILE_PAINT_MODE = 1;

    /**
     * Use background image in tile mode (stretch the image over all over the
     * background of the chart).
     */
    public static final int BG_IMAGE_STRETCH_PAINT_MODE = 2;

    public static final int BG_IMAGE_POSITION_EAST  = 5;
    public static final int BG_IMAGE_POSITION_SOUTH = 6;
    public static final int BG_IMAGE_POSITION_WEST  = 7;
    public static final int BG_IMAGE_POSITION_NORTH = 8;

    private final ObjectArray plugins = new ObjectArray();

    protected boolean draftMode = false;

    protected int numbersPrecision = 0;

    protected Locale locale =
            Locale.US;

    private String bgImageUrl = null;

    private Image bgImage = null;
    private Image scaledBgImage = null;

    private int bgImagePaintMode = BG_IMAGE_SIMPLE_PAINT_MODE;
    private int bgImagePaintPosition = 3;

    private Component bgImageComponent = null;
    private boolean bgImageLoaded = false;
    private boolean scaledBgImageFits = false;

    private boolean bgImageDirty = false;
    private boolean scaledBgImageDirty = true;

    private boolean cleanupOnFinalize2 = true;


    public AbstractChart() {
        super();

        setPreferredSize(500, 300);
    }

    /**
     * Sets background color for chart as well configures the axes
     * to match background and text colors with the chart.
     *
     * @param background   a background color value
     */
    public void setBackground(Color background) {
        style.setBackground(background);
    }

    /**
     * Set draft mode for faster renderings (usefull for animations or when any
     * chart properties are changed).
     *
     * @param draftMode a <code>boolean</code> value
     */
    public void setDraftMode(boolean draftMode) {
        this.draftMode = draftMode;
    }

    /**
     * Check if chart is in draft mode for paintings.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isDraftMode() {
        return this.draftMode;
    }

    /**
     * Add plugin to chart (chart will inherit
     * some additional rendering capabilities).
     *
     * @param chartPlugin a <code>ChartPlugin</code> value
     */
    public void addPlugin(ChartPlugin chartPlugin) {
        plugins.addElement(chartPlugin);
        chartPlugin.install(this);
    }

    /**
     * Remove plugin from chart (this will remove
     * some additional rendering capabilities).
     *
     * @param chartPlugin a <code>ChartPlugin</code> value
     */
    public void removePlugin(ChartPlugin chartPlugin) {
        chartPlugin.uninstall(this);
        plugins.removeElement(chartPlugin);
    }

    protected void layout(Graphics g) {
        projector().setProjectionArea(getBounds());
        projector().prepare();
    }

    private int scrambleColorComponent(int component) {
        return (component + 127) % 255;
    }

    protected final void paint(Graphics g) { // do not override
        if(bgImage == null  ||  bgImageDirty) {
            loadBgImage();
        }

        if(bgImageLoaded) {
            Rectangle projArea = projector().getProjectionArea();
            Dimension dim = new Dimension(bgImage.getWidth(bgImageComponent),
                    bgImage.getHeight(bgImageComponent));

            if(bgImagePaintMode == BG_IMAGE_TILE_PAINT_MODE
                    &&  bgImagePaintPosition == 3) { // TODO: support other positions?
                int y = projArea.y;

                for(;  y <= projArea.height;  y += dim.height) {
                    int x = projArea.x;

                    for(;  x <= projArea.width;  x += dim.width) {
                        g.drawImage(bgImage, x, y, bgImageComponent);
                    }
                }
            }
            else if(bgImagePaintMode == BG_IMAGE_STRETCH_PAINT_MODE
                    &&  bgImagePaintPosition == 3) {  // TODO: support other positions?
                Rectangle bounds = bgImageComponent.getBounds();

                if(scaledBgImage == null
                     ||  scaledBgImageDirty) {
                    scaledBgImage = bgImage.getScaledInstance(projArea.width,
                                                              projArea.height,
                                                              Image.SCALE_SMOOTH);
                    MediaTracker tracker = new MediaTracker(bgImageComponent);
                    tracker.addImage(scaledBgImage, 0);

                    try {
                        tracker.waitForID(0);
                    } catch(InterruptedException ie) {} // TODO: report?

                    scaledBgImageFits = (tracker.statusID(0, false) & MediaTracker.ERRORED) == 0;
                }

                if(scaledBgImageFits) {
                    g.drawImage(scaledBgImage,
                                bounds.x + projArea.x,
                                bounds.y + projArea.y,
                                bgImageComponent);
                }
            }
            else {
                int x = projArea.width / 2 - dim.width / 2 + projArea.x;
                int y = projArea.height / 2 - dim.height / 2 + projArea.y;

                if(bgImagePaintPosition == BG_IMAGE_POSITION_EAST) {
                    x = projArea.x + projArea.width - bgImage.getWidth(bgImageComponent);
                    y = projArea.y;
                }
                else if(bgImagePaintPosition == BG_IMAGE_POSITION_SOUTH) {
                    x = projArea.x;
                    y = projArea.y + projArea.height - bgImage.getHeight(bgImageComponent);
                }
                else if(bgImagePaintPosition == BG_IMAGE_POSITION_WEST  ||  bgImagePaintPosition == BG_IMAGE_POSITION_NORTH) {
                    x = projArea.x;
                    y = projArea.y;
                }
                else if(bgImage.getWidth(bgImageComponent) > projArea.width
                         ||  bgImage.getHeight(bgImageComponent) > projArea.height) {
                    if(bgImage.getWidth(bgImageComponent) > projArea.width) {
                        x = projArea.x;
                    }

                    if(bgImage.getHeight(bgImageComponent) > projArea.height) {
                        y = projArea.y;
                    }
                }

                g.drawImage(bgImage,
                            x,
                            y,
                            bgImageComponent);
            }

            scaledBgImageDirty = false;
        }


        paintChart(g);

        for(int i = 0;  i < plugins.size();  ++i) {
            ChartPlugin chartPlugin = (ChartPlugin)plugins.elementAt(i);

            chartPlugin.paint(g);
        }
    }

    /**
     * Paint the chart - this method to be implemented in
     * non-abstract chart subclasses.
     */
    protected abstract void paintChart(Graphics g);

    private void drawWatermark(Graphics g) {
        Graphics2DFallback.strategy.setAntialiasing(g, false);

        String text = new String(decodeString(""));
        g.setFont(new Font("dialog", Font.BOLD, 10));

        Rectangle projArea = projector().getProjectionArea();
        g.translate(projArea.x, projArea.y);

        try {
            double angle = -Math.atan((double)projArea.height / (double)projArea.width);
            int fontSize = projArea.height <= projArea.width  ?  projArea.height / 10 : projArea.width / 10;
            Font font = new Font(decodeString(""), Font.BOLD, fontSize);
            Color bgColor = getBackground();

            if(bgColor == null) {
                bgColor = Color.white;
            }

            if(Graphics2DFallback.strategy.isGraphics2D(g)
                && !System.getProperty("os.name").startsWith("Mac")) {
                new RotatedTextPainter(g, projArea, bgColor, font, text, angle);
                return;
            }

            g.setXORMode(bgColor);  // TODO: use bgColor or fgColor?
            Color fgColor = new Color(scrambleColorComponent(bgColor.getRed()),
                                scrambleColorComponent(bgColor.getGreen()),
                                scrambleColorComponent(bgColor.getBlue()));
            g.setColor(fgColor);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int textHeight = fm.getHeight();
            int textWidth = fm.stringWidth(text);

            ImageTextPainter painter = new ImageTextPainter((int)Math.round(angle * (180 / Math.PI)), bgColor);
            painter.setText(text);
            painter.serForeground(g.getColor());
            Rectangle bounds = painter.findBounds(g, new Rectangle());
            painter.paint(g, new Rectangle(projArea.width / 2 - bounds.width / 2,
                    projArea.height / 2 - bounds.height / 2,
                    textWidth,
                    textHeight));
        }
        catch(NullPointerException npe) {
            // ignore
        }
    }

    /**
     * Load chart background image from the path set by <code>setBgImage(String)</code>.
     * Note that image may fail to load.
     * Use <code>setBgImage(String)</code> method to change image URL again if needed.
     */
    protected void loadBgImage() {
        if(bgImageUrl == null
            ||  bgImageUrl.length() == 0) {
            bgImageLoaded = false;
            return;
        }

        bgImage = Toolkit.getDefaultToolkit().getImage(bgImageUrl);

        if(bgImageComponent == null) {
            bgImageComponent = container().getComponent();

            if(bgImageComponent == null) {
                bgImageComponent = new Frame();
            }

            bgImageComponent.addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        scaledBgImageDirty = true;
                    }
                });
        }

        MediaTracker tracker = new MediaTracker(bgImageComponent);
        tracker.addImage(bgImage, 0);

        try {
            tracker.waitForID(0);
        } catch(InterruptedException ie) {
            // ignore
        }

        if((tracker.statusID(0, false) & MediaTracker.ERRORED) == 0) {
            bgImageLoaded = true;
            bgImageDirty = false;
            scaledBgImageDirty = true;
        }
        else {
            bgImageLoaded = false;
        }
    }

    protected void deactivate() {
        super.deactivate();
    }

    public abstract Projector projector();

    public abstract Legend.Entry[] createLegendEntries();

    public String getDescription() {
        return null;
    }

    public String getShortDescription() {
        return null;
    }

    public ChartEntity getParentEntity() {
        return null;
    }

    public void fillEntitySheet(Properties entitySheet) {
    }

    /**
     * Set the background image for this chart.
     * If background image path is changed during chart lifecycle, <code>repaint()</code>
     * must be called explicitly afterwards to pterform actual reloading of image.
     *
     * @param bgImageUrl image URL as <code><String</code> value
     */
    /** The plugins installed on the chart. */
    public ObjectArray getPlugins() {
        return plugins;
    }

    /** The background image file as a URL, or null when none is set. */
    public java.net.URL getBgImageURL() {
        if (bgImageUrl == null || bgImageUrl.length() == 0) {
            return null;
        }
        try {
            return new java.io.File(bgImageUrl).toURI().toURL();
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    public void setBgImage(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
        bgImageDirty = true;
    }

    /**
     * Get used background image
     *
     * @return image <code>Image</code> value
     */
    public Image getBgImage() {
        return bgImage;
    }

    /**
     * Set paint mode for background image (some standard modes are provided)
     *
     * @param bgImagePaintMode image paint mode as <code>int</code> value
     */
    public void setBgImagePaintMode(int bgImagePaintMode) {
        this.bgImagePaintMode = bgImagePaintMode;
    }

    /**
     * Get paint mode for background image (some standard modes are provided)
     *
     * @return image paint mode as <code>int</code> value
     */
    public int getBgImagePaintMode() {
        return bgImagePaintMode;
    }


    /**
     * Set paint position for background image (works only when simple static drawing is used)
     *
     * @param bgImagePaintPosition image paint position as <code>int</code> value
     */
    public void setBgImagePaintPosition(int bgImagePaintPosition) {
       this.bgImagePaintPosition = bgImagePaintPosition;
    }

    /**
     * Get paint position for background image (works only when simple static drawing is used)
     *
     * @return painting position as <code>int</code> value
     */
    public int getBgImagePaintPosition() {
        return bgImagePaintPosition;
    }

    /**
     * Set different locale - Locale.US will be used by default for printing
     * out numbers.
     *
     * @param locale   a <code>Locale</code> value
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Get chart's locale.
     *
     * @return a <code>Locale</code> value
     */
    public Locale getLocale() {
        return locale;
    }

    private static String decodeString(String source) {

        char[] chars = source.toCharArray();
        for(int i = 0; i < chars.length; ++i) {
            chars[i] ^=  (i % 5 == 0  ?  17
                            :  i % 5 == 1  ?  50
                            :  i % 5 == 2  ?  57
                            :  i % 5 == 3  ?  11  :  57);
        }
        return new String(chars);
    }

    public void cleanup() {
        plugins.removeAllElements();
        locale = null;
        bgImageUrl = null;
        bgImage = null;
        scaledBgImage = null;
        bgImageComponent = null;

        super.cleanup();

        cleanupOnFinalize2 = false;
    }

    protected void finalize() throws Throwable {
        if(cleanupOnFinalize2) {
            cleanup();
        }
    }


    private class RotatedTextPainter {

        public RotatedTextPainter(Graphics g, Rectangle projArea,
                                  Color bgColor, Font watermarkFont,
                                  String watermarkText, double angle) {

                    java.awt.Graphics2D g2 = (java.awt.Graphics2D)g;

                    g2.setXORMode(bgColor);
                    Color fgColor = new Color(scrambleColorComponent(bgColor.getRed()),
                                        scrambleColorComponent(bgColor.getGreen()),
                                        scrambleColorComponent(bgColor.getBlue()),
                                        50);
                    g2.setColor(fgColor);
                    g2.setFont(watermarkFont);
                    FontMetrics fm = g2.getFontMetrics();
                    int textHeight = fm.getHeight();
                    int textWidth = fm.stringWidth(watermarkText);

                    java.awt.geom.AffineTransform savedTransform = g2.getTransform();
                    g2.transform(java.awt.geom.AffineTransform.getRotateInstance(angle, projArea.width / 2, projArea.height / 2));
                    g2.drawString(watermarkText,
                                  projArea.width / 2 - textWidth / 2,
                                  projArea.height / 2 + textHeight / 2);
                    g2.setTransform(savedTransform);
        }
    }
}
