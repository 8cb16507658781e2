package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.axis.AxisTitle;
import lt.selmera.chart.chart2D.axis.TitleSettings;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

public abstract class Axis extends AbstractChartObject<AxisPaintTags> {

	private static final long serialVersionUID = 7506483779091261018L;

	/**
	 * Holds object of type AxisMapper that maps coordinates from one space to another.
	 */
	protected final AxisMapper mapper;
	
	/**
	 * Listener to listen for changes on the axis.
	 */
	private final AxisMapperListener mapperListener = new AxisMapperListenerImpl();

	/**
	 * Map to hold AxisTitle objects that correspond to titles at a certain index.
	 */
	private HashMap<Integer, AxisTitle> titles;
	
	/**
	 * TextStyle of type AxisTextPaintTags for axis.
	 */
	protected TextStyle<AxisTextPaintTags> textStyle;
	
	private AxisTextPaintTags lastTagForString;
	private String lastTagString;

	/**
	 * Axis with passed AxisMapper.
	 * 
	 * @param mapper AxisMapper to use for translating between coordinates.
	 */
	public Axis(AxisMapper mapper) {
		super();
		// The text style below is read once from this tagged style; getTextStyle and
		// getStyle(TEXT) return this cached reference.
		style.setTag("axis");

		titles = new HashMap<Integer, AxisTitle>();
		textStyle = style.getTextStyle();
		
		this.mapper = mapper;
	}

	/**
	 * Get the sort position for the chart elements.
	 * 
	 * @return int for position of ChartElement.
	 */
	@Override
	public int getSortPosition() {
		return 5;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void activate() {
		super.activate();
		// The mapper listener is registered only while the axis is active. It is removed before
		// super.deactivate, the reverse of the order in activate.
		this.mapper.addListener(this.mapperListener);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void deactivate() {
		this.mapper.removeListener(this.mapperListener);
		super.deactivate();
	}
	
	/**
	 * Get the AxisMapper for this axis.
	 * 
	 * @return AxisMapper object for this axis.
	 */
	public AxisMapper getMapper() {
		return this.mapper;
	}
	
	/**
	 * Set title at specified index to the passed AxisTitle
	 * 
	 * @param titleIndex -- integer index of title.
	 * @param title -- AxisTitle object.
	 */
	public void setTitle(int titleIndex, AxisTitle title) {
		// An existing title at the same index is replaced.
		this.titles.put(titleIndex, title);
	}
	
	/**
	 * Get list of AxisTitle objects.
	 * 
	 * @return list of the AxisTitle objects.
	 */
	public List<AxisTitle> getTitles() {
		// The result is a new list in HashMap order, not index order. Changing the list does not
		// change the titles.
		return new ArrayList<AxisTitle>(this.titles.values());
	}
	
	/**
	 * Set title at 0th index to passed String
	 * 
	 * @param title -- String title.
	 */
	public void setTitle(String title) {
		// An existing title keeps its own style and only its text changes. A new title copies the
		// axis style as it is at this moment.
		if (this.titles.containsKey(0)) {
			this.titles.get(0).setTitle(title);
		} else {
			AxisTitle axis = new AxisTitle(title);
			axis.style.copyStyle(this.style);
			this.setTitle(0, axis);
		}
	}
	
	/**
	 * Get axis title at 0th index.
	 * 
	 * @return String value at 0th index.
	 */
	public String getTitle() {
		return this.titles.containsKey(0) ?
				this.titles.get(0).getTitle() : null;
	}
	
	/**
	 * Get TitleSettings for Axis
	 * 
	 * @return TitleSettings object for this axis.
	 */
	public TitleSettings getTitleSettings() {
		if (!this.titles.containsKey(0)) {
			// As a side effect, this creates an empty title at index 0. After that, getTitle
			// returns "" instead of null.
			this.setTitle("");
		}
		
		return this.titles.get(0).getTitleSettings();
	}
	
	/**
	 * Get TextStyle of this axis.
	 * 
	 * @return TextStyle<AxisTextPaintTags> object for this axis.
	 */
	public TextStyle<AxisTextPaintTags> getTextStyle() {
		return this.textStyle;
	}
	
	/**
	 * Get string version of passed tags.
	 * 
	 * @param tags - AxisTextPaintTags object
	 * 
	 * @return String version of passed tags.
	 */
	
	private String getTagString(AxisTextPaintTags tags) {
		// The cache is keyed by identity, so the string is rebuilt only when a different tags
		// object is passed. Null tags fail at getTag.
		if (tags != this.lastTagForString) {
			this.lastTagForString = tags;
			this.lastTagString = "axis." + tags.getTag();
		}
		return this.lastTagString;
	}
	
	/**
	 * Get Font corresponding to passed AxisTextPaintTags on an Axis.
	 * 
	 * @param tags -- AxisTextPaintTags object.
	 * 
	 * @return Font that corresponds to passed AxisTextPaintTags on this Axis.
	 */
	public Font getFont(AxisTextPaintTags tags) {
		Font font = this.getTextStyle().getFont(tags),
			 tagOnlyStyleFont = Stylesheet.defaultStylesheet.getFont(
					 this.getTagString(tags)),
			 defaultFont = Stylesheet.defaultStylesheet.getFont("");
		Font elemFont = this.getTextStyle().getFont();
		
		// If the tagged font is the same object the stylesheet gives for "axis.<tag>", and the
		// element font differs from the stylesheet default, the element font wins. Both tests
		// compare references, not font values.
		if (font == tagOnlyStyleFont && defaultFont != elemFont) {
			font = elemFont;
		}
		
		return font;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractStyle getStyle(StyleType type) {
		if (type == StyleType.TEXT) {
			return this.textStyle;
		}

		return super.getStyle(type);
	}
	
	/**
	 * AxisMapperListener implementation for use with Axis.
	 */
	class AxisMapperListenerImpl implements AxisMapperListener, Serializable {

		private static final long serialVersionUID = 1020200056305210859L;

		/**
		 * Method is called when the mapping changes.
		 * 
		 * @param mapper -- AxisMapper that was changed.
		 */
		public void mappingChanged(AxisMapper mapper) {
			// Invalidation happens only while the axis is attached to a chart.
			if (Axis.this.getChart() != null) {
				Axis.this.getChart().invalidate();
			}
		}
	}

}
