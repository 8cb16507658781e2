/*
 * Fetches the password complexity rules from the server by dispatching itself, and renders the XML
 * reply as an HTML block of nested ordered lists. The caller should set details with setDetails,
 * call execute, and then read the HTML from getMessages. Complete-password rules become top-level
 * items. Each configurable section adds its heading as an item followed by a sub-list, and a rule
 * with ChildRule elements gets a third-level list. The dispatcher is closed in every case.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides a string representation of the Password Complexity rules.
 */
public class PasswordComplexityRulesRmtCmd extends AbstractRemoteCommand {

	/**
	 * Stays null until execute receives a non-null result, so getMessages returns null before that
	 * or when the server sends nothing.
	 */
	private StringBuilder rules;

	public PasswordComplexityRulesRmtCmd(Properties details) {
		super(details);
	}

	public StringBuilder getMessages() {
		return rules;
	}

	@Override
	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		
		try {
			Element result = dispatcher.dispatch(this);
			if (result != null) {
				rules = new StringBuilder("<html>");
				rules.append("<br/>");

				// Get the heading value.
				NodeList nodeList = result.getElementsByTagName("Heading");
				// getElementsByTagName searches all descendants, so this is the first Heading in
				// document order, and at least one is assumed to exist.
				rules.append(nodeList.item(0).getTextContent());
				rules.append("<br/>");

				// This outer list is closed only after both rule groups have been appended.
				rules.append("<ol compact style=\"margin: 0 0 0 15;\">");

				// Get any Complete Password validation rules.
				nodeList = result.getElementsByTagName("CompletePasswordValidationRules");
				for (int i = 0; i < nodeList.getLength(); i++) {

					Element n = (Element) nodeList.item(i);
					NodeList childs = n.getChildNodes();
					for (int j = 0; j < childs.getLength(); j++) {
						// Only element children are rules; whitespace text nodes are skipped.
						if (childs.item(j).getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Element nChild = (Element) childs.item(j);
						String value = nChild.getTextContent();

						if (value != null) {
							rules.append("<li>" + value + "</li>");
						}
					}
				}
				
				// Each configurable section adds its own heading as an item and then a nested list
				// with upper-case Roman numbering, which is closed once per section.
				nodeList = result.getElementsByTagName("ConfigurablePasswordValidationRules");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element child = (Element)nodeList.item(i);
					NodeList list = child.getElementsByTagName("Heading");
					if (list != null) {
						// Only the first Heading under the section is used; a section without one
						// throws a NullPointerException here.
						rules.append("<li>" + list.item(0).getTextContent() + "</li>");
					}
					
					rules.append("<ol compact style=\"margin: 0 0 0 15;\" type=\"I\">");

					NodeList childrulesnodes = child.getElementsByTagName("Rule");
					for (int j = 0; j < childrulesnodes.getLength(); j++) {
						Element childrule = (Element)childrulesnodes.item(j);
						NodeList childChildRules = childrule.getElementsByTagName("ChildRule");
						// A rule that contains ChildRule elements is shown as its heading plus a
						// lower-case Roman sub-list. Any other rule contributes its whole text
						// content as one item.
						if (childChildRules.getLength()  > 0) {
							NodeList nl = childrule.getElementsByTagName("Heading");
							rules.append("<li>" + nl.item(0).getTextContent() + "</li>");
							
							rules.append("<ol compact style=\"margin: 0 0 0 15;\" type=\"i\">");

							for (int k = 0; k < childChildRules.getLength(); k++) {
								Node rule = childChildRules.item(k);
								rules.append("<li>" + rule.getTextContent() + "</li>");
							}
							
							rules.append("</ol>");
						} else {
							rules.append("<li>" + childrule.getTextContent() + "</li>");
						}
					}

					rules.append("</ol>");

			}
			rules.append("</ol>");
			rules.append("</html>");
		}
		} finally {
			dispatcher.close();
		}
	}

	/**
	 * Set the details for this remote command
	 * 
	 * @param userName
	 *            the user name
	 * @param language
	 *            the Locale
	 */
	public void setDetails(String userName, String language) {
		// The user name is always put, even when null; the language key is added only when a
		// language is given, so the server sees no language entry otherwise.
		put("userName", userName);
		if (language != null) {
			put("language", language);
		}
	}
}
