/*
 * Abstract tag base giving chart components one fixed renderer type.
 */
package lt.selmera.chart.xml.tags;

import lt.selmera.chart.xml.tags.ajax.BaseTag;

public abstract class ChartComponentTag extends BaseTag
{
	/**
	 * Subclasses get the JSF button renderer type unless they override this.
	 */
	public String getRendererType() {
		return("javax.faces.Button");
	}
}
