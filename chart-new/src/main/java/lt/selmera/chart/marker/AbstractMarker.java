package lt.selmera.chart.marker;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base for 2D markers. Each marker owns a Style tagged "marker", its paint style, and a projected
 * location point that is reused on every setLocation.
 */
public abstract class AbstractMarker implements Marker, Serializable
{	
	private static final long serialVersionUID = 9003949938593298447L;
	public final Style style;
	protected MetaDataModel metaModel;
	protected PaintStyle<AbstractPaintTags> paintStyle;
	protected Point2D projectedLocation;
	protected ChartObjectsMap map;
	protected boolean dirty = true;

	private boolean visible;

    public AbstractMarker()
	{
		super();
		this.metaModel = new MetaDataModel();
		// The style is named after the concrete runtime class, so each subclass gets its own style
		// name.
		this.style = new Style(getClass().getName());
		this.style.setTag("marker");
		// paintStyle is the style's own paint style, so changes through it, such as transparency,
		// land in style.
		paintStyle = (PaintStyle<AbstractPaintTags>)style.getPaintStyle();
		this.projectedLocation = new Point2D();
		this.map = null;
		this.visible = true;
	}

	public void setEntity(ChartEntity chartEntity)
	{
	}

	public void prepare(AbstractGraphics g)
	{
	}

	public void draw(AbstractGraphics g, SeriesPaintTags paintTags)
	{
		// An invisible marker draws nothing. Otherwise drawing goes to the three-argument draw
		// with this marker's style.
		if(!isVisible()){
			return;
		}else{
			draw(g, paintTags, style);
		}
	}

	public void reset()
	{
	}

	public void setTextAlignment(Alignment align, Alignment bottom)
	{
	}
	
   /**
     * Returns a MetaDataModel object associated with this ChartObject.
     */
	public MetaDataModel getMetaModel()
	{
		return metaModel;
	}

	public void setMetaModel(MetaDataModel metaModel)
	{
		this.metaModel = metaModel;
	}

   /**
     * Returns a PaintStyle object associated with this ChartObject.
     */
	public PaintStyle<AbstractPaintTags> getPaintStyle()
	{
		return paintStyle;
	}

	public void setLocation(Projector projector, GeneralPoint location)
	{
		// The projector writes into the existing projectedLocation object instead of a new point
		// per call.
		projector.project(location, projectedLocation);
	}

	public void dispose()
	{
		// Clearing dirty keeps finalize from calling dispose a second time.
		dirty = false;
	}

	protected void finalize() throws Throwable
	{
		if(dirty){
			dispose();
			dirty = false;
		}
		super.finalize();
	}

	/**
     * Sets marker transparency value.
     * @param value color transparency value, must be 0..255
	 */
	public void setTransparencyValue(int value)
	{
		// Clamp to 0..255, then scale to an alpha of 0..1; for example 51 gives 0.2.
		if(value < 0){
			value = 0;
		}else if(value > 255){
			value = 255;
		}
        this.paintStyle.setComposite(AlphaComposite.getInstance(
			AlphaComposite.SRC_OVER, (float)value / 255.0f));
    }
	
    /**
     * Returns marker transparency value.
     * @return color transparency value, 0..255
     */
	public int getTransparencyValue()
	{
		Composite composite = paintStyle.getComposite();
		if(composite instanceof AlphaComposite){
			// The cast truncates, so the value can come back one lower than was set: alpha 0.5
			// gives 127. Without an AlphaComposite this reports 255.
			return (int)(((AlphaComposite)composite).getAlpha() * 255f);
		}
		return 255;
	}
	
    /**
     * Returns a style object associated with object instance.
     */
	public AbstractStyle getStyle(StyleType type)
	{
		// PAINT returns paintStyle even if null. The other types return null when paintStyle is
		// null or the type is not handled.
		if(type == StyleType.PAINT){
			return paintStyle;
		}else if(type == StyleType.BACKGROUNDIMG){
			if(paintStyle != null){
				return paintStyle.getBackgroundImageStyle();
			}
		}else if(type == StyleType.GRADIENT){
			if(paintStyle != null){
				return paintStyle.getGradientStyle();
			}
        }else if(type == StyleType.HATCH){
            if(paintStyle != null){
				return paintStyle.getHatchStyle();
			}
		}
		return null;
	}
	
   /**
	 * Computes rectangle surrounding the Marker object
	 */
	public Rectangle2D getChartObjectBounds()
	{
		return getBounds();
	}

	public Object getParent()
	{
		return this;
	}
	
   /**
     * Sets indexed image map
     * @param map Map where mapping will be stored
     */
	public void setChartObjectsMap(ChartObjectsMap map)
	{
		// A null map is ignored, so this setter cannot remove a map once set, and
		// clearChartObjectsMap does nothing here.
		if(map != null){
			this.map = map;
		}
	}
		
	public void clearChartObjectsMap()
	{
	}
		
   /**
     * Maps ChartObject's Primitive using the ChartObjectsMap, if one is set.
     *
     * @param paintTags paint context in which ChartObject renderes itself
	 * @param primitive the Primitive to map
     */
	protected void mapChartObject(AbstractPaintTags paintTags,
		Primitive primitive)
	{
		// With no map set, nothing is recorded.
		if(map != null){
			map.mapChartObject(this, paintTags, primitive);
		}
	}
	
   /**
     * Determines, whether component will be visible or not.
     * @return visibility state
     */
	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}	
}
