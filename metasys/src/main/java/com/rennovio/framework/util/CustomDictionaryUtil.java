package com.rennovio.framework.util;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the site's custom enumerations: a file of the site holding
 * &lt;customEnumerations&gt;&lt;enumSet id=".."&gt;&lt;member id=".."&gt;text&lt;/member&gt;...&lt;/enumSet&gt;...
 */
public final class CustomDictionaryUtil {

	private static final Logger logger = Logger.getLogger(CustomDictionaryUtil.class);
	/** The file type under which the site keeps its custom enumerations. */
	public static final int CUSTOM_ENUM_FILE_TYPE = 904;
	public static final String ENUM_SET = "enumSet";
	public static final String MEMBER = "member";

	private CustomDictionaryUtil() {
	}

	/**
	 * @return the custom enumerations element of the site, or null when it has none
	 */
	public static Element getCustomEnumXML(FullyQualifiedReference siteReference, ItemMonitoringAndCommandingWSImpl webService) {
		try {
			return ItemMonitoringAndCommandingWS.readFileXml(siteReference == null ? "" : siteReference.toString(), CUSTOM_ENUM_FILE_TYPE);
		} catch (CommandExecutionException e) {
			logger.error("Unable to read the custom enumerations: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the ids of the enumeration sets the element holds
	 */
	public static List<Integer> getEnuemrationIDSfromXML(Element customEnums) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Node n = customEnums.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ENUM_SET.equals(n.getNodeName())) {
				try {
					ids.add(Integer.valueOf(((Element) n).getAttribute("id")));
				} catch (NumberFormatException e) {
					logger.warn("Enumeration set without a numeric id");
				}
			}
		}
		return ids;
	}
}
