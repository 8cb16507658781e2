package com.rennovio.metasys.command.remote;

import com.rennovio.domain.getClassidProductVersion.ClassidProductVersionList;
import com.rennovio.domain.getNetworkInterfaces.NetworkInterfaceList;
import com.rennovio.domain.getUpdateVersions.ReleasePatchVersionList;
import com.rennovio.framework.command.CommandExecutionException;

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
		return ServiceCall.properties("ArchiveWS.properties", ArchiveWS.class, method);
	}

	/**
	 * @return the result element holding "instance" elements: instance numbers free in the archive
	 */
	public static Element GetAvailableInstanceIds(int count) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("ArchiveWS.properties", ArchiveWS.class, "GetAvailableInstanceIds");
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
		ServiceCall c = new ServiceCall("ArchiveWS.properties", ArchiveWS.class, "AuthenticateDeviceArchive");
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
	 * @param definitionReference the equipment definition
	 * @param depth how far the serving relations are followed (1: the equipment the definition serves)
	 * @return the definition with the equipment it serves
	 */
	public static com.rennovio.domain.equipment.Definition getDefinitionEquipmentServingRelationships(String definitionReference, int depth)
			throws CommandExecutionException {
		ServiceCall c = new ServiceCall("ArchiveWS.properties", ArchiveWS.class, "GetDefinitionEquipmentServingRelationships");
		c.put("reference", definitionReference);
		c.put("depth", String.valueOf(depth));
		Element r = c.run();
		Node d = r == null ? null : r.getElementsByTagName("definition").item(0);
		return d == null ? null
				: (com.rennovio.domain.equipment.Definition) com.rennovio.framework.command.remote.BusinessObjectFactory
						.createBusinessObject(com.rennovio.domain.equipment.Definition.class, d);
	}

	/**
	 * @return the server's network interfaces (name, address, whether selected)
	 */
	public static NetworkInterfaceList GetNetworkInterfaces() throws CommandExecutionException {
		ArchiveGetNetworkInterfacesRmtCmd cmd = new ArchiveGetNetworkInterfacesRmtCmd(properties("GetNetworkInterfaces"));
		cmd.processCommand();
		return cmd.getResult();
	}

	/**
	 * @param id the chosen interface (its name)
	 */
	public static void SetSelectedNetworkInterface(String id) throws CommandExecutionException {
		ArchiveSetSelectedNetworkInterfaceRmtCmd cmd = new ArchiveSetSelectedNetworkInterfaceRmtCmd(properties("SetSelectedNetworkInterface"));
		cmd.setInterfaceId(id);
		cmd.processCommand();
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
