/*
 * Lays out a chart legend of label/symbol entries as a table, paints it with an optional line
 * border and a selection outline, and lets the user drag vertically to scroll when the entries
 * overflow the visible area. getEntryDimensions measures each entry. A grid or compact table
 * layouter turns those sizes into cell rectangles. paint then draws every cell through drawEntry,
 * using the layouter last built by layout(). paint also records viewport, contentSize and padding,
 * which the mouse handler reads for scrolling and cursor changes; these stay null until a paint
 * with entries has run. Each entry whose symbol references a chart entity is registered as a hot
 * spot in the container's map.
 */
package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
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
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

/**
 * Legend.
 * 
 */
public class Legend extends AbstractView {
	/**
	 * layout style. the entries of this legend are positioned around the center
	 * of the view and keep there "natural" size.
	 */
	public static final int EXPANDED_LAYOUT = 0;

	/**
	 * layout style. Standard grid layout is used. Empty spaces are usually
	 * obvious.
	 */
	public static final int GRID_LAYOUT = 1;

	/**
	 * layout style. As many as possible entries are positioned in one row.
	 */
	public static final int COMPACT_LAYOUT = 2;

	/**
	 * GRID_LAYOUT selects GridTableLayouter; every other value, EXPANDED_LAYOUT included, uses
	 * CompactTableLayouter, and EXPANDED_LAYOUT only adds extra spacing in paint.
	 */
	private int layout = COMPACT_LAYOUT;

	/**
	 * border style
	 */
	public static final int NO_BORDER = 2;

	/**
	 * border style
	 */
	public static final int LINE_BORDER = 3;

	/**
	 * value of vertical alignment
	 */
	public static final int CENTER = 1;

	/**
	 * value of vertical alignment
	 */
	public static final int TOP = 2;

	/**
	 * value of vertical alignment
	 */
	public static final int BOTTOM = 3;

	/**
	 * value of label alignment
	 */
	public static final int LABEL_LEFT = 1;

	/**
	 * value of label alignment
	 */
	public static final int LABEL_CENTER = 2;

	/**
	 * value of label alignment
	 */
	public static final int LABEL_RIGHT = 3;

	/**
	 * value of label alignment
	 */
	public static final int LABEL_TOP = 4;

	/**
	 * value of label alignment
	 */
	public static final int LABEL_BOTTOM = 5;

	private int labelHAlignment = LABEL_RIGHT;

	/**
	 * Compared against LABEL_TOP and LABEL_BOTTOM to stack the label over or under the symbol, and
	 * against TOP in drawEntry; the default TOP matches neither stacking case, so symbol and label
	 * sit side by side.
	 */
	private int labelVAlignment = TOP;

	/**
	 * orientation
	 */
	public static final int ORIENTATION_VERTICAL = 0;

	/**
	 * orientation
	 */
	public static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Horizontal fills rows first (cell index modulo column count); vertical fills columns first
	 * (index divided by row count).
	 */
	private int orientation = ORIENTATION_HORIZONTAL;

	private int border = NO_BORDER;

	private Color borderColor;

	private ObjectArray entries = new ObjectArray();

	/**
	 * Upper bound only: the grid layouter narrows it to what fits the bounds width, and the
	 * compact layouter drops columns until the table fits.
	 */
	private int maxColumns = 1;

	private TableLayouter layouter;

	/**
	 * Area inside the outer padding, set by paint and used by the mouse handler for hit tests; the
	 * clipped area is one pixel wider and taller.
	 */
	private Rectangle viewport;

	/**
	 * Layout size without any padding, captured in paint for scroll limits.
	 */
	private Dimension contentSize;

	/**
	 * Field copy of a quarter of the legend font height, refreshed in every paint and read by
	 * needsScroll and the drag clamp.
	 */
	private int padding = 0;

	/**
	 * Pixels the content is shifted up; paint and mouseDragged keep it within 0 and
	 * contentSize.height - viewport.height + padding.
	 */
	private int scrollOffset = 0;

