/*
 * Lays out and paints a chart legend as a table of cells, each holding a symbol and a text label,
 * and lets the user drag the legend vertically when its content is taller than the space it gets.
 * Entries are collected through the addEntry methods. layout() measures every entry with
 * getEntryDimensions and passes the sizes to a CompactTableLayouter or GridTableLayouter. paint()
 * then reads cell rectangles back from that layouter, so layout must run before paint, since paint
 * dereferences tableLayouter without a null check. The drawBounds, actualSize, margin and
 * scrollRange values written during painting are read by the MouseEvents listener, which is
 * registered only between activate() and deactivate() and changes scrollRange before asking for a
 * repaint.
 */
package lt.selmera.chart.legend;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.HatchStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.FontUtil;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The layout mode, orientation and label alignments chosen here decide both how entries are
 * measured and where the symbol and label are placed inside each cell.
 */
public class Legend extends AbstractLegend {

    private static final long serialVersionUID = 4099823798787478850L;

    /**
     * Controls how entries that carry an end label are rendered as a range in getLabel.
     */
    private RangeRepresentation rangeRepresentation = new RangeRepresentation();

    /** maximum number of columns must be greater than zero */
    private int maxColumns = 1;

    /**
     * Built by layout() and read by paint(); it holds the column widths and row heights for the
     * current entry list.
     */
    private TableLayouter tableLayouter;

    /**
     * Controls the vertical placement of the symbol inside its cell in paintLegendEntry: CENTER
     * centres it, BOTTOM puts it at the bottom, and any other value leaves it at the top.
     */
    private Alignment textAlignment = Alignment.TOP;
    /** Objektas, kuris priima pararas events legendai */
    protected MouseEvents mouseEvents = new MouseEvents();

    /** stores font metrics function calls */
    private FontUtil fontUtil;

    /**
     * Creates a new Legend
     */
    public Legend() {
        // The cast selects the array constructor, because a bare null would match both it and the
        // Chart constructor.
        this((LegendEntry[]) null);
    }

    /**
     * Creates a new Legend
     * 
     * @param chart
     */
    public Legend(Chart<?> chart) {
        // Builds the entries from the chart before the null test, because the call to this(...)
        // has to be the first statement.
        this(chart == null ? null : chart.createLegendEntries());
        if (chart != null) {
            // Makes the legend style a child of the chart style, so lookups that are not set on
            // the legend can go to the chart style.
            chart.getStyle().addChild(getStyle());
        }
    }

    /**
     * Creates a new Legend
     * 
     * @param entries
     */
    public Legend(LegendEntry[] entries) {

        // legendHatchStyle is built on the legend's own style and configured here; the constructor
        // keeps no reference to it afterwards.
        HatchStyle legendHatchStyle = new HatchStyle<>(((AbstractView) this).style, "");
        legendHatchStyle.setHatchFill(HatchFills.SUN_PAINT);
        legendHatchStyle.setColors(Color.WHITE, Color.WHITE);
        // Defaults: compact columns, labels to the right of their symbols and vertically centred
        // on them.
        layout = LegendLayout.COMPACT_LAYOUT;
        horizontalLabelAlignment = Alignment.RIGHT;
        verticalLabelAlignment = Alignment.CENTER;

        // HORIZONTAL fills the table row by row (index i goes to column i % columns), while
        // VERTICAL fills it column by column.
        orientation = Orientation.HORIZONTAL;

        textPainter.setMargin(0);

        if (entries != null) {
            // add the entries from the specified array.
            addEntries(entries);
        }
    }

    /**
     * Sets the maximum number of columns.
     * 
     * @param numberOfColumns
     * 
     */
    public void setMaxColumns(int numberOfColumns) {
        // Stored without a check. calculateWrapingWidth and the layouters divide by this value or
        // size arrays from it, so it has to stay at one or more.
        maxColumns = numberOfColumns;
    }

    public int getMaxColumns() {
        return maxColumns;
    }

    /**
     * Adds an entry to the legend.
     * 
     * @param entry
     *            information about the entry to add (<code>null</code> not
     *            permitted).
     */
    public void addEntry(LegendEntry entry) {

        addEntry(entry, true);

    }

    /**
     * Adds an entry to the legend.
     * 
     * @param label
     *            the label for the entry.
     * @param symbol
     *            the symbol for the entry.
     */
    public void addEntry(String label, LegendSymbol symbol) {

        addEntry(new LegendEntry(label, symbol), true);
    }

    /**
     * Adds an array of entries to the legend.
     * 
     * @param entries
     *            the entries.
     */
    public void addEntries(LegendEntry[] entries) {

        addEntries(entries, true);
    }

    /**
     * Adds an entry to the legend.
     * 
     * @param entry
     *            information about the entry.
     * @param checkDuplicates
     *            check label duplicates.
     */
    public void addEntry(LegendEntry entry, boolean checkDuplicates) {

        // Entries without a label are dropped silently. A null entry is not guarded against here
        // and fails on this call.
        if (entry.getLabel() == null) {
            return;
        }
        if (checkDuplicates) {
            boolean alreadyThere = false;
            int sz = entries.size();
            for (int i = 0; i < sz; i++) {
                LegendEntry le = entries.get(i);
                // A new entry with an empty label never counts as a duplicate, so several
                // separators can be added. Any other label is dropped when an existing entry
                // already has an exactly equal label, compared case-sensitively.
                if (le.getLabel() != null && entry.getLabel().length() != 0 && le.getLabel().compareTo(entry.getLabel()) == 0) {
                    alreadyThere = true;
                    break;
                }
            }
            if (!alreadyThere) {
                // if entries already contains this title, then skip
                entries.add(entry);
            }
        } else {
            entries.add(entry);
        }
    }

