package lt.selmera.chart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.plugins.AutoAxisAdjuster;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractChart<PaintTags extends AbstractPaintTags, GeneralProjector extends Projector> extends
        AbstractView<PaintTags> implements Chart<GeneralProjector> {

    private static final long serialVersionUID = -4096750015851228580L;

    // disabled by default
    private boolean draftModeEnabled = false;

    protected final List<ChartPlugin<?>> plugins = new ArrayList<ChartPlugin<?>>();

    protected boolean draftMode = false;

    protected Locale locale = Locale.US;

    private boolean _dirty = true; // !disposed

    // used in prepaint method
    private BufferedImage tempImage;

    public AbstractChart() {
        super();
        disableDrafMode();
        setPreferredSize(500, 300);
    }

    /**
     * Sets if this chart is in draft mode.<br>
     * In draft mode, whole chart drawing procedure is being optimized so the
     * code is minimized to get as fast repainting as possible.
     * 
     * @param draftMode
     */
    public void setDraftMode(boolean draftMode) {
        if (this.draftModeEnabled) {
            this.draftMode = draftMode;
        }
    }

    /**
     * Returns if this chart is in draft mode.
     * 
     * @return true if this chart is in draft mode.
     */
    public boolean isDraftMode() {
        return this.draftMode;
    }

    @SuppressWarnings("unchecked")
    public void addPlugin(ChartPlugin plugin) {
        this.plugins.add(plugin);
        plugin.install(this);
    }

    @SuppressWarnings("unchecked")
    public void removePlugin(ChartPlugin plugin) {
        plugin.uninstall(this);
        this.plugins.remove(plugin);
    }

    public void removePlugins(Class<?> pluginClass) {
        List<ChartPlugin<?>> pluginList = new ArrayList<ChartPlugin<?>>();
        for (int i = 0, n = this.plugins.size(); i < n; i++) {
            ChartPlugin<?> plugin = this.plugins.get(i);
            if (plugin != null && plugin.getClass().equals(pluginClass)) {
                pluginList.add(plugin);
            }
        }
        for (int i = 0, n = pluginList.size(); i < n; i++) {
            removePlugin(pluginList.get(i));
        }
    }

    /**
     * When a Chart is laid out, the projection area is changed in the projector
     * and it is prepared for actual painting. This method is called on every
     * size change.<br>
     * <br>
     * If your class overwrites this method, then you have to call this method
     * as super.layout(gc);
     */
    @Override
    protected void layout(AbstractGraphics gc) {
        projector().setProjectionArea(this.getBounds());
        projector().prepare();
    }

    private int modifyColorComponent(int component) {
        // the simplest option is to rotate the color values to get something
        // different from current ;)
        return (component + 127) % 255;
    }

    private void prepaintForAdjuster(AbstractGraphics gc2) {

        boolean readjustNeeded = false;

        for (int i = 0, n = plugins.size(); i < n; i++) {
            ChartPlugin<?> plugin = plugins.get(i);
            if (plugin instanceof AutoAxisAdjuster) {
                readjustNeeded = ((AutoAxisAdjuster) plugin).isReadjustNeeded();
                break;
            }

        }

        if (readjustNeeded) {

            // Now, a new graphics for temporal image
            AbstractGraphics wrappedGC = gc2.create();

            // And replace the graphics' core, inside it to the prepared image...

            // ..and create one image only for the whole layer hierarchy
            if (tempImage == null) {
                // 1x1 image with alpha channel (type 2)
                tempImage = new BufferedImage(1, 1, 2);
            }

            Graphics2D g2Original = wrappedGC.getGraphics2D();

            // ..so this graphics object will be changed again to its previous
            // graphics(for example, real graphics context), because in this
            // temporal
            // image we will paint only simple chart(axis, etc).. only chart
            // elements ONLY without any paintables that are painted in this
            // transient image.
            Graphics2D g2Temp = tempImage.createGraphics();
            wrappedGC.setGraphics(g2Temp);

            // we adjust to the clipped region - like if we paint it to real
            // graphics.
            wrappedGC.setClip(gc2.getClipBounds());

            // ..then.. painting all the layer hierarchy invoring a new
            // graphics... (so the graphics is inside the temporal image
            // already).
            paintChart(wrappedGC);

            // ..and then set the original graphics that is given as parameter.
            // so everything is on its prsious position.
            wrappedGC.setGraphics(g2Original);

            // ..finally free the resources, so the used graphics will be free.

            wrappedGC.dispose();

            g2Temp.dispose();
        }
    }

    private boolean isAdjustmentStep;

    private boolean isInvalidatedDuringAdjustement;

    @Override
    public void invalidate() {
        if (isAdjustmentStep) {
            isInvalidatedDuringAdjustement = true;
        }
        else {
            super.invalidate();
        }
    }

    @Override
    protected final void paint(AbstractGraphics gc) {

        // painting chart to second off-screen
        if (AutoAxisAdjuster.isEnabledForChart(this)) {
            // paint to the temporal image - layer hierarcy only (no painters
            // and no border)
            prepaintForAdjuster(gc);
            // marking the process of adjustment, before the adjustment has been
            // done.
            isAdjustmentStep = true;

            // adjust the chart
            for (int i = 0, n = plugins.size(); i < n; i++) {
                plugins.get(i).adjustChart();
            }

            // revert the process
            isAdjustmentStep = false;
            if (isInvalidatedDuringAdjustement) {
                layout(gc);
            }

            isInvalidatedDuringAdjustement = false;
        }
        else {
            for (int i = 0, n = plugins.size(); i < n; i++) {
                plugins.get(i).adjustChart();
            }
        }

        paintChart(gc);

        // let the plugins do the work...
        for (int i = 0, n = plugins.size(); i < n; i++) {
            plugins.get(i).paint(gc);
        }

        if (VersionInfo.isTrial()) {
            trialVersion(gc);
        }
    }

    private Image image = null;
    private boolean trial = false;

    private void trialVersion(AbstractGraphics gc) {

        if (trial) {
            return;
        }

        // draw trial image
        if (this.image == null && !(this.getContainer() instanceof NullViewContainer)) {
            try {
                // load logo - because image is absent
                image = ImageIO.read(getClass().getResourceAsStream("/lt/selmera/chart/resources/trial.mark.png"));
                // add mouse listeners to the container
                TrialEvent trialEvent = new TrialEvent();
                this.getContainer().addMouseListener(trialEvent);
                this.getContainer().addMouseMotionListener(trialEvent);

            }
            catch (IOException e) {
                this.image = null;
                e.printStackTrace();
            }

        }

        // draw trial logo
        drawTrialLogo(gc);

    }

    private void drawTrialLogo(AbstractGraphics gc) {
        if (this.image != null) {

            Rectangle2D r = this.projector().getProjectionAreaReference();
            double h = image.getHeight(null);
            double w = image.getWidth(null);

            if (!(r.width < w * 2 || r.height < h * 2)) {
                gc.drawImage(this.image, r.x + r.width - w, r.y + r.height - h, w, h, null);
            }
        }
        else {
            drawTVFrame(gc);
        }
    }

    private void drawTVFrame(AbstractGraphics gc) {

        // just in case if some drawing primitives were created by using OpenGL
        // surface. For AWT env. it has no effect
        Graphics2DFallback.strategy.setAntialiasing(gc, false);

        String trialMsg = AbstractChart.decrypt("");

        // save context
        Font f = gc.getFont();
        Color c = gc.getColor();

        // draw frame (style 1 = bold)
        gc.setFont(new Font("Verdana", 1, 10));
        Rectangle2D r = this.projector().getProjectionAreaReference();
        gc.translate(r.x, r.y);
        try {
            double angle = -StrictMath.atan(r.height / r.width);
            Font vf = r.height <= r.width ? new Font(AbstractChart.decrypt(""),
                    1, (int) (r.height / 10)) : new Font(AbstractChart.decrypt(""), 1,
                    (int) (r.width / 10));

            Color bckg = this.paintStyle.getBackground();
            new TVFrame(gc, r, bckg != null ? bckg : Color.white, vf, trialMsg,
                    angle);

            // revert context
            gc.setFont(f);
            gc.setColor(c);
            gc.translate(-r.x, -r.y);
        }
        catch (NullPointerException ex) {
            // do nothing
        }
    }

    private final class TrialEvent implements MouseListener, MouseMotionListener {

        private final double h;

        private final double w;

        private boolean change = false;

        TrialEvent() {
            this.h = AbstractChart.this.image.getHeight(null);
            this.w = AbstractChart.this.image.getWidth(null);
        }

        public void mouseClicked(MouseEvent e) {
            // do nothing
        }

        public void mouseEntered(MouseEvent e) {
            // do nothing
        }

        public void mouseExited(MouseEvent e) {
            // do nothing
        }

        public void mouseReleased(MouseEvent e) {
            // do nothing
        }

        public void mouseDragged(MouseEvent e) {
            // do nothing
        }

        public void mousePressed(MouseEvent e) {

            if (trial) {
                return;
            }

            Rectangle2D r = AbstractChart.this.projector().getProjectionAreaReference();
            int x = e.getX();
            int y = e.getY();

            if (this.isOnImage(r, x, y)) {
                trial = true;
                if (!this.isOnClose(r, x, y)) {
                }
                AbstractChart.this.invalidate();
                // cursor type 0 = default cursor
                AbstractChart.this.getContainer().getComponent().setCursor(
                        Cursor.getPredefinedCursor(0));
            }
        }

        public void mouseMoved(MouseEvent e) {

            if (trial) {
                return;
            }

            Rectangle2D r = AbstractChart.this.projector().getProjectionAreaReference();
            if (this.isOnImage(r, e.getX(), e.getY())) {
                // cursor type 12 = hand cursor
                if (!change)
                    AbstractChart.this.getContainer().getComponent().setCursor(
                            Cursor.getPredefinedCursor(12));
                change = true;
            }
            else {
                if (change) {
                    AbstractChart.this.getContainer().getComponent().setCursor(
                            Cursor.getPredefinedCursor(0));
                }
                change = false;
            }
        }

        private boolean isOnImage(Rectangle2D r, int x, int y) {

            return x < r.x + r.width && x > r.x + r.width - w && y < r.y + r.height && y > r.y + r.height - h;
        }

        private boolean isOnClose(Rectangle2D r, int x, int y) {

            return x < r.x + r.width && x > r.x + r.width - 11 && y > r.y + r.height - h
                    && y < r.y + r.height - h + 11;
        }
    }

    private class TVFrame {

        public TVFrame(AbstractGraphics gc, Rectangle2D r, Color background,
                Font f, String trialMsg, double arc) {

            // background must be no null!
            gc.setXORMode(background);
            gc.setColor(new Color(modifyColorComponent(background.getRed()),
                    modifyColorComponent(background.getGreen()),
                    modifyColorComponent(background.getBlue()), 50));

            gc.setFont(f);
            FontMetrics fm = gc.getFontMetrics();
            int h = fm.getHeight();
            int wi = fm.stringWidth(trialMsg);

            // save transform and rotate it around the center
            AffineTransform transf = gc.getTransform();
            gc.transform(AffineTransform.getRotateInstance(arc, r.width / 2,
                    r.height / 2));

            // draw string
            gc
                    .drawString(trialMsg, (int) (r.width / 2 - wi / 2),
                            (int) (r.height / 2 + h / 2));

            // revert rotation
            gc.setTransform(transf);
        }
    }

    @Override
    protected void deactivate() {
        super.deactivate();
    }

    public String getDescription() {
        return null;
    }

    public String getShortDescription() {
        return null;
    }

    public ChartEntity getParentEntity() {
        // chart has no parent
        return null;
    }

    public void fillEntitySheet(Properties sheet) {
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }

    // simple XOR decoding with a repeating five-value key
    private static String decrypt(String name) {
        char[] code = name.toCharArray();
        int key;
        int len = code.length;

        for (int i = 0; i < len; i++) {
            switch (i % 5) {
            case 0:
                key = 17;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 57;
                break;
            case 3:
                key = 11;
                break;
            default:
                key = 57;
                break;
            }
            code[i] ^= key;
        }
        return new String(code);
    }

    // ---------------------[ protected methods / misc ]------------------------

    /**
     * Just makes all inner members to be NULL and lets the children
     * (surfaces...) to dispose also.. So, you can call it with super method
     * when you are overriding it.
     */
    @Override
    public void dispose() {

        // dispose the temporal image
        if (tempImage != null) {
            tempImage.flush();
        }
        tempImage = null;

        // dispose plugins
        plugins.clear();
        locale = null;

        super.dispose();
        this._dirty = false;
    }

    /**
     * Last chance to release its represented non-Java resources before the
     * garbage collection is happening. If this object was not disposed - it
     * will be disposed by force.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this._dirty) {
            this.dispose();
        }
    }

    /**
     * Returns all plugins registered to this Chart.
     * 
     * @return All plugins.
     */
    public List<ChartPlugin<?>> getPlugins() {
        return this.plugins;
    }

    /**
     * Override this method to paint the simple chart structure. E.g. area,
     * axis, etc.
     */
    protected abstract void paintChart(AbstractGraphics gc);

    public void enableDraftMode() {
        this.draftModeEnabled = true;
    }

    public void disableDrafMode() {
        this.draftModeEnabled = false;
    }
}
