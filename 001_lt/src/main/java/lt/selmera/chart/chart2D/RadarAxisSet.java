/*
 * Draws a radar chart's background, grid, spokes, scale labels and axis titles onto a Graphics. It
 * uses the chart's projector and a RadarMapper that turns an axis index and a normalized value
 * into a polar point. Every position is measured from the projected centre, which is the point of
 * axis 0 at value 0. Grid rings come from the mapper's axis scale and its successive sub-scales.
 * Titles are wrapped in Label objects so a CircularLabelLayouter can shift overlapping ones before
 * they are painted.
 */
package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.TextPainter;

public class RadarAxisSet extends AbstractChartObject {
    public final static int POLYGON = 0;
    public final static int CIRCLE = 1;
    private CircularLabelLayouter layouter = new CircularLabelLayouter();
    /**
     * Axis titles keyed by boxed axis index; consulted only when the mapper is not a
     * RadarPolarMapper.
     */
    private Hashtable titles = new Hashtable();
    private final RadarMapper mapper;
    /**
     * Number of scale levels drawn as grid rings: 1 draws the main scale's marks, 2 adds its
     * sub-scale, and so on.
     */
    private int gridDepth = 1;
    /**
     * POLYGON joins neighbouring axes with straight lines; CIRCLE draws rings whose radius is
     * measured along axis 0.
     */
    private int gridStyle = POLYGON;
    private boolean axisLabels = true;


    public RadarAxisSet(RadarMapper m) {
        style.setTag("radar");
        mapper = m;
    }

    public void setTitle(int n, String title) {
        titles.put(new Integer(n), title);
    }

    public void setGridDepth(int n) {
        gridDepth = n;
    }

    public void setGridStyle(int n) {
        gridStyle = n;
    }

