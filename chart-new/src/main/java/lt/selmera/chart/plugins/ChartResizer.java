/*
 * Rescales fonts, stroke widths and marker sizes of a chart's parts according to how far its
 * component's width has moved from a reference width. activate registers the plugin as a component
 * listener and records the chart size as that reference. Each resize event then walks the
 * multi-series chart's objects and, for a JChartPanel, the decorated view's labeled charts and
 * legends. The first time a part is seen, its original font, stroke or marker size goes into a
 * hashtable, and every later resize scales from that stored value, so repeated resizes do not
 * compound. Each scaled value is clamped to the configured min and max limits.
 */
package lt.selmera.chart.plugins;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentListener;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.MarkerRange;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.marker.AbstractTextMarker;
import lt.selmera.chart.marker.ImageMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;

/**
 * This plugin allows to scale chart, including axis, titles, lines, markers, etc. <br/>
 * The plugin scales chart parts when the whole chart is being resized.
 * <br/>
 * <p>
 * Activating: <br/>
 * new ChartResizer().activate(chart) where <b>chart</b> is {@link lt.selmera.chart.AbstractChart} object
 * <br/><br/>
 * </p>
 *
 */
public class ChartResizer extends AbstractChartPlugin<AbstractChart<?, ?>> implements ComponentListener {

    private static final long serialVersionUID = 3468925405291013545L;
    /**
     * Reference size taken in activate; the scale factor compares its width with the new width.
     * While its width is 0, the next resize event replaces it instead of scaling.
     */
    private Dimension size;                            //reference size of the chart
    /**
     * Font size bounds; the min test runs first, so a scaled value is either raised to min or
     * lowered to max, never both.
     */
    private int minFontSize = 2;
    private int maxFontSize = 32;
    /**
     * Bounds for scaled stroke line widths.
     */
    private float minThickness = (float) 0.1;
    private float maxThickness = 3;
    /**
     * Bounds for scaled marker sizes, applied to simple marker sizes and separately to image
     * marker width and height.
     */
    private double minMarkerSize = 1;
    private double maxMarkerSize = 30;
    /**
     * Original fonts, keyed by a part's string form plus a suffix ("title", "label", "marker" plus
     * index, "markerline", "markerrange") or by the string form alone for views and legends.
     * Entries are written once and never replaced, so each resize sets the font again from the
     * stored original.
     */
    @SuppressWarnings("rawtypes")
    private Hashtable<String, Font> fontHashtable = new Hashtable<String, Font>();                    //Key - Object + "additional", Value - Font. For saving fonts.
    /**
     * Original strokes keyed by the object's string form plus "axis" for axes or an empty suffix
     * otherwise.
     */
    private Hashtable<String, Stroke> strokeHashtable = new Hashtable<String, Stroke>();            //Key - Object + "additional", Value - Stroke. For saving strokes.
    /**
     * Original marker sizes, keyed by marker string form plus "marker" and index for simple
     * markers, or "markerWidth"/"markerHeight" and index for image markers.
     */
    private Hashtable<String, Double> markerSizeHashtable = new Hashtable<String, Double>();        //Key - Object + "additional", Value - MarkerSize. For saving marker sizes.

    /**
     * Registers only when the container has a component. If the chart's width is still 0 here, the
     * first resize event supplies the reference size.
     */
    public void activate() {
        if (getChart().getContainer().getComponent() != null) {
            getChart().getContainer().getComponent().addComponentListener(this);
            size = getChart().getSize();
        }
    }

    /**
     * Only unregisters the listener; cached originals and the last scaled values stay in place, so
     * the chart keeps its last scaled look.
     */
    public void deactivate() {
        if (getChart().getContainer().getComponent() != null) {
            getChart().getContainer().getComponent().removeComponentListener(this);
        }
    }

    /**
     * Draws nothing; all of the plugin's work happens in componentResized.
     */
    public void paint(AbstractGraphics g) {

    }

