/*
 * Base for chart axes: keeps an AxisMapper and invalidates the owning chart whenever that mapper
 * reports a mapping change. The listener is added in activate after the style is linked to the
 * chart and removed in deactivate before the style is reset. Fonts live in the style under "label"
 * and "keyLabel".
 */
package lt.selmera.chart;

import java.awt.Font;

/**
 * The abstract superclass of all axis objects in charts.
 * 
 */
public abstract class Axis extends AbstractChartObject {
	protected final AxisMapper mapper;

	private final AxisMapperListener mapperListener = new AxisMapperListener() {
		public void mappingChanged(AxisMapper mapper) {
			if (chart() != null) {
				chart().invalidate();
			}
		}
	};

	protected String title = null;

	/**
	 * Constructs a new axis with specified <code>AxisMapper</code>.
	 */
	public Axis(AxisMapper mapper) {
		super();
		this.mapper = mapper;
		style.setTag("axis");
	}

	protected void activate() {
		super.activate();
		mapper.addListener(mapperListener);
	}

	protected void deactivate() {
		mapper.removeListener(mapperListener);
		super.deactivate();
	}

	public AxisMapper getMapper() {
		return mapper;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLabelFont(Font font) {
		style.setFont("label", font);
	}

	public void setKeyLabelFont(Font font) {
		style.setFont("keyLabel", font);
	}

	/**
	 * Reads the same "label" key that setLabelFont writes.
	 */
	public Font getFont() {
		return style.getFont("label");
	}

	public Font getKeyLabelFont() {
		return style.getFont("keyLabel");
	}
}
