package com.rennovio.metasys.command.remote;

import com.rennovio.domain.getClassidProductVersion.ClassidProductVersionList;
import com.rennovio.domain.getUpdateVersions.ReleasePatchVersionList;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static entry points of the archive service of the configuration tool.
 */
public final class ArchiveWS {

	private ArchiveWS() {
	}

	private static Properties properties(String method) throws CommandExecutionException {
		Properties p = new Properties();
		p.putAll(RemoteCommandUtil.getCommandProperties("ArchiveWS.properties", ArchiveWS.class));
		p.setProperty(AbstractRemoteCommand.METHOD, method);
		return p;
	}

	/** A call of the archive service answering an element. */
	static final class ArchiveCall extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;
		private Element result;

		ArchiveCall(String method) throws CommandExecutionException {
			super(properties(method));
		}

		@Override
		public void execute() throws CommandExecutionException {
			Dispatcher d = DispatcherHome.getInstance().getDispatcher();
			try {
				result = d.dispatch(this);
			} finally {
				d.close();
			}
		}

		Element run() throws CommandExecutionException {
			processCommand();
			return result;
		}
	}

	/**
	 * @return the result element holding "instance" elements: instance numbers free in the archive
	 */
	public static Element GetAvailableInstanceIds(int count) throws CommandExecutionException {
		ArchiveCall c = new ArchiveCall("GetAvailableInstanceIds");
		c.put("count", String.valueOf(count));
		return c.run();
	}

	/**
	 * Loads the simulation of a device from the archive.
	 *
	 * @return the status code, or null when the server answered none
	 */
	public static Integer LoadSimulationDevice(String reference) throws CommandExecutionException {
		LoadSimulationDeviceRmtCmd cmd = new LoadSimulationDeviceRmtCmd(properties("LoadSimulationDevice"));
		cmd.setReference(reference);
		cmd.processCommand();
		return cmd.getResult();
	}

	/**
	 * Checks a user's credentials against the security databases of the devices in the archive.
	 *
	 * @return for each device, whether the credentials are valid there
	 */
	public static Map<String, Boolean> AutheticateDeviceArchive(String[] deviceReferences, String userName, String password)
			throws CommandExecutionException {
		ArchiveCall c = new ArchiveCall("AuthenticateDeviceArchive");
		c.put("devices", deviceReferences);
		c.put("userName", userName);
		c.put("password", password);
		Element r = c.run();
		Map<String, Boolean> m = new LinkedHashMap<String, Boolean>();
		NodeList l = r == null ? null : r.getElementsByTagName("device");
		for (int i = 0; l != null && i < l.getLength(); i++) {
			Node n = l.item(i);
			Element e = (Element) n;
			m.put(e.getAttribute("reference"), Boolean.valueOf(e.getAttribute("authenticated")));
		}
		return m;
	}

	/**
	 * @return the product versions of the device classes the archive knows
	 */
	public static ClassidProductVersionList GetProductClassidVersion() throws CommandExecutionException {
		ArchiveGetProductClassidVersionRmtCmd cmd = new ArchiveGetProductClassidVersionRmtCmd(properties("GetProductClassidVersion"));
		cmd.processCommand();
		return cmd.getResult();
	}

	/**
	 * @return the releases and their latest patches
	 */
	public static ReleasePatchVersionList GetUpdateVersions() throws CommandExecutionException {
		ArchiveGetUpdateVersionsRmtCmd cmd = new ArchiveGetUpdateVersionsRmtCmd(properties("GetUpdateVersions"));
		cmd.processCommand();
		return cmd.getResult();
	}
}
