/*
 * Scales chart fonts and line widths in proportion to the width of the chart's component as it is
 * resized. It works as a chart plugin that listens for component events. activate records the
 * chart's size as the base size and registers the listener. Each resize then compares the new
 * width with that base and rewrites the styles of axes, grids, series, marker lines, title views,
 * labels and legends. The first font or stroke seen for each object is kept in styleCache, and
 * each later scaling starts from that cached value, so repeated resizes do not compound rounding;
 * results are clamped to the configurable font and thickness ranges.
 */
package lt.selmera.chart.chart2D;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.Axis;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.Style;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;

public class ChartResizer extends AbstractChartPlugin implements ComponentListener {

    /**
     * Reference size at which styles have their original values; set in activate, or by a later
     * resize while its width is still zero.
     */
    private Dimension baseSize;
    /**
     * Font size bounds applied after scaling: a scaled size below the minimum or above the maximum
     * is replaced by that bound.
     */
    private int minFontSize = 2;
    private int maxFontSize = 32;
    /**
     * Line width bounds, in BasicStroke width units, applied the same way to scaled strokes.
     */
    private float minThickness = 0.1f;
    private float maxThickness = 3;
    /**
     * Maps a view object, or an object's string form plus a suffix such as "title", "label",
     * "axis" or "markerline", to its original Font or BasicStroke. Entries are added on first use
     * and never replaced, so a style change made elsewhere after the first resize is overwritten
     * by scaling from the cached value.
     */
    private Hashtable styleCache = new Hashtable();

    /**
     * Only has an effect when the container has a component; otherwise no listener is registered
     * and baseSize stays unset.
     */
    public void activate() {
        if (chart().container().getComponent() != null) {
            chart().container().getComponent().addComponentListener(this);
            baseSize = chart().getSize();
        }
    }

    /**
     * Cached originals stay in styleCache, so after reactivation scaling still starts from them.
     */
    public void deactivate() {
        if (chart().container().getComponent() != null) {
            chart().container().getComponent().removeComponentListener(this);
        }
    }

    /**
     * Draws nothing; the plugin only reacts to resize events.
     */
    public void paint(Graphics g) {}

