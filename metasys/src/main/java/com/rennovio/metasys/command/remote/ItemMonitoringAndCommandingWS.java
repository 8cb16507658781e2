package com.rennovio.metasys.command.remote;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.domain.getviewlist.ViewListData;
import com.rennovio.domain.report.GetReportResult;
import com.rennovio.domain.report.ReportRequest;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.domain.writepropertymultiple.WritePropertyMultipleResponseData;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.metasys.command.GetNavigationViewRmtCmd;
import com.rennovio.metasys.command.GetViewListRemoteCmd;
import com.rennovio.metasys.command.GetViewRemoteCmd;
import com.rennovio.metasys.command.ReadPropertiesRmtCmd;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Static entry points of the item web service: navigation views, views, and reading and writing
 * properties. Each builds the remote command, runs it through the CommandService and returns its
 * result.
 */
public final class ItemMonitoringAndCommandingWS {

	private ItemMonitoringAndCommandingWS() {
	}

	/**
	 * @return the node of the reference ("" for the site) with its children down to the depth
	 */
	public static Node getNavView(String reference, String viewType, int viewId, int recursiveDepth, boolean includeExtensions,
			int classId, String classVersion) throws CommandExecutionException {
		GetNavigationViewRmtCmd cmd = new GetNavigationViewRmtCmd(
				RemoteCommandUtil.getCommandProperties("/com/rennovio/metasys/command/getnavigationviewrmtcmd.properties",
						ItemMonitoringAndCommandingWS.class));
		cmd.setReference(reference);
		cmd.setViewType(viewType);
		cmd.setViewId(viewId);
		cmd.setRecursiveDepth(recursiveDepth);
		cmd.setIncludeExtensions(includeExtensions);
		cmd.setClassId(classId);
		cmd.setClassVersion(classVersion);
		cmd.processCommand();
		return cmd.getNavigationViewData();
	}

	public static Node getNavView(String reference, String viewType, Integer viewId, int recursiveDepth,
			boolean includeExtensions, int classId, String classVersion) throws CommandExecutionException {
		return getNavView(reference, viewType, viewId == null ? -1 : viewId.intValue(), recursiveDepth, includeExtensions, classId,
				classVersion);
	}

	/**
	 * @return the view of the object with its properties
	 */
	public static ViewData getView(String reference, int viewId, boolean editMode) throws CommandExecutionException {
		GetViewRemoteCmd cmd = new GetViewRemoteCmd(RemoteCommandUtil
				.getCommandProperties("/com/rennovio/metasys/command/getviewrmtcmd.properties", ItemMonitoringAndCommandingWS.class));
		cmd.setReference(reference);
		cmd.setViewId(viewId);
		cmd.setEditMode(editMode);
		cmd.processCommand();
		return cmd.getViewData();
	}

	/**
	 * @param deviceReference the device the objects are read through
	 */
	public static ReadPropertyMultipleResult readPropertyMultiple(String deviceReference, ReadProperties readProperties)
			throws CommandExecutionException {
		ReadPropertiesRmtCmd cmd = new ReadPropertiesRmtCmd(RemoteCommandUtil
				.getCommandProperties("/com/rennovio/metasys/command/ReadPropertiesRmtCmd.properties", ItemMonitoringAndCommandingWS.class));
		cmd.setReference(deviceReference);
		cmd.setReadProperties(readProperties);
		cmd.processCommand();
		return cmd.getReturnValue();
	}

	/**
	 * Writes the properties of the objects.
	 *
	 * @param reference the device the objects are written through
	 * @param priority the command priority, or -1 for none
	 * @param classVersion the class version of the objects, or null
	 * @param mveData the signature and annotation of an audited change, or null
	 * @throws RemoteException a WritePropertyMultipleException when the server refused a value
	 */
	public static WritePropertyMultipleResponseData writePropertyMultiple(Objects objects, String reference, int priority,
			Float classVersion, MVEData mveData) throws RemoteException {
		WritePropertyMultipleRmtCmd cmd = WritePropertyMultipleRmtCmd.createDefaultCommand(mveData);
		cmd.setReference(reference);
		cmd.setViewData(objects);
		if (priority >= 0) {
			cmd.put("priority", String.valueOf(priority));
		}
		if (classVersion != null) {
			cmd.put("classVersion", String.valueOf(classVersion));
		}
		return cmd.writePropertyMultiple();
	}

