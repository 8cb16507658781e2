/*
 * Keeps an ordered list of label/symbol entries and draws them as a table of cells, each holding a
 * symbol and its text, with optional background, border, selection outline and vertical drag
 * scrolling. Measurement flows from getEntryDimensions into a TableLayouter, either the grid or
 * the compact one, which turns entry sizes into row and column counts and cell rectangles.
 * getPreferredSize uses a throwaway layouter, while layout(g) stores the one that paint later
 * reads, so layout must run before paint. paint records padding, viewport, contentSize and clamps
 * scrollOffset; the MouseEvents handler reads and changes the same fields, so scrolling only works
 * after a paint. drawEntry also registers a LegendEntryEntity hot spot for each entry whose symbol
 * references a chart entity, and the remove methods clear these again.
 */
package lt.selmera.chart.legend;

import java.awt.Color;
import java.io.Serializable;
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
 * A simple, but versatile legend. Supports vertical and horizontal orientation and multiple columns.
 * <p/>
 * Use one of the addEntry(), addEntries() or similar methods to add Entry instances to the legend. Each Entry consists
 * of a label and symbol. The symbol has to be of type LegendSymbol.
 */
public class Legend extends AbstractView implements ExpandableDecoration {

  /** Expanded layout: entries are spread over the whole legend area */
  public static final int EXPANDED_LAYOUT = 0;
  /** Grid layout with equally sized cells; orientation and maximal number of columns are layout parameters */
  public static final int GRID_LAYOUT = 1;
  /** Compact layout: each column is only as wide as its widest entry */
  public static final int COMPACT_LAYOUT = 2;

  /**
   * Selects the layouter built by layout() and getPreferredSize(): only COMPACT_LAYOUT uses
   * CompactTableLayouter, every other value uses GridTableLayouter. In paint, COMPACT and GRID
   * shrink the panel to its content and center it, while EXPANDED spreads cells over the full
   * bounds.
   */
  private int layout = COMPACT_LAYOUT;

  /**
   * Only LINE_BORDER makes paint draw a rectangle; any other value draws no border.
   */
  public static final int NO_BORDER = 2;
  public static final int LINE_BORDER = 3;

  /**
   * Used through setVerticalAlignment; drawEntry moves the symbol to the middle or bottom of its
   * cell for CENTER and BOTTOM, and any other value leaves it at the top.
   */
  public static final int CENTER = 1;
  public static final int TOP = 2;
  public static final int BOTTOM = 3;

  /**
   * labelHAlignment takes LEFT, CENTER or RIGHT; labelVAlignment takes TOP, CENTER or BOTTOM.
   * LABEL_LEFT puts the text left and the symbol at the right edge of the cell.
   */
  public static final int LABEL_LEFT = 1;
  public static final int LABEL_CENTER = 2;
  public static final int LABEL_RIGHT = 3;
  public static final int LABEL_TOP = 4;
  public static final int LABEL_BOTTOM = 5;

  private int labelHAlignment = LABEL_RIGHT;
  private int labelVAlignment = LABEL_CENTER;


  /**
   * VERTICAL fills entries column by column (column = index / rows), HORIZONTAL fills row by row
   * (column = index % columns).
   */
  public static final int ORIENTATION_VERTICAL = 0;
  public static final int ORIENTATION_HORIZONTAL = 1;
  private int orientation = ORIENTATION_HORIZONTAL;
  /**
   * A single legend item.
   */
  public static class Entry implements Serializable {

    private LegendSymbol symbol;
    private String label;

    /**
     * A null label makes addEntry drop the entry, but an empty label is kept.
     */
    public Entry(String label, LegendSymbol symbol) {
      super();
      this.symbol = symbol;
      this.label = label;
    }

    public void setLabel(String label){
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    public LegendSymbol getSymbol() {
      return symbol;
    }

  }

  private int borderStyle = NO_BORDER;
  /**
   * When null, the border is drawn in the style's foreground color.
   */
  private java.awt.Color borderColor;
  /**
   * Insertion order is kept; the index of an entry here is the cell index passed to the layouter.
   */
  private ObjectArray entries = new ObjectArray();
  /**
   * Upper bound for the column count; the layouters may pick fewer, but the word-wrapping code in
   * getEntryDimensions uses this value directly as its column count.
   */
  private int maxColumns = 1;
  /**
   * Built by layout(g) and read by paint for cell bounds and row and column counts.
   */
  private TableLayouter layouter;
  /**
   * Inset panel area from the last paint; the mouse handler hit-tests against it and it stays null
   * until the first non-empty paint.
   */
  private java.awt.Rectangle viewport;
  /**
   * Layouter content size from the last paint, before padding is added; the scroll range is
   * contentSize.height - viewport.height + padding.
   */
  private java.awt.Dimension contentSize;
  /**
   * Set by paint to a quarter of the font height and shared with the mouse handler;
   * getEntryDimensions and getPreferredSize compute the same value in local variables of the same
   * name.
   */
  private int padding = 0;
  /**
   * Pixels the content is shifted up, kept between 0 and the scroll range by paint and
   * mouseDragged.
   */
  private int scrollOffset = 0;
  /**
   * Non-null only while a scroll drag is in progress; dragPoint holds the last pointer position of
   * that drag.
   */
  private java.awt.Point pressPoint = null;
  private java.awt.Point dragPoint = null;
  private Entry selectedEntry;
  /**
   * Transient cursors are not serialized; readObject rebuilds moveCursor through initCursors.
   */
  private transient java.awt.Cursor savedCursor;
  private transient java.awt.Cursor moveCursor;
  /**
   * Makes sure the container cursor is saved once on entering the viewport and restored once on
   * leaving.
   */
  private boolean cursorChanged = false;
  private java.awt.Color selectionOutlineColor = null;
  private MouseEvents mouseHandler = new MouseEvents();
  /**
   * One painter is shared for measuring and painting every label, so setText must be called before
   * each measurement or paint.
   */
  private TextPainter textPainter = new TextPainter();
  private int verticalAlignment = TOP;
  private boolean wordWrapping = false;