    /**
     * Adds an array of entries to the legend.
     * 
     * @param entries
     *            the entries.
     * @param checkDuplicates
     *            check label duplicates.
     */
    public void addEntries(LegendEntry[] entries, boolean checkDuplicates) {
        // Null elements of the array are skipped, but a null array itself is not allowed.
        for (LegendEntry entry : entries) {
            if (entry != null) {
                addEntry(entry, checkDuplicates);
            }
        }
    }

    public void addSeparator() {
        // A separator is an empty-labelled row with a symbol that draws nothing; it gets the NULL
        // paint tag for its font and colours.
        addEntry("", new NullLegendSymbol());
    }

    public void addSeparator(String headerLabel) {
        // A header uses NullLegendSymbol, so it is styled with the NULL tag. Because duplicates
        // are checked, a header whose text equals an existing label is not added.
        addEntry(headerLabel, new NullLegendSymbol());
    }

    /**
     * Returns the widest preferred symbol width over all entries. Entries with a null symbol count
     * as zero, and entries whose measurement throws are skipped.
     */
    protected int getMaxKeyWidth(AbstractGraphics g) {

        // find the size of the largest key symbol
        int maxWidth = 0;
        for (int i = 0, sz = entries.size(); i < sz; i++) {
            LegendEntry entry = entries.get(i);
            try {
                // The font is set before asking for the width because a symbol may size itself
                // from the current font. The font is left changed on g when the method returns.
                if (entry.getSymbol() != null) {
                    if (entry.getSymbol() instanceof NullLegendSymbol) {
                        g.setFont(textStyle.getFont(LegendPaintTags.NULL));
                    } else {
                        g.setFont(textStyle.getFont(LegendPaintTags.LABEL));
                    }
                    maxWidth = Math.max(maxWidth, entry.getSymbol().getPreferredWidth(g));
                }
            } catch (Exception ex) {
                if (entry.getSymbol() == null) {
                }
                // Whatever fails while measuring a symbol, only that entry is left out of the
                // maximum.
                continue;
            }
        }
        return maxWidth;
    }

    /**
     * Gives one size per entry in the same order as entries, so the layouter's cell index matches
     * the entry index in paint.
     */
    protected Dimension[] getEntryDimensions(AbstractGraphics g) {
        int sz = entries.size();
        Dimension[] dims = new Dimension[sz];
        for (int i = 0; i < sz; i++) {
            LegendEntry entry = entries.get(i);
            textPainter.setText(getLabel(entry));
            LegendPaintTags pte;
            if (entry.getSymbol() == null || entry.getSymbol() instanceof NullLegendSymbol) {
                pte = LegendPaintTags.NULL;
            } else {
                pte = LegendPaintTags.LABEL;
            }
            FontMetrics fm = g.getFontMetrics(textStyle.getFont(pte));
            // Every cell reserves room for the widest symbol, not its own one, so all labels start
            // at the same offset from the symbol column.
            int maxKeyWidth = getMaxKeyWidth(g);
            int heightFourth = fm.getHeight() / 4;
            if (fontUtil == null) {
                fontUtil = new FontUtil();
            }
            // Space reserved beside the text: the width of one space, the widest symbol and a
            // quarter of the font height. For example, space 3, key 16 and font height 16 give 3 +
            // 16 + 4 = 23.
            int labelDimension = fontUtil.getCharWidth(' ', fm) + maxKeyWidth + heightFourth;

            Dimension minimumSize = textPainter.getMinimumSize(fm);
            // Only when the label sits beside the symbol (LEFT or RIGHT) is the symbol width
            // added. For CENTER the symbol shares the label's width. For example, text 50x12 with
            // the numbers above gives 73x16 for RIGHT and 54x16 for CENTER.
            switch (horizontalLabelAlignment) {
            case LEFT:
            case RIGHT:
                dims[i] = new Dimension(minimumSize.width + labelDimension,
                        minimumSize.height + heightFourth);
                break;
            default:
                dims[i] = new Dimension(minimumSize.width + heightFourth,
                        minimumSize.height + heightFourth);
                break;
            }
            switch (verticalLabelAlignment) {
            case TOP:
            case BOTTOM:
                // For TOP or BOTTOM the symbol is stacked above or below the text, so the height
                // becomes twice the text height plus one quarter: 12 and 4 give 16, then 16 + 12 =
                // 28.
                dims[i].height += dims[i].height - heightFourth;
                break;
            }
        }

        // Runs last, because it derives the non-text padding of each cell from the sizes computed
        // above.
        calculateWrapingWidth(g, dims, margin);

        return dims;
    }

