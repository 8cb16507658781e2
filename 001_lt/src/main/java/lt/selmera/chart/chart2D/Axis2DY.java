/*
 * Measures and draws a vertical chart axis with tick marks, value labels and an optional title.
 * prepare must run before draw: it measures the labels against the chart's bounds without painting
 * and stores labelGap, titlePainter, totalWidth and insetMargin, which later drawing uses. draw
 * paints the axis line, then the title, then the labels, using the axis's own bounds and a
 * projector narrowed to the mapper's projection range. createLabels walks the scale and its sub
 * scales one level per round, drawing ticks and building Label objects, then hands them to a
 * LinearLabelLayouter. That layouter works with negated screen y, so larger positions are higher
 * on screen.
 */
package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Chart;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LabelTextPainter;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class Axis2DY extends Axis2D {

    /**
     * When true the axis line sits on the left edge of the bounds and ticks and labels extend
     * right; otherwise the line is on the right edge and they extend left.
     */
    protected boolean alignRight;
    private TextPainter titlePainter;
    private int totalWidth;
    /**
     * Width of a space in the key label font; used as the initial tick length and as the gap
     * between tick and text.
     */
    private int labelGap;
    /**
     * Half the tallest label plus one, so labels centred on the end marks fit above and below the
     * axis.
     */
    private int insetMargin;
    /**
     * Reused by draw and drawTitle for each projection, so these calls create no new point.
     */
    private Point2D scratchPoint = new Point2D(0, 0);
    private Axis2DY stackAxis;
    /**
     * When true, labels are moved inside the bounds instead of overhanging the ends of the axis.
     */
    private boolean autoFitLabels = true;


    public Axis2DY(AxisMapper mapper) {
        super(mapper);
    }

    public void prepare(Graphics g) {
         final boolean traceLayout = debugLevel != 0;
        if (chart() == null) {
            return;
        }
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        FontMetrics fm = g.getFontMetrics(getKeyLabelFont());
        mapper.getScale();
        labelGap = fm.stringWidth(" ");
        // Cloned so that changing the visible range does not alter the layouter stored in the
        // style.
        LinearLabelLayouter layout = (LinearLabelLayouter) getLabelLayout().clone();
        final Rectangle bounds = chart().getBounds();
        // The range is in negated y and widened by one line height at each end. Example: bounds
        // y=10, height=200, font height 12 give the range [-222, 2].
        layout.setVisibleRange(-bounds.y - bounds.height - fm.getHeight(),
                -bounds.y + fm.getHeight());

        final SimpleProjector2D proj = new SimpleProjector2D();
        proj.setProjectionArea(bounds);
        // paint is false, so this pass only measures and draws no ticks.
        Label labels[] = createLabels(g, layout, bounds, proj, false);


        int maxLabelWidth = 0;
        int maxLabelHeight = 0;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                maxLabelWidth = Math.max(maxLabelWidth,
                        labels[i].area.width);
                maxLabelHeight = Math.max(maxLabelHeight,
                        labels[i].area.height);
            }
        }

        // An inline title is horizontal and only needs the label column to be as wide as itself.
        // The other position uses a vertical painter beside the labels, so its width plus a gap is
        // added.
        if (title != null) {
            if (style.getFlag("title", "position") ==
                    TITLE_POSITION_INLINE) {
                titlePainter = new TextPainter(title);
                if (traceLayout) {
                    titlePainter = Graphics2DFallback.strategy.createVerticalPainter(title);
                }
            }
            else {
                titlePainter = Graphics2DFallback.strategy.createVerticalPainter(title);
            }
            titlePainter.setMargin(0);
            g.setFont(style.getFont("title"));
            g.setColor(style.getColor("title"));
            if (style.getFlag("title", "position") ==
                    TITLE_POSITION_INLINE) {
                maxLabelWidth =
                        Math.max(maxLabelWidth,
                                titlePainter.getMinimumSize(g).width);
                if (traceLayout)
                    maxLabelWidth += (titlePainter.getMinimumSize(g).width + labelGap);
            }
            else {
                maxLabelWidth += (titlePainter.getMinimumSize(g).width +
                        labelGap);
            }
        }
        insetMargin = maxLabelHeight / 2 + 1;
        // Example: widest label 40 and gap 4 give totalWidth 45; a tallest label of 14 gives
        // insets of 8 at top and bottom.
        totalWidth = maxLabelWidth + labelGap + 1;
    }

    public int getWidth() {
        return totalWidth;
    }

    public Insets getPreferredInsets() {
        return new Insets(insetMargin, 0, insetMargin, 0);
    }

    /**
     * Narrows the chart projector to the mapper's projection range, with the range's maximum at
     * the top because screen y grows downward. Example: area y=0, height=400, range [0.5, 1.0]
     * gives y=0 and height=200, the upper half.
     */
    public Projector getProjector() {
        Projector proj = (Projector) chart().projector().clone();
        if (mapper != null) {
            Rectangle r = proj.getProjectionArea();
            r.y = (int) (r.y + r.height -
                    r.height * mapper.getProjectionRange().getMaximum());


            r.height = (int) (r.height *
                    (mapper.getProjectionRange().getMaximum() -
                            mapper.getProjectionRange().getMinimum()));

            proj.setProjectionArea(r);
        }
        return proj;
    }

    public void drawLabels(Graphics g, LinearLabelLayouter layout) {
        final boolean traceLayout = debugLevel != 0;
        Label labels[] = createLabels(g, layout, getBounds(), getProjector(), true);
        g.setColor(style.getForeground("label"));
        for (int i = 0; i < labels.length; i++) {


            if (labels[i] != null){
                labels[i].paint(g);
            }

        }
    }

    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        int x = alignRight ? getBounds().x : getBounds().x + getBounds().width;
        Projector projector = getProjector();
        Point top = projector.project(scratchPoint.set(0, 0));
        Point bottom = projector.project(scratchPoint.set(0, 1));
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getForeground("axis") == null ?
                style.getForeground() : style.getForeground("axis"));
        // The line joins the projections of 0 and 1, the full mapped range.
        g.drawLine(x, top.y, x, bottom.y);
        Graphics2DFallback.strategy.setStroke(g, null);
        Rectangle bounds = getBounds();
        LinearLabelLayouter layout = (LinearLabelLayouter)
                getLabelLayout().clone();
        // Unlike prepare, no extra line height is added at the ends of this range.
        layout.setVisibleRange(-bounds.y - bounds.height, -bounds.y);
        // The title goes first because an inline title reduces the layouter's visible range, which
        // keeps the labels clear of it.
        drawTitle(g, layout);
        drawLabels(g, layout);
    }

    /**
     * Uses titlePainter from prepare. An inline title narrows the bounds on the tick side and
     * reserves its height at the top of the label range. The other position spans the projected
     * extent of the axis.
     */
    protected void drawTitle(Graphics g, LinearLabelLayouter layout) {
        if (title != null) {
            g.setFont(style.getFont("title"));
            g.setColor(style.getColor("title") == null ?
                    style.getForeground() : style.getColor("title"));
            Rectangle bounds = getBounds();
            int height;
            if (style.getFlag("title", "position") ==
                    TITLE_POSITION_INLINE) {
                titlePainter.setHorizontalAlignment
                        (alignRight ? 2 : 3);
                titlePainter.setVerticalAlignment(2);
                bounds.width -= labelGap + 1;
                if (alignRight) {
                    bounds.x += labelGap + 2;
                }
                height = titlePainter.getMinimumSize(g).height;
                layout.setVisibleRange(-bounds.y - bounds.height,
                        -bounds.y - height);
            }
            if (Axis2D.debugLevel != 0 ||
                    style.getFlag("title", "position") !=
                            TITLE_POSITION_INLINE) {
                titlePainter.setVerticalAlignment
                        (alignRight ? 3 : 2);
                titlePainter.setHorizontalAlignment
                        (1);
                Projector projector = getProjector();
                Point top = projector.project(scratchPoint.set(0, 0));
                Point bottom = projector.project(scratchPoint.set(1, 1));
                bounds.y = bottom.y;
                bounds.height = top.y - bottom.y;
            }
            titlePainter.paint(g, bounds);
        }
    }

    public static void setStackedYAxisMargin(Chart chart, float margin) {
        // Any other chart type ignores the margin.
        if (chart instanceof Chart2D) {
            Chart2D chart2D = (Chart2D) chart;
            chart2D.setStackedYAxisMargin(margin);
        }
    }

    public void setStackAxis2DY(Axis2DY axis) {
        this.stackAxis = axis;
    }

    public void setAutoFitLabels(boolean value) {
        this.autoFitLabels = value;
    }

    public Axis2DY getStackAxis2DY() {
        return stackAxis;
    }

    /**
     * Walks the scale and its sub scales (one level per round) and
     * collects the labels of the marks that fall within the axis,
     * optionally drawing the ticks.
     */
    private Label[] createLabels(Graphics g, LinearLabelLayouter layout,
                                 Rectangle bounds, Projector projector, boolean paint) {
        int x = alignRight ? bounds.x : bounds.x + bounds.width;
        // Tick length; it halves in each crowded round and never goes below 1.
        int tickWidth = labelGap;
        Font markLabelFont = getFont();
        // Coarse levels start with the key label font; finer levels switch to the plain axis font.
        Font labelFont = getKeyLabelFont();

        ObjectArray labelVector = new ObjectArray();
        Point lowEnd = new Point();
        Point2D markPos = new Point2D(0, 0);
        Point pos1 = projector.project(markPos.set(0, 0));
        // pos1 is the lower end (value 0) and pos2 the upper end (value 1); a mark is visible when
        // its y is between pos2.y and pos1.y.
        Point pos2 = projector.project(markPos.set(0, 1));
        markPos.set(0, 0);
        boolean tooCrowded = false;
        int lastVisibleCount = 0;
        AxisScale scale = mapper.getScale();
        g.setColor(style.getForeground("ticks") == null ?
                style.getForeground() : style.getForeground("ticks"));
        int round = 1;
        while (scale != null) {
            int axisLength = pos1.y - pos2.y;
            // Example: a 200-pixel axis with 49 marks gives 200/50 = 4, which is not above a
            // minimum spacing of 4, so this level and all finer ones are dropped.
            if ((double) axisLength / (scale.getMarkCount() + 1) <= minTickSpacing) {
                break;
            }
            // fall back to the regular font when the next finer scale would not show labels
            if (scale.getSubScale() == null
                    || scale.getSubScale().getMarkCount() > 0
                    && scale.getSubScale().getLabelAt(0, chart().getLocale()) == null
                    || (double) (pos1.y - pos2.y) / (scale.getSubScale().getMarkCount() + 1) <= minTickSpacing) {
                labelFont = markLabelFont;
            }
            // Example: 5 marks visible last round and 8 marks in this scale mark the round as
            // crowded.
            if (lastVisibleCount != 0 && scale.getMarkCount() > lastVisibleCount + 2) {
                tooCrowded = true;
            }
            if (tooCrowded) {
                tickWidth /= 2;
                labelFont = markLabelFont;
            }
            if (tickWidth <= 1) {
                tickWidth = 1;
            }

            FontMetrics fm = g.getFontMetrics(labelFont);
            // Updated each round, so after the loop it holds the last level that was processed.
            finestVisibleScale = scale;
            int visibleCount = 0;

            // Goes from the last mark to the first; it stops at the first mark below the lower end
            // and skips marks above the upper end without stopping.
            for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
                markPos.y = scale.mapMark(i);
                projector.project(markPos, lowEnd);
                String markValue = scale.getLabelAt(i, chart().getLocale());
                if (lowEnd.y > pos1.y) {
                    break;
                }
                if (lowEnd.y >= pos2.y) {
                    visibleCount++;
                    if (paint) {
                        g.drawLine(x, lowEnd.y,
                                x + (alignRight ? tickWidth : -tickWidth),
                                lowEnd.y);
                    }
                    if (markValue != null) {
                        LabelTextPainter labelPainter = new LabelTextPainter(markValue);
                        labelPainter.setDrawDots(getDrawDots());

                        int textWidth =
                                labelPainter.getFullSize(fm).width;
                        int lowMarkTextX = alignRight ? x + labelGap + 1 : x - textWidth -
                                labelGap - 1;
                        int markLabelHeight = labelPainter.getFullSize(fm).height;
                        // Centres the label on the tick, one pixel higher.
                        int lowMarkTextY = lowEnd.y - markLabelHeight / 2 - 1;

                        if (autoFitLabels) {
                            // Example: bounds y=10, height=100 and a 14-pixel label. A tick at
                            // y=12 gives 12-7-1=4, moved to 10. A tick at 108 gives 100, which
                            // ends at 114, so it is moved to 96.
                            if (lowMarkTextY < bounds.y) {
                                lowMarkTextY = bounds.y;
                            }
                            if (lowMarkTextY + markLabelHeight >
                                    (bounds.y + bounds.height)) {
                                lowMarkTextY = bounds.y +
                                        bounds.height -
                                        markLabelHeight;
                            }
                        }

                        labelVector.addElement(new Label
                                (round,
                                        new Rectangle
                                                (lowMarkTextX,
                                                        lowMarkTextY,
                                                        textWidth,
                                                        markLabelHeight),
                                        labelFont, markValue,
                                        labelPainter));
                    }
                }
            }

            // Once ticks are 2 pixels or shorter, no finer levels are drawn.
            if (tickWidth <= 2) {
                break;
            }
            // Marks the next round as crowded when this one showed more marks than the last,
            // except for a first round with one mark.
            tooCrowded = visibleCount > lastVisibleCount
                    && (lastVisibleCount != 0 || visibleCount > 1);
            lastVisibleCount = visibleCount;
            // The layouter's maximum level caps the number of rounds.
            if (round + 1 > layout.getMaxLevel()) {
                break;
            }
            scale = scale.getSubScale();
            // A level with more than two visible marks makes finer levels use the plain font.
            if (visibleCount > 2) {
                labelFont = markLabelFont;
            }
            round++;
        }

        Label labelArray[] = new Label[labelVector.size()];
        labelVector.toArray(labelArray);

        // The layouter receives the labels of all levels at once and may move them through
        // Label.moveTo.
        layout.layout(labelArray);
        return labelArray;
    }


    /**
     * Keeps its area in screen coordinates but reports positions to the layouter as negated y.
     * Example: area y=100, height=20 gives position -110, and moveTo(-110) puts y back to 100.
     */
    private static class Label extends TextLabelBase implements LinearLabelLayouter.Label {

        int level;

        Rectangle area;

        TextPainter painter;

        Label(int lev, Rectangle r, Font f,
              String s, TextPainter p) {
            super(s, f);
            painter = p;
            area = r;
            level = lev;
        }

        public void moveTo(int y) {
            area.y = -y - area.height / 2;
        }

        /**
         * This method, startPosY, endPosY, setPreferredWidth and fullLabelArea have no effect
         * here; only the position along the axis is laid out.
         */
        public void moveToY(int y) {
        }

        public void paint(Graphics g) {
            drawText(g, area, painter);
        }

        public int level() {
            return level;
        }

        public int position() {
            return -(area.y + area.height / 2);
        }

        public int startPosY() {
            return 0;
        }

        public int endPosY() {
            return 0;
        }

        public int startPos() {
            // Negated bottom edge, so startPos is always below or equal to endPos, which is the
            // negated top edge.
            return -(area.y + area.height);
        }

        public int endPos() {
            return -area.y;
        }

        public void setPreferredWidth(int width) {
        }

        public Polygon fullLabelArea() {
            return null;
        }

    }
}