  /**
   * When set, replaces the computed size entirely in getPreferredSize.
   */
  private java.awt.Dimension preferredSize = null;

  /**
   * Create an empty legend.
   */
  public Legend() {
    super();
    // Text margin is zero so measured label sizes hold only text; the legend adds its own padding
    // around it.
    this.style.setTag("legend");
    this.textPainter.setMargin(0);
  }

  /**
   * Create a legend for a given Chart that will represent its datasets.
   */
  public Legend(Chart chart) {
    this();
    // Added with the duplicate check, so datasets sharing a label appear once.
    this.addEntries(chart.createLegendEntries());
  }

  public Legend(Entry[] dataStyles) {
    this();
    this.addEntries(dataStyles);
  }

  /**
   * Set the maximal number of columns.
   */
  public void setMaxColumns(int maxColumns) {
    this.maxColumns = maxColumns;
  }

  /**
   * Returns the maximal number of columns.
   */
  public int getMaxColumns() {
    return this.maxColumns;
  }

  /**
   * Set the table layout for this legend.
   */
  public void setLayout(int layout) {
    this.layout = layout;
  }

  /**
   * Get the table layout for this legend.
   */
  public int getLayout() {
    return layout;
  }

  /**
   * Set the orientation of the legend (if it is built using a table layout).
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /**
   * Get the orientation of the legend (if it is built using a table layout).
   */
  public int getOrientation() {
    return orientation;
  }

  /**
   * Remove all entries from the legend.
   */
  public void removeAllEntries() {
    // Hot spots are cleared first because clearHotSpots walks the entry list that the next line
    // empties.
    clearHotSpots();
    entries.removeAllElements();
  }

  /**
   * Remove the specified entry.
   */
  public void removeEntry(Entry entry) {
    clearHotSpot(entry);
    entries.removeElement(entry);
  }

  private void clearHotSpots() {
    for (int i = 0; i < entries.size(); i++) {
      clearHotSpot((Entry) entries.elementAt(i));
    }
  }

  /**
   * Builds a new wrapper that equals the one drawEntry registered, because LegendEntryEntity
   * equality delegates to the referenced entity. Symbols without a referenced entity never got a
   * hot spot and are skipped.
   */
  private void clearHotSpot(Entry entry) {
    ChartEntity ce = entry.getSymbol().getReferencedEntity();
    if (ce != null) {
      LegendEntryEntity lee = new LegendEntryEntity(ce);
      container().getHotSpotMap().clearEntity(lee);
    }
  }

  /**
   * Add a single entry. Duplicates will not be added. Entries without a label will be ignored.
   */
  public void addEntry(Entry info) {
    addEntry(info, true);
  }

  public Entry getEntry(int i) {
    return (Entry) entries.elementAt(i);
  }


  /**
   * Add a single entry. Duplicates will not be added. Entries without a label will be ignored.
   */
  public void addEntry(String label, LegendSymbol legendSymbol) {
    addEntry(new Entry(label, legendSymbol), true);
  }

  /**
   * Add a list of entries.
   */
  public void addEntries(Entry[] dataStyleInfos) {
    addEntries(dataStyleInfos, true);
  }

  /**
   * Add a single entry. If checkUnique is true, it checks for duplicates, otherwise it will just be added. Entries
   * without a label will be ignored.
   */
  public void addEntry(Entry info, boolean checkUnique) {
    // Null labels are ignored; empty strings pass, which is how separators are stored.
    if (info.getLabel() == null) {
      return;
    }
    if (checkUnique) {
      boolean isDuplicate = false;
      for (int i = 0; i < entries.size(); i++) {
        // Labels compared with compareTo; the first match stops the scan. Example: with "Sales"
        // present, adding another "Sales" with a different symbol is dropped and the first symbol
        // stays.
        if (((Entry) entries.elementAt(i)).getLabel() != null && ((Entry) entries.elementAt(i)).getLabel().compareTo(info.getLabel()) == 0) {
          isDuplicate = true;
          break;
        }
      }
      if (!isDuplicate) {
        entries.addElement(info);
      }
    } else {
      entries.addElement(info);
    }
  }

  /**
   * Add a list of entries. If checkUnique is true, it checks for duplicates, otherwise it will just be added. Null
   * entries will be ignored.
   */
  public void addEntries(Entry[] entrys, boolean checkUnique) {
    // Null elements are skipped; each remaining entry goes through the same label and duplicate
    // rules as addEntry.
    for (int i = 0; i < entrys.length; i++) {
      if (entrys[i] != null) {
        addEntry(entrys[i], checkUnique);
      }
    }
  }

  /**
   * Adds an empty label with NullLegendSymbol (acts as a separator).
   */
  public void addSeparator() {
    // Added with the duplicate check, so once one entry with an empty label exists, further calls
    // add nothing.
    addEntry("", new NullLegendSymbol());
  }

  /**
   * Adds a label with NullLegendSymbol (acts as a separator).
   */
  public void addSeparator(String label) {
    addEntry(label, new NullLegendSymbol());
  }

  /**
   * Set vertical alignment of the labels.
   *
   * @param verticalAlignment CENTER, TOP, or BOTTOM
   */
  public void setVerticalAlignment(int verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
    // The painter gets the value for label text while drawEntry reads the field to place the
    // symbol.
    this.textPainter.setVerticalAlignment(verticalAlignment);
  }

