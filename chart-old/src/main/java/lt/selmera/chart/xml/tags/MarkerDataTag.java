package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for one lt.selmera.chart.MarkerData entry: a name, plus x and y kept as the raw strings from
 * the page.
 */
public class MarkerDataTag extends UIComponentTag {
	
	private String name = null;
	private String x = null;
	private String y = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.MarkerData";
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getRendererType()
	 */
	public String getRendererType() {
		return null;
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#setProperties(UIComponent)
	 */
	protected void setProperties(UIComponent component) {
		super.setProperties(component);
		if (name != null) {
			component.getAttributes().put("name", name);
		}
		// x and y are sent independently, so the component may receive one without the other.
		if (x != null) {
			component.getAttributes().put("x", x);
		}
		if (y != null) {
			component.getAttributes().put("y", y);
		}		
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		name = null;
		x = null;
		y = null;
	}

	/**
	 * Set name property.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set x property.
	 */
	public void setX(String x) {
		this.x = x;
	}
	
	/**
	 * Returns x property.
	 */
	public String getX() {
		return x;
	}
	
	/**
	 * Set y property.
	 */
	public void setY(String y) {
		this.y = y;
	}
	
	/**
	 * Returns y property.
	 */
	public String getY() {
		return y;
	}
	
}