    /**
     * Only the width drives scaling; height is ignored. Nothing is scaled when either the new
     * width or the reference width is 0.
     */
    @SuppressWarnings("unused")
    public void componentResized(ComponentEvent e) {        //Scaling everything according to the size of the chart.
        TextStyle ts = null;
        Dimension sizeAtribute;

        sizeAtribute = e.getComponent().getSize();

        if (sizeAtribute.width != 0 && size.width != 0) {
            // Sizes are divided by this factor, so they grow with the width. For example, a
            // reference width of 400 and a new width of 800 give 0.5, and a 12-size font becomes
            // 24. A new width of 200 gives 2.0, and the same font becomes 6.
            double scaleFactor = (double) size.width / sizeAtribute.width;
            // Only multi-series charts expose an objects array. Other chart types skip straight to
            // the view pass below.
            if (getChart() instanceof MultiSeriesChartBase) {

                ChartObject[] objects = ((MultiSeriesChartBase) getChart()).getObjects();

                for (int i = 0; i < objects.length; i++) {

                    // The type tests form an ordered else-if chain, so an object matching an
                    // earlier type never reaches a later branch.
                    if (objects[i] instanceof Axis) {
                        scaleTheAxis(scaleFactor, ((Axis) objects[i]).getTextStyle(), ((Axis) objects[i]).getPaintStyle(), objects, i);

                    } else if (objects[i] instanceof AbstractChartObject) {
                        // Any other chart object gets only its stroke scaled, under its string
                        // form with an empty suffix.
                        scaleStroke("", scaleFactor, ((AbstractChartObject) objects[i]).getPaintStyle(), objects[i]);

                        if (objects[i] instanceof MarkerDecorableSeries) {
                            // Each marker is handled according to its class. Markers of none of
                            // the three tested types are left as they are.
                            List markers = ((MarkerDecorableSeries) objects[i]).getMarkers();

                            for (int j = 0; j < markers.size(); j++) {
                                if (((MarkerEntry) markers.get(j)).getMarker() instanceof AbstractTextMarker) {
                                    AbstractTextMarker marker = (AbstractTextMarker) ((MarkerEntry) markers.get(j)).getMarker();
                                    ts = marker.getTextStyle();

                                    Font textFont = null;
                                    // The key combines the marker's string form with its position
                                    // j in the list, so the cached original belongs to that pair.
                                    if (fontHashtable.get(marker + "marker" + j) == null) {
                                        textFont = ts.getFont();
                                        fontHashtable.put(marker + "marker" + j, textFont);
                                    } else {
                                        textFont = fontHashtable.get(marker + "marker" + j);
                                    }
                                    // This int shadows the reference-size field inside the block.
                                    // The quotient is truncated before clamping: 10 / 0.75 = 13.33
                                    // gives 13.
                                    int size = (int) (textFont.getSize() / scaleFactor);
                                    if (size < minFontSize)
                                        size = minFontSize;
                                    else if (size > maxFontSize)
                                        size = maxFontSize;
                                    // A new Font is built rather than changing the cached one, so
                                    // the stored original is never altered.
                                    ts.setFont(new Font(textFont.getName(), textFont.getStyle(), size));

                                } else if (((MarkerEntry) markers.get(j)).getMarker() instanceof SimpleCachableMarker) {
                                    SimpleCachableMarker marker = (SimpleCachableMarker) ((MarkerEntry) markers.get(j)).getMarker();
                                    // The marker's outline stroke is scaled as well, under its
                                    // string form with an empty suffix.
                                    scaleStroke("", scaleFactor, marker.getPaintStyle(), marker);
                                    double markerSize = 0;
                                    if (markerSizeHashtable.get(marker + "marker" + j) == null) {
                                        markerSize = marker.getMarkerSize();
                                        markerSizeHashtable.put(marker + "marker" + j, markerSize);
                                    } else {
                                        markerSize = markerSizeHashtable.get(marker + "marker" + j).doubleValue();
                                    }
                                    // Simple marker sizes stay double, so there is no truncation:
                                    // 6 at factor 0.5 gives 12, then it is clamped to the marker
                                    // bounds.
                                    markerSize = markerSize / scaleFactor;
                                    if (markerSize < minMarkerSize)
                                        markerSize = minMarkerSize;
                                    else if (markerSize > maxMarkerSize)
                                        markerSize = maxMarkerSize;

                                    marker.setMarkerSize(markerSize);
                                } else if (((MarkerEntry) markers.get(j)).getMarker() instanceof ImageMarker) {
                                    ImageMarker image = (ImageMarker) ((MarkerEntry) markers.get(j)).getMarker();
                                    Dimension markerSize = image.getMarkerDimension();
                                    double size = 0;

                                    // Width and height are cached and clamped independently, so
                                    // clamping can change the aspect ratio. For example, 20x40 at
                                    // factor 0.5 gives 40x80, which becomes 30x30 under the
                                    // default max of 30.
                                    size = markerSize.getWidth();
                                    if (markerSizeHashtable.get(image + "markerWidth" + j) == null) {
                                        markerSizeHashtable.put(image + "markerWidth" + j, size);
                                    } else {
                                        size = markerSizeHashtable.get(image + "markerWidth" + j).doubleValue();
                                    }
                                    size = size / scaleFactor;
                                    if (size < minMarkerSize)
                                        size = minMarkerSize;
                                    else if (size > maxMarkerSize)
                                        size = maxMarkerSize;
                                    double width = size;

                                    size = markerSize.getHeight();
                                    if (markerSizeHashtable.get(image + "markerHeight" + j) == null) {
                                        markerSizeHashtable.put(image + "markerHeight" + j, size);
                                    } else {
                                        size = markerSizeHashtable.get(image + "markerHeight" + j).doubleValue();
                                    }
                                    size = size / scaleFactor;
                                    if (size < minMarkerSize)
                                        size = minMarkerSize;
                                    else if (size > maxMarkerSize)
                                        size = maxMarkerSize;
                                    double height = size;

                                    // Both values are truncated to int here, so 12.9 becomes 12.
                                    image.setMarkerSize((int) width, (int) height);
                                }
                            }
                        }
                    } else if (objects[i] instanceof MarkerLine) {

                        TextStyle textMarkerLine = ((MarkerLine) objects[i]).getTextStyle();
                        PaintStyle psMarkerLine = ((MarkerLine) objects[i]).getPaintStyle();

                        Font textFont = null;
                        // Marker lines and marker ranges scale their text font under their own
                        // suffix, then their stroke.
                        if (fontHashtable.get(objects[i] + "markerline") == null) {
                            textFont = textMarkerLine.getFont();
                            fontHashtable.put(objects[i] + "markerline", textFont);
                        } else {
                            textFont = fontHashtable.get(objects[i] + "markerline");
                        }
                        int size = (int) (textFont.getSize() / scaleFactor);
                        if (size < minFontSize)
                            size = minFontSize;
                        else if (size > maxFontSize)
                            size = maxFontSize;

                        textMarkerLine.setFont(new Font(textFont.getName(), textFont.getStyle(), size));

                        //scale Stroke
                        scaleStroke("", scaleFactor, psMarkerLine, objects[i]);

                    } else if (objects[i] instanceof MarkerRange) {

                        TextStyle textMarkerRange = ((MarkerRange) objects[i]).getTextStyle();
                        PaintStyle psMarkerRange = ((MarkerRange) objects[i]).getPaintStyle();

                        Font textFont = null;
                        if (fontHashtable.get(objects[i] + "markerrange") == null) {
                            textFont = textMarkerRange.getFont();
                            fontHashtable.put(objects[i] + "markerrange", textFont);
                        } else {
                            textFont = fontHashtable.get(objects[i] + "markerrange");
                        }
                        int size = (int) (textFont.getSize() / scaleFactor);
                        if (size < minFontSize)
                            size = minFontSize;
                        else if (size > maxFontSize)
                            size = maxFontSize;

                        textMarkerRange.setFont(new Font(textFont.getName(), textFont.getStyle(), size));

                        //scale Stroke
                        scaleStroke("", scaleFactor, psMarkerRange, objects[i]);

                    }
                }
            }
            // This view pass runs for any chart whose component is a JChartPanel, multi-series or
            // not. The panel's view is cast to DecoratedView, and its child views are walked.
            if (getChart().getContainer().getComponent() instanceof JChartPanel) {

                Enumeration views = ((DecoratedView) ((JChartPanel) getChart().getContainer().getComponent()).getView()).getViews();
                while (views.hasMoreElements()) {
                    Object obj = views.nextElement();
                    // For a labeled chart, the title font is scaled, along with the top and bottom
                    // views when they are LabelView instances. Views of other kinds in those slots
                    // are skipped.
                    if (obj instanceof LabeledChart) {
                        LabeledChart lc = (LabeledChart) obj;

                        if (lc.getTitleView() != null) {

                            TextStyle titleTS = lc.getTitleView().getTextStyle();

                            Font textFont = null;
                            // Views are keyed by their string form alone, with no suffix.
                            if (fontHashtable.get(lc.getTitleView().toString()) == null) {
                                textFont = titleTS.getFont();
                                fontHashtable.put(lc.getTitleView().toString(), textFont);
                            } else {
                                textFont = fontHashtable.get(lc.getTitleView().toString());
                            }
                            int size = (int) (textFont.getSize() / scaleFactor);
                            if (size < minFontSize)
                                size = minFontSize;
                            else if (size > maxFontSize)
                                size = maxFontSize;

                            titleTS.setFont(new Font(textFont.getName(), textFont.getStyle(), size));
                        }

                        if (lc.getBottomView() != null) {

                            View v = lc.getBottomView();

                            if (v instanceof LabelView) {

                                LabelView labelView = (LabelView) v;
                                TextStyle titleTS = labelView.getTextStyle();

                                Font textFont = null;
                                if (fontHashtable.get(labelView.toString()) == null) {
                                    textFont = titleTS.getFont();
                                    fontHashtable.put(labelView.toString(), textFont);
                                } else {
                                    textFont = fontHashtable.get(labelView.toString());
                                }
                                int size = (int) (textFont.getSize() / scaleFactor);
                                if (size < minFontSize)
                                    size = minFontSize;
                                else if (size > maxFontSize)
                                    size = maxFontSize;

                                titleTS.setFont(new Font(textFont.getName(), textFont.getStyle(), size));
                            }
                        }

                        if (lc.getTopView() != null) {

                            View v = lc.getTopView();

                            if (v instanceof LabelView) {

                                LabelView labelView = (LabelView) v;
                                TextStyle titleTS = labelView.getTextStyle();

                                Font textFont = null;
                                if (fontHashtable.get(labelView.toString()) == null) {
                                    textFont = titleTS.getFont();
                                    fontHashtable.put(labelView.toString(), textFont);
                                } else {
                                    textFont = fontHashtable.get(labelView.toString());
                                }
                                int size = (int) (textFont.getSize() / scaleFactor);
                                if (size < minFontSize)
                                    size = minFontSize;
                                else if (size > maxFontSize)
                                    size = maxFontSize;

                                titleTS.setFont(new Font(textFont.getName(), textFont.getStyle(), size));
                            }
                        }
                    }
                    // This is not an else-if, so an object that is both a LabeledChart and an
                    // AbstractLegend goes through both blocks.
                    if (obj instanceof AbstractLegend) {

                        AbstractLegend al = (AbstractLegend) obj;
                        PaintStyle psLegend = ((AbstractLegend) obj).getPaintStyle();
                        ts = ((AbstractLegend) obj).getTextStyle();

                        Font textFont = null;
                        // Only the font under LegendPaintTags.DEFAULT is cached and rescaled.
                        // Fonts set for other legend tags keep their size.
                        if (fontHashtable.get(al.toString()) == null) {
                            textFont = ts.getFont(LegendPaintTags.DEFAULT);
                            fontHashtable.put(al.toString(), textFont);
                        } else {
                            textFont = fontHashtable.get(al.toString());
                        }
                        int size = (int) (textFont.getSize() / scaleFactor);
                        if (size < minFontSize)
                            size = minFontSize;
                        else if (size > maxFontSize)
                            size = maxFontSize;
                        ts.setFont(LegendPaintTags.DEFAULT, new Font(textFont.getName(), textFont.getStyle(), size));

                        //scale Stroke
                        scaleStroke("", scaleFactor, psLegend, al);
                    }

                }
            }

        } else if (size.width == 0) {
            // This runs only while the reference width is 0: the event's size becomes the
            // reference, so this event scales nothing and later ones are measured against it.
            size = sizeAtribute;
        }
    }

