/*
 * Holds the site's product versions in one static list that loadSiteVersionInfo fills by sending
 * GetVersionsRmtCmd through the dispatcher and turning the versionList element of the answer into
 * a VersionList. The getters read that shared list under the same class lock as the load, so a
 * reader never sees it half set. Until a load succeeds the list is null and getMetasysVersion and
 * getGraphicsPlusVersion both give version 0; a failed load leaves any earlier list in place.
 */
package com.rennovio.metasys.version;

import com.rennovio.domain.getversions.ProductId;
import com.rennovio.domain.getversions.VersionList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The versions of the products installed on the site, read once after the login.
 */
public final class SiteVersionInfo {

	private static final Logger logger = Logger.getLogger(SiteVersionInfo.class);
	/**
	 * Fallback for a missing list or a number that is not dotted digits; it compares equal to 0,
	 * 0.0 and so on.
	 */
	private static final VersionNumber NONE = new VersionNumber("0");
	private static VersionList versions;

	private SiteVersionInfo() {
	}

	/** The call that reads the versions. */
	static final class GetVersionsRmtCmd extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;
		/**
		 * Set by execute; stays null if execute throws before the factory returns.
		 */
		VersionList result;

		GetVersionsRmtCmd(Properties p) {
			super(p);
		}

		@Override
		public void execute() throws CommandExecutionException {
			// The finally block closes the dispatcher even when dispatch or the mapping throws.
			Dispatcher d = DispatcherHome.getInstance().getDispatcher();
			try {
				Element r = d.dispatch(this);
				Element e = r == null ? null : (Element) r.getElementsByTagName("versionList").item(0);
				result = (VersionList) BusinessObjectFactory.createBusinessObject(VersionList.class, e);
			} finally {
				d.close();
			}
		}
	}

	/**
	 * Reads the versions from the server; on failure every version reads as 0.
	 */
	public static synchronized void loadSiteVersionInfo() {
		Properties p = new Properties();
		// The request's properties come from a resource beside this class; if it is missing, the
		// stream is null, p.load throws, and the catch below logs it.
		try (InputStream in = SiteVersionInfo.class.getResourceAsStream("GetVersionsRmtCmd.properties")) {
			p.load(in);
			GetVersionsRmtCmd cmd = new GetVersionsRmtCmd(p);
			cmd.processCommand();
			// Assigned only after processCommand returns, so a failed call keeps the previous
			// list.
			versions = cmd.result;
		} catch (IOException | CommandExecutionException | RuntimeException e) {
			logger.error("Unable to read the site versions: " + e.getMessage());
		}
	}

	public static synchronized VersionList getVersionList() {
		return versions;
	}

	private static VersionNumber version(ProductId product) {
		VersionList v = getVersionList();
		// A null list, or a number isVaildVersionNumber rejects (null included), gives NONE
		// instead of a parsed version.
		String n = v == null ? null : v.find(product).getNumber();
		return VersionNumber.isVaildVersionNumber(n) ? new VersionNumber(n) : NONE;
	}

	public static VersionNumber getMetasysVersion() {
		return version(ProductId.METASYS);
	}

	public static VersionNumber getGraphicsPlusVersion() {
		return version(ProductId.METASYS_GRAPHICS_PACKAGE);
	}
}
