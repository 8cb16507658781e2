package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.view.ExpandableDecoration;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

/**
 * A simple textual or graphical legend that can be rendered into a Graphics.
 */
public class ColorScaleLegend extends AbstractView implements
        ExpandableDecoration {

    /** When expanded, the legend is displayed with a scrollbar. */
    public final static int EXPANDED_LAYOUT = 0;
    /**
     * When grid layout is used the legend will be displayed in a grid without a
     * scrollbar.
     */
    public final static int GRID_LAYOUT = 1;
    /** The layout currently in use. */
    private int layout = GRID_LAYOUT;

    /** The legend will have no border around it. */
    public final static int NO_BORDER = 2;
    /** The legend will have a line border around it. */
    public final static int LINE_BORDER = 3;

    /** The labels will be rendered to the left of the symbols. */
    public final static int LABEL_LEFT = 1;
    /** The labels will be rendered in the center underneath the symbols. */
    public final static int LABEL_CENTER = 2;
    /** The labels will be rendered to the right of the symbols. */
    public final static int LABEL_RIGHT = 3;
    /** The labels will be rendered on the top of the symbols. */
    public final static int LABEL_TOP = 4;
    /** The labels will be rendered on the bottom of the symbols. */
    public final static int LABEL_BOTTOM = 5;

    /** Label horizontal alignment. */
    private int labelHAlignment = LABEL_CENTER;
    /**
     * Vertical label alignment, one of LABEL_TOP, LABEL_CENTER or LABEL_BOTTOM as read by
     * paintEntry.
     */
    private int labelVAlignment = LABEL_CENTER;

    /** The legend entries will be laid out vertically. */
    public final static int ORIENTATION_VERTICAL = 0;
    /** The legend entries will be laid out horizontally. */
    public final static int ORIENTATION_HORIZONTAL = 1;
    /** The way entries will be laid out. */
    private int orientation = ORIENTATION_VERTICAL;

    /** Border types. */
    private int border = NO_BORDER;
    /**
     * When null, the style foreground is used for the line border.
     */
    private Color borderColor;

    /** The legend entries information. */
    private ObjectArray entries = new ObjectArray();

    /** Layouter for entries. */
    private TableLayouter layouter;

    /** The are where the legend is rendered into. */
    private Rectangle renderedArea;
    /** Desired size of the legend. */
    private Dimension contentSize;

    /** Margin within which the content is rendered. */
    private int margin = 0;

    /** Scrolling of the legend. */
    private int scrollOffset = 0;

    /** While dragging saves the start point of the drag. */
    private java.awt.Point dragStart = null;
    /** The current dragged point. */
    private java.awt.Point dragPoint = null;

    /** Currently selected entry. */
    private Legend.Entry currentSelection;

    /** Standard/saved cursor. */
    private transient java.awt.Cursor savedCursor;
    /** Mouse pointer that allows vertical/horizontal scrolling. */
    private transient Cursor moveCursor;
    /** Flag that tells if the cursor has been overridden. */
    private boolean cursorOverridden = false;

    /** Color of selection outline. */
    private Color selectionOutlineColor = null;

    /** Event handler. */
    private MouseEvents mouseEvents = new MouseEvents();

    /** Text painter that is used to render labels. */
    private TextPainter textPainter = new TextPainter();

    /** Is word wrapping enabled for entry labels? */
    private boolean wordWrapping = false;

    /** PreferredSize of this legend */
    private Dimension preferredSize = null;

    /**
     * Constructs an legend.
     */
    public ColorScaleLegend() {
        style.setTag("legend");
        // The text painter gets no margin of its own; padding is added by the legend's sizing.
        textPainter.setMargin(0);
    }

    /**
     * Constructs a legend filled with the entries of a chart.
     * 
     * @param chart
     *            The chart with entries will be used to fill the legend.
     */
    public ColorScaleLegend(Chart chart) {
        this();
        addEntries(chart.createLegendEntries());
    }

    /**
     * Constructs a legend filled with the given entries.
     * 
     * @param entries
     *            The entry information.
     */
    public ColorScaleLegend(Legend.Entry[] entries) {
        this();
        addEntries(entries);
    }

    /** Changes the layout type. */
    public void setLayout(int type) {
        layout = type;
        // The move cursor is rebuilt whenever the layout changes.
        updateCursor();
    }

    /** Returns the layout type. */
    public int getLayout() {
        return layout;
    }

    /**
     * Sets the preferred orientation of the legend.
     * 
     * @param orientation
     *            {@link #ORIENTATION_VERTICAL ORIENTATION_VERTICAL} or
     *            {@link #ORIENTATION_HORIZONTAL ORIENTATION_HORIZONTAL}.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns the orientation in which the legend was requested to be laid out.
     * 
     * @return {@link #ORIENTATION_VERTICAL ORIENTATION_VERTICAL} or
     *         {@link #ORIENTATION_HORIZONTAL ORIENTATION_HORIZONTAL}.
     */
    public int getOrientation() {
        return orientation;
    }

    /** Removes all entries from this legend. */
    public void removeAllEntries() {
        // Hot spots are cleared before entries are dropped, while their symbols are still
        // reachable; this needs an attached container.
        unmapEntries();
        entries.removeAllElements();
    }

    /** Removes a single entry from this legend. */
    public void removeEntry(Legend.Entry entry) {
        unmapEntry(entry);
        entries.removeElement(entry);
    }

    private void unmapEntries() {
        for (int i = 0; i < entries.size(); i++) {
            unmapEntry((Legend.Entry) entries.elementAt(i));
        } // end of for ()
    }

    private void unmapEntry(Legend.Entry entry) {
        if (entry.getSymbol() != null) {
            ChartEntity entity = entry.getSymbol().getReferencedEntity();
            if (entity != null) {
                // A fresh wrapper is enough to clear the mapping, because of
                // LegendEntryEntity.equals.
                entity = new LegendEntryEntity(entity);
                container().getHotSpotMap().clearEntity(entity);
            }
        }
    }

    /** Adds a single entry to the legend. */
    public void addEntry(Legend.Entry entry) {
        // Entries with a null label are silently dropped. Separators use an empty label so they
        // are kept.
        if (entry.getLabel() != null) {
            entries.addElement(entry);
        }
    }

    public Legend.Entry getEntry(int index) {
        return (Legend.Entry) entries.elementAt(index);
    }

    /** Adds an entry to the legend. */
    public void addEntry(String label, LegendSymbol swatch) {
        addEntry(new Legend.Entry(label, swatch));
    }

    /** Adds entries to the legend. */
    public void addEntries(Legend.Entry[] entries) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                addEntry(entries[i]);
            }
        }
    }

    /** Adds a separator to the legend. */
    public void addSeparator() {
        // An entry with an empty label and no symbol acts as a separator.
        addEntry("", null);
    }

    /** Adds a separator to the legend. */
    public void addSeparator(String label) {
        addEntry(label, null);
    }

    /**
     * Sets the vertical alignment of text that is rendered inside the legend.
     * 
     * @param value
     *            A vertical alignment value understood by {@link TextPainter}.
     */
    public void setVerticalAlignment(int value) {
        textPainter.setVerticalAlignment(value);
    }

    /**
     * Sets color of the selection outline.
     * 
     * @param color
     *            The color of the outline.
     */
    public void setSelectionOutlineColor(Color color) {
        selectionOutlineColor = color;
    }

    /** Returns outline color of the selection. */
    public Color getSelectionOutlineColor() {
        return selectionOutlineColor;
    }

    /**
     * Sets border style for the legend plotter. Possible values: NO_BORDER,
     * LINE_BORDER.
     */
    public void setBorder(int style) {
        border = style;
    }

    /**
     * Sets border style and color for the legend plotter. Possible values:
     * NO_BORDER, LINE_BORDER.
     */
    public void setBorder(int style, Color borderColor) {
        border = style;
        this.borderColor = borderColor;
    }

    /**
     * Sets whether word wrapping is enabled for entry labels. Default is
     * <code>false</code>.
     */
    public void setWordWrappingEnabled(boolean value) {
        wordWrapping = value;
        textPainter.setWordWrappingEnabled(value);
    }

    public boolean getWordWrappingEnabled() {
        return wordWrapping;
    }

    public void setPreferredSize(Dimension size) {
        preferredSize = size;
    }

    public void setPreferredSize(int w, int h) {
        preferredSize = new Dimension(w, h);
    }

    /**
     * Returns the maximum width of all legend entry symbols.
     * 
     * @param gfx
     *            The Graphics used to paint the legend.
     */
    protected int getMaxKeyWidth(Graphics gfx) {
        int maxWidth = 0;
        gfx.setFont(style.getFont("legend") == null ? style.getFont() : style
                .getFont("legend"));
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            Legend.Entry entry = (Legend.Entry) e.nextElement();
            if (entry.getSymbol() != null) {
                maxWidth = Math
                        .max(maxWidth, entry.getSymbol().getPreferredWidth(gfx));
            }
        } // end of for ()
        return maxWidth;
    }

    /**
     * Computes preferred dimensions of each entry in an array.
     * 
     * @param g
     *            The Graphics used to paint the legend.
     */
    protected Dimension[] getEntryDimensions(Graphics g) {
        Dimension[] ret = new Dimension[entries.size()];
        FontMetrics metrics = g.getFontMetrics(style.getFont("legend") == null ? style
                .getFont() : style.getFont("legend"));
        int keyColumnWidth = getMaxKeyWidth(g);
        // A quarter of the font height serves as the padding. A 16 pixel font gives 4.
        int borderHeight = metrics.getHeight() / 4;
        // The symbol column plus one space plus padding. Example: 20 + 4 + 4 = 28.
        int labelSize = keyColumnWidth + metrics.charWidth(' ') + borderHeight;
        int i = 0;
        for (Enumeration e = entries.elements(); e.hasMoreElements(); i++) {
            Legend.Entry entry = (Legend.Entry) e.nextElement();
            textPainter.setText(entry.getLabel());
            Dimension pseudoBounds = textPainter.getMinimumSize(metrics);
            if (orientation == ORIENTATION_VERTICAL) {
                if (entry.getSymbol() == null) {
                    // Symbol-less entries get no symbol column, only padding.
                    ret[i] = new Dimension(pseudoBounds.width + borderHeight,
                            pseudoBounds.height + borderHeight);
                } else {
                    ret[i] = new Dimension(pseudoBounds.width + labelSize,
                            pseudoBounds.height + borderHeight);
                }
            } else {
                ret[i] = new Dimension(pseudoBounds.width + borderHeight,
                        pseudoBounds.height);
                // The height is doubled so a horizontal entry holds a symbol row and a label row
                // of equal height. A 14 pixel label gives 28.
                ret[i].height += ret[i].height;
            }
        } // end of for ()
        // Re-flow happens only with word wrapping on and at least one entry.
        if (wordWrapping && ret.length > 0) {
            int numColumns = orientation == ORIENTATION_VERTICAL ? 1
                    : ret.length;
            // Vertical has one column, so stripeSize is the entry count and every entry maps to
            // column 0. Horizontal has one column per entry, so entry j maps to column j.
            int stripeSize = (ret.length + numColumns - 1) / numColumns;
            int[] columnWidth = new int[numColumns];
            for (int j = 0; j < ret.length; j++) {
                int columnIndex = orientation == ORIENTATION_VERTICAL ? j
                        / stripeSize : j % numColumns;
                columnWidth[columnIndex] = Math.max(columnWidth[columnIndex],
                        ret[j].width);
            }
            int maxWidth = 0;
            for (int j = 0; j < columnWidth.length; j++) {
                maxWidth = Math.max(maxWidth, columnWidth[j]);
            }
            int totalWidth = maxWidth * numColumns;
            // The available width leaves room for three quarter-font paddings.
            int actualWidth = getBounds().width - 3 * borderHeight;
            if (totalWidth > actualWidth) {
                // Columns are made equally wide. Example: 300 pixels for 4 columns gives 75 each.
                int newColumnWidth = actualWidth / numColumns;
                for (int j = 0; j < columnWidth.length; j++) {
                    columnWidth[j] = newColumnWidth;
                }
                for (int j = 0; j < ret.length; j++) {
                    int columnIndex = orientation == ORIENTATION_VERTICAL ? j
                            / stripeSize : j % numColumns;
                    Legend.Entry entry = (Legend.Entry) entries.elementAt(j);
                    textPainter.setText(entry.getLabel());
                    Dimension oldDimension = ret[j];
                    Dimension newDimension = textPainter.getMinimumSize(metrics);
                    // padX and padY are the non-text parts of the entry, such as the symbol column
                    // and padding. They are kept while the label is re-measured at the narrower
                    // width.
                    int padX = oldDimension.width - newDimension.width;
                    int padY = oldDimension.height - newDimension.height;
                    int width = columnWidth[columnIndex] - padX;
                    // The height is taken from wrapping the label at its reduced width, then the
                    // padding is added back.
                    int height = textPainter.getMinimumHeight(metrics, width)
                            + padY;
                    ret[j] = new Dimension(columnWidth[columnIndex], height);
                } // end of for ()
            }
        }
        return ret;
    }

    /**
     * Returns the preferred dimensions of the legend. The dimensions are
     * computed based on the current font, spacing, location and orientation of
     * the legend. One margin with size of a quarter of the font height is
     * considered all around the legend.
     * 
     * @param graphics
     *            The Graphics used to paint the legend.
     */
    public Dimension getPreferredSize(Graphics graphics) {
        Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());
        FontMetrics metrics = graphics.getFontMetrics(style.getFont("legend") == null ? style
                .getFont() : style.getFont("legend"));

        int margin = metrics.getHeight() / 4;
        TableLayouter layouter = new GridTableLayouter(orientation);
        layouter.setEntryDimensions(getEntryDimensions(graphics));
        Dimension ret = layouter.getTotalSize();
        if (ret.width == 0 || ret.height == 0) {
        } else {
            // The same padding that paint adds around the content. An empty result is left
            // unpadded so it still reports a zero size.
            ret.width += 4 * margin;
            ret.height += 3 * margin;
            if (orientation == ORIENTATION_VERTICAL) {
                ret.height += margin;
            }
        }
        // An explicit preferred size replaces the computed one in both axes.
        if (preferredSize != null) {
            ret.width = preferredSize.width;
            ret.height = preferredSize.height;
        }
        return ret;
    }

    /**
     * Changes the current selection.
     * 
     * @param entry
     *            A new current selection.
     */
    public void setCurrentSelection(Legend.Entry entry) {
        if (currentSelection != entry) {
            currentSelection = entry;
            // A repaint is requested only when the selection changes.
            invalidate();
        }
    }

    /** Returns entries declared in this legend. */
    public Enumeration getEntries() {
        return entries.elements();
    }

    /** Prepares layout information in case it was invalid or did not exist. */
    protected void layout(Graphics graphics) {
        // A new layouter is built on every call; paint reads the one left here.
        layouter = new GridTableLayouter(orientation);
        layouter.setEntryDimensions(getEntryDimensions(graphics));
    }

    /** Is it necessary to give ability to scroll the legend. */
    private boolean needsScrolling() {
        if (orientation == ORIENTATION_VERTICAL) {
            // This measures against the interior left by the last paint, inside margin on both
            // sides.
            return contentSize.height > renderedArea.height - 2 * margin;
        }
        return contentSize.width > renderedArea.width - 2 * margin;
    }

    /**
     * Renders the legend into a Graphics instance. An appropriate clip is set
     * from the the start point to the end inside a margin computed using the
     * line height.
     */
    protected void paint(Graphics gfx) {
        Graphics2DFallback.strategy.setComposite(gfx, style.getComposite());
        // Returning early also keeps the spacing division below from seeing zero entries.
        if (entries.size() == 0) {
            return;
        }
        gfx.setFont(style.getFont("legend") == null ? style.getFont() : style
                .getFont("legend"));

        FontMetrics metrics = gfx.getFontMetrics();

        // This sets the field, not a local. needsScrolling, the drag handler and the arrow code
        // all read margin, renderedArea and contentSize as left by the last paint.
        margin = metrics.getHeight() / 4;
        int keyColumnWidth = getMaxKeyWidth(gfx);
        // The symbol height for horizontal entries is the font height less the margin. Example: 16
        // - 4 = 12.
        int textHeight = metrics.getHeight() - margin;
        int labelColumnWidth = keyColumnWidth + metrics.charWidth(' ');

        Dimension size = layouter.getTotalSize();
        contentSize = new Dimension(size.width, size.height);
        // These paddings must match getPreferredSize: 4 margins across, 3 down, and one more down
        // when vertical. Otherwise the preferred size and the painted size drift apart.
        size.width += 4 * margin;
        size.height += 3 * margin;
        if (orientation == ORIENTATION_VERTICAL) {
            size.height += margin;
        }
        Rectangle r = getBounds();
        if (layout == GRID_LAYOUT) {
            // Grid layout centres the legend horizontally and shrinks it to the padded content,
            // never growing past the given bounds. Example: bounds 200 wide and content 120 wide
            // shifts x by 40.
            r.x += Math.max(0, (r.width - size.width) / 2);
            r.width = Math.min(size.width, r.width);
            r.height = Math.min(size.height, r.height);
        }
        r.grow(-margin, -margin);
        // The clip is one pixel wider and taller than the area because drawRect covers width+1 by
        // height+1 pixels. renderedArea takes the size without that extra pixel.
        r.width += 1;
        r.height += 1;
        renderedArea = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        gfx.clipRect(r.x, r.y, r.width, r.height);
        if (paintMode == 3) {
            gfx.setColor(style.getBackground());
            gfx.fillRect(r.x, r.y, r.width, r.height);
        } else if (paintMode == 2 || paintMode == 5) {
            if (gfx instanceof Graphics2D) {
                Graphics2D g2d = (Graphics2D) gfx;
                new GradientPaintUtil().paint(style, paintMode, g2d, r);
            }
        }

        /* Render border. */
        if (border == LINE_BORDER) {
            if (borderColor == null) {
                gfx.setColor(style.getForeground());
            } else {
                gfx.setColor(borderColor);
            }
            Graphics2DFallback.strategy.setStroke(gfx, style.getStroke());
            gfx.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }

        /* Render everything. */
        r.grow(-margin, -margin);

        int rowSpacing = 0;
        int columnSpacing = 0;
        if (layout == EXPANDED_LAYOUT) {
            int height = 0;
            int width = 0;
            int i = 0;
            for (Enumeration entryEnum = entries.elements(); entryEnum
                    .hasMoreElements(); i++) {
                entryEnum.nextElement();
                Rectangle dim = layouter.getEntryBounds(i);
                height += dim.height;
                width += dim.width;
            } // end of for ()
            int columns = layouter.getColumns();
            int rows = layouter.getRows();
            // The average entry extent times rows, taken from the interior, gives the free space,
            // split into a half-gap above and below each row. Example: interior 200 high, 4
            // entries 80 high in total, 4 rows: (200 - 80*4/4) / 8 = 15. paint returns early on no
            // entries, so i is never 0 here.
            rowSpacing = Math.max((r.height - height * rows / i)
                    / (2 * rows), 0);
            columnSpacing = Math.max(
                    (r.width - width * columns / i) / (2 * columns), 0);
        } // end of if ()
        int i = 0;
        for (Enumeration entryEnum = entries.elements(); entryEnum
                .hasMoreElements(); i++) {
            Legend.Entry entry = (Legend.Entry) entryEnum.nextElement();
            Rectangle dim = layouter.getEntryBounds(i);
            int stripeCoord;
            int valueCoord;
            if (orientation == ORIENTATION_HORIZONTAL) {
                // stripeCoord first holds the divisor, then the stripe index. Horizontal: columns
                // equals the entry count, so valueCoord is 0 and stripeCoord is i. Vertical: the
                // reverse.
                stripeCoord = layouter.getColumns();
                valueCoord = i / stripeCoord;
                stripeCoord = i % stripeCoord;
            } else {
                stripeCoord = layouter.getRows();
                valueCoord = i % stripeCoord;
                stripeCoord = i / stripeCoord;
            }
            if (orientation == ORIENTATION_VERTICAL) { // vertical
                // clipSize is how far the content exceeds the interior. Negative means everything
                // fits, so the offset resets. Otherwise the offset is capped so a shrunk area
                // never scrolls past the end.
                int clipSize = contentSize.height - renderedArea.height + 2
                        * margin;
                if (clipSize < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset > clipSize) {
                    scrollOffset = clipSize;
                }
                // Spacing is a half-gap, so the offset to each row or column is twice it.
                dim.translate(r.x + 2 * stripeCoord * columnSpacing, r.y
                        - scrollOffset + 2 * valueCoord * rowSpacing);
                dim.height += 2 * rowSpacing;
            } else {
                /* Horizontal. */
                int clipSize = contentSize.width - renderedArea.width + 2
                        * margin;
                if (clipSize < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset > clipSize) {
                    scrollOffset = clipSize;
                }
                dim.translate(r.x - scrollOffset + 2 * stripeCoord
                        * columnSpacing, r.y + 2 * valueCoord * rowSpacing);
                dim.width += 2 * columnSpacing;
            }
            paintEntry(gfx, entry, dim, keyColumnWidth, textHeight,
                    labelColumnWidth);
        } // end of for ()

        if (orientation == ORIENTATION_VERTICAL) {
            // Arrows appear only when content overflows. The top arrow shows when the offset is
            // above 0, and the bottom arrow when the offset is below its maximum. Each arrow's
            // strip is filled with the background first, over the entries.
            int clipSize = contentSize.height - renderedArea.height + 2 * margin;
            if (clipSize > 0) {
                /* Render top and bottom buttons. */
                int arrowWidth = metrics.getHeight() / 2;

                if (scrollOffset != 0) {
                    gfx.setColor(style.getBackground());
                    gfx.fillRect(renderedArea.x, renderedArea.y,
                            renderedArea.width + 1, arrowWidth);

                    int middlex = renderedArea.x + renderedArea.width / 2;
                    // The tip sits a rounded quarter of arrowWidth inside the edge. A 16 pixel
                    // font gives arrowWidth 8, a tip offset of 2, and a triangle 8 wide and 4
                    // tall.
                    int middley = renderedArea.y
                            + (int) ((double) arrowWidth / 4 + 0.5);
                    Polygon border = new Polygon();
                    border.addPoint(middlex, middley);
                    border.addPoint(middlex - arrowWidth / 2, middley
                            + arrowWidth / 2);
                    border.addPoint(middlex + arrowWidth / 2, middley
                            + arrowWidth / 2);
                    gfx.setColor(style.getForeground());
                    gfx.fillPolygon(border.xpoints, border.ypoints,
                            border.npoints);
                }

                if (scrollOffset != clipSize) {
                    gfx.setColor(style.getBackground());
                    gfx.fillRect(renderedArea.x, renderedArea.y
                            + renderedArea.height + 1 - arrowWidth,
                            renderedArea.width + 1, arrowWidth);

                    int middlex = renderedArea.x + renderedArea.width / 2;
                    int middley = renderedArea.y + renderedArea.height + 1
                            - (int) ((double) arrowWidth / 4 + 0.5);
                    Polygon border = new Polygon();
                    border.addPoint(middlex, middley);
                    border.addPoint(middlex - arrowWidth / 2, middley
                            - arrowWidth / 2);
                    border.addPoint(middlex + arrowWidth / 2, middley
                            - arrowWidth / 2);
                    gfx.setColor(style.getForeground());
                    gfx.fillPolygon(border.xpoints, border.ypoints,
                            border.npoints);
                }
            }
        }

        if (orientation == ORIENTATION_HORIZONTAL) {
            int clipSize = contentSize.width - renderedArea.width + 2 * margin;
            if (clipSize > 0) {
                /* Render left and right buttons. */
                int arrowWidth = metrics.getHeight() / 2;

                // The right arrow shows while more content lies to the right; the left arrow shows
                // once the offset is past 0.
                if (scrollOffset != clipSize) {
                    gfx.setColor(style.getBackground());
                    gfx.fillRect(renderedArea.x + renderedArea.width + 1
                            - arrowWidth, renderedArea.y, arrowWidth,
                            renderedArea.height + 1);

                    int middlex = renderedArea.x + renderedArea.width + 1
                            - (int) ((double) arrowWidth / 4 + 0.5);
                    int middley = renderedArea.y + renderedArea.height / 2;
                    Polygon border = new Polygon();
                    border.addPoint(middlex, middley);
                    border.addPoint(middlex - arrowWidth / 2, middley
                            - arrowWidth / 2);
                    border.addPoint(middlex - arrowWidth / 2, middley
                            + arrowWidth / 2);
                    gfx.setColor(style.getForeground());
                    gfx.fillPolygon(border.xpoints, border.ypoints,
                            border.npoints);
                }

                if (scrollOffset != 0) {
                    gfx.setColor(style.getBackground());
                    gfx.fillRect(renderedArea.x, renderedArea.y, arrowWidth,
                            renderedArea.height + 1);

                    int middlex = renderedArea.x
                            + (int) ((double) arrowWidth / 4 + 0.5);
                    int middley = renderedArea.y + renderedArea.height / 2;
                    Polygon border = new Polygon();
                    border.addPoint(middlex, middley);
                    border.addPoint(middlex + arrowWidth / 2, middley
                            - arrowWidth / 2);
                    border.addPoint(middlex + arrowWidth / 2, middley
                            + arrowWidth / 2);
                    gfx.setColor(style.getForeground());
                    gfx.fillPolygon(border.xpoints, border.ypoints,
                            border.npoints);
                }
            }
        }
    }

    /** Renders a single entry. */
    private void paintEntry(Graphics gfx, Legend.Entry entry, Rectangle bounds,
            int keyColumnWidth, int textHeight, int labelColumnWidth) {
        textPainter.setText(entry.getLabel());

        /* Render symbol. */
        HotSpotMap map = container().getHotSpotMap();
        // The symbol gets its own copy so bounds can serve as the hot spot and then as the label
        // area.
        Rectangle symbolBounds = new Rectangle(bounds);
        if (orientation == ORIENTATION_VERTICAL) {
            symbolBounds.width = keyColumnWidth;
            if (labelVAlignment == LABEL_TOP) {
                symbolBounds.y += symbolBounds.height - margin;
            } else if (labelVAlignment == LABEL_BOTTOM) {
                symbolBounds.y += margin;
            } else {
                symbolBounds.y += symbolBounds.height / 2;
            }
            if (labelHAlignment == LABEL_LEFT) {
                // With labels on the left, the symbol moves to the right-hand side of the entry.
                symbolBounds.x += bounds.width - labelColumnWidth + margin;
            }
        } else {
            symbolBounds.height = textHeight;
            if (labelVAlignment == LABEL_TOP) {
                // With labels on top, the symbol goes below the label's height.
                symbolBounds.y += textPainter.getMinimumSize(gfx).height;
            }
            if (labelHAlignment == LABEL_LEFT) {
                symbolBounds.x += bounds.width;
            } else if (labelHAlignment == LABEL_CENTER) {
                symbolBounds.x += bounds.width / 2;
            }
        }
        // Symbols are drawn with the composite cleared; the label composite is set just before the
        // text.
        Graphics2DFallback.strategy.setComposite(gfx, null);
        if (entry.getSymbol() != null) {
            entry.getSymbol().draw(gfx, style, symbolBounds);

            ChartEntity entity = entry.getSymbol().getReferencedEntity();
            if (entity != null) {
                entity = new LegendEntryEntity(entity);
                map.clearEntity(entity);
                // The hot spot is mapped with the full entry bounds before the label code below
                // shifts and narrows the same rectangle, so this must stay ahead of those changes.
                // Clearing first keeps the map from holding the entity twice.
                map.mapEntity(entity, bounds);
            }
        }

        /* Render label; the numbers are TextPainter alignment codes. */
        if (orientation == ORIENTATION_VERTICAL) {
            // The label moves past the symbol column unless it sits on the left or there is no
            // symbol.
            if (labelHAlignment != LABEL_LEFT && entry.getSymbol() != null) {
                bounds.x += labelColumnWidth;
            }
            if (entry.getSymbol() == null) {
                // For symbol-less entries this alignment lasts only when labelVAlignment is none
                // of TOP, CENTER or BOTTOM; otherwise it is set again just below.
                textPainter.setVerticalAlignment(1);
            } else {
                bounds.width -= labelColumnWidth;
            }

            if (labelVAlignment == LABEL_TOP) {
                textPainter.setVerticalAlignment(3);
            } else if (labelVAlignment == LABEL_CENTER) {
                textPainter.setVerticalAlignment(1);
            } else if (labelVAlignment == LABEL_BOTTOM) {
                textPainter.setVerticalAlignment(2);
            }
        } else {
            if (labelVAlignment != LABEL_TOP) {
                // Unless the label is on top, it starts below the symbol row.
                bounds.y += symbolBounds.height;
            }
            bounds.height = textPainter.getMinimumSize(gfx).height;
            if (entry.getSymbol() == null) {
                if (labelVAlignment != LABEL_TOP) {
                    // Symbol-less entries move by half the symbol height, since they have no
                    // symbol row.
                    bounds.y -= symbolBounds.height / 2;
                } else {
                    bounds.y += symbolBounds.height / 2;
                }
            }

            if (labelHAlignment == LABEL_LEFT) {
                textPainter.setHorizontalAlignment(3);
            } else if (labelHAlignment == LABEL_CENTER) {
                textPainter.setHorizontalAlignment(1);
            } else if (labelHAlignment == LABEL_RIGHT) {
                textPainter.setHorizontalAlignment(2);
            }
        }

        /* Render selection. */
        if (entry == currentSelection) {
            if (selectionOutlineColor == null) {
                gfx.setColor(style.getColor("legend", "selectionOutline"));
            } else {
                gfx.setColor(selectionOutlineColor);
            }
            // The outline reaches 2 pixels left of the label area.
            gfx.drawRect(bounds.x - 2, bounds.y, bounds.width + 2,
                    bounds.height);
        }

        Graphics2DFallback.strategy.setComposite(gfx, style.getComposite("label"));
        gfx.setColor(style.getForeground("label"));
        gfx.setFont(style.getFont("legend") == null ? style.getFont() : style
                .getFont("legend"));
        textPainter.paint(gfx, bounds);
    }

    protected Color getBackground() {
        return null;
    }

    /** Attaches legend's mouse listener. */
    protected void activate() {
        super.activate();
        container().addMouseListener(mouseEvents);
        container().addMouseMotionListener(mouseEvents);
        updateCursor();
    }

    private void updateCursor() {
        String version = System.getProperty("java.version");
        // The version check compares strings lexicographically, not numerically. On this branch a
        // failure to build the cursor is caught and leaves moveCursor null.
        if (version.compareTo("1.4") >= 0) {
            try {
                moveCursor = createCursor();
            } catch (RuntimeException e) {
                moveCursor = null;
            }
        } else {
            moveCursor = createCursor();
        }

    }

    /** Detaches legend's mouse listener. */
    protected void deactivate() {
        super.deactivate();
        // The same listener instance added in activate is removed here.
        container().removeMouseListener(mouseEvents);
        container().removeMouseMotionListener(mouseEvents);
    }

    private URL getResourceUrl(String name) {
        Class thisClass = getClass();
        // Class.getResource resolves relative names against the runtime class's package, so a
        // subclass looks in its own package.
        return thisClass.getResource(name);
    }

    private Cursor createCursor() {
        Object customCursor = null;

        URL url;
        if (orientation == ORIENTATION_HORIZONTAL) {
            url = this.getResourceUrl("movesr.gif");
        } else {
            url = this.getResourceUrl("movesn.gif");
        }
        // custom cursor only when the image exists and the java version is in the supported range
        if (url == null
                || System.getProperty("java.version").compareTo("1.2") < 0 ) {
            customCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        } else {
            customCursor = CursorLoader.load(url, orientation);
        }

        return (Cursor) customCursor;
    }

    /** Removes all entries and cleans up the view. */
    public void cleanup() {
        removeAllEntries();
        super.cleanup();
    }

    public void setLabelAlignment(int horizontal, int vertical) {
        labelHAlignment = horizontal;
        labelVAlignment = vertical;
    }

    public int getLabelVAlignment() {
        return labelVAlignment;
    }

    public int getLabelHAlignment() {
        return labelHAlignment;
    }

    public boolean isHorizontallyExpandable() {
        return (getLayout() == EXPANDED_LAYOUT);
    }

    public boolean isVerticallyExpandable() {
        return (getLayout() == EXPANDED_LAYOUT);
    }

    /**
     * Standard java streams method. Called while de-serializing this legend;
     * recreates the transient move cursor.
     */
    private void readObject(ObjectInputStream s) throws IOException {
        try {
            // The cursor fields are transient, so they are rebuilt after reading. A missing class
            // is reported as an IOException.
            s.defaultReadObject();
            updateCursor();
        } catch (ClassNotFoundException ignored) {
            throw new IOException(ignored.toString());
        }
    }

    public Color getBorderColor() {
        return borderColor;
    }

    private interface TableLayouter {
        public void setEntryDimensions(Dimension[] dimensions);

        public int getRows();

        public int getColumns();

        public Dimension getTotalSize();

        public Rectangle getEntryBounds(int i);
    }

    private static class GridTableLayouter implements TableLayouter,
            Serializable {

        int orientation;
        int rows;
        int columns;
        Dimension[] entryDimensions;
        Dimension[] cumulativePositions;
        int maxWidth = 0;
        int maxHeight = 0;

        public GridTableLayouter(int orientation) {
            this.orientation = orientation;
        }

        public int getColumns() {
            return columns;
        }

        public int getRows() {
            return rows;
        }

        public Dimension getTotalSize() {
            int w = 0;
            int h = 0;
            if (cumulativePositions == null) {
                return new Dimension(0, 0);
            }
            if (orientation == ORIENTATION_VERTICAL) {
                // The last cumulative slot is the summed extent along the stacking axis; the other
                // axis uses the largest entry.
                h = cumulativePositions[cumulativePositions.length - 1].height;
                w = maxWidth;
            } else {
                w = cumulativePositions[cumulativePositions.length - 1].width;
                h = maxHeight;
            }
            return new Dimension(w, h);
        }

        /**
         * An empty input leaves rows and columns at 0 and computes no positions.
         */
        public void setEntryDimensions(Dimension[] dimensions) {
            if (dimensions.length == 0) {
                rows = 0;
                columns = 0;
                this.entryDimensions = dimensions;
                return;
            }
            // This has one more slot than there are entries: slot i holds the start offset of
            // entry i, and the last slot holds the total. For heights 10, 12 and 8 the height
            // column reads 0, 10, 22, 30.
            cumulativePositions = new Dimension[dimensions.length + 1];
            cumulativePositions[0] = new Dimension(0, 0);
            int hSum = 0;
            int wSum = 0;
            maxWidth = 0;
            maxHeight = 0;
            for (int i = 0; i < dimensions.length; i++) {
                wSum += dimensions[i].width;
                maxWidth = Math.max(maxWidth, dimensions[i].width);
                hSum += dimensions[i].height;
                maxHeight = Math.max(maxHeight, dimensions[i].height);
                cumulativePositions[i + 1] = new Dimension(wSum, hSum);
            } // end of for ()
            columns = orientation == ORIENTATION_VERTICAL ? 1
                    : dimensions.length;
            columns = Math.max(1, columns);
            // Rows and columns come from the entry count. Vertical with 5 entries gives columns 1
            // and rows 5; horizontal with 5 gives columns 5 and rows 1. The Math.max above keeps
            // the divisor at least 1.
            rows = (dimensions.length + columns - 1) / columns;
            columns = Math.min((dimensions.length + rows - 1) / rows, columns);
            this.entryDimensions = dimensions;
        }

        public Rectangle getEntryBounds(int index) {
            int x = 0;
            int y = 0;
            if (orientation == ORIENTATION_VERTICAL) {
                // Only the stacking axis is offset; the other coordinate stays 0 because there is
                // a single row or column.
                y = cumulativePositions[index].height;
            } else {
                x = cumulativePositions[index].width;
            }
            return new Rectangle(x, y, entryDimensions[index].width,
                    entryDimensions[index].height);
        }
    }

    /**
     * Event handler that implements MouseListener and MouseMotionListener.
     * Receives events from the chart and lets the user scroll the legend by
     * dragging inside it.
     */
    private class MouseEvents implements MouseListener, MouseMotionListener,
            Serializable {

        /** Constructs a mouse listener for the legend. */
        MouseEvents() {
        }

        /** Starts a drag when the legend can be scrolled. */
        public void mousePressed(MouseEvent e) {
            // A drag starts only inside the painted area and only when content overflows. The
            // event is consumed so the chart does not act on the same press.
            if (renderedArea != null && renderedArea.contains(e.getPoint())
                    && needsScrolling()) {
                dragStart = e.getPoint();
                dragPoint = dragStart;
                e.consume();
            }
        }

        /** Ends a drag. */
        public void mouseReleased(MouseEvent e) {
            if (dragStart != null) {
                dragPoint = null;
                dragStart = null;
                e.consume();
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            // Moves outside the area are ignored, but the drag stays active until release.
            if (dragStart != null && renderedArea.contains(e.getPoint())) {
                if (orientation == ORIENTATION_VERTICAL) {
                    // Dragging the pointer up or left raises the offset. The value is clamped to
                    // 0..clipSize. A drag only starts when needsScrolling holds, so clipSize is
                    // positive here.
                    scrollOffset += (dragPoint.y - e.getPoint().y);
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    int clipSize = contentSize.height - renderedArea.height + 2
                            * margin;
                    if (scrollOffset > clipSize) {
                        scrollOffset = clipSize;
                    }
                    // Deltas are taken from the previous event, not from the drag start, so each
                    // move adds only the new distance.
                    dragPoint = e.getPoint();
                    repaint();
                } else {
                    scrollOffset += (dragPoint.x - e.getPoint().x);
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    int clipSize = contentSize.width - renderedArea.width + 2
                            * margin;
                    if (scrollOffset > clipSize) {
                        scrollOffset = clipSize;
                    }
                    dragPoint = e.getPoint();
                    repaint();
                }
                e.consume();
            }
        }

        public void mouseMoved(MouseEvent e) {
            try {
                // Before the first paint renderedArea is null; the resulting NullPointerException
                // is swallowed by the catch below.
                if (renderedArea.contains(e.getPoint())) {
                    if (container() instanceof Component
                            && !cursorOverridden && needsScrolling()) {
                        Component chartComponent = (Component) container();
                        // The original cursor is saved only once per override, so it is never
                        // replaced by the move cursor. It is restored when the pointer leaves the
                        // area.
                        savedCursor = chartComponent.getCursor();
                        chartComponent.setCursor(moveCursor);
                        cursorOverridden = true;
                    }
                } else {
                    if (cursorOverridden) {
                        Component chartComponent = (Component) container();
                        chartComponent.setCursor(savedCursor);
                        cursorOverridden = false;
                    }
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    /** Hot spot entity of a legend entry, wrapping the referenced entity. */
    public class LegendEntryEntity implements ChartEntity {

        /** The wrapped entity. */
        private final ChartEntity wrappedEntity;

        /** Constructs a link entity, wrapping another entity. */
        public LegendEntryEntity(ChartEntity other) {
            wrappedEntity = other;
        }

        /**
         * Tells whether this entity equals another.
         * 
         * @param other
         *            the other object.
         * 
         * @return <code>true</code> if the other entity equals this one,
         *         <code>false</code> otherwise.
         */
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            if (getClass() != other.getClass()) {
                return false;
            }
            LegendEntryEntity that = (LegendEntryEntity) other;
            // Two wrappers are equal when their wrapped entities are equal. unmapEntry and
            // paintEntry rely on this, because they build a new wrapper each time and expect
            // clearEntity to find the one mapped earlier.
            return wrappedEntity.equals(that.wrappedEntity);
        }

        /**
         * Returns description of the entity.
         * 
         * @return the description of the entity.
         */
        public String getDescription() {
            return wrappedEntity.getDescription();
        }

        /**
         * This entity has no short description.
         * 
         * @return <code>null</code>.
         */
        public String getShortDescription() {
            // Legend entities never supply a short description.
            return null;
        }

        /**
         * Returns a link to the parent entity.
         * 
         * @return the wrapped entity.
         */
        public ChartEntity getParentEntity() {
            return wrappedEntity;
        }

        /** Fills in the entity sheet properties. */
        public void fillEntitySheet(Properties sheet) {
            // Marks the entity sheet as coming from a legend.
            sheet.put("legend", "true");
        }
    }

    private static class CursorLoader {

        static Cursor load(URL url, int orientation) {
            // Toolkit.getImage loads the image asynchronously.
            Image cursorImage = Toolkit.getDefaultToolkit().getImage(url);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // The cursor hot spot sits one pixel in from the image's top-left corner.
            Point hotSpot = new Point(1, 1);
            if (orientation == ORIENTATION_VERTICAL) {
                return toolkit.createCustomCursor(cursorImage, hotSpot,
                        "moveSNCursor");
            }
            return toolkit.createCustomCursor(cursorImage, hotSpot,
                    "moveEWCursor");
        }
    }
}
