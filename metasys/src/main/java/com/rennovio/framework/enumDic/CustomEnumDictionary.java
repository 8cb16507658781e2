package com.rennovio.framework.enumDic;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.util.CustomDictionaryUtil;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An enumeration set the site defines itself, read from its custom enumerations.
 */
public class CustomEnumDictionary extends EnumDictionary {

	private final FullyQualifiedReference siteReference;
	private String name;

	/**
	 * @param customEnums the custom enumerations element of the site (may be null: the set is then empty)
	 */
	public CustomEnumDictionary(int id, FullyQualifiedReference siteReference, Element customEnums,
			ItemMonitoringAndCommandingWSImpl webService) {
		super(id);
		this.siteReference = siteReference;
		for (Node n = customEnums == null ? null : customEnums.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && CustomDictionaryUtil.ENUM_SET.equals(n.getNodeName())
					&& String.valueOf(id).equals(((Element) n).getAttribute("id"))) {
				name = ((Element) n).getAttribute("name");
				for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && CustomDictionaryUtil.MEMBER.equals(m.getNodeName())) {
						put(Integer.parseInt(((Element) m).getAttribute("id")), m.getTextContent().trim());
					}
				}
			}
		}
	}

	public FullyQualifiedReference getSiteReference() {
		return siteReference;
	}

	/**
	 * @return the set's name, or null
	 */
	public String getName() {
		return name;
	}
}
