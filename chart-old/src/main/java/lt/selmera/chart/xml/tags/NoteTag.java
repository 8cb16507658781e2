package lt.selmera.chart.xml.tags;

import javax.faces.webapp.UIComponentTag;

/**
 * Tag for an lt.selmera.chart.Note component, with no attributes of its own.
 */
public class NoteTag extends UIComponentTag {
	
	/** 
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Note";
	}

	/** 
	 * @see javax.faces.webapp.UIComponentTag#getRendererType()
	 */
	public String getRendererType() {
		return null;
	}

}
