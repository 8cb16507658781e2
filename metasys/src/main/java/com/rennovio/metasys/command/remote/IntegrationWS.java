package com.rennovio.metasys.command.remote;

import org.w3c.dom.Element;

import com.rennovio.domain.getengview.EngNavView;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;

/**
 * The site's integration service: an integration's engineering view (the field bus as it is seen
 * online, level by level).
 */
public final class IntegrationWS {

	private IntegrationWS() {
	}

	/**
	 * @param reference the integration
	 * @param engParam1 0 for the integration's devices, else the device (its bus address)
	 * @param engParam2 the part of the device to read below (0: its points)
	 * @param engParam3 the name of that part, or ""
	 * @return the node read with its children, or the server's error
	 */
	public static EngNavView getEngineeringNavView(String reference, long engParam1, long engParam2, String engParam3)
			throws CommandExecutionException {
		ServiceCall c = new ServiceCall("/com/rennovio/metasys/command/ReadPropertiesRmtCmd.properties", IntegrationWS.class,
				"GetEngineeringNavView");
		c.put("reference", reference);
		c.put("engParam1", String.valueOf(engParam1));
		c.put("engParam2", String.valueOf(engParam2));
		c.put("engParam3", engParam3 == null ? "" : engParam3);
		return (EngNavView) BusinessObjectFactory.createBusinessObject(EngNavView.class, firstElement(c.run()));
	}

	private static Element firstElement(Element e) {
		for (org.w3c.dom.Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