    /**
     * Scales the Axis instance
     *
     * @param scaleFactor   the size, with which objects on chart will be divided
     * @param ts            Axis´s text style
     * @param ps            paint style
     * @param objects       object array
     * @param i             object´s position in the array
     */
    @SuppressWarnings("unchecked")
    private void scaleTheAxis(double scaleFactor, TextStyle<AxisTextPaintTags> ts, PaintStyle<?> ps, Object[] objects, int i) {
        // Title and label fonts are cached under separate suffixes, so each scales from its own
        // original. For example, a 14-size title at factor 2 gives 7.
        Font titleFont = null;
        if (fontHashtable.get(objects[i] + "title") == null) {
            titleFont = ts.getFont(AxisTextPaintTags.TITLE);
            fontHashtable.put(objects[i] + "title", titleFont);
        } else {
            titleFont = fontHashtable.get(objects[i] + "title");
        }
        int size = (int) (titleFont.getSize() / scaleFactor);
        if (size < minFontSize)
            size = minFontSize;
        else if (size > maxFontSize)
            size = maxFontSize;

        ts.setFont(AxisTextPaintTags.TITLE, new Font(titleFont.getFontName(), titleFont.getStyle(), size));

        Font labelFont = null;
        if (fontHashtable.get(objects[i] + "label") == null) {
            labelFont = ts.getFont(AxisTextPaintTags.LABEL);
            fontHashtable.put(objects[i] + "label", labelFont);
        } else {
            labelFont = fontHashtable.get(objects[i] + "label");
        }
        int sizeOfLabel = (int) (labelFont.getSize() / scaleFactor);
        if (sizeOfLabel < minFontSize)
            sizeOfLabel = minFontSize;
        else if (sizeOfLabel > maxFontSize)
            sizeOfLabel = maxFontSize;

        ts.setFont(AxisTextPaintTags.LABEL, new Font(labelFont.getName(), labelFont.getStyle(), sizeOfLabel));

        //scale Axis stroke
        scaleStroke("axis", scaleFactor, ps, objects[i]);

    }

