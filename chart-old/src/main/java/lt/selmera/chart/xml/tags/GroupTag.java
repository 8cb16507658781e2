package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for an lt.selmera.chart.Group component. It carries only a name.
 */
public class GroupTag extends UIComponentTag {
	
	private String name = null;

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Group";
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
		// The name is left off when unset, since the JSF attribute map takes no null values.
		if (name != null) {
			component.getAttributes().put("name", name);
		}
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		super.release();
		name = null;
	}	

	/**
	 * Returns name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name property.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
