/*
 * Lays out and paints a legend for a scale: each key symbol fills the span from its own cell to
 * the next cell, and the labels sit at the edges between symbols, either stacked in one column or
 * placed in one row. prepareLabels turns the added entries into sortedEntries, which usually holds
 * one more boundary label than there are entries; getEntryDimensions measures a cell for each of
 * them, and GridTableLayouter turns those sizes into running offsets. sortedEntries is rebuilt
 * only by getPreferredSize and the layouter is built only by layout, so the expected order is
 * getPreferredSize, then layout, then paint. paint draws the frame, then each entry once the next
 * cell's bounds are known, then scroll arrows when the content overflows. MouseEvents changes the
 * shared scrollRange by dragging and triggers a repaint.
 */
package lt.selmera.chart.legend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.models.SortDirection;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.FontUtil;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Vertical orientation gives a single column with one entry per row, and horizontal gives a single
 * row with one entry per column. Any other layout grid is never produced by GridTableLayouter.
 */
public class ColorScaleLegend extends AbstractLegend {


    private static final long serialVersionUID = -7524098500225872205L;
    /**
     * Assigned only by layout and read by paint, so paint fails with a null reference if layout
     * has not run first.
     */
    private TableLayouter tableLayouter;
    /**
     * The list that is actually measured and painted, built from entries by prepareLabels. Cell
     * indexes in the layouter match positions in this list, not in entries.
     */
    protected ArrayList<LegendEntry> sortedEntries = new ArrayList<LegendEntry>();
    /**
     * One listener instance handles both press/release and drag/move events, so the same object
     * must be removed in deactivate as was added in activate.
     */
    protected MouseEvents mouseEvents = new ColorScaleLegend.MouseEvents();
    /**
     * Created lazily the first time a space width is needed, in either getEntryDimensions or
     * paint.
     */
    private FontUtil fontUtil;

    /**
     * Defaults to a grid layout, centred labels and a vertical stack. Setting the text painter
     * margin to zero keeps the measured label sizes equal to the bare text size, so the offsets
     * added below are the only padding.
     */
    public ColorScaleLegend() {
        super();
        this.layout = LegendLayout.GRID_LAYOUT;
        this.horizontalLabelAlignment = Alignment.CENTER;
        this.verticalLabelAlignment = Alignment.CENTER;
        this.orientation = Orientation.VERTICAL;
        this.textPainter.setMargin(0);
    }

    /**
     * Copies the legend entries the chart creates; entries with a null label are dropped by
     * addEntry.
     */
    public ColorScaleLegend(Chart<?> chart) {
        this();
        addEntries(chart.createLegendEntries());
    }

    public ColorScaleLegend(LegendEntry[] entries) {
        this();
        addEntries(entries);
    }

    /**
     * Entries without a label are ignored silently, so a label is required for an entry to take up
     * a cell.
     */
    public void addEntry(LegendEntry entry) {
        if (entry.getLabel() != null) {
            this.entries.add(entry);
        }
    }

    public void addEntry(String label, LegendSymbol symbol) {
        addEntry(new LegendEntry(label, symbol));
    }

    /**
     * Null array elements are skipped, and so are elements with a null label, through addEntry.
     */
    public void addEntries(LegendEntry[] entries) {
        for (LegendEntry entry : entries) {
            if (entry != null) {
                addEntry(entry);
            }
        }
    }

    /**
     * A separator is a symbol-less entry; in the measuring and painting code a null symbol selects
     * the NULL font and colour and leaves out the key.
     */
    public void addSeparator() {
        addEntry("", (LegendSymbol) null);
    }

    public void addSeparator(String separator) {
        addEntry(separator, (LegendSymbol) null);
    }

    /**
     * Returns the widest preferred symbol width over sortedEntries, or 0 when no entry has a
     * symbol. The font is set before each measurement because a symbol may size itself from the
     * current font; NullLegendSymbol entries are measured with the NULL font. The graphics object
     * keeps the last font set.
     */
    protected int getMaxKeyWidth(AbstractGraphics g) {
        int keyWidth, max = 0;
        final Enumeration<LegendEntry> enumeration = Collections.enumeration(this.sortedEntries);
        while (enumeration.hasMoreElements()) {
            final LegendEntry entry = enumeration.nextElement();
            if (entry.getSymbol() != null) {
                if (entry.getSymbol() instanceof NullLegendSymbol) {
                    g.setFont(this.textStyle.getFont(LegendPaintTags.NULL));
                } else {
                    g.setFont(this.textStyle.getFont(LegendPaintTags.LABEL));
                }
                keyWidth = entry.getSymbol().getPreferredWidth(g);
                max = Math.max(max, keyWidth);
            }
        }
        return max;
    }