	/**
	 * Non-null only while a drag that began inside the viewport, with scrollable content, is in
	 * progress.
	 */
	private Point pressPoint = null;

	/**
	 * Previous drag position, so each drag event scrolls by the distance moved since the last one.
	 */
	private Point lastPoint = null;

	private Entry currentSelection;

	private transient Cursor previousCursor;

	/**
	 * Transient, so readObject rebuilds it through initCursor after deserialization.
	 */
	private transient Cursor moveCursor;

	/**
	 * Stays true while the move cursor is shown, so previousCursor is captured only once per entry
	 * into the viewport.
	 */
	private boolean cursorOverridden = false;

	private Color selectionOutlineColor = null;

	private MouseEvents mouseHandler = new MouseEvents();

	private TextPainter labelPainter = new TextPainter();

	/**
	 * Read in drawEntry: 1 centers the symbol vertically in its cell, 3 puts it at the bottom, and
	 * any other value leaves it at the top.
	 */
	private int verticalAlignment = 2;

	/**
	 * Creates legend
	 */
	public Legend() {
		super();
		style.setTag("legend");
		labelPainter.setMargin(0);
	}

	public Legend(Chart chart) {
		this();
		// The chart supplies the entries; entries with a duplicate label or a null label are
		// dropped.
		addEntries(chart.createLegendEntries());
	}

	/**
	 * Creates legend with predefined legend entries
	 * 
	 * @param legendEntries legend entries
	 */
	public Legend(Entry[] legendEntries) {
		this();
		addEntries(legendEntries);
	}

	/**
	 * Sets maximal numuber of columns to layout
	 * 
	 * @param columns number of columns
	 */
	public void setMaxColumns(int columns) {
		this.maxColumns = columns;
	}

	public int getMaxColumns() {
		return maxColumns;
	}

	/**
	 * Set Layout of entries. Defaults to COMPACT_LAYOUT.
	 * 
	 * @param layout layout type (see above).
	 * @see #COMPACT_LAYOUT
	 * @see #EXPANDED_LAYOUT
	 */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	/**
	 * Sets orientation of elements to layout
	 * 
	 * @param orientation orientation
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Removes all entries
	 */
	public void removeAllEntries() {
		entries.removeAllElements();
	}

	/**
	 * Removes the given entry
	 */
	public void removeEntry(Entry entry) {
		entries.removeElement(entry);
	}

	public void addEntry(Entry entry) {
		addEntry(entry, true);
	}

	public Entry getEntry(int index) {
		return (Entry) entries.elementAt(index);
	}

	public void addEntry(String label, LegendSymbol symbol) {
		addEntry(new Entry(label, symbol), true);
	}

	/**
	 * Adds the given entries
	 */
	public void addEntries(Entry[] entries) {
		addEntries(entries, true);
	}

	public void addEntry(Entry entry, boolean skipDuplicates) {
		// Entries with a null label are silently ignored, which also keeps the label comparison
		// below free of nulls.
		if (entry.getLabel() == null) return;
		if (skipDuplicates) {
			// an entry whose label is already present is not added again
			for (int idx = 0; idx < entries.size(); idx++) {
				String label = ((Entry) entries.elementAt(idx)).getLabel();
				// Labels are matched exactly and case-sensitively; the first match ends the call
				// without adding.
				if (label != null && label.compareTo(entry.getLabel()) == 0) return;
			}
		}
		entries.addElement(entry);
	}

	public void addEntries(Entry[] entries, boolean skipDuplicates) {
		for (int idx = 0; idx < entries.length; idx++) {
			// Null array elements are skipped, but the array itself must not be null.
			if (entries[idx] != null) addEntry(entries[idx], skipDuplicates);
		}
	}

	/**
	 * Adds empty keyentry to the legend
	 */
	public void addSeparator() {
		// The empty label passes the null check. Because duplicates are skipped by label, a second
		// separator is not added while one is already present.
		addEntry("", new NullLegendSymbol());
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		// The field drives symbol placement in drawEntry; the painter copy aligns the label text.
		labelPainter.setVerticalAlignment(verticalAlignment);
	}

