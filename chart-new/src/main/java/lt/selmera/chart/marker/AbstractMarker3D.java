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
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This abstract class implements default Marker3D functionality.
 * This marker is located in a single point in 3D depth.
 */
public abstract class AbstractMarker3D implements Marker, Serializable
{
	/**
	 * Unlike the 2D marker, setLocation keeps the given 3D point and the projector rather than
	 * projecting at once. A selection id is also tracked.
	 */
	private static final long serialVersionUID = 4188882194916038453L;
	public final Style style;
	protected MetaDataModel metaModel;
	protected PaintStyle<AbstractPaintTags> paintStyle;
	
	protected boolean dirty = true;
	protected Point3D projectedLocation;
	protected Projector projector;
	protected ChartObjectsMap map;
	private boolean visible;
	private int selectionId;

    public AbstractMarker3D()
	{
		super();
		this.metaModel = new MetaDataModel();
		// Unlike the 2D marker, the style gets no name from the runtime class.
		this.style = new Style();
		this.style.setTag("marker");
		// paintStyle is the style's own paint style, so transparency changes land in style.
		paintStyle = (PaintStyle<AbstractPaintTags>)style.getPaintStyle();
		this.projectedLocation = new Point3D();
		visible = true;
		// -1 until setSelectionId is called.
		selectionId = -1;
	}

	public void setEntity(ChartEntity chartEntity)
	{
	}

	public void prepare(AbstractGraphics g)
	{
	}
	
	public void draw(AbstractGraphics g, SeriesPaintTags paintTags)
	{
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
		// The location must be a Point3D or the cast throws ClassCastException. The caller's point
		// object is kept as given, not copied.
		projectedLocation = (Point3D)location;
		this.projector = projector;
	}

	public void dispose()
	{
		dirty = false;
	}

	protected void finalize() throws Throwable
	{
		if(dirty){
			// Clearing dirty keeps finalize from calling dispose a second time.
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
			// The cast truncates, so alpha 0.5 reads back as 127. Without an AlphaComposite this
			// reports 255.
			return (int)(((AlphaComposite)composite).getAlpha() * 255f);
		}
		return 255;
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
		// Unlike the 2D marker, this reports no parent.
		return null;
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
     * Sets indexed image map
     * @param map - Map where mapping will be stored
     */
	public void setChartObjectsMap(ChartObjectsMap map)
	{
		// A null map is ignored, so a map once set stays.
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
	 * @param id mapping index of the Primitive
     */
	protected void mapChartObject(AbstractPaintTags paintTags, Primitive primitive,
		int id)
	{
		if(map != null){
			// The id is passed through so the map can index several primitives of one marker.
			map.mapChartObject(this, paintTags, primitive, id);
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

	public void setSelectionId(int selectionId)
	{
		this.selectionId = selectionId;
	}

	public int getSelectionId()
	{
		return selectionId;
	}
}