	/**
	 * Writes the properties of a view to one object.
	 *
	 * @param classId the class of the object
	 * @param classVersion the class version, or null
	 * @throws MVEValidationCanceledException the object needs a signature or annotation and the
	 *         user cancelled giving it
	 */
	public static WritePropertyMultipleResponseData writePropertyMultiple(View view, String reference, int classId, Float classVersion)
			throws RemoteException, MVEValidationCanceledException {
		MVEData mve = validate(reference);
		com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
		o.setRef(reference);
		o.setClassId(classId);
		List<Property> props = new ArrayList<Property>();
		if (view != null && view.getGroup() != null) {
			for (Group g : view.getGroup()) {
				for (SubGroup sg : g.getSubGroup() == null ? Collections.<SubGroup> emptyList() : g.getSubGroup()) {
					if (sg.getProperty() != null) {
						props.addAll(sg.getProperty());
					}
				}
			}
		}
		o.setProperty(props);
		Objects objects = new Objects();
		objects.addObject(o);
		return writePropertyMultiple(objects, reference, -1, classVersion, mve);
	}

	/**
	 * Asks for the signature and annotation the object's changes need (none unless the site uses
	 * validated environments).
	 */
	private static MVEData validate(String reference) throws MVEValidationCanceledException {
		MVEData mve = com.rennovio.framework.mve.MVEUtil.performValidationIfRequired(reference);
		if (mve != null && mve.wasCanceled()) {
			throw new MVEValidationCanceledException();
		}
		return mve;
	}

	/**
	 * Writes one property of one object.
	 *
	 * @param propertyId the property
	 * @param priority the command priority, or -1 for none
	 * @throws MVEValidationCanceledException the object needs a signature or annotation and the
	 *         user cancelled giving it
	 */
	public static WritePropertyMultipleResponseData writePropertyMultiple(String reference, long propertyId, Data data, int classId,
			int priority) throws RemoteException, MVEValidationCanceledException {
		MVEData mve = validate(reference);
		com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
		o.setRef(reference);
		o.setClassId(classId);
		o.setProperty(Collections.singletonList(new Property(data, Integer.valueOf((int) propertyId))));
		Objects objects = new Objects();
		objects.addObject(o);
		return writePropertyMultiple(objects, reference, priority, null, mve);
	}

	/**
	 * @return a view holding one property, to write
	 */
	public static View constructModifiedData(int propertyId, Data data) {
		return DomainObjectUtilities.createView(Collections.singletonList(new Property(data, Integer.valueOf(propertyId))));
	}

	/**
	 * @return the views an object has
	 */
	public static ViewListData getViewList(String reference, boolean viewsOnly, boolean returnDefaultView, boolean editMode)
			throws CommandExecutionException {
		GetViewListRemoteCmd cmd = new GetViewListRemoteCmd(RemoteCommandUtil
				.getCommandProperties("/com/rennovio/metasys/command/getviewlistrmtcmd.properties", ItemMonitoringAndCommandingWS.class));
		cmd.setReference(reference);
		cmd.setActiveViewsOnly(viewsOnly);
		cmd.setReturnDefaultView(returnDefaultView);
		cmd.setEditMode(editMode);
		cmd.processCommand();
		return cmd.getViewListData();
	}