    /**
     * Replaces the paint style's stroke with a new BasicStroke whose width is scaled and clamped.
     * End cap, line join, miter limit, dash array and dash phase are copied from the cached
     * original. The casts require the style's stroke to be a BasicStroke.
     */
    @SuppressWarnings("unchecked")
    private void scaleStroke(String s, double scaleFactor, PaintStyle<?> ps, Object o) {

        Stroke stroke = null;

        if (strokeHashtable.get(o + s) == null) {
            stroke = (BasicStroke) ps.getStroke();
            strokeHashtable.put(o + s, stroke);
        }
        // The stroke is always read back from the cache, so each resize starts from the first
        // stroke seen rather than the one set by the previous resize.
        stroke = strokeHashtable.get(o + s);

        int endCap = ((BasicStroke) stroke).getEndCap();
        int lineJoin = ((BasicStroke) stroke).getLineJoin();
        float miterLimit = ((BasicStroke) stroke).getMiterLimit();
        float dashPhase = ((BasicStroke) stroke).getDashPhase();
        float dash[] = ((BasicStroke) stroke).getDashArray();

        // For example, width 1.0 at factor 0.5 gives 2.0. At 0.25 it gives 4.0, clamped to 3. At
        // 20 it gives 0.05, raised to 0.1.
        float width = (float) (((BasicStroke) stroke).getLineWidth() / scaleFactor);

        if (width < minThickness)
            width = minThickness;
        else if (width > maxThickness)
            width = maxThickness;

        ps.setStroke(new BasicStroke(width, //
                                                   endCap, lineJoin, miterLimit, dash, dashPhase//
        ));

    }

