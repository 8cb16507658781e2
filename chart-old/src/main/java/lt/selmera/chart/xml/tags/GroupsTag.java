/*
 * Creates an lt.selmera.chart.Groups component; it adds no attributes, so only the base tag's
 * standard properties reach the component.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.webapp.UIComponentTag;

public class GroupsTag extends UIComponentTag {

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Groups";
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getRendererType()
	 */
	public String getRendererType() {
		return null;
	}
	
}