	/**
	 * Sets color for hightlighting selected element
	 */
	public void setSelectionOutlineColor(Color color) {
		this.selectionOutlineColor = color;
	}

	public Color getSelectionOutlineColor() {
		return selectionOutlineColor;
	}

	/**
	 * Sets border style
	 */
	public void setBorder(int border) {
		this.border = border;
	}

	public void setBorder(int border, Color borderColor) {
		this.border = border;
		this.borderColor = borderColor;
	}

	/**
	 * Sets the legend font on the graphics as a side effect and returns the widest preferred
	 * symbol width, or 0 with no entries.
	 */
	protected int getMaxKeyWidth(Graphics graphics) {
		int result = 0;
		graphics.setFont(style.getFont("legend") == null ? style.getFont() : style.getFont("legend"));
		for (Enumeration enu = entries.elements(); enu.hasMoreElements();)
			result = Math.max(result, ((Entry) enu.nextElement()).getSymbol().getPreferredWidth(graphics));
		return result;
	}

	protected Dimension[] getEntryDimensions(Graphics g) {
		Dimension result[] = new Dimension[entries.size()];
		FontMetrics textFm = g.getFontMetrics(style.getFont("legend") == null ? style.getFont() : style.getFont("legend"));
		Enumeration enu = entries.elements();
		int symbolWidth = getMaxKeyWidth(g);
		// Example: a font 16 pixels high gives padding 4; with symbols 20 wide and a space 4 wide,
		// margin is 28.
		int padding = textFm.getHeight() / 4;
		int margin = symbolWidth + textFm.charWidth(' ') + padding;
		for (int c = 0; enu.hasMoreElements(); c++) {
			Entry entry = (Entry) enu.nextElement();
			labelPainter.setText(entry.getLabel());
			Dimension labelSize = labelPainter.getMinimumSize(textFm);
			switch (labelHAlignment) {
				case LABEL_LEFT:
				case LABEL_RIGHT:
					// Side-by-side case, continuing the example: a 50x16 label becomes a 78x20
					// cell.
					result[c] = new Dimension(labelSize.width + margin, labelSize.height + padding);
				break;
				default:
					result[c] = new Dimension(labelSize.width + padding, labelSize.height + padding);
			}
			switch (labelVAlignment) {
				case LABEL_TOP:
				case LABEL_BOTTOM:
					// Stacked case: the height is doubled less one padding, so a 20-high cell
					// becomes 36 and symbol and label share a single padding.
					result[c].height += result[c].height - padding;
			}
		}
		return result;
	}

	/**
	 * Builds a throwaway layouter, leaving the layouter field untouched. Column count depends on
	 * the current bounds width, so the preferred size depends on the current bounds.
	 */
	public Dimension getPreferredSize(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		TableLayouter l;
		FontMetrics textFm = g.getFontMetrics(style.getFont("legend") == null ? style.getFont() : style.getFont("legend"));
		int padding = textFm.getHeight() / 4;
		if (layout == GRID_LAYOUT) l = new GridTableLayouter(maxColumns, orientation);
		else l = new CompactTableLayouter(maxColumns, orientation);
		l.setSize(getBounds().width, getBounds().height);
		l.computeLayout(getEntryDimensions(g));
		Dimension sizes = l.getTotalSize();
		// An empty layout stays 0x0; otherwise three paddings are added on each axis, e.g. 12
		// pixels for a 16-pixel font, matching the insets paint applies.
		if (sizes.width != 0 && sizes.height != 0) {
			sizes.width += 3 * padding;
			sizes.height += 3 * padding;
		}
		return sizes;
	}

	public void setCurrentSelection(Entry entry) {
		// Compared by identity; setting the same entry again skips the invalidate.
		if (currentSelection != entry) this.currentSelection = entry;
		else return;
		invalidate();
	}

	public Enumeration getEntries() {
		return entries.elements();
	}