    /**
     * Only resizes matter; the other listener callbacks do nothing.
     */
    public void componentHidden(ComponentEvent e) { }

    public void componentShown(ComponentEvent e) { }

    public void componentMoved(ComponentEvent e) { }

    /**
     * Returns maximum Font size after which font won´t get bigger
     *
     * @return maxFontSize
     */
    public int getMaxFontSize() {
        return maxFontSize;
    }

    /**
     * Sets maximum Font size which will be used to set a limit, after which font won´t get bigger
     *
     * @param maxFontSize
     */
    public void setMaxFontSize(int maxFontSize) {
        // New limits take effect on the next resize event. Values are recomputed from cached
        // originals, so the new limits also apply to parts that were already scaled.
        this.maxFontSize = maxFontSize;
    }

    /**
     * Returns float with maximum thickness.
     *
     * @return maxThickness
     */
    public float getMaxThickness() {
        return maxThickness;
    }

    /**
     * Sets maximum thickness which will be used to set a limit, after which thickness won´t get bigger
     *
     * @param maxThickness
     */
    public void setMaxThickness(float maxThickness) {
        this.maxThickness = maxThickness;
    }

    /**
     * Returns int value with minimum font size
     *
     * @return minFontSize
     */
    public int getMinFontSize() {
        return minFontSize;
    }

    /**
     * Sets minimum font size
     *
     * @param minFontSize
     */
    public void setMinFontSize(int minFontSize) {
        this.minFontSize = minFontSize;
    }

    /**
     * Returns float with minimum thickness
     *
     * @return minThickness
     */
    public float getMinThickness() {
        return minThickness;
    }

    /**
     * Sets minimum thickness
     *
     * @param minThickness
     */
    public void setMinThickness(float minThickness) {
        this.minThickness = minThickness;
    }

    /**
     * Returns double value with minimum marker size
     *
     * @return minMarkerSize
     */
    public double getMinMarkerSize() {
        return minMarkerSize;
    }

    /**
     * Sets minimum marker size
     *
     * @param minMarkerSize
     */
    public void setMinMarkerSize(double minMarkerSize) {
        this.minMarkerSize = minMarkerSize;
    }

    /**
     * Returns double value with maximum marker size
     *
     * @return maxMarkerSize
     */
    public double getMaxMarkerSize() {
        return maxMarkerSize;
    }

    /**
     * Sets maximum marker size
     *
     * @param maxMarkerSize
     */
    public void setMaxMarkerSize(double maxMarkerSize) {
        this.maxMarkerSize = maxMarkerSize;
    }
}
