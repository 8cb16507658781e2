/*
 * Adds text labelling to the base marker: a text style taken from the marker's shared Style, a
 * text painter, a chart reference and a flag for non-fitting bars. The constructor sets the
 * default colours, getStyle serves TEXT requests itself, and applyConstraints runs each constraint
 * in turn against this marker.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * Base class for the markers with text labels
 */
public abstract class AbstractTextMarker extends AbstractMarker
{
	private static final long serialVersionUID = 8453835278957885829L;
	protected final static Color defaultBackground = new Color(250, 250, 200);

	protected TextStyle <MarkerTextPaintTags> textStyle;
	protected AbstractTextPainter painter;
	protected Chart<Projector2D> chart;
	private boolean isAdjustingForNonFittingBars;

	public AbstractTextMarker()
	{
		super();
		// The text style comes from the Style built in the superclass constructor, so it must be
		// read after super() has run.
		textStyle = (TextStyle<MarkerTextPaintTags>)style.getTextStyle();
		// Background starts as the pale default colour; foreground starts as black.
		paintStyle.setBackground(defaultBackground);
		paintStyle.setForeground(Color.black);
  	}

    /**
     * Returns a TextStyle object associated with this Marker object.
     */
	public TextStyle <MarkerTextPaintTags> getTextStyle()
	{
		return textStyle;
	}

    /**
     * Returns textPainter object associated with this Marker object.
     */
	public AbstractTextPainter getPainter()
	{
        return this.painter;
    }

	/**
     * Returns a Style object associated with object instance.
     */
	public AbstractStyle getStyle(StyleType type)
	{
		// Only TEXT is answered here; PAINT, BACKGROUNDIMG, GRADIENT and HATCH fall through to the
		// paint-style lookup in AbstractMarker.
		if(type == StyleType.TEXT){
			return textStyle;
		}else{
			return super.getStyle(type);
		}
	}

	public Object getParent()
	{
		return this;
	}

	public void applyConstraints(MarkerConstraints markerContraints[],
		AbstractGraphics g, Projector projector)
	{
		// For each constraint, applyTo places the marker, prepare lays it out, and getBounds is
		// read only after that for labeled constraints. reset then runs before the next constraint
		// is applied.
		for(MarkerConstraints markerConstraint : markerContraints){
			markerConstraint.applyTo(this, projector);
			prepare(g);
			if(markerConstraint instanceof LabeledMarkerConstraints){
				((LabeledMarkerConstraints)markerConstraint).setLabelBounds(getBounds());
			}
			reset();
		}
	}

	public boolean isAdjustingForNonFittingBars()
	{
		return isAdjustingForNonFittingBars;
	}

	public void setAdjustingForNonFittingBars(boolean isAdjustingForNonFittingBars)
	{
		this.isAdjustingForNonFittingBars = isAdjustingForNonFittingBars;
	}
}
