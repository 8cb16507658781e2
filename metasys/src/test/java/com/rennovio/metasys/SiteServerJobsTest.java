/*
 * Runs the command layer's web service wrappers against a local site server started once for the
 * class in online mode. The tests cover login, the navigation tree and a view, property writes and
 * reads, alarm acknowledgement, object creation with file access, the configuration view, roles
 * and security records, and commands with a priority array read. Each test logs in as admin before
 * its calls. The server keeps its state across tests, because it is started in the class setup and
 * stopped only after the last test.
 */
package com.rennovio.metasys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.ReadPropertiesRmtCmd;
import com.rennovio.domain.event.EventList;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.WritePropertyMultipleException;
import com.rennovio.metasys.ui.component.tree.ServerNavNodeSource;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.util.Collections;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.site.SiteServer;

/**
 * The jobs of the command layer against the stand-in site server: login, navigation view, view,
 * and a property written and read back.
 */
public class SiteServerJobsTest {

	/**
	 * One server for the whole class, so a value one test writes is still there for the next.
	 */
	private static SiteServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The fixture points the client at the server but does not log in, so each test logs in
		// itself.
		server = SiteFixture.start(ServiceMode.ONLINE);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void loginWithTheRightPasswordGivesASessionAndAWrongOneIsRefused() throws Exception {
		// A wrong password must raise a SOAP fault; fail catches the case where the call returns
		// normally.
		try {
			LoginServiceRemoteCommands.plainTextLogin("admin", "wrong");
			fail("a wrong password must be refused");
		} catch (SOAPFaultException e) {
			// The detail is lower-cased so the match ignores case, and the full detail is the
			// failure message.
			assertTrue(e.getDetail(), e.getDetail().toLowerCase().contains("invalid user password entered"));
		}
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		// A successful login stores the session token, an XML node named LoginResult, and fills
		// the framework's user id.
		assertNotNull(MetasysProperties.getSessionToken());
		assertEquals("LoginResult", MetasysProperties.getSessionToken().getNodeName());
		assertTrue(FrameworkProperties.userId.length() > 0);
	}

	@Test
	public void theNavigationTreeAndAViewComeFromTheServer() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		// Root of the Hardware navigation tree; its reference is the site itself.
		Node root = ItemMonitoringAndCommandingWS.getNavView("", "Hardware", 2, 3, false, -1, "");
		assertEquals("site", root.getReference());
		// Converted into the client's tree model, whose expected shape is one device ADS1, its
		// Programming folder, and the AV-1 object inside it.
		DefaultNavNodeModel tree = DomainObjectUtilities.createDefaultNavNodeModel(root);
		assertEquals(1, tree.getChildCount());
		DefaultNavNodeModel device = (DefaultNavNodeModel) tree.getChildAt(0);
		assertEquals("site:ADS1", device.getReference());
		DefaultNavNodeModel folder = (DefaultNavNodeModel) device.getChildAt(0);
		assertEquals("site:ADS1/Programming", folder.getReference());
		assertEquals("site:ADS1/Programming.AV-1", ((DefaultNavNodeModel) folder.getChildAt(0)).getReference());
		// the config client roots an object selection at the site's full reference (site:site)
		String site = WizardUtil.buildSiteFullRef(WizardUtil.getHostSiteIdentifier(folder.getReference()));
		// The server-backed node source must resolve that full reference to the same device that
		// the navigation view gave.
		assertEquals("site:ADS1", new ServerNavNodeSource().getChildren(new DefaultNavNodeModel(site))[0].getReference());