	private static Element firstElement(Element e) {
		for (org.w3c.dom.Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * @return a page of a report of a device (such as its "Load" report)
	 */
	public static GetReportResult getReportView(String deviceReference, ReportRequest request) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("/com/rennovio/metasys/command/ReadPropertiesRmtCmd.properties", ItemMonitoringAndCommandingWS.class, "GetReportView");
		c.put("reference", deviceReference);
		c.put("reportRequest", request);
		GetReportResult r = (GetReportResult) BusinessObjectFactory.createBusinessObject(GetReportResult.class, firstElement(c.run()));
		if (r == null || r.getReport() == null) {
			throw new CommandExecutionException("No report for " + deviceReference);
		}
		return r;
	}

	/**
	 * Sends a command to an object (or, with reference "", to the site).
	 *
	 * @return the command as the server answers it (with its error, or its result parameters)
	 */
	public static Command sendCommand(String reference, Command command) throws CommandExecutionException {
		return sendCommand(reference, command, false);
	}

	/**
	 * @param wait true to wait for the command to finish
	 */
	public static Command sendCommand(String reference, Command command, boolean wait) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("/com/rennovio/metasys/command/ReadPropertiesRmtCmd.properties", ItemMonitoringAndCommandingWS.class, "SendCommand");
		c.put("reference", reference);
		c.put("command", command);
		c.put("wait", String.valueOf(wait));
		return (Command) BusinessObjectFactory.createBusinessObject(Command.class, firstElement(c.run()));
	}

	/**
	 * Sends the command that has the site connect to devices (each given as "reference,IP,online
	 * reference,online IP,site director reference,site director IP,").
	 *
	 * @return the answer: a DeviceConnectionCommandDetails element per device (archiveReference,
	 *         hostUsed, httpsStatus, errorMessage)
	 */
	public static Element sendDeviceConnectionCommand(Command command) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("/com/rennovio/metasys/command/ReadPropertiesRmtCmd.properties", ItemMonitoringAndCommandingWS.class, "SendDeviceConnectionCommand");
		c.put("command", command);
		return c.run();
	}

	private static Properties fileProperties(Class<?> command) throws CommandExecutionException {
		return RemoteCommandUtil.getCommandProperties(command.getSimpleName() + ".properties", ItemMonitoringAndCommandingWS.class);
	}

	/**
	 * @return the XML content of a file of an object, or null when it has none
	 */
	public static Element readFileXml(String reference, int fileType) throws CommandExecutionException {
		ReadFileXmlRmtCmd cmd = new ReadFileXmlRmtCmd(fileProperties(ReadFileXmlRmtCmd.class));
		cmd.setReference(reference);
		cmd.setProperty(fileType);
		cmd.processCommand();
		return cmd.getResult();
	}

	/**
	 * @return the status code (0 when written)
	 */
	public static int writeFileXml(String reference, int fileType, Element content) throws CommandExecutionException {
		WriteFileXmlRmtCmd cmd = new WriteFileXmlRmtCmd(fileProperties(WriteFileXmlRmtCmd.class));
		cmd.setReference(reference);
		cmd.setProperty(fileType);
		cmd.setFileContent(content);
		cmd.processCommand();
		return cmd.getResponse();
	}

	/**
	 * @param encoded true when the content is Base64
	 * @param zipped true when the content is a zipped file
	 * @return 0 when written, -1 when not
	 */
	public static int writeFile(String reference, int fileType, String content, boolean encoded, boolean zipped)
			throws CommandExecutionException {
		WriteFileRmtCmd cmd = new WriteFileRmtCmd(fileProperties(WriteFileRmtCmd.class));
		cmd.setReference(reference);
		cmd.setProperty(fileType);
		cmd.setFileContent(content);
		cmd.setEncoded(encoded);
		cmd.setZipped(zipped);
		cmd.processCommand();
		return cmd.getStatus() ? 0 : -1;
	}

	/**
	 * @return the status code (0 when written)
	 */
	public static int writeFileString(String reference, int fileType, String content) throws CommandExecutionException {
		WriteFileStringRmtCmd cmd = new WriteFileStringRmtCmd(fileProperties(WriteFileStringRmtCmd.class));
		cmd.setReference(reference);
		cmd.setProperty(fileType);
		cmd.setFileContent(content);
		cmd.processCommand();
		return cmd.getResponse();
	}

	/**
	 * @return the text content of a file of an object
	 */
	public static String readFile(String reference, int fileType) throws CommandExecutionException {
		ReadFileRmtCmd cmd = new ReadFileRmtCmd(fileProperties(ReadFileRmtCmd.class));
		cmd.setReference(reference);
		cmd.setProperty(fileType);
		cmd.processCommand();
		return cmd.getFileData();
	}
}