    public void showAxisLabels(boolean b) {
        axisLabels = b;
    }

    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints("axis"));
        Projector projector = chart().projector();
        Point p = projector.project(mapper.mapAxis(0, 0.0));
        projector.project(mapper.mapAxis(0, 1.05));
        int n = mapper.getAxisCount();
        PolarPoint polar = new PolarPoint();
        Point pp = new Point();
        int[] cx = new int[n];
        int[] cy = new int[n];
        if (style.getBackground("grid") != null) {
            g.setColor(style.getBackground("grid"));
            Graphics2DFallback.strategy.setComposite(g, style.getComposite("grid"));
            // The radius is the screen distance from the centre to value 1.0 on axis 0, so the
            // filled disc reaches the ends of the spokes.
            if (gridStyle == CIRCLE) {
                Point p3 = projector.project(mapper.mapAxis(0, 1.0));
                int radius = (int) Math.sqrt((p.y - p3.y) * (p.y - p3.y) + (p.x - p3.x) * (p.x - p3.x));
                g.fillOval(p.x - radius, p.y - radius, radius * 2, radius * 2);
            } else {
                // Vertices are the projected ends of each axis at value 1.0; the shared polar and
                // pp objects are reused so no point is allocated per axis.
                for (int i = n - 1; i >= 0; i--) {
                    mapper.mapAxis(i, 1.0, polar);
                    projector.project(polar, pp);
                    cx[i] = pp.x;
                    cy[i] = pp.y;
                }
                g.fillPolygon(cx, cy, n);
            }
            Graphics2DFallback.strategy.setComposite(g, null);
        }
        g.setColor(style.getForeground("grid"));
        Graphics2DFallback.strategy.setStroke(g, style.getStroke("grid"));
        AxisScale scale = null;
        // Level 0 uses the main scale and each later level uses the previous level's sub-scale; a
        // null scale ends the loop early.
        for (int j = 0; j < gridDepth; j++) {
            if (scale != null) {
                scale = scale.getSubScale();
            } else {
                scale = mapper.getAxisMapper().getScale();
            }
            if (scale == null)
                break;
            for (int i = 0, markcount = scale.getMarkCount(); i < markcount; i++) {
                double y = scale.mapMark(i);

                if (gridStyle == CIRCLE) {
                    Point p3 = projector.project(mapper.mapAxis(0, y));
                    int radius = (int) Math.sqrt((p.y - p3.y) * (p.y - p3.y) + (p.x - p3.x) * (p.x - p3.x));
                    g.drawOval(p.x - radius, p.y - radius, radius * 2, radius * 2);
                } else {
                    for (int k = n - 1; k >= 0; k--) {
                        mapper.mapAxis(k, y, polar);
                        projector.project(polar, pp);
                        cx[k] = pp.x;
                        cy[k] = pp.y;
                    }
                    g.drawPolygon(cx, cy, n);
                }
            }
        }
        Graphics2DFallback.strategy.setStroke(g, style.getStroke("axis"));
        g.setColor(style.getForeground("axis"));
        for (int j = n - 1; j >= 0; j--) {
            projector.project(mapper.mapAxis(j, 1.0, polar), pp);
            g.drawLine(p.x, p.y, pp.x, pp.y);
        }
        int fontheight = 0;

        if (axisLabels) {
            g.setFont(style.getFont("axis.label"));
            scale = mapper.getAxisMapper().getScale();
            FontMetrics fm = g.getFontMetrics();
            fontheight = fm.getHeight();
            // Scale labels sit along axis 0 only, each a quarter line height right of its mark and
            // vertically centred on it, over a filled background box.
            for (int j = 0, markcount = scale.getMarkCount(); j < markcount; j++) {
                projector.project(mapper.mapAxis(0, scale.mapMark(j), polar), pp);
                String s = scale.getLabelAt(j);
                int m = fm.stringWidth(s);
                int fontHeight = fm.getAscent();
                g.setColor(style.getBackground("axis.label"));
                g.fillRect(pp.x + fm.getHeight() / 4, pp.y + fontHeight / 2 - fm.getAscent() + fm.getDescent(), m, fontHeight);
                g.setColor(style.getForeground("axis.label"));
                g.drawString(s, pp.x + fm.getHeight() / 4, pp.y + fontHeight / 2);
            }
        }
        Label[] labels = new Label[n];
        Font f = style.getFont("axis.title");
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();
        g.setColor(style.getForeground("axis.title"));
        for (int j = n - 1; j >= 0; j--) {
            // For a RadarPolarMapper the title is the axis angle in whole degrees, e.g. axis 3 of
            // 12 gives 90; otherwise the stored title is used, and axes without one get no label.
            String title = null;
            if (mapper instanceof RadarPolarMapper) {
                title = "" + (int) ((j / (double) n) * 360);
            }

            if (title == null)
                title = (String) titles.get(new Integer(j));

            if (title != null) {
                // Titles are anchored just beyond the axis end, at 1.03 of full length.
                projector.project(mapper.mapAxis(j, 1.03, polar), pp);
                int fontHeight = fm.getHeight();
                int m = fm.stringWidth(title);
                Rectangle r = new Rectangle(pp.x - m / 2, pp.y - fontHeight / 2, m, fontHeight);
                // The box starts centred on the anchor and is pushed outward horizontally by half
                // of its width plus one "X"; when |dx|*offx < |dy|*height, the axis is steep
                // relative to the box's shape and the box is also pushed outward by half a line.
                int offx = m + fm.stringWidth("X");
                if (pp.x > p.x)
                    r.translate(offx / 2, 0);
                if (pp.x < p.x)
                    r.translate(-offx / 2, 0);
                if ((Math.abs(pp.x - p.x) * offx) < (Math.abs(pp.y - p.y) * fontHeight)) {
                    if (pp.y > p.y)
                        r.translate(0, fontHeight / 2);
                    if (pp.y < p.y)
                        r.translate(0, -fontHeight / 2);
                }
                // A title straight above the centre is raised by a quarter of the scale-label font
                // height measured earlier, which is zero when axis labels are hidden.
                if (pp.x == p.x && pp.y < p.y)
                    r.translate(0, -fontheight / 4);
                labels[j] = new Label(title, f, r, new Point(pp), p);
            }
        }

        // The array passed here contains null entries for untitled axes; the layouter may move
        // boxes before they are painted.
        layouter.layout(labels);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null)
                labels[i].paint(g);
        }
    }

    private class Label extends TextLabelBase implements CircularLabelLayouter.Label {
        Rectangle r;
        Point anchor;
        Point center;
        int stress, strain;
        int offsetFromUpperLabel, offsetFromLowerLabel;

        Label(String text, Font f, Rectangle r, Point anchor, Point center) {
            super(text, f);
            this.r = r;
            this.anchor = anchor;
            this.center = center;
            stress = 0;
            strain = 0;
            offsetFromUpperLabel = 0;
            offsetFromLowerLabel = 0;
        }

        public void paint(Graphics graphics) {
            TextPainter tp = new TextPainter();
            drawText(graphics, r, tp);
        }

        /**
         * Direction of the anchor from the centre in whole degrees, measured from straight down
         * towards the right because x is passed first to atan2: below the centre gives 0, to the
         * right gives 90.
         */
        public double getAngle() {
            return (int) (Math.atan2(anchor.x - center.x, anchor.y - center.y) * 360.0 / Math.PI / 2);
        }

        public int getStress() {
            return stress;
        }

        public int getStrain() {
            return strain;
        }

        public boolean intersects(CircularLabelLayouter.Label l) {
            return r.intersects(((Label) l).r);
        }

        /**
         * Moves this label clear of l. A label above the centre is placed so its bottom meets l's
         * top; otherwise it is placed so its top meets l's bottom. For example, l at y 100 with
         * height 15 puts a lower label at 115.
         */
        public void adjustPosition(CircularLabelLayouter.Label l) {
            Label ll = (Label) l;
            if (anchor.y < center.y) {
                int of = r.y - ll.r.y + r.height;
                r.y -= of;
            } else {
                int of = ll.r.y + ll.r.height - r.y;
                r.y += of;
            }
        }

        public int xOffsetFromCenter() {
            return anchor.x - center.x;
        }

        public void findStrain() {
        }

        /**
         * Vertical gap to l, assuming both boxes have the same height; y 100 and 120 with height
         * 15 gives 5, and a negative result means the boxes overlap.
         */
        public int findOffsetFromLabel(CircularLabelLayouter.Label l) {
            Label ll = (Label) l;
            offsetFromLowerLabel = Math.abs(r.y - ll.r.y) - r.height;
            return offsetFromLowerLabel;
        }

        public int yOffset() {
            return r.y;
        }

        public int move(int offset, CircularLabelLayouter.Label l) {
            Label ll = (Label) l;
            return 0;
        }

        public void setOffsetFromUpperLabel(int offset) {
            offsetFromUpperLabel = offset;
        }

        public void findOffsetFromUpperBound() {

        }

        public void findOffsetFromLowerBound() {

        }

        public int getOffsetFromUpperLabel() {
            return offsetFromUpperLabel;
        }

        public int getOffsetFromLowerLabel() {
            return offsetFromLowerLabel;
        }
    }

}
