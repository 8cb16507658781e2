/*
 * Base for chart axes built on an AxisMapper. While the axis is active it listens to the mapper
 * and invalidates the owning chart on each mapping change, so the layout is redone. The title is
 * kept in a field, and label fonts go into the style tagged "axis" under "label" and "keyLabel".
 */
package lt.selmera.chart;

import java.awt.Font;
import java.io.Serializable;

public abstract class Axis extends AbstractChartObject {
	// mapper
	protected final AxisMapper mapper;
	// listener helpers proxy
	private final AxisMapperListener mapperListener = new AxisMapperListenerImpl();
	// title
	protected String title = null;

	// constructor

	public Axis(AxisMapper mapper) {
		this.mapper = mapper;
		style.setTag("axis");
	}

	// activation

	protected void activate() {
		super.activate();
		// The listener is added after super.activate and removed before super.deactivate, so it is
		// attached only while the axis is active. mapper must be non-null here.
		mapper.addListener(mapperListener);
	}

	protected void deactivate()
	{
		mapper.removeListener(mapperListener);
		super.deactivate();
	}

	// Axis interface

	public AxisMapper getMapper() {
		return mapper;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLabelFont(Font labelFont) {
		style.setFont("label", labelFont);
	}

	public void setKeyLabelFont(Font labelFont) {
		style.setFont("keyLabel", labelFont);
	}

	public Font getFont() {
		return style.getFont("label");
	}

	public Font getKeyLabelFont() {
		return style.getFont("keyLabel");
	}

	// listener for axis mapper modifications

	class AxisMapperListenerImpl implements AxisMapperListener, Serializable {
		public void mappingChanged(AxisMapper mapper) {
			if (chart() != null)
				chart().invalidate();
		}
	}
}
