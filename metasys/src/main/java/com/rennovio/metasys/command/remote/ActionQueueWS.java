package com.rennovio.metasys.command.remote;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.rennovio.framework.command.CommandExecutionException;

/**
 * Static entry point of the site's action queue (the device work sent through the ActionQ).
 */
public final class ActionQueueWS {

	private ActionQueueWS() {
	}

	/**
	 * @param reference the site
	 * @return the queue's entries, oldest first, each as the site words it
	 */
	public static List<String> getActionQueue(String reference) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("getactionqueue.properties", ActionQueueWS.class, "GetActionQueue");
		c.put("reference", reference);
		Element r = c.run();
		List<String> entries = new ArrayList<String>();
		NodeList l = r == null ? null : r.getElementsByTagName("entry");
		for (int i = 0; l != null && i < l.getLength(); i++) {
			entries.add(((Element) l.item(i)).getAttribute("text"));
		}
		return entries;
	}
}
