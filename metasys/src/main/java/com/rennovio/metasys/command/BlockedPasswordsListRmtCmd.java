/*
 * Fetches the server's list of blocked passwords and formats it for display. execute fills the
 * list from the reply. getBlockedPasswords returns the list sorted and laid out in columns, or
 * null if nothing was received.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BlockedPasswordsListRmtCmd extends AbstractRemoteCommand {
	private List<String> blockedPasswords;

	public BlockedPasswordsListRmtCmd(Properties properties) {
		super(properties);
	}

	/**
	 * @return the blocked password list
	 */
	public String getBlockedPasswords(){
		StringBuilder sb = new StringBuilder();
		String formatString = "%-25s";
		int passwordsPerLine = 3;
		// Returns null when execute has not run or found no entries.
		if((blockedPasswords == null) || (blockedPasswords.size() == 0)){
			return null;
		} else {
			// Sorting the full-range sublist sorts the stored list itself, so the sorted order
			// persists.
			Collections.sort(blockedPasswords.subList(0, blockedPasswords.size()));
			// Example: for a, b, c, d, the first line is three spaces, then a, b and c each padded
			// to 25 characters, then a newline; the second line is three spaces and d padded.
			for(int i = 1; i <= blockedPasswords.size(); i++){
				if((i-1) % passwordsPerLine == 0){
					sb.append("   ");
				}
				sb.append(String.format(formatString, blockedPasswords.get(i-1).trim()));
				if((i) % passwordsPerLine == 0){
					sb.append("\n");
				}
			}
		}

		// The final character is dropped; when the count is a multiple of three, that is the
		// trailing newline.
		return sb.substring(0, sb.length()-1);
	}

	public void execute() throws CommandExecutionException {
		Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
		Element response = null;
		try {
			response = dispatcher.dispatch(this);
			if(response != null){
				NodeList blockedPasswordsList = response.getElementsByTagName("BlockedPasswords");
				for(int i = 0; i < blockedPasswordsList.getLength(); i++){
					Element blockedPasswords = (Element) blockedPasswordsList.item(i);
					NodeList blockedPasswordsNodeList = blockedPasswords.getChildNodes();
					// A fresh list is made for each BlockedPasswords element, so with several
					// elements only the last one's entries are kept.
					this.blockedPasswords = new ArrayList<String>();
					for(int j = 0; j < blockedPasswordsNodeList.getLength(); j++){
						Element theBlockedPassword = (Element) blockedPasswordsNodeList.item(j);
						// Children with no content are skipped, and the text of the others is
						// trimmed.
						if(theBlockedPassword.getFirstChild() != null){
							this.blockedPasswords.add(theBlockedPassword.getTextContent().trim());
						}
					}
				}
			}
		} finally {
			dispatcher.close();
		}
	}
}