    /**
     * Shrinks the entry dimensions so that the columns fit into the legend
     * width when word wrapping is enabled.
     * 
     * @param g2
     * @param dims
     * @param margin
     */
    private void calculateWrapingWidth(AbstractGraphics g2, Dimension[] dims, int margin) {
        // Does nothing unless word wrapping is on. It uses maxColumns as the column count, not the
        // count the layouter may later reduce to.
        if (wordWrappingEnabled && dims.length > 0) {
            int cols = maxColumns;
            // Rows are the ceiling of entries over columns; for example, 7 entries and 3 columns
            // give 3 rows. The column of each entry is then worked out as the layouters do it.
            int rows = (dims.length + maxColumns - 1) / maxColumns;
            double[] colWidth = new double[cols];
            for (int i = 0; i < dims.length; i++) {
                int column;
                if (orientation == Orientation.VERTICAL) {
                    column = i / rows;
                } else {
                    column = i % cols;
                }
                colWidth[column] = Math.max(colWidth[column], dims[i].width);
            }

            double wd = 0;
            // Compact columns each keep their own width, so the table is their sum. Grid cells are
            // uniform, so the table is the widest column times the column count.
            if (layout == LegendLayout.COMPACT_LAYOUT) {
                for (double w : colWidth) {
                    wd += w;
                }
            } else {
                double mx = 0;
                for (double w : colWidth) {
                    mx = Math.max(mx, w);
                }
                wd = mx * cols;
            }
            // Three margins are kept free, matching the 3 * margin padding that getPreferredSize
            // and paint add around the table.
            double avail = getWidth() - margin * 3;

            double overlap = wd - avail;
            if (overlap > 0) {
                // Each compact column gives up a share of the overflow in proportion to its width,
                // plus one pixel. For example, widths 60 and 40 with 80 available give overlap 20,
                // so the columns drop to 47 and 31, a total of 78.
                if (layout == LegendLayout.COMPACT_LAYOUT) {
                    for (int i = 0; i < colWidth.length; i++) {
                        colWidth[i] -= colWidth[i] / wd * overlap + 1;
                    }
                } else {
                    // In grid layout every column gets an equal share of the available width.
                    double ww = avail / cols;
                    for (int i = 0; i < colWidth.length; i++) {
                        colWidth[i] = ww;
                    }
                }

                for (int i = 0; i < dims.length; i++) {
                    int column;
                    if (orientation == Orientation.VERTICAL) {
                        column = i / rows;
                    } else {
                        column = i % cols;
                    }
                    LegendEntry entry = entries.get(i);
                    textPainter.setText(getLabel(entry));
                    LegendPaintTags lpt = LegendPaintTags.LABEL;
                    if (entry.getSymbol() == null || entry.getSymbol() instanceof NullLegendSymbol) {
                        lpt = LegendPaintTags.NULL;
                    }
                    FontMetrics fm = g2.getFontMetrics(textStyle.getFont(lpt));
                    Dimension dim = dims[i];
                    Dimension minimumSize = textPainter.getMinimumSize(fm);
                    // wt and ht are the padding that is not text (symbol, space and quarter-height
                    // gaps), found by subtracting the unwrapped text size from the cell size.
                    int wt = (0 + dim.width) - (0 + minimumSize.width);
                    int ht = (0 + dim.height) - (0 + minimumSize.height);

                    // The text gets the column width minus that padding, and its height is
                    // measured again with wrapping at that width before the padding height is
                    // added back.
                    double txtWidth = colWidth[column] - wt;
                    double txtHeight = textPainter.getMinimumHeight(fm, (int) txtWidth) + ht;

                    // Each wrapped cell takes the full column width, so every cell in a column has
                    // the same width.
                    dims[i] = new Dimension((int) colWidth[column], (int) txtHeight);

                }
            }
        }
    }

