package lt.selmera.chart.engine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.android.stubs.java.awt.Cursor;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.HeadlessException;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.legend.LegendLayout;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.models.SortDirection;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.view.ExpandableDecoration;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Abstract base class for legend.
 * 
 */
public abstract class AbstractLegend extends
		AbstractView<LegendPaintTags> implements ExpandableDecoration {

	private static final long serialVersionUID = -6484931772728699493L;

	/**class fields:
	 *
	 * layout - specifies the layout of legend (ie: how legend entries are arranged)
	 * entries - all legends entries that this legend holds
	 * actualSize - size of the legend on the canvas
	 *
	 */
	public final Style style;
	protected TextStyle<LegendPaintTags> textStyle;
	private transient StylesheetListener stylesheetLlistener;

	protected ArrayList<LegendEntry> entries;
	protected LegendLayout layout;
	protected Alignment horizontalLabelAlignment;
	protected Alignment verticalLabelAlignment;
	protected Orientation orientation;
	protected Dimension actualSize;
	protected Rectangle2D drawBounds;
	protected int margin;
	protected double scrollRange;
	protected Point mouseClick;
	protected Point lastPt;
	protected LegendEntry currentSelection;
	/**
	 * Both cursors are transient and are rebuilt by initCursor in readObject.
	 */
	transient protected Cursor tempCursor;
	transient protected Cursor moveCursor;
	protected boolean cursorChanged;
	protected AbstractTextPainter textPainter;
	protected boolean wordWrappingEnabled;
	protected SortDirection labelSorting;
	protected Dimension dimension;

	/**
	 * Creates the legend. Horizontal orientation and centered label alignment
	 * are set by default.
	 *
	 */
	public AbstractLegend() {
		super();
		style = new Style(this.getClass().getName());
		style.setTag("legend");
		this.stylesheetLlistener = new StylesheetListenerImpl();
		this.entries = new ArrayList<LegendEntry>();
		this.layout = LegendLayout.COMPACT_LAYOUT;
		this.horizontalLabelAlignment = Alignment.CENTER;
		this.verticalLabelAlignment = Alignment.CENTER;
		this.orientation = Orientation.HORIZONTAL;
		this.margin = 0;
		this.scrollRange = 0;
		this.mouseClick = null;
		this.lastPt = null;
		this.cursorChanged = false;
		this.textPainter = new TextPainter();
		this.wordWrappingEnabled = false;
		this.labelSorting = SortDirection.UNSORTED;
		this.dimension = null;

		style.setTag("legend");
		// set paint style (no matter what tag it uses)
		paintStyle = style.getPaintStyle();
		// Read from this legend's style, just as the inherited paintStyle is above.
		textStyle = style.getTextStyle();
		style.addListener(stylesheetLlistener);
	}

	/**
	 * Adds an entity to the legend.
	 * 
	 * @param entry
	 *            the legend object.
	 */
	abstract public void addEntry(LegendEntry entry);

	/**
	 * Add a entity to the legend.
	 * 
	 * @param label
	 *            the label text
	 * 
	 * @param symbol
	 *            the symbol
	 * 
	 */
	abstract public void addEntry(String label, LegendSymbol symbol);

	/**
	 * Add entries.
	 * 
	 * @param entries
	 *            the legend entries array.
	 */
	abstract public void addEntries(LegendEntry[] entries);

	/**
	 * Adds new separator to legend.
	 */
	abstract public void addSeparator();

	/**
	 * Adds new seperator with label to legend.
	 */
	abstract public void addSeparator(String label);

	/**
	 * Sets the preffered dimension of the legend.
	 * 
	 * @param dimension
	 *            the preferred dimension.
	 */
	public void setPreferredSize(Dimension dimension) {
		this.dimension = dimension;
	}

	/**
	 * Sets the preffered dimension of the legend.
	 * 
	 * @param width
	 *            the dimension's width
	 * @param height
	 *            the dimension's height
	 */
	@Override
	public void setPreferredSize(int width, int height) {
		this.dimension = new Dimension(width, height);
	}

	/**
	 * Returns the preffered dimension of the legend.
	 * 
	 * @param g2d
	 *            the Graphics2D context.
	 */
	@Override
	abstract public Dimension getPreferredSize(AbstractGraphics g2d);

	/**
	 * Sets orientation of legend
	 * 
	 * @param orientation
	 *            the new orientation.
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Returns the legend orientation.
	 * 
	 * @return the current orientation of the legend.
	 */
	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Sets the layout of the legend.
	 * 
	 * @param layout
	 *            the new layout.
	 */
	public void setLayout(LegendLayout layout) {
		// Changing the layout rebuilds the move cursor.
		this.layout = layout;
		initCursor();
	}

	/**
	 * Returns the layout of the legend.
	 * 
	 * @return the current layout.
	 */
	public LegendLayout getLayout() {
		return layout;
	}

	/**
	 * moveCursor stays null in a headless environment, so any use of it must allow null.
	 */
	public void initCursor() {
		try {
			moveCursor = createCursor();
		} catch (HeadlessException e) {
			moveCursor = null;
		}
	}

	private Cursor createCursor() {
		return Cursor.getPredefinedCursor(8);
	}

	/**
	 * Specifies if the word wrapping is enabled, i.e. if the entry label
	 * exceeds the dimension, it it broken into two rows.
	 * 
	 * @param wordWrappingEnabled
	 *            true if the word wrapping is enabled, false otherwise
	 */
	public void setWordWrappingEnabled(boolean wordWrappingEnabled) {
		this.wordWrappingEnabled = wordWrappingEnabled;
		// The flag is kept here and also passed to the text painter that wraps the labels.
		textPainter.setWrappingEnabled(wordWrappingEnabled);
	}

	/**
	 * Returns true if the word wrapping is enabled, false otherwise.
	 */
	public boolean getWordWrappingEnabled() {
		return this.wordWrappingEnabled;
	}

	/**
	 * Only the expanded layout grows, and then in both directions.
	 */
	public boolean isHorizontallyExpandable() {
		return getLayout() == LegendLayout.EXPANDED_LAYOUT;
	}

	public boolean isVerticallyExpandable() {
		return getLayout() == LegendLayout.EXPANDED_LAYOUT;
	}

	/**
	 * Calls defaultReadObject and init cursor.
	 */
	private void readObject(ObjectInputStream in) throws IOException {
		// A ClassNotFoundException is passed on as an IOException, so no partly read legend is
		// returned.
		try {
			in.defaultReadObject();
			this.initCursor();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Sets alignment on the text painter only. setLabelAlignment and the getLabel*Alignment
	 * accessors use separate fields.
	 */
	public void setHorizontalAlignment(Alignment ts) {
		this.textPainter.setHorizontalAlignment(ts);
	}

	public void setVerticalAlignment(Alignment ts) {
		this.textPainter.setVerticalAlignment(ts);
	}

	/**
	 * Defines the alignment of the symbols and label texts
	 * 
	 * @param horizontalAlignment
	 *            the horizontal alignment.
	 * @param verticalAlignment
	 *            the vertical alignment.
	 */
	public void setLabelAlignment(Alignment horizontalAlignment,
			Alignment verticalAlignment) {
		this.horizontalLabelAlignment = horizontalAlignment;
		this.verticalLabelAlignment = verticalAlignment;
	}

	/**
	 * Returns the legend's vertival label alignment.
	 */
	public Alignment getLabelVAlignment() {
		return verticalLabelAlignment;
	}

	/**
	 * Returns the legend's horizontal label alignment.
	 */
	public Alignment getLabelHAlignment() {
		return horizontalLabelAlignment;
	}
	
	/**
	 * Removes all the items from the legend.
	 */
	public void removeAllEntries() {
		entries.clear();
	}

	/**
	 * Returns the enumeration of legend items.
	 */
	public Enumeration<LegendEntry> getEntries() {
		// Enumerates the live entry list.
		return Collections.enumeration(entries);
	}

	/**
	 * Removes the entity from the legend (if found).
	 * 
	 * @param entry
	 *            the legend entry to be removed.
	 */
	public void removeEntry(LegendEntry entry) {
		entries.remove(entry);
	}

	/**
	 * Returns the entry at the given index.
	 */
	public LegendEntry getEntry(int index) {
		// The index must lie in 0..size-1; ArrayList throws otherwise.
		return entries.get(index);
	}

	/**
	 * Disposes the legend.
	 */
	public void dispose() {
		// This legend's listener and style are released and its entries cleared before the
		// inherited dispose runs.
		style.removeListener(stylesheetLlistener);
		style.dispose();
		removeAllEntries();
		super.dispose();
	}

	/**
	 * Sets selection.
	 */
	public void setCurrentSelection(LegendEntry slice) {
		// Relayout happens only when a different entry instance is selected; selecting the same
		// one again does nothing.
		if (currentSelection != slice) {
			currentSelection = slice;
			invalidate();
		}
	}

	/**
	 * Legend uses this style to paint it's texts.
	 */
	public TextStyle<LegendPaintTags> getTextStyle() {
		return textStyle;
	}

	public SortDirection getLabelSorting() {
		return labelSorting;
	}

	/**
	 * Set label sorting
	 */
	public void setLabelSorting(SortDirection labelSorting) {
		// Sorting runs now, on the current entries only. Choosing UNSORTED keeps the present order
		// and does not restore an earlier one.
		this.labelSorting = labelSorting;
		sortLabels();
	}
	
	protected void sortLabels() {
		if (labelSorting != SortDirection.UNSORTED) {
			// Entries without a real symbol (separators) keep their positions; the others are
			// sorted among the remaining positions.
			List<LegendEntry> labelled = new ArrayList<LegendEntry>();
			for (LegendEntry entry : entries) {
				if (isLabelled(entry)) {
					labelled.add(entry);
				}
			}
			Collections.sort(labelled, new Comparator<LegendEntry>() {
				
				@Override
				public int compare(LegendEntry o1, LegendEntry o2) {
					// If either entry has no symbol or a NullLegendSymbol, the pair compares as 0.
					if (o1.getSymbol() != null 
							&& !(o1.getSymbol() instanceof NullLegendSymbol)
							&& o2.getSymbol() != null
							&& !(o2.getSymbol() instanceof NullLegendSymbol)) {
						switch (labelSorting) {
							case ASCENDING :
								return compare(o1.getLabel(), o2.getLabel());
							case DESCENDING :
								return -compare(o1.getLabel(), o2.getLabel());
						}
					}
					return 0;
				}
				
				// numeric labels are compared by value and come before others, which compare as text
				public int compare(String s1, String s2) {
					try {
						double d1 = Double.parseDouble(s1);
						double d2;
						try {
							d2 = Double.parseDouble(s2);
						} catch (Exception e) {
							return -1;
						}
						if (DoubleComparator.equals(d1, d2)) {
							return 0;
						}
						if (d1 > d2) {
							return 1;
						}
						return -1;
					} catch (Exception e) {
						try {
							Double.parseDouble(s2);
							return 1;
						} catch (Exception e2) {
							// both labels are text
						}
						if (s1.equals(s2)) {
							return 0;
						}
						if (s1.compareTo(s2) > 0) {
							return 1;
						}
						return -1;
					}
				}
			});
			int next = 0;
			for (int i = 0; i < entries.size(); i++) {
				if (isLabelled(entries.get(i))) {
					entries.set(i, labelled.get(next++));
				}
			}
		}
	}

	private boolean isLabelled(LegendEntry entry) {
		return entry.getSymbol() != null
				&& !(entry.getSymbol() instanceof NullLegendSymbol);
	}

	class StylesheetListenerImpl extends StylesheetListenerAdapter implements
			Serializable {

		private static final long serialVersionUID = 4618526351722794184L;

		public void stylesheetChanged(Stylesheet stylesheet) {
			invalidate();
		}

	}

	/**
	 * Equality and hash code depend only on parentEntity, so entities for different entries under
	 * one parent are equal. parentEntity must be non-null.
	 */
	public class LegendEntryEntity implements ChartEntity {

		private final ChartEntity parentEntity;
		private final LegendEntry legendEntry;

		public LegendEntryEntity(ChartEntity parentEntity,
				LegendEntry legendEntry) {
			this.parentEntity = parentEntity;
			this.legendEntry = legendEntry;
		}

		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final LegendEntryEntity other = (LegendEntryEntity) obj;
			return parentEntity.equals(other.parentEntity);
		}

		public int hashCode() {
			return parentEntity.hashCode();
		}

		public String getDescription() {
			return parentEntity.getDescription();
		}

		/**
		 * Always null; getDescription delegates to the parent instead.
		 */
		public String getShortDescription() {
			return null;
		}

		public ChartEntity getParentEntity() {
			return parentEntity;
		}

		/**
		 * Return the entity's {@link LegendEntry}.
		 * 
		 * @return
		 */
		public LegendEntry getLegendEntry() {
			return this.legendEntry;
		}

		public void fillEntitySheet(Properties properties) {
			properties.setProperty("legend", "true");
		}

	}

	@Override
	public AbstractStyle getStyle(StyleType type) {
		// The text style is held here; all other types use the inherited lookup.
		if (type == StyleType.TEXT) {
			return textStyle;
		}
		return super.getStyle(type);
	}

	public List<LegendEntry> getContainingObjects() {
		// Returns the live list, not a copy, so changes to it change the legend.
		return entries;
	}
}