    /**
     * The ratio is base width over new width, and each size is divided by it. With a base width of
     * 400 and a new width of 800 the ratio is 0.5, so a 12 point font becomes 24 and a 1.0 line
     * becomes 2.0; at width 200 the ratio is 2, giving 6 and 0.5. Only width counts, so a change
     * in height alone leaves styles unchanged.
     */
    public void componentResized(ComponentEvent e) {
        Dimension dim = e.getComponent().getSize();

        // A resize to zero width is ignored so no ratio is built from it; while the base width is
        // zero, the new size is adopted as the base instead of scaling.
        if (dim.width == 0 || baseSize.width == 0) {
            if (baseSize.width == 0) baseSize = dim;
            return;
        }

        double ratio = (double) baseSize.width / (double) dim.width;

        // Chart objects are visited only when the chart keeps a multi-series object list; each
        // kind uses its own cache key so one object's font and stroke entries do not collide.
        if (chart() instanceof MultiSeriesChartBase) {
            ChartObject[] base = ((MultiSeriesChartBase) chart()).getObjects();
            for (int i = 0; i < base.length; i++) {

                if (base[i] instanceof Axis) {
                    scaleAxisFonts(ratio,((Axis) base[i]).style, base, i);
                }

                else if (base[i] instanceof Grid) {
                    // An empty area string makes the cache key the object's string form alone.
                    scaleStroke("", ratio, ((Grid) base[i]).style, base[i]);
                }

                else if (base[i] instanceof AbstractChartSeries) {
                    scaleStroke("", ratio, ((AbstractChartSeries) base[i]).style, base[i]);
                }

                else if (base[i] instanceof MarkerLine) {
                    Style style = ((MarkerLine) base[i]).style;
                    scaleStroke("", ratio, style, base[i]);
                    Font font = null;
                    // The marker line font is cached under a "markerline" suffix, separate from
                    // its stroke, which is stored under the bare string form.
                    if (styleCache.get(base[i] + "markerline") == null) {
                        font = style.getFont();
                        styleCache.put(base[i] + "markerline", font);
                    } else {
                        font = (Font) styleCache.get(base[i] + "markerline");
                    }
                    // The int cast truncates: a 13 point font at ratio 0.6 gives 21.67, so 21.
                    int size = (int) ((double) font.getSize() / ratio);
                    if (size < minFontSize) {
                        size = minFontSize;
                    } else if (size > maxFontSize) {
                        size = maxFontSize;
                    }
                    font = new Font(font.getName(), font.getStyle(), size);
                    style.setFont(font);
                }

            }
        }

        // Views are scaled only when the component is a JChartPanel, and its view must be a
        // DecoratedView or the cast throws.
        if (chart().container().getComponent() instanceof JChartPanel) {

            DecoratedView dView = (DecoratedView)((JChartPanel) chart().container().getComponent()).getView();
            for (Enumeration views = dView.getViews(); views.hasMoreElements();) {
                Object view = views.nextElement();

                if (view instanceof LabeledChart) {
                    LabeledChart chart = (LabeledChart) view;
                    if (chart.getTitleView() != null) {

                        Style style = chart.getTitleView().getStyle();
                        Font font = null;
                        // Title views, labels and legends are cached by the view object itself
                        // rather than by a string key.
                        if (styleCache.get(chart.getTitleView()) == null) {
                            font = style.getFont();
                            styleCache.put(chart.getTitleView(), font);
                        } else {
                            font = (Font) styleCache.get(chart.getTitleView());
                        }
                        int size = (int) ((double) font.getSize() / ratio);
                        if (size < minFontSize) {
                            size = minFontSize;
                        } else if (size > maxFontSize) {
                            size = maxFontSize;
                        }
                        font = new Font(font.getName(), font.getStyle(), size);
                        style.setFont(font);

                    }
                }

                if (view instanceof LabelView) {
                    LabelView label = (LabelView) view;
                    Style style = label.getStyle();
                    Font font = null;
                    if (styleCache.get(label) == null) {
                        font = style.getFont();
                        styleCache.put(label, font);
                    } else {
                        font = (Font) styleCache.get(label);
                    }
                    int size = (int) ((double) font.getSize() / ratio);
                    if (size < minFontSize) {
                        size = minFontSize;
                    } else if (size > maxFontSize) {
                        size = maxFontSize;
                    }
                    font = new Font(font.getName(), font.getStyle(), size);
                    style.setFont(font);
                }

                // Legends scale their "legend" font as well as their stroke. These type tests are
                // separate if statements, so a view matching several of them is scaled once for
                // each.
                if (view instanceof Legend) {
                    Legend label = (Legend) view;
                    Style style = label.getStyle();
                    Font font = null;
                    if (styleCache.get(label) == null) {
                        font = style.getFont("legend");
                        styleCache.put(label, font);
                    } else {
                        font = (Font) styleCache.get(label);
                    }
                    int size = (int) ((double) font.getSize() / ratio);
                    if (size < minFontSize) {
                        size = minFontSize;
                    } else if (size > maxFontSize) {
                        size = maxFontSize;
                    }
                    font = new Font(font.getName(), font.getStyle(), size);
                    style.setFont("legend", font);
                    scaleStroke("", ratio, style, label);
                }
                if (view instanceof ColorScaleLegend) {
                    ColorScaleLegend label = (ColorScaleLegend) view;
                    Style style = label.getStyle();
                    Font font = null;
                    if (styleCache.get(label) == null) {
                        font = style.getFont("legend");
                        styleCache.put(label, font);
                    } else {
                        font = (Font) styleCache.get(label);
                    }
                    int size = (int) ((double) font.getSize() / ratio);
                    if (size < minFontSize) {
                        size = minFontSize;
                    } else if (size > maxFontSize) {
                        size = maxFontSize;
                    }
                    font = new Font(font.getName(), font.getStyle(), size);
                    style.setFont("legend", font);
                    scaleStroke("", ratio, style, label);
                }

            }
        }

    }