	/**
	 * Replaces the layouter that paint reads, so it must run after bounds, entries, alignment or
	 * column settings change.
	 */
	protected void layout(Graphics g) {
		if (layout == GRID_LAYOUT) layouter = new GridTableLayouter(maxColumns, orientation);
		else layouter = new CompactTableLayouter(maxColumns, orientation);
		layouter.setSize(getBounds().width, getBounds().height);
		layouter.computeLayout(getEntryDimensions(g));
	}

	/**
	 * Needs viewport and contentSize, so it is valid only after a paint with entries.
	 */
	private boolean needsScroll() {
		return contentSize.height > viewport.height - padding;
	}

	protected void paint(Graphics g) {
		Graphics2DFallback.strategy.setComposite(g, style.getComposite());
		// With no entries, viewport, contentSize and padding keep the values from an earlier
		// paint.
		if (entries.size() == 0) return;
		FontMetrics textFm;
		g.setFont(style.getFont("legend") == null ? style.getFont() : style.getFont("legend"));
		textFm = g.getFontMetrics();
		padding = textFm.getHeight() / 4;
		int symbolWidth = getMaxKeyWidth(g);
		// Example: a 16-high font with padding 4 gives symbols 12 pixels high.
		int symbolHeight = textFm.getHeight() - padding;
		// use one ' ' char for padding
		int margin = symbolWidth + textFm.charWidth(' ');
		Enumeration e;
		Entry entry;
		int offsetX = 0;
		int offsetY = 0;
		Dimension s = layouter.getTotalSize();
		// Copied before padding is added below, so scroll limits use the bare content height.
		contentSize = new Dimension(s.width, s.height);
		s.width += 3 * padding;
		s.height += 3 * padding;
		Rectangle r = getBounds();
		switch (layout) {
			case COMPACT_LAYOUT:
			case GRID_LAYOUT:
				// Compact and grid legends are centered and shrunk to their content: bounds 300
				// wide with content 200 wide move x by 50 and narrow to 200. Expanded keeps the
				// full bounds.
				r.x += Math.max(0, (r.width - s.width) / 2);
				r.width = Math.min(s.width, r.width);
				r.height = Math.min(s.height, r.height);
			break;
		}
		r.grow(-padding, -padding);
		// drawRect with width-1 covers exactly width pixels, so the clip, fill and outline all
		// span the same area.
		r.width++;
		r.height++;
		viewport = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
		g.clipRect(r.x, r.y, r.width, r.height);
		g.setColor(style.getBackground());
		g.fillRect(r.x, r.y, r.width, r.height);
		if (border == LINE_BORDER) {
			if (borderColor == null) g.setColor(style.getForeground());
			else g.setColor(borderColor);
			Graphics2DFallback.strategy.setStroke(g, style.getStroke());
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}
		// Second inset keeps entries a padding away from the border.
		r.grow(-padding, -padding);
		if (layout == EXPANDED_LAYOUT) {
			int itemsWidth = 0;
			int itemsHeight = 0;
			int count = 0;
			e = entries.elements();
			while (e.hasMoreElements()) {
				entry = (Entry) e.nextElement();
				Rectangle objBounds = layouter.getCellBounds(count);
				itemsHeight += objBounds.height;
				itemsWidth += objBounds.width;
				count++;
			}
			int columnCount = layouter.getColumnCount();
			// Splits the free height into equal gaps: height 200 with three 40-high cells gives
			// (200-120)/6 = 13, and entry i is pushed down by (2i+1)*13. The count is above zero
			// because empty legends returned earlier.
			offsetY = Math.max((r.height - itemsHeight) / (count * 2), 0);
			// Same idea across columns, using the average cell width times the column count as the
			// occupied width.
			offsetX = Math.max((r.width - itemsWidth * columnCount / count) / (columnCount * 2), 0);
		}
		e = entries.elements();
		int column = 0;
		for (int i = 0; e.hasMoreElements(); i++) {
			entry = (Entry) e.nextElement();
			Rectangle objBounds = layouter.getCellBounds(i);
			// we've stepped to a new column
			if (orientation != ORIENTATION_VERTICAL) column = i % layouter.getColumnCount();
			else if (layouter.getRowCount() * (column + 1) == i) column++;
			int maxScroll = contentSize.height - viewport.height + padding;
			// A negative limit means the content fits, so scrolling is reset to 0; otherwise the
			// offset is cut down to the limit, e.g. after the legend grew.
			if (maxScroll >= 0) {
				if (scrollOffset > maxScroll) scrollOffset = maxScroll;
			} else scrollOffset = 0;
			// Cell bounds are relative to the content origin, so they are moved into the inset
			// area, shifted up by the scroll offset and, in expanded layout, spread by the
			// offsets.
			objBounds.translate(r.x + ((column + 1) * 2 - 1) * offsetX, r.y - scrollOffset + ((i + 1) * 2 - 1) * offsetY);
			// Removes the padding that getEntryDimensions added, leaving a gap between rows.
			objBounds.height -= padding;
			drawEntry(g, entry, objBounds, symbolWidth, symbolHeight, margin);
		}
	}