    /**
     * Returns one size per entry of sortedEntries in the same order. Example with font height 16:
     * the gap is 16 / 4 = 4, so with a 20-wide key and a space width of 4 the key part is 28; a
     * 50x16 label gives a vertical cell of 78x20. A horizontal cell is 54 wide and 16 * 2 = 32
     * high.
     */
    protected Dimension[] getEntryDimensions(AbstractGraphics g) {
        final int numEntries = this.sortedEntries.size();
        final Dimension[] entryDims = new Dimension[numEntries];

        for (int i = 0; i < numEntries; i++) {
            final LegendEntry entry = this.sortedEntries.get(i);

            this.textPainter.setText(entry.getLabel());

            // Symbol-less entries use the NULL font here, while getMaxKeyWidth picks the NULL font
            // only for NullLegendSymbol entries.
            final FontMetrics currentFM;
            if (entry.getSymbol() == null) {
                currentFM = g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.NULL));
            } else {
                currentFM = g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.LABEL));
            }

            // Recomputed for every entry even though the result does not depend on i.
            final int labelOffset = getMaxKeyWidth(g);
            // A quarter of the line height is used as the gap between key and text and as the
            // extra height of a vertical cell.
            final int keyTextOffset = currentFM.getHeight() / 4;
            if (this.fontUtil == null) {
                this.fontUtil = new FontUtil();
            }
            // Width reserved to the left of the text for an entry with a key: widest key, then the
            // gap, then one space.
            final int labelWidth = labelOffset + keyTextOffset
                    + this.fontUtil.getCharWidth(' ', currentFM);
            final Dimension dimension = this.textPainter.getMinimumSize(currentFM);

            // Vertical cells without a symbol get no key space, only the gap.
            if (this.orientation == Orientation.VERTICAL) {
                if (entry.getSymbol() == null) {
                    entryDims[i] = new Dimension(dimension.width + keyTextOffset,
                            dimension.height + keyTextOffset);
                } else {
                    entryDims[i] = new Dimension(dimension.width + labelWidth,
                            dimension.height + keyTextOffset);
                }
            } else {
                // Horizontal cells reserve no key width; the height is doubled so the key can sit
                // above or below the label in the same cell.
                entryDims[i] = new Dimension(dimension.width + keyTextOffset,
                        dimension.height);
                entryDims[i].height += entryDims[i].height;
            }

        }
        // Adjusts entryDims in place when word wrapping is on, so callers always get the wrapped
        // sizes.
        calculateWrappingWidth(g, entryDims, this.margin);
        return entryDims;
    }

    /**
     * Narrows the cells when word wrapping is on and their combined width is wider than the
     * component, and grows their heights to fit the wrapped text. A lane is the column (vertical,
     * one lane holding every cell) or a single cell (horizontal, one lane per cell). Nothing
     * changes when wrapping is off, when there are no cells, or when the content already fits.
     */
    private void calculateWrappingWidth(AbstractGraphics g, final Dimension[] entryDims, final int margin) {
        if (this.wordWrappingEnabled && entryDims.length > 0) {

            // Vertical gives 1 lane and cellsPerLane equals the count, so every index maps to lane
            // 0; horizontal gives one lane per cell and i % numLanes is just i.
            final int numLanes = this.orientation == Orientation.VERTICAL ? 1 : entryDims.length;
            final int cellsPerLane =
                    (entryDims.length + numLanes - 1) / numLanes;
            final double[] laneWidth = new double[numLanes];
            for (int i = 0; i < entryDims.length; i++) {
                final int l;
                if (this.orientation == Orientation.VERTICAL) {
                    l = i / cellsPerLane;
                } else {
                    l = i % numLanes;
                }
                laneWidth[l] = Math.max(laneWidth[l], entryDims[i].width);
            }
            double laneMax = 0;
            for (double intValue : laneWidth) {
                laneMax = Math.max(laneMax, intValue);
            }
            // Every lane counts at the width of the widest one. Example: three horizontal cells,
            // widest 54, total 162; with getWidth() 130 and margin 4, the available width is 118,
            // so it overflows.
            final double totalW = laneMax * numLanes;
            final double compHW = getWidth() - margin * 3;
            if (totalW - compHW > 0) {
                // Continuing the example, every lane becomes 118 / 3 ≈ 39.33 wide.
                final double preferredWidth = compHW / numLanes;
                Arrays.fill(laneWidth, preferredWidth);

                for (int i = 0; i < entryDims.length; i++) {
                    final int l;
                    if (this.orientation == Orientation.VERTICAL) {
                        l = i / cellsPerLane;
                    } else {
                        l = i % numLanes;
                    }
                    // Relies on entryDims being indexed like sortedEntries, as getEntryDimensions
                    // builds it.
                    final LegendEntry entry = this.sortedEntries.get(i);
                    final FontMetrics currentFM;
                    if (entry.getSymbol() == null) {
                        currentFM = g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.NULL));
                    } else {
                        currentFM = g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.LABEL));
                    }
                    this.textPainter.setText(entry.getLabel());
                    final Dimension dim = entryDims[i];
                    final Dimension minDim = this.textPainter.getMinimumSize(currentFM);
                    // The part of the cell that is not text (key space and gap) is kept, and only
                    // the text part is squeezed. With a cell 54 wide around 50 of text, the offset
                    // is 4, so the text is wrapped to (int) 35.33 = 35 and the cell becomes 39
                    // wide.
                    final int widthOffset = dim.width - minDim.width;
                    final int heightOffset = dim.height - minDim.height;
                    final double labelW = laneWidth[l] - widthOffset;
                    final int minHeight = this.textPainter.getMinimumHeight(currentFM, (int) labelW);
                    final double labelH = minHeight + heightOffset;
                    entryDims[i] = new Dimension((int) laneWidth[l], (int) labelH);
                }
            }
        }
    }

    /**
     * Rebuilds sortedEntries first, because every later measurement reads that list. The padding
     * added around the table matches what paint adds, so the paint bounds fit the content; a
     * non-null fixed dimension replaces the computed size entirely.
     */
    public Dimension getPreferredSize(AbstractGraphics g) {
        this.prepareLabels();
        Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
        // Padding unit: a quarter of the taller of the LABEL and DEFAULT line heights. The LABEL
        // term appears twice, so only two fonts count.
        final int labelMargin = Math.max(
                Math.max(g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.LABEL
                )).getHeight() / 4,
                        g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.LABEL)).getHeight() / 4),
                g.getFontMetrics(this.textStyle.getFont(LegendPaintTags.DEFAULT)).getHeight() / 4);
        // A throwaway layouter used only for the size; the one paint uses is built by layout.
        final TableLayouter layouter = new GridTableLayouter(this.orientation);
        layouter.setCells(getEntryDimensions(g));
        final Dimension dim = layouter.getSize();
        // An empty table (zero width or height) gets no padding, so an empty legend reports 0x0
        // unless a fixed dimension is set.
        if (dim.width != 0 && dim.height != 0) {
            // Four padding units across and three down, plus one more down for a vertical legend,
            // which is the same amounts paint adds around the table.
            dim.width += labelMargin * 4;
            dim.height += labelMargin * 3;
            if (this.orientation == Orientation.VERTICAL) {
                dim.height += labelMargin;
            }
        }

        if (this.dimension != null) {
            dim.width = this.dimension.width;
            dim.height = this.dimension.height;
        }
        return dim;
    }

    /**
     * Builds the layouter from the current sortedEntries without rebuilding them, so it measures
     * whatever getPreferredSize last prepared.
     */
    protected void layout(AbstractGraphics g) {
        this.tableLayouter = new GridTableLayouter(this.orientation);
        this.tableLayouter.setCells(getEntryDimensions(g));
    }


    /**
     * Both alignments apply to the key position as well as to the label text in paintLegendEntry,
     * where they are mirrored.
     */
    public void setLabelAlignment(Alignment hAlignment, Alignment vAlignment) {
        this.horizontalLabelAlignment = hAlignment;
        this.verticalLabelAlignment = vAlignment;
    }

    public Alignment getLabelVAlignment() {
        return this.verticalLabelAlignment;
    }

    public Alignment getLabelHAlignment() {
        return this.horizontalLabelAlignment;
    }

    /**
     * Builds sortedEntries so the labels mark the boundaries of the key symbols. Example ascending
     * with A and B: A, B, then a NullLegendSymbol entry with B's end label, three cells for two
     * keys. With an empty entries list the old sortedEntries is left as it is.
     */
    private void prepareLabels() {
        if (!this.entries.isEmpty()) {
            this.sortedEntries.clear();
            sortLabels();
            // Descending: each keyed entry is shown with its end label. The last one is followed
            // by a NullLegendSymbol entry carrying its start label, which closes the scale.
            // NullLegendSymbol entries are copied unchanged, and if the last entry is one of them
            // no closing entry is added.
            if (this.labelSorting == SortDirection.DESCENDING) {
                for (int i = 0; i < this.entries.size(); i++) {
                    final LegendEntry entry = this.entries.get(i);
                    if (entry.getSymbol() instanceof NullLegendSymbol) {
                        this.sortedEntries.add(entry);
                    } else if (i == this.entries.size() - 1) {
                        this.sortedEntries.add(new LegendEntry(entry.getEndLabel(), entry.getSymbol()));
                        this.sortedEntries.add(new LegendEntry(entry.getLabel(), new NullLegendSymbol()));
                    } else {
                        this.sortedEntries.add(new LegendEntry(entry.getEndLabel(), entry.getSymbol()));
                    }
                }
            } else {
                // Other directions keep the entries as they are and add a closing NullLegendSymbol
                // entry with the last entry's end label.
                this.sortedEntries.addAll(this.entries);
                this.sortedEntries.add(new LegendEntry(this.entries.get(this.entries.size() - 1).
                        getEndLabel(), new NullLegendSymbol()));
            }
        }
    }

    /**
     * True when the table (actualSize) is larger along the scroll axis than the drawn frame minus
     * a margin on each side. Both values are set only by paint, so this is meaningful only after a
     * paint.
     */
    private boolean isScrollable() {
        if (this.orientation == Orientation.VERTICAL) {
            return this.actualSize.height > this.drawBounds.height - this.margin * 2;
        } else {
            return this.actualSize.width - this.drawBounds.width + this.margin * 2 > 0;
        }
    }

    /**
     * Paints the frame, the entries and the scroll arrows within a clip and restores the old clip
     * at the end. It reads tableLayouter and sortedEntries as left by layout and getPreferredSize,
     * and it overwrites margin, actualSize and drawBounds, which isScrollable and the mouse
     * handlers then use.
     */
    protected void paint(AbstractGraphics g2D) {
        final ChartObjectsMap chartObjectsMap = getContainer().getChartObjectsMap();
        if (this.entries.isEmpty()) {
            return;
        }
        g2D.setFont(this.textStyle.getFont());
        final FontMetrics fm = g2D.getFontMetrics();
        // Overwrites the margin field with a quarter of the default font height; isScrollable,
        // calculateWrappingWidth and the drag clamping all use this value.
        this.margin = fm.getHeight() / 4;
        final int labelWidth = getMaxKeyWidth(g2D);
        // Passed to paintLegendEntry as the key height for horizontal legends.
        final int labelHeight = fm.getHeight() - this.margin;
        final int labelOffset;
        if (this.fontUtil == null) {
            this.fontUtil = new FontUtil();
        }
        final int spacing = this.fontUtil.getCharWidth(' ', fm);
        // Passed as the spacing between key and text: widest key plus one space width.
        labelOffset = labelWidth + spacing;
        final Dimension dim = this.tableLayouter.getSize();
        // Unpadded table size, kept for the scroll checks; dim itself then gets the same padding
        // as getPreferredSize.
        this.actualSize = new Dimension(dim.width, dim.height);
        dim.width += this.margin * 4;
        dim.height += this.margin * 3;
        if (this.orientation == Orientation.VERTICAL) {
            dim.height += this.margin;
        }
        final Rectangle2D canvas = getBounds();
        // A grid legend is centred horizontally in its bounds and never drawn larger than its
        // content; other layouts use the full bounds.
        if (this.layout == LegendLayout.GRID_LAYOUT) {
            canvas.x += Math.max(0, (canvas.width - dim.getWidth()) / 2);
            canvas.width = Math.min(dim.getWidth(), canvas.width);
            canvas.height = Math.min(dim.getHeight(), canvas.height);
        }
        // The frame sits one margin inside the padded area. The size is widened by one for the
        // fill, and drawBounds is one smaller, so the outline lies on the last filled pixel.
        canvas.grow(0 - this.margin, 0 - this.margin);
        canvas.width++;
        canvas.height++;
        this.drawBounds = new Rectangle2D(canvas.x, canvas.y,
                canvas.width - 1, canvas.height - 1);
        Rectangle2D oldClip = g2D.getClipBounds();
        g2D.setClip(oldClip.createIntersection(canvas));
        ShapePainter.paintFill(g2D, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, new Rectangle2D(canvas), style);
        ShapePainter.paintOutline(g2D, LegendPaintTags.DEFAULT, this.drawBounds, this.style, -1);
        chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, canvas);
        // Cells are laid out a second margin inside the frame.
        canvas.grow(0 - this.margin, 0 - this.margin);
        final Enumeration<LegendEntry> enumeration = Collections.enumeration(this.sortedEntries);
        double oFVertSeparator = 0.0D;
        double oFHSeparator = 0.0D;
        int dimX = 0;
        int dimY = 0;
        // In the expanded layout the free space along each axis is shared out as separators. With
        // three vertical cells 20 high (dimY 60, rows 3) and a canvas 120 high: (120 - 60 * 3 / 3)
        // / 6 = 10, so each cell grows by 20 and cell k moves down by 20k. The average uses
        // integer division, and negative results are clamped to 0.
        if (this.layout == LegendLayout.EXPANDED_LAYOUT) {
            int counter = 0;

            while (enumeration.hasMoreElements()) {
                enumeration.nextElement();
                Rectangle2D rect = this.tableLayouter.getCellBounds(counter++);
                dimX = (int) (dimX + rect.width);
                dimY = (int) (dimY + rect.height);
            }
            int numHCells = this.tableLayouter.getColumns();
            int numVCells = this.tableLayouter.getRows();
            oFHSeparator = (canvas.width - dimX * numHCells / counter) / (double) (numHCells * 2);
            oFHSeparator = Math.max(oFHSeparator, 0);
            oFVertSeparator = (canvas.height - dimY * numVCells / counter) / (double) (numVCells * 2);
            oFVertSeparator = Math.max(oFVertSeparator, 0);
        }
        final Enumeration<LegendEntry> e = Collections.enumeration(this.sortedEntries);
        LegendEntry entry = null;
        Rectangle2D previousBounds = null;
        int ii = 0;
        // Cell index to grid position: a horizontal legend has one row, so hIndex is the index; a
        // vertical one has one column, so vIndex is the index.
        while (e.hasMoreElements()) {
            final LegendEntry nextEntry = e.nextElement();
            Rectangle2D rect = this.tableLayouter.getCellBounds(ii);
            int vIndex = 0;
            int hIndex = 0;
            if (this.orientation == Orientation.HORIZONTAL) {
                int numHCells = this.tableLayouter.getColumns();
                vIndex = ii / numHCells;
                hIndex = ii % numHCells;
            } else {
                int numVCells = this.tableLayouter.getRows();
                vIndex = ii % numVCells;
                hIndex = ii / numVCells;
            }

            if (this.orientation == Orientation.VERTICAL) {
                // Overflow along the scroll axis. When the content fits, the scroll is reset to 0;
                // otherwise it is capped at the overflow, which matters after a resize has shrunk
                // the overflow.
                double offset = this.actualSize.height - this.drawBounds.height + this.margin * 2;
                if (offset < 0) {
                    this.scrollRange = 0;
                } else if (this.scrollRange > offset) {
                    this.scrollRange = offset;
                }

                // Cells are moved by the scroll only along the vertical axis; the expanded
                // separators also shift each later cell and extend its height.
                rect.translate(canvas.x + hIndex * 2 * oFHSeparator, canvas.y - this.scrollRange + vIndex * 2 * oFVertSeparator);
                rect.height += 2 * oFVertSeparator;
            } else {
                double offset = this.actualSize.width - this.drawBounds.width + this.margin * 2;
                if (offset < 0) {
                    this.scrollRange = 0;
                } else if (this.scrollRange > offset) {
                    this.scrollRange = offset;
                }

                rect.translate(canvas.x - this.scrollRange + hIndex * 2 * oFHSeparator, canvas.y + vIndex * 2 * oFVertSeparator);
                rect.width += 2 * oFHSeparator;
            }

            // each entry is painted once the bounds of the following cell are known
            if (previousBounds != null) {
                paintLegendEntry(g2D, entry, previousBounds, rect, labelWidth, labelHeight, labelOffset);
            }
            previousBounds = rect;
            entry = nextEntry;
            // The last entry is painted with no next bounds, so its key symbol is never drawn and
            // only its label shows, which suits the closing boundary label.
            if (!e.hasMoreElements()) {
                paintLegendEntry(g2D, entry, previousBounds, null, labelWidth, labelHeight, labelOffset);
            }
            ii++;
        }

        if (this.orientation == Orientation.VERTICAL) {
            double offset = this.actualSize.height - this.drawBounds.height + this.margin * 2;

            // Scroll bands are drawn only when the content overflows: the top one when scrolled
            // away from the start, the bottom one until the scroll reaches the overflow. Each is
            // filled, registered as a chart object, and marked with a triangle half a line high
            // pointing the way the content can move.
            if (offset > 0) {
                double arrowSize = fm.getHeight() / 2.0D;
                if (this.scrollRange != 0) {
                    Rectangle2D topScroller = new Rectangle2D(
                            this.drawBounds.x, this.drawBounds.y,
                            this.drawBounds.width, arrowSize);

                    ShapePainter.paintFill(g2D, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, topScroller, style);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, topScroller);
                    double x = this.drawBounds.x + this.drawBounds.width / 2.0;
                    double y = this.drawBounds.y + arrowSize / 4.0;
                    Polygon2D topArrow = new Polygon2D();
                    topArrow.addPoint(x, y);
                    topArrow.addPoint(x - arrowSize / 2.0, y + arrowSize / 2.0);
                    topArrow.addPoint(x + arrowSize / 2.0, y + arrowSize / 2.0);

                    topArrow.close();
                    g2D.setColor(paintStyle.getForeground());
                    g2D.fill(topArrow);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, topArrow);
                }
                // DoubleComparator is used because scrollRange and offset are doubles that come
                // from clamping.
                if (!DoubleComparator.equals(this.scrollRange, offset)) {
                    Rectangle2D bottomScroller = new Rectangle2D(
                            this.drawBounds.x, this.drawBounds.y + this.drawBounds.height - arrowSize,
                            this.drawBounds.width, arrowSize);
                    ShapePainter.paintFill(g2D, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, bottomScroller, style);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, bottomScroller);
                    double x = this.drawBounds.x + this.drawBounds.width / 2.0;
                    double y = this.drawBounds.y + this.drawBounds.height - arrowSize / 4.0;
                    Polygon2D bottomArrow = new Polygon2D();
                    bottomArrow.addPoint(x, y);
                    bottomArrow.addPoint(x - arrowSize / 2.0, y - arrowSize / 2.0);
                    bottomArrow.addPoint(x + arrowSize / 2.0, y - arrowSize / 2.0);
                    bottomArrow.close();
                    g2D.setColor(paintStyle.getForeground());
                    g2D.fill(bottomArrow);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, bottomArrow);
                }

            }
        } else if (this.orientation == Orientation.HORIZONTAL) {
            // Horizontal counterpart: the right band shows until the end is reached, the left band
            // once scrolled. The left band also sets the paint style composite before filling its
            // triangle.
            double offset = this.actualSize.width - this.drawBounds.width + this.margin * 2;
            if (offset > 0) {
                double arrowSize = fm.getHeight() / 2.0D;
                if (!DoubleComparator.equals(this.scrollRange, offset)) {
                    Rectangle2D rightArrow = new Rectangle2D(
                            this.drawBounds.x + this.drawBounds.width - arrowSize, this.drawBounds.y,
                            arrowSize, this.drawBounds.height);
                    ShapePainter.paintFill(g2D, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, rightArrow, style);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, rightArrow);
                    double x = this.drawBounds.x + this.drawBounds.width - arrowSize / 4.0;
                    double y = this.drawBounds.y + this.drawBounds.height / 2.0;
                    Polygon2D rightScroller = new Polygon2D();
                    rightScroller.addPoint(x, y);
                    rightScroller.addPoint(x - arrowSize / 2.0, y - arrowSize / 2.0);
                    rightScroller.addPoint(x - arrowSize / 2.0, y + arrowSize / 2.0);
                    rightScroller.close();
                    g2D.setColor(paintStyle.getForeground());
                    g2D.fill(rightScroller);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, rightScroller);
                }
                if (this.scrollRange != 0) {
                    Rectangle2D leftArrow = new Rectangle2D(
                            this.drawBounds.x, this.drawBounds.y,
                            arrowSize, this.drawBounds.height);
                    ShapePainter.paintFill(g2D, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, leftArrow, style);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, leftArrow);
                    double x = this.drawBounds.x + arrowSize / 4.0;
                    double y = this.drawBounds.y + this.drawBounds.height / 2.0;
                    Polygon2D leftScroller = new Polygon2D();
                    leftScroller.addPoint(x, y);
                    leftScroller.addPoint(x + arrowSize / 2.0, y - arrowSize / 2.0);
                    leftScroller.addPoint(x + arrowSize / 2.0, y + arrowSize / 2.0);
                    leftScroller.close();
                    Graphics2DFallback.strategy.setComposite(g2D, paintStyle.getComposite());
                    g2D.setColor(paintStyle.getForeground());
                    g2D.fill(leftScroller);
                    chartObjectsMap.mapChartObject(this, LegendPaintTags.DEFAULT, leftScroller);
                }
            }
        }
        // Restores the clip taken at the start, so painting after the legend is not cut to its
        // frame.
        g2D.setClip(oldClip);
    }


    /**
     * Draws the legend entry and removes the space from the Rectangle2D - the
     * width of the single legend entry.
     *
     * @param g2D the graphics object to paint on
     * @param entry the legend entry to paint
     * @param bounds the total space made available for this entry
     * @param nextBounds the bounds of the following entry, or null for the last one
     * @param hOffset the offset to the key symbol
     * @param vOffset the vertical offset for labels and the height estimate
     * @param spacing the horizontal margin between key and label
     */
    private void paintLegendEntry(AbstractGraphics g2D, LegendEntry entry,
                                  Rectangle2D bounds, Rectangle2D nextBounds, int hOffset, int vOffset,
                                  int spacing) {
        // bounds is changed in place to become the label area, while keyBounds and the copy of
        // nextBounds are private, so the caller's rectangle for the next cell stays untouched.
        final ChartObjectsMap chartObjectsMap = getContainer().getChartObjectsMap();
        this.textPainter.setText(entry.getLabel());
        final HotSpotMap hotSpotMap = getContainer().getHotSpotMap();
        final Rectangle2D keyBounds = new Rectangle2D(bounds);
        if (nextBounds != null) {
            nextBounds = new Rectangle2D(nextBounds);
        }
        // Vertical: the key is hOffset wide and starts partway down the cell. For CENTER it starts
        // at the cell's middle and keeps the cell height, so it reaches into the next cell and the
        // label lands at the edge between two keys.
        if (this.orientation == Orientation.VERTICAL) {
            keyBounds.width = hOffset;
            if (this.verticalLabelAlignment == Alignment.TOP) {
                keyBounds.y += (keyBounds.height - this.margin);
            } else if (this.verticalLabelAlignment == Alignment.BOTTOM) {
                keyBounds.y += this.margin;
            } else {
                keyBounds.y += keyBounds.height / 2.0;
            }

            // With LEFT the key moves to the right edge of the cell, past the text.
            if (this.horizontalLabelAlignment == Alignment.LEFT) {
                keyBounds.x += bounds.width - spacing + this.margin;
            }
        } else {
            // Horizontal: the key is hOffset... no, vOffset high and is moved below the text when
            // TOP. Its x is taken from this cell's anchor (right edge for LEFT, middle for CENTER,
            // left edge otherwise). Its width runs to the same anchor of the next cell. Example
            // for CENTER: cells at x 0 and 60, both 60 wide, give a key from 30 to 90.
            keyBounds.height = vOffset;
            if (this.verticalLabelAlignment == Alignment.TOP) {
                keyBounds.y += this.textPainter.getMinimumSize(g2D).height;
            }
            if (this.horizontalLabelAlignment == Alignment.LEFT) {
                keyBounds.x += keyBounds.width;
                if (nextBounds != null) {
                    nextBounds.x += nextBounds.width;
                }
            } else if (this.horizontalLabelAlignment == Alignment.CENTER) {
                keyBounds.x += keyBounds.width / 2.0;
                if (nextBounds != null) {
                    nextBounds.x += nextBounds.width / 2.0;
                }
            }
            if (nextBounds != null) {
                keyBounds.width = nextBounds.x - keyBounds.x;
            }
        }

        // The composite is cleared so the key symbol is painted without the label's composite.
        Graphics2DFallback.strategy.setComposite(g2D, null);
        final LegendSymbol symbol = entry.getSymbol();
        // No next cell means no key, so the closing boundary label stands alone. A hot spot
        // covering the whole cell is registered only for entries tied to a chart entity.
        if (nextBounds != null && symbol != null) {
            symbol.draw(g2D, style, keyBounds, PaintMode.FILL_PAINT);
            final ChartEntity referencedEntity = entry.getReferencedEntity();
            if (referencedEntity != null) {
                hotSpotMap.mapEntity(new AbstractLegend.LegendEntryEntity(referencedEntity, entry), bounds);
            }
        }
        // Vertical label area: with a key and no LEFT alignment the text moves right by the
        // spacing; with a key the width always shrinks by it.
        if (this.orientation == Orientation.VERTICAL) {
            // the key symbol has been painted in that case we wait until
            // we have estimated  new bounds for the label
            if (this.horizontalLabelAlignment != Alignment.LEFT && symbol != null) {
                bounds.x += spacing;
            }
            if (symbol == null) {
                this.textPainter.setVerticalAlignment(Alignment.CENTER);
            } else {
                bounds.width -= spacing;
            }
            // The key was offset the opposite way above, so the text alignment is mirrored (TOP to
            // BOTTOM, BOTTOM to TOP) to keep the label against the key's starting edge. The CENTER
            // set for symbol-less entries is replaced here whenever the vertical alignment is TOP,
            // CENTER or BOTTOM.
            if (this.verticalLabelAlignment == Alignment.TOP) {
                this.textPainter.setVerticalAlignment(Alignment.BOTTOM);
            } else if (this.verticalLabelAlignment == Alignment.CENTER) {
                this.textPainter.setVerticalAlignment(Alignment.CENTER);
            } else if (this.verticalLabelAlignment == Alignment.BOTTOM) {
                this.textPainter.setVerticalAlignment(Alignment.TOP);
            }
        } else {
            // Horizontal label area: the text goes below the key unless TOP, and is one text line
            // high. A symbol-less entry is moved half a key height back toward the key.
            if (this.verticalLabelAlignment != Alignment.TOP) {
                bounds.y += keyBounds.height;
            }
            bounds.height = this.textPainter.getMinimumSize(g2D).height;

            if (symbol == null) {
                if (this.verticalLabelAlignment != Alignment.TOP) {
                    bounds.y -= keyBounds.height / 2.0;
                } else {
                    bounds.y += keyBounds.height / 2.0;
                }
            }
            // Horizontal alignment is mirrored for the same reason as the vertical case: with LEFT
            // the key sits at the cell's right edge, so the right-aligned text ends where the key
            // begins.
            if (this.horizontalLabelAlignment == Alignment.LEFT) {
                this.textPainter.setHorizontalAlignment(Alignment.RIGHT);
            } else if (this.horizontalLabelAlignment == Alignment.CENTER) {
                this.textPainter.setHorizontalAlignment(Alignment.CENTER);
            } else if (this.horizontalLabelAlignment == Alignment.RIGHT) {
                this.textPainter.setHorizontalAlignment(Alignment.LEFT);
            }

        }

        // The label background reaches two units further left than the text area.
        Rectangle2D labelBackGround = new Rectangle2D(bounds.x - 2, bounds.y,
                bounds.width + 2, bounds.height);
        // Compared by identity, so only the exact entry object stored as currentSelection gets the
        // focus outline.
        if (entry == currentSelection) {
            // draw focus decoration
            ShapePainter.paintOutline(g2D, LegendPaintTags.FOCUS,
                    labelBackGround, style, -1);
            chartObjectsMap.mapChartObject(this, LegendPaintTags.FOCUS,
                    labelBackGround);
        }

        final LegendPaintTags targetTag;

        // Symbol-less entries take the NULL composite, colour and font; the background still uses
        // the LABEL paint mode.
        if (symbol == null) {
            targetTag = LegendPaintTags.NULL;
        } else {
            targetTag = LegendPaintTags.LABEL;
        }
        Graphics2DFallback.strategy.setComposite(g2D, this.paintStyle.getComposite(targetTag));
        g2D.setColor(this.textStyle.getColor(targetTag));
        g2D.setFont(this.textStyle.getFont(targetTag));
        ShapePainter.paint(g2D, LegendPaintTags.LABEL,
                this.paintStyle.getPaintMode(LegendPaintTags.LABEL),
                labelBackGround, style, -1);
        chartObjectsMap.mapChartObject(this, LegendPaintTags.LABEL,
                labelBackGround);
        this.textPainter.paint(g2D, bounds);

    }

    /**
     * Registers the one listener instance for both kinds of mouse events before setting the
     * cursor.
     */
    protected void activate() {
        super.activate();
        getContainer().addMouseListener(this.mouseEvents);
        getContainer().addMouseMotionListener(this.mouseEvents);
        initCursor();
    }

    /**
     * Removes the same listener instance that activate added.
     */
    protected void deactivate() {
        super.deactivate();
        getContainer().removeMouseListener(this.mouseEvents);
        getContainer().removeMouseMotionListener(this.mouseEvents);
    }


    /**
     * Returns the live sortedEntries list, not a copy, so it reflects the last getPreferredSize
     * and changes seen through it affect painting.
     */
    public List<LegendEntry> getContainingObjects() {
        return sortedEntries;
    }

    /**
     * Drag-to-scroll handler. A press inside the frame of a scrollable legend starts a drag, each
     * drag changes scrollRange by the pointer movement, and the release ends it. Moving over the
     * frame swaps the cursor.
     */
    private class MouseEvents implements MouseListener,
            MouseMotionListener, Serializable {


        private static final long serialVersionUID = 4202048191321726916L;

        MouseEvents() {
        }

        public void mousePressed(MouseEvent event) {
            // drawBounds is null until the first paint, so presses before that are ignored. The
            // event is consumed only when a drag starts.
            if (drawBounds != null) {
                Point point = event.getPoint();
                Point2D point2D = new Point2D(point.x, point.y);
                boolean scrollable = isScrollable();
                boolean contains = drawBounds.contains(point2D);
                if (contains && scrollable) {
                    mouseClick = event.getPoint();
                    lastPt = mouseClick;
                    event.consume();
                }
            }
        }

        /**
         * Only a release that ends a drag started here is consumed.
         */
        public void mouseReleased(MouseEvent event) {
            if (mouseClick != null) {
                lastPt = null;
                mouseClick = null;
                event.consume();
            }

        }

        public void mouseClicked(MouseEvent event) {
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }

        /**
         * Dragging toward the start scrolls forward: with lastPt.y 100 and a new y 90, scrollRange
         * grows by 10. The value is clamped to between 0 and the overflow, which is the same bound
         * paint uses. Drags that leave the frame are ignored but do not end the drag.
         */
        public void mouseDragged(MouseEvent event) {
            Point point = event.getPoint();
            Point2D point2D = new Point2D(point.x, point.y);
            if (mouseClick != null && drawBounds.contains(point2D)) {
                if (orientation == Orientation.VERTICAL) {
                    scrollRange += (lastPt.y - event.getPoint().y);
                    if (scrollRange < 0) {
                        scrollRange = 0;
                    }
                    double offset = actualSize.height -
                            ColorScaleLegend.this.drawBounds.height + margin * 2;
                    if (scrollRange > offset) {
                        scrollRange = offset;
                    }
                } else {
                    scrollRange += (lastPt.x - event.getPoint().x);
                    if (scrollRange < 0) {
                        scrollRange = 0;
                    }
                    double offset = actualSize.width -
                            ColorScaleLegend.this.drawBounds.width + margin * 2;
                    if (scrollRange > offset) {
                        scrollRange = offset;
                    }
                }
                lastPt = event.getPoint();
                repaint();
                event.consume();
            }

        }

        /**
         * The previous cursor is saved once on entering a scrollable frame and restored on
         * leaving, with cursorChanged preventing it from being saved twice. drawBounds is null
         * before the first paint, and the resulting exception is caught so that the move is
         * ignored.
         */
        public void mouseMoved(MouseEvent event) {
            try {
                Point point = event.getPoint();
                Point2D point2D = new Point2D(point.x, point.y);
                boolean contains = drawBounds.contains(point2D);
                if (contains) {
                    if (getContainer() instanceof Component) {
                        if (!cursorChanged) {
                            boolean scrollable = isScrollable();
                            if (scrollable) {
                                Component component = (Component) getContainer();
                                tempCursor = component.getCursor();
                                component.setCursor(moveCursor);
                                cursorChanged = true;
                            }
                        }
                    }
                } else {
                    if (cursorChanged) {
                        Component component =
                                (Component) getContainer();
                        component.setCursor(tempCursor);
                        cursorChanged = false;
                    }
                }
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    /**
     * setCells must be called before any other method, because the rest read the arrays it builds.
     */
    private interface TableLayouter {

        public void setCells(Dimension[] cells);

        public int getRows();

        public int getColumns();

        public Dimension getSize();

        public Rectangle2D getCellBounds(int index);
    }

    /**
     * Stores running totals of the cell sizes so that a cell's position along the stacking axis is
     * the sum of the sizes of the cells before it.
     */
    private static class GridTableLayouter implements TableLayouter,
            Serializable {


        private static final long serialVersionUID = 6980865419650739212L;
        Orientation orientation;
        int rows;
        int columns;
        Dimension[] cells;
        Dimension[] cellsDimensions;
        int maxW = 0;
        int maxH = 0;

        public GridTableLayouter(Orientation orientation) {
            this.orientation = orientation;
        }

        public int getColumns() {
            return this.columns;
        }

        @Override
        public int getRows() {
            return this.rows;
        }

        /**
         * Vertical: widest cell by the sum of all heights; horizontal: sum of all widths by the
         * tallest cell. Example with heights 20, 20 and 30: the running totals end at 70, so the
         * height is 70. With no cells the result is 0x0.
         */
        public Dimension getSize() {
            final int dimX = 0;
            final int dimY = 0;
            int wDim;
            int hDim;
            if (this.orientation == Orientation.VERTICAL) {
                wDim = this.maxW;
                hDim = this.cellsDimensions[this.cellsDimensions.length - 1].height;
            } else {
                wDim = this.cellsDimensions[this.cellsDimensions.length - 1].width;
                hDim = this.maxH;
            }
            return new Dimension(wDim, hDim);
        }

        /**
         * cellsDimensions has one more element than cells: element i holds the total width and
         * height of the cells before i, starting from 0. For 20, 20, 30 the heights are 0, 20, 40,
         * 70. With no cells it holds a single zero entry.
         */
        public void setCells(Dimension[] cells) {
            if (cells.length == 0) {
                this.columns = 0;
                this.rows = 0;
                this.cellsDimensions = new Dimension[] {new Dimension(0, 0)};
                this.maxH = 0;
                this.maxW = 0;
            } else {
                this.cellsDimensions = new Dimension[cells.length + 1];
                this.cellsDimensions[0] = new Dimension(0, 0);
                this.maxH = 0;
                this.maxW = 0;
                int dimX = 0;
                int dimY = 0;
                for (int i = 0; i < cells.length; i++) {
                    dimX += cells[i].width;
                    this.maxW = Math.max(this.maxW, cells[i].width);
                    dimY += cells[i].height;
                    this.maxH = Math.max(this.maxH, cells[i].height);
                    this.cellsDimensions[i + 1] =
                            new Dimension(dimX, dimY);
                }
                // The grid shape reduces to one column (vertical) or one row (horizontal). For
                // three horizontal cells: columns 3, rows (3 + 2) / 3 = 1, columns min(3, 3) = 3;
                // for three vertical cells: columns 1, rows 3.
                if (this.orientation == Orientation.VERTICAL) {
                    this.columns = 1;
                } else {
                    this.columns = cells.length;
                }
                this.columns = Math.max(1, this.columns);
                this.rows = (cells.length + this.columns - 1) / this.columns;
                this.columns = Math.min((cells.length + this.rows - 1) / this.rows, this.columns);
            }
            this.cells = cells;
        }

        /**
         * Offsets only along the stacking axis and leaves the other at 0. It returns a new
         * rectangle on each call and needs index below the number of cells.
         */
        public Rectangle2D getCellBounds(int index) {


            int dimX = 0;
            int dimY = 0;
            if (this.orientation == Orientation.VERTICAL) {
                dimY = this.cellsDimensions[index].height;
            } else {
                dimX = this.cellsDimensions[index].width;
            }
            return new Rectangle2D(dimX, dimY,
                    this.cells[index].width,
                    this.cells[index].height);
        }
    }

}