  /**
   * Set border color of the current selection. The default value is null, which means that the value is taken from
   * component.legend.selectionOutline The default value for this style property depends on the style.
   */
  public void setSelectionOutlineColor(java.awt.Color color) {
    selectionOutlineColor = color;
  }

  /**
   * Get border color of the current selection.
   */
  public java.awt.Color getSelectionOutlineColor() {
    return selectionOutlineColor;
  }

  /**
   * Set the border style.
   */
  public void setBorder(int borderStyle) {
    this.borderStyle = borderStyle;
  }

  public void setBorder(int borderStyle, java.awt.Color borderColor) {
    this.borderStyle = borderStyle;
    this.borderColor = borderColor;
  }

  /**
   * Set word wrapping.
   */
  public void setWordWrappingEnabled(boolean wordWrapping) {
    this.wordWrapping = wordWrapping;
    textPainter.setWordWrappingEnabled(wordWrapping);
  }

  /**
   * True, if word wrapping is enabled, false otherwise.
   */
  public boolean getWordWrappingEnabled() {
    return this.wordWrapping;
  }

  public void setPreferredSize(java.awt.Dimension preferredSize) {
    this.preferredSize = preferredSize;
  }

  public void setPreferredSize(int width, int height) {
    this.preferredSize = new java.awt.Dimension(width, height);
  }

  /**
   * Sets the legend font on g as a side effect and returns the widest symbol's preferred width, or
   * 0 with no entries.
   */
  protected int getMaxKeyWidth(java.awt.Graphics g) {
    int width = 0;
    g.setFont((style.getFont("legend") == null) ? style.getFont() : style.getFont("legend"));
    for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
      width = Math.max(width, ((Entry) e.nextElement()).getSymbol().getPreferredWidth(g));
    }
    return width;
  }

  /**
   * Returns one cell size per entry. Example: font height 16 gives padding 4; widest symbol 20 and
   * space width 4 give entryWidth 28, so a 50x16 label with LABEL_RIGHT gets a 78x20 cell.
   */
  protected java.awt.Dimension[] getEntryDimensions(java.awt.Graphics g) {
    java.awt.Dimension dims[] = new java.awt.Dimension[entries.size()];

    java.awt.FontMetrics fm = g.getFontMetrics((style.getFont("legend") == null) ? style.getFont() : style.getFont("legend"));

    int maxKeyW = getMaxKeyWidth(g);
    int fontHeight = fm.getHeight();
    int padding = fontHeight / 4;
    int blankSpace = fm.charWidth(' ');
    int entryWidth = maxKeyW + blankSpace + padding;

    int counter = 0;
    for (Enumeration e = entries.elements(); e.hasMoreElements(); counter++) {
      Entry ent = (Entry) e.nextElement();
      textPainter.setText(ent.getLabel());
      java.awt.Dimension d = textPainter.getMinimumSize(fm);

      // Left or right labels sit beside the symbol and need its width; centered labels share the
      // cell width with the symbol and add only padding.
      switch (labelHAlignment) {
        case LABEL_LEFT:
        case LABEL_RIGHT:
          dims[counter] = new java.awt.Dimension(d.width + entryWidth, d.height + padding);
          break;
        default:
          dims[counter] = new java.awt.Dimension(d.width + padding, d.height + padding);
          break;
      }

      // Stacked layouts need a symbol row and a text row sharing one padding: the 78x20 cell above
      // becomes 78x36.
      switch (labelVAlignment) {
        case LABEL_TOP:
        case LABEL_BOTTOM:
          dims[counter].height += dims[counter].height - padding;
          break;
      }

    }

    // compute column widths for word wrapping...
    if (wordWrapping && dims.length > 0) {
      int cols = maxColumns;
      // Row count rounded up. Example: 5 entries in 2 columns give 3 rows; entry 3 lands in column
      // 1 both vertically (3 / 3) and horizontally (3 % 2).
      int rows = (dims.length + cols - 1) / cols;
      int[] wrappingWidths = new int[cols];
      for (int i = 0; i < dims.length; i++) {
        int col = 0;

        switch (orientation) {
          case ORIENTATION_VERTICAL:
            col = i / rows;
            break;
          default:
            col = i % cols;
            break;
        }

        wrappingWidths[col] = Math.max(wrappingWidths[col], dims[i].width);
      }

      // adjust max width. If the sum of the widths has to be
      // less than the width of this legend, spread the total width over all columns.
      int maxWidths;
      // Compact columns are as wide as their own content, so their widths are summed; grid cells
      // are all equal, so the widest column is multiplied by the count.
      if (layout == COMPACT_LAYOUT) {
        maxWidths = 0;
        for (int i = 0; i < wrappingWidths.length; i++) {
          maxWidths += wrappingWidths[i];
        }
      } else {
        maxWidths = 0;
        for (int i = 0; i < wrappingWidths.length; i++) {
          maxWidths = Math.max(maxWidths, wrappingWidths[i]);
        }
        maxWidths *= cols;
      }

      // Excess width over the available space; the three paddings match the border and padding
      // that paint adds around the content.
      int diff = maxWidths - (getBounds().width - (padding * 3));

      if (diff > 0) {
        if (layout == COMPACT_LAYOUT) {
          for (int i = 0; i < wrappingWidths.length; i++) {
            // Each compact column loses its share of the excess plus one pixel. Example: widths 60
            // and 40, total 100, available 80, diff 20: the new widths are 60 - 13 = 47 and 40 - 9
            // = 31, 78 in all.
            wrappingWidths[i] -= (wrappingWidths[i] / (double) maxWidths) * diff + 1;
          }
        } else {
          // Grid columns each get an equal share, e.g. 80 / 2 = 40.
          maxWidths = (getBounds().width - (padding * 3)) / cols;

          for (int i = 0; i < wrappingWidths.length; i++) {
            wrappingWidths[i] = maxWidths;
          }
        }


        // layout items in cols...
        for (int i = 0; i < dims.length; i++) {
          int col = 0;
          if (orientation == ORIENTATION_VERTICAL) {
            col = i / rows;
          } else {
            col = i % cols;
          }

          Entry e = (Entry) entries.elementAt(i);
          textPainter.setText(e.getLabel());

          java.awt.Dimension oldDim = dims[i];
          java.awt.Dimension textDim = textPainter.getMinimumSize(fm);

          // The difference is the non-text part of the cell (symbol, space, padding); what remains
          // of the column width is the text width, and the text height at that width plus the
          // non-text height gives the new cell height. Every entry takes its column's width.
          int entryDiffW = oldDim.width - textDim.width;
          int entryDiffH = oldDim.height - textDim.height;
          int as = wrappingWidths[col] - entryDiffW;
          int pref = textPainter.getMinimumHeight(fm, as) + entryDiffH;

          dims[i] = new java.awt.Dimension(wrappingWidths[col], pref);
        }
      }

    }

    return dims;
  }