	/**
	 * Places the symbol, registers the hot spot, then fits and paints the label in the space left.
	 * objBounds is changed in place, which is why the caller passes a fresh rectangle.
	 */
	private void drawEntry(Graphics g, Entry entry, Rectangle objBounds, int symbolWidth, int symbolHeight, int margin) {
		HotSpotMap hotSpotMap = container().getHotSpotMap();
		Rectangle symBounds = new Rectangle(objBounds);
		symBounds.width = symbolWidth;
		if (verticalAlignment == 1) symBounds.y = symBounds.y + symBounds.height / 2 - symbolHeight / 2;
		else if (verticalAlignment == 3) symBounds.y = symBounds.y + symBounds.height - symbolHeight;
		symBounds.height = symbolHeight;
		// A label stacked on top pushes the symbol to the bottom of the cell, overriding the
		// vertical alignment above.
		if (labelVAlignment == LABEL_TOP) symBounds.y = objBounds.y + objBounds.height - symbolHeight;
		// A label on the left puts the symbol at the right edge of the cell.
		if (labelHAlignment == LABEL_LEFT) symBounds.x = objBounds.x + objBounds.width - symBounds.width;
		// Centered labels either stretch the symbol across the full cell width (when
		// labelVAlignment is TOP) or center it horizontally.
		if (labelHAlignment == LABEL_CENTER) if (labelVAlignment == TOP) {
			symBounds.width = objBounds.width;
		} else symBounds.x += (objBounds.width - symBounds.width) / 2;
		Graphics2DFallback.strategy.setComposite(g, null);
		entry.getSymbol().draw(g, style, symBounds);
		ChartEntity referencedEntity = entry.getSymbol().getReferencedEntity();
		if (referencedEntity != null) {
			LegendEntryEntity legendEntryEntity = new LegendEntryEntity(referencedEntity);
			// Clears any earlier mapping of an equal entity before mapping this cell, so repaints
			// do not pile up hot spots.
			hotSpotMap.clearEntity(legendEntryEntity);
			hotSpotMap.mapEntity(legendEntryEntity, objBounds);
		}
		labelPainter.setText(entry.getLabel());
		if (labelHAlignment == LABEL_LEFT) {
			objBounds.width -= margin;
			// The label is right-aligned against the margin reserved for the symbol on the right.
			objBounds.x += objBounds.width - labelPainter.getMinimumSize(g).width;
		} else if (labelHAlignment == LABEL_CENTER) {
			// Centers the label and narrows the bounds to the label width.
			int tmp = objBounds.width - labelPainter.getMinimumSize(g).width;
			objBounds.x += tmp / 2;
			objBounds.width -= tmp;
		} else {
			objBounds.x += margin;
			objBounds.width -= margin;
		}
		if (labelVAlignment == LABEL_BOTTOM) {
			objBounds.y += symBounds.height;
			objBounds.height = labelPainter.getMinimumSize(g).height;
		} else if (labelVAlignment == LABEL_TOP) objBounds.height = labelPainter.getMinimumSize(g).height;
		if (entry == currentSelection) {
			if (selectionOutlineColor == null) g.setColor(style.getColor("legend", "selectionOutline"));
			else g.setColor(selectionOutlineColor);
			// The outline starts 2 pixels left of the label box.
			g.drawRect(objBounds.x - 2, objBounds.y, objBounds.width + 2, objBounds.height);
		}
		Graphics2DFallback.strategy.setComposite(g, style.getComposite("label"));
		g.setColor(style.getForeground("label"));
		g.setFont(style.getFont("legend") == null ? style.getFont() : style.getFont("legend"));
		labelPainter.paint(g, objBounds);
	}