    /**
     * Scales an axis's "title" and "label" fonts and its stroke. Each is cached under the axis's
     * string form plus its own suffix, so the three originals stay separate.
     */
    private void scaleAxisFonts(double ratio, Style style, Object base[], int i) {
        Font font = null;

        if (styleCache.get(base[i] + "title") == null) {
            font = style.getFont("title");
            styleCache.put(base[i] + "title", font);
        } else {
            font = (Font) styleCache.get(base[i] + "title");
        }
        int size = (int) ((double) font.getSize() / ratio);
        if (size < minFontSize) {
            size = minFontSize;
        } else if (size > maxFontSize) {
            size = maxFontSize;
        }
        font = new Font(font.getName(), font.getStyle(), size);
        style.setFont("title", font);

        if (styleCache.get(base[i] + "label") == null) {
            font = style.getFont("label");
            styleCache.put(base[i] + "label", font);
        } else {
            font = (Font) styleCache.get(base[i] + "label");
        }
        size = (int) ((double) font.getSize() / ratio);
        if (size < minFontSize) {
            size = minFontSize;
        } else if (size > maxFontSize) {
            size = maxFontSize;
        }
        font = new Font(font.getName(), font.getStyle(), size);
        style.setFont("label", font);
        scaleStroke("axis", ratio, style, base[i]);
    }

    /**
     * Rebuilds the stroke with only its width scaled, copying end cap, join, miter limit, dash
     * array and dash phase from the cached original; the style's stroke must be a BasicStroke. A
     * width of 1.0 at ratio 20 gives 0.05, which is raised to minThickness 0.1; at ratio 0.25 it
     * gives 4.0, which is lowered to maxThickness 3.
     */
    private void scaleStroke(String area, double ratio, Style style, Object base) {
        Float thickness;

        BasicStroke stroke = null;
        if (styleCache.get(base + area) == null) {
            stroke = (BasicStroke) style.getStroke();
            styleCache.put(base + area, stroke);
        }
        // The value is always read back from the cache, so scaling starts from the original width
        // rather than the last scaled one.
        stroke = (BasicStroke) styleCache.get(base + area);
        int cap = stroke.getEndCap();
        int join = stroke.getLineJoin();
        float miter = stroke.getMiterLimit();
        float phase = stroke.getDashPhase();
        float[] pat = stroke.getDashArray();
        float w = stroke.getLineWidth();
        thickness = new Float((float) ((double) w / ratio));
        if (thickness.floatValue() < minThickness) {
            thickness = new Float(minThickness);
        } else if (thickness.floatValue() > maxThickness) {
            thickness = new Float(maxThickness);
        }
        style.setStroke(new BasicStroke(thickness.floatValue(), cap, join, miter, pat, phase));

    }

    public void componentHidden(ComponentEvent e) {}

    public void componentShown(ComponentEvent e) {}

    public void componentMoved(ComponentEvent e) {}

    public int getMaxFontSize() {
        return maxFontSize;
    }

    /**
     * New bounds take effect on the next resize; styles already set are not rescaled until then.
     */
    public void setMaxFontSize(int maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    public float getMaxThickness() {
        return maxThickness;
    }

    public void setMaxThickness(float maxThickness) {
        this.maxThickness = maxThickness;
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public void setMinFontSize(int minFontSize) {
        this.minFontSize = minFontSize;
    }

    public float getMinThickness() {
        return minThickness;
    }

    public void setMinThickness(float minThickness) {
        this.minThickness = minThickness;
    }

}