  /**
   * Uses a local layouter so the one stored by layout(g) is left untouched. Example: content
   * 150x60 with font height 16 (padding 4) becomes 162x72; an empty layout stays 0x0, and
   * preferredSize overrides the result whenever it is set.
   */
  public java.awt.Dimension getPreferredSize(java.awt.Graphics g) {
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    int padding = g.getFontMetrics((style.getFont("legend") == null) ? style.getFont() : style.getFont("legend")).getHeight() / 4;
    TableLayouter layouter2;
    if (layout == COMPACT_LAYOUT) {
      layouter2 = new CompactTableLayouter(maxColumns, orientation);
    } else {
      layouter2 = new GridTableLayouter(maxColumns, orientation);
    }
    layouter2.setAvailableSize(getBounds().width, getBounds().height);
    layouter2.layoutCells(getEntryDimensions(g));
    java.awt.Dimension pref = layouter2.getPreferredSize2();

    if (pref.width != 0 && pref.height != 0) {
      pref.width += 3 * padding;
      pref.height += 3 * padding;
    }

    if (preferredSize != null) {
      pref.width = preferredSize.width;
      pref.height = preferredSize.height;
    }
    return pref;
  }

  /**
   * Set the current selection
   */
  public void setCurrentSelection(Entry dataInfo) {
    // Identity comparison; invalidate is only called when the selection really changes.
    if (selectedEntry != dataInfo) {
      this.selectedEntry = dataInfo;
      invalidate();
    }
  }

  /**
   * Enumerates the live entry list.
   */
  public Enumeration getEntries() {
    return entries.elements();
  }

  /**
   * Must run before paint, which reads the stored layouter; the current bounds width is the width
   * the layouter tries to fit.
   */
  protected void layout(java.awt.Graphics g) {
    if (layout == COMPACT_LAYOUT) {
      layouter = new CompactTableLayouter(maxColumns, orientation);
    } else {
      layouter = new GridTableLayouter(maxColumns, orientation);
    }
    layouter.setAvailableSize(getBounds().width, getBounds().height);
    layouter.layoutCells(getEntryDimensions(g));
  }

  /**
   * Reads contentSize and viewport from the last paint, so it is only meaningful once paint has
   * run with entries.
   */
  private boolean needsScrolling() {
    return (contentSize.height > viewport.height - padding);
  }

