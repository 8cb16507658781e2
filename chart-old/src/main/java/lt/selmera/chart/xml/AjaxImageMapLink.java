/*
 * Pairs a chart entity with an optional id and builds the id attribute of an area tag from that
 * entity and its parent chain. AjaxImageMap matches links to entities through getEntity and
 * renders no tag for links whose id is null.
 */
package lt.selmera.chart.xml;

import java.util.Enumeration;
import java.util.Properties;

import lt.selmera.chart.ChartEntity;

public class AjaxImageMapLink {
	// constructors

	public AjaxImageMapLink(ChartEntity entity, String id) {
		this.entity = entity;
		this.id = id;
	}

	public AjaxImageMapLink(ChartEntity entity) {
		this.entity = entity;
		this.id = null;
	}

	// accessors

	public ChartEntity getEntity() {
		return entity;
	}

	// ====================================================================
	// utilities

	/**
	 * Builds a string of ",key:value" pairs for all the given properties.
	 */
	protected String buildProperties(Properties attrs) {
		StringBuffer buff = new StringBuffer();

		// Key order follows the hash enumeration of Properties, not the order in which properties
		// were filled.
		Enumeration e = attrs.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();

			buff.append(',');
			buff.append(key);
			buff.append(":");
			buff.append(attrs.getProperty(key));
		}

		return buff.toString();
	}

	public String buildHTMLdef(ChartEntity entity) {
		Properties attrs = new Properties();
		ChartEntity e = entity;
		// Sheets of the entity and of each parent in turn are filled into one Properties object.
		// Example: id L1 and a single property color=red yield id="L1,color:red".
		while (e != null) {
			e.fillEntitySheet(attrs);
			e = e.getParentEntity();
		}

		StringBuffer ret = new StringBuffer().append("id=\"").append(id)
				.append(buildProperties(attrs)).append("\"");

		return ret.toString();
	}

	// ====================================================================
	// Attributes

	private final ChartEntity entity;

	public String id;
}
