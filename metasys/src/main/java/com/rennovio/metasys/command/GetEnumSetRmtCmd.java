/*
 * Reads one enumeration set from the server into an EnumDictionary. execute first copies the
 * inherited dictionary id and site reference into the request. It then walks the answer's member
 * elements, keeps those in the optional subset, and appends any additional items. The dispatcher
 * is closed in every case.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.enumDic.EnumDictionary;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one enumeration set (its members and their texts) from the server.
 */
public class GetEnumSetRmtCmd extends EnumDictionaryCommand {

	private static final long serialVersionUID = 1L;
	private EnumDictionary results;

	public GetEnumSetRmtCmd(Properties properties) {
		super(properties);
	}

	@Override
	public void execute() throws CommandExecutionException {
		put("dictionaryID", String.valueOf(dictionaryID));
		// The reference is only sent when a site device is set, so the request may carry the id
		// alone.
		if (siteDeviceReference != null) {
			put("reference", siteDeviceReference.toString());
		}
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		try {
			Element result = dispatcher.dispatch(this);
			EnumDictionary d = new EnumDictionary(dictionaryID);
			if (result != null) {
				for (Node n = firstMembers(result); n != null; n = n.getNextSibling()) {
					// Text and whitespace nodes, and elements without an id attribute, are
					// skipped.
					if (n instanceof Element && ((Element) n).hasAttribute("id")) {
						// A non-numeric id throws NumberFormatException out of execute.
						int id = Integer.parseInt(((Element) n).getAttribute("id"));
						// A null subset keeps every member. Otherwise only listed ids, such as {1,
						// 3}, are kept.
						if (subSet == null || subSet.contains(id)) {
							d.put(id, n.getTextContent().trim());
						}
					}
				}
			}
			// Extra items go in after the server's members.
			if (additionalItems != null) {
				for (Map.Entry<Integer, String> e : additionalItems.entrySet()) {
					d.put(e.getKey(), e.getValue());
				}
			}
			results = d;
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Finds the first element child of the answer. If that element has no id attribute or is named
	 * enumSet, the members are its children. So for <result><enumSet><m
	 * id="1">On</m></enumSet></result>, the walk starts inside enumSet. Otherwise that element is
	 * itself the first member.
	 */
	private static Node firstMembers(Element result) {
		Node n = result.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		// && binds tighter than ||. getLocalName is null for nodes built without namespace
		// support, so the name test only matches namespace-aware answers.
		if (n != null && !((Element) n).hasAttribute("id") || n != null && ((Element) n).getLocalName() != null
				&& "enumSet".equals(((Element) n).getLocalName())) {
			// This may return a text node. The caller's loop skips non-elements.
			return n.getFirstChild();
		}
		return n;
	}

	@Override
	public EnumDictionary getResults() {
		return results;
	}
}