  protected void paint(java.awt.Graphics g) {
    Graphics2DFallback.strategy.setComposite(g, style.getComposite());
    int legendSize = entries.size();
    // With no entries nothing is drawn and viewport, contentSize and padding keep their earlier
    // values.
    if (legendSize == 0) {
      return;
    }

    java.awt.Rectangle r;

    g.setFont((style.getFont("legend") == null) ? style.getFont() : style.getFont("legend"));
    java.awt.FontMetrics fm = g.getFontMetrics();
    // Stored in the field so the mouse handler's scroll clamp uses the same padding.
    padding = fm.getHeight() / 4;
    int maxKeyW = getMaxKeyWidth(g);
    // Symbol height is the font height minus padding, e.g. 16 - 4 = 12.
    int fontHeight = fm.getHeight() - padding;
    int blankSpace = fm.charWidth(' ');
    int entryWidth = maxKeyW + blankSpace;
    java.awt.Dimension dim = layouter.getPreferredSize2();
    // Both layouters return a new Dimension each call, so contentSize keeps the size before the
    // padding added below.
    contentSize = new java.awt.Dimension(dim.width, dim.height);

    dim.width += 3 * padding;
    dim.height += 3 * padding;// 2 pad, 1 border thick;
    java.awt.Rectangle bounds = getBounds();

    // Example: bounds width 300 and dim width 162 move the panel right by 69 and narrow it to 162;
    // the expanded layout keeps the full bounds.
    if (layout == COMPACT_LAYOUT || layout == GRID_LAYOUT) {
      bounds.x += Math.max(0, (bounds.width - dim.width) / 2);
      bounds.width = Math.min(dim.width, bounds.width);
      bounds.height = Math.min(dim.height, bounds.height);
    }

    // Removes the outer padding; viewport keeps this inset size while bounds grows by one pixel so
    // the fill and the width-1 border rectangle cover the same area.
    bounds.grow(-padding, -padding);
    bounds.width++;
    bounds.height++;
    viewport = new java.awt.Rectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

    // Entries scrolled outside the panel are cut off by this clip.
    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
    // paint mode 3 fills with the background color, modes 2 and 5 paint a gradient
    if (paintMode == 3) {
      g.setColor(style.getBackground());
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    } else if ((paintMode == 2 || paintMode == 5) && g instanceof java.awt.Graphics2D) {
      java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
      new GradientPaintUtil().paint(style, paintMode, g2, bounds);
    }

    if (borderStyle == LINE_BORDER) {
      if (borderColor == null) {
        g.setColor(style.getForeground());
      } else {
        g.setColor(borderColor);
      }
      Graphics2DFallback.strategy.setStroke(g, style.getStroke());
      g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    // A second inset keeps entries one padding inside the border.
    bounds.grow(-padding, -padding);
    int averageHeight = 0;
    int averageWidth = 0;
    int xOffs = 0;
    int yOffs = 0;
    Enumeration e = entries.elements();
    // averageHeight and averageWidth are sums of cell sizes; dividing by the entry count and
    // multiplying by rows or columns estimates the content size. Example: 4 cells of height 30 in
    // 2 rows, panel height 200: dy = 120*2/4 = 60, yOffs = (200-60)/4 = 35, so rows start 35 and
    // 105 pixels down.
    if (layout == EXPANDED_LAYOUT) {
      int counter = 0;
      for (e = entries.elements(); e.hasMoreElements(); counter++) {
        e.nextElement();
        r = layouter.getCellBounds(counter);
        averageHeight += r.height;
        averageWidth += r.width;
      }
      int numCols = layouter.getColumnCount();
      int numRows = layouter.getRowCount();
      int dy = averageHeight * numRows / counter;
      int dx = averageWidth * numCols / counter;
      yOffs = Math.max((bounds.height - dy) / (numRows * 2), 0);
      xOffs = Math.max((bounds.width - dx) / (numCols * 2), 0);
    }
    e = entries.elements();
    for (int counter = 0; e.hasMoreElements(); counter++) {
      Entry dataInfo = (Entry) e.nextElement();
      r = layouter.getCellBounds(counter);
      int row;
      int col;
      // Repeats the layouter's index mapping so the expanded offsets can be added per row and
      // column.
      if (orientation == ORIENTATION_HORIZONTAL) {
        int cols = layouter.getColumnCount();
        row = counter / cols;
        col = counter % cols;
      } else {
        int rows = layouter.getRowCount();
        row = counter % rows;
        col = counter / rows;
      }
      // Clamps the offset each frame, since content or viewport size may have changed since the
      // last drag.
      int scrollHeight = contentSize.height - viewport.height + padding;
      if (scrollHeight < 0) {
        scrollOffset = 0;
      } else if (scrollOffset > scrollHeight) {
        scrollOffset = scrollHeight;
      }
      // Moves the cell from layouter coordinates into the panel, shifted up by the scroll offset;
      // yOffs and xOffs are zero except in the expanded layout.
      r.translate(bounds.x + ((col * 2 + 1) * xOffs), (bounds.y - scrollOffset) + ((row * 2 + 1) * yOffs));
      // Leaves one padding of gap between neighbouring cells.
      r.height -= padding;
      r.width -= padding;
      drawEntry(g, dataInfo, r, maxKeyW, fontHeight, entryWidth);
    }
    // Scroll arrows appear only when content is taller than the viewport; the up arrow when not at
    // the top, the down arrow when not at the bottom, each on a background strip one half font
    // height tall that covers the entries beneath it.
    int scrollHeight = contentSize.height - viewport.height + padding;

    if (scrollHeight > 0) {
      // Draw scroll arrows

      int arrowSize = fm.getHeight() / 2;

      if (scrollOffset != 0) {
        // draw line area
        g.setColor(style.getBackground());
        g.fillRect(viewport.x, viewport.y, viewport.width + 1, arrowSize);
        // draw arrow
        int xPoint = viewport.x + viewport.width / 2;
        // Arrow tip sits a quarter of the arrow size from the edge, rounded to the nearest pixel.
        int yPoint = viewport.y + (int) (arrowSize / 4.0 + 0.5);
        java.awt.Polygon poly = new java.awt.Polygon();
        poly.addPoint(xPoint, yPoint);
        poly.addPoint(xPoint - arrowSize / 2, yPoint + arrowSize / 2);
        poly.addPoint(xPoint + arrowSize / 2, yPoint + arrowSize / 2);
        g.setColor(style.getForeground());
        g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints);
      }

      if (scrollOffset != scrollHeight) {
        // draw scroll down
        g.setColor(style.getBackground());
        g.fillRect(viewport.x, viewport.y + viewport.height + 1 - arrowSize, viewport.width + 1, arrowSize);
        // draw arrow
        int xPoint = viewport.x + viewport.width / 2;
        int yPoint = (viewport.y + viewport.height + 1) - (int) (arrowSize / 4.0 + 0.5);
        java.awt.Polygon poly = new java.awt.Polygon();
        poly.addPoint(xPoint, yPoint);
        poly.addPoint(xPoint - arrowSize / 2, yPoint - arrowSize / 2);
        poly.addPoint(xPoint + arrowSize / 2, yPoint - arrowSize / 2);
        g.setColor(style.getForeground());
        g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints);
      }
    }
  }

  /**
   * Places the symbol in a box maxKeyW wide and fontHeight tall, draws it, registers the whole
   * cell as a hot spot, then narrows r to the text area and paints the label and the selection
   * outline.
   */
  private void drawEntry(java.awt.Graphics g, Entry di, java.awt.Rectangle r, int maxKeyW, int fontHeight, int entryWidth) {
    HotSpotMap entityMap = container().getHotSpotMap();
    java.awt.Rectangle symbolBounds = new java.awt.Rectangle(r);
    symbolBounds.width = maxKeyW;

    if (verticalAlignment == CENTER) {
      symbolBounds.y = symbolBounds.y + symbolBounds.height / 2 - fontHeight / 2;
    } else if (verticalAlignment == BOTTOM) {
      symbolBounds.y = symbolBounds.y + symbolBounds.height - fontHeight;
    }
    symbolBounds.height = fontHeight;
    // Top labels need the symbol at the bottom of the cell, below the text.
    if (labelVAlignment == LABEL_TOP) {
      symbolBounds.y = r.y + r.height - fontHeight;
    }

    if (labelHAlignment == LABEL_LEFT) {
      symbolBounds.x = r.x + r.width - symbolBounds.width;
    }
    // Centered both ways, the symbol spans the full cell width and the label is painted over it;
    // otherwise the symbol is centered horizontally.
    if (labelHAlignment == LABEL_CENTER) {

      if (labelVAlignment == LABEL_CENTER) {
        symbolBounds.width = r.width;
      } else {
        symbolBounds.x += (r.width - symbolBounds.width) / 2;
      }
    }

    Graphics2DFallback.strategy.setComposite(g, null);
    di.getSymbol().draw(g, style, symbolBounds);
    ChartEntity referencedEntity = di.getSymbol().getReferencedEntity();

    if (referencedEntity != null) {
      LegendEntryEntity lee = new LegendEntryEntity(referencedEntity);
      // Cleared first so each paint registers the entity again with its current cell rectangle.
      entityMap.clearEntity(lee);
      entityMap.mapEntity(lee, r);
    }

    textPainter.setText(di.getLabel());

    // Example for the default right label: a cell at x=10 width 74 (78 minus padding) with
    // entryWidth 24 yields text at x=34, width 50. Left labels are right-aligned before the symbol
    // space; centered labels are centered on their measured width.
    if (labelHAlignment == LABEL_LEFT) {
      r.width -= entryWidth;
      r.x += r.width - textPainter.getMinimumSize(g).width;
    } else if (labelHAlignment == LABEL_CENTER) {
      int freeSpace = (r.width - textPainter.getMinimumSize(g).width);
      r.x += freeSpace / 2;
      r.width -= freeSpace;
    } else {
      r.x += entryWidth;
      r.width -= entryWidth;
    }
    // Bottom labels start below the symbol row; top labels keep the cell top. Both use the
    // measured text height.
    if (labelVAlignment == LABEL_BOTTOM) {
      r.y += symbolBounds.height;
      r.height = textPainter.getMinimumSize(g).height;
    } else if (labelVAlignment == LABEL_TOP) {
      r.height = textPainter.getMinimumSize(g).height;
    }

    if (di == selectedEntry) {
      if (selectionOutlineColor == null) {
        g.setColor(style.getColor("legend", "selectionOutline"));
      } else {
        g.setColor(selectionOutlineColor);
      }
      // The outline starts two pixels left of the text area.
      g.drawRect(r.x - 2, r.y, r.width + 2, r.height);
    }
    // Label composite, color and font are set only after the symbol is drawn, so the symbol does
    // not inherit them.
    Graphics2DFallback.strategy.setComposite(g, style.getComposite("label"));
    g.setColor(style.getForeground("label"));
    g.setFont((style.getFont("legend") == null) ? style.getFont() : style.getFont("legend"));
    textPainter.paint(g, r);
  }

  /**
   * Returns no background color; paint fills its own panel according to paintMode.
   */
  protected java.awt.Color getBackground() {
    return null;
  }

  /**
   * Registers the same handler instance that deactivate removes.
   */
  protected void activate() {
    super.activate();
    container().addMouseListener(mouseHandler);
    container().addMouseMotionListener(mouseHandler);
    initCursors();
  }

  /**
   * The java.version property is compared as a string. When the comparison passes, a failure
   * creating the custom cursor leaves moveCursor null; otherwise exceptions propagate.
   */
  private void initCursors() {

    if (System.getProperty("java.version").compareTo("1.4") >= 0) {
      try {
        moveCursor = createMoveCursor();
      } catch (RuntimeException re) {
        moveCursor = null;
      }
      return;
    }
    moveCursor = createMoveCursor();

  }

  protected void deactivate() {
    super.deactivate();
    container().removeMouseListener(mouseHandler);
    container().removeMouseMotionListener(mouseHandler);
  }

  private java.net.URL loadResource(String fileName) {
    return this.getClass().getResource(fileName);
  }

  /**
   * The custom cursor comes from Java2Task with its hotspot at (1,1).
   */
  private java.awt.Cursor createMoveCursor() {
    java.awt.Cursor resultCursor;
    java.net.URL resourceURL = loadResource("movesn.gif");
    // Uses the predefined resize cursor when the image is absent or on Java 1.1.
    if (resourceURL == null || System.getProperty("java.version").compareTo("1.2") < 0 ) {
      resultCursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.N_RESIZE_CURSOR);
    } else {
      resultCursor = Java2Task.loadCursor(resourceURL);
    }
    return resultCursor;
  }

  public void cleanup() {
    // Entries and their hot spots are removed before the base class cleanup runs.
    removeAllEntries();
    super.cleanup();
  }

  /**
   * Callers set the available size, call layoutCells, then query counts, size and cell bounds;
   * cell rectangles are relative to the content origin (0,0).
   */
  private static interface TableLayouter {
    public void setAvailableSize(int width, int height);

    public void layoutCells(java.awt.Dimension[] contentSizes);

    public int getRowCount();

    public int getColumnCount();

    public java.awt.Dimension getPreferredSize2();

    public java.awt.Rectangle getCellBounds(int n);
  }


  /**
   * Every cell is as large as the largest entry in both dimensions.
   */
  private static class GridTableLayouter implements TableLayouter, Serializable {
    public GridTableLayouter(int maxColumns, int orientation) {
      super();
      this.maxColumns = maxColumns;
      this.orientation = orientation;
    }

    public void setAvailableSize(int width, int height) {
      this.availableWidth = width;
      this.availableHeight = height;
    }

    public int getColumnCount() {
      return columnCount;
    }

    public int getRowCount() {
      return rowCount;
    }

    public java.awt.Dimension getPreferredSize2() {
      return new java.awt.Dimension(cellWidth * columnCount, cellHeight * rowCount);
    }

    public void layoutCells(java.awt.Dimension[] contentSizes) {
      if (contentSizes.length == 0) {
        columnCount = 0;
        rowCount = 0;
        cellHeight = 0;
        cellWidth = 0;
        return;
      }
      cellWidth = 0;
      cellHeight = 0;
      for (int i = 0; i < contentSizes.length; i++) {
        cellWidth = Math.max(cellWidth, contentSizes[i].width);
        cellHeight = Math.max(cellHeight, contentSizes[i].height);
      }
      // Columns are limited by maxColumns and by how many widest cells fit, at least one; then
      // unused columns are dropped. Example: 5 entries with room for 4 columns give 2 rows and
      // then ceil(5/2) = 3 columns.
      columnCount = Math.min(maxColumns, availableWidth / cellWidth);
      columnCount = Math.max(1, columnCount);
      rowCount = (contentSizes.length + columnCount - 1) / columnCount;
      columnCount = Math.min((contentSizes.length + rowCount - 1) / rowCount, columnCount);
    }

    /**
     * Cell index is mapped to row and column by orientation and scaled by the uniform cell size.
     */
    public java.awt.Rectangle getCellBounds(int idx) {
      int row;
      int col;
      if (orientation == ORIENTATION_VERTICAL) {
        col = idx / rowCount;
        row = idx % rowCount;
      } else {
        col = idx % columnCount;
        row = idx / columnCount;
      }
      return new java.awt.Rectangle(col * cellWidth, row * cellHeight, cellWidth, cellHeight);
    }

    int availableWidth;
    int availableHeight;
    int maxColumns;
    int orientation;
    int rowCount;
    int columnCount;
    int cellWidth;
    int cellHeight;
  }

  

  /**
   * Each column is as wide as its widest entry and each row as tall as its tallest; the column
   * count shrinks until the total width fits.
   */
  private static class CompactTableLayouter implements TableLayouter, Serializable {
    public CompactTableLayouter(int maxColumns, int orientation) {
      super();
      this.maxColumns = maxColumns;
      this.orientation = orientation;
    }

    public void setAvailableSize(int width, int height) {
      this.availableWidth = width;
      this.availableHeight = height;
    }

    public int getColumnCount() {
      return columnCount;
    }

    public int getRowCount() {
      return rowCount;
    }

    public java.awt.Dimension getPreferredSize2() {
      int totalWidth = 0;
      int totalHeight = 0;
      for (int i = 0; i < columnWidths.length; i++) {
        totalWidth += columnWidths[i];
      }
      for (int i = 0; i < rowHeights.length; i++) {
        totalHeight += rowHeights[i];
      }
      return new java.awt.Dimension(totalWidth, totalHeight);
    }

    public void layoutCells(java.awt.Dimension[] contentSizes) {
      if (contentSizes.length == 0) {
        columnCount = 0;
        rowCount = 0;
        columnWidths = new int[0];
        rowHeights = new int[0];
        return;
      }
      // One extra, because the loop decrements before each try, so the first try uses
      // min(maxColumns, entries) columns.
      columnCount = Math.min(maxColumns, contentSizes.length) + 1;

      // reduce the number of columns until the columns fit into the available width
      while (columnCount != 1) {
        columnCount--;
        columnCount = Math.max(1, columnCount);
        rowCount = (contentSizes.length + columnCount - 1) / columnCount;
        // Rows rounded up, then columns reduced to those actually needed, as in the grid layouter.
        columnCount = Math.min((contentSizes.length + rowCount - 1) / rowCount, columnCount);

        columnWidths = new int[columnCount];
        rowHeights = new int[rowCount];

        if (orientation == ORIENTATION_VERTICAL) {
          for (int i = 0; i < contentSizes.length; i++) {
            columnWidths[i / rowCount] = Math.max(columnWidths[i / rowCount], contentSizes[i].width);
            rowHeights[i % rowCount] = Math.max(rowHeights[i % rowCount], contentSizes[i].height);
          }
        } else {
          for (int i = 0; i < contentSizes.length; i++) {
            columnWidths[i % columnCount] = Math.max(columnWidths[i % columnCount], contentSizes[i].width);
            rowHeights[i / columnCount] = Math.max(rowHeights[i / columnCount], contentSizes[i].height);
          }
        }
        int totalWidth = 0;

        for (int i = 0; i < columnWidths.length; i++) {
          totalWidth += columnWidths[i];
        }

        // Stops at the first column count whose total width is strictly less than the available
        // width; if none fits, the loop ends with one column.
        if (totalWidth < availableWidth) {
          return;
        }
      }
    }

    /**
     * Offsets sum the widths of earlier columns and heights of earlier rows. Example: widths
     * {40,60}, heights {20,20}, horizontal index 3 gives col 1, row 1 and rectangle (40,20,60,20).
     */
    public java.awt.Rectangle getCellBounds(int idx) {
      int row, col;
      if (orientation == ORIENTATION_VERTICAL) {
        col = idx / rowCount;
        row = idx % rowCount;
      } else {
        col = idx % columnCount;
        row = idx / columnCount;
      }
      int offsetX = 0;
      for (int i = 0; i < col; i++) {
        offsetX += columnWidths[i];
      }
      int offsetY = 0;
      for (int i = 0; i < row; i++) {
        offsetY += rowHeights[i];
      }

      return new java.awt.Rectangle(offsetX, offsetY, columnWidths[col], rowHeights[row]);
    }

    int availableWidth;
    int availableHeight;
    int maxColumns;
    int orientation;
    int rowCount;
    int columnCount;
    int[] columnWidths;
    int[] rowHeights;
  }

  /**
   * Affects both measuring in getEntryDimensions and placement in drawEntry.
   */
  public void setLabelAlignment(int horizontalAlignment, int verticalAlignment) {
    this.labelHAlignment = horizontalAlignment;
    this.labelVAlignment = verticalAlignment;
  }

  public int getLabelVAlignment() {
    return labelVAlignment;
  }

  public int getLabelHAlignment() {
    return labelHAlignment;
  }

  /**
   * Only the expanded layout fills whatever space it is given.
   */
  public boolean isHorizontallyExpandable() {
    return getLayout() == EXPANDED_LAYOUT;
  }

  public boolean isVerticallyExpandable() {
    return getLayout() == EXPANDED_LAYOUT;
  }

  /**
   * Hot-spot wrapper for a chart entity shown in the legend; two wrappers are equal when their
   * referenced entities are equal, which lets clearHotSpot and drawEntry find earlier
   * registrations.
   */
  public class LegendEntryEntity implements ChartEntity {
    public LegendEntryEntity(ChartEntity ce) {
      referencedEntity = ce;
    }

    private final ChartEntity referencedEntity;

    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }
      if (getClass() != o.getClass()) {
        return false;
      }
      LegendEntryEntity le = (LegendEntryEntity) o;
      return referencedEntity.equals(le.referencedEntity);
    }

    public String getDescription() {
      return referencedEntity.getDescription();
    }

    public String getShortDescription() {
      return null;
    }

    public ChartEntity getParentEntity() {
      return referencedEntity;
    }

    /**
     * Marks the entity sheet with legend=true, adding nothing from the referenced entity.
     */
    public void fillEntitySheet(Properties properties) {
      properties.put("legend", "true");
    }

  }

  private static class Java2Task {

    /**
     * Builds a custom cursor from the image with its hotspot at (1,1).
     */
    static java.awt.Cursor loadCursor(java.net.URL resourceURL) {
      java.awt.Image img = java.awt.Toolkit.getDefaultToolkit().getImage(resourceURL);
      return java.awt.Toolkit.getDefaultToolkit().createCustomCursor(img, new java.awt.Point(1, 1), "moveSNCursor");
    }

  }

  /**
   * Implements drag scrolling: a press inside a scrollable viewport starts a drag, drags move
   * scrollOffset, and release ends it; each of these events is consumed while handled.
   */
  private class MouseEvents implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener, Serializable {
    public void mousePressed(java.awt.event.MouseEvent e) {
      // viewport is null before the first paint, so presses then are ignored.
      if (viewport != null) {
        if (viewport.contains(e.getPoint())) {

          if (needsScrolling()) {
            pressPoint = e.getPoint();
            dragPoint = pressPoint;
            e.consume();
          }
        }
      }
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
      if (pressPoint != null) {
        dragPoint = null;
        pressPoint = null;
        e.consume();
      }
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    public void mouseDragged(java.awt.event.MouseEvent e) {
      if (pressPoint != null) {
        if (viewport.contains(e.getPoint())) {
          // Dragging upward increases the offset: from y=100 to y=90 scrolls 10 pixels further
          // down the content.
          scrollOffset += dragPoint.y - e.getPoint().y;
          if (scrollOffset < 0) {
            scrollOffset = 0;
          }
          // Same range formula as paint, so drag and repaint agree on the bottom limit.
          int scrollHeight = contentSize.height - viewport.height + padding;
          if (scrollOffset > scrollHeight) {
            scrollOffset = scrollHeight;
          }
          dragPoint = e.getPoint();
          repaint();
          e.consume();
        }
      }
    }

    /**
     * Swaps to moveCursor on entering a scrollable viewport and restores the saved cursor on
     * leaving; this happens only when the container is an AWT Component.
     */
    public void mouseMoved(java.awt.event.MouseEvent e) {
      try {
        if (viewport.contains(e.getPoint())) {
          if (container() instanceof java.awt.Component) {
            if (!cursorChanged) {
              if (needsScrolling()) {
                java.awt.Component container = (java.awt.Component) container();
                savedCursor = container.getCursor();
                container.setCursor(moveCursor);
                cursorChanged = true;
              }
            }
          }
          return;
        }
        if (cursorChanged) {
          ((java.awt.Component) container()).setCursor(savedCursor);
          cursorChanged = false;
        }
      } catch (NullPointerException npe) {
        // viewport or container not available yet
      }
    }
  }

  public Color getBorderColor() {
    return borderColor;
  }

  /**
   * Restores the transient cursors after default deserialization; a ClassNotFoundException is
   * printed, not rethrown.
   */
  private void readObject(java.io.ObjectInputStream s) throws java.io.IOException {
    try {
      s.defaultReadObject();
      initCursors();
    } catch (ClassNotFoundException cnf) {
      cnf.printStackTrace();
    }
  }
}