	protected Color getBackground() {
		return null;
	}

	protected void activate() {
		super.activate();
		container().addMouseListener(mouseHandler);
		container().addMouseMotionListener(mouseHandler);
		// The same handler instance is added here and removed in deactivate.
		initCursor();
	}

	private void initCursor() {
		// The java.version string is compared lexically: from "1.4" upward a RuntimeException
		// while creating the cursor leaves moveCursor null; below that it propagates.
		if (System.getProperty("java.version").compareTo("1.4") >= 0) {
			try {
				moveCursor = createMoveCursor();
			} catch (RuntimeException e) {
				moveCursor = null;
			}
		} else {
			moveCursor = createMoveCursor();
		}
	}

	protected void deactivate() {
		super.deactivate();
		container().removeMouseListener(mouseHandler);
		container().removeMouseMotionListener(mouseHandler);
	}

	private URL findResource(String resName) {
		return getClass().getResource(resName);
	}

	private Cursor createMoveCursor() {
		URL moveUrl = findResource("movesn.gif");
		// A missing image, or a version string lexically outside "1.2" to "1.9", gives the
		// predefined north-resize cursor; for example "17" compares greater than "1.9".
		if (moveUrl == null || System.getProperty("java.version").compareTo("1.2") < 0 || System.getProperty("java.version").compareTo("1.9") > 0) { return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR); }
		Image moveImage = Toolkit.getDefaultToolkit().getImage(moveUrl);
		// Custom cursor built from the image with its hot spot at (1,1).
		return Toolkit.getDefaultToolkit().createCustomCursor(moveImage, new Point(1, 1), "moveSNCursor");
	}

	public void cleanup() {
		// Entries are cleared before the superclass cleanup runs.
		removeAllEntries();
		super.cleanup();
	}

	/**
	 * Only the fields are set; sizes change once layout() runs again, because paint reuses the
	 * existing layouter.
	 */
	public void setLabelAlignment(int hAlignment, int vAlignment) {
		labelHAlignment = hAlignment;
		labelVAlignment = vAlignment;
	}

	public int getLabelVAlignment() {
		return labelVAlignment;
	}

	public int getLabelHAlignment() {
		return labelHAlignment;
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			in.defaultReadObject();
			initCursor();
		} catch (ClassNotFoundException cfne) {
			cfne.printStackTrace();
		}
	}

	/**
	 * Contract used by Legend: setSize, then computeLayout with one size per entry, then queries.
	 * Cell bounds are relative to the content origin (0,0).
	 */
	private interface TableLayouter {
		public void setSize(int width, int height);

		public void computeLayout(Dimension symbolSize[]);

		public int getRowCount();

		public int getColumnCount();

		public Dimension getTotalSize();

		public Rectangle getCellBounds(int index);
	}

	/**
	 * Label drives duplicate checks and text. The symbol is dereferenced for every measurement and
	 * paint, so an entry is expected to carry one.
	 */
	public static class Entry implements Serializable {
		private LegendSymbol symbol;

		private String label;

		public Entry(String label, LegendSymbol symbol) {
			this.symbol = symbol;
			this.label = label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public LegendSymbol getSymbol() {
			return symbol;
		}
	}

	/**
	 * Drag-to-scroll and cursor switching over the viewport; events are consumed only when the
	 * handler acts on them.
	 */
	private class MouseEvents implements MouseListener, MouseMotionListener, Serializable {
		public void mousePressed(MouseEvent e) {
			// Presses before the first paint or outside the viewport are ignored; a drag starts
			// only when the content overflows.
			if (viewport == null || !viewport.contains(e.getPoint())) return;
			if (needsScroll()) {
				pressPoint = e.getPoint();
				lastPoint = pressPoint;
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
			if (pressPoint == null) return;
			// Motion outside the viewport is ignored but does not end the drag.
			if (!viewport.contains(e.getPoint())) return;
			// Dragging up by 10 pixels raises the offset by 10, revealing lower entries; the
			// result is then clamped into the scroll range.
			scrollOffset += lastPoint.y - e.getPoint().y;
			if (scrollOffset < 0) scrollOffset = 0;
			int maxScroll = contentSize.height - viewport.height + padding;
			if (scrollOffset > maxScroll) scrollOffset = maxScroll;
			lastPoint = e.getPoint();
			repaint();
			e.consume();
		}

		public void mouseReleased(MouseEvent e) {
			// Only a drag started by mousePressed is ended and consumed here.
			if (pressPoint == null) return;
			lastPoint = null;
			pressPoint = null;
			e.consume();
		}

		public void mouseMoved(MouseEvent e) {
			try {
				if (viewport.contains(e.getPoint())) {
					// The cursor changes only for Component containers, once per entry, and only
					// when scrolling is possible.
					if (!(container() instanceof Component) || cursorOverridden || !needsScroll()) return;
					Component comp = (Component) container();
					previousCursor = comp.getCursor();
					comp.setCursor(moveCursor);
					cursorOverridden = true;
				} else {
					if (cursorOverridden) {
						((Component) container()).setCursor(previousCursor);
						cursorOverridden = false;
					}
				}
			} catch (NullPointerException npe) {
				// the viewport is not known before the first paint
			}
		}
	}

	/**
	 * Wraps a chart entity so a legend cell is a separate hot spot for it. Equality requires the
	 * same class and delegates to the wrapped entity, the description comes from it, the short
	 * description is null, and the entity sheet gets legend=true.
	 */
	public class LegendEntryEntity implements ChartEntity {
		private final ChartEntity parentEntity;

		public LegendEntryEntity(ChartEntity parentEntity) {
			this.parentEntity = parentEntity;
		}

		public boolean equals(Object o) {
			if (o == null) return false;
			if (getClass() != o.getClass()) return false;
			LegendEntryEntity entity = (LegendEntryEntity) o;
			return parentEntity.equals(entity.parentEntity);
		}

		public String getDescription() {
			return parentEntity.getDescription();
		}

		public String getShortDescription() {
			return null;
		}

		public ChartEntity getParentEntity() {
			return parentEntity;
		}

		public void fillEntitySheet(Properties properties) {
			properties.put("legend", "true");
		}
	}

	/**
	 * Every cell has the size of the largest entry.
	 */
	private static class GridTableLayouter implements TableLayouter, Serializable {

		int width;

		int height;

		int maxColumns;

		int orientation;

		int rowCount;

		int columnCount;

		int cellWidth;

		int cellHeight;

		public GridTableLayouter(int maxColumns, int orientation) {
			this.maxColumns = maxColumns;
			this.orientation = orientation;
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getColumnCount() {
			return columnCount;
		}

		public int getRowCount() {
			return rowCount;
		}

		public Dimension getTotalSize() {
			return new Dimension(cellWidth * columnCount, cellHeight * rowCount);
		}

		public void computeLayout(Dimension symbolSize[]) {
			if (symbolSize.length == 0) {
				columnCount = 0;
				rowCount = 0;
				cellHeight = 0;
				cellWidth = 0;
				return;
			}
			cellWidth = 0;
			cellHeight = 0;
			for (int i = 0; i < symbolSize.length; i++) {
				cellWidth = Math.max(cellWidth, symbolSize[i].width);
				cellHeight = Math.max(cellHeight, symbolSize[i].height);
			}
			// Column count is the lesser of maxColumns and how many cells fit the width, but at
			// least one.
			columnCount = Math.min(maxColumns, width / cellWidth);
			columnCount = Math.max(1, columnCount);
			rowCount = (symbolSize.length + columnCount - 1) / columnCount;
			// Rebalances columns to the row count: 4 entries with 3 columns give 2 rows, and the
			// columns drop to (4+1)/2 = 2.
			columnCount = Math.min((symbolSize.length + rowCount - 1) / rowCount, columnCount);
		}

		/**
		 * Vertical orientation is column-major, otherwise row-major, matching the column tracking
		 * in paint.
		 */
		public Rectangle getCellBounds(int index) {
			int col, row;
			if (orientation == ORIENTATION_VERTICAL) {
				col = index / rowCount;
				row = index % rowCount;
			} else {
				col = index % columnCount;
				row = index / columnCount;
			}
			return new Rectangle(col * cellWidth, row * cellHeight, cellWidth, cellHeight);
		}

	}

	/**
	 * Each column is as wide as its widest entry and each row as tall as its tallest entry.
	 */
	private static class CompactTableLayouter implements TableLayouter, Serializable {

		int width;

		int height;

		int maxColumns;

		int orientation;

		int rowCount;

		int columnCount;

		int[] columnWidths;

		int[] rowHeights;

		public CompactTableLayouter(int maxColumns, int orientation) {
			this.maxColumns = maxColumns;
			this.orientation = orientation;
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getColumnCount() {
			return columnCount;
		}

		public int getRowCount() {
			return rowCount;
		}

		public Dimension getTotalSize() {
			int w = 0;
			int h = 0;
			for (int i = 0; i < columnWidths.length; i++)
				w += columnWidths[i];
			for (int i = 0; i < rowHeights.length; i++)
				h += rowHeights[i];
			return new Dimension(w, h);
		}

		public void computeLayout(Dimension symbolSize[]) {
			if (symbolSize.length == 0) {
				columnCount = 0;
				rowCount = 0;
				columnWidths = new int[0];
				rowHeights = new int[0];
				return;
			}
			// Starts one above min(maxColumns, count) because the loop decrements before each
			// attempt.
			columnCount = Math.min(maxColumns, symbolSize.length) + 1;
			// drop one column at a time until the table fits into the available width
			while (columnCount != 1) {
				columnCount--;
				columnCount = Math.max(1, columnCount);
				rowCount = (symbolSize.length + columnCount - 1) / columnCount;
				// Trims empty columns: 5 entries in 3 columns take 2 rows and keep (5+1)/2 = 3
				// columns; the next attempt has 2 columns and 3 rows.
				columnCount = Math.min((symbolSize.length + rowCount - 1) / rowCount, columnCount);
				columnWidths = new int[columnCount];
				rowHeights = new int[rowCount];
				for (int i = 0; i < symbolSize.length; i++) {
					if (orientation != Legend.ORIENTATION_VERTICAL) {
						columnWidths[i % columnCount] = Math.max(columnWidths[i % columnCount], symbolSize[i].width);
						rowHeights[i / columnCount] = Math.max(rowHeights[i / columnCount], symbolSize[i].height);
						continue;
					}
					columnWidths[i / rowCount] = Math.max(columnWidths[i / rowCount], symbolSize[i].width);
					rowHeights[i % rowCount] = Math.max(rowHeights[i % rowCount], symbolSize[i].height);
				}
				int maxWidth = 0;
				for (int i = 0; i < columnWidths.length; i++)
					maxWidth += columnWidths[i];
				// Returns at the first column count whose total width is below the available
				// width. If none fits, the loop ends at one column with that layout in place.
				if (maxWidth < width) return;
			}
		}

		public Rectangle getCellBounds(int index) {
			int x = 0, y = 0;
			int col, row;
			if (orientation == Legend.ORIENTATION_VERTICAL) {
				col = index / rowCount;
				row = index % rowCount;
			} else {
				col = index % columnCount;
				row = index / columnCount;
			}
			for (int i = 0; i < col; i++)
				x += columnWidths[i];
			for (int i = 0; i < row; i++)
				y += rowHeights[i];
			// The cell position is the sum of the widths of the columns before it and the heights
			// of the rows above it.
			return new Rectangle(x, y, columnWidths[col], rowHeights[row]);
		}

	}
}