    /**
     * @param g
     * 
     * @return Preferred size
     * 
     */
    public Dimension getPreferredSize(AbstractGraphics g) {
        // The padding unit is the largest quarter font height of the LABEL and DEFAULT fonts,
        // which equals the margin paint() computes from the DEFAULT font when that font is at
        // least as large.
        int maxHeight = g.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL)).getHeight() / 4;
        maxHeight = Math.max(maxHeight, g.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL)).getHeight() / 4);
        maxHeight = Math.max(maxHeight, g.getFontMetrics(textStyle.getFont(LegendPaintTags.DEFAULT)).getHeight() / 4);

        TableLayouter lt;
        // A throwaway layouter of the same kind that layout() builds, so this method does not
        // replace the one paint uses.
        if (layout == LegendLayout.COMPACT_LAYOUT) {
            lt = new CompactTableLayouter(maxColumns, orientation);
        } else {
            lt = new GridTableLayouter(maxColumns, orientation);
        }
        lt.setAvailableSpace(getWidth(), getHeight());
        lt.setCells(getEntryDimensions(g));

        Dimension size = lt.getSize();

        // Padding is added only for a non-empty table, so a legend with no entries asks for zero
        // size.
        if (size.width != 0 && size.height != 0) {
            size.width += maxHeight * 3;
            size.height += maxHeight * 3;
        }
        // A fixed dimension, when set, replaces the computed size completely.
        if (this.dimension != null) {
            size.width = dimension.width;
            size.height = dimension.height;
        }
        return size;
    }

    @Override
    protected void layout(final AbstractGraphics g) {
        // Sorting comes first, because the layouter's cell indices must match the order paint
        // reads entries in.
        sortLabels();
        if (layout == LegendLayout.COMPACT_LAYOUT) {
            tableLayouter = new CompactTableLayouter(maxColumns, orientation);
        } else {
            tableLayouter = new GridTableLayouter(maxColumns, orientation);
        }
        tableLayouter.setAvailableSpace(getWidth(), getHeight());
        // setAvailableSpace is called before setCells because the layouters read the available
        // width while choosing the column count.
        tableLayouter.setCells(getEntryDimensions(g));
    }

    private boolean isScrollable() {
        // True when the table is taller than the visible area less one margin; the same amount
        // drives maxRange in paint and mouseDragged.
        return actualSize.height > drawBounds.height - margin;
    }

    protected void paint(AbstractGraphics g) {

        ChartObjectsMap chartObjectsMap = getContainer().getChartObjectsMap();
        // The chart objects map is fetched before the empty check, so getContainer() must already
        // return a container even for an empty legend.
        if (entries.isEmpty()) {
            return;
        }

        Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
        g.setFont(textStyle.getFont(LegendPaintTags.DEFAULT));
        FontMetrics fm = g.getFontMetrics();
        // Writes the field as well, so mouseDragged and isScrollable use the margin of the last
        // paint.
        final int margin = this.margin = fm.getHeight() / 4;
        final int maxKeyWidth = getMaxKeyWidth(g);
        final int keySymbolHeight = fm.getHeight() - margin;
        if (fontUtil == null) {
            fontUtil = new FontUtil();
        }
        final int labelDistance = maxKeyWidth + fontUtil.getCharWidth(' ', fm);
        final Dimension size = tableLayouter.getSize();
        // actualSize keeps the table size without padding; it is the content height that scrolling
        // compares against.
        actualSize = new Dimension(size.width, size.height);
        size.width += margin * 3;
        size.height += margin * 3;

        final Rectangle2D br = getBounds();

        // Compact and grid tables are centred horizontally and cut to the padded table size. The
        // expanded layout keeps the full bounds and spreads its cells in them later.
        if (layout == LegendLayout.COMPACT_LAYOUT || layout == LegendLayout.GRID_LAYOUT) {
            // centered
            br.x += Math.max(0, (br.width - size.width) / 2d);
            br.width = Math.min(size.width, br.width);
            br.height = Math.min(size.height, br.height);
        }

        // The first inset leaves one margin outside the painted background.
        br.grow(-margin, -margin);

        // The extra pixel is added to the clip rectangle only; drawBounds takes it back, so
        // outlines drawn on its right and bottom edges are not clipped away.
        br.width += 1;
        br.height += 1;

        drawBounds = new Rectangle2D(br.x, br.y, br.width - 1, br.height - 1);
        Rectangle2D oldClip = g.getClipBounds();
        // Painting is confined to the legend area inside the caller's clip, and the old clip is
        // put back at the end.
        g.setClip(oldClip.createIntersection(br));
        PaintMode m;
        // FILL_PAINT on the legend defers to the paint style's own mode; any other legend mode is
        // used as it is.
        if (PaintMode.FILL_PAINT == getPaintMode()) {
            m = getPaintStyle().getPaintMode();
        } else {
            m = getPaintMode();
        }
        ShapePainter.paintFill(g, LegendPaintTags.DEFAULT, m, drawBounds, style);
        ShapePainter.paintOutline(g, LegendPaintTags.DEFAULT, drawBounds, style, -1);
        chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, new Rectangle2D(br));

        // The second inset gives the content area, one margin inside the background.
        br.grow(-margin, -margin);
        Enumeration e = Collections.enumeration(entries);
        LegendEntry entry;
        double alignX = 0;
        double alignY = 0;
        // For the expanded layout, the space left beyond an average-sized table is split into
        // equal gaps around each row and column.
        if (layout == LegendLayout.EXPANDED_LAYOUT) {
            int rHeight = 0;
            int rWidth = 0;
            int index = 0;
            for (e = Collections.enumeration(entries); e.hasMoreElements(); e.nextElement()) {
                Rectangle2D dim = tableLayouter.getCellBounds(index);
                rHeight += dim.height;
                rWidth += dim.width;
                index++;
            }
            int colls = tableLayouter.getColumns();
            int rows = tableLayouter.getRows();
            // rHeight * rows / index is the average cell height times the row count, using integer
            // division. For example, 4 cells of height 20 in 2 rows inside height 200 give 40,
            // then (200 - 40) / 4 = 40, so rows shift by 40 and 120.
            alignY = Math.max((br.height - rHeight * rows / index) / (rows * 2), 0);
            alignX = Math.max((br.width - rWidth * colls / index) / (colls * 2), 0);
        }

        int i = 0;
        double x;
        double y;
        for (e = Collections.enumeration(entries); e.hasMoreElements(); i++) {
            entry = (LegendEntry) e.nextElement();
            Rectangle2D dim = tableLayouter.getCellBounds(i);

            // recalculate label placement
            if (orientation == Orientation.HORIZONTAL) {
                // x and y are the column and row of the entry. They follow the same index mapping
                // as the layouter and are used only to scale the expanded-layout offsets.
                int cols = tableLayouter.getColumns();
                y = i / cols;
                x = i % cols;
            } else {
                int rows = tableLayouter.getRows();
                x = i / rows;
                y = i % rows;
            }

            // check scrolling
            double maxRange = actualSize.height - drawBounds.height + margin;
            // The scroll offset is clamped to the range the current content allows. When content
            // fits, the offset is reset to 0, so a shrinking legend does not stay scrolled.
            if (maxRange < 0) {
                scrollRange = 0;
            } else if (scrollRange > maxRange) {
                scrollRange = maxRange;
            }
            // The cell is moved into the content area and up by the scroll offset. An odd multiple
            // of the gap centres it in its share of the space, and alignX and alignY stay 0
            // outside the expanded layout.
            dim.translate(br.x + (x * 2 + 1) * alignX, br.y - scrollRange + (y * 2 + 1) * alignY);

            // Taking a margin off each cell leaves a gap between neighbouring entries.
            dim.height -= margin;
            dim.width -= margin;

            // Entries scrolled out of view are still painted; the clip set above hides them.
            paintLegendEntry(g, entry, dim, maxKeyWidth, keySymbolHeight, labelDistance);
        }

        // draw scrollers
        final double maxRange = actualSize.height - drawBounds.height + margin;
        // Arrows are drawn only when the content overflows. They are half a font height tall and
        // are mapped as part of the legend so presses on them fall inside it.
        if (maxRange > 0) {
            Polygon2D poly;
            int arrowHeight = fm.getHeight() / 2;
            Rectangle2D arrowRectangle;
            // A nonzero offset means content is hidden above, so the up arrow is shown at the top
            // edge.
            if (scrollRange != 0) {
                // {^}
                arrowRectangle = new Rectangle2D(drawBounds.x, drawBounds.y, drawBounds.width + 1, arrowHeight);
                ShapePainter.paintFill(g, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, arrowRectangle, style);
                chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, arrowRectangle);
                double baseX = drawBounds.x + drawBounds.width / 2.0;
                double baseY;
                // The apex sits a rounded quarter of the arrow height inside the edge, and the
                // base is half the arrow height away from it.
                baseY = drawBounds.y + (int) (arrowHeight / 4.0 + 0.5d);
                poly = new Polygon2D();
                poly.addPoint(baseX, baseY);
                poly.addPoint(baseX - arrowHeight / 2, baseY + arrowHeight / 2);
                poly.addPoint(baseX + arrowHeight / 2, baseY + arrowHeight / 2);
                poly.close();
                g.setColor(style.getForeground());
                chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, poly);
                g.fill(poly);
            }
            // When the offset has not reached maxRange, content is hidden below, so a down arrow
            // pointing toward the bottom edge is drawn.
            if (!DoubleComparator.equals(scrollRange, maxRange)) {
                arrowRectangle = new Rectangle2D(drawBounds.x,
                        drawBounds.y + drawBounds.height + 1 - arrowHeight, drawBounds.width + 1, arrowHeight);
                ShapePainter.paintFill(g, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, arrowRectangle, style);
                chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, arrowRectangle);
                double baseX = drawBounds.x + drawBounds.width / 2.0;
                double baseY;
                baseY = drawBounds.y + drawBounds.height + 1 - (int) (arrowHeight / 4.0 + 0.5d);
                poly = new Polygon2D();
                poly.addPoint(baseX, baseY);
                poly.addPoint(baseX - arrowHeight / 2, baseY - arrowHeight / 2);
                poly.addPoint(baseX + arrowHeight / 2, baseY - arrowHeight / 2);
                poly.close();
                Graphics2DFallback.strategy.setComposite(g, paintStyle.getComposite());
                g.setColor(style.getForeground());
                g.fill(poly);
                chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, poly);
            }
        }

        // Restores the clip the caller had so later painting is not confined to the legend.
        g.setClip(oldClip);
    }

    private void paintLegendEntry(AbstractGraphics g, LegendEntry entry, Rectangle2D dim, int keyWidth,
            int keyHeight, int labelGap) {

        HotSpotMap hotSpotMap = getContainer().getHotSpotMap();

        ChartObjectsMap chartObjectsMap = getContainer().getChartObjectsMap();

        // iconRect starts as the whole cell narrowed to the common key width; the steps below move
        // it to the symbol's place.
        Rectangle2D iconRect = new Rectangle2D(dim);
        iconRect.width = keyWidth;
        // vertical alignment
        if (textAlignment == Alignment.CENTER) {
            // The symbol is placed against a height of keyHeight, which is the font height minus
            // one margin, not the symbol's own height.
            iconRect.y = iconRect.y + iconRect.height / 2 - keyHeight / 2;
        } else if (textAlignment == Alignment.BOTTOM) {
            iconRect.y = iconRect.y + iconRect.height - keyHeight;
        }
        // When the label is stacked above or below, the symbol gets half the cell height;
        // getEntryDimensions doubled the height for this.
        if (verticalLabelAlignment == Alignment.TOP || verticalLabelAlignment == Alignment.BOTTOM) {
            iconRect.height /= 2;
        }
        // A label on top pushes the symbol to the bottom of the cell.
        if (verticalLabelAlignment == Alignment.TOP) {
            iconRect.y = dim.y + dim.height - keyHeight;
        }
        // A label on the left moves the symbol to the right edge of the cell.
        if (horizontalLabelAlignment == Alignment.LEFT) {
            iconRect.x = dim.x + dim.width - iconRect.width;
        }

        // Centred both ways, the symbol spans the full cell width. With only horizontal centring
        // it stays at key width and is centred.
        if (horizontalLabelAlignment == Alignment.CENTER) {
            if (verticalLabelAlignment == Alignment.CENTER) {
                iconRect.width = dim.width;
            } else {
                iconRect.x += (dim.width - iconRect.width) / 2;
            }
        }

        // The composite is cleared first so the symbol is not drawn with whatever composite the
        // previous entry left.
        Graphics2DFallback.strategy.setComposite(g, null);
        final ChartEntity referencedEntity = entry.getReferencedEntity();
        PaintMode m = PaintMode.FILL_PAINT;
        if (referencedEntity != null) {
            // A series that carries markers picks the symbol's paint mode; every other entity, or
            // none, gets FILL_PAINT.
            if (referencedEntity instanceof MarkerDecorableSeries) {
                m = ((MarkerDecorableSeries) referencedEntity).getPaintMode();
            }
            // map series ChartEntity
            hotSpotMap.mapEntity(new LegendEntryEntity(referencedEntity, entry), dim);
        }
        if (entry.getSymbol() != null) {
            entry.getSymbol().draw(g, style, iconRect, m);
        }

        textPainter.setText(getLabel(entry));

        // With the label on the left, the label gap is taken off, the text is pushed right against
        // the symbol and trimmed to its own width.
        if (horizontalLabelAlignment == Alignment.LEFT) {
            dim.width -= labelGap;
            dim.x += dim.width - textPainter.getMinimumSize(g).width;
            dim.width = Math.min(dim.width, textPainter.getMinimumSize(g).width);
        } else if (horizontalLabelAlignment == Alignment.CENTER) {
            // A centred label is narrowed to the width of its text and centred in the cell.
            double extraWidth = dim.width - textPainter.getMinimumSize(g).width;
            dim.x += extraWidth / 2;
            dim.width -= extraWidth;
        } else {
            // The default places the label after the key column and one space.
            dim.x += labelGap;
            dim.width -= labelGap;
        }
        // A label below starts under the half-height symbol area. Both stacked cases shrink the
        // label to the text height.
        if (verticalLabelAlignment == Alignment.BOTTOM) {
            dim.y += iconRect.height;
            dim.height = textPainter.getMinimumSize(g).height;
        } else if (verticalLabelAlignment == Alignment.TOP) {
            dim.height = textPainter.getMinimumSize(g).height;
        }
        // The focus and background rectangle reaches two pixels left of the text.
        Rectangle2D focusRec = new Rectangle2D(dim.x - 2, dim.y, dim.width + 2, dim.height);
        // Only the entry that is the current selection gets the focus outline and a FOCUS mapping.
        if (entry == currentSelection) {
            ShapePainter.paintOutline(g, LegendPaintTags.FOCUS, focusRec, style, -1);
            // map legend entry chart object
            chartObjectsMap.mapChartObject(this, LegendPaintTags.FOCUS, focusRec);
        }

        LegendPaintTags lpt;
        if (entry.getSymbol() == null || entry.getSymbol() instanceof NullLegendSymbol) {
            lpt = LegendPaintTags.NULL;
        } else {
            lpt = LegendPaintTags.LABEL;
        }

        Graphics2DFallback.strategy.setComposite(g, paintStyle.getComposite(lpt));
        g.setColor(textStyle.getColor(lpt));
        g.setFont(textStyle.getFont(lpt));
        // When the label paints a gradient identical to the legend's default gradient, only its
        // outline is drawn over focusRec; otherwise it is painted in its own paint mode.
        if (paintStyle.getPaintMode(lpt) == PaintMode.GRADIENT_PAINT
                && equals(paintStyle.getGradientStyle(lpt), paintStyle.getGradientStyle(LegendPaintTags.DEFAULT))) {
            ShapePainter.paintOutline(g, lpt, focusRec, style, -1);
        } else {
            ShapePainter.paint(g, lpt, paintStyle.getPaintMode(lpt), focusRec, style, -1);
        }
        // map legend label chart object
        chartObjectsMap.mapChartObject(this, LegendPaintTags.LABEL, focusRec);
        textPainter.paint(g, dim);
    }

    private boolean equals(GradientStyle<? extends AbstractPaintTags> g1, GradientStyle<? extends AbstractPaintTags> g2) {
        // Null-safe comparison: two nulls are equal, one null is not, and otherwise
        // GradientStyle.equals decides.
        if (g1 == null && g2 == null) {
            return true;
        }
        if (g1 == null || g2 == null) {
            return false;
        }

        return g1.equals(g2);
    }

    /**
     * Returns the label for the legend entry.
     * 
     * @param entry
     *            the legend entry.
     * @return The label string.
     */
    private String getLabel(LegendEntry entry) {
        String label = entry.getLabel();
        // When there is an end label, the text becomes start, separator, end. With "10", "20",
        // separator "-" and brackets on, this gives "[10-20)" with inclusion and "(10-20)"
        // without.
        if (entry.getEndLabel() != null) {
            label += rangeRepresentation.rangeSeparator + entry.getEndLabel();
            if (rangeRepresentation.showBrackets) {
                if (rangeRepresentation.bracketsWithInclusion) {
                    label = '[' + label + ')';
                } else {
                    label = '(' + label + ')';
                }
            }
        }
        return label;
    }

    @Override
    protected void activate() {
        // Listeners are attached to the container when the legend is activated. deactivate removes
        // the same object, so the two calls must be paired.
        super.activate();
        getContainer().addMouseListener(mouseEvents);
        getContainer().addMouseMotionListener(mouseEvents);
        initCursor();
    }

    @Override
    protected void deactivate() {
        // Removing the same mouseEvents instance detaches exactly the listeners activate added.
        super.deactivate();
        getContainer().removeMouseListener(mouseEvents);
        getContainer().removeMouseMotionListener(mouseEvents);
    }

    private class MouseEvents implements MouseListener, MouseMotionListener, Serializable {

        private static final long serialVersionUID = -4744146452352438860L;

        MouseEvents() {
        }

        /**
         * Receives the container's mouse events and turns vertical drags inside the legend into
         * changes of scrollRange. drawBounds is null until the first paint, so presses before that
         * are ignored.
         */
        public void mousePressed(MouseEvent e) {
            if (drawBounds == null) {
                return;
            }
            Point p = e.getPoint();
            if (drawBounds.contains(new Point2D(p.x, p.y))) {
                // A press starts a drag only if the content overflows; otherwise it is left
                // unconsumed for other listeners.
                if (!isScrollable()) {
                    return;
                }
                // mouseClick marks that a drag is in progress and lastPt is where the last scroll
                // step was measured from.
                mouseClick = e.getPoint();
                lastPt = mouseClick;
                e.consume();
            }
        }

        public void mouseReleased(MouseEvent e) {
            // The release is consumed only if it ends a legend drag.
            if (mouseClick != null) {
                lastPt = null;
                mouseClick = null;
                e.consume();
            }
        }

        public void mouseClicked(MouseEvent e) {
            // Ignore
        }

        public void mouseEntered(MouseEvent e) {
            // Ignore
        }

        public void mouseExited(MouseEvent e) {
            // Ignore
        }

        /**
         * Drags that did not start with a press handled above are ignored. Moves outside
         * drawBounds keep the drag alive but do not scroll.
         */
        public void mouseDragged(MouseEvent e) {
            Point p = e.getPoint();

            if (mouseClick == null) {
                return;
            }
            if (drawBounds.contains(new Point2D(p.x, p.y))) {
                // Moving the pointer up increases the offset so content moves up. For example,
                // lastPt.y 100 and current y 90 add 10.
                scrollRange += lastPt.y - e.getPoint().y;
                if (scrollRange < 0) {
                    scrollRange = 0;
                }
                // The offset stays between 0 and the same maxRange paint uses, so a drag cannot
                // scroll past the content.
                double maxRange = actualSize.height - drawBounds.height + margin;
                if (scrollRange > maxRange) {
                    scrollRange = maxRange;
                }
                lastPt = e.getPoint();
                repaint();
                e.consume();
            }
        }

        public void mouseMoved(MouseEvent e) {
            try {
                Point p = e.getPoint();

                if (drawBounds == null) {
                    return;
                }
                // Over a scrollable legend the container cursor is swapped for moveCursor once,
                // and the previous cursor is stored so it can be restored when the pointer leaves.
                if (drawBounds.contains(new Point2D(p.x, p.y))) {
                    if (getContainer() instanceof Component) {
                        if (!cursorChanged && isScrollable()) {
                            Component comp = (Component) getContainer();
                            tempCursor = comp.getCursor();
                            comp.setCursor(moveCursor);
                            cursorChanged = true;
                        }
                    }
                } else if (cursorChanged) {
                    ((Component) getContainer()).setCursor(tempCursor);
                    cursorChanged = false;
                }
            } catch (NullPointerException npe) {
                // ignored: the legend may not be laid out or attached yet
            }
        }

    }

    /**
     * Sizes each column to its widest cell and each row to its tallest, choosing the largest
     * column count up to maxColumns whose total width fits the available width.
     */
    private static class CompactTableLayouter implements TableLayouter, Serializable {

        private static final long serialVersionUID = -7104334897088035550L;
        double width, height;
        int maxColumns;
        Orientation orientation;
        int rows, columns;
        int[] w, h;

        public CompactTableLayouter(int maxColumns, Orientation orientation) {
            this.maxColumns = maxColumns;
            this.orientation = orientation;
        }

        public void setAvailableSpace(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public int getColumns() {
            return columns;
        }

        public int getRows() {
            return rows;
        }

        public Dimension getSize() {
            int width = 0;
            int height = 0;
            for (int i : w) {
                width += i;
            }
            for (int i : h) {
                height += i;
            }
            return new Dimension(width, height);
        }

        public void setCells(Dimension[] cells) {
            if (cells.length == 0) {
                rows = columns = 0;
                w = new int[0];
                h = new int[0];
                return;
            }
            // The count starts one too high because the loop decrements before trying, so the
            // first count tried is min(maxColumns, cells).
            columns = Math.min(maxColumns, cells.length) + 1;
            // reduce the column count until the row fits into the available width
            while (columns != 1) {
                columns--;
                columns = Math.max(1, columns);

                // Rows are the ceiling of cells over columns, then columns are reduced to the
                // ceiling of cells over rows to drop empty columns. For example, 5 cells and 4
                // columns give 2 rows and 3 columns.
                rows = (cells.length + columns - 1) / columns;
                columns = Math.min((cells.length + rows - 1) / rows, columns);
                w = new int[columns];
                h = new int[rows];

                // VERTICAL fills down each column, so entry i is in column i / rows; otherwise it
                // is in column i % columns.
                if (orientation == Orientation.VERTICAL) {
                    for (int i = 0; i < cells.length; i++) {
                        w[i / rows] = Math.max(w[i / rows], cells[i].width);
                        h[i % rows] = Math.max(h[i % rows], cells[i].height);
                    }
                } else {
                    for (int i = 0; i < cells.length; i++) {
                        w[i % columns] = Math.max(w[i % columns], cells[i].width);
                        h[i / columns] = Math.max(h[i / columns], cells[i].height);
                    }
                }
                int rw = 0;
                for (int i : w) {
                    rw += i;
                }

                // Stops at the first count whose summed column width is strictly less than the
                // available width, or at one column, leaving w and h from that try.
                if (rw < width) {
                    break;
                }
            }
        }

        /**
         * The cell's offset is the sum of the widths of the columns to its left and the heights of
         * the rows above it.
         */
        public Rectangle2D getCellBounds(int id) {
            int posX, posY;
            if (orientation == Orientation.VERTICAL) {
                posX = id / rows;
                posY = id % rows;
            } else {
                posX = id % columns;
                posY = id / columns;
            }
            int x = 0;
            int y = 0;
            // Indexes outside the table are not checked and fail on the w or h arrays.
            for (int i = 0; i < posX; i++) {
                x += w[i];
            }
            for (int i = 0; i < posY; i++) {
                y += h[i];
            }
            return new Rectangle2D(x, y, w[posX], h[posY]);
        }

    }

    /**
     * Gives every cell the size of the largest width and largest height among the cells, and fits
     * as many columns as that width allows, up to maxColumns.
     */
    private static class GridTableLayouter implements TableLayouter, Serializable {

        private static final long serialVersionUID = -5775452361008211481L;
        double width, height;
        int maxColumns;
        Orientation orientation;
        int rows, columns;
        int w, h;

        public GridTableLayouter(int maxColumns, Orientation orientation) {
            this.maxColumns = maxColumns;
            this.orientation = orientation;
        }

        public void setAvailableSpace(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public int getColumns() {
            return columns;
        }

        public int getRows() {
            return rows;
        }

        public Dimension getSize() {
            return new Dimension(w * columns, h * rows);
        }

        public void setCells(Dimension[] cells) {
            if (cells.length == 0) {
                rows = columns = 0;
                h = w = 0;
                return;
            }
            w = 0;
            h = 0;
            // Width and height are maximised independently, so a cell may be as wide as one entry
            // and as tall as another.
            for (Dimension i : cells) {
                w = Math.max(w, i.width);
                h = Math.max(h, i.height);
            }
            // determine how much can fit on row
            columns = (int) Math.min(maxColumns, width / w);
            // At least one column is used even when one cell is wider than the available space;
            // width / w is rounded down by the int cast.
            columns = Math.max(1, columns);
            // determine number of rows
            rows = (cells.length + columns - 1) / columns;
            // Dropping empty columns: 7 cells with room for 5 columns give 2 rows, then 4 columns.
            columns = Math.min((cells.length + rows - 1) / rows, columns);
        }

        public Rectangle2D getCellBounds(int id) {
            int posX, posY;
            if (orientation == Orientation.VERTICAL) {
                posX = id / rows;
                posY = id % rows;
            } else {
                posX = id % columns;
                posY = id / columns;
            }
            // Uniform cells let the position be a simple multiple of the cell size.
            return new Rectangle2D(posX * w, posY * h, w, h);
        }

    }

    /**
     * Layouters are set up in this order: available space, then cells, then the queries.
     * getCellBounds takes the entry index in list order.
     */
    private interface TableLayouter {
        void setAvailableSpace(double width, double height);

        void setCells(Dimension[] cellSizes);

        int getRows();

        int getColumns();

        Dimension getSize();

        Rectangle2D getCellBounds(int id);
    }

    public RangeRepresentation getRangeRepresentation() {
        return rangeRepresentation;
    }

    /**
     * Range text settings read by getLabel; a change shows at the next paint or measurement, since
     * labels are rebuilt from these each time.
     */
    public static class RangeRepresentation implements Serializable {
        private static final long serialVersionUID = 4543154688796864025L;
        private String rangeSeparator = "-";
        private boolean showBrackets = false;
        private boolean bracketsWithInclusion = false;

        public String getRangeSeparator() {
            return rangeSeparator;
        }

        /**
         * The separator goes between start and end labels exactly as given, with no added spaces.
         */
        public void setRangeSeparator(String rangeSeparator) {
            this.rangeSeparator = rangeSeparator;
        }

        public boolean isShowBrackets() {
            return showBrackets;
        }

        public void setShowBrackets(boolean showBrackets) {
            this.showBrackets = showBrackets;
        }

        public boolean isBracketsWithInclusion() {
            return bracketsWithInclusion;
        }

        public void setBracketsWithInclusion(boolean bracketsWithInclusion) {
            this.bracketsWithInclusion = bracketsWithInclusion;
        }

    }
}