		ViewData view = ItemMonitoringAndCommandingWS.getView("site:ADS1/Programming.AV-1", 1, false);
		// Properties are looked up by numeric id, and property 28 is read as the description
		// string.
		Property description = view.getObject().findProperty(28);
		assertEquals("Zone setpoint", description.getData().getString().getString());
		// the same properties laid out as the view the client shows, each with its name
		com.rennovio.domain.getview.View shown = view.getObject().getView().get(0);
		// First property of the first subgroup of the first group of the first view, which the
		// client shows with the label Name.
		Property first = shown.getGroup().get(0).getSubGroup().get(0).getProperty().get(0);
		assertEquals("Name", first.getLabel());
		assertEquals(Float.valueOf(1.0f), view.getObject().getClassVersion());
		// an enumeration value names its set, whose names the server gives out
		assertEquals(Integer.valueOf(507), view.getObject().findProperty(117).getData().getEnum().getSet());
		// Looks up item 64 of set 507 in the client's dictionary, which must give deg F.
		assertEquals("deg F", com.rennovio.framework.util.DictionaryUtil.getEnumItem(507, 64));
	}

	/**
	 * Reads one property of one object through ReadPropertiesRmtCmd. The command is always
	 * addressed to the device site:ADS1, while ref only names the object inside the request, and
	 * the value sits under the result's first item.
	 */
	private static ReadPropertyMultipleResult read(String ref, int propertyId) throws Exception {
		ReadPropertiesProp p = new ReadPropertiesProp();
		p.setId(propertyId);
		ReadPropertiesInputs in = new ReadPropertiesInputs();
		in.setName(ref);
		in.setReadProps(Collections.singletonList(p));
		ReadProperties rp = new ReadProperties();
		rp.setObjects(Collections.singletonList(in));
		Properties props = new Properties();
		// The command's settings are loaded from the properties resource that sits beside the
		// command class.
		props.load(ReadPropertiesRmtCmd.class.getResourceAsStream("ReadPropertiesRmtCmd.properties"));
		ReadPropertiesRmtCmd cmd = new ReadPropertiesRmtCmd(props);
		cmd.setReference("site:ADS1");
		cmd.setReadProperties(rp);
		cmd.processCommand();
		return cmd.getReturnValue();
	}

	/**
	 * Builds a write batch of one object carrying one float property; it sends nothing itself.
	 */
	private static Objects write(String ref, int propertyId, float value) {
		Data d = new Data();
		d.setFloatVal(new FloatPointer(value));
		com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
		o.setRef(ref);
		o.setProperty(Collections.singletonList(new Property(d, propertyId)));
		Objects objects = new Objects();
		objects.addObject(o);
		return objects;
	}

	@Test
	public void aWrittenPropertyIsReadBackAndAnUnknownOneIsRefused() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		String av = "site:ADS1/Programming.AV-1";
		// Writes 68.5 to property 85 of AV-1, with the batch addressed to the device rather than
		// to the object.
		ItemMonitoringAndCommandingWS.writePropertyMultiple(write(av, 85, 68.5f), "site:ADS1", -1, null, null);
		ReadPropertyMultipleResult r = read(av, 85);
		Property p = r.getItems().getItems().get(0).getObject().getProperty().get(0);
		// Checked through the client read command and again against the server's own stored text,
		// so both sides must agree on 68.5.
		assertEquals(Float.valueOf(68.5f), p.getData().getFloatVal().getValue());
		assertEquals("68.5", server.getPropertyText(av, 85));

		try {
			// Property 9999 is not on the object, so the write fails with a
			// WritePropertyMultipleException instead of returning.
			ItemMonitoringAndCommandingWS.writePropertyMultiple(write(av, 9999, 1f), "site:ADS1", -1, null, null);
			fail("an unknown property must be refused");
		} catch (WritePropertyMultipleException e) {
			// The exception carries the server's status code and the id of the property that
			// failed.
			assertEquals(11, e.getStatusCode());
			assertEquals(Integer.valueOf(9999), e.getFailedProperty());
		}
	}

	@Test
	public void anAlarmIsAcknowledgedAndAnUnknownOneIsNot() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		// Passes an empty event list to be updated from the device; the first entry is expected to
		// be an active alarm.
		EventList events = EventRepositoryUserInterfaceWS.updateEventList("site:ADS1", new EventList());
		EventListItem alarm = events.getEventList().get(0);
		assertEquals("active", alarm.getState());
		// Acknowledges the alarm by its unique identifier, and the returned list shows its new
		// state.
		EventList acked = EventRepositoryUserInterfaceWS.acknowledgeEvent(alarm.getUniqueIdentifier(), "site:ADS1", true, null);
		assertEquals("acknowledged", acked.getEventList().get(0).getState());
		// An unknown identifier gives null rather than an exception.
		assertNull(EventRepositoryUserInterfaceWS.acknowledgeEvent("no such event", "site:ADS1", true, null));
	}

	@Test
	public void anObjectIsCreatedOnceAndAFileIsWrittenAndReadBack() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
		o.setRef("site:ADS1/Programming.AV-9");
		// Class 165 is also the class that the configuration-view test below asks for.
		o.setClassId(165);
		// The first create returns status 0; repeating the same create under the now existing
		// reference must return a non-zero status.
		assertEquals(Integer.valueOf(0), ItemCreationWS.createItem("site:ADS1/Programming", Collections.singletonList(o), null).getStatusCode());
		assertTrue(ItemCreationWS.createItem("site:ADS1/Programming", Collections.singletonList(o), null).getStatusCode() != 0);

		// File 902 is written as text and read back as XML, which returns the root element hello;
		// file 903 was never written, so reading it gives null.
		assertEquals(0, ItemMonitoringAndCommandingWS.writeFileString("site:ADS1/Programming.AV-9", 902, "<hello/>"));
		assertEquals("hello", ItemMonitoringAndCommandingWS.readFileXml("site:ADS1/Programming.AV-9", 902).getNodeName());
		assertNull(ItemMonitoringAndCommandingWS.readFileXml("site:ADS1/Programming.AV-9", 903));
	}

	@Test
	public void aNewObjectsConfigurationViewComesFromItsClassAndAnUnknownClassIsRefused() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		Properties props = new Properties();
		props.load(com.rennovio.metasys.command.GetConfigViewRemoteCmd.class.getResourceAsStream("GetConfigViewRmtCmd.properties"));
		com.rennovio.metasys.command.GetConfigViewRemoteCmd cmd = new com.rennovio.metasys.command.GetConfigViewRemoteCmd(props);
		// AV-77 does not exist, so the view is built from class 165 with no version, and its
		// values come back as zeros, as Present Value shows.
		cmd.setReference("site:ADS1/Programming.AV-77");
		cmd.setClassId(165);
		cmd.setClassVersion(null);
		cmd.processCommand();
		// Third property of the first subgroup is the one labelled Present Value.
		Property pv = cmd.getViewData().getObject().getView().get(0).getGroup().get(0).getSubGroup().get(0).getProperty().get(2);
		assertEquals("Present Value", pv.getLabel());
		assertEquals(Float.valueOf(0f), Float.valueOf(pv.getData().getFloatVal().getValue()));

		com.rennovio.metasys.command.GetConfigViewRemoteCmd unknown = new com.rennovio.metasys.command.GetConfigViewRemoteCmd(props);
		unknown.setReference("site:ADS1/Programming.X-1");
		// Class 9999 has no configuration view, so processCommand throws a
		// CommandExecutionException.
		unknown.setClassId(9999);
		try {
			unknown.processCommand();
			fail("an unknown class has no configuration view");
		} catch (com.rennovio.framework.command.CommandExecutionException expected) {
			// refused by the server
		}
	}

	@Test
	public void aRoleIsSavedReadBackAndDeletedAndADuplicateNameIsRefused() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		// Lists every role and picks the one named USER; if several matched, the loop would keep
		// the last.
		java.util.Vector<com.rennovio.metasys.ui.component.security.SecurityGroupModel> roles =
				com.rennovio.metasys.command.remote.SecurityAdminServiceWS.getAllGroups();
		com.rennovio.metasys.ui.component.security.SecurityGroupModel user = null;
		for (com.rennovio.metasys.ui.component.security.SecurityGroupModel r : roles) {
			if ("USER".equals(r.getName())) {
				user = r;
			}
		}
		assertNotNull(user);
		user.setDescription("Operators of the north wing");
		// Saving an existing role returns its own id, and the new description is read back from
		// the server.
		assertEquals(user.getId(), com.rennovio.metasys.command.remote.SecurityAdminServiceWS.saveGroupDetail(user, null));
		assertEquals("Operators of the north wing",
				com.rennovio.metasys.command.remote.SecurityAdminServiceWS.getGroupDetail(user.getId()).getDescription());

		com.rennovio.metasys.ui.component.security.DefaultSecurityGroupModel added = new com.rennovio.metasys.ui.component.security.DefaultSecurityGroupModel();
		// Id -1 makes the save create a role and return the id the server assigns, which is used
		// for every later lookup.
		added.setId("-1");
		added.setName("Night shift");
		// The admin user is the new role's only member, and it is read back by name.
		com.rennovio.domain.security.MetasysUser admin = new com.rennovio.domain.security.MetasysUser("1", true, "admin");
		added.setUsers(Collections.singletonList(admin));
		String id = com.rennovio.metasys.command.remote.SecurityAdminServiceWS.saveGroupDetail(added, null);
		assertEquals("admin", ((com.rennovio.domain.security.MetasysUser) com.rennovio.metasys.command.remote.SecurityAdminServiceWS
				.getGroupDetail(id).getUsers().iterator().next()).getName());

		// Reset to -1 so this save is a create again; the name is already taken by another role,
		// so the server refuses it with a RemoteException.
		added.setId("-1");
		added.setName("administrator");
		try {
			com.rennovio.metasys.command.remote.SecurityAdminServiceWS.saveGroupDetail(added, null);
			fail("a name another role has is refused");
		} catch (java.rmi.RemoteException expected) {
			// refused
		}
		// Deletes the created role, after which looking it up throws a CommandExecutionException.
		com.rennovio.metasys.command.remote.SecurityAdminServiceWS.deleteGroup(id);
		try {
			com.rennovio.metasys.command.remote.SecurityAdminServiceWS.getGroupDetail(id);
			fail("the deleted role is gone");
		} catch (com.rennovio.framework.command.CommandExecutionException expected) {
			// gone
		}
	}

	@Test
	public void aCommandChangesTheObjectAndOneTheObjectLacksIsRefused() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		// Command id 2 on BV-1 must succeed with a null error and leave property 85 stored as 1 on
		// the server.
		com.rennovio.domain.command.Command active = new com.rennovio.domain.command.Command();
		active.setId("2");
		assertNull(ItemMonitoringAndCommandingWS.sendCommand("site:ADS1/Programming.BV-1", active).getError());
		assertEquals("1", server.getPropertyText("site:ADS1/Programming.BV-1", 85));

		com.rennovio.domain.command.Command release = new com.rennovio.domain.command.Command();
		// Command id 4 is not one this object takes, so the answer carries an error instead of
		// throwing.
		release.setId("4");
		assertNotNull(ItemMonitoringAndCommandingWS.sendCommand("site:ADS1/Programming.BV-1", release).getError());
	}

	@Test
	public void anAdministratorSavesARolesSecurityRecordAndReadsItBack() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		// Reads the security record of group 2 and replaces its permissions with two entries; the
		// remaining arguments are passed as they stand.
		com.rennovio.metasys.ui.component.security.SecurityRecordModel record =
				com.rennovio.metasys.command.remote.SecurityAdminServiceWS.getSecurityRecord("2", "group", "1", false);
		record.getPermissions().clear();
		record.getPermissions().add("3:1");
		record.getPermissions().add("3:2");
		com.rennovio.metasys.command.remote.SecurityAdminServiceWS.saveSecurityRecord(record, "2", "group", false, false);
		// Copied into a list so the comparison checks order as well: the record must keep the
		// permissions in the order they were added.
		assertEquals(java.util.Arrays.asList("3:1", "3:2"),
				new java.util.ArrayList<String>(com.rennovio.metasys.command.remote.SecurityAdminServiceWS.getSecurityRecord("2", "group", "1", false).getPermissions()));
		try {
			// Group 77 does not exist, so reading its record throws a CommandExecutionException.
			com.rennovio.metasys.command.remote.SecurityAdminServiceWS.getSecurityRecord("77", "group", "1", false);
			fail("no such role");
		} catch (com.rennovio.framework.command.CommandExecutionException expected) {
			// refused
		}
	}

	@Test
	public void thePriorityArrayShowsTheWrittenSlotsAndReleaseEmptiesThem() throws Exception {
		LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
		String bv = "site:ADS1/Programming.BV-1";
		com.rennovio.domain.command.Command active = new com.rennovio.domain.command.Command();
		active.setId("2");
		// Commands BV-1 first so that its priority array holds a written slot to read.
		ItemMonitoringAndCommandingWS.sendCommand(bv, active);

		com.rennovio.domain.command.Command read = new com.rennovio.domain.command.Command();
		// Command id 6 reads the property named by an enum parameter holding id 85, and the
		// answer's first parameter is a list describing the written slot.
		read.setId("6");
		com.rennovio.domain.command.Parameter which = new com.rennovio.domain.command.Parameter();
		Data property = new Data();
		property.setEnum(new com.rennovio.domain.core.Enum(85, 0));
		which.setData(property);
		com.rennovio.domain.command.ParameterList parameters = new com.rennovio.domain.command.ParameterList();
		parameters.setParameter(Collections.singletonList(which));
		read.setParameters(parameters);
		com.rennovio.domain.command.Command answer = ItemMonitoringAndCommandingWS.sendCommand(bv, read);
		assertNull(answer.getError());
		com.rennovio.domain.core.List slot = answer.getParameters().getParameter().get(0).getData().getList();
		// The first list element is the slot number 8, and the second is the value 1 written by
		// the earlier command.
		assertEquals(Long.valueOf(8), slot.getListElement().get(0).getUnsignedLong().getValue());
		assertEquals("1", slot.getListElement().get(1).getEnum().getContent());

		// The Data object is shared with the parameter, so changing its enum to 9999 changes the
		// same read command, and the object lacks that property, so an error comes back.
		property.setEnum(new com.rennovio.domain.core.Enum(9999, 0));
		assertNotNull(ItemMonitoringAndCommandingWS.sendCommand(bv, read).getError());
	}
}
