package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Abstract base class for chart objects.
 * 
 */
public abstract class AbstractChartObject<E extends AbstractPaintTags> implements ChartObject,
		StyleEditorEntity, Serializable {

	private static final long serialVersionUID = 5215785492813139029L;

	public static boolean e = false;
	public static boolean stateFlag = false;
	public static boolean debugToggle = false;
	public static boolean countLayouts = false;
	public static boolean toggleState = false;
	public static boolean toggleFlag = false;
	public static boolean debugMode = false;

	/**
	 * Grid drawing position
	 */
	public static final int GRID_SORT_POSITION = 0;
	/**
	 * Series drawing position
	 */
	public static final int SERIES_SORT_POSITION = 1;
	/**
	 * Markers/PostIt drawing position
	 */
	public static final int MARKERS_SORT_POSITION = 2;
	/**
	 * Default series drawing position
	 */
	public static final int DEFAULT_SORT_POSITION = 3;
	/**
	 * Markers series drawing position
	 */
	public static final int MARKER_SERIES_SORT_POSITION = 4;
	/**
	 * Axis drawing position
	 */
	public static final int AXIS_SORT_POSITION = 5;
	/**
	 * BreakLine drawing position
	 */
	public static final int BREAK_LINE_POSITION = 6;
	// style of this chart object, named after its class
	public final Style style;
	private Chart<? extends Projector> chart;
	// if component are disposed dirty flag must be false
	private boolean dirty = true;
	private boolean visible = true;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	private transient StylesheetListener stylesheetLlistener;
	protected final int sortPosition;
	protected PaintStyle<E> paintStyle;

	public AbstractChartObject() {
		stylesheetLlistener = new StylesheetListenerImpl();
		style = new Style(this.getClass().getName());
		style.addListener(stylesheetLlistener);
		// set paint style (no matter what tag it uses)
		paintStyle = style.getPaintStyle();
		// getSortPosition is overridable and runs here before any subclass fields are set, so
		// overrides must return a constant and not read instance state. The value then stays fixed
		// for the object's lifetime.
		sortPosition = getSortPosition();
	}

	/**
	 * Returns the sort position for drawing. By default
	 * {@link #DEFAULT_SORT_POSITION} is returned
	 */
	public int getSortPosition() {
		return AbstractChartObject.DEFAULT_SORT_POSITION;
	}

	/**
	 * Calculates preferred size for chart object.
	 * 
	 * @param g2
	 *            abstract graphics
	 */
	public void layout(AbstractGraphics g2) {
	};

	/**
	 * Causes the chart to lay out its components.
	 */
	public void invalidate() {
		// Does nothing while the object is not attached to a chart.
		if (getChart() != null) {
			getChart().invalidate();
		}
	}

	/**
	 * Reporting painting should be performed in the chart component.
	 * 
	 * @see Chart#repaint()
	 */
	public void repaint() {
		if (getChart() != null) {
			getChart().repaint();
		}
	}

	/**
	 * Reporting painting should be performed in the chart component within the
	 * specified region.
	 * 
	 * @see Chart#repaint()
	 */
	public void repaint(Rectangle2D r) {
		if (getChart() != null) {
			getChart().repaint(r);
		}
	}

	/**
	 * The old chart is detached before the field changes, so deactivate still sees the previous
	 * chart. Passing null only detaches and falls back to the default stylesheet.
	 */
	public void setChart(Chart chart) {
		if (this.chart != null) {
			deactivate();
		}
		this.chart = chart;
		if (this.chart != null) {
			activate();
		}
	}

	@SuppressWarnings("unchecked")
	public Chart<? extends Projector> getChart() {
		return chart;
	}

	/**
	 * Returns the chart.
	 * 
	 * @deprecated use {@link #getChart()}
	 * @see #getChart()
	 */
	@Deprecated
	public Chart chart() {
		return getChart();
	}

	/**
	 * Called when chart is set
	 */
	protected void activate() {
		// Assumes getChart() is non-null; setChart calls this only after assigning a non-null
		// chart.
		style.setParentStylesheet(getChart().getStyle());
	}

	/**
	 * Called when chart is unset
	 */
	protected void deactivate() {
		// reset stylesheet
		style.setParentStylesheet(Stylesheet.defaultStylesheet);
	}

	/**
	 * Disposes all resources used by this instance. Should be manually called
	 * if the instance isn't used any longer.
	 */
	public void dispose() {
		// dirty is cleared last so that finalize skips a second dispose once this has run.
		style.removeListener(stylesheetLlistener);
		style.dispose();
		dirty = false;
	}

	@Override
	protected void finalize() throws Throwable {
		// Disposes only if dispose was never called explicitly.
		if (dirty) {
			dispose();
		}
		super.finalize();
	}

	/**
	 * Returns style of type paint.
	 */
	public PaintStyle<E> getPaintStyle() {
		return paintStyle;
	}

	/**
	 * Returns the style of the given type or null if it is not available.
	 */
	public AbstractStyle getStyle(StyleType type) {
		// Background image, gradient and hatch styles are reached only through paintStyle, so they
		// are null when paintStyle is null. Any other type yields null.
		if (type == StyleType.PAINT) {
			return paintStyle;
		} else if (type == StyleType.BACKGROUNDIMG) {
			if (paintStyle != null) {
				return paintStyle.getBackgroundImageStyle();
			}
		} else if (type == StyleType.GRADIENT) {
			if (paintStyle != null) {
				return paintStyle.getGradientStyle();
			}
		} else if (type == StyleType.HATCH) {
			if (paintStyle != null) {
				return paintStyle.getHatchStyle();
			}
		}
		return null;
	}

	/**
	 * Returns self object. Can be overridden for interactive listeners
	 * registration
	 */
	public Object getParent() {
		return this;
	}

	/**
	 * Returns bounds of the chart object. Can be overridden for interactive
	 * listeners registration.
	 */
	public Rectangle2D getChartObjectBounds() {
		return null;
	}

	/**
	 * Returns chart object style
	 */
	public Style getStyle() {
		return style;
	}

	/**
	 * Copies all properties from specified chart object.
	 */
	public void copy(AbstractChartObject<?> other) {
		// Only the style is copied; chart, visibility and sort position are left as they are.
		style.copyStyle(other.style);
	}

	/**
	 * Any stylesheet change triggers a relayout of the chart. While detached from a chart,
	 * invalidate does nothing.
	 */
	class StylesheetListenerImpl extends StylesheetListenerAdapter implements
			Serializable {
		private static final long serialVersionUID = -4744345578581713553L;

		public void stylesheetChanged(Stylesheet stylesheet) {
			invalidate();
		}

	}

}
